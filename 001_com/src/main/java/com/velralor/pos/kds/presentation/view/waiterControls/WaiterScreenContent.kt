package com.velralor.pos.kds.presentation.view.waiterControls

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.ui.unit.dp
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
import components.TextBodySmall
import components.TextTitle

/**
 * Main body of the Kitchen Display System waiter view. This Composable focuses
 * on rendering representation and avoids fetching or side effects; all
 * data and events are provided by the caller.
 *
 * @param state Current screen state.
 * @param onIntent Handler for user events.
 * @param innerPadding Padding of the surrounding Scaffold.
 */
@Composable
internal fun WaiterScreenContent(
    state: KdsWaiterContract.State,
    onIntent: (KdsWaiterContract.Intent) -> Unit,
    innerPadding: PaddingValues,
) {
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
        ProgressHeader(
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
                // flows back through onIntent.
                OrdersContent(state.orders, state.inFlightActions, onIntent)
            }
        }
    }
}

/** Number of orders and served items of the table, with a progress bar. */
@Composable
private fun ProgressHeader(ordersCount: Int, served: Int, total: Int) {
    Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextTitle(text = ordersCount.toString())
            Spacer(modifier = Modifier.width(8.dp))
            TextBodySmall(text = "$served/$total")
        }
        LinearProgressIndicator(
            progress = { if (total > 0) served.toFloat() / total else 0f },
            modifier = Modifier.fillMaxWidth().padding(top = 8.dp)
        )
    }
}
