/*
 * Permission lookup for SharePoint documents: the only override is getService, reporting
 * SHAREPOINT, so everything else is inherited from GetMsDocPermissions.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices;

import android.content.Context;

public class GetSharePointDocPermissions extends GetMsDocPermissions {
    public GetSharePointDocPermissions(Context context, UserInfo userInfo,
                                       String token, Document document) {
        super(context, userInfo, token, document);
    }

    @Override
    protected CloudServiceType.Service getService() {
        return CloudServiceType.Service.SHAREPOINT;
    }
}
