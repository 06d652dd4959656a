/*
 * Declares a contract for running script source with a parameter map and completion callback,
 * loading source by path, and creating new executors.
 */
package com.couchbase.lite.appscripts;

import java.io.IOException;
import java.util.Map;

public interface AppScriptsExecutor {
    void runScript(String scriptSource, Map<String, Object> params, String sourceName, OnScriptExecutedCallBack callback);
    String getJsSourceCode(String scriptPath) throws IOException;
    String getActiveEvent();
    AppScriptsExecutor newInstance();
}
