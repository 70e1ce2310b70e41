/*
 * Edit screen for product options: name, price, output point, active flag, tax rate, optional
 * second tax rate, and the room-based, stock and no-revenue flags. Loader -14 fills the option
 * list and loader -3 fills the output-point spinner; after either one finishes, loadItem reloads
 * the form for listAdapter.actID. A new option is inserted into the database at once, and saveItem
 * later writes the form to the entry that was current before the selection moved. Options with a
 * positive hauptProduktId keep only the price field editable.
 */
package app.menu;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.andreabaccega.widget.FormEditText;
import com.branovex.core.account.OdooLogin;
import com.velralor.pos.R;
import com.velralor.pos.common.CProduktInfo;
import com.velralor.pos.common.CProduktOptionInfo;
import com.velralor.pos.common.CTextWatcher;
import com.velralor.pos.common.ConfigFile;
import com.velralor.pos.common.PreisRunden;
import com.velralor.pos.db.DatenbankzugriffLokalAdmin;
import com.velralor.pos.db.SimpleCursorLoader;
import com.velralor.pos.guimenu.MenuActivity;
import com.velralor.pos.validator.ProzentValidator;

import java.math.BigInteger;

import app.ui.MultiTouchListener;
import loaders.SimpleCursorLoaderFragment;
import loaders.SimpleCursorLoaderFragment2;
import app.log.AppLog;
import table.TableSpec;

public class ProduktOptionEingabeFragment extends BaseMenuListFragment implements LoaderManager.LoaderCallbacks {


    // ************************************************************************
    // Constants

    /** The fragment's log tag. */
    private static final String LOG_TAG = "MenuProduktOptionenEingabeFragment";


    // ************************************************************************
    // Objects / data

    /**
     * Referenz auf die Datenbankverbindung DB package.
     */
    public DatenbankzugriffLokalAdmin database;

    /** Reference to the spinner adapter (for user input field "output point"). */
    public SimpleCursorAdapter spinnerAdapter;


    // ************************************************************************
    // Static fields

    /**
    * Bezeichnungen alle benötigten Spalten der Produktoptionen.
    * Wenn das Array geändert wird, müssen auch die anderen
    * Spalten-Arrays angepasst werden.
    */
    public static final String[] columnNames =
    {
            "po_name",
            "po_preis",
            "_po_erzeugerstandort_id",
            "po_verfuegbarkeit",
            "po_steuer",
            "po_lagerstand",
            "_po_hauptprodukt_id"
    };

    /** Flags je Spalte für den Listen-Adapter. */
    public static final boolean[] columnFlags =
            { true, false, true, false, false, false, false };

    /** Die Typen der zuvor ausgewählten Spalten. */
    public static final int[] columnTypes =
            { 1,
                    0,
                    3,
                    0,
                    1,
                    3,
                    4
            };

    /** Resource-IDs der TextView-UI Komponenten, in welche die Tabellenspalten-Inhalte entsprechend geschrieben werden sollen. */
    public static final int[] viewIds =
            { R.id.tv_menu_option_liste_name,
                    R.id.tv_menu_option_liste_preis,
                    R.id.flag_menu_option_liste_nicht_erloesrelevant,
                    R.id.flag_menu_option_liste_raumbasiert,
                    R.id.flag_menu_option_liste_steuersatz,
                    R.id.flag_menu_option_liste_lagerstand,
                    R.id.flag_menu_option_liste_main_product
            };

    /** Weitere Flags je Spalte für den Listen-Adapter. */
    public static final boolean[] viewFlags =
            { false, true, false, false, false, false, false };

    /** Spalte der Ausgabestellen, die im Spinner angezeigt wird. */
    public static final String[] spinnerColumns =
            { "e_name"
            };

    /** Resource-IDs der TextView-UI Komponenten, in welche die Tabellenspalten-Inhalte entsprechend geschrieben werden sollen. */
    public static final int[] spinnerViewIds = { android.R.id.text1 };

    /** Column index for column "producer location / output point" ID. */
    public int producerColumn = -1;

    /** Column index for column "product tax" (value). */
    public int taxColumn = -1;

    /** Column index for column "room-based yes/no" flag. */
    public int zgColumn = -1;

    /** Column index for column "product option is in stock yes/no" (flag). */
    public int stockColumn = -1;

    /** Titeltext für das Preisfeld. */
    public String title;

    /** Hinweistext für das Preisfeld. */
    public String hint;

