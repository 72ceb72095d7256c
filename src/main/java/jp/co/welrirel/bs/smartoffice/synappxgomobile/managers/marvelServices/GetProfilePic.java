/*
 * Loads the user's profile photo from Microsoft Graph as a Bitmap. Instead of going through the
 * base task's request building, doInBackground creates a Volley ImageRequest itself, signs it with
 * the IDP token held in profileData, and adds it to requestQueue. The result reaches
 * onFinishCallBackListener asynchronously, so doInBackground returns null.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

import java.util.HashMap;
import java.util.Map;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.IdpCommonTask;

/**
 * API call for fetching the signed-in user's profile photo
 */
public class GetProfilePic extends IdpCommonTask {

    public GetProfilePic(Context context) {
        // No auth token is passed to the base class; the Authorization header uses
        // profileData.getIdpToken() instead.
        super(context, null);
    }

    @Override
    protected String getRequestUrl() {
        return "https://graph.microsoft.com/v1.0/me/photo/$value";
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // A maximum width and height of 0 tell Volley not to scale the decoded image down.
        ImageRequest request = new ImageRequest(getRequestUrl(),
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        onFinishCallBackListener.onSuccessFully(bitmap, context);
                    }
                }, 0, 0,ImageView.ScaleType.CENTER, null,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onFinishCallBackListener.onFailed(error, context);

                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                // The token is read when Volley builds the headers, so it is the value current at
                // send time.
                headers.put("Authorization", "Bearer" +" "+profileData.getIdpToken());
                return headers;
            }
        };
        // Uses the base task's retry policy so retries match the other requests.
        request.setRetryPolicy(getRetryPolicy());
        requestQueue.add(request);
        return null;
    }

}
