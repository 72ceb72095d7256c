package jp.co.welrirel.bs.smartoffice.synappxgomobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.CompoundButton;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProfileData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.MainActivity;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.meet.MeetShareSetupFragment;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.HomeFragment;

/**
 * The Meet and Share screen, both as a wizard step and from Settings: the meet choice, the meeting
 * switches and the Zoom link.
 */
public class MeetShareSetupTest extends AppTest {

    /**
     * A Microsoft user with the meeting licence chooses "ask me every time" and the meeting
     * switches in the wizard's Meet and Share step, links Zoom (link status, login URL from the
     * backend, the browser, the deep link back into the app, which shows "Edit"), and Settings'
     * Meet row shows all of it again; there "Edit" unlinks Zoom and links it anew, and the deep link
     * brings the user back to that screen.
     */
    @Test
    public void meetChoicesAndZoomLinkAreStoredAndShownAgain() throws Exception {
        standin.StandInServer server = AppDriver.standIns();
        server.signIn.registerUser("kai@example.com", "user", "waad", true);
        Activity main = AppDriver.signIn("kai@example.com");
        // The documents option leads the wizard through the Meet and Share step.
        Screen.setUp(main, R.id.setup_option_doc, MeetShareSetupFragment.class);
        assertTrue(Screen.current(main) instanceof MeetShareSetupFragment);
        // Lets the Zoom link status load before the Configure/Edit text is read.
        AppDriver.settle();
        // Zoom is not linked yet, so the row offers Configure.
        assertEquals(main.getString(R.string.tv_configure), SetupScreens.text(main, R.id.tv_configure_zoom));

        AppDriver.tap(main, R.id.rl_prompt_me);
        // The chosen option is shown in bold.
        assertTrue(SetupScreens.bold(main, R.id.prompt_me));
        ((CompoundButton) main.findViewById(R.id.sleepModeOn)).setChecked(true);
        ((CompoundButton) main.findViewById(R.id.switch_private_Event)).setChecked(true);

        Activity returned = linkZoom(main);
        assertTrue(Screen.current(returned) instanceof MeetShareSetupFragment);
        AppDriver.settle();
        assertEquals(returned.getString(R.string.tv_edit), SetupScreens.text(returned, R.id.tv_configure_zoom));
        assertTrue(server.backend.zoomLinked.contains("kai@example.com"));
        Screen.walkSetup(returned, HomeFragment.class);

        // The stored choices, as left by the wizard.
        ProfileData profile = ProfileData.getInstance(null);
        // "MeetPromptMe" is the stored value for "ask me every time".
        assertEquals("MeetPromptMe", profile.getMeetShareSetup());
        assertTrue(profile.getMeetControlSleep());
        assertTrue(profile.getShowPrivateEvent());
        Screen.openSettings(returned);
        AppDriver.tap(returned, R.id.ll_meet_share_settings);
        assertTrue(Screen.current(returned) instanceof MeetShareSetupFragment);
        AppDriver.settle();
        assertTrue(SetupScreens.bold(returned, R.id.prompt_me));
        assertTrue(((CompoundButton) returned.findViewById(R.id.sleepModeOn)).isChecked());
        assertTrue(((CompoundButton) returned.findViewById(R.id.switch_private_Event)).isChecked());
        assertEquals(returned.getString(R.string.tv_edit), SetupScreens.text(returned, R.id.tv_configure_zoom));

        // "Edit" unlinks the account first, then links it again; the app comes back to this screen
        int revokes = server.received("/rmi/v1/auth/zoom/revoke").size();
        Activity again = linkZoom(returned);
        assertEquals(revokes + 1, server.received("/rmi/v1/auth/zoom/revoke").size());
        assertTrue(Screen.current(again) instanceof MeetShareSetupFragment);
        // The deep link brings the user back to the same Meet and Share screen, not to the
        // wizard's end or home.
        assertEquals(again.getString(R.string.meet_and_share), SetupScreens.text(again, R.id.tvTitleScreen));
        AppDriver.settle();
        assertEquals(again.getString(R.string.tv_edit), SetupScreens.text(again, R.id.tv_configure_zoom));
        assertTrue(server.backend.zoomLinked.contains("kai@example.com"));
    }

    /**
     * Taps Zoom's Configure/Edit, plays the browser for the Zoom login page the app opens (after
     * Zoom's logout page) and follows its redirect back into the app, as the phone would through
     * the manifest's filter; returns the screen the app comes to.
     */
    private static Activity linkZoom(Activity main) throws Exception {
        AppDriver.tap(main, R.id.tv_configure_zoom);
        List<String> opened = new ArrayList<>();
        // The app opens two pages, Zoom's logout and the login page. Each loop turn drains every
        // intent started so far until both are in.
        AppDriver.until(() -> {
            for (Intent i = shadowOf(main).getNextStartedActivity(); i != null; i = shadowOf(main).getNextStartedActivity()) {
                opened.add(i.getDataString());
            }
            return opened.size() == 2;
        });
        // With the logout page removed, the one left is the login page.
        assertTrue(opened.remove("https://zoom.us/logout"));
        String back = standin.SignInStandIn.browse(opened.get(0));
        // The app goes to the background while the browser is in front, as on a phone.
        AppDriver.background();
        Intent deepLink = new Intent(Intent.ACTION_VIEW, Uri.parse(back)).addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolving through the package manager tests the manifest's intent filter; browsers add
        // CATEGORY_BROWSABLE to such links.
        ResolveInfo app = main.getPackageManager().resolveActivity(deepLink, 0);
        assertEquals(MainActivity.class.getName(), app.activityInfo.name);
        return AppDriver.start(deepLink.setClassName(main, app.activityInfo.name));
    }
}
