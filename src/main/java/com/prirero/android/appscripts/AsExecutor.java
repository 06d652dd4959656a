/*
 * Runs app scripts in a Rhino JavaScript engine that lives on one dedicated thread. A static
 * startup task is queued first on the single-thread event loop. It enters a Context, builds the
 * top-level scope with console, setTimeout, clearTimeout and a CommonJS require, and keeps them in
 * static fields that every instance shares. runScript queues a task on that same loop that
 * compiles the source as a function and calls it with a context object, the params and a callback
 * wrapper that forwards to the caller's OnScriptExecutedCallBack. Timers sleep off the loop and
 * queue their callback back onto it.
 */
package com.prirero.android.appscripts;

import com.couchbase.lite.appscripts.AppScriptsExecutor;
import com.couchbase.lite.appscripts.OnScriptExecutedCallBack;
import com.couchbase.lite.javascript.CustomWrapFactory;
import com.couchbase.lite.javascript.FixedScopeFunctionObject;
import com.couchbase.lite.util.Log;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.appscripts.context.AsContext;
import com.prirero.android.appscripts.utils.AsObjectFactory;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.models.AppScripts;
import com.prirero.android.utils.PrireRoLog;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.ImporterTopLevel;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.WrapFactory;
import org.mozilla.javascript.commonjs.module.ModuleScriptProvider;
import org.mozilla.javascript.commonjs.module.RequireBuilder;
import org.mozilla.javascript.commonjs.module.provider.ModuleSourceProvider;
import org.mozilla.javascript.commonjs.module.provider.SoftCachingModuleScriptProvider;

import patched.org.mozilla.javascript.commonjs.module.PatchedRequire;

public class AsExecutor implements AppScriptsExecutor {

    protected static final String TAG = AsExecutor.class.getSimpleName();
    /**
     * One thread, so every task sees the Context that the startup task entered on it, because
     * Rhino binds an entered Context to its thread; tasks also run strictly in submission order.
     */
    private static ExecutorService eventLoopExecutorService = Executors.newSingleThreadExecutor(new JsDefaultThreadFactory());
    /**
     * Four threads for work submitted through executeAppScriptsWorkers; no Context is entered on
     * them, so JS calls belong on the event loop.
     */
    private static ExecutorService workersExecutorService = Executors.newFixedThreadPool(4, new JsDefaultThreadFactory());
    private static PatchedRequire mRequire;
    // Fields for JS execution to be used inside thread for proper persistence:
    private static Context mContext;
    private static Scriptable mScope;
    private static WrapFactory mWrapFactory;
    /**
     * Pending setTimeout tasks keyed by their id; an entry is removed when its timer fires or when
     * clearTimeout cancels it.
     */
    private static Map<Integer, SimpleTask> timeouts = new HashMap<>();

