/*
 * Two-outcome callback contract: onResponse gets the result, onError the object plus response and
 * status strings.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base;

import android.content.Context;

public interface MarvelApiResponse {
    void onResponse(Object object, Context context);
    void onError(Object object, String response, String responseStatus, Context context);
}
