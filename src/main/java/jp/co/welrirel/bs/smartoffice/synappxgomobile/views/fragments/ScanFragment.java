/*
 * Shows a scan-in-progress screen and then hands off to a release screen. onCreateView reads
 * profile and scan settings from shared preferences and hides several buttons on the host
 * activity. It copies the device and destination details out of the fragment arguments into fields
 * and labels, and starts a GIF animation. There are two label paths: the free version, or a device
 * without a configured MFP, lists e-mail addresses, and the full version shows the device, the
 * workspace and one chosen destination. onResume starts a 2500 ms timer that calls navigateBack
 * and then replaceFragment, which picks the next screen using the same free/full test; onPause
 * cancels the timer.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.DeviceDataItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.GoLiteScanItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.NfcData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProfileData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ScanEmailItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ScanProperties;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.navigation.NavManager;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.AnimationView;

/**
 * Fragment that shows the scan progress with the device and scan destination,
 * then moves on to the scan/print release screen after a short delay.
 */
public class ScanFragment extends ConfigurableFragment {

    private Context context;
    private Activity activity;
    private SharedPreferences sharedPreferences;
    private ImageButton buttonPrintSettings, btnAdminSkip, buttonAddFav, buttonShowFav;

    private ProfileData profileData;
    private View view;
    private String email;
    private TextView tvDeviceName, title;
    private TextView tvDeviceLocation, tvLocationDetails;
    /**
     * Milliseconds between onResume and the automatic navigation.
     */
    private static final int DELAY = 2500;
    /**
     * One handler shared by onResume, which posts the navigation, and onPause, which clears every
     * pending callback on it.
     */
    private final Handler handler = new Handler();
    private DeviceDataItem deviceDataItem;
    private NfcData nfcData;
    /**
     * Filled only when a DeviceDataItem argument is present; deviceName and workspaceName are
     * appended to the labels.
     */
    private String deviceName, deviceLocation, workspaceName, deviceId, workspaceId, deviceIp;
    private TextView tvScanDestination, settings;
    private ScanProperties scanProperties;
    /**
     * Read from the "IsBackgrounfTapNfc" argument, and decides whether replaceFragment forwards
     * the device and NFC data to the next screen.
     */
    private Boolean isBackgroundTapNfc = false;
    private String cloudFolderName;
    private LinearLayout scanAnimation;
    /**
     * Initialised to "" and read with a "" default, so the isEmpty and length checks in the
     * destination branch never see null.
     */
    private String selectedFolderName="";
    private String emailGrpname;

