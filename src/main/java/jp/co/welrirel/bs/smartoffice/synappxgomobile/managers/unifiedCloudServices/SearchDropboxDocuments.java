/*
 * Builds and parses Dropbox file searches for the shared search flow inherited from
 * SearchCloudDocuments. The URL, the request method value and the JSON body carrying the search
 * text describe the request. parseResponse turns the reply's matches into Document entries for
 * files only. Each entry takes its parent and service from the inherited fields.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchDropboxDocuments extends SearchCloudDocuments {

    public SearchDropboxDocuments(Context c, String token, String searchText) {
        super(c, token, searchText);
    }

    @Override
    protected String getRequestUrl() {
        return String.format("%s/%s/files/search_v2", "https://api.dropboxapi.com", "2");
    }

    @Override
    protected int getRequestMethod() {
        return 1;
    }

    /**
     * The body holds only the search text under "query". If put fails, an empty object is
     * returned.
     */
    @Override
    protected JSONObject getRequestJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("query", text);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    protected Documents parseResponse(JSONObject json) {
        Documents documents = new Documents();
        try {
            JSONArray matches = json.getJSONArray("matches");
            List<Document> docList = new ArrayList<>();

            for (int i = 0; i < matches.length(); i++) {
                // Each match nests the item under metadata.metadata, so two levels are unwrapped
                // before fields are read.
                JSONObject resource = (JSONObject)matches.get(i);
                JSONObject metadata = (JSONObject)resource.get("metadata");
                JSONObject fields = (JSONObject)metadata.get("metadata");
                Document doc = new Document();
                doc.setId(fields.getString("id"));
                doc.setName(fields.getString("name"));

                String type = fields.getString(".tag");
                // Only entries tagged "file" (any case) are kept; folders and every other tag are
                // dropped.
                if (!type.equalsIgnoreCase("folder")) {
                    if (type.equalsIgnoreCase("file")) {
                        doc.setType(Documents.Type.FILE.toString());
                        doc.setMimeType(CloudServiceUtils.getMimeType(fields.getString("name")));
                        // The client_modified date is optional and becomes "" when absent.
                        doc.setModifiedDate(fields.has("client_modified") ? fields.getString("client_modified") : "");
                        doc.setFileSize(fields.getLong("size"));
                        doc.setParent(parent);
                        doc.setService(service);
                        docList.add(doc);
                    }
                }
            }
            documents.setDocuments(docList);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return documents;
    }

    @Override
    protected CloudServiceType.Service getService() {
        return CloudServiceType.Service.DROPBOX;
    }
}
