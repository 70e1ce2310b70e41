/*
 * Edits product master data through a list and a form. Three loaders fill the product list and the
 * group and warehouse spinners. After each load, onLoadFinished calls loadItem, which reads the
 * current product through database2 and copies its values into the form. saveItem reads the form
 * back, parses decimal text written with a comma or a dot, and writes it with UpdateProdukt.
 * onAddItem first inserts a blank row and then edits it. onActivityCreated relies on the views
 * found in onCreateView, onPause destroys the loaders, and refreshData restarts them.
 */
package app.menu;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.andreabaccega.widget.FormEditText;
import com.branovex.core.account.OdooLogin;
import com.velralor.pos.R;
import com.velralor.pos.application.orderup;
import com.velralor.pos.common.CProduktInfo;
import com.velralor.pos.common.CTextWatcher;
import com.velralor.pos.common.ConfigFile;
import com.velralor.pos.common.PreisRunden;
import com.velralor.pos.db.DatenbankzugriffLokalAdmin;
import com.velralor.pos.validator.ProzentValidator;

import app.list.BoundedDragSortListView;
import app.log.AppLog;
import app.dialogs.FragmentCursorLoader;
import app.dialogs.ItemSelectionListener;
import app.toast.ToastHelper;
import table.TableSpec;

public class ProductFragment extends BaseMenuListFragment implements LoaderManager.LoaderCallbacks
{

    /**
     * These parallel arrays are passed side by side to KonfigurationsListAdapter and line up by
     * index, 13 entries each. A new list column therefore needs an entry at the same position in
     * all five arrays.
     */
    public static final String[] PRODUCT_COLUMNS = {
            "Name", "KurzName", "Preis", "Erzeugerstandort_id", "Produktgruppe_id",
            "Aktiv", "Steuer", "Optionen", "Favorit", "HappyHour", "EANCode", "scale",
            "_product_tmpl_id"
    };
    public static final boolean COLUMN_FLAGS[] = {true, false, false, true, true, false, false, false, false, false, false, false, false};
    public static final int COLUMN_VIEW_TYPES[] = {1, 2, 0, 3, 3, 0, 1, 4, 0, 4, 4, 4, 4};
    public static final int COLUMN_VIEW_IDS[] = {
            R.id.row_buttons, R.id.row_1, R.id.row_right_text,
            R.id.row_left_text1, R.id.row_left_text2, R.id.row_checkbox,
            R.id.row_right_text2, R.id.row_option_text, R.id.row_checkbox_side,
            R.id.row_left_text3, R.id.row_left_text4, R.id.row_option_text2, R.id.row_right_text4
    };
    public static final boolean COLUMN_BOOLEAN_FLAGS[] = {false, false, true, false, false, false, false, false, false, false, false, false, false};

    /**
     * The e_name column of the warehouse cursor fills the standard text1 view of each spinner row.
     */
    public static final String[] WAREHOUSE_FROM_COLUMNS = { "e_name" };
    public static final int[] WAREHOUSE_TO_IDS = {
            android.R.id.text1
    };

    /**
     * The pg_name column of the group cursor fills text1 in each group spinner row.
     */
    public static final String[] GROUP_FROM_COLUMNS = { "pg_name" };
    public static final int[] GROUP_TO_IDS = {
            android.R.id.text1
    };

    public EditText shortNameEdit;
    public EditText priceEdit;
    public Spinner groupSpinner;
    public Spinner warehouseSpinner;
    public CheckBox activeCheck;
    public CheckBox favoriteCheck;
    public CheckBox targetGroupCheck;
    public CheckBox noSalesCheck;
    public FormEditText taxInput;
    public FormEditText secondTaxInput;
    public EditText lowPriceEdit;
    public EditText highPriceEdit;
    public EditText factorEdit;
    public CheckBox fixedPriceCheck;
    public CheckBox secondTaxCheck;
    public CheckBox lowPriceCheck;
    public CheckBox highPriceCheck;
    /**
     * Read from config in onCreateView. A value of 0 or less makes the price watcher use 2
     * decimals and makes loadItem format the price with the one-argument PRundenSimple.
     */
    public int priceDecimals;
    public EditText taraEdit;



    public Button barcodeButton;
    public Button happyHourButton;
    public Button optionsButton;
    // Loaders for spinner adapters
    private static final int WAREHOUSE_LOADER = -3;
    /**
     * Loader ids are negative and differ from LOADER_ID (-1), the product list loader. Every
     * loader callback branches on exactly these three values.
     */
    private static final int PRODUKTGRUPPE_LOADER = -2;

    public DatenbankzugriffLokalAdmin database2;

