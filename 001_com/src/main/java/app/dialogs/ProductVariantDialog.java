/*
 * Shows a cancelable dialog that lists the variants of one product, loaded through a cursor loader
 * into an option adapter. newInstance packs the caller's values into the argument Bundle, and
 * onCreateView reads them back, inflates the layout, builds the adapter and starts the loader with
 * the variant id. Loader callbacks swap each new cursor into that adapter. onStart sizes the
 * window from the screen size category and orientation, flags the host activity as showing a
 * dialog and locks orientation; onStop undoes both, and onDestroyView drops the loader.
 */
package app.dialogs;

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

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.log.AppLog;
import app.menu.BaseDialogFragment;

import com.velralor.pos.R;
import com.velralor.pos.common.OrientationLockHelper;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.guihelper.MyFragmentActivityAuthentication;
import com.velralor.pos.guihelper.OptionsGruppeVariantAdapterEingabe;

public final class ProductVariantDialog extends BaseDialogFragment implements LoaderManager.LoaderCallbacks, View.OnClickListener
{
	/**
	 * The three arrays have three entries each, matched by index, and are handed together to the
	 * adapter in onCreateView.
	 */
	public static final String[] columns = {"pv_name", "pv_preis", "pv_extra"};
	public static final int[] rowLayoutIds = {R.id.radioButton1, R.id.radioButton2, R.id.radioButton3};
	public static final Boolean[] checkStates = new Boolean[] { false, true, null };

	public Datenbankzugriff database;
	public long optionId;
	public String filterLevels;
	public OptionsGruppeVariantAdapterEingabe adapter;
	public String productName;
	public boolean withComment;

	public EditText commentField;
	public String assignBarcode;
	public int windowIconRes = 0;

	public long gangId;
	public boolean optionOptional;
	/**
	 * Both tax fields stay null unless the matching key is present in the arguments.
	 */
	public Float taxRate = null;
	public Float secondTaxRate = null;
	/**
	 * Set straight on the instance in newInstance rather than stored in the Bundle, so only this
	 * object carries it.
	 */
	public ExportResultCallback callback;

	public static ProductVariantDialog newInstance(String productName, long variantId, boolean withComment, long gangId, String assignBarcode, long optionId,
																					boolean optionOptional, Float swVal, Float swVal2, ExportResultCallback parent)
	{
		final ProductVariantDialog f = new ProductVariantDialog();

		f.callback = parent;
		final Bundle args = new Bundle();
		args.putString("produkt_name", productName);
		args.putLong("variant_id", variantId);
		args.putBoolean("with_comment", withComment);
		// comment_str is always null from here, so in comment mode the field starts empty.
		args.putString("comment_str", null);
		args.putLong("gang_id", gangId);
		args.putString("assign_barcode", assignBarcode);
		args.putLong("option_id", optionId);
		// Tax values are put only when non-null, so onCreateView can use containsKey to tell a
		// missing rate from a stored one.
		if (swVal != null)
			args.putFloat("tax", swVal);
		if (swVal2 != null)
			args.putFloat("tax_2nd", swVal2);
		args.putBoolean("option_optional", optionOptional);
		f.setArguments(args);

		return f;
	}

	@Override
	public void refresh()
	{
		// A refresh request closes the dialog by cancelling it rather than reloading the list.
		getDialog().cancel();
	}

	@Override
	public void onClick(final View v)
	{
		// Only the cancel button is given this listener in onCreateView; clicks from any other id
		// do nothing.
		switch (v.getId())
		{
			case R.id.cancel_button:
				getDialog().cancel();
				break;
		}
	}

