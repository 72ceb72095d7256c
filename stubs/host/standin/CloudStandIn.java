package standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

/**
 * Stand-in for the cloud storage and calendar APIs the app calls: Microsoft Graph
 * (graph.microsoft.com: OneDrive, SharePoint, Teams, user, people, calendar), Google
 * (www.googleapis.com: Drive v3, Calendar v3; people.googleapis.com: directory), Dropbox
 * (api.dropboxapi.com, content.dropboxapi.com) and Box (api.box.com).
 * Files come from small folder trees kept on disk ({@link CloudFiles}, under target/stubs/cloud,
 * or the folder named by -Dstandin.cloud); events, people and free/busy from what
 * {@link CloudCalendar} holds in memory. Every call needs "Authorization: Bearer token" (401
 * otherwise; Graph's pre-authenticated download URLs excepted); any token is taken, it only tells
 * users apart ("me"): it is looked up among the tokens the backend stand-in handed out, else read as
 * a JWT (upn / e-mail claim), else "me" is {@link #defaultUser}. The app reads no paging field, so
 * listings it makes fit one page; {@link #maxPageSize} makes later pages appear.
 */
public final class CloudStandIn implements StandInServer.Handler {

    /** One provider's calls; me is the token's user, null when the call carried no token. */
    interface Api {
        StandInServer.Reply handle(StandInServer.Request r, String me) throws Exception;
    }

    /** A calendar event; tests may change the fields (times are instants; names per e-mail are optional). */
    public static final class Event {
        public final String id;
        /** E-mail of the user whose calendar holds it (the organizer). */
        public String organizer;
        public String subject;
        public Date start;
        public Date end;
        public boolean allDay;
        /** The location's display name: the room's name when a room is booked. */
        public String location = "";
        /** The booked room's mailbox (a resource attendee), or null. */
        public String roomEmail;
        /** The people invited (e-mails), without the organizer and the room. */
        public final List<String> attendees = new ArrayList<>();
        /** Replies by e-mail (lower case): "accepted", "tentative", "declined"; missing = none yet. */
        public final Map<String, String> responses = new HashMap<>();
        /** Display names by e-mail (lower case) as given when the event was made. */
        public final Map<String, String> names = new HashMap<>();
        /** The description (HTML or text); a Zoom or other meeting link goes here. */
        public String body = "";
        /** null, "teamsForBusiness" or "hangoutsMeet": an online meeting made with the event. */
        public String conference;
        public String joinUrl = "";
        /** Attached files by name (their contents are generated from the name). */
        public final List<String> attachments = new ArrayList<>();
        /** "busy", "tentative", "oof", "workingElsewhere" or "free". */
        public String showAs = "busy";
        public boolean isPrivate;
        public boolean cancelled;
        public final Date created = new Date();
        public Date modified = new Date();

        Event(String id, String organizer, String subject, Date start, Date end) {
            this.id = id;
            this.organizer = lower(organizer);
            this.subject = subject;
            this.start = start;
            this.end = end;
        }

        /** Books a room: it becomes a resource attendee that has accepted, and the location. */
        public Event room(String email, String name) {
            roomEmail = lower(email);
            location = name;
            names.put(roomEmail, name);
            responses.put(roomEmail, "accepted");
            return this;
        }

        public Event attendee(String email) {
            attendees.add(lower(email));
            return this;
        }

        public Event attachment(String fileName) {
            attachments.add(fileName);
            return this;
        }

        public String response(String email) {
            return responses.getOrDefault(lower(email), "none");
        }
    }

    /** Where the file trees live. */
    public final Path base = Paths.get(System.getProperty("standin.cloud", "target/stubs/cloud"));
    /** The most items any listing gives in one page (each API also has its own default and maximum). */
    public volatile int maxPageSize = 1000;
    /** "me" for a token no stand-in handed out. */
    public volatile String defaultUser = "user@example.com";

    final CloudFiles files = new CloudFiles(base);
    final CloudCalendar calendar = new CloudCalendar();
    private final Map<String, String> tokenUsers = new ConcurrentHashMap<>();
    private final GraphApi graph = new GraphApi(this);
    private final GoogleApi google = new GoogleApi(this);
    private final DropboxApi dropbox = new DropboxApi(this);
    private final BoxApi box = new BoxApi(this);