    /** The number of decimal places to be used for price calculation/rounding. */
    public int decimalPlaces;

    /** Ausgabestelle, die neu angelegten Einträgen vorgegeben wird (0 = keine). */
    public long parentId = 0L;


    // ************************************************************************
    // Objects / data

    /**
     * Referenz auf die Preisfeld-EditText Komponente.
     */
    public EditText priceInput;

    /**
     * Referenz auf das Pulldown-Menü (Komponente) für den Ausgabepunkt.
     */
    public Spinner outputSpinner;

    /**
     * Referenz auf aktiv CheckBox.
     */
    public CheckBox activeBox;

    /**
     * Referenz auf zielgruppenbasiert CheckBox.
     */
    public CheckBox roomBox;

    /**
     * Referenz auf "Product controlls Amount in Stock" CheckBox.
     */
    public CheckBox stockBox;

    /**
     * Referenz auf "Product Option doesn't create revenue" CheckBox.
     */
    public CheckBox noRevenueBox;

    /**
     * Tax rate field checked by a ProzentValidator; when the check fails, saveItem stores 0 and
     * rewrites the text to 0.0.
     */
    public FormEditText taxInput;

    /**
     * ProduktOptionCheckListener enables, disables and empties this field as secondTaxBox changes;
     * saveItem validates and reads it only while that box is checked.
     */
    public FormEditText secondTaxInput;

    /**
     * Unchecked means the option has no second tax: saveItem then passes null, and loadItem
     * unchecks the box when the stored Steuer2nd is null.
     */
    public CheckBox secondTaxBox;


    // ************************************************************************
    // Implementation of BaseMenuListFragment abstract methods

    @Override
    public final void onAddItem()
    {
        Context     context = getActivity().getApplicationContext();
        ConfigFile  config  = ConfigFile.getInstance(context);

        // The config file decides whether a new option starts as room-based.
        boolean     zgBased = config.getBooleanValue("defaultNewProductRaumbasiert");
        // The row is created at once with an empty name, price and tax 0, active, no main product
        // (null) and no second tax (null). A parentId of 0 is stored as output point -1.
        listAdapter.actID   = database.InsertProduktOption("", 0.0f, (parentId == 0 ? -1 : parentId), true, 0.0f, null, zgBased, true, false, false, null);

        // A fresh entry has no main product, so every field is made editable.
        setFieldsEnabled(true, true, true);
        nameEdit.requestFocus();

        // The form is emptied after the insert, so the new row starts with blank inputs.
        clearFields();

        toggleKeyboard(getActivity(), nameEdit, true);
    }

    @Override
    public final void deleteItem()
    {
        // Produktoption aus Datenbank löschen
        database.DeleteProduktOption(listAdapter.actID);

        // The id of the option just deleted is the argument for checkProduktoptionenInProdukt.
        long produktId = listAdapter.actID;

        // The status update is sent only when the result is exactly 1 and a parent activity is
        // attached.
        if((database.checkProduktoptionenInProdukt(produktId) == 1)
           && (parentActivity != null))
        {
            BigInteger menuItemsStatus = BigInteger.valueOf(0);
            // The status value starts at zero and has setBits(…, 15, 3) applied before
            // MenuActivity.updateStatus receives it.
            menuItemsStatus = BigIntegerHelper.setBits(menuItemsStatus, 15, 3);
            ((MenuActivity)parentActivity).updateStatus(menuItemsStatus);
        }

        toggleKeyboard(getActivity(), nameEdit, false);
    }

