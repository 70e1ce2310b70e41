package app.ui.handlers

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.RectF
import android.os.Handler
import android.os.Process
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.textfield.TextInputLayout
import com.velralor.pos.R
import com.velralor.pos.application.orderup
import com.velralor.pos.gui.NavigationDrawerFragment
import com.velralor.pos.print.USBBTPrinterCheck
import app.dialog.ScaleCallbackImpl
import app.dialog.ScaleController
import app.dialogs.PaymentDialog
import app.dialogs.PaymentDialogHolder
import app.dialogs.VoucherDialog
import app.dialogs.VoucherInputDialog
import app.display.PlaybackState
import app.dispatch.PairingTask
import app.dispatch.TaskDispatcher
import app.installation.SyncStatusTracker
import app.log.AppLog
import app.menu.BaseMenuListFragment
import app.menu.LicenseFragment
import app.menu.LicenseTimeHandler
import app.sheet.SheetSettler
import app.storage.CloudSupporter
import app.tasks.ResultHolder
import app.tasks.TaskListenerCall
import app.timer.Tickable
import app.dispatch.AppContextHolder
import app.tutorial.ClickThroughTutorial
import app.ui.DisplayStateRunnable
import app.ui.ExternalMemoryTransferListener
import app.ui.PairingCallback
import app.ui.TischeButtonsFragmentGraph
import app.util.AppUtils
import app.toast.ToastHelper
import app.worker.Worker
import app.wrapper.WrapperHolder
import java.util.Objects
import java.util.concurrent.TimeUnit

/**
 * Runs one of several UI actions, selected by [kind], on [target].
 */
class ActionRunnable : Runnable {
    @JvmField
    val kind: Int

    @JvmField
    var target: Any? = null

    /**
     * Sets kind 10, which runs finishWorker. target stays null until assigned, and the cast in
     * finishWorker fails if it is never set.
     */
    constructor() {
        kind = 10
    }

    constructor(target: Any?, kind: Int) {
        this.kind = kind
        this.target = target
    }

    /**
     * Uses kind 8 (completeTask). A null task throws here at construction, not later when run.
     */
    constructor(task: TaskListenerCall?) {
        kind = 8
        Objects.requireNonNull(task)
        target = task
    }

    /**
     * Each kind casts target to one fixed type, and a target of another type throws
     * ClassCastException here. Any kind outside 0..24 falls through to tick, which expects a
     * Tickable.
     */
    override fun run() {
        when (kind) {
            0 -> showHighlight()
            1 -> startVideo()
            2 -> closePrinterCheck()
            3 -> showTour()
            4 -> showActionBarTour()
            5 -> updateScaleDisplay()
            6 -> clickInputLayoutView()
            7 -> continueFling()
            8 -> completeTask()
            9 -> continueSheetSettling()
            10 -> finishWorker()
            11 -> selectPayment()
            12 -> notifyOrderChange()
            13 -> stopVoucherScanner()
            14 -> stopVoucherInputScanner()
            15 -> restoreCustomerDisplay()
            16 -> syncDrawerToggle()
            17 -> showPairingError()
            18 -> killPos()
            19 -> resetTableZoom()
            20 -> relayoutTables()
            21 -> showRegistrationError()
            22 -> updateLicenseTime()
            23 -> endTrial()
            24 -> scrollToActiveItem()
            else -> tick()
        }
    }

