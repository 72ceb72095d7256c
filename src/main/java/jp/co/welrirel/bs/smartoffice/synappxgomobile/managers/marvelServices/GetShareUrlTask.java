/*
 * Sends a device one URL as a showcontent message to be opened in a remote browser, and reports
 * the outcome as a list holding at most one Document. getRequestJson wraps the url in a single
 * contentInfo entry with fixed source fields and adds the workspace. preResponse folds the result
 * entries into one ResponseError. parseResponse builds the Document from the first result entry
 * only, and the endpoint depends on whether profile setup is activated.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RetryPolicy;

import java.util.ArrayList;
import java.util.List;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.MarvelCommonTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.ResponseError;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.Document;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetShareUrlTask extends MarvelCommonTask {

    private String url;
    private String workspaceName;
    private String deviceId;
    private String workspaceId;
    /**
     * Passed to Volley as the timeout in milliseconds; the constructor raises it to 60000.
     */
    private int timeOutSec = 10000;

    public GetShareUrlTask(Context context, String marvelUrl,
                           String url, String deviceId,
                           String workspaceName, String workspaceId) {
        super(context, marvelUrl);
        this.url = url;
        this.deviceId = deviceId;
        this.workspaceId = workspaceId;
        this.workspaceName = workspaceName;
        this.enterLog = true;
        this.timeOutSec = 60000;
    }

    @Override
    protected String getRequestUrl() {
        // Before setup activation a fixed endpoint is used; afterwards the profile's send-message
        // value is a format string filled with the device id.
        if (profileData.getSetupActivated() == false)
            return String.format("https://service-api.example/marvel/v1/devices/%s/message", deviceId);
        else
            return String.format(profileData.getSendMessage(), deviceId);
    }

    @Override
    protected int getRequestMethod() {
        return Request.Method.POST;
    }

    /**
     * Any exception is only printed, so a partly built request can be returned.
     */
    @Override
    protected JSONObject getRequestJson() {

        JSONObject mobileRequest = new JSONObject();
        try {
            mobileRequest.put("action", "showcontent");
            mobileRequest.put("mReqAt", Utils.getUtcTime());

            JSONArray contentInfo = new JSONArray();
            // Exactly one entry is sent, typed remote_browser_open with sourceid URL, so it
            // describes a link rather than a stored file.
            JSONObject docInfo = new JSONObject();

            docInfo.put("url", url);
            docInfo.put("type", "remote_browser_open");
            docInfo.put("hubType", "AzureHub");
            docInfo.put("appversion", "3.10.10");
            docInfo.put("sourcetype", "External App");
            docInfo.put("sourceid","URL");

            contentInfo.put(docInfo);
            mobileRequest.put("contentInfo", contentInfo);

            JSONObject workspaceInfoJson = new JSONObject();
            workspaceInfoJson.put("name", workspaceName);
            workspaceInfoJson.put("id", workspaceId);
            mobileRequest.put("workspaceInfo", workspaceInfoJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mobileRequest;
    }

    /**
     * The URL itself is kept out of request logs.
     */
    @Override
    protected List<String> logExclusions() {
        List<String> exclusions = new ArrayList<>();
        exclusions.add("url");
        return exclusions;
    }

    /**
     * An empty result array gives an empty list; otherwise only the first entry is read. The
     * Document's name is the URL and its MIME type is text/uri-list, and setShared receives that
     * entry's error flag.
     */
    @Override
    protected Object parseResponse(JSONObject responseJson) {

        List<Document> documents = new ArrayList<>();
        try {

            JSONArray result = responseJson.getJSONArray("result");
            if (result.length() > 0) {
                JSONObject resultObject = result.getJSONObject(0);

                String sessionId = Utils.getString(resultObject, "sessionId");
                Boolean error = Utils.getBoolean(resultObject, "error");

                Document document = new Document();
                document.setName(url);
                document.setMimeType("text/uri-list");
                document.setShared(error);
                documents.add(document);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return documents;
    }

    /**
     * No retries: a single attempt, with timeOutSec as its timeout.
     */
    @Override
    protected RetryPolicy getRetryPolicy() {
        return new DefaultRetryPolicy(timeOutSec,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    }

    /**
     * For each key present, later result entries overwrite earlier ones. Only code 101 with an
     * agentName replaces the message, using the localized agent-not-connected text; other codes
     * pass through unchanged. A null response counts as an error.
     */
    @Override
    protected ResponseError preResponse(JSONObject responseJson) {
        boolean isError = false;
        String errorMsg = "";
        String errorCode = "";
        if (responseJson != null) {
            try {
                JSONArray result = responseJson.getJSONArray("result");
                // get errorCode array value.
                for (int errorCodeCount = 0; errorCodeCount < result.length(); errorCodeCount++) {
                    JSONObject errorCodeObject = result.getJSONObject(errorCodeCount);
                    if (errorCodeObject.has("error"))
                        isError = errorCodeObject.getBoolean("error");

                    if (errorCodeObject.has("errorCode"))
                        errorCode = errorCodeObject.getString("errorCode");

                    if (errorCodeObject.has("errorMessage"))
                        errorMsg = errorCodeObject.getString("errorMessage");

                    if (errorCode.equalsIgnoreCase("101")) {
                        if (errorCodeObject.has("agentName")) {
                            String name = errorCodeObject.getString("agentName");
                            errorMsg = String.format(context.getString(R.string.error_agent_not_connected), name);
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else isError = true;

        ResponseError error = new ResponseError(isError, errorCode, errorMsg);
        return error;
    }
}
