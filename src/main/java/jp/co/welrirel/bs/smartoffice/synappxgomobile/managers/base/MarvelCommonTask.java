/*
 * Runs one authenticated JSON call to the backend through Volley and reports the outcome to
 * onFinishCallBackListener. doInBackground first checks the network and the token expiry; if the
 * token has expired it refreshes it through Auth0Login and only then calls doInBackgroundImpl.
 * doInBackgroundImpl builds a JsonObjectRequest whose headers come from the shared ProfileData,
 * subclass extras and per-class debug entries. A response body goes through preResponse and
 * parseResponse. Failures go through handleError, which either passes raw codes to the listener or
 * resolves a user message on the main thread, shows a dialog and may log out. authToken,
 * profileData and the errorHeader flag are shared by these steps.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.MarvelMobileConst;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.NetworkUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProfileData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.auth0Services.Auth0Login;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.errorServices.ErrorDebugInfo;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.errorServices.ErrorDebugInfoList;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.errorServices.ErrorDebugManager;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.logServices.Logger;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.logServices.Logger.Level;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedAuthServices.AuthUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonServices.CommonApiTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonServices.ErrorInfo;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonServices.MobileApiCallbacks;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply the request method, URL, JSON body and parsed result through getRequestMethod,
 * getRequestUrl, getRequestJson and parseResponse, and can hook in through addHeaders,
 * preResponse, getExtraErrors and logExclusions.
 */
public abstract class MarvelCommonTask extends CommonApiTask {

    /**
     * Sent as the Bearer token. After a successful refresh in doInBackground it is replaced with
     * the token stored in profileData.
     */
    protected String authToken;
    /**
     * addErrorHeaders sets this to true when a debug status code matches this task.
     * getRequestErrorUrl reads it to choose the host.
     */
    private boolean errorHeader = false;

    /**
     * getErrorId compares HTTP status codes against this value when it checks for maintenance
     * mode.
     */
    protected static int INTERNAL_SERVER_ERROR = 503;
    private static final int NO_CHARS_TO_REVEAL = 3;

    /**
     * Private "MarvelMobile" preferences. profileData is loaded from them and written back through
     * setProfileData after every change in this class.
     */
    protected SharedPreferences sharedPreferences;

    protected ProfileData profileData;

    public MarvelCommonTask(Context context, String authToken) {
        super(context, false);
        this.authToken = authToken;
        // this.context is used here, so the super constructor must have set it first.
        sharedPreferences = this.context.getSharedPreferences("MarvelMobile", Context.MODE_PRIVATE);
        profileData = ProfileData.getInstance(sharedPreferences);
    }

    @Override
    protected Map<String, String> getHeaders() {
        // A new map is built on each call, so the request's getHeaders can putAll subclass and
        // debug headers into it without touching shared state.
        Map<String, String> headers = new HashMap<>();

        headers.put("Authorization", "Bearer " + authToken);
        headers.put("sharp-connection", profileData.getMarvelConnection());
        headers.put("sharp-name", profileData.getUserName());
        headers.put("sharp-useremail", profileData.getEmail());
        headers.put("Content-Type", "application/json; charset=utf-8");

        headers.put("x-device-category", "mobile");
        // This is the language code of the device default locale only, for example "en", without a
        // country.
        headers.put("x-mobile-lang", Locale.getDefault().getLanguage());
        headers.put("x-app-version", "3.10.10");
        headers.put("x-device-name", MarvelMobileConst.deviceInfo);
        headers.put("x-os-name", "Android");
        headers.put("x-os-version", MarvelMobileConst.deviceOSVersion);
        headers.put("hubType", "AzureHub");

        return headers;

    }


