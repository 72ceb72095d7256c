/*
 * Checks the setup wizard's folder picker for the scan destination. A Microsoft ("waad") user
 * connects Dropbox, reaches the scan step, browses folders of OneDrive for Business, Teams and
 * Dropbox, and chooses a Dropbox folder. After Done, the scan step shows the choice and
 * UnifiedScanDestinationList holds it at index 0. The requests recorded by the server from
 * AppDriver.standIns() show that each service's folder listing was called. After each tap, open
 * and load settle the app and run the main looper, so fetched folder lists appear before the next
 * check.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.backend.db.UnifiedScanDestinationList;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.CloudServiceType;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.Document;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.ScanCloudStorageFragment;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.ScanSetupFragment;

public class ScanCloudStorageTest extends AppTest {

    /**
     * A Microsoft user who also connected Dropbox browses the folders of OneDrive for
     * Business, Teams and Dropbox from the wizard's scan step and picks a Dropbox folder as scan destination; the scan step shows it.
     */
    @Test
    public void foldersOfEachServiceAreBrowsedAndOneIsChosen() throws Exception {
        standin.StandInServer server = AppDriver.standIns();
        server.signIn.registerUser("gus@example.com", "user", "waad", false);
        Activity main = AppDriver.signIn("gus@example.com");
        // main is reassigned because SetupScreens.connect returns the activity to go on with after
        // Dropbox is connected.
        AppDriver.tap(main, R.id.setup_option_collab);
        AppDriver.tap(main, R.id.next_button);
        main = SetupScreens.connect(main, "Dropbox");
        AppDriver.tap(main, R.id.btnNext);
        assertTrue(Screen.current(main) instanceof ScanSetupFragment);
        // Before a destination exists the link reads tv_configure; after one is chosen it reads
        // tv_edit.
        assertEquals(main.getString(R.string.tv_configure), SetupScreens.text(main, R.id.tv_cloudstorage_config));

        AppDriver.tap(main, R.id.tv_cloudstorage_config);
        assertTrue(Screen.current(main) instanceof ScanCloudStorageFragment);
        open(main, "OneDrive for Business");
        assertEquals("OneDrive for Business", SetupScreens.text(main, R.id.folder_text));
        // Tapping the row's sub_folder control goes down into Documents instead of choosing it.
        SetupScreens.row(main, R.id.setup_folders, "Documents").findViewById(R.id.sub_folder).performClick();
        load(main);
        assertEquals("Documents", SetupScreens.text(main, R.id.folder_text));
        // Documents has no subfolders here, so the empty-folder message is visible.
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_no_folders).getVisibility());
        // Tapping the folder area goes back up, where the Scans row is found again.
        AppDriver.tap(main, R.id.ll_folder_area);
        load(main);
        SetupScreens.row(main, R.id.setup_folders, "Scans");

        open(main, "Teams");
        // Teams' folders are only looked up here; none is chosen.
        SetupScreens.row(main, R.id.setup_folders, "Project Alpha");
        SetupScreens.row(main, R.id.setup_folders, "Sales");

        open(main, "Dropbox");
        // Selecting Photos is what enables Done, as the next assertion checks.
        SetupScreens.click(main, R.id.setup_folders, "Photos");
        assertTrue(main.findViewById(R.id.btnDone).isEnabled());
        AppDriver.tap(main, R.id.btnDone);

        assertTrue(Screen.current(main) instanceof ScanSetupFragment);
        // The destination label is the service name, " - ", then the folder name in quotes.
        assertEquals("Dropbox - \"Photos\"", SetupScreens.text(main, R.id.cloudStorage));
        assertEquals(main.getString(R.string.tv_edit), SetupScreens.text(main, R.id.tv_cloudstorage_config));
        Document chosen = UnifiedScanDestinationList.getInstance().getDestination(main, 0);
        assertEquals(CloudServiceType.Service.DROPBOX, chosen.getService());
        assertEquals("Photos", chosen.getName());
        // These are the Graph paths for drive items and joined teams, and Dropbox's list_folder
        // path, one per browsed service.
        assertTrue(server.received("/me/drive/items/").size() > 0);
        assertTrue(server.received("/me/joinedTeams").size() > 0);
        assertTrue(server.received("/2/files/list_folder").size() > 0);
    }

    /** Taps a connected service in the repository list and waits for its folders. */
    private static void open(Activity main, String repository) {
        SetupScreens.click(main, R.id.setup_repositories, repository);
        load(main);
    }

    /**
     * Used after every tap that fetches folders: settle first, then run the main looper until
     * idle.
     */
    private static void load(Activity main) {
        AppDriver.settle();
        AppDriver.idle();
    }
}
