/*
 * Shows a growing list of stored X and Z receipts and reprints the one the user taps.
 * onCreateDialog reads the printer id and cashbook flag from the arguments, wires a cursor adapter
 * into the RecyclerView and starts a loader that asks the database for the first 50 rows. When the
 * list is scrolled to its last row and that row has view type 1, the same loader is restarted with
 * a larger row limit. A tap opens the database file named in the tapped row, reads that receipt's
 * JSON, time, type and sequence, and hands them to printZwischenStand. onStart and onStop set and
 * clear the host activity's dialog-running flag, and onDestroyView tears down the loader and the
 * adapter.
 */
package com.velralor.pos.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velralor.loggerlib.FileLogger;
import com.velralor.pos.R;
import com.velralor.pos.common.CSearchDBFiles;
import com.velralor.pos.common.CZwischenStandInfo;
import com.velralor.pos.common.OrientationLockHelper;
import com.velralor.pos.common.XZBonData;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.db.SimpleCursorLoader;
import com.velralor.pos.guihelper.MyFragmentActivityAuthentication;
import com.velralor.pos.guihelper.SimpleCursorRecyclerLoadMoreAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class XZBonSelectorDialog extends DialogFragment
        implements LoaderManager.LoaderCallbacks<Cursor>,
        SimpleCursorRecyclerLoadMoreAdapter.OnItemClickListener
{
    public static final int TAG_INT = 4189;
    public static final String TAG = "XZBonSelectorDialog";
    public static final String PRINTER_ID_ARG = "printer_id_arg";
    public static final String CASHBOOK_ID_ARG = "cashbook_arg";

    /**
     * One id is shared by initLoader, restartLoader, destroyLoader and both callbacks, so every
     * page load replaces the same loader.
     */
    private static final int LOADER_XZBONS_ID = 600;

    /**
     * The first load asks for 50 rows, and each later page asks for the current item count plus
     * 25.
     */
    private static final int MAX_ENTRIES_INIT = 50;
    private static final int MAX_ENTRIES = 25;
    /**
     * Bundle key that carries the row limit into onCreateLoader.
     */
    private static final String MAX_ENTRIES_ARG = "max_entries";

    /**
     * Stays 0, and mCashbook stays false, when the dialog has no arguments. Both are only passed
     * on to printZwischenStand.
     */
    private long mPrinterId;
    private boolean mCashbook;
    private RecyclerView mXZBonsList;
    private SimpleCursorRecyclerLoadMoreAdapter mXZBonsAdapter;

    /**
     * Set in onCreateDialog before the loader starts, because both the loader and the print call
     * use it.
     */
    private Datenbankzugriff DB;

    @Override
    public void onStop()
    {
        FileLogger.d(TAG, "onStop()");
        // Any failure is swallowed, such as a host of another type or no activity. Closing the
        // dialog must never fail on this flag.
        try {
            ((MyFragmentActivityAuthentication) getActivity()).setDlgRunning(false);
        }
        catch(Exception ignore) {}

        super.onStop();
    }

    @Override
    public void onStart()
    {
        FileLogger.d(TAG, "onStart()");
        try {
            ((MyFragmentActivityAuthentication) getActivity()).setDlgRunning(true);
        }
        catch(Exception ignore) {}

        super.onStart();
    }

    @Override
    public void onDestroyView() {
        FileLogger.d(TAG, "onDestroyView()");
        try {
            FragmentActivity activity = getActivity();

            // The loader lives in the activity's LoaderManager, so it must be destroyed here or it
            // would outlive this dialog. It is destroyed before the adapter is nulled so no late
            // result targets it. Any exception is swallowed so super.onDestroyView still runs.
            activity.getSupportLoaderManager().destroyLoader(LOADER_XZBONS_ID);

            if (mXZBonsList != null) {
                mXZBonsList.setAdapter(null);
                mXZBonsList = null;
            }

            if (mXZBonsAdapter != null) {
                mXZBonsAdapter.swapCursor(null);
                mXZBonsAdapter = null;
            }

        } catch (Exception e) {}

        super.onDestroyView();
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        FileLogger.d(TAG, "onCreateDialog()");

        // Uses the application context, so the singleton does not hold on to the activity.
        DB = Datenbankzugriff.getInstance(getActivity().getApplicationContext());

        Bundle args = getArguments();

        if (args != null)
        {
            mPrinterId = args.getLong(PRINTER_ID_ARG);
            mCashbook = args.getBoolean(CASHBOOK_ID_ARG);
        }


        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflated without a parent because the AlertDialog hosts the view.
        View v = inflater.inflate(R.layout.dialog_xzbons_selector_dialog, null);

        //RecyclerView
        mXZBonsAdapter = new SimpleCursorRecyclerLoadMoreAdapter(R.layout.dialog_xzbons_selector_dialog_item
                , R.layout.dialog_xzbons_selector_dialog_progress
                , null
                , new String[] { "seq"
                , "xz_zeit"
                , "xz_type" }
                , new int[] { R.id.tvItemNumber
                , R.id.tvItemDate
                , R.id.tvItemType }
                , R.id.loadMoreProgressBar
                , this);

        // The adapter built above starts with no cursor. It binds seq, xz_zeit and xz_type, in
        // that order, to the number, date and type views.
        mXZBonsList = v.findViewById(R.id.recyclerView);
        mXZBonsList.setAdapter(mXZBonsAdapter);

        mXZBonsList.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

        // Must come after mXZBonsList and mXZBonsAdapter are set, since the listener reads both.
        initScrollListener();

        AlertDialog.Builder builder = new AlertDialog
                .Builder(getActivity(), R.style.MyAlertDialogTheme);

        builder.setView(v);
        builder.setTitle(getResources().getText(R.string.txt_xzbons_selector_dialog_title));

        builder.setNegativeButton(R.string.txt_xzbons_selector_dialog_cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();

                // Cancel also releases the screen orientation lock.
                OrientationLockHelper.doOrientationLock(getActivity(), false);
            }
        });

        Bundle b = new Bundle();
        b.putInt(MAX_ENTRIES_ARG, MAX_ENTRIES_INIT);

        // initLoader reuses an existing loader with this id if there is one. A new one is created
        // only otherwise, with the initial limit of 50.
        getActivity().getSupportLoaderManager().initLoader(LOADER_XZBONS_ID, b, this);

        return builder.create();
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        SimpleCursorLoader loader = null;

        try {
            FileLogger.d(TAG, "onCreateLoader: " + String.valueOf(id));

            // Only this id gets a loader. Any other id, or an exception during construction,
            // returns null.
            if (id == LOADER_XZBONS_ID) {
                loader = new SimpleCursorLoader(getActivity(), Datenbankzugriff.CONTENT_URI_PRINTER) {
                    @Override
                    public Cursor loadCursor() {
                        // Reads the bundle given to initLoader or restartLoader. Each restart
                        // passes a fresh bundle, so each load gets its own limit.
                        int maxEntries = args.getInt(MAX_ENTRIES_ARG);

                        return DB.getXZBons(getActivity(), maxEntries);
                    }
                };
            }
        }
        catch(Exception e) {
            FileLogger.e(TAG, e);
        }

        return loader;
    }

    @Override
    public void onLoadFinished(@NonNull final Loader<Cursor> loader, Cursor data) {
        try {
            final int loaderId = loader.getId();
            FileLogger.d(TAG, "onLoadFinished: " + String.valueOf(loaderId));

            switch (loaderId) {
                case LOADER_XZBONS_ID:
                    // If onDestroyView has already nulled the adapter, the resulting exception is
                    // caught and logged.
                    mXZBonsAdapter.swapCursor(data);
                    break;
            }
        }
        catch (Exception e) {
            FileLogger.e(TAG, e);
        }
    }

    @Override
    public void onLoaderReset(@NonNull final Loader<Cursor> loader) {
        try {
            final int loaderId = loader.getId();
            FileLogger.d(TAG, "onLoaderReset: " + String.valueOf(loaderId));

            switch (loaderId) {
                case LOADER_XZBONS_ID:
                    mXZBonsAdapter.swapCursor(null);
                    break;
            }
        }
        catch (Exception e) {
            FileLogger.e(TAG, e);
        }
    }

    private void initScrollListener()
    {
        mXZBonsList.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);

                // Assumes the list uses a LinearLayoutManager. With no layout manager at all, the
                // bottom check is skipped.
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int itemsCount = mXZBonsAdapter.getItemCount();

                if (linearLayoutManager != null)
                {
                    // The bottom is reached when the last fully visible position is the adapter's
                    // last index. For example, with 50 items that is position 49.
                    if (linearLayoutManager.findLastCompletelyVisibleItemPosition() == itemsCount - 1)
                    {
                        //bottom of list!
                        if (mXZBonsAdapter.getItemViewType(itemsCount - 1) == 1)
                        {
                            Bundle b = new Bundle();
                            // The new limit is the current item count plus 25. For example, 50
                            // items ask for 75 rows.
                            b.putInt(MAX_ENTRIES_ARG, itemsCount + MAX_ENTRIES);

                            // Discards the current load and calls onCreateLoader again with the
                            // new bundle. The larger cursor arrives through onLoadFinished.
                            getActivity().getSupportLoaderManager().restartLoader(LOADER_XZBONS_ID, b, XZBonSelectorDialog.this);
                        }
                    }
                }
            }
        });
    }


    //OnItemClickListener
    @Override
    public void onItemClickListener(int position)
    {
        FileLogger.d(TAG, "onItemClickListener(), position: " + position);
        String jsonData = null;
        String xzDbFileName = null;

        XZBonData xzBonData = null;

        Cursor cursor = mXZBonsAdapter.getCursor();
        if (cursor != null)
        {
            // A position outside the cursor does nothing, so nothing is printed.
            if (cursor.moveToPosition(position))
            {
                //first, get db_file_name
                int columnIndex = cursor.getColumnIndex("xz_db");

                // A cursor without an xz_db column does nothing. That column names the database
                // file holding the full receipt.
                if (columnIndex != -1)
                {
                    xzDbFileName = cursor.getString(columnIndex);

                    // Column 0 of the list cursor is taken as the receipt's _id in that file.
                    long xzBonId = cursor.getLong(0);

                    // The opened database is closed again after the lookup below.
                    SQLiteDatabase db = CSearchDBFiles.openDB(getActivity(), xzDbFileName);
                    // seq is x_seq when xz_type equals the X_BON value and z_seq for any other
                    // type. The X_BON number is built into the SQL, while the id is bound as a
                    // parameter.
                    String sql = "SELECT _id, xz_data, xz_zeit, xz_type, CASE WHEN xz_type=" + CZwischenStandInfo.XZType.X_BON.getXZType() + " THEN x_seq ELSE z_seq END as seq FROM xz_bons WHERE _id=?";
                    Cursor bonsCursor = db.rawQuery(sql
                            , new String[] { String.valueOf(xzBonId) });

                    // No matching row leaves jsonData and xzBonData null, so the print step below
                    // is skipped.
                    if (bonsCursor.moveToFirst())
                    {
                        //Success, continue...
                        long dataId = bonsCursor.getLong(0);
                        jsonData = bonsCursor.getString(1);

                        //extract data
                        String strTime = bonsCursor.getString(2);
                        Date time = null;

                        // If xz_zeit does not match this pattern, the error is logged and time
                        // stays null. XZBonData is still built with that null time.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        try
                        {
                            time = sdf.parse(strTime);
                        } catch (ParseException e) {
                            FileLogger.e(TAG, e);
                        }

                        // Any type value other than X_BON's is treated as a Z receipt.
                        CZwischenStandInfo.XZType xzType = bonsCursor.getInt(3) == CZwischenStandInfo.XZType.X_BON.getXZType() ? CZwischenStandInfo.XZType.X_BON : CZwischenStandInfo.XZType.Z_BON;
                        long seq = bonsCursor.getLong(4);

                        xzBonData = new XZBonData(dataId, xzType, time, seq);

                        FileLogger.d(TAG, "jsonData: " + jsonData);
                    }

                    bonsCursor.close();
                    db.close();
                }
            }
        }

        // Prints only when both the JSON and the receipt data were read.
        if (jsonData != null && xzBonData != null)
        {
            // The type argument here is always Z_BON. The type read from the row travels inside
            // xzBonData.
            DB.printZwischenStand(mPrinterId
                    , 0L
                    , new String[] { xzDbFileName }
                    , getActivity()
                    , false
                    , false
                    , mCashbook
                    , false
                    , false
                    , false
                    , CZwischenStandInfo.XZType.Z_BON
                    , true
                    , jsonData
                    , xzBonData
                    , null);
        }
    }

}
