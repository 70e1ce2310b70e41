/*
 * Turns waiter-mode effects into snackbar messages. NavigateToOrderDetails is ignored here.
 * showSnackbar suspends until the snackbar is dismissed, so the next effect is not shown until
 * then.
 */
package com.velralor.pos.kds.presentation.view.waiterControls

import android.content.Context

import androidx.compose.material3.SnackbarHostState

import com.velralor.pos.kds.presentation.viewmodel.KdsWaiterContract

import kotlinx.coroutines.flow.FlowCollector

internal class SnackbarEffectCollector(
    private val context: Context,
    private val snackbarHostState: SnackbarHostState,
) : FlowCollector<KdsWaiterContract.Effect> {
    override suspend fun emit(value: KdsWaiterContract.Effect) {
        when (value) {
            is KdsWaiterContract.Effect.ShowSnackbar -> {
                val formatArgs = value.formatArgs
                // Null formatArgs uses the plain getString overload; otherwise the array is spread
                // as format arguments.
                val message = if (formatArgs == null) {
                    context.resources.getString(value.messageRes)
                } else {
                    context.resources.getString(value.messageRes, *formatArgs)
                }
                snackbarHostState.showSnackbar(message)
            }

            is KdsWaiterContract.Effect.NavigateToOrderDetails -> Unit
        }
    }
}
