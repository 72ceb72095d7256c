/*
 * Searches a single Teams site's group drive with the Microsoft Graph search path. The parent
 * Document passed in supplies the group id. That parent is also handed to MsDocumentListParser
 * along with the TEAMS service.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices;

import android.content.Context;
import android.net.Uri;

import org.json.JSONObject;

public class SearchTeamsSiteFolders extends SearchCloudDocuments {

    public SearchTeamsSiteFolders(Context c, String token, String searchText, Document parent) {
        super(c, token, searchText, parent);
    }

    @Override
    protected String getRequestUrl() {
        // Group id is inserted raw into the path; search text has its quotes doubled and is encoded.
        return String.format("%s/v%s/groups/%s/drive/root/search(q='%s')", "https://graph.microsoft.com", "1.0", parent.getId(), Uri.encode(text.replace("'", "''")));
    }

    @Override
    protected Documents parseResponse(JSONObject json) {
        return MsDocumentListParser.parseList(json, CloudServiceType.Service.TEAMS, parent, true);
    }

    @Override
    protected CloudServiceType.Service getService() {
        return CloudServiceType.Service.TEAMS;
    }
}
