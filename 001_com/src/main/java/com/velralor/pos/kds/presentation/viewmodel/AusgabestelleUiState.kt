/*
 * Describes one immutable snapshot of the order screen, holding the order list together with
 * dialog, confirmation, layout, summary, undo, filter and pagination state; a change is made by
 * copying the whole value.
 */
package com.velralor.pos.kds.presentation.viewmodel

import androidx.compose.runtime.Stable
import com.velralor.pos.kds.domain.model.IncompleteClickAction
import com.velralor.pos.kds.domain.model.OrderCompletionFilter
import com.velralor.pos.kds.domain.model.OrderListDisplayMode

@Stable
data class AusgabestelleUiState(
    val orders: List<OrderUiModel>,
    val isLoading: Boolean = true,
    val currentIssuePlaceName: String? = null,
    val isUpdateDialogVisible: Boolean = false,
    val selectedOrderForUpdate: OrderUiModel? = null,
    val dialogSections: List<OrderCourseUiModel> = emptyList(),
    val incompleteClickAction: IncompleteClickAction = IncompleteClickAction.INSTANT_UNDO,
    val pendingBulkConfirm: BulkConfirmState? = null,
    val showIncompleteOrdersPanel: Boolean = true,
    val showNonActionableItemsList: Boolean = true,
    val listMode: OrderListDisplayMode = OrderListDisplayMode.VERTICAL,
    val fontSizeSp: Int = 14,
    val columnCount: Int = 2,
    val prepSummary: List<PrepProductSummaryUiModel> = emptyList(),
    val nonActualCourseSummary: List<PrepProductSummaryUiModel> = emptyList(),
    val canUndo: Boolean = false,
    val orderCompletionFilter: OrderCompletionFilter = OrderCompletionFilter.ACTIVE,
    val showToolbarUndoConfirm: Boolean = false,
    val pagination: PaginationUiState = PaginationUiState(),
)
