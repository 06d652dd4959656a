/*
 * Keeps a JS function together with the Context and scope it should run with, so Java code can
 * call it back later. Each trigger queues the call on AsExecutor's event loop instead of running
 * it on the calling thread.
 */
package com.prirero.android.appscripts;

import com.prirero.android.utils.PrireRoLog;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

public class AsPendingFunction {

    private final Context functionContext;
    private final Scriptable functionScope;
    private final Function functionToCallBack;

    public AsPendingFunction(final Function function, final Context context, final Scriptable scope) {

        functionToCallBack = function;
        functionContext = context;
        functionScope = scope;
    }

    public void trigger() {
        trigger(null);
    }

    public void trigger(final Object callBackFunctionArgument) {

        AsExecutor.executeOnEventLoop(new Runnable() {
            @Override
            public void run() {

                Object[] functionParams;
                // A non-null argument is converted with Context.javaToJS and passed as the only
                // argument; null means the function gets no arguments at all.
                if (callBackFunctionArgument != null) {
                    Object scriptableArgument = Context.javaToJS(callBackFunctionArgument, functionScope);
                    functionParams = new Object[]{scriptableArgument};
                } else {
                    functionParams = new Object[]{};
                }
                try {
                    functionToCallBack.call(functionContext, functionScope, functionScope, functionParams);
                } catch (Throwable t) {
                    PrireRoLog.e("AsRunnable", "executeOnEventLoop failed.", t);
                }
            }
        });
    }
}
