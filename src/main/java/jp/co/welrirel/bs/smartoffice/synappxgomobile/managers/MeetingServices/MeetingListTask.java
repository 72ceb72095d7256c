/*
 * Builds a calendar-events request for either Google Calendar or Microsoft Graph and turns the
 * reply into a list of MeetItem objects. The choice between the two services is made by
 * Utils.isGSuiteLogin on the shared context, once when the URL is built and again when the
 * response is parsed, so both calls must see the same login kind. Each parser walks the returned
 * event array and fills a MeetItem with times, locations, attendees, organizer, privacy and a web
 * conference link. The link comes from getWebConfUrl, which reads structured fields, or from
 * getWebConferenceLink, which searches description text. Parse errors are printed, and whatever
 * items were already built are returned.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.MeetingServices;

import android.content.Context;
import android.text.Html;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.meet.MeetItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.meet.UserItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.IdpCommonTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * MeetingListTask fetches the user's calendar events from O365 Graph or Google Calendar
 *
 */
public class MeetingListTask extends IdpCommonTask {

    /**
     * Lower bound of the queried time window, inserted without encoding into the request URL as
     * timeMin for Google or startdatetime for Graph.
     */
    private String startDate;
    /**
     * Upper bound of the window, used as timeMax for Google or enddatetime for Graph.
     */
    private String endDate;

    /**
     * Constructor
     * @param context context
     * @param token accessToken
     * @param startDate startDate
     * @param endDate endDate
     */
    public MeetingListTask(Context context, String token, String startDate, String endDate) {
        // The window bounds are only stored here; getRequestUrl is the only method that reads
        // them.
        super(context, token);
        this.startDate = startDate;
        this.endDate = endDate;
    }

    /**
     * URL method
     * @return URL
     */
    @Override
    protected String getRequestUrl() {

        String format = "";
        if (Utils.isGSuiteLogin(context)) {
            // The Google query expands recurring events into single instances, orders them by
            // start time and asks for up to 2500 items in one response.
            format = "https://www.googleapis.com/calendar/v3/calendars/primary/events?" +
                    "eventTypes=default&&maxResults=2500&&orderBy=startTime&&singleEvents=true&&timeMax=%s" +
                    "&&timeMin=%s&&timeZone=%s";

            String userTimeZone = "UTC";

            // Argument order follows the placeholders: endDate fills timeMax before startDate
            // fills timeMin, and the time zone is fixed to UTC.
            return String.format(format, endDate, startDate, userTimeZone);

        } else {
            // The Graph request lists calendar view entries between the two bounds, at most 100
            // per response, with count=true.
            format = "https://graph.microsoft.com/v1.0/me/calendarview?count=true" +
                    "&startdatetime=%s&enddatetime=%s&top=%s";

            String messageSize = "100";

            // Get the user's events
            return String.format(format, startDate, endDate, messageSize);
        }
    }

    /**
     * Parse JSON response method
     * @param responseMessage JSONObject
     * @return Object
     */
    @Override
    protected Object parseResponse(JSONObject responseMessage) {
        // The login kind is checked again here so the parser matches the service the URL was built
        // for; if it changed between the two calls, the wrong parser would miss its "value" or
        // "items" array and return an empty list.
        if (Utils.isGSuiteLogin(context)) {
            return parseGsuiteMeetingListResponse(responseMessage);
        } else {
            return parseMeetingListResponse(responseMessage);
        }
    }

