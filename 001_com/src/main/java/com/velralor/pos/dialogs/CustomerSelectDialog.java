/*
 * Shows a dialog in which the user picks a customer from a searchable list, or enters a new one on
 * the second page of a view switcher, and hands the result to a confirm listener as a Bundle. Two
 * activity-level loaders feed it. One loads customers, filtered by the search text, the room
 * filter and the privacy flag, into the list adapter. The other loads discounts into a spinner and
 * puts a "not assigned" row first. On the add page, confirming first inserts the customer and
 * announces the new row. For payment codes above 100 the result is held in mBundle and delivered
 * only when a successful close-payment broadcast arrives. A barcode broadcast selects a customer
 * and runs the same confirm path.
 */
package com.velralor.pos.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.AlertDialog;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.andreabaccega.widget.FormEditText;
import com.velralor.ipc_intern.LocalMessenger;
import com.velralor.loggerlib.FileLogger;
import com.velralor.pos.R;
import com.velralor.pos.common.ConfigFile;
import com.velralor.pos.common.OrientationLockHelper;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.db.SimpleCursorLoader;
import com.velralor.pos.guihelper.DebitorAdapter;
import com.velralor.pos.guihelper.MyFragmentActivityAuthentication;
import com.velralor.pos.guimenu.MyDialogFragment;
import com.velralor.pos.ipc.ClosePaymentData;
import com.velralor.pos.ipc.ClosePaymentDlgData;
import com.velralor.pos.ipc.POSService;
import com.velralor.pos.ipc.ShopCartDataItems;
import com.velralor.pos.ipc.UpdateTableData;
import com.velralor.pos.taptargettutorials.TapTutorial;

import java.util.ArrayList;
import java.util.HashSet;

import me.drakeet.support.toast.ToastCompat;

/********************************************************************************************************
 * Dialog zur Auswahl oder Neuanlage eines Kunden
 *******************************************************************************************************/

public class CustomerSelectDialog extends MyDialogFragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener, LocalMessenger.OnReceiveBroadcastListener {

    /**
     * Used both as the log tag and as the identifier passed back to the confirm and cancel
     * listeners.
     */
    public static final String TAG = "CustomerSelectDialog";

    /**
     * Keys of the result Bundle given to onDlgConfirm; the payment-provider entry is added only by
     * the close-payment broadcast handler.
     */
    public static final String CUSTOMER_SELECTED_ID = "customer_selected_id";
    public static final String CUSTOMER_SELECTED_NAME = "customer_selected_name";
    public static final String CUSTOMER_SELECTED_DISCOUNT = "customer_selected_discount";
    public static final String CUSTOMER_PAYMENT_PROVIDER_DATA = "args_payment_provider_data";

    /**
     * Loader ids registered with the activity's support loader manager rather than the fragment's,
     * so they must not clash with other loaders of the same activity.
     */
    private static final int LOADER_CUSTOMER_ID = -103;
    private static final int LOADER_DISCOUNT_ID = -104;

    /**
     * Loader argument key for the search text; when it is absent the customer loader runs
     * unfiltered.
     */
    private static final String FILTER_CUSTOMER_ARG = "filter_customer";

    /**
     * Argument key read in onCreateDialog; its value decides the room filter and whether the
     * payment-connector path is taken.
     */
    public static final String CUSTOMER_PAYMENT_METHOD = "customer_payment_method_args";
    public static final String CUSTOMER_ADDITIONAL_ARGS = "customer_additional_args";

    private Datenbankzugriff DB;

    /**
     * Customer columns that DebitorAdapter binds to the view ids in mTo, paired by position.
     */
    private static final String[] mFrom = {"k_name", "k_adresse", "k_zip", "k_city", "k_tel", "k_mail", "k_room", "k_kartennummer", "k_info", "k_discount"};
    private static final int[] mTo = {R.id.debitor_dlg_item_name, R.id.debitor_dlg_item_address, R.id.debitor_dlg_item_zip, R.id.debitor_dlg_item_city,
                                      R.id.debitor_dlg_item_tel, R.id.debitor_dlg_item_mail, R.id.debitor_dlg_item_room,
                                      R.id.debitor_dlg_item_kundennummer, R.id.debitor_dlg_item_info, R.id.debitor_dlg_item_discount, R.id.debitor_dlg_item_cb};

