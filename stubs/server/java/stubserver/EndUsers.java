// Stand-in for the builder's social API end-user endpoints: sign up, availability, log in, password request/reset/change.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response.Status;

/**
 * The end users of the app named by X-JalvoRa-App-Id live in endusers/&lt;appId&gt;.json (shared with AnonymousUsers):
 * id, type ("user"/"anonymous"), name, username, email, device_uuid, token, valid_until (s), password_hash (salted SHA-256),
 * salt, and while a reset is pending reset_code/reset_until. Five wrong log-ins on one id within five minutes answer 429.
 */
final class EndUsers {
    static final long VALID_SECONDS = 30L * 24 * 3600;
    static final int MAX_FAILURES = 5;
    static final long FAILURE_WINDOW_MS = 5 * 60 * 1000;
    private static final Map<String, long[]> failures = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();

    private EndUsers() {
    }

    static NanoHTTPD.Response signUp(StubServer server, NanoHTTPD.IHTTPSession s) throws IOException {
        String appId = appId(server, s);
        if (appId == null) return error(Status.NOT_FOUND, "unknown app");
        JsonObject body = body(s);
        if (body == null) return error(Status.BAD_REQUEST, "body is not a JSON object");
        for (String field : new String[]{"email", "username", "name", "password", "device_uuid"}) {
            if (text(body, field).isEmpty()) return error(Status.BAD_REQUEST, field + " missing");
        }
        if (!text(body, "email").matches(".+@.+")) return error(Status.BAD_REQUEST, "not an email");
        if (text(body, "username").contains("@")) return error(Status.BAD_REQUEST, "username contains @");
        if (text(body, "password").length() < 6) return error(Status.BAD_REQUEST, "password too short");
        synchronized (server) {
            JsonArray users = users(server, appId);
            if (find(users, "email", text(body, "email")) != null) return error(Status.FORBIDDEN, "email taken");
            if (find(users, "username", text(body, "username")) != null) return error(Status.BAD_REQUEST, "username taken");
            // The anonymous user that signs up (its token in the header) becomes the new user
            JsonObject user = byToken(users, s);
            if (user == null || !"anonymous".equals(text(user, "type"))) {
                user = new JsonObject();
                users.add(user);
            }
            user.addProperty("id", UUID.randomUUID().toString());
            user.addProperty("type", "user");
            user.addProperty("name", text(body, "name"));
            user.addProperty("username", text(body, "username"));
            user.addProperty("email", text(body, "email"));
            user.addProperty("device_uuid", text(body, "device_uuid"));
            setPassword(user, text(body, "password"));
            newToken(user);
            server.write("endusers/" + appId + ".json", users);
            return ok(profile(user));
        }
    }

    /** ?username= or ?email=: true when no user has it. */
    static NanoHTTPD.Response available(StubServer server, NanoHTTPD.IHTTPSession s) throws IOException {
        String appId = appId(server, s);
        if (appId == null) return error(Status.NOT_FOUND, "unknown app");
        JsonArray users = users(server, appId);
        JsonObject reply = new JsonObject();
        for (String field : new String[]{"username", "email"}) {
            String value = s.getParms().get(field);
            if (value != null) reply.addProperty(field, find(users, field, value) == null);
        }
        if (reply.size() == 0) return error(Status.BAD_REQUEST, "neither username nor email asked");
        return ok(reply);
    }

    /** {id (email or username), password, device_uuid} */
    static NanoHTTPD.Response logIn(StubServer server, NanoHTTPD.IHTTPSession s) throws IOException {
        String appId = appId(server, s);
        if (appId == null) return error(Status.NOT_FOUND, "unknown app");
        JsonObject body = body(s);
        if (body == null) return error(Status.BAD_REQUEST, "body is not a JSON object");
        String id = text(body, "id");
        synchronized (server) {
            long now = System.currentTimeMillis();
            long[] failed = failures.get(appId + "/" + id);
            if (failed != null && now - failed[1] > FAILURE_WINDOW_MS) failed = null;
            if (failed != null && failed[0] >= MAX_FAILURES) return error(Status.TOO_MANY_REQUESTS, "too many attempts");
            JsonArray users = users(server, appId);
            JsonObject user = find(users, id.contains("@") ? "email" : "username", id);
            if (user == null || !"user".equals(text(user, "type")) || !hash(user, text(body, "password")).equals(text(user, "password_hash"))) {
                failures.put(appId + "/" + id, new long[]{failed == null ? 1 : failed[0] + 1, now});
                return error(Status.FORBIDDEN, "wrong id or password");
            }
            failures.remove(appId + "/" + id);
            if (!text(body, "device_uuid").isEmpty()) user.addProperty("device_uuid", text(body, "device_uuid"));
            newToken(user);
            server.write("endusers/" + appId + ".json", users);
            return ok(profile(user));
        }
    }

    /** {email}: keeps a six-digit code valid one hour in the user (the mail the real service sends). */
    static NanoHTTPD.Response requestCode(StubServer server, NanoHTTPD.IHTTPSession s) throws IOException {
        String appId = appId(server, s);
        if (appId == null) return error(Status.NOT_FOUND, "unknown app");
        JsonObject body = body(s);
        if (body == null) return error(Status.BAD_REQUEST, "body is not a JSON object");
        synchronized (server) {
            JsonArray users = users(server, appId);
            JsonObject user = find(users, "email", text(body, "email"));
            if (user == null) return error(Status.NOT_FOUND, "unknown email");
            user.addProperty("reset_code", String.format("%06d", random.nextInt(1000000)));
            user.addProperty("reset_until", System.currentTimeMillis() / 1000 + 3600);
            server.write("endusers/" + appId + ".json", users);
            return ok(new JsonObject());
        }
    }

