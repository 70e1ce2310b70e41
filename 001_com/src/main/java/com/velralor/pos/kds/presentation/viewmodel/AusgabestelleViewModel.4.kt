package com.velralor.pos.kds.presentation.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velralor.pos.kds.data.model.KitchenOrder
import com.velralor.pos.kds.data.repository.PreferencesRepositoryImpl
import com.velralor.pos.kds.domain.model.OrderCompletionFilter
import com.velralor.pos.kds.domain.usecase.LoadActiveOrdersUseCase
import dagger.hilt.android.lifecycle.HiltViewModel
import java.time.Instant
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import logging.AppLog
import app.kds.lambdas.OrderUiMapper
import app.kds.prefs.PreferencesRepository

@HiltViewModel
class AusgabestelleViewModel @Inject constructor(
    private val loadAllActiveOrders: LoadActiveOrdersUseCase,
    private val preferencesRepository: PreferencesRepository,
    private val orderUiMapper: OrderUiMapper,
    private val ioDispatcher: CoroutineDispatcher
) : ViewModel() {

    private val _uiState = MutableStateFlow(AusgabestelleUiState())
    private val latestKitchenOrders = MutableStateFlow<List<KitchenOrder>>(emptyList())
    /** Last result of the full active-orders load. */
    private val allActiveKitchenOrders = MutableStateFlow<List<KitchenOrder>>(emptyList())
    /**
     * With one slot of buffer, tryEmit does not suspend and succeeds while the slot is free. A
     * request made while one is already buffered returns false and is dropped, so bursts collapse
     * into one pending refresh.
     */
    private val uiRefreshTrigger = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    /**
     * Same buffering as uiRefreshTrigger: while one reset is pending, further reset requests are
     * dropped.
     */
    private val pageResetTrigger = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

    private fun onToggleCompletionFilter() {
        // Any filter other than ACTIVE switches back to ACTIVE.
        val next = when (_uiState.value.orderCompletionFilter) {
            OrderCompletionFilter.ACTIVE -> OrderCompletionFilter.COMPLETED
            else -> OrderCompletionFilter.ACTIVE
        }
        // The panel shows only if the preference (default true) is on and the next filter is
        // ACTIVE.
        val showIncomplete = (preferencesRepository as PreferencesRepositoryImpl).store.prefs
            .getBoolean("pref_key_show_incomplete_panel", true) &&
            next == OrderCompletionFilter.ACTIVE
        // Pagination resets and loading is flagged before the background work starts.
        _uiState.update { it.copy(
            isLoading = true,
            orderCompletionFilter = next,
            showIncompletePanel = showIncomplete,
            pagination = PaginationUiState()
        ) }
        viewModelScope.launch(ioDispatcher) {
            // Uses the cached orders for an immediate list. refreshPrepSummaries then reloads from
            // the source.
            val mapped = applyPendingOptimisticState(latestKitchenOrders.value)
            updateUiOrders(mapped, filter = next, refresh = false)
            refreshPrepSummaries()
        }
    }

    private fun openUpdateDialog(orderId: String) {
        _uiState.update { currentState ->
            val order = currentState.orders.find { it.id == orderId }
            // An unknown id leaves the state unchanged, so the dialog stays closed.
            if (order == null) {
                AppLog.log("AusgabestelleVM", "Open update dialog: orderId=$orderId not found in list")
                return@update currentState
            }

            currentState.copy(
                isUpdateDialogVisible = true,
                selectedOrderForUpdate = order,
                editableCourses = buildEditableSectionsForCurrentIssuePlace(order, currentState.currentIssuePlaceName)
            )
        }
    }

    private fun prepSummariesFromOrders(
        orders: List<OrderUiModel>
    ): Pair<List<PrepProductSummaryUiModel>, List<PrepProductSummaryUiModel>> {
        val ip = _uiState.value.currentIssuePlaceName

        // Lines are grouped by product, then by note and modifiers into variants.
        val pendingLines = orders.asSequence()
            .filter { it.paymentStatusBadge?.label == "Nicht bezahlt" }
            .flatMap { it.coursesPending.asSequence() }
            .flatMap { it.sectionsForIssuePlace(ip).asSequence() }
            .flatMap { it.items.asSequence() }
            .toList()
        // Example: "Burger" x2 plain and x1 with a note gives totalQty 3 in two variants. Names
        // and subtitles sort case-insensitively.
        val pending = pendingLines.groupBy { it.productName }
            .map { (name, entries) ->
                val variants = entries.groupBy { OrderUiMapper.buildGroupKey(it.note, it.modifiers) }
                    .map { (_, same) ->
                        val first = same.first()
                        PrepVariantUiModel(
                            qty = same.sumOf { it.quantity },
                            subtitle = OrderUiMapper.buildSubtitle(first.note, first.modifiers)
                        )
                    }
                    .sortedBy { it.subtitle.lowercase() }
                // The product name is the group key, so lines with the same name merge into one
                // entry.
                PrepProductSummaryUiModel(
                    productName = name,
                    totalQty = entries.sumOf { it.quantity },
                    variants = variants,
                    groupKey = name,
                )
            }
            .sortedBy { it.productName.lowercase() }

        val prepareLines = orders.asSequence()
            .filter { it.paymentStatusBadge?.label == "Nicht bezahlt" }
            .flatMap { it.coursesPrepare.asSequence() }
            .filter { it.isFullySent }
            .flatMap { it.sectionsForIssuePlace(ip).asSequence() }
            .flatMap { it.items.asSequence() }
            .toList()
        val prepare = prepareLines.groupBy { it.productName }
            .map { (name, entries) ->
                val variants = entries.groupBy { OrderUiMapper.buildGroupKey(it.note, it.modifiers) }
                    .map { (_, same) ->
                        val first = same.first()
                        PrepVariantUiModel(
                            qty = same.sumOf { it.quantity },
                            subtitle = OrderUiMapper.buildSubtitle(first.note, first.modifiers)
                        )
                    }
                    .sortedBy { it.subtitle.lowercase() }
                PrepProductSummaryUiModel(
                    productName = name,
                    totalQty = entries.sumOf { it.quantity },
                    variants = variants,
                    groupKey = name,
                )
            }
            .sortedBy { it.productName.lowercase() }

        return pending to prepare
    }

    /**
     * Reloads all active orders and rebuilds the prep summaries from the orders
     * that are active.
     */
    private suspend fun refreshPrepSummaries() {
        try {
            val active = loadAllActiveOrders()
            allActiveKitchenOrders.value = active
            // Pending optimistic changes are reapplied to the fresh load so a reload does not
            // briefly undo local edits.
            val mapped = applyPendingOptimisticState(active)
            val (cols, rows) = (preferencesRepository as PreferencesRepositoryImpl).store.getColumnsAndRows()
            val useDb = (preferencesRepository as PreferencesRepositoryImpl).store.prefs
                .getBoolean("pref_key_use_db_status", false)
            // One timestamp for every order, so time-based fields are computed against the same
            // moment.
            val now = Instant.now()
            val completionFilter = _uiState.value.orderCompletionFilter
            val pageZero = mapped.map { order ->
                orderUiMapper.toOrderUiModel(
                    order, cols, rows, useDb, now,
                    completionFilter == OrderCompletionFilter.COMPLETED
                )
            }
            // Summaries are always built from the ACTIVE view of the orders, so toggling the
            // completion filter does not change the prep panels.
            val (pending, prepare) = prepSummariesFromOrders(filterOrdersForMode(pageZero, OrderCompletionFilter.ACTIVE))
            _uiState.update { it.copy(prepProducts = pending, prepGroupedProducts = prepare) }
        } catch (e: Exception) {
            AppLog.warn("AusgabestelleVM", "refreshPrepSummaries failed", e)
        }
    }

    private fun requestPageReset() {
        pageResetTrigger.tryEmit(Unit)
    }

    private fun requestUiRefresh() {
        uiRefreshTrigger.tryEmit(Unit)
    }
}
