/*
 * Carries one order's header values together with a growable list of kitchen items.
 */
package com.velralor.pos.kds.data.model

/**
 * Items can grow, and orderInfo, waiterName and waiterUserId can be reassigned after construction;
 * the other fields stay fixed.
 */
data class Accumulator(
    val orderNumber: String,
    val tableLabel:  String,
    val orderedAt:   String,
    val zielId:      Long,
    val priority:    Int,
    val actualCourse:Long,
    val status:      Int,
    val items:       MutableList<KitchenItem>,
    var orderInfo:   String? = null,
    var waiterName:  String? = null,
    var waiterUserId: Long   = -1L,
    val zielSplit:   Int     = -1,
)
