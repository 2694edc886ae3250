// Stand-in for the builder's forms endpoint: checks a sent form and keeps it in forms/<appId>.json.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

/**
 * POST api/forms with the app in X-JalvoRa-App-Id and the body the app's OutputBuilder makes: a mail form
 * {app_id, to, from?, subject?, form:[{label,type,values?}]} or a post form {app_id, url, form:[{type,id,values?}]}.
 * 201 {"id": n} once kept; 400 with the reason otherwise.
 */
final class Forms {
    private Forms() {
    }

    static NanoHTTPD.Response receive(StubServer server, NanoHTTPD.IHTTPSession session) throws IOException {
        String appId = session.getHeaders().get("x-jalvora-app-id");
        if (appId == null || server.read("apps/" + appId + ".json") == null) return error("unknown app " + appId);
        JsonObject form;
        try {
            Map<String, String> files = new HashMap<>();
            session.parseBody(files);
            form = JsonParser.parseString(files.getOrDefault("postData", "")).getAsJsonObject();
        } catch (NanoHTTPD.ResponseException | JsonSyntaxException | IllegalStateException e) {
            return error("body is not a JSON object");
        }
        if (!isText(form.get("app_id"))) return error("app_id missing");
        if (!isText(form.get("to")) && !isText(form.get("url"))) return error("neither a recipient (to) nor a url");
        if (form.get("form") == null || !form.get("form").isJsonArray()) return error("form missing");
        for (JsonElement field : form.getAsJsonArray("form")) {
            if (!field.isJsonObject() || !isText(field.getAsJsonObject().get("type"))) return error("a field without type");
        }
        synchronized (server) {
            JsonElement kept = server.read("forms/" + appId + ".json");
            JsonArray forms = kept == null ? new JsonArray() : kept.getAsJsonArray();
            form.addProperty("received_at", Instant.now().toString());
            forms.add(form);
            server.write("forms/" + appId + ".json", forms);
            JsonObject reply = new JsonObject();
            reply.addProperty("id", forms.size());
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.CREATED, "application/json; charset=utf-8", reply.toString());
        }
    }

    private static boolean isText(JsonElement e) {
        return e != null && e.isJsonPrimitive() && !e.getAsString().isEmpty();
    }

    private static NanoHTTPD.Response error(String message) {
        JsonObject body = new JsonObject();
        body.addProperty("error", message);
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.BAD_REQUEST, "application/json; charset=utf-8", body.toString());
    }
}
