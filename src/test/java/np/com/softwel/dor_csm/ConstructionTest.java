/*
 * Exercises the new-report flow end to end under Robolectric. Home opens Initial_details, whose
 * saved header leads to Observation_List; from there observations are added in
 * New_Construction_Observation, edited in New_Construction_Observation_Edit and deleted. Each test
 * checks both the ExternalDatabase rows and the report copy under CommonActivity.export_path,
 * whose folder and .db file share the report name. GPS fixes, camera answers and dialog clicks are
 * fed in through Flows and Robolectric shadows, and order matters: a header cannot be saved until
 * a fix has arrived.
 */
package np.com.softwel.dor_csm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import np.com.softwel.dor_csm.databases.ExternalDatabase;
import np.com.softwel.dor_csm.databases.InternalDatabase;
import np.com.softwel.dor_csm.models.Construction_Observation_Model;
import np.com.softwel.dor_csm.models.Initial_details_Model;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** New Form from Home: the report header, then its construction observations. */
@RunWith(RobolectricTestRunner.class)
public class ConstructionTest {
    /**
     * Fix time in epoch milliseconds, passed with the GPS fixes. It reappears in the report name,
     * in the uuid and, formatted, in the date extra, so changing it changes all three
     * expectations.
     */
    private static final long GPS_TIME = 1797600000000L;

    @Before
    public void setUp() throws Exception {
        Flows.setUp();
        Flows.awaitServers();
    }

    @Test
    public void newFormSavesTheHeaderAndExportsTheReportFolder() {
        Home home = Flows.syncedHome();
        String imie = PreferenceManager.getDefaultSharedPreferences(home).getString("imie", "");
        // Flows.newReport takes the fix time and returns the screen started after the header, cast
        // here to Observation_List.
        Observation_List list = (Observation_List) Flows.newReport(home, R.id.new_form, Observation_List.class, GPS_TIME);

        // Report name: a fixed prefix, the imie preference and the fix time, joined by
        // underscores. It names both the folder and the .db copy inside it.
        String report = "DOR-KTM-083-84-01_" + imie + "_" + GPS_TIME;
        assertEquals(report, list.getIntent().getStringExtra("dbname"));
        assertEquals("2026-12-18\t19:05", list.getIntent().getStringExtra("date"));
        assertTrue(new File(CommonActivity.export_path + report + "/" + report + ".db").isFile());

        ArrayList<Initial_details_Model> header = new ExternalDatabase(home).getInitialDetail();
        assertEquals(1, header.size());
        assertEquals("KTM", header.get(0).getDistrict());
        assertEquals("1", header.get(0).getContract_scope());
        assertEquals("2083/084", header.get(0).getDyear());
        assertEquals(Flows.CONTRACT, header.get(0).getContract_id());
        // Unlike the report name, the uuid starts with Flows.CONTRACT and ends with "_1".
        assertEquals(Flows.CONTRACT + "_" + imie + "_" + GPS_TIME + "_1", list.getIntent().getStringExtra("uuid"));
        // A new report has no observations, so the empty-list message shows.
        assertEquals(android.view.View.VISIBLE, list.findViewById(R.id.tv_no_obs).getVisibility());
    }

