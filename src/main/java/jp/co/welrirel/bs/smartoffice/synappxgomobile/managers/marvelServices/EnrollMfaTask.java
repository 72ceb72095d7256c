/*
 * Exchanges a one-time password and an MFA token for an access token by posting a form-encoded
 * request, and reports the result through onFinishCallBackListener. doInBackgroundImpl builds a
 * Volley StringRequest. Its form fields come from the constructor arguments and the client id
 * resource, and its headers merge this class's headers with the extra and error headers. A success
 * body is parsed as JSON into a ResponseInfo holding token, scope, expiry and type; empty or
 * non-JSON bodies are reported as failures.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices;

import android.content.Context;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.MarvelCommonTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class responsible for performing the enroll of MFA.
 */

public class EnrollMfaTask extends MarvelCommonTask {
    private String otp;
    private String mfaToken;
    private String clientId;

    /**
     * Initializes a new instance of EnrollMfaTask
     */
    public EnrollMfaTask(Context context, String otp, String token, String mfaToken) {
        super(context, token);
        this.otp = otp;
        this.mfaToken = mfaToken;
        // Client id is read from the app's string resources when the task is built and is sent as
        // the client_id form field.
        clientId = context.getResources().getString(R.string.com_auth0_client_id);
    }

    /**
     * Builds the {@link EnrollMfaTask} URL
     */
    @Override
    protected String getRequestUrl() {
        return "https://api.service.example/mfa/token";
    }

    /**
     * Adds the request params to the header section
     *
     * @return HashMap with header details
     */
    @Override
    protected Map<String, String> getHeaders() {
        Map<String, String> reqHeaders = new HashMap<>();

        reqHeaders.put("Authorization", "Bearer " + authToken);
        // This content type matches getParams below, which Volley encodes into the body of a
        // StringRequest.
        reqHeaders.put("Content-Type", "application/x-www-form-urlencoded");

        return reqHeaders;
    }

    /**
     * Send REST request in background
     *
     * @param params The parameters of the task.
     * @return The result of the EnrollMfaTask task execution.
     */
    @Override
    protected Object doInBackgroundImpl(final Object[] params) {
        // There is no JSON body; the payload is the form map from getParams.
        int method = getRequestMethod();
        String url = getRequestErrorUrl();

        StringRequest postRequest = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // An empty body arrives here as null (see parseNetworkResponse) and is treated as
                // a failure, as is a body that is not JSON; both cases call onFailed with only the
                // context set.
                if (response != null) {
                    try {
                        JSONObject dataobj = new JSONObject(response);
                        // A JSON object missing any token field still counts as a success, but
                        // parseResponse then returns null.
                        Object obj = parseResponse(dataobj);
                        onFinishCallBackListener.onSuccessFully(obj, context);
                    } catch (JSONException e) {
                        onFinishCallBackListener.onFailed(null, null, null, context);
                    }

                } else {
                    onFinishCallBackListener.onFailed(null, null, null, context);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Failed", error.toString());
                //Call Generic error handling
                handleError(error);

                // This runs after the generic handling above; the error id and Volley's message
                // become the code and text passed to onFailed.
                String errorCode = getErrorId(error);
                String errorMsg = error.getMessage();

                onFinishCallBackListener.onFailed(error, errorCode, errorMsg, context);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Form fields for the MFA one-time-password grant: client id, grant type, the
                // one-time password and the MFA token from the constructor.
                Map<String, String> params = new HashMap<>();
                params.put("client_id", clientId);
                params.put("grant_type", "http://auth0.com/oauth/grant-type/mfa-otp");
                params.put("otp", otp);
                params.put("mfa_token", mfaToken);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                // Later putAll calls win on duplicate keys, so addHeaders and addErrorHeaders can
                // override this class's Authorization or Content-Type.
                Map<String, String> headers = EnrollMfaTask.this.getHeaders();
                headers.putAll(addHeaders());
                headers.putAll(addErrorHeaders());
                return headers;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // Empty bodies skip string decoding and succeed with null, which onResponse then
                // reports as a failure.
                if (response.data != null && response.data.length != 0) {
                    return super.parseNetworkResponse(response);
                } else {
                    return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
                }
            }
        };
        // The request is only queued; the result comes through the listeners, and the method
        // returns null.
        postRequest.setRetryPolicy(getRetryPolicy());
        requestQueue.add(postRequest);
        return null;
    }

    /**
     * Parses the JSONObject response
     *
     * @param responseObject the response
     */
    @Override
    protected Object parseResponse(JSONObject responseObject) {
        ResponseInfo responseInfo = null;

        try {
            // getString throws when any of the four keys is missing; the exception is logged and
            // null is returned.
            String accesstoken = responseObject.getString("access_token");
            String scope = responseObject.getString("scope");
            String expires_in = responseObject.getString("expires_in");
            String token_type = responseObject.getString("token_type");

            responseInfo = new ResponseInfo(accesstoken, scope, expires_in, token_type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return responseInfo;
    }

    /**
     * The method type
     * */
    @Override
    protected int getRequestMethod() {
        return Request.Method.POST;
    }

    /**
     * This class for getting the token details
     */
    public class ResponseInfo {
        private String token;
        private String scope;
        private String expiresIn;
        private String tokenType;

        public String getToken() {
            return token;
        }

        public String getScope() {
            return scope;
        }

        public String getExpiresIn() {
            return expiresIn;
        }

        public String getTokenType() {
            return tokenType;
        }

        /**
         * Initializes the Token details
         */
        public ResponseInfo(String accesstoken, String scope, String expires_in, String token_type) {
            token = accesstoken;
            this.scope = scope;
            expiresIn = expires_in;
            tokenType = token_type;
        }
    }
}
