/*
 * Bundles several deferred UI and network actions into one Runnable, picked by the kind number, so
 * callers can post them to threads or views. Each action casts owner and payload to the types it
 * needs, with dialogs or fragments as owner and result data or text as payload. Kind 4 resolves a
 * host name and publishes the address into owner under the object's lock. Kind 20 uses such
 * resolvers while querying SNTP servers, then reports the clock reading to a listener or posts a
 * failure action to the UI thread.
 */
package app.ui.handlers;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.text.Editable;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.velralor.pos.R;
import com.velralor.pos.application.orderup;
import com.velralor.pos.billing.util.Security2;
import com.velralor.pos.common.KeyboardHelper;
import com.velralor.pos.ipc.ClosePaymentData;

import java.util.Objects;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;

import app.dialogs.CustomerSelectDialog;
import app.dispatch.AppContextHolder;
import app.ui.IconButtonContent;
import app.dialogs.PaymentDialog;
import app.dialogs.VoucherDialog;
import app.log.AppLog;
import app.menu.LicenseMenuFragment;
import app.menu.TimeListener;
import app.ui.OrderFragment;
import app.ui.ReceiptsFragment;
import app.util.AppUtils;
import app.toast.ToastHelper;

public final class TaskRunnable implements Runnable {
    /**
     * Set once at construction; run() switches on it, so the same instance always performs the
     * same action.
     */
    public final int kind;
    /**
     * Inputs of the action; for kind 4, owner becomes the output and is written and read under
     * this object's monitor.
     */
    public Object owner;
    public Object payload;

    /**
     * Builds a host-name resolver (kind 4); payload must hold the host string before the resolver
     * runs.
     */
    public TaskRunnable() {
        this.kind = 4;
    }

    /**
     * The marker flag is accepted but not stored.
     */
    public TaskRunnable(int kind, Object payload, boolean marker, Object owner) {
        this.kind = kind;
        this.payload = payload;
        this.owner = owner;
    }

    public TaskRunnable(Object owner, Object payload, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
    }


    /**
     * Asks each SNTP server in order and stops at the first that answers, so later servers are
     * contacted only after failures. Each try can block for about two seconds (a one-second
     * resolve wait plus a one-second receive timeout), so this belongs on a background thread.
     */
    private void queryNtpTime() {
        AppLog.debug("MenuLizensEingabeFragment", "getInternetTime()");
        String[] servers = orderup.SNTP_SERVERS;
        // Zero marks that no server answered; it is tested after the loop.
        long time = 0L;
        for (String server : servers) {
            DatagramSocket datagramSocket = null;
            long responseTicks;
            long responseTime;
            long clockOffset;
            try {
                datagramSocket = new DatagramSocket();
                datagramSocket.setSoTimeout(1000);
                // resolve the host on its own thread so a slow lookup is cut off after the timeout
                TaskRunnable resolver = new TaskRunnable();
                resolver.payload = server;
                Thread thread = new Thread(resolver);
                thread.start();
                // Waits at most one second; if the lookup has not finished by then, owner is still
                // null when read below.
                thread.join(1000);
                InetAddress inetAddress;
                // Locking the resolver pairs this read with the locked write in its kind-4 case.
                synchronized (resolver) {
                    inetAddress = (InetAddress) resolver.owner;
                }
                byte[] buffer = new byte[48];
                DatagramPacket request = new DatagramPacket(buffer, 48, inetAddress, 123);
                // NTP client request, protocol version 3
                buffer[0] = 27;
                long requestTime = System.currentTimeMillis();
                // A monotonic tick is taken alongside the wall-clock send time so the round trip
                // is measured without being affected by wall-clock jumps.
                long requestTicks = SystemClock.elapsedRealtime();
                Security2.writeTimeStamp(buffer, requestTime);
                datagramSocket.send(request);
                datagramSocket.receive(new DatagramPacket(buffer, 48));
                responseTicks = SystemClock.elapsedRealtime();
                // Local wall-clock time at reception, derived from elapsed ticks: a send at 1000
                // with 40 ticks elapsed gives 1040.
                responseTime = responseTicks - requestTicks + requestTime;
                long originateTime = Security2.readTimeStamp(24, buffer);
                long receiveTime = Security2.readTimeStamp(32, buffer);
                // The offset is the mean of the two one-way differences: with originate 1000,
                // server receive 1060, server transmit 1070 and local receive 1030, ((1070 - 1030)
                // + (1060 - 1000)) / 2 = 50.
                clockOffset = (Security2.readTimeStamp(40, buffer) - responseTime + (receiveTime - originateTime)) / 2L;
            } catch (Exception e) {
                try {
                    AppLog.debug("SntpClient", "request time failed: " + e);
                } finally {
                    if (datagramSocket != null) {
                        datagramSocket.close();
                    }
                }
                // Any exception with this server, including a receive timeout, moves on to the
                // next server once the socket is closed.
                continue;
            } catch (Throwable t) {
                if (datagramSocket != null) {
                    datagramSocket.close();
                }
                // Throwables that are not exceptions still close the socket and are then rethrown.
                throw t;
            }
            datagramSocket.close();
            // The corrected time at reception is advanced by the ticks that have passed since
            // then, so the result is the server-adjusted current time.
            time = SystemClock.elapsedRealtime() + (responseTime + clockOffset) - responseTicks;
            AppLog.debug("MenuLizensEingabeFragment", "Internet Zeit: " + String.valueOf(time));
            break;
        }
        if (time == 0L) {
            // Failure is reported on the UI thread, and only while the fragment is still attached
            // to an activity.
            Activity activity = ((LicenseMenuFragment) this.owner).getActivity();
            if (activity != null) {
                activity.runOnUiThread(new ActionRunnable(this, 21));
            }
        } else {
            // On success the corrected epoch milliseconds go to the listener held in payload; a
            // null listener drops the result.
            TimeListener timeListener = (TimeListener) this.payload;
            if (timeListener != null) {
                timeListener.onTime(time);
            }
        }
    }


