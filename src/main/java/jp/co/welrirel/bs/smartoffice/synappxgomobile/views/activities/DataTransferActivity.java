/*
 * Receives a file or link shared from another app, uploads the file, then waits for an NFC tap or
 * QR scan that identifies a target device, and either shares the content to a display agent or
 * sets it up for printing on an MFP. A file arrives as a content URI in onCreate, is read into
 * memory by getFileData and sent by doUpload; the returned id is kept both in this instance's
 * fields and in the DataTransferFileInfo singleton, while a text extra that is a valid URL skips
 * the upload. Taps reach onNewIntent through foreground dispatch, are debounced and decoded, and
 * are resolved to a DeviceDataItem by GetDeviceDetailsTask. The result is pushed through
 * NfcDeviceViewModel, whose observer, registered by doGoToPromptPage, calls processData to pick
 * sharing, printing or a refusal. Each network step first checks connectivity and token expiry,
 * and refreshes the token with Auth0Login before the matching do-method runs.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.PatternMatcher;
import android.os.SystemClock;
import android.provider.OpenableColumns;
import android.util.Log;
import android.webkit.URLUtil;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.backend.DataReader;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.backend.NfcReader;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.backend.db.RemoteCloseFiles;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.DataTransferFileInfo;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.DeviceDataItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.FragmentUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.NetworkUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.NfcData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.PrintFromCloudProperties;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProfileData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProgressDialogUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.RemoteFileItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.auth0Services.Auth0Login;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.MarvelApiCallbacks;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.MarvelObserverCallback;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.logServices.Logger;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.GetDeviceDetailsTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.GetMaintenanceInfo;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.GetShareFilesTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.GetShareUrlTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.MeetingControlTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.UploadFileTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedAuthServices.AuthUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.CloudServiceType;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.Document;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonData.RepositoryDataList;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonData.RepositoryDataUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonServices.MobileApiCallbacks;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.navigation.NavConsts;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.DataTransferInitFragment;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.DataTransferPrintSetupFragment;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.DataTransferPromptFragment;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.PrintFromCloudSettingsChangeFragment;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.PrintFromCloudSuccessFragment;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.ShareFilesFragment;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.ShareFragment;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.models.NfcDeviceData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.models.NfcDeviceViewModel;

/**
 * Holds the state of one transfer in instance fields: file name, MIME type, id and size, or a site
 * URL, plus sharedData saying which of the two is being sent. The steps after the upload mostly
 * read these fields instead of taking them as arguments, so they must be set before the first tap
 * is handled.
 */
public class DataTransferActivity extends AppCompatActivity {

    private static final String TAG = DataTransferActivity.class.getSimpleName();

    private static final List<String> acceptedFileMimeTypes = new ArrayList<>(Arrays.asList("image/*", "text/*", "application/*", "video/*"));
    /**
     * Consulted for MFP targets when Utils reports a type as unsupported for cloud printing; the
     * same exact-match rule as acceptedFileMimeTypes applies.
     */
    private static final List<String> acceptedPrintFileMimeTypes = new ArrayList<>(Arrays.asList("image/*", "text/*", "application/postscript", "application/*"));
    private ProgressDialogUtils progressDialogUtils;
    private ProfileData profileData;

    private NfcDeviceViewModel nfcDeviceViewModel;

    /**
     * Chunk size for getFileData; the whole file still ends up in memory, and this only bounds
     * each single read.
     */
    private static final int READ_BUFFER_SIZE = 1024;

    /**
     * A 5000 ms window, compared against SystemClock.uptimeMillis readings in readNfcNoDoubleTap.
     */
    private static final long debounceDuration = 5 * 1000;
    /**
     * Set by enableForegroundDispatch and cleared by disableForegroundDispatch, so the adapter is
     * only told to stop dispatching after it was told to start.
     */
    private boolean isReceiveNfc = false;
    /**
     * Uptime in ms of the last NFC tap that was accepted; 0 means no tap has been accepted yet in
     * this instance.
     */
    private long uploadTime = 0;

