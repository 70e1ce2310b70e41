package com.velralor.pos.kds.data.source.pref

import com.velralor.pos.kds.domain.model.IncompleteClickAction
import com.velralor.pos.kds.domain.model.OrderListDisplayMode

/** One snapshot of the KDS display settings as read from [KdsPreferences]. */
data class KdsUiPrefs(
    val action: IncompleteClickAction,
    val showPanel: Boolean,
    val showNonActionable: Boolean,
    val cautionThresholdMinutes: Int,
    val lateThresholdMinutes: Int,
    val orderListDisplayMode: OrderListDisplayMode,
    val fontSizeSp: Int,
    val columnCount: Int,
    val useDbStatus: Boolean,
)
