/*
 * Fetches the user's card number from a fixed endpoint, supplying the URL and the response parsing
 * to its superclass.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.bleServices;

import android.content.Context;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.MarvelCommonTask;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCardNumberTask extends MarvelCommonTask {

    public GetCardNumberTask(Context context, String authToken) {
        super(context, authToken);
    }

    @Override
    protected String getRequestUrl() {
        return "https://cloud-api.example/rmi/v1/userData/cardnumber";
    }

    @Override
    protected Object parseResponse(JSONObject response) {
        try {
            if(response.has("cardNumber"))
                return response.getString("cardNumber");
        } catch (JSONException e){
            e.printStackTrace();
        }
        return "";
    }
}
