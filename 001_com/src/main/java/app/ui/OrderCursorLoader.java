/*
 * Supplies the cursor for either the Receipts screen or the table screen, depending on which
 * constructor built the loader. loadCursor tests tables first, so a loader built for tables never
 * reads the receipts fields.
 */
package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.velralor.pos.db.SimpleCursorLoader;

/**
 * Loads the receipts (mode 0) or the bons from the database.
 */
public final class OrderCursorLoader extends SimpleCursorLoader {

    /**
     * Only the receipts path reads mode: 0 loads receipts, and any other value loads bons.
     */
    public final int mode;

    public OrderCursorLoader(ReceiptsFragment fragment, Context context, Uri uri, int mode) {
        super(context, uri);

        this.mode = mode;
        this.fragment = fragment;
        this.tables = null;
        this.groupIndex = 0;
    }

    /**
     * Loads the tables of one page of the table screen: page groupIndex, or all groups for -1.
     */
    public OrderCursorLoader(TischeFragment tables, Context context, Uri uri, int groupIndex, int mode) {
        super(context, uri);
        this.mode = mode;
        this.fragment = null;
        this.tables = tables;
        this.groupIndex = groupIndex;
    }

    /**
     * Exactly one of fragment and tables is non-null, decided by the constructor used.
     */
    public final ReceiptsFragment fragment;
    public final TischeFragment tables;
    public final int groupIndex;

    @Override
    public final Cursor loadCursor() {
        if (tables != null)
            return tables.dataAccess.TischNichtBearbeitetBezahlt(tables.myOrdersOnly, groupIndex < 0 ? -1L : tables.groups[groupIndex].mId);
        ReceiptsFragment fragment = this.fragment;
        switch (mode) {
            default:
                // Bons and receipts are queried with the same eight fragment fields, so a filter
                // or archive change affects both lists alike.
                return fragment.database.getBons(fragment.currentDatabase, fragment.dbDate, fragment.smallScreen, fragment.openDatabases, fragment.dbPathFilter, fragment.showOwnOrdersOnly, fragment.compactLayout, fragment.archiveLimit);

            case 0:
                {
                    ReceiptsFragment rechnungenFragment = fragment;
                    return rechnungenFragment.database.getRechnungen(rechnungenFragment.currentDatabase, rechnungenFragment.dbDate, rechnungenFragment.smallScreen, rechnungenFragment.openDatabases, rechnungenFragment.dbPathFilter, rechnungenFragment.showOwnOrdersOnly, rechnungenFragment.compactLayout, rechnungenFragment.archiveLimit);

                }
            }
    }
}
