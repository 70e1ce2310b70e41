/*
 * Turns each settings effect into a short snackbar on the given host.
 */
package com.velralor.pos.kds.presentation.view.settings

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import com.velralor.pos.kds.presentation.viewmodel.AusgabestelleSettingsEffect
import kotlinx.coroutines.flow.FlowCollector

internal class SnackbarEffectCollector(
    private val snackbarHostState: SnackbarHostState,
) : FlowCollector<AusgabestelleSettingsEffect> {
    override suspend fun emit(value: AusgabestelleSettingsEffect) {
        when (value) {
            is AusgabestelleSettingsEffect.ShowMessage -> {
                // showSnackbar suspends until the snackbar is dismissed or times out, so
                // collection pauses and the next message waits behind the current one.
                snackbarHostState.showSnackbar(
                    message = value.message,
                    duration = SnackbarDuration.Short,
                )
            }
        }
    }
}
