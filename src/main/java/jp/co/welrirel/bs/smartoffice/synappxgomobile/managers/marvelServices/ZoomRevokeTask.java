package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices;

import android.content.Context;

import com.android.volley.Request;

import java.util.HashMap;
import java.util.Map;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.MarvelCommonTask;

import org.json.JSONObject;

/**
 * Removes the account's link to Zoom, so the next Zoom login starts fresh.
 */
public class ZoomRevokeTask extends MarvelCommonTask {

    public ZoomRevokeTask(Context context, String authToken) {
        super(context, authToken);
    }

    @Override
    protected String getRequestUrl() {
        return "https://backend.example/rmi/v1/auth/zoom/revoke";
    }

    @Override
    protected int getRequestMethod() {
        return Request.Method.POST;
    }

    @Override
    protected Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + authToken);
        headers.put("Content-Type", "application/json");
        return headers;
    }

    /**
     * The link is gone, so the stored flags say so; the response itself is passed on.
     */
    @Override
    protected Object parseResponse(JSONObject response) {
        profileData.setZoomConfigured(false);
        profileData.setZoomLinked(false);
        profileData.setProfileData(sharedPreferences);
        return response;
    }
}