	@Override
	public Loader onCreateLoader(final int arg0, final Bundle arg1)
	{
		try
		{
			AppLog.log("ProduktVariantenDialog", "onCreateLoader: " + arg0);

			// Only id -84834 yields a loader; any other id, or an exception while building it,
			// returns null.
			switch (arg0)
			{
				case -84834:
					// arg1 is the Bundle built in onCreateView, which carries only variant_id.
					return new FragmentCursorLoader(this, getActivity(), Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, arg1, 1);
			}
		} catch (Exception ex) {}

		return null;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
	{
		AppLog.log("ProduktVariantenDialog", "onCreateView()");

		database = Datenbankzugriff.getInstance(getActivity().getApplicationContext());

		final Bundle args = getArguments();
		productName = args.getString("produkt_name");
		gangId = args.getLong("gang_id");
		final long variantId = args.getLong("variant_id");
		withComment = args.getBoolean("with_comment");
		assignBarcode = args.getString("assign_barcode", null);
		optionId = args.getLong("option_id");

		// The containsKey check is needed because Bundle.getFloat returns 0.0f for a missing key,
		// which would turn an absent rate into a zero rate.
		if (args.containsKey("tax"))
			taxRate = args.getFloat("tax");

		if (args.containsKey("tax_2nd"))
			secondTaxRate = args.getFloat("tax_2nd");

		optionOptional = args.getBoolean("option_optional");
		filterLevels = database.getFilterEbenenStr();
		getDialog().setCancelable(true);

		final View v = inflater.inflate(R.layout.produktvarianten_dialog, null);

		final ListView list = (ListView) v.findViewById(R.id.varianten_liste);
		final TextView productNameView = (TextView) v.findViewById(R.id.produkt_name_varianten);
		productNameView.setText(productName);
		commentField = (EditText) v.findViewById(R.id.comment_text);
		final RelativeLayout spezialMengenLayout = (RelativeLayout) v.findViewById(R.id.spezial_mengen_layout);
		spezialMengenLayout.setVisibility(View.GONE);

		// Comment mode sets the send icon, focuses the comment field and fills in any passed text;
		// otherwise the bottom separator is hidden.
		if (withComment == true)
		{
			windowIconRes = R.drawable.chat_send;
			commentField.requestFocus();
			final String comment = getArguments().getString("comment_str");

			if (comment != null)
				commentField.setText(comment);
		}
		else
		{
			v.findViewById(R.id.bottom_separator2).setVisibility(View.GONE);
		}

		// The left-icon feature is requested here so that onStart can set the drawable; without a
		// comment windowIconRes stays 0 and neither step runs.
		if (windowIconRes != 0)
			getDialog().requestWindowFeature(Window.FEATURE_LEFT_ICON);

		// Row selections go to a VariantSelectListener bound to this dialog.
		adapter = new OptionsGruppeVariantAdapterEingabe(getActivity(),	R.layout.produktvarianten_dialog_row, columns, rowLayoutIds, checkStates, false, false,
																										false, new VariantSelectListener(this),	3);
		list.setAdapter(adapter);

		final Button deleteButton = (Button) v.findViewById(R.id.delete_button);
		deleteButton.setVisibility(View.GONE);
		final Button cancelButton = (Button) v.findViewById(R.id.cancel_button);
		cancelButton.setText(R.string.cancel);
		cancelButton.setOnClickListener(this);

		// The loader gets its own Bundle holding only the variant id, not the full dialog
		// arguments.
		final Bundle args2 = new Bundle();
		args2.putLong("variant_id", variantId);
		final FragmentActivity a = getActivity();
		final int loaderId = -84834;
		final Loader existingLoader = a.getSupportLoaderManager().getLoader(loaderId);

		// If a live loader with this id already exists, restartLoader is used, because initLoader
		// would reuse that loader with its old arguments instead of the new variant id.
		if ((existingLoader != null) && (existingLoader.isReset() == false))
		{
			AppLog.log("ProduktVariantenDialog", "restart Loader, loaderId: " + loaderId);
			a.getSupportLoaderManager().restartLoader(loaderId, args2, this);
		}
		else
		{
			AppLog.log("ProduktVariantenDialog", "init Loader, loaderId: " + loaderId);
			a.getSupportLoaderManager().initLoader(loaderId, args2, this);
		}

		return v;
	}

	@Override
	public void onLoadFinished(final Loader arg0, final Object arg1)
	{
		final Cursor c = (Cursor) arg1;

		try
		{
			final int loaderId = arg0.getId();
			AppLog.log("ProduktVariantenDialog", "onLoadFinished: " + loaderId);

			// Other ids are ignored, and any exception while swapping is swallowed.
			switch (loaderId)
			{
				case -84834:
					adapter.swapCursor(c);
					break;
			}
		} catch (Exception ex) {}
	}

	@Override
	public void onLoaderReset(final Loader arg0)
	{
		try
		{
			final int loaderId = arg0.getId();
			AppLog.log("ProduktVariantenDialog", "onLoaderReset: " + loaderId);

			switch (loaderId)
			{
				case -84834:
					// Passing null removes the cursor from the adapter while the loader resets it.
					adapter.swapCursor(null);
					break;
			}
		} catch (Exception ex) {}
	}

	@Override
	public void onStart()
	{
		AppLog.log("ProduktVariantenDialog", "onStart()");

		// If the host activity is not a MyFragmentActivityAuthentication, the cast fails and is
		// swallowed, so the flag is simply not set.
		try
		{
			((MyFragmentActivityAuthentication) getActivity()).setDlgRunning(true);
		} catch (Exception ex) {}

		super.onStart();

		final Dialog dlg = getDialog();
		final Configuration config = getResources().getConfiguration();
		final DisplayMetrics metrics = new DisplayMetrics();
		final boolean portrait = config.orientation == Configuration.ORIENTATION_PORTRAIT;
		final boolean landscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE;
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The masked value is one of the SCREENLAYOUT_SIZE constants handled by the switch below.
		final int screenSizeCategory = config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		// Zero means "not set": for an undefined size category or any orientation other than
		// portrait or landscape, both stay 0 and the window keeps its default size.
		int height = 0, width = 0;
		float step = 0;

		// the comment field needs extra height
		if (withComment == true)
			step += 0.075;

		// size the dialog relative to the screen size category and orientation
		switch (screenSizeCategory)
		{
			case Configuration.SCREENLAYOUT_SIZE_XLARGE:
				if (portrait)
				{
					// Example: xlarge portrait with a comment on a 1200x2000 screen gives height
					// (0.75+0.075)*2000 = 1650 and width 0.8*1200 = 960.
					height = (int) ((0.75+step) * metrics.heightPixels);
					width = (int) (0.8 * metrics.widthPixels);
				}

				if (landscape)
				{
					height = (int) ((0.75+step) * metrics.heightPixels);
					width = (int) (0.6 * metrics.widthPixels);
				}

				break;

			case Configuration.SCREENLAYOUT_SIZE_LARGE:
				if (portrait)
				{
					height = (int) ((0.80+step) * metrics.heightPixels);
					width = (int) (0.8 * metrics.widthPixels);
				}

				if (landscape)
				{
					height = (int) ((0.85+step) * metrics.heightPixels);
					width = (int) (0.7 * metrics.widthPixels);
				}

				break;

			case Configuration.SCREENLAYOUT_SIZE_SMALL:
			case Configuration.SCREENLAYOUT_SIZE_NORMAL:
				if (portrait)
				{
					// Small and normal screens use the full screen width and vary only the height
					// fraction.
					height = (int) ((0.85+step) * metrics.heightPixels);
					width = metrics.widthPixels;
				}

				if (landscape)
				{
					height = (int) ((0.90+step) * metrics.heightPixels);
					width = metrics.widthPixels;
				}

				break;
		}

		// The current attributes are copied first, so only the height and width that were computed
		// change.
		if (height != 0 || width != 0)
		{
			final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.copyFrom(dlg.getWindow().getAttributes());

			if (height != 0)
				params.height = height;

			if (width != 0)
				params.width = width;

			dlg.getWindow().setAttributes(params);
		}

		if (windowIconRes != 0)
			dlg.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, windowIconRes);

		// Orientation stays locked while the dialog is shown; onStop releases it.
		OrientationLockHelper.doOrientationLock(getActivity(), true);
	}

	@Override
	public void onStop()
	{
		AppLog.log("ProduktVariantenDialog", "onStop()");

		try
		{
			((MyFragmentActivityAuthentication) getActivity()).setDlgRunning(false);
		} catch (Exception ex) {}

		super.onStop();
		// The orientation lock is released after super.onStop, mirroring the lock at the end of
		// onStart.
		OrientationLockHelper.doOrientationLock(getActivity(), false);
	}

	@Override
	public void onDestroyView()
	{
		// getActivity may return null once the fragment is detached; destroying the loader makes
		// the next onCreateView take the initLoader path.
		final FragmentActivity a = getActivity();

		if (a != null)
			a.getSupportLoaderManager().destroyLoader(-84834);

		super.onDestroyView();
	}
}
