/*
 * Holds one page of kitchen orders, a more-pages flag and a total count.
 */
package com.velralor.pos.kds.data.model

data class PagedResult(
    val orders: List<KitchenOrder>,
    val hasMore: Boolean,
    val totalCount: Int
)
