package app.transport;

import android.database.Cursor;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import app.ui.CashbookFragment;

import com.velralor.pos.guihelper.onGroupBindlistener;

import events.PayloadEncoding;
import events.PayloadEvent;
import events.PayloadTransformer;
import events.ScheduleCallback;
import scheduling.DefaultEventScheduler;
import scheduling.ScheduleTask;

import java.text.DateFormat;
import java.text.Format;
import java.util.HashMap;

/**
 * The untyped fields are read differently by each method. upload casts them to transport parts,
 * while onGroupBind casts them to a fragment, label arrays and id maps. An instance therefore only
 * works for the use it was filled for.
 */
public final class PaymentRowBinder
implements onGroupBindlistener
{
    public Object backendName;
    public Object factory;
    public Object priority;
    public Object target;
    public Object transformer;
    
    /**
     * Builds a record stamped with wall-clock and uptime values and hands storing to the
     * background executor. It returns before the task runs.
     */
    public void upload(PayloadEvent event, ScheduleCallback callback)
    {
        FocusTouchListener touchListener = (DialogActionListener)this.target;
        String str = (String)this.backendName;
        PayloadTransformer transformer = (PayloadTransformer)this.transformer;
        // A missing transformer fails here on the caller's thread, before any record is built.
        if(transformer == null)
            throw new NullPointerException("Null transformer");
        PayloadEncoding priority = (PayloadEncoding)this.priority;
        TransportRuntime runtime = (TransportRuntime)this.factory;
        
        // The context takes the event's priority rather than the one held by the target.
        DialogActionListener runtimeContext = touchListener.withPriority(event.priority);
        RecordBuilder builder = new RecordBuilder();
        builder.metadata = new HashMap();
        builder.eventMillis = runtime.wallClock.getTime();
        builder.uptimeMillis = runtime.monotonicClock.getTime();
        builder.transportName = str;
        builder.encodedPayload = new LicenseChangeListener(priority, (byte[])transformer.apply(event.payload));
        builder.code = null;
        
        AuthenticationDialog authenticationDialog = builder.build();
        DefaultEventScheduler executor = (DefaultEventScheduler)runtime.executor;
        ScheduleTask task = new ScheduleTask(0, executor, runtimeContext, callback, authenticationDialog);
        executor.backgroundExecutor.execute(task);
    }
    
    @Override
    public void onGroupBind(Cursor paramCursor, View paramView, int paramInt)
    {
        CashbookFragment o = (CashbookFragment)this.factory;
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
                    localView2.setText(((String[]) this.target)[((SparseIntArray) this.backendName).get(i3)]);
                } else {
                    localView2.setText(((String[]) this.priority)[((SparseIntArray) this.transformer).get(i3)]);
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
                localView5.setVisibility(0);
            } else {
                localView5.setVisibility(8);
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
                tv.setVisibility(0);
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
                tv.setVisibility(0);
                if (l == 0L) {
                    tv.setText(2131953163);
                } else {
                    tv.setText(((Format)localObject).format(Long.valueOf(l)));
                }
            }
            else
            {
                tv.setVisibility(8);
            }
        }
        else {
            tv.setVisibility(8);
        }
    }
    
}
