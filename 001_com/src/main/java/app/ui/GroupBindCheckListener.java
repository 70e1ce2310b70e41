/*
 * Pairs with ChildCheckListener2 to serve the first table of a TableTransferFragment. Child
 * checkbox clicks update the first adapter's group check, select-all box and move-to-second
 * button. Group rows are bound against secondSelection.
 */
package app.ui;

import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;

import com.velralor.pos.guihelper.onChildCheckBoxClicklistener;
import com.velralor.pos.guihelper.onGroupBindlistener;

public final class GroupBindCheckListener implements onGroupBindlistener, onChildCheckBoxClicklistener {

    public final TableTransferFragment owner;

    public GroupBindCheckListener(TableTransferFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onChildCheckBoxClick(CheckBox checkBox, int groupPosition, int childPosition, boolean isChecked) {
        TableTransferFragment host = this.owner;

        TableTransferFragment.updateGroupCheck(host, host.firstAdapter, groupPosition, isChecked);
        TableTransferFragment.updateSelectAll(host, host.firstAdapter, host.firstSelectAll, isChecked);

        // A disabled checkbox passes false to updateMoveButton whatever its checked state, so the
        // move-to-second button does not follow it.
        if (!checkBox.isEnabled()) {
            TableTransferFragment.updateMoveButton(host.firstAdapter, host.moveToSecondButton, false, host.firstSelectAll);
        } else {
            TableTransferFragment.updateMoveButton(host.firstAdapter, host.moveToSecondButton, isChecked, host.firstSelectAll);
        }
    }

    @Override
    public void onGroupBind(Cursor cursor, View view, int groupPosition) {
        TableTransferFragment host = this.owner;

        // The two resource ids are handed to bindGroupRow unchanged, together with
        // secondSelection, which marks the groups to be treated as taken.
        TableTransferFragment.bindGroupRow(host, cursor, host.secondSelection, view, groupPosition, 2131362057, 2131362058);
    }
}
