/*
 * Dialog that lists the product option sets from the database in a RecyclerView and reports the
 * one the user taps. onCreateDialog builds the adapter and starts a cursor loader whose rows come
 * from DB.getProduktOptionenSet. onLoadFinished and onLoaderReset swap that cursor into the
 * adapter. A tap on a row dismisses the dialog and passes the row's first column to the click
 * listener. onStart and onStop tell the hosting activity whether a dialog is running, and
 * onDestroyView destroys the loader and detaches the adapter.
 */
package com.velralor.pos.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.velralor.loggerlib.FileLogger;
import com.velralor.pos.R;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.db.SimpleCursorLoader;
import com.velralor.pos.guihelper.MyFragmentActivityAuthentication;
import com.velralor.pos.guihelper.SimpleCursorRecyclerLoadMoreAdapter;
import com.velralor.pos.guimenu.MyDialogFragment;

public class ProduktOptionenSetDialog extends MyDialogFragment implements 
	LoaderManager.LoaderCallbacks<Cursor>, SimpleCursorRecyclerLoadMoreAdapter.OnItemClickListener 
{
	public static final String TAG = "ProduktOptionenSetDialog";

	public interface OnProduktOptionenSetDialogClickListener 
	{
		public void onProduktOptionenSetDialogClickListener(long ogID);
	}

	/**
	 * Fixed loader id shared by restartLoader, onDestroyView and the callback checks, which ignore
	 * any other id.
	 */
	private static final int LOADER_PRODUKTOPTIONEN_SET_ID = -845;

	/**
	 * Stays null when the fragment is created through the no-argument constructor; a tapped row
	 * then only dismisses the dialog.
	 */
	private final OnProduktOptionenSetDialogClickListener mClickListener;
	/**
	 * Set in onCreateDialog and read later inside the loader's loadCursor, so the loader must not
	 * query before onCreateDialog has run.
	 */
	private Datenbankzugriff DB;

	private RecyclerView mList;
	private SimpleCursorRecyclerLoadMoreAdapter mSetAdapter;

	public ProduktOptionenSetDialog() 
	{
		mClickListener = null;
	}

	public ProduktOptionenSetDialog(OnProduktOptionenSetDialogClickListener clickListener) 
	{
		mClickListener = clickListener;
	}

	@Override
	public void onStop() 
	{
		FileLogger.d(ProduktOptionenSetDialog.TAG, "onStop()");
		// The cast throws if the host activity is not a MyFragmentActivityAuthentication; the
		// exception is swallowed and the flag is left unchanged.
		try 
		{
			((MyFragmentActivityAuthentication) getActivity()).setDlgRunning(false);
		} 
		catch (Exception e) {}
		
		super.onStop();
	}

	@Override
	public void onStart() 
	{
		FileLogger.d(ProduktOptionenSetDialog.TAG, "onStart()");
		try 
		{
			((MyFragmentActivityAuthentication) getActivity()).setDlgRunning(true);
		} 
		catch (Exception e) {}
		
		super.onStart();

		Dialog d = getDialog();
		if (d != null) 
		{
			d.setCancelable(true);

			// Only the release of the back key dismisses; returning true consumes it so the
			// dialog's own back handling does not also run, while the key press falls through with
			// false.
			d.setOnKeyListener(new DialogInterface.OnKeyListener() 
			{
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
				{
					// Zurück-Taste beim Loslassen schließt den Dialog
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) 
					{
						dismiss();
						return true;
					}
					return false;
				}
			});
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) 
	{
		FileLogger.d(ProduktOptionenSetDialog.TAG, "onCreateDialog()");
		
		DB = Datenbankzugriff.getInstance(getActivity().getApplicationContext());
		
		LayoutInflater inflater = getActivity().getLayoutInflater();

		View layout = inflater.inflate(R.layout.dialog_xzbons_selector_dialog, null);

		// Each row binds the set name and its group and option counts to the three text views in
		// order; the adapter starts without a cursor until the loader delivers one.
		mSetAdapter = new SimpleCursorRecyclerLoadMoreAdapter(
			R.layout.dialog_produkt_optionen_set_item,
			R.layout.dialog_xzbons_selector_dialog_progress,
			null,
			new String[] { 
				"mpo_name",
				"anzahl_produkt_optionen_gruppe",
				"anzahl_produkt_optionen"
				},
			new int[] { R.id.tvItemName, R.id.tvItemCntGroups, R.id.tvItemCntOptions },
			R.id.loadMoreProgressBar,
			this
			);

		mList = (RecyclerView) layout.findViewById(R.id.recyclerView);
		mList.setAdapter(mSetAdapter);
		mList.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogTheme);
		builder.setView(layout);
		builder.setTitle(getResources().getText(R.string.txt_produkt_optionen_set_dialog_title));
		builder.setIcon(R.drawable.optionsset);

		// Started only after mSetAdapter exists, because onLoadFinished swaps the delivered cursor
		// straight into it.
		restartLoader(LOADER_PRODUKTOPTIONEN_SET_ID, null);
		
		return builder.create();
	}

	@Override
	public void onDestroyView() 
	{
		FileLogger.d(ProduktOptionenSetDialog.TAG, "onDestroyView()");
		try 
		{
			FragmentActivity a = getActivity();
			LoaderManager lm = a.getSupportLoaderManager();

			// Destroying the loader can call onLoaderReset, which uses mSetAdapter, so the adapter
			// is cleared only after this call.
			lm.destroyLoader(LOADER_PRODUKTOPTIONEN_SET_ID);

			// reset
			if (mList != null) 
			{
				mList.setAdapter(null);
				mList = null;
			}

			if (mSetAdapter != null) 
			{
				mSetAdapter.swapCursor(null);
				mSetAdapter = null;
			}
		} 
		catch (Exception e) { ; }

		super.onDestroyView();
	}

	/**
	 * Restarts a live, non-reset loader so it queries again; otherwise initLoader creates one or
	 * reattaches to an existing reset one, with this dialog as callbacks.
	 */
	private void restartLoader(int loader_ID, Bundle b) 
	{
		FragmentActivity a = getActivity();
		LoaderManager lm = a.getSupportLoaderManager();

		Loader<Object> loader = (Loader<Object>) lm.getLoader(loader_ID);

		if (loader != null && !loader.isReset()) 
		{
			FileLogger.d(ProduktOptionenSetDialog.TAG, "restart Loader, loaderId: " + loader_ID);
			lm.restartLoader(loader_ID, b, this);
		} 
		else 
		{
			FileLogger.d(ProduktOptionenSetDialog.TAG, "init Loader, loaderId: " + loader_ID);
			lm.initLoader(loader_ID, b, this);
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(final int loaderID, Bundle args) 
	{
		FileLogger.d(ProduktOptionenSetDialog.TAG, "onCreateLoader: " + loaderID);

		Loader<Cursor> loader = null;
		
		// Any other id yields a null loader.
		if (loaderID == LOADER_PRODUKTOPTIONEN_SET_ID) 
		{
			// The loader is tied to the product management content URI, and each load runs
			// loadCursor against the shared database instance.
			loader = new SimpleCursorLoader(this.getActivity(), Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG) 
			{
				@Override
				public Cursor loadCursor() 
				{
					return DB.getProduktOptionenSet();
				}
				
			};
		}
		
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) 
	{
		int loaderID = loader.getId();
		FileLogger.d(ProduktOptionenSetDialog.TAG, "onLoadFinished: " + loaderID);
		if (loaderID == LOADER_PRODUKTOPTIONEN_SET_ID) 
		{
			mSetAdapter.swapCursor(data);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) 
	{
		int loaderID = loader.getId();
		FileLogger.d(ProduktOptionenSetDialog.TAG, "onLoaderReset: " + loaderID);
		
		if(loaderID == LOADER_PRODUKTOPTIONEN_SET_ID) 
		{
			mSetAdapter.swapCursor(null);
		}
	}
	
	@Override
	public void forceClose() 
	{
		// Cancels rather than dismisses; it needs an existing dialog, since getDialog() is not
		// null-checked.
		getDialog().cancel();
	}

	@Override
	public void onItemClickListener(int postion) 
	{
		FileLogger.d(ProduktOptionenSetDialog.TAG, "onItemClickListener(), postion: " + postion);
		
		Cursor cr = mSetAdapter.getCursor();
		// A position outside the cursor makes moveToPosition return false, and the tap is ignored
		// without closing the dialog.
		if(cr != null && cr.moveToPosition(postion))
		{
			getDialog().dismiss();
			// The id handed to the listener is column 0 of the tapped row, so the query behind
			// getProduktOptionenSet must keep the set id first.
			if (mClickListener != null) mClickListener.onProduktOptionenSetDialogClickListener(cr.getLong(0));
		}
	}

}
