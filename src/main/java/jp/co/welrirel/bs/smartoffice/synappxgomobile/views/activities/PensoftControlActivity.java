/*
 * Remote-control screen for a pen-software session on a device, opened with device, workspace and
 * meeting identifiers passed in the launching intent. Each session button click becomes an
 * operation name such as "ps-clear" or "ps-movenext" and goes to penSoftRemoteControl. That method
 * builds a MeetingControlTask with the current token and selected pen color and reacts to the
 * result in a callback. The isSleep flag blocks clicks from onCreate's "ps-open" request until
 * that request succeeds or fails. While resumed, the activity claims NFC tag taps through
 * foreground dispatch and gives them up on pause.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.PatternMatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.NfcData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProfileData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProgressDialogUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.auth0Services.Auth0Login;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.MarvelApiCallbacks;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.MeetingControlTask;

/**
 * Serves as the single click listener for every button, the pen icon and each color swatch;
 * onClick tells them apart by view id.
 */
public class PensoftControlActivity extends AppCompatActivity implements View.OnClickListener {


    //Bunch of Initialization data
    private static NfcData nfcData;
    /**
     * These identifiers stay null when the intent carries no extras at all, and become "" when
     * extras exist but lack the key; either way they go unchanged into every MeetingControlTask.
     */
    private String deviceId;
    private String workspaceId;
    private String workspaceName;
    private String meetingId;
    private Boolean isBackgroundNfcTap;
    /**
     * Gates the "ps-open" call in onCreate; onConfigurationChanged sets it to false.
     */
    private Boolean isFirstTimeCreate = true;
    private Boolean isSinglePageFileType = false;
    /**
     * Set to true only in initModes, and cleared when the "ps-open" request answers or any request
     * fails; onClick ignores every click while it is true.
     */
    private Boolean isSleep = false; //For not using until the operation ends
    /**
     * Records that foreground dispatch was enabled, so disableForegroundDispatch only touches the
     * adapter after a matching enable.
     */
    private boolean isReceiveNfc = false;
    private String meetingOrganizer = "";

