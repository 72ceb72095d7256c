/*
 * Supplies the service tag, request URL and parser that GetCloudDocument uses to fetch one
 * personal OneDrive item as a Document.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices;

import android.content.Context;

import org.json.JSONObject;

public class GetOneDriveDocument extends GetCloudDocument {
    public GetOneDriveDocument(Context context, String token, Document document) {
        super(context, token, document);
    }

    @Override
    protected CloudServiceType.Service getService() {
        return CloudServiceType.Service.ONEDRIVE;
    }

    @Override
    protected String getRequestUrl() {
        String graphApiUrl = "https://graph.microsoft.com";
        String version = "1.0";
        // Unlike the business variant, the item is addressed by its remote id within its drive;
        // for drive d1 and remote id r5 the path is /v1.0/me/drives/d1/items/r5.
        String requestUrl = String.format("%s/v%s/me/drives/%s/items/%s",
                graphApiUrl, version, document.getDriveId(), document.getRemoteId());
        return requestUrl;
    }

    @Override
    protected Document parseResponse(JSONObject response) {
        Document doc = MsDocumentParser.parse(response, CloudServiceType.Service.ONEDRIVE_FOR_BUSINESS);
        return doc;
    }
}
