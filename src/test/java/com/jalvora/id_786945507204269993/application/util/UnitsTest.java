package com.jalvora.id_786945507204269993.application.util;

import android.app.Application;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// These helpers need no app class, so the plain Application stands in for it.
@Config(application = Application.class, qualifiers = "w400dp-h600dp-xhdpi")
public class UnitsTest {

    @Test
    public void conversionsGoTheWayTheCallersUseThem() {
        Context context = RuntimeEnvironment.getApplication();
        // Callers hand dp to dpToPx and use pixels back (e.g. a 35 dp wheel)...
        assertEquals(70, Units.dpToPx(context, 35));
        // ...and hand the screen width in pixels to pxToDp to compare it with dp thresholds.
        assertEquals(800, Units.getScreenSize(context).getX());
        assertEquals(400, Units.pxToDp(context, Units.getScreenSize(context).getX()));
    }

    @Test
    public void distancesAreShownInALocaleWithItsOwnDecimalSign() {
        Locale before = Locale.getDefault();
        Locale.setDefault(new Locale("ar"));
        try {
            assertEquals(String.format("%.1fkm", 1.5f), Util.getDistanceFormatted(1500));
            assertEquals(String.format("%dkm", 2), Util.getDistanceFormatted(2000));
        } finally {
            Locale.setDefault(before);
        }
    }
}
