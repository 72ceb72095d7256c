package jp.co.welrirel.bs.smartoffice.synappxgomobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.CloudSetupFragment;

public class AdminTagTest extends AppTest {

    private static final String TAG_URL = "https://nfc.example/nfc?id=";

    /**
     * Job 18: a building admin signs in to the tag list, opens a workspace, picks its MFP and
     * holds a new tag to the phone; the backend ties the tag to the MFP, the success page shows
     * it, then the list comes back.
     */
    @Test
    public void adminTiesTagToMfp() throws Exception {
        AdminDriver.nfcPhone();
        standin.StandInServer s = AppDriver.standIns();
        int start = s.received.size();
        String id = UUID.randomUUID().toString().substring(0, 8);
        s.signIn.registerUser("ba@example.com", "BA", "waad", false);
        s.backend.addRoom("room-" + id, "Room " + id, true);
        s.backend.addDevice("mfp-" + id, "mfp", "MFP " + id, "room-" + id);
        Activity main = AppDriver.signIn("ba@example.com");
        AdminDriver.await(main, AdminTagSetupFragment.class);

        AdminDriver.tapRow(main, R.id.expandableListView, "Room " + id);
        AdminDriver.tapRow(main, R.id.expandableListView, "MX-0000");
        AdminDriver.await(main, AdminTagAssociateFragment.class);
        String tag = UUID.randomUUID().toString();
        AdminDriver.tapTag(main, TAG_URL + tag);

        AdminDriver.await(main, AdminTagSetupSuccessFragment.class);
        assertTrue(AppDriver.texts(main).containsAll(List.of("Room " + id, "MFP " + id, "MX-0000", "Print and Scan")));
        assertEquals(tag, s.backend.devices.get("mfp-" + id).nfcTagId);
        JSONObject sent = new JSONObject(AdminDriver.received(start, "/devices/mfp-" + id + "/nfc").get(0).text());
        assertEquals("mfp", sent.getString("action"));
        AppDriver.advance(1500);
        AdminDriver.await(main, AdminTagSetupFragment.class);
    }

