/*
 * Exercises the board API's static helper classes against an InfoService object registered with
 * ShadowServiceManager under "info_service". Before each test a new service is registered and
 * InfoManager's cached instance is cleared, so every call in that test reaches that test's
 * service. The tests set values through one API call and read them back through the matching
 * getter. They also check effects seen on the service side: card reads, recorded commands and
 * shutdown.
 */
package com.hikvision.dmb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.AutoBackLightConfig;
import android.os.EthernetConfig;
import android.os.IInfoService;
import android.os.InfoService;
import android.os.SwingCardCallback;

import com.hikvision.dmb.display.InfoDisplayApi;
import com.hikvision.dmb.network.InfonNetworkApi;
import com.hikvision.dmb.sadp.InfoSadpApi;
import com.hikvision.dmb.system.InfoSystemApi;
import com.hikvision.dmb.time.InfoTimeApi;
import com.hikvision.dmb.util.InfoUtilApi;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowServiceManager;

/** The HK board's API against the info_service stand-in, registered as the board's firmware does. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HikvisionApiTest {
    /**
     * Kept so a test can make the service read a card and can inspect the commands it recorded.
     */
    private InfoService service;

    @Before
    public void bootBoard() {
        service = new InfoService();
        ShadowServiceManager.addBinderService("info_service", IInfoService.class, service);
        // Without this, the static instance left by an earlier test would keep pointing at that
        // test's service object.
        InfoManager.mInstance = null; // a fresh board: InfoManager looks the service up again
    }

    @Test
    public void timeSwitchPlanIsSetAndCleared() {
        // setTimeSwitch(on, off) returns 0, and the stored on time 2000 and off time 1000 come
        // back through their getters with the plan enabled.
        assertEquals(0, InfoTimeApi.setTimeSwitch(2000L, 1000L));
        assertEquals(2000L, InfoTimeApi.getSetOnTime());
        assertEquals(1000L, InfoTimeApi.getSetOffTime());
        assertTrue(InfoTimeApi.getTimeSwitch().isEnable);

        assertTrue(InfoTimeApi.clearPlan());
        // After clearPlan the on time reads -1 and the plan reads as disabled.
        assertEquals(-1L, InfoTimeApi.getSetOnTime());
        assertFalse(InfoTimeApi.getTimeSwitch().isEnable);
    }

    @Test
    public void swungCardReachesRegisteredCallbackOnly() throws Exception {
        final List<String> infos = new ArrayList<>();
        SwingCardCallback callback = new SwingCardCallback.Stub() {
            @Override
            public void getInfo(String info) {
                infos.add(info);
            }
        };
        // Only the card read between registering and unregistering reaches the callback, so the
        // list ends with the single "card:0A1B2C3D" entry.
        assertTrue(InfoUtilApi.swingCard(callback));
        service.readCard("card:0A1B2C3D");
        assertTrue(InfoUtilApi.unregisterSwingCard(callback));
        service.readCard("card:11111111");
        assertEquals(List.of("card:0A1B2C3D"), infos);
    }

    @Test
    public void displayNetworkSadpAndSystemApisReachTheService() {
        assertNotNull(InfoManager.getInstance().getInfoDisplay());
        assertEquals(0, InfoDisplayApi.setBacklightValue(70));
        assertEquals(70, InfoDisplayApi.getBacklightValue());
        InfoDisplayApi.disableBacklight();
        // disableBacklight makes the read-back value 0 rather than the 70 just set.
        assertEquals(0, InfoDisplayApi.getBacklightValue());
        assertEquals(0, InfoDisplayApi.setScreenRotate(90));
        assertEquals(90, InfoDisplayApi.getScreenRotate());
        AutoBackLightConfig auto = new AutoBackLightConfig(true, 3);
        InfoDisplayApi.updateAutoBackLight(auto);
        // The getter returns the very object passed to updateAutoBackLight, not a copy.
        assertSame(auto, InfoDisplayApi.getAutoBackLight());

        EthernetConfig config = new EthernetConfig();
        assertEquals(0, InfonNetworkApi.updateDevInfo(config));
        assertSame(config, InfonNetworkApi.getSavedConfig());

        // Activation starts false; startSadp with a password activates it and brings it online, a
        // wrong password is rejected with PASSWORD_VERIFIERS_ERROR, the modified password verifies
        // with 0, and recovery returns it to not activated.
        assertFalse(InfoSadpApi.isActivate());
        assertEquals(0, InfoSadpApi.startSadp("abc12345"));
        assertTrue(InfoSadpApi.isActivate() && InfoSadpApi.isOnline());
        assertEquals(ReturnCode.PASSWORD_VERIFIERS_ERROR, InfoSadpApi.passwordVerifiers("wrong"));
        InfoSadpApi.modifyPassword("new12345");
        assertEquals(0, InfoSadpApi.passwordVerifiers("new12345"));
        assertTrue(InfoSadpApi.recovery());
        assertFalse(InfoSadpApi.isActivate());

        assertEquals(0, InfoSystemApi.execCommand("pm install -r /sdcard/a.apk"));
        // The service records the command string exactly as it was passed in.
        assertEquals(List.of("pm install -r /sdcard/a.apk"), service.commands);
        InfoSystemApi.openAdb();
        assertEquals(1, InfoSystemApi.getAdbStatus());
        // A logo path with no file behind it gives -1.
        assertEquals(-1, InfoSystemApi.replaceLogo("/no/such/logo.bmp"));
        InfoSystemApi.shutdown();
        assertTrue(InfoSystemApi.isShutDown());
    }
}
