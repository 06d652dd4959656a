package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * One nav event spec of an "on" list.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NavEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum NavEventType {
        Success,
        Fail
    }
}
