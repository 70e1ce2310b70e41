/*
 * Shows a modal dialog for selling a voucher item. The cashier checks one entry in a string-array
 * option list, types a price or sees a preset one, and may enter one voucher code, by typing or
 * scanning, which is then checked against the database. The setters must be called before the
 * dialog is created, because onCreateDialog reads the preset price and the product limits. Codes
 * from the keyboard, from a device scanner callback or from a local barcode broadcast all pass
 * through mExtraListener. Each accepted code is kept both as a tag in mVoucherList and as a
 * CVoucherCheck in mVoucherDataList. OK packs the price, flags, mode and voucher JSON into a
 * Bundle for the static confirm listener, while Cancel and forceClose call the static cancel
 * listener.
 */
package com.velralor.pos.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.andreabaccega.widget.FormEditText;
import com.google.gson.Gson;
import com.velralor.ipc_intern.LocalMessenger;
import com.velralor.loggerlib.FileLogger;
import com.velralor.pos.R;
import com.velralor.pos.common.CProduktNameTyp;
import com.velralor.pos.common.CVoucherCheck;
import com.velralor.pos.common.ConfigFile;
import com.velralor.pos.common.DecimalDigitsInputFilter;
import com.velralor.pos.common.KeyboardHelper;
import com.velralor.pos.common.OrientationLockHelper;
import com.velralor.pos.common.PreisRunden;
import com.velralor.pos.common.SunmiScanner;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.guihelper.MyFragmentActivityAuthentication;
import com.velralor.pos.guihelper.MyTagGroup;
import com.velralor.pos.guimenu.MyDialogFragment;
import com.velralor.pos.validator.MinMaxPriceValidator;

import eu.elnerex.mapi.hardware.PaxService;
import eu.elnerex.mapi.hardware.interfaces.barcodeScanner.BarcodeScannerDelegate;

import java.util.ArrayList;
import java.util.Arrays;

import me.drakeet.support.toast.ToastCompat;
import me.gujun.android.taggroup.TagGroup;

/**
 * Handles clicks on the option list, and receives the barcode-scan broadcasts that onAttach
 * registers for.
 */
public class GutscheinInputDialog extends MyDialogFragment implements AdapterView.OnItemClickListener, LocalMessenger.OnReceiveBroadcastListener {
    public static final String TAG = "GutscheinInputDialog"
            ;
    /**
     * These are the Bundle keys that positiveButtonClick fills for the confirm listener. ARGS_MODE
     * carries mSelectedItemId, and ARGS_INFO carries the voucher serialized with Gson.
     */
    public static final String GUTSCHEIN_INPUT_ARGS_PRODUCTTYPE = "args_voucher_input_product_type";
    public static final String GUTSCHEIN_INPUT_ARGS_PRODUCTID = "args_voucher_input_product_id";
    public static final String GUTSCHEIN_INPUT_ARGS_MODE = "args_voucher_input_mode";
    public static final String GUTSCHEIN_INPUT_ARGS_PRICE = "args_voucher_input_price";
    public static final String GUTSCHEIN_INPUT_ARGS_LONGCLICK = "args_voucher_input_longclick";
    public static final String GUTSCHEIN_INPUT_ARGS_FREE_PRICE = "args_voucher_input_freeprice";
    public static final String GUTSCHEIN_INPUT_ARGS_INFO = "args_voucher_input_info";

    private ListView mSelectLv;
    private FormEditText mPriceEt;
    private FormEditText mCodeEt;
    /**
     * Holds the checked option. It is -1 until the cashier picks one, and positiveButtonClick
     * refuses -1. Option 0 enables code entry; option 1 disables it and clears any held voucher.
     */
    private long mSelectedItemId = -1;
    private MyTagGroup mVoucherList;
    /**
     * A null value means the price is free: the cashier types it, and it is bounded by the
     * mProduktInfo limits.
     */
    private Float mPrice;
    private ImageButton mScanBt;
    private boolean mLongClick;
    private long mProductId;
    private int mType;
    private CProduktNameTyp mProduktInfo;
    private boolean mDisableVoucherGeneration;
    /**
     * Holds the vouchers accepted so far. mExtraListener admits at most one, and
     * positiveButtonClick uses only index 0. The tag delete listener keeps this list in step with
     * the visible tags.
     */
    private ArrayList<CVoucherCheck> mVoucherDataList = new ArrayList<>();
    private PaxService mPaxService;
    private SurfaceView mPaxBarcodeView;
    private SunmiScanner mScanner;

