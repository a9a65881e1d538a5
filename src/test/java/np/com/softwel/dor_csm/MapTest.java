package np.com.softwel.dor_csm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.Manifest;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** Home's Map: a marker at each GPS fix of 25 m or better. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

    @Before
    public void setUp() {
        Flows.setUp();
    }

    @Test
    public void anAccurateFixPutsTheOnlyMarkerThere() {
        Home home = Flows.startHome();
        home.findViewById(R.id.map).performClick();
        Google_Map screen = Flows.startNext(home, Google_Map.class);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        final GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) screen.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap ready) {
                map[0] = ready;
            }
        });
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        Flows.gpsFix(27.7, 85.3, 40, 1797600000000L);
        assertEquals(0, map[0].markers.size());
        Flows.gpsFix(27.7, 85.3, 25, 1797600001000L);
        Flows.gpsFix(27.71, 85.31, 10, 1797600002000L);
        assertEquals(1, map[0].markers.size());
        assertEquals(27.71, map[0].markers.get(0).position.latitude, 1e-9);
        assertEquals("27.71,85.31", map[0].markers.get(0).title);
        assertEquals(85.31, map[0].cameraTarget.longitude, 1e-9);
        assertSame(map[0].markers.get(0).position, map[0].cameraTarget);
    }

    @Test
    public void theMapListensWithOneListenerAndStopsWhenLeft() {
        Home home = Flows.startHome();
        home.findViewById(R.id.map).performClick();
        ActivityController<Google_Map> map = Robolectric.buildActivity(Google_Map.class,
                Shadows.shadowOf(home).getNextStartedActivity()).setup();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        map.get().findViewById(R.id.myLocation).performClick();
        map.get().findViewById(R.id.myLocation).performClick();
        assertEquals(1, Flows.gpsListeners());
        map.pause().stop().destroy();
        assertEquals(0, Flows.gpsListeners());
    }

    @Test
    public void withoutLocationPermissionTheMapAsksForIt() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Home home = Flows.startHome();
        home.findViewById(R.id.map).performClick();
        Google_Map screen = Flows.startNext(home, Google_Map.class);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.myLocation).performClick();
        assertNotNull(Shadows.shadowOf(screen).getLastRequestedPermission());
        assertEquals(0, Flows.gpsListeners());
    }
}
