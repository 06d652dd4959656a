/*
 * Makes sure every kickback document of the active event is present in the device database before
 * the event is used. The mix-ins "theme", "replsettings" and, from onPreExecute, the event id are
 * merged into the event's kickback set; each kickback missing locally is fetched from the node
 * database and written locally through _bulk_docs, with up to three attempts. The event's own
 * document is also turned into an EventDocument and the Me document is saved. After the last
 * attempt, failures on mix-ins that were newly added are swallowed, while failures on any other
 * kickback abort the task with a BackEndException.
 */
package com.prirero.android.tasks;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.palominolabs.http.url.UrlBuilder;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.RemoteUrlLoader;
import com.prirero.android.api.PrireRoApi;
import com.prirero.android.models.EventDocument;
import com.prirero.android.models.MeDocument;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.PrireRoLog;
import com.squareup.okhttp.Response;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Loads a kick back.
 */
public class LoadKickbackTask extends BackEndTask<String, Integer, Void> {

	protected final static PrireRoApplication mApp = PrireRoApplication.getInstance();
	protected final static String TAG = LoadKickbackTask.class.getSimpleName();

	/**
	 * Number of attempts made to load each kickback.
	 */
	final static private int maxKickBackAttempt = 3;
	
	/**
	 * After doInBackground this holds only the mix-ins that were not already in the event's
	 * kickbacks, and the retry handlers use it to decide which failures to tolerate.
	 */
	protected List<String> kickBacksMixIns = new ArrayList<String>();

	public LoadKickbackTask() {
		kickBacksMixIns.addAll(Arrays.asList("theme", "replsettings"));
	}

	@Override
	protected void onPreExecute() {
		// Runs before doInBackground, so the event id is in the list before the merge; it needs a
		// non-null active event.
		kickBacksMixIns.add(mApp.getActiveEvent().getEventId());
	}

	@Override
	public Void doInBackground(String... kickBacks) throws Exception {
		ObjectMapper mapper = ObjectMapperFactory.getObjectMapper();
		PrireRoEvent event = mApp.getActiveEvent();

		// Start from an empty kickback set when there is no activation flow
		if (event.getManifest().getActivationFlow() == null
				|| event.getKickbacks() == null) {
			// This replaces any existing set, so afterwards the mix-ins are the only kickbacks to
			// load.
			event.setKickbacks(new HashSet<String>());
		}
		// Example: if the event already lists "theme", only "replsettings" and the event id stay
		// here, so a later failure to load "theme" is fatal.
		kickBacksMixIns.removeAll(event.getKickbacks()); // leave only missing kickbacks;
		event.getKickbacks().addAll(kickBacksMixIns);

		for (String kickback : event.getKickbacks()) {
			InputStream bodyStream;
			Response httpResponse;
			IOException lastException = null;
			JsonNode kickbackNode = null;
			boolean isKickbackInDb = false;

			// Attempts 1 to 3 run only while the document is not stored yet; a successful read or
			// write ends the loop after the current pass.
			for (int kickBackAttempt = 1; !isKickbackInDb && kickBackAttempt < maxKickBackAttempt + 1; kickBackAttempt++) {
				try {
					try {
						// A document that is not in the local database shows up as an IOException,
						// which starts the remote load below.
						kickbackNode = mApp.getActiveEvent().getDeviceDatabase().get(JsonNode.class, kickback);
						isKickbackInDb = true;
					} catch (IOException e1) {
						PrireRoLog.i(TAG, "Kickback is not in the local db, starting loading: " + kickback);

						String kickbackUrl = PrireRoApi.getNodeDatabaseUrl(event) + "/" + kickback + "?attachments=true&revs=true";
						try {

							httpResponse = new RemoteUrlLoader(kickbackUrl).get();

						} catch (IOException e2) {
							throw new BackEndException(1194, "instantiation.activation_connectivity_problem",
									e2);
						}

						validate(httpResponse, kickback);

						bodyStream = httpResponse.body().byteStream();
						try {
							kickbackNode = mapper.readTree(bodyStream);
						} catch (IOException e) {
							throw new BackEndException(1180, "instantiation.activation_assistance", e);
						}

						ObjectNode payload = JsonNodeFactory.instance.objectNode();
						// With new_edits false, CouchDB's _bulk_docs stores the document with the
						// revisions it already carries instead of creating a new revision.
						payload.put("new_edits", false);
						ArrayNode docs = JsonNodeFactory.instance.arrayNode();
						docs.add(kickbackNode);

						payload.put("docs", docs);
						String requestUrl = PrireRoApi.getEventLocalDatabaseUrl(event) + "/_bulk_docs";
						byte[] content;
						ByteArrayInputStream contentStream;
						try {
							content = mapper.writeValueAsBytes(payload);
							contentStream = new ByteArrayInputStream(content);
						} catch (JsonProcessingException e) {
							throw new BackEndException(1183, "instantiation.activation_assistance",
									e);
						}

						int status = mApp
								.getActiveEvent()
								.getDeviceDatabase()
								.getRequestLocal(UrlBuilder.fromUrl(new URL(requestUrl)), "POST", contentStream, null)
								.getResponseCode();
						// Any 2xx or 3xx status counts as stored; anything else leads to a retry
						// or to failure.
						if (status < HttpURLConnection.HTTP_OK || status >= HttpURLConnection.HTTP_BAD_REQUEST) {
							throw new BackEndException(1182, "instantiation.activation_assistance");
						} else {
							isKickbackInDb = true;
						}

					}
					// This runs both for a document found locally and for one just downloaded, so
					// the event document is refreshed on every load.
					if (event.getEventId().equals(kickback)) { // Only event
																// kickback
						try {
							EventDocument eventDocument = ObjectMapperFactory.getObjectMapper().convertValue(kickbackNode, EventDocument.class);
							event.setEventDoc(eventDocument);
							MeDocument.getMeDocument().saveMeDocument();
						} catch (IOException e) {
							PrireRoLog.w(TAG, "Unable to store the event doc: ", e);
						}
					}

				} catch (BackEndException e) {
					// Before the last attempt the error is dropped and the loop retries; on the
					// last attempt it is rethrown only for kickbacks that are not newly added
					// mix-ins.
					if (kickBackAttempt >= maxKickBackAttempt && !(kickBacksMixIns.contains(kickback)))
						throw new BackEndException(e.getUiErrorCode(), e.getMessage(), e);

				} catch (IOException e) {
					// Catches other I/O errors, for example a malformed local URL or a failed
					// local request, with the same retry rule as above.
					lastException = e;
					if (kickBackAttempt >= maxKickBackAttempt && !(kickBacksMixIns.contains(kickback)))
						throw new BackEndException(1184, "general.startup_failed", lastException);
				}

			}
		}

		return null;
	}

