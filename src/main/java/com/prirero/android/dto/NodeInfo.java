/*
 * Jackson reads the directory service's answer for an event code into this holder. Its two setters
 * let later code replace the activation code and the blockers flag after reading.
 */
package com.prirero.android.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The directory service's answer for an event code: the event and the node serving it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NodeInfo {

    @JsonProperty("event_id")
    private String eventId;

    @JsonProperty("node_url")
    private String nodeUrl;

    @JsonProperty("activation_code")
    private String activationCode;

    /**
     * This is a primitive, so an answer without the key reads as false.
     */
    @JsonProperty("blockers_agreed")
    private boolean blockersAgreed;

    public String getEventId() {
        return eventId;
    }

    public String getNodeUrl() {
        return nodeUrl;
    }

    public String getActivationCode() {
        return activationCode;
    }

    public void setActivationCode(String activationCode) {
        this.activationCode = activationCode;
    }

    public boolean isBlockersAgreed() {
        return blockersAgreed;
    }

    public void setBlockersAgreed(boolean blockersAgreed) {
        this.blockersAgreed = blockersAgreed;
    }
}
