package com.velralor.pos.kds.presentation.viewmodel

import android.content.Context
import android.content.Intent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.branovex.core.orm.OModel
import com.velralor.pos.db.Datenbankzugriff
import com.velralor.pos.gui.Bestellung
import com.velralor.pos.gui.Tische
import com.velralor.pos.kds.data.model.KitchenOrder
import com.velralor.pos.kds.data.model.UndoEntry
import com.velralor.pos.kds.data.repository.PreferencesRepositoryImpl
import com.velralor.pos.kds.data.repository.RepositoryLifecycle
import com.velralor.pos.kds.data.repositoryimp.KitchenOrderRepositoryImpl
import com.velralor.pos.kds.domain.model.OrderCompletionFilter
import com.velralor.pos.kds.domain.usecase.OrderRepositoryUseCase
import com.velralor.pos.kds.domain.usecase.OrderStatusUseCase2
import dagger.hilt.android.lifecycle.HiltViewModel
import app.kds.OrderDataSource
import log.AppLog
import app.kds.lambdas.OrderUiMapper
import app.kds.prefs.PreferencesRepository
import settings.AppSettings
import sound.OrderBeepNotifier
import usecases.GetNewOrderIntentUseCase
import java.time.Instant
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlin.coroutines.coroutineContext

@HiltViewModel
class AusgabestelleViewModel @Inject constructor(
    private val lifecycle: RepositoryLifecycle,
    private val setOrderPaused: OrderStatusUseCase2,
    private val setOrderHighPriority: OrderRepositoryUseCase,
    private val preferencesRepository: PreferencesRepository,
    private val orderBeepNotifier: OrderBeepNotifier?,
    private val orderUiMapper: OrderUiMapper,
    private val getNewOrderIntentUseCase: GetNewOrderIntentUseCase,
    private val ioDispatcher: CoroutineDispatcher
) : ViewModel() {

    companion object {
        private const val TAG = "AusgabestelleVM"
    }

    /**
     * Starts loading with the active filter; isLoading turns false once updateUiOrders applies a
     * result.
     */
    private val _uiState = MutableStateFlow(
        AusgabestelleUiState(
            isLoading = true,
            orderCompletionFilter = OrderCompletionFilter.ACTIVE
        )
    )
    val uiState: StateFlow<AusgabestelleUiState> = _uiState

    /**
     * No replay: events emitted while nothing collects are dropped.
     */
    private val _events = MutableSharedFlow<AusgabestelleUiEvent>()
    val events: SharedFlow<AusgabestelleUiEvent> = _events

    private val undoStack = mutableListOf<UndoEntry>()
    /** Previous mapped orders keyed by id; used to sync status flags when DB status is off. */
    private var previousMappedById = emptyMap<String, OrderUiModel>()

    private fun toggleOrderHighPriority(orderId: String) {
        val current = _uiState.value.orders
        // The UI flips at once; the database write below runs afterwards on ioDispatcher.
        val next = current.map { order ->
            if (order.id == orderId) {
                order.copy(isHighPriority = !order.isHighPriority)
            } else {
                order
            }
        }
        val (prepProducts, prepDone) = prepSummariesFromOrders(next)
        _uiState.update {
            it.copy(
                orders = next,
                prepProducts = prepProducts,
                prepProductsDone = prepDone
            )
        }
        // If no order has this id, the state was rewritten unchanged and nothing is persisted.
        val targetHighPriority = next.find { it.id == orderId }?.isHighPriority ?: return
        AppLog.log(TAG, "Order $orderId: setHighPriority=$targetHighPriority")
        viewModelScope.launch(ioDispatcher) {
            // Order ids must be numeric; toLong() throws inside this coroutine otherwise.
            val id = orderId.toLong()
            // Pause and high priority share one priority column, so setting either flag overwrites
            // the other, and clearing either writes 0.
            val repository = setOrderHighPriority.repository as KitchenOrderRepositoryImpl
            // High priority is stored as a priority value of 100000, normal as 0.
            val priority = if (targetHighPriority) 100000 else 0
            AppLog.log(OModel.TAG, "setOrderHighPriority orderId=$id isHighPriority=$targetHighPriority")
            (repository.dataSource as OrderDataSource).database.updateBestellungChangePriority(id, priority)
        }
    }

    private fun toggleOrderPaused(orderId: String) {
        val current = _uiState.value.orders
        val next = current.map { order ->
            if (order.id == orderId) {
                order.copy(isPaused = !order.isPaused)
            } else {
                order
            }
        }
        val (prepProducts, prepDone) = prepSummariesFromOrders(next)
        _uiState.update {
            it.copy(
                orders = next,
                prepProducts = prepProducts,
                prepProductsDone = prepDone
            )
        }
        val targetPaused = next.find { it.id == orderId }?.isPaused ?: return
        AppLog.log(TAG, "Order $orderId: setPaused=$targetPaused")
        viewModelScope.launch(ioDispatcher) {
            val id = orderId.toLong()
            val repository = setOrderPaused.repository as KitchenOrderRepositoryImpl
            // Paused is stored as a priority value of -100000, normal as 0.
            val priority = if (targetPaused) -100000 else 0
            AppLog.log(OModel.TAG, "setOrderPaused orderId=$id isPaused=$targetPaused")
            (repository.dataSource as OrderDataSource).database.updateBestellungChangePriority(id, priority)
        }
    }

    fun getIntentForNewOrder(context: Context, dbLock: Boolean): Intent {
        AppSettings.getInstance(context.applicationContext)
        val intent: Intent
        // Mode 2 opens the order screen directly, any other mode the table overview.
        if (AppSettings.getOrderMode() == 2) {
            intent = Intent(context, Bestellung::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            Datenbankzugriff.TransaktionVerwerfen(false)
        } else {
            intent = Intent(context, Tische::class.java)
        }
        // Set on both branches, so either screen receives db_lock.
        intent.putExtra("db_lock", dbLock)
        return intent
    }

    fun onBulkConfirmDialogResult(confirm: Boolean) {
        val pending = _uiState.value.pendingBulkConfirm
        // Cleared whatever the answer, so the dialog closes on both confirm and cancel; pending is
        // read first because this drops it.
        _uiState.update { it.copy(pendingBulkConfirm = null) }
        if (confirm && pending != null) {
            viewModelScope.launch(ioDispatcher) {
                startPendingBulkDone(pending.productName, pending.variantKey)
            }
        }
    }

    fun onBulkDoneTimeout(snapshot: BulkDoneSnapshot) {
        AppLog.log(
            TAG,
            "Bulk done committed (timeout): product=${snapshot.productName} orders=${snapshot.itemsByOrder.size}"
        )
        viewModelScope.launch(ioDispatcher) {
            commitBulkDone(snapshot)
        }
    }

    override fun onCleared() {
        super.onCleared()
        val repository = lifecycle as KitchenOrderRepositoryImpl
        AppLog.log(OModel.TAG, "dispose()")
        repository.stopObserving()
        repository.scope.cancel()
        orderBeepNotifier?.let { notifier ->
            val beepPlayer = notifier.beepPlayer
            beepPlayer.isReleased = true
            beepPlayer.player.release()
        }
    }

    private fun updateCanUndoFlag() {
        // Call after every push or pop so canUndo matches the stack.
        _uiState.update { it.copy(canUndo = undoStack.isNotEmpty()) }
    }

    private fun updateOrderAction(orderId: String, action: OrderAction) {
        AppLog.log(TAG, "Order $orderId: statusAction=${action.name}")
        // The edit is computed inside update so it applies to the latest state; the lambda can
        // rerun on contention, so it stays free of side effects.
        _uiState.update { state ->
            val next = state.orders.map { order ->
                if (order.id == orderId) order.copy(action = action) else order
            }
            val (prepProducts, prepDone) = prepSummariesFromOrders(next)
            state.copy(
                orders = next,
                prepProducts = prepProducts,
                prepProductsDone = prepDone
            )
        }
    }

    private suspend fun updateUiOrders(
        kitchenOrders: List<KitchenOrder>,
        now: Instant = Instant.now(),
        requestedFilter: OrderCompletionFilter = _uiState.value.orderCompletionFilter,
        refreshPrep: Boolean = true,
        preserveMissing: Boolean = false
    ) {
        val preferences = (preferencesRepository as PreferencesRepositoryImpl).preferenceStore
        val (firstColumnCount, secondColumnCount) = preferences.getColumnCounts()
        val useDbOrderStatus = preferences.sharedPreferences.getBoolean("pref_key_use_db_status", false)
        // Read before mapping because the field is overwritten at the end of this call; the flag
        // sync below compares this run's orders with the previous run's.
        val previousMappedById = previousMappedById

        val mappedOrders = kitchenOrders.map { order ->
            coroutineContext.ensureActive()
            orderUiMapper.toOrderUiModel(
                order,
                firstColumnCount,
                secondColumnCount,
                useDbOrderStatus,
                now,
                requestedFilter == OrderCompletionFilter.COMPLETED
            )
        }
        val filtered = filterOrdersForMode(mappedOrders, requestedFilter)

        // Orders on screen but absent from this batch are kept and appended after the filtered
        // ones, without being remapped or refiltered.
        val orders = if (preserveMissing) {
            val incomingIds = mappedOrders.map { it.id }.toSet()
            val missingOrders = _uiState.value.orders.filter { it.id !in incomingIds }
            filtered + missingOrders
        } else {
            filtered
        }

        val prepSummaries = if (refreshPrep) {
            // Prep summaries come from active orders; in any other mode the active slice is
            // filtered from the mapped orders for prep only.
            val prepSource = if (requestedFilter == OrderCompletionFilter.ACTIVE) {
                orders
            } else {
                filterOrdersForMode(mappedOrders, OrderCompletionFilter.ACTIVE)
            }
            prepSummariesFromOrders(prepSource)
        } else {
            null
        }

        // Apply only if the filter is still the requested one.
        _uiState.update { current ->
            if (current.orderCompletionFilter != requestedFilter) {
                // The filter changed while mapping ran, so this result is discarded and the state
                // is left untouched.
                current
            } else if (prepSummaries != null) {
                current.copy(
                    orders = orders,
                    isLoading = false,
                    prepProducts = prepSummaries.first,
                    prepProductsDone = prepSummaries.second
                )
            } else {
                // With refreshPrep false the prep lists keep their previous values.
                current.copy(orders = orders, isLoading = false)
            }
        }

        // Sync status flags only when the order status is not read from the DB.
        if (
            !useDbOrderStatus &&
            _uiState.value.orderCompletionFilter == requestedFilter &&
            previousMappedById.isNotEmpty()
        ) {
            // Skipped on the first run, when there is no previous map to compare against.
            syncOrderStatusFlags(previousMappedById, mappedOrders)
        }

        // Stored even when the result was dropped for a changed filter, so the next sync compares
        // against these orders.
        this.previousMappedById = mappedOrders.associateBy { it.id }
    }
}
