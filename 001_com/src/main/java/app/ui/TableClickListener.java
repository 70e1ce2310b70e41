/*
 * Forwards a table sub-button click to the owner's hosting Tische activity. Nothing happens when
 * the owner is detached and getActivity returns null.
 */
package app.ui;

import com.velralor.pos.gui.Tische;
import com.velralor.pos.guihelper.TableButton;
import com.velralor.pos.guihelper.TableSubButton;

public final class TableClickListener implements TableButton.onIntTableClickListener {
    public final TischeButtonsFragment owner;
    public TableClickListener(TischeButtonsFragment owner) { this.owner = owner; }
    @Override public final void onIntTableClick(TableSubButton btn) {
        OrderItemCallback host = (OrderItemCallback) owner.getActivity();
        if (host != null) ((Tische) host).onTableClick(btn);
    }
}
