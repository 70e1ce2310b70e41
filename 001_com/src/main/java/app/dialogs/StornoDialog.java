/*
 * Offers a list of sg_name rows from loader 400 and records the tapped position in selected. If
 * stornoEnabled is false and a listener is set, onCreateDialog builds no list: it answers the
 * listener at once with the first id from getStornogrund and returns the base dialog. The loader
 * is registered with the activity's loader manager through contextRef, so onDestroy destroys
 * loader 400 itself. stornoEnabled and selected are saved in onSaveInstanceState and read back in
 * onCreateDialog.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.dispatch.TaskDispatcher;
import app.log.AppLog;
import app.menu.BaseDialogFragment;
import app.ui.GroupCheckAllListener;

import com.velralor.pos.R;
import com.velralor.pos.common.OrientationLockHelper;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.guihelper.MyFragmentActivity;
import com.velralor.pos.guihelper.SafeSimpleCursorAdapter;

import java.lang.ref.WeakReference;

/**
 * Cancellation-reason picker. listener, callback and contextRef are static and shared by all
 * instances. onAttach sets contextRef to the activity the dialog is attached to, also when the
 * framework re-creates the dialog.
 */
public class StornoDialog extends BaseDialogFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    public ListView listView;
    public SafeSimpleCursorAdapter adapter;

    public static TaskDispatcher listener = null;
    public static GroupCheckAllListener callback = null;

    public View dialogView;

    /**
     * A list position, not a row id. It starts at 0, so the first row is checked when nothing was
     * tapped.
     */
    public int selected = 0;
    /**
     * Static, so a value restored or changed by one instance applies to all later ones.
     */
    public static boolean stornoEnabled = true;

    public static final String[] projection = {"sg_name"};
    public static final int[] viewIds = {R.id.txt_list_item};

    public static WeakReference contextRef;

    /**
     * Set in onAttach, from the activity the dialog is attached to.
     */
    public Datenbankzugriff database;

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        contextRef = new WeakReference<>(context);
        database = Datenbankzugriff.getInstance(context.getApplicationContext());
    }

    @Override
    public final void refresh() {
        // Reports "StornoDialog" to the callback instead of reloading, and does nothing without a
        // callback.
        if (callback != null) {
            callback.onValueSelected("StornoDialog");
        }
    }

    @NonNull
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {

        AppLog.log("StornoDialog", "onCreateDialog()");

        setCancelable(false);

        if (!stornoEnabled && listener != null) {
            Bundle answer = new Bundle();
            // Stays 0 when getStornogrund returns null or no rows, so the listener then receives
            // 0.
            long stornogrund = 0;
            Cursor cursor = database.getStornogrund();
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    stornogrund = cursor.getLong(0);
                }
                cursor.close();
            }
            answer.putLong("storno_arg", stornogrund);
            listener.onDlgConfirm("StornoDialog", answer);
            // No list is built on this path, so adapter, listView and dialogView stay null for
            // this instance.
            return super.onCreateDialog(savedInstanceState);
        }

        // contextRef must point to a live MyFragmentActivity here. onAttach sets it before
        // onCreateDialog runs.
        adapter = new SafeSimpleCursorAdapter((Context) contextRef.get(), R.layout.single_button_item, null, projection, viewIds, 0);
        dialogView = (((MyFragmentActivity) contextRef.get()).getLayoutInflater().inflate(R.layout.d_storno_list, null));
        listView = dialogView.findViewById(R.id.lst_stornodlg);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> selected = position);

        // Restored values replace the defaults before the loader starts, so onLoadFinished checks
        // the restored position.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("STORNO_ENABLED")) {
                stornoEnabled = savedInstanceState.getBoolean("STORNO_ENABLED", true);
            }
            if (savedInstanceState.containsKey("STORNO_SELECTED")) {
                selected = savedInstanceState.getInt("STORNO_SELECTED", 0);
            }
        }

        ((MyFragmentActivity) contextRef.get()).getSupportLoaderManager().initLoader(400, null, this);
        // The builder also uses the activity from contextRef rather than getActivity().
        final AlertDialog.Builder builder = new AlertDialog.Builder((Context) contextRef.get(), R.style.PlainAlertDialogTheme);
        builder.setView(dialogView);
        builder.setPositiveButton(R.string.ok, new DialogClickListener2(this, 3));
        builder.setNegativeButton(R.string.cancel, new app.dialog.DialogClickListener(11       ));
        // Create the AlertDialog object and return it
        return builder.create();
    }

    @NonNull
    @Override
    public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
        FragmentCursorLoader2 loader = null;
        try {
            AppLog.log("StornoDialog", "onCreateLoader: " + id);
            if (id == 400) {
                loader = new FragmentCursorLoader2(this, (Context) contextRef.get(), Datenbankzugriff.CONTENT_URI_STORNOGRUND, 8);
            }

        } catch (Exception e) {
            AppLog.logException("StornoDialog", e);
        }
        return loader;
    }

    @Override
    public final void onDestroy() {
        AppLog.log("StornoDialog", "onDestroy()");
        // The adapter is detached from the list before its cursor is released, so the list does
        // not read a released cursor.
        if (listView != null) {
            listView.setAdapter(null);
            listView = null;
        }

        if (adapter != null) {
            adapter.swapCursor(null);
            adapter = null;
        }

        dialogView = null;
        // The loader belongs to the activity's manager and would outlive this dialog if not
        // destroyed here. If the weak reference is already cleared, this step is skipped.
        if ((contextRef != null) && (contextRef.get() != null)) {
            ((MyFragmentActivity) contextRef.get()).getSupportLoaderManager().destroyLoader(400);
        }
        super.onDestroy();
    }

    @Override
    public final void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {

        try {

            int loaderId = loader.getId();
            AppLog.log("StornoDialog", "onLoadFinished: " + loaderId);
            if (loaderId == 400) {
                // The list reference may have been cleared, so it is looked up again from
                // dialogView.
                if (listView == null) {
                    listView = dialogView.findViewById(R.id.lst_stornodlg);
                }
                adapter.swapCursor(cursor);
                // Checks the stored position, for example 0 for a new dialog or the value restored
                // from the saved state.
                listView.setItemChecked(selected, true);
            }

        } catch (Exception e) {
            AppLog.logException("StornoDialog", e);
        }
    }

    @Override
    public final void onLoaderReset(@NonNull Loader<Cursor> loader) {
        try {
            int id = loader.getId();
            AppLog.log("StornoDialog", "onLoaderReset: " + id);
            if (id == 400) {
                if (adapter != null) {
                    adapter.swapCursor(null);
                }
            }
        } catch (Exception e) {
            AppLog.logException("StornoDialog", e);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        AppLog.log("StornoDialog", "onSaveInstanceState()");
        // These keys match the ones onCreateDialog reads back.
        outState.putBoolean("STORNO_ENABLED", stornoEnabled);
        outState.putInt("STORNO_SELECTED", selected);
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onStart() {
        AppLog.log("StornoDialog", "onStart()");
        super.onStart();

        OrientationLockHelper.doOrientationLock(getActivity(), true);
    }

    @Override
    public final void onStop() {
        AppLog.log("StornoDialog", "onStop()");
        super.onStop();

        OrientationLockHelper.doOrientationLock(getActivity(), false);
    }
}
