package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices;

import android.content.Context;

import com.android.volley.Request;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.MarvelCommonTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Associates an NFC tag with a device, so a tap on the tag starts the given action ("mfp" or
 * "share") on that device. Check-in tags go through CheckinNfcTask instead.
 */
public class UpdateNfcTask extends MarvelCommonTask {

    private String nfcId;
    private String action;
    private String deviceId;

    public UpdateNfcTask(Context context, String token, String nfcId, String action, String deviceId) {
        super(context, token);
        this.nfcId = nfcId;
        this.action = action;
        this.deviceId = deviceId;
    }

    /**
     * Once setup is activated, the "Update NFC" pattern from the settings screen is used; it must
     * hold one %s for the device id.
     */
    @Override
    protected String getRequestUrl() {
        if (!profileData.getSetupActivated()) {
            return String.format("https://api.service.example/marvel/v1/devices/%s/nfc", deviceId);
        }
        return String.format(profileData.getUpdateNFCInfo(), deviceId);
    }

    @Override
    protected int getRequestMethod() {
        return Request.Method.POST;
    }

    @Override
    protected JSONObject getRequestJson() {
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("nfcId", nfcId);
            jsonBody.put("action", action);
            jsonBody.put("deviceId", deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonBody;
    }
}
