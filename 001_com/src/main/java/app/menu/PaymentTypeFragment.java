/*
 * Edits the list of payment types loaded through loader -6, showing only a name field for the
 * current row. The menu's add action opens PaymentTypeChooser. onSecondaryAction receives the
 * chosen name and type, inserts a row and stores both. listAdapter.actID marks the current row for
 * loading, saving and deleting. The name can be edited only for rows whose type is above zero.
 */
package app.menu;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.andreabaccega.widget.FormEditText;
import com.velralor.pos.R;
import com.velralor.pos.common.CBezahlartInfo;
import com.velralor.pos.db.DatenbankzugriffLokalAdmin;

import app.dialogs.FragmentCursorLoader;
import app.log.AppLog;
import table.TableSpec;
import app.toast.ToastHelper;

public class PaymentTypeFragment extends BaseMenuListFragment implements LoaderManager.LoaderCallbacks {
    /**
     * The list shows a single column, ba_name; the five arrays stay aligned at one entry each.
     */
    public static final String[] columnNames = new String[]{"ba_name"};
    public static final boolean[] columnFlags = new boolean[]{true};
    public static final int[] viewIds = new int[]{R.id.ta_bez_item_name};
    public static final boolean[] columnDefaults = new boolean[]{false};
    public static final int[] columnTypes = new int[]{1};

    public DatenbankzugriffLokalAdmin database;
    /**
     * -1 until the first load finishes; resolved once from the first cursor.
     */
    public int paymentTypeColumnIndex = -1;

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {

        AppLog.log("MenuBezahlartEingabeFragment", "onActivityCreated()");
        super.onActivityCreated(savedInstanceState);

        database = DatenbankzugriffLokalAdmin.getInstance(getActivity().getApplicationContext());

        listAdapter = new KonfigurationsListAdapter(this, this.getActivity(), columnNames, columnFlags, viewIds, columnDefaults, columnTypes, selectedColor, defaultColor);
        setListAdapter(listAdapter);
        // Loader id -6 must match onCreateLoader, onLoadFinished, onLoaderReset, onPause and
        // refreshData.
        getActivity().getSupportLoaderManager().initLoader(-6, null, this); // create loader
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        AppLog.log("MenuBezahlartEingabeFragment", "onCreateView()");

        View view = inflater.inflate(R.layout.fragment_bezahlart_eingabe, container, false);
        nameEdit = view.findViewById(R.id.ta_bez_name_edit);
        // Starts disabled; onLoadFinished and loadItem decide when it becomes editable.
        nameEdit.setEnabled(false);

        return view;
    }

    @Override
    public final Loader onCreateLoader(int id, Bundle args) {
        try {
            AppLog.log("MenuBezahlartEingabeFragment", "onCreateLoader: " + String.valueOf(id));
            switch (id) {
                case -6:
                    return new FragmentCursorLoader(this, this.getActivity(), DatenbankzugriffLokalAdmin.CONTENT_URI, args, 5);
            }
        } catch (Exception e) {
            AppLog.error("MenuBezahlartEingabeFragment", e);
        }
        return null;
    }

    @Override
    public final synchronized void onLoadFinished(Loader loader, Object data) {
        try {
            int id = loader.getId();
            AppLog.log("MenuBezahlartEingabeFragment", "onLoadFinished: " + String.valueOf(id));
            switch (id) {
                case -6:
                    Cursor cursor = (Cursor) data;

                    if (paymentTypeColumnIndex == -1) {
                        paymentTypeColumnIndex = cursor.getColumnIndex("ba_fp_paymentTypeIndex");
                    }

                    listAdapter.swapCursor(cursor);

                    if (cursor.getCount() == 0) {
                        nameEdit.setEnabled(false);
                        listView.getEmptyView().setVisibility(View.VISIBLE);
                    } else {
                        nameEdit.setEnabled(true);
                        listView.getEmptyView().setVisibility(View.INVISIBLE);

                        if (cursor.moveToFirst()) {
                            do {
                                long type = cursor.getLong(2);
                            } while (cursor.moveToNext());
                        }
                    }

                    notifyMenuUpdate();
                    // Reloads the current actID, so the first row is picked when actID is -1 and
                    // rows exist.
                    loadItem(listAdapter.actID);
                    break;
            }
        } catch (Exception e) {
            AppLog.error("MenuBezahlartEingabeFragment", e);
        }
    }

