/*
 * Sends a request whose response is a JSON array, using Volley, and reports the outcome to the
 * registered listener. doInBackgroundImpl builds the request from hooks that subclasses override:
 * getRequestJsonArray for the body, preResponse to detect an error inside a successful reply, and
 * parseResponse to turn the array into the result. HTTP-level failures go to handleError. Headers
 * come from the parent's getHeaders plus addHeaders and addErrorHeaders.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.Map;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;

import org.json.JSONArray;

public class MarvelCommonListTask extends MarvelCommonTask {

    /**
     * Instantiates a new MarvelCommonListTask.
     *
     */
    public MarvelCommonListTask(Context context, String urlSuffix) {
        super(context, urlSuffix);
    }

    /**
     * Only queues the request and returns null; the listener is called later from Volley's
     * callbacks. An exception while building the request is printed and otherwise dropped, and the
     * listener is not called in that case.
     */
    @Override
    protected Object doInBackgroundImpl(Object[] objects) {
        try {
            final int method = getRequestMethod();
            final String urlMarvelCommon = getRequestErrorUrl();
            JSONArray objRequest = getRequestJsonArray();
            enterLog(method, urlMarvelCommon, objRequest);
            JsonArrayRequest jsonArrayRequest =
                new JsonArrayRequest(method, urlMarvelCommon, objRequest, new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray objResponse) {
                        enterLog(objResponse);
                        // An error found here is reported as a failure even though the HTTP call
                        // succeeded. When errors are handled here and the code is empty, a generic
                        // server error text replaces both the message shown and the message passed
                        // on.
                        ResponseError error = preResponse(objResponse);
                        if (error.isError()) {
                            String errorCode = error.getErrorCode();
                            String messageErr = error.getErrorMessage();
                            if (handleErrors) {
                                if (errorCode.isEmpty()) {
                                    messageErr = context.getString(R.string.error_unexpected_server_error_connecting_to_iot_hub);
                                }
                                Utils.showDialog(context, messageErr);
                            }

                            onFinishCallBackListener.onFailed(objResponse, errorCode, messageErr, context);
                            return;
                        }
                        // A null array means the body was empty (see parseNetworkResponse), and
                        // this is reported as a failure with empty strings.
                        if (objResponse != null) {
                            Object pResult = parseResponse(objResponse);
                            onFinishCallBackListener.onSuccessFully(pResult, context);
                        } else
                            onFinishCallBackListener.onFailed("", "", "", context);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        handleError(error);
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() {
                        // Later maps overwrite earlier ones, so a Content-Type from addHeaders,
                        // for example, replaces the one from getHeaders.
                        Map<String, String> headers = MarvelCommonListTask.this.getHeaders();
                        headers.putAll(addHeaders());
                        headers.putAll(addErrorHeaders());
                        return headers;
                    }

                    @Override
                    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
                        // An empty body becomes a successful null result instead of being parsed,
                        // because Volley cannot parse an empty string as a JSON array.
                        if (response.data != null && response.data.length != 0) {
                            return super.parseNetworkResponse(response);
                        } else {
                            return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
                        }
                    }
                };
            jsonArrayRequest.setRetryPolicy(getRetryPolicy());
            requestQueue.add(jsonArrayRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * get json array request
     *
     * @return json array request
     */
    protected JSONArray getRequestJsonArray() {
        // Null by default, so the request is sent without a body.
        return null;
    }

    /**
     * Pre-processing response data
     *
     * @param objResponse the response data
     * @return the response error
     */
    protected ResponseError preResponse(JSONArray objResponse) {
        // Subclasses override this to report an application error carried in the array.
        return new ResponseError();
    }

    /**
     * Method to parse and convert JSONArray to target object
     *
     * @param objResponse response data
     * @return target object
     */
    protected Object parseResponse(JSONArray objResponse) {
        // Returns the array unchanged by default.
        return objResponse;
    }

}