    private ImageView buttonBack;
    private TextView title;
    private ImageView prevButton;
    private ImageView nextButton;
    private Button clearSheet;
    private Button doneButton;
    private Button saveAsPDF;
    private ImageView penColor;
    private ImageView black_pen;
    private ImageView red_pen;
    private ImageView green_pen;
    private ImageView blue_pen;
    private ImageView yellow_pen;
    private ImageView white_pen;
    private TextView passcode;
    private EditText penSoft_fileName;
    private Button noSaveClose;
    private LinearLayout colorPalet;
    private String tag;
    private static boolean isFirstTime = true;
    private ProfileData profileData;
    /**
     * Holds one of the six names updatePenColor understands and is sent with every request;
     * onClick changes it before sending "ps-changepencolor", so the icon tint follows only once
     * the response arrives.
     */
    private String selected_Pen_color;
    private SharedPreferences sharedPreferences;
    private ProgressDialogUtils progressDialogUtils;
    private String penSftFileName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pensoft_control);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Retrieving the data from intent
            nfcData = extras.getParcelable("NfcData");
            deviceId = extras.getString("DeviceId", "");
            workspaceId = extras.getString("WorkspaceId", "");
            workspaceName = extras.getString("WorkspaceName", "");
            meetingId = extras.getString("MeetingID", "");
            isBackgroundNfcTap = extras.getBoolean("isBackgroundTap", false);
            meetingOrganizer = extras.getString("MeetingOrganizer", "");
        }

        // Starts as black so the icon tint and the first requests agree; the "ps-open" response
        // resets it to black again.
        selected_Pen_color = "black";

        //init header
        buttonBack = findViewById(R.id.btnback);
        buttonBack.setVisibility(View.VISIBLE);
        buttonBack.setOnClickListener(this);


        // set screen name
        title = findViewById(R.id.tvTitleScreen);
        title.setText(R.string.pen_soft_tittle);

        clearSheet = findViewById(R.id.btn_clear_sheet);
        prevButton = findViewById(R.id.prev_button);
        nextButton = findViewById(R.id.next_button);
        penColor = findViewById(R.id.img_pen_color);
        black_pen = findViewById(R.id.black_pen);
        red_pen = findViewById(R.id.red_pen);
        blue_pen = findViewById(R.id.blue_pen);
        green_pen = findViewById(R.id.green_pen);
        yellow_pen = findViewById(R.id.yellow_pen);
        white_pen = findViewById(R.id.white_pen);
        colorPalet = findViewById(R.id.pen_color_selection);
        saveAsPDF = findViewById(R.id.btn_save_as_pdf);
        noSaveClose = findViewById(R.id.btn_no_save_close);
        doneButton = findViewById(R.id.btn_done);

        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        clearSheet.setOnClickListener(this);
        saveAsPDF.setOnClickListener(this);
        noSaveClose.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        penColor.setOnClickListener(this);
        black_pen.setOnClickListener(this);
        red_pen.setOnClickListener(this);
        blue_pen.setOnClickListener(this);
        green_pen.setOnClickListener(this);
        yellow_pen.setOnClickListener(this);
        white_pen.setOnClickListener(this);
        colorPalet.setOnClickListener(this);

        // The palette stays hidden until the pen icon is tapped.
        colorPalet.setVisibility(View.GONE);
        updatePenColor(selected_Pen_color);

        //Initialize the SharedPreference and profileData
        sharedPreferences = getSharedPreferences("MarvelMobile", MODE_PRIVATE);
        profileData = ProfileData.getInstance(sharedPreferences);

        progressDialogUtils = new ProgressDialogUtils(this);

        //Keeps the screen from going to sleep while this setting is enabled
        if (profileData.getMeetControlSleep()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Start initialization
        if (isFirstTimeCreate) {
            // Opens the session on the device and locks clicks until the reply arrives.
            initModes();
        }

        isFirstTime = isFirstTime ? false : false;

        Utils.vanillaSupport(this);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Foreground dispatch may only be active while the activity is resumed, so it is enabled
        // here and disabled in onPause.
        enableForegroundDispatch();
    }

    @Override
    public void onPause() {
        super.onPause();
        disableForegroundDispatch();
    }


    /**
     * Locks input before sending "ps-open", so no other operation can be sent while the session is
     * being opened.
     */
    private void initModes() {

        isSleep = true;
        penSoftRemoteOperation("ps-open");

    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Manages the status when changing orientation or notifying phone status
        isFirstTimeCreate = false;
    }

    @Override
    public void onClick(View view) {
        if (isSleep) {
            // Ignore button operations during operations
            return;
        }
        // Back and Done only close the screen locally, while No-save-close waits for the device to
        // confirm "ps-close" before finishing.
        switch (view.getId()) {
            case R.id.btnback:
            case R.id.btn_done:
                finish();
                break;

            case R.id.btn_clear_sheet:

                penSoftRemoteOperation("ps-clear");
                break;


            case R.id.btn_no_save_close:
                penSoftRemoteOperation("ps-close");
                break;
            case R.id.btn_save_as_pdf:
                penSoftRemoteOperation("ps-saveaspdf");
                break;

            case R.id.prev_button:
                penSoftRemoteOperation("ps-moveprevious");
                break;

            case R.id.next_button:
                penSoftRemoteOperation("ps-movenext");
                break;
            // Toggles the palette without contacting the device.
            case R.id.img_pen_color:
                if (colorPalet.getVisibility() == View.GONE) {
                    colorPalet.setVisibility(View.VISIBLE);
                } else {
                    colorPalet.setVisibility(View.GONE);
                }
                break;
            // Each swatch stores its color name, hides the palette and sends "ps-changepencolor";
            // the tint is updated only in the response, so a failed request leaves the old tint
            // showing.
            case R.id.black_pen:
                selected_Pen_color = "black";
                colorPalet.setVisibility(View.GONE);
                penSoftRemoteOperation("ps-changepencolor");
                break;
            case R.id.red_pen:
                selected_Pen_color = "red";
                colorPalet.setVisibility(View.GONE);
                penSoftRemoteOperation("ps-changepencolor");
                break;
            case R.id.blue_pen:
                selected_Pen_color = "blue";
                colorPalet.setVisibility(View.GONE);
                penSoftRemoteOperation("ps-changepencolor");
                break;
            case R.id.green_pen:
                selected_Pen_color = "green";
                colorPalet.setVisibility(View.GONE);
                penSoftRemoteOperation("ps-changepencolor");
                break;
            case R.id.yellow_pen:
                selected_Pen_color = "yellow";
                colorPalet.setVisibility(View.GONE);
                penSoftRemoteOperation("ps-changepencolor");
                break;
            case R.id.white_pen:
                selected_Pen_color = "white";
                colorPalet.setVisibility(View.GONE);
                penSoftRemoteOperation("ps-changepencolor");
                break;

            default:
                break;
        }
    }

    /**
     * Maps a color name to a color resource and tints the pen icon with it using MULTIPLY; for
     * example "red" gives R.color.red. A name matching no case leaves colorRes at 0, and the tint
     * is cleared instead.
     */
    private void updatePenColor(String pen_color) {
        int colorRes = 0;

        switch (pen_color) {
            case "white":
                colorRes = R.color.white;
                break;
            case "green":
                colorRes = R.color.green;
                break;
            case "yellow":
                colorRes = R.color.yellow;
                break;
            case "blue":
                colorRes = R.color.blue;
                break;
            case "red":
                colorRes = R.color.red;
                break;
            case "black":
                colorRes = R.color.black;
                break;
        }

        if (colorRes != 0) {
            int colorInt = ContextCompat.getColor(this, colorRes);
            penColor.setColorFilter(colorInt, PorterDuff.Mode.MULTIPLY);
        } else {
            penColor.clearColorFilter();
        }
    }

    /**
     * remote operation related to the difference about pensoft
     *
     * @param operation :remote operation
     */

    private void penSoftRemoteOperation(String operation) {
        // Every operation goes through penSoftRemoteControl unchanged.
        penSoftRemoteControl(operation);
    }

    private void doSessionOut() {
        Auth0Login auth0Login = new Auth0Login();
        auth0Login.logout(this);
    }


    // Common process for executing "remote operation"
    private void penSoftRemoteControl(String operation) {
        // The token and selected_Pen_color are read at call time, so each request carries the
        // latest values.
        String auth0Token = profileData.getAuth0Token();
        // Read here because the callback shows it as a toast after a save.
        String save_file = getString(R.string.saving_file);
        // Packs the operation with device, meeting, organizer, pen color and workspace values into
        // one request.
        MeetingControlTask meetingControlTask = new MeetingControlTask(this, auth0Token, deviceId, operation,
                meetingId, null, false, meetingOrganizer, selected_Pen_color, null, null, null, workspaceId, workspaceName);
        MarvelApiCallbacks callback = new MarvelApiCallbacks(this, progressDialogUtils) {
            @Override
            public void onFailed(Object object, String s, String s1, Context context) {
                // A failure hides the progress dialog and clears isSleep, so even after a failed
                // "ps-open" the buttons respond again.
                progressDialogUtils.hideProgressDialog();
                isSleep = false;
                return;
            }

            @Override
            public void onResponse(Object object, Context context) {
                // Once the session opens, the pen is reset to black locally and on the device, and
                // input is unlocked; the follow-up "ps-changepencolor" is a separate request that
                // is not waited for.
                if (operation.equals("ps-open")) {

                    selected_Pen_color = "black";
                    updatePenColor(selected_Pen_color);
                    penSoftRemoteOperation("ps-changepencolor");
                    isSleep = false;
                }
                // The icon changes only after the device has accepted the new color.
                if (operation.equals("ps-changepencolor")) {
                    updatePenColor(selected_Pen_color);
                }
                if (operation.equals("ps-close")) {
                    finish();
                }
                // Shows the saving message and re-enables the save button.
                if (operation.equals("ps-saveaspdf")) {
                    Toast.makeText(PensoftControlActivity.this, save_file, Toast.LENGTH_LONG).show();
                    saveAsPDF.setEnabled(true);
                }
            }
        };
        meetingControlTask.registerOnFinishCallBackListener(callback);
        meetingControlTask.execute();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        // Tag taps from foreground dispatch arrive here because the pending intent targets this
        // activity as single top; only the superclass handles them.
        super.onNewIntent(intent);
    }


    ////////////////////////////////////////////////////////////////////////////////////
    // BEGIN NFC tap listener
    ////////////////////////////////////////////////////////////////////////////////////
    private void enableForegroundDispatch() {
        // getDefaultAdapter returns null on devices without NFC, and the enable call below is then
        // skipped.
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this);
        PendingIntent pendingIntent = createPendingIntent();

        // One filter matches NDEF tags of the given MIME type, the other NDEF https URLs whose
        // host and path prefix come from string resources.
        IntentFilter writeTagFilters = new IntentFilter();
        IntentFilter normalTagFilters = new IntentFilter();
        writeTagFilters.addAction(NfcAdapter.ACTION_NDEF_DISCOVERED);
        normalTagFilters.addAction(NfcAdapter.ACTION_NDEF_DISCOVERED);
        try {
            writeTagFilters.addDataType("application/x-vnd.sharp.mfp-wireless-settings");
            normalTagFilters.addDataScheme("https");
            normalTagFilters.addDataAuthority(getString(R.string.nfc_url_domain), null);
            normalTagFilters.addDataPath(getString(R.string.nfc_url_prefix), PatternMatcher.PATTERN_PREFIX);
        } catch (IntentFilter.MalformedMimeTypeException e) {
        }

        if (adapter != null) {
            adapter.enableForegroundDispatch(this, pendingIntent,
                    new IntentFilter[]{writeTagFilters, normalTagFilters}, null);
        }
        // Set even when there is no adapter; disableForegroundDispatch checks the adapter for null
        // again.
        isReceiveNfc = true;
    }

    private void disableForegroundDispatch() {

        // Keeps disable from running when dispatch was never enabled.
        if (isReceiveNfc) {
            NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this);
            if (adapter != null) {
                adapter.disableForegroundDispatch(this);
            }
            isReceiveNfc = false;
        }
    }


    private PendingIntent createPendingIntent() {
        // Targets this same class with SINGLE_TOP so a tag tap reaches the running instance
        // through onNewIntent instead of stacking a new one.
        Intent intent = new Intent(this, this.getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_MUTABLE lets the system add the tag extras to the intent when it fires.
        return PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_MUTABLE);
    }
    ////////////////////////////////////////////////////////////////////////////////////
    // END NFC tap listener
    ////////////////////////////////////////////////////////////////////////////////////


}
