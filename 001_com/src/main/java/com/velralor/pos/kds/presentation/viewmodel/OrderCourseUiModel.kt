/*
 * Holds one titled course section of product rows; @Immutable tells Compose an instance never
 * changes once built.
 */
package com.velralor.pos.kds.presentation.viewmodel

import androidx.compose.runtime.Immutable

@Immutable
data class OrderCourseUiModel(
    val title: String,
    val icon: Int,
    val orders: List<OrderProductUiModel>,
    val isActualCourse: Boolean = true
)
