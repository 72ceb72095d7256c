/*
 * Builds one Document from a single Graph-style item JSON, tagged with the given service, with
 * fewer fallbacks than the list parser and no site or parent handling. A JSONException at any step
 * stops reading, and the partly filled Document is still returned.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices;

import android.text.TextUtils;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.CloudServiceType.Service;

import org.json.JSONException;
import org.json.JSONObject;

public class MsDocumentParser {
  public static Document parse(JSONObject json, Service service) {
    Document doc = new Document();

    try {
      doc.setId(json.getString("id"));
      doc.setName(json.getString("name"));
      // webUrl is required here; without it the call throws and every later field, the service
      // included, stays unset.
      doc.setWebUrl(json.getString("webUrl"));
      String lastModified = "";
      if (json.has("lastModifiedDateTime")) {
        lastModified = json.getString("lastModifiedDateTime");
      }
      // A fileSystemInfo lastAccessedDateTime, when present, replaces this date rather than only
      // filling a gap.
      doc.setModifiedDate(lastModified);
      if (json.has("fileSystemInfo")) {
        JSONObject fileSystemInfo = json.getJSONObject("fileSystemInfo");

        if (fileSystemInfo.has("lastAccessedDateTime")) {
          doc.setModifiedDate(fileSystemInfo.getString("lastAccessedDateTime"));
        }
      }

      if (json.has("folder")) {
        doc.setType(Documents.Type.FOLDER.toString());
        doc.setCanUploadFiles(true);

      } else {
        doc.setType(Documents.Type.FILE.toString());
        doc.setCanUploadFiles(false);

      }

      if (json.has("file")) {
        JSONObject fileInfo = json.getJSONObject("file");

        if (fileInfo.has("mimeType")) {
          String mimeType = fileInfo.getString("mimeType");
          if (Utils.isMsExcelFileType(mimeType)) {
            String newMimeType = Utils.getMimeType(doc.getName());
            mimeType = newMimeType;
          }
          doc.setMimeType(mimeType);
        }

        // Size is read only for items with a "file" key, and a missing "size" there throws. An
        // empty or literal "null" value leaves the size unset.
        String size = json.getString("size");
        if (!TextUtils.isEmpty(size) && !"null".equalsIgnoreCase(size)) {
          doc.setFileSize(json.getLong("size"));
        }
      }

      if (json.has("parentReference")) {
        JSONObject parentReference = json.getJSONObject("parentReference");

        if (parentReference.has("driveId")) {
          doc.setDriveId(parentReference.getString("driveId"));
        }
      }

      // remoteItem's driveId is read last and overrides the top-level one.
      if (json.has("remoteItem")) {
        JSONObject remoteItem = json.getJSONObject("remoteItem");
        if (remoteItem.has("parentReference")) {
          JSONObject parentReference = remoteItem.getJSONObject("parentReference");
          if (parentReference.has("driveId")) {
            doc.setDriveId(parentReference.getString("driveId"));
          }

        }
      }
      if (doc.getMimeType() == null) {
        doc.setMimeType(Utils.getMimeType(doc.getName()));
      }
      if (json.has("@microsoft.graph.downloadUrl")) {
        String downloadUrl = json.getString("@microsoft.graph.downloadUrl");
        // Adds a query string only when the URL has none.
        if (!downloadUrl.contains("?")) {
          downloadUrl = downloadUrl + "?dummy=1";
        }
        doc.setDownloadUrl(downloadUrl);
      }
      doc.setService(service);

    } catch (JSONException e) {
      e.printStackTrace();
    }

    return doc;
  }
}
