/*
 * Answers Microsoft Graph v1.0 requests from the local file trees and calendar held by
 * CloudStandIn instead of a tenant. Drives, items, sites, teams, users, people and events are
 * rebuilt on every call, with ids derived from node digests or name-based UUIDs so they repeat
 * between calls. Unlike Graph, it accepts no writes to drive items, never expands recurring events
 * and reports every time in UTC.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Stand-in for the Microsoft Graph v1.0 calls the app makes. Files: the user's OneDrive
 * (/me/drive, tree "onedrive"), items shared with the user (/me/drive/sharedWithMe, the colleague's
 * drive "onedrive-shared"), SharePoint sites (/sites?search=, one per folder of "sharepoint"),
 * joined Teams and their group drives (one per folder of "teams"); children, item, search,
 * permissions (read-only below a ".readonly" folder), content, recent files and the search/query
 * call. People: /me, /me/photo/$value, /me/people, /users ($filter, $orderby, $top, $count).
 * Calendar: /me/calendarView, /me/events (create, get, update, attachments) and
 * /me/calendar/getSchedule, computed from {@link CloudCalendar}. Lists page with $top/$skip and
 * "@odata.nextLink".
 */
final class GraphApi implements CloudStandIn.Api {

    static final String ROOT = "https://graph.microsoft.com/v1.0";
    private static final String WEB = "https://sharepoint.example";
    private static final Pattern DRIVE = Pattern.compile(
            "(?i)/(me/drive|me/drives/([^/]+)|drives/([^/]+)|sites/([^/]+)/drive|groups/([^/]+)/drive)"
            + "(?:/(root|items/([^/]+))(?:/(children|permissions|content|search\\(q='(.*)'\\)))?)?/?");
    /**
     * The download tempauth is keyed on this per-process random value, so download URLs stop
     * working when the process restarts but never expire while it runs, unlike Graph's download
     * URLs, which are valid only for a short time.
     */
    private static final String SECRET = CloudStandIn.hex(new SecureRandom().generateSeed(8));

    private final CloudStandIn cloud;

    GraphApi(CloudStandIn cloud) {
        this.cloud = cloud;
    }

    /** A document library: the user's drive, the colleague's, a SharePoint site's or a team's. */
    final class Drive {
        final CloudFiles.Node root;
        /** "onedrive", "onedrive-shared", "sharepoint/Name", "teams/Name". */
        final String key;

        Drive(CloudFiles.Node root) {
            this.root = root;
            this.key = root.rel.isEmpty() ? root.service : root.service + "/" + root.rel;
        }

        String title() {
            return root.rel.isEmpty() ? "OneDrive" : root.name();
        }

        String id() {
            return "b!" + CloudStandIn.b64(root.digest()).substring(0, 24);
        }

        String siteId() {
            return "sharepoint.example," + uuid(key + ":site") + "," + uuid(key + ":web");
        }

        String groupId() {
            return uuid(key + ":group");
        }

        String type() {
            return root.rel.isEmpty() ? "business" : "documentLibrary";
        }

        String webUrl(CloudFiles.Node n) {
            String where = key.equals("onedrive") ? "/personal/me/Documents"
                    : key.equals("onedrive-shared") ? "/personal/colleague/Documents"
                    : "/sites/" + enc(root.name()) + "/Shared%20Documents";
            String below = n.rel.substring(root.rel.length()).replaceFirst("^/", "");
            return WEB + where + (below.isEmpty() ? "" : "/" + Arrays.stream(below.split("/")).map(GraphApi::enc)
                    .collect(Collectors.joining("/")));
        }

        String owner(String me) {
            return key.equals("onedrive") ? me : key.equals("onedrive-shared") ? CloudStandIn.colleague(me) : null;
        }

        CloudFiles.Node item(String id) {
            if (id.equalsIgnoreCase("root")) {
                return root;
            }
            for (CloudFiles.Node n : root.tree()) {
                if (itemId(n).equals(id)) {
                    return n;
                }
            }
            return null;
        }
    }

    List<Drive> drives() {
        List<Drive> list = new ArrayList<>();
        list.add(new Drive(cloud.files.root("onedrive")));
        list.add(new Drive(cloud.files.root("onedrive-shared")));
        for (String service : new String[] {"sharepoint", "teams"}) {
            for (CloudFiles.Node site : cloud.files.root(service).children()) {
                if (site.folder()) {
                    list.add(new Drive(site));
                }
            }
        }
        return list;
    }

    static String itemId(CloudFiles.Node n) {
        return "01" + CloudStandIn.hex(n.digest()).substring(0, 32).toUpperCase(Locale.ROOT);
    }

    static String uuid(String seed) {
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
    }

    static String enc(String segment) {
        return java.net.URLEncoder.encode(segment, StandardCharsets.UTF_8).replace("+", "%20");
    }

    // ---- routing ----