    /**
     * One flag per column of mFrom, passed to DebitorAdapter; only k_discount is false.
     */
    private static final boolean[] mSearch = {true, true, true, true, true, true, true, true, true, false};
    /**
     * One of these four tables is chosen in onCreateDialog from the privacy flag and from whether
     * payment method 31 exists; the restricted tables set only k_name and k_discount, and the
     * hotel one also sets k_info.
     */
    private static final boolean[] mHideNormal = {true, true, true, true, true, true, true, true, true, true};
    private static final boolean[] mHideRestricted = {true, false, false, false, false, false, false, false, false, true};
    private static final boolean[] mHideNormalHotel = {true, true, true, true, true, true, true, true, true, true};
    private static final boolean[] mHideRestrictedHotel = {true, false, false, false, false, false, false, false, true, true};

    private DebitorAdapter mAdapter;
    private ListView mLv;

    private SearchView mSearchView;
    private ImageButton mAddBt;

    private Animation mSlideInLeftAnim, mSlideInRightAnim, mSlideOutLeftAnim, mSlideOutRightAnim;
    private ViewSwitcher mViewSwitcher;

    /**
     * Selected customer id; 0 means nothing is selected, and confirming requires a value above 0;
     * it is saved in onSaveInstanceState.
     */
    private long mSelectedId = 0;
    /**
     * Positions of the list page and the add page inside mViewSwitcher, looked up from the layout
     * rather than assumed.
     */
    private int mListChild, mAddChild;

    /**
     * Stores the listeners in static fields, so a newer dialog replaces the listeners of any
     * earlier instance, and onDestroyView of any instance clears them for all.
     */
    public static CustomerSelectDialog newInstance(OnDlgConfirmListener listener, OnDlgCancelListener cancelListener) {
        CustomerSelectDialog mDialog = new CustomerSelectDialog();
        mOnDlgConfirmListener = listener;
        mOnDlgCancelListener = cancelListener;
        return mDialog;
    }

    private FormEditText mNameEt, mAddressEt, mZipEt, mCityEt, mTelEt, mMailEt;
    private FormEditText mInfoEt, mNrEt, mSteuerEt, mTelEt2, mTelEt3;

    private Spinner mDiscountSp;
    /**
     * Starts with a null cursor; the discount loader supplies the rows later through swapCursor.
     */
    private SimpleCursorAdapter Discount_ad;
    private static final String[] Discount_from = {"ra_name"};
    private static final int[] Discount_to = {android.R.id.text1};
    /**
     * Label of the placeholder discount row with id 0 that onLoadFinished puts first.
     */
    private String mDiscountNotAssigned;

    private String mSelectedName;
    /**
     * When true, the detail fields are disabled and the loader asks the database for restricted
     * customer data.
     */
    private boolean mPrivacy;

    /**
     * Result built by positiveButtonClick; on the connector path it is kept so that
     * onReceiveBroadcast can add the provider data and deliver it later.
     */
    private Bundle mBundle;
    /**
     * Null means no room filtering; false and true come from payment codes 30 and 31 and are
     * passed to the customer query.
     */
    private Boolean mRoomFilter = null;
    private int mPaymentMethodCode;
    private Bundle mAdditionalArgs;

    /**
     * Cart items, cart discount and price supplied by the caller; they are read only on the
     * payment-connector path.
     */
    private HashSet mItemList;
    private long mDiscountId;
    private float mPrice;

    /**
     * When true, onDetach leaves the close-payment listener registered, so a late payment result
     * still reaches this object.
     */
    private boolean mOmmittingRemoveListener = false;

    /**
     * Registers for both broadcast actions on the application context, so this fragment receives
     * close-payment and barcode events while it is attached.
     */
    @Override
    public void onAttach(Context context) {
        FileLogger.d(TAG, "onAttach()");
        final Context appContext = context.getApplicationContext();
        LocalMessenger.getInstance().setListener(appContext, "com.velralor.pos.ipc.close_payment", this);
        LocalMessenger.getInstance().setListener(appContext, "com.velralor.pos.ipc.barcode_scan", this);
        super.onAttach(context);
    }

