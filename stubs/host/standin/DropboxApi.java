package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the Dropbox API v2 calls the app makes, over the tree "dropbox":
 * files/list_folder (+ /continue, limit, cursor, has_more), files/get_metadata,
 * files/search_v2 (+ /continue_v2, by name) on api.dropboxapi.com, and files/download
 * (Dropbox-API-Arg) on content.dropboxapi.com. Paths are "" (root), "/a/b" (any case) or "id:...".
 */
final class DropboxApi implements CloudStandIn.Api {

    private final CloudStandIn cloud;

    DropboxApi(CloudStandIn cloud) {
        this.cloud = cloud;
    }

    static String id(CloudFiles.Node n) {
        return "id:" + CloudStandIn.b64(n.digest()).substring(0, 22);
    }

    @Override
    public StandInServer.Reply handle(StandInServer.Request r, String me) throws Exception {
        if (me == null) {
            return error(401, "invalid_access_token/", new JSONObject().put(".tag", "invalid_access_token"));
        }
        String call = r.host + " " + r.path;
        if (!r.method.equals("POST")) {
            return new StandInServer.Reply(405, "text/plain", "Only POST is allowed".getBytes(StandardCharsets.UTF_8));
        }
        if (call.equals("content.dropboxapi.com /2/files/download")) {
            String arg = r.header("Dropbox-API-Arg") != null ? r.header("Dropbox-API-Arg") : CloudStandIn.param(r, "arg");
            JSONObject a = arg == null ? null : new JSONObject(arg);
            CloudFiles.Node n = a == null ? null : find(a.optString("path"));
            if (n == null || n.folder()) {
                String tag = n == null ? "not_found" : "not_file";
                return error(409, "path/" + tag + "/", pathError(tag));
            }
            return CloudStandIn.bytes("application/octet-stream", n.content())
                    .header("Dropbox-API-Result", metadata(n).toString());
        }
        JSONObject b = CloudStandIn.body(r);
        if (b == null) {
            return badCall("request body could not be decoded as JSON");
        }
        switch (call) {
            case "api.dropboxapi.com /2/files/list_folder": {
                CloudFiles.Node n = find(b.optString("path"));
                if (n == null || !n.folder()) {
                    String tag = n == null ? "not_found" : "not_folder";
                    return error(409, "path/" + tag + "/", pathError(tag));
                }
                int limit = cloud.pageSize(b.has("limit") ? String.valueOf(b.optInt("limit")) : null, 2000, 2000);
                return listing("list", id(n), b.optBoolean("recursive") ? "r" : "", 0, limit);
            }
            case "api.dropboxapi.com /2/files/list_folder/continue":
            case "api.dropboxapi.com /2/files/search/continue_v2": {
                String[] c = cursor(b.optString("cursor"));
                if (c == null) {
                    return error(409, "reset/", new JSONObject().put(".tag", "reset"));
                }
                return listing(c[0], c[1], c[2], Integer.parseInt(c[3]), Integer.parseInt(c[4]));
            }
            case "api.dropboxapi.com /2/files/get_metadata": {
                String path = b.optString("path");
                if (path.isEmpty()) {
                    return badCall("path: The root folder is unsupported.");
                }
                CloudFiles.Node n = find(path);
                return n == null ? error(409, "path/not_found/", pathError("not_found"))
                        : StandInServer.Reply.json(metadata(n).put("has_explicit_shared_members", false));
            }
            case "api.dropboxapi.com /2/files/search_v2": {
                String query = b.optString("query");
                if (query.isEmpty()) {
                    return badCall("query: must not be empty");
                }
                JSONObject options = b.optJSONObject("options") == null ? new JSONObject() : b.getJSONObject("options");
                CloudFiles.Node under = find(options.optString("path"));
                if (under == null) {
                    return error(409, "path/not_found/", pathError("not_found"));
                }
                String max = options.has("max_results") ? String.valueOf(options.optInt("max_results")) : null;
                int limit = cloud.pageSize(max, 100, 1000);
                return listing("search", id(under), query, 0, limit);
            }
            default:
                return badCall("unknown function " + r.path);
        }
    }

