/*
 * Runs the scan-destination screen, where the user picks one of three destinations: their own
 * address, a saved cloud folder, or a saved email group. Each choice is written to shared
 * preferences through ScanProperties, and the buttons are restyled from the stored value. Start
 * Scan first checks the network and the token, then finds a device. It either reuses a recent NFC
 * tap or starts an NFC read, whose result arrives through the shared NfcDeviceViewModel. For a
 * device of type "mfp", scanTask builds a ScanAndPrintTask from the stored settings and the
 * selected destination, and on response navigates to the scan screen. nfcData, isScanToMe and
 * nfcTime are static, so every instance of this fragment shares them and they outlive any one
 * instance.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.backend.NfcReader;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.backend.db.ScanDestinationEmailsList;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.backend.db.UnifiedScanDestinationList;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.DeviceDataItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.NetworkUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.NfcApiCallback;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.NfcData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProfileData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProgressDialogUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ScanEmailItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ScanEmailListProperties;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ScanProperties;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.auth0Services.Auth0Login;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.MarvelApiCallbacks;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.MarvelObserverCallback;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.ScanAndPrintTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedAuthServices.AuthUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.CloudServiceType;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.Document;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonData.RepositoryData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonData.RepositoryDataList;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonData.RepositoryDataUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonServices.MobileApiCallbacks;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.navigation.NavManager;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.IntroductionActivity;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.MainActivity;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.adapters.ScanToCloudFolderDialogListAdapter;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.models.NfcDeviceData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.models.NfcDeviceViewModel;

/**
 * Handles its own buttons and the host activity's title-bar buttons. As an NfcApiCallback,
 * nfcSuccess can be called from outside as well as from the view-model observer set up in doScan.
 */
public class ScanDestinationSettingsFragment extends FullOrientationFragment implements View.OnClickListener, NfcApiCallback {
    private Activity activity;
    private TextView scanToMe;
    private TextView scanToCloud;
    private TextView scanToGroup;
    private Button startScan;
    private TextView selectCloudFolderNow;
    private ImageView buttonScanSettings;
    private ProgressDialogUtils progressDialogUtils;
    private Context context;
    /**
     * Device data from the last NFC tap, shared by all instances. scanTask drops it after a scan
     * unless the tap was a background one, and clearNfcData and clearNfcDataSessionOut also reset
     * it.
     */
    private static NfcData nfcData;
    /**
     * Reset to true on back and after every NFC result, and set false when the cloud or group
     * destination is tapped.
     */
    private static Boolean isScanToMe = true;
    private DeviceDataItem deviceDataItem;
    private String deviceName, deviceLocation, deviceId, deviceIp;
    private String workspaceName = "", workspaceId = "";
    /**
     * onConfigurationChanged sets this false so that a following onCreateView keeps the device
     * fields it already holds instead of rereading the arguments; onCreateView then sets it back
     * to true.
     */
    private Boolean isFirstTimeCreate = true;
    private RepositoryDataList repositoryDataList;
    private SharedPreferences sharedPreferences;
    private ScanProperties scanProperties;
    /**
     * The destination-list popup that is currently built. It is kept so that a configuration
     * change can dismiss and re-show it.
     */
    AlertDialog dialog;
    private ImageView scanToMultiEmailGrpEnable;
    private ImageView scanMultiEmailGrpDisable;

    private ImageView scanToMultiCloudGrpEnable;
    private ImageView scanToMultiCloudGrpDisable;
    private ScanDestinationEmailsList scanDestinationEmailsList;
    private ScanEmailListProperties scanEmailListProperties;

    private RelativeLayout rlScanToGroup;
    private RelativeLayout rlScanToCloud;
    private UnifiedScanDestinationList destinationList;

    private String cloudFolderName;
    private String emailGrpname;
    private Document selectedDestinationFolder;
    private ProfileData profileData;
    private ImageButton btnAdminSkip;
    private ImageView buttonBack;
    private ImageView buttonMenu;
    /**
     * True when the device was tapped before Start Scan, that is when nfcSuccess ran with
     * isScanAfterTap false or the arguments carried the flag. While it is true, scanTask keeps
     * nfcData so that later scans can reuse it.
     */
    private Boolean isBackgroundTapNfc = false;
    /**
     * Epoch milliseconds of the last tap or reuse. doScan compares it against a five-minute
     * window, and clearNfcDataSessionOut uses it to decide when to clear.
     */
    private static long nfcTime = 0;
    private NfcDeviceData nfcDeviceData;
    private NfcDeviceViewModel nfcDeviceViewModel;

    private ImageButton buttonRefresh;
    private TextView title;

