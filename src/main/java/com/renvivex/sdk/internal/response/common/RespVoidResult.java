package com.renvivex.sdk.internal.response.common;

import com.renvivex.sdk.internal.model.SDKParsable;

/**
 * The result of a command that returns nothing.
 */
public class RespVoidResult implements SDKParsable {
}
