package app.dispatch;

import app.ui.helpers.InsetsHolder;

import crash.CrashEvent;

import app.transport.PaymentRowBinder;

import reporting.CrashReportRunnable;
import reporting.CrashReporter;
import reporting.ParsedText;
import reporting.TimedOutputSupplier;

import app.display.PlaybackState;

import app.log.AppLog;

import app.wrapper.WrapperHolder;

import app.reedsolomon.GaloisField;

import app.ui.handlers.ActionRunnable;

import app.dialogs.AuthenticationDialog;
import app.dialogs.ConfirmListener;
import app.dialogs.TableDialogFragment;
import app.dialogs.ValueCallback;
import app.dialogs.VoucherDialog;
import app.dialogs.VoucherInputDialog;

import app.installation.SyncStatusTracker;

import app.logout.LogoutListener;
import app.logout.UserSession;

import app.menu.LicenseMenuFragment;
import app.menu.LicenseTimeHandler;
import app.menu.TimeListener;

import app.ui.CashbookFragment;
import app.ui.PaymentCancelFragment;
import app.ui.ProductListFragment;

import app.util.ZipFileHeader;

import video.Renderer;
import video.VideoMenuAware;

import crypto.ZipDecrypter;

import picker.DateTimeConfig;
import picker.DatePickerListener;
import picker.PickerCallback;
import picker.TimePickerDialog2;

import tasks.BillingCallback;
import tasks.CrashTask;
import tasks.ProgressCallback;
import tasks.ResultCallback;

import callbacks.ErrorReporter;

import listeners.ErrorListener;

import cipher.CipherState;

import zipstream.ZipFileHandle;
import zipstream.ZipOutputStream;

import zipmodel.EndOfCentralDir;
import zipmodel.LocalHeader;
import zipmodel.ZipModel;
import zipmodel.ZipParameters;

import progress.ProgressMonitor;

import mime.Logger2;
import mime.MimeEntry;

import serialization.Serializer;
import serialization.SerializerConfig;

import runnables.TimeRunnable;

import errors.TerminalError;

import checks.NullChecks;

import com.velralor.pos.application.ComponentMarker;
import com.velralor.pos.billing.util.BillingHelper;
import com.velralor.pos.billing.util.BillingResult;
import com.velralor.pos.billing.util.InventoryQueryTask;
import com.velralor.pos.billing.util.Purchase;

import javax.mail.internet.r_2;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import androidx.core.util.ObjectsCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.internal.ScrimInsetsFrameLayout;
import com.google.zxing.ChecksumException;
import com.google.zxing.common.reedsolomon.ReedSolomonException;
import com.branovex.core.utils.ODateUtils;
import com.velralor.pos.application.orderup;
import com.velralor.pos.common.CGutscheinInfo;
import com.velralor.pos.common.CVoucherCheck;
import com.velralor.pos.common.PreisRunden;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.guihelper.MyFragmentActivity;
import com.velralor.pos.guihelper.onChildClicklistener;
import com.velralor.pos.present.player.MPlayerException;

import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeoutException;

import net.lingala.zip4j.exception.ZipException;

/**
 * Multi-purpose callback and helper; the meaning of {@link #target} depends on {@link #kind}.
 */
public final class TaskDispatcher implements OnApplyWindowInsetsListener, VideoMenuAware, ZipDecrypter, PickerCallback, com.google.android.material.internal.g, ViewWithFragmentComponentBuilder, BillingCallback, ResultCallback, ProgressCallback, ErrorReporter, LogoutListener, me.gujun.android.taggroup.d, ErrorListener, ValueCallback, onChildClicklistener, ConfirmListener, TimeListener {
    public static TaskDispatcher instance;
    public static WrapperHolder defaultMimeMap;
    public final int kind;
    public Object target;

    /**
     * The flag is ignored and target stays null until assigned.
     */
    public TaskDispatcher(final int kind, final boolean b) {
        this.kind = kind;
    }
    
    public static void validateZipParameters(final ZipParameters zipParameters) throws ZipException {
        if (zipParameters == null) {
            throw new ZipException("cannot validate zip parameters");
        }
        if (zipParameters.compressionMethod != 0 && zipParameters.compressionMethod != 8) {
            throw new ZipException("unsupported compression type");
        }
        // Parameters are checked in this order: method, then level, then encryption. Encryption
        // requires method 99 and a non-empty password; anything else with encryptFiles set is
        // rejected.
        if (zipParameters.compressionMethod == 8 && zipParameters.compressionLevel < 0 && zipParameters.compressionLevel > 9) {
            throw new ZipException("invalid compression level. compression level dor deflate should be in the range of 0-9");
        }
        if (zipParameters.encryptFiles) {
            if (zipParameters.encryptionMethod != 99) {
                throw new ZipException("unsupported encryption method");
            }
            if (zipParameters.password == null || zipParameters.password.length <= 0) {
                throw new ZipException("input password is empty or null");
            }
        }
        else {
            // This mutates the caller's object. Whenever encryption is off, lastModified and
            // encryptionMethod are reset to -1, whatever the caller set.
            zipParameters.lastModified = -1;
            zipParameters.encryptionMethod = -1;
        }
    }
    
