package jp.co.welrirel.bs.smartoffice.synappxgomobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.NfcQrCodeChooserActivity;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.HomeFragment;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.meet.MeetShareSetupFragment;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.meet.MeetingListFragment;
import standin.BackendStandIn;
import standin.StandInServer;

/**
 * The steps of the meeting jobs as a user takes them: sign in, the setup wizard (Meet and Share),
 * home, the meeting list, and tapping a room display when the app asks for it.
 */
final class MeetingDriver {

    /**
     * Milliseconds in a minute. It is a long, so minutes * MINUTE is done in long arithmetic and
     * does not overflow int.
     */
    static final long MINUTE = 60000L;

    private MeetingDriver() {
    }

    static StandInServer standIns() {
        return AppDriver.standIns();
    }

    static BackendStandIn backend() {
        return standIns().backend;
    }

    /** A time some minutes from now (negative: ago). */
    static Date in(int minutes) {
        // For example, in(5) is now plus 300000 ms and in(-10) is ten minutes ago. Events and
        // meetings are placed around the real clock, not a fixed date.
        return new Date(System.currentTimeMillis() + minutes * MINUTE);
    }

    /** A room with a display whose NFC tag is given; returns the display. */
    static BackendStandIn.Device roomWithDisplay(String roomId, String roomName, boolean licensed, String displayId,
            String tagId) {
        BackendStandIn.Room room = backend().addRoom(roomId, roomName, licensed);
        // The display is of type "iwbagent" and belongs to the room through room.id. Its name is
        // derived from the room, for example "Room Atlas display".
        BackendStandIn.Device display = backend().addDevice(displayId, "iwbagent", roomName + " display", room.id);
        display.nfcTagId = tagId;
        return display;
    }

    /**
     * Signs in a licensed user (meeting licence, the given provider), goes through the setup
     * wizard choosing meetings only and the given meet-or-share answer (R.id.rl_always_meeting,
     * rl_always_share or rl_prompt_me), and returns the main screen at home.
     */
    static Activity signInToHome(String email, String provider, int meetShare) throws Exception {
        return signInToHome(email, provider, true, meetShare);
    }

    /** As {@link #signInToHome(String, String, int)}, with or without the meeting licence (without it, meetShare is not asked). */
    static Activity signInToHome(String email, String provider, boolean meetingLicence, int meetShare) throws Exception {
        standIns().signIn.registerUser(email, "user", provider, meetingLicence);
        AppDriver.nfcPhone();
        Activity main = AppDriver.signIn(email);
        // Without the meeting licence the wizard goes straight to home, and meetShare is ignored.
        if (meetingLicence) {
            // only a user with the meeting licence is asked meet or share
            Screen.setUp(main, R.id.setup_option_doc, MeetShareSetupFragment.class);
            Screen.press(main, meetShare);
            Screen.walkSetup(main, HomeFragment.class);
        } else {
            Screen.setUp(main, R.id.setup_option_doc, HomeFragment.class);
        }
        return main;
    }

    /** From home, opens the meeting list and waits until it has loaded. */
    static void openMeetings(Activity main) {
        Screen.press(main, R.id.btn_home_meet);
        // The list counts as loaded when it shows either the empty-day text or at least one row.
        // Waiting for rows alone would never end on a day with no meetings.
        AppDriver.until(() -> Screen.current(main) instanceof MeetingListFragment
                && (AppDriver.texts(main).contains(main.getString(R.string.no_meetings))
                || ((ViewGroup) main.findViewById(R.id.meeting_list)).getChildCount() > 0));
    }

    /**
     * Leaves the meeting screen by its back arrow (the meeting goes on) for the screen below; the
     * meeting screen ends, and with it its countdown's timers.
     */
    static void leaveScreen(Activity meet, Activity below) {
        Screen.press(meet, R.id.meeting_back_button);
        // The meeting screen finishes on its back arrow; this resumes the screen below it.
        AppDriver.back(below);
    }

