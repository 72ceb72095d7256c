package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices;

import android.content.Context;

/**
 * Maps each CloudService operation to its Teams task class. Each call returns a new task built
 * from the given arguments, with no state kept in this service.
 */
public class TeamsService extends CloudService {
    @Override
    public GetCloudDocument getDocument(Context context, String token, Document doc) {
        return new GetTeamsDocument(context, token, doc);
    }

    @Override
    public GetCloudDocuments getDocuments(Context context, String token, Document parent) {
        return new GetTeamsDocuments(context, token, parent);
    }

    @Override
    public GetCloudDocPermissions getDocPermissions(Context context, UserInfo userInfo, String token, Document doc) {
        return new GetTeamsDocPermissions(context, userInfo, token, doc);
    }

    @Override
    public GetRecentCloudDocuments getRecentDocuments(Context c, String token) {
        return new GetRecentTeamsDocuments(c, token);
    }

    @Override
    public SearchCloudDocuments searchDocuments(Context c, String token, String searchText) {
        return new SearchTeamsDocuments(c, token, searchText);
    }
}
