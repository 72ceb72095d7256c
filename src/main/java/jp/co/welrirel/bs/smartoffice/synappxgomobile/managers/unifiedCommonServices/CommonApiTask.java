/*
 * Base for tasks that make network calls through the shared Volley request queue held by
 * CommonServiceManager. Subclasses override hooks for the URL, the method (GET by default), the
 * request body, headers, response parsing, retry policy and error lookup. Each default here
 * returns an empty map, null, the raw JSON or a blank ErrorInfo, and doInBackground returns null
 * unless overridden.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonServices;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class CommonApiTask extends AsyncTask {
    protected RequestQueue requestQueue = null;
    protected boolean handleErrors = true;

    protected boolean enterLog = false;

    public CommonApiTask(Context context, boolean isPostProcessing) {
        super(context, isPostProcessing);
        // The queue comes from the singleton, so every task shares one queue; after
        // CommonServiceManager.terminate the getter builds a fresh one.
        CommonServiceManager commonServiceManager = CommonServiceManager.getInstance(context);
        requestQueue = commonServiceManager.getRequestQueue();
    }

    public void setHandleErrors(boolean handleErrors) {
        this.handleErrors = handleErrors;
    }

    public boolean getHandleErrors() {
        return handleErrors;
    }

    public void setEnterLog(boolean enter) {
        this.enterLog = enter;
    }

    public boolean getEnterLog() {
        return enterLog;
    }

    protected Map<String, String> getHeaders() {
        Map<String, String> params = new HashMap<>();
        return params;
    }

    protected Map<String, String> addHeaders() {
        Map<String, String> params = new HashMap<>();
        return params;
    }

    protected Map<String, String> addErrorHeaders() {
        Map<String, String> params = new HashMap<>();
        return params;
    }

    protected RetryPolicy getRetryPolicy() {
        // Volley's default policy with a 2500 ms first timeout, one retry and multiplier 1.0, so
        // the retry's timeout grows to 2500 + 2500 × 1.0 = 5000 ms.
        return new DefaultRetryPolicy(2500, 1, 1.0F);
    }

    @Override
    protected Object doInBackground(Object... params) {
        return null;
    }

    protected Object doInBackgroundImpl(Object... params) {
        return null;
    }

    protected String getRequestUrl() {
        return null;
    }

    protected int getRequestMethod() {
        return Request.Method.GET;
    }

    protected JSONObject getRequestJson() {
        return null;
    }

    protected Object parseResponse(JSONObject jsonResponse) {
        return jsonResponse;
    }

    protected ErrorInfo getErrors(String url) {
        ErrorInfo errorInfo = new ErrorInfo();
        return errorInfo;
    }

    protected ErrorInfo getExtraErrors(String url) {
        ErrorInfo errorInfo = new ErrorInfo();
        return errorInfo;
    }
}
