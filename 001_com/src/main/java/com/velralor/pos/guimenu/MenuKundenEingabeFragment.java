/*
 * Lets the user browse, filter, create, edit and delete customer records in the local database,
 * each with a discount chosen from a spinner. Two loaders feed the screen: loader -15 loads the
 * customers into the list adapter, optionally filtered by text passed in a "filter" bundle, and
 * loader -5 loads the discounts into the spinner adapter behind an extra "not assigned" row.
 * mAdapter.actID holds the id of the customer being shown. setListSelection copies that record
 * from the database into the inputs, commitItem writes validated inputs back to it, and newItem
 * and delItem add or remove records. The views are bound in onCreateView, and onActivityCreated,
 * which runs after it, builds the adapters and starts the loaders that use them.
 */
package com.velralor.pos.guimenu;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.andreabaccega.widget.FormEditText;
import com.velralor.loggerlib.FileLogger;
import com.velralor.pos.R;
import com.velralor.pos.common.CKundenInfo;
import com.velralor.pos.common.CRabatteInfo;
import com.velralor.pos.db.DatenbankzugriffLokalAdmin;
import com.velralor.pos.db.SimpleCursorLoader;
import com.velralor.pos.guihelper.MyKonfigurationsListAdapter;

import java.math.BigInteger;

import me.drakeet.support.toast.ToastCompat;

