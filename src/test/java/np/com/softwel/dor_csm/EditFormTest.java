/*
 * Exercises Home's Edit Form end to end under Robolectric: each test syncs a Home, creates reports
 * through Initial_details, then opens the Edit Form picker and follows it into
 * Initial_details_edit and Observation_List. Reports live as folders under
 * CommonActivity.export_path, which Flows.setUp empties before each test, so the picker starts
 * with none. The picker is an AlertDialog whose list must be populated through its shadow before
 * rows can be read or clicked; if no row was clicked, its positive button shows a message instead
 * of opening a report.
 */
package np.com.softwel.dor_csm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;

import np.com.softwel.dor_csm.databases.ExternalDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Home's Edit Form: the report picker, the read-only header and on to its observations. */
@RunWith(RobolectricTestRunner.class)
public class EditFormTest {

    @Before
    public void setUp() throws Exception {
        // Must run before any activity starts, so AsyncTasks go to the paused executor and the
        // camera and network stubs are in place.
        Flows.setUp();
        // Home's user setup and sync talk to the local servers on ports 80 and 21, so the test
        // waits until both accept connections.
        Flows.awaitServers();
    }

    @Test
    public void editShowsTheChosenReportsHeaderAndOpensItsObservations() {
        Home home = Flows.syncedHome();
        // The GPS time given here becomes the report's date, which the edit screen shows further
        // down.
        Observation_List list = (Observation_List) Flows.newReport(home, R.id.new_form, Observation_List.class,
                1797600000000L, "Lalitpur", "Periodic Maintenance", "DOR/LTP/083-84/02");
        // The report's database name is kept so the edit screen and the next list can be checked
        // against the same report.
        String report = list.getIntent().getStringExtra("dbname");

        home.findViewById(R.id.edit_form).performClick();
        AlertDialog picker = Flows.latestDialog();
        ListView notUploaded = (ListView) picker.findViewById(R.id.tab_report_listview);
        shadowOf(notUploaded).populateItems();
        assertEquals(1, notUploaded.getCount());
        // The picker shows the contract id with its slashes replaced by hyphens, here
        // DOR/LTP/083-84/02 as DOR-LTP-083-84-02.
        assertEquals("DOR-LTP-083-84-02",
                ((TextView) notUploaded.getChildAt(0).findViewById(R.id.report_name)).getText().toString());
        // The row must be clicked before the positive button, or the picker reports that nothing
        // is selected.
        notUploaded.performItemClick(notUploaded.getChildAt(0), 0, 0);
        Flows.clickDialog(AlertDialog.BUTTON_POSITIVE);

        // Edit opens Initial_details_edit for the chosen report, carrying the same dbname extra as
        // the list started when the report was made.
        Initial_details_edit edit = Flows.startNext(home, Initial_details_edit.class);
        assertEquals(report, edit.getIntent().getStringExtra("dbname"));
        assertSelected(edit, R.id.district, "Lalitpur");
        assertSelected(edit, R.id.contract_scope, "Periodic Maintenance");
        assertSelected(edit, R.id.d_year, "2083/084");
        assertSelected(edit, R.id.contract_id, "DOR/LTP/083-84/02");
        assertSelected(edit, R.id.contract_name, "Lagankhel-Satdobato Road Periodic Maintenance");
        // The date is written as year-month-day, a tab, then hours and minutes.
        assertEquals("2026-12-18\t19:05", Flows.text(edit, R.id.date));
        // The scope stays fixed when editing, so its spinner is disabled.
        assertFalse(edit.findViewById(R.id.contract_scope).isEnabled());
        // Reading the header straight from the database checks that it holds the chosen report's
        // contract, not just that the spinners show it.
        ExternalDatabase database = new ExternalDatabase(edit);
        assertEquals("DOR/LTP/083-84/02",
                database.getInitialDetailContent(database.getReadableDatabase()).getAsString("contract_id"));

        edit.findViewById(R.id.save).performClick();
        // Saving passes both the report and its contract id on to the observation list.
        Observation_List next = Flows.startNext(edit, Observation_List.class);
        assertEquals(report, next.getIntent().getStringExtra("dbname"));
        assertEquals("DOR/LTP/083-84/02", next.getIntent().getStringExtra("contract_id"));
    }

