/*
 * Pins the rules of LocationCheck.isBetterLocation, which compares a new fix with the current one.
 * fix builds a Location with only provider, time and accuracy set, and every time is T0 plus or
 * minus whole minutes. The tests expect any fix to beat a missing current fix, and age alone to
 * decide when the two fixes are three minutes apart. Within one minute, accuracy, recency and
 * provider decide together.
 */
package com.jalvora.id_786945507204269993.application.util.locationhandling;

import android.app.Application;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocationCheckTest {
    /**
     * Base time in milliseconds. Only the offsets from it matter to the comparisons.
     */
    private static final long T0 = 1_000_000_000L;
    private static final long MINUTE = 60_000L;

    private static Location fix(String provider, long time, float accuracy) {
        Location l = new Location(provider);
        l.setTime(time);
        l.setAccuracy(accuracy);
        return l;
    }

    @Test
    public void firstFixWins() {
        assertTrue(LocationCheck.isBetterLocation(fix("gps", T0, 50), null));
    }

    @Test
    public void ageDecidesBeyondTwoMinutes() {
        Location current = fix("gps", T0, 10);
        // Three minutes newer wins even at 1000 m accuracy against 10 m, and three minutes older
        // loses even at 1 m.
        assertTrue(LocationCheck.isBetterLocation(fix("gps", T0 + 3 * MINUTE, 1000), current));
        assertFalse(LocationCheck.isBetterLocation(fix("gps", T0 - 3 * MINUTE, 1), current));
    }

    @Test
    public void accuracyAndProviderDecideWithinTwoMinutes() {
        Location current = fix("gps", T0, 50);
        // more accurate, even if older
        assertTrue(LocationCheck.isBetterLocation(fix("network", T0 - MINUTE, 20), current));
        // newer and as accurate
        assertTrue(LocationCheck.isBetterLocation(fix("network", T0 + MINUTE, 50), current));
        // older and less accurate
        assertFalse(LocationCheck.isBetterLocation(fix("gps", T0 - MINUTE, 60), current));
        // newer, a little less accurate: only from the same provider
        assertTrue(LocationCheck.isBetterLocation(fix("gps", T0 + MINUTE, 150), current));
        // Both fixes are a minute newer, with accuracy 150 against 50, so 100 worse. The gps fix,
        // the current fix's provider, is accepted; the network fix is refused.
        assertFalse(LocationCheck.isBetterLocation(fix("network", T0 + MINUTE, 150), current));
        // newer but far less accurate
        assertFalse(LocationCheck.isBetterLocation(fix("gps", T0 + MINUTE, 300), current));
    }
}
