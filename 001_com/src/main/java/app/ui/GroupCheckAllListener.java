/*
 * Applies a group checkbox click on the PaymentCancel screen to every child of that group. It
 * keeps the fragment's item records, the all-check box, the displayed subtotal and sensor sampling
 * in step. It also acts as the value callback that removes a closed dialog fragment by its tag.
 */
package app.ui;

import android.database.Cursor;
import android.widget.CheckBox;

import app.dialogs.ValueCallback;

import com.velralor.pos.common.PreisRunden;
import com.velralor.pos.guihelper.onGroupCheckBoxClicklistener;

/**
 * Handles group checkbox clicks on the PaymentCancel screen by checking or
 * unchecking all children of the group, and removes closed dialogs.
 */
public final class GroupCheckAllListener implements onGroupCheckBoxClicklistener, ValueCallback {

    public final PaymentCancelFragment fragment;

    public GroupCheckAllListener(PaymentCancelFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onValueSelected(String tag) {
        // The tag must be non-null because equals is called on it; only "PrintDialog" additionally
        // clears histPrint.
        PaymentCancelFragment.removeFragmentByTag(fragment, tag);
        if (tag.equals("PrintDialog")) {
            fragment.histPrint = null;
        }
    }

    @Override
    public void onGroupCheckBoxClick(CheckBox checkBox, int groupPosition,
            boolean checked) {
        PaymentCancelFragment fragment = this.fragment;

        int childCount = fragment.adapter.getChildrenCount(groupPosition);
        for (int i = 0; i < childCount; i++) {
            int curstatus = fragment.adapter.getChildCheckStatus(groupPosition, i);
            boolean oldchecked = (curstatus != 0) ? true : false;
            // Only children whose state actually changes go to updateCheckedItem, so already
            // matching rows are not recorded twice; the status below is still written for every
            // child.
            if (oldchecked != checked) {
                Cursor myCursor = fragment.adapter.getChild(groupPosition, i);
                float amount = myCursor.getFloat(2);
                long childPosition = myCursor.getLong(0);
                fragment.updateCheckedItem(myCursor, checked, amount, childPosition);
            }
            fragment.adapter.putChildCheckStatus(groupPosition, i, checked ? 1 : 0);
        }
        // Unchecking clears the all-check box at once; checking sets it only when every group
        // status is non-zero.
        if (!checked) {
            fragment.gesamtbox.setChecked(false);
        } else {
            boolean checkAll = true;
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
        fragment.sumSwitcher.setText(PreisRunden.PRunden(fragment.subtotal));
        // Uses getGroupsCheckedSummary here, whereas a single child click tests
        // getChildsCheckedSummary.
        if (fragment.mSensorHelper != null) {
            if (fragment.adapter.getGroupsCheckedSummary()) {
                fragment.mSensorHelper.startSensorSampling();
            } else {
                fragment.mSensorHelper.stopSensorSampling();
            }
        }
    }
}
