/*
 * Builds and shows three kinds of blocking, non-cancelable dialogs for an Activity: a plain
 * message dialog, a meeting start/end dialog and a file-share dialog with the shared file's
 * details. Each kind is held in a static field, so every instance shares one dialog per kind and
 * any instance can hide what another showed. The show methods build a new dialog only when none of
 * that kind is showing. The hide methods dismiss it and clear the field; for the meeting and
 * file-share kinds they also hide the plain dialog. The file-share dialog is created and shown
 * later on the main thread, guarded by a token so that a hide or a newer request cancels an older
 * pending show.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.CloudServiceType;

/**
 * The dialogs this class shows are separate AlertDialog objects built by the methods below; this
 * object's own getContext is used for one string lookup.
 */
public class ProgressDialogUtils extends AlertDialog {
    private static AlertDialog progressDialog;
    private static AlertDialog meetProgressDialog;
    private static AlertDialog fileShareProgressDialog;
    /**
     * Identity token of the newest file-share request. It is volatile so the main-thread runnable
     * sees the value last written by createFileShareProgressDialog or hideFileShareProgressDialog.
     */
    private static volatile Object pendingFileShare;
    private final Activity activity;
    /**
     * Last inflated layout; each builder method overwrites it, so it refers only to the most
     * recently built dialog.
     */
    private View view;

    /**
     * Default delay for hiding the progress bar
     */
    public static long DEFAULT_DELAY = 10000;

    public ProgressDialogUtils(Activity activity) {
        super(activity);
        this.activity = activity;
    }


    /*
     * showProgressDialog with a string resource
     */
    public ProgressDialogUtils showProgressDialog(int stringResId){

        return showProgressDialog(activity.getString(stringResId));
    }

     /**
      * Inflates a fresh custom_dialog layout on every call and sets the message. It replaces the
      * shared progressDialog field with the new non-cancelable dialog without showing it or
      * dismissing any earlier one.
      */
     public AlertDialog getProgressDialog(String message) {

         LayoutInflater inflater = activity.getLayoutInflater();
         AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
         view = inflater.inflate(R.layout.custom_dialog, null);

         if(progressDialog == null) {
             TextView textView = view.findViewById(R.id.message);
             textView.setText(message);
         } else {
             TextView textView = view.findViewById(R.id.message);
             textView.setText(message);
         }

         dialog.setView(view);
         // Callers in this class reach this only when the held dialog is null or not showing,
         // because replacing the reference would leave a showing dialog that hideProgressDialog
         // can no longer dismiss.
         progressDialog = dialog.create();
         progressDialog.setCancelable(false);
         return progressDialog;
    }


    /*
     * getMeetingProgressDialog
     * @param text         starter icon text of the meeting operation
     */

    public AlertDialog getMeetingProgressDialog(String text) {
        LayoutInflater inflater = activity.getLayoutInflater();
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);

        view = inflater.inflate(R.layout.custom_start_meeting_dialog, null);
        TextView textViewHeader = view.findViewById(R.id.meeting_message);
        TextView textViewSubHeader = view.findViewById(R.id.meeting_message_2);

        String msgWaiting = getContext().getString(R.string.msg_please_wait);

        // Normalizes the key: sm-smcstart becomes start, sm-smcend becomes end, showcontent and
        // sm-smcextend stay as they are, and anything else becomes default. For example,
        // "sm-smcend" selects the end-meeting texts below. The key must not be null, since a
        // switch on a null string throws.
        switch (text) {
            default:
                text = "default";
                break;
            case "sm-smcstart":
                text = "start";
                break;
            case "sm-smcend":
                text = "end";
                break;
            case "showcontent":
                text = "showcontent";
                break;
            case "sm-smcextend":
                text = "sm-smcextend";
                break;
        }
        // Only start and end set the header and subheader; showcontent, sm-smcextend and default
        // all reach the default branch.
        switch (text) {
            case "start":
                textViewHeader.setText(R.string.msg_start_meeting);
                textViewSubHeader.setText(R.string.msg_wait_to_start_meeting);
                break;
            case "end":
                textViewHeader.setText(R.string.msg_end_meeting);
                textViewSubHeader.setText(R.string.msg_wait_to_end_meeting);
                break;
            default:
                // Any key other than start or end replaces the shared progressDialog, unless it is
                // showing, with a plain "please wait" dialog that is not shown here, and leaves the
                // meeting view's texts as the layout has them.
                if (progressDialog == null || !progressDialog.isShowing()) {
                    getProgressDialog(msgWaiting);
                }
                break;
        }

