/*
 * Registers this device for push notifications by POSTing its push instance id and its Firebase
 * Cloud Messaging token to a fixed endpoint. The reply object is handed back to the base task
 * unchanged.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices;

import android.content.Context;

import com.android.volley.Request;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.MarvelCommonTask;

import org.json.JSONException;
import org.json.JSONObject;

public class FCMv1RegistrationTask extends MarvelCommonTask {
    String devicePushId;
    String fcmToken;

    /**
     * The instance id becomes the body's deviceId field, and the token becomes its
     * fcmV1RegistrationId field.
     */
    public FCMv1RegistrationTask(Context context, String tag, String fcmToken, String intance_ID) {
        super(context, tag);
        this.fcmToken = fcmToken;
        this.devicePushId = intance_ID;
    }

    @Override
    protected String getRequestUrl() {
        return "https://api.service.example/marvel/v1/registertonotificationhub";
    }

    @Override
    protected JSONObject getRequestJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("deviceId", devicePushId);
            object.put("fcmV1RegistrationId", fcmToken);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Returns the received object itself, so callers get the server's whole reply.
     */
    @Override
    protected Object parseResponse(JSONObject jsonObject) {
        try {
            if (jsonObject.has("deviceId")) {
                jsonObject.getString("deviceId");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    protected int getRequestMethod() {
        return Request.Method.POST;
    }
}
