/*
 * String result carried as JSON; the private constructor and the setter let a JSON library rebuild
 * it, and a null result is kept as null.
 */
package com.renvivex.sdk.internal.response.common;

import com.renvivex.sdk.internal.model.SDKParsable;

public class RespStringResult implements SDKParsable {
    private String mResult;

    private RespStringResult() {
    }

    public RespStringResult(String result) {
        mResult = result;
    }

    public String getResult() {
        return mResult;
    }

    public void setResult(String result) {
        mResult = result;
    }
}