    /**
     * Looks up the first debug entry whose class name equals this task's simple class name,
     * ignoring case. For example, a subclass FooTask with an entry "footask" and status "500"
     * yields x-test-mode: 500. The empty map is returned when the list is null or nothing matches.
     */
    @Override
    protected Map<String, String> addErrorHeaders(){
        ErrorDebugManager errorDebugManager = ErrorDebugManager.getInstance();
        ErrorDebugInfoList errorDebugInfoList = errorDebugManager.getErrorDebugInfoList(context);
        String className = getClass().getSimpleName();
        Map<String, String> debugHeaders = new HashMap<>();
        if (errorDebugInfoList != null) {
            for (ErrorDebugInfo info : errorDebugInfoList){
                String className2 = info.getClassName();
                if (className2.equalsIgnoreCase(className)) {
                    String statusCode = info.getStatusCode();
                    if (statusCode != null && !statusCode.isEmpty()) {
                        debugHeaders.put("x-test-mode", statusCode);
                        errorHeader = true;
                    }
                    // The search stops at the first matching entry even when its status code is
                    // empty, so later entries for the same class are never used.
                    break;
                }
            }
        }
        return debugHeaders;
    }


    /**
     * addErrorHeaders is called only for its side effect on errorHeader, and its returned map is
     * discarded. When the flag is set, the URL's host string is swapped for the debug one.
     */
    protected String getRequestErrorUrl(){
        // sets errorHeader if a debug status code is configured for this task
        addErrorHeaders();
        String requestUrl = getRequestUrl();
        if (errorHeader) {
            requestUrl = requestUrl.replace("api.service.example", "debug.service.example");
        }
        return requestUrl;
    }

    @Override
    protected RetryPolicy getRetryPolicy(){
        // 10-second timeout with zero retries, so each request is sent only once.
        return new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(10),
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    }

    /**
     * Logs only when the inherited enterLog flag is on. IdpCommonTask subclasses are labelled
     * Graph API. The Volley method constant becomes a readable verb, and unlisted methods become
     * "Unknown".
     */
    protected void enterLog(int method, String url, Object body) {
        if (enterLog) {
            String classType = this instanceof IdpCommonTask ? "Graph API" : "Marvel API";
            String methodType;
            switch (method) {
                case Request.Method.GET:
                    methodType = "Get";
                    break;
                case Request.Method.POST:
                    methodType = "Post";
                    break;
                case Request.Method.PUT:
                    methodType = "Put";
                    break;
                case Request.Method.DELETE:
                    methodType = "Delete";
                    break;
                case Request.Method.PATCH:
                    methodType = "Patch";
                    break;
                default:
                    methodType = "Unknown";
            }
            Logger.log(Level.Debug, this, classType, methodType, url, body, logExclusions());
        }
    }

    /**
     * Logs a response body with the same API label and exclusions as the request log.
     */
    protected void enterLog(Object body) {
        if (enterLog) {
            String classType = this instanceof IdpCommonTask ? "Graph API" : "Marvel API";
            Logger.log(Level.Debug, this, classType, body, logExclusions());
        }
    }

    /**
     * Field names passed to Logger as exclusions for every request and response log. Subclasses
     * can override this to change the list.
     */
    protected List<String> logExclusions() {
        List<String> exclusionList = new ArrayList<>();
        exclusionList.add("displayName");
        exclusionList.add("name");
        return exclusionList;
    }

