/*
 * Fetches a token and zoomId with an authenticated GET, stores both in ProfileData, and reports
 * the token to onFinishCallBackListener. doInBackgroundImpl only builds and enqueues the Volley
 * request and returns null, so every outcome arrives through the response and error listeners.
 * Errors are split three ways: a 503 maintenance response, whose header values are persisted to
 * the preferences; 401 or 400 responses, whose raw body is passed on; and everything else, which
 * gets the plain failure callback.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices;

import android.app.Activity;
import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProfileData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProgressDialogUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.MarvelTask;

import org.json.JSONException;
import org.json.JSONObject;

public class GetZoomToken extends MarvelTask {

    private String url;
    private String msgLoading;
    private ProgressDialogUtils progressDialogUtils;

    public GetZoomToken(Context context, Boolean isProgressBar, String authToken, String msgLoading) {
        super(context, authToken, isProgressBar);
        this.msgLoading = msgLoading;
        // sharedPreferences and profileData are not declared in this class, so these assignments
        // replace inherited fields with the MarvelMobile preferences.
        sharedPreferences = context.getSharedPreferences("MarvelMobile", Context.MODE_PRIVATE);
        profileData = ProfileData.getInstance(sharedPreferences);
        url = "https://api.example/rmi/v1/auth/zoom/token";
        // The cast requires context to be an Activity; any other Context throws ClassCastException
        // at construction.
        progressDialogUtils = new ProgressDialogUtils((Activity) context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Object doInBackgroundImpl(Object[] param) {
        JSONObject params = new JSONObject();
        RequestQueue queue = Volley.newRequestQueue(context);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                try {
                    if (response != null) {
                        // A response missing token or zoomId throws here before anything is
                        // stored, and the catch below reports it to the caller as a failure.
                        String zoomToken = response.getString("token");
                        String zoomId = response.getString("zoomId");
                        profileData.setZoomToken(zoomToken);
                        profileData.setZoomId(zoomId);
                        profileData.setProfileData(sharedPreferences);
                        onFinishCallBackListener.onSuccessFully(zoomToken, context);
                    } else {
                        // A null response object is reported as a failure with an empty string.
                        onFinishCallBackListener.onFailed("", context);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFinishCallBackListener.onFailed("", context);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.networkResponse != null) {
                    if (error.networkResponse.data != null) {
                        try {
                            String statusCode = String.valueOf(error.networkResponse.statusCode);
                            String errorStatus = "";
                            // Maintenance is recognised only for HTTP 503 carrying a
                            // maintenance-mode header. Missing slot or date headers default to
                            // empty strings.
                            if (statusCode.equals("503") && error.networkResponse.headers.containsKey("maintenance-mode")) {
                                String maintenanceMode = error.networkResponse.headers.get("maintenance-mode");
                                String slot = "", startDate = "", endDate = "";
                                if (error.networkResponse.headers.containsKey("maintenance-slot")) {
                                    slot = error.networkResponse.headers.get("maintenance-slot");
                                }
                                if (error.networkResponse.headers.containsKey("startdatetime")) {
                                    startDate = error.networkResponse.headers.get("startdatetime");
                                }
                                if (error.networkResponse.headers.containsKey("enddatetime")) {
                                    endDate = error.networkResponse.headers.get("enddatetime");
                                }
                                // Only a mode equal to MAINTENANCE, ignoring case, is persisted
                                // and passed as errorStatus. Any other mode still reports the 503,
                                // with an empty errorStatus.
                                if(maintenanceMode.equalsIgnoreCase("MAINTENANCE") ) {
                                    profileData.setmMode(maintenanceMode);
                                    profileData.setmSlot(slot);
                                    profileData.setmStartDate(startDate);
                                    profileData.setmEndtDate(endDate);
                                    profileData.setProfileData(sharedPreferences);
                                    errorStatus = maintenanceMode;
                                }
                                onFinishCallBackListener.onFailed(error, statusCode, errorStatus, context);
                            } else if (statusCode.equals("401") || statusCode.equalsIgnoreCase("400")) {
                                errorStatus = new String(error.networkResponse.data);
                                onFinishCallBackListener.onFailed(error, statusCode, errorStatus, context);
                            } else {
                                // Other statuses, such as 500, get the two-argument failure with
                                // no code or status.
                                onFinishCallBackListener.onFailed(error, context);
                            }
                        } catch (Exception e) {
                            // Any exception while reading headers or the body falls back to the
                            // plain failure callback.
                            e.printStackTrace();
                            onFinishCallBackListener.onFailed(error, context);
                        }
                    } else {
                        onFinishCallBackListener.onFailed(error, context);
                    }
                } else {
                    onFinishCallBackListener.onFailed(error, context);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // authToken is not declared here, so this reads the inherited value set through
                // the super constructor.
                headers.put("Authorization", "Bearer " + authToken);
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };
        // With DefaultRetryPolicy, the first attempt waits 100000 ms. The one retry grows the
        // timeout by the 1.0 backoff multiplier to 100000 + 100000 × 1.0 = 200000 ms, so a silent
        // server is given up on after about 300 seconds in total.
        int socketTimeout = 100 * 1000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        request.setRetryPolicy(policy);
        queue.add(request);
        return null;
    }

}