    private fun showHighlight() {
        val point = IntArray(2)
        val highlight = target as DialogActionListener
        val view = highlight.highlight
        val bounds = highlight.anchor.bounds
        // The anchor bounds must be set before this runnable is posted. Otherwise it throws.
        if (bounds == null) {
            throw IllegalStateException("Requesting bounds that are not set! Make sure your target is ready")
        }
        view.highlightBounds.set(bounds)
        view.getLocationOnScreen(point)
        // Subtracts the view's on-screen origin, turning screen bounds into view-local ones. For
        // example, a left edge of 300 with the view at x=100 becomes 200.
        view.highlightBounds.offset(-point[0], -point[1])
        val targetView = highlight.target
        if (targetView != null) {
            val windowManager = highlight.context.getSystemService("window") as WindowManager
            val metrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(metrics)
            val r = Rect()
            targetView.getWindowVisibleDisplayFrame(r)
            val loc = IntArray(2)
            targetView.getLocationInWindow(loc)
            // layoutProvider pins the clip top, and launchAction pins the clip bottom, to the
            // target view's position in its window.
            if (highlight.layoutProvider) {
                r.top = loc[1]
            }
            if (highlight.launchAction) {
                r.bottom = loc[1] + targetView.height
            }
            // With handleHome, the clip is limited to the range 0 to the display height in pixels.
            // Otherwise the visible frame is used unclamped.
            if (highlight.handleHome) {
                view.clipTop = Math.max(0, r.top)
                view.clipBottom = Math.min(r.bottom, metrics.heightPixels)
            } else {
                view.clipTop = r.top
                view.clipBottom = r.bottom
            }
        }
        val backgroundDrawable = view.backgroundSource.drawable
        if (view.usePort1 && backgroundDrawable != null) {
            // The tinted mask is built once and reused on later runs. It is dropped when usePort1
            // is off or there is no drawable. Bitmap.createBitmap throws if the drawable's
            // intrinsic width or height is not positive.
            if (view.maskBitmap == null) {
                view.maskBitmap = Bitmap.createBitmap(backgroundDrawable.intrinsicWidth, backgroundDrawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(view.maskBitmap)
                backgroundDrawable.setColorFilter(PorterDuffColorFilter(view.colorSource.color, PorterDuff.Mode.SRC_ATOP))
                backgroundDrawable.draw(canvas)
                // The filter is removed so the drawable is not left tinted after the mask is
                // drawn.
                backgroundDrawable.setColorFilter(null)
            }
        } else {
            view.maskBitmap = null
        }
        view.requestFocus()
        view.textBounds = view.getTextBounds()
        val center = view.getOuterCircleCenterPoint()
        view.outerCircleCenter = center
        val cx = center[0]
        val cy = center[1]
        val textBounds = view.textBounds
        val hb = view.highlightBounds
        val hotspotX = hb.centerX()
        val hotspotY = hb.centerY()
        // Half-size of a square around the highlight centre. For example, density 2.0 gives 2 px.
        val hotspotRadius = (view.density * 1.1f).toInt()
        val hotspot = Rect(hotspotX, hotspotY, hotspotX, hotspotY)
        hotspot.inset(-hotspotRadius, -hotspotRadius)
        view.outerRadius = Math.max(DrawerController.cornerDistance(textBounds, cx, cy), DrawerController.cornerDistance(hotspot, cx, cy)) + view.extraRadius
        // The reveal animation starts only on the first run. Later runs only recompute the
        // geometry.
        if (!view.revealStarted) {
            view.visible = false
            view.revealAnimator.start()
            view.revealStarted = true
        }
    }

    private fun startVideo() {
        val state = target as PlaybackState
        try {
            // A failure to bind or start the renderer is logged and not rethrown.
            state.renderer.bind(0, state.source)
            val renderer = state.renderer
            renderer.running = true
            renderer.start()
        } catch (e: Exception) {
            AppLog.error("VideoDisplay", e)
        }
    }

    /**
     * Each step has its own try, so a failed unregister still lets the activity finish.
     * unregisterReceiver throws if the receiver was never registered.
     */
    private fun closePrinterCheck() {
        val check = target as USBBTPrinterCheck
        try {
            check.activity.unregisterReceiver(check.printerReceiver)
        } catch (e: Exception) {
        }
        try {
            check.activity.finish()
        } catch (e: Exception) {
        }
    }

    private fun showTour() {
        val views = AppContextHolder(1)
        // The tour is shown only when all views were bound into the holder.
        if (AppUtils.bindTourViews(target as FragmentActivity, views)) {
            val menu = views.firstView as View
            val lastSale = views.secondView as View
            val endOfDay = views.thirdView as View
            AppUtils.showTourSteps(target as FragmentActivity, 12, menu, lastSale, endOfDay, null)
        }
    }

    private fun showActionBarTour() {
        val tutorial = target as ClickThroughTutorial
        val activity = tutorial.activity
        val targetView = tutorial.target
        val layoutProvider = tutorial.layoutProvider
        val launchAction = tutorial.launchAction
        val colorSource = tutorial.colorSource
        AppUtils.showActionBarTour(launchAction, tutorial.highlight, tutorial.handleHome, targetView, layoutProvider, activity, colorSource)
    }

    private fun updateScaleDisplay() {
        val connected = ScaleController.connected
        val c = target as ScaleCallbackImpl
        // With no scale connected, labels keep their last values and only the view is disabled.
        if (!connected) {
            c.view.setEnabled(false)
        } else {
            c.view.setEnabled(true)
            val sc = c.scale
            if (sc.weight == 0) {
                sc.label8.setText(R.string.kg_label_locked)
                sc.label3?.setText(R.string.kg_label_locked)
            } else {
                sc.label8.setText(R.string.kg_label)
                sc.label3?.setText(R.string.kg_label)
            }
            // Raw values are divided by 1000 for display. For example, 1250 formats as 1.25.
            val netText = sc.weightFormat.format(sc.netWeight * 1.0f / 1000.0f)
            sc.tareLabel.setText(netText)
            sc.label4?.setText(netText)
            val weightText = sc.weightFormat.format(sc.weight * 1.0f / 1000.0f)
            sc.weightLabel.setText(weightText)
            sc.label5?.setText(weightText)
            // netWeight times price, divided by 1000. For example, 500 and 4 give 2.0.
            val priceText = sc.priceFormat.format(sc.netWeight * sc.price / 1000.0f)
            sc.priceLabel.setText(priceText)
            sc.label6?.setText(priceText)
            // tareWeight is read as bit flags. Bit value 1 drives busy and the zero icon, and bit
            // value 4 marks an error.
            sc.ready = sc.netWeight == 0
            sc.tareIcon.setActivated(sc.ready)
            sc.busy = (sc.tareWeight and 1) == 1
            sc.zeroIcon.setActivated(sc.busy)
            sc.unitIcon.setActivated(sc.weight > 0)
            // When bit value 1 is clear, all icon states set just above are switched off.
            if ((sc.tareWeight and 1) != 1) {
                sc.busy = false
                sc.zeroIcon.setActivated(false)
                sc.unitIcon.setActivated(false)
                sc.ready = false
                sc.tareIcon.setActivated(false)
            }
            // The error bit takes precedence over the negative-weight check below.
            if ((sc.tareWeight and 4) == 4) {
                sc.busy = false
                sc.zeroIcon.setActivated(false)
                sc.unitIcon.setActivated(false)
                sc.ready = false
                sc.tareIcon.setActivated(false)
                // Labels are switched only while hidden, so repeated updates do not reset text or
                // selection.
                if (sc.netLabel.visibility == View.GONE) {
                    sc.netLabel.visibility = View.VISIBLE
                    sc.netLabel.setSelected(true)
                    sc.statusIcon.visibility = View.VISIBLE
                    sc.statusIcon.setSelected(true)
                    sc.tareLabel.visibility = View.GONE
                    sc.netLabel.setText(R.string.weight_error)
                }
                // The second label set is optional and is updated only when all three views exist.
                if (sc.label7 != null && sc.icon1 != null && sc.label4 != null) {
                    if (sc.label7.visibility == View.GONE) {
                        sc.label7.visibility = View.VISIBLE
                        sc.label7.setSelected(true)
                        sc.icon1.visibility = View.VISIBLE
                        sc.icon1.setSelected(false)
                        sc.label4.setVisibility(View.GONE)
                        sc.label7.setText(R.string.weight_error)
                    }
                }
            } else if (sc.weight + sc.netWeight < -40) {
                // Reached when bit 4 is clear and weight + netWeight is below -40. For example,
                // -30 + -15 = -45.
                sc.busy = false
                sc.zeroIcon.setActivated(false)
                sc.unitIcon.setActivated(false)
                sc.ready = false
                sc.tareIcon.setActivated(false)
                if (sc.netLabel.visibility == View.GONE) {
                    sc.netLabel.visibility = View.VISIBLE
                    sc.netLabel.setSelected(false)
                    sc.statusIcon.visibility = View.VISIBLE
                    sc.statusIcon.setSelected(false)
                    sc.tareLabel.visibility = View.GONE
                    sc.netLabel.setText(R.string.weight_negativ)
                }
                if (sc.label7 != null && sc.icon1 != null && sc.label4 != null) {
                    if (sc.label7.visibility == View.GONE) {
                        sc.label7.visibility = View.VISIBLE
                        sc.label7.setSelected(false)
                        sc.icon1.visibility = View.VISIBLE
                        sc.icon1.setSelected(false)
                        sc.label4.setVisibility(View.GONE)
                        sc.label7.setText(R.string.weight_negativ)
                    }
                }
            } else {
                // Normal state: hide the message views and bring back the tare labels.
                if (sc.netLabel.visibility == View.VISIBLE) {
                    sc.netLabel.visibility = View.GONE
                    sc.statusIcon.visibility = View.GONE
                }
                if (sc.label7 != null && sc.icon1 != null) {
                    if (sc.label7.visibility == View.VISIBLE) {
                        sc.label7.visibility = View.GONE
                        sc.icon1.visibility = View.GONE
                    }
                }
                if (sc.tareLabel.visibility == View.GONE) {
                    sc.tareLabel.visibility = View.VISIBLE
                }
                if (sc.label4 != null) {
                    if (sc.label4.visibility == View.GONE) {
                        sc.label4.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    private fun clickInputLayoutView() {
        val view = (target as TextInputLayout).c_2.k
        // Jumping drawables to their current state skips the pressed-state transition after the
        // click.
        view.performClick()
        view.jumpDrawablesToCurrentState()
    }

    private fun continueFling() {
        val detector = target as com.otaliastudios.zoom.internal.gestures.j
        // When the scroller has finished, the fling ends and long press is enabled again.
        // Otherwise this runnable reposts itself each animation frame while computeScrollOffset
        // returns true.
        if (detector.e.isFinished) {
            detector.b.b(0)
            detector.d.setIsLongpressEnabled(true)
        } else {
            val scroller = detector.e
            if (scroller.computeScrollOffset()) {
                val point = com.otaliastudios.zoom.e(scroller.currX, scroller.currY)
                val controller = detector.c
                controller.b(com.otaliastudios.zoom.internal.gestures.h_2(point))
                val container = (controller.d.b as com.otaliastudios.zoom.m_2).c
                    ?: throw UninitializedPropertyAccessException("lateinit property container has not been initialized")
                container.postOnAnimation(this)
            }
        }
    }

    private fun completeTask() {
        val task = target as TaskListenerCall
        // Completion runs under callLock. A null holder makes this a no-op.
        synchronized(task.callLock) {
            val holder = task.holder as ResultHolder?
            holder?.complete()
        }
    }

    private fun continueSheetSettling() {
        val settler = target as SheetSettler
        settler.awaitFinalState = false
        val helper = (settler.view as BottomSheetBehavior<*>).Q
        // If the helper still has settling to do, settleToStateSafe runs again. Otherwise r is
        // called only while still in STATE_SETTLING.
        if (helper != null && helper.continueSettling(true)) {
            settler.settleToStateSafe(settler.target)
        } else {
            val behavior = settler.view as BottomSheetBehavior<*>
            if (behavior.P == BottomSheetBehavior.STATE_SETTLING) {
                behavior.r(settler.target)
            }
        }
    }

    private fun finishWorker() {
        val rc = target as Worker
        try {
            // Blocks the calling thread for up to timeoutMillis. An interrupt is only printed, and
            // shutdown continues.
            rc.latch.await(rc.timeoutMillis, TimeUnit.MILLISECONDS)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
        val workerThread = rc.worker
        // The stopped flags are set before each interrupt. Both references are then cleared, so
        // this must not run twice for the same Worker.
        workerThread.stopped = true
        rc.helper.stopped = true
        workerThread.interrupt()
        rc.worker = null
        rc.helper.interrupt()
        rc.helper = null
        // An empty result list is sent as null, so the handler sees null and never an empty list.
        if (rc.results.size == 0) {
            rc.results = null
        }
        val results = rc.results
        // Message what 12 carries the results, or null, to the handler's thread.
        rc.handler.obtainMessage(12, results).sendToTarget()
    }

    private fun selectPayment() {
        val holder = target as PaymentDialogHolder
        val dialog = holder.dialog
        // The row for the current attempt is checked and scrolled into view.
        val correctPos = dialog.positionOf(dialog.attempts)
        val payment = holder.dialog
        payment.item.setItemChecked(correctPos, true)
        PaymentDialog.scrollTo(payment.item, correctPos)
    }

    private fun notifyOrderChange() {
        CloudSupporter(target as Context).onOrderChange()
    }

    private fun stopVoucherScanner() {
        val holder = target as WrapperHolder
        (holder.view as VoucherDialog).cameraPreview.setVisibility(View.GONE)
        (holder.view as VoucherDialog).cameraScanner.stop()
    }

    private fun stopVoucherInputScanner() {
        val task = target as TaskDispatcher
        (task.view as VoucherInputDialog).cameraPreview.setVisibility(View.GONE)
        (task.view as VoucherInputDialog).cameraScanner.stop()
    }

    private fun restoreCustomerDisplay() {
        val helper = target as DisplayStateRunnable
        // Each display step has its own try, so one failure does not skip the others. Failures are
        // only logged.
        try {
            var hasItems = false
            try {
                val grid = helper.fragment.grid
                // A null grid or a failing count is treated as empty.
                hasItems = grid != null && grid.count > 0
            } catch (e: Exception) {
                AppLog.warn("BestellungFragment", "DBG_DISPLAY_STUCK getCount: " + e)
            }
            if (hasItems) {
                helper.display.showVideoMenuDisplay2()
            } else {
                helper.display.showVideoDisplay2()
            }
        } catch (e: Exception) {
            AppLog.warn("BestellungFragment", "DBG_DISPLAY_STUCK showVideo: " + e)
        }

        try {
            helper.display.updateTextDisplay(4, null, null)
        } catch (e: Exception) {
            AppLog.warn("BestellungFragment", "DBG_DISPLAY_STUCK state4: " + e)
        }

        try {
            val display = helper.display
            // busy is cleared only while the service is bound.
            if (display.isBound) {
                display.service.busy = false
            }
        } catch (e: Exception) {
            AppLog.warn("BestellungFragment", "DBG_DISPLAY_STUCK animState: " + e)
        }
    }

    private fun syncDrawerToggle() {
        (target as NavigationDrawerFragment).drawerToggle.syncState()
    }

    private fun showPairingError() {
        val task = target as PairingTask
        val activity = (task.callback as PairingCallback).activity
        ToastHelper.makeText(activity.activityContext, activity.resources.getString(R.string.ECR_error), 1).show()
    }

    private fun killPos() {
        (target as ExternalMemoryTransferListener).activity.externalMemoryTransferred = false
        AppLog.info("OrderUpActivity", "POS beenden und killen!!!!!!!!!!!!!!")
        // SIGNAL_KILL to our own pid ends the process at once, with no lifecycle callbacks.
        Process.sendSignal(Process.myPid(), Process.SIGNAL_KILL)
    }

    private fun resetTableZoom() {
        ((target as ActionRunnable).target as TischeButtonsFragmentGraph).resetZoomCenter()
    }

    private fun relayoutTables() {
        val fragment = target as TischeButtonsFragmentGraph
        // Uses measured sizes, so the wrapper must have been measured. A zero width makes the
        // ratio NaN or Infinity.
        val contentWidth = fragment.wrapper.measuredWidth
        val contentHeight = fragment.wrapper.measuredHeight
        fragment.savedWrapperParams = fragment.wrapper.layoutParams
        fragment.savedGridParams = fragment.grid.layoutParams as RelativeLayout.LayoutParams
        // The content is scaled up to its diagonal so it fits in any rotation.
        val diagonal = Math.sqrt((contentWidth * contentWidth + contentHeight * contentHeight).toDouble()).toFloat()
        val width = contentWidth.toFloat()
        // For example, 800x600 gives a diagonal of 1000 and a ratio of 1.25. The wrapper becomes
        // 1000x750, with top and bottom margins of 75 and left and right margins of 100.
        val ratio = diagonal / width
        fragment.zoomScale = ratio
        val wrapperParams = fragment.savedWrapperParams
        wrapperParams.height = (contentHeight * ratio).toInt()
        val scaledHeight = wrapperParams.height
        wrapperParams.width = (width * ratio).toInt()
        fragment.savedGridParams.topMargin = Math.abs(contentHeight - scaledHeight) / 2
        fragment.savedGridParams.leftMargin = Math.abs(contentWidth - fragment.savedWrapperParams.width) / 2
        fragment.savedGridParams.bottomMargin = Math.abs(contentHeight - fragment.savedWrapperParams.height) / 2
        fragment.savedGridParams.rightMargin = Math.abs(contentWidth - fragment.savedWrapperParams.width) / 2
        AppLog.info("TischeButtonsFragmentGraph",
                "relayout measure outer (" + fragment.savedWrapperParams.width + "," + fragment.savedWrapperParams.height + "), hypo: " + diagonal + ", ratio: " + fragment.zoomScale + ", top: " + fragment.savedGridParams.topMargin + ", left: " + fragment.savedGridParams.leftMargin)

        // The saved params were changed in place and are set again to request a new layout.
        fragment.grid.setLayoutParams(fragment.savedGridParams)
        fragment.wrapper.setLayoutParams(fragment.savedWrapperParams)
        val engine = fragment.zoomLayout.engine
        engine.h.c_2 = 0.0f
        val matrix = engine.i
        matrix.h = false
        matrix.k = 0.0f
        matrix.j = 0.0f
        matrix.e_2 = RectF()
        matrix.f_2 = RectF()
        matrix.g = Matrix()

        // Handler() uses the current thread's Looper and throws if the thread has none. Kind 19
        // runs resetZoomCenter 300 ms later.
        Handler().postDelayed(ActionRunnable(this, 19), 300L)
    }

    private fun showRegistrationError() {
        val fragment = (target as LicenseRequestCallback).fragment as LicenseFragment
        fragment.showError(fragment.resources.getString(R.string.registration_http_error_1))
    }

    private fun updateLicenseTime() {
        val handler = target as LicenseTimeHandler
        // Remaining minutes are whole minutes between lastCheckMillis and betaEndDate. For
        // example, 7,200,000 ms gives 120. The value is negative once past the end date.
        handler.order.applyLicense(((orderup.betaEndDate.timeInMillis - handler.order.lastCheckMillis) / 60000L).toInt())
    }

    private fun endTrial() {
        // Sets the license to 0 minutes and then shows the trial-ended error.
        val holder = target as TaskDispatcher
        ((holder.view as SyncStatusTracker).view as LicenseFragment).applyLicense(0)
        val registrationFragment = (holder.view as SyncStatusTracker).view as LicenseFragment
        registrationFragment.showError(registrationFragment.resources.getString(R.string.trial_ended))
    }

    private fun scrollToActiveItem() {
        val fragment = target as BaseMenuListFragment
        try {
            // An actID of 0 or less means there is no active item, and nothing scrolls.
            if (fragment.adapter.actID > 0L) {
                val pos1 = fragment.list.firstVisiblePosition
                val pos2 = fragment.list.lastVisiblePosition
                val c = fragment.adapter.cursor
                var pos = 0
                // Linear scan for the row whose first column equals actID. With no match, pos ends
                // at the row count. An empty cursor leaves pos at 0.
                if (c.moveToFirst()) {
                    do {
                        if (c.getLong(0) == fragment.adapter.actID) {
                            break
                        }
                        pos++
                    } while (c.moveToNext())
                }
                AppLog.info("SubMenuListFragment", "pos1: " + pos1 + ", pos2: " + pos2 + ", pos: " + pos
                        + ", mAdapter.actID: " + fragment.adapter.actID)
                // Selection moves only when the row is at or beyond the first or last visible
                // position.
                if (pos <= pos1 || pos >= pos2) {
                    fragment.list.setSelection(pos)
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Default branch for any kind not matched above.
     */
    private fun tick() {
        (target as Tickable).tick(0)
    }
}
