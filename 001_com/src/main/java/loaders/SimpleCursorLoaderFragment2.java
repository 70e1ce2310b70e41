package loaders;

import android.database.Cursor;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import app.menu.ProduktOptionEingabeFragment;

import com.velralor.pos.db.SimpleCursorLoader;

/**
 * Kind 16: the issue places (Erzeuger) of ProduktOptionEingabeFragment. With exactly one place its
 * id becomes the fragment's parentId, used for new options; otherwise parentId is 0.
 */
public final class SimpleCursorLoaderFragment2 extends SimpleCursorLoader {
    public final ProduktOptionEingabeFragment owner;
    public final int kind;

    public SimpleCursorLoaderFragment2(ProduktOptionEingabeFragment owner, FragmentActivity activity, Uri uri, int kind) {
        super(activity, uri);
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public Cursor loadCursor() {
        Cursor cursor = owner.database.getErzeuger(null);
        if (cursor.getCount() == 1 && cursor.moveToFirst())
            owner.parentId = cursor.getLong(0);
        else
            owner.parentId = 0;
        return cursor;
    }
}
