package jp.co.welrirel.bs.smartoffice.synappxgomobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProfileData;
import standin.BackendStandIn;
import standin.SignInStandIn;

/** Scanning on an MFP to e-mail or to a cloud folder. */
public class ScanTest extends AppTest {

    /**
     * An e-mail group made on the setup wizard's scan page (kept in the app's database);
     * home, Scan, the group, Scan, the MFP's tag: the scan message mails the group and the
     * scanning screen names it. Then "scan to me" mails the user. Without any cloud storage set
     * up, choosing a cloud folder now says so.
     */
    @Test
    public void scansToAnEmailGroupAndToMe() throws Exception {
        BackendStandIn backend = AppDriver.standIns().backend;
        // An auth0 sign-in connects no cloud service, which the cloud-folder check below depends
        // on.
        AppDriver.standIns().signIn.registerUser("sam@example.com", "user", "auth0", false);
        backend.addRoom("r39", "East Wing", false);
        BackendStandIn.Device mfp = backend.addDevice("mfp-39", "mfp", "Printer 39", "r39");
        mfp.nfcTagId = "6f1c2a3e-8d4b-4c5a-9e7f-0a1b2c3d4e39";

        // The lambda runs on the wizard's scan step and builds the e-mail group there.
        Activity main = MfpSteps.signInToHome("sam@example.com", false, setup -> {
            Screen.press(setup, R.id.tv_emailList_config);
            ((EditText) setup.findViewById(R.id.edt_name)).setText("Team");
            ((EditText) setup.findViewById(R.id.edt_email)).setText("bob@example.com");
            // emailAdd adds the typed address to the group; two addresses go in.
            Screen.press(setup, R.id.emailAdd);
            ((EditText) setup.findViewById(R.id.edt_email)).setText("eve@example.com");
            Screen.press(setup, R.id.emailAdd);
            Screen.press(setup, R.id.btnDone);
        });
        Screen.press(main, R.id.btn_home_print_scan_copy);
        MfpSteps.awaitFragment(main, "ScanPrintReleaseMainFragment");
        Screen.press(main, R.id.btn_scan);
        MfpSteps.awaitFragment(main, "ScanDestinationSettingsFragment");
        Screen.press(main, R.id.btn_scan_cloud_folder_now);
        // With no cloud storage, choosing a cloud folder now only shows this dialog.
        assertTrue(Screen.showingTexts().contains("No cloud storage is set up."));
        Screen.confirm();

        Screen.press(main, R.id.btn_scan_to_group);
        Screen.press(main, R.id.btn_start_scan);
        AppDriver.tapTag(main, mfp.nfcTagId);
        MfpSteps.awaitFragment(main, "ScanFragment");
        assertTrue(AppDriver.texts(main).contains("Team"));
        // The first command for the MFP is the group scan.
        JSONObject destination = backend.commands("mfp-39").get(0).body.getJSONObject("destination");
        assertEquals("email", destination.getString("type"));
        // The group's addresses joined by commas, in the order added.
        assertEquals("bob@example.com,eve@example.com", destination.getString("emailTo"));

        // After the scanning screen the app returns to the print/scan/copy screen.
        MfpSteps.awaitFragment(main, "ScanPrintReleaseMainFragment");
        Screen.press(main, R.id.btn_scan);
        Screen.press(main, R.id.btn_scan_self);
        Screen.press(main, R.id.btn_start_scan);
        // The same tag is tapped again, so the clock moves past 5000 ms first.
        AppDriver.advance(5001);
        AppDriver.tapTag(main, mfp.nfcTagId);
        MfpSteps.awaitFragment(main, "ScanFragment");
        List<BackendStandIn.Command> commands = backend.commands("mfp-39");
        assertEquals(2, commands.size());
        JSONObject scan = commands.get(1).body;
        assertEquals("scan", scan.getString("action"));
        assertEquals("sam@example.com", scan.getJSONObject("destination").getString("emailTo"));
        // "pdf" is the file format the app sent for this scan.
        assertEquals("pdf", scan.getJSONObject("settings").getString("fileformat"));
        // An e-mail scan carries no contentInfo; the cloud scan in the next test does.
        assertFalse(scan.has("contentInfo"));
    }

    /**
     * A Microsoft sign-in connects OneDrive for Business; home, Scan, "choose a cloud
     * folder now", the drive, its Scans folder, Scan, the MFP's tag: the scan message names the
     * folder, the drive, the account and its refresh token, and the scanning screen the folder.
     */
    @Test
    public void scansToTheChosenCloudFolder() throws Exception {
        BackendStandIn backend = AppDriver.standIns().backend;
        SignInStandIn.User user = AppDriver.standIns().signIn.registerUser("tom@example.com", "user", "waad", false);
        backend.addRoom("r40", "West Wing", false);
        BackendStandIn.Device mfp = backend.addDevice("mfp-40", "mfp", "Printer 40", "r40");
        mfp.nfcTagId = "6f1c2a3e-8d4b-4c5a-9e7f-0a1b2c3d4e40";

        Activity main = MfpSteps.signInToHome("tom@example.com", false);
        Screen.press(main, R.id.btn_home_print_scan_copy);
        MfpSteps.awaitFragment(main, "ScanPrintReleaseMainFragment");
        Screen.press(main, R.id.btn_scan);
        Screen.press(main, R.id.btn_scan_cloud_folder_now);
        MfpSteps.awaitFragment(main, "ScanToCloudFragment");
        MfpSteps.pick(main, R.id.setup_repositories, "OneDrive for Business");
        MfpSteps.pick(main, R.id.setup_folders, "Scans");
        Screen.press(main, R.id.btnDone);
        AppDriver.tapTag(main, mfp.nfcTagId);
        MfpSteps.awaitFragment(main, "ScanFragment");
        assertTrue(AppDriver.texts(main).contains("OneDrive for Business - \"Scans\""));

        JSONObject scan = backend.commands("mfp-40").get(0).body;
        JSONObject destination = scan.getJSONObject("destination");
        assertEquals("cloud", destination.getString("type"));
        assertEquals(AppDriver.standIns().cloud.id("onedrive", "Scans"), destination.getString("folder"));
        assertFalse(destination.getString("drive").isEmpty());
        // The account id is the signed-in user's sub.
        assertEquals(user.sub, destination.getString("accountId"));
        SharedPreferences prefs = main.getSharedPreferences("MarvelMobile", Context.MODE_PRIVATE);
        // The refresh token sent is the one kept in the profile.
        assertEquals(ProfileData.getInstance(prefs).getRefreshToken(), destination.getString("refreshToken"));
        assertEquals("onedrivebiz", scan.getJSONObject("contentInfo").getString("sourceid"));
    }
}