    @Override
    public StandInServer.Reply handle(StandInServer.Request r) throws Exception {
        Api api = api(r);
        if (api == null) {
            return null;
        }
        String token = bearer(r);
        // the user is looked up before taking this stand-in's lock (the backend has its own)
        String me = token == null ? null : owner(token);
        synchronized (this) {
            return api.handle(r, me);
        }
    }

    private Api api(StandInServer.Request r) {
        switch (r.host) {
            case "graph.microsoft.com":
                return r.path.startsWith("/v1.0/") ? graph : null;
            case "www.googleapis.com":
                return r.path.startsWith("/drive/v3/") || r.path.startsWith("/calendar/v3/") ? google : null;
            case "people.googleapis.com":
                return r.path.startsWith("/v1/") ? google : null;
            case "api.dropboxapi.com":
            case "content.dropboxapi.com":
                return r.path.startsWith("/2/") ? dropbox : null;
            case "api.box.com":
                return r.path.startsWith("/2.0/") ? box : null;
            default:
                return null;
        }
    }

    // ---- test API ----

    /** The folder of a service's tree (made with its first-use content): onedrive, onedrive-shared,
     *  sharepoint (sub-folder = site), teams (sub-folder = team), gdrive, gdrive-shared, dropbox, box. */
    public synchronized Path root(String service) {
        return files.root(service).path;
    }

    public synchronized Path addFolder(String service, String path) {
        files.root(service);
        return CloudFiles.io(() -> Files.createDirectories(files.base.resolve(service).resolve(path)));
    }

    /** Adds a file with small generated contents of its type (by extension: pdf, docx, jpg, txt...). */
    public synchronized Path addFile(String service, String path) {
        return addFile(service, path, CloudFiles.generate(Paths.get(path).getFileName().toString(), service));
    }

    public synchronized Path addFile(String service, String path, byte[] content) {
        files.root(service);
        return CloudFiles.write(files.base.resolve(service).resolve(path), content);
    }

    /** Makes a folder (and everything in it) read-only for the user. */
    public synchronized void readOnly(String service, String folder) {
        CloudFiles.write(addFolder(service, folder).resolve(".readonly"), new byte[0]);
    }

    public synchronized void touch(String service, String path, Date modified) {
        Path p = files.root(service).path.resolve(path);
        CloudFiles.io(() -> Files.setLastModifiedTime(p, FileTime.fromMillis(modified.getTime())));
    }

    /** The id the service's API shows for a file or folder ("" = the root). */
    public synchronized String id(String service, String path) {
        CloudFiles.Node n = files.node(service, path);
        if (n == null) {
            throw new IllegalArgumentException("no " + path + " in " + service);
        }
        if (service.startsWith("gdrive")) {
            return GoogleApi.id(n);
        } else if (service.equals("dropbox")) {
            return DropboxApi.id(n);
        } else if (service.equals("box")) {
            return BoxApi.id(n);
        }
        return GraphApi.itemId(n);
    }

