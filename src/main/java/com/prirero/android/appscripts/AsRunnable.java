/*
 * Base for Java tasks that carry a Rhino Context and scope and need to call back into JS.
 * Subclasses implement run and use wrapToJs to turn Java results into script objects through the
 * Context's wrap factory. They pass JS functions to executeFunctionOnEventLoop, which queues each
 * call on AsExecutor's event loop.
 */
package com.prirero.android.appscripts;

import com.prirero.android.utils.PrireRoLog;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

public abstract class AsRunnable implements Runnable {

    private Context mContext;
    private Scriptable mScope;
    private Object[] mFunctionParams;

    public AsRunnable(Context context, Scriptable scope) {
        mContext = context;
        mScope = scope;
    }

    public Scriptable wrapToJs(Object javaObjectToWrap) {
        // Null stays null instead of becoming a wrapped object.
        return (javaObjectToWrap == null) ? null : getRunnableContext().getWrapFactory().wrapNewObject(getRunnableContext(), getRunnableScope(), javaObjectToWrap);
    }

    public void executeFunctionOnEventLoop(final Function function, final Object[] functionParams) {
        AsExecutor.executeOnEventLoop(new Runnable() {
            @Override
            public void run() {

                // The params pass through the shared field inside the queued task; since the event
                // loop has one thread, each call sets and reads the field with no other call in
                // between, and null becomes an empty array.
                setFunctionParams(functionParams);
                if (getFunctionParams() == null) {
                    setFunctionParams(new Object[]{});
                }
                try {
                    function.call(mContext, mScope, mScope, getFunctionParams());
                } catch (Throwable t) {
                    PrireRoLog.e("AsRunnable", "executeOnEventLoop failed.", t);
                }
            }
        });
    }

    public void setFunctionParams(Object[] functionParams) {
        mFunctionParams = functionParams;
    }

    public Context getRunnableContext() {
        return mContext;
    }

    public Scriptable getRunnableScope() {
        return mScope;
    }

    public Object[] getFunctionParams() {
        return mFunctionParams;
    }
}
