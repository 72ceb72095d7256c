package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RetryPolicy;

import java.util.ArrayList;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.PrintFileData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.MarvelCommonListTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This task class is used for polling the print files of a session
 * by sending its session id.
 */
public class PrintFilesPoolingTask extends MarvelCommonListTask {
    /**
     * Filled into the %s placeholder of the polling URL.
     */
    private String sessionId;

    /**
     * A short timeout with no retries suits repeated polling, since the next poll will try again.
     */
    public static final int TIMEOUT_MS = 2400;
    public static final int MAX_RETRIES = 0;
    public static final float BACKOFF_MULT = 1f;

    /**
     * This constructor initializes the task and sets the context and tag.
     * @param context The application context;
     * @param sessionId The session id for print.
     * @param tag The task tag name;
     */
    public PrintFilesPoolingTask(Context context, String sessionId, String tag){
        super(context, tag);
        this.sessionId = sessionId;
        // Errors are left to the caller because a failed poll is expected to be followed by
        // another one.
        this.handleErrors = false; // default error handling is disabled
    }

    /**
     * This method returns the request URL.
     * @return The request URL.
     */
    @Override
    protected String getRequestUrl() {
        // After setup is activated, the URL comes from a format string in the profile that must
        // contain one %s for the session id.
        if(!profileData.getSetupActivated())
            return String.format("https://api.service.example/metadata/v1/session/%s", this.sessionId);
        else
            return String.format(profileData.getPoolPrintFiles(), this.sessionId);
    }

    /**
     * This method returns the default retry policy for task.
     * @return The DefaultRetryPolicy object.
     */
    @Override
    protected RetryPolicy getRetryPolicy() {
        return new DefaultRetryPolicy(TIMEOUT_MS, MAX_RETRIES, BACKOFF_MULT);
    }

    @Override
    protected Object parseResponse(JSONArray jsonArray) {
        ArrayList<PrintFileData> itemList = new ArrayList<>();
        String id, Name, jobTime, date, time;
        try {
            for (int i=0; i<jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                JSONObject propObj = jsonObject.getJSONObject("Properties");
                Name = Utils.getString(propObj, "Name");
                jobTime = Utils.getString(propObj, "JobTime");
                date = Utils.getPrintFilesDate(context, jobTime);
                time = Utils.getPrintFilesTime(context, jobTime);
                id = Utils.getString(jsonObject, "ID");

                PrintFileData item = new PrintFileData(id, Name, jobTime, date, time);
                itemList.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return itemList;
    }
}
