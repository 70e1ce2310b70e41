/*
 * Edits product records in a local database through a list and a form on the same screen. Three
 * cursor loaders fill the screen: -1 loads products into the drag-sort list, -2 loads
 * Produktgruppen and -3 loads Erzeuger into two spinners, and every finished load calls
 * setListSelection so the form matches the selected row. Choosing a row copies its CProduktInfo
 * into the inputs. commitItem reads the inputs back, parses numbers written with a comma or a dot,
 * and writes them with UpdateProdukt to the row that was selected before the switch. Checkboxes
 * decide which price and tax fields can be edited and whether each value is stored or left null.
 * The extra buttons save first and then open the options, happy-hour or EAN dialogs, and onPause
 * destroys all three loaders.
 */
package com.velralor.pos.guimenu;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.andreabaccega.widget.FormEditText;
import com.mobeta.android.dslv.Bounds;
import com.mobeta.android.dslv.DragSortListView;
import com.branovex.core.account.OdooLogin;
import com.velralor.loggerlib.FileLogger;
import com.velralor.pos.R;
import com.velralor.pos.application.orderup;
import com.velralor.pos.common.CErzeugerInfo;
import com.velralor.pos.common.CProduktInfo;
import com.velralor.pos.common.CProduktgruppeInfo;
import com.velralor.pos.common.CTextWatcher;
import com.velralor.pos.common.ConfigFile;
import com.velralor.pos.common.KeyboardHelper;
import com.velralor.pos.common.PreisRunden;
import com.velralor.pos.db.DatenbankzugriffLokalAdmin;
import com.velralor.pos.db.SimpleCursorLoader;
import com.velralor.pos.guihelper.MyKonfigurationsListAdapter;
import com.velralor.pos.validator.ProzentValidator;

import java.math.BigInteger;

import me.drakeet.support.toast.ToastCompat;

/**
 * mAdapter, lv, mNameEt, mNormalColor and mErrorColor are used here but not declared, so they come
 * from SubMenuListFragment. This class also serves as the LoaderCallbacks for its own three
 * loaders.
 */
