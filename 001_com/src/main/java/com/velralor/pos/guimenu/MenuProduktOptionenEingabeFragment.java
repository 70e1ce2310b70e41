/*
 * Shows the product options of the local admin database as a list, with an edit form for the
 * selected option. Two cursor loaders feed it: -14 loads the options, optionally filtered, into
 * the list adapter, and -3 loads the producer locations into the spinner adapter. A selection
 * copies one option from mLokalDB into the form through setListSelection. commitItem reads the
 * form back and writes it with UpdateProduktOption. newItem and onDlgClick insert new rows and
 * make them current. The current row is always mAdapter.actID. onCreateView must bind the views
 * before onActivityCreated builds the adapters and starts the loaders.
 */
package com.velralor.pos.guimenu;

import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.andreabaccega.widget.FormEditText;
import com.branovex.core.account.OdooLogin;
import com.velralor.loggerlib.FileLogger;
import com.velralor.pos.R;
import com.velralor.pos.common.CErzeugerInfo;
import com.velralor.pos.common.CProduktInfo;
import com.velralor.pos.common.CProduktOptionInfo;
import com.velralor.pos.common.CTextWatcher;
import com.velralor.pos.common.ConfigFile;
import com.velralor.pos.common.PreisRunden;
import com.velralor.pos.db.DatenbankzugriffLokalAdmin;
import com.velralor.pos.db.SimpleCursorLoader;
import com.velralor.pos.guihelper.MyKonfigurationsListAdapter;
import com.velralor.pos.validator.ProzentValidator;

import java.math.BigInteger;

