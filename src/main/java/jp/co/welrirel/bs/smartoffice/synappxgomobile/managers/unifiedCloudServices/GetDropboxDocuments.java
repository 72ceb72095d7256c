/*
 * Lists a Dropbox folder. getRequestJson names the folder and an entry limit, and getRequestUrl
 * points at list_folder. parseResponse turns each folder or file entry into a Document tied to the
 * parent and service, sending the same request method value, 1, as GetDropboxDocument.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDropboxDocuments extends GetCloudDocuments {
	public GetDropboxDocuments(Context context, String accessToken, Document parent) {
		super(context, accessToken, parent);
	}

	@Override
	protected int getRequestMethod() {
		return 1;
	}

	@Override
	protected JSONObject getRequestJson() {
		JSONObject json = new JSONObject();
		try {
			// A single request asks for up to 700 entries; nothing here asks for any more after
			// that.
			json.put("limit", 700);

			String id = parent.getId();
			// The id "root" is sent as the empty path. For example, parent "root" gives
			// {"limit":700,"path":""}; any other id is sent unchanged.
			json.put("path", id.equalsIgnoreCase("root") ? "" : id);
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
		return String.format("%s/%s/files/list_folder",
				"https://api.dropboxapi.com",
				"2");
	}

	@Override
	protected Documents parseResponse(JSONObject data) {
		Documents documents = new Documents();
		JSONArray items;
		try {
			items = data.getJSONArray("entries");
			List<Document> listDoc = new ArrayList<Document>();
			for (int i = 0; i < items.length(); i++) {
				Document document = new Document();
				JSONObject jsonObject = (JSONObject) items.get(i);
				document.setId(jsonObject.getString("id"));
				document.setName(jsonObject.getString("name"));
				String tag = jsonObject.getString(".tag");
				if (tag.equalsIgnoreCase("folder")) {
					document.setType(Documents.Type.FOLDER.toString());
					document.setCanUploadFiles(true);
				} else if (tag.equalsIgnoreCase("file")) {
					document.setType(Documents.Type.FILE.toString());
					document.setCanUploadFiles(false);
					document.setMimeType(CloudServiceUtils.getMimeType(jsonObject
							.getString("name")));

					// Only file entries carry a modified date and size; folders get neither,
					// unlike the Box listing, which reads size for both.
					document.setModifiedDate(jsonObject.has("client_modified") ? jsonObject.getString("client_modified") : "");
					document.setFileSize(jsonObject.getLong("size"));

					String downloadUrl = String.format("%s/%s/files/download",
							"https://content.dropboxapi.com",
							"2");
					document.setDownloadUrl(downloadUrl);
				} else {
					// Entries with any other .tag are left out of the list.
					continue;
				}
				// Each child points back to the parent Document it was listed under, so children
				// listed later carry the whole ancestry chain.
				document.setParent(this.parent);
				document.setService(this.service);
				listDoc.add(document);
			}
			documents.setDocuments(listDoc);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return documents;
	}
}
