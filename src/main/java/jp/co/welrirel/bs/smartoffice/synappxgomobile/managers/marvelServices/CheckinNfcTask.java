/*
 * Sends an NFC check-in for a workspace as a POST whose JSON body holds the scanned NFC id and the
 * workspace id. Headers identify the user from the stored profile and describe the app, device
 * language and OS. This class only supplies the URL, body, headers and method.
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

/**
 * The CheckinNfcTask class is responsible for performing the check-in.
 */
public class CheckinNfcTask extends MarvelCommonTask {

    /**
     * NFC id and workspace id are copied from the constructor into the request body unchanged.
     */
    private String nfcId;
    private String workSpaceId;

    /**
     * Initializes a new instance of CheckinNfcTask
     */
    public CheckinNfcTask(Context context, String token, String nfc, String workSpaceId) {
        super(context, token);
        nfcId = nfc;
        this.workSpaceId = workSpaceId;
    }

    /**
     * Builds the {@link CheckinNfcTask} URL
     */
    @Override
    protected String getRequestUrl() {
        return "https://api.service.example/marvel/v1/device?type=checkin";
    }

    /**
     * Building JSON Object
     */
    @Override
    protected JSONObject getRequestJson() {

        JSONObject jsonBody = new JSONObject();
        try {
            // With org.json, putting a null value removes the key, so a null id is left out of the
            // body instead of being sent as null.
            jsonBody.put("nfcId", nfcId);
            jsonBody.put("workspaceId", workSpaceId);
        } catch (JSONException e) {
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

        // Bearer token comes from the constructor; profile values fill the connection, name and
        // email headers.
        reqHeaders.put("Authorization", "Bearer " + authToken);
        reqHeaders.put("sharp-connection", profileData.getMarvelConnection());
        reqHeaders.put("sharp-name", profileData.getUserName());
        reqHeaders.put("sharp-useremail", profileData.getEmail());
        reqHeaders.put("Content-Type", "application/json");
        reqHeaders.put("x-device-category", "mobile");
        // Language code of the device's default locale, for example "ja" on a Japanese-locale
        // device.
        reqHeaders.put("x-mobile-lang", Locale.getDefault().getLanguage());
        reqHeaders.put("x-app-version", "3.10.10");
        reqHeaders.put("x-os-name", "Android");
        reqHeaders.put("x-os-version", MarvelMobileConst.deviceOSVersion);

        return reqHeaders;
    }

    /**
     * The method type
     * */
    @Override
    protected int getRequestMethod() {
        return Request.Method.POST;
    }


}
