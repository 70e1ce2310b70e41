package app.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import com.velralor.pos.R;

/**
 * Handles group row clicks on the PaymentCancel screen. Toggles the group's
 * check box unless the pay mode is 2; the group is never expanded or collapsed.
 */
public final class GroupClickListener implements ExpandableListView.OnGroupClickListener {

    public final PaymentCancelFragment fragment;

    public GroupClickListener(PaymentCancelFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
        // In pay mode 2, the click is consumed without touching the check box.
        if (fragment.ansichtart != 2) {
            CheckBox box = (CheckBox) view.findViewById(R.id.Bezahl_Checkbox);
            if (box != null) {
                box.performClick();
            }
        }
        // Returning true consumes the click, so the list never expands or collapses the group.
        return true;
    }
}
