package com.velralor.pos.kds.presentation.view

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.datepicker.t_2
import com.google.android.material.snackbar.SnackbarContentLayout
import com.velralor.pos.kds.presentation.viewmodel.AusgabestelleUiEvent
import com.velralor.pos.kds.presentation.viewmodel.AusgabestelleViewModel
import components.StateHolder
import app.ui.helpers.AccessibleSnackbar
import app.ui.helpers.SnackbarActionListener
import helpers.SnackbarQueue
import app.ui.helpers.WeakOwnerHandle
import kotlinx.coroutines.flow.collectLatest

suspend fun collectUiEvents(
    context: Context,
    rootView: View,
    viewModel: AusgabestelleViewModel,
    actionText: String
) {
    viewModel.events.collectLatest { event ->
        when (event) {
            is AusgabestelleUiEvent.ShowBulkUndoSnackbar -> {
                val message = context.getString(
                    R.string.bulk_undo_feedback_action_format,
                    event.affectedCount,
                    event.productName
                )
                // Both actions share the view model and event; only the last argument differs
                // between click and timeout.
                val onAction = BulkUndoAction(viewModel, event, 0)
                val onTimeout = BulkUndoAction(viewModel, event, 1)

                // Walk up to a CoordinatorLayout, the content frame, or else the outermost FrameLayout.
                var view: View? = rootView
                var parent: ViewGroup? = null
                while (view != null) {
                    if (view is CoordinatorLayout) {
                        parent = view
                        break
                    }
                    if (view is FrameLayout) {
                        if (view.id == android.R.id.content) {
                            parent = view
                            break
                        }
                        // Keep climbing: a FrameLayout found higher up replaces this one.
                        parent = view
                    }
                    view = view.parent as? View
                }
                // Reached only when neither rootView nor any ancestor is a FrameLayout or
                // CoordinatorLayout.
                if (parent == null) {
                    throw IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.")
                }

                val barContext = parent.context
                val inflater = LayoutInflater.from(barContext)
                val styleAttrs = barContext.obtainStyledAttributes(AccessibleSnackbar.CONTENT_STYLE_ATTRS)
                val firstStyleId = styleAttrs.getResourceId(0, -1)
                val secondStyleId = styleAttrs.getResourceId(1, -1)
                // The typed array is recycled only after both ids are read.
                styleAttrs.recycle()
                // The first layout needs both style attributes to resolve; if either is missing
                // (-1), the second is used.
                val content = inflater.inflate(
                    if (firstStyleId != -1 && secondStyleId != -1) 2131558651 else 2131558501,
                    parent,
                    false
                ) as SnackbarContentLayout
                val snackbar = AccessibleSnackbar(barContext, parent, content, content)
                (snackbar.view.getChildAt(0) as SnackbarContentLayout).messageView.text = message
                // 5000 ms is only a request; the accessibility step below may replace it.
                snackbar.duration = 5000

                val clickListener = t_2(onAction, 4)
                val actionView = (snackbar.view.getChildAt(0) as SnackbarContentLayout).actionView
                // Empty action text hides the button and clears its listener, so hasAction is
                // false, which changes the timeout below.
                if (!TextUtils.isEmpty(actionText)) {
                    snackbar.hasAction = true
                    actionView.visibility = View.VISIBLE
                    actionView.text = actionText
                    actionView.setOnClickListener(SnackbarActionListener(snackbar, clickListener))
                } else {
                    actionView.visibility = View.GONE
                    actionView.setOnClickListener(null)
                    snackbar.hasAction = false
                }

                val timeoutCallback = StateHolder(onTimeout)
                // The list is created on first use; the timeout callback is appended, never
                // replacing existing ones.
                if (snackbar.callbacks == null) {
                    snackbar.callbacks = ArrayList()
                }
                snackbar.callbacks.add(timeoutCallback)

                val textView = snackbar.view.findViewById<TextView>(2131363558)
                if (textView != null) {
                    textView.setTextSize(textView.textSize)
                }
                textView?.setTextColor(Color.WHITE)
                (snackbar.view.getChildAt(0) as SnackbarContentLayout).actionView.setTextColor(Color.WHITE)

                // Resolve the display timeout, honouring accessibility recommendations.
                val queue = SnackbarQueue.getInstance()
                val requestedDuration = snackbar.duration
                // -2 stays the timeout when the requested duration is itself -2.
                var timeout = -2
                if (requestedDuration != -2) {
                    val accessibilityManager = snackbar.accessibilityManager
                    timeout = if (Build.VERSION.SDK_INT >= 29) {
                        // AccessibilityManager content flags: 1 icons, 2 text, 4 controls; an
                        // action adds controls to 3.
                        accessibilityManager.getRecommendedTimeoutMillis(
                            requestedDuration,
                            (if (snackbar.hasAction) 4 else 0) or 3
                        )
                    } else {
                        // Before API 29, an action with touch exploration enabled keeps the bar up
                        // with -2; otherwise 5000 ms stands.
                        if (snackbar.hasAction && accessibilityManager.isTouchExplorationEnabled) -2 else requestedDuration
                    }
                }

                // Update the shown or queued entry, or queue a new one and show it when possible.
                val queueCallback = snackbar.queueCallback
                // current and next are read and changed only under the queue lock.
                synchronized(queue.lock) {
                    if (queue.isCurrent(queueCallback)) {
                        val current = queue.current as WeakOwnerHandle
                        // Already showing: set the new duration and drop its pending timeout
                        // message before rescheduling.
                        current.duration = timeout
                        (queue.handler as Handler).removeCallbacksAndMessages(current)
                        queue.scheduleTimeout(queue.current as WeakOwnerHandle)
                    } else {
                        val next = queue.next as WeakOwnerHandle?
                        if (next != null && next.owner.get() === queueCallback) {
                            (queue.next as WeakOwnerHandle).duration = timeout
                        } else {
                            // Only one next entry is held, so a different pending entry is
                            // replaced.
                            queue.next = WeakOwnerHandle(timeout, queueCallback)
                        }
                        val current = queue.current as WeakOwnerHandle?
                        if (current == null || !queue.cancel(current, 4)) {
                            queue.current = null
                            queue.showNext()
                        }
                    }
                }
            }

            is AusgabestelleUiEvent.ShowNoRemainingMessage -> {}
            is AusgabestelleUiEvent.ShowBackKeyNoUndoToast -> {
                Toast.makeText(
                    context,
                    context.getString(R.string.toast_back_disabled),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }
}
