/*
 * Holds which product variant a bulk confirmation affects and how many items.
 */
package com.velralor.pos.kds.presentation.viewmodel

import androidx.compose.runtime.Immutable

@Immutable
data class BulkConfirmState(
    val productName: String,
    val variantKey: String,
    val affectedCount: Int,
)
