/*
 * Builds and sends one device-message POST for a meeting or content action chosen by the action
 * string, then turns the reply into a result for the base task. The constructor fixes the action,
 * ids, attachments and a timeout. getRequestJson picks one of three body layouts from the action,
 * and getRetryPolicy applies the chosen timeout with no retries. preResponse and getExtraErrors
 * map a failed reply to a localized message. parseResponse either returns the reply or, for
 * showcontent, records the new attachment session in the local database, so the action field
 * steers every step.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RetryPolicy;

import java.util.ArrayList;
import java.util.List;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.backend.db.RemoteCloseFiles;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProfileData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.RemoteFileItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.meet.MeetingAttachmentFileItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.MarvelCommonTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.ResponseError;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonServices.ErrorInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This task class is used for controlling smart meeting.
 * The action can be 'sm-smcstart', 'sm-smcjoin' and 'sm-smcend'.
 * set/change volume Up/Down
 * Shows the information that a remote file being viewed on a device to all devices.
 */

public class MeetingControlTask extends MarvelCommonTask {
    private String deviceId;
    private String action;
    /**
     * Sent as m_Id for start, join, info and showcontent, and as settings.meetingId for the ps-
     * actions.
     */
    private String meetingId;
    /**
     * Sent as meetingId in the showcontent entry and in the settings of the start, join, info, end
     * and leave actions.
     */
    private String iCalUId;
    private String meetingOrganizer;
    private String webConfUrl;
    /**
     * Read only for start, join and info, where true gives meetingType adhoc and false gives
     * scheduled.
     */
    private Boolean isMeetNow=false;
    /**
     * Holds the web conference value for start, join and info, where it is added only when
     * non-empty; for ps-changepencolor the same field carries the pen color.
     */
    private String webConference;

    private String workspaceId;
    private String workspaceName;
    /**
     * Passed to Volley as the initial timeout in milliseconds: 10000 unless the constructor raises
     * it to 60000.
     */
    private int timeOutSec=10000;
    /**
     * Serialized as id and fileName pairs only for start, join and info; when null, an empty
     * attachments array is sent.
     */
    ArrayList<MeetingAttachmentFileItem> attachmentList;
    /**
     * Fills the showcontent entry and is copied into the database record in parseResponse; when
     * null, the entry has no attachment fields and nothing is recorded.
     */
    private MeetingAttachmentFileItem attachmentFileItem;

    /**
     * This constructor initializes the task and sets the context and tag.
     * enterLog is required for printing the response and other logs.
     * @param context The application context;
     * @param tag The task tag name;
     */
    public MeetingControlTask(Context context, String tag, String deviceId, String action, String meetingId, String iCalUId, Boolean isMeetNow, String meetingOrganizer, String webConference, MeetingAttachmentFileItem attachmentFileItem, ArrayList<MeetingAttachmentFileItem> attachmentList, String webConfUrl, String workspaceId, String workspaceName){
        super(context, tag);
        this.action = action;
        this.meetingId = meetingId;
        this.iCalUId = iCalUId;
        this.webConfUrl = webConfUrl;
        this.meetingOrganizer = meetingOrganizer;
        this.isMeetNow = isMeetNow;
        // The profile is loaded from the private MarvelMobile preferences and used for body fields
        // and for saving the VC installation flag after a reply.
        this.sharedPreferences = this.context.getSharedPreferences("MarvelMobile", Context.MODE_PRIVATE);
        this.profileData = ProfileData.getInstance(this.sharedPreferences);
        this.deviceId = deviceId;

        this.workspaceId = workspaceId;
        this.workspaceName = workspaceName;
        this.webConference = webConference;
        this.attachmentFileItem = attachmentFileItem;
        this.attachmentList = attachmentList;
        // action must be non-null because it is dereferenced here; start, end and showcontent get
        // 60000 ms, while for example sm-smcjoin keeps 10000 ms.
        if(action.equals("sm-smcstart")||action.equals("sm-smcend")||action.equals("showcontent"))
            timeOutSec=60000;
        enterLog = true;
    }

