/*
 * Stand-in for the app's backend server (not the real service): a small HTTP + HTTPS server on this
 * machine that answers the app's POST /app/... calls on every host name of stubs/hosts, which the
 * JVM setting jdk.net.hosts.file points at 127.0.0.1. Each area of the app registers its endpoints
 * from its own *Routes class; every answer is computed from the Store and the request. Files it
 * hands out (GET /files/NAME) come from its data folder (-Dstub.data) or from what was uploaded.
 * It listens on the first loopback address whose ports 80 and 443 are free and writes the JVM's hosts
 * file (-Djdk.net.hosts.file) from stubs/hosts (-Dstub.hosts) with that address.
 */
package stub.backend;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BackendServer {

    /** One endpoint: answers a request with the whole reply envelope. */
    public interface Route {
        JSONObject handle(Request request) throws Exception;
    }

    /** A request as the routes see it. */
    public static final class Request {
        public final String host;
        public final String path;
        public final String query;
        public final String contentType;
        public final byte[] body;
        private JSONObject json;

        Request(String host, String path, String query, String contentType, byte[] body) {
            this.host = host;
            this.path = path;
            this.query = query;
            this.contentType = contentType == null ? "" : contentType;
            this.body = body;
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The JSON body ({"base":{...},"params":{...}}), or an empty object. */
        public JSONObject json() {
            if (json == null) {
                String text = text().trim();
                json = text.startsWith("{") ? JSONObject.parseObject(text) : new JSONObject();
            }
            return json;
        }

        public JSONObject base() {
            JSONObject base = json().getJSONObject("base");
            return base == null ? new JSONObject() : base;
        }

        public JSONObject params() {
            JSONObject params = json().getJSONObject("params");
            return params == null ? new JSONObject() : params;
        }
    }

    private static final Map<String, Route> ROUTES = new ConcurrentHashMap<>();
    private static volatile boolean started;
    private static PrintStream log;

    private BackendServer() {
    }

    public static void route(String path, Route route) {
        ROUTES.put(path, route);
    }

    /** The reply envelope of a success. */
    public static JSONObject ok(Object params) {
        JSONObject reply = new JSONObject();
        JSONObject base = new JSONObject();
        base.put("code", "000");
        base.put("msg", "成功");
        reply.put("base", base);
        reply.put("params", params == null ? new JSONObject() : params);
        return reply;
    }

    /** The reply envelope of a failure: a code other than "000" and the message the app shows. */
    public static JSONObject fail(String code, String msg) {
        JSONObject reply = new JSONObject();
        JSONObject base = new JSONObject();
        base.put("code", code);
        base.put("msg", msg);
        reply.put("base", base);
        reply.put("params", new JSONObject());
        return reply;
    }

    /** URL under which a file of the data or upload folder is handed out. */
    public static String fileUrl(String name) {
        return "http://test.newsapp.example/files/" + name;
    }

    public static File dataDir() {
        return new File(System.getProperty("stub.data", "stubs/data"));
    }

    public static File uploadDir() {
        File dir = new File(System.getProperty("java.io.tmpdir"), "stub-uploads");
        dir.mkdirs();
        return dir;
    }

    /** Writes a line to the server's log (its file, -Dstub.log, and standard output). */
    public static synchronized void log(String line) {
        System.out.println("[backend stand-in] " + line);
        if (log != null) {
            log.println(line);
            log.flush();
        }
    }

    /** Starts the servers once per JVM: HTTP on port 80 and HTTPS on port 443. */
    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        String logFile = System.getProperty("stub.log");
        if (logFile != null) {
            log = new PrintStream(new FileOutputStream(logFile, true), true, "UTF-8");
        }
        Routes.registerAll();
        // The first loopback address whose ports 80 and 443 are free (127.0.0.1 unless another
        // stand-in runs on this machine); the JVM's hosts file then points the code's host names at it.
        HttpServer http = null;
        HttpsServer https = null;
        InetAddress loopback = null;
        for (int last = 1; https == null && last < 255; last++) {
            loopback = InetAddress.getByAddress(new byte[]{127, 0, 0, (byte) last});
            try {
                http = HttpServer.create(new InetSocketAddress(loopback, 80), 50);
                https = HttpsServer.create(new InetSocketAddress(loopback, 443), 50);
            } catch (java.net.BindException e) {
                if (http != null) {
                    http.stop(0);
                    http = null;
                }
            }
        }
        writeHostsFile(loopback.getHostAddress());
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        // Sets up the JDK's TLS classes now, before a test sandbox puts its own security provider first.
        ssl.createSSLEngine();
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", BackendServer::serve);
            server.setExecutor(Executors.newCachedThreadPool(daemon()));
            server.start();
        }
        started = true;
        log("listening on " + loopback.getHostAddress() + ":80 and :443");
    }

    /** Writes the JVM's hosts file (-Djdk.net.hosts.file) from stubs/hosts (-Dstub.hosts) with this address. */
    private static void writeHostsFile(String address) throws IOException {
        String target = System.getProperty("jdk.net.hosts.file");
        String template = System.getProperty("stub.hosts");
        if (target != null && template != null) {
            String hosts = new String(Files.readAllBytes(new File(template).toPath()), StandardCharsets.UTF_8);
            Files.write(new File(target).toPath(), hosts.replace("127.0.0.1", address).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static java.util.concurrent.ThreadFactory daemon() {
        return r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        };
    }

    /**
     * Requests being answered now, and when the last answer went out: kept in the system properties (JDK
     * types only) so that tests in Robolectric's sandbox can wait until the app's requests are answered.
     */
    private static final java.util.concurrent.atomic.AtomicInteger BUSY = shared("stub.backend.busy", new java.util.concurrent.atomic.AtomicInteger());
    private static final java.util.concurrent.atomic.AtomicLong LAST = shared("stub.backend.last", new java.util.concurrent.atomic.AtomicLong());

    @SuppressWarnings("unchecked")
    private static <T> T shared(String key, T value) {
        Object old = System.getProperties().putIfAbsent(key, value);
        return old == null ? value : (T) old;
    }

    private static void serve(HttpExchange exchange) throws IOException {
        BUSY.incrementAndGet();
        try {
            answer(exchange);
        } finally {
            LAST.set(System.currentTimeMillis());
            BUSY.decrementAndGet();
        }
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String host = exchange.getRequestHeaders().getFirst("Host");
        byte[] body = readAll(exchange.getRequestBody());
        try {
            if (path.startsWith("/files/")) {
                serveFile(exchange, path.substring("/files/".length()));
                return;
            }
            Route route = ROUTES.get(path);
            JSONObject reply;
            if (route == null) {
                log("no endpoint " + exchange.getRequestMethod() + " " + host + path);
                send(exchange, 404, "text/plain", ("no endpoint " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Request request = new Request(host, path, exchange.getRequestURI().getRawQuery(),
                    exchange.getRequestHeaders().getFirst("Content-Type"), body);
            reply = route.handle(request);
            String text = reply.toJSONString();
            log(path + " <- " + abbreviate(request.text()) + " -> " + abbreviate(text));
            send(exchange, 200, "application/json;charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            log("error on " + path + ": " + e);
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String abbreviate(String s) {
        return s.length() > 300 ? s.substring(0, 300) + "..." : s;
    }

    private static void serveFile(HttpExchange exchange, String name) throws IOException {
        File file = new File(uploadDir(), name);
        if (!file.isFile()) {
            file = new File(dataDir(), name);
        }
        if (name.contains("..") || !file.isFile()) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Saves an uploaded file and answers its name. */
    public static String saveUpload(String suffix, byte[] bytes) throws IOException {
        String name = "up_" + System.nanoTime() + suffix;
        try (OutputStream out = new FileOutputStream(new File(uploadDir(), name))) {
            out.write(bytes);
        }
        return name;
    }
}
