/*
 * Turns slider float ranges into whole-minute thresholds between 0 and 60 and reports them only
 * when they differ from the stored pair.
 */
package com.velralor.pos.kds.presentation.view.settings

import kotlin.math.roundToInt
import kotlin.ranges.ClosedFloatingPointRange

internal class ThresholdRangeChangeHandler(
    private val lowerBound: Int,
    private val upperBound: Int,
    private val onRangeChanged: (Int, Int) -> Unit
) : (ClosedFloatingPointRange<Float>) -> Unit {
    override fun invoke(range: ClosedFloatingPointRange<Float>) {
        // The upper threshold always stays at least one minute above the lower one
        val low = range.start.roundToInt().coerceIn(0, 60f.toInt() - 1)
        val high = range.endInclusive.roundToInt().coerceIn(low + 1, 60f.toInt())
        // A drag that rounds back to the stored pair, such as 10.3 against a stored 10, fires no
        // callback.
        if (low != lowerBound || high != upperBound) {
            onRangeChanged(low, high)
        }
    }
}
