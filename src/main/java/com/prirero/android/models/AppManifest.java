package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The app manifest of an activated event, as sent by the node in the activation response.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AppManifest {

    @JsonProperty("activation_flow")
    private Object activationFlow;

    @JsonProperty("appscripts")
    private Object appScripts;

    public Object getActivationFlow() {
        return activationFlow;
    }

    public Object getAppScripts() {
        return appScripts;
    }
}
