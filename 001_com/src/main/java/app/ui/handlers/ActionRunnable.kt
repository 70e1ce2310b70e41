/*
 * Runs one of several unrelated UI actions on the thread it is posted to, chosen by an integer
 * kind and applied to an untyped target. run() dispatches kind to a private method, and that
 * method casts target to the one type it needs before reading that object's fields. relayoutTables
 * ends by posting a new ActionRunnable of kind 19 whose target is the current instance.
 * resetTableZoom therefore unwraps two levels of target to reach the same TableButtonsFragment, so
 * kind 19 only works with a target built that way.
 */
package app.ui.handlers

import android.content.Context
import android.os.Handler
import android.os.Process
import android.view.View
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentActivity
import com.velralor.pos.R
import com.velralor.pos.application.orderup
import com.velralor.pos.gui.NavigationDrawerFragment
import com.velralor.pos.print.USBBTPrinterCheck
import app.dialog.ScaleCallbackImpl
import app.dialog.ScaleController
import app.dialogs.ItemClickHandler
import app.dialogs.PaymentDialog
import app.dialogs.VoucherDialog
import app.dialogs.VoucherInputDialog
import app.dispatch.TaskDispatcher
import app.installation.SyncStatusTracker
import app.log.AppLog
import app.menu.BaseMenuListFragment
import app.menu.LicenseMenuFragment
import app.menu.LicenseTimeHandler
import app.storage.CloudSupporter
import app.dispatch.AppContextHolder
import app.tutorial.ClickThroughTutorial
import app.ui.DisplayStateRunnable
import app.ui.ExternalMemoryTransferListener
import app.ui.PairingCallback
import app.ui.TableButtonsFragment
import app.util.AppUtils
import app.wrapper.WrapperHolder
import app.toast.ToastHelper

/**
 * Runs one of several UI actions, selected by [kind], on [target].
 */
class ActionRunnable : Runnable {
    /**
     * Fixed at construction; values with no branch in run, such as 1 or 6, make run do nothing.
     */
    @JvmField
    val kind: Int

    /**
     * Mutable and public, so resetTableZoom can read it through the outer ActionRunnable it
     * receives as its own target.
     */
    @JvmField
    var target: Any? = null

    constructor(target: Any?, kind: Int) {
        this.kind = kind
        this.target = target
    }

    /**
     * Each kind casts target to one fixed type, and a target of another type throws
     * ClassCastException here.
     */
    override fun run() {
        // An unmatched kind falls through the when without error and without touching target.
        when (kind) {
            2 -> closePrinterCheck()
            3 -> showTour()
            4 -> showActionBarTour()
            5 -> updateScaleDisplay()
            11 -> selectPayment()
            12 -> notifyOrderChange()
            13 -> stopVoucherScanner()
            14 -> stopVoucherInputScanner()
            15 -> restoreCustomerDisplay()
            16 -> syncDrawerToggle()
            18 -> killPos()
            19 -> resetTableZoom()
            20 -> relayoutTables()
            21 -> showRegistrationError()
            22 -> updateLicenseTime()
            23 -> endTrial()
            24 -> scrollToActiveItem()
        }
    }

