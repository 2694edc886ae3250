/*
 * Drives the social feed module end to end under Robolectric. Setup fetches the app definition and
 * its module batch from the stub server, caches them the way the app reads them at start, launches
 * the sliding-menu shell and taps the "Community" drawer entry until the feed fragment exists with
 * an adapter. Each test then acts on rows of the fragment's RecyclerView and checks the server's
 * stored JSON for likes and reports, so UI actions are verified against server state. Replies come
 * from other threads, so every check goes through waitUntil, which alternates looper idling,
 * drawing and short real sleeps for up to 30 s.
 */
package com.jalvora.id_786945507204269993.modules.mSocial.mSocialFeed;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import com.jalvora.id_786945507204269993.ApplicationSpottr;
import com.jalvora.id_786945507204269993.R;
import com.jalvora.id_786945507204269993.application.navigationmodes.MainViewAppSlidingMenu;
import com.jalvora.id_786945507204269993.application.navigationmodes.supporting.MenuItems;
import com.jalvora.id_786945507204269993.application.util.JsonHelper;
import com.jalvora.id_786945507204269993.application.util.ModuleHandler;
import com.jalvora.id_786945507204269993.application.util.ModuleHelper;
import com.jalvora.id_786945507204269993.enduser.SocialActivity;
import com.jalvora.id_786945507204269993.enduser.SocialUser;
import com.jalvora.id_786945507204269993.enduser.SocialUserManager;
import com.jalvora.id_786945507204269993.modules.mSocial.report.ReportDialog;
import com.jalvora.id_786945507204269993.networking.Rest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The social feed module opened from the sliding-menu shell of the sample app, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MSocialFeedFragmentTest {
    /**
     * APP is the app id put in every request URL and in shared preferences; FEED is both the tag
     * the feed fragment is found under and the name of the feed file read back from the server.
     */
    private static final String APP = "786945507204269993", FEED = "786945507204270501";
    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;
    private ActivityController<MainViewAppSlidingMenu> controller;
    private MainViewAppSlidingMenu shell;
    private MSocialFeedFragment feed;

    /** Caches the app as ApplicationLoader does, starts its shell and taps the feed in the menu. */
    @Before
    public void openFeed() throws Exception {
        server = StubServer.ensureStarted();
        String api = context.getString(R.string.api_url);
        // The definition body is kept as a string because it is parsed twice below, into the
        // JsonHelper and the ModuleHelper the shell reads.
        String app = new Rest.Builder(context, api + context.getString(R.string.api_app_url) + "/" + APP, APP).saveData(APP).build().call().getBody();
        // The batch call returns a JSON array of module objects; each is cached through
        // ModuleHandler under its own "id".
        JSONArray modules = new JSONArray(new Rest.Builder(context, api + context.getString(R.string.api_modules_url)
                + context.getString(R.string.api_batch) + "/" + APP, APP).build().call().getBody());
        for (int i = 0; i < modules.length(); i++) {
            ModuleHandler.saveModule(context, APP, modules.getJSONObject(i).getString("id"), modules.getJSONObject(i));
        }
        // commit() writes synchronously, unlike apply(), so the app id is stored before the
        // activity is built.
        context.getSharedPreferences("jalvora", 0).edit().putString("app_id", APP).commit();
        ((ApplicationSpottr) context).setHelper(new Gson().fromJson(app, JsonHelper.class));
        ((ApplicationSpottr) context).setModuleHelper(new Gson().fromJson(app, ModuleHelper.class));

        // setup() carries the activity through create, start, resume and visible; the dl_url extra
        // carries the app id.
        controller = Robolectric.buildActivity(MainViewAppSlidingMenu.class, new Intent(context, MainViewAppSlidingMenu.class).putExtra("dl_url", APP)).setup();
        shell = controller.get();
        // Drains pending main-looper work and draws frames before the drawer list is read.
        settle();
        AdapterView<?> menu = (AdapterView<?>) shell.findViewById(R.id.listViewDrawer);
        for (int i = 0; i < menu.getCount(); i++) {
            Object item = menu.getItemAtPosition(i);
            if (item instanceof MenuItems && "Community".equals(((MenuItems) item).getItemName())) {
                // A real row view is built from the adapter for position i to pass to the click;
                // entries are matched by display name, not module id.
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, menu.getItemIdAtPosition(i));
            }
        }
        // Waits for both the tagged fragment and a non-null adapter, because every helper below
        // dereferences feed.adapter.
        waitUntil(() -> shell.getFragmentManager().findFragmentByTag(FEED) instanceof MSocialFeedFragment
                && ((MSocialFeedFragment) shell.getFragmentManager().findFragmentByTag(FEED)).adapter != null);
        feed = (MSocialFeedFragment) shell.getFragmentManager().findFragmentByTag(FEED);
    }

    /** Leaving the shell hands the app's one worker fragment back. */
    @After
    public void leave() {
        // Runs the shell through pause, stop and destroy, then idles the main looper so teardown
        // callbacks finish before the next test's setup.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets requests finish and draws frames, so the list lays out its rows. */
    private void settle() throws InterruptedException {
        // Each of the five rounds advances Robolectric's clock by 50 ms, draws the decor view so
        // the RecyclerView lays out and binds rows, and sleeps 20 ms of real time so network
        // threads can post replies: 250 ms of looper time and about 100 ms of wall time per call.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            shell.getWindow().getDecorView().draw(new Canvas());
            Thread.sleep(20);
        }
    }

    private void waitUntil(BooleanSupplier done) throws InterruptedException {
        // The deadline is 30 s of wall-clock time; the condition is checked before each settle, so
        // one that already holds returns at once.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            // Fails with "timed out" once the deadline passes while the condition is still false.
            assertTrue("timed out", System.currentTimeMillis() < end);
            settle();
        }
    }

    /** The shown row of the post; scrolls to it (null until it is laid out). */
    private SocialFeedRecyclerAdapter.ViewHolder row(String postId) {
        // The index of the post in the adapter's list is also its RecyclerView position.
        for (int i = 0; i < feed.adapter.getItemCount(); i++) {
            if (postId.equals(feed.adapter.getFeedItems().get(i).getId())) {
                Object row = feed.recyclerView.findViewHolderForAdapterPosition(i);
                // An unbound row is scrolled to and null is returned; callers retry through
                // waitUntil, whose settle lays the scrolled row out.
                if (row == null) feed.recyclerView.scrollToPosition(i);
                return (SocialFeedRecyclerAdapter.ViewHolder) row;
            }
        }
        // An id absent from the adapter fails at once instead of being waited for.
        throw new AssertionError("no post " + postId);
    }

    private String likes(String postId) {
        SocialFeedRecyclerAdapter.ViewHolder row = row(postId);
        // Gives e.g. "2 likes / 4 comments", or null while the row is unbound, which makes the
        // tests' equals checks false and keeps waitUntil looping.
        return row == null ? null : row.textLikes.getText() + " / " + row.textComments.getText();
    }

    private JsonArray serverLikes(String postId) throws Exception {
        // Reads the feed's stored JSON array from the server and returns the "likes" array of the
        // post with the matching id.
        for (JsonElement post : server.read("social/feeds/" + FEED + ".json").getAsJsonArray()) {
            if (postId.equals(post.getAsJsonObject().get("id").getAsString())) return post.getAsJsonObject().getAsJsonArray("likes");
        }
        throw new AssertionError("no post " + postId);
    }

    private JsonArray reports() throws Exception {
        // A null read means no report file exists yet; it counts as zero reports so the before
        // count works on a fresh server.
        JsonElement kept = server.read("social/reports/" + APP + ".json");
        return kept == null ? new JsonArray() : kept.getAsJsonArray();
    }

    /**
     * Depth-first search of the view tree for any TextView whose text equals the given text
     * exactly.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void listsThePostsNewestFirstWithTheirCounts() throws Exception {
        assertEquals("post-3", feed.adapter.getFeedItems().get(0).getId());
        assertEquals("post-2", feed.adapter.getFeedItems().get(1).getId());
        assertEquals("post-1", feed.adapter.getFeedItems().get(2).getId());
        // Counts are awaited per row, covering plural, singular ("1 like / 1 comment") and zero
        // forms.
        waitUntil(() -> "2 likes / 4 comments".equals(likes("post-3")));
        waitUntil(() -> "1 like / 1 comment".equals(likes("post-2")));
        waitUntil(() -> "0 likes / 0 comments".equals(likes("post-1")));
    }

    @Test
    public void likeAsksForALogInThenLikesAndUnlikesOnTheServer() throws Exception {
        // Waits until the row is bound and the post's stats have loaded, so the click starts from
        // a known state.
        waitUntil(() -> row("post-1") != null && feed.adapter.getFeedItems().get(2).gotStats());
        row("post-1").imageLiked.performClick();
        // With no saved user the click starts SocialActivity for a result in log-in mode, and the
        // server still holds no like.
        ShadowActivity.IntentForResult login = shadowOf(shell).getNextStartedActivityForResult();
        assertEquals(SocialActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals("mode_login", login.intent.getStringExtra("mode"));
        assertEquals(0, serverLikes("post-1").size());

        // The log-in screen saves the user and answers OK
        String name = "f" + UUID.randomUUID().toString().substring(0, 8);
        // A random 8-character suffix makes the username, email and device id distinct on each run
        // against the same server.
        JSONObject body = new JSONObject().put("email", name + "@example.com").put("username", name).put("name", "F " + name)
                .put("password", "secret12").put("device_uuid", "d-" + name);
        // Registers the user through the social API; the reply's token, valid_until and name
        // become the saved SocialUser, as the log-in screen would save them.
        JSONObject user = new JSONObject(new Rest.Builder(context, context.getString(R.string.social_api_url)
                + context.getString(R.string.api_social_endusers), APP).method("POST").body(body).build().call().getBody());
        new SocialUserManager(context, APP).saveUser(new SocialUser(user.getString("token"), "d-" + name,
                user.getLong("valid_until"), "user", user.getString("name"), name));
        // Delivers RESULT_OK for the log-in intent; the test then expects the like to complete as
        // the new user.
        shadowOf(shell).receiveResult(login.intent, Activity.RESULT_OK, null);

        waitUntil(() -> "1 like / 0 comments".equals(likes("post-1")));
        assertEquals(name, serverLikes("post-1").get(0).getAsJsonObject().get("username").getAsString());
        assertEquals(context.getString(R.string.ion_ios_heart), row("post-1").imageLiked.getText().toString());

        // A second click by the now logged-in user unlikes, emptying both the shown count and the
        // server's likes array.
        row("post-1").imageLiked.performClick();
        waitUntil(() -> "0 likes / 0 comments".equals(likes("post-1")));
        assertEquals(0, serverLikes("post-1").size());
    }

    @Test
    public void aReportReachesTheServerAndAnEmptyOneIsRefused() throws Exception {
        waitUntil(() -> row("post-2") != null);
        // Counts existing reports first, so the check holds whatever reports the server already
        // has.
        int before = reports().size();
        // Tapping a post row opens ReportDialog, looked up by its tag once settle has run the
        // transaction.
        row("post-2").itemView.performClick();
        settle();
        DialogFragment dialog = (DialogFragment) shell.getFragmentManager().findFragmentByTag(ReportDialog.TAG);
        ((EditText) dialog.getView().findViewById(R.id.social_report_editTxtReport)).setText("Not true");
        dialog.getView().findViewById(R.id.social_report_btnReport).performClick();
        // reports() throws checked exceptions, which a BooleanSupplier cannot, so they are
        // rethrown unchecked.
        waitUntil(() -> {
            try {
                return reports().size() == before + 1;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // The new report is the one at index before, i.e. appended after the earlier ones.
        JsonElement report = reports().get(before);
        assertEquals("post-2", report.getAsJsonObject().get("post_id").getAsString());
        assertEquals("Not true", report.getAsJsonObject().get("reason").getAsString());

        row("post-2").itemView.performClick();
        settle();
        dialog = (DialogFragment) shell.getFragmentManager().findFragmentByTag(ReportDialog.TAG);
        // Submits a second report with the reason field left empty.
        dialog.getView().findViewById(R.id.social_report_btnReport).performClick();
        // The refusal text shows anywhere in the window, and the count staying at before + 1 shows
        // nothing was stored.
        waitUntil(() -> shows(shell.getWindow().getDecorView(), context.getString(R.string.social_report_refused)));
        assertEquals(before + 1, reports().size());
    }
}
