/*
 * Connects the view model's effect flow to a snackbar host by handing each emitted effect to a
 * SnackbarEffectCollector.
 */
package com.velralor.pos.kds.presentation.view.settings

import androidx.compose.material3.SnackbarHostState
import com.velralor.pos.kds.presentation.viewmodel.AusgabestelleSettingViewModel

/**
 * Collects [AusgabestelleSettingViewModel.effects] and shows each message
 * in the supplied [SnackbarHostState].
 */
internal class EffectsCollectingLambda(
    private val viewModel: AusgabestelleSettingViewModel,
    private val snackbarHostState: SnackbarHostState,
) {
    /**
     * Returns only when the effects flow completes or the calling coroutine is cancelled.
     */
    suspend fun collect() {
        viewModel.effects.collect(SnackbarEffectCollector(snackbarHostState))
    }
}
