/*
 * Base for permission-lookup tasks: keeps the target document and the caller's UserInfo in
 * protected fields, which subclasses use to build their request and judge access.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices;

import android.content.Context;

public abstract class GetCloudDocPermissions extends CloudTask {
	protected Document document;
	protected UserInfo userInfo;

	public GetCloudDocPermissions(Context context, UserInfo userInfo,
			String accessToken, Document document) {
		super(context, accessToken);
		this.document = document;
		this.userInfo = userInfo;
	}
}
