/*
 * Shows a picker dialog listing products from the local database and reports the choice to the
 * host activity. A loader with id -1, run on the activity's loader manager with this dialog as
 * callback, fills a SimpleCursorAdapter whose rows show the Name column. Tapping a row copies that
 * product's columns into a Bundle sent through onDialogClick with TAG_INT. The positive button
 * sends the same call with a null Bundle, and the negative button only closes the dialog.
 */
package com.velralor.pos.guimenu;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.velralor.loggerlib.FileLogger;
import com.velralor.pos.R;
import com.velralor.pos.db.DatenbankzugriffLokalAdmin;
import com.velralor.pos.db.SimpleCursorLoader;
import com.velralor.pos.dialogs.OnDialogClickListener;

public class MenuProduktOptionAddDialog extends DialogFragment implements
        LoaderManager.LoaderCallbacks<Cursor> {
	public static final String TAG = "MenuProduktOptionAddDialog";
	public static final int TAG_INT = 96891;
	
	public static final String BUNDLE_PRODUKT_ID = "produkt_id";
	public static final String BUNDLE_PRODUKT_NAME = "produkt_name";
	public static final String BUNDLE_PRODUKT_STEUER = "produkt_steuer";
	public static final String BUNDLE_PRODUKT_STEUER_SEC = "produkt_steuer_sec";
	public static final String BUNDLE_PRODUKT_AKTIV = "produkt_aktiv";
	public static final String BUNDLE_PRODUKT_ERZEUGER_ID = "produkt_erzeuger_id";
	public static final String BUNDLE_PRODUKT_ZIEL_GRUPPEN_BASED_ID = "ziel_gruppen_based";
	public static final String BUNDLE_PRODUKT_KEIN_UMSATZ = "kein_umsatz";
	public static final String BUNDLE_PRODUKT_LOCAL_TAX = "local_tax";
	private SimpleCursorAdapter mAdapter;
	private OnDialogClickListener mListener;
	private DatenbankzugriffLokalAdmin mLokalDB;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The cast fails for a host that does not implement OnDialogClickListener, and the
			// rethrow makes the dialog fail at attach time rather than on the first click.
			mListener = (OnDialogClickListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement NoticeDialogListener");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		FileLogger.d(TAG, "onCreateDialog()");
		mLokalDB = DatenbankzugriffLokalAdmin
				.getInstance(getActivity().getApplicationContext());
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
				R.style.MyAlertDialogTheme);
		builder.setTitle(R.string.txt_srv_po_konf_add_dlg_title);

		// The adapter starts with no cursor and is filled once onLoadFinished swaps in the loader
		// result; the query must include an _id column, which CursorAdapter uses for getItemId.
		mAdapter = new SimpleCursorAdapter(
				getActivity(), android.R.layout.simple_list_item_1, null,
				new String[] { "Name" },
				new int[] { android.R.id.text1 }, 0);

		builder.setAdapter(mAdapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mListener != null) {
					Bundle args = new Bundle();
					// getItem returns the adapter's cursor already moved to row which, so the
					// column reads below refer to the tapped product.
					Cursor c = (Cursor) mAdapter.getItem(which);
					if (c != null) {
						args.putLong(BUNDLE_PRODUKT_ID,
								mAdapter.getItemId(which));
						args.putString(BUNDLE_PRODUKT_NAME, c.getString(1));
						args.putFloat(BUNDLE_PRODUKT_STEUER, c.getFloat(7));
						// Column 14 may be NULL; then the key is left out instead of being stored
						// as 0, so the receiver can tell a missing secondary tax from a zero one.
						Float sec_tax = c.isNull(14) ? null : c.getFloat(14);
						if (sec_tax!=null) {
							args.putFloat(BUNDLE_PRODUKT_STEUER_SEC, sec_tax);
						}
						args.putInt(BUNDLE_PRODUKT_AKTIV, c.getInt(6));
						args.putLong(BUNDLE_PRODUKT_ERZEUGER_ID, c.getLong(4));
						args.putInt(BUNDLE_PRODUKT_ZIEL_GRUPPEN_BASED_ID, c.getInt(11));
						// Any value above 0, such as 1, gives true; 0 or a negative value gives
						// false.
						args.putBoolean(
								MenuProduktOptionAddDialog.BUNDLE_PRODUKT_KEIN_UMSATZ,
								c.getInt(12) > 0 ? true : false);
						args.putBoolean(
								MenuProduktOptionAddDialog.BUNDLE_PRODUKT_LOCAL_TAX,
								c.getInt(13) > 0 ? true : false);
						// Send the selected product back to the host
						// activity
						mListener.onDialogClick(TAG_INT, true,
								args);
					}
				}
			}
		});

		builder.setPositiveButton(R.string.txt_srv_po_konf_add_dlg_new,
				new DialogInterface.OnClickListener() {
					// A null Bundle is what separates this choice from a row selection, since both
					// calls pass TAG_INT and true.
					public void onClick(DialogInterface dialog, int id) {
						if (mListener != null) {
							mListener.onDialogClick(TAG_INT, true,
									null);
						}
					}
				});

		builder.setNegativeButton(R.string.txt_srv_po_konf_add_dlg_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});

		// Start loading the product list and create the AlertDialog
		getActivity().getSupportLoaderManager().initLoader(-1, null, this);
		return builder.create();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		FileLogger.d(TAG, "onCreateLoader: " + id);
		Loader<Cursor> loader = null;
		switch (id) {
		// Only id -1, the id used in onCreateDialog, gets a loader; any other id returns null.
		case -1:
			loader = new SimpleCursorLoader(getActivity(),
					DatenbankzugriffLokalAdmin.CONTENT_URI) {
				@Override
				public Cursor loadCursor() {
					// mLokalDB was set in onCreateDialog before initLoader, so it is available
					// when the loader runs this query.
					return mLokalDB.getProdukteForOptionen();
				}
			};
			break;
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		try {
			int id = loader.getId();
			FileLogger.d(TAG, "onLoadFinished: " + id);
			switch (id) {
			case -1:
				// swapCursor hands the fresh cursor to the list and returns the old one without
				// closing it.
				mAdapter.swapCursor(data);
				break;
			}
		} catch (Exception e) {}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		try {
			int id = loader.getId();
			FileLogger.d(TAG, "onLoaderReset: " + id);
			switch (id) {
			case -1:
				// Detaches the cursor so the list no longer reads from one the loader is
				// releasing.
				mAdapter.swapCursor(null);
				break;
			}
		} catch (Exception e) {}

	}
}
