/*
 * Searches SharePoint through the Microsoft Graph search query endpoint. getRequestJson builds one
 * request for listItem entities that asks for size, id, dates, webUrl, mimeType and driveId.
 * parseResponse reads the hits of the first value and first hits container. It keeps only entries
 * that have a positive size, have a mimeType and are not folders. Names come from the last path
 * segment of each hit's webUrl, not from a name field.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchSharePointDocuments extends SearchCloudDocuments {

    public SearchSharePointDocuments(Context c, String token, String searchText) {
        super(c, token, searchText);
    }

    @Override
    protected String getRequestUrl() {
        return String.format("%s/v%s/search/query", "https://graph.microsoft.com", "1.0");
    }

    @Override
    protected int getRequestMethod() {
        return 1;
    }

    @Override
    protected JSONObject getRequestJson() {
        // The body has the shape
        // {"requests":[{"entityTypes":["listItem"],"query":{"queryString":text},"fields":[...]}]}.
        // If a put fails, the partly built object is returned.
        JSONObject body = new JSONObject();
        try {
            JSONArray requests = new JSONArray();

            JSONObject sharePointSearchObject = new JSONObject();

            JSONArray entityTypes = new JSONArray();
            entityTypes.put("listItem");
            JSONObject query = new JSONObject();
            query.put("queryString", text);
            JSONArray fields = new JSONArray();
            fields.put("size");
            fields.put("id");
            fields.put("createdDateTime");
            fields.put("lastModifiedDateTime");
            fields.put("webUrl");
            fields.put("mimeType");
            fields.put("driveId");

            sharePointSearchObject.put("entityTypes", entityTypes);
            sharePointSearchObject.put("query", query);
            sharePointSearchObject.put("fields", fields);

            requests.put(sharePointSearchObject);
            body.put("requests", requests);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }

    @Override
    protected Documents parseResponse(JSONObject json) {
        Documents documents = new Documents();
        try {
            boolean found = false;
            JSONArray hits = new JSONArray();
            // getJSONArray and getJSONObject throw when a key or index is missing, so an empty
            // value or hitsContainers array ends in the catch. The Documents is then returned
            // without setDocuments being called.
            JSONArray rootArray = json.getJSONArray("value");
            if (rootArray != null) {
                // Only the first value entry and its first hits container are read; any further
                // containers are ignored.
                JSONObject valueObject = rootArray.getJSONObject(0);
                JSONArray hitsContainers = valueObject.getJSONArray("hitsContainers");
                if (hitsContainers != null) {
                    JSONObject hitsContainer = hitsContainers.getJSONObject(0);
                    if (hitsContainer != null) {
                        hits = hitsContainer.getJSONArray("hits");
                        found = true;
                    }
                }
            }

            if (found) {
                List<Document> docList = new ArrayList<>();
                for (int i = 0; i < hits.length(); i++) {
                    Document doc = new Document();
                    // A hit without resource, id, webUrl or fields throws, which also abandons all
                    // hits gathered so far.
                    JSONObject resource = ((JSONObject)hits.get(i)).getJSONObject("resource");

                    String id = resource.getString("id");
                    doc.setId(id);
                    String name = getDocName(resource.getString("webUrl"));
                    doc.setName(name);
                    if (resource.has("lastModifiedDateTime")) {
                        doc.setModifiedDate(resource.getString("lastModifiedDateTime"));
                    }
                    JSONObject fields = resource.getJSONObject("fields");

                    // Entries with size zero or less, or with no size, are skipped.
                    if (fields.optLong("size") > 0) {
                        doc.setFileSize(fields.getLong("size"));
                        // Entries without a mimeType are dropped, as are those whose mime part
                        // equals "Folder".
                        if (fields.has("mimeType")) {
                            String mimeType = getMimeType(fields.getString("mimeType"));
                            if (!mimeType.equalsIgnoreCase("Folder")) {
                                doc.setMimeType(mimeType);
                                doc.setType(Documents.Type.FILE.toString());
                                if (fields.has("driveId")) {
                                    doc.setDriveId(getMimeType(fields.getString("driveId")));
                                }
                                doc.setService(CloudServiceType.Service.SHAREPOINT);
                                docList.add(doc);
                            }
                        }
                    }
                }
                documents.setDocuments(docList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return documents;
    }

    private String getDocName(String webUrl) {
        String docName = "";
        if (webUrl != null) {
            int colonIndex = webUrl.indexOf(':');
            if (colonIndex >= 0) {
                int slashIndex = webUrl.lastIndexOf('/');
                if (slashIndex > colonIndex) {
                    docName = webUrl.substring(slashIndex + 1);
                }
            }
        }
        return docName;
    }

    /**
     * Keeps the part before the first semicolon, colon, newline or tab. For example, "text/plain;
     * charset=utf-8" gives "text/plain", and a value with none of them comes back whole.
     */
    private String getMimeType(String mimeType) {
        return mimeType.split(";|:|\\n|\\t")[0];
    }

    @Override
    protected CloudServiceType.Service getService() {
        return CloudServiceType.Service.SHAREPOINT;
    }
}