    @Override
    public final synchronized void onLoaderReset(Loader loader) {
        try {
            int id = loader.getId();
            AppLog.log("MenuBezahlartEingabeFragment", "onLoaderReset: " + String.valueOf(id));
            switch (id) {
                case -6:
                    // Drops the cursor so the adapter no longer reads one the loader releases.
                    listAdapter.swapCursor(null);
                    listView.getEmptyView().setVisibility(View.INVISIBLE);
                    break;
            }
        } catch (Exception e) {
            AppLog.error("MenuBezahlartEingabeFragment", e);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Opens the type chooser dialog, whose choice comes back through onSecondaryAction;
            // any other item goes to the base class.
            case R.id.bezahlarteingabemenu_action_add_auto:
                // Show the fragment as a dialog
                DialogFragment newFragment = new PaymentTypeChooser();
                newFragment.show(getActivity().getSupportFragmentManager(), "MenuBezahlartDialog");

                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onPause() {
        super.onPause();
        getActivity().getSupportLoaderManager().destroyLoader(-6);
    }

    @Override
    public final void onResume() {
        // FragmentHolder gets this fragment and index 1.
        this.pendingTask = new FragmentHolder(this, 1);
        super.onResume();
    }

    @Override
    public final void onSecondaryAction(int action, boolean accepted, Bundle extras) {
        if ((action == 85296) && (accepted)) {
            if (extras != null) {
                String name = extras.getString("bezahlart_name");
                int type = extras.getInt("bezahlart_value");

                // reject a type not above zero that already exists
                CBezahlartInfo bezahlart = database.getBezahlart(type);
                // Rejected only when a row for that type exists and the type is not above zero.
                // For example, an existing type 0 shows the toast, while an existing type 3 still
                // gets a new row.
                if ((bezahlart != null) && (type <= 0)) {
                    Toast toast = ToastHelper.makeText(getActivity(),
                            R.string.ta_bez_error_exists, Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    // onAddItem inserts an empty row and makes its id current. Its id is then
                    // passed to UpdateBezahlart together with the typed name and the chosen type.
                    onAddItem();
                    nameEdit.setText(name);
                    long oldID = listAdapter.actID;
                    boolean isDrop = listAdapter.mWasDropped;
                    String s = nameEdit.getText().toString();
                    listAdapter.actID = oldID;
                    database.UpdateBezahlart(oldID, s, type, listAdapter, isDrop);
                    toggleKeyboard(getActivity(), nameEdit, false);
                }
            }
        }
    }

    @Override
    public final void refreshData() {
        AppLog.log("MenuBezahlartEingabeFragment", "refreshData()");
        // The restart runs asynchronously, so loadItem(-1) below still uses the adapter's old rows
        // until onLoadFinished reloads.
        getActivity().getSupportLoaderManager().restartLoader(-6, null, this);

        setMenuItemsEnabled();
        loadItem(-1);
    }

    @Override
    public final void loadItem(long ID) {

        if (listAdapter == null)
            return;

        CBezahlartInfo info = new CBezahlartInfo();

        if ((ID == -1) && (listAdapter.getCount() != 0)) {
            listAdapter.actID = listAdapter.getItemId(0);
        } else {
            listAdapter.actID = ID;
        }

        info = database.getBezahlart(listAdapter.actID);


        if (info != null) {
            nameEdit.setText(info.Name);
            // only types above zero may be renamed
            if (info.Type > 0) {
                nameEdit.setEnabled(true);
            } else {
                nameEdit.setEnabled(false);
            }
        } else {
            nameEdit.setText("");
        }

    }

    @Override
    public final void onAddItem() {
        long ID = -1;

        ID = database.InsertBezahlart("");
        listAdapter.actID = ID;
        nameEdit.requestFocus();
        toggleKeyboard(getActivity(), nameEdit, true);
    }

    @Override
    public final TableSpec getTableConfig() {
        return new TableSpec("bezahlart_tmp", "ba_name", "ba_order");
    }

    @Override
    public final boolean isInputEmpty() {
        // Only checks for empty name text; this fragment uses no validator.
        return nameEdit.getText().toString().length() == 0;
    }

    @Override
    public final void deleteItem() {
        database.DeleteBezahlart(listAdapter.actID);
        toggleKeyboard(getActivity(), nameEdit, false);
    }

    @Override
    public final void saveItem(long ID, boolean isDrop) {
        //Save database entry
        long oldID;
        oldID = listAdapter.actID;
        String s = nameEdit.getText().toString();
        listAdapter.actID = ID;
        database.UpdateBezahlart(oldID, s, null, listAdapter, isDrop);
        toggleKeyboard(getActivity(), nameEdit, false);
    }
}
