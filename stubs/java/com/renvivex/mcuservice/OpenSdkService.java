/*
 * Stands in for the "opensdk" system service of the XW board's service app (package
 * com.renvivex.mcuservice), which OpenSDK looks up with ServiceManager.getService("opensdk").
 * It keeps the power-control tasks, the unknown-source switch, the audio and picture properties and the
 * auto-light switch in memory, answers an APK install by whether its file is there, answers the serial
 * number, the MCU version and whether auto-light is supported from the fields the host sets, records a
 * reboot and a power-off, keeps the event callbacks registered with it and answers every other command
 * HANDLER_NOT_FOUND. Registering it and installing the package is the host's part.
 */
package com.renvivex.mcuservice;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renvivex.sdk.internal.command.audio.CmdGetAudioProperty;
import com.renvivex.sdk.internal.command.audio.CmdSetAudioProperty;
import com.renvivex.sdk.internal.command.configure.CmdGetMachineSN;
import com.renvivex.sdk.internal.command.picture.CmdGetPictureProperty;
import com.renvivex.sdk.internal.command.picture.CmdIsAutoLightEnabled;
import com.renvivex.sdk.internal.command.picture.CmdIsAutoLightSupported;
import com.renvivex.sdk.internal.command.picture.CmdSetAutoLightEnable;
import com.renvivex.sdk.internal.command.picture.CmdSetPictureProperty;
import com.renvivex.sdk.internal.command.system.CmdGetAddedTaskIDs;
import com.renvivex.sdk.internal.command.system.CmdGetMaxSupportedPowerControlTaskNumber;
import com.renvivex.sdk.internal.command.system.CmdGetPowerControlTask;
import com.renvivex.sdk.internal.command.system.CmdInstallAPK;
import com.renvivex.sdk.internal.command.system.CmdPowerControlTask;
import com.renvivex.sdk.internal.command.system.CmdPowerOff;
import com.renvivex.sdk.internal.command.system.CmdReboot;
import com.renvivex.sdk.internal.command.system.CmdRemovePowerControlTask;
import com.renvivex.sdk.internal.command.system.CmdSystem;
import com.renvivex.sdk.internal.command.system.SDKSystemType;
import com.renvivex.sdk.internal.command.systeminfo.CmdGetMcuVersion;
import com.renvivex.sdk.internal.model.ISDKService;
import com.renvivex.sdk.internal.model.LibMcuCallback;
import com.renvivex.sdk.internal.model.SDKEventType;
import com.renvivex.sdk.internal.model.SDKRequest;
import com.renvivex.sdk.internal.model.SDKResponse;
import com.renvivex.sdk.internal.response.system.RespPowerControlTask;
import com.renvivex.sdk.internal.utils.ResponseUtil;
import com.renvivex.sdk.model.SDKPowerControlTask;

