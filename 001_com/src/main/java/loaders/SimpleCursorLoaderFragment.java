package loaders;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import app.menu.GangInputFragment;
import app.menu.ProduktOptionEingabeFragment;

import com.velralor.pos.db.SimpleCursorLoader;

/**
 * List cursor of a menu editor, filtered by the "filter" argument when one is given. Kind 7 loads
 * the courses of GangInputFragment, kind 13 the product options of ProduktOptionEingabeFragment.
 */
public final class SimpleCursorLoaderFragment extends SimpleCursorLoader {
    public final Object owner;
    public final Bundle args;
    public final int kind;

    public SimpleCursorLoaderFragment(Object owner, FragmentActivity activity, Uri uri, Bundle args, int kind) {
        super(activity, uri);
        this.owner = owner;
        this.args = args;
        this.kind = kind;
    }

    @Override
    public Cursor loadCursor() {
        String filter = null;
        if (args != null)
            filter = args.getString("filter");
        switch (kind) {
            case 7:
                return ((GangInputFragment) owner).database.getGang(filter);
            case 13:
                return ((ProduktOptionEingabeFragment) owner).database.getProdukteOptionen(filter);
            default:
                return null;
        }
    }
}
