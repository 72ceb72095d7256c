/*
 * Helpers shared by the cloud services: guessing a MIME type from a file path, showing a blocking
 * OK dialog, and merging document lists by id.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.webkit.MimeTypeMap;

import java.util.List;

public class CloudServiceUtils {
    /**
     * Holds the dialog from the latest showDialog call so its OK handler can dismiss it; every OK
     * handler dismisses whatever this field holds.
     */
    private static AlertDialog dialog;

    public static String getMimeType(String path) {
        String mimeType = null;
        // The extension is everything after the last dot; with no dot lastIndexOf gives -1, so the
        // whole path is used, e.g. "notes" looks up "notes" while "a/b.pdf" looks up "pdf".
        // Unknown extensions give null.
        String extension = path.substring(path.lastIndexOf('.') + 1);
        if (extension != null && extension != "") {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }

        return mimeType;
    }

    public static void showDialog(Context context, String msg) {
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);
        dlgAlert.setMessage(msg);
        // Not cancelable, so only the OK button closes the dialog.
        dlgAlert.setCancelable(false);
        dlgAlert.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        CloudServiceUtils.dialog.dismiss();
                    }
                });
        dialog = dlgAlert.create();

        // show alert
        dialog.show();
    }

    public static void showDialog(Context context, String title, String msg) {
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);
        dlgAlert.setTitle(title);
        dlgAlert.setMessage(msg);
        dlgAlert.setCancelable(false);
        dlgAlert.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        CloudServiceUtils.dialog.dismiss();
                    }
                });
        dialog = dlgAlert.create();

        // show alert
        dialog.show();
    }

    /**
     * Compares ids ignoring case; an empty list gives false.
     */
    static public boolean isDuplicate(List<Document> files, Document toFind) {
        for (Document file : files) {
            if (file.getId().equalsIgnoreCase(toFind.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds each document whose id, ignoring case, is not yet in files; added ones are matched too,
     * so repeats inside toAdd collapse. On a match the new document replaces the old one in place
     * when the old one's service compares greater, keeping the lower-ordered service's copy.
     */
    static public void addUniqueDocuments(List<Document> files, List<Document> toAdd) {
        for (Document newFile : toAdd) {
            boolean found = false;
            for (Document file : files) {
                if (file.getId().equalsIgnoreCase(newFile.getId())) {
                    found = true;
                    if (file.getService().compareTo(newFile.getService()) > 0) {
                        files.set(files.indexOf(file), newFile);
                    }
                    break;
                }
            }
            if (!found) {
                files.add(newFile);
            }
        }
    }

}
