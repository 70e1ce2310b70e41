/*
 * Supplies one of two cursors for an OrderFragment, chosen by the mode fixed at construction. Mode
 * 0 loads the product groups and, when arguments were given, rebuilds the fragment's cached group
 * lists from that cursor. Any other mode loads the products for the fragment's zielId, narrowed by
 * an optional text filter from the arguments and by the fragment's productFilterString.
 */
package app.ui;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.db.SimpleCursorLoader;

public final class ProductListLoader extends SimpleCursorLoader {
    public final OrderFragment fragment;
    public final Bundle args;
    public final int mode;

    public ProductListLoader(OrderFragment owner, FragmentActivity activity, Uri uri, Bundle args, int mode) {
        super(activity, uri);
        this.mode = mode;
        fragment = owner;
        this.args = args;
    }

    @Override
    public final Cursor loadCursor() {
        if (mode != 0) {
            try {
                OrderFragment host = fragment;
                String filter = null;
                // The database is looked up here if the fragment has none yet, so products can
                // load before the fragment sets its own reference.
                if (host.db == null) {
                    host.db = Datenbankzugriff.getInstance(host.getActivity().getApplicationContext());
                }

                host = fragment;
                if (args != null) {
                    // Without arguments the filter stays null, and only zielId and
                    // productFilterString narrow the list.
                    filter = args.getString("filter_products");
                }

                return host.db.ladeProdukte(-1, fragment.zielId, filter, fragment.productFilterString);
            } catch (Exception e) {
                Log.e("ProductListLoader", "Loading products failed", e);
                return null;
            }
        }

        OrderFragment host;
        host = fragment;

        // Unlike the product path, this one assumes the fragment already holds its database.
        Cursor ret = host.db.ladeProduktgruppen(false, host.productFilterString);
        Bundle configBundle = this.args;
        if (configBundle != null) {
            OrderFragment ofB = fragment;

            // Both caches are cleared before initProduktGruppen fills them from the new cursor, so
            // groups from an earlier load do not stay.
            ofB.produktGruppen = null;
            ofB.produktGruppenTitles = null;

            ofB.initProduktGruppen(ret);

        }

        return ret;
    }
}
