/*
 * Shows a trackpad web page in a WebView, loaded from the launch intent's data URI and the device
 * passed in its extras. Before loading, the URL gets "~" options appended. The page's JavaScript
 * confirm is answered through an OK/Cancel dialog, and the page can call the "Android" bridge to
 * return to the launching activity on the Meet or Control tab. The refresh button asks
 * TrackpadManager to start the trackpad again with the same extras, and the whole screen is
 * rebuilt from the URL it reports. NFC foreground dispatch is held while resumed, and static
 * fields expose the current instance and a visibility flag.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities;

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
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.DeviceDataItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProfileData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.trackpadServices.TrackpadListener;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.trackpadServices.TrackpadManager;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.navigation.NavConsts;

/**
 * Activity for displays html pages from Trackpad.
 */
public class TrackpadControlActivity extends AppCompatActivity implements View.OnClickListener {

    private WebView trackpadView;
    private ImageView buttonBack = null;
    private ImageView buttonRefresh = null;
    /**
     * Activity class to return to, read from the "Origin" extra. It also decides whether the Meet
     * button is turned off in the page.
     */
    private Class origin;

    private DeviceDataItem deviceDataItem;
    /**
     * Kept whole so it can be sent back on return and passed to TrackpadManager on refresh.
     */
    private Bundle bundle = null;
    private ProfileData profileData;
    private SharedPreferences sharedPreferences;
    /**
     * Set true by onStart, onResume and onPause, and set false only by onStop.
     */
    public static Boolean isVisible = false;
    public static TrackpadControlActivity trackpadControlActivity;
    private boolean isReceiveNfc = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trackpadControlActivity = this;
        Intent intent = getIntent();
        Uri uri = null;
        if (intent != null) {
            uri = intent.getData();
            this.bundle = intent.getExtras();
            // If no device item is present, refresh later does nothing.
            deviceDataItem = bundle.getParcelable("DeviceDataItem");
            origin = (Class) intent.getSerializableExtra("Origin");
        }
        initTrackpad(uri);
        Utils.vanillaSupport(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        isVisible = true;
        enableForegroundDispatch();
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = true;
        disableForegroundDispatch();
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

    private void goBackToOriginalActivity(NavConsts.Destination destination) {
        // The return intent carries all the original extras plus "Destination", which
        // ShareActivity.onNewIntent reads. REORDER_TO_FRONT brings a running instance of the
        // origin forward, so the intent reaches it through onNewIntent.
        Intent intent = new Intent(TrackpadControlActivity.this, origin);
        intent.putExtras(bundle);
        intent.putExtra("Destination", destination.name());
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }

    private void initTrackpad(Uri uri) {
        // The content view is set on every call, so a refresh replaces the WebView and buttons
        // with new ones and re-reads the keep-screen-on setting.
        setContentView(R.layout.activity_trackpad_control);
        sharedPreferences = getSharedPreferences("MarvelMobile", Context.MODE_PRIVATE);
        profileData = ProfileData.getInstance(sharedPreferences);
        if (profileData.getMeetControlSleep()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        buttonBack = (ImageView) findViewById(R.id.btnback);
        buttonBack.setVisibility(View.VISIBLE);
        buttonBack.setOnClickListener(this);
        buttonRefresh = (ImageView) findViewById(R.id.btn_refresh);
        buttonRefresh.setOnClickListener(this);

        trackpadView = findViewById(R.id.trackpad_view);
        trackpadView.setWebViewClient(new WebViewClient());
        trackpadView.getSettings().setJavaScriptEnabled(true);
        // The cache is cleared on each init so the page is fetched again.
        trackpadView.clearCache(true);
        // Bind gotoMeet() and gotoControl() so they can be called from javascript
        trackpadView.addJavascriptInterface(new WebAppInterface(this), "Android");
        // Returning true tells the WebView this confirm is handled here; the page's confirm()
        // resolves when OK or Cancel calls confirm or cancel on the result.
        trackpadView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {

                Utils.showOkCancelDialog(TrackpadControlActivity.this, null, getString(R.string.trackpad_close_app_confirmation),
                        new Utils.DialogCallbacks() {
                            @Override
                            public void onOkClick(DialogInterface dialog, int which) {result.confirm();}

                            @Override
                            public void onCancelClick(DialogInterface dialog, int which) {result.cancel();}
                        });
                return true;
            }
        });
        loadTrackpad(uri);
    }