    public GutscheinInputDialog() {
        // Default constructor
    }

    /**
     * Used to preset the price which cannot be changed
     */
    public void setPrice(Float price) {
        // Must be set before onCreateDialog runs. A non-null value fills and locks the price field
        // and hides the min/max row.
        this.mPrice = price;
    }

    public void setLongClick(boolean mlongclick) {
        this.mLongClick = mlongclick;
    }

    public void setProductId(long mproductId) {
        this.mProductId = mproductId;
    }

    public void setProductType(int mtyp) {
        this.mType = mtyp;
    }

    /**
     * Must be non-null when no price is preset, because onCreateDialog then reads its mMinPreis
     * and mMaxPreis without a null check.
     */
    public void setProductInfo(CProduktNameTyp produktInfo) {
        this.mProduktInfo = produktInfo;
    }


    /**
     * Callback
     */
    private static OnDlgConfirmListener mOnDlgConfirmListener;
    /**
     * Both listeners are static, so every instance calls whichever pair was passed last to
     * newInstance or to the setters.
     */
    private static OnDlgCancelListener mOnDlgCancelListener;

    /**
     * Stores the listeners in the static fields, not in fragment arguments. Price, product and
     * type still have to be set through the setters before the dialog is shown.
     */
    public static GutscheinInputDialog newInstance(OnDlgConfirmListener onDlgConfirmListener, OnDlgCancelListener onDlgCancelListener) {
        GutscheinInputDialog mDialogFragment = new GutscheinInputDialog();

        mOnDlgConfirmListener = onDlgConfirmListener;
        mOnDlgCancelListener = onDlgCancelListener;
        return mDialogFragment;
    }


    @Override
    public void onDestroyView() {
        // Detaches the adapter and click listener and stops any running scan. Every exception is
        // swallowed so that super.onDestroyView is always reached.
        try {
            if (mSelectLv != null) {
                mSelectLv.setAdapter(null);
                mSelectLv.setOnItemClickListener(null);
                mSelectLv = null;
            }
            mPaxService.stopScanBarcode();

        } catch (Exception e) {
        }
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        FileLogger.d(TAG, "onStop()");
        // Tells the host activity that no dialog is running any more. If the host is not a
        // MyFragmentActivityAuthentication, the cast fails and the failure is ignored.
        try {
            ((MyFragmentActivityAuthentication) getActivity()).setDlgRunning(false);
        } catch (Exception e) {
        }
        super.onStop();
        // Releases the orientation lock taken in onStart.
        OrientationLockHelper.doOrientationLock(getActivity(), false);
    }

