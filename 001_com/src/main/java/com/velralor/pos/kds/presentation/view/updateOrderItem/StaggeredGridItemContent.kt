/*
 * Renders one order card of a lazy staggered grid by index. The order at items[index] is passed to
 * StableOrderCard with the shared event-callback state, the shared open-menu state and the current
 * issue place name taken from uiState.
 */
package com.velralor.pos.kds.presentation.view.updateOrderItem

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.velralor.pos.kds.presentation.viewmodel.AusgabestelleUiState
import com.velralor.pos.kds.presentation.viewmodel.OrderUiModel

class StaggeredGridItemContent(
    private val items: List<OrderUiModel>,
    private val onEventState: State<(AusgabestelleUiEvent) -> Unit>,
    private val openMenuOrderIdState: MutableState<String?>,
    private val uiState: AusgabestelleUiState
) : @Composable (LazyStaggeredGridItemScope, Int) -> Unit {
    @Composable
    override operator fun invoke(scope: LazyStaggeredGridItemScope, index: Int) {
        // The grid item scope is unused. uiState is the instance given at construction, so a
        // changed place name reaches the card only through a new instance.
        StableOrderCard(
            item = items[index],
            onEventState = onEventState,
            openMenuOrderIdState = openMenuOrderIdState,
            currentPlaceName = uiState.currentIssuePlaceName
        )
    }
}
