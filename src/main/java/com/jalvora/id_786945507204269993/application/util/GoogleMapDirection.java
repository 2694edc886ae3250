package com.jalvora.id_786945507204269993.application.util;

import android.content.Context;

import com.jalvora.id_786945507204269993.R;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The directions request for two points and the decoding of the encoded polylines of its reply.
 */
public class GoogleMapDirection {

    /**
     * The base URL is the string resource directions_api_url. Coordinates are written with a dot
     * and six decimals whatever the locale.
     */
    public static String getDirectionURL(Context context, LatLng start, LatLng end) {
        return String.format(Locale.US, "%s?origin=%.6f,%.6f&destination=%.6f,%.6f&mode=driving",
                context.getString(R.string.directions_api_url),
                start.latitude, start.longitude, end.latitude, end.longitude);
    }

    /**
     * Decodes each encoded polyline in order and joins the points into one path.
     */
    public ArrayList<LatLng> getPolyPoints(ArrayList<String> encoded) {
        ArrayList<LatLng> points = new ArrayList<>();
        for (String polyline : encoded) {
            points.addAll(decodePoly(polyline));
        }
        return points;
    }

    /**
     * Each value is a signed delta of 1e-5 degrees from the previous point: zigzag-coded, cut in
     * 5-bit chunks from the low end, each chunk offset by 63 and flagged with 0x20 while more
     * follow. Latitude comes before longitude.
     */
    private ArrayList<LatLng> decodePoly(String encoded) {
        ArrayList<LatLng> poly = new ArrayList<>();
        int index = 0;
        int lat = 0;
        int lng = 0;
        while (index < encoded.length()) {
            int[] delta = new int[2];
            for (int i = 0; i < 2; i++) {
                int shift = 0;
                int result = 0;
                int b;
                do {
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                delta[i] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            lat += delta[0];
            lng += delta[1];
            poly.add(new LatLng(lat / 1E5, lng / 1E5));
        }
        return poly;
    }
}
