/*
 * Shows a copy-in-progress confirmation with color mode, copy count and device details, plays an
 * animated icon, then leaves by itself after DELAY milliseconds. Device and NFC data arrive as
 * Parcelables in the arguments; copy settings and profile flags come from singletons built over
 * the app's shared preferences. onResume schedules the exit on the handler and onPause cancels it,
 * so the timer restarts each time the screen comes back to the foreground. The destination depends
 * on whether the profile is the free version or has no MFP configured, and on whether the screen
 * was reached by a background NFC tap.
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

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.CopyProperties;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.DeviceDataItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.NfcData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProfileData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.navigation.NavManager;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.AnimationView;

public class CopySuccessFragment extends ConfigurableFragment {
    private View view;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Milliseconds from each onResume to the automatic exit: 2500 ms is 2.5 seconds.
     */
    private static final int DELAY = 2500;
    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, so the
     * delayed navigation runs on that thread.
     */
    private final Handler handler = new Handler();

    private String mParam1;
    private String mParam2;
    private Activity activity;
    private TextView title;
    private ImageButton buttonPrintSettings;
    private Context context;
    private SharedPreferences sharedPreferences;
    private ProfileData profileData;
    private CopyProperties copyProperties;
    private TextView tvColorMode, tvDeviceName, tvCopies, tvDeviceLocation, tvDeviceLocationLabel;
    private NfcData nfcData;
    private DeviceDataItem deviceDataItem;
    private String deviceName;
    private String deviceLocation;
    private String deviceId;
    private String deviceIp;
    /**
     * Starts empty so the location text is blank when no DeviceDataItem was passed.
     */
    private String workspaceName = "";
    private String workspaceId = "";
    private TextView settings;
    private LinearLayout copyAnimation;
    private Boolean backstack = false;

    private ImageButton btnBack;
    private ImageButton buttonRefresh;
    private ImageButton btnAdminSkip;

    /**
     * Static, so one value is shared by all instances and outlives this fragment; only an
     * onCreateView with arguments overwrites it, and an instance without arguments sees the value
     * left by an earlier one.
     */
    private static Boolean isBackgroundTapNfc = false;

    public CopySuccessFragment() {
        // Required empty public constructor
    }

    public static CopySuccessFragment newInstance(String param1, String param2) {
        CopySuccessFragment fragment = new CopySuccessFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_copy_success, container, false);
        context = getContext();
        activity = getActivity();
        // CopyProperties and ProfileData are both singletons over the same preferences file, so
        // values saved on other screens show up here.
        sharedPreferences = activity.getSharedPreferences("MarvelMobile", Context.MODE_PRIVATE);
        copyProperties = CopyProperties.getInstance(sharedPreferences, context);
        profileData = ProfileData.getInstance(sharedPreferences);
        title = activity.findViewById(R.id.tvTitleScreen);
        title.setText(R.string.start_copy);
        buttonPrintSettings = activity.findViewById(R.id.btn_PrintSettings);
        buttonPrintSettings.setVisibility(View.GONE);
        tvColorMode = view.findViewById(R.id.id_color_mode_value);
        tvDeviceName = view.findViewById(R.id.id_device_value);
        tvCopies = view.findViewById(R.id.id_no_of_copies_value);
        tvDeviceLocation = view.findViewById(R.id.id_location_name);
        tvDeviceLocationLabel = view.findViewById(R.id.id_location_label);
        btnAdminSkip = activity.findViewById(R.id.adminSkip);
        btnBack = activity.findViewById(R.id.btnback);
        // Host-activity buttons that belong to other screens are hidden here, since the host
        // layout is shared.
        btnAdminSkip.setVisibility(View.GONE);

        buttonRefresh = activity.findViewById(R.id.btn_refresh);
        buttonRefresh.setVisibility(View.GONE);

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

            // The key must match, character for character, the key the sender used; a missing key
            // gives false, which selects navigation without arguments later.
            isBackgroundTapNfc = bundle.getBoolean("IsBackgrounfTapNfc", false);
        }
        // Mono is the default: "auto" shows the auto text, "fullcolor" shows the color text, and
        // any other value, such as "mono", keeps the mono text.
        String colorMode = context.getString(R.string.mono);
        if (copyProperties.getColorMode().equalsIgnoreCase("auto")) {
            colorMode = context.getString(R.string.print_auto);
        } else if (copyProperties.getColorMode().equalsIgnoreCase("fullcolor")) {
            colorMode = context.getString(R.string.print_color);
        }
        tvColorMode.setText(colorMode);

        // In the free or unconfigured case the device line shows the profile's lite device info
        // and the location label is hidden; otherwise the device name and workspace name from the
        // arguments are used.
        if (profileData.isFreeVersion() || !profileData.getIsMfpConfigured()) {
            tvDeviceName.setText(profileData.getLiteDeviceInfo());
            tvDeviceLocationLabel.setVisibility(View.GONE);
            btnBack.setVisibility(View.VISIBLE);
        } else {
            tvDeviceName.setText(deviceName);
            tvDeviceLocation.setText(workspaceName);
        }
        // Converting to a String keeps setText from treating a numeric value as a string resource
        // id.
        tvCopies.setText(String.valueOf(copyProperties.getCopies()));
        copyAnimation = view.findViewById(R.id.ll_copy_animation);
        // The animation view is created in code, added to its container, sized to wrap its
        // content, and then given the copying drawable before drawing starts.
        AnimationView animationView = new AnimationView(context);
        copyAnimation.addView(animationView);
        animationView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        animationView.setGifImageDrawableId(R.drawable.icon_copying_1x);
        animationView.drawGif();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        /* Navigate away from this screen after DELAY milliseconds; onPause cancels it */
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                navigateBack();
            }
        }, DELAY);
    }

    @Override
    public void onPause() {
        // Passing null removes every pending callback and message on this handler, so the
        // automatic exit never fires while the screen is paused.
        handler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    /**
     * Exceptions from navigation are printed and swallowed, so a failed navigation leaves the user
     * on this screen instead of crashing the app.
     */
    public void navigateBack() {
        if (getActivity() != null) {
            try {
                replaceFragment();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Free version or no MFP configured leads to the free release screen; otherwise the scan-print
     * release screen is opened, with the device and NFC data attached only after a background NFC
     * tap.
     */
    private void replaceFragment() {
        if (getActivity() != null) {
            if (profileData.isFreeVersion() || !profileData.getIsMfpConfigured()) {
                NavManager.getInstance().navigateToView(R.id.action_copySuccessFragment_to_goFreeScanPrintReleaseMainFragment);
            } else {
                if (isBackgroundTapNfc){
                    Bundle data = new Bundle();
                    data.putParcelable("DeviceDataItem", deviceDataItem);
                    data.putParcelable("NfcData", nfcData);
                    NavManager.getInstance().navigateToView(R.id.action_copySuccessFragment_to_scanPrintReleaseMainFragment, data);
                }else {
                    NavManager.getInstance().navigateToView(R.id.action_copySuccessFragment_to_scanPrintReleaseMainFragment);
                }
            }
        }
    }

    /**
     * Needs an attached activity, since getActivity() is dereferenced directly. Commits are
     * asynchronous, so getFragments() still lists the same fragments while the first loop
     * schedules one removal per fragment.
     */
    public void clearBackStackAndKeepFirstFragment() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        for (int i = 0; i <= fragmentManager.getFragments().size() - 1; i++) {
            //remove all fragments
            fragmentManager.beginTransaction()
                    .remove(fragmentManager.getFragments().get(i))
                    .commit();
        }
        // Pop the back stack entries inclusively
        for (int i = 0; i <= fragmentManager.getFragments().size() - 1; i++) {
            // popBackStack with an id and POP_BACK_STACK_INCLUSIVE pops back to the entry with
            // that id, and that entry too; the loop index serves as the id.
            fragmentManager.popBackStack(i, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }
}
