/*
 * Adapts a popup-menu click into a call to the static CManagingSlider$3.onItemTouchMenuItemClick.
 * The slider, item id, group id and activity are fixed when the listener is built, and the handler
 * receives them together with the tapped MenuItem.
 */
package com.velralor.pos.common;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.velralor.pos.guihelper.MyFragmentActivity;

public final class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    public final CManagingSlider$3 slider;
    public final long itemId;
    public final long groupId;
    public final MyFragmentActivity activity;

    /**
     * The arguments come in the order slider, item id, activity, group id, which is not the order
     * passed on to the handler, so callers must follow this order.
     */
    public MenuItemClickListener(CManagingSlider$3 slider, long itemId, MyFragmentActivity activity, long groupId) {
        this.slider = slider;
        this.itemId = itemId;
        this.groupId = groupId;
        this.activity = activity;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        // Returns the handler's result unchanged, and PopupMenu treats true as the click having
        // been handled.
        return CManagingSlider$3.onItemTouchMenuItemClick(this.slider, this.itemId, this.groupId, this.activity, item);
    }
}
