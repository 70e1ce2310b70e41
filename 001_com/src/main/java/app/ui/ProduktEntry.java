/*
 * Holds one product row for the group list. Its id and name are fixed, and its checked state can
 * change.
 */
package app.ui;

public final class ProduktEntry {
    public final long id;
    public final String name;
    public boolean checked;

    public ProduktEntry(boolean checked, long id, String name) {
        this.id = id;
        this.name = name;
        this.checked = checked;
    }
}
