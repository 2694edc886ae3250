// Stand-in for Google Play services' maps CameraUpdate (play-services-maps needs the Play services app): a camera move worked out against the map's size.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {

    abstract CameraPosition apply(GoogleMap map, int width, int height);
}
