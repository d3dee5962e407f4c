package com.selmelia.andframe.bigapple.utils.uuid;

/**
 * Helpers for building fixed-width identifiers.
 */
public class UUIDGenerator {

    /**
     * Left-pads str with zeros to length; a longer str is returned as it is. ("a", 2) gives "0a".
     */
    public static String enoughZero(String str, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = str.length(); i < length; i++) {
            sb.append('0');
        }
        return sb.append(str).toString();
    }
}
