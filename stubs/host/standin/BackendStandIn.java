/*
 * Requests are routed in one synchronized handle method. A host outside the list gives null, and
 * an x-test-mode header of three digits forces that status. Maintenance answers 503 on all hosts
 * except the status host. Version checks, the sign-in token paths, free mode, log blobs, the Zoom
 * login page and the trackpad page need no bearer token. Other calls go to device paths,
 * print-list sessions or a method-plus-path switch, and any call the switch doesn't match goes to
 * the Zoom handler, which gives 404 for an unknown call. Tests fill rooms, devices, jobs,
 * maintenance and the minimum version through the test API, then read the public collections. One
 * counter numbers jobs, sessions, files, scans and meetings, so these ids depend on call order.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's backend: the maker's cloud service that commands MFPs and displays
 * (paths /marvel/v1, /rmi/v1, /metadata/v1, plus /oauth and /mfa passed on to the sign-in
 * stand-in), the maintenance-status file, the log blob store that its SAS URLs point to, and the
 * free-mode ("Go Lite") MFP endpoint named in an MFP's QR code (mfp.example).
 * Each answer is computed from the request and from the tables below (rooms, devices, print jobs,
 * users of the sign-in stand-in); what the app sends is kept (commands, sessions, uploads, ...).
 * Calls that carry a bearer token need one the sign-in stand-in issued and that has not expired
 * (401 otherwise); the user is taken from its claims.
 */
public final class BackendStandIn implements StandInServer.Handler {

    private static final Set<String> HOSTS = Set.of("api.service.example", "api.vendor.example", "backend.example",
            "api.example", "service-api.example", "status.vendor.example", "cloud-api.example", "log-api.example",
            "idp-api.example", "auth-api.example", "debug.service.example", "mfp.example");
    private static final Set<String> MFP_ACTIONS = Set.of("printRelease", "printJobList", "scan", "copy", "printcontent");
    private static final Pattern DEVICE_PATH = Pattern.compile("/marvel/v1/(devices|display)/([^/]+)/(id|message|nfc|restore)");

    /** A workspace (meeting room). */
    public static final class Room {
        public final String id;
        public String name;
        public String email;
        public String category = "";
        /** The workspace (meeting) licence: licenseInfo.isActivated. */
        public boolean licensed;

        Room(String id, String name, boolean licensed) {
            this.id = id;
            this.name = name;
            this.email = id + "@rooms.example";
            this.licensed = licensed;
        }
    }

    /** An MFP ("mfp"), a display agent ("iwbagent") or a check-in point ("checkin"). */
    public static final class Device {
        public final String id;
        public final String type;
        public String name;
        public String roomId;
        public String model;
        public String location = "";
        public String ip = "192.0.2.10";
        public String mac = "";
        /** The NFC tag associated with the device (null: none) and the action it starts. */
        public String nfcTagId;
        public String nfcAction = "";
        /** False: the agent is offline and commands fail with "not connected". */
        public boolean connected = true;
        public String agentVersion = "2.8.0";
        public boolean vcInstalled = true;
        public String serviceStatus = "Installed";
        public boolean meetingInProgress;
        public String meetingId = "";
        public final List<String> joined = new ArrayList<>();

        Device(String id, String type, String name, String roomId) {
            this.id = id;
            this.type = type;
            this.name = name;
            this.roomId = roomId;
            this.model = "mfp".equals(type) ? "MX-0000" : "iwbagent".equals(type) ? "Display Agent" : "Check-in";
        }
    }

    /** A message the app sent to a device (the body as sent), with the signed-in user. */
    public static final class Command {
        public final String deviceId;
        public final String action;
        public final String user;
        public final JSONObject body;

        Command(String deviceId, String action, String user, JSONObject body) {
            this.deviceId = deviceId;
            this.action = action;
            this.user = user;
            this.body = body;
        }

        @Override
        public String toString() {
            return action + " -> " + deviceId + " by " + user + ": " + body;
        }
    }

    /** A print job held for a user until released at an MFP. */
    public static final class PrintJob {
        public final String id;
        public final String owner;
        public final String name;
        public final Date time = new Date();
        /** The MFP that released it, or null while held. */
        public String releasedAt;

        PrintJob(String id, String owner, String name) {
            this.id = id;
            this.owner = owner;
            this.name = name;
        }
    }

    /** A document, link or attachment shown on a display, controlled by its session id. */
    public static final class ContentSession {
        public final String id;
        public final String deviceId;
        public final String user;
        public final JSONObject content;
        public boolean open = true;
        public final List<String> operations = new ArrayList<>();

        ContentSession(String id, String deviceId, String user, JSONObject content) {
            this.id = id;
            this.deviceId = deviceId;
            this.user = user;
            this.content = content;
        }
    }

    /** Bytes the app stored: an uploaded file or a log blob. */
    public static final class StoredFile {
        public final String name;
        public final String contentType;
        public final String owner;
        public final byte[] data;

