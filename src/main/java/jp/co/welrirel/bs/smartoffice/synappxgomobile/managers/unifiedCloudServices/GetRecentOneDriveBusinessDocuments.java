/*
 * Lists recent OneDrive for Business items from the Graph /v1.0/me/drive/recent endpoint and
 * parses them with MsDocumentListParser, tagged ONEDRIVE_FOR_BUSINESS.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices;

import android.content.Context;

import org.json.JSONObject;

public class GetRecentOneDriveBusinessDocuments extends GetRecentCloudDocuments {

    public GetRecentOneDriveBusinessDocuments(Context context, String token) {
        super(context, token);
    }

    @Override
    protected CloudServiceType.Service getService() {
        return CloudServiceType.Service.ONEDRIVE_FOR_BUSINESS;
    }

    @Override
    protected String getRequestUrl() {
        String graphApiUrl = "https://graph.microsoft.com";
        String version = "1.0";
        String requestUrl = String.format("%s/v%s/me/drive/recent", graphApiUrl, version);
        return requestUrl;
    }

    @Override
    protected Documents parseResponse(JSONObject response) {
        // This parseList overload takes the number 30 where the folder listings pass a parent
        // Document.
        Documents documents =
                MsDocumentListParser.parseList(response, CloudServiceType.Service.ONEDRIVE_FOR_BUSINESS, 30);
        return documents;
    }
}
