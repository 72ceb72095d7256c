/*
 * Receives the result of the MFA browser login, Auth0 credentials or an error, which Auth0MfaLogin
 * delivers on the UI thread.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.auth0Services;

import com.auth0.android.result.Credentials;

public interface Auth0MfaCallback {
    /**
     * 認証に成功した
     *
     * @param credentials
     */
    void onSuccess(Credentials credentials);

    /**
     * 認証に失敗した
     *
     * @param throwable
     */
    void onFailure(Throwable throwable);
}
