package com.prirero.android.helpers;

import com.prirero.android.utils.ObjectMapperFactory;

import java.util.Map;

/**
 * Lenient conversions of values read from documents and scripts.
 */
public class CouchTyper {

    /**
     * The value as an Integer: numbers are truncated, numeric strings parsed. Null when the value
     * is null or not numeric.
     */
    public static Integer toInt(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return (int) Double.parseDouble(((String) value).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * The value's string form, or null for null.
     */
    public static String toString(Object value) {
        return value == null ? null : String.valueOf(value);
    }

    /**
     * The value as a map: a map is returned as it is and a string holding a JSON object is
     * parsed. Null for anything else.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> toNullableMap(Object value) {
        if (value instanceof Map) {
            return (Map<String, Object>) value;
        }
        if (value instanceof String) {
            try {
                return ObjectMapperFactory.getObjectMapper().readValue((String) value, Map.class);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }
}
