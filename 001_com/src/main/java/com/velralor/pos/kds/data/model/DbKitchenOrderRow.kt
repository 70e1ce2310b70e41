/*
 * Holds one flat row of kitchen-order data, with nullable text columns and defaulted optional
 * fields.
 */
package com.velralor.pos.kds.data.model

/**
 * Unlike Accumulator, every field is read-only; waiterUserId and zielSplit default to -1, and
 * gangOrder to 0.
 */
data class DbKitchenOrderRow(
    val rawId:       Long,
    val zeit:        String,
    val tableName:   String?,
    val orderNr:     String?,
    val sectionLabel:String?,
    val gangId:      Long,
    val zielId:      Long,
    val priority:    Int,
    val actualCourse:Long,
    val status:      Int,
    val bInfo:       String? = null,
    val waiterName:  String? = null,
    val waiterUserId:Long   = -1L,
    val zielSplit:   Int    = -1,
    val gangOrder:   Int    = 0,
)