    /** The names of the workspaces in the list whose names start with the text, in the order shown. */
    private static List<String> workspaces(Activity main, String prefix) {
        ExpandableListAdapter list = ((ExpandableListView) main.findViewById(R.id.expandableListView))
                .getExpandableListAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; list != null && i < list.getGroupCount(); i++) {
            String name = ((WorkSpaceItem) list.getGroup(i)).getSpaceName();
            if (name.startsWith(prefix)) {
                names.add(name);
            }
        }
        return names;
    }

    /**
     * Job 18, the list and tag rules: workspaces still needing tags come first, or all by name; a
     * device that has a tag asks before it is replaced, its own tag again is refused, a tag
     * without a device id is refused, and a workspace's check-in point takes a tag through the
     * check-in call.
     */
    @Test
    public void tagRulesAndCheckInPoint() throws Exception {
        AdminDriver.nfcPhone();
        standin.StandInServer s = AppDriver.standIns();
        int start = s.received.size();
        String id = UUID.randomUUID().toString().substring(0, 8);
        s.signIn.registerUser("ba@example.com", "BA", "waad", false);
        s.backend.addRoom("room-" + id, "Room " + id, true);
        standin.BackendStandIn.Device mfp = s.backend.addDevice("mfp-" + id, "mfp", "MFP " + id, "room-" + id);
        String old = UUID.randomUUID().toString();
        mfp.nfcTagId = old;
        mfp.nfcAction = "mfp";
        s.backend.addRoom("room-" + id + "-new", "Room " + id + " new", true);
        s.backend.addDevice("mfp-" + id + "-new", "mfp", "MFP " + id + " new", "room-" + id + "-new");
        Activity main = AppDriver.signIn("ba@example.com");
        AppDriver.until(() -> workspaces(main, "Room " + id).size() == 2);
        assertEquals(List.of("Room " + id + " new", "Room " + id), workspaces(main, "Room " + id));
        AppDriver.tap(main, R.id.sort_by_name);
        AppDriver.until(() -> workspaces(main, "Room " + id).equals(List.of("Room " + id, "Room " + id + " new")));

        AdminDriver.tapRow(main, R.id.expandableListView, "Room " + id);
        AdminDriver.tapRow(main, R.id.expandableListView, "MX-0000");
        AdminDriver.await(main, AdminTagAssociateFragment.class);
        assertEquals(main.getString(R.string.msg_nfc_confirmation), AdminDriver.dialog());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle();

        AdminDriver.tapTag(main, TAG_URL + old);
        AppDriver.until(() -> main.getString(R.string.error_same_nfc_data_exists).equals(AdminDriver.dialog()));
        AppDriver.advance(5001);
        AdminDriver.tapTag(main, TAG_URL + "not-a-device");
        AppDriver.until(() -> main.getString(R.string.error_nfc_data_empty_or_incorrect).equals(AdminDriver.dialog()));
        assertTrue(AdminDriver.received(start, "/nfc").isEmpty());
        assertEquals(old, mfp.nfcTagId);

        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        main.onBackPressed();
        AdminDriver.await(main, AdminTagSetupFragment.class);
        AdminDriver.tapRow(main, R.id.expandableListView, "Room " + id);
        AdminDriver.tapRow(main, R.id.expandableListView, "Check in");
        AdminDriver.await(main, AdminTagAssociateFragment.class);
        String checkin = UUID.randomUUID().toString();
        AppDriver.advance(5001);
        AdminDriver.tapTag(main, TAG_URL + checkin);
        AdminDriver.await(main, AdminTagSetupSuccessFragment.class);
        standin.StandInServer.Request checkinCall = AdminDriver.received(start, "/marvel/v1/device").stream()
                .filter(r -> r.path.equals("/marvel/v1/device")).findFirst().get();
        assertEquals("checkin", checkinCall.param("type"));
        assertEquals("room-" + id, new JSONObject(checkinCall.text()).getString("workspaceId"));
        assertEquals(checkin, s.backend.devices.get("checkin-room-" + id).nfcTagId);
    }

    /**
     * Job 18, the roles: a "BA user" meets the tag list as a setup step (Skip, no menu) and ties
     * a display's tag there.
     */
    @Test
    public void baUserTiesTagDuringSetup() throws Exception {
        AdminDriver.nfcPhone();
        standin.StandInServer s = AppDriver.standIns();
        int start = s.received.size();
        String id = UUID.randomUUID().toString().substring(0, 8);
        s.signIn.registerUser("bau@example.com", "BA user", "waad", false);
        s.backend.addRoom("room-" + id, "Room " + id, true);
        s.backend.addDevice("disp-" + id, "iwbagent", "Display " + id, "room-" + id);
        Activity main = AppDriver.signIn("bau@example.com");
        AppDriver.tap(main, R.id.next_button);
        AdminDriver.await(main, AdminTagSetupFragment.class);
        assertEquals(View.VISIBLE, main.findViewById(R.id.adminSkip).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.btnmenu).getVisibility());
        AdminDriver.tapRow(main, R.id.expandableListView, "Room " + id);
        AdminDriver.tapRow(main, R.id.expandableListView, "Display " + id);
        AdminDriver.await(main, AdminTagAssociateFragment.class);
        String tag = UUID.randomUUID().toString();
        AdminDriver.tapTag(main, TAG_URL + tag);
        AdminDriver.await(main, AdminTagSetupSuccessFragment.class);
        assertEquals(tag, s.backend.devices.get("disp-" + id).nfcTagId);
        JSONObject sent = new JSONObject(AdminDriver.received(start, "/devices/disp-" + id + "/nfc").get(0).text());
        assertEquals("share", sent.getString("action"));
    }

    /** Job 18, the roles: a plain "user" has no tag step; setup goes on to cloud storage. */
    @Test
    public void userHasNoTagStep() throws Exception {
        standin.StandInServer s = AppDriver.standIns();
        int start = s.received.size();
        s.signIn.registerUser("ann@example.com", "user", "waad", false);
        Activity main = AppDriver.signIn("ann@example.com");
        AppDriver.tap(main, R.id.next_button);
        AdminDriver.await(main, CloudSetupFragment.class);
        assertTrue(AdminDriver.received(start, "/roomsdata/list").isEmpty());
        assertNull(AdminDriver.dialog());
    }
}
