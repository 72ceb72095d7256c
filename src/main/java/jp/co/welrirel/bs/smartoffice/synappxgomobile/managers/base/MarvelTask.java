/*
 * Base for background tasks that need a valid access token before their work runs. doInBackground
 * checks the stored token expiry. If the token is still valid, it calls the subclass's
 * doInBackgroundImpl directly. If the token has expired, it asks Auth0Login to refresh it and
 * copies the new token into authToken before running the work. When there is no refresh token or
 * the refresh fails, doSessionOut hides any progress dialog, maps the error code to a message,
 * logs it and shows a dialog whose OK button logs the user out.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProfileData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProgressDialogUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.auth0Services.Auth0Login;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.logServices.Logger;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedAuthServices.AuthUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonServices.MobileApiCallbacks;

public abstract class MarvelTask extends MarvelAsyncTask {

    /**
     * Holds the token passed to the constructor until a refresh succeeds, when it is replaced with
     * the token stored in profileData, so a subclass reading it inside doInBackgroundImpl sees the
     * refreshed value.
     */
    protected String authToken;

    protected ProfileData profileData;

    /**
     * Never assigned here; doSessionOut hides it only when a subclass has set it, so leaving it
     * null is allowed.
     */
    protected ProgressDialogUtils progressDialogUtils;

    protected SharedPreferences sharedPreferences;

    public MarvelTask(Context context, String token, boolean needAuth) {
        super(context, needAuth);
        this.authToken = token;
        // this.context is the field filled by the superclass constructor, which has already run;
        // MeetTask opens the same preference file, so both bases read the same stored profile.
        sharedPreferences = this.context.getSharedPreferences("MarvelMobile", Context.MODE_PRIVATE);
        profileData = ProfileData.getInstance(sharedPreferences);
    }

    @Override
    protected Object doInBackground(final Object[] objects) {
        // Expiry comes from profileData, not from the token passed in, so a fresh authToken with a
        // stale stored expiry still triggers a refresh.
        boolean isTokenExpired = AuthUtils.isTokenExpired(profileData.getTokenExpiryDate());
        if (isTokenExpired) {
            if (profileData.getRefreshToken()!=null) {
                try {
                    Auth0Login auth0Login = new Auth0Login();
                    // On success the refreshed token is read back from profileData before the
                    // subclass work runs, and both failure callbacks end the session instead of
                    // running the work.
                    auth0Login.refreshAccessToken(context, new MobileApiCallbacks() {
                        @Override
                        public void onSuccessFully(Object obj, Context unifiedCallbackContext) {
                            authToken = profileData.getAuth0Token();
                            doInBackgroundImpl(objects);
                        }

                        @Override
                        public void onFailed(Object obj, Context unifiedCallbackContext) {
                            doSessionOut("401");
                        }

                        @Override
                        public void onFailed(Object obj, String errorMessage, String errorCode, Context context) {
                            // The refresh call's error code goes straight into the message
                            // mapping, so its value decides which dialog text appears.
                            doSessionOut(errorCode);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    doSessionOut("401");
                }

            } else {
                doSessionOut("401");
            }
        } else {
            doInBackgroundImpl(objects);
        }
        // Every path returns null, so a value returned by doInBackgroundImpl does not become the
        // task's result.
        return null;
    }

    /**
     * Runs only once a valid or refreshed token is available, and after a refresh it is called
     * from the refresh callback rather than directly within doInBackground.
     */
    protected abstract Object doInBackgroundImpl(Object[] objects);

    protected void doSessionOut(String errorCode) {
        if (progressDialogUtils != null)
            progressDialogUtils.hideProgressDialog();
        // Posting to the main looper runs the message lookup, logging and dialog on the main
        // thread, whatever thread called this method.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Fallback message kept for any code not matched below.
                int messageId = R.string.error_unexpected_server_error_connecting_to_iot_hub;

                // Switching on a null String throws NullPointerException, so errorCode must be
                // non-null; for example "59" selects the device-not-connected message, while "32"
                // falls through to default and keeps the fallback.
                switch (errorCode) {
                    case "401":
                        messageId = R.string.error_Unauthorized;
                        break;
                    case "20":
                        messageId = R.string.error_nfc_data_empty_or_incorrect;
                        break;
                    case "21":
                    case "17":
                        messageId = R.string.error_get_device_info_failed;
                        break;
                    case "30":
                    case "38":
                        messageId = R.string.error_unsupported_device_type;
                        break;
                    case "36":
                    case "37":
                    case "59":
                    case "60":
                    case "95":
                        messageId = R.string.error_device_not_connected;
                        break;
                    case "55":
                        messageId = R.string.error_unsupported_device_action;
                        break;
                    // These listed codes do nothing beyond the default branch, so they keep the
                    // fallback message.
                    case "32":
                    case "42":
                    case "46":
                    case "40":
                    case "44":
                    case "34":
                    default: //with unhandled error codes
                        // NOP
                }
                String errorMsg = context.getString(messageId);

                Logger.log(Logger.Level.Error, MarvelTask.this,
                        "Error calling Marvel API,  error code " + errorCode + " message " + errorMsg);

                // Exceptions from showing the dialog are only printed; because logout happens only
                // from the dialog's OK button, the session then stays open.
                try {
                    Utils.showDialog(context, errorMsg, new Utils.DialogCallbacks() {
                        @Override
                        public void onOkClick(DialogInterface dialog, int which) {
                            // Logout happens only when the user confirms with OK; cancel leaves
                            // the session as it is.
                            Auth0Login auth0Login = new Auth0Login();
                            auth0Login.logout(context);
                        }

                        @Override
                        public void onCancelClick(DialogInterface dialog, int which) {
                        }
                    });
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        });
    }
}
