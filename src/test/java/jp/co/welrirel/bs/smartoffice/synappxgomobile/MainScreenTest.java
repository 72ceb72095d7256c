package jp.co.welrirel.bs.smartoffice.synappxgomobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;

import java.util.List;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.MainActivity;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.HomeFragment;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.ScanPrintReleaseMainFragment;
import standin.BackendStandIn;

/** The main screen: MainActivity and its home screen. */
public class MainScreenTest extends AppTest {

    /**
     * From the launcher, a licensed user signs in, walks the setup wizard and comes to the home
     * screen; at the next launch the app opens it straight, and its print, scan and copy entry
     * (an MFP is installed) leads to the MFP screen.
     */
    @Test
    public void homeScreenLeadsAlongGraph() throws Exception {
        BackendStandIn backend = AppDriver.standIns().backend;
        backend.addDevice("mfp-home", "mfp", "Office MFP", null);
        try {
            AppDriver.standIns().signIn.registerUser("hana@example.com", "user", "waad", true);
            GettingIn.setUpCard(AppDriver.signIn("hana@example.com"));
            AppDriver.settle();
            AppDriver.endProcess();

            Activity splash = AppDriver.launch();
            AppDriver.advance(1500);
            Activity main = AppDriver.follow(splash);
            assertEquals(MainActivity.class, main.getClass());
            assertTrue(GettingIn.screen(main) instanceof HomeFragment);
            List<String> texts = AppDriver.texts(main);
            assertTrue(texts.contains(main.getString(R.string.app_name)));
            assertTrue(texts.toString(), texts.contains(main.getString(R.string.btn_home_unlock)));

            AppDriver.tap(main, R.id.btn_home_print_scan_copy);
            AppDriver.until(() -> GettingIn.screen(main) instanceof ScanPrintReleaseMainFragment);
        } finally {
            synchronized (backend) {
                backend.devices.remove("mfp-home");
            }
        }
    }
}
