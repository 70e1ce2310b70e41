/*
 * Keeps receipt and bon selections apart on the Receipts screen and colours each bound receipt
 * group row. Checking a receipt group clears any checked bons, so this path never leaves both
 * lists with selections. onGroupBind then hands the date header to
 * ReceiptsFragment.bindDateHeader.
 */
package app.ui;

import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.velralor.pos.guihelper.onGroupBindlistener;
import com.velralor.pos.guihelper.onGroupCheckBoxClicklistener;

/**
 * Handles group check box clicks and group binding of the receipts list
 * on the Receipts screen.
 */
public final class ReceiptGroupListener implements onGroupCheckBoxClicklistener,
                                onGroupBindlistener {

    public final ReceiptsFragment fragment;

    public ReceiptGroupListener(ReceiptsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGroupCheckBoxClick(CheckBox checkBox, int groupPosition, boolean checked) {
        ReceiptsFragment fragment = this.fragment;
        // Status is stored as 1 or 0 together with the box itself.
        fragment.receiptAdapter.putGroupCheckStatus(checkBox, groupPosition, checked ? 1 : 0);
        // Bons are cleared only on checking and only when some are checked, which avoids a redraw
        // when nothing changes.
        if (checked && fragment.bonAdapter.mCheckedGroups != null
                && fragment.bonAdapter.mCheckedGroups.size() > 0) {
            fragment.bonAdapter.mCheckedGroups.clear();
            fragment.bonAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onGroupBind(Cursor groupCursor, View view, int groupPosition) {
        ReceiptsFragment fragment = this.fragment;
        // Column 14 above zero selects colorNormal; zero or less selects colorHighlight.
        boolean isReceipt = groupCursor.getInt(14) > 0;
        try {
            View enpimButton = view.findViewById(2131361883);
            if (enpimButton != null) {
                if (isReceipt) {
                    ((TextView) enpimButton).setTextColor(fragment.colorNormal);
                } else {
                    ((TextView) enpimButton).setTextColor(fragment.colorHighlight);
                }
            }
        } catch (Exception ignored) {
        }
        // Runs even when the colour step threw, since that exception is swallowed above.
        ReceiptsFragment.bindDateHeader(fragment, groupCursor, view, 2131361877, 11);
    }
}
