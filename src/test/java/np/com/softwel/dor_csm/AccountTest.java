/*
 * Drives Home's Set User flow through the Flows helper under Robolectric. Each test checks what a
 * server answer leaves behind: the username, password and groups in default shared preferences,
 * and the toast or dialog shown. Before each test, Flows.setUp resets state and Flows.awaitServers
 * waits for the servers before Home is started.
 */
package np.com.softwel.dor_csm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static np.com.softwel.dor_csm.Flows.PASSWORD;
import static np.com.softwel.dor_csm.Flows.USER;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Home's Set User against the stand-in records server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Runs before every test, so each one starts from Flows.setUp's state with the servers ready.
     */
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
        // Set User also stores a groups value, "1" for this account.
        assertEquals("1", preferences.getString("groups", ""));
        assertEquals("User Details set successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusalsRemoveTheAccountAndSayWhy() {
        Home home = Flows.startHome();
        Flows.setUser(home, USER, PASSWORD);
        // A refusal after a success clears the stored username, so a wrong password does not leave
        // the earlier account in place.
        Flows.setUser(home, USER, "wrong");
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(home);
        assertEquals("", preferences.getString("username", ""));
        assertEquals("Incorrect Username/Password", Flows.latestDialogMessage());

        Flows.setUser(home, "retired", PASSWORD);
        assertEquals("Inactive Account", ShadowToast.getTextOfLatestToast());

        Flows.setUser(home, "nobody", PASSWORD);
        assertEquals("Unregistered Device", Flows.latestDialogMessage());

        // A password of a single space counts as empty.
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

    @Test
    public void noAnswerAfterAnEarlierOneSaysSoOffTheMainThread() {
        Home home = Flows.startHome();
        Flows.setUser(home, USER, PASSWORD);
        // A one-element array, because the anonymous class can capture only effectively final
        // locals but may still change the element.
        final boolean[] onMainThread = {false};
        home.jsonParser = new JSONParser() {
            @Override
            public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
                // |= keeps the flag true once any call has run on the main looper, even if later
                // calls run elsewhere.
                onMainThread[0] |= Looper.myLooper() == Looper.getMainLooper();
                // Nothing listens on port 9, so the server gives no answer.
                return super.makeHttpRequest(url.replace("records.example", "records.example:9"), method, params);
            }
        };
        Flows.setUser(home, USER, PASSWORD);
        assertEquals("No response from the server", ShadowToast.getTextOfLatestToast());
        // After the failed request, the progress dialog has to be closed and the request must have
        // run off the main thread.
        assertFalse(Flows.latestDialog().isShowing());
        assertFalse(onMainThread[0]);
    }
}