    /**
     * This is the method for parsing the success response data
     * for graph calendarview API
     *
     * @return ArrayList<MeetItem>
     */
    private ArrayList<MeetItem> parseMeetingListResponse(JSONObject responseObject) {
        // Graph parser. Many fields are read with getString, getBoolean or getJSONObject without a
        // has check (id, iCalUId, isCancelled, subject, isAllDay, start, end, location, locations,
        // hasAttachments, bodyPreview, body, onlineMeetingProvider, organizer, attendees), so one
        // event lacking any of them throws JSONException, ends the loop and leaves only the
        // earlier events in the result.
        ArrayList<MeetItem> meetItems = new ArrayList<MeetItem>();
        try {
            // Holds the response items
            JSONArray receivedItems = responseObject.getJSONArray("value");

            // Iterate through them and add outlook objects to list
            int i = 0;
            while (i < receivedItems.length()) {
                // Create a new MeetItem
                MeetItem meetItem = new MeetItem();

                // Convert JSONObject to Object
                JSONObject jsonEvent = receivedItems.getJSONObject(i);

                // Create a event entity and set details
                String meetId = jsonEvent.getString("id");
                String meetiCalUid = jsonEvent.getString("iCalUId");
                Boolean meetIsCancelled = jsonEvent.getBoolean("isCancelled");
                String meetName = jsonEvent.getString("subject");
                Boolean isAllDay = jsonEvent.getBoolean("isAllDay");
                String meetStartDate = jsonEvent.getJSONObject("start").getString("dateTime");
                String meetEndDate = jsonEvent.getJSONObject("end").getString("dateTime");
                // Starts as the single location's display name; it is replaced below only when an
                // accepted resource attendee is added to the locations list.
                String meetLocationName = jsonEvent.getJSONObject("location").getString("displayName");
                String meetUpdatedDate = "";
                Boolean isMeetAttachments;
                ArrayList<String> meetLocationUriList = new ArrayList<>();
                ArrayList<String> meetLocationsList = new ArrayList<>();
                String meetLocationId = "";
                Boolean isMeetConference;
                Boolean isMeetOnlineMeeting;
                String meetOnlineMeetingProvider = "";

                if (jsonEvent.has("lastModifiedDateTime")) {
                    meetUpdatedDate = jsonEvent.getString("lastModifiedDateTime");
                }

                // The location id comes from the first location's locationUri only, while the loop
                // collects every display name and URI. Example: locations [{displayName "Room A",
                // locationUri "a@x"}, {displayName "Room B"}] give id "a@x", names [Room A, Room
                // B] and URIs [a@x].
                if (jsonEvent.getJSONArray("locations").length() > 0) {
                    JSONObject locationObj = (JSONObject) jsonEvent.getJSONArray("locations").get(0);
                    if (locationObj.has("locationUri")) {
                        meetLocationId = locationObj.getString("locationUri");
                    }

                    JSONArray meetLocations = jsonEvent.getJSONArray("locations");
                    for (int j = 0; j < meetLocations.length(); j++) {
                        JSONObject meetingLocation = (JSONObject) meetLocations.get(j);
                        if (meetingLocation.has("displayName")) {
                            meetLocationsList.add(meetingLocation.getString("displayName"));
                        }
                        if (meetingLocation.has("locationUri")) {
                            meetLocationUriList.add(meetingLocation.getString("locationUri"));
                        }
                    }
                }

                // Fallback when no location URI was found: attendees are scanned, the id takes
                // each address seen, and the scan stops at the first one containing
                // "resource.calendar"; if none does, the id ends as the last attendee address
                // present, which may belong to a person.
                if (meetLocationId.isEmpty() && jsonEvent.has("attendees")) {
                    JSONArray attemdees = jsonEvent.getJSONArray("attendees");
                    for (int k=0;k<attemdees.length();k++) {
                        JSONObject attendee = attemdees.getJSONObject(k);
                        if (attendee.has("emailAddress")) {
                            JSONObject emailAddress = attendee.getJSONObject("emailAddress");
                            if (emailAddress.has("address")) {
                                meetLocationId = emailAddress.getString("address");
                            }
                        }
                        if (meetLocationId.contains("resource.calendar")) {
                            break;
                        }
                    }
                }

                isMeetAttachments = jsonEvent.getBoolean("hasAttachments");

                // bodyPreview is converted from HTML to plain text; the full HTML body is kept
                // separately and defaults to empty when body has no content.
                String plainDescription = Html.fromHtml(jsonEvent.getString("bodyPreview"), 0).toString();
                String htmlDescription = jsonEvent.getJSONObject("body").has("content") ? jsonEvent.getJSONObject("body").getString("content") : "";

                isMeetConference = false;
                isMeetOnlineMeeting = false;

                // Providers containing "teams" take their online flag from isOnlineMeeting; any
                // other event counts as online only if its preview names one of the listed hosts,
                // and then gets the marker provider "O365WebMeetings", which getWebConfUrl handles
                // by reading bodyPreview.
                String onlineMeetingProviderType = jsonEvent.getString("onlineMeetingProvider");

                if (onlineMeetingProviderType.contains("teams")) {
                    isMeetConference = isMeetOnlineMeeting = jsonEvent.getBoolean("isOnlineMeeting");
                    meetOnlineMeetingProvider = jsonEvent.getString("onlineMeetingProvider");
                } else if (jsonEvent.has("bodyPreview")) {
                    if (jsonEvent.getString("bodyPreview").contains("zoom.us")
                            || jsonEvent.getString("bodyPreview").contains("my.jive.com")
                            || jsonEvent.getString("bodyPreview").contains("meet.goto.com")
                            || jsonEvent.getString("bodyPreview").contains("app.goto.com")) {
                        isMeetConference = isMeetOnlineMeeting = true;
                        meetOnlineMeetingProvider = "O365WebMeetings";
                    }
                }

                String getWebConfUrl = "";
                // getWebConfUrl matches provider names exactly, so a provider that contains
                // "teams" but is not exactly "teamsForBusiness" yields an empty link.
                if (isMeetOnlineMeeting) {
                    getWebConfUrl = getWebConfUrl(meetOnlineMeetingProvider, jsonEvent);
                }

                // Parse the ORGANIZER and ATTENDEES as its are in the another JSONObject
                JSONObject jsonMeetOrganizer = jsonEvent.getJSONObject("organizer");

                UserItem organizerItem = new UserItem();
                // Both name and address of the organizer are required; either missing ends the
                // parse.
                organizerItem.setUserName(jsonMeetOrganizer.getJSONObject("emailAddress").getString("name"));
                organizerItem.setUserEmail(jsonMeetOrganizer.getJSONObject("emailAddress").getString("address"));

                ArrayList<UserItem> meetAttendeeList = new ArrayList<>();

                JSONArray meetAttendeeItems = jsonEvent.getJSONArray("attendees");
                for (int j = 0; j < meetAttendeeItems.length(); j++) {
                    JSONObject meetAttendee = meetAttendeeItems.getJSONObject(j);
                    String attendeeType = meetAttendee.getString("type");
                    // Resource attendees are treated as rooms: they never enter the attendee list
                    // and can only extend the location lists.
                    if (attendeeType.equalsIgnoreCase("resource")) {

                        String attendeeStatus = meetAttendee.getJSONObject("status").getString("response");
                        String attendeeDisplayName = meetAttendee.getJSONObject("emailAddress").getString("name");
                        String attendeeEmailAddress = meetAttendee.getJSONObject("emailAddress").getString("address");

                        // An accepted room not already present by name or by address is appended
                        // to both lists, and the location name is rebuilt from all names. Example:
                        // locations [Room A] plus accepted resource Room B gives "Room A; Room B";
                        // a tentative or declined room is dropped.
                        if (attendeeStatus.equalsIgnoreCase("accepted")
                                && !meetLocationsList.contains(attendeeDisplayName)
                                && !meetLocationUriList.contains(attendeeEmailAddress)) {
                            meetLocationsList.add(attendeeDisplayName);
                            meetLocationName = String.join("; ", meetLocationsList);
                            meetLocationUriList.add(attendeeEmailAddress);
                        }

                    } else {
                        UserItem attendeeItem = new UserItem();
                        attendeeItem.setUserName(meetAttendee.getJSONObject("emailAddress").getString("name"));
                        attendeeItem.setUserEmail(meetAttendee.getJSONObject("emailAddress").getString("address"));
                        meetAttendeeList.add(attendeeItem);
                    }
                }

                // Only the exact value "private" marks the event private; any other sensitivity
                // leaves it false.
                Boolean isPrivate = false;
                if (jsonEvent.has("sensitivity")) {
                    if (jsonEvent.getString("sensitivity").equals("private")) {
                        isPrivate = true;
                    }
                }

                meetItem.setMeetId(meetId);
                meetItem.setMeetiCalUid(meetiCalUid);
                meetItem.setCancelled(meetIsCancelled);
                // A JSON null subject comes back from org.json getString as the text "null", so
                // both that and an empty subject fall back to the localized no-subject string.
                if(!meetName.equalsIgnoreCase("null") && !meetName.isEmpty()){
                    meetItem.setMeetName(meetName);
                } else {
                    meetItem.setMeetName(context.getString(R.string.no_subject));
                }
                meetItem.setMeetStartDate(meetStartDate);
                meetItem.setMeetEndDate(meetEndDate);
                meetItem.setMeetUpdatedDate(meetUpdatedDate);
                meetItem.setMeetLocationName(meetLocationName);
                meetItem.setMeetLocationsList(meetLocationsList);
                meetItem.setMeetLocationId(meetLocationId);
                meetItem.setMeetLocationUriList(meetLocationUriList);
                meetItem.setIsAttachments(isMeetAttachments);
                meetItem.setMeetDescription(plainDescription);
                meetItem.setMeetDescriptionBody(htmlDescription);
                meetItem.setAttendeeList(meetAttendeeList);
                meetItem.setOrganizer(organizerItem);
                meetItem.setConference(isMeetConference);
                meetItem.setAllDay(isAllDay);
                meetItem.setPrivate(isPrivate);
                meetItem.setWebConfURL(getWebConfUrl);

                // Add this event to list of Meets
                meetItems.add(meetItem);
                i++;
            }
        } catch (JSONException e) {
            // Errors are only printed; the caller receives the items built before the failing
            // event, or an empty list.
            e.printStackTrace();
        }

        return meetItems;
    }

