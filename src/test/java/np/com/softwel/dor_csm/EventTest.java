/*
 * Exercises Home's New Event under Robolectric: setUp makes an event through Initial_details with
 * a GPS fix and builds EventsRecording from the intent it starts, keeping its controller so tests
 * can pause, resume or destroy it. Photos are taken by setting a caption, tapping the image
 * button, writing a real JPEG at the path the activity chose and returning RESULT_OK; videos go
 * through Video_Record the same way with a written file. Saved events are checked in the report's
 * own database copy inside its export folder, and each test ends with the GPS listeners, files and
 * folders it created checked or removed.
 */
package np.com.softwel.dor_csm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

import np.com.softwel.dor_csm.databases.ExternalDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Home's New Event: the event form with its GPS point, photos and video. */
@RunWith(RobolectricTestRunner.class)
public class EventTest {
    /**
     * Kept across tests in setUp's order: Home first, then the controller, then the event screen
     * it built.
     */
    private Home home;
    /**
     * Retained so tests can drive the event screen's lifecycle, as when returning from the video
     * recorder or leaving the screen.
     */
    private ActivityController<EventsRecording> controller;
    private EventsRecording event;

    @Before
    public void setUp() throws Exception {
        Flows.setUp();
        Flows.awaitServers();
        home = Flows.syncedHome();
        home.findViewById(R.id.new_event).performClick();
        Initial_details details = Flows.startNext(home, Initial_details.class);
        Flows.select(details, R.id.district, "Kathmandu");
        Flows.select(details, R.id.contract_scope, "Routine Maintenance");
        Flows.select(details, R.id.d_year, "2083/084");
        Flows.select(details, R.id.contract_id, Flows.CONTRACT);
        // Initial_details needs a GPS fix before saving; this one lands while the details screen
        // listens.
        Flows.gpsFix(27.7, 85.3, 5, 1797600000000L);
        details.findViewById(R.id.save).performClick();
        // Started by hand rather than through Flows.startNext so the controller stays available.
        Intent intent = shadowOf(details).getNextStartedActivity();
        assertEquals(EventsRecording.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(EventsRecording.class, intent).setup();
        event = controller.get();
    }

    @Test
    public void eventIsSavedWithItsPointPhotoAndVideo() throws Exception {
        String report = event.dbName;
        // Event reports get a database name ending in _E.
        assertTrue(report.endsWith("_E"));
        Flows.select(event, R.id.events, "Landslide");
        // The latlong button opens a GPS dialog; the fix that follows is what its positive button
        // fills in.
        event.findViewById(R.id.latlong).performClick();
        Flows.gpsFix(27.72, 85.33, 6, 1797600060000L);
        Flows.clickDialog(AlertDialog.BUTTON_POSITIVE);
        // The dialog's positive button copies the fix into the form.
        assertEquals("27.72", Flows.text(event, R.id.latitude));
        ((EditText) event.findViewById(R.id.remarks)).setText("Road blocked");
        ((EditText) event.findViewById(R.id.observations)).setText("Debris on 50 m");
        ((RadioGroup) event.findViewById(R.id.radioGroup)).check(R.id.rb_high);

        File photo = takePhoto("slide");
        File video = recordVideo();
        // Each capture adds one entry to its grid before saving.
        assertEquals(1, ((GridView) event.findViewById(R.id.gv_image)).getAdapter().getCount());
        assertEquals(1, ((GridView) event.findViewById(R.id.gv_video)).getAdapter().getCount());

        event.findViewById(R.id.save).performClick();
        Intent next = shadowOf(event).getNextStartedActivity();
        assertEquals(Home.class.getName(), next.getComponent().getClassName());
        // Saving returns to Home and passes the event's form id along.
        assertEquals(event.formId, next.getStringExtra("form_id"));

        File folder = new File(CommonActivity.export_path + report);
        // Both media files stay on disk after saving.
        assertTrue(photo.isFile());
        assertTrue(video.isFile());
        // The report's database is a file named after the report inside its export folder, opened
        // read-only here.
        File copy = new File(folder, report + ".db");
        SQLiteDatabase database = SQLiteDatabase.openDatabase(copy.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor row = database.rawQuery("SELECT events, msg_priority, latitude, remarks FROM event_recording WHERE form_id=?",
                new String[] {event.formId})) {
            assertTrue(row.moveToFirst());
            assertEquals("Landslide", row.getString(0));
            // The High radio button is stored as the text High.
            assertEquals("High", row.getString(1));
            assertEquals(27.72, row.getDouble(2), 1e-9);
            assertEquals("Road blocked", row.getString(3));
        }
        // Ordering by file_type puts the Image row before the Video row; the caption typed before
        // the photo is stored as its file_note.
        try (Cursor files = database.rawQuery("SELECT file_type, file_note FROM file WHERE form_id=? ORDER BY file_type",
                new String[] {event.formId})) {
            assertEquals(2, files.getCount());
            files.moveToFirst();
            assertEquals("Image", files.getString(0));
            assertEquals("slide", files.getString(1));
            files.moveToNext();
            assertEquals("Video", files.getString(0));
        }
        database.close();
    }

    @Test
    public void anEventNeedsItsFieldsAndOtherNeedsItsName() {
        // Choosing Other enables the free-text field for the event's name.
        Flows.select(event, R.id.events, "Other");
        assertTrue(event.findViewById(R.id.et_other).isEnabled());
        event.findViewById(R.id.save).performClick();
        // With no priority chosen, saving only warns; the empty Other name is also flagged as
        // Required.
        assertEquals("Please choose your Message Priority.", ShadowToast.getTextOfLatestToast());
        assertEquals("Required", ((EditText) event.findViewById(R.id.et_other)).getError().toString());
        // No row was written for this form id, so the failed save stored nothing.
        assertFalse(new ExternalDatabase(event).getRowCount("event_recording", event.formId));
        Flows.select(event, R.id.events, "Flood");
        // Any other event disables the Other field again.
        assertFalse(event.findViewById(R.id.et_other).isEnabled());
    }

    @Test
    public void photosAndTheVideoAreDeletedFromTheGridsAndAVideoCanBeCancelled() throws Exception {
        File photo = takePhoto("");
        event.findViewById(R.id.iv_video).performClick();
        Intent videoIntent = shadowOf(event).getNextStartedActivity();
        Video_Record recorder = Robolectric.buildActivity(Video_Record.class, videoIntent).setup().get();
        Intent camera = shadowOf(recorder).getNextStartedActivityForResult().intent;
        // A cancelled capture still finishes the recorder, and after the event screen resumes its
        // video grid stays empty.
        shadowOf(recorder).receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertTrue(recorder.isFinishing());
        controller.pause().resume();
        assertEquals(0, ((GridView) event.findViewById(R.id.gv_video)).getAdapter().getCount());
        File video = recordVideo();

        GridView images = (GridView) event.findViewById(R.id.gv_image);
        // Tapping a grid item asks about it; the negative button in that dialog is the one that
        // deletes.
        images.getAdapter().getView(0, null, images).findViewById(R.id.photo).performClick();
        Flows.clickDialog(AlertDialog.BUTTON_NEGATIVE);
        GridView videos = (GridView) event.findViewById(R.id.gv_video);
        videos.getAdapter().getView(0, null, videos).findViewById(R.id.photo).performClick();
        Flows.clickDialog(AlertDialog.BUTTON_NEGATIVE);

        // Deleting removes the files from disk, the grid entries and the file rows for this form.
        assertFalse(photo.exists());
        assertFalse(video.exists());
        assertEquals(0, images.getAdapter().getCount());
        assertEquals(0, videos.getAdapter().getCount());
        assertEquals(0, new ExternalDatabase(event).getFileList(event.formId).size());
    }

    @Test
    public void leavingAnUnsavedEventDiscardsItsFolder() throws Exception {
        File photo = takePhoto("");
        // Leaving through this menu item and confirming discards an unsaved event.
        shadowOf(event).clickMenuItem(R.id.action_search);
        Flows.clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertFalse(photo.exists());
        // The whole report folder goes, not just the photo inside it.
        assertFalse(new File(CommonActivity.export_path + event.dbName).exists());
        assertEquals("Discarded Event deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(Home.class.getName(), shadowOf(event).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theGpsDialogStopsListeningWhenClosedOrLeft() {
        // The count before any dialog is the baseline each step must return to.
        int before = Flows.gpsListeners();
        event.findViewById(R.id.latlong).performClick();
        // Both ways of closing the dialog must unregister its listener.
        Flows.clickDialog(AlertDialog.BUTTON_POSITIVE);
        event.findViewById(R.id.latlong).performClick();
        Flows.clickDialog(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(before, Flows.gpsListeners());
        event.findViewById(R.id.latlong).performClick();
        // Destroying the screen with the dialog still open must also unregister it.
        controller.pause().stop().destroy();
        assertEquals(before, Flows.gpsListeners());
    }

    @Test
    public void theAltitudeIsSetUnderACommaDecimalLocale() {
        Locale locale = Locale.getDefault();
        // German formatting uses a comma as decimal separator, which the elevation text must not
        // pick up.
        Locale.setDefault(Locale.GERMANY);
        try {
            event.findViewById(R.id.latlong).performClick();
            Flows.gpsFix(27.72, 85.33, 6, 1797600060000L);
            Flows.clickDialog(AlertDialog.BUTTON_POSITIVE);
            // Flows.gpsFix always sets altitude 1337.456, shown rounded to two places with a dot.
            assertEquals("1337.46", Flows.text(event, R.id.elevation));
        } finally {
            // The default locale is shared by later tests, so it is put back even if the check
            // fails.
            Locale.setDefault(locale);
        }
    }

    /**
     * The caption is typed before tapping the image button so it is stored with the photo.
     */
    private File takePhoto(String caption) throws Exception {
        ((EditText) event.findViewById(R.id.et_img_caption)).setText(caption);
        event.findViewById(R.id.iv_image).performClick();
        Intent camera = shadowOf(event).getNextStartedActivityForResult().intent;
        // The activity picks the photo's folder and name when it starts the camera, so the test
        // writes there.
        File photo = new File(event.imageDir, event.imageFileName);
        // A real JPEG is written because the app reads the image back after capture.
        Flows.writeJpeg(photo);
        shadowOf(event).receiveResult(camera, Activity.RESULT_OK, null);
        // Idling lets any work the result posted finish before the grid is checked.
        shadowOf(Looper.getMainLooper()).idle();
        return photo;
    }

    /** Video_Record with a camera app that writes the video and answers OK. */
    private File recordVideo() throws Exception {
        event.findViewById(R.id.iv_video).performClick();
        Intent videoIntent = shadowOf(event).getNextStartedActivity();
        // The video button opens Video_Record, which in turn starts the camera app.
        assertEquals(Video_Record.class.getName(), videoIntent.getComponent().getClassName());
        Video_Record recorder = Robolectric.buildActivity(Video_Record.class, videoIntent).setup().get();
        Intent camera = shadowOf(recorder).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.getAction());
        // Video_Record receives the path the video must be written to as its videoName extra.
        File video = new File(videoIntent.getStringExtra("videoName"));
        try (FileOutputStream out = new FileOutputStream(video)) {
            // Eight bytes are written so the file exists and is not empty.
            out.write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        shadowOf(recorder).receiveResult(camera, Activity.RESULT_OK, null);
        // On RESULT_OK the recorder finishes itself.
        assertTrue(recorder.isFinishing());
        // Pausing and resuming the event screen, as when coming back from the recorder, comes
        // before its video grid is checked.
        controller.pause().resume();
        return video;
    }
}
