package com.selmelia.andframe.bigapple.utils;

import java.util.Collection;

/**
 * Emptiness checks for text and collections.
 */
public class Validators {

    /**
     * True for null or "".
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * True for null or a collection without elements.
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
