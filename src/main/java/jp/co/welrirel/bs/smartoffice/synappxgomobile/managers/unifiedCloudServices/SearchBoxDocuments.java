/*
 * Searches Box for the text by building a GET URL for the Box search endpoint and turning the
 * returned "entries" into Documents. Only file entries are kept, each with a MIME type from its
 * name, its size, its converted modified date and the BOX service.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.CloudServiceType.Service;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchBoxDocuments extends SearchCloudDocuments {

  public SearchBoxDocuments(Context context,
      String refreshToken,
      String searchString) {

    super(context, refreshToken, searchString);
  }

  @Override
  protected Service getService() {
    return Service.BOX;
  }

  @Override
  protected String getRequestUrl() {

    String query_str = text;

    String api_url = String.format("%s/%s/search", "https://api.box.com",
        "2.0");
    String query = "";
    String fields = "";
    try {
      // The query and the comma-separated field list are URL-encoded, so a space becomes "+" and
      // each comma "%2C". If encoding fails, the empty strings are used.
      query = URLEncoder.encode(query_str, "UTF-8");
      String fieldList = "type," + "id," + "name," + "size," + "created_at," + "modified_at";
      fields = URLEncoder.encode(fieldList, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    String searchRequest = String.format("%s?query=%s&fields=%s", api_url, query, fields);
    return searchRequest;
  }

  @Override
  protected Documents parseResponse(JSONObject jsonObject) {
    Documents fileList = new Documents();

    try {
      JSONArray array = jsonObject.getJSONArray("entries");
      List<Document> documents = new ArrayList<Document>();

      for (int i = 0; i < array.length(); i++) {
        Document doc = new Document();
        JSONObject json = (JSONObject) array.get(i);
        doc.setId(json.getString("id"));
        doc.setName(json.getString("name"));

        String lastModified = "";
        if (json.has("modified_at")) {
          lastModified = json.getString("modified_at");
        }
        doc.setModifiedDate(Utils.getBoxModifiedDateTime(lastModified));

        String type = json.getString("type");
        // Keeps only entries whose type is "file", ignoring case; folders and other types are
        // skipped.
        if (!type.equalsIgnoreCase("folder") && type.equalsIgnoreCase("file")) {
          doc.setType(Documents.Type.FILE.toString());
          doc.setMimeType(CloudServiceUtils.getMimeType(json.getString("name")));
          // A file entry without "size" throws, which ends the loop and leaves the returned list
          // unset.
          doc.setFileSize(json.getLong("size"));
          doc.setService(service);
          documents.add(doc);
        }

      }

      fileList.setDocuments(documents);

    } catch (JSONException e) {
      e.printStackTrace();
    }

    return fileList;
  }

}
