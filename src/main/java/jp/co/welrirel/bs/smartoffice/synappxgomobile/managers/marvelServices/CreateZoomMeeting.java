package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices;

import android.content.Context;

import com.android.volley.Request;

import java.util.HashMap;
import java.util.Map;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.MarvelCommonTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The CreateZoomMeeting class is responsible for organizer to create the zoom meeting for the calendar event.
 */
public class CreateZoomMeeting extends MarvelCommonTask {

    private String subject;
    private String startDate;
    private String auth0Token;

    /**
     * Initializes a new instance of CreateZoomMeeting
     */
    public CreateZoomMeeting(Context context, String auth0Token, String startDate, String subject) {
        super(context, auth0Token);
        this.subject = subject;
        this.startDate = startDate;
        this.auth0Token = auth0Token;
        // Turns off the common error handling so that the caller receives failures as they are.
        this.handleErrors = false;
    }

    /**
     * Builds the {@link CreateZoomMeeting} URL
     */
    @Override
    protected String getRequestUrl() {
        return "https://api.service.example/rmi/v1/proxy/zoom/users/me/meetings";
    }

    /**
     * Building JSON Object
     */
    @Override
    protected JSONObject getRequestJson() {

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("topic", subject);
            jsonBody.put("start_time", startDate);
            // Meetings are always created 60 minutes long in UTC; startDate must match that time
            // zone.
            jsonBody.put("duration", 60);
            jsonBody.put("timezone", "UTC");
            jsonBody.put("agenda", "New Ad-hoc meeting is confirmed with the following details: <br/> Organizer Name: <br/> Room Name: ");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonBody;
    }

    /**
     * Adds the request params to the header section
     *
     * @return HashMap with header details
     */
    @Override
    protected Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + auth0Token);
        headers.put("Content-Type", "application/json");
        return headers;
    }

    /**
     * Build api results
     *
     * @param responseObject JSON Object
     */
    @Override
    protected Object parseResponse(JSONObject responseObject) {
        // A single space is returned when there is no response; a response without join_url also
        // leaves the space.
        String zoomURl = " ";
        try {
            if (responseObject != null) {
                // getString throws when join_url is missing, and that is caught below.
                zoomURl = responseObject.getString("join_url");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return zoomURl;
    }

    /**
     * The method type
     * */
    @Override
    protected int getRequestMethod() {
        return Request.Method.POST;
    }
}
