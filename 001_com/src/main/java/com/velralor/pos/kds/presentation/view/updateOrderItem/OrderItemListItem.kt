/*
 * Renders one row of the order list by handing the order at a position to StableOrderCard, along
 * with the shared event callback and open-menu state. Each card's width is the parent's width
 * divided by the configured column count.
 */
package com.velralor.pos.kds.presentation.view.updateOrderItem

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import com.velralor.pos.kds.presentation.viewmodel.AusgabestelleUiState
import com.velralor.pos.kds.presentation.viewmodel.OrderUiModel

/**
 * Lazy list item content: shows the order at the given index as a card
 * sized to its share of the row's columns.
 */
class OrderItemListItem(
    private val items: List<OrderUiModel>,
    private val onEventState: State<(OrderEvent) -> Unit>,
    private val openMenuOrderIdState: MutableState<String?>,
    private val uiState: AusgabestelleUiState,
    private val columns: Int
){

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {


        // The caller must pass an index below items.size; any other index makes the list lookup
        // throw IndexOutOfBoundsException.
        val order = items[index]
        val currentIssuePlaceName = uiState.currentIssuePlaceName

        StableOrderCard(
            order = order,
            onEventState = onEventState,
            openMenuOrderIdState = openMenuOrderIdState,
            currentIssuePlaceName = currentIssuePlaceName,
            modifier = scope.run {
                // The fraction is computed in floating point, so with columns = 3 each card takes
                // about 0.333 of the parent width.
                Modifier.fillParentMaxWidth(1f / columns)
            },
            modifierVerticalScroll = Modifier
                .verticalScroll(rememberScrollState())
                .fillMaxWidth()
        )

    }
}
