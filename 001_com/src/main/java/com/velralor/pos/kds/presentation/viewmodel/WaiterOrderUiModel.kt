/*
 * Read-only display state of one waiter order, grouping its courses with status, badge and action
 * labels; times arrive as preformatted text.
 */
package com.velralor.pos.kds.presentation.viewmodel

import androidx.compose.runtime.Immutable

/**
 * Compose may skip recomposition for equal instances, so lists passed in must not change
 * afterward.
 */
@Immutable
data class WaiterOrderUiModel(
    val id: Long,
    val orderNumber: String,
    val timeAgoText: String,
    val timeCreated: String,
    val waiterName: String,
    val isPaused: Boolean,
    val isHighPriority: Boolean,
    val orderStatus: WaiterOrderStatusUi,
    val badgeType: WaiterOrderBadgeType,
    val primaryActionLabel: String,
    val priorityActionLabel: String,
    val courses: List<WaiterCourseUiModel>,
    val nextSendableCourseNumber: Int?
)