import android.os.RemoteException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class OpenSdkService extends ISDKService.Stub {
    private final int mMaxTasks;
    private final Map<Integer, SDKPowerControlTask> mTasks = new TreeMap<>();
    private int mLastTaskId;
    private boolean mUnknownSourceEnabled;
    private final Map<String, List<LibMcuCallback>> mCallbacks = new HashMap<>();
    /** The audio and picture properties, by their type's name. */
    private final Map<String, Integer> mProperties = new HashMap<>();
    private boolean mAutoLightEnabled;
    /** What the board answers; the host sets these. */
    public boolean autoLightSupported;
    public String machineSN;
    public String mcuVersion;
    /** What the board was told to do; the host reads these. powerOffDelay stays null until a power-off. */
    public boolean rebooted;
    public Integer powerOffDelay;

    public OpenSdkService(int maxTasks) {
        mMaxTasks = maxTasks;
    }

    @Override
    public String getToken(String caller, String pkgName) {
        return caller;
    }

    @Override
    public synchronized String sendMessage(String token, String msg) {
        SDKRequest request = JSON.parseObject(msg, SDKRequest.class);
        String name = request.getRequestName();
        JSONObject params = JSON.parseObject(request.getParamsJson());
        if (CmdGetMaxSupportedPowerControlTaskNumber.class.getName().equals(name)) {
            return ResponseUtil.encodeIntegerResponse(mMaxTasks);
        } else if (CmdGetAddedTaskIDs.class.getName().equals(name)) {
            int[] ids = new int[mTasks.size()];
            int i = 0;
            for (int id : mTasks.keySet()) {
                ids[i++] = id;
            }
            return ResponseUtil.encodeIntArrayResponse(ids);
        } else if (CmdGetPowerControlTask.class.getName().equals(name)) {
            return ResponseUtil.encodeResponse(new RespPowerControlTask(mTasks.get(params.getIntValue("taskId"))));
        } else if (CmdPowerControlTask.class.getName().equals(name)) {
            int taskId = params.getIntValue("taskId");
            SDKPowerControlTask task = params.getObject("task", SDKPowerControlTask.class);
            if (taskId == CmdPowerControlTask.NEW_TASK) {
                if (mTasks.size() >= mMaxTasks) {
                    return ResponseUtil.encodeIntegerResponse(-1);
                }
                mTasks.put(++mLastTaskId, task);
                return ResponseUtil.encodeIntegerResponse(mLastTaskId);
            }
            boolean known = mTasks.containsKey(taskId);
            if (known) {
                mTasks.put(taskId, task);
            }
            return ResponseUtil.encodeBooleanResponse(known);
        } else if (CmdRemovePowerControlTask.class.getName().equals(name)) {
            int taskId = params.getIntValue("taskId");
            if (taskId == CmdRemovePowerControlTask.ALL_TASKS) {
                mTasks.clear();
                return ResponseUtil.encodeBooleanResponse(true);
            }
            return ResponseUtil.encodeBooleanResponse(mTasks.remove(taskId) != null);
        } else if (CmdSystem.class.getName().equals(name)) {
            String type = params.getString("type");
            if (SDKSystemType.SET_UNKNOWN_SOURCE_STATUS.name().equals(type)) {
                mUnknownSourceEnabled = params.getBooleanValue("data");
                return ResponseUtil.encodeBooleanResponse(true);
            } else if (SDKSystemType.GET_UNKNOWN_SOURCE_STATUS.name().equals(type)) {
                return ResponseUtil.encodeBooleanResponse(mUnknownSourceEnabled);
            }
        } else if (CmdSetAudioProperty.class.getName().equals(name) || CmdSetPictureProperty.class.getName().equals(name)) {
            mProperties.put(params.getString("type"), params.getIntValue("value"));
            return ResponseUtil.encodeBooleanResponse(true);
        } else if (CmdGetAudioProperty.class.getName().equals(name) || CmdGetPictureProperty.class.getName().equals(name)) {
            Integer value = mProperties.get(params.getString("type"));
            return ResponseUtil.encodeIntegerResponse(value == null ? 0 : value);
        } else if (CmdIsAutoLightSupported.class.getName().equals(name)) {
            return ResponseUtil.encodeBooleanResponse(autoLightSupported);
        } else if (CmdSetAutoLightEnable.class.getName().equals(name)) {
            mAutoLightEnabled = params.getBooleanValue("enable");
            return ResponseUtil.encodeBooleanResponse(true);
        } else if (CmdIsAutoLightEnabled.class.getName().equals(name)) {
            return ResponseUtil.encodeBooleanResponse(mAutoLightEnabled);
        } else if (CmdGetMachineSN.class.getName().equals(name)) {
            return ResponseUtil.encodeStringResponse(machineSN);
        } else if (CmdGetMcuVersion.class.getName().equals(name)) {
            return ResponseUtil.encodeStringResponse(mcuVersion);
        } else if (CmdReboot.class.getName().equals(name)) {
            rebooted = true;
            return ResponseUtil.encodeVoidResponse();
        } else if (CmdPowerOff.class.getName().equals(name)) {
            powerOffDelay = params.getIntValue("delay");
            return ResponseUtil.encodeVoidResponse();
        } else if (CmdInstallAPK.class.getName().equals(name)) {
            String apkName = params.getString("apkName");
            File apk = apkName == null ? new File(params.getString("apkPath"))
                    : new File(params.getString("apkPath"), apkName);
            return ResponseUtil.encodeBooleanResponse(apk.isFile());
        }
        return ResponseUtil.errorReturn();
    }

    @Override
    public void postMessage(String token, String msg, LibMcuCallback libMcuCallback) throws RemoteException {
        String response = sendMessage(token, msg);
        if (libMcuCallback != null) {
            libMcuCallback.onCall(response);
        }
    }

    @Override
    public synchronized void registerCallback(String token, String msg, LibMcuCallback libMcuCallback) {
        String eventType = JSON.parseObject(msg, SDKEventType.class).getEventType();
        List<LibMcuCallback> callbacks = mCallbacks.get(eventType);
        if (callbacks == null) {
            callbacks = new ArrayList<>();
            mCallbacks.put(eventType, callbacks);
        }
        callbacks.add(libMcuCallback);
    }

    @Override
    public synchronized void unregisterCallback(String token, String msg, LibMcuCallback libMcuCallback) {
        List<LibMcuCallback> callbacks = mCallbacks.get(JSON.parseObject(msg, SDKEventType.class).getEventType());
        if (callbacks != null) {
            callbacks.remove(libMcuCallback);
        }
    }

    /** The board's system sends an event (e.g. a volume change) to the callbacks of its type. */
    public void postEvent(Object event) throws RemoteException {
        String eventType = event.getClass().getName();
        List<LibMcuCallback> callbacks = new ArrayList<>();
        synchronized (this) {
            if (mCallbacks.containsKey(eventType)) {
                callbacks.addAll(mCallbacks.get(eventType));
            }
        }
        String response = JSON.toJSONString(new SDKResponse(eventType, JSON.toJSONString(event)));
        for (LibMcuCallback callback : callbacks) {
            callback.onCall(response);
        }
    }
}
