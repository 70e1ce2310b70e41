package com.velralor.pos.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.andreabaccega.widget.FormEditText;
import com.blackcat.currencyedittext.CurrencyEditText;
import com.example.fontlib.CustomFont;
import com.github.clans.fab.FloatingActionButton;
import com.branovex.core.account.OdooLogin;
import com.velralor.advancedasyncTtask.async.AdvancedAsyncTask;
import com.velralor.ipc_intern.LocalMessenger;
import com.velralor.loggerlib.FileLogger;
import com.velralor.pos.R;
import com.velralor.pos.authentication.Authentication;
import com.velralor.pos.broadcastreceiver.PaymentConnectorReceiver;
import com.velralor.pos.common.CBezahart;
import com.velralor.pos.common.CIdType;
import com.velralor.pos.common.CKonfigInfo;
import com.velralor.pos.common.CRabatteInfo;
import com.velralor.pos.common.ConfigFile;
import com.velralor.pos.common.KeyboardHelper;
import com.velralor.pos.common.OrientationLockHelper;
import com.velralor.pos.common.PreisRunden;
import com.velralor.pos.common.ScreenDimensions;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.db.SimpleCursorLoader;
import com.velralor.pos.gui.Bestellung;
import com.velralor.pos.gui.BezahlenStornieren;
import com.velralor.pos.gui.Tische;
import com.velralor.pos.guihelper.BezahlartViewPager;
import com.velralor.pos.guihelper.MyFragmentActivity;
import com.velralor.pos.guihelper.MyFragmentActivityAuthentication;
import com.velralor.pos.guimenu.MyDialogFragment;
import com.velralor.pos.ipc.ClosePaymentData;
import com.velralor.pos.ipc.ClosePaymentDlgData;
import com.velralor.pos.ipc.POSService;
import com.velralor.pos.ipc.PrinterInvoiceItem;
import com.velralor.pos.ipc.ShopCartDataItems;
import com.velralor.pos.present.CustomerDisplay;
import com.velralor.pos.print.DisplaySetup;
import com.velralor.pos.print.LayoutBuilder;
import com.velralor.pos.taptargettutorials.TapTutorial;
import com.velralor.pos.validator.MinMaxPriceValidator;
import com.velralor.shareddb.printer.PrintData;
import com.velralor.shareddb.support.ServiceSupporter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

import me.drakeet.support.toast.ToastCompat;

/**
 * Implements three callbacks: the NFC reader callback used to pick a customer by card UID, the
 * cursor loader callbacks that fill the payment, second-payment and discount or reason lists, and
 * the local broadcast listener for the open, close and cancel messages of an external payment
 * flow.
 */
public class BezahlenDialog extends MyDialogFragment implements NfcAdapter.ReaderCallback, LoaderManager.LoaderCallbacks<Cursor>, LocalMessenger.OnReceiveBroadcastListener {
	/**
	 * Keys of the result Bundle built by buildArgs. BEZAHLART2_PRICE_FACTOR_ARG holds the second
	 * method's share of the subtotal as a ratio, not an amount.
	 */
	static public final String PRINTMODE_ARG = "printmode_arg";
	static public final String BEZAHLART_ARG = "bezahlart_arg";
    static public final String BEZAHLART2_ARG = "bezahlart2_arg";
    static public final String BEZAHLART2_PRICE_FACTOR_ARG = "bezahlart2_price_factor_arg";
	static public final String RABATT_GUTSCHRIFT_ARG = "rabatt_arg";
	static public final String OUTPUT_PRICE_ARG = "output_price_arg";
	static public final String DEBITOR_ARG = "debitort_arg";
	static public final String GUTSCHRIFT_ARG = "gutschrift_arg";	
	static public final String BESTELLUNG_PRODUKTE_ID_ARG = "bestellung_produkte_id_arg";
	static public final String GROUP_POS_ARG = "group_pos_arg";
	static public final String INPUT_RABATTE_ID_ARG = "input_rabatte_id_arg";
	static public final String PRINTER_ARG = "printer_arg";
	static public final String PRINTER_ADD_LINE_ARG = "printer_add_line_arg";
	static public final String PAYMENT_PROVIDER_DATA_ARG = "payment_provider_data_arg";
	static public final String OUTPUT_TIP_ARG = "output_tip_arg";
	static public final String OUTPUT_CHANGE_MONEY_ARG = "output_change_money_arg";
	static public final String INFO_ARG = "info_arg";
	/**
	 * Keys read from getArguments() in onCreateDialog, together with BESTELLUNG_PRODUKTE_ID_ARG,
	 * GROUP_POS_ARG, INPUT_RABATTE_ID_ARG and PRINTER_ARG, which are also written back unchanged
	 * into the result.
	 */
	static public final String BEZAHLART_INPUT_ARG = "bezahlart_input_arg";
	static public final String PAYMENT_PROVIDER_DATA_INPUT_ARG = "payment_provider_data_input_arg";
	static public final String INPUT_PRICE_ARG = "input_price_arg";
	static public final String INPUT_PRICE_GUTSCHEIN_ARG = "input_price_gutschein_arg";
	static public final String INPUT_BEZAHLART_GUTSCHEIN_ARG = "input_bezahlart_gutschein_arg";
	static public final String INPUT_INFO_ARG = "input_info_arg";
	static public final String INPUT_ORDER_ITEMS_ARG = "input_orderitems_arg";
    static public final String HOSPITALITY_RECEIPT_ARG = "hospitality_receipt";
    /**
     * Extras added to the forwarded result only after the voucher dialog confirms;
     * GUTSCHEIN_BEZAHLART_ID is always written there, even when it is 0 or negative.
     */
    static public final String GUTSCHEIN_DIFF = "gutschein_diff";
    static public final String GUTSCHEIN_VALUE = "gutschein_value";
    static public final String GUTSCHEIN_EXTRA = "gutschein_extra";
    static public final String GUTSCHEIN_VOUCHER_LIST = "gutschein_voucher_list";
    static public final String GUTSCHEIN_BEZAHLART_ID = "gutschein_bezahlart_id";
	
	public static final String TAG = "BezahlenDialog";
	
	/**
	 * Print mode, not a list position. -1 means not chosen yet, so onCreateDialog takes
	 * defaultPrintMode from the config; calcPrintItemIndexInvers converts it to the row to check.
	 */
	private int mPrintModeSelected = -1;
	/**
	 * Row positions in the first and second payment lists; -1 in the second list means no second
	 * method is chosen.
	 */
	private int mBezahlartSelected = 0;
    private int mBezahlartSelected2 = -1;
	/**
	 * Row position in the discount list, or in the cancellation reason list when
	 * mGutschriftStornoEnabled is set.
	 */
	private int mRabattSelected = 0;
	/**
	 * mZwischenSumme is the price passed in and stays fixed. mZwischenSummeRabatt is that price
	 * after the chosen discount, and every amount check, tip calculation and payment call uses it.
	 */
	private float mZwischenSumme = 0f;
	private float mZwischenSummeRabatt = 0f;
    /**
     * When false, the discounted total text is made invisible in onCreateDialog and focus starts
     * on the print mode list.
     */
    private boolean mRabattPriceVisible = true;
	
	private ArrayAdapter<String> mPrintModeAdapter;
	private SimpleCursorAdapter mBezahlartAdapter;
	private SimpleCursorAdapter mBezahlartAdapter2;
	private SimpleCursorAdapter mRabattAdapter;
    /**
     * Validator of the second-method amount field; setRabattValue keeps its maximum equal to the
     * discounted sum.
     */
    private MinMaxPriceValidator mBezahlartEV2Validator;
    private FormEditText mBezahlartEV2;
	private ListView mPrintModeList;
	private ListView mBezahlartList;
	private ListView mBezahlartList2;
	private ListView mRabattList;
    private BezahlartViewPager mBezahlartLay;
	private EditText mInfoEt;
	private TextView mZwischenSummeTv;
	private RelativeLayout mPrintLay;
	private RelativeLayout mRabattLay;
	private LinearLayout mTipLay;
    private TextView mDebitorNameTv;
	/**
	 * Child dialogs created once per onCreateDialog; their confirm and cancel results come back
	 * through mDlgConfirmListener and mDlgCancelListener.
	 */
	private CustomerSelectDialog mDebitorDlg;
    private GutscheinDialog mGutscheinDlg;
    /**
     * -1 means no customer is chosen yet; positiveButtonClick opens the customer dialog only in
     * that state.
     */
    private long mDebitorId = -1;
    private String mDebitorName = "";
	private CurrencyEditText mTipEt;
	private CurrencyEditText mTipTotalEt;
	private CurrencyEditText mGivenEt;
    private SwitchCompat mHospitalityView;
    private FloatingActionButton mTipFabDown;
    private FloatingActionButton mTipFabUp;
    private FloatingActionButton mTipTotalFabDown;
    private FloatingActionButton mTipTotalFabUp;
    private FloatingActionButton mGivenFabDown;
    private FloatingActionButton mGivenFabUp;

	/**
	 * Static, so newInstance sets them for the next instance and every instance sees the same
	 * values. onCreateDialog can still force mBezahlartEnabled on and mRabattEnabled off for the
	 * basic retail version.
	 */
	private static boolean mBezahlartEnabled = true;
	private static boolean mNotShowCustomerDlg = false;
	private static boolean mPrintEnabled = true;
	private static boolean mRabattEnabled = true;
	private static boolean mGutschriftStornoEnabled = false;
	
	private Datenbankzugriff DB;
	private LayoutBuilder mLayoutBuilder = null;
	
	/**
	 * Only when this is 0 does the dialog write amounts to the line display through
	 * mLayoutBuilder.
	 */
	private long mBestellungProdukteId = 0;
	private int mGroupPosition;
	private long mInputRabattId = 0;
	
	/**
	 * Read from forceInfoOnPay: an empty info text then blocks OK and also disables the quick-cash
	 * shortcut.
	 */
	private boolean mForceInfo;

	/**
	 * Null when the device has no NFC adapter, so the tag read methods do nothing.
	 */
	private NfcAdapter mAdapter;
	
	/**
	 * Static weak reference set by newInstance; most methods call get() on it without a null check
	 * and rely on the activity still being alive.
	 */
	private static WeakReference<MyFragmentActivity> mActivity;
	/**
	 * Static, so a listener set on one instance is also used by every later instance until it is
	 * replaced.
	 */
	private static OnDlgConfirmListener mOnDlgConfirmListener = null;
	private static OnDlgCancelListener mOnDlgCancelListener = null;
	private static OnDlgBeforeConfirmListener mOnDlgBeforeConfirmListener = null;

	/**
	 * Column-to-view mappings for the three cursor lists; each list shows only one name column in
	 * R.id.text1.
	 */
	private static final String[] mBezahlartFrom = new String[] { "ba_name" };
	private static final int[] mBezahlartTo = new int[] { R.id.text1 };
	private static final String[] mRabattFrom = new String[] { "ra_name" };
	private static final int[] mRabattTo = new int[] { R.id.text1 };
	private static final String[] mStornoFrom = new String[] { "sg_name" };
	private static final int[] mStornoTo = new int[] { R.id.text1 };

	/**
	 * Set just before this dialog is dismissed for the customer or voucher dialog, so that
	 * onDetach keeps the broadcast listeners registered; onDetach clears it again.
	 */
	private boolean mOmmittingRemoveListener = false;

	/**
	 * Order items passed in by the caller; they are used to build the shop cart items for the
	 * payment listeners and the child dialogs.
	 */
	private HashSet mItemList;

    /**
     * Stores the flags and the activity in static fields and returns a bare instance; the sale
     * data arrives later through setArguments. The discount list is turned off when the current
     * user lacks the u_per_rabatte right, whatever rabattEnabled says.
     */
    public static BezahlenDialog newInstance(MyFragmentActivity activity, boolean printEnabled, boolean bezahlartEnabled, boolean rabattEnabled, boolean gutschriftStornoEnabled, boolean notShowCustomerDlg) {
		FileLogger.d(TAG, "newInstance()");
		
		mActivity = new WeakReference<>(activity);

		mPrintEnabled = printEnabled;
		mBezahlartEnabled = bezahlartEnabled;
		mRabattEnabled = rabattEnabled;
		mGutschriftStornoEnabled = gutschriftStornoEnabled;
		//override mRabattEnabled if user has no adding-discount permission

		if(!Authentication.getInstance(activity.getApplicationContext()).getAccessBoolean("u_per_rabatte"))
			mRabattEnabled = false;

		mNotShowCustomerDlg = notShowCustomerDlg;
		
		// Clears any before-confirm listener left by an earlier dialog; callers must set a new one
		// after newInstance if they need it.
		mOnDlgBeforeConfirmListener = null;
		
		return new BezahlenDialog();
	}
	
	/**
	 * Destroys the loaders and detaches the adapters. swapCursor(null) hands back the loader's
	 * cursor without closing it, because the loaders own those cursors. Errors from a lost
	 * activity are only logged, so the view cleanup below still runs.
	 */
	@Override
	public void onDestroy() {
		FileLogger.d(TAG, "onDestroy()");
		try {
			MyFragmentActivity act = mActivity.get();
			act.getSupportLoaderManager().destroyLoader(LOADER_BEZAHLART_ID);
			act.getSupportLoaderManager().destroyLoader(LOADER_RABATT_ID);
			act.getSupportLoaderManager().destroyLoader(LOADER_GUTSCHRIFTSTRORNO_ID);			
            act.getSupportLoaderManager().destroyLoader(LOADER_GUTSCHRIFTSTRORNO_ID);
            act.getSupportLoaderManager().destroyLoader(LOADER_BEZAHLART_NO_DEBITOR_ID);
            act.getSupportLoaderManager().destroyLoader(LOADER_BEZAHLART_NO_GUTSCHEIN_ID);
            act.getSupportLoaderManager().destroyLoader(LOADER_BEZAHLART2_ID);
		} catch (Exception e) {
			FileLogger.e(TAG, "Error: " + e.getMessage());
		}
		
		if (mPrintModeList != null) {
			mPrintModeList.setAdapter(null);
			mPrintModeList = null;
		}
		if (mBezahlartList != null) {
			mBezahlartList.setAdapter(null);
			mBezahlartList = null;
		}
        if (mBezahlartList2 != null) {
            mBezahlartList2.setAdapter(null);
            mBezahlartList2 = null;
        }
		if (mRabattList != null) {
			mRabattList.setAdapter(null);
			mRabattList = null;
		}

		if (mPrintModeAdapter != null)
			mPrintModeAdapter = null;

		if (mBezahlartAdapter != null) {
			mBezahlartAdapter.swapCursor(null);
			mBezahlartAdapter = null;
		}
				
		if (mBezahlartAdapter2 != null) {
            mBezahlartAdapter2.swapCursor(null);
            mBezahlartAdapter2 = null;
        }
        
        if (mRabattAdapter != null) {
			mRabattAdapter.swapCursor(null);
			mRabattAdapter = null;
		}

		mZwischenSummeTv = null;
        mBezahlartEV2 = null;
        mBezahlartEV2Validator = null;
		mView = null;
		
		super.onDestroy();
	}

	/**
	 * Runs the same cancel path as the Cancel button; negativeButtonClick always returns true, so
	 * the dialog is always dismissed.
	 */
	@Override
	public void forceClose() {
		if (negativeButtonClick()) 
			dismiss();
	}
	
	/**
	 * Returns the row index whose first column equals id, or -1 when no row matches or the cursor
	 * is empty. For ids 7, 12, 30, searching 12 gives 1 and searching 5 gives -1. The cursor is
	 * left moved, not closed.
	 */
	private int searchId(Cursor cursor, long id) {
		int counter = 0;
		if (cursor.moveToFirst())
		{
			do
			{
				if(id == cursor.getLong(0))	
					return counter;
				counter++;
			} while(cursor.moveToNext());
		}
		
		return -1;
	}
	
	/**
	 * Reads the first row of the payment table: its id and its ba_fp_paymentTypeIndex, with type 0
	 * when that column is absent. An empty table gives id 0, which callers treat as "no payment
	 * method".
	 */
	private CIdType getFirstBezahlartItemAndType() {
		long id = 0;
        Cursor cursor = DB.getBezahlart();
		int type = 0;
		if (cursor != null && cursor.moveToFirst()) {
			id = cursor.getLong(0);
            int index = cursor.getColumnIndex("ba_fp_paymentTypeIndex");
			if (index != -1)
				type = cursor.getInt(index);
		}
		cursor.close();

		CIdType item = new CIdType();
		item.mId = id;
		item.mType = type;
        
        return item;
	}
	
	
	/**
	 * Id of the first discount row, or 0 when there is none; callers treat 0 as a missing discount
	 * configuration and refuse to continue.
	 */
	private long getFirstRabattItem() {
		long firstItem = 0;
		Cursor cursor = DB.getRabatt();
		if(cursor != null && cursor.moveToFirst()) {
			firstItem = cursor.getLong(0);
		}
		cursor.close();
		
		return firstItem;
	}
	
	/**
	 * Changes the static flag, so the change also applies to later instances.
	 */
	public void setRabattEnabled(boolean rabattEnabled) {
		mRabattEnabled = rabattEnabled;
	}