    /**
     * Each step has its own try, so a failed unregister (Android throws if the receiver was never
     * registered) still lets the activity finish; both failures are dropped silently.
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
        // bindTourViews fills the holder, and the three View casts and the tour only happen when
        // it returns true.
        if (AppUtils.bindTourViews(target as FragmentActivity, views)) {
            val menu = views.firstView as View
            val lastSale = views.secondView as View
            val endOfDay = views.thirdView as View
            AppUtils.showTourSteps(target as FragmentActivity, 12, menu, lastSale, endOfDay, null)
        }
    }

    private fun showActionBarTour() {
        val tutorial = target as ClickThroughTutorial
        AppUtils.showActionBarTour(tutorial.anchorView, tutorial.targetView, tutorial.nextView, tutorial.skipView, tutorial.prevView, tutorial.activity, tutorial.autoAdvance)
    }

    private fun updateScaleDisplay() {
        // When the scale is disconnected only the view is disabled; no label, icon or flag is
        // updated.
        val connected = ScaleController.connected
        val c = target as ScaleCallbackImpl
        if (!connected) {
            c.view.setEnabled(false)
        } else {
            c.view.setEnabled(true)
            val sc = c.scale
            // A gross weight of exactly 0 switches both unit captions to the locked text.
            if (sc.weight == 0) {
                sc.unitLabel.setText(R.string.kg_label_locked)
                sc.captionLabel?.setText(R.string.kg_label_locked)
            } else {
                sc.unitLabel.setText(R.string.kg_label)
                sc.captionLabel?.setText(R.string.kg_label)
            }
            // Weights are held in thousandths and divided by 1000 for display, so a netWeight of
            // 1250 passes 1.25 to weightFormat.
            val netText = sc.weightFormat.format(sc.netWeight * 1.0f / 1000.0f)
            sc.tareLabel.setText(netText)
            sc.infoLabel?.setText(netText)
            val weightText = sc.weightFormat.format(sc.weight * 1.0f / 1000.0f)
            sc.weightLabel.setText(weightText)
            sc.headerLabel?.setText(weightText)
            // Price is netWeight times unit price over 1000, so netWeight 500 at price 4 passes
            // 2.0 to priceFormat.
            val priceText = sc.priceFormat.format(sc.netWeight * sc.price / 1000.0f)
            sc.priceLabel.setText(priceText)
            sc.totalLabel?.setText(priceText)
            // ready, busy and the icons set here are provisional; the checks below can clear all
            // of them.
            sc.ready = sc.netWeight == 0
            sc.tareIcon.setActivated(sc.ready)
            // Bit 0 of tareWeight drives busy, and bit 2 (checked below) marks a weight error.
            sc.busy = (sc.tareWeight and 1) == 1
            sc.zeroIcon.setActivated(sc.busy)
            sc.unitIcon.setActivated(sc.weight > 0)
            // With bit 0 clear every flag and icon is reset, so tareWeight 2 leaves everything off
            // whatever was set above.
            if ((sc.tareWeight and 1) != 1) {
                sc.busy = false
                sc.zeroIcon.setActivated(false)
                sc.unitIcon.setActivated(false)
                sc.ready = false
                sc.tareIcon.setActivated(false)
            }
            // Error state: the net label is switched to the error text only when it is hidden, so
            // repeated updates do not rewrite it; tareWeight 5 ends here with all flags off.
            if ((sc.tareWeight and 4) == 4) {
                sc.busy = false
                sc.zeroIcon.setActivated(false)
                sc.unitIcon.setActivated(false)
                sc.ready = false
                sc.tareIcon.setActivated(false)
                if (sc.netLabel.visibility == View.GONE) {
                    sc.netLabel.visibility = View.VISIBLE
                    sc.netLabel.setSelected(true)
                    sc.statusIcon.visibility = View.VISIBLE
                    sc.statusIcon.setSelected(true)
                    sc.tareLabel.visibility = View.GONE
                    sc.netLabel.setText(R.string.weight_error)
                }
                // The second, optional label set is touched only when all three of its views
                // exist.
                if (sc.statusLabel != null && sc.stateIcon != null && sc.infoLabel != null) {
                    if (sc.statusLabel.visibility == View.GONE) {
                        sc.statusLabel.visibility = View.VISIBLE
                        sc.statusLabel.setSelected(true)
                        sc.stateIcon.visibility = View.VISIBLE
                        sc.stateIcon.setSelected(true)
                        sc.infoLabel.setVisibility(View.GONE)
                        sc.statusLabel.setText(R.string.weight_error)
                    }
                }
            } else if (sc.weight + sc.netWeight < -40) {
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
                if (sc.statusLabel != null && sc.stateIcon != null && sc.infoLabel != null) {
                    if (sc.statusLabel.visibility == View.GONE) {
                        sc.statusLabel.visibility = View.VISIBLE
                        sc.statusLabel.setSelected(false)
                        sc.stateIcon.visibility = View.VISIBLE
                        sc.stateIcon.setSelected(false)
                        sc.infoLabel.setVisibility(View.GONE)
                        sc.statusLabel.setText(R.string.weight_negativ)
                    }
                }
            } else {
                // Normal state: hides any error or negative message and restores the tare and info
                // labels, changing visibility only when needed.
                if (sc.netLabel.visibility == View.VISIBLE) {
                    sc.netLabel.visibility = View.GONE
                    sc.statusIcon.visibility = View.GONE
                }
                if (sc.statusLabel != null && sc.stateIcon != null) {
                    if (sc.statusLabel.visibility == View.VISIBLE) {
                        sc.statusLabel.visibility = View.GONE
                        sc.stateIcon.visibility = View.GONE
                    }
                }
                if (sc.tareLabel.visibility == View.GONE) {
                    sc.tareLabel.visibility = View.VISIBLE
                }
                if (sc.infoLabel != null) {
                    if (sc.infoLabel.visibility == View.GONE) {
                        sc.infoLabel.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    /**
     * Maps the dialog's current print mode to its list index, checks that row and scrolls it into
     * view; both owner reads return the same dialog.
     */
    private fun selectPayment() {
        val holder = target as ItemClickHandler
        val dialog = holder.owner
        val correctPos = dialog.printModeToIndex(dialog.printMode)
        val payment = holder.owner
        payment.printModeList.setItemChecked(correctPos, true)
        PaymentDialog.scrollToPosition(payment.printModeList, correctPos)
    }

