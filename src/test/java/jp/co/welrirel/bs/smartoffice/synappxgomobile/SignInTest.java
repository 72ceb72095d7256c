package jp.co.welrirel.bs.smartoffice.synappxgomobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Menu;
import android.view.View;

import com.google.android.material.navigation.NavigationView;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;
import java.util.stream.Collectors;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProfileData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonData.RepositoryData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonData.RepositoryDataUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.MainActivity;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.GoFreeScanPrintReleaseMainFragment;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.SetupOptionsFragment;
import standin.SignInStandIn;
import standin.StandInServer;

/** Signing in with the company account, and keeping the session alive. */
public class SignInTest extends AppTest {

    /**
     * A licensed Microsoft user signs in at the sign-in page the app opens; the app takes
     * the tokens, asks the backend for the user's Microsoft token, fills the profile from the
     * token's claims, links the Microsoft storages and comes to the main screen's setup.
     */
    @Test
    public void licensedUserSignsIn() throws Exception {
        // The card number travels in the token's claims; the profile's ID card number below must
        // equal it.
        SignInStandIn.User ann = AppDriver.standIns().signIn.registerUser("ann@example.com", "user", "waad", true);
        ann.cardNumber = "0042";
        List<StandInServer.Request> received = AppDriver.standIns().received;

        Activity screen = AppDriver.signIn("ann@example.com");

        assertEquals(MainActivity.class, screen.getClass());
        assertTrue(Screen.current(screen) instanceof SetupOptionsFragment);
        // The offline_access scope asks for the refresh token the next test renews with, and
        // prompt=login makes the page ask even when the browser already has a session.
        StandInServer.Request authorize = find(received, 0, "/authorize");
        assertEquals("https://api.example", authorize.param("audience"));
        assertEquals("openid offline_access email profile", authorize.param("scope"));
        assertEquals("login", authorize.param("prompt"));
        // The state is sent under two names, and both must carry the same value.
        assertEquals(authorize.param("state"), authorize.param("x_state"));
        // The code from the page is exchanged for tokens here; the renewal in the next test uses
        // the refresh_token grant instead.
        assertEquals("authorization_code", new JSONObject(find(received, 0, "/oauth/token").text()).getString("grant_type"));

        ProfileData profile = AppDriver.profile();
        assertEquals("ann@example.com", profile.getEmail());
        assertEquals("ann", profile.getUserName());
        assertEquals("user", profile.getRole());
        assertEquals("waad", profile.getAuth0Provider());
        assertEquals("0042", profile.getIdCardNumber());
        assertTrue(profile.getIsMeetingLicense());
        assertFalse(profile.isFreeVersion());
        StandInServer.Request idp = find(received, 0, "/rmi/v1/token");
        // The backend's token call is authorised with the sign-in access token that the profile
        // keeps.
        assertEquals("Bearer " + profile.getAuth0Token(), idp.header("Authorization"));
        // The user is named by the token's subject, not by e-mail.
        assertEquals(ann.sub, new JSONObject(idp.text()).getString("userid"));
        assertEquals("ann@example.com microsoft", AppDriver.standIns().backend.idpTokens.get(profile.getIdpToken()));
        // Only active storages count, and the comparison is ordered, so they must be stored
        // OneDrive first, then Teams.
        List<String> linked = RepositoryDataUtils.getAllRepositoryList(AppDriver.context(), "repository_data").stream()
                .filter(RepositoryData::isActive).map(r -> r.getService().name()).collect(Collectors.toList());
        assertEquals(List.of("ONEDRIVE_FOR_BUSINESS", "TEAMS"), linked);
    }

