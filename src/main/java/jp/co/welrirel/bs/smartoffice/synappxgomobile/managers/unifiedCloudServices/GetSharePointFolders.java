/*
 * Lists the children of a folder in a SharePoint site's drive through
 * /sites/{siteId}/drive/items/{id}/children and parses the reply with the shared Microsoft list
 * parser, linking each result to the parent.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices;

import android.content.Context;

import org.json.JSONObject;

public class GetSharePointFolders extends GetCloudDocuments {

    public GetSharePointFolders(Context context, String accessToken, Document parent){
        super(context, accessToken, parent);
    }

    @Override
    protected CloudServiceType.Service getService() {
        return CloudServiceType.Service.SHAREPOINT;
    }

    @Override
    protected String getRequestUrl() {
        // The site id and the item id both come from the parent, so the parent must carry its site
        // id as well as its own id.
        return String.format("%s/v%s/sites/%s/drive/items/%s/children?top=700", "https://graph.microsoft.com", "1.0", parent.getSiteId(), parent.getId());
    }

    @Override
    protected Documents parseResponse(JSONObject root) {
        return MsDocumentListParser.parseList(root, CloudServiceType.Service.SHAREPOINT, parent, true);
    }
}
