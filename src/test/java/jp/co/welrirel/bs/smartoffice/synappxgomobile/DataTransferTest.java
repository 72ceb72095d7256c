package jp.co.welrirel.bs.smartoffice.synappxgomobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.DataTransferActivity;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.GoLiteIntroductionActivity;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.MainActivity;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.ShareActivity;
import standin.BackendStandIn;
import standin.StandInServer;

public class DataTransferTest extends AppTest {

    /**
     * Another app's files, offered to the app as content URIs (content://org.example.sender/NAME):
     * the provider answers name, size and type; Robolectric's content resolver hands out the bytes
     * (see {@link #offer}).
     */
    public static class SenderFiles extends ContentProvider {

        static final String AUTHORITY = "org.example.sender";

        static Uri uri(String name) {
            return Uri.parse("content://" + AUTHORITY + "/" + name);
        }

        static byte[] bytes(String name) {
            return ("%PDF-1.4 " + name).getBytes(StandardCharsets.US_ASCII);
        }

        /** Registers the provider and the file's contents; returns its URI. */
        static Uri offer(String name) {
            Robolectric.setupContentProvider(SenderFiles.class, AUTHORITY);
            shadowOf(AppDriver.context().getContentResolver())
                    .registerInputStreamSupplier(uri(name), () -> new ByteArrayInputStream(bytes(name)));
            return uri(name);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            // A file named Large* reports 30 MB and one byte.
            long size = uri.getLastPathSegment().startsWith("Large") ? 31457281L : bytes(uri.getLastPathSegment()).length;
            cursor.addRow(new Object[] {uri.getLastPathSegment(), size});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "application/pdf";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Another app shares a PDF with the app: the share sheet's SEND intent reaches
     * DataTransferActivity, which uploads the file, asks for a tap, shows the uploaded file on the
     * tapped display and opens Share on the Control tab for it.
     */
    @Test
    public void sharesFileFromAnotherAppToDisplay() throws Exception {
        StandInServer s = AppDriver.standIns();
        String tag = ShareSteps.display("board-33", "Board 33", "2.8.0");
        ShareSteps.home("gus33@example.com");

        Activity transfer = send(new Intent(Intent.ACTION_SEND).setType("application/pdf")
                .putExtra(Intent.EXTRA_STREAM, SenderFiles.offer("Agenda.pdf")));
        AppDriver.until(() -> AppDriver.texts(transfer)
                .contains(transfer.getString(R.string.title_share_or_print)));
        String fileId = uploaded(s, "Agenda.pdf");
        BackendStandIn.StoredFile upload = s.backend.files.get(fileId);
        assertEquals("gus33@example.com", upload.owner);
        assertEquals("application/pdf", upload.contentType);
        assertArrayEquals(SenderFiles.bytes("Agenda.pdf"), upload.data);

        ShareSteps.tapTag(transfer, tag);
        ShareActivity share = (ShareActivity) AppDriver.awaitNext(transfer);
        JSONObject content = s.backend.commands("board-33").get(0).body.getJSONArray("contentInfo").getJSONObject(0);
        assertEquals(fileId, content.getString("docid"));
        assertEquals("External App", content.getString("sourcetype"));
        assertEquals(1, ShareSteps.tabs(share).getSelectedTabPosition());
        assertEquals("Agenda.pdf", ShareSteps.controlledFile(share));
        assertEquals(List.of("Agenda.pdf"), ShareSteps.history());
    }

    /**
     * Sharing from another app, the other routes: a web link shared from another app opens in the
     * tapped display's browser (the prompt outlasts turning the phone), then the app returns to its
     * main screen; a file shared to an MFP (tapped by its wireless-settings tag) is printed from the
     * print page with the print settings.
     */
    @Test
    public void sharesLinkToDisplayAndPrintsFileOnMfp() throws Exception {
        StandInServer s = AppDriver.standIns();
        String tag = ShareSteps.display("board-33b", "Board 33b", "2.8.0");
        BackendStandIn.Device mfp = s.backend.addDevice("mfp-33", "mfp", "Printer 33", "room-board-33b");
        mfp.mac = "00:1b:33:00:00:33";
        mfp.model = "Model 33";
        ShareSteps.home("hal33@example.com");

        Activity sent = send(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "https://www.example.org/agenda"));
        AppDriver.until(() -> AppDriver.texts(sent)
                .contains(sent.getString(R.string.tap_nfc_to_share_url)));
        Activity link = AppDriver.rotate(sent);
        assertTrue(AppDriver.texts(link).contains(link.getString(R.string.tap_nfc_to_share_url)));
        ShareSteps.tapTag(link, tag);
        Activity main = AppDriver.awaitNext(link);
        assertEquals(MainActivity.class, main.getClass());
        JSONObject shown = s.backend.commands("board-33b").get(0).body.getJSONArray("contentInfo").getJSONObject(0);
        assertEquals("https://www.example.org/agenda", shown.getString("url"));
        assertEquals("remote_browser_open", shown.getString("type"));
        assertEquals("sm-smcstartpresenting", s.backend.commands("board-33b").get(1).action);

        Activity print = send(new Intent(Intent.ACTION_SEND).setType("application/pdf")
                .putExtra(Intent.EXTRA_STREAM, SenderFiles.offer("Handout.pdf")));
        AppDriver.until(() -> AppDriver.texts(print)
                .contains(print.getString(R.string.title_share_or_print)));
        ShareSteps.tapMfp(print, mfp.mac, "Printer 33");
        AppDriver.until(() -> print.findViewById(R.id.data_transfer_print) != null);
        AppDriver.tap(print, R.id.data_transfer_print);
        AppDriver.until(() -> print.findViewById(R.id.printCloudSuccessFileListview) != null);
        BackendStandIn.Command printed = s.backend.commands("mfp-33").get(0);
        assertEquals("printcontent", printed.action);
        JSONObject file = printed.body.getJSONArray("contentInfo").getJSONObject(0);
        assertEquals("Handout.pdf", file.getString("fileName"));
        assertEquals(uploaded(s, "Handout.pdf"), file.getString("docid"));
        assertTrue(printed.body.getJSONObject("settings").has("colormode"));
        List<String> page = AppDriver.texts(print);
        assertTrue(page.contains("Model 33") && page.contains("Room of Board 33b"));
    }

