// Stand-in for the builder's social API endpoint that gives an app's device an anonymous end user (POST social…/endusers/anonymous).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;

import fi.iki.elonen.NanoHTTPD;

/**
 * Creates an anonymous end user of the app named by X-JalvoRa-App-Id for the body's device_uuid, valid 30 days, and keeps
 * it in endusers/&lt;appId&gt;.json. A device that asks again gets a fresh token under the same user.
 */
class AnonymousUsers implements StubServer.Handler {
    static final long VALID_SECONDS = 30L * 24 * 3600;
    private final StubServer server;

    AnonymousUsers(StubServer server) {
        this.server = server;
    }

    @Override
    public NanoHTTPD.Response handle(NanoHTTPD.IHTTPSession session, Matcher path) throws IOException {
        String appId = session.getHeaders().get("x-jalvora-app-id");
        if (appId == null || server.read("apps/" + appId + ".json") == null) {
            return error(NanoHTTPD.Response.Status.NOT_FOUND, "unknown app " + appId);
        }
        Map<String, String> files = new HashMap<>();
        try {
            session.parseBody(files);
        } catch (NanoHTTPD.ResponseException e) {
            return error(e.getStatus(), e.getMessage());
        }
        JsonElement body = files.get("postData") == null ? null : JsonParser.parseString(files.get("postData"));
        if (body == null || !body.isJsonObject() || !body.getAsJsonObject().has("device_uuid")) {
            return error(NanoHTTPD.Response.Status.BAD_REQUEST, "device_uuid missing");
        }
        String uuid = body.getAsJsonObject().get("device_uuid").getAsString();
        synchronized (server) {
            JsonElement stored = server.read("endusers/" + appId + ".json");
            JsonArray users = stored == null ? new JsonArray() : stored.getAsJsonArray();
            JsonObject user = null;
            for (JsonElement u : users) {
                if (uuid.equals(u.getAsJsonObject().get("device_uuid").getAsString())) user = u.getAsJsonObject();
            }
            if (user == null) {
                user = new JsonObject();
                user.addProperty("type", "anonymous");
                user.addProperty("device_uuid", uuid);
                user.addProperty("name", "Anonymous");
                user.addProperty("username", "anonymous-" + uuid.substring(0, Math.min(8, uuid.length())));
                users.add(user);
            }
            user.addProperty("token", UUID.randomUUID().toString());
            user.addProperty("valid_until", System.currentTimeMillis() / 1000 + VALID_SECONDS);
            server.write("endusers/" + appId + ".json", users);
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/json; charset=utf-8", user.toString());
        }
    }

    private static NanoHTTPD.Response error(NanoHTTPD.Response.IStatus status, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("error", message);
        return NanoHTTPD.newFixedLengthResponse(status, "application/json; charset=utf-8", body.toString());
    }
}
