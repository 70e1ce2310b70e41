package com.velralor.pos.kds.presentation.viewmodel

import com.velralor.pos.kds.data.model.KitchenItemDoneChange
import com.velralor.pos.kds.data.model.UndoEntry
import kotlinx.coroutines.sync.withLock

/**
 * Called after the undo window expires. Finalizes the bulk done actions
 * by marking the items done and replacing the BulkDone undo entry
 * with a DialogApply entry that reverts them.
 */
internal class BulkDoneTimeoutAction(
    private val snapshot: BulkDoneSnapshot,
    private val model: AusgabestelleViewModel,
) {
    suspend fun run() {
        for ((orderId, itemIds) in snapshot.itemsByOrder) {
            // Orders with no items skip the write but still get an empty entry in finalDraft.
            if (itemIds.isEmpty()) continue
            val change = listOf(KitchenItemDoneChange(id = itemIds, isDone = true))
            model.markKitchenItemsDone.updateChanges(orderId, change)
        }

        // The undo draft inverts the bulk change by setting the same item IDs to done = false.
        val finalDraft = snapshot.itemsByOrder.mapValues { (_, itemIds) ->
            if (itemIds.isEmpty()) emptyList()
            else listOf(KitchenItemDoneChange(id = itemIds, isDone = false))
        }

        model.undoMutex.withLock {
            // If no BulkDone entry with an equal snapshot remains, nothing is removed, but the
            // DialogApply entry is still added.
            val bulkIndex = model.undoStack.indexOfLast {
                it is UndoEntry.BulkDone && it.snapshot == snapshot
            }
            if (bulkIndex >= 0) model.undoStack.removeAt(bulkIndex)
            // Dropping the oldest entries first keeps the stack at 50 or fewer after the add.
            while (model.undoStack.size >= 50) {
                model.undoStack.removeAt(0)
            }
            model.undoStack.add(UndoEntry.DialogApply(finalDraft))
            model.updateCanUndoFlag()
        }
    }
}
