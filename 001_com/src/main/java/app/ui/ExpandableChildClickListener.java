/*
 * Makes a tap anywhere on a product row toggle that row's checkbox. It forwards the tap as a
 * checkbox click, so the checkbox's own click listener handles the change.
 */
package app.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;

import com.velralor.pos.R;

public final class ExpandableChildClickListener implements ExpandableListView.OnChildClickListener {
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Child item mit Checkbox markieren beim klicken
        CheckBox checkBox = (CheckBox) v.findViewById(R.id.produktverwaltung_line_parent_checkbox);
        if (checkBox != null) {
            checkBox.performClick();
        }

        // Returns true to mark the child click as handled.
        return true;
    }
}
