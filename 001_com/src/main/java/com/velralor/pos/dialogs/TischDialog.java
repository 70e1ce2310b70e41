/*
 * Shows one table's open orders in a dialog and routes the user to viewing, paying, cancelling or
 * changing them, or to paying the whole table at once. Three cursor loaders feed it: one fills the
 * order list, one sets which buttons are enabled from the lowest paid status, and one supplies the
 * total and discount spread for the quick-pay row. Each action first copies the relevant orders
 * into the database's temporary tables, and then either starts the BezahlenStornieren activity or
 * opens BezahlenDialog. BezahlenDialog's confirm result builds a History from the temporary
 * products and sends it to a printer, going through PrintDialog when no printer was chosen. Fields
 * such as mHistory, mActivity, mChangeMoney and mInfo carry state from the payment confirm over to
 * the later print confirm.
 */
package com.velralor.pos.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.velralor.loggerlib.FileLogger;
import com.velralor.pos.R;
import com.velralor.pos.authentication.Authentication;
import com.velralor.pos.common.CBestellungInfo;
import com.velralor.pos.common.CGutscheinInfo;
import com.velralor.pos.common.CRabatteInfo;
import com.velralor.pos.common.History;
import com.velralor.pos.common.HistorySubElement;
import com.velralor.pos.common.OrientationLockHelper;
import com.velralor.pos.common.PreisRunden;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.db.SimpleCursorLoader;
import com.velralor.pos.gui.BezahlenStornieren;
import com.velralor.pos.guihelper.MyFragmentActivity;
import com.velralor.pos.guihelper.MyFragmentActivityAuthentication;
import com.velralor.pos.guihelper.MyTischDialogCursorAdapter;
import com.velralor.pos.guihelper.ProduktListeRotationHelper;
import com.velralor.pos.guimenu.MyDialogFragment;
import com.velralor.pos.taptargettutorials.TapTutorial;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.drakeet.support.toast.ToastCompat;

