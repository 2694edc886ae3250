/*
 * Drives the three menu shells of the sample apps under Robolectric and checks which module each
 * one shows at launch, after taps on the menu, grid, tabs and settings popup, after notification
 * extras and after back. start first calls cache, which fetches the app and its modules from
 * StubServer and stores them with the preferences and application helpers. Only then does it build
 * the shell class that NavigationModeHandler picks for the app's menu layout. After each user
 * action, settle advances the main looper and draws before the shown fragment, title or page is
 * read. serve writes altered copies of the grid app under new ids for the edge cases.
 */
package com.jalvora.id_786945507204269993.application.navigationmodes;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalvora.id_786945507204269993.ApplicationLoader;
import com.jalvora.id_786945507204269993.ApplicationSpottr;
import com.jalvora.id_786945507204269993.MainActivity;
import com.jalvora.id_786945507204269993.R;
import com.jalvora.id_786945507204269993.application.navigationmodes.supporting.GridViewFragment;
import com.jalvora.id_786945507204269993.application.navigationmodes.supporting.MenuItems;
import com.jalvora.id_786945507204269993.application.navigationmodes.supporting.SwipeTabPagerAdapter;
import com.jalvora.id_786945507204269993.application.util.FileNames;
import com.jalvora.id_786945507204269993.application.util.JsonHelper;
import com.jalvora.id_786945507204269993.application.util.ModuleHandler;
import com.jalvora.id_786945507204269993.application.util.ModuleHelper;
import com.jalvora.id_786945507204269993.ecommerce.ShoppingCartActivity;
import com.jalvora.id_786945507204269993.enduser.SocialActivity;
import com.jalvora.id_786945507204269993.modules.GenericContentFragment;
import com.jalvora.id_786945507204269993.modules.MainFragment;
import com.jalvora.id_786945507204269993.networking.Rest;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.Consumer;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The three navigation shells on the stand-in server's sample apps, started as ApplicationLoader starts them. */
@RunWith(RobolectricTestRunner.class)
public class NavigationShellTest {
    /**
     * The latest shell built by start. close pauses, stops and destroys it after each test, and
     * the grid test recreates through it.
     */
    private ActivityController<? extends Activity> controller;
    /**
     * Ids of the three sample apps on StubServer. The tests cast what they start to the
     * sliding-pane, grid and swipe-tab shell, in that order.
     */
    private static final String SLIDING = "786945507204269993", GRID = "786945507204269994", TABS = "786945507204269995";
    /**
     * Module ids that shown and selectedPage return: the start module Welcome, the About us module
     * and the Imprint module that the settings popup opens.
     */
    private static final String WELCOME = "786945507204270001", ABOUT = "786945507204270002", IMPRINT = "786945507204270601";
    private final Context context = RuntimeEnvironment.getApplication();

    /** Leaves the app as ApplicationLoader does: app file, module files, shop settings, app id, the parsed app. */
    private String cache(String appId) throws Exception {
        // Makes sure StubServer is listening before the Rest calls below fetch anything.
        StubServer.ensureStarted();
        String api = context.getString(R.string.api_url);
        // Fetches the app JSON with saveData(appId), the call that leaves the app file behind. The
        // body is kept for the helpers and for start's layout lookup.
        String app = new Rest.Builder(context, api + context.getString(R.string.api_app_url) + "/" + appId, appId)
                .saveData(appId).build().call().getBody();
        // One batch request returns all of the app's modules as a JSON array. Each element is
        // saved under its own id, so an element without "id" makes getString throw and fails the
        // test.
        JSONArray modules = new JSONArray(new Rest.Builder(context, api + context.getString(R.string.api_modules_url)
                + context.getString(R.string.api_batch) + "/" + appId, appId).build().call().getBody());
        for (int i = 0; i < modules.length(); i++) {
            ModuleHandler.saveModule(context, appId, modules.getJSONObject(i).getString("id"), modules.getJSONObject(i));
        }
        // Shop settings are fetched only for apps whose JSON has extra_features; other apps get no
        // ecommerce file.
        if (new JSONObject(app).has("extra_features")) {
            new Rest.Builder(context, context.getString(R.string.ecommerce_api_url) + context.getString(R.string.api_ecommerce_settings), appId)
                    .saveData(FileNames.ecommerceFileName(appId)).build().call();
        }
        // commit, unlike apply, writes the app id synchronously, so the shell created right after
        // this already reads it.
        context.getSharedPreferences("jalvora", 0).edit().putString("app_id", appId).commit();
        ApplicationSpottr application = (ApplicationSpottr) context;
        // Both helpers are parsed from the same app JSON and set on the application before start
        // builds the shell.
        application.setHelper(new Gson().fromJson(app, JsonHelper.class));
        application.setModuleHelper(new Gson().fromJson(app, ModuleHelper.class));
        application.destroyEcommerceSettings();
        return app;
    }

