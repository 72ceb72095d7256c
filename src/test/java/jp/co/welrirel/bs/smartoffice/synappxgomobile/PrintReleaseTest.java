package jp.co.welrirel.bs.smartoffice.synappxgomobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

import standin.BackendStandIn;

/** Releasing held print jobs at an MFP. */
public class PrintReleaseTest extends AppTest {

    /**
     * With "print selected files" chosen in setup, home, Print, the MFP's tag: the MFP
     * opens a job-list session and the app polls it; with nothing held it says so; once jobs are
     * held, a new tap lists them, the one picked is released and the printing screen shows the
     * MFP's workspace.
     */
    @Test
    public void releasesTheSelectedHeldJob() throws Exception {
        BackendStandIn backend = AppDriver.standIns().backend;
        AppDriver.standIns().signIn.registerUser("pia@example.com", "user", "waad", false);
        backend.addRoom("r38", "North Wing", false);
        BackendStandIn.Device mfp = backend.addDevice("mfp-38", "mfp", "Printer 38", "r38");
        mfp.nfcTagId = "6f1c2a3e-8d4b-4c5a-9e7f-0a1b2c3d4e38";

        // The true argument goes with "print selected files" in setup; the next test passes false
        // and gets "print all files".
        Activity main = MfpSteps.signInToHome("pia@example.com", true);
        Screen.press(main, R.id.btn_home_print_scan_copy);
        MfpSteps.awaitFragment(main, "ScanPrintReleaseMainFragment");
        Screen.press(main, R.id.btn_print);
        AppDriver.tapTag(main, mfp.nfcTagId);
        MfpSteps.awaitFragment(main, "PrintFileSelectionFragment");
        AppDriver.until(() -> Screen.showingTexts().contains("There is no file to print."));
        Screen.confirm();
        Screen.press(main, R.id.btnback);
        MfpSteps.awaitFragment(main, "ScanPrintReleaseMainFragment");

        backend.addPrintJob("pia@example.com", "Report.pdf");
        String slides = backend.addPrintJob("pia@example.com", "Slides.pptx");
        // The same tag is tapped again, so the clock first moves on 5001 ms, one past 5000; every
        // repeat tap of a tag in these tests follows such a gap.
        AppDriver.advance(5001);
        Screen.press(main, R.id.btn_print);
        AppDriver.tapTag(main, mfp.nfcTagId);
        MfpSteps.awaitFragment(main, "PrintFileSelectionFragment");
        AppDriver.until(() -> AppDriver.texts(main).contains("Slides.pptx"));
        assertTrue(AppDriver.texts(main).contains("Report.pdf"));
        List<BackendStandIn.Command> sessions = backend.commands("mfp-38");
        // One job-list session per tap: the empty one first, this tap's second.
        assertEquals(2, sessions.size());
        assertEquals("printJobList", sessions.get(1).action);
        // Each tap posts session metadata once, so two taps give two posts.
        assertEquals(2, AppDriver.standIns().received("/metadata/v1/session/").size());

        MfpSteps.pick(main, R.id.lvPrintFiles, "Slides.pptx");
        Screen.press(main, R.id.btn_start_print);
        MfpSteps.awaitFragment(main, "PrintFragment");
        List<BackendStandIn.Command> commands = backend.commands("mfp-38");
        // The two job-list sessions and then the release, which is last.
        assertEquals(3, commands.size());
        JSONObject release = commands.get(commands.size() - 1).body;
        assertEquals("printRelease", release.getString("action"));
        // The release names the id addPrintJob returned for Slides.pptx, not Report.pdf.
        assertEquals(slides, release.getJSONObject("settings").getString("jobId"));
        // The workspace is the room the MFP was added to, whose name the printing screen shows
        // below.
        assertEquals("r38", release.getJSONObject("workspaceInfo").getString("id"));
        // Of the two held jobs only the picked one is gone.
        assertEquals(1, backend.heldJobs("pia@example.com").size());
        assertTrue(AppDriver.texts(main).contains("North Wing"));
    }

    /**
     * Releasing held print jobs, "print all files": a display's tag is refused; at an MFP whose
     * agent is offline the release fails with a dialog naming the agent and the screen stays; once
     * the agent is back, a new tap releases all held jobs and the printing screen follows.
     */
    @Test
    public void releasesAllHeldJobsOnceTheAgentIsConnected() throws Exception {
        BackendStandIn backend = AppDriver.standIns().backend;
        AppDriver.standIns().signIn.registerUser("ray@example.com", "user", "waad", false);
        backend.addRoom("r38b", "South Wing", false);
        BackendStandIn.Device mfp = backend.addDevice("mfp-38b", "mfp", "Printer 38b", "r38b");
        mfp.nfcTagId = "6f1c2a3e-8d4b-4c5a-9e7f-0a1b2c3d4e3b";
        // The agent starts offline so that the first MFP tap fails.
        mfp.connected = false;
        backend.addPrintJob("ray@example.com", "Report.pdf");
        backend.addPrintJob("ray@example.com", "Slides.pptx");

        BackendStandIn.Device display = backend.addDevice("disp-38b", "iwbagent", "Display 38b", "r38b");
        display.nfcTagId = "6f1c2a3e-8d4b-4c5a-9e7f-0a1b2c3d4d3b";

        Activity main = MfpSteps.signInToHome("ray@example.com", false);
        Screen.press(main, R.id.btn_home_print_scan_copy);
        MfpSteps.awaitFragment(main, "ScanPrintReleaseMainFragment");
        Screen.press(main, R.id.btn_print);
        AppDriver.tapTag(main, display.nfcTagId);
        AppDriver.until(() -> Screen.showingTexts().contains("This tag belongs to a display. Use it from share."));
        Screen.confirm();

        // Moves the clock past 5000 ms before the next tap.
        AppDriver.advance(5001);
        Screen.press(main, R.id.btn_print);
        AppDriver.tapTag(main, mfp.nfcTagId);
        AppDriver.until(() -> Screen.showingTexts().contains("The agent Printer 38b is not connected."));
        // A failed release keeps the user on the main screen.
        assertEquals("ScanPrintReleaseMainFragment", MfpSteps.fragmentName(main));
        // Nothing is released while the agent is offline.
        assertEquals(2, backend.heldJobs("ray@example.com").size());
        Screen.confirm();

        mfp.connected = true;
        AppDriver.advance(5001);
        Screen.press(main, R.id.btn_print);
        AppDriver.tapTag(main, mfp.nfcTagId);
        MfpSteps.awaitFragment(main, "PrintFragment");
        List<BackendStandIn.Command> commands = backend.commands("mfp-38b");
        // One command per MFP tap, the offline one included; the display's tag counts under its
        // own device id.
        assertEquals(2, commands.size());
        // "print all files" sends the job id "all" rather than a list, and every held job goes.
        assertEquals("all", commands.get(1).body.getJSONObject("settings").getString("jobId"));
        assertEquals(0, backend.heldJobs("ray@example.com").size());
    }
}
