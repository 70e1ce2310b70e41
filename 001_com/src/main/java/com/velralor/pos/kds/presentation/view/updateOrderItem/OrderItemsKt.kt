/*
 * Shows the current orders as a vertical list, a horizontal row or a fixed-column staggered grid,
 * chosen by uiState.listMode, and shows the item update dialog on top when the state asks for it.
 * Each layout pairs its own lazy state with an effect that sends OnListNearEnd once the last item
 * scrolls into view, and it adds a spinner footer while another page loads. Every card gets the
 * same selection holder, which stores the id of the card whose menu is open. Every card also gets
 * an updated-state wrapper around onEvent, so the remembered per-card callbacks always reach the
 * newest handler.
 */
package com.velralor.pos.kds.presentation.view.updateOrderItem

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.lazy.staggeredgrid.items
import androidx.compose.foundation.lazy.staggeredgrid.rememberLazyStaggeredGridState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp
import com.velralor.pos.R
import com.velralor.pos.kds.domain.model.OrderListDisplayMode
import com.velralor.pos.kds.presentation.viewmodel.AusgabestelleUiState
import com.velralor.pos.kds.presentation.viewmodel.OrderUiModel
import com.velralor.pos.kds.presentation.viewmodel.PaginationUiState
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlin.ranges.coerceAtLeast
import components.OrderCard
import com.velralor.pos.kds.presentation.viewmodel.AusgabestelleEvent

/**
 * The selection holder and the onEvent wrapper are created once here and shared by the cards of
 * whichever layout is active.
 */
@Composable
fun OrdersList(
    uiState: AusgabestelleUiState,
    onEvent: (AusgabestelleEvent) -> Unit,
    modifier: Modifier = Modifier.Companion
) {
    // One dimension resource sets both the vertical padding and the gap between cards in all three
    // layouts.
    val portraitLayout = dimensionResource(R.dimen.portraitLayout)
    val portraitPadding = dimensionResource(R.dimen.portPadding)
    // Cards read onEventState.value only when a callback fires, so a new onEvent lambda from the
    // caller takes effect without rebuilding their remembered callbacks.
    val onEventState = rememberUpdatedState(onEvent)
    // Id of the order card that is currently selected
    val selectedOrderForUpdateState = remember { mutableStateOf<String?>(null) }
    val pagination: PaginationUiState = uiState.pagination


    // When mode changes, we will reset the scroll state when one of these lazy states is created
    when (uiState.listMode) {
        OrderListDisplayMode.VERTICAL -> {
            val listState = rememberLazyListState()
            // The effect is keyed on listState, so it restarts with a fresh state whenever the
            // vertical branch is entered again.
            NearEndEffect(listState = listState, onEvent = onEvent)

            LazyColumn(
                modifier = modifier
                    .fillMaxWidth()
                    .padding(horizontal = portraitPadding, vertical = portraitLayout),
                state = listState,
                verticalArrangement = Arrangement.spacedBy(portraitLayout),
            ) {
                // Every card shares one selection holder, so opening a menu on one card closes the
                // menu on any other card.
                items(uiState.orders) { order ->
                    StableOrderCard(
                        order = order,
                        onEventState = onEventState,
                        selectedOrderIdState = selectedOrderForUpdateState,
                        ausgabestelleName = uiState.currentIssuePlaceName,
                    )
                }
                // The footer is a real lazy item, so it counts in totalItemsCount and becomes the
                // last index the near-end check compares against.
                if (pagination.isLoadingMore) {
                    item { LoadingFooter() }
                }
            }
        }

        OrderListDisplayMode.HORIZONTAL -> {
                // The value is clamped to at least 1 so that 1f / columns below never divides by
                // zero. A count of 0 becomes 1, and each card then fills the row. A count of 3
                // gives each card a third of the row's width.
                val columns = uiState.columnCount.coerceAtLeast(1)
                val listState = rememberLazyListState()
            // A row's LazyListState exposes the same layoutInfo as a column's, so the vertical
            // near-end logic is reused unchanged.
            NearEndEffectHorizontal(listState = listState, onEvent = onEvent)
                LazyRow(
                    modifier = modifier
                        .fillMaxWidth()
                        .padding(horizontal = portraitPadding, vertical = portraitLayout),
                    state = listState,
                    horizontalArrangement = Arrangement.spacedBy(portraitLayout),
                ) {
                    items(uiState.orders) { order ->
                        StableOrderCard(
                            order = order,
                            onEventState = onEventState,
                            selectedOrderIdState = selectedOrderForUpdateState,
                            ausgabestelleName = uiState.currentIssuePlaceName,
                            modifier = Modifier.fillParentMaxWidth(1f / columns),
                        )
                    }
                    if (pagination.isLoadingMore) {
                        item { LoadingFooter() }
                    }
                }

        }
        OrderListDisplayMode.MIXED -> {
            val gridState = rememberLazyStaggeredGridState()
            // StaggeredGridCells.Fixed requires a positive count, so the clamp keeps a zero or
            // negative columnCount from failing.
            val columns = uiState.columnCount.coerceAtLeast(1)
            NearEndEffectGrid(gridState = gridState, onEvent = onEvent)
                LazyVerticalStaggeredGrid(
                    columns = StaggeredGridCells.Fixed(columns),
                    modifier = modifier
                        .fillMaxWidth()
                        .padding(horizontal = portraitPadding, vertical = portraitLayout),
                    state = gridState,
                    verticalItemSpacing = portraitLayout,
                    horizontalArrangement = Arrangement.spacedBy(portraitLayout),
                ) {
                    items(uiState.orders) { order ->
                        StableOrderCard(
                            order = order,
                            onEventState = onEventState,
                            selectedOrderIdState = selectedOrderForUpdateState,
                            ausgabestelleName = uiState.currentIssuePlaceName,
                        )
                    }
                    if (pagination.isLoadingMore) {
                        item { LoadingFooter() }
                    }
                }

        }
    }

    // Show update dialog when it is visible and an order is selected for update
    val selectedOrderForUpdate = uiState.selectedOrderForUpdate
    // The dialog appears only when the visibility flag is set and an order is selected. Either one
    // alone shows nothing.
    if (uiState.isUpdateDialogVisible && selectedOrderForUpdate != null) {
        val dialogSections = uiState.dialogSections
        UpdateItemsDialog(
            order = selectedOrderForUpdate,
            sections = dialogSections,
            onEvent = onEvent
        )
    }
}

