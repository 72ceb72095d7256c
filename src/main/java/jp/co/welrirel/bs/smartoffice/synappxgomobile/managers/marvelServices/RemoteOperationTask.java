/*
 * Sends a "showcontent" message to one device that names every remote file session with the same
 * command, then turns the per-session reply into RemoteOpItem entries. The constructor takes the
 * device id and the file items from a RemoteFileDeviceList. The overridden hooks then supply the
 * URL, the JSON body, the extra headers, a no-retry timeout policy and the POST method.
 * parseResponse maps the "result" array back to one item per entry.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RetryPolicy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.RemoteFileDeviceList;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.RemoteFileItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.RemoteOpItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.MarvelCommonTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteOperationTask extends MarvelCommonTask {
    private List<RemoteFileItem> remoteFileItems;
    private String deviceId;
    private String command;
    /**
     * DefaultRetryPolicy reads this as milliseconds. The constructor multiplies it by 6, so each
     * request gets 10000 × 6 = 60000 ms.
     */
    private int timeOutSec= 10000;

    public RemoteOperationTask(Context ctx, String authTkn, String cmd, RemoteFileDeviceList fileDeviceList) {
        super(ctx, authTkn);
        command = cmd;

        deviceId = fileDeviceList.getDeviceId();
        remoteFileItems = fileDeviceList.getRemoteFileItems();

        timeOutSec= timeOutSec * 6;
    }

    @Override
    protected String getRequestUrl() {
        // Until setup is activated, the fixed message endpoint is used. After that, the profile
        // supplies a format string whose single %s receives the device id.
        if (!profileData.getSetupActivated()) {
            return String.format("https://api.vendor.example/marvel/v1/devices/%s/message", deviceId);
        } else {
            return String.format(profileData.getSendMessage(), deviceId);
        }
    }

    @Override
    protected JSONObject getRequestJson() {
        JSONObject jsonBody = new JSONObject();

        try {
            jsonBody.put("action", "showcontent");
            jsonBody.put("mReqAt", Utils.getUtcTime());

            JSONArray contentInfo = new JSONArray();
            // Builds one contentInfo entry per file item, each with that item's session id and the
            // same command as its type. An empty list sends an empty array.
            for (int i=0; i < remoteFileItems.size(); i++) {
                JSONObject json = new JSONObject();
                json.put("sessionId", remoteFileItems.get(i).getSessionId());
                json.put("type", command);

                contentInfo.put(json);
            }

            jsonBody.put("contentInfo", contentInfo);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonBody;
    }

    @Override
    protected Map<String, String> addHeaders() {
        // Only these three profile values are added here; this method sets no authorization or
        // content type header.
        Map<String, String> headers = new HashMap<>();
        headers.put("sharp-connection", profileData.getMarvelConnection());
        headers.put("sharp-name", profileData.getUserName());
        headers.put("sharp-useremail", profileData.getEmail());

        return headers;
    }

    @Override
    protected RetryPolicy getRetryPolicy () {
        // Zero retries with a 1.0 multiplier: a request with no answer within 60000 ms fails once
        // and is not sent again.
        return new DefaultRetryPolicy(timeOutSec,
                0,
                1.0F);
    }

    @Override
    protected Object parseResponse(JSONObject response) {
        List<Object> result = new ArrayList<>();
        try {
            JSONArray jsonArray = response.getJSONArray("result");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                // These defaults apply when a key is missing. error counts as true, and the
                // message and code stay empty, so an entry with no error field is reported as
                // failed.
                String sessionId = "";
                boolean error = true;
                String errorMsg = "";
                String errorCode = "";

                if (obj.has("sessionId")) {
                    // Kept as sent; it stays empty when absent.
                    sessionId = obj.getString("sessionId");
                }
                if (obj.has("error")) {
                    error = obj.getBoolean("error");
                }
                if (obj.has("errorStr")) {
                    errorMsg = obj.getString("errorStr");
                }
                if (obj.has("errorCode")) {
                    errorCode = obj.getString("errorCode");
                }

                // For error code 101 the agent name is reported instead of the error text
                if (errorCode.equalsIgnoreCase("101")) {
                    if (obj.has("agentName")) {
                        errorMsg = obj.getString("agentName");
                    }
                }

                RemoteOpItem item = new RemoteOpItem(sessionId, error, errorMsg, errorCode);
                result.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    protected int getRequestMethod() {
        return Request.Method.POST;
    }
}
