package jp.co.welrirel.bs.smartoffice.synappxgomobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;

import com.auth0.android.Auth0;
import com.auth0.android.authentication.AuthenticationAPIClient;
import com.auth0.android.authentication.storage.CredentialsManager;
import com.auth0.android.authentication.storage.SharedPreferencesStorage;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.GoLiteIntroductionActivity;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.MainActivity;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.GoFreeScanPrintReleaseMainFragment;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.HomeFragment;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.IdCardSetupFragment;
import standin.SignInStandIn;

/** Signing out, by the user and when the session is refused. */
public class SignOutTest extends AppTest {

    /**
     * On the home screen the user opens the drawer and signs out: the sign-in page signs
     * the user out, the account data and the session's tokens are wiped and the intro screen
     * offers free mode or sign-in.
     */
    @Test
    public void userSignsOutFromDrawer() throws Exception {
        AppDriver.standIns().signIn.registerUser("olga@example.com", "user", "waad", true);
        Activity main = AppDriver.signIn("olga@example.com");
        Screen.setUp(main, R.id.setup_option_collab, HomeFragment.class);
        int logouts = AppDriver.standIns().signIn.logouts.size();

        AppDriver.tap(main, R.id.btnmenu);
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        assertTrue(menu.findItem(R.id.nav_sign_out).isVisible());
        assertFalse(menu.findItem(R.id.nav_sign_in).isVisible());
        menu.performIdentifierAction(R.id.nav_sign_out, 0);
        AppDriver.idle();
        AppDriver.browseSignIn(main);
        Activity screen = AppDriver.follow(main);

        assertEquals(GoLiteIntroductionActivity.class, screen.getClass());
        assertEquals(logouts + 1, AppDriver.standIns().signIn.logouts.size());
        assertEquals("", AppDriver.profile().getAuth0Token());
        assertEquals("", AppDriver.profile().getEmail());
        assertEquals("", AppDriver.profile().getRole());
        assertEquals("", AppDriver.profile().getRefreshToken());
        assertFalse(new CredentialsManager(new AuthenticationAPIClient(new Auth0(main)),
                new SharedPreferencesStorage(main)).hasValidCredentials());
    }

    /**
     * The administrator blocks a signed-in user; once the access token has expired the
     * sign-in service refuses to renew it, so the next backend call (print, scan and copy on the
     * home screen) is unauthorised: the app says so, signs the user out and goes on in free mode.
     */
    @Test
    public void refusedSessionSignsOut() throws Exception {
        SignInStandIn.User bea = AppDriver.standIns().signIn.registerUser("bea@example.com", "user", "waad", true);
        bea.tokenLifetimeSeconds = 3;
        Activity main = AppDriver.signIn("bea@example.com");
        Screen.setUp(main, R.id.setup_option_collab, IdCardSetupFragment.class);
        AppDriver.tap(main, R.id.btnSkip);
        AppDriver.until(() -> Screen.current(main) instanceof HomeFragment);
        bea.blocked = true;
        Thread.sleep(3100);

        AppDriver.tap(main, R.id.btn_home_print_scan_copy);
        Screen.ok(Screen.awaitDialog(main.getString(R.string.error_Unauthorized)));

        assertTrue(AppDriver.profile().isFreeVersion());
        assertEquals("", AppDriver.profile().getAuth0Token());
        List<Intent> started = started(main);
        assertTrue(started.stream().map(i -> (Uri) i.getParcelableExtra("com.auth0.android.EXTRA_AUTHORIZE_URI"))
                .anyMatch(page -> page != null && page.getPath().equals("/v2/logout")));
        Activity screen = AppDriver.start(started.get(0));
        assertEquals(MainActivity.class, screen.getClass());
        assertTrue(Screen.current(screen) instanceof GoFreeScanPrintReleaseMainFragment);
    }

    /** The activities the given one has started, the last one first, taken from it. */
    private static List<Intent> started(Activity from) {
        List<Intent> intents = new ArrayList<>();
        for (Intent i = shadowOf(from).getNextStartedActivity(); i != null; i = shadowOf(from).getNextStartedActivity()) {
            intents.add(i);
        }
        return intents;
    }
}
