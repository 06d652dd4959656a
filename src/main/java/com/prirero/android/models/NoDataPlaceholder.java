/*
 * Holds the JSON of the placeholder shown for an empty list: three texts plus an "on" list of nav
 * events. Jackson reads them into private fields that have getters only.
 */
package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Title, description and button shown when a list has no rows.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NoDataPlaceholder implements Serializable {

    private static final long serialVersionUID = 1L;

    @JsonProperty("title")
    private String title;

    @JsonProperty("description")
    private String description;

    @JsonProperty("button_caption")
    private String buttonCaption;

    /**
     * Empty, never null, when no events are given.
     */
    @JsonProperty("on")
    private List<NavEvent> navEventSpecs = new ArrayList<NavEvent>();

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getButtonCaption() {
        return buttonCaption;
    }

    /**
     * Returns the field itself, so callers can iterate it without a null check unless the JSON
     * sets "on" to null explicitly.
     */
    public List<NavEvent> getNavEventSpecs() {
        return navEventSpecs;
    }
}
