package table;

/**
 * Sort settings of one editable menu list: the temp table, the column shown sorted, the column
 * that stores the order, and the direction chosen in the sort dialog.
 */
public class TableSpec {
    public String table;
    public String sortColumn;
    public String sortOrder;
    public boolean sortAscending;

    public TableSpec(String table, String sortColumn, String sortOrder) {
        this.table = table;
        this.sortColumn = sortColumn;
        this.sortOrder = sortOrder;
    }
}
