/*
 * Covers printing from cloud storage at an MFP. The test registers a user and an MFP with an NFC
 * tag, then signs in through MfpSteps with print_all_files chosen. It moves through the print
 * screens by pressing buttons and waiting on fragment names. It checks the selection limit, the
 * source filter and browsing into a Teams channel. Last, it checks the printcontent command that
 * the backend received for the MFP.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.Document;
import standin.BackendStandIn;

/** Printing files from cloud storage at an MFP. */
public class PrintFromCloudTest extends AppTest {

    /**
     * A Microsoft sign-in connects OneDrive for Business and Teams; home, Print from
     * Cloud lists recent files of both, of which ten at most can be picked; the filter switches OneDrive for Business off and its
     * files go; browsing a team's General channel, Kickoff.pdf is picked, black and white is set
     * in the print settings, Print and the MFP's tag send the file with those settings, and the
     * success screen lists it.
     */
    @Test
    public void printsAPickedCloudFileWithItsSettings() throws Exception {
        BackendStandIn backend = AppDriver.standIns().backend;
        AppDriver.standIns().signIn.registerUser("una@example.com", "user", "waad", false);
        backend.addRoom("r41", "Library", false);
        // The MFP sits in an unlicensed room, and its commands are read back from the backend by
        // its id, mfp-41.
        BackendStandIn.Device mfp = backend.addDevice("mfp-41", "mfp", "Printer 41", "r41");
        mfp.nfcTagId = "6f1c2a3e-8d4b-4c5a-9e7f-0a1b2c3d4e41";

        // false chooses print_all_files on the wizard's scan setup page.
        Activity main = MfpSteps.signInToHome("una@example.com", false);
        Screen.press(main, R.id.btn_home_print_scan_copy);
        MfpSteps.awaitFragment(main, "ScanPrintReleaseMainFragment");
        Screen.press(main, R.id.btn_print_from_cloud);
        MfpSteps.awaitFragment(main, "PrintFromCloudFragment");
        // settle lets the recent files load before the list is read.
        AppDriver.settle();
        List<String> recent = MfpSteps.names(main, R.id.printCloudFilesListview);
        assertTrue(recent.toString(), recent.contains("Kickoff.pdf") && recent.contains("Report.pdf"));
        // Picks files in order until any dialog shows. For the next assertions to hold, at least
        // eleven recent files must exist: the eleventh pick raises the warning, and the count
        // stays at ten. With ten or fewer, the loop ends with no dialog and the assertion fails.
        for (int i = 0; i < recent.size() && Screen.showingTexts().isEmpty(); i++) {
            MfpSteps.pick(main, R.id.printCloudFilesListview, recent.get(i));
        }
        assertTrue(Screen.showingTexts().contains("Too many files selected to print."));
        assertEquals(10, selected(main, R.id.printCloudFilesListview));
        // Confirms and closes the warning before the filter is opened.
        Screen.confirm();

        Screen.press(main, R.id.printCloudFilterBtn);
        MfpSteps.awaitFragment(main, "RepoFilterFragment");
        // Tapping the source turns OneDrive for Business off. Report.pdf then leaves the list
        // while Kickoff.pdf, a Teams file, stays.
        Screen.tapText(main, "OneDrive for Business");
        Screen.press(main, R.id.btnback);
        MfpSteps.awaitFragment(main, "PrintFromCloudFragment");
        AppDriver.settle();
        recent = MfpSteps.names(main, R.id.printCloudFilesListview);
        assertTrue(recent.toString(), recent.contains("Kickoff.pdf") && !recent.contains("Report.pdf"));

        Screen.press(main, R.id.printCloudBrowseRepoBtn);
        // Each pick settles, so the next list is ready when the next name is looked up:
        // repository, then team, then channel, then file.
        MfpSteps.pick(main, R.id.printCloudRepoListView, "Teams");
        MfpSteps.pick(main, R.id.printCloudDocumentListview, "Project Alpha");
        MfpSteps.pick(main, R.id.printCloudDocumentListview, "General");
        MfpSteps.pick(main, R.id.printCloudDocumentListview, "Kickoff.pdf");
        Screen.press(main, R.id.btn_PrintSettings);
        MfpSteps.awaitFragment(main, "PrintFromCloudSettingsChangeFragment");
        Screen.press(main, R.id.rlPrintColorMode);
        // The label "Black & White" is sent as the colormode value "black and white".
        Screen.choose("Black & White");
        Screen.press(main, R.id.btnback);
        MfpSteps.awaitFragment(main, "PrintFromCloudFragment");
        Screen.press(main, R.id.btn_print_from_cloud);
        // Tapping the MFP's tag after Print sends the job. The success screen then lists the file.
        AppDriver.tapTag(main, mfp.nfcTagId);
        MfpSteps.awaitFragment(main, "PrintFromCloudSuccessFragment");
        assertTrue(AppDriver.texts(main).toString(), AppDriver.texts(main).contains("Kickoff.pdf"));

        // Index 0 is the first command sent to the MFP.
        JSONObject print = backend.commands("mfp-41").get(0).body;
        assertEquals("printcontent", print.getString("action"));
        assertEquals("black and white", print.getJSONObject("settings").getString("colormode"));
        JSONArray content = print.getJSONArray("contentInfo");
        // Only the picked file is sent, as a single entry.
        assertEquals(1, content.length());
        assertEquals("Kickoff.pdf", content.getJSONObject(0).getString("fileName"));
        assertEquals("teams", content.getJSONObject(0).getString("sourceid"));
        // docid is the cloud's id for the file's path inside Teams.
        assertEquals(AppDriver.standIns().cloud.id("teams", "Project Alpha/General/Kickoff.pdf"),
                content.getJSONObject(0).getString("docid"));
        assertFalse(content.getJSONObject(0).getString("downloadUrl").isEmpty());
    }

    /**
     * Counts the selected Documents across the whole adapter, including rows off screen. The cast
     * assumes every item is a Document.
     */
    private static int selected(Activity activity, int listId) {
        ListView list = activity.findViewById(listId);
        int count = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            count += ((Document) list.getAdapter().getItem(i)).getSelected() ? 1 : 0;
        }
        return count;
    }
}
