package jp.co.welrirel.bs.smartoffice.synappxgomobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.MainActivity;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.MeetActivity;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.meet.MeetingListFragment;
import standin.BackendStandIn;
import standin.CloudStandIn;
import standin.SignInStandIn;

/**
 * Meet Now: a meeting booked and started on a room's display from the app, for Google and
 * Microsoft users.
 */
public class MeetNowTest extends AppTest {

    /**
     * A Google user meets now in the room whose display the user taps: a colleague
     * invited (shown busy), a Zoom meeting made through the backend after linking Zoom in the
     * browser, the calendar event with the room, and the meeting started on the display.
     */
    @Test
    public void meetsNowWithZoomInTheTappedRoom() throws Exception {
        BackendStandIn.Device display = MeetingDriver.roomWithDisplay("room-27", "Room Iris", true, "display-27",
                "9d2e4f61-0000-4000-8000-000000000027");
        CloudStandIn cloud = MeetingDriver.standIns().cloud;
        // The event runs from ten minutes ago to thirty minutes ahead, so the colleague is busy
        // now; the busy status checked after adding her rests on it.
        cloud.addEvent("xena@example.com", "Dentist", MeetingDriver.in(-10), MeetingDriver.in(30));

        Activity main = MeetingDriver.signInToHome("wes@example.com", "google-apps", R.id.rl_always_meeting);
        MeetingDriver.openMeetings(main);
        Screen.press(main, R.id.meet_now_ll);
        String subject = ((TextView) main.findViewById(R.id.edt_subject)).getText().toString();
        // Only the prefix is fixed, taken from the user's name before "@". The whole subject is
        // kept to find the Zoom meeting and the calendar event later.
        assertTrue(subject, subject.startsWith("wesMeeting_"));

        ((TextView) main.findViewById(R.id.edt_user_email)).setText("xena@example.com");
        Screen.press(main, R.id.attendee_add);
        AppDriver.until(() -> AppDriver.texts(main).contains("xena@example.com"));
        assertTrue(AppDriver.texts(main).contains(main.getString(R.string.user_status_busy)));

        Screen.press(main, R.id.selectWebConference);
        Screen.choose(main.getString(R.string.web_conference_zoom));
        assertEquals(main.getString(R.string.web_conference_zoom),
                ((TextView) main.findViewById(R.id.tvWebConference)).getText().toString());

        Screen.press(main, R.id.btn_meetNow);
        // The display's tag is tapped only once the app has started its next screen.
        AppDriver.until(() -> shadowOf(main).peekNextStartedActivity() != null);
        MeetingDriver.tapDisplay(main, display.nfcTagId);
        // Zoom is not linked yet: its sign-in opens in the browser, which returns to the app
        AppDriver.until(() -> shadowOf(main).peekNextStartedActivity() != null);
        // Unlike peek, this takes the intent off the queue.
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        String back = SignInStandIn.browse(browser.getDataString());
        // The browser's redirect is delivered to MainActivity, which then opens the meeting
        // screen.
        Activity returned = AppDriver.start(new Intent(Intent.ACTION_VIEW, Uri.parse(back)).setClass(main, MainActivity.class));
        Activity meet = AppDriver.awaitNext(returned);
        assertEquals(MeetActivity.class, meet.getClass());
        AppDriver.until(() -> MeetingDriver.actions("display-27").contains("sm-smcstart"));

        // The last Zoom meeting made is the one this Meet Now asked for.
        JSONObject zoom = MeetingDriver.backend().zoomMeetings.get(MeetingDriver.backend().zoomMeetings.size() - 1);
        assertEquals(subject, zoom.getString("topic"));
        assertEquals("wes@example.com", zoom.getString("host_email"));
        CloudStandIn.Event event = cloud.events("wes@example.com").stream().filter(e -> subject.equals(e.subject)).findFirst().get();
        assertEquals(List.of("xena@example.com"), event.attendees);
        assertEquals("room-27@rooms.example", event.roomEmail);
        // The event's body carries the Zoom join URL and nothing else.
        assertEquals(zoom.getString("join_url"), event.body);
        JSONObject settings = MeetingDriver.backend().commands("display-27").get(0).body.getJSONObject("settings");
        assertEquals("sm-smcstart", MeetingDriver.actions("display-27").get(0));
        assertEquals("adhoc", settings.getString("meetingType"));
        assertEquals(zoom.getString("join_url"), settings.getString("webConferenceUrl"));
        // For this Google user the display gets the calendar event's id under "m_Id".
        assertEquals(event.id, settings.getString("m_Id"));
        assertTrue(AppDriver.texts(meet).contains(subject));
        MeetingDriver.leaveScreen(meet, returned);
    }

    /**
     * Meet Now, a Microsoft user's attendees: typing part of a colleague's name offers the matching
     * users of the directory (a Graph filter with spaces and quotes in its URL), and the one
     * picked joins the attendee list.
     */
    @Test
    public void microsoftUserPicksAttendeeFromDirectory() throws Exception {
        MeetingDriver.standIns().cloud.addPerson("kofi@example.com", "Kofi Mensah");
        Activity main = MeetingDriver.signInToHome("wren@example.com", "waad", R.id.rl_always_meeting);
        MeetingDriver.openMeetings(main);
        Screen.press(main, R.id.meet_now_ll);
        AutoCompleteTextView box = main.findViewById(R.id.edt_user_email);
        // Two letters are appended one at a time, as typing would enter them, so each change
        // reaches the lookup.
        box.append("K");
        box.append("o");
        AppDriver.until(() -> box.isPopupShowing() && box.getAdapter().getCount() > 0);
        // Only one person in the directory matches "Ko".
        assertEquals(1, box.getAdapter().getCount());
        // The popup's list is a private field; it is reached by reflection so the click takes the
        // same path as a tap on the offered item.
        ListView offered = ((ListPopupWindow) ReflectionHelpers.getField(box, "mPopup")).getListView();
        offered.performItemClick(offered.getAdapter().getView(0, null, offered), 0, 0);
        AppDriver.until(() -> AppDriver.texts(main).contains("kofi@example.com"));
        // No error message is shown, so the directory filter with spaces and quotes in its URL
        // went through.
        assertEquals(null, Screen.message());
    }

    /**
     * Meet Now, Microsoft's directory scopes: a user whose organisation has not consented to
     * People.Read cannot meet now (the people lookups need it).
     */
    @Test
    public void microsoftUserWithoutPeopleScopeCannotMeetNow() throws Exception {
        MeetingDriver.standIns().signIn.user("ada@example.com").withheldScopes.add("People.Read");
        Activity main = MeetingDriver.signInToHome("ada@example.com", "waad", R.id.rl_always_meeting);
        MeetingDriver.openMeetings(main);
        Screen.press(main, R.id.meet_now_ll);
        // Only the dialog's first text is compared, because the dialog may hold more.
        assertEquals(List.of(main.getString(R.string.user_read_scope_error)), Screen.dialogTexts().subList(0, 1));
        // The app stays on the meeting list instead of opening Meet Now.
        assertTrue(Screen.current(main) instanceof MeetingListFragment);
    }
}
