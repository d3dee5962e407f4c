/*
 * Int result carried as JSON in a public field; the private constructor lets a JSON library create
 * it empty.
 */
package com.renvivex.sdk.internal.response.common;

import com.renvivex.sdk.internal.model.SDKParsable;

public class RespIntegerResult implements SDKParsable {
    public int result;

    private RespIntegerResult() {
    }

    public RespIntegerResult(int result) {
        this.result = result;
    }
}
