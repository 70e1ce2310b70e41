/*
 * Shows a voucher payment dialog at checkout. The cashier either enters an amount paid or, for
 * voucher types above 1, scans or types voucher codes; a background task looks each code up and
 * adds its amount to that value. Every change of the amount recomputes the difference to the price
 * and shows one of three things: a payment-type list for a shortfall, a second list for a surplus,
 * or neither when the difference is exactly zero. Confirming builds a result bundle. It goes to
 * the static confirm listener at once, or, for payment types above 100, only after a close-payment
 * broadcast reports success. Two cursor loaders fill the lists, and listeners registered on attach
 * feed external barcode scans and payment results back in.
 */
package com.velralor.pos.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.andreabaccega.widget.FormEditText;
import com.branovex.core.support.OUser;
import com.velralor.advancedasyncTtask.async.AdvancedAsyncTask;
import com.velralor.ipc_intern.LocalMessenger;
import com.velralor.loggerlib.FileLogger;
import com.velralor.pos.CloudSupporter;
import com.velralor.pos.R;
import com.velralor.pos.common.CVoucherCheck;
import com.velralor.pos.common.ConfigFile;
import com.velralor.pos.common.DecimalDigitsInputFilter;
import com.velralor.pos.common.KeyboardHelper;
import com.velralor.pos.common.OrientationLockHelper;
import com.velralor.pos.common.PreisRunden;
import com.velralor.pos.common.SunmiScanner;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.db.SimpleCursorLoader;
import com.velralor.pos.guihelper.MyFragmentActivityAuthentication;
import com.velralor.pos.guihelper.MyTagGroup;
import com.velralor.pos.guimenu.MyDialogFragment;
import com.velralor.pos.ipc.ClosePaymentData;
import com.velralor.pos.ipc.ClosePaymentDlgData;
import com.velralor.pos.ipc.POSService;
import com.velralor.pos.ipc.ShopCartDataItems;
import com.velralor.pos.taptargettutorials.TapTutorial;

import eu.elnerex.mapi.hardware.PaxService;
import eu.elnerex.mapi.hardware.interfaces.barcodeScanner.BarcodeScannerDelegate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

import me.drakeet.support.toast.ToastCompat;
import me.gujun.android.taggroup.TagGroup;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own loader callback for both payment lists, as item-click handler for both of them,
 * and as receiver for the two local broadcasts it registers in onAttach.
 */
