/*
 * Turns a Graph-style JSON listing, whose items sit in a "value" array, into a Documents list
 * tagged with the given service and parent. Every parseList overload calls the five-argument
 * version, defaulting to no parent, no site copying and a recentDays of zero. Each item's fields
 * are read in a fixed order, with remoteItem values overriding earlier ones. An item is kept only
 * if isRecentFile accepts its modified string, and the date helpers build that filter's cutoff.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.CloudServiceType.Service;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsDocumentListParser {
  public static Documents parseList(JSONObject response, Service service) {
    return parseList(response, service, 0);
  }

  public static Documents parseList(JSONObject response, Service service, int recentDays) {
    return parseList(response, service, null, false, recentDays);
  }

  public static Documents parseList(JSONObject response, Service service, Document parent) {
    return parseList(response, service, parent, false, 0);
  }

  public static Documents parseList(JSONObject response, Service service, Document parent, boolean setServiceId) {
    return parseList(response, service, parent, setServiceId, 0);
  }

  /**
   * Parses each entry of "value". A JSONException from any entry, such as a missing "id" or
   * "name", ends the loop, and the partly built list is never set on the returned Documents. With
   * setSiteId true and a parent, every child takes the parent's siteId, or the parent's own id
   * when it has none, and parentReference siteIds are ignored.
   */
  public static Documents parseList(JSONObject response, Service service, Document parent, boolean setSiteId, int recentDays) {
    Documents fileList = new Documents();
    try {
      JSONArray array = response.getJSONArray("value");
      List<Document> documentList = new ArrayList<Document>();

      for (int i = 0; i < array.length(); i++) {
        Document doc = new Document();
        JSONObject json = (JSONObject) array.get(i);
        doc.setId(json.getString("id"));
        if (parent != null && setSiteId) {
          if (parent.getSiteId() != null) {
            doc.setSiteId(parent.getSiteId());
          }

          else {
            doc.setSiteId(parent.getId());
          }
        }
        doc.setName(json.getString("name"));
        // The modified date falls back in order: top-level lastModifiedDateTime, then
        // fileSystemInfo lastModifiedDateTime, then lastAccessedDateTime. If none exist it stays
        // the empty string.
        String lastModified = "";
        if (json.has("lastModifiedDateTime")) {
          lastModified = json.getString("lastModifiedDateTime");
        }
        if (json.has("fileSystemInfo")) {

          JSONObject fileSystemInfo = json.getJSONObject("fileSystemInfo");
          if (lastModified.isEmpty()) {
            if (fileSystemInfo.has("lastModifiedDateTime")) {
              lastModified = fileSystemInfo.getString("lastModifiedDateTime");
            }
          }
          if (lastModified.isEmpty()) {
            if (fileSystemInfo.has("lastAccessedDateTime")) {
              lastModified = fileSystemInfo.getString("lastAccessedDateTime");
            }
          }

        }
        doc.setModifiedDate(lastModified);
        // Only a "folder" key decides the type; every other item is a file that cannot receive
        // uploads.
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
            // An Excel MIME type from the server is replaced by the type derived from the file
            // name.
            if (Utils.isMsExcelFileType(mimeType)) {
              String newMimeType = Utils.getMimeType(doc.getName());
              mimeType = newMimeType;
            }
            doc.setMimeType(mimeType);
          }

        }
        if (json.has("size")) {
          // The string form is checked first, so an empty or literal "null" size leaves the size
          // unset instead of failing in getLong.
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
          if (!setSiteId) {
            if (parentReference.has("siteId")) {
              doc.setSiteId(parentReference.getString("siteId"));
            }

          }

        }
        // remoteItem is read after the top-level fields, so its driveId, siteId and size overwrite
        // any set above.
        if (json.has("remoteItem")) {
          JSONObject remoteItem = json.getJSONObject("remoteItem");
          if (remoteItem.has("parentReference")) {
            JSONObject parentReference = remoteItem.getJSONObject("parentReference");
            if (parentReference.has("driveId")) {
              doc.setDriveId(parentReference.getString("driveId"));
            }
            if (!setSiteId) {
              if (parentReference.has("siteId")) {
                doc.setSiteId(parentReference.getString("siteId"));
              }

            }

          }
          if (remoteItem.has("size")) {
            String size = remoteItem.getString("size");
            if (!TextUtils.isEmpty(size) && !"null".equalsIgnoreCase(size)) {
              doc.setFileSize(remoteItem.getLong("size"));
            }
          }
          if (remoteItem.has("id")) {
            doc.setRemoteId(remoteItem.getString("id"));
          }
        }
        // Items with no reported MIME type, folders included, get one guessed from the name.
        if (doc.getMimeType() == null) {
          doc.setMimeType(Utils.getMimeType(doc.getName()));
        }
        if (json.has("@microsoft.graph.downloadUrl")) {
          String downloadUrl = json.getString("@microsoft.graph.downloadUrl");
          // Ensures the stored URL always has a query string; a URL already containing "?" is kept
          // as is.
          if (!downloadUrl.contains("?")) {
            downloadUrl = downloadUrl + "?dummy=1";
          }
          doc.setDownloadUrl(downloadUrl);
        }
        if (json.has("webUrl")) {
          doc.setWebUrl(json.getString("webUrl"));
        }
        doc.setParent(parent);
        doc.setService(service);

        if (isRecentFile(doc.getMimeType(), lastModified, recentDays)) {
          documentList.add(doc);
        }
      }

      fileList.setDocuments(documentList);

    } catch (JSONException e) {
      e.printStackTrace();
    }

    return fileList;
  }

  /**
   * Compares as strings, which orders correctly only while both sides share the zero-padded UTC
   * form of getDateStringFromDate. An empty modifiedDate sorts before any limit, so it counts as
   * not recent.
   */
  private static boolean isRecentDoc(String modifiedDate, int recentDays) {
    boolean isRecent = true;

    String limitDate = getDateStringFromDate(getPastDate(recentDays));

    // Compare date strings to see which is past & future
    if (modifiedDate.compareTo(limitDate) < 0) {
      isRecent = false;
    }

    return isRecent;
  }

  /**
   * Moves the current time back recentDays calendar days; with 7 the result is one week before
   * now.
   */
  public static Date getPastDate(int recentDays) {
    final Calendar cal = Calendar.getInstance();
    cal.setTime(new Date());
    cal.add(Calendar.DATE, -recentDays);
    return cal.getTime();
  }

  /**
   * Formats in UTC with a literal Z, the shape isRecentDoc compares against.
   */
  public static String getDateStringFromDate(Date date) {
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
    return sdf.format(date);
  }

  /**
   * Appends a folder entry with the given name and a fixed id to "value", so a later parseList
   * yields it as a folder. A response without "value" is left unchanged.
   */
  public static void addSharedFolder(JSONObject jsonObject, String name) {

    try {
      JSONArray array = jsonObject.getJSONArray("value");

      JSONObject json = new JSONObject();
      json.put("folder", true);
      json.put("id", "999999");
      json.put("name", name);
      json.put("ownedByMe", true);

      array.put(json);

    } catch (JSONException e) {
      e.printStackTrace();
    }

  }

  /**
   * recentDays 0 keeps every item, a positive value keeps items modified within that many days,
   * and a negative value drops all items.
   */
  private static boolean isRecentFile(String mimeType, String lastModified, int recentDays) {
    boolean ret = true;

    if (recentDays == 0) {
      // no date limit
    } else if (recentDays > 0) {
      if (!isRecentDoc(lastModified, recentDays)) {
        ret = false;
      }
    } else {
      ret = false;
    }

    return ret;
  }
}
