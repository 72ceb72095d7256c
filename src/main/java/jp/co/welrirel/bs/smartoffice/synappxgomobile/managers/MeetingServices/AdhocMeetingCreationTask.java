/*
 * Creates a calendar event on the signed-in user's primary calendar through either the Google
 * Calendar API or Microsoft Graph, chosen each time by Utils.isGSuiteLogin(context). The
 * constructor stores the meeting fields. getRequestUrl, getRequestJson, getRequestMethod and
 * parseResponse are the IdpCommonTask hooks: together they build a POST to the events endpoint and
 * turn the created event into a MeetItem. Each hook repeats the login check, so the URL, body and
 * parser match only while that check gives the same answer throughout one request. The Google
 * parser also writes iCalUId, the only field written after construction.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.MeetingServices;

import android.content.Context;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.WorkSpaceItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.meet.MeetItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.meet.UserItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.IdpCommonTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdhocMeetingCreationTask extends IdpCommonTask {
    private String startDate;
    private String endDate;
    private String subject;
    /**
     * Every entry becomes a required attendee for Graph or a plain attendee for Google. The
     * constructor replaces this initial empty list with the caller's list.
     */
    private ArrayList<UserItem> attendeeList=new ArrayList<>();
    /**
     * Optional room. When it is null, no resource attendee is sent; Graph still gets an empty
     * location object, and Google gets no location at all.
     */
    private WorkSpaceItem workSpaceItem;
    /**
     * Compared case-insensitively with "Teams" and "Google Meet" to request an online meeting. Any
     * other non-null value only raises the Google conferenceDataVersion to 1.
     */
    private String selectedWebConference;
    /**
     * Join link sent as the Graph body or the Google description when it is non-empty. isEmpty()
     * is called on it directly, so callers pass "" rather than null when there is no link.
     */
    private String zoomJoinUrl;
    private int count=1;
    /**
     * Set from the Google response's iCalUID in parseGsuiteMeetingResponse; stays null until a
     * response carries that key.
     */
    private String iCalUId;

    public AdhocMeetingCreationTask(Context context, String token, String startDate, String endDate, String subject, ArrayList<UserItem> attendeeList, WorkSpaceItem workSpaceItem, String selectedWebConference, String zoomJoinUrl) {
        super(context, token);
        this.startDate = startDate;
        this.endDate = endDate;
        this.subject = subject;
        this.attendeeList = attendeeList;
        this.workSpaceItem = workSpaceItem;
        this.selectedWebConference = selectedWebConference;
        this.zoomJoinUrl = zoomJoinUrl;
    }

    @Override
    protected String getRequestUrl() {
        // conferenceDataVersion is 1 whenever any web conference is selected, which lets the
        // Google Meet conferenceData block below be acted on; with no selection it is 0.
        // sendUpdates=all has Google notify the attendees.
        if (Utils.isGSuiteLogin(context)){
            if (selectedWebConference != null){
                return  String.format("https://www.googleapis.com/calendar/v3/calendars/primary/events?conferenceDataVersion=%s&sendUpdates=all",1);
            }else {
                return  String.format("https://www.googleapis.com/calendar/v3/calendars/primary/events?conferenceDataVersion=%s&sendUpdates=all",0);
            }
        }else {
            return String.format("https://graph.microsoft.com/v1.0/me/events");
        }
    }

    @Override
    protected JSONObject getRequestJson() {
        // Builds one of two payload shapes. A JSONException at any put is only logged, and the
        // partly filled object is still returned.
        JSONObject jsonObject = new JSONObject();
        try {
            if (!Utils.isGSuiteLogin(context)){
                JSONObject jsonObject1, jsonObject2;
                // Graph branch: start and end are sent exactly as given and labelled UTC, so
                // callers must pass UTC date-time strings.
                jsonObject.put("Subject", subject);

                jsonObject1 = new JSONObject();
                jsonObject1.put("dateTime", startDate);
                jsonObject1.put("timeZone","UTC");
                jsonObject.put("start", jsonObject1);

                jsonObject2 = new JSONObject();
                jsonObject2.put("dateTime", endDate);
                jsonObject2.put("timeZone","UTC");
                jsonObject.put("end", jsonObject2);

                // The link travels as the body content with no contentType set.
                if (!zoomJoinUrl.isEmpty()){
                    JSONObject joinZoomUrl = new JSONObject();
                    joinZoomUrl.put("content", zoomJoinUrl);
                    jsonObject.put("body", joinZoomUrl);
                }


                JSONObject mailJson;
                JSONArray jsonArray = new JSONArray();
                // People go first as required attendees. The room, if any, is appended last with
                // type Resource. This matters for parseMeetingResponse, which stops reading
                // attendees at the first resource entry.
                for (UserItem item : attendeeList) {
                    mailJson = new JSONObject();
                    mailJson.put("name", item.getUserName());
                    mailJson.put("address", item.getUserEmail());
                    jsonObject2 = new JSONObject();
                    jsonObject2.put("emailAddress", mailJson);
                    jsonObject2.put("type", "required");
                    jsonArray.put(jsonObject2);
                }
                if (workSpaceItem != null) {
                    mailJson = new JSONObject();
                    mailJson.put("name", workSpaceItem.getSpaceName());
                    mailJson.put("address", workSpaceItem.getSpaceEmail());
                    jsonObject2 = new JSONObject();
                    jsonObject2.put("emailAddress", mailJson);
                    jsonObject2.put("type", "Resource");
                    jsonArray.put(jsonObject2);
                }
                jsonObject.put("attendees", jsonArray);
                // Only "Teams" (any case) turns on a Teams online meeting. Any other selection
                // adds no online-meeting fields, and the conference then rests on the link in the
                // body.
                if (selectedWebConference != null && selectedWebConference.equalsIgnoreCase("Teams")){
                    jsonObject.put("allowNewTimeProposals",true);
                    jsonObject.put("isOnlineMeeting",true);
                    jsonObject.put("onlineMeetingProvider","teamsForBusiness");
                }

                // The organizer's name and email come from the inherited profileData.
                mailJson = new JSONObject();
                mailJson.put("name", profileData.getUserName());
                mailJson.put("address", profileData.getEmail());
                jsonObject2 = new JSONObject();
                jsonObject2.put("emailAddress", mailJson);
                jsonObject.put("organizer",jsonObject2);


                // location is always sent, and without a workspace it is an empty object. The room
                // email is placed in locationUri; parseMeetingResponse reads locationUri from the
                // response's locations array as the location id.
                JSONObject location = new JSONObject();
                if (workSpaceItem != null){
                    location.put("displayName", workSpaceItem.getSpaceName());
                    location.put("locationUri", workSpaceItem.getSpaceEmail());
                }
                jsonObject.put("location", location);



            }else {
                JSONObject jsonObject1, jsonObject2;
                // Google branch: the title goes in summary, and start and end are again labelled
                // UTC.
                jsonObject.put("summary", subject);

                jsonObject1 = new JSONObject();
                jsonObject1.put("dateTime", startDate);
                jsonObject1.put("timeZone","UTC");
                jsonObject.put("start", jsonObject1);

                jsonObject2 = new JSONObject();
                jsonObject2.put("dateTime", endDate);
                jsonObject2.put("timeZone","UTC");
                jsonObject.put("end", jsonObject2);

                if (!zoomJoinUrl.isEmpty()){
                    // The join link becomes the whole description, which
                    // parseGsuiteMeetingResponse later scans for "zoom.us".
                    jsonObject.put("description",zoomJoinUrl);
                }


                JSONArray jsonArray = new JSONArray();
                for (UserItem item: attendeeList) {
                    jsonObject2 = new JSONObject();
                    jsonObject2.put("displayName", item.getUserName());
                    jsonObject2.put("email", item.getUserEmail());
                    jsonArray.put(jsonObject2);
                }
                if (workSpaceItem != null) {
                    // A room whose email is empty or equals "manual" (any case) is left out of
                    // attendees but still named in location below. A listed room is marked as a
                    // resource that has already accepted.
                    if (!workSpaceItem.getSpaceEmail().isEmpty() && !workSpaceItem.getSpaceEmail().equalsIgnoreCase("manual")){
                        jsonObject2 = new JSONObject();
                        jsonObject2.put("email", workSpaceItem.getSpaceEmail());
                        jsonObject2.put("displayName", workSpaceItem.getSpaceName());
                        jsonObject2.put("resource", true);
                        jsonObject2.put("responseStatus", "accepted");
                        jsonArray.put(jsonObject2);
                    }
                }

                jsonObject.put("attendees", jsonArray);
                // Random UUID with its hyphens stripped, leaving 32 hex characters. It is used as
                // the createRequest id, so each call asks for a new conference.
                String randamString= UUID.randomUUID().toString().replaceAll("[-]","");

                // Only "Google Meet" (any case) adds a createRequest of type hangoutsMeet. It
                // works together with conferenceDataVersion=1, which getRequestUrl sets for any
                // non-null selection.
                if (selectedWebConference != null && selectedWebConference.equalsIgnoreCase("Google Meet")){
                    JSONObject createRequest, conferenceDataJson,subObj;
                    conferenceDataJson = new JSONObject();
                    createRequest = new JSONObject();
                    createRequest.put("requestId", randamString);
                    subObj = new JSONObject();
                    subObj.put("type", "hangoutsMeet");
                    createRequest.put("conferenceSolutionKey", subObj);
                    conferenceDataJson.put("createRequest", createRequest);
                    jsonObject.put("conferenceData", conferenceDataJson);
                }
                // The organizer is the inherited profileData email, flagged as self.
                jsonObject2 = new JSONObject();
                jsonObject2.put("email", profileData.getEmail());
                jsonObject2.put("self", true);
                jsonObject.put("organizer", jsonObject2);

                if (workSpaceItem != null) {
                    // Google takes location as a plain string, the room name.
                    jsonObject.put("location", workSpaceItem.getSpaceName());
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    protected int getRequestMethod() {
        return Request.Method.POST;
    }

    @Override
    protected List<String> logExclusions() {
        List<String> exclusion = new ArrayList<>();
        exclusion.add("name");
        exclusion.add("displayName");
        return exclusion;
    }

    @Override
    protected Object parseResponse(JSONObject response) {
        MeetItem meetItem = new MeetItem();
        // Uses the same login check as the request, so a Google event goes to
        // parseGsuiteMeetingResponse and a Graph event to parseMeetingResponse.
        if (Utils.isGSuiteLogin(context)){
            return parseGsuiteMeetingResponse(response);
        }else {
            return parseMeetingResponse(response);
        }
    }

    /**
     * Maps a Graph event to a MeetItem. Every value is read first and all setters run at the end,
     * so one missing required key (for example isAllDay, location or onlineMeetingProvider) jumps
     * to the catch. In that case a MeetItem with nothing set is returned.
     */
    private MeetItem parseMeetingResponse(JSONObject response) {
        MeetItem meetItem = new MeetItem();
        String meetId;
        String meetiCalUid;
        String name;
        String startDate;
        String endDate;
        String locationName;
        String locationId = "";
        Boolean isAttachments, isAllDay;
        String meetDescription;
        String meetDescriptionContent, meetUrl ="";
        JSONObject jsonObject, locationObject;
        JSONArray locationArray;
        UserItem organizerObj;
        try {
            meetId = response.getString("id");
            meetiCalUid = response.getString("iCalUId");
            name = response.getString("subject");
            isAllDay = response.getBoolean("isAllDay");
            startDate = response.getJSONObject("start").getString("dateTime");
            endDate = response.getJSONObject("end").getString("dateTime");
            locationName = response.getJSONObject("location").getString("displayName");
            String displayName = "";

            // locationId is the locationUri of the first entry in locations, or "" when the array
            // is empty or that key is absent.
            locationArray = response.getJSONArray("locations");
            if (locationArray.length() > 0){
                locationObject = (JSONObject) response.getJSONArray("locations").get(0);
                if (locationObject.has("locationUri")){
                    displayName = locationObject.getString("locationUri");
                }
            }
            locationId = displayName;

            isAttachments = response.getBoolean("hasAttachments");

            meetDescription = response.getString("bodyPreview");
            meetDescriptionContent = "";
            // The body content is optional; bodyPreview is required.
            if (response.getJSONObject("body").has("content")){
                meetDescriptionContent = response.getJSONObject("body").getString("content");
            }

            // With a provider containing "teams", the conference flag is the event's
            // isOnlineMeeting, and the URL is onlineMeeting.joinUrl when that object is present.
            // Otherwise the event counts as a conference only if bodyPreview contains "zoom.us",
            // and meetUrl takes the whole bodyPreview text.
            Boolean isConference = false;
            if (response.getString("onlineMeetingProvider").contains("teams")){
                isConference = response.getBoolean("isOnlineMeeting");
                if (response.has("onlineMeeting")){
                    meetUrl = response.getJSONObject("onlineMeeting").getString("joinUrl");
                }
            } else {
                if (response.has("bodyPreview")){
                    isConference = response.getString("bodyPreview").contains("zoom.us");
                    meetUrl = response.getString("bodyPreview");
                }
            }




            jsonObject = response.getJSONObject("organizer");
            organizerObj = new UserItem();
            // The organizer keeps both name and address from emailAddress.
            organizerObj.setUserName(jsonObject.getJSONObject("emailAddress").getString("name"));
            organizerObj.setUserEmail(jsonObject.getJSONObject("emailAddress").getString("address"));

            ArrayList<UserItem> userItemArrayList = new ArrayList<>();
            JSONArray jsonArray = response.getJSONArray("attendees");
            // Reading stops at the first attendee whose type is resource (any case); any entries
            // listed after it are not read.
            for (int i=0;i<jsonArray.length();i++){
                JSONObject attendeesObject = jsonArray.getJSONObject(i);
                if (attendeesObject.getString("type").equalsIgnoreCase("resource")){
                    break;
                }
                UserItem userItemObj = new UserItem();
                userItemObj.setUserName(attendeesObject.getJSONObject("emailAddress").getString("name"));
                userItemObj.setUserEmail(attendeesObject.getJSONObject("emailAddress").getString("address"));
                userItemArrayList.add(userItemObj);
            }
            meetItem.setMeetId(meetId);
            meetItem.setMeetiCalUid(meetiCalUid);
            meetItem.setMeetName(name);
            meetItem.setMeetStartDate(startDate);
            meetItem.setMeetEndDate(endDate);
            meetItem.setMeetLocationName(locationName);
            meetItem.setMeetLocationId(locationId);
            meetItem.setIsAttachments(isAttachments);
            meetItem.setMeetDescription(meetDescription);
            meetItem.setMeetDescriptionBody(meetDescriptionContent);
            meetItem.setAttendeeList(userItemArrayList);
            meetItem.setOrganizer(organizerObj);
            meetItem.setConference(isConference);
            meetItem.setWebConfURL(meetUrl);
            meetItem.setAllDay(isAllDay);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return meetItem;
    }

    /**
     * Maps a Google event to a MeetItem. Optional keys fall back to "" or false. However,
     * organizer and each attendee's email are required, and so is start.dateTime or end.dateTime
     * when there is no date. If any of these is missing, the catch returns a MeetItem with nothing
     * set, because the setters all run after the reads.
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
        String meetDescriptionContent, meetUrl = "";
        JSONObject jsonObject;
        UserItem organizerObj;
        try {
            meetId = response.has("id") ? response.getString("id") : "";
            // Written to the task field, not to a local. Without iCalUID the field keeps its
            // earlier value, and that value is what setMeetiCalUid receives.
            if (response.has("iCalUID")) {
                iCalUId = response.getString("iCalUID");
            }
            name = response.has("summary") ? response.getString("summary") : "";
            startDate = "";
            // An all-day event carries date instead of dateTime. A date on either start or end
            // sets isAllDay, and that date string is used as the start or end.
            if (response.has("start")){
                if (response.getJSONObject("start").has("date")){
                    isAllDay = true;
                    startDate = response.getJSONObject("start").getString("date");
                }else{
                    startDate = response.getJSONObject("start").getString("dateTime");
                }
            }
            endDate = "";
            if (response.has("end")){
                if (response.getJSONObject("end").has("date")){
                    isAllDay = true;
                    endDate = response.getJSONObject("end").getString("date");
                }else{
                    endDate = response.getJSONObject("end").getString("dateTime");
                }
            }
            Boolean isConference = false;
            // The presence of conferenceData or extendedProperties marks a conference, and
            // hangoutLink is then expected; if it is absent, the parse ends in the catch. Without
            // those keys, a description containing "zoom.us" marks a conference, and the full
            // description becomes the URL.
            if (response.has("conferenceData") || response.has("extendedProperties")) {
                isConference = true;
                meetUrl=response.getString("hangoutLink");
            } else {
                if (response.has("description")){
                    if (response.getString("description").contains("zoom.us")){
                        isConference = true;
                        meetUrl=response.getString("description");
                    }
                }
            }
            locationName = response.has("location") ? response.getString("location") : "";
            if (response.has("attachments")) {
                // true only for a non-empty attachments array.
                isAttachments = response.getJSONArray("attachments").length() > 0;
            } else {
                isAttachments = false;
            }
            meetDescription = "";
            meetDescriptionContent = "";
            if (response.has("description")) {
                meetDescription = response.getString("description");
                meetDescriptionContent = response.getString("description");
            }

            jsonObject = response.getJSONObject("organizer");
            organizerObj = new UserItem();
            // Only the organizer's email is read; the name stays unset.
            organizerObj.setUserEmail(jsonObject.getString("email"));

            ArrayList<UserItem> userItemArrayList = new ArrayList<>();
            if (response.has("attendees")) {
                JSONArray jsonArray = response.getJSONArray("attendees");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject attendeesObject = jsonArray.getJSONObject(i);
                    // Entries flagged resource=true (rooms) are skipped and the loop goes on. Only
                    // emails are kept.
                    if (attendeesObject.has("resource") && attendeesObject.getBoolean("resource")) {
                        continue;
                    } else {
                        UserItem userItemObj = new UserItem();
                        userItemObj.setUserEmail(attendeesObject.getString("email"));
                        userItemArrayList.add(userItemObj);
                    }
                }
            }
            meetItem.setMeetId(meetId);
            meetItem.setMeetiCalUid(iCalUId);
            meetItem.setMeetName(name);
            meetItem.setMeetStartDate(startDate);
            meetItem.setMeetEndDate(endDate);
            meetItem.setMeetLocationName(locationName);
            meetItem.setConference(isConference);
            meetItem.setIsAttachments(isAttachments);
            meetItem.setMeetDescription(meetDescription);
            meetItem.setMeetDescriptionBody(meetDescriptionContent);
            meetItem.setOrganizer(organizerObj);
            meetItem.setAttendeeList(userItemArrayList);
            meetItem.setWebConfURL(meetUrl);
            meetItem.setAllDay(isAllDay);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return meetItem;
    }
}
