/*
 * Base for folder-listing tasks. It holds the parent Document: subclasses turn its id into the
 * request and attach it to each parsed child.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices;

import android.content.Context;

import org.json.JSONObject;

public abstract class GetCloudDocuments extends CloudTask {
	protected Document parent;

	/**
	 * Both overrides only defer to CloudTask; each service subclass replaces them with its own
	 * version.
	 */
	@Override
	protected String getRequestUrl() {
		return super.getRequestUrl();
	}

	@Override
	protected Object parseResponse(JSONObject data) {
		return super.parseResponse(data);
	}

	public GetCloudDocuments(Context context, String accessToken, Document parent) {
		super(context, accessToken);
		this.parent = parent;
	}
}
