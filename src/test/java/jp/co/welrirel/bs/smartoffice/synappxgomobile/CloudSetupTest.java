/*
 * Drives the app as a signed-in user who connects Dropbox in the setup wizard's cloud step and
 * later removes it from the Settings cloud screen. After each change the test checks two things:
 * the repository entry as stored and the label on the Dropbox row. AppTest's teardown settles
 * background work, ends the process and resets the server after the test. The private stored
 * helper fetches the stored repository entry for a single service.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.IconUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.CloudServiceType;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonData.RepositoryData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonData.RepositoryDataUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.CloudSetupFragment;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.HomeFragment;

public class CloudSetupTest extends AppTest {

    /**
     * In the wizard's cloud step the user connects Dropbox through the sign-in page (its
     * Dropbox connection), the backend hands out the service's token, the row turns active; later,
     * in Settings' cloud storage screen, a long press and Remove clear it again.
     */
    @Test
    public void connectAndRemoveDropbox() throws Exception {
        // Registration comes before AppDriver.signIn, so the sign-in with this address finds an
        // account on the server.
        standin.StandInServer server = AppDriver.standIns();
        server.signIn.registerUser("cleo@example.com", "user", "waad", false);
        Activity main = AppDriver.signIn("cleo@example.com");
        // Tapping Next with no setup option chosen leads straight to the cloud step, as the next
        // assertion checks.
        AppDriver.tap(main, R.id.next_button);
        assertTrue(Screen.current(main) instanceof CloudSetupFragment);

        // main takes connect's result, so later taps and lookups go to the activity the app is on
        // after the sign-in page returns.
        main = SetupScreens.connect(main, "Dropbox");
        // The check reads the last /authorize request recorded, which is the one this connect
        // made. For example, with three recorded, index 3 - 1 = 2 is read.
        assertTrue(server.received("/authorize").get(server.received("/authorize").size() - 1).query
                .contains("connection=Dropbox"));

        // The entry is read back from storage, so these checks see what connect persisted.
        RepositoryData dropbox = stored(CloudServiceType.Service.DROPBOX);
        assertTrue(dropbox.isActive());
        assertTrue(dropbox.getToken().startsWith("idp-dropbox-"));
        // The stored icon must equal the one IconUtils picks for this repository id with the flag
        // true.
        assertEquals(new IconUtils().getRepoIconResId(dropbox.getId(), true), dropbox.getIcon());
        assertEquals("Edit", ((TextView) SetupScreens.row(main, R.id.repository_list, "Dropbox").findViewById(R.id.repository_config)).getText().toString());

        // walkSetup passes the remaining wizard steps up to HomeFragment. The same
        // CloudSetupFragment is then reopened from Settings, where its title is cloud_repo_setup.
        Screen.walkSetup(main, HomeFragment.class);
        Screen.openSettings(main);
        AppDriver.tap(main, R.id.ll_cloud_setup);
        assertTrue(Screen.current(main) instanceof CloudSetupFragment);
        assertEquals(main.getString(R.string.cloud_repo_setup), SetupScreens.text(main, R.id.tvTitleScreen));
        assertEquals("Edit", ((TextView) SetupScreens.row(main, R.id.repository_list, "Dropbox").findViewById(R.id.repository_config)).getText().toString());
        ListView list = main.findViewById(R.id.repository_list);
        View row = SetupScreens.row(main, R.id.repository_list, "Dropbox");
        // The long-press listener is called directly, with the row's list position given as both
        // position and id.
        int position = list.getPositionForView(row);
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, position);
        // getLatestAlertDialog returns the last dialog shown, which is the one the long press
        // opened. Its positive button is Remove.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Queued main-thread work runs here, so the removal is stored and the list redrawn before
        // the checks below.
        AppDriver.idle();

        // After removal the entry still exists, but it is inactive with a null token, and the row
        // label goes back to Configure.
        dropbox = stored(CloudServiceType.Service.DROPBOX);
        assertFalse(dropbox.isActive());
        assertNull(dropbox.getToken());
        assertEquals("Configure", ((TextView) SetupScreens.row(main, R.id.repository_list, "Dropbox").findViewById(R.id.repository_config)).getText().toString());
    }

    /**
     * Looks up one service's entry in the repository list stored under the name "repository_data".
     */
    private static RepositoryData stored(CloudServiceType.Service service) {
        return RepositoryDataUtils.getRepositoryDataList(AppDriver.context(), "repository_data").getRepositoryData(service);
    }
}