    /** {code, email, new} */
    static NanoHTTPD.Response resetWithCode(StubServer server, NanoHTTPD.IHTTPSession s) throws IOException {
        String appId = appId(server, s);
        if (appId == null) return error(Status.NOT_FOUND, "unknown app");
        JsonObject body = body(s);
        if (body == null) return error(Status.BAD_REQUEST, "body is not a JSON object");
        if (text(body, "new").length() < 6) return error(Status.BAD_REQUEST, "password too short");
        synchronized (server) {
            JsonArray users = users(server, appId);
            JsonObject user = find(users, "email", text(body, "email"));
            if (user == null || !user.has("reset_code") || !text(user, "reset_code").equals(text(body, "code"))
                    || user.get("reset_until").getAsLong() < System.currentTimeMillis() / 1000) {
                return error(Status.FORBIDDEN, "wrong or expired code");
            }
            user.remove("reset_code");
            user.remove("reset_until");
            setPassword(user, text(body, "new"));
            server.write("endusers/" + appId + ".json", users);
            return ok(new JsonObject());
        }
    }

    /** Authorization: Bearer &lt;token&gt;, {current, new}: a new token with the profile. */
    static NanoHTTPD.Response changeWithOld(StubServer server, NanoHTTPD.IHTTPSession s) throws IOException {
        String appId = appId(server, s);
        if (appId == null) return error(Status.NOT_FOUND, "unknown app");
        JsonObject body = body(s);
        if (body == null) return error(Status.BAD_REQUEST, "body is not a JSON object");
        synchronized (server) {
            JsonArray users = users(server, appId);
            JsonObject user = byToken(users, s);
            if (user == null || !"user".equals(text(user, "type"))) return error(Status.UNAUTHORIZED, "no valid token");
            if (!hash(user, text(body, "current")).equals(text(user, "password_hash"))) return error(Status.FORBIDDEN, "wrong password");
            if (text(body, "new").length() < 6) return error(Status.BAD_REQUEST, "password too short");
            setPassword(user, text(body, "new"));
            newToken(user);
            server.write("endusers/" + appId + ".json", users);
            return ok(profile(user));
        }
    }

    // ---- shared with the feed

    /** The user whose unexpired token the Authorization header carries, or null. */
    static JsonObject byToken(JsonArray users, NanoHTTPD.IHTTPSession s) {
        String auth = s.getHeaders().get("authorization");
        if (auth == null || !auth.startsWith("Bearer ")) return null;
        JsonObject user = find(users, "token", auth.substring(7));
        return user != null && user.get("valid_until").getAsLong() > System.currentTimeMillis() / 1000 ? user : null;
    }

    static JsonArray users(StubServer server, String appId) throws IOException {
        JsonElement stored = server.read("endusers/" + appId + ".json");
        return stored == null ? new JsonArray() : stored.getAsJsonArray();
    }

    /** The X-JalvoRa-App-Id of a known app, or null. */
    static String appId(StubServer server, NanoHTTPD.IHTTPSession s) throws IOException {
        String appId = s.getHeaders().get("x-jalvora-app-id");
        return appId != null && server.read("apps/" + appId + ".json") != null ? appId : null;
    }

    /** The JSON object body of a POST or PUT (NanoHTTPD keeps a PUT body in a file), or null. */
    static JsonObject body(NanoHTTPD.IHTTPSession s) throws IOException {
        Map<String, String> files = new HashMap<>();
        try {
            s.parseBody(files);
            String text = files.get("postData");
            if (text == null && files.get("content") != null) {
                text = new String(Files.readAllBytes(Paths.get(files.get("content"))), StandardCharsets.UTF_8);
            }
            JsonElement json = JsonParser.parseString(text == null ? "" : text);
            return json.isJsonObject() ? json.getAsJsonObject() : null;
        } catch (NanoHTTPD.ResponseException | JsonSyntaxException e) {
            return null;
        }
    }

    static String text(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || !e.isJsonPrimitive() ? "" : e.getAsString().trim();
    }

    static NanoHTTPD.Response ok(JsonElement body) {
        return NanoHTTPD.newFixedLengthResponse(Status.OK, "application/json; charset=utf-8", body.toString());
    }

    static NanoHTTPD.Response error(NanoHTTPD.Response.IStatus status, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("error", message);
        return NanoHTTPD.newFixedLengthResponse(status, "application/json; charset=utf-8", body.toString());
    }

    private static JsonObject find(JsonArray users, String field, String value) {
        for (JsonElement u : users) {
            if (!value.isEmpty() && value.equalsIgnoreCase(text(u.getAsJsonObject(), field))) return u.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject profile(JsonObject user) {
        JsonObject reply = new JsonObject();
        for (String field : new String[]{"token", "valid_until", "name", "username", "device_uuid"}) {
            reply.add(field, user.get(field));
        }
        return reply;
    }

    private static void newToken(JsonObject user) {
        user.addProperty("token", UUID.randomUUID().toString());
        user.addProperty("valid_until", System.currentTimeMillis() / 1000 + VALID_SECONDS);
    }

    private static void setPassword(JsonObject user, String password) {
        byte[] salt = new byte[16];
        random.nextBytes(salt);
        StringBuilder hex = new StringBuilder();
        for (byte b : salt) hex.append(String.format("%02x", b));
        user.addProperty("salt", hex.toString());
        user.addProperty("password_hash", hash(user, password));
    }

    private static String hash(JsonObject user, String password) {
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            byte[] digest = sha.digest((text(user, "salt") + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
