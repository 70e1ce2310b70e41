package com.velralor.pos.kds.data.model

import androidx.compose.runtime.Immutable

/**
 * isHighPriority holds an OrderPriority, so NORMAL, HIGH and PAUSED are all possible. status
 * defaults to 0 and zielSplit to -1.
 */
@Immutable
data class KitchenOrder(
    val id: Long,
    val orderNumber: String,
    val tableLabel: String,
    val orderedAt: String,
    val gangId: Long,
    val zielId: Long,
    val isHighPriority: OrderPriority,
    val activeCourse: Long,
    val status: Int = 0,
    val items: List<KitchenItem>,
    /** Badge label shown on the ticket. */
    val orderInfo: String? = null,
    /** Name of the waiter. */
    val waiterName: String? = null,
    /** User ID of the waiter (-1 when unknown) */
    val waiterUserId: Long = -1,
    val zielSplit: Int = -1
)
