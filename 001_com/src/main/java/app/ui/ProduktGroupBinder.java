/*
 * Binds the group rows of the order list and forwards option results to the order fragment. Each
 * bound group can show a heading taken from cursor column 4, and the heading is visible only when
 * that value differs from the row before. The first non-null view bound is stored on the fragment
 * as emptyView and becomes the target of a delayed tap tutorial, which is scheduled only if
 * tutorial 13 has not been shown yet. In pager mode this happens only while the slider state is
 * false, and an extra view from the root layout is passed to the tutorial.
 */
package app.ui;

import android.database.Cursor;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.dialogs.ExportResultCallback;
import app.tutorial.DelayedTutorialRunnable;
import app.tutorial.TapTutorials;

import com.velralor.pos.R;
import com.velralor.pos.common.CProduktNameTyp;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.guihelper.onGroupBindlistener;

public final class ProduktGroupBinder
implements onGroupBindlistener,
ExportResultCallback {
    public final OrderFragment owner;

    public ProduktGroupBinder(OrderFragment orderFragment) {
        this.owner = orderFragment;
    }

    @Override
    public void onResult(String name, long productId, long parentId, long rowId, Float typeValue, Float typeValue2, String extra) {
        // Wraps the two type values into a CProduktNameTyp and opens the option dialog with the
        // application context; the remaining booleans and nulls are passed as constants.
        this.owner.showOptionDialog(this.owner.getActivity().getApplicationContext(), name, productId, parentId, false, extra, rowId, false, null, null, new CProduktNameTyp(typeValue, typeValue2), null);
    }

    @Override
    public void onGroupBind(Cursor cursor, View view, int position) {
        // Show the header of column 4 only where it differs from the previous row
        if (Datenbankzugriff.gangCount > 0) {
            TextView textView = (TextView)view.findViewById(R.id.SpalteGang);
            String header = cursor.getString(4);
            if (header != null) {
                // A false result from moveToPrevious means this is the first row, so the heading
                // is always shown there.
                if (!cursor.moveToPrevious()) {
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(header);
                } else if (!header.equals(cursor.getString(4))) {
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(header);
                } else {
                    textView.setVisibility(View.GONE);
                }
            } else {
                textView.setVisibility(View.GONE);
            }
        }
        boolean hasPager = this.owner.hasPagerFlag;
        if (!hasPager) {
            // emptyView works as a one-time latch: once a view is stored, later binds skip
            // tutorial scheduling entirely.
            if (view != null && this.owner.emptyView == null) {
                this.owner.emptyView = view;
                FragmentActivity activity = this.owner.getActivity();
                View targetView = this.owner.emptyView;
                boolean expand = this.owner.expandCollapseByDefault;
                Button payButton = this.owner.payButton;
                Button quickPayButton = this.owner.quickPayButton;
                Button splitButton = this.owner.splitButton;
                if (!TapTutorials.isTutorialShown(activity, 13)) {
                    // Posted on a Handler for the current thread to run 500 ms later; the null
                    // first argument means no pager view is handed to the tutorial.
                    new Handler().postDelayed(new DelayedTutorialRunnable(null, targetView, payButton, quickPayButton, splitButton, activity, expand), 500L);
                }
            }
        } else if (hasPager && !this.owner.slider.SliderState && view != null && this.owner.emptyView == null) {
            this.owner.emptyView = view;
            // The view found under this numeric id in rootView, possibly null, is passed as the
            // tutorial's first argument.
            View pagerView = this.owner.rootView.findViewById(2131362755);
            FragmentActivity activity = this.owner.getActivity();
            View targetView = this.owner.emptyView;
            boolean expand = this.owner.expandCollapseByDefault;
            Button payButton = this.owner.payButton;
            Button quickPayButton = this.owner.quickPayButton;
            Button splitButton = this.owner.splitButton;
            if (!TapTutorials.isTutorialShown(activity, 13)) {
                new Handler().postDelayed(new DelayedTutorialRunnable(pagerView, targetView, payButton, quickPayButton, splitButton, activity, expand), 500L);
            }
        }
    }
}
