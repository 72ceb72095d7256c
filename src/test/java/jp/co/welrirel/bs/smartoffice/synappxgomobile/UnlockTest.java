package jp.co.welrirel.bs.smartoffice.synappxgomobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;


import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Collections;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.HomeFragment;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.ScanPrintReleaseMainFragment;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.UnlockDeviceSuccessFragment;
import standin.CardReaderStandIn;

/**
 * Unlocking an MFP at a card reader found over Bluetooth.
 */
public class UnlockTest extends AppTest {

    /**
     * Home's Unlock finds the Elatec reader of the MFP, passes its challenge with the
     * shared key and sends the ID card number from the profile; the unlock is logged and the
     * unlock screen leads on to the MFP screen.
     */
    @Test
    public void unlockAtElatecReader() throws Exception {
        // The card number comes with the sign-in, and the reader must get it from the profile.
        AppDriver.standIns().signIn.registerUser("ann@example.com", "user", "waad", true).cardNumber = "a51c";
        AppDriver.standIns().backend.addDevice("mfp1", "mfp", "Lobby MFP", null);
        Activity main = AppDriver.signIn("ann@example.com");
        // print, scan and copy; the wizard's ID card step keeps the card number the sign-in brought
        Screen.setUp(main, R.id.setup_option_collab, HomeFragment.class);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The last argument is the reader's signal strength; -50 passes the threshold, while -80
        // in the next test does not.
        CardReaderStandIn reader = CardReaderStandIn.elatec("C0:FF:EE:00:00:01", -50);
        reader.advertise();

        AppDriver.tap(main, R.id.btn_home_unlock);
        // The first unlock asks for permissions, and they are granted here.
        allow(main);
        AppDriver.until(() -> Screen.current(main) instanceof UnlockDeviceSuccessFragment);
        // The Elatec reader gets the number left-padded with zeros to 20 characters: 16 zeros and
        // "a51c". The RFIDeas reader in the next test gets it as is.
        assertEquals(Collections.singletonList("0000000000000000a51c"), reader.cardNumbers);
        assertTrue(AppDriver.texts(main).contains("The device is unlocked."));
        // The log entry may arrive after the success screen, so it is waited for.
        AppDriver.until(() -> AppDriver.standIns().backend.logEntries.contains("ann@example.com: Unlock"));
        // The success screen moves on only after simulated time passes.
        AppDriver.advance(5000);
        AppDriver.until(() -> Screen.current(main) instanceof ScanPrintReleaseMainFragment);
    }

    /**
     * Unlocking, the reader chosen and the failures: a reader weaker than the threshold is not
     * used, a reader with another key refuses the phone (the task gives up after 5 seconds),
     * and of two readers in range the stronger one, an RFIDeas reader, gets the card number.
     */
    @Test
    public void unlockChoosesReaderAndReportsFailures() throws Exception {
        AppDriver.standIns().signIn.registerUser("bob@example.com", "user", "waad", true).cardNumber = "b62d";
        AppDriver.standIns().backend.addDevice("mfp1", "mfp", "Lobby MFP", null);
        Activity main = AppDriver.signIn("bob@example.com");
        Screen.setUp(main, R.id.setup_option_collab, HomeFragment.class);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        String failed = main.getString(R.string.error_unlock_failed);

        CardReaderStandIn far = CardReaderStandIn.elatec("C0:FF:EE:00:00:02", -80);
        far.advertise();
        AppDriver.tap(main, R.id.btn_home_unlock);
        allow(main);
        // The weak reader is skipped; with no other reader in range the unlock fails and nothing
        // is sent.
        assertEquals(failed, Screen.closeDialog());
        assertTrue(far.cardNumbers.isEmpty());

        // This reader is strong enough, but its key differs from the app's.
        CardReaderStandIn otherSite = CardReaderStandIn.elatec("C0:FF:EE:00:00:03", -50,
                "00112233445566778899aabbccddeeff");
        otherSite.advertise();
        // No allow here: the permissions from the first tap stay granted.
        AppDriver.tap(main, R.id.btn_home_unlock);
        assertEquals(failed, Screen.closeDialog());
        assertEquals(Collections.singletonList("the phone answered the challenge wrongly"), otherSite.refusals);
        assertTrue(Screen.current(main) instanceof HomeFragment);

        // The earlier readers still advertise; at -40 this one is the strongest, ahead of
        // otherSite at -50.
        CardReaderStandIn rfideas = CardReaderStandIn.rfideas("C0:FF:EE:00:00:04", -40);
        rfideas.advertise();
        AppDriver.tap(main, R.id.btn_home_unlock);
        AppDriver.until(() -> Screen.current(main) instanceof UnlockDeviceSuccessFragment);
        assertEquals(Collections.singletonList("b62d"), rfideas.cardNumbers);
        // otherSite, in range but weaker, got nothing.
        assertTrue(otherSite.cardNumbers.isEmpty());
    }

    /** The user allows the permissions the app asks for. */
    static void allow(Activity activity) {
        // Only the last request is answered; null means the app asked for nothing.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertTrue(request != null);
        // The permissions are also granted on the application, so later permission checks pass,
        // before the result is delivered as the system would deliver it.
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        // Runs the work the result posted.
        AppDriver.idle();
    }
}
