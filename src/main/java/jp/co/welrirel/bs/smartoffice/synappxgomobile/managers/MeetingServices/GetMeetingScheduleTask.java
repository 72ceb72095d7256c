/*
 * Asks the signed-in account's calendar service whether one workspace is free between startDate
 * and endDate, and turns the reply into a MeetingSchedule made of an availability flag and a
 * number of minutes. Utils.isGSuiteLogin picks the service and is checked separately in
 * getRequestUrl, getRequestJson and parseResponse, so all three follow the same branch: a Google
 * Calendar freeBusy query or a Microsoft Graph getSchedule query, each keyed by the space email.
 * The five overrides give IdpCommonTask the request URL, the method code, the body, the error
 * mapping and the reply parsing.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.MeetingServices;

import android.content.Context;

import java.net.HttpURLConnection;
import java.util.Date;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.WorkSpaceItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.meet.MeetingSchedule;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.IdpCommonTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonServices.ErrorInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMeetingScheduleTask extends IdpCommonTask {

    /**
     * Workspace whose email is the one calendar queried, and also the key looked up in the Google
     * reply.
     */
    private WorkSpaceItem spaceItem;
    /**
     * Minutes. Sent to Graph as availabilityViewInterval, and used by parseResponse as the
     * full-availability answer; on the Graph path it also caps the reported free minutes.
     */
    private int timeInterval;
    /**
     * Window bounds as date-time strings. They are sent as-is in the request (labelled UTC on the
     * Graph path) and parsed again with Utils.getDateFromDateString to measure free time.
     */
    private String startDate;
    private String endDate;
    public GetMeetingScheduleTask(Context context, String token, String startDate,
                                  String endDate, WorkSpaceItem spaceItem,
                                  int timeInterval) {
        super(context, token);
        this.startDate=startDate;
        this.endDate=endDate;
        this.spaceItem=spaceItem;
        this.timeInterval = timeInterval;
    }

    @Override
    protected String getRequestUrl() {
        String url = "";
        if (Utils.isGSuiteLogin(context)) {
            url = String.format("https://www.googleapis.com/calendar/v3/freeBusy");
        } else {
            url = String.format("https://graph.microsoft.com/v1.0/me/calendar/getSchedule");
        }
        return url;
    }

    @Override
    protected int getRequestMethod() {
        return 1;
    }

    @Override
    protected JSONObject getRequestJson() {
        JSONObject obj = new JSONObject();

        try {
            // Google form: timeMin and timeMax, plus an items list holding a single {id: email}
            // object.
            if (Utils.isGSuiteLogin(context)) {

                obj.put("timeMin", startDate);
                obj.put("timeMax", endDate );

                JSONArray attendees = new JSONArray();
                JSONObject item = new JSONObject();
                item.put("id", spaceItem.getSpaceEmail());
                attendees.put(item);

                obj.put("items", attendees);
            } else {

                // Graph form: both bounds are wrapped with timeZone UTC, and schedules is a plain
                // array holding the email string.
                obj.put("availabilityViewInterval",timeInterval);

                JSONObject startDateTimeZone = new JSONObject();
                startDateTimeZone.put("dateTime",startDate);
                startDateTimeZone.put("timeZone","UTC");
                obj.put("startTime",startDateTimeZone);

                JSONObject endDateTimeZone = new JSONObject();
                endDateTimeZone.put("dateTime",endDate);
                endDateTimeZone.put("timeZone","UTC");
                obj.put("endTime",endDateTimeZone);

                JSONArray attendees = new JSONArray();
                attendees.put(spaceItem.getSpaceEmail());
                obj.put("schedules",attendees);
            }

        } catch (JSONException e) {
            // A failed put is only logged; the partly filled object is still returned and sent.
            e.printStackTrace();
        }
        return obj;
    }

    @Override
    protected ErrorInfo getErrors(String errorCode) {

        ErrorInfo errorInfo = null;

        // Codes arrive as strings, so the HTTP constants are turned into string labels. For
        // example, "401" and "403" both map to the unauthorized message with the flag set, and any
        // other code, such as "500", maps to the room-status failure message without it.
        switch (errorCode)
        {
            case HttpURLConnection.HTTP_UNAUTHORIZED+"":
            case HttpURLConnection.HTTP_FORBIDDEN+"":

                errorInfo = new ErrorInfo(R.string.error_Unauthorized, true);
                break;

            default:

                errorInfo = new ErrorInfo(R.string.error_get_room_status_failed, false);
                break;
        }

        return errorInfo;
    }

    @Override
    protected Object parseResponse(JSONObject jsonObject) {

        // Defaults returned when the space is absent from the reply or parsing throws: unavailable
        // for 0 minutes.
        boolean isAvailable = false;
        int roomStatusTime = 0;
        try {

            if (Utils.isGSuiteLogin(context)) {

                JSONObject calendars = jsonObject.getJSONObject("calendars");
                // Google path: a reply without this space under calendars leaves the defaults in
                // place.
                if (calendars.has(spaceItem.getSpaceEmail())) {
                    JSONObject spaceObject = calendars.getJSONObject(spaceItem.getSpaceEmail());

                    JSONArray busyArray = spaceObject.getJSONArray("busy");
                    // No busy block in the window means the space is free for the whole requested
                    // interval.
                    if(busyArray == null || busyArray.length() == 0) {
                        roomStatusTime = timeInterval;
                        isAvailable = true;
                    } else {

                        Date returnCheckInfoStartDateObj = Utils.getDateFromDateString(startDate);
                        Date returnCheckInfoEndDateObj = Utils.getDateFromDateString(endDate);

                        Date availabilityStartDateObj = returnCheckInfoStartDateObj;
                        Date availabilityEndDateObj = returnCheckInfoEndDateObj;

                        // After this loop, availabilityEndDateObj holds the earliest busy start
                        // that falls before the window end, or the window end itself if there is
                        // none.
                        for (int index = 0; index < busyArray.length(); index++) {

                            JSONObject busy = (JSONObject) busyArray.get(index);
                            String startDateTimeStr = busy.getString("start");
                            String endDateTimeStr = busy.getString("end");

                            Date currentStartDateObj = Utils.getDateFromDateString(startDateTimeStr);
                            Date currentEndDateObj = Utils.getDateFromDateString(endDateTimeStr);
                            if (currentStartDateObj.before(availabilityEndDateObj)) {

                                availabilityEndDateObj = currentStartDateObj;
                            }

                            if (currentEndDateObj.after(availabilityStartDateObj)) {

                                availabilityStartDateObj = currentEndDateObj;
                            }
                        }

                        // Free minutes run from the requested start to that first busy start.
                        // Example: a 10:00-11:00 window with busy 10:30-10:45 gives 30 minutes,
                        // available. A block already running from 09:50 gives -10, so the space
                        // stays unavailable.
                        long timeDiff = (availabilityEndDateObj.getTime() - returnCheckInfoStartDateObj.getTime());
                        roomStatusTime = (int)(timeDiff/(60 * 1000));
                        if (roomStatusTime > 0) {
                            isAvailable = true;
                        }
                    }
                }
            } else {

                // Graph path: only the first schedule in value is read. An empty value array
                // throws, and the defaults (unavailable, 0) are returned.
                JSONArray jsonArray = jsonObject.getJSONArray("value");
                JSONObject roomObject = jsonArray.getJSONObject(0);
                JSONArray scheduleItemsArray = null;

                int availabilityTime = 0;
                String busyStatus = "";
                Date availabilityStartDateObj = null;
                Date availabilityEndDateObj = null;
                if(roomObject.has("scheduleItems")) {

                    scheduleItemsArray = roomObject.getJSONArray("scheduleItems");
                    String startDateTimeStr = "";
                    String endDateTimeStr = "";

                    // The window bounds start as the requested ones and are narrowed by each
                    // non-free item in the loop below.
                    Date returnCheckInfoStartDateObj = Utils.getDateFromDateString(startDate);
                    Date returnCheckInfoEndDateObj = Utils.getDateFromDateString(endDate);

                    availabilityStartDateObj = returnCheckInfoStartDateObj;
                    availabilityEndDateObj = returnCheckInfoEndDateObj;
                    busyStatus = "free";
                    for (int index = 0; index < scheduleItemsArray.length(); index++) {

                        JSONObject meetObject = (JSONObject) scheduleItemsArray.get(index);
                        startDateTimeStr = "";
                        endDateTimeStr = "";
                        // Items marked free are skipped; busyStatus holds the status of the last
                        // item that is not free, or "free" if every item is free.
                        String itemStatus = "";

                        if (meetObject.has("start")) {
                            JSONObject startObject = meetObject.getJSONObject("start");
                            startDateTimeStr = startObject.getString("dateTime");
                        }

                        if (meetObject.has("end")) {
                            JSONObject endObject = meetObject.getJSONObject("end");
                            endDateTimeStr = endObject.getString("dateTime");
                        }

                        if (meetObject.has("status")) {
                            itemStatus = meetObject.getString("status");
                        }

                        if (itemStatus.equalsIgnoreCase("free")) {
                            continue;
                        }
                        busyStatus = itemStatus;

                        Date currentStartDateObj = Utils.getDateFromDateString(startDateTimeStr);
                        Date currentEndDateObj = Utils.getDateFromDateString(endDateTimeStr);
                        if (currentStartDateObj.before(availabilityEndDateObj)) {

                            availabilityEndDateObj = currentStartDateObj;
                        }

                        if (currentEndDateObj.after(availabilityStartDateObj)) {

                            availabilityStartDateObj = currentEndDateObj;
                        }
                    }

                    // Minutes from the requested start to the earliest non-free start before the
                    // window end. Stays 0 when scheduleItems is missing.
                    long timeDiff = (availabilityEndDateObj.getTime() - returnCheckInfoStartDateObj.getTime());
                    availabilityTime = (int)(timeDiff/(60 * 1000));
                }

                // A missing or empty scheduleItems list, or one whose items are all marked free,
                // makes the room available for the full timeInterval.
                if (scheduleItemsArray != null && scheduleItemsArray.length() > 0 && !busyStatus.equalsIgnoreCase("free")) {

                    // Example with timeInterval 30: a first busy item 20 minutes in gives 20,
                    // available. One 30 or 60 minutes in is capped to 30. One already under way at
                    // the start gives 0 or less, and the space is unavailable with that value.
                    if (availabilityTime > 0 && availabilityTime < timeInterval) {

                        roomStatusTime = availabilityTime;
                        isAvailable = true;
                    } else if (availabilityTime > 0) {

                        roomStatusTime = timeInterval;
                        isAvailable = true;
                    } else {

                        roomStatusTime = availabilityTime;
                        isAvailable = false;
                    }
                } else {

                    roomStatusTime = timeInterval;
                    isAvailable = true;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A MeetingSchedule is returned on every path, including after a parse failure.
        return new MeetingSchedule(isAvailable, roomStatusTime);
    }
}