    /**
     * This always returns null, and results reach the caller only through
     * onFinishCallBackListener. Without an active network it reports "999" and sends nothing. A
     * missing refresh token or a failed refresh reports "401".
     */
    @Override
    protected Object doInBackground(Object[] objects) {

        if (!NetworkUtils.isActiveNetwork(context)) {
            handleError("999");
            return null;
        }

        if (AuthUtils.isTokenExpired(profileData.getTokenExpiryDate())) {

            // if the token needs a refresh
            if (profileData.getRefreshToken() != null) {

                Auth0Login auth0Login = new Auth0Login();
                try {
                    // The refresh is asynchronous, and the request is sent only from
                    // onSuccessFully, so it never goes out with the expired token.
                    auth0Login.refreshAccessToken(context, new MobileApiCallbacks() {
                        @Override
                        public void onSuccessFully(Object object, Context context) {
                            // set the token to the new refreshed access token
                            authToken = profileData.getAuth0Token();

                            doInBackgroundImpl(objects);
                        }

                        @Override
                        public void onFailed(Object object, Context context) {
                            handleError("401");
                        }

                        @Override
                        public void onFailed(Object object, String code, String msg, Context context) {
                            handleError("401");
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    handleError("401");
                }
            }
            else {
                handleError("401");
            }
        }
        else {
            doInBackgroundImpl(objects);
        }
        return null;
    }

    /**
     * Any exception while building or queueing the request is only printed, so no callback fires
     * in that case.
     */
    @Override
    protected Object doInBackgroundImpl(Object[] objects) {

        try {
            int method = getRequestMethod();
            // The URL must be built before getHeaders runs, because this call sets errorHeader.
            String url = getRequestErrorUrl();
            JSONObject requestBody = getRequestJson();

            enterLog(method, url, requestBody);

            JsonObjectRequest jsonObjReq = new JsonObjectRequest(method, url,
                    requestBody, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    enterLog(response);

                    // By default preResponse flags only a null body, with an empty code and
                    // message. A body-less reply, which parseNetworkResponse turns into null,
                    // therefore lands here.
                    ResponseError responseError = preResponse(response);
                    if (responseError.isError()) {
                        String errorCode = responseError.getErrorCode();
                        String errorMessage = responseError.getErrorMessage();
                        if(handleErrors) {
                            // An empty code, as in the null-body case, is replaced with the
                            // generic server error text before the dialog is shown.
                            if (errorCode.isEmpty()) {
                                errorMessage = context.getString(R.string.error_unexpected_server_error_connecting_to_iot_hub);
                            }
                            // is there a message
                            if (errorMessage != null) {
                                Utils.showDialog(context, errorMessage);
                            }
                        }

                        String warnLog = "Successful calling Marvel API but response contains error,  error code " +
                                errorCode + " message " + errorMessage;
                        Logger.log(Level.Warn, MarvelCommonTask.this, warnLog);

                        // The cloud service type is cleared on every error response.
                        Utils.setCloudServiceType(context, "");
                        // Code "144" is not reported as a failure. It sets the download timeout
                        // flag, saves the profile and parses the response as a success.
                        if (errorCode.equalsIgnoreCase("144")) {
                            profileData.setDownloadTimeOut(true);
                            profileData.setProfileData(sharedPreferences);
                            Object object = parseResponse(response);
                            onFinishCallBackListener.onSuccessFully(object, context);
                        } else {
                            onFinishCallBackListener.onFailed(response, errorCode, errorMessage, context);
                        }
                    } else{
                        Object object = parseResponse(response);
                        onFinishCallBackListener.onSuccessFully(object, context);
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    handleError(error);
                }
            }) {
                // Base headers come first, then subclass headers, then debug headers, so on
                // duplicate keys the later maps win.
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = MarvelCommonTask.this.getHeaders();
                    // potentially add child class headers
                    headers.putAll(addHeaders());
                    headers.putAll(addErrorHeaders());
                    return headers;
                }

                @Override
                protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                    // An empty body would make the JSON parser fail. Instead it becomes a
                    // successful null response, which preResponse then treats as an error.
                    if (response.data != null && response.data.length != 0) {
                        return super.parseNetworkResponse(response);
                    } else {
                        return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
                    }
                }
            };
            jsonObjReq.setRetryPolicy(getRetryPolicy());
            requestQueue.add(jsonObjReq);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    protected ResponseError preResponse(JSONObject response){
        if(response == null)
            return new ResponseError(true, "", "");
        return new ResponseError();
    }


    /**
     * Returns a message only for a 503 whose headers carry maintenance-mode equal to MAINTENANCE,
     * ignoring case. In that case the mode, slot and start and end times are saved to the profile,
     * with absent headers stored as "". In every other case the message is null, and handleError
     * falls back to getErrorId.
     */
    protected ErrorInfo getErrors(VolleyError error) {
        NetworkResponse response = error.networkResponse;
        String message = null;

        // only data exists
        if (response != null && error.networkResponse.data != null) {

            try {
                String statusCode = String.valueOf(error.networkResponse.statusCode);
                // get the error message if 503 and maintenance mode is included in headers
                if (statusCode.equals("503") && error.networkResponse.headers.containsKey("maintenance-mode")) {

                    String slotInfo = "";
                    if (error.networkResponse.headers.containsKey("maintenance-slot")) {
                        slotInfo = error.networkResponse.headers.get("maintenance-slot");
                    }
                    String startDateTime = "";
                    if (error.networkResponse.headers.containsKey("startdatetime")) {
                        startDateTime = error.networkResponse.headers.get("startdatetime");
                    }
                    String endDateTime = "";
                    if (error.networkResponse.headers.containsKey("enddatetime")) {
                        endDateTime = error.networkResponse.headers.get("enddatetime");
                    }

                    String maintenanceModelInfo = error.networkResponse.headers.get("maintenance-mode");
                    if (maintenanceModelInfo.equalsIgnoreCase("MAINTENANCE")) {
                        message = context.getString(R.string.maintenance_info);

                        profileData.setmMode(maintenanceModelInfo);
                        profileData.setmSlot(slotInfo);
                        profileData.setmStartDate(startDateTime);
                        profileData.setmEndtDate(endDateTime);
                        profileData.setProfileData(sharedPreferences);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new ErrorInfo(message, false);
    }

    /**
     * Checks are made in order. Connection and network errors give "999", and a 503 with
     * maintenance-mode gives "503". Otherwise the JSON body's errorCode is used, then its
     * statusCode, then the HTTP status. For example, a 400 with body {"errorCode":"48"} gives
     * "48". A non-JSON body gives "", and a timeout without a response gives "request_timeout".
     */
    protected String getErrorId(VolleyError error) {
        String errorId = "";
        NetworkResponse response = null;

        if (error != null) {
            response = error.networkResponse;
            if (error instanceof NoConnectionError || error instanceof NetworkError) {
                return "999";
            } else if (response != null &&
                    response.statusCode == INTERNAL_SERVER_ERROR &&
                    response.headers.containsKey("maintenance-mode")) {
                // check if Marvel is under maintenance
                return String.valueOf(INTERNAL_SERVER_ERROR);
            } else if (response != null) {
                String data;
                try {
                    data = new String(response.data, "utf-8");
                    JSONObject obj = new JSONObject(data);
                    if (obj.has("errorCode"))
                        errorId = obj.getString("errorCode");
                    else if (obj.has("statusCode"))
                        errorId = obj.getString("statusCode");
                    else
                        errorId = String.valueOf(response.statusCode);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else if (error instanceof TimeoutError){
                errorId = "request_timeout";
            }
        }
        return errorId;
    }

    /**
     * The mapping has two steps: code string to an internal number, then number to a string
     * resource. For example, "401" maps to 16, which gives error_Unauthorized with forceLogout
     * set; "403" behaves the same. Unlisted codes such as "request_timeout" keep -1 and fall to
     * the default message. errorCode must not be null, because a switch on a null String throws.
     */
    @Override
    protected ErrorInfo getErrors(String errorCode) {
        boolean forceLogout = false;
        int messageId;
        int code = -1;
        switch (errorCode){
            case "22":code = 4; break;
            case "21":code = 2; break;
            case "20":code = 1; break;
            case "17":code = 3; break;
            case "999":code = 0; break;
            case "507":code = 23; break;
            case "404":code = 29; break;
            case "31": code = 15; break;
            case "30": code = 14; break;
            case "48": code = 5; break;
            case "32": code = 35; break;
            case "401": code = 16; break;
            case "59": code = 8; break;
            case "46": code = 40; break;
            case "36": code = 6; break;
            case "37": code = 7; break;
            case "60": code = 9; break;
            case "400": code = 28; break;
            case "95": code = 10; break;
            case "500": code = 21; break;
            case "511": code = 24; break;
            case "55": code = 11; break;
            case "44": code = 39; break;
            case "174": code = 12; break;
            case "155": code = 26; break;
            case "40": code = 37; break;
            case "501": code = 22; break;
            case "114": code = 27; break;
            case "403": code = 17; break;
            case "409": code = 33; break;
            case "38": code = 13; break;
            case "405": code = 30; break;
            case "34": code = 36; break;
            case "42": code = 38; break;
            case "415": code = 32; break;
            case "429": code = 20; break;
            case "504": code = 19; break;
            case "502": code = 34; break;
            case "408": code = 18; break;
            case "406": code = 31; break;
            case "503": code = 25; break;
           }
        switch (code){
            case 0: messageId = R.string.msg_network_failure;break;
            case 1: messageId = R.string.error_nfc_data_empty_or_incorrect; break;
            case 2: case 3: messageId = R.string.error_get_device_info_failed; break;
            case 4: messageId = R.string.error_duplicate_nfc_data; break;
            case 5: messageId = R.string.error_update_nfc_failed; break;
            case 6: case 7: case 8: case 9: case 10: messageId = R.string.error_device_not_connected; break;
            case 11: messageId = R.string.error_unsupported_device_action; break;
            case 12: messageId = R.string.error_nfc_tap_error_mfp; break;
            case 13: case 14: case 15: messageId = R.string.error_unsupported_device_type; break;
            case 16: case 17: messageId = R.string.error_Unauthorized; forceLogout = true; break;
            case 18: case 19: messageId = R.string.error_server_timed_out; break;
            case 20: messageId = R.string.error_rate_limiting_reached; break;
            case 21: case 22: case 23: case 24: messageId = R.string.error_unexpected_server_error; break;
            case 25: messageId = R.string.maintenance_info; break;
            case 26: messageId = R.string.error_max_check_in_reached; break;
            case 27: messageId = R.string.error_display_info_not_configured; break;
            default: messageId = R.string.error_unexpected_server_error_connecting_to_iot_hub; break;
        }

        return new ErrorInfo(messageId, forceLogout);
    }

    /**
     * Used for Volley failures. The code is derived later from the error itself.
     */
    protected void handleError(VolleyError error) {
        handleError(error, null);
    }

    /**
     * Used for failures found before or outside Volley, such as "999" and "401".
     */
    protected void handleError(String errorCode) {
        handleError(null, errorCode);
    }

    /**
     * Only one of error and errorCode is expected to be set. The handleErrors flag chooses between
     * quietly reporting to the listener and resolving and showing a user message.
     */
    protected void handleError(final VolleyError error, final String errorCode) {

        Logger.log(Level.Error, MarvelCommonTask.this, "Error calling Marvel API", error);

        // This quiet path calls onFailed on the current thread without any UI. The code is "" when
        // it comes from a VolleyError.
        if (!handleErrors) {
            String errorMessage = "";
            String apiErrorCode = (errorCode == null) ? "" : errorCode;
            if(error != null){
                errorMessage = error.getMessage();
            }
            // For a 404 with a body and no explicit code, the message becomes error.code from the
            // JSON body, for example {"error":{"code":"X"}} gives "X", and the code becomes "404".
            // If parsing fails, the Volley message and the empty code are kept.
            if (error != null && error.networkResponse != null
                    && error.networkResponse.data != null
                    && errorCode == null && error.networkResponse.statusCode == 404) {
                try {
                    JSONObject data = new JSONObject(
                            new String(error.networkResponse.data, "utf-8"));
                    JSONObject jsonError = data.getJSONObject("error");
                    errorMessage = jsonError.getString("code");
                    apiErrorCode = String.valueOf(error.networkResponse.statusCode);
                } catch (UnsupportedEncodingException | JSONException e) {
                    e.printStackTrace();
                }
            }
            onFinishCallBackListener.onFailed(error, apiErrorCode, errorMessage, context);
        }
        else {
            // Posted to the main looper because dialogs and activity starts must run on the UI
            // thread, while this may be called from a background thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    int messageId;
                    ErrorInfo errorInfo;
                    if (error != null) {
                        errorInfo = getErrors(error);
                        // When there is no maintenance message, a non-zero message from
                        // getExtraErrors for the derived id overrides the default mapping.
                        if (errorInfo.getMessage() == null) {
                            String id = getErrorId(error);
                            ErrorInfo defaultErrorInfo = getErrors(id);
                            ErrorInfo extraErrorInfo = getExtraErrors(id);
                            if (extraErrorInfo.getMessageId() != 0) {
                                errorInfo = extraErrorInfo;
                            } else {
                                errorInfo = defaultErrorInfo;
                            }
                        }
                    } else {
                        errorInfo = getErrors(errorCode);
                    }
                    messageId = errorInfo.getMessageId();
                    String errorMsg = errorInfo.getMessage();
                    boolean forceLogout = errorInfo.getForceLogout();
                    String userMessage;

                    // An explicit message wins. Otherwise the resource id is used, or the generic
                    // server error text when the id is 0.
                    if (errorMsg == null || errorMsg.isEmpty()) {
                        if (messageId != 0) {
                            userMessage = context.getString(messageId);
                        } else {
                            userMessage = context.getString(R.string.error_unexpected_server_error_connecting_to_iot_hub);
                        }
                    } else {
                        userMessage = errorMsg;
                    }

                    try {
                        // A paid profile with a missing or empty refresh token is logged out at
                        // once, without a dialog or any failure callback.
                        if (!profileData.isFreeVersion() && (profileData.getRefreshToken() == null || profileData.getRefreshToken().isEmpty())) {
                            doLogout();
                            return;
                        }
                        // The suffix from Utils.showCode is added to the user message.
                        String finalMessage = userMessage + Utils.showCode(errorCode, profileData);
                        // An error id of "174", or a non-empty service type, skips the dialog and
                        // reports straight to the listener. For string-only errors the id is "",
                        // so only the service type can skip the dialog.
                        if ((!getErrorId(error).isEmpty() && getErrorId(error).equalsIgnoreCase("174")) || !profileData.getServiceType().isEmpty())
                            finishCallback(error, finalMessage);
                        else {
                            Utils.showDialog(context, finalMessage, new Utils.DialogCallbacks() {
                                @Override
                                public void onOkClick(DialogInterface dialog, int which) {
                                    // Logout happens only after OK, and the failure callback still
                                    // runs afterwards. Cancel does nothing, so no callback fires.
                                    if (forceLogout) {
                                        doLogout();
                                    }
                                    finishCallback(error, finalMessage);
                                }

                                @Override
                                public void onCancelClick(DialogInterface dialog, int which) {

                                }
                            });
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Logs out through Auth0Login, marks the profile as the free version with an empty token,
     * saves it and starts MainActivity.
     */
    private void doLogout(){

        new Auth0Login().logout(context);

        profileData.setFreeVersion(true);
        profileData.setAuth0Token("");
        profileData.setProfileData(sharedPreferences);
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }

    private void finishCallback(VolleyError error, String userMessage){

        // For string-only errors, error is null, so the listener receives an empty id instead of
        // the original code. Its message then falls back to the user message.
        String extraErrorId = getErrorId(error);
        String apiErrorMessage = error == null ? "" : error.getMessage();
        if (apiErrorMessage == null || apiErrorMessage.isEmpty()) apiErrorMessage = userMessage;
        onFinishCallBackListener.onFailed(error, extraErrorId, apiErrorMessage, context);
    }

}
