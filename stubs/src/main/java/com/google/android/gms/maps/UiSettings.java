/*
 * Stand-in for a Google map's UI settings.
 */
package com.google.android.gms.maps;

public class UiSettings {
    public void setZoomControlsEnabled(boolean enabled) {
    }
}
