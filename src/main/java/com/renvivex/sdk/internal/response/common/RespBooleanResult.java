/*
 * Boolean result carried as JSON; the private no-argument constructor and the setter let a JSON
 * library rebuild it.
 */
package com.renvivex.sdk.internal.response.common;

import com.renvivex.sdk.internal.model.SDKParsable;

public class RespBooleanResult implements SDKParsable {
    private boolean mResult;

    private RespBooleanResult() {
    }

    public RespBooleanResult(boolean result) {
        mResult = result;
    }

    public boolean getResult() {
        return mResult;
    }

    public void setResult(boolean result) {
        mResult = result;
    }
}
