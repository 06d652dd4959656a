package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.utils.ReloadTriggers;

import java.io.Serializable;

/**
 * A data source section of a nav document or of the activated person extensions.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DataSource implements Serializable {

    private static final long serialVersionUID = 1L;

    @JsonProperty("raw_response")
    private boolean rawResponse;

    @JsonProperty("reload_triggers")
    private ReloadTriggers reloadTriggers;

    public boolean isRawResponse() {
        return rawResponse;
    }

    public ReloadTriggers getReloadTriggers() {
        return reloadTriggers;
    }
}
