package com.renvivex.sdk.internal.response.system;

import com.renvivex.sdk.internal.model.SDKParsable;
import com.renvivex.sdk.model.SDKPowerControlTask;

/**
 * task is null when the service has no task with the asked ID.
 */
public class RespPowerControlTask implements SDKParsable {
    public SDKPowerControlTask task;

    private RespPowerControlTask() {
    }

    public RespPowerControlTask(SDKPowerControlTask task) {
        this.task = task;
    }
}
