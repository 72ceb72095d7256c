/*
 * Moves the end time of an existing event with a PATCH to the Google Calendar or Microsoft Graph
 * event named by meetId, choosing the service with Utils.isGSuiteLogin(context) in each hook.
 * getRequestJson sends only the new end, so the event's other fields stay as they are.
 * parseResponse then turns the updated event into a MeetItem using the parser that matches the
 * service.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.MeetingServices;

import android.content.Context;

import com.android.volley.Request;

import java.util.ArrayList;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.meet.MeetItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.meet.UserItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.IdpCommonTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExtendMeetingTask extends IdpCommonTask {
    /**
     * New end time, sent labelled UTC, so it must already be a UTC date-time string.
     */
    private String endDate;
    /**
     * Event id of the chosen service, appended to that service's events URL.
     */
    private String meetId;

    public ExtendMeetingTask(Context context, String token, String endDate, String meetId) {
        super(context, token);
        this.endDate = endDate;
        this.meetId = meetId;
    }

    @Override
    protected String getRequestUrl() {
        if (Utils.isGSuiteLogin(context)){
            return String.format("https://www.googleapis.com/calendar/v3/calendars/primary/events/%s",meetId);
        }else {
            return "https://graph.microsoft.com/v1.0/me/events/" + meetId;
        }
    }

    @Override
    protected JSONObject getRequestJson() {
        // The body holds only end. On a JSONException the empty object is still returned, and the
        // PATCH then changes nothing in the body.
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonObject2;
        try {
            jsonObject2 = new JSONObject();
            jsonObject2.put("dateTime", endDate);
            jsonObject2.put("timeZone","UTC");
            jsonObject.put("end", jsonObject2);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    protected int getRequestMethod() {
        // PATCH is a partial update: only the keys sent in the body change.
        return Request.Method.PATCH;
    }

    @Override
    protected Object parseResponse(JSONObject response) {
        MeetItem meetItem = new MeetItem();
        if (Utils.isGSuiteLogin(context)){
            return parseGsuiteMeetingResponse(response);
        }else {
            return parseMeetingResponse(response);
        }
    }

    /**
     * Graph parse: every read comes before the setters. Any missing required key (such as
     * location.displayName or isOnlineMeeting) therefore leaves the returned MeetItem empty. Only
     * id, subject, times, location, attachment flag, bodyPreview, attendees, online flag and
     * isAllDay are copied.
     */
    private MeetItem parseMeetingResponse(JSONObject response) {
        MeetItem meetItem = new MeetItem();
        String meetId;
        String name;
        String startDate;
        String endDate;
        String locationName;
        String locationId = "";
        Boolean isAttachments, isOnlineMeeting, isAllDay;
        String meetDescription;
        JSONObject jsonObject;
        ArrayList<UserItem> attendeeList;
        try {
            meetId = response.getString("id");
            name = response.getString("subject");
            isAllDay = response.getBoolean("isAllDay");
            startDate = response.getJSONObject("start").getString("dateTime");
            endDate = response.getJSONObject("end").getString("dateTime");
            locationName = response.getJSONObject("location").getString("displayName");
            // Here locationId comes from location.uniqueId, and is "" when that key is absent.
            if (response.getJSONObject("location").has("uniqueId")) {
                locationId = response.getJSONObject("location").getString("uniqueId");
            }
            isAttachments = response.getBoolean("hasAttachments");
            meetDescription = response.getString("bodyPreview");
            isOnlineMeeting = response.getBoolean("isOnlineMeeting");
            attendeeList = new ArrayList<>();
            JSONArray jsonArray = response.getJSONArray("attendees");
            // Every attendee, including resource entries, is copied with name and email.
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
                UserItem userItem = new UserItem();
                userItem.setUserName(jsonObject.getJSONObject("emailAddress").getString("name"));
                userItem.setUserEmail(jsonObject.getJSONObject("emailAddress").getString("address"));
                attendeeList.add(userItem);
            }
            meetItem.setMeetId(meetId);
            meetItem.setMeetName(name);
            meetItem.setMeetStartDate(startDate);
            meetItem.setMeetEndDate(endDate);
            meetItem.setMeetLocationName(locationName);
            meetItem.setMeetLocationId(locationId);
            meetItem.setIsAttachments(isAttachments);
            meetItem.setMeetDescription(meetDescription);
            meetItem.setAttendeeList(attendeeList);
            meetItem.setConference(isOnlineMeeting);
            meetItem.setAllDay(isAllDay);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return meetItem;
    }

    /**
     * Google parse: for an all-day event only the date keys exist, and they are not read. Its
     * start and end therefore stay "" while isAllDay becomes true.
     */
    private MeetItem parseGsuiteMeetingResponse(JSONObject response) {
        MeetItem meetItem = new MeetItem();
        String meetId;
        String name;
        String startDate;
        String endDate;
        String locationName;
        Boolean isAttachments = false, isAllDay = false;
        String meetDescription;
        try {
            // Absent id, summary, location or description fall back to "".
            meetId = response.has("id") ? response.getString("id") : "";
            name = response.has("summary") ? response.getString("summary") : "";
            startDate = "";
            if (response.has("start")){
                if (response.getJSONObject("start").has("date")){
                    isAllDay = true;
                }else{
                    startDate = response.getJSONObject("start").getString("dateTime");
                }
            }
            endDate = "";
            if (response.has("end")){
                if (response.getJSONObject("end").has("date")){
                    isAllDay = true;
                }else{
                    endDate = response.getJSONObject("end").getString("dateTime");
                }
            }
            locationName = response.has("location") ? response.getString("location") : "";
            isAttachments = false;
            if (response.has("attachments")) {
                isAttachments = response.getJSONArray("attachments").length() > 0;
            }
            meetDescription = "";
            if (response.has("description")) {
                meetDescription = response.getString("description");
            }

            ArrayList<UserItem> userItemArrayList = new ArrayList<>();
            // No resource filtering here, and only emails are kept. A missing attendees key gives
            // an empty list, but an attendee without email ends the parse in the catch.
            if (response.has("attendees")) {
                JSONArray jsonArray = response.getJSONArray("attendees");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject attendeesObject = jsonArray.getJSONObject(i);
                    UserItem userItemObj = new UserItem();
                    userItemObj.setUserEmail(attendeesObject.getString("email"));
                    userItemArrayList.add(userItemObj);
                }
            }
            meetItem.setMeetId(meetId);
            meetItem.setMeetName(name);
            meetItem.setMeetStartDate(startDate);
            meetItem.setMeetEndDate(endDate);
            meetItem.setMeetLocationName(locationName);
            meetItem.setIsAttachments(isAttachments);
            meetItem.setMeetDescription(meetDescription);
            meetItem.setAttendeeList(userItemArrayList);
            meetItem.setAllDay(isAllDay);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return meetItem;
    }

}
