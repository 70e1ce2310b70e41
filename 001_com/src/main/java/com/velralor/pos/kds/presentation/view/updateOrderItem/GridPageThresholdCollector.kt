package com.velralor.pos.kds.presentation.view.updateOrderItem

import kotlinx.coroutines.flow.FlowCollector

class GridPageThresholdCollector(private val downstream: FlowCollector<Pair<Int, Int>>) :
        FlowCollector<Pair<Int, Int>> {

    // Passes the pair on only when the second value is within 5 of a positive first value
    override suspend fun emit(value: Pair<Int, Int>) {
        val threshold: Int = value.first
        val endIndex: Int = value.second
        // For example, with 40 items a last index of 35 or more passes and 34 is dropped. Zero
        // items never pass.
        if (threshold > 0 && endIndex >= threshold - 5) {
            downstream.emit(value)
        }
    }

}
