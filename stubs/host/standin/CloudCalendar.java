package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the calendars and the people directory behind the Graph and Google calendar calls:
 * events held in memory (one list; a user's calendar shows the events the user organizes or is
 * invited to, a room's schedule the events that booked it), and the directory (the sign-in
 * stand-in's users plus people a test added). Free/busy is computed from the held events.
 */
final class CloudCalendar {

    final List<CloudStandIn.Event> events = new ArrayList<>();
    /** People added by tests: e-mail (lower case) to display name. */
    final Map<String, String> people = new LinkedHashMap<>();
    private int next;

    CloudStandIn.Event add(String organizer, String subject, Date start, Date end) {
        CloudStandIn.Event e = new CloudStandIn.Event(String.format("ev%06d", ++next), organizer, subject, start, end);
        events.add(e);
        return e;
    }

    void clear() {
        events.clear();
        people.clear();
    }

    /** The directory: e-mail (lower case) to display name. */
    Map<String, String> directory() {
        Map<String, String> d = new LinkedHashMap<>();
        SignInStandIn signIn = SignInStandIn.current;
        if (signIn != null) {
            for (SignInStandIn.User u : signIn.users()) {
                d.put(CloudStandIn.lower(u.email), u.name);
            }
        }
        d.putAll(people);
        return d;
    }

    /** The name an event gave, else the directory's, else the part before "@". */
    String name(String email, CloudStandIn.Event e) {
        String key = CloudStandIn.lower(email);
        String name = e == null ? null : e.names.get(key);
        if (name == null || name.isEmpty()) {
            name = directory().get(key);
        }
        return name != null ? name : key.contains("@") ? key.substring(0, key.indexOf('@')) : key;
    }

    boolean sees(CloudStandIn.Event e, String user) {
        return user.equalsIgnoreCase(e.organizer) || e.attendees.contains(CloudStandIn.lower(user));
    }

    static boolean overlaps(CloudStandIn.Event e, Date from, Date to) {
        return e.start.before(to) && e.end.after(from);
    }

    /** A user's events meeting the window, by start time. */
    List<CloudStandIn.Event> calendar(String user, Date from, Date to) {
        List<CloudStandIn.Event> list = new ArrayList<>();
        for (CloudStandIn.Event e : events) {
            if (sees(e, user) && overlaps(e, from, to)) {
                list.add(e);
            }
        }
        list.sort(Comparator.comparing((CloudStandIn.Event e) -> e.start));
        return list;
    }

    /** The event if the user's calendar shows it. */
    CloudStandIn.Event find(String user, String id) {
        for (CloudStandIn.Event e : events) {
            if (e.id.equals(id) && sees(e, user)) {
                return e;
            }
        }
        return null;
    }

    /** The events that take up someone's (or a room's) time in the window, by start time. */
    List<CloudStandIn.Event> busy(String email, Date from, Date to) {
        String who = CloudStandIn.lower(email);
        List<CloudStandIn.Event> list = new ArrayList<>();
        for (CloudStandIn.Event e : events) {
            if (e.cancelled || !overlaps(e, from, to)) {
                continue;
            }
            boolean takes = who.equals(e.organizer)
                    || e.attendees.contains(who) && !e.response(who).equals("declined")
                    || who.equals(e.roomEmail) && e.response(who).equals("accepted");
            if (takes) {
                list.add(e);
            }
        }
        list.sort(Comparator.comparing((CloudStandIn.Event e) -> e.start));
        return list;
    }

    /** How an event shows in someone's free/busy: the room is busy, a tentative reply tentative. */
    static String status(CloudStandIn.Event e, String email) {
        if (CloudStandIn.lower(email).equals(e.roomEmail)) {
            return "busy";
        }
        return e.response(email).equals("tentative") ? "tentative" : e.showAs;
    }

    /** A room's answer to a booking request: accepted when nothing else holds it then. */
    String roomReply(String room, Date start, Date end) {
        return busy(room, start, end).isEmpty() ? "accepted" : "declined";
    }
}
