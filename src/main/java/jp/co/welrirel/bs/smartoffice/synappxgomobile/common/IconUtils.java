/*
 * Maps MIME types and cloud repository names to drawable resource ids for file and service icons.
 * The constructor fills four static maps the first time any instance is created, and later
 * instances reuse them; the MIME lists below are fixed when the class loads. Lookup methods try an
 * exact map first, then the grouped lists in a set order, and fall back to a generic icon, so they
 * return a resource id for any input, including null or unknown types.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;

public class IconUtils {
    // Shared File Mime type and icon map
    private static HashMap<String, Integer> filesIcons;
    // Print Cloud Mime type and icon map
    private static HashMap<String, Integer> printFileIcons;
    // G Suite Mime type and icon map
    private static HashMap<String, Integer> gSuiteFileIcons;
    // Repository icons
    private static HashMap<String, Integer> repoIcons;

    /**
     * Image types for shared files; gif, bmp and svg appear here but not in printImageFiles, so
     * they get the image icon only in the shared-file lookup.
     */
    private static final List<String> imageFiles = new ArrayList<>(Arrays.asList(
            "image/jpeg",
            "image/png",
            "image/tiff",
            "image/x-tiff",
            "image/gif",
            "image/bmp",
            "image/x-ms-bmp",
            "image/svg+xml"));

    private static final List<String> printImageFiles = new ArrayList<>(Arrays.asList(
            "image/jpeg",
            "image/png",
            "image/tiff",
            "image/x-tiff"));

    /**
     * Any of these types gets the unsupported-video icon in the shared-file lookup; the print
     * lookup does not check this list.
     */
    private static final List<String> videoFiles = new ArrayList<>(Arrays.asList(
            "video/quicktime",
            "video/x-msvdieo",
            "video/msvdieo",
            "video/avi",
            "video/msvideo",
            "video/x-msvideo",
            "video/x-ms-wmv",
            "video/mp4",
            "video/mpeg"));

    /**
     * The Office lists are used by both lookups, so a Word, Excel or PowerPoint type gets the same
     * icon in either.
     */
    private static final List<String> msPowerPoint = new ArrayList<>(Arrays.asList(
            "application/vnd.ms-powerpoint",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation"));

    private static final List<String> msWord = new ArrayList<>(Arrays.asList(
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/msword"));

    private static final List<String> msExcel = new ArrayList<>(Arrays.asList(
            "application/vnd.ms-excel",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"));

    private static final List<String> oneNoteFiles = new ArrayList<>(Arrays.asList(
            "application/onenote",
            "application/msonenote"));

    /**
     * Each map is built only while its static field is still null, so the first constructor call
     * pays for the setup and every later instance shares the same maps.
     */
    public IconUtils() {
        // Fill mime type icon map
        if (filesIcons == null) {
            // initialize files icons
            filesIcons = new HashMap<>();
            filesIcons.put("application/pdf", R.drawable.icon_pdf_1x);
            filesIcons.put("text/plain", R.drawable.icon_unsupported_remote_text_1x);
            filesIcons.put("text/uri-list", R.drawable.icon_weblink_1x);
        }
        if (printFileIcons == null) {
            printFileIcons = new HashMap<>();
            printFileIcons.put("application/pdf", R.drawable.icon_pdf_1x);
            printFileIcons.put("application/postscript", R.drawable.icon_ps_1x);
            printFileIcons.put("text/plain", R.drawable.icon_text_1x);
        }
        if (gSuiteFileIcons == null) {
            // initialize G Suite file icons
            gSuiteFileIcons = new HashMap<>();
            gSuiteFileIcons.put("application/vnd.google-apps.spreadsheet", R.drawable.icon_gexcel_1x);
            gSuiteFileIcons.put("application/vnd.google-apps.presentation", R.drawable.icon_gppt_1x);
            gSuiteFileIcons.put("application/vnd.google-apps.document", R.drawable.icon_gword_1x);
            gSuiteFileIcons.put("application/vnd.google-apps.drawing", R.drawable.icon_gdraw_1x);
            gSuiteFileIcons.put("application/vnd.google-apps.jam", R.drawable.icon_jamboard_1x);
        }
        if (repoIcons == null) {
            repoIcons = new HashMap<>();
            // Keys are the repository name plus "_active" or "_disable", the form getRepoIconResId
            // builds; skydrive and onedrivebiz both map to the OneDrive drawables.
            repoIcons.put("dropbox_active", R.drawable.icon_dropbox_setup_active);
            repoIcons.put("box_active", R.drawable.icon_box_setup_active);
            repoIcons.put("gdrive_active", R.drawable.icon_gdrive_setup_active);
            repoIcons.put("skydrive_active", R.drawable.icon_onedrive_setup_active);
            repoIcons.put("onedrivebiz_active", R.drawable.icon_onedrive_setup_active);
            repoIcons.put("sharepoint_active", R.drawable.icon_sharepoint_setup_active);
            repoIcons.put("teams_active", R.drawable.icon_teams_setup_active);
            repoIcons.put("dropbox_disable", R.drawable.icon_dropbox_setup_disable);
            repoIcons.put("box_disable", R.drawable.icon_box_setup_disable);
            repoIcons.put("gdrive_disable", R.drawable.icon_gdrive_setup_disable);
            repoIcons.put("skydrive_disable", R.drawable.icon_onedrive_setup_disable);
            repoIcons.put("onedrivebiz_disable", R.drawable.icon_onedrive_setup_disable);
            repoIcons.put("sharepoint_disable", R.drawable.icon_sharepoint_setup_disable);
            repoIcons.put("teams_disable", R.drawable.icon_teams_setup_disable);
        }
    }

    /**
     * Get file icon id from mime type
     *
     * @param mimeType mime type String
     * @return resource id of the mime type
     */
    public int getShareFileIconResId(String mimeType) {
        // Exact map entries win first, then Word, Excel, PowerPoint, images, video, G Suite and
        // OneNote in that order; for example "text/plain" returns the unsupported remote text icon
        // here, while the print lookup returns the plain text icon.
        if(filesIcons.containsKey(mimeType)){
            // The Integer is only unboxed after containsKey succeeds, so get does not return null
            // here.
            return filesIcons.get(mimeType);
        }
        if(msWord.contains(mimeType)){
            return R.drawable.icon_word_1x;
        }
        if(msExcel.contains(mimeType)){
            return R.drawable.icon_excel_1x;
        }
        if(msPowerPoint.contains(mimeType)){
            return R.drawable.icon_ppt_1x;
        }
        if(imageFiles.contains(mimeType)){
            return R.drawable.icon_images_1x;
        }
        if(videoFiles.contains(mimeType)){
            return R.drawable.icon_video_unsupported_remote_1x;
        }
        if(gSuiteFileIcons.containsKey(mimeType)){
            return gSuiteFileIcons.get(mimeType);
        }
        if(oneNoteFiles.contains(mimeType)){
            return R.drawable.icon_unsupported_remote_note_1x;
        }
        // Anything not matched above ends here, including null, since the maps and lists hold no
        // null entry.
        return R.drawable.icon_unsupported_faded_1x;
    }

    public int getPrintCloudFileIconResId(String mimeType) {
        // Same order as the shared-file lookup but with the print map, the shorter image list and
        // no video or OneNote checks; "application/postscript" gets the PostScript icon here but
        // the faded icon in getShareFileIconResId, and "image/gif" falls through to the faded
        // icon.
        if(printFileIcons.containsKey(mimeType)){
            return printFileIcons.get(mimeType);
        }
        if(msWord.contains(mimeType)){
            return R.drawable.icon_word_1x;
        }
        if(msExcel.contains(mimeType)){
            return R.drawable.icon_excel_1x;
        }
        if(msPowerPoint.contains(mimeType)){
            return R.drawable.icon_ppt_1x;
        }
        if(printImageFiles.contains(mimeType)){
            return R.drawable.icon_images_1x;
        }
        if(gSuiteFileIcons.containsKey(mimeType)){
            return gSuiteFileIcons.get(mimeType);
        }
        return R.drawable.icon_unsupported_faded_1x;
    }

    /**
     * Builds the map key from the name and state, e.g. ("box", true) becomes "box_active" and
     * returns the active Box icon; a null name becomes "null_active" or "null_disable" and misses
     * the map.
     */
    public int getRepoIconResId(String repoName, boolean active) {
        String name = "";
        if (active) {
            name = repoName + "_active";
        } else {
            name = repoName + "_disable";
        }
        if(repoIcons.containsKey(name)){
            return repoIcons.get(name);
        }
        // Any unknown name falls back to the disabled Dropbox drawable, whichever state was asked
        // for.
        return R.drawable.icon_dropbox_setup_disable;
    }
}
