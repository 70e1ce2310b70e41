package com.velralor.pos.kds.presentation.viewmodel

/** Snapshot of items changed by bulk-done. */
data class BulkDoneSnapshot(
    val productName: String,
    val variantKey: String,
    val itemsByOrder: Map<Long, List<Long>>
)
