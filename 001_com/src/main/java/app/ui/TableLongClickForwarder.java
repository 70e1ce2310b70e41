/*
 * Forwards a table button long click to the hosting Tische activity and reports it as consumed.
 * With no activity attached, it returns false so the click stays unhandled.
 */
package app.ui;

import com.velralor.pos.gui.Tische;
import com.velralor.pos.guihelper.TableButton;
import com.velralor.pos.guihelper.TableSubButton;

public final class TableLongClickForwarder implements TableButton.onIntTableLongClickListener {
    public final TableButtonsFragment owner;
    public TableLongClickForwarder(TableButtonsFragment owner) {
        this.owner = owner;
    }
    @Override
    public final boolean onIntTableLongClick(TableSubButton button) {
        Tische host = (Tische) owner.getActivity();
        if (host != null) {
            host.onTableLongClick(button);
            return true;
        }
        return false;
    }
}