    public ScanDestinationSettingsFragment(){
        // Takes the shared destination-list singleton. onCreateView, scanTask and the cloud popup
        // all read the selected folder from it.
        destinationList = UnifiedScanDestinationList.getInstance();
    }
    /**
     * Builds the screen: it wires the title-bar and layout buttons and restores the selected email
     * group and cloud folder from storage. It then sets which destination controls are enabled or
     * visible, and on a real creation reads the tapped device from the arguments. cloudFolderName
     * and emailGrpname must be set before updateScanDestButtonStates runs at the end, because it
     * greys text based on them.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scan_destination_setup, container, false);
        context = getContext();
        activity = getActivity();

        // The same preferences object is later handed to setScanProperties each time the
        // destination changes.
        sharedPreferences = activity.getSharedPreferences("MarvelMobile", Context.MODE_PRIVATE);
        scanProperties = ScanProperties.getInstance(sharedPreferences, context);
        progressDialogUtils = new ProgressDialogUtils(activity);
        Utils.dbUpgrade(context);

        // The title, menu, back, settings, admin-skip and refresh views belong to the host
        // activity's layout, so they are looked up on activity rather than on view.
        title = activity.findViewById(R.id.tvTitleScreen);

        title.setText(R.string.title_scan);

        // Configured cloud repositories. Its size decides whether the folder picker may open, and
        // scanTask looks up in it the repository matching the selected folder's service.
        repositoryDataList = getInitializedRepos();

        scanDestinationEmailsList = new ScanDestinationEmailsList(context);

        nfcDeviceViewModel = new ViewModelProvider(getActivity()).get(NfcDeviceViewModel.class);

        buttonMenu = activity.findViewById(R.id.btnmenu);
        buttonBack = activity.findViewById(R.id.btnback);
        buttonScanSettings = activity.findViewById(R.id.btn_PrintSettings);
        buttonMenu.setVisibility(View.GONE);
        buttonBack.setVisibility(View.VISIBLE);
        buttonBack.setOnClickListener(this);
        buttonScanSettings.setVisibility(View.VISIBLE);
        buttonScanSettings.setOnClickListener(this);
        scanToMe = view.findViewById(R.id.btn_scan_self);
        scanToMe.setOnClickListener(this);
        scanToCloud = view.findViewById(R.id.btn_scan_cloud_folder);
        scanToCloud.setOnClickListener(this);
        scanToGroup = view.findViewById(R.id.btn_scan_to_group);
        scanToGroup.setOnClickListener(this);
        startScan = view.findViewById(R.id.btn_start_scan);
        startScan.setOnClickListener(this);
        selectCloudFolderNow = view.findViewById(R.id.btn_scan_cloud_folder_now);
        selectCloudFolderNow.setOnClickListener(this);
        scanToMultiEmailGrpEnable = view.findViewById(R.id.btn_scan_to_multi_email_group_enable);
        scanToMultiEmailGrpEnable.setOnClickListener(this);
        scanMultiEmailGrpDisable = view.findViewById(R.id.btn_scan_to_multi_email_group_disable);
        scanMultiEmailGrpDisable.setOnClickListener(this);
        scanToMultiCloudGrpEnable = view.findViewById(R.id.btn_scan_to_multi_cloud_group_enable);
        scanToMultiCloudGrpEnable.setOnClickListener(this);
        scanToMultiCloudGrpDisable = view.findViewById(R.id.btn_scan_to_multi_cloud_group_disable);
        scanToMultiCloudGrpDisable.setOnClickListener(this);
        rlScanToGroup = view.findViewById(R.id.rl_scan_to_multi_email_grp);
        rlScanToCloud = view.findViewById(R.id.rl_scan_to_multi_cloud_grp);

        scanDestinationEmailsList = new ScanDestinationEmailsList(context);

        // Picks the first stored email group flagged as selected. If none is flagged, the field
        // stays null and the group button is disabled further down.
        if (scanEmailListProperties == null) {
            for (ScanEmailListProperties emailProps : scanDestinationEmailsList.getAllHistory()) {
                if (emailProps.getSelected()) {
                    scanEmailListProperties = emailProps;
                    break;
                }
            }
        }

        // getSelected gives -1 when no cloud folder has been chosen, in which case
        // selectedDestinationFolder stays null.
        int index = destinationList.getSelected(context);
        if (index != -1) {
            selectedDestinationFolder = destinationList.getDestination(context, index);
        }

        // With the multi-list feature on, the enabled icon shows once at least one saved email
        // list exists and the disabled icon shows otherwise. With the feature off, both icons are
        // hidden. Only the enabled icon opens a popup in onClick.
        if (scanProperties.getMultiEmailList()) {
            if (scanDestinationEmailsList.getAllHistory().size() >= 1) {
                scanToMultiEmailGrpEnable.setVisibility(View.VISIBLE);
                scanMultiEmailGrpDisable.setVisibility(View.GONE);
            } else {
                scanToMultiEmailGrpEnable.setVisibility(View.GONE);
                scanMultiEmailGrpDisable.setVisibility(View.VISIBLE);
            }
        } else {
            scanToMultiEmailGrpEnable.setVisibility(View.GONE);
            scanMultiEmailGrpDisable.setVisibility(View.GONE);
        }


        // The same rule applies to cloud folders, counted from the saved destination list.
        if(scanProperties.getMultiCloudList()) {
            if (destinationList.getDestinations(context).size() >= 1) {
                scanToMultiCloudGrpEnable.setVisibility(View.VISIBLE);
                scanToMultiCloudGrpDisable.setVisibility(View.GONE);
            } else {
                scanToMultiCloudGrpEnable.setVisibility(View.GONE);
                scanToMultiCloudGrpDisable.setVisibility(View.VISIBLE);
            }
        } else {
            scanToMultiCloudGrpEnable.setVisibility(View.GONE);
            scanToMultiCloudGrpDisable.setVisibility(View.GONE);
        }

        // The folder name is looked up only when a selected folder was found above. Otherwise
        // cloudFolderName stays null and the cloud button falls back to its generic label.
        if(selectedDestinationFolder != null) {
            int selectedFolder = destinationList.getSelected(context);
            if (index != -1) {
                cloudFolderName = destinationList.getDestinationName(context, selectedFolder);
            }
        }
        if (scanEmailListProperties != null) {
            emailGrpname = scanEmailListProperties.getEmailGrpName();
        }

        // An empty group name counts as no name and shows the generic email-lists label.
        if(emailGrpname!=null && !(emailGrpname.equalsIgnoreCase(""))){
            scanToGroup.setText(emailGrpname);
        }
        else
            scanToGroup.setText(getString(R.string.tv_scan_emails));

        // Without a folder name the cloud button is disabled, so it can only be enabled again
        // through the folder popup.
        if(cloudFolderName!=null && !(cloudFolderName.equalsIgnoreCase(""))){
            scanToCloud.setText(cloudFolderName);
            scanToCloud.setEnabled(true);
        }
        else {
            scanToCloud.setText(getString(R.string.tv_cloud_storage));
            scanToCloud.setEnabled(false);
        }

        selectCloudFolderNow.setTextColor(activity.getColor(R.color.black));


        // This screen hides the activity's admin-skip and refresh buttons.
        btnAdminSkip = activity.findViewById(R.id.adminSkip);
        btnAdminSkip.setVisibility(View.GONE);

        buttonRefresh = activity.findViewById(R.id.btn_refresh);
        buttonRefresh.setVisibility(View.GONE);

        // Keeps the group button disabled when no group is selected or the selected group holds no
        // addresses. For such a group, scanTask would build an empty recipient string.
        if (scanEmailListProperties == null || (scanEmailListProperties != null && scanEmailListProperties.getEmails().size() == 0)) {
            scanToGroup.setEnabled(false);
        }

        // Arguments are read only on a real creation. nfcData is static, so reading it here
        // replaces whatever an earlier instance left behind.
        if (isFirstTimeCreate) {
            Bundle bundle = this.getArguments();
            if (bundle != null) {
                nfcData = bundle.getParcelable("NfcData");
                deviceDataItem = bundle.getParcelable("DeviceDataItem");
                if (deviceDataItem != null) {
                    deviceName = deviceDataItem.getDeviceName();
                    deviceLocation = deviceDataItem.getLocation();
                    deviceId = deviceDataItem.getDeviceId();
                    deviceIp = deviceDataItem.getNetworkAddress();
                    workspaceName = deviceDataItem.getWorkSpaceName();
                    workspaceId = deviceDataItem.getWorkSpaceID();
                }
                // The key must match the one written by replaceFragment and by the folder-picker
                // navigation in onClick, or the flag silently reads as false.
                isBackgroundTapNfc = bundle.getBoolean("IsBackgrounfTapNfc", false);
                if (isBackgroundTapNfc) {
                    // A tap time is read only for a background tap; otherwise nfcTime keeps its
                    // shared static value.
                    nfcTime = bundle.getLong("NfcTime", 0);
                }
            }
        } else
            isFirstTimeCreate = true;
        profileData = ProfileData.getInstance(sharedPreferences);
        updateScanDestButtonStates();
        nfcDeviceData = null;
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        isFirstTimeCreate = false;
        // Dismissing and showing again makes the open popup lay out anew for the new
        // configuration.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog.show();
        }
    }

    /**
     * Dispatches clicks by view id. Ids with no case, such as the two disabled multi-list icons,
     * do nothing.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_start_scan:
                // With no active network an error dialog is shown. An unexpired token starts the
                // scan at once. An expired one is refreshed first, and a missing refresh token, a
                // thrown exception or a failed refresh all end the session.
                if (!NetworkUtils.isActiveNetwork(activity)) {
                    Utils.showNetworkErrorDialog(context, getString(R.string.msg_network_failure));
                } else {
                    if (!AuthUtils.isTokenExpired(profileData.getTokenExpiryDate())) {
                        doScan();
                    } else {
                        if (profileData.getRefreshToken() != null) {
                            try {
                                new Auth0Login().refreshAccessToken(context, new MobileApiCallbacks() {
                                    @Override
                                    public void onSuccessFully(Object result, Context context) {
                                        // If the refresh reports a modified role, the introduction
                                        // flow is opened and no scan is started.
                                        if (profileData.getRoleModified()) {
                                            Intent intent = new Intent(activity, IntroductionActivity.class);
                                            startActivity(intent);
                                        } else {
                                            // doScan touches views and starts NFC, so it is posted
                                            // to the UI thread in case this callback arrives on
                                            // another thread.
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    doScan();

                                                }
                                            });
                                        }
                                    }

                                    @Override
                                    public void onFailed(Object result, Context context) {
                                        doSessionOut();
                                    }

                                    @Override
                                    public void onFailed(Object result, String errorType, String message, Context context) {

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
                }
                break;

            case R.id.btn_scan_self:
                // Each destination button stores "Me", "cloudfolder" or "emailgroup" in
                // preferences, then restyles all buttons from that stored value.
                isScanToMe = true;
                scanProperties.setScanDestination("Me");
                scanProperties.setScanProperties(sharedPreferences);
                updateScanDestButtonStates();
                break;
            case R.id.btn_scan_cloud_folder:
                isScanToMe = false;
                scanProperties.setScanDestination("cloudfolder");
                scanProperties.setScanProperties(sharedPreferences);
                updateScanDestButtonStates();
                break;
            case R.id.btn_scan_to_group:
                isScanToMe = false;
                scanProperties.setScanDestination("emailgroup");
                scanProperties.setScanProperties(sharedPreferences);
                updateScanDestButtonStates();
                break;
            case R.id.btn_scan_cloud_folder_now:
                // The picker opens only when at least one repository is configured. The tapped
                // device, the background flag and both current destination names are passed along.
                if(repositoryDataList.size() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("NfcData", nfcData);
                    bundle.putBoolean("IsBackgrounfTapNfc", isBackgroundTapNfc);
                    bundle.putParcelable("DeviceDataItem", deviceDataItem);
                    bundle.putString("CloudStorageName",cloudFolderName);
                    bundle.putString("EmailGroupName",emailGrpname);
                    NavManager.getInstance().navigateToView(R.id.action_scanDestinationSettingsFragment_to_scanToCloudFragment, bundle);
                }
                else{
                    Utils.showDialog(context,context.getString(R.string.error_no_repos_configured));
                }
                break;
            case R.id.btn_scan_to_multi_email_group_enable:
                showMultiEmailListPopup();
                break;
            case R.id.btnback:
                // Going back resets the shared scan-to-me flag, so the next instance starts from
                // that default.
                isScanToMe = true;
                activity.onBackPressed();
                break;
            case R.id.btn_PrintSettings:
                // Navigation is skipped while the fragment is detached from its activity.
                if( getActivity() != null)
                NavManager.getInstance().navigateToView(R.id.action_scanDestinationSettingsFragment_to_scanSettingsChangeFragment);
                break;
            case R.id.btn_scan_to_multi_cloud_group_enable:
                showMultiCloudListPopup();
                break;
        }
    }

    /**
     * Finds the device to scan on. With no device held, a non-empty getNfcForMfp value makes
     * MainActivity load NFC data and this method returns without scanning; otherwise an NFC read
     * is started. With a device held, it is reused inside the time window and replaced by a new
     * read once the window has passed.
     */
    private void doScan() {
        if (nfcData == null) {
            if (!profileData.getNfcForMfp().isEmpty()) {
                if (activity != null && activity instanceof MainActivity) {
                    ((MainActivity) activity).loadNFCdata();
                }
            } else if (!Utils.isDialogShowing()) {
                // A new read is not started while another dialog is showing, so tap prompts do not
                // stack.
                NfcReader.startProcess(activity, R.string.tv_tap_nfc_for_scan);
                // Each result from the shared view model goes through nfcSuccess as a
                // scan-after-tap. Afterwards the held device is cleared so it is not reused.
                nfcDeviceViewModel.observe(getActivity(), new MarvelObserverCallback() {
                    @Override
                    public void onChanged(NfcDeviceData nfcDeviceData) {
                        nfcSuccess(nfcDeviceData);
                        nfcData = null;
                        ScanDestinationSettingsFragment.this.nfcDeviceData = null;
                    }
                });
            }
        } else {
            // A tapped device is reused for up to five minutes
            if (Utils.getTimeInMin(nfcTime) <= 5) {
                // Example: a tap 3 minutes ago gives 3, so the device is reused and the window
                // restarts from now. At 6 minutes the else branch drops the device and asks for a
                // new tap.
                nfcTime = new Date().getTime();
                scanTask();
            } else {
                // The device and the background flag are dropped before prompting again, so the
                // new result takes the scan-after-tap path.
                nfcData = null;
                isBackgroundTapNfc = false;
                if (!Utils.isDialogShowing()) {
                    NfcReader.startProcess(activity, R.string.tv_tap_nfc_for_scan);
                    nfcDeviceViewModel.observe(getActivity(), new MarvelObserverCallback() {
                        @Override
                        public void onChanged(NfcDeviceData nfcDeviceData) {
                            nfcSuccess(nfcDeviceData);
                            nfcData = null;
                            ScanDestinationSettingsFragment.this.nfcDeviceData = null;
                        }
                    });
                }
            }
        }
    }

