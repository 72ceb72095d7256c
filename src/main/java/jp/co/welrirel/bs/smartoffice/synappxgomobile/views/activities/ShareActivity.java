/*
 * Hosts a two-tab pager, file sharing first and control second, and both tabs get the launching
 * intent's extras as their arguments. onCreate builds the tab list and passes it, with the
 * TabLayout and fragment manager, to the shared Navigator. Depending on the "Control" extra, it
 * then either jumps straight to the control tab or shows an error dialog. Later intents are
 * rerouted in onNewIntent by their "Destination" extra. Static fields expose the newest instance
 * and a foreground flag that the lifecycle callbacks keep updated. Both the back key and the
 * toolbar back button reset the stored share NFC time and reopen MainActivity.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProfileData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.navigation.NavConsts;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.navigation.Navigator;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.navigation.TabInfo;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.adapters.TabPagerAdapter;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.ControlFragment;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.SharingFragment;

/**
 * This activity open when need to share data or to control the display
 */
public class ShareActivity extends DataReaderActivity implements View.OnClickListener {

    private TabLayout tabLayout;
    private TabPagerAdapter tabAdapter;
    /**
     * Entry order is tab order: index 0 is the share tab and index 1 the control tab, as added in
     * onCreate.
     */
    private List<TabInfo> tabInfoList = new ArrayList<>();
    private Bundle bundle = null;
    /**
     * Points at the newest instance from onCreate; nothing in this class clears it.
     */
    public static ShareActivity shareActivity;
    private ProfileData profileData;
    private SharedPreferences sharedPrefrences;
    /**
     * Set true by onStart and onResume and false by onPause and onStop, so it reflects whichever
     * of these callbacks ran last.
     */
    public static Boolean isVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shareActivity = this;
        setContentView(R.layout.activity_share);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ViewPager viewPager = findViewById(R.id.pager);
        TextView toolBarTextView = findViewById(R.id.share_title);
        ImageButton shareBackButton = findViewById(R.id.share_back_button);
        shareBackButton.setOnClickListener(this);
        toolBarTextView.setText(getString(R.string.btn_home_share));
        // The profile singleton is built from this private preferences file, and the same file
        // name is opened by the other activities, so they all read one profile.
        sharedPrefrences = getSharedPreferences("MarvelMobile", Context.MODE_PRIVATE);
        profileData = ProfileData.getInstance(sharedPrefrences);
        // The keep-screen-on choice is read from the profile only at creation; a later change to
        // the setting takes effect the next time this activity is created.
        if (profileData.getMeetControlSleep()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // This is null when the launch intent has no extras; the tabs then get null arguments and
        // the routing block below is skipped.
        bundle = getIntent().getExtras();
        tabInfoList.add(new TabInfo(NavConsts.Destination.SHARE_TAB, getString(R.string.tab_name_files), SharingFragment.class, bundle));
        tabInfoList.add(new TabInfo(NavConsts.Destination.CONTROL_TAB, getString(R.string.tab_name_control), ControlFragment.class, bundle));
        tabAdapter = new TabPagerAdapter(getSupportFragmentManager(), tabInfoList);
        viewPager.setAdapter(tabAdapter);

        tabLayout = findViewById(R.id.sliding_tabs);
        tabLayout.setupWithViewPager(viewPager);

        Navigator navigator = Navigator.getInstance();
        navigator.setTabConfig(this, tabLayout, tabInfoList);
        navigator.setFragmentManager(getSupportFragmentManager());

        if (bundle != null) {
            // A missing key yields "", which matches neither destination name, so nothing is shown
            // or navigated.
            String destination = bundle.getString("Control", "");
            if (destination.equals(NavConsts.Destination.CONTROL_TAB.name())) {
                // Both calls receive the same bundle, and the data update is issued before the
                // switch to the control tab.
                navigator.updateData(NavConsts.Destination.CONTROL_TAB, bundle);
                navigator.navigate(NavConsts.Destination.CONTROL_TAB, bundle);
            } else if (destination.equals(NavConsts.Destination.SHARE_TAB.name())) {
                // A share-tab destination shows an error dialog instead of navigating, and the
                // pager stays on its first tab.
                Utils.showDialog(this, getString(R.string.error_msg_no_remote_control));
            }
        }
        // The timeout notice is shown once. The dialog closes itself after 5000 ms, and the flag
        // is cleared and written back to preferences so the next creation skips it.
        if (profileData.isDownloadTimeOut()) {
            Utils.showAutoDismissDialog(this, R.layout.file_share_timeout_dialog, 5000);
            profileData.setDownloadTimeOut(false);
            profileData.setProfileData(sharedPrefrences);
        }
        Utils.vanillaSupport(this);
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

    @Override
    public void onResume() {
        super.onResume();
        // Portrait is requested again on every resume and pause, not only once at creation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        isVisible = false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Navigator navigator = Navigator.getInstance();
        Bundle extras = intent.getExtras();
        // Unlike onCreate, this reads the "Destination" key. Only the CONTROL_TAB name triggers
        // navigation; any other value, including the "" default, is ignored.
        String destination = extras.getString("Destination", "");
        if (destination.equals(NavConsts.Destination.CONTROL_TAB.name())) {
            navigator.updateData(NavConsts.Destination.CONTROL_TAB, extras);
            navigator.navigate(NavConsts.Destination.CONTROL_TAB, extras);
        }
    }

    /**
     * Despite its name, this shows a modal dialog whose OK button only dismisses it. runOnUiThread
     * lets callers on any thread use it. A null message shows nothing, and a null title leaves the
     * dialog untitled.
     */
    public void ToastNotify(final String notificationMessage, final String notificationTitle) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (notificationMessage != null) {
                    AlertDialog.Builder builder
                            = new AlertDialog.Builder(ShareActivity.this);

                    // Set the title when one is given
                    if (notificationTitle != null) {
                        builder.setTitle(notificationTitle);
                    }
                    builder.setMessage(notificationMessage);
                    builder.setPositiveButton(
                            android.R.string.ok,
                            null);

                    builder.show();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Passing 0 resets the stored share NFC time. The extra tells MainActivity that the user
        // came from this screen, and finish removes this activity from the back stack.
        Utils.saveShareNfcTime(this,0);
        Intent homeIntent = new Intent(this, MainActivity.class);
        homeIntent.putExtra("isShareActivity", "ShareActivity");
        startActivity(homeIntent);
        finish();
    }

    @Override
    public void onClick(View v) {
        // Only the toolbar back button is handled, and it repeats the same steps as onBackPressed.
        switch (v.getId()) {
            case R.id.share_back_button:
                Utils.saveShareNfcTime(this,0);
                Intent homeIntent = new Intent(this, MainActivity.class);
                homeIntent.putExtra("isShareActivity", "ShareActivity");
                startActivity(homeIntent);
                finish();
                break;
        }
    }
}
