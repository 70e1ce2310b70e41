/*
 * Forwards a long press on a table sub-button to the owner's Tische activity and consumes it. When
 * the owner has no activity, it returns false, so the press is not consumed.
 */
package app.ui;

import com.velralor.pos.gui.Tische;
import com.velralor.pos.guihelper.TableButton;
import com.velralor.pos.guihelper.TableSubButton;

public final class TableLongClickListener implements TableButton.onIntTableLongClickListener {
    public final TischeButtonsFragment owner;
    public TableLongClickListener(TischeButtonsFragment owner) { this.owner = owner; }
    @Override public final boolean onIntTableLongClick(TableSubButton btn) {
        Tische host = (Tische) owner.getActivity();
        if (host != null) {
            host.onTableLongClick(btn);
            return true;
        }
        return false;
    }
}
