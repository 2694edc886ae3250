/*
 * Holds a place's title and map position, plus a distance string that is set after construction.
 * Lists of these sort by comparing the numbers parsed out of their distance strings.
 */
package com.jalvora.id_786945507204269993.modules.mrcap.hereweare;

import com.google.android.gms.maps.model.LatLng;

public class MrCapHereWeAreItems implements Comparable<MrCapHereWeAreItems> {
    private String title;
    private String distance;
    private LatLng pos;

    public MrCapHereWeAreItems(String title, LatLng pos) {
        this.title = title;
        this.pos = pos;
    }

    @Override
    public int compareTo(MrCapHereWeAreItems other) {
        // Commas become dots and everything except digits and dots is dropped, so "1,5 km" parses
        // as 1.5 and "800 m" as 800. Both distances must already be set, because replace on a null
        // string throws.
        float diff = Float.valueOf(this.getDistance().replace(",", ".").replaceAll("[^0-9.]", "")) - Float.valueOf(other.getDistance().replace(",", ".").replaceAll("[^0-9.]", ""));
        return diff < 0 ? -1 : (diff > 0 ? 1 : 0);
    }

    public String getDistance() {
        return distance;
    }

    public LatLng getPos() {
        return pos;
    }

    public String getTitle() {
        return title;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }
}
