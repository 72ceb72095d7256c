package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices;

import android.content.Context;
import android.net.Uri;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Map;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.MarvelCommonTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.ResponseError;

import org.json.JSONObject;

/**
 * Uploads a file shared from another app to the service's file store, so it can be shown or
 * printed on a device later. The success result is the id the store gave the file.
 */
public class UploadFileTask extends MarvelCommonTask {

    private String fileName;
    private String mimeType;
    private byte[] data;

    /**
     * Failures go straight to the caller, which shows its own message.
     */
    public UploadFileTask(Context context, String authToken, String fileName, String mimeType, byte[] data) {
        super(context, authToken);
        this.fileName = fileName;
        this.mimeType = mimeType;
        this.data = data;
        handleErrors = false;
    }

    @Override
    protected String getRequestUrl() {
        return "https://api.service.example/marvel/v1/files";
    }

    @Override
    protected int getRequestMethod() {
        return Request.Method.POST;
    }

    /**
     * The bytes are the body, typed with the file's MIME type; the name travels URL-encoded in
     * x-file-name.
     */
    @Override
    protected Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        headers.put("Content-Type", mimeType);
        headers.put("x-file-name", Uri.encode(fileName));
        return headers;
    }

    /**
     * The store answers {"fileId": "..."}; without it the result is null, which the caller does
     * not take as an id.
     */
    @Override
    protected Object parseResponse(JSONObject response) {
        return response.optString("fileId", null);
    }

    /**
     * Same flow as the JSON requests of MarvelCommonTask, but with the file bytes as the body.
     */
    @Override
    protected Object doInBackgroundImpl(Object[] objects) {
        int method = getRequestMethod();
        String url = getRequestErrorUrl();

        enterLog(method, url, fileName);

        JsonObjectRequest request = new JsonObjectRequest(method, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                enterLog(response);
                ResponseError responseError = preResponse(response);
                if (responseError.isError()) {
                    onFinishCallBackListener.onFailed(response, responseError.getErrorCode(), responseError.getErrorMessage(), context);
                } else {
                    onFinishCallBackListener.onSuccessFully(parseResponse(response), context);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleError(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = UploadFileTask.this.getHeaders();
                headers.putAll(addHeaders());
                headers.putAll(addErrorHeaders());
                return headers;
            }

            @Override
            public byte[] getBody() {
                return data;
            }

            @Override
            public String getBodyContentType() {
                return mimeType;
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                if (response.data != null && response.data.length != 0) {
                    return super.parseNetworkResponse(response);
                } else {
                    return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
                }
            }
        };
        request.setRetryPolicy(getRetryPolicy());
        requestQueue.add(request);
        return null;
    }
}
