/*
 * Shows the space, agent and device details passed in the arguments, and links an NFC tag id to
 * that device or space on the server. The tag id comes either from ids stored in the profile, read
 * in onViewCreated, or from a scan delivered to nfcSuccess. Both paths end in doUpdateNfcTask,
 * which sends the action and deviceId, or in updateCheckIn, which sends the spaceId. Each of these
 * calls replaceFragment when the response arrives. If a tag is already configured, a yes/no dialog
 * gates the stored-id path, and a scan is acted on only while that dialog is closed.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.DeviceDataItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.FragmentUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.NetworkUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.NfcApiCallback;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.NfcData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProfileData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProgressDialogUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.auth0Services.Auth0Login;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.MarvelApiCallbacks;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.CheckinNfcTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.UpdateNfcTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedAuthServices.AuthUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonServices.MobileApiCallbacks;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.MainActivity;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.models.NfcDeviceViewModel;

public class AdminTagAssociateFragment extends ConfigurableFragment implements View.OnClickListener, NfcApiCallback {
    private Activity activity;
    private TextView tittle;
    private ImageView buttonMenu;
    private ImageView buttonPrintSettings;
    private ImageView buttonBack;
    private Context context;
    private TextView tvEnable, tvSpace, tvIoTAgent, tvDevice, settings, tvAgentLabel, tvDeviceLabel;
    private ProgressDialogUtils progressDialog;
    private ImageButton btnAdminSkip, buttonRefresh;
    private SharedPreferences sharedPrefrences;
    /**
     * action is chosen in onCreateView from deviceType: "mfp" maps to a string resource, "checkin"
     * to "checkin", and anything else to "share". UpdateNfcTask sends it to the server.
     */
    private String space, ioTAgent, device, deviceType, action, deviceId;
    private ProfileData profileData;
    private NfcDeviceViewModel nfcDeviceViewModel;
    /**
     * The stored tag id picked from the profile in onViewCreated. It stays null when no rule
     * matches, which leads to the empty-or-incorrect error dialog.
     */
    private String debugUUID;
    /**
     * True when the target already has a tag (nfcTagId). It decides whether a confirmation dialog
     * is shown and how scans are handled.
     */
    private Boolean isNfcConfigured;
    private String nfcTagId;
    private AlertDialog dialog;
    /**
     * Cleared by onConfigurationChanged, so that the next onViewCreated does not build a second
     * dialog.
     */
    private Boolean isFirstTimeCreate = true;
    private String spaceId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_admin_tag_associate, container, false);

        context = getContext();

        activity = getActivity();

        progressDialog = new ProgressDialogUtils(getActivity());

        nfcDeviceViewModel = new ViewModelProvider(getActivity()).get(NfcDeviceViewModel.class);

        sharedPrefrences = activity.getSharedPreferences("MarvelMobile", Context.MODE_PRIVATE);

        profileData = ProfileData.getInstance(sharedPrefrences);

        //GET DATA FROM BUNDLE
        Bundle bundle = this.getArguments();

        // Missing keys fall back to "" or false, so the string comparisons below run against empty
        // values rather than missing ones.
        if (bundle != null) {
            space = bundle.getString("Admin_Space", "");
            ioTAgent = bundle.getString("Admin_IotAgent", "");
            device = bundle.getString("Admin_Device", "");
            deviceType = bundle.getString("Admin_DeviceType", "");
            deviceId = bundle.getString("Admin_DeviceId", "");
            isNfcConfigured = bundle.getBoolean("Nfc_Configured",false);
            nfcTagId = bundle.getString("Nfc_TagId","");
            spaceId = bundle.getString("Space_Id","");
        }

        //TittleBar Implementation

        tittle = activity.findViewById(R.id.tvTitleScreen);

        tittle.setText(R.string.admin_setup_title);

        buttonPrintSettings = activity.findViewById(R.id.btn_PrintSettings);

        buttonPrintSettings.setVisibility(View.GONE);

        buttonMenu = activity.findViewById(R.id.btnmenu);
        buttonBack = activity.findViewById(R.id.btnback);

        buttonMenu.setVisibility(View.GONE);

        buttonBack.setVisibility(View.VISIBLE);
        buttonBack.setOnClickListener(this);

        tvSpace = view.findViewById(R.id.tvSpace);
        tvIoTAgent = view.findViewById(R.id.tvIotAgent);
        tvDevice = view.findViewById(R.id.tvDevice);
        tvEnable = view.findViewById(R.id.tvEnable);

        btnAdminSkip = activity.findViewById(R.id.adminSkip);
        btnAdminSkip.setVisibility(View.GONE);

        tvAgentLabel = view.findViewById(R.id.tvIotAgentLabel);
        tvDeviceLabel = view.findViewById(R.id.tvDeviceLabel);

        buttonRefresh = activity.findViewById(R.id.btn_refresh);
        buttonRefresh.setVisibility(View.GONE);

        //SHOW DATA ON THIS SCREEN
        tvSpace.setText(space);

        // deviceType is compared ignoring case. "checkin" hides the agent and device rows. Any
        // type other than "mfp" or "checkin" is treated as share and hides only the device row.
        if (deviceType.equalsIgnoreCase("mfp")) {
            tvEnable.setText(getString(R.string.btn_home_print_scan));
            action = getString(R.string.tv_mfp_action);
            tvDevice.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_device_mfp, 0, 0, 0);
            tvEnable.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_enables_scan, 0, 0, 0);
            tvIoTAgent.setText(ioTAgent);
            tvDevice.setText(device);
        } else if (deviceType.equalsIgnoreCase("checkin")) {
            tvEnable.setText(getString(R.string.tv_check_in));
            action = "checkin";
            tvEnable.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_enables_checkin_1x, 0, 0, 0);
            tvDevice.setVisibility(View.GONE);
            tvIoTAgent.setVisibility(View.GONE);
            tvAgentLabel.setVisibility(View.GONE);
            tvDeviceLabel.setVisibility(View.GONE);
        } else {
            tvEnable.setText(getString(R.string.tv_share_action));
            action = "share";
            tvDevice.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_device_pc, 0, 0, 0);
            tvEnable.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_enables_share, 0, 0, 0);
            tvIoTAgent.setText(ioTAgent);
            tvDevice.setVisibility(View.GONE);
            tvDeviceLabel.setVisibility(View.GONE);

        }

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // With an existing tag, the user must confirm replacing it before the stored id is sent.
        // Without one, the stored id is sent straight away.
        if (isNfcConfigured) {
            if (isFirstTimeCreate) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage((deviceType.equalsIgnoreCase("checkin"))?getString(R.string.msg_nfc_checkin_confirmation):getString(R.string.msg_nfc_confirmation))
                        .setCancelable(false)
                        .setPositiveButton(R.string.tv_yes,  new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                // Proceeds only if a check-in id is stored, or if both the MFP and
                                // display ids are stored. For example, with an empty check-in id,
                                // an MFP id set and an empty display id, the Yes button just
                                // closes the dialog and nothing happens.
                                if (!(profileData.getNfcForCheckin().isEmpty()) || (!(profileData.getNfcForMfp().isEmpty()) && !(profileData.getNfcForDisplay().isEmpty()))) {
                                    // The check-in id wins whenever it is set, whatever the
                                    // deviceType. The MFP or display id is used only for the "mfp"
                                    // or "iwbagent" types.
                                    if (!(profileData.getNfcForCheckin().isEmpty())) {
                                        debugUUID = profileData.getNfcForCheckin();
                                    } else if (!(profileData.getNfcForMfp().isEmpty()) && !(profileData.getNfcForDisplay().isEmpty())) {
                                        if (deviceType.equalsIgnoreCase("mfp")) {
                                            debugUUID = profileData.getNfcForMfp();
                                        } else if (deviceType.equalsIgnoreCase("iwbagent")) {
                                            debugUUID = profileData.getNfcForDisplay();
                                        }
                                    }
                                    if (debugUUID != null) {
                                        NfcData nfcData = new NfcData();
                                        nfcData.setNfcId(debugUUID);
                                        // Resending the tag that is already linked (compared
                                        // ignoring case) shows an error instead of calling the
                                        // server. The wording depends on whether the target is a
                                        // check-in.
                                        if(!nfcData.getNfcId().equalsIgnoreCase(nfcTagId)){
                                            doUpdateNfcTask(nfcData);
                                        }else{
                                            if(deviceType.equalsIgnoreCase("checkin")) {
                                                Utils.showDialog(context, context.getString(R.string.error_same_checkin_nfc_data_exists));
                                            }else{
                                                Utils.showDialog(context, context.getString(R.string.error_same_nfc_data_exists));
                                            }
                                        }
                                    } else {
                                        Utils.showDialog(context, getString(R.string.error_nfc_data_empty_or_incorrect));
                                    }
                                }
                            }
                        })
                        .setNegativeButton(R.string.tv_no, new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.dismiss();
                                // Declining leaves the screen without changing anything.
                                activity.onBackPressed();
                            }
                        });
                dialog = builder.create();
                dialog.show();
            } else {
                // Reached after a configuration change. The flag is set back to true so that a
                // later recreation builds a fresh dialog, and the kept dialog is shown again only
                // if it was already showing.
                isFirstTimeCreate = true;
                if (dialog.isShowing()) {
                    dialog.dismiss();
                    dialog.show();
                }
            }

        } else {
            // Same selection as the confirm path. The difference is that "checkin" goes straight
            // to updateCheckIn without comparing against nfcTagId, while other types must differ
            // from the current tag.
            if (!(profileData.getNfcForCheckin().isEmpty()) || (!(profileData.getNfcForMfp().isEmpty()) && !(profileData.getNfcForDisplay().isEmpty()))) {
                if (!(profileData.getNfcForCheckin().isEmpty())) {
                    debugUUID = profileData.getNfcForCheckin();
                } else if (!(profileData.getNfcForMfp().isEmpty()) && !(profileData.getNfcForDisplay().isEmpty())) {
                    if (deviceType.equalsIgnoreCase("mfp")) {
                        debugUUID = profileData.getNfcForMfp();
                    } else if (deviceType.equalsIgnoreCase("iwbagent")) {
                        debugUUID = profileData.getNfcForDisplay();
                    }
                }
                if (debugUUID != null) {
                    NfcData nfcData = new NfcData();
                    nfcData.setNfcId(debugUUID);
                    if(deviceType.equalsIgnoreCase("checkin")){
                        updateCheckIn(nfcData);
                    }else{
                        if(!nfcData.getNfcId().equalsIgnoreCase(nfcTagId)){
                            doUpdateNfcTask(nfcData);
                        }else{
                            Utils.showDialog(context, context.getString(R.string.error_same_nfc_data_exists));
                        }  
                    }
                } else {
                    Utils.showDialog(context, getString(R.string.error_nfc_data_empty_or_incorrect));
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Marks the next view creation as a recreation, so onViewCreated reuses the existing
        // dialog instead of building a new one.
        isFirstTimeCreate = false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnback:
                activity.onBackPressed();
                break;
        }
    }

    @Override
    public void nfcSuccess(DeviceDataItem item, NfcData nfcData, Boolean isAdmin) {
        // When a tag exists, a scan is handled only after the confirmation dialog is closed. If
        // the dialog is null or still showing, the scan is ignored. Check-in scans take the update
        // path after the same-id check, not updateCheckIn.
        if(isNfcConfigured){
            if(dialog!=null && !dialog.isShowing()){
                if(deviceType.equalsIgnoreCase("checkin")){
                    if(!nfcData.getNfcId().equalsIgnoreCase(nfcTagId)){
                        doUpdateNfcTask(nfcData);
                    }else{
                        Utils.showDialog(context, context.getString(R.string.error_same_checkin_nfc_data_exists));
                    }
                }else{
                    updateNfc(item,nfcData);
                }
            }
        }else{
            updateNfc(item,nfcData);
        }
    }

    /**
     * Checks, in order, for the same tag id, network availability and token expiry. It runs the
     * update only with a valid token. An expired token is refreshed first and the update retried.
     * With no refresh token, a failed refresh or an exception, the user is logged out.
     */
    private void updateNfc(DeviceDataItem item,NfcData nfcData){
        if(!nfcData.getNfcId().equalsIgnoreCase(nfcTagId)) {
            String token = profileData.getAuth0Token();
            if (!NetworkUtils.isActiveNetwork(activity)) {
                Utils.showNetworkErrorDialog(context, getString(R.string.msg_network_failure));
            } else if (!AuthUtils.isTokenExpired(profileData.getTokenExpiryDate())) {
                if (deviceType.equalsIgnoreCase("checkin")) {
                    updateCheckIn(nfcData);
                } else {
                    doUpdateNfcTask(nfcData);
                }
            } else {
                if (profileData.getRefreshToken() != null) {
                    try {
                        Auth0Login auth0Login = new Auth0Login();
                        auth0Login.refreshAccessToken(context, new MobileApiCallbacks() {
                            @Override
                            public void onSuccessFully(Object object, Context context) {
                                // After a refresh, a modified role marks the profile as the free
                                // version, saves it and restarts MainActivity instead of sending
                                // the tag.
                                if (profileData.getRoleModified()) {
                                    profileData.setFreeVersion(true);
                                    profileData.setProfileData(sharedPrefrences);
                                    Intent intent = new Intent(activity, MainActivity.class);
                                    startActivity(intent);
                                } else {
                                    // runOnUiThread makes sure the retried task is started on the
                                    // UI thread.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(deviceType.equalsIgnoreCase("checkin")){
                                                updateCheckIn(nfcData);
                                            }else{
                                                doUpdateNfcTask(nfcData);
                                            }
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onFailed(Object object, Context context) {
                                doSessionOut();
                            }

                            @Override
                            public void onFailed(Object object, String errorCode, String errorMessage, Context context) {
                            }
                        });
                    } catch (Exception ex) {
                        // Any exception while starting the refresh is treated like a failed
                        // refresh.
                        ex.printStackTrace();
                        doSessionOut();
                    }
                } else {
                    doSessionOut();
                }
            }
        }else{
            // Same-id error, worded for check-in or for other device types.
            if(deviceType.equalsIgnoreCase("checkin")){
                Utils.showDialog(context,context.getString(R.string.error_same_checkin_nfc_data_exists));
            }else{
                Utils.showDialog(context,context.getString(R.string.error_same_nfc_data_exists));
            }
        }
    }

    /**
     * Moves on to the tag setup success screen with the device details (the Admin_ keys) once the
     * update finishes; FragmentUtils navigates from this screen's name to that screen.
     */
    private void replaceFragment() {
        // Does nothing if the fragment is already detached. The bundle reuses the argument keys,
        // plus Admin_Enable, which carries the label shown for the chosen action.
        if (getActivity() != null) {
            //CREATE A BUNDLE
            Bundle bundle = new Bundle();
            bundle.putString("Admin_Space", space);
            bundle.putString("Admin_IotAgent", ioTAgent);
            bundle.putString("Admin_Enable", tvEnable.getText().toString());
            bundle.putString("Admin_Device", device);
            bundle.putString("Admin_DeviceType", deviceType);
            bundle.putString("Admin_DeviceId", deviceId);
            clearStack();
            FragmentUtils.navigateToDestination("AdminTagAssociateFragment", bundle, getContext());
        }
    }

    /**
     * Walks the back stack from the top entry down to index 1, leaving entry 0 untouched. For each
     * named entry other than SettingsMainFragment or this fragment, it calls popBackStack once;
     * matching names are only logged. For example, with 4 entries, indices 3, 2 and 1 are checked.
     */
    private void clearStack() {
        if (getActivity() != null) {
            FragmentManager manager = getActivity().getSupportFragmentManager();

            // With one entry or none, index is 0 or -1 and the loop does not run.
            int index = getActivity().getSupportFragmentManager().getBackStackEntryCount() - 1;

            for (int i = index; i >= 1; i--) {
                String name = getActivity().getSupportFragmentManager().getBackStackEntryAt(i).getName();

                if (name != null && (name.equalsIgnoreCase(SettingsMainFragment.class.getName())
                        || name.equalsIgnoreCase(AdminTagAssociateFragment.class.getName()))) {
                    Log.d("Tag", name);
                } else if (name != null) {
                    manager.popBackStack();
                }
            }
        }
    }

    /**
     * Used whenever the token cannot be renewed. It ends the session through the login helper.
     */
    private void doSessionOut() {
        Auth0Login login = new Auth0Login();
        login.logout(context);
    }

    private void doUpdateNfcTask(NfcData nfcData) {
        String auth0Token;
        auth0Token = profileData.getAuth0Token();
        // The token is read when the call is made, so a token refreshed in updateNfc is the one
        // used.
        UpdateNfcTask updateNfcTask = new UpdateNfcTask(context, auth0Token, nfcData.getNfcId(), action, deviceId);
        updateNfcTask.registerOnFinishCallBackListener(new MarvelApiCallbacks() {
            @Override
            public void onResponse(Object responseObject, Context currentContext) {
                replaceFragment();
            }
        });
        updateNfcTask.execute();
    }

    private void updateCheckIn(NfcData nfcData) {
        String auth0Token;
        auth0Token = profileData.getAuth0Token();
        // Check-in tags are linked to the space (spaceId) rather than to deviceId, and no action
        // is sent.
        CheckinNfcTask checkinNfcTask = new CheckinNfcTask(context, auth0Token, nfcData.getNfcId(), spaceId);
        // Unlike doUpdateNfcTask, this callback is built with the context and the progress dialog.
        checkinNfcTask.registerOnFinishCallBackListener(new MarvelApiCallbacks(context, progressDialog) {
            @Override
            public void onResponse(Object responseObject, Context currentContext) {
                replaceFragment();
            }
        });
        checkinNfcTask.execute();
    }
}
