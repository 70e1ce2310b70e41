/*
 * Shows a cancellable dialog that lists the variants of one product, loaded from the database
 * through a cursor loader, and turns a tap on an in-stock variant into either a listener callback
 * or a direct database add. newInstance packs every input into the argument bundle, and
 * onCreateView reads them back, builds the list adapter and starts the loader. onLoadFinished then
 * hands the loader's cursor to the adapter. onStart sizes the window by screen size class and
 * orientation and locks the orientation, and onStop releases that lock. When a barcode to assign
 * is supplied, onListClick stores it on the chosen variant only if the variant has none yet, and
 * then confirms and closes.
 */
package com.velralor.pos.dialogs;

import android.app.Dialog;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.velralor.loggerlib.FileLogger;
import com.velralor.pos.R;
import com.velralor.pos.common.OrientationLockHelper;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.db.SimpleCursorLoader;
import com.velralor.pos.guihelper.MyFragmentActivityAuthentication;
import com.velralor.pos.guihelper.OptionsGruppeVariantAdapterEingabe;
import com.velralor.pos.guimenu.MyDialogFragment;

import me.drakeet.support.toast.ToastCompat;

public class ProduktVariantenDialog extends MyDialogFragment implements
		LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

	public static final String TAG = "ProduktVariantenDialog";

	/**
	 * Argument keys: newInstance writes them and onCreateView reads them back.
	 */
	private static final String PRODUKT_NAME = "produkt_name";
	private static final String VARIANT_ID = "variant_id";
	private static final String WITH_COMMENT = "with_comment";
	private static final String COMMENT_STR = "comment_str";
	private static final String GANG_ID = "gang_id";
	private static final String ASSIGN_BARCODE = "assign_barcode";
	private static final String OPTION_ID = "option_id";
	private static final String OPTION_OPTIONAL = "option_optional";
	
	/**
	 * The tax keys are written only for non-null values, so containsKey in onCreateView tells a
	 * missing tax apart from a real 0.0.
	 */
	private static final String TAX = "tax";
	private static final String TAX_2ND = "tax_2nd";

	/**
	 * Set only by the one-argument constructor. When it is null, onListClick adds the variant
	 * through the database directly instead of calling back.
	 */
	private OnVariantOptionListener mVariantOptionListener;

	private OptionsGruppeVariantAdapterEingabe mAdapter;

	/**
	 * Cursor column names, matched by position to the view ids in mTo for each list row.
	 */
	private static final String[] mFrom = { "pv_name", "pv_preis",
			"pv_extra" };

	private static final int[] mTo = { R.id.pv_dlg_item_name,
			R.id.pv_dlg_item_preis, R.id.pv_dlg_item_preis_extra };

	/**
	 * One entry per mFrom column, in the same order. The values are passed unchanged to the
	 * adapter.
	 */
	private static final Boolean[] mCurrency = new Boolean[3];
	static {
		mCurrency[0] = false;
		mCurrency[1] = true;
		mCurrency[2] = null;
	}

	/**
	 * Registered with the activity's loader manager rather than the fragment's, so it is destroyed
	 * explicitly in onDestroyView.
	 */
	private static final int LOADER_VARIANT_ID = -84834;

	private Datenbankzugriff DB;

	private String mFilterEbeneStr;

	private EditText mCommetEt;
	private long mGangId;

	/**
	 * Non-zero only when comments are enabled. onCreateView uses it to request the left-icon
	 * window feature, and onStart uses it to set the drawable.
	 */
	private int mIconRes = 0;
	private String mAssignBarcode;
	private long mOptionId;

	private String mProduktName;
	private boolean mWithComment;
	/**
	 * Null means no tax was passed. The value is forwarded as is to the listener.
	 */
	private Float mTax = null;
	private Float mTax2nd = null;

	private boolean mOptionOptional;

	private long mProduktId;

	public ProduktVariantenDialog() {
		super();
	}

	public ProduktVariantenDialog(OnVariantOptionListener listener) {
		super();
		mVariantOptionListener = listener;
	}

	/**
	 * Null tax values are left out of the bundle rather than stored, which keeps the null versus
	 * 0.0 distinction through the bundle.
	 */
	public static ProduktVariantenDialog newInstance(String produktName, long variantId,
			boolean withComment, String commentStr, long gangId,
			String assignBarcode, long optionId, boolean optionCoptional,
			Float tax, Float tax2nd, OnVariantOptionListener listener) {
		ProduktVariantenDialog frag = new ProduktVariantenDialog(listener);
		Bundle args = new Bundle();
		args.putString(PRODUKT_NAME, produktName);
		args.putLong(VARIANT_ID, variantId);
		args.putBoolean(WITH_COMMENT, withComment);
		args.putString(COMMENT_STR, commentStr);
		args.putLong(GANG_ID, gangId);
		args.putString(ASSIGN_BARCODE, assignBarcode);
		args.putLong(OPTION_ID, optionId);
		if (tax != null) {
			args.putFloat(TAX, tax);
		}
		if (tax2nd != null) {
			args.putFloat(TAX_2ND, tax2nd);
		}
		args.putBoolean(OPTION_OPTIONAL, optionCoptional);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		FileLogger.d(TAG, "onCreateView()");

		DB = Datenbankzugriff.getInstance(getActivity()
				.getApplicationContext());

		Bundle bundle = getArguments();
		mProduktName = bundle.getString(PRODUKT_NAME);
		mGangId = bundle.getLong(GANG_ID);
		// Kept local and handed to the loader through its own bundle, because loadCursor reads it
		// from there.
		long variantId = bundle.getLong(VARIANT_ID);
		mWithComment = bundle.getBoolean(WITH_COMMENT);
		mAssignBarcode = bundle.getString(ASSIGN_BARCODE, null);
		mOptionId = bundle.getLong(OPTION_ID);
		
		if (bundle.containsKey(TAX)) {
			mTax = bundle.getFloat(TAX);
		}
		if (bundle.containsKey(TAX_2ND)) {
			mTax2nd = bundle.getFloat(TAX_2ND);
		}

		mOptionOptional = bundle.getBoolean(OPTION_OPTIONAL);

		// Read once here and used later by the barcode lookup in onListClick.
		mFilterEbeneStr = DB.getFilterEbenenStr();

		getDialog().setCancelable(true);

		View dialogView = inflater
				.inflate(R.layout.produkt_varianten_dlg_list, null);
		ListView mVarianten = (ListView) dialogView.findViewById(R.id.pv_list);

		TextView produktTitle = (TextView) dialogView
				.findViewById(R.id.pv_produkt);
		produktTitle.setText(mProduktName);
		mCommetEt = (EditText) dialogView.findViewById(R.id.KommentarEdit);

		RelativeLayout layoutPreis = (RelativeLayout) dialogView
				.findViewById(R.id.Preis_Lay);
		layoutPreis.setVisibility(View.GONE);

		if (mWithComment) {
			mIconRes = R.drawable.comment;
			mCommetEt.requestFocus();

			// Prefills the comment field with a comment passed in earlier, if there is one.
			String commentStr = this.getArguments().getString(COMMENT_STR);
			if (commentStr != null) {
				mCommetEt.setText(commentStr);
			}
		} else {
			dialogView.findViewById(R.id.pod_produktauswahl_kommentar_lay)
					.setVisibility(View.GONE);
		}

		if (mIconRes != 0) {
			// requestWindowFeature only works before the dialog's content is set, so it runs here;
			// the drawable itself is applied in onStart.
			getDialog().requestWindowFeature(Window.FEATURE_LEFT_ICON);
		}

		// Row taps come back with the variant's stock. Stock 0 or below only shows an availability
		// toast, while stock 2 passes the variant on to onListClick.
		mAdapter = new OptionsGruppeVariantAdapterEingabe(getActivity(),
				R.layout.produkt_varianten_dlg_list_item, mFrom, mTo, mCurrency,
				false, false, false, new OptionsGruppeVariantAdapterEingabe.OnOptionsVariantSelectListener() {

					@Override
					public void onOptionsVariantSelected(long variantId,
														 int stock) {
						if (stock <= 0) {
							CharSequence text = getResources().getText(R.string.txt_Verfuegbarkeit);
							ToastCompat.makeText(getActivity().getApplicationContext(), text, Toast.LENGTH_SHORT).show();
						} else {
							onListClick(variantId);
						}
					}
				}, 3);
		mVarianten.setAdapter(mAdapter);

		// Only the second button is used, as the cancel button.
		Button mBt1Btn = (Button) dialogView.findViewById(R.id.button1);
		mBt1Btn.setVisibility(View.GONE);
		Button mBt2Btn = (Button) dialogView.findViewById(R.id.button2);
		mBt2Btn.setText(R.string.txt_srv_pv_dlg_cancel);
		mBt2Btn.setOnClickListener(this);

		Bundle args = new Bundle();
		args.putLong(VARIANT_ID, variantId);
		// On the first run there is no loader yet, so this reaches initLoader.
		restartLoader(LOADER_VARIANT_ID, args);

		return dialogView;
	}

	/**
	 * If a live loader with this id already exists, it is restarted so that it picks up the new
	 * args; initLoader would reuse the old loader and ignore them. Otherwise a new loader is
	 * created.
	 */
	private void restartLoader(int loaderId, Bundle args) {

		FragmentActivity activity = getActivity();

		Loader<Cursor> loader = activity.getSupportLoaderManager().getLoader(
				loaderId);
		if (loader != null && !loader.isReset()) {
			FileLogger.d(TAG, "restart Loader, loaderId: " + loaderId);
			activity.getSupportLoaderManager().restartLoader(loaderId, args,
					this);
		} else {
			FileLogger.d(TAG, "init Loader, loaderId: " + loaderId);
			activity.getSupportLoaderManager().initLoader(loaderId, args, this);
		}
	}

	/**
	 * Sizes the window from the display metrics. A normal-size portrait screen of 1080x1920 with
	 * comments on gives a height of 1920*(0.85+0.075)=1776 and the full width of 1080. Any size
	 * class not listed, or any other orientation, leaves both at 0 and the window unchanged.
	 */
	private void adjustDlg(Dialog dialog) {

		final int homeScreenLayout = getResources().getConfiguration().screenLayout;
		final int orientation = getResources().getConfiguration().orientation;

		float addfactor = 0;
		if (mWithComment) {
			addfactor += .075;
		}

		int height = 0;
		int width = 0;

		DisplayMetrics dimensions = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(dimensions);

		int screenLayoutType = homeScreenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		switch (screenLayoutType) {
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
		case Configuration.SCREENLAYOUT_SIZE_NORMAL:

			// full width
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				height = (int) (dimensions.heightPixels * (.85 + addfactor));
				width = dimensions.widthPixels;

			}
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				height = (int) (dimensions.heightPixels * (.9 + addfactor));
				width = dimensions.widthPixels;
			}
			break;

		case Configuration.SCREENLAYOUT_SIZE_LARGE:

			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				height = (int) (dimensions.heightPixels * (.8 + addfactor));
				width = (int) (dimensions.widthPixels * .8);

			}
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				height = (int) (dimensions.heightPixels * (.85 + addfactor));
				width = (int) (dimensions.widthPixels * .7);
			}
			break;

		case Configuration.SCREENLAYOUT_SIZE_XLARGE:

			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				height = (int) (dimensions.heightPixels * (.75 + addfactor));
				width = (int) (dimensions.widthPixels * .8);
			}
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				height = (int) (dimensions.heightPixels * (.75 + addfactor));
				width = (int) (dimensions.widthPixels * .6);

			}
			break;
		}

		// Only non-zero dimensions are written. The other attributes are copied from the current
		// window first, so they are kept.
		if (height != 0 || width != 0) {
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(dialog.getWindow().getAttributes());
			if (height != 0) {
				lp.height = height;
			}
			if (width != 0) {
				lp.width = width;
			}
			dialog.getWindow().setAttributes(lp);
		}
	}

	@Override
	public void onDestroyView() {
		// The loader manager holds this fragment as its callbacks, so the loader is removed before
		// the view goes away.
		getActivity().getSupportLoaderManager().destroyLoader(LOADER_VARIANT_ID);
		super.onDestroyView();
	}

	@Override
	public void onStop() {
		FileLogger.d(TAG, "onStop()");

		// The cast throws and is ignored when the activity is not of that type. The flag is set
		// true in onStart and false here.
		try {
			((MyFragmentActivityAuthentication) getActivity()).setDlgRunning(false);
		} catch (Exception e) {
		}

		super.onStop();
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

		Dialog dlg = getDialog();
		// Runs after super.onStart(), which shows the dialog, so the window sizing applies to the
		// visible window.
		adjustDlg(dlg);

		if (mIconRes != 0) {
			dlg.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, mIconRes);
		}
		OrientationLockHelper.doOrientationLock(getActivity(), true);
	}

	@Override
	public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
		try {
			FileLogger.d(TAG, "onCreateLoader: " + id);
			if (id == LOADER_VARIANT_ID) {
				SimpleCursorLoader mLoader = new SimpleCursorLoader(
						getActivity(),
						Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG) {

					@Override
					public Cursor loadCursor() {

						long variantId = args.getLong(VARIANT_ID);

						Cursor retCursor = DB.getProduktVarianten(variantId);

						return retCursor;
					}
				};
				return mLoader;
			}
		} catch (Exception e) {
		}
		return null;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		try {
			int id = loader.getId();

			FileLogger.d(TAG, "onLoadFinished: " + id);
			if (id == LOADER_VARIANT_ID) {
				mAdapter.swapCursor(data);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		try {

			int id = loader.getId();

			FileLogger.d(TAG, "onLoaderReset: " + id);
			if (id == LOADER_VARIANT_ID) {
				// Drops the cursor so the adapter no longer refers to the reset loader's data.
				mAdapter.swapCursor(null);
			}
		} catch (Exception e) {
		}

	}

	@Override
	public void onClick(View v) {
		// button2 is the only view that registers this listener.
		switch (v.getId()) {
		case R.id.button2:
			this.getDialog().cancel();
			break;
		}
	}

	/**
	 * The comment is the field's text, which may be empty. With a barcode to assign, an existing
	 * non-empty barcode on the variant is kept and only reported by a toast; otherwise the barcode
	 * is saved and the outcome is toasted. The dialog closes in every case.
	 */
	public void onListClick(long variantId) {
		String comment = null;
		if (mCommetEt != null) {
			comment = mCommetEt.getText().toString();
		}

		if (mAssignBarcode != null) {
			String barcode = DB.getBarcodeFromtProdukt(variantId,
					mFilterEbeneStr);
			if (barcode != null && barcode.length() != 0) {
				ToastCompat.makeText(
						getActivity(),
						R.string.txt_Bestellung_toast_ean_just_set,
						Toast.LENGTH_SHORT).show();

			} else {
				if (DB.ProduktSaveEANCode(variantId, mAssignBarcode)) {
					ToastCompat.makeText(getActivity(),
							R.string.txt_Bestellung_toast_ean_save_ok,
							Toast.LENGTH_SHORT).show();
				} else {
					ToastCompat.makeText(getActivity(),
							R.string.txt_Bestellung_toast_ean_save_error,
							Toast.LENGTH_SHORT).show();
				}

			}

		}

		// The callback is used only when both a listener exists and the option is optional;
		// otherwise the variant is added to the database here with the comment and gang id.
		if (mVariantOptionListener != null && mOptionOptional) {
			mVariantOptionListener.onDlgConfirm(mProduktName, variantId,
					mOptionId, mGangId, mTax, mTax2nd, comment);
		} else {
			DB.HinzufuegenProdukte(variantId, comment, null, mGangId, null,
					false, null, 0L, 0L, 0, null, 0, 0L);
		}

		this.getDialog().cancel();
	}

	/**
	 * Closes the dialog the same way the cancel button does.
	 */
	@Override
	public void forceClose() {
		this.getDialog().cancel();

	}

	/**
	 * Receives the chosen variant together with the values given to newInstance. The tax values
	 * are null when none were passed.
	 */
	public interface OnVariantOptionListener {
		public void onDlgConfirm(String produktName, long variantId,
				long optionId, long gangId, Float tax, Float tax2nd, String comment);
	}
}