    @Override
    public StandInServer.Reply handle(StandInServer.Request r, String me) throws Exception {
        String path = CloudStandIn.pct(r.path.substring("/v1.0".length()));
        String method = r.method.equals("POST") && "PATCH".equalsIgnoreCase(r.header("X-HTTP-Method-Override"))
                ? "PATCH" : r.method;
        Matcher d = DRIVE.matcher(path);
        boolean drive = d.matches();
        if (me == null && !(drive && "content".equalsIgnoreCase(d.group(8)) && preauthorized(r, d))) {
            return error(401, "InvalidAuthenticationToken", "Access token is empty.")
                    .header("WWW-Authenticate", "Bearer realm=\"\"");
        }
        String route = method + " " + path.replaceFirst("/$", "");
        Matcher m;
        // Only GET reaches the drive handler; uploads, renames, moves and deletes of drive items
        // fall through to the 400 at the end, unlike Graph, which supports them.
        if (drive && method.equals("GET")) {
            return drive(r, d, me);
        } else if (route.equalsIgnoreCase("GET /me")) {
            return StandInServer.Reply.json(select(user(me), CloudStandIn.param(r, "select"), USER_DEFAULT));
        } else if (route.equalsIgnoreCase("GET /me/photo/$value")) {
            return CloudStandIn.bytes("image/jpeg", CloudFiles.jpeg(me));
        } else if (route.equalsIgnoreCase("GET /users")) {
            return users(r);
        } else if (route.equalsIgnoreCase("GET /me/people")) {
            return people(r, me);
        } else if (route.equalsIgnoreCase("GET /me/calendarView")) {
            return calendarView(r, me);
        } else if (route.equalsIgnoreCase("POST /me/events")) {
            return createEvent(r, me);
        } else if ((m = match("GET /me/events/([^/]+)", route)) != null) {
            CloudStandIn.Event e = cloud.calendar.find(me, m.group(1));
            return e == null ? noEvent()
                    : StandInServer.Reply.json(select(event(e, me), CloudStandIn.param(r, "select"), null));
        } else if ((m = match("PATCH /me/events/([^/]+)", route)) != null) {
            return updateEvent(r, me, m.group(1));
        } else if ((m = match("GET /me/events/([^/]+)/attachments", route)) != null) {
            return attachments(r, me, m.group(1));
        } else if ((m = match("GET /me/events/([^/]+)/attachments/([^/]+)/\\$value", route)) != null) {
            return attachment(me, m.group(1), m.group(2));
        } else if (route.equalsIgnoreCase("POST /me/calendar/getSchedule")) {
            return schedule(r);
        } else if (route.equalsIgnoreCase("GET /me/joinedTeams")) {
            return teams(r);
        } else if (route.equalsIgnoreCase("GET /sites")) {
            return sites(r);
        } else if (route.equalsIgnoreCase("GET /me/drive/recent")) {
            return recent(r, me);
        } else if (route.equalsIgnoreCase("GET /me/drive/sharedWithMe")) {
            return sharedWithMe(r, me);
        } else if (route.equalsIgnoreCase("POST /search/query")) {
            return search(r);
        }
        return error(400, "BadRequest", "Resource not found for the segment '" + path + "'.");
    }

    private static Matcher match(String regex, String route) {
        Matcher m = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(route);
        return m.matches() ? m : null;
    }

    static StandInServer.Reply error(int status, String code, String message) throws JSONException {
        JSONObject inner = new JSONObject().put("date", CloudStandIn.format(new Date(), "yyyy-MM-dd'T'HH:mm:ss"))
                .put("request-id", UUID.randomUUID().toString());
        return StandInServer.Reply.json(status, new JSONObject().put("error", new JSONObject().put("code", code)
                .put("message", message).put("innerError", inner)).toString());
    }

    /** One page of a list: $top (within the call's maximum) from $skip on, with the next page's link. */
    private StandInServer.Reply page(StandInServer.Request r, List<JSONObject> all, int def, int max, boolean count)
            throws JSONException {
        int size = cloud.pageSize(CloudStandIn.param(r, "top"), def, max);
        int skip = CloudStandIn.number(CloudStandIn.param(r, "skip"), 0);
        JSONObject answer = new JSONObject().put("@odata.context", ROOT + "/$metadata");
        if (count) {
            answer.put("@odata.count", all.size());
        }
        answer.put("value", new JSONArray(CloudStandIn.slice(all, skip, size)));
        // Further pages are addressed by a plain $skip offset where Graph's nextLinks usually
        // carry an opaque skip token, so clients should follow the link as given rather than build
        // their own.
        if (skip + size < all.size()) {
            String query = Arrays.stream(r.query.split("&")).filter(p -> !p.isEmpty() && !p.matches("(?i)\\$?skip=.*"))
                    .collect(Collectors.joining("&"));
            String next = "https://graph.microsoft.com" + r.path + "?" + (query.isEmpty() ? "" : query + "&") + "$skip=" + (skip + size);
            answer.put("@odata.nextLink", next.replace(" ", "%20"));
        }
        return StandInServer.Reply.json(answer);
    }

    private static boolean counted(StandInServer.Request r) {
        return "true".equalsIgnoreCase(CloudStandIn.param(r, "count"));
    }

    /** $select: only the listed properties (plus the ones always given); none listed: the defaults (null = all). */
    static JSONObject select(JSONObject o, String select, List<String> defaults) throws JSONException {
        List<String> keep = select == null || select.isEmpty() ? defaults
                : Arrays.stream(select.split(",")).map(String::trim).collect(Collectors.toList());
        if (keep == null) {
            return o;
        }
        JSONObject out = new JSONObject();
        for (Iterator<String> it = o.keys(); it.hasNext(); ) {
            String k = it.next();
            if (k.startsWith("@odata") || k.equals("id") && defaults == null
                    || keep.stream().anyMatch(s -> s.equalsIgnoreCase(k))) {
                out.put(k, o.get(k));
            }
        }
        return out;
    }

    // ---- files ----

    private StandInServer.Reply drive(StandInServer.Request r, Matcher m, String me) throws JSONException {
        Drive drive = null;
        String key = m.group(1).toLowerCase(Locale.ROOT);
        for (Drive d : drives()) {
            boolean hit = key.equals("me/drive") ? d.key.equals("onedrive")
                    : m.group(2) != null || m.group(3) != null ? d.id().equals(m.group(2) != null ? m.group(2) : m.group(3))
                    : m.group(4) != null ? d.siteId().equalsIgnoreCase(m.group(4))
                    : d.key.startsWith("teams/") && d.groupId().equalsIgnoreCase(m.group(5));
            if (hit) {
                drive = d;
            }
        }
        if (drive == null) {
            return error(404, "itemNotFound", "The resource could not be found.");
        }
        if (m.group(6) == null) {
            return StandInServer.Reply.json(driveJson(drive, me));
        }
        CloudFiles.Node n = drive.item(m.group(7) == null ? "root" : m.group(7));
        if (n == null) {
            return error(404, "itemNotFound", "Item not found");
        }
        String op = m.group(8) == null ? "" : m.group(8).toLowerCase(Locale.ROOT);
        if (op.isEmpty()) {
            return StandInServer.Reply.json(item(drive, n, me, true));
        } else if (op.equals("children")) {
            List<JSONObject> list = new ArrayList<>();
            for (CloudFiles.Node c : n.children()) {
                list.add(item(drive, c, me, true));
            }
            return page(r, list, 200, 1000, counted(r));
        } else if (op.equals("permissions")) {
            return StandInServer.Reply.json(new JSONObject().put("@odata.context", ROOT + "/$metadata")
                    .put("value", permissions(drive, n, me)));
        } else if (op.equals("content")) {
            return n.folder() ? error(400, "invalidRequest", "The item is a folder")
                    : CloudStandIn.bytes(n.mimeType(), n.content());
        }
        List<JSONObject> hits = new ArrayList<>();
        for (CloudFiles.Node c : n.tree()) {
            if (!c.rel.equals(n.rel) && c.matches(m.group(9))) {
                hits.add(item(drive, c, me, true).put("searchResult", new JSONObject()));
            }
        }
        return page(r, hits, 200, 1000, false);
    }

