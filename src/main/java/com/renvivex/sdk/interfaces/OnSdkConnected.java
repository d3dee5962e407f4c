/*
 * A single no-argument callback, so it carries no connection details.
 */
package com.renvivex.sdk.interfaces;

public interface OnSdkConnected {
    void onSdkConnected();
}