    /** Leaves the shell as the user does, so its pending replies don't reach a later test. */
    @After
    public void close() {
        // controller stays null when a test never called start, such as the one that builds shells
        // by itself.
        if (controller != null) controller.pause().stop().destroy();
    }

    /** Starts the shell of the app's menu layout as ApplicationLoader starts it. */
    private Activity start(String appId, String fromNotification) throws Exception {
        return start(appId, fromNotification, null);
    }

    /**
     * Reads design.menu.layout from the cached app. If NavigationModeHandler maps that layout to a
     * class that is not an Activity, asSubclass throws ClassCastException. fromNotification and
     * type go into the from_notification extras as given, nulls included.
     */
    private Activity start(String appId, String fromNotification, String type) throws Exception {
        String layout = new JSONObject(cache(appId)).getJSONObject("design").getJSONObject("menu").getString("layout");
        Class<? extends Activity> shell = NavigationModeHandler.getClassForNavMode(layout).asSubclass(Activity.class);
        Intent intent = new Intent(context, shell).putExtra("dl_url", appId)
                .putExtra("from_notification", fromNotification).putExtra("from_notification_type", type)
                .putExtra("do_screenshots", false);
        // setup runs create, start, post-create, resume and visible, so the shell is fully on
        // screen before settle.
        controller = Robolectric.buildActivity(shell, intent).setup();
        Activity activity = controller.get();
        settle(activity);
        return activity;
    }

