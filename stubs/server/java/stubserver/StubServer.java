// Stand-in for the builder's API (REST on 8090, live-reload WebSocket on 8091; Pictures on 443), serving and keeping the JSON files of stubs/data.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import fi.iki.elonen.NanoHTTPD;

import static java.nio.file.StandardWatchEventKinds.ENTRY_CREATE;
import static java.nio.file.StandardWatchEventKinds.ENTRY_MODIFY;

/**
 * One route per endpoint, matched against "&lt;first label of the Host&gt;&lt;path&gt;" (e.g. "api/apps/42",
 * "shop/settings"). Data: apps/&lt;appId&gt;.json, modules/&lt;modId&gt;.json (with app_id), modsdata/&lt;modId&gt;/&lt;class&gt;.json,
 * ecommerce/&lt;appId&gt;.json, version.json, images/*. A change to an app or module file is pushed to the viewers.
 * A new endpoint is one more route line in the constructor.
 */
public class StubServer extends NanoHTTPD {
    public static final int HTTP_PORT = 8090;
    public static final int WS_PORT = 8091;
    static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS[XXX][XX]");

    public interface Handler {
        Response handle(IHTTPSession session, Matcher path) throws IOException;
    }

    private static class Route {
        final Method method;
        final Pattern pattern;
        final Handler handler;

        Route(Method method, String pattern, Handler handler) {
            this.method = method;
            this.pattern = Pattern.compile(pattern);
            this.handler = handler;
        }
    }

    /** What a viewer told the WebSocket: its app (first message) and its "mods-&lt;id&gt;" channels. */
    private static class Viewer {
        final String appId;
        final Set<String> channels = ConcurrentHashMap.newKeySet();

        Viewer(String appId) {
            this.appId = appId;
        }
    }

    public final Path data;
    private final List<Route> routes = new ArrayList<>();
    private static Live live;

    public StubServer(Path data) {
        super(HTTP_PORT);
        this.data = data;
        route(Method.GET, "api/apps/([^/]+)", (s, m) -> app(m.group(1)));
        route(Method.GET, "api/modules/batch/([^/]+)", (s, m) -> batch(m.group(1)));
        route(Method.GET, "api/modules/([^/]+)", (s, m) -> module(m.group(1), s.getHeaders().get("x-jalvora-updated-at")));
        route(Method.GET, "api/version", (s, m) -> json(Response.Status.OK, read("version.json")));
        route(Method.GET, "api/modsdata/([^/]+)/([^/]+)", (s, m) -> modsData(m.group(1), m.group(2), s.getParms().get("where")));
        route(Method.GET, "shop/settings", (s, m) -> ecommerceSettings(s.getHeaders().get("x-jalvora-app-id")));
        route(Method.GET, "[^/]+/images/([^/]+)", (s, m) -> image(m.group(1)));
        route(Method.GET, "thecatapi/api/images/get", (s, m) -> Pictures.images(s));
        route(Method.GET, "api/feeds/([^/]+)", (s, m) -> feed(m.group(1)));
        route(Method.POST, "social/endusers/anonymous", new AnonymousUsers(this));
        route(Method.POST, "api/forms", (s, m) -> Forms.receive(this, s));
        route(Method.GET, "maps/maps/api/directions/json", (s, m) -> Directions.answer(s.getParms()));
        route(Method.GET, "shop/products", (s, m) -> Shop.products(this, s));
        route(Method.POST, "shop/products/batch", (s, m) -> Shop.batch(this, s));
        route(Method.POST, "shop/orders", (s, m) -> Shop.order(this, s));
        route(Method.POST, "social/endusers", (s, m) -> EndUsers.signUp(this, s));
        route(Method.GET, "social/endusers", (s, m) -> EndUsers.available(this, s));
        route(Method.POST, "social/endusers/login", (s, m) -> EndUsers.logIn(this, s));
        route(Method.PUT, "social/endusers/password/request", (s, m) -> EndUsers.requestCode(this, s));
        route(Method.PUT, "social/endusers/password/code", (s, m) -> EndUsers.resetWithCode(this, s));
        route(Method.PUT, "social/endusers/password/old", (s, m) -> EndUsers.changeWithOld(this, s));
        route(Method.GET, "social/feed/([^/]+)", (s, m) -> Feeds.posts(this, s, m.group(1)));
        route(Method.GET, "social/posts/([^/]+)/stats", (s, m) -> Feeds.stats(this, s, m.group(1)));
        route(Method.POST, "social/posts/([^/]+)/likes", (s, m) -> Feeds.like(this, s, m.group(1), true));
        route(Method.DELETE, "social/posts/([^/]+)/likes", (s, m) -> Feeds.like(this, s, m.group(1), false));
        route(Method.POST, "social/posts/([^/]+)/reports", (s, m) -> Feeds.report(this, s, m.group(1)));
    }