    private static StandInServer.Reply error(int status, String summary, JSONObject error) throws JSONException {
        return StandInServer.Reply.json(status, new JSONObject().put("error_summary", summary)
                .put("error", error).toString());
    }

    /** Dropbox answers a malformed call with 400 and plain text. */
    private static StandInServer.Reply badCall(String what) {
        byte[] text = ("Error in call to API function: " + what).getBytes(StandardCharsets.UTF_8);
        return new StandInServer.Reply(400, "text/plain", text);
    }

    private static JSONObject pathError(String tag) throws JSONException {
        return new JSONObject().put(".tag", "path").put("path", new JSONObject().put(".tag", tag));
    }

    private CloudFiles.Node find(String path) {
        CloudFiles.Node root = cloud.files.root("dropbox");
        // Dropbox asks for the root as an empty string and rejects "/" with a 400 error, but this
        // lookup also takes "/" as the root.
        if (path.isEmpty() || path.equals("/")) {
            return root;
        }
        for (CloudFiles.Node n : root.tree()) {
            String p = "/" + n.rel;
            if (path.startsWith("id:") ? id(n).equals(path) : p.equalsIgnoreCase(path.replaceFirst("/$", ""))) {
                return n;
            }
        }
        return null;
    }

    JSONObject metadata(CloudFiles.Node n) throws JSONException {
        JSONObject j = new JSONObject().put(".tag", n.folder() ? "folder" : "file").put("name", n.name()).put("id", id(n))
                .put("path_lower", "/" + n.rel.toLowerCase(Locale.ROOT)).put("path_display", "/" + n.rel);
        if (!n.folder()) {
            String time = CloudStandIn.format(n.modified(), "yyyy-MM-dd'T'HH:mm:ss'Z'");
            j.put("client_modified", time).put("server_modified", time)
                    .put("rev", CloudStandIn.hex(n.digest()).substring(0, 15))
                    .put("size", n.size()).put("is_downloadable", true);
        }
        return j;
    }

    /** A listing ("list": a folder's entries, "search": matches below it) from offset on; the cursor holds the rest. */
    private StandInServer.Reply listing(String kind, String folderId, String arg, int offset, int limit)
            throws JSONException {
        CloudFiles.Node folder = find(folderId);
        if (folder == null) {
            return error(409, "path/not_found/", pathError("not_found"));
        }
        List<CloudFiles.Node> nodes = new ArrayList<>();
        if (kind.equals("list")) {
            nodes = arg.equals("r") ? folder.tree().subList(1, folder.tree().size()) : folder.children();
        } else {
            for (CloudFiles.Node n : folder.tree()) {
                if (!n.rel.equals(folder.rel) && n.matches(arg)) {
                    nodes.add(n);
                }
            }
        }
        JSONArray page = new JSONArray();
        for (CloudFiles.Node n : CloudStandIn.slice(nodes, offset, limit)) {
            page.put(kind.equals("list") ? metadata(n) : new JSONObject().put("match_type", new JSONObject()
                    .put(".tag", "filename"))
                    .put("metadata", new JSONObject().put(".tag", "metadata").put("metadata", metadata(n))));
        }
        boolean more = offset + limit < nodes.size();
        // The cursor holds only an offset into the listing as rebuilt on each call. So
        // list_folder/continue here never reports entries added, changed or deleted after the
        // first page. Dropbox's cursor does report them, and it keeps returning later changes
        // after has_more turns false.
        String state = String.join("\n", kind, folderId, arg, String.valueOf(Math.min(offset + limit, nodes.size())),
                String.valueOf(limit));
        String cursor = Base64.getUrlEncoder().encodeToString(state.getBytes(StandardCharsets.UTF_8));
        JSONObject answer = new JSONObject().put(kind.equals("list") ? "entries" : "matches", page).put("has_more", more);
        return StandInServer.Reply.json(kind.equals("list") || more ? answer.put("cursor", cursor) : answer);
    }

    private static String[] cursor(String cursor) {
        try {
            String[] c = new String(Base64.getUrlDecoder().decode(cursor), StandardCharsets.UTF_8).split("\n", -1);
            return c.length == 5 ? c : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
