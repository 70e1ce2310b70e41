/*
 * Supplies the checked items and the total of the payment-cancel screen to the product list
 * rotation helper. getData walks every group of the adapter and emits one map per fully checked
 * group, or one summed map for the checked children of a partly checked group. Prices in both
 * kinds of map are scaled by the discount, and getSum applies the same percentage to the subtotal.
 */
package app.ui;

import android.database.Cursor;

import com.velralor.pos.common.CRabatteInfo;
import com.velralor.pos.common.PreisRunden;
import com.velralor.pos.guihelper.ProduktListeRotationHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class RotationDataProvider implements ProduktListeRotationHelper.onProduktListeRotationHelperRootActivityListener {
    public final PaymentCancelFragment owner;

    public RotationDataProvider(PaymentCancelFragment paymentCancelFragment) {
        this.owner = paymentCancelFragment;
    }

    @Override
    public final List<HashMap<String, String>> getData() {
        float factor;
        ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
        CRabatteInfo cRabatteInfo = this.owner.rabattinfo;
        if (cRabatteInfo != null) {
            // Wert is a percentage: a value of 10 gives a factor of 0.9, so a price of 20.00 is
            // shown as 18.00.
            factor = (100.0f - cRabatteInfo.Wert) / 100.0f;
        } else {
            factor = 1.0f;
        }
        int group = 0;
        while (group < this.owner.adapter.getGroupCount()) {
            // Status 1: the whole group is one entry; status 0: only its checked children are summed
            if (this.owner.adapter.getGroupCheckStatus(group) == 1) {
                Cursor cursor = this.owner.adapter.getGroup(group);
                HashMap<String, String> groupEntry = new HashMap<String, String>();
                groupEntry.put("anzahl", cursor.getString(1));
                groupEntry.put("p_name", cursor.getString(2));
                groupEntry.put("p_preis", PreisRunden.PRunden(cursor.getFloat(4) * factor));
                arrayList.add(groupEntry);
            } else if (this.owner.adapter.getGroupCheckStatus(group) == 0) {
                // The name comes from the last checked child. Example: checked children priced
                // 2.50 and 3.00 give count 2 and sum 5.50.
                String name = "";
                int count = 0;
                float sum = 0.0f;
                for (int child = 0; child < this.owner.adapter.getChildrenCount(group); ++child) {
                    if (this.owner.adapter.getChildCheckStatus(group, child) != 1) continue;
                    Cursor cursor = this.owner.adapter.getChild(group, child);
                    ++count;
                    name = cursor.getString(1);
                    sum += cursor.getFloat(2);
                }
                if (count > 0) {
                    HashMap<String, String> childEntry = new HashMap<String, String>();
                    childEntry.put("anzahl", String.valueOf(count));
                    childEntry.put("p_name", name);
                    childEntry.put("p_preis", PreisRunden.PRunden(sum * factor));
                    arrayList.add(childEntry);
                }
            }
            ++group;
        }
        // An empty result is returned as null instead of an empty list.
        if (arrayList.size() > 0) {
            return arrayList;
        }
        return null;
    }

    @Override
    public final float getSum() {
        CRabatteInfo cRabatteInfo = this.owner.rabattinfo;
        if (cRabatteInfo != null) {
            // Uses the same percentage as getData: Wert 25 and a subtotal of 40 yield 30.
            return (100.0f - cRabatteInfo.Wert) * this.owner.subtotal / 100.0f;
        }
        return this.owner.subtotal;
    }
}
