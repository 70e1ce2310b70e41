/*
 * Holds a done or not-done state for a list of item ids.
 */
package com.velralor.pos.kds.data.model

import androidx.compose.runtime.Immutable

@Immutable
data class KitchenItemDoneChange(
    val id: List<Long>,
    val isDone: Boolean
)