    public ScanFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getContext();
        activity = getActivity();
        // Same preferences file that ScanMultiCloudStorageFragment opens, so both fragments build
        // their ProfileData and ScanProperties from the same stored values.
        sharedPreferences = activity.getSharedPreferences("MarvelMobile", Context.MODE_PRIVATE);
        profileData = ProfileData.getInstance(sharedPreferences);
        view = inflater.inflate(R.layout.fragment_scan_progress, container, false);
        scanProperties = ScanProperties.getInstance(sharedPreferences, context);
        this.email = profileData.getEmail();
        // These views are looked up on the activity, not on this fragment's layout, so the title
        // change and the hidden buttons apply to the host's shared layout.
        title = activity.findViewById(R.id.tvTitleScreen);
        title.setText(R.string.title_scan);
        title.setTextSize(20);
        buttonPrintSettings = activity.findViewById(R.id.btn_PrintSettings);
        buttonPrintSettings.setVisibility(View.GONE);
        tvDeviceName = view.findViewById(R.id.id_device_name);
        tvDeviceLocation = view.findViewById(R.id.id_location_name);
        tvLocationDetails = view.findViewById(R.id.id_location_label);
        btnAdminSkip = (ImageButton) activity.findViewById(R.id.adminSkip);
        buttonAddFav = activity.findViewById(R.id.btn_add_favorites);
        buttonShowFav = activity.findViewById(R.id.btn_show_favorites);
        btnAdminSkip.setVisibility(View.GONE);
        buttonAddFav.setVisibility(View.GONE);
        buttonShowFav.setVisibility(View.GONE);
        tvScanDestination = view.findViewById(R.id.tv_scan_destination);
        Bundle bundle = getArguments();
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
            // The key must match the sender's spelling exactly, or the default false is used.
            isBackgroundTapNfc = bundle.getBoolean("IsBackgrounfTapNfc", false);
            cloudFolderName = bundle.getString("CloudStorageName", "");
            selectedFolderName = bundle.getString("SelectFolderNow", "");
            emailGrpname = bundle.getString("EmailGroupName", "");
        }
        if (profileData.isFreeVersion() || !profileData.getIsMfpConfigured()) {
            tvScanDestination.setMaxLines(3);
            GoLiteScanItem goLiteScanItem = Utils.getGoLiteScanItem(context);
            ArrayList<ScanEmailItem> scanEmailAddressList = goLiteScanItem.getEmailList();
            ArrayList<String> emailAddressList = new ArrayList<>();
            // Only the address strings are kept, so they can be joined below.
            for (ScanEmailItem emailAddress : scanEmailAddressList) {
                emailAddressList.add(emailAddress.getEmail());
            }
            StringBuilder emailAddresses = new StringBuilder();
            if (!goLiteScanItem.getScanToMeSelected()) {
                for (String emailString : emailAddressList) {
                    // Each address is followed by a comma, so two items give "a@x,b@y," and the
                    // trailing comma is then dropped to give "a@x,b@y".
                    emailAddresses = emailAddresses.append(emailString).append(",");
                }
                // The length is zero only when the list was empty, so this guard stops
                // deleteCharAt(-1) on an empty builder.
                if (emailAddresses.length() >= 1) {
                    emailAddresses = (emailAddresses.deleteCharAt(emailAddresses.length() - 1));
                }
            } else {
                // When scan-to-me is selected, only that single address is shown and the e-mail
                // list is ignored.
                emailAddresses = emailAddresses.append(goLiteScanItem.getIsScanToMeEmail());
            }
            tvScanDestination.setText(emailAddresses.toString());
            // The lite device info is appended to the label text from the layout, and the location
            // row is hidden because no workspace is shown.
            String goLiteDeviceInfo = tvDeviceName.getText().toString() + " " + profileData.getLiteDeviceInfo();
            tvDeviceName.setText(goLiteDeviceInfo);
            tvDeviceLocation.setVisibility(View.GONE);
        } else {
            //Base on the scan destination, scan to me, email group, or cloud folder,
            //this info need to be changed and assigned to the label.
            if (scanProperties.getScanDestination().equalsIgnoreCase("emailgroup") && !(scanProperties.getScanDestination().equalsIgnoreCase("cloudfolder")) && selectedFolderName.isEmpty() ) {
                tvScanDestination.setText(emailGrpname);
            }
           else if (!(scanProperties.getScanDestination().equalsIgnoreCase("cloudfolder"))  && selectedFolderName.isEmpty()) {
                tvScanDestination.setText(context.getString(R.string.tv_scan_me));
            } else if (selectedFolderName.length() > 0) {
                tvScanDestination.setText(selectedFolderName);
            } else {
                tvScanDestination.setText(cloudFolderName);
            }
        }

        String deviceNameLabel = tvDeviceName.getText().toString() + " " + deviceName;
        String deviceLocationName = tvDeviceLocation.getText().toString() + " " + workspaceName;
        if(!profileData.isFreeVersion() && profileData.getIsMfpConfigured())
        {
            tvDeviceName.setText(deviceNameLabel);
            tvDeviceLocation.setText(deviceLocationName);
        }
        scanAnimation = view.findViewById(R.id.ll_scan_animation);
        // The animation view is created in code and added to the container, then its drawGif call
        // starts the scanning GIF.
        AnimationView animationView = new AnimationView(context);
        scanAnimation.addView(animationView);
        animationView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        animationView.setGifImageDrawableId(R.drawable.icon_scaning_1x);
        animationView.drawGif();
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Re-posted on every resume and removed on pause, so only one navigation is pending; the
        // Handler is bound to the main thread's looper.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs on the handler's looper after DELAY, unless onPause removed it first.
                navigateBack();
            }
        }, DELAY);
    }

    @Override
    public void onPause() {
        // A null token removes every callback and message on the handler, so leaving the screen
        // within 2.5 s cancels the navigation and the next resume starts a fresh full wait.
        handler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    /**
     * Skips navigation once the fragment is detached, and catches any exception from navigation
     * and prints it, so a failure leaves the user on this screen instead of crashing.
     */
    public void navigateBack() {
        if(getActivity() != null) {
            try {
                replaceFragment();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * In the full version, a background NFC tap forwards the device, the NFC data and the flag
     * under "isBackgroundTap"; otherwise the same release screen opens without arguments. The lite
     * path goes to the free release screen.
     */
    private void replaceFragment() {
        if (getActivity() != null) {
            if (!profileData.isFreeVersion() && profileData.getIsMfpConfigured()) {
                if (isBackgroundTapNfc) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("DeviceDataItem", deviceDataItem);
                    bundle.putParcelable("NfcData", nfcData);
                    bundle.putBoolean("isBackgroundTap", isBackgroundTapNfc);
                    NavManager.getInstance().navigateToView(R.id.action_scanFragment_to_scanPrintReleaseMainFragment, bundle);
                } else {
                    NavManager.getInstance().navigateToView(R.id.action_scanFragment_to_scanPrintReleaseMainFragment);
                }
            } else {
                NavManager.getInstance().navigateToView(R.id.action_scanFragment_to_goFreeScanPrintReleaseMainFragment);
            }
        }
    }

    /**
     * Issues a separate remove transaction for each fragment the manager currently lists, then
     * pops back-stack entries by id from 0 up to that list's size minus one, inclusive. It needs
     * an attached activity because getActivity() is dereferenced without a check.
     */
    public void clearBackStackAndKeepFirstFragment() {
        FragmentManager fm = getActivity().getSupportFragmentManager();

        for(int i = 0; i <= fm.getFragments().size() - 1; i++) {
            Fragment f = fm.getFragments().get(i);
            fm.beginTransaction().remove(f).commit();
        }

        for(int i = 0; i <= fm.getFragments().size() - 1; i++) {
            fm.popBackStack(i, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

}
