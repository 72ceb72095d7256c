/*
 * Requests enrollment of a one-time-password authenticator from the Auth0 tenant's MFA associate
 * endpoint and turns the reply into an MfaAssociationInfo. The MFA token goes to the base task's
 * constructor. The overrides supply the URL, the JSON body and the HTTP method, and parse the
 * response body.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.auth0Services;

import android.content.Context;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.MarvelCommonTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssociateMfaTask extends MarvelCommonTask {

    public AssociateMfaTask(Context context, String mfaToken) {
        super(context, mfaToken);
    }

    @Override
    protected String getRequestUrl() {
        return "https://" + context.getResources().getString(R.string.com_auth0_domain) + "/mfa/associate";
    }

    @Override
    protected JSONObject getRequestJson() {
        JSONObject json = new JSONObject();

        try {
            JSONArray authType = new JSONArray();
            authType.put("otp");
            json.put("authenticator_types", authType);
            return json;
        }catch (Exception e) {
            e.printStackTrace();
        }
        // If building the body throws, the object is still returned, possibly without
        // authenticator_types, so callers never get null here.
        return json;
    }

    @Override
    protected Object parseResponse(final JSONObject resBody) {
        String authenticatorType;
        String secret;
        String barCodeURL;

        try {
            authenticatorType = resBody.getString("authenticator_type");
            secret = resBody.getString("secret");
            barCodeURL = resBody.getString("barcode_uri");
        } catch (final JSONException e) {
            e.printStackTrace();
            // All three fields are required: a reply missing any of them yields null instead of a
            // partial MfaAssociationInfo.
            return null;
        }
        return new MfaAssociationInfo(authenticatorType, secret, barCodeURL);
    }

    @Override
    protected int getRequestMethod() {
        // POST
        return 1;
    }
}
