package com.prirero.android.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The error body of a directory service or node answer.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServiceErrorInfo {

    @JsonProperty("error_code")
    private Integer errorCode;

    @JsonProperty("error_text")
    private String errorText;

    @JsonIgnore
    public boolean isErrorCodePresent() {
        return errorCode != null;
    }

    /**
     * Only valid when {@link #isErrorCodePresent()}.
     */
    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorText() {
        return errorText;
    }
}
