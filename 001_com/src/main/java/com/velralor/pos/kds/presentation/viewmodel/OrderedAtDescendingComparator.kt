package com.velralor.pos.kds.presentation.viewmodel

/**
 * Sorts orders by newest received (orderedAt) first.
 */
internal class OrderedAtDescendingComparator : Comparator<OrderUiModel> {
    /**
     * Arguments are swapped so the later orderedAt sorts first.
     */
    override fun compare(o1: OrderUiModel, o2: OrderUiModel): Int = compareValues(o2.orderedAt, o1.orderedAt)
}
