/*
 * Keeps one BulkUndoAction reference, assigned once at construction and never replaced.
 */
package components;

import com.velralor.pos.kds.presentation.view.BulkUndoAction;

public final class StateHolder {
    public final BulkUndoAction state;

    public StateHolder(BulkUndoAction state) {
        this.state = state;
    }
}