    @Test
    public void headerIsNotSavedBeforeAGpsDateOrWithoutAContract() {
        Home home = Flows.syncedHome();
        // Drives Initial_details by hand instead of through Flows.newReport, so the save can be
        // tried before any GPS fix arrives.
        home.findViewById(R.id.new_form).performClick();
        Initial_details details = Flows.startNext(home, Initial_details.class);
        Flows.select(details, R.id.district, "Kathmandu");
        Flows.select(details, R.id.contract_scope, "Routine Maintenance");
        Flows.select(details, R.id.d_year, "2083/084");
        // With no contract chosen, the save is refused with the contract message before any GPS
        // check.
        details.findViewById(R.id.save).performClick();
        assertEquals("Please select Contract Id", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        Flows.select(details, R.id.contract_id, Flows.CONTRACT);
        // With a contract but still no fix, the save only shows the waiting dialog: no next screen
        // starts and no header row is written.
        details.findViewById(R.id.save).performClick();
        assertEquals("Please wait date is being fetched from your current location.", Flows.latestDialogMessage());
        assertNull(shadowOf(details).getNextStartedActivity());
        assertEquals(0, new ExternalDatabase(home).getInitialDetail().size());

        // Once the contract table is emptied, New Form answers with a dialog.
        new InternalDatabase(home).emptyContract();
        home.findViewById(R.id.new_form).performClick();
        assertTrue(Flows.latestDialogMessage().startsWith("No Contracts has been assigned to the user"));
    }

    @Test
    public void observationsAreAddedWithAPhotoEditedAndDeleted() throws Exception {
        Home home = Flows.syncedHome();
        Observation_List list = (Observation_List) Flows.newReport(home, R.id.new_form, Observation_List.class, GPS_TIME);
        String report = list.getIntent().getStringExtra("dbname");

        list.findViewById(R.id.add_obs).performClick();
        New_Construction_Observation add = Flows.startNext(list, New_Construction_Observation.class);
        // Choosing "Other" makes the free text in et_other_type part of the observation; the list
        // later shows it as "Other (Guard rail)".
        Flows.select(add, R.id.sp_observation_item, "Other");
        ((EditText) add.findViewById(R.id.et_other_type)).setText("Guard rail");
        ((EditText) add.findViewById(R.id.et_location)).setText("Km 3+200");
        ((EditText) add.findViewById(R.id.et_notes)).setText("Bent after accident");
        ((EditText) add.findViewById(R.id.et_quantity)).setText("12");
        Flows.select(add, R.id.sp_unit, "m");
        // The location comes from the fix sent one minute after the header's (GPS_TIME + 60000).
        // It is filled into the fields once the positive dialog button is clicked.
        add.findViewById(R.id.btn_location).performClick();
        Flows.gpsFix(27.71, 85.32, 4, GPS_TIME + 60000);
        Flows.clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals("27.71", Flows.text(add, R.id.et_latitude));
        assertEquals("1337.46", Flows.text(add, R.id.et_elevation));

        ((EditText) add.findViewById(R.id.et_img_caption)).setText("rail");
        File photo = takePhoto(add);
        assertEquals(android.view.View.VISIBLE, add.findViewById(R.id.gv_image).getVisibility());
        add.findViewById(R.id.btn_save).performClick();

        list = Flows.startNext(add, Observation_List.class);
        ListView rows = (ListView) list.findViewById(R.id.listview);
        // Robolectric does not lay out ListView rows by itself; populateItems creates them so that
        // getChildAt(0) returns a row.
        shadowOf(rows).populateItems();
        assertEquals(1, rows.getCount());
        assertEquals("Other (Guard rail)", ((TextView) rows.getChildAt(0).findViewById(R.id.txtdisplaypname)).getText().toString());
        Construction_Observation_Model saved = new ExternalDatabase(home).getObservationList().get(0);
        // The photo's file row is stored under the observation's form_id.
        assertEquals(1, new ExternalDatabase(home).getFileList(saved.getForm_id()).size());
        // The report copy is reopened read-only to show that the save also exported the database
        // with the new row.
        SQLiteDatabase copy = SQLiteDatabase.openDatabase(CommonActivity.export_path + report + "/" + report + ".db",
                null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(1, DatabaseUtils.queryNumEntries(copy, "construction_observation_detail"));
        copy.close();

        // Edit: another item, kept under the same row and form.
        rows.getChildAt(0).findViewById(R.id.txtdisplaypname).performClick();
        Flows.clickDialog(AlertDialog.BUTTON_POSITIVE);
        New_Construction_Observation_Edit edit = Flows.startNext(list, New_Construction_Observation_Edit.class);
        assertEquals("Km 3+200", Flows.text(edit, R.id.et_location));
        assertEquals(1, ((GridView) edit.findViewById(R.id.gv_image)).getAdapter().getCount());
        Flows.select(edit, R.id.sp_observation_item, "Pothole patching");
        ((EditText) edit.findViewById(R.id.et_location)).setText("Km 3+250");
        edit.findViewById(R.id.btn_save).performClick();
        list = Flows.startNext(edit, Observation_List.class);
        // Still one row after the edit, so editing updates the existing observation under the same
        // form_id instead of adding one.
        ArrayList<Construction_Observation_Model> all = new ExternalDatabase(home).getConstructionObs(saved.getForm_id());
        assertEquals(1, all.size());
        assertEquals("Km 3+250", all.get(0).location);
        // Moving away from "Other" clears the free-text type to an empty string.
        assertEquals("", all.get(0).other_construction_type);
        rows = (ListView) list.findViewById(R.id.listview);
        shadowOf(rows).populateItems();
        assertEquals("Pothole patching", ((TextView) rows.getChildAt(0).findViewById(R.id.txtdisplaypname)).getText().toString());

        // Delete: the row, its file rows and the photo are gone.
        rows.getChildAt(0).findViewById(R.id.txtdisplaypname).performClick();
        // Deleting removes the observation, every file row of its form and the photo on disk, and
        // the list falls back to the empty message.
        Flows.clickDialog(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(0, new ExternalDatabase(home).getObservationList().size());
        assertEquals(0, new ExternalDatabase(home).getFileList(saved.getForm_id()).size());
        assertFalse(photo.exists());
        assertEquals(android.view.View.VISIBLE, list.findViewById(R.id.tv_no_obs).getVisibility());
    }

    @Test
    public void deletingAnObservationRemovesEveryPhotoFile() throws Exception {
        Home home = Flows.syncedHome();
        Observation_List list = (Observation_List) Flows.newReport(home, R.id.new_form, Observation_List.class, GPS_TIME);
        // Flows.drainObservation returns the add screen for a new observation; two photos are then
        // taken on it.
        New_Construction_Observation add = Flows.drainObservation(list);
        File first = takePhoto(add);
        File second = takePhoto(add);
        add.findViewById(R.id.btn_save).performClick();
        list = Flows.startNext(add, Observation_List.class);
        ListView rows = (ListView) list.findViewById(R.id.listview);
        shadowOf(rows).populateItems();
        rows.getChildAt(0).findViewById(R.id.txtdisplaypname).performClick();
        Flows.clickDialog(AlertDialog.BUTTON_NEGATIVE);
        // When the row is deleted, both files have to go, not only the first.
        assertFalse(first.exists());
        assertFalse(second.exists());
    }

    @Test
    public void anObservationWhoseReportCopyFailsIsNotSaidSaved() {
        Home home = Flows.syncedHome();
        Observation_List list = (Observation_List) Flows.newReport(home, R.id.new_form, Observation_List.class, GPS_TIME);
        String report = list.getIntent().getStringExtra("dbname");
        // Replacing the .db copy with a directory of the same name makes the export during save
        // fail.
        File copy = new File(CommonActivity.export_path + report, report + ".db");
        copy.delete();
        copy.mkdir();
        Flows.drainObservation(list).findViewById(R.id.btn_save).performClick();
        assertEquals("Could not save the observation.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aHeaderWhoseCopyFailsIsNotSavedAndSavesAgainUnderTheSameReport() throws Exception {
        Home home = Flows.syncedHome();
        String imie = PreferenceManager.getDefaultSharedPreferences(home).getString("imie", "");
        String report = "DOR-KTM-083-84-01_" + imie + "_" + GPS_TIME;
        home.findViewById(R.id.new_form).performClick();
        // Built through an ActivityController so the screen can later be paused, stopped and
        // destroyed.
        ActivityController<Initial_details> controller = Robolectric.buildActivity(Initial_details.class,
                shadowOf(home).getNextStartedActivity()).setup();
        Initial_details details = controller.get();
        Flows.select(details, R.id.district, "Kathmandu");
        Flows.select(details, R.id.contract_scope, "Routine Maintenance");
        Flows.select(details, R.id.d_year, "2083/084");
        Flows.select(details, R.id.contract_id, Flows.CONTRACT);
        Flows.gpsFix(27.7, 85.3, 5, GPS_TIME);
        // A plain file where the report folder should go makes creating that folder fail, and with
        // it the save.
        File blocked = new File(CommonActivity.export_path + report);
        // createNewFile needs the parent directory to exist, and its true result shows nothing was
        // already there.
        blocked.getParentFile().mkdirs();
        assertTrue(blocked.createNewFile());
        details.findViewById(R.id.save).performClick();
        assertEquals("Not saved!!!", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(details).getNextStartedActivity());

        // With the blocking file removed, the same screen saves again under the same report name,
        // since the fix time is unchanged.
        assertTrue(blocked.delete());
        details.findViewById(R.id.save).performClick();
        assertEquals(report, shadowOf(details).getNextStartedActivity().getStringExtra("dbname"));
        assertTrue(new File(CommonActivity.export_path + report + "/" + report + ".db").isFile());
        controller.pause().stop().destroy();
        // After destroy, no GPS listener may remain registered.
        assertEquals(0, Flows.gpsListeners());
    }

    /** The camera app writes a JPEG where the screen asked and answers OK. */
    private static File takePhoto(New_Construction_Observation screen) throws Exception {
        screen.findViewById(R.id.iv_image).performClick();
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // pendingPhoto is the path the screen set when it sent the camera intent; the JPEG is
        // written there in place of the camera app.
        File photo = screen.pendingPhoto;
        Flows.writeJpeg(photo);
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        // Idling the main looper runs the work posted while handling the result, so the grid and
        // file rows are in place before the caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
        return photo;
    }
}
