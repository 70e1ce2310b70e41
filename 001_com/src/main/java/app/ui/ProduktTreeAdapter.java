/*
 * Tree adapter for the product list of an order. A group row gets its children from the database,
 * queried with three columns of the group cursor. A child's sub items are rendered as two
 * multi-line texts: names go in one view and signed prices in the other, and every line carries
 * its own ellipsizing span.
 */
package app.ui;

import android.database.Cursor;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.velralor.pos.R;
import com.velralor.pos.common.EllipsizeLineSpan;
import com.velralor.pos.common.PreisRunden;
import com.velralor.pos.guihelper.MySimpleCursorTreeAdapter;

public final class ProduktTreeAdapter
extends MySimpleCursorTreeAdapter {
    public final OrderFragment owner;

    public ProduktTreeAdapter(OrderFragment orderFragment, FragmentActivity activity, String[] groupFrom, int[] groupTo, boolean[] groupFlags, String[] childFrom, int[] childTo, Boolean[] childFlags, DisplayMetrics displayMetrics, int[] subChildTo) {
        super(activity, null, R.layout.produktauswahl_bestellliste_items, groupFrom, groupTo, groupFlags, R.layout.produktauswahl_bestellliste_items_childs, childFrom, childTo, childFlags, 4, 6, 3, displayMetrics, "produkt_option_id", subChildTo, R.id.SpalteValuesLay, R.id.SpalteDeleteBt, R.id.SpalteAddBt, R.id.SpalteExpandBt, 8, R.id.ChildSpalteSecTax);
        this.owner = orderFragment;
    }

    @Override
    public final Cursor getChildrenCursor(int groupPosition, Cursor cursor) {
        // Columns 3 and 5 feed the children query. Column 7 is passed as null when it holds SQL
        // NULL, instead of the 0.0 that getFloat would return.
        return this.owner.db.Produkte_Childs(cursor.getLong(3), cursor.getLong(5), cursor.isNull(7) ? null : Float.valueOf(cursor.getFloat(7)));
    }

    @Override
    public final void bindSubChild(long id, TextView[] textViews) {
        // The cursor is closed at the end whether or not it had rows; with no rows the text views
        // keep their previous text.
        Cursor cursor = this.owner.db.Produkte_SubChilds_tmp(id, null);
        if (cursor.moveToFirst()) {
            SpannableStringBuilder nameBuilder = new SpannableStringBuilder();
            SpannableStringBuilder priceBuilder = new SpannableStringBuilder();
            int nameStart = 0;
            int priceStart = 0;
            // One line per sub item: names in the first view, prices in the second
            do {
                StringBuilder nameLine = new StringBuilder();
                nameLine.append(cursor.getString(0));
                nameLine.append("\n");
                String name = nameLine.toString();
                // Start and end offsets are running totals, so each span covers exactly its own
                // line including the newline. Example: names "Tea" and "Milk" give spans 0–4 and
                // 4–9.
                int nameEnd = name.length() + nameStart;
                nameBuilder.append(name);
                EllipsizeLineSpan nameSpan = new EllipsizeLineSpan();
                nameBuilder.setSpan(nameSpan, nameStart, nameEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                float price = cursor.getFloat(1);
                StringBuilder priceLine = new StringBuilder();
                // Positive prices get a leading plus sign; zero and negative values are printed as
                // PRunden formats them.
                if (price > 0.0f) {
                    priceLine.append("+");
                    priceLine.append(PreisRunden.PRunden(price));
                    priceLine.append("\n");
                } else {
                    priceLine.append(PreisRunden.PRunden(price));
                    priceLine.append("\n");
                }
                String priceText = priceLine.toString();
                int priceEnd = priceText.length() + priceStart;
                priceBuilder.append(priceText);
                EllipsizeLineSpan priceSpan = new EllipsizeLineSpan();
                priceBuilder.setSpan(priceSpan, priceStart, priceEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                nameStart = nameEnd;
                priceStart = priceEnd;
            } while (cursor.moveToNext());
            // Index 0 receives the names and index 1 the prices, so the array must hold at least
            // two views.
            textViews[0].setText(nameBuilder);
            textViews[1].setText(priceBuilder);
        }
        cursor.close();
    }
}
