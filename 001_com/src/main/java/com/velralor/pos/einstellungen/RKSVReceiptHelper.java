/*
 * Prints the register's signed receipts, null receipts and the start receipt, through
 * Datenbankzugriff, then uploads or registers them via FonWebserviceDialog or waits for their
 * signature locally. createNullReceipt picks a printer, silently the first one or through a
 * PrintDialogFragment, and hands it to createNullReceiptInt, which prints and starts either the
 * upload dialog or WaitNullbelegTask. That task polls the database for the signature record, then
 * resets or decrements the month and year counters in the default SharedPreferences.
 * createStartReceipt asks for confirmation, a printer and an optional no-print flag before calling
 * startBeleg. The static flag orderup.mCreateNullReceiptRunning and the static
 * PrintDialogFragment.callback are shared across calls.
 */
package com.velralor.pos.einstellungen;

import app.toast.ToastHelper;

import app.log.AppLog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.velralor.pos.R;
import com.velralor.pos.application.orderup;
import com.velralor.pos.common.CKonfigInfo;
import com.velralor.pos.common.CStartBelegData;
import com.velralor.pos.common.Cryption;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.guihelper.MyFragmentActivity;
import com.velralor.shareddb.databasehelper.DispatcherSQLCommandListener;
import com.velralor.shareddb.fiscal.rksv.RKSVData;
import com.velralor.shareddb.fiscal.rksv.RKSVDepData;
import com.velralor.shareddb.support.Support;

import java.util.Locale;

import app.task.BackgroundTask;

import app.dialogs.FonWebserviceDialog;
import app.dialogs.PasswordDialog;
import app.dialogs.DialogClickListener3;
import app.dialogs.ConfirmListener;
import app.dialogs.PrintDialogFragment;

public class RKSVReceiptHelper {
    static private final String TAG ="RKSVReceiptHelper";

    /**
     * With withoutConfirm true, printing goes to the first configured printer at once and the
     * running flag guards against overlapping runs; otherwise the activity, which must be a
     * MyFragmentActivity or the cast below throws ClassCastException, shows a printer chooser and
     * the receipt is made in its callback. Only the silent path can suppress the upload.
     */
    public static void createNullReceipt(final AppCompatActivity activity, boolean withoutConfirm){

        final Context ctx=activity.getApplicationContext();
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);

        AppLog.debug(TAG, "createNullReceipt(), silently: " + withoutConfirm);

