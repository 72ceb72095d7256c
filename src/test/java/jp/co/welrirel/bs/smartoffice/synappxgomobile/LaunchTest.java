package jp.co.welrirel.bs.smartoffice.synappxgomobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import org.junit.Test;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.EulaActivity;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.GoLiteIntroductionActivity;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.IntroductionActivity;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.MainActivity;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.SplashActivity;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.GoFreeScanPrintReleaseMainFragment;

/** The launch and its routing by the stored profile, free mode or sign-in, the licence. */
public class LaunchTest extends AppTest {

    /** The launcher intent on a fresh install: the splash, then the screen it routes to. */
    @Test
    public void freshInstallShowsFirstScreen() {
        Activity splash = AppDriver.launch();
        assertEquals(SplashActivity.class, splash.getClass());
        // The splash routes on only after 1500 ms.
        AppDriver.advance(1500);
        Activity first = AppDriver.follow(splash);
        assertEquals(GoLiteIntroductionActivity.class, first.getClass());
    }

    /**
     * A user without a licence (role "none") signs in and is let in as a free user; at
     * the next launch the intro screen says so, signs the user out at the sign-in page, and the
     * user goes on in free mode.
     */
    @Test
    public void userWithoutLicenceSignsOutOrGoesFree() throws Exception {
        Activity screen = AppDriver.signIn("nolicence@example.com");
        assertEquals(MainActivity.class, screen.getClass());
        assertEquals("none", AppDriver.profile().getRole());
        assertTrue(AppDriver.profile().isFreeVersion());
        AppDriver.settle();
        // Settling first lets the profile be stored, so the next launch routes by what is kept.
        AppDriver.endProcess();

        Activity intro = AppDriver.launchToScreen();
        assertEquals(GoLiteIntroductionActivity.class, intro.getClass());
        // Counted before sign-in, so exactly one logout can be seen at the sign-in page.
        int logouts = AppDriver.standIns().signIn.logouts.size();
        Screen.ok(Screen.awaitDialog(intro.getString(R.string.msg_login_no_license)));
        // Token and role are cleared as soon as the dialog is confirmed, before the sign-in page
        // opens.
        assertEquals("", AppDriver.profile().getAuth0Token());
        assertEquals("", AppDriver.profile().getRole());
        AppDriver.browseSignIn(intro);
        assertEquals(logouts + 1, AppDriver.standIns().signIn.logouts.size());

        AppDriver.tap(intro, R.id.go_no_login);
        Activity main = AppDriver.follow(intro);
        assertEquals(MainActivity.class, main.getClass());
        assertTrue(Screen.current(main) instanceof GoFreeScanPrintReleaseMainFragment);
    }

    /** The intro screen: sign in leads to the sign-in screen, free mode to the licence. */
    @Test
    public void introOffersSignInOrFreeMode() {
        Activity intro = AppDriver.launchToScreen();
        AppDriver.tap(intro, R.id.go_login);
        assertEquals(IntroductionActivity.class, AppDriver.next(intro).getClass());
        // Choosing sign-in leaves free mode off; choosing the free option below turns it on.
        assertFalse(AppDriver.profile().isFreeVersion());
        AppDriver.settle();
        AppDriver.endProcess();

        intro = AppDriver.launchToScreen();
        assertEquals(GoLiteIntroductionActivity.class, intro.getClass());
        AppDriver.tap(intro, R.id.frame_layout_go_lite);
        // Free mode goes through the licence first.
        assertEquals(EulaActivity.class, AppDriver.next(intro).getClass());
        assertTrue(AppDriver.profile().isFreeVersion());
    }

    /**
     * The licence agreement shows the licence page; declined, it closes and nothing is
     * stored; accepted, the free user comes to the main screen, and the next launch goes there
     * straight: launched by a display's tag, it asks the user to sign in and sends nothing.
     */
    @Test
    public void licenceIsDeclinedOrAccepted() {
        Activity intro = AppDriver.launchToScreen();
        AppDriver.tap(intro, R.id.go_no_login);
        Activity eula = AppDriver.next(intro);
        assertTrue(AppDriver.texts(eula).contains(eula.getString(R.string.license_title)));
        WebView page = eula.findViewById(R.id.eulaWebview);
        assertEquals(eula.getString(R.string.url_eula), shadowOf(page).getLastLoadedUrl());
        AppDriver.tap(eula, R.id.btnDecline);
        assertTrue(eula.isFinishing());
        // Declining stores no acceptance, so the next launch shows the intro screen again.
        assertFalse(AppDriver.profile().isEULA());
        AppDriver.settle();
        AppDriver.endProcess();

        intro = AppDriver.launchToScreen();
        // This text also opens the licence, like go_no_login.
        AppDriver.tap(intro, R.id.tv_no_login);
        eula = AppDriver.next(intro);
        AppDriver.tap(eula, R.id.btnAccept);
        assertTrue(AppDriver.profile().isEULA());
        Activity main = AppDriver.next(eula);
        assertEquals(MainActivity.class, main.getClass());
        assertTrue(Screen.current(main) instanceof GoFreeScanPrintReleaseMainFragment);
        AppDriver.settle();
        AppDriver.endProcess();

        // The request count before the tag launch; it must stay the same, since a free user's tag
        // is never looked up.
        int sent = AppDriver.standIns().received.size();
        Activity splash = AppDriver.launchByTag(AppDriver.deviceTag("11111111-2222-4333-8444-555555555555"));
        AppDriver.advance(1500);
        main = AppDriver.follow(splash);
        assertEquals(MainActivity.class, main.getClass());
        assertEquals(main.getString(R.string.error_tap_nfc_not_logged_in), Screen.message());
        assertEquals(sent, AppDriver.standIns().received.size());
    }
}
