/*
 * Runs a web-service upload off the main thread for a FonWebserviceDialog. doInBackground takes a
 * FonRequest and gets the QR representation of the start receipt in one of three ways: from the
 * request, from the receipt's signature, or by polling the database. In mode 0 it only submits
 * that receipt. Other modes first register the cash register, then the signature device, and then
 * submit the receipt, stopping at the first fatal error. Each step publishes Spanned lines that
 * onProgress appends in the owner's ProgressDialog; when the task ends, onPostExecute unlocks the
 * dialog and schedules its closing.
 */
package app.dialogs;

import com.velralor.pos.R;
import android.app.ProgressDialog;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.fragment.app.Fragment;

import app.log.AppLog;
import app.task.BackgroundTask;

import com.velralor.pos.common.CStartBelegData;
import com.velralor.shareddb.databasehelper.DispatcherSQLCommandListener;
import com.velralor.shareddb.fiscal.rksv.RKSVData;
import com.velralor.shareddb.fiscal.rksv.RKSVDepData;
import com.velralor.shareddb.fiscal.rksv.RKSVUtils;
import com.velralor.shareddb.fiscal.rksv.webservice.BMFWebService;
import com.velralor.shareddb.support.Support;

public final class FonUploadTask extends BackgroundTask {

    /**
     * Supplies context, strings and the progress dialog, and receives the started, stopped and
     * taskFinished flags.
     */
    public final FonWebserviceDialog owner;
    /**
     * Holds the text shown so far, with null meaning empty; it is written only in onProgress.
     */
    public Spanned progressMessage;
    /**
     * A sentinel matched by reference in onProgress, so its content never matters and no real
     * message can be mistaken for it.
     */
    private final Spanned progressReset = new SpannedString("");
    /**
     * 0 selects the receipt-only upload; any other value selects the full registration sequence.
     */
    public final int mode;


    public FonUploadTask(FonWebserviceDialog owner, int mode) {
        super();
        this.mode = mode;
        this.owner = owner;
    }

    /**
     * Used only in log lines, so the logs carry a checksum and never the key. Null or empty input
     * gives "null", and any exception from RKSVUtils gives "err".
     */
    public static String calcChecksum(String aesKey) {
        if ((aesKey == null) || (aesKey.length() == 0)) return "null";
        try {
            return RKSVUtils.calcCheckSumFromKey(aesKey, 3);
        } catch (Exception e) {
            return "err";
        }
    }

    /**
     * Bounds-safe lookup: with a 3-element array, index 4 gives "?", and so does a null array.
     */
    public static String stringAt(int idx, String[] elements) {
        return ((elements != null) && (idx >= 0) && (idx < elements.length)) ? elements[idx] : "?";
    }

    /**
     * Matches the code exactly, or the code followed by a space, a hyphen, or a space and hyphen.
     * For example, "B1 text" and "B1-x" match "B1", but "B10 text" does not, because a '0'
     * follows. Null data gives false.
     */
    public static boolean startsWithCode(String data, String substr) {
        return (data != null) && ((data.startsWith(substr + " ")) || (data.equals(substr)) || (data.startsWith(substr + "-")) || (data.startsWith(substr + " -")));
    }


    /**
     * The FinanzOnline web service address of the settings (pref_ConfigRKSV_webservice_url); without
     * it FinanzOnline's own.
     */
    public String serviceAddress() {
        String address = PreferenceManager.getDefaultSharedPreferences(owner.getContext()).getString("pref_ConfigRKSV_webservice_url", "");
        return TextUtils.isEmpty(address) ? BMFWebService.SERVICE_ADDRESS : address;
    }

