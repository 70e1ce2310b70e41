/*
 * Shows a dialog for one product's happy-hour price, with a price field and a single-choice list
 * of happy-hour entries filled by a cursor loader. onCreateDialog reads the product id, name and
 * price from the arguments, loads any stored happy-hour data from the database, fills the price
 * field and picks the entry id to preselect. The loader callbacks then put the cursor into the
 * list and check the row whose first column equals selectedId. selectedId is the shared state:
 * list clicks set it, a saved bundle restores it, and onSaveInstanceState writes it. onStart,
 * which runs once the dialog exists, wires the buttons, and onDestroyView tears the loader down.
 */
package app.menu;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.andreabaccega.widget.FormEditText;
import com.velralor.pos.R;
import com.velralor.pos.common.CHHPriceInfo;
import com.velralor.pos.common.KeyboardHelper;
import com.velralor.pos.common.PreisRunden;
import com.velralor.pos.db.DatenbankzugriffLokalAdmin;
import com.velralor.pos.validator.HappyHourPriceValidator;

import app.dialog.DialogClickListener;
import app.dialogs.FragmentCursorLoader2;
import app.log.AppLog;
import app.toast.ToastHelper;
import app.ui.handlers.ClickDispatcher;

public class HappyHourDialog extends DialogFragment implements LoaderManager.LoaderCallbacks
{
	/**
	 * The loader is registered with the activity's loader manager, so this id must differ from any
	 * other loader id used in that activity; every callback checks it before touching the adapter.
	 */
	private static final int HAPPY_HOUR_LOADER = -103;
	/**
	 * selectedId 0 means no entry chosen; any positive value is a row id from the list's cursor.
	 */
	public long productId, selectedId = 0;
	public SimpleCursorAdapter priceAdapter;
	public DatenbankzugriffLokalAdmin db;
	public ListView priceList;
	public FormEditText priceInput;
	public CHHPriceInfo happyHourInfo;
	public AlertDialog dialog;
	public Button positiveButton, negativeButton;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AppLog.debug("MenuHappyHourDlg", "onCreateDialog()");
		db = DatenbankzugriffLokalAdmin.getInstance(getActivity().getApplicationContext());
		productId = getArguments().getLong("produkt_id");
		final String productName = getArguments().getString("produkt_name");
		final float productPrice = getArguments().getFloat("product_price");
		// Ids below 1 stop the dialog. setShowsDialog(false) plus returning null leaves no dialog,
		// which is why onStart checks getDialog() for null.
		if (productId < 1)
		{
			ToastHelper.makeText(getActivity(), getResources().getString(R.string.HHI_ErrorProdKey), Toast.LENGTH_SHORT).show();
			setShowsDialog(false);
			dismiss();
			return null;
		}
		View dialogView = getActivity().getLayoutInflater().inflate(R.layout.menu_happy_hour_dialog, null);
		priceInput = (FormEditText) dialogView.findViewById(R.id.HH_PriceEdt);
		// A null result means no stored happy-hour price, and the field is then prefilled with 0.
		happyHourInfo = db.getProduktHappHour(productId);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialogTheme);
		builder.setView(dialogView);
		builder.setTitle(productName + " (" + PreisRunden.PRunden(productPrice) + ")");
		// The adapter starts with no cursor; onLoadFinished swaps one in. Each row shows the
		// hh_name column as a single-choice item.
		priceAdapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_single_choice, null, new String[] { "hh_name" }, new int[] { android.R.id.text1 }, 0);
		priceList = (ListView) dialogView.findViewById(R.id.HH_ZeitListe);
		priceList.setAdapter(priceAdapter);
		// SimpleCursorAdapter passes the row's _id as id, so selectedId holds a database id, not a
		// list position.
		priceList.setOnItemClickListener((parent, view, position, id) -> selectedId = id);
		// A restored id wins over the stored happy-hour id, because the else branch below only
		// fills selectedId while it is still 0.
		if (savedInstanceState != null && savedInstanceState.containsKey("HH_SELECETD_ID"))
			selectedId = savedInstanceState.getLong("HH_SELECETD_ID", 0);
		if (happyHourInfo == null)
			priceInput.setText(String.valueOf(0f));
		else
		{
			priceInput.setText(String.valueOf(happyHourInfo.Price));
			if (selectedId == 0)
				selectedId = happyHourInfo.Id;
		}
		// If the prefilled text fails the validator, the field falls back to the product price.
		// For example, no stored entry gives "0.0", and if that is rejected with a price of 2.5
		// the field shows "2.5".
		priceInput.addValidator(new HappyHourPriceValidator(dialogView.getResources().getString(R.string.HappyHourPrice_Mandatory), productPrice));
		if (!priceInput.testValidity())
			priceInput.setText(String.valueOf(productPrice));
		// Selecting the whole text lets the first keystroke replace the prefilled price.
		priceInput.setSelection(0, priceInput.length()); // select text from FormEditText
		builder.setPositiveButton(R.string.HHI_SaveBtn, new DialogClickListener(26));
		builder.setNeutralButton(R.string.HHI_DeleteBtn, new DialogClickListener(27));
		builder.setNegativeButton(R.string.BtnLabelCancel, new DialogClickListener(28));
		// Started only after the adapter and selectedId are set, so the first onLoadFinished can
		// already check the right row.
		getActivity().getSupportLoaderManager().initLoader(HAPPY_HOUR_LOADER, null, this);
		return builder.create();
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		AppLog.debug("MenuHappyHourDlg", "onCreateLoader: " + id);
		if (id == HAPPY_HOUR_LOADER)
			return new FragmentCursorLoader2(this, getActivity(), DatenbankzugriffLokalAdmin.CONTENT_URI, 12);
		return null;
	}

	@Override
	public void onDestroyView() {
		try {
			// Exceptions are swallowed so that super.onDestroyView always runs.
			getActivity().getSupportLoaderManager().destroyLoader(HAPPY_HOUR_LOADER);
			db.refreshLoader(DatenbankzugriffLokalAdmin.CONTENT_URI);
			dialog = null;
		} catch (Exception ignored) {}
		super.onDestroyView();
	}

	@Override
	public void onLoaderReset(Loader loader) {
		try {
			int id = loader.getId();
			AppLog.debug("MenuHappyHourDlg", "onLoaderReset: " + id);
			if (id == HAPPY_HOUR_LOADER)
				priceAdapter.swapCursor(null);
		} catch (Exception ignored) {}
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		Cursor cursor = (Cursor) data;
		try {
			int id = loader.getId();
			AppLog.debug("MenuHappyHourDlg", "onLoadFinished: " + id);
			if (id == HAPPY_HOUR_LOADER)
			{
				priceAdapter.swapCursor(cursor);
				// Rows are scanned in order, comparing column 0 with selectedId. With ids 3, 7, 9
				// and selectedId 7, actID becomes 1. With no match, actID stays -1.
				if (selectedId > 0)
				{
					int actID = -1;
					if (cursor.moveToFirst())
						do
						{
							if (selectedId == cursor.getLong(0))
							{
								actID = cursor.getPosition();
								break;
							}
						} while (cursor.moveToNext());
					priceList.setItemChecked(actID, true);
				}
			}
		} catch (Exception ignored) {}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		AppLog.debug("MenuHappyHourDlg", "onSaveInstanceState()");
		try {
			// The id is written only when an entry has been selected.
			if (selectedId != 0)
				outState.putLong("HH_SELECETD_ID", selectedId);
		} catch (Exception ignored) {}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		AppLog.debug("MenuHappyHourDlg", "onStart()");
		super.onStart();
		// getDialog() is null when onCreateDialog returned early for a bad product id.
		dialog = (AlertDialog) getDialog();
		if (dialog == null)
			return;
		positiveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
		negativeButton = dialog.getButton(Dialog.BUTTON_NEGATIVE);
		// Setting a listener directly on the neutral and positive buttons replaces AlertDialog's
		// own handler, so pressing them no longer closes the dialog by itself.
		dialog.getButton(Dialog.BUTTON_NEUTRAL).setOnClickListener(buttonListener);
		positiveButton.setOnClickListener(buttonListener);
		negativeButton.setEnabled(false);
	}

	public final ClickDispatcher buttonListener = new ClickDispatcher(this, 19);

	/**
	 * Static helper that hides the soft keyboard for the activity window and the price field.
	 * Exceptions are swallowed, for example when the fragment is no longer attached and
	 * getActivity() returns null.
	 */
	public static void hideKeyboard(HappyHourDialog self)
	{
		try
		{
			self.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			KeyboardHelper.toggleKeyboard(self.getActivity(), self.priceInput, false);
		} catch (Exception ignored) {}
	}
}
