/*
 * Remote-controls a pen-soft file on a meeting device from the phone. Creating the view wires the
 * shared toolbar and the control buttons, then at once requests "ps-open". Each button press goes
 * through penSoftRemoteOperation, which checks the network and the access token (refreshing it
 * when it has expired) and passes the action to penSoftRemoteControl. That method runs a
 * MeetingControlTask and reacts to its callbacks. The isSleep flag is shared across these steps:
 * it blocks input until the open succeeds or an error path resets it. The chosen pen color lives
 * in selected_Pen_color, is sent with each request, and is painted onto the pen icon once a color
 * change succeeds.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.meet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.NetworkUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.NfcData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProfileData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProgressDialogUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.auth0Services.Auth0Login;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.GetMaintenanceInfo;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.MeetingControlTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedAuthServices.AuthUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonServices.MobileApiCallbacks;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.MainActivity;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.PortraitFragment;

/**
 * Remote control screen for the pen soft file on a meeting device. Each button sends one "ps-*"
 * action through MeetingControlTask. The screen stays inert until the initial "ps-open" finishes.
 */
public class PenSoftFileControlFragment extends PortraitFragment implements View.OnClickListener{
    private Activity activity;
    private Context context;
    private String tag;
    private ImageView prevButton, nextButton, buttonMenu, buttonBack, penColor, black_pen, red_pen, blue_pen, green_pen, yellow_pen, white_pen;
    private TextView title;
    private Button saveAsPDF, noSaveClose, doneButton, clearSheet;
    /**
     * Starts true so the first onCreateView of this instance sends ps-open; onConfigurationChanged
     * turns it off.
     */
    private Boolean isFirstTimeCreate = true;
    private SharedPreferences sharedPreferences;
    private ProfileData profileData;
    private String deviceId;
    private Boolean isSinglePageFileType = false, isBackgroundNfcTap;
    /**
     * While true, onClick and the back key do nothing. initModes sets it, and the end of the
     * "ps-open" attempt clears it, whether the open succeeds or fails.
     */
    private Boolean isSleep = false;
    private String penSftFileName;
    private EditText  penSoft_fileName;
    private LinearLayout colorPalet;
    /**
     * Color name sent with every MeetingControlTask and mapped to an icon tint by updatePenColor;
     * it starts at black, which is also the first tint shown.
     */
    private String selected_Pen_color = "black";

    /**
     * Static, so it is shared by every instance; the first onCreateView in the process flips it to
     * false, and nothing in this class sets it back.
     */
    private static boolean isFirstTime = true;

    private String meetingId;

    /**
     * Static: each instance created with arguments overwrites the value that every instance sees.
     */
    private static NfcData mNfcData;

