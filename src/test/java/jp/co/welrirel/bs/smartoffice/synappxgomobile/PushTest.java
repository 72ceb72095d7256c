/*
 * Checks push messaging end to end: a signed-in user's main screen registers the Firebase token
 * with the notification hub and with the backend, and a message is shown as a dialog while the
 * main screen is in front, or else as a system notification. Messages come in by two paths,
 * FirebaseService.onMessageReceived and NotificationHub.receive, and both must behave the same.
 * The two message tests share two helpers: onlyNotification reads the status bar through
 * Robolectric's NotificationManager shadow, and opensMainScreen follows the notification's pending
 * intent. Order matters in each test: AppDriver.background() must run before the second message,
 * or it would show as a dialog again.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.RemoteMessage;
import com.microsoft.windowsazure.messaging.NotificationHub;
import com.microsoft.windowsazure.messaging.Registration;
import com.microsoft.windowsazure.messaging.notificationhubs.NotificationMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.MainActivity;
import standin.BackendStandIn;

public class PushTest extends AppTest {

    /**
     * The main screen of a signed-in user registers the phone for push: Firebase's token,
     * the notification hub, then the backend; started again, it keeps the hub registration.
     */
    @Test
    public void signedInPhoneRegistersForPush() throws Exception {
        BackendStandIn backend = AppDriver.standIns().backend;
        // Posts to this path are counted twice: once to wait for the first registration, and once
        // to see a second post after the relaunch.
        String registrations = "/marvel/v1/registertonotificationhub";
        AppDriver.standIns().signIn.registerUser("carol@example.com", "user", "waad", true);
        AppDriver.signIn("carol@example.com");
        // The wait below ends at the first post to the registration path, so it needs the services
        // started by the main screen to have run.
        AppDriver.runStartedServices();
        AppDriver.until(() -> !AppDriver.standIns().received(registrations).isEmpty());
        // The same push device id is the key in the backend's pushRegistrations and the second hub
        // tag, which ties the three registrations together.
        String pushId = AppDriver.profile().getPushDeviceId();
        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(AppDriver.context());
        String token = defaults.getString("FCMtoken", null);
        assertNotNull(token);
        assertEquals(token, backend.pushRegistrations.get(pushId));
        // The hub's last registration is taken as the one this sign-in made; its PNS handle must
        // be the Firebase token stored under "FCMtoken".
        List<Registration> hub = NotificationHub.getRegistrations();
        Registration registration = hub.get(hub.size() - 1);
        assertEquals(token, registration.getPNSHandle());
        assertEquals(Arrays.asList("carol@example.com", pushId), registration.getTags());
        assertEquals(registration.getRegistrationId(), defaults.getString("registrationID", null));

        // Taking the count before relaunching means the wait below needs a new post; the hub count
        // check then shows that the relaunch posts to the backend again but adds no hub
        // registration.
        int posts = AppDriver.standIns().received(registrations).size();
        assertEquals(MainActivity.class, AppDriver.launchToScreen().getClass());
        AppDriver.runStartedServices();
        AppDriver.until(() -> AppDriver.standIns().received(registrations).size() > posts);
        assertEquals(hub.size(), NotificationHub.getRegistrations().size());
    }

    /**
     * A push message reaching the app (data or notification payload) shows in a dialog
     * while the main screen is visible, else as a system notification that opens the main screen.
     */
    @Test
    public void firebaseMessageShowsInAppOrAsNotification() throws Exception {
        // This activity is the one the notification must bring back in opensMainScreen.
        Activity main = AppDriver.free();
        // Built directly with Robolectric, so the test calls onMessageReceived itself and Firebase
        // delivers nothing.
        FirebaseService service = Robolectric.buildService(FirebaseService.class).create().get();
        // A data payload whose "message" key holds JSON; closeDialog joins title and message as
        // "title: body", giving "Scan: Your scan was sent.".
        service.onMessageReceived(new RemoteMessage.Builder("123456789012@fcm.googleapis.com")
                .addData("message", "{\"title\":\"Scan\",\"body\":\"Your scan was sent.\"}").build());
        assertEquals("Scan: Your scan was sent.", Screen.closeDialog());

        AppDriver.background();
        Bundle payload = new Bundle();
        // These gcm.n.* keys make the Bundle a RemoteMessage with a notification payload, unlike
        // the data payload above.
        payload.putString("gcm.n.e", "1");
        payload.putString("gcm.n.title", "Copy");
        payload.putString("gcm.n.body", "Your copy is done.");
        service.onMessageReceived(new RemoteMessage(payload));
        // Exactly one notification must exist, so the dialog shown earlier must not also have
        // posted one.
        Notification notification = onlyNotification();
        assertEquals("Copy", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your copy is done.", notification.extras.getString(Notification.EXTRA_TEXT));
        opensMainScreen(notification, main);
    }

    /**
     * Showing push messages, the ones the notification hub delivers itself: the listener the main
     * screen sets shows them in a dialog while it is visible, else as a system notification.
     */
    @Test
    public void hubMessageShowsInAppOrAsNotification() throws Exception {
        Activity main = AppDriver.free();
        String json = "{\"title\":\"Agent\",\"body\":\"The MFP agent was updated.\"}";
        // The hub path carries the same JSON under the "notification" key and reaches the listener
        // the main screen set.
        NotificationHub.receive(AppDriver.context(), new NotificationMessage(Collections.singletonMap("notification", json)));
        assertEquals("Agent: The MFP agent was updated.", Screen.closeDialog());

        AppDriver.background();
        NotificationHub.receive(AppDriver.context(), new NotificationMessage(Collections.singletonMap("notification", json)));
        Notification notification = onlyNotification();
        assertEquals("Agent", notification.extras.getString(Notification.EXTRA_TITLE));
        opensMainScreen(notification, main);
    }

    /** The one notification in the status bar. */
    private static Notification onlyNotification() {
        NotificationManager manager = AppDriver.context().getSystemService(NotificationManager.class);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        // Fails unless exactly one notification was posted.
        assertEquals(1, all.size());
        return all.get(0);
    }

    /** The user taps the notification: the main screen comes back. */
    private static void opensMainScreen(Notification notification, Activity main) {
        // The saved intent shows which activity the pending intent targets.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // An identity check: the intent must bring back the existing main activity, not a new
        // instance.
        assertTrue(AppDriver.start(intent) == main);
    }
}
