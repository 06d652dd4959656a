package com.prirero.android.fragments;

import java.util.Map;

/**
 * Sessions nav screen. Only its session types are declared so far.
 */
public class SessionsNavFragment {

    public enum SessionType {
        Master,
        Master2;

        public static SessionType fromSingleSessionData(Map<String, Object> sessionData) {
            throw new UnsupportedOperationException("gap");
        }
    }
}
