/*
 * A Robolectric test in which the organizer of a Teams meeting starts it on a room display by QR
 * scan, then works the meeting controls. It checks the display's command log by fixed index: 0
 * info, 1 start, 2 to 7 the six controls, 8 the extension, 9 the leave. The minutesLeft helper
 * turns the countdown's content description into a number.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Date;
import java.util.List;

import standin.BackendStandIn;
import standin.CloudStandIn;

public class MeetingControlTest extends AppTest {

    /**
     * The organizer of a Teams meeting started on the display (scanned by QR) controls it:
     * mic, camera, screen share, volume, the attendee list, the countdown, a 30-minute extension
     * of the calendar event, and leaving, which ends the meeting on the display.
     */
    @Test
    public void controlsTheRunningMeeting() throws Exception {
        BackendStandIn.Device display = MeetingDriver.roomWithDisplay("room-28", "Room Fern", true, "display-28",
                "5a7d3e2f-0000-4000-8000-000000000028");
        CloudStandIn.Event event = MeetingDriver.standIns().cloud.addEvent("nora@example.com", "Launch sync",
                MeetingDriver.in(-5), MeetingDriver.in(55)).room("room-28@rooms.example", "Room Fern")
                .attendee("omar@example.com").attendee("june@example.com");
        event.conference = "teamsForBusiness";
        event.joinUrl = "https://teams.microsoft.com/l/meetup-join/launch-sync";
        MeetingDriver.standIns().cloud.addPerson("omar@example.com", "Omar Diaz");
        MeetingDriver.standIns().cloud.addPerson("june@example.com", "June Park");
        // The old end is kept because the extension changes event.end in place.
        Date end = event.end;

        Activity main = MeetingDriver.signInToHome("nora@example.com", "waad", R.id.rl_always_meeting);
        MeetingDriver.openMeetings(main);
        MeetingDriver.row(main, "Launch sync").findViewById(R.id.rlMeetingItemFile).performClick();
        Screen.press(main, R.id.btn_start_meeting);
        // Starting opens a scanner activity; the test waits for it, then feeds the display's code.
        AppDriver.until(() -> shadowOf(main).peekNextStartedActivity() != null);
        MeetingDriver.scanDisplay(main, "display-28");
        Activity meet = AppDriver.awaitNext(main);
        AppDriver.until(() -> MeetingDriver.actions("display-28").contains("sm-smcstart"));
        // Index 1 is the start command, which carries the event's Teams join URL.
        assertEquals(event.joinUrl, MeetingDriver.backend().commands("display-28").get(1).body.getJSONObject("settings")
                .getString("webConferenceUrl"));

        // Each control must be enabled. After each press the test waits for one new command and
        // for any dialog to close before the next press.
        int[] controls = {R.id.rlMic, R.id.rlCamera, R.id.rlscreenShare, R.id.volumeIncrease, R.id.volumeDecrease, R.id.volumeMute};
        for (int control : controls) {
            assertTrue(meet.findViewById(control).isEnabled());
            int sent = MeetingDriver.actions("display-28").size();
            Screen.press(meet, control);
            AppDriver.until(() -> MeetingDriver.actions("display-28").size() > sent);
            AppDriver.until(() -> Screen.dialogTexts().isEmpty());
        }
        assertEquals(List.of("sm-smcmute", "sm-smcstartcamera", "sm-smcstartpresenting", "sm-sysvolumeincrease",
                "sm-sysvolumedecrease", "sm-sysvolumemute"), MeetingDriver.actions("display-28").subList(2, 8));
        // Index 5 is the volume increase command; its settings value is 1.
        assertEquals(1, MeetingDriver.backend().commands("display-28").get(5).body.getJSONObject("settings").getInt("value"));

        // the attendees
        assertEquals("2", ((android.widget.TextView) meet.findViewById(R.id.noOfAttendees)).getText().toString());
        Screen.press(meet, R.id.noOfAttendees);
        assertTrue(Screen.dialogTexts().toString(), Screen.dialogTexts().containsAll(List.of("Omar Diaz", "June Park")));
        Screen.dismiss();

        // the countdown, then 30 more minutes
        int left = minutesLeft(meet);
        assertTrue(String.valueOf(left), left > 45 && left <= 55);
        Screen.press(meet, R.id.extendMeeting);
        Screen.tapButton(DialogInterface.BUTTON_POSITIVE);
        AppDriver.until(() -> MeetingDriver.actions("display-28").contains("sm-smcextend"));
        JSONObject extend = MeetingDriver.backend().commands("display-28").get(8).body;
        assertEquals(30, extend.getJSONObject("settings").getInt("extendMin"));
        // Times are compared in whole seconds: the old end plus 1800 seconds.
        assertEquals(end.getTime() / 1000 + 30 * 60, event.end.getTime() / 1000);
        // The test allows 29 rather than 30, as a minute may pass or be rounded off meanwhile.
        AppDriver.until(() -> minutesLeft(meet) >= left + 29);

        // leaving as the last one ends the meeting on the display
        AppDriver.until(() -> Screen.dialogTexts().isEmpty());
        Screen.press(meet, R.id.btn_leave_meeting);
        AppDriver.until(meet::isFinishing);
        // Index 9 must be the leave, straight after the extend at index 8.
        assertEquals("sm-smcleave", MeetingDriver.actions("display-28").get(9));
        assertFalse(display.meetingInProgress);
        AppDriver.back(main);
    }

    /** The countdown's minutes (the text of the circular indicator). */
    private static int minutesLeft(Activity meet) {
        String text = String.valueOf(meet.findViewById(R.id.circular_progress).getContentDescription());
        assertTrue(text, text.endsWith(" min"));
        // Strips the four-character " min" suffix and turns a leading "+" into "-", so "52 min"
        // gives 52 and "+3 min" gives -3; other text throws.
        return Integer.parseInt(text.substring(0, text.length() - 4).replace("+", "-"));
    }
}
