/*
 * Routes callbacks from tag groups, dialogs, NFC reads, list clicks, license timing and billing
 * setup to the UI object held in target. Each callback casts target to the one type it expects, so
 * an instance only works for callbacks that match the object it was built with. The kind code
 * picks a branch only in onValueSelected and toString. Payment and cancellation confirmations go
 * through onDlgConfirm to PaymentCancelFragment.payOrCancel. License work starts either from a
 * billing-setup result, which launches a background inventory query, or from a time reading, which
 * schedules a UI-thread update.
 */
package app.dispatch;



import android.os.Handler;



import app.log.AppLog;



import app.ui.handlers.ActionRunnable;

import app.dialogs.AuthenticationDialog;
import app.dialogs.ConfirmListener;
import app.dialogs.TableDialogFragment;
import app.dialogs.ValueCallback;
import app.dialogs.VoucherDialog;
import app.dialogs.VoucherInputDialog;

import app.installation.SyncStatusTracker;

import app.logout.ConfigListAdapter;
import app.logout.UserSession;

import app.menu.LicenseMenuFragment;
import app.menu.LicenseTimeHandler;
import app.menu.TimeListener;

import app.ui.CashbookFragment;
import app.ui.PaymentCancelFragment;
import app.ui.ProductListFragment;















import errors.TerminalError;
import model.ParsedText;
import me.gujun.android.taggroup.TagGroup;


import com.velralor.pos.billing.util.BillingHelper;
import com.velralor.pos.billing.util.BillingResult;
import com.velralor.pos.billing.util.InventoryQueryTask;
import com.velralor.pos.billing.util.Purchase;


import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.velralor.pos.application.orderup;
import com.velralor.pos.common.CGutscheinInfo;
import com.velralor.pos.common.CVoucherCheck;
import com.velralor.pos.common.PreisRunden;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.guihelper.MyFragmentActivity;
import com.velralor.pos.guihelper.onChildClicklistener;


import java.util.ArrayList;
import java.util.Map;


/**
 * Multi-purpose callback and helper; the meaning of {@link #target} depends on {@link #kind}.
 */
public final class TaskDispatcher implements ConfigListAdapter, TagGroup.OnTagChangeListener, ValueCallback, onChildClicklistener, ConfirmListener, TimeListener {
    public static TaskDispatcher instance;
    /**
     * Branch selector read by onValueSelected (23 versus everything else) and toString (14 versus
     * everything else); final, so it is fixed at construction.
     */
    public final int kind;
    /**
     * Holds a different type depending on the callback invoked: SyncStatusTracker, VoucherDialog,
     * PaymentCancelFragment, LicenseTimeHandler, and others.
     */
    public Object target;

    /**
     * Sets only kind; target stays null until assigned, so any callback that dereferences it
     * before then throws. The boolean is not stored.
     */
    public TaskDispatcher(final int kind, final boolean b) {
        this.kind = kind;
    }
    
    
    
    

    

    /**
     * Only logs the added tag; no voucher state changes here, unlike onDelete.
     */
    @Override
    public void onAppend(final TagGroup tagGroup, final String paramString) {
        AppLog.logDebug("GutscheinDialog", "Add Voucher: " + paramString);
    }


    @Override
    public void onValueSelected(final String value) {
        // Kind 23 hands the value to a TableDialogFragment. Every other kind treats target as a
        // CashbookFragment.
        switch (this.kind) {
            case 23:
                TableDialogFragment.removeFragmentByTag((TableDialogFragment) this.target, value);
                return;
            default:
                CashbookFragment.dismissDialog((CashbookFragment) this.target, value);
                return;
        }
    }