        StoredFile(String name, String contentType, String owner, byte[] data) {
            this.name = name;
            this.contentType = contentType;
            this.owner = owner;
            this.data = data;
        }
    }

    public final Map<String, Room> rooms = new LinkedHashMap<>();
    public final Map<String, Device> devices = new LinkedHashMap<>();
    public final List<Command> commands = new ArrayList<>();
    public final List<PrintJob> printJobs = new ArrayList<>();
    public final Map<String, ContentSession> contentSessions = new LinkedHashMap<>();
    /** Print-job-list sessions: session id to {device id, user}. */
    public final Map<String, String[]> printSessions = new HashMap<>();
    /** Per user: "email" and "push" subscriptions, each {agentErrors, agentUpdateComplete, agentUpdateReady}. */
    public final Map<String, JSONObject> subscriptions = new HashMap<>();
    /** Push registrations: the app's push device id to its FCM token. */
    public final Map<String, String> pushRegistrations = new LinkedHashMap<>();
    public final Set<String> zoomLinked = new HashSet<>();
    public final List<JSONObject> zoomMeetings = new ArrayList<>();
    /** Files uploaded by id; log blobs by path. */
    public final Map<String, StoredFile> files = new LinkedHashMap<>();
    public final Map<String, StoredFile> blobs = new LinkedHashMap<>();
    /** IdP tokens handed out: token to "user kind". */
    public final Map<String, String> idpTokens = new LinkedHashMap<>();
    /** Check-ins (user, workspace id) and log entries (user: action). */
    public final List<String[]> checkins = new ArrayList<>();
    public final List<String> logEntries = new ArrayList<>();
    /** IdP token lifetime in seconds. */
    public long idpTokenSeconds = 3600;
    private final Map<String, String> sasTokens = new HashMap<>();
    private final Map<String, String[]> zoomStates = new HashMap<>();
    private final Map<String, String> goLiteSessions = new HashMap<>();
    /** When maintenance was switched on (null: off). */
    private Date maintenanceSince;
    private String minimumClientVersion = "3.0.0";
    private int next;

    // ---- test API ----

    public synchronized Room addRoom(String id, String name, boolean licensed) {
        Room r = new Room(id, name, licensed);
        rooms.put(id, r);
        return r;
    }

    /** type: "mfp", "iwbagent" or "checkin"; roomId may be null (device in no workspace). */
    public synchronized Device addDevice(String id, String type, String name, String roomId) {
        Device d = new Device(id, type, name, roomId);
        devices.put(id, d);
        return d;
    }

    /** Holds a print job for a user; returns its id. */
    public synchronized String addPrintJob(String email, String fileName) {
        PrintJob j = new PrintJob("job" + (++next), email, fileName);
        printJobs.add(j);
        return j.id;
    }

    public synchronized List<PrintJob> heldJobs(String email) {
        List<PrintJob> list = new ArrayList<>();
        for (PrintJob j : printJobs) {
            if (j.releasedAt == null && j.owner.equalsIgnoreCase(email)) {
                list.add(j);
            }
        }
        return list;
    }

    /** The commands sent to one device, in order. */
    public synchronized List<Command> commands(String deviceId) {
        List<Command> list = new ArrayList<>();
        for (Command c : commands) {
            if (c.deviceId.equals(deviceId)) {
                list.add(c);
            }
        }
        return list;
    }

    /** While on, every backend call answers 503 with the maintenance-mode headers. */
    public synchronized void maintenance(boolean on) {
        maintenanceSince = on ? new Date() : null;
    }

    /** Client versions below this one get UNSUPPORTED_CLIENT_VERSION from checkVersion. */
    public synchronized void minimumClientVersion(String version) {
        minimumClientVersion = version;
    }

    /** The text of the QR code a free-mode MFP shows: {sessionKey, deviceId, endpoint}. */
    public synchronized String goLiteQr(String deviceId) throws Exception {
        String key = SignInStandIn.randomId();
        goLiteSessions.put(key, deviceId);
        return new JSONObject().put("sessionKey", key).put("deviceId", deviceId)
                .put("endpoint", "https://mfp.example/devices/" + deviceId).toString();
    }

    // ---- requests ----

