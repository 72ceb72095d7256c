package jp.co.welrirel.bs.smartoffice.synappxgomobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.WorkSpaceItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.AdminTagAssociateFragment;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.AdminTagSetupFragment;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.AdminTagSetupSuccessFragment;

public class AdminTagTest extends AppTest {

    /**
     * A building admin signs in to the tag list, opens a workspace, picks its MFP and
     * holds a new tag to the phone; the backend ties the tag to the MFP, the success page shows
     * it, then the list comes back.
     */
    @Test
    public void adminTiesTagToMfp() throws Exception {
        // The NFC feature has to be set before signIn launches the app, or the tag screens have no
        // reader to work with.
        AppDriver.nfcPhone();
        standin.StandInServer s = AppDriver.standIns();
        s.signIn.registerUser("ba@example.com", "BA", "waad", false);
        s.backend.addRoom("room-18", "Room 18", true);
        s.backend.addDevice("mfp-18", "mfp", "MFP 18", "room-18");
        Activity main = AppDriver.signIn("ba@example.com");
        Screen.await(main, AdminTagSetupFragment.class);

        // The first tap expands the workspace group; the second taps the device row inside it,
        // which shows the text MX-0000.
        AdminDriver.tapRow(main, R.id.expandableListView, "Room 18");
        AdminDriver.tapRow(main, R.id.expandableListView, "MX-0000");
        Screen.await(main, AdminTagAssociateFragment.class);
        // A random id keeps the tag unique on every run; deviceTag puts it into the id= query of
        // the tag URI.
        String tag = UUID.randomUUID().toString();
        AppDriver.tapTag(main, tag);

        Screen.await(main, AdminTagSetupSuccessFragment.class);
        assertTrue(AppDriver.texts(main).containsAll(List.of("Room 18", "MFP 18", "MX-0000", "Print and Scan")));
        assertEquals(tag, s.backend.devices.get("mfp-18").nfcTagId);
        // get(0) takes the earliest request whose path contains that part; an MFP is sent the
        // action "mfp", while the display in the last test gets "share".
        JSONObject sent = new JSONObject(s.received("/devices/mfp-18/nfc").get(0).text());
        assertEquals("mfp", sent.getString("action"));
        // After 1500 ms on the main looper, the success page has given way to the tag list again.
        AppDriver.advance(1500);
        Screen.await(main, AdminTagSetupFragment.class);
    }

