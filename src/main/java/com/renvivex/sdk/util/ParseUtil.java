/*
 * Helpers that convert between objects and JSON with fastjson, and unpack typed results from
 * `SDKResponse`. `decodeJSON(SDKResponse, Class)` is the core: it parses the response's params
 * JSON only when the status is `SUCCESS`. In every other case it falls back to a
 * default-constructed instance of the target class. The `decode*Response` methods build on it for
 * string, boolean, int and int-array results, and each maps a missing result to its own default
 * value.
 */
package com.renvivex.sdk.util;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.renvivex.sdk.internal.model.SDKParsable;
import com.renvivex.sdk.internal.model.SDKResponse;
import com.renvivex.sdk.internal.response.common.RespBooleanResult;
import com.renvivex.sdk.internal.response.common.RespIntArrayResult;
import com.renvivex.sdk.internal.response.common.RespIntegerResult;
import com.renvivex.sdk.internal.response.common.RespStringResult;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class ParseUtil {

    public static String getClassName(SDKParsable parsable) {
        return parsable.getClass().getName();
    }

    public static String encodeJSON(Object object) {
        return JSON.toJSONString(object);
    }

    /**
     * Null or empty input gives null without calling the parser.
     */
    public static <T> T decodeJSON(String json, Class<T> clazz) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return JSON.parseObject(json, clazz);
    }

    /**
     * It returns null only when `createInstance` fails. A null response, a non-success status or a
     * parse that yields null all produce a fresh default object, so callers get an empty result
     * rather than null.
     */
    public static <T> T decodeJSON(SDKResponse response, Class<T> clazz) {
        if (response == null) {
            return createInstance(clazz);
        }
        if (response.getStatus() != SDKResponse.Status.SUCCESS) {
            RLog.e("ParseUtil", "Response error! [ " + response.getStatus() + " ]");
            return createInstance(clazz);
        }
        String paramsJson = response.getParamsJson();
        T result = JSON.parseObject(paramsJson, clazz);
        if (result == null) {
            return createInstance(clazz);
        }
        return result;
    }

    /**
     * Uses the no-argument constructor; `setAccessible` lets a private one work too. Any
     * reflection failure is logged and gives null.
     */
    private static <T> T createInstance(Class<T> clazz) {
        try {
            Constructor<T> constructor = clazz.getDeclaredConstructor();
            if (constructor == null) {
                return null;
            }
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (IllegalAccessException e) {
            RLog.e("ParseUtil", e);
        } catch (NoSuchMethodException e) {
            RLog.e("ParseUtil", e);
        } catch (InvocationTargetException e) {
            RLog.e("ParseUtil", e);
        } catch (InstantiationException e) {
            RLog.e("ParseUtil", e);
        }
        return null;
    }

    public static String decodeStringResponse(SDKResponse response) {
        if (response == null) {
            return null;
        }
        RespStringResult result = decodeJSON(response, RespStringResult.class);
        if (result == null) {
            return null;
        }
        return result.getResult();
    }

    /**
     * A null response, a decode failure and a decoded false all give false, so false cannot tell
     * an error from a real false answer.
     */
    public static boolean decodeBooleanResponse(SDKResponse response) {
        if (response == null) {
            return false;
        }
        RespBooleanResult result = decodeJSON(response, RespBooleanResult.class);
        if (result == null || !result.getResult()) {
            return false;
        }
        return true;
    }

    /**
     * -1 stands for a null response or a failed decode. When a default instance comes back after
     * an error, the result is whatever that instance's `result` field holds.
     */
    public static int decodeIntResponse(SDKResponse response) {
        if (response == null) {
            return -1;
        }
        RespIntegerResult result = decodeJSON(response, RespIntegerResult.class);
        if (result == null) {
            return -1;
        }
        return result.result;
    }

    /**
     * Gives null for a null response or a failed decode; otherwise it returns the decoded `result`
     * array itself.
     */
    public static int[] decodeIntArrayResponse(SDKResponse response) {
        if (response == null) {
            return null;
        }
        RespIntArrayResult result = decodeJSON(response, RespIntArrayResult.class);
        if (result == null) {
            return null;
        }
        return result.result;
    }

}
