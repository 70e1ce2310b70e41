package com.velralor.pos.kds.presentation.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import logging.AppLog
import com.velralor.pos.kds.data.model.KitchenItemDoneChange
import com.velralor.pos.kds.data.model.UndoEntry
import com.velralor.pos.kds.domain.model.IncompleteClickAction
import com.velralor.pos.kds.domain.usecase.UpdateChangesUseCase
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

@HiltViewModel
class AusgabestelleViewModel @Inject constructor(
    private val markKitchenItemsDone: UpdateChangesUseCase,
    private val ioDispatcher: CoroutineDispatcher,
) : ViewModel() {

    private val _uiState = MutableStateFlow(AusgabestelleUiState())

    /**
     * With no replay or buffer, emit suspends until every collector has taken the event, and
     * events with no collector are dropped. That is why emits run inside launch.
     */
    private val _events = MutableSharedFlow<AusgabestelleUiEvent>()

    // ──────────────────────────── Multi-step undo stack ────────────────────────────

    /**
     * LIFO stack of undo steps, oldest entry first.  Mutations are guarded by [undoMutex].
     */
    private val undoStack = mutableListOf<UndoEntry>()
    /**
     * Mutex is not reentrant, so code inside withLock must not take undoMutex again.
     */
    private val undoMutex = Mutex()

    // ──────────────────────────── Public API ────────────────────────────

    /**
     * Marks the order as done, marks all of its not yet done sub-items as done and pushes
     * an undo step that reverts those sub-items.
     */
    fun onDoneOrder(orderId: String) {
        updateOrderAction(orderId, OrderAction.DONE)
        val order = _uiState.value.orders.firstOrNull { it.id == orderId } ?: return
        val changes = order.sections
            .flatMap { it.orders }
            .flatMap { it.subOrderItems }
            .filter { !it.isDone }
            .map { KitchenItemDoneChange(it.id, true) }
        // No request and no undo step when every sub-item is already done.
        if (changes.isEmpty()) return
        // A non-numeric id throws NumberFormatException here, on the caller's thread, after the
        // order action was already applied.
        val orderIdLong = orderId.toLong()
        // The remote update runs on ioDispatcher after the local state change above. The undo step
        // is pushed only once it succeeds, so an undo never reverts a change that was not stored.
        viewModelScope.launch(ioDispatcher) {
            val result = markKitchenItemsDone(orderIdLong, changes)
            // On failure no undo step is pushed, and the page is reset.
            if (result.isFailure) {
                AppLog.w("AusgabestelleVM", "onDoneOrder: markKitchenItemsDone failed", result.exceptionOrNull())
                requestPageReset()
                return@launch
            }
            // The revert covers only the items that were not done before this call, so undo never
            // clears items that were already done.
            val revertChanges = changes.map { KitchenItemDoneChange(it.id, false) }
            // Several launches on ioDispatcher can reach this at once; the stack and the undo flag
            // change together under the lock.
            undoMutex.withLock {
                // Keep at most 50 undo steps; drop the oldest ones first.
                while (undoStack.size >= 50) {
                    // New steps are appended at the end, so index 0 is always the oldest.
                    undoStack.removeAt(0)
                }
                undoStack.add(UndoEntry.DialogApply(mapOf(orderIdLong to revertChanges)))
                updateCanUndoFlag()
            }
        }
    }

    fun onEvent(event: AusgabestelleEvent) {
        when (event) {
            is AusgabestelleEvent.OnOrderClicked -> {
                AppLog.info("AusgabestelleVM", "Event: OnOrderClicked orderId=${event.orderId}")
                openUpdateDialog(event.orderId)
            }
            is AusgabestelleEvent.OnItemToggled ->
                toggleDialogItem(event.itemId)
            is AusgabestelleEvent.OnItemQuantityChanged ->
                changeDialogItemQuantity(event.itemId, event.isChecked)
            is AusgabestelleEvent.OnSubItemQuantityChanged ->
                changeDialogSubItemQuantity(
                    productId = event.itemId,
                    subKey = event.itemsId,
                    newQuantity = event.newQ,
                    isChecked = event.isChecked
                )
            AusgabestelleEvent.OnApplyChanges -> {
                AppLog.info("AusgabestelleVM", "Event: OnApplyChanges")
                applyDialogChanges()
            }
            AusgabestelleEvent.OnApplyAllAndClose -> {
                AppLog.info("AusgabestelleVM", "Event: OnApplyAllAndClose")
                applyAllAndClose()
            }
            AusgabestelleEvent.OnDismissDialog -> {
                AppLog.info("AusgabestelleVM", "Event: OnDismissDialog")
                dismissDialog()
            }
            is AusgabestelleEvent.OnStartOrder -> {
                AppLog.info("AusgabestelleVM", "Event: OnStartOrder orderId=${event.orderId}")
                onDoneOrder(event.orderId)
            }
            is AusgabestelleEvent.OnDoneOrder -> {
                AppLog.info("AusgabestelleVM", "Event: OnDoneOrder orderId=${event.orderId}")
                onStartOrder(event.orderId)

            }
            is AusgabestelleEvent.OnPauseOrder -> {
                AppLog.info("AusgabestelleVM", "Event: OnPauseOrder orderId=${event.orderId}")
                toggleOrderPaused(event.orderId)
            }
            is AusgabestelleEvent.OnToggleHighPriority -> {
                AppLog.info("AusgabestelleVM", "Event: OnToggleHighPriority orderId=${event.orderId}")
                toggleOrderHighPriority(event.orderId)
            }
            AusgabestelleEvent.OnListNearEnd ->
                viewModelScope.launch(ioDispatcher) { loadNextPage() }
            is AusgabestelleEvent.OnOrderAllItemsToggled -> {
                AppLog.info("AusgabestelleVM", "Event: OnOrderAllItemsToggled isChecked=${event.isChecked}")
                toggleEntireOrder(event.isChecked)
            }

            is AusgabestelleEvent.OnToggleCompletionFilter -> {
                AppLog.info("AusgabestelleVM", "Event: OnToggleCompletionFilter")
                onToggleCompletionFilter()
            }

            // Back press only shows a toast; it never pops the undo stack.
            AusgabestelleEvent.OnBackPressed ->
                viewModelScope.launch { _events.emit(AusgabestelleUiEvent.ShowBackKeyNoUndoToast) }
        }
    }

    // ──────────────────────────── Prep summary ────────────────────────────

    /**
     * Called when the user taps a row in the prep-summary panel.
     *
     * With [IncompleteClickAction.INSTANT_UNDO] the bulk done operation is started right away
     * via [startPendingBulkDone].
     *
     * With [IncompleteClickAction.CONFIRM_BEFORE_APPLY] a [BulkConfirmState] for the row is set,
     * or a [AusgabestelleUiEvent.ShowNoRemainingMessage] is emitted when [computeBulkOperation]
     * finds nothing to apply.
     *
     * @param productName product name displayed in the prep row
     * @param variantKey  variant key of the row
     * @param totalCount  remaining uncompleted sub-items
     */
    fun onPrepSummaryItemClicked(productName: String, variantKey: String, totalCount: Int) {
        AppLog.info("AusgabestelleVM", "Prep summary clicked: product=$productName variant=$variantKey totalCount=$totalCount action=${_uiState.value.incompleteClickAction}")
        // The action is read from the state at click time.
        when (_uiState.value.incompleteClickAction) {
            IncompleteClickAction.INSTANT_UNDO ->
                viewModelScope.launch(ioDispatcher) { startPendingBulkDone(productName, variantKey) }

            IncompleteClickAction.CONFIRM_BEFORE_APPLY -> {
                // Nothing left to mark done for this row.
                if (computeBulkOperation(productName, variantKey).isEmpty()) {
                    viewModelScope.launch(ioDispatcher) {
                        _events.emit(AusgabestelleUiEvent.ShowNoRemainingMessage(productName))
                    }
                    return
                }
                // Ask for confirmation before the bulk operation is applied.
                _uiState.update {
                    it.copy(
                        bulkConfirmState = BulkConfirmState(
                            productName = productName,
                            variantKey  = variantKey,
                            totalCount  = totalCount,
                        )
                    )
                }
            }
        }
    }

    /** Marks the order as started. */
    fun onStartOrder(orderId: String) = updateOrderAction(orderId, OrderAction.START)

}
