/*
 * Converts a single Google Drive file's metadata reply into one GOOGLE_DRIVE Document. It uses the
 * same download URL and type rules as the list parser, but reads no ownership field and sets no
 * parent.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleDocumentParser {


    public static String getRequestFields() {
        return "files(id, name, mimeType, createdTime, modifiedTime, size, shared, webContentLink)";
    }

    public static Document parse(JSONObject root) {
        Document document = new Document();
        try {
            // The required values are all read before any setter runs, so a missing id, name or
            // mimeType returns an empty Document.
            String id = root.getString("id");
            String title = root.getString("name");
            String modifiedTime = root.has("modifiedTime") ? root.getString("modifiedTime") : "";
            String mimeType = root.getString("mimeType");
            String downloadUrl;
            // A content link, unless the item is a drawing, gives a media download URL; otherwise
            // the item is exported as PDF.
            if (root.has("webContentLink") && !mimeType.equals("application/vnd.google-apps.drawing")) {
                downloadUrl = String.format("%s/drive/v%s/files/%s?alt=media", "https://www.googleapis.com", "3", root.getString("id"));
            } else {
                downloadUrl = String.format("%s/drive/v%s/files/%s/export?mimeType=application/pdf", "https://www.googleapis.com", "3", root.getString("id"));
            }
            boolean folderFlag = false ;

            document.setId(id);
            document.setName(title);
            document.setModifiedDate(modifiedTime);
            document.setMimeType(mimeType);
            document.setDownloadUrl(downloadUrl);


            if (mimeType.equalsIgnoreCase("application/vnd.google-apps.folder")) {
                document.setType(Documents.Type.FOLDER.toString());
                folderFlag = true ;
            } else {
                document.setType(Documents.Type.FILE.toString());
                document.setCanUploadFiles(false);
            }
            if (root.has("size")) {
                document.setFileSize(root.getLong("size"));
            }
            if (root.has("shared")) {
                Boolean shared=root.getBoolean("shared");
                document.setShared(shared);
                // Here upload is turned off for shared folders, rather than for folders the user
                // does not own as in the list parser; files have already lost upload above.
                if (folderFlag && shared ) {
                    document.setCanUploadFiles(false);
                }
            }
            document.setService(CloudServiceType.Service.GOOGLE_DRIVE);


        } catch (JSONException e) {
            // Setters that already ran stay applied, so a bad size or shared value returns a
            // partly filled Document.
            e.printStackTrace();
        }

        return document;
    }
}