    public static WrapperHolder loadMimeTypes(final String s) {
        InputStream inputStream = null;
        try {
            try {
                inputStream = (InputStream)AccessController.doPrivileged(new javax.mail.j(1, TaskDispatcher.class, s));
            }
            catch (PrivilegedActionException ex2) {
                throw (IOException)ex2.getException();
            }
            if (inputStream == null) {
                if (Logger2.isEnabled()) {
                    Logger2.log("MimetypesFileTypeMap: not loading mime types file: " + s);
                }
                // A missing resource, an IOException and a SecurityException all give null rather
                // than an exception. Callers must handle null.
                return null;
            }
            // The stream is closed in finally as soon as this returns, so anything WrapperHolder
            // needs from it has to be read during construction.
            final WrapperHolder wrapperHolder = new WrapperHolder(inputStream);
            if (Logger2.isEnabled()) {
                Logger2.log("MimetypesFileTypeMap: successfully loaded mime types file: " + s);
            }
            return wrapperHolder;
        }
        catch (IOException ex) {
            if (Logger2.isEnabled()) {
                Logger2.logError("MimetypesFileTypeMap: can't load " + s, ex);
            }
            return null;
        }
        catch (SecurityException ex5) {
            if (Logger2.isEnabled()) {
                Logger2.logError("MimetypesFileTypeMap: can't load " + s, ex5);
            }
            return null;
        }
        finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                }
                catch (IOException ex3) {}
            }
        }
    }
    
    public void addFilesToZip(final ArrayList list, final ZipParameters zipParameters, final ProgressMonitor progressMonitor) throws ZipException {
        if (list.size() <= 0) {
            throw new ZipException("no files to add");
        }
        // The monitor is marked busy before the arguments are checked; the catch blocks below
        // finish it again on failure.
        progressMonitor.state = 1;
        if (list == null || zipParameters == null) {
            throw new ZipException("one of the input parameters is null when adding files");
        }
        if (list.size() <= 0) {
            throw new ZipException("no files to add");
        }
        final ZipModel zipModel = (ZipModel)this.target;
        // An archive without an end-of-central-directory record gets an empty one: zero entries,
        // offset 0.
        if (zipModel.endOfCentralDir == null) {
            final EndOfCentralDir endOfCentralDir = new EndOfCentralDir();
            endOfCentralDir.signature = 101010256L;
            endOfCentralDir.diskNumber = 0;
            endOfCentralDir.totalEntries = 0;
            endOfCentralDir.offset = 0L;
            zipModel.endOfCentralDir = endOfCentralDir;
        }
        ZipOutputStream zipOutputStream = null;
        FileInputStream fileInputStream = null;
        try {
            validateZipParameters(zipParameters);
            this.updateOffsets(list, zipParameters, progressMonitor);
            final boolean fileExists = AppLog.fileExists(zipModel.outputPath);
            final ZipFileHandle zipFileHandle = new ZipFileHandle(new File(zipModel.outputPath), zipModel.charset);
            zipOutputStream = new ZipOutputStream(zipFileHandle, zipModel);
            // For an existing archive, writing starts at the old central directory offset. New
            // entries follow the existing entry data and replace the old directory.
            if (fileExists) {
                if (zipModel.endOfCentralDir == null) {
                    throw new ZipException("invalid end of central directory record");
                }
                zipFileHandle.randomAccessFile.seek(zipModel.endOfCentralDir.offset);
            }
            final byte[] buffer = new byte[4096];
            for (int i = 0; i < list.size(); ++i) {
                // Each file gets its own copy of the parameters, so forcing stored mode for an
                // empty file does not carry over to later files.
                final ZipParameters zipParameters2 = (ZipParameters)zipParameters.clone();
                ((File)list.get(i)).getAbsolutePath();
                if (!((File)list.get(i)).isDirectory()) {
                    final boolean encryptFiles = zipParameters2.encryptFiles;
                    // empty files are stored without compression
                    if (AppLog.fileLength((File)list.get(i)) == 0L) {
                        zipParameters2.compressionMethod = 0;
                    }
                }
                zipOutputStream.putNextEntry((File)list.get(i), zipParameters2);
                if (!((File)list.get(i)).isDirectory()) {
                    fileInputStream = new FileInputStream((File)list.get(i));
                    while (true) {
                        final int read = fileInputStream.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        zipOutputStream.write(buffer, 0, read);
                        progressMonitor.addProgress(read);
                    }
                    zipOutputStream.closeEntry();
                    fileInputStream.close();
                }
                else {
                    zipOutputStream.closeEntry();
                }
            }
            zipOutputStream.finish();
            progressMonitor.finish();
        }
        catch (ZipException ex) {
            progressMonitor.finish();
            throw ex;
        }
        catch (Exception ex2) {
            progressMonitor.finish();
            throw new ZipException(ex2);
        }
        finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                }
                catch (IOException ex3) {}
            }
            if (zipOutputStream != null) {
                try {
                    zipOutputStream.close();
                }
                catch (IOException ex4) {}
            }
        }
    }
    
    @Override
    public void displayVideo(final Renderer renderer) {
        try {
            renderer.setVideoSource(0, ((PlaybackState)this.target).videoSource);
        }
        catch (MPlayerException ex) {
            // Playback errors are logged and swallowed; the caller is not told.
            AppLog.logError("VideoDisplay", ex);
        }
    }

    @Override
    public int decryptStandard(final byte[] array, final int n, final int n2) throws ZipException {
        final CipherState cipherState = (CipherState)this.target;
        if (n < 0 || n2 < 0) {
            throw new ZipException("one of the input parameters were null in standard decrpyt data");
        }
        for (int i = n; i < n + n2; ++i) {
            try {
                // The key byte is taken before the keys are updated, and the update is fed the
                // decrypted byte, not the encrypted one. Swapping either step breaks every byte
                // after the first. Decryption is in place over array[n .. n+n2).
                final int n3 = ((byte)cipherState.getKeyByte() ^ array[i]) & 0xFF;
                cipherState.updateKeys((byte)n3);
                array[i] = (byte)n3;
            }
            catch (Exception ex) {
                throw new ZipException(ex);
            }
        }
        return n2;
    }
    
    @Override
    public ViewWithFragmentComponent build() {
        // Each call returns a new component.
        NullChecks.checkNotNull(View.class, (View)this.target);
        return new ComponentMarker();
    }

    @Override
    public void c(final String paramString) {
        AppLog.logDebug("GutscheinDialog", "Add Voucher: " + paramString);
    }

    @Override
    public void onResult(final Object o) {
        // Kind 16 creates the latch with count 1, so any one of onResult, onCanceled or onFailure
        // releases a waiter. Later calls have no effect.
        final CountDownLatch countDownLatch = (CountDownLatch)this.target;
        countDownLatch.countDown();
    }

    @Override
    public void onDismissDialog(final String value) {
        // Kind 23 expects a TableDialogFragment target; every other kind expects a
        // CashbookFragment, or the cast fails.
        switch (this.kind) {
            case 23:
                TableDialogFragment.dismissDialog((TableDialogFragment) this.target, value);
                return;
            default:
                CashbookFragment.dismissDialog((CashbookFragment) this.target, value);
                return;
        }
    }

    @Override
    public void onGetTime(final long paramLong) {
        AppLog.logDebug("MenuLizensEingabeFragment", "OnGetTime()");
        final SyncStatusTracker syncStatusTracker = (SyncStatusTracker) this.target;
        final LicenseMenuFragment licenseMenuFragment = (LicenseMenuFragment) syncStatusTracker.wrapped;
        // This is stored before the remaining time is computed. licenseMenuFragment2 is the same
        // wrapped object, so n2 uses this new value.
        licenseMenuFragment.lastCheckMillis = paramLong;
        final Purchase purchase = (Purchase) syncStatusTracker.store;
        if (purchase != null) {
            // Durations in the SKU table are minutes. Example: 1440 min × 60000 = 86,400,000 ms
            // added to purchaseTime gives the expiry.
            final long n = orderup.SKU_LICENCE_DURATIONS.get(purchase.sku).intValue() * 60000 + purchase.purchaseTime;
            final LicenseMenuFragment licenseMenuFragment2 = (LicenseMenuFragment) syncStatusTracker.wrapped;
            final long n2 = n - licenseMenuFragment2.lastCheckMillis;
            // The remaining-time display is posted only when at least one full minute is left. A
            // remaining time under a minute posts nothing.
            if (n2 >= 60000L) {
                licenseMenuFragment2.getActivity().runOnUiThread((Runnable)new TimeRunnable(this, n2, 3));
            }
        }
        else {
            licenseMenuFragment.getActivity().runOnUiThread((Runnable) new ActionRunnable(this, 23));
        }
    }
    
    @Override
    public void setValue(final String s) {
        final PaymentRowBinder paymentRowBinder = (PaymentRowBinder)this.target;
        ((DateTimeConfig)paymentRowBinder.backendName).dateSelector.setValue(s);
        ((TimePickerDialog2)paymentRowBinder.transformer).dialog.dismiss();
    }
    
    @Override
    public void onError(final TaskDispatcher error) {
        AppLog.logDebug("GutscheinInputDialog", "error: " + ((TerminalError) error.target).getDescription());
        ((VoucherInputDialog)this.target).getActivity().runOnUiThread((Runnable)new ActionRunnable(this, 14));
    }

    @Override
    public void onTextParsed(final ParsedText parsedText) {
        if (parsedText != null) {
            try {
                // Non-numeric text is silently dropped, as is any failure inside submitPin.
                // Leading zeros are lost: "0042" becomes pin 42.
                final int parseInt = Integer.parseInt(parsedText.value);
                final AuthenticationDialog authenticationDialog = (AuthenticationDialog) this.target;
                authenticationDialog.pin = parseInt;
                authenticationDialog.submitPin(authenticationDialog.getActivity(), null);
            }
            catch (Exception ex) {}
        }
    }

    @Override
    public void setTimeValue(final String s) {
        final PaymentRowBinder paymentRowBinder = (PaymentRowBinder)this.target;
        ((DatePickerListener)paymentRowBinder.priority).dialog.dismiss();
        final DateTimeConfig dateTimeConfig = (DateTimeConfig)paymentRowBinder.backendName;
        // mode 2 asks for the time as well once the date is picked
        if (dateTimeConfig.mode == 2) {
            final Context target = (Context) paymentRowBinder.target;
            final String value = dateTimeConfig.value;
            Calendar instance = null;
            if (value != null) {
                final Date date = ODateUtils.createDateObject(value, "HH:mm:ss", false);
                instance = Calendar.getInstance();
                instance.setTime(date);
            }
            final TimePickerDialog2 timePickerDialog = new TimePickerDialog2(target, instance);
            paymentRowBinder.transformer = timePickerDialog;
            // The new time picker reports back to the dispatcher held in factory, which then
            // receives setValue.
            timePickerDialog.listener = (TaskDispatcher) paymentRowBinder.factory;
            timePickerDialog.dialog.show();
        }
        ((DateTimeConfig)paymentRowBinder.backendName).dateSelector.setTimeValue(s);
    }
    
    @Override
    public void onCanceled() {
        ((CountDownLatch)this.target).countDown();
    }

    @Override
    public void l(final String paramString) {
        AppLog.logDebug("GutscheinDialog", "Delete Voucher: " + paramString);
        final VoucherDialog voucherDialog = (VoucherDialog) this.target;
        // Only the first voucher whose code appears in the text is removed. Returning right after
        // remove() keeps the index loop valid.
        for (int i = 0; i < voucherDialog.tags.size(); ++i) {
            final CVoucherCheck cVoucherCheck = (CVoucherCheck) voucherDialog.tags.get(i);
            if (paramString.contains(cVoucherCheck.mCode)) {
                voucherDialog.tags.remove(i);
                float float1 = 0.0f;
                try {
                    // An unparseable amount counts as 0, so the result can go negative. Example:
                    // "25.00" minus a 10.00 voucher shows 15.00.
                    float1 = Float.valueOf(voucherDialog.amountInput.getText().toString());
                } catch (Exception ex) {}
                voucherDialog.amountInput.setText(PreisRunden.PRundenSimple(float1 - cVoucherCheck.mAmount.floatValue()));
                return;
            }
        }
    }

    @Override
    public void onFailure(final Exception ex) {
        ((CountDownLatch)this.target).countDown();
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(final View view, final WindowInsetsCompat windowInsets) {
        switch (this.kind) {
            default: {
                final AppBarLayout appBarLayout = (AppBarLayout) this.target;
                Object windowInsets2;
                // Insets are kept only when the bar fits system windows; otherwise null is stored.
                // Layout is requested only when the stored value changes.
                if (ViewCompat.getFitsSystemWindows(appBarLayout)) {
                    windowInsets2 = windowInsets;
                }
                else {
                    windowInsets2 = null;
                }
                if (!ObjectsCompat.equals(appBarLayout.k, windowInsets2)) {
                    appBarLayout.k = (WindowInsetsCompat) windowInsets2;
                    appBarLayout.setWillNotDraw(appBarLayout.z == null || appBarLayout.getTopInset() <= 0);
                    appBarLayout.requestLayout();
                }
                // The default and kind 2 cases pass the insets on unconsumed. Kind 12 consumes the
                // system window insets so children do not apply them again.
                return windowInsets;
            }
            case 12: {
                final ScrimInsetsFrameLayout scrimInsetsFrameLayout = (ScrimInsetsFrameLayout) this.target;
                if (scrimInsetsFrameLayout.b == null) {
                    scrimInsetsFrameLayout.b = new Rect();
                }
                scrimInsetsFrameLayout.b.set(windowInsets.getSystemWindowInsetLeft(), windowInsets.getSystemWindowInsetTop(), windowInsets.getSystemWindowInsetRight(), windowInsets.getSystemWindowInsetBottom());
                scrimInsetsFrameLayout.e(windowInsets);
                scrimInsetsFrameLayout.setWillNotDraw(!windowInsets.hasSystemWindowInsets() || scrimInsetsFrameLayout.a == null);
                ViewCompat.postInvalidateOnAnimation(scrimInsetsFrameLayout);
                return windowInsets.consumeSystemWindowInsets();
            }
            case 2: {
                final int systemWindowInsetBottom = windowInsets.getSystemWindowInsetBottom();
                final InsetsHolder insetsHolder = (InsetsHolder) this.target;
                // Only bottom, left and right are kept; the top inset is not stored.
                insetsHolder.bottomInset = systemWindowInsetBottom;
                insetsHolder.leftInset = windowInsets.getSystemWindowInsetLeft();
                insetsHolder.rightInset = windowInsets.getSystemWindowInsetRight();
                insetsHolder.apply();
                return windowInsets;
            }
        }
    }

    @Override
    public void onChildClick(final View paramView, final long paramLong) {
        AppLog.logDebug("BestellungListFragment", "childId: " + String.valueOf(paramLong));
        final Fragment fragment = (ProductListFragment) this.target;
        Datenbankzugriff.getInstance(fragment.getActivity().getApplicationContext()).copyLastProduct(fragment.getActivity(), Long.valueOf(paramLong), 1, true);
    }

    @Override
    public void onDlgConfirm(final String obj, final Bundle bundle) {
        final PaymentCancelFragment fragment = (PaymentCancelFragment) this.target;
        // A null bundle skips every action, but the dialog fragment is still removed by tag below.
        if (bundle != null) {
            if (obj.equals("BezahlenDialog")) {
                final int int1 = bundle.getInt("printmode_arg");
                final Long n = bundle.getLong("bezahlart_arg");
                final long long1 = bundle.getLong("bezahlart2_arg");
                final float float1 = bundle.getFloat("bezahlart2_price_factor_arg");
                final long long2 = bundle.getLong("rabatt_arg");
                final Long n2 = long2;
                final float float2 = bundle.getFloat("output_price_arg");
                final long long3 = bundle.getLong("debitort_arg");
                final long long4 = bundle.getLong("printer_arg");
                final float float3 = bundle.getFloat("output_tip_arg");
                final float float4 = bundle.getFloat("output_change_money_arg");
                fragment.pendingNote = bundle.getString("info_arg");
                final boolean boolean1 = bundle.getBoolean("hospitality_receipt");
                final ArrayList parcelableArrayList = bundle.getParcelableArrayList("printer_add_line_arg");
                final String string = bundle.getString("payment_provider_data_arg");
                // Missing bundle keys read as 0, so the fragment's printer is only replaced by a
                // positive id.
                if (long4 > 0L) {
                    fragment.printerId = long4;
                }
                CGutscheinInfo cGutscheinInfo = null;
                // Voucher details are passed only when all three keys are present; otherwise
                // payment runs with null voucher info.
                if (bundle.containsKey("gutschein_diff") && bundle.containsKey("gutschein_value") && bundle.containsKey("gutschein_bezahlart_id")) {
                    final float float5 = bundle.getFloat("gutschein_diff");
                    final float float6 = bundle.getFloat("gutschein_value");
                    final long long5 = bundle.getLong("gutschein_bezahlart_id");
                    final UserSession instance = UserSession.getInstance(fragment.getActivity().getApplicationContext());
                    final String string2 = bundle.getString("gutschein_extra");
                    final ArrayList parcelableArrayList2 = bundle.getParcelableArrayList("gutschein_voucher_list");
                    cGutscheinInfo = new CGutscheinInfo(float5, float6, long5, long2, instance.userId, string2, parcelableArrayList2);
                }
                AppLog.logDebug("BezahlenStornierenFrag", "Bezahlen: printMode: " + int1 + " bezahlArtId: " + n + " rabattId: " + n2 + " debitorId: " + long3);
                // In pay mode 3 the payment type, price, debtor and extra print lines from the
                // dialog are not used.
                if (fragment.payMode == 3) {
                    PaymentCancelFragment.bezahleBetrag(fragment, 1, 0, null, n2, null, 0.0f, null, cGutscheinInfo, 0L, 0.0f, null, string, float3, float4, boolean1);
                }
                else {
                    PaymentCancelFragment.bezahleBetrag(fragment, 1, int1, n, n2, null, float2, long3, cGutscheinInfo, long1, float1, parcelableArrayList, string, float3, float4, boolean1);
                    // The last flag is true only when the adapter has no groups and the history is
                    // non-empty.
                    if (fragment.adapter.getGroupCount() != 0) {
                        ((MyFragmentActivity) fragment.getActivity()).showChangeMoneyBox(fragment.getActivity(), float4, 0, false);
                    } else if (fragment.history == null || fragment.history.HistorySize() == 0) {
                        ((MyFragmentActivity) fragment.getActivity()).showChangeMoneyBox(fragment.getActivity(), float4, 0, false);
                    } else {
                        ((MyFragmentActivity) fragment.getActivity()).showChangeMoneyBox(fragment.getActivity(), float4, 0, true);
                    }
                }
                // Cleared after either payment path, but not after a cancellation or print.
                fragment.orderItems.clear();
            }
            else if (obj.equals("StornoDialog")) {
                final Long n3 = bundle.getLong("storno_arg");
                AppLog.logDebug("BezahlenStornierenFrag", "Stornieren: stornogrundId: " + n3);
                PaymentCancelFragment.bezahleBetrag(fragment, 2, -1, null, null, n3, fragment.sumSelected, null, null, 0L, 0.0f, null, null, 0.0f, 0.0f, false);
            }
            else if (obj.equals("PrintDialog")) {
                fragment.submitHistory(bundle.getLong("printer_arg"), bundle.getBoolean("printer_zusammenfassen_arg"));
            }
        }
        PaymentCancelFragment.removeFragmentByTag(fragment, obj);
    }

    /**
     * Runs Reed-Solomon error correction on a block; with a non-zero mode only every second
     * byte (odd or even) belongs to the codeword.
     */
    public void correctErrors(final int offset, final int dataCount, final int ecCount, final int mode, final byte[] bArr) throws ChecksumException {
        final int total = dataCount + ecCount;
        final int divisor;
        if (mode == 0) {
            divisor = 1;
        }
        else {
            divisor = 2;
        }
        // With mode 0 every byte is a symbol. Mode 1 takes the even positions and mode 2 the odd
        // ones, halving both the symbol count and the EC count. Example: dataCount 10, ecCount 6,
        // mode 1 gives total 16, 8 symbols from i = 0, 2, ... 14, and 3 EC symbols.
        final int[] array = new int[total / divisor];
        for (int i = 0; i < total; ++i) {
            if (mode == 0 || i % 2 == mode - 1) {
                array[i / divisor] = (bArr[i + offset] & 0xFF);
            }
        }
        try {
            ((AppContextHolder)this.target).decode(array, ecCount / divisor);
        }
        catch (ReedSolomonException ex) {
            throw ChecksumException.getChecksumInstance();
        }
        // Only the first dataCount positions are written back; the EC bytes in bArr keep their
        // received values.
        for (int i = 0; i < dataCount; ++i) {
            if (mode == 0 || i % 2 == mode - 1) {
                bArr[i + offset] = (byte)array[i / divisor];
            }
        }
    }
    
    public String serializeToString(final Object o) {
        final StringWriter stringWriter = new StringWriter();
        try {
            final SerializerConfig serializerConfig = (SerializerConfig)this.target;
            final Serializer serializer = new Serializer(stringWriter, serializerConfig.indent, serializerConfig.encoding, serializerConfig.omitDeclaration, serializerConfig.useCdata);
            serializer.write(o);
            serializer.endDocument();
            serializer.writer.flush();
            return stringWriter.toString();
        }
        catch (IOException ex) {
            return stringWriter.toString();
        }
    }
    
    public void onBillingSetupFinished(final BillingResult billingResult) {
        AppLog.logDebug("MenuLizensEingabeFragment", "onIabSetupFinished()");
        boolean b;
        // Only response code 0 counts as success; any other code shows the error text with the
        // result appended.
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
            if (licenseTimeHandler.licenseFragment.billingHelper == null) {
                return;
            }
            final ArrayList<String> list = new ArrayList<String>();
            // Every SKU in the duration table is queried, not just one that was bought.
            for (final Map.Entry<String, Integer> entry : orderup.SKU_LICENCE_DURATIONS.entrySet()) {
                list.add(entry.getKey());
            }
            final LicenseMenuFragment licenseMenuFragment = licenseTimeHandler.licenseFragment;
            final BillingHelper billingHelper = licenseMenuFragment.billingHelper;
            final AppContextHolder licenseStatusWatcher = licenseMenuFragment.licenseStatusWatcher;
            // Handler() binds to the calling thread's Looper, so this must run on a thread that
            // has one.
            final Handler handler = new Handler();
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
            // Kind 14 describes the dispatcher as an error that wraps its target.
            case 14: {
                return "Error(result=null, mapiError=" + (TerminalError) this.target + ")";
            }
        }
    }

    public void uncaughtException(final CrashEvent crashEvent, final Thread thread, final Throwable t) {
        final CrashReporter crashReporter = (CrashReporter) this.target;
        // Locking the reporter makes concurrent crashing threads handled one at a time. A timeout
        // or other failure is only logged, never rethrown.
        synchronized (crashReporter) {
            final String message = "Handling uncaught exception \"" + (Object)t + "\" from thread " + thread.getName();
            if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                Log.d("FirebaseCrashlytics", message, (Throwable)null);
            }
            r_2.r();
            // The crash time is taken before the report task is queued, so it does not include any
            // queueing delay.
            final long currentTimeMillis = System.currentTimeMillis();
            final CrashTask crashTask = crashReporter.settingsHolder.executor.submit(new CrashReportRunnable(crashReporter, currentTimeMillis, t, thread, crashEvent));
            try {
                TimedOutputSupplier.await(crashTask);
            }
            catch (TimeoutException ex) {
                Log.e("FirebaseCrashlytics", "Cannot send reports. Timed out while fetching settings.", (Throwable)null);
            }
            catch (Exception ex2) {
                Log.e("FirebaseCrashlytics", "Error handling uncaught exception", (Throwable)ex2);
            }
        }
    }

    public RandomAccessFile openOutputFile() throws ZipException {
        final String outputPath = ((ZipModel) this.target).outputPath;

        if (!AppLog.isValidPath(outputPath)) {
            throw new ZipException("invalid output path");
        }

        try {
            final File file = new File(outputPath);

            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            // "rw" creates the file if it does not exist. The parent directories are created first
            // because a missing parent makes this fail.
            return new RandomAccessFile(file, "rw");
        }
        catch (FileNotFoundException ex) {
            throw new ZipException(ex);
        }
    }

    @Override
    public ViewWithFragmentComponentBuilder view(final View view) {
        // A null view is rejected; the stored view is what build() checks, so view() must be
        // called first.
        Objects.requireNonNull(view);
        this.target = view;
        return this;
    }

    public void updateOffsets(final ArrayList list, final ZipParameters zipParameters, final ProgressMonitor progressMonitor) throws ZipException {
        final ZipModel zipModel = (ZipModel)this.target;
        if (zipModel == null) {
            return;
        }
        // Nothing is done unless the archive already has file headers.
        if (zipModel.holder == null || zipModel.holder.target == null || ((ArrayList) zipModel.holder.target).size() <= 0) {
            return;
        }
        RandomAccessFile openOutputFile = null;
        try {
            for (int i = 0; i < list.size(); ++i) {
                final LocalHeader fileHeader = AppLog.findFileHeader(zipModel, AppLog.buildRelativePath(((File) list.get(i)).getAbsolutePath(), zipParameters.rootFolderPath));
                // Only files already present in the archive, matched by path relative to
                // rootFolderPath, are processed.
                if (fileHeader == null) {
                    continue;
                }
                if (openOutputFile != null) {
                    openOutputFile.close();
                    openOutputFile = null;
                }
                final HashMap fileHeaderMap = r_2.o(zipModel, fileHeader, progressMonitor);
                if (openOutputFile != null) {
                    continue;
                }
                openOutputFile = this.openOutputFile();
                // Entries without an offset are skipped; an unparseable offset is rejected; a
                // negative offset is ignored.
                if (fileHeaderMap.get("offsetCentralDir") == null) {
                    continue;
                }
                long n;
                try {
                    n = Long.parseLong((String)fileHeaderMap.get("offsetCentralDir"));
                }
                catch (NumberFormatException ex) {
                    throw new ZipException("NumberFormatException while parsing offset central directory. Cannot update already existing file header");
                }
                catch (Exception ex2) {
                    throw new ZipException("Error while parsing offset central directory. Cannot update already existing file header");
                }
                if (n >= 0L) {
                    openOutputFile.seek(n);
                }
            }
        }
        catch (IOException ex3) {
            throw new ZipException(ex3);
        }
        finally {
            if (openOutputFile != null) {
                try {
                    openOutputFile.close();
                }
                catch (IOException ex4) {}
            }
        }
    }
    
    public TaskDispatcher(final Object target, final int kind) {
        this.kind = kind;
        this.target = target;
    }

    public TaskDispatcher(final int kind) {
        this.kind = kind;
        // Kind 16 gets a one-shot latch; every other kind gets the decoder that correctErrors
        // uses.
        switch (kind) {
            default: {
                this.target = new AppContextHolder(GaloisField.defaultFieldInstance);
                break;
            }
            case 16: {
                this.target = new CountDownLatch(1);
                break;
            }
        }
    }
    
    public TaskDispatcher(final ZipModel zipModel) throws ZipException {
        this.kind = 6;
        // A null model is rejected here so later zip methods can cast target without checking.
        if (zipModel == null) {
            throw new ZipException("zip model is null in ZipEngine constructor");
        }
        this.target = zipModel;
    }

    public TaskDispatcher(final boolean b, final boolean b2, final ByteBuffer target, final RandomAccessFile randomAccessFile) throws IOException {
        this.kind = 7;
        this.target = new ArrayList();

        // header layout differs between the 64-bit and 32-bit formats
        long long1;
        short short1;
        short short2;
        short short3;
        // Field positions for the table offset, entry size, entry count and name-entry index are
        // read from the header buffer in its own byte order. b selects the 64-bit layout.
        if (b) {
            long1 = target.getLong(40);
            short1 = target.getShort(58);
            short2 = target.getShort(60);
            short3 = target.getShort(62);
        }
        else {
            long1 = target.getInt(32);
            short1 = target.getShort(46);
            short2 = target.getShort(48);
            short3 = target.getShort(50);
        }

        // Entry table size = entry size × entry count. Example: 64 × 30 reads 1920 bytes starting
        // at the table offset in long1.
        final ByteBuffer allocate = ByteBuffer.allocate(short1 * short2);
        ByteOrder order;
        if (b2) {
            order = ByteOrder.BIG_ENDIAN;
        }
        else {
            order = ByteOrder.LITTLE_ENDIAN;
        }

        allocate.order(order);
        randomAccessFile.getChannel().read(allocate, long1);

        // Each entry is a slice of the shared buffer limited to one entry size, so the entries
        // share memory with allocate. The byte order must be copied because slice() does not carry
        // it over.
        for (int i = 0; i < short2; i = (short)(i + 1)) {
            ((java.nio.Buffer)allocate).position(i * short1);
            final ByteBuffer slice = allocate.slice();
            slice.order(allocate.order());
            ((java.nio.Buffer)slice).limit(short1);
            ((ArrayList) this.target).add(new ZipFileHeader(slice, b));
        }

        // short3 picks the entry whose region holds all the names. An index at or beyond the entry
        // count throws IndexOutOfBoundsException.
        final ZipFileHeader zipFileHeader = ((ArrayList<ZipFileHeader>) this.target).get(short3);
        final ByteBuffer allocate2 = ByteBuffer.allocate(zipFileHeader.nameLength);
        ByteOrder order2;
        if (b2) {
            order2 = ByteOrder.BIG_ENDIAN;
        }
        else {
            order2 = ByteOrder.LITTLE_ENDIAN;
        }

        allocate2.order(order2);
        randomAccessFile.getChannel().read(allocate2, zipFileHeader.fileOffset);
        ((java.nio.Buffer)allocate2).rewind();
        final ByteArrayOutputStream out = new ByteArrayOutputStream(20);
        final Iterator<ZipFileHeader> iterator2 = ((ArrayList<ZipFileHeader>) this.target).iterator();
        while (iterator2.hasNext()) {
            final ZipFileHeader zipFileHeader2 = iterator2.next();
            out.reset();
            ((java.nio.Buffer)allocate2).position(zipFileHeader2.nameOffset);
            // names are zero-terminated ASCII strings
            while (((java.nio.Buffer)allocate2).position() < ((java.nio.Buffer)allocate2).limit()) {
                final byte value = allocate2.get();
                if (value == 0) {
                    break;
                }
                out.write(value);
            }
            zipFileHeader2.fileName = out.toString("ASCII");
        }
    }

    public String guessContentType(final File file) {
        synchronized (this) {
            final String name = file.getName();
            // Only the text after the last dot counts. "report.tar.gz" looks up "gz", ".bashrc"
            // looks up "bashrc", and "README" or "file." give octet-stream.
            final int lastIndex = name.lastIndexOf(".");
            if (lastIndex < 0) {
                return "application/octet-stream";
            }
            final String substring = name.substring(lastIndex + 1);
            if (substring.length() == 0) {
                return "application/octet-stream";
            }
            // Holders are searched in array order and the first match wins; null slots are
            // skipped. Lookup is an exact, case-sensitive key match.
            for (int i = 0; i < ((WrapperHolder[]) this.target).length; ++i) {
                String mimeType = null;
                if (((WrapperHolder[]) this.target)[i] != null) {
                    final MimeEntry mimeEntry = (MimeEntry) ((Hashtable) ((WrapperHolder[]) this.target)[i].target).get(substring);
                    if (mimeEntry != null) {
                        mimeType = mimeEntry.mimeType;
                    }
                    if (mimeType != null) {
                        return mimeType;
                    }
                }
            }
            return "application/octet-stream";
        }
    }

}