    /**
     * This is the method for parsing the success response data
     * for google calendar API
     *
     * @return ArrayList<MeetItem>
     */
    private ArrayList<MeetItem> parseGsuiteMeetingListResponse(JSONObject responseObject) {

        // Google parser. Unlike the Graph one, most fields are guarded by has and fall back to the
        // defaults below, but organizer and its email are required, and every non-resource
        // attendee must have an email, so a missing one ends the loop with the events parsed so
        // far.
        ArrayList<MeetItem> meetItems = new ArrayList<MeetItem>();
        try {
            // Holds the response items
            JSONArray receivedItems = responseObject.getJSONArray("items");

            // Iterate through them and add gsuite objects to list
            int i = 0;
            while (i < receivedItems.length()) {
                // Create a new MeetItem
                MeetItem meetItem = new MeetItem();

                // Convert JSONObject to Object
                JSONObject jsonEvent = receivedItems.getJSONObject(i);

                // Create a event entity and set details
                String meetId = "";
                String meetiCalUid = "";
                Boolean meetIsCancelled = false;
                String meetName = context.getString(R.string.no_subject);
                String meetStartDate = "";
                String meetEndDate = "";
                Boolean isAllDay = false;
                String meetUpdatedDate = "";
                Boolean isMeetAttachments = false;
                Boolean isMeetConference = false;
                String plainDescription = "", htmlDescription = "";
                String getWebConfUrl = "";
                if (jsonEvent.has("id")) {
                    meetId = jsonEvent.getString("id");
                }
                if (jsonEvent.has("iCalUID")) {
                    meetiCalUid = jsonEvent.getString("iCalUID");
                }
                // Only the status "cancelled", in any letter case, marks the event cancelled.
                if (jsonEvent.has("status")) {
                    meetIsCancelled = jsonEvent.getString("status").equalsIgnoreCase("cancelled");
                }
                if (jsonEvent.has("summary")) {
                    meetName = jsonEvent.getString("summary");
                }
                // A start or end given as date rather than dateTime marks the event all-day, and
                // that date string is stored unchanged as the start or end value.
                if (jsonEvent.has("start")) {
                    if (jsonEvent.getJSONObject("start").has("date")) {
                        // AllDay true
                        isAllDay = true;
                        meetStartDate = jsonEvent.getJSONObject("start").getString("date");
                    } else {
                        // AllDay false
                        meetStartDate = jsonEvent.getJSONObject("start").getString("dateTime");
                    }
                }
                if (jsonEvent.has("end")) {
                    if (jsonEvent.getJSONObject("end").has("date")) {
                        // AllDay true
                        isAllDay = true;
                        meetEndDate = jsonEvent.getJSONObject("end").getString("date");
                    } else {
                        // AllDay false
                        meetEndDate = jsonEvent.getJSONObject("end").getString("dateTime");
                    }
                }
                if (jsonEvent.has("updated")) {
                    meetUpdatedDate = jsonEvent.getString("updated");
                }
                // conferenceData or extendedProperties mark the event as a conference; otherwise
                // the description must name one of the listed hosts.
                if (jsonEvent.has("conferenceData") || jsonEvent.has("extendedProperties")) {
                    isMeetConference = true;
                } else if (jsonEvent.has("description")) {
                    if (jsonEvent.getString("description").contains("meet.google.com")
                            || jsonEvent.getString("description").contains("zoom.us")
                            || jsonEvent.getString("description").contains("my.jive.com")
                            || jsonEvent.getString("description").contains("meet.goto.com")
                            || jsonEvent.getString("description").contains("app.goto.com")) {
                        isMeetConference = true;
                    }
                }

                // With conferenceData the link comes from the solution name and both description
                // fields stay empty; without it the description is stored in both forms and the
                // link is searched in its plain text. conferenceSolution.name is read without a
                // check, so conferenceData lacking it throws and ends the parse.
                if (isMeetConference && jsonEvent.has("conferenceData")) {
                    String confSolutionName = jsonEvent.getJSONObject("conferenceData").getJSONObject("conferenceSolution").getString("name");
                    getWebConfUrl = getWebConfUrl(confSolutionName, jsonEvent);
                } else {
                    if (jsonEvent.has("description")) {
                        plainDescription = Html.fromHtml(jsonEvent.getString("description"), 0).toString();
                        htmlDescription = jsonEvent.getString("description");
                        // Without conference data the plain description carries the web conference link
                        getWebConfUrl = getWebConferenceLink(plainDescription);
                    }
                }

                // Location is free text here; the id is set below only from a resource attendee.
                String meetLocationName = jsonEvent.has("location") ? jsonEvent.getString("location") : "";
                String meetLocationId = "";

                // Attachments count only when the array is non-empty.
                if (jsonEvent.has("attachments")) {
                    JSONArray eventAttchments = jsonEvent.getJSONArray("attachments");
                    isMeetAttachments = eventAttchments.length() > 0;
                } else {
                    isMeetAttachments = false;
                }

                JSONObject jsonMeetOrganizer = jsonEvent.getJSONObject("organizer");
                UserItem organizer = new UserItem();
                // Only the organizer's email is recorded; no name is set for Google events.
                organizer.setUserEmail(jsonMeetOrganizer.getString("email"));

                ArrayList<UserItem> meetAttendeeList = new ArrayList<UserItem>();
                ArrayList<String> meetLocationUriList = new ArrayList<>();
                if (jsonEvent.has("attendees")) {
                    JSONArray attendees = jsonEvent.getJSONArray("attendees");
                    for (int j = 0; j < attendees.length(); j++) {
                        JSONObject attendeeObject = attendees.getJSONObject(j);
                        // Resource attendees with an email become location URIs, and with several
                        // of them meetLocationId keeps the last one. A resource without email is
                        // skipped.
                        if (attendeeObject.has("resource") && attendeeObject.getBoolean("resource")) {
                            if (attendeeObject.has("email")) {
                                meetLocationId = attendeeObject.getString("email");
                                meetLocationUriList.add(meetLocationId);
                            }
                        } else {
                            UserItem meetAttendee = new UserItem();
                            meetAttendee.setUserEmail(attendeeObject.getString("email"));
                            meetAttendeeList.add(meetAttendee);
                        }
                    }
                }

                // As with sensitivity for Graph, only the exact visibility "private" sets the
                // flag.
                Boolean isPrivate = false;
                if (jsonEvent.has("visibility")) {
                    if (jsonEvent.getString("visibility").equals("private")) {
                        isPrivate = true;
                    }
                }

                meetItem.setMeetId(meetId);
                meetItem.setMeetiCalUid(meetiCalUid);
                meetItem.setCancelled(meetIsCancelled);
                meetItem.setMeetName(meetName);
                meetItem.setMeetStartDate(meetStartDate);
                meetItem.setMeetEndDate(meetEndDate);
                meetItem.setMeetUpdatedDate(meetUpdatedDate);
                meetItem.setMeetLocationName(meetLocationName);
                meetItem.setMeetLocationId(meetLocationId);
                meetItem.setConference(isMeetConference);
                meetItem.setIsAttachments(isMeetAttachments);
                meetItem.setMeetDescription(plainDescription);
                meetItem.setMeetDescriptionBody(htmlDescription);
                meetItem.setOrganizer(organizer);
                meetItem.setAttendeeList(meetAttendeeList);
                meetItem.setMeetLocationUriList(meetLocationUriList);
                meetItem.setAllDay(isAllDay);
                meetItem.setPrivate(isPrivate);
                meetItem.setWebConfURL(getWebConfUrl);

                // Add this event to list of Meets
                meetItems.add(meetItem);
                i++;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return meetItems;
    }

    /**
     * Maps a conference solution or provider name to a join link. Names must match exactly and
     * unknown names return an empty string; each branch catches its own failure, so a missing
     * field also leaves the link empty. A null name throws NullPointerException from the switch.
     */
    public String getWebConfUrl(String confSlnName, JSONObject jsonEvent) {

        String final_url = "";

        switch (confSlnName) {

            case "teamsForBusiness":

                try {
                    // The Teams link is read from onlineMeeting.joinUrl; if onlineMeeting is
                    // absent the exception is caught and the link stays empty.
                    final_url = jsonEvent.getJSONObject("onlineMeeting").getString("joinUrl");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case "O365WebMeetings":

                // A multi-line preview is searched for a link; a single-line preview is returned
                // whole as the link.
                try {
                    String allBody = jsonEvent.getString("bodyPreview");
                    if (allBody.split("\n").length > 1) {
                        final_url = getWebConferenceLink(allBody);
                    } else {
                        final_url = allBody;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case "Google Meet":

                try {
                    // The Meet link is the event's hangoutLink field.
                    final_url = jsonEvent.getString("hangoutLink");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case "Zoom Meeting":

                try {
                    JSONArray entryPoints = jsonEvent.getJSONObject("conferenceData").getJSONArray("entryPoints");
                    // Zoom takes the uri of the first entry point.
                    final_url = entryPoints.getJSONObject(0).getString("uri");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case "GoTo personal meeting room (recommended)":
            case "GoTo dedicated meeting":

                try {
                    JSONArray entryPoints = jsonEvent.getJSONObject("conferenceData").getJSONArray("entryPoints");
                    // Both GoTo names use the second entry point, index 1; with fewer than two
                    // entries the exception is caught and the link stays empty.
                    final_url = entryPoints.getJSONObject(1).getString("uri");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        return final_url;
    }

    /**
     * Picks one regex by keyword, checked in the order goto, zoom.us, teams, google.com, so text
     * naming several hosts uses the first keyword found in that order. If no keyword appears the
     * pattern is empty, which matches only empty text, so the result is empty.
     */
    public String getWebConferenceLink(String description) {
        String googleUrlPattern, zoomUrlPattern, teamsUrlPattern, gotoUrlPattern;
        // The Meet and Teams patterns end with a newline, so those links match only when followed
        // by a line break, and the returned text then ends with that newline.
        googleUrlPattern = "https?:\\/\\/meet\\.google\\.com\\/[a-z]{3}-[a-z]{4}-[a-z]{3}\n";
        teamsUrlPattern = "https?:\\/\\/teams\\.microsoft\\.com\\/l\\/meetup-join\\/[A-Za-z0-9%\\-@._]+\\/\\d+\\?context=[A-Za-z0-9%{}\":,._-]+\n";
        // Zoom links need a zoom.us host with any subdomain, a numeric meeting id and a pwd
        // parameter; a link without pwd does not match.
        zoomUrlPattern = "https?:\\/\\/[\\w.-]*zoom\\.us\\/j\\/\\d+\\?pwd=[A-Za-z0-9._-]+";
        gotoUrlPattern = "https?:\\/\\/meet\\.goto\\.com\\/[A-Za-z0-9]+";
        String urlPattern = "";

        if (description.contains("goto")) {
            urlPattern = gotoUrlPattern;
        } else if (description.contains("zoom.us")) {
            urlPattern = zoomUrlPattern;
        } else if (description.contains("teams")) {
            urlPattern = teamsUrlPattern;
        } else if (description.contains("google.com")) {
            urlPattern = googleUrlPattern;
        }

        Pattern pattern = Pattern.compile(urlPattern);
        Matcher matcher = pattern.matcher(description);

        String urlString = "";

        // Every match is visited and the last one is kept, so when a description repeats a link
        // the final occurrence is returned.
        while (matcher.find()) {
            urlString = matcher.group();
        }
        return urlString;
    }

}
