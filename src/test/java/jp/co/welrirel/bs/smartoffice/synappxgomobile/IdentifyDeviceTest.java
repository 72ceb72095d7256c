package jp.co.welrirel.bs.smartoffice.synappxgomobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.DeviceDataItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.MainActivity;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.NfcQrCodeChooserActivity;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.ShareActivity;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.SplashActivity;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.TrackpadControlActivity;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.HomeFragment;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.ScanPrintReleaseMainFragment;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.SharingFragment;
import standin.BackendStandIn;
import standin.StandInServer;

/**
 * A device identified by its NFC tag or QR code, and a check-in tag. Tags are built
 * with real NDEF records and reach the app as the phone's NFC service hands them over: to the
 * screen in front through its foreground dispatch, or to the app the manifest's NDEF filter
 * names.
 */
public class IdentifyDeviceTest extends AppTest {

    /**
     * The printer is looked up by its MAC; the display and the check-in point by their tag UUIDs.
     */
    private static final String MFP_MAC = "00:11:22:33:44:55";
    private static final String DISPLAY_TAG = "6f1c2a3b-4d5e-4f60-8a7b-9c0d1e2f3a4b";
    private static final String CHECKIN_TAG = "0b7e5a1c-2f3d-4e8a-9b6c-5d4e3f2a1b0c";

    private BackendStandIn backend;

    /** A phone with NFC, and an office with a printer, a display and a check-in point in one room. */
    @Before
    public void office() {
        AppDriver.nfcPhone();
        backend = AppDriver.standIns().backend;
        backend.addRoom("id-room", "Room 1", true);
        // All three are in id-room, which a check-in records as the user's room.
        backend.addDevice("id-mfp", "mfp", "Printer 1", "id-room").mac = MFP_MAC;
        backend.addDevice("id-display", "iwbagent", "Display 1", "id-room").nfcTagId = DISPLAY_TAG;
        backend.addDevice("id-checkin", "checkin", "Room 1 check-in", "id-room").nfcTagId = CHECKIN_TAG;
    }

