/*
 * Runs the end-of-day cash close dialog. When unpaid orders exist, onCreateDialog returns a
 * confirmation first; otherwise it calls buildDialog directly. buildDialog restores the report
 * checkboxes from default shared preferences. When a target stand is required, it also starts
 * loader 1001, whose first row (a sum plus the decrypted stored "sollStand") becomes
 * expectedStand. Both that load and every edit of the counted amount go through updateDifference,
 * which shows counted minus expected. confirmClose can book a negative reset entry and store an
 * encrypted "0" as the next starting stand before showPrintDialog passes the report choices to the
 * print fragment's callback.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.andreabaccega.widget.FormEditText;
import com.branovex.core.account.OdooLogin;
import com.velralor.exportlib.Encryption;
import com.velralor.pos.R;
import com.velralor.pos.common.CKonfigInfo;
import com.velralor.pos.common.ConfigFile;
import com.velralor.pos.common.OrientationLockHelper;
import com.velralor.pos.common.PreisRunden;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.guihelper.MyFragmentActivity;
import com.velralor.pos.guihelper.MyFragmentActivityAuthentication;
import com.velralor.pos.validator.MinMaxPriceValidator;
import app.log.AppLog;
import app.logout.UserSession;
import app.ui.CashbookFragment;
import app.ui.TextViewFactory;
import app.toast.ToastHelper;

/**
 * The loader callbacks are raw-typed, so onCreateLoader returns a plain Loader and onLoadFinished
 * casts the delivered object to Cursor itself.
 */
public class CashCloseDialog extends DialogFragment implements LoaderManager.LoaderCallbacks {
    private static final String TAG = "KassaschlussDialog";

    public AlertDialog dialog;
    public MyFragmentActivity activity;
    public FormEditText amountEdit;
    public CheckBox singleUserCheck;
    public CheckBox cashbookCheck;
    public CheckBox productGroupCheck;
    public CheckBox productCheck;
    public CheckBox productDetailsCheck;
    public CheckBox printCheck;
    public TextSwitcher sumSwitcher;
    public TextView differenceView;
    /**
     * Counted amount minus expectedStand from the last successful updateDifference; it keeps its
     * old value when the input does not parse as a number.
     */
    public float difference;
    /**
     * Stays null until loader 1001 delivers a first row; while it is null, updateDifference shows
     * an empty difference.
     */
    public Float expectedStand = null;
    /**
     * Counts IllegalStateExceptions caught in onLoadFinished; only when it is still 0 is the
     * loader started again, so a repeating failure does not reload forever.
     */
    public int reloadCount = 0;
    public boolean resetOnClose;   // Bin ich dafuer verantworlich, dass die Kasse zurueckgestellt wird
    public boolean noValidation;
    public boolean incognito;
    public boolean initFlag = false;
    /**
     * Set in buildDialog from the "u_per_zwischenstand" permission and read again in
     * showPrintDialog to decide whether the report may be restricted.
     */
    public boolean perUserStand;
    public Datenbankzugriff dbAccess;

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        // The one-element array is handed to the OK listener before its slot is filled by create()
        // or buildDialog, so the listener can reach whichever dialog ends up built.
        final Dialog[] dlg = new Dialog[1];
        boolean standRequired;

        // Makes the fragment itself non-cancelable, so back presses and outside touches cannot
        // dismiss the close without a button.
        setCancelable(false);
        activity = (MyFragmentActivity) getActivity();
        dbAccess = Datenbankzugriff.getInstance(activity.getApplicationContext());

        // Wenn noch unbezahlte Bestellungen vorhanden sind, Dialog anzeigen. The close opened by
        // the warning's OK (argument "unpaidConfirmed") does not warn again.
        boolean unpaid = (getArguments() == null || !getArguments().getBoolean("unpaidConfirmed")) && dbAccess.unBezahlt();
        // Außerdem benötigt der CashBook-Hint Zugriff auf verfügbare Bankarten
        int bankArtenCount = Datenbankzugriff.getBezahlartTypeCash().size();

