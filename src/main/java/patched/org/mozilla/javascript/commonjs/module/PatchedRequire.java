package patched.org.mozilla.javascript.commonjs.module;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.commonjs.module.ModuleScriptProvider;

/**
 * A patched copy of Rhino's org.mozilla.javascript.commonjs.module.Require, the CommonJS
 * require() function, with invalidateCachedModules() added so modules can be reloaded when their
 * sources change.
 */
public class PatchedRequire extends BaseFunction {

    private final Scriptable nativeScope;
    private final ModuleScriptProvider moduleScriptProvider;
    private final Script preExec;
    private final Script postExec;
    private final boolean sandboxed;

    /**
     * @param cx the current context
     * @param nativeScope the scope modules are loaded in
     * @param moduleScriptProvider provides the modules' compiled scripts
     * @param preExec run before each module, may be null
     * @param postExec run after each module, may be null
     * @param sandboxed whether require.paths and module.uri are hidden from modules
     */
    public PatchedRequire(Context cx, Scriptable nativeScope, ModuleScriptProvider moduleScriptProvider,
                          Script preExec, Script postExec, boolean sandboxed) {
        this.nativeScope = nativeScope;
        this.moduleScriptProvider = moduleScriptProvider;
        this.preExec = preExec;
        this.postExec = postExec;
        this.sandboxed = sandboxed;
    }

    /**
     * Binds this function to the name "require" in the given scope.
     */
    public void install(Scriptable scope) {
        throw new UnsupportedOperationException("gap");
    }

    /**
     * Forgets every loaded module, so the next require() of each runs it again.
     */
    public void invalidateCachedModules() {
        throw new UnsupportedOperationException("gap");
    }
}
