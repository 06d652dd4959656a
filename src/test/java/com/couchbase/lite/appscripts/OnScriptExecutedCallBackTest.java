/*
 * Checks how OnScriptExecutedCallBack sorts the arguments a script passes to onDone into error or
 * success, recording each outcome in call order.
 */
package com.couchbase.lite.appscripts;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.mozilla.javascript.Undefined;

import java.util.ArrayList;
import java.util.List;

/**
 * Scripts call back node style, callback(error, result).
 */
public class OnScriptExecutedCallBackTest {

    private final List<String> outcomes = new ArrayList<>();
    private final OnScriptExecutedCallBack callBack = new OnScriptExecutedCallBack() {
        @Override
        protected void onSuccessResult(Object resultObj) {
            outcomes.add("success:" + resultObj);
        }

        @Override
        protected void onErrorResult(Throwable error) {
            outcomes.add("error:" + error.getMessage());
        }
    };

    @Test
    public void aFirstArgumentThatIsSetIsAnErrorElseTheSecondIsTheResult() {
        // A set first argument becomes the error, and its string becomes the message.
        callBack.onDone(new Object[]{"boom"});
        callBack.onDone(new Object[]{null, "done"});
        // An Undefined error counts as unset and an Undefined result is reported as null, as is
        // the missing result of an empty argument array.
        callBack.onDone(new Object[]{Undefined.instance, Undefined.instance});
        callBack.onDone(new Object[]{});
        callBack.handleErrorResult("no script");
        assertEquals("[error:boom, success:done, success:null, success:null, error:no script]", outcomes.toString());
    }
}
