package com.velralor.pos.kds.presentation.viewmodel

/**
 * Reapplies pending optimistic overlays onto the latest orders and emits them.
 */
internal class PendingOrdersRefresher(
    private val model: AusgabestelleViewModel,
) {
    suspend fun run() {
        val source = model.latestKitchenOrders.value
        // With no orders loaded there is nothing to overlay, so the shown list stays unchanged.
        if (source.isEmpty()) return
        val updated = model.applyPendingOptimisticState(source)
        model.updateUiOrders(updated)
    }
}
