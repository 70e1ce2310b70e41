/*
 * Loads one of three cursors from the owning OrderFragment's database, chosen by the mode fixed at
 * construction. It reads that fragment's sort, tax, target and filter fields at load time, so a
 * reload picks up any values changed since the loader was created.
 */
package app.ui;

import android.database.Cursor;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.velralor.pos.db.SimpleCursorLoader;

public final class GroupedProductLoader extends SimpleCursorLoader {
    public final OrderFragment fragment;
    public final int mode;

    public GroupedProductLoader(OrderFragment owner, FragmentActivity activity, Uri uri, int choice) {
        super(activity, uri);
        mode = choice;
        fragment = owner;
    }

    @Override
    public final Cursor loadCursor() {
        OrderFragment api;
        Cursor ret;

        // Mode 0 gives grouped products sorted by orderByInput, mode 1 gives temporary order
        // totals using mLocalTaxValue, and any other mode gives grouped products for zielId
        // filtered by mineFilter.
        switch (mode) {
            case 0: {
                api = fragment;
                ret = api.db.Produktegruppiert(api.orderByInput);

                return ret;
            }
            case 1: {
                ret = fragment.db.SummeBestellungenTmp(fragment.mLocalTaxValue);

                return ret;
            }
            default: {
                api = this.fragment;
                ret = api.db.Produktegruppiert2(api.zielId, api.mineFilter);

                return ret;
            }
        }
    }

    /**
     * This short constructor passes a null Uri and always selects mode 2, the zielId and
     * mineFilter query.
     */
    public GroupedProductLoader(OrderFragment owner, FragmentActivity activity) {
        super(activity, null);

        mode = 2;
        fragment = owner;
    }
}