    @Override
    public final void saveItem(long id, boolean pWasDropped)
    {
        // tmpID keeps the entry being left, while actID moves to id; all values below are written
        // to tmpID.
        long tmpID = listAdapter.actID;
        String tmpString;
        float tmpFloat;
        long tmpLong;
        boolean tmpBool;
        boolean roomBased;
        Float mwstValue, mwstValue2;
        listAdapter.actID = id;

        /* Name der Produktoption */
        tmpString = nameEdit.getText().toString();

        /* Preis der Produktoption */
        try
        {
            // Eingabe des Preises
            tmpFloat = Float.parseFloat(priceInput.getText().toString().replace(",", "."));
        }catch (NumberFormatException e)
        {
            tmpFloat = 0.0f;
        }

        /* Id des aktuell gewählten Ausgabepunkts ermitteln */
        tmpLong = outputSpinner.getSelectedItemId();

        /* Verfügbarkeit der Produktoption */
        tmpBool = activeBox.isChecked();

        /* Steuersatz für die Produktoption */
        try
        {
            mwstValue = Float.parseFloat(taxInput.getText().toString().replace(",", "."));
        }
        catch (NumberFormatException e)
        {
            mwstValue = 0.0f;
        }

        /* Prüfen ob eine gültige Zahl eingetragen wurde! */
        Boolean valid = taxInput.testValidity();
        // The validator has the last word: text that parses but fails ProzentValidator is also
        // stored as 0, and the field is rewritten to 0.0, so the form shows what was saved.
        if(!valid)
        {
            mwstValue = 0.0f;
            taxInput.setText("0.0");
        }

        /* Optionaler zweiter Steuersatz für die Produktoption */
        valid = true;
        // valid is reset to true first, so an unchecked box skips validation. A checked box runs
        // the validator before parsing: unparsable text gives 0 from the catch, and an invalid
        // value also resets the field.
        try
        {
            if(secondTaxBox.isChecked())
            {
                valid = secondTaxInput.testValidity();
                mwstValue2 = Float.parseFloat(secondTaxInput.getText().toString().replace(",","."));
            }
            else
                mwstValue2 = null;
        }
        catch(NumberFormatException e)
        {
            mwstValue2 = 0.0f;
        }

        /* Prüfen ob eine gültige Zahl eingetragen wurde! (nur angeschaltet) */
        if(!valid)
        {
            mwstValue2 = 0.0f;
            secondTaxInput.setText("0.0");
        }

        /* Produktoption zur Berechnung, wenn Raum aktiv ist */
        roomBased = roomBox.isChecked();

        /* Lagerstandskontrolle der Produktoption */
        boolean stock = stockBox.isChecked();

         /* Produktoption, die nicht erlösrelevant ist */
        boolean norevenue = noRevenueBox.isChecked();

        // The adapter and the drop flag are passed along with the field values for entry tmpID.
        database.UpdateProduktOption(tmpID, tmpString, tmpFloat, tmpLong, tmpBool, mwstValue, roomBased, stock, norevenue, false, mwstValue2, listAdapter, pWasDropped);

        toggleKeyboard(getActivity(), nameEdit, false);
    }

    @Override
    public final TableSpec getTableConfig() {
        // Gives the base class the table produkt_optionen_tmp and the columns po_name and
        // po_order.
        return new TableSpec(
            "produkt_optionen_tmp",
            "po_name",
            "po_order"
        );
    }

    @Override
    public final boolean isInputEmpty() {
        String name = nameEdit.getText().toString();
        Float preis;
        try
        {
            // Price parsing matches saveItem, so an empty or unparsable price counts as 0.
            preis = Float.parseFloat(priceInput.getText().toString().replace(",", "."));
        }catch (NumberFormatException e)
        {
            preis = 0.0f;
        }
        long output = outputSpinner.getSelectedItemId();

        // The entry is empty only when the name is empty, the price is 0, no output point is
        // selected and both tax fields pass validation. Because of short-circuiting, the
        // validators run only when the first three conditions hold.
        if((name.length() == 0) && (preis == 0.0f) && (output == Long.MIN_VALUE) && taxInput.testValidity() && secondTaxInput.testValidity())
            return true;

        // testValidity may have marked a tax field with an error; the marks are removed so this
        // check leaves no visible error.
        taxInput.setError(null);
        secondTaxInput.setError(null);

        return false;
    }

    // ********************************************************************
    // Implementation of BaseMenuListFragment abstract methods
    // for managing user interaction with entries

