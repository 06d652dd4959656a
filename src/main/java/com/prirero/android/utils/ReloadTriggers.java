package com.prirero.android.utils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * The triggers that make a nav fragment or a data source reload. Serializable, because data
 * sources holding it are.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ReloadTriggers implements Serializable {

    private static final long serialVersionUID = 1L;
}
