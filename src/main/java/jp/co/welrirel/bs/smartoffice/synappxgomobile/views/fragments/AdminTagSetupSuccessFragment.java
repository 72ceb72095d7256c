/*
 * Shows a confirmation screen after an admin tag setup, then moves on by itself. The setup values
 * arrive as fragment arguments; onCreateView copies them into text views and hides or re-icons
 * rows based on the device type. It also adjusts toolbar controls that belong to the hosting
 * activity. Each onResume posts a navigation step that runs after DELAY milliseconds, and onPause
 * cancels it, so the screen advances only while it stays in the foreground.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.FragmentUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProfileData;

public class AdminTagSetupSuccessFragment extends ConfigurableFragment {

    private Activity activity;
    private SharedPreferences sharedPrefrences;

    private ProfileData profileData;
    private String space;
    private String ioTAgent;
    private String nfcId;
    private String deviceType;
    private String deviceId;
    private String device;
    private String enable;

    private TextView tvSpace;
    private TextView tvIoTAgent;
    private TextView tvDevice;
    private TextView tvEnable;
    private TextView tvAgentLabel;
    private TextView tvDeviceLabel;

    private Boolean isScanSetup;
    private ImageView buttonBack;
    private ImageView buttonMenu;
    private ImageButton btnAdminSkip;
    private ImageView buttonPrintSettings;
    private ImageButton buttonRefresh;
    /**
     * Wait in milliseconds between resuming and navigating on; at 1500 the success screen stays
     * visible for 1.5 seconds.
     */
    private static final int DELAY = 1500;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the fragment, and the
     * posted runnable runs on that same thread.
     */
    private final Handler handler = new Handler();

    private TextView tittle;
    private TextView settings;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_admin_tag_setup_success, container, false);
        this.activity = getActivity();
        // Profile data is read from the same private preferences file that CloudSetupFragment
        // opens.
        sharedPrefrences = this.activity.getSharedPreferences("MarvelMobile", Context.MODE_PRIVATE);
        profileData = ProfileData.getInstance(sharedPrefrences);

        // Any key missing from the bundle leaves its field null, and setText(null) then shows
        // empty text.
        Bundle b = this.getArguments();
        if (b != null) {
            space = b.getString("Admin_Space");
            ioTAgent = b.getString("Admin_IotAgent");
            device = b.getString("Admin_Device");
            enable = b.getString("Admin_Enable");
            nfcId = b.getString("Nfc_ID");
            deviceType = b.getString("Admin_DeviceType");
            deviceId = b.getString("Admin_DeviceId");
        }
        // These toolbar controls are found on the activity rather than on this view, so the
        // visibility set here stays after this fragment is replaced.
        tittle = activity.findViewById(R.id.tvTitleScreen);
        tittle.setText(R.string.admin_setup_title);
        buttonPrintSettings = activity.findViewById(R.id.btn_PrintSettings);
        buttonPrintSettings.setVisibility(View.GONE);
        buttonMenu = activity.findViewById(R.id.btnmenu);
        buttonBack = activity.findViewById(R.id.btnback);
        buttonMenu.setVisibility(View.GONE);
        buttonBack.setVisibility(View.VISIBLE);
        // Back is shown but disabled, so it cannot be tapped while the automatic navigation is
        // pending.
        buttonBack.setEnabled(false);
        btnAdminSkip = activity.findViewById(R.id.adminSkip);
        btnAdminSkip.setVisibility(View.GONE);
        buttonRefresh = activity.findViewById(R.id.btn_refresh);
        buttonRefresh.setVisibility(View.GONE);

        tvSpace = view.findViewById(R.id.tvSucessSpace);
        tvIoTAgent = view.findViewById(R.id.tvSucessIotAgent);
        tvDevice = view.findViewById(R.id.tvSucessDevice);
        tvDeviceLabel = view.findViewById(R.id.tvSucessDeviceLabel);
        tvEnable = view.findViewById(R.id.tvSucessEnable);
        tvAgentLabel = view.findViewById(R.id.tvSucessIotAgentLabel);
        tvSpace.setText(space);
        tvIoTAgent.setText(ioTAgent);
        tvEnable.setText(enable);

        // With no device name, both the value and its label are hidden rather than leaving an
        // empty row.
        if (device != null) {
            tvDevice.setText(device);
        } else {
            tvDevice.setVisibility(View.GONE);
            tvDeviceLabel.setVisibility(View.GONE);
        }
        // The comparison ignores case, so "MFP" or "CheckIn" also match. "mfp" gets the MFP and
        // scan icons; "checkin" hides the device and agent rows and keeps only the check-in icon;
        // any other type falls to the PC and share icons.
        if (deviceType.equalsIgnoreCase("mfp")) {
            tvDevice.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_device_mfp, 0, 0, 0);
            tvEnable.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_enables_scan, 0, 0, 0);
        } else if (deviceType.equalsIgnoreCase("checkin")) {
            tvDevice.setVisibility(View.GONE);
            tvIoTAgent.setVisibility(View.GONE);
            tvDeviceLabel.setVisibility(View.GONE);
            tvAgentLabel.setVisibility(View.GONE);
            tvEnable.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_enables_checkin_1x, 0, 0, 0);
        } else {
            tvDevice.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_device_pc, 0, 0, 0);
            tvEnable.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_enables_share, 0, 0, 0);
        }
        isScanSetup = profileData.isScanSetup();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The navigation is posted on every resume and cancelled in onPause, so only one is
        // pending at a time; the getActivity check in replaceFragment only skips runs after
        // detach.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                replaceFragment();
            }
        }, DELAY);
    }

    @Override
    public void onPause() {
        // A null token removes every pending callback and message on this handler. Resuming posts
        // a fresh runnable, so the full delay starts again.
        handler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    /**
     * Index 0 is never removed, and the loop bound is read again from getFragments() on each pass.
     * The second loop passes i to popBackStack as a back stack entry id, popping that entry and
     * everything above it.
     */
    private void clearStack(int limit) {
        if (getActivity() != null) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            for (int i = 1; i <= fm.getFragments().size() - limit; i++) {
                fm.beginTransaction()
                        .remove(fm.getFragments().get(i))
                        .commit();
            }
            List<Fragment> fragmentsList = fm.getFragments();
            for (int i = 1; i <= fragmentsList.size() - limit; i++) {
                fm.popBackStack(i, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }
    }

    /**
     * This class's simple name is passed as the source screen, and FragmentUtils picks the
     * destination from it. The getActivity check skips the call once the fragment is detached.
     */
    private void replaceFragment() {
        if (getActivity() != null) {
            FragmentUtils.navigateToDestination(AdminTagSetupSuccessFragment.class.getSimpleName(), null, getContext());
        }
    }

}
