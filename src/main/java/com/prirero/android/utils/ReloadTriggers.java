package com.prirero.android.utils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The triggers that make a nav fragment or a data source reload. Serializable, because data
 * sources holding it are. JSON: {"ids": [document ids], "types": [document types]}; a change to
 * a document with one of the ids, or whose "type" or "fp_type" is one of the types, fires.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ReloadTriggers implements Serializable {

    private static final long serialVersionUID = 1L;

    @JsonProperty("ids")
    private ArrayList<String> ids = new ArrayList<>();

    @JsonProperty("types")
    private ArrayList<String> types = new ArrayList<>();

    public List<String> getIds() {
        return ids == null ? Collections.<String>emptyList() : ids;
    }

    public List<String> getTypes() {
        return types == null ? Collections.<String>emptyList() : types;
    }
}
