package com.jalvora.id_786945507204269993.application.util.locationhandling;

import android.location.Location;

/**
 * Decides whether a new location fix should replace the current one.
 */
public class LocationCheck {
    private static final int TWO_MINUTES = 1000 * 60 * 2;

    /**
     * A fix more than two minutes newer wins, one more than two minutes older loses. Otherwise
     * the more accurate wins; a newer fix of equal accuracy wins; a newer fix less accurate by at
     * most 200 m wins when it comes from the same provider.
     *
     * @param location        the new fix
     * @param currentLocation the fix kept so far, null when there is none
     */
    public static boolean isBetterLocation(Location location, Location currentLocation) {
        if (currentLocation == null) {
            return true;
        }

        long timeDelta = location.getTime() - currentLocation.getTime();
        boolean isNewer = timeDelta > 0;
        if (timeDelta > TWO_MINUTES) {
            return true;
        } else if (timeDelta < -TWO_MINUTES) {
            return false;
        }

        int accuracyDelta = (int) (location.getAccuracy() - currentLocation.getAccuracy());
        boolean isFromSameProvider = location.getProvider() == null
                ? currentLocation.getProvider() == null
                : location.getProvider().equals(currentLocation.getProvider());

        if (accuracyDelta < 0) {
            return true;
        } else if (isNewer && accuracyDelta == 0) {
            return true;
        } else if (isNewer && accuracyDelta <= 200 && isFromSameProvider) {
            return true;
        }
        return false;
    }
}
