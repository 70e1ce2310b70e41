package appinfo;

import java.util.regex.Pattern;

/**
 * ".*?" is lazy, so each match stops at the first closing brace. "${a}${b}" gives two matches, not
 * one.
 */
public abstract class PlaceholderPattern {
    
    public static final int NONE;

    static {
        NONE = 0;
        // compiled at class load; the result is not kept
        Pattern.compile("\\$\\{(.*?)\\}");
    }
}
