package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Local replacement of the app's backend (the server that R.string.DOC_API names) and of the
 * Rockbot API (R.string.ROCKBOT_API), for the tests and the start command. It serves the endpoints
 * the app calls from the seed data in seed/*.json beside this file (each file's keys merged into
 * one object), answering each request from its parameters and from what it has recorded: nothing
 * is canned. Each area's routes are registered by its own class in this package. Alone: mvn -B -q test-compile exec:java -Dexec.classpathScope=test
 * -Dexec.mainClass=stubs.server.DocServer
 */
public class DocServer {
    public static final int PORT = 8089;

    /**
     * One request as the routes see it: its query and form parameters merged, and its body (as text,
     * and as the bytes sent, with its Content-Type header, for multipart bodies).
     */
    public static class Request {
        public final String method, path, body, type;
        public final Map<String, String> params;
        public final byte[] bytes;

        Request(String method, String path, Map<String, String> params, String type, byte[] bytes) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.type = type;
            this.bytes = bytes;
            this.body = new String(bytes, StandardCharsets.UTF_8);
        }

        public String param(String name) {
            return params.get(name);
        }

        public JsonObject json() {
            return JsonParser.parseString(body.isEmpty() ? "{}" : body).getAsJsonObject();
        }
    }

    /**
     * What a route returns when the answer is not a 200: the HTTP status and the body, sent as any
     * reply is. A byte[] reply (of a route or a Reply) is sent as it is, typed by the path's file name.
     */
    public static class Reply {
        public final int status;
        public final Object body;

        public Reply(int status, Object body) {
            this.status = status;
            this.body = body;
        }
    }

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    public final int port;
    private final Map<String, Function<Request, Object>> routes = new LinkedHashMap<>();
    private HttpServer server;

    /** The live data, reset from the seed by {@link #reset()}. */
    public JsonObject data;

    /** Every request served, newest last, for the tests to read what the app sent. */
    public final List<Request> requests = new ArrayList<>();

    public DocServer(int port) {
        this.port = port;
        reset();
        get("sites/mobile_sites", r -> sitesList());
        get("sites/mobile_site_detail", r -> siteDetail(r.param("site_id")));
        CampusRoutes.register(this);
        MenuRoutes.register(this);
        NotificationRoutes.register(this);
        AccountRoutes.register(this);
        EventRoutes.register(this);
        RockbotRoutes.register(this);
        ReservationRoutes.register(this);
        BuyRoutes.register(this);
        PurchaseRoutes.register(this);
    }

    public synchronized void reset() {
        data = new JsonObject();
        File[] seeds = seedDir().listFiles((dir, name) -> name.endsWith(".json"));
        java.util.Arrays.sort(seeds);
        for (File seed : seeds) {
            try {
                JsonObject part = JsonParser.parseString(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : part.entrySet()) data.add(e.getKey(), e.getValue());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        requests.clear();
    }

    /** Registers a route: a path of pieces, where a piece in {braces} matches any one piece. */
    public void route(String method, String path, Function<Request, Object> handler) {
        routes.put(method + " " + path, handler);
    }

    public void get(String path, Function<Request, Object> handler) {
        route("GET", path, handler);
    }

    public void post(String path, Function<Request, Object> handler) {
        route("POST", path, handler);
    }

    /** The objects of a seed list, e.g. list(data, "sites"); an absent key gives an empty list. */
    public List<JsonObject> list(JsonObject from, String key) {
        List<JsonObject> out = new ArrayList<>();
        if (from.has(key) && from.get(key).isJsonArray()) {
            for (JsonElement e : from.getAsJsonArray(key)) out.add(e.getAsJsonObject());
        }
        return out;
    }

    /** The seed site with this id, or null. */
    public JsonObject site(String id) {
        for (JsonObject s : list(data, "sites")) if (s.get("id").getAsString().equals(id)) return s;
        return null;
    }

    /** The seed location with this id, or null. */
    public JsonObject location(String id) {
        for (JsonObject l : list(data, "locations")) if (l.get("id").getAsString().equals(id)) return l;
        return null;
    }

    /** Now: data "now" when a test sets one, else the clock. */
    public Instant now() {
        JsonElement now = data.get("now");
        return now == null || now.isJsonNull() ? Instant.now() : Instant.parse(now.getAsString());
    }

    /** Whether the object holds true under the key: an absent object or key, or a null, is false. */
    public static boolean flag(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsBoolean();
    }

    /** The live sites, each with the city and state of its address in place of the address. */
    private JsonObject sitesList() {
        JsonArray sites = new JsonArray();
        for (JsonObject s : list(data, "sites")) {
            if (!s.get("live").getAsBoolean()) continue;
            JsonObject copy = s.deepCopy();
            JsonObject address = copy.remove("address").getAsJsonObject();
            copy.add("city", address.get("city"));
            copy.add("state", address.get("state"));
            sites.add(copy);
        }
        return obj("sites", sites);
    }

    private JsonObject siteDetail(String id) {
        JsonObject site = site(id);
        if (site == null) return error("No site with id " + id);
        return obj("site", site, "allergen_notification_interval", site.get("allergen_notification_interval"));
    }

    public JsonObject error(String message) {
        return obj("status", "error", "msg", message);
    }

    /** A JSON object of the given key, value pairs. */
    public JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            o.add((String) pairs[i], v instanceof JsonElement ? (JsonElement) v : gson.toJsonTree(v));
        }
        return o;
    }

    public DocServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath().replaceAll("^/+|/+$", "");
        byte[] sent = exchange.getRequestBody().readAllBytes();
        Map<String, String> params = new HashMap<>(parseQuery(exchange.getRequestURI().getRawQuery()));
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) params.putAll(parseQuery(new String(sent, StandardCharsets.UTF_8)));
        Request request = new Request(exchange.getRequestMethod(), path, params, type, sent);
        int status = 200;
        Object reply;
        synchronized (this) {
            requests.add(request);
            Function<Request, Object> route = route(request.method + " " + path);
            try {
                if (route == null) {
                    status = 404;
                    reply = error("No route for " + request.method + " " + path);
                } else {
                    reply = route.apply(request);
                    if (reply instanceof Reply) {
                        status = ((Reply) reply).status;
                        reply = ((Reply) reply).body;
                    }
                }
            } catch (RuntimeException e) {
                status = 500;
                reply = error(e.toString());
            }
        }
        byte[] bytes = reply instanceof byte[] ? (byte[]) reply : (reply instanceof String ? (String) reply : gson.toJson(reply)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", reply instanceof byte[] ? java.util.Objects.requireNonNullElse(java.net.URLConnection.guessContentTypeFromName(path), "application/octet-stream") : "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A route key may hold {placeholders}, each matching one path piece. */
    private Function<Request, Object> route(String actual) {
        if (routes.containsKey(actual)) return routes.get(actual);
        String[] a = actual.split("/");
        for (Map.Entry<String, Function<Request, Object>> e : routes.entrySet()) {
            String[] k = e.getKey().split("/");
            if (k.length != a.length) continue;
            boolean same = true;
            for (int i = 0; i < k.length && same; i++) same = k[i].equals(a[i]) || k[i].startsWith("{");
            if (same) return e.getValue();
        }
        return null;
    }

    /** The value of path piece {name} of a route key, for a request that matched it. */
    public static String pathPiece(Request request, int index) {
        return request.path.split("/")[index];
    }

    public static Map<String, String> parseQuery(String query) {
        Map<String, String> out = new HashMap<>();
        if (query == null) return out;
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            out.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return out;
    }

    static File seedDir() {
        File here = new File("stubs/server/seed");
        return here.exists() ? here : new File("../stubs/server/seed");
    }

    private static DocServer shared;

    /**
     * The server the tests share, started on first use on {@link #PORT} and reset to the seed. A
     * test class that Robolectric loads in another sandbox (class loader) has its own copy of this
     * class: the copy that starts a server first stops the one another copy left on the port.
     */
    public static synchronized DocServer fresh() {
        try {
            if (shared == null) {
                Object previous = System.getProperties().get(DocServer.class.getName());
                if (previous instanceof Runnable) ((Runnable) previous).run();
                shared = new DocServer(PORT).start();
                System.getProperties().put(DocServer.class.getName(), (Runnable) shared::stop);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        shared.reset();
        return shared;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        DocServer server = new DocServer(port).start();
        System.out.println("stubs/server on http://127.0.0.1:" + port + "/ (Ctrl-C stops it)");
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        Thread.currentThread().join();
    }
}
