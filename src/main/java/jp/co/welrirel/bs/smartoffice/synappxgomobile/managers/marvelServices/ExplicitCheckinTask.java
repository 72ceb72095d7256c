/*
 * Builds a POST request that asks the server to check the user in to a workspace through the given
 * device. The overrides give the base task the target URL, a JSON body naming the workspace, and
 * headers taken from the stored profile and the platform. The device id passed at construction
 * goes into the URL, while the workspace name and id go into the body.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices;

import android.content.Context;

import com.android.volley.Request;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.MarvelMobileConst;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.MarvelCommonTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ExplicitCheckinTask extends MarvelCommonTask {
    private String workspaceName;
    private String workSpaceId;
    private String deviceId;

    /**
     * Keeps the device and workspace identifiers for getRequestUrl and getRequestJson; the context
     * and tag go to the base task.
     */
    public ExplicitCheckinTask(Context context, String tag,
                               String deviceId,
                               String workspaceId,
                               String workspaceName,
                               String agentName) {
        super(context, tag);
        this.workspaceName = workspaceName;
        this.workSpaceId = workspaceId;
        this.deviceId = deviceId;
    }

    @Override
    protected String getRequestUrl() {
        // With setup activated, the profile's message URL template is formatted instead of the
        // fixed endpoint; in both cases the device id replaces the first %s.
        if(profileData.getSetupActivated())
            return String.format(profileData.getSendMessage(), deviceId);
        else
            return String.format("https://api.service.example/marvel/v1/devices/%s/message", deviceId);
    }

    @Override
    protected JSONObject getRequestJson() {
        // The body has the shape {"action":"checkin","workspaceInfo":{"name":...,"Id":...}};
        // org.json drops a key whose value is null, so a null name or id is left out rather than
        // sent as null.
        JSONObject requestObj = new JSONObject();
        try {
            requestObj.put("action", "checkin");
            JSONObject workspaceObject = new JSONObject();
            workspaceObject.put("name", workspaceName);
            workspaceObject.put("Id", workSpaceId);
            requestObj.put("workspaceInfo", workspaceObject);
        } catch (JSONException e) {
            // A JSONException is only printed, so the keys added before the failure are still
            // sent.
            e.printStackTrace();
        }
        return requestObj;
    }

    @Override
    protected Map<String, String> getHeaders() {
        final Map<String, String> headers = new HashMap<String, String>();
        // authToken and profileData come from the base task; the identity headers repeat the
        // stored connection, user name and email on every call.
        headers.put("Authorization", "Bearer " + authToken);
        headers.put("sharp-connection", profileData.getMarvelConnection());
        headers.put("sharp-name", profileData.getUserName());
        headers.put("sharp-useremail", profileData.getEmail());
        headers.put("Content-Type", "application/json");
        headers.put("x-device-category", "mobile");
        // Only the language part of the default locale is sent, for example "ja" rather than
        // "ja_JP".
        headers.put("x-mobile-lang", Locale.getDefault().getLanguage());
        headers.put("x-app-version", "3.10.10");
        headers.put("x-os-name", "Android");
        headers.put("x-os-version", MarvelMobileConst.deviceOSVersion);
        return headers;
    }

    @Override
    protected int getRequestMethod() {
        return Request.Method.POST;
    }
}
