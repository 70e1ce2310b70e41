package com.branovex.core.utils;

/**
 * String helpers of the sync code.
 */
public class StringUtils {

    /** The given arrays one after another in one array. */
    public static String[] ConcatStrings(String[]... arrays) {
        int size = 0;
        for (String[] array : arrays) size += array.length;
        String[] result = new String[size];
        int pos = 0;
        for (String[] array : arrays) {
            System.arraycopy(array, 0, result, pos, array.length);
            pos += array.length;
        }
        return result;
    }
}
