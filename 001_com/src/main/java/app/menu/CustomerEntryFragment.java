/*
 * Shows a customer list beside an edit form and a discount spinner, both filled by cursor loaders:
 * loader -15 feeds the customer list adapter and loader -5 the discount adapter, which gets a "no
 * discount" row with id 0 prepended. The list adapter's actID holds the key of the active
 * customer. loadItem sets actID and fills the form from the database. saveItem validates the form
 * and writes it back, and deleteItem refuses customers that still have a room. Views are bound in
 * onCreateView, and adapters and loaders are set up in onActivityCreated. Loader -15 is destroyed
 * in onPause and comes back only through the restartLoader in refreshData.
 */
package app.menu;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import table.TableSpec;
import app.dialogs.FragmentCursorLoader;
import app.dialogs.FragmentCursorLoader2;
import app.log.AppLog;
import app.ui.MultiTouchListener;
import app.toast.ToastHelper;

import com.andreabaccega.widget.FormEditText;
import com.velralor.pos.R;
import com.velralor.pos.common.CKundenInfo;
import com.velralor.pos.db.DatenbankzugriffLokalAdmin;
import com.velralor.pos.db.SimpleCursorLoader;

public class CustomerEntryFragment extends BaseMenuListFragment implements LoaderManager.LoaderCallbacks
{
    /**
     * Parallel column arrays passed to the list adapter: entry i of customerColumns,
     * requiredFlags, inputTypes, viewIds and readOnlyFlags describe the same column, so all five
     * must keep ten entries in the same order. Entry 9 is the discount key, the only column not
     * flagged as required.
     */
    public static final String[] customerColumns = {"k_name", "k_adresse", "k_zip", "k_city", "k_tel",
            "k_mail", "k_info", "k_kartennummer", "k_steuer_nr", "_k_discount_id"};
    public static final boolean[] requiredFlags = {true, true, true, true, true, true, true, true, true, false};
    public static final int[] inputTypes = {1, 0, 0, 0, 0, 0, 0, 0, 0,
            3};
    public static final int[] viewIds = {R.id.customer_item_name, R.id.customer_item_address, R.id.customer_item_zip, R.id.customer_item_city, R.id.customer_item_tel, R.id.customer_item_email, R.id.customer_item_info, R.id.customer_item_card_no, R.id.customer_item_tax_no,
            R.id.customer_item_discount};
    public static final boolean[] readOnlyFlags = {false, false, false, false, false, false, false, false, false, false};
    /**
     * Maps the discount cursor's "ra_name" column to the spinner row's single text view.
     */
    public static final String[] spinnerFrom = {"ra_name"};
    public static final int[] spinnerTo = {android.R.id.text1};

    public FormEditText telField, mailField, infoField, cardField, taxField, phone2Field, phone3Field;
    public FormEditText nameField, addressField, zipField, cityField;

    public Spinner discSpinner;
    public SimpleCursorAdapter discAdapter;

    /**
     * Stays -1 until the first customer cursor arrives, then holds that cursor's discount column
     * index; it is never reset afterwards.
     */
    public int discountColumnIndex = -1;
    /**
     * Label of the prepended "no discount" spinner row, read in onCreateView before any discount
     * cursor is merged.
     */
    public String noDiscount;

    public DatenbankzugriffLokalAdmin db;

    @Override
    public final TableSpec getTableConfig()
    {
        return null;
    }

    @Override
    public final void saveItem(long itemId, boolean isNew)
    {
        // Captured before actID is overwritten below, so the update is written under the customer
        // that was active when saving began, not under itemId.
        final long selKey = listAdapter.actID;

        final String name = nameField.getText().toString();
        final String address = addressField.getText().toString();
        final String tel1 = telField.getText().toString();
        final String mail = mailField.getText().toString();
        final String info = infoField.getText().toString();
        final String card = cardField.getText().toString();
        final String tax = taxField.getText().toString();
        final String tel2 = phone2Field.getText().toString();
        final String tel3 = phone3Field.getText().toString();

        final String zip = zipField.getText().toString();
        final String city = cityField.getText().toString();

        // Non-short-circuit & makes every field run testValidity, so each invalid field shows its
        // own error. If the name fails, the address and all later fields are still checked.
        boolean isValid = nameField.testValidity() & addressField.testValidity() & zipField.testValidity() & cityField.testValidity() & telField.testValidity() & mailField.testValidity() & infoField.testValidity() & cardField.testValidity() & taxField.testValidity() & phone2Field.testValidity() & phone3Field.testValidity();
        // actID is switched to itemId even when validation fails, so the list selection moves on
        // while nothing is written.
        listAdapter.actID = itemId;

        if (isValid)
        {
            nameField.setError(null);
            addressField.setError(null);
            zipField.setError(null);
            cityField.setError(null);
            telField.setError(null);
            mailField.setError(null);
            infoField.setError(null);
            cardField.setError(null);
            taxField.setError(null);
            phone2Field.setError(null);
            phone3Field.setError(null);

            long disKey = discSpinner.getSelectedItemId();
            // With no selection the spinner reports INVALID_ROW_ID; storing 0 instead matches the
            // id of the prepended "no discount" row.
            if (disKey == Spinner.INVALID_ROW_ID)
                disKey = 0;
            db.UpdateKunden(selKey, name, address, tel1, mail, info, card, tax, tel2, tel3, city, zip, disKey, listAdapter, isNew);
        }

        // The keyboard is hidden whether or not the save happened.
        toggleKeyboard(getActivity(), nameField, false);
    }

