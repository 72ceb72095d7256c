/*
 * Asks the server whether this app's client version is still supported and reports the result
 * through onFinishCallBackListener. The constructor fixes the client version once. doInBackground
 * then builds a Volley JSON request whose headers carry that version along with the client type
 * and OS details. A success body is reduced by parseResponse to its message text, or to an empty
 * string. An error body is unpacked into a status code and error id for onFailed, and
 * getExtraErrors maps the UNSUPPORTED_CLIENT_VERSION id to a localized message resource.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.MarvelMobileConst;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.MarvelCommonTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonServices.ErrorInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The CheckVersionTask class is responsible for performing the checking for the supported minimum application version.
 */
public class CheckVersionTask extends MarvelCommonTask {
    /**
     * Error id matched by getExtraErrors to pick its localized message resource.
     */
    private static final String UNSUPPORTED_CLIENT_VERSION = "UNSUPPORTED_CLIENT_VERSION";

    /**
     * Version sent in the client-version header; set once in the constructor and never changed
     * afterwards.
     */
    private String clientVersion;

    /**
     * Initializes a new instance of CheckVersionTask
     */
    public CheckVersionTask(Context context) {
        // The token is null, and neither header set built here contains an Authorization entry.
        super(context, null);
        // An empty stored version falls back to the fixed value below, so an empty string never
        // reaches the header; a non-empty profile version is sent as is.
        if (profileData.getClientVersion().isEmpty()) {
            clientVersion = "3.10.10.1";
        }
        else {
            clientVersion = profileData.getClientVersion();
        }
    }

    /**
     * Builds the {@link CheckVersionTask} URL
     */
    @Override
    protected String getRequestUrl() {
        return "https://api.service.example/rmi/v1/checkVersion";
    }

    /**
     * Adds the header params to the REST request
     *
     * @return Map with header details
     */
    @Override
    protected Map<String, String> addHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("client-type", "SYNAPPX_GO");
        headers.put("client-version", clientVersion);
        headers.put("operating-system", "ANDROID");
        headers.put("os-version", MarvelMobileConst.deviceOSVersion);
        return headers;
    }

    /**
     * Adds the localized error messages for the version check error codes
     *
     * @param errorid The string error id
     * @return ErrorInfo
     */
    @Override
    protected ErrorInfo getExtraErrors(String errorid) {
        // Ids other than UNSUPPORTED_CLIENT_VERSION leave the resource id at 0, and the ErrorInfo
        // is always built with forceLogout false.
        int errorResId = 0;
        switch (errorid) {
            case UNSUPPORTED_CLIENT_VERSION:
                errorResId = R.string.msg_unsupported_client_version;
                break;
        }
        return new ErrorInfo(errorResId, false);
    }

    /**
     * Send REST request in background
     *
     * @param params The parameters of the task.
     * @return The result of the CheckVersionTask task execution.
     */
    @Override
    protected Object doInBackground(final Object[] params) {
        // This class does not override getRequestMethod or getRequestJson, so the method and body
        // come from the base task.
        int method = getRequestMethod();
        String url = getRequestUrl();
        JSONObject bodyParams = getRequestJson();

        JsonObjectRequest postRequest = new JsonObjectRequest(method, url, bodyParams,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The listener receives the parsed message string, which is "" when the
                        // body had no message or was empty.
                        Object obj = parseResponse(response);
                        onFinishCallBackListener.onSuccessFully(obj, context);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley leaves networkResponse null when no HTTP reply arrived, for example on a
                // timeout; without a response or body there is nothing to parse, so the
                // two-argument onFailed is used.
                if (error.networkResponse != null) {
                    if (error.networkResponse.data != null) {
                        try {
                            String responseData = new String(error.networkResponse.data, "utf-8");
                            JSONObject errObj = new JSONObject(responseData);
                            String statusCode;
                            // The code is taken from errorCode first, then statusCode, then the
                            // HTTP status: body {"statusCode":"E1"} on HTTP 400 gives "E1", while
                            // {} on HTTP 400 gives "400".
                            if (errObj.has("errorCode")) {
                                statusCode = errObj.getString("errorCode");
                            } else if (errObj.has("statusCode")) {
                                statusCode = errObj.getString("statusCode");
                            } else {
                                statusCode = String.valueOf(error.networkResponse.statusCode);
                            }
                            if (errObj.has("message")) {
                                errObj.getString("message");
                            }
                            // errorId stays "" when the body has no error-type key, so on this
                            // path onFailed always gets a non-null id.
                            String errorId = "";
                            if (errObj.has("error-type")) {
                                errorId = errObj.getString("error-type");
                            }
                            onFinishCallBackListener.onFailed(error, statusCode, errorId, context);
                        } catch (Exception e) {
                            e.printStackTrace();
                            onFinishCallBackListener.onFailed(error, context);
                        }
                    } else {
                        onFinishCallBackListener.onFailed(error, context);
                    }
                } else {
                    onFinishCallBackListener.onFailed(error, context);
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                // Same header set as addHeaders, built again for this request.
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("client-type", "SYNAPPX_GO");
                headers.put("client-version", clientVersion);
                headers.put("operating-system", "ANDROID");
                headers.put("os-version", MarvelMobileConst.deviceOSVersion);
                return headers;
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                // An empty body would fail JSON parsing, so it becomes a success carrying null and
                // the success listener still fires.
                if (response.data != null && response.data.length != 0) {
                    return super.parseNetworkResponse(response);
                } else {
                    return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
                }
            }
        };
        // The request is only queued; the result arrives later through the listeners, so the
        // method itself returns null.
        postRequest.setRetryPolicy(getRetryPolicy());
        requestQueue.add(postRequest);
        return null;
    }

    /**
     * Parses the JSONObject response
     *
     * @param responseObject the response
     */
    @Override
    protected Object parseResponse(JSONObject responseObject) {
        String responseMessage = "";
        try {
            // An empty response body is delivered as null
            if (responseObject != null && responseObject.has("message")) {
                responseMessage = responseObject.getString("message");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return responseMessage;
    }
}
