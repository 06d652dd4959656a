package com.prirero.android.api;

import com.prirero.android.dto.issueInfo;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Map;

/**
 * Calls to the directory service.
 */
public class PrireRoDS {

    /**
     * Asks the directory service which node serves the event with this activation code.
     */
    public static Response findNode(String eventCode, Map<String, String> queryParams) throws IOException {
        throw new UnsupportedOperationException("gap");
    }

    /**
     * Reports a failed activation to the directory service.
     */
    public static void notifyInvalidCode(issueInfo issue) throws IOException {
        throw new UnsupportedOperationException("gap");
    }
}