    /**
     * Turns a view-model result into the callback form and always treats it as a scan-after-tap.
     */
    void nfcSuccess(NfcDeviceData nfcDeviceData) {
        nfcSuccess(nfcDeviceData.getDeviceDataItem(), nfcDeviceData.getNfcData(), Boolean.TRUE);
    }

    /**
     * Stores the device fields and the shared nfcData. With isScanAfterTap true, it scans only for
     * type "mfp" (any case), hides the progress dialog when the type is null, and shows a type
     * error otherwise. With false, the tap is kept as a background tap stamped with the current
     * time, so Start Scan can reuse it for five minutes.
     */
    @Override
    public void nfcSuccess(DeviceDataItem deviceDataItem, NfcData nfcData, Boolean isScanAfterTap) {
        if (deviceDataItem != null) {
            this.deviceDataItem = deviceDataItem;
            deviceName = deviceDataItem.getDeviceName();
            deviceLocation = deviceDataItem.getLocation();
            deviceId = deviceDataItem.getDeviceId();
            deviceIp = deviceDataItem.getNetworkAddress();
            workspaceName = deviceDataItem.getWorkSpaceName();
            workspaceId = deviceDataItem.getWorkSpaceID();
        }
        ScanDestinationSettingsFragment.nfcData = nfcData;
        if (isScanAfterTap) {
            isBackgroundTapNfc = false;
            // Clearing the arguments stops a later onCreateView from reloading the device that
            // came in with navigation.
            setArguments(null);
            // The type comes from the parameter, so a null parameter means no type here even if an
            // earlier device is still held in the field.
            String type = deviceDataItem != null ? deviceDataItem.getDeviceType() : null;
            if (type == null) {
                progressDialogUtils.hideProgressDialog();
            } else if (type.equalsIgnoreCase("mfp")) {
                scanTask();
            } else {
                Utils.showDialog(context, Utils.getDeviceTypeError(type, context));
            }
        } else {
            progressDialogUtils.hideProgressDialog();
            nfcTime = new Date().getTime();
            isBackgroundTapNfc = true;
        }
        isScanToMe = true;
    }

