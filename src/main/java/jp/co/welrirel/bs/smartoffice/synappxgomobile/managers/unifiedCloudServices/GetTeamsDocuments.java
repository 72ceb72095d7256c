/*
 * Lists Teams content by picking one of three listers from the parent at construction and
 * forwarding URL building and parsing to it, while itself reporting TEAMS as the service.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices;

import android.content.Context;

import org.json.JSONObject;

public class GetTeamsDocuments extends GetCloudDocuments {

    GetCloudDocuments getTeamsDocuments = null;

    public GetTeamsDocuments(Context context, String accessToken, Document parent){
        super(context, accessToken, parent);
        // An id of "root" in any case lists joined teams; a virtual parent, such as a team entry
        // from GetTeamsSites, lists that team's drive root; otherwise a folder's children are
        // listed.
        if (parent.getId().equalsIgnoreCase("root")){
            getTeamsDocuments = new GetTeamsSites(context, accessToken, parent);
        } else if (parent.getVirtual()) {
            getTeamsDocuments = new GetTeamsSiteFolders(context, accessToken, parent);
        } else {
            getTeamsDocuments = new GetTeamsFolders(context, accessToken, parent);
        }
    }

    @Override
    protected CloudServiceType.Service getService() {
        return CloudServiceType.Service.TEAMS;
    }

    @Override
    protected String getRequestUrl() {
        return getTeamsDocuments.getRequestUrl();
    }

    @Override
    protected Object parseResponse(JSONObject response) {
        return getTeamsDocuments.parseResponse(response);
    }
}
