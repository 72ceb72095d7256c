/*
 * Answers Box API 2.0 GET requests from the local "box" tree: items, folder listings, file
 * content, search and recent items. Ids come from each node's digest rather than being assigned by
 * the service.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the Box API 2.0 calls the app makes, over the tree "box" (root folder "0"):
 * folders/{id}/items, files/{id} and folders/{id} (fields, limit, offset, total_count),
 * files/{id}/content, search (by name; limit, offset) and recent_items (files, last modified
 * first: "item_preview" once downloaded, else "item_upload"; limit, marker).
 */
final class BoxApi implements CloudStandIn.Api {

    private static final Pattern ITEM = Pattern.compile("/2\\.0/(files|folders)/([^/]+)(/items|/content)?/?");

    private final CloudStandIn cloud;
    /** When a file was last downloaded, by id. */
    private final Map<String, Date> previewed = new HashMap<>();

    BoxApi(CloudStandIn cloud) {
        this.cloud = cloud;
    }

    static String id(CloudFiles.Node n) {
        return n.rel.isEmpty() ? "0"
                : new BigInteger(1, Arrays.copyOf(n.digest(), 6)).mod(BigInteger.TEN.pow(12)).toString();
    }

    @Override
    public StandInServer.Reply handle(StandInServer.Request r, String me) throws Exception {
        if (me == null) {
            return new StandInServer.Reply(401, null, new byte[0])
                    .header("WWW-Authenticate", "Bearer realm=\"Service\", error=\"invalid_token\"");
        }
        // Only GET is served here, so anything else gets 405. The Box API also takes POST, PUT and
        // DELETE on these resources, for example to create folders or delete files.
        if (!r.method.equals("GET")) {
            return error(405, "method_not_allowed", "Method Not Allowed");
        }
        String fields = CloudStandIn.param(r, "fields");
        Matcher m = ITEM.matcher(r.path);
        if (m.matches()) {
            CloudFiles.Node n = find(m.group(2));
            boolean folder = m.group(1).equals("folders");
            if (n == null || n.folder() != folder) {
                return error(404, "not_found", "Could not find the specified resource");
            }
            if (m.group(3) == null) {
                return StandInServer.Reply.json(item(n, fields));
            } else if (m.group(3).equals("/content") && !folder) {
                previewed.put(id(n), new Date());
                // The file's bytes come back directly in this stub. Box itself answers a content
                // request with a 302 redirect to a download URL.
                return CloudStandIn.bytes(n.mimeType(), n.content());
            } else if (m.group(3).equals("/items") && folder) {
                return StandInServer.Reply.json(page(r, n.children(), fields, 100, 1000));
            }
            return error(404, "not_found", "Not Found");
        } else if (r.path.equals("/2.0/search")) {
            String query = CloudStandIn.param(r, "query");
            if (query == null || query.isEmpty()) {
                return error(400, "bad_request", "Either query or mdfilters must be given");
            }
            List<CloudFiles.Node> hits = new ArrayList<>();
            for (CloudFiles.Node n : cloud.files.root("box").tree()) {
                if (!n.rel.isEmpty() && n.matches(query)) {
                    hits.add(n);
                }
            }
            return StandInServer.Reply.json(page(r, hits, fields, 30, 200).put("type", "search_results_items"));
        } else if (r.path.equals("/2.0/recent_items")) {
            return recent(r, fields);
        }
        return error(404, "not_found", "Not Found");
    }

    private static StandInServer.Reply error(int status, String code, String message) throws JSONException {
        return StandInServer.Reply.json(status, new JSONObject().put("type", "error").put("status", status).put("code", code)
                .put("message", message).put("request_id", UUID.randomUUID().toString().substring(0, 12)).toString());
    }

    private CloudFiles.Node find(String id) {
        for (CloudFiles.Node n : cloud.files.root("box").tree()) {
            if (id(n).equals(id)) {
                return n;
            }
        }
        return null;
    }