    /**
     * This method returns the POST request URL.
     * @return The POST request URL.
     */
    @Override
    protected String getRequestUrl() {
        // Always the fixed endpoint with the device id filled in; unlike RemoteCloseTask, it does
        // not switch to a profile URL after setup activation.
        return String.format("https://api.service.example/marvel/v1/devices/%s/message", this.deviceId);
    }

    /**
     * This method returns the POST request body.
     * @return The POST request body.
     */
    @Override
    protected JSONObject getRequestJson() {
        JSONObject jsonBody = new JSONObject();
        try {
            // The showcontent body holds the action, a request time, a one-element contentInfo
            // array describing the meeting attachment, and workspaceInfo.
            if(action.equals("showcontent")) {
                jsonBody.put("action",this.action);
                jsonBody.put("mReqAt", Utils.getUtcTime());

                JSONArray contentInfo = new JSONArray();
                JSONObject infoObj = new JSONObject();
                infoObj.put("m_Id",meetingId);
                infoObj.put("sourceid","File");
                infoObj.put("sourcetype","Meeting");
                // Without an attachment the entry still goes out with the meeting ids, organizer
                // and upload flag, but without attachmentId, fileName or mimetype.
                if(attachmentFileItem != null) {
                    infoObj.put("attachmentId", attachmentFileItem.getFileId());
                    infoObj.put("fileName", attachmentFileItem.getFileName());
                    infoObj.put("mimetype",attachmentFileItem.getFileType());
                }
                infoObj.put("meetingId",iCalUId);
                infoObj.put("meetingOrganizer",meetingOrganizer);
                infoObj.put("uploadFilesRequired",profileData.getMeetUploadFilesRequired());
                contentInfo.put(infoObj);
                jsonBody.put("contentInfo",contentInfo);

                JSONObject workspaceInfo = new JSONObject();
                workspaceInfo.put("name", workspaceName);
                workspaceInfo.put("id", workspaceId);
                jsonBody.put("workspaceInfo",workspaceInfo);
            }
            else if(action.equals("ps-open") || action.equals("ps-close") || action.equals("ps-saveaspdf") || action.equals("ps-changepencolor") || action.equals("ps-movenext") || action.equals("ps-moveprevious") || action.equals("ps-clear")) {
                String pencolor = webConference;
                jsonBody.put("action",this.action);
                jsonBody.put("mReqAt", Utils.getUtcTime());

                JSONObject settingsObj = new JSONObject();
                settingsObj.put("meetingId",meetingId);
                if(action.equals("ps-open"))
                    settingsObj.put("meetingOrganizer",meetingOrganizer);
                if(action.equals("ps-changepencolor"))
                    settingsObj.put("color",pencolor);
                jsonBody.put("settings",settingsObj);

                if(action.equals("ps-open")) {
                    JSONObject workspaceInfo = new JSONObject();
                    workspaceInfo.put("name", workspaceName);
                    workspaceInfo.put("id", workspaceId);
                    jsonBody.put("workspaceInfo",workspaceInfo);
                }

            } else {
                // auto-screen-share is sent under the name sm-smcstartpresenting, but the checks
                // below still test the original action, so it gets the presenting settings with
                // IsFromContentScreen true.
                if (action.equalsIgnoreCase("auto-screen-share") )
                    jsonBody.put("action", "sm-smcstartpresenting");
                else
                    jsonBody.put("action", this.action);

                jsonBody.put("mReqAt",Utils.getUtcTime());

                // workspaceInfo is added only for start, join and info.
                if (action.equals("sm-smcstart") || action.equals("sm-smcjoin") || action.equals("sm-smcinfo")) {
                    JSONObject workspaceInfo = new JSONObject();
                    workspaceInfo.put("name", workspaceName);
                    workspaceInfo.put("id", workspaceId);
                    jsonBody.put("workspaceInfo", workspaceInfo);
                }

                if (action.equals("sm-smcstart") || action.equalsIgnoreCase("sm-smcjoin") || action.equalsIgnoreCase("sm-smcinfo") || action.equalsIgnoreCase("sm-smcend") || action.equalsIgnoreCase("sm-smcleave")) {
                    JSONObject settingsObj = new JSONObject();
                    // End and leave carry only meetingId, taken from iCalUId; start, join and info
                    // get the full settings below.
                    if (!action.equals("sm-smcstart") && !action.equals("sm-smcjoin") && !action.equals("sm-smcinfo")) {
                        settingsObj.put("meetingId", iCalUId);
                    } else {
                        settingsObj.put("startType", profileData.getMeetingStartType());
                        settingsObj.put("m_Id", meetingId);//this is for on-device meeting id
                        settingsObj.put("meetingId", iCalUId);
                        settingsObj.put("webConferenceUrl",webConfUrl);
                        if(isMeetNow)
                            settingsObj.put("meetingType","adhoc");
                        else
                            settingsObj.put("meetingType","scheduled");
                        // The refresh token goes into the request body, which is why logExclusions
                        // lists this key.
                        settingsObj.put("refreshToken", profileData.getRefreshToken());
                        if (webConference != null && !webConference.isEmpty()) {
                            settingsObj.put("webConference", webConference);
                        }
                        settingsObj.put("meetingOrganizer", meetingOrganizer);
                        settingsObj.put("uploadFilesRequired", profileData.getMeetUploadFilesRequired());

                        JSONArray attachmentArray = new JSONArray();
                        if(attachmentList!=null) {
                            for (MeetingAttachmentFileItem item : attachmentList) {
                                JSONObject attachmentObj = new JSONObject();
                                attachmentObj.put("id", item.getFileId());
                                attachmentObj.put("fileName", item.getFileName());
                                attachmentArray.put(attachmentObj);
                            }
                        }
                        // Present for start, join and info even when it is an empty array.
                        settingsObj.put("attachments", attachmentArray);
                    }

                    jsonBody.put("settings", settingsObj);
                }
                else if (action.equalsIgnoreCase("sm-smcextend")) {
                    JSONObject settingsObj = new JSONObject();
                    // Extend always asks for 30 minutes.
                    settingsObj.put("extendMin",30);
                    jsonBody.put("settings", settingsObj);
                }
                else if (action.equalsIgnoreCase("sm-sysvolumeincrease") || action.equalsIgnoreCase("sm-sysvolumedecrease")) {
                    JSONObject settingsObj = new JSONObject();
                    // Each volume request moves by a step of 1, in the direction the action names.
                    settingsObj.put("value",1);
                    jsonBody.put("settings", settingsObj);
                }
                else if(action.equalsIgnoreCase("sm-smcstartpresenting")||action.equalsIgnoreCase("auto-screen-share") ) {
                    JSONObject settingsObj = new JSONObject();
                    // True only for auto-screen-share; isTapped is always false here.
                    settingsObj.put("IsFromContentScreen",action.equalsIgnoreCase("auto-screen-share"));
                    settingsObj.put("isTapped",false);
                    jsonBody.put("settings", settingsObj);
                }
            }
        } catch (Exception e) {
            // Any exception while building is printed and the body filled so far is returned, so a
            // request can go out with fewer fields.
            e.printStackTrace();
        }
        return jsonBody;
    }

