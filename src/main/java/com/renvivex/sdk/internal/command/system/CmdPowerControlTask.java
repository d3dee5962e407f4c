/*
 * Command that carries a power-control task to the service along with the ID of the task it should
 * replace, or NEW_TASK to add it as a new one; the one-argument constructor passes NEW_TASK to the
 * two-argument one.
 */
package com.renvivex.sdk.internal.command.system;

import com.renvivex.sdk.internal.model.SDKParsable;
import com.renvivex.sdk.model.SDKPowerControlTask;

/**
 * Adds a task, or with a task ID (not NEW_TASK) replaces that task.
 */
public class CmdPowerControlTask implements SDKParsable {
    public static final int NEW_TASK = -1;

    private int mTaskId;
    private SDKPowerControlTask mTask;

    public CmdPowerControlTask(SDKPowerControlTask task) {
        this(NEW_TASK, task);
    }

    public CmdPowerControlTask(int taskId, SDKPowerControlTask task) {
        mTaskId = taskId;
        mTask = task;
    }

    public int getTaskId() {
        return mTaskId;
    }

    public SDKPowerControlTask getTask() {
        return mTask;
    }
}