    /**
     * Content URI from EXTRA_STREAM; null when the share carries text, which doDataTransfer then
     * treats as a URL share.
     */
    private Uri uri;
    private String fileName;
    private String fileMimeType;
    /**
     * Server id of the uploaded file, set by doUpload or restored from DataTransferFileInfo when
     * the activity is started by an NDEF tap.
     */
    private String fileId;
    /**
     * Size in bytes from the provider's OpenableColumns.SIZE column; stays 0 when the cursor has
     * no row.
     */
    private long fileSize;
    private NfcAdapter nfcAdapter;
    private String action;
    /**
     * CONTENT for files, URL for links; decides the branch taken in readNfc, processData and
     * loadNfcDataIfMeetingisOnGoing.
     */
    private SharedData sharedData = SharedData.CONTENT;
    private SharedPreferences sharedPreferences;
    /**
     * Set together with sharedData = URL; it is the value checked where the prompt message and the
     * navigation after an auto screen share are chosen.
     */
    private Boolean isURLShare = false;
    /**
     * The shared link text, kept only after URLUtil.isValidUrl accepted it.
     */
    private String siteUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_transfer);
        // Null on devices without NFC; readNfcFromIntent checks this before any tag is read.
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // ProfileData is built from this private preferences file, and later profile changes are
        // written back to the same preferences with setProfileData.
        sharedPreferences = getSharedPreferences("MarvelMobile", Context.MODE_PRIVATE);
        profileData = ProfileData.getInstance(sharedPreferences);
        progressDialogUtils = new ProgressDialogUtils(this);

        // Scoped to this activity, so a device sent by the QR or NFC lookups reaches the observers
        // registered in doGoToPromptPage for as long as the activity lives.
        nfcDeviceViewModel = new ViewModelProvider(this).get(NfcDeviceViewModel.class);

        // get Intent extras
        Intent intent = getIntent();
        // The launching action picks the path: an NDEF tap resumes an earlier upload, anything
        // else is a fresh share from another app.
        action = intent.getAction();
        if (action.equalsIgnoreCase(NfcAdapter.ACTION_NDEF_DISCOVERED)) {
            // The file was uploaded by an earlier instance; doUpload left its id, name and MIME
            // type in this singleton so the tap can be matched to it. fileSize is not restored and
            // stays 0.
            DataTransferFileInfo dtfi = DataTransferFileInfo.getInstance();
            this.fileId = dtfi.getId();
            this.fileName = dtfi.getName();
            this.fileMimeType = dtfi.getMimeType();

            // true only labels the tap as foreground in the log line; the rest of the tap path
            // handles both values alike.
            readNfcFromIntent(intent, true);
        } else {

            // No file set open for transport
            DataTransferFileInfo.getInstance().clear();

            // Got Intent from external app
            uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);

            // Checked before anything else, so an offline share ends with a toast and finish
            // instead of a failed upload.
            boolean isNetworkAvailable = NetworkUtils.isActiveNetwork(this);
            if (!isNetworkAvailable) {
                Toast.makeText(this, R.string.msg_network_failure, Toast.LENGTH_LONG).show();
                terminatePage();
                return;
            } else {
                // The transfer only runs when the stored app version equals the fixed string and
                // the user has set up a card or is on the free version; otherwise
                // IntroductionActivity opens with Upgrade=true and this activity finishes.
                if (profileData.getAppVersion().equalsIgnoreCase("3.10.10")
                        && (profileData.getIsCardSetup() || profileData.isFreeVersion())) {

                    doDataTransfer(intent);

                } else {
                    Intent intentInstallation = new Intent(this, IntroductionActivity.class);
                    intentInstallation.putExtra("Upgrade", true);
                    startActivity(intentInstallation);
                    finish();
                }
            }
            // Keeps the screen on during the transfer when the profile's meeting-control sleep
            // setting is on. Reached only on the share path, and not when the network check above
            // returned early.
            if (profileData.getMeetControlSleep())
                getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            else
                getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            Utils.vanillaSupport(this);
        }
    }

    /**
     * Classifies the share: a null uri means text, where only a valid URL is accepted; otherwise
     * the content URI's name, size and MIME type are read and the file is uploaded at once if it
     * passes the license, type and size checks. Rejections show a toast and finish, URL shares go
     * to the prompt page, and the remaining paths end by adding DataTransferInitFragment.
     */
    private void doDataTransfer(Intent intent) {

        if (null == uri) {
            // Text shares put the link in EXTRA_TEXT, which may be any CharSequence, so it is read
            // as Object and converted with toString.
            Object object = intent.getExtras().get(Intent.EXTRA_TEXT);

            // An empty role means no account is set up; accountNotValid routes the user elsewhere,
            // and the method then still falls through to goToInitPage.
            if (profileData.getRole().isEmpty()) {
                accountNotValid();
            } else {
                // A role of "none" or "BA" (any case) has no license for transfers, so the share
                // is refused with a toast and the activity ends.
                if (null == profileData.getRole() || profileData.getRole().equals("") || profileData.getRole().equalsIgnoreCase("none") || profileData.getRole().equalsIgnoreCase("BA")) {
                    Toast.makeText(this, R.string.msg_login_no_license, Toast.LENGTH_LONG).show();
                    terminatePage();
                    return;
                }

                if (null == object) {
                    Toast.makeText(this, R.string.error_not_supported_file_type, Toast.LENGTH_LONG).show();
                    terminatePage();
                    return;

                }
                // Only text that URLUtil accepts as a URL is shared; plain text such as "hello" is
                // rejected with the link-not-supported toast.
                if (URLUtil.isValidUrl(object.toString())) {
                    siteUrl = object.toString();
                    sharedData = SharedData.URL;
                    isURLShare = true;
                } else {
                    Toast.makeText(this, R.string.url_link_not_support, Toast.LENGTH_LONG).show();
                    terminatePage();
                    return;
                }

                //if current Url Sending to Sharing Meeting is True
                if (profileData.getMeetStartId() != null && !profileData.getMeetStartId().isEmpty()) {
                    // With a meeting running and a meeting device that has a non-empty id, the
                    // prompt page opens in meeting mode; otherwise the normal tap prompt is used.
                    DeviceDataItem meetingDeviceDataItem = Utils.getMeetingDeviceDataItem(this);
                    if (meetingDeviceDataItem != null && meetingDeviceDataItem.getDeviceId() != null && !meetingDeviceDataItem.getDeviceId().isEmpty()) {
                        goToPromptPage(true);
                        return;
                    }
                }

                // URL shares never reach goToInitPage: the prompt page is the next and only screen
                // added here.
                goToPromptPage(false);
                return;
            }
        } else {
            // From here the share is a file; the provider is queried for its metadata before any
            // check.
            sharedData = SharedData.CONTENT;
            ContentResolver resolver = getApplicationContext().getContentResolver();
            // The provider's own type is preferred; the intent's declared type is only the
            // fallback used below.
            this.fileMimeType = getContentResolver().getType(uri);

            // get file details
            Cursor cursor = resolver.query(uri, null, null, null, null);
            // A provider may return no cursor, which leaves fileName null and fileSize 0.
            if (null != cursor) {
                try {
                    // Only the first row is read; an exception while reading the columns is logged
                    // and the earlier values are kept.
                    if (cursor.moveToFirst()) {
                        int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                        int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);

                        this.fileName = cursor.getString(nameIndex);
                        this.fileSize = cursor.getLong(sizeIndex);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closed in finally, so the cursor is released even when reading a column
                    // throws.
                    cursor.close();
                }
            }

            if ((this.fileMimeType == null) || (this.fileMimeType.isEmpty())) {
                this.fileMimeType = intent.getType();
            }
            // Parameters after the first semicolon are dropped, e.g. "text/plain; charset=UTF-8"
            // becomes "text/plain", so the later support checks and list lookups compare the bare
            // type.
            int semicolonIdx = this.fileMimeType.indexOf(';');
            if (semicolonIdx >= 0) {
                // strip off any extra info
                this.fileMimeType = this.fileMimeType.substring(0, semicolonIdx);
            }

            // The same account and license gate as for URL shares, applied after the metadata is
            // known.
            if (profileData.getRole().isEmpty()) {
                accountNotValid();
            } else {
                if (null == profileData.getRole() || profileData.getRole().equals("") || profileData.getRole().equalsIgnoreCase("none") || profileData.getRole().equalsIgnoreCase("BA")) {
                    Toast.makeText(this, R.string.msg_login_no_license, Toast.LENGTH_LONG).show();
                    terminatePage();
                    return;
                }

                // A name without a supported extension gets one from the MIME type, e.g. "scan"
                // with a helper result of "pdf" becomes "scan.pdf"; when no extension is known the
                // name is left unchanged.
                if (!Utils.hasSupportedExtension(fileName)) {
                    String fileExtension = Utils.mimeTypeToExtension(fileMimeType);
                    if (fileExtension != null) {
                        this.fileName = fileName + "." + fileExtension;
                    }
                }
                // The file is kept if the Google Drive rules allow sharing or printing its type,
                // or its type is a literal wildcard entry; the target device is unknown at this
                // point, so the narrower share-or-print choice waits for processData.
                boolean isShareSupported = !Utils.isUnSupportedShareFiles(CloudServiceType.Service.GOOGLE_DRIVE, this.fileMimeType);
                boolean isPrintSupported = !Utils.isUnSupportedPrintCloudFiles(CloudServiceType.Service.GOOGLE_DRIVE, this.fileMimeType);
                if (isShareSupported || isPrintSupported || isAcceptedFileType(this.fileMimeType)) {
                    // Only ACTION_SEND with a known type uploads; any other action that gets here
                    // goes straight to the init page with nothing uploaded.
                    if (Intent.ACTION_SEND.equals(action) && (this.fileMimeType != null)) {
                        if (this.uri != null) {
                            // check file size
                            if (this.fileSize > 31457280L) {
                                Toast.makeText(this, R.string.error_max_file_size_external_app, Toast.LENGTH_LONG).show();
                                terminatePage();
                                return;
                            }

                            // read file, then upload
                            byte[] fileData = getFileData(this.uri);
                            // uploadFile returns before the upload ends, so goToInitPage below
                            // shows the init screen while it runs; doUpload's callback later moves
                            // on to the prompt page.
                            uploadFile(fileData);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_not_supported_file_type, Toast.LENGTH_LONG).show();
                    terminatePage();
                    return;
                }
            }
        }
        // Reached after an upload was started, after accountNotValid, and for non-SEND actions;
        // every rejection above returns before this line.
        goToInitPage();
    }

    /**
     * Sends users without a role elsewhere: free users who have seen the lite intro go to
     * MainActivity with IsShare=true and this activity finishes; all others get an unauthorized
     * dialog whose OK opens GoLiteIntroductionActivity and finishes. The cancel handler has no
     * body.
     */
    private void accountNotValid() {
        if (profileData.isFreeVersion() && profileData.isLiteIntro()) {
            Bundle params = new Bundle();
            params.putBoolean("IsShare", true);
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtras(params);
            startActivity(intent);
            finish();
        } else {
            Utils.showDialog(this, getString(R.string.error_Unauthorized), new Utils.DialogCallbacks() {
                @Override
                public void onOkClick(DialogInterface dialogInterface, int i) {
                    Intent intent = new Intent(DataTransferActivity.this, GoLiteIntroductionActivity.class);
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onCancelClick(DialogInterface dialogInterface, int i) {

                }
            });
        }
    }


    /**
     * Gate before doUpload: offline shows a dialog whose OK finishes the activity; a valid token
     * uploads directly; an expired one is refreshed first, and a missing refresh token, a thrown
     * exception or a failed refresh logs the user out.
     */
    private void uploadFile(byte[] data) {
        // check network connection
        boolean isNetworkAvailable = NetworkUtils.isActiveNetwork(this);
        if (!isNetworkAvailable) {
            Utils.showDialog(this, getString(R.string.msg_network_failure), new Utils.DialogCallbacks() {
                @Override
                public void onOkClick(DialogInterface dialogInterface, int i) {
                    terminatePage();
                }

                @Override
                public void onCancelClick(DialogInterface dialogInterface, int i) {

                }
            });
            return;
        }

        // check token
        boolean tokenExpired = AuthUtils.isTokenExpired(profileData.getTokenExpiryDate());
        if (!tokenExpired) {
            doUpload(data);
        } else {
            // The refresh result is routed by the role it leaves in profileData: "none" opens
            // IntroductionActivity, "BA" opens MainActivity, and any other role continues the
            // upload. In the first two cases this activity is not finished and stays behind the
            // new one.
            if (profileData.getRefreshToken() != null) {
                try {
                    new Auth0Login().refreshAccessToken(this, new MobileApiCallbacks() {
                        @Override
                        public void onSuccessFully(Object response, Context context) {
                            if (profileData.getRole() != null && profileData.getRole().equalsIgnoreCase("none")) {
                                Intent introScreenIntent = new Intent(DataTransferActivity.this, IntroductionActivity.class);
                                startActivity(introScreenIntent);
                            } else if (profileData.getRole() != null && profileData.getRole().equalsIgnoreCase("BA")) {
                                Intent mainViewIntent = new Intent(DataTransferActivity.this, MainActivity.class);
                                startActivity(mainViewIntent);
                            } else {
                                // Posted with runOnUiThread so doUpload, which drives a progress
                                // dialog and later changes fragments, starts on the UI thread
                                // whatever thread delivers the refresh result.
                                DataTransferActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        doUpload(data);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailed(Object response, Context context) {
                            doSessionOut();
                        }

                        // The error-code form of the refresh failure has an empty body, so that
                        // outcome neither uploads nor logs out.
                        @Override
                        public void onFailed(Object response, String errorCode, String errorMessage, Context context) {

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    doSessionOut();
                }
            } else {
                doSessionOut();
            }
        }
    }

    /**
     * Uploads the whole byte array with the stored token and the fileName and fileMimeType fields;
     * MarvelApiCallbacks receives the progress dialog helper and message, and both handlers below
     * hide the dialog.
     */
    private void doUpload(byte[] data) {
        String auth0Token = profileData.getAuth0Token();
        String message = getString(R.string.uploading_file);

        UploadFileTask uploadFileTask = new UploadFileTask(this, auth0Token, fileName, fileMimeType, data);
        uploadFileTask.registerOnFinishCallBackListener(new MarvelApiCallbacks(this, progressDialogUtils, message) {
            @Override
            public void onResponse(Object response, Context context) {
                progressDialogUtils.hideProgressDialog();
                // Only a String response counts as success and is taken as the new file id. Any
                // other response just hides the progress dialog and leaves the init screen
                // showing.
                if (response instanceof String) {
                    fileId = (String) response;
                    // Saved to the singleton so an instance launched later by an NDEF tap can pick
                    // up the same file in onCreate; the entry is also marked active.
                    DataTransferFileInfo dtfi = DataTransferFileInfo.getInstance();
                    dtfi.setId(fileId);
                    dtfi.setName(fileName);
                    dtfi.setMimeType(fileMimeType);
                    dtfi.setActive(true);

                    //if current File Sending to Sharing Meeting is True
                    if (profileData.getMeetStartId() != null && !profileData.getMeetStartId().isEmpty()) {
                        // A running meeting with a meeting device that has a non-empty id puts the
                        // prompt page into meeting mode; every other case uses the normal tap
                        // prompt.
                        DeviceDataItem meetingDeviceDataItem = Utils.getMeetingDeviceDataItem(DataTransferActivity.this);
                        if (meetingDeviceDataItem != null && meetingDeviceDataItem.getDeviceId() != null && !meetingDeviceDataItem.getDeviceId().isEmpty()) {
                            goToPromptPage(true);
                        } else {
                            goToPromptPage(false);
                        }
                    } else {
                        goToPromptPage(false);
                    }
                }
            }

            @Override
            public void onError(Object response, String errorCode, String errorMessage, Context context) {
                progressDialogUtils.hideProgressDialog();
                // The error dialog is posted to the UI thread; its OK ends the activity, while
                // cancel does nothing.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showDialog(context, getString(R.string.upload_failed), new Utils.DialogCallbacks() {
                            @Override
                            public void onOkClick(DialogInterface dialogInterface, int i) {
                                terminatePage();
                            }

                            @Override
                            public void onCancelClick(DialogInterface dialogInterface, int i) {

                            }
                        });
                    }
                });
            }
        });
        uploadFileTask.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Foreground dispatch is tied to resume and pause, so matching tags are routed to this
        // activity only while it is in front.
        enableForegroundDispatch();
    }

    @Override
    protected void onPause() {
        super.onPause();
        disableForegroundDispatch();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // With FLAG_ACTIVITY_SINGLE_TOP on the dispatch PendingIntent, a tap while this activity
        // is on top arrives here instead of starting a new instance.
        readNfcFromIntent(intent, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Keeps the low 16 bits and drops any higher bits a fragment-started request carries, e.g.
        // 0x10000 + 9996 becomes 9996 and matches the QR case below.
        requestCode &= 0xffff;

        // check network connection
        boolean isNetworkAvailable = NetworkUtils.isActiveNetwork(this);
        // Offline results end the activity before any lookup is attempted.
        if (!isNetworkAvailable) {
            Toast.makeText(this, R.string.msg_network_failure, Toast.LENGTH_LONG).show();
            terminatePage();
            return;
        }
        if (intent != null) {
            // Results for 9996 are read as QR codes after the qrcode extra is added; results for
            // 9999 go to DataReader with the type and prompt extras, both of which default to 0.
            if (requestCode == 9996) {
                intent.putExtra("qrcode", true);
                readQrFromIntent(intent, true);
            } else if (requestCode == 9999) {
                DataReader.getData(this, intent.getIntExtra("type", 0), intent.getIntExtra("prompt", 0), profileData);
            }
        } else {
            // No result data sends the user back to the main page; a non-null intent with any
            // other request code is ignored.
            goToMainPage();
        }
    }

    /**
     * Gets a device id from a scanned code: the URI comes from the intent data or, failing that,
     * from the SCAN_RESULT string, and its id query parameter is looked up with
     * getDeviceDetailsTask. A missing or empty id shows a toast and finishes; with no URI at all
     * nothing happens.
     */
    private void readQrFromIntent(Intent intent, boolean isForegroundNfc) {
        Uri uri = intent.getData();
        if (null == uri) {
            // For QR codes the URI may be in a slightly different location
            String result = intent.getStringExtra("SCAN_RESULT");
            if (null != result) {
                uri = Uri.parse(result);
            }
        }
        String nfcId = null;
        if (null != uri) {

            try {
                // getQueryParameter throws for opaque URIs such as "mailto:x"; that toast is then
                // followed by the empty-id toast below, which also finishes the activity.
                nfcId = uri.getQueryParameter("id");
            } catch (Exception e) {
                Toast.makeText(this, R.string.error_failed_to_assoc_qr_code, Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }

            if ((null == nfcId) || (nfcId.length() <= 0)) {
                Toast.makeText(this, R.string.error_failed_to_assoc_qr_code, Toast.LENGTH_LONG).show();
                terminatePage();
                return;
            }
            getDeviceDetailsTask(DataReader.Type.QR_CODE, nfcId, isForegroundNfc);
        }
    }

    /**
     * QR counterpart of doGetDeviceInfo: no token expiry check or refresh is done here, and the
     * stored token is used as it is. On success the device goes to the view model, whose observer
     * calls processData; every failure form shows a toast and finishes.
     */
    private void getDeviceDetailsTask(DataReader.Type markerType, String markerId, boolean isForegroundNfc) {//get device details task

        String auth0Token = profileData.getAuth0Token();
        GetDeviceDetailsTask getDeviceDetailsTask = new GetDeviceDetailsTask(this, auth0Token, markerType, markerId);
        getDeviceDetailsTask.registerOnFinishCallBackListener(new MarvelApiCallbacks(this, progressDialogUtils) {
            @Override
            public void onResponse(Object response, Context context) {
                DeviceDataItem deviceDataItem = (DeviceDataItem) response;
                Logger.log(Logger.Level.Info, DataTransferActivity.this, "QR code is for device " + deviceDataItem.getDeviceId());
                // NfcData stays null for QR lookups; processData hands it on only to the print
                // setup page.
                NfcDeviceData nfcDeviceData = new NfcDeviceData(null, deviceDataItem);
                nfcDeviceViewModel.sendData(nfcDeviceData);
            }

            @Override
            public void onFailed(Object response, Context context) {
                Toast.makeText(DataTransferActivity.this, R.string.error_unexpected_server_error_connecting_to_iot_hub, Toast.LENGTH_LONG).show();
                terminatePage();
            }

            @Override
            public void onFailed(Object response, String errorCode, String errorMessage, Context context) {
                // Codes 21, 400 and 23 mean the QR code could not be associated.
                if (errorCode != null && !errorCode.isEmpty() && (errorCode.equalsIgnoreCase("21") ||
                        errorCode.equals("400") || errorCode.equalsIgnoreCase("23"))) {
                    Toast.makeText(DataTransferActivity.this, R.string.error_failed_to_assoc_qr_code, Toast.LENGTH_LONG).show();
                } else if ("101".equalsIgnoreCase(errorCode)) {
                    String errorMsg = errorMessage;
                    if (errorMsg == null || errorMsg.isEmpty()) {
                        errorMsg = getString(R.string.error_unexpected_server_error_connecting_to_iot_hub);
                    }
                    Toast.makeText(DataTransferActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(DataTransferActivity.this, R.string.error_unexpected_server_error_connecting_to_iot_hub, Toast.LENGTH_LONG).show();
                }
                // Every error-code outcome ends the activity after its toast.
                terminatePage();
            }
        });
        getDeviceDetailsTask.execute();
    }

    @Override
    public void onBackPressed() {
        // Back from the print settings change screen returns to print setup; from any other screen
        // it opens the main page and finishes, instead of the default back behaviour.
        Fragment fragment = FragmentUtils.getCurrentFragment(this);
        if (fragment instanceof PrintFromCloudSettingsChangeFragment) {
            FragmentUtils.goToFragment(this, R.id.homefragment, new DataTransferPrintSetupFragment());
        } else {
            goToMainPage();
        }

    }

    /**
     * Logs where the tap happened, refuses devices without an NFC adapter with a toast and finish,
     * then hands the intent to the debounce step.
     */
    private void readNfcFromIntent(Intent intent, boolean isForegroundNfc) {
        String location = isForegroundNfc ? "foreground" : "background";
        Logger.log(Logger.Level.Info, this, "NFC tag tapped in " + location);

        if (nfcAdapter == null) {
            Toast.makeText(this, this.getString(R.string.msg_nfc_not_supported_device), Toast.LENGTH_LONG).show();
            terminatePage();
            return;
        }
        readNfcNoDoubleTap(this, intent, isForegroundNfc);
    }

    private void readNfcNoDoubleTap(Context context, Intent intent, boolean isForegroundNfc) {

        // debounce NFC taps
        long elapsedRealtime = SystemClock.uptimeMillis();
        // A tap is accepted when none was accepted before or the last accepted one is more than
        // 5000 ms old; e.g. accepted at 10000, a tap at 13000 (gap 3000) is dropped and one at
        // 16000 (gap 6000) is accepted and becomes the new reference. Dropped taps do not move
        // uploadTime.
        if ((uploadTime == 0) || (Math.abs(elapsedRealtime - uploadTime) > debounceDuration)) {
            // Stored before the action check, so an accepted intent that is not NDEF_DISCOVERED
            // also starts a new 5 s window.
            uploadTime = elapsedRealtime;
            // get NFC data
            if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
                Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                readNfc(tag, isForegroundNfc);
            }
        } // else double tap
    }


    /**
     * Ignores taps while ShareFilesFragment or PrintFromCloudSuccessFragment is shown. Otherwise
     * NfcReader parses the tag and its callback checks the result: a tag id must be a UUID in
     * canonical form, and a tag without an id falls back to its MFP MAC address, which is handled
     * as a print target. Accepted ids go to getDeviceInfo; every other outcome shows a toast and
     * finishes.
     */
    private void readNfc(Tag tag, boolean isForegroundNfc) {
        Fragment fragment = FragmentUtils.getCurrentFragment(DataTransferActivity.this);
        if (!(fragment instanceof ShareFilesFragment) && !(fragment instanceof PrintFromCloudSuccessFragment)) {

            NfcReader nfcReader = new NfcReader(DataTransferActivity.this);
            nfcReader.registerOnFinishCallBackListener(new MobileApiCallbacks() {

                @Override
                public void onSuccessFully(Object response, Context context) {
                    NfcData nfcData = (NfcData) response;

                    Logger.log(Logger.Level.Info, DataTransferActivity.this, "NFC tag ID is " + nfcData.getNfcId());
                    if (nfcData.getNfcId() != null) {
                        if (nfcData.getNfcId().length() > 0) {
                            try {
                                // fromString throws IllegalArgumentException for text that is not
                                // a UUID; that case is caught below with the bad-tag toast.
                                UUID uuid = UUID.fromString(nfcData.getNfcId());
                                // URL shares skip the canonical-form check and the file-type
                                // checks.
                                if (sharedData == SharedData.URL) {
                                    getDeviceInfo(nfcData, isForegroundNfc);
                                } else {
                                    // fromString also accepts short groups such as "1-2-3-4-5",
                                    // which toString prints as
                                    // "00000001-0002-0003-0004-000000000005"; comparing the round
                                    // trip while ignoring case rejects such non-canonical ids.
                                    if (uuid.toString().equalsIgnoreCase(nfcData.getNfcId())) {

                                        // The file is pre-checked against both share and print
                                        // support because a UUID tag can lead to either kind of
                                        // device; processData makes the final choice once the
                                        // device type is known.
                                        boolean isShareSupported = !Utils.isUnSupportedShareFiles(CloudServiceType.Service.GOOGLE_DRIVE, fileMimeType);
                                        boolean isPrintSupported = !Utils.isUnSupportedPrintCloudFiles(CloudServiceType.Service.GOOGLE_DRIVE, fileMimeType);
                                        if (isShareSupported || isPrintSupported) {
                                            getDeviceInfo(nfcData, isForegroundNfc);
                                        } else if (isAcceptedFileType(fileMimeType)) {
                                            getDeviceInfo(nfcData, isForegroundNfc);
                                        } else {
                                            Toast.makeText(DataTransferActivity.this, R.string.error_not_supported_file_type, Toast.LENGTH_LONG).show();
                                            terminatePage();
                                        }
                                    } else {
                                        Toast.makeText(DataTransferActivity.this, R.string.error_nfc_data_empty_or_incorrect_print_scan, Toast.LENGTH_LONG).show();
                                        terminatePage();
                                    }
                                }
                            } catch (IllegalArgumentException e) {
                                Toast.makeText(DataTransferActivity.this, R.string.error_nfc_data_empty_or_incorrect_print_scan, Toast.LENGTH_LONG).show();
                                terminatePage();
                            }
                        } else {
                            Toast.makeText(DataTransferActivity.this, R.string.error_nfc_data_empty_or_incorrect_print_scan, Toast.LENGTH_LONG).show();
                            terminatePage();
                        }
                    } else {
                        // With no tag id, the MFP MAC address becomes the id sent to the device
                        // lookup.
                        nfcData.setNfcId(nfcData.getMfpMacAddr());

                        // A MAC-only tag is handled as a print target, so a URL share is refused
                        // here with the print-unsupported-URL message.
                        if (sharedData == SharedData.URL) {
                            Toast.makeText(DataTransferActivity.this, R.string.error_print_unsupported_url, Toast.LENGTH_LONG).show();
                            terminatePage();
                        } else {
                            if (nfcData.getNfcId() != null) {
                                if (nfcData.getNfcId().length() > 0) {
                                    // The print target is accepted when Utils allows cloud
                                    // printing of the type or the type is a literal entry in
                                    // acceptedPrintFileMimeTypes.
                                    if (Utils.isValidMacAddress(nfcData.getNfcId())) {
                                        boolean isPrintSupported = !Utils.isUnSupportedPrintCloudFiles(CloudServiceType.Service.GOOGLE_DRIVE, fileMimeType);
                                        if (isPrintSupported) {
                                            getDeviceInfo(nfcData, isForegroundNfc);
                                        } else if (isAcceptedPrintFileType(fileMimeType)) {
                                            getDeviceInfo(nfcData, isForegroundNfc);
                                        } else {
                                            Toast.makeText(DataTransferActivity.this, R.string.error_print_not_supported_file_type, Toast.LENGTH_LONG).show();
                                            terminatePage();
                                        }
                                    } else {
                                        Toast.makeText(DataTransferActivity.this, R.string.error_nfc_data_empty_or_incorrect_print_scan, Toast.LENGTH_LONG).show();
                                        terminatePage();
                                    }
                                } else {
                                    Toast.makeText(DataTransferActivity.this, R.string.error_nfc_data_empty_or_incorrect_print_scan, Toast.LENGTH_LONG).show();
                                    terminatePage();
                                }
                            } else {
                                Toast.makeText(DataTransferActivity.this, R.string.error_nfc_data_empty_or_incorrect_print_scan, Toast.LENGTH_LONG).show();
                                terminatePage();
                            }
                        }
                    }
                }

                // Both failure forms from NfcReader get the same bad-tag toast and end the
                // activity.
                @Override
                public void onFailed(Object response, Context context) {
                    Toast.makeText(DataTransferActivity.this, R.string.error_nfc_data_empty_or_incorrect_print_scan, Toast.LENGTH_LONG).show();
                    terminatePage();
                }

                @Override
                public void onFailed(Object response, String errorCode, String errorMessage, Context context) {
                    Toast.makeText(DataTransferActivity.this, R.string.error_nfc_data_empty_or_incorrect_print_scan, Toast.LENGTH_LONG).show();
                    terminatePage();
                }
            });

            // The tag is read by the task; the callbacks above handle the outcome.
            nfcReader.execute(tag);
        }
    }


    /**
     * Shows the device-info progress dialog, then checks network and token like uploadFile,
     * calling doGetDeviceInfo directly or after a refresh. Unlike the upload path, a successful
     * refresh is routed only on getRoleModified: a changed role opens IntroductionActivity,
     * otherwise the lookup goes ahead on the UI thread.
     */
    private void getDeviceInfo(NfcData nfcData, boolean isForegroundNfc) {
        progressDialogUtils.showProgressDialog(getString(R.string.retrieving_device_info));

        // check network connection
        boolean isNetworkAvailable = NetworkUtils.isActiveNetwork(this);
        if (!isNetworkAvailable) {
            // The progress dialog was shown first, so it is hidden before the offline toast and
            // finish.
            progressDialogUtils.hideProgressDialog();
            Toast.makeText(this, R.string.msg_network_failure, Toast.LENGTH_LONG).show();
            terminatePage();
            return;
        }

        // check token
        boolean tokenExpired = AuthUtils.isTokenExpired(profileData.getTokenExpiryDate());
        if (!tokenExpired) {
            doGetDeviceInfo(nfcData, isForegroundNfc);
        } else {
            if (profileData.getRefreshToken() != null) {
                try {
                    new Auth0Login().refreshAccessToken(this, new MobileApiCallbacks() {
                        @Override
                        public void onSuccessFully(Object response, Context context) {

                            if (profileData.getRoleModified()) {
                                Intent introScreenIntent = new Intent(DataTransferActivity.this, IntroductionActivity.class);
                                startActivity(introScreenIntent);
                            } else {
                                DataTransferActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        doGetDeviceInfo(nfcData, isForegroundNfc);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailed(Object response, Context context) {
                            doSessionOut();
                        }

                        @Override
                        public void onFailed(Object response, String errorCode, String errorMessage, Context context) {

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    doSessionOut();
                }
            } else {
                doSessionOut();
            }
        }
    }

    /**
     * Resolves the tag id to a DeviceDataItem and posts it, together with the tag data, through
     * the view model so processData runs in the registered observer. Every failure hides the
     * progress dialog, shows a message and finishes.
     */
    private void doGetDeviceInfo(NfcData nfcData, boolean isForegroundNfc) {
        String auth0Token = profileData.getAuth0Token();

        GetDeviceDetailsTask getDeviceDetailsTask = new GetDeviceDetailsTask(this, auth0Token, DataReader.Type.NFC, nfcData.getNfcId());
        // This listener uses the no-argument MarvelApiCallbacks and overrides onSuccessFully and
        // onFailed, where the other upload and share tasks here override onResponse and onError.
        getDeviceDetailsTask.registerOnFinishCallBackListener(new MarvelApiCallbacks() {
            @Override
            public void onSuccessFully(Object response, Context context) {
                progressDialogUtils.hideProgressDialog();
                DeviceDataItem deviceDataItem = (DeviceDataItem) response;
                Logger.log(Logger.Level.Info, DataTransferActivity.this, "NFC tap is for device " + deviceDataItem.getDeviceId());
                NfcDeviceData nfcDeviceData = new NfcDeviceData(nfcData, deviceDataItem);
                nfcDeviceViewModel.sendData(nfcDeviceData);
            }

            @Override
            public void onFailed(Object response, Context context) {
                progressDialogUtils.hideProgressDialog();
                Toast.makeText(DataTransferActivity.this, R.string.error_Unauthorized, Toast.LENGTH_LONG).show();
                terminatePage();
            }

            @Override
            public void onFailed(Object response, String errorCode, String errorMessage, Context context) {
                progressDialogUtils.hideProgressDialog();
                // Codes 21, 17 and 400 mean the lookup failed.
                if ((errorCode != null && !errorCode.isEmpty()) && (errorCode.equalsIgnoreCase("21") || errorCode.equalsIgnoreCase("17") ||
                        errorCode.equals("400"))) {
                    Toast.makeText(DataTransferActivity.this, R.string.error_get_device_info_failed, Toast.LENGTH_LONG).show();
                } else if ("20".equalsIgnoreCase(errorCode)) {
                    // Code 20 is reported with the bad-tag message instead of the lookup-failed
                    // one.
                    Toast.makeText(DataTransferActivity.this, R.string.error_nfc_data_empty_or_incorrect_print_scan, Toast.LENGTH_LONG).show();
                } else if ("101".equalsIgnoreCase(errorCode)) {
                    String errorMsg = errorMessage;
                    if (errorMsg == null || errorMsg.isEmpty()) {
                        errorMsg = getString(R.string.error_unexpected_server_error_connecting_to_iot_hub);
                    }
                    Toast.makeText(DataTransferActivity.this, errorMsg, Toast.LENGTH_LONG).show();

                } else if ("503".equals(errorCode)) {
                    // For 503 the message depends on the mode already stored in the profile:
                    // "MAINTENANCE" gives the maintenance notice, anything else the list-retrieval
                    // failure.
                    if ((profileData.getmMode() != null) && (profileData.getmMode().equalsIgnoreCase("MAINTENANCE"))) {
                        Toast.makeText(DataTransferActivity.this, R.string.maintenance_info, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(DataTransferActivity.this, R.string.error_get_workspace_or_device_list_failed, Toast.LENGTH_LONG).show();
                    }
                } else if ("500".equals(errorCode)) {
                    // For 500 the maintenance info is requested first, and the message is chosen
                    // from the profile's mode inside that request's callback.
                    GetMaintenanceInfo getMaintenanceInfo = new GetMaintenanceInfo(context, true);
                    getMaintenanceInfo.registerOnFinishCallBackListener(new MobileApiCallbacks() {
                        @Override
                        public void onSuccessFully(Object response, Context context) {
                            Log.d("GETMAINTENANCEINFO success", response.toString());
                            if ((profileData.getmMode() != null) && (profileData.getmMode().equalsIgnoreCase("MAINTENANCE"))) {
                                Toast.makeText(DataTransferActivity.this, R.string.maintenance_info, Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(DataTransferActivity.this, R.string.error_get_workspace_or_device_list_failed, Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onFailed(Object response, Context context) {
                            if (response != null) {
                                Log.d("GETMAINTENANCEINFO Failed", response.toString());
                                // Volley's NetworkError and NoConnectionError mean the request did
                                // not reach the server, so the network message is shown instead of
                                // the generic failure.
                                if ((response instanceof NetworkError) || (response instanceof NoConnectionError)) {
                                    Toast.makeText(DataTransferActivity.this, R.string.msg_network_failure, Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(DataTransferActivity.this, R.string.error_get_workspace_or_device_list_failed, Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(DataTransferActivity.this, R.string.error_get_workspace_or_device_list_failed, Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onFailed(Object response, String errorCode, String errorMessage, Context context) {
                            if (response != null) {
                                Log.d("GETMAINTENANCEINFO Failed", errorCode + "::" + errorMessage + ":::" + response.toString());
                            } else {
                                Log.d("GETMAINTENANCEINFO Failed", errorCode + "::" + errorMessage + ":::");
                            }
                            Toast.makeText(DataTransferActivity.this, R.string.error_get_workspace_or_device_list_failed, Toast.LENGTH_LONG).show();
                        }
                    });
                    getMaintenanceInfo.execute();

                } else if ((response != null) && ((response instanceof NetworkError) || (response instanceof NoConnectionError))) {
                    Toast.makeText(DataTransferActivity.this, R.string.msg_network_failure, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(DataTransferActivity.this, R.string.error_Unauthorized, Toast.LENGTH_LONG).show();
                }
                // Called right after the maintenance request is started, so for code 500 the
                // activity is asked to finish while that request is still pending and its
                // callbacks run afterwards.
                terminatePage();
            }
        });
        getDeviceDetailsTask.execute();
    }

    /**
     * Observer entry point that picks the action from the device type. An iwbagent display gets
     * the URL or file shared, an mfp gets the print setup page for files and a refusal for URLs,
     * and a check-in device or any other type is refused. Every refusal shows a toast and
     * finishes.
     */
    private void processData(Context context, String authToken, NfcDeviceData nfcDeviceData) {
        NfcData nfcData = nfcDeviceData.getNfcData();
        DeviceDataItem deviceDataItem = nfcDeviceData.getDeviceDataItem();

        String deviceType = deviceDataItem.getDeviceType();
        // A device with a null type gets the unsupported device type message.
        if ("iwbagent".equalsIgnoreCase(deviceType)) {
            //URL Share
            if (sharedData == SharedData.URL) {
                shareUrl(context, authToken, deviceDataItem, siteUrl);
            } else {
                // The same share rule as readNfc: Google Drive share support, or a literal
                // wildcard type in acceptedFileMimeTypes.
                boolean isShareSupported = !Utils.isUnSupportedShareFiles(CloudServiceType.Service.GOOGLE_DRIVE, fileMimeType);
                if (isShareSupported) {
                    shareFile(context, authToken, deviceDataItem, fileId);
                } else if (isAcceptedFileType(fileMimeType)) {
                    shareFile(context, authToken, deviceDataItem, fileId);
                } else {
                    Toast.makeText(DataTransferActivity.this, R.string.error_not_supported_file_type, Toast.LENGTH_LONG).show();
                    terminatePage();
                }
            }

        } else if ("mfp".equalsIgnoreCase(deviceType)) {
            //URL Share
            if (sharedData == SharedData.URL) {
                Toast.makeText(DataTransferActivity.this, R.string.error_print_unsupported_url, Toast.LENGTH_LONG).show();
                terminatePage();
            } else {
                boolean isPrintSupported = !Utils.isUnSupportedPrintCloudFiles(CloudServiceType.Service.GOOGLE_DRIVE, fileMimeType);
                if (isPrintSupported) {
                    // Printing is not started here; the setup fragment receives the token, device,
                    // tag data and file id.
                    goToPrintSetupPage(context, authToken, deviceDataItem, nfcData, fileId);
                } else if (isAcceptedPrintFileType(fileMimeType)) {
                    goToPrintSetupPage(context, authToken, deviceDataItem, nfcData, fileId);
                } else {
                    Toast.makeText(DataTransferActivity.this, R.string.error_print_not_supported_file_type, Toast.LENGTH_LONG).show();
                    terminatePage();
                }
            }

        } else if ("checkin".equalsIgnoreCase(deviceDataItem.getDeviceType())) {
            Toast.makeText(DataTransferActivity.this, R.string.error_nfc_tap_error_check_in, Toast.LENGTH_LONG).show();
            terminatePage();
        } else {
            Toast.makeText(DataTransferActivity.this, R.string.error_unsupported_device_type, Toast.LENGTH_LONG).show();
            terminatePage();
        }
    }

    private boolean isAcceptedFileType(String mimeType) {
        return acceptedFileMimeTypes.contains(mimeType);
    }

    private boolean isAcceptedPrintFileType(String mimeType) {
        return acceptedPrintFileMimeTypes.contains(mimeType);
    }

    /**
     * Shows the website-sharing progress, then the usual network and token gate before doShareUrl;
     * after a refresh the role decides as in uploadFile whether IntroductionActivity, MainActivity
     * or the share itself comes next.
     */
    private void shareUrl(Context context, String authToken, DeviceDataItem deviceDataItem, String siteUrl) {
        progressDialogUtils.showProgressDialog(R.string.sharing_website);

        boolean isNetworkAvailable = NetworkUtils.isActiveNetwork(this);

        if (!isNetworkAvailable) {
            Toast.makeText(this, R.string.msg_network_failure, Toast.LENGTH_LONG).show();
            terminatePage();
            return;
        }

        // check token
        boolean tokenExpired = AuthUtils.isTokenExpired(profileData.getTokenExpiryDate());
        if (!tokenExpired) {
            doShareUrl(context, authToken, deviceDataItem, this.siteUrl);
        } else {
            if (profileData.getRefreshToken() != null) {
                try {
                    new Auth0Login().refreshAccessToken(context, new MobileApiCallbacks() {
                        @Override
                        public void onSuccessFully(Object response, Context context) {
                            if (profileData.getRole() != null && profileData.getRole().equalsIgnoreCase("none")) {
                                Intent introScreenIntent = new Intent(DataTransferActivity.this, IntroductionActivity.class);
                                startActivity(introScreenIntent);
                            } else if (profileData.getRole() != null && profileData.getRole().equalsIgnoreCase("BA")) {
                                Intent mainViewIntent = new Intent(DataTransferActivity.this, MainActivity.class);
                                startActivity(mainViewIntent);
                            } else {
                                DataTransferActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        doShareUrl(context, authToken, deviceDataItem, DataTransferActivity.this.siteUrl);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailed(Object response, Context context) {
                            doSessionOut();
                        }

                        @Override
                        public void onFailed(Object response, String errorCode, String errorMessage, Context context) {

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    doSessionOut();
                }
            } else {
                doSessionOut();
            }
        }
    }

    /**
     * Wraps the link in a Document of type text/uri-list, shows the share progress dialog with the
     * agent and workspace names, and sends the link with GetShareUrlTask. On success the profile's
     * auto screen share flag is set and saved and autoScreenShareImpl continues; for URL shares
     * the navigation happens in that task's callback.
     */
    private void doShareUrl(Context context, String authToken, DeviceDataItem deviceDataItem, final String siteUrl) {
        String deviceId = deviceDataItem.getDeviceId();
        String workSpaceName = deviceDataItem.getWorkSpaceName();
        String workSpaceID = deviceDataItem.getWorkSpaceID();

        Logger.log(Logger.Level.Info, DataTransferActivity.this, "Sharing URL from external app, url " + siteUrl);

        List<Document> docList = new ArrayList<Document>();
        Document document = new Document();
        document.setName(siteUrl);
        document.setMimeType("text/uri-list");
        docList.add(document);
        RemoteFileItem remoteFileItem = getRemoteFileItem(document);
        // When no stored item with a file id exists for this document, a minimal item holding just
        // the link and its type is built for the dialog.
        if (remoteFileItem == null) {
            remoteFileItem = new RemoteFileItem();
            remoteFileItem.setMimeType(document.getMimeType());
            remoteFileItem.setFileName(document.getName());
        }
        progressDialogUtils.shareContentProgressDialog(this, deviceDataItem.getIotAgentName(), workSpaceName, remoteFileItem, true, false);
        GetShareUrlTask getShareUrlTask = new GetShareUrlTask(context, authToken, siteUrl, deviceId, workSpaceName, workSpaceID);

        getShareUrlTask.registerOnFinishCallBackListener(new MarvelApiCallbacks(progressDialogUtils) {
            @Override
            public void onResponse(Object response, Context context) {
                profileData.setAutoScreenShare(true);
                profileData.setProfileData(sharedPreferences);

                String finalDeviceName = deviceDataItem.getIotAgentName();
                String finalLocationName = deviceDataItem.getWorkSpaceName();

                List<?> list = (List<?>) response;

                autoScreenShareImpl(deviceDataItem);

            }

            @Override
            public void onError(Object response, String errorCode, String errorMessage, Context context) {
                progressDialogUtils.hideProgressDialog();
                // Both the plain and the file-share progress dialogs are hidden before the message
                // is shown.
                progressDialogUtils.hideFileShareProgressDialog();
                String errorMsg = errorMessage;
                if (errorMsg == null || errorMsg.isEmpty()) {
                    errorMsg = getString(R.string.error_unexpected_server_error_connecting_to_iot_hub);
                }
                Toast.makeText(DataTransferActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                terminatePage();
            }
        });
        getShareUrlTask.setHandleErrors(false);
        getShareUrlTask.execute();
    }

    /**
     * Network and token gate for doShareFile, with the same role routing after a refresh as
     * shareUrl.
     */
    private void shareFile(final Context context, String authToken, DeviceDataItem deviceDataItem, String fileId) {
        progressDialogUtils.showProgressDialog(getString(R.string.sharing_file));

        // check network connection
        boolean isNetworkAvailable = NetworkUtils.isActiveNetwork(this);
        if (!isNetworkAvailable) {
            Toast.makeText(this, R.string.msg_network_failure, Toast.LENGTH_LONG).show();
            terminatePage();
            return;
        }

        // check token
        boolean tokenExpired = AuthUtils.isTokenExpired(profileData.getTokenExpiryDate());
        if (!tokenExpired) {
            doShareFile(context, authToken, deviceDataItem, fileId);
        } else {
            if (profileData.getRefreshToken() != null) {
                try {
                    new Auth0Login().refreshAccessToken(context, new MobileApiCallbacks() {
                        @Override
                        public void onSuccessFully(Object response, Context context) {

                            if (profileData.getRole() != null && profileData.getRole().equalsIgnoreCase("none")) {
                                Intent introScreenIntent = new Intent(DataTransferActivity.this, IntroductionActivity.class);
                                startActivity(introScreenIntent);
                            } else if (profileData.getRole() != null && profileData.getRole().equalsIgnoreCase("BA")) {
                                Intent mainViewIntent = new Intent(DataTransferActivity.this, MainActivity.class);
                                startActivity(mainViewIntent);
                            } else {
                                DataTransferActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        doShareFile(context, authToken, deviceDataItem, fileId);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailed(Object response, Context context) {
                            doSessionOut();
                        }

                        @Override
                        public void onFailed(Object response, String errorCode, String errorMessage, Context context) {

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    doSessionOut();
                }
            } else {
                doSessionOut();
            }
        }
    }

    /**
     * Sends the uploaded file to the device as a single Document flagged HIDDEN, with the same
     * fixed marker in the account, token and shared-drive lists so each list lines up with docList
     * index by index. On success it starts the auto screen share and moves on to the share or
     * control screen through goToShareTab.
     */
    private void doShareFile(Context context, String authToken, DeviceDataItem deviceDataItem, String fileId) {
        String deviceId = deviceDataItem.getDeviceId();
        String deviceType = deviceDataItem.getDeviceType();
        // MFPs are named by their device name, all other devices by their IoT agent name.
        String finalDeviceName = deviceType != null && deviceType.equalsIgnoreCase("mfp") ?
                deviceDataItem.getDeviceName() : deviceDataItem.getIotAgentName();
        String networkAddress = deviceDataItem.getNetworkAddress();

        String workSpaceName = deviceDataItem.getWorkSpaceName();
        String workSpaceID = deviceDataItem.getWorkSpaceID();

        String nfcTapId = deviceDataItem.getNfcTagId();

        List<Document> docList = new ArrayList<Document>();
        List<String> tokens = new ArrayList<String>();
        List<String> accounts = new ArrayList<String>();
        List<String> sharedDriveId = new ArrayList<String>();

        Document document = new Document();
        document.setName(fileName);
        document.setFileSize(fileSize);
        document.setId(fileId);
        document.setMimeType(fileMimeType);
        document.setShared(false);
        document.setService(CloudServiceType.Service.HIDDEN);
        document.setAccount("<SynappxGo2>");
        document.setToken("<SynappxGo2>");
        docList.add(document);
        tokens.add(document.getToken());
        accounts.add("<SynappxGo2>");
        sharedDriveId.add("<SynappxGo2>");

        // clear the static file info. It is now passed by args
        DataTransferFileInfo.getInstance().clear();

        // Only the masked form of the name from Utils.hideFileName is logged; "Unkown" is the text
        // for an empty list, and docList here always holds one document.
        String hideFileName = docList.size() > 0 ? Utils.hideFileName(docList.get(0).getName()) : "Unkown";
        Logger.log(Logger.Level.Info, DataTransferActivity.this, "Sharing file from external app, file " + hideFileName);

        // The progress dialog prefers a stored item for this file id; otherwise a fallback item
        // with repo name "External" is built from the document.
        RemoteFileItem remoteFileItem = getRemoteFileItem(document);
        if (remoteFileItem == null) {
            remoteFileItem = new RemoteFileItem();
            remoteFileItem.setMimeType(document.getMimeType());
            remoteFileItem.setFileSize(document.getFileSize());
            remoteFileItem.setFileName(document.getName());
            remoteFileItem.setModifiedDate(document.getModifiedDate());
            remoteFileItem.setRepoName("External");
        }
        // The service is set on both the stored and the fallback item.
        remoteFileItem.setService(document.getService());

        progressDialogUtils.shareContentProgressDialog(this, finalDeviceName, workSpaceName, remoteFileItem, true, false);
        // "showcontent" selects sharing; doPrintFile uses the same task class with "printcontent"
        // and print options.
        GetShareFilesTask getShareFilesTask = new GetShareFilesTask(context, authToken, tokens, accounts, sharedDriveId,
                docList, deviceId, workSpaceName, workSpaceID, networkAddress, "showcontent");


        getShareFilesTask.registerOnFinishCallBackListener(new MarvelApiCallbacks(progressDialogUtils) {
            @Override
            public void onResponse(Object response, Context context) {
                progressDialogUtils.hideFileShareProgressDialog();
                profileData.setAutoScreenShare(true);
                profileData.setProfileData(sharedPreferences);
                // goToShareTab runs right after the auto screen share request is started and does
                // not wait for its result.
                autoScreenShareImpl(deviceDataItem);

                goToShareTab(finalDeviceName, workSpaceName, docList, document, deviceDataItem);
            }

            @Override
            public void onError(Object response, String errorCode, String errorMessage, Context context) {
                progressDialogUtils.hideFileShareProgressDialog();
                String errorMsg = errorMessage;
                if (errorMsg == null || errorMsg.isEmpty()) {
                    errorMsg = getString(R.string.error_unexpected_server_error_connecting_to_iot_hub);
                }
                Toast.makeText(DataTransferActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                terminatePage();
            }
        });

        getShareFilesTask.setHandleErrors(false);
        getShareFilesTask.execute();
    }

    /**
     * Chooses where to go after a file share. It needs a RemoteFileItem with a file id and returns
     * without navigating otherwise. During a meeting it opens MainActivity on the control tab for
     * Office, image or PDF files of the remote-close kind and on the meet tab for the rest;
     * outside a meeting it opens ShareActivity with the control or share tab chosen by the same
     * rule.
     */
    private void goToShareTab(String finalDeviceName, String finalLocationName,
                              List<Document> docs, Document document, DeviceDataItem deviceDataItem) {

        RemoteFileItem remoteFileItem = getRemoteFileItem(document);
        RepositoryDataList activeList = getActiveRepositories();
        if (remoteFileItem == null) {
            Document document1 = docs.get(0);
            remoteFileItem = new RemoteFileItem();
            remoteFileItem.setMimeType(document1.getMimeType());
            remoteFileItem.setFileSize(document1.getFileSize());
            remoteFileItem.setFileName(document1.getName());
            remoteFileItem.setModifiedDate(document1.getModifiedDate());
            // The fallback item takes its repo name from the active repositories for the
            // document's service.
            remoteFileItem.setRepoName(activeList.getRepoNameFromService(document1.getService()));
            remoteFileItem.setService(document1.getService());
        }
        if (remoteFileItem == null || remoteFileItem.getFileId() == null) {
            return;
        }

        if (profileData.getMeetStartId() != null && !profileData.getMeetStartId().isEmpty()) {
            //On going meeting check;

            String nfcId = Utils.getMeetingNfcId(this);
            // The meeting's own tag id is passed along as NfcData, not the tag that was just
            // tapped.
            NfcData nfcData = new NfcData();
            nfcData.setNfcId(nfcId);
            Bundle bundle = new Bundle();
            bundle.putBoolean("IsExternalShareUrlToMeet", true);
            bundle.putParcelable("DeviceDataItem", deviceDataItem);
            bundle.putParcelable("NfcData", nfcData);
            if (Utils.isRemoteCloseFilesType(remoteFileItem.getMimeType())) {
                String mimeType = remoteFileItem.getMimeType();
                if (Utils.isMsOfficeFileType(mimeType)
                        || Utils.isImageFileType(mimeType)
                        || Utils.isPdfFileType(mimeType)) {
                    bundle.putString("Control", NavConsts.Destination.CONTROL_TAB.name());
                    bundle.putParcelable("REMOTE_FILE_ITEM", remoteFileItem);

                } else {
                    bundle.putString("Control", NavConsts.Destination.MEET_TAB.name());
                }
            } else {
                bundle.putString("Control", NavConsts.Destination.MEET_TAB.name());
            }

            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
            return;
        }

        Bundle bundle = new Bundle();
        if (Utils.isRemoteCloseFilesType(remoteFileItem.getMimeType())) {
            String mimeType = remoteFileItem.getMimeType();
            if (Utils.isMsOfficeFileType(mimeType)
                    || Utils.isImageFileType(mimeType)
                    || Utils.isPdfFileType(mimeType)) {
                bundle.putString("Control", NavConsts.Destination.CONTROL_TAB.name());
                bundle.putParcelable("REMOTE_FILE_ITEM", remoteFileItem);
                bundle.putParcelable("DeviceDataItem", deviceDataItem);
                // Outside a meeting the control tab also receives the device and the current time
                // in ms as NfcTime.
                bundle.putLong("NfcTime", new Date().getTime());
            } else {
                bundle.putString("Control", NavConsts.Destination.SHARE_TAB.name());
            }
        } else {
            bundle.putString("Control", NavConsts.Destination.SHARE_TAB.name());
        }
        Intent intent = new Intent(this, ShareActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        // finish() removes this activity, so back from ShareActivity does not return to it.
        finish();
    }

    /**
     * Network and token gate for doPrintFile, shaped like shareFile, with the same role routing
     * after a refresh.
     */
    public void printFile(Context context, String authToken, DeviceDataItem deviceDataItem, NfcData nfcData, String fileId) {
        progressDialogUtils.showProgressDialog(getString(R.string.printing_file));

        // check network connection
        boolean isNetworkAvailable = NetworkUtils.isActiveNetwork(this);
        if (!isNetworkAvailable) {
            Toast.makeText(this, R.string.msg_network_failure, Toast.LENGTH_LONG).show();
            terminatePage();
            return;
        }

        // check token
        boolean tokenExpired = AuthUtils.isTokenExpired(profileData.getTokenExpiryDate());
        if (!tokenExpired) {
            doPrintFile(context, authToken, deviceDataItem, nfcData, fileId);
        } else {
            if (profileData.getRefreshToken() != null) {
                try {
                    new Auth0Login().refreshAccessToken(context, new MobileApiCallbacks() {
                        @Override
                        public void onSuccessFully(Object response, Context context) {
                            if (profileData.getRole() != null && profileData.getRole().equalsIgnoreCase("none")) {
                                Intent introScreenIntent = new Intent(DataTransferActivity.this, IntroductionActivity.class);
                                startActivity(introScreenIntent);
                            } else if (profileData.getRole() != null && profileData.getRole().equalsIgnoreCase("BA")) {
                                Intent mainViewIntent = new Intent(DataTransferActivity.this, MainActivity.class);
                                startActivity(mainViewIntent);
                            } else {
                                DataTransferActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        doPrintFile(context, authToken, deviceDataItem, nfcData, fileId);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailed(Object response, Context context) {
                            doSessionOut();
                        }

                        @Override
                        public void onFailed(Object response, String errorCode, String errorMessage, Context context) {

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    doSessionOut();
                }
            } else {
                doSessionOut();
            }
        }
    }

    /**
     * Sends the file to the MFP through GetShareFilesTask in "printcontent" mode, with print
     * options read from the shared preferences. Success hides the progress dialog and opens the
     * printing result page; an error shows the server message or the generic one and finishes.
     */
    public void doPrintFile(Context context, String authToken, DeviceDataItem deviceDataItem, NfcData nfcData, String fileId) {
        String deviceId = deviceDataItem.getDeviceId();
        String deviceType = deviceDataItem.getDeviceType();
        String finalDeviceName = deviceType != null && deviceType.equalsIgnoreCase("mfp") ?
                deviceDataItem.getDeviceName() : deviceDataItem.getIotAgentName();
        String networkAddress = deviceDataItem.getNetworkAddress();
        String deviceLocation = deviceDataItem.getLocation();
        String workSpaceID = deviceDataItem.getWorkSpaceID();
        String workSpaceName = deviceDataItem.getWorkSpaceName();
        String nfcTapId = deviceDataItem.getNfcTagId();

        List<Document> docList = new ArrayList<Document>();
        List<String> tokens = new ArrayList<String>();
        List<String> accounts = new ArrayList<String>();
        List<String> sharedDriveId = new ArrayList<String>();

        // Unlike doShareFile, no file size is set on the print document.
        Document document = new Document();
        document.setName(fileName);
        document.setId(fileId);
        document.setMimeType(fileMimeType);
        document.setShared(false);
        document.setService(CloudServiceType.Service.HIDDEN);
        document.setAccount("<SynappxGo2>");
        document.setToken("<SynappxGo2>");
        docList.add(document);
        tokens.add(document.getToken());
        accounts.add("<SynappxGo2>");
        sharedDriveId.add("<SynappxGo2>");

        // clear the static file info. It is now passed by args
        DataTransferFileInfo.getInstance().clear();

        // Print options come from the stored preferences through PrintFromCloudProperties and
        // travel with the print request.
        PrintFromCloudProperties printFromCloudProperties = new PrintFromCloudProperties(sharedPreferences, context);

        GetShareFilesTask getPrintFilesTask = new GetShareFilesTask(context, authToken, tokens, accounts, sharedDriveId,
                docList, deviceId, workSpaceName, workSpaceID, networkAddress, "printcontent", printFromCloudProperties);

        getPrintFilesTask.registerOnFinishCallBackListener(new MarvelApiCallbacks(context, progressDialogUtils) {
            @Override
            public void onResponse(Object response, Context context) {
                progressDialogUtils.hideProgressDialog();
                goToPrintingPage(deviceDataItem, nfcData, docList);
            }

            @Override
            public void onError(Object response, String errorCode, String errorMessage, Context context) {
                String errorMsg = errorMessage;
                if (errorMsg == null || errorMsg.isEmpty()) {
                    errorMsg = getString(R.string.error_unexpected_server_error_connecting_to_iot_hub);
                }
                Toast.makeText(DataTransferActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                terminatePage();
            }
        });

        getPrintFilesTask.setHandleErrors(false);
        getPrintFilesTask.execute();
    }

    /**
     * The init screen is added with FragmentUtils.addFragment as the first fragment in the
     * container; later screens replace it with goToFragment.
     */
    private void goToInitPage() {
        Fragment fragment = new DataTransferInitFragment();
        FragmentUtils.addFragment(this, R.id.homefragment, fragment);
    }

    /**
     * doUpload calls this from a network callback, so the fragment change is posted to the UI
     * thread.
     */
    private void goToPromptPage(Boolean isMeetingOngoing) {
        DataTransferActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doGoToPromptPage(isMeetingOngoing);
            }
        });
    }

    /**
     * Shows DataTransferPromptFragment and, outside meeting mode, registers an observer on the
     * view model that passes each tapped or scanned device to processData. With a stored display
     * or MFP tag id the prompt shows at once; without one DataReader.promptForData asks first and
     * shows the prompt from its callback.
     */
    private void doGoToPromptPage(Boolean isMeetingOngoing) {
        int messageId = 0;

        // 0 means no extra message for file shares; only URL shares pass a message resource id to
        // promptForData.
        if (isURLShare) {
            messageId = R.string.tap_nfc_to_share_url;
        }

        // Meeting mode returns before any observer is registered in this call.
        if (isMeetingOngoing) { //going to Show the Same Screen When Devices is Tapped while File Sharing was initiated
            FragmentUtils.goToFragment(this, R.id.homefragment, new DataTransferPromptFragment(isURLShare, isMeetingOngoing));
            return;
        }
        if (!profileData.getNfcForDisplay().isEmpty() || !profileData.getNfcForMfp().isEmpty()) {
            FragmentUtils.goToFragment(this, R.id.homefragment, new DataTransferPromptFragment(isURLShare, isMeetingOngoing));
            NfcDeviceViewModel nfcDeviceViewModel = this.nfcDeviceViewModel;
            // Each call registers a new observer bound to this activity's lifecycle.
            nfcDeviceViewModel.observe(DataTransferActivity.this, new MarvelObserverCallback() {
                @Override
                public void onChanged(NfcDeviceData data) {
                    String auth0Token = profileData.getAuth0Token();
                    processData(DataTransferActivity.this, auth0Token, data);
                }
            });
        } else {
            DataReader.promptForData(this, profileData, messageId, new DataReader.NfcCallback() {
                @Override
                public void startProcess(Context context, int messageId) {
                    FragmentUtils.goToFragment(DataTransferActivity.this, R.id.homefragment, new DataTransferPromptFragment(isURLShare, isMeetingOngoing));
                }
            });
            NfcDeviceViewModel nfcDeviceViewModel = this.nfcDeviceViewModel;
            nfcDeviceViewModel.observe(DataTransferActivity.this, new MarvelObserverCallback() {
                @Override
                public void onChanged(NfcDeviceData data) {
                    String auth0Token = profileData.getAuth0Token();
                    processData(DataTransferActivity.this, auth0Token, data);
                }
            });
        }
    }

    private void goToMainPage() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();

    }

    private void terminatePage() {
        finish();
    }

    /**
     * Copies the documents into an ArrayList with selection cleared and opens ShareFilesFragment
     * with device, workspace and link flag. If the loop reaches index 10, meaning the list has 11
     * or more entries, the method returns there without navigating.
     */
    private void goToSharingPage(String finalDeviceName, String finalLocationName, List<Document> fileList, Boolean isLink, DeviceDataItem deviceDataItem) {
        Bundle bundle = new Bundle();
        ArrayList<Document> documents = new ArrayList<Document>();
        for (int i = 0; i < fileList.size(); i++) {
            fileList.get(i).setSelected(false);
            documents.add(fileList.get(i));
            if (i == 10) {
                return;
            }
        }
        bundle.putString("DeviceName", finalDeviceName);
        bundle.putString("WorkspaceName", finalLocationName);
        bundle.putBoolean("IsLink", isLink);
        bundle.putParcelableArrayList("FileList", documents);
        bundle.putParcelable("DeviceDataItem", deviceDataItem);

        FragmentUtils.goToFragment(this, R.id.homefragment, new ShareFilesFragment(), bundle, DataTransferActivity.class.getName());
    }

    /**
     * Passes the token, device, tag data and file id to DataTransferPrintSetupFragment in its
     * bundle.
     */
    private void goToPrintSetupPage(Context context, String authToken, DeviceDataItem deviceDataItem, NfcData nfcData, String fileId) {
        Bundle bundle = new Bundle();
        bundle.putString("Token", authToken);
        bundle.putParcelable("DeviceDataItem", deviceDataItem);
        bundle.putParcelable("NfcData", nfcData);
        bundle.putString("FileId", fileId);

        FragmentUtils.goToFragment(this, R.id.homefragment, new DataTransferPrintSetupFragment(), bundle);
    }

    /**
     * Uses the same copy loop and index-10 return as goToSharingPage, then opens
     * PrintFromCloudSuccessFragment with the documents, tag data and device, tagged with
     * ShareFragment's class name.
     */
    private void goToPrintingPage(DeviceDataItem deviceDataItem, NfcData nfcData, List<Document> fileList) {
        Bundle bundle = new Bundle();
        ArrayList<Document> documents = new ArrayList<Document>();
        for (int i = 0; i < fileList.size(); i++) {
            fileList.get(i).setSelected(false);
            documents.add(fileList.get(i));
            if (i == 10) {
                return;
            }
        }
        bundle.putParcelableArrayList("FileList", documents);
        bundle.putParcelable("NfcData", nfcData);
        bundle.putBoolean("IsBackgrounfTapNfc", false);
        bundle.putParcelable("DeviceDataItem", deviceDataItem);
        bundle.putString("FragmentTitle", DataTransferActivity.class.getName());

        FragmentUtils.goToFragment(this, R.id.homefragment, new PrintFromCloudSuccessFragment(), bundle, ShareFragment.class.getName());
    }

    /**
     * Routes matching NDEF tags to this activity while it is resumed: one filter matches NDEF
     * records of the given MIME type, the other https URLs whose host and path prefix come from
     * string resources.
     */
    private void enableForegroundDispatch() {
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        PendingIntent pendingIntent = createPendingIntent();
        IntentFilter ndefMime = new IntentFilter();
        IntentFilter ndefHttp = new IntentFilter();

        ndefMime.addAction(NfcAdapter.ACTION_NDEF_DISCOVERED);
        ndefHttp.addAction(NfcAdapter.ACTION_NDEF_DISCOVERED);
        try {
            ndefMime.addDataType("application/x-vnd.sharp.mfp-wireless-settings");

            ndefHttp.addDataScheme("https");
            // A null port matches any port on that host.
            ndefHttp.addDataAuthority(this.getString(R.string.nfc_url_domain), null);
            // PATTERN_PREFIX matches any path that starts with the configured prefix.
            ndefHttp.addDataPath(this.getString(R.string.nfc_url_prefix), PatternMatcher.PATTERN_PREFIX);
        } catch (IntentFilter.MalformedMimeTypeException e) {
            // ignore
        }

        IntentFilter[] intentFilters = new IntentFilter[]{ndefMime, ndefHttp};
        if (nfcAdapter != null) {
            // No tech lists are passed, so the two filters alone decide which tags are dispatched
            // here.
            nfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFilters, null);
        }
        // Set even when the adapter is null; disableForegroundDispatch checks for null again
        // before calling it.
        isReceiveNfc = true;
    }

    private void disableForegroundDispatch() {
        if (isReceiveNfc) {
            NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
            if (nfcAdapter != null) {
                nfcAdapter.disableForegroundDispatch(this);
            }
            isReceiveNfc = false;
        }
    }

    /**
     * Targets this activity class with SINGLE_TOP so a tap reuses the running instance through
     * onNewIntent; FLAG_MUTABLE lets the system add the tag extras when it fires the intent.
     */
    private PendingIntent createPendingIntent() {
        Intent received = new Intent(this, getClass());
        received.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        int flags = PendingIntent.FLAG_MUTABLE;
        return PendingIntent.getActivity(this, 0, received, flags);
    }

    /**
     * Reads the whole stream into memory in READ_BUFFER_SIZE chunks, e.g. a 2500-byte file takes
     * reads of 1024, 1024 and 452 bytes before read returns -1. Returns null when opening or
     * reading the stream throws.
     */
    private byte[] getFileData(Uri uri) {
        byte[] data = null;
        try {
            InputStream inputStream = getContentResolver().openInputStream(uri);
            ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

            int bufferSize = READ_BUFFER_SIZE;
            byte[] buffer = new byte[bufferSize];

            int len = 0;
            while ((len = inputStream.read(buffer)) != -1) {
                byteBuffer.write(buffer, 0, len);
            }
            data = byteBuffer.toByteArray();
            inputStream.close();
            byteBuffer.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Logs out through Auth0Login; used wherever a token refresh cannot start or fails.
     */
    private void doSessionOut() {
        new Auth0Login().logout(this);
    }

    /**
     * Uses a stored tag id instead of a physical tap, but only while the prompt page is current
     * and a display or MFP id is stored; the display id wins, e.g. display "" and MFP "abc" uses
     * "abc". The lookup is posted to the UI thread and runs through getDeviceInfo like a real tap.
     */
    public void loadNFCdata() {
        String nfcForDisplay = null;
        Fragment fragment = FragmentUtils.getCurrentFragment(DataTransferActivity.this);
        boolean isPromptPage = fragment instanceof DataTransferPromptFragment;

        if (isPromptPage && (!profileData.getNfcForDisplay().isEmpty() || !profileData.getNfcForMfp().isEmpty())) {
            if (!profileData.getNfcForDisplay().isEmpty()) {
                nfcForDisplay = profileData.getNfcForDisplay();
            } else if (!profileData.getNfcForMfp().isEmpty()) {
                nfcForDisplay = profileData.getNfcForMfp();
            }
        }

        if (nfcForDisplay != null) {
            NfcData nfcData = new NfcData();
            nfcData.setNfcId(nfcForDisplay);
            DataTransferActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getDeviceInfo(nfcData, true);
                }
            });
        }
    }

    /**
     * Shares straight to the stored meeting device without a tap: URLs go to shareUrl, and files
     * go to shareFile when their type passes the share rule, otherwise a toast and finish.
     */
    public void loadNfcDataIfMeetingisOnGoing() {
        DeviceDataItem deviceDataItem = Utils.getMeetingDeviceDataItem(DataTransferActivity.this);
        String auth0Token = profileData.getAuth0Token();
        if (sharedData == SharedData.URL) {
            shareUrl(DataTransferActivity.this, auth0Token, deviceDataItem, siteUrl);
        } else {
            boolean isShareSupported = !Utils.isUnSupportedShareFiles(CloudServiceType.Service.GOOGLE_DRIVE, fileMimeType);
            if (isShareSupported) {
                shareFile(DataTransferActivity.this, auth0Token, deviceDataItem, fileId);
            } else if (isAcceptedFileType(fileMimeType)) {
                shareFile(DataTransferActivity.this, auth0Token, deviceDataItem, fileId);
            } else {
                Toast.makeText(DataTransferActivity.this, R.string.error_not_supported_file_type, Toast.LENGTH_LONG).show();
                terminatePage();
            }
        }
    }

    /**
     * Looks up a stored remote-close record by document id and returns null both for a null
     * document and for a record without a file id, so callers only need to test for null.
     */
    private RemoteFileItem getRemoteFileItem(Document document) {
        RemoteFileItem remoteFileItem = null;
        if (document != null) {
            RemoteCloseFiles remoteCloseFiles = new RemoteCloseFiles(this);
            remoteFileItem = remoteCloseFiles.getRemoteFileItem(document.getId());
            if (remoteFileItem.getFileId() == null) {
                remoteFileItem = null;
            }
        }
        return remoteFileItem;
    }

    /**
     * Reads the saved repository list under the "repository_data" key and keeps only its active
     * entries.
     */
    private RepositoryDataList getActiveRepositories() {
        RepositoryDataList data = RepositoryDataUtils.getRepositoryDataList(this, "repository_data");
        RepositoryDataList activeList = data.getActiveDataList();
        return activeList;
    }

    /**
     * Network and token gate for autoScreenShareTask. Offline only shows the network dialog and
     * leaves the activity open. After a refresh a changed role marks the profile as free version,
     * saves it and opens MainActivity; every refresh failure, including the error-code form, logs
     * out.
     */
    private void autoScreenShareImpl(DeviceDataItem iwbDataItem) {
        boolean isNetworkAvailable = NetworkUtils.isActiveNetwork(this);
        if (!isNetworkAvailable) {

            Utils.showNetworkErrorDialog(this, getString(R.string.msg_network_failure));

        } else {
            // check token
            boolean tokenExpired = AuthUtils.isTokenExpired(profileData.getTokenExpiryDate());
            if (!tokenExpired) {
                autoScreenShareTask(iwbDataItem);
            } else {
                if (profileData.getRefreshToken() != null) {
                    try {
                        new Auth0Login().refreshAccessToken(this, new MobileApiCallbacks() {
                            @Override
                            public void onSuccessFully(Object response, Context context) {
                                if (profileData.getRoleModified()) {
                                    profileData.setFreeVersion(true);
                                    profileData.setProfileData(sharedPreferences);
                                    Intent mainIntent = new Intent(context, MainActivity.class);
                                    startActivity(mainIntent);
                                } else {
                                    DataTransferActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            autoScreenShareTask(iwbDataItem);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onFailed(Object response, Context context) {
                                doSessionOut();
                            }

                            @Override
                            public void onFailed(Object response, String errorCode, String errorMessage, Context context) {
                                doSessionOut();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        doSessionOut();
                    }
                } else {
                    doSessionOut();
                }
            }
        }
    }

    /**
     * Asks the target device to share its screen automatically. Progress dialogs from the share
     * step are hidden first. Control and meeting ids both take the meeting id of the stored
     * meeting device and stay empty strings when there is none; the email is sent only for an
     * MS365 login.
     */
    private void autoScreenShareTask(DeviceDataItem iwbDataItem) {

        String auth0Token = profileData.getAuth0Token();

        progressDialogUtils.hideProgressDialog();
        progressDialogUtils.hideFileShareProgressDialog();

        DeviceDataItem deviceDataItem = Utils.getMeetingDeviceDataItem(this);//Getting the Current Meeting Device Data;
        String emailId = Utils.isMS365Login(this) ? profileData.getEmail() : "";

        String deviceId = iwbDataItem.getDeviceId();
        String meetingId = "", controlId = "";

        if (deviceDataItem != null) {
            controlId = deviceDataItem.getMeetingId();
            meetingId = deviceDataItem.getMeetingId();
        }

        MeetingControlTask meetingControlTask = new MeetingControlTask(this, auth0Token, deviceId, "auto-screen-share", controlId, meetingId, false, emailId, null, null, null, null, iwbDataItem.getWorkSpaceID(), iwbDataItem.getWorkSpaceName());
        meetingControlTask.registerOnFinishCallBackListener(new MarvelApiCallbacks() {

            @Override
            public void onResponse(Object response, Context context) {
                progressDialogUtils.hideMeetProgressDialog();

                // The profile flag set when the share succeeded is cleared and saved once this
                // request completes.
                profileData.setAutoScreenShare(false);
                profileData.setProfileData(sharedPreferences);

                // Only URL shares navigate from here; file shares navigate in goToShareTab.
                if (isURLShare) {
                    String nfcId = Utils.getMeetingNfcId(DataTransferActivity.this);
                    NfcData nfcData = new NfcData();
                    nfcData.setNfcId(nfcId);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("IsExternalShareUrlToMeet", true);
                    bundle.putParcelable("DeviceDataItem", iwbDataItem);
                    bundle.putParcelable("NfcData", nfcData);

                    // With a meeting running, MainActivity gets the external-URL-to-meet bundle
                    // and this activity finishes; otherwise the plain main page opens.
                    if (profileData.getMeetStartId() != null && !profileData.getMeetStartId().isEmpty()) {
                        Intent intent = new Intent(DataTransferActivity.this, MainActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        finish();
                    } else {
                        goToMainPage();
                    }
                }
            }

            @Override
            public void onError(Object response, String errorCode, String errorMessage, Context context) {

                if (response != null) {
                    Log.d("Auto Screen Share  \n", errorCode + "::" + errorMessage + ":::" + response.toString());
                } else {
                    Log.d("Auto Screen Share  \n", errorCode + "::" + errorMessage + ":::");
                }
                progressDialogUtils.hideMeetProgressDialog();

                // On error only URL shares navigate, back to the main page; the error itself is
                // just logged.
                if (isURLShare) {
                    goToMainPage();
                }
            }
        });
        meetingControlTask.setHandleErrors(false);
        meetingControlTask.execute();

    }

    /**
     * Kind of content being transferred; set in doDataTransfer and read by the tap, device and
     * meeting handlers.
     */
    private enum SharedData {
        CONTENT,
        URL
    }
}
