/*
 * Covers scan and copy without an account, where the MFP is chosen by reading its QR code.
 * AppDriver.free() opens the app without signing in. scanQrCode() answers the scanner activity the
 * app started for a result, so each test must tap the QR code button before calling it.
 * backend.goLiteQr supplies a code for a device, and the commands recorded for that device show
 * what the app sent.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;


import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.GoLiteFavoriteItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.GoLiteFavoriteItemList;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.QrOrientationActivity;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.CopySuccessFragment;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.GoFreeScanPrintReleaseMainFragment;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.GoLiteScanFragment;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.QRCodeReaderFragment;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.QrCodeReaderConfirmationFragment;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.ScanFragment;
import standin.BackendStandIn;

public class GoLiteTest extends AppTest {

    /**
     * Without an account, scan to e-mail at the MFP whose QR code the phone reads; the
     * settings are kept as a favourite first.
     */
    @Test
    public void freeScanByQrCode() throws Exception {
        BackendStandIn backend = AppDriver.standIns().backend;
        // The model set here is what the scan screen later shows as "Device: MX-3071".
        backend.addDevice("mfp-lite", "mfp", "Lobby MFP", null).model = "MX-3071";
        Activity main = AppDriver.free();
        AppDriver.tap(main, R.id.btn_free_scan);
        ((EditText) main.findViewById(R.id.edt_email)).setText("ann@example.com");
        // Adds the typed address as the destination; the scan command later carries it as emailTo.
        AppDriver.tap(main, R.id.img_free_email_add);

        AppDriver.tap(main, R.id.btn_add_favorites);
        ((EditText) main.findViewById(R.id.edt_fav_name)).setText("Me");
        AppDriver.tap(main, R.id.btn_lite_save);
        assertTrue(Screen.current(main) instanceof GoLiteScanFragment);
        // Favourites are read back through GoLiteFavoriteItemList, and exactly one must be saved,
        // under "Me".
        List<GoLiteFavoriteItem> favourites = GoLiteFavoriteItemList.getInstance().getMultiFavList(main);
        assertEquals(1, favourites.size());
        assertEquals("Me", favourites.get(0).getFavName());

        AppDriver.tap(main, R.id.btn_lite_scan);
        AppDriver.tap(main, R.id.btn_lite_qrcode);
        scanQrCode(main, backend.goLiteQr("mfp-lite"));
        // The scan screen appears only after the read code is accepted, so the test waits for it.
        AppDriver.until(() -> Screen.current(main) instanceof ScanFragment);
        assertTrue(AppDriver.texts(main).contains("Device: MX-3071"));
        List<BackendStandIn.Command> commands = backend.commands("mfp-lite");
        // Exactly one command, a scan, must be recorded, addressed to the e-mail added earlier.
        assertEquals(1, commands.size());
        assertEquals("scan", commands.get(0).action);
        assertEquals("ann@example.com", commands.get(0).body.getJSONObject("destination").getString("emailTo"));
    }

    /**
     * Without an account, copy at the MFP whose QR code the phone reads; with "don't show
     * this again" the next copy goes straight to the QR code reader.
     */
    @Test
    public void freeCopyByQrCode() throws Exception {
        BackendStandIn backend = AppDriver.standIns().backend;
        backend.addDevice("mfp-copy", "mfp", "Copy Room MFP", null).model = "MX-4071";
        Activity main = AppDriver.free();
        AppDriver.tap(main, R.id.btn_free_copy);
        AppDriver.tap(main, R.id.btn_start_copy);
        // QrPromptDialog is tapped on the first copy's prompt; the second copy below then expects
        // the reader straight away.
        AppDriver.tap(main, R.id.QrPromptDialog);
        AppDriver.tap(main, R.id.btn_lite_qrcode);
        scanQrCode(main, backend.goLiteQr("mfp-copy"));
        AppDriver.until(() -> Screen.current(main) instanceof CopySuccessFragment);
        List<BackendStandIn.Command> commands = backend.commands("mfp-copy");
        assertEquals(1, commands.size());
        assertEquals("copy", commands.get(0).action);
        JSONObject settings = commands.get(0).body.getJSONObject("settings");
        // The count was never changed, so the copy carries 1 copy.
        assertEquals(1, settings.getInt("copies"));

        // After the success screen, the app must return to the free main screen without a tap, so
        // the test waits for it before copying again.
        AppDriver.until(() -> Screen.current(main) instanceof GoFreeScanPrintReleaseMainFragment);
        AppDriver.tap(main, R.id.btn_free_copy);
        AppDriver.tap(main, R.id.btn_start_copy);
        // This time Copy opens QRCodeReaderFragment directly, with no prompt in between.
        assertTrue(Screen.current(main) instanceof QRCodeReaderFragment);
    }

    /**
     * Scan and copy without an account, the QR code read: a cancelled scanner brings the user back
     * with a message, and a QR code the MFP does not accept (another session) shows the
     * wrong-QR-code message.
     */
    @Test
    public void qrCodeNotReadOrNotAccepted() throws Exception {
        BackendStandIn backend = AppDriver.standIns().backend;
        backend.addDevice("mfp-other", "mfp", "Other MFP", null).model = "MX-5071";
        Activity main = AppDriver.free();
        AppDriver.tap(main, R.id.btn_free_scan);
        ((EditText) main.findViewById(R.id.edt_email)).setText("ann@example.com");
        AppDriver.tap(main, R.id.img_free_email_add);
        AppDriver.tap(main, R.id.btn_lite_scan);
        AppDriver.tap(main, R.id.btn_lite_qrcode);
        // The scanner answers RESULT_CANCELED with no data. The app must show the QR error toast
        // and stay on the confirmation screen.
        ShadowActivity.IntentForResult scanner = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(scanner.intent, Activity.RESULT_CANCELED, null);
        AppDriver.idle();
        assertEquals(main.getString(R.string.qr_code_error_msg), ShadowToast.getTextOfLatestToast());
        assertTrue(Screen.current(main) instanceof QrCodeReaderConfirmationFragment);

        AppDriver.tap(main, R.id.btn_lite_qrcode);
        // A valid code for the device with its sessionKey replaced must be refused with the
        // wrong-code dialog, and no command recorded.
        String qr = new JSONObject(backend.goLiteQr("mfp-other")).put("sessionKey", "expired").toString();
        scanQrCode(main, qr);
        assertEquals(main.getString(R.string.error_go_lite_qr_code_not_correct), Screen.closeDialog());
        assertTrue(Screen.current(main) instanceof QrCodeReaderConfirmationFragment);
        assertTrue(backend.commands("mfp-other").isEmpty());
    }

    /** The QR code scanner the app started reads the given text and returns it. */
    static void scanQrCode(Activity activity, String text) {
        ShadowActivity.IntentForResult scanner = shadowOf(activity).getNextStartedActivityForResult();
        // The app must have started QrOrientationActivity. The result keeps the request's action
        // and carries SCAN_RESULT and SCAN_RESULT_FORMAT extras. Idling afterwards lets the app
        // handle it.
        assertEquals(QrOrientationActivity.class.getName(), scanner.intent.getComponent().getClassName());
        Intent result = new Intent(scanner.intent.getAction()).putExtra("SCAN_RESULT", text)
                .putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
        shadowOf(activity).receiveResult(scanner.intent, Activity.RESULT_OK, result);
        AppDriver.idle();
    }
}