    /**
     * Always removes the barcode listener; the close-payment listener is removed unless
     * setOmmittingRemoveListener(true) was called.
     */
    @Override
    public void onDetach() {
        FileLogger.d(TAG, "onDetach()");
        Context appContext = getActivity().getApplicationContext();
        if (!mOmmittingRemoveListener) {
            LocalMessenger.getInstance().removeListener(appContext, "com.velralor.pos.ipc.close_payment");
        } else {
            FileLogger.d(TAG, "Payment Listener Workaroud => ommitting removing listener");
        }
        LocalMessenger.getInstance().removeListener(appContext, "com.velralor.pos.ipc.barcode_scan");
        super.onDetach();
    }

    /**
     * Destroys both loaders at activity level, detaches the list adapter and clears the static
     * listeners; any exception is swallowed so super.onDestroyView still runs.
     */
    @Override
    public void onDestroyView() {
        try {
            getActivity().getSupportLoaderManager().destroyLoader(LOADER_CUSTOMER_ID);
            getActivity().getSupportLoaderManager().destroyLoader(LOADER_DISCOUNT_ID);
            if (mLv != null) {
                mLv.setAdapter(null);
                mLv = null;
            }
            mOnDlgConfirmListener = null;
            mOnDlgCancelListener = null;
        } catch (Exception e) {
        }
        super.onDestroyView();
    }

    /**
     * Clears the running flag set in onStart and releases the orientation lock taken there.
     */
    @Override
    public void onStop() {
        FileLogger.d(TAG, "onStop()");
        try {
            ((MyFragmentActivityAuthentication) getActivity()).setDlgRunning(false);
        } catch (Exception e) {
        }
        super.onStop();
        OrientationLockHelper.doOrientationLock(getActivity(), false);
    }

    /**
     * Must be called before a connector payment is confirmed, because getBestellungenTmpItems
     * reads these values.
     */
    public void setItems(HashSet itemList, long discountId) {
        mItemList = itemList;
        mDiscountId = discountId;
    }

    public void setPrice(float price) {
        mPrice = price;
    }

    public void setOmmittingRemoveListener(boolean value) {
        mOmmittingRemoveListener = value;
    }

