/*
 * Supplies the rotation helper with the order's product rows and sum, both scaled by the current
 * discount percentage when one is set.
 */
package app.ui;

import android.database.Cursor;

import com.velralor.pos.common.CRabatteInfo;
import com.velralor.pos.common.PreisRunden;
import com.velralor.pos.guihelper.ProduktListeRotationHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ProduktListeDataProvider implements ProduktListeRotationHelper.onProduktListeRotationHelperRootActivityListener {
    public final OrderFragment fragment;

    public ProduktListeDataProvider(OrderFragment fragment) { this.fragment = fragment; }

    @Override
    public List getData() {
        List<Object> data = new ArrayList<>();
        Cursor cursor = fragment.productAdapter.getCursor();
        float ratio = 1;

        if (cursor.moveToFirst()) {
            if(fragment.rabatteInfo != null) {
                // A discount Wert of 10 gives a ratio of 0.9, so a 5.00 price becomes
                // PRunden(4.5); without discount info the ratio stays 1.
                ratio = 100f - fragment.rabatteInfo.Wert;
                ratio = ratio / 100f;
            }
            do {
                Map<String, Object> row = new HashMap<>();
                row.put("anzahl", cursor.getString(1));
                row.put("p_name", cursor.getString(2));
                row.put("p_preis", PreisRunden.PRunden(cursor.getFloat(6) * ratio));
                data.add(row);
            } while (cursor.moveToNext());
            return data;
        }
        // An empty cursor returns null, not an empty list.
        return null;
    }

    @Override
    public float getSum() {
        // loadTotal runs first so totalPrice is current before the discount is applied: a total of
        // 20 with Wert 25 returns 15.
        fragment.loadTotal();
        CRabatteInfo info = fragment.rabatteInfo;
        if (info != null) {
            return (100f - info.Wert) * fragment.totalPrice / 100f;
        }
        return fragment.totalPrice;
    }
}
