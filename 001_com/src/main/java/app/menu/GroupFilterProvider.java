/*
 * Answers each filter query by asking the owning dialog's database helper for all product option
 * groups matching the typed constraint text.
 */
package app.menu;

import android.database.Cursor;
import android.widget.FilterQueryProvider;

public final class GroupFilterProvider implements FilterQueryProvider {

    public final MenuProduktOptionenDialog fragment;

    public GroupFilterProvider(MenuProduktOptionenDialog fr) {
        fragment = fr;
    }


    @Override
    public final Cursor runQuery(CharSequence constraint) {

        return fragment.dbAdmin.getAllProduktOptionenGruppen(constraint);
    }
}
