/*
 * Registers a copier-type device and walks the wizard to its copy step, where copies, colour,
 * two-sided copy and binding are set through their dialogs. The same values are then checked on
 * Settings' copy screen. Choosing 1-sided to 1-sided there disables the binding row and resets its
 * text. Finally the values are checked in the "MarvelMobile" shared preferences. The choose helper
 * opens a row's dialog and picks a radio option by index.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.CopySettingsFragment;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.CopySetupFragment;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.HomeFragment;

public class CopySetupTest extends AppTest {

    /**
     * With an MFP agent installed, the wizard's copy step stores copies, colour, two-sided
     * copy and binding; Settings' copy row shows them again, and choosing 1-sided to 1-sided there
     * resets the binding and disables its row.
     */
    @Test
    public void copyDefaultsAreStoredAndShownAgain() throws Exception {
        // The device of type "mfp" is registered before sign-in, and the wizard then offers the
        // copy step that setUp stops at.
        standin.StandInServer server = AppDriver.standIns();
        server.backend.addDevice("mfp-copy-setup", "mfp", "Copier 2F", null);
        server.signIn.registerUser("hana@example.com", "user", "waad", false);
        Activity main = AppDriver.signIn("hana@example.com");
        Screen.setUp(main, R.id.setup_option_collab, CopySetupFragment.class);
        assertTrue(Screen.current(main) instanceof CopySetupFragment);
        // The settings button on the copy step opens CopySettingsFragment, where the dialogs below
        // are reached.
        AppDriver.tap(main, R.id.img_btn_scan_settings);
        assertTrue(Screen.current(main) instanceof CopySettingsFragment);

        AppDriver.tap(main, R.id.rlCopies);
        // The count is typed as 3 and the dialog is then closed with tv_cancel. The copies row
        // still reads 3 afterwards, both here and in Settings.
        Dialog copies = ShadowDialog.getLatestDialog();
        ((TextView) copies.findViewById(R.id.tv_copies)).setText("3");
        copies.findViewById(R.id.tv_cancel).performClick();
        // Option indexes map to choices: colour option 2 is shown as mono, and two-sided option 1
        // as one_to_two, which enables the binding row.
        choose(main, R.id.rlColorMode, 2);
        choose(main, R.id.rlTwoSidedCopy, 1);
        assertTrue(main.findViewById(R.id.rlTwoSidedBinding).isEnabled());
        choose(main, R.id.rlTwoSidedBinding, 1);
        assertEquals("3", SetupScreens.text(main, R.id.copiesText));
        // The binding choice shows as tv_change_binding in the wizard but as change_binding in
        // Settings, so each screen is checked against its own string.
        assertEquals(main.getString(R.string.tv_change_binding), SetupScreens.text(main, R.id.twoSidedBindingText));
        SetupScreens.back(main);
        assertTrue(Screen.current(main) instanceof CopySetupFragment);
        Screen.walkSetup(main, HomeFragment.class);

        Screen.openSettings(main);
        AppDriver.tap(main, R.id.ll_copy_settings);
        assertTrue(Screen.current(main) instanceof CopySettingsFragment);
        assertEquals("3", SetupScreens.text(main, R.id.copiesText));
        assertEquals(main.getString(R.string.mono), SetupScreens.text(main, R.id.colorModeText));
        assertEquals(main.getString(R.string.one_to_two), SetupScreens.text(main, R.id.twoSidedCopyText));
        assertEquals(main.getString(R.string.change_binding), SetupScreens.text(main, R.id.twoSidedBindingText));

        // Option 0 is 1-sided to 1-sided. It disables the binding row and sets its text back to
        // same_as_original.
        choose(main, R.id.rlTwoSidedCopy, 0);
        assertFalse(main.findViewById(R.id.rlTwoSidedBinding).isEnabled());
        assertEquals(main.getString(R.string.same_as_original), SetupScreens.text(main, R.id.twoSidedBindingText));
        // The stored forms are: copies as an int (3), colour mode as "monochrome", two-sided copy
        // as "simplex_to_simplex", and binding as the string "false".
        SharedPreferences prefs = main.getSharedPreferences("MarvelMobile", Context.MODE_PRIVATE);
        assertEquals(3, prefs.getInt("copies", 0));
        assertEquals("monochrome", prefs.getString("colormode", null));
        assertEquals("simplex_to_simplex", prefs.getString("twosidedcopy", null));
        assertEquals("false", prefs.getString("twosidedbinding", null));
    }

    /** Opens a setting's dialog and taps its option at the index. */
    private static void choose(Activity main, int row, int option) {
        AppDriver.tap(main, row);
        // The three dialogs used here all hold their options in print_duplex_radio_group.
        // getChildAt counts from 0 in layout order.
        RadioGroup options = ShadowDialog.getLatestDialog().findViewById(R.id.print_duplex_radio_group);
        options.getChildAt(option).performClick();
        // Lets queued main-thread work run, so the picked option is applied and its row text
        // updated before the caller checks it.
        AppDriver.idle();
    }
}
