/*
 * Supplies the request URL and parser that GetCloudDocuments uses to list the children of a
 * personal OneDrive folder.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices;

import android.content.Context;

import org.json.JSONObject;

public class GetOneDriveDocuments extends GetCloudDocuments {
    public GetOneDriveDocuments(Context context, String token, Document parent) {
        super(context, token, parent);
    }

    @Override
    protected CloudServiceType.Service getService() {
        return CloudServiceType.Service.ONEDRIVE;
    }

    @Override
    protected String getRequestUrl() {
        String graphApiUrl = "https://graph.microsoft.com";
        String version = "1.0";
        // parent.getId() is placed in the path as is, and top=700 is passed as the page size
        // query.
        String requestUrl = String.format("%s/v%s/me/drive/items/%s/children?top=700",
                graphApiUrl, version, parent.getId());
        return requestUrl;
    }

    @Override
    protected Documents parseResponse(JSONObject response) {
        // The parent Document is handed to the parser together with the ONEDRIVE service tag.
        Documents documents =
                MsDocumentListParser.parseList(response, CloudServiceType.Service.ONEDRIVE, parent);
        return documents;
    }
}
