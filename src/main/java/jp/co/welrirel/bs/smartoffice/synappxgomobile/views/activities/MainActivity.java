package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.navigation.NavigationView;
import com.microsoft.windowsazure.messaging.NotificationHub;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.FirebaseService;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.RegistrationIntentService;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.DeviceDataItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.FragmentUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProfileData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.auth0Services.Auth0Login;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.notificationServices.CustomNotificationListener;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.navigation.NavData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.navigation.NavManager;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.meet.AdhocMeetingFragment;

/**
 * Hosts the main navigation graph under a shared toolbar and a drawer. The start screen follows
 * the account state: the free hub, the building-admin tag list, the setup wizard or home.
 */
public class MainActivity extends DataReaderActivity implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {

    /**
     * True only while this activity is started; push messages are shown here then.
     */
    public static Boolean isVisible = false;
    /**
     * The latest instance, set in onCreate only, never in the constructor.
     */
    public static MainActivity mainActivity;

    private SharedPreferences sharedPreferences;
    private ProfileData profileData;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = getSharedPreferences("MarvelMobile", Context.MODE_PRIVATE);
        profileData = ProfileData.getInstance(sharedPreferences);

        // A sign-in without licence goes to the intro screen, which shows the no-licence dialog
        // and signs out.
        if ("none".equalsIgnoreCase(getIntent().getStringExtra("IsLicense"))) {
            startActivity(new Intent(this, GoLiteIntroductionActivity.class));
            finish();
            return;
        }

        // Callers restart this activity without finishing the old one; NavManager follows only
        // the newest instance, so an older one is closed.
        if (mainActivity != null && mainActivity != this) {
            mainActivity.finish();
        }
        mainActivity = this;

        setContentView(R.layout.activity_main);
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        findViewById(R.id.btnmenu).setOnClickListener(this);
        Utils.vanillaSupport(this);

        Utils.saveStartDestinationId(this);
        setStartDestination();
        NavManager.getInstance().initNavGraph((NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment), R.xml.nav_graph);
        routeIntent(getIntent());

