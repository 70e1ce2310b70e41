/*
 * Loads one of several lookup cursors from the owner's database, with mode picking the query:
 * modes 0 to 3 return payment types with different exclusions, 4 returns discounts, and any other
 * value returns the getStornogrund list. The query runs in loadCursor, so owner.database must be
 * set by then.
 */
package app.dialogs;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.velralor.pos.db.SimpleCursorLoader;

/**
 * SimpleCursorLoader with a query that depends on the given mode.
 */
public final class PaymentTypeCursorLoader extends SimpleCursorLoader {

    public final PaymentDialog owner;
    public final int mode;

    public PaymentTypeCursorLoader(PaymentDialog owner, Context context, Uri uri, int mode) {
        super(context, uri);
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final Cursor loadCursor() {
        switch (mode) {
            case 0: return owner.database.getBezahlart();
            case 1: return owner.database.getBezahlartNoGutschein();
            case 2: return owner.database.getBezahlartNoDebitorNoGutschein();
            case 3: return owner.database.getBezahlartNoDebitor();
            case 4: return owner.database.getRabatt();
            default: return owner.database.getStornogrund();
        }
    }
}