    /**
     * Navigates to the scan screen with the device, the given NFC data and both destination names.
     * It runs from the task's response callback, so it does nothing once the fragment is detached.
     */
    private void replaceFragment(NfcData nfcData) {
        if (getActivity() != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("DeviceDataItem", deviceDataItem);
            bundle.putParcelable("NfcData", nfcData);
            bundle.putBoolean("IsBackgrounfTapNfc", isBackgroundTapNfc);
            bundle.putString("CloudStorageName",cloudFolderName);
            bundle.putString("EmailGroupName",emailGrpname);
            NavManager.getInstance().navigateToView(R.id.action_scanDestinationSettingsFragment_to_scanFragment, bundle);
        }
    }

    /**
     * Gathers the stored scan settings, the recipient string and the selected cloud folder, then
     * runs a ScanAndPrintTask of kind "scan" on the current device id and address. Its response
     * navigates to the scan screen.
     */
    private void scanTask() {
        // A device from a foreground tap is single-use and is dropped here, so the next Start Scan
        // needs a new tap. A background tap is kept for reuse.
        if (!isBackgroundTapNfc) {
            nfcData = null;
        }
        String msgStartingScan = this.getString(R.string.msg_please_wait);
        String accessToken = profileData.getAuth0Token();

        String scanColor = scanProperties.getColor();
        String scanResolution = scanProperties.getResolution();
        String scanPaperSize = scanProperties.getPaperSize();
        String scanFileFormat = scanProperties.getFileFormat();
        String scanTwoSidedScan = scanProperties.getTwoSidedScan();
        String scanDestination = scanProperties.getScanDestination();

        StringBuilder emailStringBuilder = new StringBuilder();
        // For "emailgroup" the selected group's addresses are joined with commas and the trailing
        // comma is removed, so a and b give "a,b". Every other destination, cloud folder included,
        // sends to the profile's own address.
        if (scanDestination.equalsIgnoreCase("emailgroup")) {
            if (scanEmailListProperties != null) {
                for (ScanEmailItem scanEmailItem : scanEmailListProperties.getEmails()) {
                    emailStringBuilder = emailStringBuilder.append(scanEmailItem.getEmail()).append(",");
                }
                // The length check keeps deleteCharAt from failing when the group has no
                // addresses.
                if (emailStringBuilder.length() >= 1) {
                    emailStringBuilder.deleteCharAt(emailStringBuilder.length() - 1);
                }
            }
        } else {
            emailStringBuilder = emailStringBuilder.append(profileData.getEmail());
        }

        String driveFolderId = "";
        String cloudDriveId = "";
        String destinationName = "";

        Document selectedFolder = null;
        // The selection is read again from the destination list rather than taken from the field
        // set in onCreateView, so a folder chosen later in the popup is the one used.
        int index = destinationList.getSelected(context);
        if (index != -1) {
            selectedFolder = destinationList.getDestination(context, index);
        }

        String userImpersonateRefreshToken ="";
        String userImpersonateService = "";
        // The repository whose service matches the folder is marked selected, and it supplies the
        // refresh token and service name sent with the job. Without a selected folder, these and
        // both folder ids stay empty strings.
        if (selectedFolder != null) {
            CloudServiceType.Service selectedService = selectedFolder.getService();
            int i = repositoryDataList.getRepositoryFromService(selectedService);
            repositoryDataList.setSelection(i);
            RepositoryData selectedRepo =  repositoryDataList.get(i);

            driveFolderId = selectedFolder.getId();
            cloudDriveId = selectedFolder.getDriveId();
            userImpersonateRefreshToken = selectedRepo.getRefreshToken();
            userImpersonateService = selectedRepo.getService().toString();
        }

        // destinationName is passed empty in every case here. The argument order must match the
        // ScanAndPrintTask constructor.
        ScanAndPrintTask scanAndPrintTask = new ScanAndPrintTask(context, emailStringBuilder.toString(), scanProperties.getScanDestination(),"scan", deviceId,accessToken, scanProperties,workspaceName, workspaceId, deviceIp, destinationName, driveFolderId, cloudDriveId, userImpersonateRefreshToken, userImpersonateService);
        // onResponse passes the shared nfcData, which scanTask has already cleared unless this was
        // a background tap.
        scanAndPrintTask.registerOnFinishCallBackListener(new MarvelApiCallbacks(context, progressDialogUtils) {
            @Override
            public void onResponse(Object result, Context context) {
                replaceFragment(nfcData);
            }
        });
        scanAndPrintTask.execute();
    }

