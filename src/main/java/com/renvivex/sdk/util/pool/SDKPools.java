/*
 * Factory that returns a new, empty, independent SDKPool on every call; the private constructor
 * prevents instances.
 */
package com.renvivex.sdk.util.pool;

public class SDKPools {
    private SDKPools() {
    }

    public static <T extends SDKPoolObject> SDKPool<T> pool() {
        return new SDKPool<T>();
    }
}
