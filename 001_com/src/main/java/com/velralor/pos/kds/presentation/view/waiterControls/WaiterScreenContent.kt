package com.velralor.pos.kds.presentation.view.waiterControls

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.velralor.pos.kds.R
import com.velralor.pos.kds.presentation.viewmodel.KdsWaiterContract

import components.TextBodyLarge

/**
 * Main body of the Kitchen Display System waiter view. This Composable focuses
 * on rendering representation and avoids fetching or side effects; all
 * data and events are provided by the caller.
 *
 * @param state Current screen state.
 * @param onAction Handler for user events.
 */
internal class WaiterScreenContent(
    private val state: KdsWaiterContract.State,
    private val onAction: (KdsWaiterContract.Event) -> Unit,
) : @Composable (innerPadding: PaddingValues) -> Unit {
    @Composable
    override fun invoke(innerPadding: PaddingValues) {
        // innerPadding from the caller is applied before any content, so the header and list stay
        // inside it.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The progress header and divider render in every branch below, including loading and
            // empty.
            OrderProgressHeader(
                ordersCount = state.ordersCount,
                served = state.itemsProgress.done,
                total = state.itemsProgress.total,
            )

            HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)

            // Branch order matters. Loading is checked first, so an empty list during loading
            // shows the spinner, not the empty text.
            when {
                state.isLoading -> {
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator()
                    }
                }

                state.orders.isEmpty() -> {
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        TextBodyLarge(text = stringResource(id = R.string.kds_waiter_empty_text))
                    }
                }

                else -> {
                    // inFlightActions goes to OrdersContent with the orders, and every user event
                    // flows back through onAction.
                    OrdersContent(state.orders, state.inFlightActions, onAction)
                }
            }
        }
    }
}
