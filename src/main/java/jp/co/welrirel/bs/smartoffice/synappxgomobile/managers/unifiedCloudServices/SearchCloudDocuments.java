/*
 * Base for search tasks holding the search text and, only when the four-argument constructor is
 * used, a parent document; otherwise parent stays null.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices;

import android.content.Context;

public abstract class SearchCloudDocuments extends CloudTask {

	protected String text;
	protected Document parent;

	public SearchCloudDocuments(Context context,
			String refreshToken,
			String text) {
		super(context, refreshToken);
		this.text = text;
	}

	public SearchCloudDocuments(Context context,
			String refreshToken,
			String text,
			Document parent) {
		super(context, refreshToken);
		this.text = text;
		this.parent = parent;
	}
	
}
