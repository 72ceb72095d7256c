/*
 * Requests a Google Drive v3 file's metadata, limited to the field list that
 * GoogleDocPermissionsParser supplies. That parser then turns the reply into Permissions for this
 * service.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class GetGoogleDriveDocPermissions extends GetCloudDocPermissions {
	public GetGoogleDriveDocPermissions(Context context, UserInfo userInfo,
			String accessToken, Document document) {
		super(context, userInfo, accessToken, document);
	}

	@Override
	protected CloudServiceType.Service getService() {
		return CloudServiceType.Service.GOOGLE_DRIVE;
	}

	@Override
	protected String getRequestUrl() {
		String fields = GoogleDocPermissionsParser.getRequestFields();
		String requestUrl = String.format("%s/drive/v%s/files/%s",
			"https://www.googleapis.com",
			"3",
			document.getId());
		String encodedFields = "";
		try {
			// URL encoding turns characters such as commas or spaces in the field list into
			// escapes, so the list stays a single query value. UTF-8 is a charset every Java
			// runtime supports, so the catch does not run in practice.
			encodedFields = URLEncoder.encode(fields, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return String.format("%s?fields=%s", requestUrl, encodedFields);
	}

	@Override
	protected Permissions parseResponse(JSONObject data) {
		return GoogleDocPermissionsParser.parse(data, getService());
	}
}
