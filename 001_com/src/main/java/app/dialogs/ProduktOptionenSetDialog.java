/*
 * Shows a list of product option sets in a RecyclerView dialog and reports the row the user taps.
 * onCreateDialog builds an adapter with no cursor yet, then starts or restarts loader -845. The
 * loader callbacks swap its cursor into the adapter. A tap dismisses the dialog and passes column
 * 0 of the tapped row to the listener. onDestroyView tears the loader and adapter down, and
 * onStart/onStop tell a MyFragmentActivityAuthentication host whether a dialog is running.
 */
package app.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import app.log.AppLog;
import app.menu.BaseDialogFragment;

import com.velralor.pos.R;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.guihelper.MyFragmentActivityAuthentication;
import com.velralor.pos.guihelper.SimpleCursorRecyclerLoadMoreAdapter;

public class ProduktOptionenSetDialog extends BaseDialogFragment implements LoaderManager.LoaderCallbacks, SimpleCursorRecyclerLoadMoreAdapter.OnItemClickListener {
    /**
     * Null when the no-argument constructor is used; taps then only dismiss the dialog.
     */
    public final ProduktOptionenSetDialogListener listener;
    public Datenbankzugriff database;
    public RecyclerView recyclerView;
    public SimpleCursorRecyclerLoadMoreAdapter mAdapter;

    public ProduktOptionenSetDialog() {
        this.listener = null;
    }

    public ProduktOptionenSetDialog(ProduktOptionenSetDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void refresh() {
        // Refreshing closes the dialog instead of reloading its list.
        this.getDialog().cancel();
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        AppLog.log("ProduktOptionenSetDialog", "onCreateDialog()");

        this.database = Datenbankzugriff.getInstance(getActivity().getApplicationContext());

        @SuppressLint("InflateParams") View dialogView = getActivity().getLayoutInflater().inflate(R.layout.recycler_view, null);

        // The three column names map in order to the three view ids; the cursor starts as null and
        // is filled in by onLoadFinished, and this fragment handles row clicks.
        this.mAdapter = new SimpleCursorRecyclerLoadMoreAdapter(R.layout.recycler_item_child_display, R.layout.load_more, null,
                new String[]{"mpo_name", "anzahl_produkt_optionen_gruppe", "anzahl_produkt_optionen"},
                new int[]{R.id.name, R.id.anzahl_produkt_optionen_gruppe, R.id.anzahl_produkt_optionen,}, R.id.item_row, this);

        this.recyclerView = dialogView.findViewById(R.id.recyclerView1);
        this.recyclerView.setAdapter(this.mAdapter);
        this.recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogStyle);

        builder.setView(dialogView);
        builder.setTitle(getResources().getText(R.string.title_product_option_group_order));
        builder.setIcon(R.drawable.ic_microticket);

        FragmentActivity ft = getActivity();
        // An existing loader that has not been reset is restarted so the new adapter gets a fresh
        // load; otherwise initLoader creates it. The same id -845 is checked in every callback.
        Loader<Object> yy = ft.getSupportLoaderManager().getLoader(-845);
        if (yy != null && !yy.isReset()) {
            AppLog.log("ProduktOptionenSetDialog", "restart Loader, loaderId: " + -845);
            ft.getSupportLoaderManager().restartLoader(-845, null, this);
        } else {
            AppLog.log("ProduktOptionenSetDialog", "init Loader, loaderId: " + -845);
            ft.getSupportLoaderManager().initLoader(-845, null, this);
        }
        return builder.create();
    }

    /**
     * Only id -845 gets a loader; any other id returns null.
     */
    public Loader onCreateLoader(int id, Bundle args) {
        AppLog.log("ProduktOptionenSetDialog", "onCreateLoader: " + id);

        if (id == -845) {
            return new FragmentCursorLoader2(this, getActivity(), Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, 7);
        } else
            return null;
    }

    @Override
    public void onDestroyView() {
        AppLog.log("ProduktOptionenSetDialog", "onDestroyView()");
        try {
            // The loader is destroyed before the adapter is cleared, so no later load result
            // reaches it. Errors are ignored, for example when there is no activity, and
            // super.onDestroyView still runs.
            getActivity().getSupportLoaderManager().destroyLoader(-845);
            if (this.recyclerView != null) {
                this.recyclerView.setAdapter(null);
                this.recyclerView = null;
            }
            if (this.mAdapter != null) {
                this.mAdapter.swapCursor(null);
                this.mAdapter = null;
            }
        } catch (Exception ignored) {
        }
        super.onDestroyView();
    }

    public void onItemClickListener(int position) {
        AppLog.log("ProduktOptionenSetDialog", "onItemClickListener(), postion: " + position);
        // moveToPosition returns false for an out-of-range position, in which case the tap does
        // nothing.
        Cursor cursor = mAdapter.getCursor();
        if (cursor != null && cursor.moveToPosition(position)) {
            getDialog().dismiss();
            long rowid = cursor.getLong(0);
            if (this.listener != null)
                this.listener.onProduktOptionenSetDialogClickListener(rowid);
        }
    }

    public void onLoadFinished(Loader loader, Object data) {
        Cursor cursor = (Cursor) data;

        int id = loader.getId();
        AppLog.log("ProduktOptionenSetDialog", "onLoadFinished: " + id);
        // The cast assumes the loader for -845 delivers a Cursor; results for other ids are
        // ignored.
        if (id == -845)
            this.mAdapter.swapCursor(cursor);
    }

    public void onLoaderReset(Loader loader) {
        int id = loader.getId();
        AppLog.log("ProduktOptionenSetDialog", "onLoaderReset: " + id);
        if (id == -845)
            this.mAdapter.swapCursor(null);
    }

    /**
     * The cast is inside the try, so a host of another type just skips the flag.
     */
    public void onStart() {
        AppLog.log("ProduktOptionenSetDialog", "onStart()");
        try {
            ((MyFragmentActivityAuthentication) getActivity()).setDlgRunning(true);
        } catch (Exception ignored) {
        }
        super.onStart();
        final Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCancelable(true);
            // Returning true for the back key consumes it, so back does not close the dialog even
            // though it is cancelable; other keys pass through.
            dialog.setOnKeyListener((dialog1, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
        }
    }

    /**
     * Clears the flag set in onStart, with the same tolerance for other host types.
     */
    public void onStop() {
        AppLog.log("ProduktOptionenSetDialog", "onStop()");
        try {
            ((MyFragmentActivityAuthentication) getActivity()).setDlgRunning(false);
        } catch (Exception ignored) {
        }
        super.onStop();
    }
}
