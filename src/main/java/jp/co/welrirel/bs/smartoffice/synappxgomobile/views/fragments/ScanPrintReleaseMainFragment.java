/*
 * Hub screen offering print, scan, copy and print-from-cloud for a printer device. The device may
 * already be known from an NFC tap passed in as arguments, or a tap may be requested during
 * printing. onCreateView adapts the host toolbar and reads any passed-in NfcData and
 * DeviceDataItem. onClick forwards that data to the chosen screen, or starts printing. Printing
 * checks the network and the access token (refreshing it if needed), then either reuses a recent
 * tap or starts the NFC reader. The reader result reaches nfcSuccess, and printTask then either
 * fetches a session ID for file selection or starts a print-release job. The static device fields,
 * the static nfcData and the backgroundNfcTap flag hold this state across steps and across
 * instances.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import java.util.Date;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.backend.NfcReader;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.DeviceDataItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.NetworkUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.NfcApiCallback;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.NfcData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProfileData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProgressDialogUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.auth0Services.Auth0Login;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.MarvelApiCallbacks;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.MarvelObserverCallback;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.GetSessionID;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.ScanAndPrintTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedAuthServices.AuthUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonServices.MobileApiCallbacks;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.navigation.NavManager;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.MainActivity;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.models.NfcDeviceData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.models.NfcDeviceViewModel;

import org.json.JSONObject;

public class ScanPrintReleaseMainFragment extends FullOrientationFragment implements View.OnClickListener, NfcApiCallback {

    private View view, llPrint, llScan;
    private Button btnPrint, btnScan, btnPrintFromCloud, btnCopy;
    private Activity activity;
    private Context context;
    private NfcDeviceViewModel nfcDeviceViewModel;
    /**
     * Static, so these values outlive this fragment and are shared with any other instance;
     * getMfpDeviceID and nfcSuccess overwrite them.
     */
    private static String deviceId, deviceName, deviceIp, deviceLocation;
    /**
     * Public and static; it is cleared from many paths here and through clearNfcData, so any
     * holder may see it become null between steps.
     */
    public static NfcData nfcData;
    /**
     * True while a tap made outside the print flow (arguments with NfcData, or an invalid-printer
     * tap) should be kept; while true, onClick keeps the device and NFC data and screens are sent
     * NfcTime.
     */
    private Boolean backgroundNfcTap = false;
    /**
     * Time in milliseconds when the kept tap was recorded or last reused; doPrint compares it
     * against a 5-minute window.
     */
    private long nfcTime;
    private SharedPreferences sharedPreferences;
    private DeviceDataItem deviceDataItem;
    private TextView title, settings;

    private ImageView buttonMenu, buttonBack, buttonPrintSettings, buttonRefresh;
    /**
     * Read once in onCreateView; the value "printSelectedFiles" sends printTask to the
     * file-selection path.
     */
    private String printSettings;
    private ImageButton btnAdminSkip;
    private ProfileData profileData;
    private NfcDeviceData nfcDeviceData;
    private ProgressDialogUtils progressDialogUtils;
    String workspaceName = "";
    String workspaceId = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_scan_print_release_main, container, false);
        context = getContext();

        activity = getActivity();
        buttonMenu = activity.findViewById(R.id.btnmenu);
        buttonBack = activity.findViewById(R.id.btnback);
        buttonMenu.setVisibility(View.GONE);
        buttonBack.setVisibility(View.VISIBLE);
        buttonBack.setOnClickListener(this);
        title = activity.findViewById(R.id.tvTitleScreen);
        title.setText(R.string.btn_home_print_scan_copy);
        buttonPrintSettings = activity.findViewById(R.id.btn_PrintSettings);
        buttonPrintSettings.setVisibility(View.GONE);

        btnScan = view.findViewById(R.id.btn_scan);
        btnScan.setOnClickListener(this);
        btnPrint = view.findViewById(R.id.btn_print);
        btnPrint.setOnClickListener(this);
        btnPrintFromCloud = view.findViewById(R.id.btn_print_from_cloud);
        btnPrintFromCloud.setOnClickListener(this);
        btnCopy = view.findViewById(R.id.btn_copy);
        btnCopy.setOnClickListener(this);
        btnAdminSkip = activity.findViewById(R.id.adminSkip);
        btnAdminSkip.setVisibility(View.GONE);

        nfcDeviceViewModel = new ViewModelProvider(getActivity()).get(NfcDeviceViewModel.class);
        buttonRefresh = activity.findViewById(R.id.btn_refresh);
        buttonRefresh.setVisibility(View.VISIBLE);
        buttonRefresh.setOnClickListener(this);
        if (getArguments() != null) {
            nfcData = getArguments().getParcelable("NfcData");
            deviceDataItem = getArguments().getParcelable("DeviceDataItem");
            if (deviceDataItem != null) {
                deviceName = deviceDataItem.getDeviceName();
                deviceLocation = deviceDataItem.getLocation();
                deviceId = deviceDataItem.getDeviceId();
                deviceIp = deviceDataItem.getNetworkAddress();
                workspaceName = deviceDataItem.getWorkSpaceName();
                workspaceId = deviceDataItem.getWorkSpaceID();
            }
            // An NfcData argument overrides this flag to true below, whatever the passed boolean
            // was.
            backgroundNfcTap = getArguments().getBoolean("isBackgroundTap");
            if (nfcData != null) {
                backgroundNfcTap = true;
                // Starts the reuse window for the passed-in tap.
                nfcTime = new Date().getTime();
            }
        }
        profileData = ProfileData.getInstance(activity.getSharedPreferences("MarvelMobile", Context.MODE_PRIVATE));
        sharedPreferences = activity.getSharedPreferences("MarvelMobile", Context.MODE_PRIVATE);
        // A change to this preference after the view is built is not seen until onCreateView runs
        // again.
        printSettings = sharedPreferences.getString("print_settings", "");
        progressDialogUtils = new ProgressDialogUtils(activity);
        nfcDeviceData = null;
        return view;
    }

    @Override
    public void onClick(View v) {
        // Without a pending background tap, each button starts with no device or NFC data, so the
        // next screen receives nulls and prints only after a new tap.
        if(!backgroundNfcTap){
            deviceDataItem = null;
            nfcData = null;
        }
        switch (v.getId()) {
            case R.id.btnback:
                nfcData = null;
                activity.onBackPressed();
                break;

            case R.id.btn_print_from_cloud:
                if (getActivity() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("DeviceDataItem", deviceDataItem);
                    bundle.putParcelable("NfcData", nfcData);
                    if (backgroundNfcTap)
                        bundle.putLong("NfcTime", nfcTime);
                    // NfcTime is added only for a background tap, so the target screen can judge
                    // the tap's age itself.
                    NavManager.getInstance().navigateToView(R.id.action_scanPrintReleaseMainFragment_to_printFromCloudFragment, bundle);
                }
                break;
            case R.id.btn_print:
                // Manual-edit mode asks for a device ID and prints with it directly, skipping the
                // network check, token check and NFC steps.
                if (profileData.getManualEdit()){
                    getMfpDeviceID();
                 }
                else {
                    if (!NetworkUtils.isActiveNetwork(activity)){
                        Utils.showNetworkErrorDialog(context, getString(R.string.msg_network_failure));
                        return;
                    }
                    // A valid token goes straight to doPrint; an expired one is refreshed first
                    // and logs out if there is no refresh token.
                    if (!AuthUtils.isTokenExpired(profileData.getTokenExpiryDate()))
                        doPrint();
                    else {
                        if (profileData.getRefreshToken() != null){
                         try {
                             new Auth0Login().refreshAccessToken(context, new MobileApiCallbacks() {
                                 @Override
                                 public void onSuccessFully(Object successObj, Context context) {

                                    // A changed role switches the profile to the free version and
                                    // relaunches MainActivity instead of printing.
                                    if (profileData.getRoleModified()){
                                        profileData.setFreeVersion(true);
                                        profileData.setProfileData(sharedPreferences);
                                        Intent intent = new Intent(activity, MainActivity.class);
                                        startActivity(intent);
                                    } else {
                                        // doPrint is posted to the UI thread with runOnUiThread
                                        // rather than called inside the callback.
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                doPrint();
                                            }
                                        });
                                    }
                                 }

                                 @Override
                                 public void onFailed(Object successObj, Context context) {
                                 doSessionOut();
                                 }

                                 // This failure variant does nothing: no print and no logout.
                                 @Override
                                 public void onFailed(Object object, String s, String s1, Context context) {
                                 }
                             });
                         } catch (Exception e) {
                             // A failure to even start the refresh is treated like a failed
                             // refresh and logs out.
                             e.printStackTrace();
                             doSessionOut();
                         }
                        } else
                            doSessionOut();
                    }
                }
                break;
            case R.id.btn_copy:
                if (getActivity() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("DeviceDataItem", deviceDataItem);
                    bundle.putParcelable("NfcData", nfcData);
                    bundle.putBoolean("IsBackgrounfTapNfc", backgroundNfcTap);
                    if (backgroundNfcTap)
                        bundle.putLong("NfcTime", nfcTime);
                    NavManager.getInstance().navigateToView(R.id.action_scanPrintReleaseMainFragment_to_copyFragment, bundle);
                }
                break;
            case R.id.btn_scan:
                // Dropping the arguments stops a rebuilt view from reading the same tap again from
                // them in onCreateView.
                if(backgroundNfcTap)
                    this.setArguments(null);
                if (getActivity() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("DeviceDataItem", deviceDataItem);
                    bundle.putParcelable("NfcData", nfcData);
                    bundle.putBoolean("IsBackgrounfTapNfc", backgroundNfcTap);
                    if (backgroundNfcTap)
                        bundle.putLong("NfcTime", nfcTime);
                    NavManager.getInstance().navigateToView(R.id.action_scanPrintReleaseMainFragment_to_scanDestinationSettingsFragment, bundle);
                }
                break;
            case R.id.btn_refresh:

                // Leaving for the document screen also discards any held tap, so returning here
                // starts with no device.
                Utils.goToDocFragment(activity, sharedPreferences, profileData);
                nfcData = null;
                nfcDeviceData = null;
                break;

        }
    }

    private void doPrint() {
        // Without a tap, the code either lets MainActivity load a stored MFP tap (when
        // getNfcForMfp is non-empty and the host is MainActivity) or starts the NFC reader and
        // waits. If neither condition applies, nothing happens.
        if (nfcData == null) {
            if (!profileData.getNfcForMfp().isEmpty()) {
                if (activity != null && activity instanceof MainActivity) {
                    ((MainActivity) activity).loadNFCdata();
                    return;
                }
            } else if (!Utils.isDialogShowing()){
                // Skipped when Utils reports a dialog already showing, so a second reader prompt
                // is not stacked on one already open.
                NfcReader.startProcess(activity, R.string.tv_tap_nfc_for_print);
                // Each reader result arrives through the view model; nfcSuccess handles it as a
                // valid printer, and the field is then reset.
                nfcDeviceViewModel.observe(getActivity(), new MarvelObserverCallback() {
                    @Override
                    public void onChanged(NfcDeviceData nfcDeviceData) {
                        nfcSuccess(nfcDeviceData);
                        ScanPrintReleaseMainFragment.this.nfcDeviceData = null;
                    }
                });
                return;
            }

            return;
        } else if (Utils.getTimeInMin(nfcTime) <= 5) {
            nfcTime = new Date().getTime();
            printTask();
            return;
        }
        // An expired tap is discarded and the background state ended, so the new read decides the
        // device.
        nfcData = null;
        backgroundNfcTap = false;
        if (!Utils.isDialogShowing()) {
            NfcReader.startProcess(activity, R.string.tv_tap_nfc_for_print);
            nfcDeviceViewModel.observe(getActivity(), new MarvelObserverCallback() {
                @Override
                public void onChanged(NfcDeviceData nfcDeviceData) {
                    nfcSuccess(nfcDeviceData);
                    ScanPrintReleaseMainFragment.this.nfcDeviceData = null;
                }
            });
        }
    }

    private void getMfpDeviceID() {
        // Prompts for the device ID, prefilled with the last value stored under "MFPDeviceId".
        final AlertDialog dialogBuilder = new AlertDialog.Builder(context).create();
        final View layout = getLayoutInflater().inflate(R.layout.mfp_deviceid_prompt_dialog, null);

        final EditText edtDeviceId = (EditText) layout.findViewById(R.id.mfpDeviceId);

        edtDeviceId.setText(sharedPreferences.getString("MFPDeviceId", ""));

        Button btnDeviceOk = (Button) layout.findViewById(R.id.deviceOkBtn);

        btnDeviceOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deviceId = edtDeviceId.getText().toString();
                // Blank input leaves the dialog open and does nothing; commit stores the ID
                // synchronously before printing starts.
                if (deviceId != null && !deviceId.equalsIgnoreCase("")) {
                    dialogBuilder.dismiss();
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("MFPDeviceId", deviceId);
                    editor.commit();
                    // Prints with the typed ID, while the address and workspace still come from
                    // whatever device was last set.
                    printTask();
                }
            }
        });
        dialogBuilder.setView(layout);
        dialogBuilder.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable and focused for this key listener to receive key events.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Every non-DOWN event is consumed, so key-up events for all keys stop here; only
                // a back key-down is handled.
                if (event.getAction() != KeyEvent.ACTION_DOWN)
                    return true;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Leaving through the back key drops the held tap, as the toolbar back button
                    // does.
                    nfcData = null;
                    activity.onBackPressed();
                    return true;
                }
                return false;
            }
        });
    }

    void nfcSuccess(NfcDeviceData nfcDeviceData) {
        // Results from the view model are always treated as valid printers.
        nfcSuccess(nfcDeviceData.getDeviceDataItem(), nfcDeviceData.getNfcData(), true);

    }

    @Override
    public void nfcSuccess(DeviceDataItem newDeviceDataItem, NfcData newNfcData, Boolean isValidPrinter) {
        // A null device keeps the previous device fields, but nfcData is replaced even when the
        // new value is null.
        if (newDeviceDataItem != null) {
            deviceDataItem = newDeviceDataItem;
            deviceName = newDeviceDataItem.getDeviceName();
            deviceLocation = newDeviceDataItem.getLocation();
            deviceId = newDeviceDataItem.getDeviceId();
            deviceIp = newDeviceDataItem.getNetworkAddress();
            workspaceName = deviceDataItem.getWorkSpaceName();
            workspaceId = deviceDataItem.getWorkSpaceID();
        }
        nfcData = newNfcData;
        // A valid tap ends any background state and drops the arguments. Only a device whose type
        // equals "mfp" (any case) prints; other types show the device-type error dialog.
        if (isValidPrinter) {
            backgroundNfcTap = false;
            this.setArguments(null);
            String deviceType = newDeviceDataItem.getDeviceType();
            if ("mfp".equalsIgnoreCase(deviceType)) {
                printTask();
            } else {
                Utils.showDialog(context, Utils.getDeviceTypeError(deviceType, context));
            }

        } else {
            // An invalid-printer tap is kept as a background tap with a fresh timestamp, so a
            // doPrint within the window reuses it instead of asking for a new tap.
            new ProgressDialogUtils(activity).hideProgressDialog();
            backgroundNfcTap = true;
            nfcTime = new Date().getTime();
        }
    }

    private void replaceFragment(NfcData printNfcData) {
        if (getActivity() != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("DeviceDataItem", deviceDataItem);
            // Tells the print screen not to keep this navigation on its back stack.
            bundle.putBoolean("BackStack", false);
            bundle.putParcelable("NfcData", printNfcData);
            NavManager.getInstance().navigateToView(R.id.action_scanPrintReleaseMainFragment_to_printFragment, bundle);
        }
    }


    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    private void printTask() {
        String accessToken = profileData.getAuth0Token();
        // "printSelectedFiles" first asks for a session ID for the device, then opens file
        // selection; any other setting starts a print-release job directly.
        if (printSettings != null && printSettings.equalsIgnoreCase("printSelectedFiles")) {
            GetSessionID getSessionID = new GetSessionID(context, accessToken, deviceId);
            getSessionID.registerOnFinishCallBackListener(new MarvelApiCallbacks(context, progressDialogUtils) {
                @Override
                public void onResponse(Object object, Context context) {

                    String sessionID;

                    try {
                        JSONObject jsonObject = (JSONObject) object;
                        sessionID = jsonObject.getString("sessionId");
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A response without "sessionId" still navigates, with an empty session
                        // ID.
                        sessionID = "";
                    }

                    if (backgroundNfcTap)
                        ScanPrintReleaseMainFragment.this.setArguments(null);
                    if (getActivity() != null) {
                        // The bundle takes nfcData before it is cleared, so file selection always
                        // receives the tap, while this fragment keeps it only for a background
                        // tap.
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("DeviceDataItem", deviceDataItem);
                        bundle.putString("sessionID", sessionID);
                        bundle.putBoolean("IsBackgrounfTapNfc", backgroundNfcTap);
                        bundle.putParcelable("NfcData", nfcData);
                        if (!backgroundNfcTap)
                            nfcData = null;
                        NavManager.getInstance().navigateToView(R.id.action_scanPrintReleaseMainFragment_to_printFileSelectionFragment, bundle);
                    }
                }

                @Override
                public void onError(Object object, String fullMsg, String errorCode, Context context) {
                    // On error the tap is dropped unless it is a background tap, so the next print
                    // needs a new tap.
                    if (!backgroundNfcTap)
                        nfcData = null;
                }
            });
            getSessionID.execute();
        } else {
            // Cleared before the job starts, so replaceFragment below passes null unless a
            // background tap is held.
            if (!backgroundNfcTap)
                nfcData = null;
            String email = profileData.getEmail();
            // Runs in "printRelease" mode with the current device ID, address and workspace, and
            // the user's email and token.
            ScanAndPrintTask printTask = new ScanAndPrintTask(context, email, "printRelease", deviceId, accessToken, true, null, workspaceName, workspaceId, deviceIp);
            printTask.registerOnFinishCallBackListener(new MarvelApiCallbacks(context, progressDialogUtils) {
                @Override
                public void onResponse(Object object, Context context) {

                    replaceFragment(nfcData);

                }
            });
            printTask.execute();
        }
    }

    private void doSessionOut() {
       // Any token failure ends in a logout through Auth0Login.
       new Auth0Login().logout(context);
        return;
    }
    /**
     * Drops a held background tap and its arguments; if no background tap is held, the current
     * data is left as is.
     */
    public void clearNfcData(){
        if(backgroundNfcTap){
            nfcData = null;
            this.setArguments(null);
            backgroundNfcTap = false;
        }
    }
}
