package com.prirero.android.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The node's activation answer when blockers must be agreed before the event is activated.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BlockersInfo {
}
