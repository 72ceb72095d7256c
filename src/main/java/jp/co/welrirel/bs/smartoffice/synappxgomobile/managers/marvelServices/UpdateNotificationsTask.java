package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices;

import android.content.Context;

import com.android.volley.Request;

import java.util.HashMap;
import java.util.Map;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.MarvelCommonTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns one push notification event of the signed-in user on or off. The response is passed on
 * as it came: {"result":[{"status":..., "eventResults":{...}}]}.
 */
public class UpdateNotificationsTask extends MarvelCommonTask {

    /**
     * The event: agentErrors, agentUpdateComplete or agentUpdateReady.
     */
    private String key;
    /**
     * "enabled" or "disabled".
     */
    private String value;

    public UpdateNotificationsTask(Context context, String authToken, String key, String value) {
        super(context, authToken);
        this.key = key;
        this.value = value;
    }

    /**
     * The same subscriptions resource GetNotificationSettingsTask reads.
     */
    @Override
    protected String getRequestUrl() {
        return "https://api.vendor.example/marvel/v1/subscriptions/me";
    }

    @Override
    protected int getRequestMethod() {
        return Request.Method.PUT;
    }

    @Override
    protected JSONObject getRequestJson() {
        JSONObject jsonBody = new JSONObject();
        try {
            JSONObject eventOptions = new JSONObject();
            eventOptions.put(key, value);
            jsonBody.put("type", "push");
            jsonBody.put("event_options", eventOptions);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonBody;
    }

    @Override
    protected Map<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + authToken);
        headers.put("Content-Type", "application/json");
        return headers;
    }
}
