package np.com.softwel.dor_csm;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class Google_Map extends AppCompatActivity implements OnMapReadyCallback,
        GoogleMap.OnMyLocationButtonClickListener {
    /**
     * GPS updates arrive at most once per second, and only after at least 1 m of movement.
     */
    private final static long MINIMUM_TIME_BETWEEN_UPDATES = 1000;
    private final static long MINIMUM_DISTANCE_CHANGE_FOR_UPDATES = 1;
    private final static int MY_PERMISSIONS_REQUEST_LOCATION = 1;

    private GoogleMap googleMap;
    protected LocationManager locationManager;
    double latitude;
    double longitude;
    double accuracy;
    final Context context = this;
    Button MyLocation_Button;
    MapFragment mapFragment;
    Marker marker;
    MyLocationListener locationListener = null;

    MarkerOptions markerOptions = new MarkerOptions();

    private void initilizeMap() {
        if (mapFragment == null) {
            // googleMap stays null until getMapAsync calls onMapReady. The lookup runs only once,
            // so onResume does nothing after the first time.
            mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);
        }
    }

    private void initilizeMapWithMyLocation() {
        // A marker is placed only on a ready map, for fixes accurate to 25 m or better with both
        // coordinates positive. The zero defaults therefore show nothing before the first fix.
        if (googleMap != null && accuracy <= 25 && latitude > 0 && longitude > 0) {
            if (marker != null) {
                marker.remove();
            }
            LatLng locationFromMap = new LatLng(latitude, longitude);
            // position() changes the shared markerOptions instance and returns that same object.
            MarkerOptions marker2 = markerOptions.position(locationFromMap);
            marker2.icon(BitmapDescriptorFactory.defaultMarker(
                    BitmapDescriptorFactory.HUE_RED));
            marker2.title(String.valueOf(latitude) + "," + String.valueOf(longitude));
            // Zoom level 13 around the fix.
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(locationFromMap, 13);
            googleMap.animateCamera(update);
            marker = googleMap.addMarker(marker2);
        }
    }


    public void locationmanager() {

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // When both fine and coarse permission are missing, asks for them and returns without
        // registering a listener.
        if (!hasLocationPermission()) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
            return;
        }
        // The previous listener is removed before a new one is registered; onDestroy removes the
        // last one.
        if (locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
        locationListener = new MyLocationListener();
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                MINIMUM_TIME_BETWEEN_UPDATES,
                MINIMUM_DISTANCE_CHANGE_FOR_UPDATES,
                locationListener);
    }

    private boolean hasLocationPermission() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google__map);
        try {
            // Loading map
            initilizeMap();

        } catch (Exception e) {
            e.printStackTrace();
        }

        MyLocation_Button = (Button) findViewById(R.id.myLocation);

        MyLocation_Button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                locationmanager();
                // Uses the last fix stored by the listener. Updates arrive asynchronously, so the
                // first click may have none yet.
                if (accuracy <= 25 && latitude > 0 && longitude > 0) {
                    if (marker != null) {
                        marker.remove();
                    }
                    initilizeMapWithMyLocation();

                }

            }

        });
    }


    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        if (hasLocationPermission()) {
            googleMap.setMyLocationEnabled(true);
        }
        googleMap.setTrafficEnabled(true);
        googleMap.setIndoorEnabled(true);
        googleMap.setBuildingsEnabled(true);
        googleMap.getUiSettings().setZoomControlsEnabled(true);

        if (googleMap == null) {
            // Google Map is not ready
            Toast.makeText(getApplicationContext(),
                    "Sorry! unable to create maps", Toast.LENGTH_SHORT)
                    .show();
        }

        locationmanager();
        initilizeMapWithMyLocation();
        if (hasLocationPermission()) {
            googleMap.setMyLocationEnabled(true);
        }
        googleMap.setOnMyLocationButtonClickListener(this);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Once location is granted, a ready map starts its my-location layer and GPS updates.
        if (googleMap != null && hasLocationPermission()) {
            googleMap.setMyLocationEnabled(true);
            locationmanager();
        }
    }

    @Override
    public boolean onMyLocationButtonClick() {
        initilizeMapWithMyLocation();
        Toast.makeText(this, "MyLocation button clicked", Toast.LENGTH_SHORT).show();
        // Return false so that we don't consume the event and the default behavior still occurs
        // (the camera animates to the user's current position).
        return false;

    }

    @Override
    protected void onResume() {
        super.onResume();
        initilizeMap();
    }

    @Override
    protected void onDestroy() {
        if (locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
        super.onDestroy();
    }

    private class MyLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            // The fields are updated on every fix, even an inaccurate one, so later checks see the
            // latest values.
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            accuracy = location.getAccuracy();
            if (accuracy <= 25 && latitude > 0 && longitude > 0) {
                if (marker != null) {
                    marker.remove();
                }
                initilizeMapWithMyLocation();
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            // Opens the system location settings every time the GPS provider is turned off.
            Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(myIntent);
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }


    }

}
