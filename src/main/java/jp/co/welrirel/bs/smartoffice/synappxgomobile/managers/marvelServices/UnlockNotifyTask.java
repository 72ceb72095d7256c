/*
 * Posts an "Unlock" action to the log endpoint with a full header set, and reports failures
 * without forcing logout. The constructor keeps the token and the device id. getHeaders builds
 * every header itself, and getErrors reuses the base class's message.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.MarvelMobileConst;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.MarvelCommonTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonServices.ErrorInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class UnlockNotifyTask extends MarvelCommonTask {

    private String deviceId;

    public UnlockNotifyTask(Context context, String authToken, String deviceId) {
        super(context, authToken);

        this.authToken = authToken;
        this.deviceId = deviceId;
    }

    @Override
    protected String getRequestUrl() {
        // A fixed log endpoint, the same for every device and every setup state.
        return "https://api.vendor.example/marvel/v1/log";
    }

    @Override
    protected JSONObject getRequestJson() {
        JSONObject jsonBody = new JSONObject();
        try {
            // The body holds only the action name.
            jsonBody.put("action", "Unlock");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonBody;
    }

    @Override
    protected Map<String, String> getHeaders() {
        // This overrides getHeaders directly, so the bearer token, content type, profile identity
        // and client details are all set here.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", "Bearer " + authToken);
        headers.put("sharp-connection", profileData.getMarvelConnection());
        headers.put("sharp-name", profileData.getUserName());
        headers.put("sharp-useremail", profileData.getEmail());
        headers.put("Content-Type", "application/json");
        headers.put("x-device-category", "mobile");
        headers.put("x-mobile-lang", Locale.getDefault().getLanguage());
        headers.put("x-app-version",  "3.10.10");
        headers.put("x-os-name", "Android");
        headers.put("x-os-version", MarvelMobileConst.deviceOSVersion);
        return headers;
    }

    @Override
    protected ErrorInfo getErrors(VolleyError error) {
        ErrorInfo errObj = super.getErrors(error);
        // The base message is kept, but its force-logout flag is dropped, so a failed unlock log
        // never forces logout.
        String message = errObj.getMessage();

        return new ErrorInfo(message, false);
    }

    protected int getRequestMethod() {
        return Request.Method.POST;
    }


}
