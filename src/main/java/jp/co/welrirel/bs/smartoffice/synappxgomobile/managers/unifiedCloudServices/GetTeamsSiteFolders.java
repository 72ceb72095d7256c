/*
 * Lists the top-level items of a team's drive and turns each into a folder document that carries
 * what later calls need. The team id is stored as the site id for GetTeamsFolders, and the drive
 * id is stored for GetTeamsDocument. The request uses the parent's id, a team entry from
 * GetTeamsSites, as the group id.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetTeamsSiteFolders extends GetCloudDocuments {

    public GetTeamsSiteFolders(Context context, String accessToken, Document parent){
        super(context, accessToken, parent);
    }

    @Override
    protected CloudServiceType.Service getService() {
        return CloudServiceType.Service.TEAMS;
    }

    @Override
    protected String getRequestUrl() {
        return String.format("%s/v%s/groups/%s/drive/root/children", "https://graph.microsoft.com", "1.0", parent.getId());
    }

    @Override
    protected Documents parseResponse(JSONObject root) {
        Documents files = new Documents();
        try {
            JSONArray sites = root.getJSONArray("value");

            Document document;
            List<Document> list = new ArrayList<>();

            for (int count = 0; count < sites.length(); count++) {
                document = new Document();
                JSONObject site = (JSONObject) sites.get(count);

                // ドキュメントを持つアイテムのID
                String id = site.getString("id");

                // name
                String docname = site.getString("name");

                document.setId(id);
                // GetTeamsFolders builds its /groups/{id} path from this value when the folder is
                // opened.
                document.setSiteId(parent.getId()); // siteのidを保持
                document.setName(docname);

                // The drive id is optional; without parentReference.driveId the document keeps no
                // drive id.
                if (site.has("parentReference")) {
                    JSONObject parentReference = site.getJSONObject("parentReference");
                    if (parentReference.has("driveId")) {
                        document.setDriveId(parentReference.getString("driveId"));
                    }
                }

                // Every item is typed as a folder here, whatever the reply says about it.
                document.setType(Documents.Type.FOLDER.toString());
                document.setParent(parent);
                document.setService(CloudServiceType.Service.TEAMS);

                list.add(document);
            }

            // This is reached only if every item parsed; a missing id or name throws and leaves
            // the list unset.
            files.setDocuments(list);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return files;
    }
}
