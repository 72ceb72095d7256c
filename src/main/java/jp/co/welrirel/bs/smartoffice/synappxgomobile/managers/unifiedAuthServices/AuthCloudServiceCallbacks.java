/*
 * Keeps the per-service IdP token of a cloud repository valid. Repository entries are read from
 * and written back to the "repository_data" list through RepositoryDataUtils, and the user profile
 * comes from the "MarvelMobile" preferences. onCheckToken accepts a still-valid token; otherwise
 * it fetches a new one with GetIdpToken, first refreshing the login token through AuthCloudLogin
 * when that has expired too. onRedo always takes the refresh path. onCheckToken and onRedo load
 * the list and preferences fields that the refresh callback later updates and saves, and a refresh
 * failure ends in a session-out dialog rather than in the caller's callbacks.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedAuthServices;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.auth0.android.result.Credentials;

import java.util.Date;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProfileData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.auth0Services.Auth0Login;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.CloudServiceCallbacks;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.CloudServiceCheckTokenCallbacks;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.CloudServiceType;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonData.RepositoryData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonData.RepositoryDataList;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonData.RepositoryDataUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonServices.MobileApiCallbacks;

public class AuthCloudServiceCallbacks implements CloudServiceCallbacks {
    private static String TAG = "AuthCloudServiceCallback";
    /**
     * Loaded by onCheckToken or onRedo and kept, so the asynchronous refresh callback can update
     * the matching entry and save the whole list.
     */
    private RepositoryDataList list;
    /**
     * Loaded alongside list; the refresh callback writes the profile back through these
     * preferences.
     */
    private SharedPreferences sharedPreferences;

    /**
     * Reloads the stored list instead of using the list field, updates the first entry whose
     * service matches, and writes the whole list back. With no match, the list is saved unchanged.
     */
    private void saveTokenExpireAt(CloudServiceType.Service service,
                                   String token, String tokenExpireAt, Context context) {
        String SHARED_PREF_REPOSITORY_DATA_KEY = "repository_data";
        RepositoryDataList repositoryDataList =
                RepositoryDataUtils.getRepositoryDataList(
                        context, SHARED_PREF_REPOSITORY_DATA_KEY);
        for (RepositoryData data : repositoryDataList) {
            if (data.getService() == service) {
                data.setToken(token);
                data.setTokenExpireAt(tokenExpireAt);
                break;
            }
        }
        RepositoryDataUtils.putRepositoryDataList(context, SHARED_PREF_REPOSITORY_DATA_KEY, repositoryDataList);
    }

    /**
     * Same read-modify-write as saveTokenExpireAt, applied to the login token and its expiry.
     */
    private void saveLoginTokenExpireAt(CloudServiceType.Service service,
                                        String loginToken, String loginTokenExpireAt, Context context) {
        String SHARED_PREF_REPOSITORY_DATA_KEY = "repository_data";
        RepositoryDataList repositoryDataList =
                RepositoryDataUtils.getRepositoryDataList(
                        context, SHARED_PREF_REPOSITORY_DATA_KEY);
        for (RepositoryData data : repositoryDataList) {
            if (data.getService() == service) {
                data.setLoginToken(loginToken);
                data.setLoginTokenExpireAt(loginTokenExpireAt);
                break;
            }
        }
        RepositoryDataUtils.putRepositoryDataList(context, SHARED_PREF_REPOSITORY_DATA_KEY, repositoryDataList);
    }

    private ProfileData getProfileData(Context context) {
        SharedPreferences sharedPreferences
                = context.getSharedPreferences("MarvelMobile", Context.MODE_PRIVATE);
        return ProfileData.getInstance(sharedPreferences);
    }

    /**
     * Reads a fresh copy from storage. It is used after the refresh has saved, so the returned
     * entry carries the new login token.
     */
    private RepositoryData getRepositoryData(CloudServiceType.Service service, Context context) {
        RepositoryDataList repositoryDataList
                = RepositoryDataUtils.getRepositoryDataList(context, "repository_data");
        final int index = repositoryDataList.getRepositoryFromService(service);
        return repositoryDataList.get(index);
    }

    @Override
    public void onCheckToken(final CloudServiceType.Service service, String token,
                             final CloudServiceCheckTokenCallbacks callbacks, Context context) {
        sharedPreferences = context.getSharedPreferences("MarvelMobile", Context.MODE_PRIVATE);
        final ProfileData profileData = ProfileData.getInstance(sharedPreferences);
        list = RepositoryDataUtils.getRepositoryDataList(context, "repository_data");
        RepositoryData repositoryData = list.getRepositoryData(service);
        String tokenExpireAt = repositoryData.getTokenExpireAt();
        boolean isUserLogin = repositoryData.isUserLogin();

        // The checks run in order. A valid IdP token ends here with onValidated. An expired IdP
        // token with an expired login token needs a refresh first. An expired IdP token with a
        // valid login token goes straight to GetIdpToken. For example, if both have expired, the
        // flow is refreshIdpInBackground and then doIdpInBackground.
        if (!AuthUtils.isTokenExpired(tokenExpireAt)) {
            Log.d(TAG, "onValidated: servce=" + service.toString());
            callbacks.onValidated();
            return;
        }

        String loginTokenExpireAt = repositoryData.getLoginTokenExpireAt();
        if (AuthUtils.isTokenExpired(loginTokenExpireAt)) {
            refreshIdpInBackground(context, isUserLogin, service, profileData, repositoryData, callbacks);
            return;
        }

        doIdpInBackground(context, service, profileData, repositoryData, callbacks);
    }

    @Override
    public void onRedo(final CloudServiceType.Service service,
                       final CloudServiceCheckTokenCallbacks callbacks, Context context) {
        sharedPreferences = context.getSharedPreferences("MarvelMobile", Context.MODE_PRIVATE);
        final ProfileData profileData = ProfileData.getInstance(sharedPreferences);
        list = RepositoryDataUtils.getRepositoryDataList(context, "repository_data");
        RepositoryData repositoryData = list.getRepositoryData(service);
        boolean isUserLogin = repositoryData.isUserLogin();
        // Unlike onCheckToken, no expiry is checked here: the login token is always refreshed
        // before a new IdP token is fetched.
        refreshIdpInBackground(context, isUserLogin, service, profileData, repositoryData, callbacks);
    }


    /**
     * The AuthCloudLogin is built with the entry's isUserLogin flag, so it reads the same
     * credential storage the original login wrote to.
     */
    private void refreshIdpInBackground(final Context context,
                                        final boolean isUserLogin,
                                        final CloudServiceType.Service service,
                                        final ProfileData profileData,
                                        final RepositoryData repositoryData,
                                        final CloudServiceCheckTokenCallbacks callbacks) {
        try {
            boolean isUserLoginCheck = repositoryData.isUserLogin();
            AuthCloudLogin login = new AuthCloudLogin(context, service, isUserLoginCheck);
            login.refreshAccessToken(new MobileApiCallbacks() {
                @Override
                public void onSuccessFully(Object response, Context context1) {
                    Credentials credentials = (Credentials) response;
                    String loginToken = credentials.getAccessToken();
                    Date date = credentials.getExpiresAt();
                    String loginTokenExpireAt = AuthUtils.getFormatDate(date);
                    String refreshToken = credentials.getRefreshToken();
                    // Updates the list field loaded at the start of the check, not the
                    // repositoryData argument, and then persists the whole list.
                    int index = list.getRepositoryFromService(service);
                    list.get(index).setLoginToken(loginToken);
                    list.get(index).setLoginTokenExpireAt(loginTokenExpireAt);
                    list.get(index).setRefreshToken(refreshToken);
                    profileData.setProfileData(sharedPreferences);
                    RepositoryDataUtils.putRepositoryDataList(context1, "repository_data", list);

                    // refresh token completed
                    ProfileData profileData = getProfileData(context1);
                    RepositoryData repositoryData = getRepositoryData(service, context1);
                    doIdpInBackground(context1, service, profileData, repositoryData, callbacks);
                }

                @Override
                public void onFailed(Object response, Context context1) {
                    // A failure without an error code is handled as "401", which offers a logout
                    // for a user login.
                    doSessionOut(context1, isUserLogin, "401");
                }

                @Override
                public void onFailed(Object response, String errMessage, String errCode, Context context1) {
                    doSessionOut(context1, isUserLogin, errCode);
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
            // A synchronous exception while starting the refresh ends the same way as an
            // unauthorized failure.
            doSessionOut(context, isUserLogin, "401");
        }
    }

    /**
     * Requests a new IdP token with the profile's user id and the entry's login token. On success
     * the token and its expiry are saved, then onTokenUpdated is called, then callbacks.onUpdated.
     * A failure is only logged and passed to callbacks.onFailed, with no session-out dialog.
     */
    private void doIdpInBackground(Context context,
                                   final CloudServiceType.Service service,
                                   ProfileData profileData,
                                   RepositoryData repositoryData,
                                   final CloudServiceCheckTokenCallbacks callbacks) {
        String marvelUserId = profileData.getUserId();
        String loginToken = repositoryData.getLoginToken();
        boolean isUserLogin = repositoryData.isUserLogin();
        GetIdpToken getIdpToken = new GetIdpToken(context, marvelUserId, service, isUserLogin, loginToken);
        getIdpToken.registerOnFinishCallBackListener(new MobileApiCallbacks() {
            @Override
            public void onSuccessFully(Object response, Context context1) {
                IdpTokenInfo info = (IdpTokenInfo) response;
                String token = info.getToken();
                String tokenExpireAt = info.getTokenExpireAt();
                saveTokenExpireAt(service, token, tokenExpireAt, context1);
                onTokenUpdated(service, token, tokenExpireAt, context1);
                Log.d(TAG, "onUpdated: servce=" + service.toString());
                callbacks.onUpdated(token);
            }

            @Override
            public void onFailed(Object response, Context context1) {
                if (response != null) {
                    Log.d("failed to get IDP token", response.toString());
                } else {
                    Log.d("failed to get IDP token", "");
                }
                callbacks.onFailed(response);
            }

            @Override
            public void onFailed(Object response, String errMessage, String errCode, Context context1) {
                if (response != null) {
                    Log.d("failed to get IDP token", response.toString());
                } else {
                    Log.d("failed to get IDP token", "");
                }
                callbacks.onFailed(response);
            }

        });
        getIdpToken.execute();
    }

    // Shows the message for the error code; on "401" for a user login, OK logs the user out
    private void doSessionOut(final Context context, final boolean isUserLogin, String errorCode) {
        final String errCode = errorCode;
        // Posted to the main looper because this can run from a background callback, and the
        // dialog must be shown on the UI thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                int valueId = R.string.error_unexpected_server_error_connecting_to_iot_hub;
                // Maps server error codes to messages; any unlisted code keeps the generic
                // server-error message. For example, "38" shows the unsupported-device message and
                // "95" shows the not-connected one.
                switch (errCode) {
                    case "17":
                    case "21":
                        valueId = R.string.error_get_device_info_failed;
                        break;
                    case "20":
                        valueId = R.string.error_nfc_data_empty_or_incorrect;
                        break;
                    case "30":
                    case "38":
                        valueId = R.string.error_unsupported_device_type;
                        break;
                    case "36":
                    case "37":
                    case "59":
                    case "60":
                    case "95":
                        valueId = R.string.error_device_not_connected;
                        break;
                    case "401":
                        valueId = R.string.error_Unauthorized;
                        break;
                    default:
                        break;
                }
                String message = context.getString(valueId);
                Utils.showDialog(context, message, new Utils.DialogCallbacks() {
                    @Override
                    public void onOkClick(DialogInterface dialog, int which) {
                        // Only "401" on a user login logs out. The same code for a service-only
                        // login just closes the dialog.
                        if ("401".equals(errCode) && isUserLogin) {
                            Auth0Login login = new Auth0Login();
                            login.logout(context);
                        }
                    }

                    @Override
                    public void onCancelClick(DialogInterface dialog, int which) {
                    }
                });
            }
        });
    }

    /**
     * Required by CloudServiceCallbacks. The token flow in this class never goes through these
     * methods, so they are left empty.
     */
    @Override
    public void onSuccess(Object response, Context context) {
    }

    @Override
    public void onFailure(Object response, Context context) {
    }

    @Override
    public void onFailure(Object response, String errMessage, String errCode, Context context) {
    }

    /**
     * Called by doIdpInBackground after each saved token and before onUpdated. It is empty here,
     * so it has no effect unless overridden.
     */
    @Override
    public void onTokenUpdated(CloudServiceType.Service service, String token, String tokenExpireAt, Context context) {

    }
}
