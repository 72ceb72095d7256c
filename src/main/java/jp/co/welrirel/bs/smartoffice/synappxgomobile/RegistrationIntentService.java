/*
 * Obtains the device's Firebase messaging token on a worker thread, registers it with an Azure
 * Notification Hub when needed, and then registers it with a backend FCM v1 endpoint.
 * onHandleIntent waits for the token and compares it with the registrationID and FCMtoken kept in
 * the default preferences. It registers again when no registration exists or the token has
 * changed. getPushID supplies a per-device UUID that is created once and kept in ProfileData,
 * which is backed by the MarvelMobile preferences. RegisterFCMV1 then sends the token and push id
 * with the profile's auth token, and its callbacks only log the outcome.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.microsoft.windowsazure.messaging.NotificationHub;

import java.util.UUID;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProfileData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.MarvelApiCallbacks;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.logServices.Logger;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.FCMv1RegistrationTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.MainActivity;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";
    /**
     * Written both by the success listener and by the awaited result; it stays null if fetching
     * the token fails.
     */
    String FCM_token = null;
    private NotificationHub hub;
    private SharedPreferences sharedPreferences;
    private ProfileData profileData;

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Holds the hub registration id and the last registered token, apart from the MarvelMobile
        // file used by ProfileData.
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        this.sharedPreferences = this.getSharedPreferences("MarvelMobile", Context.MODE_PRIVATE);
        profileData = ProfileData.getInstance(this.sharedPreferences);
        try {
            // The token arrives asynchronously; this worker thread waits for the task to complete
            // before FCM_token is used.
            Task<InstanceIdResult> tokenTask = FirebaseInstanceId.getInstance().getInstanceId();
            // Inside this listener, sharedPreferences means the local default-preferences object
            // above, because the local variable shadows the field.
            tokenTask.addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult instanceIdResult) {
                    FCM_token = instanceIdResult.getToken();
                    profileData.setFcmToken(FCM_token);
                    profileData.setProfileData(sharedPreferences);
                    Log.d(TAG, "FCM Registration Token: " + FCM_token);
                }
            });
            // Tasks.await blocks until the task completes and throws if the task failed, which
            // jumps past all hub steps to the catch.
            FCM_token = Tasks.await(tokenTask).getToken();
            String regID = sharedPreferences.getString("registrationID", null);
            // No registration id has been stored yet, so a new hub registration is made.
            if (regID == null) {
                NotificationHub hub = new NotificationHub(NotificationSettings.HubName,
                        NotificationSettings.HubListenConnectionString, this);

                Log.d(TAG, "Attempting a new registration with NH using FCM token : " + FCM_token);
                // The email and push id are passed as tags with the token; on a first run
                // getPushID may create and save the push id here.
                regID = hub.register(FCM_token, profileData.getEmail(), getPushID()).getRegistrationId();

                Log.d(TAG, "New NH Registration Successfully - RegId : " + regID + "\nFCM_token: " + FCM_token + "\nUUID: " + profileData.getPushDeviceId());
                // Storing both values is what lets a later run with the same token take the
                // already-registered branch.
                sharedPreferences.edit().putString("registrationID", regID).apply();
                sharedPreferences.edit().putString("FCMtoken", FCM_token).apply();

                Logger.log("FCM TOKEN", FCM_token);
                Logger.log("registrationID", regID);
                Log.d("FCM TOKEN", FCM_token);
                Log.d("registrationID", regID);
            } else if (!sharedPreferences.getString("FCMtoken", "").equals(FCM_token)) {
                NotificationHub hub = new NotificationHub(NotificationSettings.HubName,
                        NotificationSettings.HubListenConnectionString, this);
                Log.d(TAG, "NH Registration refreshing with token : " + FCM_token);
                regID = hub.register(FCM_token, profileData.getEmail(), getPushID()).getRegistrationId();

                Log.d(TAG, "New NH Registration Successfully - RegId : " + regID + "\nFCM_token: " + FCM_token + "\nUUID: " + profileData.getPushDeviceId());
                sharedPreferences.edit().putString("registrationID", regID).apply();
                sharedPreferences.edit().putString("FCMtoken", FCM_token).apply();

            } else {
                // The stored id and token match the current ones, so the hub is not contacted.
                Log.e(TAG, "Previously Registered Successfully - RegId : " + regID + "\nFCM_token: " + FCM_token + "\nUUID: " + profileData.getPushDeviceId());
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to complete registration", e);
        }
        // Both branches make the same call, so the FCM v1 registration runs after every pass, even
        // when the hub step threw.
        boolean visible = MainActivity.isVisible;
        if (visible) {
            RegisterFCMV1(FCM_token, profileData.getPushDeviceId());
            return;
        } else {
            RegisterFCMV1(FCM_token, profileData.getPushDeviceId());
            return;
        }
    }

    private String getPushID() {
        // Treats null and empty alike; a new random UUID is saved together with the current token,
        // so later calls return the same id.
        if (profileData.getPushDeviceId() == null || profileData.getPushDeviceId().isEmpty()) {
            UUID uuid = UUID.randomUUID();
            profileData.setPushDeviceId(uuid.toString());
            profileData.setFcmToken(FCM_token);
            profileData.setProfileData(sharedPreferences);
        }
        return profileData.getPushDeviceId();
    }

    public void RegisterFCMV1(final String FcmToken, final String PushId) {
        // The profile's auth token goes with the request, and the callback is attached before
        // execute starts the task.
        FCMv1RegistrationTask fcMv1DeregistrationTask = new FCMv1RegistrationTask(this, profileData.getAuth0Token(), FcmToken, PushId);
        fcMv1DeregistrationTask.registerOnFinishCallBackListener( new MarvelApiCallbacks()
        {
            @Override
            public void onResponse(Object data, Context context) {
                Log.d("FCM V1 Registration API Success ", data.toString());
            }

            @Override
            public void onError(Object data, String errorCode, String errorMessage, Context context) {
                // A null error payload logs an empty message instead of calling toString on null.
                if (data != null)
                {
                    Log.d("FCM V1 Registration API failed", data.toString());
                }
                else
                {
                    Log.d("FCM V1 Registration API failed", "");
                }
            }
        } );
        fcMv1DeregistrationTask.setHandleErrors(false);
        fcMv1DeregistrationTask.execute();
    }
}
