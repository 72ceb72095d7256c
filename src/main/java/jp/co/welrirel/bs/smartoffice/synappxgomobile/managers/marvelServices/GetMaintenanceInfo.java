/*
 * Reads a public status file without an auth token and applies a maintenance notice when one is
 * present. The "maintenance-info" value is itself JSON text, which parseResponse parses a second
 * time. When its mode reads MAINTENANCE, the mode, slot, start and end times are copied into
 * profileData and saved to sharedPreferences. The raw nested string is returned either way.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.MarvelCommonTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * API call for fetching the maintenance information
 */
public class GetMaintenanceInfo extends MarvelCommonTask {

    public GetMaintenanceInfo(Context context, boolean status) {
        // Passes a null token, so requests from this task carry no bearer credential; getHeaders
        // below also returns an empty map.
        super(context, null);
    }

    @Override
    protected String getRequestUrl() {
        return "https://status.vendor.example/maintenance_info.json";
    }

    @Override
    protected Object parseResponse(JSONObject jsonObject) {
        String mainInfo = "";
        try {
            if(jsonObject.has("maintenance-info")) {
                mainInfo = jsonObject.getString("maintenance-info");
            }

            // A missing key, a text that is not valid JSON, or a missing field throws here or
            // below; every such failure is caught, profileData stays unchanged, and mainInfo is
            // returned as it was read.
            JSONObject obj = new JSONObject(mainInfo);

            String maintenance_mode = obj.getString("maintenance-mode");
            String maintenance_slot = obj.getString("maintenance-slot");
            String startDate = obj.getString("startdatetime");
            String endDate = obj.getString("enddatetime");
            // Any other mode leaves earlier saved maintenance values untouched rather than
            // clearing them.
            if(maintenance_mode.equalsIgnoreCase("MAINTENANCE")){
                profileData.setmMode(maintenance_mode);
                profileData.setmSlot(maintenance_slot);
                profileData.setmStartDate(startDate);
                profileData.setmEndtDate(endDate);
                profileData.setProfileData(sharedPreferences);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return mainInfo;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return doInBackgroundImpl(params);
    }

    @Override
    protected Map<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        return headers;
    }
}
