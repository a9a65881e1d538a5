package np.com.softwel.dor_csm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Home's Sync To Server: zip, FTP upload and sync_api on the stand-in records server. */
@RunWith(RobolectricTestRunner.class)
public class SyncToServerTest {
    private static final File UPLOADS = new File("target/standin/ftp/file_zip");

    @Before
    public void setUp() throws Exception {
        Flows.setUp();
        Flows.awaitServers();
    }

    @Test
    public void aReportIsZippedUploadedSyncedAndMarkedUploaded() {
        Home home = Flows.syncedHome();
        String report = Flows.newReport(home, R.id.new_form, Observation_List.class, 1797600000000L)
                .getIntent().getStringExtra("dbname");
        File uploaded = new File(UPLOADS, report + ".zip");
        uploaded.delete();

        chooseReportAndSync(home, "DOR-KTM-083-84-01");

        assertEquals("File Upload Completed", Flows.latestDialogMessage());
        assertTrue(uploaded.isFile());
        assertEquals(new File(CommonActivity.export_path + report + ".zip").length(), uploaded.length());
        assertFalse(new File(CommonActivity.export_path + report).exists());
        assertTrue(new File(CommonActivity.export_path + "U_" + report + "/U_" + report + ".db").isFile());

        home.findViewById(R.id.sync_to).performClick();
        ListView uploadedList = (ListView) Flows.latestDialog().findViewById(R.id.u_tab_report_listview);
        assertEquals(1, uploadedList.getAdapter().getCount());
    }

    @Test
    public void withNoReportChosenNothingIsSent() {
        Home home = Flows.syncedHome();
        Flows.newReport(home, R.id.new_form, Observation_List.class, 1797600000000L);
        home.findViewById(R.id.sync_to).performClick();
        Flows.clickDialog(AlertDialog.BUTTON_POSITIVE);
        Flows.clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals("No report selected. Please select a report.", Flows.latestDialogMessage());
    }

    @Test
    public void aMissingFolderIsNotSent() {
        Home home = Flows.syncedHome();
        String report = Flows.newReport(home, R.id.new_form, Observation_List.class, 1797600000000L)
                .getIntent().getStringExtra("dbname");
        home.findViewById(R.id.sync_to).performClick();
        ListView list = (ListView) Flows.latestDialog().findViewById(R.id.tab_report_listview);
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(0), 0, 0);
        Flows.delete(new File(CommonActivity.export_path + report));
        Flows.clickDialog(AlertDialog.BUTTON_POSITIVE);
        Flows.clickDialog(AlertDialog.BUTTON_POSITIVE);
        Flows.runTasks();
        assertEquals("File does not exist", Flows.latestDialogMessage());
        assertFalse(new File(UPLOADS, report + ".zip").exists());
    }

    @Test
    public void aServerRefusalShowsItsMessageAndKeepsTheReport() throws Exception {
        Home home = Flows.syncedHome();
        // The working database holds this other report, and is not sent under the report's name.
        Flows.newReport(home, R.id.new_form, Observation_List.class, 1797600000000L);
        String report = "DOR-LTP-083-84-02_0F0E0D0C-0000-4000-8000-000000000001_1797600000000";
        Flows.writeJpeg(new File(CommonActivity.export_path + report, "photo.jpg"));

        chooseReportAndSync(home, "DOR-LTP-083-84-02");

        assertEquals("No .db file in " + report + ".zip", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(CommonActivity.export_path + report).isDirectory());
    }

    private static void chooseReportAndSync(Home home, String contract) {
        home.findViewById(R.id.sync_to).performClick();
        Flows.chooseReport(Flows.latestDialog(), contract);
        Flows.clickDialog(AlertDialog.BUTTON_POSITIVE);
        Flows.clickDialog(AlertDialog.BUTTON_POSITIVE);
        Flows.runTasks();
    }
}
