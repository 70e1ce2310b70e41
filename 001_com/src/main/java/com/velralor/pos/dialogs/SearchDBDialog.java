/*
 * Shows a dialog the user cannot dismiss with back or outside touches. It searches the external
 * micropos database folder in the background for pos database files, picks the newest one by the
 * timestamp in its file name, and collects the highest rechnungen, bons and zwischenstand sequence
 * numbers from those files or from the service-state database. onCreateDialog starts a static
 * SearchDBTask, or re-attaches one that is still running after the retained fragment is rebuilt.
 * The task's onPostExecute stores its result in mLatestDB and calls reflectState, which fills the
 * number fields and enables buttons based on unpaid rows, the pref_CashClose preference and cloud
 * support. Button presses end in taskFinished, which reports a Bundle to the host activity and
 * dismisses; the screen orientation stays locked from onCreate until then.
 */
package com.velralor.pos.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.andreabaccega.widget.FormEditText;
import com.branovex.core.account.OdooLogin;
import com.velralor.advancedasyncTtask.async.AdvancedAsyncTask;
import com.velralor.loggerlib.FileLogger;
import com.velralor.pos.R;
import com.velralor.pos.application.orderup;
import com.velralor.pos.common.CDBInitValues;
import com.velralor.pos.common.CDBNameInfo;
import com.velralor.pos.common.CFileInfo;
import com.velralor.pos.common.ConfigFile;
import com.velralor.pos.common.OrientationLockHelper;
import com.velralor.pos.common.VariantHelper;
import com.velralor.pos.validator.MinMaxPriceValidator;
import com.velralor.shareddb.smartorderservice.ServiceStatesDBOpenHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import me.drakeet.support.toast.ToastCompat;

public class SearchDBDialog extends DialogFragment {
    public static final String TAG = "SearchDBDialog";

    /**
     * Result states sent under BUNDLE_STATE. mState switches between STATE_STARTEN and
     * STATE_OEFFNEN in setDBName and decides what the positive button does in startInt.
     */
    public static final int STATE_STARTEN = 1;
    public static final int STATE_OEFFNEN = 2;
    public static final int STATE_CANCEL = 3;
    public static final int STATE_BEARBEITEN =4;

    /**
     * Keys of the Bundle that taskFinished hands to the listener. Apart from BUNDLE_STATE, they
     * are only filled when a search result with init values exists.
     */
    public static final String BUNDLE_STATE = "state";
    public static final String BUNDLE_DBNAME = "dbname";
    public static final String BUNDLE_DBDATE = "dbDate";
    public static final String BUNDLE_LOCK_DB = "lockDB";
    public static final String BUNDLE_COPY_LAST_DB_ORDER = "copyLastDBOrder";
    public static final String BUNDLE_SKIP_ID_SYNC = "skipIdSync";

    /**
     * Tag passed as the first argument of onDialogClick, so the host activity can tell this
     * dialog's result apart from other dialogs'.
     */
    public static final int TAG_INT = 3030;

    private OnDialogClickListener mListener;
    private int mState;
    private boolean mCloudEnabled;


    private RelativeLayout progressLay;
    private RelativeLayout dbLay;
    private TextView dbNameTv;
    private FormEditText rechnungEv;
    private FormEditText bonsEv;
    private ImageButton dbBt;

    /**
     * Result of the last search, set by SearchDBTask.onPostExecute. It stays null until the task
     * finishes, or if the database folder could not be listed.
     */
    private CDBNameInfo mLatestDB;
    private boolean mLockDB = false;
    /**
     * Set as a side effect of checkUnBezahlt to whether the checked file has unpaid rows, and
     * forwarded as BUNDLE_COPY_LAST_DB_ORDER.
     */
    private boolean mCopyLastDBOrder = false;

    /**
     * Static so the background task can reach the activity's context without holding the fragment.
     * It is replaced in onAttach and cleared in onDetach, so get() calls made after detaching
     * would fail.
     */
    private static WeakReference< Activity > mActivity;
    /**
     * Static so a running search survives the fragment's views being rebuilt; onCreateDialog
     * re-points it with setFragment instead of starting a second search. It is reset to null only
     * in taskFinished.
     */
    private static SearchDBTask mTask;
    /**
     * Becomes true in onPostExecute; reflectState enables the positive button only once the search
     * has ended.
     */
    private boolean taskfinished = false;

    private FormEditText cashbookEv;

    /**
     * True when the cash book start value must be entered before a new database is started;
     * decided in onCreateDialog from the pref_CashbookForceInit preference and the cash book login
     * setting.
     */
    private boolean mForceInit;

