package com.velralor.pos.kds.presentation.view.updateOrderItem

import kotlinx.coroutines.flow.FlowCollector

class ListPageThresholdCollector(private val downstream: FlowCollector<Pair<Int, Int>>) :
        FlowCollector<Pair<Int, Int>> {

    // Passes the pair on only when the second value is within 5 of a positive first value
    override suspend fun emit(value: Pair<Int, Int>) {
        val threshold: Int = value.first
        val endIndex: Int = value.second
        // With 20 items, last indexes of 15 and up pass and 14 is dropped. A count of 0 never
        // passes.
        if (threshold > 0 && endIndex >= threshold - 5) {
            downstream.emit(value)
        }
    }

}
