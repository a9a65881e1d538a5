/*
 * Stand-in for a Google Maps marker icon.
 */
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
}