    /**
     * The buttons get their own click listeners here, because an AlertDialog closes itself on any
     * click by default. With these listeners the dialog closes only when a handler returns true,
     * and the add page stays open when validation fails.
     */
    @Override
    public void onStart() {
        FileLogger.d(TAG, "onStart()");
        try {
            ((MyFragmentActivityAuthentication) getActivity()).setDlgRunning(true);
        } catch (Exception e) {
        }
        super.onStart();
        final Dialog dlg = getDialog();
        adjustDlg(dlg);
        // getButton gives buttons only after the dialog has been shown, which super.onStart does,
        // so this must follow that call.
        final Button postivieBtn = ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
        final Button negativeBtn = ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE);
        postivieBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (positiveButtonClick()) {
                    dlg.dismiss();
                }
            }
        });
        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (negativeButtonClick()) {
                    dlg.dismiss();
                }
            }
        });
        // Locks the orientation while the dialog is visible; onStop unlocks it again.
        OrientationLockHelper.doOrientationLock(getActivity(), true);
        TapTutorial.showTutorialCustomerDlg(dlg, mLv, mSearchView, mAddBt);
    }

    public void setAdditionalArgs(Bundle b) {
        mAdditionalArgs = b;
    }

    public void setOnDlgConfirmListener(OnDlgConfirmListener listener) {
        mOnDlgConfirmListener = listener;
    }

    public void setOnDlgCancelListener(OnDlgCancelListener listener) {
        mOnDlgCancelListener = listener;
    }

    /**
     * Static, so they are shared by every instance and survive recreation of the fragment; the
     * setters and newInstance overwrite them.
     */
    private static OnDlgConfirmListener mOnDlgConfirmListener = null;
    private static OnDlgCancelListener mOnDlgCancelListener = null;

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        FileLogger.d(TAG, "onCreateDialog()");

        // DialogFragment applies its own cancelable flag to the dialog it creates, so back presses
        // and outside taps do not close it, whatever the builder is told.
        setCancelable(false);
        DB = Datenbankzugriff.getInstance(getActivity().getApplicationContext());
        mPrivacy = ConfigFile.getInstance(getActivity().getApplicationContext()).getBooleanValue("customerPrivacyEnabled");

        // Restores a selection saved by onSaveInstanceState; the key check leaves the default of 0
        // on a fresh start.
        if (savedInstanceState != null && savedInstanceState.containsKey("SELECTED_ID")) {
            mSelectedId = savedInstanceState.getLong("SELECTED_ID", 0);
        }

        Bundle args = getArguments();

        // A missing payment method key reads as 0, which leaves mRoomFilter null, so no room
        // filtering is applied.
        if (args != null) {
            // Zahlart 30: nur Kunden ohne Zimmer, Zahlart 31: nur Zimmer
            mPaymentMethodCode = args.getInt(CUSTOMER_PAYMENT_METHOD);
            if (mPaymentMethodCode == 30) {
                mRoomFilter = false;
            }
            else if (mPaymentMethodCode == 31) {
                mRoomFilter = true;
            }
        }

        //Layout Inflaten
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_debitor, null);

        mLv = (ListView) view.findViewById(R.id.debitor_list);
        final ImageButton listButton = (ImageButton) view.findViewById(R.id.debitor_list_bt);
        mAddBt = (ImageButton) view.findViewById(R.id.debitor_add_bt);

        //Clicklistener setzen
        listButton.setOnClickListener(this);
        mAddBt.setOnClickListener(this);

        // Adding is blocked when only room customers are listed (payment code 31); every other
        // case enables the button again.
        if(mRoomFilter != null && mRoomFilter == true) { //Hotelgäste dürfen nicht geändert werden.
            mAddBt.setEnabled(false);
        }
        else mAddBt.setEnabled(true);

        //View Switcher und Animation konfigurieren
        mViewSwitcher = (ViewSwitcher) view.findViewById(R.id.debitor_viewswitcher);

        //Animation setzen
        mSlideInLeftAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.debitor_slide_in_left);
        mSlideInRightAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.debitor_slide_in_right);
        mSlideOutRightAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.debitor_slide_out_right);
        mSlideOutLeftAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.debitor_slide_out_left);

        // Indices are taken from the inflated layout, so showList and showAdd keep working if the
        // order of the children changes.
        mListChild = mViewSwitcher.indexOfChild(view.findViewById(R.id.debitor_list_child));
        mAddChild = mViewSwitcher.indexOfChild(view.findViewById(R.id.debitor_add_child));

        //Views für Datenfelder
        mNameEt = (FormEditText) view.findViewById(R.id.debitor_name);
        mAddressEt = (FormEditText) view.findViewById(R.id.debitor_address);
        mZipEt = (FormEditText) view.findViewById(R.id.debitor_zip);
        mCityEt = (FormEditText) view.findViewById(R.id.debitor_city);
        mTelEt = (FormEditText) view.findViewById(R.id.debitor_tel);
        mMailEt = (FormEditText) view.findViewById(R.id.debitor_mail);
        mInfoEt = (FormEditText) view.findViewById(R.id.debitor_info);
        mNrEt = (FormEditText) view.findViewById(R.id.debitor_nr);
        mSteuerEt = (FormEditText) view.findViewById(R.id.debitor_steuer);
        mTelEt2 = (FormEditText) view.findViewById(R.id.debitor_tel_2);
        mTelEt3 = (FormEditText) view.findViewById(R.id.debitor_tel_3);

        // Discount
        mDiscountSp = (Spinner) view.findViewById(R.id.debitor_discount);
        // Placeholder text for the "no discount" row; it is used only when the discount loader
        // finishes.
        mDiscountNotAssigned = (String) getActivity().getText(R.string.txt_srv_debitor_dlg_hint_discount);
        Discount_ad = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_spinner_item, null, Discount_from, Discount_to);
        Discount_ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mDiscountSp.setAdapter(Discount_ad);
        mDiscountSp.setPromptId(R.string.txt_ausgabestelle);

        //Datenschutz
        if(mPrivacy) {
            mAddressEt.setEnabled(false);
            mZipEt.setEnabled(false);
            mCityEt.setEnabled(false);
            mTelEt.setEnabled(false);
            mMailEt.setEnabled(false);
            mInfoEt.setEnabled(false);
            mNrEt.setEnabled(false);
            mSteuerEt.setEnabled(false);
            mTelEt2.setEnabled(false);
            mTelEt3.setEnabled(false);
        }

        mSearchView = (SearchView) view.findViewById(R.id.debitor_search);
        // Looks up the platform's internal search plate by its resource name in order to replace
        // its background drawable.
        int searchPlateId = mSearchView.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
        final View searchPlate = mSearchView.findViewById(searchPlateId);
        searchPlate.setBackgroundResource(R.drawable.my_textfield_searchview_holo_light);

        // Both typing and submitting re-run the customer loader, so the list follows each
        // keystroke.
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                setFilter(query);
                return true;
            }
            @Override
            public boolean onQueryTextSubmit(String query) {
                setFilter(query);
                return true;
            }
        });

        boolean[] mHideUsed;

        // The hotel variants of the hide tables are used only when payment method 31 exists in the
        // database.
        if (DB.getBezahlart(31) == null) { //ohne Hotel
            mHideUsed = mPrivacy ?  mHideRestricted : mHideNormal;
        }
        else {
            mHideUsed = mPrivacy ?  mHideRestrictedHotel : mHideNormalHotel;
        }

        // The adapter reports taps through this callback, which is the only way a list selection
        // reaches mSelectedId and mSelectedName.
        mAdapter = new DebitorAdapter(getActivity(), R.layout.debitor_dlg_list_item, mFrom, mTo, mSearch, mHideUsed, new DebitorAdapter.OnDebitorSelectListener() {
            @Override
            public void onDebitorSelected(long id, String name) {
                mSelectedId = id;
                mSelectedName = name;
            }
        });
        mLv.setAdapter(mAdapter);

        //Dialog bauen und zurückgeben
        AlertDialog.Builder alertDialogBuilder=new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogTheme);
        alertDialogBuilder.setTitle(R.string.txt_srv_debitor_dlg_titel);
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setView(view);
        // Null listeners here keep the default dismiss-on-click behaviour out of the way; onStart
        // attaches the real handlers.
        alertDialogBuilder.setNegativeButton(R.string.txt_srv_debitor_dlg_cancel, null);
        alertDialogBuilder.setPositiveButton(R.string.txt_srv_debitor_dlg_ok, null);

        // Starts the customer loader unfiltered and the discount loader once, before the dialog is
        // returned.
        setFilter(null);
        restartLoader(LOADER_DISCOUNT_ID, null);

        return alertDialogBuilder.create();
    }
    
    /**
     * Returns whether the dialog may close. With no confirm listener it returns true at once,
     * without saving or selecting anything. On the add page it inserts the customer first, then
     * falls through to the same checks as for a list selection.
     */
    private boolean positiveButtonClick() {
        if (mOnDlgConfirmListener != null) {
            if(mViewSwitcher.getDisplayedChild() == mAddChild) {
                // validate values
                boolean validValues = (mNameEt.testValidity()
                        & mAddressEt.testValidity()
                        & mZipEt.testValidity()
                        & mCityEt.testValidity()
                        & mTelEt.testValidity()
                        & mMailEt.testValidity()
                        & mInfoEt.testValidity()
                        & mNrEt.testValidity()
                        & mSteuerEt.testValidity()
                        & mTelEt2.testValidity()
                        & mTelEt3.testValidity());

                if (validValues) {
                    final String name = mNameEt.getText().toString();
                    final String adress = mAddressEt.getText().toString();
                    final String zip = mZipEt.getText().toString();
                    final String city = mCityEt.getText().toString();
                    final String tel = mTelEt.getText().toString();
                    final String mail = mMailEt.getText().toString();
                    final String info = mInfoEt.getText().toString();
                    final String nr = mNrEt.getText().toString();
                    final String steuer = mSteuerEt.getText().toString();
                    final String tel2 = mTelEt2.getText().toString();
                    final String tel3 = mTelEt3.getText().toString();

                    // INVALID_ROW_ID (nothing selected) is stored as 0, the same id as the
                    // placeholder row, so both mean no discount.
                    long discountId = mDiscountSp.getSelectedItemId();
                    discountId = discountId==Spinner.INVALID_ROW_ID ? 0L : discountId;

                    long newId = DB.addKunden(name, adress, tel, mail, info, nr, steuer, tel2, tel3, zip, city, discountId); //INSERT in Datenbank

                    // A positive id marks a successful insert; otherwise a toast is shown and the
                    // dialog stays on the add page.
                    if (newId > 0) {
                        mSelectedId = newId;
                        mSelectedName = name;

                        // Sends a blocking broadcast to the local db-update service with the new
                        // row id of table kunden before the selection is used.
                        ArrayList<UpdateTableData> updateDataList = new ArrayList<>();
                        UpdateTableData updateDataElement = new UpdateTableData();

                        updateDataElement.setTableName("kunden");

                        ArrayList<Long> rowIdsList = new ArrayList<>();
                        rowIdsList.add(newId);

                        updateDataElement.setUpdateData(rowIdsList);
                        updateDataList.add(updateDataElement);

                        Bundle updateBundle = new Bundle();
                        updateBundle.putParcelableArray("com.velralor.pos.ipc.db_update_local_service_arg_data", updateDataList.toArray(new UpdateTableData[updateDataList.size()]));
                        LocalMessenger.getInstance().sendBlockingBroadcast(getActivity().getApplicationContext(), "com.velralor.pos.ipc.db_update_local_service", updateBundle);

                    } else {
                        ToastCompat.makeText(getActivity(), R.string.txt_srv_debitor_dlg_wrong_add_toast, Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
                else{
                    return false;
                }
            }

            // Covers both a list tap and a customer that was just inserted; with no selection a
            // toast is shown and the dialog stays open.
            if (mSelectedId > 0) {

                mBundle = new Bundle();
                mBundle.putLong(CUSTOMER_SELECTED_ID, mSelectedId);
                mBundle.putString(CUSTOMER_SELECTED_NAME, mSelectedName);
                mBundle.putBundle(CUSTOMER_ADDITIONAL_ARGS, mAdditionalArgs);

                // The customer's stored discount is the default result; the connector path may
                // replace it with the cart's discount.
                long kundeDiscount = DB.getKundeRabatt(mSelectedId);
                mBundle.putLong(CUSTOMER_SELECTED_DISCOUNT, kundeDiscount);

                // check if payment is made with a connector
                if (mPaymentMethodCode > 100) {
                    // Requires setAdditionalArgs to have been called with a bezahlart_arg entry.
                    long paymentMethodId = mAdditionalArgs.getLong("bezahlart_arg");
                    ArrayList<ShopCartDataItems> tmpItems = DB.getBestellungenTmpItems(mItemList, mDiscountId);
                    // When the cart discount differs from the customer's, the cart's discount id
                    // is reported instead and the user is told by a toast; for example, cart 2 and
                    // customer 5 give a result discount of 2.
                    if (mDiscountId != kundeDiscount){
                        mBundle.remove(CUSTOMER_SELECTED_DISCOUNT);
                        mBundle.putLong(CUSTOMER_SELECTED_DISCOUNT, mDiscountId);
                        ToastCompat.makeText(getActivity(), R.string.txt_dlg_Bezahlung_customer_diff_discount_2, Toast.LENGTH_SHORT).show();
                    }

                    // A true return from callClosePaymentDlgListener shows the connector error
                    // toast; either way the dialog stays open.
                    if (POSService.callClosePaymentDlgListener(getActivity(), new ClosePaymentDlgData(paymentMethodId, mPrice, mPaymentMethodCode, 0, 0, 0,0, false, null, tmpItems))) {
                        ToastCompat.makeText(getActivity(), R.string.txt_dlg_Bezahlung_payment_connector_error_Toast, Toast.LENGTH_LONG).show();
                    }
                    return false;
                }

                mOnDlgConfirmListener.onDlgConfirm(TAG, mBundle);
            } else {
                ToastCompat.makeText(getActivity(), R.string.txt_srv_debitor_dlg_no_selection_toast, Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    /**
     * Always returns true, so Cancel closes the dialog even when no cancel listener is set.
     */
    private boolean negativeButtonClick() {
        if (mOnDlgCancelListener != null) mOnDlgCancelListener.onDlgCancel(TAG);
        return true;
    }

    /**
     * Null or empty text passes no args, so the loader returns all customers. The selection is
     * cleared in both the fragment and the adapter, because the selected row may not be in the new
     * result.
     */
    private void setFilter(String filter) {
        Bundle args = null;
        if (filter != null && filter.length() > 0) {
            args = new Bundle();
            args.putString(FILTER_CUSTOMER_ARG, filter);
        }
        mSelectedId = 0;
        mSelectedName = "";
        mAdapter.mSelectedId = -1;
        mAdapter.setFilter(filter);
        restartLoader(LOADER_CUSTOMER_ID, args);
    }

    /**
     * initLoader reuses an existing loader together with its old args. A loader that exists and is
     * not reset is therefore restarted, so a new filter takes effect.
     */
    private void restartLoader(int loaderId, Bundle args) {
        Loader customerLoader = getActivity().getSupportLoaderManager().getLoader(loaderId);
        if(customerLoader != null && !customerLoader.isReset()) {
            FileLogger.d(TAG, "restart Loader, loaderId: "+loaderId);
            getActivity().getSupportLoaderManager().restartLoader(loaderId, args, this);
        }
        else {
            FileLogger.d(TAG, "init Loader, loaderId: "+loaderId);
            getActivity().getSupportLoaderManager().initLoader(loaderId, args, this);
        }
    }

    /**
     * Sets an explicit height only for large and xlarge screens, as a fraction of the display
     * height. For example, xlarge in landscape with a 1200 px display gives 1020 px. Large screens
     * in landscape and all smaller screens keep the default height.
     */
    private void adjustDlg(Dialog dlg) {

        final Configuration config = getResources().getConfiguration();

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int dlgHeight = 0;

        switch (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {

            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    dlgHeight = (int)(0.8 * metrics.heightPixels);
                }
                break;

            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    dlgHeight = (int)(0.7 * metrics.heightPixels);
                }
                else {
                    dlgHeight = (int)(0.85 * metrics.heightPixels);
                }
                break;
        }
        if (dlgHeight != 0) {
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(dlg.getWindow().getAttributes());
            layoutParams.height = dlgHeight;
            dlg.getWindow().setAttributes(layoutParams);
        }
    }

    /**
     * The slide direction is set before each switch so that returning to the list animates the
     * opposite way from opening the add page; the guard skips the animation when the list is
     * already shown.
     */
    private void showList() {
        if(mViewSwitcher.getDisplayedChild() != mListChild) {
            mViewSwitcher.setInAnimation(mSlideInRightAnim);
            mViewSwitcher.setOutAnimation(mSlideOutRightAnim);

            //Anzeigen, wat anzuzeigen ist
            mViewSwitcher.setDisplayedChild(mListChild);


        }
    }

    private void showAdd() {
        if(mViewSwitcher.getDisplayedChild() != mAddChild) {
            mViewSwitcher.setInAnimation(mSlideInLeftAnim);
            mViewSwitcher.setOutAnimation(mSlideOutLeftAnim);

            //Anzeigen, wat anzuzeigen ist
            mViewSwitcher.setDisplayedChild(mAddChild);
        }
    }

    /**
     * Only the selected id is saved; the form fields and the search text are restored by the views
     * themselves, if at all.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        FileLogger.d(TAG, "onSaveInstanceState()");
        try {
            outState.putLong("SELECTED_ID", mSelectedId);
        }
        catch (Exception e) {
            FileLogger.e(TAG, e);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v){
        switch(v.getId()){
            case R.id.debitor_list_bt:
                showList();
                break;
            case R.id.debitor_add_bt:
                showAdd();
                break;
        }
    }

    /**
     * The loaders read mRoomFilter, mPrivacy and DB when they load, not when they are created. Any
     * exception leads to a null return.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> mLoader = null;
        try {
            FileLogger.d(TAG, "onCreateLoader: " + id);
            switch (id) {

                case LOADER_CUSTOMER_ID:
                    mLoader = new SimpleCursorLoader(getActivity(), Datenbankzugriff.CONTENT_URI_KUNDEN) {
                        @Override
                        public Cursor loadCursor() {
                            String filter = null;
                            if (args != null) {
                                filter = args.getString(FILTER_CUSTOMER_ARG);
                            }
                            return DB.getDebitorFilter(filter, mRoomFilter, mPrivacy);
                        }
                    };
                    break;

                case LOADER_DISCOUNT_ID:
                    mLoader = new SimpleCursorLoader(getActivity(), Datenbankzugriff.CONTENT_URI_RABATTE) {
                        @Override
                        public Cursor loadCursor() {
                            return DB.getRabatt();
                        }
                    };
                    break;
            }
        }
        catch (Exception e){}
        return mLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        try {
            int id = loader.getId();
            FileLogger.d(TAG, "onLoadFinished: " + id);
            switch (id) {

                // Customer rows go straight to the list adapter.
                case LOADER_CUSTOMER_ID:
                    mAdapter.swapCursor(cursor);
                    break;

                case LOADER_DISCOUNT_ID:
                    // Puts a placeholder row first, ahead of the loaded discounts, so "no
                    // discount" can be picked. The row assumes the discount cursor has three
                    // columns, with the id first and the display name second.
                    final MatrixCursor mmc = new MatrixCursor(cursor.getColumnNames());
                    mmc.addRow(new Object[] {0L, mDiscountNotAssigned, 0});

                    Cursor[] c= {mmc, cursor};
                    MergeCursor crs = new MergeCursor(c);

                    Discount_ad.swapCursor(crs);
                    break;
            }
        }
        catch (Exception e){
        }
    }

    /**
     * Drops the cursors from both adapters so neither keeps a cursor the loader is about to
     * release.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        try {
            int id = loader.getId();
            FileLogger.d(TAG, "onLoaderReset: " + id);
            switch (id) {

                case LOADER_CUSTOMER_ID:
                    mAdapter.swapCursor(null);
                    break;

                case LOADER_DISCOUNT_ID:
                    Discount_ad.swapCursor(null);
                    break;
            }
        }
        catch (Exception e){
        }
    }

    /**
     * Notifies the cancel listener through its own callback rather than onDlgCancel, then closes
     * the dialog.
     */
    @Override
    public void forceClose() {
        if (mOnDlgCancelListener != null) mOnDlgCancelListener.onDlgCancelFromAddimat(TAG);
        dismiss();
    }

    /**
     * Close-payment results are acted on only after positiveButtonClick has built mBundle and the
     * payment succeeded. The work is posted to the main looper, so the listener call and the
     * dismiss run on the UI thread whatever thread delivers the broadcast.
     */
    @Override
    public void onReceiveBroadcast(String action, final Bundle args) {
        if ("com.velralor.pos.ipc.close_payment".equals(action)){
            FileLogger.d(TAG, "CLOSE_PAYMENT");
            boolean successful = args.getBoolean("close_payment_arg_successfull");
            final ClosePaymentData data = args.getParcelable("close_payment_arg_data");
            if (successful && data != null && mBundle != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        String paymentProviderData = data.getPaymentProviderData();
                        mBundle.putString(CUSTOMER_PAYMENT_PROVIDER_DATA, paymentProviderData);
                        if (mOnDlgConfirmListener != null) mOnDlgConfirmListener.onDlgConfirm(TAG, mBundle);
                        try {
                            dismiss();
                        }
                        catch (Exception e) {}
                    }
                });
            }
        }
        else if ("com.velralor.pos.ipc.barcode_scan".equals(action)) {
            FileLogger.d(TAG, "BARCODE_SCAN");
            String barcodeData = args.getString("barcode_scan_arg_data");
            if (barcodeData != null) {
                FileLogger.d(TAG, "barcode: " + barcodeData);
                // The first two columns of the match are read as customer id and name; only the
                // first matching row is used, and the cursor is closed in both branches.
                Cursor mCursor = DB.getDebitorByBarcode(barcodeData);
                if (mCursor != null) {
                    if (mCursor.moveToFirst()) {
                        mSelectedId = mCursor.getLong(0);
                        mSelectedName = mCursor.getString(1);
                        FileLogger.d(TAG, "mSelectedId: " + mSelectedId + ", mSelectedName: " + mSelectedName);
                        // A barcode match selects the customer and runs the confirm path directly.
                        // The dialog is dismissed when confirmation succeeds.
                        if (positiveButtonClick()) {
                            dismiss();
                        }
                        // The customer name is shown whether or not the confirm path closed the
                        // dialog.
                        ToastCompat.makeText(getActivity(), mSelectedName, Toast.LENGTH_SHORT).show();
                    }
                    else {
                        ToastCompat.makeText(getActivity(), R.string.txt_srv_debitor_dlg_barcode_notfound, Toast.LENGTH_SHORT).show();
                    }
                    mCursor.close();
                }
            }
        }
    }
}
