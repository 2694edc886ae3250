package com.jalvora.id_786945507204269993.networking;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rules of the builder's API that the app's jobs rest on, asked the way the app asks (stubs/hosts names). */
public class ApiServerTest {
    private static final String APP = "786945507204269993";
    private static final String START = "786945507204270001";
    private static StubServer server;

    @BeforeClass
    public static void start() {
        server = StubServer.ensureStarted();
    }

    @Test
    public void appListsItsModulesAndAnUnknownAppIsGone() throws IOException {
        String[] reply = get("http://api.jalvora.com:8090/apps/" + APP + "?platform=android", null, null);
        assertEquals("200", reply[0]);
        JsonObject app = JsonParser.parseString(reply[1]).getAsJsonObject();
        JsonArray modules = app.getAsJsonArray("modules");
        assertEquals(START, app.getAsJsonObject("start").get("id").getAsString());
        assertEquals(START, modules.get(0).getAsJsonObject().get("id").getAsString());
        assertTrue(modules.get(0).getAsJsonObject().has("icon"));
        assertEquals("404", get("http://api.jalvora.com:8090/apps/42?platform=android", null, null)[0]);
    }

    @Test
    public void moduleIsSentOnlyWhenTheCopyIsOlder() throws IOException {
        String url = "http://api.jalvora.com:8090/modules/" + START + "?platform=android";
        String[] fresh = get(url, "X-JalvoRa-Updated-At", "2024-05-01T09:59:59.999+0000");
        assertEquals("200", fresh[0]);
        assertEquals(START, JsonParser.parseString(fresh[1]).getAsJsonObject().get("id").getAsString());
        assertEquals("304", get(url, "X-JalvoRa-Updated-At", "2024-05-01T12:00:00.000+0200")[0]);
    }

    @Test
    public void topicMessagesAreThoseOfTheAskedTopics() throws IOException {
        String[] reply = get("http://api.jalvora.com:8090/modsdata/786945507204270003/messages?where={\"topic_id\":[\"events\"]}", null, null);
        JsonArray messages = JsonParser.parseString(reply[1]).getAsJsonObject().getAsJsonArray("messages");
        assertEquals(1, messages.size());
        assertEquals("Summer fair", messages.get(0).getAsJsonObject().get("title").getAsString());
    }

    @Test
    public void shopSettingsAreThoseOfTheAppInTheHeader() throws IOException {
        String[] reply = get("http://shop.jalvora.com:8090/settings", "X-JalvoRa-App-Id", APP);
        assertEquals("EUR", JsonParser.parseString(reply[1]).getAsJsonObject().get("currency").getAsString());
        assertEquals("404", get("http://shop.jalvora.com:8090/settings", "X-JalvoRa-App-Id", "42")[0]);
    }

    @Test
    public void webSocketAnswersHeartbeatAndPushesChanges() throws Exception {
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        WebSocketClient client = new WebSocketClient(new URI("ws://live.jalvora.com:8091")) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                send(APP);
            }

            @Override
            public void onMessage(String message) {
                received.add(message);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
            }

            @Override
            public void onError(Exception e) {
            }
        };
        assertTrue(client.connectBlocking(10, TimeUnit.SECONDS));
        client.send("?");
        assertEquals("42", received.poll(10, TimeUnit.SECONDS));

        String file = "modules/" + START + ".json";
        JsonObject module = server.read(file).getAsJsonObject();
        try {
            client.send("subscribe mods-" + START);
            server.write(file, module);
            assertEquals("update mods-" + START, received.poll(10, TimeUnit.SECONDS));

            client.send("unsubscribe mods-" + START);
            server.write(file, module);
            server.write("apps/" + APP + ".json", server.read("apps/" + APP + ".json"));
            assertEquals("update", received.poll(10, TimeUnit.SECONDS));
        } finally {
            client.close();
        }
    }

    /** Status and body of a GET (the error body when it failed). */
    private static String[] get(String url, String header, String value) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        if (header != null) conn.addRequestProperty(header, value);
        int code = conn.getResponseCode();
        InputStream in = code < 300 ? conn.getInputStream() : conn.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
        }
        return new String[]{String.valueOf(code), body.toString("UTF-8")};
    }
}