    /**
     * Ends the session through Auth0Login when the token has expired and cannot be refreshed.
     */
    private void doSessionOut(){
        Auth0Login auth0Login =new Auth0Login();
        auth0Login.logout(context);
    }

    /**
     * Restyles the three destination buttons and Start Scan from the stored destination, after
     * rereading ScanProperties so it reflects the latest saved value. "selectatscantime"
     * highlights no destination and disables Start Scan. "emailgroup" and "cloudfolder" highlight
     * their own button, and any other value, including null or "Me", highlights scan-to-me. In
     * every branch, the text of an unhighlighted group or cloud button is greyed when it has no
     * name.
     */
    private void updateScanDestButtonStates() {
        scanProperties = ScanProperties.getInstance(sharedPreferences, context);

        if ((scanProperties.getScanDestination() != null) && scanProperties.getScanDestination().equalsIgnoreCase("selectatscantime")){
            scanToMe.setBackground(activity.getDrawable(R.drawable.decline_button_enable));
            scanToMe.setTextColor(activity.getColor(R.color.black));
            rlScanToGroup.setBackground(activity.getDrawable(R.drawable.decline_button_enable));
            scanToGroup.setBackground(activity.getDrawable(R.drawable.decline_button_enable));
            scanToGroup.setTextColor(activity.getColor(R.color.black));
            rlScanToCloud.setBackground(activity.getDrawable(R.drawable.decline_button_enable));
            scanToCloud.setBackground(activity.getDrawable(R.drawable.decline_button_enable));
            if(cloudFolderName!=null && !cloudFolderName.equalsIgnoreCase("")) {
                scanToCloud.setTextColor(activity.getColor(R.color.black));
            }else {
                scanToCloud.setTextColor(activity.getColor(R.color.btn_second_selected_color));
            }

            if(emailGrpname!=null && !emailGrpname.equalsIgnoreCase("")) {
                scanToGroup.setTextColor(activity.getColor(R.color.black));
            }
            else {
                scanToGroup.setTextColor(activity.getColor(R.color.btn_second_selected_color));
            }
            startScan.setEnabled(false);
            startScan.setTextColor(activity.getColor(R.color.btn_second_selected_color));
            startScan.setBackground(activity.getDrawable(R.drawable.decline_button_enable));

        }
        else if ((scanProperties.getScanDestination() != null) && scanProperties.getScanDestination().equalsIgnoreCase("emailgroup")) {
            scanToMe.setBackground(activity.getDrawable(R.drawable.decline_button_enable));
            scanToMe.setTextColor(activity.getColor(R.color.black));
            rlScanToGroup.setBackground(activity.getDrawable(R.drawable.second_button_enable));
            scanToGroup.setBackground(activity.getDrawable(R.drawable.second_button_enable));
            scanToGroup.setTextColor(activity.getColor(R.color.white));
            rlScanToCloud.setBackground(activity.getDrawable(R.drawable.decline_button_enable));
            scanToCloud.setBackground(activity.getDrawable(R.drawable.decline_button_enable));
            if(cloudFolderName!=null && !cloudFolderName.equalsIgnoreCase(""))
                scanToCloud.setTextColor(activity.getColor(R.color.black));
            else
                scanToCloud.setTextColor(activity.getColor(R.color.btn_second_selected_color));
            startScan.setEnabled(true);
            startScan.setTextColor(activity.getColor(R.color.white));
            startScan.setBackground(activity.getDrawable(R.drawable.button_enable));

        }else if ((scanProperties.getScanDestination() != null) && scanProperties.getScanDestination().equalsIgnoreCase("cloudfolder")) {
            scanToMe.setBackground(activity.getDrawable(R.drawable.decline_button_enable));
            scanToMe.setTextColor(activity.getColor(R.color.black));
            rlScanToGroup.setBackground(activity.getDrawable(R.drawable.decline_button_enable));
            scanToGroup.setBackground(activity.getDrawable(R.drawable.decline_button_enable));
            rlScanToCloud.setBackground(activity.getDrawable(R.drawable.second_button_enable));
            scanToCloud.setBackground(activity.getDrawable(R.drawable.second_button_enable));
            scanToCloud.setTextColor(activity.getColor(R.color.white));
            // Without a selected folder, fall back to showing "scan to me" as active
            if(cloudFolderName == null || cloudFolderName.equalsIgnoreCase(""))
            {
                scanToMe.setBackground(activity.getDrawable(R.drawable.second_button_enable));
                scanToMe.setTextColor(activity.getColor(R.color.white));
                rlScanToCloud.setBackground(activity.getDrawable(R.drawable.decline_button_enable));
                scanToCloud.setBackground(activity.getDrawable(R.drawable.decline_button_enable));
                scanToCloud.setTextColor(activity.getColor(R.color.btn_second_selected_color));

            }

            if(emailGrpname!=null && !emailGrpname.equalsIgnoreCase(""))
                scanToGroup.setTextColor(activity.getColor(R.color.black));
            else
                scanToGroup.setTextColor(activity.getColor(R.color.btn_second_selected_color));

            startScan.setEnabled(true);
            startScan.setTextColor(activity.getColor(R.color.white));
            startScan.setBackground(activity.getDrawable(R.drawable.button_enable));
        }else {
            scanToMe.setBackground(activity.getDrawable(R.drawable.second_button_enable));
            scanToMe.setTextColor(activity.getColor(R.color.white));
            rlScanToGroup.setBackground(activity.getDrawable(R.drawable.decline_button_enable));
            scanToGroup.setBackground(activity.getDrawable(R.drawable.decline_button_enable));
            rlScanToCloud.setBackground(activity.getDrawable(R.drawable.decline_button_enable));
            scanToCloud.setBackground(activity.getDrawable(R.drawable.decline_button_enable));
            if(cloudFolderName!=null && !cloudFolderName.equalsIgnoreCase(""))
                scanToCloud.setTextColor(activity.getColor(R.color.black));
            else
                scanToCloud.setTextColor(activity.getColor(R.color.btn_second_selected_color));

            if(emailGrpname!=null && !emailGrpname.equalsIgnoreCase(""))
                scanToGroup.setTextColor(activity.getColor(R.color.black));
            else
                scanToGroup.setTextColor(activity.getColor(R.color.btn_second_selected_color));
            startScan.setEnabled(true);
            startScan.setTextColor(activity.getColor(R.color.white));
            startScan.setBackground(activity.getDrawable(R.drawable.button_enable));

        }
    }

