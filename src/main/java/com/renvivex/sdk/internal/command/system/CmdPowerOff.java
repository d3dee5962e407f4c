/*
 * Command asking the service to power off, carrying an int delay that is stored unchanged and read
 * back through getDelay.
 */
package com.renvivex.sdk.internal.command.system;

import com.renvivex.sdk.internal.model.SDKParsable;

public class CmdPowerOff implements SDKParsable {
    private int mDelay;

    public CmdPowerOff(int delay) {
        mDelay = delay;
    }

    public int getDelay() {
        return mDelay;
    }
}