    @Override
    public final void onProgress(final Object progress) {
        // the reset published by doInBackground clears the accumulated text here, on the main thread
        if (progress == progressReset) {
            progressMessage = null;
            return;
        }
        // Both branches do the same thing; the mode does not change how progress is shown.
        switch (mode) {
            case 0: {
                Spanned info = (Spanned) progress;
                // The first line becomes the whole text, and later lines are appended after a
                // newline, so "A" and then "B" give "A\nB".
                if (progressMessage == null)
                    progressMessage = info;
                else
                    progressMessage = (Spanned) TextUtils.concat(progressMessage, TextUtils.concat("\n", info));

                Spanned finalProgressMessage = progressMessage;
                // Any exception from fetching or updating the dialog, such as one that is already
                // gone, is logged instead of thrown on the main thread.
                try {
                    ((ProgressDialog) owner.getDialog()).setMessage(finalProgressMessage);
                } catch (Exception e) {
                    AppLog.error("FONWebserviceDialog", e);
                }
                break;
            }

            default: {
                Spanned info = (Spanned) progress;
                if (progressMessage == null)
                    progressMessage = info;
                else
                    progressMessage = (Spanned) TextUtils.concat(progressMessage, TextUtils.concat("\n", info));

                Spanned finalProgressMessage = progressMessage;
                try {
                    ((ProgressDialog) owner.getDialog()).setMessage(finalProgressMessage);
                } catch (Exception e) {
                    AppLog.error("FONWebserviceDialog", e);
                }
                break;
            }
        }
    }

    @Override
    public final void onPostExecute(Object result) {
        // The result is not read here. The outcome reaches the user through the progress text and
        // the owner's flags.
        switch (mode) {
            case 0: {
                Boolean success = (Boolean) result;

                // the null receipt's counters are stored by OK (RksvResetListener), so back does not close it
                owner.taskFinished = true;
                owner.setCancelable(false);
                owner.setPositiveEnabled(true);
                FonWebserviceDialog.hideProgressBar(owner);
                owner.postDelayedClose(100);
                break;
            }

            default: {
                Boolean success = (Boolean) result;

                owner.taskFinished = true;
                // Unlike mode 0, back may close the dialog here.
                owner.setCancelable(true);
                owner.setPositiveEnabled(true);
                FonWebserviceDialog.hideProgressBar(owner);
                owner.postDelayedClose(100);
                break;
            }
        }
    }

