/*
 * Shows a spinner progress dialog while a background task sends RKSV receipt data to a
 * BMFWebService, and lists each step's outcome in the dialog message. A static factory packs the
 * arguments into a Bundle, and onCreateDialog reads them together with the web service credentials
 * from the default SharedPreferences. It then starts ActionStartbelegTask, which registers the
 * Kassa and the SE and uploads the Startbeleg, or ActionNullbelegTask, which only uploads a
 * Nullbeleg. When the caller gives no receipt data, either task takes it from the JWS signature in
 * CStartBelegData or polls the shared database through getSQLListener for up to 5 s. The OK button
 * stays disabled until onPostExecute sets mTaskFinished; for a Nullbeleg, pressing OK updates the
 * month and year counters and shows a result alert, and both tasks schedule a cloud sync when they
 * finish.
 */
package com.velralor.pos.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.velralor.advancedasyncTtask.async.AdvancedAsyncTask;
import com.velralor.loggerlib.FileLogger;
import com.velralor.pos.CloudSupporter;
import com.velralor.pos.R;
import com.velralor.pos.application.orderup;
import com.velralor.pos.common.CStartBelegData;
import com.velralor.pos.common.OrientationLockHelper;
import com.velralor.shareddb.databasehelper.ClientDispatcher;
import com.velralor.shareddb.databasehelper.DispatcherSQLCommandListener;
import com.velralor.shareddb.databasehelper.ServerDispatcher;
import com.velralor.shareddb.fiscal.rksv.RKSVDepData;
import com.velralor.shareddb.fiscal.rksv.RKSVUtils;
import com.velralor.shareddb.fiscal.rksv.webservice.BMFWebService;
import com.velralor.shareddb.smartorderservice.OrderUpService;
import com.velralor.shareddb.support.ServiceSupporter;
import com.velralor.shareddb.support.Support;

/**
 * Instances must come from one of the static factories, because onCreateDialog reads every value
 * through getArguments() and does not check it for null.
 */
public class FONWebserviceDialog extends DialogFragment {
    public static final String TAG = "FONWebserviceDialog";

    /**
     * Bundle keys for the factory arguments; BUNDLE_ZERTIFIKAT_BELEGDAETN_DATA holds a
     * Serializable CStartBelegData rather than a string.
     */
    private static final String BUNDLE_ACTION = "action";
    private static final String BUNDLE_KASSENID = "kassen_id";
    private static final String BUNDLE_AES = "aes";
    private static final String BUNDLE_VDA = "vda";
    private static final String BUNDLE_ZERTIFIKAT = "zertifikat";
    private static final String BUNDLE_BELEGDAETN = "belegData";
    private static final String BUNDLE_TYPE = "type";
    private static final String BUNDLE_ZERTIFIKAT_BELEGDAETN_DATA = "zertifikatBelegData";

    /**
     * Action codes stored under BUNDLE_ACTION; a value of 0 in mAction is treated as missing data,
     * so no task is started.
     */
    private static final int ACTION_REGISTRIERUNG_STARTBELEG = 1;
    private static final int ACTION_UPLOAD_NULLBELEG = 2;
    private int mAction = 0;
    /**
     * The running task, also read by the OK handler; it stays null when onCreateDialog returns
     * early.
     */
    private AdvancedAsyncTask mTask;
    /**
     * Set by the Nullbeleg task only when the signature blob did not appear in the database within
     * 5 s; the OK handler then decrements the counters instead of resetting them.
     */
    private boolean mErrorNullBeleg;
    /**
     * Selects the warning message in the OK handler; set when no listener or no data is available,
     * and overwritten with the upload's errorParser result.
     */
    private boolean mErrorNullBelegFON;
    /**
     * Stays false until a task's onPostExecute runs; onStart passes it to setButtonEnable so OK is
     * re-enabled on each start only after completion.
     */
    private boolean mTaskFinished;

