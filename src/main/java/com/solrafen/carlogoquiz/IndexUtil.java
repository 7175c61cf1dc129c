package com.solrafen.carlogoquiz;

/**
 * Util class for index arithmetic
 *
 */
public class IndexUtil {

    /**
     * No bounds check, so decrement(0) returns -1.
     */
    public static int decrement (int index) {
        return index-1;
    }
}
