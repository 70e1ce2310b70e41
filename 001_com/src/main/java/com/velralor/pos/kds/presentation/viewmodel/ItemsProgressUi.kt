package com.velralor.pos.kds.presentation.viewmodel

/** Stable UI snapshot of aggregated item progress. */
data class ItemsProgressUi(
    val done: Int,
    val total: Int,
) {
    /**
     * Built on each read, not stored: done 3, total 5 gives "3/5 done".
     */
    val label: String
        get() = "$done/$total done"
}
