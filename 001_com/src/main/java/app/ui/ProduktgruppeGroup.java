/*
 * Holds one product group, with its id and name and the product entries shown beneath it in the
 * group list.
 */
package app.ui;

import java.util.ArrayList;

public final class ProduktgruppeGroup {
    public final long id;
    public final String name;
    public final ArrayList<ProduktEntry> children;

    public ProduktgruppeGroup(long id, String name, ArrayList<ProduktEntry> children) {
        this.id = id;
        this.name = name;
        this.children = children;
    }
}
