/*
 * Runs the Auth0 session for the app: interactive browser login, token renewal from stored
 * credentials, and logout. After a login, claims from the ID token are copied into the shared
 * ProfileData and saved to the MarvelMobile preferences. User-specific settings are reset when the
 * account differs from the previous one. Cloud storages are then set up, with non-enterprise users
 * first fetching an IdP token, and the calling EulaActivity, IntroductionActivity or MainActivity
 * is told to navigate. The fields are filled by login, refreshAccessToken or logout and are read
 * by their callbacks.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.auth0Services;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.auth0.android.Auth0;
import com.auth0.android.Auth0Exception;
import com.auth0.android.authentication.AuthenticationAPIClient;
import com.auth0.android.authentication.AuthenticationException;
import com.auth0.android.authentication.storage.CredentialsManager;
import com.auth0.android.authentication.storage.CredentialsManagerException;
import com.auth0.android.authentication.storage.SecureCredentialsManager;
import com.auth0.android.authentication.storage.SharedPreferencesStorage;
import com.auth0.android.callback.BaseCallback;
import com.auth0.android.jwt.Claim;
import com.auth0.android.jwt.JWT;
import com.auth0.android.provider.AuthCallback;
import com.auth0.android.provider.VoidCallback;
import com.auth0.android.provider.WebAuthProvider;
import com.auth0.android.result.Credentials;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.backend.db.RemoteCloseFiles;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.NetworkUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProfileData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.MarvelApiCallbacks;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.logServices.Logger;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.GetUserIdpToken;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedAuthServices.AuthUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonServices.MobileApiCallbacks;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.EulaActivity;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.IntroductionActivity;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.MainActivity;

public class  Auth0Login {
    private Auth0 auth0;
    /**
     * The activity that started login or logout; callbacks test its concrete type to pick which
     * navigation method to call.
     */
    private Context context;
    /**
     * Shared profile loaded from the MarvelMobile preferences; its changes are persisted only when
     * setProfileData is called.
     */
    private ProfileData profileData;
    private SharedPreferences sharedPreferences;
    private SecureCredentialsManager credentialsManager;
    /**
     * Plain credentials store: login saves into it and refreshAccessToken reads from it, both
     * backed by SharedPreferencesStorage.
     */
    private CredentialsManager manager;

    /**
     * When no network is active, only an error dialog is shown and no navigation callback runs.
     */
    public void login(Context context) {
        this.context = context;

        if (!NetworkUtils.isActiveNetwork(this.context)) {
            Utils.showNetworkErrorDialog(this.context, this.context.getString(R.string.msg_network_failure));
            return;
        }

        auth0 = new Auth0(this.context);
        sharedPreferences = this.context.getSharedPreferences("MarvelMobile", Context.MODE_PRIVATE);
        profileData = ProfileData.getInstance(sharedPreferences);
        auth0.setLoggingEnabled(false);
        auth0.setOIDCConformant(true);

        AuthenticationAPIClient client = new AuthenticationAPIClient(auth0);
        credentialsManager = new SecureCredentialsManager(this.context, new AuthenticationAPIClient(auth0), new SharedPreferencesStorage(this.context));
        manager = new CredentialsManager(client, new SharedPreferencesStorage(this.context));

        Map<String, Object> parameters = new HashMap<>();
        // One random UUID is sent both as the standard state and as x_state, so both carry the
        // same value for this attempt.
        String state = UUID.randomUUID().toString();
        parameters.put("state", state);
        parameters.put("x_state", state);
        parameters.put("prompt", "login");
        // ms_scope and gw_scope are extra authorize parameters passed through as given; the Auth0
        // scope itself is set separately by withScope below.
        parameters.put("ms_scope", "openid,profile,email,offline_access,Team.ReadBasic.All,Files.ReadWrite.All,Calendars.ReadWrite.Shared,Sites.Read.All,User.ReadBasic.All,People.Read");
        parameters.put("gw_scope", "https://www.googleapis.com/auth/userinfo.profile, https://www.googleapis.com/auth/calendar.readonly, https://www.googleapis.com/auth/calendar.events, https://www.googleapis.com/auth/directory.readonly, https://www.googleapis.com/auth/drive");

        // start casts the context to Activity, so login must be called with an Activity.
        WebAuthProvider.login(auth0).withScheme("jp.co.welrirel.bs.smartoffice.synappxgomobile")
                .withParameters(parameters)
                .withAudience("https://api.example")
                .withScope("openid offline_access email profile")
                .start((Activity) this.context, new AuthCallback() {
                    // Both failure callbacks navigate the same way; a context that is none of the
                    // three activities gets no navigation at all.
                    @Override
                    public void onFailure(final Dialog dialog) {
                        if (Auth0Login.this.context instanceof EulaActivity) {
                            ((EulaActivity)Auth0Login.this.context).authFailedNavigation();
                        }

                        if (Auth0Login.this.context instanceof IntroductionActivity) {
                            ((IntroductionActivity)Auth0Login.this.context).authFailedNavigation();
                        }

                        if (Auth0Login.this.context instanceof MainActivity) {
                            ((MainActivity)Auth0Login.this.context).authFailedNavigation();
                        }
                    }

                    @Override
                    public void onFailure(AuthenticationException error) {
                        if (Auth0Login.this.context instanceof EulaActivity) {
                            ((EulaActivity)Auth0Login.this.context).authFailedNavigation();
                        }

                        if (Auth0Login.this.context instanceof IntroductionActivity) {
                            ((IntroductionActivity)Auth0Login.this.context).authFailedNavigation();
                        }

                        if (Auth0Login.this.context instanceof MainActivity) {
                            ((MainActivity)Auth0Login.this.context).authFailedNavigation();
                        }
                    }

                    @Override
                    public void onSuccess(Credentials credentials) {
                        // Credentials are stored first so that refreshAccessToken can later read
                        // and renew them.
                        manager.saveCredentials(credentials);
                        // Fills and saves the profile from the ID token; the email it stores is
                        // what the same-user check below compares against.
                        auth0Response(credentials);
                        boolean isSameUserLoggedIn = false;
                        Utils.getMfpConfig(Auth0Login.this.context, sharedPreferences, profileData);

                        // The same-user check must run before cloudStorageValidation, which
                        // overwrites the previous login name with the current email; checked
                        // afterwards, a different user would look the same. Case is ignored, and a
                        // null previous name counts as a different user.
                        if (profileData.getPreviousLoignName() != null
                                && profileData.getPreviousLoignName().equalsIgnoreCase(profileData.getEmail())) {
                            isSameUserLoggedIn = true;
                        } else {
                            // For a new or different user, document sharing falls back to
                            // view-only, and the stored MFA token, meeting start id and meeting
                            // device data are cleared.
                            profileData.setShareGDocOption("viewonly");
                            profileData.setShareToDisplaySetup(profileData.getShareGDocOption());
                            profileData.setMfaToken("");
                            profileData.setProfileData(sharedPreferences);
                            profileData.setMeetStartId("");
                            Utils.saveMeetingDeviceDataItem(Auth0Login.this.context, null, "");
                        }

                        cloudStorageValidation(Auth0Login.this.context);
                        boolean finalIsSameUserLoggedIn = isSameUserLoggedIn;

                        if (!Utils.isEnterpriseUser(Auth0Login.this.context)) {
                            //Non-enterprise users fetch the IdP token before cloud storages are set up
                            getIdpTokenAndDispatch(Auth0Login.this.context, finalIsSameUserLoggedIn);
                        } else {
                            // Enterprise users get cloud storages set up at once, from the profile
                            // already filled by auth0Response.
                            AuthUtils.UserLogin userLogin = AuthUtils.getUserLogin(profileData);
                            AuthUtils.setUpCloudStorages(Auth0Login.this.context, profileData, userLogin, true);
                            dispatchToActivity(Auth0Login.this.context, finalIsSameUserLoggedIn);
                        }
                    }
                });
    }


    //Fetch the user's IdP token, then set up cloud storages
    //and dispatch to the calling activity
    public void getIdpTokenAndDispatch(Context context, boolean isSameUserLoggedIn) {
        // Reads the access token from profileData, so login or refreshAccessToken must have filled
        // the profile first. Cloud storage setup and navigation happen only in the response
        // callback, after the token request finishes, and the response object is not inspected.
        GetUserIdpToken getUserIdpToken = new GetUserIdpToken(context, profileData.getAuth0Token());
        getUserIdpToken.registerOnFinishCallBackListener(new MarvelApiCallbacks() {
            @Override
            public void onResponse(Object object, Context context) {
                AuthUtils.UserLogin userLogin = AuthUtils.getUserLogin(profileData);
                AuthUtils.setUpCloudStorages(context, profileData, userLogin, true);
                dispatchToActivity(context, isSameUserLoggedIn);
            }
        });

        getUserIdpToken.execute();
    }

    /**
     * The flag passed on is inverted, so true means a new or different user; MainActivity receives
     * no flag.
     */
    private void dispatchToActivity(Context context, boolean isSameUserLoggedIn) {
        if (context instanceof EulaActivity) {
            ((EulaActivity)context).navigationSetup(!isSameUserLoggedIn);
        } else if (context instanceof IntroductionActivity){
            ((IntroductionActivity)context).navigationSetup(profileData, context, !isSameUserLoggedIn);
        } else if (context instanceof MainActivity){
            ((MainActivity)context).auth0NavigationSetup(profileData, context);
        } else {
            // Any other context is cast to Activity, and navigation runs on its UI thread through
            // a newly created IntroductionActivity instance.
            final boolean finalIsSameUserLoggedIn = !isSameUserLoggedIn;
            (((Activity) context)).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new IntroductionActivity().navigationSetup(profileData, context, finalIsSameUserLoggedIn);
                }
            });
        }
    }

    /**
     * Reads the stored credentials; the Auth0 CredentialsManager renews an expired access token
     * with the stored refresh token before onSuccess. The new tokens and claims are written into
     * the profile and saved, and then the listener is called.
     */
    public void refreshAccessToken(Context context, MobileApiCallbacks onFinishCallBackListener) {
        auth0 = new Auth0(context);
        auth0.setOIDCConformant(true);
        sharedPreferences = context.getSharedPreferences("MarvelMobile", Context.MODE_PRIVATE);
        profileData = ProfileData.getInstance(sharedPreferences);
        CredentialsManager credentialsManagers = new CredentialsManager(new AuthenticationAPIClient(auth0), new SharedPreferencesStorage(context));
        manager = credentialsManagers;

        credentialsManagers.getCredentials(new BaseCallback <Credentials, CredentialsManagerException>() {
            @Override
            public void onSuccess(Credentials credentials) {
                Logger.log(Logger.Level.Info, Auth0Login.this, "Access Token refreshed");
                JWT jwt= new JWT(credentials.getIdToken());
                // Claims use namespaced keys, except the standard sub.
                final String role = jwt.getClaim("https://marvel.sharp.com/role").asString();
                final String cardNumber = jwt.getClaim("https://marvel.sharp.com/cardNumber").asString();
                final String subAccountId = jwt.getClaim("sub").asString();
                Claim license = jwt.getClaim("https://marvel.sharp.com/license");
                // The license claim is turned into a Gson tree, and the mtg flag is read from its
                // value member.
                JsonObject responseJson = new Gson().toJsonTree(license).getAsJsonObject();
                Boolean mtgLicense = responseJson.get("value").getAsJsonObject().get("mtg").getAsBoolean();
                final String userType = jwt.getClaim("https://marvel.sharp.com/userType").asString();
                final String homeDomain = jwt.getClaim("https://marvel.sharp.com/homeDomain").asString();
                final String provider = jwt.getClaim("https://marvel.sharp.com/provider").asString();

                // Licensed users whose provider is not auth0 keep their saved meeting preferences;
                // everyone else is forced to AlwaysShare, with sleep control and file upload off.
                if (mtgLicense && !provider.equals("auth0")) {
                    profileData.setMeetShareSetup(profileData.getMeetShareSetup());
                    profileData.setMeetControlSleep(profileData.getMeetControlSleep());
                    profileData.setMeetUploadFilesRequired(profileData.getMeetUploadFilesRequired());
                } else {
                    profileData.setIsMeetShareSetup(true);
                    profileData.setMeetShareSetup("AlwaysShare");
                    profileData.setMeetControlSleep(false);
                    profileData.setMeetUploadFilesRequired(false);
                }

                profileData.setWriteEmail(true);
                profileData.setUserType(userType);
                profileData.setHomeDomain(homeDomain);
                profileData.setIsMeetingLicense(mtgLicense);

                profileData.setIdCardNumber(cardNumber);

                profileData.setAuth0Token(credentials.getAccessToken());
                profileData.setRefreshToken(credentials.getRefreshToken());
                profileData.setIdToken(credentials.getIdToken());
                // The expiry is stored as the text of Date.toString.
                String expiredStr= credentials.getExpiresAt().toString();
                profileData.setTokenExpiryDate(expiredStr);

                // The stored role is compared, ignoring case, before it is overwritten, so
                // roleModified says whether the role changed since the last save.
                if (profileData.getRole().equalsIgnoreCase(role)) {
                    profileData.setRoleModified(false);
                } else {
                    profileData.setRoleModified(true);
                }

                profileData.setRole(role);
                profileData.setAuth0SubAccountID(subAccountId);

                // All profile changes are saved before the listener runs, so the listener sees
                // persisted data.
                profileData.setProfileData(sharedPreferences);

                onFinishCallBackListener.onSuccessFully(credentials, context);
            }

            @Override
            public void onFailure(CredentialsManagerException error) {
                //there was an error
                error.getMessage();
                // On failure the profile is left untouched and the error goes straight to the
                // listener.
                onFinishCallBackListener.onFailed(error, context);
            }
        });
    }

    /**
     * Local user data and the stored credentials are cleared whether the web logout succeeds or
     * fails, so the device is always signed out.
     */
    public void logout(Context context) {
        this.context = context;
        sharedPreferences = context.getSharedPreferences("MarvelMobile", Context.MODE_PRIVATE);
        profileData = ProfileData.getInstance(sharedPreferences);
        auth0 = new Auth0(context);
        auth0.setOIDCConformant(true);
        // Credentials are cleared before the browser logout starts, so they are gone whatever that
        // flow reports.
        new CredentialsManager(new AuthenticationAPIClient(auth0), new SharedPreferencesStorage(context)).clearCredentials();
        WebAuthProvider.logout(auth0)
                .withScheme( "jp.co.welrirel.bs.smartoffice.synappxgomobile")
                .start(this.context, new VoidCallback() {
                    @Override
                    public void onSuccess(Void payload) {
                        Logger.log(Logger.Level.Info, Auth0Login.this, "User logged out");
                        // User data is cleared in onFailure as well; in both cases only
                        // MainActivity is told to navigate.
                        profileData.clearUserData(sharedPreferences);
                        Log.d("logout Success", "Success");

                        if (Auth0Login.this.context instanceof MainActivity) {
                            ((MainActivity)Auth0Login.this.context).auth0LogoutNavigation();
                        }
                    }

                    @Override
                    public void onFailure(Auth0Exception error) {
                        profileData.clearUserData(sharedPreferences);

                        if (Auth0Login.this.context instanceof MainActivity) {
                            ((MainActivity)Auth0Login.this.context).auth0LogoutNavigation();
                        }

                        Log.d("logout failed", "Failed");
                    }
                });
    }

    /**
     * Copies identity, license and token data from a fresh login into the profile and saves it. It
     * runs before the previous login name is updated, so its same-user check still sees the prior
     * account.
     */
    private void auth0Response(Credentials credentials) {
        profileData.setAuth0Token(credentials.getAccessToken());
        profileData.setIdToken(credentials.getIdToken());
        JWT jwt= new JWT(credentials.getIdToken());
        String email = jwt.getClaim("https://marvel.sharp.com/email").asString();

        if (email == null) {
            email = jwt.getClaim("email").asString();
        }

        String name = jwt.getClaim("name").asString();
        String picture = jwt.getClaim("picture").asString();
        String role = jwt.getClaim("https://marvel.sharp.com/role").asString();
        String userId = jwt.getClaim("sub").asString();
        String connection = jwt.getClaim("https://marvel.sharp.com/connection").asString();
        String provider = jwt.getClaim("https://marvel.sharp.com/provider").asString();
        String expiredStr= credentials.getExpiresAt().toString();
        String cardNumber = jwt.getClaim("https://marvel.sharp.com/cardNumber").asString();
        String subAccountId = jwt.getClaim("sub").asString();
        Claim license = jwt.getClaim("https://marvel.sharp.com/license");
        JsonObject responseJson = new Gson().toJsonTree(license).getAsJsonObject();
        Boolean mtgLicense = responseJson.get("value").getAsJsonObject().get("mtg").getAsBoolean();
        String userType = jwt.getClaim("https://marvel.sharp.com/userType").asString();
        String homeDomain = jwt.getClaim("https://marvel.sharp.com/homeDomain").asString();

        Logger.log(Logger.Level.Info, this, "User " + email + " logged in");

        profileData.setWriteEmail(true);
        profileData.setUserType(userType);
        profileData.setHomeDomain(homeDomain);
        profileData.setIsMeetingLicense(mtgLicense);
        Boolean isSameUserLoggedIn = false;

        // A null previous name, as on a first login, leaves isSameUserLoggedIn false.
        if (profileData.getPreviousLoignName() != null) {
            isSameUserLoggedIn = profileData.getPreviousLoignName().equalsIgnoreCase(email);
        }

        // "auth0".equals is null-safe: a missing provider claim counts as a provider other than
        // auth0, so a licensed user goes through resetMeetingPreference.
        if (mtgLicense && !"auth0".equals(provider)) {
            profileData.setMeetShareSetup(profileData.getMeetShareSetup());
            resetMeetingPreference(isSameUserLoggedIn);
        } else {
            profileData.setIsMeetShareSetup(true);
            profileData.setMeetShareSetup("AlwaysShare");
            profileData.setMeetControlSleep(false);
            profileData.setMeetUploadFilesRequired(false);
        }

        profileData.setIdCardNumber(cardNumber);
        profileData.setEmail(email);
        profileData.setUserName(name);
        profileData.setPictureURL(picture);
        profileData.setRole(role);

        if (profileData.getRole() == null || profileData.getRole().equals("") || profileData.getRole().equalsIgnoreCase("As per Auth0")) {
            profileData.setRole(role);
        }

        profileData.setUserId(userId);

        // A missing provider claim keeps whatever provider was stored before.
        if (provider != null){
            profileData.setAuth0Provider(provider);
        }

        profileData.setTokenExpiryDate(expiredStr);
        profileData.setMarvelConnection(connection);
        profileData.setRefreshToken(credentials.getRefreshToken());
        profileData.setAuth0SubAccountID(subAccountId);
        // The service type is reset to empty on every login.
        profileData.setServiceType("");
        profileData.setProfileData(sharedPreferences);
    }

    /**
     * For the same user, sleep control and upload settings are set again to their current values.
     * For a different user, meeting sharing becomes AlwaysMeet with both options on. auth0Response
     * calls this only for licensed users whose provider is not auth0.
     */
    public void resetMeetingPreference(Boolean isSameUserLoggedIn) {
        if (isSameUserLoggedIn) {
            profileData.setMeetControlSleep(profileData.getMeetControlSleep());
            profileData.setMeetUploadFilesRequired(profileData.getMeetUploadFilesRequired());
        } else {
            profileData.setMeetShareSetup("AlwaysMeet");
            profileData.setMeetControlSleep(true);
            profileData.setMeetUploadFilesRequired(true);
        }
    }

    /**
     * Acts only when a previous login name exists and differs from the current email, ignoring
     * case. It then removes the old user's cloud storage settings and stored files, resets the web
     * conference, and records the current provider and email as the previous login. With no
     * previous name, nothing is recorded here.
     */
    private void cloudStorageValidation(Context context) {
        if (profileData.getPreviousLoignName() != null
                && !profileData.getPreviousLoignName().equalsIgnoreCase(profileData.getEmail())) {
            //A different user logged in previously, so clear the cloud storage settings and files
            new AuthUtils().clearCloudStorageSettings(context);
            new RemoteCloseFiles(context).deleteAll();
            //Reset previous web conference
            profileData.setWebConference("");
            profileData.setPreviousLoginAuthProvider(profileData.getAuth0Provider());
            profileData.setPreviousLoignName(profileData.getEmail());
        }
    }
}
