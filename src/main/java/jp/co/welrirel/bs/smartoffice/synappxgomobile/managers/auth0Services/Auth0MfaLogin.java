/*
 * Runs a separate Auth0 browser login that requests an access token for the MFA audience with the
 * enroll scope. The result goes to an Auth0MfaCallback posted to the activity's UI thread. Nothing
 * is saved and no navigation happens here; the caller decides what to do with the credentials.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.auth0Services;

import android.app.Activity;
import android.app.Dialog;

import com.auth0.android.Auth0;
import com.auth0.android.authentication.AuthenticationException;
import com.auth0.android.provider.AuthCallback;
import com.auth0.android.provider.WebAuthProvider;
import com.auth0.android.result.Credentials;

import java.util.HashMap;
import java.util.Map;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.NetworkUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;

public class Auth0MfaLogin {
    private Auth0 auth0;
    /**
     * Must be an Activity, because each result is posted with runOnUiThread.
     */
    private Activity context;
    private Auth0MfaCallback callback;

    /**
     * Requested together with the MFA audience below instead of the app's usual API audience and
     * scopes.
     */
    private static final String MFA_SCOPE = "openid enroll";
    private String mfaAudience;

    public void login(Activity context, Auth0MfaCallback callback) {
        this.context = context;
        this.callback = callback;
        boolean isNetworkActive = NetworkUtils.isActiveNetwork(this.context);

        // When offline, only the error dialog appears and the callback is never called.
        if (!isNetworkActive) {
            Utils.showNetworkErrorDialog(this.context, this.context.getString(R.string.msg_network_failure));
            return;
        }

        auth0 = new Auth0(this.context);
        auth0.setLoggingEnabled(false);
        auth0.setOIDCConformant(true);

        Map<String, Object> parameters = new HashMap<>();
        // prompt=login makes the user sign in again even if a browser session already exists.
        parameters.put("prompt", "login");

        mfaAudience = "https://tenant.example/mfa/";
        WebAuthProvider.login(auth0).withScheme("jp.co.welrirel.bs.smartoffice.synappxgomobile")
                .withParameters(parameters)
                .withAudience(mfaAudience)
                .withScope(MFA_SCOPE)
                .start(context, new AuthCallback() {
                    @Override
                    public void onFailure(final Dialog dialog) {
                        // With a null callback the result is dropped silently; the same holds in
                        // every branch.
                        if (callback != null) {
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A dialog failure carries no exception, so the callback
                                    // receives a new Exception with no message.
                                    callback.onFailure(new Exception());
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(final AuthenticationException exception) {
                        if (callback != null) {
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFailure(exception);
                                }
                            });
                        }
                    }

                    @Override
                    public void onSuccess(final Credentials credentials) {
                        if (callback != null) {
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onSuccess(credentials);
                                }
                            });
                        }
                    }
                });
    }
}