        dialog.setView(view);
        // Replaces the shared meeting field with an unshown dialog; showMeetingProgressDialog is
        // what shows it.
        meetProgressDialog = dialog.create();
        meetProgressDialog.setCancelable(false);
        return meetProgressDialog;
    }

    /*
     * createFileShareProgressDialog
     * @param activity         context used to create a inflater
     * @param remoteFileItem   remoteFileItem whose values are displayed in the view elements
     * @param deviceName       name of the device shown in the dialog
     */

    public AlertDialog createFileShareProgressDialog(Activity activity, String deviceName, String workspaceName,
                                                     RemoteFileItem remoteFileItem, Boolean isTaskpadRemoteFile,
                                                     Boolean isDocumentsFile) {

        // Fills the share layout from the item and schedules the dialog to be built and shown on
        // the main thread. The value returned is whatever fileShareProgressDialog held at call
        // time, not the dialog being scheduled; the posted runnable stores that dialog in the
        // field when it runs.
        LayoutInflater inflater = activity.getLayoutInflater();
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);


        view = inflater.inflate(R.layout.share_files_sucess_dialog, null);

        TextView deviceNameText = view.findViewById(R.id.deviceName);
        TextView workspaceNameText = view.findViewById(R.id.workspaceName);
        TextView fileNameText = view.findViewById(R.id.fileName);
        TextView repoNameText = view.findViewById(R.id.repoName);
        TextView dateText = view.findViewById(R.id.date);
        TextView timeText = view.findViewById(R.id.time);
        ImageView imageFileIcon = view.findViewById(R.id.fileIcon);
        View rlItemFile = view.findViewById(R.id.rlItemFile);
        View llFileSuccess = view.findViewById(R.id.ll_file_success);
        TextView docWarning = view.findViewById(R.id.docWarning);
        TextView documentsLabel = view.findViewById(R.id.documents_label);

        // The ll_file_success section starts hidden, so only the file details are visible.
        llFileSuccess.setVisibility(View.GONE);

        // isDocumentsFile is unboxed, so it must not be null; when false, the warning keeps the
        // visibility the layout gives it.
        if (isDocumentsFile) {
            docWarning.setVisibility(View.VISIBLE);
        }

        deviceNameText.setText(deviceName);
        workspaceNameText.setText(workspaceName);

        // A non-null modified date marks a remote file, which gets date, time and share checks. A
        // null one is handled in the else branch as a local file or a link.
        if (remoteFileItem.getModifiedDate() != null) {

            IconUtils iconUtils = new IconUtils();

            String mimeType = remoteFileItem.getMimeType();
            long fileSize = remoteFileItem.getFileSize();

            fileNameText.setText(remoteFileItem.getFileName());
            repoNameText.setText(remoteFileItem.getRepoName());
            dateText.setText(Utils.formatDate(remoteFileItem.getModifiedDate(), activity));
            // BOX storage uses a different time format
            if(remoteFileItem!=null && remoteFileItem.getService()!=null &&
                    remoteFileItem.getService().equals(CloudServiceType.Service.BOX)){
                timeText.setText(Utils.formatTimeForBoxStorage(remoteFileItem.getModifiedDate(), activity));
            }else{
                timeText.setText(Utils.formatTime(remoteFileItem.getModifiedDate(), activity));
            }

            // Items that Utils.isMsOfcTempFile accepts get the icon for "temp" instead of the one
            // for their MIME type.
            if(Utils.isMsOfcTempFile(mimeType, remoteFileItem.getName())){
                imageFileIcon.setImageResource(iconUtils.getShareFileIconResId("temp"));
            }else{
                imageFileIcon.setImageResource(iconUtils.getShareFileIconResId(mimeType));
            }
            // A file counts as usable when its service and type are supported, it is within the
            // size limit and it is not a temp file. A link type counts as usable in every case.
            // For example, an oversized link still counts as usable, while an oversized document
            // is greyed out and disabled.
            if((!Utils.isUnSupportedShareFiles(remoteFileItem.getService(), mimeType) && !Utils.isLargerThanSupportedSize(fileSize)
                    && !Utils.isMsOfcTempFile(mimeType, remoteFileItem.getName())) || Utils.isLinkFilesType(mimeType)) {
                // Selection changes only the colours: white text on btn_clicked when selected,
                // normal colours on a transparent background otherwise. getSelected is unboxed, so
                // it must not return null.
                if (remoteFileItem.getSelected()){

                    fileNameText.setTextColor(activity.getColor(R.color.white));
                    repoNameText.setTextColor(activity.getColor(R.color.white));
                    dateText.setTextColor(activity.getColor(R.color.white));
                    timeText.setTextColor(activity.getColor(R.color.white));
                    rlItemFile.setBackgroundColor(activity.getColor(R.color.btn_clicked));
                } else {

                    fileNameText.setTextColor(activity.getColor(R.color.black));
                    repoNameText.setTextColor(activity.getColor(R.color.gray_menu_view));
                    dateText.setTextColor(activity.getColor(R.color.black));
                    timeText.setTextColor(activity.getColor(R.color.black));
                    rlItemFile.setBackgroundColor(activity.getColor(R.color.transparent));
                }
            } else {
                // An unusable file gets a disabled row with grey background and grey text.
                rlItemFile.setEnabled(false);
                rlItemFile.setBackgroundColor(activity.getColor(R.color.btn_disable_grey));
                fileNameText.setTextColor(activity.getColor(R.color.btn_second_selected_color));
                repoNameText.setTextColor(activity.getColor(R.color.btn_second_selected_color));
                dateText.setTextColor(activity.getColor(R.color.btn_second_selected_color));
                timeText.setTextColor(activity.getColor(R.color.btn_second_selected_color));
            }
        } else {
            // If remoteFileItem don't have a Modified Date field then it is a local file
            if(remoteFileItem.getMimeType().equalsIgnoreCase("text/uri-list")){
                documentsLabel.setText(R.string.website);
            } else {
                repoNameText.setText(R.string.local_file);
            }

            IconUtils iconUtils = new IconUtils();
            imageFileIcon.setImageResource(iconUtils.getShareFileIconResId(remoteFileItem.getMimeType()));
            fileNameText.setText(remoteFileItem.getFileName());
            // Local items have no modification date, so the date and time views are hidden rather
            // than left empty.
            dateText.setVisibility(View.GONE);
            timeText.setVisibility(View.GONE);
        }

        dialog.setView(view);
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // Each call makes a new token and stores it, replacing any earlier one; a posted runnable
        // proceeds only if its token is still the current one.
        final Object token = new Object();
        pendingFileShare = token;

        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                // Skips creating the dialog when hideFileShareProgressDialog cleared the token, or
                // a newer call replaced it, before this posted task ran. This stops a late task
                // from showing a dialog that was already hidden.
                if (pendingFileShare != token) {
                    return;
                }
                // Runs on the main looper, where dialogs are created and shown. The field is set
                // here, after the method that posted this task has already returned.
                fileShareProgressDialog = dialog.create();
                fileShareProgressDialog.setCancelable(false);
                fileShareProgressDialog.show();
            }
        };
        mainHandler.post(myRunnable);

        return fileShareProgressDialog;
    }

 

    /**
     * Show progress dialog
     */
    public ProgressDialogUtils showProgressDialog(String message) {

        // Builds and shows a dialog only when none is held or the held one is hidden. While one is
        // showing, the call does nothing and the new message is not displayed.
        if(progressDialog == null){
            // Exceptions from building or showing are printed and ignored, and the method still
            // returns this for chaining; the hidden-dialog branch below has no such catch.
            try {

                progressDialog = getProgressDialog(message);
                progressDialog.show();
                return this;
            } catch ( Exception e) {
                e.printStackTrace();
                return this;

            }
        }else if(!progressDialog.isShowing()){

            progressDialog = getProgressDialog(message);
            progressDialog.show();

            return this;
        }
        else return this;
    }

    public ProgressDialogUtils showMeetingProgressDialog(String mfpMeetingDeviceName) {

        // Follows the same rule as showProgressDialog: a showing meeting dialog is kept and the
        // new key is ignored. Otherwise a dialog for the key is built and shown at once.
        if (meetProgressDialog != null) {
            if (!meetProgressDialog.isShowing()) {

                meetProgressDialog = getMeetingProgressDialog(mfpMeetingDeviceName);
                meetProgressDialog.show();

            }
        } else {

            meetProgressDialog = getMeetingProgressDialog(mfpMeetingDeviceName);
            meetProgressDialog.show();

        }
         return this;
    }

    public ProgressDialogUtils shareContentProgressDialog(Activity activity, String deviceName, String workspaceName,
                                                          RemoteFileItem remoteFileItem, Boolean isTaskpadRemoteFile,
                                                          Boolean isDocumentsFile) {

        // Schedules a new file-share dialog only when none is held or the held one is hidden; the
        // show itself happens later on the main thread.
        if (fileShareProgressDialog != null) {
            if (!fileShareProgressDialog.isShowing()) {

                // Stores the value returned by createFileShareProgressDialog, which is the field's
                // value before the posted task runs; the task later overwrites the field with the
                // new dialog.
                fileShareProgressDialog = createFileShareProgressDialog(activity, deviceName, workspaceName, remoteFileItem,
                        isTaskpadRemoteFile, isDocumentsFile);
            }
        } else {

            fileShareProgressDialog = createFileShareProgressDialog(activity, deviceName, workspaceName, remoteFileItem,
                    isTaskpadRemoteFile, isDocumentsFile);
        }

        return this;
    }


    /**
     * Hide Progress Dialog
     */
    public boolean hideProgressDialog() {
        // Returns true only if a showing dialog was dismissed without an exception. The finally
        // block clears the field in every case, so the next show builds a new dialog.
        boolean hideSuccess = false;
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                hideSuccess = true;
            }

        } catch (IllegalArgumentException e) {
            hideSuccess = false;
            Log.d("HideProgressDialog", e.toString());
        } catch (Exception e) {
            hideSuccess = false;
            Log.d("HideProgressDialog", e.toString());
        } finally {
            // Cleared even when dismiss throws, such as the IllegalArgumentException caught above,
            // so a dialog that failed to dismiss is not reused.
            progressDialog = null;
        }
        return hideSuccess;
    }

    public boolean hideMeetProgressDialog() {
        boolean hideSuccess = false;
        try {
            if (meetProgressDialog != null && meetProgressDialog.isShowing()) {
                meetProgressDialog.dismiss();
                hideSuccess = true;
            }

        } catch (IllegalArgumentException e) {
            hideSuccess = false;
            Log.d("HideMeetProgressDialog", e.toString());
        } catch (Exception e) {
            hideSuccess = false;
            Log.d("HideMeetProgressDialog", e.toString());
        } finally {
            meetProgressDialog = null;
            // Also hides the plain dialog, which getMeetingProgressDialog may have built for keys
            // other than start and end.
            hideProgressDialog();
        }
        return hideSuccess;
    }

    public boolean hideFileShareProgressDialog() {
        boolean hideSuccess = false;
        try {
            if (fileShareProgressDialog != null && fileShareProgressDialog.isShowing()) {
                fileShareProgressDialog.dismiss();
                hideSuccess = true;
            }

        } catch (IllegalArgumentException e) {
            hideSuccess = false;
            Log.d("HideFileShareProgressDialog", e.toString());
        } catch (Exception e) {
            hideSuccess = false;
            Log.d("HideFileShareProgressDialog", e.toString());
        } finally {
            fileShareProgressDialog = null;
            // Clearing the token cancels a file-share show that was posted but has not run yet.
            pendingFileShare = null;
            // Also hides the plain dialog, so no waiting message is left over after the share
            // dialog closes.
            hideProgressDialog();
        }
        return hideSuccess;
    }


    public void hideProgressDialogWithDelay( long delay) {
        // wait and hide progress dialog
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                hideProgressDialog();

            }
        }, delay);

    }


}
