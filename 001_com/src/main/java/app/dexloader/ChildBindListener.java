package app.dexloader;

import android.database.Cursor;
import android.view.View;

import com.velralor.pos.R;
import com.velralor.pos.guihelper.onChildBindlistener;

/**
 * Bon child rows: column 3 holds the receipt a bon line was paid on (0 = still open); paid lines
 * get the transparency overlay and the receipt text shown. Both states are set because child
 * views are recycled.
 */
public final class ChildBindListener implements onChildBindlistener {
    @Override
    public void onChildBind(Cursor cursor, View view, int groupPosition, int childPosition) {
        int visibility = cursor.getLong(3) > 0 ? View.VISIBLE : View.INVISIBLE;
        view.findViewById(R.id.Bons_ChildTransparencyLayout).setVisibility(visibility);
        view.findViewById(R.id.Bons_ChildSpalteRechnungTxt).setVisibility(visibility);
    }
}