public class GutscheinDialog extends MyDialogFragment implements
        LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener, LocalMessenger.OnReceiveBroadcastListener {

    public final static String GUTSCHEIN_ADDITIONAL_ARGS = "gutschein_additional_args";
    public static final String GUTSCHEIN_ARGS_DIFF = "args_diff";
    public static final String GUTSCHEIN_ARGS_VALUE = "args_value";
    public static final String GUTSCHEIN_ARGS_EXTRA = "args_extra";
    public static final String GUTSCHEIN_ARGS_BEZAHLART_ID = "args_item_id";
    public static final String GUTSCHEIN_ARGS_VOUCHER_LIST = "args_voucher_list";
    public static final String GUTSCHEIN_PAYMENT_PROVIDER_DATA = "args_payment_provider_data";
    public static final String GUTSCHEIN_ARGS_PREIS = "args_preis";
    public static final String TAG = "GutscheinDialog";
    /**
     * Maps the ba_name column of the payment-type cursors onto the single text view of each row;
     * both adapters share this mapping.
     */
    private static final String[] mBezahlartFrom = {"ba_name"};
    private static final int[] mBezahlartTo = {R.id.text1};
    /**
     * Loader ids go to the activity's shared LoaderManager in restartLoader, so they must not
     * collide with loaders other screens of the same activity use.
     */
    private static final int LOADER_BEZAHLART_ID = 200;
    private static final int LOADER_RESTBETRAG_ID = 201;
    /**
     * Both listeners are static, so the last newInstance or setter call replaces them for every
     * instance of this dialog.
     */
    private static GutscheinDialog.OnDlgConfirmListener mOnDlgConfirmListener;
    private static GutscheinDialog.OnDlgCancelListener mOnDlgCancelListener;
    /**
     * Total to be covered; shown in the title and subtracted from the entered value to get mDiff.
     */
    private float mPrice;
    /**
     * Row id of the chosen list entry, or a marker: -1 means nothing chosen, -3 and -2 come from
     * the default surplus option or from an exact match. A value of -3 makes the confirm bundle
     * report a difference of 0.
     */
    private long mSelectedItemId = -1;
    /**
     * Entered value minus mPrice; negative is a shortfall, positive a surplus. It is saved across
     * recreation under the key DIFF.
     */
    private float mDiff;
    /**
     * Last value parsed from the amount field; keeps its previous number while the field holds
     * unparsable text.
     */
    private float mValue;
    private Bundle mBundle;
    private SimpleCursorAdapter mRestbetragAdapter;
    private SimpleCursorAdapter mBezahlartAdapter;
    private ListView mRestbetragLv;
    private ListView mBezahlartLv;
    private TextView mRestbetragTv;
    private TextView mRestbetragLabelTv;
    private FormEditText mValueEt;
    private FormEditText mExtraEt;
    private Datenbankzugriff mDB;
    private MyTagGroup mVoucherList;
    private Bundle mAdditionalArgs;
    private String mJson;
    /**
     * Read from the optional JSON. 1 means the value is typed and the extra field is free text.
     * Above 1, voucher codes are looked up. 2 and 3 or more lock the amount field, and 3 or more
     * allow only one voucher.
     */
    private int mVoucherType = 1;
    /**
     * Config option for a surplus: 0 leaves the surplus list unchecked, while 1 and 2 preselect
     * its first or second row.
     */
    private int mDefaultVoucherOptionPositive;
    /**
     * Vouchers accepted so far, in the same order their tags were appended; each amount is already
     * included in the value field.
     */
    private ArrayList<CVoucherCheck> mVoucherDataList = new ArrayList<>();
    private SurfaceView mPaxBarcodeView;
    private PaxService mPaxService;
    private SunmiScanner mScanner;
    /**
     * When set, onDetach keeps the close-payment listener registered once, then resets the flag.
     */
    private boolean mOmmittingRemoveListener = false;
    /**
     * Cart items and discount id, passed to the database when building the item list for an
     * external payment connector.
     */
    private HashSet mItemList;
    private long mDiscountId;

    //setter
    public void setPrice(float price) {
        this.mPrice = price;
    }

    //work around
    public void setOmmittingRemoveListener(boolean ommittingRemoveListener) {
        // Only affects the next onDetach, which clears the flag again.
        this.mOmmittingRemoveListener = ommittingRemoveListener;
    }

    public void setItems(HashSet itemList, long discountId) {
        this.mItemList = itemList;
        this.mDiscountId = discountId;
    }

    public void setJson(String json) {
        this.mJson = json;
    }

    public static GutscheinDialog newInstance(GutscheinDialog.OnDlgConfirmListener confirmListener, GutscheinDialog.OnDlgCancelListener cancelListener) {
        // The listeners are stored statically before the instance is returned, so they outlive any
        // recreation of the fragment itself.
        GutscheinDialog f = new GutscheinDialog();
        mOnDlgConfirmListener = confirmListener;
        mOnDlgCancelListener = cancelListener;
        return f;
    }

    public void onDestroyView() {
        try {
            // Detaching adapters and click listeners lets the views release their cursors and
            // their reference back to this fragment.
            if (mRestbetragLv != null) {
                mRestbetragLv.setAdapter(null);
                mRestbetragLv.setOnItemClickListener(null);
                mRestbetragLv = null;
            }

            if (mBezahlartLv != null) {
                mBezahlartLv.setAdapter(null);
                mBezahlartLv.setOnItemClickListener(null);
                mBezahlartLv = null;
            }

            // The shared catch also absorbs the case where no PAX service was created, which
            // happens on any device other than the two PAX models.
            mPaxService.stopScanBarcode();
        } catch (Exception ignore) {
        }

        super.onDestroyView();
    }

    @Override
    public void onStop() {
        FileLogger.d(TAG, "onStop()");
        // The cast fails quietly when the host is not an authentication activity; the running flag
        // then simply stays untouched.
        try {
            ((MyFragmentActivityAuthentication) getActivity()).setDlgRunning(false);
        } catch (Exception ignore) {
        }
        super.onStop();
        OrientationLockHelper.doOrientationLock(getActivity(), false);
    }

    @Override
    public void onStart() {
        FileLogger.d(TAG, "onStart()");
        try {
            ((MyFragmentActivityAuthentication) getActivity()).setDlgRunning(true);
        } catch (Exception ignore) {
        }
        try {
            // super.onStart shows the AlertDialog, and only after that do getButton calls return
            // the button views used below.
            super.onStart();

            final Dialog dlg = getDialog();
            // The builder was given null button listeners. Replacing the click handlers here keeps
            // the dialog from closing automatically, so it closes only when the handler returns
            // true.
            Button positiveButton = ((AlertDialog) getDialog()).getButton(Dialog.BUTTON_POSITIVE);
            Button negativeButton = ((AlertDialog) getDialog()).getButton(Dialog.BUTTON_NEGATIVE);

            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // positiveButtonClick returns false both on validation errors and while
                    // waiting for an external payment; in both cases the dialog stays open.
                    if (positiveButtonClick()) {
                        dlg.dismiss();
                    }
                }
            });

            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (negativeButtonClick()) {
                        dlg.dismiss();
                    }
                }
            });

            // Orientation is locked while shown and released in onStop, so rotation cannot rebuild
            // the dialog mid-entry.
            OrientationLockHelper.doOrientationLock(getActivity(), true);
            TapTutorial.showTutorialVoucherDlg(dlg, mValueEt, mExtraEt, mRestbetragLabelTv);
        } catch (Exception e) {
            FileLogger.e(TAG, e);
        }
    }

    public void setAdditionalArgs(Bundle bundle) {
        this.mAdditionalArgs = bundle;
    }

    public void setOnDlgConfirmListener(GutscheinDialog.OnDlgConfirmListener listener) {
        mOnDlgConfirmListener = listener;
    }

    public void setOnDlgCancelListener(GutscheinDialog.OnDlgCancelListener listener) {
        mOnDlgCancelListener = listener;
    }

    @Override
    public void onAttach(Context context) {
        FileLogger.d(TAG, "onAttach()");
        final Context mCtx = context.getApplicationContext();
        // The application context is used so the registration is not bound to the activity;
        // onDetach removes it again with the same context and event names.
        LocalMessenger.getInstance().setListener(mCtx, "com.velralor.pos.ipc.close_payment", this);
        LocalMessenger.getInstance().setListener(mCtx, "com.velralor.pos.ipc.barcode_scan", this);
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        FileLogger.d(TAG, "onDetach()");
        final Context mCtx = getActivity().getApplicationContext();
        // The close-payment listener is normally removed, but with the flag set it survives this
        // detach so a payment result can still arrive afterwards.
        if (!mOmmittingRemoveListener) {
            LocalMessenger.getInstance().removeListener(mCtx, "com.velralor.pos.ipc.close_payment");
        } else {
            FileLogger.d(TAG, "Payment Listener Workaroud => ommitting removing listener");
        }
        mOmmittingRemoveListener = false;
        LocalMessenger.getInstance().removeListener(mCtx, "com.velralor.pos.ipc.barcode_scan");
        super.onDetach();
    }

    /**
     * Applies a server lookup result. A missing or unknown voucher, or one whose mDate is set
     * (already used), only shows a toast. Otherwise the from and until dates are checked, and an
     * accepted voucher adds its amount, a tag and a list entry. It returns true only when a date
     * check rejects the voucher.
     */
    private boolean checkVoucher(CVoucherCheck cdV, String code, String[] tags) {
        if (cdV != null) {
            if (cdV.mEntryExists) {
                // A voucher with a null amount passes the existence check but changes nothing and
                // shows no message.
                if (cdV.mDate == null) {
                    if (cdV.mAmount != null) {
                        if (cdV.mFrom != null) {
                            // Dates parse as midnight at the start of the given day, so a from
                            // date of today is not after now and passes. An until date of today is
                            // already before the current time and is rejected. A parse failure is
                            // logged and the check is skipped.
                            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
                            try {
                                Date date = sdf.parse(cdV.mFrom);
                                if (date.after(new Date())) {
                                    String msg = getActivity().getText(R.string.txt_dlg_gutschein_from_nok) + " " + cdV.mFrom;
                                    ToastCompat.makeText(getActivity(), msg,
                                            Toast.LENGTH_LONG).show();
                                    return true;
                                }
                            } catch (ParseException e) {
                                FileLogger.e(TAG, e);
                            }
                        }
                        if (cdV.mUntil != null) {
                            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
                            try {
                                Date date = sdf.parse(cdV.mUntil);
                                if (date.before(new Date())) {
                                    String msg = getActivity().getText(R.string.txt_dlg_gutschein_until_nok) + " " + cdV.mUntil;
                                    ToastCompat.makeText(getActivity(), msg,
                                            Toast.LENGTH_LONG).show();
                                    return true;
                                }
                            } catch (ParseException e) {
                                FileLogger.e(TAG, e);
                            }
                        }

                        // An empty or unparsable field counts as 0. Example: the field holds 5 and
                        // the voucher is worth 20, so 25 is written back. Writing the field runs
                        // mTextWatcher, which recomputes mDiff and the lists.
                        float vWert = 0f;
                        try {
                            vWert = Float.valueOf(mValueEt.getText().toString());
                        } catch (Exception ignore) {
                        }
                        vWert += cdV.mAmount;
                        mValueEt.setText(PreisRunden.PRundenSimple(vWert));

                        // The tag array is the snapshot taken when the code was submitted,
                        // extended by one entry of the code followed by its formatted amount in
                        // parentheses; setTags replaces the whole tag group with it.
                        tags = Arrays.copyOf(tags, tags.length + 1);
                        String v = code + " (" + PreisRunden.PRunden(cdV.mAmount) + ")";
                        tags[tags.length - 1] = v;
                        mVoucherList.setTags(tags);

                        // The onDelete handler relies on this list to find the amount to subtract
                        // when a tag is removed.
                        mVoucherDataList.add(cdV);
                    }
                } else {
                    String msg = getActivity().getText(R.string.txt_dlg_gutschein_used) + " " + cdV.mDate;
                    ToastCompat.makeText(getActivity(), msg,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                ToastCompat.makeText(getActivity(), getActivity().getText(R.string.txt_dlg_gutschein_unknown), Toast.LENGTH_LONG).show();
            }
        } else {
            ToastCompat.makeText(getActivity(), getActivity().getText(R.string.txt_dlg_gutschein_unknown), Toast.LENGTH_LONG).show();
        }

        return false;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FileLogger.d(TAG, "onCreateDialog()");

        // The fragment's non-cancelable flag controls the dialog, so back and outside taps do not
        // close it; only the buttons, forceClose or a payment result do.
        setCancelable(false);

        final FragmentActivity act = getActivity();

        mDB = Datenbankzugriff.getInstance(act.getApplicationContext());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.dialog_gutschein, null);
        mRestbetragLv = (ListView) v.findViewById(R.id.dlg_gutschein_restbetrag_list);
        mBezahlartLv = (ListView) v.findViewById(R.id.dlg_gutschein_bezahlart_list);
        mValueEt = (FormEditText) v.findViewById(R.id.dlg_gutschein_wert);
        mExtraEt = (FormEditText) v.findViewById(R.id.dlg_gutschein_extra);
        // The watcher is attached before any text is restored below, so restoring saved state also
        // recomputes the difference.
        mValueEt.addTextChangedListener(mTextWatcher);
        mValueEt.setFilters(new InputFilter[]{new DecimalDigitsInputFilter()});
        mRestbetragTv = (TextView) v.findViewById(R.id.dlg_gutschein_restbetrag_value);
        mRestbetragLabelTv = (TextView) v.findViewById(R.id.dlg_gutschein_restbetrag_txt);
        mVoucherList = (MyTagGroup) v.findViewById(R.id.dlg_gutschein_liste);
        final ImageButton scanButton = v.findViewById(R.id.dlg_bt_scan);

        // Read once per dialog creation; later config changes only apply to the next dialog.
        mDefaultVoucherOptionPositive = ConfigFile.getInstance(act).getIntValue("defaultVoucherOptionPositive");

        mVoucherList.setOnTagChangeListener(new TagGroup.OnTagChangeListener() {
            @Override
            public void onAppend(TagGroup tagGroup, String s) {
                FileLogger.d(TAG, "Add Voucher: " + s);
            }

            @Override
            public void onDelete(TagGroup tagGroup, String s) {
                FileLogger.d(TAG, "Delete Voucher: " + s);
                // Matches the removed tag text against each stored code by substring. The first
                // voucher whose code appears in the tag is removed, and its amount is subtracted
                // from the field.
                for (int i = 0; i < mVoucherDataList.size(); i++) {
                    CVoucherCheck v = mVoucherDataList.get(i);
                    if (s.contains(v.mCode)) {
                        mVoucherDataList.remove(i);

                        float vWert = 0f;
                        try {
                            vWert = Float.valueOf(mValueEt.getText().toString());
                        } catch (Exception ignore) {
                        }
                        // Subtracting through setText runs mTextWatcher again, which may switch
                        // the view back to the shortfall list.
                        vWert -= v.mAmount;
                        mValueEt.setText(PreisRunden.PRundenSimple(vWert));

                        break;
                    }
                }
            }
        });

        mExtraEt.setOnEditorActionListener(mExtraListener);

        mBezahlartAdapter = new SimpleCursorAdapter(act, R.layout.dialog_bezahlen_storno_printer_items, null,
                mBezahlartFrom, mBezahlartTo, 0);

        mRestbetragAdapter = new SimpleCursorAdapter(act, R.layout.dialog_bezahlen_storno_printer_items, null,
                mBezahlartFrom, mBezahlartTo, 0);

        // An absent or empty JSON, a parse error or a missing voucherType key all leave the
        // default type 1.
        if (mJson != null && mJson.length() > 0) {
            try {
                final JSONObject json = new JSONObject(mJson);
                mVoucherType = json.getInt("voucherType");
            } catch (JSONException e) {
                FileLogger.e(TAG, e);
            }
        }

        // Types 2 and 3 or more make the amount field read-only, so there the value comes only
        // from accepted vouchers.
        if (mVoucherType == 2
                || mVoucherType >= 3) {
            mValueEt.setEnabled(false);
        } else {
            mValueEt.setEnabled(true);
        }

        mBezahlartLv.setAdapter(mBezahlartAdapter);
        mBezahlartLv.setOnItemClickListener(this);
        mRestbetragLv.setAdapter(mRestbetragAdapter);
        mRestbetragLv.setOnItemClickListener(this);

        // Restores the entered value as saved difference plus price. Example: a saved DIFF of -2
        // and a price of 10 put 8.0 into the field.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("DIFF")) {
                mDiff = savedInstanceState.getFloat("DIFF", 0f);
                mValueEt.setText(String.valueOf(mDiff + mPrice));
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(act, R.style.MyAlertDialogTheme);

        builder.setTitle(getText(R.string.txt_srv_gutschein_dlg_titel) + ": " + PreisRunden.PRunden(mPrice));

        builder.setCancelable(true);

        builder.setView(v);
        // Null listeners here are replaced in onStart by handlers that decide themselves whether
        // to dismiss.
        builder.setPositiveButton(R.string.txt_srv_gutschein_dlg_ok,
                null);

        builder.setNegativeButton(R.string.txt_srv_gutschein_dlg_cancel,
                null);

        // Voucher types above 1 show the tag list and put focus on the code field. Type 1 hides
        // the tags and the scan button and focuses the amount.
        if (mVoucherType > 1) {
            mVoucherList.setVisibility(View.VISIBLE);
            mValueEt.setHint(R.string.txt_srv_gutschein_dlg_hint_wert_total);

            mExtraEt.requestFocus();

            // Devices with a Sunmi scanner get a scan button whose result is treated like a code
            // confirmed with Done in the extra field.
            if (SunmiScanner.hasScanner(getActivity())) {
                mScanner = new SunmiScanner(this, new SunmiScanner.OnScanListener() {
                    @Override
                    public void onScanListener(String code) {
                        mExtraEt.setText(code);
                        // Calling the editor listener directly with IME_ACTION_DONE and a null
                        // event runs the same lookup path as a typed code.
                        mExtraListener.onEditorAction(mExtraEt, EditorInfo.IME_ACTION_DONE, null);
                    }
                });

                scanButton.setVisibility(View.VISIBLE);
                scanButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mScanner.sunmiScan();
                    }
                });
            } else if (Build.MODEL.contains("A920") || Build.MODEL.contains("A960")) {
                mPaxService = new PaxService();
                mPaxBarcodeView = v.findViewById(R.id.dlg_gutschein_barcode_view);
                mPaxBarcodeView.setVisibility(View.GONE);

                final BarcodeScannerDelegate barcodeScannerDelegate = new BarcodeScannerDelegate() {
                    @Override
                    public void onSuccess(final String barcodeScannerResult) {
                        // Scanner callbacks may arrive off the main thread, so all view changes
                        // are posted to the UI thread.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mPaxBarcodeView.setVisibility(View.GONE);
                                mExtraEt.setText(barcodeScannerResult);
                                mExtraListener.onEditorAction(mExtraEt, EditorInfo.IME_ACTION_DONE, null);
                            }
                        });
                    }

                    @Override
                    public void onError(eu.elnerex.mapi.core.api.response.result.Error error) {
                        FileLogger.d(TAG, "error: " + error.mapiError().description());
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mPaxBarcodeView.setVisibility(View.GONE);
                                mPaxService.stopScanBarcode();
                            }
                        });
                    }
                };

                scanButton.setVisibility(View.VISIBLE);
                scanButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The preview must be visible before scanBarcode starts, because the
                        // service draws into that SurfaceView.
                        mPaxBarcodeView.setVisibility(View.VISIBLE);
                        mPaxService.scanBarcode(mPaxBarcodeView, barcodeScannerDelegate, getActivity());
                    }
                });
            } else {
                scanButton.setVisibility(View.GONE);
            }
        } else {
            mVoucherList.setVisibility(View.GONE);
            mValueEt.requestFocus();
            scanButton.setVisibility(View.GONE);
        }

        // Both lists start loading right away; the watcher later only swaps adapters and
        // visibility, not the data.
        restartLoader(LOADER_BEZAHLART_ID, null);
        restartLoader(LOADER_RESTBETRAG_ID, null);

        KeyboardHelper.toggleKeyboard(act, mValueEt, true);

        return builder.create();
    }

    private boolean positiveButtonClick() {
        // -1 means no row was clicked and no default or exact-match marker was set by the watcher.
        if (mSelectedItemId == -1) {
            ToastCompat.makeText(getActivity(), R.string.txt_dlg_gutschein_noselection_toast, Toast.LENGTH_SHORT).show();
            return false;
        }

        // For voucher types, at least one voucher tag is required even when an amount is shown.
        if (mVoucherType > 1 && mVoucherList.getTags().length == 0) {
            ToastCompat.makeText(getActivity(), R.string.txt_dlg_gutschein_empty, Toast.LENGTH_SHORT).show();
            return false;
        }

        mBundle = new Bundle();
        // confirmation follows when the payment connector reports back
        boolean waitForPayment = false;

        // -3 (exact amount, or default surplus option 1) reports a difference of 0; every other
        // choice reports the real mDiff.
        if (mSelectedItemId == -3) {
            mBundle.putFloat(GUTSCHEIN_ARGS_DIFF, 0);
        } else {
            mBundle.putFloat(GUTSCHEIN_ARGS_DIFF, mDiff);

            // The payment type of the chosen row decides whether an external connector is
            // involved.
            int ba_typ = mDB.getBezahlartType(mSelectedItemId);

            // Types above 100 hand the absolute difference to a payment connector. Example: a
            // price of 10 and a value of 8 give mDiff -2, so 2 is sent for collection.
            if (ba_typ > 100) {
                ArrayList<ShopCartDataItems> items = mDB.getBestellungenTmpItems(mItemList, mDiscountId);
                ClosePaymentDlgData d1 = new ClosePaymentDlgData(mSelectedItemId,
                        Math.abs(mDiff), ba_typ, 0L, 0f, 0, 0f, false, null, items);
                // The call returns true on error; the dialog then stays open with a toast and no
                // bundle is delivered.
                boolean error = POSService.callClosePaymentDlgListener(getActivity(), d1);

                if (error) {
                    ToastCompat.makeText(getActivity(), R.string.txt_dlg_Bezahlung_payment_connector_error_Toast, Toast.LENGTH_LONG).show();
                    return false;
                }
                // mBundle is kept in the field so onReceiveBroadcast can add provider data and tip
                // to it when the connector reports back.
                waitForPayment = true;
            }
        }

        mBundle.putFloat(GUTSCHEIN_ARGS_VALUE, mValue);
        mBundle.putLong(GUTSCHEIN_ARGS_BEZAHLART_ID, mSelectedItemId);
        mBundle.putBundle(GUTSCHEIN_ADDITIONAL_ARGS, mAdditionalArgs);

        // Voucher types deliver the list of accepted vouchers; type 1 delivers the non-empty free
        // text from the extra field instead.
        if(mVoucherType > 1) {
            mBundle.putParcelableArrayList(GUTSCHEIN_ARGS_VOUCHER_LIST, mVoucherDataList);
        } else {
            String e = mExtraEt.getText().toString();
            if (e != null && e.length() > 0) {
                mBundle.putString(GUTSCHEIN_ARGS_EXTRA, e);
            }
        }

        if (!waitForPayment) {
            mOnDlgConfirmListener.onDlgConfirm(TAG, mBundle);
            KeyboardHelper.toggleKeyboard(getActivity(), mValueEt, false);
            return true;
        } else {
            // Returning false keeps the dialog open; the close-payment broadcast confirms and
            // dismisses it later.
            return false;
        }
    }

    private boolean negativeButtonClick() {
        // Always dismisses, with no check of entered data.
        mOnDlgCancelListener.onDlgCancel(TAG);
        KeyboardHelper.toggleKeyboard(getActivity(), mValueEt, false);
        return true;
    }

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs on every edit. It parses the field, stores the value, and compares the old and
            // new difference to decide whether the lists need switching; unparsable text only
            // blanks the difference label.
            Float v;

            try {
                v = Float.valueOf(s.toString());
            } catch (NumberFormatException e) {
                FileLogger.d(TAG, "VALUE == NULL");
                v = null;
            }

            if (v != null) {
                mValue = v;
                // These flags compare the previous difference with the new one, so adapters and
                // selection are reset only when the sign changes or the difference passes through
                // zero.
                boolean wasdiffpositiv = false;
                if (mDiff >= 0) {
                    wasdiffpositiv = true;
                }
                boolean wasdiffzero = false;
                if (mDiff == 0) {
                    wasdiffzero = true;
                }
                // Example: a price of 10 and input 12 give mDiff 2 (surplus); input 8 gives -2
                // (shortfall); input 10 gives 0.
                mDiff = v - mPrice;
                boolean isdiffzero = false;
                if (mDiff == 0) {
                    isdiffzero = true;
                }

                if (mDiff > 0) {
                    // A surplus after a shortfall or after zero switches to the surplus list;
                    // growing an existing surplus keeps the cashier's current choice.
                    if (!wasdiffpositiv || wasdiffzero || isdiffzero) {
                        mRestbetragLv.setAdapter(mRestbetragAdapter);
                        mRestbetragTv.setTextColor(getResources().getColor(R.color.textfarbe_gruen));
                        // Option 0 clears the selection, so the cashier must pick a row. Options 1
                        // and 2 check the first or second row and set the markers -3 or -2; any
                        // other value leaves the previous selection.
                        if (mDefaultVoucherOptionPositive == 0) {
                            mRestbetragLv.clearChoices();
                            mSelectedItemId = -1;
                        } else {
                            switch (mDefaultVoucherOptionPositive) {
                                case 1:
                                    mSelectedItemId = -3;
                                    mRestbetragLv.setItemChecked(mDefaultVoucherOptionPositive - 1, true);
                                    KeyboardHelper.toggleKeyboard(getActivity(), mValueEt, false);
                                    break;
                                case 2:
                                    mSelectedItemId = -2;
                                    mRestbetragLv.setItemChecked(mDefaultVoucherOptionPositive - 1, true);
                                    KeyboardHelper.toggleKeyboard(getActivity(), mValueEt, false);
                                    break;
                            }
                        }
                        mBezahlartLv.setVisibility(View.GONE);
                        mRestbetragLv.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Exact payment hides both lists and selects -3, so confirming needs no list
                    // choice.
                    if (isdiffzero) {
                        mBezahlartLv.setAdapter(null);
                        mBezahlartLv.clearChoices();
                        mRestbetragTv.setTextColor(getResources().getColor(R.color.textfarbe_gruen));
                        mSelectedItemId = -3;
                        mRestbetragLv.setVisibility(View.GONE);
                        mBezahlartLv.setVisibility(View.GONE);
                    } else {
                        // A shortfall after a surplus or zero shows the payment-type list in red
                        // and clears the selection; deepening an existing shortfall keeps the
                        // chosen row.
                        if (wasdiffpositiv || wasdiffzero || isdiffzero) {
                            mBezahlartLv.setAdapter(mBezahlartAdapter);
                            mRestbetragTv.setTextColor(getResources().getColor(R.color.rot));
                            mBezahlartLv.clearChoices();
                            mSelectedItemId = -1;
                            mRestbetragLv.setVisibility(View.GONE);
                            mBezahlartLv.setVisibility(View.VISIBLE);
                        }
                    }
                }

                // Always shows the current difference, even when the list layout did not change.
                mRestbetragTv.setText(PreisRunden.PRunden(mDiff));

                if (isdiffzero) {
                    mRestbetragTv.setTextColor(getResources().getColor(R.color.textfarbe_gruen));
                }
            } else {
                mRestbetragTv.setText("");
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    TextView.OnEditorActionListener mExtraListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            // Type 1 uses the extra field as free text, so returning false lets Enter or Done
            // behave normally.
            if (mVoucherType == 1) {
                return false;
            }

            // Reacts either to a hardware Enter key event or to the Done action, which the
            // scanners and broadcasts simulate with a null event.
            if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
                String code = mExtraEt.getText().toString();

                if (code.length() > 0) {
                    FileLogger.d(TAG, "Voucher code: " + code);

                    // Types 3 and above accept a single voucher only; the field keeps the code
                    // after this toast.
                    if ((mVoucherType >= 3
                            && mVoucherDataList.size() >= 1)) {
                        ToastCompat.makeText(getActivity(), R.string.txt_dlg_gutschein_multiple_error, Toast.LENGTH_SHORT).show();
                        return false;
                    }

                    // Once one voucher already covers the price (difference zero or above), no
                    // further voucher is accepted.
                    if (mVoucherDataList.size() >= 1 && mDiff >= 0) {
                        ToastCompat.makeText(getActivity(), R.string.txt_dlg_gutschein_multiple, Toast.LENGTH_SHORT).show();
                        return false;
                    }

                    // Type 3 keeps only the text after the first check/ marker, or else after
                    // code=; example x/check/ABC123 becomes ABC123. Text with neither marker is
                    // used unchanged.
                    if (mVoucherType == 3) {
                        final String findCheck = "check/";
                        int idx = code.indexOf(findCheck);
                        if (idx != -1) {
                            code = code.substring(idx + findCheck.length(), code.length());
                            FileLogger.d(TAG, "Voucher code (parsed 1): " + code);
                        } else {
                            final String findCode = "code=";
                            idx = code.indexOf(findCode);
                            if (idx != -1) {
                                code = code.substring(idx + findCode.length(), code.length());
                                FileLogger.d(TAG, "Voucher code (parsed 2): " + code);
                            }
                        }
                    }

                    // Duplicate check compares the parsed code exactly against codes already
                    // accepted in this dialog.
                    boolean mLocalEntryExists = false;

                    for (CVoucherCheck voucher : mVoucherDataList) {
                        if (voucher.mCode.equals(code)) {
                            mLocalEntryExists = true;
                        }
                    }

                    // Snapshot of the current tags handed to the task; checkVoucher appends the
                    // new tag to this array when the lookup returns.
                    String[] tags = mVoucherList.getTags();

                    if (!mLocalEntryExists) {
                        final Context mCtx = getActivity().getApplicationContext();
                        final OUser user = OUser.current(mCtx);
                        // Lookups need a data connection. When offline the code stays in the field
                        // and the listener returns false.
                        if(CloudSupporter.readDataConnectionState(mCtx, user)) {
                            VoucherTask voucherTask = new VoucherTask(mCtx, code, tags, mVoucherType);
                            voucherTask.execute();
                        } else {
                            ToastCompat.makeText(getActivity(), R.string.txt_dlg_gutschein_offline, Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    } else {
                        ToastCompat.makeText(getActivity(), R.string.txt_dlg_gutschein_duplicate, Toast.LENGTH_SHORT).show();
                    }
                    // The field is cleared as soon as the lookup starts or a duplicate is
                    // reported; the result arrives asynchronously through VoucherTask.
                    mExtraEt.setText("");
                    return true;
                }
            }

            return false;
        }
    };

    public void onSaveInstanceState(Bundle outState) {
        FileLogger.d(TAG, "onSaveInstanceState()");
        try {
            // Only the difference is saved; onCreateDialog rebuilds the field text from it plus
            // mPrice.
            outState.putFloat("DIFF", mDiff);
        } catch (Exception e) {
            FileLogger.e(TAG, e);
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * Looks up one voucher code off the main thread while a non-cancelable progress dialog blocks
     * input, then passes the result, possibly null, to checkVoucher.
     */
    class VoucherTask extends AdvancedAsyncTask<Void, Void, CVoucherCheck> {

        private Context mCtx;
        private String mCode;
        private String[] mTags;
        private ProgressDialog progressDialog;
        private int mType;

        @Override
        protected void onBackgroundError(Exception e) {
            FileLogger.d(TAG, "onBackgroundError", e);
        }

        public VoucherTask(Context ctx, String code, String[] tags, int type) {
            this.mCtx = ctx;
            this.mCode = code;
            this.mTags = tags;
            this.mType = type;
        }

        @Override
        protected void onPreExecute() {
            // The progress dialog belongs to the current activity, and onPostExecute dismisses it
            // before applying the result.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.txt_dlg_gutschein_check_server));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected CVoucherCheck doInBackground(Void aVoid) {
            CVoucherCheck cdV = null;

            // A null server answer leaves cdV null, which checkVoucher reports as an unknown
            // voucher.
            CloudSupporter.VoucerData vd = Datenbankzugriff.getVoucher(mCtx, mCode, mType);
            if (vd != null) {
                cdV = Datenbankzugriff.transformVoucherDataFromServer(vd, mCode, mType);

                // A locally stored record for the same code is consulted only for its id.
                CVoucherCheck cdV2 = Datenbankzugriff.checkVoucher(mCode, mType);

                if (cdV2 != null) {
                    // The local id is copied only when both records carry the same server id,
                    // tying the server voucher to the existing local row.
                    if (cdV2.mServerId == vd.mServerId) {
                        cdV.mId = cdV2.mId;
                    }
                }
            }

            return cdV;
        }

        @Override
        protected void onPostExecute(CVoucherCheck cdV) {
            // Dismissed before checkVoucher so the voucher toasts are visible.
            progressDialog.dismiss();

            checkVoucher(cdV, mCode, mTags);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The id is the row id from the cursor behind either list, so it selects the payment type
        // for confirming; keyboard is hidden once a choice is made.
        mSelectedItemId = id;
        KeyboardHelper.toggleKeyboard(getActivity(), mValueEt, false);
    }

    /**
     * Callback method from {@link LoaderManager.LoaderCallbacks}
     * indicating that a new Loader should be instantiated *
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // An unknown id, or an exception while building, returns null.
        Loader<Cursor> loader = null;

        try {
            FileLogger.d(TAG, "onCreateLoader: " + String.valueOf(id));
            switch (id) {
                case LOADER_BEZAHLART_ID:
                    loader = new SimpleCursorLoader(getActivity(), Datenbankzugriff.CONTENT_URI_BEZAHLART) {
                        @Override
                        public Cursor loadCursor() {
                            return mDB.getBezahlartNoDebitorNoGutschein();
                        }
                    };
                    break;
                case LOADER_RESTBETRAG_ID:
                    loader = new SimpleCursorLoader(getActivity(), Datenbankzugriff.CONTENT_URI_BEZAHLART) {
                        @Override
                        public Cursor loadCursor() {
                            return mDB.getBezahlartBar();
                        }
                    };
                    break;
                default:
                    // An invalid id
            }
        } catch (Exception e) {
            FileLogger.e(TAG, e);
        }

        return loader;
    }

    /**
     * Callback method from {@link LoaderManager.LoaderCallbacks}
     * indicating that the previously created Loader has finished its load.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        try {
            // Each finished cursor goes to the adapter of the list whose loader produced it;
            // swapCursor leaves closing the old cursor to the loader.
            int loaderID = loader.getId();
            FileLogger.d(TAG, "onLoadFinished: " + String.valueOf(loaderID));
            switch (loaderID) {
                case LOADER_BEZAHLART_ID:
                    mBezahlartAdapter.swapCursor(cursor);
                    break;
                case LOADER_RESTBETRAG_ID:
                    mRestbetragAdapter.swapCursor(cursor);
                    break;
                default:
                    // An invalid id
            }
        } catch (Exception e) {
            FileLogger.e(TAG, e);
        }
    }

    /**
     * Callback method from {@link LoaderManager.LoaderCallbacks}
     * indicating that the Loader is being reset and the adapter's data should then be removed.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        try {
            int loaderID = loader.getId();
            FileLogger.d(TAG, "onLoaderReset: " + String.valueOf(loaderID));
            switch (loaderID) {
                case LOADER_BEZAHLART_ID:
                    // Null checks allow a reset arriving before the adapters exist.
                    if (mBezahlartAdapter != null) {
                        mBezahlartAdapter.swapCursor(null);
                    }
                    break;
                case LOADER_RESTBETRAG_ID:
                    if (mRestbetragAdapter != null) {
                        mRestbetragAdapter.swapCursor(null);
                    }
                    break;
                default:
                    // An invalid id
            }
        } catch (Exception e) {
            FileLogger.e(TAG, e);
        }
    }

    /**
     * Helper to restart a loader
     *
     * @param loaderID The loader ID
     * @param args     The loader arguments
     */
    private void restartLoader(int loaderID, Bundle args) {
        FragmentActivity act = getActivity();
        // Uses the activity's LoaderManager, so a loader from an earlier instance of this dialog
        // may still exist and is then restarted rather than created again.
        Loader<Cursor> loader = act.getSupportLoaderManager().getLoader(loaderID);
        // A missing or reset loader is created with initLoader; a live one is restarted so it
        // reloads with this fragment as callback.
        if (loader == null || loader.isReset()) {
            FileLogger.d(TAG, "init Loader, loaderId: " + loaderID);
            act.getSupportLoaderManager().initLoader(loaderID, args, this);
        } else {
            FileLogger.d(TAG, "restart Loader, loaderId: " + loaderID);
            act.getSupportLoaderManager().restartLoader(loaderID, args, this);
        }
    }

    @Override
    public void forceClose() {
        // Closes from outside the dialog and notifies the cancel listener first, as the cancel
        // button does.
        mOnDlgCancelListener.onDlgCancel(TAG);
        KeyboardHelper.toggleKeyboard(getActivity(), mValueEt, false);
        dismiss();
    }

    @Override
    public void onReceiveBroadcast(String eventName, final Bundle arguments) {
        if ("com.velralor.pos.ipc.close_payment".equals(eventName)) {
            FileLogger.d(TAG, "CLOSE_PAYMENT");
            // Only a successful result that carries data confirms the dialog; a failure leaves it
            // open so the cashier can cancel or retry.
            final boolean successfull = arguments.getBoolean("close_payment_arg_successfull");
            final ClosePaymentData data = arguments.getParcelable("close_payment_arg_data");
            if (successfull && data != null) {
                // The broadcast may arrive off the main thread, while the listener call and
                // dismiss touch the UI.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String paymentProviderData = data.getPaymentProviderData();
                        // mBundle was built by positiveButtonClick before the connector was
                        // called; the provider data and tip are added to it here.
                        mBundle.putString(GUTSCHEIN_PAYMENT_PROVIDER_DATA, paymentProviderData);
                        mBundle.putFloat("output_tip_arg", data.getTip());
                        mOnDlgConfirmListener.onDlgConfirm(TAG, mBundle);
                        KeyboardHelper.toggleKeyboard(getActivity(), mValueEt, false);

                        try {
                            GutscheinDialog.this.dismiss();
                        } catch (Exception ignore) {
                        }
                    }
                });
            }
        } else if ("com.velralor.pos.ipc.barcode_scan".equals(eventName)) {
            FileLogger.d(TAG, "BARCODE_SCAN");
            // An external scan fills the code field and runs the same lookup as pressing Done.
            final String barcode = arguments.getString("barcode_scan_arg_data");
            if (barcode != null) {
                FileLogger.d(TAG, "barcode: " + barcode);
                mExtraEt.setText(barcode);
                mExtraListener.onEditorAction(mExtraEt, EditorInfo.IME_ACTION_DONE, null);
            }
        }
    }
}
