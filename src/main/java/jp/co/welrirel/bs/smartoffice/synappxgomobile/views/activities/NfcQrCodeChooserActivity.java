/*
 * Asks the user whether to read a device by NFC or by QR code for the action named in the "prompt"
 * extra. The choice is returned as both the activity result code and a "type" extra. The
 * explanatory text is chosen by matching the prompt against string resource ids. If the "always"
 * radio button is checked, the choice is saved to the profile as the default reader type. NFC
 * foreground dispatch is held while the screen is resumed, so matching tags are sent to this
 * activity; its onNewIntent only calls super.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities;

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
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.backend.DataReader;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProfileData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;

public class NfcQrCodeChooserActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView buttonBack;
    private ImageView buttonNfc;
    private ImageView buttonQr;
    private RadioButton buttonAlways;
    private ProfileData profileData;
    private SharedPreferences sharedPreferences;
    private boolean isReceiveNfc = false;
    /**
     * A string resource id supplied by the caller. It selects the info text and is echoed back in
     * the result; 0 when the extra is absent.
     */
    private int prompt = 0;
    private TextView tvChooserInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nfc_qr_code_chooser);

        sharedPreferences = getSharedPreferences("MarvelMobile", Context.MODE_PRIVATE);
        profileData = ProfileData.getInstance(sharedPreferences);

        if (profileData.getMeetControlSleep()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        buttonBack = (ImageView) findViewById(R.id.btnback);
        // The back button is hidden on this screen.
        buttonBack.setVisibility(View.GONE);

        buttonNfc = (ImageView) findViewById(R.id.chooser_nfc);
        buttonQr = (ImageView) findViewById(R.id.chooser_qr);
        buttonAlways = (RadioButton) findViewById(R.id.chooser_always);

        buttonNfc.setOnClickListener(this);
        buttonQr.setOnClickListener(this);

        prompt = getIntent().getIntExtra("prompt", 0);

        tvChooserInfo = findViewById(R.id.tv_chooser_info);

        setChooserInfoText();

        Utils.vanillaSupport(this);
    }

    private void setChooserInfoText() {
        String chooserText = "";

        // Matches the caller's prompt resource id. For example, tv_tap_nfc_for_connect shows the
        // trackpad text. A prompt of 0 or any unlisted id falls to the generic share text.
        switch (prompt) {

            case R.string.tv_tap_nfc_for_end_meet:
                chooserText = getString(R.string.chooser_info_end_meeting);
                break;

            case R.string.tap_nfc_to_share_url:
                chooserText = getString(R.string.chooser_info_share_url);
                break;

            case R.string.tv_tap_nfc_for_meet:
                chooserText = getString(R.string.chooser_info_start_meeting);
                break;

            case R.string.tv_tap_nfc_for_join_meet:
                chooserText = getString(R.string.chooser_info_join_meeting);
                break;

            case R.string.tv_tap_nfc_for_connect:
                chooserText = getString(R.string.chooser_info_start_trackpad);
                break;

            default:
                chooserText = getString(R.string.chooser_info_share);
        }

        tvChooserInfo.setText(chooserText);
    }

    @Override
    public void onResume() {
        super.onResume();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        enableForegroundDispatch();
    }

    @Override
    public void onPause() {
        super.onPause();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        disableForegroundDispatch();
    }

    @Override
    public void onClick(View v) {

        // The value serves as both the result code and the "type" extra. NFC and QR each have
        // their own constant, and any other view gives 0.
        int type;

        switch (v.getId()) {
            case R.id.chooser_nfc:
                type = 9997;
                setDefault(v.getId());
                break;
            case R.id.chooser_qr:
                type = 9996;
                setDefault(v.getId());
                break;
            default:
                type = 0;
                finish();
        }

        // The prompt goes back with the choice, so the result carries which action it answers.
        Intent i = new Intent();
        i.putExtra("prompt", prompt);
        i.putExtra("type", type);
        setResult(type, i);
        finish();
    }

    /**
     * The choice is saved only when "always" is checked: the reader type is written into the
     * profile, which is then stored in shared preferences. An unchecked box leaves the stored type
     * unchanged.
     */
    private void setDefault(int viewId) {
        if (buttonAlways.isChecked()) {
            switch (viewId) {
                case R.id.chooser_nfc:
                    DataReader.setType(DataReader.Type.NFC, profileData);;break;
                case R.id.chooser_qr:
                    DataReader.setType(DataReader.Type.QR_CODE, profileData);break;
            }
            profileData.setProfileData(sharedPreferences);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Registers the same two NDEF filters as the meeting screen: a fixed MIME type, and https URIs
     * with a resource-defined host and path prefix.
     */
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
        if (nfcAdapter != null)
            nfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFilter, null);

        // Set even when the adapter is null; disableForegroundDispatch checks the adapter again.
        isReceiveNfc = true;
    }

    /**
     * Runs from onPause and acts only after a matching enable, then resets the flag.
     */
    private void disableForegroundDispatch() {
        if (isReceiveNfc) {
            NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
            if (nfcAdapter != null)
                nfcAdapter.disableForegroundDispatch(this);
            isReceiveNfc = false;
        }
    }

    /**
     * SINGLE_TOP sends tags to this instance via onNewIntent. FLAG_MUTABLE lets the system add the
     * tag extras.
     */
    private PendingIntent createPendingIntent() {
        Intent pendingIntent = new Intent(this, getClass());
        pendingIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return PendingIntent.getActivity(this, 0, pendingIntent, PendingIntent.FLAG_MUTABLE);
    }
}