    @Override // java.lang.Runnable
    public final void run() {
        int i = 0;
        // Each case returns on its own; a kind with no case does nothing.
        switch (this.kind) {
            case 1:
                AppContextHolder tourViews = new AppContextHolder(1);
                // Tour steps are shown only if both tour views could be bound into the holder.
                if (AppUtils.bindTourViews((FragmentActivity) this.payload, tourViews)) {
                    AppUtils.showTourSteps((FragmentActivity) this.payload, 11, (View) tourViews.firstView, (View) tourViews.secondView, null, (View) this.owner);
                    return;
                }
                return;
            case 4:
                try {
                    // Blocking lookup; an unknown host leaves owner unset, so the waiting caller
                    // reads null.
                    InetAddress byName = InetAddress.getByName((String) this.payload);
                    synchronized (this) {
                        this.owner = byName;
                    }
                    return;
                } catch (UnknownHostException e) {
                    return;
                }
            case 15:
                PaymentDialog paymentDialog = (PaymentDialog) this.owner;
                // Selects and scrolls to the row that printModeToIndex maps mode 3 to.
                int printModePosition = paymentDialog.printModeToIndex(3);
                paymentDialog.printModeList.setItemChecked(printModePosition, true);
                PaymentDialog.scrollToPosition(paymentDialog.printModeList, printModePosition);
                String errorMessage = (String) this.payload;
                // A non-null payload becomes the toast text and the stored debitor name is written
                // back into its field; a null payload shows the barcode-not-found message instead.
                if (errorMessage != null) {
                    paymentDialog.debitorNameText.setText(paymentDialog.debitorName);
                    Toast.makeText(PaymentDialog.activityRef.get(), errorMessage, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(PaymentDialog.activityRef.get(), R.string.txt_srv_debitor_dlg_barcode_notfound, Toast.LENGTH_SHORT).show();
                }
                long rabattId = paymentDialog.rabatteId;
                // Restores the earlier rabatt choice by id. An id of zero or less means nothing
                // was chosen, and -1 from the lookup means the id is no longer in the list.
                if (rabattId > 0) {
                    int findPositionById = PaymentDialog.findPositionById(paymentDialog.rabattAdapter.getCursor(), rabattId);
                    if (findPositionById != -1) {
                        paymentDialog.rabattIndex = findPositionById;
                        paymentDialog.rabattList.setItemChecked(findPositionById, true);
                    }
                }
                long bezahlartId = paymentDialog.bezahlartInputId;
                if (bezahlartId > 0) {
                    Cursor cursor = paymentDialog.bezahlartAdapter.getCursor();
                    int bezahlartPosition = -1;
                    // Linear scan comparing column 0 with the id; position counts rows from the
                    // first, so a match on the third row gives 2.
                    if (cursor != null && cursor.moveToFirst()) {
                        int position = 0;
                        do {
                            if (cursor.getLong(0) == bezahlartId) {
                                bezahlartPosition = position;
                                break;
                            }
                            position++;
                        } while (cursor.moveToNext());
                    }
                    if (bezahlartPosition >= 0) {
                        paymentDialog.bezahlartIndex = bezahlartPosition;
                        paymentDialog.bezahlartList.setItemChecked(bezahlartPosition, true);
                    }
                }
                // Presses the positive button (-1 is BUTTON_POSITIVE) with cardPaymentRequested
                // set, so its click handler can tell this automatic confirm apart; finally clears
                // the flag even if the click throws.
                if (paymentDialog.getDialog() instanceof AlertDialog) {
                    paymentDialog.cardPaymentRequested = true;
                    try {
                        ((AlertDialog) paymentDialog.getDialog()).getButton(-1).performClick();
                        return;
                    } finally {
                        paymentDialog.cardPaymentRequested = false;
                    }
                } else {
                    return;
                }
            case 16:
                // The provider data goes back through the listener before the dialog is dismissed,
                // so the result is delivered even if dismissal fails, and that failure is then
                // ignored.
                String paymentProviderData = ((ClosePaymentData) this.payload).getPaymentProviderData();
                CustomerSelectDialog customerSelectDialog = (CustomerSelectDialog) this.owner;
                customerSelectDialog.resultArgs.putString("args_payment_provider_data", paymentProviderData);
                CustomerSelectDialog.dialogListener.onDlgConfirm("CustomerSelectDialog", customerSelectDialog.resultArgs);
                try {
                    customerSelectDialog.dismiss();
                    return;
                } catch (Exception e) {
                    return;
                }
            case 17:
                ClosePaymentData closePaymentData = (ClosePaymentData) this.payload;
                String paymentProviderData2 = closePaymentData.getPaymentProviderData();
                VoucherDialog voucherDialog = (VoucherDialog) this.owner;
                voucherDialog.restoredState.putString("args_payment_provider_data", paymentProviderData2);
                // The tip from the payment result is added as well, and the keyboard is hidden
                // from the amount field before the dialog closes.
                voucherDialog.restoredState.putFloat("output_tip_arg", closePaymentData.getTip());
                VoucherDialog.sharedHelper.onDlgConfirm("GutscheinDialog", voucherDialog.restoredState);
                KeyboardHelper.toggleKeyboard(voucherDialog.getActivity(), voucherDialog.amountInput, false);
                try {
                    voucherDialog.dismiss();
                    return;
                } catch (Exception e) {
                    return;
                }
            case 18:
                IconButtonContent loader = (IconButtonContent) this.owner;
                OrderFragment orderFragment = (OrderFragment) loader.fragment;
                // Looks the label view up from the activity on each run and stores it on the
                // fragment before setting its text.
                orderFragment.zielLabelView = (TextView) orderFragment.getActivity().findViewById(2131361961);
                ((OrderFragment) loader.fragment).zielLabelView.setText((String) this.payload);
                return;
            // Starts a refund on the receipts fragment using the provider data from the payment
            // result.
            case 19:
                ((ReceiptsFragment) this.owner).refundSelected(((ClosePaymentData) this.payload).getPaymentProviderData());
                return;
            case 20:
                // Blocks the calling thread for the whole SNTP query.
                queryNtpTime();
                return;
        }
    }
}
