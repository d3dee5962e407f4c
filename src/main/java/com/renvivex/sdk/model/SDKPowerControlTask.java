package com.renvivex.sdk.model;

/**
 * One power-control task: when the board powers on and when it powers off.
 */
public class SDKPowerControlTask {
    public SDKTimeTable powerOnTimeTable;
    public SDKTimeTable powerOffTimeTable;

    private SDKPowerControlTask() {
    }

    public SDKPowerControlTask(SDKTimeTable powerOnTimeTable, SDKTimeTable powerOffTimeTable) {
        this.powerOnTimeTable = powerOnTimeTable;
        this.powerOffTimeTable = powerOffTimeTable;
    }
}