    @Override
    public synchronized StandInServer.Reply handle(StandInServer.Request r) throws Exception {
        if (!HOSTS.contains(r.host)) {
            return null;
        }
        String testMode = r.header("x-test-mode");
        if (testMode != null && testMode.matches("\\d{3}")) {
            StandInServer.Reply injected = error(Integer.parseInt(testMode), testMode, "x-test-mode " + testMode);
            return "503".equals(testMode) ? maintenanceHeaders(injected) : injected;
        }
        if (maintenanceSince != null && !r.host.equals("status.vendor.example")) {
            return maintenanceHeaders(error(503, "503", "The service is under maintenance"));
        }
        String path = r.path;
        if (path.equals("/maintenance_info.json")) {
            return maintenanceInfo();
        }
        if (path.equals("/rmi/v1/checkVersion")) {
            return checkVersion(r);
        }
        if (path.equals("/oauth/token") || path.equals("/mfa/token")) {
            return SignInStandIn.current.token(r);
        }
        if (r.host.equals("mfp.example")) {
            return goLite(r, json(r));
        }
        if (path.startsWith("/logs/")) {
            return blob(r);
        }
        if (path.equals("/rmi/v1/auth/zoom/authorize")) {
            return zoomAuthorize(r);
        }
        if (path.startsWith("/trackpad/")) {
            return new StandInServer.Reply(200, "text/html", ("<html><body>Trackpad " + path.substring(10)
                    + "</body></html>").getBytes(StandardCharsets.UTF_8));
        }
        JSONObject who = SignInStandIn.verify(SignInStandIn.bearer(r));
        if (who == null) {
            return error(401, "401", "Unauthorized");
        }
        String user = who.optString(SignInStandIn.claim("email"));
        JSONObject body = json(r);
        Matcher m = DEVICE_PATH.matcher(path);
        if (m.matches()) {
            String id = StandInServer.Forms.decode(m.group(2));
            switch (m.group(3)) {
                case "id":
                    return deviceDetails(id);
                case "message":
                    return message(id, user, body);
                case "nfc":
                    return associateTag(who, devices.get(id), body.optString("nfcId"), body.optString("action"));
                default:
                    return restore(id, user, body);
            }
        }
        if (path.startsWith("/metadata/v1/session/")) {
            return printSession(path.substring("/metadata/v1/session/".length()));
        }
        switch (r.method + " " + path) {
            case "GET /marvel/v1/install-status":
                return StandInServer.Reply.json(new JSONObject().put("mfpagent",
                        devices.values().stream().anyMatch(d -> "mfp".equals(d.type))));
            case "POST /rmi/v1/token":
                return idpToken(who, body);
            case "GET /marvel/v1/devices/list":
                return deviceList(r);
            case "POST /marvel/v1/roomsdata/list":
            case "POST /rmi/v1/rooms/list":
                JSONArray list = new JSONArray();
                for (Room room : rooms.values()) {
                    list.put(roomJson(room, path.startsWith("/rmi")));
                }
                return StandInServer.Reply.json(list);
            case "POST /marvel/v1/device":
                return "checkin".equals(r.param("type")) ? checkinTag(who, body) : error(400, "400", "Unknown device type");
            case "PUT /rmi/v1/userData/cardnumber":
                return setCardNumber(user, body.optString("cardNumber").trim());
            case "GET /rmi/v1/userData/cardnumber":
                return StandInServer.Reply.json(new JSONObject().put("cardNumber", SignInStandIn.current.user(user).cardNumber));
            case "POST /marvel/v1/log":
                logEntries.add(user + ": " + body.optString("action"));
                return StandInServer.Reply.json(new JSONObject().put("message", "Logged " + body.optString("action")));
            case "GET /marvel/v1/subscriptions/me":
            case "PUT /marvel/v1/subscriptions/me":
                return subscriptions(r.method, user, body);
            case "POST /marvel/v1/registertonotificationhub":
                return registerPush(body);
            case "POST /marvel/v1/generateBlobSasUrl":
                return blobSasUrl(body);
            case "POST /marvel/v1/files":
                return upload(r, user);
            case "GET /rmi/v1/users":
                JSONArray users = new JSONArray();
                for (SignInStandIn.User u : SignInStandIn.current.users()) {
                    users.put(new JSONObject().put("userInfo", new JSONObject().put("email", u.email).put("userName", u.name)));
                }
                return StandInServer.Reply.json(users);
            default:
                return zoom(r.method + " " + path, user, body);
        }
    }

    // ---- devices and rooms ----

    private StandInServer.Reply deviceDetails(String id) throws Exception {
        Device d = find(id);
        if (d == null) {
            return error(400, "21", "No device is configured for " + id);
        }
        if (d.roomId == null || !rooms.containsKey(d.roomId)) {
            return error(400, "23", "The device is not associated to a workspace");
        }
        return StandInServer.Reply.json(new JSONArray().put(deviceJson(d)));
    }

    /** A device by its id, its NFC tag id or its MAC address. */
    private Device find(String id) {
        for (Device d : devices.values()) {
            if (d.id.equalsIgnoreCase(id) || id.equalsIgnoreCase(d.nfcTagId) || (!d.mac.isEmpty() && d.mac.equalsIgnoreCase(id))) {
                return d;
            }
        }
        return null;
    }

    private StandInServer.Reply deviceList(StandInServer.Request r) throws Exception {
        String workspaceId = r.param("workspaceId");
        boolean mip = "true".equals(r.param("mip"));
        JSONArray list = new JSONArray();
        for (Device d : devices.values()) {
            boolean wanted = workspaceId != null ? workspaceId.equals(d.roomId)
                    : d.type.equals(r.param("type")) && (!mip || d.meetingInProgress);
            if (wanted) {
                list.put(deviceJson(d));
            }
        }
        return StandInServer.Reply.json(list);
    }

