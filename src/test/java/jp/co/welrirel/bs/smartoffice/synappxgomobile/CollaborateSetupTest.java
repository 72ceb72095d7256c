/*
 * Takes a "BA user" through the wizard after tapping setup_option_doc. The test skips the admin
 * and cloud steps, picks view-and-edit for share-to-display and QR for NFC/QR, and checks that
 * ProfileData holds these choices. It then reopens each screen from Settings and checks that bold
 * text marks the stored choice. Step counters read "n/3" inside the wizard and "hidden" when the
 * same fragments open from Settings. A second share-to-display change made in Settings checks that
 * edits outside the wizard persist too.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProfileData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.AdminTagSetupFragment;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.CloudSetupFragment;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.NfcQrCodeSetupFragment;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.SettingsMainFragment;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.ShareToDisplaySetupFragment;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.HomeFragment;

public class CollaborateSetupTest extends AppTest {

    /**
     * The share-to-display and NFC/QR setup steps (and the setup wizard's rules for a "BA user"
     * without the meeting licence choosing "Meet and Share" only): the admin step comes first and
     * counts no step; scan, copy and ID card are left out, and so is Meet and Share, set at sign-in
     * (a toast says so); the share-to-display and NFC/QR choices are stored and Settings shows them
     * again; Settings' Meet row opens nothing.
     */
    @Test
    public void shareAndNfcQrChoicesAreStoredAndShownAgain() throws Exception {
        // The role and flags given here decide which wizard steps appear, and so the step counts
        // and the toast checked below.
        AppDriver.standIns().signIn.registerUser("jo@example.com", "BA user", "google-apps", false);
        Activity main = AppDriver.signIn("jo@example.com");
        AppDriver.tap(main, R.id.setup_option_doc);
        AppDriver.tap(main, R.id.next_button);
        // The admin step comes before the cloud step but counts no step, so cloud reads 1/3 rather
        // than 1/4.
        assertTrue(Screen.current(main) instanceof AdminTagSetupFragment);
        AppDriver.tap(main, R.id.adminSkip);
        assertTrue(Screen.current(main) instanceof CloudSetupFragment);
        assertEquals("1/3", SetupScreens.step(main, R.id.cloud_wizard));
        // ShadowToast reads the most recent toast, which is the one this skip raised.
        AppDriver.tap(main, R.id.btnSkip);
        assertEquals(main.getString(R.string.skip_meet_setup), ShadowToast.getTextOfLatestToast());
        assertTrue(Screen.current(main) instanceof ShareToDisplaySetupFragment);
        assertEquals("2/3", SetupScreens.step(main, R.id.share_to_display_wizard));
        // View-only is bold on arrival, and tapping view-and-edit moves the bold, so bold marks
        // the current choice throughout this test.
        assertTrue(SetupScreens.bold(main, R.id.tv_view_only));
        AppDriver.tap(main, R.id.rlViewEdit);
        assertTrue(SetupScreens.bold(main, R.id.tv_view_edit));
        assertFalse(SetupScreens.bold(main, R.id.tv_view_only));
        AppDriver.tap(main, R.id.btnNext);

        assertTrue(Screen.current(main) instanceof NfcQrCodeSetupFragment);
        assertEquals("3/3", SetupScreens.step(main, R.id.nfc_qr_wizard));
        // Tapping the QR area selects QR, and data_entry_next then leaves the NFC/QR step for the
        // rest of the wizard.
        AppDriver.tap(main, R.id.data_entry_qr_area);
        assertTrue(SetupScreens.bold(main, R.id.data_entry_qr));
        AppDriver.tap(main, R.id.data_entry_next);
        Screen.walkSetup(main, HomeFragment.class);

        // getInstance(null) reads the instance the app already filled in during the wizard.
        ProfileData profile = ProfileData.getInstance(null);
        assertEquals("Collaborate", profile.getSetupOption());
        // The view-and-edit choice is stored as "browseredit" in two fields: share-to-display and
        // the document share option.
        assertEquals("browseredit", profile.getShareToDisplaySetup());
        assertEquals("browseredit", profile.getShareGDocOption());
        assertEquals("qrcode", profile.getDataEntryMode());

        Screen.openSettings(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_tag_setup).getVisibility());
        // SettingsMainFragment staying current after the tap shows that the Meet row opened
        // nothing.
        AppDriver.tap(main, R.id.ll_meet_share_settings);
        assertTrue(Screen.current(main) instanceof SettingsMainFragment);
        AppDriver.tap(main, R.id.ll_share_settings);
        assertTrue(Screen.current(main) instanceof ShareToDisplaySetupFragment);
        // The wizard counter is hidden when the step is opened from Settings.
        assertEquals("hidden", SetupScreens.step(main, R.id.share_to_display_wizard));
        assertTrue(SetupScreens.bold(main, R.id.tv_view_edit));
        // Only Back is pressed after choosing prompt-me. Reopening the screen shows prompt-me
        // bold, so the choice is stored without a separate save.
        AppDriver.tap(main, R.id.rlPromptMe);
        SetupScreens.back(main);
        AppDriver.tap(main, R.id.ll_share_settings);
        assertTrue(SetupScreens.bold(main, R.id.tv_prompt_me));
        SetupScreens.back(main);
        AppDriver.tap(main, R.id.ll_nfc_qr_settings);
        assertTrue(Screen.current(main) instanceof NfcQrCodeSetupFragment);
        // QR stays the stored data-entry mode in Settings, and NFC is not bold.
        assertTrue(SetupScreens.bold(main, R.id.data_entry_qr));
        assertFalse(SetupScreens.bold(main, R.id.data_entry_nfc));
    }
}
