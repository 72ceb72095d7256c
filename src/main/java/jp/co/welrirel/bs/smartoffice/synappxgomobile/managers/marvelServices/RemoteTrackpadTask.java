/*
 * Asks a device to start a remote trackpad session for a named workspace, and turns both replies
 * and HTTP failures into error objects with user-facing text. The constructor stores the ids and
 * reloads the profile from the "MarvelMobile" preferences. getRequestUrl, getRequestJson and
 * getRequestMethod build a POST message. preResponse reads the error fields of a reply body, and
 * getErrors reads the body of a failed response only when the base class gave no message.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProfileData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.MarvelCommonTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.ResponseError;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonServices.ErrorInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteTrackpadTask extends MarvelCommonTask {
    private String deviceId;
    private String workSpaceId;
    private String workspaceName;
    private String url;

    public RemoteTrackpadTask(Context ctxt, String authTkn, String devId, String wkspaceId, String wkspaceName) {
        super(ctxt, authTkn);

        authToken = authTkn;
        workspaceName = wkspaceName;
        workSpaceId = wkspaceId;
        deviceId = devId;

        // Reloads profileData from the private preferences file, so the URL choice below reads the
        // stored profile.
        sharedPreferences = context.getSharedPreferences("MarvelMobile", Context.MODE_PRIVATE);
        profileData = ProfileData.getInstance(sharedPreferences);
    }

    @Override
    protected String getRequestUrl() {
        if (!profileData.getSetupActivated()) {
            return String.format("https://api.vendor.example/marvel/v1/devices/%s/message", deviceId);
        } else {
            return String.format(profileData.getSendMessage(), deviceId);
        }
    }

    @Override
    protected JSONObject getRequestJson() {
        JSONObject jsonBody = new JSONObject();
        try {
            // The body carries only the action, a request timestamp and the workspace. The
            // workspace goes under workspaceInfo with keys "name" and "Id" (capital I, while
            // ScanAndPrintTask sends "id").
            jsonBody.put("action", "remote-trackpad-start");
            jsonBody.put("mReqAt", Utils.getUtcTime());

            JSONObject jsonWorkSpace = new JSONObject();
            jsonWorkSpace.put("name", workspaceName);
            jsonWorkSpace.put("Id", workSpaceId);

            jsonBody.put("workspaceInfo", jsonWorkSpace);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonBody;
    }

    @Override
    protected ResponseError preResponse(JSONObject response) {
        String errorCode = "";
        // Unlike RemoteOperationTask, a missing error field here means success. Only a null
        // response is forced to error, with an empty message.
        boolean error = false;
        String errorMsg = "";
        if (response != null) {
            try {
                if (response.has("error")) {
                    error = response.getBoolean("error");
                }
                if (response.has("errorCode")) {
                    errorCode = response.getString("errorCode");
                }
                if (response.has("errorMessage")) {
                    errorMsg = response.getString("errorMessage");
                }
                // For codes 101 or 95 that include an agentName, the message becomes the localized
                // agent-not-connected text with the name filled in. Without agentName the
                // errorMessage text stays.
                if (errorCode.equalsIgnoreCase("101") || errorCode.equalsIgnoreCase("95")) {
                    if (response.has("agentName")) {
                        String agentName = response.getString("agentName");
                        errorMsg = String.format(context.getString(R.string.error_agent_not_connected), agentName);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            error = true;
            errorMsg = "";
        }
        ResponseError responseError = new ResponseError(error, errorCode, errorMsg);
        return responseError;
    }

    @Override
    protected ErrorInfo getErrors(VolleyError error) {
        ErrorInfo errObj = super.getErrors(error);
        String message = errObj.getMessage();
        boolean logout = errObj.getForceLogout();

        // A message from the base class wins and keeps its force-logout flag. Every path below
        // returns logout as false.
        if (message != null) {
            return new ErrorInfo(message, logout);
        }

        if (error.networkResponse != null) {
            if (error.networkResponse.data != null) {
                try {
                    String responseBody = new String(error.networkResponse.data, "utf-8");
                    JSONObject data = new JSONObject(responseBody);

                    // The code comes from errorCode, else statusCode, else the HTTP status as
                    // text. For example, a 503 reply whose JSON body has neither key gives "503".
                    String errorCode;
                    if (data.has("errorCode")) {
                        errorCode = data.getString("errorCode");
                    } else if (data.has("statusCode")) {
                        errorCode = data.getString("statusCode");
                    } else {
                        errorCode = String.valueOf(error.networkResponse.statusCode);
                    }

                    // Only codes 36, 37 and 60 that include an agentName get a message. Any other
                    // code leaves the message null.
                    if (errorCode.equalsIgnoreCase("36") || errorCode.equalsIgnoreCase("37") || errorCode.equalsIgnoreCase("60")) {
                        if (data.has("agentName")) {
                            String agentName = data.getString("agentName");
                            message = String.format(context.getString(R.string.error_agent_not_connected), agentName);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        return new ErrorInfo(message, false);
    }

    protected int getRequestMethod() {
        return Request.Method.POST;
    }
}
