/*
 * Base for authenticated JSON calls to a cloud storage API, built on Volley. A caller registers a
 * listener, which is wrapped in FinishCloudCallbacks, then runs the task: doInBackground first
 * asks the listener to check the token, and each check outcome calls doInBackgroundImpl, which
 * builds a request from the subclass hooks and queues it. Replies come back through the wrapper,
 * which passes results on, turns failures into error codes, asks once for a token renewal on an
 * unauthorized reply, and shows, logs and forwards errors. The token and the one-retry flag are
 * shared across these steps.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.logServices.Logger;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonServices.CommonApiTask;

import org.json.JSONObject;

public abstract class CloudTask extends CommonApiTask {
    /**
     * Set only by registerOnFinishCallBackListener and always the FinishCloudCallbacks wrapper;
     * doInBackground dereferences it, so registering must come before the task runs.
     */
    protected CloudServiceCallbacks onFinishCallBackListener;
    /**
     * Bearer token for the Authorization header; CheckTokenCallbacks.onUpdated replaces it before
     * the request is built.
     */
    protected String token;
    /**
     * Provider this task talks to; HIDDEN makes failures pass straight to the caller without
     * retry, dialog or log.
     */
    protected CloudServiceType.Service service;
    /**
     * Permits one onRedo per task: the first unauthorized reply triggers a renewal and clears it,
     * so a second unauthorized reply is reported as an error.
     */
    private boolean initialTry = true;

    /**
     * Wraps the caller's callbacks so every reply passes through the task's error handling before
     * reaching the caller; token check and redo calls are forwarded unchanged.
     */
    protected class FinishCloudCallbacks implements CloudServiceCallbacks {
        protected CloudServiceCallbacks callbacks;

        public FinishCloudCallbacks(CloudServiceCallbacks callbacks) {
            this.callbacks = callbacks;
        }

        @Override
        public void onSuccess(Object result, Context context) {
            callbacks.onSuccess(result, context);
        }

        @Override
        public void onFailure(Object error, Context context) {
            // The error code is derived first because both the retry test and the error handling
            // need it.
            if (error instanceof VolleyError) {
                String cloudError = getCloudError((VolleyError) error);

                if (CloudTask.this.service == CloudServiceType.Service.HIDDEN) {
                    callbacks.onFailure(error, context);
                } else {
                    // The redo goes to onFinishCallBackListener, which is this wrapper, and so
                    // reaches the caller's onRedo; its CheckTokenCallbacks has null params, which
                    // doInBackgroundImpl never reads, and any outcome re-sends the request.
                    // Example: a first 401 reply gives unauthorized, onRedo runs and no failure is
                    // reported yet.
                    if (initialTry && cloudError.equalsIgnoreCase(CloudServiceConsts.UNAUTHORIZED)) {
                        onFinishCallBackListener.onRedo(service, new CheckTokenCallbacks(null), context);
                        initialTry = false;
                    } else {
                        // Shows and logs the error first, then reports it; doCallback adds a
                        // message only for not_found.
                        doCloudError(cloudError);
                        doCallback(error, cloudError);
                    }
                }
            }
        }

        @Override
        public void onFailure(Object error, String code, String message, Context context) {
            if (error instanceof VolleyError) {
                String cloudError = getCloudError((VolleyError) error);

                if (CloudTask.this.service == CloudServiceType.Service.HIDDEN) {
                    callbacks.onFailure(error, context);
                } else {
                    // Same retry rule as the two-argument form, but a final failure forwards the
                    // given code and message unchanged instead of going through doCallback.
                    if (initialTry && cloudError.equalsIgnoreCase(CloudServiceConsts.UNAUTHORIZED)) {
                        onFinishCallBackListener.onRedo(service, new CheckTokenCallbacks(null), context);
                        initialTry = false;
                    } else {
                        doCloudError(cloudError);
                        callbacks.onFailure(error, code, message, context);
                    }
                }
            }
        }

        @Override
        public void onCheckToken(CloudServiceType.Service originalService, String token, CloudServiceCheckTokenCallbacks callbacks, Context context) {
            // The parameter named callbacks hides the field, hence this.callbacks for the wrapped
            // listener.
            this.callbacks.onCheckToken(originalService, token, callbacks, context);
        }

        @Override
        public void onTokenUpdated(CloudServiceType.Service originalService, String token, String tokenExpireAt, Context context) {
            callbacks.onTokenUpdated(originalService, token, tokenExpireAt, context);
        }

        @Override
        public void onRedo(CloudServiceType.Service originalService, CloudServiceCheckTokenCallbacks callbacks, Context context) {
            this.callbacks.onRedo(originalService, callbacks, context);
        }

        /**
         * not_found is the one code reported with text: a 404 gives not_found, getMessageId picks
         * the file-not-found string, and the caller gets both code and text; every other code,
         * including "", uses the two-argument failure.
         */
        private void doCallback(Object error, String cloudError) {
            switch (cloudError) {
                case CloudServiceConsts.NOT_FOUND:
                    int messageId = getMessageId(cloudError);
                    String message = context.getString(messageId);

                    callbacks.onFailure(error, cloudError, message, context);
                    break;
                default:
                    callbacks.onFailure(error, context);
                    break;
            }
        }
    }

    /**
     * The service comes from the getService hook, which runs during construction before a
     * subclass's own fields are initialised, so an override cannot rely on those fields.
     */
    public CloudTask(Context context, String token) {
        super(context, false);
        this.service = getService();
        this.token = token;
    }

    /**
     * Uses the given service and ignores the getService hook.
     */
    public CloudTask(Context cxt, CloudServiceType.Service service, String token) {
        super(cxt, false);

        this.service = service;
        this.token = token;
    }

    @Override
    protected Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", "Bearer " + token);
        headers.put("Content-Type", "application/json");

        return headers;
    }

    /**
     * Default for the two-argument constructor; without an override the task is HIDDEN and errors
     * bypass the handling in FinishCloudCallbacks.
     */
    protected CloudServiceType.Service getService() {
        return CloudServiceType.Service.HIDDEN;
    }

    /**
     * Registering again replaces the wrapper, but initialTry stays on the task.
     */
    public void registerOnFinishCallBackListener(CloudServiceCallbacks listener) {
        this.onFinishCallBackListener = new FinishCloudCallbacks(listener);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Does not send the request itself: the listener checks the token, and the
        // CheckTokenCallbacks it receives sends it with the original params. The return value
        // carries nothing; results arrive through the callbacks.
        onFinishCallBackListener.onCheckToken(service, token, new CheckTokenCallbacks(params), context);
        return null;
    }

    @Override
    protected Object doInBackgroundImpl(Object[] params) {
        try {
            int method = getRequestMethod();
            String url = getRequestUrl();
            JSONObject jsonObject = getRequestJson();
            JsonObjectRequest jsonRequest = new JsonObjectRequest
                    (method, url, jsonObject, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d("Success", response.toString());
                            // The subclass turns the JSON into its result before the wrapper hands
                            // it on.
                            Object result = parseResponse(response);
                            onFinishCallBackListener.onSuccess(result, context);                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d("Failed", error.toString());
                            // All failures take the two-argument path, so the retry and error
                            // handling in FinishCloudCallbacks apply.
                            onFinishCallBackListener.onFailure(error, context);
                        }
                    }) {
                        @Override
                        public Map<String, String> getHeaders() {
                            Map<String, String> headers = CloudTask.this.getHeaders();
                            Map<String, String> headersToAdd = addHeaders();
                            headers.putAll(headersToAdd);

                            Map<String, String> errorsToAdd = addErrorHeaders();
                            headers.putAll(errorsToAdd);

                            return headers;
                        }
                    };
            jsonRequest.setRetryPolicy(getRetryPolicy());
            requestQueue.add(jsonRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Maps HTTP statuses to the string codes; any status not listed, such as 410, gives "", which
     * getMessageId treats as an unexpected error.
     */
    protected String getErrorId(NetworkResponse response) {
        String result;

        switch (response.statusCode) {
            case 400:
                result = CloudServiceConsts.BAD_REQUEST;
                break;
            case 401:
                result = CloudServiceConsts.UNAUTHORIZED;
                break;
            case 403:
                result = CloudServiceConsts.FORBIDDEN;
                break;
            case 404:
                result = CloudServiceConsts.NOT_FOUND;
                break;
            case 405:
                result = CloudServiceConsts.METHOD_NOT_ALLOWED;
                break;
            case 406:
                result = CloudServiceConsts.NOT_ACCEPTABLE;
                break;
            case 408:
                result = CloudServiceConsts.TIMED_OUT;
                break;
            case 409:
                result = CloudServiceConsts.DATA_CONFLICT;
                break;
            case 415:
                result = CloudServiceConsts.UNSUPPORTED_MEDIA_TYPE;
                break;
            case 429:
                result = CloudServiceConsts.TOO_MANY_REQUESTS;
                break;
            case 500:
                result = CloudServiceConsts.INTERNAL_ERROR;
                break;
            case 501:
                result = CloudServiceConsts.NOT_IMPLEMENTED;
                break;
            case 502:
                result = CloudServiceConsts.BAD_GATEWAY;
                break;
            case 503:
                result = CloudServiceConsts.SERVICE_NOT_AVAILABLE;
                break;
            case 504:
                result = CloudServiceConsts.GATEWAY_TIMEOUT;
                break;
            case 507:
                result = CloudServiceConsts.INSUFFICIENT_STORAGE;
                break;
            case 511:
                result = CloudServiceConsts.AUTHENTICATION_REQUIRED;
                break;
            default:
                result = "";
                break;
        }

        return result;
    }

    /**
     * A reply with a status is mapped by that status even when the error is a network error;
     * without a reply, connection and network errors give NetworkIssue and anything else gives "".
     */
    protected String getCloudError(VolleyError error) {
        NetworkResponse response = error.networkResponse;
        String cloudError;

        if (error.networkResponse != null) {
            cloudError = getErrorId(response);
        } else if ((error instanceof NoConnectionError) || (error instanceof NetworkError)) {
            cloudError = CloudServiceConsts.CONNECTION_ISSUE;
        } else {
            cloudError = "";
        }

        return cloudError;
    }

    /**
     * Groups codes by the message to show; it also covers codes getErrorId never returns, such as
     * invalid_token or link_error, and not_acceptable shares the unexpected-error message with
     * unknown codes.
     */
    protected int getMessageId(String cloudError) {
        int messageId;

        switch (cloudError) {
            case CloudServiceConsts.BAD_REQUEST:
            case CloudServiceConsts.BAD_GATEWAY:
                // Return Storage Service Not Found
                messageId = R.string.error_storage_not_found;
                break;
            case CloudServiceConsts.INVALID_PARAMETERS:
            case CloudServiceConsts.INVALID_RESOURCE_TYPE:
            case CloudServiceConsts.INVALID_PARENT_FOLDER:
            case CloudServiceConsts.UNSUPPORTED_MEDIA_TYPE:
            case CloudServiceConsts.NAMING_CONFLICT:
            case CloudServiceConsts.DATA_CONFLICT:
                // Return Storage Service Invalid Call
                messageId = R.string.error_storage_invalid_call;
                break;
            case CloudServiceConsts.INTERNAL_ERROR:
            case CloudServiceConsts.REQUEST_FAILED:
            case CloudServiceConsts.LINK_ERROR:
                // Return Storage Service Runtime Error
                messageId = R.string.error_storage_runtime_error;
                break;
            case CloudServiceConsts.UNAUTHORIZED:
            case CloudServiceConsts.SERVICE_UNAUTHORIZED:
            case CloudServiceConsts.AUTHENTICATION_REQUIRED:
            case CloudServiceConsts.INVALID_TOKEN:
            case CloudServiceConsts.METHOD_NOT_ALLOWED:
            case CloudServiceConsts.FORBIDDEN:
            case CloudServiceConsts.SERVICE_FORBIDDEN:
            case CloudServiceConsts.PERMISSION_DENIED:
                // Return Storage Service Token invalid | Permission error
                messageId = R.string.error_storage_token_invalid;
                break;
            case CloudServiceConsts.TIMED_OUT:
            case CloudServiceConsts.GATEWAY_TIMEOUT:
            case CloudServiceConsts.TOO_MANY_REQUESTS:
            case CloudServiceConsts.TOO_MANY_SERVICE_REQUESTS:
                // Return Storage Service Timeout
                messageId = R.string.error_storage_timed_out;
                break;
            case CloudServiceConsts.INSUFFICIENT_STORAGE:
                // Return Insufficient storage
                messageId = R.string.error_storage_insufficient_storage;
                break;
            case CloudServiceConsts.NOT_IMPLEMENTED:
            case CloudServiceConsts.SERVICE_NOT_AVAILABLE:
                // Return Storage Service not available
                messageId = R.string.error_storage_not_available;
                break;
            case CloudServiceConsts.FOLDER_NOT_EMPTY:
                // Return Folder not empty
                messageId = R.string.error_storage_folder_not_empty;
                break;
            case CloudServiceConsts.CONNECTION_ISSUE:
                // Return Not Connected
                messageId = R.string.msg_network_failure;
                break;
            case CloudServiceConsts.NOT_FOUND:
                // Return Cloud Storage file not found
                messageId = R.string.error_cloud_storage_file_not_found;
                break;
            case CloudServiceConsts.NOT_ACCEPTABLE:
            default:
                // Return Storage Service unexpected error
                messageId = R.string.error_storage_unexpected_error;
                break;
        }

        return messageId;
    }

    protected void doCloudError(final String cloudError) {
        // When handleErrors is false, nothing is shown or logged.
        if (!handleErrors) {
            return;
        }
        // Posted to the main looper because the dialog must be built on the UI thread, whichever
        // thread reports the error.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                int messageId = getMessageId(cloudError);
                String message = context.getString(messageId);

                switch (cloudError) {
                    // not_found gets no dialog here, since doCallback hands its message to the
                    // caller instead; it is still logged.
                    case CloudServiceConsts.NOT_FOUND:
                        break;
                    default:
                        Utils.showDialog(context, message);
                        break;
                }

                Logger.log(Logger.Level.Error, CloudTask.this, "Error calling Cloud Repository API, service " +
                        service.name() + " error code " + cloudError + " message " + message);
            }
        });
    }

    /**
     * Every outcome sends the request; a failed check sends it with the current token, and a
     * resulting unauthorized reply goes through the one-time redo.
     */
    private class CheckTokenCallbacks implements CloudServiceCheckTokenCallbacks {
        private Object[] params;

        public CheckTokenCallbacks(Object[] params) {
            this.params = params;
        }

        @Override
        public void onValidated() {
            doInBackgroundImpl(params);
        }

        @Override
        public void onUpdated(String token) {
            // The token is replaced before the request is built, so getHeaders picks up the new
            // one.
            CloudTask.this.token = token;

            doInBackgroundImpl(params);
        }

        @Override
        public void onFailed(Object exception) {
            doInBackgroundImpl(params);
        }
    }
}
