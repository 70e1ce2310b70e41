/*
 * For each group row, reads the amount, type id, payment name and date columns of the cursor's
 * current row and fills the row's views from them, using colours and a setting held by the owning
 * CashbookFragment. The sign of the amount chooses between two label tables, each reached through
 * its own id-to-index map, so both pairs must be filled before binding. The first two steps each
 * run in their own try block, so a failure in either one leaves the later steps running. The date
 * step moves the cursor to the previous row to compare dates.
 */
package app.transport;

import android.database.Cursor;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import app.ui.CashbookFragment;

import com.velralor.pos.R;
import com.velralor.pos.guihelper.onGroupBindlistener;

import java.text.DateFormat;
import java.text.Format;

/**
 * Binds a cash book group row: amount colour, payment type name, payment method name and the date
 * header of the first row of each day.
 */
public final class PaymentRowBinder
implements onGroupBindlistener
{
    /**
     * Supplies the amount colours and the flag that allows a payment method name to be shown; it
     * must be set before the first bind.
     */
    public CashbookFragment fragment;
    /** Names and value-to-position map of the payout types (negative amounts). */
    public String[] payTypes;
    /**
     * Maps a type id from column 12 to an index into payTypes; an id missing from the map gives 0,
     * which selects the first name.
     */
    public SparseIntArray payTypeMappingAM;
    /** Names and value-to-position map of the other types. */
    public String[] payTypeNames;
    public SparseIntArray payTypeMappingNAM;

    @Override
    public void onGroupBind(Cursor cursor, View view, int groupPosition)
    {
        CashbookFragment cashbook = this.fragment;
        boolean isNegative = false;
        int i2 = 0;
        // isNegative is true for a negative amount in column 2. It selects both the text color and
        // which label table and id map are used.
        if (cursor.getDouble(2) < 0.0D)
        {
            isNegative = true;
        } else {
            isNegative = false;
        }
        // A type id of zero or less shows an empty type label.
        int typeId = cursor.getInt(12);
        // Any exception in this block, such as an index outside a name table, is swallowed, and
        // the rest of the block is skipped.
        try
        {
            View amountView = view.findViewById(2131361897);
            if (amountView != null) {
                if (isNegative) {
                    ((TextView) amountView).setTextColor(cashbook.colorNegative);
                } else {
                    ((TextView) amountView).setTextColor(cashbook.colorPositive);
                }
            }
            TextView typeView = (TextView) view.findViewById(2131361898);
            if (typeId > 0) {
                if (isNegative) {
                    typeView.setText(this.payTypes[this.payTypeMappingAM.get(typeId)]);
                } else {
                    typeView.setText(this.payTypeNames[this.payTypeMappingNAM.get(typeId)]);
                }
            } else {
                typeView.setText("");
            }
        }
        catch (Exception e){}
        try
        {
            TextView paymentNameView = (TextView)view.findViewById(2131361889);
            if (paymentNameView != null) {
                if (cashbook.otherPaymentAllowed)
                {
                    // The column is looked up by name, so a cursor without it leaves the payment
                    // name hidden.
                    i2 = cursor.getColumnIndex("bezahlart_name");
                    String paymentName;
                    if (i2 >= 0)
                    {
                        paymentName = cursor.getString(i2);
                    }
                    else
                    {
                        paymentName = null;
                    }
                    if ((paymentName != null) && (paymentName.length() > 0))
                    {
                        i2 = 1;
                        paymentNameView.setText(paymentName);
                    }
                    else
                    {
                        i2 = 0;
                    }
                }
                else
                {
                    i2 = 0;
                }
            }
            // i2 also serves as the visibility flag: it is 1 only when the setting allows a name
            // and a non-empty name was found.
            if (i2 != 0) {
                paymentNameView.setVisibility(View.VISIBLE);
            } else {
                paymentNameView.setVisibility(View.GONE);
            }
        }
        catch (Exception e){}
        cashbook.getClass();
        Object dateFormat = DateFormat.getDateInstance();
        TextView tv = (TextView) view.findViewById(2131361892);
        long dateMillis;
        // the date header is shown only for the first row of each date
        if ((dateMillis = cursor.getLong(8)) >= 0L)
        {
            // With no previous row, this is the first row and always gets a header; otherwise the
            // header shows only when the previous row's date differs, so for dates D, D, E the
            // first and third rows get headers.
            if (!cursor.moveToPrevious())
            {
                tv.setVisibility(View.VISIBLE);
                // A date of 0 shows the fixed string resource in place of a formatted date.
                if (dateMillis == 0L) {
                    tv.setText(R.string.txt_Rechnungen_aktuelle);
                } else {
                    tv.setText(((Format)dateFormat).format(Long.valueOf(dateMillis)));
                }
            }
            else if (dateMillis != cursor.getLong(8))
            {
                tv.setVisibility(View.VISIBLE);
                if (dateMillis == 0L) {
                    tv.setText(R.string.txt_Rechnungen_aktuelle);
                } else {
                    tv.setText(((Format)dateFormat).format(Long.valueOf(dateMillis)));
                }
            }
            else
            {
                tv.setVisibility(View.GONE);
            }
        }
        else {
            tv.setVisibility(View.GONE);
        }
    }
    
}
