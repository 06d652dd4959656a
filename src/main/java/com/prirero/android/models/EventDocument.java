package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The event's own document, loaded as a kickback and kept with the event in the me document.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EventDocument {
    public String title;
}