    public SimpleCursorAdapter warehouseAdapter;
    public SimpleCursorAdapter groupAdapter;
    /**
     * Column indexes are cached on the first product list load, and -1 means not yet looked up.
     * While any of them is still -1, all of them are looked up again on the next load.
     */
    public int warehouseColumn = -1;
    public int groupColumn = -1;
    public int nameColumn = -1;
    public int shortNameColumn = -1;
    public int taxColumn = -1;
    public int zgBasedColumn = -1;
    public int favoriteColumn = -1;
    public int productTmplIdColumn = -1;

    /**
     * Reset to false at the end of every loadItem call that finds a list adapter.
     */
    public boolean updating = false;

    // Default value for new entries
    public long defaultGroupId = 0;

    /**
     * Builds a new TableSpec for produkte_tmp with p_name and p_order on every call.
     */
    @Override
    public final TableSpec getTableConfig() {
        return new TableSpec("produkte_tmp", "p_name", "p_order");
    }

    /**
     * Inserts an empty product row first, so the form always edits an existing id. The row gets
     * empty names, price 0, warehouse -1, the default group (0 maps to -1) and the
     * defaultNewProductRaumbasiert config value. The new id becomes actID, then the fields are
     * enabled and cleared and the keyboard opens on the name field.
     */
    @Override
    public final void onAddItem()
    {
        ConfigFile config = ConfigFile.getInstance(getActivity().getApplicationContext());
        boolean defaultNewProductRaumbasiert = config.getBooleanValue("defaultNewProductRaumbasiert");
        listAdapter.actID = database2.InsertProdukt("", "", 0.0f, -1, defaultGroupId == 0 ? -1 : defaultGroupId, true, 0f, false, defaultNewProductRaumbasiert, false, null, null, null, null, null);
        setFieldsEnabled3(true);
        nameEdit.requestFocus();
        clearFields();
        toggleKeyboard(getActivity(), nameEdit, true);
    }

    /**
     * Returns true only when every checked price text parses, the names are empty, favorite is
     * unchecked, all prices are 0, neither spinner has a selection and both tax inputs validate.
     * Example: with fixed price checked, low and high unchecked and nothing typed, the result is
     * true if the tax fields validate. With fixed price unchecked and price text "abc", the result
     * is false.
     */
    @Override
    public final boolean isInputEmpty()
    {
        String name = nameEdit.getText().toString();
        String key = shortNameEdit.getText().toString();
        boolean favorite = favoriteCheck.isChecked();

        Float price = 0.0f;
        Float priceLow = 0.0f;
        Float priceHigh = 0.0f;
        boolean priceOk = true; //False, wenn eine der Preiseingaben keine gültige Zahl ist
        try
        {
            price = 0.0f;
            // A checked fixed-price box means no stored price, so the price text is ignored and
            // counts as 0.
            if (!fixedPriceCheck.isChecked())
            {
                // Commas become dots so that "2,50" parses as 2.5, because Float.parseFloat
                // rejects the comma.
                price = Float.parseFloat(priceEdit.getText().toString().replace(",", "."));
            }
        }
        catch (NumberFormatException e)
        {
            priceOk = false;
        }
        // Later parses are skipped once one has failed, since the result can no longer be true.
        if (priceOk)
        {
            try
            {
                if (lowPriceCheck.isChecked())
                {
                    priceLow = Float.parseFloat(lowPriceEdit.getText().toString().replace(",", "."));
                }
            }
            catch (NumberFormatException e)
            {
                priceOk = false;
            }
        }
        if (priceOk)
        {
            try
            {
                if (highPriceCheck.isChecked())
                {
                    priceHigh = Float.parseFloat(highPriceEdit.getText().toString().replace(",", "."));
                }
            }
            catch (NumberFormatException e)
            {
                priceOk = false;
            }
        }

        // INVALID_ROW_ID is what a spinner reports when nothing is selected.
        long group = groupSpinner.getSelectedItemId();
        long exit = warehouseSpinner.getSelectedItemId();

        boolean empty = priceOk &&
               name.length() == 0 &&
               key.length() == 0 &&
               !favorite &&
               (price == 0.0f) &&
               (priceLow == 0.0f) &&
               (priceHigh == 0.0f) &&
               (group == Spinner.INVALID_ROW_ID) &&
               (exit == Spinner.INVALID_ROW_ID) &&
               taxInput.testValidity() &&
               secondTaxInput.testValidity();

        // Validation only checks here, no error is shown
        taxInput.setError(null);
        secondTaxInput.setError(null);

        return empty;
    }

