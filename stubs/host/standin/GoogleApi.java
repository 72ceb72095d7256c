package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the Google calls the app makes. Drive v3: files.list with the q clauses the app
 * writes ('id' in parents, sharedWithMe, fullText / name contains (both by name), modifiedTime, mimeType,
 * trashed), fields selection, pageSize / pageToken; files.get (metadata, capabilities, alt=media)
 * and export of the Docs-type files; over the trees "gdrive" (My Drive) and "gdrive-shared"
 * (shared with the user by a colleague; read-only below a ".readonly" folder). Calendar v3: the
 * primary calendar's events (list, get, insert with a Meet link, patch) and freeBusy, from
 * {@link CloudCalendar}. People: people:listDirectoryPeople over the user's domain.
 */
final class GoogleApi implements CloudStandIn.Api {

    private static final String FOLDER = "application/vnd.google-apps.folder";
    private static final Set<String> FILE_FIELDS = Set.of("kind", "id", "name", "mimeType", "parents", "createdTime",
            "modifiedTime", "size", "shared", "ownedByMe", "owners", "capabilities", "webContentLink", "webViewLink", "iconLink",
            "trashed", "starred", "fileExtension", "description");
    private static final Pattern EVENT = Pattern.compile("/calendar/v3/calendars/([^/]+)/events(?:/([^/]+))?/?");

    private final CloudStandIn cloud;

    GoogleApi(CloudStandIn cloud) {
        this.cloud = cloud;
    }

    static String id(CloudFiles.Node n) {
        return "1" + CloudStandIn.b64(n.digest()).substring(0, 27);
    }

    @Override
    public StandInServer.Reply handle(StandInServer.Request r, String me) throws Exception {
        if (me == null) {
            JSONObject error = new JSONObject().put("code", 401).put("status", "UNAUTHENTICATED")
                    .put("message", "Request is missing required authentication credential. Expected OAuth 2 access token.")
                    .put("errors", new JSONArray().put(new JSONObject().put("domain", "global").put("reason", "required")
                            .put("message", "Login Required.").put("location", "Authorization")
                            .put("locationType", "header")));
            return StandInServer.Reply.json(401, new JSONObject().put("error", error).toString())
                    .header("WWW-Authenticate", "Bearer realm=\"https://accounts.google.com/\"");
        }
        String path = CloudStandIn.pct(r.path);
        String method = r.method.equals("POST") && "PATCH".equalsIgnoreCase(r.header("X-HTTP-Method-Override"))
                ? "PATCH" : r.method;
        Matcher m;
        if (r.host.equals("people.googleapis.com")) {
            return method.equals("GET") && path.equals("/v1/people:listDirectoryPeople") ? directory(r, me)
                    : error(404, "notFound", "Method not found.");
        } else if (path.equals("/drive/v3/files") && method.equals("GET")) {
            return list(r, me);
        } else if ((m = Pattern.compile("/drive/v3/files/([^/]+)(/export)?").matcher(path)).matches()
                && method.equals("GET")) {
            return file(r, me, m.group(1), m.group(2) != null);
        } else if (path.equals("/calendar/v3/freeBusy") && method.equals("POST")) {
            return freeBusy(r, me);
        } else if ((m = EVENT.matcher(path)).matches()) {
            String calendar = m.group(1);
            // Only "primary" or the user's own address is served; any other calendar id gets 404.
            // Google Calendar also accepts the id of any other calendar the user has access to.
            if (!calendar.equals("primary") && !calendar.equalsIgnoreCase(me)) {
                return error(404, "notFound", "Not Found");
            }
            if (m.group(2) == null) {
                return method.equals("GET") ? events(r, me) : method.equals("POST") ? insert(r, me)
                        : error(405, "methodNotAllowed", "Method not allowed");
            }
            CloudStandIn.Event e = cloud.calendar.find(me, m.group(2));
            if (e == null) {
                return error(404, "notFound", "Not Found");
            }
            // PUT goes through the same code as PATCH, so fields absent from the body keep their
            // old values. In Google Calendar, events.update (PUT) replaces the whole event and
            // clears what is not sent.
            return method.equals("GET")
                    ? StandInServer.Reply.json(event(e, me, CloudStandIn.zone(CloudStandIn.param(r, "timeZone"))))
                    : method.equals("PATCH") || method.equals("PUT") ? patch(r, me, e)
                    : error(405, "methodNotAllowed", "Method not allowed");
        }
        return error(404, "notFound", "Not Found");
    }

