/*
 * Runs the app inside Robolectric as a hand-driven harness. It starts StubServer, builds the
 * launcher activity, then advances the main looper in 100 ms steps for a set number of seconds.
 * Any activity the app asks to start during that time is built in turn. At the end it prints the
 * last activity's view tree and saves a PNG of it. Every activity shares one Application, so
 * getNextStartedActivity sees intents from all of them.
 */
package com.jalvora.id_786945507204269993;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric hosts the app. Starts the stand-in API server, launches the manifest's launcher activity through its launch intent,
 * runs the main looper, follows the activities the app starts and prints the screen.
 * Run: mvn test -Dtest=Start [-Dapp=APP_ID] [-Dseconds=N]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        StubServer.ensureStarted();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String appId = System.getProperty("app");
        // With -Dapp set, the launch intent carries the same extras as ViewerTest's openIntent;
        // without it the plain launcher start runs.
        if (appId != null && !appId.isEmpty()) {
            intent.putExtra("app_id", appId);
            intent.putExtra("from_viewer", true);
        }
        Activity activity = launch(intent);
        // Run time defaults to 15 s, so -Dseconds=30 sets the end 30000 ms from now.
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("seconds", 15);
        while (activity != null && System.currentTimeMillis() < end) {
            // Each pass advances 100 ms of looper time, then sleeps 100 ms of real time for
            // background threads. Only intents naming a component are built, and a failed build
            // keeps the current activity.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                Activity started = launch(next);
                if (started != null) activity = started;
            }
            Thread.sleep(100);
        }
        // Null here only when the launcher class itself could not be loaded, since later nulls
        // never replace the activity.
        if (activity == null) return;
        System.out.println("== screen of " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        print(root, "");
        screenshot(root);
    }

    /**
     * setup drives the activity through create, start and resume. A class missing from the
     * classpath returns null instead of failing the run. The intent must name a component.
     */
    private static Activity launch(Intent intent) {
        String name = intent.getComponent().getClassName();
        try {
            Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
            System.out.println("== start " + name);
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            System.out.println("== could not load the activity class " + name);
            return null;
        }
    }

    /**
     * Prints one line per visible view, indented two spaces per level; a hidden view is skipped
     * with its whole subtree. When the id has no resource entry, the lookup throws and the raw
     * number is printed instead.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
                line.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }

    private static void screenshot(View root) {
        try {
            // A view not yet laid out has zero size and gives no picture. Any error, such as a
            // missing target folder, is printed instead of failing the run.
            if (root.getWidth() == 0 || root.getHeight() == 0) return;
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File("target/screen.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== screenshot " + file.getAbsolutePath());
        } catch (Throwable e) {
            System.out.println("== no screenshot: " + e);
        }
    }
}
