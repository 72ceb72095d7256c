/*
 * Tests the notification settings page for a building admin. openNotifications places push
 * subscriptions in the backend for the user, signs in, and opens Settings and then Notifications.
 * One test reads the switches and saves a change. The other turns app notifications off, then
 * checks that a switch is rejected and that the app leads to the system's notification settings.
 * Both tests count the requests the server has received before the tap, so that
 * AdminDriver.received sees only the requests the tap caused.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.CompoundButton;

import org.json.JSONObject;
import org.junit.Test;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProfileData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.MobileNotificationFragment;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.SettingsMainFragment;

public class NotificationSettingsTest extends AppTest {

    /** Signs a building admin in whose push subscriptions are as given, and opens Notifications. */
    private static Activity openNotifications(String email, boolean errors, boolean complete, boolean ready)
            throws Exception {
        standin.StandInServer s = AppDriver.standIns();
        // The user is registered with role BA, provider waad and no meeting licence.
        s.signIn.registerUser(email, "BA", "waad", false);
        // The email channel is set all off, so only the push flags vary between tests.
        JSONObject none = new JSONObject().put("agentErrors", "disabled").put("agentUpdateComplete", "disabled")
                .put("agentUpdateReady", "disabled");
        JSONObject push = new JSONObject().put("agentErrors", state(errors)).put("agentUpdateComplete", state(complete))
                .put("agentUpdateReady", state(ready));
        // Seeded before sign-in, so the page reads these values as soon as it opens.
        s.backend.subscriptions.put(email, new JSONObject().put("email", none).put("push", push));
        Activity main = AppDriver.signIn(email);
        Screen.openSettings(main);
        Screen.await(main, SettingsMainFragment.class);
        AppDriver.tap(main, R.id.ll_notifications);
        Screen.await(main, MobileNotificationFragment.class);
        return main;
    }

    /**
     * Turns a flag into the strings the backend stores, for example true gives "enabled".
     */
    private static String state(boolean on) {
        return on ? "enabled" : "disabled";
    }

    /**
     * findViewById infers CompoundButton here, so an id of another view type would throw a
     * ClassCastException.
     */
    private static CompoundButton button(Activity main, int id) {
        return main.findViewById(id);
    }

    /**
     * The three switches show the push subscriptions the backend holds; turning one on
     * saves it there and in the profile.
     */
    @Test
    public void switchesLoadAndSave() throws Exception {
        // errors on, complete off and ready on: agent_action and update_avail should be checked,
        // and update_success unchecked.
        Activity main = openNotifications("ba19@example.com", true, false, true);
        standin.StandInServer s = AppDriver.standIns();
        // The switches reflect the backend only after the load finishes, so the test waits for one
        // before reading the others.
        AppDriver.until(() -> button(main, R.id.switch_notify_agent_action).isChecked());
        // Taken after the load, so the requests counted later come only from the tap.
        int start = s.received.size();
        assertFalse(button(main, R.id.switch_notify_agent_update_success).isChecked());
        assertTrue(button(main, R.id.switch_agent_update_avail).isChecked());

        AppDriver.tap(main, R.id.switch_notify_agent_update_success);
        // The profile keeps the saved value in the "MarvelMobile" shared preferences, and the wait
        // ends when it reads "enabled".
        AppDriver.until(() -> "enabled".equals(ProfileData.getInstance(
                main.getSharedPreferences("MarvelMobile", Context.MODE_PRIVATE)).getAgentUpdateCompleted()));
        assertEquals("enabled", s.backend.subscriptions.get("ba19@example.com").getJSONObject("push")
                .getString("agentUpdateComplete"));
        JSONObject sent = new JSONObject(AdminDriver.received(start, "/subscriptions/me").get(0).text());
        assertEquals("push", sent.getString("type"));
        // The request carries only the switch that changed, so event_options holds a single entry
        // rather than three.
        assertEquals(1, sent.getJSONObject("event_options").length());
        assertTrue(button(main, R.id.switch_notify_agent_update_success).isChecked());
    }

    /**
     * The notification switches, with notifications turned off for the app: a switch sends nothing,
     * goes back, and a dialog leads to the app's notification settings.
     */
    @Test
    public void blockedNotificationsLeadToSystemSettings() throws Exception {
        Activity main = openNotifications("ba19b@example.com", false, false, false);
        standin.StandInServer s = AppDriver.standIns();
        // Lets the page finish loading before the request count is taken.
        AppDriver.settle();
        int start = s.received.size();
        // Notifications are turned off only after the load, so only the tap runs into the block.
        shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        AppDriver.tap(main, R.id.switch_notify_agent_action);
        // The switch reverts at once to unchecked.
        assertFalse(button(main, R.id.switch_notify_agent_action).isChecked());
        assertEquals(main.getString(R.string.alert_info_notification_access), Screen.message());
        // The positive button is the one that leads to the system settings.
        Screen.tapButton(AlertDialog.BUTTON_POSITIVE);
        AppDriver.idle();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        // The intent names this app's package, so the system opens the settings for this app.
        assertEquals(main.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        AppDriver.settle();
        // settle runs any pending work first, so this check also covers requests sent late.
        assertTrue(AdminDriver.received(start, "/subscriptions/me").isEmpty());
    }
}
