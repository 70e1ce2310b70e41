/*
 * Turns a tap on a child row of an expandable list into a click on that row's check box, so the
 * check box's own listener does the selection work. The mode picks which fragment the listener
 * serves. Modes 0 and 1 treat it as a TableTransferFragment, and any other mode treats it as a
 * PaymentCancelFragment, where the toggle is skipped while its ansichtart is 2. Every path returns
 * true, which marks the click as handled.
 */
package app.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;
import com.velralor.pos.R;

/**
 * Handles child item clicks in the expandable lists of the table transfer and payment cancel
 * fragments by toggling the row's check box.
 */
public final class ChildClickListener implements ExpandableListView.OnChildClickListener {
    public final int mode;
    public final Fragment fragment;

    public ChildClickListener(Fragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }
    @Override
    public final boolean onChildClick(ExpandableListView view, View item, int groupPos, int childPos, long id) {
        switch (this.mode) {
            case 0:
                TableTransferFragment fragment = (TableTransferFragment) this.fragment;
                // A row without this check box is tolerated: nothing is toggled, but the click
                // still counts as handled.
                CheckBox item2 = (CheckBox) item.findViewById(2131362065);
                if (item2 != null) {
                    item2.performClick();
                }
                return true;
            case 1:
                TableTransferFragment fragment2 = (TableTransferFragment) this.fragment;
                CheckBox item3 = (CheckBox) item.findViewById(2131362065);
                if (item3 != null) {
                    item3.performClick();
                }
                return true;
            default:
                if (((PaymentCancelFragment) this.fragment).ansichtart != 2) {
                    CheckBox item4 = (CheckBox) item.findViewById(R.id.Bezahl_ChildCheckbox);
                    if (item4 != null) {
                        item4.performClick();
                    }
                }
                return true;
        }
    }
}
