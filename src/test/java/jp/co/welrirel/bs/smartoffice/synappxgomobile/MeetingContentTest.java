package jp.co.welrirel.bs.smartoffice.synappxgomobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.List;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.PensoftControlActivity;
import standin.BackendStandIn;
import standin.CloudStandIn;

/** On a phone whose screen has room for the meeting screen's attachment list. */
@Config(qualifiers = "w411dp-h891dp")
public class MeetingContentTest extends AppTest {

    /**
     * In a running meeting, an attachment of the calendar event is shown on the display, which then
     * presents it; then the meeting is ended from the meeting screen (one of the meeting controls).
     */
    @Test
    public void showsAnAttachmentOnTheDisplay() throws Exception {
        BackendStandIn.Device display = MeetingDriver.roomWithDisplay("room-29", "Room Gale", true, "display-29",
                "7b1c9d40-0000-4000-8000-000000000029");
        CloudStandIn.Event event = MeetingDriver.standIns().cloud.addEvent("theo@example.com", "Quarterly numbers",
                MeetingDriver.in(-5), MeetingDriver.in(55)).room("room-29@rooms.example", "Room Gale").attachment("q3.pdf");

        Activity main = MeetingDriver.signInToHome("theo@example.com", "waad", R.id.rl_always_meeting);
        MeetingDriver.openMeetings(main);
        Activity meet = MeetingDriver.startMeeting(main, "Quarterly numbers", display);
        View file = attachment(meet, "q3.pdf");
        // Counting first isolates this click's commands: if the start left two commands logged,
        // sent is 2 and the check reads indices 2 and 3.
        int sent = MeetingDriver.actions("display-29").size();
        file.performClick();
        // Commands arrive asynchronously, so the test waits for both before slicing the log;
        // slicing earlier could throw.
        AppDriver.until(() -> MeetingDriver.actions("display-29").size() >= sent + 2);
        assertEquals(List.of("showcontent", "sm-smcstartpresenting"), MeetingDriver.actions("display-29").subList(sent, sent + 2));
        JSONObject content = MeetingDriver.backend().commands("display-29").get(sent).body.getJSONArray("contentInfo").getJSONObject(0);
        // The expected id is the event id with "-att0" appended, matching the event's only
        // attachment.
        assertEquals(event.id + "-att0", content.getString("attachmentId"));
        assertEquals("q3.pdf", content.getString("fileName"));
        assertEquals(MeetingDriver.graphUid(event), content.getString("meetingId"));
        // The second command, start presenting, carries IsFromContentScreen in its settings.
        assertTrue(MeetingDriver.backend().commands("display-29").get(sent + 1).body.getJSONObject("settings")
                .getBoolean("IsFromContentScreen"));
        // findFirst().get() throws if the backend holds no content session for this display, which
        // fails the test.
        BackendStandIn.ContentSession session = MeetingDriver.backend().contentSessions.values().stream()
                .filter(s -> s.deviceId.equals("display-29")).findFirst().get();
        assertTrue(session.open);
        // The dialog naming the file and the room shows only after the commands, so it is awaited
        // rather than read at once.
        AppDriver.until(() -> Screen.dialogTexts().contains("q3.pdf"));
        assertTrue(Screen.dialogTexts().toString(), Screen.dialogTexts().contains("Room Gale"));
        Screen.dismiss();

        // the meeting ended from the meeting screen (one of the meeting controls)
        Screen.press(meet, R.id.btn_end_meeting);
        // Ending asks for confirmation; only the positive button sends the end command.
        Screen.tapButton(DialogInterface.BUTTON_POSITIVE);
        AppDriver.until(meet::isFinishing);
        assertEquals("sm-smcend", MeetingDriver.actions("display-29").get(MeetingDriver.actions("display-29").size() - 1));
        assertFalse(display.meetingInProgress);
        // Back on the main screen, the list still shows the meeting.
        AppDriver.back(main);
        AppDriver.until(() -> AppDriver.texts(main).contains("Quarterly numbers"));
    }

