/*
 * Acts as the process-wide application object. onCreate sets up, in order, beacon scanning, an
 * HTTP client, the bundled translation document, a Couchbase Lite manager with its local HTTP
 * listener, the app-script device context and the image loader. It then holds the shared state
 * that other code reads through the static getInstance. The active event is the centre of that
 * state: setActiveEvent derives the X-PrireRo-ID value, rebuilds the image loader so its downloads
 * carry the event's credentials, and repoints the app-script node. The disk cache and image loader
 * are built inside SimpleTask bodies, so their results exist only once those tasks have run.
 */
package com.prirero.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.FragmentManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;

import com.couchbase.lite.Manager;
import com.couchbase.lite.ManagerOptions;
import com.couchbase.lite.View;
import com.couchbase.lite.android.AndroidContext;
import com.couchbase.lite.appscripts.OnScriptExecutedCallBack;
import com.couchbase.lite.javascript.JavaScriptFunctionCompiler;
import com.couchbase.lite.javascript.JavaScriptViewCompiler;
import com.couchbase.lite.listener.LiteListener;
import com.couchbase.lite.router.Router;
import com.couchbase.lite.spotme.SpotMeHttpClientFactory;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.palominolabs.http.url.UrlBuilder;
import com.prirero.android.api.DirectoryService;
import com.prirero.android.api.PrireRoApi;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.api.PrireRoServer;
import com.prirero.android.appscripts.AsExecutor;
import com.prirero.android.appscripts.UiThreader;
import com.prirero.android.appscripts.context.AsDevice;
import com.prirero.android.appscripts.context.AsNode;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.concurrent.ThreadManager;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.ErrorUiNotifier;
import com.prirero.android.helpers.NetworkHelper;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.utils.AndroidUDID;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.PrireRoLog;
import com.squareup.okhttp.OkHttpClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.powersave.BackgroundPowerSaver;

public class PrireRoApplication extends Application {

	protected static final String TAG = PrireRoApplication.class.getSimpleName();

	public static final String PRIRERO_DATABASE = "dbdev-prirero";

	/**
	 * Assigned at the start of onCreate, so getInstance returns null before the application object
	 * has been created.
	 */
	protected static PrireRoApplication mInstance;

	protected final String ACTIVATION_URL_BASE = "http://start.eventapp.example/requestactivate.php";

	/**
	 * Filled lazily by getDeviceUdid and then reused for the rest of the process lifetime.
	 */
	protected String mDeviceUdid;
	protected String mGCMRegistrationToken;
	protected String mEventXPrireRoId;
	protected String mScreenSizeInPt;
	protected String mEventId;
	protected String mLastNavFragmentUri;

	protected OkHttpClient mHttpClient;
	/**
	 * Assigned only inside the SimpleTask started in onCreate, so getDiskCache returns null until
	 * that task has run.
	 */
	private DiskCache mDiskCache;

	protected Manager mCouchbaseManager;
	protected LiteListener mHttpServerListener;
	protected Map<String, Object> mBundledTrDoc;
	protected PrireRoEvent mActiveEvent;
	protected PrireRoServer mDeviceServer;
	/**
	 * getAllNavs hands out this very instance, so any changes callers make land directly in the
	 * application's shared map.
	 */
	protected Map<String, Map<String, Object>> mAllNavs = new HashMap<>();

	protected double mBatteryLevel = 0;
	protected int mBatteryPlugged = 0;
	/**
	 * Stays unknown until setBatteryStatus is called; the level and plugged values likewise stay 0
	 * until they are set.
	 */
	protected int mBatteryStatus = BatteryManager.BATTERY_STATUS_UNKNOWN;
	private BackgroundPowerSaver backgroundPowerSaver;

	protected boolean mAccessDiagnosticScreen;

	/**
	 * Written by the lifecycle callbacks registered at the end of onCreate; it is null while no
	 * activity is started.
	 */
	private Activity currentActivity;
	private String lastRestoredNavFragmentUri;

	private boolean mBeaconsBackgroundScanningStopped;

	/**
	 * Returns the instance stored by onCreate, which is null if called before the application has
	 * been created.
	 */
	public static synchronized PrireRoApplication getInstance() {
		return mInstance;
	}



