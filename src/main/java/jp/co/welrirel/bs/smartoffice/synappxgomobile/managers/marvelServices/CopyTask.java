/*
 * Posts a command for one device to a message endpoint. The URL comes from a fixed pattern or,
 * once setup is activated, from the profile's send-message template. The body always carries the
 * action, device IP, request time, workspace and push destination, and it adds copy settings only
 * when the action is "copy". Profile values read in the constructor and in getHeaders supply the
 * user identity. getErrors refines failures into a localized agent-not-connected message for a few
 * server codes.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.CopyProperties;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.MarvelMobileConst;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProfileData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.MarvelCommonTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonServices.ErrorInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The CopyTask class is responsible for performing the Copy.
 */
public class CopyTask extends MarvelCommonTask{
    /**
     * Read only when the action equals "copy", ignoring case; for other actions it is not used.
     */
    private CopyProperties copyProperties;
    private String action;
    private String deviceId;
    private String deviceIp;
    private String workspaceName;
    private String workspaceId;
    private String userEmail;
    /**
     * Overwritten on every getHeaders call with either the default or the profile's connection
     * name.
     */
    private String marvelConnection;

    /**
     * Initializes a new instance of CopyTask
     */
    public CopyTask(Context context, String action, String deviceId, String token, CopyProperties copyProperties, String workspaceName, String workspaceId, String deviceIp) {
        super(context, token);
        this.copyProperties = copyProperties;
        this.action = action;
        this.authToken = token;
        this.deviceId = deviceId;
        this.deviceIp = deviceIp;
        this.workspaceName = workspaceName;
        this.workspaceId = workspaceId;
        // Preferences and profile are reloaded from the "MarvelMobile" store. The email is read
        // only once here, so this task does not see a later change of email.
        sharedPreferences = context.getSharedPreferences("MarvelMobile", Context.MODE_PRIVATE);
        profileData = ProfileData.getInstance(sharedPreferences);
        userEmail = profileData.getEmail();

    }

    /**
     * Builds the {@link CopyTask} URL
     */
    @Override
    protected String getRequestUrl() {
        String url = "";
        // The profile's send-message value is a format string whose %s receives the device id.
        // With no %s the id is dropped, and a second %s would make String.format throw.
        if(!profileData.getSetupActivated()) {
            url = String.format("https://api.service.example/marvel/v1/devices/%s/message", deviceId);
        }
        else {
            url = String.format(profileData.getSendMessage(), deviceId);
        }
        return url;
    }

    /**
     * Building JSON Object
     */
    @Override
    protected JSONObject getRequestJson() {

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody = new JSONObject();
            jsonBody.put("action", action);
            jsonBody.put("deviceIp", deviceIp);
            jsonBody.put("mReqAt", Utils.getUtcTime());

            JSONObject WorkspaceObj = new JSONObject();
            WorkspaceObj.put("name", workspaceName);
            WorkspaceObj.put("id", workspaceId);
            jsonBody.put("workspaceInfo", WorkspaceObj);


            JSONObject destinationObj = new JSONObject();
            // The destination block carries the profile's push device id plus fixed OS, hub type
            // and app version values.
            destinationObj.put("notifyTo", profileData.getPushDeviceId());
            destinationObj.put("mobileOs", "Android");
            destinationObj.put("hubType", "AzureHub");
            destinationObj.put("appversion", "3.10.10");
            jsonBody.put("destination", destinationObj);
            // The comparison ignores case, so "COPY" also adds settings; any other action is sent
            // without a settings block.
            if(action.equalsIgnoreCase("copy")) {
                JSONObject settingsObj = new JSONObject();
                settingsObj.put("copies", copyProperties.getCopies());
                settingsObj.put("colormode", copyProperties.getColorMode());
                settingsObj.put("copyratio", copyProperties.getCopyRatio());
                settingsObj.put("inputtray", copyProperties.getPaperSelect());
                settingsObj.put("duplexmode", copyProperties.getTwoSidedCopy());
                settingsObj.put("staple", copyProperties.getStaple());
                settingsObj.put("duplexbindingchange", copyProperties.getTwoSidedBinding());
                jsonBody.put("settings", settingsObj);
            }
        } catch (JSONException e) {
            // A JSON failure is only logged, so the partly filled body is still returned and sent.
            e.printStackTrace();
        }
        return jsonBody;
    }

    /**
     * Adds the request params to the header section
     *
     * @return HashMap with header details
     */
    @Override
    protected Map<String, String> getHeaders() {
        Map<String, String> reqHeaders = new HashMap<>();

        reqHeaders.put("Authorization", "Bearer " + authToken);
        reqHeaders.put("Content-Type", "application/json; charset=utf-8");

        // A fixed default connection name is used unless the profile holds a non-empty one.
        marvelConnection = "sharpsoftwaredev-waad";
        if (!profileData.getMarvelConnection().isEmpty())
            marvelConnection = profileData.getMarvelConnection();
        reqHeaders.put("sharp-connection", marvelConnection);

        reqHeaders.put("sharp-useremail", userEmail);

        reqHeaders.put("sharp-name", profileData.getUserName());

        reqHeaders.put("x-device-category", "mobile");
        reqHeaders.put("x-mobile-lang", Locale.getDefault().getLanguage());
        reqHeaders.put("x-app-version", "3.10.10");
        reqHeaders.put("x-os-name", "Android");
        reqHeaders.put("x-os-version", MarvelMobileConst.deviceOSVersion);
        reqHeaders.put("hubType", "AzureHub");

        return reqHeaders;
    }

    /**
     * Adds the localized error messages for the marvel server error codes
     *
     * @param error the VolleyError error
     */
    @Override
    protected ErrorInfo getErrors(VolleyError error) {
        // A message already resolved by the base class wins and keeps its forceLogout flag; the
        // error body is inspected only when there is no such message.
        ErrorInfo errorinfo = super.getErrors(error);
        String message = errorinfo.getMessage();
        boolean forceLogout = errorinfo.getForceLogout();
        if (message != null) {
            return new ErrorInfo(message, forceLogout);
        }
        if (error.networkResponse != null) {
            if (error.networkResponse.data != null) {
                try {
                    String responseData = new String(error.networkResponse.data, "utf-8");
                    JSONObject errObj = new JSONObject(responseData);
                    String statusCode;
                    // The code is looked up in the order errorCode, statusCode, then HTTP status;
                    // for example, {"errorCode":"37","agentName":"A1"} gives "37" and a message
                    // naming A1.
                    if (errObj.has("errorCode")) {
                        statusCode = errObj.getString("errorCode");
                    } else if (errObj.has("statusCode")) {
                        statusCode = errObj.getString("statusCode");
                    } else {
                        statusCode = String.valueOf(error.networkResponse.statusCode);
                    }
                    // Only codes 36, 37 and 60 that also have an agentName field produce a
                    // message; in every other case message stays null.
                    if ((statusCode.equalsIgnoreCase("36") || statusCode.equalsIgnoreCase("37") || statusCode.equalsIgnoreCase("60")) && errObj.has("agentName")) {
                        message = String.format(context.getString(R.string.error_agent_not_connected), errObj.getString("agentName"));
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
     * The method type
     * */
    @Override
    protected int getRequestMethod() {
        return Request.Method.POST;
    }
}
