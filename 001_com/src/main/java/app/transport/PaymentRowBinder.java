package app.transport;

import android.database.Cursor;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import app.ui.CashbookFragment;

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
    public CashbookFragment fragment;
    /** Names and value-to-position map of the payout types (negative amounts). */
    public String[] payTypes;
    public SparseIntArray payTypeMappingAM;
    /** Names and value-to-position map of the other types. */
    public String[] payTypeNames;
    public SparseIntArray payTypeMappingNAM;

    @Override
    public void onGroupBind(Cursor paramCursor, View paramView, int paramInt)
    {
        CashbookFragment o = this.fragment;
        boolean bool3 = false;
        int i2 = 0;
        // bool3 is true for a negative amount in column 2. It selects both the text color and
        // which label table and id map are used.
        if (paramCursor.getDouble(2) < 0.0D)
        {
            bool3 = true;
        } else {
            bool3 = false;
        }
        int i3 = paramCursor.getInt(12);
        try
        {
            View localView1 = paramView.findViewById(2131361897);
            if (localView1 != null) {
                if (bool3) {
                    ((TextView) localView1).setTextColor(o.colorPositive);
                } else {
                    ((TextView) localView1).setTextColor(o.colorNegative);
                }
            }
            TextView localView2 = (TextView) paramView.findViewById(2131361898);
            // Column 12 holds a type id, and 0 or less shows empty text. SparseIntArray.get
            // returns 0 for an unknown id, so such a row shows the first label.
            if (i3 > 0) {
                if (bool3) {
                    localView2.setText(this.payTypes[this.payTypeMappingAM.get(i3)]);
                } else {
                    localView2.setText(this.payTypeNames[this.payTypeMappingNAM.get(i3)]);
                }
            } else {
                localView2.setText("");
            }
        }
        catch (Exception e){}
        try
        {
            TextView localView5 = (TextView)paramView.findViewById(2131361889);
            if (localView5 != null) {
                if (o.otherPaymentAllowed)
                {
                    // getColumnIndex returns -1 when the query has no such column, and that is
                    // treated as no name.
                    i2 = paramCursor.getColumnIndex("bezahlart_name");
                    String paymentName;
                    if (i2 >= 0)
                    {
                        paymentName = paramCursor.getString(i2);
                    }
                    else
                    {
                        paymentName = null;
                    }
                    if ((paymentName != null) && (paymentName.length() > 0))
                    {
                        i2 = 1;
                        localView5.setText(paymentName);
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
            // i2 is reused here as a flag. The view is visible only when other payments are
            // allowed and the name is non-empty.
            if (i2 != 0) {
                localView5.setVisibility(View.VISIBLE);
            } else {
                localView5.setVisibility(View.GONE);
            }
        }
        catch (Exception e){}
        o.getClass();
        Object localObject = DateFormat.getDateInstance();
        TextView tv = (TextView) paramView.findViewById(2131361892);
        long l;
        // the date header is shown only for the first row of each date
        if ((l = paramCursor.getLong(8)) >= 0L)
        {
            // moveToPrevious returns false on the first row, so the header is always shown there.
            // Otherwise the date is compared with the previous row's date.
            if (!paramCursor.moveToPrevious())
            {
                tv.setVisibility(View.VISIBLE);
                // A date of 0 shows a fixed string resource instead of a formatted date. A
                // negative date hides the header.
                if (l == 0L) {
                    tv.setText(2131953163);
                } else {
                    tv.setText(((Format)localObject).format(Long.valueOf(l)));
                }
            }
            else if (l != paramCursor.getLong(8))
            {
                tv.setVisibility(View.VISIBLE);
                if (l == 0L) {
                    tv.setText(2131953163);
                } else {
                    tv.setText(((Format)localObject).format(Long.valueOf(l)));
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
