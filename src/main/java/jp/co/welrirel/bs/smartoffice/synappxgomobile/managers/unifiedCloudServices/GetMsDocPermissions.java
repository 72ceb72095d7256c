/*
 * Reads a Microsoft Graph item's permission list, addressed by the document's drive id and item
 * id. MsDocPermissionsParser then judges those permissions against userInfo; subclasses only name
 * the service.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices;

import android.content.Context;

import org.json.JSONObject;

public abstract class GetMsDocPermissions extends GetCloudDocPermissions {
	public GetMsDocPermissions(Context context, UserInfo userInfo,
			String accessToken, Document document) {
		super(context, userInfo, accessToken, document);
	}

	@Override
	protected String getRequestUrl() {
		return String.format("%s/v%s/drives/%s/items/%s/permissions",
				"https://graph.microsoft.com",
				"1.0",
				document.getDriveId(),
				document.getId());
	}

	@Override
	protected Permissions parseResponse(JSONObject data) {
		return MsDocPermissionsParser.parse(data, userInfo, getService());
	}
}
