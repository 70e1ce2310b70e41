/*
 * Loads one of two catalog cursors from the fragment's database2, chosen by mode: 0 returns
 * getProduktgruppen, and any other value returns getErzeuger and also sets the fragment's
 * defaultGroupId from it.
 */
package app.menu;

import android.database.Cursor;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.velralor.pos.db.SimpleCursorLoader;

public final class CatalogCursorLoader extends SimpleCursorLoader {
    public final int mode;
    public final ProductFragment fragment;

    public CatalogCursorLoader(ProductFragment fragment, FragmentActivity activity, Uri uri, int mode) {
        super(activity, uri);
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final Cursor loadCursor() {
        // Only 0 is matched, so every other mode value, such as 1, takes the default branch.
        switch (mode) {
            case 0:
                return this.fragment.database2.getProduktgruppen(null);

            default: {
                final ProductFragment fragment = this.fragment;
                Cursor cursor = fragment.database2.getErzeuger(null);
                // preselect the only entry if there is exactly one
                if (cursor.getCount()==1 && cursor.moveToFirst()) {
                    // Column 0 of the single row becomes the id, and with zero or two or more rows
                    // the field is reset to 0, so a choice from an earlier load doesn't survive.
                    fragment.defaultGroupId = cursor.getLong(0);
                } else {
                    fragment.defaultGroupId = 0;
                }
                return cursor;
            }
        }
    }
}
