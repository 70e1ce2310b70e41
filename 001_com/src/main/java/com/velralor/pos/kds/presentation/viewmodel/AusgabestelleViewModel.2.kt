package com.velralor.pos.kds.presentation.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import logging.AppLog
import com.velralor.pos.kds.data.model.KitchenItemDoneChange
import com.velralor.pos.kds.data.model.KitchenOrder
import com.velralor.pos.kds.data.model.UndoEntry
import com.velralor.pos.kds.domain.model.OrderStatus
import com.velralor.pos.kds.domain.usecase.UpdateChangesUseCase
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

@HiltViewModel
class AusgabestelleViewModel @Inject constructor(
    private val markKitchenItemsDone: UpdateChangesUseCase,
    private val ioDispatcher: CoroutineDispatcher
) : ViewModel() {

    private val _uiState = MutableStateFlow(AusgabestelleUiState())
    private val latestKitchenOrders = MutableStateFlow<List<KitchenOrder>>(emptyList())
    private val undoStack = mutableListOf<UndoEntry>()
    private val undoMutex = Mutex()

    /**
     * Applies the dialog's toggles to the UI at once, then sends them to the server. A failed send
     * resets the page instead of rolling back.
     */
    private fun applyDialogChanges() {
        val currentState = _uiState.value
        val order = currentState.selectedOrderForUpdate ?: return
        val dialogSections = currentState.dialogSections.toList()
        val dialogProducts = dialogSections.flatMap { it.orders }
        val dialogSubOrders = dialogProducts.flatMap { it.subOrderItems }
        // Only toggles that differ from their initial state become changes. An item toggled on and
        // back off sends nothing.
        val itemsToMarkDone = dialogSubOrders.filter { !it.initialDone && it.isDone }
        val itemsToMarkUndone = dialogSubOrders.filter { it.initialDone && !it.isDone }

        val changes = buildList {
            itemsToMarkDone.forEach { add(KitchenItemDoneChange(it.id, true)) }
            itemsToMarkUndone.forEach { add(KitchenItemDoneChange(it.id, false)) }
        }

        // Each sub-item's id holds several item ids, so these sets hold every grouped id.
        val itemIdsToMarkDone = itemsToMarkDone.flatMap { it.id }.toSet()
        val itemIdsToMarkUndone = itemsToMarkUndone.flatMap { it.id }.toSet()

        // Captured here because the update below clears selectedOrderForUpdate.
        val orderId = order.id.toLong()
        _uiState.update { state ->
            val updatedOrders = state.orders.map { item ->
                if (item.id != order.id) {
                    item
                } else {
                    val updatedSections = item.sections.map { section ->
                        section.copy(
                            orders = section.orders.map { product ->
                                val updatedSubOrderItems = product.subOrderItems.map { subItem ->
                                    when {
                                        // A sub-item matches if any of its grouped ids was
                                        // changed. Done is checked first, so it wins over undone.
                                        // Matched items become the new initial state and are
                                        // locked.
                                        subItem.id.any { productId -> itemIdsToMarkDone.any { itemId -> itemId == productId } } -> subItem.copy(
                                            isDone = true,
                                            doneQuantity = subItem.groupQuantity,
                                            initialDone = true,
                                            isDisabled = true
                                        )
                                        subItem.id.any { productId -> itemIdsToMarkUndone.any { itemId -> itemId == productId } } -> subItem.copy(
                                            isDone = false,
                                            doneQuantity = 0,
                                            initialDone = false,
                                            isDisabled = false
                                        )
                                        else -> subItem
                                    }
                                }
                                // Product completion is all-or-nothing. With totalQuantity 4 and
                                // one of two sub-items done, done stays 0. A product with no
                                // sub-items counts as done.
                                val allSubOrdersDone = updatedSubOrderItems.all { it.isDone }
                                product.copy(
                                    subOrderItems = updatedSubOrderItems,
                                    isDone = allSubOrdersDone,
                                    done = if (allSubOrdersDone) product.totalQuantity else 0,
                                    initialDone = allSubOrdersDone
                                )
                            }
                        )
                    }
                    // Disabled products don't block completion. If every product is disabled, the
                    // order still becomes COMPLETED.
                    val activeProducts = updatedSections.flatMap { it.orders }.filterNot { it.isDisabled }
                    val allDone = activeProducts.all { it.isDone }
                    item.copy(
                        sections = updatedSections,
                        action = if (allDone) OrderAction.DONE else item.action,
                        status = if (allDone) OrderStatus.COMPLETED else item.status
                    )
                }
            }
            // The filter is reapplied after completion, so a just-completed order may leave the
            // visible list.
            val filteredOrders = filterOrdersForMode(updatedOrders, state.orderCompletionFilter)
            val (prepGroups, warengruppen) = prepSummariesFromOrders(filteredOrders)
            state.copy(
                orders = filteredOrders,
                showUpdateDialog = false,
                selectedOrderForUpdate = null,
                dialogSections = emptyList(),
                prepProductSummaries = prepGroups,
                warengruppenSummaries = warengruppen
            )
        }
 
        // Runs after the UI already shows the change.
        viewModelScope.launch(ioDispatcher) {
            try {
                val result = markKitchenItemsDone.updateChanges(orderId, changes)
                // No undo entry is recorded for a failed update. The page reset reloads the real
                // state.
                if (result.isFailure) {
                    AppLog.w("AusgabestelleVM", "markKitchenItemsDone failed for orderId=$orderId", result.exceptionOrNull())
                    requestPageReset()
                    return@launch
                }
                // An empty change list is still sent, but it leaves no undo entry.
                if (changes.isNotEmpty()) {
                    // The inverse changes let an undo revert this dialog apply.
                    val inverseChanges = changes.map { change -> KitchenItemDoneChange(change.id, !change.isDone) }
                    // undoStack is shared with applyPendingOptimisticState, so every access goes
                    // through undoMutex.
                    undoMutex.withLock {
                        // Keeps at most 50 entries by dropping the oldest first.
                        while (undoStack.size >= 50) {
                            undoStack.removeAt(0)
                        }
                        undoStack.add(UndoEntry.DialogApply(mapOf(orderId to inverseChanges)))
                        updateCanUndoFlag()
                    }
                }
            } catch (e: Exception) {
                AppLog.w("AusgabestelleVM", "Apply dialog failed for orderId=$orderId", e)
                requestPageReset()
            }
        }
    }

    /**
     * Re-applies the done state recorded in the undo stack's BulkDone snapshots onto
     * fresh server orders, so that an incoming update does not un-complete items the
     * user has just marked done.
     */
    private suspend fun applyPendingOptimisticState(kitchenOrders: List<KitchenOrder>): List<KitchenOrder> {
        val orderok = kitchenOrders
        undoMutex.withLock {
            // Only BulkDone entries affect incoming orders. DialogApply entries are ignored here.
            if (undoStack.filterIsInstance<UndoEntry.BulkDone>().isNotEmpty()) {
                val bulkDoneEntries = undoStack.filterIsInstance<UndoEntry.BulkDone>()
                val allDoneItemIds = bulkDoneEntries.flatMap { entry ->
                    entry.snapshot.itemsByOrder.values.flatten()
                }.toSet()
                val adjustedOrders = orderok.map { order ->
                    val hasSnapshot = bulkDoneEntries.any { entry -> entry.snapshot.itemsByOrder.containsKey(order.id) }
                    // Only orders keyed in a snapshot are touched. Within them, any item id from
                    // any snapshot is marked completed.
                    if (!hasSnapshot) return@map order
                    val adjustedItems = order.items.map { item ->
                        if (item.id in allDoneItemIds) {
                            // Only ever sets completed and never clears it, so server-side undone
                            // items stay done while a snapshot remains.
                            item.copy(isCompleted = true)
                        } else item
                    }
                    order.copy(items = adjustedItems)
                }
                return adjustedOrders
            }
            // if nothing pending, return original orders
            return orderok
        }
    }

    /**
     * Reads latestKitchenOrders without taking undoMutex.
     */
    private suspend fun applySnapshotToUi(snapshot: BulkDoneSnapshot) {
        // Read the latest kitchen orders.
        val currentAllOrders = latestKitchenOrders.value
        // Apply the completion patch to the orders affected by the snapshot.
        val allDoneItemIds = snapshot.itemsByOrder.values.flatten().toSet()
        // Orders absent from the snapshot pass through unchanged. Items are only ever marked
        // completed, never cleared.
        val adjustedAll = currentAllOrders.map { order ->
            if (order.id !in snapshot.itemsByOrder) return@map order
            order.copy(items = order.items.map { item ->
                if (item.id in allDoneItemIds) item.copy(isCompleted = true) else item
            })
        }
        // Push the patched orders through updateUiOrders.
        updateUiOrders(adjustedAll, notifyChange = false)
        // Refresh prep summaries counters
        refreshPrepSummaries()
    }
}
