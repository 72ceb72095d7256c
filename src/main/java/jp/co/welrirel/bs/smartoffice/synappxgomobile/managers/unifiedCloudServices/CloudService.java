/*
 * Base type for a storage provider's operations, each returning the task that performs it. Every
 * method here returns null, so a provider that does not override an operation yields null for it;
 * BoxService overrides all five.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices;

import android.content.Context;

public class CloudService {
    public GetCloudDocument getDocument(Context context, String token, Document document) {
        return null;
    }

    public GetCloudDocuments getDocuments(Context context, String token, Document document) {
        return null;
    }

    public GetCloudDocPermissions getDocPermissions(Context context, UserInfo userInfo, String token, Document document) {
        return null;
    }

    public SearchCloudDocuments searchDocuments(Context context, String token, String termToFind) {
        return null;
    }

    public GetRecentCloudDocuments getRecentDocuments(Context context, String token) {
        return null;
    }
}
