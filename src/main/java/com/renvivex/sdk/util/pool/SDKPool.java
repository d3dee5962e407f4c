package com.renvivex.sdk.util.pool;

import java.util.LinkedList;

/**
 * Holds cleared objects for reuse. obtain gives null when the pool is empty.
 */
public class SDKPool<T extends SDKPoolObject> {
    private final LinkedList<T> mObjects = new LinkedList<T>();

    SDKPool() {
    }

    public synchronized T obtain() {
        return mObjects.poll();
    }

    public synchronized void recycle(T object) {
        object.clear();
        mObjects.add(object);
    }
}