    @Override
    protected List<String> logExclusions() {
        // Body keys handed to the base class as log exclusions: fileName appears in showcontent
        // and attachment entries, and refreshToken in the start, join and info settings.
        List<String> list = new ArrayList<>();
        list.add("fileName");
        list.add("refreshToken");
        return list;
    }

    /**
     * This method returns the default retry policy for task.
     * @return The DefaultRetryPolicy object.
     */
    @Override
    protected RetryPolicy getRetryPolicy() {
        // Zero retries means one attempt only, bounded by the timeout chosen in the constructor.
        return new DefaultRetryPolicy(timeOutSec, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    }

    /**
     * This method pre-processes the response and checks for some possible error conditions
     * before returning a ResponseError object.
     * @param response The response JSON object.
     * @return The ResponseError object.
     */
    @Override
    protected ResponseError preResponse(JSONObject response) {
        // the response counts as an error until it has been parsed completely
        boolean error = true;
        String errorCode = "", errorStr = "", agentName="";
        try {
            // A null response skips parsing and leaves error true with an empty code, which then
            // takes the message of the default ErrorInfo from getExtraErrors.
            if (response != null) {
                if(action.equals("showcontent")) {
                    boolean resultError = false;
                    // A showcontent reply holds a result array; a missing array throws here and
                    // leaves error true.
                    JSONArray resultArray = response.getJSONArray("result");
                    // Later entries overwrite earlier ones, and each field changes only when its
                    // key is present; for example, [{error:true, errorCode:"134"}, {error:false}]
                    // ends with error false but errorCode still "134".
                    for (int i=0; i<resultArray.length(); i++) {
                        JSONObject dataJson = resultArray.getJSONObject(i);
                        if(dataJson.has("error"))
                            resultError = dataJson.getBoolean("error");
                        if(dataJson.has("errorCode"))
                            errorCode = dataJson.getString("errorCode");
                        if(dataJson.has("errorMessage"))
                            errorStr = dataJson.getString("errorMessage");
                        // For code 101 the agent name is kept for the formatted message built
                        // after parsing.
                        if (errorCode.equalsIgnoreCase("101") && dataJson.has("agentName")) { //agent is not connected
                            agentName = dataJson.getString("agentName");
                            errorStr = agentName;
                        }
                    }
                    error = resultError;
                } else {
                    boolean responseError = false;
                    if (response.has("error"))
                        responseError = response.getBoolean("error");
                    // Missing keys reset the code and message to empty strings.
                    if (response.has("errorCode"))
                        errorCode = response.getString("errorCode");
                    else
                        errorCode = "";
                    if (response.has("errorMessage"))
                        errorStr = response.getString("errorMessage");
                    else
                        errorStr = "";
                    // The VC installation flag is saved to preferences whenever it is present,
                    // even in an error reply.
                    if (response.has("vcInstallationStatus")) {
                        profileData.setVCInstalled(response.getBoolean("vcInstallationStatus"));
                        profileData.setProfileData(sharedPreferences);
                    }
                    // Unlike the showcontent branch, the agent name is taken only when error is
                    // true.
                    if (responseError && errorCode.equalsIgnoreCase("101") && response.has("agentName")) { //agent is not connected
                        agentName = response.getString("agentName");
                        errorStr = agentName;
                    }
                    error = responseError;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // On error the parsed message is replaced: code 101 becomes the agent-not-connected text
        // with the agent name filled in, and any other code takes the message from getExtraErrors.
        if(error){
            ErrorInfo errorInfo = getExtraErrors(errorCode);
            errorStr = errorCode.equalsIgnoreCase("101") ? String.format(context.getString(R.string.error_agent_not_connected),agentName) : errorInfo.getMessage();
        }
        return new ResponseError(error, errorCode, errorStr);
    }

    /**
     * This method returns the default errors.
     * @param errorCode The error code.
     * @return The ErrorInfo object.
     */
    @Override
    protected ErrorInfo getExtraErrors(String errorCode) {
        // For sm-smcstart every code, listed or not, yields the default ErrorInfo; for other
        // actions the codes below map to localized strings.
        Boolean isSmcStart = action.equalsIgnoreCase("sm-smcstart");
        int errorMessageId = 0;
        // A switch on a null string throws, so errorCode must be non-null; preResponse always
        // passes a string.
        switch (errorCode) {
            case "130":
                errorMessageId = R.string.error_meeting_id_not_matched;
                break;
            case "131":
                errorMessageId = R.string.error_unable_to_extract_meeting_id;
                break;
            case "132":
                errorMessageId = R.string.error_meeting_client_not_installed;
                break;
            case "133":
                errorMessageId = R.string.error_meeting_id_already_started;
                break;
            case "134":
                errorMessageId = R.string.error_meeting_room_busy;
                break;
            case "135":
                errorMessageId = R.string.error_no_meeting_started;
                break;
            case "136":
                errorMessageId = R.string.error_meeting_client_NoUserLoggedIn;
                break;
            case "101":
                errorMessageId = R.string.error_agent_not_connected;
                break;
        }
        // Example: sm-smcjoin with 134 returns the room-busy text, while sm-smcstart with 134, or
        // any action with an unlisted code, returns new ErrorInfo().
        if ((errorMessageId!=0)&&(!isSmcStart)) {
            String msg = context.getString(errorMessageId);
            return new ErrorInfo(errorMessageId, msg, false);
        } else {
            return new ErrorInfo();
        }
    }

    /**
     * This method parses the success response. For 'showcontent' it stores the
     * attachment session in the DB and returns the RemoteFileItem object,
     * otherwise it returns the response itself.
     * @param jsonObject The response JSON object.
     * @return The RemoteFileItem object or the response JSON object.
     */
    @Override
    protected Object parseResponse(JSONObject jsonObject) {
        // Replies to non-showcontent actions are returned unchanged after saving the VC
        // installation flag when it is present.
        if(!action.equalsIgnoreCase("showcontent")) {
            if ((jsonObject != null) && jsonObject.has("vcInstallationStatus")) {
                try {
                    profileData.setVCInstalled(jsonObject.getBoolean("vcInstallationStatus"));
                    profileData.setProfileData(sharedPreferences);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return jsonObject;
        }
        else {
            RemoteCloseFiles remoteFile = new RemoteCloseFiles(context);
            ArrayList<RemoteFileItem> remoteFileItems = new ArrayList<>();
            // A single RemoteFileItem is filled and added for each successful entry, so the list
            // may hold the same instance more than once and the returned item carries the last
            // successful session id; with no success it comes back unfilled.
            RemoteFileItem remoteFileItem = new RemoteFileItem();
            try {
                if(jsonObject.has("agentVersion")) {
                    String agVer = jsonObject.getString("agentVersion");
                    String[] elems = agVer.split("\\.",0);
                    String agentVersion = elems[0] + "." + elems[1];
                }
                JSONArray resultArray = jsonObject.getJSONArray("result");
                for (int i=0; i<resultArray.length(); i++) {
                    JSONObject dataJson = resultArray.getJSONObject(i);
                    String attachmentId = Utils.getString(dataJson,"attachmentId");
                    String sessionId = Utils.getString(dataJson,"sessionId");
                    Boolean error = Utils.getBoolean(dataJson,"error");
                    // A successful entry is recorded only when the task was built with an
                    // attachment.
                    if(!error && attachmentFileItem != null) {
                        remoteFileItem.setSessionId(sessionId);
                        remoteFileItem.setDeviceId(deviceId);
                        remoteFileItem.setFileName(attachmentFileItem.getFileName());
                        remoteFileItem.setMimeType(attachmentFileItem.getFileType());
                        remoteFileItem.setRepoName("Attachment");
                        remoteFileItem.setFileId(attachmentFileItem.getFileId());
                        remoteFileItem.setIsReadOnly("false");
                        remoteFileItems.add(remoteFileItem);

                    }
                }
                //updating the DB with the session Id of the attachment
                remoteFile.insertRemoteFilesList(remoteFileItems);
            } catch (JSONException e) {
                // A missing result array or a bad entry skips the database insert, and the item
                // filled so far is returned.
                e.printStackTrace();
            }
            return remoteFileItem;
        }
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
