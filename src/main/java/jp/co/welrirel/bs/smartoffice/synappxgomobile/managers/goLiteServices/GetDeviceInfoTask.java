package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.goLiteServices;

import android.content.Context;

import com.android.volley.Request;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.MarvelMobileConst;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.MarvelCommonTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Go Lite (no sign-in): asks the MFP whose QR code was read for its device information. The
 * result is the response as it came, {"device_info": {"model_name": ...}}. Failures go straight
 * to the caller with the Volley error.
 */
public class GetDeviceInfoTask extends MarvelCommonTask {

    private String deviceId;
    private String sessionKey;
    private String serialNumber;
    /**
     * Base URL of the MFP, from the QR code.
     */
    private String endpoint;

    public GetDeviceInfoTask(Context context, String deviceId, String sessionKey, String serialNumber, String endpoint) {
        super(context, null);
        this.deviceId = deviceId;
        this.sessionKey = sessionKey;
        this.serialNumber = serialNumber;
        this.endpoint = endpoint;
        // Set after super() so this value overrides whatever the base constructor assigns.
        handleErrors = false;
    }

    @Override
    protected String getRequestUrl() {
        // endpoint is used as given, so a trailing slash in it yields a double slash.
        return endpoint + "/device_info";
    }

    @Override
    protected int getRequestMethod() {
        return Request.Method.POST;
    }

    @Override
    protected JSONObject getRequestJson() {
        JSONObject jsonBody = new JSONObject();
        try {
            // A null value passed to put removes the key, so a missing id, key or serial number is
            // left out of the body rather than sent as null.
            jsonBody.put("deviceId", deviceId);
            jsonBody.put("sessionKey", sessionKey);
            jsonBody.put("serialNumber", serialNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonBody;
    }

    /**
     * No bearer token: the session key from the QR code identifies the request.
     */
    @Override
    protected Map<String, String> getHeaders() {
        return goLiteHeaders();
    }

    /**
     * The headers of every Go Lite request.
     */
    static Map<String, String> goLiteHeaders() {
        // A new map on every call, so a caller can add headers without affecting other requests.
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("x-device-category", "mobile");
        // Language only, e.g. "ja" or "en", without the country.
        headers.put("x-mobile-lang", Locale.getDefault().getLanguage());
        // A fixed string, so the version the server sees does not follow the build's version name.
        headers.put("x-app-version", "3.10.10");
        headers.put("x-os-name", "Android");
        headers.put("x-os-version", MarvelMobileConst.deviceOSVersion);
        return headers;
    }

    /**
     * Skips the token check of signed-in tasks.
     */
    @Override
    protected Object doInBackground(Object[] params) {
        return doInBackgroundImpl(params);
    }
}