    public SearchDBDialog() {
        super();
    }


    public static SearchDBDialog newInstance() {
        FileLogger.d(TAG, "newInstance()");

        SearchDBDialog fragement = new SearchDBDialog();


        return fragement;
    }

    /**
     * Casts the host to OnDialogClickListener. A host without it fails here immediately with a
     * ClassCastException instead of later at the first button press.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            mListener = (OnDialogClickListener) activity;
            mActivity = new WeakReference(activity);
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement NoticeDialogListener");
        }
    }

    /**
     * Drops the listener and the static activity reference so a detached activity is not kept
     * alive by this class.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        mListener = null;
        mActivity = null;
    }

    @Override
    public void onDestroyView() {
        FileLogger.d(TAG, "onDestroyView()");
        // With a retained instance, the dialog's dismiss listener would call back into the
        // fragment when the view is torn down on a configuration change and remove it. Clearing
        // the listener first keeps the fragment and its running task alive.
        if (getDialog() != null && getRetainInstance()) {
             getDialog().setOnDismissListener(null);
        }
        super.onDestroyView();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FileLogger.d(TAG, "onCreate()");
        // Keeps this fragment instance, with mLatestDB and its other fields, across configuration
        // changes. The orientation lock set here is released in taskFinished.
        setRetainInstance(true);
        OrientationLockHelper.doOrientationLock(mActivity.get(), true);
    }


    /**
     * Ends the dialog for every button and for cancel. The rechnung and bons fields are parsed as
     * longs and written back into mLatestDB.mInitValues. Text that does not parse, such as an
     * empty field or "12a", leaves the searched value unchanged. skipIdSync is true only when the
     * start comes through the long-press password path.
     */
    private void taskFinished(int state, boolean skipIdSync) {
        FileLogger.d(TAG, "taskFinished()");


        String rechnung =  rechnungEv.getText().toString();
        String bons = bonsEv.getText().toString();

        Bundle bundle = new Bundle();

        if (mLatestDB != null && mLatestDB.mInitValues != null) {

            try {
                mLatestDB.mInitValues.rechnungsNummer = Long.valueOf(rechnung);
            }  catch (NumberFormatException e) {
                //ignore
            }

            try {
                mLatestDB.mInitValues.bonsNummer = Long.valueOf(bons);
            }  catch (NumberFormatException e) {
                //ignore
            }

            bundle.putSerializable("init_values", mLatestDB.mInitValues);
            bundle.putString(BUNDLE_DBNAME, mLatestDB.latestDBFileName);
            bundle.putLong(BUNDLE_DBDATE, mLatestDB.DBDate.getTime());
            bundle.putBoolean(BUNDLE_LOCK_DB, mLockDB);
            bundle.putBoolean(BUNDLE_COPY_LAST_DB_ORDER, mCopyLastDBOrder);
            bundle.putBoolean(BUNDLE_SKIP_ID_SYNC, skipIdSync);
        }

        // The state is always sent, even without a search result. A cancel before the search ends
        // therefore reaches the listener with only BUNDLE_STATE set.
        bundle.putInt(BUNDLE_STATE, state);
        mListener.onDialogClick(TAG_INT, true, bundle);

        // The listener is cleared after its single call. A running search is cancelled and the
        // static task reset, so a later dialog starts a fresh search instead of resuming this one.
        mListener = null;
        if (mTask != null) {
            mTask.cancel();
            FileLogger.d(TAG, "cancel Task");
        }
        mTask = null;
        OrientationLockHelper.doOrientationLock(mActivity.get(), false);
        dismiss();

    }

    @Override
    public void onCancel(DialogInterface dialog) {
        FileLogger.d(TAG,"onCancel()");

        taskFinished(STATE_CANCEL, false);

        super.onCancel(dialog);
    }