    /**
     * Sharing from another app, what the app refuses: before anyone signed in, a share is
     * unauthorized and leads to the introduction; after sign-in, text that is no link and a file
     * over 30 MB end with their message, and nothing is uploaded.
     */
    @Test
    public void refusesWhatItCannotShare() throws Exception {
        StandInServer s = AppDriver.standIns();
        Activity early = send(new Intent(Intent.ACTION_SEND).setType("application/pdf")
                .putExtra(Intent.EXTRA_STREAM, SenderFiles.offer("Early.pdf")));
        assertEquals(early.getString(R.string.error_Unauthorized), Screen.confirm());
        assertEquals(GoLiteIntroductionActivity.class, AppDriver.next(early).getClass());

        ShareSteps.home("ida33@example.com");
        Activity text = send(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "see you at ten"));
        assertEquals(text.getString(R.string.url_link_not_support), ShadowToast.getTextOfLatestToast());
        assertTrue(text.isFinishing());
        Activity large = send(new Intent(Intent.ACTION_SEND).setType("application/pdf")
                .putExtra(Intent.EXTRA_STREAM, SenderFiles.offer("Large.pdf")));
        assertEquals(large.getString(R.string.error_max_file_size_external_app), ShadowToast.getTextOfLatestToast());
        assertTrue(large.isFinishing());
        AppDriver.settle();
        assertTrue(s.backend.files.isEmpty());
    }

    /** The id the backend gave the uploaded file of that name. */
    static String uploaded(StandInServer s, String name) {
        for (Map.Entry<String, BackendStandIn.StoredFile> e : s.backend.files.entrySet()) {
            if (e.getValue().name.equals(name)) {
                return e.getKey();
            }
        }
        throw new AssertionError("nothing uploaded as " + name);
    }

    /** The SEND intent as the share sheet delivers it: to the activity the manifest's filter names. */
    static Activity send(Intent intent) {
        List<ResolveInfo> targets = AppDriver.context().getPackageManager().queryIntentActivities(intent, 0);
        assertEquals(1, targets.size());
        assertEquals(DataTransferActivity.class.getName(), targets.get(0).activityInfo.name);
        return AppDriver.start(intent.setClassName(AppDriver.context(), targets.get(0).activityInfo.name));
    }
}
