/*
 * Maps each generic cloud operation to its OneDrive Business task class, passing the context,
 * refresh token and target through unchanged. Each method only constructs the task; the caller
 * registers callbacks and runs it.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices;

import android.content.Context;

public class OneDriveBusinessService extends CloudService {

	@Override
	public GetCloudDocument getDocument(Context context,
			String refreshToken,
			Document document) {

		return new GetOneDriveBusinessDocument(context,
				refreshToken,
				document);
	}

	@Override
	public GetCloudDocuments getDocuments(Context context,
			String refreshToken,
			Document folder) {

		return new GetOneDriveBusinessDocuments(context,
				refreshToken,
				folder);
	}

	/**
	 * Only the permission lookup also takes the user info.
	 */
	@Override
  public GetCloudDocPermissions getDocPermissions(Context context, UserInfo userInfo, String refreshToken,
      Document document) {

		return new GetOneDriveBusinessDocPermissions(context,
				userInfo,
				refreshToken,
				document);
	}

	/**
	 * The recent and search tasks have no target document, only the token and, for search, the
	 * text.
	 */
	@Override
	public GetRecentCloudDocuments getRecentDocuments(Context context,
			String refreshToken) {

		return new GetRecentOneDriveBusinessDocuments(context,
				refreshToken);
	}

	@Override
	public SearchCloudDocuments searchDocuments(Context context,
			String refreshToken,
			String searchString) {

		return new SearchOneDriveBusinessDocuments(context,
				refreshToken,
				searchString);
	}

}
