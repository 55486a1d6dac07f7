/*
 * Stand-in for the app's backend (the REST host www.service.example and its staging and
 * development names), written from the app's own calls: the Retrofit services in
 * org.valvolor.api.APIServices, the Volley proximity-event calls and DownloadFileService.
 * This file holds the HTTPS server, the request parsing (query, JSON, form, multipart), the auth
 * rules and the router; the handlers live in the *Routes classes, the data in Store.
 */
package org.valvolor.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/** The HTTPS stand-in server: one per JVM, bound to stub.ip (127.0.0.1 unless a run names another loopback address). */
public class BackendServer {
    private static BackendServer running;
    private static boolean hooked;

    private final HttpsServer server;
    private final ExecutorService pool;
    private final Store store;
    private final List<Route> routes = new ArrayList<>();
    private final Gson gson = new Gson();
    private final BillingGateway gateway;

    /** Starts the server once per JVM and answers the running one on later calls. */
    public static synchronized BackendServer start() {
        if (running == null) {
            try {
                running = new BackendServer();
            } catch (Exception e) {
                throw new IllegalStateException("stub backend failed to start: " + e, e);
            }
            if (!hooked) Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                synchronized (BackendServer.class) {
                    if (running != null) running.stop();
                }
            }));
            hooked = true;
        }
        return running;
    }

    /** Runs the server until the process is killed. */
    public static void main(String[] args) throws InterruptedException {
        BackendServer s = start();
        System.out.println("stub backend listening on https://" + System.getProperty("stub.ip", "127.0.0.1") + ":" + s.port());
        Thread.currentThread().join();
    }

    private BackendServer() throws Exception {
        int port = Integer.parseInt(System.getProperty("stub.port", "443"));
        char[] pass = System.getProperty("stub.storepass", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub/stub.p12"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        store = new Store(System.getProperty("stub.seed", "stubs/server/seed.json"));
        gateway = new BillingGateway(System.getProperty("stub.ip", "127.0.0.1"));
        UserRoutes.register(this);
        HolderRoutes.register(this);
        CareRoutes.register(this);
        MoneyRoutes.register(this);

        server = HttpsServer.create(new InetSocketAddress(System.getProperty("stub.ip", "127.0.0.1"), port), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-backend");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::serve);
        // Started from a daemon thread, so its dispatcher thread is a daemon too and never keeps
        // the test JVM alive; main() keeps its own thread waiting instead.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        starter.join();
        Thread gatewayStarter = new Thread(gateway::start);
        gatewayStarter.setDaemon(true);
        gatewayStarter.start();
        gatewayStarter.join();
    }

    /** Stops the server; a later start() makes a fresh one with the seed data. */
    public void stop() {
        synchronized (BackendServer.class) {
            if (pool.isShutdown()) return;
            server.stop(0);
            gateway.stop();
            pool.shutdownNow();
            if (running == this) running = null;
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The in-memory data, for tests that check what the app stored. */
    public Store store() {
        return store;
    }

    // ---- routing ----

    /** A handler answers a JsonElement (sent as JSON) or a Raw (sent as bytes). */
    interface Handler {
        Object handle(Req r);
    }

    private static final class Route {
        final String method;
        final String[] parts;
        final boolean open;
        final Handler handler;

        Route(String method, String pattern, boolean open, Handler handler) {
            this.method = method;
            this.parts = pattern.substring(1).split("/");
            this.open = open;
            this.handler = handler;
        }

        Map<String, String> match(String method, String[] segs) {
            if (!this.method.equals(method) || segs.length != parts.length) return null;
            Map<String, String> params = new LinkedHashMap<>();
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].startsWith("{")) params.put(parts[i].substring(1, parts[i].length() - 1), segs[i]);
                else if (!parts[i].equals(segs[i])) return null;
            }
            return params;
        }
    }

    /** Registers a route that needs a known session or API token. Earlier routes win. */
    void on(String method, String pattern, Handler h) {
        routes.add(new Route(method, pattern, false, h));
    }

    /** Registers a route that needs no token (sign-in, sign-up, cities, files, version check). */
    void open(String method, String pattern, Handler h) {
        routes.add(new Route(method, pattern, true, h));
    }

    Store data() {
        return store;
    }

    BillingGateway gateway() {
        return gateway;
    }

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        Object out;
        try {
            Req r = new Req(ex);
            String[] segs = r.path.substring(1).split("/", -1);
            for (int i = 0; i < segs.length; i++) segs[i] = decode(segs[i].replace("+", "%2B"));
            Route route = null;
            for (Route candidate : routes) {
                Map<String, String> p = candidate.match(r.method, segs);
                if (p != null) {
                    route = candidate;
                    r.params = p;
                    break;
                }
            }
            if (route == null) throw new Fail(404, "No such endpoint: " + r.method + " " + r.path);
            synchronized (store) {
                r.user = authenticate(r, route.open);
                if (!route.open && r.user == null) throw new Fail(401, "Not signed in");
                r.city = store.city(r.q("subdomain"));
                out = route.handler.handle(r);
            }
        } catch (Fail f) {
            status = f.status;
            JsonObject body = new JsonObject();
            body.addProperty("message", f.getMessage());
            out = body;
        } catch (RuntimeException e) {
            status = 500;
            JsonObject body = new JsonObject();
            body.addProperty("message", "Server error: " + e);
            out = body;
            e.printStackTrace();
        }
        byte[] bytes;
        String type;
        if (out instanceof Raw) {
            bytes = ((Raw) out).bytes;
            type = ((Raw) out).type;
        } else {
            bytes = gson.toJson(out == null ? new JsonObject() : (JsonElement) out).getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static final Pattern TOKEN = Pattern.compile("token=\"?([^\",\\s]+)");

    /**
     * v2 calls carry SESSION_TOKEN in the query, v3 calls the header
     * Authorization: Token token=<apiToken>,realm="Application". Every token sent must be known;
     * the user is the one they name. Open routes ignore stale tokens.
     */
    private JsonObject authenticate(Req r, boolean open) {
        try {
            return authenticate(r);
        } catch (Fail f) {
            if (open) return null;
            throw f;
        }
    }

    private JsonObject authenticate(Req r) {
        JsonObject user = null;
        String session = r.q("SESSION_TOKEN");
        if (session != null && !session.isEmpty()) {
            user = store.userByToken(session);
            if (user == null) throw new Fail(401, "Unknown session token");
        }
        List<String> auth = r.ex.getRequestHeaders().get("Authorization");
        if (auth != null) {
            for (String a : auth) {
                Matcher m = TOKEN.matcher(a);
                while (m.find()) {
                    JsonObject u = store.userByToken(m.group(1));
                    if (u == null) throw new Fail(401, "Unknown API token");
                    if (user == null) user = u;
                }
            }
        }
        return user;
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    // ---- request ----

    /** An error answer: the status and {"message": ...}. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** Bytes answered as they are, for file downloads. */
    static final class Raw {
        final byte[] bytes;
        final String type;

        Raw(byte[] bytes, String type) {
            this.bytes = bytes;
            this.type = type;
        }
    }

    /** One uploaded file of a multipart body. */
    static final class Part {
        final String filename;
        final String type;
        final byte[] bytes;

        Part(String filename, String type, byte[] bytes) {
            this.filename = filename;
            this.type = type;
            this.bytes = bytes;
        }
    }

    /** The parsed request: path parameters, query, JSON body, form fields and files. */
    static final class Req {
        final HttpExchange ex;
        final String method;
        final String path;
        final Map<String, List<String>> query = new LinkedHashMap<>();
        final Map<String, List<String>> form = new LinkedHashMap<>();
        final Map<String, Part> files = new LinkedHashMap<>();
        JsonObject json = new JsonObject();
        Map<String, String> params;
        JsonObject user;
        JsonObject city;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            this.method = ex.getRequestMethod();
            this.path = ex.getRequestURI().getRawPath();
            parsePairs(ex.getRequestURI().getRawQuery(), query);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
            if (body.length == 0) return;
            if (type.startsWith("multipart/")) {
                parseMultipart(body, ex.getRequestHeaders().getFirst("Content-Type"));
            } else if (type.startsWith("application/x-www-form-urlencoded")) {
                parsePairs(new String(body, StandardCharsets.UTF_8), form);
            } else {
                String text = new String(body, StandardCharsets.UTF_8).trim();
                if (text.startsWith("{")) {
                    try {
                        json = JsonParser.parseString(text).getAsJsonObject();
                    } catch (RuntimeException e) {
                        throw new Fail(400, "Malformed JSON body");
                    }
                }
            }
        }

        private static void parsePairs(String raw, Map<String, List<String>> into) {
            if (raw == null || raw.isEmpty()) return;
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = decode(eq < 0 ? pair : pair.substring(0, eq));
                String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
                into.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
            }
        }

        private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
        private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

        /** Tolerates the stray quote the app's @PartMap key leaves after the filename. */
        private void parseMultipart(byte[] body, String contentType) {
            Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
            if (!bm.find()) throw new Fail(400, "Multipart body without boundary");
            byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
                start += 2; // CRLF after the delimiter
                int next = indexOf(body, delim, start);
                if (next < 0) break;
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headEnd < 0 || headEnd > next) break;
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
                String disposition = "";
                String partType = "application/octet-stream";
                for (String line : head.split("\r\n")) {
                    String lower = line.toLowerCase();
                    if (lower.startsWith("content-disposition:")) disposition = line;
                    else if (lower.startsWith("content-type:")) partType = line.substring(13).trim();
                }
                Matcher nm = NAME.matcher(disposition);
                if (nm.find()) {
                    String name = nm.group(1);
                    Matcher fm = FILENAME.matcher(disposition);
                    if (fm.find()) files.put(name, new Part(fm.group(1), partType, content));
                    else form.computeIfAbsent(name, x -> new ArrayList<>()).add(new String(content, StandardCharsets.UTF_8));
                }
                pos = next;
            }
        }

        private static int indexOf(byte[] hay, byte[] needle, int from) {
            outer:
            for (int i = from; i <= hay.length - needle.length; i++) {
                for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
                return i;
            }
            return -1;
        }

        /** A path parameter. */
        String p(String name) {
            return params.get(name);
        }

        /** A path parameter that must be a number; 404 otherwise. */
        int pi(String name) {
            try {
                return Integer.parseInt(p(name));
            } catch (NumberFormatException e) {
                throw new Fail(404, "Not found: " + p(name));
            }
        }

        /** The first value of a query parameter, or null. */
        String q(String name) {
            List<String> v = query.get(name);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        /** Every value of a query parameter, split on commas, blanks left out. */
        List<String> qs(String name) {
            List<String> out = new ArrayList<>();
            for (String v : query.getOrDefault(name, List.of()))
                for (String s : v.split(",")) if (!s.isBlank()) out.add(s.trim());
            return out;
        }

        int qi(String name, int def) {
            String v = q(name);
            return v == null || v.isBlank() ? def : number(name, v);
        }

        /** A body field that must be a number; 400 otherwise. */
        int fi(String key) {
            return number(key, f(key));
        }

        static int number(String name, String v) {
            try {
                return Integer.parseInt(String.valueOf(v).trim());
            } catch (NumberFormatException e) {
                throw new Fail(400, name + " must be a number");
            }
        }

        /**
         * A body field by its Rails-style key ("team_message[message]"): a form or multipart
         * field of that name, else the JSON body walked by the bracketed names.
         */
        String f(String key) {
            List<String> v = form.get(key);
            if (v != null && !v.isEmpty()) return v.get(0);
            JsonElement e = json;
            for (String k : key.replace("]", "").split("\\[")) {
                if (e == null || !e.isJsonObject()) return null;
                e = e.getAsJsonObject().get(k);
            }
            return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        /** Every form value whose key ends with the suffix (repeated parts such as x[]). */
        List<String> fs(String suffix) {
            List<String> out = new ArrayList<>();
            form.forEach((k, v) -> {
                if (k.endsWith(suffix)) out.addAll(v);
            });
            return out;
        }

        /** A JSON body object by name, or an empty one. */
        JsonObject o(String name) {
            JsonElement e = json.get(name);
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }

        /** https://<Host header> (with its port), for URLs of stored files. */
        String base() {
            String host = ex.getRequestHeaders().getFirst("Host");
            return "https://" + (host == null || host.isBlank() ? "www.service.example" : host);
        }

        int page() {
            return Math.max(1, qi("page", 1));
        }

        int perPage(int def) {
            return Math.max(1, qi("per_page", def));
        }
    }
}
