/*
 * Serves as the OneDrive factory behind CloudService: each operation returns a new task object for
 * the personal OneDrive variant, built from the given context, token and target, without starting
 * it.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices;

import android.content.Context;

public class OneDriveService extends CloudService {

  @Override
  public GetCloudDocument getDocument(Context context,
      String refreshToken,
      Document document) {

    return new GetOneDriveDocument(context,
        refreshToken,
        document);
  }

  /**
   * The folder argument goes to the listing task as is.
   */
  @Override
  public GetCloudDocuments getDocuments(Context context,
      String refreshToken,
      Document folder) {

    return new GetOneDriveDocuments(context,
        refreshToken,
        folder);
  }

  @Override
  public GetCloudDocPermissions getDocPermissions(Context context, UserInfo userInfo, String refreshToken,
      Document document) {

    return new GetOneDriveDocPermissions(context,
        userInfo,
        refreshToken,
        document);
  }

  @Override
  public GetRecentCloudDocuments getRecentDocuments(Context context,
      String refreshToken) {

    return new GetRecentOneDriveDocuments(context,
        refreshToken);
  }

  /**
   * The search text reaches the task unchanged.
   */
  @Override
  public SearchCloudDocuments searchDocuments(Context context,
      String refreshToken,
      String searchString) {

    return new SearchOneDriveDocuments(context,
        refreshToken,
        searchString);
  }

}
