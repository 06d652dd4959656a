package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

/**
 * Bootstrap settings of an activated event. The db snapshot entry holds the "url" template of a
 * pre-calculated database.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BootstrapConfig {

    @JsonProperty("db_snapshot")
    private Map<String, Object> dbSnapshot;

    public Map<String, Object> getDbSnapshot() {
        return dbSnapshot;
    }
}