    /**
     * A user whose tokens live three seconds: once the access token has expired, the next
     * backend call (here the launch's install check) is sent with a token the app renewed
     * silently with its refresh token.
     */
    @Test
    public void expiredTokenIsRenewedBeforeBackendCall() throws Exception {
        // Three seconds, so the wait below expires the access token.
        AppDriver.standIns().signIn.registerUser("rita@example.com", "user", "google-apps", false).tokenLifetimeSeconds = 3;
        AppDriver.signIn("rita@example.com");
        String refreshToken = AppDriver.profile().getRefreshToken();
        AppDriver.settle();
        AppDriver.endProcess();
        // This is real time, 100 ms past the three-second lifetime.
        Thread.sleep(3100);
        List<StandInServer.Request> received = AppDriver.standIns().received;
        // Only requests after this mark count; the sign-in's own token request came before it.
        int mark = received.size();

        Activity splash = AppDriver.launch();
        AppDriver.until(() -> received.subList(mark, received.size()).stream()
                .anyMatch(r -> r.path.equals("/marvel/v1/install-status")));

        StandInServer.Request refresh = find(received, mark, "/oauth/token");
        JSONObject grant = new JSONObject(refresh.text());
        assertEquals("refresh_token", grant.getString("grant_type"));
        assertEquals(refreshToken, grant.getString("refresh_token"));
        String renewed = AppDriver.profile().getAuth0Token();
        assertEquals("Bearer " + renewed, find(received, mark, "/marvel/v1/install-status").header("Authorization"));
        // The first install check after the relaunch follows the renewal, so it never went out
        // with the expired token.
        assertTrue(received.indexOf(refresh) < received.indexOf(find(received, mark, "/marvel/v1/install-status")));
        assertNotEquals("", renewed);
        // Lets the splash screen's delayed step run before following where it leads.
        AppDriver.advance(1500);
        assertEquals(MainActivity.class, AppDriver.follow(splash).getClass());
    }

    /**
     * A free user signs in later from the main screen's drawer: the main screen opens
     * again as the signed-in user's.
     */
    @Test
    public void freeUserSignsInFromDrawer() throws Exception {
        AppDriver.standIns().signIn.registerUser("fred@example.com", "user", "google-apps", false);
        // Fred's browser session exists before the app starts in free mode, so the drawer's
        // sign-in later must come back as Fred.
        AppDriver.standIns().signIn.signInAtBrowser("fred@example.com");
        Activity main = AppDriver.free();
        // The menu button is shown in free mode too, so the drawer can be opened before signing
        // in.
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnmenu).getVisibility());

        AppDriver.tap(main, R.id.btnmenu);
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        assertTrue(menu.findItem(R.id.nav_sign_in).isVisible());
        // This acts as a tap on the drawer item.
        menu.performIdentifierAction(R.id.nav_sign_in, 0);
        AppDriver.idle();
        AppDriver.browseSignIn(main);
        // The sign-in leads to a new activity, which is followed to where it settles.
        Activity signedIn = AppDriver.follow(AppDriver.awaitNext(main));

        assertEquals(MainActivity.class, signedIn.getClass());
        assertTrue(Screen.current(signedIn) instanceof SetupOptionsFragment);
        assertFalse(AppDriver.profile().isFreeVersion());
        assertEquals("fred@example.com", AppDriver.profile().getEmail());
    }

    /** The user turns the sign-in page down: the app goes on in free mode. */
    @Test
    public void refusedSignInGoesOnInFreeMode() throws Exception {
        AppDriver.standIns().signIn.denyBrowserLogin(true);
        Activity main = AppDriver.signIn("guest@example.com");

        assertEquals(MainActivity.class, main.getClass());
        assertTrue(Screen.current(main) instanceof GoFreeScanPrintReleaseMainFragment);
        assertTrue(AppDriver.profile().isFreeVersion());
        // Free mode keeps no access token.
        assertEquals("", AppDriver.profile().getAuth0Token());
    }

    /** The first request since the mark whose path is the given one. */
    static StandInServer.Request find(List<StandInServer.Request> received, int mark, String path) {
        // Fails with the path in the message when no such request was sent, rather than giving
        // null.
        return received.subList(mark, received.size()).stream().filter(r -> r.path.equals(path)).findFirst()
                .orElseThrow(() -> new AssertionError("no request " + path));
    }
}
