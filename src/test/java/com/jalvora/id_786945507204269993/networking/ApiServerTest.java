/*
 * Runs the app's networking against StubServer. Each test builds a URL from string resources,
 * sends it through Rest, a raw HttpURLConnection or a WebSocket client, and checks the status code
 * or the JSON reply. Before each test, setUp gets the server and reads the app id, which most
 * calls send. The cases cover the app lookup and an unknown id, the module download that depends
 * on the X-JalvoRa-Updated-At header, a topic message query, the shop settings, and the WebSocket
 * heartbeat and subscription pushes.
 */
package com.jalvora.id_786945507204269993.networking;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;

import com.google.gson.JsonObject;

import com.jalvora.id_786945507204269993.R;
import com.jalvora.id_786945507204269993.application.util.QuerySubclasses;
import com.jalvora.id_786945507204269993.application.util.Response;
import com.jalvora.id_786945507204269993.application.util.Util;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rules of the builder's API (its stand-in in stubs/) that the app's jobs rest on, asked through the app's Rest. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApiServerTest {
    private static final String START = "786945507204270001";
    private StubServer server;
    private Context context;
    private String appId;

    @Before
    public void setUp() {
        server = StubServer.ensureStarted();
        context = RuntimeEnvironment.getApplication();
        // This is the id the server's data is filed under; "42" is used below as an id it does not
        // know.
        appId = context.getString(R.string.app_id);
    }

    /**
     * The app id is a parameter, not the field, so a test can send another id against the same
     * URL.
     */
    private Response call(String url, String appId) {
        return new Rest.Builder(context, url, appId).build().call();
    }

    /**
     * Base and path are joined with no separator, so any slash between them has to come from the
     * strings themselves.
     */
    private String api(int resource) {
        return context.getString(R.string.api_url) + context.getString(resource);
    }

    @Test
    public void appListsItsModulesAndAnUnknownAppIsGone() throws Exception {
        Response reply = call(api(R.string.api_app_url) + "/" + appId, appId);
        assertEquals(200, reply.getResponseCode());
        JSONObject app = new JSONObject(reply.getBody());
        assertEquals(START, app.getJSONObject("start").getString("id"));
        JSONObject first = app.getJSONArray("modules").getJSONObject(0);
        assertEquals(START, first.getString("id"));
        assertTrue(first.getJSONObject("icon").has("url"));
        // The real app id is still sent, so only the id in the path changes and the 404 follows
        // from it.
        assertEquals(404, call(api(R.string.api_app_url) + "/42", appId).getResponseCode());
    }

    /** The worker sends the cached module's updated_at back, formatted its way; the same date means no download. */
    @Test
    public void moduleIsSentOnlyWhenTheCachedCopyIsOlder() throws Exception {
        Response module = call(api(R.string.api_modules_url) + "/" + START, appId);
        Date cached = Util.isoStringToDateInstance(new JSONObject(module.getBody()).getString("updated_at"));
        // The pattern keeps milliseconds and a zone offset, so a date one millisecond earlier
        // gives a different header value.
        SimpleDateFormat workerFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault());
        URL url = new URL(api(R.string.api_modules_url) + "/" + START + "?" + context.getString(R.string.api_android_request));
        // A raw connection lets the header be set directly, and getResponseCode sends the request
        // and reads the status.
        HttpURLConnection same = (HttpURLConnection) url.openConnection();
        same.addRequestProperty("X-JalvoRa-Updated-At", workerFormat.format(cached));
        assertEquals(304, same.getResponseCode());
        HttpURLConnection older = (HttpURLConnection) url.openConnection();
        // One millisecond older than the stored updated_at is enough for the server to send the
        // module again.
        older.addRequestProperty("X-JalvoRa-Updated-At", workerFormat.format(new Date(cached.getTime() - 1)));
        assertEquals(200, older.getResponseCode());
        // Through Rest, the bodiless 304 is a reply too.
        ContentValues header = new ContentValues();
        header.put("X-JalvoRa-Updated-At", workerFormat.format(cached));
        assertEquals(304, new Rest.Builder(context, url.toString(), appId).headers(header).build().call().getResponseCode());
    }

    @Test
    public void topicMessagesAreThoseOfTheAskedTopics() throws Exception {
        String query = QuerySubclasses.formatQuery(context, "messages", "786945507204270003", "topic_id", new String[]{"events"});
        JSONArray messages = new JSONObject(call(query, appId).getBody()).getJSONArray("messages");
        assertEquals(1, messages.length());
        assertEquals("Summer fair", messages.getJSONObject(0).getString("title"));
    }

    @Test
    public void shopSettingsAreThoseOfTheAppRestNames() throws Exception {
        String url = context.getString(R.string.ecommerce_api_url) + context.getString(R.string.api_ecommerce_settings);
        assertEquals("EUR", new JSONObject(call(url, appId).getBody()).getString("currency"));
        // The URL is the same as above; only the app id handed to Rest differs, so the 404 comes
        // from that id.
        assertEquals(404, call(url, "42").getResponseCode());
    }

    @Test
    public void webSocketAnswersHeartbeatAndPushesChanges() throws Exception {
        // onMessage runs on the client's own thread, so replies pass through a thread-safe queue
        // and are read with a timed poll.
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        WebSocketClient client = new WebSocketClient(new URI(context.getString(R.string.websocket_url))) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                // The app id goes out as the first message on every connection, before the test
                // sends anything.
                send(appId);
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
        String file = "modules/" + START + ".json";
        // The module is read once and written back unchanged below, so the pushes come from the
        // write itself, not from any change to the content.
        JsonObject module = server.read(file).getAsJsonObject();
        try {
            client.send("?");
            // The heartbeat "?" is answered with "42".
            assertEquals("42", received.poll(10, TimeUnit.SECONDS));

            client.send("subscribe mods-" + START);
            server.write(file, module);
            assertEquals("update mods-" + START, received.poll(10, TimeUnit.SECONDS));

            client.send("unsubscribe mods-" + START);
            server.write(file, module);
            // Messages are polled in arrival order, so a named module update still sent after
            // unsubscribing would be expected here ahead of the plain app update.
            server.write("apps/" + appId + ".json", server.read("apps/" + appId + ".json"));
            assertEquals("update", received.poll(10, TimeUnit.SECONDS));
        } finally {
            // Closing in finally keeps a failed assert from leaving the socket open.
            client.close();
        }
    }
}
