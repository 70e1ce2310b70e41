package app.ui.handlers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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

import com.velralor.pos.application.orderup;
import com.velralor.pos.billing.util.BillingResult;
import com.velralor.pos.billing.util.ConsumeRequest;
import app.ui.PairingCallback;
import com.velralor.pos.billing.util.Purchase;
import com.velralor.pos.billing.util.Security2;
import com.velralor.pos.common.KeyboardHelper;
import com.velralor.pos.guiservice.PairingActivity;
import com.velralor.pos.ipc.ClosePaymentData;
import com.tokenautocomplete.TokenCompleteTextView;

import java.util.Objects;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;

import app.concurrent.SerialExecutor;
import app.decoder.DecoderContext;
import app.dialogs.CustomerSelectDialog;
import app.dialogs.PaymentDialog;
import app.dialogs.VoucherDialog;
import app.log.AppLog;
import app.menu.ConsumeFinishedListener;
import app.menu.LicenseMenuFragment;
import app.menu.TimeListener;
import app.net.BroadcastConfig;
import app.net.DiscoveryService;
import app.ui.OrderFragment;
import app.ui.ProductCursorLoader2;
import app.ui.ReceiptsFragment;
import app.util.AppUtils;
import app.toast.ToastHelper;

/**
 * Runnable whose behaviour is picked by kind; owner and payload hold the objects that kind works
 * on. Each constructor fixes the kind, and the extra marker arguments only select the overload and
 * are never stored.
 */
public final class TaskRunnable implements Runnable {
    public final int kind;
    public Object owner;
    public Object payload;

    /**
     * Kind 4 resolves the host name in payload and publishes the address in owner.
     */
    public TaskRunnable() {
        this.kind = 4;
    }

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
     * Kind 2 is the drain worker for the given serial executor.
     */
    public TaskRunnable(SerialExecutor executor) {
        this.kind = 2;
        this.owner = executor;
    }

    private void queryNtpTime() {
        AppLog.debug("MenuLizensEingabeFragment", "getInternetTime()");
        String[] servers = orderup.SNTP_SERVERS;
        long time = 0L;
        for (String server : servers) {
            DatagramSocket datagramSocket = null;
            long responseTicks;
            long responseTime;
            long clockOffset;
            try {
                datagramSocket = new DatagramSocket();
                // Each server gets 1000 ms, so an unresponsive one makes receive throw and the
                // loop moves on.
                datagramSocket.setSoTimeout(1000);
                // resolve the host on its own thread so a slow lookup is cut off after the timeout
                TaskRunnable resolver = new TaskRunnable();
                resolver.payload = server;
                Thread thread = new Thread(resolver);
                thread.start();
                thread.join(1000);
                InetAddress inetAddress;
                synchronized (resolver) {
                    // owner is still null if the lookup has not finished within the join or the
                    // host is unknown. This lock pairs with the one in case 4.
                    inetAddress = (InetAddress) resolver.owner;
                }
                byte[] buffer = new byte[48];
                DatagramPacket request = new DatagramPacket(buffer, 48, inetAddress, 123);
                // NTP client request, protocol version 3
                buffer[0] = 27;
                long requestTime = System.currentTimeMillis();
                long requestTicks = SystemClock.elapsedRealtime();
                Security2.writeTimeStamp(buffer, requestTime);
                datagramSocket.send(request);
                datagramSocket.receive(new DatagramPacket(buffer, 48));
                responseTicks = SystemClock.elapsedRealtime();
                // The local reply time is built from monotonic ticks, so a wall-clock change
                // during the round trip does not skew it.
                responseTime = responseTicks - requestTicks + requestTime;
                long originateTime = Security2.readTimeStamp(24, buffer);
                long receiveTime = Security2.readTimeStamp(32, buffer);
                // The clock offset averages the two one-way differences read at buffer offsets 24,
                // 32 and 40. With originate 1000, receive 1110, transmit 1120 and local response
                // 1030 ms, the offset is ((1110 - 1000) + (1120 - 1030)) / 2 = (110 + 90) / 2 =
                // 100 ms.
                clockOffset = (Security2.readTimeStamp(40, buffer) - responseTime + (receiveTime - originateTime)) / 2L;
            } catch (Exception e) {
                try {
                    AppLog.debug("SntpClient", "request time failed: " + e);
                } finally {
                    if (datagramSocket != null) {
                        datagramSocket.close();
                    }
                }
                continue;
            } catch (Throwable t) {
                if (datagramSocket != null) {
                    datagramSocket.close();
                }
                throw t;
            }
            datagramSocket.close();
            // Adds the ticks elapsed since the reply to the corrected reply time. With
            // responseTime 1030, offset 100, responseTicks 5000 and now 5020, the result is 5020 +
            // 1130 - 5000 = 1150.
            time = SystemClock.elapsedRealtime() + (responseTime + clockOffset) - responseTicks;
            AppLog.debug("MenuLizensEingabeFragment", "Internet Zeit: " + String.valueOf(time));
            break;
        }
        // time stays 0 only when every server failed. The failure is then posted to the UI thread,
        // and skipped if the fragment has no activity.
        if (time == 0L) {
            Activity activity = ((LicenseMenuFragment) this.owner).getActivity();
            if (activity != null) {
                activity.runOnUiThread(new ActionRunnable(this, 21));
            }
        } else {
            TimeListener timeListener = (TimeListener) this.payload;
            if (timeListener != null) {
                timeListener.onTime(time);
            }
        }
    }

