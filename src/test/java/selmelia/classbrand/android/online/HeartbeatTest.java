/*
 * Runs the heartbeat handler on its own HandlerThread with card 1003 stored and an older version.
 * Advancing that looper's clock lets the handler report to the backend. The test then polls the
 * main looper until the app has started an activity, and checks that WelcomeActivity was
 * relaunched and that the server's version replaced the stored one.
 */
package selmelia.classbrand.android.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.HandlerThread;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import selmelia.classbrand.android.Backend;
import selmelia.classbrand.android.activity.WelcomeActivity;

/** The heartbeat reports the stored card, keeps the server's version and relaunches the app. */
@RunWith(RobolectricTestRunner.class)
public class HeartbeatTest {
    @Test
    public void heartbeatStoresVersionAndRelaunches() throws Exception {
        Backend.ensureStarted();
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences sp = app.getSharedPreferences("class_brand", Context.MODE_PRIVATE);
        // Card 1003 has version 35 and a pending restart (onlineType 1) in stubs/backend/data.properties.
        sp.edit().putString("cardId", "1003").putString("wpversionKey", "30").commit();
        HandlerThread thread = new HandlerThread("wponline");
        thread.start();
        // The handler is built on the thread's looper; its scheduled work runs when that looper's
        // clock is advanced below.
        new OnlineSchedule.onLineHandler(thread.getLooper(), app, sp);

        // Advancing 130 s of looper time runs the heartbeat that falls due in that span without
        // waiting for real time.
        shadowOf(thread.getLooper()).idleFor(Duration.ofSeconds(130));
        Intent started = null;
        // The response is handled partly off the looper, so the loop polls for up to 200 x 50 ms,
        // about 10 s, idling the main looper each time until an activity start is recorded.
        for (int i = 0; i < 200 && started == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(started);
        assertEquals(WelcomeActivity.class.getName(), started.getComponent().getClassName());
        // The stored version was "30" and is now the server's "35".
        assertEquals("35", sp.getString("wpversionKey", ""));
    }
}