    private void route(Method method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler));
    }

    /**
     * Starts the server once per JVM (test class loaders included) on a fresh copy of stubs/data in
     * target/stub-data, so runs never change the tracked sample data. Later calls get an instance over
     * the same files: what it writes reaches the running server.
     */
    public static synchronized StubServer ensureStarted() {
        Path work = Paths.get("target", "stub-data");
        StubServer server = new StubServer(work);
        if (System.getProperty("stubserver.started") == null) {
            copy(Paths.get("stubs", "data"), work);
            server.begin(true);
            System.setProperty("stubserver.started", work.toAbsolutePath().toString());
        }
        return server;
    }

    /** Standalone run on the data in place (or the folder given): edit a file there and the viewers get "update". */
    public static void main(String[] args) throws InterruptedException {
        StubServer server = new StubServer(Paths.get(args.length > 0 ? args[0] : "stubs/data"));
        server.begin(false);
        System.out.println("Stub API on port " + HTTP_PORT + ", WebSocket on " + WS_PORT + ", images (HTTPS) on " + Pictures.HTTPS_PORT + ", data " + server.data.toAbsolutePath());
        Thread.currentThread().join();
    }

    private void begin(boolean daemon) {
        try {
            start(SOCKET_READ_TIMEOUT, daemon);
            new Pictures(this).start(SOCKET_READ_TIMEOUT, daemon);
            live = new Live();
            live.setDaemon(daemon);
            live.start();
            live.started.await();
            if (live.failure != null) throw new IOException("WebSocket port " + WS_PORT, live.failure);
            WatchService watcher = FileSystems.getDefault().newWatchService();
            for (String dir : new String[]{"apps", "modules"}) {
                Files.createDirectories(data.resolve(dir)).register(watcher, ENTRY_CREATE, ENTRY_MODIFY);
            }
            Thread thread = new Thread(() -> watch(watcher), "stubserver-watch");
            thread.setDaemon(true);
            thread.start();
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("stub server did not start", e);
        }
    }

    @Override
    public Response serve(IHTTPSession session) {
        String host = session.getHeaders().getOrDefault("host", "");
        String key = host.split("[.:]")[0] + session.getUri();
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(key);
            if (route.method == session.getMethod() && m.matches()) {
                try {
                    return route.handler.handle(session, m);
                } catch (IOException | RuntimeException e) {
                    return error(Response.Status.INTERNAL_ERROR, e.toString());
                }
            }
        }
        return error(Response.Status.NOT_FOUND, "no endpoint " + session.getMethod() + " " + key);
    }

    // ---- endpoints

    private Response app(String appId) throws IOException {
        JsonElement app = read("apps/" + appId + ".json");
        if (app == null) return error(Response.Status.NOT_FOUND, "unknown app " + appId);
        // The menu lists the app's module files unless the app file names its modules itself.
        if (!app.getAsJsonObject().has("modules")) {
            JsonArray modules = new JsonArray();
            for (JsonObject mod : modulesOf(appId)) {
                JsonObject entry = new JsonObject();
                for (String field : new String[]{"id", "name", "mod_type", "icon", "flag_settings_item"}) {
                    if (mod.has(field)) entry.add(field, mod.get(field));
                }
                modules.add(entry);
            }
            app.getAsJsonObject().add("modules", modules);
        }
        return json(Response.Status.OK, app);
    }

    private Response batch(String appId) throws IOException {
        JsonElement app = read("apps/" + appId + ".json");
        if (app == null) return error(Response.Status.NOT_FOUND, "unknown app " + appId);
        JsonArray modules = new JsonArray();
        if (app.getAsJsonObject().has("modules")) {
            for (JsonElement listed : app.getAsJsonObject().getAsJsonArray("modules")) {
                JsonElement mod = read("modules/" + text(listed.getAsJsonObject().get("id")) + ".json");
                if (mod != null) modules.add(mod);
            }
        } else {
            modulesOf(appId).forEach(modules::add);
        }
        return json(Response.Status.OK, modules);
    }

    private Response module(String modId, String clientUpdatedAt) throws IOException {
        JsonElement mod = read("modules/" + modId + ".json");
        if (mod == null) return error(Response.Status.NOT_FOUND, "unknown module " + modId);
        JsonElement updatedAt = mod.getAsJsonObject().get("updated_at");
        if (clientUpdatedAt != null && updatedAt != null && !time(clientUpdatedAt).isBefore(time(updatedAt.getAsString()))) {
            return newFixedLengthResponse(Response.Status.NOT_MODIFIED, null, "");
        }
        return json(Response.Status.OK, mod);
    }

    /** The rows of a module's class, kept to those whose fields hold one of the values in where={"field":[...]}. */
    private Response modsData(String modId, String cls, String where) throws IOException {
        if (read("modules/" + modId + ".json") == null) return error(Response.Status.NOT_FOUND, "unknown module " + modId);
        JsonElement rows = read("modsdata/" + modId + "/" + cls + ".json");
        JsonObject filter = where == null || where.isEmpty() ? new JsonObject() : JsonParser.parseString(where).getAsJsonObject();
        JsonArray found = new JsonArray();
        for (JsonElement row : rows == null ? new JsonArray() : rows.getAsJsonArray()) {
            boolean keep = true;
            for (Map.Entry<String, JsonElement> condition : filter.entrySet()) {
                Set<String> values = new HashSet<>();
                condition.getValue().getAsJsonArray().forEach(v -> values.add(text(v)));
                keep &= values.contains(text(row.getAsJsonObject().get(condition.getKey())));
            }
            if (keep) found.add(row);
        }
        JsonObject result = new JsonObject();
        result.add(cls, found);
        return json(Response.Status.OK, result);
    }

    private Response ecommerceSettings(String appId) throws IOException {
        if (appId == null) return error(Response.Status.BAD_REQUEST, "X-JalvoRa-App-Id missing");
        JsonElement settings = read("ecommerce/" + appId + ".json");
        return settings == null ? error(Response.Status.NOT_FOUND, "no shop for app " + appId) : json(Response.Status.OK, settings);
    }

    private Response image(String name) throws IOException {
        Path file = data.resolve("images").resolve(name);
        if (!Files.isRegularFile(file)) return error(Response.Status.NOT_FOUND, "no image " + name);
        byte[] bytes = Files.readAllBytes(file);
        return newFixedLengthResponse(Response.Status.OK, getMimeTypeForFile(name), new java.io.ByteArrayInputStream(bytes), bytes.length);
    }

    /** A news feed file (RSS or Atom XML) of feeds/, as an RSS feed module fetches it. */
    private Response feed(String name) throws IOException {
        Path file = data.resolve("feeds").resolve(name);
        if (!Files.isRegularFile(file)) return error(Response.Status.NOT_FOUND, "no feed " + name);
        return newFixedLengthResponse(Response.Status.OK, "application/rss+xml; charset=utf-8", new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
    }

    // ---- data

    /** The JSON of a data file (path relative to the data folder), or null when there is none. */
    public synchronized JsonElement read(String path) throws IOException {
        Path file = data.resolve(path);
        return Files.isRegularFile(file) ? JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)) : null;
    }

    /** Writes a data file; a changed app or module file reaches the viewers through the file watch. */
    public synchronized void write(String path, JsonElement json) throws IOException {
        Path file = data.resolve(path);
        Files.createDirectories(file.getParent());
        Files.write(file, GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    /** The module files that name the app in app_id, in their "position" order. */
    private List<JsonObject> modulesOf(String appId) throws IOException {
        List<JsonObject> mods = new ArrayList<>();
        try (Stream<Path> files = Files.list(data.resolve("modules"))) {
            for (Path file : files.filter(f -> f.toString().endsWith(".json")).collect(Collectors.toList())) {
                JsonObject mod = read(data.relativize(file).toString()).getAsJsonObject();
                if (appId.equals(text(mod.get("app_id")))) mods.add(mod);
            }
        }
        mods.sort(Comparator.comparingInt((JsonObject m) -> m.has("position") ? m.get("position").getAsInt() : Integer.MAX_VALUE)
                .thenComparing(m -> text(m.get("id"))));
        return mods;
    }

    private static String text(JsonElement e) {
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static Instant time(String iso) {
        return OffsetDateTime.parse(iso.trim(), TIME).toInstant();
    }

    private static Response json(Response.Status status, JsonElement body) {
        return newFixedLengthResponse(status, "application/json; charset=utf-8", body.toString());
    }

    private static Response error(Response.Status status, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("error", message);
        return json(status, body);
    }

    private static void copy(Path from, Path to) {
        try {
            if (Files.exists(to)) {
                try (Stream<Path> old = Files.walk(to)) {
                    for (Path p : old.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
                }
            }
            try (Stream<Path> files = Files.walk(from)) {
                for (Path p : files.collect(Collectors.toList())) {
                    Path target = to.resolve(from.relativize(p).toString());
                    if (Files.isDirectory(p)) Files.createDirectories(target);
                    else Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ---- live reload

    /** Collects the changes of a moment (an editor's save gives several events) and tells the viewers once per file. */
    private void watch(WatchService watcher) {
        try {
            while (true) {
                WatchKey key = watcher.take();
                Thread.sleep(100);
                Set<Path> changed = new LinkedHashSet<>();
                for (; key != null; key = watcher.poll()) {
                    for (WatchEvent<?> event : key.pollEvents()) {
                        changed.add(((Path) key.watchable()).resolve((Path) event.context()));
                    }
                    key.reset();
                }
                for (Path file : changed) {
                    String name = file.getFileName().toString();
                    if (name.endsWith(".json")) changed(file.getParent().getFileName().toString(), name.substring(0, name.length() - 5));
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** How many viewers of this app are on the live channel. */
    public int viewers(String appId) {
        int count = 0;
        for (WebSocket conn : live.getConnections()) {
            Viewer viewer = conn.getAttachment();
            if (viewer != null && viewer.appId.equals(appId)) count++;
        }
        return count;
    }

    private void changed(String dir, String id) {
        boolean app = dir.equals("apps");
        for (WebSocket conn : live.getConnections()) {
            Viewer viewer = conn.getAttachment();
            if (viewer != null && (app ? viewer.appId.equals(id) : viewer.channels.contains("mods-" + id))) {
                conn.send(app ? "update" : "update mods-" + id);
            }
        }
    }

    private static class Live extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);
        volatile Exception failure;

        Live() {
            super(new InetSocketAddress(WS_PORT));
            setReuseAddr(true);
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            Viewer viewer = conn.getAttachment();
            if (viewer == null) {
                conn.setAttachment(new Viewer(message));
            } else if (message.equals("?")) {
                conn.send("42");
            } else if (message.startsWith("subscribe ")) {
                viewer.channels.add(message.substring("subscribe ".length()));
            } else if (message.startsWith("unsubscribe ")) {
                viewer.channels.remove(message.substring("unsubscribe ".length()));
            }
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        }

        @Override
        public void onError(WebSocket conn, Exception e) {
            e.printStackTrace();
            if (conn == null) {
                failure = e;
                started.countDown();
            }
        }
    }
}
