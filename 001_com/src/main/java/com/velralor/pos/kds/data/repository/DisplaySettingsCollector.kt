/*
 * Adapts a collector of KdsUiPreferences so that it accepts KdsUiPrefs values, converting each one
 * as it is emitted.
 */
package com.velralor.pos.kds.data.repository

import com.velralor.pos.kds.data.source.pref.KdsUiPrefs
import kotlinx.coroutines.flow.FlowCollector
import app.kds.prefs.KdsUiPreferences

class DisplaySettingsCollector(@JvmField val downstream: FlowCollector<KdsUiPreferences>): FlowCollector<KdsUiPrefs> {

    /**
     * Suspends until downstream has handled the converted value; three fields are renamed: action
     * becomes clickAction, showPanel becomes showIncompletePanel and showNonActionable becomes
     * showNonActionableList, while the rest keep their names.
     */
    override suspend fun emit(value: KdsUiPrefs) {
        downstream.emit(
            KdsUiPreferences(
                clickAction = value.action,
                showIncompletePanel = value.showPanel,
                showNonActionableList = value.showNonActionable,
                cautionThresholdMinutes = value.cautionThresholdMinutes,
                lateThresholdMinutes = value.lateThresholdMinutes,
                orderListDisplayMode = value.orderListDisplayMode,
                fontSizeSp = value.fontSizeSp,
                columnCount = value.columnCount,
                useDbStatus = value.useDbStatus
            )
        )
    }
}
