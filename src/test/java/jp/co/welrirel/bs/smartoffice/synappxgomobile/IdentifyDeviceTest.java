package jp.co.welrirel.bs.smartoffice.synappxgomobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.nio.charset.StandardCharsets;
import java.util.List;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.DeviceDataItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.FragmentUtils;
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
 * Jobs 22–23: a device identified by its NFC tag or QR code, and a check-in tag. Tags are built
 * with real NDEF records and reach the app as the phone's NFC service hands them over: to the
 * screen in front through its foreground dispatch, or to the app the manifest's NDEF filter
 * names.
 */
public class IdentifyDeviceTest extends AppTest {

    private static final String MFP_MAC = "00:11:22:33:44:55";
    private static final String DISPLAY_TAG = "6f1c2a3b-4d5e-4f60-8a7b-9c0d1e2f3a4b";
    private static final String CHECKIN_TAG = "0b7e5a1c-2f3d-4e8a-9b6c-5d4e3f2a1b0c";

    private BackendStandIn backend;
    /** The stand-ins' requests before this test. */
    private int before;

    /** A phone with NFC, and an office with a printer, a display and a check-in point in one room. */
    @Before
    public void office() {
        shadowOf(AppDriver.context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        backend = AppDriver.standIns().backend;
        backend.addRoom("id-room", "Room 1", true);
        backend.addDevice("id-mfp", "mfp", "Printer 1", "id-room").mac = MFP_MAC;
        backend.addDevice("id-display", "iwbagent", "Display 1", "id-room").nfcTagId = DISPLAY_TAG;
        backend.addDevice("id-checkin", "checkin", "Room 1 check-in", "id-room").nfcTagId = CHECKIN_TAG;
        before = AppDriver.standIns().received.size();
    }

    /**
     * Job 22: on home an MFP's tag opens the printer screen with that printer, a display's URL tag
     * opens the share screen with that display, and a display's QR code scanned from the chooser
     * gives the control screen its display (which starts the trackpad on it).
     */
    @Test
    public void tagOrQrCodeGivesTheScreenItsDevice() throws Exception {
        Activity home = signedInAtHome("ann@example.com");

        tap(home, mfpTag(MFP_MAC, "Printer 1"));
        Activity printer = AppDriver.follow(AppDriver.awaitNext(home));
        assertEquals(1, sent("GET", "/marvel/v1/devices/" + MFP_MAC + "/id"));
        Fragment printerScreen = current(printer);
        assertEquals(ScanPrintReleaseMainFragment.class, printerScreen.getClass());
        assertEquals("id-mfp", device(printerScreen.getArguments()).getDeviceId());

        tap(printer, urlTag(DISPLAY_TAG));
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
        AppDriver.returnResult(share, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        AppDriver.returnResult(share, Activity.RESULT_OK, scanResult("https://qr.example/?id=id-display"));
        Activity trackpad = AppDriver.awaitNext(share);
        assertEquals(1, sent("GET", "/marvel/v1/devices/id-display/id"));
        assertEquals(TrackpadControlActivity.class, trackpad.getClass());
        List<BackendStandIn.Command> commands = backend.commands("id-display");
        assertEquals("remote-trackpad-start", commands.get(commands.size() - 1).action);
    }

    /**
     * Job 23: with the home screen's check-in prompt, a check-in tag checks the user in to its
     * room; the same tag held to the phone while the app is closed starts it through the splash
     * screen (the manifest's NDEF filter), which hands the tag on, and checks in again.
     */
    @Test
    public void checkInTagChecksIn() throws Exception {
        Activity home = signedInAtHome("ben@example.com");
        int checkins = backend.checkins.size();
        int toasts = ShadowToast.shownToastCount();

        AppDriver.tap(home, R.id.btn_home_check_in);
        tap(home, urlTag(CHECKIN_TAG));
        AppDriver.until(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("ben@example.com", backend.checkins.get(checkins)[0]);
        assertEquals("id-room", backend.checkins.get(checkins)[1]);
        List<BackendStandIn.Command> sent = backend.commands("id-checkin");
        assertEquals("Room 1", sent.get(sent.size() - 1).body.getJSONObject("workspaceInfo").getString("name"));
        assertEquals("Checked in to Room 1", toastText());

        AppDriver.background();
        Intent launch = discovered(urlTag(CHECKIN_TAG));
        ResolveInfo app = AppDriver.context().getPackageManager().resolveActivity(launch, 0);
        assertEquals(SplashActivity.class.getName(), app.activityInfo.name);
        Activity splash = AppDriver.start(launch.setClassName(app.activityInfo.packageName, app.activityInfo.name));
        AppDriver.advance(1500);
        assertEquals(MainActivity.class, AppDriver.follow(splash).getClass());
        AppDriver.until(() -> ShadowToast.shownToastCount() > toasts + 1);
        assertEquals(checkins + 2, backend.checkins.size());
        assertEquals("Checked in to Room 1", toastText());
    }

    /**
     * Jobs 22–23, what is refused: a tag no device has, a second tap within 5 s (not read), a tag
     * whose id is no tag id, a printer's tag at home's check-in prompt, a check-in tag at the
     * printer screen's prompt, a QR code for no device and one without an id.
     */
    @Test
    public void wrongTagsAndCodesAreRefused() throws Exception {
        Activity home = signedInAtHome("cai@example.com");

        String unknown = "11111111-2222-4333-8444-555555555555";
        tap(home, urlTag(unknown));
        AppDriver.until(() -> dialogMessage() != null);
        tap(home, urlTag(unknown));
        AppDriver.settle();
        assertEquals("Could not get the device information.", acknowledge());
        assertEquals(1, sent("GET", "/marvel/v1/devices/" + unknown + "/id"));

        AppDriver.advance(5000);
        tap(home, urlTag("not-a-tag-id"));
        AppDriver.until(() -> dialogMessage() != null);
        assertEquals("The NFC tag is empty or not valid for print and scan.", acknowledge());
        assertEquals(0, sent("GET", "/marvel/v1/devices/not-a-tag-id/id"));

        AppDriver.advance(5000);
        AppDriver.tap(home, R.id.btn_home_check_in);
        tap(home, mfpTag(MFP_MAC, "Printer 1"));
        AppDriver.until(() -> dialogMessage() != null);
        assertEquals("This tag belongs to a printer, not to a check-in point.", acknowledge());

        int checkins = backend.checkins.size();
        AppDriver.advance(5000);
        AppDriver.tap(home, R.id.btn_home_print_scan_copy);
        AppDriver.until(() -> current(home) instanceof ScanPrintReleaseMainFragment);
        AppDriver.tap(home, R.id.btn_print);
        tap(home, urlTag(CHECKIN_TAG));
        AppDriver.until(() -> dialogMessage() != null);
        assertEquals("This tag is for check-in only.", acknowledge());
        assertEquals(checkins, backend.checkins.size());

        openLink("https://qr.example/?id=no-such-device");
        AppDriver.until(() -> dialogMessage() != null);
        assertEquals("Could not read the device from the QR code.", acknowledge());
        assertEquals(1, sent("GET", "/marvel/v1/devices/no-such-device/id"));
        AppDriver.background();
        openLink("https://qr.example/?device=none");
        assertEquals("Could not read the device from the QR code.", acknowledge());
    }

    /** Job 22: a free user's tap on a display's tag asks the user to sign in, and looks nothing up. */
    @Test
    public void freeUsersTapAsksToSignIn() {
        Activity splash = AppDriver.launch();
        AppDriver.advance(1500);
        Activity intro = AppDriver.follow(splash);
        AppDriver.tap(intro, R.id.go_no_login);
        Activity eula = AppDriver.next(intro);
        AppDriver.tap(eula, R.id.btnAccept);
        Activity main = AppDriver.follow(eula);
        assertEquals(MainActivity.class, main.getClass());

        tap(main, urlTag(DISPLAY_TAG));
        assertEquals("Please sign in before you tap an NFC tag.", dialogMessage());
        AppDriver.settle();
        assertEquals(0, sent("GET", "/marvel/v1/devices/" + DISPLAY_TAG + "/id"));
    }

    // ---- the phone's parts ----

    /** Opens the link as another app (the camera's QR scanner, a browser) does: in the app it resolves to. */
    private static Activity openLink(String url) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo app = AppDriver.context().getPackageManager().resolveActivity(view, 0);
        assertEquals(MainActivity.class.getName(), app.activityInfo.name);
        return AppDriver.start(view.setClassName(app.activityInfo.packageName, app.activityInfo.name));
    }

    /** Taps OK on the message dialog showing last, and returns its message. */
    private static String acknowledge() {
        AlertDialog shown = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                CharSequence text = shadowOf((AlertDialog) dialog).getMessage();
                if (text != null && text.length() > 0) {
                    shown = (AlertDialog) dialog;
                }
            }
        }
        assertNotNull("a message dialog", shown);
        String message = shadowOf(shown).getMessage().toString();
        shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        return message;
    }