    private JSONObject driveJson(Drive d, String me) throws JSONException {
        JSONObject owner = d.key.startsWith("teams/")
                ? new JSONObject().put("group", new JSONObject().put("id", d.groupId()).put("displayName", d.title()))
                : d.owner(me) == null ? new JSONObject().put("group", new JSONObject().put("displayName", d.title()))
                : new JSONObject().put("user", new JSONObject().put("email", d.owner(me))
                        .put("displayName", cloud.calendar.name(d.owner(me), null)));
        long used = d.root.size();
        // The quota is a fixed 1 TiB total with nothing deleted, and creation time is reported as
        // the root's modification time, unlike Graph, which reports the drive's real quota and
        // creation date.
        return new JSONObject().put("@odata.context", ROOT + "/$metadata#drives/$entity").put("id", d.id())
                .put("name", d.key.startsWith("onedrive") ? "OneDrive" : "Documents").put("description", "")
                .put("driveType", d.type()).put("createdDateTime", time(d.root.modified()))
                .put("lastModifiedDateTime", time(d.root.modified())).put("webUrl", d.webUrl(d.root)).put("owner", owner)
                .put("quota", new JSONObject().put("total", 1L << 40).put("used", used).put("remaining", (1L << 40) - used)
                        .put("deleted", 0).put("state", "normal"));
    }

    static String time(Date d) {
        return CloudStandIn.format(d, "yyyy-MM-dd'T'HH:mm:ss'Z'");
    }

    /** A driveItem; files carry a pre-authenticated "@microsoft.graph.downloadUrl" when download is set. */
    private JSONObject item(Drive d, CloudFiles.Node n, String me, boolean download) throws JSONException {
        // Creation and modification times are the same value, and createdBy and lastModifiedBy
        // name the same person (the drive's owner, or the caller), unlike Graph, where they are
        // tracked separately.
        String modified = time(n.modified());
        String owner = d.owner(me) != null ? d.owner(me) : me;
        JSONObject by = new JSONObject().put("user", new JSONObject().put("email", owner)
                .put("displayName", cloud.calendar.name(owner, null)));
        JSONObject j = new JSONObject().put("id", itemId(n)).put("name", n.rel.equals(d.root.rel) ? "root" : n.name())
                .put("createdDateTime", modified).put("lastModifiedDateTime", modified).put("webUrl", d.webUrl(n))
                .put("size", n.size()).put("createdBy", by).put("lastModifiedBy", by)
                .put("fileSystemInfo", new JSONObject().put("createdDateTime", modified)
                .put("lastModifiedDateTime", modified));
        if (n.rel.equals(d.root.rel)) {
            j.put("root", new JSONObject()).put("parentReference", new JSONObject().put("driveId", d.id())
                    .put("driveType", d.type()));
        } else {
            CloudFiles.Node parent = n.parent();
            String path = parent.rel.substring(d.root.rel.length()).replaceFirst("^/", "");
            j.put("parentReference", new JSONObject().put("driveType", d.type()).put("driveId", d.id())
                    .put("id", itemId(parent))
                    .put("path", "/drive/root:" + (path.isEmpty() ? "" : "/" + path)).put("siteId", d.siteId()));
        }
        if (n.folder()) {
            j.put("folder", new JSONObject().put("childCount", n.children().size()));
        } else {
            j.put("file", new JSONObject().put("mimeType", n.mimeType()));
            if (download) {
                // The download URL points back at this server's own Graph content path rather than
                // at a separate storage host as in Graph; handle lets it through without a token
                // when the tempauth matches the drive and item ids in the path.
                String url = ROOT + "/drives/" + d.id() + "/items/" + itemId(n) + "/content";
                j.put("@microsoft.graph.downloadUrl", url + "?tempauth=" + tempauth(d.id(), itemId(n)));
            }
        }
        return j;
    }

