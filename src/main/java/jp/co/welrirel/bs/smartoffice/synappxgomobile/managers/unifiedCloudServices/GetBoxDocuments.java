/*
 * Lists the children of a Box folder. getRequestUrl builds the folder-items URL from the parent's
 * id. parseResponse turns each folder or file entry into a Document linked back to that parent and
 * service, and stores them all in one Documents.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetBoxDocuments extends GetCloudDocuments {
	public GetBoxDocuments(Context context, String accessToken,
			Document parent) {
		super(context, accessToken, parent);
	}


	@Override
	protected CloudServiceType.Service getService() {
		return CloudServiceType.Service.BOX;
	}

	@Override
	protected String getRequestUrl() {
		String id = parent.getId();
		String query = "fields=type,id,name,size,created_at,modified_at";
		// This class builds a single request with limit=700; it never asks for entries beyond that
		// count.
		String limit = "limit=700";
		if (id.equalsIgnoreCase("root")) {
			id = "0";
		}
		return String.format("%s/%s/folders/%s/items?%s&%s",
				"https://api.box.com",
				"2.0",
				id,
				query,
				limit);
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
				document.setModifiedDate(jsonObject.has("modified_at") ? jsonObject.getString("modified_at") : "");
				String type = jsonObject.getString("type");
				if (type.equalsIgnoreCase("folder")) {
					document.setType(Documents.Type.FOLDER.toString());
					document.setCanUploadFiles(true);
				} else if (type.equalsIgnoreCase("file")) {
					document.setType(Documents.Type.FILE.toString());
					document.setCanUploadFiles(false);
					document.setMimeType(CloudServiceUtils.getMimeType(jsonObject
							.getString("name")));

					String downloadUrl = String.format("%s/%s/files/%s/content/",
							"https://api.box.com",
							"2.0",
							jsonObject.getString("id"));
					document.setDownloadUrl(downloadUrl);
				} else {
					// Entries whose type is neither folder nor file are skipped, so they never
					// reach listDoc.
					continue;
				}
				// size is required for folders as well as files. If any entry lacks it, the
				// exception jumps past setDocuments, so every entry already parsed is dropped from
				// the result.
				document.setFileSize(jsonObject.getLong("size"));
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
