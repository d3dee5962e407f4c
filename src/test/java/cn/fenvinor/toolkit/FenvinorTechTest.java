/*
 * Checks that the toolkit's alarm power-on, install and shutdown calls land on the board service
 * object registered under "fenvinor", by reading that object's recorded fields after each call.
 * The service is registered on the application's shadow before the toolkit is built on the same
 * application, and each assertion then compares the toolkit's return value with what the service
 * recorded.
 */
package cn.fenvinor.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.fenvinor.FenvinorSupport;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The DG board's toolkit against the "fenvinor" service stand-in, registered as the board does. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FenvinorTechTest {

    @Test
    public void powerOnInstallAndShutdownReachTheService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FenvinorSupport board = new FenvinorSupport(app);
        shadowOf(app).setSystemService("fenvinor", board);
        FenvinorTech tech = new FenvinorTech(app);

        assertTrue(tech.alarmPowerOn(3600));
        // The seconds passed to alarmPowerOn reach the service unchanged, 3600 in and 3600
        // recorded.
        assertEquals(3600, board.alarmPowerOnSeconds);

        File apk = new File(app.getCacheDir(), "update.apk");
        assertTrue(apk.createNewFile());
        assertTrue(tech.install(apk.getPath()));
        // A path with no file behind it returns false and records nothing, so two install calls
        // leave exactly one entry.
        assertFalse(tech.install(new File(app.getCacheDir(), "missing.apk").getPath()));
        assertEquals(1, board.installed.size());

        tech.shutdown();
        assertTrue(board.shutDown);
    }
}
