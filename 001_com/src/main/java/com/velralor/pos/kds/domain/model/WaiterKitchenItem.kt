/*
 * A kitchen item with an id and a name, flagged done, with canceled defaulting to false.
 */
package com.velralor.pos.kds.domain.model

data class WaiterKitchenItem(
    val id: Long,
    val name: String,
    val isDone: Boolean,
    val isCanceled: Boolean = false,
)
