/*
 * Stand-in for a Google map (nothing is drawn): it keeps the markers on it and the last camera
 * target, so a run can see where the map would show them.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public final List<Marker> markers = new ArrayList<>();
    public LatLng cameraTarget;
    private final UiSettings uiSettings = new UiSettings();

    public void setMapType(int type) {
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setTrafficEnabled(boolean enabled) {
    }

    public void setIndoorEnabled(boolean enabled) {
    }

    public void setBuildingsEnabled(boolean enabled) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
    }

    public void animateCamera(CameraUpdate update) {
        cameraTarget = update.target;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options);
        markers.add(marker);
        return marker;
    }
}
