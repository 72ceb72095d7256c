package jp.co.welrirel.bs.smartoffice.synappxgomobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;

import java.util.List;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.MainActivity;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.MeetActivity;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.ShareActivity;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.meet.MeetShareSelectionFragment;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.meet.MeetingListFragment;
import standin.BackendStandIn;

public class MeetOneTapTest extends AppTest {

    /**
     * Job 31: with "ask me every time", tapping a room's display from home asks meet or share;
     * Meet shows that room's meetings, and after a second tap Share opens the share screen with
     * the display.
     */
    @Test
    public void tapAsksMeetOrShare() throws Exception {
        BackendStandIn.Device display = MeetingDriver.roomWithDisplay("room-31", "Room Juniper", true, "display-31",
                "1e6f2a83-0000-4000-8000-000000000031");
        MeetingDriver.roomWithDisplay("room-31b", "Room Kelp", true, "display-31b", "1e6f2a83-0000-4000-8000-00000000031b");
        MeetingDriver.standIns().cloud.addEvent("yuri@example.com", "Planning poker", MeetingDriver.in(60), MeetingDriver.in(90))
                .room("room-31@rooms.example", "Room Juniper");
        MeetingDriver.standIns().cloud.addEvent("yuri@example.com", "Elsewhere", MeetingDriver.in(60), MeetingDriver.in(90))
                .room("room-31b@rooms.example", "Room Kelp");

        Activity main = MeetingDriver.signInToHome("yuri@example.com", "waad", R.id.rl_prompt_me);
        Activity chooser = tapFromHome(main, display);
        assertTrue(MeetingDriver.fragment(chooser) instanceof MeetShareSelectionFragment);
        assertTrue(AppDriver.texts(chooser).containsAll(List.of(chooser.getString(R.string.meet_or_share))));

        AppDriver.tap(chooser, R.id.btn_Meet);
        AppDriver.until(() -> AppDriver.texts(chooser).contains("Planning poker"));
        assertTrue(MeetingDriver.fragment(chooser) instanceof MeetingListFragment);
        assertTrue(AppDriver.texts(chooser).contains("Room Juniper"));
        assertFalse(AppDriver.texts(chooser).contains("Elsewhere"));
        AppDriver.tap(chooser, R.id.btnback);

        AppDriver.advance(5001);
        Activity again = tapFromHome(chooser, display);
        AppDriver.tap(again, R.id.btn_share);
        Activity share = AppDriver.next(again);
        assertEquals(ShareActivity.class, share.getClass());
        assertTrue(again.isFinishing());
    }

    /**
     * Job 26 (one tap): with "always start a meeting", tapping from home the display of the room
     * booked now starts that meeting there.
     */
    @Test
    public void oneTapStartsTheMeetingBookedInTheRoom() throws Exception {
        BackendStandIn.Device display = MeetingDriver.roomWithDisplay("room-26t", "Room Laurel", true, "display-26t",
                "1e6f2a83-0000-4000-8000-00000000026b");
        MeetingDriver.standIns().cloud.addEvent("zoe@example.com", "Stand-up", MeetingDriver.in(-2), MeetingDriver.in(13))
                .room("room-26t@rooms.example", "Room Laurel");

        Activity main = MeetingDriver.signInToHome("zoe@example.com", "waad", R.id.rl_always_meeting);
        Activity list = tapFromHome(main, display);
        Activity meet = AppDriver.awaitNext(list);
        assertEquals(MeetActivity.class, meet.getClass());
        AppDriver.until(() -> MeetingDriver.actions("display-26t").contains("sm-smcstart"));
        assertEquals(List.of("sm-smcinfo", "sm-smcstart"), MeetingDriver.actions("display-26t"));
        assertTrue(AppDriver.texts(meet).contains("Stand-up"));
    }

    /** Taps the display's tag while home is showing (no prompt): the app restarts its main screen for the tap. */
    private static Activity tapFromHome(Activity main, BackendStandIn.Device display) {
        AppDriver.start(MeetingDriver.tagIntent(main, "https://nfc.example/nfc?id=" + display.nfcTagId));
        Activity next = AppDriver.awaitNext(main);
        assertEquals(MainActivity.class, next.getClass());
        return next;
    }
}