    private void loadTrackpad(Uri url) {
        if (url != null) {
            // Every "#" becomes "~" unless it directly follows "/". For example, "h/#/pad" becomes
            // "h/#/pad~lightmode", then "h/~/pad~lightmode", then "h/#/pad~lightmode" again.
            String urlString = url.toString() + "~lightmode";
            // Disable Meet button in Trackpad page when opened from ShareActivity.
            if (origin == ShareActivity.class) {
                urlString = urlString + "~meetbuttonoff";
            }
            urlString = urlString.replace("#", "~").replace("/~", "/#");
            if (urlString != null && !urlString.isEmpty()) {
                trackpadView.loadUrl(urlString);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Back only finishes this activity; unlike the bridge calls, it sends no destination to
        // the origin.
        switch (v.getId()) {
            case R.id.btnback:
                finish();
                break;
            case R.id.btn_refresh:
                reconnectToTrackpad();
                break;
        }
    }

    /**
     * Shows a modal dialog with an OK button that only dismisses it. The dialog is posted to the
     * UI thread, a null message shows nothing, and a null title leaves the dialog untitled.
     */
    public void ToastNotify(final String notificationMessage, final String notificationTitle) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (notificationMessage != null) {
                    AlertDialog.Builder builder
                            = new AlertDialog.Builder(TrackpadControlActivity.this);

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

    private void reconnectToTrackpad() {
        // Without device data nothing happens. Otherwise, the listener's URL is fed to
        // initTrackpad, which rebuilds the whole screen.
        if (deviceDataItem != null) {
            TrackpadManager.startTrackpad(this, profileData.getAuth0Token(),
                    bundle,
                    new TrackpadListener() {
                        @Override
                        public void onStart(Uri url) {
                            initTrackpad(url);
                        }
                    });
        }
    }

    /// Javascript Integration
    public class WebAppInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context context) {
            mContext = context;
        }

        /// Javascript call back from web page
        /** Return to the original activity on the Meet tab */
        @JavascriptInterface
        public void gotoMeet() {
            // Called by the page as Android.gotoMeet(). ShareActivity's onNewIntent navigates only
            // for CONTROL_TAB, so for that origin this destination leaves its tab as it was.
            goBackToOriginalActivity(NavConsts.Destination.MEET_TAB);
        }

        /** Return to the original activity on the Control tab */
        @JavascriptInterface
        public void gotoControl() {
            // Called by the page as Android.gotoControl(); the origin reopens and switches to its
            // control tab.
            goBackToOriginalActivity(NavConsts.Destination.CONTROL_TAB);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Intents from foreground dispatch are only passed to the superclass, and the loaded page
        // does not change.
        super.onNewIntent(intent);
    }

    private void enableForegroundDispatch() {
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);

        PendingIntent pendingIntent = createPendingIntent();

        // Uses the same two filters as the splash screen: one on the NDEF MIME type and one on
        // https URLs with the configured host and path prefix.
        IntentFilter filter = new IntentFilter();
        IntentFilter urlFilter = new IntentFilter();
        filter.addAction(NfcAdapter.ACTION_NDEF_DISCOVERED);
        urlFilter.addAction(NfcAdapter.ACTION_NDEF_DISCOVERED);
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
        isReceiveNfc = true;
    }

    private void disableForegroundDispatch() {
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
        // SINGLE_TOP sends a dispatched tag to this running instance. FLAG_MUTABLE lets the system
        // add the discovered tag's extras to the delivered intent.
        Intent nfcIntent = new Intent(this, getClass());
        nfcIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        return PendingIntent.getActivity(this, 0, nfcIntent, PendingIntent.FLAG_MUTABLE);
    }
}