    @Override
    public void onStart() {
        FileLogger.d(TAG, "onStart()");
        // Marks the host activity as running a dialog, the counterpart of onStop.
        try {
            ((MyFragmentActivityAuthentication) getActivity()).setDlgRunning(true);
        } catch (Exception e) {
        }
        try {
            // super.onStart shows the AlertDialog, so getButton returns the buttons only after
            // this call. Replacing their click listeners here keeps the dialog open whenever
            // positiveButtonClick returns false, because the builder's own button handling would
            // always dismiss it.
            super.onStart();
            final Dialog dlg = getDialog();
            Button positive = ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
            Button negative = ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE);
            positive.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (positiveButtonClick()) {
                        /** if there is a problem just dont dismiss the dialog */
                        dlg.dismiss();
                    }
                }
            });
            negative.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (negativeButtonClick()) {
                        /** if there is a problem just dont dismiss the dialog */
                        dlg.dismiss();
                    }
                }
            });
            // Locks orientation while shown; onStop releases the lock.
            OrientationLockHelper.doOrientationLock(getActivity(), true);
        } catch (Exception e) {
            FileLogger.e(TAG, e);
        }

    }

    public void setOnDlgConfirmListener(OnDlgConfirmListener onDlgConfirmListener) {
        mOnDlgConfirmListener = onDlgConfirmListener;
    }

    public void setOnDlgCancelListener(OnDlgCancelListener onDlgCancelListener) {
        mOnDlgCancelListener = onDlgCancelListener;
    }

    @Override
    public void onAttach(Context activity) {
        FileLogger.d(TAG, "onAttach()");
        Context appContext = activity.getApplicationContext();
        // Registers for barcode-scan broadcasts under the application context. onReceiveBroadcast
        // handles them, and onDetach removes the same action key.
        LocalMessenger.getInstance().setListener(appContext, "com.velralor.pos.ipc.barcode_scan", this);
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        FileLogger.d(TAG, "onDetach()");
        Context appContext = getActivity().getApplicationContext();
        LocalMessenger.getInstance().removeListener(appContext, "com.velralor.pos.ipc.barcode_scan");
        super.onDetach();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        FileLogger.d(TAG, "onCreateDialog()");
        // With this set, only the buttons or forceClose close the dialog. Back presses and outside
        // touches do not.
        setCancelable(false);
        FragmentActivity activity = getActivity();
        View dlgView = activity.getLayoutInflater().inflate(R.layout.dialog_input_gutschein, null);
        mSelectLv = (ListView) dlgView.findViewById(R.id.dlg_input_gutschein_list);
        mPriceEt = (FormEditText) dlgView.findViewById(R.id.dlg_input_gutschein_wert);
        mCodeEt = (FormEditText) dlgView.findViewById(R.id.dlg_input_gutschein_extra);

        // setFilters replaces any filters set in the layout, so only DecimalDigitsInputFilter
        // restricts the price text.
        mPriceEt.setFilters(new InputFilter[]{new DecimalDigitsInputFilter()});


        mVoucherList = (MyTagGroup) dlgView.findViewById(R.id.dlg_input_gutschein_liste);
        mScanBt = (ImageButton) dlgView.findViewById(R.id.dlg_input_bt_scan);
        LinearLayout voucherLay = (LinearLayout) dlgView.findViewById(R.id.dlg_input_PreisMinMay_Lay);

        // For a free price, shows the min/max row and adds a validator that uses the product
        // limits. A missing limit is displayed as "---" rather than a number.
        if (mPrice == null) {
            voucherLay.setVisibility(View.VISIBLE);
            /** Validator: Minium/Maximum Artikelpreis */
            mPriceEt.addValidator(new MinMaxPriceValidator(getActivity().getResources().getString(R.string.txt_PreisMinMaxValidationText), mProduktInfo.mMaxPreis, mProduktInfo.mMinPreis));
            TextView minEt = (TextView) dlgView.findViewById(R.id.dlg_input_PreisMin);
            TextView maxEt = (TextView) dlgView.findViewById(R.id.dlg_input_PreisMax);
            if (mProduktInfo.mMinPreis == null) {
                minEt.setText("---");
            } else {
                minEt.setText(PreisRunden.PRunden(mProduktInfo.mMinPreis));
            }
            if (mProduktInfo.mMaxPreis == null) {
                maxEt.setText("---");
            } else {
                maxEt.setText(PreisRunden.PRunden(mProduktInfo.mMaxPreis));
            }
        } else {
            voucherLay.setVisibility(View.GONE);
        }

        mVoucherList.setOnTagChangeListener(new TagGroup.OnTagChangeListener() {

            @Override
            public void onAppend(TagGroup tagGroup, String tag) {
                FileLogger.d(TAG, "Add Voucher: " + tag);
            }

            @Override
            public void onDelete(TagGroup tagGroup, String tag) {
                FileLogger.d(TAG, "Delete Voucher: " + tag);
                // Removes only the first CVoucherCheck whose code equals the deleted tag, then
                // stops.
                for (int index = 0; index < mVoucherDataList.size(); index++) {
                    if (mVoucherDataList.get(index).mCode.equals(tag)) {
                        mVoucherDataList.remove(index);
                        break;
                    }
                }
            }
        });

        // Pressing Enter or Done in the code field runs the voucher check in mExtraListener.
        mCodeEt.setOnEditorActionListener(mExtraListener);

        String[] optionen = activity.getResources().getStringArray(R.array.voucher_selection_entries);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.dialog_bezahlen_storno_printer_items, optionen);
        mSelectLv.setAdapter(adapter);
        mSelectLv.setOnItemClickListener(this);

        /** if voucher generation is disabled, preselect the entry of an existing voucher code */
        mDisableVoucherGeneration = ConfigFile.getInstance(activity).getBooleanValue("disableOptionVoucherGeneration");
        // Checking option 0 up front lets a code be typed without clicking the list. onItemClick
        // additionally blocks option 1 while this flag is set.
        if (mDisableVoucherGeneration) {
            mSelectedItemId = 0;
            mSelectLv.setItemChecked(0, true);
            mCodeEt.setEnabled(true);
        }


        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyAlertDialogTheme);

        // The title shows the preset price rounded by PreisRunden, or "???" when the price is
        // free.
        builder.setTitle(getText(R.string.txt_srv_gutschein_dlg_titel) + ": " + (mPrice == null ? "???" : PreisRunden.PRunden(mPrice)));

        builder.setCancelable(true);

        builder.setView(dlgView);
        // Add action buttons
        builder.setPositiveButton(R.string.txt_srv_gutschein_dlg_ok, null);
        // Both buttons get null handlers here; the working handlers are attached in onStart.
        builder.setNegativeButton(R.string.txt_srv_gutschein_dlg_cancel, null);

        //init po price field
        if (mPrice == null) {
            mPriceEt.setEnabled(true);
            mPriceEt.requestFocus();
        } else {
            // The preset price is shown through PRundenSimple and the field is disabled.
            // positiveButtonClick later parses this text back with Float.valueOf.
            mPriceEt.setText(PreisRunden.PRundenSimple(mPrice));
            mPriceEt.setEnabled(false);
        }

        // Picks the scanner in this order: the SunmiScanner helper if hasScanner reports one;
        // otherwise PaxService when Build.MODEL contains either listed model string; otherwise the
        // scan button is hidden. Each scanner path writes the result into mCodeEt and calls
        // mExtraListener with IME_ACTION_DONE and a null event, just as pressing Done would.
        if (SunmiScanner.hasScanner(getActivity())) {
            mScanner = new SunmiScanner(this, new SunmiScanner.OnScanListener() {
                @Override
                public void onScanListener(String barcode) {
                    mCodeEt.setText(barcode);
                    mExtraListener.onEditorAction(mCodeEt, EditorInfo.IME_ACTION_DONE, null);
                }
            });
            mScanBt.setVisibility(View.VISIBLE);
            mScanBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mScanner.sunmiScan();
                }
            });
        } else if (Build.MODEL.contains("A920") || Build.MODEL.contains("A960")) {
            mPaxService = new PaxService();
            mPaxBarcodeView = (SurfaceView) dlgView.findViewById(R.id.dlg_input_barcode_view);
            // The preview surface stays hidden until the scan button is pressed, and it is hidden
            // again on success or on error.
            mPaxBarcodeView.setVisibility(View.GONE);

            final BarcodeScannerDelegate barcodeScannerDelegate = new BarcodeScannerDelegate() {
                @Override
                public void onSuccess(String barcodeScannerResult) {
                    // View changes are posted through runOnUiThread before the surface and the
                    // code field are touched.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mPaxBarcodeView.setVisibility(View.GONE);
                            mCodeEt.setText(barcodeScannerResult);
                            mExtraListener.onEditorAction(mCodeEt, EditorInfo.IME_ACTION_DONE, null);
                        }
                    });
                }

                @Override
                public void onError(eu.elnerex.mapi.core.api.response.result.Error error) {
                    FileLogger.d(TAG, "error: "+error.mapiError().description());
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mPaxBarcodeView.setVisibility(View.GONE);
                            // On error the surface is hidden and the scan stopped; nothing is
                            // written to the code field.
                            mPaxService.stopScanBarcode();
                        }
                    });
                }
            };
            mScanBt.setVisibility(View.VISIBLE);
            mScanBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPaxBarcodeView.setVisibility(View.VISIBLE);
                    mPaxService.scanBarcode(mPaxBarcodeView, barcodeScannerDelegate, getActivity());
                }
            });
        }
        else {
            mScanBt.setVisibility(View.GONE);
        }

        KeyboardHelper.toggleKeyboard(activity, mCodeEt, false);

// Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * Runs only on the Enter key or IME_ACTION_DONE with a non-empty field, and accepts a code
     * only while mVoucherDataList is empty. Returning true also clears the field. Returning false
     * leaves the text in place, either because the price is invalid or missing or because a
     * voucher is already held.
     */
    TextView.OnEditorActionListener mExtraListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                /** get the string */
                final String code = mCodeEt.getText().toString();
                if (code.length() > 0) {
                    final String[] tags = mVoucherList.getTags();
                    /** Now check if we already entered something. If this is the case we dont allow to go further */
                    if (mVoucherDataList.size() < 1) {
                        /** We need to check the database with the code and amount payed */
                        final CVoucherCheck cVoucher = Datenbankzugriff.checkVoucher(code, -1);
                        // If checkVoucher returns null, nothing is added, but the field is still
                        // cleared and true is returned.
                        if (cVoucher != null) {
                            // When no entry exists, the code is added without any price check, and
                            // the returned object is kept as it is.
                            if (cVoucher.mEntryExists == false) {
                                //Add the tag giving the voucher code
                                String[] newArr = Arrays.copyOf(tags, tags.length + 1);
                                newArr[newArr.length - 1] = code;
                                mVoucherList.setTags(newArr);
                                cVoucher.mCode = code;
                                mVoucherDataList.add(cVoucher);
                            } else {
                                /** if the date exists than we know this voucher was redeemed */
                                if (cVoucher.mEntryExists && cVoucher.mDate != null) {
                                    /** Test the price before going ahead */
                                    if (mPriceEt.testValidity() == false) {
                                        return false;
                                    }
                                    /** now get the Value the cashier has questionable entered */
                                    Float price = null;
                                    // If the text cannot be parsed, price stays null, and this
                                    // branch stores that null in mAmount while still adding the
                                    // voucher.
                                    try {
                                        price = Float.valueOf(mPriceEt.getText().toString());
                                    } catch (NumberFormatException nex) {
                                        FileLogger.d(TAG, "VALUE == NULL");
                                    }
                                    //Add the tag giving the voucher code
                                    String[] newArr = Arrays.copyOf(tags, tags.length + 1);
                                    newArr[newArr.length - 1] = code;
                                    mVoucherList.setTags(newArr);
                                    cVoucher.mCode = code;
                                    cVoucher.mAmount = price;
                                    mVoucherDataList.add(cVoucher);
                                    // The toast appears after the code has already been added to
                                    // the tags and the list.
                                    ToastCompat.makeText(getActivity(), R.string.txt_Toast_voucher_db_error_exists, Toast.LENGTH_SHORT).show();

                                } else {
                                    // For an entry without a date, a second dialog shows the
                                    // current amount, the entered price and their sum; for
                                    // example, 20.00 and 15.00 are shown with a total of 35.00.
                                    // The code is added only if the cashier confirms.
                                    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogTheme);
                                    /** Test the price before going ahead */
                                    if (mPriceEt.testValidity() == false) {
                                        return false;
                                    }
                                    /** now get the Value the cashier has questionable entered */
                                    Float price = null;
                                    try {
                                        price = Float.valueOf(mPriceEt.getText().toString());
                                    } catch (NumberFormatException nex) {
                                        FileLogger.d(TAG, "VALUE == NULL");
                                    }
                                    // In this branch a missing price stops with a toast and
                                    // returns false, so nothing is added.
                                    if (price == null) {
                                        ToastCompat.makeText(getActivity(), R.string.txt_dlg_gutschein_input_price, Toast.LENGTH_SHORT).show();
                                        return false;
                                    }
                                    /**
                                     * The voucher exists and is still active: ask the cashier whether
                                     * the entered amount should be added to it
                                     */
                                    builder.setTitle(R.string.txt_dlg_voucher_existing_voucher_titel);
                                    builder.setMessage(Html.fromHtml(
                                            getString(R.string.txt_dlg_voucher_existing_voucher_msg1) + "<br><br>" +
                                                    getString(R.string.txt_dlg_voucher_existing_voucher_msg2) + " <b>" + PreisRunden.PRunden(cVoucher.mAmount) + "</b><br>" +
                                                    getString(R.string.txt_dlg_voucher_existing_voucher_msg3) + " <b>" + PreisRunden.PRunden(price) + "</b><br>" +
                                                    getString(R.string.txt_dlg_voucher_existing_voucher_msg4) + " <b>" + PreisRunden.PRunden(cVoucher.mAmount + price) + "</b><br>"));
                                    builder.setPositiveButton(R.string.txt_dlg_voucher_existing_voucher_ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            //Add the tag giving the voucher code
                                            String[] newArr = Arrays.copyOf(tags, tags.length + 1);
                                            newArr[newArr.length - 1] = code;
                                            mVoucherList.setTags(newArr);
                                            cVoucher.mCode = code;
                                            // Keeps the voucher's stored amount in mTopAmount,
                                            // because positiveButtonClick later overwrites mAmount
                                            // with the entered price.
                                            cVoucher.mTopAmount = cVoucher.mAmount;
                                            mVoucherDataList.add(cVoucher);
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.setNegativeButton(R.string.txt_dlg_voucher_existing_voucher_cancel, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    });
                                    // show() returns immediately, so the field is cleared and true
                                    // is returned before the cashier answers. Cancelling therefore
                                    // leaves no tag and no list entry.
                                    builder.create().show();
                                }
                            }
                        }
                    } else {
                        // A second code is refused while one voucher is held, and its text stays
                        // in the field.
                        ToastCompat.makeText(getActivity(), R.string.txt_dlg_gutschein_multiple, Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    mCodeEt.setText("");
                    return true;
                }
            }
            return false;
        }
    };


    /**
     * Validates the input and reports the result. Returning false keeps the dialog open through
     * the handler set in onStart.
     */
    private boolean positiveButtonClick() {
        /** Test the price before going ahead */
        if (mPriceEt.testValidity() == false) {
            /** Price is not valid */
            return false;
        }
        // Option 0 requires at least one tag; option 1 passes without any code.
        if (mSelectedItemId == -1) {
            ToastCompat.makeText(getActivity(), R.string.txt_dlg_gutschein_noselection_toast, Toast.LENGTH_SHORT).show();
            return false;
        } else if (mSelectedItemId == 0 && mVoucherList.getTags().length == 0) {
            ToastCompat.makeText(getActivity(), R.string.txt_dlg_gutschein_empty, Toast.LENGTH_SHORT).show();
            return false;
        }
        /** now get the Value the cashier has questionable entered */
        Float price = null;
        try {
            // For example, "12.5" parses to 12.5f. An empty field throws NumberFormatException,
            // which leaves price null and leads to the toast below.
            price = Float.valueOf(mPriceEt.getText().toString());
        } catch (NumberFormatException nex) {
            FileLogger.d(TAG, "VALUE == NULL");
        }
        if (price == null) {
            ToastCompat.makeText(getActivity(), R.string.txt_dlg_gutschein_input_price, Toast.LENGTH_SHORT).show();
            return false;
        }
        final Bundle args = new Bundle();
        args.putFloat(GUTSCHEIN_INPUT_ARGS_PRICE, price);
        // FREE_PRICE is true exactly when no price was preset through setPrice.
        args.putBoolean(GUTSCHEIN_INPUT_ARGS_FREE_PRICE, mPrice == null);
        args.putBoolean(GUTSCHEIN_INPUT_ARGS_LONGCLICK, mLongClick);
        args.putLong(GUTSCHEIN_INPUT_ARGS_PRODUCTID, mProductId);
        args.putLong(GUTSCHEIN_INPUT_ARGS_MODE, mSelectedItemId);
        args.putInt(GUTSCHEIN_INPUT_ARGS_PRODUCTTYPE, mType);

        CVoucherCheck cVoucher = null;

        // The held voucher takes the final price as mAmount, replacing any value that
        // mExtraListener stored there.
        if (!mVoucherDataList.isEmpty()) {
            /** only one voucher is allowed */
            cVoucher = mVoucherDataList.get(0);
            cVoucher.mAmount = price;
        } else {
            /** no voucher entered: create an entry holding only the price */
            cVoucher = new CVoucherCheck(null, null, false, 0, price, null, null, 0, -1);
        }
        // Without a voucher, a new CVoucherCheck carries only the price. Either way, the object is
        // sent as JSON under ARGS_INFO.
        Gson gson = new Gson();
        args.putString(GUTSCHEIN_INPUT_ARGS_INFO, gson.toJson(cVoucher));
        // Uses the static confirm listener, which must have been set through newInstance or
        // setOnDlgConfirmListener.
        GutscheinInputDialog.mOnDlgConfirmListener.onDlgConfirm(TAG, args);
        return true;
    }

    /**
     * Always returns true, so Cancel always dismisses after notifying the cancel listener and
     * hiding the keyboard.
     */
    private boolean negativeButtonClick() {
        GutscheinInputDialog.mOnDlgCancelListener.onDlgCancel(TAG);
        KeyboardHelper.toggleKeyboard(getActivity(), mPriceEt, false);
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        /** Option 1 (voucher generation) may be disabled by configuration */
        if (mDisableVoucherGeneration && id == 1) {
            // Re-checks option 0 and leaves mSelectedItemId unchanged, so the blocked click has no
            // effect beyond the toast.
            mSelectLv.setItemChecked(0, true);
            ToastCompat.makeText(getActivity(), R.string.txt_dlg_gutschein_option_not_allowed, Toast.LENGTH_SHORT).show();
            return;
        }
        // With an ArrayAdapter, id equals the row position, so 0 and 1 are the first two entries
        // of the option array.
        mSelectedItemId = id;
        if (id == 0) {
            /** Enable text field */
            mCodeEt.setEnabled(true);
            mScanBt.setEnabled(true);
            mCodeEt.requestFocus();
        } else if (id == 1) {
            /** Disable text field */
            mCodeEt.setEnabled(false);
            mScanBt.setEnabled(false);
            /** remove everything */
            for (int index = mVoucherDataList.size() - 1; index >= 0; index--) {
                mVoucherDataList.remove(index);
            }
            mVoucherList.removeAllViews();
        }
        KeyboardHelper.toggleKeyboard(getActivity(), mPriceEt, false);
    }


    /**
     * With this method we can close the dialog
     */
    @Override
    public void forceClose() {
        // Does the same as Cancel but dismisses directly, for callers that close the dialog
        // without its buttons.
        GutscheinInputDialog.mOnDlgCancelListener.onDlgCancel(TAG);
        KeyboardHelper.toggleKeyboard(getActivity(), mPriceEt, false);
        dismiss();
    }

    @Override
    public void onReceiveBroadcast(String broadcastAction, Bundle args) {
        FileLogger.d(TAG, "###########");
        // The barcode from the "barcode_scan_arg_data" extra goes through mExtraListener just like
        // a typed code. A broadcast without that extra is ignored.
        if ("com.velralor.pos.ipc.barcode_scan".equals(broadcastAction)) {
            FileLogger.d(TAG, "BARCODE_SCAN");
            String barcode = args.getString("barcode_scan_arg_data");
            if (barcode != null) {
                FileLogger.d(TAG, "barcode: " + barcode);
                mCodeEt.setText(barcode);
                mExtraListener.onEditorAction(mCodeEt, EditorInfo.IME_ACTION_DONE, null);
            }
        }
    }
}
