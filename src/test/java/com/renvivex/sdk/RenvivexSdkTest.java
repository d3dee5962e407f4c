/*
 * Connects the SDK singleton to an OpenSdkService object, then drives the SDK's helper singletons,
 * touch callback and OS event bus against that object. Before connecting, the service app's
 * package is installed in the shadow package manager and the service is registered under
 * "opensdk". connect then idles the main looper so the connection, and any connected callback, has
 * finished before the test goes on. The @After method disconnects the singleton so each test
 * starts unconnected. Power-control tasks come from task: the on time is at the given hour and 30
 * minutes and the off time is on the hour, and both repeat on the same days. Events posted by the
 * service reach subscribers only after the main looper is idled.
 */
package com.renvivex.sdk;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.os.Looper;

import com.renvivex.mcuservice.OpenSdkService;
import com.renvivex.mcuservice.SocketTouchService;
import com.renvivex.sdk.event.OSEvent;
import com.renvivex.sdk.eventbus.OnEventOfOS;
import com.renvivex.sdk.interfaces.OnSdkConnected;
import com.renvivex.sdk.internal.model.ISDKService;
import com.renvivex.sdk.model.SDKPowerControlTask;
import com.renvivex.sdk.model.SDKTimeTable;
import com.renvivex.sdk.model.SDKWeekDay;
import com.renvivex.sdk.touch.ITouchSocketService;
import com.renvivex.sdk.touch.ISDKTouchCallback;
import com.renvivex.sdk.touch.SDKTouch;
import com.renvivex.sdk.touch.TouchData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowServiceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RenvivexSdkTest {

    /** The host's part: the board's service app is installed and its opensdk service registered. */
    private static OpenSdkService connect(OpenSdkService service, OnSdkConnected connected) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.renvivex.mcuservice";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        // The package entry carries an ApplicationInfo with the same package name, and it is
        // installed before the binder service is registered and connect is called.
        shadowOf(app.getPackageManager()).installPackage(info);
        ShadowServiceManager.addBinderService("opensdk", ISDKService.class, service);
        OpenSDK.getInstance().connect(app, connected);
        // Idling runs the work connect posted to the main looper, so isConnected is true here and
        // onSdkConnected, when given, has already run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(OpenSDK.getInstance().isConnected());
        return service;
    }

    @After
    public void disconnect() {
        // Leaving the singleton connected would carry one test's service into the next test.
        OpenSDK.getInstance().disconnect();
    }

    /**
     * For example task(7, 18, MON, TUES) powers on at 7:30 and off at 18:00, both on Monday and
     * Tuesday.
     */
    private static SDKPowerControlTask task(int onHour, int offHour, SDKWeekDay... days) {
        return new SDKPowerControlTask(SDKTimeTable.newInstance(onHour, 30, Arrays.asList(days)),
                SDKTimeTable.newInstance(offHour, 0, Arrays.asList(days)));
    }

    @Test
    public void xwPowerControlTasksAddedListedUpdatedAndRemoved() throws Exception {
        // A one-element array lets the anonymous callback hand its result back to the test method.
        final boolean[] unknownSource = new boolean[1];
        connect(new OpenSdkService(3), new OnSdkConnected() {
            @Override
            public void onSdkConnected() {
                // as HomeActivity's XW start: opens unknown-source installs once connected
                assertFalse(SDKSystemHelper.I.isUnknownSourceEnabled());
                // Unknown-source installs start disabled and are switched on from inside the
                // callback.
                assertTrue(SDKSystemHelper.I.setUnknownSourceEnable(true));
                unknownSource[0] = SDKSystemHelper.I.isUnknownSourceEnabled();
            }
        });
        // The flag is set inside onSdkConnected, so it being true shows the callback ran and the
        // setting took effect before connect returned.
        assertTrue(unknownSource[0]);

        SDKSystemHelper sdk = SDKSystemHelper.I;
        // The service was built with 3, and the helper reports that number as the task limit.
        assertEquals(3, sdk.getMaxSupportedPowerControlTaskNumber());
        int mon = sdk.addPowerControlTask(task(7, 18, SDKWeekDay.MON, SDKWeekDay.TUES));
        int sat = sdk.addPowerControlTask(task(8, 12, SDKWeekDay.SAT));
        // IDs come back in the order the tasks were added.
        assertArrayEquals(new int[]{mon, sat}, sdk.getAddedPowerControlTaskIDs());
        SDKPowerControlTask got = sdk.getPowerControlTask(mon);
        assertEquals(7, got.powerOnTimeTable.targetHour);
        // targetMinus holds the minute, which is 30 for every on time built by task.
        assertEquals(30, got.powerOnTimeTable.targetMinus);
        // The off table repeats on the same days as the on table.
        assertEquals(Arrays.asList(SDKWeekDay.MON, SDKWeekDay.TUES), got.powerOffTimeTable.repeatingDays);

        // Updating replaces both tables of the task: it now powers off at 17 and repeats on Sunday
        // only.
        assertTrue(sdk.updatePowerControlTask(sat, task(9, 17, SDKWeekDay.SUN)));
        assertEquals(17, sdk.getPowerControlTask(sat).powerOffTimeTable.targetHour);
        assertEquals(SDKWeekDay.SUN, sdk.getPowerControlTask(sat).powerOnTimeTable.repeatingDays.get(0));

        assertTrue(sdk.removePowerControlTask(mon));
        // Removing an ID that is already gone returns false, and that ID no longer resolves to a
        // task.
        assertFalse(sdk.removePowerControlTask(mon));
        assertNull(sdk.getPowerControlTask(mon));
        assertArrayEquals(new int[]{sat}, sdk.getAddedPowerControlTaskIDs());
        // clearPowerControlTask drops every remaining task and leaves an empty ID array.
        sdk.clearPowerControlTask();
        assertEquals(0, sdk.getAddedPowerControlTaskIDs().length);

        // silent install of the app's update
        File apk = File.createTempFile("update", ".apk");
        assertTrue(sdk.installAPKSilent(apk.getPath()));
        // The two-argument form takes the directory and the file name separately and installs the
        // same file.
        assertTrue(sdk.installAPKSilent(apk.getParent(), apk.getName()));
        // A path with no file behind it makes the install return false.
        assertFalse(sdk.installAPKSilent(apk.getPath() + ".missing"));
        apk.delete();
    }

    public static class VolumeSubscriber {
        int changes;

        @OnEventOfOS
        public void onVolume(OSEvent.VolumeChanged event) {
            changes++;
        }
    }

    @Test
    public void eventBusDeliversOnceToEachSubscriberAndLeavesNoCallback() throws Exception {
        OpenSdkService service = connect(new OpenSdkService(3), null);
        // Two subscribers are registered from the start; later is registered only after both of
        // them have left.
        VolumeSubscriber first = new VolumeSubscriber(), second = new VolumeSubscriber(), later = new VolumeSubscriber();
        OsEventBus.getInstance().register(first);
        OsEventBus.getInstance().register(second);
        service.postEvent(new OSEvent.VolumeChanged());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, first.changes);
        assertEquals(1, second.changes);
        OsEventBus.getInstance().unregister(first);
        service.postEvent(new OSEvent.VolumeChanged());
        shadowOf(Looper.getMainLooper()).idle();
        // After first is unregistered, the next event reaches only second: first stays at 1 and
        // second reaches 2.
        assertEquals(1, first.changes);
        assertEquals(2, second.changes);
        OsEventBus.getInstance().unregister(second);
        OsEventBus.getInstance().register(later);
        service.postEvent(new OSEvent.VolumeChanged());
        shadowOf(Looper.getMainLooper()).idle();
        // later sees exactly one delivery, the only event posted since it registered.
        assertEquals(1, later.changes);
        OsEventBus.getInstance().unregister(later);
    }

    @Test
    public void helpersTouchAndEventBusRunAgainstTheService() throws Exception {
        OpenSdkService service = new OpenSdkService(3);
        // These values are set on the service before connecting, and the helpers later read them
        // back through the SDK.
        service.autoLightSupported = true;
        service.machineSN = "XW2026A0042";
        service.mcuVersion = "MCU-1.3.7";
        connect(service, null);
        // Two rounds, first 20 and then 65, check that each setter overwrites the previous value;
        // the backlight is set to level + 10, which is 30 and then 75.
        for (int level : new int[]{20, 65}) {
            assertTrue(SDKAudioHelper.I.setVolume(level));
            assertEquals(level, SDKAudioHelper.I.getVolume());
            SDKPictureHelper.I.setBackLight(level + 10);
            assertEquals(level + 10, SDKPictureHelper.I.getBackLight());
        }
        assertTrue(SDKPictureHelper.I.isAutoLightSupported());
        assertTrue(SDKPictureHelper.I.setAutoLightEnable(true));
        assertTrue(SDKPictureHelper.I.isAutoLightEnabled());
        assertTrue(SDKPictureHelper.I.setAutoLightEnable(false));
        assertFalse(SDKPictureHelper.I.isAutoLightEnabled());
        assertEquals("XW2026A0042", SDKConfigureHelper.I.getMachineSN());
        assertEquals("MCU-1.3.7", SDKSystemInfoHelper.I.getMcuVersion());
        SDKSystemHelper.I.reboot();
        assertTrue(service.rebooted);
        SDKSystemHelper.I.powerOff();
        // powerOff called with no argument records a delay of -1 on the service.
        assertEquals(Integer.valueOf(-1), service.powerOffDelay);

        SocketTouchService touchService = new SocketTouchService();
        // Touch data comes through its own binder service, registered under a separate name after
        // the SDK is already connected.
        ShadowServiceManager.addBinderService("opensdk_socketTouch", ITouchSocketService.class, touchService);
        final List<TouchData> touches = new ArrayList<>();
        assertTrue(SDKTouch.getInstance().registerCallBack("pen", new ISDKTouchCallback() {
            @Override
            public void onGetTouchData(TouchData touchData) {
                touches.add(touchData);
            }
        }));
        // The coordinates are x-y pairs separated by commas, so "30-46,40-60" reaches the callback
        // as the points (30,46) and (40,60), with point count 2 and action type 1.
        assertTrue(touchService.touch("pen", "30-46,40-60", 2, 1));
        assertEquals(Arrays.asList(new Point(30, 46), new Point(40, 60)), touches.get(0).getTouchCoordinateX());
        assertEquals(2, touches.get(0).getTouchPointCount());
        assertEquals(1, touches.get(0).getTouchActionType());

        VolumeSubscriber subscriber = new VolumeSubscriber();
        OsEventBus.getInstance().register(subscriber);
        assertTrue(OsEventBus.getInstance().isRegistered(subscriber));
        service.postEvent(new OSEvent.VolumeChanged());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, subscriber.changes);
        OsEventBus.getInstance().unregister(subscriber);
        service.postEvent(new OSEvent.VolumeChanged());
        shadowOf(Looper.getMainLooper()).idle();
        // After unregistering, a further event leaves the count at 1.
        assertEquals(1, subscriber.changes);
    }
}
