package np.com.softwel.dor_csm;

import static org.junit.Assert.assertEquals;
import static np.com.softwel.dor_csm.Flows.PASSWORD;
import static np.com.softwel.dor_csm.Flows.USER;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Home's Set User against the stand-in records server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() throws Exception {
        Flows.setUp();
        Flows.awaitServers();
    }

    @Test
    public void setUserKeepsTheAccountAndItsGroups() {
        Home home = Flows.startHome();
        Flows.setUser(home, USER, PASSWORD);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(home);
        assertEquals(USER, preferences.getString("username", ""));
        assertEquals(PASSWORD, preferences.getString("password", ""));
        assertEquals("1", preferences.getString("groups", ""));
        assertEquals("User Details set successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusalsRemoveTheAccountAndSayWhy() {
        Home home = Flows.startHome();
        Flows.setUser(home, USER, PASSWORD);
        Flows.setUser(home, USER, "wrong");
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(home);
        assertEquals("", preferences.getString("username", ""));
        assertEquals("Incorrect Username/Password", Flows.latestDialogMessage());

        Flows.setUser(home, "retired", PASSWORD);
        assertEquals("Inactive Account", ShadowToast.getTextOfLatestToast());

        Flows.setUser(home, "nobody", PASSWORD);
        assertEquals("Unregistered Device", Flows.latestDialogMessage());

        Flows.setUser(home, USER, " ");
        assertEquals("Username or Password is Empty", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noConnectionSaysSo() {
        Home home = Flows.startHome();
        Flows.network(false);
        Flows.setUser(home, USER, PASSWORD);
        assertEquals("No Internet Connection!!", Flows.latestDialogMessage());
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(home).getString("username", ""));
    }
}
