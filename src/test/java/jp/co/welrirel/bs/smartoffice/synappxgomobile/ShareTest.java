package jp.co.welrirel.bs.smartoffice.synappxgomobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.ShareActivity;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.TrackpadControlActivity;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.ControlFragment;
import standin.BackendStandIn;
import standin.StandInServer;

public class ShareTest extends AppTest {

    /**
     * Home's Share lists the signed-in user's recent cloud files; a picked PDF goes to the
     * display whose tag the user taps: the showcontent message reaches the backend, the share
     * dialog names file and display, the Control tab opens on the file, and the file is kept to
     * close later. A second file within 15 minutes goes to the same display without a tap.
     */
    @Test
    public void sharesCloudFileToDisplay() throws Exception {
        StandInServer s = AppDriver.standIns();
        String tag = ShareSteps.display("board-32", "Board 32", "2.8.0");
        ShareActivity share = ShareSteps.openShare(ShareSteps.home("ann32@example.com"));
        ShareSteps.shareWithTap(share, "Report.pdf", tag);

        // The first command this display received is the share itself.
        BackendStandIn.Command sent = s.backend.commands("board-32").get(0);
        assertEquals("showcontent", sent.action);
        JSONObject content = sent.body.getJSONArray("contentInfo").getJSONObject(0);
        assertEquals("Report.pdf", content.getString("fileName"));
        assertEquals(s.cloud.id("onedrive", "Documents/Report.pdf"), content.getString("docid"));
        assertEquals("onedrivebiz", content.getString("sourceid"));
        assertEquals("Room of Board 32", sent.body.getJSONObject("workspaceInfo").getString("name"));
        List<String> dialogs = Screen.shownTexts();
        assertTrue(dialogs.contains("Report.pdf") && dialogs.contains("Board 32"));
        assertEquals("Report.pdf", ShareSteps.controlledFile(share));
        assertEquals(List.of("Report.pdf"), ShareSteps.history());

        ShareSteps.tab(share, 0);
        // No tag tap here: the clock moved only about 5 s since the first share, well inside the
        // 15 minutes.
        ShareSteps.pick(share, "Whiteboard.jpg");
        AppDriver.until(() -> ShareSteps.tabs(share).getSelectedTabPosition() == 1);
        assertEquals("Whiteboard.jpg", ShareSteps.controlledFile(share));
        assertEquals(List.of("Report.pdf", "Whiteboard.jpg"), ShareSteps.history());
        // The tap prompt appeared exactly once over both shares, which shows the second share
        // reused the display.
        assertEquals(1, Collections.frequency(Screen.shownTexts(), share.getString(R.string.tv_tap_nfc_for_share)));
    }

    /**
     * Sharing, the rules after the share: an agent older than 2.7 shows an image without remote
     * control (nothing kept to close); an agent that went offline ends the share with its message.
     */
    @Test
    public void shareOutcomeFollowsAgent() throws Exception {
        // Agent 2.6.0 is below 2.7, so the share gets no remote control.
        String tag = ShareSteps.display("board-32b", "Board 32b", "2.6.0");
        ShareActivity share = ShareSteps.openShare(ShareSteps.home("ben32@example.com"));

        ShareSteps.pick(share, "Whiteboard.jpg");
        AppDriver.until(() -> Screen.dialogTexts().contains(share.getString(R.string.tv_tap_nfc_for_share)));
        ShareSteps.tapTag(share, tag);
        AppDriver.until(() -> Screen.dialogTexts().contains(share.getString(R.string.error_msg_no_remote_control)));
        // The share stays on Files (tab 0) and keeps nothing to close.
        assertEquals(0, ShareSteps.tabs(share).getSelectedTabPosition());
        assertTrue(ShareSteps.history().isEmpty());

        // The same display is reused without a tap; being offline is the only change.
        AppDriver.standIns().backend.devices.get("board-32b").connected = false;
        ShareSteps.pick(share, "Report.pdf");
        String offline = share.getString(R.string.error_agent_not_connected, "Board 32b");
        AppDriver.until(() -> Screen.dialogTexts().contains(offline));
        assertEquals(0, ShareSteps.tabs(share).getSelectedTabPosition());
        assertTrue(ShareSteps.history().isEmpty());
    }

