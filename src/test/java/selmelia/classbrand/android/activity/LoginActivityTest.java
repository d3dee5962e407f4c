/*
 * Checks the login gate. With no device number stored, it opens the settings and finishes at once.
 * Otherwise the typed number must match the stored one once spaces are trimmed: a mismatch shows a
 * toast and stays, and a match opens the settings and finishes.
 */
package selmelia.classbrand.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import selmelia.classbrand.android.R;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void theDeviceNumberOpensTheSettingsAndAnythingElseStays() {
        // a new board has no device number yet: straight to the settings
        LoginActivity gate = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(SettingActivity.class.getName(), shadowOf(gate).getNextStartedActivity().getComponent().getClassName());
        assertTrue(gate.isFinishing());

        // The device number is committed before the second gate is built, so this gate asks for
        // the number instead of passing straight through.
        RuntimeEnvironment.getApplication().getSharedPreferences("class_brand", 0).edit()
                .putString("deviceKey", "ECC-0001").commit();
        gate = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText field = gate.findViewById(R.id.password);
        field.setText("ECC-0002");
        gate.findViewById(R.id.loginBtn).performClick();
        assertEquals("设备号错误", ShadowToast.getTextOfLatestToast());
        // A wrong number starts nothing and leaves the gate open.
        assertNull(shadowOf(gate).getNextStartedActivity());
        assertFalse(gate.isFinishing());

        // Surrounding spaces are trimmed before comparing, so this matches ECC-0001.
        field.setText(" ECC-0001 ");
        gate.findViewById(R.id.loginBtn).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(gate).getNextStartedActivity().getComponent().getClassName());
        assertTrue(gate.isFinishing());
    }
}