    @Override
    public final void loadItem(long id)
    {
        if(listAdapter == null)
            return;

        CProduktOptionInfo currentItem = new CProduktOptionInfo();

        // -1 requests the first list row; with an empty list actID becomes -1.
        if(id == -1 && listAdapter.getCount() != 0)
            listAdapter.actID = listAdapter.getItemId(0);
        else
            listAdapter.actID = id;

        currentItem = database.getProduktOption(listAdapter.actID);

        if(currentItem != null)
        {
            nameEdit.setText(currentItem.Name);

            // The price is formatted with the configured decimal places, or with the one-argument
            // PRundenSimple when the config value is 0 or less.
            if(decimalPlaces > 0)
                priceInput.setText(PreisRunden.PRundenSimple(currentItem.Preis, decimalPlaces));
            else
                priceInput.setText(PreisRunden.PRundenSimple(currentItem.Preis));

            activeBox.setChecked(currentItem.Aktiv);

            // The spinner is matched by the stored output point id, which only succeeds once
            // loader -3 has delivered the spinner cursor.
            selectSpinnerById(outputSpinner, spinnerAdapter, currentItem.Erzeuger);

            // The float is shown through String.valueOf, so 20.0f becomes 20.0.
            taxInput.setText(String.valueOf(currentItem.Steuer));

            roomBox.setChecked(currentItem.ZielgruppenBased);

            noRevenueBox.setChecked(currentItem.KeinUmsatz);

            stockBox.setChecked(currentItem.Lagerstand);

            // setChecked runs ProduktOptionCheckListener when the state changes: unchecking
            // empties and disables the second tax field, checking enables it. The text is set
            // before the box, so a newly checked box finds its value already in place.
            Float secondTax = currentItem.Steuer2nd;
            if(secondTax == null)
            {
                secondTaxInput.setText("");
                secondTaxBox.setChecked(false);
            }
            else
            {
                secondTaxInput.setText(String.valueOf(secondTax));
                secondTaxBox.setChecked(true);
            }

            // setFieldsEnabled runs after the checkbox listener, so its enabled state wins. With a
            // main product only the price stays editable, because stock is passed false and
            // follows base.
            if(currentItem.hauptProduktId > 0L)
                setFieldsEnabled(false, true, false);
            else
                setFieldsEnabled(true, true, true);
        }
        else
        {
            // With no stored option, defaults are shown and setFieldsEnabled(false, false, false)
            // disables every field.
            nameEdit.setText("");
            priceInput.setText(PreisRunden.PRundenSimple(0.0f));
            activeBox.setChecked(true);
            resetSpinner(outputSpinner);
            taxInput.setText("");
            secondTaxInput.setText("");
            setFieldsEnabled(false, false, false);
            roomBox.setChecked(false);
            stockBox.setChecked(true);
            noRevenueBox.setChecked(false);
        }
    }


    // ************************************************************************
    // Field helpers

    public final void clearFields()
    {
        // Returns without change while the views do not exist yet, for example before
        // onCreateView.
        if((nameEdit == null) || (priceInput == null) || (outputSpinner == null) || (activeBox == null) || (roomBox == null) || (stockBox == null) || (noRevenueBox == null))
            return;

        // secondTaxBox is left as it is; only the text of the second tax field is emptied.
        nameEdit.setText("");
        priceInput.setText("");
        resetSpinner(outputSpinner);
        activeBox.setChecked(true);
        taxInput.setText("");
        secondTaxInput.setText("");
        roomBox.setChecked(false);
        stockBox.setChecked(true);
        noRevenueBox.setChecked(false);
    }

    /**
     * base sets every field, and price and stock can only force their own field on. For example,
     * (false, true, false) enables only priceInput, while (true, true, true) enables all fields.
     */
    public final void setFieldsEnabled(boolean base, boolean price, boolean stock)
    {
        nameEdit.setEnabled(base);
        if(price)
            priceInput.setEnabled(true);
        else
            priceInput.setEnabled(base);
        outputSpinner.setEnabled(base);
        activeBox.setEnabled(base);
        taxInput.setEnabled(base);
        secondTaxInput.setEnabled(base);
        secondTaxBox.setEnabled(base);
        roomBox.setEnabled(base);
        if(stock)
            stockBox.setEnabled(true);
        else
            stockBox.setEnabled(base);
        noRevenueBox.setEnabled(base);
    }


    // ********************************************************************
    // Lifecycle callback methods

    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        switch (item.getItemId())
        {
            case R.id.menu_add_option_input:
                // Menüpunkt zum Hinzufügen einer/mehrerer bereits vorhandener Optionen zu Produkt gedrückt!
                MenuProductOptionAddDialog produktOptionAddDialog = new MenuProductOptionAddDialog();

                produktOptionAddDialog.show(getActivity().getSupportFragmentManager(), "MenuProduktOptionAddDialog");

                return true;
            default:
                // Other menu items go to the base class.
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState)
    {
        AppLog.debug(LOG_TAG, "onActivityCreated()");

        super.onActivityCreated(savedInstanceState);

        database = DatenbankzugriffLokalAdmin.getInstance(getActivity().getApplicationContext());

        // The adapter starts without a cursor until loader -3 swaps one in; the e_name column is
        // shown in the standard text1 view.
        spinnerAdapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_spinner_item, null, ProduktOptionEingabeFragment.spinnerColumns, ProduktOptionEingabeFragment.spinnerViewIds);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // outputSpinner is already set here because onCreateView runs before onActivityCreated.
        outputSpinner.setAdapter(spinnerAdapter);
        outputSpinner.setPromptId(R.string.menu_eingabe_option_ausgabestelle);

