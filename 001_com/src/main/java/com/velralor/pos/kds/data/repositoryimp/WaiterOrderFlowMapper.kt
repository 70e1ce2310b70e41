/*
 * Wraps a downstream collector. Each emitted order list is narrowed by the repository's target and
 * split filters, which are read anew on every emit, and then sorted with the newest first.
 */
package com.velralor.pos.kds.data.repositoryimp

import com.velralor.pos.kds.domain.model.WaiterOrder
import kotlinx.coroutines.flow.FlowCollector

/**
 * Passes on the orders of the repository's target (and split, when set), newest first.
 */
class WaiterOrderFlowMapper(
    private val downstream: FlowCollector<List<WaiterOrder>>,
    private val repository: WaiterOrderRepository,
) : FlowCollector<List<WaiterOrder>> {
    override suspend fun emit(value: List<WaiterOrder>) {
        // A negative filter turns its condition off, so -1 for both filters passes every order.
        val zielId = repository.orderIdFilter
        val zielSplit = repository.zielSplitFilter
        downstream.emit(
            value.filter { (zielId < 0 || it.zielId == zielId) && (zielSplit < 0 || it.zielSplit == zielSplit) }
                .sortedByDescending { it.createdAt }
        )
    }
}
