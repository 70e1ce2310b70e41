/*
 * Named section holding a list of entries. The list is stored as given, so later changes to it
 * show through here.
 */
package app.pos.print;

import java.util.Collections;

import java.util.ArrayList;
import java.util.List;

public final class PrintSection {
    public final String name;
    public final List entries;
    public static final int DEFAULT_FLAG = 0;

    static {
        Collections.unmodifiableList(new ArrayList<>());
    }

    public PrintSection(String name, List entries) {
        this.name = name;
        this.entries = entries;
    }
}
