/*
 * Requests a Zoom login URL by POST. The device category, OS name and callback URL are sent both
 * in the JSON body and as headers, along with the device language, app version and OS version. The
 * method returns the loginUrl field of the response.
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

public class GetZoomUrlTask extends MarvelCommonTask {

    public GetZoomUrlTask(Context context, String requestTag) {
        super(context, requestTag);
    }

    @Override
    protected String getRequestUrl() {
        return "https://backend.example/rmi/v1/auth/zoom/loginUrl";
    }

    @Override
    protected int getRequestMethod() {
        return Request.Method.POST;
    }

    @Override
    protected JSONObject getRequestJson() {
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("x-device-category", "mobile");
            jsonData.put("x-os-name", "Android");
            // The callback URL in the body matches the clientUrl header below, and the two must be
            // kept in step.
            jsonData.put("clientUrl", "synappxgo://zoom/settings/callback/");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonData;
    }

    @Override
    protected Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + authToken);
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json, text/plain, */*");
        headers.put("x-device-category", "mobile");
        // Sends the language code of the device's current default locale, taken at the moment the
        // headers are built.
        headers.put("x-mobile-lang", Locale.getDefault().getLanguage());
        // This app version is written here by hand and differs from the client-version header used
        // by the token request.
        headers.put("x-app-version", "3.10.10");
        headers.put("x-os-name", "Android");
        headers.put("clientUrl", "synappxgo://zoom/settings/callback/");
        headers.put("x-os-version", MarvelMobileConst.deviceOSVersion);

        return headers;
    }

    @Override
    protected Object parseResponse(JSONObject response) {
        // The default is a single space, not an empty string. It is returned when the response is
        // null or loginUrl is missing.
        String loginUrl = " ";
        try {
            if(response != null) {
                loginUrl = response.getString("loginUrl");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return loginUrl;
    }
}
