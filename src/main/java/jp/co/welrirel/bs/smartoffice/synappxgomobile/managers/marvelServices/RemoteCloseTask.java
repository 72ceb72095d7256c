/*
 * Asks one device to close a set of its remote content sessions with a single showcontent message,
 * then reports the outcome for each session. The constructor takes the device id and session list
 * from a RemoteFileDeviceList. getRequestJson picks a close type for each session from its mime
 * type and agent version. parseResponse turns each entry of the reply's result array into a
 * RemoteOpItem, and each request gets one attempt with a 60-second timeout.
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

public class RemoteCloseTask extends MarvelCommonTask {
    private String deviceId;
    private List<RemoteFileItem> remoteFileItems;
    private int timeOutSec = 10000;

    /**
     * This constructor initializes the task and sets the context and tag.
     * @param context The application context;
     * @param tag The task tag name;
     */
    public RemoteCloseTask(Context context, String tag, RemoteFileDeviceList remoteFileDevice){
        super(context, tag);
        // remoteFileDevice must be non-null; its device id and session list are read once here.
        this.deviceId = remoteFileDevice.getDeviceId();
        this.remoteFileItems = remoteFileDevice.getRemoteFileItems();
        // Always replaces the 10000 ms default, so every close waits up to 60 seconds.
        timeOutSec=60000;
    }

    @Override
    protected String getRequestUrl() {
        // Before setup activation the fixed endpoint is used; afterwards the profile's
        // send-message format string is used, with its placeholder filled by the device id.
        if(!profileData.getSetupActivated())
            return String.format("https://api.service.example/marvel/v1/devices/%s/message", this.deviceId);
        else
            return String.format(profileData.getSendMessage(), deviceId);
    }

    @Override
    protected JSONObject getRequestJson() {
        JSONObject body = new JSONObject();
        try {
            body.put("action", "showcontent");

            JSONArray contentInfo = new JSONArray();
            // One contentInfo entry per session, in list order; an empty list sends an empty
            // array.
            for (int i=0; i<remoteFileItems.size(); i++) {
                JSONObject item = new JSONObject();
                item.put("sessionId", remoteFileItems.get(i).getSessionId());

                String mimeType = remoteFileItems.get(i).getMimeType();
                String agVer = remoteFileItems.get(i).getAgentVersion();
                if (Utils.isPdfFileType(mimeType)) {
                    // A PDF gets close when checkAgentVersion against 2.7 returns 1, and
                    // remote_pdf_exit_save for any other result; images get remote_image_exit, and
                    // all other types get close.
                    if (Utils.checkAgentVersion(agVer, "2.7") == 1)
                        item.put("type", "close");
                    else
                        item.put("type", "remote_pdf_exit_save");
                }
                else if (Utils.isImageFileType(mimeType))
                    item.put("type", "remote_image_exit");
                else
                    item.put("type", "close");
                contentInfo.put(item);
            }
            body.put("contentInfo", contentInfo);
        } catch (JSONException e) {
            // On a JSONException the body built so far is returned.
            e.printStackTrace();
        }
        return body;
    }

    @Override
    protected Map<String, String> addHeaders() {
        // The profile's connection, user name and email are sent as extra headers.
        Map<String, String> headerss = new HashMap<>();
        headerss.put("sharp-connection", profileData.getMarvelConnection());
        headerss.put("sharp-name", profileData.getUserName());
        headerss.put("sharp-useremail", profileData.getEmail());
        return headerss;
    }

    /**
     * This method returns the default retry policy for task.
     * @return The DefaultRetryPolicy object.
     */
    @Override
    protected RetryPolicy getRetryPolicy() {
        return new DefaultRetryPolicy(timeOutSec,0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    }

    /**
     * This method parses the success response and
     * returns the RemoteOpItem list.
     * @param jsonObject The response JSON object.
     * @return The RemoteOpItem object list.
     */
    @Override
    protected Object parseResponse(JSONObject jsonObject) {
        ArrayList<RemoteOpItem> list = new ArrayList<>();
        try {
            JSONArray resultArray = jsonObject.getJSONArray("result");
            for (int i=0; i<resultArray.length(); i++) {
                JSONObject resultJson = resultArray.getJSONObject(i);
                // The session id stays empty when the key is missing.
                String sessionIdStr = "", errorCode="";
                String errorStr = "";
                // error defaults to true, so an entry without an error key counts as failed.
                boolean error = true;

                if (resultJson.has("sessionId"))
                    sessionIdStr = resultJson.getString("sessionId");
                if (resultJson.has("error"))
                    error = resultJson.getBoolean("error");
                // The message is read from the errorStr key, not from errorMessage as in
                // MeetingControlTask.
                if (resultJson.has("errorStr"))
                    errorStr = resultJson.getString("errorStr");
                if (resultJson.has("errorCode"))
                    errorCode = resultJson.getString("errorCode");
                // For code 101 the agent name replaces the message when present, whether or not
                // error is set.
                if (errorCode.equalsIgnoreCase("101"))  //agent is not connected
                    if (resultJson.has("agentName"))
                        errorStr = resultJson.getString("agentName");

                // One item per result entry, in reply order.
                RemoteOpItem item = new RemoteOpItem(sessionIdStr, error, errorStr, errorCode);
                list.add(item);
            }
        } catch (JSONException e) {
            // A missing result array or a bad entry stops parsing, and the items built so far are
            // returned.
            e.printStackTrace();
        }
        return list;
    }

    /**
     * This method returns the POST method value.
     * @return The POST method INT value.
     */
    @Override
    protected int getRequestMethod() {
        return Request.Method.POST;
    }
}