	/**
	 * Any status outside 200–399 closes the body and throws: 502 gives 1191, 504 gives 1193, 500
	 * gives 1192, and every other status gives 1190.
	 */
	private void validate(Response response, String kickback) throws IOException {
		int statusCode = response.code();
		if (statusCode >= HttpURLConnection.HTTP_BAD_REQUEST || statusCode < HttpURLConnection.HTTP_OK) {
			response.body().close();
			PrireRoLog.e(TAG, "Loading of kickback failed: " + kickback + ", Status code: " + statusCode + "; " + response.message());
			switch (statusCode) {
			case HttpURLConnection.HTTP_BAD_GATEWAY:
				throw new BackEndException(1191, "instantiation.activation_assistance");
			case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
				throw new BackEndException(1193, "instantiation.activation_assistance");
			case HttpURLConnection.HTTP_INTERNAL_ERROR:
				throw new BackEndException(1192, "instantiation.activation_assistance");
			default:
				throw new BackEndException(1190, "instantiation.activation_assistance");
			}
		}
	}

	/**
	 * Removes the active event from the Me document and clears the active event.
	 */
	protected void removeEventToLoad() {
		// remove partially loaded data
		new SimpleLocalDbTask() {

			@Override
			protected void doInBackground() throws Exception {
				// A failure while removing the event becomes LocalDbException 1200, and the active
				// event is then left set; it is cleared only after the Me document has been saved.
				try {
					MeDocument me = MeDocument.getMeDocument();
					me.removeEvent(mApp.getActiveEvent());
					me.saveMeDocument();
				} catch (IllegalStateException e) {
					PrireRoLog.e(TAG, "Unable to remove not completely loaded event: " + mApp.getActiveEvent(), e);
					throw new LocalDbException(1200, "general.deletion_failed", e);
				}
				mApp.setActiveEvent(null);
			}

		}.execute();
	}

}
