/*
 * Starts WelcomeActivity with a fake DG board service registered as "fenvinor" and checks that
 * both system bars are hidden as soon as it is set up. It then checks that HomeActivity is
 * started, and the welcome screen finishes, exactly at the two-second mark.
 */
package selmelia.classbrand.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.fenvinor.FenvinorSupport;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher screen on the DG board. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void hidesTheBarsAndOpensHomeAfterTwoSeconds() {
        Application app = RuntimeEnvironment.getApplication();
        FenvinorSupport board = new FenvinorSupport(app);
        shadowOf(app).setSystemService("fenvinor", board);

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertFalse(board.navigationBarShown);
        assertFalse(board.statusBarShown);

        // At 1.9 s nothing has started; the next 100 ms reaches 2 s, when the home screen must be
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }
}
