/*
 * Builds and posts one Go Lite job to the MFP address taken from a QR code, without sign-in, using
 * the shared Go Lite headers. The constructor only stores the values. onPreExecute may then show a
 * wait dialog on the UI thread, and getRequestJson assembles the body from either the scan item
 * and address string or the copy settings. A wrapped listener hides the dialog before passing on
 * success or either form of failure. Only that wrapper calls hideLoading, so a dialog shown
 * without a registered listener is not hidden here.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.goLiteServices;

import android.app.Activity;
import android.content.Context;

import com.android.volley.Request;

import java.util.Map;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.CopyProperties;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.GoLiteScanItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProgressDialogUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.MarvelCommonTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonServices.MobileApiCallbacks;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Go Lite (no sign-in): sends a scan-to-e-mail or copy job to the MFP whose QR code was read.
 * Failures go straight to the caller with the Volley error. The wait dialog, when asked for, is
 * shown on execute and hidden before the caller hears the outcome.
 */
public class GoLiteScanTask extends MarvelCommonTask {

    /**
     * This only asks for the dialog; onPreExecute also needs an Activity context to show it.
     */
    private boolean showLoading;
    /**
     * "scan" or "copy".
     */
    private String action;
    private String deviceId;
    private String msgLoading;
    private String sessionKey;
    private String serialNumber;
    private GoLiteScanItem goLiteScanItem;
    /**
     * Comma-separated addresses.
     */
    private String scanToEmail;
    private CopyProperties copyProperties;
    /**
     * Base URL of the MFP, from the QR code.
     */
    private String endpoint;
    /**
     * Set only while a dialog is on screen; hideLoading clears it.
     */
    private ProgressDialogUtils progressDialogUtils;

    public GoLiteScanTask(Context context, boolean showLoading, String action, String deviceId, String msgLoading,
                          String sessionKey, String serialNumber, GoLiteScanItem goLiteScanItem, String scanToEmail,
                          CopyProperties copyProperties, String endpoint) {
        super(context, null);
        this.showLoading = showLoading;
        this.action = action;
        this.deviceId = deviceId;
        this.msgLoading = msgLoading;
        this.sessionKey = sessionKey;
        this.serialNumber = serialNumber;
        this.goLiteScanItem = goLiteScanItem;
        this.scanToEmail = scanToEmail;
        this.copyProperties = copyProperties;
        this.endpoint = endpoint;
        handleErrors = false;
    }

    @Override
    protected String getRequestUrl() {
        // Appends /job to the endpoint exactly as the QR code gave it.
        return endpoint + "/job";
    }

    @Override
    protected int getRequestMethod() {
        return Request.Method.POST;
    }

    /**
     * Setting names as in the signed-in scan and copy messages.
     */
    @Override
    protected JSONObject getRequestJson() {
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("action", action);
            jsonBody.put("deviceId", deviceId);
            jsonBody.put("sessionKey", sessionKey);
            jsonBody.put("serialNumber", serialNumber);
            // Request time from Utils.getUtcTime, sent with every job.
            jsonBody.put("mReqAt", Utils.getUtcTime());

            JSONObject settingsObj = new JSONObject();
            // The match ignores case, so "Scan" also selects this branch; goLiteScanItem must then
            // be non-null.
            if (action.equalsIgnoreCase("scan")) {
                settingsObj.put("colormode", goLiteScanItem.getColor());
                settingsObj.put("resolution", goLiteScanItem.getResolution());
                settingsObj.put("fileformat", goLiteScanItem.getFileFormat());
                settingsObj.put("duplexmode", goLiteScanItem.getTwoSidedScan());
                settingsObj.put("blankpageskip", goLiteScanItem.getBlankPageSkip());

                JSONObject destObj = new JSONObject();
                destObj.put("type", "email");
                // The comma-separated addresses go in as one string, without being split.
                destObj.put("emailTo", scanToEmail);
                jsonBody.put("destination", destObj);
            } else if (action.equalsIgnoreCase("copy")) {
                // For copy, copyProperties must be non-null, and no destination object is sent.
                settingsObj.put("copies", copyProperties.getCopies());
                settingsObj.put("colormode", copyProperties.getColorMode());
                settingsObj.put("copyratio", copyProperties.getCopyRatio());
                settingsObj.put("inputtray", copyProperties.getPaperSelect());
                settingsObj.put("duplexmode", copyProperties.getTwoSidedCopy());
                settingsObj.put("staple", copyProperties.getStaple());
                settingsObj.put("duplexbindingchange", copyProperties.getTwoSidedBinding());
            }
            // Added for every action: an action other than scan or copy gets an empty settings
            // object and no destination.
            jsonBody.put("settings", settingsObj);
        } catch (JSONException e) {
            // A JSONException stops filling the body and is only printed, so the partly built body
            // is still returned.
            e.printStackTrace();
        }
        return jsonBody;
    }

    /**
     * No bearer token: the session key from the QR code identifies the request.
     */
    @Override
    protected Map<String, String> getHeaders() {
        // Uses the same header builder as GetDeviceInfoTask, so a change there changes both
        // requests.
        return GetDeviceInfoTask.goLiteHeaders();
    }

    /**
     * Runs on the thread that calls execute, the UI thread.
     */
    @Override
    protected void onPreExecute() {
        // With a non-Activity context no dialog is shown even when showLoading is true, and
        // progressDialogUtils stays null.
        if (showLoading && context instanceof Activity) {
            progressDialogUtils = new ProgressDialogUtils((Activity) context);
            progressDialogUtils.showProgressDialog(msgLoading);
        }
    }

    /**
     * Skips the token check of signed-in tasks.
     */
    @Override
    protected Object doInBackground(Object[] params) {
        return doInBackgroundImpl(params);
    }

    /**
     * Wraps the caller's listener so the wait dialog is hidden first on every outcome.
     */
    @Override
    public void registerOnFinishCallBackListener(final MobileApiCallbacks listener) {
        // The base class receives the wrapper, not the caller's listener, so every outcome passes
        // through hideLoading first.
        super.registerOnFinishCallBackListener(new MobileApiCallbacks() {
            @Override
            public void onSuccessFully(Object object, Context context) {
                hideLoading();
                // The caller's listener is used without a null check, so it must be non-null.
                listener.onSuccessFully(object, context);
            }

            @Override
            public void onFailed(Object object, Context context) {
                hideLoading();
                listener.onFailed(object, context);
            }

            @Override
            public void onFailed(Object object, String errorCode, String errorMessage, Context context) {
                hideLoading();
                listener.onFailed(object, errorCode, errorMessage, context);
            }
        });
    }

    private void hideLoading() {
        // The null check makes repeated calls, and calls when no dialog was shown, do nothing.
        // Clearing the field means the dialog is hidden at most once.
        if (progressDialogUtils != null) {
            progressDialogUtils.hideProgressDialog();
            progressDialogUtils = null;
        }
    }
}