	/**
	 * Takes effect only if it is called before onCreateDialog.
	 */
	public void setRabattPriceVisible(boolean visible) {
		mRabattPriceVisible = visible;
	}

	/**
	 * Shop cart items sent to the close-payment and pre-payment listeners; onStart builds them
	 * only if quick cash has not built them already.
	 */
	private ArrayList mShopCartItems;
	/**
	 * True when the selected first or second payment row has ba_external_control > 0; OK is then
	 * disabled and the open_payment reply reports status 1.
	 */
	private boolean mExternalControl1 = false;
	private boolean mExternalControl2 = false;
	/**
	 * Set by a successful close_payment broadcast so that the OK click it triggers skips the
	 * payment connector step and confirms.
	 */
	private boolean mAutoConfirm = false;
	private boolean mPrintModeBlocked;
	/**
	 * Printer id from the arguments; a close_payment result with a positive printer id replaces
	 * it.
	 */
	private long mPrinterId = 0;
	private ArrayList<PrinterInvoiceItem> mPrinterAdditional = null;
	private java.lang.String mPaymentProviderData = null;
	/**
	 * Payment id to preselect, taken from the arguments, a scanned customer card or a customer's
	 * default method; getPosFromId turns it into a row.
	 */
	private long mDefaultBezahlartId = 0;
    /**
     * Customer id reported by the external payment; when positive, buildArgs sends it in place of
     * mDebitorId.
     */
    private long mCustomerId = 0;
	/**
	 * Tip in currency units. It is zeroed whenever a discount factor other than 1 is applied, and
	 * replaced by the tip in a close_payment result.
	 */
	private float mTip = 0;
	private boolean mHideTipChangeCustomerDsp = false;
	private boolean mDisableOtherDlg = false;
	private boolean mWithoutGutschrift = false;
	private boolean mDisablePaymentConnector = false;
	private PaymentConnectorReceiver mPCReceiver;
	private String mPaymentProviderDataInput = null;
	/**
	 * Print mode forced by an external payment that returned a customer (set to 2); buildArgs
	 * prefers it over the list choice when it is above 0.
	 */
	private int mPrintMode = 0;
	/**
	 * Which print-mode list layout is shown (0, 1, 2 or 4); calcPrintItemIndex and its inverse map
	 * between rows and modes with it.
	 */
	private int mPrintConfig = 0;
	/**
	 * Round-step counters of the three money fields, shared by their up and down buttons and reset
	 * to 1 when the field gains focus; see getRoundStepUp and getRoundStepDown.
	 */
	private int mTipTotalRoundStep = 1;
	private int mGivenRoundStep = 1;
	private int mTipRoundStep = 1;
	private View mView;
	
	/**
	 * When set, positiveButtonClick skips the payment connector step and confirms directly.
	 */
	public void setDisablePaymentConnector(boolean disable){
		mDisablePaymentConnector = disable;
	}

	public void setWhithoutGutschrift(boolean flag) {mWithoutGutschrift = flag;}
	
	public void setHideTipChangeCustomerDsp(boolean hide) {
		mHideTipChangeCustomerDsp = hide;
	}
	
	public void setDisableOtherDlg(boolean disable) {
		mDisableOtherDlg = disable;
	}

	/**
	 * Forces the quick-cash shortcut on, together with the pref_QuickCash preference, unless
	 * disableQuickPayment is set in the config.
	 */
	private boolean mExtQuickCash = false;
	public void setExtQuickCash(boolean flag) {mExtQuickCash = flag;}
    
    /**
     * Starts NFC reader mode for every listed tag technology, skipping NDEF checks, with a 250 ms
     * presence-check delay; discovered tags arrive in onTagDiscovered. onResume calls it and
     * onPause stops it.
     */
    public void enableTagReadMode() {
    	if (mAdapter != null) {
    		Bundle bundle = new Bundle();
    		bundle.putInt(NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY, 250);
    		mAdapter.enableReaderMode(mActivity.get(), this,
    			    NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_NFC_B
    			    | NfcAdapter.FLAG_READER_NFC_F | NfcAdapter.FLAG_READER_NFC_V
    			    | NfcAdapter.FLAG_READER_NFC_BARCODE | NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK,
    			    bundle);
    	}
    }

    /**
     * Errors are ignored, so a call made after the activity is gone has no effect.
     */
    public void disableTagReadMode() {
    	try {
    		if (mAdapter != null) {
    			mAdapter.disableReaderMode(mActivity.get());
    		}
    	}
    	catch(Exception e) {
    		
    	}
    }
    