    /** Lets the worker's downloads finish and draws frames, so the pane's and pager's animations run. */
    private static void settle(Activity activity) throws InterruptedException {
        // Fifteen rounds of 50 ms looper time, one draw and a 20 ms real sleep. That is 750 ms of
        // posted work and animation time, while the worker's threads get about 300 ms of real
        // time.
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            activity.getWindow().getDecorView().draw(new Canvas());
            Thread.sleep(20);
        }
    }

    /**
     * Returns the module id only when the container holds a visible MainFragment. Otherwise
     * String.valueOf gives "null" or the fragment's toString, so a failing assertEquals names what
     * was shown instead.
     */
    private static String shown(Activity activity, int container) {
        Fragment f = activity.getFragmentManager().findFragmentById(container);
        return f instanceof MainFragment && f.isVisible() ? ((MainFragment) f).getModID() : String.valueOf(f);
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.actionbar_title)).getText().toString();
    }

    /** Taps the entry of a menu list, a grid or a popup menu that shows the text. */
    private static void tap(AdapterView<?> list, String text) {
        // Scans every adapter position, not only the rows on screen, and clicks the first match.
        // MenuItems compare by item name; other items, such as popup strings, compare by toString.
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item != null && text.equals(item instanceof MenuItems ? ((MenuItems) item).getItemName() : item.toString())) {
                // The row view is built fresh from the adapter because the matched row may not be
                // attached. performItemClick passes it, the position and the item id to the list's
                // click listener.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
                return;
            }
        }
        throw new AssertionError("no entry " + text);
    }

    @Test
    public void slidingMenuOpensTheStartModuleAndTheTappedOneAndBackLeaves() throws Exception {
        MainViewAppSlidingMenu activity = (MainViewAppSlidingMenu) start(SLIDING, null);
        // With no notification extras, the sliding shell opens the app's start module.
        assertEquals(WELCOME, shown(activity, R.id.container_slidingpane));

        ListView menu = activity.findViewById(R.id.listViewDrawer);
        tap(menu, "About us");
        settle(activity);
        assertEquals(ABOUT, shown(activity, R.id.container_slidingpane));
        assertEquals("About us", title(activity));
        // Below the logo the tapped row is the one checked.
        assertEquals("About us", ((MenuItems) menu.getItemAtPosition(menu.getCheckedItemPosition())).getItemName());

        // Back on a module of the sliding shell finishes the shell and starts MainActivity; it
        // does not step back inside the shell.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void closingTheMenuThatTheFirstLaunchOpenedShowsTheModuleTitle() throws Exception {
        // A user's touch screen: out of touch mode the pane's first focus request undoes its first opening.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        MainViewAppSlidingMenu activity = (MainViewAppSlidingMenu) start(SLIDING, null);
        // The first launch leaves the pane open. Tapping the action bar icon closes it, and the
        // title then switches to the start module's name.
        assertTrue(((SlidingPaneLayout) activity.findViewById(R.id.sliding_pane_layout)).isOpen());
        activity.findViewById(R.id.actionbar_imageview_icon).performClick();
        settle(activity);
        assertEquals("Welcome", title(activity));
    }

    /** The settings popup of the given view: taps its entry. */
    private static void tapSetting(Activity activity, View settings, String text) throws Exception {
        // A hidden settings view fails here, before any popup lookup.
        assertEquals(View.VISIBLE, settings.getVisibility());
        settings.performClick();
        // getLatestPopupWindow is the last PopupWindow shown in this application, here the one the
        // click opened. find takes the first AdapterView inside it as the list of entries.
        View popup = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        tap(find(popup, AdapterView.class), text);
        settle(activity);
    }

    private static <V> V find(View view, Class<V> type) {
        // Depth-first and pre-order: the view itself is checked before its children, and the first
        // match in child order wins. Returns null when nothing under the view has the type.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void slidingSettingsMenuOpensItsModuleAndTheTermsPage() throws Exception {
        MainViewAppSlidingMenu activity = (MainViewAppSlidingMenu) start(SLIDING, null);
        View settings = activity.findViewById(R.id.navigation_pane).findViewById(R.id.faSettings);
        // Imprint opens as a module in the pane container. View terms instead puts a
        // GenericContentFragment tagged "terms" there.
        tapSetting(activity, settings, "Imprint");
        assertEquals(IMPRINT, shown(activity, R.id.container_slidingpane));

        tapSetting(activity, settings, "View terms");
        Fragment terms = activity.getFragmentManager().findFragmentById(R.id.container_slidingpane);
        assertTrue(terms instanceof GenericContentFragment);
        assertEquals("terms", terms.getTag());
    }

    @Test
    public void notificationExtrasOpenTheNamedModule() throws Exception {
        // The sliding shell opens the module named in from_notification in place of the start
        // module.
        assertEquals(ABOUT, shown(start(SLIDING, ABOUT), R.id.container_slidingpane));

        MainViewAppGridMenu grid = (MainViewAppGridMenu) start(GRID, ABOUT);
        assertEquals(ABOUT, shown(grid, R.id.fragment_basic_layout));
        // Turned, the grid keeps its stack: the module is not opened once more.
        grid = (MainViewAppGridMenu) controller.recreate().get();
        settle(grid);
        // If recreating had opened the module again, the back stack would hold more than these 2
        // entries.
        assertEquals(2, grid.getFragmentManager().getBackStackEntryCount());
        // The arrow goes back to the grid.
        grid.findViewById(R.id.actionbarIonArrow).performClick();
        settle(grid);
        assertTrue(grid.getFragmentManager().findFragmentById(R.id.fragment_basic_layout) instanceof GridViewFragment);

        MainViewAppSwipeTabs tabs = (MainViewAppSwipeTabs) start(TABS, ABOUT);
        // In the swipe-tab shell the notification selects page 1, the About us tab, counting from
        // 0.
        assertEquals(1, ((ViewPager) tabs.findViewById(R.id.mainSwipeLayoutViewPager)).getCurrentItem());
        assertEquals(ABOUT, selectedPage(tabs));
    }

    @Test
    public void gridOpensTheTappedModuleAboveTheGridAndBackReturnsToIt() throws Exception {
        MainViewAppGridMenu activity = (MainViewAppGridMenu) start(GRID, null);
        // The grid sits in the container under the tag "base". While it shows, the back arrow is
        // INVISIBLE rather than GONE.
        Fragment grid = activity.getFragmentManager().findFragmentByTag("base");
        assertTrue(grid instanceof GridViewFragment && grid.isVisible());
        View arrow = activity.findViewById(R.id.actionbarIonArrow);
        assertEquals(View.INVISIBLE, arrow.getVisibility());

        tap((AdapterView<?>) activity.findViewById(R.id.gridViewMenu), "About us");
        settle(activity);
        assertEquals(ABOUT, shown(activity, R.id.fragment_basic_layout));
        assertEquals("About us", title(activity));
        assertEquals(View.VISIBLE, arrow.getVisibility());

        // Back here pops the module instead of finishing the shell. The same grid instance shows
        // again, the arrow hides and the title returns to the app's own title.
        activity.onBackPressed();
        settle(activity);
        assertTrue(grid.isVisible());
        assertEquals(View.INVISIBLE, arrow.getVisibility());
        assertEquals("Jalvora Grid", title(activity));
    }

    /** Serves the grid app under another id, in the menu layout given and changed as the editor changes it. */
    private static String serve(String id, String layout, Consumer<JsonObject> change) throws Exception {
        StubServer server = StubServer.ensureStarted();
        // deepCopy leaves the stored grid app untouched, so only the file under the new id carries
        // the changes.
        JsonObject app = server.read("apps/" + GRID + ".json").getAsJsonObject().deepCopy();
        app.addProperty("id", id);
        app.getAsJsonObject("design").getAsJsonObject("menu").addProperty("layout", layout);
        // The change runs after id and layout are set, so it can also override them.
        change.accept(app);
        // Writing apps/<id>.json lets cache fetch the app under the new id. Writing the same id
        // again is what the empty-app test uses as an editor save.
        server.write("apps/" + id + ".json", app);
        return id;
    }

    @Test
    public void aShellStartedWithoutTheLoaderSendsTheUserToIt() {
        // Each of the three shells, plus the shop and social screens, is built from a bare intent
        // with nothing cached and only created. Each must finish at once and start
        // ApplicationLoader.
        for (Class<? extends Activity> shell : Arrays.asList(MainViewAppSlidingMenu.class, MainViewAppGridMenu.class,
                MainViewAppSwipeTabs.class, ShoppingCartActivity.class, SocialActivity.class)) {
            ActivityController<? extends Activity> launched = Robolectric.buildActivity(shell, new Intent(context, shell)).create();
            assertTrue(launched.get().isFinishing());
            assertEquals(ApplicationLoader.class.getName(), shadowOf(launched.get()).getNextStartedActivity().getComponent().getClassName());
            // Destroyed here because neither the controller field nor close tracks these
            // activities.
            launched.destroy();
        }
    }

    @Test
    public void aNotificationOfAnUnknownModuleTypeOpensNoOtherModule() throws Exception {
        // With notification type "0", the sliding shell still shows the named About us module,
        // while the swipe-tab shell stays on its start page instead of Imprint.
        assertEquals(ABOUT, shown(start(SLIDING, ABOUT, "0"), R.id.container_slidingpane));
        assertEquals(WELCOME, selectedPage((MainViewAppSwipeTabs) start(TABS, IMPRINT, "0")));
    }

    @Test
    public void anAppWithoutAStartModuleOpensItsFirstModule() throws Exception {
        // Without "start", both the slideright and swipetabs copies fall back to their first
        // module, Welcome.
        Consumer<JsonObject> noStart = app -> app.remove("start");
        assertEquals(WELCOME, shown(start(serve("786945507204269981", "slideright", noStart), null), R.id.container_slidingpane));
        assertEquals(WELCOME, selectedPage((MainViewAppSwipeTabs) start(serve("786945507204269982", "swipetabs", noStart), null)));
    }

    @Test
    public void backLeavesTheEmptyAppPlaceholderThatAnUpdateShows() throws Exception {
        // An empty modules array gives an app with nothing to show.
        Consumer<JsonObject> empty = app -> app.add("modules", new JsonArray());
        String id = serve("786945507204269983", "gridmenu", empty);
        Activity grid = start(id, null);
        // Settles for up to 100 rounds, stopping as soon as StubServer reports at least one viewer
        // for this id.
        for (int i = 0; i < 100 && StubServer.ensureStarted().viewers(id) == 0; i++) settle(grid);
        serve(id, "gridmenu", empty); // the editor saves the app: the shell gets "update"
        // Settles for up to 100 more rounds until the update has emptied the back stack. The
        // assert that follows shows whether the loop merely ran out.
        for (int i = 0; i < 100 && grid.getFragmentManager().getBackStackEntryCount() > 0; i++) settle(grid);
        assertEquals(0, grid.getFragmentManager().getBackStackEntryCount());
        // With nothing on the stack, back finishes the shell.
        grid.onBackPressed();
        assertTrue(grid.isFinishing());
    }

    private static String selectedPage(MainViewAppSwipeTabs activity) {
        // Reads the adapter's selected fragment and checks that it is added and that its view sits
        // directly in the pager, so a page that is selected but not shown fails. The id comes from
        // MainFragment; the terms page answers "terms".
        ViewPager pager = (ViewPager) activity.findViewById(R.id.mainSwipeLayoutViewPager);
        Fragment page = ((SwipeTabPagerAdapter) pager.getAdapter()).getSelectedFragment();
        assertTrue(page.isAdded() && page.getView().getParent() == pager);
        return ((MainFragment) page).getModID();
    }

    @Test
    public void swipeTabsShowTheTappedTabAndSettingsModulesAboveIt() throws Exception {
        MainViewAppSwipeTabs activity = (MainViewAppSwipeTabs) start(TABS, null);
        assertEquals(WELCOME, selectedPage(activity));

        // The tab layout's first child is the strip of tab views. This app has three tabs, and
        // clicking the second one selects About us.
        ViewGroup tabStrip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.mainTabLayout)).getChildAt(0);
        assertEquals(3, tabStrip.getChildCount());
        tabStrip.getChildAt(1).performClick();
        settle(activity);
        assertEquals(ABOUT, selectedPage(activity));

        // A settings module replaces the selected page instead of opening a new screen, and back
        // returns to the tab it covered.
        tapSetting(activity, activity.findViewById(R.id.faSettings), "Imprint");
        assertEquals(IMPRINT, selectedPage(activity));

        activity.onBackPressed();
        settle(activity);
        assertEquals(ABOUT, selectedPage(activity));

        tapSetting(activity, activity.findViewById(R.id.faSettings), "View terms");
        assertEquals("terms", selectedPage(activity));
        activity.onBackPressed();
        settle(activity);
        assertEquals(ABOUT, selectedPage(activity));
        // With no module left above the tabs, back finishes the shell.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
