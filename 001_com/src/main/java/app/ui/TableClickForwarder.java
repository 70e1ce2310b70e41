/*
 * Forwards a table button click to the hosting Tische activity, and does nothing when the fragment
 * currently has no activity.
 */
package app.ui;

import com.velralor.pos.gui.Tische;
import com.velralor.pos.guihelper.TableButton;
import com.velralor.pos.guihelper.TableSubButton;

public final class TableClickForwarder implements TableButton.onIntTableClickListener {
    public final TableButtonsFragment owner;
    public TableClickForwarder(TableButtonsFragment owner) {
        this.owner = owner;
    }
    @Override
    public final void onIntTableClick(TableSubButton btn) {
        Tische host = (Tische) owner.getActivity();
        if (host != null)
            host.onTableClick(btn);
    }
}
