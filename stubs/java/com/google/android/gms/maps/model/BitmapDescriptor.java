// Stand-in for Google Play services' maps BitmapDescriptor (play-services-maps needs the Play services app): the colour a marker is drawn in.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    final int color;

    BitmapDescriptor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
