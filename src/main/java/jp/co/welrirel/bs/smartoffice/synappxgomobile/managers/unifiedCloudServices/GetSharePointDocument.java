/*
 * Fetches the metadata of one SharePoint drive item. The request goes to the Graph
 * /me/drives/{driveId}/items/{id} path, built from the drive id and id of the given document. The
 * JSON reply is handed to the shared Microsoft document parser.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices;

import android.content.Context;

import org.json.JSONObject;

public class GetSharePointDocument extends GetCloudDocument {

    public GetSharePointDocument(Context context, String accessToken, Document document){
        super(context, accessToken, document);
    }

    @Override
    protected CloudServiceType.Service getService() {
        return CloudServiceType.Service.SHAREPOINT;
    }

    @Override
    protected String getRequestUrl() {
        return String.format("%s/v%s/me/drives/%s/items/%s", "https://graph.microsoft.com", "1.0", document.getDriveId(), document.getId());
    }

    @Override
    protected Document parseResponse(JSONObject response) {
        return MsDocumentParser.parse(response, CloudServiceType.Service.ONEDRIVE_FOR_BUSINESS);
    }
}
