/*
 * Turns a JSON array of spaces into a list of WorkSpaceItem objects. Each element's id, name,
 * email and optional category are copied. The check-in and device-configured flags come from the
 * matching entry in the caller's known list when the id matches, and otherwise from the response's
 * NFC data. When the Meet-active option is set, only spaces whose license is activated are kept.
 * Elements that fail to parse are skipped and the loop continues.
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
import org.json.JSONObject;

public class GetSpaceListTask extends MarvelCommonListTask {
    /**
     * Caller-supplied known workspaces, held by reference; an entry whose id matches a response id
     * case-insensitively supplies allDevicesConfigured and checkIn in place of the response
     * values.
     */
    private ArrayList<WorkSpaceItem> workSpaceData;
    /**
     * When true, parseResponse keeps only spaces whose licenseInfo.isActivated is true; when false
     * every parsed space is kept.
     */
    private Boolean isMeetActiveWorkspace;

    public GetSpaceListTask(Context context, String requestTag, ArrayList<WorkSpaceItem> spaceList, Boolean isMeetActive) {
        super(context, requestTag);
        workSpaceData = spaceList;
        isMeetActiveWorkspace = isMeetActive;
    }

    @Override
    protected String getRequestUrl() {
        // Until setup is activated a fixed list endpoint is used; afterwards the URL stored in the
        // profile data is used.
        if(!profileData.getSetupActivated()) {
            return "https://backend.example/rmi/v1/rooms/list?type=fetchall";
        } else {
            return profileData.getSpaceList();
        }
    }

    @Override
    protected Map<String, String> addHeaders() {
        Map<String, String> headersToAdd = new HashMap<>();
        headersToAdd.put("Accept", "application/json, text/plain, */*");

        return headersToAdd;
    }

    @Override
    protected int getRequestMethod() {
        return Request.Method.POST;
    }

    @Override
    protected Object parseResponse(JSONArray response) {
        ArrayList<WorkSpaceItem> workSpaceList = new ArrayList<>();
        for (int k = 0; k < response.length(); k++) {
            // Stays empty when the element has no NFCInfo; it is only read in branches where
            // NFCInfo exists.
            String workspaceAllDevicesConfig = "";
            WorkSpaceItem wsi = new WorkSpaceItem();
            // Any JSON failure inside this block, such as a missing id, spaceInfo, name, email,
            // connectedDevices.nfc.isExists or licenseInfo.isActivated, drops just this element.
            try {
                // Get current json object
                JSONObject spaceObj = response.getJSONObject(k);
                if (spaceObj.has("NFCInfo")) {
                    workspaceAllDevicesConfig = spaceObj.getJSONObject("NFCInfo").getString("isConfigured");
                }

                //Get name and email Id string
                String workspaceSpaceId = spaceObj.getString("id");
                JSONObject spaceInfoObject = spaceObj.getJSONObject("spaceInfo");
                String workspaceSpaceName = spaceInfoObject.getString("name");
                String workspaceSpaceEmail = spaceInfoObject.getString("email");
                // category is optional and defaults to an empty string.
                String category = "";
                if(spaceInfoObject.has("category")) {
                    category = spaceInfoObject.getString("category");
                }

                //Set name and email Id
                wsi.setSpaceId(workspaceSpaceId);
                wsi.setSpaceName(workspaceSpaceName);
                wsi.setSpaceEmail(workspaceSpaceEmail);
                wsi.setCategory(category);

                //Get check in value
                Boolean workSpaceCheckIn = spaceObj.getJSONObject("connectedDevices").getJSONObject("nfc").getBoolean("isExists");
                Boolean spaceDataFlag = false;

                // A null or empty known list falls through to the else branch, so every value then
                // comes from the response.
                if (workSpaceData != null && !workSpaceData.isEmpty()) {
                    for(WorkSpaceItem ws: workSpaceData){
                        // On a match, workspaceInfo is not set on the new item; only
                        // allDevicesConfigured and checkIn are copied.
                        if (workspaceSpaceId.equalsIgnoreCase(ws.getSpaceId())) {
                            //Set check in and workspace info value from workspace data list
                            wsi.setAllDevicesConfigured(ws.getAllDevicesConfigured());
                            wsi.setCheckIn(ws.getCheckIn());
                            //Values already taken from the known workspace item
                            spaceDataFlag = true;
                            break;
                        }
                    }
                    //Will go here only when same workspace id is not present
                    if (!spaceDataFlag) {
                        // This block repeats the else branch below; a change to how the response
                        // is read must be made in both places.
                        if (!spaceObj.has("NFCInfo")) {
                            // With no NFCInfo the space counts as fully configured and its info is
                            // the literal text "null".
                            wsi.setWorkspaceInfo("null");
                            wsi.setAllDevicesConfigured(true);
                        } else {
                            // Only a case-insensitive "false" marks the space unconfigured:
                            // "FALSE" gives false, while "true" or any other text gives true. The
                            // raw text is kept as workspaceInfo.
                            wsi.setAllDevicesConfigured(!workspaceAllDevicesConfig.equalsIgnoreCase("false"));
                            wsi.setWorkspaceInfo(workspaceAllDevicesConfig);
                        }
                        wsi.setCheckIn(workSpaceCheckIn);
                    }
                } else {
                    //No known workspace data, so values come from the response only
                    if (!spaceObj.has("NFCInfo")) {
                        wsi.setWorkspaceInfo("null");
                        wsi.setAllDevicesConfigured(true);
                    } else {
                        wsi.setAllDevicesConfigured(!workspaceAllDevicesConfig.equalsIgnoreCase("false"));
                        wsi.setWorkspaceInfo(workspaceAllDevicesConfig);
                    }
                    wsi.setCheckIn(workSpaceCheckIn);
                }

                //Meet license status of the workspace
                Boolean isMeetActivatedFlag = spaceObj.getJSONObject("licenseInfo").getBoolean("isActivated");
                // isMeetActiveWorkspace is unboxed here, so the constructor argument is expected
                // to be non-null.
                if (isMeetActiveWorkspace) {
                    if (isMeetActivatedFlag) {
                        workSpaceList.add(wsi);
                    }
                } else {
                    workSpaceList.add(wsi);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The result can be shorter than the response, and an empty array gives an empty list.
        return workSpaceList;
    }

}