    /**
     * Writes each byte as two uppercase hex digits, e.g. {0x04, 0xA1} gives "04A1"; %X prints a
     * negative byte as its unsigned value.
     */
    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }
    
    /**
     * Looks up a customer by the card UID used as a barcode. On a match it stores the customer,
     * their discount (only when discounts are on and this is not a refund) and their default
     * payment, then selects print mode 3 and presses OK. An unknown card changes nothing.
     */
    @Override
    public void onTagDiscovered(Tag tag) {
  		String UID = toHex(tag.getId());
  		
  		FileLogger.d(TAG, "onTagDiscovered, tag: " + tag + ", UID: " + UID);

  		// Columns 0, 1, 10 and 11 of the row are read as id, name, discount id and default payment
  		// id.
  		Cursor cursor = DB.getDebitorByBarcode(UID);
  		if (cursor != null) {
  			if (cursor.moveToFirst()) {
				final long mSelectedId = cursor.getLong(0);
				final String selectedName = cursor.getString(1);
				final long discountId = cursor.getLong(10);
				final long defaultBezahlartId = cursor.getLong(11);
				
  				FileLogger.d(TAG, "mSelectedId: " + mSelectedId + ", selectedName: " + selectedName);
				
				mDebitorId = mSelectedId;
				mDebitorName = selectedName;
				
				// A customer discount applies only to normal sales with the discount list active;
				// in refund mode the list shows reasons, not discounts.
				if (discountId > 0 && mRabattEnabled && !mGutschriftStornoEnabled)
					mInputRabattId = discountId;
				
				if (defaultBezahlartId > 0)
					mDefaultBezahlartId = defaultBezahlartId;
				
				// The list and dialog changes are posted to the print mode list, so they run on
				// the UI thread.
				mPrintModeList.post(new Runnable() {
					@Override
					public void run() {
						// Print mode 3 is mapped to its row with the current mPrintConfig; in
						// layout 2, mode 3 is row 1.
						int bezahlungItem = 3;
						int bezahlungList = calcPrintItemIndexInvers(bezahlungItem);
						mPrintModeList.setItemChecked(bezahlungList, true);
						listScroll(mPrintModeList, bezahlungList);
						
						if (selectedName != null) {
							mDebitorNameTv.setText(mDebitorName);
							Toast.makeText(mActivity.get(), selectedName, Toast.LENGTH_SHORT).show();
						}
						else {
							Toast.makeText(mActivity.get(), R.string.txt_srv_debitor_dlg_barcode_notfound, Toast.LENGTH_SHORT).show();
						}
						
						if (mInputRabattId > 0) {
							int firstRabatt = searchId((Cursor)mRabattAdapter.getCursor(), mInputRabattId);
							if (firstRabatt != -1) {
								mRabattSelected = firstRabatt;
								mRabattList.setItemChecked(mRabattSelected, true);
							}
						}
						
						// getPosFromId returns 0 both for "first row" and for "not found", so only
						// a match beyond the first row changes the selection.
						if (mDefaultBezahlartId > 0) {
							int firstBezahlart = getPosFromId(mBezahlartAdapter.getCursor(), mDefaultBezahlartId);
							if (firstBezahlart > 0) {
								mBezahlartSelected = firstBezahlart;
								mBezahlartList.setItemChecked(mBezahlartSelected, true);
							}
						}
						
						//start payment
						Button positiveButton = ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
						// The click goes through the normal positiveButtonClick validation; with
						// mDebitorId now set, the customer dialog is not opened again.
						positiveButton.performClick();
					}
				});
  			}
  			
  			cursor.close();
  		}
    }


	/**
	 * Stops NFC reader mode so tags are not read while the dialog is paused.
	 */
	@Override
	public void onPause() {
		disableTagReadMode();
		super.onPause();
	}

	/**
	 * Re-binds this dialog's listeners to the child dialogs, because the child instances can
	 * outlive a pause, and then restarts NFC reading.
	 */
	@Override
	public void onResume() {
	    if (mDebitorDlg != null) {
            //bind listeners to dlgs again
            mDebitorDlg.setOnDlgConfirmListener(mDlgConfirmListener);
            mDebitorDlg.setOnDlgCancelListener(mDlgCancelListener);
        }

        if (mGutscheinDlg != null) {
            //bind listeners to dlgs again
            mGutscheinDlg.setOnDlgConfirmListener(mDlgConfirmListener);
            mGutscheinDlg.setOnDlgCancelListener(mDlgCancelListener);
        }

        super.onResume();
        
        enableTagReadMode();
	}

	/**
	 * Builds the dialog from the config and the arguments. It may instead finish without a view:
	 * on recreation, on a zero refund, on missing payment or discount setup, or when quick cash
	 * confirms at once. Each of these paths calls dismiss() and returns the default dialog.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		FileLogger.d(TAG, "onCreateDialog()");

        setCancelable(false);

		// A restored state means the fragment was recreated, for example after rotation; it is
		// dismissed, and the cancel listener is not called.
		if (savedInstanceState != null) {
			//recreation after orientation change is not allowed
			FileLogger.d(TAG, "onCreateDialog(), orientation change -> dismiss, because not allowed");
			dismiss();

			return super.onCreateDialog(savedInstanceState);
		}
		
		MyFragmentActivity act = mActivity.get();
		
		Context applicationContext = act.getApplicationContext();
		ConfigFile configfile = ConfigFile.getInstance(applicationContext);
		// The config file is read here once per creation; later clicks read the line display modes
		// again from it.
		mForceInfo = configfile.getBooleanValue("forceInfoOnPay");

		if (mPrintModeSelected == -1)
			mPrintModeSelected = configfile.getIntValue("defaultPrintMode");

		mPrintModeBlocked = configfile.getBooleanValue("blockPrintMode");

		boolean tipChangeMoneyDisabled = configfile.getBooleanValue("tipChangeMoneyDisabled");
	    
	    DB = Datenbankzugriff.getInstance(applicationContext);
		Bundle args = getArguments();

		String mInfo = null;
		// The discounted sum starts equal to the input price; setRabattValue changes it once the
		// discount list loads.
		if (args != null) {
			mZwischenSumme = args.getFloat(INPUT_PRICE_ARG);
			mInfo = args.getString(INPUT_INFO_ARG);
			mZwischenSummeRabatt = mZwischenSumme;
			mTip = 0;
			mBestellungProdukteId = args.getLong(BESTELLUNG_PRODUKTE_ID_ARG);
			mGroupPosition = args.getInt(GROUP_POS_ARG);
			mInputRabattId = args.getLong(INPUT_RABATTE_ID_ARG);
			mPrinterId = args.getLong(PRINTER_ARG);
			mDefaultBezahlartId = args.getLong(BEZAHLART_INPUT_ARG);
			mPaymentProviderDataInput = args.getString(PAYMENT_PROVIDER_DATA_INPUT_ARG);

			mVoucherSum = args.getFloat(INPUT_PRICE_GUTSCHEIN_ARG);
			mVoucherBezahlartId = args.getLong(INPUT_BEZAHLART_GUTSCHEIN_ARG);
			mItemList = (HashSet)args.getSerializable(INPUT_ORDER_ITEMS_ARG);
		}

        // Data from an earlier external payment is cleared so that it cannot leak into this sale's
        // result.
        mPrinterAdditional = null;
        mPaymentProviderData = null;

        // New child dialogs are made on each creation and get this instance's listeners.
        mDebitorDlg = CustomerSelectDialog.newInstance(mDlgConfirmListener, mDlgCancelListener);
        mGutscheinDlg = GutscheinDialog.newInstance(mDlgConfirmListener, mDlgCancelListener);

        // A refund of about zero (below 0.001 in absolute value) is rejected with a toast and
        // reported as cancelled.
        if (mGutschriftStornoEnabled && Math.abs(mZwischenSummeRabatt) < 0.001f) {
			//toast and no show (price is zero)
			ToastCompat.makeText(mActivity.get(), R.string.txt_dlg_Bezahlung_refund_zero_value_Toast, Toast.LENGTH_LONG).show();
			mOnDlgCancelListener.onDlgCancel(TAG);
			dismiss();

			return super.onCreateDialog(savedInstanceState);
		}

        // Opens the customer text display with the rounded amount only if it is not shown yet;
        // hidden in refund mode or when the tip/change display is switched off.
        CustomerDisplay customerDisplay = CustomerDisplay.getInstance(getActivity());
		if (!mHideTipChangeCustomerDsp && !mGutschriftStornoEnabled && customerDisplay != null) {
			if (!customerDisplay.textDisplayIsShow()) {
				customerDisplay.showTextDisplay();
				customerDisplay.textDisplayUpdate(PreisRunden.PRunden(mZwischenSummeRabatt), null, 0);
			}
		}

		SharedPreferences sharedOptions = PreferenceManager.getDefaultSharedPreferences(applicationContext);
		boolean disableQuickPayment = configfile.getBooleanValue("disableQuickPayment");
		// Quick cash comes from the preference or from setExtQuickCash, and disableQuickPayment in
		// the config overrides both.
		boolean quickCash = (sharedOptions.getBoolean("pref_QuickCash", false) | mExtQuickCash) && !disableQuickPayment;
		
		//Basic retail version -> enable Bezahlart and disable rabatte
		if(OdooLogin.getBasicRetailVersion(applicationContext)) {
			// The basic retail version always shows the payment list and never the discount list,
			// overriding newInstance.
			mBezahlartEnabled = true;
			mRabattEnabled = false;
		}
		
		// Quick cash needs info not to be forced and must not be a refund. It then pays with the
		// first payment method and the first discount, after checking that both exist.
		if (!mForceInfo && quickCash && !mGutschriftStornoEnabled && (mPrintEnabled || mBezahlartEnabled || !mRabattEnabled)) {
			mIdType = getFirstBezahlartItemAndType();
			if(mIdType.mId == 0) {
				ToastCompat.makeText(mActivity.get(), R.string.txt_dlg_Bezahlung_no_payment_method_error_Toast, Toast.LENGTH_LONG).show();
				mOnDlgCancelListener.onDlgCancel(TAG);
				dismiss();
				return super.onCreateDialog(savedInstanceState);
			}
			
			if (getFirstRabattItem() == 0) {
				ToastCompat.makeText(mActivity.get(), R.string.txt_dlg_Bezahlung_no_discount_error_Toast, Toast.LENGTH_LONG).show();
				mOnDlgCancelListener.onDlgCancel(TAG);
				dismiss();
				return super.onCreateDialog(savedInstanceState);
			}

			// Payment types above 100 are sent to the close-payment listener with the first method
			// and discount; the full dialog is still built, and its OK flow and broadcasts finish
			// the sale.
			if (mIdType.mType > 100) {
				mShopCartItems = DB.getBestellungenTmpItems(mItemList, getFirstRabattItem());
				ClosePaymentDlgData data = new ClosePaymentDlgData(mIdType.mId, mZwischenSummeRabatt, mIdType.mType, 0, 0, 0, 0, false, null, mShopCartItems);

				// callClosePaymentDlg returns true when the call fails, so the toast reports the
				// failure and the user can pay in the dialog.
				if (callClosePaymentDlg(mActivity.get().getApplicationContext(), data))
					ToastCompat.makeText(mActivity.get(), R.string.txt_dlg_Bezahlung_payment_connector_error_Toast, Toast.LENGTH_LONG).show();
			}
			else if (mIdType.mType != 60 && mIdType.mType != 40) {
				// For any type other than 60 and 40, the sale is confirmed at once with no tip, no
				// change and the current print mode; types 60 and 40 fall through to the full
				// dialog.
				Bundle bundle = buildArgs(mPrintModeSelected, mIdType.mId, 0, 0, getFirstRabattItem(), mZwischenSummeRabatt, mDebitorId, 0, 0, mInfo, false);
	            resetValues();
	            
				mOnDlgConfirmListener.onDlgConfirm(TAG, bundle);
				dismiss();

				return super.onCreateDialog(savedInstanceState);
			}
		}
		
		// From here on the full dialog is built; the adapters start without a cursor and the
		// loaders fill them later.
		mView = act.getLayoutInflater().inflate(R.layout.dialog_bezahlen, null);
        mDebitorNameTv = (TextView) mView.findViewById(R.id.dlg_bezahlen_bezahlart_value);
		mZwischenSummeTv = (TextView) mView.findViewById(R.id.dlg_bezahlen_rabatt_value);
        if (!mRabattPriceVisible)
            mZwischenSummeTv.setVisibility(View.INVISIBLE);

		mBezahlartAdapter = new SimpleCursorAdapter(mActivity.get(), R.layout.dialog_bezahlen_storno_printer_items, null, mBezahlartFrom, mBezahlartTo, 0);
        mBezahlartAdapter2 = new SimpleCursorAdapter(mActivity.get(), R.layout.dialog_bezahlen_storno_printer_items, null, mBezahlartFrom, mBezahlartTo, 0);
		// In refund mode the third list shows cancellation reasons (sg_name) under another title
		// instead of discounts (ra_name).
		if (mGutschriftStornoEnabled) {
			mRabattAdapter = new SimpleCursorAdapter(mActivity.get(), R.layout.dialog_bezahlen_storno_printer_items, null, mStornoFrom, mStornoTo, 0);
			TextView mRabattText = (TextView) mView.findViewById(R.id.dlg_bezahlen_rabatt_txt);
			mRabattText.setText(R.string.txt_dlg_storno_stornogrund_title);
		}
		else
			mRabattAdapter = new SimpleCursorAdapter(mActivity.get(), R.layout.dialog_bezahlen_storno_printer_items, null, mRabattFrom, mRabattTo, 0);

		ServiceSupporter.getinstance(mActivity.get()).isClient();
		String[] printModeValues;
		
		// Paging is turned off, so only code such as the failed second-amount check in
		// positiveButtonClick switches pages.
		BezahlartViewPager mViewPager = (BezahlartViewPager) mView.findViewById(R.id.dlg_bezahlart_pager);
		mViewPager.setPagingEnabled(false);

		// Picks the print-mode list and its layout number. Layout 0: rows equal modes. Layout 1:
		// row n is mode n+1. Layout 2: only modes 1 and 3. Layout 4: modes 0, 1 and 3.
		boolean RKSVActive = Datenbankzugriff.isRKSVEnabledDB();
		boolean TSEActive = Datenbankzugriff.isTSEEnabledDB();
		boolean forceNoPrint = configfile.getBooleanValue("forceNoPrint");
		
		if (!RKSVActive && !TSEActive) {
			printModeValues = mActivity.get().getResources().getStringArray(R.array.dialog_print_with_noprint_entries);
			mPrintConfig = 0;
		}
		else if (configfile.getBooleanValue("configEnableBon") || DB.isDebitorOrHotel()) {
			if (forceNoPrint) {
				printModeValues = mActivity.get().getResources().getStringArray(R.array.dialog_print_with_noprint_entries);
				mPrintConfig = 0;
			}
			else {
				printModeValues = mActivity.get().getResources().getStringArray(R.array.dialog_print_without_noprint_entries);
				mPrintConfig = 1;
			}
		}
		else {
			if (forceNoPrint) {
				printModeValues = mActivity.get().getResources().getStringArray(R.array.dialog_print_without_noprint_noprint_nobeleg_entries);
				mPrintConfig = 4;
			}
			else {
				printModeValues = mActivity.get().getResources().getStringArray(R.array.dialog_print_without_noprint_nobeleg_entries);
				mPrintConfig = 2;
			}
		}

		// The hospitality receipt switch is hidden when the Hospitality_receipt setting is
		// missing, empty or exactly "False".
		CKonfigInfo info = DB.getKonfigValue("Hospitality_receipt", null);
		mHospitalityView = (SwitchCompat) mView.findViewById(R.id.dlg_bezahlen_druck_hospitality);

		if (info == null || info.Value == null || info.Value.length() <= 0 || info.Value.equals("False"))
			mHospitalityView.setVisibility(View.GONE);
		else
			mHospitalityView.setVisibility(View.VISIBLE);

		mPrintModeAdapter = new ArrayAdapter<>(mActivity.get(), R.layout.dialog_bezahlen_storno_printer_items, printModeValues);
		mPrintModeList = (ListView) mView.findViewById(R.id.dlg_bezahlen_druck_list);
		mPrintModeList.setAdapter(mPrintModeAdapter);
		// A print mode that conflicts with a customer-account payment in either list is replaced
		// by mode 2, and a toast tells the user. Mode 0 also clears and disables the hospitality
		// switch.
		mPrintModeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {	
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// The row is converted to a mode before the check, because checkBezahlartDebitor
				// compares modes 1 and 3, not rows.
				boolean bezahlartCheckOk = checkBezahlartDebitor(mBezahlartAdapter, mBezahlartSelected, calcPrintItemIndex(position));
                boolean bezahlartCheckOk2 = checkBezahlartDebitor(mBezahlartAdapter2, mBezahlartSelected2, calcPrintItemIndex(position));

                if (bezahlartCheckOk && bezahlartCheckOk2) {
                    mPrintModeSelected = calcPrintItemIndex(position);
				}
				else {
					//Switch selection to print mode 2
					mPrintModeSelected = 2;

					mPrintModeList.post(new Runnable() {
						@Override
						public void run() {
							int bezahlungList = calcPrintItemIndexInvers(mPrintModeSelected);
							mPrintModeList.setItemChecked(bezahlungList, true);
							listScroll(mPrintModeList, bezahlungList);	
						}
					});

					ToastCompat.makeText(mActivity.get(), R.string.txt_dlg_Bezahlung_debitor_keine_rechnung_Toast, Toast.LENGTH_SHORT).show();
				}

				// mPrintModeSelected is a mode here, so mode 0 is the only case that locks the
				// hospitality switch.
				if (mPrintModeSelected == 0) {
					mHospitalityView.setChecked(false);
					mHospitalityView.setEnabled(false);
				}
				else {
					mHospitalityView.setEnabled(true);
				}

				mPrintModeList.requestFocus();
				KeyboardHelper.toggleKeyboard(getActivity(), mPrintModeList, false);
			}
		});

		mInfoEt = (EditText) mView.findViewById(R.id.dlg_bezahlen_info);
		if (mInfo != null)
			mInfoEt.setText(mInfo);

		mTipLay = (LinearLayout) mView.findViewById(R.id.dlg_bezahlen_tip_lay);
		// The tip, tip total and given fields are hidden in refund mode, when the tip/change
		// display is switched off, or when tipChangeMoneyDisabled is set.
		boolean enableTipChangePay = !tipChangeMoneyDisabled;

		// Without the money fields, focus starts on the print mode list; hiding the tip/change
		// display also hides the info field.
		if (mGutschriftStornoEnabled || mRabattPriceVisible == false || mHideTipChangeCustomerDsp || !enableTipChangePay) {
			mPrintModeList.requestFocus();
			if (mHideTipChangeCustomerDsp)
				mInfoEt.setVisibility(View.GONE);
		}

        if (enableTipChangePay) {
            if (mGutschriftStornoEnabled || mHideTipChangeCustomerDsp)
                mTipLay.setVisibility(View.GONE);
            else
                mTipLay.setVisibility(View.VISIBLE);
        }
        else {
            mTipLay.setVisibility(View.GONE);
        }

        // The second method's amount may range from 0 up to the discounted sum;
        // positiveButtonClick tests it only when a second method is chosen.
        mBezahlartEV2 = (FormEditText) mView.findViewById(R.id.dlg_bezahlen_bezahlart_eingabe);
        mBezahlartEV2Validator = new MinMaxPriceValidator(act.getResources().getString(R.string.txt_PreisMinMaxValidationText), mZwischenSummeRabatt, 0f);
        mBezahlartEV2.addValidator(mBezahlartEV2Validator);

		mBezahlartList2 = (ListView) mView.findViewById(R.id.dlg_bezahlen_bezahlart_list_2);
		mBezahlartList2.setAdapter(mBezahlartAdapter2);
		// Picks the second method. A second method is refused while the first method has type 40:
		// the check is removed and the amount field is disabled. The amount field is enabled only
		// while a second method stays chosen.
		mBezahlartList2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int bezahlartX = getBezahlartType(mBezahlartAdapter, mBezahlartSelected);

                mBezahlartSelected2 = selectBezahlart(mBezahlartAdapter2, mBezahlartList2, position);

                setButtonExternalControl(mBezahlartAdapter, mBezahlartSelected, mBezahlartAdapter2, mBezahlartSelected2);

                if (mBezahlartSelected2 >= 0) {
                    int bezahlart2X = bezahlartX;

                    // bezahlartX is the type of the first list's selection, not of the row clicked
                    // in this list.
                    if (bezahlart2X == 40) {
                        ToastCompat.makeText(mActivity.get(), R.string.txt_dlg_Bezahlung_gutscheine_keine_2te_bezahlart_Toast, Toast.LENGTH_SHORT).show();
                        mBezahlartList2.setItemChecked(mBezahlartSelected2, false);
                        mBezahlartSelected2 = -1;
                        mBezahlartEV2.setEnabled(false);
                    }
                    else {
                        mBezahlartEV2.setEnabled(true);
                    }
                }
                else {
                    mBezahlartEV2.setEnabled(false);
                }

                mBezahlartList2.requestFocus();
                KeyboardHelper.toggleKeyboard(getActivity(), mBezahlartList2, false);
            }
        });

		mBezahlartList = (ListView) mView.findViewById(R.id.dlg_bezahlen_bezahlart_list);
		mBezahlartList.setAdapter(mBezahlartAdapter);
		// Picks the first method. Choosing one with type 40 clears any second method, and the OK
		// button state follows ba_external_control of both choices. The given field is editable
		// only for type 0; other types fill it with the total and lock it.
		mBezahlartList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int bezahlartX = getBezahlartType(mBezahlartAdapter, position);

				mBezahlartSelected = selectBezahlart(mBezahlartAdapter, mBezahlartList, position);

				setButtonExternalControl(mBezahlartAdapter, mBezahlartSelected, mBezahlartAdapter2, mBezahlartSelected2);

                if (mBezahlartSelected2 >= 0) {
                    int bezahlart2X = bezahlartX;

                    if (bezahlart2X == 40) {
                        mBezahlartList2.setItemChecked(mBezahlartSelected2, false);
                        mBezahlartSelected2 = -1;
                        ToastCompat.makeText(mActivity.get(), R.string.txt_dlg_Bezahlung_gutscheine_keine_2te_bezahlart_Toast, Toast.LENGTH_SHORT).show();
                    }
                }

				//given amount is only editable for payment type 0
				if (bezahlartX != 0){
					// Sum plus tip in cents, e.g. 23.40 + 1.60 gives 2500.
					long value = Math.round((mZwischenSummeRabatt + mTip) * 100.f);
					mGivenEt.setValue(value);
					mGivenEt.setEnabled(false);
				} else {
					mGivenEt.setEnabled(true);
				}
				
				// Only when lineDisplayMode1 is above 0 and lineDisplayMode2 is 1 or 3 does
				// setRabattValue run again, so the line display shows the new method's name.
				ConfigFile configFile = ConfigFile.getInstance(mActivity.get().getApplicationContext());
				int line0Mode = configFile.getIntValue("lineDisplayMode1");
				int line1Mode = configFile.getIntValue("lineDisplayMode2");
				
				// In refund mode setRabattValue gets null and applies the fixed cancellation value
				// instead of a discount row.
				if (line0Mode > 0 && (line1Mode == 1 || line1Mode == 3)) {
                    setRabattValue(mGutschriftStornoEnabled ? null : mRabattSelected);
                }

                CustomerDisplay customerDisplay = CustomerDisplay.getInstance(getActivity());
                if (!mHideTipChangeCustomerDsp && !mGutschriftStornoEnabled && customerDisplay != null) {
                    customerDisplay.textChangeSetSelection(mBezahlartSelected);
                }

				mBezahlartList.requestFocus();
				KeyboardHelper.toggleKeyboard(getActivity(), mBezahlartList, false);
			}
		});

		// A discount click applies at once: the sum, tip, tip total, given amount and displays are
		// all recomputed by setRabattValue.
		mRabattList = (ListView) mView.findViewById(R.id.dlg_bezahlen_rabatt_list);
		mRabattList.setAdapter(mRabattAdapter);
		mRabattList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mRabattSelected = position;
				setRabattValue(mGutschriftStornoEnabled ? null : mRabattSelected);

				mRabattList.requestFocus();
				KeyboardHelper.toggleKeyboard(getActivity(), mRabattList, false);
			}
		});

		// Enables the lists, tip fields and buttons at the start; the dialog buttons do not exist
		// yet, so only the views are touched.
		blockInputs(false);

		mPrintLay = (RelativeLayout) mView.findViewById(R.id.dlg_bezahlen_rechnung_lay);
		if (!mPrintEnabled)
			mPrintLay.setVisibility(View.GONE);
		else {
			if ((savedInstanceState != null) && (savedInstanceState.containsKey("PRINTMODE_SELECTED")))
				mPrintModeSelected = savedInstanceState.getInt("PRINTMODE_SELECTED", 0);
		}

		mBezahlartLay = (BezahlartViewPager) mView.findViewById(R.id.dlg_bezahlart_pager);
		if (!mBezahlartEnabled)
			mBezahlartLay.setVisibility(View.GONE);
		else {
			if ((savedInstanceState != null) && (savedInstanceState.containsKey("BEZAHLART_SELECTED")))
				mBezahlartSelected = savedInstanceState.getInt("BEZAHLART_SELECTED", 0);
            if ((savedInstanceState != null) && (savedInstanceState.containsKey("BEZAHLART_SELECTED_2")))
                mBezahlartSelected2 = savedInstanceState.getInt("BEZAHLART_SELECTED_2", -1);
			if ((savedInstanceState != null) && (savedInstanceState.containsKey("BEZAHLART_DEBITOR_ID")))
				mDebitorId = savedInstanceState.getLong("BEZAHLART_DEBITOR_ID", -1);
			if ((savedInstanceState != null) && (savedInstanceState.containsKey("BEZAHLART_DEBITOR_NAME")))
				mDebitorName = savedInstanceState.getString("BEZAHLART_DEBITOR_NAME", "");
		}

		mRabattLay = (RelativeLayout) mView.findViewById(R.id.dlg_bezahlen_rabatt_lay);
		// The third list is hidden only when discounts are off and this is not a refund; in refund
		// mode it always shows the reasons.
		if ((!mRabattEnabled) && (!mGutschriftStornoEnabled))
			mRabattLay.setVisibility(View.GONE);
		else {
			if ((savedInstanceState != null) && (savedInstanceState.containsKey("RABATT_SELECTED")))
				mRabattSelected = savedInstanceState.getInt("RABATT_SELECTED", 0);
		}

        mDebitorNameTv.setText(mDebitorName);

		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("PRINT_ENABLED"))
				mPrintEnabled = savedInstanceState.getBoolean("PRINT_ENABLED", true);
			if (savedInstanceState.containsKey("BEZAHLART_ENABLED"))
				mBezahlartEnabled = savedInstanceState.getBoolean("BEZAHLART_ENABLED", true);
			if (savedInstanceState.containsKey("RABATT_ENABLED"))
				mRabattEnabled = savedInstanceState.getBoolean("RABATT_ENABLED", true);
		}

		// The first payment list uses the query without vouchers when setWhithoutGutschrift was
		// set; otherwise both branches start the same loader. The second list always has its own
		// loader.
		if (mBezahlartEnabled) {
            if (mWithoutGutschrift) {
                act.getSupportLoaderManager().initLoader(LOADER_BEZAHLART_NO_GUTSCHEIN_ID, null, this);
            } else {
                if (mGutschriftStornoEnabled)
                    act.getSupportLoaderManager().initLoader(LOADER_BEZAHLART_ID, null, this);
                else
                    act.getSupportLoaderManager().initLoader(LOADER_BEZAHLART_ID, null, this);
            }
            // The second list loads only when the payment section is shown.
            act.getSupportLoaderManager().initLoader(LOADER_BEZAHLART2_ID, null, this);
		}
			
		// Without a discount list, setRabattValue runs once with position 0 before any cursor is
		// loaded; a failing lookup is caught inside it.
		if ((!mRabattEnabled) && (!mGutschriftStornoEnabled)) {
            setRabattValue(mGutschriftStornoEnabled ? null : mRabattSelected);
        }
		else if (mGutschriftStornoEnabled) 
			act.getSupportLoaderManager().initLoader(LOADER_GUTSCHRIFTSTRORNO_ID, null, this);
		else
			act.getSupportLoaderManager().initLoader(LOADER_RABATT_ID, null, this);	

		// The three money fields show two decimals in the database locale and hold their values as
		// raw cents.
		Locale locale = Datenbankzugriff.getLocale();

		//set font
		CustomFont.setFontEditText(applicationContext, mTipEt = (CurrencyEditText) mView.findViewById(R.id.dlg_bezahlen_tip_et));
		CustomFont.setFontEditText(applicationContext, mTipTotalEt = (CurrencyEditText) mView.findViewById(R.id.dlg_bezahlen_tip_total_et));
		CustomFont.setFontEditText(applicationContext, mGivenEt = (CurrencyEditText) mView.findViewById(R.id.dlg_bezahlen_given_et));

		// Without a tip product in the database, tip and tip total cannot be edited.
		if (!DB.existTipProduct()) {
			mTipEt.setEnabled(false);
			mTipTotalEt.setEnabled(false);
		}

		mTipEt.setAllowNegativeValues(false);
        mTipEt.setLocale(locale);
		mTipEt.setDefaultLocale(locale);
		mTipEt.setDecimalDigits(2);

		mTipFabDown = (FloatingActionButton) mView.findViewById(R.id.fab_tip_rounddown);
		mTipFabUp = ((FloatingActionButton) mView.findViewById(R.id.fab_tip_roundup));

		// Rounds the tip down. A fractional tip drops to the whole unit, e.g. 3.40 gives 3.00. A
		// whole tip drops to a multiple of getRoundStepDown(step) and decrements step; with step
		// 1, 3.00 gives 100 * floor(2 / 100) = 0. A negative result is clamped to 0 and step
		// resets to 1.
		mTipFabDown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				float tipt = mTipEt.getRawValue() / 100.f;
				float ceiled = (float)Math.floor(tipt);
				float dif = Math.abs(tipt - ceiled);

				if (dif < 0.01) {
					final float roundStepDown = getRoundStepDown(mTipRoundStep);
					ceiled = (float)((double)roundStepDown * Math.floor(Math.abs((ceiled - 1.f) / roundStepDown)));
					mTipRoundStep--;
				}

				if (ceiled >= 0L)
					mTipEt.setValue((long)(ceiled * 100.f));
				else {
					mTipEt.setValue(0L);
					mTipRoundStep = 1;
				}

				mTipEt.selectAll();
			}
		});

		// Rounds the tip up. A fractional tip rises to the next whole unit, e.g. 3.40 gives 4.00.
		// A whole tip rises to the next multiple of getRoundStepUp(step) above it and increments
		// step up to 7: from 4.00 the presses give 5, 10, 20, 40, 50 and then 100.
		mTipFabUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				float tipt = mTipEt.getRawValue() / 100.f;
				float ceiled = (float)Math.ceil(tipt);
				float dif = Math.abs(tipt - ceiled);

				if (dif < 0.01) {
					final float roundStepUp = getRoundStepUp(mTipRoundStep);
					ceiled = (float)((double)roundStepUp * Math.ceil(Math.abs((ceiled + 1.f) / roundStepUp)));

					if (mTipRoundStep <= 6)
						mTipRoundStep++;
				}

				mTipEt.setValue((long)(ceiled * 100.f));
				mTipEt.selectAll();
			}
		});

		// Fades the round buttons in over 150 ms when the field gains focus, restarts rounding at
		// step 1, and hides the buttons when focus leaves.
		mTipEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mTipFabDown.setAlpha(0.f);
					mTipFabUp.setAlpha(0.f);
					mTipFabDown.setVisibility(View.VISIBLE);
					mTipFabUp.setVisibility(View.VISIBLE);
					mTipFabDown.animate().alpha(1f).setDuration(150).setListener(null);
					mTipFabUp.animate().alpha(1f).setDuration(150).setListener(null);

					mTipRoundStep = 1;
				}
				else {
					mTipFabDown.setVisibility(View.GONE);
					mTipFabUp.setVisibility(View.GONE);
				}
			}
		});

		mTipEt.addTextChangedListener(new TextWatcher() {
			private int mTipRoundStep = 1;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			// Only typing in the focused field updates the other fields; values set by code while
			// it lacks focus do not loop back. Example: sum 23.40 with tip 1.60 sets the tip total
			// to 25.00 and raises a given amount of 20.00 to 25.00.
			@Override
			public void afterTextChanged(Editable s) {
				if (mTipEt.hasFocus()) {
					mTip = mTipEt.getRawValue() / 100.f;
					long totalValue = Math.round((mZwischenSummeRabatt + mTip) * 100.f);
					mTipTotalEt.setValue(totalValue);
					
					if (mGivenEt.getRawValue() < totalValue)
						mGivenEt.setValue(totalValue);
				}
			}
		});

		mTipTotalEt.setAllowNegativeValues(false);
		mTipTotalEt.setLocale(locale);
		mTipTotalEt.setDefaultLocale(locale);
		mTipTotalEt.setDecimalDigits(2);

		mTipTotalFabDown = (FloatingActionButton) mView.findViewById(R.id.fab_tip_total_rounddown);
		mTipTotalFabUp = ((FloatingActionButton) mView.findViewById(R.id.fab_tip_total_roundup));

		// Rounds the tip total down in the same way as the tip, but never below the discounted
		// sum. Example with sum 23.40: 27.50 gives 27.00; 30.00 at step 1 gives 0, which is
		// clamped to 23.40, and step resets to 1.
		mTipTotalFabDown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				float tiptt = mTipTotalEt.getRawValue() / 100.f;
				float ceiled = (float)Math.floor(tiptt);
				float dif = Math.abs(tiptt - ceiled);

				if (dif < 0.01) {
					final float roundStepDown = getRoundStepDown(mTipTotalRoundStep);
					ceiled = (float)((double)roundStepDown * Math.floor(Math.abs((ceiled - 1.f) / roundStepDown)));
					mTipTotalRoundStep--;
				}

				// Compared in currency units before being turned into cents by truncation.
				if (ceiled >= mZwischenSummeRabatt)
					mTipTotalEt.setValue((long)(ceiled * 100.f));
				else {
					mTipTotalEt.setValue((long)(mZwischenSummeRabatt * 100.f));
					mTipTotalRoundStep = 1;
				}

				mTipTotalEt.selectAll();
			}
		});

		// Rounds the tip total up with the same steps as the tip; there is no upper limit.
		mTipTotalFabUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				float tiptt = mTipTotalEt.getRawValue() / 100.f;
				float ceiled = (float)Math.ceil(tiptt);
				float dif = Math.abs(tiptt - ceiled);

				if (dif < 0.01) {
					final float roundStepUp = getRoundStepUp(mTipTotalRoundStep);
					ceiled = (float)((double)roundStepUp * Math.ceil(Math.abs((ceiled + 1.f) / roundStepUp)));

					if (mTipTotalRoundStep <= 6)
						mTipTotalRoundStep++;
				}

				mTipTotalEt.setValue((long)(ceiled * 100.f));	
				mTipTotalEt.selectAll();
			}
		});

		mTipTotalEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mTipTotalFabDown.setAlpha(0.f);
					mTipTotalFabUp.setAlpha(0.f);
					mTipTotalFabDown.setVisibility(View.VISIBLE);
					mTipTotalFabUp.setVisibility(View.VISIBLE);
					mTipTotalFabDown.animate().alpha(1f).setDuration(150).setListener(null);
					mTipTotalFabUp.animate().alpha(1f).setDuration(150).setListener(null);

					mTipTotalRoundStep = 1;
				}
				else {
					mTipTotalFabDown.setVisibility(View.GONE);
					mTipTotalFabUp.setVisibility(View.GONE);
				}
			}
		});

		mTipTotalEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Derives the tip from a typed total: with sum 23.40, a total of 30.00 gives a tip
				// of 6.60, and the given amount is raised to at least 30.00. A total below the sum
				// sets the tip to 0 and is caught by the OK check.
				if (mTipTotalEt.hasFocus()) {
					long tttRaw = mTipTotalEt.getRawValue();
					float ttt = tttRaw / 100.f;

					if (tttRaw >= (long)(mZwischenSummeRabatt * 100.f)) {
						mTip = ttt - mZwischenSummeRabatt;
						long tipValue = Math.round(mTip * 100.f);
						mTipEt.setValue(tipValue);
						
						if (mGivenEt.getRawValue() < tttRaw)
							mGivenEt.setValue(tttRaw);
					}
					else {
						mTip = 0;
						long tipValue = Math.round(mTip * 100.f);
						mTipEt.setValue(tipValue);
					}
				}
			}
		});

		mGivenEt.setAllowNegativeValues(false);
		mGivenEt.setLocale(locale);
		mGivenEt.setDefaultLocale(locale);
		mGivenEt.setDecimalDigits(2);

		mGivenFabDown = (FloatingActionButton) mView.findViewById(R.id.fab_given_rounddown);
		mGivenFabUp = ((FloatingActionButton) mView.findViewById(R.id.fab_given_roundup));

		// Rounds the given amount down, but never below sum plus tip. The step counter is the one
		// the up button raises, so after three up presses (step 4) the down step is 10: 40.00
		// gives 30.00. At step 1 a whole amount drops to 0 and is clamped to the total.
		mGivenFabDown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				float given = mGivenEt.getRawValue() / 100.f;
				float ceiled = (float)Math.floor(given);
				float dif = Math.abs(given - ceiled);

				if (dif < 0.01) {
					final float roundStepDown = getRoundStepDown(mGivenRoundStep);
					ceiled = (float)((double)roundStepDown * Math.floor(Math.abs((ceiled - 1.f) / roundStepDown)));
					mGivenRoundStep--;
				}

                // Uses the tip field value, so the floor follows the current tip.
                final float summe = mZwischenSummeRabatt + mTip;

				if (ceiled >= summe)
					mGivenEt.setValue((long)(ceiled * 100.f));
				else {
                    mGivenEt.setValue((long)(summe * 100.f));
					mGivenRoundStep = 1;
				}

				mGivenEt.selectAll();
			}
		});

		// Rounds the given amount up. From 23.40 the presses give 24, 25, 30, 40, 60, 100 and then
		// 200; the step stops rising after 7, where it stays at 100.
		mGivenFabUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				float given = mGivenEt.getRawValue() / 100.f;
				float ceiled = (float)Math.ceil(given);
				float dif = Math.abs(given - ceiled);

				if (dif < 0.01) {
					final float roundStepUp = getRoundStepUp(mGivenRoundStep);
					ceiled = (float)((double)roundStepUp * Math.ceil(Math.abs((ceiled + 1.f) / roundStepUp)));

					if (mGivenRoundStep <= 6)
						mGivenRoundStep++;
				}

				mGivenEt.setValue((long)(ceiled * 100.f));
				mGivenEt.selectAll();
			}
		});

		mGivenEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mGivenFabDown.setAlpha(0.f);
					mGivenFabUp.setAlpha(0.f);
					mGivenFabDown.setVisibility(View.VISIBLE);
					mGivenFabUp.setVisibility(View.VISIBLE);
					mGivenFabDown.animate().alpha(1f).setDuration(150).setListener(null);
					mGivenFabUp.animate().alpha(1f).setDuration(150).setListener(null);

					mGivenRoundStep = 1;
				}
				else {
					mGivenFabDown.setVisibility(View.GONE);
					mGivenFabUp.setVisibility(View.GONE);
				}
			}
		});

		mGivenEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Starts with no tip and with the tip total and given amount equal to the discounted sum
		// in cents, e.g. 23.40 gives 2340.
		if (savedInstanceState != null && savedInstanceState.containsKey("TIP"))
			mTipEt.setValue(savedInstanceState.getLong("TIP", 0));
		else
			mTipEt.setValue(0L);

		long value = Math.round(mZwischenSummeRabatt * 100.f);

		if (savedInstanceState != null && savedInstanceState.containsKey("TIP_TOTAL"))
			mTipTotalEt.setValue(savedInstanceState.getLong("TIP_TOTAL", value));
		else
			mTipTotalEt.setValue(value);

		if (savedInstanceState != null && savedInstanceState.containsKey("GIVEN"))
			mGivenEt.setValue(savedInstanceState.getLong("GIVEN", value));
		else
			mGivenEt.setValue(value);

		// Checks and scrolls to the row of the current print mode; when blockPrintMode is set, the
		// list is disabled so the default cannot be changed.
		int printSelection = calcPrintItemIndexInvers(mPrintModeSelected);
		mPrintModeList.setItemChecked(printSelection, true);
		listScroll(mPrintModeList, printSelection);
		if (mPrintModeBlocked)
			mPrintModeList.setEnabled(false);

        //nfc
		mAdapter = NfcAdapter.getDefaultAdapter(mActivity.get());
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity.get(), R.style.MyAlertDialogTheme);
		builder.setView(mView);
		builder.setCancelable(false);
		// Null listeners here; onStart replaces the button click handlers so that a failed check
		// keeps the dialog open.
		builder.setPositiveButton(R.string.txt_dlg_Bezahlung_antwort_ok, null);
		builder.setNegativeButton(R.string.txt_dlg_Bezahlung_antwort_abbrechen, null);

		return builder.create();
	}

	//maps the list position of the print mode list to the print mode
	private int calcPrintItemIndex(int i) {
		switch (mPrintConfig) {
			case 0: {
				break;
			}
			// Layout 1 shifts rows by one: row 0 is mode 1 and row 2 is mode 3.
			case 1: {
				return ++i;
			}
			// Layout 2 has two rows: row 0 is mode 1 and row 1 is mode 3.
			case 2: {
				if (i == 0)
					return 1;
				else if (i == 1)
					return 3;
			}
			// Layout 4 has three rows: rows 0, 1 and 2 are modes 0, 1 and 3.
			case 4: {
				if (i == 0)
					return 0;
				else if (i == 1)
					return 1;
				else if (i == 2)
					return 3;
				break;
			}
			default: {
				break;
			}
		}

		return i;
	}

	//maps the print mode to the list position of the print mode list
	private int calcPrintItemIndexInvers(int i) {
		// Inverse of calcPrintItemIndex. In layout 1 mode 3 gives row 2, in layout 2 mode 3 gives
		// row 1, and in layout 4 mode 3 gives row 2.
		switch (mPrintConfig) {
			case 0: {
				break;
			}
			case 1: {
				return --i;
			}
			case 2: {
				if (i == 1)
					return 0;
				else if (i == 3)
					return 1;
			}
			case 4: {
				if (i == 0)
					return 0;
				else if (i == 1)
					return 1;
				else if (i == 3)
					return 2;
				break;
			}
			default: {
				break;
			}
		}

		return i;
	}

	/**
	 * Returns true to dismiss the dialog and false to keep it open. It checks the info text, the
	 * given amount and the tip total, collects the selected ids, and then branches: customer
	 * dialog, voucher dialog, or final confirmation, which may first go through the external
	 * payment listener. Without a confirm listener it does nothing and returns true.
	 */
	private boolean positiveButtonClick() {
		FileLogger.d(TAG, "positiveButtonClick, autoConfirm: " + mAutoConfirm);
		if (mOnDlgConfirmListener != null) {
			// Moving focus to the list takes it off the money fields, whose focus listeners then
			// hide their round buttons.
			mBezahlartList.requestFocus();

			String info = mInfoEt.getText().toString();

			// With forceInfoOnPay set, an empty info text keeps the dialog open and focuses the
			// field.
			if (mForceInfo && (info.length() == 0)) {
				mInfoEt.requestFocus();
				ToastCompat.makeText(mActivity.get(), R.string.txt_dlg_info_error_toast, Toast.LENGTH_SHORT).show();
				return false;
			}

			float tip = mTipEt.getRawValue() / 100.f;
			long tipTotalRaw = mTipTotalEt.getRawValue();
			float tipTotal = mTipTotalEt.getRawValue() / 100.f;

			long givenRaw = mGivenEt.getRawValue();
			float given = mGivenEt.getRawValue() / 100.f;

			FileLogger.d(TAG, "tip: " + tip + ", tipTotal: " + tipTotal + ", given: " + given);

			// Compared in rounded cents: with sum 23.40 and tip 1.60, a given amount of 2000 is
			// rejected and 2500 or more passes.
			if (givenRaw < Math.round((mZwischenSummeRabatt + mTip) * 100.f)) {
				mGivenEt.requestFocus();
				ToastCompat.makeText(mActivity.get(), R.string.txt_dlg_given_error_toast, Toast.LENGTH_SHORT).show();
				return false;
			}
			
			if (tipTotalRaw < Math.round((mZwischenSummeRabatt + mTip) * 100.f)) {
				mTipTotalEt.requestFocus();
				ToastCompat.makeText(mActivity.get(), R.string.txt_dlg_tip_total_error_toast, Toast.LENGTH_SHORT).show();
				return false;
			}

			// Change is given minus tip total, e.g. 30.00 - 25.00 = 5.00; the tip is already part
			// of the tip total.
			float mWechselgeld = given - tipTotal;
			CIdType bezahlartItem = null;
			long bezahlartId = 0;
            long bezahlart2Id = 0;
            float bezahlart2Price = 0;

            // The lists are single choice, so exactly one checked id is expected; anything else
            // leaves the id at 0. An unreadable second amount counts as 0.
            if (mBezahlartEnabled) {
				long[] bezahlungItem = mBezahlartList.getCheckedItemIds();
				if (bezahlungItem.length == 1)
					bezahlartId = bezahlungItem[0];

                long[] bezahlung2Item = mBezahlartList2.getCheckedItemIds();
                if (bezahlung2Item.length == 1) {
                    bezahlart2Id = bezahlung2Item[0];
                    try {
                        bezahlart2Price = Float.parseFloat(mBezahlartEV2.getText().toString());
                    } catch (NumberFormatException nfe) {
                        bezahlart2Price = 0;
                    }
                }
            }
            else {
                // With the payment list hidden, the first method in the table is used and its type
                // is kept for bezahlartIndex below.
                bezahlartItem = getFirstBezahlartItemAndType();
                bezahlartId = bezahlartItem.mId;
            }

			if (bezahlartId == 0) {
				ToastCompat.makeText(mActivity.get(), R.string.txt_dlg_Bezahlung_no_payment_method_error_Toast, Toast.LENGTH_LONG).show();
				return false;
			}

			// Converted from a row to a print mode with the current layout.
			int remPrintItem = mPrintModeList.getCheckedItemPosition();
			int printItem = calcPrintItemIndex(remPrintItem);
			boolean hospitality = mHospitalityView.isChecked();
			
			long tempRabattId = 0;
			// With no discount list shown, the first discount row is used; in refund mode the
			// checked reason id is used.
			if ((!mRabattEnabled) && (!mGutschriftStornoEnabled)) {
				tempRabattId = getFirstRabattItem();
			}
			else  {
				long[] rabattItems = mRabattList.getCheckedItemIds();
				if (rabattItems.length == 1) 
					tempRabattId = rabattItems[0];				
			}
			
			if (tempRabattId == 0) {
				ToastCompat.makeText(mActivity.get(), R.string.txt_dlg_Bezahlung_no_discount_error_Toast, Toast.LENGTH_LONG).show();
				return false;
			}

			// The payment type comes from the first table row when the list has no check and that
			// row's type is above 0; otherwise from the checked row's ba_fp_paymentTypeIndex, and
			// it stays -1 when neither is available.
			int bezahlartIndex = -1;
			if ((mBezahlartList.getCheckedItemPosition() == -1) && (bezahlartItem!=null) && bezahlartItem.mType > 0) {
				bezahlartIndex = bezahlartItem.mType;
			}
			else {
				Cursor bezahlartItemCursor = (Cursor)mBezahlartAdapter.getItem(mBezahlartList.getCheckedItemPosition());
				if (bezahlartItemCursor != null) {
					int bezahlartIndexColumn = bezahlartItemCursor.getColumnIndex("ba_fp_paymentTypeIndex");
					if (bezahlartIndexColumn != -1) {
						bezahlartIndex = bezahlartItemCursor.getInt(bezahlartIndexColumn);
					}
				}
			}

			// The customer dialog opens when no customer is chosen yet and customer selection is
			// not switched off, for type 30 (unless other dialogs are off), for type 31, or for
			// print mode 3. The built result travels with the customer dialog and comes back
			// through mDlgConfirmListener.
			if (mDebitorId == -1 && !mNotShowCustomerDlg
					&& ((!mDisableOtherDlg && bezahlartIndex == 30) || (bezahlartIndex == 31) 
							|| printItem == 3)) {
				//Build up Args until printOption After Debit calls onDlgConfirm
			    Bundle nextDlgArgs = buildArgs(printItem, bezahlartId, bezahlart2Id, bezahlart2Price, tempRabattId, mZwischenSummeRabatt, mDebitorId, tip, mWechselgeld, info, hospitality);
			    
			    // The price given to the customer dialog includes the tip read from the tip field.
			    mDebitorDlg.setAdditionalArgs(nextDlgArgs);
				mDebitorDlg.setPrice(mZwischenSummeRabatt + tip);
				mDebitorDlg.setItems(mItemList, tempRabattId);

				Bundle customerDlgArgs = new Bundle();
				customerDlgArgs.putInt("customer_payment_method_args", bezahlartIndex);
                // Returning true dismisses this dialog; the flag keeps its broadcast listeners
                // through onDetach, and a cancel in the child shows this dialog again.
                mOmmittingRemoveListener = true;
				showDlg(mDebitorDlg, "CustomerSelectDialog", customerDlgArgs);

				return true;
			}
			else if (!mDisableOtherDlg && (bezahlartIndex == 40)) {
				// Type 40 opens the voucher dialog, with the method's ba_generic_config JSON, only
				// while the temporary order has no voucher item yet; otherwise a toast keeps this
				// dialog open.
				if (!DB.hasVoucherinBestellungenTmp()) {
					Bundle nextDlgArgs = buildArgs(printItem, bezahlartId, bezahlart2Id, bezahlart2Price, tempRabattId, mZwischenSummeRabatt, mDebitorId, tip, mWechselgeld, info, hospitality);
					mGutscheinDlg.setAdditionalArgs(nextDlgArgs);
					mGutscheinDlg.setPrice(mZwischenSummeRabatt + tip);
					mGutscheinDlg.setItems(mItemList, tempRabattId);
					Cursor bezahlartItemCursor = (Cursor)mBezahlartAdapter.getItem(mBezahlartList.getCheckedItemPosition());
					if (bezahlartItemCursor != null) {
						int configColumn = bezahlartItemCursor.getColumnIndex("ba_generic_config");
						if (configColumn != -1) {
							mGutscheinDlg.setJson(bezahlartItemCursor.getString(configColumn));
						}
					}
				    mOmmittingRemoveListener = true;
					showDlg(mGutscheinDlg, "GutscheinDialog", null);

					return true;
				}
				else {
					ToastCompat.makeText(mActivity.get(), R.string.txt_dlg_Bezahlung_no_voucher_items_Toast, Toast.LENGTH_LONG).show();
					
					return false;
				}
			}
			else {
				// An invalid second amount, for example one above the discounted sum, switches the
				// pager to page 1 where the field is and keeps the dialog open.
				if (mBezahlartEV2 != null && bezahlart2Id > 0) {
                    if (mBezahlartEV2.testValidity() == false) {
                        //switch view
                        BezahlartViewPager mViewPager = (BezahlartViewPager) mView.findViewById(R.id.dlg_bezahlart_pager);
                        mViewPager.setCurrentItem(1);
                        return false;
                    }
                }

				Bundle args = buildArgs(printItem, bezahlartId, bezahlart2Id, bezahlart2Price, tempRabattId, mZwischenSummeRabatt, mDebitorId, tip, mWechselgeld, info, hospitality);

				// Skipped on the automatic second pass after a close_payment broadcast and when
				// the connector is switched off; otherwise the sale is first offered to the
				// close-payment listener.
				if (!mAutoConfirm && !mDisablePaymentConnector) {
					//2nd payment method index
					int bezahlart2IndexColumn = mBezahlartList2.getCheckedItemPosition();
					int bezahlart2Index = -1;

					if (bezahlart2IndexColumn != -1) {
						Cursor bezahlart2ItemCursor = (Cursor)mBezahlartAdapter2.getItem(bezahlart2IndexColumn);

						if (bezahlart2ItemCursor != null) {
							bezahlart2IndexColumn = bezahlart2ItemCursor.getColumnIndex("ba_fp_paymentTypeIndex");

							if (bezahlart2IndexColumn != -1) {
								bezahlart2Index = bezahlart2ItemCursor.getInt(bezahlart2IndexColumn);
							}
						}
					}

					try {
						Context applicationContext = mActivity.get().getApplicationContext();

						// Listeners are registered again in case an earlier detach removed them; a
						// failure here is only logged.
						LocalMessenger.getInstance().setListener(applicationContext, "com.velralor.pos.ipc.open_payment", this);
						LocalMessenger.getInstance().setListener(applicationContext, "com.velralor.pos.ipc.close_payment", this);
						LocalMessenger.getInstance().setListener(applicationContext, "com.velralor.pos.ipc.close_cancel_payment_dlg", this);
					} catch (Exception e) {
						FileLogger.e(TAG, e);
					}

					// The before-confirm listener gets the result before the payment listener is
					// called, so it sees the values the confirm listener will get.
					if (mOnDlgBeforeConfirmListener != null)
						mOnDlgBeforeConfirmListener.onDlgBeforeConfirm(TAG, args);

					ArrayList<ShopCartDataItems> items = DB.getBestellungenTmpItems(mItemList, tempRabattId);

					boolean callcallback;

					// A voucher total from the arguments takes priority: the listener then gets
					// the voucher method and sum, with no second method.
					if (mVoucherSum > 0 && mVoucherBezahlartId > 0) {
						int gutscheinType = DB.getBezahlartType(mVoucherBezahlartId);
						ClosePaymentDlgData data2 = new ClosePaymentDlgData(mVoucherBezahlartId, mVoucherSum, gutscheinType, 0, 0, 0, tip, mGutschriftStornoEnabled, mPaymentProviderDataInput, items);

						callcallback = callClosePaymentDlg(mActivity.get().getApplicationContext(), data2);
					}
					else {
						// The first method is charged the sum minus the second amount: 50.00 with
						// 20.00 on the second method sends 30.00 and 20.00.
						ClosePaymentDlgData data2 = new ClosePaymentDlgData(bezahlartId, mZwischenSummeRabatt - bezahlart2Price, bezahlartIndex, bezahlart2Id, bezahlart2Price, bezahlart2Index, tip, mGutschriftStornoEnabled, mPaymentProviderDataInput, items);

						callcallback = callClosePaymentDlg(mActivity.get().getApplicationContext(), data2);
					}

					// false means the listener took the payment. The customer display is updated
					// in state 3, inputs are blocked, and the dialog stays open until a
					// close_payment or close_cancel_payment_dlg broadcast arrives.
					if (callcallback == false) {
						CustomerDisplay customerDisplay = CustomerDisplay.getInstance(getActivity());
						if (!mHideTipChangeCustomerDsp && !mGutschriftStornoEnabled && customerDisplay != null)
							customerDisplay.textDisplayUpdate(PreisRunden.PRunden(mZwischenSummeRabatt), null, 3);
						blockInputs(true);

						return false;
					} else if (DB.getBezahlartType(bezahlartId) > 100) {
						ToastCompat.makeText(mActivity.get(), R.string.txt_dlg_Bezahlung_payment_connector_error_Toast, Toast.LENGTH_LONG).show();
						return false;
					}
				}

	            // Selections are reset before the listener runs, so a later instance starts from
	            // the config default.
	            resetValues();

				KeyboardHelper.toggleKeyboard(getActivity(), null, false);

				mOnDlgConfirmListener.onDlgConfirm(TAG, args);
				
				// Clears the line display after the sale when lineDisplayMode3 is 1 and
				// lineDisplayMode1 is not 2.
				if(mLayoutBuilder != null && mBestellungProdukteId == 0) {
					Context applicationContext = mActivity.get().getApplicationContext();					
					ConfigFile configFile = ConfigFile.getInstance(applicationContext);
					int line0Mode = configFile.getIntValue("lineDisplayMode1");
					int line2Mode = configFile.getIntValue("lineDisplayMode3");
					
					if (line2Mode == 1 && line0Mode != 2) {
						PrintData printData = mLayoutBuilder.DisplayText(null, null, null);
						if(printData!= null)
							ServiceSupporter.getinstance(applicationContext).mBoundService.print(printData);
					}
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Blocks or unblocks the lists, tip fields and both buttons while an external payment runs.
	 * The print mode list is only enabled on unblock, and the given field is not touched. Any
	 * failure, such as no dialog buttons yet, is logged.
	 */
	private void blockInputs(boolean flag) {
		FileLogger.d(TAG, "block UI: " + flag);
		mblockInputs = flag;

		try {
			// Only enables on unblock, so a print list disabled by blockPrintMode in
			// onCreateDialog stays as it was while blocked.
			if ((mPrintModeList != null) && !flag)
				mPrintModeList.setEnabled(!flag);
			if (mBezahlartList2 != null)
				mBezahlartList2.setEnabled(!flag);
			if (mBezahlartList != null)
				mBezahlartList.setEnabled(!flag);
			if (mRabattList != null)
				mRabattList.setEnabled(!flag);
			if (mTipEt != null)
				mTipEt.setEnabled(!flag);
			if (mTipTotalEt != null)
				mTipTotalEt.setEnabled(!flag);

			// Both buttons are covered, so neither OK nor Cancel can be pressed while an external
			// payment runs.
			AlertDialog dlg = (AlertDialog) getDialog();
			if (dlg != null) {
				dlg.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(!flag);
				dlg.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(!flag);
			}
		}
		catch (Exception e) {
			FileLogger.e(TAG, e);
		}
	}

	private boolean mblockInputs = false;

	/**
	 * Cancels the sale: it resets the selections, tells the cancel listener, clears the
	 * close-payment listener, and blanks the line display unless lineDisplayMode1 is 2. The line
	 * display part runs even without a cancel listener.
	 */
	private boolean negativeButtonClick() {		
		if (mOnDlgCancelListener != null) {
			mOmmittingRemoveListener = false;
			resetValues();
            mOnDlgCancelListener.onDlgCancel(TAG);
		}

		// Called with null on every cancel, so a pending external payment has no listener left to
		// report to.
		POSService.callClosePaymentListener(null);

		//For customerDisplay begin
		if(mLayoutBuilder != null && mBestellungProdukteId == 0){
			// Only sales with mBestellungProdukteId 0 drive the line display, matching
			// setRabattValue.
			Context applicationContext = mActivity.get().getApplicationContext();			
			int line0Mode = ConfigFile.getInstance(applicationContext).getIntValue("lineDisplayMode1");
			
			if (line0Mode != 2) {
				PrintData printData = mLayoutBuilder.DisplayText(null, null, null);
				if(printData!= null)
					ServiceSupporter.getinstance(applicationContext).mBoundService.print(printData);
			}
		}		
		//For customerDisplay end
			
		return true;
	}
	
    /**
     * Builds the result Bundle. The second-method factor is its amount divided by the subtotal,
     * e.g. 20.00 / 50.00 = 0.4. A customer or print mode set by an external payment result
     * replaces the ones chosen in the dialog.
     */
    private Bundle buildArgs(int printItem, long bezahlungId, long bezahlung2Id, float bezahlungPrice, long rabatt, float zwischenSumme, long debitorId, float tip, float mWechselgeld, String info, boolean hospitality) {
        Bundle args = new Bundle();
        // mPrintMode is 0 unless a close_payment result carried a customer, in which case mode 2
        // is used.
        if (mPrintMode > 0)
			args.putInt(PRINTMODE_ARG, mPrintMode);
        else
			args.putInt(PRINTMODE_ARG, printItem);	
		args.putLong(BEZAHLART_ARG, bezahlungId);
        args.putLong(BEZAHLART2_ARG, bezahlung2Id);
        args.putFloat(BEZAHLART2_PRICE_FACTOR_ARG, bezahlungPrice / zwischenSumme);
		args.putLong(RABATT_GUTSCHRIFT_ARG, rabatt);
		args.putFloat(OUTPUT_PRICE_ARG, zwischenSumme);
        // mCustomerId comes only from a close_payment result and wins over the customer chosen in
        // the dialog.
        if (mCustomerId > 0)
            args.putLong(DEBITOR_ARG, mCustomerId);
        else
            args.putLong(DEBITOR_ARG, debitorId);
		args.putBoolean(GUTSCHRIFT_ARG, mGutschriftStornoEnabled);
		args.putLong(BESTELLUNG_PRODUKTE_ID_ARG, mBestellungProdukteId);
		args.putInt(GROUP_POS_ARG, mGroupPosition);
		args.putLong(PRINTER_ARG, mPrinterId);
		args.putParcelableArrayList(PRINTER_ADD_LINE_ARG, mPrinterAdditional);
		args.putString(PAYMENT_PROVIDER_DATA_ARG, mPaymentProviderData);
		args.putFloat(OUTPUT_TIP_ARG, tip);
		args.putFloat(OUTPUT_CHANGE_MONEY_ARG, mWechselgeld);
		args.putString(INFO_ARG, info);
		args.putBoolean(HOSPITALITY_RECEIPT_ARG, hospitality);

		return args;
	}
	
	/**
	 * Sets the selections back to their start values and forgets the customer; the money values
	 * and mInputRabattId are left as they are.
	 */
	private void resetValues() {
		mPrintModeSelected = ConfigFile.getInstance(mActivity.get().getApplicationContext()).getIntValue("defaultPrintMode");
		mBezahlartSelected = 0;
        mBezahlartSelected2 = -1;
		mRabattSelected = 0;
        mDebitorId = -1;
        mDebitorName = "";
    }	
	
	/**
	 * Restarts a loader that is live so it queries again, for example after a customer discount
	 * changes mInputRabattId; otherwise it creates the loader.
	 */
	private void restartLoader(int loaderID, Bundle binding) {
		FragmentActivity act = mActivity.get();
		Loader<Cursor> mLoader = act.getSupportLoaderManager().getLoader(loaderID);
		if(mLoader != null && !mLoader.isReset()) {
			FileLogger.d(TAG, "restart Loader, loaderId: " + loaderID);
			act.getSupportLoaderManager().restartLoader(loaderID, binding, this);
		}
		else {
			FileLogger.d(TAG, "init Loader, loaderId: " + loaderID);
			act.getSupportLoaderManager().initLoader(loaderID, binding, this);
		}
	}
	
	/**
	 * Removes a child dialog by tag with commitAllowingStateLoss, so this also works after the
	 * activity has saved its state; failures are logged.
	 */
	private void dismissDlg(String dlgName) {
		try {
			FragmentManager fm = mActivity.get().getSupportFragmentManager();
			Fragment oldDialog = fm.findFragmentByTag(dlgName);
			
			if (oldDialog != null) {
				FragmentTransaction ft = fm.beginTransaction();
				ft.remove(oldDialog);
				ft.commitAllowingStateLoss();	
			}
		} catch (Exception e) {
			FileLogger.e(TAG, e);
		}
	}
	
	/**
	 * The three listener setters write static fields, so they apply to every instance until they
	 * are set again.
	 */
	public void setOnDlgConfirmListener(OnDlgConfirmListener listener) {
        mOnDlgConfirmListener = listener;
	}
	
	public void setOnDlgCancelListener(OnDlgCancelListener listener) {
        mOnDlgCancelListener = listener;
	}
	
	public void setOnDlgBeforeConfirmListener(OnDlgBeforeConfirmListener listener) {
		mOnDlgBeforeConfirmListener = listener;
	}
    
	/**
	 * Shows this dialog again with its original arguments after a child dialog was cancelled;
	 * onCreateDialog then builds the view anew.
	 */
	private void reShowThisDlg() { 
		if (!isVisible())
			showDlg(this, TAG, getArguments());
	}
    
    /**
     * Replaces any fragment with the same tag, sets the arguments if given, re-binds this dialog's
     * listeners to the child types it knows, and shows it. Failures are only logged.
     */
    private void showDlg(DialogFragment dlg, String dlgName, Bundle arg) {
    	try {
			FragmentManager fm = mActivity.get().getSupportFragmentManager();
			Fragment oldDialog = fm.findFragmentByTag(dlgName);
			if (oldDialog != null) {
				FragmentTransaction ft = fm.beginTransaction();
				ft.remove(oldDialog);
				ft.commit();
			}

			if (arg != null)
				dlg.setArguments(arg);
            
            // Child dialogs may hold listeners from an older BezahlenDialog instance, so they are
            // bound to this one before each show.
            if (dlg instanceof CustomerSelectDialog) {
                //bind listeners to dlgs again
                ((CustomerSelectDialog)dlg).setOnDlgConfirmListener(mDlgConfirmListener);
                ((CustomerSelectDialog)dlg).setOnDlgCancelListener(mDlgCancelListener);
            }
            else if (dlg instanceof GutscheinDialog) {
                //bind listeners to dlgs again
                ((GutscheinDialog)dlg).setOnDlgConfirmListener(mDlgConfirmListener);
                ((GutscheinDialog)dlg).setOnDlgCancelListener(mDlgCancelListener);
            }
        	dlg.show(fm, dlgName);
		} catch (Exception e) {
			FileLogger.e(TAG, e);
		}        
    }
    
    /**
     * Sizes the window by screen size and by how many of the three sections are shown. In
     * landscape the width is set only for 2 or 3 sections; in portrait on small and normal screens
     * only the print section's height is set, by print layout.
     */
    private void adjustDlg(Dialog dialog) {
        Configuration config = getResources().getConfiguration();
        DisplayMetrics displayMetrics = new DisplayMetrics();   
        Display display = mActivity.get().getWindowManager().getDefaultDisplay();
        display.getMetrics(displayMetrics);
        int screenSize = (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
        int currentOrientation = config.orientation;
        
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
        	float widthFactor3 = 0.9f;
        	float widthFactor2;
        	Float heightFactor;
        	
        	// Landscape factors by size (2-section width, 3-section width, height): small/normal
        	// 0.85/0.97/0.9, large 0.8/0.95/0.7, xlarge 0.75/0.9/0.6, others full width with no
        	// height.
        	if (screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL || screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
        		heightFactor = 0.9f;
        		widthFactor2 = 0.85f;
        		widthFactor3 = 0.97f;
            } else if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            	heightFactor = 0.7f;
            	widthFactor2 = 0.8f;
            	widthFactor3 = 0.95f;
            } else if (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                heightFactor = 0.6f;
                widthFactor2 = 0.75f;
            } else {
                widthFactor3 = 1.0f;
                heightFactor = null;
                widthFactor2 = 1.0f;
            }
        	
            // Counts the shown sections; the third counts in refund mode even with discounts off.
            int visibleDialogRow = (mPrintEnabled ? 1 : 0) 
            				+ (mBezahlartEnabled ? 1 : 0) 
            				+ ((mRabattEnabled || mGutschriftStornoEnabled) ? 1 : 0);
            
            Integer width = null;
            
            // Example: a large screen 1280 px wide with 3 sections gives 1280 * 0.95 = 1216 px.
            // With a single section the width is left unchanged.
            if (visibleDialogRow == 3) {
            	width = (int)(displayMetrics.widthPixels * widthFactor3);
            }
            else if (visibleDialogRow == 2) {
            	width = (int)(displayMetrics.widthPixels * widthFactor2);
			}
            
            WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();

            wlp.copyFrom(dialog.getWindow().getAttributes());
            if (width != null)
                wlp.width = width;
            // Height is set only when the size class has a height factor.
            if (heightFactor != null) {
            	if (visibleDialogRow == 3)
            		wlp.height = (int)(displayMetrics.heightPixels * heightFactor);
            	else if (visibleDialogRow == 2) {
                    // With two sections, a display of 12 inches or more wraps the content instead
                    // of using the height factor.
                    double display_Diagonale = ScreenDimensions.getScreenSizeInches(displayMetrics, display);
                    FileLogger.d(TAG, "Display Diagonale: " + display_Diagonale);

                    //wenn display groesser als 12 Zoll, dann wrap_content
                    if (display_Diagonale >= 12)
                        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    else
	            		wlp.height = (int)(displayMetrics.heightPixels * heightFactor);
            	}
            }
            
            dialog.getWindow().setAttributes(wlp);
        } else if (currentOrientation == Configuration.ORIENTATION_PORTRAIT
                && (screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL || screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL)) {
            // Print section heights by layout: 0 gives 120 dp, 1 and 4 give 110 dp, 2 gives 100
            // dp, others keep 120 dp.
            RelativeLayout linearLayout = mPrintLay;
            ViewGroup.LayoutParams params = linearLayout.getLayoutParams();
            int dp = 120;

            switch (mPrintConfig) {
                case 0:
                    dp = 120;
                    break;
                case 1:
                    dp = 110;
                    break;
                case 2:
                    dp = 100;
                    break;
                case 4:
                    dp = 110;
                    break;
                default:
                    break;
            }

            // Example: 110 dp at 320 dpi is 110 * 2 = 220 px.
            int height = (int)convertDpToPixel(dp, getContext());
            params.height = height;
            linearLayout.setLayoutParams(params);
        }
    }

    /**
     * Converts with the screen density in dpi over the 160 dpi baseline, e.g. 100 dp at 480 dpi is
     * 300 px.
     */
    private float convertDpToPixel(float dp, Context context){
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        
        return px;
    }
    
    /**
     * Disables OK while either chosen payment row has ba_external_control > 0; otherwise enables
     * it unless inputs are blocked. Nothing changes when neither cursor has that column, and all
     * errors, such as a missing dialog, are swallowed.
     */
    private void setButtonExternalControl(SimpleCursorAdapter bezahlungAdapter1, int bezahlungArrayPos1, SimpleCursorAdapter bezahlungAdapter2, int bezahlungArrayPos2) {
        try {
            Cursor bezahlungCursor1 = (Cursor) (bezahlungAdapter1.getItem(bezahlungArrayPos1));
            Cursor bezahlungCursor2 = (Cursor) (bezahlungAdapter2.getItem(bezahlungArrayPos2));

            int externControlColumn1 = bezahlungCursor1 != null ? bezahlungCursor1.getColumnIndex("ba_external_control") : -1;
            int externControlColumn2 = bezahlungCursor2 != null ? bezahlungCursor2.getColumnIndex("ba_external_control") : -1;

            // The position checks keep a selection of -1, such as no second method, from being
            // read as a row.
            if (externControlColumn1 != -1 || externControlColumn2 != -1) {
                if (bezahlungArrayPos1 >= 0 && externControlColumn1 != -1)
                    mExternalControl1 = bezahlungCursor1.getInt(externControlColumn1) > 0;
                else
                    mExternalControl1 = false;

                if (bezahlungArrayPos2 >= 0 && externControlColumn2 != -1)
                    mExternalControl2 = bezahlungCursor2.getInt(externControlColumn2) > 0;
                else
                    mExternalControl2 = false;

                if (mExternalControl1 || mExternalControl2) {
                    ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                } else {
                    if (!mblockInputs)
                        ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Applies the rules of a payment choice and returns the row that is actually checked. Types 30
     * and 31 need the u_per_debitor_add right; without it the check falls back to row 0, or to row
     * 1 when row 0 was picked and a second row exists. A permitted debitor type switches print
     * mode 1 or 3 to 2.
     */
    private int selectBezahlart(SimpleCursorAdapter adapter, ListView listView, int position) {
        boolean debitorActive = false;

		if (position >= 0) {
            Cursor cursor = (Cursor) adapter.getItem(position);
			if (cursor != null) {
				int columnIndex = cursor.getColumnIndex("ba_fp_paymentTypeIndex");

				if (columnIndex != -1) {
					int payment_type = cursor.getInt(columnIndex);

					if (payment_type == 30 || payment_type == 31) {
						Authentication auth = Authentication.getInstance(getActivity().getApplicationContext());						
						if(!auth.getAccessBoolean("u_per_debitor_add")) {
							ToastCompat.makeText(mActivity.get(), R.string.txt_Toast_keine_Berechtigung, Toast.LENGTH_SHORT).show();
                            // Row 1 is used when row 0 itself was refused, so that the fallback is
                            // a different row.
                            int fallbackPosition = 0;
                            if (position == 0 && listView.getCount() > 1)
                                fallbackPosition = 1;

                            listView.setItemChecked(fallbackPosition, true);
                            listScroll(listView, fallbackPosition);

                            return fallbackPosition;
						}

						debitorActive = true;
					}
				}
			}
		}

        // Print modes 1 and 3 cannot go with these payment types; mode 2 is checked later on the
        // UI queue, and a toast tells the user.
        if ((mPrintModeSelected == 1 || mPrintModeSelected == 3) && debitorActive) {
            //Switch selection to print mode 2
            mPrintModeSelected = 2;

            mPrintModeList.post(new Runnable() {
                @Override
                public void run() {
                    int bezahlungList = calcPrintItemIndexInvers(mPrintModeSelected);
                    mPrintModeList.setItemChecked(bezahlungList, true);
                    listScroll(mPrintModeList, bezahlungList);
                }
            });

            ToastCompat.makeText(mActivity.get(), R.string.txt_dlg_Bezahlung_debitor_keine_rechnung_Toast, Toast.LENGTH_SHORT).show();
        }

        return position;
    }

    /**
     * Returns false only when the row at position has type 30 or 31 and printItem is mode 1 or 3;
     * no selection, a missing column or another type all give true.
     */
    private boolean checkBezahlartDebitor(SimpleCursorAdapter adapter, int position, int printItem) {
        boolean debitorActive = true;

        if (position >= 0) {
            Cursor cursor = (Cursor) adapter.getItem(position);

            if (cursor != null) {
                int columnIndex = cursor.getColumnIndex("ba_fp_paymentTypeIndex");

                if (columnIndex != -1) {
                    int payment_type = cursor.getInt(columnIndex);

                    if ((payment_type == 30 || payment_type == 31)
                            && (printItem == 1 || printItem == 3)) {
                        debitorActive = false;
                    }
                }
            }
        }

        return debitorActive;
    }

    /**
     * Returns the ba_fp_paymentTypeIndex of the row, or -1 for a negative position, a missing row
     * or a missing column.
     */
    private int getBezahlartType(SimpleCursorAdapter adapter, int position) {
        int type = -1;

        if (position >= 0) {
            Cursor cursor = (Cursor) adapter.getItem(position);

            if (cursor != null) {
                int columnIndex = cursor.getColumnIndex("ba_fp_paymentTypeIndex");

                if (columnIndex != -1) {
                    type = cursor.getInt(columnIndex);
                }
            }
        }

        return type;
    }

	/**
	 * Registers for the three payment messages as soon as the fragment is attached, so an external
	 * payment started from onStart can already report back.
	 */
	@Override
	public void onAttach(Activity act) {
		FileLogger.d(TAG, "onAttach()");
		
		super.onAttach(act);
		
		Context applicationContext = act.getApplicationContext();
		LocalMessenger.getInstance().setListener(applicationContext, "com.velralor.pos.ipc.open_payment", this);
		LocalMessenger.getInstance().setListener(applicationContext, "com.velralor.pos.ipc.close_payment", this);
		LocalMessenger.getInstance().setListener(applicationContext, "com.velralor.pos.ipc.close_cancel_payment_dlg", this);
	}
	
	/**
	 * Removes the three listeners unless a child dialog was just opened. In that case they stay
	 * registered, and the flag is cleared for the next detach.
	 */
	@Override
	public void onDetach() {
		FileLogger.d(TAG, "onDetach()");

		if (!mOmmittingRemoveListener) {
			Context applicationContext = getActivity().getApplicationContext();
			LocalMessenger.getInstance().removeListener(applicationContext, "com.velralor.pos.ipc.open_payment");
			LocalMessenger.getInstance().removeListener(applicationContext, "com.velralor.pos.ipc.close_payment");
			LocalMessenger.getInstance().removeListener(applicationContext, "com.velralor.pos.ipc.close_cancel_payment_dlg");
		}
		else
			FileLogger.d(TAG, "Payment Listener Workaroud => ommitting removing listener");

		mOmmittingRemoveListener = false;

        super.onDetach();
	}	

	/**
	 * Clears the running-dialog mark on activities that support it (others are ignored) and
	 * unregisters the receiver registered in onStart.
	 */
	@Override
	public void onStop() {
		FileLogger.d(TAG, "onStop()");
		try {
			((MyFragmentActivityAuthentication)getActivity()).setDlgRunning(false);
		} catch (Exception e) { }
		
		super.onStop();
		
		Activity activity = getActivity();
		activity.unregisterReceiver(mPCReceiver);
	}
	
	/**
	 * Registers the payment connector receiver, marks the dialog running, and, after
	 * super.onStart() has shown the window, sizes it, may call the pre-payment listener, sets the
	 * button state and click handlers, locks the orientation and starts the tutorial. Any error
	 * after registration is only logged.
	 */
	@Override
	public void onStart()
	{
		//register receiver for paymentconnector
		IntentFilter filter = new IntentFilter("com.velralor.pos.broadcastreceiver.pc");
		mPCReceiver = new PaymentConnectorReceiver();
		// From API 33 the receiver flag is passed explicitly and the receiver is registered as
		// exported.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			getActivity().registerReceiver(mPCReceiver, filter, androidx.core.content.ContextCompat.RECEIVER_EXPORTED);
		else
			getActivity().registerReceiver(mPCReceiver, filter);

		FileLogger.d(TAG, "onStart()");
		
		try {
			((MyFragmentActivityAuthentication)getActivity()).setDlgRunning(true);
		} catch (Exception e) { 
			FileLogger.e(TAG, e);
		}

		try {
			// The dialog buttons exist only after super.onStart() has shown the dialog, so
			// everything that uses them comes after this call.
			super.onStart();
			
			final Dialog dlg = getDialog();
			
			adjustDlg(dlg);

            // The pre-payment listener is called at most once per instance, even though onStart
            // runs again after each stop. It gets the first payment method, the discounted sum and
            // the cart items, and on success inputs stay blocked.
            if (POSService.sizeOfPrePaymentDlgListener() > 0 && !mDebouncePrePaymentCall) {
                if(mIdType == null)
                    mIdType = getFirstBezahlartItemAndType();
                
	            if (mShopCartItems == null)
					mShopCartItems = DB.getBestellungenTmpItems(mItemList, getFirstRabattItem());

				ClosePaymentDlgData data2 = new ClosePaymentDlgData(mIdType.mId, mZwischenSummeRabatt, mIdType.mType, 0, 0, 0, 0, false, null, mShopCartItems);
	            boolean callcallback = POSService.callPrePaymentDlgCallback(mActivity.get().getApplicationContext(), data2);

                if (callcallback) {
                    mDebouncePrePaymentCall = true;
                    blockInputs(true);
                }
	        }
			
			Button positiveButton = ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
			Button negativeButton = ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE);
			
			// Restores the OK state from the last setButtonExternalControl result, since the
			// buttons are new after each start.
			if (mExternalControl1 || mExternalControl2) {
				((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
			}
			else {
				if (!mblockInputs)
					((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
			}

			// Replacing the button's own handler keeps the dialog open when positiveButtonClick
			// returns false.
			positiveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean ret = positiveButtonClick();
					FileLogger.d(TAG, "positiveButtonClick(), ret: " + ret);
					
					if (ret) 
						dlg.dismiss();
				}
			});
			
			negativeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (negativeButtonClick()) {
						dlg.dismiss();
						OrientationLockHelper.doOrientationLock(getActivity(), false);
					}
				}
			});

			// Orientation stays locked while the dialog is up, because onCreateDialog dismisses a
			// recreated dialog; Cancel unlocks it.
			OrientationLockHelper.doOrientationLock(getActivity(), true);
						
			//TapTutorial
			TapTutorial.showTutorialPaymentDlg(dlg, mView,
                    (mPrintLay.getVisibility() == View.VISIBLE) ? mPrintModeList : null,
                    (mBezahlartLay.getVisibility() == View.VISIBLE) ? mBezahlartList : null,
                    (mRabattLay.getVisibility() == View.VISIBLE) ? mRabattList : null,
                    (mTipLay.getVisibility() == View.VISIBLE) ? mTipEt : null,
                    (mTipLay.getVisibility() == View.VISIBLE) ? mTipTotalEt : null,
                    (mTipLay.getVisibility() == View.VISIBLE) ? mGivenEt : null);
		}
		catch (Exception e) {
			FileLogger.e(TAG, e);
		}		
	}

	/**
	 * Saves the flags, selections, customer and the three money fields in cents; failures are
	 * logged so the state save can still go on.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		FileLogger.d(TAG, "onSaveInstanceState()");
		try {
			savedInstanceState.putBoolean("PRINT_ENABLED", mPrintEnabled);
			savedInstanceState.putBoolean("BEZAHLART_ENABLED", mBezahlartEnabled);
			savedInstanceState.putBoolean("RABATT_ENABLED", mRabattEnabled);
			savedInstanceState.putInt("PRINTMODE_SELECTED", mPrintModeSelected);
			savedInstanceState.putInt("BEZAHLART_SELECTED", mBezahlartSelected);
            savedInstanceState.putInt("BEZAHLART_SELECTED_2", mBezahlartSelected2);
			savedInstanceState.putInt("RABATT_SELECTED", mRabattSelected);
            savedInstanceState.putLong("BEZAHLART_DEBITOR_ID", mDebitorId);
            savedInstanceState.putString("BEZAHLART_DEBITOR_NAME", mDebitorName);
			savedInstanceState.putLong("TIP", mTipEt.getRawValue());
			savedInstanceState.putLong("TIP_TOTAL", mTipTotalEt.getRawValue());
			savedInstanceState.putLong("GIVEN", mGivenEt.getRawValue());
		}
		catch (Exception e) {
			FileLogger.e(TAG, e);
		}

		super.onSaveInstanceState(savedInstanceState);
	}

    /**
     * Applies a discount row, or the fixed value 200 for a refund when the position is null. The
     * factor is (100 - value) / 100, so 10 on a sum of 50.00 gives 45.00 in green, and 200 gives
     * -50.00 in red. It then resets the tip, tip total and given amount, tells the activity, and
     * updates the line and customer displays.
     */
    private void setRabattValue(Integer mRabattPosition) {
        CRabatteInfo risult = null;

        try {
            // Column 1 is read as the name and column 2 as the percentage; a position outside the
            // cursor leaves the result null.
            if (mRabattPosition != null) {
                Cursor mRabattCursor = mRabattAdapter.getCursor();

                if (mRabattCursor.moveToPosition(mRabattPosition)) {
                    String rabattName = mRabattCursor.getString(1);
                    float rabattWert = mRabattCursor.getFloat(2);

                    risult = new CRabatteInfo(rabattName, rabattWert);
                }
            } else {
                // Refunds use the fixed value 200, giving a factor of -1, so the refund sum is the
                // negated input price.
                risult = new CRabatteInfo((String) mActivity.get().getText(R.string.txt_gutschrift_rabatt_name), 200);
            }
        } catch (Exception e) {
            FileLogger.e(TAG, "setRabattValueTask, doInBackground", e);
            risult = null;
        }

        // The layout builder is rebuilt on every call, and both the OK and Cancel paths use the
        // latest one to clear the line display.
        mLayoutBuilder = DisplaySetup.initDisplay(mActivity.get().getApplicationContext(), DB);

        try {
            MyFragmentActivity act = (MyFragmentActivity) getActivity();

            if (risult != null) {
                FileLogger.d(TAG, "setRabattValueTask, ret.Wert: " + risult.Wert + ", ret.SummeKorrigiert: " + risult.SummeKorrigiert);

                // Value and 100 are floats here, so the division keeps fractions, e.g. 12.5 gives
                // 0.875.
                float rabatt = (100 - risult.Wert) / 100;
                float value = mZwischenSumme * rabatt;

                mZwischenSummeTv.setText(PreisRunden.PRunden(value));

                if (value >= 0)
                    mZwischenSummeTv.setTextColor(getResources().getColor(R.color.textfarbe_gruen));
                else
                    mZwischenSummeTv.setTextColor(getResources().getColor(R.color.rot));
                mZwischenSummeRabatt = value;

                if (mBezahlartEV2Validator != null)
                    mBezahlartEV2Validator.setMaxPrice(mZwischenSummeRabatt);

                // Any factor other than exactly 1 drops the tip, so a discount or a refund resets
                // it to 0.
                if (rabatt != 1)
                    mTip = 0;

                // The given amount is always reset to the new total, so an amount typed before
                // changing the discount is lost.
                long totalValue = Math.round((mZwischenSummeRabatt + mTip) * 100.f);
                long tipValue = Math.round(mTip * 100.f);
                mTipTotalEt.setValue(totalValue);
                mGivenEt.setValue(totalValue);
                mTipEt.setValue(tipValue);

                // Passes the discount info to the known host activities through their
                // setRabattRotationHelper; other hosts are skipped.
                if (act != null) {
                    if (act instanceof BezahlenStornieren)
                        ((BezahlenStornieren) act).setRabattRotationHelper(risult);
                    else if (act instanceof Tische)
                        ((Tische) act).setRabattRotationHelper(risult);
                    else if (act instanceof Bestellung)
                        ((Bestellung) act).setRabattRotationHelper(risult);
                }
            } else {
                FileLogger.e(TAG, "setRabattValueTask, Info == NULL");
            }

            // Only sales with mBestellungProdukteId 0 update the line display and the customer
            // display here.
            if(mBestellungProdukteId == 0) {
                if(mLayoutBuilder != null) {
                    int line1Mode = ConfigFile.getInstance(act.getApplicationContext()).getIntValue("lineDisplayMode2");
                    // lineDisplayMode2 chooses the line display content: 1 shows the method name
                    // (column 1 of the checked payment row), 2 shows the discount, 3 shows both.
                    String bezahlartName = ((line1Mode == 1 || line1Mode == 3) ?
                            (((Cursor)mBezahlartList.getItemAtPosition(mBezahlartSelected))
                                    .getString(1)) : null);

                    // Values above 100, such as the refund value 200, are never shown as a
                    // discount.
                    Float rabattWert = ((line1Mode == 2 || line1Mode == 3) && risult != null && risult.Wert <= 100 ?
                            risult.Wert : null);

                    PrintData printData = mLayoutBuilder.DisplayText(mZwischenSummeRabatt, bezahlartName, rabattWert);

                    if (printData != null)
                        ServiceSupporter.getinstance(act.getApplicationContext()).mBoundService.print(printData);
                }

                CustomerDisplay customerDisplay = CustomerDisplay.getInstance(getActivity());
                if (!mHideTipChangeCustomerDsp && !mGutschriftStornoEnabled && customerDisplay != null) {
                    customerDisplay.textDisplayUpdate(PreisRunden.PRunden(mZwischenSummeRabatt), null, 0);
                }
            }

        } catch (Exception e) {
            FileLogger.e(TAG, e);
        }
    }
	
	/**
	 * Scrolls so that the row sits at the top, animated over 250 ms.
	 */
	private void listScroll(ListView mList, int scrollTo) {
		mList.smoothScrollToPositionFromTop(scrollTo, 0, 250);
	}
	
	/**
	 * Row index whose first column equals mId, or 0 when none matches, so a miss cannot be told
	 * apart from a match on the first row; callers act only on results above 0.
	 */
	private int getPosFromId(Cursor mCursor, long mId) {
		int result = 0; 
		
		if (mCursor.moveToFirst()) {
			int i=0;
			do {
				if (mCursor.getLong(0) == mId) {
					result = i;
					return result;
				}		
				i++;
			} while (mCursor.moveToNext());
		}

		return result;
	}
	
	/**
	 * Loader ids; onDestroy destroys all of them, and onLoadFinished treats the three first-list
	 * ids alike.
	 */
	private final static int LOADER_BEZAHLART_ID = 100;
	private final static int LOADER_RABATT_ID = 101;
	private final static int LOADER_GUTSCHRIFTSTRORNO_ID = 102;
    private final static int LOADER_BEZAHLART_NO_DEBITOR_ID = 103;
    private final static int LOADER_BEZAHLART2_ID = 104;
    private final static int LOADER_BEZAHLART_NO_GUTSCHEIN_ID = 105;

	/**
	 * Creates a cursor loader for the id, watching the payment, cancellation reason or discount
	 * URI and running the matching database query. An unknown id or an error returns null.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle binding) {
		Loader<Cursor> mLoader = null;

		try {
			FileLogger.d(TAG, "onCreateLoader: " + String.valueOf(id));
			switch(id) {
				case LOADER_BEZAHLART_ID: {
					mLoader = new SimpleCursorLoader(mActivity.get(), Datenbankzugriff.CONTENT_URI_BEZAHLART) {
						@Override
						public Cursor loadCursor() {
							return DB.getBezahlart();
						}
					};
					break;
				}
                case LOADER_BEZAHLART_NO_DEBITOR_ID: {
                    mLoader = new SimpleCursorLoader(mActivity.get(), Datenbankzugriff.CONTENT_URI_BEZAHLART) {
                        @Override
                        public Cursor loadCursor() {
                            return DB.getBezahlartNoDebitor();
                        }
                    };
                    break;
                }
                case LOADER_BEZAHLART_NO_GUTSCHEIN_ID: {
                    mLoader = new SimpleCursorLoader(mActivity.get(), Datenbankzugriff.CONTENT_URI_BEZAHLART) {
                        @Override
                        public Cursor loadCursor() {
                            return DB.getBezahlartNoGutschein();
                        }
                    };
                    break;
                }
				case LOADER_GUTSCHRIFTSTRORNO_ID: {
					mLoader = new SimpleCursorLoader(mActivity.get(), Datenbankzugriff.CONTENT_URI_STORNOGRUND) {
						@Override
						public Cursor loadCursor() {
							return DB.getStornogrund();
						}
					};
					break;
				}
				case LOADER_RABATT_ID: {
					mLoader = new SimpleCursorLoader(mActivity.get(), Datenbankzugriff.CONTENT_URI_RABATTE) {
						@Override
						public Cursor loadCursor() {
							return DB.getRabatt();
						}
					};
					break;
				}
                // The second payment list has its own query, separate from the first list's
                // loaders.
                case LOADER_BEZAHLART2_ID: {
                    mLoader = new SimpleCursorLoader(mActivity.get(), Datenbankzugriff.CONTENT_URI_BEZAHLART) {
                        @Override
                        public Cursor loadCursor() {
                            return DB.getBezahlartNoDebitorNoGutschein();
                        }
                    };
                    break;
                }
			}
		} catch (Exception e) {
			FileLogger.e(TAG, e);
		}
		
		return mLoader;
	}

	/**
	 * Fills a list from a finished load and applies the preselection: the default payment for the
	 * first list, the saved second selection, and the input discount for the discount or reason
	 * list. Each case then updates the OK button state or the sum. Errors are logged at debug
	 * level only.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> myLoader, Cursor data) {
		try {

			int id = myLoader.getId();
			
			FileLogger.d(TAG, "onLoadFinished: " + String.valueOf(id));	
			switch (id) {
                case LOADER_BEZAHLART_ID:
                case LOADER_BEZAHLART_NO_DEBITOR_ID:
                case LOADER_BEZAHLART_NO_GUTSCHEIN_ID: {
                    if (mBezahlartList == null)
                        mBezahlartList = (ListView) mView.findViewById(R.id.dlg_bezahlen_bezahlart_list);
                    mBezahlartAdapter.swapCursor(data);
                    // A default payment id, from the arguments or a customer card, replaces the
                    // kept position when it matches a row after the first.
                    if (mDefaultBezahlartId > 0) {
                        int firstBezahlart = getPosFromId(data, mDefaultBezahlartId);
                        if (firstBezahlart > 0)
                            mBezahlartSelected = firstBezahlart;
                    }
                    mBezahlartList.setItemChecked(mBezahlartSelected, true);

                    // The button state and the customer display follow the new cursor before the
                    // permission check.
                    setButtonExternalControl(mBezahlartAdapter, mBezahlartSelected, mBezahlartAdapter2, mBezahlartSelected2);
                    CustomerDisplay customerDisplay = CustomerDisplay.getInstance(getActivity());
                    if (!mHideTipChangeCustomerDsp && !mGutschriftStornoEnabled && customerDisplay != null) {
                        customerDisplay.textChangeCursor(data);
                        customerDisplay.textChangeSetSelection(mBezahlartSelected);
                    }

                    // Runs the permission and print-mode rules on the preselected row, which may
                    // move the check to a fallback row.
                    mBezahlartSelected = selectBezahlart(mBezahlartAdapter, mBezahlartList, mBezahlartSelected);
                    break;
                }
                case LOADER_BEZAHLART2_ID: {
                    if (mBezahlartList2 == null)
                        mBezahlartList2 = (ListView) mView.findViewById(R.id.dlg_bezahlen_bezahlart_list_2);

                    mBezahlartAdapter2.swapCursor(data);

                    // The amount field is usable only while a second method is selected.
                    if (mBezahlartSelected2 >= 0)
                        mBezahlartEV2.setEnabled(true);
                    else
                        mBezahlartEV2.setEnabled(false);

                    mBezahlartList2.setItemChecked(mBezahlartSelected2, true);
                    listScroll(mBezahlartList2, mBezahlartSelected2);

                    setButtonExternalControl(mBezahlartAdapter, mBezahlartSelected, mBezahlartAdapter2, mBezahlartSelected2);

                    // The second list's preselection goes through the same permission rules as the
                    // first.
                    mBezahlartSelected2 = selectBezahlart(mBezahlartAdapter2, mBezahlartList2, mBezahlartSelected2);
                    break;
                }
				case LOADER_RABATT_ID:
				case LOADER_GUTSCHRIFTSTRORNO_ID: {
                    if (mRabattList == null)
                        mRabattList = (ListView) mView.findViewById(R.id.dlg_bezahlen_rabatt_list);
					mRabattAdapter.swapCursor(data);
					// searchId returns -1 when the input discount is not in the list, and the
					// selection is then kept.
					if (mInputRabattId > 0) {
						int firstRabatt = searchId(data, mInputRabattId);
						if (firstRabatt != -1)
							mRabattSelected = firstRabatt;
					}

					// Recomputes the sum for the checked discount, or with the fixed refund value
					// when reasons are shown.
					if (mRabattList != null) {
						mRabattList.setItemChecked(mRabattSelected, true);
						listScroll(mRabattList, mRabattSelected);
						setRabattValue(mGutschriftStornoEnabled? null : mRabattSelected);
					}
					break;
				}
			}
		} catch (Exception e) {
			FileLogger.d(TAG, "Error: " + e.getMessage());
		}
	}
	
	/**
	 * Detaches the cursors that are about to become invalid, and clears the customer display's
	 * copy of the payment cursor.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		try {
			int id = loader.getId();
	
			FileLogger.d(TAG, "onLoaderReset: " + String.valueOf(id));	
			switch (id) {
                case LOADER_BEZAHLART_ID:
                case LOADER_BEZAHLART_NO_DEBITOR_ID:
                case LOADER_BEZAHLART_NO_GUTSCHEIN_ID: {
					if (mBezahlartAdapter != null)
						mBezahlartAdapter.swapCursor(null);
                    CustomerDisplay customerDisplay = CustomerDisplay.getInstance(mActivity.get());
                    if (!mHideTipChangeCustomerDsp && !mGutschriftStornoEnabled && customerDisplay != null) {
                        customerDisplay.textChangeCursor(null);
                    }
					break;
				}
                case LOADER_BEZAHLART2_ID: {
                    if (mBezahlartAdapter2 != null)
                        mBezahlartAdapter2.swapCursor(null);
                    break;
                }
				case LOADER_RABATT_ID:
				case LOADER_GUTSCHRIFTSTRORNO_ID: {
					if (mRabattAdapter != null)
						mRabattAdapter.swapCursor(null);
					break;
				}
			}
		} catch (Exception e) {
			FileLogger.e(TAG, e);
		}
	}

	/**
	 * Handles the three payment messages from LocalMessenger. Only the cancel and close results
	 * touch the views, and they do it through runOnUiThread.
	 */
	@Override
	public void onReceiveBroadcast(String tag, Bundle data) {
		Context act = getActivity().getApplicationContext();
		Bundle sendData = new Bundle();
		
		switch(tag) {
		case "com.velralor.pos.ipc.open_payment": {
			FileLogger.d(TAG, "OPEN_PAYMENT");
			
			// Status 1 tells the payment service that a method with external control is selected;
			// otherwise -1 is sent.
			if (mExternalControl1 || mExternalControl2)
				sendData.putInt("open_payment_service_arg_status", 1);
			else
				sendData.putInt("open_payment_service_arg_status", -1);

            float zwischenSummeRabatt = mZwischenSummeRabatt;
            float price2 = 0;

            // An empty or unreadable second amount stays 0, and the full discounted sum is sent.
            try {
                price2 = Float.parseFloat(mBezahlartEV2.getText().toString());
            } catch (NumberFormatException nfe) {

            }
            
            // With a second amount, the service gets that amount when the second method has
            // external control, otherwise the rest: of 50.00 with 20.00 on the second method,
            // 20.00 or 30.00.
            if (price2 != 0) {
                if (mExternalControl2)
                    zwischenSummeRabatt = price2;
                else
                    zwischenSummeRabatt = mZwischenSummeRabatt - price2;
            }
			sendData.putFloat("open_payment_service_arg_amount", zwischenSummeRabatt);
			
			// Sends the status and the amount back to the service with a blocking broadcast.
			LocalMessenger.getInstance().sendBlockingBroadcast(act, "com.velralor.pos.ipc.open_payment_service", sendData);
			break;
		}
		case "com.velralor.pos.ipc.close_cancel_payment_dlg": {
			// The external side cancelled: inputs are unblocked and Cancel is pressed, which runs
			// negativeButtonClick and dismisses.
			getActivity().runOnUiThread(new Runnable() {
				 @Override
				 public void run() {
					 blockInputs(false);
					 ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
				 }
   			 });
			break;
		}
		case "com.velralor.pos.ipc.close_payment": {
			FileLogger.d(TAG, "CLOSE_PAYMENT");
            long customerId;
            ArrayList<ShopCartDataItems> ret = null;
            // Takes over the printer, the customer, invoice lines, provider data and tip from the
            // result; a customer id above 0 also forces print mode 2 through buildArgs.
            boolean success = data.getBoolean("close_payment_arg_successfull");
            ClosePaymentData mCPData = data.getParcelable("close_payment_arg_data");
            
            if (mCPData != null) {
            	long mPrinterId = mCPData.getPrinterId();
            	customerId = mCPData.getCustomerId();
            	ret = mCPData.getAdditionalShopCartDataItems();
            	
            	if (mPrinterId > 0)
            		this.mPrinterId = mPrinterId;
            	
            	// The customer id is kept apart from mDebitorId and overrides it only in
            	// buildArgs.
            	if (customerId > 0) {
                    mPrintMode = 2;
                    this.mCustomerId = customerId;
                }
            	
            	mPrinterAdditional = mCPData.getPrinterInvoiceItems();
            	mPaymentProviderData = mCPData.getPaymentProviderData();
            	mTip = mCPData.getTip();
            }

			// On success the extra cart items are stored in the service, mAutoConfirm is set, the
			// money fields are refilled with the returned tip, and OK is pressed. That second
			// click skips the connector and confirms.
			if (success) {
                POSService.putAdditionalShopcartItems(mActivity.get().getApplicationContext(), ret);
				mAutoConfirm = true;
				// The view updates and the click run on the UI thread.
				getActivity().runOnUiThread(new Runnable() {
			           @Override
			           public void run() {
			           blockInputs(false);
			           long totalValue = Math.round((mZwischenSummeRabatt + mTip) * 100.f);
			           long tipValue = Math.round(mTip * 100.f);
			           mTipTotalEt.setValue(totalValue);
			           mGivenEt.setValue(totalValue);
			           mTipEt.setValue(tipValue);
			           
			           ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			           }
				});
			} else {
				// On failure the inputs are unblocked so the user can choose another method or
				// cancel.
				getActivity().runOnUiThread(new Runnable() {
					 @Override
					 public void run() {
						 blockInputs(false);
					 }
				});
			}
			break;
		}
		}
	}	
	
	/**
	 * Hands the payment data to the service's close-payment listener.
	 */
	private boolean callClosePaymentDlg(Context applicationContext, ClosePaymentDlgData data) {
		//return value: true = error while calling callback, false = success
		return POSService.callClosePaymentDlgListener(applicationContext, data);
	}

	/**
	 * Down steps by counter: 1 gives 100, 2 gives 50, 3 gives 20, 4 gives 10, 5 gives 5, 6 and
	 * more give 1, and 0 or below gives 100.
	 */
	private float getRoundStepDown(int step) {
		if (step == 1)
			return 100.f;
		else if (step == 2)
			return 50.f;
		else if (step == 3)
			return 20.f;
		else if (step == 4)
			return 10.f;
		else if (step == 5)
			return 5.f;
		else if (step >= 6)
			return 1.f;

		return 100.f;
	}

	/**
	 * Up steps by counter: 1 gives 1, 2 gives 5, 3 gives 10, 4 gives 20, 5 gives 50, 6 and more
	 * give 100, and 0 or below gives 1.
	 */
	private float getRoundStepUp(int step) {
		if (step == 1)
			return 1.f;
		else if (step == 2)
			return 5.f;
		else if (step == 3)
			return 10.f;
		else if (step == 4)
			return 20.f;
		else if (step == 5)
			return 50.f;
		else if (step >= 6)
			return 100.f;

		return 1.f;
	}

	/**
	 * Voucher method and total passed in by the caller; when both are above 0, the connector call
	 * charges them instead of the selected methods.
	 */
	private long mVoucherBezahlartId = 0;
	private float mVoucherSum = 0;
	/**
	 * First payment id and type, filled by quick cash or onStart and reused for the pre-payment
	 * call.
	 */
	private CIdType mIdType;
	/**
	 * Set once the pre-payment listener has accepted the call, so later onStart calls do not call
	 * it again.
	 */
	private boolean mDebouncePrePaymentCall = false;
	
    /**
     * Receives the results of the customer and voucher dialogs. It merges their data into the
     * result built before the child was opened, and either chains on to the voucher dialog or
     * forwards the result to the static confirm listener.
     */
    private OnDlgConfirmListener mDlgConfirmListener = new OnDlgConfirmListener() {
		
		@Override
		public void onDlgConfirm(String tag, Bundle input) {
			FileLogger.d(TAG, "onDlgConfirm, Tag: " + tag);
            
            // Sets the chosen customer and puts the customer id and any provider data into the
            // stored result.
            if (tag.equals("CustomerSelectDialog")) {
                final long tmpDebitorId = input.getLong("customer_selected_id");
                final String tmpDebitorName = input.getString("customer_selected_name");
                final long tmpDiscountId = input.getLong("customer_selected_discount");

                mDebitorId = tmpDebitorId;
                mDebitorName = tmpDebitorName;
                mDebitorNameTv.setText(mDebitorName);
                Bundle args = input.getBundle("customer_additional_args");

                String paymentProviderData = input.getString("args_payment_provider_data");

                // The customer id replaces the -1 stored when the result was built.
                args.remove(BezahlenDialog.DEBITOR_ARG);
                args.putLong(BezahlenDialog.DEBITOR_ARG, mDebitorId);

                if (paymentProviderData != null && paymentProviderData.length() > 0)
                    args.putString(BezahlenDialog.PAYMENT_PROVIDER_DATA_ARG, paymentProviderData);

                // A customer discount replaces the chosen one on normal sales, reloads the
                // discount list with it preselected, and shows a toast when it differs. In refund
                // mode only a toast is shown.
                if (tmpDiscountId > 0 && mRabattEnabled) {
                    if (!mGutschriftStornoEnabled) {
                        mInputRabattId = tmpDiscountId;
                        restartLoader(LOADER_RABATT_ID, null);
                        long oldDiscount = args.getLong(BezahlenDialog.RABATT_GUTSCHRIFT_ARG);
                        args.remove(BezahlenDialog.RABATT_GUTSCHRIFT_ARG);
                        args.putLong(BezahlenDialog.RABATT_GUTSCHRIFT_ARG, tmpDiscountId);
                        if (oldDiscount != tmpDiscountId) {
                            ToastCompat.makeText(mActivity.get(), R.string.txt_dlg_Bezahlung_customer_diff_discount, Toast.LENGTH_SHORT).show();
                        }
                    }
                    else {
                        ToastCompat.makeText(mActivity.get(), R.string.txt_dlg_Bezahlung_customer_no_discount, Toast.LENGTH_SHORT).show();
                    }
                }

                // The customer dialog is removed before a voucher dialog may be shown.
                dismissDlg("CustomerSelectDialog");

                final long bezahlungTemp = args.getLong(BezahlenDialog.BEZAHLART_ARG);
                final long bezahlung2Temp = args.getLong(BezahlenDialog.BEZAHLART2_ARG);

                // After a customer, type 40 in the first method (unless other dialogs are off) or
                // in the second method still needs the voucher dialog, as long as the order has no
                // voucher yet.
                if (bezahlungTemp != 0 || bezahlung2Temp != 0) {
                    CBezahart bezahlungArg = DB.getBezahlartTypeConfig(bezahlungTemp);
                    CBezahart bezahlung2Arg = DB.getBezahlartTypeConfig(bezahlung2Temp);


                    // A second method of type 40 leads here even when the first method is null;
                    // the first method's config is then still read below.
                    if ((!mDisableOtherDlg && bezahlungArg != null && bezahlungArg.mType == 40)
                            || (bezahlung2Arg != null && bezahlung2Arg.mType == 40)) {
                        if (!DB.hasVoucherinBestellungenTmp()) {
                            mGutscheinDlg.setAdditionalArgs(args);
                            mGutscheinDlg.setPrice(mZwischenSummeRabatt + mTip);

                            // Both dialogs keep their broadcast listeners while the voucher dialog
                            // replaces the customer dialog.
                            mDebitorDlg.setOmmittingRemoveListener(true);
                            long rabattId = args.getLong(BezahlenDialog.RABATT_GUTSCHRIFT_ARG);
                            mGutscheinDlg.setItems(mItemList, rabattId);
                            mGutscheinDlg.setJson(bezahlungArg.mConfig);
                            mOmmittingRemoveListener = true;
                            showDlg(mGutscheinDlg, "GutscheinDialog", null);

                            return;
                        }
                        else {
                            ToastCompat.makeText(mActivity.get(), R.string.txt_dlg_Bezahlung_no_voucher_items_Toast, Toast.LENGTH_LONG).show();
                        }
                    }
                }

                //pass data to next callback
                if (mOnDlgConfirmListener != null && args != null) {
                    // Forwards the merged result under this dialog's tag after resetting the
                    // selections.
                    resetValues();
                    mOnDlgConfirmListener.onDlgConfirm(TAG, args);
                }
            }
            else if (tag.equals("GutscheinDialog")) {
                // Voucher result fields are merged into the stored result under the GUTSCHEIN_*
                // keys.
                float diff = input.getFloat("args_diff");
                float price = input.getFloat("args_value");
                long bezahlartId = input.getLong("args_item_id");
                String extra = input.getString("args_extra");
                ArrayList list = input.getParcelableArrayList("args_voucher_list");

                String paymentProviderData = input.getString("args_payment_provider_data");

                Bundle args = input.getBundle("gutschein_additional_args");

                // A non-zero tip from the voucher dialog replaces the tip in the stored result.
                float tip = input.getFloat(BezahlenDialog.OUTPUT_TIP_ARG);
                if (tip != 0)
                    args.putFloat(BezahlenDialog.OUTPUT_TIP_ARG, tip);

                // A positive diff with no method id forces print mode 3 when the voucher dialog
                // returned a customer, otherwise mode 1, unless the mode is already 1 or 3; a
                // toast tells the user.
                if (diff > 0 && bezahlartId <= 0) {
                    //No payment method selected for the difference, force print mode
                    int printingMode = args.getInt(BezahlenDialog.PRINTMODE_ARG);

                    if (printingMode != 1 && printingMode != 3) {
                        if (input.getLong("customer_selected_id") != 0) {
                            mPrintModeSelected = 3;
                        }
                        else {
                            mPrintModeSelected = 1;
                        }

                        args.remove(BezahlenDialog.PRINTMODE_ARG);
                        args.putInt(BezahlenDialog.PRINTMODE_ARG, mPrintModeSelected);
                        ToastCompat.makeText(mActivity.get(), R.string.txt_dlg_Bezahlung_gutschein_rechnung_zwang_Toast, Toast.LENGTH_LONG).show();
                    }
                }

                if (paymentProviderData != null && paymentProviderData.length() > 0)
                    args.putString(BezahlenDialog.PAYMENT_PROVIDER_DATA_ARG, paymentProviderData);

                // Value and diff are always written; extra and the voucher list only when present
                // and not empty.
                args.putFloat(GUTSCHEIN_DIFF, diff);
                args.putFloat(GUTSCHEIN_VALUE, price);

                if (extra != null)
                    args.putString(GUTSCHEIN_EXTRA, extra);

                if (list != null && list.size() > 0)
                    args.putParcelableArrayList(GUTSCHEIN_VOUCHER_LIST, list);

                args.putLong(GUTSCHEIN_BEZAHLART_ID, bezahlartId);

                // The voucher dialog is removed before the result is forwarded.
                dismissDlg("GutscheinDialog");

                //pass data to next callback
                if (mOnDlgConfirmListener != null && args != null) {
                    resetValues();
                    mOnDlgConfirmListener.onDlgConfirm(TAG, args);
                }
            }
		}
	};
    
    /**
     * A cancel in a child dialog brings this dialog back with its original arguments, so the user
     * can choose again.
     */
    private OnDlgCancelListener mDlgCancelListener = new OnDlgCancelListener() {
		
		@Override
		public void onDlgCancel(String tag) {
			FileLogger.d(TAG, "onDlgCancel, Tag: " + tag);

			reShowThisDlg();
		}

        @Override
        public void onDlgCancelFromAddimat(String tag) {
            FileLogger.d(TAG, "onDlgCancelFromAddimat, Tag: " + tag);

            // This cancel path cancels the whole sale rather than showing this dialog again.
            negativeButtonClick();
        }
    };

    /**
     * Builds the same discount info as setRabattValue in doInBackground, and applies it to the
     * fields, the activity and the displays in onPostExecute with the same rules and examples.
     */
    private class setRabattValueTask extends AdvancedAsyncTask<Integer, Void, CRabatteInfo> {

        @Override
        protected CRabatteInfo doInBackground(Integer mRabattPosition) {
            CRabatteInfo risult = null;

            try {
                if (mRabattPosition != null) {
                    Cursor mRabattCursor = mRabattAdapter.getCursor();

                    if (mRabattCursor.moveToPosition(mRabattPosition))
                        risult = new CRabatteInfo(mRabattCursor.getString(1), mRabattCursor.getFloat(2));
                } else {
                    risult = new CRabatteInfo((String) mActivity.get().getText(R.string.txt_gutschrift_rabatt_name), 200);
                }
            } catch (Exception e) {
                FileLogger.e(TAG, "setRabattValueTask, doInBackground", e);
            }

            mLayoutBuilder = DisplaySetup.initDisplay(mActivity.get().getApplicationContext(), DB);

            FileLogger.d(TAG, "setRabattValueTask, ret.Wert: " + risult.Wert + ", ret.SummeKorrigiert: " + risult.SummeKorrigiert);

            return risult;
        }

        /**
         * Same steps as the second half of setRabattValue: the factor (100 - value) / 100, tip
         * reset, field refill, activity notice and display updates.
         */
        @Override
        protected void onPostExecute(CRabatteInfo risult) {
            try {
                MyFragmentActivity act = (MyFragmentActivity) getActivity();

                if (risult != null) {
                    float rabatt = (100 - risult.Wert) / 100;
                    float value = mZwischenSumme * rabatt;

                    mZwischenSummeTv.setText(PreisRunden.PRunden(value));

                    if (value >= 0)
                        mZwischenSummeTv.setTextColor(getResources().getColor(R.color.textfarbe_gruen));
                    else
                        mZwischenSummeTv.setTextColor(getResources().getColor(R.color.rot));
                    mZwischenSummeRabatt = value;

                    if (mBezahlartEV2Validator != null)
                        mBezahlartEV2Validator.setMaxPrice(mZwischenSummeRabatt);

                    if (rabatt != 1)
                        mTip = 0;

                    long totalValue = Math.round((mZwischenSummeRabatt + mTip) * 100.f);
                    long tipValue = Math.round(mTip * 100.f);
                    mTipTotalEt.setValue(totalValue);
                    mGivenEt.setValue(totalValue);
                    mTipEt.setValue(tipValue);

                    if (act != null) {
                        if (act instanceof BezahlenStornieren)
                            ((BezahlenStornieren) act).setRabattRotationHelper(risult);
                        else if (act instanceof Tische)
                            ((Tische) act).setRabattRotationHelper(risult);
                        else if (act instanceof Bestellung)
                            ((Bestellung) act).setRabattRotationHelper(risult);
                    }
                } else {
                    FileLogger.e(TAG, "setRabattValueTask, Info == NULL");
                }

                if (mBestellungProdukteId == 0) {
                    if (mLayoutBuilder != null) {
                        int line1Mode = ConfigFile.getInstance(act.getApplicationContext()).getIntValue("lineDisplayMode2");
                        String bezahlartName = ((line1Mode == 1 || line1Mode == 3) ?
                                (((Cursor)mBezahlartList.getItemAtPosition(mBezahlartSelected))
                                        .getString(1)) : null);

                        Float rabattWert = ((line1Mode == 2 || line1Mode == 3) && risult != null && risult.Wert <= 100 ?
                                risult.Wert : null);

                        PrintData printData = mLayoutBuilder.DisplayText(mZwischenSummeRabatt, bezahlartName, rabattWert);

                        if (printData != null)
                            ServiceSupporter.getinstance(act.getApplicationContext()).mBoundService.print(printData);
                    }

                    CustomerDisplay customerDisplay = CustomerDisplay.getInstance(getActivity());
                    if (!mHideTipChangeCustomerDsp && !mGutschriftStornoEnabled && customerDisplay != null) {
                        customerDisplay.textDisplayUpdate(PreisRunden.PRunden(mZwischenSummeRabatt), null, 0);
                    }
                }
            } catch (Exception e) {
                FileLogger.e(TAG, e);
            }
        }

        /**
         * Errors from the background step are only logged, and the fields keep their values.
         */
        @Override
        protected void onBackgroundError(Exception e) {
            FileLogger.e(TAG, "setRabattValueTask, onBackgroundError", e);
        }
    }
}