    /**
     * The Control tab operates the shared PDF on the display: page, zoom, scroll, fit,
     * size, save and save-and-close each reach the display's session as their command; the closed
     * file leaves the list of shared files. A shared image rotates and closes; it cannot be saved,
     * nor can a file the user may only read.
     */
    @Test
    public void controlsSharedFile() throws Exception {
        String tag = ShareSteps.display("board-34", "Board 34", "2.8.0");
        ShareActivity share = ShareSteps.openShare(ShareSteps.home("cal34@example.com"));
        ShareSteps.shareWithTap(share, "Report.pdf", tag);
        BackendStandIn.ContentSession pdf = session("board-34", "Report.pdf");
        // Opening the PDF sends remote_pdf_pagefitwidth; waiting for it keeps the counts in
        // operate() from taking it as the first tap's command.
        AppDriver.until(() -> pdf.operations.size() == 1);

        ControlFragment control = ShareSteps.fragment(share, ControlFragment.class);
        for (int id : new int[] {R.id.next_button, R.id.prev_button, R.id.zoom_in_button, R.id.zoom_out_button}) {
            operate(control, id, pdf);
        }
        // A long click switches the arrows to scrolling, so down and up send scroll commands; the
        // second switches back before mode_button is tapped, which sends pagefit.
        control.getView().findViewById(R.id.mode_button).performLongClick();
        operate(control, R.id.down_button, pdf);
        operate(control, R.id.up_button, pdf);
        control.getView().findViewById(R.id.mode_button).performLongClick();
        operate(control, R.id.mode_button, pdf);
        operate(control, R.id.size_button, pdf);
        operate(control, R.id.save_button, pdf);
        // Save shows this toast; save_close is tapped only after it is checked.
        assertEquals(share.getString(R.string.saving_file), ShadowToast.getTextOfLatestToast());
        operate(control, R.id.save_close_button, pdf);
        assertEquals(List.of("remote_pdf_pagefitwidth", "remote_pdf_next", "remote_pdf_previous", "remote_pdf_zoomin",
                "remote_pdf_zoomout", "remote_pdf_scrolldown", "remote_pdf_scrollup", "remote_pdf_pagefit",
                "remote_pdf_minimize", "remote_pdf_save", "remote_pdf_exit_save"), pdf.operations);
        assertFalse(pdf.open);
        assertTrue(ShareSteps.history().isEmpty());
        // With the file closed, the Control tab shows its info text in place of a file name.
        assertEquals(share.getString(R.string.control_tab_info), ShareSteps.controlledFile(share));

        ShareSteps.tab(share, 0);
        ShareSteps.pick(share, "Whiteboard.jpg");
        AppDriver.until(() -> ShareSteps.tabs(share).getSelectedTabPosition() == 1);
        BackendStandIn.ContentSession image = session("board-34", "Whiteboard.jpg");
        // An image opens with remote_image_reset, not a PDF fit.
        AppDriver.until(() -> image.operations.size() == 1);
        assertFalse(control.getView().findViewById(R.id.save_button).isEnabled());
        operate(control, R.id.rotate_button, image);
        operate(control, R.id.close_button, image);
        assertEquals(List.of("remote_image_reset", "remote_image_rotateCW", "remote_image_exit"), image.operations);
        assertTrue(ShareSteps.history().isEmpty());

        ShareSteps.tab(share, 0);
        ShareSteps.pick(share, "Guide.pdf");
        // Waits on the shown name; a read-only file's opening command is not counted here.
        AppDriver.until(() -> "Guide.pdf".equals(ShareSteps.controlledFile(share)));
        // The flag reaches the session as the string "true", not a JSON boolean.
        assertEquals("true", session("board-34", "Guide.pdf").content.getString("isReadOnly"));
        assertFalse(control.getView().findViewById(R.id.save_button).isEnabled());
        assertFalse(control.getView().findViewById(R.id.save_close_button).isEnabled());
        assertTrue(control.getView().findViewById(R.id.close_button).isEnabled());
    }

    /**
     * From the Control tab's list of shared files, Restore switches the display back to
     * its default input, which closes everything shown there and empties the list; with nothing
     * shared it restores the display tapped last. Close all closes each shared file.
     */
    @Test
    public void closesEverythingAndRestoresInput() throws Exception {
        StandInServer s = AppDriver.standIns();
        String tag = ShareSteps.display("board-35", "Board 35", "2.8.0");
        ShareActivity share = ShareSteps.openShare(ShareSteps.home("dan35@example.com"));
        ShareSteps.shareWithTap(share, "Report.pdf", tag);
        ShareSteps.tab(share, 0);
        ShareSteps.pick(share, "Whiteboard.jpg");
        AppDriver.until(() -> ShareSteps.history().size() == 2);
        AppDriver.settle();
        ControlFragment control = ShareSteps.fragment(share, ControlFragment.class);

        sharedFiles(control, R.id.shared_restore);
        assertEquals(share.getString(R.string.alert_restore_display_info), Screen.confirm());
        AppDriver.until(() -> ShareSteps.history().isEmpty());
        // One restore command closes both files on the display.
        assertEquals(1, restores(s));
        assertFalse(session("board-35", "Report.pdf").open || session("board-35", "Whiteboard.jpg").open);

        // Nothing is shared now, so this restore goes to the display tapped last; restores() only
        // counts board-35.
        sharedFiles(control, R.id.shared_restore);
        Screen.confirm();
        AppDriver.until(() -> restores(s) == 2);

        ShareSteps.tab(share, 0);
        ShareSteps.pick(share, "Report.pdf");
        AppDriver.until(() -> ShareSteps.history().size() == 1);
        AppDriver.settle();
        BackendStandIn.ContentSession pdf = session("board-35", "Report.pdf");
        sharedFiles(control, R.id.shared_close_all);
        AppDriver.until(() -> ShareSteps.history().isEmpty());
        assertFalse(pdf.open);
        // Close all ends a PDF with the save-and-exit command.
        assertEquals("remote_pdf_exit_save", pdf.operations.get(pdf.operations.size() - 1));
    }

