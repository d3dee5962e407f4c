/*
 * Int-array result carried as JSON in a public field; the array is stored as given, not copied.
 */
package com.renvivex.sdk.internal.response.common;

import com.renvivex.sdk.internal.model.SDKParsable;

public class RespIntArrayResult implements SDKParsable {
    public int[] result;

    private RespIntArrayResult() {
    }

    public RespIntArrayResult(int[] result) {
        this.result = result;
    }
}
