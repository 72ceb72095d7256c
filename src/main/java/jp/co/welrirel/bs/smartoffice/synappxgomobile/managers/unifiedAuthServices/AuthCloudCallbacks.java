/*
 * Receives the outcome of AuthCloudLogin.login, delivered on the UI thread.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedAuthServices;

import com.auth0.android.result.Credentials;

public interface AuthCloudCallbacks {
    void onSuccess(Credentials credentials);

    void onFailure(Throwable throwable);
}
