/*
 * Keeps one static array of seven fixed int values, shared by all code that reads it.
 */
package app.storage;

public abstract class ThemeAttrs {
    public static final int[] themeAttrs = {2130968626, 2130968635, 2130968729, 2130968929, 2130969248, 2130969643, 2130970010};
}
