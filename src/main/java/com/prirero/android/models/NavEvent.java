package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * One nav event spec of an "on" list: a prirero:// target template, run on a click when it has
 * no type, or when an operation ends with its type.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NavEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    @JsonProperty("type")
    private NavEventType type;

    @JsonProperty("target")
    private String target;

    public NavEventType getType() {
        return type;
    }

    public String getTarget() {
        return target;
    }

    public enum NavEventType {
        Success,
        Fail
    }
}
