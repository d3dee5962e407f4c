/*
 * Sends system-level commands through OpenSDK: silent APK installation, scheduled power-on/off
 * tasks, power off, reboot and the unknown-sources setting. Every method builds one command
 * object, calls sendCommand and, where it returns a value, decodes the SDKResponse with ParseUtil.
 * Task IDs returned by addPowerControlTask or getAddedPowerControlTaskIDs are the keys that the
 * get, update and remove methods take. powerOff, reboot, clearPowerControlTask discard the
 * response.
 */
package com.renvivex.sdk;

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
import com.renvivex.sdk.internal.model.SDKResponse;
import com.renvivex.sdk.internal.response.common.RespBooleanResult;
import com.renvivex.sdk.internal.response.system.RespPowerControlTask;
import com.renvivex.sdk.model.SDKPowerControlTask;
import com.renvivex.sdk.util.ParseUtil;

public class SDKSystemHelper {
    public static final SDKSystemHelper I = new SDKSystemHelper();

    /**
     * 静默安装APK
     *
     * @param apkPath APK的完整路径
     * @return
     */
    public boolean installAPKSilent(String apkPath) {
        SDKResponse response = OpenSDK.getInstance().sendCommand(new CmdInstallAPK(apkPath, true));
        // Decoded into a RespBooleanResult rather than through decodeBooleanResponse as the other
        // boolean methods here are.
        return ParseUtil.decodeJSON(response, RespBooleanResult.class).getResult();
    }

    /**
     * 静默安装APK
     *
     * @param apkPath APK所在的目录
     * @param apkName APK的名称
     * @return
     */
    public boolean installAPKSilent(String apkPath, String apkName) {
        // Same command class as the single-path overload, built from a directory and a file name
        // instead of a full path.
        SDKResponse response = OpenSDK.getInstance().sendCommand(new CmdInstallAPK(apkPath, apkName, true));
        return ParseUtil.decodeJSON(response, RespBooleanResult.class).getResult();
    }

    /**
     * 获取最大支持的定时开关机任务数量
     *
     * @return
     */
    public int getMaxSupportedPowerControlTaskNumber() {
        SDKResponse response = OpenSDK.getInstance().sendCommand(new CmdGetMaxSupportedPowerControlTaskNumber());
        return ParseUtil.decodeIntResponse(response);
    }

    /**
     * 获取已添加的定时开关机任务ID
     *
     * @return 任务ID数组
     */
    public int[] getAddedPowerControlTaskIDs() {
        SDKResponse response = OpenSDK.getInstance().sendCommand(new CmdGetAddedTaskIDs());
        // IDs from this array are the values to pass to getPowerControlTask,
        // updatePowerControlTask and removePowerControlTask.
        return ParseUtil.decodeIntArrayResponse(response);
    }

    /**
     * 获取定时开关机任务
     *
     * @param taskId
     * @return
     */
    public SDKPowerControlTask getPowerControlTask(int taskId) {
        SDKResponse response = OpenSDK.getInstance().sendCommand(new CmdGetPowerControlTask(taskId));
        RespPowerControlTask result = ParseUtil.decodeJSON(response, RespPowerControlTask.class);
        // Returns the task object held in the decoded response as it stands.
        return result.task;
    }

    /**
     * 添加定时开关机任务
     *
     * @param sdkTask
     * @return 新任务的ID
     */
    public int addPowerControlTask(SDKPowerControlTask sdkTask) {
        SDKResponse response = OpenSDK.getInstance().sendCommand(new CmdPowerControlTask(sdkTask));
        // The returned int is the ID under which the service stored the task, used by the later
        // update and remove calls.
        return ParseUtil.decodeIntResponse(response);
    }

    /**
     * 更新定时开关机任务
     *
     * @param taskId
     * @param sdkTask
     * @return
     */
    public boolean updatePowerControlTask(int taskId, SDKPowerControlTask sdkTask) {
        // Same command class as addPowerControlTask; building it with a task ID makes it an
        // update, and the result is a success flag rather than a new ID.
        SDKResponse response = OpenSDK.getInstance().sendCommand(new CmdPowerControlTask(taskId, sdkTask));
        return ParseUtil.decodeBooleanResponse(response);
    }

    /**
     * 移除定时开关机任务
     *
     * @param taskId
     * @return
     */
    public boolean removePowerControlTask(int taskId) {
        SDKResponse response = OpenSDK.getInstance().sendCommand(new CmdRemovePowerControlTask(taskId));
        return ParseUtil.decodeBooleanResponse(response);
    }

    /**
     * 移除所有的定时开关机任务
     */
    public void clearPowerControlTask() {
        // Same command class as removePowerControlTask but built with no task ID, which clears all
        // tasks; the response is ignored.
        OpenSDK.getInstance().sendCommand(new CmdRemovePowerControlTask());
    }

    /**
     * 关机
     */
    public void powerOff() {
        // As with reboot below, the response is dropped, so a refused command is not reported to
        // the caller.
        OpenSDK.getInstance().sendCommand(new CmdPowerOff(-1));
    }

    /**
     * 重启
     */
    public void reboot() {
        OpenSDK.getInstance().sendCommand(new CmdReboot());
    }

    /**
     * 设置未知源开启关闭
     */
    public boolean setUnknownSourceEnable(boolean isEnable) {
        // CmdSystem.obtain selects the operation by SDKSystemType and carries the flag as its
        // argument; the getter below uses the same path with no argument.
        CmdSystem command = CmdSystem.obtain(SDKSystemType.SET_UNKNOWN_SOURCE_STATUS, isEnable);
        SDKResponse response = OpenSDK.getInstance().sendCommand(command);
        return ParseUtil.decodeBooleanResponse(response);
    }

    /**
     * 查询未知源状态
     */
    public boolean isUnknownSourceEnabled() {
        CmdSystem command = CmdSystem.obtain(SDKSystemType.GET_UNKNOWN_SOURCE_STATUS);
        SDKResponse response = OpenSDK.getInstance().sendCommand(command);
        return ParseUtil.decodeBooleanResponse(response);
    }
}