        // With no payment type of type cash, the stand section is never required, and a hint toast
        // appears only if the cashbook is switched on.
        if (bankArtenCount > 0) {                                 // mind. eine Bankart verfügbar, ist Voraussetzung fuer CashBook
            standRequired = OdooLogin.getCashBookEnabled(activity.getApplicationContext());         // Bei CashBook ist der Solldialog verfuegbar
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
            // The default is true, so unless this preference was explicitly stored as false, an
            // enabled cashbook still gets no stand section and only the reset toast is shown.
            boolean initCashbook = preferences.getBoolean("pref_CashbookForceInit", true);
            if (standRequired && initCashbook) {
                ToastHelper.makeTextRes(activity, R.string.kasse_zurueckgestellt, Toast.LENGTH_LONG).show();
                standRequired = false;
            }
        } else {        // keine Bankart mit Type "Cash"
            if (OdooLogin.getCashBookEnabled(activity.getApplicationContext())) {
                ToastHelper.makeText(activity, activity.getString(R.string.cashbook_hint_no_cash_bankart), Toast.LENGTH_LONG).show();
            }
            standRequired = false;
        }

        // With unpaid orders, a confirmation comes first. Its OK shows the close dialog as a new
        // CashCloseDialog under the same tag; cancelling skips the close dialog.
        if (unpaid) {
            // Wenn noch unbezahlte Bestellungen vorhanden sind, wird hier ein Bestaetigungsdialog erzeugt
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogCustom);
            builder.setCancelable(false);
            builder.setTitle(R.string.unbezahlte_bestellungen_tagesabschlu);
            builder.setMessage(R.string.bestellungen_nicht_bezahlt_ts);
            // standRequired is passed on so that the dialog built after confirming uses the same
            // decision made here.
            builder.setPositiveButton(R.string.dlg_button_ok, new DialogClickListener(this, dlg, standRequired, 0));
            builder.setNegativeButton(R.string.dlg_button_abbr, new app.dialog.DialogClickListener(10));

