// Stand-in for Google Play services' maps Polyline (play-services-maps needs the Play services app): a line kept by its GoogleMap.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {

    /** What the map does for its lines. */
    public interface Host {
        void remove(Polyline polyline);
    }

    private final Host host;
    private final PolylineOptions options;
    private boolean geodesic;

    public Polyline(Host host, PolylineOptions options) {
        this.host = host;
        this.options = options;
    }

    public List<LatLng> getPoints() {
        return options.getPoints();
    }

    public int getColor() {
        return options.getColor();
    }

    public float getWidth() {
        return options.getWidth();
    }

    public void setGeodesic(boolean geodesic) {
        this.geodesic = geodesic;
    }

    public boolean isGeodesic() {
        return geodesic;
    }

    public void remove() {
        host.remove(this);
    }
}
