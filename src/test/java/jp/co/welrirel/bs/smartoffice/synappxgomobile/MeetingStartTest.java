package jp.co.welrirel.bs.smartoffice.synappxgomobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.MeetActivity;
import standin.BackendStandIn;
import standin.CloudStandIn;

public class MeetingStartTest extends AppTest {

    /**
     * Job 26: a scheduled meeting started on the display the user taps (NFC), with its
     * attachments, into the meeting screen, and ended there.
     */
    @Test
    public void startsAScheduledMeetingOnTheTappedDisplayAndEndsIt() throws Exception {
        BackendStandIn.Device display = MeetingDriver.roomWithDisplay("room-26", "Room Dune", true, "display-26",
                "3f0e5b1c-0000-4000-8000-000000000026");
        CloudStandIn.Event event = MeetingDriver.standIns().cloud.addEvent("ravi@example.com", "Sprint planning",
                MeetingDriver.in(-5), MeetingDriver.in(55)).room("room-26@rooms.example", "Room Dune").attachment("plan.pdf");

        Activity main = MeetingDriver.signInToHome("ravi@example.com", "waad", R.id.rl_always_meeting);
        MeetingDriver.openMeetings(main);
        MeetingDriver.row(main, "Sprint planning").findViewById(R.id.rlMeetingItemFile).performClick();
        AppDriver.tap(main, R.id.btn_start_meeting);
        AppDriver.until(() -> org.robolectric.Shadows.shadowOf(main).peekNextStartedActivity() != null);
        MeetingDriver.tapDisplay(main, display.nfcTagId);
        Activity meet = AppDriver.awaitNext(main);
        assertEquals(MeetActivity.class, meet.getClass());
        AppDriver.until(() -> MeetingDriver.actions("display-26").contains("sm-smcstart"));
        assertEquals(List.of("sm-smcinfo", "sm-smcstart"), MeetingDriver.actions("display-26"));
        JSONObject start = MeetingDriver.backend().commands("display-26").get(1).body;
        JSONObject settings = start.getJSONObject("settings");
        assertEquals(MeetingDriver.graphUid(event), settings.getString("meetingId"));
        assertEquals(event.id, settings.getString("m_Id"));
        assertEquals("scheduled", settings.getString("meetingType"));
        assertEquals("plan.pdf", settings.getJSONArray("attachments").getJSONObject(0).getString("fileName"));
        assertEquals("room-26", start.getJSONObject("workspaceInfo").getString("id"));
        assertTrue(display.meetingInProgress);
        assertTrue(AppDriver.texts(meet).contains("Sprint planning"));

        AppDriver.tap(meet, R.id.btn_end_meeting);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.until(meet::isFinishing);
        assertEquals("sm-smcend", MeetingDriver.actions("display-26").get(2));
        assertFalse(display.meetingInProgress);
        AppDriver.back(main);
        AppDriver.until(() -> AppDriver.texts(main).contains("Sprint planning"));
    }

    /** Job 26 and the workspace licence: a display in a room without a licence starts no meeting. */
    @Test
    public void unlicensedRoomIsRefused() throws Exception {
        BackendStandIn.Device display = MeetingDriver.roomWithDisplay("room-26x", "Room Elm", false, "display-26x",
                "3f0e5b1c-0000-4000-8000-00000000026a");
        MeetingDriver.standIns().cloud.addEvent("sara@example.com", "Retro", MeetingDriver.in(-5), MeetingDriver.in(55))
                .room("room-26x@rooms.example", "Room Elm");

        Activity main = MeetingDriver.signInToHome("sara@example.com", "waad", R.id.rl_always_meeting);
        MeetingDriver.openMeetings(main);
        MeetingDriver.row(main, "Retro").findViewById(R.id.rlMeetingItemFile).performClick();
        AppDriver.tap(main, R.id.btn_start_meeting);
        AppDriver.until(() -> org.robolectric.Shadows.shadowOf(main).peekNextStartedActivity() != null);
        MeetingDriver.tapDisplay(main, display.nfcTagId);
        AppDriver.until(() -> MeetingDriver.dialog().contains(main.getString(R.string.error_no_workspace_license)));
        assertTrue(MeetingDriver.actions("display-26x").isEmpty());
    }
}
