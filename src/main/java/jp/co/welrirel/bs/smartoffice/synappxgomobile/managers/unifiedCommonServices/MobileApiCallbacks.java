/*
 * Result callbacks for an API call: one for success, two for failure, one adding title and
 * message.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonServices;

import android.content.Context;

public interface MobileApiCallbacks {
    void onSuccessFully(Object data, Context screenContext);
    void onFailed(Object data, Context screenContext);
    void onFailed(Object data,String title, String message, Context context);
}
