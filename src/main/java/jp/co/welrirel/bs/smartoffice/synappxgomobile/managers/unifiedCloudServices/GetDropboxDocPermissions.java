/*
 * Answers Dropbox permission lookups locally: doInBackground hands a writable Permissions to the
 * success callback without making any request.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices;

import android.content.Context;

public class GetDropboxDocPermissions extends GetCloudDocPermissions {
	public GetDropboxDocPermissions(Context context, UserInfo userInfo,
			String accessToken, Document document) {
		super(context, userInfo, accessToken, document);
	}

	@Override
	protected CloudServiceType.Service getService() {
		return CloudServiceType.Service.DROPBOX;
	}

	@Override
	protected Object doInBackground(Object... params) {
		Permissions permissions = new Permissions();
		permissions.setReadOnly(false);

		// Always report read/write permission.
		onFinishCallBackListener.onSuccess(permissions, context);

		// Callers get the result only through onFinishCallBackListener; the null return carries
		// nothing.
		return null;
	}
}
