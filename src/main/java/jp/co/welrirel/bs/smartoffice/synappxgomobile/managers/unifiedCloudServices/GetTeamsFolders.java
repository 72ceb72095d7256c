/*
 * Lists the children of a folder inside a team's drive through
 * /groups/{siteId}/drive/items/{id}/children and parses them with the shared Microsoft list
 * parser.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices;

import android.content.Context;

import org.json.JSONObject;

public class GetTeamsFolders extends GetCloudDocuments {

    public GetTeamsFolders(Context context, String accessToken, Document parent){
        super(context, accessToken, parent);
    }

    @Override
    protected CloudServiceType.Service getService() {
        return CloudServiceType.Service.TEAMS;
    }

    @Override
    protected String getRequestUrl() {
        // The group id comes from the parent's site id, which GetTeamsSiteFolders sets to the
        // team's id on each top-level item.
        return String.format("%s/v%s/groups/%s/drive/items/%s/children?top=700", "https://graph.microsoft.com", "1.0", parent.getSiteId(), parent.getId());
    }

    @Override
    protected Documents parseResponse(JSONObject root) {
        return MsDocumentListParser.parseList(root, CloudServiceType.Service.TEAMS, parent, true);
    }
}