public class TischDialog extends MyDialogFragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

	public static final int TAG_INT = 6978;
	public static final String TAG = "TischDialog";

	/**
	 * Loader ids: the order list, the paid-status query that drives the button states, and the sum
	 * query that drives the quick-pay row.
	 */
	private static final int LOADER_TISCH_DLG_LIST = 1000;
	private static final int LOADER_TISCH_DLG_BT_STATUS = 1001;
	private static final int LOADER_TISCH_DLG_BT_SOFORT = 1002;
	private static final String ZIEL_SPLIT_ARG = "ziel_split";
	private static final String ZIEL_SPLIT_MAX_ARG = "ziel_split_max";
	private static final String TITEL_ARG = "title";
	private static final String BEZAHLT_ARG = "bezahlt";
	private static final String BEARBEITET_ARG = "bearbeitet";
	private static final String ZIELID_ARG = "zielId";
	private static final String TISCHNAME_ARG = "tischName";
	private static final String MEINETISCHE_ARG = "meine";

	private Datenbankzugriff mDB;
	private ProduktListeRotationHelper mRotationHelper;
	private CRabatteInfo mRabattInfo;
	private Button mBezahlenStornierenBt;
	private Button mAendernBt;
	private Button mAnzeigenBt;
	private RelativeLayout mSofortBezahlenLay;
	/**
	 * Target table id, split index and split count. They are read from the arguments in
	 * onCreateDialog and passed unchanged to every database query and tmp copy.
	 */
	private long mZielId;
	private int mZielSplit;
	private int mZielSplitMax;
	private String mTischName;
	private boolean mMeineTische;
	/**
	 * Built in onCreateDialog with the three permission flags. It starts without a cursor until
	 * the list loader delivers one.
	 */
	private MyTischDialogCursorAdapter mAdapter;
	/**
	 * True when the sum query reports the same minimum and maximum discount id. In that case
	 * BezahlenDialog is told to show the discounted price.
	 */
	private boolean mRabatteEqual = false;
	/**
	 * Undiscounted table total from the sum loader. getSum applies any discount on top of it,
	 * while sofortBezahlung passes it to BezahlenDialog unchanged.
	 */
	private float mSumme = 0f;
	private FragmentManager mFM;
	private TextView mTvLadeBestellungen;
	private ProgressBar mPrLadeBestellungenAnim;
	private boolean mRightBezahlen, mRightStronieren, mRightRabatte;
	private PrintDialog mPrintDlgFragment;
	private String mInfo;
	/**
	 * Set by the before-confirm listener once it has already copied the modified orders into tmp,
	 * so the confirm listener does not copy them a second time.
	 */
	private boolean mSkipCopy = false;

	/**
	 * Row "show" action: each row listener passes the row's order id with bezahl_type 3, in
	 * contrast to the dialog buttons, which pass the table id with 2.
	 */
	private MyTischDialogCursorAdapter.onTischDlgAnzeigeClickListener mAnzeigeClickListener = new MyTischDialogCursorAdapter.onTischDlgAnzeigeClickListener() {

		@Override
		public void onTischDialogAnzeigeClick(long bestellungId) {

			CallBezahlungStornierungAnsicht(bestellungId, 3, 2, 2, mMeineTische);
		}
	};

	private MyTischDialogCursorAdapter.onTischDlgBezahlenStornierenClickListener mBezahlenStornierenClickListener = new MyTischDialogCursorAdapter.onTischDlgBezahlenStornierenClickListener() {

		@Override
		public void onTischDialogBezahlenStornierenClick(long bestellungId) {
			CallBezahlungStornierungAnsicht(bestellungId, 3, 1, 0, mMeineTische);
		}
	};

	private MyTischDialogCursorAdapter.onTischDlgAendernClickListener mAendernClickListener = new MyTischDialogCursorAdapter.onTischDlgAendernClickListener() {

		@Override
		public void onTischDialogAendernClick(long bestellungId) {
			CallBezahlungStornierungAnsicht(bestellungId, 3, 3, 0, mMeineTische);
		}
	};

	private MyTischDialogCursorAdapter.onTischDlgPopupClickListener mPopupClickListener = new MyTischDialogCursorAdapter.onTischDlgPopupClickListener() {

		// Reads the order's metadata fresh from the database. Nothing is shown if no info row
		// exists for the id.
		@Override
		public void onTischDialogPopupClick(long bestellungId, View anchorView) {
			CBestellungInfo info = mDB.getBestellungInfo(bestellungId);

			if (info != null) {

				LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				View popupView = layoutInflater.inflate(R.layout.dialog_tisch_popup, null);
				// Full-width popup anchored below the tapped row. Being focusable and
				// outside-touchable, it closes on an outside tap as well as on OK.
				final PopupWindow popUp = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				popUp.setOutsideTouchable(true);
				popUp.setFocusable(true);

				TextView popupUser = (TextView) popupView.findViewById(R.id.dlg_tisch_popup_user);
				TextView popupGeraet = (TextView) popupView.findViewById(R.id.dlg_tisch_popup_geraet);
				TextView popupTischwechsel = (TextView) popupView.findViewById(R.id.dlg_tisch_popup_tischwechsel);
				popupUser.setText(info.User);
				popupGeraet.setText(info.Geraet);
				// If turning Tischwechsel into text throws, the field falls back to "0" rather
				// than breaking the popup.
				try {
					popupTischwechsel.setText(String.valueOf(info.Tischwechsel));
				} catch (Exception e) {
					popupTischwechsel.setText("0");
				}

				Button popupOK = (Button) popupView.findViewById(R.id.dlg_tisch_popup_ok_bt);
				popupOK.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						popUp.dismiss();
					}
				});

				popUp.showAsDropDown(anchorView);
			}
		}
	};

	private OnDlgBeforeConfirmListener mDlgBeforeConfirmListener = new OnDlgBeforeConfirmListener() {

		@Override
		public void onDlgBeforeConfirm(String TAG, Bundle extras) {
			if (extras != null && TAG.equals("BezahlenDialog")) {

				Long bezahlart = extras.getLong("bezahlart_arg");
				Long bezahlart2 = extras.getLong("bezahlart2_arg");
				Float priceFactor = extras.getFloat("bezahlart2_price_factor_arg");
				Long rabatt = extras.getLong("rabatt_arg");

				// TransaktionVerwerfen(false) comes before every tmp copy in this class, here as
				// well as in the confirm listener and CallBezahlungStornierungAnsicht.
				Datenbankzugriff.TransaktionVerwerfen(false);
				mDB.copy_modified_tmp(mZielId, mZielSplit, mZielSplitMax, mMeineTische, 1,
						rabatt, bezahlart, bezahlart2, priceFactor);

				mSkipCopy = true;
			}
			else
				mSkipCopy = false;
		}
	};


	private OnDlgConfirmListener mDlgConfirmListener = new OnDlgConfirmListener() {

		// Kept across two confirm calls: the PrintDialog branch below reuses the activity, history
		// and change money stored by the earlier BezahlenDialog confirm.
		private FragmentActivity mActivity;
		private History mHistory;
		private float mChangeMoney = 0;

		@Override
		public void onDlgConfirm(String TAG, Bundle extras) {
			if (extras != null && TAG.equals("BezahlenDialog")) {
				// The activity is captured now so the later print confirm still has a context
				// after this dialog has been dismissed.
				mActivity = getActivity();
				int mode = extras.getInt("printmode_arg");
				Long bezahlart = extras.getLong("bezahlart_arg");
				Long bezahlart2 = extras.getLong("bezahlart2_arg");
				Float priceFactor = extras.getFloat("bezahlart2_price_factor_arg");
				Long rabatt = extras.getLong("rabatt_arg");
				long debitorId = extras.getLong("debitort_arg");
				long printerId = extras.getLong("printer_arg");
				float tipp = extras.getFloat("output_tip_arg");
				mChangeMoney = extras.getFloat("output_change_money_arg");
				ArrayList addPrinterLines = extras
						.getParcelableArrayList("printer_add_line_arg");
				String json = extras.getString("payment_provider_data_arg");
				mInfo = extras.getString("info_arg");
				boolean hospitality = extras.getBoolean("hospitality_receipt");
				float money = -1, value = -1;
				long bezartGutschein = -1;
				CGutscheinInfo gutschein = null;
				String voucherCode = null;
				ArrayList voucherList = null;

				// A voucher is built only when all three voucher keys are present. Otherwise
				// gutschein stays null and the money, value and payment id stay at -1.
				if (extras.containsKey("gutschein_diff") &&
						extras.containsKey("gutschein_value") &&
						extras.containsKey("gutschein_bezahlart_id")) {

					money = extras.getFloat("gutschein_diff");
					value = extras.getFloat("gutschein_value");
					bezartGutschein = extras.getLong("gutschein_bezahlart_id");
					voucherCode = extras.getString("gutschein_extra");
					voucherList = extras.getParcelableArrayList("gutschein_voucher_list");

					Authentication authentication = Authentication.getInstance(
							getActivity().getApplicationContext());
					gutschein = new CGutscheinInfo(money, value, bezartGutschein, rabatt,
							authentication.getUserId(), voucherCode, voucherList);
				}

				// Copies the chosen payment settings into tmp here only when the before-confirm
				// step has not already done so.
				if (!mSkipCopy) {
					Datenbankzugriff.TransaktionVerwerfen(false);
					mDB.copy_modified_tmp(mZielId, mZielSplit, mZielSplitMax, mMeineTische,
							1, rabatt, bezahlart,
							bezahlart2, priceFactor);

					mSkipCopy = false;
				}

				Cursor produkte = mDB.getBestellungProdukteTmp();
				// Each tmp product row gives the product id in column 0, the price in column 1 and
				// the target id in column 2. The prices are summed into the history total, so
				// prices of 4.50 and 3.00 give summ 7.50.
				if (produkte.moveToFirst()) {
					float summ = 0;
					mHistory = new History();
					long idTarget, idProdukt;
					ArrayList<HistorySubElement> historyList = new ArrayList<HistorySubElement>();

					do {
						idProdukt = produkte.getLong(0);
						Float preis = produkte.getFloat(1);
						summ += preis;
						idTarget = produkte.getLong(2);

						historyList.add(new HistorySubElement(idProdukt, 0, idTarget));
					} while (produkte.moveToNext());
					produkte.close();
					mHistory.NewHistory(historyList, mode, summ, debitorId, gutschein, addPrinterLines, json, tipp, mChangeMoney, hospitality);

					// A printer id above zero means the printer was already chosen in
					// BezahlenDialog, so the transaction is sent right away. Otherwise PrintDialog
					// is opened, and its confirm re-enters this listener with the tag
					// "PrintDialog".
					if (printerId > 0) {
						Authentication authentication = Authentication.getInstance(
								mActivity.getApplicationContext());
						long userId = authentication.getUserId();

						// Sending needs a logged-in user. Without one, a toast is shown and the
						// method returns before dismissing this table dialog.
						if (userId > 0) {
							mDB.NeueBestellTransaktionUpdaten(printerId, History.copy(mHistory),
									mZielId, userId, null, false, mInfo);
							// mInfo is cleared after it is used so that it does not end up
							// attached to a later transaction.
							mInfo = null;
							MyFragmentActivity tmpA = (MyFragmentActivity) getActivity();
							MyFragmentActivity.showChangeMoneyBox(getActivity(), mChangeMoney, 0, false);

							if (mActivity == null)
								mActivity = getActivity();

							if (mActivity != null) {
								String ToastText = mActivity.getResources()
										.getString(R.string.txt_Toast_Bestellung_gesendet);
								ToastCompat.makeText(mActivity, ToastText, Toast.LENGTH_SHORT).show();
							}
							// The history is cleared only after NeueBestellTransaktionUpdaten has
							// been given History.copy(mHistory).
							mHistory.clearHistory();
							dismissDlg("PrintDialog");
						}
						else {
							ToastCompat.makeText(getActivity(),
								getResources().getString(R.string.txt_Toast_No_User),
								Toast.LENGTH_SHORT).show();
							dismissDlg("PrintDialog");
							return;
						}
					}
					else {
						mPrintDlgFragment.showZusammenfassung(false);
						mPrintDlgFragment.setOnDlgConfirmListener(mDlgConfirmListener);
						mPrintDlgFragment.setOnDlgCancelListener(mDlgCancelListener);
						showDlg(mPrintDlgFragment, "PrintDialog", null);
					}
				}
				else
					produkte.close();
				// Reached after an immediate send, after opening PrintDialog, or when the tmp
				// product list is empty. In each of these cases the table dialog closes.
				dismissDlg(TischDialog.TAG);
			}
			else if (TAG.equals("PrintDialog") && mHistory != null) {
				// Uses the printer the user picked in PrintDialog, together with the history,
				// change money and info stored by the payment confirm.
				long printerId = extras.getLong("printer_arg");

				Authentication authentication = Authentication.getInstance(
					mActivity.getApplicationContext());
				long userId = authentication.getUserId();

				if (userId > 0) {
					mDB.NeueBestellTransaktionUpdaten(printerId, History.copy(mHistory), mZielId, userId,
						null, false, mInfo);
					mInfo = null;
					MyFragmentActivity tmpA = (MyFragmentActivity) getActivity();
					MyFragmentActivity.showChangeMoneyBox(mActivity, mChangeMoney, 0, false);

					if (mActivity == null)
						mActivity = getActivity();

					if (mActivity != null) {
						String ToastText = mActivity.getResources()
							.getString(R.string.txt_Toast_Bestellung_gesendet);
						ToastCompat.makeText(mActivity, ToastText, Toast.LENGTH_SHORT).show();
					}
					mHistory.clearHistory();
					dismissDlg("PrintDialog");
				}
				else {
					ToastCompat.makeText(mActivity,
						mActivity.getResources().getString(R.string.txt_Toast_No_User),
						Toast.LENGTH_SHORT).show();
					dismissDlg("PrintDialog");
				}
			}
		}
	};

	private OnDlgCancelListener mDlgCancelListener = new OnDlgCancelListener() {

		@Override
		public void onDlgCancel(String DialogTag) {
			dismissDlg(DialogTag);
		}

		@Override
		public void onDlgCancelFromAddimat(String DialogTag) {

		}
	};

	public TischDialog() {
	}

	/**
	 * The split index and split count go into the arguments along with the table data, so that
	 * onCreateDialog can rebuild the title suffix and the query parameters from them.
	 */
	public static TischDialog newInstance(String title, int bezahlt, boolean bearbeitet, long zielId, String tischName,
			int zielSplit, int zielSplitMax, boolean meineTische) {
		TischDialog frag = new TischDialog();
		Bundle args = new Bundle();
		args.putString(TITEL_ARG, title);
		args.putInt(BEZAHLT_ARG, bezahlt);
		args.putBoolean(BEARBEITET_ARG, bearbeitet);
		args.putLong(ZIELID_ARG, zielId);
		args.putString(TISCHNAME_ARG, tischName);
		args.putBoolean(MEINETISCHE_ARG, meineTische);
		args.putInt(ZIEL_SPLIT_ARG, zielSplit);
		args.putInt(ZIEL_SPLIT_MAX_ARG, zielSplitMax);
		frag.setArguments(args);

		return frag;
	}

	@Override
	public void onStop() {
		FileLogger.d(TAG, "onStop()");

		// The cast fails when the host is not a MyFragmentActivityAuthentication. The exception is
		// ignored, so the running flag is then not touched.
		try {
			((MyFragmentActivityAuthentication) getActivity()).setDlgRunning(false);
		} catch (Exception e) {
		}

		super.onStop();

		// Unlocks the orientation that onStart locked while the dialog was visible.
		OrientationLockHelper.doOrientationLock(getActivity(), false);
	}

	@Override
	public void onStart() {
		FileLogger.d(TAG, "onStart()");

		try {
			((MyFragmentActivityAuthentication) getActivity()).setDlgRunning(true);
		} catch (Exception e) {
		}

		super.onStart();
		Dialog dialog = getDialog();
		adjustDlg(dialog);

		OrientationLockHelper.doOrientationLock(getActivity(), true);

		// Points the tap tutorial at the show, pay/cancel and quick-pay controls found in
		// onCreateDialog.
		TapTutorial.showTutorialTableDlg(dialog, mAnzeigenBt, mBezahlenStornierenBt, mSofortBezahlenLay);
	}

	@Override
	public void onPause() {
		super.onPause();

		// Sensor sampling runs only between onResume and onPause, so the rotation helper stops
		// listening while the dialog is not in the foreground.
		mRotationHelper.stopSensorSampling();
	}

	@Override
	public void onResume() {
		// Registers the listeners on the print dialog again, so a PrintDialog that is still
		// showing sends its result to this fragment.
		if (mPrintDlgFragment != null) {
			mPrintDlgFragment.setOnDlgConfirmListener(mDlgConfirmListener);
			mPrintDlgFragment.setOnDlgCancelListener(mDlgCancelListener);
		}
		super.onResume();

		mRotationHelper.startSensorSampling();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		FileLogger.d(TAG, "onCreateDialog()");

		MyFragmentActivity tmpA = (MyFragmentActivity) getActivity();
		mFM = getActivity().getSupportFragmentManager();
		mDB = Datenbankzugriff.getInstance(tmpA.getApplicationContext());

		// The rotation helper pulls its product list and total through this callback. getData
		// returns null until the quick-pay layout has been enabled by the sum loader.
		mRotationHelper = new ProduktListeRotationHelper(tmpA, new ProduktListeRotationHelper.onProduktListeRotationHelperRootActivityListener() {

			@Override
			public List<HashMap<String, String>> getData() {
				List<HashMap<String, String>> list = null;

				if (mSofortBezahlenLay.isEnabled()) {
					Cursor produkte = mDB.getBestellungProdukte(mZielId, mMeineTische, mZielSplit, mZielSplitMax);
					if (produkte.moveToFirst()) {
						list = new ArrayList<HashMap<String, String>>();
						float preis;
						float rabattFactor = 1;
						// Each product price is scaled by the remaining percentage of the current
						// discount before it is rounded for display.
						if (mRabattInfo != null)
							rabattFactor = (100 - mRabattInfo.Wert) / 100;

						do {
							HashMap<String, String> produktHashMap = new HashMap<String, String>();
							produktHashMap.put("anzahl", produkte.getString(1));
							produktHashMap.put("p_name", produkte.getString(2));
							preis = produkte.getFloat(3) * rabattFactor;
							produktHashMap.put("p_preis", PreisRunden.PRunden(preis));
							list.add(produktHashMap);

						} while (produkte.moveToNext());
					}
					produkte.close();
				}

				return list;
			}

			@Override
			public float getSum() {

				// The discount is applied to the undiscounted total: mSumme 20 with Wert 10 gives
				// 20 * 90 / 100 = 18.
				if (mRabattInfo != null)
					return mSumme * (100 - mRabattInfo.Wert) / 100;
				else
					return mSumme;
			}
		});

		Bundle args = getArguments();
		String title = "";
		// Without arguments, bezahlt stays -1, which matches none of the icon cases below, and the
		// title stays empty.
		int bezahlt = -1;
		boolean bearbeitet = false;

		if (args != null) {
			bezahlt = args.getInt(BEZAHLT_ARG);
			bearbeitet = args.getBoolean(BEARBEITET_ARG);
			mZielId = args.getLong(ZIELID_ARG);
			mTischName = args.getString(TISCHNAME_ARG);
			mMeineTische = args.getBoolean(MEINETISCHE_ARG);
			mZielSplit = args.getInt(ZIEL_SPLIT_ARG);
			mZielSplitMax = args.getInt(ZIEL_SPLIT_MAX_ARG);

			// split tables get a letter suffix: 0 -> "/a", 1 -> "/b", ...
			title = args.getString(TITEL_ARG) + (mZielSplit >= 0 ? "/" + String.valueOf(Character.toChars(mZielSplit + 'a')) : "");
		}

		Authentication authentication = Authentication.getInstance(
			tmpA.getApplicationContext());
		// Paying also needs the host activity's mLockDB to be false, so a locked database turns
		// off payment even for users who have the permission.
		mRightBezahlen = authentication.getAccessBoolean("u_per_bezahlen") && !((MyFragmentActivity) getActivity()).mLockDB;
		mRightStronieren = authentication.getAccessBoolean("u_per_stornieren");
		mRightRabatte = authentication.getAccessBoolean("u_per_rabatte");

		mAdapter = new MyTischDialogCursorAdapter(tmpA, null, mAnzeigeClickListener, mBezahlenStornierenClickListener,
				mAendernClickListener, mPopupClickListener, mRightBezahlen, mRightStronieren, mRightRabatte);

		LayoutInflater inflater = tmpA.getLayoutInflater();
		View dlgView = inflater.inflate(R.layout.dialog_tisch, null);

		mBezahlenStornierenBt = (Button) dlgView.findViewById(R.id.dlg_tisch_bezahlen_stronieren);
		mAendernBt = (Button) dlgView.findViewById(R.id.dlg_tisch_aendern);
		mAnzeigenBt = (Button) dlgView.findViewById(R.id.dlg_tisch_anzeigen);
		mSofortBezahlenLay = (RelativeLayout) dlgView.findViewById(R.id.dlg_tisch_sofort_bezahlung_lay);

		// Stays disabled until the sum loader confirms there is something to pay and the user has
		// the right to pay.
		mSofortBezahlenLay.setEnabled(false);

		mBezahlenStornierenBt.setOnClickListener(this);
		mAendernBt.setOnClickListener(this);
		mAnzeigenBt.setOnClickListener(this);
		mSofortBezahlenLay.setOnClickListener(this);

		ListView tischList = (ListView) dlgView.findViewById(R.id.dlg_tisch_list);
		tischList.setAdapter(mAdapter);

		ImageView bezahltIv = (ImageView) dlgView.findViewById(R.id.dlg_tisch_bezahlt_icon);
		ImageView bearbeitetIv = (ImageView) dlgView.findViewById(R.id.dlg_tisch_bearbeitet_icon);

		// Paid-status icon: 0 shows unpaid, 1 shows paid and 2 shows cancelled. Any other value
		// leaves the layout's default image.
		if (bezahlt == 0)
			bezahltIv.setImageResource(R.drawable.coin_unpaid_icon_klein);
		else if (bezahlt == 1)
			bezahltIv.setImageResource(R.drawable.coin_icon_checked_klein);
		else if (bezahlt == 2)
			bezahltIv.setImageResource(R.drawable.coin_delete_icon_klein);

		// The processed icon is shown only when ausgabestellenNurPrinter is 0. Otherwise it is
		// hidden completely.
		if (Datenbankzugriff.ausgabestellenNurPrinter == 0) {
			bearbeitetIv.setVisibility(View.VISIBLE);
			if (bearbeitet)
				bearbeitetIv.setImageResource(R.drawable.cheff_checked_klein);
			else
				bearbeitetIv.setImageResource(R.drawable.cheff_unchecked_klein);
		} else {
			bearbeitetIv.setVisibility(View.GONE);
		}

		mTvLadeBestellungen = (TextView) dlgView.findViewById(R.id.dlg_tisch_nachladen);
		mPrLadeBestellungenAnim = (ProgressBar) dlgView.findViewById(R.id.dlg_tisch_alles_anim);

		AlertDialog.Builder builder = new AlertDialog.Builder(tmpA, R.style.MyAlertDialogTheme);
		builder.setTitle(title);
		builder.setCancelable(true);
		builder.setView(dlgView);

		// The button-state and quick-pay loaders always start. The order list waits on the
		// preference checked below.
		restartLoader(LOADER_TISCH_DLG_BT_STATUS);
		restartLoader(LOADER_TISCH_DLG_BT_SOFORT);

		String bestellungenNachladenS = PreferenceManager.getDefaultSharedPreferences(
				tmpA.getApplicationContext()).getString("pref_BestellungenNachladenModus", "0");
		Integer bestellungenNachladenModus = Integer.valueOf(bestellungenNachladenS);
		// Mode "0" loads orders only when the user taps the load text. Any other mode loads them
		// right away.
		if (bestellungenNachladenModus.equals(0)) {
			mTvLadeBestellungen.setOnClickListener(this);
		}
		else {
			getActivity().getSupportLoaderManager().restartLoader(LOADER_TISCH_DLG_LIST, null, this);
		}
		// Prepared here so that the payment confirm can show it when no printer was chosen. The
		// flag is true only when more than one printer exists.
		mPrintDlgFragment = PrintDialog.newInstance(tmpA,
				(Datenbankzugriff.printerCount > 1 ? true : false), false);

		return builder.create();
	}

	private void restartLoader(int loaderId) {
		FragmentActivity tmpA = getActivity();
		// Starts a loader when none exists or the existing one has been reset. Otherwise it
		// restarts the loader so it queries again with the current table fields.
		Loader loader = tmpA.getSupportLoaderManager().getLoader(loaderId);
		if (loader == null || loader.isReset())
			tmpA.getSupportLoaderManager().initLoader(loaderId, null, this);
		else
			tmpA.getSupportLoaderManager().restartLoader(loaderId, null, this);
	}


	@Override
	public void onClick(View v) {
		int id = v.getId();

		switch (id) {
		case R.id.dlg_tisch_bezahlen_stronieren:
			// Buttons act on the whole table: bezahl_type 2, with mode 1 for pay/cancel, 3 for
			// change and 2 for show. Only show also passes modeKompletterTisch 2.
			CallBezahlungStornierungAnsicht(mZielId, 2, 1, 0, mMeineTische);
			break;

		case R.id.dlg_tisch_aendern:
			CallBezahlungStornierungAnsicht(mZielId, 2, 3, 0, mMeineTische);
			break;

		case R.id.dlg_tisch_anzeigen:
			CallBezahlungStornierungAnsicht(mZielId, 2, 2, 2, mMeineTische);
			break;

		case R.id.dlg_tisch_nachladen:
			// Shows the progress bar until onLoadFinished for the list loader hides it along with
			// the load text.
			mPrLadeBestellungenAnim.setVisibility(View.VISIBLE);
			getActivity().getSupportLoaderManager().restartLoader(LOADER_TISCH_DLG_LIST, null, this);
			break;

		case R.id.dlg_tisch_sofort_bezahlung_lay:
			sofortBezahlung();
			break;

		default:
			break;
		}

	}

	/**
	 * Stores the discount for getSum and getData. A value of 0 clears the discount in the helper.
	 * Before onCreateDialog has built the helper, only the field is set.
	 */
	public void setRabattRotationHelper(CRabatteInfo rabattInfo) {
		mRabattInfo = rabattInfo;
		if (mRotationHelper != null) {
			if (rabattInfo.Wert != 0)
				mRotationHelper.setRabatt(mRabattInfo.Name, mRabattInfo.Wert);
			else
				mRotationHelper.setRabatt(null, 0);
		}
	}

	private void sofortBezahlung() {
		// Options for the payment dialog: printer choice when at least one printer exists,
		// payment-type choice when more than one exists, and discount choice when any discount
		// exists.
		boolean printer = Datenbankzugriff.printerCount > 0;
		boolean bezahlart = Datenbankzugriff.bezahlartCount > 1;
		boolean rabatt = Datenbankzugriff.rabattCount > 0;

		BezahlenDialog dialog = BezahlenDialog.newInstance(
				(MyFragmentActivity) getActivity(), printer, bezahlart, rabatt, false, false);
		dialog.setOnDlgConfirmListener(mDlgConfirmListener);
		dialog.setOnDlgCancelListener(mDlgCancelListener);
		dialog.setOnDlgBeforeConfirmListener(mDlgBeforeConfirmListener);
		Bundle extras = new Bundle();
		// The undiscounted total is passed as the input price. Whether the discount price is shown
		// depends on mRabatteEqual from the last sum load.
		extras.putFloat("input_price_arg", mSumme);
		dialog.setRabattPriceVisible(mRabatteEqual);
		showDlg(dialog, "BezahlenDialog", extras);


	}

	@Override
	public void onDestroyView() {
		try {
			// Drops the listener objects when the view is destroyed, so later registrations on
			// child dialogs pass null.
			mDlgCancelListener = null;
			mDlgConfirmListener = null;
			mDlgBeforeConfirmListener = null;
		}
		catch (Exception e) { }

		super.onDestroyView();
	}

	private void showDlg(DialogFragment dlg, String TAG, Bundle args) {
		try {
			// Removes an existing fragment with the same tag first, so each tag has at most one
			// dialog. Failures are logged and not thrown.
			Fragment prev = mFM.findFragmentByTag(TAG);
			if (prev != null) {
				FragmentTransaction ft = mFM.beginTransaction();
		        ft.remove(prev);
		        // Committing while allowing state loss avoids an exception when the activity state
		        // has already been saved.
		        ft.commitAllowingStateLoss();
			}

			if (args != null)
				dlg.setArguments(args);

			dlg.show(mFM, TAG);
		} catch (Exception e) {
			FileLogger.e(TischDialog.TAG, e);
		}
	}

	private void dismissDlg(String tag) {
		Fragment prev = mFM.findFragmentByTag(tag);
		if (prev != null) {
			FragmentTransaction ft = mFM.beginTransaction();
	        ft.remove(prev);
	        ft.commitAllowingStateLoss();
		}
	}

	private void adjustDlg(Dialog dialog) {
	}

	/**
	 * The tmp copy uses the id passed in, which is an order id from the row listeners and the
	 * table id from the buttons, while the extras always carry the table's mZielId and split
	 * values.
	 */
	private void CallBezahlungStornierungAnsicht(long zielId, int modeUpdateAlle, int modeBezahlen, int modeKompletterTisch, boolean mode) {
		Intent myIntent = new Intent(getActivity(), BezahlenStornieren.class);
		Bundle ziel = new Bundle();

		Datenbankzugriff.TransaktionVerwerfen(false);

		mDB.copy_tmp(zielId, modeKompletterTisch, modeUpdateAlle, mode, modeBezahlen, mZielSplit, mZielSplitMax, null);

		ziel.putLong("ziel_id", mZielId);
		ziel.putString("ziel_name", mTischName);
		ziel.putInt("sub_ziel_id", mZielSplit);
		ziel.putInt("sub_ziel_max", mZielSplitMax);

		myIntent.putExtra("bezahl_type", modeUpdateAlle);
		myIntent.putExtra("ziel", ziel);
		myIntent.putExtra("bezah_stornier_mode", modeBezahlen); // bezahlen
																		// oder
																		// stornieren
		myIntent.putExtra("bezah_stornier_meine", mode);
		myIntent.putExtra("db_lock",
				((MyFragmentActivity) getActivity()).mLockDB);

		startActivityForResult(myIntent, 1);
		// The table dialog closes as soon as the activity has been started.
		dismiss();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		SimpleCursorLoader loader = null;

		try {
			FileLogger.d(TAG, "onCreateLoader: " + id);
			// Each id gets a SimpleCursorLoader on the same content URI with a different query. An
			// unknown id, or an exception while building the loader, returns null.
			if (id == LOADER_TISCH_DLG_LIST) {
				loader = new SimpleCursorLoader(getActivity(), Datenbankzugriff.CONTENT_URI_ALLE_BESTELLUNGEN) {
					@Override
					public Cursor loadCursor() {
						return mDB.ladeOffeneBestellungen(mZielId, mMeineTische, mZielSplit, mZielSplitMax);
					}
				};
			} else if (id == LOADER_TISCH_DLG_BT_STATUS) {
				loader = new SimpleCursorLoader(getActivity(), Datenbankzugriff.CONTENT_URI_ALLE_BESTELLUNGEN) {
					@Override
					public Cursor loadCursor() {
						return mDB.minMaxBezahlung(mZielId, mMeineTische, mZielSplit, mZielSplitMax);
					}
				};
			}
			else if (id == LOADER_TISCH_DLG_BT_SOFORT) {
				loader = new SimpleCursorLoader(getActivity(), Datenbankzugriff.CONTENT_URI_ALLE_BESTELLUNGEN) {
					@Override
					public Cursor loadCursor() {
						return mDB.summeBezahlung(mZielId, mMeineTische, mZielSplit, mZielSplitMax);
					}
				};
			}
		}
		catch (Exception e) {
			FileLogger.e(TAG, e);
		}

		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor items) {

		try {
			int id = loader.getId();
			FileLogger.d(TAG, "onLoadFinished: " + id);
			if (id == LOADER_TISCH_DLG_LIST) {
				mTvLadeBestellungen.setVisibility(View.GONE);
				mPrLadeBestellungenAnim.setVisibility(View.GONE);
				mAdapter.swapCursor(items);
			} else if (id == LOADER_TISCH_DLG_BT_STATUS) {
				// With no rows, bezahlt stays 2, so both pay/cancel and change remain disabled.
				int bezahlt = 2;
				if (items.moveToFirst() && items.getCount() > 0)
				{
					bezahlt = items.getInt(0); // 0 min da 0 == unbezahlt und 0
												// < 1
				}

				// Column 0 is the lowest paid status among the table's orders. Rows with statuses
				// 0 and 1 give a minimum of 0, so the buttons can be enabled if the user has the
				// rights.
				if (bezahlt >= 1) { // teils bezahlt mindetens ein 1
					mBezahlenStornierenBt.setEnabled(false);
					mAendernBt.setEnabled(false);
				} else if (mRightBezahlen || mRightStronieren) { // unbezahlt
																	// mindestens
																	// ein 0
					mBezahlenStornierenBt.setEnabled(true);

					// Change also needs the discount right, so a user who can pay but not grant
					// discounts gets only pay/cancel.
					if (mRightRabatte)
						mAendernBt.setEnabled(true);
					else
						mAendernBt.setEnabled(false);
				} else
				{
					mBezahlenStornierenBt.setEnabled(false);
					mAendernBt.setEnabled(false);
				}
			}
			else if (id == LOADER_TISCH_DLG_BT_SOFORT) {
				// The defaults differ on purpose, so an empty result counts as unequal discounts
				// and the discount price stays hidden.
				long rabattMin = -2;
				long rabattMax = -3;
				int menge = 0;
				if (items.moveToFirst() && items.getCount() > 0) {
					mSumme = items.getFloat(0);
					rabattMin = items.getLong(1);
					rabattMax = items.getLong(2);
					menge = items.getInt(3);
				}

				// mRabatteEqual is set again on every load; sofortBezahlung passes it
				// on to show the discount price.
				if (rabattMin == rabattMax) {
					mRabatteEqual = true;
				} else {
					mRabatteEqual = false;
				}

				TextView tvPreis = (TextView) mSofortBezahlenLay.findViewById(R.id.dlg_tisch_preis);
				TextView tvText = (TextView) mSofortBezahlenLay.findViewById(R.id.dlg_tisch_sofort_bezahlung);

				// Quick pay stays enabled with a zero total as long as at least one item is
				// counted. For example, a sum of 0 with menge 2 still enables it. It is always
				// disabled without the right to pay.
				if ((mSumme == 0 && menge <= 0) || !mRightBezahlen) {
					mSofortBezahlenLay.setEnabled(false);
					tvPreis.setEnabled(false);
					tvText.setEnabled(false);
				}
				else {
					mSofortBezahlenLay.setEnabled(true);
					tvPreis.setEnabled(true);
					tvText.setEnabled(true);
				}

				// The price label is updated even when the row is disabled, so it can show a
				// rounded 0.
				tvPreis.setText(PreisRunden.PRunden(mSumme));
			}

		}
		catch (Exception e) {
			FileLogger.e(TAG, e);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		try {
			int id = loader.getId();
			FileLogger.d(TAG, "onLoaderReset: " + id);
			if (id == LOADER_TISCH_DLG_LIST) {
				// Only the list loader hands its cursor to the adapter, so it is the only loader
				// that needs the cursor removed on reset.
				mAdapter.swapCursor(null);
			}
		}
		catch (Exception e) {
			FileLogger.e(TAG, e);
		}
	}

	@Override
	public void forceClose() {

		this.dismiss();
	}

}
