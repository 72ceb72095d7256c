/*
 * Looks up a device by an id read from an NFC tag or a QR code and turns the server's JSON array
 * reply into one DeviceDataItem. Extra headers tell the server where to push notifications and
 * whether this is an NFC tap flow or a check-in. On failure, getErrors maps known error codes and
 * HTTP statuses to messages chosen by how the id was read, and otherwise falls back to the base
 * task's handling. While parsing, the meeting client's installation status is also written into
 * the profile.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices;

import android.content.Context;

import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.backend.DataReader;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.DeviceDataItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.MarvelCommonListTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonServices.ErrorInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDeviceDetailsTask extends MarvelCommonListTask {
    /**
     * How the id was read; getErrors uses it to choose between the NFC and the QR code failure
     * message.
     */
    private DataReader.Type type;
    private String id;
    /**
     * getErrors compares DEVICE_INPUT_NOT_READY with the errorCode field of the error body, and
     * compares BAD_REQUEST, NFC_TAG_ID_NOT_CONFIGURED_FOR_DEVICE and
     * DEVICE_NOT_ASSOCIATED_TO_WORKSPACE with the HTTP status code.
     */
    protected static int UNEXPECTED_ERROR = 17;
    protected static int BAD_REQUEST = 400;
    protected static int NFC_TAG_ID_NOT_CONFIGURED_FOR_DEVICE = 21;
    protected static int DEVICE_NOT_ASSOCIATED_TO_WORKSPACE = 23;
    protected static int DEVICE_INPUT_NOT_READY = 101;
    public GetDeviceDetailsTask(Context context, String tag,
                                DataReader.Type type,
                                String id) {
        super(context, tag);
        this.type = type;
        this.id = id;
        enterLog = true;
    }

    @Override
    protected String getRequestUrl() {
        // The id is appended directly, so the profile's device information prefix needs its own
        // trailing separator; for example, id "abc" on the fixed endpoint gives
        // .../devices/abc/id.
        if(profileData.getSetupActivated())
            return profileData.getDeviceInformation() + id + "/id";
        else
            return "https://api.service.example/marvel/v1/devices/" + id + "/id";
    }

    @Override
    protected Map<String, String> addHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("notifyTo", profileData.getPushDeviceId());
        headers.put("nfcTapFlow", profileData.getNfcTapFlow());
        if (profileData.isCheckinAction())
            headers.put("nfcaction" ,"checkin");
        return headers;
    }

    @Override
    protected ErrorInfo getErrors(VolleyError error) {
        ErrorInfo errorInfo = null;
        String agentName ="";
        String errorMessage;
        int code = 0;
        int errorCode = 0;
        // Without a network response, for example on a timeout, code and errorCode stay 0, no
        // custom branch matches, and the base handling decides.
        if (error != null && error.networkResponse != null) {
            code = error.networkResponse.statusCode;
            // A body that is not JSON, or an errorCode that is not numeric, is only printed; the
            // status code is kept and errorCode stays 0.
            try {
                String jsonStr = new String(error.networkResponse.data, "utf-8");
                JSONObject errorObj = new JSONObject(jsonStr);
                // errorCode is read as a string and then parsed, so both "101" and 101 in the body
                // give the int 101.
                errorCode = errorObj.has("errorCode") ? Integer.parseInt(errorObj.getString("errorCode")) : 0;
                if (errorObj.has("params")) {
                    JSONObject errorParams = errorObj.getJSONObject("params");
                    if (errorParams.has("agentName")) {
                        agentName = errorParams.get("agentName").toString();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The errorCode check comes before the status check, so a 400 reply carrying errorCode 101
        // gets the agent-not-connected message with agentName filled in, or an empty name if
        // params had none.
        if (errorCode == DEVICE_INPUT_NOT_READY) {
            errorMessage = String.format(context.getString(R.string.error_agent_not_connected), agentName);
            errorInfo = new ErrorInfo(errorMessage, false);
        }else {
            // For any other read type, errorMessage stays null, errorInfo stays null, and the base
            // task builds the error below.
            if (code == BAD_REQUEST || code == NFC_TAG_ID_NOT_CONFIGURED_FOR_DEVICE || code == DEVICE_NOT_ASSOCIATED_TO_WORKSPACE) {
                errorMessage = null;
                if (type == DataReader.Type.NFC) {
                    errorMessage = context.getString(R.string.error_get_device_info_failed);
                } else if (type == DataReader.Type.QR_CODE) {
                    errorMessage = context.getString(R.string.error_failed_to_assoc_qr_code);
                }
                if (errorMessage != null) {
                    errorInfo = new ErrorInfo(errorMessage, false);
                }
            }
        }
        if (errorInfo == null) {
            errorInfo = super.getErrors(error);
        }
        return errorInfo;
    }

    @Override
    protected Object parseResponse(JSONArray deviceDetails) {
        // One item is shared by all entries and each parsed entry overwrites every field, so the
        // last entry that parses wins. An empty array returns a new item on which no setter was
        // called.
        DeviceDataItem di = new DeviceDataItem();

        for (int i = 0; i < deviceDetails.length(); i++) {
            // every entry starts from the defaults
            String deviceId = "";
            String networkAddress = "";
            String deviceType = "";
            String deviceName = "";
            String location = "";
            String connectedAgentName = "";
            String wsName = "";
            String wsEmail = "";
            String wsId = "";
            String meetingInProgress = "";
            String meetingId = "";
            String version = "";
            Boolean status = false;
            Boolean isLicenseInfoAvailable = false;
            String serviceStatus = "NotInstalled";
            // The setters come last in the try, so an entry that throws partway sets nothing, and
            // the item keeps the previous entry's values.
            try {
                JSONObject jsondev = deviceDetails.getJSONObject(i);
                deviceId = jsondev.has("deviceId")? jsondev.getString("deviceId"): "";
                // tags and marvelProperties are required, and getJSONObject throws if either is
                // missing; every other field is optional and falls back to its default.
                JSONObject item = jsondev.getJSONObject("tags");
                JSONObject mp = item.getJSONObject("marvelProperties");
                // ipAddress is only a fallback, because a NetworkAddress inside deviceInfo
                // overrides it below.
                networkAddress = mp.has("ipAddress") ? mp.getString("ipAddress") : "";
                deviceType = mp.has("deviceType") ? mp.getString("deviceType") : "";
                if (mp.has("deviceInfo")) {
                    JSONObject dev = mp.getJSONObject("deviceInfo");
                    deviceName = dev.has("ModelName") ? dev.getString("ModelName") : "";
                    location = dev.has("Location") ? dev.getString("Location") : "";
                    if (dev.has("NetworkAddress"))
                        networkAddress = dev.getString("NetworkAddress");
                }
                // Without agentInfo, the license status and availability keep their false
                // defaults. A licenseInfo without isActivated throws, and the whole entry is
                // skipped.
                if (mp.has("agentInfo")) {
                    JSONObject agentInfo = mp.getJSONObject("agentInfo");
                    connectedAgentName = agentInfo.has("name") ? agentInfo.getString("name") : "";
                    wsName = agentInfo.has("workSpaceName") ? agentInfo.getString("workSpaceName") : "";
                    wsId = agentInfo.has("workSpaceId") ? agentInfo.getString("workSpaceId") : "";
                    wsEmail = agentInfo.has("email") ? agentInfo.getString("email") : "";
                    if (agentInfo.has("licenseInfo")) {
                        status = agentInfo.getJSONObject("licenseInfo").getBoolean("isActivated");
                        isLicenseInfoAvailable = true;
                    } else {
                        isLicenseInfoAvailable = false;
                        status = false;
                    }
                }
                // meetingInProgress becomes "false" when meetingClient exists but lacks the field,
                // and stays "" when there is no meetingClient at all.
                if (jsondev.has("agentState")) {
                    if (jsondev.getJSONObject("agentState").has("meetingClient")) {
                        JSONObject meetingClient = jsondev.getJSONObject("agentState").getJSONObject("meetingClient");
                        if (meetingClient.has("meetingInProgress") && meetingClient.getString("meetingInProgress") != "null")
                            meetingInProgress = meetingClient.getString("meetingInProgress");
                        else
                            meetingInProgress = "false";
                        if (meetingClient.has("meetingId") && meetingClient.getString("meetingId") != "null")
                            meetingId = meetingClient.getString("meetingId");
                        if (meetingClient.has("version") && meetingClient.getString("version") != "null")
                            version = meetingClient.getString("version");
                        // The value is compared ignoring case, so "TRUE" counts as installed and
                        // any other text counts as not installed. The profile goes to
                        // setProfileData for each entry that carries the field.
                        if(meetingClient.has("vcInstallationStatus") && meetingClient.getString("vcInstallationStatus") != "null") {
                            String vcInstalledValue = meetingClient.getString("vcInstallationStatus");
                            profileData.setVCInstalled(vcInstalledValue.equalsIgnoreCase("true") ? true : false);
                            profileData.setProfileData(sharedPreferences);
                        }
                        if(meetingClient.has("serviceStatus") && meetingClient.getString("serviceStatus") != "null") {
                            // serviceStatus stays "NotInstalled" when the meeting client does not
                            // report it.
                            serviceStatus = meetingClient.getString("serviceStatus");
                        }
                    }
                }
                di.setDeviceId(deviceId);
                di.setNetworkAddress(networkAddress);
                di.setDeviceName(deviceName);
                di.setLocation(location);
                di.setDeviceType(deviceType);
                di.setIotAgentName(connectedAgentName);
                di.setWorkSpaceName(wsName);
                di.setWorkspaceEmail(wsEmail);
                di.setWorkSpaceID(wsId);
                di.setIsLicensedWorkspace(status);
                di.setIsLicenceInfoAvailable(isLicenseInfoAvailable);
                di.setMeetingInProgress(meetingInProgress);
                di.setMeetingId(meetingId);
                di.setVersion(version);
                di.setServiceStatus(serviceStatus);
                // The NFC tag id is the id that was looked up, not a value taken from the reply.
                di.setNfcTagId(id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return  di;
    }
}
