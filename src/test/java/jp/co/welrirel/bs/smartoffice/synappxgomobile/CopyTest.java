/*
 * Drives the copy flow through the UI. A user signs in and opens the copy screen from Home, then
 * sets options on that screen and in copy settings. The copy starts when the test taps an MFP's
 * NFC tag, and the test checks both the screens shown and the commands the backend recorded for
 * that device. Each test registers the user, room and device on AppDriver.standIns() before
 * signing in. It then moves through screens in the order a user would, awaiting each fragment by
 * name before touching its views.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

import standin.BackendStandIn;

/** Copying on an MFP with chosen settings. */
public class CopyTest extends AppTest {

    /**
     * Home, Copy; three copies and colour on the copy screen, 1-sided to 2-sided and tray
     * 2 in the copy settings; Copy and the MFP's tag: an offline agent is named in an error
     * dialog; once it is back, a new tap sends the copy with those settings and the copy-started
     * screen shows them.
     */
    @Test
    public void copiesWithTheChosenSettings() throws Exception {
        BackendStandIn backend = AppDriver.standIns().backend;
        AppDriver.standIns().signIn.registerUser("val@example.com", "user", "waad", false);
        backend.addRoom("r42", "Mail Room", false);
        BackendStandIn.Device mfp = backend.addDevice("mfp-42", "mfp", "Printer 42", "r42");
        mfp.nfcTagId = "6f1c2a3e-8d4b-4c5a-9e7f-0a1b2c3d4e42";
        // With the device marked disconnected, the first tag tap must end in the not-connected
        // error rather than a copy.
        mfp.connected = false;

        Activity main = MfpSteps.signInToHome("val@example.com", false);
        Screen.press(main, R.id.btn_home_print_scan_copy);
        MfpSteps.awaitFragment(main, "ScanPrintReleaseMainFragment");
        Screen.press(main, R.id.btn_copy);
        MfpSteps.awaitFragment(main, "CopyFragment");
        // Two up-arrow touches take the count to 3, the value asserted later, so each touch adds
        // one from a starting count of 1. The test uses touch() rather than a press so the view
        // receives raw down and up events.
        touch(main.findViewById(R.id.up_arrow));
        touch(main.findViewById(R.id.up_arrow));
        Screen.press(main, R.id.tv_color_mode);
        Screen.choose("Color");
        Screen.press(main, R.id.btn_PrintSettings);
        MfpSteps.awaitFragment(main, "CopySettingsFragment");
        Screen.press(main, R.id.rlTwoSidedCopy);
        Screen.choose("1-Sided to 2-Sided");
        Screen.press(main, R.id.rlPaperSelect);
        Screen.choose("Tray 2");
        // Back from copy settings must return to CopyFragment, and the copy screen must then show
        // the chosen duplex mode.
        Screen.press(main, R.id.btnback);
        MfpSteps.awaitFragment(main, "CopyFragment");
        assertTrue(AppDriver.texts(main).toString(), AppDriver.texts(main).contains("1-Sided to 2-Sided"));

        Screen.press(main, R.id.btn_start_copy);
        AppDriver.tapTag(main, mfp.nfcTagId);
        AppDriver.until(() -> Screen.showingTexts().contains("The agent Printer 42 is not connected."));
        // Dismissing the error must leave the user on CopyFragment, so the copy can be retried
        // with the settings already chosen.
        Screen.confirm();
        assertEquals("CopyFragment", MfpSteps.fragmentName(main));

        // The device is reconnected and AppDriver's clock advanced before the second Copy and tag
        // tap.
        mfp.connected = true;
        AppDriver.advance(5001);
        Screen.press(main, R.id.btn_start_copy);
        AppDriver.tapTag(main, mfp.nfcTagId);
        MfpSteps.awaitFragment(main, "CopySuccessFragment");
        List<String> shown = AppDriver.texts(main);
        assertTrue(shown.toString(), shown.contains("Color") && shown.contains("3"));
        // Two tag taps leave two recorded commands for the device. The assertions read the second
        // one, at index 1, which must be the copy.
        List<BackendStandIn.Command> commands = backend.commands("mfp-42");
        assertEquals(2, commands.size());
        // Each choice maps to a backend value: two up-touches give 3 copies, Color gives
        // fullcolor, 1-Sided to 2-Sided gives simplex_to_duplex, and Tray 2 gives tray2.
        JSONObject settings = commands.get(1).body.getJSONObject("settings");
        assertEquals(3, settings.getInt("copies"));
        assertEquals("fullcolor", settings.getString("colormode"));
        assertEquals("simplex_to_duplex", settings.getString("duplexmode"));
        assertEquals("tray2", settings.getString("inputtray"));
        assertEquals("copy", commands.get(1).action);
    }

    /** A count typed on the copy screen and sent with Copy, without the keyboard's Done. */
    @Test
    public void copiesTheTypedCount() throws Exception {
        BackendStandIn backend = AppDriver.standIns().backend;
        AppDriver.standIns().signIn.registerUser("vic@example.com", "user", "waad", false);
        backend.addRoom("r42b", "Post Room", false);
        BackendStandIn.Device mfp = backend.addDevice("mfp-42b", "mfp", "Printer 42b", "r42b");
        mfp.nfcTagId = "6f1c2a3e-8d4b-4c5a-9e7f-0a1b2c3d4e4b";

        Activity main = MfpSteps.signInToHome("vic@example.com", false);
        Screen.press(main, R.id.btn_home_print_scan_copy);
        MfpSteps.awaitFragment(main, "ScanPrintReleaseMainFragment");
        Screen.press(main, R.id.btn_copy);
        MfpSteps.awaitFragment(main, "CopyFragment");
        ((EditText) main.findViewById(R.id.tv_copies)).setText("5");
        Screen.press(main, R.id.btn_start_copy);
        AppDriver.tapTag(main, mfp.nfcTagId);
        MfpSteps.awaitFragment(main, "CopySuccessFragment");
        // Only one command exists for this device, so index 0 is the copy, and it must carry 5.
        assertEquals(5, backend.commands("mfp-42b").get(0).body.getJSONObject("settings").getInt("copies"));
    }

    /** A finger pressing and lifting on the view. */
    private static void touch(View view) {
        // Down and up are both stamped at time 0 at coordinates 0,0 with no meta state. Idling
        // afterwards lets posted UI work run before the next step reads the screen.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        AppDriver.idle();
    }
}
