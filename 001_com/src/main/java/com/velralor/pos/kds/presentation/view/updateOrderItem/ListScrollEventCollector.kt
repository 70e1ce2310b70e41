/*
 * Watches a lazy list's layout and collects each distinct pair of (total item count, index of the
 * last visible item). The pairs go through WrappedFlow with argument 1 into an
 * OrderListNearEndCollector built on the current event callback.
 */
package com.velralor.pos.kds.presentation.view.updateOrderItem

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow
import com.velralor.pos.kds.data.repository.WrappedFlow
import com.velralor.pos.kds.presentation.viewmodel.AusgabestelleEvent
import kotlinx.coroutines.flow.distinctUntilChanged

suspend fun ListScrollEventCollector(listState: LazyListState, currentOnEvent: State<(AusgabestelleEvent) -> Unit>) {
    val flow = snapshotFlow {
        val layoutInfo = listState.layoutInfo
        // When no items are visible the index falls back to 0, so an empty list starts with the
        // pair (0, 0).
        layoutInfo.totalItemsCount to (layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0)
    }.distinctUntilChanged()
    WrappedFlow(flow, 1).collect(OrderListNearEndCollector(currentOnEvent))
}