    /**
     * On home an MFP's tag opens the printer screen with that printer, a display's URL tag
     * opens the share screen with that display, and a display's QR code scanned from the chooser
     * gives the control screen its display (which starts the trackpad on it).
     */
    @Test
    public void tagOrQrCodeGivesTheScreenItsDevice() throws Exception {
        Activity home = signedInAtHome("ann@example.com");

        AppDriver.tapTag(home, AppDriver.mfpTag(MFP_MAC, "Printer 1"));
        Activity printer = AppDriver.follow(AppDriver.awaitNext(home));
        // Exactly one lookup, and by MAC, not by a tag id.
        assertEquals(1, sent("GET", "/marvel/v1/devices/" + MFP_MAC + "/id"));
        Fragment printerScreen = Screen.current(printer);
        assertEquals(ScanPrintReleaseMainFragment.class, printerScreen.getClass());
        assertEquals("id-mfp", device(printerScreen.getArguments()).getDeviceId());

        AppDriver.tapTag(printer, AppDriver.deviceTag(DISPLAY_TAG));
        Activity share = AppDriver.follow(AppDriver.awaitNext(printer));
        assertEquals(ShareActivity.class, share.getClass());
        Fragment files = ((AppCompatActivity) share).getSupportFragmentManager().getFragments().get(0);
        assertEquals(SharingFragment.class, files.getClass());
        assertEquals("id-display", device(files.getArguments()).getDeviceId());

        AppDriver.tap(share, R.id.share_back_button);
        home = AppDriver.next(share);
        AppDriver.tap(home, R.id.btn_home_share);
        share = AppDriver.next(home);
        ((TabLayout) share.findViewById(R.id.sliding_tabs)).getTabAt(1).select();
        AppDriver.idle();
        AppDriver.tap(share, R.id.trackpad_button);
        Activity chooser = AppDriver.next(share);
        assertEquals(NfcQrCodeChooserActivity.class, chooser.getClass());
        AppDriver.tap(chooser, R.id.chooser_qr);
        // Two results reach the share screen in order: the chooser's choice of QR code, then the
        // scanner's result.
        AppDriver.returnResult(share, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        // The device id is read from the id query parameter of the scanned URL.
        AppDriver.returnResult(share, Activity.RESULT_OK, scanResult("https://qr.example/?id=id-display"));
        Activity trackpad = AppDriver.awaitNext(share);
        assertEquals(1, sent("GET", "/marvel/v1/devices/id-display/id"));
        assertEquals(TrackpadControlActivity.class, trackpad.getClass());
        List<BackendStandIn.Command> commands = backend.commands("id-display");
        // Only the last command sent to the display is checked; it starts the trackpad.
        assertEquals("remote-trackpad-start", commands.get(commands.size() - 1).action);
    }

    /**
     * With the home screen's check-in prompt, a check-in tag checks the user in to its
     * room; the same tag held to the phone while the app is closed starts it through the splash
     * screen (the manifest's NDEF filter), which hands the tag on, and checks in again.
     */
    @Test
    public void checkInTagChecksIn() throws Exception {
        Activity home = signedInAtHome("ben@example.com");
        // Toasts are counted from here, so the waits below see only toasts this test shows.
        int toasts = ShadowToast.shownToastCount();

        AppDriver.tap(home, R.id.btn_home_check_in);
        AppDriver.tapTag(home, AppDriver.deviceTag(CHECKIN_TAG));
        AppDriver.until(() -> ShadowToast.shownToastCount() > toasts);
        // Each check-in is recorded as (email, room id).
        assertEquals("ben@example.com", backend.checkins.get(0)[0]);
        assertEquals("id-room", backend.checkins.get(0)[1]);
        List<BackendStandIn.Command> sent = backend.commands("id-checkin");
        // The check-in point is sent a command that names the room.
        assertEquals("Room 1", sent.get(sent.size() - 1).body.getJSONObject("workspaceInfo").getString("name"));
        assertEquals("Checked in to Room 1", toastText());

        AppDriver.background();
        Activity splash = AppDriver.launchByTag(AppDriver.deviceTag(CHECKIN_TAG));
        assertEquals(SplashActivity.class, splash.getClass());
        // The splash waits 1500 ms before routing on.
        AppDriver.advance(1500);
        assertEquals(MainActivity.class, AppDriver.follow(splash).getClass());
        // A second new toast means the tag handed on by the splash checked in again.
        AppDriver.until(() -> ShadowToast.shownToastCount() > toasts + 1);
        assertEquals(2, backend.checkins.size());
        assertEquals("Checked in to Room 1", toastText());
    }

    /**
     * Identifying a device or checking in, what is refused: a tag no device has, a second tap
     * within 5 s (not read), a tag whose id is no tag id, a printer's tag at home's check-in
     * prompt, a check-in tag at the printer screen's prompt, a QR code for no device and one
     * without an id.
     */
    @Test
    public void wrongTagsAndCodesAreRefused() throws Exception {
        Activity home = signedInAtHome("cai@example.com");

        // A well-formed tag UUID that no device has, so it is looked up and the lookup fails.
        String unknown = "11111111-2222-4333-8444-555555555555";
        AppDriver.tapTag(home, AppDriver.deviceTag(unknown));
        AppDriver.until(() -> Screen.message() != null);
        // Tapped again within 5 s while the first answer is shown; this tap must not be read.
        AppDriver.tapTag(home, AppDriver.deviceTag(unknown));
        AppDriver.settle();
        // The one request counted below proves the second tap sent nothing.
        assertEquals("Could not get the device information.", Screen.confirm());
        assertEquals(1, sent("GET", "/marvel/v1/devices/" + unknown + "/id"));

        // Each later tag is tapped over 5 s after the one before, so none is dropped as a repeat.
        AppDriver.advance(5000);
        AppDriver.tapTag(home, AppDriver.deviceTag("not-a-tag-id"));
        AppDriver.until(() -> Screen.message() != null);
        assertEquals("The NFC tag is empty or not valid for print and scan.", Screen.confirm());
        // An id that is not a tag UUID is refused before any lookup.
        assertEquals(0, sent("GET", "/marvel/v1/devices/not-a-tag-id/id"));

        AppDriver.advance(5000);
        AppDriver.tap(home, R.id.btn_home_check_in);
        AppDriver.tapTag(home, AppDriver.mfpTag(MFP_MAC, "Printer 1"));
        AppDriver.until(() -> Screen.message() != null);
        assertEquals("This tag belongs to a printer, not to a check-in point.", Screen.confirm());

        AppDriver.advance(5000);
        AppDriver.tap(home, R.id.btn_home_print_scan_copy);
        AppDriver.until(() -> Screen.current(home) instanceof ScanPrintReleaseMainFragment);
        AppDriver.tap(home, R.id.btn_print);
        AppDriver.tapTag(home, AppDriver.deviceTag(CHECKIN_TAG));
        AppDriver.until(() -> Screen.message() != null);
        assertEquals("This tag is for check-in only.", Screen.confirm());
        // None of the refused tags checked anyone in.
        assertTrue(backend.checkins.isEmpty());

        openLink("https://qr.example/?id=no-such-device");
        AppDriver.until(() -> Screen.message() != null);
        assertEquals("Could not read the device from the QR code.", Screen.confirm());
        // A QR id is looked up even when no device has it.
        assertEquals(1, sent("GET", "/marvel/v1/devices/no-such-device/id"));
        AppDriver.background();
        // This URL has no id parameter, and it is refused with the same message.
        openLink("https://qr.example/?device=none");
        assertEquals("Could not read the device from the QR code.", Screen.confirm());
    }

    /** A free user's tap on a display's tag asks the user to sign in, and looks nothing up. */
    @Test
    public void freeUsersTapAsksToSignIn() {
        Activity main = AppDriver.free();
        assertEquals(MainActivity.class, main.getClass());

        AppDriver.tapTag(main, AppDriver.deviceTag(DISPLAY_TAG));
        // The message is up at once; the settle lets any request go out before the count proves
        // none did.
        assertEquals("Please sign in before you tap an NFC tag.", Screen.message());
        AppDriver.settle();
        assertEquals(0, sent("GET", "/marvel/v1/devices/" + DISPLAY_TAG + "/id"));
    }

    // ---- the phone's parts ----

    /** Opens the link as another app (the camera's QR scanner, a browser) does: in the app it resolves to. */
    private static Activity openLink(String url) {
        // Without the BROWSABLE category a link from another app would not resolve to the app's
        // link filter.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo app = AppDriver.context().getPackageManager().resolveActivity(view, 0);
        // The manifest must route the link to MainActivity; the activity is started by the class
        // it resolved to.
        assertEquals(MainActivity.class.getName(), app.activityInfo.name);
        return AppDriver.start(view.setClassName(app.activityInfo.packageName, app.activityInfo.name));
    }

    /** The text of the check-in toast shown last. */
    private static String toastText() {
        assertNotNull("a toast", ShadowToast.getLatestToast());
        // The check-in toast has its own view; its text is in tv_check_in_success.
        TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.tv_check_in_success);
        return text.getText().toString();
    }

    /** How many requests of the method to the path this test has sent. */
    private static int sent(String method, String path) {
        int count = 0;
        for (StandInServer.Request r : AppDriver.standIns().received) {
            if (r.method.equals(method) && r.path.equals(path)) {
                count++;
            }
        }
        return count;
    }

    /** The user signs in and goes through the setup wizard (meetings and sharing) to home. */
    private static Activity signedInAtHome(String email) throws Exception {
        AppDriver.standIns().signIn.registerUser(email, "user", "waad", false);
        Activity main = AppDriver.signIn(email);
        Screen.setUp(main, R.id.setup_option_doc, HomeFragment.class);
        return main;
    }

    private static DeviceDataItem device(Bundle arguments) {
        // Screens are given their device as a parcelable under this key.
        return arguments.getParcelable("DeviceDataItem");
    }

    /** The scanner's result for a QR code holding the text. */
    private static Intent scanResult(String text) {
        // The extras a zxing scanner returns for a QR code.
        return new Intent("com.google.zxing.client.android.SCAN")
                .putExtra("SCAN_RESULT", text)
                .putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
    }
}
