/*
 * Fetches a list of people for the signed-in account and reduces it to UserItem entries holding
 * only an email address. getRequestUrl and parseResponse each branch on Utils.isGSuiteLogin: the
 * Google path reads the domain directory, and the Microsoft Graph path reads the account's people
 * list, each with its own parser. Both parsers return an ArrayList of UserItem, which is partly
 * filled or empty when parsing stops on a JSONException.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.MeetingServices;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.meet.UserItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.IdpCommonTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetRecentPeopleTask extends IdpCommonTask {

    public GetRecentPeopleTask(Context ctx, String token) {
        super(ctx, token);
        this.context = ctx;
    }

    @Override
    protected String getRequestUrl() {
        String url = "";
        if (Utils.isGSuiteLogin(context)) {

            url = String.format("https://people.googleapis.com/v1/people:listDirectoryPeople?sources=DIRECTORY_SOURCE_TYPE_DOMAIN_PROFILE&&readMask=names,nicknames,emailAddresses,addresses");
        } else {
            url = String.format("https://graph.microsoft.com/v1.0/me/people?select=displayName,userPrincipalName,scoredEmailAddresses,personType&top=100");
        }

        return url;
    }

    @Override
    protected Object parseResponse(JSONObject jsonObject) {

        Object userItemsArray = null;
        if (Utils.isGSuiteLogin(context)) {

            userItemsArray = parseGoogleResponse(jsonObject);
        } else {

            userItemsArray = parseO365Response(jsonObject);
        }
        return userItemsArray;
    }

    private Object parseGoogleResponse(JSONObject jsonObject) {
        ArrayList<UserItem> userItemsArray = new ArrayList<UserItem>();
        try {

            // The reply is parsed again from its string form, so the loop works on a separate
            // object.
            JSONObject response = new JSONObject(String.valueOf(jsonObject));
            JSONArray usersArray = response.getJSONArray("people");
            for (int index = 0; index < usersArray.length(); index++) {
                JSONObject user = usersArray.getJSONObject(index); // Contact object

                // Extract first email address if exists
                if (user.has("emailAddresses")) {
                    JSONArray emails = user.getJSONArray("emailAddresses");
                    // Only the first address of each person is taken. An empty emailAddresses
                    // array throws here, ending the loop with the people gathered so far.
                    JSONObject firstEmailObject = emails.getJSONObject(0);
                    // optString gives an empty string for a missing value, and the check below
                    // drops it.
                    String email = firstEmailObject.optString("value");

                    if (!email.isEmpty()) {

                        UserItem newUserItem = new UserItem();
                        newUserItem.setUserEmail(email);
                        userItemsArray.add(newUserItem);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return userItemsArray;
    }

    private Object parseO365Response(JSONObject jsonObject) {
        ArrayList<UserItem> userItemsArray = new ArrayList<UserItem>();
        try {

            JSONObject response = new JSONObject(String.valueOf(jsonObject));
            JSONArray valueArray = response.getJSONArray("value");

            // Reads exactly the first five people out of up to 100 requested. A reply with fewer
            // than five throws at the missing index, and the addresses collected before that point
            // are returned.
            for (int index = 0; index < 5; index++) {

                JSONObject personObject = valueArray.getJSONObject(index); // Loop through people
                String id = personObject.getString("id");
                String displayName = personObject.getString("displayName");
                if (!personObject.isNull("userPrincipalName")) {

                    String userPrincipalName = personObject.getString("userPrincipalName");
                }

                // Each person contributes every scored address, so one person can add several
                // items. A person without scoredEmailAddresses throws and ends parsing.
                JSONArray scoredEmailAddresses = personObject.getJSONArray("scoredEmailAddresses"); // Email addresses

                for (int emailIndex = 0; emailIndex < scoredEmailAddresses.length(); emailIndex++) {
                    JSONObject emailObject = scoredEmailAddresses.getJSONObject(emailIndex);

                    UserItem newUserItem = new UserItem();
                    newUserItem.setUserEmail(emailObject.getString("address"));
                    userItemsArray.add(newUserItem);

                    Log.d("EmailInfo", "Address: " + newUserItem.getUserEmail());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return userItemsArray;
    }
}
