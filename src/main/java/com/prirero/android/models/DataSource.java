package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.utils.ReloadTriggers;

import java.io.Serializable;
import java.util.List;

/**
 * A data source section of a nav document or of the activated person extensions: the documents
 * of the event's local database of one "type" (or "fp_type"), or those with the given "ids"
 * (Mustache templates), sorted by the "sort" field.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DataSource implements Serializable {

    private static final long serialVersionUID = 1L;

    @JsonProperty("raw_response")
    private boolean rawResponse;

    @JsonProperty("reload_triggers")
    private ReloadTriggers reloadTriggers;

    @JsonProperty("type")
    private String type;

    @JsonProperty("ids")
    private List<String> ids;

    @JsonProperty("sort")
    private String sort;

    public boolean isRawResponse() {
        return rawResponse;
    }

    public ReloadTriggers getReloadTriggers() {
        return reloadTriggers;
    }

    public String getType() {
        return type;
    }

    public List<String> getIds() {
        return ids;
    }

    public String getSort() {
        return sort;
    }
}
