/*
 * Loads named extension data sources for the activated person and publishes each loaded result
 * under its name into RenderValues and the AsActPax script context.
 * updateActivatedPersonExtensionsAndRegisterListeners loads each entry of the deserialized
 * ds_values map once, then registers a reload receiver that reruns the same load when that
 * source's reload triggers fire. The receivers live in one static list shared by all instances, so
 * clearListeners unregisters every receiver registered through any instance and also wipes the
 * AsActPax properties.
 */
package com.prirero.android.models;

import android.content.BroadcastReceiver;
import android.support.v4.content.LocalBroadcastManager;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.appreload.AppReloadFilter;
import com.prirero.android.appreload.BaseAppReloadReceiver;
import com.prirero.android.appreload.receivers.delayed.SimpleDelayedAppReloadReceiver;
import com.prirero.android.appscripts.context.AsActPax;
import com.prirero.android.models.ds.SourceConsumer;
import com.prirero.android.models.ds.SourceLoader;
import com.prirero.android.services.ServiceManager;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.RenderValues;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ActivatedPersonExtensions {
    public static final String ACTIVATED_PERSON_EXTENSION = "activatedperson_extensions";
    protected static final ServiceManager mSmgr = ServiceManager.getInstance();
    /**
     * Static, so it holds receivers from every instance and keeps them reachable until
     * clearListeners unregisters them and empties the list.
     */
    protected static List<BroadcastReceiver> singleDsUpdateReceivers = new ArrayList<BroadcastReceiver>();

    /**
     * Filled by Jackson from the "ds_values" key; it must be non-null before the update method
     * runs, because that method iterates its entries directly.
     */
    @JsonProperty("ds_values")
    protected Map<String, DataSource> mDsValues;
    protected final ObjectMapper mMapper = ObjectMapperFactory.getObjectMapper();

    /**
     * Loads every extension data source and reloads it whenever its reload triggers fire
     */
    public void updateActivatedPersonExtensionsAndRegisterListeners() {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(PrireRoApplication.getInstance());

        for (Map.Entry<String, DataSource> dataSourceEntry : mDsValues.entrySet()) {
            final String name = dataSourceEntry.getKey();
            final DataSource dataSource = dataSourceEntry.getValue();

            // The second argument tags the loader with the extension name, e.g. an entry named
            // "badge" gives "activatedPersonExtension/badge".
            final SourceLoader sourceLoader = SourceLoader.forDataSource(dataSource, String.format("activatedPersonExtension/%s", name));
            loadSource(name, sourceLoader, dataSource.isRawResponse());

            // The receiver captures this entry's name, loader and data source, so each reload
            // reuses the same SourceLoader rather than building a new one.
            BaseAppReloadReceiver singleDsUpdateReceiver = new SimpleDelayedAppReloadReceiver() {
                @Override
                protected void onReloadTriggered() {
                    ActivatedPersonExtensions.this.loadSource(name, sourceLoader, dataSource.isRawResponse());
                }
            };
            // keep reference to listeners
            singleDsUpdateReceivers.add(singleDsUpdateReceiver);

            // Only broadcasts matching this data source's own reload triggers reach the receiver,
            // so a reload refreshes this one extension and not the others.
            broadcastManager.registerReceiver(singleDsUpdateReceiver, new AppReloadFilter(dataSource.getReloadTriggers()));
        }
    }

    /**
     * Publishes results only from the consumer callback, so nothing is written to RenderValues or
     * AsActPax until the loader delivers a source.
     */
    protected void loadSource(final String extensionName, final SourceLoader sourceLoader, final boolean rawResponse) {
        sourceLoader.loadSource(new SourceConsumer() {
            @Override
            public void onSourceLoaded(List<Map<String, Object>> sourceIn) {
                // A null or empty result is ignored, leaving any earlier value for this extension
                // in place.
                if (sourceIn != null && !sourceIn.isEmpty()) {
                    // In raw mode each returned map is checked for a "rows" key and only that
                    // value is published; maps without "rows" are skipped, and in non-raw mode the
                    // whole list is published.
                    if (rawResponse) {
                        for (Map<String, Object> sourceMap : sourceIn) {
                            if (sourceMap.containsKey("rows")) {
                                // Add extension to render values
                                RenderValues.addActivatedPersonExtensionMapping(extensionName, sourceMap.get("rows"));
                                // Add extension to AS context
                                AsActPax.addProperty(extensionName, sourceMap.get("rows"));
                            }
                        }
                    } else {
                        // Add extension to render values
                        RenderValues.addActivatedPersonExtensionMapping(extensionName, sourceIn);
                        // Add extension to AS context
                        AsActPax.addProperty(extensionName, sourceIn);
                    }
                }
            }
        });

    }

    /**
     * Unregisters every receiver before clearing the list, so none keeps firing after it is
     * dropped; RenderValues mappings are not cleared here.
     */
    public static void clearListeners() {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(PrireRoApplication.getInstance());
        for (BroadcastReceiver receiver : singleDsUpdateReceivers) {
            broadcastManager.unregisterReceiver(receiver);
        }
        singleDsUpdateReceivers.clear();
        AsActPax.clearProperties();
    }
}
