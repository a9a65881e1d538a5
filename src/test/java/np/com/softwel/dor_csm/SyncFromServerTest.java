package np.com.softwel.dor_csm;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.preference.PreferenceManager;

import np.com.softwel.dor_csm.databases.InternalDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Home's Sync From Server against the stand-in records server. */
@RunWith(RobolectricTestRunner.class)
public class SyncFromServerTest {

    @Before
    public void setUp() throws Exception {
        Flows.setUp();
        Flows.awaitServers();
    }

    @Test
    public void syncFillsTheInternalTablesAndMarksTheAppSynced() {
        Home home = Flows.syncedHome();
        InternalDatabase database = new InternalDatabase(home);
        assertEquals(2, database.getRowCount("abbr_district"));
        assertEquals(2, database.getRowCount("contract"));
        assertEquals(3, database.getRowCount("tbl_unit"));
        assertEquals(2, database.getRowCount("tbl_scopes"));
        assertEquals(6, database.getRowCount("tbl_observation_items"));
        assertEquals(6, database.getRowCount("events"));
        assertEquals(6, database.getTableCount("events"));
        assertEquals("Ring Road Kalanki-Koteshwor Routine Maintenance",
                database.getValueFromWhere("contract", "contract_id='" + Flows.CONTRACT + "'", "contract_name"));
    }

    @Test
    public void withoutAccountTheGuardsSayAccountNotSet() {
        Home home = Flows.startHome();
        home.findViewById(R.id.sync_from).performClick();
        Flows.clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Account Not Set", Flows.latestDialogMessage());
        home.findViewById(R.id.new_form).performClick();
        assertEquals("Account Not Set", Flows.latestDialogMessage());
        home.findViewById(R.id.sync_to).performClick();
        assertEquals("Account Not Set", Flows.latestDialogMessage());
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(home).getInt("flag_synced", 0));
    }

    @Test
    public void newFormAndNewEventWaitForASync() {
        Home home = Flows.startHome();
        Flows.setUser(home, Flows.USER, Flows.PASSWORD);
        home.findViewById(R.id.new_form).performClick();
        assertEquals("You have not Synced from server.", Flows.latestDialogMessage());
        home.findViewById(R.id.new_event).performClick();
        assertEquals("You have not Synced from server.", Flows.latestDialogMessage());
        home.findViewById(R.id.edit_form).performClick();
        assertEquals("You have not Synced from server.", Flows.latestDialogMessage());
    }
}
