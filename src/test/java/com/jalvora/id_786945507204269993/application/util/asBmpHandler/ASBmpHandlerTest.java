/*
 * Checks ASBmpHandler against a NanoHTTPD server started on a free local port for each test. The
 * server counts requests, answers 404 for paths starting with /missing and the PNG bytes for every
 * other path. load builds a handler for one URL with fixed scaling and 40 by 40 dimensions, then
 * polls the main looper until the download listener has fired. One test expects the file in the
 * app's private folder, the view shown with a drawable, and a second build served from that file
 * with no new request. The other expects a failed download to call back once with a file that does
 * not exist.
 */
package com.jalvora.id_786945507204269993.application.util.asBmpHandler;

import android.app.Application;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.util.Base64;
import android.view.View;

import com.jalvora.id_786945507204269993.application.util.APSImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import fi.iki.elonen.NanoHTTPD;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ASBmpHandlerTest {
    // a 1x1 PNG
    private static final byte[] PNG = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==", Base64.DEFAULT);
    private static final String APP_ID = "42";

    /**
     * Incremented on NanoHTTPD's own threads, hence atomic. The test thread reads it to show that
     * the cached build made no request.
     */
    private final AtomicInteger requests = new AtomicInteger();
    private NanoHTTPD server;
    private String base;
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port, which is read back after start to form base.
        server = new NanoHTTPD("localhost", 0) {
            @Override
            public Response serve(IHTTPSession session) {
                requests.incrementAndGet();
                if (session.getUri().startsWith("/missing")) {
                    return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "no");
                }
                return newFixedLengthResponse(Response.Status.OK, "image/png", new ByteArrayInputStream(PNG), PNG.length);
            }
        };
        // The true flag runs the server threads as daemons. tearDown still stops the server after
        // each test.
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        base = "http://localhost:" + server.getListeningPort();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Builds and waits for the listener; returns the files it was called with. */
    private List<File> load(String url, APSImageView view) throws InterruptedException {
        // Filled by the listener when the main looper runs it. Under Robolectric that happens on
        // the test thread during idle, so the polling loop can read it.
        final List<File> calls = new ArrayList<>();
        ASBmpHandler.Builder builder = new ASBmpHandler.Builder(context, APP_ID).withUrl(url)
                .setImageScaling(ASBMP.FILL_WIDTH_HEIGHT).withDimensions(40, 40)
                .setOnDownloadCompleteListener(new ASBmpHandler.OnDownloadCompletedListener() {
                    @Override
                    public void downloadComplete(File file) {
                        // The assertion comes before the add, so a call from another thread never
                        // lands in the list and the size checks fail.
                        assertTrue(Looper.myLooper() == Looper.getMainLooper());
                        calls.add(file);
                    }
                });
        if (view != null) {
            builder.intoImageView(view);
        }
        builder.build();
        // Polls up to 500 times at 10 ms, about 5 s, idling the main looper each round so the
        // posted callback can run.
        for (int i = 0; i < 500 && calls.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more wait and idle after the first call, so a second callback would also be counted
        // and the size checks would catch it.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        return calls;
    }

    @Test
    public void downloadsOnceIntoTheAppFolderAndCallsBackOncePerBuild() throws Exception {
        String url = base + "/img/a.png";
        // Nothing is cached for the URL before the first load.
        assertNull(ASBmpHandler.getBitmapLocallyFromFile(context, url, APP_ID));
        APSImageView view = new APSImageView(context);
        // Starts INVISIBLE, so the VISIBLE check below shows that the handler itself revealed the
        // view.
        view.setVisibility(View.INVISIBLE);

        List<File> first = load(url, view);
        assertEquals(1, first.size());
        assertTrue(first.get(0).exists());
        // The file lies directly in getDir(APP_ID), the app's private folder.
        assertEquals(context.getDir(APP_ID, Context.MODE_PRIVATE), first.get(0).getParentFile());
        assertEquals(View.VISIBLE, view.getVisibility());
        assertNotNull(view.getDrawable());
        assertNotNull(ASBmpHandler.getBitmapLocallyFromFile(context, url, APP_ID));

        // cached: no second request, still one call
        assertEquals(1, load(url, null).size());
        assertEquals(1, requests.get());
    }

    @Test
    public void failedDownloadStillCallsBackOnce() throws Exception {
        String url = base + "/missing.png";
        List<File> calls = load(url, new APSImageView(context));
        assertEquals(1, calls.size());
        // The callback still gets a File, but it does not exist on disk, and nothing is cached for
        // the URL.
        assertFalse(calls.get(0).exists());
        assertNull(ASBmpHandler.getBitmapLocallyFromFile(context, url, APP_ID));
    }
}
