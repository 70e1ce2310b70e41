/*
 * Named item with quantity (default 1), done and canceled flags, and modifier texts.
 */
package com.velralor.pos.kds.presentation.viewmodel

data class WaiterCoursePreviewItem(
  val name: String,
  val quantity: Int = 1,
  val isDone: Boolean,
  val isCanceled: Boolean = false,
  val modifiers: List<String> = emptyList()
)
