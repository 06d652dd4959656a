package com.prirero.android.models.navdocsections;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Live slides section of a document nav: the URL polled for the current page and how often.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LiveSlidesSettings implements Serializable {

    private static final long serialVersionUID = 1L;

    @JsonProperty("url")
    private String liveSlidesUrl;

    @JsonProperty("refresh_interval")
    private int refreshInterval;

    public String getLiveSlidesUrl() {
        return liveSlidesUrl;
    }

    public int getRefreshInterval() {
        return refreshInterval;
    }
}
