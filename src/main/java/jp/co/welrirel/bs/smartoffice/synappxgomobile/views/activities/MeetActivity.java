/*
 * Hosts a three-tab pager (meeting, files, control) for one meeting whose data arrives in the
 * launch extras, and gives every tab fragment that same extras bundle. The Navigator singleton
 * receives the tab layout and the fragment manager. Tab switches requested by the "Control" extra
 * at creation, or by the "Destination" extra of later intents, then go through it. While the
 * activity is resumed, NFC foreground dispatch sends matching tag intents back to this instance
 * through a single-top pending intent. loadNFCdata looks up device details for a stored NFC id and
 * passes the result to the currently shown files fragment.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.PatternMatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.backend.DataReader;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.DeviceDataItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.FragmentUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.NfcData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProfileData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProgressDialogUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.meet.MeetItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.MarvelApiCallbacks;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.GetDeviceDetailsTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.navigation.NavConsts;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.navigation.Navigator;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.navigation.TabInfo;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.adapters.TabPagerAdapter;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.ControlFragment;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.MeetingFragment;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.SharingFragment;

/**
 * This activity manages Meet, Files and control tab fragments
 */

public class MeetActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Passed as the auto-dismiss duration of the download-timeout dialog shown in onCreate.
     */
    private static final int SHOW_DIALOG_DURATION = 5000;

    /**
     * Assigned in onCreate, so it holds the most recently created instance.
     */
    public static MeetActivity meetActivity;
    /**
     * Set true in onStart and onResume; it is set false only in onStop.
     */
    public static Boolean isVisible = false;
    private ProfileData profileData;
    private TabLayout tabLayout;
    private TabPagerAdapter tabAdapter;
    private List<TabInfo> tabInfoList = new ArrayList<>();
    private SharedPreferences sharedPrefrences;
    private NfcData nfcData;
    private DeviceDataItem deviceDataItem;
    private String meetId;
    private String meetRawId;
    /**
     * The launch extras. The same instance goes to all three tabs and is returned, with
     * IsManualBack added, when the back button is pressed.
     */
    private Bundle bundle;
    private String meetingOrganizerEmailID;
    /**
     * Records that foreground dispatch was enabled, so disableForegroundDispatch acts only after a
     * matching enable.
     */
    private boolean isReceiveNfc = false;
    private String requestType = "";
    private String webConference = null;

    ProgressDialogUtils progressDialogUtils;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        meetActivity = this;
        setContentView(R.layout.activity_meet);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        TextView textViewMeetingName = (TextView) findViewById(R.id.meeting_title);
        ImageButton imageBackMeeting = (ImageButton) findViewById(R.id.meeting_back_button);
        imageBackMeeting.setOnClickListener(this);

        // Launch requires extras holding a MeetItem with an organizer, because the lines below use
        // them without null checks.
        bundle = getIntent().getExtras();
        MeetItem meetItem = bundle.getParcelable("MeetItem");
        nfcData = bundle.getParcelable("NfcData");
        deviceDataItem = bundle.getParcelable("DeviceDataItem");
        requestType = bundle.getString("RequestType", "");
        webConference = bundle.getString("webConference","");

        textViewMeetingName.setText(meetItem.getMeetName());
        meetRawId = meetItem.getMeetId();
        meetId = meetItem.getMeetiCalUid();
        meetingOrganizerEmailID = meetItem.getOrganizer().getUserEmail();

        sharedPrefrences = getSharedPreferences("MarvelMobile", Context.MODE_PRIVATE);
        profileData = ProfileData.getInstance(sharedPrefrences);
        // build the progress dialog
        progressDialogUtils = new ProgressDialogUtils(MeetActivity.this);

        // The flag is explicitly cleared in the else branch, so the window only keeps the screen
        // on when the profile setting asks for it.
        if (profileData.getMeetControlSleep()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Insertion order sets the pager positions: meeting at 0, files at 1, control at 2.
        tabInfoList.add(new TabInfo(NavConsts.Destination.MEET_TAB,
                                    getString(R.string.tab_name_meet),
                                    MeetingFragment.class,
                                    bundle));
        tabInfoList.add(new TabInfo(NavConsts.Destination.SHARE_TAB,
                                    getString(R.string.tab_name_files),
                                    SharingFragment.class,
                                    bundle));
        tabInfoList.add(new TabInfo(NavConsts.Destination.CONTROL_TAB,
                                    getString(R.string.tab_name_control),
                                    ControlFragment.class,
                                    bundle));

        tabAdapter = new TabPagerAdapter(getSupportFragmentManager(), tabInfoList);
        viewPager.setAdapter(tabAdapter);

        tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        tabLayout.setupWithViewPager(viewPager);

        // Navigator must get this activity's tabs and fragment manager before any updateData or
        // navigate call, both here and in onNewIntent.
        Navigator navigator = Navigator.getInstance();
        navigator.setTabConfig(this, tabLayout, tabInfoList);
        navigator.setFragmentManager(getSupportFragmentManager());


        // The "Control" extra chooses the starting tab. CONTROL_TAB refreshes that tab's data and
        // switches to it. MEET_TAB shows a no-remote-control error and stays on the default tab.
        // An empty or any other value leaves the default tab.
        if (bundle != null) {
            String clickType = bundle.getString("Control", "");

            if (clickType.equals(NavConsts.Destination.CONTROL_TAB.name())) {
                navigator.updateData(NavConsts.Destination.CONTROL_TAB, bundle);
                navigator.navigate(NavConsts.Destination.CONTROL_TAB, bundle);
            } else if (clickType.equals(NavConsts.Destination.MEET_TAB.name())) {
                Utils.showDialog(this, getString(R.string.error_msg_no_remote_control));
            }
        }

        // Shows the notice once: the flag is reset and saved to preferences right after the dialog
        // is shown.
        if (profileData.isDownloadTimeOut()) {
            Utils.showAutoDismissDialog(this, R.layout.file_share_timeout_dialog, SHOW_DIALOG_DURATION);
            profileData.setDownloadTimeOut(false);
            profileData.setProfileData(sharedPrefrences);
        }
        Utils.vanillaSupport(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Portrait is requested again on both resume and pause.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // NFC dispatch is enabled only while the activity is in the foreground and is undone in
        // onPause.
        enableForegroundDispatch();
        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        disableForegroundDispatch();
        isVisible = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        isVisible = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isVisible = false;
    }

    /**
     * Posts to the UI thread, so any thread may call it. A null message shows nothing, and a null
     * title gives an untitled dialog. Any exception from show() is printed and swallowed.
     */
    public void ToastNotify(final String notificationMessage, final String notificationTitle) {
        runOnUiThread(new Runnable() {

            public void run() {
                if (notificationMessage != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MeetActivity.this);
                    if (null != notificationTitle)
                        builder.setTitle(notificationTitle);
                    builder.setMessage(notificationMessage);
                    builder.setPositiveButton(android.R.string.ok, null);
                    try {
                        builder.show();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Returns RESULT_OK with the original extras plus IsManualBack=true. When there are no
        // extras, the result intent is empty.
        if(v.getId() == R.id.meeting_back_button) {
            Intent returnIntent = new Intent();
            if(bundle != null) {
                bundle.putBoolean("IsManualBack",true);
                returnIntent.putExtras(bundle);
            }
            setResult(RESULT_OK, returnIntent);
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Reached when an intent targets the existing top instance, including NFC dispatch through
        // the single-top pending intent. It reads the "Destination" key, not the "Control" key
        // used in onCreate.
        super.onNewIntent(intent);
        Navigator navigator = Navigator.getInstance();
        Bundle bundle = intent.getExtras();
        String clientId = bundle.getString("Destination", "");

        // CONTROL_TAB and MEET_TAB each refresh that tab's data and then switch to it; any other
        // value changes nothing.
        if (clientId.equals(NavConsts.Destination.CONTROL_TAB.name())) {
            navigator.updateData(NavConsts.Destination.CONTROL_TAB, bundle);
            navigator.navigate(NavConsts.Destination.CONTROL_TAB, bundle);
        }
        else if(clientId.equals(NavConsts.Destination.MEET_TAB.name())) {
            navigator.updateData(NavConsts.Destination.MEET_TAB, bundle);
            navigator.navigate(NavConsts.Destination.MEET_TAB, bundle);
        }
    }


    private void enableForegroundDispatch() {
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        PendingIntent pendingIntent = createPendingIntent();
        IntentFilter tech = new IntentFilter();
        IntentFilter url = new IntentFilter();
        tech.addAction(NfcAdapter.ACTION_NDEF_DISCOVERED);
        url.addAction(NfcAdapter.ACTION_NDEF_DISCOVERED);

        try {
            tech.addDataType("application/x-vnd.sharp.mfp-wireless-settings");

            url.addDataScheme("https");
            url.addDataAuthority(getString(R.string.nfc_url_domain), null);
            url.addDataPath(getString(R.string.nfc_url_prefix), PatternMatcher.PATTERN_PREFIX);
        } catch (IntentFilter.MalformedMimeTypeException ignored) { }

        IntentFilter[] intentFilter = new IntentFilter[]{ tech, url };

        // Devices without NFC return a null adapter, so nothing is registered. The flag is still
        // set, and disable re-checks the adapter.
        if (nfcAdapter != null)
            nfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFilter, null);

        isReceiveNfc = true;
    }

    private void disableForegroundDispatch() {
        if (isReceiveNfc) {
            NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
            if (nfcAdapter != null)
                nfcAdapter.disableForegroundDispatch(this);
            isReceiveNfc = false;
        }
    }

    /**
     * Targets this same activity class. SINGLE_TOP delivers the tag to the existing top instance
     * through onNewIntent instead of creating a new one. FLAG_MUTABLE lets the system add the tag
     * extras to the intent.
     */
    private PendingIntent createPendingIntent() {
        Intent pendingIntent = new Intent(this, getClass());
        pendingIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return PendingIntent.getActivity(this, 0, pendingIntent, PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Prefers the display NFC id and falls back to the MFP id only when the display id is empty.
     * For example, a display id of "" and an MFP id of null leads to the error dialog. The display
     * id itself must not be null, because isEmpty is called on it.
     */
    public void loadNFCdata() {
        String nfcId = "";

        if(!profileData.getNfcForDisplay().isEmpty()) {
            nfcId = profileData.getNfcForDisplay();
        } else {
            nfcId = profileData.getNfcForMfp();
        }

        if(nfcId != null) {
            final NfcData nfcData = new NfcData();
            nfcData.setNfcId(nfcId);
            getDeviceDetailsTask(DataReader.Type.NFC, nfcData, true);
        } else {
            Utils.showDialog(this, getString(R.string.error_nfc_data_empty_or_incorrect));
        }
    }

    /**
     * The callback casts the response to DeviceDataItem and the current fragment to
     * SharingFragment, so this must run while the files tab is the current fragment.
     */
    private void getDeviceDetailsTask(DataReader.Type type, final NfcData nfcData, final boolean isForegroundNfc) {
        String auth0token = profileData.getAuth0Token();

        GetDeviceDetailsTask deviceDetailTask = new GetDeviceDetailsTask(this,auth0token, type, nfcData.getNfcId());

        deviceDetailTask.registerOnFinishCallBackListener(new MarvelApiCallbacks(this, progressDialogUtils) {

            @Override
            public void onResponse(Object response, Context context) {

                DeviceDataItem deviceDataItem = (DeviceDataItem)response;
                SharingFragment sharingFragment = (SharingFragment)FragmentUtils.getCurrentFragment((AppCompatActivity)context);
                sharingFragment.nfcSuccess(deviceDataItem, nfcData, isForegroundNfc);

            }
        });

        // The listener is registered before execute, so the result always has a receiver.
        deviceDetailTask.execute();
    }
}
