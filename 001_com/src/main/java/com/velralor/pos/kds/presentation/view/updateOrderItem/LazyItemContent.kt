/*
 * Renders one order card of a lazy list by index. The order at items[index] goes to
 * StableOrderCard together with the shared event-callback state, the shared open-menu state and
 * the current issue place name.
 */
package com.velralor.pos.kds.presentation.view.updateOrderItem

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.velralor.pos.kds.presentation.viewmodel.AusgabestelleUiState
import com.velralor.pos.kds.presentation.viewmodel.OrderUiModel

class LazyItemContent(
    private val items: List<OrderUiModel>,
    private val onEventState: State<(AusgabestelleUiEvent) -> Unit>,
    private val openMenuOrderIdState: MutableState<String?>,
    private val uiState: AusgabestelleUiState
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override operator fun invoke(scope: LazyItemScope, index: Int) {
        // The scope argument is unused. The place name is read from the uiState captured at
        // construction each time this runs, so a newer state needs a new instance.
        StableOrderCard(
            item = items[index],
            onEventState = onEventState,
            openMenuOrderIdState = openMenuOrderIdState,
            currentPlaceName = uiState.currentIssuePlaceName
        )
    }
}
