package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the hosts the app calls (its backend, the sign-in tenant, the cloud storage APIs):
 * one HTTPS server on port 443 of a loopback address (127.0.0.1 unless -Dstandin.ip says). The
 * tests' JVM resolves the app's fixed host names to it (jdk.net.hosts.file) and trusts the
 * server's self-signed certificate (javax.net.ssl.trustStore); both are made by build/stubs.sh
 * from stubs/hosts.txt.
 * Each request goes to the first registered {@link Handler} that answers it, and is kept in
 * {@link #received} so a test can read what the app sent.
 */
public final class StandInServer {

    /** One part of the stand-in: answers the requests it knows, returns null for the others. */
    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    private static StandInServer instance;

    /** Every request received, in the order answered. */
    public final List<Request> received = new CopyOnWriteArrayList<>();
    /** Requests being answered now. */
    public final java.util.concurrent.atomic.AtomicInteger answering = new java.util.concurrent.atomic.AtomicInteger();
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();
    /** The sign-in tenant (the app's com_auth0_domain). */
    public volatile SignInStandIn signIn;
    /** The app's backend, and the devices (MFPs, displays) it commands. */
    public volatile BackendStandIn backend;
    /** The cloud storage and calendar APIs (Microsoft Graph, Google, Dropbox, Box). */
    public volatile CloudStandIn cloud;
    private HttpsServer server;

    private StandInServer() {
        reset();
    }

    /**
     * Puts each stand-in back to its start state (users, rooms, devices, print jobs, commands,
     * events, people ... as a new one has them) and forgets the requests received. The cloud's
     * file trees on disk stay: the app cannot change them, and a new stand-in serves them as made.
     */
    public synchronized void reset() {
        handlers.clear();
        signIn = new SignInStandIn();
        backend = new BackendStandIn();
        cloud = new CloudStandIn();
        register(signIn);
        register(backend);
        register(cloud);
        received.clear();
    }

    /** Starts the server once and registers the stand-ins; later calls return the running one. */
    public static synchronized StandInServer start() throws Exception {
        if (instance == null) {
            StandInServer s = new StandInServer();
            s.listen();
            instance = s;
        }
        return instance;
    }

    public void register(Handler handler) {
        handlers.add(handler);
    }

    /** The requests whose path contains the given text. */
    public List<Request> received(String pathPart) {
        List<Request> list = new ArrayList<>();
        for (Request r : received) {
            if (r.path.contains(pathPart)) {
                list.add(r);
            }
        }
        return list;
    }

    private void listen() throws Exception {
        String keystore = System.getProperty("standin.keystore", "target/stubs/server.p12");
        char[] password = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, password);
        // Robolectric puts Conscrypt first for the whole JVM: the server's TLS goes through it too
        SSLContext ssl = SSLContext.getInstance("TLS", new org.conscrypt.OpenSSLProvider());
        ssl.init(kmf.getKeyManagers(), null, null);
        // One listener on one loopback address answers for every host name the app calls, unlike
        // the real hosts, which are separate servers. Handlers can tell the hosts apart only by
        // the Host header, which is stored without its port.
        server = HttpsServer.create(new InetSocketAddress(System.getProperty("standin.ip", "127.0.0.1"), 443), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::exchange);
        server.start();
    }

    private void exchange(HttpExchange ex) throws IOException {
        answering.incrementAndGet();
        try {
            answer(ex);
        } finally {
            answering.decrementAndGet();
        }
    }

    private void answer(HttpExchange ex) throws IOException {
        Reply reply;
        Request request = null;
        try {
            request = new Request(ex);
            reply = null;
            for (Handler h : handlers) {
                reply = h.handle(request);
                if (reply != null) {
                    break;
                }
            }
            if (reply == null) {
                // A path that no handler knows gets this 404 JSON body whichever host was asked.
                // The real hosts' own error replies are not imitated.
                reply = Reply.json(404, "{\"error\":\"not_found\",\"path\":\"" + request.path + "\"}");
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.json(500, "{\"error\":\"" + e + "\"}");
        }
        // kept once answered: a test that sees the request sees what the stand-in made of it
        if (request != null) {
            received.add(request);
        }
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            ex.getResponseHeaders().add(h.getKey(), h.getValue());
        }
        if (reply.contentType != null) {
            ex.getResponseHeaders().set("Content-Type", reply.contentType);
        }
        byte[] body = reply.body == null ? new byte[0] : reply.body;
        ex.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }

    /** A request as received. */
    public static final class Request {
        public final String method;
        public final String host;
        public final String path;
        public final String query;
        public final Map<String, List<String>> headers;
        public final byte[] body;

        Request(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            String h = ex.getRequestHeaders().getFirst("Host");
            host = h == null ? "" : h.replaceFirst(":\\d+$", "");
            java.net.URI uri = ex.getRequestURI();
            path = uri.getRawPath();
            query = uri.getRawQuery() == null ? "" : uri.getRawQuery();
            headers = Collections.unmodifiableMap(ex.getRequestHeaders());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ex.getRequestBody().transferTo(out);
            body = out.toByteArray();
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }

        /** A query parameter, URL-decoded, or null. */
        public String param(String name) {
            return Forms.get(query, name);
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        @Override
        public String toString() {
            return method + " https://" + host + path + (query.isEmpty() ? "" : "?" + query);
        }
    }

    /** An answer: status, content type, body and extra headers. */
    public static final class Reply {
        public final int status;
        public final String contentType;
        public final byte[] body;
        public final Map<String, String> headers = new java.util.LinkedHashMap<>();

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(int status, String json) {
            return new Reply(status, "application/json", json.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply json(Object json) {
            return json(200, String.valueOf(json));
        }

        public Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    /** application/x-www-form-urlencoded and query strings. */
    public static final class Forms {
        private Forms() {
        }

        public static String get(String encoded, String name) {
            if (encoded == null) {
                return null;
            }
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String key = decode(eq < 0 ? pair : pair.substring(0, eq));
                if (key.equals(name)) {
                    return eq < 0 ? "" : decode(pair.substring(eq + 1));
                }
            }
            return null;
        }

        public static String decode(String s) {
            return java.net.URLDecoder.decode(s, StandardCharsets.UTF_8);
        }
    }
}