	/**
	 * Used to support MultiDex
	 * @param base App context
	 */
	@Override
	protected void attachBaseContext(Context base){
		super.attachBaseContext(base);
		// Runs in attachBaseContext, before onCreate, so that classes packed in secondary dex
		// files can be loaded by everything that onCreate initialises.
		MultiDex.install(this);
	}

	@SuppressLint("NewApi")
	@Override
	public synchronized void onCreate() {

		super.onCreate();

		// Set before any other setup so that code reached from the rest of onCreate can already
		// use getInstance.
		mInstance = this;

		//Init Beacons scanning
		BeaconManager beaconManager = BeaconManager.getInstanceForApplication(this);
		BeaconManager.setAndroidLScanningDisabled(true);
		// Registers an extra beacon layout so that the scanner can parse advertisements in that
		// format.
		beaconManager.getBeaconParsers().add(
				new BeaconParser()
						.setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"));
		backgroundPowerSaver = new BackgroundPowerSaver(this);

		//Initiates the HTTP client
		newHttpClient();

		//Loads i18n texts
		Resources resources = getResources();
		try {
			InputStream is = resources.openRawResource(R.raw.i18n);
			ObjectMapper mapper = ObjectMapperFactory.getObjectMapper();
			// Parses the raw JSON resource into a map, which getBundledTrDocument later returns.
			mBundledTrDoc = mapper.readValue(is, Map.class);
			is.close();
		} catch (Exception e) {
			// Any read or parse failure aborts application startup instead of continuing without
			// translations.
			throw new RuntimeException("Unable to load initial i18n file.", e);
		}

		//Initializes the CBLite server
		try {
			// Set up the view compiler
			View.setViewCompiler(new JavaScriptViewCompiler());
			// Both compilers are registered statically before the Manager below is created, ahead
			// of any database being opened through it.
			View.setFunctionCompiler(new JavaScriptFunctionCompiler());

			// set up the app scripts executor
			Router.setAppScriptsExecutor(new AsExecutor());
			OnScriptExecutedCallBack.setThreader(UiThreader.getInstance());

			// init the manager object
			ManagerOptions couchbaseOptions = new ManagerOptions();

			// Databases live under the app-specific external files directory "db", and
			// getExternalFilesDir returns null when shared storage is unavailable.
			couchbaseOptions.setDatabaseDir(getExternalFilesDir("db"));
			couchbaseOptions.setDatabasePassword(PrireRoApi.getDeviceDatabasePassword());

			AndroidContext cblContext = new AndroidContext(getApplicationContext());

			mCouchbaseManager = new Manager(cblContext, couchbaseOptions);
			mCouchbaseManager.setDefaultHttpClientFactory(new SpotMeHttpClientFactory());

		} catch (IOException io) {
			PrireRoLog.e(TAG, "Failed to initialize database manager", io);
			// The startup-failure dialog is requested before rethrowing, and the rethrow then ends
			// onCreate with a RuntimeException.
			ErrorUiNotifier.showDialogBundled(1202, "general.startup_failed");
			throw new RuntimeException(io);
		}

		try {

			// Restores the saved listener state. This must run after mCouchbaseManager is set,
			// because startHttpServer builds the listener on it, creates it even when the flag is
			// false, and writes the flag back.
			startHttpServer(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("cbl_http_server", false));
		} catch (Exception e) {
			PrireRoLog.e(TAG, "Unable to get shared preferences");
		}


		// Set up app script context.
		AsDevice.id = this.getDeviceUdid();
		// Locale and language are read once from the default Locale at startup and stored in
		// static fields.
		AsDevice.locale = Locale.getDefault().toString();
		AsDevice.modelCode = Build.ID;
		AsDevice.modelName = DeviceHelper.getDeviceModelName();
		AsDevice.language = Locale.getDefault().getLanguage();
		// The device type comes from a resource boolean, so it follows the resource qualifiers of
		// the current configuration.
		AsDevice.type = isTablet() ? "tablet" : "phone";

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		boolean customDsSet = prefs.getBoolean("ds_override", false);
		// The directory service URL is overridden only when ds_override is true; if the URL key is
		// missing, an empty string is passed on.
		if (customDsSet) {
			String customDsUrl = prefs.getString("ds_override_url", "");
			DirectoryService.setCustomDsUrl(customDsUrl);
		}

		// Initialize the Disk cache and adjust cache size based on available storage space
		(new SimpleTask() {
			@Override
			protected void doInBackground() throws Exception {
				FileNameGenerator diskCacheFileNameGenerator = DefaultConfigurationFactory.createFileNameGenerator();
				long discGeneralFilesCacheLimit;
				File granularOsStorage = Environment.getExternalStorageDirectory();
				// Usable space of external storage in bytes, which sets the size limit of the
				// image disk cache.
				long granularOsStorageSpaceInBytes = granularOsStorage.getUsableSpace();

				// 1 GB when more than 2 GB are free, otherwise half of the free space
				if (granularOsStorageSpaceInBytes != 0 && granularOsStorageSpaceInBytes > 2147483648L) {
					discGeneralFilesCacheLimit = 1073741824L;
				} else {
					discGeneralFilesCacheLimit = granularOsStorageSpaceInBytes / 2;
				}
				// The last argument is the cache's file-count limit, left at 0 so that only the
				// byte limit applies.
				mDiskCache = DefaultConfigurationFactory.createDiskCache(getApplicationContext(),
						diskCacheFileNameGenerator, discGeneralFilesCacheLimit, 0);
			}
		}).execute();

		// Builds the first loader configuration, which carries no credential headers because
		// mActiveEvent is still null at this point.
		updateUniversalImageLoaderConfig();

		//Tracks the currently visible activity
		registerActivityLifecycleCallbacks(
				new AppHelper.ActivityVisibleListener() {
					@Override
					public void onActivityStarted(Activity activity) {
						// The most recently started activity becomes the one used by
						// getJsFragmentManager and isVisible.
						currentActivity = activity;
					}

					@Override
					public void onActivityStopped(Activity activity) {
						// When switching activities, the new activity starts before the old one
						// stops, so the field is cleared only if the stopping activity is still
						// the current one.
						if (currentActivity == activity) {
							currentActivity = null;
						}
					}
				}

		);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Only the image loader's memory cache is cleared; the disk cache and every other cache
		// stay untouched.
		ImageLoader.getInstance().clearMemoryCache();
	}

	/**
	 * Creates and configures a new HTTP client.
	 */
	public void newHttpClient() {
		// Replaces the shared client; code that already obtained the previous instance through
		// getHttpClient keeps using that one.
		this.mHttpClient = new OkHttpClient();
		NetworkHelper.configureOkHttpClient(this.mHttpClient);
	}


	public FragmentManager getJsFragmentManager() {
		// Requires a started activity and dereferences currentActivity directly, so callers should
		// check isVisible first.
		return this.currentActivity.getFragmentManager();
	}

	public boolean isVisible() {
		return this.currentActivity != null;
	}

	public Map<String, Map<String, Object>> getAllNavs() {
		return this.mAllNavs;
	}

	/**
	 * The default Activation URL for the app.
	 * @return
	 */
	public String getActivationUrl() {
		// Appends the activation scheme as the scheme query parameter to the fixed base URL.
		return this.ACTIVATION_URL_BASE + "?scheme=" + this.getAppActivationScheme();
	}

	/**
	 * The current active event object type.
	 * @return The current active event object type.
	 */
	public PrireRoEvent getActiveEvent() {
        return this.mActiveEvent;
	}

	/**
	 * The branch from which the app was built.
	 * @return The current app branch.
	 */
	public String getAppBranch() {
		return BuildConfig.BRANCH;
	}

	/**
	 * The time at which the app was last built.
	 * @return
	 */
	public String getAppBuildDate() {
		return BuildConfig.BUILD_ISO8610_DATE_TIME;
	}

	/**
	 * The commit from which the app was built.
	 * @return The current app commit.
	 */
	public String getAppCommit() {
		return BuildConfig.LAST_BRANCH_COMMIT;
	}

	public Map<String, Object> getAppManifest() {
		Map<String, Object> manifest = new HashMap<String, Object>();

		manifest.put("platform", "android");
		manifest.put("version", getAppVersion());
		manifest.put("system_lang", Locale.getDefault().getLanguage());
		manifest.put("system_locale", Locale.getDefault().toString());
		manifest.put("device", DeviceHelper.getDeviceLongName());
		return manifest;
	}

	/**
	 * The current app "branding".
	 * @return The current app branding.
	 */
	public String getAppBranding() {
		return BuildConfig.BRANDING_CODE;
	}

	/**
	 * The current app activation scheme for deep linking.
	 * @return The current app activation scheme.
	 */
	public String getAppActivationScheme() {
		return "prirero-isnar16";
	}


	/**
	 * The current app version.
	 * @return The current app version.
	 */
	public String getAppVersion() {
		return BuildConfig.VERSION_NAME;
	}


	public double getBatteryLevel() {
		return mBatteryLevel;
	}

	public int getBatteryPlugged() {
		return mBatteryPlugged;
	}

	public int getBatteryStatus() {
		return mBatteryStatus;
	}

	/**
	 * The initialized Couchbase Lite database manager.
	 * @return
	 */
	public Manager getCouchbaseManager() {
		return this.mCouchbaseManager;
	}

	/**
	 * The PrireRo device server exposed through CBL HTTP server.
	 * @return
	 */
	public PrireRoServer getDeviceServer() {
		return this.mDeviceServer;
	}

	/**
	 * The unique device id (UDID).
	 * @return The current device's UDID value.
	 */
	public String getDeviceUdid() {
		return getDeviceUdid(this);
	}

	public String getDeviceUdid(Context context) {
		// On the first call the UDID comes from AndroidUDID; later calls return the cached value.
		mDeviceUdid = mDeviceUdid != null ? mDeviceUdid : AndroidUDID.getUdid();
		return mDeviceUdid;
	}

	/**
	 * User's app token unique to app and device.
	 * Used for GCM token, APNS token, etc.
	 * @return
	 */
	public String getGCMRegistrationToken() {
		return this.mGCMRegistrationToken;
	}

	public Map<String, Object> getBundledTrDocument() {
		return mBundledTrDoc;
	}

	/**
	 * The current HTTP client.
	 * @return
	 */
	public OkHttpClient getHttpClient() {
		return this.mHttpClient;
	}

	public DiskCache getDiskCache() {
		return this.mDiskCache;
	}

	public int getHttpServerListenerPort() {
		// Needs the listener created by startHttpServer; if that never ran, mHttpServerListener is
		// null and this call fails.
		return this.mHttpServerListener.getListenPort();
	}

	public String getScreenSizeInPt() {
		return this.mScreenSizeInPt;
	}

	public boolean isDualPanes() {
		// Reads a resource boolean, so the result can differ between layouts and orientations.
		return getResources().getBoolean(R.bool.dual_panes);
	}

	public boolean isTablet() {
		return getResources().getBoolean(R.bool.is_tablet);
	}

    public boolean isDualColumnHome() {
        return getResources().getBoolean(R.bool.has_two_home_columns);
    }

	public String getScreenDimensions() {
		// Joins the two string resources as height_width; for example, the values 640 and 360 give
		// "640_360".
		return getResources().getString(R.string.screen_height)
				+ "_"
				+ getResources().getString(R.string.screen_width);
	}

	/**
	 * The currently logged in user's event X-PrireRo-ID value. This needs to
	 * be retrieved after activating an event. It returns null if there is no
	 * activated account for the current event.
	 * @return The currently logged in user's event X-PrireRo-ID value.
	 */
	public String getEventXPrireRoId() {
		return this.mEventXPrireRoId;
	}

	/**
	 * DIAGNOSTIC: Indicate whether the diagnostic screen should be constructed.
	 * @return
	 */
	public boolean isAccessDiagnosticScreen() {
		return this.mAccessDiagnosticScreen;
	}


	public String getUserAgent() {
		return "PrireRoApp.Android/" + this.getAppVersion();
	}

	public String getLastNavFragmentUri() {
		return this.mLastNavFragmentUri;
	}

	public void setLastNavFragmentUri(String lastNavFragmentUri) {
		this.mLastNavFragmentUri = lastNavFragmentUri;
	}

	/**
	 * Sets the current active event object.
	 * @param event The active event object.
	 */
	public void setActiveEvent(PrireRoEvent event) {

		// When event is null, only this field changes; the X-PrireRo-ID, the loader config and the
		// node info keep their previous values.
		this.mActiveEvent = event;

		if (this.mActiveEvent != null) {

			// For example, person "p1" with activation UUID "u9" gives "p1/u9", and with a null
			// UUID it gives just "p1".
			this.mEventXPrireRoId =
					this.mActiveEvent.getActivationUuid() != null
					? this.mActiveEvent.getPersonId() + "/" + this.mActiveEvent.getActivationUuid()
					: this.mActiveEvent.getPersonId();

			// Must run after mEventXPrireRoId is set, because the rebuilt loader reads the headers
			// from getEventXPrireRoId and the event's auth key.
			this.updateUniversalImageLoaderConfig();

			// clear all AS node listeners
			AsNode.clearListeners();

			// set the selected event's AS node
			AsNode.setNodeInfo(PrireRoApi.getNodeApiEventUrl(mActiveEvent),
					mActiveEvent.getActivationUuid());
		}
	}

	/**
	 * DIAGNOSTIC: Set whether the diagnostic screen should be accessed.
	 * @param accessDiagnosticScreen
	 */
	public void setAccessDiagnosticScreen(boolean accessDiagnosticScreen) {
		this.mAccessDiagnosticScreen = accessDiagnosticScreen;
	}

	public void setBatteryLevel(double batteryLevel) {
		this.mBatteryLevel = batteryLevel;
	}

	public void setBatteryPlugged(int batteryPlugged) {
		this.mBatteryPlugged = batteryPlugged;
	}

	public void setBatteryStatus(int batteryStatus) {
		this.mBatteryStatus = batteryStatus;
	}

	/**
	 * Store the device server information.
	 * @param host Device server host.
	 * @param port Device server port.
	 */
	public void setDeviceServerInfo(String host, int port) {
		// The device server is always described with the http scheme and the given host and port.
		this.mDeviceServer = new PrireRoServer("http", host, port);
	}

	/**
	 * User's app token unique to app and device.
	 * Used for GCM token, APNS token, etc.
	 * @param token GCM registration token.
	 */
	public void setGCMRegistrationToken(String token) {
		PrireRoLog.v(TAG, "GCM token set");
		this.mGCMRegistrationToken = token;
	}

	public void setScreenSizeInPt(String screenSizeInPt) {
		this.mScreenSizeInPt = screenSizeInPt;
	}

	public void startHttpServer(boolean action) {
		// Enable or disable HTTP server listener
		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			// apply writes the preference asynchronously; a save failure is only logged and does
			// not stop the listener from starting or stopping.
			prefs.edit().putBoolean("cbl_http_server", action).apply();
		} catch (Exception e) {
			PrireRoLog.e(TAG, "Unable to save shared preferences!");
		}
		try {
			// The listener is created once on the Couchbase manager; later calls reuse it, and the
			// device server info is set only at creation.
			if (mHttpServerListener == null) {
				mHttpServerListener = new LiteListener(this.mCouchbaseManager, 54236, null);
				// Records the listener's actual port together with the wildcard host as the device
				// server.
				this.setDeviceServerInfo("0.0.0.0", this.mHttpServerListener.getListenPort()); // device server
			}
			if (action) {
				// Each call with true starts a new thread running the same listener instance.
				Thread httpServerThread = new Thread(mHttpServerListener, "PrireRoHttpServer");
				httpServerThread.start();
			} else {
				mHttpServerListener.stop();
			}
		} catch (Exception e) {
			if (action)
				PrireRoLog.e(TAG, "Unable to start the HTTP server!", e);
			else
				PrireRoLog.e(TAG, "Unable to stop the HTTP server!", e);
		}
	}

