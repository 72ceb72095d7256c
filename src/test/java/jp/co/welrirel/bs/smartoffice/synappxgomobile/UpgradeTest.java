package jp.co.welrirel.bs.smartoffice.synappxgomobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;

import org.junit.Test;

import java.util.List;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonData.RepositoryData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonData.RepositoryDataUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.DataTransferActivity;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.IntroductionActivity;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.MainActivity;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.SetupOptionsFragment;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.HomeFragment;
import standin.StandInServer;

/** The check that this version is still supported, and the migration after an upgrade. */
public class UpgradeTest extends AppTest {

    /**
     * The sign-in screen asks the backend whether this version is supported; a supported
     * one goes on without a word, an unsupported one asks for the update and opens the store;
     * with no network the screen says so and asks nothing.
     */
    @Test
    public void unsupportedVersionAsksForUpdate() {
        List<StandInServer.Request> received = AppDriver.standIns().received;
        // Only requests from here on count.
        int mark = received.size();
        Activity introduction = openSignInScreen();
        AppDriver.until(() -> received.subList(mark, received.size()).stream()
                .anyMatch(r -> r.path.equals("/rmi/v1/checkVersion")));
        // Lets the answer be handled, so the missing dialog below is not just early.
        AppDriver.settle();
        StandInServer.Request check = SignInTest.find(received, mark, "/rmi/v1/checkVersion");
        assertEquals("SYNAPPX_GO", check.header("client-type"));
        // The header carries four parts, while the profile stores three ("3.10.10", in the next
        // test).
        assertEquals("3.10.10.1", check.header("client-version"));
        assertEquals("ANDROID", check.header("operating-system"));
        String unsupported = introduction.getString(R.string.msg_unsupported_client_version);
        assertNull(Screen.dialog(unsupported));
        // A new process, so the next opening checks the version again.
        AppDriver.endProcess();

        AppDriver.standIns().backend.minimumClientVersion("3.11");
        introduction = openSignInScreen();
        AlertDialog update = Screen.awaitDialog(unsupported);
        Screen.ok(update);
        // OK starts the store page for this package.
        Intent store = shadowOf(introduction).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + introduction.getPackageName(), store.getDataString());
        AppDriver.settle();
        AppDriver.endProcess();

        ConnectivityManager network = (ConnectivityManager) AppDriver.context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the app sees no connection.
        shadowOf(network).setActiveNetworkInfo(null);
        // Only requests from here on count.
        int offline = received.size();
        introduction = openSignInScreen();
        assertTrue(Screen.dialog(introduction.getString(R.string.msg_network_failure)) != null);
        AppDriver.settle();
        // While offline, the version check is never sent.
        assertFalse(received.subList(offline, received.size()).stream().anyMatch(r -> r.path.equals("/rmi/v1/checkVersion")));
    }

    /**
     * Goes from the launch screen's sign-in button to the sign-in screen, which must be
     * IntroductionActivity.
     */
    private static Activity openSignInScreen() {
        Activity intro = AppDriver.launchToScreen();
        AppDriver.tap(intro, R.id.go_login);
        Activity introduction = AppDriver.next(intro);
        assertEquals(IntroductionActivity.class, introduction.getClass());
        return introduction;
    }

    /**
     * A signed-in user who has not finished the setup shares a file from another app: the
     * sign-in screen takes the share as an upgrade; set up by this version, the profile is kept
     * and the main screen's setup opens. Left by an older version (3.0.0, stored as that version
     * stored it), the settings it kept differently are cleared, the upgrade information is shown
     * and, on OK, the user signs in again.
     */
    @Test
    public void upgradeClearsOldSettingsAndSignsInAgain() throws Exception {
        AppDriver.standIns().signIn.registerUser("uwe@example.com", "user", "waad", false);
        AppDriver.signIn("uwe@example.com");
        AppDriver.settle();
        // The share below then starts a new process, as a share from another app would.
        AppDriver.endProcess();

        // The share enters at DataTransferActivity, which must lead on to the sign-in screen.
        Activity share = AppDriver.start(shareFile());
        Activity introduction = AppDriver.next(share);
        assertEquals(IntroductionActivity.class, introduction.getClass());
        Activity main = AppDriver.follow(introduction);
        assertEquals(MainActivity.class, main.getClass());
        assertTrue(Screen.current(main) instanceof SetupOptionsFragment);
        // When the setup was made by this version, the linked storages are kept.
        assertTrue(linked().stream().anyMatch(RepositoryData::isActive));
        Screen.setUp(main, R.id.setup_option_collab, HomeFragment.class);
        AppDriver.settle();
        AppDriver.endProcess();

        // Marks the stored profile as written by 3.0.0; commit writes it before the next start
        // reads it.
        AppDriver.context().getSharedPreferences("MarvelMobile", 0).edit()
                .putString("profile_app_version", "3.0.0").commit();
        share = AppDriver.start(shareFile());
        introduction = AppDriver.next(share);
        assertEquals(IntroductionActivity.class, introduction.getClass());
        AlertDialog info = Screen.awaitDialog(introduction.getString(R.string.v3_1_1_upgrade_tittle));
        // The card setup and the storage links are cleared, while the accepted EULA is kept.
        assertFalse(AppDriver.profile().getIsCardSetup());
        assertFalse(linked().stream().anyMatch(RepositoryData::isActive));
        assertTrue(AppDriver.profile().isEULA());

        Screen.ok(info);
        // OK stores this version in place of 3.0.0.
        assertEquals("3.10.10", AppDriver.profile().getAppVersion());
        AppDriver.browseSignIn(introduction);
        main = AppDriver.follow(AppDriver.awaitNext(introduction));
        assertEquals(MainActivity.class, main.getClass());
        assertTrue(Screen.current(main) instanceof SetupOptionsFragment);
        // Signing in again links the storages anew.
        assertTrue(linked().stream().anyMatch(RepositoryData::isActive));
    }

    /** A picture shared from another app (the share sheet's intent). */
    private static Intent shareFile() {
        // The class is set, so the intent goes straight to DataTransferActivity without the share
        // sheet.
        return new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://org.example.gallery/photo.png"))
                .setClass(AppDriver.context(), DataTransferActivity.class);
    }

    /**
     * Every stored storage, active or not; callers filter by isActive.
     */
    private static List<RepositoryData> linked() {
        return RepositoryDataUtils.getAllRepositoryList(AppDriver.context(), "repository_data");
    }
}
