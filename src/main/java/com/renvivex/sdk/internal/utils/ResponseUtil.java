/*
 * Builds the JSON strings and callback results that carry SDK responses. Each typed encoder wraps
 * its value in a small response object and hands it to encodeResponse, which serializes it and
 * nests that JSON inside an SDKResponse tagged with the class's simple name. The two error helpers
 * instead produce an SDKResponse with status HANDLER_NOT_FOUND, one delivering it to a callback
 * and one returning it as JSON.
 */
package com.renvivex.sdk.internal.utils;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.renvivex.sdk.internal.model.ResponseCallback;
import com.renvivex.sdk.internal.model.SDKParsable;
import com.renvivex.sdk.internal.model.SDKResponse;
import com.renvivex.sdk.internal.response.common.RespBooleanResult;
import com.renvivex.sdk.internal.response.common.RespIntArrayResult;
import com.renvivex.sdk.internal.response.common.RespIntegerResult;
import com.renvivex.sdk.internal.response.common.RespLongResult;
import com.renvivex.sdk.internal.response.common.RespStringResult;
import com.renvivex.sdk.internal.response.common.RespVoidResult;

public class ResponseUtil {
    private ResponseUtil() {}

    /**
     * Serializes twice: the object becomes a JSON string stored inside SDKResponse, then the whole
     * SDKResponse is serialized, so renaming a response class changes its tag, e.g.
     * RespIntegerResult for encodeIntegerResponse.
     */
    public static String encodeResponse(SDKParsable object) {
        return JSON.toJSONString(new SDKResponse(object.getClass().getSimpleName(),
                JSON.toJSONString(object)));
    }

    public static String encodeIntArrayResponse(int[] result) {
        return encodeResponse(new RespIntArrayResult(result));
    }

    public static String encodeIntegerResponse(int result) {
        return encodeResponse(new RespIntegerResult(result));
    }

    public static String encodeLongResponse(long result) {
        return encodeResponse(new RespLongResult(result));
    }

    public static String encodeBooleanResponse(boolean result) {
        return encodeResponse(new RespBooleanResult(result));
    }

    public static String encodeStringResponse(String result) {
        return encodeResponse(new RespStringResult(result));
    }

    public static String encodeVoidResponse() {
        return encodeResponse(new RespVoidResult());
    }

    public static void errorCallback(ResponseCallback callback) {
        // A null callback returns before logging, so nothing at all is reported for it.
        if (callback == null) {
            return;
        }
        // The exception is created only to log a stack trace and is never thrown.
        Log.e("ResponseUtil", "on error callback", new HandlerNotFoundException());
        callback.onCall(new SDKResponse(SDKResponse.Status.HANDLER_NOT_FOUND));
    }

    public static String errorReturn() {
        Log.e("ResponseUtil", "on error return", new HandlerNotFoundException());
        return JSON.toJSONString(new SDKResponse(SDKResponse.Status.HANDLER_NOT_FOUND));
    }

    public static class HandlerNotFoundException extends RuntimeException {
        public HandlerNotFoundException() {
            super("Handler not found!");
        }
    }
}
