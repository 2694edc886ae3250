/*
 * Drives the viewer end to end under Robolectric against StubServer, which is started once and
 * shared by every test. Each test gets a fresh Application and clears the
 * WorkerFragmentApplication singleton. Tests seed state through helpers: scanned writes rows to
 * the SQLite list, and serve and unserve add or remove app files on the server. They then start
 * activities with startViewer or openIntent and chain them by hand, with next polling the
 * started-activity queue and follow building what it finds. waitFor is the common sync point.
 * Tests that add a served app remove it in finally, so the shared server stays as they found it.
 */
package com.jalvora.id_786945507204269993;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jalvora.id_786945507204269993.application.navigationmodes.MainViewAppSlidingMenu;
import com.jalvora.id_786945507204269993.application.util.APSApplicationHelper;
import com.jalvora.id_786945507204269993.application.util.AppsListSQLiteHelper;
import com.jalvora.id_786945507204269993.application.util.FileNames;
import com.jalvora.id_786945507204269993.application.util.ModuleHandler;
import com.jalvora.id_786945507204269993.application.util.Util;
import com.jalvora.id_786945507204269993.application.util.WorkerFragmentApplication;
import com.jalvora.id_786945507204269993.application.util.asBmpHandler.ASBmpHandler;
import com.jalvora.id_786945507204269993.enduser.SocialUser;
import com.jalvora.id_786945507204269993.enduser.SocialUserManager;
import com.jalvora.id_786945507204269993.enduser.SocialUserUpdateService;
import com.jalvora.id_786945507204269993.scanner.ActivityZXing;
import com.jalvora.id_786945507204269993.scanner.ZXingScannerView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import me.dm7.barcodescanner.core.CameraPreview;
import me.dm7.barcodescanner.core.CameraWrapper;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The viewer's jobs from the launcher and the list, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ViewerTest {
    /**
     * The sample app held by the server; serve copies its file under other ids.
     */
    private static final String APP = "786945507204269993";
    /** A second served app, made by the tests that change an app on the server. */
    private static final String OTHER = "786945507204260001";
    /**
     * Static so every test in the class uses the one server set in startServer.
     */
    private static StubServer server;
    private Application app;

    @BeforeClass
    public static void startServer() {
        server = StubServer.ensureStarted();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The worker is a process-wide singleton; each test is a fresh process.
        ReflectionHelpers.setStaticField(WorkerFragmentApplication.class, "instance", null);
    }

    @Test
    public void theLauncherShowsTheListNewestScanFirst() throws Exception {
        serve(OTHER, "Second app", null);
        try {
            // OTHER gets the later scan stamp, so it must be listed first.
            scanned(APP, serverName(), "20240101T100000");
            scanned(OTHER, "Second app", "20240301T100000");
            RecyclerView list = startViewer().findViewById(R.id.recyclerViewMain);
            // Rows bind lazily; waiting until no position gives null means every name is read from
            // a bound holder.
            waitFor(() -> !names(list).contains(null));
            assertEquals(Arrays.asList("Second app", serverName()), names(list));
            // The counted launcher start raises rate_count from an empty preference file to 1.
            assertEquals(1, app.getSharedPreferences("jalvora", 0).getInt("rate_count", 0));
        } finally {
            unserve(OTHER);
        }
    }

    @Test
    public void refreshRenamesAnAppAndRemovesOneTheServerNoLongerHas() throws Exception {
        scanned(APP, "Old name", "20240101T100000");
        // Id 42 exists only locally, with a saved JSON file, and the server has no such app.
        scanned("42", "Deleted app", "20240301T100000");
        Util.saveJson(app, "42", "42", "{}");
        RecyclerView list = startViewer().findViewById(R.id.recyclerViewMain);
        // The list settles once the refresh renames APP to the served name and drops 42. The
        // database and 42's JSON file in its private dir must follow.
        waitFor(() -> names(list).equals(Arrays.asList(serverName())));
        assertEquals(Arrays.asList(serverName()), storedNames());
        assertFalse(new File(app.getDir("42", Context.MODE_PRIVATE), "42_json.json").exists());
    }

    @Test
    public void removingAnAppDeletesItsRowAndFiles() throws Exception {
        scanned(APP, serverName(), "20240101T100000");
        Util.saveJson(app, APP, APP, "{}");
        RecyclerView list = startViewer().findViewById(R.id.recyclerViewMain);
        waitFor(() -> row(list, 0) != null);
        row(list, 0).textViewRemoveApp.performClick();
        // Remove only opens a confirmation dialog; the row goes once its positive button is
        // pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertTrue(storedNames().isEmpty());
        // The test expects APP's stored definition to be gone as well.
        assertNull(APSApplicationHelper.getAppString(app, APP));
    }

    @Test
    public void aRecycledRowOfAnAppWithoutIconShowsNoIcon() throws Exception {
        // Newest first: one app with an icon above eleven without; scrolling down reuses the top row.
        for (int i = 10; i < 22; i++) {
            // For i from 10 to 21 the stamp grows with i, so App 21, the only one with an icon, is
            // newest and sits at position 0. The other eleven get an empty icon string.
            scanned("42" + i, "App " + i, "202401" + i + "T100000", i == 21 ? "http://api.jalvora.com:8090/images/icon.png" : "");
        }
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        RecyclerView list = startViewer().findViewById(R.id.recyclerViewMain);
        waitFor(() -> row(list, 0) != null && row(list, 0).imageViewAppIcon.getDrawable() != null);
        // Twenty scrolls of 100 px, each followed by an idle so recycled holders get rebound.
        // Every visible row past position 0 must show no drawable, which catches a holder that
        // kept App 21's icon.
        for (int step = 0; step < 20; step++) {
            list.scrollBy(0, 100);
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                RecyclerAdapterMainView.ViewHolder shown = (RecyclerAdapterMainView.ViewHolder) list.getChildViewHolder(list.getChildAt(i));
                if (shown.getAdapterPosition() > 0) assertNull(shown.imageViewAppIcon.getDrawable());
            }
        }
        // Position 11 is the last of twelve rows, so the scrolling must have reached the end of
        // the list.
        assertNotNull(row(list, 11));
    }

    @Test
    public void storingAKnownAppAgainGivesItsNewName() throws Exception {
        scanned(APP, "Old name", "20240101T100000");
        AppsListSQLiteHelper db = new AppsListSQLiteHelper(app);
        db.open();
        // The id is already stored, so the returned entry must carry the name passed now, not the
        // old one.
        assertEquals("New name", db.createOrUpdateAppEntry(APP, "New name", "20240101T100000", "").getAppName());
        db.close();
    }

    @Test
    public void aNewerServerVersionAsksForAnUpdate() throws Exception {
        // The served file is kept and written back in finally, so later tests see the original
        // version.
        JsonElement version = server.read("version.json");
        server.write("version.json", JsonParser.parseString("{\"value\": \"1.0.1\"}"));
        try {
            startViewer();
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            TextView body = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.force_update_body);
            // The expected body names 1.0 as the app's version and the served 1.0.1 as the new
            // one.
            assertEquals(app.getString(R.string.force_update_body, "1.0", "1.0.1"), body.getText().toString());
        } finally {
            server.write("version.json", version);
        }
    }

    @Test
    public void theThirdCountedStartAsksForARatingThatLaterPutsOff() throws Exception {
        // With the count at 2, this viewer start is the third counted one.
        app.getSharedPreferences("jalvora", 0).edit().putInt("rate_count", 2).apply();
        startViewer();
        AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rating.isShowing());
        rating.findViewById(R.id.rating_button_later).performClick();
        assertFalse(rating.isShowing());
        // Later stores a future time in delayed_rate.
        assertTrue(app.getSharedPreferences("jalvora", 0).getLong("delayed_rate", 0) > System.currentTimeMillis());

        startViewer();
        // While that delay runs, no new dialog is built: the latest one is still the dismissed
        // one.
        assertSame(rating, ShadowAlertDialog.getLatestAlertDialog());
        // Once the delay has passed, the next start asks again.
        app.getSharedPreferences("jalvora", 0).edit().putLong("delayed_rate", System.currentTimeMillis() - 1).apply();
        startViewer();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void aScannedQrCodeAddsTheAppAndOpensIt() throws Exception {
        PopupWindow popup = scan(APP);
        TextView name = popup.getContentView().findViewById(R.id.textViewAppNamePopUp);
        assertEquals(serverName(), name.getText().toString());
        assertEquals(Arrays.asList(serverName()), storedNames());
        popup.getContentView().findViewById(R.id.buttonStartAppPopUp).performClick();
        // The popup's start button must send the same loader intent that openIntent builds.
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(ApplicationLoader.class.getName(), open.getComponent().getClassName());
        assertEquals(APP, open.getStringExtra("app_id"));
        assertTrue(open.getBooleanExtra("from_viewer", false));
    }

    @Test
    public void aScannedAppLeavesTheCacheOfTheAppOpenedBefore() throws Exception {
        serve(OTHER, "Scanned app", null);
        try {
            // Opening APP first leaves it cached; the scan of OTHER then runs with the network
            // still up.
            Robolectric.buildActivity(ApplicationLoader.class, openIntent(APP)).setup();
            next(MainViewAppSlidingMenu.class);
            scan(OTHER);
            // With no active network, the second open of APP is served from the cache and must
            // still name APP, not the app scanned in between.
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

            Robolectric.buildActivity(ApplicationLoader.class, openIntent(APP)).setup();
            next(MainViewAppSlidingMenu.class);
            assertEquals(serverName(), ((ApplicationSpottr) app).getHelper().getName());
        } finally {
            unserve(OTHER);
        }
    }

    @Test
    public void openingAnAppFromTheListCachesItAndStartsItsShell() throws Exception {
        scanned(APP, serverName(), "20240101T100000");
        ActivityController<MainActivity> main = startViewerController();
        RecyclerView list = main.get().findViewById(R.id.recyclerViewMain);
        waitFor(() -> row(list, 0) != null);
        row(list, 0).itemView.performClick();
        Intent open = next(ApplicationLoader.class);
        // Pausing MainActivity and idling lets the hand-off finish before the loader is built from
        // the row's intent.
        main.pause();
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildActivity(ApplicationLoader.class, open).setup();
        Intent shell = next(MainViewAppSlidingMenu.class);
        // The shell learns which app to show from dl_url, which carries the app id here.
        assertEquals(APP, shell.getStringExtra("dl_url"));

        assertTrue(APSApplicationHelper.getAppString(app, APP).contains(serverName()));
        // Every module id the server lists for APP must have a stored module.
        for (JsonElement module : served(APP).getAsJsonArray("modules")) {
            assertNotNull(ModuleHandler.getModule(app, module.getAsJsonObject().get("id").getAsString(), APP));
        }
        assertTrue(Util.getFile(app, APP, FileNames.ecommerceFileName(APP)).exists());
        JsonObject menuImages = served(APP).getAsJsonObject("design").getAsJsonObject("menu").getAsJsonObject("background_image");
        // Both orientations' menu background images must be stored locally, keyed by their served
        // URL.
        for (String side : new String[]{"portrait", "landscape"}) {
            assertNotNull(side, ASBmpHandler.getBitmapLocallyFromFile(app, menuImages.getAsJsonObject(side).get("url").getAsString(), APP));
        }
        // The parsed definition (design, login, start, features) can be serialized.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(((ApplicationSpottr) app).getHelper());
    }

    @Test
    public void aPauseWhileLoadingDoesNotStopTheLoader() throws Exception {
        ActivityController<ApplicationLoader> loader = Robolectric.buildActivity(ApplicationLoader.class, openIntent(APP)).setup();
        loader.pause();
        Thread.sleep(1500); // downloads finish while paused
        // The sleep gives real time to the download threads; this idle delivers their results
        // while the loader is paused, and the resume must still go on to the shell.
        shadowOf(Looper.getMainLooper()).idle();
        loader.resume();
        next(MainViewAppSlidingMenu.class);
    }

    @Test
    public void backWhileLoadingEndsTheSplashWait() throws Exception {
        ActivityController<ApplicationLoader> loader = Robolectric.buildActivity(ApplicationLoader.class, openIntent(APP)).setup();
        // mHandler is read by reflection; it being set shows the splash wait has begun.
        waitFor(() -> ReflectionHelpers.getField(loader.get(), "mHandler") != null);
        loader.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // After back and 5 s of looper time, nothing may still be queued on that handler.
        assertFalse(((Handler) ReflectionHelpers.getField(loader.get(), "mHandler")).hasMessagesOrCallbacks());
    }

    @Test
    public void anOfflineStartUsesTheCache() throws Exception {
        serve(OTHER, "Cached name", null);
        try {
            Robolectric.buildActivity(ApplicationLoader.class, openIntent(OTHER)).setup();
            next(MainViewAppSlidingMenu.class);
            // Back from the app forgets its shop settings.
            ((ApplicationSpottr) app).destroyEcommerceSettings();
            // The server now holds a new name and no shop file for OTHER, so the second open can
            // only use the cached copies.
            serve(OTHER, "Changed on the server", null);
            Files.delete(server.data.resolve("ecommerce/" + OTHER + ".json"));
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

            Robolectric.buildActivity(ApplicationLoader.class, openIntent(OTHER)).setup();
            next(MainViewAppSlidingMenu.class);
            assertEquals("Cached name", ((ApplicationSpottr) app).getHelper().getName());
            assertNotNull(((ApplicationSpottr) app).getEcommerceSettings());
        } finally {
            unserve(OTHER);
        }
    }

    @Test
    public void theStartSavesAnAnonymousUserOnce() throws Exception {
        Robolectric.buildActivity(ApplicationLoader.class, openIntent(APP)).setup();
        // The first start queues SocialUserUpdateService; Robolectric records a started service
        // without running it, so the test builds and starts it by hand.
        Intent task = shadowOf(app).getNextStartedService();
        assertEquals(SocialUserUpdateService.class.getName(), task.getComponent().getClassName());
        Robolectric.buildService(SocialUserUpdateService.class, task).create().startCommand(0, 1);
        SocialUserManager users = new SocialUserManager(app, APP);
        waitFor(() -> users.getCurrentUser() != null);
        SocialUser user = users.getCurrentUser();
        assertEquals("anonymous", user.getType());
        assertFalse(user.isExpired());
        // The auth header is the bearer form of the stored user's token.
        assertEquals("Bearer " + user.getToken(), users.getAuthHeader(user).getAsString("Authorization"));

        Robolectric.buildActivity(ApplicationLoader.class, openIntent(APP)).setup();
        // Once a user is stored, a second start queues no service.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void anUpdateFromTheEditorReloadsTheOpenApp() throws Exception {
        JsonArray modules = served(APP).getAsJsonArray("modules");
        JsonArray one = new JsonArray();
        one.add(modules.get(0));
        // OTHER serves only the first module, so the drawer has one entry to rename.
        serve(OTHER, "Live app", one);
        // Viewer count before the shell opens; a rise shows the shell's socket has connected for
        // OTHER.
        int viewers = server.viewers(OTHER);
        try {
            // As the platform opens it: the loader pauses before the shell starts, and stops and goes once the shell is up.
            ActivityController<ApplicationLoader> loader = Robolectric.buildActivity(ApplicationLoader.class, openIntent(OTHER)).setup();
            Intent open = next(MainViewAppSlidingMenu.class);
            loader.pause();
            Activity shell = Robolectric.buildActivity(MainViewAppSlidingMenu.class, open).setup().get();
            loader.stop().destroy();
            ListView menu = shell.findViewById(R.id.listViewDrawer);
            String before = modules.get(0).getAsJsonObject().get("name").getAsString();
            waitFor(() -> texts(menu).contains(before));
            waitFor(() -> server.viewers(OTHER) > viewers); // the shell's WebSocket connects and names its app
            // Changing the same JsonArray and serving again rewrites OTHER's file; the drawer must
            // pick up the new name without a restart.
            one.get(0).getAsJsonObject().addProperty("name", "Renamed in the editor");
            serve(OTHER, "Live app", one);
            waitFor(() -> texts(menu).contains("Renamed in the editor"));
        } finally {
            unserve(OTHER);
        }
    }

    @Test
    public void theEditorGetsYesOnceTheScreenIsReadyForAScreenshot() throws Exception {
        Intent open = openIntent(APP).putExtra("do_screenshots", "1");
        Robolectric.buildActivity(ApplicationLoader.class, open).setup();
        Activity shell = Robolectric.buildActivity(MainViewAppSlidingMenu.class, next(MainViewAppSlidingMenu.class)).setup().get();
        waitFor(() -> find(shell.getWindow().getDecorView(), WebView.class) != null);
        // Before the page reports finished the answer is NO; after onPageFinished it is YES once,
        // and the next request gets NO again.
        assertEquals("NO", get("http://localhost:8181/"));
        WebView page = find(shell.getWindow().getDecorView(), WebView.class);
        shadowOf(page).getWebViewClient().onPageFinished(page, "file:///android_asset/");
        assertEquals("YES", get("http://localhost:8181/"));
        assertEquals("NO", get("http://localhost:8181/"));
    }

    // ---- helpers

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Checks once before idling, then runs up to 500 rounds of 50 ms looper time plus 20 ms
        // real sleep. That is at least 10 s of real time before the assertion fails the test.
        boolean met = done.getAsBoolean();
        for (int i = 0; i < 500 && !met; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
            met = done.getAsBoolean();
        }
        assertTrue(met);
    }

    /** Waits for the app to start an activity of this class and returns the intent (the permission request has no class). */
    private Intent next(Class<? extends Activity> cls) throws InterruptedException {
        // The array lets the lambda keep the intent it matched. Each poll takes one intent off the
        // queue, so intents for other classes, or with no component, are dropped along the way.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null && started[0].getComponent() != null
                && started[0].getComponent().getClassName().equals(cls.getName()));
        return started[0];
    }

    private <T extends Activity> T follow(Class<T> cls) throws InterruptedException {
        // Builds and sets up the activity from the intent that next found for that class.
        return Robolectric.buildActivity(cls, next(cls)).setup().get();
    }

    /** Scans the app's QR code from the list's scan button; returns the popup once it names the app. */
    private PopupWindow scan(String appId) throws Exception {
        // Registers a back-facing camera 0 in ShadowCamera before the scanner tries to open one.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        startViewer().findViewById(R.id.buttonScan).performClick();
        ActivityZXing scanner = follow(ActivityZXing.class);
        // The first scan asks for the camera.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Robolectric shows no permission dialog, so the grant is fed to the scanner directly.
        scanner.onRequestPermissionsResult(111, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        ZXingScannerView view = (ZXingScannerView) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        waitFor(() -> find(view, CameraPreview.class) != null);
        // The device reports the preview surface ready.
        find(view, CameraPreview.class).showCameraPreview();
        // The dm7 wrapper keeps the camera in a private field; it is read by reflection to feed a
        // preview frame.
        Camera camera = ((CameraWrapper) ReflectionHelpers.getField(view, "mCameraWrapper")).mCamera;
        shadowOf(camera).invokePreviewCallback(qrFrame(view, camera, appId));

        waitFor(() -> shadowOf(app).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        // The popup can appear before its name is filled in; waiting for the visible name means
        // the served data has arrived.
        waitFor(() -> popup.getContentView().findViewById(R.id.textViewAppNamePopUp).getVisibility() == View.VISIBLE);
        return popup;
    }

    /** The launcher's start: the viewer goes on to the list. */
    private MainActivity startViewer() throws InterruptedException {
        return startViewerController().get();
    }

    /**
     * The launch intent's loader goes on to MainActivity. The controller is returned so a test can
     * pause the list.
     */
    private ActivityController<MainActivity> startViewerController() throws InterruptedException {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(ApplicationLoader.class, launch).setup();
        return Robolectric.buildActivity(MainActivity.class, next(MainActivity.class)).setup();
    }

    /** What the scanner's start button sends. */
    private Intent openIntent(String appId) {
        return new Intent(app, ApplicationLoader.class).putExtra("app_id", appId).putExtra("from_viewer", true);
    }

    private void scanned(String id, String name, String date) throws Exception {
        scanned(id, name, date, "");
    }

    /**
     * Writes one row through createOrUpdateAppEntry, so an id already present gets updated instead
     * of added.
     */
    private void scanned(String id, String name, String date, String icon) throws Exception {
        AppsListSQLiteHelper db = new AppsListSQLiteHelper(app);
        db.open();
        db.createOrUpdateAppEntry(id, name, date, icon);
        db.close();
    }

    /**
     * Names come in the order getAllApps returns them.
     */
    private List<String> storedNames() throws Exception {
        AppsListSQLiteHelper db = new AppsListSQLiteHelper(app);
        db.open();
        List<String> names = new ArrayList<>();
        for (JalvoRaApp a : db.getAllApps()) names.add(a.getAppName());
        db.close();
        return names;
    }

    private static RecyclerAdapterMainView.ViewHolder row(RecyclerView list, int position) {
        return (RecyclerAdapterMainView.ViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    /**
     * A position whose holder is not laid out gives null, so callers can wait until the list holds
     * none.
     */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(row(list, i) == null ? null : row(list, i).textViewAppName.getText().toString());
        }
        return names;
    }

    /**
     * Collects every TextView's text depth-first, whether or not the view is visible.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /**
     * Depth-first search that checks the view itself first; the first match wins, or null if none
     * matches.
     */
    private static <T extends View> T find(View view, Class<T> cls) {
        if (cls.isInstance(view)) return cls.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), cls);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A camera frame showing a QR code of text inside the scanner's frame. */
    private static byte[] qrFrame(ZXingScannerView view, Camera camera, String text) throws Exception {
        // Builds a YUV 4:2:0 buffer of width×height luma bytes plus half as many chroma bytes; a
        // 640×480 preview gives 307200 + 153600 = 460800 bytes. Everything starts at 255, which is
        // white. The QR takes the framing rect's shorter side and is centred on it. Its dark
        // modules are written as 0 into the luma plane only.
        Camera.Size size = camera.getParameters().getPreviewSize();
        Rect frame = view.getFramingRectInPreview(size.width, size.height);
        int side = Math.min(frame.width(), frame.height());
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] yuv = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(yuv, (byte) 255);
        int left = frame.centerX() - qr.getWidth() / 2, top = frame.centerY() - qr.getHeight() / 2;
        for (int y = 0; y < qr.getHeight(); y++) {
            for (int x = 0; x < qr.getWidth(); x++) {
                if (qr.get(x, y)) yuv[(top + y) * size.width + left + x] = 0;
            }
        }
        return yuv;
    }

    private static String serverName() {
        try {
            // Reads the sample app's name from the server's own file, so tests follow whatever
            // name it holds.
            return server.read("apps/" + APP + ".json").getAsJsonObject().get("name").getAsString();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The app as the server sends it (with its module list). */
    private static JsonObject served(String appId) throws Exception {
        // Fetches the app over HTTP, so the module list comes from the same response the server
        // sends.
        return JsonParser.parseString(get("http://api.jalvora.com:8090/apps/" + appId)).getAsJsonObject();
    }

    /** Serves a copy of the sample app under another id, with its shop settings. */
    private static void serve(String id, String name, JsonArray modules) throws Exception {
        // deepCopy leaves the sample file untouched, and null modules keeps the sample's own list.
        // The shop file is copied too, so the new id has settings.
        JsonObject copy = server.read("apps/" + APP + ".json").getAsJsonObject().deepCopy();
        copy.addProperty("id", id);
        copy.addProperty("name", name);
        if (modules != null) copy.add("modules", modules);
        server.write("apps/" + id + ".json", copy);
        server.write("ecommerce/" + id + ".json", server.read("ecommerce/" + APP + ".json"));
    }

    private static void unserve(String id) throws Exception {
        // Absent files are ignored, so this can run in finally even after a test deleted one.
        Files.deleteIfExists(server.data.resolve("apps/" + id + ".json"));
        Files.deleteIfExists(server.data.resolve("ecommerce/" + id + ".json"));
    }

    private static String get(String url) throws Exception {
        // Reads the whole body as UTF-8; an HTTP error throws from openStream.
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            return out.toString("UTF-8");
        }
    }
}
