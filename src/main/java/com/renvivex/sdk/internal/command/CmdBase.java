package com.renvivex.sdk.internal.command;

import com.renvivex.sdk.internal.model.SDKParsable;

/**
 * A command with one optional value; the subclass adds its type.
 */
public class CmdBase implements SDKParsable {
    private Object mData;

    protected CmdBase(Object data) {
        mData = data;
    }

    public Object getData() {
        return mData;
    }

    public void setData(Object data) {
        mData = data;
    }

    public void clear() {
        mData = null;
    }
}
