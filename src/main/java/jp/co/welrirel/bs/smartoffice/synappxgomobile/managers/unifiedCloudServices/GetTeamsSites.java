/*
 * Lists the teams the signed-in user has joined, via /me/joinedTeams, as virtual folders that
 * cannot take uploads. Each team's id becomes the document id, which GetTeamsDocuments later
 * routes to GetTeamsSiteFolders as a group id.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetTeamsSites extends GetCloudDocuments {

    public GetTeamsSites(Context context, String accessToken, Document parent){
        super(context, accessToken, parent);
    }

    @Override
    protected CloudServiceType.Service getService() {
        return CloudServiceType.Service.TEAMS;
    }

    @Override
    protected String getRequestUrl() {
        return String.format("%s/v%s/me/joinedTeams", "https://graph.microsoft.com", "1.0");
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

                // カーソルを持つアイテムのID
                String id = site.getString("id");

                document.setId(id);
                // displayName is required: getString throws if it is absent, which ends the whole
                // parse.
                String name = site.getString("displayName");
                document.setName(name);
                document.setType(Documents.Type.FOLDER.toString());
                // The virtual flag is what makes GetTeamsDocuments treat this entry as a team
                // rather than a folder.
                document.setVirtual(true);
                document.setCanUploadFiles(false);
                document.setParent(parent);
                document.setService(CloudServiceType.Service.TEAMS);

                list.add(document);
            }

            // This is set only after every team parsed, so one bad entry returns Documents with no
            // team list.
            files.setDocuments(list);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return files;
    }
}
