/*
 * Reads the permissions of a Teams document with all request and parsing behaviour inherited from
 * GetMsDocPermissions; the only change is that it reports TEAMS as the service.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices;

import android.content.Context;

public class GetTeamsDocPermissions extends GetMsDocPermissions {

    public GetTeamsDocPermissions(Context context, UserInfo userInfo, String accessToken, Document document) {
        super(context, userInfo, accessToken, document);
    }

    @Override
    protected CloudServiceType.Service getService() {
        return CloudServiceType.Service.TEAMS;
    }
}
