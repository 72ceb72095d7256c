/*
 * Checks three hidden ways into developer or role settings. Each opens after five taps on a
 * concealed view, and its form unlocks with AdminDriver.pin(). Values saved in those forms are
 * then traced into later behaviour: the host, path and x-test-mode header of recorded requests, or
 * values read back from ProfileData. type() sets text under a given root, so it serves both the
 * activity window and a dialog's view. tapTimes() repeats AppDriver.tap.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;

import java.util.List;
import java.util.UUID;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProfileData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.errorServices.ErrorDebugInfo;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.errorServices.ErrorDebugManager;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.GoLiteIntroductionActivity;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.IntroductionActivity;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.UserRoleSettingsActivity;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.AdminTagAssociateFragment;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.AdminTagSetupFragment;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.EditSettings;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.EditSettingsDialogFragment;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.SettingsMainFragment;

public class HiddenSettingsTest extends AppTest {

    /**
     * The cast to TextView also covers EditText fields.
     */
    private static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    private static void tapTimes(Activity activity, int id, int times) {
        for (int i = 0; i < times; i++) {
            AppDriver.tap(activity, id);
        }
    }

    /**
     * Five taps on Settings' hidden view open the developer settings behind today's PIN;
     * the backend URL and paths saved there, with setup activated, are where the workspace calls go
     * next, and the status typed for one task comes back as its x-test-mode header only.
     */
    @Test
    public void settingsHiddenViewChangesBackendUrlsAndInjectsErrors() throws Exception {
        standin.StandInServer s = AppDriver.standIns();
        s.signIn.registerUser("ba21@example.com", "BA", "waad", false);
        s.backend.addRoom("room-21", "Room 21", true);
        s.backend.addDevice("mfp-21", "mfp", "MFP 21", "room-21");
        Activity main = AppDriver.signIn("ba21@example.com");
        Screen.openSettings(main);
        // Four taps leave Settings on SettingsMainFragment; only the fifth opens EditSettings, so
        // the count matters.
        tapTimes(main, R.id.tv_hidden, 4);
        Screen.await(main, SettingsMainFragment.class);
        AppDriver.tap(main, R.id.tv_hidden);
        Screen.await(main, EditSettings.class);
        // The form stays hidden until a PIN is accepted. The PIN typed first is rejected with the
        // invalid-PIN message and leaves it hidden.
        assertEquals(View.GONE, main.findViewById(R.id.ll_input_form).getVisibility());
        type(main.getWindow().getDecorView(), R.id.edtv_enter_pin, "00000000");
        AppDriver.tap(main, R.id.btn_validate_pin);
        assertEquals(main.getString(R.string.msg_invalid_pin), Screen.message());
        assertEquals(View.GONE, main.findViewById(R.id.ll_input_form).getVisibility());
        type(main.getWindow().getDecorView(), R.id.edtv_enter_pin, AdminDriver.pin());
        AppDriver.tap(main, R.id.btn_validate_pin);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_input_form).getVisibility());

        View form = main.getWindow().getDecorView();
        type(form, R.id.edit_base_url, "https://backend.example");
        type(form, R.id.edit_get_space_list, "/rmi/v1/rooms/list?type=fetchall");
        type(form, R.id.edit_device_list, "/marvel/v1/devices/list?workspaceId=");
        ((Spinner) main.findViewById(R.id.spinner_user_role)).setSelection(1);
        AppDriver.tap(main, R.id.setupAPI);
        // Status 500 is set for GetDeviceListTask only, so every other task keeps an empty status,
        // as the last loop checks.
        AdminDriver.injectError(main.findViewById(R.id.list_error_injection), "GetDeviceListTask", "500");
        AppDriver.tap(main, R.id.btn_save_settings);
        Screen.await(main, SettingsMainFragment.class);

        // Requests are counted from here, so AdminDriver.received sees only those made after the
        // save.
        int start = s.received.size();
        AppDriver.tap(main, R.id.ll_tag_setup);
        Screen.await(main, AdminTagSetupFragment.class);
        AdminDriver.tapRow(main, R.id.expandableListView, "Room 21");
        // The test waits for the device-list request, then settles so any later calls finish
        // before the requests are counted.
        AppDriver.until(() -> !AdminDriver.received(start, "/devices/list").isEmpty());
        AppDriver.settle();
        // No request used /roomsdata/list. Both room-list requests went to the saved path on
        // backend.example without the test header.
        assertTrue(AdminDriver.received(start, "/roomsdata/list").isEmpty());
        List<standin.StandInServer.Request> rooms = AdminDriver.received(start, "/rmi/v1/rooms/list");
        assertEquals(2, rooms.size());
        for (standin.StandInServer.Request r : rooms) {
            assertEquals("backend.example", r.host);
            assertNull(r.header("x-test-mode"));
        }
        standin.StandInServer.Request devices = AdminDriver.received(start, "/devices/list").get(0);
        assertEquals("backend.example", devices.host);
        // The saved device path ends in workspaceId=, and the room's id arrives as that parameter.
        assertEquals("room-21", devices.param("workspaceId"));
        assertEquals("500", devices.header("x-test-mode"));
        // The 500 reply to the device list must surface as an error dialog.
        assertNotNull(Screen.message());
        for (ErrorDebugInfo info : ErrorDebugManager.getInstance().getErrorDebugInfoList(main)) {
            // Every recorded debug entry must have status "500" if it belongs to
            // GetDeviceListTask, and "" otherwise.
            assertEquals(info.getClassName(), info.getClassName().equals("GetDeviceListTask") ? "500" : "",
                    info.getStatusCode());
        }
    }

    /**
     * Five taps on the admin list's logo open the developer settings dialog; with the MFP
     * and display tag ids saved there, opening an MFP ties the saved id without a tag, and the
     * status typed for UpdateNfcTask sends that call to the debug host with its x-test-mode header.
     */
    @Test
    public void adminLogoDialogTiesSavedTagIdAndInjectsErrors() throws Exception {
        standin.StandInServer s = AppDriver.standIns();
        s.signIn.registerUser("ba21@example.com", "BA", "waad", false);
        s.backend.addRoom("room-21", "Room 21", true);
        s.backend.addDevice("mfp-21", "mfp", "MFP 21", "room-21");
        Activity main = AppDriver.signIn("ba21@example.com");
        AdminTagSetupFragment list = (AdminTagSetupFragment) Screen.await(main, AdminTagSetupFragment.class);
        // The dialog is found as a child of the admin list fragment, tagged with
        // EditSettingsDialogFragment's class name.
        tapTimes(main, R.id.img_logo, 5);
        DialogFragment dialog = (DialogFragment) list.getChildFragmentManager()
                .findFragmentByTag(EditSettingsDialogFragment.class.getName());
        assertTrue(dialog.getDialog().isShowing());
        View form = dialog.requireView();
        type(form, R.id.edtv_enter_pin, AdminDriver.pin());
        form.findViewById(R.id.btn_validate_pin).performClick();
        String mfpTag = UUID.randomUUID().toString();
        type(form, R.id.edit_nfc_for_print, mfpTag);
        type(form, R.id.edit_nfc_for_display, UUID.randomUUID().toString());
        AppDriver.advance(20);
        AdminDriver.injectError(form.findViewById(R.id.list_error_injection), "UpdateNfcTask", "500");
        form.findViewById(R.id.btn_save_settings).performClick();
        AppDriver.idle();
        // Saving dismisses the dialog, so getDialog returns null.
        assertNull(dialog.getDialog());

        int start = s.received.size();
        AdminDriver.tapRow(main, R.id.expandableListView, "Room 21");
        // Opening the device row labelled MX-0000 leads to AdminTagAssociateFragment, which sends
        // an /nfc update without any tag tap.
        AdminDriver.tapRow(main, R.id.expandableListView, "MX-0000");
        Screen.await(main, AdminTagAssociateFragment.class);
        AppDriver.until(() -> !AdminDriver.received(start, "/nfc").isEmpty());
        AppDriver.settle();
        standin.StandInServer.Request update = AdminDriver.received(start, "/nfc").get(0);
        // The update went to debug.service.example with the 500 header, and its body carries the
        // MFP tag id saved in the dialog.
        assertEquals("debug.service.example", update.host);
        assertEquals("/marvel/v1/devices/mfp-21/nfc", update.path);
        assertEquals("500", update.header("x-test-mode"));
        assertTrue(update.text().contains(mfpTag));
        // The backend kept no tag for the device after the injected 500, and an error dialog is
        // shown.
        assertNull(s.backend.devices.get("mfp-21").nfcTagId);
        assertNotNull(Screen.message());
    }

    /**
     * Five taps on either intro screen's hidden role area open the role settings behind
     * today's PIN; the tag ids and licence-page debugging saved there are kept.
     */
    @Test
    public void introRoleAreaOpensRoleSettings() {
        Activity intro = AppDriver.launchToScreen();
        assertEquals(GoLiteIntroductionActivity.class, intro.getClass());
        // On GoLiteIntroductionActivity, five taps on setRoleBtn open UserRoleSettingsActivity as
        // the next activity.
        tapTimes(intro, R.id.setRoleBtn, 5);
        Activity roles = AppDriver.next(intro);
        assertEquals(UserRoleSettingsActivity.class, roles.getClass());
        assertEquals(View.GONE, roles.findViewById(R.id.ll_input_form).getVisibility());
        type(roles.getWindow().getDecorView(), R.id.edtv_enter_pin, AdminDriver.pin());
        AppDriver.tap(roles, R.id.btn_validate_pin);
        assertEquals(View.VISIBLE, roles.findViewById(R.id.ll_input_form).getVisibility());
        String mfpTag = UUID.randomUUID().toString();
        type(roles.getWindow().getDecorView(), R.id.edit_nfc_for_print, mfpTag);
        AppDriver.tap(roles, R.id.chk_enable_eula);
        AppDriver.tap(roles, R.id.button_save);
        assertTrue(roles.isFinishing());
        // Saving finishes the activity. The tag id and licence-page flag are read back from the
        // MarvelMobile shared preferences through ProfileData.
        ProfileData profile = ProfileData.getInstance(roles.getSharedPreferences("MarvelMobile", Context.MODE_PRIVATE));
        assertEquals(mfpTag, profile.getNfcForMfp());
        assertTrue(profile.getEulaDebug());

        // From the same intro, go_login leads to IntroductionActivity. Its role area opens the
        // same settings, and the saved MFP tag id is shown there.
        AppDriver.tap(intro, R.id.go_login);
        Activity introduction = AppDriver.next(intro);
        assertEquals(IntroductionActivity.class, introduction.getClass());
        tapTimes(introduction, R.id.setRoleBtn, 5);
        Activity again = AppDriver.next(introduction);
        assertEquals(UserRoleSettingsActivity.class, again.getClass());
        assertEquals(mfpTag, ((TextView) again.findViewById(R.id.edit_nfc_for_print)).getText().toString());
    }
}
