/*
 * Google Drive implementation of CloudService. Each factory method wraps the caller's context,
 * token and target in a new Google Drive request object for fetching a document, listing a folder,
 * reading permissions, listing recent files or searching. No state is kept between calls.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices;

import android.content.Context;

public class GoogleDriveService extends CloudService {

    @Override
    public GetCloudDocument getDocument(Context context, String token, Document document) {
        return new GetGoogleDriveDocument(context, token, document);
    }

    @Override
    public GetCloudDocuments getDocuments(Context context, String token, Document parent) {
        return new GetGoogleDriveDocuments(context, token, parent);
    }

    @Override
    public GetCloudDocPermissions getDocPermissions(Context context, UserInfo user, String accessToken, Document parent) {
        return new GetGoogleDriveDocPermissions(context, user, accessToken, parent);
    }

    @Override
    public GetRecentCloudDocuments getRecentDocuments(Context context, String token) {
        return new GetRecentGoogleDriveDocuments(context, token);
    }

    @Override
    public SearchCloudDocuments searchDocuments(Context context, String token, String search) {
        return new SearchGoogleDriveDocuments(context, token, search);
    }
}
