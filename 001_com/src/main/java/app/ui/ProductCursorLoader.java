package app.ui;

import android.database.Cursor;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.velralor.pos.db.SimpleCursorLoader;

/**
 * Loaders of PaymentCancelFragment. Kind 0 loads the grouped product list, any other kind the sum
 * of the current selection; both use the fragment's group layout, view mode, state and filter.
 */
public final class ProductCursorLoader extends SimpleCursorLoader {
    public final PaymentCancelFragment fragment;
    public final int kind;

    public ProductCursorLoader(PaymentCancelFragment fragment, FragmentActivity activity, Uri uri, int kind) {
        super(activity, uri);
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public Cursor loadCursor() {
        PaymentCancelFragment f = fragment;
        if (kind == 0) {
            return f.datenbank.Produktegruppiert(f.mGroupLayoutID, f.sortieren, f.ansichtart,
                    f.bezahlenzustand == 1, f.dauswahl, f.tmpSuffix);
        }
        return f.datenbank.ProdukteSumme(f.mGroupLayoutID, f.ansichtart, f.bezahlenzustand == 1, f.dauswahl, f.tmpSuffix);
    }
}
