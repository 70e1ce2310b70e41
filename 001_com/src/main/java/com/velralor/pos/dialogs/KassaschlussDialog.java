/*
 * Runs the register's cash close as a dialog fragment. If there are unpaid items and the fragment
 * was not opened with the "unpaidConfirmed" argument, it first shows a warning; the warning's OK
 * replaces this fragment with a new instance that carries that flag. Otherwise it builds the close
 * form. When cash counting applies, a loader computes sollStand from the cash book total plus a
 * decrypted stored start value, and a text watcher compares the entered count with it. The OK
 * button validates the count, books any difference, stores the count encrypted under the
 * "sollStand" config key, opens the print dialog for the Z report and, once printing is confirmed,
 * the logout dialog. Checkbox choices are read from and written back to the default shared
 * preferences, so the next close starts with the same options.
 */
package com.velralor.pos.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.andreabaccega.widget.FormEditText;
import com.example.fontlib.CustomFont;
import com.branovex.core.account.OdooLogin;
import com.velralor.exportlib.Encryption;
import com.velralor.loggerlib.FileLogger;
import com.velralor.pos.R;
import com.velralor.pos.authentication.Authentication;
import com.velralor.pos.common.CKonfigInfo;
import com.velralor.pos.common.CZwischenStandInfo;
import com.velralor.pos.common.ConfigFile;
import com.velralor.pos.common.OrientationLockHelper;
import com.velralor.pos.common.PreisRunden;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.db.SimpleCursorLoader;
import com.velralor.pos.gui.Kassenbuch;
import com.velralor.pos.gui.KassenbuchFragment;
import com.velralor.pos.guihelper.MyFragmentActivity;
import com.velralor.pos.guihelper.MyFragmentActivityAuthentication;
import com.velralor.pos.validator.MinMaxPriceValidator;

import me.drakeet.support.toast.ToastCompat;

/**
 * Dialog for the cash close: checks the counted cash against the cash book total
 * and prints the Z report.
 */
