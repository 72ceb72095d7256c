/*
 * Answers the permission query for personal OneDrive without a network call: doInBackground builds
 * a writable Permissions object and passes it straight to the success listener.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices;

import android.content.Context;

public class GetOneDriveDocPermissions extends GetCloudDocPermissions {

    public GetOneDriveDocPermissions(Context context, UserInfo userInfo,
                               String token, Document document) {
        super(context, userInfo, token, document);
    }

    @Override
    protected CloudServiceType.Service getService() {
        return CloudServiceType.Service.ONEDRIVE;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // OneDrive documents are always treated as writable
        Permissions permissions = new Permissions();
        // userInfo, token and document are not read here, so the result is the same for every
        // document.
        permissions.setReadOnly(false);
        onFinishCallBackListener.onSuccess(permissions, context);
        return null;
    }
}
