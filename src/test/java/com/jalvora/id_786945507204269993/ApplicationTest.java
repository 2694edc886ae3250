/*
 * Checks under Robolectric that the manifest makes ApplicationSpottr the Application class and
 * that the package's launch intent resolves to ApplicationLoader.
 */
package com.jalvora.id_786945507204269993;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

    @Test
    public void manifestLoadsTheApplicationAndNamesTheLauncher() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("com.jalvora.id_786945507204269993.ApplicationSpottr", app.getClass().getName());

        // getLaunchIntentForPackage returns null when no activity has the main launcher filter, so
        // this check fails first, before resolveActivity would get a null intent.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launch);
        ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
        assertNotNull(info);
        assertEquals("com.jalvora.id_786945507204269993.ApplicationLoader", info.activityInfo.name);
    }
}
