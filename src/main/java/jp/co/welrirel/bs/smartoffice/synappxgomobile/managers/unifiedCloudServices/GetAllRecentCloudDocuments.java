/*
 * Given one cloud service and its access token through getCloudTask, returns that service's
 * recent-documents task. The CloudServiceInfo list passed to the constructor goes to the
 * MultiCloudTask base.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices;

import android.content.Context;

import java.util.List;

public class GetAllRecentCloudDocuments extends MultiCloudTask {
	public GetAllRecentCloudDocuments(Context context, List<CloudServiceInfo> cloudServices) {
		super(context, cloudServices);
	}

	@Override
	protected CloudTask getCloudTask(CloudService cloudService, String accessToken) {
		return cloudService.getRecentDocuments(context, accessToken);
	}
}
