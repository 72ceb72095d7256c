/*
 * Lists a meeting's attachments as MeetingAttachmentFileItem objects from Google Calendar or
 * Microsoft Graph, chosen by Utils.isGSuiteLogin(context) in both getRequestUrl and parseResponse.
 * For Google it fetches the whole event and reads its attachments array. For Graph it queries the
 * event's attachments collection and reads the value array. No request method or body is
 * overridden here, so those come from IdpCommonTask.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.MeetingServices;

import android.content.Context;

import java.util.ArrayList;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.meet.MeetingAttachmentFileItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.IdpCommonTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMeetingAttachmentsTask extends IdpCommonTask {
    /**
     * Event id placed into either URL.
     */
    String meetingId;
    public GetMeetingAttachmentsTask(Context context, String token, String meetingId) {
        super(context, token);
        this.meetingId = meetingId;
    }

    @Override
    protected String getRequestUrl() {
        if (Utils.isGSuiteLogin(context)){
            return String.format("https://www.googleapis.com/calendar/v3/calendars/primary/events/%s",meetingId);
        }else {
            // The $select narrows each Graph attachment to name and contentType, and the parser
            // also reads id.
            return String.format("https://graph.microsoft.com/v1.0/me/events/%s/attachments?$select=name,contentType",meetingId);
        }
    }

    @Override
    protected Object parseResponse(JSONObject response) {
        // Same login check as the URL, so the parser matches the response shape.
        if (Utils.isGSuiteLogin(context)){
            return parseGsuiteMeetingAttachmentListResponse(response);
        }else {
            return parseMeetingAttachmentListResponse(response);
        }
    }

    /**
     * Items are added inside the loop, so after a JSONException the list keeps the entries parsed
     * before the failing one. A missing value array gives an empty list.
     */
    private ArrayList<MeetingAttachmentFileItem> parseMeetingAttachmentListResponse(JSONObject jsonObject) {
        ArrayList<MeetingAttachmentFileItem> meetingAttachmentFileItemArrayList = new ArrayList<>();
        String fileName;
        String fileId;
        String fileType;
        MeetingAttachmentFileItem meetingAttachmentFileItemObj;
        JSONObject fileObject;
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("value");
            for (int i=0;i<jsonArray.length();i++){
                meetingAttachmentFileItemObj = new MeetingAttachmentFileItem();
                fileObject = jsonArray.getJSONObject(i);
                fileId = fileObject.getString("id");
                fileName = fileObject.getString("name");
                fileType = fileObject.getString("contentType");

                meetingAttachmentFileItemObj.setFileId(fileId);
                meetingAttachmentFileItemObj.setFileName(fileName);
                meetingAttachmentFileItemObj.setFileType(fileType);
                meetingAttachmentFileItemArrayList.add(meetingAttachmentFileItemObj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return meetingAttachmentFileItemArrayList;
    }

    /**
     * An event with no attachments key throws at getJSONArray and yields an empty list. Google's
     * fileId, title and mimeType map onto the item's id, name and type.
     */
    private ArrayList<MeetingAttachmentFileItem> parseGsuiteMeetingAttachmentListResponse(JSONObject jsonObject) {
        ArrayList<MeetingAttachmentFileItem> meetingAttachmentFileItemArrayList = new ArrayList<>();
        String fileName;
        String fileId;
        String fileType;
        MeetingAttachmentFileItem meetingAttachmentFileItemObj;
        JSONObject fileObject;
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("attachments");
            for (int i=0;i<jsonArray.length();i++){
                meetingAttachmentFileItemObj = new MeetingAttachmentFileItem();
                fileObject = jsonArray.getJSONObject(i);
                fileId = fileObject.getString("fileId");
                fileName = fileObject.getString("title");
                fileType = fileObject.getString("mimeType");

                meetingAttachmentFileItemObj.setFileId(fileId);
                meetingAttachmentFileItemObj.setFileName(fileName);
                meetingAttachmentFileItemObj.setFileType(fileType);
                meetingAttachmentFileItemArrayList.add(meetingAttachmentFileItemObj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return meetingAttachmentFileItemArrayList;
    }
}
