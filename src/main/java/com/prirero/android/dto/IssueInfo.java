/*
 * Request body for an activation problem report. Callers fill the public fields, and Jackson
 * writes each one under its JsonProperty name. The issue context is written as its constant name,
 * and the node response as a nested status code and body.
 */
package com.prirero.android.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

/**
 * A failed activation step, reported to the directory service.
 */
public class IssueInfo {

    @JsonProperty("issue_context")
    public IssueContext issueContext;

    @JsonProperty("node_url")
    public String nodeUrl;

    @JsonProperty("event_id")
    public String eventId;

    @JsonProperty("activation_code")
    public String activationCode;

    @JsonProperty("node_response")
    public NodeResponse nodeResponse;

    /**
     * This is a free-form map, written as a nested JSON object with whatever keys the caller put
     * in.
     */
    @JsonProperty("app_info_and_device_status")
    public Map<String, Object> appInfoAndDeviceStatus;

    public IssueInfo() {
    }

    public enum IssueContext {
        GET_NODE_UL_FROM_DS_ON_ACTIVATION,
        GET_AUTHENTICATION_DATA_FROM_NODE
    }

    public static class NodeResponse {

        /**
         * There are no getters, so Jackson writes these private final fields through their
         * annotations.
         */
        @JsonProperty("status_code")
        private final int statusCode;

        @JsonProperty("response")
        private final String response;

        public NodeResponse(int statusCode, String response) {
            this.statusCode = statusCode;
            this.response = response;
        }
    }
}