    private fun notifyOrderChange() {
        // A new CloudSupporter is built on each run, with target used as its Context.
        CloudSupporter(target as Context).onOrderChange()
    }

    private fun stopVoucherScanner() {
        val holder = target as WrapperHolder
        (holder.target as VoucherDialog).cameraPreview.setVisibility(View.GONE)
        (holder.target as VoucherDialog).scannerController.stop()
    }

    private fun stopVoucherInputScanner() {
        val task = target as TaskDispatcher
        (task.target as VoucherInputDialog).cameraPreview.setVisibility(View.GONE)
        (task.target as VoucherInputDialog).cameraScanner.stop()
    }

    /**
     * Three independent steps, each in its own try, so a failure in one is logged and the others
     * still run.
     */
    private fun restoreCustomerDisplay() {
        val helper = target as DisplayStateRunnable
        try {
            var hasItems = false
            try {
                val grid = helper.fragment.expandableList
                // A null list, an empty list or a failing count all leave hasItems false, which
                // selects showVideoDisplay.
                hasItems = grid != null && grid.count > 0
            } catch (e: Exception) {
                AppLog.warn("BestellungFragment", "DBG_DISPLAY_STUCK getCount: " + e)
            }
            if (hasItems) {
                helper.display.showVideoMenuDisplay()
            } else {
                helper.display.showVideoDisplay()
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
            // The service busy flag is cleared only while the display is bound.
            if (display.bound) {
                display.service.busy = false
            }
        } catch (e: Exception) {
            AppLog.warn("BestellungFragment", "DBG_DISPLAY_STUCK animState: " + e)
        }
    }

    private fun syncDrawerToggle() {
        (target as NavigationDrawerFragment).drawerToggle.syncState()
    }

    /**
     * Clears the transfer flag and logs before the process sends itself SIGKILL; nothing after the
     * signal runs and no lifecycle callbacks follow.
     */
    private fun killPos() {
        (target as ExternalMemoryTransferListener).activity.externalMemoryTransferred = false
        AppLog.info("OrderUpActivity", "POS beenden und killen!!!!!!!!!!!!!!")
        Process.sendSignal(Process.myPid(), Process.SIGNAL_KILL)
    }

    private fun resetTableZoom() {
        ((target as ActionRunnable).target as TableButtonsFragment).resetZoomCenter()
    }

    /**
     * Reads measured sizes, so it needs the wrapper measured with a nonzero width for the ratio to
     * be finite.
     */
    private fun relayoutTables() {
        val fragment = target as TableButtonsFragment
        val contentWidth = fragment.wrapper.measuredWidth
        val contentHeight = fragment.wrapper.measuredHeight
        fragment.savedWrapperParams = fragment.wrapper.layoutParams
        fragment.savedGridParams = fragment.grid.layoutParams as RelativeLayout.LayoutParams
        // The content is scaled up to its diagonal so it fits in any rotation.
        val diagonal = Math.sqrt((contentWidth * contentWidth + contentHeight * contentHeight).toDouble()).toFloat()
        val width = contentWidth.toFloat()
        // For 300x400 the diagonal is 500 and the ratio about 1.667, giving a wrapper of 500 wide
        // by 666 high.
        val ratio = diagonal / width
        fragment.zoomScale = ratio
        val wrapperParams = fragment.savedWrapperParams
        wrapperParams.height = (contentHeight * ratio).toInt()
        val scaledHeight = wrapperParams.height
        wrapperParams.width = (width * ratio).toInt()
        // The margins centre the grid inside the enlarged wrapper; with 300x400 they are 133 top
        // and bottom and 100 left and right.
        fragment.savedGridParams.topMargin = Math.abs(contentHeight - scaledHeight) / 2
        fragment.savedGridParams.leftMargin = Math.abs(contentWidth - fragment.savedWrapperParams.width) / 2
        fragment.savedGridParams.bottomMargin = Math.abs(contentHeight - fragment.savedWrapperParams.height) / 2
        fragment.savedGridParams.rightMargin = Math.abs(contentWidth - fragment.savedWrapperParams.width) / 2
        AppLog.info("TischeButtonsFragmentGraph",
                "relayout measure outer (" + fragment.savedWrapperParams.width + "," + fragment.savedWrapperParams.height + "), hypo: " + diagonal + ", ratio: " + fragment.zoomScale + ", top: " + fragment.savedGridParams.topMargin + ", left: " + fragment.savedGridParams.leftMargin)

        // The grid and wrapper params are applied first, and the zoom engine is cleared after
        // them.
        fragment.grid.setLayoutParams(fragment.savedGridParams)
        fragment.wrapper.setLayoutParams(fragment.savedWrapperParams)
        fragment.zoomLayout.engine.clear()

        // Resets the zoom centre 300 ms later on the calling thread's looper, after the new layout
        // has had time to apply.
        Handler().postDelayed(ActionRunnable(this, 19), 300L)
    }

    private fun showRegistrationError() {
        // Expects a TaskRunnable whose owner is the LicenseMenuFragment.
        val fragment = (target as TaskRunnable).owner as LicenseMenuFragment
        fragment.showError(fragment.resources.getString(R.string.registration_http_error_1))
    }

    private fun updateLicenseTime() {
        val handler = target as LicenseTimeHandler
        // Minutes left are the millisecond gap to betaEndDate divided by 60000 and truncated
        // toward zero, so 90000 ms gives 1; a past end date gives a negative count.
        handler.licenseFragment.applyLicense(((orderup.betaEndDate.timeInMillis - handler.licenseFragment.lastCheckMillis) / 60000L).toInt())
    }

    /**
     * Sets zero remaining minutes first, then shows the trial-ended message on the same fragment.
     */
    private fun endTrial() {
        val holder = target as TaskDispatcher
        ((holder.target as SyncStatusTracker).wrapped as LicenseMenuFragment).applyLicense(0)
        val registrationFragment = (holder.target as SyncStatusTracker).wrapped as LicenseMenuFragment
        registrationFragment.showError(registrationFragment.resources.getString(R.string.trial_ended))
    }

    /**
     * Linear search of cursor column 0 for actID; without a match pos ends equal to the row count,
     * and any exception is swallowed.
     */
    private fun scrollToActiveItem() {
        val fragment = target as BaseMenuListFragment
        try {
            if (fragment.listAdapter.actID > 0L) {
                val pos1 = fragment.listView.firstVisiblePosition
                val pos2 = fragment.listView.lastVisiblePosition
                val c = fragment.listAdapter.cursor
                var pos = 0
                // An empty cursor leaves pos at 0.
                if (c.moveToFirst()) {
                    do {
                        if (c.getLong(0) == fragment.listAdapter.actID) {
                            break
                        }
                        pos++
                    } while (c.moveToNext())
                }
                AppLog.info("SubMenuListFragment", "pos1: " + pos1 + ", pos2: " + pos2 + ", pos: " + pos
                        + ", mAdapter.actID: " + fragment.listAdapter.actID)
                // Rows at or beyond either visible edge are reselected, so with rows 3 to 9
                // visible pos 5 is left alone while pos 9 is scrolled to.
                if (pos <= pos1 || pos >= pos2) {
                    fragment.listView.setSelection(pos)
                }
            }
        } catch (e: Exception) {
        }
    }

}
