/*
 * Checks that log collection is on from the first start and that sending logs from Diagnostics
 * uploads them. The app first posts to /generateBlobSasUrl, then PUTs a zip to a /logs/ path,
 * which the backend keeps in its blobs map keyed by that path. The test ties the two requests
 * together through the file name and unzips the upload to find the sign-in line.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CompoundButton;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.DiagnosticsSetupFragment;

public class DiagnosticsTest extends AppTest {

    /**
     * Logs are collected from the first start on; the admin sends them from Diagnostics:
     * the backend hands out an upload URL for this phone, the zip of the day's log goes to that
     * URL, and the toast says it was sent.
     */
    @Test
    public void collectedLogsAreSent() throws Exception {
        standin.StandInServer s = AppDriver.standIns();
        s.signIn.registerUser("ba20@example.com", "BA", "waad", false);
        Activity main = AppDriver.signIn("ba20@example.com");
        // Runs the services started after sign-in before Diagnostics is opened.
        AppDriver.runStartedServices();
        Screen.openSettings(main);
        AppDriver.tap(main, R.id.ll_diagnostics);
        Screen.await(main, DiagnosticsSetupFragment.class);
        assertTrue(((CompoundButton) main.findViewById(R.id.collect_data)).isChecked());

        AppDriver.tap(main, R.id.send_log);
        // The toast is the sign that the send finished, so the test waits for it before reading
        // the recorded requests.
        AppDriver.until(() -> main.getString(R.string.diagnostics_log_send).equals(ShadowToast.getTextOfLatestToast()));
        JSONObject asked = new JSONObject(s.received("/generateBlobSasUrl").get(0).text());
        standin.StandInServer.Request upload = s.received("/logs/").get(0);
        assertEquals("PUT", upload.method);
        standin.BackendStandIn.StoredFile zip = s.backend.blobs.get(upload.path);
        assertEquals("application/zip", zip.contentType);
        // The stored blob name is URL-encoded, so it is decoded before comparing it with the
        // filename sent in the request.
        assertEquals(asked.getString("filename"), URLDecoder.decode(zip.name, "UTF-8"));
        // The filename must join the user's e-mail, "_Android_" and the deviceId sent in the same
        // request.
        assertTrue(asked.getString("filename").contains("ba20@example.com_Android_" + asked.getString("deviceId")));
        StringBuilder log = new StringBuilder();
        // Every entry is read and appended in turn, so the check passes whichever entry holds the
        // line.
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip.data))) {
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                log.append(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        assertTrue(log.toString(), log.toString().contains("[Auth0Login]User ba20@example.com logged in"));
    }
}