public class KassaschlussDialog extends DialogFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Used both as the log tag and as the fragment tag under which the warning's OK shows the
     * replacement instance; showDlg removes the fragment already held under this tag before
     * showing the new one.
     */
    public static final String TAG = "KassaschlussDialog";

    /**
     * The loader runs on the activity's support LoaderManager, not the fragment's, so this id must
     * not clash with loaders the host activity registers itself.
     */
    private static final int LOADER_CASHBOOK_TOTAL_ID = 1001;

    /**
     * Set in onCreateDialog; stays null until then, so no method that touches it may run before
     * the dialog is created.
     */
    protected Datenbankzugriff DB;

    /**
     * Cast from getActivity() in onCreateDialog, so the host must be a MyFragmentActivity or
     * dialog creation throws a ClassCastException.
     */
    private MyFragmentActivity mActivity;
    private AlertDialog mDlg;
    private CheckBox mEnabledCb;
    private CheckBox mProduktDetailCb;
    private CheckBox mProduktDetailDetailCb;
    private CheckBox mCashbookCb;
    private CheckBox mProduktGruppenCb;
    private CheckBox mSingleUserCb;
    private FormEditText mStandEt;
    private TextView mDiff;
    private TextSwitcher mTotalTs;

    /**
     * mPermission holds the "u_per_zwischenstand" access right and gates the single-user option;
     * combined with restrictCashReport it also gates every print option. The three cash book flags
     * are read from OdooLogin each time kassaschlussDlg runs.
     */
    private boolean mPermission, mCashBookReset, mCashBookNoValidation, mCashBookIncognito;
    /**
     * Last value computed by calcDiff: the entered count minus sollStand, negative when cash is
     * short.
     */
    private float diffVal;
    /**
     * Null until onLoadFinished delivers a row; while it is null, calcDiff shows nothing and
     * positivClick refuses to close.
     */
    private Float sollStand = null;
    /**
     * Counts IllegalStateExceptions in onLoadFinished; only the first one triggers a loader
     * restart, so a persistent failure cannot loop.
     */
    private int mRestartLoader = 0;
    /**
     * Once set to true, the main dialog's negative button opens the cash book instead of
     * dismissing the dialog.
     */
    private boolean mCancelButtonFunction = false;

    @Override
    public void onStop() {
        // Clears the host's dialog-running flag. The cast is inside a try, so a host that is not a
        // MyFragmentActivityAuthentication is silently skipped. The orientation lock is released
        // after super.onStop().
        FileLogger.d(TAG, "onStop()");
        // dialog is not running
        try
        {
            ((MyFragmentActivityAuthentication)getActivity()).setDlgRunning(false);
        } catch(Exception ex) {};
        super.onStop();
        OrientationLockHelper.doOrientationLock(getActivity(), false);
    }

    @Override
    public void onStart() {
        // Mirror of onStop: the running flag is set and the orientation locked while the dialog is
        // visible, so a rotation cannot recreate the activity in the middle of a close. Failures
        // are only logged.
        FileLogger.d(TAG, "onStart()");
        try
        {
            ((MyFragmentActivityAuthentication)getActivity()).setDlgRunning(true);
        } catch(Exception ex) {};
        try {
            super.onStart();
            OrientationLockHelper.doOrientationLock(getActivity(), true);

        } catch (Exception e) {
            FileLogger.e(TAG, e);
        }
    }

    /**
     * The system calls this only when creating the layout in a dialog.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back and outside taps never close this fragment's dialog; it ends only through its
        // buttons.
        setCancelable(false);

        // A one-element array holding the dialog this method returns.
        final Dialog[] masterDlg = new Dialog[1];
        // mActivity and DB must be set before anything else, because kassaschlussDlg and the
        // listeners read both.
        mActivity = (MyFragmentActivity) getActivity();
        DB = Datenbankzugriff.getInstance(mActivity.getApplicationContext());
        // the cash close opened by the warning's OK (argument "unpaidConfirmed") does not warn again
        boolean istOffeneItems = (getArguments() == null || !getArguments().getBoolean("unpaidConfirmed")) && DB.unBezahlt();

        // Decides whether the count field, the target display and the cash book loader take part
        // in this close.
        boolean istStandEnabled;
        // Counting needs at least one payment method of cash type. Without one, counting is off,
        // and a toast explains why if the cash book itself is enabled.
        if (Datenbankzugriff.getBezahlartTypeCash().size() > 0) {
            istStandEnabled = OdooLogin.getCashBookEnabled(mActivity.getApplicationContext());
            // pref_CashbookForceInit defaults to true when unset, so with the cash book enabled
            // counting stays off and a toast appears unless that preference was explicitly stored
            // as false.
            if (PreferenceManager.getDefaultSharedPreferences(mActivity.getApplicationContext()).getBoolean(
                    "pref_CashbookForceInit", true) && istStandEnabled) {
                ToastCompat.makeText(mActivity, R.string.txt_Kassenbuch_force_error_toast, Toast.LENGTH_LONG)
                        .show();
                istStandEnabled = false;
            }
        } else {
            istStandEnabled = false;
            if (OdooLogin.getCashBookEnabled(mActivity.getApplicationContext())) {
                ToastCompat.makeText(mActivity, mActivity.getString(R.string.txt_Toast_Kassenbuch_no_cash_paymentmethod), Toast.LENGTH_LONG)
                        .show();
            }
        }

        // With unpaid items a warning is shown first; it is the fragment's own dialog. OK shows the
        // cash close as a new KassaschlussDialog under the same tag, whose own dialog it is.
        if (istOffeneItems) {
            // Warning variant: this fragment's dialog is only the question, and the actual close
            // is built by the instance its OK starts.
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.MyAlertDialogTheme);

            builder.setCancelable(false);

            builder.setTitle(R.string.txt_Kassaschluss_Warnung)
                    .setMessage(R.string.txt_Kassaschluss_Warnung_msg)
                    .setPositiveButton(R.string.txt_Kassaschluss_antwort_ok,
                            new DialogInterface.OnClickListener() {
                                // showDlg finds this fragment under the same TAG and removes it
                                // before showing the new instance, so the warning disappears. The
                                // new instance's "unpaidConfirmed" argument skips the unpaid check
                                // in its own onCreateDialog.
                                public void onClick(DialogInterface dialog, int which) {
                                    Bundle args = new Bundle();
                                    args.putBoolean("unpaidConfirmed", true);
                                    showDlg(new KassaschlussDialog(), TAG, args);
                                }
                            })
                    .setNegativeButton(R.string.txt_Kassaschluss_antwort_nichtok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    });
            // The warning builder is also non-cancelable, so the cancel listener only matters if
            // cancel is triggered in code.
            masterDlg[0] = builder.create();
        } else {
            // No unpaid items, or already confirmed: the fragment's dialog is the close form
            // itself.
            masterDlg[0] = kassaschlussDlg(istStandEnabled);
        }

        return masterDlg[0];
    }

    /**
     * Static so code without an instance can remove a dialog fragment by tag.
     * commitAllowingStateLoss lets the removal go through even after the activity saved its state.
     * A missing tag does nothing, and errors are only logged.
     */
    public static void dismissDlg(String tag, MyFragmentActivity mActivity) {
        try {
            FragmentManager ft = mActivity.getSupportFragmentManager();
            Fragment prev = ft.findFragmentByTag(tag);
            if (prev != null) {
                FragmentTransaction dlgTransaction = ft.beginTransaction();
                dlgTransaction.remove(prev);
                dlgTransaction.commitAllowingStateLoss();
            }
        } catch (Exception ex) {
            FileLogger.e(TAG, ex);
        }
    }

    /**
     * Builds the close form. istStandEnabled is captured by the OK button listener, so the same
     * decision also governs validation in positivClick.
     */
    private Dialog kassaschlussDlg(final boolean istStandEnabled) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.MyAlertDialogTheme);
        builder.setCancelable(false);

        View v = mActivity.getLayoutInflater().inflate(R.layout.dialog_cashclose, null);

        builder.setView(v);

        // These three OdooLogin settings are stored in fields because calcDiff, onLoadFinished,
        // positivClick and confirmCloseInt read them later.
        mCashBookNoValidation = OdooLogin.getCashBookNoValiditaion(mActivity.getApplicationContext());
        mCashBookReset = OdooLogin.getCashBookReset(mActivity.getApplicationContext());
        mCashBookIncognito = OdooLogin.getCashBookIncognito(mActivity.getApplicationContext());

        LinearLayout standLayout = (LinearLayout) v.findViewById(R.id.Kassaschluss_stand_lay);
        mEnabledCb = (CheckBox) v.findViewById(R.id.dlg_cashclose);
        TextView infoTv = (TextView) v.findViewById(R.id.Kassaschluss_info_tv);
        mStandEt = (FormEditText) v.findViewById(R.id.Kassaschluss_ist_tv);

        // The custom font is applied before the watcher is attached and before any text is set.
        CustomFont.setFontEditText(getActivity(), mStandEt);

        // Registered before any setText below, so programmatic text, such as the stored value or
        // sollStand in no-validation mode, also refreshes the difference.
        mStandEt.addTextChangedListener(mTextWatcher);
        mDiff = (TextView) v.findViewById(R.id.Kassaschluss_diff_tv);

        // The factory supplies the TextViews the switcher alternates between when setText is
        // called in onLoadFinished. In incognito mode they get the same password input type as
        // mDiff.
        mTotalTs = (TextSwitcher) v.findViewById(R.id.Kassaschluss_soll_tv);
        mTotalTs.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView view = new TextView(mActivity);
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                view.setTypeface(view.getTypeface(), Typeface.BOLD);
                view.setGravity(Gravity.CENTER);
                if (mCashBookIncognito) {
                    view.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                CustomFont.setFontTextView(getActivity(), view);
                return view;
            }
        });

        // The cash book checkbox is visible only when the cash book is enabled; it is also forced
        // unchecked further down when it is not.
        mCashbookCb = (CheckBox) v.findViewById(R.id.dlg_cashclose_cashbook);
        if (OdooLogin.getCashBookEnabled(mActivity.getApplicationContext())) {
            mCashbookCb.setVisibility(View.VISIBLE);
        } else {
            mCashbookCb.setVisibility(View.GONE);
        }
        mProduktGruppenCb = (CheckBox) v.findViewById(R.id.dlg_cashclose_produktgruppen);
        mProduktDetailCb = (CheckBox) v.findViewById(R.id.dlg_cashclose_detail);
        mProduktDetailDetailCb = (CheckBox) v.findViewById(R.id.dlg_cashclose_produkt_detail);
        mSingleUserCb = (CheckBox) v.findViewById(R.id.dlg_cashclose_single_user);

        if (mCashBookIncognito) {
            mDiff.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

        // Counting mode shows the count section, validates the field and starts the loader that
        // supplies sollStand.
        if (istStandEnabled) {
            // stand eingeben
            standLayout.setVisibility(View.VISIBLE);

            builder.setTitle(R.string.txt_Kassaschluss_saldo);

            // testValidity in positivClick runs this validator before the count is parsed.
            mStandEt.addValidator(new MinMaxPriceValidator(
                    mActivity.getResources().getString(R.string.txt_Kassenbuch_dlg_validator), null, 0f));

            Float cash = null;
            String temp = null;

            // Reads the stored start value from the config key "sollStand" and decrypts it. An
            // empty or undecryptable value leaves temp null.
            CKonfigInfo konfigInfo = DB.getKonfigValue("sollStand", null);
            if (konfigInfo != null && konfigInfo.Value != null && konfigInfo.Value.length() > 0) {
                Encryption decrypt = Encryption.getDefault("ENCRYPTION_KEY_PLACEHOLDER", "ENCRYPTION_SALT_PLACEHOLDER", new byte[16]);
                temp = decrypt.decryptOrNull(konfigInfo.Value);
                if (temp != null && temp.length() > 0) {
                    try {
                        // A parse failure leaves cash null but temp still set.
                        cash = Float.valueOf(temp);
                    } catch (Exception e) {
                    }
                }
            }

            // The field is prefilled and locked when temp parsed as a number, or when temp is any
            // non-null text other than "NOT INITIALIZED". Example: "12.50" gives cash 12.5 and a
            // locked field showing 12.50; "NOT INITIALIZED" and null both fall to the editable or
            // no-validation branch.
            if ((cash != null && temp != null) || (temp != null && !temp.equals("NOT INITIALIZED"))) {
                mStandEt.setText(temp);
                mStandEt.setEnabled(false);
            } else {
                // In no-validation mode the field stays disabled and onLoadFinished fills it with
                // sollStand, so the close needs no typing.
                if (mCashBookNoValidation) {
                    mStandEt.setEnabled(false);
                    infoTv.setVisibility(View.GONE);
                } else {
                    infoTv.setVisibility(View.VISIBLE);
                    mStandEt.setEnabled(true);
                    mStandEt.requestFocus();
                }
            }

            // This fragment is the callback, and results arrive in onLoadFinished. The loader
            // starts only in counting mode, which is the only mode in which positivClick reads
            // sollStand.
            mActivity.getSupportLoaderManager().initLoader(LOADER_CASHBOOK_TOTAL_ID, null, this);
        } else {
            standLayout.setVisibility(View.GONE);
            infoTv.setVisibility(View.GONE);
            builder.setTitle(R.string.txt_Kassaschluss);
        }

        // vormaliger wert einlesen
        mProduktDetailCb.setChecked(getBooleanPref(mActivity, "productDetails", false));
        // Each option's previous choice is restored with its own default; unset keys start
        // unchecked.
        mProduktDetailDetailCb.setChecked(getBooleanPref(mActivity, "productDetailsDetails", false));
        mProduktGruppenCb.setChecked(getBooleanPref(mActivity, "productgroupDetails", false));
        // With the cash book enabled its option defaults to checked; otherwise it is forced off,
        // so confirmClose never sends cash book details.
        if (OdooLogin.getCashBookEnabled(mActivity.getApplicationContext())) {
            mCashbookCb.setChecked(getBooleanPref(mActivity, "cashbookDetails", true));
        } else {
            mCashbookCb.setChecked(false);
        }

        // without printer the report cannot be printed
        if (Datenbankzugriff.printerCount < 1) {
            // The print option is not only unchecked but disabled, so the user cannot turn it on;
            // the child options then follow the else branch below.
            mEnabledCb.setChecked(false);
            mEnabledCb.setEnabled(false);
        } else {
            // Printing defaults to on when at least one printer exists and no choice was saved.
            mEnabledCb.setChecked(getBooleanPref(mActivity, "printKassenstand", true));
        }

        // Sets the initial enabled state of the child options to match the print checkbox; the
        // listener below keeps them in step afterwards.
        if (mEnabledCb.isChecked()) {
            mProduktDetailCb.setEnabled(true);
            mProduktGruppenCb.setEnabled(true);
            mProduktDetailDetailCb.setEnabled(true);
            mSingleUserCb.setEnabled(true);
            if (OdooLogin.getCashBookEnabled(mActivity.getApplicationContext())) {
                mCashbookCb.setEnabled(true);
            }
        } else {
            mProduktDetailCb.setEnabled(false);
            mProduktGruppenCb.setEnabled(false);
            mProduktDetailDetailCb.setEnabled(false);
            mSingleUserCb.setEnabled(false);
            mCashbookCb.setEnabled(false);
        }

        ConfigFile configFile = ConfigFile.getInstance(mActivity.getApplicationContext());
        // A restricted report plus a user without "u_per_zwischenstand" disables every print
        // option. confirmClose applies the same rule and then ignores the checkbox states.
        boolean restrict = configFile.getBooleanValue("restrictCashReport");
        Authentication auth = Authentication.getInstance(mActivity.getApplicationContext());
        mPermission = auth.getAccessBoolean("u_per_zwischenstand");
        // The print checkbox is disabled here as well, so the user cannot toggle it and the change
        // listener cannot re-enable the children.
        if (!mPermission && restrict) {
            mEnabledCb.setEnabled(false);
            mProduktGruppenCb.setEnabled(false);
            mProduktDetailCb.setEnabled(false);
            mProduktDetailDetailCb.setEnabled(false);
            mCashbookCb.setEnabled(false);
        }

        // The single-user option is restored only for users with the permission; for others it is
        // forced off and disabled in every case.
        if (mPermission) {
            mSingleUserCb.setChecked(getBooleanPref(mActivity, "singleUserDetails", false));
            mSingleUserCb.setEnabled(mEnabledCb.isChecked());
        } else {
            mSingleUserCb.setChecked(false);
            mSingleUserCb.setEnabled(false);
        }

        // Keeps the child options usable only while printing is on. The single-user and cash book
        // options are re-enabled only when their permission or setting allows.
        mEnabledCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mProduktDetailCb.setEnabled(true);
                    mProduktGruppenCb.setEnabled(true);
                    mProduktDetailDetailCb.setEnabled(true);
                    if (mPermission) {
                        mSingleUserCb.setEnabled(true);
                    }
                    if (OdooLogin.getCashBookEnabled(mActivity.getApplicationContext())) {
                        mCashbookCb.setEnabled(true);
                    }
                } else {
                    mProduktDetailCb.setEnabled(false);
                    mProduktGruppenCb.setEnabled(false);
                    mProduktDetailDetailCb.setEnabled(false);
                    mSingleUserCb.setEnabled(false);
                    mCashbookCb.setEnabled(false);
                }
            }
        });

        // Add action buttons
        builder.setPositiveButton(R.string.txt_Kassaschluss_antwort_ok, null)
                .setNegativeButton(R.string.txt_Kassaschluss_antwort_nichtok, null);

        // getButton returns null before the dialog is shown, so the real click handlers are
        // attached in the OnShowListener. The builder got null listeners only so the buttons
        // exist.
        mDlg = builder.create();

        // click listener immer auslegen um dialog nicht immer dismissen zu müssen
        mDlg.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

                // The main dialog dismisses only when positivClick returns true. The loader is
                // destroyed first so it cannot deliver to a form that is gone.
                mDlg.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (positivClick(istStandEnabled)) {
                            mActivity.getSupportLoaderManager().destroyLoader(LOADER_CASHBOOK_TOTAL_ID);
                            mDlg.dismiss();
                        }
                    }

                });

                // Normally dismisses the form. After a difference was stored for a cash book user,
                // it opens the cash book activity with the DB lock flag and leaves the form open.
                mDlg.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mCancelButtonFunction) {
                            Intent i = new Intent(mActivity, Kassenbuch.class);
                            i.putExtra("db_lock", mActivity.mLockDB);
                            mActivity.startActivity(i);
                        } else {
                            mActivity.getSupportLoaderManager().destroyLoader(LOADER_CASHBOOK_TOTAL_ID);
                            mDlg.dismiss();
                        }
                    }
                });
            }
        });

        // Create the AlertDialog object and return it
        return mDlg;
    }

    /**
     * Parses the field text on every change. Non-numeric text or a missing sollStand blanks the
     * difference. Example: sollStand 100 and "95.5" give diffVal -4.5 in red, while "100" gives 0
     * in green. In incognito mode the colour is left unchanged.
     */
    private void calcDiff(String newString) {
        Float newValue = null;
        try {
            newValue = Float.valueOf(newString);
        } catch (NumberFormatException e) {}
        if (newValue != null && sollStand != null) {
            diffVal = newValue - sollStand;
            if (!mCashBookIncognito) {
                // A tolerance instead of a check for zero, because float subtraction of equal
                // amounts can leave a tiny residue.
                if (Math.abs(diffVal) > 0.001) {
                    mDiff.setTextColor(mActivity.getResources().getColor(R.color.rot));
                } else {
                    mDiff.setTextColor(mActivity.getResources().getColor(R.color.textfarbe_gruen));
                }
            }
            mDiff.setText(PreisRunden.PRunden(diffVal));
        } else {
            mDiff.setText("");
        }
    }

    /**
     * onTextChanged receives the complete new text after each edit, so calcDiff always parses the
     * whole field.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            calcDiff(s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {}
    };

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        SimpleCursorLoader ret = null;
        try {
            FileLogger.d(TAG, "onCreateLoader: " + String.valueOf(id));
            switch (id) {
                case LOADER_CASHBOOK_TOTAL_ID:
                    ret = new SimpleCursorLoader(mActivity, Datenbankzugriff.CONTENT_URI_ALLE_BESTELLUNGEN) {
                        @Override
                        public Cursor loadCursor() {
                            // The query runs when the loader loads; its cursor must hold the cash
                            // book total in column 0 and the encrypted start value in column 1, as
                            // onLoadFinished reads them.
                            return DB.getCashBookTotal(null);
                        }
                    };
                    break;
            }
        } catch (Exception e) {
            FileLogger.e(TAG, e);
        }
        return ret;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        try {
            int id = loader.getId();
            FileLogger.d(TAG, "onLoadFinished: " + String.valueOf(id));
            switch (id) {
                case LOADER_CASHBOOK_TOTAL_ID:
                    if (cursor.moveToFirst()) {
                        float cashbookTotal = cursor.getFloat(0);
                        Float cash = 0f;
                        String temp = cursor.getString(1);
                        if (temp != null && temp.length() > 0) {
                            Encryption decrypt = Encryption.getDefault("ENCRYPTION_KEY_PLACEHOLDER", "ENCRYPTION_SALT_PLACEHOLDER", new byte[16]);
                            temp = decrypt.decryptOrNull(temp);
                            if (temp != null && temp.length() > 0) {
                                try {
                                    cash = Float.valueOf(temp);
                                } catch (Exception e) {
                                }
                            }
                        }
                        sollStand = cashbookTotal + cash;
                        mTotalTs.setText(PreisRunden.PRunden(sollStand));

                        // Recomputes the difference for text already typed before the total
                        // arrived.
                        calcDiff(mStandEt.getText().toString());

                        if (mCashBookNoValidation) {
                            // In no-validation mode the target is written into the locked field;
                            // the watcher fires, so the difference becomes 0 and OK can close
                            // without input.
                            mStandEt.setText(PreisRunden.PRundenSimple(sollStand));
                        }
                    } else {
                        // An empty result shows "-" and leaves sollStand as it was, null on the
                        // first load, so OK keeps refusing.
                        mTotalTs.setText("-");
                    }
                    break;
            }
        } catch (IllegalStateException ex) {
            // On an IllegalStateException the cursor is closed and the loader restarted once. The
            // counter grows on every failure, so later ones are only logged.
            FileLogger.e(TAG, ex);
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ex2) {
                    FileLogger.e(TAG, ex2);
                }
            }
            if (mRestartLoader == 0) {
                FileLogger.d(TAG, "restart loader => Workaround");
                restartLoader(LOADER_CASHBOOK_TOTAL_ID);
            }
            mRestartLoader++;
        } catch (Exception e) {
            FileLogger.e(TAG, e);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Uses initLoader when no loader exists or it was reset, and restartLoader otherwise, which
     * discards the old data and loads again.
     */
    private void restartLoader(final int loaderId) {
        Loader<Cursor> loader = mActivity.getSupportLoaderManager().getLoader(loaderId);
        if (loader == null || loader.isReset()) {
            mActivity.getSupportLoaderManager().initLoader(loaderId, null, this);
        } else {
            mActivity.getSupportLoaderManager().restartLoader(loaderId, null, this);
        }
    }

    /**
     * Returns whether the main dialog may close. Outside counting mode it goes straight to
     * confirmClose(null). In counting mode it returns false whenever a follow-up dialog takes over
     * or input is invalid; those dialogs then carry the close to its end.
     */
    private boolean positivClick(final boolean istStandEnabled) {
        boolean closeDlg = true;

        if (istStandEnabled) {
            // Validation failure gives a toast and keeps the form open.
            if (!mStandEt.testValidity()) {
                ToastCompat.makeText(mActivity,
                        R.string.txt_Kassaschluss_et_error, Toast.LENGTH_SHORT).show();
                return false;
            }

            final String sollStandStr = mStandEt.getText().toString();
            Float enteredStand = null;
            try {
                enteredStand = Float.valueOf(sollStandStr);
            } catch (Exception e) {
            }
            if (enteredStand != null) {
                final Float finalEnteredStand = enteredStand;
                // The total has not arrived yet; the form stays open silently until onLoadFinished
                // sets sollStand.
                if (sollStand == null) {
                    return false;
                }
                // A difference above 0.01 with incognito off opens the mismatch warning. The whole
                // difference is booked, so the tolerance only decides whether to ask.
                float diff = Math.abs(sollStand - finalEnteredStand);
                float d = diff;
                if (d > 0.01 && !mCashBookIncognito) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.MyAlertDialogTheme);
                    builder.setCancelable(false);

                    builder.setTitle(R.string.txt_Kassaschluss_Warnung);
                    final int finalBookingType;
                    // Sign rule: sollStand 100 and count 90 give diff 10, booked as -10 with type
                    // 111; a count of 110 books +10 with type 10.
                    if (sollStand > finalEnteredStand) {
                        builder.setMessage(R.string.txt_Kassaschluss_diff_nok_positiv_msg);
                        // einnahmen (negativ)
                        diff = diff * -1;
                        finalBookingType = 111;
                    } else {
                        builder.setMessage(R.string.txt_Kassaschluss_diff_nok_negativ_msg);
                        // einnahmen (positiv)
                        finalBookingType = 10;
                    }
                    final float finalDiff = diff;

                    int bcKey;
                    // The OK label depends on whether the count was typed in or prefilled.
                    if (mStandEt.isEnabled()) {
                        bcKey = R.string.txt_Kassaschluss_diff_nok_positiv;
                    } else {
                        bcKey = R.string.txt_Kassaschluss_diff_nok_2_positiv;
                    }

                    final Authentication auth = Authentication.getInstance(mActivity.getApplicationContext());
                    builder.setPositiveButton(bcKey, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            String name = mActivity.getResources().getString(R.string.txt_Kassaschluss_diff_info);
                            // Only after a successful booking is the count stored encrypted and
                            // the field locked. Cash book users then get the cash book shortcut on
                            // the negative button; others finish the close. A failed booking only
                            // shows a toast and stores nothing.
                            if (KassenbuchFragment.createBookingInt(DB, mActivity, finalDiff, 0, name, finalBookingType, 0f)) {
                                Encryption encrypt = Encryption.getDefault("ENCRYPTION_KEY_PLACEHOLDER", "ENCRYPTION_SALT_PLACEHOLDER", new byte[16]);
                                String temp = encrypt.encryptOrNull(sollStandStr);
                                DB.setKonfigValue("sollStand", temp, null, null);

                                mStandEt.setEnabled(false);

                                if (auth.getAccessBoolean("u_per_kassenbuch")) {
                                    mDlg.getButton(AlertDialog.BUTTON_NEGATIVE).setText(R.string.txt_Kassaschluss_diff_neutral_negativ);
                                    mCancelButtonFunction = true;
                                } else {
                                    confirmCloseInt(finalEnteredStand, finalDiff);
                                }
                            } else {
                                ToastCompat.makeText(mActivity,
                                        mActivity.getResources().getString(R.string.txt_Toast_special_product_missing),
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    final float finalDiff1 = diff;
                    // Offered only with "u_per_kassenbuch". It stores the count without booking a
                    // difference, switches the main dialog's negative button to the cash book
                    // shortcut and opens the cash book at once.
                    if (auth.getAccessBoolean("u_per_kassenbuch")) {
                        builder.setNeutralButton(R.string.txt_Kassaschluss_diff_neutral_negativ, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Encryption encrypt = Encryption.getDefault("ENCRYPTION_KEY_PLACEHOLDER", "ENCRYPTION_SALT_PLACEHOLDER", new byte[16]);
                                String temp = encrypt.encryptOrNull(sollStandStr);
                                DB.setKonfigValue("sollStand", temp, null, null);

                                mStandEt.setEnabled(false);

                                if (auth.getAccessBoolean("u_per_kassenbuch")) {
                                    mDlg.getButton(AlertDialog.BUTTON_NEGATIVE).setText(R.string.txt_Kassaschluss_diff_neutral_negativ);
                                    mCancelButtonFunction = true;
                                } else {
                                    confirmCloseInt(finalEnteredStand, finalDiff1);
                                }

                                Intent i = new Intent(mActivity, Kassenbuch.class);
                                i.putExtra("db_lock", mActivity.mLockDB);
                                mActivity.startActivity(i);
                            }
                        });
                    }
                    builder.setNegativeButton(R.string.txt_Kassaschluss_diff_nok_negativ, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();

                    // The main dialog stays open behind the warning, so the user can still correct
                    // the count after choosing its negative button.
                    closeDlg = false;
                } else {
                    // Reached with a difference of at most 0.01, or in incognito mode with any
                    // difference. A confirmation is asked when the count was typed in, or when an
                    // incognito difference above 0.01 exists that the user cannot see.
                    if (mStandEt.isEnabled() || (d > 0.01 && mCashBookIncognito)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.MyAlertDialogTheme);
                        builder.setCancelable(false);

                        builder.setTitle(R.string.txt_Kassaschluss_Warnung);
                        builder.setMessage(R.string.txt_Kassaschluss_diff_ok_msg);
                        final float finalDiff = d;
                        builder.setPositiveButton(R.string.txt_Kassaschluss_diff_ok_positiv,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The incognito difference is booked with the same sign
                                        // rule as the warning path before closing; the booked
                                        // amount is passed on to confirmCloseInt.
                                        if (finalDiff > 0.01 && mCashBookIncognito) {
                                            float booking;
                                            int bookingType;
                                            // add booking of incognito mode difference to cashbook first

                                            if (sollStand > finalEnteredStand) {
                                                // einnahmen (negativ)
                                                booking = finalDiff * -1;
                                                bookingType = 111;
                                            } else {
                                                // einnahmen (positiv)
                                                booking = finalDiff;
                                                bookingType = 10;
                                            }

                                            String name = mActivity.getResources().getString(R.string.txt_Kassaschluss_diff_info);
                                            if (KassenbuchFragment.createBookingInt(DB, mActivity, booking, 0, name, bookingType, 0f)) {
                                                Encryption encrypt = Encryption.getDefault("ENCRYPTION_KEY_PLACEHOLDER", "ENCRYPTION_SALT_PLACEHOLDER", new byte[16]);
                                                String temp = encrypt.encryptOrNull(sollStandStr);
                                                DB.setKonfigValue("sollStand", temp, null, null);

                                                mStandEt.setEnabled(false);

                                                confirmCloseInt(finalEnteredStand, booking);
                                            } else {
                                                ToastCompat.makeText(mActivity,
                                                        mActivity.getResources().getString(R.string.txt_Toast_special_product_missing),
                                                        Toast.LENGTH_LONG).show();
                                            }
                                        } else {
                                            // No difference to book: store the count, lock the
                                            // field and close with 0f.
                                            Encryption encrypt = Encryption.getDefault("ENCRYPTION_KEY_PLACEHOLDER", "ENCRYPTION_SALT_PLACEHOLDER", new byte[16]);
                                            String temp = encrypt.encryptOrNull(sollStandStr);
                                            DB.setKonfigValue("sollStand", temp, null, null);

                                            mStandEt.setEnabled(false);
                                            confirmCloseInt(finalEnteredStand, 0f);
                                        }
                                    }
                                });
                        builder.setNegativeButton(R.string.txt_Kassaschluss_diff_ok_negativ,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.create().show();

                        // The confirmation's OK finishes the close, so the main dialog must not
                        // dismiss yet.
                        return false;
                    } else {
                        // A prefilled count matching the total needs no question: it is stored and
                        // the method falls through to confirmClose(null) with closeDlg still true.
                        Encryption encrypt = Encryption.getDefault("ENCRYPTION_KEY_PLACEHOLDER", "ENCRYPTION_SALT_PLACEHOLDER", new byte[16]);
                        String temp = encrypt.encryptOrNull(sollStandStr);
                        DB.setKonfigValue("sollStand", temp, null, null);

                        mStandEt.setEnabled(false);
                    }
                }
            } else {
                // Text that passed the validator but does not parse as a float is rejected here.
                ToastCompat.makeText(mActivity, R.string.txt_Kassaschluss_et_error, Toast.LENGTH_SHORT).show();
                closeDlg = false;
            }
        }

        if (closeDlg) {
            confirmClose(null);
        }
        return closeDlg;
    }

    /**
     * endStand must be non-null, since it is unboxed for the negation; callers pass the parsed
     * count. With cash book reset on, the negated count is booked with type 106. Example: count
     * 350 books -350, and on success the encrypted "0" replaces the stored start value. Without
     * reset, theoreticalStand is dropped and the print gets null.
     */
    private void confirmCloseInt(Float endStand, Float theoreticalStand) {
        FileLogger.d(TAG, "confirmCloseInt(), endStand: " + endStand);
        if (mCashBookReset) {
            String name = mActivity.getResources().getString(R.string.txt_Kassaschluss_auto_diff_info);
            if (!KassenbuchFragment.createBookingInt(DB, mActivity, endStand * -1, 0, name,
                    106, 0f)) {
                ToastCompat.makeText(mActivity,
                        mActivity.getResources().getString(R.string.txt_Toast_special_product_missing),
                        Toast.LENGTH_LONG).show();
            } else {
                Encryption encrypt = Encryption.getDefault("ENCRYPTION_KEY_PLACEHOLDER", "ENCRYPTION_SALT_PLACEHOLDER", new byte[16]);
                String temp = encrypt.encryptOrNull("0");
                DB.setKonfigValue("sollStand", temp, null, null);
            }
        } else {
            theoreticalStand = null;
        }
        confirmClose(theoreticalStand);
    }

    /**
     * Fixes the print options at this moment: the checkbox states when the user has permission or
     * the report is unrestricted, otherwise all false. It then shows the print dialog, whose
     * confirmation prints the Z report and leads on to logout.
     */
    private void confirmClose(final Float theoreticalStand) {
        Context context = mActivity.getApplicationContext();
        mActivity.getSupportFragmentManager();

        final boolean printKassestand;
        final boolean productDetails;
        final boolean productDetailsDetails;
        final boolean detailSingleUser;
        final boolean productGroupDetails;
        final boolean cashBookDetails;

        ConfigFile configFile = ConfigFile.getInstance(context);
        boolean restrict = configFile.getBooleanValue("restrictCashReport");
        Authentication.getInstance(context);
        if (mPermission || !restrict) {
            printKassestand = mEnabledCb.isChecked();
            productDetails = mProduktDetailCb.isChecked();
            productDetailsDetails = mProduktDetailDetailCb.isChecked();
            detailSingleUser = mSingleUserCb.isChecked();
            productGroupDetails = mProduktGruppenCb.isChecked();
            cashBookDetails = mCashbookCb.isChecked();
        } else {
            printKassestand = false;
            productDetails = false;
            productDetailsDetails = false;
            detailSingleUser = false;
            productGroupDetails = false;
            cashBookDetails = false;
        }

        boolean multiple;

        //
        // Mehrere Drucker vorhanden?
        //
        if (Datenbankzugriff.printerCount > 1) {
            multiple = true;
        } else {
            multiple = false;
        }

        final PrintDialog printDlg = PrintDialog.newInstance(mActivity, multiple, false);
        printDlg.showZusammenfassung(false);

        printDlg.setOnDlgConfirmListener(new OnDlgConfirmListener() {
            @Override
            public void onDlgConfirm(String tag, Bundle args) {
                // Prints only when the print dialog itself confirmed with arguments. Other
                // confirmations skip printing but still save the options and open the logout
                // dialog.
                if (args != null && tag.equals("PrintDialog")) {
                    long printerId = args.getLong("printer_arg");
                    // Without a valid printer id the print dialog is removed and the method
                    // returns before the options are saved or logout is shown.
                    if (printerId <= 0) {
                        ToastCompat.makeText(mActivity, R.string.txt_Toast_print_stand_error_2,
                                Toast.LENGTH_SHORT).show();
                        dismissDlg("PrintDialog", mActivity);
                        return;
                    }
                    //
                    // Drucken
                    //
                    DB.printZwischenStand(printerId, 0, null, null,
                            productDetails, productDetailsDetails, cashBookDetails, false, productGroupDetails,
                            mPermission && detailSingleUser, CZwischenStandInfo.XZType.Z_BON, printKassestand,
                            null, null, theoreticalStand);
                }

                //
                // Status speichern für nächstes mal
                //
                setBooleanPref(mActivity, "printKassenstand", mEnabledCb.isChecked());
                // The live checkbox states are saved even when restriction forced printing off, so
                // the next close starts from what the user last saw.
                setBooleanPref(mActivity, "productDetails", mProduktDetailCb.isChecked());
                setBooleanPref(mActivity, "productDetailsDetails", mProduktDetailDetailCb.isChecked());
                setBooleanPref(mActivity, "productgroupDetails", mProduktGruppenCb.isChecked());
                // Saved only with permission, so a user without it cannot overwrite another user's
                // single-user choice.
                if (mPermission) {
                    setBooleanPref(mActivity, "singleUserDetails", mSingleUserCb.isChecked());
                }
                // Matches the read in kassaschlussDlg, which uses this key only while the cash
                // book is enabled.
                if (OdooLogin.getCashBookEnabled(mActivity.getApplicationContext())) {
                    setBooleanPref(mActivity, "cashbookDetails", mCashbookCb.isChecked());
                }

                // Logout follows the printed Z report and is shown under its own tag.
                AbmeldenDialog abmeldenDlg = AbmeldenDialog.newInstance(true, false);
                showDlg(abmeldenDlg, "AbmeldenDialog", null);
            }
        });

        showDlg(printDlg, "PrintDialog", null);
    }

    /**
     * Removes any fragment already shown under the tag, applies the arguments if given and shows
     * the new dialog. Returns false when an exception, for example a show after the state was
     * saved, is caught and logged.
     */
    private boolean showDlg(final DialogFragment newDlg, final String tag, Bundle args) {
        try {
            FileLogger.d(TAG, "showDlg(), Tag: " + tag);
            final FragmentManager ft = mActivity.getSupportFragmentManager();
            Fragment prev = ft.findFragmentByTag(tag);
            if (prev != null) {
                FileLogger.d(TAG, "showDlg(), remove old");
                FragmentTransaction removeFt = ft.beginTransaction();
                removeFt.remove(prev);
                removeFt.commitAllowingStateLoss();
            }

            if (args != null) {
                newDlg.setArguments(args);
            }

            // show commits its own transaction, separate from the removal above.
            newDlg.show(ft, tag);
            return true;
        } catch (Exception ex) {
            FileLogger.e(TAG, ex);
        }
        return false;
    }

    /**
     * Reads a flag from the default shared preferences; exceptions are swallowed.
     */
    private static boolean getBooleanPref(final Activity mActivity,
                                          final String key, final boolean defaultValue) {
        boolean ret = true;
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity.getApplicationContext());
            ret = prefs.getBoolean(key, defaultValue);
        } catch (Exception ex) {
        }
        return ret;
    }

    /**
     * commit writes synchronously; its result and any exception are ignored.
     */
    private static void setBooleanPref(final Activity mActivity,
                                       final String key, final boolean value) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity.getApplicationContext());
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(key, value);
            editor.commit();
        } catch (Exception ex) {
        }
    }
}
