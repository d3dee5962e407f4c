/*
 * Listener that receives a touch report as a TouchData object.
 */
package com.renvivex.sdk.touch;

public interface ISDKTouchCallback {
    void onGetTouchData(TouchData touchData);
}
