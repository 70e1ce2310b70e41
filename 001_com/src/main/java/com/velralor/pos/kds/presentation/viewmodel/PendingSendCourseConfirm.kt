package com.velralor.pos.kds.presentation.viewmodel

import androidx.compose.runtime.Immutable

/** Pending confirmation to send a course that has incomplete items. */
@Immutable
data class PendingSendCourseConfirm(
  val orderId: Long,
  val courseId: Long,
  val courseNumber: Int,
  val incompleteItems: List<String>
)
