package com.velralor.pos.kds.presentation.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velralor.pos.kds.data.model.BestellungStatusUpdate
import com.velralor.pos.kds.data.model.KitchenOrder
import com.velralor.pos.kds.data.model.UndoEntry
import com.velralor.pos.kds.data.repository.KdsRepositoryMarker
import com.velralor.pos.kds.data.repositoryimp.KitchenOrderRepositoryImpl
import com.velralor.pos.kds.domain.usecase.OrderListUseCase
import com.velralor.pos.kds.domain.usecase.SetOrderStatusFlagsUseCase
import core.ThreadPool
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import log.AppLog
import settings.StationSettingsStore

@HiltViewModel
class AusgabestelleViewModel @Inject constructor(
    private val repository: KdsRepositoryMarker,
    private val loadOrdersPage: OrderListUseCase,
    private val setOrderStatusFlag: SetOrderStatusFlagsUseCase,
    private val ioDispatcher: CoroutineDispatcher
) : ViewModel() {

    companion object {
        private const val TAG = "AusgabestelleVM"
    }

    private val _uiState = MutableStateFlow(AusgabestelleUiState())

    // Immutable once init
    private val _events: MutableSharedFlow<AusgabestelleUiEvent> = MutableSharedFlow(extraBufferCapacity = 1)

    // Most recently loaded kitchen orders.
    private val latestKitchenOrders: MutableStateFlow<List<KitchenOrder>> = MutableStateFlow(emptyList())

    /* ───────────── Advanced Animation State ───────────── */
    /** Snapshot of order IDs from the last completed dataset; used to diff "new" arrivals. */
    private var previousOrderIds: Set<Long> = emptySet()

    // ── Undo stack ────────────────────────────────────────────────────────────
    // Newest entry last; access is guarded by undoMutex.
    internal val undoStack: MutableList<UndoEntry> = mutableListOf()
    private val undoMutex = Mutex()

    private suspend fun resetAndLoadFirstPage() {
        AppLog.info(TAG, "resetAndLoadFirstPage: starting")

        // The spinner is shown only when the list is empty, so a refresh over existing orders
        // keeps them visible.
        if (_uiState.value.orders.isEmpty()) {
            _uiState.update { it.copy(isLoading = true) }
        }

        try {
            // Fetch up to totalCount so every existing preloaded order is captured.
            val pagination = _uiState.value.pagination
            // Loads from offset 0 enough rows to cover everything already paged in. For example,
            // totalCount 120, currentOffset 40 and pageSize 20 give one request for 120 rows.
            val pageSize = maxOf(pagination.totalCount, pagination.currentOffset, pagination.pageSize)
            val result = (loadOrdersPage.repository as KitchenOrderRepositoryImpl).loadOrdersPage(0, pageSize)
            AppLog.info(TAG, "resetAndLoadFirstPage: loaded ${result.orders.size} orders, total=${result.totalCount}, hasMore=${result.hasMore}")

            latestKitchenOrders.value = result.orders

            // Re-read the station name from the repository.
            val freshName = ((repository as KitchenOrderRepositoryImpl).settingsStore as StationSettingsStore)
                .settings.ausgabestelleName

            // Baseline for animation diff
            previousOrderIds = result.orders.map { it.id }.toSet()

            // Update header name and pagination
            _uiState.update { state ->
                state.copy(
                    currentAusgabestelleName = freshName,
                    pagination = state.pagination.copy(
                        hasMore = result.hasMore,
                        isLoadingMore = false,
                        loadedCount = result.orders.size,
                        totalCount = result.totalCount,
                        error = null
                    )
                )
            }

            // Apply pending optimistic state, then show the orders
            val finalOrders = applyPendingOptimisticState(result.orders)
            updateUiOrders(finalOrders, forceRefresh = false, hasMore = result.hasMore)
            refreshPrepSummaries()

        } catch (e: CancellationException) {
            // Rethrown so a cancelled load (such as the scope closing) ends the coroutine instead
            // of being logged as a failure. kotlinx.coroutines cancellation uses this exception
            // type on the JVM.
            throw e
        } catch (e: Exception) {
            AppLog.w(TAG, "resetAndLoadFirstPage failed", e)
            // On failure the current orders and previousOrderIds stay as they were. Only the
            // loading flags are cleared and the message is exposed.
            _uiState.update { state ->
                state.copy(isLoading = false, pagination = state.pagination.copy(isLoadingMore = false, error = e.message))
            }
        }
    }

    private suspend fun startPendingBulkDone(productName: String, variantKey: String) {
        val opsMap = computeBulkOperation(productName, variantKey)

        // With nothing left to mark, no undo entry is pushed and the UI is not changed; only the
        // message event is emitted.
        if (opsMap.isEmpty()) {
            AppLog.info(TAG, "Bulk done: no remaining items for product=$productName variant=$variantKey")
            _events.emit(
                AusgabestelleUiEvent.ShowNoRemainingMessage(productName)
            )
            return
        }

        val totalItems = opsMap.values.sumOf { it.size }
        AppLog.info(TAG, "Bulk done started: product=$productName variant=$variantKey orders=${opsMap.size} items=$totalItems")

        val snapshot = BulkDoneSnapshot(productName, variantKey, opsMap) // full snapshot captured

        // Push onto the undo stack, dropping the oldest entries beyond 50.
        undoMutex.withLock {
            // The check uses >= so the stack holds at most 50 entries after the push. With 50
            // entries, the oldest is dropped and the new one takes its place.
            while (undoStack.size >= 50) undoStack.removeAt(0)
            undoStack += UndoEntry.BulkDone(snapshot)
            updateCanUndoFlag()
        }

        // The entry is on the stack before the UI changes and the snackbar carries the same
        // snapshot, so an undo from the snackbar can find it.
        applySnapshotToUi(snapshot)

        // Show undo snackbar.
        _events.emit(
            AusgabestelleUiEvent.ShowBulkUndoSnackbar(productName, totalItems, snapshot)
        )
    }

    private fun syncOrderStatusFlags(
        previousById: Map<String, OrderUiModel>,
        mappedOrders: List<OrderUiModel>
    ) {
        // Only orders present in both lists whose rank strictly increased are sent. New orders,
        // unchanged ones and rank decreases produce no update.
        val updates = mappedOrders.mapNotNull { newOrder ->
            val oldOrder = previousById[newOrder.id] ?: return@mapNotNull null
            if (newOrder.status.rank > oldOrder.status.rank) {
                BestellungStatusUpdate(newOrder.id.toLong(), newOrder.status.rank)
            } else null
        }
        if (updates.isEmpty()) return
        // This is fire-and-forget on ioDispatcher. A failed sync does not roll back the UI state
        // already shown.
        viewModelScope.launch(ioDispatcher) {
            runCatching { setOrderStatusFlag.setOrderStatusFlags(updates) }
                .onFailure {
                    // Report the number of updates that could not be synced.
                    ThreadPool.instance.e(updates.size)
                }
        }
    }

    /* ==================== Item Toggle ==================== */

    private fun toggleDialogItem(itemIds: List<String>) {
        // Duplicate ids collapse here, so an id listed twice flips only once.
        val ids = itemIds.toSet()

        // Update the unified dialog structure.
        _uiState.update { state ->
            if (!state.isUpdateDialogVisible) return@update state
            val updatedDialog = state.dialogSections.map { course ->
                course.copy(
                    orders = course.orders.map { product ->
                        if (product.id in ids) {
                            // Each matching row flips independently of the others.
                            val nowChecked = !product.isSelected
                            product.copy(isSelected = nowChecked)
                        } else {
                            product
                        }
                    }
                )
            }
            state.copy(dialogSections = updatedDialog)
        }
    }

    private fun toggleEntireOrder(isChecked: Boolean) {
        _uiState.update { state ->
            if (!state.isUpdateDialogVisible) return@update state
            val updatedDialog = state.dialogSections.map { course ->
                course.copy(
                    orders = course.orders.map { product ->
                        if (product.isActualProduct) {
                            product.copy(
                                isSelected = isChecked,
                                selectedQuantity = if (isChecked) product.totalQuantity else 0,
                                groupAllSelected = isChecked,
                                subOrderItems = product.subOrderItems.map { sub ->
                                    sub.copy(
                                        isSelected = isChecked,
                                        selectedCount = if (isChecked) sub.groupQuantity else 0,
                                        allSelected = isChecked
                                    )
                                }
                            )
                        } else product
                    }
                )
            }
            state.copy(dialogSections = updatedDialog)
        }
    }
    
}
