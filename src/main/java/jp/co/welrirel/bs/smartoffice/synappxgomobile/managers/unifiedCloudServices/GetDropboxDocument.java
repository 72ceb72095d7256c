/*
 * Fetches one Dropbox item's metadata. The request goes to the get_metadata endpoint with a JSON
 * body that names the item by the document's id, and getRequestMethod overrides the CloudTask
 * value with 1. parseResponse maps the reply's id, name and .tag into a Document. For files it
 * also adds the MIME type, client modified time, size and a download URL.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class GetDropboxDocument extends GetCloudDocument {
	public GetDropboxDocument(Context context, String accessToken, Document document) {
		super(context, accessToken, document);
	}

	@Override
	protected int getRequestMethod() {
		return 1;
	}

	@Override
	protected JSONObject getRequestJson() {
		JSONObject json = new JSONObject();
		try {
			// The stored Document id is sent as the path value; the Document built from the reply
			// takes its id from the reply instead.
			json.put("path", document.getId());
			json.put("include_media_info", true);
			json.put("include_deleted", false);
			json.put("include_has_explicit_shared_members", true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	protected CloudServiceType.Service getService() {
		return CloudServiceType.Service.DROPBOX;
	}

	@Override
	protected String getRequestUrl() {
		// The URL holds no item identifier, so which item is meant comes only from getRequestJson.
		return String.format("%s/%s/files/get_metadata",
				"https://api.dropboxapi.com",
				"2");
	}

	@Override
	protected Document parseResponse(JSONObject data) {
		Document document = new Document();
		try {
			document.setId(data.getString("id"));
			document.setName(data.getString("name"));
			String tag = data.getString(".tag");
			if (tag.equalsIgnoreCase("folder")) {
				document.setType(Documents.Type.FOLDER.toString());
				document.setCanUploadFiles(true);
			} else if (tag.equalsIgnoreCase("file")) {
				document.setType(Documents.Type.FILE.toString());
				document.setCanUploadFiles(false);
				document.setMimeType(CloudServiceUtils.getMimeType(data.getString("name")));
				// Only files get a modified date here; folders keep whatever Document holds by
				// default, whereas Box sets the date for folders too.
				document.setModifiedDate(data.has("client_modified") ? data.getString("client_modified") : "");

				document.setFileSize(data.getLong("size"));

				// This URL is identical for every file, so by itself it does not identify the
				// file.
				String downloadUrl = String.format("%s/%s/files/download",
						"https://content.dropboxapi.com",
						"2");
				document.setDownloadUrl(downloadUrl);
			}
			document.setService(service);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return document;
	}
}
