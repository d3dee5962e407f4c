package com.renvivex.sdk.internal.command.system;

import com.renvivex.sdk.internal.model.SDKParsable;

/**
 * Removes one task, or every task when no ID is given (ALL_TASKS).
 */
public class CmdRemovePowerControlTask implements SDKParsable {
    public static final int ALL_TASKS = -1;

    private int mTaskId;

    public CmdRemovePowerControlTask() {
        this(ALL_TASKS);
    }

    public CmdRemovePowerControlTask(int taskId) {
        mTaskId = taskId;
    }

    public int getTaskId() {
        return mTaskId;
    }
}