public class MenuKundenEingabeFragment extends SubMenuListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    public static final String TAG = "MenuKundenEingabeFragment";
    /**
     * Column names read from the customer cursor. lv_from_search, lv_from_check, lv_to and
     * lv_isCurrency are parallel to it by index, so all five arrays must keep the same length and
     * order. The last entry, _k_discount_id, is the only one excluded from search.
     */
    private static final String[] lv_from = {"k_name", "k_adresse", "k_zip", "k_city", "k_tel", "k_mail", "k_info", "k_kartennummer", "k_steuer_nr", "_k_discount_id"};
    private static final boolean lv_from_search[] = {true, true, true, true, true, true, true, true, true, false};
    private static final int[] lv_from_check = {1, 0, 0, 0, 0, 0, 0, 0, 0, 3};
    private static final int[] lv_to = {R.id.ku_konf_item_name, R.id.ku_konf_item_adresse, R.id.ku_konf_item_zip, R.id.ku_konf_item_city, R.id.ku_konf_item_tel, R.id.ku_konf_item_mail,
            R.id.ku_konf_item_info, R.id.ku_konf_item_kartennummer, R.id.ku_konf_item_steuer, R.id.ku_konf_item_discount};
    private static final boolean lv_isCurrency[] = {false, false, false, false, false, false, false, false, false, false};
    /**
     * Spinner rows show the discount name column in the single text view of the platform spinner
     * layouts.
     */
    private static final String[] Discount_from = {"ra_name"};
    private static final int[] Discount_to = {android.R.id.text1};
    private SimpleCursorAdapter Discount_ad;

    private FormEditText mAdresseEt;
    private FormEditText mZipEt;
    private FormEditText mCityEt;
    private FormEditText mTelEt;
    private FormEditText mMailEt;
    private FormEditText mInfoEt;
    private FormEditText mKartennummerEt;
    private FormEditText mSteuerEt;
    private FormEditText mTelEt2;
    private FormEditText mTelEt3;
    private Spinner mDiscountSp;
    private String mDiscountNichtZugewiesen;

    /**
     * Cursor index of _k_discount_id in the customer cursor, and -1 until the first customer load
     * finishes. getValue compares the column index it receives against it.
     */
    private int mDiscountCol = -1;
    /**
     * Shared local database access, fetched in onActivityCreated; every load, lookup and write on
     * this screen goes through it.
     */
    private DatenbankzugriffLokalAdmin mLokalDB;

    public static MenuKundenEingabeFragment newInstance() {
        return new MenuKundenEingabeFragment();
    }

    @Override
    protected boolean isInputEmpty() {
        String name = mNameEt.getText().toString();
        long id = mDiscountSp.getSelectedItemId();
        // The "not assigned" row has id 0, not INVALID_ROW_ID; like no selection it counts as no
        // input.
        return (name.length() == 0) && ((id == Spinner.INVALID_ROW_ID) || (id == 0));
    }

    @Override
    protected SortPref getListSortPrefs() {
        return null;
    }

    @Override
    public void onResume() {
        // The listener is set on every resume, before the base class resume runs, and reports
        // customer changes through StatusCheck; intCheckForChanges is called after each customer
        // load.
        setCheckForChangeListener(new OnCheckForChangeListener() {
            @Override
            public BigInteger onCheckForChange() {
                return StatusCheck.checkForChangesKunden();
            }
        });
        super.onResume();
    }

    /**
     * Enables or disables all eleven text fields and the discount spinner together; an empty
     * customer list uses it to lock the form.
     */
    private void setInputsEnabled(boolean enabled) {
        mNameEt.setEnabled(enabled);
        mAdresseEt.setEnabled(enabled);
        mZipEt.setEnabled(enabled);
        mCityEt.setEnabled(enabled);
        mTelEt.setEnabled(enabled);
        mMailEt.setEnabled(enabled);
        mInfoEt.setEnabled(enabled);
        mKartennummerEt.setEnabled(enabled);
        mSteuerEt.setEnabled(enabled);
        mTelEt2.setEnabled(enabled);
        mTelEt3.setEnabled(enabled);
        mDiscountSp.setEnabled(enabled);
    }

    private void ClearInputs() {
        // Does nothing unless every input view has been bound, so it can be called before
        // onCreateView has run.
        if ((mNameEt != null) && (mAdresseEt != null) && (mZipEt != null) && (mCityEt != null)
                && (mTelEt != null) && (mMailEt != null) && (mInfoEt != null) && (mKartennummerEt != null) && (mSteuerEt != null)
                && (mTelEt2 != null) && (mTelEt3 != null) && (mDiscountSp != null)) {
            mNameEt.setText("");
            mAdresseEt.setText("");
            mZipEt.setText("");
            mCityEt.setText("");
            mTelEt.setText("");
            mMailEt.setText("");
            mInfoEt.setText("");
            mKartennummerEt.setText("");
            mSteuerEt.setText("");
            mTelEt2.setText("");
            mTelEt3.setText("");

            clearSpinnerInput(mDiscountSp);
        }
    }

    @Override
    protected void setListSelection(long actID) {
        // Nothing happens until onActivityCreated has created the list adapter.
        if (mAdapter != null) {
            CKundenInfo CurrItem = new CKundenInfo();
            // -1 means select the first row. If rows exist it becomes the first row's id, so a
            // list whose top customer has id 17 makes actID 17; with an empty list actID stays -1.
            if ((actID == -1) && (mAdapter.getCount() != 0)) {
                mAdapter.actID = mAdapter.getItemId(0);
            } else {
                mAdapter.actID = actID;
            }

            // The form is filled from the stored record, not from the list cursor, so it shows the
            // values held in the database.
            CurrItem = mLokalDB.getKunden(mAdapter.actID);

            if (CurrItem != null) {
                mNameEt.setText(CurrItem.Name);
                mAdresseEt.setText(CurrItem.Adresse);
                mZipEt.setText(CurrItem.Zip);
                mCityEt.setText(CurrItem.City);
                mTelEt.setText(CurrItem.Tel);
                mMailEt.setText(CurrItem.Mail);
                mInfoEt.setText(CurrItem.Info);
                mKartennummerEt.setText(CurrItem.Kartennummer);
                mSteuerEt.setText(CurrItem.Steuer);
                mTelEt2.setText(CurrItem.Tel2);
                mTelEt3.setText(CurrItem.Tel3);

                // The stored discount id, where 0 stands for the prepended "not assigned" row, is
                // handed to setSPSelection with the adapter to choose the spinner row.
                setSPSelection(mDiscountSp, Discount_ad, CurrItem.Discount);

            } else {
                mNameEt.setText("");
                mAdresseEt.setText("");
                mZipEt.setText("");
                mCityEt.setText("");
                mTelEt.setText("");
                mMailEt.setText("");
                mInfoEt.setText("");
                mKartennummerEt.setText("");
                mSteuerEt.setText("");
                mTelEt2.setText("");
                mTelEt3.setText("");

                clearSpinnerInput(mDiscountSp);
            }
        }
    }


    @Override
    protected void delItem() {
        // The record is read again so the room check uses the stored state and not the form.
        CKundenInfo CurrItem = mLokalDB.getKunden(mAdapter.actID);
        // a customer still assigned to a room must not be deleted
        if ((CurrItem == null) || ((CurrItem.Room != null) && (CurrItem.Room.length() != 0))) {

            // The same toast appears when no record exists for actID and when the customer still
            // has a room.
            ToastCompat.makeText(getActivity(), R.string.txt_srv_k_konf_Toast, ToastCompat.LENGTH_SHORT).show();
        } else
            mLokalDB.DeleteKunden(mAdapter.actID);
        // The keyboard is hidden whether or not the delete happened.
        keyboardOn(getActivity(), mNameEt, false);
    }

    @Override
    protected void newItem() {
        long newID;

        // A record with an empty name is inserted at once, so the new customer exists in the
        // database before anything is typed. Its id becomes actID, which commitItem later writes
        // to.
        newID = mLokalDB.InsertKunden("");

        mAdapter.actID = newID;

        // Inputs are enabled first because an empty list leaves them disabled, and the name field
        // gets focus for typing.
        setInputsEnabled(true);
        mNameEt.requestFocus();

        ClearInputs();

        keyboardOn(getActivity(), mNameEt, true);
    }

    @Override
    protected void commitItem(long olda_id, boolean saved) {
        String name = "";
        String adresse = "";
        String zip = "";
        String city = "";
        String tel = "";
        String mail = "";
        String info = "";
        String kartennummer = "";
        String steuer = "";
        String tel2 = "";
        String tel3 = "";

        // The id being edited is saved before actID is switched to olda_id below. For example,
        // while editing 5 with olda_id 9, the update goes to 5 and the adapter then points at 9.
        long oldid = mAdapter.actID;

        name = mNameEt.getText().toString();
        adresse = mAdresseEt.getText().toString();
        zip = mZipEt.getText().toString();
        city = mCityEt.getText().toString();
        tel = mTelEt.getText().toString();
        mail = mMailEt.getText().toString();
        info = mInfoEt.getText().toString();
        kartennummer = mKartennummerEt.getText().toString();
        steuer = mSteuerEt.getText().toString();
        tel2 = mTelEt2.getText().toString();
        tel3 = mTelEt3.getText().toString();

        // Each field is tested in its own statement, so every invalid field gets its error mark
        // and not just the first one.
        boolean bNameValid = mNameEt.testValidity();
        boolean bAdresseValid = mAdresseEt.testValidity();
        boolean bZipValid = mZipEt.testValidity();
        boolean bCityValid = mCityEt.testValidity();
        boolean bTelValid = mTelEt.testValidity();
        boolean bMailValid = mMailEt.testValidity();
        boolean bInfoValid = mInfoEt.testValidity();
        boolean bKartennummerValid = mKartennummerEt.testValidity();
        boolean bSteuerValid = mSteuerEt.testValidity();
        boolean bTel2Valid = mTelEt2.testValidity();
        boolean bTel3Valid = mTelEt3.testValidity();

        boolean bValid = bNameValid & bAdresseValid & bZipValid & bCityValid &
                bTelValid & bMailValid & bInfoValid & bKartennummerValid & bSteuerValid & bTel2Valid & bTel3Valid;

        // actID is switched even when validation fails, so an invalid edit is not stored but the
        // selection still moves to olda_id.
        mAdapter.actID = olda_id;

        // Only a fully valid form is stored; otherwise the error marks stay on the fields.
        if (bValid) {
            mNameEt.setError(null);
            mAdresseEt.setError(null);
            mZipEt.setError(null);
            mCityEt.setError(null);
            mTelEt.setError(null);
            mMailEt.setError(null);
            mInfoEt.setError(null);
            mKartennummerEt.setError(null);
            mSteuerEt.setError(null);
            mTelEt2.setError(null);
            mTelEt3.setError(null);

            long discount = mDiscountSp.getSelectedItemId();
            // No selection is stored as 0, the same id as the "not assigned" row, so both mean no
            // discount.
            if (discount == Spinner.INVALID_ROW_ID) discount = 0;

            // The arguments run name, adresse, tel, mail, info, kartennummer, steuer, tel2, tel3,
            // city, zip, which is not the form order, and they must match UpdateKunden's parameter
            // order.
            mLokalDB.UpdateKunden(oldid, name, adresse, tel, mail, info, kartennummer, steuer, tel2, tel3, city, zip, discount, mAdapter, saved);
        }
        keyboardOn(getActivity(), mNameEt, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        FileLogger.d(TAG, "onCreateView()");
        View view = inflater.inflate(R.layout.menu_kunden_eingabe, container, false);

        mNameEt = (FormEditText) view.findViewById(R.id.ku_konf_name_eingabe);
        mAdresseEt = (FormEditText) view.findViewById(R.id.ku_konf_adresse_eingabe);
        mZipEt = (FormEditText) view.findViewById(R.id.ku_konf_zip_eingabe);
        mCityEt = (FormEditText) view.findViewById(R.id.ku_konf_city_eingabe);
        mTelEt = (FormEditText) view.findViewById(R.id.ku_konf_tel_eingabe);
        mMailEt = (FormEditText) view.findViewById(R.id.ku_konf_mail_eingabe);
        mInfoEt = (FormEditText) view.findViewById(R.id.ku_konf_info_eingabe);
        mKartennummerEt = (FormEditText) view.findViewById(R.id.ku_konf_kundennr_eingabe);
        mSteuerEt = (FormEditText) view.findViewById(R.id.ku_konf_steuer_eingabe);
        mTelEt2 = (FormEditText) view.findViewById(R.id.ku_konf_tel_2_eingabe);
        mTelEt3 = (FormEditText) view.findViewById(R.id.ku_konf_tel_3_eingabe);
        mDiscountSp = (Spinner) view.findViewById(R.id.ku_konf_discount_eingabe);

        // Label of the "not assigned" spinner row; it is read here because onLoadFinished for the
        // discount loader needs it later.
        mDiscountNichtZugewiesen = (String) getActivity().getText(R.string.txt_ausgabestelle_keine);

        // Before the spinner reacts to a touch, its selection is reset to the discount stored for
        // the current customer, so a choice that was never committed is not kept. If the record
        // cannot be found, the adapter is set again instead. Returning false lets the spinner
        // handle the touch as usual and open its list.
        mDiscountSp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                CKundenInfo CurrItem = new CKundenInfo();

                CurrItem = mLokalDB.getKunden(mAdapter.actID);

                if (CurrItem != null) {
                    restoreSelection(mDiscountSp, Discount_ad, CurrItem.Discount);
                } else {
                    mDiscountSp.setAdapter(Discount_ad);
                }

                keyboardOn(getActivity(), mNameEt, false);

                return false;
            }
        });
        // Key presses get the same treatment as touches, so the stored discount is restored before
        // keyboard navigation changes it. Returning false leaves the key to the spinner.
        mDiscountSp.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                CKundenInfo CurrItem = new CKundenInfo();

                CurrItem = mLokalDB.getKunden(mAdapter.actID);

                if (CurrItem != null) {
                    restoreSelection(mDiscountSp, Discount_ad, CurrItem.Discount);
                } else {
                    mDiscountSp.setAdapter(Discount_ad);
                }

                keyboardOn(getActivity(), mNameEt, false);

                return false;
            }
        });

        return view;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        FileLogger.d(TAG, "onActivityCreated()");
        super.onActivityCreated(savedInstanceState);



        // Rows of the customer list cannot be dragged.
        lv.setDragEnabled(false);

        mLokalDB = DatenbankzugriffLokalAdmin.getInstance(getActivity().getApplicationContext());


        // The list adapter starts without a cursor; loader -15 supplies one in onLoadFinished.
        mAdapter = new MyKonfigurationsListAdapter(getActivity(), R.layout.menu_kunden_eingabe_items, null,
                lv_from, lv_from_search,
                lv_to, lv_isCurrency, lv_from_check, super.mNormalColor, super.mErrorColor) {
            @Override
            protected String getValue(int updModus, Cursor cursor) {
                long dcid;
                String res = "";

                dcid = cursor.getLong(updModus);
                if (updModus == mDiscountCol) {
                    CRabatteInfo RaInfo = mLokalDB.getRabatt(dcid);
                    if (RaInfo != null)
                        res = "(" + RaInfo.Wert + "%)";
                }
                return res;
            }

            @Override
            protected boolean getStatus(int updModus, Cursor cursor) {
                String addonNum;
                boolean result = true;

                addonNum = cursor.getString(updModus);

                if ((addonNum == null) || (addonNum.length() == 0))
                    result = false;
                return result;
            }

            @Override
            protected void notiyFilterChanged(String filter) {
                Bundle args = null;

                if(filter.length() > 0){
                    args = new Bundle();
                    args.putString("filter", filter);
                }

                MenuKundenEingabeFragment.this.restartLoader(args);
            }
        };

        // The discount adapter starts empty; loader -5 fills it, with the "not assigned" row
        // prepended.
        Discount_ad = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_spinner_item, null, Discount_from, Discount_to);
        Discount_ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mDiscountSp.setAdapter(Discount_ad);
        mDiscountSp.setPromptId(R.string.txt_ausgabestelle);

        setListAdapter(mAdapter);

        // Loader ids -5 and -15 are the keys that onCreateLoader, onLoadFinished and onLoaderReset
        // switch on.
        getActivity().getSupportLoaderManager().initLoader(-5, null, this);
        getActivity().getSupportLoaderManager().initLoader(-15, null, this);
    }

    /**
     * Reloads only the customer list with the new filter. The load is asynchronous, so the
     * selection and clearing below act on the list as it is now. onLoadFinished later applies
     * actID again to the reloaded list.
     */
    public void restartLoader(Bundle args) {
        getActivity().getSupportLoaderManager().restartLoader(-15, args, this);

        setListSelection(-1);

        ClearInputs();
    }

    /**
     * Loader for the spinner's discount rows. It reaches the database through the fragment it was
     * created for, so mLokalDB must be set before a load runs.
     */
    private static class SyncCursorLoader extends SimpleCursorLoader {
        private MenuKundenEingabeFragment frag;

        private SyncCursorLoader(MenuKundenEingabeFragment frag) {
            super(frag.getActivity(), DatenbankzugriffLokalAdmin.CONTENT_URI);
            this.frag = frag;
        }

        @Override
        public Cursor loadCursor() {
            return frag.mLokalDB.getRabatte(null, true);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, final Bundle bundle) {
        Loader<Cursor> loader = null;
        // Any exception while creating a loader is logged, and null is returned for that id.
        try {
            FileLogger.d(TAG, "onCreateLoader: " + id);
            switch (id) {
                case -15:
                    // The customer loader reads the filter from the bundle it was created with;
                    // without a bundle the filter stays null.
                    loader = new SimpleCursorLoader(getActivity(), DatenbankzugriffLokalAdmin.CONTENT_URI) {
                        @Override
                        public Cursor loadCursor() {
                            String filter = null;
                            if(bundle != null){
                                filter = bundle.getString("filter");
                            }
                            return mLokalDB.getKunden(filter);
                        }
                    };
                    break;
                case -5:
                    loader = new SyncCursorLoader(this);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            FileLogger.e(TAG, e);
        }
        return loader;
    }

    @Override
    public synchronized void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        try {
            final int loaderId = loader.getId();
            FileLogger.d(TAG, "onLoadFinished: " + loaderId);
            switch (loaderId) {
                case -15:
                    // The discount column index is looked up only once, from the first customer
                    // cursor; getColumnIndex yields -1 if the column is absent.
                    if (mDiscountCol == -1)
                        mDiscountCol = data.getColumnIndex("_k_discount_id");

                    mAdapter.swapCursor(data);

                    // An empty result clears and locks the form and shows the list's empty view;
                    // any rows unlock it again.
                    if (data.getCount() == 0) {
                        ClearInputs();
                        setInputsEnabled(false);
                        lv.getEmptyView().setVisibility(View.VISIBLE);
                    } else {
                        setInputsEnabled(true);
                        lv.getEmptyView().setVisibility(View.INVISIBLE);
                    }

                    intCheckForChanges();

                    // Applies the current actID to the fresh data, so the form follows the record
                    // selected before the reload; -1 picks the first row.
                    setListSelection(mAdapter.actID);
                    break;
                case -5:
                    // prepend a "not assigned" entry to the discount list
                    MatrixCursor spCursor = new MatrixCursor(data.getColumnNames());
                    // The extra row reuses the discount cursor's column names and gives three
                    // values by position, the first being id 0. It must have exactly as many
                    // values as the discount cursor has columns.
                    spCursor.addRow(new Object[]{Long.valueOf(0), mDiscountNichtZugewiesen, 0});
                    // Placing it first makes it spinner position 0 with id 0, which isInputEmpty
                    // and commitItem treat as no discount.
                    MergeCursor discountCursor = new MergeCursor(new Cursor[]{spCursor, data});
                    Discount_ad.swapCursor(discountCursor);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            FileLogger.e(TAG, e);
        }
    }

    @Override
    public synchronized void onLoaderReset(Loader<Cursor> loader) {
        try {
            int loaderId = loader.getId();
            FileLogger.d(TAG, "onLoaderReset: " + loaderId);
            switch (loaderId) {
                case -15:
                    // Dropping the cursor empties the list, and the empty view is hidden because
                    // there is no result to report as empty.
                    mAdapter.swapCursor(null);
                    lv.getEmptyView().setVisibility(View.INVISIBLE);
                    break;
                case -5:
                    Discount_ad.swapCursor(null);
                    break;
                default:
                    break;
            }

        } catch (Exception e) {
            FileLogger.e(TAG, e);
        }
    }

    @Override
    public void refreshData() {
        FileLogger.d(TAG, "refreshData()");
        // Both loaders are restarted so the discounts and the customer list are read again. The
        // first-row selection and clearing below run before the new data arrives, and
        // onLoadFinished then fills the form again from actID.
        getActivity().getSupportLoaderManager().restartLoader(-5, null, this);
        getActivity().getSupportLoaderManager().restartLoader(-15, null, this);

        switchMenu();
        setListSelection(-1);

        ClearInputs();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen restarts the discount loader but destroys the customer loader, whose
        // reset through onLoaderReset empties the list adapter.
        getActivity().getSupportLoaderManager().restartLoader(-5, null, this);
        getActivity().getSupportLoaderManager().destroyLoader(-15);
    }
}
