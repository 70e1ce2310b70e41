/*
 * Turns one-off view model events into on-screen feedback. A bulk undo event shows a five-second
 * snackbar whose button and dismissal each call back into the view model. A back-key event shows a
 * short toast. The no-remaining event produces nothing on screen.
 */
package com.velralor.pos.kds.presentation.view

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import com.google.android.material.snackbar.Snackbar
import com.velralor.pos.kds.R
import com.velralor.pos.kds.presentation.viewmodel.AusgabestelleUiEvent
import com.velralor.pos.kds.presentation.viewmodel.AusgabestelleViewModel
import kotlinx.coroutines.flow.collectLatest

suspend fun collectUiEvents(
    context: Context,
    rootView: View,
    viewModel: AusgabestelleViewModel,
    actionText: String
) {
    // collectLatest cancels work for an older event when a newer one arrives, but none of these
    // branches suspend.
    viewModel.events.collectLatest { event ->
        when (event) {
            is AusgabestelleUiEvent.ShowBulkUndoSnackbar -> {
                // The format string receives the affected count first and the product name second.
                val message = context.getString(
                    R.string.bulk_undo_feedback_action_format,
                    event.affectedCount,
                    event.productName
                )
                // Handler 0 is wired to the action button and handler 1 to every other way the
                // snackbar can close.
                val onAction = BulkUndoAction(viewModel, event, 0)
                val onTimeout = BulkUndoAction(viewModel, event, 1)

                // Snackbar.make finds the CoordinatorLayout or the content frame above rootView.
                val snackbar = Snackbar.make(rootView, message, 5000)
                // Empty action text shows no button, so only the timeout path remains.
                if (!TextUtils.isEmpty(actionText)) {
                    snackbar.setAction(actionText) { onAction.invoke() }
                }
                snackbar.setTextColor(Color.WHITE)
                snackbar.setActionTextColor(Color.WHITE)
                // Any dismissal other than the action button commits the bulk done.
                snackbar.addCallback(object : Snackbar.Callback() {
                    override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                        // After the button is pressed, the dismissal reports DISMISS_EVENT_ACTION,
                        // so each snackbar fires only one of the two handlers.
                        if (event != DISMISS_EVENT_ACTION) onTimeout.invoke()
                    }
                })
                snackbar.show()
            }

            is AusgabestelleUiEvent.ShowNoRemainingMessage -> {}
            is AusgabestelleUiEvent.ShowBackKeyNoUndoToast -> {
                // Uses the short toast duration and the text from toast_back_disabled.
                Toast.makeText(
                    context,
                    context.getString(R.string.toast_back_disabled),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }
}
