/*
 * Routes callbacks from several screens to whichever object is stored in target, casting it to the
 * type each callback expects. The Epson discovery callback and the terminal error callback only
 * post work to the UI thread of the dialog's activity. onDlgConfirm handles the payment dialog's
 * child results: it merges the customer or voucher result into the payment argument bundle, may
 * open the voucher dialog as an extra step, and then passes the bundle to the static payment
 * listener. A cast throws ClassCastException if target is a different screen than the callback
 * expects.
 */
package app.wrapper

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.widget.CheckBox
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.loader.content.Loader
import com.epson.epos2.discovery.DeviceInfo
import com.epson.epos2.discovery.DiscoveryListener
import com.velralor.pos.R
import com.velralor.pos.common.CBezahart
import com.velralor.pos.guihelper.onGroupCheckBoxClicklistener
import app.dialogs.PaymentDialog as BezahlenDialog
import app.dialogs.PrinterDiscoveryTask
import app.dialogs.PrinterSearchDialog
import app.dialogs.VoucherDialog as GutscheinDialog
import app.dispatch.TaskDispatcher
import app.ui.CashbookFragment
import app.ui.handlers.ActionRunnable
import errors.TerminalError
import app.log.AppLog
import app.toast.ToastHelper

/**
 * Callback holder whose [target] is the screen it serves: the printer search (Epson discovery),
 * the payment dialog (results of its customer and voucher dialogs), the cash book (group check
 * boxes) or the voucher dialog (scanner errors).
 */
class WrapperHolder(var target: Any?) : DiscoveryListener, onGroupCheckBoxClicklistener {
    /**
     * A single shared holder; being volatile, a write from one thread is seen by every other
     * thread that reads it.
     */
    companion object {
        @Volatile
        @JvmField
        var instance: WrapperHolder? = null
    }

    /**
     * Posts to the UI thread through runOnUiThread, so it may be called from any thread; the
     * dialog must still be attached to an activity, or the !! throws.
     */
    override fun onDiscovery( deviceInfo: DeviceInfo) {
        (target as PrinterSearchDialog).activity!!.runOnUiThread(PrinterDiscoveryTask(this, deviceInfo, 1))
    }