    /**
     * DeleteProdukt needs both the product id and its template id, so the template id is read
     * before the row is removed.
     */
    @Override
    public final void deleteItem()
    {
        long _product_tmpl_id = database2.getProduct_tmpl_id(listAdapter.actID);
        database2.DeleteProdukt(listAdapter.actID, _product_tmpl_id);
        toggleKeyboard(getActivity(), nameEdit, false);
    }

    /**
     * Switches actID to id first but updates the row with the previous id (oldId), so the list
     * selection moves while the edits go to the old product. Unparsable numbers become 0, unused
     * optional prices stay null, and an invalid tax is reset to 0.0. A toast appears only when
     * UpdateProdukt returns true, and the keyboard is hidden either way.
     */
    @Override
    public final void saveItem(long id, boolean _sr_quick_switch)
    {
        long oldId = listAdapter.actID;
        listAdapter.actID = id;

        String name = nameEdit.getText().toString();
        String shortName = shortNameEdit.getText().toString();
        // null marks a price that is not used: the price when fixed price is checked, and low or
        // high when their boxes are unchecked. These nulls are passed to UpdateProdukt as they
        // are.
        Float price = null;
        Float priceLow = null;
        Float priceHigh = null;
        Float factor;
        Float tara;
        long grpId;
        long erzId;
        boolean isActive;
        boolean isFavorite;
        Float steuer;
        boolean isForOwnStaff;
        boolean isExpense;
        try
        {
            if (!fixedPriceCheck.isChecked())
            {
                price = Float.parseFloat(priceEdit.getText().toString().replace(",", "."));
            }
        }
        catch (NumberFormatException e)
        {
            // Bad text is saved as 0 instead of stopping the save; for example, "1.2.3" gives
            // price 0.
            price = 0.0f;
        }
        try
        {
            if (lowPriceCheck.isChecked())
            {
                priceLow = Float.parseFloat(lowPriceEdit.getText().toString().replace(",", "."));
            }
        }
        catch (NumberFormatException e)
        {
            priceLow = 0.0f;
        }
        try
        {
            if (highPriceCheck.isChecked())
            {
                priceHigh = Float.parseFloat(highPriceEdit.getText().toString().replace(",", "."));
            }
        }
        catch (NumberFormatException e)
        {
            priceHigh = 0.0f;
        }
        try
        {
            // Factor and tara have no checkbox and are always parsed, so an empty field throws and
            // is saved as 0.
            factor = Float.parseFloat(factorEdit.getText().toString().replace(",", "."));
        }
        catch (NumberFormatException e)
        {
            factor = 0.0f;
        }
        try
        {
            tara = Float.parseFloat(taraEdit.getText().toString().replace(",", "."));
        }
        catch (NumberFormatException e)
        {
            tara = 0.0f;
        }
        grpId = groupSpinner.getSelectedItemId();
        erzId = warehouseSpinner.getSelectedItemId();
        isActive = activeCheck.isChecked();
        isFavorite = favoriteCheck.isChecked();

        { //Steuer
            try
            {
                steuer = Float.parseFloat(taxInput.getText().toString().replace(",", "."));
            }
            catch (NumberFormatException e)
            {
                steuer = 0.0f;
            }
            // testValidity runs the percentage validator. A failing value is also replaced by 0.0
            // in the field, so the form shows what gets saved.
            if (!taxInput.testValidity())
            {
                taxInput.setText("0.0");
                steuer = 0.0f;
            }
        }

        // secondTax stays null unless its box is checked. Validity is tested before parsing, so an
        // invalid value that still parses ends up as 0.0.
        Float secondTax = null;
        {
            boolean secondTaxOK = true;

            try
            {
                if (secondTaxCheck.isChecked())
                {
                    secondTaxOK = secondTaxInput.testValidity();
                    secondTax = Float.parseFloat(secondTaxInput.getText().toString().replace(",", "."));
                }
            }
            catch (NumberFormatException e)
            {
                secondTax = 0.0f;
            }
            if (!secondTaxOK)
            {
                secondTaxInput.setText("0.0");
                secondTax = 0.0f;
            }
        }

        isForOwnStaff = targetGroupCheck.isChecked();
        isExpense = noSalesCheck.isChecked();

        // The template id is read for oldId, the row being updated, not for the new actID.
        long _product_tmpl_id = database2.getProduct_tmpl_id(oldId);

        boolean result = database2.UpdateProdukt(oldId, name, shortName, price, grpId, erzId, isActive, steuer, isFavorite, isForOwnStaff, isExpense, priceLow, priceHigh, factor, false, secondTax, tara, _product_tmpl_id, listAdapter, _sr_quick_switch);
        if (result)
        {
            ToastHelper.makeToast(getActivity(), R.string.toast_saved, Toast.LENGTH_SHORT).show();
        }

        toggleKeyboard(getActivity(), nameEdit, false);
    }