    private JSONObject deviceJson(Device d) throws Exception {
        Room room = d.roomId == null ? null : rooms.get(d.roomId);
        JSONObject agent = new JSONObject().put("name", d.name);
        if (room != null) {
            agent.put("workSpaceName", room.name).put("workSpaceId", room.id).put("email", room.email)
                    .put("licenseInfo", new JSONObject().put("isActivated", room.licensed));
        }
        JSONObject props = new JSONObject().put("deviceType", d.type).put("ipAddress", d.ip).put("agentInfo", agent)
                .put("deviceInfo", new JSONObject().put("ModelName", d.model).put("Location", d.location).put("NetworkAddress", d.ip));
        if (d.nfcTagId != null) {
            props.put("nfcInfo", new JSONObject().put(d.nfcTagId, new JSONObject().put("action", d.nfcAction)));
        }
        JSONObject meeting = new JSONObject().put("meetingInProgress", String.valueOf(d.meetingInProgress))
                .put("meetingId", d.meetingId).put("version", d.agentVersion)
                .put("vcInstallationStatus", String.valueOf(d.vcInstalled)).put("serviceStatus", d.serviceStatus);
        JSONObject agentState = new JSONObject().put("meetingClient", meeting);
        return new JSONObject().put("deviceId", d.id).put("tags", new JSONObject().put("marvelProperties", props))
                .put("agentState", agentState)
                .put("properties", new JSONObject().put("reported", new JSONObject().put("agentState", agentState)));
    }

    private JSONObject roomJson(Room room, boolean full) throws Exception {
        boolean allTagged = true;
        boolean checkin = false;
        for (Device d : devices.values()) {
            if (room.id.equals(d.roomId)) {
                allTagged &= d.nfcTagId != null;
                checkin |= "checkin".equals(d.type) && d.nfcTagId != null;
            }
        }
        JSONObject j = new JSONObject().put("id", room.id)
                .put("NFCInfo", new JSONObject().put("isConfigured", allTagged))
                .put("connectedDevices", new JSONObject().put("nfc", new JSONObject().put("isExists", checkin)));
        if (full) {
            j.put("spaceInfo", new JSONObject().put("name", room.name).put("email", room.email).put("category", room.category))
                    .put("licenseInfo", new JSONObject().put("isActivated", room.licensed));
        }
        return j;
    }

    /** CheckinNfcTask: the tag becomes the workspace's check-in point. */
    private StandInServer.Reply checkinTag(JSONObject who, JSONObject body) throws Exception {
        Room room = rooms.get(body.optString("workspaceId"));
        if (room == null) {
            return error(400, "17", "Unknown workspace");
        }
        Device point = devices.get("checkin-" + room.id);
        if (point == null) {
            point = addDevice("checkin-" + room.id, "checkin", room.name + " check-in", room.id);
        }
        return associateTag(who, point, body.optString("nfcId"), "checkin");
    }

    /** UpdateNfcTask and check-in tags: needs an administrator role ("BA" or "BA user"). */
    private StandInServer.Reply associateTag(JSONObject who, Device d, String nfcId, String action) throws Exception {
        String role = who.optString(SignInStandIn.claim("role"));
        if (!role.equalsIgnoreCase("BA") && !role.equalsIgnoreCase("BA user")) {
            return error(403, "403", "Only administrators associate NFC tags");
        }
        if (d == null) {
            return error(400, "21", "Unknown device");
        }
        if (nfcId.isEmpty()) {
            return error(400, "20", "NFC data is empty");
        }
        Device owner = find(nfcId);
        if (owner != null && owner != d) {
            return error(409, "22", "The NFC tag is already associated with " + owner.name);
        }
        d.nfcTagId = nfcId;
        d.nfcAction = action;
        return StandInServer.Reply.json(new JSONObject().put("message", "NFC tag associated").put("deviceId", d.id).put("nfcId", nfcId));
    }

    // ---- device messages ----

