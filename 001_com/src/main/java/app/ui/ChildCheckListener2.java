/*
 * Handles rows and clicks for two expandable tables in a TableTransferFragment and keeps all of
 * its state in that fragment. Child rows are bound through the first adapter, and child checkbox
 * clicks update the group check, select-all box and move-to-first button of the second adapter.
 * Group checkbox clicks act on the first adapter and are refused for groups that firstSelection
 * marks. GroupCheckListener handles the same events the other way round.
 */
package app.ui;

import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.velralor.pos.guihelper.onChildBindlistener;
import com.velralor.pos.guihelper.onChildCheckBoxClicklistener;
import com.velralor.pos.guihelper.onGroupCheckBoxClicklistener;

import app.toast.ToastHelper;

public final class ChildCheckListener2 implements onChildCheckBoxClicklistener, onGroupCheckBoxClicklistener, onChildBindlistener {

    public final TableTransferFragment owner;

    public ChildCheckListener2(TableTransferFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onChildBind(Cursor cursor, View view, int position, int childPosition) {
        TableTransferFragment host = this.owner;

        // The host and the first adapter are passed on, so bindChildRow can reach both the
        // fragment and the adapter that owns the row.
        TableTransferFragment.bindChildRow(host, host.firstAdapter, view, position, cursor, childPosition);
    }

    @Override
    public void onChildCheckBoxClick(CheckBox checkBox, int groupPosition, int childPosition, boolean isChecked) {
        TableTransferFragment host = this.owner;

        TableTransferFragment.updateGroupCheck(host, host.secondAdapter, groupPosition, isChecked);
        TableTransferFragment.updateSelectAll(host, host.secondAdapter, host.secondSelectAll, isChecked);
        // A disabled checkbox always passes false to updateMoveButton, so the button does not
        // follow a check on a child that cannot be moved.
        if (!checkBox.isEnabled()) {
            TableTransferFragment.updateMoveButton(host.secondAdapter, host.moveToFirstButton, false, host.secondSelectAll);
        } else {
            TableTransferFragment.updateMoveButton(host.secondAdapter, host.moveToFirstButton, isChecked, host.secondSelectAll);
        }
    }

    @Override
    public void onGroupCheckBoxClick(CheckBox checkBox, int groupPosition, boolean isChecked) {
        TableTransferFragment host = this.owner;
        // A group marked in firstSelection is forced back to status 0 and a toast is shown; its
        // children, the select-all box and the move button are left as they are.
        if (host.firstSelection.get(groupPosition)) {
            host.firstAdapter.putGroupCheckStatus(checkBox, groupPosition, 0);
            final Toast toast = ToastHelper.makeTextFromString(host.activity, host.getResources().getString(2131953235), Toast.LENGTH_SHORT);
            toast.show();
        } else {
            // Otherwise the status is stored as 1 or 0, and every child is set to match before
            // select-all and the move-to-second button are recomputed.
            host.firstAdapter.putGroupCheckStatus(checkBox, groupPosition, isChecked ? 1 : 0);
            TableTransferFragment.setChildrenChecked(host.firstAdapter, groupPosition, isChecked);
            TableTransferFragment.updateSelectAll(host, host.firstAdapter, host.firstSelectAll, isChecked);
            TableTransferFragment.updateMoveButton(host.firstAdapter, host.moveToSecondButton, isChecked, host.firstSelectAll);
        }
    }
}
