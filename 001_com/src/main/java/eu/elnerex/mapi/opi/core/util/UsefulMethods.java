/*
 * Static helpers for null checks, picking the first non-null value, and read-only list views.
 */
package eu.elnerex.mapi.opi.core.util;

import java.util.Collections;
import java.util.List;

public class UsefulMethods {

    public static boolean isNull(Object o) {
        return o == null;
    }

    public static boolean notNull(Object o) {
        return !isNull(o);
    }

    /**
     * Returns the first non-null argument in order, so coalesce(null, "a", "b") gives "a". If
     * every argument is null, or none is given, it throws IllegalStateException.
     */
    public static <T> T coalesce(T ... notNull) {
        for (T s : notNull) {
            if (notNull(s)) {
                return s;
            }
        }
        throw new IllegalStateException("No non-null object found");
    }

    public static boolean notAnEmptyString(String str) {
        return notNull(str) && !str.isEmpty();
    }

    /**
     * Wraps the list in a read-only view; a null input returns null instead of throwing.
     */
    public static <T> List<T> unmodifiableList(List<T> list) {
        return notNull(list) ? Collections.unmodifiableList(list) : null;
    }
}