    @Override
    public final void loadItem(long itemId)
    {
        long selKey;

        if (listAdapter != null)
        {
            CKundenInfo kInfo = new CKundenInfo();
            CKundenInfo kdInfo;

            // -1 selects the first entry of the list
            if (itemId == -1L && listAdapter.getCount() != 0)
            {
                listAdapter.actID = listAdapter.getItemId(0);
                selKey = listAdapter.actID;
            }
            else
            {
                listAdapter.actID = itemId;
                selKey = listAdapter.actID;
            }
            kdInfo = db.getKunden(selKey);
            // A null lookup, for example for -1 on an empty list, blanks the form and resets the
            // spinner instead of leaving the previous customer's values.
            if (kdInfo != null)
            {
                nameField.setText(kdInfo.Name);
                addressField.setText(kdInfo.Adresse);
                zipField.setText(kdInfo.Zip);
                cityField.setText(kdInfo.City);
                telField.setText(kdInfo.Tel);
                mailField.setText(kdInfo.Mail);
                infoField.setText(kdInfo.Info);
                cardField.setText(kdInfo.Kartennummer);
                taxField.setText(kdInfo.Steuer);
                phone2Field.setText(kdInfo.Tel2);
                phone3Field.setText(kdInfo.Tel3);
                selectSpinnerById(discSpinner, discAdapter, kdInfo.Discount);
            }
            else
            {
                nameField.setText("");
                addressField.setText("");
                zipField.setText("");
                cityField.setText("");
                telField.setText("");
                mailField.setText("");
                infoField.setText("");
                cardField.setText("");
                taxField.setText("");
                phone2Field.setText("");
                phone3Field.setText("");
                resetSpinner(discSpinner);
            }
        }
    }

    @Override
    public final void deleteItem()
    {
        CKundenInfo kInfo;

        kInfo = db.getKunden(listAdapter.actID);

        if (kInfo != null)
        {
            String room = kInfo.Room;
            // A customer with a non-empty Room is kept and the same error toast is shown as for an
            // unknown key. Nothing here reloads the list after a delete.
            if (room != null && room.length() != 0)
                ToastHelper.makeText(getActivity(), R.string.menu_cust_delete_error, Toast.LENGTH_SHORT).show();
            else
                db.DeleteKunden(listAdapter.actID);
        }
        else
            ToastHelper.makeText(getActivity(), R.string.menu_cust_delete_error, Toast.LENGTH_SHORT).show();

        toggleKeyboard(getActivity(), nameField, false);
    }

    @Override
    public final void refreshData()
    {
        AppLog.debug("MenuKundenEingabeFragment", "refreshData()");

        // Both restarts deliver their cursors later through onLoadFinished, which calls
        // loadItem(actID) again for the customer list.
        getActivity().getSupportLoaderManager().restartLoader(-5, null, this);
        getActivity().getSupportLoaderManager().restartLoader(-15, null, this);

        setMenuItemsEnabled();

        // Runs against the cursor the list adapter currently holds, then clearFields blanks
        // whatever that load put into the form.
        loadItem(-1L);
        clearFields();
    }

    @Override
    public final void onAddItem()
    {
        // Inserts an empty customer first, so actID already holds the new row's key, which
        // saveItem later reads as selKey.
        listAdapter.actID = db.InsertKunden("");

        setFormEnabled(true);
        nameField.requestFocus();

        clearFields();

        toggleKeyboard(getActivity(), nameField, true);
    }