        listAdapter = new KonfigurationsListAdapter(this, getActivity(), ProduktOptionEingabeFragment.columnNames, ProduktOptionEingabeFragment.columnFlags, ProduktOptionEingabeFragment.viewIds, ProduktOptionEingabeFragment.viewFlags,  ProduktOptionEingabeFragment.columnTypes, selectedColor, defaultColor);

        // Verknüpfung zwischen ListView und Adapter (Datenquelle)
        setListAdapter(listAdapter);

        // Initialisierung der Loader (siehe onCreateLoader() etc.)
        getActivity().getSupportLoaderManager().initLoader(-14, null, this);
        // Both loaders use this fragment as their callback; onLoadFinished and onLoaderReset tell
        // them apart by id.
        getActivity().getSupportLoaderManager().initLoader(-3, null, this);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        AppLog.debug(LOG_TAG, "onCreateView()");

        View v = inflater.inflate(R.layout.menu_eingabe_produkt_optionen, container, false);
        ConfigFile config = ConfigFile.getInstance(getActivity().getApplicationContext());

        title = (String)v.getResources().getText(R.string.menu_eingabe_option_preis_titel);
        hint = (String)v.getResources().getText(R.string.menu_eingabe_daten_preis_hint);

        nameEdit = (FormEditText)v.findViewById(R.id.et_menu_option_eingabe_name);

        priceInput = (EditText)v.findViewById(R.id.et_menu_option_eingabe_preis);

        outputSpinner = (Spinner)v.findViewById(R.id.sp_menu_option_eingabe_ausgabestelle);

        // "Ausgabestelle" ausblenden, falls in entsprechendem Config-File Entrag angegeben
        if(config.getBooleanValue("disableStammdatenAusgabestellen"))
        {
            // INVISIBLE hides the spinner and its label but keeps their space in the layout.
            outputSpinner.setVisibility(View.INVISIBLE);
            TextView tv = (TextView)v.findViewById(R.id.tv_menu_option_eingabe_ausgabestelle);
            tv.setVisibility(View.INVISIBLE);
        }

        activeBox = (CheckBox)v.findViewById(R.id.cb_menu_option_katalog_aktiv);

        roomBox = (CheckBox)v.findViewById(R.id.cb_menu_option_eingabe_raeume);

        // "zielgruppenbasierte Preise" ausblenden, falls in entsprechendem Config-File Entrag angegeben oder die Basic-Retail-Version aktiv ist
        boolean forceBasicVersion = OdooLogin.getBasicRetailVersion(getActivity().getApplicationContext());
        if(config.getBooleanValue("disableStammdatenRaeume") || forceBasicVersion)
        {
            // GONE also removes the checkbox's space, unlike the output point above; it is hidden
            // when the config asks for it or the basic retail version is active.
            roomBox.setVisibility(View.GONE);
        }

        stockBox = (CheckBox)v.findViewById(R.id.cb_menu_option_eingabe_lagerstand);

        noRevenueBox = (CheckBox)v.findViewById(R.id.cb_menu_option_eingabe_checkliste);

        // Set currency formatter for entered price values - # decimal places from config file
        decimalPlaces = config.getIntValue("productPriceDecimalPlace");
        // The price watcher uses the configured decimal places, or 2 when the config value is 0 or
        // less.
        if (decimalPlaces > 0)
            priceInput.addTextChangedListener(new CTextWatcher(priceInput, decimalPlaces));
        else
            priceInput.addTextChangedListener(new CTextWatcher(priceInput, 2));

        taxInput = (FormEditText)v.findViewById(R.id.et_menu_option_eingabe_steuersatz);
        // Both tax fields get the same validator type and warning text; saveItem and isInputEmpty
        // call testValidity on them.
        taxInput.addValidator(new ProzentValidator(v.getResources().getString(R.string.betrag_steuersatz_warning)));

