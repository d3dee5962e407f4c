/*
 * Calls every listed public helper method once inside a private constructor and declares two
 * annotated event handlers, so the SDK's picture, audio, power schedule, install, version and
 * serial calls and the OsEventBus API are all referenced from code. The constructor is never
 * invoked anywhere in this class, and the argument values are only what each signature needs.
 */
package com.renvivex.sdk.internal.customer;

import com.renvivex.sdk.OsEventBus;
import com.renvivex.sdk.SDKAudioHelper;
import com.renvivex.sdk.SDKConfigureHelper;
import com.renvivex.sdk.SDKPictureHelper;
import com.renvivex.sdk.SDKSystemHelper;
import com.renvivex.sdk.SDKSystemInfoHelper;
import com.renvivex.sdk.event.OSEvent;
import com.renvivex.sdk.eventbus.OnEventOfOS;
import com.renvivex.sdk.eventbus.ThreadMode;
import com.renvivex.sdk.model.SDKPowerControlTask;
import com.renvivex.sdk.model.SDKTimeTable;
import com.renvivex.sdk.model.SDKWeekDay;

import java.util.ArrayList;
import java.util.List;

// References public SDK APIs so that they are kept.
/*package*/ class ApiKeeper {

    @OnEventOfOS(threadMode = ThreadMode.MAIN)
    public void event(OSEvent.BackLightChanged event)   {

    }

    /**
     * Same empty pattern as above, for OSEvent.VolumeChanged.
     */
    @OnEventOfOS(threadMode = ThreadMode.MAIN)
    public void event(OSEvent.VolumeChanged event)   {

    }

    private ApiKeeper() {
        SDKPictureHelper.I.setBackLight(0);
        SDKPictureHelper.I.getBackLight();
        SDKPictureHelper.I.isAutoLightSupported();
        SDKPictureHelper.I.setAutoLightEnable(true);
        SDKPictureHelper.I.isAutoLightEnabled();

        SDKAudioHelper.I.setVolume(0);
        SDKAudioHelper.I.getVolume();

        // Builds a one-day schedule holding MON and a task whose two time tables are the same
        // object, just enough to reach the SDKTimeTable and SDKPowerControlTask constructors and
        // the task methods below.
        List<SDKWeekDay> schedule = new ArrayList<>();
        SDKWeekDay day = SDKWeekDay.MON;
        schedule.add(day);
        day.ordinal();
        SDKTimeTable table = SDKTimeTable.newInstance(0, 0, schedule);
        SDKPowerControlTask task = new SDKPowerControlTask(table, table);
        SDKSystemHelper.I.getMaxSupportedPowerControlTaskNumber();
        SDKSystemHelper.I.getAddedPowerControlTaskIDs();
        SDKSystemHelper.I.getPowerControlTask(0);
        SDKSystemHelper.I.addPowerControlTask(task);
        SDKSystemHelper.I.updatePowerControlTask(0, task);
        SDKSystemHelper.I.removePowerControlTask(0);
        SDKSystemHelper.I.clearPowerControlTask();
        SDKSystemHelper.I.reboot();
        SDKSystemHelper.I.powerOff();
        SDKSystemHelper.I.installAPKSilent("");
        SDKSystemHelper.I.installAPKSilent("", "");
        SDKSystemHelper.I.setUnknownSourceEnable(true);
        SDKSystemHelper.I.isUnknownSourceEnabled();

        SDKSystemInfoHelper.I.getMcuVersion();

        SDKConfigureHelper.I.getMachineSN();


        // register from OsEventBus before unregister again.
        OsEventBus.getInstance().register(this);
        // register runs before unregister and isRegistered, so the full register, unregister and
        // query sequence is referenced.
        OsEventBus.getInstance().unregister(this);
        OsEventBus.getInstance().isRegistered(this);

    }
}
