/*
 * Fetches the device list for one workspace and turns it into a sorted list of DeviceDataItem
 * objects stored back on a WorkSpaceItem. getRequestUrl picks the endpoint from the workspace id
 * and the setup state in profileData. parseResponse then reads each JSON entry, updates the
 * workspace's check-in and all-devices-configured flags, and adds a virtual check-in device for
 * workspaces whose category is not "special". It returns the same workSpaceItem it wrote into, so
 * a caller that passed an item to the constructor sees that object changed.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.DeviceDataItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.WorkSpaceItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.MarvelCommonListTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creating devices object by parsing JSONObject
 *
 */
public class GetDeviceListTask extends MarvelCommonListTask {

    /**
     * Shared between the URL builder and parseResponse; the workspace constructor replaces it with
     * the caller's item, while the meeting constructor keeps this freshly built one.
     */
    private WorkSpaceItem workSpaceItem = new WorkSpaceItem();

    /**
     * Used only in the URL without a workspace id, where it is appended as the mip query value,
     * for example "...&mip=true".
     */
    private boolean meetingInProgress = false;

    /**
     * Constructor
     *
     * @param authToken    authToken to connect to server
     * @param context      Application Context
     * @param workSpaceItem workspace Item
     */
    public GetDeviceListTask(Context context, String authToken, WorkSpaceItem workSpaceItem) {
        super(context, authToken);
        this.workSpaceItem = workSpaceItem;
    }

    /**
     * Constructor
     *
     * @param authToken    authToken to connect to server
     * @param context      Application Context
     * @param meetingInProgress      meeting state
     */
    public GetDeviceListTask(Context context, String authToken, boolean meetingInProgress) {
        super(context, authToken);
        this.meetingInProgress = meetingInProgress;
    }

    @Override
    protected String getRequestUrl() {
        // Three outcomes: no space id gives the agent-type list carrying the meeting flag;
        // otherwise, if setup is not activated, the fixed list URL takes a workspaceId query; if
        // it is activated, the id is appended directly to the prefix that
        // profileData.getDeviceList() returns.
        if(workSpaceItem.getSpaceId() == null)
            return "https://api.vendor.example/marvel/v1/devices/list?type=iwbagent&mip=" + meetingInProgress;
        else{
            return !profileData.getSetupActivated() ? "https://api.vendor.example/marvel/v1/devices/list?workspaceId=" + workSpaceItem.getSpaceId() : profileData.getDeviceList() + workSpaceItem.getSpaceId();
        }
    }

    @Override
    protected Map<String, String> addHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json, text/plain, */*");
        return headers;
    }

    @Override
    protected Object parseResponse(JSONArray jsonArray) {
        ArrayList<DeviceDataItem> deviceList = new ArrayList<>();
        // Starts true and is only ever set to false, once any entry lacks nfcInfo, so a single
        // unconfigured device marks the whole workspace unconfigured.
        Boolean deviceConfigured = true;
        Boolean isCheckIn = false;
        // A JSONException in any entry skips only that entry, because deviceList.add comes last in
        // the try block; flags already changed by that entry stay changed.
        for (int i = 0; i < jsonArray.length(); i++) {
            DeviceDataItem item = new DeviceDataItem();
            try {
                JSONObject object = jsonArray.getJSONObject(i);
                String deviceId = object.getString("deviceId");
                // tags.marvelProperties is required; if it is missing, the entry is dropped
                // through the catch below.
                JSONObject marvelProperties = object.getJSONObject("tags").getJSONObject("marvelProperties");
                String iotAgentName = "";
                String nfcTagId = "";
                String deviceName = "";
                String networkAddress = "";
                String deviceType = "";

                if(marvelProperties.has("agentInfo")){
                    iotAgentName  = marvelProperties.getJSONObject("agentInfo").getString("name");
                }
                if(marvelProperties.has("nfcInfo")){
                    Iterator<?> temp = marvelProperties.getJSONObject("nfcInfo").keys();
                    // Only the first key of nfcInfo is taken as the tag id; an empty nfcInfo
                    // object leaves the tag id empty.
                    nfcTagId = temp.hasNext() ? (String) temp.next() : "";
                }
                if(marvelProperties.has("deviceInfo")){
                    deviceName = marvelProperties.getJSONObject("deviceInfo").getString("ModelName");
                    networkAddress = marvelProperties.getJSONObject("deviceInfo").getString("NetworkAddress");
                }
                Boolean isNfcConfigured = false;
                if(marvelProperties.has("nfcInfo")){
                    // getJSONObject throws rather than returning null, so this is true whenever
                    // nfcInfo is present as an object.
                    isNfcConfigured =  marvelProperties.getJSONObject("nfcInfo") != null ? true : false;
                }else{
                    deviceConfigured = false;
                }

                // deviceType is mandatory; a "checkin" entry in any case sets both the workspace
                // flag and the local isCheckIn used after the loop.
                deviceType = marvelProperties.getString("deviceType");
                if(deviceType.equalsIgnoreCase("checkin")){
                    workSpaceItem.setCheckIn(true);
                    isCheckIn = true;
                }

                // Kept as a string rather than a boolean. Each nested layer is checked with has,
                // so any missing level leaves the defaults "false" and "".
                String meetingInProgress = "false";
                String meetingId ="";
                if(object.has("properties")){
                    if(object.getJSONObject("properties").has("reported")){
                        JSONObject reported = object.getJSONObject("properties").getJSONObject("reported");
                        if(reported.has("agentState")){
                            JSONObject agentState = reported.getJSONObject("agentState");
                            if(agentState.has("meetingClient")){
                                JSONObject meetingClient = agentState.getJSONObject("meetingClient");
                                if(meetingClient.has("meetingInProgress")){
                                    meetingInProgress = meetingClient.getString("meetingInProgress");
                                }
                                if(meetingClient.has("meetingId")){
                                    meetingId = meetingClient.getString("meetingId");
                                }
                            }
                        }
                    }

                }
                item.setDeviceId(deviceId);
                item.setDeviceName(deviceName);
                item.setIotAgentName(iotAgentName);
                item.setNfcConfigured(isNfcConfigured);
                item.setDeviceType(deviceType);
                item.setNetworkAddress(networkAddress);
                item.setNfcTagId(nfcTagId);
                item.setMeetingInProgress(meetingInProgress);
                item.setMeetingId(meetingId);
                deviceList.add(item);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Boolean result = deviceConfigured ? true: false;
        workSpaceItem.setAllDevicesConfigured(result);
        // Only non-"special" workspaces get the virtual check-in entry, which has only its type
        // and a false NFC flag set.
        if(!workSpaceItem.getCategory().equalsIgnoreCase("special")) {
            DeviceDataItem checkInDevice = new DeviceDataItem();
            checkInDevice.setDeviceType("checkin");
            checkInDevice.setNfcConfigured(false);
            deviceList.add(checkInDevice); // Adding Check In virtual device
            // Because a "checkin" entry already set the flag to true, this clears the flag exactly
            // when the response had no "checkin" device; for example, a flag set to true by room
            // data but missing here becomes false.
            if(!workSpaceItem.getCheckIn() || isCheckIn == false){
                workSpaceItem.setCheckIn(false);
            }
        }
        // The order comes from Utils.updateDeviceListOrder, and the sorted list replaces the
        // workspace's device list.
        ArrayList<DeviceDataItem> sortedDeviceList = Utils.updateDeviceListOrder(deviceList);
        workSpaceItem.setDeviceDataItem(sortedDeviceList);
        return workSpaceItem;
    }
}