        // Notification channels exist from Android 8.0 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            FirebaseService.createChannelAndHandleNotifications(getApplicationContext());
        }
        // Messages the notification hub delivers itself are shown by this listener.
        NotificationHub.setListener(new CustomNotificationListener());
        if (!profileData.isFreeVersion()) {
            if (profileData.getAuth0Token().isEmpty()) {
                new Auth0Login().login(this);
            } else {
                startService(new Intent(this, RegistrationIntentService.class));
            }
        }
    }

    /**
     * Stores the start destination that initNavGraph opens: the free graph, the building-admin
     * list, home after card setup, otherwise the wizard step stored last (0 = the wizard start).
     */
    private void setStartDestination() {
        int start = NavData.getStartDestinationId(this);
        if (profileData.isFreeVersion()) {
            start = R.id.free_nav_graph;
        } else if ("BA".equalsIgnoreCase(profileData.getRole())) {
            start = R.id.adminTagSetupFragment_ba;
        } else if (profileData.getIsCardSetup()) {
            start = R.id.homeFragment;
        } else if (start == R.id.free_nav_graph || start == R.id.adminTagSetupFragment_ba || start == R.id.homeFragment) {
            start = 0;
        }
        NavData.setStartDestinationId(this, start);
    }

    /**
     * Opens the screen a launch intent asks for: a background tap on an MFP or display, a file or
     * URL shared during a meeting, or the Zoom authorization callback.
     */
    private void routeIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null && extras.getBoolean("IsBackgroundNfcFromShare")) {
            DeviceDataItem deviceDataItem = extras.getParcelable("DeviceDataItem");
            Bundle bundle = new Bundle();
            bundle.putParcelable("DeviceDataItem", deviceDataItem);
            bundle.putParcelable("NfcData", extras.getParcelable("NfcData"));
            bundle.putBoolean("isBackgroundTap", true);
            String meetShareSetup = profileData.getMeetShareSetup();
            if (deviceDataItem.getDeviceType().equalsIgnoreCase("mfp")) {
                NavManager.getInstance().navigateToView(profileData.getIsMfpConfigured() ? R.id.scanPrintReleaseMainFragment : R.id.free_nav_graph, bundle);
            } else if ("AlwaysMeet".equalsIgnoreCase(meetShareSetup)) {
                NavManager.getInstance().navigateToView(R.id.meetingListFragment, bundle);
            } else if ("MeetPromptMe".equalsIgnoreCase(meetShareSetup)) {
                NavManager.getInstance().navigateToView(R.id.meetShareSelectionFragment, bundle);
            } else if ("AlwaysShare".equalsIgnoreCase(meetShareSetup)) {
                startActivity(new Intent(this, ShareActivity.class).putExtras(bundle));
                finish();
            }
        } else if (extras != null && extras.getBoolean("IsExternalShareUrlToMeet")) {
            NavManager.getInstance().navigateToView(R.id.meetingListFragment, extras);
        } else if (Intent.ACTION_VIEW.equals(intent.getAction())
                && "synappxgo://zoom/settings/callback/".equalsIgnoreCase(intent.getDataString())
                && AdhocMeetingFragment.class.getName().equals(profileData.getZoomRedirectFlag())) {
            // No arguments, so the meeting screen restores its saved form from this VIEW intent.
            NavManager.getInstance().navigateToView(R.id.adhocMeetingFragment);
        } else if (Intent.ACTION_VIEW.equals(intent.getAction())
                && "synappxgo://zoom/settings/callback/".equalsIgnoreCase(intent.getDataString())
                && profileData.getIsCardSetup()) {
            // The login was started from the Meet and Share settings, which re-check the link on
            // resume (in the wizard, the stored start is that step already).
            NavManager.getInstance().navigateToView(R.id.meetShareSetupFragment);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        isVisible = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isVisible = true;
        // The tag that launched the app (forwarded by the splash or licence screen) is read once,
        // after super.onResume has looked up the NFC adapter. As from the NFC service, the intent's
        // data is the tag's first record.
        Tag tag = getIntent().getParcelableExtra("KEY_EXTRA_TYPE");
        if (getIntent().getBooleanExtra("KEY_EXTRA_NFC", false) && tag != null) {
            getIntent().removeExtra("KEY_EXTRA_NFC");
            Intent tagIntent = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
            Ndef ndef = Ndef.get(tag);
            if (ndef != null && ndef.getCachedNdefMessage() != null) {
                tagIntent.setData(ndef.getCachedNdefMessage().getRecords()[0].toUri());
            }
            onNewIntent(tagIntent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isVisible = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isVisible = false;
    }

    /**
     * The base class handles the QR and chooser results (9996, 9999); every result also goes to
     * the current fragment, which started it on this activity or reads the QR and chooser results
     * too (the meeting list does).
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment currentFragment = FragmentUtils.getCurrentFragment(this);
        if (currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnmenu) {
            // Signed-in users get settings and sign-out; everyone else gets sign-in.
            boolean signedIn = !profileData.isFreeVersion() && !profileData.getAuth0Token().isEmpty();
            Menu menu = navigationView.getMenu();
            menu.findItem(R.id.nav_settings).setVisible(signedIn);
            menu.findItem(R.id.nav_sign_out).setVisible(signedIn);
            menu.findItem(R.id.nav_sign_in).setVisible(!signedIn);
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        drawerLayout.closeDrawer(GravityCompat.START);
        switch (item.getItemId()) {
            case R.id.nav_settings:
                FragmentUtils.navigateToDestination("Main_settings", null, this);
                break;
            case R.id.nav_sign_in:
                new Auth0Login().login(this);
                break;
            case R.id.nav_sign_out:
                new Auth0Login().logout(this);
                break;
        }
        return true;
    }

    /**
     * Can be called from any thread; the dialog is built on the UI thread. A null message shows
     * nothing and a null title leaves the title out.
     */
    public void ToastNotify(final String notificationMessage, final String notificationTitle) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (notificationMessage != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    if (notificationTitle != null) {
                        builder.setTitle(notificationTitle);
                    }
                    builder.setMessage(notificationMessage);
                    builder.setPositiveButton(android.R.string.ok, null);
                    try {
                        builder.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Looks up the check-in tag id stored by the hidden settings, as a QR code for that id would.
     */
    public void loadCheckinNFCdata() {
        String id = profileData.getNfcForCheckin();
        if (id == null || id.isEmpty()) {
            Utils.showDialog(this, getString(R.string.error_nfc_data_empty_or_incorrect));
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("qrcode", true);
        intent.setData(Uri.parse("https://" + getString(R.string.qr_code_url_domain) + "/?id=" + id));
        onNewIntent(intent);
    }

    /**
     * Sign-in failed: falls back to the free version.
     */
    public void authFailedNavigation() {
        profileData.setFreeVersion(true);
        profileData.setProfileData(sharedPreferences);
        restart(null);
    }

    /**
     * Sign-in succeeded: role "none" means no licence and the free version, any other role the
     * signed-in version. May run off the UI thread.
     */
    public void auth0NavigationSetup(ProfileData profileData, Context context) {
        boolean noLicense = profileData.getRole().equalsIgnoreCase("none");
        profileData.setFreeVersion(noLicense);
        profileData.setProfileData(sharedPreferences);
        restart(noLicense ? "none" : null);
    }

    /**
     * Signed out (user data already cleared): the intro screen offers the free version or a new
     * sign-in.
     */
    public void auth0LogoutNavigation() {
        Intent intent = new Intent(this, GoLiteIntroductionActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Starts a fresh instance, which picks the start screen from the profile as it is now.
     */
    private void restart(String isLicense) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (isLicense != null) {
            intent.putExtra("IsLicense", isLicense);
        }
        startActivity(intent);
        finish();
    }
}
