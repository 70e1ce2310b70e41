/*
 * Watches a staggered grid's layout and collects each change of the pair (total item count, index
 * of the last visible item). The pairs go through WrappedFlow with argument 2 into an
 * OrderListNearEndEmitter built on the current event callback.
 */
package com.velralor.pos.kds.presentation.view.updateOrderItem

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow
import com.velralor.pos.kds.data.repository.WrappedFlow
import com.velralor.pos.kds.presentation.viewmodel.AusgabestelleEvent
import kotlinx.coroutines.flow.distinctUntilChanged

suspend fun GridScrollEventCollector(
    gridState: LazyStaggeredGridState,
    currentOnEvent: State<(AusgabestelleEvent) -> Unit>
) {
    val flow = snapshotFlow {
        val layoutInfo = gridState.layoutInfo
        // When no items are visible the index falls back to 0, so an empty grid yields (0, 0).
        layoutInfo.totalItemsCount to (layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0)
    }
    // Repeated pairs are dropped, so layout passes that change neither value emit nothing.
    val distinct = flow.distinctUntilChanged()
    WrappedFlow(distinct, 2).collect(
        OrderListNearEndEmitter(currentOnEvent)
    )
}
