/*
 * Searches every given cloud service for the same text by having MultiCloudTask run one search
 * task per service.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices;

import android.content.Context;

import java.util.List;

public class SearchAllCloudDocuments extends MultiCloudTask {

  protected String text;

  public SearchAllCloudDocuments(Context context, List<CloudServiceInfo> cloudServiceInfoList,
      String text) {
    super(context, cloudServiceInfoList);
    this.text = text;

  }

  /**
   * Each sub-task gets the shared text and that service's own token.
   */
  @Override
  CloudTask getCloudTask(CloudService service, String token) {
    return service.searchDocuments(context, token, text);
  }
}