	public void updateUniversalImageLoaderConfig() {

		(new SimpleTask() {
			@Override
			protected void doInBackground() throws Exception {

				// Headers are captured when the configuration is built, so a later change of event
				// needs another call to this method.
				Map<String, String> imageLoaderHeaders = new HashMap<>();

				if (mActiveEvent != null) {
					imageLoaderHeaders.put("X-PrireRo-ID", getEventXPrireRoId());
					imageLoaderHeaders.put("X-Auth-Key", mActiveEvent.getAuthKey());
				}

				// Images are cached in memory only, and every request carries the header map as
				// the downloader's extra.
				DisplayImageOptions imageLoaderDisplayOptions = new DisplayImageOptions.Builder()
						.cacheInMemory(true)
						.cacheOnDisk(false) // avoid caching to disk here
						.resetViewBeforeLoading(false)
						.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
						.extraForDownloader(imageLoaderHeaders)
						.build();

				// Image loader configuration
				ImageLoaderConfiguration imageLoaderConfig = new ImageLoaderConfiguration.Builder(getApplicationContext())
						.threadPriority(Thread.MIN_PRIORITY)
						.defaultDisplayImageOptions(imageLoaderDisplayOptions)
						.denyCacheImageMultipleSizesInMemory()
						.taskExecutor(ThreadManager.getThreadPoolExecutorImageLoader())
						.imageDownloader(new BaseImageDownloader(getApplicationContext()) {

							@Override
							public InputStream getStream(String uri, Object extra) throws IOException {
								InputStream stream = null;
								URL url = new URL(uri);
								// A request counts as local when its host matches the active
								// event's device database host; without an active event, every
								// request goes over the network.
								PrireRoDatabase db = getActiveEvent() != null ? getActiveEvent().getDeviceDatabase() : null;
								boolean isLocal = db != null && url.getHost().equalsIgnoreCase(db.getHost());

								if (isLocal) {

									try {
										// Local images are read through the device database with a
										// GET request; an IOException is logged and leaves stream
										// null.
										stream = db.getStream(UrlBuilder.fromUrl(url), "GET", null, null);
									} catch (IOException e) {
										PrireRoLog.w(TAG, "Cannot find image for " + url);
									}
								} else {
									try {
										// A FileNotFoundException from the normal download is
										// logged and leaves stream null.
										stream = super.getStream(uri, extra);
									} catch (FileNotFoundException e) {
										PrireRoLog.w(TAG,"Cannot find image for " + uri);
									}
								}

								// Returns null when the image was not found on either path.
								return stream;
							}

							@Override
							protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
								HttpURLConnection conn = super.createConnection(url, extra);
								// extra is the header map set through extraForDownloader above, or
								// null.
								Map<String, String> headers = (Map<String, String>) extra;
								PrireRoEvent event = getActiveEvent();

								// The event's credentials go to its node only.
								if (headers != null && event != null && event.getNodeUrl() != null && url.startsWith(event.getNodeUrl())) {
									// A URL that starts with the active event's node URL gets both
									// headers, and any other URL gets none.
									for (Map.Entry<String, String> entry : headers.entrySet()) {
										conn.setRequestProperty(entry.getKey(), entry.getValue());
									}
								}

								return conn;
							}

						})
						.build();

				// Destroying the running loader first lets the new configuration replace the
				// earlier one rather than having init ignore it.
				if(ImageLoader.getInstance().isInited()){
					ImageLoader.getInstance().destroy();
				}
				ImageLoader.getInstance().init(imageLoaderConfig);
			}
		}).execute();
	}

	class  PrireRoUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			PrireRoLog.e("PrireRo", "Uncaught exception found: ", ex);
			// Logs the throwable, then ends the process with exit status 0.
			System.exit(0);
		}
	};

	public void setLastRestoredNavFragmentUri(String lastRestoredNavFragmentUri) {
		// Stored separately from mLastNavFragmentUri; the two values are set and read
		// independently.
		this.lastRestoredNavFragmentUri = lastRestoredNavFragmentUri;
	}

	public String getLastRestoredNavFragmentUri() {
		return lastRestoredNavFragmentUri;
	}

	public boolean isBeaconsBackgroundScanningStopped() {
		return mBeaconsBackgroundScanningStopped;
	}

	public void setBeaconsBackgroundScanningStopped(boolean beaconsBackgroundScanningStopped) {
		// Only stores the flag; nothing in this class acts on it.
		mBeaconsBackgroundScanningStopped = beaconsBackgroundScanningStopped;
	}
}
