/*
 * Pooled system command. obtain takes a cleared instance from the shared static pool, or creates
 * one when the pool is empty, then sets its type and, in the two-argument form, its data. recycle
 * clears the instance and puts it back in the pool, so a caller must not touch the instance after
 * recycling it.
 */
package com.renvivex.sdk.internal.command.system;

import com.renvivex.sdk.internal.command.CmdBase;
import com.renvivex.sdk.util.pool.SDKPool;
import com.renvivex.sdk.util.pool.SDKPoolObject;
import com.renvivex.sdk.util.pool.SDKPools;

public class CmdSystem extends CmdBase implements SDKPoolObject {
    private SDKSystemType mType;

    /**
     * One pool shared by every CmdSystem, static across the process.
     */
    private static SDKPool<CmdSystem> sPool = SDKPools.pool();

    @Override
    public void recycle() {
        sPool.recycle(this);
    }

    private CmdSystem() {
        super(null);
    }

    public static CmdSystem obtain(SDKSystemType type) {
        CmdSystem cmd = sPool.obtain();
        if (cmd == null) {
            cmd = new CmdSystem();
        }
        cmd.setType(type);
        return cmd;
    }

    public static CmdSystem obtain(SDKSystemType type, Object data) {
        CmdSystem cmd = obtain(type);
        cmd.setData(data);
        return cmd;
    }

    @Override
    public void clear() {
        super.clear();
        // Resets the type as well, so a reused instance never keeps the type of the previous
        // command.
        mType = null;
    }

    public SDKSystemType getType() {
        return mType;
    }

    public void setType(SDKSystemType type) {
        mType = type;
    }
}
