/*
 * Exchanges the stored refresh token for new tokens by queueing a form-encoded POST on the shared
 * Volley queue. doInBackground only builds and queues the request, then returns null. The outcome
 * arrives later on the Volley callbacks: on success they store the tokens in profileData through
 * loginResponse and then call the inherited finish listener's onSuccessFully. On a network or HTTP
 * error they call onFailed instead.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProfileData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonServices.AsyncTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonServices.CommonServiceManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This task class is used for getting the access and refresh token for Auth0 login manager.
 */

public class RefreshAccessToken extends AsyncTask {
    /**
     * Shared with the caller: the refresh token is read from it, and the new tokens are written
     * back into it.
     */
    private ProfileData profileData;
    public RefreshAccessToken(Context context, Boolean androidTag, ProfileData profileData){
        super(context, androidTag);
        this.profileData = profileData;
    }

    /**
     * This method is invoked on the background thread immediately after onPreExecute() finishes executing.
     * This step is used to perform background computation that can take a long time.
     * @param params The parameters of the task.
     * @return A result, defined by the subclass of this task.
     */
    @Override
    protected Object doInBackground(Object[] params) {
        try {
            RequestQueue requestQueue = CommonServiceManager.getInstance(context).getRequestQueue();
            JsonObjectRequest request = new JsonObjectRequest(
                    Request.Method.POST,
                    "https://api.service.example/oauth/token?",
                    null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // loginResponse runs first, so the listener already sees the new
                            // tokens; the listener is still called, with the old tokens, if the
                            // reply lacks an access token.
                            loginResponse(response);
                            onFinishCallBackListener.onSuccessFully(profileData, context);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            onFinishCallBackListener.onFailed(error, context);
                        }
                    }){
                /**
                 * Passing some request parameters
                 * */
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("grant_type", "refresh_token");
                    params.put("client_id", context.getString(R.string.com_auth0_client_id));
                    // The refresh token is read when the body is built, so it is the value in
                    // profileData at send time.
                    params.put("refresh_token", profileData.getRefreshToken());
                    return params;
                }

                @Override
                public String getBodyContentType() {
                    return "application/x-www-form-urlencoded";
                }

                @Override
                public byte[] getBody() {
                    // JsonObjectRequest would send its null JSON body and ignore getParams, so the
                    // form is encoded here: each key and value is URL-encoded in UTF-8 and joined
                    // as key=value pairs separated by &, in HashMap order.
                    StringBuilder body = new StringBuilder();
                    try {
                        for (Map.Entry<String, String> entry : getParams().entrySet()) {
                            if (body.length() > 0) body.append('&');
                            body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                        }
                        return body.toString().getBytes("UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        return null;
                    }
                }

                /**
                 * Passing some request headers
                 * */
                @Override
                public Map<String, String> getHeaders(){
                    HashMap<String, String> headers = new HashMap<String, String>();
                    // Matches getBodyContentType so the server reads the body as a form.
                    headers.put("Content-Type","application/x-www-form-urlencoded");
                    return headers;
                }
            };
            // Overrides Volley's default policy with one attempt and a 10-second timeout.
            request.setRetryPolicy(getRetryPolicy());
            requestQueue.add(request);
        } catch (Exception e) {
            // Any exception while building or queuing the request is printed, and no listener call
            // follows.
            e.printStackTrace();
        }
        return null;
    }

    protected RetryPolicy getRetryPolicy() {
        return new DefaultRetryPolicy(10000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    }

    private void loginResponse(JSONObject jObject) {
        String access_token = "";
        String refresh_token = "";
        String idToken = "";

        try {

            // The check passes if either token is present. The access token is then required;
            // a missing refresh token keeps the current one.
            if (jObject.has("access_token") || jObject.has("refresh_token")) {
                idToken = jObject.optString("id_token");
                refresh_token = jObject.optString("refresh_token", profileData.getRefreshToken());
                // getString throws when access_token is missing, so neither token is stored in
                // that case.
                access_token = jObject.getString("access_token");

                profileData.setRefreshToken(refresh_token);
                profileData.setAuth0Token(access_token);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
