/*
 * Feeds the two-level checkbox product lists of the Products and PaymentCancel screens, with mode
 * choosing how child cursors and sub-child text are read. Each constructor fixes both mode and
 * fragment, and the callbacks cast fragment back to the matching type, so the two must agree.
 * getChildrenCursor builds a group's children from columns 3, 5 and 6 of the group row.
 * bindSubChild renders all sub-options of a child as stacked lines, with names in one text view
 * and discounted prices in the other.
 */
package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.velralor.pos.R;
import com.velralor.pos.common.EllipsizeLineSpan;
import com.velralor.pos.common.PreisRunden;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.guihelper.MySimpleCursorTreeAdapterCheckBox;

/**
 * Cursor tree adapter for the product lists of the Products screen (mode 0)
 * and the PaymentCancel screen (mode 1).
 */
public final class ProductTreeAdapter extends MySimpleCursorTreeAdapterCheckBox {

    /**
     * 0 means fragment is a ProductListFragment and 1 a PaymentCancelFragment; every cast below
     * depends on this pairing.
     */
    public final int mode;

    public ProductTreeAdapter(ProductListFragment fragment, FragmentActivity activity, String[] groupFrom, int[] groupTo,
                       int[] groupCheckBox, String[] childFrom, int[] childTo,
                       int[] childCheckBox, int[][] childCheckBoxes, int[] childKeys) {
        // Layouts and the key column produkt_option_id are fixed for the Products screen; the
        // PaymentCancel constructor takes its layouts from the caller.
        super(activity, null, R.layout.bezahlauswahl_items_ansicht, groupFrom, groupTo, groupCheckBox,
                R.layout.bezahlauswahl_items_childs_ansicht_1column, childFrom, childTo, childCheckBox, childCheckBoxes, "produkt_option_id", childKeys);
        this.mode = 0;
        this.fragment = fragment;
    }

    public final Fragment fragment;

