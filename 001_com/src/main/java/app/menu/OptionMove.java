/*
 * Holds the from and to positions for one option reorder.
 */
package app.menu;

public final class OptionMove
{
    public Integer from;
    public Integer to; }
