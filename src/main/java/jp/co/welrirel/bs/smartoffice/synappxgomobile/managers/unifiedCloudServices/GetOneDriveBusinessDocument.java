/*
 * Supplies the service tag, request URL and response parser that GetCloudDocument needs to fetch
 * one OneDrive for Business item and turn the Graph reply into a Document through
 * MsDocumentParser.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices;

import android.content.Context;

import org.json.JSONObject;

public class GetOneDriveBusinessDocument extends GetCloudDocument {
    public GetOneDriveBusinessDocument(Context context, String token, Document document) {
        super(context, token, document);
    }

    @Override
    protected CloudServiceType.Service getService() {
        return CloudServiceType.Service.ONEDRIVE_FOR_BUSINESS;
    }

    @Override
    protected String getRequestUrl() {
        String graphApiUrl = "https://graph.microsoft.com";
        String version = "1.0";
        // Both the drive id and the item id go into the path, so an item is addressed inside its
        // own drive; for drive d1 and item i9 the path is /v1.0/me/drives/d1/items/i9.
        String requestUrl = String.format("%s/v%s/me/drives/%s/items/%s",
                graphApiUrl, version, document.getDriveId(), document.getId());
        return requestUrl;
    }

    @Override
    protected Document parseResponse(JSONObject response) {
        Document doc =
                MsDocumentParser.parse(response, CloudServiceType.Service.ONEDRIVE_FOR_BUSINESS);
        return doc;
    }
}
