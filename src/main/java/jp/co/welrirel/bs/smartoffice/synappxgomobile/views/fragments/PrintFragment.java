/*
 * Shows a printing-in-progress screen for one device and then leaves it by itself. onCreateView
 * reads the device item, NFC data and two flags from the arguments, fills the labels, hides some
 * of the host activity's toolbar buttons and starts an animated GIF. onResume schedules
 * navigateBack after DELAY milliseconds and onPause cancels it, so the screen is only left if it
 * stays in front for the whole delay. navigateBack either moves on to the scan/print-release
 * screen with the device or pops back through the activity.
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

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.DeviceDataItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.NfcData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProfileData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.navigation.NavManager;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.AnimationView;

public class PrintFragment extends ConfigurableFragment {

    private Context context;
    private ProfileData profileData;
    private Activity activity;
    private SharedPreferences sharedPrefrences;
    private TextView title, tvDeviceLocation, tvDeviceName, settings;
    private String deviceName, deviceLocation, workspaceName, deviceId;
    private ImageButton buttonPrintSettings, btnAdminSkip, buttonRefresh;
    private LinearLayout printAnimation;
    private View view;
    /**
     * Chooses in navigateBack between navigating forward (true) and a plain back press (false); it
     * stays false when no arguments are given.
     */
    private Boolean backstack = false;
    /**
     * Milliseconds the animation is shown before navigateBack runs, here 2.5 seconds.
     */
    private static final int DELAY = 2500;
    /**
     * Holds the pending navigation runnable, so onPause can remove it before it fires.
     */
    private final Handler handler = new Handler();
    /**
     * Static, so it is shared by every instance of this fragment: each onCreateView with arguments
     * overwrites it, and navigateBack reads whatever value was set last.
     */
    private static Boolean isBackgroundNfcTap = false;
    private NfcData nfcData;
    private DeviceDataItem deviceDataItem;
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_print_progress, container, false);

        context = getContext();
        activity = getActivity();
        sharedPrefrences = activity
                .getSharedPreferences("MarvelMobile", Context.MODE_PRIVATE);
        profileData = ProfileData.getInstance(sharedPrefrences);

        // The title and the toolbar buttons are looked up in the activity's layout, not in this
        // fragment's view, and are used without a null check, so the activity must contain these
        // ids.
        title = (TextView) activity.findViewById(R.id.tvTitleScreen);
        title.setText(R.string.title_print);

        buttonPrintSettings = (ImageButton) activity.findViewById(R.id.btn_PrintSettings);
        buttonPrintSettings.setVisibility(View.GONE);
        tvDeviceName = (TextView) view.findViewById(R.id.id_device_value);
        tvDeviceLocation = (TextView) view.findViewById(R.id.id_location_name);
        btnAdminSkip = (ImageButton) activity.findViewById(R.id.adminSkip);
        btnAdminSkip.setVisibility(View.GONE);
        buttonRefresh = (ImageButton) activity.findViewById(R.id.btn_refresh);
        buttonRefresh.setVisibility(View.GONE);
        // Without arguments the device fields stay null, so the labels are left empty, and both
        // flags keep their earlier values.
        if (getArguments() != null) {
            nfcData = getArguments().getParcelable("NfcData");
            deviceDataItem = (DeviceDataItem) getArguments().getParcelable("DeviceDataItem");
            if (deviceDataItem != null) {
                deviceName = deviceDataItem.getDeviceName();
                deviceLocation = deviceDataItem.getLocation();
                workspaceName = deviceDataItem.getWorkSpaceName();
                deviceId = deviceDataItem.getDeviceId();
            }
            backstack = getArguments().getBoolean("BackStack",false);
            isBackgroundNfcTap = getArguments().getBoolean("isBackgroundNfcTap", false);
        }

        tvDeviceName.setText(deviceName);
        // The location label shows the workspace name; deviceLocation and deviceId are read but
        // not shown here.
        tvDeviceLocation.setText(workspaceName);
        printAnimation = view.findViewById(R.id.ll_print_animation);
        AnimationView animationView = new AnimationView(context);
        printAnimation.addView(animationView);
        // Wrap-content sizing lets the animation keep the size of its own drawable inside the
        // container.
        LinearLayout.LayoutParams layoutParams=
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        animationView.setLayoutParams(layoutParams);
        animationView.setGifImageDrawableId(R.drawable.icon_printing_1x);
        animationView.drawGif();
        return view;

    }

    @Override
    public void onResume() {
        super.onResume();

        // Leave the printing screen once the animation has been shown for a while; onPause
        // cancels it
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                navigateBack();

            }
        }, DELAY);

    }

    @Override
    public void onPause() {
        // A null token removes every pending callback on this handler, which cancels the scheduled
        // navigateBack if the screen is left early.
        handler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    public void navigateBack(){
        // The delayed call can run after the fragment has left its activity; in that case nothing
        // happens.
        if(getActivity() != null) {
            try {
                if(backstack) {

                    Bundle bundle = new Bundle();
                    bundle.putParcelable("DeviceDataItem", deviceDataItem);
                    // The NFC data goes along only for a background tap, and the flag is passed
                    // under the key "isBackgroundTap".
                    if(isBackgroundNfcTap){
                        bundle.putParcelable("NfcData", nfcData);
                        bundle.putBoolean("isBackgroundTap",isBackgroundNfcTap);
                    }
                    NavManager.getInstance().navigateToView(R.id.action_printFragment_to_scanPrintReleaseMainFragment, bundle);
                }else {
                    // Without the back-stack flag the screen is left as if the user had pressed
                    // back.
                    activity.onBackPressed();
                }

            } catch (Exception e) {
                // A failed navigation is only printed, so the screen stays where it is.
                e.printStackTrace();
            }

        }
    }
}
