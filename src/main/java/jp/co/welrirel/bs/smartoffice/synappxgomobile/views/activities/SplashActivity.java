/*
 * Shows the splash layout for 1500 ms, then picks the next screen from profile flags and finishes.
 * At creation it records whether it was launched by an NDEF NFC intent. When a non-empty token is
 * stored, it also asks Utils to fetch device configuration. The delayed runnable forwards the
 * launch action, the NFC flag and any tag to the chosen screen. While resumed it holds NFC
 * foreground dispatch for two filters, one on a MIME type and one on https URLs with a configured
 * host and path prefix, and it releases dispatch on pause.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Handler;
import android.os.PatternMatcher;
import android.os.SystemClock;
import android.util.Log;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProfileData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;

public class SplashActivity extends Activity {

    private ProfileData profileData;
    private SharedPreferences sharedPrefrences;
    private NfcAdapter nfcAdapter;
    /**
     * Uptime in ms of the last accepted launch; 0 means none has been accepted yet.
     */
    private long uploadTime = 0L;
    private Boolean isNfc = false;
    /**
     * A launch within this many ms of the last accepted one does not update the NFC flag.
     */
    private static final long debounceDuration = 5000;  //msec
    /**
     * Delay in ms before the runnable leaves the splash screen.
     */
    private static final int SPLASH_SCREEN = 1500;
    /**
     * Records that dispatch was enabled, so disabling only follows a matching enable.
     */
    private boolean isReceiveNfc = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        sharedPrefrences = getSharedPreferences("MarvelMobile", Context.MODE_PRIVATE);
        profileData = ProfileData.getInstance(sharedPrefrences);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        getDataFromIntent();
        // The configuration fetch runs only when a token exists; a null or empty token skips it.
        if(profileData.getAuth0Token()!=null && !profileData.getAuth0Token().isEmpty()){
            Utils.getMfpConfig(this,sharedPrefrences,profileData);
        }

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                Intent intent;
                String action = getIntent().getAction();

                // There are three routes. A stored version equal to this literal goes through the
                // detailed decision tree. Any other version on a non-fresh install opens two
                // screens. A fresh install goes straight to MainActivity.
                if(profileData.getAppVersion().equalsIgnoreCase("3.10.10")){
                    // With the intro flag set, EULA accepted and no token: a free user who has
                    // seen the lite intro reaches MainActivity, one who has not gets the lite
                    // intro, and a non-free user gets MainActivity.
                    if(profileData.isMarvelIntro()) {
                        if (profileData.isEULA()) {
                            if (profileData.getAuth0Token().isEmpty()) {
                                if (profileData.isFreeVersion()) {
                                    if (profileData.isLiteIntro()) {
                                        if (profileData.isEULA()) {
                                            intent = new Intent(SplashActivity.this, MainActivity.class);
                                        }else{
                                            intent = new Intent(SplashActivity.this, EulaActivity.class);
                                        }
                                    } else {
                                        intent = new Intent(SplashActivity.this, GoLiteIntroductionActivity.class);
                                    }
                                } else {
                                    intent = new Intent(SplashActivity.this, MainActivity.class);
                                }
                            } else if (profileData.getRole() != null && !profileData.getRole().equals("") && !profileData.getRole().equalsIgnoreCase("none")) {
                                profileData.setFreeVersion(false);
                                profileData.setProfileData(sharedPrefrences);
                                intent = new Intent(SplashActivity.this, MainActivity.class);
                            } else {
                                intent = new Intent(SplashActivity.this, GoLiteIntroductionActivity.class);
                            }
                        } else {
                            // EULA not yet accepted: a free user without a token goes through the
                            // lite intro and EULA checks, while anyone else goes to EulaActivity.
                            if (profileData.isFreeVersion() && profileData.getAuth0Token().isEmpty()) {
                                if (profileData.isLiteIntro()) {
                                    if (profileData.isEULA()) {
                                        intent = new Intent(SplashActivity.this, MainActivity.class);
                                    } else {
                                        intent = new Intent(SplashActivity.this, EulaActivity.class);
                                    }
                                } else {
                                    intent = new Intent(SplashActivity.this, GoLiteIntroductionActivity.class);
                                }
                            } else {
                                intent = new Intent(SplashActivity.this, EulaActivity.class);
                            }
                        }
                    }else{
                        // Intro flag not set: no lite intro plus an empty role leads to the lite
                        // intro. A seen lite intro on the free version leads to MainActivity or
                        // EulaActivity, depending on EULA acceptance. Anything else opens
                        // MainActivity.
                        if(!profileData.isLiteIntro() && profileData.getRole().isEmpty()){
                            intent = new Intent(SplashActivity.this, GoLiteIntroductionActivity.class);
                        }else if(profileData.isLiteIntro() && profileData.isFreeVersion()){
                            if (profileData.isEULA()) {
                                intent = new Intent(SplashActivity.this, MainActivity.class);
                            }else{
                                intent = new Intent(SplashActivity.this, EulaActivity.class);
                            }
                        }else{
                            intent = new Intent(SplashActivity.this, MainActivity.class);
                        }
                    }
                    // The original action and NFC flag travel to the next screen. For an NFC
                    // launch, the tag is stored under both the custom key and the standard
                    // EXTRA_TAG key.
                    intent.setAction(action);
                    intent.putExtra("KEY_EXTRA_NFC", isNfc);
                    if (isNfc) {
                        Tag tagParcel = (Tag) getIntent().getParcelableExtra(NfcAdapter.EXTRA_TAG);
                        intent.putExtra("KEY_EXTRA_TYPE", tagParcel);
                        intent.putExtra(NfcAdapter.EXTRA_TAG, tagParcel);
                    }
                    startActivity(intent);
                }else if(!profileData.isFreshInstall()){
                    // Two activities start in order: MainActivity with the NFC flag, then either
                    // MainActivity again, when the EULA and lite intro are both done, or the lite
                    // intro. The second one carries the action, the flag and the tag.
                    intent = new Intent(SplashActivity.this, MainActivity.class);
                    intent.putExtra("KEY_EXTRA_NFC", isNfc);
                    Intent grnIntent;
                    if (profileData.isEULA() && profileData.isLiteIntro()) {
                        grnIntent = new Intent(SplashActivity.this, MainActivity.class);
                    }else{
                        grnIntent = new Intent(SplashActivity.this, GoLiteIntroductionActivity.class);
                    }
                    grnIntent.setAction(action);
                    grnIntent.putExtra("KEY_EXTRA_NFC", isNfc);
                    if (isNfc) {
                        Tag tagParcel = (Tag) getIntent().getParcelableExtra(NfcAdapter.EXTRA_TAG);
                        intent.putExtra("KEY_EXTRA_TYPE", tagParcel);
                        grnIntent.putExtra("KEY_EXTRA_TYPE", tagParcel);
                        grnIntent.putExtra(NfcAdapter.EXTRA_TAG, tagParcel);
                    }
                    startActivity(intent);
                    startActivity(grnIntent);
                }else{
                    intent = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(intent);
                }
                // Finishing after every branch keeps the splash screen out of the back stack.
                finish();
            }
        }, SPLASH_SCREEN);
    }

    private void getDataFromIntent() {
        Intent intent = getIntent();
        // Missing NFC hardware is only logged; the action check below still runs.
        if (nfcAdapter == null) {
            Log.d("TAG", "This device doesn't support NFC.");
        }

        final long now = SystemClock.uptimeMillis();
        //check in for a few seconds to handle user accidental taps
        if (uploadTime == 0L || Math.abs(now - uploadTime) > debounceDuration) {
            uploadTime = now;
            // Only an NDEF_DISCOVERED action marks the launch as NFC; any other action leaves the
            // flag false.
            if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
                isNfc = true;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Foreground dispatch is enabled here and disabled in onPause, because the platform allows
        // it only while the activity is in the foreground.
        enableForegroundDispatch();
    }

    @Override
    protected void onPause() {
        super.onPause();
        disableForegroundDispatch();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Both orientations inflate the same splash layout, so rotation only rebuilds the view.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.activity_splash);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.activity_splash);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Intents delivered by foreground dispatch arrive here but are only passed to the
        // superclass. The routing reads getIntent(), which still returns the launch intent, so a
        // tag tapped during the splash does not affect routing.
        super.onNewIntent(intent);
    }

    private void enableForegroundDispatch() {
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);

        PendingIntent pendingIntent = createPendingIntent();

        // The first filter matches NDEF records of one MIME type. The second matches https URLs on
        // the configured host whose path starts with the configured prefix.
        IntentFilter filter = new IntentFilter();
        IntentFilter urlFilter = new IntentFilter();
        filter.addAction(NfcAdapter.ACTION_NDEF_DISCOVERED);
        urlFilter.addAction(NfcAdapter.ACTION_NDEF_DISCOVERED);
        // If adding the MIME type throws, the rest of this block is skipped and both filters are
        // registered as built up to that point.
        try {
            filter.addDataType("application/x-vnd.sharp.mfp-wireless-settings");
            urlFilter.addDataScheme("https");
            urlFilter.addDataAuthority(getString(R.string.nfc_url_domain), null);
            urlFilter.addDataPath(getString(R.string.nfc_url_prefix), PatternMatcher.PATTERN_PREFIX);
        } catch (IntentFilter.MalformedMimeTypeException e) {
        }

        // enable foreground dispatch
        if (nfcAdapter != null) {
            nfcAdapter.enableForegroundDispatch(this, pendingIntent, new IntentFilter[]{filter, urlFilter}, null);
        }
        // Set even when no adapter exists; disabling then re-checks for an adapter anyway.
        isReceiveNfc = true;
    }

    private void disableForegroundDispatch() {
        // Without an enabled dispatch there is nothing to disable, so the call is skipped.
        if(isReceiveNfc) {
            NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
            // disable foreground dispatch
            if (nfcAdapter != null) {
                nfcAdapter.disableForegroundDispatch(this);
            }
            isReceiveNfc = false;
        }
    }

    /**
     * Create pending intent which is used in enableForegroundDispatch
     */
    private PendingIntent createPendingIntent() {
        // The intent targets this same activity with SINGLE_TOP, so a dispatched tag reaches the
        // running instance through onNewIntent. The request code is 0 and the PendingIntent is
        // immutable.
        Intent nfcIntent = new Intent(this, getClass());
        nfcIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        return PendingIntent.getActivity(this, 0, nfcIntent, PendingIntent.FLAG_IMMUTABLE);
    }
}
