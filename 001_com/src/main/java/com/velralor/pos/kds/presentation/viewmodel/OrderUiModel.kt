/*
 * Carries display state for one order card: preformatted text labels, course sections, the order's
 * action, its status and pause and priority flags.
 */
package com.velralor.pos.kds.presentation.viewmodel

import androidx.compose.runtime.Immutable
import com.velralor.pos.kds.domain.model.OrderStatus

/**
 * Date labels default to empty strings and orderInfo to null, so callers may omit them.
 */
@Immutable
data class OrderUiModel(
    val id: String,
    val orderNumber: String,
    val elapsedLabel: String,
    val tableLabel: String,
    val timeLabel: String,
    val createdDateLabel: String = "",
    val orderedAt: String = "",
    val sections: List<OrderCourseUiModel>,
    val action: OrderAction,
    val status: OrderStatus,
    val isPaused: Boolean = false,
    val isHighPriority: Boolean = false,
    val orderInfo: String? = null
)