    @Override
    public  void onResume(){
        super.onResume();
    }

    public  void clearNfcData(){
        // Clears the device only when it came from a background tap, here and in
        // ScanPrintReleaseMainFragment's static copy. A device from a tap after Start Scan is left
        // alone.
        if(isBackgroundTapNfc) {
            nfcData = null;
            ScanPrintReleaseMainFragment.nfcData = null;
            setArguments(null);
            isBackgroundTapNfc = false;

            // ScanPrintReleaseMainFragment's clearNfcData is called through a new instance that is
            // never attached.
            new ScanPrintReleaseMainFragment().clearNfcData();
        }
    }

    /**
     * Clears as clearNfcData does, but only once more than five whole minutes have passed since
     * nfcTime.
     */
    public void clearNfcDataSessionOut() {
        if (isBackgroundTapNfc) {
            long timeComparison = new Date().getTime() - nfcTime;
            long seconds = timeComparison / 1000;
            // Integer division truncates: 330000 ms gives 330 s and 5 min, which is not above 5,
            // so nothing is cleared. 360000 ms gives 6 and clears.
            if ((seconds / 60) > 5) {
                nfcData = null;
                ScanPrintReleaseMainFragment.nfcData = null;
                setArguments(null);
                isBackgroundTapNfc = false;
                new ScanPrintReleaseMainFragment().clearNfcData();
            }
        }
    }


