/*
 * Fixed grouping of a header, a list of items, a comparator field and a title, each stored by
 * reference as passed in. Later changes made to the list through another reference show up here.
 */
package app.pos.print;

import j$.util.DesugarCollections;

import java.util.ArrayList;
import java.util.List;

public final class PrintJobGroup {
    public static final int DEFAULT_INDEX = 0;

    static {
        DesugarCollections.unmodifiableList(new ArrayList<>());
    }

    public final ConfigListAdapter header;
    public final List items;
    public final OrderDatabaseImpl comparator;
    public final String title;

    public PrintJobGroup(ConfigListAdapter header, List items, OrderDatabaseImpl comparator, String title) {
        this.header = header;
        this.items = items;
        this.comparator = comparator;
        this.title = title;
    }
}
