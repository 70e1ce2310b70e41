package com.velralor.pos.kds.presentation.view.waiterControls

import android.content.Context

import androidx.compose.material3.SnackbarHostState

import com.velralor.pos.kds.presentation.viewmodel.KdsWaiterContract

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

/**
 * Side-effect collection for KDS waiter mode: collects the effect stream and
 * shows snackbar messages for it.
 *
 * @param effects Stream of one-off side effects.
 * @param context Context used to resolve localized strings.
 * @param snackbarHostState Host state used to display snackbar messages.
 */
internal class ShowEffectsLambda(
    private val effects: Flow<KdsWaiterContract.Effect>,
    private val context: Context,
    private val snackbarHostState: SnackbarHostState,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Collection suspends until the effects flow completes or the calling coroutine is cancelled.
     * Effects are handled one at a time, in emission order.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        effects.collect(SnackbarEffectCollector(context, snackbarHostState))
    }
}
