/*
 * Permission lookup for SharePoint-free OneDrive for Business documents: the only override is
 * getService, reporting ONEDRIVE_FOR_BUSINESS, so everything else is inherited from
 * GetMsDocPermissions.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices;

import android.content.Context;

public class GetOneDriveBusinessDocPermissions extends GetMsDocPermissions {
    public GetOneDriveBusinessDocPermissions(Context context, UserInfo userInfo,
                                             String token, Document document) {
        super(context, userInfo, token, document);
    }

    @Override
    protected CloudServiceType.Service getService() {
        return CloudServiceType.Service.ONEDRIVE_FOR_BUSINESS;
    }
}
