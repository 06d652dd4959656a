/*
 * Makes a prepared event the app's active event. onPreExecute remembers the currently active
 * event. doInBackground runs unload scripts when app scripts are enabled, saves the new event as
 * the last event in the me document, opens its local and settings databases, marks it active and
 * starts a directory load. onSuccess then stops services and clears caches and listeners left by
 * the old event, and only then closes the previous event's two databases, so on failure those stay
 * open.
 */
package com.prirero.android.tasks;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoApi;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.api.PrireRoServer;
import com.prirero.android.api.exceptions.DatabaseAccessException;
import com.prirero.android.appscripts.AsExecutor;
import com.prirero.android.appscripts.AsGlobalEventHandlers;
import com.prirero.android.appscripts.context.AsDatabase;
import com.prirero.android.appscripts.context.AsEvent;
import com.prirero.android.models.ActivatedPersonExtensions;
import com.prirero.android.models.AppScripts;
import com.prirero.android.models.MeDocument;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.services.ServiceManager;
import com.prirero.android.ui.views.SpotManFragmentView;
import com.prirero.android.utils.RenderValues;
import com.prirero.android.utils.PrireRoLog;
import com.prirero.android.utils.WebViewPool;

public class ActivateEventTask extends LocalDbTask<PrireRoEvent, Void, Void> {

	protected static final PrireRoApplication mApp = PrireRoApplication.getInstance();
	protected static final ServiceManager mSmgr = ServiceManager.getInstance();
	protected static final String TAG = ActivateEventTask.class.getSimpleName();
	
	private PrireRoEvent previousEvent;
	
	@Override
	protected void onPreExecute() {
		// Captured before the background work replaces the active event; onSuccess uses it to
		// close that event's databases.
		previousEvent = mApp.getActiveEvent();	
	}

	@Override
	protected Void doInBackground(PrireRoEvent... params) throws Exception {
		MeDocument me = MeDocument.getMeDocument();
		// Unload scripts run for the event that is still active, before the switch.
		if(mApp.getActiveEvent() != null && AppScripts.appScriptsEnabled()) {
            new AsGlobalEventHandlers().executeOnUnloadScripts();

            AppScripts.getInstance().initValues();
        }

		PrireRoEvent event = params[0];
		PrireRoServer conn = mApp.getDeviceServer();
		
        // The me document is saved before any database is opened, so a later open failure still
        // leaves this event recorded as the last event.
        me.putEvent(event);
        me.setLastEvent(event);
        me.saveMeDocument();
        PrireRoLog.v(TAG, "Updated event " + event.getEventId() + " on dbdev-prirero/me");
        
		String eventDatabaseName = PrireRoApi.getEventLocalDatabaseName(event);
		
		PrireRoDatabase eventDb;
        try {
            eventDb = conn.openDatabase(eventDatabaseName, true);
        } catch (DatabaseAccessException e) {
            throw new LocalDbTask.LocalDbException(1481, "general.operation_failed", e);
        }
		event.setDeviceDatabase(eventDb);

        String eventSettingsDbName = PrireRoApi.getEventSettingsDatabaseName(event);
        PrireRoDatabase eventSettingsDb;
        try {
            eventSettingsDb = conn.openDatabase(eventSettingsDbName, true);
        } catch (DatabaseAccessException e) {
            // If the settings database fails, the event database opened just above is closed
            // before the error is thrown as code 1204.
            conn.closeDatabase(eventDb);
            throw new BackEndTask.BackEndException(1204, "instantiation.activation_assistance", e);
        }
        event.setEventSettingsDb(eventSettingsDb);
        
		// The event becomes active only after both of its databases are open.
		mApp.setActiveEvent(event);

        // just in case there's left webviews from the previous event
        WebViewPool.getInstance().flush();
		
		// Load directory data right after activation.
		new DirectoryServiceTask().execute();
		
		return null;
	}

	@Override
	protected void onSuccess(Void result) {
		super.onSuccess(result);

        // Services and feeds tied to the old event are stopped before the caches and listeners
        // below are cleared.
        mSmgr.sleep();
        mSmgr.stopChangesFeed();

        RenderValues.clearGlobalMappings();
        WebViewPool.getInstance().flush();
        SpotManFragmentView.cleanSpotManViewsCache();

        AsExecutor.clearRequireCache();
        AsEvent.cleanShared();
        mSmgr.unregisterConfigDocUpdateReceiver();
        ActivatedPersonExtensions.clearListeners();
        AsDatabase.removeAllDbListeners();

        // Configures the image loader on first use, otherwise only drops its memory cache.
        if (!ImageLoader.getInstance().isInited()) {
            PrireRoApplication.getInstance().updateUniversalImageLoaderConfig();
        } else {
            ImageLoader.getInstance().clearMemoryCache();
        }

		if(previousEvent != null) {
			//Close the previous event's databases
			mApp.getDeviceServer().closeDatabase(previousEvent.getDeviceDatabase());
			mApp.getDeviceServer().closeDatabase(previousEvent.getEventSettingsDb());
		}
	}

}
