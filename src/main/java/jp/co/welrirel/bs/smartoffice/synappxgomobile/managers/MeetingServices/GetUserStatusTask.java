/*
 * Reports one user's availability over a time window as a localized status string. getRequestJson
 * builds the same freeBusy or getSchedule body as the workspace schedule task, keyed by userEmail,
 * and each override picks the service through Utils.isGSuiteLogin. parseResponse maps the reply to
 * a free, busy, tentative, out-of-office or working-elsewhere label. It returns an empty string
 * when it cannot decide or parsing fails.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.MeetingServices;

import android.content.Context;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.IdpCommonTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUserStatusTask extends IdpCommonTask {

    private String userEmail;
    private String startDate;
    private String endDate;
    /**
     * Minutes sent as availabilityViewInterval on the Graph path; parseResponse does not read it.
     */
    private int timeInterval;

    public GetUserStatusTask(Context context, String token, String startDate, String endDate, String email, int timeInterval) {
        super(context, token);
        this.context = context;
        this.startDate = startDate;
        this.endDate = endDate;
        this.userEmail = email;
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

            // The Google body names the user in an items list of {id} objects. The Graph body
            // below passes the email as a plain string in schedules, with both bounds labelled
            // UTC.
            if (Utils.isGSuiteLogin(context)) {

                obj.put("timeMin", startDate);
                obj.put("timeMax", endDate );

                JSONArray attendees = new JSONArray();
                JSONObject item = new JSONObject();
                item.put("id", userEmail);
                attendees.put(item);

                obj.put("items", attendees);
            } else {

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
                attendees.put(userEmail);
                obj.put("schedules",attendees);
            }

        } catch (JSONException e) {
            // A failed put is only logged, and the partial body is still returned.
            e.printStackTrace();
        }
        return obj;
    }

    @Override
    protected Object parseResponse(JSONObject jsonObject) {

        String strUserStatus = "";
        // Both indexes stay 0, so only the first schedule and its first item are examined.
        int scheduleItemsIndex = 0;
        int returnItemsIndex = 0;
        try {

            if (Utils.isGSuiteLogin(context)) {

                JSONObject calendars = jsonObject.getJSONObject("calendars");
                // A reply without the user under calendars returns the empty string.
                if (calendars.has(userEmail)) {
                    JSONObject spaceObject = calendars.getJSONObject(userEmail);

                    JSONArray busyArray = spaceObject.getJSONArray("busy");
                    // Any busy block in the window, however short, gives busy; only an empty list
                    // gives free.
                    if(busyArray != null && busyArray.length() == 0) {

                        strUserStatus = context.getString(R.string.user_status_free);
                    } else {

                        strUserStatus = context.getString(R.string.user_status_busy);
                    }
                }
            } else {
                JSONArray jsonArray = jsonObject.getJSONArray("value");
                JSONObject roomObject = jsonArray.getJSONObject(scheduleItemsIndex);
                JSONArray scheduleItemsArray = null;
                String busyStatus = "";
                if(roomObject.has("scheduleItems")) {
                    scheduleItemsArray = roomObject.getJSONArray("scheduleItems");
                    // The first schedule item's status is kept only to refine a free view below.
                    if(scheduleItemsArray.length() > returnItemsIndex) {
                        JSONObject meetObject = (JSONObject) scheduleItemsArray.get(returnItemsIndex);
                        if(meetObject.has("status")) {
                            busyStatus = meetObject.getString("status");
                        }
                    }
                }

                if (roomObject.has("availabilityView")) {

                    String availabilityString = roomObject.getString("availabilityView");
                    // Only a view that is exactly one of the single digits 0 to 4 matches. Any
                    // longer string, such as "02", falls to the default and yields an empty
                    // status.
                    switch (availabilityString) {

                        case "0":// Free
                            // A free view is reported as working elsewhere when the first schedule
                            // item's status is workingElsewhere, in any letter case.
                            if(!"".equalsIgnoreCase(busyStatus) && busyStatus.equalsIgnoreCase("workingElsewhere")) {

                                strUserStatus = context.getString(R.string.user_status_working_elsewhere);
                            } else {

                                strUserStatus = context.getString(R.string.user_status_free);
                            }
                            break;
                        case "1": //Tentative
                            strUserStatus = context.getString(R.string.user_status_tentative);
                            break;
                        case "2":// Busy
                            strUserStatus = context.getString(R.string.user_status_busy);
                            break;
                        case "3":// OOF
                            strUserStatus = context.getString(R.string.user_status_out_of_office);
                            break;
                        case "4":// Working Elsewhere
                            strUserStatus = context.getString(R.string.user_status_working_elsewhere);
                            break;
                        default:
                            strUserStatus = "";
                            break;
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // An empty string also results when availabilityView is absent from the first schedule.
        return strUserStatus;
    }
}
