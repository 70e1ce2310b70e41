/*
 * Adapts the view model into a plain function type, so composables can take an intent callback
 * without depending on the view model.
 */
package com.velralor.pos.kds.presentation.view.settings

import com.velralor.pos.kds.presentation.viewmodel.AusgabestelleSettingViewModel
import com.velralor.pos.kds.presentation.viewmodel.AusgabestelleSettingsIntent

/**
 * Wraps a ViewModel's `handleIntent` as a plain function value.
 */
internal class IntentHandlerReference(
    private val receiver: AusgabestelleSettingViewModel,
) : (AusgabestelleSettingsIntent) -> Unit {
    /**
     * Every intent is forwarded unchanged.
     */
    override fun invoke(intent: AusgabestelleSettingsIntent) {
        receiver.handleIntent(intent)
    }
}
