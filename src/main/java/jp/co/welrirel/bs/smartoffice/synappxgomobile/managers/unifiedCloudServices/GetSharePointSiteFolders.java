/*
 * Lists the top level of a SharePoint site's drive. The parent's own id is used as the site id in
 * /sites/{id}/drive/root/children, which matches the site entries GetSharePointSites produces, and
 * the reply goes through the shared Microsoft list parser.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices;

import android.content.Context;

import org.json.JSONObject;

public class GetSharePointSiteFolders extends GetCloudDocuments {

    public GetSharePointSiteFolders(Context context, String accessToken, Document parent){
        super(context, accessToken, parent);
    }

    @Override
    protected CloudServiceType.Service getService() {
        return CloudServiceType.Service.SHAREPOINT;
    }

    @Override
    protected String getRequestUrl() {
        return String.format("%s/v%s/sites/%s/drive/root/children", "https://graph.microsoft.com", "1.0", parent.getId());
    }

    @Override
    protected Documents parseResponse(JSONObject root) {
        return MsDocumentListParser.parseList(root, CloudServiceType.Service.SHAREPOINT, parent, true);
    }
}
