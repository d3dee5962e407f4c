package com.renvivex.sdk.util.pool;

/**
 * An object that goes back to its pool after use; clear empties it before it is reused.
 */
public interface SDKPoolObject {
    void recycle();

    void clear();
}
