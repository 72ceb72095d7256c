/*
 * Static helpers for the app's Android screens. They build and show dialogs, sort files into
 * supported or unsupported by MIME type and size, and parse and format dates from several API
 * layouts. They also read and write small values in SharedPreferences: the profile under
 * "MarvelMobile" and the default preferences for scan, meeting and NFC-tap data. Four static
 * AlertDialog slots hold the latest dialog of each kind; each show method overwrites one slot, and
 * dismissDialog, updateDialogDisplay and isDialogShowing read the slots back. The MIME-type lists
 * are fixed tables, and the is* predicates look them up by exact, case-sensitive string match.
 * Profile-driven flows such as getMfpConfig run an asynchronous task, store its result and then
 * notify an optional callback.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.Patterns;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsetsController;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.backend.db.ScanDestinationEmails;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.backend.db.ScanDestinationEmailsList;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.backend.db.UnifiedScanDestinationList;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.meet.MeetItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.auth0Services.Auth0Login;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.MarvelApiCallbacks;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.GetMfpConfigTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.CloudServiceType;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.Document;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.Documents;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonData.RepositoryDataList;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.navigation.NavData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.adapters.CommonListAdapter;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.adapters.SharedFilesAdapter;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.adapters.meet.WorkSpacesAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    private static final int SHARE_FILE_SUCCESS_DIALOG_DELAY = 2500;
    /**
     * MIME types that can be shared from any storage service; isUnSupportedShareFiles treats a
     * type in this list as supported before it looks at the service. Matching uses List.contains,
     * so the type string must match exactly, including case.
     */
    private final static List<String> supportedShareFileMimeTypes = new ArrayList<>(
            Arrays.asList("image/jpeg", "image/png", "image/tiff", "image/x-tiff", "image/gif", "image/bmp", "image/x-ms-bmp",
                    "video/quicktime", "video/x-msvdieo", "video/msvdieo", "video/avi", "video/msvideo", "video/x-msvideo",
                    "video/x-ms-wmv", "video/mp4", "video/mpeg",
                    "application/vnd.ms-powerpoint",
                    "application/vnd.openxmlformats-officedocument.presentationml.presentation",
                    "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                    "application/msword",
                    "application/vnd.ms-excel",
                    "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                    "application/onenote", "application/msonenote",
                    "application/pdf","text/plain", "image/svg+xml"
            ));
    /**
     * Print-side counterpart of the share list, read by isUnSupportedPrintCloudFiles. Unlike the
     * share list it accepts PostScript, and it leaves out GIF, BMP, SVG, video and OneNote types,
     * so a file can be shareable but not printable or the reverse.
     */
    private final static List<String> supportedPrintCloudFileMimeTypes = new ArrayList<>(
            Arrays.asList("image/jpeg", "image/png", "image/tiff", "image/x-tiff",
                    "application/postscript",   // support printing PS files from the Cloud storage only
                    "application/vnd.ms-powerpoint",
                    "application/vnd.openxmlformats-officedocument.presentationml.presentation",
                    "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                    "application/msword",
                    "application/vnd.ms-excel",
                    "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                    "application/pdf","text/plain"
            ));

    /**
     * Google Workspace native document types. isUnSupportedShareFiles,
     * isUnSupportedPrintCloudFiles and isGsuiteFilesSupport accept them only when the service is
     * GOOGLE_DRIVE.
     */
    private final static List<String> supportedGsuiteMimeTypes = new ArrayList<>(
            Arrays.asList("application/vnd.google-apps.spreadsheet",
                    "application/vnd.google-apps.presentation",
                    "application/vnd.google-apps.document",
                    "application/vnd.google-apps.drawing",
                    "application/vnd.google-apps.jam"
            ));
    /**
     * Office document types. isMsOfficeFileType, is365doc and isMsOfcTempFile use them, and the
     * shared-files dialog uses them to decide which rows respond to a tap.
     */
    private final static List<String> msOfficeFileMimeTypes = new ArrayList<>(
            Arrays.asList("application/vnd.ms-powerpoint",
                    "application/vnd.openxmlformats-officedocument.presentationml.presentation",
                    "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                    "application/msword",
                    "application/vnd.ms-excel",
                    "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
            ));
    private final static List<String> msPowerPointFileMimeTypes = new ArrayList<>(
            Arrays.asList("application/vnd.ms-powerpoint",
                    "application/vnd.openxmlformats-officedocument.presentationml.presentation"
            ));
    private final static List<String> msExcelFileMimeTypes = new ArrayList<>(
            Arrays.asList("application/vnd.ms-excel",
                    "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
            ));
    private final static List<String> msWordFileMimeTypes = new ArrayList<>(
            Arrays.asList("application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                    "application/msword"
            ));
    private final static List<String> pdfFileMimeTypes = new ArrayList<>(
            Arrays.asList("application/pdf"
            ));
    private final static List<String> imageFileMimeTypes = new ArrayList<>(
            Arrays.asList("image/jpeg","image/png", "image/tiff", "image/x-tiff", "image/gif", "image/bmp", "image/x-ms-bmp", "image/svg+xml"
            ));
    private final static List<String> videoFileMimeTypes = new ArrayList<String>(
            Arrays.asList("video/quicktime", "video/x-msvdieo", "video/msvdieo", "video/avi", "video/msvideo", "video/x-msvideo", "video/x-ms-wmv", "video/mp4", "video/mpeg"
            ));
    private final static List<String> oneNoteFileMimeTypes = new ArrayList<String>(
            Arrays.asList("application/onenote", "application/msonenote"
            ));
    /**
     * Image types that isSinglePageFileType reports as single page; the TIFF entries of the image
     * list are not in this list.
     */
    private final static List<String> singlePageFileMimeTypes = new ArrayList<String>(
            Arrays.asList(
                    "image/jpeg","image/png", "image/gif", "image/bmp", "image/x-ms-bmp", "image/svg+xml"
            ));
    /**
     * Types for which isRemoteCloseFilesType returns true: Office, PDF, plain text and the image
     * types, but no video or OneNote types.
     */
    private final static List<String> remoteCloseFileTypes = new ArrayList<String>(
            Arrays.asList("application/vnd.ms-powerpoint",
                    "application/vnd.openxmlformats-officedocument.presentationml.presentation",
                    "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                    "application/msword",
                    "application/vnd.ms-excel",
                    "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                    "application/pdf",
                    "text/plain","image/jpeg","image/png", "image/tiff", "image/x-tiff", "image/gif", "image/bmp", "image/x-ms-bmp", "image/svg+xml"
            ));

    private final static List<String> linkFileTypes = new ArrayList<String>(
            Arrays.asList("text/uri-list"
            ));

    /**
     * Maps a MIME type to comma-separated extensions; the first entry is the one
     * mimeTypeToExtension returns, and isSupportedExtension accepts all entries. Several types
     * share one extension (the BMP and AVI variants), and the second OneNote type has no entry.
     * The map is wrapped as unmodifiable, so any change must be made in this initializer.
     */
    private final static Map<String, String> mimeTypeToExtensionList = Collections.unmodifiableMap(
            new HashMap<String, String>() {{
                put("image/jpeg", "jpeg,jpg");
                put("image/png","png");
                put("image/tiff", "tif,tiff");
                put("image/gif", "gif");
                put("image/bmp", "bmp");
                put("image/x-ms-bmp", "bmp");
                put("video/quicktime", "mov");
                put("video/x-msvdieo", "avi");
                put("video/msvdieo", "avi");
                put("video/avi", "avi");
                put("video/msvideo", "avi");
                put("video/x-msvideo", "avi");
                put("video/x-ms-wmv", "wmv");
                put("video/mp4", "mp4");
                put("video/mpeg", "mpeg");
                put("application/vnd.ms-powerpoint", "ppt");
                put("application/vnd.openxmlformats-officedocument.presentationml.presentation", "pptx");
                put("application/vnd.openxmlformats-officedocument.wordprocessingml.document", "docx");
                put("application/msword", "doc");
                put("application/vnd.ms-excel", "xls");
                put("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "xlsx");
                put("application/onenote", "one");
                put("application/pdf", "pdf");
                put("text/plain","txt");
            }});

    /**
     * Parse and format layouts. A pattern letter Z reads or writes a numeric offset such as +0000.
     * A quoted 'Z' is only literal text, so those formatters need their time zone set explicitly.
     * GSUITE_DATE_FORMAT has no zone, so parsing uses the formatter's zone. XXX reads ISO offsets
     * such as +09:00.
     */
    private static final String PRINT_FILE_DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";
    private static final String GSUITE_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    private static final String MF_API_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    private static final String BOX_API_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";
    private static final String BOX_MODIFIED_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssXXX";

    private static final String TIMESHEET_DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    private static final String TAG_IS_PARTICIPANT = "isParticipant";
    /**
     * Slot for the NFC prompt dialogs. Each show call replaces the reference without dismissing
     * the dialog it held, so only the newest prompt can be dismissed or queried through this
     * class.
     */
    private static AlertDialog nfcDialog;
    /**
     * Kept apart from nfcDialog so that the input-switch prompt can be queried alone through
     * isNfcRestoreDisplayDialogShowing.
     */
    private static AlertDialog nfcDialogForRestoreDisplay;
    /**
     * Slot for message and confirmation dialogs. dismissDialog never touches it; isDialogShowing
     * checks it only after the other three slots.
     */
    private static AlertDialog dialog;
    /**
     * Slot for network errors; showNetworkErrorDialog reads it to avoid stacking several error
     * dialogs.
     */
    private static AlertDialog networkErrorDialog;
    /**
     * Obtained once when the class loads and shared by every call to deleteScanToMeFavList.
     */
    private static GoLiteFavoriteItemList goLiteFavoriteItemList = GoLiteFavoriteItemList.getInstance();

    /**
     * Returns the first extension in the map entry, so "image/jpeg", stored as "jpeg,jpg", gives
     * "jpeg". An unknown type returns null, because the else branch passes on the null lookup
     * result.
     */
    public static String mimeTypeToExtension(String mimeType) {
        String fileExtensionList = mimeTypeToExtensionList.get(mimeType);
        if (fileExtensionList != null) {
            return fileExtensionList.split(",")[0];
        } else {
            return fileExtensionList;
        }
    }

    /**
     * Takes the text after the last dot and checks it against every extension in the map, ignoring
     * case. For example "report.final.PDF" gives "PDF", which is supported. A name with no dot, or
     * with a trailing dot (empty extension), returns false, and so does null.
     */
    public static boolean hasSupportedExtension(String fileName) {
        boolean supportedExtension = false;

        if (fileName != null) {
            int lastIndexOfDot = fileName.lastIndexOf(".");
            if (lastIndexOfDot >= 0) {
                String fileExtension = fileName.substring(lastIndexOfDot + 1);
                if (fileExtension != null) {
                    supportedExtension = isSupportedExtension(fileExtension);
                }
            }
        }
        return supportedExtension;
    }

    /**
     * Scans every map value and every extension in it. The break leaves only the inner loop; the
     * outer loop keeps going, but once supported is true it is never reset, so the result does not
     * change.
     */
    private static boolean isSupportedExtension(String extension) {
        boolean supported = false;

        for (Map.Entry<String, String> entry: mimeTypeToExtensionList.entrySet()) {
            String fileExtensionList = entry.getValue();
            if (fileExtensionList != null) {
                String[] fileExtensions = fileExtensionList.split(",");
                for (int i = 0; i < fileExtensions.length; i++) {
                    if (fileExtensions[i].equalsIgnoreCase(extension)) {
                        supported = true;
                        break;
                    }
                }
            }
        }

        return supported;
    }

    /**
     * Looks up the text view only after show(), because an AlertDialog does not create its content
     * views until it is shown; a lookup before show() would return null. Id is a string resource
     * id passed to setText(int).
     */
    public static void showNfcDialog(Context context, int Id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(R.layout.nfc_dialog);
        nfcDialog = builder.create();
        nfcDialog.show();
        TextView textView = nfcDialog.findViewById(R.id.nfc_text);
        textView.setText(Id);
    }

    public static void showScanDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(R.layout.nfc_dialog_scan);
        nfcDialog = builder.create();
        nfcDialog.show();
    }

    public static void showMeetingDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(R.layout.nfc_dialog_meet);
        nfcDialog = builder.create();
        nfcDialog.show();
    }

    public static void showEndMeetingDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(R.layout.nfc_dialog_end_meeting);
        nfcDialog = builder.create();
        nfcDialog.show();
    }

    public static void showPrintDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(R.layout.nfc_dialog_print);
        nfcDialog = builder.create();
        nfcDialog.show();
    }

    public static void showShareDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(R.layout.nfc_dialog_share);
        nfcDialog = builder.create();
        nfcDialog.show();
    }

    public static void showInputSwitchDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(R.layout.nfc_dialog_input_switch);
        // Uses the separate restore-display slot instead of nfcDialog, so a later NFC prompt does
        // not hide this one from isNfcRestoreDisplayDialogShowing.
        nfcDialogForRestoreDisplay = builder.create();
        nfcDialogForRestoreDisplay.show();
    }

    public static void showCopyDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(R.layout.nfc_dialog_copy);
        nfcDialog = builder.create();
        nfcDialog.show();
    }

    public static void showCheckInDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(R.layout.nfc_dialog_checkin);
        nfcDialog = builder.create();
        nfcDialog.show();
    }

    public static void showConnectDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(R.layout.nfc_dialog_connect);
        nfcDialog = builder.create();
        nfcDialog.show();
    }

    /**
     * Not cancelable by back or outside touch; only OK closes it. The new dialog replaces whatever
     * the shared dialog slot held before.
     */
    public static void showDialog(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Dismisses and reshows only the first showing dialog, checked in the order dialog, nfcDialog,
     * networkErrorDialog, restore-display. Any other showing dialog is left as it is.
     */
    public static void updateDialogDisplay() {
        if(dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog.show();
        } else if(nfcDialog != null && nfcDialog.isShowing()) {
            nfcDialog.dismiss();
            nfcDialog.show();
        } else if(networkErrorDialog != null && networkErrorDialog.isShowing()) {
            networkErrorDialog.dismiss();
            networkErrorDialog.show();
        } else if(nfcDialogForRestoreDisplay != null && nfcDialogForRestoreDisplay.isShowing()) {
            nfcDialogForRestoreDisplay.dismiss();
            nfcDialogForRestoreDisplay.show();
        }
    }

    public static void showDialog(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title).setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Has no buttons and keeps the builder's default cancelable setting, so back or an outside
     * touch is the only way for the user to close it.
     */
    public static void showNonModalDialog(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title).setMessage(message);
        dialog = builder.create();
        dialog.show();
    }

    public interface DialogCallbacks {
        void onOkClick(DialogInterface dialog, int id);

        void onCancelClick(DialogInterface dialog, int id);
    }

    /**
     * OK dismisses first and then calls onOkClick, while Cancel calls onCancelClick before
     * dismissing. Code in onOkClick therefore runs with the dialog already dismissed.
     */
    public static void showOkCancelDialog(Context context, String title, String message,
                                          DialogCallbacks callbacks) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title).setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        callbacks.onOkClick(dialog, id);
                    }
                })
                .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        callbacks.onCancelClick(dialog, id);
                        dialog.dismiss();
                    }
                });
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Same button order as showOkCancelDialog, but the positive button is labelled as going to
     * settings; what happens there is up to the caller's onOkClick.
     */
    public static void showGotoSettingsDialog(Context context, String message,
                                              DialogCallbacks callbacks) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message).setCancelable(false)
                .setPositiveButton(R.string.goto_settings, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        callbacks.onOkClick(dialog, id);
                    }
                })
                .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        callbacks.onCancelClick(dialog, id);
                        dialog.dismiss();
                    }
                });
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Returns early while an earlier network error is still on screen, so repeated failures show
     * one dialog; the message of the later call is dropped.
     */
    public static void showNetworkErrorDialog(Context context, String message) {
        if (networkErrorDialog != null && networkErrorDialog.isShowing()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message).setCancelable(false)
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        networkErrorDialog = builder.create();
        networkErrorDialog.show();
    }

    /**
     * A plain OK dialog stored in the shared dialog slot, like showDialog(context, message).
     */
    public static void showMaintenanceInfo(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message).setCancelable(false)
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        dialog = builder.create();
        dialog.show();
    }

    /**
     * show() is wrapped because it can throw when the context's window is no longer usable. The
     * exception is printed and no dialog appears, so onOkClick never runs in that case.
     */
    public static void showDialog(Context context, String message, DialogCallbacks callbacks) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message).setCancelable(false)
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        callbacks.onOkClick(dialog, id);
                    }
                });

        dialog = builder.create();
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs out only after the user presses OK; the dialog cannot be cancelled, so OK is the only
     * way out.
     */
    public static void showDialogAndLogout(Context context, String message) {
        Utils.showDialog(context, message, new Utils.DialogCallbacks() {
            @Override
            public void onOkClick(DialogInterface dialog, int id) {
                new Auth0Login().logout(context);
            }

            @Override
            public void onCancelClick(DialogInterface dialog, int id) {
            }
        });
    }

    public static void showOkCancelDialog(Context context, String message, DialogCallbacks callbacks) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message).setCancelable(false)
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        callbacks.onOkClick(dialog, id);
                    }
                })
                .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        callbacks.onCancelClick(dialog, id);
                        dialog.dismiss();
                    }
                });
        dialog = builder.create();
        dialog.show();
    }

    /**
     * This Dialog is local and is not stored in any static slot, so dismissDialog and
     * isDialogShowing do not see it. The HTML is Base64-encoded and loaded with the "base64"
     * encoding, so characters such as '#' and '%' reach the WebView as page content. getBytes()
     * uses the platform default charset.
     */
    public static void showHtmlDialog(Activity activity, String title, String html) {
        final Dialog dialog = new Dialog(activity);

        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.web_view_dialog, null);
        TextView webViewTitle = (TextView)layout.findViewById(R.id.web_view_title);
        WebView webView = (WebView)layout.findViewById(R.id.web_view_content);
        Button ok = (Button)layout.findViewById(R.id.web_view_ok);

        webViewTitle.setText(title);
        String htmlEncoded = Base64.encodeToString(html.getBytes(), Base64.NO_PADDING);
        webView.loadData(htmlEncoded, "text/html", "base64");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(layout);
        dialog.show();
    }

    /**
     * No item is preselected, and height 0 keeps the dialog's own height.
     */
    public static void showListDialog(Activity activity,
                                      String title, List<NamedItem> listItem,
                                      DialogCallbacks callbacks) {
        showListDialog(activity, title, listItem, null, 0, callbacks);
    }

    /**
     * Keeps the dialog's own height because viewHeight is 0.
     */
    public static void showListDialog(Activity activity, String title,
                                      List<NamedItem> listItem, NamedItem selectItem,
                                      DialogCallbacks callbacks) {
        showListDialog(activity, title, listItem, selectItem, 0, callbacks);
    }

    /**
     * viewHeight is a percentage of the window height; 0 or less keeps the layout's own height.
     * For example a 2000 px window with viewHeight 60 gives 1200 px, with the width still wrapping
     * its content. A row tap passes the adapter's item id, cast to int, to onOkClick and then
     * dismisses; Cancel dismisses without calling back.
     */
    public static void showListDialog(Activity activity, String title,
                                      List<NamedItem> listItem, NamedItem selectItem,
                                      int viewHeight, DialogCallbacks callbacks) {
        final Dialog dialog = new Dialog(activity);

        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.common_list_dialog, null);
        LinearLayout common_area = layout.findViewById(R.id.common_area);
        TextView tvTitle = layout.findViewById(R.id.common_title);
        ListView listView = layout.findViewById(R.id.common_list);
        Button cancel = layout.findViewById(R.id.common_cancel);

        tvTitle.setText(title);
        listView.setAdapter(new CommonListAdapter(activity, listItem, selectItem));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                callbacks.onOkClick(dialog,(int)id);
                dialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(layout);
        if (viewHeight > 0) {
            Point windowSize = Utils.getWindowSize(activity);
            int windowHeight = windowSize.y;
            // Converts to float before dividing so that percentages below 100 do not become 0
            // through integer division.
            int height = (int)(windowHeight * (((float)viewHeight) / 100.0F));
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, height);
        }
        dialog.show();
    }

    /**
     * Delegates with no preselected workspace and with the dialog's own height.
     */
    public static void showWorkSpacesDialog(Activity activity,
                                     String title, List<WorkSpaceItem> listItem,
                                     DialogCallbacks callbacks) {
        showWorkSpacesDialog(activity, title, listItem, null, 0, callbacks);
    }

    /**
     * Same structure and height rule as showListDialog, but uses WorkSpacesAdapter to draw the
     * rows; a row tap reports the row id to onOkClick and then closes the dialog.
     */
    public static void showWorkSpacesDialog(Activity activity, String title,
                                      List<WorkSpaceItem> listItem, WorkSpaceItem selectItem,
                                      int viewHeight, DialogCallbacks callbacks) {
        final Dialog dialog = new Dialog(activity);

        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.common_list_dialog, null);
        LinearLayout common_area = layout.findViewById(R.id.common_area);
        TextView tvTitle = layout.findViewById(R.id.common_title);
        ListView listView = layout.findViewById(R.id.common_list);
        Button cancel = layout.findViewById(R.id.common_cancel);

        tvTitle.setText(title);
        listView.setAdapter(new WorkSpacesAdapter(activity, listItem, selectItem));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                callbacks.onOkClick(dialog,(int)id);
                dialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(layout);
        if (viewHeight > 0) {
            Point windowSize = Utils.getWindowSize(activity);
            int windowHeight = windowSize.y;
            int height = (int)(windowHeight * (((float)viewHeight) / 100.0F));
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, height);
        }
        dialog.show();
    }

    public interface FileSelectionDialogCallbacks {
        void onOkClick(DialogInterface dialog, int position);
        void onCloseClick(DialogInterface dialog, int position);
        void onCloseAllClick(DialogInterface dialog);
        void onCancelClick(DialogInterface dialog, int id);
        void onRestoreClick(DialogInterface dialog);
    }

    /**
     * The adapter receives closeListener, which reports the row id to onCloseClick for closing a
     * single file. A tap on a row calls onOkClick and dismisses only for Office, image or PDF
     * files; other rows ignore the tap and the dialog stays open. Restore and Close All call back
     * without dismissing, so the caller decides whether the dialog closes.
     */
    public static void showSharedFilesDialog(Activity activity,
                                     String title, List<RemoteFileItem> listItem, RemoteFileItem selectItem,
                                     int viewHeight, FileSelectionDialogCallbacks callbacks) {
        final Dialog dialog = new Dialog(activity);

        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.shared_list_dialog, null);
        LinearLayout common_area = layout.findViewById(R.id.shared_area);
        TextView tvTitle = layout.findViewById(R.id.shared_title);
        TextView tvRestore = layout.findViewById(R.id.shared_restore);
        TextView tvNoFiles = layout.findViewById(R.id.tv_no_shared_files);
        ListView listView = layout.findViewById(R.id.shared_list);
        Button closeAll = layout.findViewById(R.id.shared_close_all);
        Button cancel = layout.findViewById(R.id.shared_cancel);

        tvTitle.setText(title);
        tvRestore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callbacks.onRestoreClick(dialog);
            }
        });

        AdapterView.OnItemClickListener closeListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                callbacks.onCloseClick(dialog,(int)id);
            }
        };
        listView.setAdapter(new SharedFilesAdapter(activity, listItem, selectItem, closeListener));
        // An empty list hides the list view, shows the no-files text, and greys out Close All
        // without giving it a listener.
        if (listItem.size() > 0) {
            tvNoFiles.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            tvNoFiles.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            tvNoFiles.setText(activity.getString(R.string.no_files_downloaded));
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the file by position, but reports the adapter id to onOkClick; the two can
                // differ if the adapter's ids are not positions.
                RemoteFileItem file = listItem.get(position);
                if (isMsOfficeFileType(file.getMimeType())
                    || isImageFileType(file.getMimeType())
                    || isPdfFileType(file.getMimeType()))
                {
                    callbacks.onOkClick(dialog,(int)id);
                    dialog.dismiss();
                }
            }
        });

        if(listItem.size() > 0) {
            closeAll.setTextColor(activity.getColor(R.color.black));
            closeAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callbacks.onCloseAllClick(dialog);
                }
            });
        } else {
            closeAll.setTextColor(activity.getColor(R.color.settings_disabled));
        }

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbacks.onCancelClick(dialog,0);
                dialog.dismiss();
            }
        });

        dialog.setContentView(layout);
        if (viewHeight > 0) {
            Point windowSize = Utils.getWindowSize(activity);
            int windowHeight = windowSize.y;
            int height = (int)(windowHeight * (((float)viewHeight) / 100.0F));
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, height);
        }
        dialog.show();
        // Set after show(). A back press therefore reports onCancelClick with id 0, the same as
        // the Cancel button.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                callbacks.onCancelClick(dialog,0);
                dialog.dismiss();
            }
        });
    }

    public static void showSharedFileSuccessDialog(Activity activity,
                                                   String deviceName, String workspaceName, RepositoryDataList repoList, RemoteFileItem masterFile, Boolean complete, DialogCallbacks callbacks) {
        // Delegates with selectedFilesGreaterThanConst set to false, which keeps the document
        // warning hidden.
        showSharedFileSuccessDialog(activity, deviceName, workspaceName, repoList, masterFile, complete, false, callbacks);
    }

    /**
     * Shows one file's share result, then closes itself on the main looper after 2500 ms, calling
     * onOkClick before dismissing; exceptions in that step are printed. Outside touches do not
     * close it. The later style blocks run in order and override earlier colours: the
     * supported/selected styling first, then the Attachment rule, then the shared-state styling.
     */
    public static void showSharedFileSuccessDialog(Activity activity,
                                                   String deviceName, String workspaceName, RepositoryDataList repoList, RemoteFileItem masterFile, Boolean complete, Boolean selectedFilesGreaterThanConst, DialogCallbacks callbacks) {
        final Dialog[] dialog = {new Dialog(activity)};
        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.share_files_sucess_dialog, null);

        TextView tvTitle = layout.findViewById(R.id.tvTitle);
        TextView tvLocation = layout.findViewById(R.id.workspace_label);
        TextView tvDevice = layout.findViewById(R.id.deviceName);
        TextView tvWorkspace = layout.findViewById(R.id.workspaceName);
        TextView tvFileName = layout.findViewById(R.id.fileName);
        TextView tvRepoName = layout.findViewById(R.id.repoName);
        TextView tvFileLastUpdateDate = layout.findViewById(R.id.date);
        TextView tvFileLastUpdateTime = layout.findViewById(R.id.time);
        ImageView imgFileIcon = layout.findViewById(R.id.fileIcon);
        View rlItemFile = layout.findViewById(R.id.rlItemFile);
        View llFileSuccess = layout.findViewById(R.id.ll_file_success);
        ImageView imgFileShared = layout.findViewById(R.id.file_status);
        TextView tvDoc = layout.findViewById(R.id.docWarning);
        ProgressBar progress = layout.findViewById(R.id.share_progress);

        if(selectedFilesGreaterThanConst) {
            tvDoc.setVisibility(View.VISIBLE);
        }
        // complete false swaps in the in-progress title and location label and shows the success
        // row. The margins are raw pixel values, not dp.
        if(!complete) {
            progress.setVisibility(View.GONE);
            llFileSuccess.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) tvTitle.getLayoutParams();
            titleParams.setMargins(15, 20, 0, 0);
            tvTitle.setLayoutParams(titleParams);
            tvTitle.setText(activity.getString(R.string.tv_print_progress));
            tvLocation.setText(activity.getString(R.string.tv_location_label));
        }
        tvDevice.setText(deviceName);
        tvWorkspace.setText(workspaceName);

        IconUtils iconUtils = new IconUtils();
        String mimeType = masterFile.getMimeType();
        long fileSize = masterFile.getFileSize();
        tvFileName.setText(masterFile.getFileName());
        // The repository name "External", in any letter case, is shown as the local-file string
        // instead.
        if(masterFile.getRepoName().equalsIgnoreCase("External")){
            tvRepoName.setText(R.string.local_file);
        } else {
            tvRepoName.setText(masterFile.getRepoName());
        }

        tvFileLastUpdateDate.setText(Utils.formatDate(masterFile.getModifiedDate(), activity));
        // Box timestamps carry a numeric offset, so they go through formatTimeForBoxStorage; every
        // other service uses the UTC layout in formatTime.
        if(masterFile!= null && masterFile.getService() != null && masterFile.getService().equals(CloudServiceType.Service.BOX)){
            tvFileLastUpdateTime.setText(Utils.formatTimeForBoxStorage(masterFile.getModifiedDate(), activity));
        } else {
            tvFileLastUpdateTime.setText(Utils.formatTime(masterFile.getModifiedDate(), activity));
        }

        if (Utils.isMsOfcTempFile(mimeType,masterFile.getName())) {
            imgFileIcon.setImageResource(iconUtils.getShareFileIconResId("temp"));
        } else {
            imgFileIcon.setImageResource(iconUtils.getShareFileIconResId(mimeType));
        }

        // Unsupported, oversized or Office temporary files are disabled and greyed out, except
        // link files (text/uri-list); those fall back to the normal selected or unselected
        // colours.
        if (isUnSupportedShareFiles(masterFile.getService(), mimeType) || isLargerThanSupportedSize(fileSize) || isMsOfcTempFile(mimeType,masterFile.getName())) {
            if (!isLinkFilesType(mimeType)){
                rlItemFile.setEnabled(false);
                rlItemFile.setBackgroundColor(activity.getColor(R.color.btn_disable_grey));
                tvFileName.setTextColor(activity.getColor(R.color.btn_second_selected_color));
                tvRepoName.setTextColor(activity.getColor(R.color.btn_second_selected_color));
                tvFileLastUpdateDate.setTextColor(activity.getColor(R.color.btn_second_selected_color));
                tvFileLastUpdateTime.setTextColor(activity.getColor(R.color.btn_second_selected_color));
            }
            else{
                if (masterFile.getSelected()) {
                    tvFileName.setTextColor(activity.getColor(R.color.white));
                    tvRepoName.setTextColor(activity.getColor(R.color.white));
                    tvFileLastUpdateDate.setTextColor(activity.getColor(R.color.white));
                    tvFileLastUpdateTime.setTextColor(activity.getColor(R.color.white));
                    rlItemFile.setBackgroundColor(activity.getColor(R.color.btn_clicked));
                } else {
                    tvFileName.setTextColor(activity.getColor(R.color.black));
                    tvRepoName.setTextColor(activity.getColor(R.color.gray_menu_view));
                    tvFileLastUpdateDate.setTextColor(activity.getColor(R.color.black));
                    tvFileLastUpdateTime.setTextColor(activity.getColor(R.color.black));
                    rlItemFile.setBackgroundColor(activity.getColor(R.color.transparent));
                }
            }
        } else {
            if (masterFile.getSelected()) {
                tvFileName.setTextColor(activity.getColor(R.color.white));
                tvRepoName.setTextColor(activity.getColor(R.color.white));
                tvFileLastUpdateDate.setTextColor(activity.getColor(R.color.white));
                tvFileLastUpdateTime.setTextColor(activity.getColor(R.color.white));
                rlItemFile.setBackgroundColor(activity.getColor(R.color.btn_clicked));
            } else {
                tvFileName.setTextColor(activity.getColor(R.color.black));
                tvRepoName.setTextColor(activity.getColor(R.color.gray_menu_view));
                tvFileLastUpdateDate.setTextColor(activity.getColor(R.color.black));
                tvFileLastUpdateTime.setTextColor(activity.getColor(R.color.black));
                rlItemFile.setBackgroundColor(activity.getColor(R.color.transparent));
            }
        }
        // The success row is hidden for the Attachment repository, whatever the complete flag has
        // set before.
        if(masterFile.getRepoName().equalsIgnoreCase("Attachment")) {
            llFileSuccess.setVisibility(View.GONE);
        } else {
            llFileSuccess.setVisibility(View.VISIBLE);
        }

        // The shared flag selects the failed-share icon, dims the file and disables the row;
        // otherwise the success icon is shown.
        if(masterFile.isShared()) {
            imgFileShared.setImageResource(R.drawable.icon_share_failed_1x);
            imgFileIcon.setAlpha(0.5f);
            tvFileName.setTextColor(activity.getColor(R.color.gray_menu_view));
            tvFileLastUpdateDate.setTextColor(activity.getColor(R.color.gray_menu_view));
            tvFileLastUpdateTime.setTextColor(activity.getColor(R.color.gray_menu_view));
            rlItemFile.setEnabled(false);
            rlItemFile.setBackgroundColor(activity.getColor(R.color.btn_disable_grey));

        } else {
            imgFileShared.setImageResource(R.drawable.icon_share_success_1x);
        }

        dialog[0].setContentView(layout);
        dialog[0].getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable()
        {
            public void run() {
                try {
                    callbacks.onOkClick(dialog[0],0);
                    dialog[0].dismiss();
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }, 2500);

        dialog[0].setCanceledOnTouchOutside(false);
        dialog[0].show();
    }

    /**
     * Not cancelable by the user; it is dismissed only after delayMilliSeconds. new Handler()
     * binds to the calling thread's looper, so this must be called on a looper thread such as the
     * main thread. The dialog is not stored in any static slot.
     */
    public static void showAutoDismissDialog(Activity activity,
                                             int layout, int delayMilliSeconds) {
        LayoutInflater inflater = activity.getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(inflater.inflate(layout, null));

        final AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();

        Runnable runnable = new Runnable() {
            public void run() {
                dialog.dismiss();
            }
        };
        new Handler().postDelayed(runnable, delayMilliSeconds);
    }

    /**
     * Fills a Point from Display.getSize and returns it, so x is the width and y the height in
     * pixels. The list dialogs use y for their percentage heights.
     */
    public static Point getWindowSize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        return size;
    }

    /**
     * Dismisses only the first showing dialog among nfcDialog, the restore-display dialog and
     * networkErrorDialog, in that order. The shared message dialog slot is never dismissed here.
     */
    public static void dismissDialog() {
        if (nfcDialog != null && nfcDialog.isShowing()) {
            nfcDialog.dismiss();
        } else if (nfcDialogForRestoreDisplay != null && nfcDialogForRestoreDisplay.isShowing()) {
            nfcDialogForRestoreDisplay.dismiss();
        } else if (networkErrorDialog != null && networkErrorDialog.isShowing()) {
            networkErrorDialog.dismiss();
        }
    }

    /**
     * Once nfcDialog is non-null, its state alone decides the result. For example, a dismissed but
     * non-null nfcDialog returns false even while networkErrorDialog is showing. The message
     * dialog slot is consulted only when the other three give no answer.
     */
    public static boolean isDialogShowing() {
        if (nfcDialog != null) {
            return nfcDialog.isShowing();
        } else if (nfcDialogForRestoreDisplay != null && nfcDialogForRestoreDisplay.isShowing()) {
            return nfcDialogForRestoreDisplay.isShowing();
        } else if (networkErrorDialog != null && networkErrorDialog.isShowing()) {
            return networkErrorDialog.isShowing();
        } else if (dialog != null) {
            return dialog.isShowing();
        }
        return false;
    }

    public static boolean isNfcRestoreDisplayDialogShowing() {
        if(nfcDialogForRestoreDisplay != null && nfcDialogForRestoreDisplay.isShowing()) {
            return nfcDialogForRestoreDisplay.isShowing();
        } else {
            return false;
        }
    }

    /**
     * Null returns false; otherwise the whole sequence must match Android's
     * Patterns.EMAIL_ADDRESS.
     */
    public static final boolean isValidEmail(CharSequence target) {
        if (target == null)
            return false;
        else
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Returns the second dot-separated segment, decoded from URL-safe Base64 as UTF-8 text. Any
     * count of segments other than three gives null, and so does a decoding error or null input,
     * because the exception is caught.
     */
    public static String decodeJWT(String JWTEncoded) {
        try {
            String[] split = JWTEncoded.split("\\.");
            if (split.length != 3) {
                return null;
            }
            return new String(Base64.decode(split[1], Base64.URL_SAFE), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Accepts lengths from 6 to 32 inclusive; the isEmpty check is covered by the minimum length.
     */
    public static boolean isValidPasswordLength(String password) {
        if ((password == null) || (password.isEmpty()) || password.length() < 6 || password.length() > 32) {
            return false;
        }
        return true;
    }

    /**
     * Requires one or more ASCII letters or digits and nothing else. Length is not checked here;
     * isValidPasswordLength does that.
     */
    public static boolean isValidPassword(String password) {
        Pattern passwordPattern = Pattern.compile("[A-Za-z0-9]+");
        if ((password == null) || (password.isEmpty())) {
            return false;
        }
        Matcher passwordMatcher = passwordPattern.matcher(password);
        return passwordMatcher.matches();
    }

    /**
     * Requires six hex pairs. The separator after the first pair is captured as group 1 and the
     * backreference forces the same separator, or none, between all pairs. Input is lowercased
     * first, so "AA:BB:CC:DD:EE:FF" and "aabbccddeeff" pass, but a mix of '-' and ':' fails. A
     * null macID throws.
     */
    public static boolean isValidMacAddress(String macID) {
        String regex = "[0-9a-f]{2}([-:]?)[0-9a-f]{2}(\\1[0-9a-f]{2}){4}$";
        String inputMac = macID.toLowerCase();
        return inputMac.matches(regex);
    }

    /**
     * A dot at index 0 counts as no extension, so ".profile" gives "". "archive.tar.gz" gives
     * "gz", and "name." gives "" because nothing follows the last dot.
     */
    public static String getFileExtension(String name) {
        String ext;
        if ((name.lastIndexOf(".") == -1) || (name.lastIndexOf(".") == 0)) {
            ext = "";
        } else {
            ext = name.substring(name.lastIndexOf(".") + 1);
        }

        return ext;
    }

    /**
     * Parses the leading date-time as UTC; parse(String) does not need to consume the whole
     * string, so suffixes such as "Z" or milliseconds are ignored. The date is formatted as
     * MM/dd/yy in the device's default zone, so the shown day can differ from the UTC day. Null or
     * unparseable input gives "".
     */
    public static String formatDate(String apiDate, Context context) {
        if (apiDate == null) {
            return "";
        }
        SimpleDateFormat apiSdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        apiSdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date1 = null;
        try {
            date1 = apiSdf.parse(apiDate);
            String timeFormat = "MM/dd/yy";
            java.text.DateFormat uiSdf = new SimpleDateFormat(timeFormat);
            String uiTime = uiSdf.format(date1);
            return uiTime;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Parses the date-time as UTC like formatDate and shows only the time, as HH:mm or hh:mm with
     * AM/PM depending on the device's 24-hour setting. For example, 23:30 UTC shows as 08:30 in a
     * UTC+9 zone.
     */
    public static String formatTime(String apiDate, Context context) {
        if (apiDate == null) {
            return "";
        }
        SimpleDateFormat apiSdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        apiSdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date1 = null;
        try {
            date1 = apiSdf.parse(apiDate);
            String timeFormat = DateFormat.is24HourFormat(context) ? "HH:mm" : "hh:mm aa";
            java.text.DateFormat uiSdf = new SimpleDateFormat(timeFormat);
            String uiTime = uiSdf.format(date1);
            return uiTime;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The Box layout expects a numeric offset after the seconds. A parsed offset overrides the UTC
     * zone set here, which only applies when no offset is read. getBoxModifiedDateTime produces
     * strings in this layout.
     */
    public static String formatTimeForBoxStorage(String apiDate, Context context) {
        if (apiDate == null) {
            return "";
        }
        SimpleDateFormat apiSdf = new SimpleDateFormat(Utils.BOX_API_DATE_FORMAT);
        apiSdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date1 = null;
        try {
            date1 = apiSdf.parse(apiDate);
            String timeFormat = DateFormat.is24HourFormat(context) ? "HH:mm" : "hh:mm aa";
            java.text.DateFormat uiSdf = new SimpleDateFormat(timeFormat);
            String uiTime = uiSdf.format(date1);
            return uiTime;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Same as formatTime but with the zone-less G Suite layout read as UTC.
     */
    public static String formatGsuiteTime(String apiDate, Context context) {
        if (apiDate == null) {
            return "";
        }
        SimpleDateFormat apiSdf = new SimpleDateFormat(Utils.GSUITE_DATE_FORMAT);
        apiSdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date1 = null;
        try {
            date1 = apiSdf.parse(apiDate);
            String timeFormat = DateFormat.is24HourFormat(context) ? "HH:mm" : "hh:mm aa";
            java.text.DateFormat uiSdf = new SimpleDateFormat(timeFormat);
            String uiTime = uiSdf.format(date1);
            return uiTime;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Parses both values in the device's default zone and takes whole hours by integer division.
     * For example 86,400,000 ms gives 24 hours, which counts as all-day, and so do durations up to
     * just under 25 hours; 90,000,000 ms gives 25 and does not count. A null value or a parse
     * failure returns false.
     */
    public static Boolean isGSuiteAllDay(String dateTimeStart, String dateTimeEnd, Context context) {
        if (dateTimeStart == null || dateTimeEnd == null) {
            return false;
        }
        Date startDate = null;
        Date endDate = null;
        Boolean allDay=false;
        try {
            SimpleDateFormat apiSdf = new SimpleDateFormat(Utils.GSUITE_DATE_FORMAT);
            boolean is24HrFormat = DateFormat.is24HourFormat(context);
            apiSdf.setTimeZone(TimeZone.getDefault());
            startDate = apiSdf.parse(dateTimeStart); // start date
            endDate = apiSdf.parse(dateTimeEnd);     // end date
            long duration  = endDate.getTime() - startDate.getTime();
            long hours = duration / (1000 * 60 * 60);
            if (hours == 24) {
                return true;
            }
            else {
                return false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return allDay;
    }

    /**
     * A start that ends with "Z" is judged by the 24-hour duration rule. A start without it is not
     * parsed at all: it counts as all-day only when locationName is empty, and otherwise falls
     * through to false. locationName must be non-null on that path.
     */
    public static Boolean isGSuiteAllDay(String dateTimeStart, String dateTimeEnd,String locationName, Context context) {
        if (dateTimeStart == null || dateTimeEnd == null) {
            return false;
        }
        Date startDate = null;
        Date endDate = null;
        Boolean allDay=false;
        try {
            SimpleDateFormat apiSdf = new SimpleDateFormat(Utils.GSUITE_DATE_FORMAT);
            if (dateTimeStart.endsWith("Z")) {
                    apiSdf.setTimeZone(TimeZone.getDefault());
                    startDate = apiSdf.parse(dateTimeStart); // start date
                    endDate = apiSdf.parse(dateTimeEnd);     // end date
                    long duration = endDate.getTime() - startDate.getTime();
                    long hours = duration / (1000 * 60 * 60);
                    if (hours == 24) {
                        return true;
                    } else {
                        return false;
                    }
            }
            else  {
                if (locationName.isEmpty()) {
                    return true;
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return allDay;
    }

    /**
     * Parses the leading date-time as UTC and ignores a trailing literal Z, so it reads back the
     * strings getDateStringFromDate writes. Empty input or a parse failure gives null.
     */
    public static Date getDateFromDateString(String dateString) {
        try {
            if (dateString.isEmpty() || dateString == null) {
                return null;
            } else {
                SimpleDateFormat mfApiSdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                mfApiSdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date date = mfApiSdf.parse(dateString);
                return date;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Formats in UTC with a literal Z suffix, the layout that isRecentDoc and checkMeetingData
     * compare against.
     */
    public static String getDateStringFromDate(Date date) {
        SimpleDateFormat mfApiSdf = new SimpleDateFormat(Utils.MF_API_DATE_FORMAT);
        mfApiSdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String dateString = mfApiSdf.format(date);
        return dateString;
    }

    /**
     * Adds amount to the given Calendar field in the default zone; a negative amount moves back.
     * Calendar.DATE with -1, for example, gives the same local time one day earlier.
     */
    public static Date getDateAfter(Date date, int amount, int calendarField) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(calendarField, amount);
        return calendar.getTime();
    }

    public static String getString(JSONObject jsonObject, String key) {
        return getString(jsonObject, key, "");
    }

    /**
     * A missing key or a value org.json cannot return as a string leaves defaultValue in place,
     * because the JSONException is swallowed.
     */
    public static String getString(JSONObject jsonObject, String key, String defaultValue) {
        String value = defaultValue;
        try {
            value = jsonObject.getString(key);
        } catch (JSONException e) {
        }
        return value;
    }

    public static boolean getBoolean(JSONObject jsonObject, String key) {
        return getBoolean(jsonObject, key, false);
    }

    /**
     * Returns defaultValue when the key is missing or the value is not something org.json's
     * getBoolean accepts.
     */
    public static boolean getBoolean(JSONObject jsonObject, String key, boolean defaultValue) {
        boolean value = defaultValue;
        try {
            value = jsonObject.getBoolean(key);
        } catch (JSONException e) {
        }
        return value;
    }

    /**
     * A true result means the file cannot be shared. A type in the general share list is accepted
     * for every service; Google Drive also accepts the Workspace native types; any other type is
     * unsupported. For example "application/postscript" from Google Drive gives true.
     */
    public static boolean isUnSupportedShareFiles(CloudServiceType.Service service, String mimeType) {
        if (supportedShareFileMimeTypes.contains(mimeType)) {
            return false;
        } else if (service == CloudServiceType.Service.GOOGLE_DRIVE) {
            return !supportedGsuiteMimeTypes.contains(mimeType);
        } else {
            return true;
        }
    }

    /**
     * Same rule as isUnSupportedShareFiles, but against the print list, so PostScript is printable
     * while GIF or video is not.
     */
    public static boolean isUnSupportedPrintCloudFiles(CloudServiceType.Service service, String mimeType) {
        if (supportedPrintCloudFileMimeTypes.contains(mimeType)) {
            return false;
        } else if (service == CloudServiceType.Service.GOOGLE_DRIVE) {
            return !supportedGsuiteMimeTypes.contains(mimeType);
        } else {
            return true;
        }
    }

    /**
     * True only for a Workspace native type coming from GOOGLE_DRIVE.
     */
    public static boolean isGsuiteFilesSupport(CloudServiceType.Service service, String mimeType) {
        if (service == CloudServiceType.Service.GOOGLE_DRIVE) {
            return supportedGsuiteMimeTypes.contains(mimeType);
        } else {
            return false;
        }
    }

    /**
     * True only for an Office type coming from ONEDRIVE_FOR_BUSINESS.
     */
    public static boolean is365doc(CloudServiceType.Service service, String mimeType) {
        if (service == CloudServiceType.Service.ONEDRIVE_FOR_BUSINESS) {
            return msOfficeFileMimeTypes.contains(mimeType);
        } else {
            return false;
        }
    }
    public static boolean isRemoteCloseFilesType(String mimeType) {
        if (remoteCloseFileTypes.contains(mimeType)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isVideoFileType(String mimeType) {
        if (videoFileMimeTypes.contains(mimeType)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isOneNoteFileType(String mimeType) {
        if (oneNoteFileMimeTypes.contains(mimeType)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isMsOfficeFileType(String mimeType) {
        if (msOfficeFileMimeTypes.contains(mimeType)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Needs at least two characters and an Office MIME type; the name must then start with "~$" or
     * "._". For example "~$plan.docx" with the Word type gives true, while the same name with the
     * PDF type gives false. A null or one-character name returns false.
     */
    public static boolean isMsOfcTempFile(String mimeType,String fileName) {
        try {
            if (fileName == null || fileName.length() <= 1) {
                return false;
            }
            String firstTwoChar = fileName.substring(0, 2);
            if (msOfficeFileMimeTypes.contains(mimeType)) {
                return (firstTwoChar.equalsIgnoreCase("~$") || firstTwoChar.equalsIgnoreCase("._"));
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isMsPowerPointFileType(String mimeType) {
        if (msPowerPointFileMimeTypes.contains(mimeType)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isMsExcelFileType(String mimeType) {
        if (msExcelFileMimeTypes.contains(mimeType)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isMsWordFileType(String mimeType) {
        if (msWordFileMimeTypes.contains(mimeType)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isPdfFileType(String mimeType) {
        if (pdfFileMimeTypes.contains(mimeType)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isImageFileType(String mimeType) {
        if (imageFileMimeTypes.contains(mimeType)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isSinglePageFileType(String mimeType) {
        if (singlePageFileMimeTypes.contains(mimeType)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The limit is 100 × 1024 × 1024 = 104,857,600 bytes, still within int range. A file of
     * exactly that size is allowed; one more byte is too large.
     */
    public static boolean isLargerThanSupportedSize(long fileSize) {
        long maxSizeInByte = 100 * 1024 * 1024;
        if (fileSize > maxSizeInByte) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sets the Google Drive flag in the profile singleton and then writes the profile back to the
     * "MarvelMobile" preferences (mode 0, private).
     */
    public static void googleDriveUpdated(Context context) {
        SharedPreferences settings = context.getSharedPreferences("MarvelMobile", 0);
        ProfileData profileData = ProfileData.getInstance(settings);
        profileData.setGoogleDriveUpdated(true);
        profileData.setProfileData(settings);
    }

    /**
     * True when the stored Auth0 provider equals "google-apps", ignoring case; the provider must
     * not be null.
     */
    public static Boolean isGSuiteLogin(Context context) {
        Boolean isGoogleUser = false;
        SharedPreferences settings = context.getSharedPreferences("MarvelMobile", 0);
        ProfileData profileData = ProfileData.getInstance(settings);
        final String auth0Provider = profileData.getAuth0Provider();
        if (auth0Provider.equalsIgnoreCase("google-apps")) {
            isGoogleUser = true;
        }
        return isGoogleUser;
    }

    /**
     * Reads the profile twice through the two login checks; a user with neither provider counts as
     * enterprise.
     */
    public static Boolean isEnterpriseUser(Context context) {
        Boolean isEnterprise = false;
        if(!isMS365Login(context) && !isGSuiteLogin(context)) {
            isEnterprise = true;
        }
        return isEnterprise;
    }

    /**
     * True when the stored Auth0 provider equals "waad", ignoring case.
     */
    public static Boolean isMS365Login(Context context) {
        Boolean isMS365Login = false;
        SharedPreferences settings = context.getSharedPreferences("MarvelMobile", 0);
        ProfileData profileData = ProfileData.getInstance(settings);
        final String auth0Provider = profileData.getAuth0Provider();
        if (auth0Provider.equalsIgnoreCase("waad")) {
            isMS365Login = true;
        }
        return isMS365Login;
    }

    public static boolean isLinkFilesType(String mimeType) {
        if (linkFileTypes.contains(mimeType)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Runs only while the legacy "scan_email_group" preference is non-empty. It reads all stored
     * emails before deleting them, then inserts them as list 1, named after that group and marked
     * selected. Clearing the preference last makes later calls do nothing; apply() saves it
     * asynchronously.
     */
    public static void dbUpgrade(Context context){
        SharedPreferences settings = context.getSharedPreferences("MarvelMobile", 0);
        String existingEmail= settings.getString("scan_email_group", "");
        if (existingEmail != null && !existingEmail.isEmpty()) {
            ScanDestinationEmails scanDestinationEmails = new ScanDestinationEmails(context);
            ArrayList<ScanEmailItem> emailsCurrInDb = scanDestinationEmails.getAllHistory();
            scanDestinationEmails.deleteAll();

            ScanEmailListProperties listProp=new ScanEmailListProperties();
            listProp.setListNo(1);
            listProp.setEmailGrpName(existingEmail);
            listProp.setSelected(true);
            listProp.setEmails(emailsCurrInDb);
            ScanDestinationEmailsList list = new ScanDestinationEmailsList(context);
            list.insertEmailList(listProp,1);

            SharedPreferences.Editor editor=settings.edit();
            editor.putString("scan_email_group", "");
            editor.apply();
        }
    }

    /**
     * Returns -1 when current is higher, 1 when current is lower, null or empty, and 0 when equal.
     * Each dot-separated part is compared as a number when both are digits, otherwise as a string.
     * For example, "3.2" against "3.1" gives -1.
     * When all shared parts are equal, the longer version gives 1.
     */
    public static int checkAgentVersion(String currentVersion,String requiredVersion) {
        if(currentVersion != null) {
            // Split and convert input version string to array.
            String[] currentVersionArr = currentVersion.split("\\.");
            // requiredVersion must be non-null, because split is called on it before any check.
            String[] requiredVersionArr = requiredVersion.split("\\.");
            int listALength = currentVersionArr.length;
            int listBLength = requiredVersionArr.length;
            // An empty current version splits into a single empty part; this check catches it
            // before any comparison.
            if (currentVersion.isEmpty()) {
                return 1;
            } else {
                int count = 0;
                for (String str : currentVersionArr) {
                    // Both counters drop by one each pass, so parts are compared only while both
                    // arrays still have them. For "3.2.1" against "3.2", the first two parts are
                    // equal, the third is skipped, and the length check that follows decides.
                    if (listALength > 0 && listBLength > 0) {
                        if ((compareVersionPart(str, requiredVersionArr[count])) > 0) {
                            return -1;
                        }
                        if ((compareVersionPart(str, requiredVersionArr[count])) < 0) {
                            return 1;
                        }
                    }
                    listALength--;
                    listBLength--;
                    count++;
                }
                if (currentVersionArr.length > requiredVersionArr.length)
                    return 1;
                else if (currentVersionArr.length < requiredVersionArr.length)
                    return -1;
                else
                    return 0;
            }
        }
        else
            return 1;
    }

    /**
     * Numeric parts are compared without parsing, so very long digit strings cannot overflow.
     * Leading zeros are removed while keeping at least one digit, then the longer string is
     * larger, and equal lengths compare lexicographically. For example "010" becomes "10", which
     * beats "9" on length. Any non-numeric part falls back to plain String order, so "10a" sorts
     * below "9".
     */
    private static int compareVersionPart(String a, String b) {
        if (a.matches("\\d+") && b.matches("\\d+")) {
            String x = a.replaceFirst("^0+(?=\\d)", "");
            String y = b.replaceFirst("^0+(?=\\d)", "");
            if (x.length() != y.length()) {
                return x.length() - y.length();
            }
            return x.compareTo(y);
        }
        return a.compareTo(b);
    }

    /**
     * URL-encodes the name first, so spaces become '+' and non-ASCII characters become %XX, then
     * takes the text after the last dot. A trailing dot, as in "a.b.", leaves index_of_dot equal
     * to the length and gives null. Any exception, such as a null name, is printed and null is
     * returned.
     */
    public static String getMimeType(String name) {
        String mimeType = null;
        try {
            String encodedFileName = URLEncoder.encode(name, StandardCharsets.UTF_8.toString());
            int index_of_dot = encodedFileName.lastIndexOf('.') + 1;
            String file_extension = null;
            if (index_of_dot > 0 && index_of_dot < encodedFileName.length()) {//avoiding a.b. --> 'b.'
                file_extension = encodedFileName.substring(index_of_dot);
            }
            if(file_extension != null) {
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                mimeType = mime.getMimeTypeFromExtension(file_extension);
            }
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mimeType;
    }

    /**
     * Stores the item as Gson JSON in the default preferences; commit() writes it synchronously
     * before returning.
     */
    public static void saveGoLiteScanItem(Context context,
                                          final GoLiteScanItem goLiteScanItem) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();

        String json = new Gson().toJson(goLiteScanItem);
        editor.putString("GoLiteScanItem",json);
        editor.commit();
    }

    /**
     * Never returns null: an empty preference makes Gson return null, and a fresh item takes its
     * place.
     */
    public static GoLiteScanItem getGoLiteScanItem(Context context) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String json = preferences.getString("GoLiteScanItem","");
        GoLiteScanItem goLiteScanItem = new Gson().fromJson(json,GoLiteScanItem.class);
        if(goLiteScanItem == null) {
            goLiteScanItem = new GoLiteScanItem();
        }
        return goLiteScanItem;
    }

    /**
     * Fills the upgrade-info string resource with ten HTML fragments: line breaks, bold tags and
     * indentation. Each language group passes them in its own order to match the slots in its
     * translation, so a change to a translation's text must be matched by a change to its case
     * here. Languages not listed use the same order as en and da.
     */
    public static String upgradeInfo(Context context){

        String lang = Locale.getDefault().getLanguage();
        String info="";

        switch (lang) {
            case "fr": {
                info = String.format(context.getString(R.string.v3_1_1_upgrade_info),
                        "<br>","<br>","<br>&nbsp;&nbsp;&nbsp;&nbsp;",
                        "<b>","</b><br>&nbsp;&nbsp;&nbsp;&nbsp;","<br>","<br>&nbsp;&nbsp;&nbsp;&nbsp;",
                        "<b>","</b><br>&nbsp;&nbsp;&nbsp;&nbsp;","<br>");
                break;
            }
            case "pl": {
                info = String.format(context.getString(R.string.v3_1_1_upgrade_info),
                        "<br>","<br>","<b>","<br>&nbsp;&nbsp;&nbsp;&nbsp;",
                        "</b><br>&nbsp;&nbsp;&nbsp;&nbsp;","<br>","<br>&nbsp;&nbsp;&nbsp;&nbsp;",
                        "<b><br>&nbsp;&nbsp;&nbsp;&nbsp;","</b>","<br>");
                break;
            }
            case "it": {
                info = String.format(context.getString(R.string.v3_1_1_upgrade_info),
                        "<br>","<br>","<b>","</b><br>&nbsp;&nbsp;&nbsp;&nbsp;",
                        "<br>&nbsp;&nbsp;&nbsp;&nbsp;","<br>","<b><br>&nbsp;&nbsp;&nbsp;&nbsp;",
                        "</b>","<br>&nbsp;&nbsp;&nbsp;&nbsp;","<br>");
                break;
            }
            case "fi": {
                info = String.format(context.getString(R.string.v3_1_1_upgrade_info),
                        "<br>","<br>","<b><br>&nbsp;&nbsp;&nbsp;&nbsp;","</b>",
                        "<br>&nbsp;&nbsp;&nbsp;&nbsp;","<br>","<b>",
                        "</b><br>&nbsp;&nbsp;&nbsp;&nbsp;","</b><br>&nbsp;&nbsp;&nbsp;&nbsp;",
                        "<br>");
                break;
            }
            case "es":
            case "nb":
            case "de":
            case "sv": {
                info = String.format(context.getString(R.string.v3_1_1_upgrade_info),
                        "<br>","<br>","<br>&nbsp;&nbsp;&nbsp;&nbsp;",
                        "<b>","</b><br>&nbsp;&nbsp;&nbsp;&nbsp;","<br>","<b>",
                        "<br>&nbsp;&nbsp;&nbsp;&nbsp;","</b><br>&nbsp;&nbsp;&nbsp;&nbsp;",
                        "<br>");
                break;
            }
            case "nl": {
                info = String.format(context.getString(R.string.v3_1_1_upgrade_info),
                        "<br>","<br>","<br>&nbsp;&nbsp;&nbsp;&nbsp;",
                        "<b>","</b>","<br>","<b>",
                        "<br>&nbsp;&nbsp;&nbsp;&nbsp;","</b><br>&nbsp;&nbsp;&nbsp;&nbsp;","<br>");
                break;
            }
            case "en":
            case "da": {
                info = String.format(context.getString(R.string.v3_1_1_upgrade_info),
                        "<br>","<br>","<br>&nbsp;&nbsp;&nbsp;&nbsp;",
                        "<b>","</b>","<br>","<b>",
                        "<br>&nbsp;&nbsp;&nbsp;&nbsp;","</b>","<br>");
                break;
            }
            default: {
                info = String.format(context.getString(R.string.v3_1_1_upgrade_info),
                        "<br>","<br>","<br>&nbsp;&nbsp;&nbsp;&nbsp;",
                        "<b>","</b>","<br>","<b>",
                        "<br>&nbsp;&nbsp;&nbsp;&nbsp;","</b>","<br>");
                break;
            }
        }
        return info;
    }


    /**
     * Sorts the inclusive range from start to end in place by comparing position i with every
     * later position j and swapping when needed; the run time grows with the square of the range
     * length. Start dates are compared as strings, which follows time order only when all values
     * share one layout. A pair where either date is null is always swapped, so null dates have no
     * fixed place. The same list is returned.
     */
    public static ArrayList<MeetItem> sortMeetingListByTimeAsc(ArrayList<MeetItem> arr, int start, int end)
    {
        int i, j;
        for (i =start; i < end; i++)
        {
            for (j = i + 1; j <= end; j++)
            {
                MeetItem meetItemMinIndx = arr.get(i);
                MeetItem meetItem = arr.get(j);
                Boolean isLess = false;
                {
                    if (meetItem.getMeetStartDate() == null) {
                        isLess = true;
                    } else if (meetItemMinIndx.getMeetStartDate() == null ) {
                        isLess = true;
                    } else if ((meetItemMinIndx.getMeetStartDate().compareTo(meetItem.getMeetStartDate())) >0) {
                        isLess = true;
                    }
                }
                if (isLess) {
                    swap(arr,i,j);
                }
            }
        }
        return arr;
    }

    /**
     * Same exchange sort, but puts later update dates first. A pair is swapped when the later
     * item's date is greater, or when either date is null.
     */
    public static ArrayList<MeetItem> sortMeetingListByLastUpdatedTimedDesc(ArrayList<MeetItem> arr, int start, int end)
    {
        int i, j;
        for (i =start; i < end; i++)
        {
            for (j = i + 1; j <= end; j++)
            {
                MeetItem meetItemMinIndx = arr.get(i);
                MeetItem meetItem = arr.get(j);
                Boolean isLess = false;
                {
                    if (meetItemMinIndx.getMeetUpdatedDate() == null) {
                        isLess = true;
                    } else if (meetItem.getMeetUpdatedDate() == null ) {
                        isLess = true;
                    } else if ((meetItem.getMeetUpdatedDate().compareTo(meetItemMinIndx.getMeetUpdatedDate())) >0) {
                        isLess = true;
                    }
                }
                if (isLess) {
                    swap(arr,i,j);
                }
            }
        }
        return arr;
    }

    private static void swap(ArrayList<MeetItem> arr, int i, int j)
    {
        MeetItem meetItem = arr.get(i);
        arr.set(i, arr.get(j));
        arr.set(j,meetItem);
    }

    /**
     * Builds a new list: "iwbagent" devices are each inserted at index 0, so they end up in
     * reverse input order at the front. "mfp" devices follow in input order, and a second pass
     * appends "checkin" devices. Devices of any other type, or with no type, are dropped. For
     * example [mfp A, iwbagent B, iwbagent C, checkin D] gives [C, B, A, D].
     */
    public static ArrayList<DeviceDataItem> updateDeviceListOrder(ArrayList<DeviceDataItem> deviceDataList) {
        ArrayList<DeviceDataItem> updatedSortedDeviceList=new ArrayList<DeviceDataItem>();
        for(DeviceDataItem device: deviceDataList) {
            if (device.getDeviceType() != null && device.getDeviceType().equalsIgnoreCase("iwbagent")) {
                updatedSortedDeviceList.add(0, device);
            } else if (device.getDeviceType() != null && device.getDeviceType().equalsIgnoreCase("mfp")) {
                updatedSortedDeviceList.add(device);
            }
        }
        for(DeviceDataItem device: deviceDataList) {
            if (device.getDeviceType() != null && device.getDeviceType().equalsIgnoreCase("checkin")) {
                updatedSortedDeviceList.add(device);
            }
        }
        return updatedSortedDeviceList;
    }

    /**
     * Passing null stores Gson's "null" text, which getMeetingDeviceDataItem reads back as null;
     * checkMeetingData uses this to clear the saved device.
     */
    public static void saveMeetingDeviceDataItem(Context context,
                                          final DeviceDataItem deviceDataItem,final String nfcDeviceId) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();

        String json = new Gson().toJson(deviceDataItem);
        editor.putString("MeetingDeviceDataItem",json);
        editor.putString("MeetingNfcId",nfcDeviceId);
        editor.commit();
    }

    /**
     * Stores the current time in the UTC layout with a literal Z, which checkMeetingData later
     * parses with getDateFromDateString.
     */
    public static void saveMeetingStartedDate(Context context) {
        String MEETING_SAVED_DATE=getDateStringFromDate(new Date());
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("MeetingSavedDate", MEETING_SAVED_DATE);
        editor.commit();
    }

    /**
     * Compares the saved start day with today, both formatted as dd-MM-yyyy in UTC. When they
     * differ, it clears the saved device and the meeting NFC id. An empty preference makes the
     * parsed date null, so nothing is cleared.
     */
    public static void checkMeetingData(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        String meetingStartedDate = preferences.getString("MeetingSavedDate","");

        Date date = getDateFromDateString(meetingStartedDate);
        if (date != null) {
            SimpleDateFormat mfApiSdf = new SimpleDateFormat("dd-MM-yyyy");
            mfApiSdf.setTimeZone(TimeZone.getTimeZone("UTC"));

            Date currentDate = new Date();
            String currentDateString = mfApiSdf.format(currentDate);
            // Both strings have the same fixed length, so contains works as an equality test here.
            if (!(currentDateString.contains(mfApiSdf.format(date)))) {
                Utils.saveMeetingDeviceDataItem(context, null,"");
            }
        }
    }

    public static String getMeetingNfcId(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String nfcId = preferences.getString("MeetingNfcId","");
        return nfcId;
    }

    /**
     * Returns null when nothing has been stored or after the device was cleared; callers must
     * check for it.
     */
    public static DeviceDataItem getMeetingDeviceDataItem(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String json = preferences.getString("MeetingDeviceDataItem","");
        DeviceDataItem deviceDataItem = new Gson().fromJson(json,DeviceDataItem.class);
        return deviceDataItem;
    }

    /**
     * Keeps the first three characters and replaces each later one with '*'. For example
     * "report.pdf" (10 characters) becomes "rep*******"; names of three characters or fewer are
     * unchanged.
     */
    public static String hideFileName(String fileName) {
        String starFileName = "";
        for (int i=0; i < fileName.length(); i++) {
            if (i <= 2) {
                starFileName += fileName.charAt(i);
            } else {
                starFileName +="*";
            }
        }
        return starFileName;
    }

    /**
     * Returns text only in debug mode: " (msg)", or " (?)" when msg is null or empty. In any other
     * mode it returns an empty string.
     */
    public static String showCode(String msg, ProfileData profileData){
        String msgToDisplay="";
        if (profileData.getDebugMode()) {
            if (msg == null||msg.equalsIgnoreCase("")) {
                msg="?";
            }
            msgToDisplay = " (" + msg + ")";
        }
        return msgToDisplay;
    }

    /**
     * A null or unknown type falls back to the generic device-info error.
     */
    public static String getDeviceTypeError(String deviceType, Context context) {
        if (deviceType == null) {
            return context.getString(R.string.error_get_device_info_failed);
        }
        switch (deviceType) {
            case "iwbagent" ->
                    {
                        return context.getString(R.string.error_nfc_tap_error_share);
                    }
            case "mfp" ->
                    {
                        return context.getString(R.string.error_nfc_tap_error_mfp);
                    }
            case "checkin" ->
                    {
                        return context.getString(R.string.error_nfc_tap_error_check_in);
                    }
        }
        return context.getString(R.string.error_get_device_info_failed);
    }

    /**
     * deviceType must be non-null, because a switch on a null String throws NullPointerException.
     * "checkin" and unknown types fall through to the generic device-info error.
     */
    public static String getCheckinError(String deviceType, Context context) {
        switch (deviceType) {
            case "iwbagent":
                return context.getString(R.string.error_nfc_tap_error_share_check_in);
            case "mfp":
                return context.getString(R.string.error_nfc_tap_error_mfp_check_in);
        }
        return context.getString(R.string.error_get_device_info_failed);
    }

    public static void getMfpConfig(Context context, SharedPreferences settings, ProfileData profileData) {
        getMfpConfig(context, settings, profileData, null);
    }

    /**
     * The listener is registered before execute so that the result cannot arrive without a
     * handler. On a response, the boolean result is stored in the profile, persisted, and then
     * passed to the callback. On an error the profile is left unchanged and the callback receives
     * false. The task's error handling is turned on only when a callback is given.
     */
    public static void getMfpConfig(Context context, SharedPreferences settings, ProfileData profileData, MfpConfigCallback callback) {
        GetMfpConfigTask mfpConfigTask = new GetMfpConfigTask(context, profileData.getAuth0Token());
        mfpConfigTask.registerOnFinishCallBackListener(new MarvelApiCallbacks() {
            @Override
            public void onResponse(Object obj, Context context) {
                boolean isConfigured = (boolean)obj;
                profileData.setIsMfpConfigured((boolean)obj);
                profileData.setProfileData(settings);
                if (callback != null) {
                    callback.onChanged(isConfigured);
                }
            }

            @Override
            public void onError(Object obj, String type, String reason, Context context) {
                if (callback != null) {
                    callback.onChanged(false);
                }
            }
        });
        mfpConfigTask.setHandleErrors(callback != null);
        mfpConfigTask.execute();
    }

    /**
     * Shows a wait dialog until the configuration request ends. Navigation happens whatever the
     * result, because success and error both reach onChanged. The activity must be an
     * AppCompatActivity for the cast.
     */
    public static void goToDocFragment(Activity activity, SharedPreferences settings, ProfileData profileData) {
        ProgressDialogUtils progressDialogUtils = new ProgressDialogUtils(activity);
        progressDialogUtils.showProgressDialog(R.string.msg_please_wait);
        getMfpConfig(activity, settings, profileData, new MfpConfigCallback() {
            @Override
            public void onChanged(boolean isConfigured) {
                progressDialogUtils.hideProgressDialog();
                FragmentUtils.goToDocFragment((AppCompatActivity) activity, profileData, R.id.scanPrintReleaseMainFragment);
            }
        });
    }

        public interface MfpConfigCallback {
        void onChanged(boolean isConfigured);
    }

    /**
     * Seeds the scan-to-me email from the previous login name only when no such email is stored
     * and the MFP is not configured. Otherwise the stored email and its selected flag are written
     * back unchanged. The item is saved and the profile's write-email flag is cleared and
     * persisted.
     */
    public static void setFreeScanEmail(Context context, ProfileData profileData){
        SharedPreferences settings = context.getSharedPreferences("MarvelMobile", 0);
        GoLiteScanItem goLiteScanItem = Utils.getGoLiteScanItem(context);
        String loginUserEmail = profileData.getEmail();
        Boolean isScanToMeSelected = goLiteScanItem.getScanToMeSelected();

        if (!profileData.isFreshInstall() && goLiteScanItem != null && loginUserEmail.isEmpty()) {
            goLiteScanItem.getIsScanToMeEmail();
            isScanToMeSelected = goLiteScanItem.getScanToMeSelected();
        }

        if (goLiteScanItem.getIsScanToMeEmail().isEmpty() && (!profileData.getPreviousLoignName().isEmpty()) && !profileData.getIsMfpConfigured()) {
            goLiteScanItem.setIsScanToMeEmail(profileData.getPreviousLoignName());
        } else {
            goLiteScanItem.setIsScanToMeEmail(goLiteScanItem.getIsScanToMeEmail());
            goLiteScanItem.setScanToMeSelected(isScanToMeSelected);
        }
        Utils.saveGoLiteScanItem(context, goLiteScanItem);
        profileData.setWriteEmail(false);
        profileData.setProfileData(settings);
    }

    /**
     * Replaces the whole stored item with a default one, so every other scan setting in it is
     * reset along with the email.
     */
    public static void clearFreeScanEmail(Context context){
        GoLiteScanItem goLiteScanItem = new GoLiteScanItem();
        goLiteScanItem.setIsScanToMeEmail(null);
        Utils.saveGoLiteScanItem(context, goLiteScanItem);
    }


    /**
     * Compares as strings against now minus noOfDays, formatted in UTC with a literal Z. This
     * matches time order only when modifiedDate uses the same layout. A date exactly at the cutoff
     * counts as recent, and modifiedDate must be non-null.
     */
    public static boolean isRecentDoc(String modifiedDate, int noOfDays) {
        String pastDateString = getDateStringFromDate(getPastDate(noOfDays));
        if (modifiedDate.compareTo(pastDateString) >= 0) {
            return true;
        }
        else
            return false;
    }

    /**
     * Moves back whole calendar days in the default zone, so across a daylight-saving change the
     * gap can differ from days × 24 hours.
     */
    public static Date getPastDate(int days)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        cal.add(Calendar.DATE, -days);
        return cal.getTime();
    }

    /**
     * Disables the view at once and re-enables it after getDelay milliseconds through a Handler on
     * the calling thread's looper, so a second tap inside that window does nothing. view must be
     * non-null, because setEnabled is called before the null check.
     */
    public static void preventDoubleClick(final View view){
        view.setEnabled(false);
        if (view != null) {
            int delay = getDelay(view);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setEnabled(true);
                }
            }, delay);
        }
    }

    /**
     * Returns a fixed 500 ms whatever the view.
     */
    public static int getDelay(View v) {
        int delay = 500;
        return delay;
    }

    /**
     * No zone is set, so the time is written in the device's default zone with milliseconds and an
     * ISO offset such as +09:00, or Z when that zone is UTC.
     */
    public static String getUtcTime() {
        Date date = new Date();
        SimpleDateFormat dateFormated = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        String utcTime = dateFormated.format(date);
        return utcTime;
    }

    /**
     * Converts a timestamp with an ISO offset (such as +09:00) into the UTC numeric-offset layout
     * that formatTimeForBoxStorage parses. A parse failure gives "".
     */
    public static String getBoxModifiedDateTime(String dateString) {
        SimpleDateFormat apiSdf = new SimpleDateFormat(Utils.BOX_MODIFIED_DATE_FORMAT);
        SimpleDateFormat mmSdf = new SimpleDateFormat(Utils.BOX_API_DATE_FORMAT);
        mmSdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        try{
            Date date1 = apiSdf.parse(dateString);
            String uiDate = mmSdf.format(date1);
            return uiDate;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns 0 when no tap time has been saved.
     */
    public static long getShareNfcTime(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getLong("ShareNfcTime",Long.parseLong("0"));
    }

    public static void saveShareNfcTime(Context context, long nfcTapTime) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("ShareNfcTime",nfcTapTime);
        editor.commit();
    }

    /**
     * Keeps non-all-day meetings and removes all-day meetings that do not fall on today. Today's
     * key and each meeting's day both go through dateFormat, so they compare as strings of the
     * same form. G Suite all-day items with a location id also match on their end day. Items with
     * no location id use their raw start string. Microsoft 365 items rely on their own all-day
     * flag. Removal goes through the iterator to avoid ConcurrentModificationException.
     */
    public static ArrayList<MeetItem> removeAllDayMeetings(ArrayList<MeetItem> meetItemList,Context context) {
        String currentDateString=Utils.dateFormat(Utils.getDateStringFromDateWithDefaultZone(new Date()),context,false);
        String meetingDate="";
        Iterator<MeetItem> iter = meetItemList.iterator();
        while (iter.hasNext()) {
            String meetingEndDate="";
            MeetItem meetItem = iter.next();
            Boolean allDay=false;
            Boolean isDate=false;
            // The login checks read the profile again for every meeting, and the four-argument
            // all-day check is used, so items with no location are treated as all-day.
            if(isGSuiteLogin(context) && isGSuiteAllDay(meetItem.getMeetStartDate(),meetItem.getMeetEndDate(),meetItem.getMeetLocationName(),context))
            {
                allDay= true;
                if (meetItem.getMeetLocationId().isEmpty()) {
                    meetingDate = getDateBasedOnBuildFlavor(context, meetItem.getMeetStartDate());
                }
                else {
                    meetingDate = Utils.dateFormat(meetItem.getMeetStartDate(),context,true);
                    meetingEndDate=Utils.dateFormat(meetItem.getMeetEndDate(),context,true);
                    isDate=true;
                }
            }
            else {
                meetingDate = Utils.dateFormat(meetItem.getMeetStartDate(),context,false);
            }
            if((allDay || (isMS365Login(context) && meetItem.isAllDay()))) {
                if (isDate) {
                    if (!((currentDateString.equalsIgnoreCase(meetingDate)) || (currentDateString.equalsIgnoreCase(meetingEndDate)))) {
                        iter.remove();
                    }
                } else {
                    if (!(currentDateString.equalsIgnoreCase(meetingDate))) {
                        iter.remove();
                    }
                }
            }
        }
        return meetItemList;
    }

    /**
     * isAllDay reads the input as UTC; otherwise it is read in the default zone. The leading
     * date-time is parsed, so a trailing Z is ignored. Null or unparseable input gives "".
     */
    public static String dateFormat(String inputDate, Context context, Boolean isAllDay) {
        if (inputDate == null) {
            return "";
        }

        SimpleDateFormat apiSdf = new SimpleDateFormat(Utils.GSUITE_DATE_FORMAT);
        if (isAllDay) {
            apiSdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        } else {
            apiSdf.setTimeZone(TimeZone.getDefault());
        }

        java.text.DateFormat uiSdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date1 = null;
        try {
            date1 = apiSdf.parse(inputDate);
            // build flavor check; the US build uses yyyy-MM-dd
            if ("US".equalsIgnoreCase("US")) {
                return uiSdf.format(date1);
            }
            else {
                return DateFormat.getDateFormat(context).format(date1);
            }
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getDateBasedOnBuildFlavor(Context context, String date){
        // build flavor check; the US build keeps the date string as is
        if ("US".equalsIgnoreCase("US")) {
            return date;
        }

        SimpleDateFormat apiSdf = new SimpleDateFormat("yyyy-MM-dd");
        apiSdf.setTimeZone(TimeZone.getDefault());
        Date date1 = null;
        String uiTime = "";

        try {
            date1 = apiSdf.parse(date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        uiTime =  DateFormat.getDateFormat(context).format(date1);
        return uiTime;
    }

    /**
     * Formats local wall time in the device zone followed by a literal Z that is not a UTC marker.
     * removeAllDayMeetings passes the result to dateFormat with isAllDay false, which reads it
     * back in the same zone, so the local day is kept.
     */
    public static String getDateStringFromDateWithDefaultZone(Date date) {
        SimpleDateFormat mfApiSdf = new SimpleDateFormat(Utils.TIMESHEET_DATE_TIME_FORMAT);
        mfApiSdf.setTimeZone(TimeZone.getDefault());
        String dateString = mfApiSdf.format(date);
        return dateString;
    }

    /**
     * Reads the zone-less G Suite layout in the device zone; empty input or a parse failure gives
     * null.
     */
    public static Date getDateFromDateStringWithDefaultZone(String dateString) {

        try {
            if (dateString.isEmpty() || dateString == null) {
                return null;
            }
            else {
                SimpleDateFormat mfApiSdf = new SimpleDateFormat(Utils.GSUITE_DATE_FORMAT);
                mfApiSdf.setTimeZone(TimeZone.getDefault());
                Date date = mfApiSdf.parse(dateString);
                return date;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns 0 when no meeting tap time has been saved.
     */
    public static long getMeetNfcTime(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getLong("MeetNfcTime",Long.parseLong("0"));
    }

    public static void saveMeetNfcTime(Context context, long nfcTapTime) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("MeetNfcTime",nfcTapTime);
        editor.commit();
    }

    /**
     * Only a file at a valid position produces a dialog. The context's simple class name chooses
     * the rules: "ShareActivity" or "MeetActivity" use the share checks, and anything else uses
     * the print checks, so renaming those classes changes this behaviour. An unsupported or
     * temporary file gets its message appended after a blank line before the size check is made.
     */
    public static void getFileAndFolderNameOnLongPress(int position, DocumentDataList documentDataList, Context context) {
        String activityName = "";
        if ((position >= 0) && (position < (documentDataList.size()))) {
            activityName = context.getClass().getSimpleName();
            Document document = documentDataList.get(position);
            if(document.getType().equalsIgnoreCase(Documents.Type.FILE.toString())) {
                String file = document.getName();
                String mimeType = document.getMimeType();
                long fileSize = document.getFileSize();

                if (activityName.equalsIgnoreCase("ShareActivity") ||
                        activityName.equalsIgnoreCase("MeetActivity")) {
                    if (isUnSupportedShareFiles(document.getService(), mimeType) || isMsOfcTempFile(mimeType,document.getName())) {
                        file = file + "\n\n" + context.getString(R.string.error_not_supported_file_type);
                    } else if (isLargerThanSupportedSize(fileSize)) {
                        file = file + "\n\n" + context.getString(R.string.error_over_max_file_size);
                    }
                } else {
                    if (isUnSupportedPrintCloudFiles(document.getService(), mimeType) || isMsOfcTempFile(mimeType,document.getName())) {
                        file = file + "\n\n" + context.getString(R.string.error_print_not_supported_file_type);
                    } else if (isLargerThanSupportedSize(fileSize)) {
                        file = file + "\n\n" + context.getString(R.string.error_print_over_max_file_size);
                    }
                }
                Utils.showDialog(context, file);
            }
        }
    }

    /**
     * Runs only when the stored app version differs from the literal checked here. It picks
     * default scan destinations, removes scan-to-me favourites, records the new version and marks
     * the install as not fresh. It then either sets the home screen as start destination when the
     * card is set up, or clears every setup flag and saves the profile again.
     */
    public static void saveStartDestinationId(Context context) {
        SharedPreferences settings = context.getSharedPreferences("MarvelMobile", 0);
        ProfileData profileData = ProfileData.getInstance(settings);
        if(!(profileData.getAppVersion().equalsIgnoreCase("3.10.10"))) {
            setDefaultScanDestination(context);
            deleteScanToMeFavList(context);
            profileData.setAppVersion("3.10.10");
            profileData.setFreshInstall(false);
            profileData.setProfileData(settings);
            if (profileData.getIsCardSetup()) {
                NavData.setStartDestinationId(context, R.id.homeFragment);
            } else {
                profileData.setScanSetup(false);
                profileData.setAdminSetup(false);
                profileData.setCloudSetup(false);
                profileData.setShareSetup(false);
                profileData.setCardSetup(false);
                profileData.setCopySetup(false);
                profileData.setIsMeetShareSetup(false);
                profileData.setIsDataEntrySetup(false);
                profileData.setProfileData(settings);
            }
        }
    }

    /**
     * String.valueOf turns a null service into "null", which takes the default branch. Teams and
     * SharePoint folders can be added only when not shared; any other folder only when
     * getCanUploadFiles is true.
     */
    public static Boolean canAddFolderToList(Document folder) {
        switch (String.valueOf(folder.getService())) {
            case "TEAMS":
            case "SHAREPOINT":
                if (!folder.isShared()) return true;
                break;
            default:
                if(folder.getCanUploadFiles()) return true;
        }
        return false;
    }

    /**
     * Subtracts the default zone's daylight-saving offset in effect at that instant. For example
     * an offset of 3,600,000 ms moves the time back 60 minutes; outside daylight saving nothing
     * changes.
     */
    private static Date adjustDst(Date date) {
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
        calendar.setTime(date);
        calendar.add(Calendar.MINUTE, -calendar.get(Calendar.DST_OFFSET) / 60000);
        return calendar.getTime();
    }

    /**
     * Parses the numeric-offset layout, removes the daylight-saving offset, and shows MM/dd/yy in
     * the device zone. A parse failure gives "".
     */
    public static String getPrintFilesDate(Context context, String apiDate) {
        SimpleDateFormat apiSdf = new SimpleDateFormat(PRINT_FILE_DATE_TIME_FORMAT);
        Date date = null;
        try {
            date = apiSdf.parse(apiDate);
            date = adjustDst(date);
            SimpleDateFormat displaySdf = new SimpleDateFormat("MM/dd/yy");
            return displaySdf.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Same parsing and daylight-saving step as getPrintFilesDate, shown as a 24-hour or 12-hour
     * time depending on the device setting.
     */
    public static String getPrintFilesTime(Context context, String apiDate) {
        SimpleDateFormat apiSdf = new SimpleDateFormat(PRINT_FILE_DATE_TIME_FORMAT);
        Date date = null;
        try {
            date = apiSdf.parse(apiDate);
            date = adjustDst(date);
            String timeFormat = DateFormat.is24HourFormat(context) ? "HH:mm" : "hh:mm aa";
            SimpleDateFormat displaySdf = new SimpleDateFormat(timeFormat);
            return displaySdf.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Whole minutes since timeInMillis, truncated toward zero. For example 150,000 ms ago gives 2,
     * and a timestamp in the future gives a negative value.
     */
    public static int getTimeInMin(long timeInMillis) {
        Date date = new Date();
        long currentTimeInMillis = date.getTime();
        return (int)((currentTimeInMillis - timeInMillis) / 1000 / 60);

    }

    /**
     * Rebuilds the favourites without any scan-to-me entries and saves the filtered list over the
     * old one.
     */
    public static void deleteScanToMeFavList(Context context) {
        ArrayList<GoLiteFavoriteItem> goLiteFavoriteMultipleList = goLiteFavoriteItemList.getMultiFavList(context);
        ArrayList<GoLiteFavoriteItem> list = new ArrayList<GoLiteFavoriteItem>();

        for (GoLiteFavoriteItem item : goLiteFavoriteMultipleList) {
            if (!item.getScanToMe()) {
                list.add(item);
            }
        }
        goLiteFavoriteItemList.saveMultiFavList(context, list);
    }

    /**
     * Reads the system haptic-feedback setting, defaulting to enabled when it is absent, and
     * vibrates for 100 ms only when that setting is on. cancel() stops any running vibration first
     * so that the new one-shot replaces it.
     */
    public static void vibrate(Context context, Vibrator vibrator) {
        final int hapticFeedback = Settings.System.getInt(context.getApplicationContext().getContentResolver(),
                Settings.System.HAPTIC_FEEDBACK_ENABLED, 1);

        if (hapticFeedback != 0) {
            VibrationEffect vibe = VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE);
            vibrator.cancel();
            vibrator.vibrate(vibe);
        }
    }

    /**
     * Stores the service type in the profile singleton and persists it at once.
     */
    public static void setCloudServiceType(Context context, String serviceType) {
        SharedPreferences settings = context.getSharedPreferences("MarvelMobile", 0);
        ProfileData profileData = ProfileData.getInstance(settings);
        profileData.setServiceType(serviceType);
        profileData.setProfileData(settings);
    }

    /**
     * Not cancelable by back or outside touch; only the Cancel button or a row tap closes it.
     * ArrayAdapter item ids equal positions, so onOkClick receives the tapped index.
     */
    public static void showAttendeesDialog(Activity activity,
                                           String title, List<String> listItem,
                                           int viewHeight, DialogCallbacks callbacks) {
        final Dialog dialog = new Dialog(activity);
        dialog.setCancelable(false);

        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.common_list_dialog, null);
        LinearLayout common_area = layout.findViewById(R.id.common_area);
        TextView tvTitle = layout.findViewById(R.id.common_title);
        ListView listView = layout.findViewById(R.id.common_list);
        Button cancel = layout.findViewById(R.id.common_cancel);
        ListAdapter listAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, listItem);
        listView.setAdapter(listAdapter);
        tvTitle.setText(title);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                callbacks.onOkClick(dialog,(int)id);
                dialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(layout);
        dialog.show();
    }

    public static String getSharedFolderName(Context context) {
        return context.getString(R.string.Shared_with_Me);
    }

    /**
     * False when the participant flag has never been stored.
     */
    public static Boolean isJoined(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(TAG_IS_PARTICIPANT,false);
    }

    public static void setJoinedStatus(Context context, Boolean isMeetingSharedParticipant) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(TAG_IS_PARTICIPANT, isMeetingSharedParticipant);
        editor.commit();
    }

    /**
     * Makes sure a scan destination is selected. When the multi-cloud list is on, has entries and
     * has no selection (-1), the first entry is selected. When the multi-email list is on and no
     * group is selected, the first group is selected and persisted. Any exception is printed and
     * the remaining steps are skipped.
     */
    private static void setDefaultScanDestination(Context context) {
        try {
            SharedPreferences settings = context.getSharedPreferences("MarvelMobile", 0);
            ProfileData profileData = ProfileData.getInstance(settings);
            Boolean mailGrpSelected = false;
            ScanProperties scanProp = ScanProperties.getInstance(settings, context);
            if (scanProp.getMultiCloudList()) {
                UnifiedScanDestinationList udb = UnifiedScanDestinationList.getInstance();
                if (udb.getDestinations(context).size() >= 1 && udb.getSelected(context) == -1) udb.setSelected(context, 0);
            }
            if (scanProp.getMultiEmailList()) {
                ScanDestinationEmailsList mdbs = new ScanDestinationEmailsList(context);
                ArrayList<ScanEmailListProperties> listEmailProps = mdbs.getAllHistory();
                for (ScanEmailListProperties ep : listEmailProps) {
                    if (ep.getSelected()) {
                        mailGrpSelected = true;
                        break;
                    }
                }

                if (listEmailProps.size() >=1 && !mailGrpSelected) {
                    listEmailProps.get(0).setSelected(true);
                    mdbs.updateEmailList(listEmailProps.get(0));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only on API level 35 and above, where apps are drawn edge to edge. It asks for dark
     * status-bar icons, then pads the content view by the system bar and display cutout insets so
     * content stays clear of them. Returning CONSUMED stops the insets from reaching child views.
     */
    public static void vanillaSupport(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            final View contentView = activity.findViewById(android.R.id.content);
            if (contentView != null) {
                Window window = activity.getWindow();
                WindowInsetsController windowInsetsController = window.getInsetsController();
                if (windowInsetsController != null) {
                    windowInsetsController.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
                }

                ViewCompat.setOnApplyWindowInsetsListener(contentView, (v, insets) -> {
                    Insets paddings = insets.getInsets(
                            WindowInsetsCompat.Type.systemBars() |
                                    WindowInsetsCompat.Type.displayCutout()
                    );
                    v.setPadding(
                            paddings.left,
                            paddings.top,
                            paddings.right,
                            paddings.bottom
                    );
                    return WindowInsetsCompat.CONSUMED;
                });
            }
        }
    }
}
