/*
 * Applies the action-bar checkbox state to every group and child row of the fragment's expandable
 * list. It then refreshes the list, the shown subtotal and the rotation sensor sampling.
 */
package app.ui;

import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;

import com.velralor.pos.common.PreisRunden;
import com.velralor.pos.guihelper.MyActionBarCheckBox;
import com.velralor.pos.guihelper.ProduktListeRotationHelper;

public final class MyCheckBoxListener implements MyActionBarCheckBox.OnMyCheckBoxClickListener {
    public final PaymentCancelFragment owner;
    public MyCheckBoxListener(PaymentCancelFragment owner) {
        this.owner = owner;
    }
    @Override
    public final void onMyCheckBoxClick(View v) {
        PaymentCancelFragment fragment = this.owner;
        int isChecked = ((CheckBox) v).isChecked() ? 1 : 0;
        for (int i = 0; i < fragment.adapter.getGroupCount(); i++) {
            fragment.adapter.putGroupCheckStatus(i, isChecked);
            for (int j = 0; j < fragment.adapter.getChildrenCount(i); j++) {
                int isBoxChecked = fragment.adapter.getChildCheckStatus(i, j) != 0 ? 1 : 0;
                // Only children whose state really changes go through updateCheckedItem, which
                // receives column 2 of the row as a float and column 0 as a long. Rows that
                // already match are not updated again.
                if (isBoxChecked != isChecked) {
                    Cursor child = fragment.adapter.getChild(i, j);
                    fragment.updateCheckedItem(child, isChecked != 0, child.getFloat(2), child.getLong(0));
                }
                fragment.adapter.putChildCheckStatus(i, j, isChecked);
            }
        }
        fragment.adapter.notifyDataSetChanged(false);
        // The subtotal is read after the loop, so it includes any change made by
        // updateCheckedItem.
        String total = PreisRunden.PRunden(fragment.subtotal);
        fragment.sumSwitcher.setText(total);
        ProduktListeRotationHelper produktListeRotationHelper = fragment.mSensorHelper;
        if (produktListeRotationHelper != null)
            if (isChecked != 0) {
                produktListeRotationHelper.startSensorSampling();
            } else
                produktListeRotationHelper.stopSensorSampling();
    }
}
