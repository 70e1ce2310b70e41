/*
 * Declares what a list view offers for filtering, cursor swapping and reloading its data.
 */
package app.ui;

import android.database.Cursor;
import android.view.View;

public interface OrderListView {

    int getViewType();

    View getEmptyView();

    void setFilter(String filter);

    Cursor swapCursor(Cursor cursor);

    void reload();
}