        secondTaxInput = (FormEditText)v.findViewById(R.id.et_menu_option_eingabe_steuersatz_optional);
        secondTaxInput.addValidator(new ProzentValidator(v.getResources().getString(R.string.betrag_steuersatz_warning)));

        secondTaxBox = (CheckBox)v.findViewById(R.id.cb_menu_option_eingabe_steuersatz_optional);

        outputSpinner.setOnTouchListener(new MultiTouchListener(this, 3));
        // On each key event the lambda reads the option from the database and restores its stored
        // output point, as DeviceKeyListener does for the device spinners. It returns false so the
        // spinner still handles the key.
        outputSpinner.setOnKeyListener((view, keyCode, event) -> {
            CProduktOptionInfo produkt = database.getProduktOption(listAdapter.actID);
            if (produkt != null) {
                BaseMenuListFragment.setSpinnerSelectionById(outputSpinner, spinnerAdapter, produkt.Erzeuger);
            } else
                outputSpinner.setAdapter(spinnerAdapter);
            toggleKeyboard(getActivity(), nameEdit, false);
            return false;
        });
        // Keeps the second tax field in step with its checkbox.
        secondTaxBox.setOnCheckedChangeListener(new ProduktOptionCheckListener(this));

        return v;
    }

    @Override
    public final Loader onCreateLoader(int id, Bundle args)
    {
        // Both loader classes are stored in a SimpleCursorLoader variable; an unknown id or a
        // constructor exception returns null.
        SimpleCursorLoader loader = null;

        try
        {
            AppLog.debug(LOG_TAG, "onCreateLoader: " + String.valueOf(id));

            switch (id)
            {
                case -14:
                    // The list loader receives args; the spinner loader at -3 gets none.
                    loader = new SimpleCursorLoaderFragment(this, getActivity(), DatenbankzugriffLokalAdmin.CONTENT_URI, args, 13);
                    break;

                case -3:
                    loader = new SimpleCursorLoaderFragment2(this, getActivity(), DatenbankzugriffLokalAdmin.CONTENT_URI, 16);
                    break;
            }
        }
        catch (Exception e)
        {
            AppLog.error(LOG_TAG, e);
        }

        return loader;
    }

    @Override
    public final void onLoadFinished(Loader loader, Object data)
    {
        Cursor cursor = (Cursor) data;

        synchronized(this)
        {
            try
            {
                int loaderID = loader.getId();

                AppLog.debug(LOG_TAG, "onLoadFinished: " + String.valueOf(loaderID));

                switch(loaderID)
                {
                    case -14:
                        // Cursor auslesen und Column Indexes wenn nötig setzen!

                        if((producerColumn == -1) || (taxColumn == -1) || (zgColumn == -1) || (stockColumn == -1))
                        {
                            // The indexes are looked up on the first -14 cursor and kept for later
                            // loads. getColumnIndex returns -1 for a column the cursor lacks, and
                            // in that case the lookup repeats on the next load.
                            producerColumn = cursor.getColumnIndex("_po_erzeugerstandort_id");
                            taxColumn = cursor.getColumnIndex("po_steuer");
                            zgColumn = cursor.getColumnIndex("po_erzeugerstandort_zg_based");
                            stockColumn = cursor.getColumnIndex("po_lagerstand");
                        }

                        listAdapter.swapCursor(cursor);

                        if(cursor.getCount() == 0)
                        {
                            // An empty list clears the form and shows the empty view.
                            clearFields();
                            listView.getEmptyView().setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            listView.getEmptyView().setVisibility(View.INVISIBLE);
                        }

                        notifyMenuUpdate();

                        break;

                    case -3:
                        spinnerAdapter.swapCursor(cursor);

                        break;
                }

                // This runs after either loader finishes. The form is therefore reloaded when the
                // list arrives and again when the spinner data arrives, so selectSpinnerById can
                // find the output point once both cursors are present.
                loadItem(listAdapter.actID);
            }
            catch (Exception e)
            {
                // Exceptions are logged and swallowed, so the UI keeps whatever was already
                // applied.
                AppLog.error(LOG_TAG, e);
            }

        } //synchronized
    }

    /**
     * This takes the same lock as the synchronized block in onLoadFinished, so resets and swaps do
     * not overlap. Detaching the cursors leaves the list and the spinner empty.
     */
    @Override
    public final synchronized void onLoaderReset(Loader loader) {
        int loaderID;

        try
        {
            loaderID = loader.getId();

            AppLog.debug(LOG_TAG, "onLoaderReset: " + String.valueOf(loaderID));

            switch (loaderID)
            {
                case -14:
                    listAdapter.swapCursor(null);
                    listView.getEmptyView().setVisibility(View.INVISIBLE);

                    break;

                case -3:
                    spinnerAdapter.swapCursor(null);

                    break;
            }
        }
        catch (Exception e)
        {
            AppLog.error(LOG_TAG, e);
        }
    }

    @Override
    public final void onSecondaryAction(int target, boolean doIt, Bundle data)
    {
        // Only target 96891 is handled, and only when doIt is true; whether data is present
        // decides between copying a product and adding a blank entry.
        if(target == 96891)
        {
            if(doIt)
            {
                if(data != null)
                {
                    // Daten der hinzuzufügenden Produkt-Option aus dem übergebenen Bundle auslesen
                    long        produktId, producerId;
                    String      produktName;
                    int         availabilityFlag, roomSpecificFlag;
                    boolean     noRevenue, localTax;
                    float       tax;
                    Float       tax2nd;

                    // Missing keys fall back to the Bundle defaults: 0 for numbers, null for the
                    // name and false for flags.
                    produktId           = data.getLong("produkt_id");
                    produktName         = data.getString("produkt_name");
                    tax                 = data.getFloat("produkt_steuer");
                    // A missing key leaves tax2nd null, so the new option gets no second tax
                    // value.
                    tax2nd              = data.containsKey("produkt_steuer_sec") ? data.getFloat("produkt_steuer_sec") : null;
                    availabilityFlag    = data.getInt("produkt_aktiv");
                    producerId          = data.getLong("produkt_erzeuger_id");
                    roomSpecificFlag    = data.getInt("ziel_gruppen_based");
                    noRevenue           = data.getBoolean("kein_umsatz");
                    localTax            = data.getBoolean("local_tax");

                    // The price starts at 0 and the source product id is stored with the option;
                    // the two int flags become booleans by comparing them with 0.
                    long newProduktOptionId = database.InsertProduktOption(produktName, 0.0f, producerId, (availabilityFlag != 0), tax, produktId, (roomSpecificFlag != 0), true, noRevenue, localTax, tax2nd);

                    // The new row becomes current, so the next saveItem writes the form to it.
                    listAdapter.actID = newProduktOptionId;

                    // Only the price is editable, as loadItem allows for an option with a main
                    // product.
                    setFieldsEnabled(false, true, false);
                    nameEdit.requestFocus();

                    // The form is emptied even though the new row holds the copied name and tax.
                    clearFields();

                    toggleKeyboard(getActivity(), nameEdit, true);
                }
                else
                {
                    // Without data a blank entry is added, but only when the list has a cursor.
                    Cursor listCursor = listAdapter.getCursor();
                    if(listCursor != null)
                    {
                        int count = listCursor.getCount();
                        // Nothing is added when the current entry is empty and the list already
                        // has rows.
                        if((!isInputEmpty()) || count == 0)
                        {
                            // In edit mode the current entry is saved first with the pending drop
                            // flag, which is then cleared; afterwards editMode is 1 in either
                            // case.
                            if(editMode == 1)
                            {
                                saveItem(listAdapter.actID, listAdapter.mWasDropped);
                                listAdapter.mWasDropped = false;
                            }

                            onAddItem();

                            editMode = 1;
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onPause()
    {

        super.onPause();

        // Both loaders are destroyed on pause; refreshData or onActivityCreated start them again.
        getActivity().getSupportLoaderManager().destroyLoader(-3);
        getActivity().getSupportLoaderManager().destroyLoader(-14);
    }

    @Override
    public final void onResume()
    {
        // A new FragmentHolder with this fragment and 11 is stored in pendingTask before
        // super.onResume() runs.
        pendingTask = new FragmentHolder(this, 11);

        // Als letzte Aktion der überschriebenen Methode die Eltern-Methode aufrufen
        super.onResume();
    }

    @Override
    public final void refreshData()
    {
        // The spinner loader restarts before the list loader. Their cursors arrive asynchronously,
        // so loadItem(-1) below still uses the current list cursor, and clearFields then empties
        // the form until onLoadFinished reloads it.
        getActivity().getSupportLoaderManager().restartLoader(-3, null, this);
        getActivity().getSupportLoaderManager().restartLoader(-14, null, this);

        setMenuItemsEnabled();

        loadItem(-1);
        clearFields();
    }

}
