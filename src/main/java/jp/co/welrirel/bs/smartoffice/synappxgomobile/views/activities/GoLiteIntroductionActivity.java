/*
 * Lets the user choose between using the app without logging in or with login, stores that choice
 * in ProfileData and routes to EulaActivity, MainActivity or IntroductionActivity depending on the
 * stored intro and EULA flags. While resumed, it registers NFC foreground dispatch for a MIME type
 * and an https URL prefix. It shows a non-cancelable no-license dialog when launched with extra
 * "islicensed" equal to "none", or when a token exists and the role is "none" or was modified.
 * Tapping a hidden button five times opens UserRoleSettingsActivity. Canceled and dialog flags
 * survive recreation through the saved state.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProfileData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.auth0Services.Auth0Login;

public class GoLiteIntroductionActivity extends Activity implements View.OnClickListener {

    private FrameLayout btnGoLite;
    private Button btnNoLogin;
    private Button btnGoLogin;
    protected Context vCheckcontext;
    private SharedPreferences sharedPrefrences;
    private ProfileData profileData;
    private TextView tvNoLogin;
    private boolean isReceiveNfc = false;
    private Bundle bundle;
    private Button hiddenRoleSettings;
    /**
     * Tap count for the hidden role button; it is never reset, so only the fifth tap opens the
     * settings screen and later taps do nothing.
     */
    private int cntMe;
    private boolean isCanceled = Boolean.FALSE;
    private boolean  isCanceledNtwrkDialog = Boolean.FALSE;
    private boolean  isShowingDialog = Boolean.FALSE;
    private AlertDialog alertDialog;
    /**
     * The empty default keeps the equalsIgnoreCase check below safe when there are no extras or no
     * "islicensed" key.
     */
    private String licenseInfo = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_go_free_introduction);
        btnGoLite = (FrameLayout) findViewById(R.id.frame_layout_go_lite);
        btnGoLite.setOnClickListener(this);
        btnGoLogin = (Button) findViewById(R.id.go_login);
        btnGoLogin.setOnClickListener(this);
        btnNoLogin = (Button) findViewById(R. id.go_no_login);
        btnNoLogin.setOnClickListener(this);
        tvNoLogin = (TextView) findViewById(R.id.tv_no_login);
        tvNoLogin.setOnClickListener(this);
        sharedPrefrences = getSharedPreferences("MarvelMobile", 0);
        profileData = ProfileData.getInstance(sharedPrefrences);
        bundle = getIntent().getExtras();

        hiddenRoleSettings = (Button) findViewById(R.id.setRoleBtn);
        hiddenRoleSettings.setOnClickListener(this);

        if(savedInstanceState != null) {
            isCanceled = savedInstanceState.getBoolean("IS_CANCELED",false);
            isCanceledNtwrkDialog = savedInstanceState.getBoolean("IS_CANCELED_NETWORK_DIALOG",false);
            isShowingDialog = savedInstanceState.getBoolean("IS_SHOWING_UTILS_DIALOG",false);
        }

        if(bundle != null) {
           licenseInfo=bundle.getString("islicensed", "");
        }

        // Example: launched with islicensed set to "NONE", the dialog shows right away, because
        // the comparison ignores case.
        if(licenseInfo.equalsIgnoreCase("none"))
            showDialog();

        Utils.vanillaSupport(this);
    }

    public void showDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(getString(R.string.msg_login_no_license))
                .setCancelable(false)
                .setPositiveButton(R.string.btn_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // OK clears the stored user data before logging out, which
                                // EulaActivity's version of this dialog does not do.
                                profileData.clearUserData(sharedPrefrences);
                                dialog.dismiss();
                                Auth0Login auth0Login = new Auth0Login();
                                auth0Login.logout(GoLiteIntroductionActivity.this);
                            }
                        });
        alertDialog = alertDialogBuilder.show();
        alertDialog.show();
    }

    /**
     * Enables NFC foreground dispatch and shows the no-license dialog when needed.
     */
    @Override
    protected void onResume() {
        // Registered before super.onResume and undone in onPause, so dispatch is active only while
        // this screen is in front.
        enableForegroundDispatch();
        super.onResume();

        // An empty token means no one is logged in, so the dialog appears only for a logged-in
        // user whose role is "none" or was modified; getAuth0Token and getRole must not return
        // null.
        if (!profileData.getAuth0Token().isEmpty() && (profileData.getRole().equalsIgnoreCase("none") || profileData.getRoleModified())) {
            showDialog();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The local dialog is closed on pause; onResume builds it again if the role condition
        // still holds.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        if (Utils.isDialogShowing()) {
            isShowingDialog = Boolean.TRUE;
        } else {
            isShowingDialog = Boolean.FALSE;
        }
        Utils.dismissDialog();
        disableForegroundDispatch();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("IS_CANCELED", isCanceled);
        outState.putBoolean("IS_CANCELED_NETWORK_DIALOG", isCanceledNtwrkDialog);
        outState.putBoolean("IS_SHOWING_UTILS_DIALOG", isShowingDialog);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // All three no-login controls choose the free version and go_login chooses paid; the
            // choice is saved before navigationGo reads it back.
            case R.id.frame_layout_go_lite:
            case R.id.go_no_login:
            case R.id.tv_no_login:
                profileData.setFreeVersion(true);
                profileData.setProfileData(sharedPrefrences);
                navigationGo();
                break;
            case R.id.go_login:
                profileData.setFreeVersion(false);
                profileData.setProfileData(sharedPrefrences);
                navigationGo();
                break;
            case R.id.setRoleBtn:
                cntMe++;
                if (cntMe == 5) {
                    startActivity(new Intent(this, UserRoleSettingsActivity.class));
                }
                break;
        }
    }

    /**
     * Free users go to EulaActivity until the EULA is accepted, then to MainActivity. Paid users
     * go to IntroductionActivity until the marvel intro is seen, then to EulaActivity until the
     * EULA is accepted, then to IntroductionActivity. Example: a paid user who has seen the intro
     * but not accepted the EULA goes to EulaActivity with the extras. This activity is not
     * finished, so Back returns here.
     */
    private void navigationGo() {
        if (profileData.isFreeVersion()) {
            if (!profileData.isEULA()) {
                Intent eulaIntent = new Intent(GoLiteIntroductionActivity.this, EulaActivity.class);
                if(bundle != null) {
                    // Forwards the current intent's extras, the same extras bundle was read from.
                    eulaIntent.putExtras(this.getIntent().getExtras());
                }
                startActivity(eulaIntent);
            } else {
                Intent introIntent = new Intent(GoLiteIntroductionActivity.this, MainActivity.class);
                startActivity(introIntent);
            }
        } else if (!profileData.isMarvelIntro()) {
            Intent introIntent = new Intent(GoLiteIntroductionActivity.this, IntroductionActivity.class);
            startActivity(introIntent);
        } else if (!profileData.isEULA()) {
            Intent eulaIntent = new Intent(GoLiteIntroductionActivity.this, EulaActivity.class);
            if(bundle != null) {
                eulaIntent.putExtras(this.getIntent().getExtras());
            }
            startActivity(eulaIntent);
        } else {
            // The no-role branch and the role branch both start IntroductionActivity.
            if (profileData.getRole() == null || profileData.getRole().equals("") ||
                    profileData.getRole().equalsIgnoreCase("none") ) {
                //if no role is assigned
                Intent introIntent = new Intent(GoLiteIntroductionActivity.this, IntroductionActivity.class);
                startActivity(introIntent);
            } else {
                Intent introIntent = new Intent(GoLiteIntroductionActivity.this, IntroductionActivity.class);
                startActivity(introIntent);
            }
        }
    }

    /**
     * Receives intents delivered while this activity is on top.
     *
     * @param intent the delivered intent
     */
    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);
    }

    /**
     * Register the application to receive NFC events of a specified type.
     */
    private void enableForegroundDispatch() {

        // Null on devices without NFC; the filters are then built but never registered.
        NfcAdapter mNfcAdapter = NfcAdapter.getDefaultAdapter(this);

        final PendingIntent pendingIntent = createPendingIntent();
        final IntentFilter[] filters = new IntentFilter[2];
        IntentFilter filter = new IntentFilter();
        IntentFilter webFilter = new IntentFilter();
        filter.addAction(NfcAdapter.ACTION_NDEF_DISCOVERED);
        webFilter.addAction(NfcAdapter.ACTION_NDEF_DISCOVERED);

        // If addDataType throws, the https filter stays without scheme, authority and path, and
        // the exception is swallowed.
        try {
            filter.addDataType("application/x-vnd.sharp.mfp-wireless-settings");
            webFilter.addDataScheme("https");
            webFilter.addDataAuthority(getString(R.string.nfc_url_domain), null);
            // Pattern type 1 is a prefix match, so any path starting with the configured prefix is
            // accepted.
            webFilter.addDataPath(getString(R.string.nfc_url_prefix), 1);

        } catch (IntentFilter.MalformedMimeTypeException e) {
            // ignored
        }
        filters[0] = filter;
        filters[1] = webFilter;


        if (mNfcAdapter != null) {
            mNfcAdapter.enableForegroundDispatch(this, pendingIntent, filters, null);

        }
        isReceiveNfc = true;
    }

    /**
     * Disable the foreground dispatch. This is done when the activity is
     * paused.
     */
    private void disableForegroundDispatch() {
        // The guard makes calls without a prior enable, or repeated calls, do nothing.
        if (isReceiveNfc) {

            NfcAdapter mNfcAdapter = NfcAdapter.getDefaultAdapter(this);

            if (mNfcAdapter != null) {
                mNfcAdapter.disableForegroundDispatch(this);
            }

            isReceiveNfc = false;
        }
    }

    /**
     * Create a PendingIntent for a foreground dispatch.
     *
     * @return the configured PendingIntent
     */
    private PendingIntent createPendingIntent() {
        // SINGLE_TOP delivers a scanned tag to onNewIntent of this running instance instead of
        // starting a new copy.
        final Intent intent = new Intent(this, getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }
}
