package com.branovex.core.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * OListUtils
 * Extended list type data utilities.
 */

public class OListUtils {
    public static final String TAG = "OListUtils";

    /**
     * Double type list to int type list
     * @param doubleList - double type list
     * @return integer list
     */
    public static List<Integer> doubleToIntList(List<Double> doubleList) {
        List<Integer> intList = new ArrayList<>();
        for (Double item : doubleList) {
            // intValue truncates toward zero, so 2.9 becomes 2 and -2.9 becomes -2. A null element
            // throws NullPointerException.
            intList.add(item.intValue());
        }
        return intList;
    }

    /**
     * Convert integer type items list to string type list
     * @param intList integer type list
     * @return string type list
     */
    public static List<String> toStringList(List<Integer> intList) {
        List<String> stringList = new ArrayList<>();
        for (Integer item : intList){
            // A null element becomes the text "null".
            stringList.add(item + "");
        }
        return stringList;
    }
}
