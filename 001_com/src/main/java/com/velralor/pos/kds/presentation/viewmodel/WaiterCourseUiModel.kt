/*
 * Read-only snapshot of one course for waiter display; hasActiveItems and isAllCanceled default to
 * an active, uncanceled course.
 */
package com.velralor.pos.kds.presentation.viewmodel

import androidx.compose.runtime.Immutable

@Immutable
data class WaiterCourseUiModel(
    val id: Long,
    val number: Int,
    val title: String,
    val previewItems: List<WaiterCoursePreviewItem>,
    val isSent: Boolean,
    val hasActiveItems: Boolean = true,
    val isAllCanceled: Boolean = false
)
