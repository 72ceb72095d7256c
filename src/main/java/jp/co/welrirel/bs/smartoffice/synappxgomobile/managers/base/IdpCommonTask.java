/*
 * Runs a request task only after making sure a usable IdP token is stored in the shared profile.
 * If the stored IdP expiry and ID token are present and unexpired, doInBackground calls
 * doInBackgroundImpl at once. Otherwise it fetches a new IdP token through getIdpToken, and first
 * refreshes the Auth0 token when that has expired too. Every failure path ends in handleError, and
 * results reach callers only through callbacks.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProfileData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.auth0Services.Auth0Login;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.GetAndStoreIdpToken;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedAuthServices.AuthUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonServices.MobileApiCallbacks;

public class IdpCommonTask extends MarvelCommonTask {
    private String idpToken;
    protected SharedPreferences sharedPreferences;
    protected ProfileData profileData;
    /**
     * The Authorization token.
     */
    protected String authToken;

    /**
     * Passes a null URL suffix to the parent and loads the ProfileData singleton from the private
     * "MarvelMobile" preferences, which the token checks and headers read; it also sets the
     * inherited enterLog flag.
     */
    public IdpCommonTask(Context context, String idpToken) {
        super(context, null);
        this.idpToken = idpToken;

        this.sharedPreferences = this.context.getSharedPreferences("MarvelMobile", Context.MODE_PRIVATE);
        this.profileData = ProfileData.getInstance(sharedPreferences);
        enterLog = true;
    }

    /**
     * Builds a new map on each call and reads the bearer token from profileData at that moment, so
     * a token just stored by getIdpToken is used by the next request.
     */
    @Override
    protected Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + profileData.getIdpToken());
        headers.put("client-version", "3.10.10.1");
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        return headers;
    }

    @Override
    protected Object doInBackground(Object[] objects) {

        // A new IdP token is needed when its expiry is missing or empty, the ID token is missing
        // or empty, or the IdP expiry has passed; for example, an empty ID token forces the fetch
        // even with a future IdP expiry.
        if (this.profileData.getIdpTokenExpireAt() == null || this.profileData.getIdpTokenExpireAt().isEmpty() || this.profileData.getIdToken() == null || this.profileData.getIdToken().isEmpty() || AuthUtils.isTokenExpired(profileData.getIdpTokenExpireAt())) {
            if (!AuthUtils.isTokenExpired(profileData.getTokenExpiryDate())) {
                getIdpToken(objects);
            } else {
                // Without a refresh token the session cannot be renewed, so "401" is reported; the
                // same code is used when the refresh fails without a message or throws.
                if (profileData.getRefreshToken() != null) {
                    try {
                        new Auth0Login().refreshAccessToken(context, new MobileApiCallbacks() {
                            @Override
                            public void onSuccessFully(Object object, Context context) {
                                authToken = profileData.getAuth0Token();
                                getIdpToken(objects);
                            }

                            @Override
                            public void onFailed(Object object, Context context) {
                                handleError("401");

                            }

                            @Override
                            public void onFailed(Object object, String response, String errorMessage, Context context) {
                                handleError(errorMessage);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        handleError("401");
                    }
                } else {
                    handleError("401");
                }
            }
        } else {
            doInBackgroundImpl(objects);
        }
        // Always returns null because results are delivered through the callbacks.
        return null;
    }

    /**
     * Exchanges the stored Auth0 token for an IdP token in a separate task. On success the real
     * request runs; on error the status goes to handleError and the listener gets onFailed.
     */
    private void getIdpToken(Object[] objects) {
        GetAndStoreIdpToken getAndStoreIdpToken = new GetAndStoreIdpToken(context, profileData.getAuth0Token());
        getAndStoreIdpToken.registerOnFinishCallBackListener(new MarvelApiCallbacks() {
            @Override
            public void onResponse(Object object, Context context) {
                doInBackgroundImpl(objects);
            }

            @Override
            public void onError(Object object, String response, String responseStatus, Context context) {
                handleError(responseStatus);
                onFinishCallBackListener.onFailed(object, null, null, context);
            }
        });
        getAndStoreIdpToken.execute();
    }
}
