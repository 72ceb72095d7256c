/*
 * Retrieves the user's collaboration spaces with a POST and builds one WorkSpaceItem per entry.
 * Each item gets its id, its NFC configuration status and its check-in flag. Entries that fail
 * JSON parsing are dropped, and the resulting list is returned.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices;

import android.content.Context;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.WorkSpaceItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.MarvelCommonListTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This Class is responsible to call get collaboration spaces end point and parse data
 */
public class GetRoomDataTask extends MarvelCommonListTask {

  public GetRoomDataTask(Context context, String authToken) {
    super(context, authToken);
  }

  @Override
  protected String getRequestUrl() {
    // When setup is activated, the whole URL comes from profileData.getSpaceList(); otherwise the
    // fixed list endpoint is used.
    return !profileData.getSetupActivated() ? "https://api.vendor.example/marvel/v1/roomsdata/list" : profileData.getSpaceList();
  }

  @Override
  protected Map<String, String> addHeaders() {
    HashMap<String, String> headers = new HashMap<>();
    headers.put("Accept", "application/json, text/plain, */*");
    return headers;
  }

  @Override
  protected Object parseResponse(JSONArray jsonArray) {
    ArrayList<WorkSpaceItem> workspaces = new ArrayList<>();
    for (int i = 0; i < jsonArray.length(); i++) {
      WorkSpaceItem workSpaceItem = new WorkSpaceItem();
      try {
        JSONObject object = jsonArray.getJSONObject(i);
        // Kept as the raw string from "isConfigured", so values are compared as text.
        String nfcConfigured = "";
        if(object.has("NFCInfo")){
          nfcConfigured = object.getJSONObject("NFCInfo").getString("isConfigured");
        }
        workSpaceItem.setSpaceId(object.getString("id"));
        // Without NFCInfo, the workspace counts as fully configured and its info is set to the
        // literal text "null".
        if(!object.has("NFCInfo")){
          workSpaceItem.setWorkspaceInfo("null");
          workSpaceItem.setAllDevicesConfigured(true);
        }else{
          // Only "false", in any case, marks the space unconfigured; "true" or any other text,
          // such as "partial", counts as configured.
          workSpaceItem.setAllDevicesConfigured(nfcConfigured.equalsIgnoreCase("false") ? false : true);
          workSpaceItem.setWorkspaceInfo(nfcConfigured);
        }

        if(object.has("connectedDevices")){
          // If connectedDevices is present, both its nfc object and isExists are required; a
          // missing one drops the whole entry even though its id was already set.
          JSONObject nfc = object.getJSONObject("connectedDevices").getJSONObject("nfc");
          workSpaceItem.setCheckIn(nfc.getBoolean("isExists")); // Updating isExists Flag of check in device inside workspace item
        }
        workspaces.add(workSpaceItem);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return workspaces;
  }

  @Override
  protected int getRequestMethod() {
    return Request.Method.POST;
  }

}
