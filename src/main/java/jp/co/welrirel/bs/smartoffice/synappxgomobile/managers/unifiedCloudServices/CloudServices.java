/*
 * Entry point for queries that span several providers: each method returns a new aggregate task
 * built over the given list of service and token records.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices;

import android.content.Context;

import java.util.List;

public class CloudServices {
    public GetAllRecentCloudDocuments getRecentDocuments(Context context, List<CloudServiceInfo> servicesToConsult) {
        return new GetAllRecentCloudDocuments(context, servicesToConsult);
    }

    public SearchAllCloudDocuments searchDocuments(Context context, List<CloudServiceInfo> servicesToConsult, String termToFind) {
        return new SearchAllCloudDocuments(context, servicesToConsult, termToFind);
    }
}