    /**
     * Moves the dialog from the progress view to the result view and sets the buttons.
     * doStartNewTAsk is true from onStart and false from onPostExecute. Any exception, for example
     * from views or an activity that went away meanwhile, is swallowed so a late task result
     * cannot crash the UI.
     */
    private void reflectState(boolean doStartNewTAsk) {
        try {
            AlertDialog alertDlg = (AlertDialog) getDialog();
            Button     posBt = null;
            Button     neutrBt = null;
            if (alertDlg != null) {
                posBt = (Button) alertDlg.getButton(Dialog.BUTTON_POSITIVE);
                neutrBt = (Button) alertDlg.getButton(Dialog.BUTTON_NEUTRAL);

            }


            if (mLatestDB != null) {

                // This call also updates mCopyLastDBOrder as a side effect, so it runs before any
                // branch below reads the result.
                boolean dbHasUnbezahlt = checkUnBezahlt(alertDlg.getContext(), mLatestDB.latestDBFileName);

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity.get().getApplicationContext());
                boolean prefCashClose = prefs.getBoolean("pref_CashClose", true);

                FileLogger.d(TAG,"prefCashClose: " + prefCashClose);

                // Three cases. With pref_CashClose set, unpaid rows disable file selection while
                // the file name is still shown. pref_CashClose without unpaid rows, or no cloud
                // support, allows selection when a file was found. The last branch is reached only
                // when pref_CashClose is off and cloud support is on.
                if (prefCashClose && dbHasUnbezahlt) {
                    dbBt.setEnabled(false);
                    setDBName(mLatestDB.DBDate, mLatestDB.latestDBFileName, mLockDB, true);
                } else if ((!dbHasUnbezahlt && prefCashClose) || !mCloudEnabled) {
                    setDBName(mLatestDB.DBDate, mLatestDB.latestDBFileName, mLockDB, true);

                    if (mLatestDB.latestDBFileName.length() > 0 )
                        dbBt.setEnabled(true);
                    else
                        dbBt.setEnabled(false);
                } else {

                    // Here the database is opened rather than a new one started. The date is
                    // parsed again from the file name; if fileCheck fails, date 0 makes setDBName
                    // show the new-database entry and switch the button back to starting.
                    posBt.setText(R.string.txt_search_db_bt_positive_oeffnen);

                    CFileInfo file =  fileCheck(mLatestDB.latestDBFileName);
                    setDBName( new Date(file != null ? file.mDate : 0), mLatestDB.latestDBFileName, mLockDB, true );
                    if (dbHasUnbezahlt) {
                        ToastCompat.makeText(getActivity(), R.string.txt_search_db_toast_unbezahlt_oeffnen, Toast.LENGTH_LONG).show();
                    } else {
                        ToastCompat.makeText(getActivity(), R.string.txt_search_db_toast_cash_close_oeffnen, Toast.LENGTH_LONG).show();
                    }


                    dbBt.setEnabled(false);
                }

                // This overrides every earlier dbBt setting whenever cloud support is on.
                if(mCloudEnabled) {

                    // db file selection is disabled in cloud mode
                    dbBt.setEnabled(false);

                }

                // An empty file name means the search found no matching file. In cloud mode the
                // positive button then stays enabled, because a new database is started instead.
                if (mLatestDB.latestDBFileName.length() > 0) {
                    if (posBt != null) {
                        posBt.setEnabled(true);
                    }

                    if (neutrBt != null) {
                        if (!mCloudEnabled) {
                            neutrBt.setEnabled(true);
                        }
                    }
                } else {
                    if (!mCloudEnabled) {
                        if (posBt != null) {
                            posBt.setEnabled(false);
                        }
                    }
                }


                // The neutral button, which sends STATE_BEARBEITEN, is blocked while the found
                // file still has unpaid rows.
                if (dbHasUnbezahlt) {
                    if (neutrBt != null) {
                        neutrBt.setEnabled(false);
                        ToastCompat.makeText(getActivity(), R.string.txt_search_db_toast_unbezahlt, Toast.LENGTH_LONG).show();
                    }
                } else {
                    if (neutrBt != null) {
                        neutrBt.setEnabled(true);
                    }
                }

                // Shows the searched numbers so the user can correct them; taskFinished reads
                // these fields back before reporting.
                if (mLatestDB.mInitValues != null) {
                    rechnungEv.setText(String.valueOf(mLatestDB.mInitValues.rechnungsNummer));
                    bonsEv.setText(String.valueOf(mLatestDB.mInitValues.bonsNummer));
                }


            } else {
                if (posBt != null) {
                    if (!mCloudEnabled) {
                        posBt.setEnabled(false);
                    }
                }

                ServiceStatesDBOpenHelper dbHelper = ServiceStatesDBOpenHelper.getinstance(alertDlg.getContext());

                long rechnung = dbHelper.getSeq("rechnungen");
                long bons = dbHelper.getSeq("bons");

                if (rechnung > 0) {
                    rechnungEv.setText(String.valueOf(rechnung));
                } else {
                    rechnungEv.setText("0");
                }

                if (bons > 0) {
                    bonsEv.setText(String.valueOf(bons));
                } else {
                    bonsEv.setText("0");
                }

                dbBt.setEnabled(false);

                // While a search is still running, the name text is left alone; only a finished
                // search with no result shows the empty-database text.
                if (!doStartNewTAsk) {

                    dbNameTv.setText(mActivity.get().getResources().getText(R.string.txt_search_dlg_db_void_txt));
                }
            }

            progressLay.setVisibility(View.GONE);
            dbLay.setVisibility(View.VISIBLE);

            if (posBt != null) {
                if (doStartNewTAsk) {
                    // there is a running search task, disable positive button
                    posBt.setEnabled(false);

                } else {
                    if (taskfinished) {

                        posBt.setEnabled(true);

                    }
                }
            }
        } catch(Exception e) {
            // something has changed meanwhile, so do nothing with UI
        }
    }

    /**
     * Counts rows of bestellungen_produkte with bp_bezahlt = 0 in the given file, opened
     * read-only. If the new-database label is passed, the last found file is checked instead. A
     * missing file or a failed query is logged and counts as no unpaid rows. The result is also
     * stored in mCopyLastDBOrder.
     */
    private boolean checkUnBezahlt(Context context, String fileName) {
        boolean unbezahlt = false;
        if (((String) getResources().getText(R.string.txt_select_db_new_DB_Entry)).equals(fileName)) {
            fileName = mLatestDB.latestDBFileName;
        }
        // Same folder that SearchDBTask lists: external path, then /micropos/, then
        // ORDERUP_DB_PATH, then the file name.
        String micropos_path = VariantHelper.getExternalPath(context) +
                "/micropos/" + orderup.ORDERUP_DB_PATH + '/';
        String dbpath = micropos_path + fileName;

        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(dbpath, null, SQLiteDatabase.OPEN_READONLY);

            String sql = "SELECT COUNT(*) FROM bestellungen_produkte WHERE bestellungen_produkte.bp_bezahlt=0";
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                if (cursor.getInt(0) > 0) {
                    unbezahlt = true;
                }
            }

            cursor.close();

        } catch(Exception e) {
            FileLogger.e(TAG, e);
        } finally {
            if (db != null) {
                db.close();
            }
        }

        mCopyLastDBOrder = unbezahlt;

        return unbezahlt;
    }



    /**
     * Date 0 stands for starting a new database and shows the new-database label; any other date
     * is shown with a long date and short time format and means opening that file. mState only
     * changes when the dialog's positive button exists. mLockDB is stored even when the views are
     * not created yet.
     */
    public void setDBName(Date date, String fileName, boolean lockDB, boolean showUnbezahlt) {
        mLockDB = lockDB;

        if (dbNameTv != null) {
            DateFormat format = DateFormat.getDateTimeInstance(DateFormat.LONG,
                    DateFormat.SHORT);
            AlertDialog alertDlg = (AlertDialog) getDialog();

            String dbName = "";
            Button     posBt = null;
            if (alertDlg != null) {
                posBt = (Button) alertDlg.getButton(Dialog.BUTTON_POSITIVE);
            }

            if (date.getTime() == 0) {
                dbName = (String) getResources().getText(R.string.txt_select_db_new_DB_Entry);
                if (posBt != null) {
                    posBt.setText(R.string.txt_search_db_bt_positive_erstellen);
                    mState = STATE_STARTEN;
                }

                orderup.isCloudSupported(mActivity.get());


                // Callers that pass showUnbezahlt = false get the unpaid warning here;
                // reflectState passes true and shows its own toasts.
                if (!showUnbezahlt && checkUnBezahlt(alertDlg.getContext(), mLatestDB.latestDBFileName)) {

                    ToastCompat.makeText(getActivity(), R.string.txt_search_db_toast_unbezahlt, Toast.LENGTH_LONG).show();
                }

            } else {
                dbName = format.format(date);
                if (posBt != null) {
                    posBt.setText(R.string.txt_search_db_bt_positive_oeffnen);
                    mState = STATE_OEFFNEN;
                }
            }
            dbNameTv.setText(dbName);

            // Only names containing "pos.db" are written back into mLatestDB, so the new-database
            // label does not overwrite the remembered file name or date.
            if (mLatestDB != null && fileName.contains("pos.db")) {
                mLatestDB.latestDBFileName = fileName;
                mLatestDB.DBDate = date;
            }
        }
    }


    /**
     * Handles a positive press. Opening an existing file needs no check. A new database with a
     * required cash book value first validates and parses the field; on failure a toast is shown
     * and the dialog stays open. The forceInit argument is not the mForceInit field: it becomes
     * the skipIdSync flag of the result.
     */
    private void startInt(SharedPreferences prefs, boolean forceInit) {
        if (mState == STATE_OEFFNEN) {
            taskFinished(STATE_OEFFNEN, false);
        } else if (mForceInit) {
            // check if entry is a valid float:
            if (!cashbookEv.testValidity()) {
                ToastCompat.makeText(getActivity(), R.string.txt_search_dlg_cashbook_error_txt, Toast.LENGTH_LONG).show();
            } else {
                Float newTotal = null;
                try {
                    newTotal = Float.parseFloat(cashbookEv.getText().toString());
                } catch (Exception e) {
                }

                // The parsed value is committed synchronously to pref_CashbookForceInitValue
                // before the result is reported, so the listener can already read it.
                if (newTotal != null) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putFloat("pref_CashbookForceInitValue", newTotal);
                    editor.commit();
                    taskFinished(STATE_STARTEN, forceInit);
                } else {
                    ToastCompat.makeText(getActivity(), R.string.txt_search_dlg_cashbook_error_txt, Toast.LENGTH_LONG).show();
                }
            }


        } else {
            taskFinished(STATE_STARTEN, forceInit);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FileLogger.d(TAG, "onCreateDialog()");

        // Both the fragment and the builder are made non-cancelable, so the dialog ends only
        // through its buttons.
        setCancelable(false);

        View dlgLayout = ((Activity) mActivity.get()).getLayoutInflater().inflate(R.layout.dialog_search_db, null);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mActivity.get());

        progressLay = (RelativeLayout) dlgLayout.findViewById(R.id.search_dlg_progress_lay);
        dbLay = (RelativeLayout) dlgLayout.findViewById(R.id.search_dlg_db_lay);

        dbNameTv = (TextView) dlgLayout.findViewById(R.id.search_dlg_db_txt);
        rechnungEv = (FormEditText)dlgLayout.findViewById(R.id.search_dlg_rechnung_eingabe);
        bonsEv = (FormEditText)dlgLayout.findViewById(R.id.search_dlg_bons_eingabe);
        dbBt = (ImageButton) dlgLayout.findViewById(R.id.search_dlg_db_bt);
        RelativeLayout cashbookLay = (RelativeLayout) dlgLayout.findViewById(R.id.search_dlg_cashbook_lay);
        this.cashbookEv =  (FormEditText)dlgLayout.findViewById(R.id.search_dlg_cashbook_eingabe);

        // Both the preference, which defaults to true, and the cash book setting from the login
        // must be on for the amount field to be required.
        if (sp.getBoolean("pref_CashbookForceInit", true) &&
                OdooLogin.getCashBookEnabled(getActivity().getApplicationContext())) {
            mForceInit = true;
        } else {
            mForceInit = false;
        }


        if (mForceInit) {
            cashbookLay.setVisibility(View.VISIBLE);
            cashbookEv.setEnabled(true);
            // validate the entered cash amount:
            cashbookEv.addValidator(new MinMaxPriceValidator(getActivity().getResources()
                    .getString(R.string.txt_Kassenbuch_dlg_validator), null, 0.0f));

            cashbookEv.requestFocus();


        } else {
            cashbookLay.setVisibility(View.GONE);
            cashbookEv.setEnabled(false);
        }

        // reset option: cashbook value is set to zero and hidden
        if (sp.getBoolean("pref_CashbookForceInitReset", false)) {
            cashbookLay.setVisibility(View.GONE);
            cashbookEv.setText("0");
        }

        dbBt.setVisibility(View.GONE);

        // Cloud support removes the neutral button and, in reflectState, file selection.
        if (orderup.isCloudSupported(getActivity())) {
            mCloudEnabled = true;
        } else {
            mCloudEnabled = false;
        }

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity.get(), R.style.MyAlertDialogTheme);
        builder.setView(dlgLayout);

        builder.setTitle(getResources().getText(R.string.txt_search_db_title));

        builder.setCancelable(false);
        // Null listeners here, with click handlers set in onShow, keep AlertDialog from dismissing
        // on every press. This lets startInt leave the dialog open when the cash book value is
        // invalid.
        builder.setPositiveButton(R.string.txt_search_db_bt_positive_erstellen, null);
        builder.setNegativeButton(R.string.txt_search_db_bt_negative, null);
        if (!mCloudEnabled) {
            builder.setNeutralButton(R.string.txt_search_db_bt_neutral, null);
        }

        // Every new dialog starts in STATE_STARTEN until setDBName finds a dated file.
        mState = STATE_STARTEN;


        // Create the AlertDialog object and return it
        AlertDialog dlg = builder.create();
        // Button handlers can only be attached once the dialog is shown, because the button views
        // do not exist earlier.
        dlg.setOnShowListener( new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button b = dlg.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startInt(sp, false);
                    }
                });

                // A long press opens a password dialog. Only a positive answer with the matching
                // tag starts with forceInit true, which taskFinished passes on as
                // BUNDLE_SKIP_ID_SYNC.
                b.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {

                        FragmentManager fm = getActivity().getFragmentManager();
                        SystemFunctionPWDDialog pwd = SystemFunctionPWDDialog.newInstance("7AjcWN", new OnDialogClickListener() {
                            @Override
                            public void onDialogClick(int tag, boolean positive, Bundle bundle) {
                                if (823731 == tag) {
                                    if (positive) {
                                        // start and skip the id sync
                                        startInt(sp, true);

                                    }
                                }
                            }
                        });

                        pwd.show(fm, "SystemFunctionPWDDialog");
                        return true;
                    }
                });


                // Despite the variable name, this is the negative button; it reports STATE_CANCEL.
                Button neutr = dlg.getButton(AlertDialog.BUTTON_NEGATIVE);
                neutr.setOnClickListener(new View.OnClickListener()  {
                    @Override
                    public void onClick(View v) {

                        taskFinished(STATE_CANCEL, false);
                    }
                });
                if (!mCloudEnabled) {
                    neutr = dlg.getButton(AlertDialog.BUTTON_NEUTRAL);
                    if (neutr != null) {
                        neutr.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                taskFinished(STATE_BEARBEITEN, false);
                            }
                        });
                    }
                }
            }
        });


        // A task still left from an earlier view of this retained fragment is re-attached so its
        // result reaches the current views; otherwise the progress view is shown and a new search
        // is started.
        if (mTask == null) {
            FileLogger.d(TAG, "onCreateDialog() create new Task");


            progressLay.setVisibility(View.VISIBLE);
            dbLay.setVisibility(View.GONE);
            dbBt.setEnabled(false);

            mTask = new SearchDBTask();
            mTask.setFragment(this);
            mTask.execute();
        } else {
            FileLogger.d(TAG, "onCreateDialog() resume old Task");
            mTask.setFragment(this);
        }

        return dlg;
    }

    /**
     * On small or normal screens in landscape, the dialog window is widened to 95% of the display
     * width. For example, a display 1280 pixels wide gives a dialog 1216 pixels wide; the cast to
     * int truncates any fraction.
     */
    private void adjustDlg(Dialog dlg) {

        // small and normal screens in landscape use 95% of screen width
        Configuration config = getResources().getConfiguration();
        DisplayMetrics metrics = new DisplayMetrics();

        mActivity.get().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // SCREENLAYOUT_SIZE_MASK keeps only the size bits of screenLayout.
        int screenSize = config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        boolean isSmallScreen = (screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL
                || screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL);

        int landscape = Configuration.ORIENTATION_LANDSCAPE;
        boolean isLandscape = (config.orientation == landscape);

        if (isSmallScreen && isLandscape) {

            double scalefactor = 0.95;

            double desiredWidth = metrics.widthPixels * scalefactor;


            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dlg.getWindow().getAttributes());
            lp.width = (int) (desiredWidth);
            dlg.getWindow().setAttributes(lp);

        }
    }

    @Override
    public void onStart() {
        FileLogger.d(TAG,"onStart()");
        super.onStart() ;
        adjustDlg((AlertDialog) getDialog());

        // Moving focus to the database layout keeps the number fields from taking focus first when
        // the dialog appears.
        dbLay.setFocusable(true);
        dbLay.setFocusableInTouchMode(true);
        dbLay.requestFocus();

        reflectState(true);
    }

    /**
     * Wraps fileCheckInt. A null date makes date.getTime() throw, which is caught here, so any
     * name that does not qualify yields null and is skipped by the caller.
     */
    private static CFileInfo fileCheck(String file) {
        CFileInfo fileInfo = null;
        try {
            Date date = fileCheckInt(file);
            fileInfo = new CFileInfo(date.getTime(), file);
        } catch(Exception e) {
            //ignore
        }

        return fileInfo;
    }

    /**
     * Accepts only names that contain both "db" and "pos" but none of "journal", "wal", "shm" or
     * "demo", which excludes SQLite side files and demo databases. The part before the first "__"
     * must parse as yyyy-MM-dd_HH-mm-ss. A name without "__", or with an unparsable prefix,
     * returns null.
     */
    public static Date fileCheckInt(String file) {
        int index;


        if (file.contains("db")) {
            if (file.contains("pos")) {
                if (!file.contains("journal")) {
                    if (!file.contains("wal")) {
                        if (!file.contains("shm")) {
                            if (!file.contains("demo")) {
                                index = file.indexOf("__", 0);
                                if (index != -1) {
                                    String dateStr = file.substring(0, index);


                                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
                                    Date result = null;

                                    try {
                                        result = format.parse(dateStr);
                                    } catch (Exception e) {
                                        // do nothing
                                    }

                                    return result;
                                }
                            }
                        }
                    }
                }
            }
        }

        return null;
    }


    /**
     * Runs the file search off the main thread. It reaches the activity through the static
     * mActivity and the fragment through mFragment, which setFragment updates whenever the dialog
     * view is rebuilt.
     */
    public static class SearchDBTask extends AdvancedAsyncTask<Void, Void, CDBNameInfo> {
        private SearchDBDialog mFragment;

        void setFragment(SearchDBDialog fragment) {
            mFragment = fragment;
        }

        @Override
        protected CDBNameInfo doInBackground(Void param) {
            FileLogger.d(TAG, "SearchDBTask doInBackground()");

            Context context = mActivity.get().getApplicationContext();
            String latestDBFile = null;
            String latestBonsDBFile = null;
            String latestRechnungDBFile = null;

            Date latest = new Date(0);

            Date latestBons = new Date(0);
            Date latestRechnung = new Date(0);
            CDBInitValues initValues = new CDBInitValues();


            ServiceStatesDBOpenHelper dbHelper = ServiceStatesDBOpenHelper.getinstance(context);
            // Sequence numbers kept in the service-state database. They preload initValues only
            // when all three are positive, and they are the fallback for any value still 0 after
            // the file scan.
            long rechnungsNummerFromService = dbHelper.getSeq("rechnungen");
            long bonsNummerFromService = dbHelper.getSeq("bons");
            long latestZwischenstandFromService = dbHelper.getSeq("zwischenstand");
            // use the sequence numbers from the service db if all of them are available
            if (latestZwischenstandFromService > 0 && rechnungsNummerFromService > 0
                    && bonsNummerFromService > 0) {
                // there are service info available
                initValues.bonsNummer = bonsNummerFromService;
                initValues.rechnungsNummer = rechnungsNummerFromService;
                initValues.zwischenstandNummer = latestZwischenstandFromService;
            }

            ConfigFile configfile = ConfigFile.getInstance(mFragment.getActivity().getApplicationContext());
            configfile.getBooleanValue("forceSequenceNumberSearch");


            // read the list of files:
            List<CFileInfo> files = new ArrayList();
            long start = System.currentTimeMillis();
            FileLogger.d(TAG, "filelist begin");

            // A null list, for example when the folder does not exist, ends the search with a null
            // result; reflectState then shows the service sequence numbers.
            File f = new File(VariantHelper.getExternalPath(mFragment.getActivity().getApplicationContext()), "micropos/" + orderup.ORDERUP_DB_PATH);
            String[] list = f.list();

            if (list == null) {
                return null;
            }

            for (String item : list) {
                CFileInfo fileInfo = fileCheck(item);
                if (fileInfo != null) {
                    files.add(fileInfo);
                }
            }
            // Orders the files by CFileInfo's own ordering before the scan. The loop still
            // compares dates itself to find the newest file.
            Collections.sort(files);

            long end = System.currentTimeMillis() - start;

            FileLogger.d(TAG, "filelist end, time: " + end + "ms");

            start = System.currentTimeMillis();

            for (CFileInfo file : files) {
                // Cancellation from taskFinished is checked once per file, so a database that is
                // already open is finished first.
                if (isCancelled()) {
                    FileLogger.d(TAG, "Task canceled");
                    break;
                }
                String fileInfo = file.mName;


                Date date = new Date(file.mDate);

                if (date.getTime() > latest.getTime()) {
                    latest = date;
                    latestDBFile = fileInfo;
                }


                // open db read-only:
                SQLiteDatabase db = null;



                try {
                    db = SQLiteDatabase.openDatabase( VariantHelper.getExternalPath(context) + "/micropos/" + orderup.ORDERUP_DB_PATH + "/" + fileInfo, null, SQLiteDatabase.OPEN_READONLY);

                    // query db for latest rechnungsnr:
                    Cursor c = null;
                    // A file is queried for the maximum rechnungen_sequence only if it is newer
                    // than the file that last gave a positive value. The value is written into
                    // initValues even when it is 0, but only a positive value marks this file as
                    // the newest source.
                    if (date.getTime() > latestRechnung.getTime()) {
                        try {

                            c = db.rawQuery("SELECT MAX(rechnungen_sequence) FROM rechnungen", null);
                            if (c.moveToFirst()) {
                                initValues.rechnungsNummer = c.getLong(0);
                            }
                            c.close();

                            if (initValues.rechnungsNummer > 0) {
                                latestRechnung = date;
                                latestRechnungDBFile = fileInfo;
                            }

                        } catch (Exception e) {
                            FileLogger.e(TAG, e);
                        } finally {
                            if (c != null && !c.isClosed()) {
                                c.close();
                            }
                        }
                    }

                    // query db for latest bonsnr:
                    c = null;
                    if (date.getTime() > latestBons.getTime()) {
                        try {
                            c = db.rawQuery("SELECT MAX(bons_sequence) FROM bons", null);
                            if (c.moveToFirst()) {
                                initValues.bonsNummer = c.getLong(0);
                            }
                            c.close();

                            if (initValues.bonsNummer > 0) {
                                latestBons = date;
                                latestBonsDBFile = fileInfo;
                            }
                        } catch (Exception e) {
                            FileLogger.e(TAG, e);

                        } finally {
                            if (c != null && !c.isClosed()) {
                                c.close();
                            }
                        }
                    }
                    // zwischenstand is queried only until a positive value is found, so a value
                    // preloaded from the service database is never replaced by a file value.
                    if (initValues.zwischenstandNummer <= 0) {
                        // query db for latest zwischenstand:
                        c = null;
                        long zwischenstand = 0;

                        try {

                            c = db.rawQuery("SELECT MAX(zwischenstand_sequence) FROM zwischenstand", null);
                            if (c.moveToFirst()) {
                                zwischenstand = c.getLong(0);
                            }
                            c.close();

                            if (zwischenstand > 0) {
                                initValues.zwischenstandNummer = zwischenstand;
                            }

                        } catch (Exception e) {
                            FileLogger.e(TAG, e);
                        } finally {
                            if (c != null && !c.isClosed()) {
                                c.close();
                            }
                        }
                    }
                } catch (Exception e) {
                    FileLogger.e(TAG, e);
                    if (db != null) {
                        FileLogger.d(TAG, "DB problem, isDbLockedByCurrentThread: " + db.isDbLockedByCurrentThread());
                    }
                } finally {
                    if (db != null) {
                        db.close();
                    }
                }

                // The scan stops early once the newest file name and positive rechnung and bons
                // values from some file are all known.
                if (latestDBFile != null && latestRechnungDBFile != null && latestBonsDBFile != null) {
                    break;
                }

            }

            // free memory
            files.clear();

            // A value still 0 after the scan takes the service value, which itself may be 0 or
            // negative.
            if (initValues.bonsNummer == 0) {


                initValues.bonsNummer = bonsNummerFromService;

            }
  	        if (initValues.rechnungsNummer == 0) {

                initValues.rechnungsNummer = rechnungsNummerFromService;
            }
            if (initValues.zwischenstandNummer == 0) {

                initValues.zwischenstandNummer = latestZwischenstandFromService;
            }





            end = System.currentTimeMillis() - start;
            FileLogger.d(TAG, "search end, time: " + end + "ms");

            // Without any matching file, the result carries an empty name. reflectState treats
            // that as "no file found" and setDBName as starting a new database.
            if (latestDBFile != null) {
                return new CDBNameInfo(initValues, 0, latestDBFile, false);
            } else {
                return new CDBNameInfo(initValues, 0, "", false);
            }

        }


        @Override
        protected void onPostExecute(CDBNameInfo latestDB) {
            // mFragment is the instance set last, which is the one whose views are currently
            // shown. taskfinished is set before reflectState so the positive button can be
            // enabled.
            if (mFragment != null) {
                mFragment.mLatestDB = latestDB;
                mFragment.taskfinished = true;

                mFragment.reflectState(false);

                FileLogger.d(TAG, "onPostExecute()");
            } else {
                FileLogger.d(TAG, "onPostExecute()m mFragment = null");
            }
        }

        /**
         * Errors thrown in the background are only logged; onPostExecute is not invoked by this
         * method.
         */
        @Override
        protected void onBackgroundError(Exception e) {
            FileLogger.d(TAG, "onBackgroundError", e);
        }
    }
}
