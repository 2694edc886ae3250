/*
 * Test helper that loads the sample app from the stub server into the caches the app reads,
 * launches whichever navigation shell the definition names, and opens a module by tapping its
 * drawer entry. The constructor grants location permissions and enables GPS in Robolectric's
 * LocationManager shadow, so tests feed positions with at() and lastKnown(). Callers construct it,
 * call open(), and call close() in teardown; shown() and waitFor() pump the main looper until a
 * fragment or condition is ready.
 */
package com.jalvora.id_786945507204269993.modules.modulehelpers;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ListView;

import com.google.gson.Gson;
import com.jalvora.id_786945507204269993.ApplicationSpottr;
import com.jalvora.id_786945507204269993.R;
import com.jalvora.id_786945507204269993.application.navigationmodes.NavigationModeHandler;
import com.jalvora.id_786945507204269993.application.navigationmodes.supporting.MenuItems;
import com.jalvora.id_786945507204269993.application.util.FileNames;
import com.jalvora.id_786945507204269993.application.util.JsonHelper;
import com.jalvora.id_786945507204269993.application.util.ModuleHandler;
import com.jalvora.id_786945507204269993.application.util.ModuleHelper;
import com.jalvora.id_786945507204269993.networking.Rest;

import org.json.JSONArray;
import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The sample app from the stand-in server in its shell, and a module opened from the shell's menu. Positions come from Robolectric's LocationManager shadow, with location permission granted.
 */
public final class MapShell {
    /**
     * App id used in every request URL and stored as "app_id" in shared preferences.
     */
    public static final String APP = "786945507204269993";
    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the system LocationManager; tests set provider positions on it.
     */
    public final ShadowLocationManager locations;
    /**
     * Set by open(); null until then.
     */
    public Activity shell;
    private ActivityController<? extends Activity> controller;

    public MapShell() {
        // Runs before any request so the server is up when open() fetches.
        StubServer.ensureStarted();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // Both the location switch and the GPS provider are enabled, so the provider reports as
        // available.
        locations.setLocationEnabled(true);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /**
     * Builds a GPS fix with 5 m accuracy, stamped with the current wall-clock time and
     * elapsed-realtime nanoseconds so its age is zero when it is read.
     */
    public static Location at(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    public void lastKnown(Location location) {
        // Sets the last known location for the GPS provider only.
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Leaves the app as ApplicationLoader does (app, module files, shop settings, parsed app), starts its shell and taps the module's menu entry. */
    public Fragment open(String modId) throws Exception {
        String api = app.getString(R.string.api_url);
        // Same order as app start: the definition, then the module batch cached per "id", then the
        // shop settings.
        String definition = new Rest.Builder(app, api + app.getString(R.string.api_app_url) + "/" + APP, APP)
                .saveData(APP).build().call().getBody();
        JSONArray modules = new JSONArray(new Rest.Builder(app, api + app.getString(R.string.api_modules_url)
                + app.getString(R.string.api_batch) + "/" + APP, APP).build().call().getBody());
        for (int i = 0; i < modules.length(); i++) {
            ModuleHandler.saveModule(app, APP, modules.getJSONObject(i).getString("id"), modules.getJSONObject(i));
        }
        // The shop settings reply is only saved under the app's ecommerce file name; its body is
        // not read here.
        new Rest.Builder(app, app.getString(R.string.ecommerce_api_url) + app.getString(R.string.api_ecommerce_settings), APP)
                .saveData(FileNames.ecommerceFileName(APP)).build().call();
        app.getSharedPreferences("jalvora", 0).edit().putString("app_id", APP).commit();
        ((ApplicationSpottr) app).setHelper(new Gson().fromJson(definition, JsonHelper.class));
        ((ApplicationSpottr) app).setModuleHelper(new Gson().fromJson(definition, ModuleHelper.class));
        ((ApplicationSpottr) app).destroyEcommerceSettings();
        // The shell class is looked up from design.menu.layout in the definition; asSubclass fails
        // with ClassCastException if it is not an Activity.
        Class<? extends Activity> mode = NavigationModeHandler.getClassForNavMode(new JSONObject(definition)
                .getJSONObject("design").getJSONObject("menu").getString("layout")).asSubclass(Activity.class);
        // Passes the app id as dl_url and do_screenshots as false.
        controller = Robolectric.buildActivity(mode, new Intent(app, mode).putExtra("dl_url", APP).putExtra("do_screenshots", false)).setup();
        shell = controller.get();
        ListView menu = (ListView) shell.findViewById(R.id.listViewDrawer);
        for (int i = 0; i < menu.getCount(); i++) {
            Object item = menu.getItemAtPosition(i);
            if (item instanceof MenuItems && modId.equals(((MenuItems) item).getModuleID())) {
                // Entries are matched by module id; performItemClick with a null view still
                // reaches the list's item-click listener.
                menu.performItemClick(null, i, menu.getItemIdAtPosition(i));
            }
        }
        // The module's fragment is looked up under its module id as tag.
        return shown(modId);
    }

    /** Leaves the shell as the user does, so its pending replies don't reach a later test. */
    public void close() {
        // Does nothing if open() never built a controller.
        if (controller != null) controller.pause().stop().destroy();
    }

    /** The module fragment shown under this tag, once it has its view. */
    public Fragment shown(final String tag) throws Exception {
        // A one-element array lets the anonymous Callable hand the found fragment back out.
        final Fragment[] found = new Fragment[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                found[0] = shell.getFragmentManager().findFragmentByTag(tag);
                // Requires a resumed fragment with its view created, so callers can search the
                // view at once.
                return found[0] != null && found[0].isResumed() && found[0].getView() != null;
            }
        });
        return found[0];
    }

    /** Runs the main looper (server replies come on other threads) until the condition holds; fails after 20 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each round idles 100 ms of looper time, checks, then sleeps 50 ms of real time so other
        // threads can post replies; the deadline is 20 s of wall time.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) {
                return;
            }
            // The condition is checked after each idle before the deadline is tested, so a reply
            // landing in the last round still counts.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(50);
        }
    }
}