    @Override
    public void onTime(final long paramLong) {
        AppLog.logDebug("MenuLizensEingabeFragment", "OnGetTime()");
        final SyncStatusTracker syncStatusTracker = (SyncStatusTracker) this.target;
        final LicenseMenuFragment licenseMenuFragment = (LicenseMenuFragment) syncStatusTracker.wrapped;
        licenseMenuFragment.lastCheckMillis = paramLong;
        final Purchase purchase = (Purchase) syncStatusTracker.store;
        if (purchase != null) {
            // Expiry in milliseconds is the SKU's mapped duration times 60000 plus the purchase
            // time. Example: duration 1440, with a time reading 600000 ms after purchase, gives n2
            // = 86400000 − 600000 = 85800000, so applyLicense gets 1430.
            final long n = orderup.SKU_LICENCE_DURATIONS.get(purchase.sku).intValue() * 60000 + purchase.purchaseTime;
            final LicenseMenuFragment licenseMenuFragment2 = (LicenseMenuFragment) syncStatusTracker.wrapped;
            final long n2 = n - licenseMenuFragment2.lastCheckMillis;
            // Less than one full minute left means nothing is applied. The UI update is posted to
            // the activity's UI thread because this callback may arrive on another thread.
            if (n2 >= 60000L) {
                licenseMenuFragment2.getActivity().runOnUiThread(() -> licenseMenuFragment2.applyLicense((int) (n2 / 60000L)));
            }
        }
        else {
            // With no stored purchase, a kind-23 ActionRunnable runs on the UI thread instead.
            licenseMenuFragment.getActivity().runOnUiThread((Runnable) new ActionRunnable(this, 23));
        }
    }
    
    
    /**
     * The TerminalError comes from the argument's target, while the dialog whose activity runs the
     * kind-14 runnable comes from this instance's target.
     */
    public void onError(final TaskDispatcher error) {
        AppLog.logDebug("GutscheinInputDialog", "error: " + ((TerminalError) error.target).getDescription());
        ((VoucherInputDialog)this.target).getActivity().runOnUiThread((Runnable)new ActionRunnable(this, 14));
    }

    @Override
    public void onNfcResult(final ParsedText parsedText) {
        // A null read is ignored. Text that Integer.parseInt rejects is also swallowed by the
        // empty catch, so the PIN is neither set nor submitted.
        if (parsedText != null) {
            try {
                final int parseInt = Integer.parseInt(parsedText.text);
                final AuthenticationDialog authenticationDialog = (AuthenticationDialog) this.target;
                authenticationDialog.pin = parseInt;
                // The PIN field is assigned before submitPin, which runs with the dialog's own
                // activity and a null second argument.
                authenticationDialog.submitPin(authenticationDialog.getActivity(), null);
            }
            catch (Exception ex) {}
        }
    }

    

    @Override
    public void onDelete(final TagGroup tagGroup, final String paramString) {
        AppLog.logDebug("GutscheinDialog", "Delete Voucher: " + paramString);
        final VoucherDialog voucherDialog = (VoucherDialog) this.target;
        // Removes only the first stored voucher whose code appears as a substring of the deleted
        // tag text, then returns.
        for (int i = 0; i < voucherDialog.tags.size(); ++i) {
            final CVoucherCheck cVoucherCheck = (CVoucherCheck) voucherDialog.tags.get(i);
            if (paramString.contains(cVoucherCheck.mCode)) {
                voucherDialog.tags.remove(i);
                float float1 = 0.0f;
                try {
                    // An empty or non-numeric amount field counts as 0, so deleting a voucher can
                    // produce a negative amount. Example: a field of 10 with a voucher amount of 4
                    // leaves PRundenSimple(6.0).
                    float1 = Float.valueOf(voucherDialog.amountInput.getText().toString());
                } catch (Exception ex) {}
                voucherDialog.amountInput.setText(PreisRunden.PRundenSimple(float1 - cVoucherCheck.mAmount.floatValue()));
                return;
            }
        }
    }



    @Override
    public void onChildClick(final View paramView, final long paramLong) {
        AppLog.logDebug("BestellungListFragment", "childId: " + String.valueOf(paramLong));
        final Fragment fragment = (ProductListFragment) this.target;
        // Passes the clicked child id, boxed as Long, together with the fixed arguments 1 and true
        // to the database singleton, which is obtained through the application context.
        Datenbankzugriff.getInstance(fragment.getActivity().getApplicationContext()).copyLastProduct(fragment.getActivity(), Long.valueOf(paramLong), 1, true);
    }

