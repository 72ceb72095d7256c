/*
 * Tests starting meetings on displays. Each test first puts rooms, displays and an event into the
 * backend through MeetingDriver, then signs in to home and opens the meeting list. The start steps
 * are done by hand here rather than through MeetingDriver.startMeeting, so that each test can
 * assert on the exact list of commands each display received. The first test follows a meeting
 * from Start to End on one display. The second tries one meeting on three displays that refuse it,
 * using tryStart, and checks the dialog and the commands of each.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.MeetActivity;
import standin.BackendStandIn;
import standin.CloudStandIn;

public class MeetingStartTest extends AppTest {

    /**
     * A scheduled meeting started on the display the user taps (NFC), with its
     * attachments, into the meeting screen; back on the (refreshed) list the running meeting is
     * ended.
     */
    @Test
    public void startsAScheduledMeetingOnTheTappedDisplayAndEndsIt() throws Exception {
        BackendStandIn.Device display = MeetingDriver.roomWithDisplay("room-26", "Room Dune", true, "display-26",
                "3f0e5b1c-0000-4000-8000-000000000026");
        // The event began five minutes ago and ends in fifty-five, with one attachment; both facts
        // show up in the start command's settings.
        CloudStandIn.Event event = MeetingDriver.standIns().cloud.addEvent("ravi@example.com", "Sprint planning",
                MeetingDriver.in(-5), MeetingDriver.in(55)).room("room-26@rooms.example", "Room Dune").attachment("plan.pdf");

        Activity main = MeetingDriver.signInToHome("ravi@example.com", "waad", R.id.rl_always_meeting);
        MeetingDriver.openMeetings(main);
        // Clicking the row selects the meeting, which is what enables Start.
        MeetingDriver.row(main, "Sprint planning").findViewById(R.id.rlMeetingItemFile).performClick();
        Screen.press(main, R.id.btn_start_meeting);
        // Waits until the app has queued its next activity (the chooser or the meeting screen)
        // before tapping, since tapDisplay looks at that queued intent.
        AppDriver.until(() -> shadowOf(main).peekNextStartedActivity() != null);
        MeetingDriver.tapDisplay(main, display.nfcTagId);
        Activity meet = AppDriver.awaitNext(main);
        assertEquals(MeetActivity.class, meet.getClass());
        AppDriver.until(() -> MeetingDriver.actions("display-26").contains("sm-smcstart"));
        // Commands are recorded in the order sent: an info query and then the start, with nothing
        // else.
        assertEquals(List.of("sm-smcinfo", "sm-smcstart"), MeetingDriver.actions("display-26"));
        // Index 1 is the start command, because index 0 is the sm-smcinfo query.
        JSONObject start = MeetingDriver.backend().commands("display-26").get(1).body;
        JSONObject settings = start.getJSONObject("settings");
        // meetingId carries the Graph iCalUId form built by graphUid, while m_Id carries the raw
        // event id.
        assertEquals(MeetingDriver.graphUid(event), settings.getString("meetingId"));
        assertEquals(event.id, settings.getString("m_Id"));
        assertEquals("scheduled", settings.getString("meetingType"));
        assertEquals("plan.pdf", settings.getJSONArray("attachments").getJSONObject(0).getString("fileName"));
        assertEquals("room-26", start.getJSONObject("workspaceInfo").getString("id"));
        // After the start command, the display's meetingInProgress flag is true.
        assertTrue(display.meetingInProgress);
        assertTrue(AppDriver.texts(meet).contains("Sprint planning"));

        // back to the list, where the running meeting is ended
        Screen.press(meet, R.id.meeting_back_button);
        AppDriver.back(main);
        // Refresh makes the list read the display state again; End becomes enabled only once the
        // list sees the running meeting.
        Screen.press(main, R.id.btn_refresh);
        AppDriver.until(() -> main.findViewById(R.id.btn_end_meeting).isEnabled());
        Screen.press(main, R.id.btn_end_meeting);
        AppDriver.until(() -> MeetingDriver.actions("display-26").contains("sm-smcend"));
        assertFalse(display.meetingInProgress);
        // End adds exactly one command, and the display's flag is cleared.
        assertEquals(List.of("sm-smcinfo", "sm-smcstart", "sm-smcend"), MeetingDriver.actions("display-26"));
        AppDriver.until(() -> AppDriver.texts(main).contains("Sprint planning"));
    }

    /**
     * Starting a meeting, the displays that cannot take the meeting: one in a room without a
     * workspace licence, one busy with another meeting, one whose meeting client is not installed
     * (its input is switched back).
     */
    @Test
    public void displaysThatCannotTakeTheMeetingRefuseIt() throws Exception {
        // Retro is booked in Room Elm, yet the same meeting is offered to each of the three
        // displays in turn.
        BackendStandIn.Device unlicensed = MeetingDriver.roomWithDisplay("room-26x", "Room Elm", false, "display-26x",
                "3f0e5b1c-0000-4000-8000-00000000026a");
        BackendStandIn.Device busy = MeetingDriver.roomWithDisplay("room-26y", "Room Fir", true, "display-26y",
                "3f0e5b1c-0000-4000-8000-00000000026b");
        // The busy display runs a meeting with a different id, so the app cannot join it as this
        // meeting.
        busy.meetingInProgress = true;
        busy.meetingId = "another-meeting";
        BackendStandIn.Device noClient = MeetingDriver.roomWithDisplay("room-26z", "Room Gum", true, "display-26z",
                "3f0e5b1c-0000-4000-8000-00000000026c");
        // Marks the display's meeting client as not installed, which is the third refusal case.
        noClient.serviceStatus = "NotInstalled";
        MeetingDriver.standIns().cloud.addEvent("sara@example.com", "Retro", MeetingDriver.in(-5), MeetingDriver.in(55))
                .room("room-26x@rooms.example", "Room Elm");

        Activity main = MeetingDriver.signInToHome("sara@example.com", "waad", R.id.rl_always_meeting);
        MeetingDriver.openMeetings(main);
        tryStart(main, "Retro", unlicensed, R.string.error_no_workspace_license);
        tryStart(main, "Retro", busy, R.string.error_meeting_room_busy);
        tryStart(main, "Retro", noClient, R.string.error_meeting_client_not_installed);
        // The unlicensed display is refused before any command reaches it. The busy one may be
        // queried but is never started.
        assertTrue(MeetingDriver.actions("display-26x").isEmpty());
        assertFalse(MeetingDriver.actions("display-26y").contains("sm-smcstart"));
        // The display without a client receives only restore, which switches its input back.
        AppDriver.until(() -> MeetingDriver.actions("display-26z").contains("restore"));
        assertEquals(List.of("restore"), MeetingDriver.actions("display-26z"));
    }

    /** Chooses the meeting, taps Start and the display, and waits for the refusal. */
    private static void tryStart(Activity main, String meeting, BackendStandIn.Device display, int refusal) {
        // The row is clicked only when Start is disabled, which is the case for the first attempt.
        // Later attempts find the meeting still chosen after a refusal, so they skip the click.
        if (!main.findViewById(R.id.btn_start_meeting).isEnabled()) {
            MeetingDriver.row(main, meeting).findViewById(R.id.rlMeetingItemFile).performClick();
            AppDriver.idle();
        }
        Screen.press(main, R.id.btn_start_meeting);
        AppDriver.until(() -> shadowOf(main).peekNextStartedActivity() != null);
        MeetingDriver.tapDisplay(main, display.nfcTagId);
        // Each refusal is a dialog with the given string resource, and Screen.dismiss closes it so
        // the next attempt starts clean.
        AppDriver.until(() -> Screen.dialogTexts().contains(main.getString(refusal)));
        Screen.dismiss();
        AppDriver.advance(5001);
    }
}
