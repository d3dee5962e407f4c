/*
 * Builds pooled TV commands: obtain takes an instance from a shared static pool or makes one, then
 * sets its SDKTvType and optional data, and recycle hands the instance back to that pool. clear
 * wipes the base fields and the type; a command should not be used after recycle, since a later
 * obtain may hand it out again.
 */
package com.renvivex.sdk.internal.command.tv;

import com.renvivex.sdk.internal.command.CmdBase;
import com.renvivex.sdk.util.pool.SDKPool;
import com.renvivex.sdk.util.pool.SDKPoolObject;
import com.renvivex.sdk.util.pool.SDKPools;

public class CmdTv extends CmdBase implements SDKPoolObject {
    private SDKTvType mType;

    private static SDKPool<CmdTv> sPool = SDKPools.pool();

    @Override
    public void recycle() {
        sPool.recycle(this);
    }

    private CmdTv() {
        super(null);
    }

    public static CmdTv obtain(SDKTvType type) {
        CmdTv cmd = sPool.obtain();
        // The pool had nothing to reuse, so a fresh instance is built through the private
        // constructor.
        if (cmd == null) {
            cmd = new CmdTv();
        }
        cmd.setType(type);
        return cmd;
    }

    public static CmdTv obtain(SDKTvType type, Object data) {
        CmdTv cmd = obtain(type);
        cmd.setData(data);
        return cmd;
    }

    @Override
    public void clear() {
        super.clear();
        mType = null;
    }

    public SDKTvType getType() {
        return mType;
    }

    public void setType(SDKTvType type) {
        mType = type;
    }
}
