package com.prirero.android.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

/**
 * The node's activation answer when blockers must be agreed before the event is activated.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BlockersInfo {

    /**
     * Each with its "title" and "text".
     */
    @JsonProperty("blockers")
    public List<Map<String, String>> blockers;
}
