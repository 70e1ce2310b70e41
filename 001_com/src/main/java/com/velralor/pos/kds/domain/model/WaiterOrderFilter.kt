package com.velralor.pos.kds.domain.model

/**
 * Filter criteria for the waiter order list.
 *
 * When [showOnlyMine] is set, only orders of [currentUserId] are kept.
 */
data class WaiterOrderFilter(
    val showOnlyMine: Boolean,
    val currentUserId: Long,
) {
    /** `true` when only the current user's orders are shown and the user ID is valid. */
    val isActive: Boolean get() = showOnlyMine && currentUserId >= 0L

    /** Returns the current user's orders when the filter is active, otherwise all orders. */
    fun applyTo(orders: List<WaiterOrder>): List<WaiterOrder> {
        var result = orders
        // An inactive filter, such as showOnlyMine with the default ID -1, returns the list
        // unchanged. Orders whose waiterUserId is -1 never match.
        if (isActive) result = result.filter { it.waiterUserId == currentUserId }
        return result
    }
}