    private static String tempauth(String driveId, String itemId) {
        try {
            String text = SECRET + driveId + itemId;
            byte[] h = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            return CloudStandIn.hex(h).substring(0, 32);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A download URL works without a token while its tempauth matches the item. */
    private static boolean preauthorized(StandInServer.Request r, Matcher d) {
        String drive = d.group(2) != null ? d.group(2) : d.group(3);
        return drive != null && d.group(7) != null && tempauth(drive, d.group(7)).equals(CloudStandIn.param(r, "tempauth"));
    }

    /** The owner's grant, and the user's: a view link below a read-only folder, else an edit link. */
    private JSONArray permissions(Drive d, CloudFiles.Node n, String me) throws JSONException {
        JSONArray list = new JSONArray();
        String owner = d.owner(me);
        JSONObject ownerGrant = owner == null
                ? new JSONObject().put("siteGroup", new JSONObject().put("displayName", d.title() + " Owners"))
                : new JSONObject().put("user", new JSONObject().put("email", owner)
                .put("displayName", cloud.calendar.name(owner, null)));
        list.put(new JSONObject().put("id", "owner").put("roles", new JSONArray().put("owner"))
                .put("grantedToV2", ownerGrant)
                .put("shareId", "owner"));
        if (n.readOnly() || !me.equals(owner)) {
            boolean read = n.readOnly();
            list.put(new JSONObject().put("id", CloudStandIn.hex(n.digest()).substring(0, 12))
                    .put("roles", new JSONArray().put(read ? "read" : "write"))
                    .put("link", new JSONObject().put("type", read ? "view" : "edit").put("scope", "users")
                    .put("webUrl", d.webUrl(n)))
                    .put("grantedToIdentitiesV2", new JSONArray().put(new JSONObject().put("user",
                            new JSONObject().put("email", me).put("displayName", cloud.calendar.name(me, null))))));
        }
        return list;
    }

    private StandInServer.Reply sharedWithMe(StandInServer.Request r, String me) throws JSONException {
        Drive shared = new Drive(cloud.files.root("onedrive-shared"));
        String owner = shared.owner(me);
        List<JSONObject> list = new ArrayList<>();
        for (CloudFiles.Node n : shared.root.children()) {
            JSONObject remote = item(shared, n, me, false);
            remote.put("shared", new JSONObject().put("sharedDateTime", time(n.modified())).put("owner", new JSONObject()
                    .put("user", new JSONObject().put("email", owner)
                    .put("displayName", cloud.calendar.name(owner, null)))));
            remote.getJSONObject("parentReference").remove("path");
            list.add(wrap(remote));
        }
        return page(r, list, 200, 1000, false);
    }

    /** A shortcut to an item of another drive, as sharedWithMe and recent give them. */
    private static JSONObject wrap(JSONObject remote) throws JSONException {
        JSONObject j = new JSONObject();
        for (String k : new String[] {"id", "name", "size", "webUrl", "createdDateTime", "lastModifiedDateTime",
            "fileSystemInfo", "file", "folder"}) {
            if (remote.has(k)) {
                j.put(k, remote.get(k));
            }
        }
        JSONObject ref = remote.getJSONObject("parentReference");
        return j.put("parentReference", new JSONObject().put("driveId", ref.get("driveId"))
                .put("driveType", ref.get("driveType")))
                .put("remoteItem", remote);
    }

    /** The files of every drive the user reaches, last modified first. */
    private StandInServer.Reply recent(StandInServer.Request r, String me) throws JSONException {
        // Every file of every drive is listed, newest first, rather than only the files the user
        // recently worked with as in Graph.
        List<Object[]> files = new ArrayList<>();
        for (Drive d : drives()) {
            for (CloudFiles.Node n : d.root.tree()) {
                if (!n.folder()) {
                    files.add(new Object[] {d, n});
                }
            }
        }
        files.sort(Comparator.comparing((Object[] f) -> ((CloudFiles.Node) f[1]).modified()).reversed());
        List<JSONObject> list = new ArrayList<>();
        for (Object[] f : files) {
            list.add(wrap(item((Drive) f[0], (CloudFiles.Node) f[1], me, false)));
        }
        return page(r, list, 200, 1000, false);
    }

    private StandInServer.Reply sites(StandInServer.Request r) throws JSONException {
        String q = CloudStandIn.param(r, "search");
        List<JSONObject> list = new ArrayList<>();
        for (Drive d : drives()) {
            if (d.key.startsWith("sharepoint/") && (q == null || q.isEmpty()
                    || d.title().toLowerCase(Locale.ROOT).contains(q.toLowerCase(Locale.ROOT)))) {
                list.add(new JSONObject().put("id", d.siteId()).put("name", d.title()).put("displayName", d.title())
                        .put("description", "").put("webUrl", WEB + "/sites/" + enc(d.title()))
                        .put("createdDateTime", time(d.root.modified())).put("lastModifiedDateTime", time(d.root.modified()))
                        .put("siteCollection", new JSONObject().put("hostname", "sharepoint.example")));
            }
        }
        return page(r, list, 200, 1000, false);
    }

    private StandInServer.Reply teams(StandInServer.Request r) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (Drive d : drives()) {
            if (d.key.startsWith("teams/")) {
                list.add(new JSONObject().put("id", d.groupId()).put("displayName", d.title()).put("description", "")
                        .put("isArchived", false).put("tenantId", uuid("tenant")));
            }
        }
        return page(r, list, 200, 1000, false);
    }

    /** POST /search/query: list items (files and folders) of the SharePoint and Teams libraries by name. */
    private StandInServer.Reply search(StandInServer.Request r) throws JSONException {
        JSONObject body = CloudStandIn.body(r);
        JSONObject req = body == null || body.optJSONArray("requests") == null ? null
                : body.getJSONArray("requests").optJSONObject(0);
        String q = req == null || req.optJSONObject("query") == null ? ""
                : req.getJSONObject("query").optString("queryString");
        // entityTypes is only checked for presence; whatever types are asked for, every hit from
        // the SharePoint and Teams libraries, file or folder, comes back as a listItem, and only
        // the first request of the batch is answered.
        if (q.isEmpty() || req.optJSONArray("entityTypes") == null) {
            return error(400, "BadRequest", "Requests must have entityTypes and a query string.");
        }
        JSONArray fields = req.optJSONArray("fields") == null ? new JSONArray().put("name") : req.getJSONArray("fields");
        List<JSONObject> hits = new ArrayList<>();
        for (Drive d : drives()) {
            if (d.key.startsWith("onedrive")) {
                continue;
            }
            for (CloudFiles.Node n : d.root.tree()) {
                if (n.rel.equals(d.root.rel) || !n.matches(q)) {
                    continue;
                }
                Map<String, Object> all = new HashMap<>();
                all.put("id", itemId(n));
                all.put("name", n.name());
                all.put("size", n.size());
                all.put("createdDateTime", time(n.modified()));
                all.put("lastModifiedDateTime", time(n.modified()));
                all.put("webUrl", d.webUrl(n));
                all.put("mimeType", n.folder() ? "Folder" : n.mimeType());
                all.put("driveId", d.id());
                all.put("siteId", d.siteId());
                JSONObject f = new JSONObject();
                for (int i = 0; i < fields.length(); i++) {
                    if (all.containsKey(fields.getString(i))) {
                        f.put(fields.getString(i), all.get(fields.getString(i)));
                    }
                }
                JSONObject resource = new JSONObject().put("@odata.type", "#microsoft.graph.listItem").put("id", itemId(n))
                        .put("createdDateTime", all.get("createdDateTime"))
                        .put("lastModifiedDateTime", all.get("lastModifiedDateTime"))
                        .put("webUrl", d.webUrl(n)).put("parentReference", new JSONObject().put("siteId", d.siteId()))
                        .put("fields", f);
                // Rank is simply the order in which drives and trees are walked, not a relevance
                // score as in Graph.
                hits.add(new JSONObject().put("hitId", itemId(n)).put("rank", hits.size() + 1).put("summary", n.name())
                        .put("resource", resource));
            }
        }
        int from = Math.max(0, req.optInt("from", 0));
        int size = cloud.pageSize(req.has("size") ? String.valueOf(req.optInt("size")) : null, 25, 500);
        JSONObject container = new JSONObject().put("hits", new JSONArray(CloudStandIn.slice(hits, from, size)))
                .put("total", hits.size()).put("moreResultsAvailable", from + size < hits.size());
        return StandInServer.Reply.json(new JSONObject().put("value", new JSONArray().put(new JSONObject()
                .put("searchTerms", new JSONArray(q.toLowerCase(Locale.ROOT).split("\\s+")))
                .put("hitsContainers", new JSONArray().put(container)))).put("@odata.context", ROOT + "/$metadata"));
    }

    // ---- people ----

    private static final List<String> USER_DEFAULT = List.of("businessPhones", "displayName", "givenName", "jobTitle", "mail",
            "mobilePhone", "officeLocation", "preferredLanguage", "surname", "userPrincipalName", "id");

    private JSONObject user(String email) throws JSONException {
        String name = cloud.calendar.name(email, null);
        String[] parts = name.split(" ", 2);
        return new JSONObject().put("@odata.context", ROOT + "/$metadata#users/$entity").put("id", uuid(email))
                .put("displayName", name).put("givenName", parts[0])
                .put("surname", parts.length > 1 ? parts[1] : JSONObject.NULL)
                .put("mail", email).put("userPrincipalName", email).put("userType", "Member")
                .put("jobTitle", JSONObject.NULL).put("officeLocation", JSONObject.NULL).put("mobilePhone", JSONObject.NULL)
                .put("businessPhones", new JSONArray()).put("preferredLanguage", "en-US")
                .put("proxyAddresses", new JSONArray().put("SMTP:" + email));
    }

    /** GET /users: the directory through $filter, $orderby and $select; $count needs "ConsistencyLevel: eventual". */
    private StandInServer.Reply users(StandInServer.Request r) throws JSONException {
        boolean count = counted(r);
        if (count && !"eventual".equalsIgnoreCase(r.header("ConsistencyLevel"))) {
            return error(400, "Request_BadRequest", "$count is not currently supported.");
        }
        Predicate<JSONObject> filter;
        try {
            // Only startswith, eq, ne, not, and, or and parentheses are understood, and
            // comparisons ignore case; any other operator or function, such as in or endswith, is
            // refused with a 400 here even where Graph accepts it.
            filter = new Filter(CloudStandIn.param(r, "filter")).parse();
        } catch (IllegalArgumentException e) {
            return error(400, "Request_UnsupportedQuery", "Unsupported Query. " + e.getMessage());
        }
        List<JSONObject> list = new ArrayList<>();
        for (String email : cloud.calendar.directory().keySet()) {
            JSONObject u = user(email);
            u.remove("@odata.context");
            if (filter.test(u)) {
                list.add(u);
            }
        }
        String order = CloudStandIn.param(r, "orderby");
        if (order != null && !order.isEmpty()) {
            // Only the first property of $orderby is used, compared as lowercase text; further
            // sort keys are ignored, unlike Graph.
            String key = order.trim().split("\\s+")[0];
            Comparator<JSONObject> c = Comparator.comparing(u -> u.optString(key).toLowerCase(Locale.ROOT));
            list.sort(order.toLowerCase(Locale.ROOT).endsWith(" desc") ? c.reversed() : c);
        }
        String select = CloudStandIn.param(r, "select");
        for (int i = 0; i < list.size(); i++) {
            list.set(i, select(list.get(i), select, USER_DEFAULT));
        }
        return page(r, list, 100, 999, count);
    }

    /** GET /me/people: whom the user meets most (from the calendar), then the rest of the directory. */
    private StandInServer.Reply people(StandInServer.Request r, String me) throws JSONException {
        // Relevance here is only a count of shared calendar events (10 points each), with the rest
        // of the user's domain at zero, unlike Graph's own ranking.
        Map<String, Integer> score = new LinkedHashMap<>();
        for (CloudStandIn.Event e : cloud.events(me)) {
            List<String> met = new ArrayList<>(e.attendees);
            met.add(e.organizer);
            for (String p : met) {
                if (!p.equals(me)) {
                    score.merge(p, 1, Integer::sum);
                }
            }
        }
        String domain = me.substring(me.indexOf('@') + 1);
        for (String p : cloud.calendar.directory().keySet()) {
            if (!p.equals(me) && p.endsWith("@" + domain)) {
                score.putIfAbsent(p, 0);
            }
        }
        List<String> order = new ArrayList<>(score.keySet());
        order.sort(Comparator.comparing((String p) -> -score.get(p)).thenComparing(p -> cloud.calendar.name(p, null)));
        String select = CloudStandIn.param(r, "select");
        List<JSONObject> list = new ArrayList<>();
        for (String p : order) {
            String name = cloud.calendar.name(p, null);
            JSONObject person = new JSONObject().put("id", uuid(p)).put("displayName", name)
                    .put("userPrincipalName", cloud.calendar.directory().containsKey(p) ? p : JSONObject.NULL)
                    .put("scoredEmailAddresses", new JSONArray().put(new JSONObject().put("address", p)
                            .put("relevanceScore", 10.0 * score.get(p)).put("selectionLikelihood", "notSpecified")))
                    .put("personType", new JSONObject().put("class", "Person").put("subclass", "OrganizationUser"))
                    .put("jobTitle", JSONObject.NULL).put("companyName", JSONObject.NULL);
            list.add(select(person, select, null));
        }
        return page(r, list, 10, 1000, false);
    }

    /** A small OData $filter: startswith(p,'v'), p eq|ne 'v'|null, not, and, or, parentheses. */
    private static final class Filter {
        private final String s;
        private int i;

        Filter(String s) {
            this.s = s == null ? "" : s.trim();
        }

        Predicate<JSONObject> parse() {
            if (s.isEmpty()) {
                return u -> true;
            }
            Predicate<JSONObject> p = or();
            space();
            if (i < s.length()) {
                throw new IllegalArgumentException("at " + s.substring(i));
            }
            return p;
        }

        private Predicate<JSONObject> or() {
            Predicate<JSONObject> p = and();
            while (word("or")) {
                p = p.or(and());
            }
            return p;
        }

        private Predicate<JSONObject> and() {
            Predicate<JSONObject> p = term();
            while (word("and")) {
                p = p.and(term());
            }
            return p;
        }

        private Predicate<JSONObject> term() {
            if (symbol('(')) {
                Predicate<JSONObject> p = or();
                expect(')');
                return p;
            }
            if (word("not")) {
                return term().negate();
            }
            String name = name();
            if (name.equalsIgnoreCase("startswith")) {
                expect('(');
                String key = name();
                expect(',');
                String v = literal().toLowerCase(Locale.ROOT);
                expect(')');
                return u -> !u.isNull(key) && u.optString(key).toLowerCase(Locale.ROOT).startsWith(v);
            }
            String op = name().toLowerCase(Locale.ROOT);
            String v = word("null") ? null : literal();
            if (!op.equals("eq") && !op.equals("ne")) {
                throw new IllegalArgumentException("operator " + op);
            }
            Predicate<JSONObject> eq = u -> v == null ? u.isNull(name) : !u.isNull(name)
                    && u.optString(name).equalsIgnoreCase(v);
            return op.equals("eq") ? eq : eq.negate();
        }

        private void space() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        private boolean symbol(char c) {
            space();
            if (i < s.length() && s.charAt(i) == c) {
                i++;
                return true;
            }
            return false;
        }

        private void expect(char c) {
            if (!symbol(c)) {
                throw new IllegalArgumentException("expected " + c);
            }
        }

        private boolean word(String w) {
            space();
            int end = i + w.length();
            if (s.regionMatches(true, i, w, 0, w.length()) && (end == s.length()
                    || !Character.isLetterOrDigit(s.charAt(end)))) {
                i = end;
                return true;
            }
            return false;
        }

        private String name() {
            space();
            int start = i;
            while (i < s.length() && (Character.isLetterOrDigit(s.charAt(i)) || s.charAt(i) == '/')) {
                i++;
            }
            if (start == i) {
                throw new IllegalArgumentException("expected a name");
            }
            return s.substring(start, i);
        }

        private String literal() {
            expect('\'');
            StringBuilder b = new StringBuilder();
            while (i < s.length()) {
                char c = s.charAt(i++);
                if (c == '\'') {
                    if (i < s.length() && s.charAt(i) == '\'') {
                        i++;
                    } else {
                        return b.toString();
                    }
                }
                b.append(c);
            }
            throw new IllegalArgumentException("unterminated string");
        }
    }

    // ---- calendar ----

    private static StandInServer.Reply noEvent() throws JSONException {
        return error(404, "ErrorItemNotFound", "The specified object was not found in the store.");
    }

    private static JSONObject dateTime(Date d) throws JSONException {
        // Times are always written in UTC; a Prefer outlook.timezone header is not read, unlike
        // Graph, which returns times in the requested zone.
        return new JSONObject().put("dateTime", CloudStandIn.format(d, "yyyy-MM-dd'T'HH:mm:ss.0000000"))
                .put("timeZone", "UTC");
    }

    private static String graphReply(String response) {
        return response.equals("tentative") ? "tentativelyAccepted" : response;
    }

    /** An event as the user sees it. */
    JSONObject event(CloudStandIn.Event e, String me) throws JSONException {
        boolean teams = "teamsForBusiness".equals(e.conference);
        String stamp = CloudStandIn.format(e.modified, "yyyy-MM-dd'T'HH:mm:ss.SSS'0000Z'");
        JSONArray attendees = new JSONArray();
        for (String a : e.attendees) {
            attendees.put(new JSONObject().put("type", "required")
                    .put("status", new JSONObject().put("response", graphReply(e.response(a)))
                    .put("time", "0001-01-01T00:00:00Z"))
                    .put("emailAddress", new JSONObject().put("name", cloud.calendar.name(a, e)).put("address", a)));
        }
        JSONObject location = new JSONObject().put("displayName", e.location);
        if (e.roomEmail != null) {
            attendees.put(new JSONObject().put("type", "resource")
                    .put("status", new JSONObject().put("response", graphReply(e.response(e.roomEmail))).put("time", stamp))
                    .put("emailAddress", new JSONObject().put("name", cloud.calendar.name(e.roomEmail, e))
                    .put("address", e.roomEmail)));
            location.put("locationType", "conferenceRoom").put("locationUri", e.roomEmail).put("uniqueId", e.roomEmail)
                    .put("uniqueIdType", "directory");
        } else {
            location.put("locationType", "default").put("uniqueIdType", e.location.isEmpty() ? "unknown" : "private");
            if (!e.location.isEmpty()) {
                location.put("uniqueId", e.location);
            }
        }
        boolean organizer = me.equals(e.organizer);
        // Reminder settings are fixed at 15 minutes and on, every event is a singleInstance with
        // no recurrence, and categories are always empty, whatever was stored or sent.
        return new JSONObject().put("@odata.etag", "W/\"" + e.modified.getTime() + "\"").put("id", e.id)
                .put("createdDateTime", CloudStandIn.format(e.created, "yyyy-MM-dd'T'HH:mm:ss.SSS'0000Z'"))
                .put("lastModifiedDateTime", stamp).put("changeKey", Long.toHexString(e.modified.getTime()))
                .put("categories", new JSONArray()).put("originalStartTimeZone", "UTC").put("originalEndTimeZone", "UTC")
                .put("iCalUId", "040000008200E000" + CloudStandIn.hex(e.id.getBytes(StandardCharsets.UTF_8)))
                .put("reminderMinutesBeforeStart", 15).put("isReminderOn", true)
                .put("hasAttachments", !e.attachments.isEmpty())
                .put("subject", e.subject == null ? "" : e.subject).put("bodyPreview", preview(e.body))
                .put("importance", "normal")
                .put("sensitivity", e.isPrivate ? "private" : "normal").put("isAllDay", e.allDay)
                .put("isCancelled", e.cancelled)
                .put("isOrganizer", organizer).put("responseRequested", true).put("seriesMasterId", JSONObject.NULL)
                .put("showAs", e.showAs).put("type", "singleInstance")
                .put("webLink", "https://outlook.example/calendar/item/" + e.id)
                .put("onlineMeetingUrl", JSONObject.NULL).put("isOnlineMeeting", teams)
                .put("onlineMeetingProvider", teams ? "teamsForBusiness" : "unknown").put("allowNewTimeProposals", true)
                .put("isDraft", false).put("hideAttendees", false)
                .put("responseStatus", new JSONObject().put("response", organizer ? "organizer" : graphReply(e.response(me)))
                        .put("time", "0001-01-01T00:00:00Z"))
                .put("body", new JSONObject().put("contentType", e.body.trim().startsWith("<") ? "html" : "text")
                .put("content", e.body))
                .put("start", dateTime(e.start)).put("end", dateTime(e.end)).put("location", location)
                .put("locations", e.location.isEmpty() ? new JSONArray() : new JSONArray().put(location))
                .put("recurrence", JSONObject.NULL).put("attendees", attendees)
                .put("organizer", new JSONObject().put("emailAddress", new JSONObject()
                        .put("name", cloud.calendar.name(e.organizer, e)).put("address", e.organizer)))
                .put("onlineMeeting", teams ? new JSONObject().put("joinUrl", e.joinUrl) : JSONObject.NULL);
    }

    /** The text of a body: tags dropped, spaces joined, at most 255 characters. */
    static String preview(String body) {
        String text = body.replaceAll("(?s)<(style|script)[^>]*>.*?</\\1>", "").replaceAll("<[^>]*>", " ")
                .replace("&nbsp;", " ")
                .replace("&amp;", "&").replaceAll("[ \\t\\x0B\\f\\r]+", " ").replaceAll(" *\\n *", "\n").trim();
        return text.length() > 255 ? text.substring(0, 255) : text;
    }

    private StandInServer.Reply calendarView(StandInServer.Request r, String me) throws JSONException {
        Date from = CloudStandIn.time(CloudStandIn.param(r, "startDateTime"), null);
        Date to = CloudStandIn.time(CloudStandIn.param(r, "endDateTime"), null);
        if (from == null || to == null) {
            return error(400, "ErrorInvalidParameter",
                    "This request requires a time window specified by the query string parameters StartDateTime and EndDateTime.");
        }
        List<JSONObject> list = new ArrayList<>();
        // Each stored event is returned once as a single instance; there are no series or
        // occurrences, unlike Graph's calendarView, which expands recurring events into their
        // instances.
        for (CloudStandIn.Event e : cloud.calendar.calendar(me, from, to)) {
            list.add(select(event(e, me), CloudStandIn.param(r, "select"), null));
        }
        return page(r, list, 10, 1000, counted(r));
    }

    /** A property of a request body, matching its name ignoring case (Graph's property names are). */
    private static Object prop(JSONObject o, String name) throws JSONException {
        if (o == null) {
            return null;
        }
        for (Iterator<String> it = o.keys(); it.hasNext(); ) {
            String k = it.next();
            if (k.equalsIgnoreCase(name) && !o.isNull(k)) {
                return o.get(k);
            }
        }
        return null;
    }

    private static String text(JSONObject o, String name) throws JSONException {
        Object v = prop(o, name);
        return v == null ? null : String.valueOf(v);
    }

    private static Date when(JSONObject body, String name) throws JSONException {
        Object v = prop(body, name);
        return v instanceof JSONObject
                ? CloudStandIn.time(text((JSONObject) v, "dateTime"), text((JSONObject) v, "timeZone")) : null;
    }

    /** POST /me/events: the user organizes it; a resource attendee (room) accepts when it is free then. */
    private StandInServer.Reply createEvent(StandInServer.Request r, String me) throws JSONException {
        JSONObject b = CloudStandIn.body(r);
        Date start = when(b, "start");
        Date end = when(b, "end");
        if (start == null || end == null || end.before(start)) {
            return error(400, "ErrorInvalidRequest", "The event needs a start and an end, the end not before the start.");
        }
        CloudStandIn.Event e = cloud.calendar.add(me, text(b, "subject"), start, end);
        e.allDay = Boolean.TRUE.equals(prop(b, "isAllDay"));
        JSONObject body = prop(b, "body") instanceof JSONObject ? (JSONObject) prop(b, "body") : null;
        // Only subject, times, all-day, body, sensitivity, showAs, location, attendees and a Teams
        // meeting flag are read from the body; other event properties sent here are ignored,
        // unlike Graph.
        e.body = body != null && text(body, "content") != null ? text(body, "content") : "";
        e.isPrivate = "private".equalsIgnoreCase(text(b, "sensitivity"));
        e.showAs = text(b, "showAs") != null ? text(b, "showAs") : "busy";
        JSONObject location = prop(b, "location") instanceof JSONObject ? (JSONObject) prop(b, "location") : null;
        e.location = location != null && text(location, "displayName") != null ? text(location, "displayName") : "";
        JSONArray attendees = prop(b, "attendees") instanceof JSONArray ? (JSONArray) prop(b, "attendees") : new JSONArray();
        for (int i = 0; i < attendees.length(); i++) {
            JSONObject a = attendees.optJSONObject(i);
            JSONObject address = a == null ? null : (JSONObject) prop(a, "emailAddress");
            String email = CloudStandIn.lower(text(address, "address"));
            if (email == null || email.isEmpty()) {
                continue;
            }
            String name = text(address, "name");
            if ("resource".equalsIgnoreCase(text(a, "type"))) {
                String reply = cloud.calendar.roomReply(email, start, end);
                e.room(email, e.location.isEmpty() && name != null ? name : e.location);
                e.responses.put(email, reply);
            } else if (!e.attendees.contains(email) && !email.equals(me)) {
                e.attendee(email);
            }
            if (name != null && !name.isEmpty()) {
                e.names.put(email, name);
            }
        }
        if (Boolean.TRUE.equals(prop(b, "isOnlineMeeting"))
                && "teamsForBusiness".equalsIgnoreCase(text(b, "onlineMeetingProvider"))) {
            e.conference = "teamsForBusiness";
            e.joinUrl = "https://teams.microsoft.com/l/meetup-join/19%3ameeting_"
                    + CloudStandIn.b64(e.id.getBytes(StandardCharsets.UTF_8))
                    + "%40thread.v2/0?context=%7b%22Tid%22%3a%22" + uuid("tenant") + "%22%7d";
        }
        return StandInServer.Reply.json(201, event(e, me).toString());
    }

    /** PATCH /me/events/{id}: changes the times, subject, body or location given. */
    private StandInServer.Reply updateEvent(StandInServer.Request r, String me, String id) throws JSONException {
        CloudStandIn.Event e = cloud.calendar.find(me, id);
        if (e == null) {
            return noEvent();
        }
        JSONObject b = CloudStandIn.body(r);
        Date start = prop(b, "start") != null ? when(b, "start") : e.start;
        Date end = prop(b, "end") != null ? when(b, "end") : e.end;
        if (start == null || end == null || end.before(start)) {
            return error(400, "ErrorInvalidRequest", "The end of the event must not be before its start.");
        }
        // Only start, end, subject, body content and location display name are applied; attendees,
        // sensitivity, showAs and other properties in the body are ignored, unlike Graph's PATCH.
        e.start = start;
        e.end = end;
        if (text(b, "subject") != null) {
            e.subject = text(b, "subject");
        }
        if (prop(b, "body") instanceof JSONObject && text((JSONObject) prop(b, "body"), "content") != null) {
            e.body = text((JSONObject) prop(b, "body"), "content");
        }
        if (prop(b, "location") instanceof JSONObject && text((JSONObject) prop(b, "location"), "displayName") != null) {
            e.location = text((JSONObject) prop(b, "location"), "displayName");
        }
        e.modified = new Date();
        return StandInServer.Reply.json(event(e, me));
    }

    private StandInServer.Reply attachments(StandInServer.Request r, String me, String id) throws JSONException {
        CloudStandIn.Event e = cloud.calendar.find(me, id);
        if (e == null) {
            return noEvent();
        }
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < e.attachments.size(); i++) {
            String name = e.attachments.get(i);
            // The listed file attachments carry no contentBytes, unlike Graph's fileAttachment;
            // the content is only given by the $value route below, generated from the attachment's
            // name.
            JSONObject a = new JSONObject().put("@odata.type", "#microsoft.graph.fileAttachment")
                    .put("@odata.mediaContentType", CloudFiles.mimeType(name)).put("id", e.id + "-att" + i)
                    .put("lastModifiedDateTime", time(e.modified)).put("name", name)
                    .put("contentType", CloudFiles.mimeType(name))
                    .put("size", CloudFiles.generate(name, "calendar").length).put("isInline", false);
            list.add(select(a, CloudStandIn.param(r, "select"), null));
        }
        return page(r, list, 100, 1000, false);
    }

