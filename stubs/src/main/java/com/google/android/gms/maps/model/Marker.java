/*
 * Stand-in for a Google Maps marker: its place and title, and removal from its map.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public class Marker {
    private final List<Marker> map;
    public final LatLng position;
    public final String title;

    public Marker(List<Marker> map, MarkerOptions options) {
        this.map = map;
        this.position = options.position;
        this.title = options.title;
    }

    public void remove() {
        map.remove(this);
    }
}
