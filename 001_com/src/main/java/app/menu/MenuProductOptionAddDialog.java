/*
 * Shows a titled list dialog of product option sets whose rows come from a cursor loader with id
 * -1. onCreateDialog obtains the database, builds an empty SimpleCursorAdapter bound to the Name
 * column, wires the buttons and starts the loader. onLoadFinished then swaps the loaded cursor
 * into the adapter, and onLoaderReset swaps in null. Item taps and the positive button both go to
 * ProductPickerClickListener, with codes 0 and 1 respectively.
 */
package app.menu;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.dialog.DialogClickListener;
import app.dialogs.DialogClickListener3;
import app.dialogs.FragmentCursorLoader2;
import com.velralor.pos.R;
import com.velralor.pos.db.DatenbankzugriffLokalAdmin;

/**
 * Dialog fragment listing the product option sets to choose from.
 */
public class MenuProductOptionAddDialog extends DialogFragment implements LoaderManager.LoaderCallbacks
{
	/**
	 * Activity that will handle this dialog's returned result
	 */
	public DialogClickListener3 listener;
	
	public DatenbankzugriffLokalAdmin database;
	/**
	 * Created without a cursor, so the list stays empty until onLoadFinished swaps one in.
	 */
	public SimpleCursorAdapter adapter;
	
	/**
	 * Throws a ClassCastException at attach time when the host activity does not implement
	 * DialogClickListener3.
	 */
	@Override
	public final void onAttach(Activity activity)
	{
		super.onAttach(activity);

        try
		{
        	listener = (DialogClickListener3) activity;
        }
		catch (ClassCastException e)
		{
            // The listener activity didn't implement the interface
            throw new ClassCastException(activity.toString() + " must implement NoticeDialogListener");
        }
    }
	
	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState)
	{
		app.log.AppLog.log("MenuProduktOptionAddDialog", "onCreateDialog()");

		// get database connection
		database = DatenbankzugriffLokalAdmin.getInstance(getActivity()
				.getApplicationContext());
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.myDialogTheme);
		builder.setTitle(R.string.menu_produkt_optionen_dazu_tooltip);
			
		// Set up the cursor adapter
		adapter = new SimpleCursorAdapter(getActivity(),
				android.R.layout.simple_list_item_1,
				null,
				new String[] { "Name" },
				new int[] { android.R.id.text1 },
				0);
		
		
		// set up the click handlers
		builder.setAdapter(adapter, new ProductPickerClickListener(this,0));
		
		builder.setPositiveButton(R.string.menu_produkt_hinzufuegen_ok,
				new ProductPickerClickListener(this,1));
		
		builder.setNegativeButton(R.string.menu_dialog_button_cancel,
				new DialogClickListener(29));
		
		
		// initiate the cursor loader
		LoaderManager.getInstance(this).initLoader(-1, null, this);
		
		return builder.create();
	}

	@Override
	public final Loader onCreateLoader(int id, Bundle args)
	{
		String layoutName = "onCreateLoader: " + id;
		app.log.AppLog.log("MenuProduktOptionAddDialog", layoutName);

		// loader for all option sets
		if (id == -1)
		{
			// Passes this fragment and code 14 to FragmentCursorLoader2 with the admin content
			// URI; any other loader id gets null.
			return new FragmentCursorLoader2(this, getActivity(), DatenbankzugriffLokalAdmin.CONTENT_URI, 14);
		}

		return null;
	}

	@Override
	public final void onLoadFinished(Loader loader, Object obj)
	{
		// The raw LoaderCallbacks signature delivers the cursor as Object, so it is cast here.
		Cursor data = (Cursor) obj;

		// Any exception during the swap is swallowed, leaving the previous list shown.
		try
		{
			int id = loader.getId();
			app.log.AppLog.log("MenuProduktOptionAddDialog", "onLoadFinished: " + loader.getId());
			
			if (id == -1)
				adapter.swapCursor(data);
			
		}
		catch (Exception ex)
		{
		}

	}

	@Override
	public final void onLoaderReset(Loader loader)
	{
		try
		{
			int id = loader.getId();
			app.log.AppLog.log("MenuProduktOptionAddDialog", "onLoaderReset: " + loader.getId());
			
			// Dropping the cursor reference on reset stops the adapter from reading a cursor the
			// loader is about to close.
			if (id == -1)
				adapter.swapCursor(null);
			
		}
		catch (Exception ex)
		{
		}
	}

}
