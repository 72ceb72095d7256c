/*
 * Callbacks through which a cloud task reports results and asks its owner to check or renew a
 * token; CloudTask calls onCheckToken before each request and onRedo once after an unauthorized
 * reply.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices;

import android.content.Context;

public interface CloudServiceCallbacks {
    void onTokenUpdated(CloudServiceType.Service service, String token, String tokenExpireAt, Context context);
    void onSuccess(Object list, Context context);
    void onFailure(Object error, String errorCode, String message, Context context);
    void onFailure(Object error, Context context);
    void onCheckToken(CloudServiceType.Service service, String token, CloudServiceCheckTokenCallbacks callbacks, Context context);
    void onRedo(CloudServiceType.Service service, CloudServiceCheckTokenCallbacks callbacks, Context context);
}
