package com.velralor.pos.kds.presentation.viewmodel

import androidx.lifecycle.ViewModel
import logging.AppLog
import com.velralor.pos.kds.data.model.KitchenOrder
import com.velralor.pos.kds.data.model.PagedResult
import com.velralor.pos.kds.data.repositoryimp.KitchenOrderRepositoryImpl
import com.velralor.pos.kds.domain.model.OrderCompletionFilter
import com.velralor.pos.kds.domain.model.OrderStatus
import com.velralor.pos.kds.domain.usecase.OrderListUseCase
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import java.util.concurrent.CancellationException
import javax.inject.Inject

@HiltViewModel
class AusgabestelleViewModel @Inject constructor(
    private val kitchenRepository: KitchenOrderRepository,
    private val productionRepository: ProductionPrepRepository,
    private val sessionManager: SessionManager,
    private val executeOrderAction: ExecuteOrderActionUseCase,
    private val listenUiSettings: ListenUiSettingsUseCase,
    private val listenBackendConfiguration: ListenBackendConfigurationUseCase,
    private val loadOrdersPage: OrderListUseCase,
    private val observeOrderEvents: ObserveOrderEventsUseCase
) : ViewModel() {
    private val _uiState = MutableStateFlow(AusgabestelleUiState())
    private var currentPageIssuePlaceId: Long? = null
    private var currentPageIssuePlaceName: String? = null

    private val latestKitchenOrders = MutableStateFlow<List<KitchenOrder>>(emptyList())
    private val allActiveKitchenOrders = MutableStateFlow<List<KitchenOrder>>(emptyList())

    private fun buildEditableSectionsForCurrentIssuePlace(
        order: OrderUiModel,
        currentIssuePlaceName: String
    ): List<OrderCourseUiModel> =
        order.sections.map { section ->
            section.copy(
                orders = section.orders
                    .filter { item -> item.belongsToIssuePlace(currentIssuePlaceName) }
                    .map { item ->
                        val quantity = if (item.isDone) item.totalQuantity else 0
                        item.copy(
                            subOrderItems = item.subOrderItems.map { subOrder ->
                                val subOrderQuantity =
                                    if (subOrder.isDone) subOrder.groupQuantity else 0

                                subOrder.copy(
                                    selectedQuantity = subOrderQuantity,
                                    isDone = subOrder.isDone,
                                    initialDone = subOrder.initialDone
                                )
                            },
                            isDone = item.isDone,
                            selectedQuantity = quantity,
                            isSelected = item.isSelected
                        )
                    }
            )
        }.filter { section -> section.orders.isNotEmpty() }

    private fun changeDialogItemQuantity(itemId: String, isChecked: Boolean) {
        _uiState.update { state ->
            if (!state.isUpdateDialogVisible) return@update state
            val updatedSections = state.dialogSections.map { course ->
                val updatedOrders = course.orders.map { order ->
                    if (order.id != itemId) return@map order
                    val newQty = if (isChecked) order.totalQuantity else 0
                    order.copy(
                        subOrderItems = order.subOrderItems.map { sub ->
                            sub.copy(
                                isSelected = isChecked,
                                selectedQuantity = if (isChecked) sub.groupQuantity else 0,
                                isDone = isChecked
                            )
                        },
                        isDone = isChecked,
                        selectedQuantity = newQty,
                        isSelected = isChecked
                    )
                }
                course.copy(orders = updatedOrders)
            }
            state.copy(dialogSections = updatedSections)
        }
    }

    private fun changeDialogSubItemQuantity(
        productId: String,
        subKey: List<Long>,
        newQuantity: Int,
        isChecked: Boolean
    ) {
        _uiState.update { state ->
            if (!state.isUpdateDialogVisible) return@update state
            val updatedSections = state.dialogSections.map { course ->
                val updatedOrders = course.orders.map { order ->
                    if (order.id != productId) return@map order
                    val updatedSubs = order.subOrderItems.map { sub ->
                        if (sub.id == subKey) {
                            // Example: groupQuantity 3 and newQuantity 5 clamps to 3 and marks the
                            // sub-item done; 2 leaves it not done.
                            val clamped = newQuantity.coerceIn(0, sub.groupQuantity)
                            sub.copy(isSelected = isChecked, selectedQuantity = clamped, isDone = clamped == sub.groupQuantity)
                        } else sub
                    }
                    val allChecked   = updatedSubs.all { it.isDone }
                    val anyChecked   = updatedSubs.any { it.isDone }
                    order.copy(
                        subOrderItems    = updatedSubs,
                        isDone           = allChecked,
                        selectedQuantity = if (allChecked) order.totalQuantity else if (anyChecked) order.selectedQuantity else 0,
                        isSelected       = allChecked
                    )
                }
                course.copy(orders = updatedOrders)
            }
            state.copy(dialogSections = updatedSections)
        }
    }

    private fun computeBulkOperation(productName: String, targetVariant: String): Map<Long, List<Long>> {
        // Falls back to the paged orders while the full active list is still empty.
        val source = allActiveKitchenOrders.value.ifEmpty { latestKitchenOrders.value }
        val affected = mutableMapOf<Long, MutableList<Long>>()
        source.forEach { order ->
            order.items.forEach { item ->
                if (!item.isStorno && !item.isDone) {
                    // Builds the title as shown in the list, e.g. "Burger (Large)"; without a
                    // variant it is just the name.
                    val variantTitle = if (!item.variantName.isNullOrBlank()) "${item.name} (${item.variantName})" else item.name
                    if (variantTitle == productName
                        && (item.gangId == 0L || item.gangId == order.activeCourse)
                        && productName == targetVariant) {
                        affected.getOrPut(order.id) { mutableListOf() }.add(item.id)
                    }
                }
            }
        }
        return affected
    }

    private fun dismissDialog() {
        AppLog.log("AusgabestelleVM", "Dialog dismissed without applying")
        _uiState.update {
            it.copy(isUpdateDialogVisible = false, dialogOrderId = null,
                dialogSections = emptyList())
        }
    }

    private fun filterOrdersForMode(
        allOrders: List<OrderUiModel>,
        filter: OrderCompletionFilter
    ): List<OrderUiModel> {
        return when (filter) {
            OrderCompletionFilter.ACTIVE ->
                allOrders.filter { it.status != OrderStatus.COMPLETED }
            OrderCompletionFilter.COMPLETED -> {
                allOrders
                    .filter { it.status == OrderStatus.COMPLETED }
                    .sortedByDescending { it.completedAt }
            }
        }
    }

    private fun loadFirstPage() {
        requestPageReset()
    }

    private suspend fun loadNextPage() {
        val pagination = _uiState.value.pagination
        // Returns early while a load is in flight, so repeated scroll triggers never start
        // overlapping loads.
        if (!pagination.hasMore || pagination.isLoadingMore) return
        _uiState.update { it.copy(pagination = it.pagination.copy(isLoadingMore = true)) }
        try {
            val result: PagedResult = (loadOrdersPage.repository as KitchenOrderRepositoryImpl)
                .loadOrdersPage(pagination.currentOffset, pagination.pageSize)
            val current = latestKitchenOrders.value
            val currentById = current.associateBy { it.id }
            val pagedById = result.orders.associateBy { it.id }
            // Prefer the paged version of a known order when it carries more items
            val refreshed = current.map { order ->
                val paged = pagedById[order.id]
                // A known order is replaced only when the paged copy has more items; otherwise the
                // current copy is kept.
                if (paged != null && paged.items.size > order.items.size) paged else order
            }
            val newOrders = result.orders.filter { !currentById.containsKey(it.id) }
            val merged = refreshed + newOrders
            latestKitchenOrders.value = merged
            // Paging stops once a page yields no unseen orders, even if the server still reports
            // more, so a page of only known ids cannot keep paging.
            val hasMore = result.hasMore && newOrders.isNotEmpty()
            // The next offset is the merged list size rather than the old offset plus page size.
            // Example: 40 known orders plus 12 new gives offset 52.
            _uiState.update { state -> state.copy(pagination = state.pagination.copy(hasMore = hasMore, isLoadingMore = false, currentOffset = merged.size, totalCount = result.totalCount, error = null)) }
            // Pending optimistic state is applied over the merged list before the UI update.
            val mergedPagedOrders = applyPendingOptimisticState(merged)
            updateUiOrders(mergedPagedOrders, bypassCoalescing = false)
            refreshPrepSummaries()
        } catch (ce: CancellationException) {
            throw ce
        } catch (e: Exception) {
            AppLog.w("AusgabestelleVM", "loadNextPage failed offset=${pagination.currentOffset}", e)
            // On failure the offset is unchanged, so the next call retries the same page.
            _uiState.update { it.copy(pagination = it.pagination.copy(isLoadingMore = false, error = e.message)) }
        }
    }

}