    private static JSONObject mini(CloudFiles.Node n) throws JSONException {
        Object none = JSONObject.NULL;
        return new JSONObject().put("type", "folder").put("id", id(n)).put("sequence_id", n.rel.isEmpty() ? none : "0")
                .put("etag", n.rel.isEmpty() ? JSONObject.NULL : "0").put("name", n.rel.isEmpty() ? "All Files" : n.name());
    }

    /** A file or folder with the fields asked for (type, id and etag always). */
    JSONObject item(CloudFiles.Node n, String fields) throws JSONException {
        String time = CloudStandIn.format(n.modified(), "yyyy-MM-dd'T'HH:mm:ss'+00:00'");
        JSONArray path = new JSONArray();
        for (CloudFiles.Node p = n.parent(); p != null; p = p.parent()) {
            path.put(0, mini(p));
        }
        JSONObject j = new JSONObject().put("type", n.folder() ? "folder" : "file").put("id", id(n)).put("etag", "0")
                .put("sequence_id", "0").put("name", n.rel.isEmpty() ? "All Files" : n.name()).put("size", n.size())
                .put("created_at", time).put("modified_at", time).put("content_created_at", time)
                .put("content_modified_at", time)
                .put("description", "").put("item_status", "active").put("shared_link", JSONObject.NULL)
                .put("parent", n.parent() == null ? JSONObject.NULL : mini(n.parent()))
                .put("path_collection", new JSONObject().put("total_count", path.length()).put("entries", path));
        if (fields == null || fields.isEmpty()) {
            return j;
        }
        List<String> keep = new ArrayList<>(Arrays.asList(fields.split(",")));
        keep.addAll(List.of("type", "id", "etag"));
        for (Iterator<String> it = j.keys(); it.hasNext(); ) {
            if (!keep.contains(it.next())) {
                it.remove();
            }
        }
        return j;
    }

    /** One page (limit, offset) of entries with total_count. */
    private JSONObject page(StandInServer.Request r, List<CloudFiles.Node> nodes, String fields, int def, int max)
            throws JSONException {
        int limit = cloud.pageSize(CloudStandIn.param(r, "limit"), def, max);
        int offset = Math.max(0, CloudStandIn.number(CloudStandIn.param(r, "offset"), 0));
        JSONArray entries = new JSONArray();
        for (CloudFiles.Node n : CloudStandIn.slice(nodes, offset, limit)) {
            entries.put(item(n, fields));
        }
        return new JSONObject().put("total_count", nodes.size()).put("entries", entries).put("offset", offset)
                .put("limit", limit);
    }

    /** The files, most recently used first: downloaded ones as previews, the rest as uploads. */
    private StandInServer.Reply recent(StandInServer.Request r, String fields) throws JSONException {
        List<Object[]> used = new ArrayList<>();
        for (CloudFiles.Node n : cloud.files.root("box").tree()) {
            if (!n.folder()) {
                Date seen = previewed.get(id(n));
                used.add(seen != null ? new Object[] {n, "item_preview", seen} : new Object[] {n, "item_upload", n.modified()});
            }
        }
        used.sort(Comparator.comparing((Object[] u) -> (Date) u[2]).reversed());
        int limit = cloud.pageSize(CloudStandIn.param(r, "limit"), 100, 1000);
        int offset = Math.max(0, CloudStandIn.number(CloudStandIn.param(r, "marker"), 0));
        JSONArray entries = new JSONArray();
        for (Object[] u : CloudStandIn.slice(used, offset, limit)) {
            entries.put(new JSONObject().put("type", "recent_item").put("interaction_type", u[1])
                    .put("interacted_at", CloudStandIn.format((Date) u[2], "yyyy-MM-dd'T'HH:mm:ss'+00:00'"))
                    .put("interaction_shared_link", JSONObject.NULL).put("item", item((CloudFiles.Node) u[0], fields)));
        }
        return StandInServer.Reply.json(new JSONObject().put("entries", entries).put("limit", limit)
                .put("next_marker", offset + limit < used.size() ? String.valueOf(offset + limit) : JSONObject.NULL));
    }
}