    /**
     * Runs queued tasks one after another on the current thread until the queue is empty. State 4
     * (RUNNING) marks an active worker, so only one drain runs per executor. Leaving with an empty
     * queue sets state 1 (IDLE). State checks and polls happen under the queue lock, while the
     * tasks themselves run outside it.
     */
    public void drainQueue() {
        boolean workerStarted = false;
        boolean interrupted = false;
        try {
            while (true) {
                synchronized (((SerialExecutor) this.owner).queue) {
                    // The worker role is claimed once per call. If another drain is already
                    // RUNNING, this call leaves the queue to it.
                    if (!workerStarted) {
                        SerialExecutor executor = (SerialExecutor) this.owner;
                        if (executor.workerState == 4) {
                            return;
                        }
                        executor.workerRunCount += 1L;
                        executor.workerState = 4;
                        workerStarted = true;
                    }
                    this.payload = (Runnable) ((SerialExecutor) this.owner).queue.poll();
                    if (this.payload == null) {
                        ((SerialExecutor) this.owner).workerState = 1;
                        return;
                    }
                }
                // The interrupt flag is cleared before each task so one task's interrupt does not
                // reach the next. Any flag seen along the way is restored on exit.
                interrupted |= Thread.interrupted();
                try {
                    ((Runnable) this.payload).run();
                } catch (RuntimeException e) {
                    SerialExecutor.log.log(Level.SEVERE, "Exception while executing runnable " + ((Runnable) this.payload), e);
                } finally {
                    // Cleared so toString reports the executor state rather than a finished task.
                    this.payload = null;
                }
            }
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = 0;
        switch (this.kind) {
            case 0:
                // Records the view's on-screen bounds. The first time, and only for a non-empty
                // view, it also takes a bitmap snapshot, because createBitmap rejects a zero width
                // or height. The action runs in either case.
                ViewTarget viewTarget = (ViewTarget) this.owner;
                int[] location = new int[2];
                viewTarget.view.getLocationOnScreen(location);
                View view = viewTarget.view;
                viewTarget.bounds = new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
                if (viewTarget.icon == null && view.getWidth() > 0 && view.getHeight() > 0) {
                    Bitmap createBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                    view.draw(new Canvas(createBitmap));
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(view.getContext().getResources(), createBitmap);
                    viewTarget.icon = bitmapDrawable;
                    bitmapDrawable.setBounds(0, 0, bitmapDrawable.getIntrinsicWidth(), viewTarget.icon.getIntrinsicHeight());
                }
                ((ActionRunnable) this.payload).run();
                return;
            case 1:
                DecoderContext tourViews = new DecoderContext(1);
                // Tour steps are shown only when the tour views could be bound.
                if (AppUtils.bindTourViews((FragmentActivity) this.payload, tourViews)) {
                    AppUtils.showTourSteps((FragmentActivity) this.payload, 11, (View) tourViews.firstView, (View) tourViews.secondView, null, (View) this.owner);
                    return;
                }
                return;
            case 2:
                try {
                    drainQueue();
                    return;
                } catch (Error e) {
                    synchronized (((SerialExecutor) this.owner).queue) {
                        ((SerialExecutor) this.owner).workerState = 1;
                        throw e;
                    }
                }
            case 3:
                // Only the first purchase and the first result are read. The menu item and
                // progress dialog are restored only while billingHelper is set. Response code 0
                // counts as success and refreshes the license list from the inventory.
                ConsumeRequest consumeRequest = (ConsumeRequest) this.owner;
                ConsumeFinishedListener consumeListener = (ConsumeFinishedListener) consumeRequest.listener;
                Purchase purchase = (Purchase) consumeRequest.purchases.get(0);
                BillingResult billingResult = (BillingResult) ((ArrayList) this.payload).get(0);
                Objects.requireNonNull(consumeListener);
                AppLog.debug("MenuLizensEingabeFragment", "onConsumeFinished()");
                LicenseMenuFragment licenseMenuFragment = consumeListener.licenseFragment;
                if (licenseMenuFragment.billingHelper != null) {
                    MenuItem menuItem = licenseMenuFragment.licenseMenuItem;
                    if (menuItem != null) {
                        menuItem.setEnabled(true);
                    }
                    Dialog dialog = licenseMenuFragment.progressDialog;
                    if (dialog != null) {
                        dialog.cancel();
                    }
                    if (billingResult.responseCode == 0) {
                        if (licenseMenuFragment.inventory != null) {
                            if (purchase.sku != null) {
                                AppLog.debug("MenuLizensEingabeFragment", "onConsumeFinished(): Lizenz konsumiert. Sku: " + purchase.sku);
                            }
                            licenseMenuFragment.populateLicenses(licenseMenuFragment.inventory);
                            return;
                        }
                        AppLog.debug("MenuLizensEingabeFragment", "Fehler beim konsumieren");
                        return;
                    }
                    return;
                }
                return;
            case 4:
                try {
                    // An unknown host leaves owner null, which the waiting caller reads as no
                    // address.
                    InetAddress byName = InetAddress.getByName((String) this.payload);
                    synchronized (this) {
                        this.owner = byName;
                    }
                    return;
                } catch (UnknownHostException e) {
                    return;
                }
            case 5:
                ((TokenCompleteTextView) this.owner).setSelection(((Editable) this.payload).length());
                return;
            case 6:
                TokenCompleteTextView tokenCompleteTextView = (TokenCompleteTextView) this.owner;
                Editable text = tokenCompleteTextView.getText();
                if (text != null) {
                    // Matches are gathered first and removed in a second loop, so hiddenSpans is
                    // never changed while it is being iterated.
                    ArrayList matchingSpans = new ArrayList();
                    Iterator hiddenIterator = tokenCompleteTextView.hiddenSpans.iterator();
                    while (hiddenIterator.hasNext()) {
                        com.tokenautocomplete.h_2 hiddenSpan = (com.tokenautocomplete.h_2) hiddenIterator.next();
                        if (hiddenSpan.c.equals(this.payload)) {
                            matchingSpans.add(hiddenSpan);
                        }
                    }
                    Iterator matchIterator = matchingSpans.iterator();
                    while (matchIterator.hasNext()) {
                        com.tokenautocomplete.h_2 matchingSpan = (com.tokenautocomplete.h_2) matchIterator.next();
                        tokenCompleteTextView.hiddenSpans.remove(matchingSpan);
                        tokenCompleteTextView.spanWatcher.onSpanRemoved(text, matchingSpan, 0, 0);
                    }
                    tokenCompleteTextView.g();
                    com.tokenautocomplete.h_2[] spans = (com.tokenautocomplete.h_2[]) text.getSpans(0, text.length(), com.tokenautocomplete.h_2.class);
                    int length = spans.length;
                    while (i < length) {
                        com.tokenautocomplete.h_2 span = spans[i];
                        if (span.c.equals(this.payload)) {
                            tokenCompleteTextView.f(span);
                        }
                        i++;
                    }
                    return;
                }
                return;
            case 14:
                DatagramSocket datagramSocket = (DatagramSocket) this.owner;
                while (true) {
                    BroadcastConfig broadcastConfig = (BroadcastConfig) this.payload;
                    boolean stopped = broadcastConfig.stopped;
                    int port = broadcastConfig.port;
                    String message = broadcastConfig.message;
                    if (stopped) {
                        return;
                    }
                    int discoveryPort = DiscoveryService.discoveryPort;
                    try {
                        datagramSocket.send(new DatagramPacket(message.getBytes(), message.getBytes().length, BroadcastConfig.targetAddress(broadcastConfig), port));
                        datagramSocket.send(new DatagramPacket(message.getBytes(), message.getBytes().length, InetAddress.getByName("255.255.255.255"), port));
                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            case 15:
                PaymentDialog paymentDialog = (PaymentDialog) this.owner;
                // The print mode at position 3 is checked and scrolled into view before the toast
                // is shown.
                int printModePosition = paymentDialog.printModePosition(3);
                paymentDialog.printModeList.setItemChecked(printModePosition, true);
                PaymentDialog.scrollToPosition(paymentDialog.printModeList, printModePosition);
                String errorMessage = (String) this.payload;
                if (errorMessage != null) {
                    paymentDialog.debitorNameText.setText(paymentDialog.debitorName);
                    Toast.makeText((Context) PaymentDialog.activityRef.get(), errorMessage, 0).show();
                } else {
                    Toast.makeText((Context) PaymentDialog.activityRef.get(), 2131954278, 0).show();
                }
                long rabattId = paymentDialog.rabatteId;
                // An id of 0 or less means nothing is preselected. A result of -1 means not found
                // and leaves the list untouched.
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
                    int bezahlartPosition = 0;
                    if (cursor != null && cursor.moveToFirst()) {
                        int position = 0;
                        do {
                            // Column 0 of each row is compared with the stored id.
                            if (cursor.getLong(0) == bezahlartId) {
                                bezahlartPosition = position;
                                break;
                            }
                            position++;
                        } while (cursor.moveToNext());
                    }
                    if (bezahlartPosition > 0) {
                        paymentDialog.bezahlartIndex = bezahlartPosition;
                        paymentDialog.bezahlartList.setItemChecked(bezahlartPosition, true);
                    }
                }
                if (paymentDialog.getDialog() instanceof AlertDialog) {
                    // The flag is on only while the positive button (-1,
                    // DialogInterface.BUTTON_POSITIVE) is clicked. It is reset even if the click
                    // throws.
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
                String paymentProviderData = ((ClosePaymentData) this.payload).getPaymentProviderData();
                CustomerSelectDialog customerSelectDialog = (CustomerSelectDialog) this.owner;
                // The provider data is added before the listener is notified. A failing dismiss is
                // ignored, so the confirmation stands.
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
                ProductCursorLoader2 loader = (ProductCursorLoader2) this.owner;
                OrderFragment orderFragment = (OrderFragment) loader.fragment;
                // The label view is looked up again on every call.
                orderFragment.zielLabelView = (TextView) orderFragment.getActivity().findViewById(2131361961);
                ((OrderFragment) loader.fragment).zielLabelView.setText((String) this.payload);
                return;
            case 19:
                ((ReceiptsFragment) this.owner).refundSelected(((ClosePaymentData) this.payload).getPaymentProviderData());
                return;
            case 20:
                queryNtpTime();
                return;
            default:
                // The busy flag and progress dialog are cleared first, even for a finishing
                // activity. Nothing else is touched once the activity is finishing or destroyed.
                // An error re-enables the buttons and shows its message, or "DB error" when the
                // message is null. Otherwise the pending action runs, and if it throws, the error
                // is logged and the buttons are re-enabled.
                PairingCallback pairingCallback = (PairingCallback) this.owner;
                PairingActivity pairingActivity = (PairingActivity) pairingCallback.activity;
                pairingActivity.busy = false;
                pairingActivity.dismissProgressDialog();
                PairingActivity pairingActivity2 = (PairingActivity) pairingCallback.activity;
                if (!pairingActivity2.isFinishing() && !pairingActivity2.isDestroyed()) {
                    Throwable error = (Throwable) this.payload;
                    if (error != null) {
                        pairingActivity2.setButtonsEnabled(true);
                        try {
                            ToastHelper.make(pairingActivity2.self, error.getMessage() != null ? error.getMessage() : "DB error", 1).show();
                            return;
                        } catch (Exception e) {
                            return;
                        }
                    } else {
                        try {
                            ((Runnable) pairingCallback.action).run();
                            return;
                        } catch (Throwable t) {
                            AppLog.error("PairingActivity", t);
                            pairingActivity2.setButtonsEnabled(true);
                            return;
                        }
                    }
                } else {
                    return;
                }
        }
    }

    @Override // java.lang.Object
    public String toString() {
        String description;
        switch (this.kind) {
            case 2:
                Runnable runnable = (Runnable) this.payload;
                if (runnable != null) {
                    StringBuilder running = new StringBuilder("SequentialExecutorWorker{running=");
                    running.append(runnable);
                    running.append("}");
                    description = running.toString();
                } else {
                    StringBuilder state = new StringBuilder("SequentialExecutorWorker{state=");
                    int workerState = ((SerialExecutor) this.owner).workerState;
                    String stateName = "null";
                    switch (workerState) {
                        case 1:
                            stateName = "IDLE";
                            break;
                        case 2:
                            stateName = "QUEUING";
                            break;
                        case 3:
                            stateName = "QUEUED";
                            break;
                        case 4:
                            stateName = "RUNNING";
                            break;
                    }
                    state.append(stateName);
                    state.append("}");
                    description = state.toString();
                }
                return description;
            default:
                return super.toString();
        }
    }
}