public class MenuProduktEingabeFragment extends SubMenuListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    public static final String TAG = "MenuProduktEingabeFragment";

    private EditText mKurzNameEt;
    private EditText mPreisEt;
    private FormEditText mSteuerEt;
    private FormEditText mSteuer2ndEt;
    private Spinner mProduktgruppeSp, mErzeugerSp;
    private CheckBox mAktivCb;
    private CheckBox mFavoritCb;
    private CheckBox mZielgruppenBasedCb;
    private CheckBox mKeinUmsatzCb;
    private CheckBox mLocalTaxCb;
    private EditText mPreisLowEt;
    private EditText mPreisHighEt;
    /**
     * Meaning of the enable checkboxes: a ticked mPreisEnableCb stores a null price. Ticked low,
     * high or second-tax boxes store the parsed value, and unticked ones store null.
     */
    private CheckBox mPreisLowEnableCb;
    private CheckBox mPreisHighEnableCb;
    private CheckBox mPreisEnableCb;
    private CheckBox mSteuer2ndEnableCb;
    private Button mOptionsBt;
    private Button mHappyhourBt;
    private Button mEANCodeBt;
    /**
     * Number of decimal places for prices, read from the config key "productPriceDecimalPlace". A
     * value of 0 or less falls back to the default PRundenSimple overload and a 2-place text
     * watcher.
     */
    private int mPrecision;
    private EditText mFaktorEt;
    private EditText mTaraEt;

    /**
     * The singleton is only assigned in onActivityCreated, so the listeners and loaders built
     * earlier may use it only when they actually fire.
     */
    private DatenbankzugriffLokalAdmin mLokalDB;

    /**
     * Column indexes in the product cursor, set in onLoadFinished. -1 means not yet resolved, and
     * if any of them is still -1, all of them are looked up again on the next product load.
     */
    private int mErzeugerstandortCol = -1;
    private int mProduktgruppeCol = -1;
    private int mProduktNameCol = -1;
    private int mProduktKurzNameCol = -1;
    /**
     * Holds the index of the "zg_based" column. getValue reads it to add " (R)" to the Erzeuger
     * name.
     */
    private int mErzeugerRaumbasiert = -1;
    private int mSteuerCol = -1;
    private int mFavoritCol = -1;
    private int mProductTmpIDCol = -1;

    /**
     * Shown in a list cell when the Erzeuger or Produktgruppe that the row refers to cannot be
     * found.
     */
    private String mErrorText;

    //Produktfelder
    private static final String[] lv_from = {"Name", "KurzName", "Preis", "Erzeugerstandort_id",
            "Produktgruppe_id", "Aktiv", "Steuer", "Optionen", "Favorit", "HappyHour", "EANCode", "scale",
            "_product_tmpl_id"};
    /**
     * The five lv_ arrays run in parallel with 13 entries each, one per list column. The search
     * flags here make only Name, Erzeugerstandort_id and Produktgruppe_id searchable.
     */
    private static final boolean lv_from_search[] = {true, false, false, true, true, false, false,
            false, false, false, false, false, false};
    /**
     * Per-column check codes, passed unchanged to MyKonfigurationsListAdapter together with the
     * other arrays.
     */
    private static final int lv_from_check[] = {1, 2, 0, 3, 3, 0, 1, 4, 0, 4, 4, 4, 4};
    /**
     * Target view for each column in lv_from, in the same order as lv_from.
     */
    private static final int lv_to[] = {R.id.p_konf_item_name, R.id.p_konf_item_kurzname,
            R.id.p_konf_item_preis, R.id.p_konf_item_erzeuger, R.id.p_konf_item_produktgruppe, R.id.p_konf_item_aktiv, R.id.p_konf_item_steuer,
            R.id.p_konf_item_product_options, R.id.p_konf_item_favorit, R.id.p_konf_item_happyhour, R.id.p_konf_item_eancode,
            R.id.p_konf_item_scale, R.id.p_konf_item_variant};
    /**
     * Only the Preis column is marked as a currency value.
     */
    private static final boolean lv_isCurrency[] = {false, false, true, false, false, false, false, false,
            false, false, false, false, false};

    //Erzeugerfelder
    private static final String[] Erzeuger_from = {"e_name"};
    /**
     * The Erzeuger spinner shows e_name in the platform's text1 view. The Produktgruppen spinner
     * below does the same with pg_name.
     */
    private static final int[] Erzeuger_to = {android.R.id.text1};

    //Produktgruppenfelder
    private static final String[] Produktgruppen_from = {"pg_name"};
    private static final int[] Produktgruppen_to = {android.R.id.text1};
    /**
     * Becomes true only after a touch or key event on the group spinner, and setListSelection sets
     * it back to false. While it is true, picking a group copies that group's tax into the tax
     * field. Selections made by code therefore leave the product's stored tax alone.
     */
    private boolean ProduktgruppenOnTouch = false;
    private boolean mHasOption;
    /**
     * The -3 loader sets this to the only Erzeuger's id when exactly one exists, and to 0
     * otherwise. newItem passes it for a new product, with 0 turned into -1.
     */
    private long mAusgabestelleId = 0;


    /**
     * Both adapters start with null cursors in onActivityCreated. swapCursor in onLoadFinished
     * fills them and onLoaderReset empties them.
     */
    private SimpleCursorAdapter Erzeuger_ad;
    private SimpleCursorAdapter Produktgruppen_ad;

    public MenuProduktEingabeFragment() {
        //Required empty public constructor
    }

    /**
     * Create a new instance of MenuProduktEingabeFragment, rteturns the new fragment instance.
     */
    public static MenuProduktEingabeFragment newInstance() {
        // Takes no arguments. Views are bound in onCreateView and the database, adapters and
        // loaders are set up in onActivityCreated.
        return new MenuProduktEingabeFragment();
    }

    /**
     * Tells whether the form holds nothing worth saving. The result is true only when every price
     * field parses and every input is blank or at its default. A price that fails to parse forces
     * false, for example "1,2,3", which becomes "1.2.3". A ticked price checkbox counts the main
     * price as 0, and unticked low or high checkboxes count those limits as 0.
     */
    @Override
    protected boolean isInputEmpty() {
        String pName;
        String pKurzName;
        Float fPreis;
        Float fPreisLow;
        Float fPreisHigh;
        boolean pFavorit;
        long pPG;
        long pErzeuger;
        boolean status = true;

        pName = mNameEt.getText().toString();
        pKurzName = mKurzNameEt.getText().toString();
        pFavorit = mFavoritCb.isChecked();
        try {
            if (mPreisEnableCb.isChecked()) {
                // When the price checkbox is ticked, the price field is disabled, so its text is
                // ignored here.
                fPreis = 0.0F;
            } else {
                fPreis = Float.parseFloat(mPreisEt.getText().toString().replace(",", "."));
            }
        } catch (NumberFormatException e) {
            fPreis = 0.0F;
            status = false;
        }
        try {
            if (mPreisLowEnableCb.isChecked()) {
                fPreisLow = Float.parseFloat(mPreisLowEt.getText().toString().replace(",", "."));
            } else {
                fPreisLow = 0.0F;
            }
        } catch (NumberFormatException e) {
            fPreisLow = 0.0F;
            status = false;
        }
        try {
            if (mPreisHighEnableCb.isChecked()) {
                fPreisHigh = Float.parseFloat(mPreisHighEt.getText().toString().replace(",", "."));
            } else {
                fPreisHigh = 0.0F;
            }
        } catch (NumberFormatException e) {
            fPreisHigh = 0.0F;
            status = false;
        }
        // getSelectedItemId returns Spinner.INVALID_ROW_ID when nothing is selected, and the test
        // below depends on that.
        pPG = mProduktgruppeSp.getSelectedItemId();
        pErzeuger = mErzeugerSp.getSelectedItemId();

        if (status) {
            // Empty only when nothing has been entered and the favourite box is still unticked. The
            // tax validity checks run only when every earlier term holds, because of short-circuit
            // evaluation.
            if ((pName.length() == 0) && (pKurzName.length() == 0) && (pFavorit == false)
                    && (fPreis == 0) && (fPreisLow == 0) && (fPreisHigh == 0) && (pPG == Spinner.INVALID_ROW_ID)
                    && (pErzeuger == Spinner.INVALID_ROW_ID) && mSteuerEt.testValidity() && mSteuer2ndEt.testValidity()) {
                status = true;
            } else {
                status = false;
            }
        }

        // testValidity on a FormEditText can show an error on the field. These calls remove such
        // marks, so checking for emptiness leaves no error visible.
        mSteuerEt.setError(null);
        mSteuer2ndEt.setError(null);
        return status;
    }

    @Override
    public void onResume() {
        // The listener is installed before super.onResume() runs. It answers each change check
        // with the BigInteger from StatusCheck.checkForChangesProdukte().
        OnCheckForChangeListener listener = new OnCheckForChangeListener() {
            @Override
            public BigInteger onCheckForChange() {
                return StatusCheck.checkForChangesProdukte();
            }
        };
        setCheckForChangeListener(listener);
        super.onResume();
    }

    /**
     * Switches the name, short name, both spinners, Aktiv, tax and the three flag checkboxes on or
     * off. Price, limits, factor, tara and second tax are left alone because their own checkboxes
     * control them. onLoadFinished calls this with false when the product list is empty.
     */
    private void setInputsEnabled(boolean value) {
        mNameEt.setEnabled(value);
        mKurzNameEt.setEnabled(value);
        mProduktgruppeSp.setEnabled(value);
        mErzeugerSp.setEnabled(value);
        mAktivCb.setEnabled(value);
        mSteuerEt.setEnabled(value);
        mZielgruppenBasedCb.setEnabled(value);
        mKeinUmsatzCb.setEnabled(value);
        mLocalTaxCb.setEnabled(value);
    }

    /**
     * Resets the form to what a new product looks like: empty texts, cleared spinners, Aktiv
     * ticked and all flags unticked. The price, limit and second-tax checkboxes keep their current
     * state.
     */
    private void ClearInputs() {
        mNameEt.setText("");
        mKurzNameEt.setText("");
        mPreisEt.setText("");
        mPreisLowEt.setText("");
        mPreisHighEt.setText("");
        mFaktorEt.setText("");
        mTaraEt.setText("");
        clearSpinnerInput(mProduktgruppeSp);
        clearSpinnerInput(mErzeugerSp);
        mAktivCb.setChecked(true);
        mSteuerEt.setText("");
        mSteuer2ndEt.setText("");
        mZielgruppenBasedCb.setChecked(false);
        mKeinUmsatzCb.setChecked(false);
        mLocalTaxCb.setChecked(false);
    }

    /**
     * An id of -1 selects the first row when the list has rows. In every other case the given id
     * is used as it is, including -1 on an empty list. The product is then read from the database
     * and copied into the inputs.
     */
    @Override
    protected void setListSelection(long SelItemID) {
        //Aktuellen ID in den ListAdapter schreiben und alle Felder mit
        //entsprechenden Daten füllen

        if (mAdapter != null) {
            if ((SelItemID == -1) && (mAdapter.getCount() != 0)) {
                mAdapter.actID = mAdapter.getItemId(0);
            } else {
                mAdapter.actID = SelItemID;
            }

            CProduktInfo pInfo = mLokalDB.getProdukt(mAdapter.actID);
            PreisRunden.PRundenSimple(0.0F);

            if (pInfo != null) {
                mNameEt.setText(pInfo.Name);
                mKurzNameEt.setText(pInfo.KurzName);

                // The price checkbox is set before the limits, factor and tara are filled in. Its
                // change listener clears the low and high checkboxes, the limit texts and the
                // factor text when the box is unticked, so setting it later would wipe values
                // loaded below.
                if (pInfo.Preis == null) {
                    mPreisEt.setText("");
                    mPreisEnableCb.setChecked(true);
                    mPreisLowEnableCb.setEnabled(true);
                    mPreisHighEnableCb.setEnabled(true);
                    mFaktorEt.setEnabled(true);
                    mTaraEt.setEnabled(true);
                } else {
                    mPreisEnableCb.setChecked(false);
                    mPreisLowEnableCb.setEnabled(false);
                    mPreisHighEnableCb.setEnabled(false);

                    // With mPrecision 3 the price is rounded to 3 places. With 0 the default
                    // one-argument PRundenSimple is used, which matches the watcher choice in
                    // onCreateView.
                    if (mPrecision > 0) {
                        mPreisEt.setText(PreisRunden.PRundenSimple(pInfo.Preis.floatValue(), mPrecision));
                    } else {
                        mPreisEt.setText(PreisRunden.PRundenSimple(pInfo.Preis.floatValue()));
                    }
                    mFaktorEt.setEnabled(false);
                    mTaraEt.setEnabled(false);
                }

                if (pInfo.PreisLow == null) {
                    mPreisLowEnableCb.setChecked(false);
                    mPreisLowEt.setText("");
                } else {
                    mPreisLowEnableCb.setChecked(true);
                    mPreisLowEt.setText(PreisRunden.PRundenSimple(pInfo.PreisLow.floatValue()));
                }
                if (pInfo.PreisHigh == null) {
                    mPreisHighEnableCb.setChecked(false);
                    mPreisHighEt.setText("");
                } else {
                    mPreisHighEnableCb.setChecked(true);
                    mPreisHighEt.setText(PreisRunden.PRundenSimple(pInfo.PreisHigh.floatValue()));
                }
                if (pInfo.Faktor == null) {
                    mFaktorEt.setText("");
                } else {
                    // The factor shows 2 decimals when the scale-device check is true and 6
                    // otherwise, the same counts its text watcher uses.
                    if (orderup.isSunmiS2Scale()) {
                        mFaktorEt.setText(PreisRunden.PRundenSimple(pInfo.Faktor.floatValue(), 2));
                    } else {
                        mFaktorEt.setText(PreisRunden.PRundenSimple(pInfo.Faktor.floatValue(), 6));
                    }
                }
                if (pInfo.Tara == null) {
                    mTaraEt.setText("");
                } else {
                    mTaraEt.setText(PreisRunden.PRundenSimple(pInfo.Tara.floatValue(), 3));
                }

                // A null second tax clears, disables and unticks the field. A stored value enables
                // it and ticks its checkbox, so commitItem saves it again.
                if (pInfo.Steuer2nd == null) {
                    //Disable field for second tax value
                    mSteuer2ndEt.setText("");
                    mSteuer2ndEt.setEnabled(false);
                    mSteuer2ndEnableCb.setChecked(false);
                } else {
                    //Enable field for second tax value
                    mSteuer2ndEt.setEnabled(true);
                    mSteuer2ndEt.setText(String.valueOf(pInfo.Steuer2nd));
                    mSteuer2ndEnableCb.setChecked(true);
                }

                // Only products whose _product_tmpl_id is 0 can use the EAN, happy-hour and
                // options buttons. Any other value disables all three.
                if (pInfo._product_tmpl_id == 0) {
                    mEANCodeBt.setEnabled(true);
                    mHappyhourBt.setEnabled(true);
                    mOptionsBt.setEnabled(true);
                } else {
                    mEANCodeBt.setEnabled(false);
                    mHappyhourBt.setEnabled(false);
                    mOptionsBt.setEnabled(false);
                }

                mAktivCb.setChecked(pInfo.Aktiv);
                mFavoritCb.setChecked(pInfo.Favorit);

                // Both spinners are set from the stored ids before ProduktgruppenOnTouch is reset
                // further down.
                setSPSelection(mProduktgruppeSp, Produktgruppen_ad, pInfo.Produktgruppe);
                setSPSelection(mErzeugerSp, Erzeuger_ad, pInfo.Erzeuger);

                // The tax comes from the product itself, not from its group.
                mSteuerEt.setText(String.valueOf(pInfo.Steuer));
                mHasOption = pInfo.hasOption;

                mZielgruppenBasedCb.setChecked(pInfo.ZielgruppenBased);
                mKeinUmsatzCb.setChecked(pInfo.KeinUmsatz);
                mLocalTaxCb.setChecked(pInfo.LocalTax);
            } else {
                mNameEt.setText("");
                mKurzNameEt.setText("");
                mAktivCb.setChecked(true);

                clearSpinnerInput(mProduktgruppeSp);
                clearSpinnerInput(mErzeugerSp);

                mSteuerEt.setText("");
                mSteuer2ndEt.setText("");
                mZielgruppenBasedCb.setChecked(false);
                mKeinUmsatzCb.setChecked(false);
                mLocalTaxCb.setChecked(false);
            }

            // Reset after the spinners have been set. A selection made by code then does not
            // overwrite the product's tax with the group's tax.
            ProduktgruppenOnTouch = false;
        }
    }

    @Override
    protected void delItem() {
        // The template id is looked up first because DeleteProdukt takes it together with the row
        // id.
        long product_tmpl_id = mLokalDB.getProduct_tmpl_id(mAdapter.actID);
        mLokalDB.DeleteProdukt(mAdapter.actID, product_tmpl_id);
        keyboardOn(getActivity(), mNameEt, false);
    }

    @Override
    protected void newItem() {
        //Neues Produkt in der Datenbank erstellen
        Float fPreis = 0.0F;
        // The config flag "defaultNewProductRaumbasiert" sets the initial zg flag of every new
        // product.
        boolean zgBasedDefault = ConfigFile.getInstance(getActivity().getApplicationContext()).getBooleanValue("defaultNewProductRaumbasiert");
        // Inserts an empty row: names "", price 0, -1 as the fourth argument, mAusgabestelleId or
        // -1, Aktiv true, tax 0, and null for the five trailing values. The returned row id
        // becomes the current selection.
        long actListRowID = mLokalDB.InsertProdukt("", "", fPreis, -1L, mAusgabestelleId == 0 ? -1L : mAusgabestelleId, true, 0.0F, false, zgBasedDefault, false, null, null, null, null, null);
        mAdapter.actID = actListRowID;

        setInputsEnabled(true);

        mNameEt.requestFocus();

        // ClearInputs runs after the row is created and re-ticks Aktiv, which matches the true
        // inserted above.
        ClearInputs();
        keyboardOn(getActivity(), mNameEt, true);
    }

    @Override
    protected void commitItem(long actListRowID, boolean wasDropped) {

        long product_tmpl_id;
        long actDBRowID;
        String pName;
        String pKurzName;
        Float fPreis;
        Float fPreisLow;
        Float fPreisHigh;
        Float fFaktor;
        Float fTara;
        boolean pAktiv;
        boolean pFavorit;
        Float fSteuer;
        Float fSteuer2nd;
        long pPG;
        long pErzeuger;
        boolean zg;
        boolean KeinUmsatz;
        boolean localTaxFlag;
        boolean checkItemOnLoader = true;

        actDBRowID = mAdapter.actID;

        mAdapter.actID = actListRowID;

        pName = mNameEt.getText().toString();
        pKurzName = mKurzNameEt.getText().toString();

        // Uses the same price logic as isInputEmpty, but a ticked price checkbox and unticked
        // limit checkboxes give null instead of 0. A parse failure in any of them saves 0.
        try {
            if (mPreisEnableCb.isChecked()) {
                fPreis = null;
            } else {
                fPreis = Float.parseFloat(mPreisEt.getText().toString().replace(",", "."));
            }
        } catch (NumberFormatException e) {
            fPreis = 0.0F;
        }
        try {
            if (mPreisLowEnableCb.isChecked()) {
                fPreisLow = Float.parseFloat(mPreisLowEt.getText().toString().replace(",", "."));
            } else {
                fPreisLow = null;
            }
        } catch (NumberFormatException e) {
            fPreisLow = 0.0F;
        }
        try {
            if (mPreisHighEnableCb.isChecked()) {
                fPreisHigh = Float.parseFloat(mPreisHighEt.getText().toString().replace(",", "."));
            } else {
                fPreisHigh = null;
            }
        } catch (NumberFormatException e) {
            fPreisHigh = 0.0F;
        }
        // Factor and tara are parsed even while their fields are disabled, and blank text saves 0.
        // For example, "0,125" becomes "0.125" and saves 0.125.
        try {
            fFaktor = Float.parseFloat(mFaktorEt.getText().toString().replace(",", "."));
        } catch (NumberFormatException e) {
            fFaktor = 0.0F;
        }
        try {
            fTara = Float.parseFloat(mTaraEt.getText().toString().replace(",", "."));
        } catch (NumberFormatException e) {
            fTara = 0.0F;
        }
        pPG = mProduktgruppeSp.getSelectedItemId();
        pErzeuger = mErzeugerSp.getSelectedItemId();

        pAktiv = mAktivCb.isChecked();
        pFavorit = mFavoritCb.isChecked();

        try {
            fSteuer = Float.parseFloat(mSteuerEt.getText().toString().replace(",", "."));
        } catch (NumberFormatException e) {
            fSteuer = 0.0F;
        }

        // A tax entry that ProzentValidator rejects is reset to "0.0" in the field and saved as 0.
        if (!mSteuerEt.testValidity()) {
            mSteuerEt.setText("0.0");
            fSteuer = 0.0F;
        }

        // The second tax is validated only when its checkbox is ticked, and validation runs before
        // parsing. An invalid entry is reset to "0.0" below, and text that cannot be parsed is
        // saved as 0.
        try {
            if (mSteuer2ndEnableCb.isChecked()) {
                checkItemOnLoader = mSteuer2ndEt.testValidity();
                fSteuer2nd = Float.parseFloat(mSteuer2ndEt.getText().toString().replace(",", "."));
            } else {
                fSteuer2nd = null;
            }
        } catch (NumberFormatException e) {
            fSteuer2nd = 0.0f;
        }

        if (!checkItemOnLoader) {
            mSteuer2ndEt.setText("0.0");
            fSteuer2nd = 0.0f;
        }

        zg = mZielgruppenBasedCb.isChecked();
        KeinUmsatz = mKeinUmsatzCb.isChecked();
        localTaxFlag = mLocalTaxCb.isChecked();

        // The template id of the saved row goes to UpdateProdukt together with the adapter and the
        // dropped flag. A true result shows the happy-hour-adjusted toast.
        product_tmpl_id = mLokalDB.getProduct_tmpl_id(actDBRowID);
        if (mLokalDB.UpdateProdukt(actDBRowID, pName, pKurzName, fPreis, pPG, pErzeuger, pAktiv, fSteuer, pFavorit, zg, KeinUmsatz, fPreisLow, fPreisHigh, fFaktor, localTaxFlag, fSteuer2nd, fTara, product_tmpl_id, mAdapter, wasDropped) == true) {
            ToastCompat.makeText(getActivity(), R.string.txt_srv_p_konf_happyhour_adjusted, Toast.LENGTH_SHORT).show();
        }
        keyboardOn(getActivity(), mNameEt, false);
    }

    /**
     * Binds the inputs, applies config-driven visibility and number formats, and attaches
     * listeners. The database and spinner adapters do not exist yet, because onActivityCreated
     * creates them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        FileLogger.d(TAG, "onCreateView()");

        ConfigFile configFile = ConfigFile.getInstance(getActivity().getApplicationContext());

        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.menu_produkt_eingabe, container, false);

        mErrorText = (String) view.getResources().getText(R.string.txt_srv_p_konf_error);

        mNameEt = (FormEditText) view.findViewById(R.id.p_konf_name_eingabe);
        mKurzNameEt = (EditText) view.findViewById(R.id.p_konf_kurzname_eingabe);
        mPreisEt = (EditText) view.findViewById(R.id.p_konf_preis_eingabe);

        mProduktgruppeSp = (Spinner) view.findViewById(R.id.p_konf_produktgruppe_eingabe);

        mErzeugerSp = (Spinner) view.findViewById(R.id.p_konf_kueche_eingabe);
        // INVISIBLE keeps the layout space of the hidden spinner and its label, unlike the GONE
        // used for the other optional controls.
        if(configFile.getBooleanValue("disableStammdatenAusgabestellen")){
            mErzeugerSp.setVisibility(View.INVISIBLE);
            TextView txtView = (TextView)view.findViewById(R.id.p_konf_kueche_txt);
            txtView.setVisibility(View.INVISIBLE);
        }
        mAktivCb = (CheckBox) view.findViewById(R.id.p_konf_aktiv_eingabe);
        mFavoritCb = (CheckBox) view.findViewById(R.id.p_konf_favorit_eingabe);
        mZielgruppenBasedCb = (CheckBox) view.findViewById(R.id.p_konf_zielgruppen_based_eingabe);
        mKeinUmsatzCb = (CheckBox) view.findViewById(R.id.p_konf_kein_umsatz_eingabe);

        mLocalTaxCb = (CheckBox) view.findViewById(R.id.p_konf_localtax_eingabe);
        // The local-tax checkbox appears only when "localTaxStr" is set and not empty, and that
        // text becomes its label.
        String localTaxStr = configFile.getStringValue("localTaxStr");
        if (localTaxStr != null && localTaxStr.length() > 0) {
            mLocalTaxCb.setVisibility(View.VISIBLE);
            mLocalTaxCb.setText(localTaxStr);
        } else {
            mLocalTaxCb.setVisibility(View.GONE);
        }

        // TextWatcher auf Preis
        mPrecision = configFile.getIntValue("productPriceDecimalPlace");

        // The price watcher uses the configured number of decimals, or 2 when the setting is 0 or
        // less.
        if (mPrecision > 0) {
            mPreisEt.addTextChangedListener(new CTextWatcher(mPreisEt, mPrecision));
        } else {
            mPreisEt.addTextChangedListener(new CTextWatcher(mPreisEt, 2));
        }

        mSteuerEt = (FormEditText) view.findViewById(R.id.p_konf_steuer_eingabe);
        // Both tax fields use the same ProzentValidator message and a one-decimal watcher.
        mSteuerEt.addValidator(new ProzentValidator(view.getResources().getString(R.string.txt_srv_pg_konf_steuer_validator)));
        mSteuerEt.addTextChangedListener(new CTextWatcher(mSteuerEt, 1));

        mSteuer2ndEt = (FormEditText) view.findViewById(R.id.p_konf_steuer_2nd);
        mSteuer2ndEt.addValidator(new ProzentValidator(view.getResources().getString(R.string.txt_srv_pg_konf_steuer_validator)));
        mSteuer2ndEt.addTextChangedListener(new CTextWatcher(mSteuer2ndEt, 1));

        mPreisLowEt = (EditText) view.findViewById(R.id.p_konf_preis_low_eingabe);
        mPreisHighEt = (EditText) view.findViewById(R.id.p_konf_preis_high_eingabe);

        mPreisEnableCb = (CheckBox) view.findViewById(R.id.p_konf_preis_eingabe_enabled);
        mSteuer2ndEnableCb = (CheckBox) view.findViewById(R.id.p_konf_steuer_eingabe_enabled);
        mPreisLowEnableCb = (CheckBox) view.findViewById(R.id.p_konf_preis_low_eingabe_enabled);
        mPreisHighEnableCb = (CheckBox) view.findViewById(R.id.p_konf_preis_high_eingabe_enabled);

        mFaktorEt = (EditText) view.findViewById(R.id.p_konf_faktor_eingabe);

        // The factor has 2 decimals when the scale-device check is true and 6 otherwise.
        if (orderup.isSunmiS2Scale()) {
            mFaktorEt.addTextChangedListener(new CTextWatcher(mFaktorEt, 2));
        } else {
            mFaktorEt.addTextChangedListener(new CTextWatcher(mFaktorEt, 6));
        }

        mTaraEt =  (EditText) view.findViewById(R.id.p_konf_tara_eingabe);
        mTaraEt.addTextChangedListener(new CTextWatcher(mTaraEt, 3));

        // The tara field is shown only when the scale-device check is true and the basic retail
        // version flag is false. In that case the factor label also changes to a scale-price text
        // with the currency symbol.
        if (orderup.isSunmiS2Scale()) {
            if (!OdooLogin.getBasicRetailVersion(getActivity().getApplicationContext())) {
                TextView txtView = (TextView) view.findViewById(R.id.p_konf_faktor_txt);
                String currencySymbol = PreisRunden.getCurrencySymbol();
                txtView.setText(getActivity().getString(R.string.scale_price, currencySymbol));
                mTaraEt.setVisibility(View.VISIBLE);
            } else {
                mTaraEt.setVisibility(View.GONE);
            }
        } else {
            mTaraEt.setVisibility(View.GONE);
        }

        //Eingabefeld zielgruppenspezifische Ausgabe ausblenden
        boolean basicRetailVersion = OdooLogin.getBasicRetailVersion(getActivity().getApplicationContext());
        // The Zielgruppen checkbox is hidden by config or by the basic retail version flag.
        if (configFile.getBooleanValue("disableStammdatenRaeume") || basicRetailVersion) {
            mZielgruppenBasedCb.setVisibility(View.GONE);
        }

        mFavoritCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });

        // Ticking clears and disables the price and enables the limit checkboxes, factor and tara.
        // Unticking does the reverse and clears the limits and the factor. setChecked calls in
        // setListSelection also run this listener.
        mPreisEnableCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mPreisEt.setText("");
                    mPreisLowEnableCb.setEnabled(true);
                    mPreisHighEnableCb.setEnabled(true);
                    mPreisEt.setEnabled(false);
                    mFaktorEt.setEnabled(true);
                    mTaraEt.setEnabled(true);
                } else {
                    mPreisEt.setEnabled(true);
                    mPreisLowEnableCb.setChecked(false);
                    mPreisHighEnableCb.setChecked(false);
                    mPreisLowEnableCb.setEnabled(false);
                    mPreisHighEnableCb.setEnabled(false);
                    mPreisLowEt.setText("");
                    mPreisHighEt.setText("");
                    mFaktorEt.setText("");
                    mFaktorEt.setEnabled(false);
                    mTaraEt.setEnabled(false);
                    // Focus moves only when the search field does not have it, so typing a filter
                    // is not interrupted. The three listeners below use the same check.
                    View focusedView = getActivity().getCurrentFocus();
                    if (focusedView == null || !(focusedView instanceof SearchView.SearchAutoComplete)) {
                        mPreisEt.requestFocus();
                    }
                }
            }
        });

        mPreisLowEnableCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mPreisLowEt.setEnabled(true);
                    View focusedView = getActivity().getCurrentFocus();
                    if (focusedView == null || !(focusedView instanceof SearchView.SearchAutoComplete)) {
                        mPreisLowEt.requestFocus();
                    }
                } else {
                    mPreisLowEt.setEnabled(false);
                    mPreisLowEt.setText("");
                }
            }
        });

        mPreisHighEnableCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mPreisHighEt.setEnabled(true);
                    View focusedView = getActivity().getCurrentFocus();
                    if (focusedView == null || !(focusedView instanceof SearchView.SearchAutoComplete)) {
                        mPreisHighEt.requestFocus();
                    }
                } else {
                    mPreisHighEt.setEnabled(false);
                    mPreisHighEt.setText("");
                }
            }
        });

        mSteuer2ndEnableCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mSteuer2ndEt.setEnabled(true);
                    View focusedView = getActivity().getCurrentFocus();
                    if (focusedView == null || !(focusedView instanceof SearchView.SearchAutoComplete)) {
                        mSteuer2ndEt.requestFocus();
                    }
                } else {
                    mSteuer2ndEt.setText("");
                    mSteuer2ndEt.setEnabled(false);
                }
            }
        });

        mOptionsBt = (Button) view.findViewById(R.id.p_konf_optionen_bt);
        // Hidden by config or by the basic retail version flag. When clicked, the form is saved
        // with wasDropped set to true before the dialog opens.
        if (configFile.getBooleanValue("disableStammdatenProduktoptionen") || basicRetailVersion) {
            mOptionsBt.setVisibility(View.GONE);
        }else {
            mOptionsBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    // Stays 0 when the price field is blank or cannot be parsed, and that 0 is
                    // what the dialog receives.
                    float preis = 0;

                    try {
                        // A comma in the entry is read as a decimal point.
                        preis = Float.valueOf(mPreisEt.getText().toString().replace(",", "."));
                    } catch (Exception e) {
                        //Nothing to do
                    }

                    // Passing mAdapter.actID as the new selection saves the current row and keeps
                    // it selected.
                    commitItem(mAdapter.actID, true);

                    MenuProduktOptionenDlg dlg = MenuProduktOptionenDlg.newInstance(mAdapter.actID, mNameEt.getText().toString(), preis);
                    dlg.show(fm, "MenuProduktOptionenDlg");
                }
            });
        }
        mHappyhourBt = (Button) view.findViewById(R.id.p_konf_happyhour_bt);
        if (configFile.getBooleanValue("disableStammdatenHappyHour") || basicRetailVersion) {
            mHappyhourBt.setVisibility(View.GONE);
        }else {
            mHappyhourBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Happy hour is refused while the price checkbox is ticked. Otherwise the form
                    // is saved once with the adapter's mWasDropped flag and again with true, and
                    // the parsed price goes to the dialog.
                    if (mPreisEnableCb.isChecked()) {
                        ToastCompat.makeText(getActivity(), R.string.txt_srv_p_konf_happyhour_not_allowed, Toast.LENGTH_SHORT).show();
                    } else {
                        commitItem(mAdapter.actID, mAdapter.mWasDropped);
                        FragmentManager fm = getActivity().getSupportFragmentManager();
                        float preis = 0;

                        try {
                            preis = Float.valueOf(mPreisEt.getText().toString().replace(",", "."));
                        } catch (Exception e) {
                            //Nothing to do
                        }

                        commitItem(mAdapter.actID, true);

                        MenuHappyHourDlg dlg = MenuHappyHourDlg.newInstance(mAdapter.actID, mNameEt.getText().toString(), preis);
                        dlg.show(fm, "MenuHappyHourDlg");
                    }
                }
            });
        }
        // The EAN button is shown only when orderup.isBarcodeScannerEnabled returns true for this
        // config.
        mEANCodeBt = (Button) view.findViewById(R.id.p_konf_eancode_bt);
        //Hide EAN code button if no barcode scanner is enabled
        if (!orderup.isBarcodeScannerEnabled(configFile)) {
            mEANCodeBt.setVisibility(View.GONE);
        }else {
            mEANCodeBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The form is saved before the product is read back. If it cannot be read, no
                    // dialog opens.
                    commitItem(mAdapter.actID, mAdapter.mWasDropped);
                    AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogTheme);
                    CProduktInfo pInfo = mLokalDB.getProdukt(mAdapter.actID);

                    if(pInfo == null){
                        return;
                    }
                    dlgAlert.setTitle(pInfo.Name);

                    View alertLayout = LayoutInflater.from(getActivity()).inflate(R.layout.alert_dlg_edittext, null);
                    final AutoCompleteTextView input = (AutoCompleteTextView) alertLayout.findViewById(R.id.alert_et);
                    input.selectAll();
                    input.setGravity(Gravity.CENTER_HORIZONTAL);

                    // An existing code is filled in and selected, and the keyboard is shown.
                    // Otherwise the field starts empty.
                    if ((pInfo.eanCode != null) && (pInfo.eanCode.length() > 0)) {
                        input.setText(pInfo.eanCode);
                        input.selectAll();
                        KeyboardHelper.toggleKeyboard(getActivity(), input, true);
                    }

                    dlgAlert.setView(alertLayout);

                    dlgAlert.setPositiveButton(R.string.txt_srv_p_konf_ean_code_dlg_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // An empty entry stores null, which removes the code. Any other text
                            // is stored exactly as typed. A false result from updateProductEANCode
                            // shows an error toast, and both buttons hide the keyboard.
                            String eanCode = input.getText().toString();
                            if(eanCode.length() > 0){
                                if(!mLokalDB.updateProductEANCode(mAdapter.actID, eanCode)){
                                    ToastCompat.makeText(getActivity(), R.string.txt_srv_p_konf_ean_code_dlg_update_error, Toast.LENGTH_SHORT).show();
                                }
                            }else{
                                if(!mLokalDB.updateProductEANCode(mAdapter.actID, null)){
                                    ToastCompat.makeText(getActivity(), R.string.txt_srv_p_konf_ean_code_dlg_update_error, Toast.LENGTH_SHORT).show();
                                }
                            }
                            KeyboardHelper.toggleKeyboard(getActivity(), input, false);
                        }
                    });

                    dlgAlert.setNegativeButton(R.string.txt_srv_p_konf_ean_code_dlg_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            KeyboardHelper.toggleKeyboard(getActivity(), input, false);
                        }
                    });

                    dlgAlert.create().show();
                }
            });
        }

        // Copies the group's Steuer into the tax field only while ProduktgruppenOnTouch is set. A
        // failed lookup, such as a null group info, is swallowed and leaves the tax as it was.
        mProduktgruppeSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //Steuersatz setzen
                try {
                    if (ProduktgruppenOnTouch == true) {
                        CProduktgruppeInfo pInfo = mLokalDB.getProduktgruppe(id);
                        mSteuerEt.setText(String.valueOf(pInfo.Steuer));
                    }
                } catch (Exception e) {
                    //Nothing to do
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // On touch, restoreSelection is called with the stored Erzeuger, or the adapter is set
        // again when no product is found. The keyboard is hidden, and returning false lets the
        // spinner still handle the event. The key listener below does the same.
        mErzeugerSp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                CProduktInfo pInfo = mLokalDB.getProdukt(mAdapter.actID);

                if (pInfo != null) {
                    restoreSelection(mErzeugerSp, Erzeuger_ad, pInfo.Erzeuger);
                } else {
                    mErzeugerSp.setAdapter(Erzeuger_ad);
                }
                keyboardOn(getActivity(), mNameEt, false);
                return false;
            }
        });

        mErzeugerSp.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                CProduktInfo pInfo = mLokalDB.getProdukt(mAdapter.actID);

                if (pInfo != null) {
                    restoreSelection(mErzeugerSp, Erzeuger_ad, pInfo.Erzeuger);
                } else {
                    mErzeugerSp.setAdapter(Erzeuger_ad);
                }
                keyboardOn(getActivity(), mNameEt, false);
                return false;
            }
        });

        // Works like the Erzeuger listeners, but also sets ProduktgruppenOnTouch so that the next
        // group selection copies its tax.
        mProduktgruppeSp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                CProduktInfo pInfo = mLokalDB.getProdukt(mAdapter.actID);

                if (pInfo != null) {
                    restoreSelection(mProduktgruppeSp, Produktgruppen_ad, pInfo.Produktgruppe);
                } else {
                    mProduktgruppeSp.setAdapter(Produktgruppen_ad);
                }
                ProduktgruppenOnTouch = true;
                keyboardOn(getActivity(), mNameEt, false);
                return false;
            }
        });

        mProduktgruppeSp.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                CProduktInfo pInfo = mLokalDB.getProdukt(mAdapter.actID);

                if (pInfo != null) {
                    restoreSelection(mProduktgruppeSp, Produktgruppen_ad, pInfo.Produktgruppe);
                } else {
                    mProduktgruppeSp.setAdapter(Produktgruppen_ad);
                }
                ProduktgruppenOnTouch = true;
                keyboardOn(getActivity(), mNameEt, false);
                return false;
            }
        });

        return view;
    }

    /**
     * mLokalDB is assigned before the adapters, the list adapter and the three loaders are
     * created, because all of them call it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        FileLogger.d(TAG, "onActivityCreated()");
        super.onActivityCreated(savedInstanceState);

        mLokalDB = DatenbankzugriffLokalAdmin.getInstance(getActivity().getApplicationContext());

        Erzeuger_ad = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_spinner_item, null, Erzeuger_from, Erzeuger_to);
        Produktgruppen_ad = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_spinner_item, null, Produktgruppen_from, Produktgruppen_to);

        Erzeuger_ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Produktgruppen_ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        mErzeugerSp.setAdapter(Erzeuger_ad);
        mProduktgruppeSp.setAdapter(Produktgruppen_ad);

        mErzeugerSp.setPromptId(R.string.txt_ausgabestelle);
        mProduktgruppeSp.setPromptId(R.string.txt_produktgruppe);

        // Builds the list from the parallel arrays. Three overrides decide whether a cell is
        // valid, what text an id column shows, and when the product loader reloads.
        mAdapter = new MyKonfigurationsListAdapter(getActivity(), R.layout.menu_produkt_eingabe_items, null,
                lv_from,
                lv_from_search,
                lv_to, lv_isCurrency, lv_from_check, mNormalColor, mErrorColor) {

            // Rules per column: Erzeuger and group validity come from database status lookups, and
            // name and tax must not be empty text. The short name must not be empty only when
            // Favorit is above 0, and every other column passes. For example, Favorit 1 with
            // KurzName "" gives false, while Favorit 0 with KurzName "" gives true.
            @Override
            protected boolean getStatus(int column, Cursor cursor) {
                boolean ret;
                long ID;

                // getLong is read for every column, but only the two id branches use it.
                ID = cursor.getLong(column);
                String cursorString;

                if (column == mErzeugerstandortCol) {
                    ret = mLokalDB.getErzeugerStatus(ID);
                } else if (column == mProduktgruppeCol) {
                    ret = mLokalDB.getProduktgruppeStatus(ID);
                } else if (((column == mProduktNameCol) || (column == mSteuerCol))) {
                    cursorString = cursor.getString(column);
                    if (cursorString.length() == 0) {
                        ret = false;
                    } else {
                        ret = true;
                    }
                } else if (column == mProduktKurzNameCol) {
                    int fav = cursor.getInt(mFavoritCol);
                    if (fav > 0) {
                        cursorString = cursor.getString(column);
                        if (cursorString.length() == 0) {
                            ret = false;
                        } else {
                            ret = true;
                        }
                    } else {
                        ret = true;
                    }
                } else {
                    ret = true;
                }

                return ret;
            }

            // Gives display text only for the two id columns. An Erzeuger named "Bar" with
            // zg_based 1 shows as "Bar (R)", a missing Erzeuger or group shows mErrorText, and any
            // other column gets "".
            @Override
            protected String getValue(int column, Cursor cursor) {
                String value;
                CErzeugerInfo eInfo;
                CProduktgruppeInfo pgInfo;
                boolean zeugerRaumbasiert;


                long ID;
                value = "";
                ID = cursor.getLong(column);

                if (column == mErzeugerstandortCol) {
                    eInfo = mLokalDB.getErzeuger(ID);
                    zeugerRaumbasiert = (cursor.getInt(mErzeugerRaumbasiert) > 0);
                    if (eInfo == null) {
                        value = mErrorText;
                    } else {
                        value = eInfo.Name + (zeugerRaumbasiert ? " (R)" : "");


                    }
                } else if (column == mProduktgruppeCol) {
                    pgInfo = mLokalDB.getProduktgruppe(ID);
                    if (pgInfo == null) {
                        value = mErrorText;
                    } else {
                        value = pgInfo.Name;
                    }
                }

                return value;
            }

            // A non-empty filter goes into the bundle under "filter". An empty filter passes a
            // null bundle, so loadCursor asks getProdukte for all products.
            @Override
            protected void notiyFilterChanged(String filterString) {
                Bundle data = null;

                if (filterString.length() > 0) {
                    data = new Bundle();
                    data.putString("filter", filterString);
                }

                restartLoader(data);
            }
        };

        setListAdapter(mAdapter);

        // Returns the inclusive range of adjacent rows whose column-5 value equals that of row
        // from. For example, with values [1,1,2,2,2,3] and from 3, the start value is 2, begin
        // walks back to 2 and end walks forward to 4.
        lv.setBoundarysListener(new DragSortListView.BoundarysListener() {

            @Override
            public synchronized Bounds getBounds(int from) {
                final Bounds r = new Bounds();
                long startId = 0;

                Cursor cursor = mAdapter.getCursor();

                // After each scan the cursor is moved back to from, so the forward scan and the
                // adapter both see it where it started.
                cursor.moveToPosition(from);
                r.begin = from;
                r.end = r.begin;

                startId = cursor.getLong(5);

                // back navigate to find a top bound
                if (cursor.moveToPrevious()) {
                    do {
                        if (cursor.getLong(5) != startId) {
                            break;
                        }
                        r.begin--;
                    } while (cursor.moveToPrevious());
                }

                cursor.moveToPosition(from);

                // forward navigate to find a lower bound
                if (cursor.moveToNext()) {
                    do {
                        if (cursor.getLong(5) != startId) {
                            break;
                        }
                        r.end++;
                    } while (cursor.moveToNext());
                }

                cursor.moveToPosition(from);

                FileLogger.d(TAG, "getBounds from: " + from + ", begin: " + r.begin + ", end: " + r.end);

                return r;
            }
        });

        // The loader ids match onCreateLoader: -1 for products, -2 for Produktgruppen and -3 for
        // Erzeuger.
        getActivity().getSupportLoaderManager().initLoader(-1, null, this);
        getActivity().getSupportLoaderManager().initLoader(-2, null, this);
        getActivity().getSupportLoaderManager().initLoader(-3, null, this);
    }

    /**
     * Reloads only the product list with the given filter bundle. Until the new cursor arrives the
     * old one is still in place, so the first row is selected and the form is cleared.
     * onLoadFinished then calls setListSelection again.
     */
    @Override
    public void restartLoader(Bundle data) {
        getActivity().getSupportLoaderManager().restartLoader(-1, data, this);

        setListSelection(-1);
        ClearInputs();
    }

    /**
     * Each loader queries mLokalDB inside loadCursor. An unknown id, or an exception while the
     * loader is built, returns null, and the exception is logged.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, final Bundle bundle) {
        SimpleCursorLoader cursorLoader = null;

        try {
            FileLogger.d(TAG, "onCreateLoader: " + String.valueOf(id));

            switch (id) {
                case -1:
                    cursorLoader = new SimpleCursorLoader(getActivity(), DatenbankzugriffLokalAdmin.CONTENT_URI) {
                        @Override
                        public Cursor loadCursor() {
                            // The filter comes from the bundle the loader was created or restarted
                            // with. A null bundle or a missing key leaves it null.
                            String filter = null;

                            if (bundle != null) {
                                filter = bundle.getString("filter");
                            }

                            return mLokalDB.getProdukte(filter);
                        }
                    };
                    break;

                case -2:
                    cursorLoader = new SimpleCursorLoader(getActivity(), DatenbankzugriffLokalAdmin.CONTENT_URI) {
                        @Override
                        public Cursor loadCursor() {
                            return mLokalDB.getProduktgruppen(null);
                        }
                    };
                    break;

                case -3:
                    cursorLoader = new SimpleCursorLoader(getActivity(), DatenbankzugriffLokalAdmin.CONTENT_URI) {
                        @Override
                        public Cursor loadCursor() {
                            // With exactly one Erzeuger, its column-0 value becomes
                            // mAusgabestelleId. With none or with several it is set to 0, which
                            // newItem turns into -1.
                            Cursor erzeugerCursor = mLokalDB.getErzeuger(null);
                            if (erzeugerCursor.getCount() == 1 && erzeugerCursor.moveToFirst()) {
                                mAusgabestelleId = erzeugerCursor.getLong(0);
                            } else {
                                mAusgabestelleId = 0;
                            }
                            return erzeugerCursor;
                        }
                    };
                    break;
            }
        } catch (Exception e){
            FileLogger.e(TAG, e);
        }

        return cursorLoader;
    }

    /**
     * The product cursor resolves the column indexes, fills the list, switches the empty view and
     * inputs, and runs the change check. The group and Erzeuger cursors go to their spinner
     * adapters. Every case ends in setListSelection, so spinner selections are applied again once
     * their cursor has arrived.
     */
    @Override
    public synchronized void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        try {

            int id = loader.getId();

            FileLogger.d(TAG, "onLoadFinished: " + String.valueOf(id));

            switch (id) {
                case -1:
                    // getColumnIndex returns -1 for a column the cursor lacks. If any of these
                    // columns is missing, all indexes are looked up again on every load.
                    if (mErzeugerstandortCol == -1 || mProduktgruppeCol == -1 || mProduktNameCol == -1
                            || mProduktKurzNameCol == -1 || mSteuerCol == -1 || mErzeugerRaumbasiert == -1
                            || mFavoritCol == -1 || mProductTmpIDCol == -1) {
                        mErzeugerstandortCol = cursor.getColumnIndex("Erzeugerstandort_id");
                        mProduktgruppeCol = cursor.getColumnIndex("Produktgruppe_id");
                        mProduktNameCol = cursor.getColumnIndex("Name");
                        mProduktKurzNameCol = cursor.getColumnIndex("KurzName");
                        mSteuerCol = cursor.getColumnIndex("Steuer");
                        mErzeugerRaumbasiert = cursor.getColumnIndex("zg_based");
                        mFavoritCol = cursor.getColumnIndex("Favorit");
                        mProductTmpIDCol = cursor.getColumnIndex("_product_tmpl_id");
                    }

                    mAdapter.swapCursor(cursor);

                    // An empty result clears and locks the form and shows the empty view. Any rows
                    // unlock it and hide the empty view.
                    if (cursor.getCount() == 0) {
                        ClearInputs();
                        setInputsEnabled(false);
                        lv.getEmptyView().setVisibility(View.VISIBLE);
                    } else {
                        setInputsEnabled(true);
                        lv.getEmptyView().setVisibility(View.INVISIBLE);
                    }

                    intCheckForChanges();

                    break;
                case -2:
                    Produktgruppen_ad.swapCursor(cursor);
                    break;
                case -3:
                    Erzeuger_ad.swapCursor(cursor);
                    break;
            }

            setListSelection(mAdapter.actID);
        } catch (Exception e){
            FileLogger.e(TAG, e);
        }
    }

    /**
     * Removes each adapter's cursor. For products the empty view is also hidden, since there is no
     * result to describe.
     */
    @Override
    public synchronized void onLoaderReset(Loader<Cursor> loader) {
        try {
            int id = loader.getId();

            FileLogger.d(TAG, "onLoaderReset: " + String.valueOf(id));

            switch (id) {
                case -1:
                    mAdapter.swapCursor(null);
                    lv.getEmptyView().setVisibility(View.INVISIBLE);
                    break;
                case -2:
                    Produktgruppen_ad.swapCursor(null);
                    break;
                case -3:
                    Erzeuger_ad.swapCursor(null);
                    break;
            }
        } catch (Exception e){
            FileLogger.e(TAG, e);
        }
    }

    /**
     * Reloads the groups and Erzeuger before the products, calls switchMenu, then selects the
     * first row and clears the form until the new data arrives.
     */
    @Override
    public void refreshData() {
        getActivity().getSupportLoaderManager().restartLoader(-2, null, this);
        getActivity().getSupportLoaderManager().restartLoader(-3, null, this);
        getActivity().getSupportLoaderManager().restartLoader(-1, null, this);
        switchMenu();
        setListSelection(-1);
        ClearInputs();
    }

    /**
     * All three loaders are destroyed after super.onPause(). destroyLoader runs onLoaderReset for
     * any loader that had delivered data, which empties the adapters.
     */
    @Override
    public void onPause() {
        super.onPause();

        getActivity().getSupportLoaderManager().destroyLoader(-2);
        getActivity().getSupportLoaderManager().destroyLoader(-3);
        getActivity().getSupportLoaderManager().destroyLoader(-1);
    }

    /**
     * Gives the base class the sort settings for this list as a SortPref built from three fixed
     * names.
     */
    @Override
    protected SortPref getListSortPrefs() {
        return new SortPref("produkte_tmp", "p_name", "p_order");
    }
}
