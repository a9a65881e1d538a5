package np.com.softwel.dor_csm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.preference.PreferenceManager;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void homeShowsItsButtonsMenuAndKeepsADeviceId() {
        ActivityController<Home> controller = Robolectric.buildActivity(Home.class).setup();
        Home home = controller.get();
        int[] ids = {R.id.new_form, R.id.new_event, R.id.edit_form, R.id.sync_to, R.id.sync_from, R.id.map};
        String[] labels = {"New Form", "New Event", "Edit Form", "Sync To Server", "Sync From Server", "Map"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(labels[i], ((Button) home.findViewById(ids[i])).getText().toString());
        }
        assertNotNull(home.getSupportActionBar());
        String imie = PreferenceManager.getDefaultSharedPreferences(home).getString("imie", "");
        assertEquals(36, imie.length());

        home.onBackPressed();
        assertEquals("Press Again to Exit", ShadowToast.getTextOfLatestToast());
        home.onBackPressed();
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(home.isFinishing());
    }
}