        if(withoutConfirm){
            // If this id is 0 or less, createNullReceiptInt only shows an error toast and prints
            // nothing.
            long printerID =  PrintDialogFragment.firstPrinterId(Datenbankzugriff.getInstance(activity.getApplicationContext()));

            int nullCount = sharedPreferences.getInt("pref_rksv_new_month_cnt", 0);
            int yearCount = sharedPreferences.getInt("pref_rksv_new_year_cnt", 0);
            // Upload is suppressed only when a month null receipt is pending but no year one:
            // month count 1 and year count 0 give true, while 1 and 1, or 0 and 0, give false.
            boolean dontUploadFON = (nullCount > 0 && yearCount == 0);

            // The flag is set after the call has started the task or dialog, which a printer
            // id above 0 does. WaitNullbelegTask.onPostExecute or the upload's result dialog
            // clears it again.
            if(!orderup.mCreateNullReceiptRunning) {
                createNullReceiptInt(printerID, sharedPreferences, activity, ctx, dontUploadFON);
                orderup.mCreateNullReceiptRunning = printerID > 0;
            }else
                AppLog.debug(TAG, "createNullReceiptInt() skipped");
        } else {

        // More than one printer switches the dialog into its multi-printer mode; printerCount is a
        // static field read at this moment.
        boolean multiPrinter = Datenbankzugriff.printerCount > 1;

            // the calling activity must be a MyFragmentActivity
            MyFragmentActivity fragmentActivity = (MyFragmentActivity) activity;
            final PrintDialogFragment printDialog  = PrintDialogFragment.newInstance(multiPrinter, false);
            // callback is a static field shared with createStartReceipt, so the last
            // assignment handles whichever PrintDialog confirms.
            PrintDialogFragment.callback = new ConfirmListener() {

                @Override
                public void onDlgConfirm(String callerTag, Bundle arg){
                    // The receipt is made only when the dialog reports itself by tag with a result
                    // bundle; in every case the dialog is removed afterwards. This path always
                    // passes dontUploadFON false and leaves the running flag untouched.
                    if(callerTag.equals("PrintDialog") && arg != null){

                        long printerID = arg.getLong("printer_arg");

                        createNullReceiptInt(printerID, sharedPreferences, activity, ctx, false);
                    }

                    // Removing the fragment by tag closes the chooser even if it did not dismiss
                    // itself; a failing commit, for instance after the activity saved its state,
                    // is logged and swallowed so the receipt already made is unaffected.
                    try {
                        FragmentManager fm =activity.getSupportFragmentManager();
                        Fragment dlg = fm.findFragmentByTag("PrintDialog");
                        if(dlg != null){
                            FragmentTransaction ft = fm.beginTransaction();
                            ft.remove(dlg);
                            ft.commit();
                        }
                    }catch(Exception ex)
                    {
                        AppLog.error(TAG, ex);
                    }
                }
            };
            // Show the Dialog
            printDialog.show(activity.getSupportFragmentManager(), "PrintDialog");
        }
    }

    /**
     * Prints the null receipt on the given printer, then decides between uploading it and waiting
     * for its signature locally. A printer id of 0 or less only raises a toast, so no receipt,
     * task or dialog exists afterwards.
     */
    private static void createNullReceiptInt(long printerID, SharedPreferences sharedPreferences, AppCompatActivity activity, Context ctx, boolean dontUploadFON){
        AppLog.debug(TAG, "createNullReceiptInt(), printerId: " + printerID + ", dontUploadFON: " + dontUploadFON);

        if (printerID <= 0) {

            ToastHelper.makeText(activity, R.string.error_printerid, Toast.LENGTH_SHORT).show();

        } else {

            // den Nullbeleg erzeugen und auf dem Drucker ausdrucken
            CStartBelegData belegData = Datenbankzugriff.getInstance(ctx).printNullBeleg(printerID);

            // Any missing piece sends the receipt to the local wait: suppressed upload, null or
            // empty TID or BENID, or either set to the text false in any case. For example a TID
            // of FALSE lowercases to false and skips the upload; Locale.ROOT keeps that
            // lowercasing independent of the device language.
            String tid = sharedPreferences.getString("pref_ConfigRKSV_webservice_tid", "");
            String benid = sharedPreferences.getString("pref_ConfigRKSV_webservice_benid", "");

            // den Nullbeleg am FON-Webservice hochladen, wenn "TID" und "BENID" hinterlegt sind
            if(dontUploadFON || tid == null || tid.toLowerCase(Locale.ROOT).equals("false") || tid.length() <= 0 || benid == null || benid.toLowerCase(Locale.ROOT).equals("false") || benid.length() <= 0){
                AppLog.debug(TAG, "call WaitNullbelegTask");
                new WaitNullbelegTask(activity, dontUploadFON).execute(belegData); // auf die Erstellung des Zertifikats warten und dann Erfolgsbestätigung anzeigen
            } else{
                AppLog.debug(TAG, "call FONWebserviceDialog");

                // den Nullbeleg am FON-Webservice hochladen
                AppLog.debug("FONWebserviceDialog", "newInstance()");
                // The null-receipt upload uses action 2 and carries only the printed receipt under
                // zertifikatBelegData; kassen_id, aes and vda stay null and type 0, unlike the
                // start-receipt registration below that fills them in.
                Bundle args = new Bundle();
                args.putInt("action", 2);
                args.putString("kassen_id", null);
                args.putString("aes", null);
                args.putString("vda", null);
                args.putInt("zertifikat", 0);
                args.putString("belegData", null);
                args.putSerializable("zertifikatBelegData", belegData);
                args.putInt("type", 0);
                FonWebserviceDialog fonDialog = new FonWebserviceDialog();
                fonDialog.setArguments(args);
                fonDialog.show(activity.getSupportFragmentManager(), "FONWebserviceDialog");
            }
        }
    }

    /**
     * Waits off the UI thread for the signature of a printed null receipt, then back on the UI
     * thread reports the result and updates the pending counters. The activity reference is kept
     * for the preferences, the SQL listener and the success dialog.
     */
    public static class WaitNullbelegTask extends BackgroundTask<CStartBelegData,Void,Boolean> {
        private final boolean mDontUploadFON;
        private AppCompatActivity mActivity;

        public WaitNullbelegTask(AppCompatActivity activity, boolean dontUploadFON){
            mActivity = activity;
            mDontUploadFON = dontUploadFON;
        }

        @Override
        public void onBackgroundError(Exception e)
        {
            AppLog.debug(TAG, "onBackgroundError", e);
        }

        @Override
        public Boolean doInBackground(CStartBelegData belegData) {


            // Polling stops 5000 ms from now; with the 50 ms sleep between queries that is at most
            // about 100 lookups, fewer if each query takes time.
            long timeout = (System.currentTimeMillis() + 5000);

            boolean confirmFail = true;

            byte[] signatureCertificate = null;

            // Without an SQL listener no query runs, confirmFail stays true and the task reports
            // failure.
            DispatcherSQLCommandListener sqlCommandListener = FonWebserviceDialog.getSqlListener(mActivity );
            if(sqlCommandListener != null){

                while((System.currentTimeMillis() < timeout) && (signatureCertificate == null)) {

                    RKSVData rksvData = belegData.mRksvData;
                    // The table, signature field and row id of the receipt's numbering record come
                    // from its RKSVData; a null blob keeps the loop going.
                    signatureCertificate = sqlCommandListener.SQLQueryBlob(rksvData.mBelegnummer_SQLTable, rksvData.mBelegnummer_SQLSignatureField, rksvData.mBelegnummer_SQLID);

                    try {
                        // An interrupt does not end the wait; the loop still runs until the record
                        // appears or the deadline passes.
                        Thread.sleep(50);
                    } catch (InterruptedException ignore) { } // kann ignoriert werden
                }

                if(signatureCertificate != null)
                {
                    // The blob must hold a serialized RKSVDepData, or the cast throws; a status of
                    // 0 counts as success and any other status as failure.
                    RKSVDepData depData = (RKSVDepData) Support.deserializearray(signatureCertificate);

                    confirmFail= (depData.mStatus != 0);
                }
            }

            // True only when the record appeared within the deadline and its status was 0.
            return !confirmFail;
        }

        /**
         * Both counters are written on every run: success writes 0 and 0, failure writes each
         * stored count minus one. When the upload was not suppressed, success shows a dialog and
         * the running flag clears only from its button; otherwise the flag clears here at once.
         */
        @Override
        public void onPostExecute(Boolean ok) {
            AppLog.debug(TAG, "onPostExecute(), result: " + ok);

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mActivity);

            int newNullCount = 0;
            int newYearCount = 0;
            // Nullbeleg ist erstellt worden
            if (ok) {
                if(!mDontUploadFON){
                    AlertDialog.Builder builder;
                            builder = new AlertDialog.Builder(mActivity, R.style.AlertDialog);

                    builder.setTitle(R.string.beleg_created);
                    builder.setMessage(R.string.signature_test_successful_created);

                    builder.setPositiveButton(R.string.save,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    orderup.mCreateNullReceiptRunning = false;
                                    dialog.dismiss();
                                }
                            });

                    builder.show();
                } else
                    orderup.mCreateNullReceiptRunning = false;
            }else{
                 // A failed wait gives back one pending receipt per counter, floored at zero:
                 // month 2 and year 1 become 1 and 0, while month 0 stays 0 instead of -1.
                 newNullCount = sharedPreferences.getInt("pref_rksv_new_month_cnt", 0) - 1;
                 newYearCount = sharedPreferences.getInt("pref_rksv_new_year_cnt", 0) - 1;

                 if(newNullCount < 0) newNullCount = 0;
                 if(newYearCount < 0) newYearCount = 0;

                 orderup.mCreateNullReceiptRunning = false;
            }

            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putInt("pref_rksv_new_month_cnt", newNullCount);
            edit.putInt("pref_rksv_new_year_cnt", newYearCount);
            // commit writes synchronously on the UI thread and its boolean result is not checked.
            edit.commit();
        }
    }

    /**
     * Without confirmation only an informational toast appears and no receipt is created. With it,
     * a dialog offers a no-print checkbox, then a printer chooser, and the start receipt is made
     * in the chooser's callback; the activity must be a MyFragmentActivity for the cast there.
     */
    public static void createStartReceipt(final AppCompatActivity activity, boolean withConfirmation) {

        final Context ctx=activity.getApplicationContext();
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        if(!withConfirmation)
        {
            ToastHelper.makeText(activity, activity.getResources().getText(R.string.notice_start_beleg), Toast.LENGTH_SHORT).show();
        } else {

            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(activity, R.style.AlertDialog);

            builder.setTitle(R.string.start_receipt);
            builder.setMessage(R.string.after_a_cash_loss_or_first_install_is_a_startreceipt_performed);

            // Read only when the receipt is made, so its state at that moment is the second
            // argument passed to startBeleg.
            final CheckBox cb = new CheckBox(activity);
            cb.setText(R.string.no_print_out);

            LinearLayout llayout = new LinearLayout(activity);
            llayout.setOrientation(LinearLayout.VERTICAL);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            // Margins and padding are in raw pixels, so their visible size varies with screen
            // density.
            params.setMargins(20, 20, 20, 20);
            cb.setPadding(0,10,0,0);

            llayout.addView(cb, params);

            builder.setView(llayout);

            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Ticking the box opens a password dialog, and the box stays checked only when
                    // a callback with code 823731 reports success; a failed check calls
                    // setChecked(false), which re-enters this listener with false and opens
                    // nothing. Unticking needs no password.
                    if(b)
                        PasswordDialog.newInstance("azx", new DialogClickListener3() {
                            @Override
                            public void onDialogClick(int which, boolean success, Bundle parameter) {
                                if(which == 823731){
                                    cb.setChecked(success);
                                }
                            }
                        }).show(activity.getFragmentManager(),"SystemFunctionPWDDialog");
                    }
            });

            builder.setPositiveButton(R.string.start_receipt_perform,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The confirmation dialog closes before the printer chooser opens; the
                            // chooser's callback replaces any earlier
                            // PrintDialogFragment.callback, including one set by
                            // createNullReceipt.
                            dialog.dismiss();

                            boolean multiPrinter = Datenbankzugriff.printerCount > 1;

                            // the calling activity must be a MyFragmentActivity
                            MyFragmentActivity fragmentActivity = (MyFragmentActivity) activity;
                            final PrintDialogFragment printDialog = PrintDialogFragment.newInstance(multiPrinter, false);
                            PrintDialogFragment.callback = new ConfirmListener() {
                                @Override
                                public void onDlgConfirm(String callerTag, Bundle arg) {

                                    if(callerTag.equals("PrintDialog") && arg != null){

                                        // A printer id of 0 or less stops here with a toast; the
                                        // dialog is still removed below.
                                        if (arg.getLong("printer_arg") <= 0) {
                                            ToastHelper.makeText(activity, R.string.error_printerid, Toast.LENGTH_SHORT).show();

                                        } else {

                                            Datenbankzugriff db = Datenbankzugriff.getInstance(ctx);

                                            CStartBelegData belegData = db.startBeleg(arg.getLong("printer_arg"), cb.isChecked());

                                            // Codes 0, 1 and 3 each show their own toast; any
                                            // other code shows nothing and registers nothing.
                                            switch (belegData.mRet) {
                                                case 0://Beleg Ok

                                                    ToastHelper.makeText(activity, R.string.startbeleg_ok, Toast.LENGTH_SHORT).show();
                                                    // Cash id and key both come from the aes_cashid
                                                    // entry: the id from its optional value, the key by
                                                    // decrypting its main value, each left null when the
                                                    // entry is missing.
                                                    CKonfigInfo kassenid = db.getKonfigValue("aes_cashid", null);
                                                    String kassenID = null;
                                                    if(kassenid != null)
                                                        kassenID = kassenid.valueOpt;

                                                    CKonfigInfo aes = db.getKonfigValue("aes_cashid", null);
                                                    String aesString = null;
                                                    if(aes != null)
                                                        aesString = Cryption.decryptGlobal(aes.Value);

                                                    // Kassentyp aus der Konfiguration holen
                                                    CKonfigInfo kassentype = db.getKonfigValue("devicetype_devicemac", null);
                                                    int kasType = 0;
                                                    if(kassentype != null){
                                                        // The device type value must be numeric or
                                                        // Integer.valueOf throws NumberFormatException,
                                                        // which nothing in this callback catches; 2 maps to
                                                        // type 2 and every other number, such as 1, to 0.
                                                        int erg = Integer.valueOf(kassentype.Value);

                                                        if(erg == 2)
                                                            kasType = 2;
                                                        else
                                                            kasType = 0;
                                                    }

                                                    // wenn TID + BENID definiert sind, dann am FON-Webservice anmelden
                                                    String tid = sharedPreferences.getString("pref_ConfigRKSV_webservice_tid", "");
                                                    String benid = sharedPreferences.getString("pref_ConfigRKSV_webservice_benid", "");

                                                    // Kassa beim FON-Webservice anmelden
                                                    if(tid != null && !tid.toLowerCase(Locale.ROOT).equals("false") && tid.length() > 0 && benid != null && !benid.toLowerCase(Locale.ROOT).equals("false") && benid.length() > 0) {
                                                        // Reached only after a successful start receipt and
                                                        // only when both TID and BENID are non-empty and not
                                                        // the text false; the registration uses action 1
                                                        // with cash id, key, vda and type.
                                                        AppLog.debug("FONWebserviceDialog", "newInstance()");
                                                        Bundle fonArgs = new Bundle();
                                                        fonArgs.putInt("action", 1);
                                                        fonArgs.putString("kassen_id", kassenID);
                                                        fonArgs.putString("aes", aesString);
                                                        fonArgs.putString("vda", "AT1");
                                                        fonArgs.putInt("zertifikat", 0);
                                                        fonArgs.putString("belegData", null);
                                                        fonArgs.putSerializable("zertifikatBelegData", belegData);
                                                        fonArgs.putInt("type", kasType);
                                                        FonWebserviceDialog fonDialog = new FonWebserviceDialog();
                                                        fonDialog.setArguments(fonArgs);
                                                        fonDialog.show(activity.getSupportFragmentManager(), "FONWebserviceDialog");
                                                    }
                                                    break;
                                                case 1: //Sigcard not exists
                                                    ToastHelper.makeText(activity, R.string.startbeleg_sigcard_not_loaded, Toast.LENGTH_LONG).show();
                                                    break;
                                                case 3://already 1x Startbeleg
                                                    ToastHelper.makeText(activity, R.string.one_start_receipt_already_exists, Toast.LENGTH_LONG).show();
                                                    break;
                                            }
                                        }
                                    }

                                    // Same removal as in createNullReceipt: it runs for every
                                    // callback, whether or not a receipt was made.
                                    try {
                                        FragmentManager fm =activity.getSupportFragmentManager();
                                        Fragment dlg = fm.findFragmentByTag("PrintDialog");

                                        if(dlg != null){
                                            FragmentTransaction ft = fm.beginTransaction();
                                            ft.remove(dlg);
                                            ft.commit();
                                        }
                                    }catch(Exception ex)
                                    {
                                        AppLog.error(TAG, ex);
                                    }
                                }
                            };
                            // Show the Dialog
                            printDialog.show(activity.getSupportFragmentManager(), "PrintDialog");
                        }
                    });
            builder.setNegativeButton(R.string.abort,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // User cancelled the dialog
                            dialog.dismiss();
                        }
                    });

            AlertDialog startBeleg = builder.create();

            startBeleg.show();
        }
    }
}