            builder.setOnCancelListener(new DialogCancelListener(0));
            dlg[0] = builder.create();
        } else {
            // Es gibt keine unbezahlten Bestellungen. Dialog direkt aufbauen
            dlg[0] = buildDialog(standRequired);
        }

        return dlg[0];
    }

    //region Hilfsmethoden
    public static void confirmClose(CashCloseDialog dialog, Float sumStand, Float sollStand) {
        // sumStand is the counted closing amount. When resetOnClose is set, it is booked negated,
        // so 250.00 counted is booked as -250.00 and the cash total returns to zero. Without a
        // reset, sollStand is dropped so that no stand reaches the print step.
        AppLog.info(TAG, "confirmCloseInt(), endStand: " + sumStand);

        // Soll auf 0 gesetzt werden?
        if (dialog.resetOnClose) {
            boolean bookingOK;
            // Zurueckstellen. Ich denke, man muss nicht auf den Namen pochen. Einfach einen einfuehren
            // und es als Sonderbezahlart zu markieren.
            StringBuilder builder = new StringBuilder();
            String name = dialog.activity.getResources().getString(R.string.kasse_zurueckgestellt_string);
            // A false result leaves the stored "sollStand" untouched and only shows the booking
            // error toast, so the next close still starts from the old value.
            bookingOK = CashbookFragment.createBooking(dialog.dbAccess, dialog.activity, sumStand * -1.0F, 0L, name, 106, 0.0F, 0L);
            if (bookingOK) {
                // Ein neuer Tag beginnt. Beim naechsten Abschluss ist von 0 ausgehen.
                builder.append("0");
                // This encryption setup must match the ones in buildDialog and onLoadFinished;
                // otherwise the stored "0" no longer decrypts there and the starting stand falls
                // back to unset.
                final Encryption encryption = Encryption.getDefault("ENCRYPTION_KEY_PLACEHOLDER", "ENCRYPTION_SALT_PLACEHOLDER", new byte[16]);
                String encryptedString = encryption.encryptOrNull(builder.toString());
                dialog.dbAccess.setKonfigValue("sollStand", encryptedString, null, null);
            } else {
                ToastHelper.makeText(dialog.activity, dialog.activity.getResources().getString(R.string.cashbook_booking_error), Toast.LENGTH_LONG).show();
            }
        } else {
            // Wenn es nicht zurueckgestellt wird, soll es auch nicht gedruckt werden
            sollStand = null;
        }
        dialog.showPrintDialog(sollStand);
    }

    /**
     * Writes synchronously with commit(); any exception is swallowed, so preference failures never
     * reach the dialog code.
     */
    public static void setPrefBoolean(Activity object, String key, boolean value) {
        SharedPreferences preferences;
        SharedPreferences.Editor edit;
        try {
            preferences = PreferenceManager.getDefaultSharedPreferences(object.getApplicationContext());
            edit = preferences.edit();
            edit.putBoolean(key, value);
            edit.commit();
        } catch (Exception e) {
            // Niemals darf hier eine Exception rauskommen
        }
    }

    /**
     * Returns the stored value, or defaultValue when the key is absent; exceptions are swallowed
     * like in setPrefBoolean.
     */
    public static boolean getPrefBoolean(Activity object, String key, boolean defaultValue) {
        boolean result = true;
        try {
            SharedPreferences preferences;
            preferences = PreferenceManager.getDefaultSharedPreferences(object.getApplicationContext());
            result = preferences.getBoolean(key, defaultValue);
        } catch (Exception e) {
            // Niemals darf hier eine Exception rauskommen
        }
        return result;
    }

    /**
     * kassenStand is the stand passed on from confirmClose; it is null unless the register was
     * reset. The print options come from the checkboxes unless the report is restricted.
     */
    public void showPrintDialog(Float kassenStand) {
        FragmentManager fragManager;
        boolean printProt;
        boolean printProd;
        boolean printProdDet;
        boolean printProdGrp;
        boolean printBook;
        boolean printUser;
        String tag = "PrintDialog";

        Context context = activity.getApplicationContext();
        fragManager = activity.getSupportFragmentManager();

        ConfigFile configFile = ConfigFile.getInstance(context);
        boolean restrictCashReport = configFile.getBooleanValue("restrictCashReport");
        UserSession.getInstance(context);
        // The report counts as restricted when the config flag "restrictCashReport" is set and the
        // user lacks the per-user permission; all sections are then off, whatever the checkboxes
        // show.
        boolean reportRestricted = !perUserStand && restrictCashReport;
        if (reportRestricted) {
            printProt = false;
            printProd = false;
            printProdDet = false;
            printProdGrp = false;
            printBook = false;
            printUser = false;
        } else {
            printProt = printCheck.isChecked();
            printProd = productCheck.isChecked();
            printProdDet = productDetailsCheck.isChecked();
            printUser = singleUserCheck.isChecked();
            printProdGrp = productGroupCheck.isChecked();
            printBook = cashbookCheck.isChecked();
        }

        // multiPrinter is true only when more than one printer is known.
        boolean multiPrinter = Datenbankzugriff.printerCount > 1;
        PrintDialogFragment printDialog = PrintDialogFragment.newInstance(multiPrinter, false);
        // These are static fields of PrintDialogFragment, set before it is shown; they stay in
        // effect for any later print dialog until overwritten.
        PrintDialogFragment.summaryMode = false;
        PrintDialogFragment.callback = new ClosingDialogConfirmListener(this, printProd, printProdDet, printBook, printProdGrp, printUser, printProt, kassenStand);

        // Any fragment already registered under "PrintDialog" is replaced by this one.
        showDialogFragment(printDialog, tag);
    }

    /**
     * Builds but does not show the close dialog; standRequired decides whether the counted-amount
     * section, its validator and the expected-stand loader are used.
     */
    public AlertDialog buildDialog(boolean standRequired)
    {
        final FormEditText fet;
        final CheckBox cb1;
        final CheckBox cb2;
        final CheckBox cb3;
        final CheckBox cb4;
        final CheckBox cb5;

        // alert dialog builder erzeugen
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogCustom);

        // Alert dialog builder nicht abbrechbar machen
        builder.setCancelable(false);

        // Layout inflaten
        LayoutInflater inflater = activity.getLayoutInflater();
        // The view is inflated without a parent because the AlertDialog supplies its own container
        // via setView.
        final View view = inflater.inflate(R.layout.kassenschluss_dialog, null);
        builder.setView(view);

        // Vars abholen
        noValidation = OdooLogin.getCashBookNoValiditaion(activity.getApplicationContext());
        // resetOnClose is read here and used later by confirmClose, so confirmClose relies on
        // buildDialog having run first.
        resetOnClose = OdooLogin.getCashBookReset(activity.getApplicationContext());
        incognito = OdooLogin.getCashBookIncognito(activity.getApplicationContext());

        // UI holen
        LinearLayout llStart =  view.findViewById(R.id.llStart);
        printCheck = view.findViewById(R.id.restrict);
        TextView hintText =   view.findViewById(R.id.etHint);
        // fet and amountEdit are the same view; the final local is the one the validator is
        // attached to.
        fet = amountEdit = view.findViewById(R.id.etStartAmount);

        // Password input masks the counted amount in incognito mode; updateDifference also skips
        // the red or green coloring then.
        if (incognito) amountEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        getActivity();
        // The watcher is attached before any setText below, so prefilling the field already runs
        // updateDifference; it clears the difference because expectedStand is still null at that
        // point.
        amountEdit.addTextChangedListener(amountWatcher);
        // Fuer die Differenz reicht *vielleicht* TextView
        differenceView = view.findViewById(R.id.etDifference);
        sumSwitcher = view.findViewById(R.id.etSum);
        // The factory supplies the views that the switcher alternates between when setText is
        // called in onLoadFinished.
        sumSwitcher.setFactory(new TextViewFactory(this, 0));
        cb1 = cashbookCheck = view.findViewById(R.id.kasseBook);
        boolean cashbook = OdooLogin.getCashBookEnabled(activity.getApplicationContext());
        if (cashbook) cashbookCheck.setVisibility(View.VISIBLE);
        else cashbookCheck.setVisibility(View.GONE);

        cb2 = productGroupCheck = view.findViewById(R.id.kasseProdGrp);
        cb3 = productCheck = view.findViewById(R.id.kasseProd);
        cb4 = productDetailsCheck = view.findViewById(R.id.kasseProdDet);
        cb5 = singleUserCheck = view.findViewById(R.id.kasseUser);

        if (incognito) differenceView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // Hinweistext sichtbar machen oder nicht?
        if (standRequired) {
            llStart.setVisibility(View.VISIBLE);
            builder.setTitle(R.string.kassenschluss);

            // Validitaet der Eingabe
            fet.addValidator(new MinMaxPriceValidator(activity.getResources().getString(R.string.error_wrong_kasse_value), null, 0.0F));

            String startAmtStr = null;
            Float startAmountValue = null;
            // Wenn es das Startkapital schon gibt, dann ist es kein Fehler
            CKonfigInfo stdKonf = dbAccess.getKonfigValue("sollStand", null);
            // An empty or missing stored value leaves both startAmtStr and startAmountValue null,
            // which leads to the editable branch below.
            if (stdKonf != null && stdKonf.Value != null && stdKonf.Value.length()>0) {
                final Encryption encryption = Encryption.getDefault("ENCRYPTION_KEY_PLACEHOLDER", "ENCRYPTION_SALT_PLACEHOLDER", new byte[16]);
                startAmtStr = encryption.decryptOrNull(stdKonf.Value);
                if (startAmtStr != null && startAmtStr.length() > 0) {
                    try {
                        // A parse failure leaves startAmountValue null, but startAmtStr may still
                        // be used to prefill the field below.
                        startAmountValue = Float.valueOf(startAmtStr);
                    } catch (Exception e) {
                        // Dann ist der Wert halt irgendwie falsch
                    }
                }
            }

            // Decrypted "0" parses, so the field shows 0 and is locked. A decrypted "NOT
            // INITIALIZED" neither parses nor passes the string check, so the field stays editable
            // unless noValidation is set.
            if ((startAmountValue != null) || (startAmtStr != null && !startAmtStr.equals("NOT INITIALIZED"))) {
                amountEdit.setText(startAmtStr);
                amountEdit.setEnabled(false);
            } else {
                // With noValidation the field is locked and empty here; onLoadFinished later fills
                // it with the expected stand.
                if (noValidation) {
                    amountEdit.setEnabled(false);
                    hintText.setVisibility(View.GONE);
                } else {
                    hintText.setVisibility(View.VISIBLE);
                    amountEdit.setEnabled(true);
                    amountEdit.requestFocus();
                }
            }
            // The loader is registered with the activity's loader manager and is only started when
            // a stand is required; without it expectedStand stays null and no difference is shown.
            activity.getSupportLoaderManager().initLoader(1001, null, this);
        } else {
            // Kein CashBook. Kein Zurueckstellen
            llStart.setVisibility(View.GONE);
            hintText.setVisibility(View.GONE);
            builder.setTitle(R.string.tagesabschluss);
        }

        // Verwalten der Checkboxen
        cb3.setChecked(getPrefBoolean(activity, "productDetails", false));
        cb4.setChecked(getPrefBoolean(activity, "productDetailsDetails", false));
        cb2.setChecked(getPrefBoolean(activity, "productgroupDetails", false));
        boolean cashbookEnabled = OdooLogin.getCashBookEnabled(activity.getApplicationContext());
        if (cashbookEnabled) {
            // The cashbook section defaults to checked, unlike the product sections, which default
            // to unchecked.
            cb1.setChecked(getPrefBoolean(activity, "cashbookDetails", true));
        } else {                                                // Kein Cashbook? Dann ist das Dingen zur Sicherheit aus
            cb1.setChecked(false);
        }

        // With no printer configured, printing is forced off and cannot be switched on, which in
        // turn disables all sub-options below.
        if (Datenbankzugriff.printerCount < 1) {
            printCheck.setChecked(false);
            printCheck.setEnabled(false);
        } else {
            printCheck.setChecked(getPrefBoolean(activity, "printKassenstand", true));
        }

        // The report sections are only selectable while printing is checked, and the cashbook
        // option additionally needs an enabled cashbook.
        if (printCheck.isChecked()) {
            cb3.setEnabled(true);
            cb2.setEnabled(true);
            cb4.setEnabled(true);
            cb5.setEnabled(true);
            if (cashbookEnabled) {
                cb1.setEnabled(true);
            }
        } else  {
            cb3.setEnabled(false);
            cb2.setEnabled(false);
            cb4.setEnabled(false);
            cb5.setEnabled(false);
            cb1.setEnabled(false);
        }

        // Anzeige pro Person?
        ConfigFile configFile = ConfigFile.getInstance(activity.getApplicationContext());
        boolean restrictCashReport = configFile.getBooleanValue("restrictCashReport");
        perUserStand = UserSession.hasPermission(UserSession.getInstance(activity.getApplicationContext()).userId, "u_per_zwischenstand");

        // Without the permission, a restricted report also locks the print checkbox, so the
        // restored choices can no longer be changed.
        if (!perUserStand && restrictCashReport) {
            // Nicht berechtigt???
            printCheck.setEnabled(false);
            cb2.setEnabled(false);
            cb3.setEnabled(false);
            cb4.setEnabled(false);
            cb1.setEnabled(false);
        }

        // With the permission, the per-user option is restored from preferences but only enabled
        // while printing is checked.
        if (perUserStand) {
            cb5.setChecked(getPrefBoolean(activity, "singleUserDetails", false));
            cb5.setEnabled(printCheck.isChecked());
        } else {
            // Anzeige pro Person ist normalen Bedienern nicht erlaubt
            cb5.setChecked(false);
            cb5.setEnabled(false);
        }

        printCheck.setOnCheckedChangeListener(new CheckedChangeDispatcher(this, 0));

        //region Click Behandlung der Buttons
        builder.setPositiveButton(R.string.dlg_button_ok, null);      // Damit der Dialog nicht immer schliesst, wenn er vaildieren will
        builder.setNegativeButton(R.string.dlg_button_abbr, null);    // dito

        // den Dialog erzeugen, aber noch nicht anzeigen
        dialog = builder.create();

        // AlertDialog buttons exist only after the dialog is shown, so their handling is attached
        // in this show listener, which also receives standRequired.
        dialog.setOnShowListener(new ConfirmDialogShowListener(this, standRequired));
        //endregion

        return dialog;
    }

    /**
     * Returns false instead of throwing when the transaction fails; the error is logged.
     */
    public boolean showDialogFragment(DialogFragment newFragment, String Tag) {
        boolean result;

        try {
            // Beginn einer neuen Transaktion
            AppLog.info(TAG, "showDlg(), Tag: " + Tag);
            FragmentManager fm = activity.getSupportFragmentManager();
            FragmentTransaction ft;

            // Gibt es so einen DialogFragment schon?
            Fragment prev = fm.findFragmentByTag(Tag);
            if (prev != null) {
                // Alten Fragment entfernen
                AppLog.info(TAG, "showDlg(), remove old");
                ft = fm.beginTransaction();
                ft.remove(prev);
                // commitAllowingStateLoss avoids an exception when the activity state has already
                // been saved.
                ft.commitAllowingStateLoss();
            }

            // Dialog Anzeigen
            newFragment.show(fm, Tag);
            result = true;
        } catch (Exception exc) {
            AppLog.error(TAG, exc);
            result = false;
        }
        return result;
    }
    //endregion

    //region Listener etc.
    // erzeuge einen Loader
    @Override
    public Loader onCreateLoader(int i, Bundle bundle) {
        // Returns null for any id other than 1001, and also when creating the loader throws.
        Loader result = null;
        try {
            AppLog.info(TAG, "onCreateLoader: " + String.valueOf(i));
            if (i == 1001) {
                result = new FragmentCursorLoader2(this, activity, Datenbankzugriff.CONTENT_URI_ALLE_BESTELLUNGEN, 3);
            }
        } catch (Exception e) {
            AppLog.error(TAG, e);
        }

        return result;
    }

    // Wenn der Loader fertig ist
    @Override
    public void onLoadFinished(final Loader loader, Object o) {
        // Column 0 is taken as the booked sum and column 1 as the encrypted starting stand.
        Cursor cursor = (Cursor)o;
        try {
            int id = loader.getId();
            AppLog.info(TAG, "onLoadFinished: " + String.valueOf(id));
            if (id != 1001) return;

            if (cursor.moveToFirst()) {
                float sum = cursor.getFloat(0);
                String sollString = cursor.getString(1);
                // The starting stand stays 0 when the stored value is empty, fails to decrypt or
                // fails to parse.
                float startAmount = 0;
                if (sollString != null && sollString.length()>0) {
                    final Encryption encryption = Encryption.getDefault("ENCRYPTION_KEY_PLACEHOLDER", "ENCRYPTION_SALT_PLACEHOLDER", new byte[16]);
                    sollString = encryption.decryptOrNull(sollString);
                    if (sollString != null && sollString.length()>0) {
                        try {
                            startAmount = Float.valueOf(sollString);
                        } catch (Exception e) {
                            // Das sollte eigentlich nicht vorkommen
                        }
                    }
                }
                // For example, a sum of 120.50 with a decrypted start of "50" gives 170.50; a
                // counted amount of 170.00 then shows -0.50 in red.
                float sollStand = startAmount + sum;
                expectedStand = sollStand;
                sumSwitcher.setText(PreisRunden.PRunden(sollStand));
                // Ein Rechenvorgang ist gefragt
                updateDifference(amountEdit.getText().toString());
                // Filling the field triggers amountWatcher, so with noValidation the shown
                // difference becomes about zero.
                if (noValidation) amountEdit.setText(PreisRunden.PRundenSimple(expectedStand));
            } else {
                // An empty result shows "-", and expectedStand keeps its previous value.
                sumSwitcher.setText("-");
            }
        } catch (IllegalStateException e) {
            // An IllegalStateException closes the cursor and triggers at most one reload of loader
            // 1001.
            AppLog.error(TAG, e);
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception cle) {
                    AppLog.error(TAG, cle);
                }
            }

            // Nur einmal mit dem initLoader weitermachen
            if (reloadCount == 0)
            {
                AppLog.info(TAG, "restart loader => Workaround");
                Loader dataLoader = activity.getSupportLoaderManager().getLoader(1001);
                // initLoader is used when the loader is gone or reset; otherwise restartLoader
                // forces a new query instead of redelivering the same data.
                if (dataLoader == null || dataLoader.isReset()) {
                    activity.getSupportLoaderManager().initLoader(1001, null, this);
                } else {
                    activity.getSupportLoaderManager().restartLoader(1001, null, this);
                }
            }
            // Incremented on every failure, so only the first one reloads.
            reloadCount++;
        } catch (Exception e) {
            AppLog.error(TAG, e);
        }
    }

    // Wenn der Loader resettet wird
    @Override
    public void onLoaderReset(Loader loader) {

    }


    // Dialog gestartet
    @Override
    public void onStart() {
        AppLog.info(TAG, "onStart()");
        // Only an authentication activity can record the running dialog; with any other activity
        // the cast fails and is ignored.
        try {
            ((MyFragmentActivityAuthentication) getActivity()).setDlgRunning(true);
        } catch (Exception exc) {
            // Falscher Fragment
        }

        try {
            super.onStart();
            // The screen orientation is locked while the dialog is visible; onStop unlocks it.
            OrientationLockHelper.doOrientationLock(getActivity(), true);
        } catch (Exception e) {
            AppLog.error(TAG, e);
        }
    }

    // Dialog gestoppt
    @Override
    public void onStop() {
        // This mirrors onStart, clearing the running flag and releasing the orientation lock.
        AppLog.info(TAG, "onStop()");
        try {
            ((MyFragmentActivityAuthentication) getActivity()).setDlgRunning(false);
        } catch (Exception exc) {
            // Falscher Fragment
        }
        super.onStop();
        OrientationLockHelper.doOrientationLock(getActivity(), false);
    }

    // Differenz bei jeder Eingabe neu berechnen
    public final TextWatcher amountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence cs, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence cs, int i, int i1, int i2) {
            // Runs on every change, including programmatic setText calls, so prefilling the field
            // also updates the difference.
            String result = cs.toString();
            updateDifference(result);
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    /**
     * Float.valueOf accepts only a dot as decimal separator and trims surrounding whitespace, so
     * "12,50" or an empty field clears the difference view.
     */
    public void updateDifference(String result) {
        Float resultValue = null;
        try {
            resultValue = Float.valueOf(result);
        } catch (NumberFormatException e) {}

        if (resultValue != null && expectedStand != null) {
            difference = resultValue - expectedStand;
            if (!incognito) {
                // The 0.001 tolerance absorbs float rounding, so 170.0 counted against an expected
                // 170.0 shows green.
                if (Math.abs(difference) > 0.001) {
                    differenceView.setTextColor(activity.getResources().getColor(R.color.flat_red_dark));
                } else {
                    differenceView.setTextColor(activity.getResources().getColor(R.color.flat_green_dark));
                }
            }
            differenceView.setText(PreisRunden.PRunden(difference));
        } else {
            differenceView.setText("");
        }
    }

    //endregion
}