    /**
     * Use this factory when belegData and the certificate number are already known; with non-empty
     * belegData and zertifikat above 0 the task skips the signature lookup entirely.
     */
    public static FONWebserviceDialog newInstanceRegistrierungStartbeleg(String kassenId, String aes, String vda, int zertifikat, String belegData, int type) {
        FileLogger.d(TAG, "newInstance()");
        Bundle args = new Bundle();
        args.putInt(BUNDLE_ACTION, ACTION_REGISTRIERUNG_STARTBELEG);
        args.putString(BUNDLE_KASSENID, kassenId);
        args.putString(BUNDLE_AES, aes);
        args.putString(BUNDLE_VDA, vda);
        args.putInt(BUNDLE_ZERTIFIKAT, zertifikat);
        args.putString(BUNDLE_BELEGDAETN, belegData);
        args.putInt(BUNDLE_TYPE, type);

        FONWebserviceDialog fragment = new FONWebserviceDialog();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Stores zertifikat 0 and belegData null, which forces the task to derive both values from
     * zertifikatBelegData or from the database.
     */
    public static FONWebserviceDialog newInstanceRegistrierungStartbeleg(String kassenId, String aes, String vda, CStartBelegData zertifikatBelegData, int type) {
        FileLogger.d(TAG, "newInstance()");
        Bundle args = new Bundle();
        args.putInt(BUNDLE_ACTION, ACTION_REGISTRIERUNG_STARTBELEG);
        args.putString(BUNDLE_KASSENID, kassenId);
        args.putString(BUNDLE_AES, aes);
        args.putString(BUNDLE_VDA, vda);
        args.putInt(BUNDLE_ZERTIFIKAT, 0);
        args.putString(BUNDLE_BELEGDAETN, null);
        args.putSerializable(BUNDLE_ZERTIFIKAT_BELEGDAETN_DATA, zertifikatBelegData);
        args.putInt(BUNDLE_TYPE, type);

        FONWebserviceDialog fragment = new FONWebserviceDialog();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Kassa id, aes and vda are null and type is 0 because the Nullbeleg task only runs the upload
     * step; an empty belegData is derived from zertifikatBelegData.
     */
    public static FONWebserviceDialog newInstanceRegistrierungNullbeleg(String belegData, CStartBelegData zertifikatBelegData) {
        FileLogger.d(TAG, "newInstance()");
        Bundle args = new Bundle();
        args.putInt(BUNDLE_ACTION, ACTION_UPLOAD_NULLBELEG);
        args.putString(BUNDLE_KASSENID, null);
        args.putString(BUNDLE_AES, null);
        args.putString(BUNDLE_VDA, null);
        args.putInt(BUNDLE_ZERTIFIKAT, 0);
        args.putString(BUNDLE_BELEGDAETN, belegData);
        args.putSerializable(BUNDLE_ZERTIFIKAT_BELEGDAETN_DATA, zertifikatBelegData);
        args.putInt(BUNDLE_TYPE, 0);

        FONWebserviceDialog fragment = new FONWebserviceDialog();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // The dialog stays non-cancelable until a start receipt task reaches onPostExecute.
        setCancelable(false);
    }

    /**
     * Schedules CloudSupporter.onCloudOrderChange after synchStartInMS milliseconds, and only when
     * orderup reports cloud support. new Handler() binds to the Looper of the calling thread, and
     * the Context is captured at call time, not when the Runnable runs.
     */
    private void manualCloudSynch(int synchStartInMS)
    {
        Context mContext = getContext();
        if (orderup.isCloudSupported(mContext))
        {
            Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    CloudSupporter cloudSupporter = new CloudSupporter(mContext);
                    cloudSupporter.onCloudOrderChange();
                }
            };
            handler.postDelayed(runnable, synchStartInMS);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle icicle) {

        // The three credential preferences default to the empty string, so an unset preference
        // counts as missing in the check below.
        SharedPreferences mRKSVPreferences = PreferenceManager
                .getDefaultSharedPreferences(getActivity());

        String tidStr = mRKSVPreferences.getString("pref_ConfigRKSV_webservice_tid", "");
        String benidStr = mRKSVPreferences.getString("pref_ConfigRKSV_webservice_benid", "");
        String pinStr = mRKSVPreferences.getString("pref_ConfigRKSV_webservice_pin", "");

        mAction = getArguments().getInt(BUNDLE_ACTION);
        String kassenId = getArguments().getString(BUNDLE_KASSENID);
        String aes = getArguments().getString(BUNDLE_AES);
        String vda = getArguments().getString(BUNDLE_VDA);
        int zertifikat = getArguments().getInt(BUNDLE_ZERTIFIKAT);
        String belegData = getArguments().getString(BUNDLE_BELEGDAETN);
        int type = getArguments().getInt(BUNDLE_TYPE);
        CStartBelegData zertifikatBelegData = (CStartBelegData) getArguments().getSerializable(BUNDLE_ZERTIFIKAT_BELEGDAETN_DATA);

        // Continues only when mAction is non-zero and tid, benid and pin are all non-empty. For
        // example, with an empty pin no task runs, a cloud sync is still scheduled for 5000 ms
        // later, and a plain Dialog from the superclass is returned after dismiss().
        if ((!(mAction != 0)) || (!(tidStr.length() != 0)) || (!(benidStr.length() != 0)) || (!(pinStr.length() != 0)))
        {
            //Nur wenn alle Daten vorhanden sind, wird der Task angestossen, ansonsten wird der Dialog nicht angezeigt
            manualCloudSynch(5000);
            dismiss();
            return super.onCreateDialog(icicle);
        }

        // An indeterminate spinner is used because the task reports text lines, not a percentage.
        final ProgressDialog dialog = new ProgressDialog(getActivity(), R.style.MyAlertDialogTheme);

        dialog.setTitle(getString(R.string.txt_dlg_fon_title));
        dialog.setIndeterminate(true);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // OK is enabled only after mTaskFinished is set, so in practice this handler runs after
        // the task has ended; it does nothing while mTask is null.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getText(R.string.txt_dlg_fon_button_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (mTask != null) {
                    mTask.cancel();
                    dialogInterface.dismiss();
                    // Only the Nullbeleg action shows a follow-up alert and touches the RKSV
                    // counters; the Startbeleg action just closes.
                    if (mAction == ACTION_UPLOAD_NULLBELEG)
                    {
                        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogTheme);
                        builder.setTitle(R.string.txt_dlg_auto_rksv_title);
                        // Both counters default to 0 when they have never been stored.
                        int jsonCounterMonth = pref.getInt("pref_rksv_new_month_cnt", 0);
                        int jsonCounterYear = pref.getInt("pref_rksv_new_year_cnt", 0);

                        // A database timeout lowers each counter by one, floored at 0; for
                        // example, month 3 and year 0 become 2 and 0. Any other outcome resets
                        // both to 0, and mErrorNullBelegFON chooses between the warning and the
                        // success message.
                        if (mErrorNullBeleg) {
                            jsonCounterMonth = jsonCounterMonth - 1;
                            jsonCounterYear = jsonCounterYear - 1;
                            if (jsonCounterMonth < 0) jsonCounterMonth = 0;
                            if (jsonCounterYear < 0) jsonCounterYear = 0;

                            builder.setMessage(R.string.txt_dlg_auto_rksv_msg_error_sig);
                            builder.setIcon(R.mipmap.ic_dlg_warning);
                        } else {
                            jsonCounterMonth = 0;
                            jsonCounterYear = 0;
                            if (mErrorNullBelegFON) {
                                builder.setMessage(R.string.txt_dlg_auto_rksv_msg_no_fon);
                                builder.setIcon(R.mipmap.ic_dlg_warning);
                            }
                            else {
                                builder.setMessage(R.string.txt_dlg_auto_rksv_msg_fon);
                                builder.setIcon(R.drawable.frame063);
                            }
                        }
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putInt("pref_rksv_new_month_cnt", jsonCounterMonth);
                        editor.putInt("pref_rksv_new_year_cnt", jsonCounterYear);
                        // commit() writes synchronously, so the counters are stored before the
                        // alert is shown.
                        editor.commit();
                        builder.setPositiveButton(R.string.sensor_status_dlg_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The global null receipt flag is cleared only when the user
                                // confirms this alert, not when the progress dialog closes.
                                orderup.mCreateNullReceiptRunning = false;
                                dialogInterface.dismiss();
                            }
                        });
                        builder.show();
                    }
                }
            }
        });

        // Each action wraps its inputs in one CWebServiceData, because each task takes a single
        // execute parameter.
        switch (mAction) {
            case ACTION_REGISTRIERUNG_STARTBELEG:
                mTask = new ActionStartbelegTask();
                CWebServiceData data = new CWebServiceData(tidStr, benidStr, pinStr, kassenId, aes, vda, zertifikat, belegData, zertifikatBelegData, type);
                ((ActionStartbelegTask) mTask).execute(data);
                break;
            case ACTION_UPLOAD_NULLBELEG:
                mTask = new ActionNullbelegTask();
                // Kassa id, aes and vda are not needed for a Nullbeleg upload; type comes from the
                // arguments, where the Nullbeleg factory stores 0.
                CWebServiceData data2 = new CWebServiceData(tidStr, benidStr, pinStr, null, null, null, 0, belegData, zertifikatBelegData, type);
                ((ActionNullbelegTask) mTask).execute(data2);
                break;
        }

        return dialog;
    }

    @Override
    public void onStop() {
        FileLogger.d(TAG, "onStop()");
        super.onStop();
        // Releases the orientation lock taken in onStart, so the lock is held only while the
        // dialog is started.
        OrientationLockHelper.doOrientationLock(getActivity(), false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-applies the button state on every start, so a restarted dialog keeps OK disabled
        // until the task has finished.
        setButtonEnable(mTaskFinished);//Button der Progress Views deaktivieren

        OrientationLockHelper.doOrientationLock(getActivity(), true);
    }

    /**
     * getDialog() is cast to ProgressDialog; on the early-return path it is a plain Dialog, so the
     * resulting exception is logged and the message is dropped.
     */
    private void setProgressMsg(Spanned message) {
        try {
            ProgressDialog progress = (ProgressDialog) getDialog();
            progress.setMessage(message);
        } catch (Exception ex) {
            FileLogger.e(TAG, ex);
        }
    }

    /**
     * getButton can return null before the dialog has been shown, hence the null check inside the
     * try.
     */
    private void setButtonEnable(boolean enable) {
        try {
            ProgressDialog progress = (ProgressDialog) getDialog();
            Button button = progress.getButton(DialogInterface.BUTTON_POSITIVE);
            if (button != null)
                button.setEnabled(enable);
        } catch (Exception ex) {
            FileLogger.e(TAG, ex);
        }
    }

    /**
     * Looks up the spinner by android.R.id.progress inside the ProgressDialog layout; INVISIBLE
     * hides it but keeps its space, so the message does not shift.
     */
    private void setProgressVisible(boolean isvisible) {
        try {

            ProgressBar progress = (ProgressBar) getDialog().findViewById(android.R.id.progress);
            if (isvisible) {
                progress.setVisibility(View.VISIBLE);
            } else {
                progress.setVisibility(View.INVISIBLE);
            }
        } catch (Exception ex) {
            FileLogger.e(TAG, ex);
        }
    }

    /**
     * Immutable-by-convention holder that carries the credentials and receipt inputs from
     * onCreateDialog to a task's doInBackground.
     */
    private class CWebServiceData {

        public CWebServiceData(String tidStr, String benidStr, String pinStr, String kassenId, String aes, String vda, int zertifikat, String belegData, CStartBelegData zertifikatBelegData, int type) {
            this.tidStr = tidStr;
            this.benidStr = benidStr;
            this.pinStr = pinStr;
            this.kassenId = kassenId;
            this.aes = aes;
            this.vda = vda;
            this.zertifikat = zertifikat;
            this.belegData = belegData;
            this.zertifikatBelegData = zertifikatBelegData;
            this.type = type;
        }

        String tidStr;
        String benidStr;
        String pinStr;
        String kassenId;
        String aes;
        String vda;
        int zertifikat;
        String belegData;
        CStartBelegData zertifikatBelegData;
        int type;
    }

    /**
     * Runs three web service calls in a fixed order: Kassa registration, SE registration, then the
     * Startbeleg upload. A failed step is reported, but the later steps still run.
     */
    private class ActionStartbelegTask extends AdvancedAsyncTask<CWebServiceData, Spanned, Boolean> {

        /**
         * mProgressMsg holds the accumulated text; mProgressReset is compared by reference, so
         * only this exact instance clears it, not any empty Spanned.
         */
        private Spanned mProgressMsg;
        private final Spanned mProgressReset = new SpannedString("");

        protected Boolean doInBackground(CWebServiceData webServiceData) {

            String tidStr = webServiceData.tidStr;
            String benidStr = webServiceData.benidStr;
            String pinStr = webServiceData.pinStr;
            String kassenId = webServiceData.kassenId;
            String aes = webServiceData.aes;
            String vda = webServiceData.vda;
            // Held as long so that a certificate number parsed from hex below fits.
            long zertifikat = webServiceData.zertifikat;
            String belegData = webServiceData.belegData;
            int type = webServiceData.type;
            CStartBelegData zertifikatBelegData = webServiceData.zertifikatBelegData;



            publishProgress(Html.fromHtml("<b>" + getString(R.string.txt_dlg_fon_wait) + "</b>"));

            // Derives the data when belegData is null or empty, or when zertifikat is not above 0;
            // with both present the code goes straight to the uploads.
            if ((!((belegData != null) && (belegData.length() > 0))) || (!(zertifikat > 0)))
            {
                if (zertifikatBelegData != null)
                {
                    boolean neu_erstellen = true;
                    if (zertifikatBelegData.mJwsSignature != null)
                    {
                        // mCertNumber is parsed as base 16, so for example "1A" gives 26; a
                        // non-hex value throws NumberFormatException out of doInBackground.
                        zertifikat = Long.parseLong(zertifikatBelegData.mJwsSignature.mCertNumber, 16);
                        // The embedded signature is used only when both the certificate number is
                        // above 0 and the compact JWS is present; otherwise neu_erstellen stays
                        // true and the database is polled.
                        if ((zertifikat > 0) && (zertifikatBelegData.mJwsSignature.mSignedJWSCompactRep != null))
                        {
                            belegData = RKSVUtils.getQRCodeRepresentationFromJWSCompactRepresentation(zertifikatBelegData.mJwsSignature.mSignedJWSCompactRep);
                            neu_erstellen = false;
                        }
                    }
                    if (neu_erstellen)
                    {
                        long start_time = System.currentTimeMillis();
                        // Null when the service is not bound or has no dispatcher; that case is
                        // reported as an error immediately, without polling.
                        DispatcherSQLCommandListener sqllistener = getSQLListener(getContext());
                        if (sqllistener == null)
                        {
                            publishProgress(Html.fromHtml("<b>" + getString(R.string.txt_dlg_fon_registrierung_error) + "</b>"));
                            return null;
                        }
                        byte[] db_beleg = null;
                        long wait_time = 5000;
                        // Polls the blob roughly every 50 ms until it is non-null or 5000 ms have
                        // passed; an interrupt during sleep is swallowed and polling continues.
                        while (System.currentTimeMillis() < start_time + wait_time)
                        {
                            if (db_beleg != null) break;
                            // Table, signature field and row id from mRksvData identify where the
                            // signature blob for this receipt is stored.
                            db_beleg = sqllistener.SQLQueryBlob(zertifikatBelegData.mRksvData.mBelegnummer_SQLTable,zertifikatBelegData.mRksvData.mBelegnummer_SQLSignatureField,zertifikatBelegData.mRksvData.mBelegnummer_SQLID);
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                            }
                        }
                        if (db_beleg == null)
                        {
                            publishProgress(Html.fromHtml("<b>" + getString(R.string.txt_dlg_fon_registrierung_error) + "</b>"));
                            return null;
                        }
                        else
                        {
                            // The blob is deserialized as RKSVDepData, and its hex certificate
                            // number and QR representation replace the missing inputs.
                            RKSVDepData rksvSignatur = (RKSVDepData) Support.deserializearray(db_beleg);
                            zertifikat = Long.parseLong(rksvSignatur.mCertNumber, 16);
                            belegData = RKSVUtils.getQRCodeRepresentationFromJWSCompactRepresentation(rksvSignatur.mSignedJWSCompactRep);
                        }
                    }
                }
                else
                {
                    publishProgress(Html.fromHtml("<b>" + getString(R.string.txt_dlg_fon_registrierung_error) + "</b>"));
                    return null;
                }
            }
            publishProgress(Html.fromHtml(getString(R.string.txt_dlg_fon_registrierung_ok)));

            // The client is built from the tid, benid and pin preference values read in
            // onCreateDialog.
            BMFWebService bmfWebService = new BMFWebService(tidStr, benidStr, pinStr);

            // Publishing the reset marker clears the accumulated text on the UI thread, so the next
            // onProgress starts a new message instead of appending to the earlier lines.
            publishProgress(mProgressReset);
            String result = null;
            String errortext = getString(R.string.txt_dlg_fon_registrierung_error_fon);

            //=== RegistrierungKassa
            publishProgress(Html.fromHtml("<b>" + getString(R.string.txt_dlg_fon_registrierung_kassa) + "</b>"));
            // errorParser returning true marks the step as failed; a non-null result is appended
            // to the error label, for example "label: text".
            result = bmfWebService.registrierungKassa(null, kassenId, aes);
            if (bmfWebService.errorParser(result)) {
                if (result != null)
                    publishProgress(Html.fromHtml(errortext + ": " + result));
                else
                    publishProgress(Html.fromHtml(errortext));
            } else
                publishProgress(Html.fromHtml(getString(R.string.txt_dlg_fon_registrierung_ok)));

            //=== RegistrierungSE
            publishProgress(Html.fromHtml("<b>" + getString(R.string.txt_dlg_fon_registrierung_se) + "</b>"));
            // Uses the certificate number derived above together with the type from the factory
            // arguments.
            result = bmfWebService.registrierungSE(null, vda, zertifikat, type);
            if (bmfWebService.errorParser(result)) {
                if (result != null)
                    publishProgress(Html.fromHtml(errortext + ": " + result));
                else
                    publishProgress(Html.fromHtml(errortext));
            } else
                publishProgress(Html.fromHtml(getString(R.string.txt_dlg_fon_registrierung_ok)));

            //=== Uebermittlung Startbeleg
            publishProgress(Html.fromHtml("<b>" + getString(R.string.txt_dlg_fon_registrierung_upload_startbeleg) + "</b>"));
            // Uploads the QR code representation, not the compact JWS itself.
            result = bmfWebService.uerbermittlungBeleg(null, belegData);
            if (bmfWebService.errorParser(result)) {
                if (result != null)
                    publishProgress(Html.fromHtml(errortext + ": " + result));
                else
                    publishProgress(Html.fromHtml(errortext));
            } else
                publishProgress(Html.fromHtml(getString(R.string.txt_dlg_fon_registrierung_ok)));

            // Every path returns null, and onPostExecute does not read the result.
            return null;

        }

        @Override
        protected void onProgress(Spanned progress) {
            if (progress == mProgressReset) {
                mProgressMsg = null;
                return;
            }
            if (mProgressMsg == null) {
                mProgressMsg = progress;
            } else {
                // Appends each update on a new line, so "A" followed by "B" is shown as "A\nB"
                // until the next reset marker.
                mProgressMsg = (Spanned) TextUtils.concat(mProgressMsg, TextUtils.concat("\n", progress));
            }
            setProgressMsg(mProgressMsg);
        }

        /**
         * Makes the dialog cancelable, enables OK, hides the spinner and schedules a cloud sync
         * 100 ms later.
         */
        protected void onPostExecute(Boolean result) {
            mTaskFinished = true;
            setCancelable(true);
            setButtonEnable(true);
            setProgressVisible(false);

            //Starte den manuelle Cloud Synchronisation
            manualCloudSynch(100);

        }

        protected void onBackgroundError(Exception e) {
            FileLogger.d(TAG, "onBackgroundError", e);
        }
    }

    /**
     * Same derivation flow as the Startbeleg task but without a certificate number, followed by a
     * single upload; it sets the two error flags that the OK handler reads.
     */
    private class ActionNullbelegTask extends AdvancedAsyncTask<CWebServiceData, Spanned, Boolean> {

        private Spanned mProgressMsg;
        private final Spanned mProgressReset = new SpannedString("");

        protected Boolean doInBackground(CWebServiceData webServiceData) {

            String tidStr = webServiceData.tidStr;
            String benidStr = webServiceData.benidStr;
            String pinStr = webServiceData.pinStr;
            String belegData = webServiceData.belegData;
            CStartBelegData zertifikatBelegData = webServiceData.zertifikatBelegData;

            publishProgress(Html.fromHtml("<b>" + getString(R.string.txt_dlg_fon_wait) + "</b>"));

            // Only an empty belegData triggers derivation; unlike the Startbeleg task there is no
            // certificate check.
            if (!((belegData != null) && (belegData.length() > 0))) {
                if (zertifikatBelegData != null) {
                    boolean neu_erstellen = true;
                    if (zertifikatBelegData.mJwsSignature != null) {
                        if (zertifikatBelegData.mJwsSignature.mSignedJWSCompactRep != null) {
                            belegData = RKSVUtils.getQRCodeRepresentationFromJWSCompactRepresentation(zertifikatBelegData.mJwsSignature.mSignedJWSCompactRep);
                            neu_erstellen = false;
                        }
                    }
                    if (neu_erstellen) {
                        long start_time = System.currentTimeMillis();
                        DispatcherSQLCommandListener sqllistener = getSQLListener(getContext());
                        if (sqllistener == null) {
                            publishProgress(Html.fromHtml("<b>" + getString(R.string.txt_dlg_fon_registrierung_error) + "</b>"));
                            // A missing listener is flagged as a FON error rather than a database
                            // error, so the OK handler resets the counters and shows the no-FON
                            // message.
                            mErrorNullBelegFON = true;
                            return null;
                        }
                        byte[] db_beleg = null;
                        long wait_time = 5000;
                        while (System.currentTimeMillis() < start_time + wait_time) {
                            if (db_beleg != null) break;
                            db_beleg = sqllistener.SQLQueryBlob(zertifikatBelegData.mRksvData.mBelegnummer_SQLTable,zertifikatBelegData.mRksvData.mBelegnummer_SQLSignatureField,zertifikatBelegData.mRksvData.mBelegnummer_SQLID);
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                            }
                        }
                        if (db_beleg == null) {
                            publishProgress(Html.fromHtml("<b>" + getString(R.string.txt_dlg_fon_registrierung_error) + "</b>"));
                            // Only this timeout sets mErrorNullBeleg, which makes the OK handler
                            // decrement the counters.
                            mErrorNullBeleg = true;
                            return null;
                        } else {
                            RKSVDepData rksvSignatur = (RKSVDepData) Support.deserializearray(db_beleg);
                            belegData = RKSVUtils.getQRCodeRepresentationFromJWSCompactRepresentation(rksvSignatur.mSignedJWSCompactRep);
                        }
                    }
                } else {
                    publishProgress(Html.fromHtml("<b>" + getString(R.string.txt_dlg_fon_registrierung_error) + "</b>"));
                    // With neither belegData nor zertifikatBelegData there is nothing to upload,
                    // and this is also flagged as a FON error.
                    mErrorNullBelegFON = true;
                    return null;
                }
            }
            publishProgress(Html.fromHtml(getString(R.string.txt_dlg_fon_registrierung_ok)));

            BMFWebService bmfWebService = new BMFWebService(tidStr, benidStr, pinStr);

            publishProgress(mProgressReset);
            String result = null;
            boolean hasError = false;
            String errortext = getString(R.string.txt_dlg_fon_registrierung_error_fon);


            //=== Uebermittlung NullBeleg
            publishProgress(Html.fromHtml("<b>" + getString(R.string.txt_dlg_fon_registrierung_upload_nullbeleg) + "</b>"));
            result = bmfWebService.uerbermittlungBeleg(null, belegData);
            hasError = bmfWebService.errorParser(result);
            if (hasError) {
                if (result != null)
                    publishProgress(Html.fromHtml(errortext + ": " + result));
                else
                    publishProgress(Html.fromHtml(errortext));
            } else
                publishProgress(Html.fromHtml(getString(R.string.txt_dlg_fon_registrierung_ok)));
            // Overwrites the flag with the upload outcome, so a successful upload leaves
            // mErrorNullBelegFON false.
            mErrorNullBelegFON = hasError;

            return null;

        }

        @Override
        protected void onProgress(Spanned progress) {
            if (progress == mProgressReset) {
                mProgressMsg = null;
                return;
            }
            if (mProgressMsg == null) {
                mProgressMsg = progress;
            } else {
                mProgressMsg = (Spanned) TextUtils.concat(mProgressMsg, TextUtils.concat("\n", progress));
            }
            setProgressMsg(mProgressMsg);
        }

        protected void onPostExecute(Boolean result) {
            // Same completion handling as the start receipt task, except the dialog stays
            // non-cancelable so it is closed only through OK.
            mTaskFinished = true;
            setCancelable(false);
            setButtonEnable(true);
            setProgressVisible(false);

            //Manuelle Synchronisation der Datenbank
            manualCloudSynch(100);

        }

        protected void onBackgroundError(Exception e) {
            FileLogger.d(TAG, "onBackgroundError", e);
        }
    }

    /**
     * Returns the SQL listener of the bound OrderUpService, preferring the server dispatcher over
     * the client dispatcher when both exist. It returns null when the service is not bound or
     * neither dispatcher is present.
     */
    public static DispatcherSQLCommandListener getSQLListener(Context context) {
        ServiceSupporter serviceSupporter = ServiceSupporter.getinstance(context);
        OrderUpService mOrderUpService = serviceSupporter.mBoundService;
        DispatcherSQLCommandListener sqllistener = null;
        if (mOrderUpService != null) {
            ServerDispatcher serverDispatcher = null;
            ClientDispatcher clientDispatcher = null;

            serverDispatcher = mOrderUpService.getServerDispatcher();
            clientDispatcher = mOrderUpService.getClientDispatcher();

            if (serverDispatcher != null) {
                sqllistener = serverDispatcher.sqllistener;
            } else if (clientDispatcher != null) {
                sqllistener = clientDispatcher.sqllistener;
            }
        }
        return sqllistener;
    }
}