    /**
     * The Control tab's trackpad asks for a display's tag, gets the trackpad session URL
     * from the backend and opens it in the trackpad screen (light mode, no Meet button from
     * Share); Refresh asks for a new session and loads it; the page's Control button brings
     * Share back on its Control tab.
     */
    @Test
    public void opensTrackpadForDisplay() throws Exception {
        StandInServer s = AppDriver.standIns();
        String tag = ShareSteps.display("board-36", "Board 36", "2.8.0");
        ShareActivity share = ShareSteps.openShare(ShareSteps.home("eve36@example.com"));
        ShareSteps.tab(share, 1);
        ShareSteps.fragment(share, ControlFragment.class).getView().findViewById(R.id.trackpad_button).performClick();
        AppDriver.idle();
        assertTrue(Screen.dialogTexts().contains(share.getString(R.string.tv_tap_nfc_for_connect)));
        ShareSteps.tapTag(share, tag);

        TrackpadControlActivity trackpad = (TrackpadControlActivity) AppDriver.awaitNext(share);
        BackendStandIn.Command start = s.backend.commands("board-36").get(0);
        assertEquals("remote-trackpad-start", start.action);
        assertEquals("Room of Board 36", start.body.getJSONObject("workspaceInfo").getString("name"));
        // A null name matches a session with no fileName, which is the trackpad session; the last
        // such one is taken.
        String page = "https://service-api.example/trackpad/" + session("board-36", null).id;
        // Opened from Share, the URL carries light mode and no Meet button.
        assertEquals(page + "~lightmode~meetbuttonoff", loaded(trackpad));

        AppDriver.tap(trackpad, R.id.btn_refresh);
        AppDriver.until(() -> s.backend.commands("board-36").size() == 2);
        // The page changes only once a new session id is loaded; the URL prefix keeps the old id.
        AppDriver.until(() -> !loaded(trackpad).startsWith(page));
        assertEquals("https://service-api.example/trackpad/" + session("board-36", null).id + "~lightmode~meetbuttonoff",
                loaded(trackpad));

        WebView view = trackpad.findViewById(R.id.trackpad_view);
        ((TrackpadControlActivity.WebAppInterface) shadowOf(view).getJavascriptInterface("Android")).gotoControl();
        assertTrue(trackpad.isFinishing());
        assertEquals(share, AppDriver.next(trackpad));
        assertEquals(1, ShareSteps.tabs(share).getSelectedTabPosition());
    }

    /** The URL the trackpad screen's web view was asked to load last. */
    static String loaded(TrackpadControlActivity trackpad) {
        WebView view = trackpad.findViewById(R.id.trackpad_view);
        return shadowOf(view).getLastLoadedUrl();
    }

    /** Opens the Control tab's list of shared files and taps one of its buttons. */
    static void sharedFiles(ControlFragment control, int button) {
        AppDriver.advance(500);
        control.getView().findViewById(R.id.select_button).performClick();
        AppDriver.idle();
        // The buttons are looked up in the newest dialog, which must be the shared-files list just
        // opened.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        AppDriver.idle();
    }

    /** How often the display's input was restored. */
    static int restores(StandInServer s) {
        int n = 0;
        for (BackendStandIn.Command c : s.backend.commands("board-35")) {
            // Only board-35's commands are counted, whatever display the test shares to.
            n += c.action.equals("restore") ? 1 : 0;
        }
        return n;
    }

    /** Taps a control and waits until the display's session has received its command. */
    static void operate(ControlFragment control, int id, BackendStandIn.ContentSession session) {
        // Counted before the click, so the wait needs a command sent by this tap; settling after
        // lets later reads see the app's reply.
        int before = session.operations.size();
        control.getView().findViewById(id).performClick();
        AppDriver.until(() -> session.operations.size() > before);
        AppDriver.settle();
    }

    /** The display's latest session for the file of that name. */
    static BackendStandIn.ContentSession session(String deviceId, String fileName) {
        // With several matches, the last one in the map's iteration order is returned.
        BackendStandIn.ContentSession latest = null;
        for (BackendStandIn.ContentSession s : AppDriver.standIns().backend.contentSessions.values()) {
            // optString gives "" for a missing fileName, so a null name matches sessions without
            // one.
            if (s.deviceId.equals(deviceId) && s.content.optString("fileName").equals(fileName == null ? "" : fileName)) {
                latest = s;
            }
        }
        if (latest == null) {
            throw new AssertionError("no session for " + fileName);
        }
        return latest;
    }
}
