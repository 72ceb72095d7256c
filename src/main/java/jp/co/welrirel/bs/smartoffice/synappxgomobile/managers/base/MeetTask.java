/*
 * Base for background tasks that need both a valid login token and an IdP token before their work
 * runs. doInBackground tries the shortest route first. A stored, unexpired IdP token lets
 * doInBackgroundImpl run at once. Otherwise an unexpired login token is exchanged through
 * GetAndStoreIdpToken, and an expired one is first refreshed through Auth0Login. A missing refresh
 * token or failed refresh logs the user out on the main thread without a message. A failed
 * exchange is reported to the listener set with registerOnFinishCallBackListener.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProfileData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProgressDialogUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.auth0Services.Auth0Login;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.GetAndStoreIdpToken;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedAuthServices.AuthUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonServices.MobileApiCallbacks;

public abstract class MeetTask extends MarvelAsyncTask {

    protected SharedPreferences sharedPreferences;
    protected ProgressDialogUtils progressDialogUtils;
    protected MobileApiCallbacks onFinishCallBackListener;
    protected ProfileData profileData;
    protected String authToken;
    public MeetTask(Context context) {
        // needAuth is always true for these tasks.
        super(context, true);
        sharedPreferences = context.getSharedPreferences("MarvelMobile", Context.MODE_PRIVATE);
        profileData = ProfileData.getInstance(sharedPreferences);
    }
    @Override
    protected Object doInBackground(final Object[] objects) {

        // Checking for IDP token expiry
        if (profileData.getIdpTokenExpireAt()!=null&&!profileData.getIdpTokenExpireAt().isEmpty()&&!AuthUtils.isTokenExpired(profileData.getIdpTokenExpireAt())) {
            doInBackgroundImpl(objects);
        } else {
            // Checking for Auth0 token expiry
            boolean isTokenExpired = AuthUtils.isTokenExpired(profileData.getTokenExpiryDate());
            if (!isTokenExpired) {
                getIdpToken(objects);
            } else if (profileData.getRefreshToken()!=null) {
                    try {
                        Auth0Login auth0Login = new Auth0Login();
                        auth0Login.refreshAccessToken(context, new MobileApiCallbacks() {
                            @Override
                            public void onSuccessFully(Object response, Context context) {
                                // authToken is reloaded from profileData, but getIdpToken reads
                                // the login token from profileData directly rather than from this
                                // field.
                                authToken = profileData.getAuth0Token();
                                getIdpToken(objects);
                            }

                            @Override
                            public void onFailed(Object response, Context context) {
                                // Refresh failures end the session silently; unlike MarvelTask, no
                                // error message is shown.
                                doSessionOut();
                            }

                            @Override
                            public void onFailed(Object response, String errorMessage, String errorCode, Context context) {
                                doSessionOut();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        doSessionOut();
                    }

            } else {
                doSessionOut();
            }
        }
        return null;
    }

    /**
     * Creates a new GetAndStoreIdpToken with the stored login token and runs it; the subclass work
     * continues only from its success callback.
     */
    private void getIdpToken(final Object[] objects){
        GetAndStoreIdpToken getAndStoreIdpToken  = new GetAndStoreIdpToken(this.context,profileData.getAuth0Token());
        getAndStoreIdpToken.registerOnFinishCallBackListener(new MobileApiCallbacks() {
            @Override
            public void onSuccessFully(Object response, Context context) {
                doInBackgroundImpl(objects);
            }

            @Override
            public void onFailed(Object response, Context context) {
                // The listener is used without a null check, so one must be registered before this
                // task runs or a failed exchange throws NullPointerException; only the response
                // and context are forwarded, dropping the message and code.
                onFinishCallBackListener.onFailed(response,context);
            }

            @Override
            public void onFailed(Object response, String errorMessage, String errorCode, Context context) {
                onFinishCallBackListener.onFailed(response,context);
            }
        });
        getAndStoreIdpToken.execute();
    }

    protected abstract Object doInBackgroundImpl(Object[] objects);

    @Override
    public void registerOnFinishCallBackListener(MobileApiCallbacks listener){
        this.onFinishCallBackListener = listener;
    }

    /**
     * Hides any progress dialog a subclass set, then logs out on the main thread with no message
     * shown.
     */
    private void doSessionOut() {
        if (progressDialogUtils != null)
            progressDialogUtils.hideProgressDialog();
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Auth0Login auth0Login = new Auth0Login();
                auth0Login.logout(context);
            }
        });
    }
}
