package com.prirero.android.appscripts;

import com.prirero.android.models.AppScripts;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.commonjs.module.provider.ModuleSource;
import org.mozilla.javascript.commonjs.module.provider.ModuleSourceProvider;

import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Serves require() modules from the event's appscripts document. The document's revision is
 * the validator, so a compiled module is reused until the document changes or its sources are
 * dropped.
 */
public class AppScriptsModuleProvider implements ModuleSourceProvider {

    private final AppScripts appScripts;

    public AppScriptsModuleProvider(AppScripts appScripts) {
        this.appScripts = appScripts;
    }

    @Override
    public ModuleSource loadSource(String moduleId, Scriptable paths, Object validator) throws IOException, URISyntaxException {
        String revision = appScripts.getCurrentRevision();
        if (appScripts.getSources() != null && revision.equals(validator)) {
            return NOT_MODIFIED;
        }
        return new ModuleSource(new StringReader(appScripts.getJsSourceCode(moduleId)), null,
                new URI(null, moduleId, null), null, revision);
    }

    @Override
    public ModuleSource loadSource(URI uri, URI baseUri, Object validator) throws IOException, URISyntaxException {
        return loadSource(uri.getPath(), null, validator);
    }
}