    private ProgressDialogUtils progressDialogUtils;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_pensoft_control,container,false);
        context = getContext();
        activity = getActivity();
        // Arguments are optional; without them deviceId and meetingId stay null and reach
        // MeetingControlTask as null.
        Bundle args = getArguments();
        if(args != null) {
            mNfcData = args.getParcelable("NfcData");
            deviceId = args.getString("DeviceId","");
            meetingId = args.getString("MeetingID","");
            isBackgroundNfcTap = args.getBoolean("isBackgroundTap",false);
        }

        // The menu, back arrow and title belong to the activity's toolbar, so they are found
        // through the activity rather than the inflated view; the back arrow is routed to this
        // fragment's onClick.
        buttonMenu = activity.findViewById(R.id.btnmenu);
        buttonBack = activity.findViewById(R.id.btnback);
        buttonMenu.setVisibility(View.GONE);
        buttonBack.setVisibility(View.VISIBLE);
        buttonBack.setOnClickListener(this);
        title = activity.findViewById(R.id.tvTitleScreen);
        title.setText(R.string.pen_soft_tittle);

        clearSheet = v.findViewById(R.id.btn_clear_sheet);  //clear all drawings from a page
        prevButton = v.findViewById(R.id.prev_button);
        nextButton = v.findViewById(R.id.next_button);
        penColor = v.findViewById(R.id.img_pen_color);
        black_pen = v.findViewById(R.id.black_pen);
        red_pen = v.findViewById(R.id.red_pen);
        blue_pen = v.findViewById(R.id.blue_pen);
        green_pen = v.findViewById(R.id.green_pen);
        yellow_pen = v.findViewById(R.id.yellow_pen);
        white_pen = v.findViewById(R.id.white_pen);
        colorPalet = v.findViewById(R.id.pen_color_selection);
        saveAsPDF = v.findViewById(R.id.btn_save_as_pdf);
        noSaveClose = v.findViewById(R.id.btn_no_save_close);
        doneButton = v.findViewById(R.id.btn_done);

        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        clearSheet.setOnClickListener(this);
        saveAsPDF.setOnClickListener(this);
        noSaveClose.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        penColor.setOnClickListener(this);
        black_pen.setOnClickListener(this);
        red_pen.setOnClickListener(this);
        blue_pen.setOnClickListener(this);
        green_pen.setOnClickListener(this);
        yellow_pen.setOnClickListener(this);
        white_pen.setOnClickListener(this);
        colorPalet.setOnClickListener(this);

        // The palette starts hidden. The pen icon toggles it and each color pick hides it again.
        // The tint call below needs context, which is set above.
        colorPalet.setVisibility(View.GONE);
        updatePenColor(selected_Pen_color);

        // The back key and the back and done buttons only navigate when this tag equals the class
        // name, so the fragment must be added under that tag for them to work.
        tag = getTag();
        if (isFirstTimeCreate) {

        }

        // profileData and progressDialogUtils are created before initModes because the ps-open
        // path reads the token data and shows the progress dialog.
        sharedPreferences = activity.getSharedPreferences("MarvelMobile", Context.MODE_PRIVATE);
        profileData = ProfileData.getInstance(sharedPreferences);

        progressDialogUtils = new ProgressDialogUtils(activity);

        if(isFirstTimeCreate){
            initModes();
        }
        if(isFirstTime){
            isFirstTime = false;
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view is made focusable and given focus so that its key listener receives
        // hardware key events.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Every event that is not a key-down is consumed, so key-up events never reach
                // other handlers.
                if(event.getAction() != KeyEvent.ACTION_DOWN)
                    return true;
                else {
                    // Back is always consumed. It pops the screen only when the tag matches and
                    // isSleep is false, so during the initial open it does nothing. Other keys
                    // return false and pass through.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if(tag != null && tag.equalsIgnoreCase(new PenSoftFileControlFragment().getClass().getName())){
                            if(!isSleep) {
                                activity.onBackPressed();
                            }
                        }
                        return true;
                    }
                    return false;
                }
            }
        });
    }

    /**
     * Input is locked before ps-open is sent, so clicks made while the open is pending are
     * ignored.
     */
    private void initModes(){
        isSleep = true;
        penSoftRemoteOperation("ps-open");
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Once a configuration change has been seen, a later onCreateView on this instance skips
        // initModes, so the file is not reopened on the device.
        isFirstTimeCreate = false;
    }

    @Override
    public void onClick(View view) {
        // Every click, the toolbar back arrow included, is dropped while isSleep is true.
        if (!isSleep){
            switch (view.getId()) {
                // Each action button maps to one ps-* action string; penSoftRemoteControl decides
                // what the app does with the result.
                case R.id.btn_clear_sheet:
                    penSoftRemoteOperation("ps-clear");
                    break;
                case R.id.next_button:
                    penSoftRemoteOperation("ps-movenext");
                    break;
                case R.id.prev_button:
                    penSoftRemoteOperation("ps-moveprevious");
                    break;
                case R.id.btn_save_as_pdf:
                    penSoftRemoteOperation("ps-saveaspdf");
                    break;
                case R.id.btn_no_save_close :
                    penSoftRemoteOperation("ps-close");
                    break;
                // Back and Done only navigate locally and send no action. By contrast,
                // btn_no_save_close sends ps-close and navigates back only after the device
                // confirms.
                case R.id.btnback:
                    if(tag != null && tag.equalsIgnoreCase(new PenSoftFileControlFragment().getClass().getName())){
                        activity.onBackPressed();
                    }
                    break;
                case R.id.btn_done:
                    if(tag != null && tag.equalsIgnoreCase(new PenSoftFileControlFragment().getClass().getName())){
                        activity.onBackPressed();
                    }
                    break;
                case R.id.img_pen_color:
                    // Toggles the palette without sending anything to the device.
                    if (colorPalet.getVisibility() == View.GONE){
                        colorPalet.setVisibility(View.VISIBLE);
                    }else {
                        colorPalet.setVisibility(View.GONE);
                    }
                    break;
                // Each color sets selected_Pen_color before the request because
                // penSoftRemoteControl reads it when it builds the task; the icon tint changes
                // only in the success callback.
                case R.id.black_pen :
                    selected_Pen_color = "black";
                    colorPalet.setVisibility(View.GONE);
                    penSoftRemoteOperation("ps-changepencolor");
                    break;
                case R.id.red_pen :
                    selected_Pen_color = "red";
                    colorPalet.setVisibility(View.GONE);
                    penSoftRemoteOperation("ps-changepencolor");
                    break;
                case R.id.blue_pen :
                    selected_Pen_color = "blue";
                    colorPalet.setVisibility(View.GONE);
                    colorPalet.getVisibility();
                    penSoftRemoteOperation("ps-changepencolor");
                    break;
                case R.id.green_pen :
                    selected_Pen_color = "green";
                    colorPalet.setVisibility(View.GONE);
                    penSoftRemoteOperation("ps-changepencolor");
                    break;
                case R.id.yellow_pen :
                    selected_Pen_color = "yellow";
                    colorPalet.setVisibility(View.GONE);
                    penSoftRemoteOperation("ps-changepencolor");
                    break;
                case R.id.white_pen :
                    selected_Pen_color = "white";
                    colorPalet.setVisibility(View.GONE);
                    penSoftRemoteOperation("ps-changepencolor");
                    break;
            }

        }
    }

    /**
     * Maps a color name to a color resource. Any name not listed leaves colorResId at 0 and clears
     * the filter: "red" selects R.color.red, while "purple" leaves the icon untinted.
     */
    private void updatePenColor(String color) {
        int colorResId = 0;

        switch (color) {
            case "black":
                colorResId = R.color.black;
                break;
            case "red":
                colorResId = R.color.red;
                break;
            case "blue":
                colorResId = R.color.blue;
                break;
            case "green":
                colorResId = R.color.green;
                break;
            case "yellow":
                colorResId = R.color.yellow;
                break;
            case "white":
                colorResId = R.color.white;
                break;
        }

        if (colorResId != 0) {
            int colorValue = ContextCompat.getColor(context, colorResId);
            // MULTIPLY scales each icon channel by the color's channel, so white icon pixels take
            // on the chosen color and black pixels stay black.
            penColor.setColorFilter(colorValue, android.graphics.PorterDuff.Mode.MULTIPLY);
        } else {
            penColor.clearColorFilter();
        }
    }

    /**
     * Sends an action only after these checks, in order: an active network, then an unexpired
     * token, then a token refresh. With no refresh token, or if the refresh call throws, the user
     * is logged out. If the refresh reports failure, an error is shown and the action is
     * never sent.
     */
    private void penSoftRemoteOperation(final String action) {
        // Clearing isSleep here keeps the screen usable when the initial ps-open cannot be sent
        // for lack of a network.
        if (!NetworkUtils.isActiveNetwork(context)) {
            isSleep = false;
            Utils.showNetworkErrorDialog(context, getString(R.string.msg_network_failure));
        } else if (!AuthUtils.isTokenExpired(profileData.getTokenExpiryDate())) {
            // The token is still valid, so the action goes straight to the device on the calling
            // thread.
            penSoftRemoteControl(action);
        } else if (profileData.getRefreshToken() != null) {
            try {
                new Auth0Login().refreshAccessToken(context, new MobileApiCallbacks() {
                    @Override
                    public void onSuccessFully(Object response, Context context) {
                        Log.d("Success", "Pen Soft Remote Operation Success");
                        // When the refresh reports a changed role, the profile is switched to the
                        // free version, saved to shared preferences and MainActivity is started;
                        // the pending action is not sent in this branch.
                        if (profileData.getRoleModified()) {
                            profileData.setFreeVersion(true);
                            profileData.setProfileData(sharedPreferences);
                            Intent intent = new Intent(activity, MainActivity.class);
                            startActivity(intent);
                        } else {
                            // Otherwise the action is sent on the UI thread, because
                            // penSoftRemoteControl shows a progress dialog.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    penSoftRemoteControl(action);
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailed(Object errorResponse, Context context) {
                        Log.d("Failure", "Pen Soft Remote Operation");
                        showRefreshFailure();
                    }

                    @Override
                    public void onFailed(Object errorResponse, String errorCode, String errorMessage, Context context) {
                        Log.d("Failed", "Pen Soft Remote Operation Failed");
                        showRefreshFailure();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                doSessionOut();
            }
        } else {
            doSessionOut();
        }
    }

    /**
     * Shared by both refresh-failure callbacks. It switches to the UI thread before clearing
     * isSleep and showing the server-error dialog, so the controls unlock after a failed refresh.
     */
    private void showRefreshFailure() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isSleep = false;
                Utils.showDialog(context, context.getString(R.string.error_unexpected_server_error_connecting_to_iot_hub));
            }
        });
    }

    /**
     * Logout is handed entirely to a new Auth0Login instance; this method changes no fields of the
     * fragment.
     */
    private void doSessionOut() {
        Auth0Login auth0Login = new Auth0Login();
        auth0Login.logout(context);
    }

    /**
     * Shows a wait dialog, then runs one MeetingControlTask carrying the current Auth0 token,
     * device, meeting, action and pen color. Every callback hides the dialog first. On success the
     * action string decides the follow-up; on failure isSleep is cleared and the error is shown as
     * a dialog.
     */
    private void penSoftRemoteControl(final String action) {
        String msg = getString(R.string.msg_please_wait);
        progressDialogUtils.showProgressDialog(msg);
        String authToken = profileData.getAuth0Token();

        // Resolved before the listener is created, so the anonymous callback captures a ready
        // string.
        final String save_file = getString(R.string.saving_file);

        // selected_Pen_color is passed with every action, not only ps-changepencolor; the other
        // slots get fixed null, false or empty values.
        MeetingControlTask meetingControlTask = new MeetingControlTask(context, authToken, deviceId, action, meetingId, null, false,null,selected_Pen_color,null,null,null,"",  "");
        meetingControlTask.registerOnFinishCallBackListener(new MobileApiCallbacks() {
            @Override
            public void onSuccessFully(Object response, Context context) {
                progressDialogUtils.hideProgressDialog();
                // A successful open makes the controls live.
                if (action.equals("ps-open")){
                    isSleep = false;
                }
                // The icon tint follows the device only after the device confirms the change.
                if (action.equals("ps-changepencolor")) {
                    updatePenColor(selected_Pen_color);
                }
                // A failed ps-close keeps this screen open, because navigation happens only on
                // success.
                if(action.equals("ps-close")) {
                    activity.onBackPressed();
                }
                // Confirms the save with a long toast and leaves the save button enabled for
                // another save.
                if (action.equals("ps-saveaspdf")) {
                    Toast.makeText(activity, save_file, Toast.LENGTH_LONG).show();
                    saveAsPDF.setEnabled(true);
                }
            }

            @Override
            public void onFailed(Object errorResponse, Context context) {
                progressDialogUtils.hideProgressDialog();
                isSleep = false;
                if (errorResponse != null) {
                    // Volley connectivity errors get the network dialog; any other error object,
                    // or a null one, gets the generic server-error dialog.
                    if (errorResponse instanceof NetworkError || errorResponse instanceof NoConnectionError) {
                        Utils.showNetworkErrorDialog(context, context.getString(R.string.msg_network_failure));
                        return;
                    }
                    Utils.showDialog(context, context.getString(R.string.error_unexpected_server_error_connecting_to_iot_hub));
                } else {
                    Utils.showDialog(context, context.getString(R.string.error_unexpected_server_error_connecting_to_iot_hub));
                }
            }

            @Override
            public void onFailed(Object errorResponse, String errorCode, String errorMessage, Context context) {
                progressDialogUtils.hideProgressDialog();
                isSleep = false;
                if (errorResponse != null) {
                    Log.d("Start Meeting \n", errorCode + "::" + errorMessage + ":::" + errorResponse.toString());
                } else {
                    Log.d("Start Meeting \n", errorCode + "::" + errorMessage + ":::");
                }
                // Each error code selects a message. For example, "101" formats errorMessage into
                // the agent-not-connected text, "30" or "38" reports an unsupported device type,
                // and any code not listed falls through to the generic server error.
                switch (errorCode) {
                    case "101": {
                        Utils.showDialog(context, String.format(context.getString(R.string.error_agent_not_connected), errorMessage));
                        break;
                    }
                    case "114": {
                        Utils.showDialog(context, context.getString(R.string.error_display_info_not_configured));
                        break;
                    }
                    case "40":
                    case "46":
                    case "44":
                    case "42":
                    case "32":
                    case "34": {
                        Utils.showDialog(context, context.getString(R.string.error_unexpected_server_error_connecting_to_iot_hub));
                        break;
                    }
                    case "30":
                    case "38": {
                        Utils.showDialog(context, context.getString(R.string.error_unsupported_device_type));
                        break;
                    }
                    case "503": {
                        // For 503 the decision rests on the mode already stored in profileData,
                        // compared ignoring case, and no extra request is made.
                        if (profileData.getmMode() != null && profileData.getmMode().equalsIgnoreCase("MAINTENANCE")) {
                            Utils.showMaintenanceInfo(context, context.getString(R.string.maintenance_info));
                        } else {
                            Utils.showDialog(context, context.getString(R.string.error_unexpected_server_error_connecting_to_iot_hub));
                        }
                        break;
                    }
                    case "500": {
                        // For 500 the maintenance info is fetched first, and the stored mode is
                        // checked only in its success callback. For example, if getmMode() then
                        // returns "maintenance" in any case, the maintenance notice is shown;
                        // otherwise the generic error is shown.
                        GetMaintenanceInfo getMaintenanceInfo = new GetMaintenanceInfo(context, true);
                        getMaintenanceInfo.registerOnFinishCallBackListener(new MobileApiCallbacks() {
                            @Override
                            public void onSuccessFully(Object response, Context context) {
                                Log.d("GETMAINTENANCEINFO success", response.toString());
                                if (profileData.getmMode() != null && profileData.getmMode().equalsIgnoreCase("MAINTENANCE")) {
                                    Utils.showMaintenanceInfo(context, context.getString(R.string.maintenance_info));
                                } else {
                                    Utils.showDialog(context, context.getString(R.string.error_unexpected_server_error_connecting_to_iot_hub));
                                }
                            }

                            @Override
                            public void onFailed(Object errorResponse, Context context) {
                                // A failed maintenance lookup uses the same split as above:
                                // network dialog for Volley connectivity errors, generic server
                                // error for everything else.
                                if (errorResponse != null) {
                                    Log.d("GETMAINTENANCEINFO Failed", errorResponse.toString());
                                    if (errorResponse instanceof NetworkError || errorResponse instanceof NoConnectionError) {
                                        Utils.showNetworkErrorDialog(context, context.getString(R.string.msg_network_failure));
                                        return;
                                    }
                                    Utils.showDialog(context, context.getString(R.string.error_unexpected_server_error_connecting_to_iot_hub));
                                } else {
                                    Utils.showDialog(context, context.getString(R.string.error_unexpected_server_error_connecting_to_iot_hub));
                                }
                            }

                            @Override
                            public void onFailed(Object errorResponse, String errorCode, String errorMessage, Context context) {
                                if (errorResponse != null) {
                                    Log.d("GETMAINTENANCEINFO Failed", errorCode + "::" + errorMessage + ":::" + errorResponse.toString());
                                } else {
                                    Log.d("GETMAINTENANCEINFO Failed", errorCode + "::" + errorMessage + ":::");
                                }
                                Utils.showDialog(context, context.getString(R.string.error_unexpected_server_error_connecting_to_iot_hub));

                            }
                        });
                        getMaintenanceInfo.execute();
                        break;
                    }
                    case "401": {
                        Utils.showDialog(context, context.getString(R.string.error_Unauthorized));
                        break;
                    }
                    default: {
                        Utils.showDialog(context, context.getString(R.string.error_unexpected_server_error_connecting_to_iot_hub));
                    }
                }
            }
        });
        // The listener is registered before execute, so the task's result always has a handler
        // when it finishes.
        meetingControlTask.execute();
    }
}
