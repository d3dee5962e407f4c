/*
 * Long result carried as JSON in a public field; the private constructor lets a JSON library
 * create it empty.
 */
package com.renvivex.sdk.internal.response.common;

import com.renvivex.sdk.internal.model.SDKParsable;

public class RespLongResult implements SDKParsable {
    public long result;

    private RespLongResult() {
    }

    public RespLongResult(long result) {
        this.result = result;
    }
}
