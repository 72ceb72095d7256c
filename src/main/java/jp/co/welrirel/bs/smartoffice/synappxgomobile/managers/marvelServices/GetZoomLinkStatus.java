/*
 * Queries whether a Zoom account is linked and returns the result as a Boolean. The value is also
 * stored in the profile data and saved to shared preferences.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.MarvelCommonTask;

import org.json.JSONException;
import org.json.JSONObject;

public class GetZoomLinkStatus extends MarvelCommonTask {
    public GetZoomLinkStatus(Context context, String requestTag) {
        super(context, requestTag);
        // Turns off the inherited handleErrors flag for this request only.
        handleErrors = false;
    }

    @Override
    protected String getRequestUrl() {
        return "https://backend.example/rmi/v1/auth/zoom/linkStatus";
    }

    @Override
    protected Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + authToken);
        headers.put("Content-Type", "application/json");

        return headers;
    }

    @Override
    protected Object parseResponse(JSONObject response) {
        Boolean isLinked = false;
        try {
            // With a null response or no "configured" key the method returns false and the profile
            // is not touched.
            if(response != null && response.has("configured")) {
                isLinked = response.getBoolean("configured");
                // The saved flag is changed only when the server actually reported a value.
                profileData.setZoomLinked(isLinked);
                profileData.setProfileData(sharedPreferences);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return isLinked;
    }
}
