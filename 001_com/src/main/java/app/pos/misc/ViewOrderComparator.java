/*
 * One comparator with two behaviours, picked by mode. Mode 0 sorts CPrinterProductEntry objects by
 * the rank that the source map gives their mGangId. Any other mode sorts MaterialButtons, with
 * source holding their toggle group. The source must match the mode, or the casts throw
 * ClassCastException.
 */
package app.pos.misc;

import android.view.ViewGroup;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.velralor.pos.common.CPrinterProductEntry;

import java.util.Comparator;
import java.util.Map;

public final class ViewOrderComparator implements Comparator {
    /**
     * 0 selects the entry ordering; every other value selects the button ordering.
     */
    public final int mode;
    public final Object source;

    public ViewOrderComparator(Object obj, int i) {
        this.mode = i;
        this.source = obj;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        switch (this.mode) {
            case 0:
                CPrinterProductEntry cPrinterProductEntry = (CPrinterProductEntry) obj;
                CPrinterProductEntry cPrinterProductEntry2 = (CPrinterProductEntry) obj2;
                Long l = cPrinterProductEntry.mGangId;
                // Entries whose id has no rank in the map get Integer.MAX_VALUE and sink to the
                // end. For example, with {5→0, 7→1}, ids 7, 9, 5 sort as 5, 7, 9, and two unranked
                // entries tie.
                Map<Long, Integer> map = (Map) this.source;
                Integer num = map.get(l);
                Integer num2 = map.get(cPrinterProductEntry2.mGangId);
                if (num == null) {
                    num = Integer.MAX_VALUE;
                }
                if (num2 == null) {
                    num2 = Integer.MAX_VALUE;
                }
                return num.compareTo(num2);
            default:
                MaterialButton materialButton = (MaterialButton) obj;
                MaterialButton materialButton2 = (MaterialButton) obj2;
                // Buttons order by checked state first, then by pressed state, with false before true for
                // both. Ties fall back to child index within the group.
                int compareTo = Boolean.valueOf(materialButton.isChecked()).compareTo(Boolean.valueOf(materialButton2.isChecked()));
                if (compareTo == 0) {
                    compareTo = Boolean.valueOf(materialButton.isPressed()).compareTo(Boolean.valueOf(materialButton2.isPressed()));
                    if (compareTo == 0) {
                        // indexOfChild returns -1 for a button that is not a child of this group,
                        // so such a button sorts before every child.
                        ViewGroup materialButtonToggleGroup = (MaterialButtonToggleGroup) this.source;
                        return Integer.valueOf(materialButtonToggleGroup.indexOfChild(materialButton)).compareTo(Integer.valueOf(materialButtonToggleGroup.indexOfChild(materialButton2)));
                    }
                }
                return compareTo;
        }
    }
}
