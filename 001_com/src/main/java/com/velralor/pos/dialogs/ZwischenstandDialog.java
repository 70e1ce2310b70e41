/*
 * Lets the user print an intermediate X report for a chosen user, a range of database files and a
 * set of detail options on a chosen printer, or open the archive dialog with that printer.
 * newInstance must run first, because it fills the static activity reference that onCreateDialog,
 * the preference helpers and the background task all read. onCreateDialog builds the view and
 * restores checkbox states from the default SharedPreferences. With the report permission it also
 * starts or reuses the static SearchDBTask, whose result lands in the static mData and is shown by
 * setData in the from and to spinners. Printers come through a cursor loader into a single-choice
 * list, and checkbox states are written back on cancel, on each button and when state is saved.
 */
package com.velralor.pos.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.branovex.core.account.OdooLogin;
import com.velralor.advancedasyncTtask.async.AdvancedAsyncTask;
import com.velralor.loggerlib.FileLogger;
import com.velralor.pos.R;
import com.velralor.pos.authentication.Authentication;
import com.velralor.pos.common.CDBNameInfo;
import com.velralor.pos.common.CSearchDBFiles;
import com.velralor.pos.common.CZwischenStandInfo;
import com.velralor.pos.common.OrientationLockHelper;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.db.SimpleCursorLoader;
import com.velralor.pos.guihelper.MyFragmentActivity;
import com.velralor.pos.guihelper.MyFragmentActivityAuthentication;
import com.velralor.pos.guimenu.MyDialogFragment;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.ArrayList;

import me.drakeet.support.toast.ToastCompat;

/**
 * Dialog fragment that is also the callback for its own printer cursor loader; the static
 * mActivity, mData and mTask are shared by every instance.
 */