    static StandInServer.Reply error(int code, String reason, String message) throws JSONException {
        JSONObject error = new JSONObject().put("code", code).put("message", message)
                .put("errors", new JSONArray().put(new JSONObject().put("domain", "global").put("reason", reason)
                .put("message", message)));
        return StandInServer.Reply.json(code, new JSONObject().put("error", error).toString());
    }

    // ---- Drive ----

    private List<CloudFiles.Node> all() {
        List<CloudFiles.Node> list = new ArrayList<>();
        for (String service : new String[] {"gdrive", "gdrive-shared"}) {
            List<CloudFiles.Node> tree = cloud.files.root(service).tree();
            list.addAll(tree.subList(1, tree.size()));
        }
        return list;
    }

    private CloudFiles.Node find(String id) {
        if (id.equals("root")) {
            return cloud.files.root("gdrive");
        }
        for (String service : new String[] {"gdrive", "gdrive-shared"}) {
            for (CloudFiles.Node n : cloud.files.root(service).tree()) {
                if (id(n).equals(id)) {
                    return n;
                }
            }
        }
        return null;
    }

    /** The parent's id as the user sees it: the shared items' parents are in the colleague's drive, not visible. */
    private static String parentId(CloudFiles.Node n) {
        CloudFiles.Node p = n.parent();
        return p == null || p.rel.isEmpty() && n.service.equals("gdrive-shared") ? null : id(p);
    }

    private static boolean docsType(CloudFiles.Node n) {
        return n.mimeType().startsWith("application/vnd.google-apps.");
    }

