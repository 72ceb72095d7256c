package jp.co.welrirel.bs.smartoffice.synappxgomobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.MainActivity;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.MeetActivity;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.ShareActivity;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.meet.AdhocMeetingFragment;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.meet.MeetShareSelectionFragment;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.meet.MeetingListFragment;
import standin.BackendStandIn;
import standin.CloudStandIn;

/**
 * Tapping a room display's tag from the home screen, under each of the meet choices.
 */
public class MeetOneTapTest extends AppTest {

    /**
     * With "ask me every time", tapping a room's display from home asks meet or share;
     * Meet shows that room's meetings, and after a second tap Share opens the share screen with
     * the display.
     */
    @Test
    public void tapAsksMeetOrShare() throws Exception {
        BackendStandIn.Device display = MeetingDriver.roomWithDisplay("room-31", "Room Juniper", true, "display-31",
                "1e6f2a83-0000-4000-8000-000000000031");
        // A second room with its own display and meeting. The list must show only the tapped
        // room's meeting, not this one.
        MeetingDriver.roomWithDisplay("room-31b", "Room Kelp", true, "display-31b", "1e6f2a83-0000-4000-8000-00000000031b");
        MeetingDriver.standIns().cloud.addEvent("yuri@example.com", "Planning poker", MeetingDriver.in(-5), MeetingDriver.in(25))
                .room("room-31@rooms.example", "Room Juniper");
        MeetingDriver.standIns().cloud.addEvent("yuri@example.com", "Elsewhere", MeetingDriver.in(-5), MeetingDriver.in(25))
                .room("room-31b@rooms.example", "Room Kelp");

        // rl_prompt_me is the "ask me every time" choice.
        Activity main = MeetingDriver.signInToHome("yuri@example.com", "waad", R.id.rl_prompt_me);
        Activity chooser = tapFromHome(main, display);
        assertTrue(Screen.current(chooser) instanceof MeetShareSelectionFragment);
        assertTrue(AppDriver.texts(chooser).containsAll(List.of(chooser.getString(R.string.meet_or_share))));

        Screen.press(chooser, R.id.btn_Meet);
        AppDriver.until(() -> AppDriver.texts(chooser).contains("Planning poker"));
        assertTrue(Screen.current(chooser) instanceof MeetingListFragment);
        assertTrue(AppDriver.texts(chooser).contains("Room Juniper"));
        assertFalse(AppDriver.texts(chooser).contains("Elsewhere"));
        Screen.press(chooser, R.id.btnback);

        AppDriver.advance(5001);
        Activity again = tapFromHome(chooser, display);
        Screen.press(again, R.id.btn_share);
        Activity share = AppDriver.next(again);
        assertEquals(ShareActivity.class, share.getClass());
        // The chooser finishes itself once the share screen starts, so back does not lead to it.
        assertTrue(again.isFinishing());
    }

    /**
     * Starting a meeting (one tap): with "always start a meeting", tapping from home the display of
     * the room booked now starts that meeting there.
     */
    @Test
    public void oneTapStartsTheMeetingBookedInTheRoom() throws Exception {
        BackendStandIn.Device display = MeetingDriver.roomWithDisplay("room-26t", "Room Laurel", true, "display-26t",
                "1e6f2a83-0000-4000-8000-00000000026b");
        // Booked from two minutes ago to thirteen ahead in the tapped room, so it is that room's
        // meeting now.
        MeetingDriver.standIns().cloud.addEvent("zoe@example.com", "Stand-up", MeetingDriver.in(-2), MeetingDriver.in(13))
                .room("room-26t@rooms.example", "Room Laurel");

        Activity main = MeetingDriver.signInToHome("zoe@example.com", "waad", R.id.rl_always_meeting);
        Activity list = tapFromHome(main, display);
        Activity meet = AppDriver.awaitNext(list);
        assertEquals(MeetActivity.class, meet.getClass());
        AppDriver.until(() -> MeetingDriver.actions("display-26t").contains("sm-smcstart"));
        // Exactly two commands: the app asks the display for its state, then starts. There is no
        // extra command before or between them.
        assertEquals(List.of("sm-smcinfo", "sm-smcstart"), MeetingDriver.actions("display-26t"));
        assertTrue(AppDriver.texts(meet).contains("Stand-up"));
        MeetingDriver.leaveScreen(meet, list);
    }

    /**
     * Meet Now and starting a meeting (one tap): with "always start a meeting", tapping from home
     * the display of a room with nothing booked opens Meet Now for that room; a Teams meeting is
     * booked there in the Microsoft calendar and started on the display without another tap.
     */
    @Test
    public void oneTapInAFreeRoomMeetsNowWithTeams() throws Exception {
        // No event is booked in this room, so the tap leads to Meet Now instead of a meeting.
        BackendStandIn.Device display = MeetingDriver.roomWithDisplay("room-27t", "Room Maple", true, "display-27t",
                "1e6f2a83-0000-4000-8000-00000000027b");

        Activity main = MeetingDriver.signInToHome("abe@example.com", "waad", R.id.rl_always_meeting);
        Activity adhoc = tapFromHome(main, display);
        AppDriver.until(() -> Screen.current(adhoc) instanceof AdhocMeetingFragment);
        // The prefilled subject is read before sending so that the booked event can be found by
        // it.
        String subject = ((TextView) adhoc.findViewById(R.id.edt_subject)).getText().toString();
        Screen.press(adhoc, R.id.selectWebConference);
        Screen.choose(adhoc.getString(R.string.web_conference_teams));
        // No second tap is made: the display already tapped is the one used.
        Screen.press(adhoc, R.id.btn_meetNow);
        Activity meet = AppDriver.awaitNext(adhoc);
        assertEquals(MeetActivity.class, meet.getClass());
        AppDriver.until(() -> MeetingDriver.actions("display-27t").contains("sm-smcstart"));

        CloudStandIn.Event event = MeetingDriver.standIns().cloud.events("abe@example.com").stream()
                .filter(e -> subject.equals(e.subject)).findFirst().get();
        assertEquals("teamsForBusiness", event.conference);
        assertEquals("room-27t@rooms.example", event.roomEmail);
        // Meet Now books one hour: 60 × MINUTE between start and end.
        assertEquals(60 * MeetingDriver.MINUTE, event.end.getTime() - event.start.getTime());
        JSONObject settings = MeetingDriver.backend().commands("display-27t").get(0).body.getJSONObject("settings");
        assertEquals("adhoc", settings.getString("meetingType"));
        assertEquals(event.joinUrl, settings.getString("webConferenceUrl"));
        // For a Microsoft user the display gets the event's graphUid under "meetingId", where a
        // Google user's event id goes under "m_Id".
        assertEquals(MeetingDriver.graphUid(event), settings.getString("meetingId"));
        MeetingDriver.leaveScreen(meet, adhoc);
    }

    /** Taps the display's tag while home is showing (no prompt): the app restarts its main screen for the tap. */
    private static Activity tapFromHome(Activity main, BackendStandIn.Device display) {
        AppDriver.tapTag(main, display.nfcTagId);
        Activity next = AppDriver.awaitNext(main);
        // The tap brings up a fresh MainActivity, which the caller goes on with.
        assertEquals(MainActivity.class, next.getClass());
        return next;
    }
}
