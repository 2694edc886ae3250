package com.jalvora.id_786945507204269993.modules;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvora.id_786945507204269993.ApplicationLoader;
import com.jalvora.id_786945507204269993.application.navigationmodes.MainActivityApplication;
import com.jalvora.id_786945507204269993.application.util.WorkerFragmentApplication;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Opens the sample app from the stand-in server the way the viewer does, and modules in its shell. */
public abstract class ShellCase {
    protected static final String APP = "786945507204269993";
    protected Application app;
    protected MainActivityApplication shell;
    private ActivityController<? extends Activity> loader, shellController;

    @Before
    public void openApp() throws Exception {
        StubServer.ensureStarted();
        // A fresh process: the worker singleton of an earlier test belongs to its dead activity.
        java.lang.reflect.Field worker = WorkerFragmentApplication.class.getDeclaredField("instance");
        worker.setAccessible(true);
        worker.set(null, null);
        app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, ApplicationLoader.class).putExtra("app_id", APP).putExtra("from_viewer", true);
        loader = Robolectric.buildActivity(ApplicationLoader.class, intent).setup();
        long end = System.currentTimeMillis() + 60000;
        while (shell == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && MainActivityApplication.class.isAssignableFrom(Class.forName(next.getComponent().getClassName()))) {
                // The shell clears the task, which ends the loader.
                loader.pause().stop().destroy();
                shellController = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
                shell = (MainActivityApplication) shellController.get();
            }
            Thread.sleep(50);
        }
        assertNotNull("the shell did not start", shell);
    }

    /** Leaves the app as the user does, so its pending replies don't reach a later test. */
    @After
    public void closeApp() {
        if (shellController != null) shellController.pause().stop().destroy();
    }

    /** Sends the shell to the background for a moment and brings it back, as the home key and the recent apps do. */
    protected void awayAndBack() throws InterruptedException {
        shellController.pause().stop();
        idle();
        shellController.restart().resume();
        idle();
    }

    /** Turns the device: the shell is made anew and keeps its retained fragments. */
    protected void rotate() throws InterruptedException {
        shellController.recreate();
        shell = (MainActivityApplication) shellController.get();
        idle();
    }

    protected static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /** Opens a module the way the shell's menu does and returns its fragment once shown. */
    protected Fragment open(String modId, String type) throws InterruptedException {
        shell.changeFragmentInModule(modId, type);
        idle();
        Fragment f = shell.getFragmentByModId(modId);
        assertNotNull(f);
        assertTrue(f.isVisible());
        return f;
    }

    /** The fragment shown under a tag, with its arguments' "html" or "url". */
    protected String shownArgument(String tag, Class<? extends Fragment> cls, String key) {
        Fragment f = shell.getFragmentManager().findFragmentByTag(tag);
        assertTrue(tag + " shows " + f, cls.isInstance(f) && f.isVisible());
        return f.getArguments().getString(key);
    }

    protected static <T extends View> T find(View root, Class<T> cls) {
        if (cls.isInstance(root)) return cls.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T v = find(((ViewGroup) root).getChildAt(i), cls);
                if (v != null) return v;
            }
        }
        return null;
    }

    protected static List<String> texts(View root, List<String> out) {
        if (root instanceof TextView && ((TextView) root).getText().length() > 0) out.add(((TextView) root).getText().toString());
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) texts(((ViewGroup) root).getChildAt(i), out);
        }
        return out;
    }

    /** The first text of every row of a list, waiting up to 10 s for rows to come. */
    protected static List<String> rowTitles(ListView list) throws InterruptedException {
        List<String> titles = new ArrayList<>();
        for (long end = System.currentTimeMillis() + 10000; list.getAdapter() == null || list.getAdapter().isEmpty(); ) {
            if (System.currentTimeMillis() > end) return titles;
            idle();
        }
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) titles.add(texts(list.getChildAt(i), new ArrayList<String>()).get(0));
        return titles;
    }
}
