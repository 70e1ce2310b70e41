/*
 * A course line item whose defaults are quantity 1, not canceled and no modifiers.
 */
package com.velralor.pos.kds.domain.model

data class WaiterCourseItem(
    val name: String,
    val quantity: Int = 1,
    val isDone: Boolean,
    val isCanceled: Boolean = false,
    val modifiers: List<String> = emptyList(),
)