    /**
     * Reads the repository list stored under "repository_data" and returns what
     * getInitializedDataList yields.
     */
    private RepositoryDataList getInitializedRepos() {
        RepositoryDataList list;
        list = RepositoryDataUtils.getRepositoryDataList(context, "repository_data");
        return list.getInitializedDataList();
    }

    /**
     * Shows up to three saved email groups in fixed rows, hides rows beyond the list size, and
     * highlights the selected group by matching list numbers. Tapping a row unflags the other
     * present groups, flags and saves the tapped one, and sets the destination to "emailgroup". It
     * then restyles the buttons and closes the dialog.
     */
    private void showMultiEmailListPopup(){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.multi_list_dialog_email_item, null);
        builder.setView(view);
        dialog = builder.create();

        // Loaded from storage each time, so the popup shows the groups as currently saved.
        ArrayList<ScanEmailListProperties> lst = new ScanDestinationEmailsList(context).getAllHistory();

        TextView firstEmailItem = view.findViewById(R.id.firstItem);
        TextView secondEmailItem = view.findViewById(R.id.secondItem);
        TextView thirdEmailItem = view.findViewById(R.id.thirdItem);
        TextView multiListTitle = view.findViewById(R.id.multiListTitle);
        View divideFirstItem = view.findViewById(R.id.divideFirstItem);
        View divideSecondItem = view.findViewById(R.id.divideSecondItem);
        View divideThirdItem = view.findViewById(R.id.divideThirdItem);
        View rlFirstEmailItem = view.findViewById(R.id.rlFirstItem);
        View rlSecondEmailItem = view.findViewById(R.id.rlSecondItem);
        View rlThirdEmailItem = view.findViewById(R.id.rlThirdItem);
        firstEmailItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                emailGrpname = firstEmailItem.getText().toString();
                // With no group selected yet, only the tapped group is written. updateOtherGroups
                // also reassigns scanEmailListProperties, so updateSelectedGroup must run last to
                // leave the field on the tapped group for scanTask.
                if (scanEmailListProperties == null) {
                    updateSelectedGroup(lst, 0);
                } else {
                    // The size checks skip rows that do not exist. With two groups, only index 1
                    // is unflagged before index 0 is selected.
                    if (lst.size() >= 2) {
                        updateOtherGroups(lst, 1);
                    }
                    if (lst.size() >= 3) {
                        updateOtherGroups(lst, 2);
                    }
                    updateSelectedGroup(lst, 0);
                }
                rlFirstEmailItem.setBackgroundColor(context.getColor(R.color.btn_clicked));
                firstEmailItem.setTextColor(activity.getColor(R.color.white));
                scanToGroup.setText(emailGrpname);
                scanToGroup.setEnabled(true);
                scanProperties.setScanDestination("emailgroup");
                scanProperties.setScanProperties(sharedPreferences);
                updateScanDestButtonStates();
                dialog.dismiss();
            }
        });

        secondEmailItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                emailGrpname = secondEmailItem.getText().toString();
                if (scanEmailListProperties == null) {
                    updateSelectedGroup(lst, 1);
                } else {
                    if (lst.size() >= 3) {
                        updateOtherGroups(lst, 2);
                    }
                    // Tapping the second row means at least two groups exist, so index 0 is always
                    // present. As in the first row, the selection is written last.
                    updateOtherGroups(lst, 0);
                    updateSelectedGroup(lst, 1);
                }
                rlSecondEmailItem.setBackgroundColor(context.getColor(R.color.btn_clicked));
                secondEmailItem.setTextColor(activity.getColor(R.color.white));
                scanToGroup.setText(emailGrpname);
                scanToGroup.setEnabled(true);
                scanProperties.setScanDestination("emailgroup");
                scanProperties.setScanProperties(sharedPreferences);
                updateScanDestButtonStates();
                dialog.dismiss();
            }
        });

        thirdEmailItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                emailGrpname = thirdEmailItem.getText().toString();
                if (scanEmailListProperties == null) {
                    updateSelectedGroup(lst, 2);
                } else {
                    // Tapping the third row means at least three groups exist, so indexes 0 and 1
                    // can be unflagged without checks.
                    updateOtherGroups(lst, 0);
                    updateOtherGroups(lst, 1);
                    updateSelectedGroup(lst, 2);
                }
                rlThirdEmailItem.setBackgroundColor(context.getColor(R.color.btn_clicked));
                thirdEmailItem.setTextColor(activity.getColor(R.color.white));
                scanToGroup.setText(emailGrpname);
                scanToGroup.setEnabled(true);
                scanProperties.setScanDestination("emailgroup");
                scanProperties.setScanProperties(sharedPreferences);
                updateScanDestButtonStates();
                dialog.dismiss();
            }
        });

        // Highlights the row whose list number matches the selected group. Any matching index past
        // 1 maps to the third row.
        if (scanEmailListProperties != null) {
            for (int i = 0; i < lst.size(); i++) {
                if (lst.get(i).getListNo() == scanEmailListProperties.getListNo()) {
                    if (i == 0) {
                        rlFirstEmailItem.setBackgroundColor(context.getColor(R.color.btn_clicked));
                        firstEmailItem.setTextColor(activity.getColor(R.color.white));
                    } else if (i == 1) {
                        rlSecondEmailItem.setBackgroundColor(context.getColor(R.color.btn_clicked));
                        secondEmailItem.setTextColor(activity.getColor(R.color.white));
                    } else {
                        rlThirdEmailItem.setBackgroundColor(context.getColor(R.color.btn_clicked));
                        thirdEmailItem.setTextColor(activity.getColor(R.color.white));
                    }
                }
            }
        }

        multiListTitle.setText(getString(R.string.tv_email_lists));
        // Rows are filled from the first three entries only, so a fourth group or later never
        // appears here.
        if (lst.size() >= 3) {
            rlFirstEmailItem.setVisibility(View.VISIBLE);
            divideFirstItem.setVisibility(View.VISIBLE);
            rlSecondEmailItem.setVisibility(View.VISIBLE);
            divideSecondItem.setVisibility(View.VISIBLE);
            rlThirdEmailItem.setVisibility(View.VISIBLE);
            divideThirdItem.setVisibility(View.VISIBLE);

            firstEmailItem.setText(lst.get(0).getEmailGrpName());
            secondEmailItem.setText(lst.get(1).getEmailGrpName());
            thirdEmailItem.setText(lst.get(2).getEmailGrpName());
        } else if (lst.size() >= 2){
            rlFirstEmailItem.setVisibility(View.VISIBLE);
            divideFirstItem.setVisibility(View.VISIBLE);
            rlSecondEmailItem.setVisibility(View.VISIBLE);
            divideSecondItem.setVisibility(View.VISIBLE);
            rlThirdEmailItem.setVisibility(View.GONE);
            divideThirdItem.setVisibility(View.GONE);
            secondEmailItem.setText(lst.get(1).getEmailGrpName());
            firstEmailItem.setText(lst.get(0).getEmailGrpName());
        } else if (lst.size() >= 1) {
            rlFirstEmailItem.setVisibility(View.VISIBLE);
            divideFirstItem.setVisibility(View.VISIBLE);
            rlSecondEmailItem.setVisibility(View.GONE);
            divideSecondItem.setVisibility(View.GONE);
            rlThirdEmailItem.setVisibility(View.GONE);
            divideThirdItem.setVisibility(View.GONE);
            firstEmailItem.setText(lst.get(0).getEmailGrpName());
        }

        dialog.show();

    }
    /**
     * Makes lst[i] the current group, flags it selected, stamps it with emailGrpname (the tapped
     * row's text) and saves it. scanTask reads the addresses from this field.
     */
    private void updateSelectedGroup(ArrayList<ScanEmailListProperties> lst, int i){
        scanEmailListProperties = lst.get(i);
        scanEmailListProperties.setSelected(true);
        scanEmailListProperties.setEmailGrpName(emailGrpname);
        scanDestinationEmailsList.updateEmailList(lst.get(i));
    }

    /**
     * Unflags lst[i] and saves it. It also overwrites scanEmailListProperties, so callers follow
     * it with updateSelectedGroup.
     */
    private void updateOtherGroups(ArrayList<ScanEmailListProperties> lst, int i){
        scanEmailListProperties = lst.get(i);
        scanEmailListProperties.setSelected(false);
        scanDestinationEmailsList.updateEmailList(lst.get(i));
    }

    /**
     * Lists every saved cloud destination. Picking one stores its position as the selection, shows
     * its name on the cloud button and switches the destination to "cloudfolder".
     */
    private void showMultiCloudListPopup() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.multi_list_dialog_item, null);
        builder.setView(view);
        dialog = builder.create();

        TextView multiListTitle = view.findViewById(R.id.multiListTitle);
        multiListTitle.setText(getString(R.string.tv_cloud_folders));

        List<Document> lst = destinationList.getDestinations(context);
        ListView listView = view.findViewById(R.id.scan_to_multi_folder_list);
        ScanToCloudFolderDialogListAdapter scanToCloudFolderDialogListAdapter = new ScanToCloudFolderDialogListAdapter(context, lst, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter position is used directly as the destination index, so the adapter
                // must list folders in the order getDestinations returned them.
                destinationList.setSelected(context, position);
                cloudFolderName = destinationList.getDestinationName(context, position);
                scanToCloud.setText(cloudFolderName);
                scanToCloud.setEnabled(true);
                scanProperties.setScanDestination("cloudfolder");
                scanProperties.setScanProperties(sharedPreferences);
                updateScanDestButtonStates();
                dialog.dismiss();
            }
        });
        listView.setAdapter(scanToCloudFolderDialogListAdapter);
        dialog.show();
    }
}
