package standin;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for Firebase's token server: a Robolectric shadow of
 * {@code FirebaseInstanceId.getInstanceId()}, the call that returns the app instance's push token.
 * On a phone the token comes from Google Play services, which asks Firebase's servers; neither is
 * on this machine. Here each FirebaseInstanceId (one per FirebaseApp, so one per app process) is
 * issued an instance id and a token of its own, the same on every call, as the server does while
 * the token is valid. FirebaseApp and FirebaseInstanceId themselves are Firebase's own, set up
 * from the app's resources and manifest. Registered in src/test/resources/robolectric.properties.
 */
@Implements(FirebaseInstanceId.class)
public class ShadowFirebaseInstanceId {

    private InstanceIdResult result;

    @Implementation
    protected synchronized Task<InstanceIdResult> getInstanceId() {
        if (result == null) {
            String id = SignInStandIn.randomId().substring(0, 11);
            String token = id + ":APA91b" + SignInStandIn.randomId() + SignInStandIn.randomId();
            result = new InstanceIdResult() {
                @Override
                public String getId() {
                    return id;
                }

                @Override
                public String getToken() {
                    return token;
                }
            };
        }
        return Tasks.forResult(result);
    }
}
