/*
 * Switches the Receipts screen between the current database alone and the current database plus
 * the archive databases, then reloads both lists. The constructor stores the filter on the
 * fragment. onPreExecute passes the filter to both adapters and sets the empty texts and progress
 * views. doInBackground opens or closes the archives held in the fragment's openDatabases map.
 * onPostExecute clears checks and cursors and restarts loader 700, and 701 when bons are shown. A
 * non-null filter opens the archives, and null closes them.
 */
package app.ui;

import android.view.View;

import androidx.collection.LongSparseArray;

import com.velralor.pos.common.CDBNameInfo;
import com.velralor.pos.common.CSearchDBFiles;
import com.velralor.pos.common.SQLiteDatabaseInfo;

import app.log.AppLog;
import app.task.BackgroundTask;

import java.io.File;
import java.util.ArrayList;

/**
 * Opens the archive databases on a background thread while a database filter
 * is set, else closes them, and then reloads the receipt and bon lists.
 */
public final class LoadDatabasesTask extends BackgroundTask {

    /**
     * Filter and openDatabases live on the fragment, where the adapters and loaders also read
     * them.
     */
    public final ReceiptsFragment fragment;

    /**
     * Sets the fragment's database filter.
     */
    public LoadDatabasesTask(ReceiptsFragment fragment, String dbPath) {
        super();

        this.fragment = fragment;

        // Set in the constructor, so the new filter is already in place when onPreExecute and
        // doInBackground run.
        this.fragment.dbPathFilter = dbPath;
    }

    @Override
    public final Object doInBackground(Object input){
        Void inputVoid = (Void) input;
        ReceiptsFragment fragment = this.fragment;
        if (fragment.dbPathFilter != null) {
            // open all databases
            if (fragment.openDatabases == null) {
                ArrayList<CDBNameInfo> dbList = CSearchDBFiles.search(fragment.getActivity(),
                        true, false, false, null, 0,
                        0);
                // Keyed by each archive's date in milliseconds; ReceiptTreeAdapter looks up the
                // same key from a group row column to pick the database.
                fragment.openDatabases = new LongSparseArray<SQLiteDatabaseInfo>(dbList.size());
                String currentFilename = new File(fragment.database.getDBName())
                        .getName();
                for (CDBNameInfo dbInfo : dbList) {
                    // The file already open as fragment.database is skipped, so it is not opened a
                    // second time as an archive.
                    if (!currentFilename.equals(dbInfo.latestDBFileName)) {
                        fragment.openDatabases.put(
                                dbInfo.DBDate.getTime(),
                                new SQLiteDatabaseInfo(CSearchDBFiles.openDB(fragment
                                                .getActivity(), dbInfo.latestDBFileName),
                                                dbInfo.DBDate));
                    }
                }
            }
        } else {
            // close all databases
            if (fragment.openDatabases != null) {
                // Each archive handle is closed before the map is dropped; the null map makes the
                // next non-null filter reopen all of them.
                for (int i = 0; i < fragment.openDatabases.size(); i++) {
                    long key = fragment.openDatabases.keyAt(i);
                    fragment.openDatabases.get(key).mDb.close();
                }
                fragment.openDatabases = null;
            }
        }
        // The result is TRUE on every path through this method.
        return Boolean.TRUE;
    }

    @Override
    public final void onBackgroundError(Exception e){
        AppLog.logError("RechnungenFragment", "onBackgroundError", e);
    }

    @Override
    public final void onPostExecute(Object input){
        Boolean result = (Boolean) input;
        ReceiptsFragment fragment = this.fragment;
        try {
            // clear all check states
            if (fragment.receiptAdapter.mCheckedGroups != null) {
                fragment.receiptAdapter.mCheckedGroups.clear();
            }
            if (fragment.bonAdapter.mCheckedGroups != null) {
                fragment.bonAdapter.mCheckedGroups.clear();
            }
            fragment.receiptAdapter.changeCursor(null);
            fragment.bonAdapter.changeCursor(null);
            (fragment.activity).getSupportLoaderManager().restartLoader(
                    700, null, fragment.fragmentInstance);
            if (fragment.showBonsSection) {
                (fragment.activity).getSupportLoaderManager().restartLoader(
                        701, null, fragment.fragmentInstance);
            }
        } catch(Exception e) {
            // Any failure while reloading is logged, and the remaining steps are skipped.
            AppLog.logException("RechnungenFragment", e);
        }
    }

    @Override
    public final void onPreExecute(){
        ReceiptsFragment fragment = this.fragment;
        fragment.receiptAdapter.setFilter(fragment.dbPathFilter);
        fragment.bonAdapter.setFilter(fragment.dbPathFilter);
        fragment.bonsContainer.setVisibility(View.VISIBLE);
        fragment.receiptContainer.setVisibility(View.VISIBLE);
        if (fragment.dbPathFilter != null) {
            // The loading text and progress views are set only when archives still have to be
            // opened; with a map already open they are left as they are.
            if (fragment.openDatabases == null) {
                fragment.receiptEmptyText.setText(2131953198);
                fragment.bonsEmptyText.setText(2131953198);
                fragment.bonsProgress.setVisibility(View.VISIBLE);
                fragment.receiptProgress.setVisibility(View.VISIBLE);
            }
        } else {
            // A null filter resets both empty texts and hides progress with INVISIBLE, which still
            // keeps their space in the layout.
            fragment.receiptEmptyText.setText(2131953199);
            fragment.bonsEmptyText.setText(2131953181);
            fragment.bonsProgress.setVisibility(View.INVISIBLE);
            fragment.receiptProgress.setVisibility(View.INVISIBLE);
        }
    }
}
