package com.prirero.android.appscripts;

import com.prirero.android.models.AppScripts;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.commonjs.module.provider.ModuleSource;
import org.mozilla.javascript.commonjs.module.provider.ModuleSourceProvider;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Serves require() modules from the event's appscripts document.
 */
public class AppScriptsModuleProvider implements ModuleSourceProvider {

    private final AppScripts appScripts;

    public AppScriptsModuleProvider(AppScripts appScripts) {
        this.appScripts = appScripts;
    }

    @Override
    public ModuleSource loadSource(String moduleId, Scriptable paths, Object validator) throws IOException, URISyntaxException {
        throw new UnsupportedOperationException("gap");
    }

    @Override
    public ModuleSource loadSource(URI uri, URI baseUri, Object validator) throws IOException, URISyntaxException {
        throw new UnsupportedOperationException("gap");
    }
}
