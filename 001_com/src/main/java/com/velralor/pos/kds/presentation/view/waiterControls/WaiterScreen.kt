/*
 * Renders the waiter's order screen from a given state and sends every user action back as an
 * intent through onIntent, so the screen holds no order logic itself. One-shot effects from a flow
 * are collected while the screen is shown and turned into snackbar messages. Orders appear as a
 * spaced list of cards, and a card is locked while any action for that order is in flight. When
 * the state carries a pending course send, a confirm dialog appears, and its buttons answer with
 * confirm or dismiss intents.
 */
package com.velralor.pos.kds.presentation.view.waiterControls

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.velralor.pos.R
import com.velralor.pos.kds.presentation.viewmodel.KdsWaiterContract
import com.velralor.pos.kds.presentation.viewmodel.OrderActionKey
import com.velralor.pos.kds.presentation.viewmodel.WaiterOrderUiModel
import components.ConfirmDialog
import kotlinx.coroutines.flow.Flow

@Composable
fun KdsWaiterScreen(
    state: KdsWaiterContract.State,
    effects: Flow<KdsWaiterContract.Effect>,
    onIntent: (KdsWaiterContract.Intent) -> Unit,
    modifier: Modifier = Modifier,
) {
    val snackbarHostState = remember { SnackbarHostState() }
    val context = LocalContext.current
    // Keyed on Unit, so collection starts once when the screen enters composition, survives
    // recompositions and is cancelled when the screen leaves.
    LaunchedEffect(Unit) {
        effects.collect { effect ->
            when (effect) {
                is KdsWaiterContract.Effect.ShowSnackbar -> {
                    // A null formatArgs means the message is used as is, otherwise the array is
                    // spread into the string's placeholders.
                    val args = effect.formatArgs
                    // showSnackbar suspends until the snackbar is dismissed, so effects are
                    // handled one at a time and later ones wait.
                    snackbarHostState.showSnackbar(
                        if (args != null) context.getString(effect.messageRes, *args) else context.getString(effect.messageRes)
                    )
                }
                is KdsWaiterContract.Effect.NavigateToOrderDetails -> Unit
            }
        }
    }

    Scaffold(
        modifier = modifier,
        snackbarHost = { SnackbarHost(hostState = snackbarHostState) },
        containerColor = MaterialTheme.colorScheme.surfaceVariant,
    ) { innerPadding ->
        WaiterScreenContent(state = state, onIntent = onIntent, innerPadding = innerPadding)
    }

    // The dialog lives only while pendingSendCourseConfirm is non-null, so confirm or dismiss must
    // clear it in the state. For incompleteItems ["Soup", "Salad"] the message gets a blank line
    // then "• Soup" and "• Salad" on separate lines.
    state.pendingSendCourseConfirm?.let { pending ->
        val incompleteText = pending.incompleteItems.joinToString("\n") { "• $it" }
        // Arguments: title, message, confirm text, dismiss text, onConfirm, onDismiss
        ConfirmDialog(
            stringResource(R.string.waiter_dialog_send_course_title),
            stringResource(R.string.waiter_dialog_send_course_message, pending.courseNumber) +
                "\n\n$incompleteText",
            stringResource(R.string.waiter_dialog_confirm_send),
            stringResource(R.string.waiter_dialog_cancel),
            { onIntent(KdsWaiterContract.Intent.OnConfirmSendCourse) },
            { onIntent(KdsWaiterContract.Intent.OnDismissSendCourse) },
        )
    }
}

@Composable
internal fun OrdersContent(
    orders: List<WaiterOrderUiModel>,
    inFlightActions: Set<OrderActionKey>,
    onIntent: (KdsWaiterContract.Intent) -> Unit,
) {
    LazyColumn(
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Keying by order id keeps each card's item state attached to its order when the list
        // changes order.
        items(orders, key = { it.id }) { order ->
            OrderCardItem(order = order, inFlightActions = inFlightActions, onIntent = onIntent)
        }
    }
}

@Composable
private fun OrderCardItem(
    order: WaiterOrderUiModel,
    inFlightActions: Set<OrderActionKey>,
    onIntent: (KdsWaiterContract.Intent) -> Unit,
) {
    // An order is busy while any of its action types is still in flight
    val isBusy = OrderActionKey.ActionType.entries.any { OrderActionKey(order.id, it) in inFlightActions }
    // For example, if inFlightActions holds any key for order 7, only card 7 is locked and other
    // cards stay enabled.
    KdsWaiterOrderCardRowItem(
        order = order,
        isLocked = isBusy,
        onTogglePause = { onIntent(KdsWaiterContract.Intent.OnTogglePause(order.id)) },
        onTogglePriority = { onIntent(KdsWaiterContract.Intent.OnTogglePriority(order.id)) },
        onSendCourse = { course -> onIntent(KdsWaiterContract.Intent.OnSendCourse(order.id, course.id)) },
        onCourseClick = { course -> onIntent(KdsWaiterContract.Intent.OnCourseClicked(order.id, course.id)) },
        modifier = Modifier.fillMaxWidth(),
    )
}
