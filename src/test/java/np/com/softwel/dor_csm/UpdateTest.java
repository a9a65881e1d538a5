package np.com.softwel.dor_csm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Home's Update App against the stand-in update server. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private static final File VERSION = new File("target/standin/app_update/version.txt");

    @Before
    public void setUp() throws Exception {
        Flows.setUp();
        Flows.awaitServers();
    }

    @After
    public void restoreVersion() throws Exception {
        Files.write(VERSION.toPath(), "6\n".getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void anotherVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        Files.write(VERSION.toPath(), "7\n".getBytes(StandardCharsets.UTF_8));
        Home home = Flows.startHome();
        shadowOf(home).clickMenuItem(R.id.action_update);
        Flows.runTasks();

        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("np.com.softwel.dor_csm.provider", install.getData().getAuthority());
        File apk = new File(CommonActivity.export_path, "dorcsm.apk");
        assertEquals(new String(Files.readAllBytes(new File("stubs/server/app_update/dorcsm.apk").toPath())),
                new String(Files.readAllBytes(apk.toPath())));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theSameVersionSaysNoUpdateAvailable() {
        Home home = Flows.startHome();
        shadowOf(home).clickMenuItem(R.id.action_update);
        Flows.runTasks();
        assertEquals("No Update Available", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
