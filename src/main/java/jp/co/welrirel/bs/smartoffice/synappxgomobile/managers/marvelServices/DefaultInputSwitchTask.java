/*
 * Posts a restore request for one display device. The URL comes from a fixed pattern or, when
 * setup is activated, from the profile's send-message template. The body carries a UTC request
 * time and, for a switch-only request, an isCloseAllDocuments flag set to "false"; the push device
 * id goes in the headers. Server code 101 with an agent name gives a localized agent-not-connected
 * message, and a success yields the body's message text.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.MarvelCommonTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonServices.ErrorInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsible for restoring the default input of a display device.
 */
public class DefaultInputSwitchTask extends MarvelCommonTask {

    private String deviceId;
    /**
     * Boxed flag; when true, isCloseAllDocuments "false" is added to the body.
     */
    private Boolean isOnlySwitch = false;

    /**
     * Initializes a new instance of DefaultInputSwitchTask
     */
    public DefaultInputSwitchTask(Context context, String token, String id, Boolean isOnlySwitch) {
        super(context, token);
        deviceId = id;
        this.isOnlySwitch = isOnlySwitch;
    }

    /**
     * Builds the {@link DefaultInputSwitchTask} URL
     */
    @Override
    protected String getRequestUrl() {
        String url = "";
        // Until setup is activated the fixed restore path is used; after that, the profile's
        // send-message template is used, with the device id put into its %s.
        if(!profileData.getSetupActivated()) {
            url = String.format("https://api.service.example/marvel/v1/display/%s/restore", deviceId);
        }
        else {
            url = String.format(profileData.getSendMessage(), deviceId);
        }
        return url;
    }

    /**
     * Adds the push notification target to the header section
     *
     * @return HashMap with header details
     */
    @Override
    protected Map<String, String> addHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("notifyTo", profileData.getPushDeviceId());
        return headers;
    }

    /**
     * Every body carries the UTC request time. isCloseAllDocuments is sent as the string "false",
     * not a boolean, and only for switch-only requests.
     */
    @Override
    protected JSONObject getRequestJson() {
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("mReqAt", Utils.getUtcTime());
            if (isOnlySwitch) {
                jsonBody.put("isCloseAllDocuments", "false");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonBody;
    }

    /**
     * Adds the localized error messages for the marvel server error codes
     *
     * @param error the VolleyError error
     */
    @Override
    protected ErrorInfo getErrors(VolleyError error) {
        ErrorInfo errorinfo = super.getErrors(error);
        String message = errorinfo.getMessage();
        boolean forceLogout = errorinfo.getForceLogout();
        // A message from the base class takes precedence, together with its forceLogout flag.
        if (message != null) {
            return new ErrorInfo(message, forceLogout);
        }
        if (error.networkResponse != null) {
            if (error.networkResponse.data != null) {
                try {
                    String responseData = new String(error.networkResponse.data, "utf-8");
                    JSONObject errObj = new JSONObject(responseData);
                    String statusCode;
                    // The code comes from errorCode, then statusCode, then the HTTP status; for
                    // example, {"statusCode":"101","params":{"agentName":"D1"}} gives a message
                    // naming D1.
                    if (errObj.has("errorCode")) {
                        statusCode = errObj.getString("errorCode");
                    } else if (errObj.has("statusCode")) {
                        statusCode = errObj.getString("statusCode");
                    } else {
                        statusCode = String.valueOf(error.networkResponse.statusCode);
                    }
                    // The agent name is read from the nested params object. If params is absent,
                    // getJSONObject throws, the catch logs it and message stays null.
                    if (statusCode.equalsIgnoreCase("101") && errObj.getJSONObject("params").has("agentName")) {
                        message = String.format(context.getString(R.string.error_agent_not_connected), errObj.getJSONObject("params").get("agentName").toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Messages built on this path never force a logout.
        return new ErrorInfo(message, false);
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
            // A missing message key gives "".
            if (responseObject.has("message")) {
                responseMessage = responseObject.getString("message");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return responseMessage;
    }

    /**
     * The method type
     * */
    @Override
    protected int getRequestMethod() {
        return Request.Method.POST;
    }
}
