package com.velralor.pos.kds.presentation.viewmodel

import com.velralor.pos.kds.data.model.UndoEntry
import com.velralor.pos.kds.data.repositoryimp.KitchenOrderRepositoryImpl

/**
 * Applies the stored changes of a DialogApply undo entry and reloads the kitchen orders.
 */
internal class UndoDialogApplyAction(
    private val entry: UndoEntry,
    private val model: AusgabestelleViewModel,
) {
    suspend fun run() {
        // Any entry other than DialogApply throws ClassCastException here.
        val dialogEntry = entry as UndoEntry.DialogApply
        for ((orderId, changes) in dialogEntry.changesByOrder) {
            // Empty lists come from orders that had no items in the bulk snapshot.
            if (changes.isEmpty()) continue
            model.markKitchenItemsDone.updateChanges(orderId, changes)
        }
        (model.refreshKitchenOrders.repository as KitchenOrderRepositoryImpl).reloadOrders()
    }
}
