/*
 * Shows the payment methods from the database in a list, filled by a loader with id 100 through a
 * SimpleCursorAdapter. Taps record the row id and position; both are saved across recreation, and
 * once data arrives the stored position is checked and scrolled to. While started, a
 * PaymentConnectorReceiver is registered for one broadcast action and orientation is locked;
 * onStop undoes both. The close button goes to DialogClickListener2 with mode 1 and cancel to
 * DialogClickListener with 5, while refresh reports to a static listener.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.dialog.DialogClickListener;
import app.log.AppLog;
import app.menu.BaseDialogFragment;
import app.ui.GroupCheckBoxListener;
import app.ui.PaymentDialogListener;

import com.velralor.pos.R;
import com.velralor.pos.broadcastreceiver.PaymentConnectorReceiver;
import com.velralor.pos.common.OrientationLockHelper;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.guihelper.MyFragmentActivity;

import java.lang.ref.WeakReference;

public class PaymentMethodDialog extends BaseDialogFragment implements LoaderManager.LoaderCallbacks {

    /**
     * Static and raw; the opener may set it, and onCreateDialog falls back to getActivity when it
     * is unset or cleared.
     */
    public static WeakReference activityRef;

    public Datenbankzugriff datenbank;
    /**
     * Static, so it is shared by every instance; refresh reports "BezahlartDialog" to it when set.
     */
    public static GroupCheckBoxListener dismissListener;
    public static PaymentDialogListener paymentCallback;

    public SimpleCursorAdapter adapter;
    public ListView listView;
    public PaymentConnectorReceiver paymentReceiver;
    public boolean combineReceipts; // true: alles zusammenfassen
    public long printerId;

    /**
     * 0 means nothing chosen yet; onLoadFinished then takes the first row's id.
     */
    public long selectedId = 0;
    public int selectedIndex = 0;

    /**
     * SimpleCursorAdapter pairs columns with views by index, so ba_name fills lst_bezahlart_name
     * and both arrays must keep the same length.
     */
    public static final String[] projection = {"ba_name"};

    public final static int[] viewIds = {R.id.lst_bezahlart_name};

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public PaymentMethodDialog() {
    }

    @Override
    public void refresh() {
        if (dismissListener != null) {
            dismissListener.onValueSelected("BezahlartDialog");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AppLog.log("BezahlartDialog", "onCreateDialog()");

        setCancelable(false);

        final Bundle args = getArguments();
        if (args != null) {

            // Missing arguments read as 0 and false.
            printerId = args.getLong("printer_arg");
            combineReceipts = args.getBoolean("printer_zusammenfassen_arg");
        }

        // restored by the system after a process kill: the static reference its opener set is gone
        if (activityRef == null || activityRef.get() == null) {
            activityRef = new WeakReference(getActivity());
        }
        // The host must be a MyFragmentActivity or the cast throws ClassCastException.
        datenbank = Datenbankzugriff.getInstance(((MyFragmentActivity) activityRef.get()).getApplicationContext());

        LayoutInflater inflater = ((MyFragmentActivity)activityRef.get()).getLayoutInflater();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View dialogView = inflater.inflate(R.layout.dlg_list_print, null);

        // The shared print list layout's two checkbox rows are hidden; this dialog uses only its
        // list.
        RelativeLayout rl = (RelativeLayout) dialogView.findViewById(R.id.printLayoutcheckBoxLines);
        rl.setVisibility(View.GONE);

        rl = (RelativeLayout) dialogView.findViewById(R.id.printLayoutcheckBoxDetails);
        rl.setVisibility(View.GONE);

        // Created without a cursor; the loader supplies it in onLoadFinished.
        adapter = new SimpleCursorAdapter((Context) activityRef.get(), R.layout.lst_bezahlart, null, projection, viewIds, 0);

        //load selected index
        if (savedInstanceState != null && savedInstanceState.containsKey("BEZAHLART_SELECTED")) {
            // Saved selection replaces the initial 0 values before any data loads.
            selectedIndex = savedInstanceState.getInt("BEZAHLART_SELECTED", 0);
        }

        //load selected id
        if (savedInstanceState != null && savedInstanceState.containsKey("BEZAHLART_SELECTED_ID")) {
            selectedId = savedInstanceState.getLong("BEZAHLART_SELECTED_ID", 0);
        }

        listView = (ListView) dialogView.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        // A tap only records the selection; nothing is sent until a button is pressed.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            selectedId = id;
            selectedIndex = position;
        });

        AlertDialog.Builder builder = new AlertDialog.Builder((Context) activityRef.get(), R.style.dBMK_AlertDialog);
        builder.setTitle(R.string.dlg_title_paymodes);
        builder.setView(dialogView);
        builder.setPositiveButton(R.string.dlg_button_close, new DialogClickListener2(this, 1));
        builder.setNegativeButton(R.string.dlg_button_cancel, new DialogClickListener(5));

        // initialize list loader
        ((MyFragmentActivity) activityRef.get()).getSupportLoaderManager().initLoader(100, null, this);

        return builder.create();
    }

    /**
     * initLoader reuses an existing loader with id 100 and delivers its last data again; only when
     * none exists does this method run.
     */
    @Override
    public Loader onCreateLoader(int id, Bundle bundle) {
        Loader loader = null;

        try {
            AppLog.log("BezahlartDialog", "onCreateLoader: " + String.valueOf(id));
            switch (id) {
                case 100:
                    // Any exception while building the loader is logged and null is returned.
                    loader = new FragmentCursorLoader2(this, (Context) activityRef.get(), Datenbankzugriff.CONTENT_URI_BEZAHLART, 0);
                    break;
                default:
                    break;
            }
        }
        catch (Exception e) {
            AppLog.logException("BezahlartDialog", e);
        }

        return loader;
    }

    /**
     * Detaching the adapter and its cursor keeps the list from holding the cursor after the
     * fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        AppLog.log("BezahlartDialog", "onDestroy()");

        // clear list view and adapter
        if (listView != null) {
            listView.setAdapter(null);
            listView = null;
        }
        if (adapter != null) {
            adapter.swapCursor(null);
            adapter = null;
        }

        super.onDestroy(); // keep last line in code
    }

    /**
     * Example: a fresh dialog has selectedId 0 and selectedIndex 0, so the first row's column 0
     * becomes selectedId and row 0 is checked and scrolled to over 250 ms. Any exception, such as
     * a null adapter after onDestroy, is logged and ignored.
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Cursor cursor = (Cursor) data;
        int nId = 0;

        try {
            nId = loader.getId();
            AppLog.log("BezahlartDialog", "onLoadFinished: " + String.valueOf(nId));

            switch (nId) {
                case 100:

                    adapter.swapCursor(cursor);

                    // A restored nonzero id is kept as it is, and moveToFirst fails on an empty
                    // cursor, so an empty list keeps id 0.
                    if (selectedId == 0 && cursor.moveToFirst()) {

                        selectedId = cursor.getLong(0);
                    }
                    listView.setItemChecked(selectedIndex, true);
                    listView.smoothScrollToPositionFromTop(selectedIndex, 0, 250);
                    break;

                default:
                    break;

            }
        }
        catch (Exception e) {
            AppLog.logException("BezahlartDialog", e);
        }

    }

    /**
     * Removes the cursor from the adapter so the list no longer reads from it once the loader
     * drops its data.
     */
    @Override
    public void onLoaderReset(Loader loader) {
        int id = 0;

        try {
            id = loader.getId();
            AppLog.log("BezahlartDialog", "onLoaderReset: " + String.valueOf(id));

            switch (id) {

                case 100:
                    if (adapter != null) {
                        adapter.swapCursor(null);
                    }
                    break;

                default:
                    break;
            }
        }
        catch (Exception e) {
            AppLog.logException("BezahlartDialog", e);
        }

    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        AppLog.log("BezahlartDialog", "onSaveInstanceState()");

        try {
            // Both keys are read back in onCreateDialog.
            outState.putInt("BEZAHLART_SELECTED", selectedIndex);
            outState.putLong("BEZAHLART_SELECTED_ID", selectedId);

        } catch (Exception e) {
            AppLog.logException("BezahlartDialog", e);
        }
        //  dont forget to call to the base class
        super.onSaveInstanceState(outState);
    }

    /**
     * A new receiver is made on each start and unregistered in onStop, so starts and stops must
     * stay paired.
     */
    @Override
    public void onStart() {

        IntentFilter filter = new IntentFilter("com.velralor.pos.broadcastreceiver.pc");

        paymentReceiver = new PaymentConnectorReceiver();

        // From Tiramisu on, registerReceiver takes an export flag; EXPORTED lets broadcasts from
        // other apps reach the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(paymentReceiver, filter, android.content.Context.RECEIVER_EXPORTED);
        }
        else {
            getActivity().registerReceiver(paymentReceiver, filter);
        }

        AppLog.log("BezahlartDialog", "onStart()");

        super.onStart();

        OrientationLockHelper.doOrientationLock(getActivity(), true);
    }

    @Override
    public void onStop() {
        AppLog.log("BezahlartDialog", "onStop()");

        super.onStop();

        OrientationLockHelper.doOrientationLock(getActivity(), false);

        // Unregistered after the base onStop, while the activity is still reachable.
        getActivity().unregisterReceiver(paymentReceiver);
    }
}
