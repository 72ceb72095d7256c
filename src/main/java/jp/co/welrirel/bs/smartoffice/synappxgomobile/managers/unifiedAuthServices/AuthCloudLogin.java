/*
 * Signs a user in to a cloud service through the Auth0 browser login and keeps the resulting
 * credentials in a CredentialsManager. init picks the storage from isUserLogin: the default
 * SharedPreferencesStorage for a user login, or preferences named after the service otherwise.
 * login saves the credentials on success and forwards the browser flow's outcome to
 * AuthCloudCallbacks on the UI thread. refreshAccessToken later reads from the same storage, so it
 * only finds credentials written by an instance built with the same service and flag.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedAuthServices;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import androidx.annotation.NonNull;

import com.auth0.android.Auth0;
import com.auth0.android.authentication.AuthenticationAPIClient;
import com.auth0.android.authentication.AuthenticationException;
import com.auth0.android.authentication.storage.CredentialsManager;
import com.auth0.android.authentication.storage.CredentialsManagerException;
import com.auth0.android.authentication.storage.SharedPreferencesStorage;
import com.auth0.android.callback.BaseCallback;
import com.auth0.android.provider.AuthCallback;
import com.auth0.android.provider.WebAuthProvider;
import com.auth0.android.result.Credentials;

import java.util.HashMap;
import java.util.Map;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.NetworkUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.CloudServiceType;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonServices.MobileApiCallbacks;

public class AuthCloudLogin {
    private Context context;
    private CloudServiceType.Service service;
    private String serviceName;
    private Auth0 auth0;
    private CredentialsManager manager;
    private AuthCloudCallbacks callback;
    /**
     * init reads this to choose the credential storage, so it must be assigned before init runs.
     * The two-argument constructor leaves it false.
     */
    private boolean isUserLogin = false;

    public AuthCloudLogin(Context context, CloudServiceType.Service service) {
        this.context = context;
        this.service = service;
        this.serviceName = service.toString();
        init();
    }

    public AuthCloudLogin(Context context, CloudServiceType.Service service, boolean isUserLogin) {
        this.context = context;
        this.service = service;
        this.serviceName = service.toString();
        this.isUserLogin = isUserLogin;
        init();
    }

    private void init() {
        auth0 = new Auth0(context);
        auth0.setLoggingEnabled(false);
        auth0.setOIDCConformant(true);
        AuthenticationAPIClient authenticationAPIClient = new AuthenticationAPIClient(auth0);
        if (isUserLogin) {
            manager = new CredentialsManager(authenticationAPIClient, new SharedPreferencesStorage(context));
        } else {
            // Cloud service credentials are stored separately, per service name
            manager = new CredentialsManager(authenticationAPIClient,
                    new SharedPreferencesStorage(context, serviceName));
        }
    }

    public void login(final Activity activity, String iss, final AuthCloudCallbacks callback) {
        this.callback = callback;
        // Without a network, only an error dialog is shown and no callback is invoked, so callers
        // waiting for onSuccess or onFailure get neither.
        if (!NetworkUtils.isActiveNetwork(context)) {
            Utils.showNetworkErrorDialog(context,
                    context.getString(R.string.msg_network_failure));
            return;
        }

        Map<String, Object> parameters = new HashMap<>();
        AuthUtils.addLoginScopes(service, parameters);
        AuthUtils.addLoginPrompt(service, parameters);

        // The offline_access scope makes the server issue a refresh token, which
        // refreshAccessToken relies on. iss selects the identity connection, and the
        // service-specific parameters from AuthUtils are sent with the request.
        WebAuthProvider.login(auth0)
                    .withScheme("jp.co.welrirel.bs.smartoffice.synappxgomobile")
                    .withParameters(parameters)
                    .withAudience("https://auth-api.example")
                    .withScope("openid offline_access email profile")
                    .withConnection(iss)
                    .start(activity, new AuthCallback() {
                        @Override
                        public void onFailure(@NonNull AuthenticationException exception) {
                            // AuthCallback results are moved to the UI thread before reaching the
                            // caller. With a null callback the outcome is silent.
                            if (callback != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onFailure(exception);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailure(Dialog dialog) {
                            if (callback != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onFailure(new Exception());
                                    }
                                });
                            }
                        }

                        @Override
                        public void onSuccess(@NonNull final Credentials credentials) {
                            // Credentials are saved before the callback runs, so
                            // refreshAccessToken can find them immediately afterwards.
                            manager.saveCredentials(credentials);
                            if (callback != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onSuccess(credentials);
                                    }
                                });
                            }
                        }

                    });
    }

    /**
     * CredentialsManager.getCredentials returns the stored credentials and renews them with the
     * refresh token when they have expired. Missing credentials or a failed renewal go to
     * onFailed. Results are not moved to the UI thread here.
     */
    public void refreshAccessToken(final MobileApiCallbacks onFinishCallBackListener) {
        manager.getCredentials(new BaseCallback<Credentials, CredentialsManagerException>() {
            @Override
            public void onFailure(CredentialsManagerException error) {
                onFinishCallBackListener.onFailed(error, context);
            }

            @Override
            public void onSuccess(Credentials payload) {
                onFinishCallBackListener.onSuccessFully(payload, context);
            }
        });
    }
}
