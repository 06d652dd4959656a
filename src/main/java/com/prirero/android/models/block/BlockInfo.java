package com.prirero.android.models.block;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One block of a blocks nav, as read from the nav document's source.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BlockInfo {
}
