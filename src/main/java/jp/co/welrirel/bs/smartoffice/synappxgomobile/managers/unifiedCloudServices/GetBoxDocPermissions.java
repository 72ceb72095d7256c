/*
 * Answers Box permission lookups without any network request: doInBackground builds a writable
 * Permissions and passes it straight to the success callback.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices;

import android.content.Context;

public class GetBoxDocPermissions extends GetCloudDocPermissions {
	public GetBoxDocPermissions(Context context, UserInfo userInfo,
			String accessToken, Document document) {
		super(context, userInfo, accessToken, document);
	}

	@Override
	protected CloudServiceType.Service getService() {
		return CloudServiceType.Service.BOX;
	}

	@Override
	protected Object doInBackground(Object... params) {
		Permissions permissions = new Permissions();
		permissions.setReadOnly(false);

		onFinishCallBackListener.onSuccess(permissions, context);

		// The result reaches callers only through the callback; the null return carries nothing.
		return null;
	}
}
