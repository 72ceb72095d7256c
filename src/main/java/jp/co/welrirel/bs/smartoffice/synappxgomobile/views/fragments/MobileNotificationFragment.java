/*
 * Shows three switches that turn server-side push notifications on or off for agent errors,
 * completed agent updates and ready agent updates, and keeps them in step with values stored in
 * ProfileData. On creation, getSettings checks the network and token expiry, refreshes the token
 * when needed, fetches the current settings and stores them. doSettingsFromLocal then sets the
 * switches and attaches the change listener. A switch change goes through onCheckedChanged to
 * setupNotifications, which repeats the network and token checks before doNotificationsSetup sends
 * one key and value. Failed requests restore the switches from stored values and show a per-switch
 * alert icon plus an error footer, and a failed token refresh logs the user out.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.NetworkUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProfileData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProgressDialogUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.auth0Services.Auth0Login;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.MarvelApiCallbacks;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.GetNotificationSettingsTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.UpdateNotificationsTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedAuthServices.AuthUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonServices.MobileApiCallbacks;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as click listener only for the shared back button and as checked-change listener for the
 * three switches; the fields below are filled in onCreateView, except where the setup methods
 * rebuild them when still null.
 */
public class MobileNotificationFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {


    /**
     * Switches map to request keys: notifyUpdateSuccess to "agentUpdateComplete",
     * notifyUpdateAvail to "agentUpdateReady" and notifyActionRequired to "agentErrors"; a switch
     * is checked when its stored value equals "enabled", ignoring case.
     */
    private SwitchCompat notifyUpdateSuccess;
    private SwitchCompat notifyUpdateAvail;
    private SwitchCompat notifyActionRequired;
    private Context context;
    private Activity activity;
    private TextView tittle;
    Auth0Login auth0Login = new Auth0Login();
    private ProfileData profileData;
    private SharedPreferences sharedPreferences;
    private ProgressDialogUtils progressDialogUtils;
    private ImageButton btnAdminSkip;
    private ImageView buttonMenu;
    private ImageView buttonBack;
    private ImageView buttonPrintSettings;
    /**
     * One alert icon per switch, shown by NotifySetupFailed for the key whose update failed and
     * hidden again by NotifySetupSuccess; all three start hidden.
     */
    private ImageView alertAgentError;
    private ImageView alertAgentUpdateCompleted;
    private ImageView alertAgentUpdateReady;
    /**
     * Footer that stays visible while at least one alert icon is visible.
     */
    private LinearLayout errorInfo;
    /**
     * Result of the last system-level notification check in onCheckedChanged; false until the
     * first switch change.
     */
    private Boolean appNotificationState = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_notification_setup, container, false);
        context = getContext();
        activity = getActivity();
        // setupNotifications and doNotificationsSetup use the same preferences file name when they
        // rebuild sharedPreferences, so every path reads and writes the same stored ProfileData.
        sharedPreferences = activity.getSharedPreferences("MarvelMobile", Context.MODE_PRIVATE);
        // The title and the menu, back, print-settings and admin-skip buttons belong to the host
        // activity's layout, not rootView, so they are looked up on the activity and reconfigured
        // for this screen.
        tittle = activity.findViewById(R.id.tvTitleScreen);
        // The cast requires getContext to return the hosting Activity.
        progressDialogUtils = new ProgressDialogUtils((Activity) context);
        profileData = ProfileData.getInstance(sharedPreferences);
        buttonMenu = activity.findViewById(R.id.btnmenu);
        buttonBack = activity.findViewById(R.id.btnback);
        buttonMenu.setVisibility(View.GONE);
        buttonBack.setOnClickListener(this);
        buttonPrintSettings = activity.findViewById(R.id.btn_PrintSettings);
        buttonPrintSettings.setVisibility(View.GONE);
        btnAdminSkip = activity.findViewById(R.id.adminSkip);
        btnAdminSkip.setVisibility(View.GONE);
        notifyUpdateSuccess = rootView.findViewById(R.id.switch_notify_agent_update_success);
        notifyUpdateAvail = rootView.findViewById(R.id.switch_agent_update_avail);
        notifyActionRequired = rootView.findViewById(R.id.switch_notify_agent_action);
        alertAgentError = rootView.findViewById(R.id.icon_notify_agent_action);
        alertAgentUpdateCompleted = rootView.findViewById(R.id.icon_notify_agent_update_success);
        alertAgentUpdateReady = rootView.findViewById(R.id.icon_agent_update_avail);
        alertAgentError.setVisibility(View.GONE);
        alertAgentUpdateCompleted.setVisibility(View.GONE);
        alertAgentUpdateReady.setVisibility(View.GONE);
        errorInfo = rootView.findViewById(R.id.llErrorStatusFooter);
        errorInfo.setVisibility(View.GONE);
        tittle.setText(R.string.notification_setup);
        // Loading starts before the view is returned; the switch fields are already set from
        // rootView, so callbacks that reach doSettingsFromLocal can update them.
        getSettings();
        return rootView;
    }

    /**
     * Nothing is reloaded on resume; settings are fetched only once, from onCreateView.
     */
    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onClick(View v) {
        // In this file, only the back button registers this fragment as its click listener; other
        // ids fall through unhandled.
        switch (v.getId()) {
            case R.id.btnback:
                activity.onBackPressed();
                break;
            default:
                break;
        }

    }

    /**
     * Called when system notifications are off for the app. OK opens the system notification
     * settings page for this package; Cancel leaves the screen through the activity's back
     * handling.
     */
    public void enableNotifications(){
        Utils.showGotoSettingsDialog(context, getString(R.string.alert_info_notification_access), new Utils.DialogCallbacks() {

            @Override
            public void onOkClick(DialogInterface dialog, int whichButton) {
                Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                        .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
                startActivity(intent);
            }

            @Override
            public void onCancelClick(DialogInterface dialog, int id) {
               activity.onBackPressed();
            }
        });
    }

    /**
     * Entry point for a single switch change: key is one of "agentErrors", "agentUpdateComplete"
     * or "agentUpdateReady", and value is "enabled" or "disabled". Any cached field that is still
     * null is rebuilt from the given activity before use, so the method leans on the passed
     * activity rather than on onCreateView having run.
     */
    public void setupNotifications(String key, String value, Activity activity) {
        if (sharedPreferences == null) {
            sharedPreferences = activity.getSharedPreferences("MarvelMobile", Context.MODE_PRIVATE);
        }
        if (profileData == null) {
            profileData = ProfileData.getInstance(sharedPreferences);
        }
        if (auth0Login == null) {
            auth0Login = new Auth0Login();
        }
        if (context == null || activity == null) {
            context = activity;
        }

        // With a network, a valid token goes straight to doNotificationsSetup and an expired token
        // is refreshed first. Without a network, the switches are put back to their stored states,
        // which undoes the user's toggle.
        if (NetworkUtils.isActiveNetwork(activity)) {

            Boolean tokenExpired;

            tokenExpired = AuthUtils.isTokenExpired(profileData.getTokenExpiryDate());
            if (!tokenExpired) {

                doNotificationsSetup(key, value, activity);
            } else {

                // Without a refresh token the session cannot be renewed, so the user is logged
                // out.
                if (profileData.getRefreshToken() != null) {
                    try {
                        auth0Login.refreshAccessToken(context, new MobileApiCallbacks() {
                            @Override
                            public void onSuccessFully(Object response, Context context) {
                                // After a refresh, if profileData reports a changed role, the
                                // free-version flag is saved and MainActivity is started instead
                                // of sending the update.
                                if (profileData.getRoleModified()) {
                                    profileData.setFreeVersion(true);
                                    profileData.setProfileData(sharedPreferences);
                                    Intent intent = new Intent(activity, MainActivity.class);
                                    startActivity(intent);

                                } else {
                                    // The update runs on the UI thread because it later changes
                                    // switches and icons.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            doNotificationsSetup(key, value, activity);
                                        }
                                    });
                                }
                            }


                            @Override
                            public void onFailed(Object response, Context context) {

                                if (response != null) {
                                    Log.d(" SetupNotificationsSettings refreshToken FAILED", response.toString());
                                } else {
                                    Log.d(" SetupNotificationsSettings refreshToken FAILED", "");
                                }
                                // Every refresh failure ends the session; no progress dialog is
                                // open on this path, so none is hidden.
                                doSessionOut();

                            }

                            @Override
                            public void onFailed(Object response, String code, String message, Context context) {

                                Log.d(" SetupNotificationsSettings refreshToken FAILED", code + " :: " + message);
                                doSessionOut();

                            }
                        });
                    } catch (Exception e) {
                        // An exception thrown while starting the refresh is treated like a failed
                        // refresh.
                        e.printStackTrace();
                        doSessionOut();
                    }
                } else {
                    doSessionOut();
                }
            }

        } else {
            Utils.showNetworkErrorDialog(context, context.getString(R.string.msg_network_failure));
            doSettingsFromLocal();
        }
    }

    /**
     * Sends one key/value change with the stored access token and handles the outcome in the
     * callback; the task starts only at execute, after the callback is registered.
     */
    public void doNotificationsSetup(String key, String value, Activity activity) {
        String accessToken;
        if (profileData == null) {
            profileData = ProfileData.getInstance(sharedPreferences);
        }
        if (sharedPreferences == null) {
            sharedPreferences = activity.getSharedPreferences("MarvelMobile", Context.MODE_PRIVATE);
        }
        accessToken = profileData.getAuth0Token();
        if (context == null) {
            context = activity;
        }
        UpdateNotificationsTask notificationsTask = new UpdateNotificationsTask(context, accessToken, key, value);
        notificationsTask.registerOnFinishCallBackListener(new MarvelApiCallbacks() {
            @Override
            public void onResponse(Object response, Context context) {
                String status = "";
                String agentErrors = "";
                String agentUpdateComplete = "";
                String agentUpdateReady = "";
                if (profileData == null) {
                    profileData = ProfileData.getInstance(sharedPreferences);
                }
                Log.d(" setupNotifications success", response.toString());
                try {
                    // Status and eventResults come from the first element of the "result" array; a
                    // missing field throws and lands in the catch, which restores the switches
                    // from stored values.
                    status = ((JSONObject) response).getJSONArray("result").getJSONObject(0).getString("status");
                    JSONObject eventResults = ((JSONObject) response).getJSONArray("result").getJSONObject(0).getJSONObject("eventResults");

                    // On success, the alert icon for this key is cleared first. Each eventResults
                    // branch takes the returned value for its own key and copies the stored values
                    // for the other two, so the locals hold a full set to store below. Example:
                    // eventResults {"agentUpdateReady":"enabled"} keeps the stored agentErrors and
                    // agentUpdateComplete and sets agentUpdateReady to "enabled".
                    if (status.equalsIgnoreCase("success")) {
                        NotifySetupSuccess(key);
                        if (eventResults.has("agentErrors")) {
                            agentErrors = eventResults.getString("agentErrors");
                            agentUpdateComplete =  profileData.getAgentUpdateCompleted();
                            agentUpdateReady =  profileData.getAgentUpdateReady();
                            // Each branch also sets its own flag on profileData and saves right
                            // away.
                            profileData.setAgentAction(true);
                            profileData.setProfileData(sharedPreferences);
                        }
                        if (eventResults.has("agentUpdateComplete")) {
                            agentErrors =  profileData.getAgentErrors();
                            agentUpdateComplete = eventResults.getString("agentUpdateComplete");
                            agentUpdateReady =  profileData.getAgentUpdateReady();
                            profileData.setAgentUpdated(true);
                            profileData.setProfileData(sharedPreferences);
                        }
                        if (eventResults.has("agentUpdateReady")) {
                            agentErrors =  profileData.getAgentErrors();
                            agentUpdateComplete =  profileData.getAgentUpdateCompleted();
                            agentUpdateReady = eventResults.getString("agentUpdateReady");
                            profileData.setAgentUpdateAvail(true);
                            profileData.setProfileData(sharedPreferences);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    doSettingsFromLocal();
                }

                // Status is still "" when parsing threw before reading it, so that case also
                // reaches the else branch and shows the failure icon.
                if (status.equalsIgnoreCase("success")) {
                    if (profileData == null) {
                        profileData = ProfileData.getInstance(sharedPreferences);
                    }
                    if (sharedPreferences == null) {
                        sharedPreferences = activity.getSharedPreferences("MarvelMobile", Context.MODE_PRIVATE);
                    }
                    // The three collected values are saved here, and doSettingsFromLocal reads
                    // them on later fills.
                    profileData.setAgentErrors(agentErrors);
                    profileData.setAgentUpdateCompleted(agentUpdateComplete);
                    profileData.setAgentUpdateReady(agentUpdateReady);
                    profileData.setProfileData(sharedPreferences);
                } else {
                    // A non-success status leaves the stored values unchanged, so the toggled
                    // switch snaps back to its stored state, and its alert icon and the footer
                    // appear.
                    doSettingsFromLocal();
                    NotifySetupFailed(key);
                }
            }


            @Override
            public void onError(Object response, String code, String message, Context context) {
                // Request errors are handled the same way as a non-success status.
                Log.d("doNotificationsSetup Failed ", code + " :: " + message);
                doSettingsFromLocal();
                NotifySetupFailed(key);

            }
        });

        notificationsTask.execute();
    }

    /**
     * Loads settings for the screen. With a network and a valid token it shows a progress dialog
     * and fetches; with an expired token it shows the dialog, refreshes, then fetches. Without a
     * network it shows an error dialog and fills the switches from stored values.
     */
    private void getSettings() {
        String progressMessage = getString(R.string.msg_please_wait);
        if (NetworkUtils.isActiveNetwork(activity)) {
            Boolean tokenExpired;
            tokenExpired = AuthUtils.isTokenExpired(this.profileData.getTokenExpiryDate());
            if (!tokenExpired) {
                progressDialogUtils.showProgressDialog(progressMessage);
                getNotificationSettings();
            } else {
                if (profileData.getRefreshToken() != null) {
                    try {
                        progressDialogUtils.showProgressDialog(progressMessage);
                        auth0Login.refreshAccessToken(context, new MobileApiCallbacks() {
                            @Override
                            public void onSuccessFully(Object response, Context context) {
                                // Same role-changed handling as in setupNotifications; otherwise
                                // the fetch runs on the UI thread.
                                if (profileData.getRoleModified()) {
                                    profileData.setFreeVersion(true);
                                    profileData.setProfileData(sharedPreferences);
                                    Intent intent = new Intent(activity, MainActivity.class);
                                    startActivity(intent);

                                } else {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            getNotificationSettings();
                                        }
                                    });
                                }
                            }


                            @Override
                            public void onFailed(Object response, Context context) {

                                if (response != null) {
                                    Log.d("getSettings refreshToken Failed ", response.toString());
                                } else {
                                    Log.d("getSettings refreshToken Failed ", "");
                                }
                                // The progress dialog is hidden before logging out, since it was
                                // shown before the refresh started.
                                progressDialogUtils.hideProgressDialog();
                                doSessionOut();

                            }

                            @Override
                            public void onFailed(Object response, String code, String message, Context context) {

                                Log.d("getSettings refreshToken Failed ", code + " :: " + message);
                                progressDialogUtils.hideProgressDialog();
                                doSessionOut();

                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        progressDialogUtils.hideProgressDialog();
                        doSessionOut();
                    }
                } else {
                    // With no refresh token the user is logged out before any progress dialog is
                    // shown.
                    doSessionOut();
                }
            }

        } else {
            Utils.showNetworkErrorDialog(context, getString(R.string.msg_network_failure));
            doSettingsFromLocal();
        }

    }

    /**
     * Fetches the current subscriptions using the stored access token.
     */
    private void getNotificationSettings() {
        String accessToken;

        accessToken = profileData.getAuth0Token();

        GetNotificationSettingsTask getNotificationSettingsTask = new GetNotificationSettingsTask(context, accessToken);
        getNotificationSettingsTask.registerOnFinishCallBackListener(new MarvelApiCallbacks(context, progressDialogUtils) {

            @Override
            public void onResponse(Object response, Context context) {
                progressDialogUtils.hideProgressDialog();
                Log.d(" getNotificationSettings success", response.toString());
                try {
                    // Only the second entry of "subscriptions" (index 1) is read. If its type is
                    // "push", the three event_options values are taken. Otherwise all three stay
                    // "", are stored, and doSettingsFromLocal leaves every switch unchecked,
                    // because "" does not equal "enabled".
                    String type = ((JSONObject) response).getJSONArray("subscriptions").getJSONObject(1).getString("type");
                    String agentErrors = "", agentUpdateComplete = "", agentUpdateReady = "";
                    JSONObject eventResults = ((JSONObject) response).getJSONArray("subscriptions").getJSONObject(1).getJSONObject("event_options");
                    if (type.equalsIgnoreCase("push")) {
                        agentErrors = eventResults.getString("agentErrors");
                        agentUpdateComplete = eventResults.getString("agentUpdateComplete");
                        agentUpdateReady = eventResults.getString("agentUpdateReady");

                    }
                    profileData.setAgentErrors(agentErrors);
                    profileData.setAgentUpdateCompleted(agentUpdateComplete);
                    profileData.setAgentUpdateReady(agentUpdateReady);
                    // Saving must come before doSettingsFromLocal, because that method reads only
                    // from profileData.
                    profileData.setProfileData(sharedPreferences);
                    doSettingsFromLocal();

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed response shows an error dialog and does not call
                    // doSettingsFromLocal.
                    Utils.showDialog(context, getString(R.string.erro_get_notifications));
                }


            }

            @Override
            public void onError(Object response, String code, String message, Context context) {
                // On a request error the switches show whatever was stored earlier.
                Log.d(" getNotificationSettings Failed", code + " :: " + message);
                doSettingsFromLocal();

            }
        });
        getNotificationSettingsTask.execute();
    }

    /**
     * Sets each switch from its stored value, treating anything other than "enabled" (in any case)
     * as off. The null check skips all of this until onCreateView has found the switches.
     */
    private void doSettingsFromLocal() {
        if (notifyActionRequired != null) {
            notifyUpdateSuccess.setOnCheckedChangeListener(null);
            notifyUpdateAvail.setOnCheckedChangeListener(null);
            notifyActionRequired.setOnCheckedChangeListener(null);
            if (profileData.getAgentErrors().equalsIgnoreCase("enabled")) {
                notifyActionRequired.setChecked(true);
            } else {
                notifyActionRequired.setChecked(false);
            }
            if (profileData.getAgentUpdateCompleted().equalsIgnoreCase("enabled")) {
                notifyUpdateSuccess.setChecked(true);
            } else {
                notifyUpdateSuccess.setChecked(false);
            }
            if (profileData.getAgentUpdateReady().equalsIgnoreCase("enabled")) {
                notifyUpdateAvail.setChecked(true);
            } else {
                notifyUpdateAvail.setChecked(false);
            }
            // Listeners are attached only after the checked states are set, so the first fill from
            // stored values does not send updates. Later calls detach the listener first, so a
            // setChecked here does not fire onCheckedChanged or start another update request.
            notifyUpdateSuccess.setOnCheckedChangeListener(this);
            notifyUpdateAvail.setOnCheckedChangeListener(this);
            notifyActionRequired.setOnCheckedChangeListener(this);
        }
    }
    /**
     * Shows the alert icon for the failed key and always shows the footer. The null check on
     * alertAgentError covers all three icons and the footer, which onCreateView assigns together.
     */
    private void NotifySetupFailed(String key){
        if(alertAgentError != null){
            if (key.equalsIgnoreCase("agentErrors")) {
                alertAgentError.setVisibility(View.VISIBLE);
            }
            if (key.equalsIgnoreCase("agentUpdateComplete")) {
                alertAgentUpdateCompleted.setVisibility(View.VISIBLE);
            }
            if (key.equalsIgnoreCase("agentUpdateReady")){
                alertAgentUpdateReady.setVisibility(View.VISIBLE);
            }
            errorInfo.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Hides the icon for the key that succeeded, then shows the footer only if any icon is still
     * visible. Example: if "agentErrors" failed earlier and "agentUpdateReady" now succeeds, its
     * icon hides but the footer stays, because the agentErrors icon is still shown.
     */
    private void NotifySetupSuccess(String key){
        if(alertAgentError != null){
            if (key.equalsIgnoreCase("agentErrors")) {
                alertAgentError.setVisibility(View.GONE);
            }
            if (key.equalsIgnoreCase("agentUpdateComplete")) {
                alertAgentUpdateCompleted.setVisibility(View.GONE);
            }
            if (key.equalsIgnoreCase("agentUpdateReady")){
                alertAgentUpdateReady.setVisibility(View.GONE);
            }
            if(alertAgentError.getVisibility() == View.VISIBLE || alertAgentUpdateCompleted.getVisibility() == View.VISIBLE || alertAgentUpdateReady.getVisibility() == View.VISIBLE){
                errorInfo.setVisibility(View.VISIBLE);
            }else{
                errorInfo.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Checks system-level notification permission on each change; a request goes out only when
        // notifications are enabled for the app.
        appNotificationState = NotificationManagerCompat.from(context).areNotificationsEnabled();
        if (appNotificationState){
            // Each switch sends its key with "enabled" or "disabled" taken from its new checked
            // state; for example, turning on notifyUpdateAvail sends ("agentUpdateReady",
            // "enabled").
            switch (buttonView.getId()) {
                case R.id.switch_agent_update_avail:
                    if (notifyUpdateAvail.isChecked()) {
                        setupNotifications("agentUpdateReady", "enabled", activity);
                    } else {
                        setupNotifications("agentUpdateReady", "disabled", activity);
                    }
                    break;
                case R.id.switch_notify_agent_action:
                    if (notifyActionRequired.isChecked()) {
                        setupNotifications("agentErrors", "enabled", activity);
                    } else {
                        setupNotifications("agentErrors", "disabled", activity);
                    }
                    break;
                case R.id.switch_notify_agent_update_success:
                    if (notifyUpdateSuccess.isChecked()) {
                        setupNotifications("agentUpdateComplete", "enabled", activity);
                    } else {
                        setupNotifications("agentUpdateComplete", "disabled", activity);
                    }
                    break;
            }
        } else{
            // With notifications blocked, the settings prompt is shown and the switch is reset
            // from stored values, so the toggle does not stick.
            enableNotifications();
            doSettingsFromLocal();

    }

    }
    /**
     * Logs out through auth0Login with the current context; called whenever the token cannot be
     * refreshed.
     */
    private void doSessionOut() {
        auth0Login.logout(context);
    }
}
