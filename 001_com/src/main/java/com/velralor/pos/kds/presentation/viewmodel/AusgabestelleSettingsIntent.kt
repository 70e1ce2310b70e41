/*
 * Gathers the eleven intents for the Ausgabestelle settings under one sealed interface, so a when
 * expression over them must handle every case or add an else branch.
 */
package com.velralor.pos.kds.presentation.viewmodel

import com.velralor.pos.kds.domain.model.OrderListDisplayMode

sealed interface AusgabestelleSettingsIntent {
    /**
     * Load carries no data, so it is a single data object rather than a class.
     */
    data object Load : AusgabestelleSettingsIntent
    data class UpdateColumnCount(val columns: Int) : AusgabestelleSettingsIntent
    data class UpdateFontSize(val sizeSp: Int) : AusgabestelleSettingsIntent
    data class UpdateStatusThresholds(val cautionMinutes: Int, val lateMinutes: Int) : AusgabestelleSettingsIntent
    data class SelectClickBehavior(val behavior: IncompleteClickBehavior) : AusgabestelleSettingsIntent
    data class SelectListMode(val mode: OrderListDisplayMode) : AusgabestelleSettingsIntent
    /**
     * Each Toggle intent carries the wanted value itself, not a request to flip the current one.
     */
    data class ToggleShowNonActionableList(val enabled: Boolean) : AusgabestelleSettingsIntent
    data class ToggleNotifications(val enabled: Boolean) : AusgabestelleSettingsIntent
    data class ToggleNewOrderDialog(val enabled: Boolean) : AusgabestelleSettingsIntent
    data class ToggleUseDbStatus(val enabled: Boolean) : AusgabestelleSettingsIntent
    data class ToggleShowIncompletePanel(val enabled: Boolean) : AusgabestelleSettingsIntent
}
