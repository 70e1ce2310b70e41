/*
 * Mirrors ChildCheckListener2 for the second table of a TableTransferFragment and reads and writes
 * only the fragment's fields. Child rows are bound through the second adapter, and group rows are
 * bound against firstSelection with their own pair of view ids. Group checkbox clicks act on the
 * second adapter and are refused for groups that secondSelection marks.
 */
package app.ui;

import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.velralor.pos.guihelper.onChildBindlistener;
import com.velralor.pos.guihelper.onGroupBindlistener;
import com.velralor.pos.guihelper.onGroupCheckBoxClicklistener;

import app.toast.ToastHelper;

public final class GroupCheckListener implements onGroupCheckBoxClicklistener, onChildBindlistener, onGroupBindlistener {

    public final TableTransferFragment owner;

    public GroupCheckListener(TableTransferFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onChildBind(Cursor cursor, View groupView, int position, int parentPosition) {
        TableTransferFragment host = this.owner;

        // The parent position is passed through as the child binder's last argument, so
        // bindChildRow can find the row's group in the second adapter.
        TableTransferFragment.bindChildRow(host, host.secondAdapter, groupView, position, cursor, parentPosition);
    }

    @Override
    public void onGroupBind(Cursor cursor, View view, int position) {
        TableTransferFragment host = this.owner;

        TableTransferFragment.bindGroupRow(host, cursor, host.firstSelection, view, position, 2131362051, 2131362052);
    }

    @Override
    public void onGroupCheckBoxClick(CheckBox checkBox, int groupPosition, boolean isChecked) {
        TableTransferFragment host = owner;
        // A group marked in secondSelection is reset to status 0 and only a toast is shown, so no
        // children, select-all box or move button change.
        if (host.secondSelection.get(groupPosition)) {
            host.secondAdapter.putGroupCheckStatus(checkBox, groupPosition, 0);
            final Toast toast = ToastHelper.makeTextFromString(host.activity, host.getResources().getString(2131953235), Toast.LENGTH_SHORT);
            toast.show();
        } else {
            // Otherwise the status is stored as 1 or 0, every child of the group is set to match,
            // and then the second select-all box and the move-to-first button are recomputed.
            host.secondAdapter.putGroupCheckStatus(checkBox, groupPosition, isChecked ? 1 : 0);
            TableTransferFragment.setChildrenChecked(host.secondAdapter, groupPosition, isChecked);
            TableTransferFragment.updateSelectAll(host, host.secondAdapter, host.secondSelectAll, isChecked);
            TableTransferFragment.updateMoveButton(host.secondAdapter, host.moveToFirstButton, isChecked, host.secondSelectAll);
        }
    }
}
