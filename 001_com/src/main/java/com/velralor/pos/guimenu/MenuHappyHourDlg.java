/*
 * Dialog that assigns one happy hour entry from a list and a special price to a product, or
 * deletes or leaves the assignment. newInstance packs the product id, name and price into the
 * arguments. onCreateDialog reads them, fills in the price from any stored assignment and starts a
 * loader that fills a single-choice list from mLokalDB.getHappyHour. The chosen list id is kept in
 * mListSelectedId; it comes from saved state, the stored assignment or a tap, and onLoadFinished
 * checks it in the list. onStart attaches mDialogClickListener to the buttons, and that handler
 * saves through mLokalDB before closing the dialog.
 */
package com.velralor.pos.guimenu;

import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.andreabaccega.widget.FormEditText;
import com.velralor.loggerlib.FileLogger;
import com.velralor.pos.R;
import com.velralor.pos.common.CHHPriceInfo;
import com.velralor.pos.common.KeyboardHelper;
import com.velralor.pos.common.PreisRunden;
import com.velralor.pos.db.DatenbankzugriffLokalAdmin;
import com.velralor.pos.db.SimpleCursorLoader;
import com.velralor.pos.validator.HappyHourPriceValidator;

import me.drakeet.support.toast.ToastCompat;

public class MenuHappyHourDlg extends DialogFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    public static final String TAG = "MenuHappyHourDlg";
    /**
     * Argument keys set in newInstance and read back in onCreateDialog.
     */
    private static final String PRODUKT_ID = "produkt_id";
    private static final String PRODUKT_NAME = "produkt_name";
    public static final String PRODUCT_PRICE = "product_price";
    private static final int LOADER_HAPPYHOUR_ID = -103;

    private DatenbankzugriffLokalAdmin mLokalDB;
    private FormEditText mPrice;
    private ListView mList;
    private AlertDialog mDlg;

    private CHHPriceInfo mHappyhourDate;
    /**
     * mListSelectedId 0 means no happy hour is chosen; only values above 0 are saved, restored as
     * a selection or checked in the list.
     */
    private long mProduktId, mListSelectedId = 0;

    private SimpleCursorAdapter mHapphourAdapter;

    private Button mPositiveBt,
            mNegativeBt,
            mNeutralBt;

    /**
     * Set on the buttons in onStart in place of the builder's handlers, so a click does not close
     * the dialog by itself; each branch closes it through cancel.
     */
    private View.OnClickListener mDialogClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == mPositiveBt.getId()) {
                // OK saves only with a valid price and a chosen happy hour; otherwise the dialog
                // stays open.
                if (mPrice.testValidity() && mListSelectedId > 0) {
                    try {
                        // If parsing or saving throws, nothing is stored, but the keyboard is
                        // still hidden and the dialog is closed.
                        float price = Float.valueOf(mPrice.getText().toString());
                        mLokalDB.setProduktHappHour(mProduktId, price, mListSelectedId);
                    } catch (Exception ex) {
                    }
                    keyboardDone();
                    mDlg.cancel();
                }
            } else {
                // Any other button closes the dialog; the negative button first deletes the
                // product's happy hour assignment.
                if (v.getId() == mNegativeBt.getId()) {
                    mLokalDB.delProduktHappHour(mProduktId);
                }
                keyboardDone();
                mDlg.cancel();
            }
        }
    };

    /**
     * Create a new instance of HappyHour
     */
    static MenuHappyHourDlg newInstance(long produktId, String produktName, float price) {
        MenuHappyHourDlg f = new MenuHappyHourDlg();
        // Supply product id, name and price as arguments.
        Bundle args = new Bundle();
        args.putLong(PRODUKT_ID, produktId);
        args.putString(PRODUKT_NAME, produktName);
        args.putFloat(PRODUCT_PRICE, price);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onDestroyView() {
        try {
            // The loader belongs to the activity's loader manager, so it is destroyed here so that
            // it does not outlive the dialog. mLokalDB.refreshLoader is then called for
            // CONTENT_URI.
            getActivity().getSupportLoaderManager().destroyLoader(LOADER_HAPPYHOUR_ID);
            mLokalDB.refreshLoader(DatenbankzugriffLokalAdmin.CONTENT_URI);
            mDlg = null;
        } catch (Exception ex) {
        }

        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FileLogger.d(TAG, "onCreateDialog()");

        mLokalDB = DatenbankzugriffLokalAdmin.getInstance(getActivity().getApplicationContext());
        mProduktId = getArguments().getLong(PRODUKT_ID);
        String produktName = getArguments().getString(PRODUKT_NAME);
        float produktPreis = getArguments().getFloat(PRODUCT_PRICE);

        // For an id below 1 a toast is shown and the fragment is dismissed; setShowsDialog(false)
        // stops the fragment from showing the null dialog returned here.
        if (mProduktId < 1) {
            ToastCompat.makeText(getActivity(), getResources().getString(R.string.txt_srv_toast_keine_produkt), Toast.LENGTH_SHORT).show();
            setShowsDialog(false);
            dismiss();
            return null;
        }

        View layout = getActivity().getLayoutInflater().inflate(R.layout.menu_happyhour_dlg, null);


        //Felder füllen
        mPrice = (FormEditText) layout.findViewById(R.id.dlg_hh_price_eingabe);
        mHappyhourDate = mLokalDB.getProduktHappHour(mProduktId);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogTheme);
        builder.setView(layout);
        // The title is the product name followed by the price, formatted by PreisRunden.PRunden,
        // in parentheses.
        builder.setTitle(produktName + " (" + PreisRunden.PRunden(produktPreis) + ")");

        mHapphourAdapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_single_choice
                , null, new String[]{"hh_name"}
                , new int[]{android.R.id.text1}, 0);

        mList = (ListView) layout.findViewById(R.id.dlg_hh_list);
        mList.setAdapter(mHapphourAdapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mListSelectedId = id;
            }
        });

        // The saved selection is read before the stored assignment, so a selection made before the
        // dialog was recreated wins; the stored Id is used only while mListSelectedId is still 0.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("HH_SELECETD_ID"))
                mListSelectedId = savedInstanceState.getLong("HH_SELECETD_ID", 0L);
        }


        if (mHappyhourDate == null) {
            // Without a stored assignment the price field starts at "0.0".
            mPrice.setText(String.valueOf(0f));
        } else {
            mPrice.setText(String.valueOf(mHappyhourDate.Price));
            if (mListSelectedId == 0) mListSelectedId = mHappyhourDate.Id;
        }

        // The validator gets the product price. If the current text fails it, the field is reset
        // to produktPreis.
        mPrice.addValidator(new HappyHourPriceValidator(layout.getResources().getString(R.string.txt_dlg_hh_price_validator), produktPreis));
        if (!mPrice.testValidity())
            mPrice.setText(String.valueOf(produktPreis));  //Wenn Daten anhand Validator bearbeitet

        // Selects the whole price so that typing replaces it.
        mPrice.setSelection(0, mPrice.length());


        // The empty listeners still make the builder create all three buttons, which onStart then
        // looks up.
        builder.setPositiveButton(R.string.txt_dlg_happyhour_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) { }
        });

        builder.setNeutralButton(R.string.txt_dlg_happyhour_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) { }
        });

        builder.setNegativeButton(R.string.txt_dlg_happyhour_del, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) { }
        });

        getActivity().getSupportLoaderManager().initLoader(
                LOADER_HAPPYHOUR_ID, null, this);

        return builder.create();
    }

    @Override
    public void onStart() {
        FileLogger.d(TAG, "onStart()");

        super.onStart();

        mDlg = (AlertDialog) getDialog();
        // getDialog returns null when onCreateDialog returned null, so no buttons are wired.
        if (mDlg == null) return;

        // The dialog is shown in super.onStart, so its buttons can be fetched now. After this, the
        // neutral and positive buttons get mDialogClickListener and the negative button is
        // disabled.
        mPositiveBt = mDlg.getButton(DialogInterface.BUTTON_POSITIVE);
        mNegativeBt = mDlg.getButton(DialogInterface.BUTTON_NEGATIVE);
        mNeutralBt = mDlg.getButton(DialogInterface.BUTTON_NEUTRAL);

        //Close Button
        mNeutralBt.setOnClickListener(mDialogClickListener);

        //OK-Button
        mPositiveBt.setOnClickListener(mDialogClickListener);

        //Del-Button
        mNegativeBt.setEnabled(false);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        FileLogger.d(TAG, "onSaveInstanceState()");

        try {
            // Only a real selection is stored; onCreateDialog reads it back under the same key.
            if (mListSelectedId > 0)
                outState.putLong("HH_SELECETD_ID", mListSelectedId);
        } catch (Exception ex) {
        }
        super.onSaveInstanceState(outState);
    }

    private void keyboardDone() {
        try {
            // Sets the window's soft input mode, then hides the keyboard for the price field
            // through KeyboardHelper.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            KeyboardHelper.toggleKeyboard(getActivity(), mPrice, false);
        } catch (Exception ex) {
        }
    }

    /**
     * Returns the position of the first row whose first column equals ListeId, or -1 if none
     * matches or the cursor is empty. Example: first-column values 4, 7, 9 and ListeId 7 give 1.
     */
    private int searchId(Cursor c, long ListeId) {
        if (c.moveToFirst()) {
            int pos = 0;

            while (true) {
                //Id gefunden
                if (ListeId == c.getLong(0)) return pos;

                pos++;
                if (!(c.moveToNext())) break;
            }
        }
        return -1;
    }


    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
        FileLogger.d(TAG, "onCreateLoader: " + loaderId);

        if (loaderId == LOADER_HAPPYHOUR_ID) {
            return new SimpleCursorLoader(getActivity(), DatenbankzugriffLokalAdmin.CONTENT_URI) {
                @Override
                public Cursor loadCursor() {
                    return mLokalDB.getHappyHour(null);
                }
            };
        }
        return null;
    }


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
        try {
            int loaderId = loader.getId();

            FileLogger.d(TAG, "onLoadFinished: " + loaderId);

            if (loaderId == LOADER_HAPPYHOUR_ID) {
                mHapphourAdapter.swapCursor(c);

                // Once rows arrive, the restored, stored or tapped id is found by position and
                // checked in the list.
                if (mListSelectedId > 0) {
                    int pos = searchId(c, mListSelectedId);
                    mList.setItemChecked(pos, true);
                }
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        try {
            int loaderId = loader.getId();
            FileLogger.d(TAG, "onLoaderReset: " + loaderId);

            // Removes the cursor from the list adapter when the loader is reset.
            if (loaderId == LOADER_HAPPYHOUR_ID) mHapphourAdapter.swapCursor(null);
        } catch (Exception ex) {
        }
    }

}