    @Override
    public void onDlgConfirm(final String tag, final Bundle bundle) {
        final PaymentCancelFragment fragment = (PaymentCancelFragment) this.target;
        // A null bundle skips all three branches, but the dialog fragment is still removed at the
        // end.
        if (bundle != null) {
            if (tag.equals("BezahlenDialog")) {
                final int printMode = bundle.getInt("printmode_arg");
                // Bundle.getLong returns 0 for missing keys, so an absent payment method becomes
                // Long 0, not null.
                final Long bezahlartId = bundle.getLong("bezahlart_arg");
                final long bezahlart2Id = bundle.getLong("bezahlart2_arg");
                final float preisFaktor = bundle.getFloat("bezahlart2_price_factor_arg");
                final long rabattId = bundle.getLong("rabatt_arg");
                final float outputPrice = bundle.getFloat("output_price_arg");
                final long debitorId = bundle.getLong("debitort_arg");
                final long printerId = bundle.getLong("printer_arg");
                final float tip = bundle.getFloat("output_tip_arg");
                final float changeMoney = bundle.getFloat("output_change_money_arg");
                fragment.tablecolormsg = bundle.getString("info_arg");
                final boolean hospitalityReceipt = bundle.getBoolean("hospitality_receipt");
                final ArrayList printerAddLines = bundle.getParcelableArrayList("printer_add_line_arg");
                final String paymentProviderData = bundle.getString("payment_provider_data_arg");
                // The fragment's output printer is overwritten only by a positive id. Otherwise
                // its previous value stays.
                if (printerId > 0L) {
                    fragment.externAusgabe = printerId;
                }
                CGutscheinInfo cGutscheinInfo = null;
                // Voucher info is built only when all three voucher keys are present. Otherwise
                // null is passed to payOrCancel.
                if (bundle.containsKey("gutschein_diff") && bundle.containsKey("gutschein_value") && bundle.containsKey("gutschein_bezahlart_id")) {
                    final float voucherDiff = bundle.getFloat("gutschein_diff");
                    final float voucherValue = bundle.getFloat("gutschein_value");
                    final long voucherBezahlartId = bundle.getLong("gutschein_bezahlart_id");
                    final UserSession session = UserSession.getInstance(fragment.getActivity().getApplicationContext());
                    final String voucherExtra = bundle.getString("gutschein_extra");
                    final ArrayList voucherList = bundle.getParcelableArrayList("gutschein_voucher_list");
                    cGutscheinInfo = new CGutscheinInfo(voucherDiff, voucherValue, voucherBezahlartId, rabattId, session.userId, voucherExtra, voucherList);
                }
                AppLog.logDebug("BezahlenStornierenFrag", "Bezahlen: printMode: " + printMode + " bezahlArtId: " + bezahlartId + " rabattId: " + rabattId + " debitorId: " + debitorId);
                // View mode 3 sends mode 1 with print mode 0 and no payment method, debitor,
                // second method or extra printer lines. It also shows no change-money box.
                if (fragment.ansichtart == 3) {
                    PaymentCancelFragment.payOrCancel(fragment, 1, 0, null, rabattId, null, 0.0f, null, cGutscheinInfo, 0L, 0.0f, null, paymentProviderData, tip, changeMoney, hospitalityReceipt);
                }
                else {
                    PaymentCancelFragment.payOrCancel(fragment, 1, printMode, bezahlartId, rabattId, null, outputPrice, debitorId, cGutscheinInfo, bezahlart2Id, preisFaktor, printerAddLines, paymentProviderData, tip, changeMoney, hospitalityReceipt);
                    // The box's last argument is true only when the adapter has no groups left and
                    // the history is non-null and non-empty.
                    if (fragment.adapter.getGroupCount() != 0) {
                        ((MyFragmentActivity) fragment.getActivity()).showChangeMoneyBox(fragment.getActivity(), changeMoney, 0, false);
                    } else if (fragment.hist == null || fragment.hist.HistorySize() == 0) {
                        ((MyFragmentActivity) fragment.getActivity()).showChangeMoneyBox(fragment.getActivity(), changeMoney, 0, false);
                    } else {
                        ((MyFragmentActivity) fragment.getActivity()).showChangeMoneyBox(fragment.getActivity(), changeMoney, 0, true);
                    }
                }
                // Cleared after either payment path and after a cancellation, but not after a print.
                fragment.itemlist.clear();
            }
            else if (tag.equals("StornoDialog")) {
                final Long stornogrundId = bundle.getLong("storno_arg");
                AppLog.logDebug("BezahlenStornierenFrag", "Stornieren: stornogrundId: " + stornogrundId);
                // Mode 2 with print mode −1 cancels the selected sum for the chosen cancellation
                // reason, and sends no payment, voucher or tip data.
                PaymentCancelFragment.payOrCancel(fragment, 2, -1, null, null, stornogrundId, fragment.sumSelected, null, null, 0L, 0.0f, null, null, 0.0f, 0.0f, false);
                fragment.itemlist.clear();
            }
            else if (tag.equals("PrintDialog")) {
                // Printing only submits the history to the chosen printer. The item list is left
                // untouched.
                fragment.submitHistory(bundle.getLong("printer_arg"), bundle.getBoolean("printer_zusammenfassen_arg"));
            }
        }
        // Runs for every tag, recognised or not, and whether or not there was a bundle.
        PaymentCancelFragment.removeFragmentByTag(fragment, tag);
    }

    
    
