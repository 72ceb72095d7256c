/*
 * Sends the user's card number with a PUT and reads back whether the server accepted it.
 * getRequestJson puts the number in the body, and addHeaders adds the connection header from the
 * profile. parseResponse maps the "result" object into a GoErrorCase.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices;

import android.content.Context;

import com.android.volley.Request;

import java.util.HashMap;
import java.util.Map;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.GoErrorCase;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.MarvelCommonTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SetCardNumberTask extends MarvelCommonTask {

    private String cardNumber;

    public SetCardNumberTask(Context ctxt, String authTkn, String cNumber) {
        super(ctxt, authTkn);
        cardNumber = cNumber;
    }

    @Override
    protected String getRequestUrl() {
        // The endpoint is fixed; unlike the device tasks, it does not depend on setup activation.
        return "https://api.vendor.example/rmi/v1/userData/cardnumber";
    }

    @Override
    protected Map<String, String> addHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("sharp-connection", profileData.getMarvelConnection());

        return headers;
    }
    @Override
    protected JSONObject getRequestJson() {
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("cardNumber", cardNumber);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonBody;
    }

    @Override
    protected Object parseResponse(JSONObject response) {
        GoErrorCase goErrorCase = new GoErrorCase();
        try {
            JSONObject obj = response.getJSONObject("result");
            // A missing error field counts as failure, and a missing errorStr stays empty.
            boolean error = true;
            String errorStr = "";

            if (obj.has("error")) {
                error = obj.getBoolean("error");
            }
            if (obj.has("errorStr")) {
                errorStr = obj.getString("errorStr");
            }

            goErrorCase.setError(error);
            goErrorCase.setErrorStr(errorStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return goErrorCase;
    }

    protected int getRequestMethod() {
        return Request.Method.PUT;
    }
}