    /**
     * Only the tags CustomerSelectDialog and GutscheinDialog are handled; any other tag only
     * writes the log line.
     */
    fun onDlgConfirm(strTag: String, bundle: Bundle) {
        AppLog.log("BezahlenDialog", "onDlgConfirm, Tag: $strTag")
        if (strTag == "CustomerSelectDialog") {
            (target as BezahlenDialog).debitorId = bundle.getLong("customer_selected_id")
            (target as BezahlenDialog).debitorName = bundle.getString("customer_selected_name")
            val discountFromCustomer = bundle.getLong("customer_selected_discount")
            (target as BezahlenDialog).debitorNameText.setText((target as BezahlenDialog).debitorName)
            // Fails with a NullPointerException if the customer result has no additional-args
            // bundle.
            val paymentArgs = bundle.getBundle("customer_additional_args")!!
            val strPaymentProviderData = bundle.getString("args_payment_provider_data")
            // Replaces the stored customer id with the one just chosen.
            paymentArgs.remove("debitort_arg")
            paymentArgs.putLong("debitort_arg", (target as BezahlenDialog).debitorId)
            // Provider data is written only when it is non-empty, so an empty result keeps any
            // value already in the bundle.
            if (strPaymentProviderData != null && strPaymentProviderData.isNotEmpty()) {
                paymentArgs.putString("payment_provider_data_arg", strPaymentProviderData)
            }
            // A customer discount of zero leaves the discount and loader untouched.
            if (discountFromCustomer > 0) {
                if (BezahlenDialog.rabattEnabled) {
                    if (!BezahlenDialog.isGutschrift) {

                        (target as BezahlenDialog).rabatteId = discountFromCustomer
                        val ctx = BezahlenDialog.activityRef.get() as FragmentActivity
                        // An existing, non-reset loader is restarted so it reloads with the new
                        // discount; otherwise initLoader creates it.
                        val loader: Loader<*>? = ctx.supportLoaderManager.getLoader<Any>(101)
                        if (loader != null && !loader.isReset) {
                            AppLog.log("BezahlenDialog", "restart Loader, loaderId: 101" )
                            ctx.supportLoaderManager.restartLoader(101, null, target as BezahlenDialog)
                        } else {
                            AppLog.log("BezahlenDialog", "init Loader, loaderId: 101" )
                            ctx.supportLoaderManager.initLoader(101, null, target as BezahlenDialog)
                        }

                        // A missing key reads as 0, so if no discount was stored before and the
                        // customer brings 5, the values differ and the toast is shown.
                        val lastDiscount = paymentArgs.getLong("rabatt_arg")
                        paymentArgs.remove("rabatt_arg")
                        paymentArgs.putLong("rabatt_arg", discountFromCustomer)

                        if (lastDiscount != discountFromCustomer) {
                            ToastHelper.makeText(
                                BezahlenDialog.activityRef.get() as Context,
                                2131953370,
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    } else {
                        ToastHelper.makeText(
                            BezahlenDialog.activityRef.get() as Context,
                            2131953372,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } else if ((target as BezahlenDialog).altFlag && !BezahlenDialog.isGutschrift) {
                    (target as BezahlenDialog).rabatteId = discountFromCustomer
                    (target as BezahlenDialog).debitorRabatteId = discountFromCustomer
                    paymentArgs.remove("rabatt_arg")
                    paymentArgs.putLong("rabatt_arg", discountFromCustomer)
                }
            }
            // The customer dialog is removed before the next dialog is opened or the result is
            // forwarded.
            BezahlenDialog.removeFragmentByTag((target as BezahlenDialog), "CustomerSelectDialog")

            // Missing payment-type ids read as 0; when both are 0, no type lookup is done.
            val iBezahlartID1 = paymentArgs.getLong("bezahlart_arg")
            val iBezahlartID2 = paymentArgs.getLong("bezahlart2_arg")
            var cbezahart1: CBezahart?
            var cbezahart2: CBezahart?
            if (iBezahlartID1 != 0L || iBezahlartID2 != 0L) {
                cbezahart1 = (target as BezahlenDialog).database.getBezahlartTypeConfig(iBezahlartID1)
                cbezahart2 = (target as BezahlenDialog).database.getBezahlartTypeConfig(iBezahlartID2)
                // Because && binds tighter than ||, this holds when the customer select is shown
                // and the first type is 40, or when the second type is 40 whatever
                // hideCustomerSelect is.
                if (!(target as BezahlenDialog).hideCustomerSelect && cbezahart1 != null && cbezahart1.mType == 40 || cbezahart2 != null && cbezahart2.mType == 40) {
                    // If voucher items are already among the temporary orders, only a toast is
                    // shown and the flow continues to the payment listener.
                    if (!(target as BezahlenDialog).database.hasVoucherinBestellungenTmp()) {
                        (target as BezahlenDialog).secondaryDialog.savedState = paymentArgs
                        (target as BezahlenDialog).secondaryDialog.amount =
                            (target as BezahlenDialog).totalAmount + (target as BezahlenDialog).tipAmount
                        (target as BezahlenDialog).childDialog.skipListenerRemoval = true
                        // The current discount from the bundle is handed to the voucher dialog in
                        // its timestamp field.
                        val iDiscount = paymentArgs.getLong("rabatt_arg")
                        (target as BezahlenDialog).secondaryDialog.selectedItems = (target as BezahlenDialog).orderItemIds
                        (target as BezahlenDialog).secondaryDialog.timestamp = iDiscount
                        (target as BezahlenDialog).secondaryDialog.voucherJson = cbezahart1!!.mConfig
                        (target as BezahlenDialog).skipDetachRemoval = true
                        (target as BezahlenDialog).showDialog((target as BezahlenDialog).secondaryDialog, "GutscheinDialog", null)
                        // Returning here defers the payment listener; the voucher dialog's own
                        // confirm re-enters this method under the GutscheinDialog tag.
                        return
                    } else {
                        ToastHelper.makeText(
                            BezahlenDialog.activityRef.get() as Context,
                            R.string.txt_dlg_Bezahlung_no_voucher_items_Toast,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            }
            // Selections are reset before the merged bundle is forwarded under the tag
            // BezahlenDialog.
            if (BezahlenDialog.paymentListener != null) {
                (target as BezahlenDialog).resetSelections()
                BezahlenDialog.paymentListener.onDlgConfirm("BezahlenDialog", paymentArgs)
            }
        } else if (strTag == "GutscheinDialog") {
            val voucherDiff = bundle.getFloat("args_diff")
            val orig_payment = bundle.getFloat("args_value")
            val payment_type = bundle.getLong("args_item_id")
            val args_extra = bundle.getString("args_extra")
            val voucherUIDs = bundle.getParcelableArrayList<Parcelable>("args_voucher_list")
            val strPaymentProviderData = bundle.getString("args_payment_provider_data")

            // Fails with a NullPointerException if the voucher result has no additional-args
            // bundle.
            val paymentArgs = bundle.getBundle("gutschein_additional_args")!!
            val cTip = bundle.getFloat("output_tip_arg")
            // A tip of 0 is not written, so any tip already in the bundle is kept.
            if (cTip != 0.0f) paymentArgs.putFloat("output_tip_arg", cTip)
            // Applies only when the voucher leaves a positive difference and the item id is 0 or
            // below.
            if (voucherDiff > 0) {
                if (payment_type <= 0) {
                    val printMode = paymentArgs.getInt("printmode_arg")
                    // Print modes 1 and 3 are kept; any other is replaced, e.g. mode 0 with
                    // customer id 17 becomes 3, with no customer it becomes 1.
                    if (printMode != 1 && printMode != 3) {
                        val cid = bundle.getLong("customer_selected_id")
                        if (cid != 0L) {
                            (target as BezahlenDialog).printMode = 3
                        } else {
                            (target as BezahlenDialog).printMode = 1
                        }
                        paymentArgs.remove("printmode_arg")
                        paymentArgs.putInt("printmode_arg", (target as BezahlenDialog).printMode)
                        ToastHelper.makeText(
                            BezahlenDialog.activityRef.get() as Context,
                            2131953382,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            }
            if (strPaymentProviderData != null && strPaymentProviderData.isNotEmpty()) {
                paymentArgs.putString("payment_provider_data_arg", strPaymentProviderData)
            }

            // The difference, value and item id are always written; extra text and the voucher
            // list only when present, the list only if non-empty.
            paymentArgs.putFloat("gutschein_diff", voucherDiff)
            paymentArgs.putFloat("gutschein_value", orig_payment)
            if (null != args_extra) {
                paymentArgs.putString("gutschein_extra", args_extra)
            }
            if (null != voucherUIDs && voucherUIDs.size > 0) {
                paymentArgs.putParcelableArrayList("gutschein_voucher_list", voucherUIDs)
            }
            paymentArgs.putLong("gutschein_bezahlart_id", payment_type)

            // Same ending as the customer branch: remove the voucher dialog, reset selections,
            // forward the bundle.
            BezahlenDialog.removeFragmentByTag((target as BezahlenDialog), "GutscheinDialog")
            if (BezahlenDialog.paymentListener != null) {
                (target as BezahlenDialog).resetSelections()
                BezahlenDialog.paymentListener.onDlgConfirm("BezahlenDialog", paymentArgs)
            }
        }
    }

    /**
     * The check state is stored as an int, 1 for checked and 0 for unchecked.
     */
    override fun  onGroupCheckBoxClick(checkBox:CheckBox, groupId:Int,isChecked:Boolean){
        (target as CashbookFragment).adapter.putGroupCheckStatus(checkBox, groupId, if (isChecked) 1 else 0)
    }

    /**
     * The dispatcher's target must be a TerminalError; its description is logged before the UI
     * follow-up is posted to the voucher dialog's activity.
     */
    fun onError(dispatcher: TaskDispatcher) {
        AppLog.log(
            "GutscheinDialog",
            "error: " + (dispatcher.target as TerminalError).description
        )

        (target as GutscheinDialog).activity!!.runOnUiThread(ActionRunnable(this, 13))
    }
}