    private StandInServer.Reply message(String id, String user, JSONObject body) throws Exception {
        Device d = devices.get(id);
        if (d == null) {
            return error(400, "21", "Unknown device " + id);
        }
        String action = body.optString("action");
        commands.add(new Command(d.id, action, user, body));
        if (action.equals("checkin")) {
            Room room = rooms.get(d.roomId);
            if (room == null) {
                return error(400, "23", "The device is not associated to a workspace");
            }
            checkins.add(new String[] {user, room.id});
            return ok("Checked in to " + room.name);
        }
        boolean mfpAction = MFP_ACTIONS.contains(action);
        boolean displayAction = action.equals("showcontent") || action.equals("remote-trackpad-start")
                || action.startsWith("sm-") || action.startsWith("ps-");
        if (!mfpAction && !displayAction) {
            return error(400, "55", "Unsupported device action " + action);
        }
        if (!d.type.equals(mfpAction ? "mfp" : "iwbagent")) {
            return error(400, "38", "Unsupported device type " + d.type);
        }
        if (!d.connected) {
            if (mfpAction) {
                return StandInServer.Reply.json(400, new JSONObject().put("errorCode", "36").put("agentName", d.name).toString());
            }
            JSONObject down = new JSONObject().put("error", true).put("errorCode", "101").put("agentName", d.name);
            return StandInServer.Reply.json(new JSONObject(down.toString()).put("result", new JSONArray().put(down)));
        }
        JSONObject settings = body.optJSONObject("settings") == null ? new JSONObject() : body.getJSONObject("settings");
        switch (action) {
            case "printJobList":
                String sid = "print-" + (++next);
                printSessions.put(sid, new String[] {d.id, user});
                return StandInServer.Reply.json(new JSONObject().put("sessionId", sid));
            case "printRelease":
                String jobIds = settings.optString("jobId", "all");
                int released = 0;
                for (PrintJob j : heldJobs(user)) {
                    if (jobIds.equals("all") || List.of(jobIds.split(",")).contains(j.id)) {
                        j.releasedAt = d.id;
                        released++;
                    }
                }
                return ok(released + " print job(s) released at " + d.name);
            case "scan":
            case "copy":
                return StandInServer.Reply.json(new JSONObject().put("message", action + " job sent to " + d.name)
                        .put("jobId", action + (++next)));
            case "showcontent":
            case "printcontent":
                return content(d, user, body.optJSONArray("contentInfo"));
            case "remote-trackpad-start":
                ContentSession pad = open(d, user, new JSONObject().put("type", action));
                return StandInServer.Reply.json(new JSONObject().put("docId", "https://service-api.example/trackpad/" + pad.id));
            default:
                return meeting(d, user, action, settings);
        }
    }

