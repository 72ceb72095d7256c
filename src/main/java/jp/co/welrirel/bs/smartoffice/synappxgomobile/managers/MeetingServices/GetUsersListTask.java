package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.MeetingServices;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.meet.UserItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.IdpCommonTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * This is the task class for fetching all the users by name and email
 *
 */
public class GetUsersListTask extends IdpCommonTask {

    /**
     * Raw search text typed by the user; it is escaped and quoted into an OData filter, never sent
     * as-is.
     */
    private final String qString;

    /**
     * Constructor
     * @param content Context
     * @param qString Search query string
     * @param token accessToken
     */
    public GetUsersListTask(Context content, String qString, String token) {
        super(content, token);
        this.context = content;
        this.qString = qString;
    }

    /**
     * URL method
     * @return URL
     */
    @Override
    protected String getRequestUrl() {

        String format = "https://graph.microsoft.com/v1.0/users?" +
                        "$select=id,displayName,userPrincipalName,mail,userType,officeLocation" +
                        "&$filter=%s&$orderby=displayName&$top=5&$count=true";

        // Single quotes must be doubled inside OData string literals, and the text is URL encoded
        String query = qString == null ? null : Uri.encode(qString.replace("'", "''"));

        // Matches users whose display name or mail starts with the query and drops users without a
        // mail, since only the mail is read back. A null query becomes the literal text null
        // inside the quotes.
        String usersList = "(startsWith(displayName, " + "'" + query + "')" +
                            " or " + "startswith(mail, " + "'" + query + "'))" +
                            " and mail ne null ";

        // The format fixes the result to the first five users ordered by display name.
        return String.format(format, usersList);
    }

    /**
     * Add Headers method
     * @return headers
     */
    @Override
    protected Map<String, String> addHeaders() {
        Map<String, String> headers = new HashMap<>();
        // Graph only accepts $count together with an eventual consistency level on this kind of
        // filtered users query.
        headers.put("ConsistencyLevel", "eventual");
        return headers;
    }

    /**
     * Parse JSON response method
     * @param responseMessage JSONObject
     * @return ArrayList<UserItem>
     */
    @Override
    protected Object parseResponse(JSONObject responseMessage) {
        ArrayList<UserItem> userItems = new ArrayList<>();
        try {
            // Copies the response through its string form before reading it. On a JSONException
            // the users parsed so far are still returned, so a bad entry cuts the list short
            // rather than failing.
            JSONObject object = new JSONObject(String.valueOf(responseMessage));
            JSONArray myEmails =   object.getJSONArray("value");
            for (int i = 0; i < myEmails.length(); i++) {
                JSONObject jsonObject = myEmails.getJSONObject(i);
                String emailAddress = jsonObject.getString("mail");
                UserItem userItem = new UserItem();
                userItem.setUserEmail(emailAddress);
                userItems.add(userItem);
                Log.d("EmailInfo", "Address: " + emailAddress);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userItems;
    }
}
