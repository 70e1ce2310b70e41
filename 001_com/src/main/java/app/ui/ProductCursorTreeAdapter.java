/*
 * Feeds an expandable product list in TableTransferFragment from database cursors, with check box
 * rows supplied by the base adapter. A group's children come from
 * TableTransferFragment.loadTmpProducts, using the fragment's secondSelection in mode 0 and
 * firstSelection in any other mode. For each child row, bindSubChild fills two text views with
 * that child's sub-rows, one line per row. The first view gets the column 0 text and the second
 * gets the rounded prices, and every line is wrapped in an EllipsizeLineSpan.
 */
package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.widget.TextView;

import com.velralor.pos.common.EllipsizeLineSpan;
import com.velralor.pos.common.PreisRunden;
import com.velralor.pos.guihelper.MySimpleCursorTreeAdapterCheckBox;

/**
 * Cursor tree adapter for products in the table transfer split-selection lists.
 * Mode 0 uses the second selection, any other mode the first selection.
 */
public final class ProductCursorTreeAdapter extends MySimpleCursorTreeAdapterCheckBox {

  public final int mode;
  public final TableTransferFragment fragment;

  public ProductCursorTreeAdapter(TableTransferFragment fragment, Context context, String[] groupFrom, int[] groupTo, int[] groupToIds, String[] childFrom, int[] childTo, int[] childToIds, int[][] childTextViewIds, int[] childRowIds, int mode) {
    // The base adapter starts with no group cursor and gets the group and child layout resources
    // here.
    super(context, null, 2131558759, groupFrom, groupTo, groupToIds, 2131558757, childFrom, childTo, childToIds, childTextViewIds, "produkt_option_id", childRowIds);
    this.mode = mode;
    this.fragment = fragment;
  }

  @Override
  public final void bindSubChild(long groupId, long childId, TextView[] views) {
    // Both branches bind sub-rows the same way from Produkte_SubChilds1; the mode only changes
    // which selection getChildrenCursor uses.
    switch (this.mode) {
      case 0:
        Cursor subChilds = fragment.database.Produkte_SubChilds1(childId);
        // With no sub-rows neither view is set, but the cursor is still closed below.
        if (subChilds.moveToFirst()) {
          SpannableStringBuilder combined = new SpannableStringBuilder();
          SpannableStringBuilder prices = new SpannableStringBuilder();
          // i and j hold the end of the text built so far in each builder, so each span covers
          // exactly the line just added.
          int i = 0;
          int j = 0;

          do {
            String units = subChilds.getString(0) + "\n";
            int length = units.length();
            combined.append(units);
            EllipsizeLineSpan span = new EllipsizeLineSpan();
            // The start argument is read before i += length moves i to the new end. For example,
            // lines "Cola\n" (5 chars) and "Fanta\n" (6 chars) get spans 0 to 5 and 5 to 11.
            combined.setSpan(span, i, i += length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Prices are built in a separate builder line by line, so the nth price line matches
            // the nth text line in the other view.
            String price = PreisRunden.PRunden(subChilds.getFloat(1)) + "\n";
            length = price.length();
            prices.append(price);
            span = new EllipsizeLineSpan();
            prices.setSpan(span, j, j += length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
          } while (subChilds.moveToNext());

          views[0].setText(combined);
          views[1].setText(prices);
        }
        // The cursor is closed on both the empty and the filled path, so each bind releases its
        // own cursor.
        subChilds.close();
        break;
      default:
        subChilds = fragment.database.Produkte_SubChilds1(childId);
        if (subChilds.moveToFirst()) {
          SpannableStringBuilder combined = new SpannableStringBuilder();
          SpannableStringBuilder prices = new SpannableStringBuilder();
          int i = 0;
          int j = 0;

          do {
            String units = subChilds.getString(0) + "\n";
            int length = units.length();
            combined.append(units);
            EllipsizeLineSpan span = new EllipsizeLineSpan();
            combined.setSpan(span, i, i += length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            String price = PreisRunden.PRunden(subChilds.getFloat(1)) + "\n";
            length = price.length();
            prices.append(price);
            span = new EllipsizeLineSpan();
            prices.setSpan(span, j, j += length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
          } while (subChilds.moveToNext());

          views[0].setText(combined);
          views[1].setText(prices);
        }
        subChilds.close();
    }
  }

  @Override
  public final Cursor getChildrenCursor(int groupPosition, Cursor groups) {
    switch (this.mode) {
      case 0:
        // Only the selection passed to loadTmpProducts differs between the modes.
        return TableTransferFragment.loadTmpProducts(fragment, groups, fragment.secondSelection, groupPosition);
      default:
        return TableTransferFragment.loadTmpProducts(fragment, groups, fragment.firstSelection, groupPosition);
    }
  }
}
