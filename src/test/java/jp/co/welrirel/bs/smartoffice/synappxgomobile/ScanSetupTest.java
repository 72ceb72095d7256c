/*
 * Checks that the MFP defaults chosen on the wizard's scan step are saved and shown again. The
 * test picks "select at scan time", "print selected files", a scan resolution from a list dialog
 * and a two-sided mode from a radio dialog, then finishes the wizard. The print choice is read
 * back from the "MarvelMobile" preferences. Settings' MFP row reopens ScanSetupFragment, and the
 * same choices must show there again. Chosen options are recognised by bold text and settings by
 * their summary texts.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.PrintFromCloudSettingsChangeFragment;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.ScanSettingsChangeFragment;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.ScanSetupFragment;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.SettingsMainFragment;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.HomeFragment;

public class ScanSetupTest extends AppTest {

    /**
     * With an MFP agent installed, the wizard's scan step stores the destination "select at
     * scan time", "print selected files", a scan resolution and a two-sided print mode; Settings'
     * MFP row shows them again.
     */
    @Test
    public void scanAndPrintDefaultsAreStoredAndShownAgain() throws Exception {
        standin.StandInServer server = AppDriver.standIns();
        // Registered before sign-in, because the test assumes an MFP agent is already installed
        // when the wizard starts.
        server.backend.addDevice("mfp-scan-setup", "mfp", "Copier 3F", null);
        server.signIn.registerUser("eve@example.com", "user", "waad", false);
        Activity main = AppDriver.signIn("eve@example.com");
        // Picks the collab option and walks on until the scan step shows.
        Screen.setUp(main, R.id.setup_option_collab, ScanSetupFragment.class);
        assertTrue(Screen.current(main) instanceof ScanSetupFragment);

        AppDriver.tap(main, R.id.rl_selct_scan_time);
        // Only the selection is made here; the bold checks after returning prove both taps took
        // effect.
        AppDriver.tap(main, R.id.rl_print_opt_2);
        AppDriver.tap(main, R.id.img_btn_scan_settings);
        assertTrue(Screen.current(main) instanceof ScanSettingsChangeFragment);
        AppDriver.tap(main, R.id.rlResolution);
        // The fifth list entry is the one that must show as scan_resolution_600; idle lets the
        // dialog's handler update the text.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        AppDriver.idle();
        assertEquals(main.getString(R.string.scan_resolution_600), SetupScreens.text(main, R.id.resolutionText));
        SetupScreens.back(main);
        AppDriver.tap(main, R.id.img_btn_print_cloud_settings);
        assertTrue(Screen.current(main) instanceof PrintFromCloudSettingsChangeFragment);
        AppDriver.tap(main, R.id.rlPrintDuplex);
        // The duplex dialog uses its own radio group, not an AlertDialog list, so its second radio
        // button is clicked directly; that one must read as short-edge two-sided.
        RadioGroup duplex = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.print_duplex_radio_group);
        ((RadioButton) duplex.getChildAt(1)).performClick();
        AppDriver.idle();
        assertEquals(main.getString(R.string.print_two_sided_short_edge), SetupScreens.text(main, R.id.twoSidedPrintText));
        SetupScreens.back(main);
        assertTrue(Screen.current(main) instanceof ScanSetupFragment);
        // Bold marks the chosen option, so these checks stand for "selected".
        assertTrue(SetupScreens.bold(main, R.id.selectScanTime));
        assertTrue(SetupScreens.bold(main, R.id.print_selected_files));
        // Preferences are read only after the wizard reaches home, so the check sees what the
        // wizard stored.
        Screen.walkSetup(main, HomeFragment.class);

        SharedPreferences prefs = main.getSharedPreferences("MarvelMobile", Context.MODE_PRIVATE);
        assertEquals("printSelectedFiles", prefs.getString("print_settings", null));

        Screen.openSettings(main);
        assertTrue(Screen.current(main) instanceof SettingsMainFragment);
        // The MFP row opens the same fragment class, told apart from the wizard by its
        // mfp_settings title.
        AppDriver.tap(main, R.id.ll_mfp_settings);
        assertTrue(Screen.current(main) instanceof ScanSetupFragment);
        assertEquals(main.getString(R.string.mfp_settings), SetupScreens.text(main, R.id.tvTitleScreen));
        assertTrue(SetupScreens.bold(main, R.id.selectScanTime));
        // scanEmail not bold shows that only the chosen destination is marked.
        assertFalse(SetupScreens.bold(main, R.id.scanEmail));
        assertTrue(SetupScreens.bold(main, R.id.print_selected_files));
        AppDriver.tap(main, R.id.img_btn_scan_settings);
        // The resolution and, below, the duplex mode must come back unchanged from the stored
        // settings.
        assertEquals(main.getString(R.string.scan_resolution_600), SetupScreens.text(main, R.id.resolutionText));
        SetupScreens.back(main);
        AppDriver.tap(main, R.id.img_btn_print_cloud_settings);
        assertEquals(main.getString(R.string.print_two_sided_short_edge), SetupScreens.text(main, R.id.twoSidedPrintText));
    }
}
