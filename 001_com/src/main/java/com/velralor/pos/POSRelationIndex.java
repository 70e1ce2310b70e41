/*
 * Holds a table name, a start and a lenght value, and the POSColumn they refer to, all set once in
 * the constructor and exposed only through getters.
 */
package com.velralor.pos;

public class POSRelationIndex {
    private String table;
    private int start;
    private int lenght;
    private POSColumn column;

    public POSRelationIndex(String table, int start, int lenght, POSColumn column) {
        this.table = table;
        this.start = start;
        this.lenght = lenght;
        this.column = column;
    }

    public String getTable() {
        return table;
    }

    public int getStart() {
        return start;
    }

    public int getLenght() {
        return lenght;
    }

    public POSColumn getColumn() {
        return column;
    }
}
