package jp.co.welrirel.bs.smartoffice.synappxgomobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.MainActivity;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.CloudSetupFragment;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.CopySetupFragment;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.HomeFragment;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.IdCardSetupFragment;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.ScanSetupFragment;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.SetupOptionsFragment;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.SetupSuccessFragment;

public class SetupWizardTest extends AppTest {

    /**
     * A paid user without card setup comes to the wizard; "Print, Scan and Copy" only
     * (and role "user", no admin tag step) leaves four steps, walked in graph order; after a relaunch the
     * wizard resumes at the step it stopped at; the last step leads to the success page and home.
     */
    @Test
    public void documentWizardWalksItsStepsResumesAndEndsHome() throws Exception {
        AppDriver.standIns().signIn.registerUser("dora@example.com", "user", "waad", false);
        Activity main = AppDriver.signIn("dora@example.com");
        assertTrue(Screen.current(main) instanceof SetupOptionsFragment);

        AppDriver.tap(main, R.id.setup_option_collab);
        AppDriver.tap(main, R.id.next_button);
        assertTrue(Screen.current(main) instanceof CloudSetupFragment);
        // "1/4" is the view's index and total fields, read as they stand.
        assertEquals("1/4", SetupScreens.step(main, R.id.cloud_wizard));
        // role "user": the admin tag step is left out, no room list is asked for
        assertTrue(AppDriver.standIns().received("/roomsdata/list").isEmpty());
        AppDriver.tap(main, R.id.btnSkip);
        assertTrue(Screen.current(main) instanceof ScanSetupFragment);
        assertEquals("2/4", SetupScreens.step(main, R.id.scan_wizard));
        AppDriver.tap(main, R.id.btnNext);
        assertTrue(Screen.current(main) instanceof CopySetupFragment);
        assertEquals("3/4", SetupScreens.step(main, R.id.copy_wizard));

        // The app's process ends here; the next launch comes back to the same step.
        AppDriver.settle();
        AppDriver.endProcess();
        main = AppDriver.launchToScreen();
        assertEquals(MainActivity.class, main.getClass());
        assertTrue(Screen.current(main) instanceof CopySetupFragment);
        assertEquals("3/4", SetupScreens.step(main, R.id.copy_wizard));

        AppDriver.tap(main, R.id.btnNext);
        assertTrue(Screen.current(main) instanceof IdCardSetupFragment);
        assertEquals("4/4", SetupScreens.step(main, R.id.id_card_wizard));
        AppDriver.tap(main, R.id.btnSkip);
        assertTrue(Screen.current(main) instanceof SetupSuccessFragment);
        // The success page moves to home on its own after a delay; 2500 ms of clock is enough for
        // that here.
        AppDriver.advance(2500);
        assertTrue(Screen.current(main) instanceof HomeFragment);

        SharedPreferences prefs = main.getSharedPreferences("MarvelMobile", Context.MODE_PRIVATE);
        // The option tapped was setup_option_collab, yet the stored value is "Document"; this pins
        // that mapping.
        assertEquals("Document", prefs.getAll().get("setup_option"));
    }
}
