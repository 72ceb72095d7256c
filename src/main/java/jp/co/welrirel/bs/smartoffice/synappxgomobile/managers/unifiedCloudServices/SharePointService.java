/*
 * Maps each CloudService operation to its SharePoint task class. Each call builds a new task from
 * the given context, token and document or search text. Nothing is cached or shared between calls.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices;

import android.content.Context;

public class SharePointService extends CloudService {
    @Override
    public GetCloudDocument getDocument(Context context, String token, Document doc) {
        return new GetSharePointDocument(context, token, doc);
    }

    @Override
    public GetCloudDocuments getDocuments(Context context, String token, Document parent) {
        return new GetSharePointDocuments(context, token, parent);
    }

    @Override
    public GetCloudDocPermissions getDocPermissions(Context context, UserInfo userInfo, String token, Document doc) {
        return new GetSharePointDocPermissions(context, userInfo, token, doc);
    }

    @Override
    public GetRecentCloudDocuments getRecentDocuments(Context c, String token) {
        return new GetRecentSharePointDocuments(c, token);
    }

    @Override
    public SearchCloudDocuments searchDocuments(Context c, String token, String searchText) {
        return new SearchSharePointDocuments(c, token, searchText);
    }
}