    /** The names of the workspaces in the list, in the order shown. */
    private static List<String> workspaces(Activity main) {
        // The adapter is null until the list has loaded, so the loop guard yields an empty list
        // rather than failing; the until at 376 waits for both workspaces.
        ExpandableListAdapter list = ((ExpandableListView) main.findViewById(R.id.expandableListView))
                .getExpandableListAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; list != null && i < list.getGroupCount(); i++) {
            names.add(((WorkSpaceItem) list.getGroup(i)).getSpaceName());
        }
        return names;
    }

    /**
     * Tagging devices, the list and tag rules: workspaces still needing tags come first, or all by
     * name; a device that has a tag asks before it is replaced, its own tag again is refused, a tag
     * without a device id is refused, and a workspace's check-in point takes a tag through the
     * check-in call.
     */
    @Test
    public void tagRulesAndCheckInPoint() throws Exception {
        AppDriver.nfcPhone();
        standin.StandInServer s = AppDriver.standIns();
        s.signIn.registerUser("ba@example.com", "BA", "waad", false);
        s.backend.addRoom("room-18", "Room 18", true);
        standin.BackendStandIn.Device mfp = s.backend.addDevice("mfp-18", "mfp", "MFP 18", "room-18");
        String old = UUID.randomUUID().toString();
        // Giving the MFP a tag beforehand makes its workspace count as tagged and makes picking
        // the device ask for confirmation.
        mfp.nfcTagId = old;
        mfp.nfcAction = "mfp";
        s.backend.addRoom("room-18-new", "Room 18 new", true);
        s.backend.addDevice("mfp-18-new", "mfp", "MFP 18 new", "room-18-new");
        Activity main = AppDriver.signIn("ba@example.com");
        AppDriver.until(() -> workspaces(main).size() == 2);
        // Sorted by default, the untagged "Room 18 new" comes before the tagged "Room 18";
        // sort_by_name then gives alphabetical order.
        assertEquals(List.of("Room 18 new", "Room 18"), workspaces(main));
        AppDriver.tap(main, R.id.sort_by_name);
        AppDriver.until(() -> workspaces(main).equals(List.of("Room 18", "Room 18 new")));

        AdminDriver.tapRow(main, R.id.expandableListView, "Room 18");
        AdminDriver.tapRow(main, R.id.expandableListView, "MX-0000");
        Screen.await(main, AdminTagAssociateFragment.class);
        assertEquals(main.getString(R.string.msg_nfc_confirmation), Screen.message());
        // Confirming the replacement opens the wait for a new tag.
        Screen.tapButton(AlertDialog.BUTTON_POSITIVE);
        AppDriver.idle();

        AppDriver.tapTag(main, old);
        // Tapping the device's current tag again is refused with error_same_nfc_data_exists.
        AppDriver.until(() -> main.getString(R.string.error_same_nfc_data_exists).equals(Screen.message()));
        // Just over five seconds pass before the next tap, as again before the check-in tap at
        // 403.
        AppDriver.advance(5001);
        // The URI is well formed, but its id names no device, so the app refuses it with
        // error_nfc_data_empty_or_incorrect.
        AppDriver.tapTag(main, "not-a-device");
        AppDriver.until(() -> main.getString(R.string.error_nfc_data_empty_or_incorrect).equals(Screen.message()));
        // Neither refusal reached the backend: no /nfc request came in, and the stored tag is
        // unchanged.
        assertTrue(s.received("/nfc").isEmpty());
        assertEquals(old, mfp.nfcTagId);

        // The error dialog is dismissed first, so the back press reaches the activity.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        main.onBackPressed();
        Screen.await(main, AdminTagSetupFragment.class);
        AdminDriver.tapRow(main, R.id.expandableListView, "Room 18");
        AdminDriver.tapRow(main, R.id.expandableListView, "Check in");
        Screen.await(main, AdminTagAssociateFragment.class);
        String checkin = UUID.randomUUID().toString();
        AppDriver.advance(5001);
        AppDriver.tapTag(main, checkin);
        Screen.await(main, AdminTagSetupSuccessFragment.class);
        // received matches any path containing the text, so the exact path is filtered again; get
        // throws if the check-in call never came.
        standin.StandInServer.Request checkinCall = s.received("/marvel/v1/device").stream()
                .filter(r -> r.path.equals("/marvel/v1/device")).findFirst().get();
        assertEquals("checkin", checkinCall.param("type"));
        assertEquals("room-18", new JSONObject(checkinCall.text()).getString("workspaceId"));
        assertEquals(checkin, s.backend.devices.get("checkin-room-18").nfcTagId);
    }

    /**
     * Tagging devices, the roles: a "BA user" meets the tag list as a setup step (Skip, no menu)
     * and ties a display's tag there.
     */
    @Test
    public void baUserTiesTagDuringSetup() throws Exception {
        AppDriver.nfcPhone();
        standin.StandInServer s = AppDriver.standIns();
        s.signIn.registerUser("bau@example.com", "BA user", "waad", false);
        s.backend.addRoom("room-18", "Room 18", true);
        s.backend.addDevice("disp-18", "iwbagent", "Display 18", "room-18");
        Activity main = AppDriver.signIn("bau@example.com");
        // A BA user passes a screen with a next button before the tag list appears as a setup
        // step.
        AppDriver.tap(main, R.id.next_button);
        Screen.await(main, AdminTagSetupFragment.class);
        assertEquals(View.VISIBLE, main.findViewById(R.id.adminSkip).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.btnmenu).getVisibility());
        AdminDriver.tapRow(main, R.id.expandableListView, "Room 18");
        AdminDriver.tapRow(main, R.id.expandableListView, "Display 18");
        Screen.await(main, AdminTagAssociateFragment.class);
        String tag = UUID.randomUUID().toString();
        AppDriver.tapTag(main, tag);
        Screen.await(main, AdminTagSetupSuccessFragment.class);
        assertEquals(tag, s.backend.devices.get("disp-18").nfcTagId);
        JSONObject sent = new JSONObject(s.received("/devices/disp-18/nfc").get(0).text());
        assertEquals("share", sent.getString("action"));
    }
}
