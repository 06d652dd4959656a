/*
 * Asks the directory service which node serves an activation code, sending only the code's first
 * three characters and the device's local IP. A failed lookup is reported to the directory service
 * and mapped to a BackEndException, first by error_code and then by HTTP status. A successful
 * reply becomes a NodeInfo that must name an event id and node URL. The full activation code is
 * then stored on it, so the result carries everything the activation step reads.
 */
package com.prirero.android.tasks;

import com.couchbase.lite.util.Log;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Strings;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.DirectoryService;
import com.prirero.android.api.PrireRoDS;
import com.prirero.android.dto.NodeInfo;
import com.prirero.android.dto.ServiceErrorInfo;
import com.prirero.android.dto.IssueInfo;
import com.prirero.android.helpers.NetworkHelper;
import com.prirero.android.helpers.StatusHelper;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.PrireRoLog;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * Resolve node by given activation code from directory service.
 *
 */
public class FindNodeTask extends BackEndTask<String, Void, NodeInfo> {

	protected static final String TAG = FindNodeTask.class.getSimpleName();
	protected final PrireRoApplication mApp = PrireRoApplication.getInstance();
	protected final ObjectMapper mMapper = ObjectMapperFactory.getObjectMapper();

	@Override
	protected NodeInfo doInBackground(String... params) throws Exception {
		// Only the first argument is used.
		String activationCode = params[0];
        // The code must have at least three characters, or substring throws. Only this prefix is
        // sent; for example, "ABC12345" queries "ABC", while the full code is used for reporting
        // and stored on the result.
        String eventCode = activationCode.substring(0, 3);

        Map<String, String> queryParams = new HashMap<String, String>();
        queryParams.put("localip", NetworkHelper.getIpAddress());
        Response dsResponse;

        try {
            // Connection failures become UI code 1116.
            dsResponse = PrireRoDS.findNode(eventCode, queryParams);
        } catch (IOException e) {
            throw new BackEndTask.BackEndException(1116,
                    "instantiation.activation_connectivity_problem", e);
        }

        String bodyText;
        try {
            // The body is read once so that validation, issue reporting and parsing all use the
            // same text.
            bodyText = dsResponse.body().string();
        } catch (IOException e) {
            throw new BackEndTask.BackEndException(1103, "instantiation.activation_assistance", e);
        }

        validate(bodyText, dsResponse, activationCode);
        NodeInfo nodeInfo;
        try {
            nodeInfo = mMapper.readValue(bodyText, NodeInfo.class);
        } catch (Exception e) {
            throw new BackEndTask.BackEndException(1103, "instantiation.activation_assistance", e);
        }

        PrireRoLog.v(TAG, "Node's info from DS: " + nodeInfo);
        // An empty string counts as missing, so a reply lacking either value fails with 1104 even
        // though the HTTP call succeeded.
        if ( Strings.isNullOrEmpty(nodeInfo.getEventId()) || Strings.isNullOrEmpty(nodeInfo.getNodeUrl()) ) {
            throw new BackEndTask.BackEndException(1104, "instantiation.activation_assistance");
        }

        // The activation code is set here rather than read from the reply, so the returned
        // NodeInfo carries the code the user entered.
        nodeInfo.setActivationCode(activationCode);
        return nodeInfo;
	}

    /**
     * @throws com.prirero.android.tasks.BackEndTask.BackEndException
     */
    private void validate(String responseAsString, Response result,
                          String activationCode) throws BackEndException {
        // error_code takes precedence over the HTTP status; for example, a 404 carrying error_code
        // 2001 yields 1118, not 1115.
        if (!result.isSuccessful()) {
            int statusCode = result.code();
            PrireRoLog.e(TAG, "Error from DS." +
                    " status: " + result.message());

            notifyInvalidCode(activationCode, statusCode, responseAsString);

            ServiceErrorInfo errorInfo = null;
            try {
                // A parse failure is only logged; errorInfo stays null and the HTTP status
                // decides.
                errorInfo = mMapper.readValue(responseAsString, ServiceErrorInfo.class);
            } catch (Exception e) {
                Log.e(TAG, "Unable to parse error response", e);
            }

            if (errorInfo != null && errorInfo.isErrorCodePresent()) {
                PrireRoLog.e(TAG, "Error from DS. 'error_code' = " + errorInfo.getErrorCode() + ", text = " + errorInfo.getErrorText());

                switch( errorInfo.getErrorCode() ) {
                    case 2000:
                        throw new BackEndTask.BackEndException(1114, "instantiation.activation_assistance_noretry");
                    case 2001:
                        throw new BackEndTask.BackEndException(1118, "instantiation.invalid_activation_code");
                    case 2003:
                        throw new BackEndTask.BackEndException(1119, "instantiation.activation_assistance_noretry");
                    default:
                        // Unknown directory error codes pass through unchanged as the UI code.
                        throw new BackEndTask.BackEndException(errorInfo.getErrorCode(), "instantiation.activation_assistance");
                }
            }

            // handle http codes
            switch( statusCode) {
                case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
                    throw new BackEndTask.BackEndException(1111, "instantiation.activation_assistance");
                case HttpURLConnection.HTTP_BAD_GATEWAY:
                    throw new BackEndTask.BackEndException(1112, "instantiation.activation_assistance");
                case HttpURLConnection.HTTP_INTERNAL_ERROR:
                    throw new BackEndTask.BackEndException(1113, "instantiation.activation_assistance");
                case HttpURLConnection.HTTP_NOT_FOUND:
                    throw new BackEndTask.BackEndException(1115, "instantiation.invalid_activation_code");
                default:
                    // Any other non-2xx status maps to 1110, so every branch of a failed response
                    // throws.
                    throw new BackEndTask.BackEndException(1110, "instantiation.activation_assistance");
            }
        }
    }

    private void notifyInvalidCode(String activationCode, int responseStatusCode, String responseString) {
        try {
            IssueInfo issue = new IssueInfo();

            // No node is known yet, so the report's node URL field holds the directory service URL
            // and no event id is set.
            issue.nodeUrl = DirectoryService.getDirectoryServiceUrl();
            issue.activationCode = activationCode;
            issue.issueContext = IssueInfo.IssueContext.GET_NODE_UL_FROM_DS_ON_ACTIVATION;
            issue.nodeResponse = new IssueInfo.NodeResponse(responseStatusCode, responseString);
            issue.appInfoAndDeviceStatus = StatusHelper.getAppInfoAndDeviceStatus();

            PrireRoDS.notifyInvalidCode(issue);
        } catch (IOException e) {
            // Send failures are only logged, so validate still goes on to map the original error.
            PrireRoLog.w(TAG, "Unable to report the invalid activation code to the DS", e);
        }
    }
}