@Composable
private fun NearEndEffectHorizontal(
    listState: LazyListState,
    onEvent: (AusgabestelleEvent) -> Unit
) {
    // This only delegates, so the horizontal and vertical layouts trigger paging under identical
    // conditions.
    NearEndEffect(listState, onEvent)
}

@Composable
private fun NearEndEffect(
    listState: LazyListState,
    onEvent: (AusgabestelleEvent) -> Unit
) {
    // The effect outlives recompositions, so it reads the newest onEvent through this holder
    // instead of restarting when the lambda changes.
    val onEventState = rememberUpdatedState(onEvent)
    // Requests the next page once the last item becomes visible
    LaunchedEffect(listState) {
        // snapshotFlow re-runs this block whenever layoutInfo changes. distinctUntilChanged plus
        // filter then pass only false-to-true transitions, so one event is sent per arrival at the
        // end, not one per scroll frame.
        snapshotFlow {
            val layoutInfo = listState.layoutInfo
            // -1 stands for no visible items, so the comparison below cannot pass on an empty
            // viewport.
            val lastVisibleIndex = layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1
            // With 10 items, a last visible index of 9 gives true and 8 gives false. With 0 items
            // the first clause gives false, so an empty list never requests a page.
            layoutInfo.totalItemsCount > 0 && lastVisibleIndex >= layoutInfo.totalItemsCount - 1
        }
            .distinctUntilChanged()
            .filter { it }
            .collect { onEventState.value(AusgabestelleEvent.OnListNearEnd) }
    }
}

@Composable
private fun NearEndEffectGrid(
    gridState: LazyStaggeredGridState,
    onEvent: (AusgabestelleEvent) -> Unit
) {
    // This is the same near-end logic as NearEndEffect, applied to the staggered grid's own state
    // and layout info types.
    val onEventState = rememberUpdatedState(onEvent)
    // Requests the next page once the last item becomes visible
    LaunchedEffect(gridState) {
        snapshotFlow {
            val layoutInfo = gridState.layoutInfo
            val lastVisibleIndex = layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1
            // The end is reached when the highest visible index equals totalItemsCount - 1. For
            // example, index 11 of 12 items sends one OnListNearEnd.
            layoutInfo.totalItemsCount > 0 && lastVisibleIndex >= layoutInfo.totalItemsCount - 1
        }
            .distinctUntilChanged()
            .filter { it }
            .collect { onEventState.value(AusgabestelleEvent.OnListNearEnd) }
    }
}

@Composable
private fun LoadingFooter() {
    // The box spans the full width so the 32dp spinner is centred under the cards in every layout.
    Box(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        contentAlignment = Alignment.Center
    ) {
        CircularProgressIndicator(modifier = Modifier.size(32.dp))
    }
}

/* -------------------------
   Card wrapper with stable callbacks and derivedState for selection
   ------------------------- */

@Composable
private fun StableOrderCard(
    order: OrderUiModel,
    onEventState: State<(AusgabestelleEvent) -> Unit>,
    selectedOrderIdState: MutableState<String?>,
    ausgabestelleName: String?,
    modifier: Modifier = Modifier,
    contentModifier: Modifier = Modifier,
) {
    val orderId = order.id
    // derivedStateOf per id to avoid recomposition when unrelated ids change
    val isSelectedState = remember(orderId) {
        // Each card recomposes only when its own comparison flips. Changing the selection from one
        // id to another affects just those two cards.
        derivedStateOf { selectedOrderIdState.value == orderId }
    }
    // memoize callbacks bound to this order id only
    val onOrderClick = remember(orderId) { { onEventState.value(AusgabestelleEvent.OnOrderClicked(orderId)) } }
    // Like the click callback, these are remembered per order id, so a card keeps the same lambda
    // objects across recompositions unless its order id changes.
    val onPause = remember(orderId) { { onEventState.value(AusgabestelleEvent.OnPauseOrder(orderId)) } }
    val onHighPriority = remember(orderId) { { onEventState.value(AusgabestelleEvent.OnToggleHighPriority(orderId)) } }
    val onMenuToggle = remember(orderId) {
        {
            // The selected card is the one whose menu is open. Only one id is stored, so at most
            // one menu is open.
            selectedOrderIdState.value = if (selectedOrderIdState.value == orderId) null else orderId
        }
    }
    // Dismissal clears the selection outright rather than toggling it, so any open menu closes no
    // matter which card it belonged to.
    val onMenuDismiss = remember(orderId) { { selectedOrderIdState.value = null } }

    // menuExpanded reads the derived state here, so OrderCard sees true only for the card whose id
    // is stored in the shared holder.
    OrderCard(
        order = order,
        onOrderClick = onOrderClick,
        onPauseOrder = onPause,
        onToggleHighPriority = onHighPriority,
        menuExpanded = isSelectedState.value,
        onMenuToggle = onMenuToggle,
        onMenuDismiss = onMenuDismiss,
        ausgabestelleName = ausgabestelleName,
        modifier = modifier,
        contentModifier = contentModifier
    )
}
