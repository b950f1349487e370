package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the company's servers (www.oa-server.example, www.company.example,
 * https://www.server.example and the other host names in the app): one HTTP server on
 * 127.0.0.1:80 and one HTTPS server on 127.0.0.1:443 (self-signed certificate from
 * stubs/data/backend.p12), serving the paths the app calls from the data in {@link Store}.
 * The JVM that runs the app points the host names here with -Djdk.net.hosts.file=stubs/hosts.
 *
 * <p>Every path the app builds is "http://host/oa" + a path from a string resource; the "/oa"
 * prefix is dropped and paths match without regard to case. Each area registers its paths in its
 * own class (see {@link Area}), listed in {@link #AREAS}.
 */
public class BackendServer {

    /** The areas whose paths are served. A new area adds its class here. */
    static final List<Area> AREAS = Arrays.<Area>asList(
            new UploadArea(), // first: an area serving one of the queued paths itself takes it over
            new CoreArea(),
            new ShenqingArea(),
            new ShenpiArea(),
            new KhbfArea(),
            new KhdaArea(),
            new KqArea(),
            new GzrbArea(),
            new SaleArea(),
            new KcArea(),
            new SjfxArea(),
            new NoticeArea(),
            new SubordinateArea(),
            new SjsbArea()
    );

    /** A path's handler. Return a String (sent as plain text), a {@link Reply}, or any other object (sent as JSON). */
    public interface Route {
        Object handle(Request req) throws Exception;
    }

    /** A reply with its own status or content type. */
    public static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply text(int status, String text) {
            return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply bytes(String contentType, byte[] data) {
            return new Reply(200, contentType == null ? "application/octet-stream" : contentType, data);
        }
    }

    /** Gson as the replies use it (no HTML escaping). */
    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static BackendServer running;

    private final Store store;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private HttpServer http;
    private HttpsServer https;
    private ExecutorService pool;

    private BackendServer(Store store) {
        this.store = store;
    }

    /** Starts the server with the seed data, once; later calls return the running server. */
    public static synchronized BackendServer start() {
        if (running != null) {
            return running;
        }
        BackendServer s = new BackendServer(Store.seeded());
        for (Area area : AREAS) {
            area.register(s);
        }
        try {
            s.listen();
        } catch (Exception e) {
            s.close();
            throw new IllegalStateException("backend stand-in could not start: " + e, e);
        }
        running = s;
        return s;
    }

    /** Stops the server; the next start() begins again from the seed data. */
    public void stop() {
        synchronized (BackendServer.class) {
            close();
            if (running == this) {
                running = null;
            }
        }
    }

    public Store store() {
        return store;
    }

    /** Serves a path (as in the app's string resources, e.g. "/Platform/mobile/Login.aspx"), any method. */
    public void on(String path, Route route) {
        routes.put(key(path), route);
    }

    /** The route serving a path so far (null when none), for an area that takes a path over. */
    public Route route(String path) {
        return routes.get(key(path));
    }

    /**
     * Serves a path that the app posts records to: each request's parameters are stored as one
     * object of the collection (uploaded files are kept and their paths put under the field name,
     * several joined with ","), and the reply is "success".
     */
    public void storePosted(String path, String collection) {
        on(path, req -> {
            store.insert(collection, withFiles(req));
            return "success";
        });
    }

    /** The request's parameters as a JSON object, with its uploaded files saved in the store. */
    public JsonObject withFiles(Request req) {
        JsonObject o = req.paramsJson();
        for (Request.Part part : req.files()) {
            String url = store.saveFile(part.filename, part.contentType, part.data);
            String before = o.has(part.field) ? Store.str(o, part.field) : "";
            o.addProperty(part.field, before.isEmpty() ? url : before + "," + url);
        }
        return o;
    }

    private static String key(String path) {
        String p = path == null ? "" : path;
        if (p.toLowerCase().startsWith("/oa/")) {
            p = p.substring(3);
        }
        return p.toLowerCase();
    }

    private void listen() throws Exception {
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress(System.getProperty("backend.ip", "127.0.0.1"), 80), 0);
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        https = HttpsServer.create(new InetSocketAddress(System.getProperty("backend.ip", "127.0.0.1"), 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", this::serve);
        https.setExecutor(pool);
        http.start();
        https.start();
    }

    private void close() {
        if (http != null) {
            http.stop(0);
        }
        if (https != null) {
            https.stop(0);
        }
        if (pool != null) {
            pool.shutdownNow();
        }
    }

    /** TLS with the shipped self-signed key, from the default providers (Conscrypt under Robolectric). */
    private static SSLContext sslContext() throws Exception {
        char[] pass = "backend".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend.p12")) {
            if (in == null) {
                throw new IllegalStateException("/backend.p12 not found on the class path");
            }
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = java.security.Security.getProvider("Conscrypt") != null
                ? SSLContext.getInstance("TLS", "Conscrypt") : SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String k = key(ex.getRequestURI().getPath());
            Request req = new Request(ex, k);
            if (k.startsWith("/files/")) {
                reply = file(k);
            } else {
                Route route = routes.get(k);
                reply = route == null ? Reply.text(404, "not found: " + k) : toReply(route.handle(req));
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.text(500, "fail");
        }
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
        ex.close();
    }

    private Reply file(String k) {
        String[] parts = k.split("/");
        Store.StoredFile f = parts.length > 2 ? store.file(parts[2]) : null;
        return f == null ? Reply.text(404, "not found: " + k) : Reply.bytes(f.contentType, f.data);
    }

    private static Reply toReply(Object result) {
        if (result instanceof Reply) {
            return (Reply) result;
        }
        if (result == null) {
            return Reply.text(200, "");
        }
        if (result instanceof String) {
            return Reply.text(200, (String) result);
        }
        String json = result instanceof JsonElement ? GSON.toJson((JsonElement) result) : GSON.toJson(result);
        return new Reply(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }
}
