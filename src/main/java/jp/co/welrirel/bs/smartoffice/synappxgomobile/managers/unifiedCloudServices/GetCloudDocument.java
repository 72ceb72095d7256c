/*
 * Base for single-item metadata tasks: stores the target Document, whose id subclasses put into
 * their request URL or body.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices;

import android.content.Context;

public abstract class GetCloudDocument extends CloudTask {
	protected Document document;

	public GetCloudDocument(Context context, String accessToken, Document document) {
		super(context, accessToken);
		this.document = document;
	}
}
