/*
 * Lists SharePoint content by picking one of three listers from the parent at construction and
 * forwarding URL building and response parsing to it, while reporting SHAREPOINT as its own
 * service. The chosen lister stays fixed for the object's lifetime.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices;

import android.content.Context;

import org.json.JSONObject;

public class GetSharePointDocuments extends GetCloudDocuments {

    GetCloudDocuments getSharePointDocuments = null;
    public GetSharePointDocuments(Context context, String accessToken, Document parent){
        super(context, accessToken, parent);
        // An id of "root" in any letter case lists sites; a virtual parent, such as a site entry
        // from GetSharePointSites, lists that site's drive root; any other parent lists a folder's
        // children.
        if (parent.getId().equalsIgnoreCase("root")){
            getSharePointDocuments = new GetSharePointSites(context, accessToken, parent);
        } else if (parent.getVirtual()) {
            getSharePointDocuments = new GetSharePointSiteFolders(context, accessToken, parent);
        } else {
            getSharePointDocuments = new GetSharePointFolders(context, accessToken, parent);
        }
    }

    @Override
    protected CloudServiceType.Service getService() {
        return CloudServiceType.Service.SHAREPOINT;
    }

    @Override
    protected String getRequestUrl() {
        return getSharePointDocuments.getRequestUrl();
    }

    @Override
    protected Object parseResponse(JSONObject response) {
        return getSharePointDocuments.parseResponse(response);
    }
}
