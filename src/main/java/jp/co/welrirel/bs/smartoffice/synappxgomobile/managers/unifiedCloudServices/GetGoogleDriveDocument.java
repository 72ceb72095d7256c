/*
 * Fetches one Google Drive file by id from the v3 files endpoint, requesting only
 * GoogleDocumentParser's field list. The JSON reply goes to that same parser, which builds the
 * Document.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class GetGoogleDriveDocument extends GetCloudDocument {
	public GetGoogleDriveDocument(Context context, String accessToken,
			Document document) {
		super(context, accessToken, document);
	}

	@Override
	protected CloudServiceType.Service getService() {
		return CloudServiceType.Service.GOOGLE_DRIVE;
	}

	@Override
	protected String getRequestUrl() {
		String fields = GoogleDocumentParser.getRequestFields();
		String requestUrl = String.format("%s/drive/v%s/files/%s",
				"https://www.googleapis.com",
				"3",
				document.getId());
		String encodedFields = "";
		try {
			encodedFields = URLEncoder.encode(fields, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The "?&" puts an empty parameter before fields, as in .../files/abc?&fields=...; the
		// permissions task uses a plain "?".
		return String.format("%s?&fields=%s", requestUrl, encodedFields );
	}

	@Override
	protected Document parseResponse(JSONObject data) {
		return GoogleDocumentParser.parse(data);
	}
}
