/*
 * Runs BaseHttpTask against the backend from Backend.ensureStarted and records which of its
 * callbacks fires. run() resets both results, starts the task with a URL and a form map, and
 * blocks until one callback has set its field. The tests cover an accepted device, an unknown
 * device and a port where nothing listens.
 */
package selmelia.classbrand.android.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import selmelia.classbrand.android.Backend;
import selmelia.classbrand.android.entity.Params;
import selmelia.classbrand.android.entity.Results;
import selmelia.classbrand.android.utils.JsonEntityUtils;

/** BaseHttpTask in OA mode against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class BaseHttpTaskTest {
    /**
     * Each field is set by its callback, and run clears both first, so an answer from an earlier
     * run cannot satisfy the next wait.
     */
    private Results success, failure;

    @Before
    public void setUp() throws Exception {
        Backend.ensureStarted();
    }

    private void run(String url, String deviceNumber) throws Exception {
        success = failure = null;
        BaseHttpTask task = new BaseHttpTask(RuntimeEnvironment.getApplication(), true);
        task.setAsyncTaskSuccessCallback(results -> success = results);
        task.setAsyncTaskFailCallback(results -> failure = results);
        // The data callback turns the response body into the result object; with getCardId, a
        // successful answer carries the card id, as the "1001" check shows.
        task.setAsyncTaskDataCallback(JsonEntityUtils::getCardId);
        Map<String, String> map = new HashMap<>();
        map.put("deviceNumber", deviceNumber);
        map.put("unitIdentify", "S001");
        task.execute(new Params(url), new Params(map));
        // Waits until either callback has fired; run has no timeout of its own.
        Backend.runUntil(() -> success != null || failure != null);
    }

    @Test
    public void successAndRefusalReachTheirCallbacks() throws Exception {
        // ECC-0001 at school S001 is card 1001 in stubs/backend/data.properties.
        run("https://server.example/eccShow/eclasscard/getCardId", "ECC-0001");
        assertNotNull(success);
        assertEquals("1001", success.getObject());

        // An unregistered device number reaches the fail callback, which carries the server's
        // refusal message.
        run("https://server.example/eccShow/eclasscard/getCardId", "ECC-none");
        assertNotNull(failure);
        assertFalse(failure.isSuccess());
        assertEquals("设备未注册", failure.getMessage());
    }

    @Test
    public void unreachableHostIsMarkedAsFailure() throws Exception {
        int port;
        // Port 0 makes the system pick a free port; the socket closes when the try block ends, so
        // nothing listens there and the request cannot connect.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        run("https://server.example:" + port + "/eccShow/eclasscard/getCardId", "ECC-0001");
        assertNotNull(failure);
        assertEquals("请求错误", failure.getMessage());
        // A connection failure is reported through the fail callback with a generic message, and
        // its toString marks it with failure=true.
        assertTrue(failure.toString().contains("failure=true"));
    }
}
