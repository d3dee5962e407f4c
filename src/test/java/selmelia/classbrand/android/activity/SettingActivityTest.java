/*
 * Fills the settings form under Robolectric, saves through the local backend, and checks what the
 * save writes to the class_brand preferences, which refresh broadcasts it sends and when the
 * screen closes. save() builds a fresh activity each time and clears earlier broadcasts just
 * before the tap. It then treats the save button becoming enabled again as the sign that the
 * server answered. broadcasts() afterwards lists only the actions sent by that save, in order.
 */
package selmelia.classbrand.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import selmelia.classbrand.android.Backend;
import selmelia.classbrand.android.R;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private Application app;
    /**
     * The preferences file the activity writes; the tests read their results straight from it.
     */
    private SharedPreferences sp;

    @Before
    public void setUp() throws Exception {
        Backend.ensureStarted();
        app = RuntimeEnvironment.getApplication();
        sp = app.getSharedPreferences("class_brand", 0);
    }

    /**
     * Advances the main looper's clock by ms and runs whatever falls due; 0 runs only what is
     * already ready.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Fills the form, taps save and waits for the replacement's answer. */
    private SettingActivity save(String deviceNo, String schoolNo, int factoryPosition, int rulePosition) throws Exception {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.deviceNo)).setText(deviceNo);
        ((EditText) activity.findViewById(R.id.schoolNo)).setText(schoolNo);
        ((Spinner) activity.findViewById(R.id.factorySpinner)).setSelection(factoryPosition);
        ((Spinner) activity.findViewById(R.id.ruleSpinner)).setSelection(rulePosition);
        // Lets the spinner selections settle before broadcasts are cleared, so anything sent while
        // filling the form is not counted.
        idle(100);
        shadowOf(app).clearBroadcastIntents();
        Button saveBtn = activity.findViewById(R.id.saveBtn);
        saveBtn.performClick();
        // Polls until the button is enabled again, for up to 1500 × 20 ms = 30 s; if the button
        // was never disabled, the loop exits at once.
        for (int i = 0; i < 1500 && !saveBtn.isEnabled(); i++) {
            Thread.sleep(20);
            idle(0);
        }
        return activity;
    }

    private List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    @Test
    public void savesThroughTheServerStoresWhatChangedSendsTheRefreshesAndCloses() throws Exception {
        // a new board: DG (12, preselected), rule 3
        SettingActivity activity = save("ECC-0101", "S002", 12, 2);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        String cardId = sp.getString("cardId", "");
        // A newly issued card id is numeric and differs from 1001 and 1002.
        assertTrue(cardId, cardId.matches("\\d+") && !cardId.equals("1001") && !cardId.equals("1002"));
        assertEquals("ECC-0101", sp.getString("deviceKey", ""));
        assertEquals("S002", sp.getString("schoolKey", ""));
        assertEquals("12", sp.getString("factoryTypeKey", ""));
        assertEquals(3, sp.getInt("ruleKey", 0));
        assertEquals("1", sp.getString("wpversionKey", ""));
        assertEquals(Arrays.asList("action.time.open.close", "action.refresh_webiew", "action.refresh_port",
                "action.refresh_rule", "action.face.init.matched"), broadcasts());
        // Index 3 is action.refresh_rule, which carries the rule number.
        assertEquals(3, shadowOf(app).getBroadcastIntents().get(3).getIntExtra("rule", 0));
        assertFalse(activity.isFinishing());
        // The screen closes on a delay: still open right after the answer, finishing within 1 s.
        idle(1000);
        assertTrue(activity.isFinishing());

        // the same board moves to type 3 (Hikvision): only the schedule is refreshed, the card id stays
        activity = save("ECC-0101", "S002", 3, 2);
        assertEquals(cardId, sp.getString("cardId", ""));
        assertEquals("3", sp.getString("factoryTypeKey", ""));
        // A change of board type alone sends only these two actions.
        assertEquals(Arrays.asList("action.time.open.close", "action.face.init.matched"), broadcasts());
        idle(1000);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aNewDeviceNumberClearsTheStoredProductKey() throws Exception {
        sp.edit().putString("productKey", "PK-1").commit();
        save("ECC-0103", "S002", 12, 2);
        // The default null would show if the key were removed; instead the stored value is an
        // empty string.
        assertEquals("", sp.getString("productKey", null));
    }

    @Test
    public void leavingByTheReturnButtonOrLayoutCancelsTheReturnAfterTenMinutes() {
        for (int id : new int[] {R.id.returnBtn, R.id.returnLayout}) {
            SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
            activity.findViewById(id).performClick();
            // 600000 ms is ten minutes; no activity has been started by then.
            idle(600000);
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void refusesAnEmptyDeviceNumberTwoEqualPortsForRule7AndShowsTheServersRefusal() throws Exception {
        SettingActivity activity = save("", "S001", 12, 0);
        assertEquals("请输入设备号", ShadowToast.getTextOfLatestToast());
        // Refused before any request: nothing is broadcast.
        assertEquals(Arrays.asList(), broadcasts());

        // rule 7 reads two ports; both still on the same one
        activity = save("ECC-0102", "S001", 12, 6);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.port2Spinner).getVisibility());
        assertEquals("不能选择2个相同串口号", ShadowToast.getTextOfLatestToast());

        activity = save("ECC-0102", "S999", 12, 0);
        assertEquals("学校标识不存在: S999", ShadowToast.getTextOfLatestToast());
        // After the server's refusal the button is usable again, nothing is stored or broadcast,
        // and the screen stays open.
        assertTrue(activity.findViewById(R.id.saveBtn).isEnabled());
        assertEquals(Arrays.asList(), broadcasts());
        assertEquals("", sp.getString("deviceKey", ""));
        assertFalse(activity.isFinishing());
    }
}