public class ZwischenstandDialog extends MyDialogFragment implements
        LoaderManager.LoaderCallbacks<Cursor> {
    public static final String TAG = "ZwischenstandDialog";
    public static final int TAG_INT = 9090;

    //Declare user, from and to selections
    private Spinner mSpUser;
    private Spinner mSpFrom;
    private Spinner mSpTo;

    /**
     * Loader id for the printer list; onDestroyView destroys the loader under the same id, so a
     * rebuilt activity does not hand back the old cursor.
     */
    private static final int LOADER_PRINTER_ID = 500;
    private ListView mPrinterList;
    /**
     * Maps the cursor column pr_name to the text1 view of each printer row.
     */
    private static final String[] mPrinterFrom = {"pr_name"};
    private static final int[] mPrinterTo = {R.id.text1};
    private SimpleCursorAdapter mPrinterAdapter;
    /**
     * Position of the printer row last clicked. It starts from the lastStandPrinter preference and
     * is written back only when the OK button prints.
     */
    private int mPrinterSelected;


    private ArrayAdapter<String> mAdapterFrom;
    private ArrayAdapter<String> mAdapterTo;
    private ArrayAdapter<String> mAdapterUser;
    private CheckBox mDetailCb;
    private CheckBox mProduktDetailCb;
    private CheckBox mProduktgruppenCb;
    private CheckBox mCashbookCb;
    private CheckBox mZusammenfassenCb;
    private CheckBox mSingleUserCb;
    /**
     * Spinner positions restored from saved state, or -1 for none; setData applies them once the
     * database list has arrived.
     */
    private int mSpFromSelection;
    private int mSpToSelection;
    // to save the current selected position
    private int mUserSelectionPos;
    /**
     * mPermission gates the range spinners, the user choice, the single-user option and the
     * archive button; mPermissionCashbook gates the cash book option.
     */
    private boolean mPermission;
    private boolean mPermissionCashbook;
    private View mView;
    private Datenbankzugriff DB;

    /**
     * Static so the static SearchDBTask can reach a context. newInstance sets it and every use
     * reads it through get(), so it must be set before the dialog is created.
     */
    private static WeakReference<MyFragmentActivity> mActivity;

    // a potential long running task needs to be static through activity status changes
    private static ArrayList<CDBNameInfo> mData;
    /**
     * Shared with later instances: onCreateDialog reuses a non-null task instead of starting a new
     * scan, and onDestroyView cancels and clears it together with mData.
     */
    private static SearchDBTask mTask;

    /**
     * Stores the activity in the static weak reference and hides the soft keyboard before the
     * dialog exists.
     */
    public static ZwischenstandDialog newInstance(MyFragmentActivity activity) {
        FileLogger.d(TAG, "newInstance()");
        mActivity = new WeakReference<>(activity);
        mActivity.get().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return new ZwischenstandDialog();
    }

    /**
     * Reads a flag from the default SharedPreferences. If that throws, for instance because the
     * activity reference is gone, it returns true rather than defaultValue.
     */
    private boolean getBooleanPref(String name, boolean defaultValue) {
        try {
            return PreferenceManager.getDefaultSharedPreferences(mActivity.get().getApplicationContext()).getBoolean(name, defaultValue);
        } catch (Exception ignored) {
        }
        return true;
    }

    /**
     * Writes with commit, so the value is on disk before the method returns; any failure is
     * swallowed.
     */
    private void setBooleanPref(String name, boolean value) {
        try {
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mActivity.get().getApplicationContext());
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putBoolean(name, value);
            editor.commit();
        } catch (Exception ignored) {
        }
    }


    /**
     * Persists the checkbox states. The cash book flag is stored only when the cash book feature
     * is on, and then as the permission combined with the box. The single-user flag is stored only
     * with the report permission, so users without these rights leave the saved values untouched.
     */
    private void savePrefsPermanant() {
        try {
            setBooleanPref("productDetails", mDetailCb.isChecked());
            setBooleanPref("productDetailsDetails", mProduktDetailCb.isChecked());
            setBooleanPref("productgroupDetails", mProduktgruppenCb.isChecked());
            if (OdooLogin.getCashBookEnabled(mActivity.get().getApplicationContext()))
                setBooleanPref("cashbookDetails", mPermissionCashbook && mCashbookCb.isChecked());
            if (mPermission)
                setBooleanPref("singleUserDetails", mSingleUserCb.isChecked());
        } catch (Exception e) {
            FileLogger.e(TAG, e);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Runs for back press and outside touch as well as for the dialog.cancel() calls in the
        // button handlers.
        savePrefsPermanant();
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Releases the orientation lock taken in onStart.
        OrientationLockHelper.doOrientationLock(getActivity(), false);
        super.onDismiss(dialog);
    }

    @Override
    public void onDestroyView() {
        FileLogger.d(TAG, "onDestroyView()");
        try {
            //When the Activity is rebuilt, each LoaderManager associated with it is also rebuilt,
            // with the cached data from the last Loader still inside it
            getActivity().getSupportLoaderManager().destroyLoader(LOADER_PRINTER_ID);

            // Detaching the adapter and swapping in a null cursor let the list view and the cursor
            // go.
            if (mPrinterList != null) {
                mPrinterList.setAdapter(null);
                mPrinterList = null;
            }
            if (mPrinterAdapter != null) {
                mPrinterAdapter.swapCursor(null);
                mPrinterAdapter = null;
            }


            if (mSpFrom != null) {
                mSpFrom.setOnItemSelectedListener(null);
                mSpFrom = null;
            }
            if (mSpTo != null) {
                mSpTo.setOnItemSelectedListener(null);
                mSpTo = null;
            }


            // Clearing the static list, and mTask below, makes the next onCreateDialog start a
            // fresh scan.
            mData = null;

        } catch (Exception ignore) {
        }

        try {
            // Cancels a scan that may still be running, and clearing the field keeps a later
            // instance from resuming it.
            mTask.cancel();
            mTask = null;
        } catch (Exception ignore) {
        }

        // For a retained instance, removing the dismiss listener keeps the view teardown from
        // dismissing the fragment itself.
        if (getDialog() != null && getRetainInstance())
            getDialog().setOnDismissListener(null);
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        FileLogger.d(TAG, "onStop()");
        // Tells the hosting activity the dialog is no longer showing; with a host of another type
        // the cast fails and the flag is skipped.
        try {
            ((MyFragmentActivityAuthentication) getActivity()).setDlgRunning(false);
        } catch (Exception ignore) {
        }
        super.onStop();
    }

    @Override
    public void onStart() {
        FileLogger.d(TAG, "onStart()");
        // Marks the dialog as running on the host; with a host of another type the cast fails and
        // the flag is skipped.
        try {
            ((MyFragmentActivityAuthentication) getActivity()).setDlgRunning(true);
        } catch (Exception ignore) {
        }

        super.onStart();

        AlertDialog dlg = (AlertDialog) getDialog();
        // Placed after super.onStart(), which shows the dialog, so that getButton below returns
        // the created buttons.
        adjustDlg(dlg);

        // The neutral button opens the archive and is enabled only with the report permission.
        Button mPositiveButton = dlg.getButton(DialogInterface.BUTTON_NEUTRAL);
        if (mPermission)
            mPositiveButton.setEnabled(true);
        else
            mPositiveButton.setEnabled(false);
        // The orientation stays locked while the dialog is up; onDismiss releases
        // it.
        OrientationLockHelper.doOrientationLock(getActivity(), true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FileLogger.d(TAG, "onCreateDialog()");

        // DB is kept for the button handlers and the printer loader.
        DB = Datenbankzugriff.getInstance(mActivity.get().getApplicationContext());
        // Column 1 of each user row is the name shown in the user spinner; the cursor is closed
        // once the names are copied.
        Cursor c = DB.getUsers(null);


        mAdapterUser = new ArrayAdapter<>(mActivity.get(), android.R.layout.simple_spinner_item);
        mAdapterFrom = new ArrayAdapter<>(mActivity.get(), android.R.layout.simple_spinner_item);
        mAdapterTo = new ArrayAdapter<>(mActivity.get(), android.R.layout.simple_spinner_item);

        mAdapterUser.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mAdapterFrom.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mAdapterTo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        Authentication auth = Authentication.getInstance(mActivity.get().getApplicationContext());

        mPermission = auth.getAccessBoolean("u_per_zwischenstand");
        mPermissionCashbook = auth.getAccessBoolean("u_per_kassenbuch");

        // Position 0 of the user spinner is this placeholder entry. Choosing it with the
        // permission prints for all users, with user id 0.
        String txt = (String) mActivity.get().getResources().getText(R.string.txt_zwischenstand_dialog_user);
        mAdapterUser.add(txt);

        if (c.moveToFirst()) {
            do {
                mAdapterUser.add(c.getString(1));
            }
            while (c.moveToNext());
        }
        c.close();

        LayoutInflater li;
        li = mActivity.get().getLayoutInflater();
        mView = li.inflate(R.layout.dialog_zwischenstand, null);

        View l = mView.findViewById(R.id.dlg_stand_lay_user);
        // The basic retail version hides the whole user row.
        if (OdooLogin.getBasicRetailVersion(mActivity.get().getApplicationContext()))
            l.setVisibility(View.GONE);
        else
            l.setVisibility(View.VISIBLE);

        mSpUser = mView.findViewById(R.id.dlg_stand_user_spinner);
        mSpFrom = mView.findViewById(R.id.dlg_stand_von_spinner);
        mSpTo = mView.findViewById(R.id.dlg_stand_bis_spinner);

        mSpUser.setAdapter(mAdapterUser);
        mSpFrom.setAdapter(mAdapterFrom);
        mSpTo.setAdapter(mAdapterTo);

        mDetailCb = mView.findViewById(R.id.dlg_stand_detail_cb);
        mProduktDetailCb = mView.findViewById(R.id.dlg_stand_produkt_detail_cb);
        mProduktgruppenCb = mView.findViewById(R.id.dlg_stand_produktgruppen_cb);
        mCashbookCb = mView.findViewById(R.id.dlg_stand_cashbook_cb);
        mZusammenfassenCb = mView.findViewById(R.id.dlg_stand_zusammenfassen_cb);
        mSingleUserCb = mView.findViewById(R.id.dlg_stand_single_user_cb);

        // This listener and the next keep product details dependent on details: checking product
        // details checks details, and unchecking details unchecks product details.
        mProduktDetailCb.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton ButtonView, boolean isChecked) {
                if (isChecked)
                    mDetailCb.setChecked(true);
            }
        });

        mDetailCb.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton ButtonView, boolean isChecked) {
                if (!isChecked)
                    mProduktDetailCb.setChecked(false);
            }
        });

        // A missing key means the spinner had no selection when state was saved; -1 tells setData
        // to leave that spinner alone.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("selectedFrom"))
                mSpFromSelection = savedInstanceState.getInt("selectedFrom");
            else
                mSpFromSelection = -1;

            if (savedInstanceState.containsKey("selectedTo"))
                mSpToSelection = savedInstanceState.getInt("selectedTo");
            else
                mSpToSelection = -1;
        } else {
            mSpFromSelection = -1;
            mSpToSelection = -1;
        }

        try {
            mDetailCb.setChecked(getBooleanPref("productDetails", false));
            mProduktDetailCb.setChecked(getBooleanPref("productDetailsDetails", false));
            mProduktgruppenCb.setChecked(getBooleanPref("productgroupDetails", false));
            // The cash book box defaults to checked when no value is stored.
            mCashbookCb.setChecked(getBooleanPref("cashbookDetails", true));

            // With the cash book feature off, the box is forced unchecked, disabled and hidden.
            // With the feature on, it is shown only to users with the cash book permission.
            if (!OdooLogin.getCashBookEnabled(mActivity.get().getApplicationContext())) {
                mCashbookCb.setChecked(false);
                mCashbookCb.setEnabled(false);
                mCashbookCb.setVisibility(View.GONE);
            } else if (mPermissionCashbook)
                mCashbookCb.setVisibility(View.VISIBLE);
            else
                mCashbookCb.setVisibility(View.GONE);
        } catch (Exception e) {
            FileLogger.e(TAG, e);
        }

        // Only with the report permission are the range listeners attached and the database scan
        // run; the listeners keep the merge box in step with the from and to choices.
        if (mPermission) {
            mSpUser.setSelection(0);
            mSpUser.setEnabled(true);
            mUserSelectionPos = 0;

            mSpFrom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView,
                                           View selectedItemView, int position, long id) {
                    enableFromToSpinnerControl();
                }

                public void onNothingSelected(AdapterView<?> parentView) {
                    enableFromToSpinnerControl();
                }

            });

            mSpTo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView,
                                           View selectedItemView, int position, long id) {
                    enableFromToSpinnerControl();
                }

                public void onNothingSelected(AdapterView<?> parentView) {
                    enableFromToSpinnerControl();
                }
            });

            if (mTask == null) {
                FileLogger.d(TAG, "onCreateDialog() create new Task");
                mTask = new SearchDBTask();
                mTask.setFragment(this);
                // The scan runs in the background, and onPostExecute calls setData; until then the
                // range spinners stay empty.
                mTask.execute();
            } else {
                FileLogger.d(TAG, "onCreateDialog() resume old Task");
                mTask.setFragment(this);
                // A surviving task may already have stored mData. setData does nothing while mData
                // is still null, and the task calls it again on completion through the fragment
                // set just above.
                setData();
            }

            mSingleUserCb.setChecked(getBooleanPref("singleUserDetails", false));
            mSingleUserCb.setEnabled(true);
        } else {
            // Without the report permission, merging and the range are off, and the range spinners
            // are never filled. Their positions therefore stay -1, and the print call gets no file
            // list.
            mZusammenfassenCb.setChecked(false);
            mZusammenfassenCb.setEnabled(false);
            mSpFrom.setEnabled(false);
            mSpTo.setEnabled(false);

            // A user id of 0, or a name missing from the list, replaces the entries with a
            // no-permission message and sets the position to -1, which the OK handler turns into a
            // no-user toast.
            if (auth.getUserId() == 0) {
                mAdapterUser.clear();
                String m = (String) mActivity.get().getResources().getText(R.string.txt_Toast_keine_Berechtigung);
                mAdapterUser.add(m);
                mUserSelectionPos = -1;
            } else {
                String userName = auth.getUserName();
                int userPos = mAdapterUser.getPosition(userName);
                if (userPos != -1) {
                    mSpUser.setSelection(userPos);
                    mUserSelectionPos = userPos;
                } else {
                    mAdapterUser.clear();
                    String m = (String) mActivity.get().getResources().getText(R.string.txt_Toast_keine_Berechtigung);
                    mAdapterUser.add(m);
                    mUserSelectionPos = -1;
                }
            }

            mSpUser.setEnabled(false);
            mSingleUserCb.setChecked(false);
            mSingleUserCb.setEnabled(false);
        }

        // Tracks the chosen position for the OK handler: above 0 means a named user, 0 the
        // placeholder and -1 the no-permission entry.
        mSpUser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView,
                                       View selectedItemView, int position, long id) {
                mUserSelectionPos = position;
                if (mPermission)
                    enableUserSpinnerControl();
            }

            public void onNothingSelected(AdapterView<?> parentView) {
                if (mPermission)
                    enableUserSpinnerControl();
            }

        });

        AlertDialog.Builder adb = new AlertDialog.Builder(mActivity.get(), R.style.MyAlertDialogTheme);
        String zwischenstand = (String) mActivity.get().getResources().getText(R.string.txt_zwischenstand_dialog_titel);

        adb.setTitle(zwischenstand);
        adb.setView(mView);


        // Starts without a cursor; onLoadFinished swaps in the printer rows.
        mPrinterAdapter = new SimpleCursorAdapter(mActivity.get(),
                R.layout.dialog_bezahlen_storno_printer_items, null, mPrinterFrom,
                mPrinterTo, 0);
        mPrinterList = (ListView) mView.findViewById(R.id.dlg_stand_printer_list);
        mPrinterList.setAdapter(mPrinterAdapter);

        mPrinterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mPrinterSelected = position;
            }
        });

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity.get().getApplicationContext());
        mPrinterSelected = prefs.getInt("lastStandPrinter", 0);

        // Registered with the activity's LoaderManager, so the loader outlives this view unless
        // onDestroyView destroys it.
        mActivity.get().getSupportLoaderManager().initLoader(LOADER_PRINTER_ID, null, this);

        adb.setPositiveButton(R.string.txt_zwischenstand_dialog_antwort_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // The checked ids are printer row ids. Printing needs exactly one, and with none
                // checked the button only closes the dialog.
                long[] id_arr = mPrinterList.getCheckedItemIds();
                savePrefsPermanant();
                if (id_arr.length == 1) {

                    long print_id = id_arr[0];

                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity.get().getApplicationContext());
                    SharedPreferences.Editor editor = prefs.edit();

                    // Stores the last clicked row position, not the printer id, so the next open
                    // restores the printer by its position.
                    editor.putInt("lastStandPrinter", mPrinterSelected);
                    editor.commit();


                    int selectedFrom = mSpFrom.getSelectedItemPosition();
                    int selectedTo = mSpTo.getSelectedItemPosition();
                    String[] SelectedDBFiles = null;

                    // With the permission, both ends of the range and the scan result are
                    // required.
                    if ((mPermission) && ((selectedFrom == -1) || (selectedTo == -1) || (mData == null))) {
                        ToastCompat.makeText(mActivity.get(), getResources().getString(R.string.txt_zwischenstand_Toast_leer), Toast.LENGTH_SHORT).show();
                    } else {
                        if ((selectedFrom != -1) && (selectedTo != -1)) {

                            // The range is taken in index order whichever spinner holds the larger
                            // position, then filled backwards. For from 3 and to 1, the array gets
                            // three names: index 2 from mData[1], index 1 from mData[2] and index
                            // 0 from mData[3], the reverse of mData's order.
                            if (selectedFrom > selectedTo) {
                                int nn = selectedTo;
                                SelectedDBFiles = new String[(selectedFrom - selectedTo) + 1];
                                for (int i = (selectedFrom - selectedTo); i >= 0; i--) {
                                    SelectedDBFiles[i] = mData.get(nn).latestDBFileName;
                                    nn++;
                                }
                            } else {
                                int nn = selectedFrom;
                                SelectedDBFiles = new String[(selectedTo - selectedFrom) + 1];
                                for (int i = (selectedTo - selectedFrom); i >= 0; i--) {
                                    SelectedDBFiles[i] = mData.get(nn).latestDBFileName;
                                    nn++;
                                }
                            }
                        }

                        // Looks up the user id by the shown name, then prints an X report with the
                        // chosen options; the cash book and single-user flags are combined with
                        // their permissions once more.
                        if (mUserSelectionPos > 0) {

                            String item = mAdapterUser.getItem(mUserSelectionPos);
                            long user_id = DB.getUserIdFromName(item);

                            DB.printZwischenStand(print_id, user_id, SelectedDBFiles, mActivity.get(),
                                    mDetailCb.isChecked(),
                                    mProduktDetailCb.isChecked(),
                                    (mPermissionCashbook && mCashbookCb.isChecked()),
                                    mZusammenfassenCb.isChecked(),
                                    mProduktgruppenCb.isChecked(),
                                    (mPermission && mSingleUserCb.isChecked()),
                                    CZwischenStandInfo.XZType.X_BON,true,
                                    null, null, null);
                        } else if (mUserSelectionPos == -1) {
                            // No usable user: show a toast and close the dialog without printing.
                            String m = getResources().getString(R.string.txt_zwischenstand_Toast_no_User);
                            ToastCompat.makeText(mActivity.get(), m, Toast.LENGTH_SHORT).show();
                            dialog.cancel();
                        } else {
                            if (mPermission) {
                                // The placeholder with the permission prints for all users, passed
                                // as user id 0.
                                long user_id = 0;
                                DB.printZwischenStand(print_id, user_id, SelectedDBFiles, mActivity.get(),
                                        mDetailCb.isChecked(),
                                        mProduktDetailCb.isChecked(),
                                        (mPermissionCashbook && mCashbookCb.isChecked()),
                                        mZusammenfassenCb.isChecked(),
                                        mProduktgruppenCb.isChecked(),
                                        (mPermission && mSingleUserCb.isChecked()),
                                        CZwischenStandInfo.XZType.X_BON,true,
                                        null, null, null);
                            } else {
                                // Without the permission, the placeholder cannot print.
                                ToastCompat.makeText(mActivity.get(), getResources().getString(R.string.txt_zwischenstand_Toast_keine_Bestellung), Toast.LENGTH_SHORT).show();
                                dialog.cancel();
                            }
                        }
                    }
                }
            }
        });

        adb.setNegativeButton(R.string.txt_zwischenstand_dialog_antwort_abbrechen, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                savePrefsPermanant();
                dialog.cancel();
                // Releases the orientation lock here as well as in onDismiss.
                OrientationLockHelper.doOrientationLock(getActivity(), false);
            }
        });

        adb.setNeutralButton(R.string.txt_zwischenstand_dialog_antwort_archiv, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                savePrefsPermanant();

                // Archive opens XZBonSelectorDialog with the checked printer id and the cash book
                // flag; unless exactly one printer is checked, nothing opens.
                long[] id_arr = mPrinterList.getCheckedItemIds();
                savePrefsPermanant();
                if (id_arr.length == 1) {
                    long print_id = id_arr[0];
                    XZBonSelectorDialog printDialog = new XZBonSelectorDialog();
                    Bundle printBundle = new Bundle();
                    printBundle.putLong("printer_id_arg", print_id);
                    printBundle.putBoolean("cashbook_arg", (mPermissionCashbook && mCashbookCb.isChecked()));
                    showDlg(printDialog, "XZBonSelectorDialog", printBundle);
                }

            }
        });

        return adb.create();
    }

    /**
     * Removes any fragment already shown under the tag before showing the new one, so copies under
     * the same tag do not stack; errors are logged, not thrown.
     */
    private void showDlg(DialogFragment newDialog, String tag, Bundle bundle) {
        try {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            Fragment oldDlg = fm.findFragmentByTag(tag);
            if (oldDlg != null) {
                FragmentTransaction ft = fm.beginTransaction();
                ft.remove(oldDlg);
                // commitAllowingStateLoss lets the removal go through even after the activity
                // state has been saved.
                ft.commitAllowingStateLoss();
            }

            if (bundle != null) {
                newDialog.setArguments(bundle);
            }

            newDialog.show(fm, tag);
        } catch (Exception e) {
            FileLogger.e(TAG, e);
        }
    }

    /**
     * Re-fetches the spinners from mView if onDestroyView has cleared them. Equal positions,
     * including both -1, disable and uncheck the merge box. Different positions enable and check
     * it, overriding the user's last choice on each change.
     */
    private void enableFromToSpinnerControl() {
        if (mSpFrom == null)
            mSpFrom = mView.findViewById(R.id.dlg_stand_von_spinner);
        if (mSpTo == null)
            mSpTo = mView.findViewById(R.id.dlg_stand_bis_spinner);
        int selectedFrom = mSpFrom.getSelectedItemPosition();
        int selectedTo = mSpTo.getSelectedItemPosition();

        if (selectedFrom == selectedTo) {
            mZusammenfassenCb.setEnabled(false);
            mZusammenfassenCb.setChecked(false);
        } else {
            mZusammenfassenCb.setEnabled(true);
            mZusammenfassenCb.setChecked(true);
        }
    }


    /**
     * Only restores the spinner references; a change of user affects nothing else here.
     */
    private void enableUserSpinnerControl() {
        if (mSpFrom == null)
            mSpFrom = mView.findViewById(R.id.dlg_stand_von_spinner);
        if (mSpTo == null)
            mSpTo = mView.findViewById(R.id.dlg_stand_bis_spinner);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        FileLogger.d(TAG, "onSaveInstanceState()");
        try {
            // Only valid positions are saved, matching the containsKey checks in onCreateDialog.
            int selectedFrom = mSpFrom.getSelectedItemPosition();
            if (selectedFrom != -1) {
                savedInstanceState.putInt("selectedFrom", selectedFrom);
            }

            int selectedTo = mSpTo.getSelectedItemPosition();
            if (selectedTo != -1) {
                savedInstanceState.putInt("selectedTo", selectedTo);
            }
            // Checkbox states are saved as well, since the dialog may not come back through a
            // button.
            savePrefsPermanant();
        } catch (Exception e) {
            FileLogger.e(TAG, e);
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * On small and normal screens in landscape, widens the dialog to 97% of the display width; for
     * example, 1280 px gives (int) 1241.6 = 1241 px. Other sizes and portrait keep the width set
     * by the theme.
     */
    public void adjustDlg(Dialog dlg) {
        Configuration config = getResources().getConfiguration();
        //Make sure and see where layout is laid out then use those metrics
        DisplayMetrics metrics = new DisplayMetrics();
        mActivity.get().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int maskedSize = config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        int osize = config.orientation;

        if (
                ((maskedSize == Configuration.SCREENLAYOUT_SIZE_SMALL) ||
                        (maskedSize == Configuration.SCREENLAYOUT_SIZE_NORMAL)
                )
                        &&
                        (osize == Configuration.ORIENTATION_LANDSCAPE)) {
            double width = metrics.widthPixels;
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            // Copying the current attributes first leaves everything except the width unchanged.
            lp.copyFrom(dlg.getWindow().getAttributes());
            lp.width = (int) (width * 0.97);
            dlg.getWindow().setAttributes(lp);
        }
    }

    @Override
    public void forceClose() {
        savePrefsPermanant();
        dismiss();
    }


    /**
     * Fills both range spinners with one label per found database file, in mData's order, so a
     * spinner position is an index into mData, as the OK handler expects.
     */
    private void setData() {
        if (mData != null) {
            mAdapterFrom.clear();
            mAdapterTo.clear();
            // Change notifications are off during the adds and sent once afterwards; the clear
            // calls above still notify.
            mAdapterFrom.setNotifyOnChange(false);
            mAdapterTo.setNotifyOnChange(false);

            FileLogger.d(TAG, "setData(), Count: " + mData.size());

            String latestDBName = Datenbankzugriff.getInstance(mActivity.get().getApplicationContext()).getDBName();
            // Date in medium style and time in short style, in the default locale.
            java.text.DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
            for (CDBNameInfo i : mData) {
                String s = df.format(i.DBDate);
                // Marks the entry whose file name is part of the current database name.
                if (latestDBName.contains(i.latestDBFileName)) {
                    s += " " + getResources().getText(R.string.txt_dlg_export_von_aktuelle);
                }
                mAdapterFrom.add(s);
                mAdapterTo.add(s);
            }
            mAdapterFrom.notifyDataSetChanged();
            mAdapterTo.notifyDataSetChanged();

            mSpFrom.setEnabled(true);
            mSpTo.setEnabled(true);

            // Sets the merge box for the default selections before any saved positions are applied
            // below.
            enableFromToSpinnerControl();

            AlertDialog dlg = (AlertDialog) getDialog();
            if (dlg != null) {
                // The OK button is enabled once the database list exists.
                Button button = dlg.getButton(AlertDialog.BUTTON_POSITIVE);
                if (button != null)
                    button.setEnabled(true);
            }
            if (mSpFromSelection != -1) {
                mSpFrom.setSelection(mSpFromSelection);
            }
            if (mSpToSelection != -1) {
                mSpTo.setSelection(mSpToSelection);
            }
        } else
            FileLogger.d(TAG, "setData(), mData == NULL");
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Returns null for any id other than the printer loader.
        SimpleCursorLoader loader = null;
        try {
            FileLogger.d(TAG, "onCreateLoader: " + String.valueOf(id));
            if (id == LOADER_PRINTER_ID) {
                loader = new SimpleCursorLoader(mActivity.get(), Datenbankzugriff.CONTENT_URI_PRINTER) {
                    @Override
                    public Cursor loadCursor() {
                        // Reads the printer rows through DB when the loader loads.
                        return DB.getPrinters();
                    }
                };
            }
        } catch (Exception e) {
            FileLogger.e(TAG, e);
        }

        return loader;
    }


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        try {
            int id = loader.getId();
            FileLogger.d(TAG, "onLoadFinished: " + String.valueOf(id));
            if (id == LOADER_PRINTER_ID) {
                // The check is set after the swap, so the remembered position refers to the rows
                // just loaded.
                mPrinterAdapter.swapCursor(data);
                if (mPrinterList != null)
                    mPrinterList.setItemChecked(mPrinterSelected, true);
            }
        } catch (Exception e) {
            FileLogger.e(TAG, e);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        try {
            int id = loader.getId();
            FileLogger.d(TAG, "onLoaderReset: " + String.valueOf(id));

            if (id == LOADER_PRINTER_ID) {
                // Drops the adapter's cursor when the loader resets it.
                if (mPrinterAdapter != null)
                    mPrinterAdapter.swapCursor(null);
            }

        } catch (Exception e) {
            FileLogger.e(TAG, e);
        }
    }

    /**
     * Static, so it holds no implicit reference to a dialog instance; the fragment to update is
     * passed in through setFragment and can be replaced by a newer instance.
     */
    public static class SearchDBTask extends
            AdvancedAsyncTask<Void, Void, ArrayList<CDBNameInfo>> {

        private ZwischenstandDialog mFragment;

        void setFragment(ZwischenstandDialog fragment) {
            mFragment = fragment;
        }


        @Override
        protected ArrayList<CDBNameInfo> doInBackground(Void arg0) {
            FileLogger.d(TAG, "SearchDBTask doInBackground()");
            // Scans for database files using the static activity reference as the context.
            ArrayList<CDBNameInfo> retval = CSearchDBFiles.search(mActivity.get(), false, false, false, null, 0, 0);
            return retval;
        }

        @Override
        protected void onPostExecute(ArrayList<CDBNameInfo> result) {
            // The result is published to the static mData, and shown, only while a fragment is
            // attached to the task.
            if (mFragment != null) {
                mData = result;
                mFragment.setData();
            }
        }

        @Override
        protected void onBackgroundError(Exception e) {
            // Errors are only logged.
            FileLogger.d(TAG, "onBackgroundError", e);
        }
    }
}
