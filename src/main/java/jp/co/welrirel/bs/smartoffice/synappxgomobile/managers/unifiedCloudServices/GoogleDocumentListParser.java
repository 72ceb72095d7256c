/*
 * Converts a Google Drive file-list reply, whose entries sit in a "files" array, into Documents
 * tagged GOOGLE_DRIVE, each linked to the given parent. getRequestFields lists the fields the
 * request should ask for so the parser finds them. addSharedFolder can append a synthetic folder
 * entry to the reply before parseList runs.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleDocumentListParser {

    public static Documents parseList(JSONObject root) {
        return parseList(root, null);
    }

    public static String getRequestFields() {
        return "files(id, name, mimeType, createdTime, modifiedTime, size, shared, webContentLink, ownedByMe)";
    }

    public static Documents parseList(JSONObject root, Document parent) {
        Documents files = new Documents();

        try {
            JSONArray items = root.getJSONArray("files");

            Document document;
            List<Document> list = new ArrayList<>();

            for (int idx = 0; idx < items.length(); idx++) {
                document = new Document();
                JSONObject file = (JSONObject) items.get(idx);

                String id = file.getString("id");
                String title = file.getString("name");
                String modifiedTime = file.has("modifiedTime") ? file.getString("modifiedTime") : "";
                // id, name, ownedByMe and mimeType are required. A missing one throws and aborts
                // the loop, and because the exception is caught, the returned Documents has no
                // list.
                Boolean ownedByMe = file.getBoolean("ownedByMe");
                String mimeType = file.getString("mimeType");
                String downloadUrl;
                // Files with a content link, except drawings, get a direct media download URL;
                // everything else, including folders and drawings, gets a URL that exports the
                // item as PDF.
                if (file.has("webContentLink") && !mimeType.equals("application/vnd.google-apps.drawing")) {
                    downloadUrl = String.format("%s/drive/v%s/files/%s?alt=media", "https://www.googleapis.com", "3", file.getString("id"));
                } else {
                    downloadUrl = String.format("%s/drive/v%s/files/%s/export?mimeType=application/pdf", "https://www.googleapis.com", "3", file.getString("id"));
                }
                boolean folderFlag = false ;

                document.setId(id);
                document.setName(title);
                document.setModifiedDate(modifiedTime);
                document.setOwnedByMe(ownedByMe);
                document.setMimeType(mimeType);
                document.setDownloadUrl(downloadUrl);


                if (mimeType.equalsIgnoreCase("application/vnd.google-apps.folder")) {
                    document.setType(Documents.Type.FOLDER.toString());
                    folderFlag=true ;
                } else {
                    document.setType(Documents.Type.FILE.toString());
                    document.setCanUploadFiles(false);
                }
                if (file.has("size")) {
                    document.setFileSize(file.getLong("size"));
                }
                Boolean isOwnedByMe = file.getBoolean("ownedByMe") ;

                // Uploads are turned off for every file and for folders not owned by the user; an
                // owned folder keeps whatever upload setting Document starts with.
                if(file.has("ownedByMe") &&  folderFlag && !isOwnedByMe){
                    document.setCanUploadFiles(false);
                }
                if (file.has("shared")) {
                    document.setShared(file.getBoolean("shared"));
                }
                document.setParent(parent);
                document.setService(CloudServiceType.Service.GOOGLE_DRIVE);

                list.add(document);

            }

            files.setDocuments(list);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return files;
    }

    /**
     * Appends a folder entry with the caller's name, marked owned by the user and not shared, to
     * the reply's "files" array. parseList then yields it as a FOLDER whose upload flag is left
     * untouched. Its download URL is the PDF export form because the entry has no webContentLink.
     */
    public static void addSharedFolder(JSONObject root, String name) {
        try {
            JSONArray items = root.getJSONArray("files");
            JSONObject sharedFolder = new JSONObject();
            sharedFolder.put("mimeType", "application/vnd.google-apps.folder");
            sharedFolder.put("shared", false);
            sharedFolder.put("id", "999999");
            sharedFolder.put("name", name);
            sharedFolder.put("ownedByMe", true);

            items.put(sharedFolder);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
