package com.velralor.pos.kds.presentation.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import components.LocalFontSizeSp
import com.velralor.pos.kds.R
import com.velralor.pos.kds.presentation.viewmodel.AusgabestelleUiState
import com.velralor.pos.kds.presentation.viewmodel.AusgabestelleViewModel
import com.velralor.pos.kds.presentation.view.incompleteProduct.incompleteProductsPanel
import com.velralor.pos.kds.presentation.view.updateOrderItem.OrdersList
import kotlin.math.roundToInt

@Composable
fun AusgabestelleScreen(viewModel: AusgabestelleViewModel) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val view = LocalView.current
    val errorToastHotEdgeSwipe = stringResource(R.string.kds_error_toast_hot_edge_swipe)
    // Runs once per entry into composition, so the view, context and toast text used here are the
    // ones from that first composition.
    LaunchedEffect(Unit) {
        viewModel.rootViewBridge.setRootView(view)
        // Display size is read once here and is not updated while this composition stays alive.
        val displayContext = context.createDeviceProtectedStorageContext()
        val dm = displayContext.resources.displayMetrics
        viewModel.displayHeightPx.set(dm.heightPixels)
        viewModel.displayWidthPx.set(dm.widthPixels)
        // Hands over the string resolved during composition, since stringResource cannot be called
        // inside the effect.
        viewModel.backHotEdgeToastProvider.provide = { errorToastHotEdgeSwipe }
        // Any exception is swallowed, so the screen still opens. Without a display the rate falls
        // back to 60, and 59.94 rounds to 60.
        try {
            viewModel.displayRefreshRateProvider.set {
                (displayContext.display?.refreshRate ?: 60.0f).roundToInt()
            }
        } catch (_: Exception) { }
        // Sent last, so by the time it is emitted the root view, display size and providers are
        // already set.
        viewModel.sink.emit(AppEvent.ScreenOpened(ScreenRegistry.KDS))
    }
    // Keyless remember keeps one lambda across recompositions, bound to the first viewModel passed
    // in.
    val onEvent: (AusgabestelleEvent) -> Unit = remember { { event -> viewModel.onEvent(event) } }
    val onIncompleteVariantClick: (KdsIncompleteVariantDto, KdsIncompleteOrderDto?, OrderItemStatus?) -> Unit =
        remember { { variant, order, status -> viewModel.onIncompleteVariantClick(variant, order, status) } }
    // Font size comes from the UI state, so a change recomposes every reader of LocalFontSizeSp.
    CompositionLocalProvider(
        LocalFontSizeSp provides state.fontSizeSp,
    ) {
        AusgabestelleSectionsContent(
            uiState = state,
            onEvent = onEvent,
            onIncompleteVariantClick = onIncompleteVariantClick
        )
    }
    // Shown as long as pendingBulkConfirm is non-null. It closes only when the view model clears
    // it after either event.
    state.pendingBulkConfirm?.let { pending ->
        // Bestätigungsdialog: Titel, Text, Bestätigen, Abbrechen
        javax.mail.internet.a(
            stringResource(R.string.kds_confirm_bulk_action),
            stringResource(R.string.kds_confirm_bulk_config_message, pending.affectedCount, pending.productName),
            stringResource(R.string.kds_action_confirm),
            stringResource(R.string.kds_action_cancel),
            { viewModel.onEvent(AusgabestelleEvent.ListBulkConfigUnlockConfirmed) },
            { viewModel.onEvent(AusgabestelleEvent.ListBulkConfigUnlockCancelled) }
        )
    }
    if (state.showToolbarUndoConfirm) {
        javax.mail.internet.a(
            stringResource(R.string.kds_undo_toolbar),
            stringResource(R.string.kds_undo_toolbar_confirm_message),
            stringResource(R.string.kds_action_confirm),
            stringResource(R.string.kds_action_cancel),
            { viewModel.onEvent(AusgabestelleEvent.ToolbarUndoConfirmed) },
            { viewModel.onEvent(AusgabestelleEvent.ToolbarUndoCancelled) }
        )
    }
}

@Composable
fun KDSScreen(
    uiState: AusgabestelleUiState,
    incompleteOrders: List<KdsIncompleteOrderDto>,
    nonActualCourseOrders: List<KdsIncompleteOrderDto>,
    onEvent: (AusgabestelleEvent) -> Unit,
    onIncompleteVariantClick: (KdsIncompleteVariantDto, KdsIncompleteOrderDto?, OrderItemStatus?) -> Unit,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Weight gives the order list all width left after the fixed 260dp panel.
        Box(
            modifier = Modifier.weight(1f),
            contentAlignment = Alignment.TopStart
        ) {
            OrdersList(uiState, onEvent)
        }

        // When hidden, the panel is not composed and the list takes the full width.
        if(uiState.showIncompleteOrdersPanel) {
            // Passing an empty list keeps the panel showing incompleteOrders without the
            // non-actionable ones.
            val displayNonActualCourseOrders = if (uiState.showNonActionableItemsList) {
                nonActualCourseOrders
            } else {
                emptyList()
            }
            incompleteProductsPanel(
                orders = incompleteOrders,
                errorOrders = displayNonActualCourseOrders,
                modifier = Modifier
                    .width(260.dp)
                    .fillMaxSize(),
                onVariantClick = onIncompleteVariantClick
            )
        }
    }
}