    /** The row of the meeting list that shows this meeting name. */
    static View row(Activity main, String meetingName) {
        ViewGroup list = main.findViewById(R.id.meeting_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.meetingName);
            // Rows without a meetingName view are skipped. If two rows share a name, the first one
            // wins.
            if (name != null && meetingName.equals(name.getText().toString())) {
                return row;
            }
        }
        // The failure lists every text on screen, so a missing or renamed meeting shows what was
        // there instead.
        throw new AssertionError("no meeting " + meetingName + " in " + AppDriver.texts(main));
    }

    /**
     * From the meeting list: chooses the meeting, taps Start (or join, for a running one), taps
     * the display's tag when asked and returns the meeting screen once the display has been told
     * to start or join.
     */
    static Activity startMeeting(Activity main, String meetingName, BackendStandIn.Device display) {
        // The meeting must be chosen before Start is pressed. The idle lets the selection reach
        // the buttons.
        row(main, meetingName).findViewById(R.id.rlMeetingItemFile).performClick();
        AppDriver.idle();
        // Commands already sent are counted first, so the wait below only accepts a start or join
        // sent after this Start.
        int sent = actions(display.id).size();
        Screen.press(main, R.id.btn_start_meeting);
        // Start opens the chooser or the tag request first. Waiting for it lets tapDisplay see
        // that request.
        AppDriver.until(() -> shadowOf(main).peekNextStartedActivity() != null);
        tapDisplay(main, display.nfcTagId);
        Activity meet = AppDriver.awaitNext(main);
        // "sm-smcjoin" counts as well, because a meeting already running on the display is joined
        // rather than started.
        AppDriver.until(() -> actions(display.id).subList(sent, actions(display.id).size()).stream()
                .anyMatch(a -> a.equals("sm-smcstart") || a.equals("sm-smcjoin")));
        // The meeting screen is returned only after every dialog has closed.
        AppDriver.until(() -> Screen.dialogTexts().isEmpty());
        return meet;
    }

    /**
     * Answers the app's request to tap the display: in the chooser (when the app asks how) picks
     * NFC, then holds the phone to the display's tag.
     */
    static void tapDisplay(Activity activity, String tagId) {
        chooseIfAsked(activity, R.id.chooser_nfc);
        AppDriver.tapTag(activity, tagId);
    }

    /**
     * Answers the app's request to tap the display with its QR code, picking QR in the chooser.
     * A display's QR code is the app's QR URL with the device id; it carries the app's marker
     * "synappxgo", by which the meeting list tells a meeting QR code from other scans.
     */
    static void scanDisplay(Activity activity, String deviceId) {
        chooseIfAsked(activity, R.id.chooser_qr);
        Intent scan = shadowOf(activity).getNextStartedActivity();
        // Anything other than the QR scanner, or no activity at all, fails with the intent that
        // was started.
        if (scan == null || !scan.getComponent().getClassName().endsWith("QrOrientationActivity")) {
            throw new AssertionError("no QR scanner opened: " + scan);
        }
        // The scan comes back as the scanner's result. The text carries the "synappxgo" marker and
        // the device id.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "https://qr.example/synappxgo?id=" + deviceId));
        AppDriver.idle();
    }

    private static void chooseIfAsked(Activity activity, int choice) {
        // This is a peek, not a get: when no chooser opens, the started activity stays queued for
        // the caller's next step.
        Intent next = shadowOf(activity).peekNextStartedActivity();
        if (next != null && next.getComponent().getClassName().equals(NfcQrCodeChooserActivity.class.getName())) {
            Activity chooser = AppDriver.next(activity);
            Screen.press(chooser, choice);
            // Back to the asking screen once the chooser has been answered.
            AppDriver.back(activity);
        }
    }

    /** The iCalUId Microsoft Graph gives an event of the cloud stand-in. */
    static String graphUid(standin.CloudStandIn.Event event) {
        // The result is this fixed prefix followed by two lowercase hex digits for each UTF-8 byte
        // of the event id. For example, id "ab" gives the prefix plus "6162". The same event
        // always gives the same uid, so a display's meetingId can be set to match it.
        StringBuilder hex = new StringBuilder("040000008200E000");
        for (byte b : event.id.getBytes(java.nio.charset.StandardCharsets.UTF_8)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** The actions sent to a device, in order. */
    static List<String> actions(String deviceId) {
        List<String> list = new ArrayList<>();
        // The order is kept as the backend returns it, so callers can compare whole sequences and
        // index by position.
        for (BackendStandIn.Command c : backend().commands(deviceId)) {
            list.add(c.action);
        }
        return list;
    }
}