    @Override
    public final Object doInBackground(Object param) {
        // Every return in both branches is null. A failure shows up only as progress messages and,
        // in mode 0, the owner's started and stopped flags.
        switch (mode) {
            case 0: {
                // The parameter must be a FonRequest, or the cast throws.
                FonRequest req = (FonRequest) param;

                final String url = req.serviceUrl;
                FonWebserviceDialog parent = this.owner;
                Fragment fragment = parent;

                publishProgress(Html.fromHtml("<b>" + fragment.getString(R.string.p_checking_checksum) + "</b>"));
                String qrCode = req.qrCode;
                // A non-empty QR code in the request is used as-is; otherwise it is derived from
                // the start receipt.
                if ((qrCode == null) || (qrCode.length() <= 0)) {
                    CStartBelegData startBeleg = req.startBeleg;
                    boolean fetchFromDb;
                    // Without a start receipt nothing can be sent, so the task sets started and
                    // ends.
                    if (startBeleg == null) {
                        publishProgress(Html.fromHtml("<b>" + fragment.getString(R.string.p_unable_proceed) + "</b>"));
                        parent.started = true;
                        return null;
                    }
                    RKSVDepData sig = startBeleg.mJwsSignature;
                    // The signed compact form kept in memory is preferred, which avoids a database
                    // round trip.
                    if ((sig != null) && (sig.mSignedJWSCompactRep != null)) {
                        qrCode = RKSVUtils.getQRCodeRepresentationFromJWSCompactRepresentation(sig.mSignedJWSCompactRep);
                        fetchFromDb = false;
                    } else
                        fetchFromDb = true;

                    if (fetchFromDb) {
                        long timeStart = System.currentTimeMillis();
                        DispatcherSQLCommandListener dbl = FonWebserviceDialog.getSqlListener(parent.getContext());
                        if (dbl == null) {
                            publishProgress(Html.fromHtml("<b>" + fragment.getString(R.string.p_unable_proceed) + "</b>"));
                            parent.started = true;
                            return null;
                        }
                        RKSVData rksvData = startBeleg.mRksvData;
                        byte[] depData = null;
                        // Queries every 50 ms for at most 5 seconds. If the third query returns a
                        // blob, the loop still sleeps once more and then exits at its top check
                        // after about 150 ms. An interrupt is swallowed and polling goes on.
                        while (System.currentTimeMillis() < timeStart + (5L * DateUtils.SECOND_IN_MILLIS)) {
                            if (depData != null)
                                break;
                            depData = dbl.SQLQueryBlob(rksvData.mBelegnummer_SQLTable, rksvData.mBelegnummer_SQLSignatureField, rksvData.mBelegnummer_SQLID);
                            try {
                                //noinspection BusyWait
                                Thread.sleep(50L);
                            } catch (InterruptedException ignored) {
                            }
                        }
                        // On timeout this branch sets stopped, not started.
                        if (depData == null) {
                            publishProgress(Html.fromHtml("<b>" + fragment.getString(R.string.p_unable_proceed) + "</b>"));
                            parent.stopped = true;
                            return null;
                        }
                        // The stored blob is a serialized RKSVDepData that carries the signed
                        // compact form.
                        RKSVDepData deSerialized = (RKSVDepData) Support.deserializearray(depData);
                        qrCode = RKSVUtils.getQRCodeRepresentationFromJWSCompactRepresentation(deSerialized.mSignedJWSCompactRep);
                    }
                }
                publishProgress(Html.fromHtml(fragment.getString(R.string.p_checksum_check_ok)));

                String user = req.username;
                String pass = req.password;
                BMFWebService ws = new BMFWebService(url, user, pass, serviceAddress());
                // The reset goes through the same publish queue, so the checksum lines are cleared
                // on the main thread before the upload lines appear.
                publishProgress(progressReset);

                String message = fragment.getString(R.string.p_checksum_check_failed);
                boolean fail;
                publishProgress(Html.fromHtml("<b>" + fragment.getString(R.string.p_sending_delivery_of_receipt) + "</b>"));
                String result = ws.uerbermittlungBeleg(null, qrCode);
                // errorParser decides failure from the service's result string alone.
                fail = ws.errorParser(result);
                if (fail) {
                    if (result != null)
                        publishProgress(Html.fromHtml(message + ": " + result));
                    else
                        publishProgress(Html.fromHtml(message));
                } else
                    publishProgress(Html.fromHtml(fragment.getString(R.string.p_checksum_check_ok)));
                // started ends up true exactly when the submission failed.
                parent.started = fail;
                return null;
            }

            default: {
                FonRequest req = (FonRequest) param;

                final String url = req.serviceUrl;
                final String kassenId = req.kassenId;
                long certNumber = req.certNumber;
                final String vda = req.vda;
                final String aesKey = req.aesKey;
                final int certType = req.certType;
                Fragment parent = this.owner;
                publishProgress(Html.fromHtml("<b>" + parent.getString(R.string.p_checking_checksum) + "</b>"));
                String qrCode = req.qrCode;
                long certNumberVal;
                // Unlike mode 0, this path also falls back to the start receipt when the request's
                // certificate number is not positive, even if a QR code is present.
                if ((qrCode == null) || (qrCode.length() <= 0) || (certNumber <= 0L)) {
                    CStartBelegData startBeleg = req.startBeleg;
                    boolean fetchFromDb;
                    if (startBeleg == null) {
                        publishProgress(Html.fromHtml("<b>" + parent.getString(R.string.p_unable_proceed) + "</b>"));
                        return null;
                    }
                    RKSVDepData sig = startBeleg.mJwsSignature;
                    // The number is parsed as hex, so "1A" gives 26, and it must be positive to
                    // use the in-memory signature. A value that is not hex throws out of
                    // doInBackground.
                    if ((sig != null) && ((certNumberVal = Long.parseLong(sig.mCertNumber, 16)) > 0L) && (startBeleg.mJwsSignature.mSignedJWSCompactRep != null)) {
                        qrCode = RKSVUtils.getQRCodeRepresentationFromJWSCompactRepresentation(startBeleg.mJwsSignature.mSignedJWSCompactRep);
                        certNumber = certNumberVal;
                        fetchFromDb = false;
                    } else
                        fetchFromDb = true;

                    if (fetchFromDb) {
                        long timeStart = System.currentTimeMillis();
                        DispatcherSQLCommandListener dbl = FonWebserviceDialog.getSqlListener(parent.getContext());
                        if (dbl == null) {
                            publishProgress(Html.fromHtml("<b>" + parent.getString(R.string.p_unable_proceed) + "</b>"));
                            return null;
                        }
                        RKSVData rksvData = startBeleg.mRksvData;
                        byte[] depData = null;
                        while (System.currentTimeMillis() < timeStart + (5L * DateUtils.SECOND_IN_MILLIS)) {
                            if (depData != null)
                                break;
                            depData = dbl.SQLQueryBlob(rksvData.mBelegnummer_SQLTable, rksvData.mBelegnummer_SQLSignatureField, rksvData.mBelegnummer_SQLID);
                            try {
                                //noinspection BusyWait
                                Thread.sleep(50L);
                            } catch (InterruptedException ignored) {
                            }
                        }
                        if (depData == null) {
                            publishProgress(Html.fromHtml("<b>" + parent.getString(R.string.p_unable_proceed) + "</b>"));
                            return null;
                        }
                        RKSVDepData deSerialized = (RKSVDepData) Support.deserializearray(depData);
                        // Unlike the in-memory path, the database copy's certificate number is
                        // used even when it is zero.
                        certNumberVal = Long.parseLong(deSerialized.mCertNumber, 16);
                        qrCode = RKSVUtils.getQRCodeRepresentationFromJWSCompactRepresentation(deSerialized.mSignedJWSCompactRep);
                        certNumber = certNumberVal;
                    }
                }
                publishProgress(Html.fromHtml(parent.getString(R.string.p_checksum_check_ok)));

                String user = req.username;
                String pass = req.password;
                BMFWebService ws = new BMFWebService(url, user, pass, serviceAddress());
                publishProgress(progressReset);

                String message = parent.getString(R.string.p_checksum_check_failed);
                boolean fail;
                publishProgress(Html.fromHtml("<b>" + parent.getString(R.string.p_create_cashier) + "</b>"));

                AppLog.debug("FONWebserviceDialog", "FON_DIAG[register_kasse_start] kassenId=" + kassenId + " aesChecksum=" + calcChecksum(aesKey));
                // Step one registers the cash register with its ID and AES key, and its result
                // decides whether anything else is sent.
                String result = ws.registrierungKassa(null, kassenId, aesKey);
                fail = ws.errorParser(result);
                AppLog.debug("FONWebserviceDialog", "FON_DIAG[register_kasse_result] kassenId=" + kassenId + " aesChecksum=" + calcChecksum(aesKey)
                        + " error=" + fail + " rcMsg=" + result + " isB1=" + startsWithCode(result, "B1"));
                if (fail) {
                    if (result != null)
                        publishProgress(Html.fromHtml(message + ": " + result));
                    else
                        publishProgress(Html.fromHtml(message));
                    // A B1 failure gets an extra message asking for a new register ID and a
                    // re-signed start receipt. Every failure in this step aborts the task.
                    if (startsWithCode(result, "B1")) {
                        publishProgress(Html.fromHtml("<b>Diese Kassenidentifikationsnummer ist in FinanzOnline bereits registriert. "
                                + "Der ursprünglich registrierte AES-Schlüssel kann nicht überschrieben werden - "
                                + "bitte eine neue Kassen-ID wählen und den Startbeleg neu signieren.</b>"));
                    }
                    AppLog.debug("FONWebserviceDialog", "FON_DIAG[abort] reason=registrierungKassa_error rcMsg=" + result);
                    return null;
                } else {
                    publishProgress(Html.fromHtml(parent.getString(R.string.p_checksum_check_ok)));
                    publishProgress(Html.fromHtml("<b>" + parent.getString(R.string.p_create_signature_device) + "</b>"));

                    AppLog.debug("FONWebserviceDialog", "FON_DIAG[register_se_start] vda=" + vda + " zertifikat=" + certNumber + " type=" + certType);
                    // Step two registers the signature device with the certificate number resolved
                    // above.
                    result = ws.registrierungSE(null, vda, certNumber, certType);
                    fail = ws.errorParser(result);
                    AppLog.debug("FONWebserviceDialog", "FON_DIAG[register_se_result] vda=" + vda + " zertifikat=" + certNumber
                            + " error=" + fail + " rcMsg=" + result + " isB10=" + startsWithCode(result, "B10"));

                    if (fail) {
                        // A B10 failure is shown but not fatal, and the flow goes on to the
                        // receipt step. Any other failure aborts.
                        boolean alreadyRegistered = startsWithCode(result, "B10");
                        if (result != null)
                            publishProgress(Html.fromHtml(message + ": " + result));
                        else
                            publishProgress(Html.fromHtml(message));
                        if (alreadyRegistered)
                            AppLog.debug("FONWebserviceDialog", "FON_DIAG[register_se_result] note=B10 ignored, SE already registered - continuing");
                        else {
                            AppLog.debug("FONWebserviceDialog", "FON_DIAG[abort] reason=registrierungSE_error rcMsg=" + result);
                            return null;
                        }
                    } else {
                        publishProgress(Html.fromHtml(parent.getString(R.string.p_checksum_check_ok)));
                    }

                    publishProgress(Html.fromHtml("<b>" + parent.getString(R.string.p_sending_start_receipt) + "</b>"));

                    // The QR code is split on '_', and only fields 2, 3, 4, 10 and 11 are read,
                    // for logging and the ID check. With fewer than 12 parts, the certificate
                    // serial shows as "?".
                    String[] belegParts = (qrCode == null) ? null : qrCode.split("_");
                    String belegKassenId = stringAt(2, belegParts);
                    String belegReceiptId = stringAt(3, belegParts);
                    String belegTimestamp = stringAt(4, belegParts);
                    String belegEncTurnover = stringAt(10, belegParts);
                    String belegCertSerial = stringAt(11, belegParts);
                    // Runs only when a register ID is present. For example, an ID of "K1" against
                    // a receipt field of "K2" aborts before anything is uploaded.
                    boolean kassenIdMismatch = (kassenId != null) && (!kassenId.equals(belegKassenId));
                    AppLog.debug("FONWebserviceDialog", "FON_DIAG[beleg_upload_start] registeredKassenId=" + kassenId + " registeredAesChecksum=" + calcChecksum(aesKey)
                            + " belegKassenId=" + belegKassenId
                            + " belegReceiptId=" + belegReceiptId
                            + " belegTimestamp=" + belegTimestamp
                            + " belegEncTurnover=" + belegEncTurnover
                            + " belegCertSerial=" + belegCertSerial
                            + " kassenIdMismatch=" + kassenIdMismatch);
                    if (kassenIdMismatch) {
                        publishProgress(Html.fromHtml("<b>Der gespeicherte Startbeleg passt nicht zur aktuellen Kassen-ID (Beleg: "
                                + belegKassenId + ", Registrierung: " + kassenId
                                + "). Bitte den Startbeleg neu signieren ('neu signieren' anhaken) und erneut versuchen.</b>"));
                        AppLog.debug("FONWebserviceDialog", "FON_DIAG[abort] reason=beleg_kassenId_mismatch"
                                + " belegKassenId=" + belegKassenId + " registeredKassenId=" + kassenId);
                        return null;
                    }
                    result = ws.uerbermittlungBeleg(null, qrCode);
                    fail = ws.errorParser(result);
                    AppLog.debug("FONWebserviceDialog", "FON_DIAG[beleg_upload_result] error=" + fail + " rcMsg=" + result
                            + " is43=" + startsWithCode(result, "43")
                            + " belegKassenId=" + belegKassenId + " belegReceiptId=" + belegReceiptId);
                    // A 43 result is only logged for diagnosis here; whether the task fails is
                    // decided just below.
                    if (startsWithCode(result, "43")) {
                        AppLog.debug("FONWebserviceDialog", "FON_DIAG[diagnosis] EXPLANATION=Beleg upload returned 43 although registrierungKassa"
                                + " succeeded and kassenIds match. Likely cause: AES key mismatch between registered key"
                                + " and key used to encrypt the turnover counter. Capture this log for further analysis.");
                    }
                    if (fail) {
                        if (result != null)
                            publishProgress(Html.fromHtml(message + ": " + result));
                        else
                            publishProgress(Html.fromHtml(message));
                        return null;
                    } else
                        publishProgress(Html.fromHtml(parent.getString(R.string.p_checksum_check_ok)));
                }
                return null;
            }
        }
    }

    @Override
    public final void onBackgroundError(Exception exception) {
        // Both modes only log the exception at debug level and do not change the dialog.
        switch (mode) {
            case 0: {
                AppLog.debug("FONWebserviceDialog", "onBackgroundError", exception);
                break;
            }

            default: {
                AppLog.debug("FONWebserviceDialog", "onBackgroundError", exception);
                break;
            }
        }
    }
}
