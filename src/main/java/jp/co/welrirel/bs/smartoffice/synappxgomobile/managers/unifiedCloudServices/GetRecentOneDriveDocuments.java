/*
 * Lists recent personal OneDrive items from the Graph /v1.0/me/drive/recent endpoint and parses
 * them with MsDocumentListParser, tagged ONEDRIVE.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices;

import android.content.Context;

import org.json.JSONObject;

public class GetRecentOneDriveDocuments extends GetRecentCloudDocuments {
    public GetRecentOneDriveDocuments(Context context, String token) {
        super(context, token);
    }

    @Override
    protected CloudServiceType.Service getService() {
        return CloudServiceType.Service.ONEDRIVE;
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
        // The same parseList overload as the business variant is used, with 30 and only the
        // service tag changed.
        Documents documents =
                MsDocumentListParser.parseList(response, CloudServiceType.Service.ONEDRIVE, 30);
        return documents;
    }
}
