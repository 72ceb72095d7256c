/*
 * Shows an introduction screen with OK and Cancel buttons and decides where the user goes next.
 * onCreate first checks connectivity, then either runs a remote version check or, when the
 * launching intent carries the Upgrade extra, resets stored settings through doUpgrade. OK opens
 * the EULA screen until the EULA is accepted, and after that it starts a login. Three dialog flags
 * are saved in onSaveInstanceState and read back in onCreate, so a recreated activity does not
 * prompt again for dialogs the user already dismissed. While resumed, NFC foreground dispatch
 * sends matching NDEF tags back to this activity, and navigationSetup and authFailedNavigation
 * open MainActivity on a cleared task and finish this one.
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
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.PatternMatcher;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.backend.db.RemoteCloseFiles;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.backend.db.ScanDestinationEmails;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.backend.db.ScanDestinationEmailsList;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.NetworkUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProfileData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ScanProperties;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.auth0Services.Auth0Login;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.CheckVersionTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedAuthServices.AuthUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonServices.MobileApiCallbacks;

/**
 * Entry screen that also owns the NFC foreground dispatch for as long as it is resumed, and hosts
 * the callbacks of the version check it starts.
 */
public class IntroductionActivity extends Activity implements View.OnClickListener {

    /**
     * Context passed to versionCheck, kept so that the asynchronous unsupported-version dialog and
     * the store intent use the context the check was started with.
     */
    protected Context vCheckcontext;
    /**
     * Unlabelled role-settings button; tapping it five times opens UserRoleSettingsActivity.
     */
    private Button hiddenRoleSettings;

