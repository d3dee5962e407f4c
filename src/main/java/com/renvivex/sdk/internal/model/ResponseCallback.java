/*
 * Callback that receives a service answer as an SDKResponse object.
 */
package com.renvivex.sdk.internal.model;

public interface ResponseCallback {
    void onCall(SDKResponse response);
}