    @Override
    public final void bindSubChild(long childId, long subChildId, TextView[] c) {
        // Both branches build the same two-column text and differ only in where the sub-children
        // come from and which suffix the discount lookup gets.
        switch (mode) {
            case 0: {
                Datenbankzugriff datenbankzugriff = Datenbankzugriff.getInstance(((ProductListFragment) fragment).getActivity().getApplicationContext());
                Cursor cursorSubChilds1 = datenbankzugriff.Produkte_SubChilds1(subChildId);
                // The discount is a fraction: a rabatt of 0.1 gives factor 0.9, so a sub-child
                // price of 2.00 is shown as PRunden of 1.80.
                float discountFactor = 1.0f - datenbankzugriff.getSubChildRabatt(childId, null);
                // With no rows, c is left untouched, so the text views keep whatever text they
                // held before.
                if (cursorSubChilds1.moveToFirst()) {
                    SpannableStringBuilder nameBuilder = new SpannableStringBuilder();
                    SpannableStringBuilder priceBuilder = new SpannableStringBuilder();
                    int nameStart = 0;
                    int priceStart = 0;
                    while (true) {
                        // Every row adds exactly one newline-terminated line to each builder, so
                        // name line i lines up with price line i.
                        String nameLine = cursorSubChilds1.getString(0) + "\n";
                        int nameLength = nameLine.length();
                        nameBuilder.append(nameLine);
                        // The span does not grow when later lines are appended.
                        nameBuilder.setSpan(new EllipsizeLineSpan(), nameStart, nameLength + nameStart, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        String priceLine = PreisRunden.PRunden(discountFactor * cursorSubChilds1.getFloat(1)) + "\n";
                        int priceLength = priceLine.length();
                        priceBuilder.append(priceLine);
                        // Each span covers only its own line; if the first price line has 5
                        // characters it spans 0 to 5, and the next line starts at 5.
                        priceBuilder.setSpan(new EllipsizeLineSpan(), priceStart, priceLength + priceStart, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        if (!cursorSubChilds1.moveToNext()) {
                            // Text is set once, after the last row, with the complete builders.
                            c[0].setText(nameBuilder);
                            c[1].setText(priceBuilder);
                            break;
                        } else {
                            // Start offsets advance by the appended length, so each span begins
                            // where the previous line ended.
                            nameStart = nameLength + nameStart;
                            priceStart = priceLength + priceStart;
                        }
                    }
                }
                // Closed whether or not any row was read.
                cursorSubChilds1.close();
                return;
            }
            default: {
                Cursor cursor;
                // bezahlenzustand 1 reads sub-children through Produkte_SubChilds_tmp with
                // tmpSuffix; any other state uses the regular query.
                if (((PaymentCancelFragment) fragment).bezahlenzustand == 1) {
                    cursor = ((PaymentCancelFragment) fragment).datenbank.Produkte_SubChilds_tmp(subChildId, ((PaymentCancelFragment) fragment).tmpSuffix);
                } else {
                    cursor = ((PaymentCancelFragment) fragment).datenbank.Produkte_SubChilds1(subChildId);
                }
                // Unlike mode 0, the discount lookup gets tmpSuffix in every pay state, not only
                // when bezahlenzustand is 1.
                float discountFactor = 1.0f - ((PaymentCancelFragment) fragment).datenbank.getSubChildRabatt(childId, ((PaymentCancelFragment) fragment).tmpSuffix);
                if (cursor.moveToFirst()) {
                    SpannableStringBuilder nameBuilder = new SpannableStringBuilder();
                    SpannableStringBuilder priceBuilder = new SpannableStringBuilder();
                    int nameStart = 0;
                    int priceStart = 0;
                    while (true) {
                        String nameLine = cursor.getString(0) + "\n";
                        int nameLength = nameLine.length();
                        nameBuilder.append(nameLine);
                        nameBuilder.setSpan(new EllipsizeLineSpan(), nameStart, nameLength + nameStart, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        String priceLine = PreisRunden.PRunden(discountFactor * cursor.getFloat(1)) + "\n";
                        int priceLength = priceLine.length();
                        priceBuilder.append(priceLine);
                        priceBuilder.setSpan(new EllipsizeLineSpan(), priceStart, priceLength + priceStart, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        if (!cursor.moveToNext()) {
                            c[0].setText(nameBuilder);
                            c[1].setText(priceBuilder);
                            break;
                        } else {
                            nameStart = nameLength + nameStart;
                            priceStart = priceLength + priceStart;
                        }
                    }
                }
                cursor.close();
                return;
            }
        }
    }

    @Override
    public final Cursor getChildrenCursor(int groupPosition, Cursor myCursor) {
        Fragment fragment = this.fragment;
        switch (mode) {
            case 0: {
                // A null column 6 stays null instead of becoming 0.0.
                Float floatValue = !myCursor.isNull(6) ? Float.valueOf(myCursor.getFloat(6)) : null;
                Datenbankzugriff datenbankzugriff = Datenbankzugriff.getInstance(((ProductListFragment) fragment).getActivity().getApplicationContext());
                int produktId = myCursor.getInt(3);
                boolean[] filterFlags = new boolean[3];
                for (int k = 0; k < 3; k++) {
                    filterFlags[k] = true;
                }
                // The Products screen passes fixed arguments 2 and 2, false, and all three filter
                // flags true, varying only the group's product id, column 5 and column 6.
                return datenbankzugriff.Produkte_Childs(produktId, myCursor.getInt(5), 2, 2, false, filterFlags, floatValue, null, true);
            }
            default: {
                // With sortieren 0 the group's column 5 value is passed; any other sort passes -1
                // there, and all other arguments are identical.
                return ((PaymentCancelFragment) fragment).sortieren == 0 ? ((PaymentCancelFragment) fragment).datenbank.Produkte_Childs(myCursor.getInt(3), myCursor.getInt(5), ((PaymentCancelFragment) fragment).mGroupLayoutID, ((PaymentCancelFragment) fragment).ansichtart, ((PaymentCancelFragment) fragment).bezahlenzustand == 1, ((PaymentCancelFragment) fragment).dauswahl, (myCursor.isNull(6) ? null : Float.valueOf(myCursor.getFloat(6))), ((PaymentCancelFragment) fragment).tmpSuffix) : ((PaymentCancelFragment) fragment).datenbank.Produkte_Childs(myCursor.getInt(3), -1, ((PaymentCancelFragment) fragment).mGroupLayoutID, ((PaymentCancelFragment) fragment).ansichtart, ((PaymentCancelFragment) fragment).bezahlenzustand == 1, ((PaymentCancelFragment) fragment).dauswahl, (myCursor.isNull(6) ? null : Float.valueOf(myCursor.getFloat(6))), ((PaymentCancelFragment) fragment).tmpSuffix);
            }
        }
    }


    /**
     * Unlike the Products constructor, this one takes the context and both layouts from the
     * caller.
     */
    public ProductTreeAdapter(PaymentCancelFragment fragment, Context context, int groupLayout, String[] groupFrom, int[] groupTo, int[] groupCheckBox, int childLayout, String[] childFrom,
                       int[] childTo, int[] childCheckBox, int[][] childCheckBoxes, int[] childKeys) {
        super(context, null, groupLayout, groupFrom, groupTo, groupCheckBox, childLayout, childFrom, childTo, childCheckBox, childCheckBoxes, "produkt_option_id", childKeys);

        this.mode = 1;
        this.fragment = fragment;
    }
}
