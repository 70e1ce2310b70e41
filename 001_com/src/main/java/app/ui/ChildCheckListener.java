/*
 * Keeps the PaymentCancel screen's check marks, displayed subtotal and sensor sampling in step
 * when a single product child row is toggled, and prepares each group header as it is bound.
 * onChildCheckBoxClick reads the child's key and amount from the adapter cursor, hands them to the
 * fragment's updateCheckedItem, then promotes or demotes the group and the all-check box before
 * redrawing the total. onGroupBind shows an order header only where the order number changes while
 * sortieren is 0. It also stores the first bound group view in _tablecolors, so a tutorial is
 * scheduled only while that field is still null.
 */
package app.ui;

import android.database.Cursor;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.tutorial.TapTutorials;
import app.tutorial.ToolbarTapTutorialTask;
import app.tutorial.ToolbarTutorialTask;

import com.velralor.pos.R;
import com.velralor.pos.common.BestellungZeitInfo;
import com.velralor.pos.common.PreisRunden;
import com.velralor.pos.guihelper.MyActionBarCheckBox;
import com.velralor.pos.guihelper.onChildCheckBoxClicklistener;
import com.velralor.pos.guihelper.onGroupBindlistener;

/**
 * Handles product child checkbox click on the PaymentCancel screen.
 * Updates total, manages group/all-check state, touch tutorial, group bind.
 */