    private JSONObject fileJson(CloudFiles.Node n, String me) throws JSONException {
        boolean mine = n.service.equals("gdrive");
        boolean folder = n.folder();
        boolean edit = !n.readOnly();
        String owner = mine ? me : CloudStandIn.colleague(me);
        String id = id(n);
        String modified = CloudStandIn.format(n.modified(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        String type = folder ? FOLDER : n.mimeType();
        // createdTime is filled with the modification time. Drive reports the time the file was
        // created, which can be earlier.
        JSONObject j = new JSONObject().put("kind", "drive#file").put("id", id).put("name", n.rel.isEmpty() ? "My Drive" : n.name())
                .put("mimeType", type).put("starred", false).put("trashed", false)
                .put("createdTime", modified).put("modifiedTime", modified).put("shared", !mine).put("ownedByMe", mine)
                .put("owners", new JSONArray().put(new JSONObject().put("kind", "drive#user").put("emailAddress", owner)
                        .put("displayName", cloud.calendar.name(owner, null)).put("me", mine)))
                .put("webViewLink", "https://drive.google.com/" + (folder ? "drive/folders/" : "file/d/") + id + "/view")
                .put("iconLink", "https://drive-thirdparty.googleusercontent.com/16/type/" + type)
                .put("capabilities", new JSONObject().put("canEdit", edit).put("canAddChildren", folder && edit)
                        .put("canDownload", true).put("canShare", mine).put("canRename", edit).put("canDelete", mine)
                        .put("canComment", true).put("canCopy", !folder));
        if (parentId(n) != null) {
            j.put("parents", new JSONArray().put(parentId(n)));
        }
        if (!folder && !docsType(n)) {
            j.put("size", String.valueOf(n.size())).put("fileExtension", n.name().replaceFirst(".*\\.", ""))
                    .put("webContentLink", "https://drive.google.com/uc?id=" + id + "&export=download");
        }
        return j;
    }

    /** Google's fields syntax, "a,b(c,d),e/f": top-level name to its sub-selection ("" = all of it). */
    private static Map<String, String> fields(String spec) {
        Map<String, String> map = new LinkedHashMap<>();
        int depth = 0;
        StringBuilder part = new StringBuilder();
        for (char c : (spec + ",").toCharArray()) {
            if (c == ',' && depth == 0) {
                String p = part.toString().trim();
                int open = p.indexOf('(');
                int slash = p.indexOf('/');
                if (open > 0 && p.endsWith(")")) {
                    map.put(p.substring(0, open).trim(), p.substring(open + 1, p.length() - 1));
                } else if (slash > 0) {
                    map.put(p.substring(0, slash).trim(), p.substring(slash + 1));
                } else if (!p.isEmpty()) {
                    map.put(p, "");
                }
                part.setLength(0);
                continue;
            }
            depth += c == '(' ? 1 : c == ')' ? -1 : 0;
            part.append(c);
        }
        return map;
    }

    /** Keeps the selected fields; throws on a name the resource does not have. */
    private static JSONObject select(JSONObject o, String spec, Set<String> known) throws JSONException {
        if (spec == null || spec.trim().equals("*")) {
            return o;
        }
        JSONObject out = new JSONObject();
        for (Map.Entry<String, String> f : fields(spec).entrySet()) {
            if (!known.contains(f.getKey())) {
                throw new IllegalArgumentException("Invalid field selection " + f.getKey());
            }
            Object v = o.opt(f.getKey());
            if (v instanceof JSONArray && !f.getValue().isEmpty()) {
                JSONArray list = new JSONArray();
                for (int i = 0; i < ((JSONArray) v).length(); i++) {
                    list.put(select(((JSONArray) v).getJSONObject(i), f.getValue(), FILE_FIELDS));
                }
                v = list;
            } else if (v instanceof JSONObject && !f.getValue().isEmpty()) {
                v = select((JSONObject) v, f.getValue(), keys((JSONObject) v));
            }
            if (v != null) {
                out.put(f.getKey(), v);
            }
        }
        return out;
    }

    private static Set<String> keys(JSONObject o) {
        Set<String> set = new java.util.HashSet<>();
        for (Iterator<String> it = o.keys(); it.hasNext(); ) {
            set.add(it.next());
        }
        return set;
    }

    private StandInServer.Reply list(StandInServer.Request r, String me) throws JSONException {
        Predicate<CloudFiles.Node> q;
        try {
            q = query(CloudStandIn.param(r, "q"));
        } catch (IllegalArgumentException e) {
            return error(400, "invalid", "Invalid Value");
        }
        List<JSONObject> files = new ArrayList<>();
        for (CloudFiles.Node n : all()) {
            if (q.test(n)) {
                files.add(fileJson(n, me));
            }
        }
        files.sort(Comparator.comparing((JSONObject f) -> !f.optString("mimeType").equals(FOLDER))
                .thenComparing(f -> f.optString("name").toLowerCase(Locale.ROOT)));
        int size = cloud.pageSize(CloudStandIn.param(r, "pageSize"), 100, 1000);
        String token = CloudStandIn.param(r, "pageToken");
        int offset = token == null ? 0 : CloudStandIn.number(token.replaceFirst("^p", ""), -1);
        if (offset < 0) {
            return error(400, "invalid", "Invalid Value");
        }
        JSONObject answer = new JSONObject().put("kind", "drive#fileList").put("incompleteSearch", false)
                .put("files", new JSONArray(CloudStandIn.slice(files, offset, size)));
        if (offset + size < files.size()) {
            answer.put("nextPageToken", "p" + (offset + size));
        }
        String spec = CloudStandIn.param(r, "fields");
        try {
            if (spec == null) {
                return StandInServer.Reply.json(select(answer, "kind,nextPageToken,incompleteSearch,files(kind,id,name,mimeType)",
                        Set.of("kind", "nextPageToken", "incompleteSearch", "files")));
            }
            return StandInServer.Reply.json(select(answer, spec, Set.of("kind", "nextPageToken", "incompleteSearch", "files")));
        } catch (IllegalArgumentException e) {
            return invalidFields(e);
        }
    }

    private static StandInServer.Reply invalidFields(IllegalArgumentException e) throws JSONException {
        JSONObject error = new JSONObject().put("code", 400).put("message", e.getMessage())
                .put("errors", new JSONArray().put(new JSONObject().put("domain", "global").put("reason", "invalidParameter")
                        .put("message", e.getMessage()).put("locationType", "parameter").put("location", "fields")));
        return StandInServer.Reply.json(400, new JSONObject().put("error", error).toString());
    }

    /** The q clauses joined by "and". */
    private Predicate<CloudFiles.Node> query(String q) {
        Predicate<CloudFiles.Node> all = n -> true;
        if (q == null || q.trim().isEmpty()) {
            return all;
        }
        // Only clauses joined by "and" are understood. Drive's "or", "not" and parenthesised
        // groups, and any clause form that clause does not match, end in a 400 Invalid Value
        // answer here, though Drive accepts them.
        for (String clause : q.trim().split("(?i)\\s+and\\s+(?=(?:[^']*'[^']*')*[^']*$)")) {
            all = all.and(clause(clause.trim()));
        }
        return all;
    }

    private Predicate<CloudFiles.Node> clause(String c) {
        Matcher m;
        if ((m = Pattern.compile("'((?:[^'\\\\]|\\\\.)*)'\\s+in\\s+parents").matcher(c)).matches()) {
            String parent = unquote(m.group(1));
            String rootId = id(cloud.files.root("gdrive"));
            return n -> parent.equals(parentId(n)) || parent.equals("root") && rootId.equals(parentId(n));
        } else if ((m = Pattern.compile("trashed\\s*(=|!=)\\s*(true|false)").matcher(c)).matches()) {
            boolean trashed = m.group(1).equals("=") == m.group(2).equals("true");
            return n -> !trashed;
        } else if (c.matches("sharedWithMe(\\s*=\\s*true)?")) {
            return n -> n.service.equals("gdrive-shared") && n.parent().rel.isEmpty();
        } else if ((m = Pattern.compile("(?:fullText|name)\\s+contains\\s+'((?:[^'\\\\]|\\\\.)*)'").matcher(c)).matches()) {
            String text = unquote(m.group(1));
            return n -> n.matches(text);
        } else if ((m = Pattern.compile("name\\s*(=|!=)\\s*'((?:[^'\\\\]|\\\\.)*)'").matcher(c)).matches()) {
            boolean eq = m.group(1).equals("=");
            String name = unquote(m.group(2));
            return n -> n.name().equals(name) == eq;
        } else if ((m = Pattern.compile("mimeType\\s*(=|!=)\\s*'([^']*)'").matcher(c)).matches()) {
            boolean eq = m.group(1).equals("=");
            String type = m.group(2);
            return n -> (n.folder() ? FOLDER : n.mimeType()).equals(type) == eq;
        } else if ((m = Pattern.compile("modifiedTime\\s*(<=|>=|<|>|=)\\s*'([^']*)'").matcher(c)).matches()) {
            Date t = CloudStandIn.time(m.group(2), null);
            String op = m.group(1);
            if (t == null) {
                throw new IllegalArgumentException(c);
            }
            return n -> {
                int cmp = Long.compare(n.modified().getTime() / 1000 * 1000, t.getTime());
                return op.equals("<") ? cmp < 0 : op.equals("<=") ? cmp <= 0 : op.equals(">") ? cmp > 0
                        : op.equals(">=") ? cmp >= 0 : cmp == 0;
            };
        } else if (c.matches("'me'\\s+in\\s+owners")) {
            return n -> n.service.equals("gdrive");
        }
        throw new IllegalArgumentException(c);
    }

    private static String unquote(String s) {
        return s.replaceAll("\\\\(.)", "$1");
    }

    /** files.get: metadata (fields), the contents (alt=media), or a Docs-type file exported (/export). */
    private StandInServer.Reply file(StandInServer.Request r, String me, String id, boolean export) throws JSONException {
        CloudFiles.Node n = find(id);
        if (n == null) {
            return error(404, "notFound", "File not found: " + id + ".");
        }
        if (export) {
            String type = CloudStandIn.param(r, "mimeType");
            if (!docsType(n)) {
                return error(403, "fileNotExportable", "Export only supports Docs Editors files.");
            } else if ("application/pdf".equals(type)) {
                return CloudStandIn.bytes(type, CloudFiles.pdf(new String(n.content(), StandardCharsets.UTF_8).trim()));
            } else if ("text/plain".equals(type)) {
                return CloudStandIn.bytes(type, n.content());
            }
            // Only PDF and plain-text exports are offered. Drive can also export Docs Editors
            // files to other formats, such as HTML or OpenDocument, and those requests get this
            // unsupported-conversion error here.
            return error(400, "badRequest", "The requested conversion is not supported.");
        }
        if ("media".equals(CloudStandIn.param(r, "alt"))) {
            return n.folder() || docsType(n)
                    ? error(403, "fileNotDownloadable", "Only files with binary content can be downloaded.")
                    : CloudStandIn.bytes(n.mimeType(), n.content());
        }
        String spec = CloudStandIn.param(r, "fields");
        try {
            return StandInServer.Reply.json(select(fileJson(n, me), spec == null ? "kind,id,name,mimeType" : spec,
                    FILE_FIELDS));
        } catch (IllegalArgumentException e) {
            return invalidFields(e);
        }
    }

    // ---- Calendar ----

    private static String reply(String response) {
        return response.equals("none") ? "needsAction" : response;
    }

    private static JSONObject when(Date d, boolean allDay, ZoneId zone) throws JSONException {
        if (allDay) {
            return new JSONObject().put("date", LocalDate.ofInstant(d.toInstant(), java.time.ZoneOffset.UTC).toString());
        }
        return new JSONObject()
                .put("dateTime", DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(Instant.ofEpochMilli(d.getTime())
                .atZone(zone).withNano(0))).put("timeZone", zone.getId().equals("Z") ? "UTC" : zone.getId());
    }

    /** The Meet code of an event: letter groups (3-4-3) derived from its id. */
    private static String meetCode(String id) {
        byte[] h = CloudFiles.digest(id);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            s.append((char) ('a' + (h[i] & 0xff) % 26)).append(i == 2 || i == 6 ? "-" : "");
        }
        return s.toString();
    }

    JSONObject event(CloudStandIn.Event e, String me, ZoneId zone) throws JSONException {
        String stamp = CloudStandIn.format(e.modified, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        // sequence is always 0 and reminders always use the default, even after a patch. Google
        // Calendar raises the sequence when an event's time is changed.
        JSONObject j = new JSONObject().put("kind", "calendar#event").put("etag", "\"" + e.modified.getTime() + "\"")
                .put("id", e.id)
                .put("status", e.cancelled ? "cancelled" : "confirmed")
                .put("htmlLink", "https://calendar.google.com/calendar/event?eid=" + e.id)
                .put("created", CloudStandIn.format(e.created, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")).put("updated", stamp)
                .put("summary", e.subject == null ? "" : e.subject)
                .put("creator", new JSONObject().put("email", e.organizer).put("self", me.equals(e.organizer)))
                .put("organizer", new JSONObject().put("email", e.organizer)
                .put("displayName", cloud.calendar.name(e.organizer, e))
                        .put("self", me.equals(e.organizer)))
                .put("start", when(e.start, e.allDay, zone)).put("end", when(e.end, e.allDay, zone))
                .put("iCalUID", e.id + "@calendar.example").put("sequence", 0).put("eventType", "default")
                .put("reminders", new JSONObject().put("useDefault", true));
        if (!e.body.isEmpty()) {
            j.put("description", e.body);
        }
        if (!e.location.isEmpty()) {
            j.put("location", e.location);
        }
        if (e.isPrivate) {
            j.put("visibility", "private");
        }
        if (e.showAs.equals("free")) {
            j.put("transparency", "transparent");
        }
        if (!e.attendees.isEmpty() || e.roomEmail != null) {
            JSONArray list = new JSONArray().put(new JSONObject().put("email", e.organizer).put("organizer", true)
                    .put("self", me.equals(e.organizer)).put("responseStatus", "accepted"));
            for (String a : e.attendees) {
                JSONObject attendee = new JSONObject().put("email", a).put("responseStatus", reply(e.response(a)));
                if (e.names.containsKey(a)) {
                    attendee.put("displayName", e.names.get(a));
                }
                list.put(me.equals(a) ? attendee.put("self", true) : attendee);
            }
            if (e.roomEmail != null) {
                list.put(new JSONObject().put("email", e.roomEmail).put("displayName", cloud.calendar.name(e.roomEmail, e))
                        .put("resource", true).put("responseStatus", reply(e.response(e.roomEmail))));
            }
            j.put("attendees", list);
        }
        if ("hangoutsMeet".equals(e.conference)) {
            String code = e.joinUrl.substring(e.joinUrl.lastIndexOf('/') + 1);
            j.put("hangoutLink", e.joinUrl).put("conferenceData", new JSONObject()
                    .put("entryPoints", new JSONArray().put(new JSONObject().put("entryPointType", "video")
                    .put("uri", e.joinUrl)
                            .put("label", "meet.google.com/" + code)))
                    .put("conferenceSolution", new JSONObject().put("key", new JSONObject().put("type", "hangoutsMeet"))
                            .put("name", "Google Meet"))
                    .put("conferenceId", code));
        }
        if (!e.attachments.isEmpty()) {
            JSONArray list = new JSONArray();
            for (String name : e.attachments) {
                CloudFiles.Node n = null;
                for (CloudFiles.Node f : all()) {
                    n = n == null && f.name().equals(name) ? f : n;
                }
                String fileId = n != null ? id(n) : "1" + CloudStandIn.b64((e.id + name).getBytes(StandardCharsets.UTF_8));
                list.put(new JSONObject().put("fileUrl", "https://drive.google.com/open?id=" + fileId).put("title", name)
                        .put("mimeType", CloudFiles.mimeType(name)).put("fileId", fileId)
                        .put("iconLink", "https://drive-thirdparty.googleusercontent.com/16/type/"
                        + CloudFiles.mimeType(name)));
            }
            j.put("attachments", list);
        }
        return j;
    }

    private StandInServer.Reply events(StandInServer.Request r, String me) throws JSONException {
        Date from = CloudStandIn.param(r, "timeMin") == null ? new Date(0)
                : CloudStandIn.time(CloudStandIn.param(r, "timeMin"), null);
        Date to = CloudStandIn.param(r, "timeMax") == null ? new Date(Long.MAX_VALUE / 2)
                : CloudStandIn.time(CloudStandIn.param(r, "timeMax"), null);
        if (from == null || to == null) {
            return error(400, "badRequest", "Bad Request");
        }
        if ("startTime".equals(CloudStandIn.param(r, "orderBy")) && !"true".equals(CloudStandIn.param(r, "singleEvents"))) {
            return error(400, "badRequest", "The requested ordering is not available for the particular query.");
        }
        boolean deleted = "true".equals(CloudStandIn.param(r, "showDeleted"));
        ZoneId zone = CloudStandIn.zone(CloudStandIn.param(r, "timeZone"));
        List<JSONObject> items = new ArrayList<>();
        for (CloudStandIn.Event e : cloud.calendar.calendar(me, from, to)) {
            if (deleted || !e.cancelled) {
                items.add(event(e, me, zone));
            }
        }
        int size = cloud.pageSize(CloudStandIn.param(r, "maxResults"), 250, 2500);
        String token = CloudStandIn.param(r, "pageToken");
        int offset = token == null ? 0 : CloudStandIn.number(token.replaceFirst("^p", ""), 0);
        JSONObject answer = new JSONObject().put("kind", "calendar#events")
                .put("etag", "\"" + System.currentTimeMillis() + "\"")
                .put("summary", me).put("updated", CloudStandIn.format(new Date(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"))
                .put("timeZone", zone.getId().equals("Z") ? "UTC" : zone.getId()).put("accessRole", "owner")
                .put("defaultReminders", new JSONArray())
                .put("items", new JSONArray(CloudStandIn.slice(items, offset, size)));
        if (offset + size < items.size()) {
            answer.put("nextPageToken", "p" + (offset + size));
        }
        return StandInServer.Reply.json(answer);
    }

    private static Date time(JSONObject o) {
        if (o == null) {
            return null;
        }
        String when = o.has("dateTime") ? o.optString("dateTime") : o.optString("date");
        return CloudStandIn.time(when, o.optString("timeZone", null));
    }

    /** events.insert: the user organizes it; a resource attendee (room) accepts when it is free then. */
    private StandInServer.Reply insert(StandInServer.Request r, String me) throws JSONException {
        JSONObject b = CloudStandIn.body(r);
        if (b == null) {
            return error(400, "parseError", "Parse Error");
        }
        Date start = time(b.optJSONObject("start"));
        Date end = time(b.optJSONObject("end"));
        if (start == null || end == null) {
            return error(400, "required", start == null ? "Missing start time." : "Missing end time.");
        } else if (!end.after(start)) {
            return error(400, "timeRangeEmpty", "The specified time range is empty.");
        }
        CloudStandIn.Event e = cloud.calendar.add(me, b.optString("summary", ""), start, end);
        e.allDay = b.getJSONObject("start").has("date");
        e.body = b.optString("description", "");
        e.location = b.optString("location", "");
        e.isPrivate = "private".equals(b.optString("visibility"));
        e.showAs = "transparent".equals(b.optString("transparency")) ? "free" : "busy";
        JSONArray attendees = b.optJSONArray("attendees") == null ? new JSONArray() : b.getJSONArray("attendees");
        for (int i = 0; i < attendees.length(); i++) {
            JSONObject a = attendees.optJSONObject(i);
            String email = a == null ? "" : CloudStandIn.lower(a.optString("email"));
            if (email.isEmpty()) {
                continue;
            }
            if (a.optBoolean("resource")) {
                String reply = cloud.calendar.roomReply(email, start, end);
                e.room(email, e.location.isEmpty() ? a.optString("displayName", email) : e.location);
                e.responses.put(email, reply);
            } else if (!email.equals(me) && !e.attendees.contains(email)) {
                e.attendee(email);
            }
            if (!a.optString("displayName").isEmpty()) {
                e.names.put(email, a.optString("displayName"));
            }
        }
        JSONObject create = b.optJSONObject("conferenceData") == null ? null
                : b.getJSONObject("conferenceData").optJSONObject("createRequest");
        if ("1".equals(CloudStandIn.param(r, "conferenceDataVersion")) && create != null
                && "hangoutsMeet".equals(create.optJSONObject("conferenceSolutionKey") == null ? null
                        : create.getJSONObject("conferenceSolutionKey").optString("type"))) {
            e.conference = "hangoutsMeet";
            e.joinUrl = "https://meet.google.com/" + meetCode(e.id);
        }
        return StandInServer.Reply.json(event(e, me, CloudStandIn.zone(null)));
    }

    /** events.patch: changes the times, summary, description or location given. */
    private StandInServer.Reply patch(StandInServer.Request r, String me, CloudStandIn.Event e) throws JSONException {
        JSONObject b = CloudStandIn.body(r);
        if (b == null) {
            return error(400, "parseError", "Parse Error");
        }
        Date start = b.has("start") ? time(b.optJSONObject("start")) : e.start;
        Date end = b.has("end") ? time(b.optJSONObject("end")) : e.end;
        if (start == null || end == null || !end.after(start)) {
            return error(400, "timeRangeEmpty", "The specified time range is empty.");
        }
        e.start = start;
        e.end = end;
        // Only the times, summary, description and location are copied from the body. Attendees,
        // visibility, transparency, conference data and any other fields in a patch are ignored,
        // whereas Google Calendar applies every field it is given.
        e.subject = b.optString("summary", e.subject);
        e.body = b.optString("description", e.body);
        e.location = b.optString("location", e.location);
        e.modified = new Date();
        return StandInServer.Reply.json(event(e, me, CloudStandIn.zone(null)));
    }

    /** freeBusy: each calendar's busy times in the window, merged and cut to it. */
    private StandInServer.Reply freeBusy(StandInServer.Request r, String me) throws JSONException {
        JSONObject b = CloudStandIn.body(r);
        Date from = b == null ? null : CloudStandIn.time(b.optString("timeMin"), null);
        Date to = b == null ? null : CloudStandIn.time(b.optString("timeMax"), null);
        if (from == null || to == null) {
            return error(400, "badRequest", from == null ? "Missing timeMin parameter." : "Missing timeMax parameter.");
        } else if (!to.after(from)) {
            return error(400, "timeRangeEmpty", "The specified time range is empty.");
        }
        JSONObject calendars = new JSONObject();
        JSONArray items = b.optJSONArray("items") == null ? new JSONArray() : b.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            String id = items.getJSONObject(i).optString("id");
            String who = id.equals("primary") ? me : CloudStandIn.lower(id);
            List<long[]> busy = new ArrayList<>();
            for (CloudStandIn.Event e : cloud.calendar.busy(who, from, to)) {
                if (CloudCalendar.status(e, who).equals("free")) {
                    continue;
                }
                long s = Math.max(e.start.getTime(), from.getTime());
                long t = Math.min(e.end.getTime(), to.getTime());
                if (!busy.isEmpty() && s <= busy.get(busy.size() - 1)[1]) {
                    busy.get(busy.size() - 1)[1] = Math.max(t, busy.get(busy.size() - 1)[1]);
                } else {
                    busy.add(new long[] {s, t});
                }
            }
            JSONArray list = new JSONArray();
            for (long[] span : busy) {
                list.put(new JSONObject().put("start", CloudStandIn.format(new Date(span[0]), "yyyy-MM-dd'T'HH:mm:ss'Z'"))
                        .put("end", CloudStandIn.format(new Date(span[1]), "yyyy-MM-dd'T'HH:mm:ss'Z'")));
            }
            // Every requested id gets a busy list, even an address with no events or no calendar
            // at all. Google Calendar instead marks a calendar it cannot find with an errors entry
            // whose reason is notFound.
            calendars.put(id, new JSONObject().put("busy", list));
        }
        return StandInServer.Reply.json(new JSONObject().put("kind", "calendar#freeBusy")
                .put("timeMin", CloudStandIn.format(from, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"))
                .put("timeMax", CloudStandIn.format(to, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")).put("calendars", calendars));
    }

    // ---- People ----

    /** people:listDirectoryPeople: the directory's people in the user's domain, with the readMask fields. */
    private StandInServer.Reply directory(StandInServer.Request r, String me) throws JSONException {
        String sources = CloudStandIn.param(r, "sources");
        String mask = CloudStandIn.param(r, "readMask");
        // Any sources value that begins with the domain prefix is accepted. The People API takes
        // only its defined source types and answers 400 for any other value.
        if (sources == null || !sources.startsWith("DIRECTORY_SOURCE_TYPE_DOMAIN_")) {
            return error(400, "INVALID_ARGUMENT", "Request must specify a valid directory source.");
        } else if (mask == null || mask.isEmpty()) {
            return error(400, "INVALID_ARGUMENT", "Request must set person fields (readMask).");
        }
        // Only names and emailAddresses are ever filled in. Other readMask entries, including
        // names the People API does not define, are silently ignored here, where that API would
        // reject an unknown field with a 400 error.
        List<String> fields = Arrays.asList(mask.replace(" ", "").split(","));
        String domain = me.substring(me.indexOf('@') + 1);
        List<JSONObject> people = new ArrayList<>();
        for (Map.Entry<String, String> p : cloud.calendar.directory().entrySet()) {
            if (!p.getKey().endsWith("@" + domain)) {
                continue;
            }
            String id = CloudStandIn.hex(CloudFiles.digest(p.getKey())).substring(0, 20);
            JSONObject source = new JSONObject().put("primary", true).put("source", new JSONObject()
                    .put("type", "DOMAIN_PROFILE").put("id", id));
            String[] parts = p.getValue().split(" ", 2);
            JSONObject person = new JSONObject().put("resourceName", "people/" + id).put("etag", "%" + id);
            if (fields.contains("names")) {
                JSONObject name = new JSONObject().put("metadata", source).put("displayName", p.getValue())
                        .put("givenName", parts[0])
                        .put("unstructuredName", p.getValue())
                        .put("displayNameLastFirst", parts.length > 1 ? parts[1] + ", " + parts[0] : parts[0]);
                person.put("names", new JSONArray().put(parts.length > 1 ? name.put("familyName", parts[1]) : name));
            }
            if (fields.contains("emailAddresses")) {
                person.put("emailAddresses", new JSONArray().put(new JSONObject().put("metadata", source)
                        .put("value", p.getKey())));
            }
            people.add(person);
        }
        int size = cloud.pageSize(CloudStandIn.param(r, "pageSize"), 100, 1000);
        String token = CloudStandIn.param(r, "pageToken");
        int offset = token == null ? 0 : CloudStandIn.number(token.replaceFirst("^p", ""), 0);
        JSONObject answer = new JSONObject().put("people", new JSONArray(CloudStandIn.slice(people, offset, size)));
        if (offset + size < people.size()) {
            answer.put("nextPageToken", "p" + (offset + size));
        }
        return StandInServer.Reply.json(answer);
    }
}