public class MenuProduktOptionenEingabeFragment extends SubMenuListFragment implements
                                                                            LoaderManager.LoaderCallbacks<Cursor>
{
    /**
     * Log tag passed to every FileLogger call in this class.
     */
    public static final String TAG = "MenuProduktOptionenEingabeFragment";
    /**
     * Cursor columns shown in each list row. lv_from, lv_from_search, lv_from_check, viewIds and
     * lv_isCurrency are parallel arrays: index i of each describes the same column, so all five
     * must keep seven entries in the same order.
     */
    private static final String[] lv_from = new String[] {
            "po_name",
            "po_preis",
            "_po_erzeugerstandort_id",
            "po_verfuegbarkeit",
            "po_steuer",
            "po_lagerstand",
            "_po_hauptprodukt_id"
    };
    /**
     * Per column, whether the list filter searches it; only the name and the producer location
     * column are searched.
     */
    private static final boolean[] lv_from_search = new boolean[] {
            true, 
            false, 
            true, 
            false, 
            false, 
            false, 
            false
    };
    /**
     * Per column, the check mode handed to MyKonfigurationsListAdapter; 0 means no check, and the
     * other values are passed on as they stand.
     */
    private static final int[] lv_from_check = new int[] {
            1, 
            0, //no check 
            3,  
            0,  //no check 
            1,
            3,  
            4
    };
    /**
     * Row layout view that receives each column, matched by position to lv_from.
     */
    private static final int[] viewIds = new int[] {
            R.id.po_konf_item_name,
            R.id.po_konf_item_preis,
            R.id.po_konf_item_erzeuger, 
            R.id.po_konf_item_aktiv,
            R.id.po_konf_item_steuer,
            R.id.po_konf_item_lagerstand,
            R.id.po_konf_item_main_product
    };
    /**
     * Only index 1, the price, is shown as a currency value.
     */
    private static final boolean[] lv_isCurrency = new boolean[] {false, true, false, false, false, false, false};
    //Spinner: Ausgabestellen
    private static final String[] Erzeuger_from = new String[] { "e_name" };
    private static final int[] Erzeuger_to = new int[] { android.R.id.text1 };
    /**
     * Spinner adapter for producer locations. It is created with no cursor in onActivityCreated
     * and gets its data only when loader -3 finishes.
     */
    private SimpleCursorAdapter Erzeuger_ad;

    /**
     * Shown in the producer column when the stored producer id no longer resolves to a producer.
     */
    private String mErrorText;
    
    private EditText mPreisEt;
    private Spinner mErzeugerSp;
    private CheckBox mAktivCb;
    private FormEditText mSteuerEt;
    private FormEditText mSteuer2ndEt;
    private CheckBox mSteuer2ndEnableCb;
    private CheckBox mZielgruppenBasedCb;
    private CheckBox mLagerstandCb;
    private CheckBox mKeinUmsatzCb;
    private CheckBox mLocalTaxCb;
    /**
     * Label the list shows in the stock column for options with stock tracking switched on.
     */
    private String mLagerstandortTxt;
    /**
     * Decimal places for prices, taken from productPriceDecimalPlace; 0 or less falls back to two
     * places for input and to the default rounding for display.
     */
    private int mPrecision;
    
    private DatenbankzugriffLokalAdmin mLokalDB;
    /**
     * Column indices into the -14 cursor. They stay -1 until onLoadFinished resolves them, and the
     * adapter's getStatus and getValue compare against them.
     */
    private int mErzeugerstandortCol = -1;
    private int mSteuerCol = -1;
    private int mErzeugerRaumbasiert = -1;
    private int mLagerstandortCol = -1;

    /**
     * _id of the only producer location when exactly one exists, otherwise 0; newItem turns 0 into
     * -1 for the insert.
     */
    private long mAusgabestelleId = 0;

    public static MenuProduktOptionenEingabeFragment newInstance() {
        MenuProduktOptionenEingabeFragment f = new MenuProduktOptionenEingabeFragment();
        return f;
    }
    
    /**
     * Asks the database for a count about the deleted option. Only when that count is exactly 1
     * and a listener is set does it report a status, built from 0 by StatusCheck.calcCombStatus;
     * otherwise nothing is sent.
     */
    private void checkProduktOptionDeleted(long vProduktOptionId)
    {
        int lAnzahlProdukt = mLokalDB.checkProduktoptionenInProdukt(vProduktOptionId);
        if (lAnzahlProdukt == 1 && mStatusChangeListener != null) {
            BigInteger dNewStatus = BigInteger.valueOf(0);
            dNewStatus = StatusCheck.calcCombStatus(dNewStatus, 15, 3);
            mStatusChangeListener.onStatusChange(dNewStatus);
        }
    }
    /**
     * The form counts as empty only when the name is blank, the price reads as 0, no producer is
     * selected and both tax fields validate. A price of "1,50" becomes "1.50" and 1.5, while text
     * that does not parse counts as 0. The validity tests run only if the earlier conditions hold,
     * because && stops at the first false value. On the non-empty path the error marks are cleared
     * so the form shows no validation errors.
     */
    @Override
    protected boolean isInputEmpty() 
    {
        float lPreis;
        String vName = mNameEt.getText().toString();
        try {
            String tmpPreis = mPreisEt.getText().toString().replace(",", ".");
            lPreis = Float.parseFloat(tmpPreis);
        } catch (NumberFormatException e) {
            lPreis = 0;
        }
        long vAusgabestellen = mErzeugerSp.getSelectedItemId();
        
        if (vName.length() == 0 && lPreis == 0.0f && vAusgabestellen == AdapterView.INVALID_ROW_ID && 
                                                mSteuerEt.testValidity() && mSteuer2ndEt.testValidity()) {
            return true;
        } else {
            mSteuerEt.setError(null);
            mSteuer2ndEt.setError(null);
            return false;
        }
    }
    
    /**
     * Registers the callback that gives the base class the change status of product options, then
     * continues the normal resume.
     */
    @Override
    public void onResume()
    {
        // callback when the status changes
        setCheckForChangeListener(new OnCheckForChangeListener() {
            @Override
            public BigInteger onCheckForChange() {
                return StatusCheck.checkForChangesProduktOptionen();
            }
        });
        super.onResume();
    }
    
    /**
     * vEnable switches every input. A true vPreis keeps the price field editable, and a true
     * vLagerstand keeps the stock checkbox editable, whatever vEnable says. Example: (false, true,
     * false) leaves only the price editable.
     */
    private void setInputsEnabled(boolean vEnable, boolean vPreis, boolean vLagerstand)
    {
        mNameEt.setEnabled(vEnable);
        if (vPreis)
            //direkt im Optionenmenue - alles erlaubt
            mPreisEt.setEnabled(true);
        else
            //im Produktmenue - ein/ausschalten erlaubt
            mPreisEt.setEnabled(vEnable);
        mErzeugerSp.setEnabled(vEnable);
        mAktivCb.setEnabled(vEnable);
        mSteuerEt.setEnabled(vEnable);
        mSteuer2ndEt.setEnabled(vEnable);
        mSteuer2ndEnableCb.setEnabled(vEnable);
        //TODO: check BasicRetail Spezial, ggf. cb hidden
        mZielgruppenBasedCb.setEnabled(vEnable);
        if (vLagerstand)
            //direkt im Optionenmenue - alles erlaubt
            mLagerstandCb.setEnabled(true);
        else
            //im Produktmenue - ein/ausschalten erlaubt
            mLagerstandCb.setEnabled(vEnable);
        mKeinUmsatzCb.setEnabled(vEnable);
        mLocalTaxCb.setEnabled(vEnable);
    }
    
    /**
     * Returns at once while the views are not yet bound, for example when a loader finishes before
     * onCreateView. Otherwise it resets the form to the defaults of a fresh option: active and
     * stock tracking on, every other flag off, all text empty.
     */
    private void ClearInputs()
    {
        if (mNameEt == null || mPreisEt == null || mErzeugerSp == null || mAktivCb == null || 
                                                   mZielgruppenBasedCb == null || mLagerstandCb == null || mKeinUmsatzCb == null || mLocalTaxCb == null) {
            return;
        }
        mNameEt.setText("");
        mPreisEt.setText("");
        clearSpinnerInput(mErzeugerSp);
        mAktivCb.setChecked(true);
        mSteuerEt.setText("");
        mSteuer2ndEt.setText("");
        mZielgruppenBasedCb.setChecked(false);
        mLagerstandCb.setChecked(true);
        mKeinUmsatzCb.setChecked(false);
        mLocalTaxCb.setChecked(false);
    }
    
    /**
     * Chooses the row to show and fills the form from the database copy of that option, not from
     * the list cursor.
     */
    @Override
    protected void setListSelection(long vOldID)
    {
        long lOptionId;
        
        if (mAdapter == null)
            return;
        CProduktOptionInfo vProduktOption = new CProduktOptionInfo();

        // Example: for vOldID -1 on a list of three rows, row 0's id becomes current. On an empty
        // list, -1 itself is kept, the lookup finds nothing and the else branch below resets and
        // locks the form.
        if (vOldID == -1 && mAdapter.getCount() != 0) {
            lOptionId = mAdapter.getItemId(0);
            mAdapter.actID = lOptionId;
        } else {
            lOptionId = vOldID;
            mAdapter.actID = lOptionId;
        }
        vProduktOption = mLokalDB.getProduktOption(lOptionId); 
        if (vProduktOption != null) // geladen
        {
            mNameEt.setText(vProduktOption.Name);
            // The price is rounded to mPrecision places when configured, for example 2.5 with
            // three places, otherwise with the default rounding.
            if (mPrecision > 0)
                mPreisEt.setText(PreisRunden.PRundenSimple(vProduktOption.Preis, mPrecision));
            else
                mPreisEt.setText(PreisRunden.PRundenSimple(vProduktOption.Preis));
            mAktivCb.setChecked(vProduktOption.Aktiv);
            setSPSelection(mErzeugerSp, Erzeuger_ad, vProduktOption.Erzeuger);
            mSteuerEt.setText(String.valueOf(vProduktOption.Steuer));
            mZielgruppenBasedCb.setChecked(vProduktOption.ZielgruppenBased);
            mKeinUmsatzCb.setChecked(vProduktOption.KeinUmsatz);
            mLocalTaxCb.setChecked(vProduktOption.LocalTax);
            mLagerstandCb.setChecked(vProduktOption.Lagerstand);
            // A null second tax means none is stored, so the enable checkbox goes off; its
            // listener then clears and disables the field.
            if (vProduktOption.Steuer2nd == null) {
                mSteuer2ndEt.setText("");
                mSteuer2ndEnableCb.setChecked(false);
            } else {
                mSteuer2ndEt.setText(String.valueOf(vProduktOption.Steuer2nd));
                mSteuer2ndEnableCb.setChecked(true);
            }
            
            // An option tied to a main product (hauptProduktId > 0) may only have its price edited
            // here.
            if (vProduktOption.hauptProduktId > 0) {
                //im Produktenmenue die Optionen nicht freischalten
                setInputsEnabled(false, true, false);
            } else {
                //direkt im Optionenmenue alles erlaubt
                setInputsEnabled(true, true, true);
            }
        } else { // nicht gefunden
            mNameEt.setText("");
            mPreisEt.setText(PreisRunden.PRundenSimple(0.0f));
            mAktivCb.setChecked(true);
            clearSpinnerInput(mErzeugerSp);
            mSteuerEt.setText("");
            mSteuer2ndEt.setText("");
            
            // With no option found, every input is disabled, including price and stock, so nothing
            // can be typed without a row behind it.
            setInputsEnabled(false, false, false);
            
            mZielgruppenBasedCb.setChecked(false);
            mLagerstandCb.setChecked(true);
            mKeinUmsatzCb.setChecked(false);
            mLocalTaxCb.setChecked(false);
        }
    }

    @Override
    protected void delItem() 
    {
        // Deletes by the current id, then runs the follow-up count for the same id, and finally
        // hides the keyboard.
        mLokalDB.DeleteProduktOption(mAdapter.actID);
        checkProduktOptionDeleted(mAdapter.actID);
        keyboardOn(getActivity(), mNameEt, false);
    }

    @Override
    protected void newItem()
    {
        // Inserts an empty row at once so that later commits have an id to update. The producer
        // defaults to the single known location or to -1, and the room-based flag comes from
        // defaultNewProductRaumbasiert.
        boolean defaultRaumbasiert = ConfigFile.getInstance(getActivity().getApplicationContext()).getBooleanValue("defaultNewProductRaumbasiert");
        long vNewId = mLokalDB.InsertProduktOption("", 0.0f, (mAusgabestelleId != 0 ? mAusgabestelleId : -1L), 
                                                        true, 0.0f, null, defaultRaumbasiert, true, false, false, null);

        // The new id must become current before the form is cleared and focused, so the next
        // commitItem writes to this row.
        mAdapter.actID = vNewId;
        setInputsEnabled(true, true, true);
        mNameEt.requestFocus();
        ClearInputs();
        keyboardOn(getActivity(), mNameEt, true);
    }

    @Override
    protected void commitItem(long vID, boolean vDroped) 
    {
        // Writes the form into the row that was current before the call (vOldActId), then makes
        // vID current. The order matters: the update must use the old id, because the form still
        // holds that row's values.
        long vOldActId = mAdapter.actID;
        mAdapter.actID = vID;

        String vName = mNameEt.getText().toString();
        float vPreis;
        try {
            // Comma decimals are accepted: "7,5" becomes 7.5. Unparsable text stores 0.
            String tmpPreis = mPreisEt.getText().toString().replace(",", ".");
            vPreis = Float.parseFloat(tmpPreis);
        } catch (NumberFormatException e) {
            vPreis = 0;
        }
        
        long vErzeuger = mErzeugerSp.getSelectedItemId();
        boolean vAktiv = mAktivCb.isChecked();
        float vSteuer;
        try {
            String tmpSteuer = mSteuerEt.getText().toString().replace(",", ".");
            vSteuer = Float.parseFloat(tmpSteuer);
        } catch (NumberFormatException e) {
            vSteuer = 0;
        }
        // A tax value that fails the percent validator is replaced by "0.0" in the field and
        // stored as 0, so the form and the database agree.
        if(!mSteuerEt.testValidity()) {
            mSteuerEt.setText("0.0"); //Set dummy
            vSteuer = 0;
        }
        boolean lEntrySuccess = true;
        // The second tax stays null, meaning none, while its checkbox is off. When it is on, text
        // that does not parse stores 0.0, and a failed validation also writes "0.0" back into the
        // field.
        Float vSteuer2nd = null;
        try{
            if(mSteuer2ndEnableCb.isChecked()){
                lEntrySuccess = mSteuer2ndEt.testValidity();
                vSteuer2nd = Float.parseFloat(mSteuer2ndEt.getText().toString().replace(",", "."));
            } 
        }catch(NumberFormatException e) {
            vSteuer2nd = 0.0f; //Set dummy
        }
        if(!lEntrySuccess) {
            mSteuer2ndEt.setText("0.0"); //Set dummy
            vSteuer2nd = 0.0f;
        }
        boolean vZielgruppenBased = mZielgruppenBasedCb.isChecked();
        boolean vLagerstand = mLagerstandCb.isChecked();
        boolean vKeinUmsatzCb = mKeinUmsatzCb.isChecked();
        boolean vLocalTax = mLocalTaxCb.isChecked();
        // The adapter and the dropped flag go along with the values so the database layer can act
        // on the list state too.
        mLokalDB.UpdateProduktOption(vOldActId, vName, vPreis, vErzeuger, vAktiv, vSteuer, vZielgruppenBased, vLagerstand, vKeinUmsatzCb, vLocalTax, vSteuer2nd, mAdapter, vDroped);
        keyboardOn(getActivity(), mNameEt, false);
    }

    /**
     * Inflates the form and binds every view. Visibility rules come from ConfigFile. Hidden
     * producer controls use INVISIBLE, which keeps their space in the layout, while the other
     * hidden checkboxes use GONE.
     */
    @Override
    public View onCreateView(LayoutInflater vInflater, ViewGroup container, 
                             Bundle savedInstanceState) 
    {
        FileLogger.d(TAG, "onCreateView()");
        View v = vInflater.inflate(R.layout.menu_produkt_optionen_eingabe, container, false);
        ConfigFile vConfig = ConfigFile.getInstance(getActivity().getApplicationContext());
        
        mErrorText = (String) v.getResources().getText(R.string.txt_srv_p_konf_error);
        mLagerstandortTxt = (String) v.getResources().getText(R.string.txt_srv_po_konf_item_lagerstand);
        mNameEt = (FormEditText) v.findViewById(R.id.po_konf_name_eingabe);
        mPreisEt = (EditText) v.findViewById(R.id.po_konf_preis_eingabe);
        mErzeugerSp = (Spinner) v.findViewById(R.id.po_konf_kueche_eingabe);
        if (vConfig.getBooleanValue("disableStammdatenAusgabestellen")) {
            mErzeugerSp.setVisibility(View.INVISIBLE);
            TextView vExtraView = (TextView) v.findViewById(R.id.po_konf_kueche_txt);
            vExtraView.setVisibility(View.INVISIBLE);
        }
        mAktivCb = (CheckBox) v.findViewById(R.id.po_konf_aktiv_eingabe);
        mZielgruppenBasedCb = (CheckBox) v.findViewById(R.id.po_konf_zielgruppen_based_eingabe);
        
        boolean basicVersion = OdooLogin.getBasicRetailVersion(getActivity().getApplicationContext());
        // The room-based checkbox is hidden when rooms are switched off in the config or the basic
        // retail version is active.
        if (vConfig.getBooleanValue("disableStammdatenRaeume") || basicVersion) {
            mZielgruppenBasedCb.setVisibility(View.GONE);
        }
        
        mLagerstandCb = (CheckBox) v.findViewById(R.id.po_konf_lagerstand_eingabe);
        mKeinUmsatzCb = (CheckBox) v.findViewById(R.id.po_konf_keinumsatz_eingabe);
        mLocalTaxCb = (CheckBox) v.findViewById(R.id.po_konf_localtax_eingabe);
        // The local tax checkbox shows only when localTaxStr holds text; null or empty hides it.
        String local_tax_node = vConfig.getStringValue("localTaxStr");
        if(local_tax_node == null || local_tax_node.length() <= 0) {
            mLocalTaxCb.setVisibility(View.GONE);
        } else {
            mLocalTaxCb.setVisibility(View.VISIBLE);
        }

        mPrecision = vConfig.getIntValue("productPriceDecimalPlace");
        // Limits typed prices to mPrecision decimals, or to two when none are configured.
        if (mPrecision > 0) 
            mPreisEt.addTextChangedListener(new CTextWatcher(mPreisEt, mPrecision));
        else
            //Default2
            mPreisEt.addTextChangedListener(new CTextWatcher(mPreisEt, 2));
        mSteuerEt = (FormEditText) v.findViewById(R.id.po_konf_steuer_eingabe);
        mSteuerEt.addValidator(new ProzentValidator(v.getResources().getString(R.string.txt_srv_pg_konf_steuer_validator)));
        mSteuer2ndEt = (FormEditText) v.findViewById(R.id.po_konf_steuer_2nd);
        mSteuer2ndEt.addValidator(new ProzentValidator(v.getResources().getString(R.string.txt_srv_pg_konf_steuer_validator)));
        mSteuer2ndEnableCb = (CheckBox) v.findViewById(R.id.po_konf_steuer_eingabe_enabled);
        // Before the spinner opens, its selection is reset to the producer stored for the current
        // option, or to a fresh adapter when there is no option, and the keyboard is hidden.
        // Returning false lets the spinner still handle the touch.
        mErzeugerSp.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View vv, MotionEvent event) {
                CProduktOptionInfo vProdukt = new CProduktOptionInfo();
                vProdukt = mLokalDB.getProduktOption(mAdapter.actID);
                if (vProdukt != null) {
                    restoreSelection(mErzeugerSp, Erzeuger_ad, vProdukt.Erzeuger);
                } else {
                    mErzeugerSp.setAdapter(Erzeuger_ad);
                }
                keyboardOn(getActivity(), mNameEt, false);
                return false;
            }
        });
        // Does the same reset for key input, so keyboard navigation also starts from the stored
        // producer.
        mErzeugerSp.setOnKeyListener(new View.OnKeyListener() {
            
            @Override
            public boolean onKey(View v, int arg1, KeyEvent arg2) {
                CProduktOptionInfo vProdukt = new CProduktOptionInfo();
                vProdukt = mLokalDB.getProduktOption(mAdapter.actID);
                if (vProdukt != null) {
                    restoreSelection(mErzeugerSp, Erzeuger_ad, vProdukt.Erzeuger);
                } else {
                    mErzeugerSp.setAdapter(Erzeuger_ad);
                }
                keyboardOn(getActivity(), mNameEt, false);
                return false;
            }
        });
        
        // Unchecking clears and disables the second tax field. commitItem reads that field only
        // while the box is checked.
        mSteuer2ndEnableCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            // Enable/Disable the entry for a second tax value.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mSteuer2ndEt.setEnabled(true);
                    // only take the focus if no search field currently holds it
                    View vCurFocus = getActivity().getCurrentFocus();
                    if (vCurFocus == null || !(vCurFocus instanceof SearchView.SearchAutoComplete)) {
                        mSteuer2ndEt.requestFocus();
                    }
                } else {
                    mSteuer2ndEt.setText("");
                    mSteuer2ndEt.setEnabled(false);
                }
            }
        });
        
        return v;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) 
    {
        FileLogger.d(TAG, "onActivityCreated()");
        super.onActivityCreated(savedInstanceState);
        // The database handle is set only here, after onCreateView. Listeners and loaders that use
        // mLokalDB can run only after this line.
        mLokalDB = DatenbankzugriffLokalAdmin.getInstance(getActivity().getApplicationContext());
        //Erzeugerstandort (hier noch Spinner)
        Erzeuger_ad = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_spinner_item, null,
                                              Erzeuger_from,
                                              Erzeuger_to);
        Erzeuger_ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mErzeugerSp.setAdapter(Erzeuger_ad);
        mErzeugerSp.setPromptId(R.string.txt_ausgabestelle);
        // Create an empty adapter we will use to display the loaded data.
        mAdapter = new MyKonfigurationsListAdapter(getActivity(),
                R.layout.menu_produkt_optionen_eingabe_items, null,
                lv_from,
                lv_from_search, 
                viewIds, 
                lv_isCurrency,
                lv_from_check, 
                mNormalColor, mErrorColor) {
            
            // Per column check: the producer column is valid if the database reports that producer
            // as valid, the tax column is invalid when its text is empty, and every other column
            // counts as valid.
            @Override
            protected boolean getStatus(int vColumn, Cursor vCursor) {
                long vId = vCursor.getLong(vColumn);
                if (vColumn == mErzeugerstandortCol)
                    return mLokalDB.getErzeugerStatus(vId);
                else if (vColumn == mSteuerCol) {
                    if(vCursor.getString(vColumn).length() == 0)
                        return false;
                    else
                        return true;
                }
                return true;
            }

            // Display text for computed columns. A producer shows its name plus " (R)" when
            // po_erzeugerstandort_zg_based is above 0, or mErrorText if it cannot be found. The
            // stock column shows the label for any non-zero value. Other columns return "".
            @Override
            protected String getValue(int vColumn, Cursor vCursor) {
                long vId = vCursor.getLong(vColumn);
                if (vColumn == mErzeugerstandortCol) {
                    String out = "";
                    CErzeugerInfo erz = mLokalDB.getErzeuger(vId);
                    boolean vRaumbasiert = vCursor.getInt(mErzeugerRaumbasiert) >0 ? true : false;
                    if (erz == null) {
                        out = mErrorText;
                    } else {
                        out = erz.Name + (vRaumbasiert ? " (R)" : "");
                    }
                    return out;
                } else if (vColumn == mLagerstandortCol) {
                    if (vCursor.getInt(vColumn) == 0)
                        return "";
                    else
                        return mLagerstandortTxt;
                } 
                return "";
            }
            
            // An empty filter restarts loader -14 with null arguments, which loads all options;
            // otherwise the text travels under the key "filter".
            @Override
            protected void notiyFilterChanged(String curFilter)
            {
                Bundle args = null;
                if(curFilter.length() > 0) {
                    args = new Bundle();
                    args.putString("filter", curFilter);
                }
                MenuProduktOptionenEingabeFragment.this.restartLoader(args);
            }
       };
        setListAdapter(mAdapter);
        // Prepare the loader.  Either re-connect with an existing one,
        // or start a new one.
        getActivity().getSupportLoaderManager().initLoader(-14, null, this);
        // -14 (options) and -3 (producer locations) are the loader ids used throughout;
        // onCreateLoader, onLoadFinished, onLoaderReset, refreshData and onPause all switch on the
        // same two values.
        getActivity().getSupportLoaderManager().initLoader(-3, null, this);
    }

    /**
     * Reloads the options with the new arguments, then selects the first row and clears the form.
     * The selection runs against the old cursor, and onLoadFinished reselects actID once the new
     * data arrives.
     */
    @Override
    public void restartLoader(Bundle vArgs)
    {
        getActivity().getSupportLoaderManager().restartLoader(-14, vArgs, this);
        setListSelection(-1);
        ClearInputs();
    }
    
    /**
     * Any exception while building a loader is logged, and null is returned for it, as for unknown
     * ids.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int vId, final Bundle args) {
        // Now create and return a loader that will take care of
        // creating a Cursor for the data being displayed.
        Loader<Cursor> ret = null;
        try {
            FileLogger.d(TAG, "onCreateLoader: "+String.valueOf(vId));
            switch (vId) {
            case -14: // product options
                ret = new SimpleCursorLoader(getActivity(), DatenbankzugriffLokalAdmin.CONTENT_URI) {
                    @Override
                    public Cursor loadCursor() {
                        // Null arguments or a missing "filter" key give a null filter to
                        // getProdukteOptionen.
                        String args_str = null;
                        if(args != null)
                            args_str = args.getString("filter");
                        return mLokalDB.getProdukteOptionen(args_str);
                    }
                };
                break;
            case -3: // Ausgabestellen
                ret = new SimpleCursorLoader(getActivity(), DatenbankzugriffLokalAdmin.CONTENT_URI) {
                    @Override
                    public Cursor loadCursor() {
                        // Only when exactly one producer location exists is its _id remembered as
                        // the default for new options; zero or several give 0.
                        Cursor vCursor = mLokalDB.getErzeuger(null);
                        
                        if(vCursor.getCount() == 1) {
                            if(vCursor.moveToFirst())
                                mAusgabestelleId = vCursor.getLong(0); //position 0 is column _id. So get the _id
                            else
                                mAusgabestelleId = 0;
                        } else {
                            mAusgabestelleId = 0;
                        }
                            
                        return vCursor;
                    }
                };
                break;
            default:
                break;
            }
        } catch (Exception ex) {
            FileLogger.e(TAG, ex);
        }
        return ret; 
    }
    
    @Override
    synchronized public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        try {
            int vId = loader.getId();
            FileLogger.d(TAG, "onLoadFinished: "+String.valueOf(vId));
            switch (vId) {
            case -14:
                // Column indices are resolved only while one of them is still -1, so a cursor with
                // other columns later does not change them.
                if (mErzeugerstandortCol == -1 || mSteuerCol == -1 || mErzeugerRaumbasiert == -1 ||
                    mLagerstandortCol == -1) {
                    mErzeugerstandortCol = data.getColumnIndex("_po_erzeugerstandort_id");
                    mSteuerCol = data.getColumnIndex("po_steuer");
                    mErzeugerRaumbasiert = data.getColumnIndex("po_erzeugerstandort_zg_based");
                    mLagerstandortCol = data.getColumnIndex("po_lagerstand");
                }
                mAdapter.swapCursor(data);
                // An empty result clears the form and shows the list's empty view.
                if (data.getCount() == 0) {
                    ClearInputs();
                    lv.getEmptyView().setVisibility(View.VISIBLE);
                } else {
                    lv.getEmptyView().setVisibility(View.INVISIBLE);
                }
                intCheckForChanges();
                break;
            case -3:
                Erzeuger_ad.swapCursor(data);
                break;
            }
            // Runs after both loaders, so the producer spinner can take its selection once loader
            // -3 has delivered, even if the options arrived first.
            setListSelection(mAdapter.actID);
        } catch (Exception ex) {
            FileLogger.e(TAG, ex);
        }
    }
    
    @Override
    synchronized public void onLoaderReset(Loader<Cursor> loader) 
    {
        try {
            int vId = loader.getId();
            FileLogger.d(TAG, "onLoaderReset: "+String.valueOf(vId));
            switch (vId) {
            case -14:
                mAdapter.swapCursor(null);
                lv.getEmptyView().setVisibility(View.INVISIBLE);
                break;
            case -3:
                Erzeuger_ad.swapCursor(null);
                break;
            }
        } catch (Exception ex) {
            FileLogger.e(TAG, ex);
        }

    }
    
    @Override
    public void refreshData() 
    {
        getActivity().getSupportLoaderManager().restartLoader(-3, null, this);
        getActivity().getSupportLoaderManager().restartLoader(-14, null, this);
        switchMenu();
        setListSelection(-1);
        ClearInputs();
    }

    @Override
    public void onPause() 
    {
        super.onPause();
        getActivity().getSupportLoaderManager().destroyLoader(-3);
        getActivity().getSupportLoaderManager().destroyLoader(-14);
    }    
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.opt_KonfigurationAdd) {
            MenuProduktOptionAddDialog vDlg = new MenuProduktOptionAddDialog();
            vDlg.show(getActivity().getSupportFragmentManager(), "MenuProduktOptionAddDialog");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDlgClick(int vId, boolean vPositive, Bundle args) 
    {
        switch(vId){
        case 96891:
            if (vPositive) {
                if(args != null) {
                    long vOptionId = args.getLong("produkt_id");
                    String vName = args.getString("produkt_name");
                    float vSteuer = args.getFloat("produkt_steuer");
                    // A missing key means there is no second tax, so this stays null.
                    Float vSteuer2nd = args.containsKey("produkt_steuer_sec") ? Float.valueOf(args.getFloat("produkt_steuer_sec")) : null;
                    // Active and room-based arrive as ints, where any non-zero value means true,
                    // while the revenue and local tax flags arrive as booleans.
                    boolean vAktiv = (args.getInt("produkt_aktiv")) != 0 ? true : false;
                    long vAusgabeort =  args.getLong("produkt_erzeuger_id");
                    boolean vZielgruppenBased = args.getInt("ziel_gruppen_based") != 0 ? true : false;
                    boolean vKeinUmsatz = args.getBoolean("kein_umsatz");
                    boolean vLocalTax = args.getBoolean("local_tax");
                    long vNewId = mLokalDB.InsertProduktOption(vName, 0.0f, vAusgabeort, vAktiv, vSteuer, vOptionId,
                                                       vZielgruppenBased, true, vKeinUmsatz, vLocalTax, vSteuer2nd);
                    mAdapter.actID = vNewId;
                    setInputsEnabled(false, true, false);
                    mNameEt.requestFocus();
                    ClearInputs();
                    keyboardOn(getActivity(), mNameEt, true);
                } else {
                    Cursor vCursor = mAdapter.getCursor();
                    if (vCursor != null) {
                        int vCount = vCursor.getCount();
                        if (isInputEmpty() == false || vCount == 0) {
                            //speichere ggf. vorhandenen inhalt
                            if (mode == Modes.MODE_ADD) {
                                commitItem(mAdapter.actID, mAdapter.mWasDropped);
                                mAdapter.mWasDropped = false;
                            }
                            newItem();
                            mode = Modes.MODE_ADD;
                        }
                    }
    
                }
            }
        }
    }
    
    @Override
    protected SortPref getListSortPrefs()
    {
        return new SortPref("produkt_optionen_tmp", "po_name", "po_order");
    }   
}
