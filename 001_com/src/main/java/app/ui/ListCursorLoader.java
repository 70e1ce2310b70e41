/*
 * Supplies one of several cursors for a TischeFragment, chosen by the type given at construction.
 * viewMode and myOrdersOnly are read from the fragment each time loadCursor runs, so a reload
 * picks up their current values.
 */
package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.velralor.pos.db.SimpleCursorLoader;

public final class ListCursorLoader extends SimpleCursorLoader {

    public final TischeFragment fragment;

    public final int type;

    public ListCursorLoader(final TischeFragment fragment, final Context context,
                            final Uri uri,
                            final int type) {
        super(context, uri);
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public Cursor loadCursor() {
        switch (type) {
            case 0:
                // In view mode 0 the query is skipped and an empty cursor with no columns is
                // returned.
                if (fragment.viewMode == 0) {
                    return new MatrixCursor(new String[0]);
                }
                return fragment.dataAccess.ladeZielGruppen();
            case 1:
                return fragment.dataAccess.getNachrichten();
            case 2:
                return fragment.dataAccess.getUngeleseneNachrichten();
            case 3:
                return fragment.dataAccess.TischStatusOffenerPreis(fragment.myOrdersOnly);
            // Any type other than 0 to 3 falls here.
            default:
                return fragment.dataAccess.TischStatusNichtBearbeitet(fragment.myOrdersOnly);
        }
    }
}
