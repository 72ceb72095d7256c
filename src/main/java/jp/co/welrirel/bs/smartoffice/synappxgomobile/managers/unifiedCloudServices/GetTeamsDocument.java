/*
 * Fetches one Teams drive item's metadata through the Graph /me/drives/{driveId}/items/{id} path
 * and parses it with the shared Microsoft document parser. The drive id is the one
 * GetTeamsSiteFolders copies from each item's parentReference.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices;

import android.content.Context;

import org.json.JSONObject;

public class GetTeamsDocument extends GetCloudDocument {

    public GetTeamsDocument(Context context, String accessToken, Document document){
        super(context, accessToken, document);
    }

    @Override
    protected CloudServiceType.Service getService() {
        return CloudServiceType.Service.TEAMS;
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
