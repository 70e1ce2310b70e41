/*
 * Renders the kitchen display from the view model's state and sends user actions back to it.
 * AusgabestelleScreen collects the state, provides its font size to all descendants, and passes
 * state plus an event callback to KDSScreen, which places the orders list beside an optional
 * products panel. Dialog visibility lives only in the state: each confirm dialog stays up while
 * its state field is set, and both answers go back to the view model.
 */
package com.velralor.pos.kds.presentation.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import components.ConfirmDialog
import components.LocalFontSizeSp
import com.velralor.pos.kds.R
import com.velralor.pos.kds.presentation.viewmodel.AusgabestelleEvent
import com.velralor.pos.kds.presentation.viewmodel.AusgabestelleUiState
import com.velralor.pos.kds.presentation.viewmodel.AusgabestelleViewModel
import com.velralor.pos.kds.presentation.viewmodel.PrepProductSummaryUiModel
import com.velralor.pos.kds.presentation.view.incompleteProduct.IncompleteProductsPanel
import com.velralor.pos.kds.presentation.view.updateOrderItem.OrdersList

/**
 * The kitchen display: order list, incomplete-products panel, and the two confirm dialogs (bulk
 * done, toolbar undo).
 */
@Composable
fun AusgabestelleScreen(viewModel: AusgabestelleViewModel) {
    // Collection follows the lifecycle, stopping when it drops below STARTED; each new state
    // recomposes the screen.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // Remembered per view model so the callback keeps one identity across recompositions instead
    // of a new lambda each time.
    val onEvent: (AusgabestelleEvent) -> Unit = remember(viewModel) { { event -> viewModel.onEvent(event) } }
    // Everything inside reads the text size from this composition local, so changing
    // state.fontSizeSp resizes text without passing a parameter down.
    CompositionLocalProvider(LocalFontSizeSp provides state.fontSizeSp) {
        KDSScreen(
            uiState = state,
            prepSummary = state.prepSummary,
            nonActualCourseSummary = state.nonActualCourseSummary,
            onEvent = onEvent,
            // The prep panel passes product name, key and open quantity; the key equals the name.
            onPrepItemClick = { name, key, count -> viewModel.onPrepSummaryItemClicked(name, key, count) }
        )
    }
    // Shown as long as pendingBulkConfirm is non-null; the view model clears it on either answer.
    state.pendingBulkConfirm?.let { pending ->
        ConfirmDialog(
            stringResource(R.string.kds_confirm_bulk_action),
            stringResource(R.string.kds_confirm_bulk_config_message, pending.affectedCount, pending.productName),
            stringResource(R.string.kds_action_confirm),
            stringResource(R.string.kds_action_cancel),
            { viewModel.onBulkConfirmDialogResult(true) },
            { viewModel.onBulkConfirmDialogResult(false) }
        )
    }
    // This dialog is driven by a flag rather than data, and it can be composed alongside the bulk
    // dialog if both are set.
    if (state.showToolbarUndoConfirm) {
        ConfirmDialog(
            stringResource(R.string.kds_undo_toolbar),
            stringResource(R.string.kds_undo_toolbar_confirm_message),
            stringResource(R.string.kds_action_confirm),
            stringResource(R.string.kds_action_cancel),
            { viewModel.onToolbarUndoDialogResult(true) },
            { viewModel.onToolbarUndoDialogResult(false) }
        )
    }
}

/**
 * Stateless layout that reads only its parameters, never the view model.
 */
@Composable
fun KDSScreen(
    uiState: AusgabestelleUiState,
    prepSummary: List<PrepProductSummaryUiModel>,
    nonActualCourseSummary: List<PrepProductSummaryUiModel>,
    onEvent: (AusgabestelleEvent) -> Unit,
    onPrepItemClick: (String, String, Int) -> Unit,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // The orders box takes all width the panel leaves, which is everything when the panel is
        // hidden.
        Box(
            modifier = Modifier.weight(1f),
            contentAlignment = Alignment.TopStart
        ) {
            OrdersList(uiState, onEvent)
        }

        // With this flag off nothing is composed here and the orders box fills the whole row.
        if (uiState.showIncompleteOrdersPanel) {
            // Passing an empty list keeps the panel showing prepSummary without the
            // non-actionable ones.
            val displayNonActual = if (uiState.showNonActionableItemsList) nonActualCourseSummary else emptyList()
            // The panel's third callback argument is dropped; a product named Soup with total 3
            // reaches onPrepItemClick as (Soup, Soup, 3).
            IncompleteProductsPanel(
                actualProducts = prepSummary,
                nonActualCourseProducts = displayNonActual,
                modifier = Modifier
                    .width(260.dp)
                    .fillMaxSize(),
                onMarkComplete = { name, total, _ -> onPrepItemClick(name, name, total) }
            )
        }
    }
}
