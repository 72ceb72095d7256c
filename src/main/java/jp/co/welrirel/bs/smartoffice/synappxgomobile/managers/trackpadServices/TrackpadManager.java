/*
 * Starts a remote trackpad session for a device described by a Bundle. Only devices whose type is
 * "iwbagent" run RemoteTrackpadTask, and the "docId" string in its JSON response is parsed into a
 * Uri and handed to a TrackpadListener. The default listener opens TrackpadControlActivity with
 * that Uri and the same bundle. Every other device type only shows an error dialog.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.trackpadServices;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.DeviceDataItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProgressDialogUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.MarvelApiCallbacks;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.RemoteTrackpadTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.TrackpadControlActivity;

import org.json.JSONObject;

public class TrackpadManager {
    /**
     * Bundle key for the DeviceDataItem parcelable. The whole bundle is later forwarded as Intent
     * extras, so the trackpad screen receives the item under this same key.
     */
    public static final String DEVICE_DATA_ITEM = "DeviceDataItem";
    public static final String ORIGIN = "Origin";
    public static final String MEET_BUTTON_OFF = "~meetbuttonoff";
    public static final String LIGHT_MODE = "~lightmode";
    public static final String DARK_MODE = "~darkmode";

    public static void startTrackpad(Activity activity, String googleAccountId, Bundle deviceInformationBundle){
        startTrackpad(activity, googleAccountId, deviceInformationBundle, new TrackpadListener() {
            @Override
            public void onStart(Uri uri) {
                startTrackpadView(activity, uri, deviceInformationBundle);
            }
        });
    }

    /**
     * The bundle must hold a DeviceDataItem under DEVICE_DATA_ITEM. Otherwise getParcelable
     * returns null and the next line throws NullPointerException.
     */
    public static void startTrackpad(Activity activity, String googleAccountId, Bundle deviceInformationBundle, TrackpadListener listener){
        Context context = activity.getApplicationContext();
        DeviceDataItem deviceDataItem = deviceInformationBundle.getParcelable(DEVICE_DATA_ITEM);
        String deviceId = deviceDataItem.getDeviceId();
        String deviceName = deviceDataItem.getDeviceType();
        String workspaceId = deviceDataItem.getWorkSpaceID();
        String workspaceName = deviceDataItem.getWorkSpaceName();
        // "iwbagent" is matched ignoring case, while "checkin" and "mfp" must match exactly. Any
        // other type shows a dialog with an empty message.
        if (deviceName.equalsIgnoreCase("iwbagent")) {
            ProgressDialogUtils progressDialogUtils = new ProgressDialogUtils(activity);
            RemoteTrackpadTask remoteTrackPadTask = new RemoteTrackpadTask(
                    activity,
                    googleAccountId,
                    deviceId,
                    workspaceId,
                    workspaceName
            );

            remoteTrackPadTask.registerOnFinishCallBackListener(new MarvelApiCallbacks(context, progressDialogUtils) {
                @Override
                public void onResponse(Object response, Context context) {
                    try {
                        // A response that is not a JSONObject, or that lacks "docId", throws here
                        // and is only printed. In that case the listener is never called and no
                        // error is shown.
                        JSONObject jsonObject = (JSONObject) response;
                        Uri uri = Uri.parse(jsonObject.getString("docId"));
                        if (listener != null) listener.onStart(uri);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            remoteTrackPadTask.execute();
        } else if (deviceName.equals("checkin")) {
            Utils.showDialog(activity, context.getString(R.string.error_nfc_tap_error_check_in));
        } else if (deviceName.equals("mfp")) {
            Utils.showDialog(activity, context.getString(R.string.error_nfc_tap_error_mfp));
        } else {
            Utils.showDialog(activity, "");
        }
    }

    /**
     * Does nothing for a null activity. ORIGIN carries the caller's Class object, which is
     * Serializable and can therefore go into the Intent.
     */
    private static void startTrackpadView(Activity activity, Uri uri, Bundle deviceInformationBundle) {
        if (activity != null) {
            Intent intent = new Intent(activity, TrackpadControlActivity.class);
            intent.setData(uri);
            intent.putExtras(deviceInformationBundle);
            intent.putExtra(ORIGIN, activity.getClass());
            activity.startActivity(intent);
        }
    }
}
