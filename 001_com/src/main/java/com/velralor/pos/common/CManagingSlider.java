package com.velralor.pos.common;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;

import com.velralor.pos.R;
import com.velralor.pos.guihelper.MyFragmentActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * The order screen's slide-in order list. In a layout with a handle (R.id.handle) the handle button
 * opens and closes the list; without one the list is always shown and SliderState stays true.
 * Keeps which order groups were expanded while the list is shown, and asks for a discount when an
 * order line is long-pressed.
 */
public class CManagingSlider {

    public interface onOpenCloseListener {
        void onOpenCloseListener(boolean open);
    }

    public interface onDiscountListener {
        boolean onDiscountListener(long id, int position);
    }

    /** True while the order list is shown. */
    public boolean SliderState;

    private ExpandableListView listView;
    private View handleButton;
    private onOpenCloseListener openCloseListener;
    private final Map<Long, Boolean> expandCollapseStatus = new HashMap<>();

    public CManagingSlider(MyFragmentActivity activity, Fragment fragment, View rootView, View secTaxSwitch,
                           ExpandableListAdapter adapter, onOpenCloseListener openCloseListener,
                           final onDiscountListener discountListener) {
        this.openCloseListener = openCloseListener;
        listView = (ExpandableListView) rootView.findViewById(R.id.Produktliste);
        if (listView != null && adapter != null) {
            listView.setOnGroupExpandListener(groupPosition -> setExpandCollapseStatus(adapter, groupPosition, Boolean.TRUE));
            listView.setOnGroupCollapseListener(groupPosition -> setExpandCollapseStatus(adapter, groupPosition, Boolean.FALSE));
        }
        if (listView != null && discountListener != null) {
            listView.setOnItemLongClickListener((parent, view, flatPos, id) -> {
                long packed = listView.getExpandableListPosition(flatPos);
                if (ExpandableListView.getPackedPositionType(packed) != ExpandableListView.PACKED_POSITION_TYPE_CHILD)
                    return false;
                return discountListener.onDiscountListener(id, ExpandableListView.getPackedPositionGroup(packed));
            });
        }
        View handle = rootView.findViewById(R.id.handle);
        if (handle == null) {
            SliderState = true;
            return;
        }
        View button = rootView.findViewById(R.id.handle_button);
        handleButton = button != null ? button : handle;
        handleButton.setOnClickListener(v -> {
            if (SliderState) CloseSlider();
            else OpenSlider();
        });
        SliderState = false;
        if (listView != null) listView.setVisibility(View.GONE);
    }

    public void OpenSlider() {
        if (SliderState || handleButton == null) return;
        SliderState = true;
        if (listView != null) listView.setVisibility(View.VISIBLE);
        if (openCloseListener != null) openCloseListener.onOpenCloseListener(true);
    }

    /** Hides the order list; without a handle the list always stays shown. */
    public void CloseSlider() {
        if (!SliderState || handleButton == null) return;
        SliderState = false;
        if (listView != null) listView.setVisibility(View.GONE);
        if (openCloseListener != null) openCloseListener.onOpenCloseListener(false);
    }

    /** Expands every group of the order list, animated when asked, and records them as expanded. */
    public void ExpandLV(boolean animate) {
        if (listView == null || listView.getExpandableListAdapter() == null) return;
        ExpandableListAdapter adapter = listView.getExpandableListAdapter();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            listView.expandGroup(i, animate);
            setExpandCollapseStatus(adapter, i, Boolean.TRUE);
        }
    }

    /** The recorded state of the group at position: TRUE expanded, FALSE collapsed, null unknown. */
    public Boolean getExpandCollapseStatus(ExpandableListAdapter adapter, int groupPosition) {
        return expandCollapseStatus.get(adapter.getGroupId(groupPosition));
    }

    public void setExpandCollapseStatus(ExpandableListAdapter adapter, int groupPosition, Boolean expanded) {
        expandCollapseStatus.put(adapter.getGroupId(groupPosition), expanded);
    }

    public void clearExpandCollapseStatus() {
        expandCollapseStatus.clear();
    }

    public void destroy() {
        if (handleButton != null) handleButton.setOnClickListener(null);
        if (listView != null) {
            listView.setOnItemLongClickListener(null);
            listView.setOnGroupExpandListener(null);
            listView.setOnGroupCollapseListener(null);
        }
        handleButton = null;
        listView = null;
        openCloseListener = null;
        expandCollapseStatus.clear();
    }
}