    /**
     * Id of the product list loader, the third of the ids every loader callback checks.
     */
    private static final int LOADER_ID = -1;
    /**
     * Error text loaded from resources in onCreateView.
     */
    public String title;

    /**
     * Android calls this after onCreateView, so the spinners and the list already exist. It gets
     * the database, builds both spinner adapters without a cursor, creates the list adapter and
     * starts all three loaders, whose results arrive in onLoadFinished.
     */
    @Override
    public final void onActivityCreated(Bundle savedInstanceState)
    {
        AppLog.info("MenuProduktEingabeFragment","onActivityCreated()");

        super.onActivityCreated(savedInstanceState);

        database2 = DatenbankzugriffLokalAdmin.getInstance(getActivity().getApplicationContext());

        // The adapters start with a null cursor, and onLoadFinished supplies one through
        // swapCursor.
        warehouseAdapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_spinner_item, null,
                                                   WAREHOUSE_FROM_COLUMNS, WAREHOUSE_TO_IDS);
        groupAdapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_spinner_item, null,
                                                   GROUP_FROM_COLUMNS, GROUP_TO_IDS);
        warehouseAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        groupAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        warehouseSpinner.setAdapter(warehouseAdapter);
        groupSpinner.setAdapter(groupAdapter);

        warehouseSpinner.setPromptId(R.string.select_warehouse_label);
        groupSpinner.setPromptId(R.string.select_group_product_selection);

        listAdapter = new KonfigurationsListAdapter(this, getActivity(), PRODUCT_COLUMNS, COLUMN_FLAGS, COLUMN_VIEW_IDS, COLUMN_BOOLEAN_FLAGS, COLUMN_VIEW_TYPES, selectedColor, defaultColor);
        setListAdapter(listAdapter);

        ((BoundedDragSortListView) listView).setBoundarysListener(new CollapsibleFabWrapper(this));

        // initLoader reuses a loader that already exists for the id, while refreshData uses
        // restartLoader to force new queries.
        getActivity().getSupportLoaderManager().initLoader(LOADER_ID, null, this);
        getActivity().getSupportLoaderManager().initLoader(PRODUKTGRUPPE_LOADER, null, this);
        getActivity().getSupportLoaderManager().initLoader(WAREHOUSE_LOADER, null, this);
    }

    /**
     * Picks the loader by id: FragmentCursorLoader with args and 12 for the product list, and
     * CatalogCursorLoader with 0 for groups or 1 for warehouses. An unknown id, or any exception
     * after logging, returns null.
     */
    @Override
    public final Loader onCreateLoader(int id, Bundle args)
    {
        try
        {
            AppLog.info("MenuProduktEingabeFragment","onCreateLoader: " + String.valueOf(id));

            if (id == LOADER_ID)
            {
                return new FragmentCursorLoader(this, getActivity(), DatenbankzugriffLokalAdmin.CONTENT_URI, args, 12);
            }
            else if (id == PRODUKTGRUPPE_LOADER)
            {
                return new CatalogCursorLoader(this, getActivity(), DatenbankzugriffLokalAdmin.CONTENT_URI, 0);
            }
            else if (id == WAREHOUSE_LOADER)
            {
                return new CatalogCursorLoader(this, getActivity(), DatenbankzugriffLokalAdmin.CONTENT_URI, 1);
            }
        }
        catch (Exception e)
        {
            AppLog.error("MenuProduktEingabeFragment",e);
        }

        return null;
    }

    /**
     * Inflates the form, finds every input and attaches text watchers and validators. It hides
     * parts switched off by config or by the basic retail version. Each listener gets this
     * fragment so it can work on the public fields.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        AppLog.info("MenuProduktEingabeFragment","onCreateView()");

        ConfigFile config = ConfigFile.getInstance(getActivity().getApplicationContext());
        View view = inflater.inflate(R.layout.menu_produkt_eingabe, container, false);

        title = (String) view.getResources().getText(R.string.txt_srv_p_konf_error);

        nameEdit = (FormEditText) view.findViewById(R.id.p_konf_name_eingabe);
        shortNameEdit = (EditText) view.findViewById(R.id.p_konf_kurzname_eingabe);
        priceEdit = (EditText) view.findViewById(R.id.p_konf_preis_eingabe);
        groupSpinner = (Spinner) view.findViewById(R.id.p_konf_produktgruppe_eingabe);
        warehouseSpinner = (Spinner) view.findViewById(R.id.p_konf_kueche_eingabe);
        // INVISIBLE keeps the spinner's space in the layout, unlike GONE.
        if (config.getBooleanValue("disableStammdatenAusgabestellen"))
        {
            warehouseSpinner.setVisibility(View.INVISIBLE);
            ((TextView) view.findViewById(R.id.p_konf_kueche_txt)).setVisibility(View.INVISIBLE);
        }
        activeCheck = (CheckBox) view.findViewById(R.id.p_konf_aktiv_eingabe);
        favoriteCheck = (CheckBox) view.findViewById(R.id.p_konf_favorit_eingabe);
        targetGroupCheck = (CheckBox) view.findViewById(R.id.p_konf_zielgruppen_based_eingabe);
        noSalesCheck = (CheckBox) view.findViewById(2131363268);

        // The same decimals rule chooses the PRundenSimple call in loadItem, so input and display
        // use matching precision.
        priceDecimals = config.getIntValue("productPriceDecimalPlace");
        if (priceDecimals > 0)
        {
            priceEdit.addTextChangedListener(new CTextWatcher(priceEdit, priceDecimals));
        }
        else
        {
            priceEdit.addTextChangedListener(new CTextWatcher(priceEdit, 2));
        }

        // Both tax fields get the same percentage validator and a watcher with 1 decimal, and
        // saveItem and isInputEmpty call testValidity on them.
        taxInput = (FormEditText) view.findViewById(2131363305);
        taxInput.addValidator(new ProzentValidator(view.getResources().getString(R.string.txt_srv_pg_konf_steuer_validator)));
        taxInput.addTextChangedListener(new CTextWatcher(taxInput, 1));

        secondTaxInput = (FormEditText) view.findViewById(2131363303);
        secondTaxInput.addValidator(new ProzentValidator(view.getResources().getString(R.string.txt_srv_pg_konf_steuer_validator)));
        secondTaxInput.addTextChangedListener(new CTextWatcher(secondTaxInput, 1));

        lowPriceEdit = (EditText) view.findViewById(R.id.p_konf_preis_low_eingabe);
        highPriceEdit = (EditText) view.findViewById(R.id.p_konf_preis_high_eingabe);
        fixedPriceCheck = (CheckBox) view.findViewById(R.id.p_konf_preis_eingabe_enabled);
        secondTaxCheck = (CheckBox) view.findViewById(R.id.p_konf_steuer_eingabe_enabled);
        lowPriceCheck = (CheckBox) view.findViewById(R.id.p_konf_preis_low_eingabe_enabled);
        highPriceCheck = (CheckBox) view.findViewById(R.id.p_konf_preis_high_eingabe_enabled);

        factorEdit = (EditText) view.findViewById(R.id.p_konf_faktor_eingabe);
        // Factor uses 2 decimals on the scale device and 6 otherwise. loadItem formats stored
        // factors with the same numbers, so both places must change together.
        if (orderup.isSunmiS2Scale())
        {
            factorEdit.addTextChangedListener(new CTextWatcher(factorEdit, 2));
        }
        else
        {
            factorEdit.addTextChangedListener(new CTextWatcher(factorEdit, 6));
        }

        taraEdit = (EditText) view.findViewById(R.id.p_konf_tara_eingabe);
        // Tara uses 3 decimals, matching the 3 loadItem uses when showing a stored tara.
        taraEdit.addTextChangedListener(new CTextWatcher(taraEdit, 3));
        // Tara is only offered on the scale device outside the basic retail version
        if (orderup.isSunmiS2Scale())
        {
            if (!OdooLogin.getBasicRetailVersion(getActivity().getApplicationContext()))
            {
                // The factor label is changed to the scale price text with the current currency
                // symbol.
                TextView taraLabel = (TextView) view.findViewById(R.id.p_konf_faktor_txt);
                String currencySymbol = PreisRunden.getCurrencySymbol();
                taraLabel.setText(getActivity().getString(R.string.scale_price, currencySymbol));
                taraEdit.setVisibility(View.VISIBLE);
            }
            else
            {
                taraEdit.setVisibility(View.GONE);
            }
        }
        else
        {
            taraEdit.setVisibility(View.GONE);
        }

        // The basic retail version also hides the target group box, the options button and the
        // happy hour button.
        boolean basicRetailVersion = OdooLogin.getBasicRetailVersion(getActivity().getApplicationContext());
        if (config.getBooleanValue("disableStammdatenRaeume") || basicRetailVersion)
        {
            targetGroupCheck.setVisibility(View.GONE);
        }

        favoriteCheck.setOnCheckedChangeListener(new NoOpCheckedListener());
        // loadItem sets these boxes with setChecked, which fires their listeners whenever the
        // checked state changes.
        fixedPriceCheck.setOnCheckedChangeListener(new ManualEntryToggleListener(this));
        lowPriceCheck.setOnCheckedChangeListener(new FirstFieldToggleListener(this));
        highPriceCheck.setOnCheckedChangeListener(new SecondFieldToggleListener(this));
        secondTaxCheck.setOnCheckedChangeListener(new ThirdFieldToggleListener(this));

        optionsButton = (Button) view.findViewById(R.id.p_konf_optionen_bt);
        if (!config.getBooleanValue("disableStammdatenProduktoptionen") && !basicRetailVersion)
        {
            optionsButton.setOnClickListener(new ProductOptionsClickListener(this, 0));
        }
        else
        {
            optionsButton.setVisibility(View.GONE);
        }

        happyHourButton = (Button) view.findViewById(R.id.p_konf_happyhour_bt);
        if (!config.getBooleanValue("disableStammdatenHappyHour") && !basicRetailVersion)
        {
            happyHourButton.setOnClickListener(new ProductOptionsClickListener(this, 1));
        }
        else
        {
            happyHourButton.setVisibility(View.GONE);
        }

        barcodeButton = (Button) view.findViewById(R.id.p_konf_eancode_bt);
        if (!orderup.isBarcodeScannerEnabled(config))
        {
            barcodeButton.setVisibility(View.GONE);
        }
        else
        {
            barcodeButton.setOnClickListener(new EanEditClickListener(this));
        }

        groupSpinner.setOnItemSelectedListener(new ItemSelectionListener(this, 5));
        // The int given to FragmentTouchListener and FragmentKeyListener selects the spinner: 0 for
        // warehouse, 1 for group. ProductOptionsClickListener likewise takes 0 for options and 1
        // for happy hour.
        warehouseSpinner.setOnTouchListener(new FragmentTouchListener(this, 0));
        warehouseSpinner.setOnKeyListener(new FragmentKeyListener(this, 0));
        groupSpinner.setOnTouchListener(new FragmentTouchListener(this, 1));
        groupSpinner.setOnKeyListener(new FragmentKeyListener(this, 1));

        return view;
    }

    /**
     * Routes each finished cursor by loader id. Spinner loaders only swap their adapter's cursor.
     * The list loader also caches column indexes, switches the empty view and field enabling, and
     * notifies the menu. loadItem(actID) runs after all three, so the spinner selection is set
     * again once group or warehouse data arrives. The method holds the fragment's lock, as the
     * synchronized onLoaderReset does.
     */
    @Override
    public final void onLoadFinished(Loader loader, Object data)
    {
        Cursor cursor = (Cursor) data;
        synchronized (this)
        {
            try
            {
                int id = loader.getId();

                AppLog.info("MenuProduktEingabeFragment","onLoadFinished: " + String.valueOf(id));

                if (id == PRODUKTGRUPPE_LOADER)
                {
                    groupAdapter.swapCursor(cursor);
                }
                else if (id == WAREHOUSE_LOADER)
                {
                    warehouseAdapter.swapCursor(cursor);
                }
                else if (id == LOADER_ID)
                {
                    // getColumnIndex returns -1 for a missing column, so a cursor without, say,
                    // zg_based makes this lookup run again on every load.
                    if (warehouseColumn == -1 ||
                        groupColumn == -1 ||
                        nameColumn == -1 ||
                        shortNameColumn == -1 ||
                        taxColumn == -1 ||
                        zgBasedColumn == -1 ||
                        favoriteColumn == -1 ||
                        productTmplIdColumn == -1)
                    {
                        warehouseColumn = cursor.getColumnIndex("Erzeugerstandort_id");
                        groupColumn = cursor.getColumnIndex("Produktgruppe_id");
                        nameColumn = cursor.getColumnIndex("Name");
                        shortNameColumn = cursor.getColumnIndex("KurzName");
                        taxColumn = cursor.getColumnIndex("Steuer");
                        zgBasedColumn = cursor.getColumnIndex("zg_based");
                        favoriteColumn = cursor.getColumnIndex("Favorit");
                        productTmplIdColumn = cursor.getColumnIndex("_product_tmpl_id");
                    }

                    listAdapter.swapCursor(cursor);

                    // An empty product table clears and disables the form and shows the empty
                    // view, and any row enables the form again.
                    int count = cursor.getCount();
                    if (count == 0)
                    {
                        clearFields();
                        setFieldsEnabled3(false);
                        listView.getEmptyView().setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        setFieldsEnabled3(true);
                        listView.getEmptyView().setVisibility(View.INVISIBLE);
                    }
                    notifyMenuUpdate();
                }
                loadItem(listAdapter.actID);
            }
            catch (Exception e)
            {
                AppLog.error("MenuProduktEingabeFragment",e);
            }
        }
    }

    /**
     * The loader's cursor is about to be closed, so each adapter drops it here and never reads
     * closed data. For the list, the empty view is also hidden.
     */
    @Override
    public final synchronized void onLoaderReset(Loader loader)
    {
        try
        {
            int id = loader.getId();

            AppLog.info("MenuProduktEingabeFragment","onLoaderReset: " + String.valueOf(id));

            if (id == PRODUKTGRUPPE_LOADER)
            {
                groupAdapter.swapCursor(null);
            }
            else if (id == WAREHOUSE_LOADER)
            {
                warehouseAdapter.swapCursor(null);
            }
            else if (id == LOADER_ID)
            {
                listAdapter.swapCursor(null);
                listView.getEmptyView().setVisibility(View.INVISIBLE);
            }
        }
        catch (Exception e)
        {
            AppLog.error("MenuProduktEingabeFragment",e);
        }
    }

    /**
     * All three loaders are destroyed on pause, which releases their cursors, and restartLoader in
     * refreshData creates them again.
     */
    @Override
    public final void onPause()
    {
        super.onPause();

        getActivity().getSupportLoaderManager().destroyLoader(PRODUKTGRUPPE_LOADER);
        getActivity().getSupportLoaderManager().destroyLoader(WAREHOUSE_LOADER);
        getActivity().getSupportLoaderManager().destroyLoader(LOADER_ID);
    }

    /**
     * pendingTask is assigned before the base onResume runs.
     */
    @Override
    public final void onResume()
    {
        pendingTask = new FragmentHolder(this, 10);
        super.onResume();
    }

    /**
     * Queries all three sources again, then selects the first product and clears the form. The
     * form is filled again when onLoadFinished calls loadItem.
     */
    @Override
    public final void refreshData()
    {
        getActivity().getSupportLoaderManager().restartLoader(PRODUKTGRUPPE_LOADER, null, this);
        getActivity().getSupportLoaderManager().restartLoader(WAREHOUSE_LOADER, null, this);
        getActivity().getSupportLoaderManager().restartLoader(LOADER_ID, null, this);

        setMenuItemsEnabled();

        loadItem(-1);
        clearFields();
    }

    /**
     * ptr -1 means the first row when the list has rows; otherwise ptr is used as it is, so -1
     * with an empty list stays -1. Example: Preis null checks fixed price and enables low, high,
     * factor and tara. Preis 4.5 unchecks fixed price and shows 4.5 rounded with priceDecimals.
     */
    @Override
    public final void loadItem(long ptr)
    {
        if (listAdapter != null)
        {
            if (ptr == -1 && listAdapter.getCount() != 0)
            {
                listAdapter.actID = listAdapter.getItemId(0);
            }
            else
            {
                listAdapter.actID = ptr;
            }

            CProduktInfo produktInfo = database2.getProdukt(listAdapter.actID);

            //Initialer Wert

            PreisRunden.PRundenSimple(0.0f);

            if (produktInfo != null)
            {
                nameEdit.setText(produktInfo.Name);
                shortNameEdit.setText(produktInfo.KurzName);
                if(produktInfo.Preis == null)
                {
                    priceEdit.setText("");
                    fixedPriceCheck.setChecked(true);
                    lowPriceCheck.setEnabled(true);
                    highPriceCheck.setEnabled(true);
                    factorEdit.setEnabled(true);
                    taraEdit.setEnabled(true);
                }
                else
                {
                    fixedPriceCheck.setChecked(false);
                    lowPriceCheck.setEnabled(false);
                    highPriceCheck.setEnabled(false);
                    if(priceDecimals > 0)
                    {
                        priceEdit.setText(PreisRunden.PRundenSimple(produktInfo.Preis, priceDecimals));
                    }
                    else
                    {
                        priceEdit.setText(PreisRunden.PRundenSimple(produktInfo.Preis));
                    }

                    factorEdit.setEnabled(false);
                    taraEdit.setEnabled(false);
                }

                // A null low or high price unchecks its box and empties its field; a value checks
                // the box and shows the rounded price.
                if(produktInfo.PreisLow == null)
                {
                    lowPriceCheck.setChecked(false);
                    lowPriceEdit.setText("");
                }
                else
                {
                    lowPriceCheck.setChecked(true);
                    lowPriceEdit.setText(PreisRunden.PRundenSimple(produktInfo.PreisLow));
                }

                if(produktInfo.PreisHigh == null)
                {
                    highPriceCheck.setChecked(false);
                    highPriceEdit.setText("");
                }
                else
                {
                    highPriceCheck.setChecked(true);
                    highPriceEdit.setText(PreisRunden.PRundenSimple(produktInfo.PreisHigh));

                }

                if(produktInfo.Faktor == null)
                {
                    factorEdit.setText("");
                }
                else
                {
                    if (orderup.isSunmiS2Scale())
                    {
                        factorEdit.setText(PreisRunden.PRundenSimple(produktInfo.Faktor, 2 ));
                    }
                    else
                    {
                        factorEdit.setText(PreisRunden.PRundenSimple(produktInfo.Faktor, 6 ));
                    }

                }

                Float tara = produktInfo.Tara;
                if(tara == null)
                {
                    taraEdit.setText("");
                }
                else
                {
                    taraEdit.setText(PreisRunden.PRundenSimple(tara, 3 ));
                }

                // A null second tax disables the input and unchecks its box. A value is shown
                // unrounded through String.valueOf, so 7.0 appears as "7.0".
                if(produktInfo.Steuer2nd == null)
                {
                    secondTaxInput.setText("");
                    secondTaxInput.setEnabled(false);
                    secondTaxCheck.setChecked(false);
                }
                else
                {
                    secondTaxInput.setEnabled(true);
                    secondTaxInput.setText(String.valueOf(produktInfo.Steuer2nd));
                    secondTaxCheck.setChecked(true);
                }

                long _product_tmpl_id = produktInfo._product_tmpl_id;
                // A template id other than 0 locks the barcode, happy hour, options and
                // fixed-price controls, and 0 makes all four editable.
                if (_product_tmpl_id == 0)
                {
                    barcodeButton.setEnabled(true);
                    happyHourButton.setEnabled(true);
                    optionsButton.setEnabled(true);
                    fixedPriceCheck.setEnabled(true);

                }
                else
                {
                    barcodeButton.setEnabled(false);
                    happyHourButton.setEnabled(false);
                    optionsButton.setEnabled(false);
                    fixedPriceCheck.setEnabled(false);

                }

                activeCheck.setChecked(produktInfo.Aktiv);
                favoriteCheck.setChecked(produktInfo.Favorit);
                // Spinners are selected by row id, so this needs the group and warehouse cursors
                // to be loaded already.
                selectSpinnerById(groupSpinner, groupAdapter, produktInfo.Produktgruppe);
                selectSpinnerById(warehouseSpinner, warehouseAdapter, produktInfo.Erzeuger);
                taxInput.setText(String.valueOf(produktInfo.Steuer));
                targetGroupCheck.setChecked(produktInfo.ZielgruppenBased);
                noSalesCheck.setChecked(produktInfo.KeinUmsatz);

            }
            else
            {
                // When no product is found, for example actID -1 from an empty list, text fields
                // and spinners are reset. Price, low, high, factor, tara and favorite keep their
                // current state.
                nameEdit.setText("");
                shortNameEdit.setText("");
                activeCheck.setChecked(true);
                resetSpinner(groupSpinner);
                resetSpinner(warehouseSpinner);
                taxInput.setText("");
                secondTaxInput.setText("");
                targetGroupCheck.setChecked(false);
                noSalesCheck.setChecked(false);
            }

            updating = false;
        }
    }

    /**
     * Resets the form to a new product's defaults: empty texts, no spinner selection, active
     * checked, and target group and no sales unchecked. Favorite and the price and tax checkboxes
     * keep their state.
     */
    public final void clearFields()
    {
        nameEdit.setText("");
        shortNameEdit.setText("");
        priceEdit.setText("");
        lowPriceEdit.setText("");
        highPriceEdit.setText("");
        factorEdit.setText("");
        taraEdit.setText("");
        resetSpinner(groupSpinner);
        resetSpinner(warehouseSpinner);
        activeCheck.setChecked(true);
        taxInput.setText("");
        secondTaxInput.setText("");
        targetGroupCheck.setChecked(false);
        noSalesCheck.setChecked(false);
    }

    /**
     * Only the base fields change here. The price fields, their checkboxes, factor, tara and the
     * buttons get their enabled state from loadItem.
     */
    public final void setFieldsEnabled3(boolean enabled)
    {
        nameEdit.setEnabled(enabled);
        shortNameEdit.setEnabled(enabled);

        groupSpinner.setEnabled(enabled);
        warehouseSpinner.setEnabled(enabled);
        activeCheck.setEnabled(enabled);
        taxInput.setEnabled(enabled);
        targetGroupCheck.setEnabled(enabled);
        noSalesCheck.setEnabled(enabled);
    }

}
