/*
 * A Volley JsonObjectRequest that takes the same shared retry policy as the array request, so
 * object and array calls time out and retry alike.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

public class MarvelJsonObjectRequest extends JsonObjectRequest {
    public MarvelJsonObjectRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        // These are the same constants as the array request, so a change in MarvelServiceConstants
        // affects both request types together.
        setRetryPolicy(new DefaultRetryPolicy(MarvelServiceConstants.TIMEOUT_MS,
                MarvelServiceConstants.MAX_RETRIES,
                MarvelServiceConstants.BACKOFF_MULT));
    }
}