    @Override
    public final boolean isInputEmpty()
    {
        final String name = nameField.getText().toString();
        final long disKey = discSpinner.getSelectedItemId();
        // The form counts as empty when the name is blank and the spinner shows either nothing or
        // the "no discount" row. For example, name "" with row id 0 gives true, and name "" with
        // discount row 5 gives false.
        return name.length() == 0 && (disKey == Spinner.INVALID_ROW_ID || disKey == 0);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState)
    {
        AppLog.debug("MenuKundenEingabeFragment", "onActivityCreated()");
        super.onActivityCreated(savedInstanceState);

        listView.setDragEnabled(false);

        db = DatenbankzugriffLokalAdmin.getInstance(getActivity().getApplicationContext());

        // The discount spinner starts with a null cursor and is filled only when loader -5
        // finishes.
        listAdapter = new KonfigurationsListAdapter(this, getActivity(), customerColumns, requiredFlags, viewIds, readOnlyFlags, inputTypes, selectedColor, defaultColor);

        discAdapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_spinner_item, null, spinnerFrom, spinnerTo);
        discAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        discSpinner.setAdapter(discAdapter);
        discSpinner.setPromptId(R.string.menu_prod_vat_hint);

        // The list adapter is set before the loaders start, because onLoadFinished swaps cursors
        // into it.
        setListAdapter(listAdapter);

