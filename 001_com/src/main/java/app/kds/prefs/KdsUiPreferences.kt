/*
 * Holds one immutable snapshot of display settings: click behaviour, which panels show, caution
 * and late thresholds in minutes, list mode, font size and column count.
 */
package app.kds.prefs

import com.velralor.pos.kds.domain.model.IncompleteClickAction
import com.velralor.pos.kds.domain.model.OrderListDisplayMode

data class KdsUiPreferences(
    val clickAction: IncompleteClickAction,
    val showIncompletePanel: Boolean,
    val showNonActionableList: Boolean,
    val cautionThresholdMinutes: Int,
    val lateThresholdMinutes: Int,
    val orderListDisplayMode: OrderListDisplayMode,
    val fontSizeSp: Int,
    val columnCount: Int,
    val useDbStatus: Boolean,
)
