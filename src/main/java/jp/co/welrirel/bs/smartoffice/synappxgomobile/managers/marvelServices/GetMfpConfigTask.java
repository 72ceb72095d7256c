/*
 * Requests the install status and returns a Boolean from its "mfpagent" field, which defaults to
 * false.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices;

import android.content.Context;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.MarvelCommonTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task to get the MFP Status
 *
 */
public class GetMfpConfigTask extends MarvelCommonTask {

    public GetMfpConfigTask(Context context, String authToken) {
        super(context, authToken);
    }

    @Override
    protected String getRequestUrl() {
        return "https://api.vendor.example/marvel/v1/install-status";
    }

    @Override
    protected Object parseResponse(JSONObject jsonObj) {
        boolean mfpConfigured = false;
        try {
            if(jsonObj.has("mfpagent")) {
                // A value that getBoolean cannot read is caught, and the default false is
                // returned.
                mfpConfigured = jsonObj.getBoolean("mfpagent");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mfpConfigured;
    }

}