    public void onBillingSetupFinished(final BillingResult billingResult) {
        AppLog.logDebug("MenuLizensEingabeFragment", "onIabSetupFinished()");
        boolean b;
        // Response code 0 takes the query path. Any other code shows an error made from a string
        // resource plus the result's text.
        if (billingResult.responseCode == 0) {
            b = true;
        }
        else {
            b = false;
        }
        final LicenseTimeHandler licenseTimeHandler = (LicenseTimeHandler)this.target;
        if (!b) {
            licenseTimeHandler.licenseFragment.showError(licenseTimeHandler.licenseFragment.getResources().getString(2131954407) + ": " + billingResult);
        }
        else {
            // If the fragment has no billing helper, a successful setup does nothing.
            if (licenseTimeHandler.licenseFragment.billingHelper == null) {
                return;
            }
            final ArrayList<String> list = new ArrayList<String>();
            // Only the SKU keys are collected; the durations are used later, in onTime.
            for (final Map.Entry<String, Integer> entry : orderup.SKU_LICENCE_DURATIONS.entrySet()) {
                list.add(entry.getKey());
            }
            final LicenseMenuFragment licenseMenuFragment = licenseTimeHandler.licenseFragment;
            final BillingHelper billingHelper = licenseMenuFragment.billingHelper;
            final AppContextHolder licenseStatusWatcher = licenseMenuFragment.licenseStatusWatcher;
            // A Handler created here binds to the calling thread's Looper, so the worker thread
            // can post results back to it.
            final Handler handler = new Handler();
            // These three helper calls run on the calling thread, before the inventory query
            // starts on a new thread.
            billingHelper.ensureReady();
            billingHelper.checkFeature("queryInventory");
            billingHelper.logOperation("refresh inventory");
            new Thread((Runnable) new InventoryQueryTask(billingHelper, list, licenseStatusWatcher, handler, 0)).start();
        }
    }
    
    @Override
    public String toString() {
        switch (this.kind) {
            default: {
                return super.toString();
            }
            case 14: {
                // Only kind 14 formats target, as a TerminalError. All other kinds use Object's
                // default.
                return "Error(result=null, mapiError=" + (TerminalError) this.target + ")";
            }
        }
    }




    
    /**
     * The constructor that sets target directly; used where the callback needs its UI object from
     * the start.
     */
    public TaskDispatcher(final Object target, final int kind) {
        this.kind = kind;
        this.target = target;
    }

    



}
