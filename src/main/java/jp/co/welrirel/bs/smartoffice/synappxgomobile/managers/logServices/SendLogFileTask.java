/*
 * Uploads the zipped log bytes with an HTTP PUT to the URL that GetLogUrlTask obtained. It builds
 * a fresh Volley queue, sends the bytes as a zip body with the headers the storage endpoint
 * expects, and returns at once. The outcome arrives later through Volley's listeners, which pass
 * it to the onFinishCallBackListener that Logger.uploadLog registers.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.logServices;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.MarvelTask;

public class SendLogFileTask extends MarvelTask {

    private byte[] data;
    private String url;
    public SendLogFileTask(Context context, String url, byte[] data) {
        super(context, null, true);
        this.url = url;
        this.data = data;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return doInBackgroundImpl(objects);
    }

    @Override
    protected Object doInBackgroundImpl(Object[] objects) {
        // Each upload gets a new request queue, and its cache is cleared before the request is
        // added.
        RequestQueue queue = Volley.newRequestQueue(context);
        Cache cache = queue.getCache();
        cache.clear();

        StringRequest request = new StringRequest(Request.Method.PUT, this.url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The response is null when the server sends an empty body; see
                // parseNetworkResponse below.
                onFinishCallBackListener.onSuccessFully(response, context);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error dialog appears before the failure is reported. The status and body of
                // the VolleyError are not passed on; the callback receives only an empty string.
                String errorStr = context.getString(R.string.diagnostics_log_send_error);
                Utils.showDialog(context, errorStr);
                onFinishCallBackListener.onFailed("", context);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("Content-Type", "application/zip");
                params.put("Accept", "*/*");
                // The blob-type header tells the storage service to store the whole body as one
                // block blob in a single PUT.
                params.put("x-ms-blob-type", "BlockBlob");
                return params;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                return data;
            }

            @Override
            public String getBodyContentType() {
                return "application/zip";
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // An empty or missing body counts as success with a null string, so decoding is
                // skipped for upload replies that carry no content.
                if (response.data == null || response.data.length == 0 ) {
                    return Response.success(
                            null,
                            HttpHeaderParser.parseCacheHeaders(response)
                    );
                } else {
                    return super.parseNetworkResponse(response);
                }
            }

        };

        queue.add(request);
        // Always returns null; the upload result is delivered only through the listeners above.
        return null;
    }
}
