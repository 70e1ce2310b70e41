/*
 * Cursor loader whose query is chosen by type and reads the fragment's db, openDb and dbDate at
 * load time, so each reload uses their current values.
 */
package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.velralor.pos.db.SimpleCursorLoader;

public final class CashbookLoader extends SimpleCursorLoader {
        public final int type;

        public final CashbookFragment fragment;

        public CashbookLoader(CashbookFragment fragment, Context context, Uri uri, int type) {
            super(context, uri);
            this.type = type;
            this.fragment = fragment;
        }

        @Override
        public Cursor loadCursor() {
            // Type 0 loads the receipts for dbDate, type 1 the total, and any other value the
            // expenses.
            switch (type) {
                case 0:
                    return fragment.db.getCashBookBons(fragment.openDb, fragment.dbDate);
                case 1:
                    return fragment.db.getCashBookTotal(fragment.openDb);
                default:
                    return fragment.db.getCashBookExpense(fragment.openDb);
            }
        }
    }