    /**
     * Counts taps on setRoleBtn. Only the fifth tap opens role settings, and later taps do nothing
     * because the counter is never reset; it is not saved, so it starts at zero again after
     * recreation.
     */
    private int cntMe;
    /**
     * Extras of the launching intent, or null when there are none; they are forwarded to
     * EulaActivity and to the licensed branch of navigationSetup.
     */
    private Bundle bundle;
    private ProfileData profileData;
    private SharedPreferences sharedPrefrences;
    private Button btnOk;
    /**
     * Set once dispatch has been requested, so disableForegroundDispatch only touches the adapter
     * after a matching enable.
     */
    private boolean isReceiveNfc = false;
    private Button btnCancel;
    /**
     * Set when the user picks Cancel on the unsupported-version dialog; it survives recreation and
     * then suppresses further version checks.
     */
    private boolean isCanceled = Boolean.FALSE;
    /**
     * Set only by the OK button of the network-failure dialog; while true, that dialog is not
     * shown again.
     */
    private boolean isCanceledNtwrkDialog = Boolean.FALSE;
    /**
     * Records in onPause whether the Utils network error dialog was visible, so that onCreate can
     * show it again after recreation.
     */
    private boolean isShowingDialog = Boolean.FALSE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduction);
        btnOk = (Button) findViewById(R.id.btnOk);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);
        btnOk.setOnClickListener(this);
        // The same preferences file, "MarvelMobile", is reopened in doUpgrade; ProfileData reads
        // its values from it.
        sharedPrefrences = getSharedPreferences("MarvelMobile", Context.MODE_PRIVATE);
        profileData = ProfileData.getInstance(sharedPrefrences);

        bundle = getIntent().getExtras();

        hiddenRoleSettings = (Button) findViewById(R.id.setRoleBtn);
        hiddenRoleSettings.setOnClickListener(this);


        Boolean doVersionCheck = false, isUpgradeAvailable = false;

        // Flags are restored before any of the decisions below, which depend on them.
        if (savedInstanceState != null) {
            isCanceled = savedInstanceState.getBoolean("IS_CANCELED", false);
            isCanceledNtwrkDialog = savedInstanceState.getBoolean("IS_CANCELED_NETWORK_DIALOG", false);
            isShowingDialog = savedInstanceState.getBoolean("IS_SHOWING_UTILS_DIALOG", false);
        }

        if (getIntent() != null) {
            doVersionCheck = getIntent().getBooleanExtra("doVersionCheck", false);
            isUpgradeAvailable = getIntent().getBooleanExtra("Upgrade", false);
        }

        // Without an active network, neither the version check nor the upgrade runs. For example,
        // Upgrade=true while offline shows only the network dialog, and doUpgrade waits for a
        // later onCreate.
        if (!NetworkUtils.isActiveNetwork(this)) {
            if (!isCanceledNtwrkDialog) {
                showNetworkDialog(this);
            }
        } else {
            // The version check runs only when neither doVersionCheck nor Upgrade is set and the
            // user has not cancelled the update prompt; with Upgrade set, the upgrade path runs
            // instead.
            if (!doVersionCheck && !isUpgradeAvailable && !isCanceled) {
                versionCheck(this);
            }

            if (isUpgradeAvailable) {
                doUpgrade(this);
            }
        }

        // Shows the network error dialog again after onPause dismissed it during recreation.
        if (isShowingDialog) {
            Utils.showNetworkErrorDialog(this, getString(R.string.msg_network_failure));
        }

        Utils.vanillaSupport(this);
    }

    @Override
    protected void onResume() {
        // Dispatch is enabled on every resume and disabled on every pause, which keeps it limited
        // to the time this activity is in the foreground.
        enableForegroundDispatch();
        super.onResume();
        if (!profileData.getAuth0Token().isEmpty() && !profileData.getRole().equalsIgnoreCase("none")) {
            if (profileData.getRoleModified()) {
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses the license dialog so it is not left attached to a paused window.
        if (alertDialog != null) {
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        }

        // The visibility is recorded before Utils.dismissDialog runs, so the saved flag reflects
        // the state at pause time.
        if (Utils.isDialogShowing()) {
            isShowingDialog = Boolean.TRUE;
        } else {
            isShowingDialog = Boolean.FALSE;
        }

        Utils.dismissDialog();
        // Android requires foreground dispatch to be turned off before the activity leaves the
        // foreground.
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
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btnOk:
                // Guards against a second tap starting the EULA screen or the login twice.
                Utils.preventDoubleClick(view);
                // Until the EULA is accepted, OK marks the intro as seen and opens EulaActivity
                // with the original extras; afterwards OK starts the login directly.
                if (!profileData.isEULA()) {
                    profileData.setMarvelIntro(true);
                    Intent intro = new Intent(this, EulaActivity.class);
                    if (bundle != null) {
                        intro.putExtras(getIntent().getExtras());
                    }
                    startActivity(intro);
                } else {

                    // AUTH0: Start Authentication
                    Auth0Login auth0Login = new Auth0Login();
                    auth0Login.login(this);

                }
                break;

            case R.id.btnCancel:
                // Cancel closes only this screen.
                finish();
                break;
            case R.id.setRoleBtn:
                cntMe++;
                // Exactly the fifth tap matches; a sixth or later tap does not reopen role
                // settings.
                if (cntMe == 5) {
                    startActivity(new Intent(this, UserRoleSettingsActivity.class));
                }
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Builds two NDEF filters. One matches a fixed MIME type; the other matches https URLs whose
     * host is nfc_url_domain and whose path starts with nfc_url_prefix.
     */
    private void enableForegroundDispatch() {
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);

        PendingIntent pendingIntent = createPendingIntent();

        IntentFilter ndef = new IntentFilter();
        IntentFilter uri = new IntentFilter();

        ndef.addAction(NfcAdapter.ACTION_NDEF_DISCOVERED);
        uri.addAction(NfcAdapter.ACTION_NDEF_DISCOVERED);

        try {
            ndef.addDataType("application/x-vnd.sharp.mfp-wireless-settings");
            uri.addDataScheme("https");
            // A null port means any port on that host matches.
            uri.addDataAuthority(getString(R.string.nfc_url_domain), null);
            uri.addDataPath(getString(R.string.nfc_url_prefix), PatternMatcher.PATTERN_PREFIX);
        } catch (IntentFilter.MalformedMimeTypeException ex) {
        }

        IntentFilter ifArray[] = new IntentFilter[]{ndef, uri};

        // On devices without NFC the adapter is null and nothing is registered, yet isReceiveNfc
        // is still set; the disable path checks for null again.
        if (nfcAdapter != null) {
            nfcAdapter.enableForegroundDispatch(this, pendingIntent, ifArray, null);
        }

        isReceiveNfc = true;
    }

    /**
     * Disable the foreground dispatch
     */
    private void disableForegroundDispatch() {
        // Calls the adapter only if enableForegroundDispatch ran since the last disable, so
        // repeated pauses are harmless.
        if (isReceiveNfc) {
            NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
            if (nfcAdapter != null) {
                nfcAdapter.disableForegroundDispatch(this);
            }
            isReceiveNfc = false;
        }
    }

    /**
     * Create PendingIntent
     *
     * @return Intent Instance
     */
    private PendingIntent createPendingIntent() {
        Intent intent = new Intent(this, getClass());
        // SINGLE_TOP delivers a scanned tag to this running instance through onNewIntent instead
        // of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * The license dialog currently shown, kept so onPause can dismiss it.
     */
    private AlertDialog alertDialog;

    /**
     * Non-cancellable no-license dialog; its only button logs the user out through Auth0Login.
     */
    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.msg_login_no_license))
                .setCancelable(false)
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        Auth0Login auth0Login = new Auth0Login();
                        auth0Login.logout(IntroductionActivity.this);
                    }
                });
        alertDialog = builder.show();
        alertDialog.show();
    }

    /**
     * Persists the free or licensed flag, then replaces the whole task with MainActivity. Role
     * "none", compared case-insensitively, marks the free version, adds IsLicense=none and drops
     * the launch extras; any other role forwards the launch extras. The context parameter is not
     * read.
     */
    public void navigationSetup(ProfileData profileData, Context context, boolean isLoginSuccess) {
        if (profileData.getRole().equalsIgnoreCase("none")) {
            profileData.setFreeVersion(Boolean.TRUE);
            profileData.setProfileData(sharedPrefrences);
            Intent intent = new Intent(IntroductionActivity.this, MainActivity.class);
            // NEW_TASK together with CLEAR_TASK removes this screen and everything under it, so
            // Back from MainActivity does not return here.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("IsLicense", "none");
            intent.putExtra("isLoginSuccess", isLoginSuccess);
            startActivity(intent);
            finish();
        } else {

            profileData.setFreeVersion(Boolean.FALSE);
            profileData.setProfileData(sharedPrefrences);
            Intent intent = new Intent(IntroductionActivity.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("isLoginSuccess", isLoginSuccess);
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            startActivity(intent);
            finish();
        }
    }

    /**
     * Non-cancellable, so the flag that suppresses repeat prompts is set only when the user
     * presses OK.
     */
    private void showNetworkDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.msg_network_failure)
                .setCancelable(false)
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        isCanceledNtwrkDialog = Boolean.TRUE;
                    }
                });
        builder.show();
    }

    /**
     * Registers the result callbacks before execute, because the task reports through whatever
     * listener is registered at that point. A success is only logged, and nothing navigates from
     * here.
     */
    public void versionCheck(Context context) {
        vCheckcontext = context;
        CheckVersionTask task = new CheckVersionTask(context);
        task.registerOnFinishCallBackListener(new MobileApiCallbacks() {
            @Override
            public void onSuccessFully(Object object, final Context context) {
                Log.d("success", object.toString());
            }

            @Override
            public void onFailed(Object object, final Context context) {
                if (object != null) {
                    Log.d("Failed", object.toString());
                    // Only connection-level Volley errors show the network dialog; any other
                    // failure object is just logged.
                    if (object instanceof NetworkError || object instanceof NoConnectionError) {
                        if (!isCanceledNtwrkDialog) {
                            showNetworkDialog(context);
                        }
                    }
                }
            }

            @Override
            public void onFailed(Object object, String message, String errorCode, final Context context) {
                if (object != null) {
                    Log.d("Failed  ", message + "::" + errorCode + ":::" + object.toString());
                } else {
                    Log.d("Failed  ", message + "::" + errorCode + ":::");
                }
                // Only UNSUPPORTED_CLIENT_VERSION shows a prompt. Update opens the app's store
                // page, and Cancel sets isCanceled so the check is skipped after recreation.
                if (errorCode.equalsIgnoreCase("UNSUPPORTED_CLIENT_VERSION")) {
                    new AlertDialog.Builder(vCheckcontext)
                            .setMessage(R.string.msg_unsupported_client_version)
                            .setCancelable(false)
                            .setPositiveButton(R.string.btn_update, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();

                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=jp.co.welrirel.bs.smartoffice.synappxgomobile"));
                                    vCheckcontext.startActivity(intent);
                                }
                            })
                            .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    isCanceled = Boolean.TRUE;
                                }
                            })
                            .show();
                }
            }
        });
        task.execute();
    }

    /**
     * Same result as navigationSetup with role "none", but it passes no IsLicense or
     * isLoginSuccess extras.
     */
    public void authFailedNavigation() {
        profileData.setFreeVersion(Boolean.TRUE);
        profileData.setProfileData(sharedPrefrences);
        Intent intent = new Intent(IntroductionActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * <p>Method to do upgrade</p>
     *
     * @param context :context
     */
    public void doUpgrade(Context context) {
        // Reloads ProfileData into the field, so later code in this activity uses this instance.
        SharedPreferences sharedPreferences = getSharedPreferences("MarvelMobile", Context.MODE_PRIVATE);
        profileData = ProfileData.getInstance(sharedPreferences);
        // The stored app version is compared against "3.1.0". Any non-negative result resets the
        // cloud, scan and print settings and shows the upgrade dialog; a result of exactly 1
        // additionally resets the settings further down. A negative result skips the dialog and
        // navigates at once.
        int result = Utils.checkAgentVersion(profileData.getAppVersion(), "3.1.0");
        if (result >= 0) {
            RemoteCloseFiles remoteCloseFiles = new RemoteCloseFiles(this);
            remoteCloseFiles.deleteAll();
            profileData.setCloudSetup(Boolean.FALSE);
            profileData.setScanSetup(Boolean.FALSE);
            profileData.setPreviousLoignName("");
            // print_settings is written straight to preferences, outside ProfileData, and is reset
            // to printAllFiles.
            SharedPreferences printSetting = getSharedPreferences("MarvelMobile", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = printSetting.edit();
            editor.putString("print_settings", "printAllFiles");
            editor.apply();

            // Example: with result 1, the admin, copy, meet, share, MFA and card settings are
            // reset, the scan destination becomes "Me", and both scan-destination email stores are
            // emptied; with result 0, all of these are kept.
            if (result == 1) {
                profileData.setAdminSetup(Boolean.FALSE);
                profileData.setCopySetup(Boolean.FALSE);
                profileData.setIsMeetShareSetup(Boolean.FALSE);
                profileData.setMeetShareSetup("AlwaysMeet");
                profileData.setMeetControlSleep(Boolean.TRUE);
                profileData.setMeetUploadFilesRequired(Boolean.TRUE);
                profileData.setShareSetup(Boolean.FALSE);
                profileData.setShareToDisplaySetup("viewonly");
                profileData.setShareGDocOption("viewonly");
                profileData.setMfaToken("");
                profileData.setMfaBarcodeUri("");
                profileData.setCardSetup(Boolean.FALSE);
                profileData.setProfileData(sharedPrefrences);

                ScanProperties scanProperties = ScanProperties.getInstance(sharedPreferences, context);
                scanProperties.setScanDestination("Me");
                scanProperties.setScanProperties(sharedPreferences);

                ScanDestinationEmailsList scanDestinationEmailsList = new ScanDestinationEmailsList(this);
                scanDestinationEmailsList.deleteAll();
                ScanDestinationEmails scanDestinationEmails = new ScanDestinationEmails(this);
                scanDestinationEmails.deleteAll();
            }
            AuthUtils authUtils = new AuthUtils();
            authUtils.clearCloudStorageSettings(this);
            this.getIntent().putExtra("isLoginSuccess", true);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.v3_1_1_upgrade_tittle))
                    .setMessage(Html.fromHtml(Utils.upgradeInfo(this), Html.FROM_HTML_MODE_LEGACY))
                    .setCancelable(false)
                    .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            profileData.setAppVersion("3.10.10");
                            profileData.setProfileData(sharedPrefrences);
                            Auth0Login auth0Login = new Auth0Login();
                            auth0Login.logout(IntroductionActivity.this);
                            auth0Login.login(IntroductionActivity.this);
                        }
                    });
            AlertDialog alert = builder.show();
            // Together with setCancelable(false), this leaves OK as the only way to close the
            // dialog.
            alert.setCanceledOnTouchOutside(false);
            alert.show();
        } else {
            profileData.setAppVersion("3.10.10");
            profileData.setProfileData(sharedPrefrences);

            boolean resultValue = Boolean.FALSE;
            // isLoginSuccess is true only when the previous login name equals the current email,
            // ignoring case; a null name gives false.
            if (null != profileData.getPreviousLoignName() && (profileData.getPreviousLoignName()).equalsIgnoreCase(profileData.getEmail())) {
                resultValue = Boolean.TRUE;
            }
            navigationSetup(profileData, this, resultValue);

        }
        // Runs on both branches, and on the upgrade branch it runs before OK is pressed, so the
        // fresh-install flag is cleared as soon as doUpgrade is called.
        profileData.setFreshInstall(Boolean.FALSE);
        profileData.setProfileData(sharedPrefrences);
    }

}
