/*
 * Runs an app script named by the "path" query parameter. It passes the decoded "params" map as
 * the script's input. The JavaScript source is fetched through AppScripts and handed to a new
 * AsExecutor with a callback. The success result is ignored, and errors from loading the source or
 * from running the script are only logged.
 */
package com.prirero.android.functions;

import android.app.Activity;
import android.app.Fragment;

import com.couchbase.lite.appscripts.OnScriptExecutedCallBack;
import com.prirero.android.appscripts.AsExecutor;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.models.AppScripts;
import com.prirero.android.utils.PrireRoLog;

import java.io.IOException;
import java.util.Map;

/**
 * <pre>
 * spot:// function that runs an app script
 * trigger += spot://runscript?path=directory1/modules/complex/index&params={"_id":"b6da7d9155d64e7aad8ed26291000921","type":"team"} <br>
 * </pre>
 */
public class RunScriptFunction extends PrireRoFunction {

    @SuppressWarnings("unchecked")
    @Override
    public void execute(final Fragment frg, Activity activity) {

        //      params example: path=complex/index&params={"_id":"7b2a98f1da1d1b0e882c4aa412000019", "type":"venue","name":"Nau"}
        Map<String, Object> queryParams = this.getParameters();

        String pathToJs = CouchTyper.toString(queryParams.get("path"));
        // The "params" value goes through CouchTyper before it reaches the script.
        Map<String, Object> params = CouchTyper.toNullableMap(queryParams.get("params"));

        AsExecutor executor = new AsExecutor();

        try {

            // If loading the source throws IOException, runScript is never called and the failure
            // is only logged below.
            String scriptSource = AppScripts.getInstance().getJsSourceCode(pathToJs);

            executor.runScript(scriptSource, params, pathToJs, new OnScriptExecutedCallBack() {
                @Override
                protected void onSuccessResult(Object resultObj) {
                    // Nothing to do on success
                }

                @Override
                protected void onErrorResult(Throwable error) {
                    // TAG is not declared in this class.
                    PrireRoLog.e(TAG, "Error at running prirero://runscript", error);
                }

            });
        } catch (IOException e) {
            PrireRoLog.e(TAG, "Unable to execute prirero://runscript", e);
        }

    }

}
