/*
 * Shows the license agreement in a WebView with Accept and Decline buttons and records acceptance
 * in ProfileData, which is persisted to the "MarvelMobile" shared preferences. On Accept, a
 * free-version user who has not seen the full intro goes straight to MainActivity; any other user
 * starts an Auth0Login login while this screen shows a signing-in state. The public methods
 * navigationSetup, authFailedNavigation and showDialog choose what follows for callers outside
 * this class. Dialog visibility is captured in onPause, written in onSaveInstanceState and read in
 * onCreate to reshow the matching dialog after recreation.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProfileData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.auth0Services.Auth0Login;

public class EulaActivity extends Activity implements View.OnClickListener {

    private SharedPreferences sharedPreferences;
    private Button btnAccept;
    private Button btnDecline;
    private WebView eulaWebview;
    private AlertDialog alertDialog;
    private TextView title;
   /**
    * True only between enableForegroundDispatch and disableForegroundDispatch, so disabling runs
    * at most once per enable.
    */
   private boolean isReceiveNfc = false;
    private ProfileData profileData;
    /**
     * Whether the shared Utils dialog was showing at the last onPause; saved under
     * IS_SHOWING_UTILS_DIALOG.
     */
    private boolean  isShowingDialog = Boolean.FALSE;
    /**
     * Extras of the launching intent; null when it had none, and forwarded only when non-null.
     */
    private Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eula);
        title = ((TextView) findViewById(R.id.tvTitleScreen));
        title.setText(R.string.license_title);
        btnAccept = (Button) findViewById(R.id.btnAccept);
        btnDecline = (Button) findViewById(R.id.btnDecline);
        eulaWebview = (WebView) findViewById(R.id.eulaWebview);

        btnAccept.setOnClickListener(this);
        btnDecline.setOnClickListener(this);
        sharedPreferences = getSharedPreferences("MarvelMobile", 0);
        profileData = ProfileData.getInstance(sharedPreferences);
        eulaWebview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Asks for a redraw 1500 ms after the page finishes loading, without blocking the
                // callback.
                eulaWebview.postInvalidateDelayed(1500);
                super.onPageFinished(view, url);
            }
        });

        // Loading about:blank and clearing the cache first, together with LOAD_NO_CACHE below,
        // makes the EULA URL load without cached copies.
        eulaWebview.loadUrl("about:blank");
        eulaWebview.clearCache(true);
        eulaWebview.loadUrl(getString(R.string.url_eula));

        eulaWebview.setScrollBarStyle(
                WebView.SCROLLBARS_OUTSIDE_OVERLAY
        );
        // The static call turns on remote WebView debugging for the whole process, and only when
        // the profile's EULA debug flag is set.
        if(profileData.getEulaDebug()){
            WebView.setWebContentsDebuggingEnabled(true);
        }
        WebSettings webSettings = eulaWebview.getSettings();
        // Text is rendered at 160 percent, and with JavaScript off the page is shown as static
        // content.
        webSettings.setTextZoom(160);
        webSettings.setJavaScriptEnabled(false);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        bundle = getIntent().getExtras();
        // Only after recreation: the local no-license dialog wins over the network error dialog,
        // so at most one of them is reshown.
        if(savedInstanceState != null){
            isShowingDialog = savedInstanceState.getBoolean("IS_SHOWING_UTILS_DIALOG",false);
            if (savedInstanceState.getBoolean("IS_SHOWING_LOCAL_DIALOG",false)) {
                showDialog();
            } else if (isShowingDialog) {
                Utils.showNetworkErrorDialog(this, getString(R.string.msg_network_failure));
            }
        }
        Utils.vanillaSupport(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
       // Once the EULA is accepted, coming back here during login hides the agreement and its
       // buttons and shows a signing-in title instead.
       if(profileData.isEULA()){
           title.setText(R.string.siging_in);
           eulaWebview.setVisibility(View.GONE);
           btnAccept.setVisibility(View.GONE);
           btnDecline.setVisibility(View.GONE);
       }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The Utils dialog state is recorded before it is dismissed; dismissing first would always
        // record false.
        if (Utils.isDialogShowing()) {
            isShowingDialog = Boolean.TRUE;
        } else {
            isShowingDialog = Boolean.FALSE;
        }
        Utils.dismissDialog();
    }



    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("IS_SHOWING_UTILS_DIALOG", isShowingDialog);
        // alertDialog is null until showDialog has run; then no local-dialog key is written and
        // onCreate reads its default, false.
        if (alertDialog != null) {
            outState.putBoolean("IS_SHOWING_LOCAL_DIALOG",alertDialog.isShowing());
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * to handle click functionality
     *
     * @param v Object
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btnAccept:
                //prevent double click
                Utils.preventDoubleClick(v);
                // Non-free users get both intro flags set, free users only the lite one, so for
                // them the marvel intro flag keeps its stored value.
                if (!profileData.isFreeVersion()) {
                    profileData.setMarvelIntro(true);
                    profileData.setLiteIntro(true);
                } else {
                    profileData.setLiteIntro(true);
                }

                // All flag changes are written to preferences by the single setProfileData call.
                profileData.setEULA(true);
                profileData.setFreshInstall(Boolean.TRUE);
                profileData.setProfileData(sharedPreferences);

                // Since the non-free branch set the marvel intro flag to true, this holds only for
                // a free user whose flag was still false; that user skips login.
                if(profileData.isFreeVersion() && !profileData.isMarvelIntro()){
                    Intent introIntent = new Intent(EulaActivity.this, MainActivity.class);
                    introIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    if(bundle != null) {
                        introIntent.putExtras(bundle);
                    }
                    startActivity(introIntent);
                    finish();
                    return;
                }

                // Every other user starts login; this activity is not finished here, so onResume
                // shows the signing-in view.
                new Auth0Login().login(EulaActivity.this);

                break;
            case R.id.btnDecline:
                //the end user doesn't accept the terms
                //and decide not to proceed
                onBackPressed();
                break;

        }
    }

    /**
     * Non-cancelable no-license message whose OK button dismisses it and logs out through
     * Auth0Login.
     */
    public void showDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(getString(R.string.msg_login_no_license))
                .setCancelable(false)
                .setPositiveButton(R.string.btn_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                Auth0Login auth0Login = new Auth0Login();
                                auth0Login.logout(EulaActivity.this);
                            }
                        });
        // The dialog is kept in alertDialog so onSaveInstanceState can tell whether it is still
        // showing.
        alertDialog = alertDialogBuilder.show();
        alertDialog.show();
    }

    /**
     * A role of "none" in any letter case marks the user free and starts MainActivity without the
     * original extras; any other role marks a paid user and forwards them. Both pass
     * isLoginSuccess. getRole must not return null here, or equalsIgnoreCase throws.
     */
    public void navigationSetup(boolean isLoginSuccess) {
        if (profileData.getRole().equalsIgnoreCase("none")) {
            profileData.setFreeVersion(true);
            profileData.setProfileData(sharedPreferences);
            Intent multiRoleIntent = new Intent(EulaActivity.this, MainActivity.class);
            // NEW_TASK with CLEAR_TASK removes this activity and everything below it from the
            // task.
            multiRoleIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            multiRoleIntent.putExtra("isLoginSuccess", isLoginSuccess);
            startActivity(multiRoleIntent);
            finish();

        } else {
            profileData.setFreeVersion(false);
            profileData.setProfileData(sharedPreferences);
            Intent tempIntent = new Intent(EulaActivity.this, MainActivity.class);
            tempIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            if(bundle != null) {
                tempIntent.putExtras(bundle);
            }
            tempIntent.putExtra("isLoginSuccess", isLoginSuccess);
            startActivity(tempIntent);
            finish();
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

        // The adapter is null on devices without NFC; then nothing is registered, but isReceiveNfc
        // is still set.
        NfcAdapter mNfcAdapter = NfcAdapter.getDefaultAdapter(this);

        final PendingIntent pendingIntent = createPendingIntent();
        // One filter matches NDEF records with the given MIME type; the other matches https URLs
        // on the configured domain whose path starts with the configured prefix, since pattern
        // type 1 is a prefix match.
        final IntentFilter[] filters = new IntentFilter[2];
        IntentFilter filter = new IntentFilter();
        IntentFilter webFilter = new IntentFilter();
        filter.addAction(NfcAdapter.ACTION_NDEF_DISCOVERED);
        webFilter.addAction(NfcAdapter.ACTION_NDEF_DISCOVERED);

        // Only addDataType declares MalformedMimeTypeException; because it comes first, a bad type
        // would also skip the web filter setup.
        try {
            filter.addDataType("application/x-vnd.sharp.mfp-wireless-settings");
            webFilter.addDataScheme("https");
            webFilter.addDataAuthority(getString(R.string.nfc_url_domain), null);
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
     * Disable the foreground dispatch.
     */
    private void disableForegroundDispatch() {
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
        // SINGLE_TOP makes a tag scan reach onNewIntent of the existing instance instead of
        // creating a new one; request code 0 is used.
        final Intent intent = new Intent(this, getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Marks the user free and restarts MainActivity in a cleared task, without forwarding extras
     * or a login result.
     */
    public void authFailedNavigation(){
            profileData.setFreeVersion(true);
            profileData.setProfileData(sharedPreferences);
            Intent introIntent = new Intent(EulaActivity.this, MainActivity.class);
            introIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
           startActivity(introIntent);
            finish();
    }

}
