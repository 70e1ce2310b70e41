/*
 * Closed set of two singleton content kinds: ANY and (#PCDATA). The private constructor means no
 * other instances exist, and toString returns the DTD keyword text.
 */
package com.sun.tools.xjc.dtd;

public class StringModelType implements Comparable {
    
    public static final StringModelType ANY = new StringModelType("ANY");
    public static final StringModelType PCDATA = new StringModelType("(#PCDATA)");
    
    private StringModelType(String name) {
        this.name = name;
    }
    
    @Override
    public String toString() {
        return name;
    }
    
    @Override
    public int compareTo(Object o) {
        if (!(o instanceof StringModelType)) {
            throw new ClassCastException(o.getClass().toString());
        }
        // Identical values give 0; otherwise ANY comes first, so ANY.compareTo(PCDATA) is -1 and
        // PCDATA.compareTo(ANY) is 1.
        return (this == o) ? 0 : (this == ANY) ? -1 : 1;
    }
    
    private String name;

}
