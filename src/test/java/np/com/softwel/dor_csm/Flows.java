package np.com.softwel.dor_csm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Drives the app as a user would, from Home, against the stand-in servers of stubs/server.
 */
final class Flows {
    static final String USER = "engineer";
    static final String PASSWORD = "secret";
    static final String CONTRACT = "DOR/KTM/083-84/01";

    private static PausedExecutorService background;

    private Flows() {
    }

    /** Runs AsyncTasks on a paused executor; call before starting any activity. */
    static void setUp() {
        background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        network(true);
        // A camera app that takes photos and records videos.
        for (String action : new String[] {MediaStore.ACTION_IMAGE_CAPTURE, MediaStore.ACTION_VIDEO_CAPTURE}) {
            ResolveInfo camera = new ResolveInfo();
            camera.activityInfo = new ActivityInfo();
            camera.activityInfo.packageName = "com.example.camera";
            camera.activityInfo.name = "com.example.camera.Capture";
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(action), camera);
        }
        // export_path is fixed when CommonActivity loads, as on a device: keep the external
        // storage there for every test of the sandbox, and start each with no reports.
        File exportFolder = new File(CommonActivity.export_path);
        ShadowEnvironment.setExternalStorageDirectory(exportFolder.getParentFile().toPath());
        delete(exportFolder);
    }

    static void delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }

    /** A device's wifi, never connected here, and its mobile network, connected or not. */
    static void network(boolean mobileConnected) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        String[] names = {"WIFI", "MOBILE"};
        int[] types = {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE};
        for (int i = 0; i < 2; i++) {
            boolean connected = i == 1 && mobileConnected;
            NetworkInfo info = ShadowNetworkInfo.newInstance(
                    connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                    types[i], 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
            ReflectionHelpers.setField(info, "mTypeName", names[i]);
            shadowOf(connectivity).setNetworkInfo(types[i], info);
        }
    }

    /** Waits until the stand-in servers that Maven starts beside the tests listen. */
    static void awaitServers() throws Exception {
        long end = System.currentTimeMillis() + 30000;
        for (int port : new int[] {80, 21}) {
            while (true) {
                try (Socket socket = new Socket("127.0.0.1", port)) {
                    break;
                } catch (IOException e) {
                    if (System.currentTimeMillis() > end) {
                        throw e;
                    }
                    Thread.sleep(200);
                }
            }
        }
    }

    /** Runs the pending background work and the main looper until both are quiet. */
    static void runTasks() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (background.runAll() == 0) {
                shadowOf(Looper.getMainLooper()).idle();
                if (background.runAll() == 0) {
                    return;
                }
            }
        }
    }

    static Home startHome() {
        return Robolectric.buildActivity(Home.class).setup().get();
    }

    static <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    static String latestDialogMessage() {
        return shadowOf(latestDialog()).getMessage().toString();
    }

    static void clickDialog(int which) {
        latestDialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Home's menu: Set User, then the dialog's Set. */
    static void setUser(Home home, String user, String password) {
        shadowOf(home).clickMenuItem(R.id.action_set);
        AlertDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.username)).setText(user);
        ((EditText) dialog.findViewById(R.id.password)).setText(password);
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        runTasks();
    }

    /** Home's Sync From Server, confirmed. */
    static void syncFromServer(Home home) {
        home.findViewById(R.id.sync_from).performClick();
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        runTasks();
    }

    /** A new Home with the user set and the server's data synced. */
    static Home syncedHome() {
        Home home = startHome();
        setUser(home, USER, PASSWORD);
        home = startHome();
        syncFromServer(home);
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(home).getInt("flag_synced", 0));
        return home;
    }

    /** Delivers a GPS fix to the app's listeners. */
    static void gpsFix(double latitude, double longitude, float accuracy, long time) {
        // Two seconds on, so the app's one-second minimum between updates lets the fix through.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        location.setAltitude(1337.456);
        location.setTime(time);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** How many listeners the app has registered for GPS updates. */
    static int gpsListeners() {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        return shadowOf(manager).getLocationUpdateListeners().size();
    }

    /** Picks the spinner row with this text and lets its listener run. */
    static void select(Activity activity, int id, String text) {
        Spinner spinner = (Spinner) activity.findViewById(id);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(text)) {
                spinner.setSelection(i);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Home's New Form or New Event, then Initial_details filled in and saved with a GPS date. */
    static Activity newReport(Home home, int button, Class<? extends Activity> next, long gpsTime) {
        return newReport(home, button, next, gpsTime, "Kathmandu", "Routine Maintenance", CONTRACT);
    }

    static Activity newReport(Home home, int button, Class<? extends Activity> next, long gpsTime,
                              String district, String scope, String contract) {
        home.findViewById(button).performClick();
        Initial_details details = startNext(home, Initial_details.class);
        select(details, R.id.district, district);
        select(details, R.id.contract_scope, scope);
        select(details, R.id.d_year, "2083/084");
        select(details, R.id.contract_id, contract);
        gpsFix(27.7, 85.3, 5, gpsTime);
        details.findViewById(R.id.save).performClick();
        return startNext(details, next);
    }

    /** Observation_List's Add, filled in with a drain cleaning observation and not yet saved. */
    static New_Construction_Observation drainObservation(Observation_List list) {
        list.findViewById(R.id.add_obs).performClick();
        New_Construction_Observation add = startNext(list, New_Construction_Observation.class);
        select(add, R.id.sp_observation_item, "Drain cleaning");
        ((EditText) add.findViewById(R.id.et_location)).setText("Km 1");
        ((EditText) add.findViewById(R.id.et_notes)).setText("Blocked");
        ((EditText) add.findViewById(R.id.et_latitude)).setText("27.7");
        ((EditText) add.findViewById(R.id.et_longitude)).setText("85.3");
        return add;
    }

    /** In a report picker's Not Uploaded list, taps the report of this contract. */
    static void chooseReport(AlertDialog picker, String contract) {
        ListView list = (ListView) picker.findViewById(R.id.tab_report_listview);
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.report_name)).getText().toString().equals(contract)) {
                list.performItemClick(row, i, i);
            }
        }
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Writes a small real JPEG where a camera app would. */
    static void writeJpeg(File file) throws IOException {
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 30,
                android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff336699);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
