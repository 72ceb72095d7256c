/*
 * Exercises the meeting list screen in Robolectric. Each test seeds rooms, displays and calendar
 * events through MeetingDriver, signs a user in through the setup wizard, and then checks the
 * screens through the texts that AppDriver and Screen collect. The first test goes from the list
 * through the room filter dialog to a meeting's detail page and its description dialog. The second
 * checks that home offers no meeting button to a user without the meeting licence.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.util.Base64;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import standin.BackendStandIn;
import standin.CloudStandIn;

public class MeetingListTest extends AppTest {

    /**
     * A Microsoft user's meetings of today (a private one hidden, the one running
     * on a display marked), the filter by licensed room, then a meeting's attendees, attachments
     * and description.
     */
    @Test
    public void myMeetingsRoomsAndDetails() throws Exception {
        CloudStandIn cloud = MeetingDriver.standIns().cloud;
        // Atlas and Birch are licensed rooms and Cedar is not; the room filter assertions further
        // down rely on these flags.
        BackendStandIn.Device atlas = MeetingDriver.roomWithDisplay("room-24a", "Room Atlas", true, "display-24a",
                "8c2d7a4e-0000-4000-8000-000000000241");
        MeetingDriver.roomWithDisplay("room-24b", "Room Birch", true, "display-24b", "8c2d7a4e-0000-4000-8000-000000000242");
        MeetingDriver.backend().addRoom("room-24c", "Room Cedar", false);
        // This event runs from ten minutes ago to fifty minutes ahead, so it is in progress when
        // the list loads. Its body HTML is checked twice: once as the page's plain text and once
        // raw, from the WebView.
        CloudStandIn.Event review = cloud.addEvent("lena@example.com", "Design review", MeetingDriver.in(-10), MeetingDriver.in(50))
                .room("room-24a@rooms.example", "Room Atlas").attendee("omar@example.com").attachment("agenda.pdf")
                .attachment("budget.xlsx");
        review.body = "<p>Walk through the <b>new lobby</b> design</p>";
        // Maps the attendee's email to a display name, which is why the detail page is expected to
        // show "Omar Diaz" and not the address.
        cloud.addPerson("omar@example.com", "Omar Diaz");
        cloud.addEvent("lena@example.com", "Budget", MeetingDriver.in(-5), MeetingDriver.in(40)).room("room-24b@rooms.example", "Room Birch");
        // The list must leave out this private event, as the assertion after openMeetings checks.
        cloud.addEvent("lena@example.com", "Doctor", MeetingDriver.in(-1), MeetingDriver.in(30)).isPrivate = true;
        // The display is marked busy with a meeting id equal to graphUid(review), which ties the
        // running meeting to this event. That link is what lets End meeting be enabled once the
        // event is chosen.
        atlas.meetingInProgress = true;
        atlas.meetingId = MeetingDriver.graphUid(review);

        Activity main = MeetingDriver.signInToHome("lena@example.com", "waad", R.id.rl_always_meeting);
        MeetingDriver.openMeetings(main);
        List<String> texts = AppDriver.texts(main);
        // The whole text list is the failure message, so a miss shows what the screen did show.
        assertTrue(texts.toString(), texts.containsAll(List.of("Design review", "Room Atlas", "Budget", "Room Birch")));
        assertFalse(texts.contains("Doctor"));
        // the meeting running on the display can be ended once chosen
        MeetingDriver.row(main, "Design review").findViewById(R.id.rlMeetingItemFile).performClick();
        // Drains the main looper so the selection takes effect before the buttons' enabled state
        // is read.
        AppDriver.idle();
        assertTrue(main.findViewById(R.id.btn_end_meeting).isEnabled());
        assertTrue(MeetingDriver.row(main, "Design review").findViewById(R.id.meetArrow).isEnabled());

        // the room filter offers the licensed rooms only
        Screen.press(main, R.id.selectWorkspace);
        // The workspace dialog fills in asynchronously, so the test waits for one room before
        // asserting on the others.
        AppDriver.until(() -> Screen.dialogTexts().contains("Room Birch"));
        assertTrue(Screen.dialogTexts().contains("Room Atlas"));
        assertFalse(Screen.dialogTexts().contains("Room Cedar"));
        Screen.choose("Room Birch");
        texts = AppDriver.texts(main);
        assertTrue(texts.toString(), texts.contains("Budget"));
        assertFalse(texts.contains("Design review"));

        // details: back to all rooms, then the meeting's info
        AppDriver.advance(500);
        Screen.press(main, R.id.selectWorkspace);
        AppDriver.until(() -> Screen.dialogTexts().contains("Room Birch"));
        // Choosing tv_All brings back every room. Without it, row() would throw an AssertionError,
        // because Design review is hidden under the Birch filter.
        Screen.choose(main.getString(R.string.tv_All));
        MeetingDriver.row(main, "Design review").findViewById(R.id.meetingInfo).performClick();
        // agenda.pdf appearing marks that the detail page has loaded its attachments.
        AppDriver.until(() -> AppDriver.texts(main).contains("agenda.pdf"));
        texts = AppDriver.texts(main);
        assertTrue(texts.toString(), texts.containsAll(List.of("Design review", "Room Atlas", "Omar Diaz", "agenda.pdf", "budget.xlsx")));
        // The HTML tags are stripped in the page text, so the sentence reads without the b and p
        // markup.
        assertTrue(texts.contains("Walk through the new lobby design"));
        Screen.press(main, R.id.tvDescriptionTitle);
        WebView description = ShadowDialog.getLatestDialog().findViewById(R.id.web_view_content);
        // The WebView is given the body Base64-encoded, so decoding the last loaded data must give
        // back the exact HTML string.
        assertEquals(review.body, new String(Base64.decode(shadowOf(description).getLastLoadData().data, Base64.DEFAULT)));
        Screen.dismiss();
        // OK returns to the list, and Budget showing again confirms the return.
        Screen.press(main, R.id.btn_meeting_info_page_Ok);
        AppDriver.until(() -> AppDriver.texts(main).contains("Budget"));
    }

    /**
     * Meetings need the meeting licence: a signed-in user without it is offered no meetings at
     * home.
     */
    @Test
    public void noMeetingsWithoutTheMeetingLicence() throws Exception {
        // The meeting licence is false, so the wizard skips the meet-or-share page and the
        // R.id.rl_always_meeting argument is never used.
        Activity main = MeetingDriver.signInToHome("bea@example.com", "waad", false, R.id.rl_always_meeting);
        assertTrue(main.findViewById(R.id.btn_home_unlock).isShown());
        assertFalse(main.findViewById(R.id.btn_home_meet).isShown());
    }
}
