/*
 * Loads one calendar event by its id and converts it into a MeetItem with times, location,
 * attendees, organizer, and attachment and conference flags. getRequestUrl and parseResponse each
 * check Utils.isGSuiteLogin, so a Google event reply goes to parseGsuiteMeetingResponse and a
 * Microsoft Graph reply goes to parseMeetingResponse. Both parsers gather values into locals and
 * call the MeetItem setters only at the end. A JSONException anywhere therefore returns an item
 * with none of the parsed values set.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.MeetingServices;

import android.content.Context;

import java.util.ArrayList;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.meet.MeetItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.meet.UserItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.IdpCommonTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMeetingTimeTask extends IdpCommonTask {
    /**
     * Event id, placed directly into the request path for either service.
     */
    private String meetingId;

    public GetMeetingTimeTask(Context context, String token, String meetingId) {
        super(context, token);
        this.meetingId=meetingId;
    }

    @Override
    protected String getRequestUrl() {

        String url = "";
        if (Utils.isGSuiteLogin(context)) {
            // The timeZone=UTC query asks Google to express the returned times in UTC.
            url = String.format("https://www.googleapis.com/calendar/v3/calendars/primary/events/%s", meetingId) + "?timeZone=UTC";
        } else {
            url = "https://graph.microsoft.com/v1.0/me/events/" + meetingId;
        }
        return url;
    }

    @Override
    protected Object parseResponse(JSONObject jsonObject) {

        MeetItem meetItem = new MeetItem();
        MeetItem newMeetItem = null;
        if (Utils.isGSuiteLogin(context)) {

            newMeetItem = parseGsuiteMeetingResponse(jsonObject);
        } else {

            newMeetItem = parseMeetingResponse(jsonObject);
        }

        return newMeetItem;
    }

    /**
     * Graph parser: most fields are read with get calls. A reply lacking id, iCalUId, isCancelled,
     * subject, isAllDay, start, end, location, locations, hasAttachments, bodyPreview, body,
     * onlineMeetingProvider, organizer or attendees throws, and an empty MeetItem results.
     */
    private MeetItem parseMeetingResponse(JSONObject jsonObject) {
        MeetItem newMeetItem = new MeetItem();

        try {

            String meetId = "";
            String meetiCalId = "";
            Boolean isCancelled = false;
            Boolean isAttachments = false;
            Boolean isAllDay = false;
            Boolean isConference = false;
            String name = "";
            String startDate = "";
            String endDate = "";
            String locationName = "";
            String locationId = "";
            String description = "";
            String descriptionBody = "";
            ArrayList<String> locationUriList = new ArrayList<>();
            ArrayList<UserItem> attendeeArray = new ArrayList<>();
            UserItem organizer = new UserItem();

            meetId = jsonObject.getString("id");
            meetiCalId = jsonObject.getString("iCalUId");
            isCancelled = jsonObject.getBoolean("isCancelled");
            name = jsonObject.getString("subject");
            isAllDay = jsonObject.getBoolean("isAllDay");

            JSONObject startDateTimeZone = jsonObject.getJSONObject("start");
            startDate = startDateTimeZone.getString("dateTime");

            JSONObject endDateTimeZone = jsonObject.getJSONObject("end");
            endDate = endDateTimeZone.getString("dateTime");

            JSONObject location = jsonObject.getJSONObject("location");
            locationName = location.getString("displayName");
            locationUriList = new ArrayList<>();
            JSONArray locationsArray = new JSONArray();
            int locationsArrayLength = jsonObject.getJSONArray("locations").length();
            // locationId comes only from the first locations entry (empty if that entry has no
            // locationUri). locationUriList gathers the locationUri of every entry that has one.
            if (locationsArrayLength > 0) {

                JSONObject locationUri = (JSONObject) jsonObject.getJSONArray("locations").get(0);
                locationId = locationUri.has("locationUri") ? locationUri.getString("locationUri") : "";
                locationsArray = jsonObject.getJSONArray("locations");
                for (int index = 0; index < locationsArray.length(); index++) {

                    JSONObject currentlocations = (JSONObject) locationsArray.get(index);
                    if (currentlocations.has("locationUri")) {
                        locationUriList.add(currentlocations.getString("locationUri"));
                    }
                }
            }
            isAttachments = jsonObject.getBoolean("hasAttachments");
            description = jsonObject.getString("bodyPreview");
            descriptionBody = jsonObject.getJSONObject("body").has("content") ? jsonObject.getJSONObject("body").getString("content") : "";
            isConference = false;
            // If the provider name contains teams, isOnlineMeeting alone decides. Otherwise the
            // body preview is searched for a fixed set of conferencing host names, and any match
            // marks a conference.
            if (jsonObject.getString("onlineMeetingProvider").contains("teams")) {
                isConference = jsonObject.getBoolean("isOnlineMeeting");
            } else if (jsonObject.has("bodyPreview") && (jsonObject.getString("bodyPreview").contains("zoom.us") || jsonObject.getString("bodyPreview").contains("my.jive.com") || jsonObject.getString("bodyPreview").contains("meet.goto.com") || jsonObject.getString("bodyPreview").contains("app.goto.com"))) {
                isConference = true;
            }

            JSONObject organizerObject = jsonObject.getJSONObject("organizer");
            organizer.setUserName(organizerObject.getJSONObject("emailAddress").getString("name"));
            organizer.setUserEmail(organizerObject.getJSONObject("emailAddress").getString("address"));

            JSONArray attendeesArray = jsonObject.getJSONArray("attendees");
            for (int index = 0; index < attendeesArray.length(); index++) {

                JSONObject attendee = attendeesArray.getJSONObject(index);
                // Attendees whose type is resource, in any letter case, are left out. An attendee
                // with no type throws.
                if (!attendee.getString("type").equalsIgnoreCase("resource")) {

                    UserItem userItem = new UserItem();
                    userItem.setUserName(attendee.getJSONObject("emailAddress").getString("name"));
                    userItem.setUserEmail(attendee.getJSONObject("emailAddress").getString("address"));
                    attendeeArray.add(userItem);
                }

            }

            newMeetItem.setMeetId(meetId);
            newMeetItem.setMeetiCalUid(meetiCalId);
            newMeetItem.setCancelled(isCancelled);
            // A JSON null subject reaches here as the text "null". That text, or an empty subject,
            // is replaced by the localized no-subject label.
            if (name.equalsIgnoreCase("null") || name.isEmpty()) {

                newMeetItem.setMeetName(context.getString(R.string.no_subject));
            } else {
                newMeetItem.setMeetName(name);
            }
            newMeetItem.setMeetStartDate(startDate);
            newMeetItem.setMeetEndDate(endDate);
            newMeetItem.setMeetLocationName(locationName);
            newMeetItem.setMeetLocationId(locationId);
            newMeetItem.setMeetLocationUriList(locationUriList);
            newMeetItem.setIsAttachments(isAttachments);
            newMeetItem.setMeetDescription(description);
            newMeetItem.setMeetDescriptionBody(descriptionBody);
            newMeetItem.setAttendeeList(attendeeArray);
            newMeetItem.setOrganizer(organizer);
            newMeetItem.setConference(isConference);
            newMeetItem.setAllDay(isAllDay);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return newMeetItem;
    }

    /**
     * Google parser: most reads are guarded by has(), so missing fields fall back to empty or
     * false. The organizer is required, and a missing organizer or attendee email throws,
     * returning an empty MeetItem.
     */
    private MeetItem parseGsuiteMeetingResponse(JSONObject jsonObject) {

        MeetItem newMeetItem = new MeetItem();

        try {

            String meetId = "";
            String meetiCalId = "";
            Boolean isCancelled = false;
            Boolean isAttachments = false;
            Boolean isAllDay = false;
            Boolean isConference = false;
            String name = "";
            String startDate = "";
            String endDate = "";
            String locationName = "";
            String locationId = "";
            String description = "";
            String descriptionBody = "";
            ArrayList<UserItem> attendeeArray = new ArrayList<>();
            UserItem organizer = new UserItem();

            meetId = jsonObject.has("id") ? jsonObject.getString("id") : "";
            meetiCalId = jsonObject.has("iCalUID") ? jsonObject.getString("iCalUID") : "";
            isCancelled = Boolean.FALSE;
            // Only a status of cancelled, in any letter case, marks the event cancelled.
            if (jsonObject.has("status")) {
                isCancelled = jsonObject.getString("status").equalsIgnoreCase("cancelled");
            }
            // A missing summary gets the no-subject label; a summary that is present but empty is
            // kept as is.
            name = jsonObject.has("summary") ? jsonObject.getString("summary") : context.getString(R.string.no_subject);

            startDate = "";
            if (jsonObject.has("start")) {
                // A date field in place of dateTime marks an all-day event and keeps the plain
                // date. Either bound having it sets isAllDay.
                if (jsonObject.getJSONObject("start").has("date")) {
                    isAllDay = true;
                    startDate = jsonObject.getJSONObject("start").getString("date");
                } else {
                    startDate = jsonObject.getJSONObject("start").getString("dateTime");
                }
            }
            endDate = "";
            if (jsonObject.has("end")) {
                if (jsonObject.getJSONObject("end").has("date")) {
                    isAllDay = true;
                    endDate = jsonObject.getJSONObject("end").getString("date");
                } else {
                    endDate = jsonObject.getJSONObject("end").getString("dateTime");
                }
            }
            isConference = false;
            // The mere presence of conferenceData or extendedProperties counts as a conference.
            // Only when both are absent is the description scanned for the same conferencing host
            // names as on the Graph path.
            if (jsonObject.has("conferenceData") || jsonObject.has("extendedProperties")) {
                isConference = true;
            } else {
                if (jsonObject.has("description") && (jsonObject.getString("description").contains("zoom.us") || jsonObject.getString("description").contains("my.jive.com") || jsonObject.getString("description").contains("meet.goto.com") || jsonObject.getString("description").contains("app.goto.com"))) {

                    isConference = true;
                }
            }

            locationName = "";
            locationId = "";
            if (jsonObject.has("location")) {
                // The free-text location serves as both the display name and the id.
                locationName = jsonObject.getString("location");
                locationId = jsonObject.getString("location");
            }

            isAttachments = false;
            description = "";
            descriptionBody = "";
            if (jsonObject.has("attachments")) {
                int attachments = jsonObject.getJSONArray("attachments").length();
                // An attachments array that is present but empty still means no attachments.
                isAttachments = attachments > 0 ? true : false;
            }
            if (jsonObject.has("description")) {
                description = jsonObject.getString("description");
                descriptionBody = jsonObject.getString("description");
            }

            JSONObject organizerObject = jsonObject.getJSONObject("organizer");
            // Only the organizer's email is set; this path fills in no user names, for the
            // organizer or for attendees.
            organizer.setUserEmail(organizerObject.getString("email"));

            if (jsonObject.has("attendees")) {

                JSONArray attendeesArray = jsonObject.getJSONArray("attendees");
                for (int index = 0; index < attendeesArray.length(); index++) {

                    JSONObject attendee = attendeesArray.getJSONObject(index);
                    // Attendees with resource set to true are skipped, and a missing flag counts
                    // as a person. Example: {email, resource:true} is dropped, while {email} is
                    // kept.
                    if (!attendee.has("resource") || !attendee.getBoolean("resource")) {

                        UserItem userItem = new UserItem();
                        userItem.setUserEmail(attendee.getString("email"));
                        attendeeArray.add(userItem);
                    }
                }
            }

            newMeetItem.setMeetId(meetId);
            newMeetItem.setMeetiCalUid(meetiCalId);
            newMeetItem.setCancelled(isCancelled);
            newMeetItem.setMeetName(name);
            newMeetItem.setMeetStartDate(startDate);
            newMeetItem.setMeetEndDate(endDate);
            newMeetItem.setMeetLocationName(locationName);
            newMeetItem.setMeetLocationId(locationId);
            newMeetItem.setConference(isConference);
            newMeetItem.setIsAttachments(isAttachments);
            newMeetItem.setMeetDescription(description);
            newMeetItem.setMeetDescriptionBody(descriptionBody);
            newMeetItem.setOrganizer(organizer);
            newMeetItem.setAttendeeList(attendeeArray);
            newMeetItem.setAllDay(isAllDay);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return newMeetItem;
    }
}
