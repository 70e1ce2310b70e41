/*
 * Edits user records that come from a loader. Rows from the loader fill the list adapter, and
 * picking a row fills a name field, a PIN field and 23 permission checkboxes through loadItem.
 * saveItem writes those widgets back with database.UpdateBenutzer. listAdapter.actID holds the id
 * of the current record and is shared by every load, save, add and delete path. onCreateView binds
 * the widgets before onActivityCreated starts loader -11. onPause destroys that loader and
 * refreshData restarts it.
 */
package app.menu;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.andreabaccega.widget.FormEditText;
import com.velralor.pos.R;
import com.velralor.pos.common.CBenutzerInfo;
import com.velralor.pos.common.ConfigFile;
import com.velralor.pos.db.DatenbankzugriffLokalAdmin;
import com.velralor.pos.guimenu.MenuActivity;
import com.velralor.pos.validator.PinValidator;

import app.dialogs.FragmentCursorLoader;
import app.log.AppLog;
import table.TableSpec;
import app.toast.ToastHelper;
import app.ui.handlers.ClickDispatcher;

import java.math.BigInteger;

public class MaskedFieldFragment extends BaseMenuListFragment
        implements LoaderManager.LoaderCallbacks {
    /**
     * These five static arrays are passed together to the list adapter, so entries at the same
     * index describe one column. Each holds 26 entries, so adding, removing or reordering a column
     * means editing all five at the same position. For example, index 20 is u_addimat_pwd, with
     * viewId ta_kon_item_addimat and columnTypes value 4.
     */
    public static final String[] columnNames = new String[]{"u_name", "u_pwd",
            "u_per_tischwechsel", "u_per_stornieren", "u_per_bezahlen", "u_per_bestellen", "u_per_export", "u_per_zwischenstand",
            "u_per_teilnehmerverwaltung", "u_per_allebestellungen", "u_per_rabatte", "u_per_konfigaendern",
            "u_per_kassaschluss", "u_per_debitor_add", "u_per_ext_tischwechsel", "u_per_freier_preis",
            "u_per_gutschrift", "u_per_kassaschluss_saldo", "u_per_lade", "u_per_kassenbuch", "u_addimat_pwd", "u_per_parken", "u_per_perm1", "u_per_perm2", "u_per_perm3", "u_per_perm4"};
    public static final boolean[] columnFlags = new boolean[]{true, false, false, false, false, false, false, false, false, false, false,
            false, false, false, false, false, false, false, false, false, false, false, false, false, false, false};
    public static final int[] viewIds = new int[]{R.id.ta_kon_item_name, R.id.ta_kon_item_pwd,
            R.id.ta_kon_item_tischwechsel, R.id.ta_kon_item_stornieren, R.id.ta_kon_item_bezahlen, R.id.ta_kon_item_bestellen, R.id.ta_kon_item_ex_imp_ort,
            R.id.ta_kon_item_zwischenstand_update, R.id.ta_kon_item_teilnehmer_verwalten, R.id.ta_kon_item_alle_bestellungen, R.id.ta_kon_item_rabatte,
            R.id.ta_kon_item_konfiguration_aendern, R.id.ta_kon_item_kassaschluss, R.id.ta_kon_item_debitor_add, R.id.ta_kon_item_ext_tischwechsel,
            R.id.ta_kon_item_freier_preis, R.id.ta_kon_item_gutschrift, R.id.ta_kon_item_kassaschluss_saldo, R.id.ta_kon_item_lade, R.id.ta_kon_item_kassenbuch,
            R.id.ta_kon_item_addimat, R.id.ta_kon_item_parken, R.id.ta_kon_item_perm1,R.id.ta_kon_item_perm2,R.id.ta_kon_item_perm3,R.id.ta_kon_item_perm4};
    public static final int[] columnTypes = new int[]{1, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 0, 0, 0, 0};
    public static final boolean[] columnDefaults = new boolean[]{false, false, false, false, false, false, false, false, false, false,
            false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false};
    /**
     * Obtained in onActivityCreated; every read and write of user records goes through it.
     */
    public DatenbankzugriffLokalAdmin database;
    /**
     * Validated by PinValidator; saveItem and isInputEmpty call testValidity on it.
     */
    public FormEditText pinField;
    /**
     * Each listener gets this fragment and a distinct index from 0 to 3. They are attached to
     * permissionBoxes 0, 12, 9 and 6 respectively, here in onCreateView and again in
     * setListenersEnabled, and that pairing must stay the same in both places.
     */
    public final ExclusiveCheckListener tableChangeListener = new ExclusiveCheckListener(this, 0);
    public final ExclusiveCheckListener extTableChangeListener = new ExclusiveCheckListener(this, 1);
    public final ExclusiveCheckListener configChangeListener = new ExclusiveCheckListener(this, 2);
    public final ExclusiveCheckListener participantListener = new ExclusiveCheckListener(this, 3);
    /**
     * -1 means not yet resolved; onLoadFinished looks both indexes up on the first cursor and
     * keeps them afterwards.
     */
    public int nameColumnIndex = -1;
    public int pwdColumnIndex = -1;
    /**
     * One box per permission column, excluding name, PIN and u_addimat_pwd. Boxes 0 to 17 follow
     * columnNames 2 to 19, and boxes 18 to 22 follow columnNames 21 to 25. For example, box 18 is
     * u_per_parken at columnNames index 21.
     */
    public final CheckBox[] permissionBoxes = new CheckBox[23];

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        AppLog.log("MenuBenutzerEingabeFragment", "onActivityCreated()");
        super.onActivityCreated(savedInstanceState);

        listView.setDragEnabled(false);

        database = DatenbankzugriffLokalAdmin.getInstance(getActivity().getApplicationContext());

        // The adapter must exist before initLoader, because onLoadFinished swaps the loaded cursor
        // into it.
        listAdapter = new KonfigurationsListAdapter(this, this.getActivity(), columnNames, columnFlags, viewIds, columnDefaults, columnTypes, selectedColor, defaultColor);
        setListAdapter(listAdapter);
        // Loader id -11 is also used in onCreateLoader, onLoadFinished, onLoaderReset, onPause and
        // refreshData, and all of them must agree.
        getActivity().getSupportLoaderManager().initLoader(-11, null, this); // create loader
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        AppLog.log("MenuBenutzerEingabeFragment", "onCreateView()");
        View view = inflater.inflate(R.layout.fragment_benutzer_eingabe, container, false);

        nameEdit = view.findViewById(R.id.ta_kon_name_edit);
        pinField = view.findViewById(R.id.ta_kon_pwd_edit);
        pinField.addValidator(new PinValidator(view.getResources().getString(R.string.FormEdittext_invalid_pin)));

        // The box indexes set here are the positions loadItem reads into and saveItem passes, in
        // order, to UpdateBenutzer. Moving a box to another index means changing all three places.
        permissionBoxes[0] = view.findViewById(R.id.ta_kon_tischwechsel);
        permissionBoxes[1] = view.findViewById(R.id.ta_kon_stornieren);
        permissionBoxes[2] = view.findViewById(R.id.ta_kon_bezahlen);
        permissionBoxes[3] = view.findViewById(R.id.ta_kon_bestellen);
        permissionBoxes[4] = view.findViewById(R.id.ta_kon_ex_imp_ort);
        permissionBoxes[5] = view.findViewById(R.id.ta_kon_zwischenstand_update);
        permissionBoxes[6] = view.findViewById(R.id.ta_kon_teilnehmer_verwalten);
        permissionBoxes[7] = view.findViewById(R.id.ta_kon_alle_bestellungen);
        permissionBoxes[8] = view.findViewById(R.id.ta_kon_rabatte);
        permissionBoxes[9] = view.findViewById(R.id.ta_kon_konfiguration_aendern);
        permissionBoxes[10] = view.findViewById(R.id.ta_kon_kassaschluss);
        permissionBoxes[11] = view.findViewById(R.id.ta_kon_debitor_add);
        permissionBoxes[12] = view.findViewById(R.id.ta_kon_ext_tischwechsel);
        permissionBoxes[13] = view.findViewById(R.id.ta_kon_freier_preis);
        permissionBoxes[14] = view.findViewById(R.id.ta_kon_gutschrift);
        permissionBoxes[15] = view.findViewById(R.id.ta_kon_kassaschluss_saldo);
        permissionBoxes[16] = view.findViewById(R.id.ta_kon_lade);
        permissionBoxes[17] = view.findViewById(R.id.ta_kon_kassenbuch);
        permissionBoxes[18] = view.findViewById(R.id.ta_kon_parken);
        permissionBoxes[19] = view.findViewById(R.id.ta_kon_perm1);
        permissionBoxes[20] = view.findViewById(R.id.ta_kon_perm2);
        permissionBoxes[21] = view.findViewById(R.id.ta_kon_perm3);
        permissionBoxes[22] = view.findViewById(R.id.ta_kon_perm4);


        Button btnDelete = view.findViewById(R.id.ta_kon_btn_delete);
        btnDelete.setOnClickListener(new ClickDispatcher(this, 18));

        // Attached here for user clicks. loadItem detaches them while it sets boxes from code and
        // reattaches them afterwards.
        permissionBoxes[0].setOnCheckedChangeListener(tableChangeListener);
        permissionBoxes[12].setOnCheckedChangeListener(extTableChangeListener);
        permissionBoxes[9].setOnCheckedChangeListener(configChangeListener);
        permissionBoxes[6].setOnCheckedChangeListener(participantListener);

        ConfigFile configFile = ConfigFile.getInstance(this.getActivity().getApplicationContext());
        Button addimatBtn = view.findViewById(R.id.ta_kon_addimat);
        // When the config flag is off, the button is removed from layout and gets no listener.
        if (!configFile.getBooleanValue("addimatEnabled")) {
            addimatBtn.setVisibility(View.GONE);
        } else {
            addimatBtn.setOnClickListener(new AddimatEditClickListener(this));
        }

        return view;
    }

    @Override
    public final Loader onCreateLoader(int id, Bundle args) {
        // Only id -11 yields a loader; any other id, or an exception while building one, is logged
        // and null is returned.
        try {
            AppLog.log("MenuBenutzerEingabeFragment", "onCreateLoader: " + String.valueOf(id));
            switch (id) {
                case -11:
                    return new FragmentCursorLoader(this, this.getActivity(), DatenbankzugriffLokalAdmin.CONTENT_URI, args, 4);
            }
        } catch (Exception e) {
            AppLog.error("MenuBenutzerEingabeFragment", e);
        }
        return null;
    }

    @Override
    public final synchronized void onLoadFinished(Loader loader, Object data) {
        try {
            int id = loader.getId();
            AppLog.log("MenuBenutzerEingabeFragment", "onLoadFinished: " + String.valueOf(id));
            switch (id) {
                case -11:
                    Cursor cursor = (Cursor) data;

                    // getColumnIndex gives -1 for a missing column, and then the lookup repeats on
                    // the next load.
                    if ((nameColumnIndex == -1) || (pwdColumnIndex == -1)) {
                        nameColumnIndex = cursor.getColumnIndex("u_name");
                        pwdColumnIndex = cursor.getColumnIndex("u_pwd");
                    }

                    listAdapter.swapCursor(cursor);

                    // With no rows, fields are cleared and disabled and the list's empty view is
                    // shown; otherwise that empty view is hidden.
                    if (cursor.getCount() == 0) {
                        clearFields();
                        setFieldsEnabled(false);
                        listView.getEmptyView().setVisibility(View.VISIBLE);
                    } else {
                        setFieldsEnabled(true);
                        listView.getEmptyView().setVisibility(View.INVISIBLE);
                    }

                    notifyMenuUpdate();
                    // Reloads listAdapter.actID so the selection survives a reload. If actID is -1
                    // and rows exist, loadItem picks the first row.
                    loadItem(listAdapter.actID);
                    break;
            }
        } catch (Exception e) {
            AppLog.error("MenuBenutzerEingabeFragment", e);
        }
    }

    @Override
    public final synchronized void onLoaderReset(Loader loader) {
        try {
            int id = loader.getId();
            AppLog.log("MenuBenutzerEingabeFragment", "onLoaderReset: " + String.valueOf(id));
            switch (id) {
                case -11:
                    // Drops the cursor reference so the adapter no longer reads a cursor the
                    // loader is releasing.
                    listAdapter.swapCursor(null);
                    listView.getEmptyView().setVisibility(View.INVISIBLE);
                    break;
            }
        } catch (Exception e) {
            AppLog.error("MenuBenutzerEingabeFragment", e);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // The loader is destroyed on every pause, and refreshData restarts it.
        getActivity().getSupportLoaderManager().destroyLoader(-11);
    }

    @Override
    public final void onResume() {
        // FragmentHolder gets this fragment and index 0; PaymentTypeFragment passes index 1.
        this.pendingTask = new FragmentHolder(this, 0);
        super.onResume();
    }

    @Override
    public final void refreshData() {
        AppLog.log("MenuBenutzerEingabeFragment", "refreshData()");

        // restartLoader runs asynchronously, so the two calls below still see the adapter's old
        // rows. The fields stay empty until onLoadFinished calls loadItem with the new data.
        getActivity().getSupportLoaderManager().restartLoader(-11, null, this);
        setMenuItemsEnabled();

        loadItem(-1);
        clearFields();

    }

    @Override
    public final void loadItem(long ID) {
        if (listAdapter == null)
            return;

        CBenutzerInfo info = new CBenutzerInfo();

        if ((ID == -1) && (listAdapter.getCount() != 0)) {
            listAdapter.actID = listAdapter.getItemId(0);
        } else {
            listAdapter.actID = ID;
        }

        info = database.getBenutzer(listAdapter.actID);

        // Detaching the four listeners stops the setChecked calls below from triggering them; they
        // are reattached at the end of this method.
        setListenersEnabled(false);

        String pwd;
        if (info != null) {
            nameEdit.setText(info.Name);
            try {
                // Pads to four digits: a PIN of 42 shows as "0042", and 12345 stays "12345". Any
                // exception from formatting leaves the field empty.
                pwd = String.format("%04d", info.Pwd);
            } catch (Exception e) {
                pwd = "";
            }
            pinField.setText(pwd);
            permissionBoxes[0].setChecked(info.tischwechsel);
            permissionBoxes[1].setChecked(info.stornieren);
            permissionBoxes[2].setChecked(info.bezahlen);
            permissionBoxes[3].setChecked(info.bestellen);
            permissionBoxes[4].setChecked(info.export);
            permissionBoxes[5].setChecked(info.zwischenstand);
            permissionBoxes[6].setChecked(info.teilnehmerverwaltung);
            permissionBoxes[7].setChecked(info.allebestellungen);
            permissionBoxes[8].setChecked(info.rabatte);
            permissionBoxes[9].setChecked(info.konfigaendern);
            permissionBoxes[10].setChecked(info.kassaschluss);
            permissionBoxes[11].setChecked(info.debitorAdd);
            permissionBoxes[12].setChecked(info.extTischwechsel);
            permissionBoxes[13].setChecked(info.freierPreis);
            permissionBoxes[14].setChecked(info.gutschrift);
            permissionBoxes[15].setChecked(info.kassaschlussSaldo);
            permissionBoxes[16].setChecked(info.lade);
            permissionBoxes[17].setChecked(info.kassenbuch);
            permissionBoxes[18].setChecked(info.parken);
            permissionBoxes[19].setChecked(info.perm1);
            permissionBoxes[20].setChecked(info.perm2);
            permissionBoxes[21].setChecked(info.perm3);
            permissionBoxes[22].setChecked(info.perm4);
        } else {
            nameEdit.setText("");
            pinField.setText("");

            // Defaults shown when no record matches: boxes 0, 1, 2, 3, 5, 7, 8, 10, 11, 13 and 16
            // are checked (11 boxes), and the other 12 are unchecked.
            permissionBoxes[0].setChecked(true);
            permissionBoxes[1].setChecked(true);
            permissionBoxes[2].setChecked(true);
            permissionBoxes[3].setChecked(true);
            permissionBoxes[4].setChecked(false);
            permissionBoxes[5].setChecked(true);
            permissionBoxes[6].setChecked(false);
            permissionBoxes[7].setChecked(true);
            permissionBoxes[8].setChecked(true);
            permissionBoxes[9].setChecked(false);
            permissionBoxes[10].setChecked(true);
            permissionBoxes[11].setChecked(true);
            permissionBoxes[12].setChecked(false);
            permissionBoxes[13].setChecked(true);
            permissionBoxes[14].setChecked(false);
            permissionBoxes[15].setChecked(false);
            permissionBoxes[16].setChecked(true);
            permissionBoxes[17].setChecked(false);
            permissionBoxes[18].setChecked(false);
            permissionBoxes[19].setChecked(false);
            permissionBoxes[20].setChecked(false);
            permissionBoxes[21].setChecked(false);
            permissionBoxes[22].setChecked(false);
        }

        setListenersEnabled(true);

    }

    @Override
    public final void onAddItem() {
        long ID = -1;
        ID = database.InsertBenutzer("");
        listAdapter.actID = ID;
        setFieldsEnabled(true);
        nameEdit.requestFocus();
        clearFields();
        toggleKeyboard(getActivity(), nameEdit, true);
    }

    @Override
    public final TableSpec getTableConfig() {
        return null;
    }

    @Override
    public final boolean isInputEmpty() {
        if ((nameEdit.getText().toString().length() == 0) &&
                pinField.testValidity() &&
                nameEdit.testValidity()) {
            return true;
        } else {
            pinField.setError(null);
            nameEdit.setError(null);
        }
        return false;
    }

    @Override
    public final void deleteItem() {
        database.DeleteBenutzer(listAdapter.actID);

        if (!database.checkForAdmin()) {
            if (parentActivity != null) {
                MenuActivity mact = (MenuActivity) parentActivity;
                BigInteger new_status = BigInteger.valueOf(0);
                new_status = BigIntegerHelper.setBits(new_status, 12, 5);
                mact.updateStatus(new_status);
            }
        }
        toggleKeyboard(getActivity(), nameEdit, false);

    }

    @Override
    public final void saveItem(long ID, boolean isDrop) {
        //Save database entry
        long oldID;
        String s;
        // Stays 0 when the PIN text doesn't parse: "" gives 0, and "0042" gives 42.
        int pin = 0;
        boolean valid;

        // The record is updated by the old actID, while actID is moved to the ID argument only
        // after validation passes.
        oldID = listAdapter.actID;

        s = nameEdit.getText().toString();
        try {
            pin = Integer.valueOf(pinField.getText().toString());
        } catch (Exception e) {
            // invalid pin: use zero
        }

        // A single & runs both validators even when the first fails, so both fields can show their
        // errors at once. If either fails, nothing is saved and actID is unchanged.
        valid = pinField.testValidity() & nameEdit.testValidity();
        if (valid) {
            nameEdit.setError(null);
            pinField.setError(null);
            listAdapter.actID = ID;
            if (!database.UpdateBenutzer(oldID, s, pin,
                    permissionBoxes[0].isChecked(),
                    permissionBoxes[1].isChecked(),
                    permissionBoxes[2].isChecked(),
                    permissionBoxes[3].isChecked(),
                    permissionBoxes[4].isChecked(),
                    permissionBoxes[5].isChecked(),
                    permissionBoxes[6].isChecked(),
                    permissionBoxes[7].isChecked(),
                    permissionBoxes[8].isChecked(),
                    permissionBoxes[9].isChecked(),
                    permissionBoxes[10].isChecked(),
                    permissionBoxes[11].isChecked(),
                    permissionBoxes[12].isChecked(),
                    permissionBoxes[13].isChecked(),
                    permissionBoxes[14].isChecked(),
                    permissionBoxes[15].isChecked(),
                    permissionBoxes[16].isChecked(),
                    permissionBoxes[17].isChecked(),
                    permissionBoxes[18].isChecked(),
                    permissionBoxes[19].isChecked(),
                    permissionBoxes[20].isChecked(),
                    permissionBoxes[21].isChecked(),
                    permissionBoxes[22].isChecked(),
                    listAdapter, isDrop)) {
                // A false result from UpdateBenutzer shows an error toast and empties the PIN
                // field, while the name and permissions stay as entered.
                Toast toast = ToastHelper.makeText(this.getActivity(), R.string.ta_kon_newcard_error_exists, Toast.LENGTH_SHORT);
                toast.show();
                pinField.setText("");
            }
            toggleKeyboard(getActivity(), nameEdit, false);
        }
    }

    /**
     * Returns early while the views are not yet bound. Listeners stay attached here, so unchecking
     * boxes 0, 12, 9 or 6 can reach their ExclusiveCheckListener.
     */
    public final void clearFields() {
        if ((nameEdit == null) || (pinField == null))
            return;

        nameEdit.setText("");
        pinField.setText("");
        for (int i = 0; i < permissionBoxes.length; i++) {
            permissionBoxes[i].setChecked(false);
        }
    }

    /**
     * Pairs box 0, 12, 9 and 6 with the listeners of index 0, 1, 2 and 3; true restores that
     * pairing and false removes all four.
     */
    public final void setListenersEnabled(boolean isEnabled) {
        if (isEnabled) {
            permissionBoxes[0].setOnCheckedChangeListener(tableChangeListener);
            permissionBoxes[12].setOnCheckedChangeListener(extTableChangeListener);
            permissionBoxes[9].setOnCheckedChangeListener(configChangeListener);
            permissionBoxes[6].setOnCheckedChangeListener(participantListener);
        } else {
            permissionBoxes[0].setOnCheckedChangeListener(null);
            permissionBoxes[12].setOnCheckedChangeListener(null);
            permissionBoxes[9].setOnCheckedChangeListener(null);
            permissionBoxes[6].setOnCheckedChangeListener(null);
        }
    }

    /**
     * Has no null check, unlike clearFields, so it needs the views bound by onCreateView.
     */
    public final void setFieldsEnabled(boolean isEnabled) {
        nameEdit.setEnabled(isEnabled);
        pinField.setEnabled(isEnabled);
        for (int i = 0; i < permissionBoxes.length; i++) {
            permissionBoxes[i].setEnabled(isEnabled);
        }
    }

}
