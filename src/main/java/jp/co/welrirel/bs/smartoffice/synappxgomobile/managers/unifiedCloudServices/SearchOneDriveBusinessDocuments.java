/*
 * Runs a OneDrive for Business search through the Microsoft Graph drive search path. The shared
 * MsDocumentListParser parses the reply, tagged with the business service value.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices;

import android.content.Context;
import android.net.Uri;

import org.json.JSONObject;

public class SearchOneDriveBusinessDocuments extends SearchCloudDocuments {

    public SearchOneDriveBusinessDocuments(Context c, String token, String searchText) {
        super(c, token, searchText);
    }

    @Override
    protected String getRequestUrl() {
        // Search text has single quotes doubled and is URL encoded before it is inserted into the path.
        return String.format("%s/v%s/me/drive/root/search(q='%s')", "https://graph.microsoft.com", "1.0", Uri.encode(text.replace("'", "''")));
    }

    @Override
    protected Documents parseResponse(JSONObject json) {
        // Passing the service value here tags each parsed document with OneDrive for Business
        // rather than personal OneDrive.
        return MsDocumentListParser.parseList(json, CloudServiceType.Service.ONEDRIVE_FOR_BUSINESS);
    }

    @Override
    protected CloudServiceType.Service getService() {
        return CloudServiceType.Service.ONEDRIVE_FOR_BUSINESS;
    }
}
