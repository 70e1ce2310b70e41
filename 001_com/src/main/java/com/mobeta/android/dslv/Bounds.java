package com.mobeta.android.dslv;

/** The head and tail bounds for a region of positions. */
public class Bounds {
    /** The first position of the region. */
    public int begin;

    /** The end position of the region. */
    public int end;
}
