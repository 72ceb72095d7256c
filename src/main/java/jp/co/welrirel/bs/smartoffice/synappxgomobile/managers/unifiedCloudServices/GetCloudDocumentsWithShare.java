/*
 * Chooses the request URL for listings that include a shared area. There are three cases: the
 * parent whose id is "999999", any folder anywhere beneath it, and everything else. Subclasses
 * supply the three URLs.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices;

import android.content.Context;

public abstract class GetCloudDocumentsWithShare extends GetCloudDocuments {
	public GetCloudDocumentsWithShare(Context context, String accessToken, Document parent) {
		super(context, accessToken, parent);
	}

	@Override
	protected String getRequestUrl() {
		if (parent.getId().equals("999999")) {
			return getSharedTopRequestUrl();
		}
		if (isSiteFolder(parent)) {
			return getSharedRequestUrl();
		}
		return getDefaultRequestUrl();
	}

	/**
	 * Walks up the getParent chain. A folder whose grandparent has id "999999" gives true; a chain
	 * that reaches null without meeting that id gives false.
	 */
	private boolean isSiteFolder(Document parent) {
		if (parent == null) {
			return false;
		}
		if (parent.getId().equals("999999")) {
			return true;
		}
		return isSiteFolder(parent.getParent());
	}

	protected abstract String getSharedTopRequestUrl();

	protected abstract String getSharedRequestUrl();

	protected abstract String getDefaultRequestUrl();
}
