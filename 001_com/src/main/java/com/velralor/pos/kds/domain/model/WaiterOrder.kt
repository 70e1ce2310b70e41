package com.velralor.pos.kds.domain.model

import androidx.compose.runtime.Immutable
import java.time.Instant

/**
 * Represents a customer order as seen by the waiter.
 *
 * [items] contains the kitchen items of this order; [courses] its courses.
 */
@Immutable
data class WaiterOrder(
    val id: Long,
    val orderNumber: String,
    val createdAt: Instant,
    val waiterName: String,
    val tableLabel: String,
    /** Target ID of the order. -1 = not set. */
    val zielId: Long = -1,
    val isPaused: Boolean,
    val isHighPriority: Boolean,
    val orderStatus: OrderStatus = OrderStatus.NEW,
    val courses: List<WaiterCourse>,
    val items: List<WaiterKitchenItem>,
    /** User ID of the waiter who placed the order (-1 = not set). */
    val waiterUserId: Long = -1L,
    /** Split target of the order. -1 = not set. */
    val zielSplit: Int = -1,
)
