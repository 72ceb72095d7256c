/*
 * Turns NFC tag taps and QR code scan results into a device lookup, then sends the user on
 * according to the device type the server returns. Foreground dispatch is registered in onResume
 * and removed in onPause, so matching tags reach onNewIntent while this screen is visible.
 * onNewIntent checks the network, account type and setup state, then processIntent picks one of
 * two paths. The QR path reads an id query parameter. The NFC path does a debounced tag read
 * through NfcReader and checks the tag for a UUID or MAC address. Both paths fetch device details
 * and meet in processData, which does an explicit check-in, pushes the data through
 * NfcDeviceViewModel, or starts MainActivity and finishes. The isNfcForDefaultInputSwitch flag,
 * set from the dialog state at tap time, is passed through every step and changes that routing.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.PatternMatcher;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import java.util.UUID;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.backend.DataReader;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.backend.NfcReader;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.DeviceDataItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.FragmentUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.NetworkUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.NfcData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProfileData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProgressDialogUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.MarvelApiCallbacks;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.logServices.Logger;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.ExplicitCheckinTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.GetDeviceDetailsTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonServices.MobileApiCallbacks;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.navigation.NavConsts;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.navigation.Navigator;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.AdminTagAssociateFragment;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.ControlFragment;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.HomeFragment;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.SharingFragment;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.models.NfcDeviceData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.models.NfcDeviceViewModel;

public class DataReaderActivity extends AppCompatActivity {
    private NfcAdapter nfcAdapter;
    private ProfileData profileData;
    private SharedPreferences sharedPreferences;
    /**
     * Smallest gap in milliseconds between two accepted NFC reads. Taps closer together than this
     * are dropped by readNfcNoDoubleTap.
     */
    private static final long debounceDuration = 5000;
    /**
     * Uptime in milliseconds of the last accepted NFC read. The value 0 means none yet, so the
     * first tap always passes the debounce check.
     */
    private long uploadTime = 0;
    /**
     * Set by enableForegroundDispatch so that disableForegroundDispatch only touches the adapter
     * after a matching enable.
     */
    private boolean isReceiveNfc = false;
    NfcDeviceViewModel nfcDeviceViewModel=null;
    private ProgressDialogUtils progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = getSharedPreferences("MarvelMobile", Context.MODE_PRIVATE);
        profileData = ProfileData.getInstance(sharedPreferences);
        progressDialog = new ProgressDialogUtils(this);
        // The view model is scoped to this activity, so fragments hosted here can get the same
        // instance and observe device data sent for foreground taps.
        nfcDeviceViewModel = new ViewModelProvider(this).get(NfcDeviceViewModel.class);

        // A launching intent is treated as a QR scan: the "qrcode" extra is added before it goes
        // through onNewIntent. Two cases are left alone: a background hand-off marked
        // IsBackgroundNfcFromShare, and the settings callback URI.
        Intent intent = getIntent();
        if (intent != null) {
            String actionIntent = intent.getDataString();
            if (!isBackgroundProcess(intent) && (actionIntent == null || !actionIntent.equalsIgnoreCase("synappxgo://zoom/settings/callback/"))) {
                intent.putExtra("qrcode", true);
                onNewIntent(intent);
            }
        }
    }

    /**
     * A missing extras bundle or a missing key both give false.
     */
    private boolean isBackgroundProcess(Intent intent) {
        if (intent.getExtras() != null) {
            return intent.getExtras().getBoolean("IsBackgroundNfcFromShare");
        } else {
            return false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Dispatch must only be active while the activity is in the foreground, so it is
        // registered on every resume and removed in onPause.
        enableForegroundDispatch();
    }

    @Override
    protected void onPause() {
        super.onPause();
        disableForegroundDispatch();
    }

    /**
     * Builds two NDEF_DISCOVERED filters. The first matches the wireless-settings MIME type. The
     * second matches https URLs whose host comes from R.string.nfc_url_domain and whose path
     * starts with R.string.nfc_url_prefix. Passing null tech lists leaves these filters as the
     * only match rule.
     */
    private void enableForegroundDispatch() {
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);

        PendingIntent pendingIntent = createPendingIntent();

        IntentFilter nfcIntentFilterMFP = new IntentFilter();
        IntentFilter nfcIntentFilterCheckIn = new IntentFilter();
        nfcIntentFilterMFP.addAction(NfcAdapter.ACTION_NDEF_DISCOVERED);
        nfcIntentFilterCheckIn.addAction(NfcAdapter.ACTION_NDEF_DISCOVERED);
        try {
            //Intent filter for MFP wireless Settings
            nfcIntentFilterMFP.addDataType("application/x-vnd.sharp.mfp-wireless-settings");
            //Intent filter for url based scanning i.e. Explicit Check In
            nfcIntentFilterCheckIn.addDataScheme("https");
            // A null port matches the authority on any port.
            nfcIntentFilterCheckIn.addDataAuthority(getString(R.string.nfc_url_domain), null);
            // With PATTERN_PREFIX, any path that starts with the configured prefix matches. For
            // example, a prefix "/t" accepts both "/t" and "/t/abc".
            nfcIntentFilterCheckIn.addDataPath(getString(R.string.nfc_url_prefix), PatternMatcher.PATTERN_PREFIX);
        } catch (IntentFilter.MalformedMimeTypeException e) {
        }

        IntentFilter[] intentFilters = {nfcIntentFilterMFP, nfcIntentFilterCheckIn};

        // Devices without NFC return a null adapter, so the enable call is skipped.
        // readNfcFromIntent later reports that NFC is not supported.
        if (nfcAdapter != null) {
            nfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFilters, null);
        }
        isReceiveNfc = true;
    }

    private void disableForegroundDispatch() {
        if (isReceiveNfc) {
            // The adapter is fetched again and checked for null, which matches the null check done
            // when dispatch was enabled.
            nfcAdapter = NfcAdapter.getDefaultAdapter(this);
            if (nfcAdapter != null) {
                nfcAdapter.disableForegroundDispatch(this);
            }
            isReceiveNfc = false;
        }
    }

    /**
     * The pending intent reopens this same activity class. SINGLE_TOP delivers tag intents to the
     * running instance's onNewIntent instead of stacking a new copy. FLAG_MUTABLE lets the system
     * fill the tag extras into the intent.
     */
    private PendingIntent createPendingIntent() {
        Intent intent = new Intent(this, getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_MUTABLE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A null data string becomes "", so the contains checks on the free-account branch cannot
        // throw.
        String actionURL = intent.getDataString();
        if (actionURL == null) {
            actionURL = "";
        }

        // The flag is true when the tap arrives while a Utils dialog or the restore-display dialog
        // is showing. That marks the tap as aimed at the screen in front rather than a background
        // tap.
        boolean isNfcForDefaultInputSwitch=false;
        if(Utils.isDialogShowing()) {
            isNfcForDefaultInputSwitch=true;
            if (Utils.isNfcRestoreDisplayDialogShowing()) {
                SharingFragment sharingFragment = new SharingFragment();
                sharingFragment.isNfcForDefaultInputSwitch = true;
            }
        } else {
            if (Utils.isNfcRestoreDisplayDialogShowing()) {
                isNfcForDefaultInputSwitch=true;
                SharingFragment sharingFragment = new SharingFragment();
                sharingFragment.isNfcForDefaultInputSwitch = true;
            }
        }

        // The dialog is dismissed only after the flag has been read, because the flag depends on
        // the dialog being visible.
        Utils.dismissDialog();
        // Taps are processed only with an active network and a non-free account. In addition, card
        // setup must be done or the admin tag-associate screen must be current. Any other
        // combination on this branch drops the intent without a message.
        if (NetworkUtils.isActiveNetwork(this) && !profileData.isFreeVersion()) {
            Fragment currentFragment = FragmentUtils.getCurrentFragment(this);
            if (profileData.getIsCardSetup() || currentFragment instanceof AdminTagAssociateFragment) {
                processIntent(intent, isNfcForDefaultInputSwitch);
            }
        } else if (profileData.isFreeVersion() && !Utils.isDialogShowing()){
            // IF Tapping an NFC or QRCode after logging in to a free account
            if (actionURL.contains(getString(R.string.qr_code_url_domain)) || actionURL.contains(getString(R.string.nfc_url_domain))) {
                // The not-logged-in error is shown only when the tapped or scanned URL contains
                // the QR or NFC domain string. Other URLs are ignored.
                Utils.showDialog(this, getString(R.string.error_tap_nfc_not_logged_in));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(9998, resultCode, data);
        // Keep only the lower 16 bits of the request code
        int reqCode = requestCode & 0xffff;
        if (NetworkUtils.isActiveNetwork(this)) {
            if (data != null) {
                // The masked code is compared here. For example, 75532 (0x1270C) masks to 0x270C,
                // which is 9996. A 9996 result is tagged as a QR scan and processed with the
                // foreground flag set. A 9999 result reads the "type" and "prompt" extras, each
                // defaulting to 0, for DataReader.getData.
                if (reqCode == 9996) {
                    data.putExtra("qrcode", true);
                    processIntent(data, true);
                } else if (reqCode == 9999) {
                    int type = data.getIntExtra("type", 0);
                    int promptID = data.getIntExtra("prompt", 0);
                    DataReader.getData(this, type, promptID, profileData);
                }
            }
        } else {
            // Without a network the error dialog shows whatever the request code, even when data
            // is null.
            Utils.showNetworkErrorDialog(this, this.getString(R.string.msg_network_failure));
        }
    }

    /**
     * The "qrcode" extra is only set by onCreate and by the 9996 result. NFC dispatch intents lack
     * it, so they default to false and take the NFC path.
     */
    private void processIntent(Intent intent, boolean isNfcForDefaultInputSwitch) {
        if (intent.getBooleanExtra("qrcode", false)) {
            readQrFromIntent(intent, isNfcForDefaultInputSwitch);
        } else {
            readNfcFromIntent(intent, isNfcForDefaultInputSwitch);
        }
    }

    /**
     * Takes the URI from the intent data, or failing that from the SCAN_RESULT string extra. If
     * neither exists, the method returns without any message.
     */
    private void readQrFromIntent(Intent intent, boolean isNfcForDefaultInputSwitch) {
        Uri uri = intent.getData();
        if (uri == null) {
            String scanResult = intent.getStringExtra("SCAN_RESULT");
            if (scanResult != null) {
                uri = Uri.parse(scanResult);
            }
        }
        if (uri != null) {
            String id = null;
            DataReader.Type dataReaderType = DataReader.Type.QR_CODE;
            try {
                // getQueryParameter throws on non-hierarchical URIs such as "mailto:x". The catch
                // turns that into the association error dialog.
                id = uri.getQueryParameter("id");
            } catch (Exception e) {
                Utils.showDialog(this, getString(R.string.error_failed_to_assoc_qr_code));
                e.printStackTrace();

            }
            // A lookup starts only for a non-empty id. The meeting start type "qrcode" is saved to
            // preferences at once, before the request completes.
            if (id != null && id.length() > 0) {
                getDeviceDetailsTask(dataReaderType, id,isNfcForDefaultInputSwitch);
                profileData.setMeetingStartType("qrcode");
                profileData.setProfileData(sharedPreferences);
            } else {
                Utils.showDialog(this, getString(R.string.error_failed_to_assoc_qr_code));
            }
        }

    }

    /**
     * Fetches device details for a QR id. The response is cast to DeviceDataItem, logged, and
     * passed to processData with the foreground flag captured when the tap happened.
     */
    private void getDeviceDetailsTask(DataReader.Type type, String id, boolean isNfcForDefaultInputSwitch) {
        String auth0Token = profileData.getAuth0Token();
        var getDeviceDetailsAsyncTask = new GetDeviceDetailsTask(this, auth0Token, type, id);
        getDeviceDetailsAsyncTask.registerOnFinishCallBackListener(new MarvelApiCallbacks(this, progressDialog) {
            @Override
            public void onResponse(Object object, Context context) {
                DeviceDataItem deviceDataItem = (DeviceDataItem) object;
                Fragment currentFragment = FragmentUtils.getCurrentFragment((AppCompatActivity) context);
                Logger.log(Logger.Level.Info, DataReaderActivity.this, "QR code is for device " + deviceDataItem.getDeviceId());

                // The QR path has no tag data, so NfcData is null here and stays null in any
                // bundle that processData builds.
                NfcDeviceData data = new NfcDeviceData(null, deviceDataItem);

                processData(DataReaderActivity.this,auth0Token,data,currentFragment,isNfcForDefaultInputSwitch);

            }
        });
        getDeviceDetailsAsyncTask.execute();
    }


    /**
     * Branches are checked in this order. First, a response with neither an id nor a type is shown
     * as a lookup failure. Next, a "checkin" device does a check-in. Next, a foreground tap is
     * sent to the view model. Last, mfp and iwbagent devices open MainActivity. For example, a
     * foreground tap on a checkin device while SharingFragment is current shows the check-in tap
     * error instead.
     */
    private void processData(Context context, String auth0Token,NfcDeviceData data, Fragment currentFragment,boolean isNfcForDefaultInputSwitch) {
        DeviceDataItem deviceDataItem = data.getDeviceDataItem();
        NfcData nfcData = data.getNfcData();

        if (deviceDataItem.getDeviceId() == null && deviceDataItem.getDeviceType() == null) {
            progressDialog.hideProgressDialog();
            Utils.showDialog(this, getString(R.string.error_get_device_info_failed));
        } else if ("checkin".equalsIgnoreCase(deviceDataItem.getDeviceType())) {
            // A check-in goes ahead on the home screen, or for any background tap whatever the
            // current screen.
            if (currentFragment instanceof HomeFragment || !isNfcForDefaultInputSwitch) {
                explicitCheckin(this, deviceDataItem, currentFragment);
            } else {
                progressDialog.hideProgressDialog();
                Utils.showDialog(this, getString(R.string.error_nfc_tap_error_check_in));
            }
        }
        else if (isNfcForDefaultInputSwitch) {
            NfcDeviceData nfcDeviceData = new NfcDeviceData(nfcData, deviceDataItem);
            // The progress dialog is not hidden on this branch. The view model's observers receive
            // the combined tag and device data.
            nfcDeviceViewModel.sendData(nfcDeviceData);
        } else {
            progressDialog.hideProgressDialog();
            if(deviceDataItem.getDeviceType() != null && deviceDataItem.getDeviceType().equalsIgnoreCase("mfp")) {
                // The bundle hands the device and tag data to MainActivity as a background tap.
                // This activity then finishes.
                Bundle bundle = new Bundle();
                bundle.putBoolean("IsBackgroundNfcFromShare", true);
                bundle.putParcelable("DeviceDataItem", deviceDataItem);
                bundle.putParcelable("NfcData", nfcData);
                Intent mainIntent = new Intent(this, MainActivity.class);
                mainIntent.putExtras(bundle);
                startActivityForResult(mainIntent, 0);
                finish();
            }
            else if(deviceDataItem != null && deviceDataItem.getDeviceType() != null && deviceDataItem.getDeviceType().equalsIgnoreCase("iwbagent")){
                Bundle bundle = new Bundle();
                bundle.putBoolean("IsBackgroundNfcFromShare", true);
                bundle.putParcelable("DeviceDataItem", deviceDataItem);
                bundle.putParcelable("NfcData", nfcData);
                Intent mainIntent = new Intent(this, MainActivity.class);
                mainIntent.putExtras(bundle);
                startActivityForResult(mainIntent, 0);

                finish();
            }

        }
    }

    /**
     * The log calls a tap "foreground" when the dialog flag is set and "background" otherwise. The
     * adapter checked below is the one fetched in enableForegroundDispatch.
     */
    private void readNfcFromIntent(Intent intent, boolean isNfcForDefaultInputSwitch) {
        String data =isNfcForDefaultInputSwitch?"foreground":"background";
        Logger.log(Logger.Level.Info, this, "NFC tag tapped in " + data);
        // NFC not supported

        if (nfcAdapter == null) {
            Toast.makeText(this, getString(R.string.msg_nfc_not_supported_device), Toast.LENGTH_LONG).show();
            return;
        }

        readNfcNoDoubleTap(this, intent,isNfcForDefaultInputSwitch);
    }

    private void readNfcNoDoubleTap(Context context, Intent intent, boolean isNfcForDefaultInputSwitch) {
        long currentTime = SystemClock.uptimeMillis();
        // Worked example: a first tap at uptime 10000 passes because uploadTime is 0. A tap at
        // 13000 is 3000 ms later and is dropped. A tap at 15001 is 5001 ms later and is accepted.
        // uploadTime is set before the action check, so a non-NDEF intent also starts a new
        // window.
        if (this.uploadTime == 0 || Math.abs(currentTime - this.uploadTime) > debounceDuration) {
            this.uploadTime = currentTime;
            String action = intent.getAction();

            // Have a tag, start reading data
            if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
                // Only NDEF_DISCOVERED intents carry a tag that is read. Other actions stop here
                // after the debounce timestamp has been set.
                Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                readNfc(tag,isNfcForDefaultInputSwitch);
            }
        }
    }

    /**
     * When a fragment is current, the read goes ahead only if FragmentUtils.isNFCReadAllowed
     * returns false for its simple class name. With no current fragment, the read goes ahead with
     * a null fragment.
     */
    private void readNfc(Tag tag,boolean isNfcForDefaultInputSwitch) {
        Fragment currentFragment = FragmentUtils.getCurrentFragment(this);
        if (currentFragment != null) {
            if (!FragmentUtils.isNFCReadAllowed(currentFragment.getClass().getSimpleName())) {
                readNfc(currentFragment, tag,isNfcForDefaultInputSwitch);
            }
        } else {
            readNfc(null, tag,isNfcForDefaultInputSwitch);
        }
    }

    /**
     * NfcReader parses the tag asynchronously and returns NfcData. A stored NFC id must round-trip
     * through UUID.fromString unchanged, ignoring case. A tag without one falls back to the MFP
     * MAC address, which must pass Utils.isValidMacAddress. Each rejection shows the generic error
     * on the admin tag screen and the print/scan error elsewhere.
     */
    private void readNfc(Fragment currentFragment, Tag tag,boolean isNfcForDefaultInputSwitch) {
        NfcReader nfcReader = new NfcReader(this);
        nfcReader.registerOnFinishCallBackListener(new MobileApiCallbacks() {
            @Override
            public void onSuccessFully(Object obj, Context context) {
                NfcData nfcData = (NfcData) obj;
                String id = null;
                if (nfcData != null) {
                    if (nfcData.getNfcId() != null) {
                        id = nfcData.getNfcId();
                    } else {
                        id = nfcData.getMfpMacAddr();
                    }
                }

                Logger.log(Logger.Level.Info, DataReaderActivity.this, "NFC tag ID is " + id);
                // The background flag is the inverse of the dialog flag, so a tap made while a
                // dialog was showing is stored as a foreground tap.
                nfcData.setBackgroundTap(!isNfcForDefaultInputSwitch);
                if (nfcData.getNfcId() != null) {
                    if (nfcData.getNfcId().length() > 0) {
                        try {
                            // The round-trip rejects loosely parsed values. For example,
                            // "1-2-3-4-5" parses but prints as
                            // "00000001-0002-0003-0004-000000000005", so the comparison fails and
                            // the error dialog shows. Uppercase UUIDs pass because the comparison
                            // ignores case.
                            if (UUID.fromString(nfcData.getNfcId()).toString().equalsIgnoreCase(nfcData.getNfcId())) {
                                DataReaderActivity.this.getDeviceDetailsTask(nfcData,isNfcForDefaultInputSwitch);
                            } else {
                                if (currentFragment instanceof AdminTagAssociateFragment) {
                                    Utils.showDialog(DataReaderActivity.this, getString(R.string.error_nfc_data_empty_or_incorrect));
                                } else {
                                    Utils.showDialog(DataReaderActivity.this, getString(R.string.error_nfc_data_empty_or_incorrect_print_scan));
                                }
                            }
                        } catch (IllegalArgumentException exception) {
                            if (currentFragment instanceof AdminTagAssociateFragment) {
                                Utils.showDialog(DataReaderActivity.this, getString(R.string.error_nfc_data_empty_or_incorrect));
                            } else {
                                Utils.showDialog(DataReaderActivity.this, getString(R.string.error_nfc_data_empty_or_incorrect_print_scan));
                            }
                        }
                    } else {
                        if (currentFragment instanceof AdminTagAssociateFragment) {
                            Utils.showDialog(DataReaderActivity.this, getString(R.string.error_nfc_data_empty_or_incorrect));
                        } else {
                            Utils.showDialog(DataReaderActivity.this, getString(R.string.error_nfc_data_empty_or_incorrect_print_scan));
                        }
                    }
                } else {
                    // The MAC address is copied into the NFC id, so the device lookup below sends
                    // it as the device identifier.
                    nfcData.setNfcId(nfcData.getMfpMacAddr());
                    if (nfcData.getNfcId() != null && nfcData.getNfcId().length() > 0) {
                        if (Utils.isValidMacAddress(nfcData.getNfcId())) {
                            DataReaderActivity.this.getDeviceDetailsTask(nfcData, isNfcForDefaultInputSwitch);
                        } else {
                            if (currentFragment instanceof AdminTagAssociateFragment) {
                                Utils.showDialog(DataReaderActivity.this, getString(R.string.error_nfc_data_empty_or_incorrect));
                            } else {
                                Utils.showDialog(DataReaderActivity.this, getString(R.string.error_nfc_data_empty_or_incorrect_print_scan));
                            }
                        }
                    } else {
                        if (currentFragment instanceof AdminTagAssociateFragment) {
                            Utils.showDialog(DataReaderActivity.this, getString(R.string.error_nfc_data_empty_or_incorrect));
                        } else {
                            Utils.showDialog(DataReaderActivity.this, getString(R.string.error_nfc_data_empty_or_incorrect_print_scan));
                        }
                    }
                }
            }

            @Override
            public void onFailed(Object errorObject, Context activityContext) {
                // Both failure overloads show the same print/scan error toast. No dialog is shown.
                Toast.makeText(DataReaderActivity.this, R.string.error_nfc_data_empty_or_incorrect_print_scan, Toast.LENGTH_LONG).show();
            }
            @Override
            public void onFailed(Object errorObject, String errorTitle,String errorMessage, Context activityContext) {
                Toast.makeText(DataReaderActivity.this, R.string.error_nfc_data_empty_or_incorrect_print_scan, Toast.LENGTH_LONG).show();
            }

        });
        nfcReader.execute(tag);
    }

    /**
     * Uses the stored display NFC id when it is non-empty, otherwise the MFP one, and looks it up
     * as a foreground tap.
     */
    public void loadNFCdata() {
        String fileName = "";
        NfcData nfcData;
        if (!profileData.getNfcForDisplay().isEmpty()) {
            fileName = profileData.getNfcForDisplay();
        } else {
            fileName = profileData.getNfcForMfp();
        }
        if (fileName != null) {
            nfcData = new NfcData();
            nfcData.setNfcId(fileName);
            getDeviceDetailsTask(nfcData, Boolean.TRUE);
        } else {
            Utils.showDialog(DataReaderActivity.this, getString(R.string.error_nfc_data_empty_or_incorrect));
        }

    }

    /**
     * On the admin tag-associate screen the tag data goes straight to the fragment without a
     * server lookup. Anywhere else an NFC-type device lookup runs.
     */
    private void getDeviceDetailsTask(NfcData nfcData, boolean isNfcForDefaultInputSwitch) {
        Fragment currentFragment = FragmentUtils.getCurrentFragment(this);
        if (currentFragment instanceof AdminTagAssociateFragment) {
            progressDialog.hideProgressDialog();
            ((AdminTagAssociateFragment) currentFragment).nfcSuccess(null, nfcData,isNfcForDefaultInputSwitch);
        } else {
            doGetDeviceDetailsTask(DataReader.Type.NFC, nfcData,isNfcForDefaultInputSwitch);
        }
    }

    private void doGetDeviceDetailsTask(DataReader.Type type, NfcData nfcData,boolean isNfcForDefaultInputSwitch) {
        String auth0Token = profileData.getAuth0Token();
        // The tag's id is sent as the lookup key. After the MAC fallback in readNfc, that may be
        // the MFP MAC address.
        var getDeviceDetailsAsyncTask = new GetDeviceDetailsTask(this, auth0Token, type, nfcData.getNfcId());
        getDeviceDetailsAsyncTask.registerOnFinishCallBackListener(new MarvelApiCallbacks(this, progressDialog) {
            @Override
            public void onResponse(Object object, Context context) {
                // The "nfc" start type is saved only once a device response arrives. The QR path
                // saves its type before the request is sent.
                profileData.setMeetingStartType("nfc");
                profileData.setProfileData(sharedPreferences);
                DeviceDataItem deviceDataItem = (DeviceDataItem) object;
                Fragment currentFragment = FragmentUtils.getCurrentFragment((AppCompatActivity) context);

                Navigator navigator = Navigator.getInstance();
                // The tab index is used only when no fragment is current, and only if it is
                // positive. Otherwise index 0 is kept.
                int selectedTab = 0;
                if (currentFragment == null) {
                    int tabIndex = navigator.getTabIndex();
                    if (tabIndex > 0) {
                        selectedTab = tabIndex;
                    }
                }

                // When the context's class is named ShareActivity, the fragment at the chosen
                // index in the support fragment manager replaces the current one. For example, a
                // tab index of 2 picks the third fragment.
                if (context.getClass().getSimpleName().equalsIgnoreCase("ShareActivity")) {
                    currentFragment = getSupportFragmentManager().getFragments().get(selectedTab);
                }


                Logger.log(Logger.Level.Info, DataReaderActivity.this, "NFC tap is for device " + deviceDataItem.getDeviceId());

                NfcDeviceData data = new NfcDeviceData(nfcData, deviceDataItem);
                Boolean isMfp = "mfp".equalsIgnoreCase(deviceDataItem.getDeviceType());
                Boolean isIwbAgent = "iwbagent".equalsIgnoreCase(deviceDataItem.getDeviceType());

                // Foreground taps always go to processData. A background tap is stopped here when
                // it is an mfp device and isMFPFragment returns true. It is also stopped when it
                // is an iwbagent device and isDisplayFragment returns true.
                if (isNfcForDefaultInputSwitch ||
                        ((!isMfp || !FragmentUtils.isMFPFragment(currentFragment, data, nfcData,isNfcForDefaultInputSwitch)) &&
                        (!isIwbAgent || !FragmentUtils.isDisplayFragment(currentFragment, data, nfcData,profileData)))) {
                    processData(DataReaderActivity.this,auth0Token,data,currentFragment,isNfcForDefaultInputSwitch);
                }
            }
        });
        getDeviceDetailsAsyncTask.execute();
    }

    /**
     * Sends the check-in with the device and workspace fields. On success it shows a custom toast
     * naming the workspace. If the sharing or control screen is current, the navigator's control
     * and share tabs are also updated with the device.
     */
    private void explicitCheckin(Context context, DeviceDataItem deviceDataItem, Fragment currentFragment) {
        var auth0Token = profileData.getAuth0Token();
        String deviceId = deviceDataItem.getDeviceId();
        String deviceType = deviceDataItem.getDeviceType();
        String workspaceId = deviceDataItem.getWorkSpaceID();
        String workspaceName = deviceDataItem.getWorkSpaceName();

        var doExplicitCheckInTask = new ExplicitCheckinTask(context, auth0Token, deviceId,workspaceId,workspaceName,deviceType);
        doExplicitCheckInTask.registerOnFinishCallBackListener(new MarvelApiCallbacks() {
            @Override
            public void onResponse(Object object, Context context) {
                LayoutInflater inflater = getLayoutInflater();
                View layout = inflater.inflate(R.layout.explicit_check_in_success, findViewById(R.id.llcheckin));
                TextView tvSuccess = layout.findViewById(R.id.tv_check_in_success);
                // The workspace name fills the format placeholder of the success message string.
                String successMessage = String.format(getString(R.string.msg_check_in_success), workspaceName);
                tvSuccess.setText(successMessage);
                Toast toast = new Toast(context);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.setView(layout);
                toast.show();

                if (currentFragment instanceof SharingFragment || currentFragment instanceof ControlFragment) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("DeviceDataItem", deviceDataItem);
                    Navigator navigator = Navigator.getInstance();
                    // Both tabs get the same bundle, so each one sees the checked-in device.
                    navigator.updateData(NavConsts.Destination.CONTROL_TAB, bundle);
                    navigator.updateData(NavConsts.Destination.SHARE_TAB, bundle);
                }
            }

            @Override
            public void onError(Object object, String errorTitle, String errorDescription, Context context) {
                // The error dialog is skipped when the device type is "checkin", ignoring case.
                // Other types get a type-specific message from Utils.getDeviceTypeError.
                if (!deviceType.equalsIgnoreCase("checkin")) {
                    Utils.showDialog(context, Utils.getDeviceTypeError(deviceType, context));
                }
            }
        });
        doExplicitCheckInTask.execute();
    }
}
