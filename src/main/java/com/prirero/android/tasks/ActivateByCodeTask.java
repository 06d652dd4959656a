/*
 * Performs the activation step against a node in the background. It sends the activation code, app
 * manifest, device language and blocker agreement, then turns the reply into either a blockers
 * callback or a prepared event. A non-success reply is reported to the directory service and
 * mapped to a BackEndException in validate, using the node's error_code first and the HTTP status
 * second. For an event reply, createEventDocument reuses or creates the PrireRoEvent, optionally
 * downloads a snapshot database under a device lock with progress reported through onBytesCopied,
 * and opens the event's local database. Subclasses supply onBlockersReceived, and in that case the
 * task returns null.
 */
package com.prirero.android.tasks;

import com.couchbase.lite.Misc;
import com.couchbase.lite.util.Log;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nostra13.universalimageloader.utils.IoUtils;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoApi;
import com.prirero.android.api.PrireRoDS;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.api.PrireRoNode;
import com.prirero.android.api.PrireRoServer;
import com.prirero.android.api.exceptions.DatabaseAccessException;
import com.prirero.android.dto.BlockersInfo;
import com.prirero.android.dto.EventInfo;
import com.prirero.android.dto.NodeInfo;
import com.prirero.android.dto.ServiceErrorInfo;
import com.prirero.android.dto.IssueInfo;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.helpers.StatusHelper;
import com.prirero.android.models.MeDocument;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.utils.DbSnapshotUtils;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.RenderValues;
import com.prirero.android.utils.PrireRoLog;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Activates an event on the node using the activation code and sets up the event's local database.
 * If the node answers with blockers, they are passed to {@link #onBlockersReceived(BlockersInfo)} instead.
 */
public abstract class ActivateByCodeTask extends BackEndTask<NodeInfo, Integer, PrireRoEvent> implements IoUtils.CopyListener {

	protected static final String NODE_RESPONSE_INVALID_CODE = "Invalid code";
	protected static final String NODE_RESPONSE_INCONSISTENT_ACCOUNT = "Inconsistent account state";

	protected static final String TAG = ActivateByCodeTask.class.getSimpleName();
	protected final PrireRoApplication mApp = PrireRoApplication.getInstance();
	
	/**
	 * One mapper parses the success body as BlockersInfo or EventInfo and also tries to parse
	 * error bodies as ServiceErrorInfo.
	 */
	protected final ObjectMapper mMapper = ObjectMapperFactory.getObjectMapper();
	

	@Override
	protected PrireRoEvent doInBackground(NodeInfo... nodeInfos) throws IOException {
		// Only the first argument is used; it must carry the activation code, node URL and
		// blocker-agreement flag read below.
		NodeInfo nodeInfo = nodeInfos[0];

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("code", nodeInfo.getActivationCode());
        params.put("app_manifest", mApp.getAppManifest());
        params.put("language", Locale.getDefault().getLanguage());
        // Sent as a boolean taken from NodeInfo; if the node still answers with blockers, they go
        // to onBlockersReceived and no event is built.
        params.put("agreed_blockers", nodeInfo.isBlockersAgreed());

		// Get activation data from node

        Response activationResult;
        // Connection failures become UI code 1159; BackEndException extends IOException, so it
        // leaves doInBackground and BackEndTask.onError routes it to onServiceError.
        try {
            activationResult = PrireRoNode.activate(nodeInfo, params);
        } catch (IOException e) {
        	throw new BackEndTask.BackEndException(1159,
                    "instantiation.activation_connectivity_problem", e);
        }

        String bodyText;
        try {
            // The body is read once into a string so the same text can serve the issue report, the
            // error parse and the success parse.
            bodyText = activationResult.body().string();
        } catch (IOException e) {
        	throw new BackEndTask.BackEndException(1155,
                    "instantiation.activation_assistance", e);
        }

        // validate returns normally only for a 2xx response and throws for anything else, so the
        // code below sees only successful bodies.
        validate(bodyText, activationResult, nodeInfo);
        PrireRoEvent event = null;

		// The reply type is chosen by a plain substring check: any successful body containing
		// "blockers" anywhere is parsed as BlockersInfo, event stays null and the task result is
		// null. A parse failure here propagates as the mapper's own exception, not as code 1155.
		if (bodyText.contains("blockers")) {
			BlockersInfo blockersInfo = mMapper.readValue(bodyText, BlockersInfo.class);
            onBlockersReceived(blockersInfo);
        } else {
			EventInfo eventInfo = null;
			try {
				eventInfo = mMapper.readValue(bodyText, EventInfo.class);
			} catch (Exception e) {
	        	// An unparseable event body gets code 1155, the same code and key as an unreadable
	        	// body.
	        	throw new BackEndTask.BackEndException(1155,
	                    "instantiation.activation_assistance", e);
			}
			PrireRoLog.v(TAG, "Activated event info: " + eventInfo);

	        // The full activation code is passed so that its first three characters can become the
	        // event's shortcode.
	        event = createEventDocument(nodeInfo.getNodeUrl(), eventInfo, nodeInfo.getActivationCode());
		}
        return event;
    }

    /**
     * @throws com.prirero.android.tasks.BackEndTask.BackEndException
     */
    private void validate(String nodeActivationInfoAsString, Response activationResult,
                          NodeInfo nodeInfo) throws BackEndException {
        // Steps run in a fixed order: report the failure to the directory service, log it, then
        // map it. A node error_code takes precedence over the HTTP status; for example, a 400
        // reply carrying error_code 2103 yields 1151 manifest_incompatibility, not 1150.
        if (!activationResult.isSuccessful()) {
            int statusCode = activationResult.code();

            notifyInvalidCode(nodeInfo, statusCode, nodeActivationInfoAsString);

            PrireRoLog.e(TAG, "Error at activation on node: " +
                            " status code: " + statusCode +
                            ", status message : " + activationResult.message()
            );

            ServiceErrorInfo errorInfo = null;
            try {
                // A body that does not parse is only logged; errorInfo stays null and the mapping
                // falls through to the HTTP status switch.
                errorInfo = mMapper.readValue(nodeActivationInfoAsString, ServiceErrorInfo.class);
            } catch (Exception e) {
                Log.e(TAG, "Unable to parse error response", e);
            }

            if (errorInfo != null && errorInfo.isErrorCodePresent()) {
                PrireRoLog.e(TAG, "Error from Node. 'error_code' = " + errorInfo.getErrorCode() + ", text = " + errorInfo.getErrorText());

                switch (errorInfo.getErrorCode()) {
                    case 2100:
                        throw new BackEndTask.BackEndException(1152, "instantiation.invalid_activation_code");
                    case 2101:
                        throw new BackEndTask.BackEndException(1150, "instantiation.invalid_activation_code");
                    case 2102:
                        throw new BackEndTask.BackEndException(1153, "instantiation.activation_assistance_noretry");
                    case 2103:
                        throw new BackEndTask.BackEndException(1151, "instantiation.manifest_incompatibility");
                    case 2104:
                        throw new BackEndTask.BackEndException(1171, "instantiation.invalid_activation_code");
                    default:
                        // Unknown node error codes pass through unchanged as the UI code; for
                        // example, 2199 is shown as 2199.
                        throw new BackEndTask.BackEndException(errorInfo.getErrorCode(), "instantiation.activation_assistance");
                }
            }

            // handle HTTP codes
            switch (statusCode) {
                case HttpURLConnection.HTTP_BAD_REQUEST:
                    throw new BackEndTask.BackEndException(1150, "instantiation.invalid_activation_code");
                case HttpURLConnection.HTTP_UNAUTHORIZED:
                    throw new BackEndTask.BackEndException(1152, "instantiation.invalid_activation_code");
                case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
                    throw new BackEndTask.BackEndException(1156, "instantiation.activation_assistance");
                case HttpURLConnection.HTTP_BAD_GATEWAY:
                    throw new BackEndTask.BackEndException(1157, "instantiation.activation_assistance");
                case HttpURLConnection.HTTP_INTERNAL_ERROR:
                    throw new BackEndTask.BackEndException(1158, "instantiation.activation_assistance");
                // 405 and 412 are both treated as a manifest incompatibility, the same UI code as
                // node error 2103.
                case HttpURLConnection.HTTP_BAD_METHOD:
                case HttpURLConnection.HTTP_PRECON_FAILED:
                    throw new BackEndTask.BackEndException(1151, "instantiation.manifest_incompatibility");
                default:
                    // Any other non-2xx status ends here with 1154, so every branch of a failed
                    // response throws.
                    throw new BackEndTask.BackEndException(1154, "instantiation.activation_assistance");
            }
        }
    }

    /**
     * Builds the event from the activation data and opens its local database
     */
    private PrireRoEvent createEventDocument(String nodeUrl, EventInfo eventInfo, String actcode) throws IOException {

        MeDocument me = MeDocument.getMeDocument();
        PrireRoServer conn = mApp.getDeviceServer();

        String eventId = eventInfo.getEventId();
        String personId = eventInfo.getPersonId();
        PrireRoEvent event = null;
        // if the same event and person are already known, the event is being
        // activated again and the existing one is updated
        for (PrireRoEvent currentEvent : me.getEvents().values()) {

            String eid = currentEvent.getEventId();
            String pid = currentEvent.getPersonId();
            // Matching ignores case. A matched event keeps any fields not set below, including its
            // initialLoadCompleted flag, while the fields set below overwrite the stored ones.
            if (eid.equalsIgnoreCase(eventId) &&
                pid.equalsIgnoreCase(personId)) {

                event = currentEvent;
                break;
            }
        }
        if (event == null) {
            event = new PrireRoEvent();

            // New events start with the initial load not completed; only a successful snapshot
            // download sets the flag to true.
            event.setInitialLoadCompleted(false);
        }

        event.setAuthKey(eventInfo.getAuthenticationKey());
        event.setNodeUrl(nodeUrl);
        event.setEventId(eventId);
        event.setManifest(eventInfo.getAppManifest());
        event.setPersonId(personId);
        event.setPrivateKey(eventInfo.getPrivateKey());
        event.setKickbacks(eventInfo.getKickbacks());
        event.setBeforeStarts(eventInfo.getBeforeStarts());
        event.setStartWith(eventInfo.getStartWith());
        String activationUuid = null;

        if (eventInfo.getActivationUuid() != null) {
            // activation uuid provided in the activation response
            activationUuid = eventInfo.getActivationUuid();
        } else {
            // if activation uuid is not provided - generate a new one
            activationUuid = Misc.TDCreateUUID();
        }
        event.setActivationUuid(activationUuid);
        event.setBootstrapConfig(eventInfo.getBootstrapConfig());

        event.setActcode(actcode);
        // The activation code must be at least three characters long, or substring throws.
        event.setShortcode(actcode.substring(0,3));

        // The event reply must include replsettings, since its flag is read without a null check.
        event.setRcouchSyncEnabled(eventInfo.getReplsettings().isRcouchSyncEnabled());

       // The name is computed after the event's fields are filled in, and the same name is used to
       // remove, load and open the database.
       String databaseName = PrireRoApi.getEventLocalDatabaseName(event);

        String bootstrapDbUrl;

        // The snapshot path runs only when both the bootstrap config and its db snapshot entry are
        // present.
        boolean dbSnapshotAvailable = event.getBootstrapConfig() != null &&
                                      event.getBootstrapConfig().getDbSnapshot() != null;

        if (dbSnapshotAvailable) {
            //download bootstrapping db
            DeviceHelper.DataLoadingLock lock = DeviceHelper.getLock(mApp.getApplicationContext(), "PreCalculatedDbLoading");

            try {
                mApp.setActiveEvent(event); //render the url against the event being activated

                bootstrapDbUrl = MustacheHelper.execute(CouchTyper.toString(event.getBootstrapConfig().getDbSnapshot().get("url")),
                        new RenderValues());

                // Reset to null right after rendering, and again in the catch, so a failure does
                // not leave the half-built event active; no previously active event is restored.
                mApp.setActiveEvent(null);

                File rootDir = mApp.getExternalFilesDir("db");

                // The existing database of that name is removed before loading, so the snapshot
                // replaces it.
                DbSnapshotUtils.removeOldDb(databaseName);

                // Passing this task as the copy listener routes download progress through
                // onBytesCopied.
                DbSnapshotUtils.loadPreCalculatedDb(bootstrapDbUrl, rootDir, ActivateByCodeTask.this);

                event.setInitialLoadCompleted(true);
            } catch (Exception e) {
                mApp.setActiveEvent(null);
                DbSnapshotUtils.removeOldDb(databaseName);
                PrireRoLog.e(TAG, "Impossible to load pre-calculated db", e);
            } finally {
                lock.releaseIfHeld();
            }
        }

        PrireRoDatabase eventDb;

        try {
            eventDb = conn.openDatabase(databaseName, true);

            if (dbSnapshotAvailable) {
                //replace the document UUIDs taken over from the snapshot
                eventDb.replaceUUIDs();
            }
        } catch (DatabaseAccessException e) {
            // Failure to open or adjust the event database becomes UI code 1204.
            throw new BackEndTask.BackEndException(1204, "instantiation.activation_assistance", e);
        }

        event.setDeviceDatabase(eventDb);

        return event;
	}

    @Override
    public boolean onBytesCopied(int current, int total) {
        // The 100L forces long arithmetic, so large byte counts do not overflow int; for example,
        // 30,000,000 of 60,000,000 gives 50.
        int p = (int) (100L * current / total);
        publishProgress(p);
        // Returning true tells the copy loop to continue; there is no cancellation path here.
        return true;
    }

    /**
     * Sends an issue report with node URL, event id, code and the raw response. Send failures are
     * only logged, so validate still goes on to map the error.
     */
    private void notifyInvalidCode(NodeInfo nodeInfo, int responseStatusCode, String responseString) {
        try {
            IssueInfo issue = new IssueInfo();

            issue.nodeUrl = nodeInfo.getNodeUrl();
            issue.eventId = nodeInfo.getEventId();
            issue.activationCode = nodeInfo.getActivationCode();
            issue.issueContext = IssueInfo.IssueContext.GET_AUTHENTICATION_DATA_FROM_NODE;
            issue.nodeResponse = new IssueInfo.NodeResponse(responseStatusCode, responseString);
            issue.appInfoAndDeviceStatus = StatusHelper.getAppInfoAndDeviceStatus();

            PrireRoDS.notifyInvalidCode(issue);
        } catch (IOException e) {
            PrireRoLog.w(TAG, "Unable to report the invalid activation code to the DS", e);
        }
    }

    /**
     * Called from doInBackground on the worker thread with the parsed blockers, before the task
     * returns null.
     */
    protected abstract void onBlockersReceived(BlockersInfo blockersInfo);
}
