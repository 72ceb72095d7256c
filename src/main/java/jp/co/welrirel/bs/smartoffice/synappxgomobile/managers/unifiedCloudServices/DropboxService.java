/*
 * Builds the Dropbox version of each cloud task. Every method creates a new task object from the
 * context, the access token and whatever else that call needs (document, parent, user info or
 * search query), and returns it.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices;

import android.content.Context;

public class DropboxService extends CloudService {
	@Override
	public GetCloudDocument getDocument(Context context, String accessToken,
			Document document) {
		return new GetDropboxDocument(context, accessToken, document);
	}

	@Override
	public GetCloudDocuments getDocuments(Context context, String accessToken,
			Document parent) {
		return new GetDropboxDocuments(context, accessToken, parent);
	}

	@Override
	public GetCloudDocPermissions getDocPermissions(Context context, UserInfo userInfo,
			String accessToken, Document document) {
		// The Dropbox permission task accepts userInfo only because the shared
		// GetCloudDocPermissions constructor needs it; its doInBackground never reads it.
		return new GetDropboxDocPermissions(context, userInfo, accessToken, document);
	}

	@Override
	public GetRecentCloudDocuments getRecentDocuments(Context context,
			String accessToken) {
		return new GetRecentDropboxDocuments(context, accessToken);
	}

	@Override
	public SearchCloudDocuments searchDocuments(Context context,
			String accessToken, String query) {
		return new SearchDropboxDocuments(context, accessToken, query);
	}
}
