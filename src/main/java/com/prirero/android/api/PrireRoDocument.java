package com.prirero.android.api;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A document of a device database, identified by its _id; it is new until it has a _rev.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PrireRoDocument implements Serializable {

    private static final long serialVersionUID = 1L;

    @JsonProperty("_id")
    private String id;

    @JsonProperty("_rev")
    private String rev;

    @JsonIgnore
    public boolean isNew() {
        return rev == null;
    }

    @JsonProperty("_id")
    public void setId(String id) {
        this.id = id;
    }

    void setRev(String rev) {
        this.rev = rev;
    }
}
