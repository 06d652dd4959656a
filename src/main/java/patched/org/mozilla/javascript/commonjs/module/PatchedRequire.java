package patched.org.mozilla.javascript.commonjs.module;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.commonjs.module.ModuleScope;
import org.mozilla.javascript.commonjs.module.ModuleScript;
import org.mozilla.javascript.commonjs.module.ModuleScriptProvider;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The CommonJS require() function, as Rhino's org.mozilla.javascript.commonjs.module.Require,
 * with invalidateCachedModules() added so modules can be reloaded when their sources change.
 * Module ids are used as given.
 */
public class PatchedRequire extends BaseFunction {

    private static final long serialVersionUID = 1L;

    private final Scriptable nativeScope;
    private final ModuleScriptProvider moduleScriptProvider;
    private final Script preExec;
    private final Script postExec;
    private final Map<String, Scriptable> exportedModules = new ConcurrentHashMap<>();

    /**
     * @param cx the current context
     * @param nativeScope the scope modules are loaded in
     * @param moduleScriptProvider provides the modules' compiled scripts
     * @param preExec run before each module, may be null
     * @param postExec run after each module, may be null
     * @param sandboxed kept for Require's signature; module.uri is never exposed here
     */
    public PatchedRequire(Context cx, Scriptable nativeScope, ModuleScriptProvider moduleScriptProvider,
                          Script preExec, Script postExec, boolean sandboxed) {
        this.nativeScope = nativeScope;
        this.moduleScriptProvider = moduleScriptProvider;
        this.preExec = preExec;
        this.postExec = postExec;
    }

    /**
     * Binds this function to the name "require" in the given scope.
     */
    public void install(Scriptable scope) {
        ScriptableObject.putProperty(scope, "require", this);
    }

    /**
     * Forgets every loaded module, so the next require() of each runs it again.
     */
    public void invalidateCachedModules() {
        exportedModules.clear();
    }

    @Override
    public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
        if (args == null || args.length < 1) {
            throw ScriptRuntime.throwError(cx, scope, "require() needs one argument");
        }
        String id = (String) Context.jsToJava(args[0], String.class);
        Scriptable exports = exportedModules.get(id);
        if (exports != null) {
            return exports;
        }
        ModuleScript moduleScript;
        try {
            moduleScript = moduleScriptProvider.getModuleScript(cx, id, null, null, null);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw Context.throwAsScriptRuntimeEx(e);
        }
        if (moduleScript == null) {
            throw ScriptRuntime.throwError(cx, scope, "Module \"" + id + "\" not found.");
        }
        exports = cx.newObject(nativeScope);
        // Registered before it runs, so a cyclic require sees the partial exports.
        exportedModules.put(id, exports);
        Scriptable module = cx.newObject(nativeScope);
        ScriptableObject.putProperty(module, "id", id);
        ScriptableObject.putProperty(module, "exports", exports);
        Scriptable moduleScope = new ModuleScope(nativeScope, moduleScript.getUri(), moduleScript.getBase());
        moduleScope.put("exports", moduleScope, exports);
        moduleScope.put("module", moduleScope, module);
        try {
            if (preExec != null) {
                preExec.exec(cx, moduleScope);
            }
            moduleScript.getScript().exec(cx, moduleScope);
            if (postExec != null) {
                postExec.exec(cx, moduleScope);
            }
        } catch (RuntimeException e) {
            exportedModules.remove(id);
            throw e;
        }
        Scriptable result = ScriptRuntime.toObject(cx, nativeScope, ScriptableObject.getProperty(module, "exports"));
        exportedModules.put(id, result);
        return result;
    }
}
