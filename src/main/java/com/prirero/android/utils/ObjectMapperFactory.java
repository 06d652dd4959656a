package com.prirero.android.utils;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Holds the one ObjectMapper the app shares. Unknown JSON properties are ignored, so documents
 * may carry fields the app does not model.
 */
public final class ObjectMapperFactory {

    private static final ObjectMapper sObjectMapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private ObjectMapperFactory() {
    }

    /**
     * ObjectMapper is thread-safe once configured, so callers share this instance and must not
     * reconfigure it.
     */
    public static ObjectMapper getObjectMapper() {
        return sObjectMapper;
    }
}
