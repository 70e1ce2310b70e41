/*
 * Describes one column: a name, an alias, a primary and a fallback ColumnType with matching
 * SyncStatusTracker values, and optional text. Each of the three constructors fills a different
 * subset of fields; reference fields it does not set stay null, and flag stays false unless the
 * text constructor is used.
 */
package app.storage;

import app.installation.SyncStatusTracker;

public final class ColumnDef {
    public ColumnType type;
    public ColumnType fallbackType;
    public String name;
    public String alias;
    /**
     * Content of the value for this column definition.
     */
    public SyncStatusTracker value;
    /**
     * Content of the fallback value for this column definition.
     */
    public SyncStatusTracker fallbackValue;
    public String text;
    public boolean flag;
    public String description;
    public String note;

    public ColumnDef() {
        super();
    }

    /**
     * The description argument is stored in alias, while the description and note fields are left
     * null and flag keeps its default false.
     */
    public ColumnDef(String name, ColumnType type, String description, ColumnType fallback) {
        this.name = name;
        this.alias = description;
        this.type = type;
        this.fallbackType = fallback;
        this.value = null;
        this.fallbackValue = null;
        this.text = null;
        this.note = null;
        this.description = null;
    }

    public ColumnDef(String name, ColumnType type, SyncStatusTracker value, String description,
                     ColumnType fallback, SyncStatusTracker fallbackValue) {
        this.name = name;
        this.alias = description;
        this.type = type;
        this.fallbackType = fallback;
        this.value = value;
        this.fallbackValue = fallbackValue;
        this.text = null;
        this.note = null;
        this.description = null;
    }

    /**
     * For a text-valued column both types are fixed to TFloat, the string goes into text, and flag
     * is set to true, which no other constructor does.
     */
    public ColumnDef(String name, String value, String description) {
        this.name = name;
        this.alias = description;
        this.type = ColumnType.TFloat;
        this.fallbackType = ColumnType.TFloat;
        this.value = null;
        this.fallbackValue = null;
        this.text = value;
        this.flag = true;
        this.note = null;
        this.description = null;
    }
}
