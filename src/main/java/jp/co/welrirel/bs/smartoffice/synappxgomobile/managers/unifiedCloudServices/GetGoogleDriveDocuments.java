/*
 * Lists Google Drive folders through a single files query built by getRequestUrlImpl. The base
 * class picks the query by parent: the shared-with-me query for the entry with id "999999", and a
 * parent-id query for everything else. For the root listing, addSharedFolder receives the reply
 * and a name from Utils.getSharedFolderName before parseList builds the Documents.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;

import org.json.JSONObject;

public class GetGoogleDriveDocuments extends GetCloudDocumentsWithShare {
	public GetGoogleDriveDocuments(Context context, String accessToken,
			Document parent) {
		super(context, accessToken, parent);
	}

	@Override
	protected CloudServiceType.Service getService() {
		return CloudServiceType.Service.GOOGLE_DRIVE;
	}

	@Override
	protected String getDefaultRequestUrl() {
		String query = String.format("'%s' in parents and trashed = false",
				parent.getId());
		return getRequestUrlImpl(query);
	}

	@Override
	protected String getSharedTopRequestUrl() {
		String query = "sharedWithMe = true";
		return getRequestUrlImpl(query);
	}

	@Override
	protected String getSharedRequestUrl() {
		// Inside the shared tree the query matches getDefaultRequestUrl, because folders there are
		// listed by parent id too.
		String query = String.format("'%s' in parents and trashed = false",
				parent.getId());
		return getRequestUrlImpl(query);
	}

	private String getRequestUrlImpl(String query) {
		String fields = GoogleDocumentListParser.getRequestFields();
		String requestUrl = String.format("%s/drive/v%s/files",
				"https://www.googleapis.com",
				"3");
		String encodedQuery = "";
		String encodedFields = "";
		try {
			encodedQuery = URLEncoder.encode(query, "UTF-8");
			encodedFields = URLEncoder.encode(fields, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// For example, the query "'abc' in parents and trashed = false" becomes
		// q=%27abc%27+in+parents+and+trashed+%3D+false. The encoded fields and pageSize=700 follow
		// it.
		return String.format("%s?q=%s&fields=%s&%s",
				requestUrl,
				encodedQuery,
				encodedFields,
				"pageSize=700");
	}

	@Override
	protected Documents parseResponse(JSONObject data) {
		// Only the exact, case-sensitive id "root" triggers addSharedFolder; Box and Dropbox
		// compare "root" ignoring case.
		if (parent.getId().equals("root")) {
			GoogleDocumentListParser.addSharedFolder(data,
					Utils.getSharedFolderName(context));
		}
		return GoogleDocumentListParser.parseList(data, parent);
	}
}