public final class ChildCheckListener implements onChildCheckBoxClicklistener,
                                  onGroupBindlistener {

    /**
     * The screen whose adapter, totals and views both callbacks read and change; this listener
     * keeps no state of its own.
     */
    public final PaymentCancelFragment fragment;

    public ChildCheckListener(PaymentCancelFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChildCheckBoxClick(CheckBox checkBox, int groupPosition, int childPosition,
            boolean checked) {
        PaymentCancelFragment fragment = this.fragment;

        // Cursor positioned on the clicked child; column 0 is used as the item key and column 2 as
        // its amount.
        Cursor myCursor = fragment.adapter.getChild(groupPosition, childPosition);
        float amount = myCursor.getFloat(2);
        long childKey = myCursor.getLong(0);
        // The fragment gets the new state with the row's key and amount; the sum text refreshed
        // further down reads fragment.subtotal.
        fragment.updateCheckedItem(myCursor, checked, amount, childKey);
        // Unchecking one child means neither its group nor the whole list can stay fully checked,
        // so both are cleared without any scan.
        if (!checked) {
            fragment.gesamtbox.setChecked(false);
            fragment.adapter.putGroupCheckStatus(groupPosition, 0);
            fragment.adapter.notifyDataSetChanged(false);
        } else {
            boolean checkAll = true;
            // A group counts as complete only if every child status is non-zero; for example
            // statuses 1, 1, 0 leave checkAll false and the group status is not touched.
            for (int i = 0; i < fragment.adapter.getChildrenCount(groupPosition); i++) {
                int childStatus = fragment.adapter.getChildCheckStatus(groupPosition, i);
                boolean groupChecked = (childStatus != 0) ? true : false;
                if (groupChecked == false) {
                    checkAll = false;
                }
            }
            if (checkAll == true) {
                // Only when this group became complete are all groups scanned; if any group status
                // is 0, the all-check box keeps its current state.
                fragment.adapter.putGroupCheckStatus(groupPosition, 1);
                checkAll = true;
                for (int i = 0; i < fragment.adapter.getGroupCount(); i++) {
                    int curstatus = fragment.adapter.getGroupCheckStatus(i);
                    boolean oldchecked = (curstatus != 0) ? true : false;
                    if (oldchecked == false) {
                        checkAll = false;
                    }
                }
                if (checkAll == true) {
                    fragment.gesamtbox.setChecked(true);
                }
            }
            fragment.adapter.notifyDataSetChanged(false);
        }
        // The total is reformatted from fragment.subtotal after every click, whether the child was
        // checked or unchecked.
        fragment.sumSwitcher.setText(PreisRunden.PRunden(fragment.subtotal));
        // Sampling runs while the adapter reports checked children and stops otherwise; with no
        // sensor helper neither call is made.
        if (fragment.mSensorHelper != null && fragment.adapter.getChildsCheckedSummary()) {
            fragment.mSensorHelper.startSensorSampling();
        } else if (fragment.mSensorHelper != null) {
            fragment.mSensorHelper.stopSensorSampling();
        }
    }

    @Override
    public void onGroupBind(Cursor groupCursor, View groupView, int groupPosition) {
        TextView dateView = (TextView) groupView.findViewById(R.id.Bezahl_Bestellung);
        PaymentCancelFragment fragment = this.fragment;
        // Order headers appear only when sortieren is 0; any other sort hides the header on every
        // group.
        if (fragment.sortieren == 0) {
            String distinct = null;
            // Column 5 holds the order number; it is read before moveToPrevious, which moves the
            // cursor to another row.
            long orderNumber = groupCursor.getInt(5);
            // When there is no previous row this group comes first, so its header is shown
            // unconditionally.
            if (!groupCursor.moveToPrevious()) {
                BestellungZeitInfo infoid = fragment.datenbank.BestellungsName(orderNumber);
                dateView.setVisibility(View.VISIBLE);
                distinct = "";
                // Info text is appended in parentheses with line breaks turned into spaces; null
                // or empty info adds nothing, so "A\nB" becomes " (A B)".
                if (infoid.mInfo != null && infoid.mInfo.length() > 0) {
                    distinct = " (" + infoid.mInfo.replace("\n", " ") + ")";
                }
                dateView.setText(fragment.sumtitle + ": " + infoid.mZeit + distinct);
            } else {
                // Compares this group's order number with the previous row's, so consecutive
                // groups of one order share the header shown on the first of them.
                if (orderNumber != groupCursor.getInt(5)) {
                    BestellungZeitInfo infoid = fragment.datenbank.BestellungsName(orderNumber);
                    dateView.setVisibility(View.VISIBLE);
                    distinct = "";
                    if (infoid.mInfo != null && infoid.mInfo.length() > 0) {
                        distinct = " (" + infoid.mInfo.replace("\n", " ") + ")";
                    }
                    dateView.setText(fragment.sumtitle + ": " + infoid.mZeit + distinct);
                } else {
                    dateView.setVisibility(View.GONE);
                }
            }
        } else {
            dateView.setVisibility(View.GONE);
        }
        // _tablecolors acts as a once-flag: the first bound group view is kept as the tutorial
        // anchor and later binds skip this block.
        if (fragment._tablecolors == null) {
            fragment._tablecolors = groupView;
            // ansichtart 1 uses tutorial 5 over the toolbar widgets; otherwise bezahlenzustand 2
            // uses tutorial 6 over the sum view, and any other state shows none.
            if (fragment.ansichtart == 1) {
                FragmentActivity activity = fragment.getActivity();
                View headerView = fragment._tablecolors;
                MyActionBarCheckBox checkAllBox = fragment.gesamtbox;
                TextSwitcher sumSwitcher = fragment.sumSwitcher;
                TextView sumView = fragment.sumView;
                Button cancelButton = fragment.cancelButton;
                Button payButton = fragment.payButton;
                int tutorial = 5;
                if (!TapTutorials.isTutorialShown(activity, tutorial)) {
                    // Posted 500 ms later on a Handler for the calling thread's Looper, and
                    // skipped when TapTutorials reports this tutorial as already shown.
                    new Handler().postDelayed(new ToolbarTapTutorialTask(activity, headerView, checkAllBox, sumSwitcher, sumView, cancelButton, payButton), 500L);
                }
            } else if (fragment.bezahlenzustand == 2) {
                FragmentActivity activity = fragment.getActivity();
                View headerView = fragment._tablecolors;
                int tutorial = 6;
                TextView sumView = fragment.sumView;
                if (!TapTutorials.isTutorialShown(activity, tutorial)) {
                    new Handler().postDelayed(new ToolbarTutorialTask(activity, headerView, sumView, 1), 500L);
                }
            }
        }
    }
}