    @Test
    public void editOpensTheOlderReportNotTheWorkingOne() {
        Home home = Flows.syncedHome();
        // The older report uses Flows' defaults, Kathmandu and Flows.CONTRACT, and gets one saved
        // observation; the newer Lalitpur report made next has none.
        Observation_List older = (Observation_List) Flows.newReport(home, R.id.new_form, Observation_List.class, 1797600000000L);
        New_Construction_Observation add = Flows.drainObservation(older);
        add.findViewById(R.id.btn_save).performClick();
        Flows.newReport(home, R.id.new_form, Observation_List.class, 1797700000000L,
                "Lalitpur", "Periodic Maintenance", "DOR/LTP/083-84/02");

        home.findViewById(R.id.edit_form).performClick();
        // Picked by its hyphenated name, so the older report is chosen even though the Lalitpur
        // one was made last.
        Flows.chooseReport(Flows.latestDialog(), "DOR-KTM-083-84-01");
        Flows.clickDialog(AlertDialog.BUTTON_POSITIVE);
        Initial_details_edit edit = Flows.startNext(home, Initial_details_edit.class);
        assertSelected(edit, R.id.district, "Kathmandu");
        assertSelected(edit, R.id.contract_id, Flows.CONTRACT);
        edit.findViewById(R.id.save).performClick();
        Observation_List list = Flows.startNext(edit, Observation_List.class);
        ListView rows = (ListView) list.findViewById(R.id.listview);
        shadowOf(rows).populateItems();
        // A single Drain cleaning row shows the list belongs to the older report, since the newer
        // one has no observations.
        assertEquals(1, rows.getCount());
        assertEquals("Drain cleaning", ((TextView) rows.getChildAt(0).findViewById(R.id.txtdisplaypname)).getText().toString());
    }

    @Test
    public void aReportWithoutItsDatabaseIsNotOpenedWithAnotherReportsData() {
        Home home = Flows.syncedHome();
        String older = Flows.newReport(home, R.id.new_form, Observation_List.class, 1797600000000L)
                .getIntent().getStringExtra("dbname");
        Flows.newReport(home, R.id.new_form, Observation_List.class, 1797700000000L,
                "Lalitpur", "Periodic Maintenance", "DOR/LTP/083-84/02");
        // Each report keeps its database in a folder named after it, so deleting this file leaves
        // the older report listed but without data.
        new File(CommonActivity.export_path + older, older + ".db").delete();

        home.findViewById(R.id.edit_form).performClick();
        Flows.chooseReport(Flows.latestDialog(), "DOR-KTM-083-84-01");
        Flows.clickDialog(AlertDialog.BUTTON_POSITIVE);
        // Opening it shows this message and starts nothing, rather than falling back to the newer
        // report's database.
        assertEquals("File does not exist", Flows.latestDialogMessage());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void editWithNoReportChosenSaysSo() {
        Home home = Flows.syncedHome();
        home.findViewById(R.id.edit_form).performClick();
        // Pressing the positive button with no row clicked in the picker.
        Flows.clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals("No report selected. Please select a report.", Flows.latestDialogMessage());
    }

    @Test
    public void datePickerWritesMonthDayYearAndTime() {
        Home home = Flows.syncedHome();
        // One report is made first so the edit screen built below has saved details to open.
        Flows.newReport(home, R.id.new_form, Observation_List.class, 1797600000000L);
        // Built without an intent, only to host the date picker fragment.
        Initial_details_edit edit = org.robolectric.Robolectric.buildActivity(Initial_details_edit.class).setup().get();
        Initial_details_edit.DatePickerFragment picker = new Initial_details_edit.DatePickerFragment();
        picker.show(edit.getSupportFragmentManager(), "date");
        // Idling lets the fragment show its dialog so it can be fetched as the latest one.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 2 is March and is written as 03.
        dialog.updateDate(2026, 2, 7);
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("03-07-2026 ", Flows.text(edit, R.id.date).substring(0, 11));
        // onDateSet is called directly with no picker view to check padding: month 0 gives 01, and
        // day 5 below gives 05.
        picker.onDateSet(null, 2026, 0, 15);
        assertEquals("01-15-2026 ", Flows.text(edit, R.id.date).substring(0, 11));
        picker.onDateSet(null, 2026, 10, 25);
        assertEquals("11-25-2026 ", Flows.text(edit, R.id.date).substring(0, 11));
        picker.onDateSet(null, 2026, 11, 5);
        assertEquals("12-05-2026 ", Flows.text(edit, R.id.date).substring(0, 11));
        // The date, its space and the time together are 16 characters, so five characters follow
        // the 11 checked above.
        assertEquals(16, Flows.text(edit, R.id.date).length());
    }

    /**
     * Compares the spinner's selected item as text, since the rows can be any object with a
     * readable toString.
     */
    private static void assertSelected(Initial_details_edit edit, int id, String text) {
        assertEquals(text, ((Spinner) edit.findViewById(id)).getSelectedItem().toString());
    }
}
