// Stand-in for Google Play services' maps CameraUpdateFactory (play-services-maps needs the Play services app): moves to a position, or fits bounds in Web Mercator.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(GoogleMap map, int width, int height) {
                return position;
            }
        };
    }

    /** Fits the bounds into the map view, less the padding on each side. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(GoogleMap map, int width, int height) {
                return fit(map, bounds, width, height, padding);
            }
        };
    }

    /** Fits the bounds into a box of the given size, less the padding on each side. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(GoogleMap map, int w, int h) {
                return fit(map, bounds, width, height, padding);
            }
        };
    }

    private static CameraPosition fit(GoogleMap map, LatLngBounds bounds, int width, int height, int padding) {
        double x0 = GoogleMap.worldX(bounds.southwest.longitude), x1 = GoogleMap.worldX(bounds.northeast.longitude);
        double y0 = GoogleMap.worldY(bounds.northeast.latitude), y1 = GoogleMap.worldY(bounds.southwest.latitude);
        double tile = map.tileSize();
        double zx = (x1 - x0) > 0 ? Math.log(Math.max(1, width - 2 * padding) / ((x1 - x0) * tile)) / Math.log(2) : map.getMaxZoomLevel();
        double zy = (y1 - y0) > 0 ? Math.log(Math.max(1, height - 2 * padding) / ((y1 - y0) * tile)) / Math.log(2) : map.getMaxZoomLevel();
        float zoom = (float) Math.max(map.getMinZoomLevel(), Math.min(map.getMaxZoomLevel(), Math.min(zx, zy)));
        LatLng center = new LatLng(GoogleMap.latitude((y0 + y1) / 2), (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
        return new CameraPosition(center, zoom, 0, 0);
    }
}