    private StandInServer.Reply attachment(String me, String id, String attachmentId) throws JSONException {
        CloudStandIn.Event e = cloud.calendar.find(me, id);
        for (int i = 0; e != null && i < e.attachments.size(); i++) {
            if (attachmentId.equals(e.id + "-att" + i)) {
                String name = e.attachments.get(i);
                return CloudStandIn.bytes(CloudFiles.mimeType(name), CloudFiles.generate(name, "calendar"));
            }
        }
        return noEvent();
    }

    /** availabilityView digits by rank: free, workingElsewhere, tentative, busy, oof. */
    private static final String VIEW = "04123";

    /** POST /me/calendar/getSchedule: each person's or room's events in the window and the availability view. */
    private StandInServer.Reply schedule(StandInServer.Request r) throws JSONException {
        JSONObject b = CloudStandIn.body(r);
        Date from = when(b, "startTime");
        Date to = when(b, "endTime");
        JSONArray schedules = prop(b, "schedules") instanceof JSONArray ? (JSONArray) prop(b, "schedules") : null;
        int interval = prop(b, "availabilityViewInterval") == null ? 30
                : CloudStandIn.number(text(b, "availabilityViewInterval"), -1);
        if (from == null || to == null || schedules == null || interval < 5 || interval > 1440 || !to.after(from)) {
            return error(400, "ErrorInvalidParameter", "schedules, startTime, endTime and an interval of 5 to 1440 are needed.");
        }
        JSONArray value = new JSONArray();
        for (int i = 0; i < schedules.length(); i++) {
            String who = CloudStandIn.lower(schedules.getString(i));
            List<CloudStandIn.Event> busy = cloud.calendar.busy(who, from, to);
            JSONArray items = new JSONArray();
            for (CloudStandIn.Event e : busy) {
                items.put(new JSONObject().put("isPrivate", e.isPrivate).put("status", CloudCalendar.status(e, who))
                        .put("subject", e.isPrivate ? "" : e.subject).put("location", e.location).put("isMeeting", true)
                        .put("isRecurring", false).put("isException", false).put("isReminderSet", false)
                        .put("start", dateTime(e.start)).put("end", dateTime(e.end)));
            }
            StringBuilder view = new StringBuilder();
            for (long t = from.getTime(); t < to.getTime(); t += interval * 60000L) {
                Date slotStart = new Date(t);
                Date slotEnd = new Date(Math.min(t + interval * 60000L, to.getTime()));
                int rank = 0;
                for (CloudStandIn.Event e : busy) {
                    if (CloudCalendar.overlaps(e, slotStart, slotEnd)) {
                        rank = Math.max(rank, List.of("free", "workingElsewhere", "tentative", "busy", "oof")
                                .indexOf(CloudCalendar.status(e, who)));
                    }
                }
                view.append(VIEW.charAt(Math.max(rank, 0)));
            }
            // Working hours are always Monday to Friday, 08:00 to 17:00 UTC, for every person or
            // room, unlike Graph, which returns each mailbox's configured hours and time zone.
            value.put(new JSONObject().put("scheduleId", who).put("availabilityView", view.toString())
                    .put("scheduleItems", items)
                    .put("workingHours", new JSONObject()
                    .put("daysOfWeek", new JSONArray(List.of("monday", "tuesday", "wednesday",
                            "thursday", "friday"))).put("startTime", "08:00:00.0000000").put("endTime", "17:00:00.0000000")
                            .put("timeZone", new JSONObject().put("name", "UTC"))));
        }
        return StandInServer.Reply.json(new JSONObject().put("@odata.context", ROOT
                + "/$metadata#Collection(microsoft.graph.scheduleInformation)")
                .put("value", value));
    }
}
