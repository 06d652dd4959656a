package com.couchbase.lite.appscripts;

import java.io.IOException;
import java.util.Map;

public interface AppScriptsExecutor {
    /**
     * Returns nothing; script results reach the caller only through the callback.
     */
    void runScript(String eventName, Map<String, Object> eventData, String jsScriptPath, OnScriptExecutedCallBack callback);
    String getJsSourceCode(String filename)throws IOException;
    String getActiveEvent();
    AppScriptsExecutor newInstance();
}
