/*
 * Lists recently used Box files. It requests the recent_items endpoint with a fixed field list,
 * then turns each qualifying entry into a FILE Document. An entry is kept only if three tests
 * pass: its interaction was an upload, a modification or a preview; its item is a file; and its
 * modified date passes Utils.isRecentDoc with 30. Kept entries keep the order of the entries
 * array.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetRecentBoxDocuments extends GetRecentCloudDocuments {

    public GetRecentBoxDocuments(Context context, String token) {
        super(context, token);
    }

    @Override
    protected CloudServiceType.Service getService() {
        return CloudServiceType.Service.BOX;
    }

    @Override
    protected String getRequestUrl() {
        String url = "https://api.box.com";
        String version = "2.0";
        String url_api_suffix =
                "recent_items?fields=type,id,name,size,created_at,modified_at";
        // With the values above the result is the recent_items path under version 2.0, with the
        // field list attached as its query.
        return String.format("%s/%s/%s", url, version, url_api_suffix);
    }

    @Override
    protected Documents parseResponse(JSONObject response) {
        Documents documents = new Documents();
        try {
            JSONArray entries = response.getJSONArray("entries");
            List<Document> docList = new ArrayList<>();
            for (int i = 0; i < entries.length(); i++) {
                Document doc = new Document();
                JSONObject entry = (JSONObject) entries.get(i);
                // Entries with any other interaction type are skipped before their item is read.
                String interactionType = entry.getString("interaction_type");
                if (!interactionType.equalsIgnoreCase("item_upload")
                        && !interactionType.equalsIgnoreCase("item_modified")
                        && !interactionType.equalsIgnoreCase("item_preview")) {
                    continue;
                }
                JSONObject item = (JSONObject) entry.get("item");
                doc.setId(item.getString("id"));
                doc.setName(item.getString("name"));
                // A missing modified_at becomes an empty string, and that empty string is what
                // Utils.getBoxModifiedDateTime receives.
                String dateTime = item.has("modified_at") ? item.getString("modified_at") : "";
                doc.setModifiedDate(Utils.getBoxModifiedDateTime(dateTime));
                String type = item.getString("type");
                // Folders fall through with no action, and items of any other type are not added
                // either.
                if (type.equalsIgnoreCase("folder")) {
                    //フォルダはスキップ
                } else if (type.equalsIgnoreCase("file")) {
                    doc.setType(Documents.Type.FILE.toString());
                    doc.setMimeType(CloudServiceUtils.getMimeType(item.getString("name")));
                    doc.setFileSize(item.getLong("size"));
                    doc.setService(this.service);
                    // The recency test runs last, on the date parsed above, after all file fields
                    // are filled.
                    if (Utils.isRecentDoc(doc.getModifiedDate(), 30)) {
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
}
