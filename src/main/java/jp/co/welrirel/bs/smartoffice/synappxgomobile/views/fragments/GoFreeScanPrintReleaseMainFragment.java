/*
 * Shows the scan and copy entry screen and adapts the activity's shared header to it. onCreateView
 * inflates the two buttons, then changes views in the host activity. In the free version it shows
 * the menu button and the lite title; otherwise it shows back and refresh and wires them to this
 * fragment. In both modes it hides the print-settings, favourites and admin-skip controls. onClick
 * sends scan and copy to their screens through NavManager, back to the activity, and refresh to
 * Utils.goToDocFragment. Orientation unlocking comes from FullOrientationFragment on resume.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.NfcData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProfileData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.navigation.NavManager;

public class GoFreeScanPrintReleaseMainFragment extends FullOrientationFragment implements View.OnClickListener {
    private Activity activity;
    private View view;

    private Context context;
    private Button btnFreeScan, btnFreeCopy, btnFreePrint, btnFreePrintFromCloud;
    private ImageView buttonMenu, buttonBack, buttonRefresh,btnAddFav,btnShowFavList;
    private ImageView buttonPrintSettings;
    private ProfileData profileData;
    private TextView title;
    private ImageButton btnAdminSkip;
    String workspaceName = "", workspaceId = "";
    private static String deviceIp, deviceName, deviceId, deviceLocation;
    public static NfcData nfcData;
    private TextView settings;
    private static Boolean backgroundNfcTap = false;
    private SharedPreferences sharedPreferences;
    private String printSettings;
    private View llPrint, llScan;
    private long nfcTime;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_go_free_scan_print_release_main, container, false);
        context = getContext();

        activity = getActivity();
        // Opens the same "MarvelMobile" store used by the settings dialog, so ProfileData reflects
        // what was saved there.
        sharedPreferences = activity.getSharedPreferences("MarvelMobile", Context.MODE_PRIVATE);
        profileData = ProfileData.getInstance(this.sharedPreferences);

        //top screen header
        buttonMenu = activity.findViewById(R.id.btnmenu);
        // These header views are found on the activity, not in this fragment's layout, so the
        // visibility and listeners set below change the activity's shared header.
        buttonBack = activity.findViewById(R.id.btnback);
        buttonRefresh = activity.findViewById(R.id.btn_refresh);
        title = activity.findViewById(R.id.tvTitleScreen);

        // Back and refresh get this fragment as listener only in the full version; in the free
        // version they are hidden and get no listener from here.
        if(profileData.isFreeVersion()){
            buttonMenu.setVisibility(View.VISIBLE);
            buttonBack.setVisibility(View.GONE);
            buttonRefresh.setVisibility(View.GONE);
            title.setText(R.string.go_lite_version_tittle);
        }else{
            buttonMenu.setVisibility(View.GONE);
            buttonBack.setVisibility(View.VISIBLE);
            buttonBack.setOnClickListener(this);
            buttonRefresh.setVisibility(View.VISIBLE);
            buttonRefresh.setOnClickListener(this);
            title.setText(R.string.go_scan_copy_title);
        }

        // Print settings, both favourites buttons and the admin-skip button are hidden in every
        // mode.
        buttonPrintSettings = activity.findViewById(R.id.btn_PrintSettings);
        buttonPrintSettings.setVisibility(View.GONE);

        btnAddFav = activity.findViewById(R.id.btn_add_favorites);
        btnAddFav.setVisibility(View.GONE);

        btnShowFavList = activity.findViewById(R.id.btn_show_favorites);
        btnShowFavList.setVisibility(View.GONE);

        btnFreeScan = view.findViewById(R.id.btn_free_scan);
        btnFreeScan.setOnClickListener(this);

        btnFreeCopy = view.findViewById(R.id.btn_free_copy);
        btnFreeCopy.setOnClickListener(this);

        btnAdminSkip = activity.findViewById(R.id.adminSkip);
        btnAdminSkip.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_free_scan:
                //show scan form
                if(getActivity() != null){
                    // Navigation uses the action ids declared for this fragment, through the
                    // shared NavManager singleton.
                    NavManager.getInstance().navigateToView(R.id.action_goFreeScanPrintReleaseMainFragment_to_goLiteScanFragment);
                }
                break;
            case R.id.btn_free_copy:
                //show copy form
                NavManager.getInstance().navigateToView(R.id.action_goFreeScanPrintReleaseMainFragment_to_copyFragment);
                break;
            case R.id.btnback:
                // Back hands off to the activity's own back handling.
                activity.onBackPressed();
                break;
            case R.id.btn_refresh:
                // Refresh passes this screen's preferences and profile to Utils.goToDocFragment.
                Utils.goToDocFragment(activity, sharedPreferences, profileData);
                break;
        }
    }

    @Override
    public void onResume() {
        // Calling super keeps FullOrientationFragment's orientation request running on every
        // resume.
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
