/*
 * Bridges two callbacks to a ReceiptsFragment: a value chosen in a dialog is handed to
 * ReceiptsFragment.dismissDialog, and group checkbox clicks are recorded in bonAdapter as 1 for
 * checked and 0 for unchecked.
 */
package app.ui;

import android.widget.CheckBox;

import app.dialogs.ValueCallback;

import com.velralor.pos.guihelper.onGroupCheckBoxClicklistener;

public final class GroupCheckBoxListener implements ValueCallback, onGroupCheckBoxClicklistener {
		public final ReceiptsFragment owner;

		public GroupCheckBoxListener(ReceiptsFragment owner) {
			this.owner = owner;
		}

		@Override
		public void onValueSelected(String value) {
			ReceiptsFragment.dismissDialog(this.owner, value);
		}

		@Override
		public void onGroupCheckBoxClick(CheckBox checkBox, int groupPosition, boolean isChecked) {
			this.owner.bonAdapter.putGroupCheckStatus(checkBox, groupPosition, isChecked ? 1 : 0);
			// Checking a group here also empties receiptAdapter's checked groups and redraws that
			// list, so a new check in bonAdapter drops any checks held in receiptAdapter;
			// unchecking leaves receiptAdapter alone.
			if (isChecked && this.owner.receiptAdapter.mCheckedGroups != null && this.owner.receiptAdapter.mCheckedGroups.size() > 0) {
				this.owner.receiptAdapter.mCheckedGroups.clear();
				this.owner.receiptAdapter.notifyDataSetChanged();
			}

		}
	}
