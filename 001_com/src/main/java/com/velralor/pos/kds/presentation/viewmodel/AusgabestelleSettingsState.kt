/*
 * Holds every setting of the Ausgabestelle screen in one immutable state, starting with isLoading
 * true and built-in defaults such as 15 and 30 minute thresholds.
 */
package com.velralor.pos.kds.presentation.viewmodel

import com.velralor.pos.kds.domain.model.OrderListDisplayMode

data class AusgabestelleSettingsState(
    val isLoading: Boolean = true,
    val notificationsEnabled: Boolean = true,
    val newOrderDialogEnabled: Boolean = true,
    val clickBehavior: IncompleteClickBehavior = IncompleteClickBehavior.UNDO_SNACKBAR,
    val listMode: OrderListDisplayMode = OrderListDisplayMode.VERTICAL,
    val showIncompletePanel: Boolean = true,
    val showNonActionableList: Boolean = true,
    val cautionThresholdMinutes: Int = 15,
    val lateThresholdMinutes: Int = 30,
    val fontSizeSp: Int = 14,
    val columnCount: Int = 2,
    val useDbStatus: Boolean = false,
) {
    /**
     * Only VERTICAL disables columns, so the defaults give false even though columnCount is 2,
     * while any other list mode gives true.
     */
    val isColumnsEnabled: Boolean get() = listMode != OrderListDisplayMode.VERTICAL
}
