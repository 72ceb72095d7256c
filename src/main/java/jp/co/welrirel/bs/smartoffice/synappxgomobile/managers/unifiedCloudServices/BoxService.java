/*
 * Box implementation of the CloudService operations. Each override returns a new Box-specific
 * task, built from the caller's context, token and target document, folder or search term, so the
 * work itself lives in those task classes. CloudServiceFactory.getService hands out this class for
 * the BOX service.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices;

import android.content.Context;

public class BoxService extends CloudService {
    public BoxService() {
    }

    @Override
    public GetCloudDocument getDocument(Context context, String token, Document file) {
        return new GetBoxDocument(context, token, file);
    }

    @Override
    public GetCloudDocuments getDocuments(Context context, String token, Document folder) {
        return new GetBoxDocuments(context, token, folder);
    }
    @Override
    public GetCloudDocPermissions getDocPermissions(Context context, UserInfo userInfo, String token, Document doc) {
        // Unlike the other operations, the permission task also receives the UserInfo.
        return new GetBoxDocPermissions(context, userInfo, token, doc);
    }
    @Override
    public GetRecentCloudDocuments getRecentDocuments(Context context, String token) {
        return new GetRecentBoxDocuments(context, token);
    }

    @Override
    public SearchCloudDocuments searchDocuments(Context context, String token, String termToFind) {
        return new SearchBoxDocuments(context, token, termToFind);
    }
}
