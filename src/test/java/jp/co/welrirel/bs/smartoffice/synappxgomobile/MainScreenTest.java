package jp.co.welrirel.bs.smartoffice.synappxgomobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;

import java.util.List;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.MainActivity;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.HomeFragment;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.ScanPrintReleaseMainFragment;
import standin.BackendStandIn;
import standin.StandInServer;

/** The main screen: MainActivity and its home screen. */
public class MainScreenTest extends AppTest {

    /**
     * The launch and the main screen: from the launcher, a licensed user signs in, walks the setup
     * wizard and comes to the home screen; at the next launch the splash asks the backend whether
     * an MFP is installed, with the stored token, and the app opens home straight; its print,
     * scan and copy entry (an MFP is installed) leads to the MFP screen.
     */
    @Test
    public void homeScreenLeadsAlongGraph() throws Exception {
        // Added before sign-in so that the home screen's print, scan and copy entry has an MFP to
        // lead to.
        BackendStandIn backend = AppDriver.standIns().backend;
        backend.addDevice("mfp-home", "mfp", "Office MFP", null);
        AppDriver.standIns().signIn.registerUser("hana@example.com", "user", "waad", true);
        Screen.setUp(AppDriver.signIn("hana@example.com"), R.id.setup_option_collab, HomeFragment.class);
        // The token is read before the process ends, so the relaunch must send the stored token
        // rather than one from a new sign-in.
        String token = AppDriver.profile().getAuth0Token();
        AppDriver.settle();
        AppDriver.endProcess();
        List<StandInServer.Request> received = AppDriver.standIns().received;
        // Requests recorded up to this mark belong to the first run; only those after it come from
        // the relaunch's splash.
        int mark = received.size();

        Activity main = AppDriver.launchToScreen();
        assertEquals(MainActivity.class, main.getClass());
        assertFalse(AppDriver.profile().isFreeVersion());
        // The install-status request is made asynchronously after launch, so the test waits for it
        // before picking it out.
        AppDriver.until(() -> received.subList(mark, received.size()).stream()
                .anyMatch(r -> r.path.equals("/marvel/v1/install-status")));
        StandInServer.Request status = received.subList(mark, received.size()).stream()
                .filter(r -> r.path.equals("/marvel/v1/install-status")).findFirst().get();
        assertEquals("Bearer " + token, status.header("Authorization"));
        assertTrue(Screen.current(main) instanceof HomeFragment);
        List<String> texts = AppDriver.texts(main);
        assertTrue(texts.contains(main.getString(R.string.app_name)));
        // The screen's texts are passed as the message so that a failure shows what was on screen.
        assertTrue(texts.toString(), texts.contains(main.getString(R.string.btn_home_unlock)));

        AppDriver.tap(main, R.id.btn_home_print_scan_copy);
        AppDriver.until(() -> Screen.current(main) instanceof ScanPrintReleaseMainFragment);
    }
}
