package com.velralor.pos.kds.data.model

import com.velralor.pos.kds.presentation.viewmodel.BulkDoneSnapshot

/**
 * Entries of the undo stack.
 */
sealed class UndoEntry {
    /**
     * An undo entry for changes applied through the dialog.
     *
     * @param changesByOrder map of order id to its item done changes
     */
    data class DialogApply(val changesByOrder: Map<Long, List<KitchenItemDoneChange>>) : UndoEntry()

    /**
     * An undo entry for a bulk done action.
     */
    data class BulkDone(val snapshot: BulkDoneSnapshot) : UndoEntry()
}
