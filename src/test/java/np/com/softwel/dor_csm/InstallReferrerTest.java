package np.com.softwel.dor_csm;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tagmanager.InstallReferrerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The install referrer goes on to the tag manager and campaign tracking. */
@RunWith(RobolectricTestRunner.class)
public class InstallReferrerTest {

    @Test
    public void theReferrerIsHandedOn() {
        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=field");
        Robolectric.buildIntentService(InstallReferrerService.class, intent).create().handleIntent();
        Context app = RuntimeEnvironment.getApplication();
        assertEquals("utm_source=field", app.getSharedPreferences("tag_manager", Context.MODE_PRIVATE).getString("referrer", ""));
        assertEquals("utm_source=field", app.getSharedPreferences("campaign_tracking", Context.MODE_PRIVATE).getString("referrer", ""));
    }
}
