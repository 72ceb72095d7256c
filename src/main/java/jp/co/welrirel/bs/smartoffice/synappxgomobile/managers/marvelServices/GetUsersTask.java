/*
 * Fetches the user list and maps each array element to a UserItem carrying the email and user name
 * from its userInfo object. An element without userInfo still yields an empty UserItem, so the
 * list keeps one entry per such element. An element whose userInfo lacks email or userName throws
 * before it is added and is skipped.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.meet.UserItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.MarvelCommonListTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUsersTask extends MarvelCommonListTask {

    public GetUsersTask(Context context, String requestTag) {
        super(context, requestTag);
    }

    @Override
    protected String getRequestUrl() {
        return "https://backend.example/rmi/v1/users";
    }

    @Override
    protected Map<String, String> addHeaders() {
        Map<String, String> headersToAdd = new HashMap<>();
        headersToAdd.put("Accept", "application/json, text/plain, */*");

        return headersToAdd;
    }

    @Override
    protected Object parseResponse(JSONArray response) {
        ArrayList<UserItem> userData = new ArrayList<>();
        for (int k = 0; k < response.length(); k++) {
            UserItem userItem = new UserItem();
            try {
                JSONObject userResponse = response.getJSONObject(k);
                    // An element without userInfo is still added below as an item with no name or
                    // email.
                    if(userResponse.has("userInfo")) {
                        JSONObject userInfo = userResponse.getJSONObject("userInfo");
                        // Both keys are required once userInfo exists; a missing one throws and
                        // the element is left out.
                        String userEmail = userInfo.getString("email");
                        String userName = userInfo.getString("userName");
                        userItem.setUserName(userName);
                        userItem.setUserEmail(userEmail);
                    }
                userData.add(userItem);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return userData;
    }
}
