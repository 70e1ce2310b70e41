/*
 * The four DTD occurrence indicators as fixed instances, each with a symbol for printing and
 * DXRepeat parsing and an index for ordering. The private constructor keeps these the only
 * instances, so identity comparison works.
 */
package com.sun.tools.xjc.dtd;

public final class Repeat implements Comparable {

    // Singleton
    public static final Repeat ONE         = new Repeat("1", 0);
    public static final Repeat ZERO_OR_ONE = new Repeat("?", 1);
    public static final Repeat ZERO_OR_MORE= new Repeat("*", 2);
    public static final Repeat ONE_OR_MORE = new Repeat("+", 3);

    public String toString() {
        // ONE gives "1", which model printers skip appending.
        return repeat;
    }

    public int hashCode() {
        return repeat.hashCode() * 31;
    }

    public int compareTo( Object o ) {
        int val;

        if ( o == this )
            val = 0;
        else if ( ! (o instanceof Repeat) )
            throw new ClassCastException( o.getClass().toString() );
        else
            val = index - ((Repeat)o).index;
        return val;
    }

    private Repeat(String repeat, int index) {
        this.repeat = repeat;
        this.index = index;
    }

    private String repeat;
    private int index;
}