    static {
        // Submitted during class initialisation, so this setup runs before any script or timer
        // task that is queued later on the same thread.
        eventLoopExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                mContext = Context.enter();
                // -1 makes Rhino interpret scripts instead of generating class files.
                mContext.setOptimizationLevel(-1);
                mScope = new AppScriptsFunctionContainer(Context.getCurrentContext());
                // The wrap factory is set on the Context so that Java objects handed to scripts
                // are wrapped through it.
                mWrapFactory = new CustomWrapFactory(mScope);
                mContext.setWrapFactory(mWrapFactory);
                mScope.put("console", mScope, Context.javaToJS(new AsConsole(), mScope));
                // Both functions come from Java methods of AppScriptsFunctionContainer; see
                // registerFunction.
                registerFunction("setTimeout", mScope);
                registerFunction("clearTimeout", mScope);
                try {
                    ModuleSourceProvider sourceProvider = new AppScriptsModuleProvider(AppScripts.getInstance());
                    ModuleScriptProvider scriptProvider = new SoftCachingModuleScriptProvider(sourceProvider);
                    RequireBuilder builder = new RequireBuilder();
                    builder.setModuleScriptProvider(scriptProvider);
                    // The require function loads modules through AppScriptsModuleProvider, with
                    // the soft cache in between; clearRequireCache drops that cache.
                    mRequire = new PatchedRequire(mContext, mScope, scriptProvider, null, null, true);
                    mRequire.setParentScope(mScope);
                    mRequire.setPrototype(mScope);
                    mRequire.install(mScope);
                } catch (Exception e) {
                    // If this fails, scripts still run, but they have no require function.
                    Log.e("CBLite", "Unable to load require function!", e);
                }
            }
        });
    }

    /**
     * Depends on mRequire, which the startup task sets on the event loop thread.
     */
    public static void clearRequireCache() {
        mRequire.invalidateCachedModules();
    }

    /**
     * Every instance shares the static engine state, so a new instance carries no state of its
     * own.
     */
    public AppScriptsExecutor newInstance() {
        return new AsExecutor();
    }

    @Override
    public void runScript(final String scriptSource, final Map<String, Object> params, final String sourceName, final OnScriptExecutedCallBack callbackFunction) {

        if (scriptSource == null) {
            callbackFunction.handleErrorResult("Unable to execute null script for path: " + sourceName);
            return;
        }
        // When scripts are disabled, the callback gets an error right away and nothing is queued.
        if (!AppScripts.appScriptsEnabled())
            callbackFunction.handleErrorResult("App Script is not enabled");
        else {

            final Runnable runnable = new Runnable() {
                public void run() {
                    BaseFunction callBackWrapper = new CallBackWrapper(callbackFunction);

                    Object[] functionParams = null;
                    try {
                        // The source must evaluate to a function, which is called as (context,
                        // params, callback); for example, function(ctx, p, done) { done(42); }
                        // ends in onDone with a one-element array holding 42.
                        functionParams = new Object[3];

                        functionParams[0] = AsObjectFactory.newObject(mScope, AsContext.class);
                        // An absent or empty map becomes a fresh empty JS object, so a script can
                        // read properties of params without checking for null.
                        functionParams[1] = (params == null || params.isEmpty()) ? new NativeObject() : Context.javaToJS(params, mScope);
                        functionParams[2] = callBackWrapper;

                        // compile the javascript source into a Function
                        Function fct = mContext.compileFunction(mScope, scriptSource, sourceName, 1, null);

                        // call the js function
                        fct.call(mContext, mScope, mScope, functionParams);

                    } catch (Exception e) {
                        // Compile errors and errors thrown during the call both end here and are
                        // reported once through handleErrorResult; code that runs later from
                        // timers runs in separate tasks and is not covered by this block.
                        PrireRoLog.e(TAG, "Unable to execute JS: " + sourceName, e);
                        callbackFunction.handleErrorResult(e);
                    }

                }
            };

            executeOnEventLoop(runnable);
        }

    }

    @Override
    public String getJsSourceCode(final String scriptPath) throws IOException {
        return AppScripts.getInstance().getJsSourceCode(scriptPath);
    }

    @Override
    public String getActiveEvent() {
        // Returns null when the application has no active event, otherwise that event's id.
        return PrireRoApplication.getInstance().getActiveEvent() == null ? null : PrireRoApplication.getInstance().getActiveEvent().getEventId();
    }

    /**
     * Any code that touches the shared Context or scope must go through here so it runs on the
     * single JS thread.
     */
    public static void executeOnEventLoop(final Runnable runnable) {
        eventLoopExecutorService.submit(runnable);
    }

    public static void executeAppScriptsWorkers(final Runnable runnable) {
        workersExecutorService.submit(runnable);
    }

    /**
     * Takes the first declared method of AppScriptsFunctionContainer with this name and binds it
     * into the scope as a fixed-scope function; if no method matches, nothing is registered and no
     * warning is logged.
     */
    private static void registerFunction(String name, Scriptable scope) {
        try {
            for (Method method : AppScriptsFunctionContainer.class.getDeclaredMethods()) {
                if (method.getName().equals(name)) {
                    FixedScopeFunctionObject fn = new FixedScopeFunctionObject(name,
                            method, scope, scope);
                    scope.put(name, scope, fn);
                    break;
                }
            }
        } catch (SecurityException e) {
            Log.w("CBLite", String.format("Unable to get method '%s' from class '%s'.", name,
                    AppScriptsFunctionContainer.class.getName()));
        }
    }


    static class AppScriptsFunctionContainer extends ImporterTopLevel {

        private static final long serialVersionUID = -1747645576543133567L;

        public AppScriptsFunctionContainer(Context cx) {
            super(cx);
        }

        /**
         * CouchTyper turns the delay into whole milliseconds before the sleep; the returned id is
         * the value that scripts pass to clearTimeout.
         */
        public int setTimeout(final Function function, final Double delay) {
            final int timeoutId = randomWithRange(0, Integer.MAX_VALUE);
            SimpleTask task = new SimpleTask() {

                @Override
                protected void doInBackground() throws Exception {
                    // The sleep happens inside the task, off the event loop, so the loop keeps
                    // running other scripts in the meantime.
                    Thread.sleep(CouchTyper.toInt(delay).intValue());
                    executeOnEventLoop(new Runnable() {
                        @Override
                        public void run() {
                            // The id is removed before the call, so a later clearTimeout for it
                            // finds nothing and does nothing.
                            timeouts.remove(timeoutId);
                            function.call(mContext, mScope, mScope, ScriptRuntime.emptyArgs);
                        }
                    });
                }
            };

            // Stored before execute, so clearTimeout can find the task as soon as the id is
            // returned to the script.
            timeouts.put(timeoutId, task);

            task.execute();

            return timeoutId;
        }

        /**
         * Ids that are unknown or have already fired are ignored.
         */
        public void clearTimeout(int timeoutId) {
            SimpleTask task = timeouts.get(timeoutId);
            if (task != null) {
                task.cancel(true);
                timeouts.remove(timeoutId);
            }
        }

        /**
         * Scales Math.random over max - min + 1 values and shifts the result by min, so setTimeout
         * ids are random rather than sequential.
         */
        private int randomWithRange(int min, int max) {
            int range = (max - min) + 1;
            return Math.abs((int) (Math.random() * range) + min);
        }
    }

    /**
     * Scripts receive this as their third argument; calling it from JS passes all of its arguments
     * as one array to onDone and returns undefined to the script.
     */
    private static class CallBackWrapper extends BaseFunction {

        private static final long serialVersionUID = 7774618789289040750L;
        private final OnScriptExecutedCallBack callback;

        public CallBackWrapper(OnScriptExecutedCallBack callback) {
            this.callback = callback;
        }

        @Override
        public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] callBackData) {
            callback.onDone(callBackData);
            return Undefined.instance;
        }
    }
}
