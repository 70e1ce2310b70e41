/*
 * Supplies child cursors for the receipts and bons lists of the Receipts screen. It reads each
 * group's products from the current database or from an archive database that LoadDatabasesTask
 * opened. Mode 0 reads receipt products and any other mode reads bon products. The two paths
 * differ only in the query and in the group column holding the archive key, and bindSubChild
 * leaves its text views unchanged.
 */
package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.widget.TextView;

import com.velralor.pos.R;
import com.velralor.pos.common.SQLiteDatabaseInfo;
import com.velralor.pos.guihelper.MySimpleCursorTreeAdapterCheckBox;

/**
 * Cursor tree adapter for the receipts (mode 0) and the bons of the
 * Receipts screen.
 */
public final class ReceiptTreeAdapter extends MySimpleCursorTreeAdapterCheckBox {

    /**
     * Set by the caller; it also selects the child layout in the constructor.
     */
    public final int mode;

    public ReceiptTreeAdapter(ReceiptsFragment fragment, Context context, int groupLayout, String[] groupFrom, int[] groupTo, int[] groupTypes, String[] childFrom,
                       int[] childTo, int[] childTypes, int[][] icons, boolean[] search, String[] groupPrefix, int mode) {
        // The child layout is chosen by mode being exactly 1, unlike getChildrenCursor, which tests
        // for 0.
        super(context, null, groupLayout, groupFrom, groupTo, groupTypes,
                mode == 1 ? 2131558483 : R.layout.rechnungen_child_items,
                childFrom, childTo, childTypes, icons, null, null, search, groupPrefix);

        this.mode = mode;
        this.fragment = fragment;
    }

    /**
     * Source of database, currentDatabase, dbPathFilter and openDatabases for every child query.
     */
    public final ReceiptsFragment fragment;

    private final void bindReceiptSubChild(long groupId, long childId, TextView[] childTextViews) {
    }

    private final void bindBonSubChild(long groupId, long childId, TextView[] childTextViews) {
    }

    @Override
    public final void bindSubChild(long groupId, long childId, TextView[] childTextViews) {
        // receipts and bons show no sub-children
    }

    @Override
    public final Cursor getChildrenCursor(int groupPosition, Cursor groupCursor) {
        switch (mode) {
            case 0: {
                Cursor cursor;
                ReceiptsFragment rechnungenFragment = fragment;
                // Without a filter, or while no archive map exists, products come from
                // currentDatabase whatever archive key the row carries.
                if (rechnungenFragment.dbPathFilter == null || rechnungenFragment.openDatabases == null) {
                    cursor = rechnungenFragment.database.getRechnungenProdukte(groupCursor.getLong(1), rechnungenFragment.currentDatabase);
                } else {
                    // Column 8 holds the archive key matched against the openDatabases keys; 0
                    // means the row belongs to the main database, which is queried with null.
                    long archiveKey = groupCursor.getLong(8);
                    if (archiveKey == 0) {
                        cursor = rechnungenFragment.database.getRechnungenProdukte(groupCursor.getLong(1), null);
                    } else {
                        SQLiteDatabaseInfo database = rechnungenFragment.openDatabases.get(archiveKey);
                        if (database != null) {
                            cursor = rechnungenFragment.database.getRechnungenProdukte(groupCursor.getLong(1), database.mDb);
                        } else {
                            // A key with no open archive yields a null children cursor for this
                            // group.
                            return null;
                        }
                    }
                }
                return cursor;
            }
            default: {
                Cursor cursor;
                ReceiptsFragment rechnungenFragment = fragment;
                if (rechnungenFragment.dbPathFilter == null || rechnungenFragment.openDatabases == null) {
                    cursor = rechnungenFragment.database.getBonsProdukte(groupCursor.getLong(1), rechnungenFragment.currentDatabase);
                } else {
                    // Bon rows carry the archive key in column 11 instead of column 8; the rest of
                    // the lookup matches the receipt path.
                    long archiveKey = groupCursor.getLong(11);
                    if (archiveKey == 0) {
                        cursor = rechnungenFragment.database.getBonsProdukte(groupCursor.getLong(1), null);
                    } else {
                        SQLiteDatabaseInfo database = rechnungenFragment.openDatabases.get(archiveKey);
                        if (database != null) {
                            cursor = rechnungenFragment.database.getBonsProdukte(groupCursor.getLong(1), database.mDb);
                        } else {
                            return null;
                        }
                    }
                }
                return cursor;
            }
        }
    }
}
