/*
 * Searches the user's personal OneDrive root through the Microsoft Graph search path. The shared
 * MsDocumentListParser parses the results under the ONEDRIVE service.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices;

import android.content.Context;
import android.net.Uri;

import org.json.JSONObject;

public class SearchOneDriveDocuments extends SearchCloudDocuments {

    public SearchOneDriveDocuments(Context c, String token, String searchText) {
        super(c, token, searchText);
    }

    @Override
    protected String getRequestUrl() {
        // Single quotes are doubled so they cannot end the quoted q argument, for example O'Brien
        // becomes q='O''Brien'. Uri.encode then turns spaces into %20.
        return String.format("%s/v%s/me/drive/root/search(q='%s')", "https://graph.microsoft.com", "1.0", Uri.encode(text.replace("'", "''")));
    }

    @Override
    protected Documents parseResponse(JSONObject json) {
        return MsDocumentListParser.parseList(json, CloudServiceType.Service.ONEDRIVE);
    }

    @Override
    protected CloudServiceType.Service getService() {
        return CloudServiceType.Service.ONEDRIVE;
    }
}