    /**
     * The pen software and joining a meeting: an attendee joins the meeting running on the display,
     * then opens the pen software there and works it: pen colour, pages, clear, save as PDF, close.
     */
    @Test
    public void joinsAndControlsThePenSoftware() throws Exception {
        BackendStandIn.Device display = MeetingDriver.roomWithDisplay("room-30", "Room Heath", true, "display-30",
                "7b1c9d40-0000-4000-8000-000000000030");
        CloudStandIn.Event event = MeetingDriver.standIns().cloud.addEvent("uma@example.com", "Whiteboard session",
                MeetingDriver.in(-5), MeetingDriver.in(55)).room("room-30@rooms.example", "Room Heath").attendee("vic@example.com");
        // The display is marked as already running this meeting, with the organizer joined. The
        // meetingId must equal the event's graph uid, or the assertion below would not see
        // sm-smcjoin.
        display.meetingInProgress = true;
        display.meetingId = MeetingDriver.graphUid(event);
        display.joined.add("uma@example.com");

        Activity main = MeetingDriver.signInToHome("vic@example.com", "waad", R.id.rl_always_meeting);
        MeetingDriver.openMeetings(main);
        Activity meet = MeetingDriver.startMeeting(main, "Whiteboard session", display);
        // Exactly two commands, info then join; no start is sent for a meeting already running.
        assertEquals(List.of("sm-smcinfo", "sm-smcjoin"), MeetingDriver.actions("display-30"));
        assertEquals(List.of("uma@example.com", "vic@example.com"), display.joined);

        Screen.press(meet, R.id.llpensoftware);
        Activity pen = AppDriver.next(meet);
        assertEquals(PensoftControlActivity.class, pen.getClass());
        // Opening the pen software sends its own commands; waiting for ps-changepencolor means
        // they have all been logged before index 2 is read.
        AppDriver.until(() -> MeetingDriver.actions("display-30").contains("ps-changepencolor"));
        // Index 2 is the first command after info and join.
        JSONObject open = MeetingDriver.backend().commands("display-30").get(2).body;
        assertEquals("ps-open", open.getString("action"));
        assertEquals("uma@example.com", open.getJSONObject("settings").getString("meetingOrganizer"));
        assertEquals(display.meetingId, open.getJSONObject("settings").getString("meetingId"));
        assertEquals("room-30", open.getJSONObject("workspaceInfo").getString("id"));

        Screen.press(pen, R.id.img_pen_color);
        int opened = MeetingDriver.actions("display-30").size();
        Screen.press(pen, R.id.red_pen);
        AppDriver.until(() -> MeetingDriver.actions("display-30").size() > opened);
        // These buttons must stay in the same order as the last five expected actions below.
        int[] buttons = {R.id.next_button, R.id.prev_button, R.id.btn_clear_sheet, R.id.btn_save_as_pdf, R.id.btn_no_save_close};
        for (int button : buttons) {
            int sent = MeetingDriver.actions("display-30").size();
            // A dialog left by the previous press is waited out before the next press, so each
            // press adds exactly one awaited command.
            AppDriver.until(() -> Screen.dialogTexts().isEmpty());
            Screen.press(pen, button);
            AppDriver.until(() -> MeetingDriver.actions("display-30").size() > sent);
        }
        List<String> actions = MeetingDriver.actions("display-30");
        assertEquals(List.of("ps-changepencolor", "ps-movenext", "ps-moveprevious", "ps-clear", "ps-saveaspdf", "ps-close"),
                actions.subList(actions.size() - 6, actions.size()));
        // Index size-6 is the colour command at the start of the checked tail; it carries the
        // chosen colour.
        assertEquals("red", MeetingDriver.backend().commands("display-30").get(actions.size() - 6).body
                .getJSONObject("settings").getString("color"));
        // The close-without-saving button finishes the pen activity.
        AppDriver.until(pen::isFinishing);
        AppDriver.back(meet);
        MeetingDriver.leaveScreen(meet, main);
    }

    /** The attachment's name in the meeting screen's list. */
    private static View attachment(Activity meet, String name) {
        // Attachments fill in asynchronously, so the list is awaited before it is searched; an
        // unmatched name fails with AssertionError.
        AppDriver.until(() -> ((ViewGroup) meet.findViewById(R.id.attachment_list)).getChildCount() > 0);
        ViewGroup list = meet.findViewById(R.id.attachment_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView file = list.getChildAt(i).findViewById(R.id.fileName);
            if (name.equals(file.getText().toString())) {
                return file;
            }
        }
        throw new AssertionError("no attachment " + name);
    }
}