        // initLoader reuses a running loader. refreshData uses restartLoader to force a reload.
        getActivity().getSupportLoaderManager().initLoader(-5, null, this);
        getActivity().getSupportLoaderManager().initLoader(-15, null, this);
    }

    @Override
    public final Loader onCreateLoader(int loaderId, Bundle args)
    {
        SimpleCursorLoader cursorLoader = null;
        try
        {
            AppLog.debug("MenuKundenEingabeFragment", "onCreateLoader: " + String.valueOf(loaderId));
            switch (loaderId)
            {
                case -15:
                    cursorLoader = new FragmentCursorLoader(this, getActivity(), DatenbankzugriffLokalAdmin.CONTENT_URI, args, 10);
                    break;
                case -5:
                    cursorLoader = new FragmentCursorLoader2(this, getActivity(), DatenbankzugriffLokalAdmin.CONTENT_URI, 13);
                    break;
            }
        }
        catch (Exception e)
        {
            AppLog.error("MenuKundenEingabeFragment", e);
        }

        return cursorLoader;
    }


    @Override
    public final View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState)
    {
        AppLog.debug("MenuKundenEingabeFragment", "onCreateView()");

        View v = inflator.inflate(R.layout.menu_cust_entry_fragment, container, false);

        nameField = (FormEditText) v.findViewById(R.id.customer_ra_name);
        addressField = (FormEditText) v.findViewById(R.id.customer_ra_address);
        zipField = (FormEditText) v.findViewById(R.id.customer_ra_zip);
        cityField = (FormEditText) v.findViewById(R.id.customer_ra_city);
        telField = (FormEditText) v.findViewById(R.id.customer_ra_tel);
        mailField = (FormEditText) v.findViewById(R.id.customer_ra_email);
        infoField = (FormEditText) v.findViewById(R.id.customer_ra_info);
        cardField = (FormEditText) v.findViewById(R.id.customer_ra_card_no);
        taxField = (FormEditText) v.findViewById(R.id.customer_ra_tax_no);
        phone2Field = (FormEditText) v.findViewById(R.id.customer_ra_tel2);
        phone3Field = (FormEditText) v.findViewById(R.id.customer_ra_tel3);

        discSpinner = (Spinner) v.findViewById(R.id.customer_sp_discounts);

        // Read here so the label exists before onLoadFinished builds the "no discount" row.
        noDiscount = (String) getActivity().getText(R.string.menu_prod_vat_no_item);

        discSpinner.setOnTouchListener(new MultiTouchListener(this, 2));
        // On any key event the selection is put back to the discount stored for the active
        // customer, or the adapter is set again if that customer is not found. Returning false
        // leaves the event to the spinner's default handling.
        discSpinner.setOnKeyListener((view, keyCode, event) -> {
            CKundenInfo kunden = db.getKunden(listAdapter.actID);
            if (kunden != null) {
                BaseMenuListFragment.setSpinnerSelectionById(discSpinner, discAdapter, kunden.Discount);
            } else
                discSpinner.setAdapter(discAdapter);
            toggleKeyboard(getActivity(), nameField, false);
            return false;
        });

        return v;
    }

    @Override
    public final void onLoadFinished(Loader loader, Object data)
    {
        Cursor cursor = (Cursor) data;
        // Locks the same monitor as the synchronized onLoaderReset, so a cursor swap and a reset
        // for this fragment never interleave.
        synchronized (this)
        {
            try
            {
                final int loaderId = loader.getId();
                AppLog.debug("MenuKundenEingabeFragment", "onLoadFinished: " + String.valueOf(loaderId));

                switch (loaderId)
                {
                    case -15:
                        if (discountColumnIndex == -1)
                            discountColumnIndex = cursor.getColumnIndex("_k_discount_id");
                        listAdapter.swapCursor(cursor);
                        // An empty customer cursor blanks and disables the form and shows the
                        // list's empty view. Any rows re-enable the form and hide that view.
                        if (cursor.getCount() == 0)
                        {
                            clearFields();
                            setFormEnabled(false);
                            listView.getEmptyView().setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            setFormEnabled(true);
                            listView.getEmptyView().setVisibility(View.INVISIBLE);
                        }
                        notifyMenuUpdate();
                        // Reloads the active customer into the form from the fresh cursor; an
                        // actID of -1 selects the first row.
                        loadItem(listAdapter.actID);
                        break;
                    case -5:
                        // prepend a "no discount" entry to the discount list
                        MatrixCursor discount = new MatrixCursor(cursor.getColumnNames());
                        // MatrixCursor.addRow throws IllegalArgumentException when the value count
                        // differs from the column count, so the discount query must return exactly
                        // three columns. In that case the catch below logs the error and the
                        // spinner keeps its old cursor. The first value, 0, is the _id that
                        // saveItem falls back to.
                        discount.addRow(new Object[] {0L, noDiscount, 0});
                        Cursor[] cursors = {discount, cursor}; // merge both cursors
                        // The merged cursor lists the "no discount" row first and the queried
                        // discounts after it.
                        MergeCursor mcursor = new MergeCursor(cursors);
                        discAdapter.swapCursor(mcursor);
                        break;
                }
            }
            catch (Exception e)
            {
                AppLog.error("MenuKundenEingabeFragment", e);
            }
        }
    }

    @Override
    public final synchronized void onLoaderReset(Loader loader)
    {
        try
        {
            final int loaderId = loader.getId();
            AppLog.debug("MenuKundenEingabeFragment", "onLoaderReset: " + String.valueOf(loaderId));

            switch (loaderId)
            {
                case -15:
                    // Detaches the cursors so the adapters stop reading them once the loader
                    // releases them.
                    listAdapter.swapCursor(null);
                    listView.getEmptyView().setVisibility(View.INVISIBLE);
                    break;
                case -5:
                    discAdapter.swapCursor(null);
                    break;
            }
        }
        catch (Exception e)
        {
            AppLog.error("MenuKundenEingabeFragment", e);
        }
    }

    @Override
    public final void onPause()
    {
        super.onPause();

        // The customer loader is destroyed here. The restartLoader(-15) in refreshData creates it
        // again.
        getActivity().getSupportLoaderManager().restartLoader(-5, null, this);
        getActivity().getSupportLoaderManager().destroyLoader(-15);
    }

    @Override
    public final void onResume()
    {
        pendingTask = new FragmentHolder(this, 7);
        super.onResume();
    }

    public final void clearFields()
    {
        // Does nothing until onCreateView has bound every view, so it can be called early from
        // refreshData or onLoadFinished.
        if (nameField != null && addressField != null && zipField != null && cityField != null && telField != null && mailField != null && infoField != null && cardField != null && taxField != null &&
                phone2Field != null && phone3Field != null && discSpinner != null)
        {
            nameField.setText("");
            addressField.setText("");
            zipField.setText("");
            cityField.setText("");
            telField.setText("");
            mailField.setText("");
            infoField.setText("");
            cardField.setText("");
            taxField.setText("");
            phone2Field.setText("");
            phone3Field.setText("");
            resetSpinner(discSpinner);
        }
    }

    /**
     * Unlike clearFields this has no null checks, so it may only run after onCreateView.
     */
    public final void setFormEnabled(boolean isEnabled)
    {
        nameField.setEnabled(isEnabled);
        addressField.setEnabled(isEnabled);
        zipField.setEnabled(isEnabled);
        cityField.setEnabled(isEnabled);
        telField.setEnabled(isEnabled);
        mailField.setEnabled(isEnabled);
        infoField.setEnabled(isEnabled);
        cardField.setEnabled(isEnabled);
        taxField.setEnabled(isEnabled);
        phone2Field.setEnabled(isEnabled);
        phone3Field.setEnabled(isEnabled);
        discSpinner.setEnabled(isEnabled);
    }
}