    /** showcontent / printcontent: opens a session per new item, or operates on an open session. */
    private StandInServer.Reply content(Device d, String user, JSONArray items) throws Exception {
        JSONArray result = new JSONArray();
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            JSONObject answer = new JSONObject();
            if (item.has("sessionId")) {
                ContentSession s = contentSessions.get(item.getString("sessionId"));
                answer.put("sessionId", item.getString("sessionId"));
                if (s == null || !s.open || !s.deviceId.equals(d.id)) {
                    answer.put("error", true).put("errorCode", "95").put("errorStr", "No open session " + item.getString("sessionId"));
                } else {
                    String type = item.optString("type");
                    s.operations.add(type);
                    s.open = !(type.equals("close") || type.contains("exit"));
                    answer.put("error", false);
                }
            } else if (item.has("otp")) {
                answer.put("error", false);
            } else {
                ContentSession s = open(d, user, item);
                answer.put("sessionId", s.id).put("error", false);
                if (item.has("docid")) {
                    answer.put("docId", item.getString("docid"));
                }
                if (item.has("attachmentId")) {
                    answer.put("attachmentId", item.getString("attachmentId"));
                }
            }
            result.put(answer);
        }
        return StandInServer.Reply.json(new JSONObject().put("result", result).put("agentVersion", d.agentVersion));
    }

    private ContentSession open(Device d, String user, JSONObject content) {
        ContentSession s = new ContentSession("session-" + (++next), d.id, user, content);
        contentSessions.put(s.id, s);
        return s;
    }

    /** The sm-* (meeting client) and ps-* (pen software) actions. */
    private StandInServer.Reply meeting(Device d, String user, String action, JSONObject settings) throws Exception {
        String meetingId = settings.optString("meetingId");
        JSONObject answer = new JSONObject().put("error", false).put("vcInstallationStatus", d.vcInstalled);
        switch (action) {
            case "sm-smcinfo":
                return StandInServer.Reply.json(answer.put("smcinfo", new JSONObject().put("meetingInProgress", d.meetingInProgress)
                        .put("meetingId", d.meetingId).put("joinedMembers", new JSONArray(d.joined))));
            case "sm-smcstart":
                if (d.meetingInProgress && !d.meetingId.equals(meetingId)) {
                    return meetingError(answer, "134", "The room is busy with another meeting");
                }
                d.meetingInProgress = true;
                d.meetingId = meetingId;
                d.joined.clear();
                d.joined.add(user);
                break;
            case "sm-smcjoin":
                if (!d.meetingInProgress) {
                    return meetingError(answer, "135", "No meeting is running");
                }
                if (!d.meetingId.equals(meetingId)) {
                    return meetingError(answer, "130", "Another meeting is running");
                }
                if (!d.joined.contains(user)) {
                    d.joined.add(user);
                }
                break;
            case "sm-smcend":
            case "sm-smcleave":
                if (!d.meetingInProgress) {
                    return meetingError(answer, "135", "No meeting is running");
                }
                d.joined.remove(user);
                if (action.equals("sm-smcend") || d.joined.isEmpty()) {
                    d.meetingInProgress = false;
                    d.meetingId = "";
                    d.joined.clear();
                }
                answer.put("meetingEnded", !d.meetingInProgress);
                break;
            default:
                break;
        }
        return StandInServer.Reply.json(answer.put("message", action + " sent to " + d.name));
    }

    private static StandInServer.Reply meetingError(JSONObject answer, String code, String text) throws Exception {
        return StandInServer.Reply.json(answer.put("error", true).put("errorCode", code).put("errorMessage", text));
    }

    /** DefaultInputSwitchTask: closes the display's sessions (unless only switching) and restores its input. */
    private StandInServer.Reply restore(String id, String user, JSONObject body) throws Exception {
        Device d = devices.get(id);
        if (d == null || !d.type.equals("iwbagent")) {
            return error(400, "38", "Not a display: " + id);
        }
        if (!d.connected) {
            return StandInServer.Reply.json(400, new JSONObject().put("errorCode", "101")
                    .put("params", new JSONObject().put("agentName", d.name)).toString());
        }
        commands.add(new Command(d.id, "restore", user, body));
        int closed = 0;
        if (!"false".equals(body.optString("isCloseAllDocuments"))) {
            for (ContentSession s : contentSessions.values()) {
                if (s.open && s.deviceId.equals(d.id)) {
                    s.open = false;
                    closed++;
                }
            }
        }
        return ok("Input of " + d.name + " restored, " + closed + " document(s) closed");
    }

    /** PrintFilesPoolingTask: the held jobs of the user who asked for the list at that MFP. */
    private StandInServer.Reply printSession(String sid) throws Exception {
        String[] s = printSessions.get(sid);
        if (s == null) {
            return error(404, "404", "Unknown session " + sid);
        }
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        JSONArray jobs = new JSONArray();
        for (PrintJob j : heldJobs(s[1])) {
            jobs.put(new JSONObject().put("ID", j.id)
                    .put("Properties", new JSONObject().put("Name", j.name).put("JobTime", f.format(j.time))));
        }
        return StandInServer.Reply.json(jobs);
    }

    // ---- user data ----

    /** GetUserIdpToken, GetAndStoreIdpToken, GetIdpToken: a Graph / Google / storage token for the sign-in. */
    private StandInServer.Reply idpToken(JSONObject who, JSONObject body) throws Exception {
        String userid = body.optString("userid");
        if (!userid.isEmpty() && !userid.equals(who.optString("sub"))) {
            return error(403, "403", "userid does not match the token");
        }
        String kind = who.optString("idp", "none");
        if (kind.equals("none")) {
            return error(400, "400", "The sign-in has no identity provider token");
        }
        long expiresAt = System.currentTimeMillis() + idpTokenSeconds * 1000;
        String token = "idp-" + kind + "-" + SignInStandIn.randomId();
        if (kind.equals("microsoft")) {
            // Graph tokens are JWTs; the app reads the granted scopes (scp) from the payload
            JSONObject claims = new JSONObject().put("aud", "https://graph.microsoft.com")
                    .put("upn", who.optString(SignInStandIn.claim("email"))).put("scp", who.optString("idp_scope"))
                    .put("exp", expiresAt / 1000);
            token = "idp-" + SignInStandIn.b64("{\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                    + SignInStandIn.b64(claims.toString().getBytes(StandardCharsets.UTF_8)) + "." + SignInStandIn.randomId();
        }
        idpTokens.put(token, who.optString(SignInStandIn.claim("email")) + " " + kind);
        JSONObject answer = new JSONObject().put("access_token", token).put("token_type", "Bearer");
        if (kind.equals("google")) {
            answer.put("expiry_date", expiresAt);
        } else {
            answer.put("expires_in", idpTokenSeconds);
        }
        return StandInServer.Reply.json(answer);
    }

    /** SetCardNumberTask: 4 to 32 characters, not registered to another user; "" deletes it. */
    private StandInServer.Reply setCardNumber(String user, String number) throws Exception {
        String error = "";
        if (!number.isEmpty() && (number.length() < 4 || number.length() > 32)) {
            error = "invalid length";
        }
        for (SignInStandIn.User u : SignInStandIn.current.users()) {
            if (!number.isEmpty() && number.equals(u.cardNumber) && !u.email.equalsIgnoreCase(user)) {
                error = "conflict";
            }
        }
        if (error.isEmpty()) {
            SignInStandIn.current.user(user).cardNumber = number;
        }
        return StandInServer.Reply.json(new JSONObject().put("result",
                new JSONObject().put("error", !error.isEmpty()).put("errorStr", error)));
    }

    private StandInServer.Reply subscriptions(String method, String user, JSONObject body) throws Exception {
        JSONObject mine = subscriptions.get(user);
        if (mine == null) {
            mine = new JSONObject();
            for (String type : new String[] {"email", "push"}) {
                mine.put(type, new JSONObject().put("agentErrors", "disabled").put("agentUpdateComplete", "disabled")
                        .put("agentUpdateReady", "disabled"));
            }
            subscriptions.put(user, mine);
        }
        if (method.equals("GET")) {
            JSONArray list = new JSONArray();
            for (String type : new String[] {"email", "push"}) {
                list.put(new JSONObject().put("type", type).put("event_options", mine.getJSONObject(type)));
            }
            return StandInServer.Reply.json(new JSONObject().put("subscriptions", list));
        }
        String type = body.optString("type");
        JSONObject options = body.optJSONObject("event_options");
        if (!mine.has(type) || options == null) {
            return error(400, "400", "type and event_options are required");
        }
        JSONObject results = new JSONObject();
        boolean valid = true;
        for (Iterator<String> keys = options.keys(); keys.hasNext(); ) {
            String key = keys.next();
            String value = options.getString(key);
            if (mine.getJSONObject(type).has(key) && (value.equals("enabled") || value.equals("disabled"))) {
                mine.getJSONObject(type).put(key, value);
                results.put(key, value);
            } else {
                valid = false;
            }
        }
        return StandInServer.Reply.json(new JSONObject().put("result", new JSONArray().put(new JSONObject()
                .put("type", type).put("status", valid ? "success" : "failed").put("eventResults", results))));
    }

    private StandInServer.Reply registerPush(JSONObject body) throws Exception {
        String deviceId = body.optString("deviceId");
        String token = body.optString("fcmV1RegistrationId");
        if (deviceId.isEmpty() || token.isEmpty()) {
            return error(400, "400", "deviceId and fcmV1RegistrationId are required");
        }
        pushRegistrations.put(deviceId, token);
        return StandInServer.Reply.json(new JSONObject().put("deviceId", deviceId).put("registrationId", "reg-" + deviceId));
    }

    // ---- files and logs ----

    /** UploadFileTask: the body is the file, x-file-name its URL-encoded name. */
    private StandInServer.Reply upload(StandInServer.Request r, String user) throws Exception {
        String name = r.header("x-file-name");
        if (r.body.length == 0 || name == null) {
            return error(400, "400", "A file body and x-file-name are required");
        }
        String id = "file-" + (++next);
        files.put(id, new StoredFile(StandInServer.Forms.decode(name), r.header("Content-Type"), user, r.body));
        return StandInServer.Reply.json(new JSONObject().put("fileId", id).put("size", r.body.length));
    }

    /** GetLogUrlTask: a SAS URL on the log blob store for one file. */
    private StandInServer.Reply blobSasUrl(JSONObject body) throws Exception {
        String deviceId = body.optString("deviceId");
        String file = body.optString("filename");
        if (deviceId.isEmpty() || file.isEmpty()) {
            return error(400, "18", "deviceId and filename are required");
        }
        String path = "/logs/" + SignInStandIn.enc(deviceId) + "/" + SignInStandIn.enc(file);
        String token = "sp=cw&sig=" + SignInStandIn.randomId();
        sasTokens.put(path, token);
        return StandInServer.Reply.json(new JSONObject().put("token", token).put("hostname", "log-api.example")
                .put("pathname", path).put("uri", "https://log-api.example" + path + "?" + token));
    }

    /** SendLogFileTask: a block-blob PUT to a SAS URL handed out before. */
    private StandInServer.Reply blob(StandInServer.Request r) throws Exception {
        if (!r.method.equals("PUT") || !r.query.equals(sasTokens.get(r.path)) || !"BlockBlob".equals(r.header("x-ms-blob-type"))) {
            return error(403, "403", "AuthenticationFailed");
        }
        blobs.put(r.path, new StoredFile(r.path.substring(r.path.lastIndexOf('/') + 1), r.header("Content-Type"), null, r.body));
        return new StandInServer.Reply(201, null, null);
    }

    // ---- Zoom ----

    private StandInServer.Reply zoom(String call, String user, JSONObject body) throws Exception {
        switch (call) {
            case "GET /rmi/v1/auth/zoom/linkStatus":
                return StandInServer.Reply.json(new JSONObject().put("configured", zoomLinked.contains(user)));
            case "POST /rmi/v1/auth/zoom/loginUrl":
                String state = SignInStandIn.randomId();
                zoomStates.put(state, new String[] {user, body.optString("clientUrl")});
                return StandInServer.Reply.json(new JSONObject().put("loginUrl",
                        "https://backend.example/rmi/v1/auth/zoom/authorize?state=" + state));
            case "POST /rmi/v1/auth/zoom/revoke":
                boolean was = zoomLinked.remove(user);
                return StandInServer.Reply.json(new JSONObject().put("revoked", was).put("configured", false));
            case "GET /rmi/v1/auth/zoom/token":
                if (!zoomLinked.contains(user)) {
                    return error(404, "404", "No Zoom account linked");
                }
                return StandInServer.Reply.json(new JSONObject().put("token", "zoom-" + SignInStandIn.randomId())
                        .put("zoomId", "zoom-" + Integer.toHexString(user.hashCode())));
            case "POST /rmi/v1/proxy/zoom/users/me/meetings":
                if (!zoomLinked.contains(user)) {
                    return error(400, "400", "No Zoom account linked");
                }
                long id = 810000000L + (++next);
                JSONObject meeting = new JSONObject().put("id", id).put("topic", body.optString("topic"))
                        .put("start_time", body.optString("start_time")).put("duration", body.optInt("duration"))
                        .put("timezone", body.optString("timezone")).put("host_email", user)
                        .put("join_url", "https://zoom.us/j/" + id + "?pwd=" + SignInStandIn.randomId());
                zoomMeetings.add(meeting);
                return StandInServer.Reply.json(meeting);
            default:
                return error(404, "404", "Not found: " + call);
        }
    }

    /** The Zoom login page the browser opens: links the account and returns to the app's callback URI as given. */
    private StandInServer.Reply zoomAuthorize(StandInServer.Request r) {
        String[] s = zoomStates.remove(String.valueOf(r.param("state")));
        if (s == null) {
            return new StandInServer.Reply(400, "text/plain", "unknown state".getBytes(StandardCharsets.UTF_8));
        }
        zoomLinked.add(s[0]);
        String back = r.param("redirect_uri") != null ? r.param("redirect_uri") : s[1];
        // back to the client URL as the app sent it: the app compares the callback with it literally
        return new StandInServer.Reply(302, null, null).header("Location", back);
    }

    // ---- free mode (the MFP's own endpoint from its QR code) ----

    private StandInServer.Reply goLite(StandInServer.Request r, JSONObject body) throws Exception {
        Matcher m = Pattern.compile("/devices/([^/]+)/(job|device_info)").matcher(r.path);
        String deviceId = m.matches() ? m.group(1) : "";
        Device d = devices.get(deviceId);
        if (d == null || !deviceId.equals(goLiteSessions.get(body.optString("sessionKey")))
                || !deviceId.equals(body.optString("deviceId"))) {
            return error(403, "403", "Invalid session key");
        }
        if (m.group(2).equals("device_info")) {
            return StandInServer.Reply.json(new JSONObject().put("device_info",
                    new JSONObject().put("model_name", d.model).put("name", d.name).put("device_id", d.id)));
        }
        String action = body.optString("action");
        if (!action.equals("scan") && !action.equals("copy")) {
            return error(400, "55", "Unsupported action " + action);
        }
        commands.add(new Command(d.id, action, "free:" + body.optString("serialNumber"), body));
        return StandInServer.Reply.json(new JSONObject().put("message", action + " job accepted by " + d.name)
                .put("jobId", action + (++next)));
    }

    // ---- version and maintenance ----

    private StandInServer.Reply checkVersion(StandInServer.Request r) throws Exception {
        String version = r.header("client-version");
        if (version == null || r.header("client-type") == null) {
            return error(400, "400", "client-type and client-version are required");
        }
        if (compareVersions(version, minimumClientVersion) < 0) {
            return StandInServer.Reply.json(400, new JSONObject().put("statusCode", "400")
                    .put("error-type", "UNSUPPORTED_CLIENT_VERSION")
                    .put("message", "Client version " + version + " is below " + minimumClientVersion).toString());
        }
        return StandInServer.Reply.json(new JSONObject().put("message", "Client version " + version + " is supported"));
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? Integer.parseInt(x[i].replaceAll("\\D", "0")) : 0,
                    i < y.length ? Integer.parseInt(y[i].replaceAll("\\D", "0")) : 0);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /** The status file: the maintenance window (two hours from when it was switched on), or mode NONE. */
    private StandInServer.Reply maintenanceInfo() throws Exception {
        boolean on = maintenanceSince != null;
        JSONObject info = new JSONObject().put("maintenance-mode", on ? "MAINTENANCE" : "NONE")
                .put("maintenance-slot", on ? "1" : "").put("startdatetime", on ? window(0) : "")
                .put("enddatetime", on ? window(2) : "");
        return StandInServer.Reply.json(new JSONObject().put("maintenance-info", info.toString()));
    }

    private StandInServer.Reply maintenanceHeaders(StandInServer.Reply reply) {
        Date since = maintenanceSince == null ? new Date() : maintenanceSince;
        return reply.header("maintenance-mode", "MAINTENANCE").header("maintenance-slot", "1")
                .header("startdatetime", window(since, 0)).header("enddatetime", window(since, 2));
    }

    private String window(int hours) {
        return window(maintenanceSince, hours);
    }

    private static String window(Date since, int hours) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(since.getTime() + hours * 3600000L));
    }

    // ---- helpers ----

    private static JSONObject json(StandInServer.Request r) {
        try {
            return new JSONObject(r.text());
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    private static StandInServer.Reply ok(String message) throws Exception {
        return StandInServer.Reply.json(new JSONObject().put("error", false).put("message", message));
    }

    private static StandInServer.Reply error(int status, String code, String message) throws Exception {
        return StandInServer.Reply.json(status, new JSONObject().put("errorCode", code).put("statusCode", String.valueOf(status))
                .put("message", message).toString());
    }
}