    /** The text of the check-in toast shown last. */
    private static String toastText() {
        assertNotNull("a toast", ShadowToast.getLatestToast());
        TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.tv_check_in_success);
        return text.getText().toString();
    }

    /** How many requests of the method to the path this test has sent. */
    private int sent(String method, String path) {
        List<StandInServer.Request> all = AppDriver.standIns().received;
        int count = 0;
        for (StandInServer.Request r : all.subList(before, all.size())) {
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
        AppDriver.tap(main, R.id.setup_option_doc);
        for (int step = 0; step < 12 && !(current(main) instanceof HomeFragment); step++) {
            switch (current(main).getClass().getSimpleName()) {
                case "SetupOptionsFragment":
                    AppDriver.tap(main, R.id.next_button);
                    break;
                case "CloudSetupFragment":
                    AppDriver.tap(main, R.id.btnSkip);
                    break;
                case "NfcQrCodeSetupFragment":
                    AppDriver.tap(main, R.id.data_entry_next);
                    break;
                case "SetupSuccessFragment":
                    AppDriver.advance(2500);
                    break;
                default:
                    AppDriver.tap(main, R.id.btnNext);
            }
        }
        assertEquals(HomeFragment.class, current(main).getClass());
        return main;
    }

    private static Fragment current(Activity activity) {
        return FragmentUtils.getCurrentFragment((AppCompatActivity) activity);
    }

    private static DeviceDataItem device(Bundle arguments) {
        return arguments.getParcelable("DeviceDataItem");
    }

    /** An MFP's tag: its wireless-settings record (MIME type and JSON) as the MFP writes it. */
    private static NdefMessage mfpTag(String mac, String name) throws Exception {
        String json = new JSONObject().put("mfp", new JSONObject().put("macaddress", mac))
                .put("property", new JSONObject().put("name", name)).toString();
        return new NdefMessage(NdefRecord.createMime("application/x-vnd.sharp.mfp-wireless-settings",
                json.getBytes(StandardCharsets.UTF_8)));
    }

    /** A display's or check-in point's tag: one URI record with the tag's id. */
    private static NdefMessage urlTag(String id) {
        return new NdefMessage(NdefRecord.createUri("https://nfc.example/nfc?id=" + id));
    }

    /**
     * A tag holding the message, as the NFC service hands it to apps (technology NDEF, 6, with the
     * message and the type 2 tag's sizes in its NDEF extras, where Ndef.get reads them).
     */
    private static Tag tag(NdefMessage message) {
        Bundle ndef = new Bundle();
        ndef.putParcelable("ndefmsg", message);
        ndef.putInt("ndefmaxlength", 868);
        ndef.putInt("ndefcardstate", 2);
        ndef.putInt("ndeftype", 2);
        return ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag",
                ClassParameter.from(byte[].class, new byte[] {4, 0x3a, 0x5c, 0x12, 0x6f, 0x70, (byte) 0x80}),
                ClassParameter.from(int[].class, new int[] {6}),
                ClassParameter.from(Bundle[].class, new Bundle[] {ndef}),
                ClassParameter.from(long.class, 0L));
    }

    /** The ACTION_NDEF_DISCOVERED intent the NFC service makes for a tag holding the message. */
    private static Intent discovered(NdefMessage message) {
        NdefRecord first = message.getRecords()[0];
        Intent intent = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED);
        if (first.getTnf() == NdefRecord.TNF_MIME_MEDIA) {
            intent.setType(first.toMimeType());
        } else {
            intent.setData(first.toUri());
        }
        intent.putExtra(NfcAdapter.EXTRA_TAG, tag(message));
        intent.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {message});
        return intent;
    }

    /**
     * Holds the tag to the phone while the activity is in front: the NFC service fills the tag into
     * the pending intent of the activity's foreground dispatch when one of its filters matches.
     */
    private static void tap(Activity activity, NdefMessage message) {
        ShadowNfcAdapter nfc = shadowOf(NfcAdapter.getDefaultAdapter(activity));
        assertEquals("foreground dispatch", activity, nfc.getEnabledActivity());
        Intent tapped = discovered(message);
        boolean matches = false;
        for (IntentFilter filter : nfc.getFilters()) {
            matches |= filter.match(activity.getContentResolver(), tapped, false, "nfc") >= 0;
        }
        assertTrue("a foreground filter matches the tag", matches);
        Intent intent = new Intent(shadowOf(nfc.getIntent()).getSavedIntent());
        intent.fillIn(tapped, Intent.FILL_IN_DATA);
        AppDriver.start(intent);
    }

    /** The scanner's result for a QR code holding the text. */
    private static Intent scanResult(String text) {
        return new Intent("com.google.zxing.client.android.SCAN")
                .putExtra("SCAN_RESULT", text)
                .putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
    }

    /** The message of the alert dialog showing last, or null. */
    private static String dialogMessage() {
        String message = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                CharSequence text = shadowOf((AlertDialog) dialog).getMessage();
                if (text != null && text.length() > 0) {
                    message = text.toString();
                }
            }
        }
        return message;
    }
}
