/*
 * A sealed interface with one case, ShowMessage, which carries the text of a message to show.
 */
package com.velralor.pos.kds.presentation.viewmodel

sealed interface AusgabestelleSettingsEffect {
    data class ShowMessage(val message: String) : AusgabestelleSettingsEffect
}
