/*
 * Fetches metadata for one Box item and turns the JSON reply into a Document. getRequestUrl puts
 * the item id into the files endpoint and asks only for the fields that parseResponse reads.
 * parseResponse maps id, name, modified date, type and size, and adds a content download URL for
 * files.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class GetBoxDocument extends GetCloudDocument {
	public GetBoxDocument(Context context, String accessToken,
			Document document) {
		super(context, accessToken, document);
	}

	@Override
	protected CloudServiceType.Service getService() {
		return CloudServiceType.Service.BOX;
	}

	@Override
	protected String getRequestUrl() {
		return String.format("%s/%s/files/%s?fields=type,id,name,size,created_at,modified_at",
				"https://api.box.com",
				"2.0",
				document.getId());
	}

	@Override
	protected Document parseResponse(JSONObject data) {
		Document document = new Document();
		try {
			document.setId(data.getString("id"));
			document.setName(data.getString("name"));
			// A missing modified_at becomes the empty string, so later readers get a string here,
			// never null.
			document.setModifiedDate(data.has("modified_at") ? data.getString("modified_at") : "");

			String type = data.getString("type");
			// Any type other than folder or file falls through with no type, upload flag, MIME
			// type or download URL set.
			if (type.equalsIgnoreCase("folder")) {
				document.setType(Documents.Type.FOLDER.toString());
				document.setCanUploadFiles(true);
			} else if (type.equalsIgnoreCase("file")){
				document.setType(Documents.Type.FILE.toString());
				document.setCanUploadFiles(false);
				document.setMimeType(CloudServiceUtils.getMimeType(data.getString("name")));

				String downloadUrl = String.format("%s/%s/files/%s/content/",
						"https://api.box.com",
						"2.0",
						data.getString("id"));
				document.setDownloadUrl(downloadUrl);
			}
			// size is read for every type. A reply without it throws JSONException, which is
			// printed, and the partly filled Document is returned without setService having run.
			document.setFileSize(data.getLong("size"));
			document.setService(service);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return document;
	}
}
