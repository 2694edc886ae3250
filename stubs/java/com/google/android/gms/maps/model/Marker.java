// Stand-in for Google Play services' maps Marker (play-services-maps needs the Play services app): a pin kept by its GoogleMap.
package com.google.android.gms.maps.model;

public final class Marker {

    /** What the map does for its markers. */
    public interface Host {
        void remove(Marker marker);

        void showInfoWindow(Marker marker);

        void hideInfoWindow(Marker marker);

        boolean isInfoWindowShown(Marker marker);
    }

    private final Host host;
    private final MarkerOptions options;

    public Marker(Host host, MarkerOptions options) {
        this.host = host;
        this.options = options;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public int getColor() {
        return options.getIcon() != null ? options.getIcon().getColor() : BitmapDescriptorFactory.defaultMarker().getColor();
    }

    public void remove() {
        host.remove(this);
    }

    public void showInfoWindow() {
        host.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        host.hideInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return host.isInfoWindowShown(this);
    }
}
