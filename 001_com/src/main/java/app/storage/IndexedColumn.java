/*
 * Pairs a ColumnDef with an integer index; neither can change after construction.
 */
package app.storage;

public final class IndexedColumn {
    public final int index;
    public final ColumnDef column;

    public IndexedColumn(String out, int index, ColumnDef column) {
        this.index = index;
        this.column = column;
    }
}