    /** Deletes the file trees (they are made again at next use) and forgets events and people. */
    public synchronized void reset() {
        if (Files.exists(base)) {
            try (Stream<Path> s = Files.walk(base)) {
                s.sorted(Comparator.reverseOrder()).forEach(p -> CloudFiles.io(() -> {
                    Files.delete(p);
                    return null;
                }));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        calendar.clear();
    }

    /** Adds an event to the organizer's calendar; chain room(...), attendee(...), attachment(...). */
    public synchronized Event addEvent(String organizer, String subject, Date start, Date end) {
        return calendar.add(organizer, subject, start, end);
    }

    /** The events a user's calendar shows (organized or invited), by start time. */
    public synchronized List<Event> events(String user) {
        return calendar.calendar(lower(user), new Date(0), new Date(Long.MAX_VALUE / 2));
    }

    /** Adds someone to the directory (besides the sign-in stand-in's users). */
    public synchronized void addPerson(String email, String name) {
        calendar.people.put(lower(email), name);
    }

    /** Whose a token is, for tokens no stand-in handed out. */
    public void tokenUser(String token, String email) {
        tokenUsers.put(token, lower(email));
    }

    // ---- users ----

    static String bearer(StandInServer.Request r) {
        String h = r.header("Authorization");
        if (h == null || !h.regionMatches(true, 0, "Bearer ", 0, 7)) {
            return null;
        }
        String token = h.substring(7).trim();
        return token.isEmpty() || token.equals("null") ? null : token;
    }

    String owner(String token) {
        String who = tokenUsers.get(token);
        if (who == null) {
            who = fromBackend(token);
        }
        if (who == null) {
            who = fromJwt(token);
        }
        return who == null || who.isEmpty() ? lower(defaultUser) : lower(who);
    }

    /** The e-mail the backend stand-in handed this token out to (its idpTokens: token to "email kind"). */
    private static String fromBackend(String token) {
        try {
            BackendStandIn backend = StandInServer.start().backend;
            synchronized (backend) {
                String v = backend.idpTokens.get(token);
                return v == null ? null : v.split(" ")[0];
            }
        } catch (Exception | LinkageError e) {
            return null;
        }
    }

    /** The upn / e-mail claim of a JWT (also behind the "idp-" prefix of the backend's Graph tokens). */
    private static String fromJwt(String token) {
        String[] parts = (token.startsWith("idp-") ? token.substring(4) : token).split("\\.");
        if (parts.length < 2) {
            return null;
        }
        try {
            JSONObject claims = new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
            for (String key : new String[] {"upn", "email", "preferred_username"}) {
                if (!claims.optString(key).isEmpty()) {
                    return claims.optString(key);
                }
            }
            return claims.optString(SignInStandIn.claim("email"), null);
        } catch (RuntimeException | JSONException e) {
            return null;
        }
    }

    /** Someone who shares files with the user: the owner of the "-shared" trees, in the user's domain. */
    static String colleague(String me) {
        return "colleague" + (me != null && me.contains("@") ? me.substring(me.indexOf('@')) : "@example.com");
    }

    // ---- helpers ----

    static String lower(String s) {
        return s == null ? null : s.toLowerCase(Locale.ROOT);
    }

    /** A query parameter, URL-decoded; the name is matched ignoring case and a leading "$". */
    static String param(StandInServer.Request r, String name) {
        for (String pair : r.query.split("&")) {
            int eq = pair.indexOf('=');
            String key = StandInServer.Forms.decode(eq < 0 ? pair : pair.substring(0, eq)).replaceFirst("^\\$", "");
            if (key.equalsIgnoreCase(name)) {
                return eq < 0 ? "" : StandInServer.Forms.decode(pair.substring(eq + 1));
            }
        }
        return null;
    }

    /** The page size asked for (or the API's default), within the API's maximum and {@link #maxPageSize}. */
    int pageSize(String asked, int def, int max) {
        int size = def;
        try {
            size = asked == null || asked.isEmpty() ? def : Integer.parseInt(asked.trim());
        } catch (NumberFormatException e) {
            size = def;
        }
        return Math.max(1, Math.min(size, Math.min(max, maxPageSize)));
    }

    static int number(String s, int def) {
        try {
            return s == null ? def : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static <T> List<T> slice(List<T> all, int offset, int size) {
        int from = Math.min(Math.max(offset, 0), all.size());
        return all.subList(from, Math.min(all.size(), from + size));
    }

    /** The request body as JSON, or null when it is not a JSON object. */
    static JSONObject body(StandInServer.Request r) {
        try {
            return r.body.length == 0 ? new JSONObject() : new JSONObject(r.text());
        } catch (JSONException e) {
            return null;
        }
    }

    /** Percent-decoding of a path ('+' stays '+'). */
    static String pct(String s) {
        return StandInServer.Forms.decode(s.replace("+", "%2B"));
    }

    static String format(Date d, String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(d);
    }

    /** An ISO-8601 date or date-time; one without an offset is read in the named zone (UTC if none or unknown). */
    static Date time(String s, String zone) {
        if (s == null || s.isEmpty()) {
            return null;
        }
        try {
            if (s.length() == 10) {
                return Date.from(LocalDate.parse(s).atStartOfDay(ZoneOffset.UTC).toInstant());
            }
            TemporalAccessor t = DateTimeFormatter.ISO_DATE_TIME.parseBest(s, OffsetDateTime::from, LocalDateTime::from);
            if (t instanceof OffsetDateTime) {
                return Date.from(((OffsetDateTime) t).toInstant());
            }
            return Date.from(((LocalDateTime) t).atZone(zone(zone)).toInstant());
        } catch (RuntimeException e) {
            return null;
        }
    }

    static ZoneId zone(String zone) {
        try {
            return zone == null || zone.isEmpty() ? ZoneOffset.UTC : ZoneId.of(zone);
        } catch (RuntimeException e) {
            return ZoneOffset.UTC;
        }
    }

    static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    static String b64(byte[] b) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    static StandInServer.Reply bytes(String contentType, byte[] data) {
        return new StandInServer.Reply(200, contentType, data);
    }
}
