/*
 * Asks the user to pick a storno reason from a database-backed list and passes the chosen row id
 * to a confirm listener under STORNO_ARG, or reports a cancel. A cursor loader fills a
 * SimpleCursorAdapter with the reasons from DB.getStornogrund, and onLoadFinished checks the
 * remembered row. When the dialog is created with storno disabled and a confirm listener set, no
 * list is shown and the id of the first reason is sent at once. The activity reference, both
 * listeners and the enabled flag are static, so all instances share them and they outlive a
 * recreated fragment.
 */
package com.velralor.pos.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.velralor.loggerlib.FileLogger;
import com.velralor.pos.R;
import com.velralor.pos.common.OrientationLockHelper;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.db.SimpleCursorLoader;
import com.velralor.pos.guihelper.MyFragmentActivity;
import com.velralor.pos.guimenu.MyDialogFragment;

import java.lang.ref.WeakReference;

// Modal dialog to select a storno reason.
public class StornoDialog extends MyDialogFragment implements LoaderManager.LoaderCallbacks<Cursor> 
{
	public static final String TAG = "StornoDialog";
	public static final String STORNO_ARG = "storno_arg";

	private static final int LOADER_STORNO_ID = 400;

	private View mView;

	/**
	 * Static, so a listener set through one instance is also used by later instances until it is
	 * replaced.
	 */
	private static OnDlgConfirmListener mOnDlgConfirmListener;
	private static OnDlgCancelListener mOnDlgCancelListener;

	private static WeakReference<MyFragmentActivity> mActivity;

	private ListView mStornoList;

	/**
	 * Set by newInstance, written to the saved state and read back from it in onCreateDialog.
	 */
	private static boolean mStornoEnabled = true;
	/**
	 * A list position, not a row id; clicks update it, and it is used only to check a row again
	 * after loading or recreation.
	 */
	private int mStornoSelected = 0;

	private SimpleCursorAdapter mStornoAdapter;

	/**
	 * Maps the sg_name column of each cursor row onto the text1 view of the item layout.
	 */
	private static final String[] mStornoFrom = new String[]
	{ "sg_name" };
	private static final int[] mStornoTo = new int[]
	{ R.id.text1 };

	/**
	 * Set in onAttach, from the activity the dialog is attached to.
	 */
	private Datenbankzugriff DB;

	public static StornoDialog newInstance(MyFragmentActivity activity, boolean stornoenabled)
	{
		FileLogger.d(TAG, "newInstance()", new Object[0]);
		mActivity = new WeakReference<>(activity);
		mStornoEnabled = stornoenabled;

		StornoDialog result = new StornoDialog();
		return result;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// also when the framework re-creates the dialog without newInstance
		mActivity = new WeakReference<>((MyFragmentActivity) activity);
		// Must be set before onCreateDialog, which may call getFirstItem, and before the loader's
		// loadCursor runs.
		DB = Datenbankzugriff.getInstance(activity.getApplicationContext());
	}
	
	@Override
	public void onStop() 
	{
		FileLogger.d(TAG, "onStop()", new Object[0]);
		super.onStop();

		// remove orientation lock
		OrientationLockHelper.doOrientationLock(getActivity(), false);
	}

	@Override
	public void onStart() 
	{
		FileLogger.d(TAG, "onStart()", new Object[0]);
		super.onStart();

		// lock the orientation while the dialog is shown
		OrientationLockHelper.doOrientationLock(getActivity(), true);
	}
	
	@Override
	public void onDestroy() 
	{
		FileLogger.d(TAG, "onDestroy()", new Object[0]);
		
		// Detaching the adapter and swapping in a null cursor drops the list's and the adapter's
		// hold on the data before the fragment is destroyed.
		if (mStornoList != null)
		{
			mStornoList.setAdapter(null);
			mStornoList = null;
		}
		if (mStornoAdapter != null)
		{
			mStornoAdapter.swapCursor(null);
			mStornoAdapter = null;
		}
		mView = null;

		super.onDestroy();
	}
	
	@Override
	public void forceClose()
	{
		// Only notifies the cancel listener; it does not dismiss the dialog itself.
		if (mOnDlgCancelListener != null)
		{
			mOnDlgCancelListener.onDlgCancel(TAG);
		}
	}	

	private long getFirstItem()
	{
		// Returns column 0 of the first reason row, or 0 when the cursor is null or empty; a
		// non-null cursor is closed before returning.
		long id = 0;

		Cursor curStornogrund = DB.getStornogrund();

		if ((curStornogrund != null) && (curStornogrund.moveToFirst()))
		{
			id = curStornogrund.getLong(0);
		}
		if (curStornogrund != null)
		{
			curStornogrund.close();
		}

		return id;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		FileLogger.d(TAG, "onCreateDialog()", new Object[0]);

		this.setCancelable(false);

		{
			if (!mStornoEnabled && mOnDlgConfirmListener != null)	// simple storno without popup
			{
				// return first storno reason
				Bundle bundle = new Bundle();
				bundle.putLong(STORNO_ARG, getFirstItem());
				mOnDlgConfirmListener.onDlgConfirm(TAG, bundle);
				// The listener has already received the result, so the plain dialog returned here
				// carries no choice.
				return super.onCreateDialog(savedInstanceState);
			}

			// Created with a null cursor; the loader supplies the rows later through
			// onLoadFinished.
			mStornoAdapter = new SimpleCursorAdapter(mActivity.get(), R.layout.dialog_bezahlen_storno_printer_items, null, mStornoFrom, mStornoTo, 0);

			// Get the layout inflater
			LayoutInflater inflater = mActivity.get().getLayoutInflater();
			// Inflate and set the layout for the dialog
			// Pass null as the parent view because its going in the dialog layout
			mView = inflater.inflate(R.layout.dialog_storno, null);

			mStornoList = mView.findViewById(R.id.dlg_storno_stornogrund_list);

			mStornoList.setAdapter(mStornoAdapter);

			mStornoList.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// Only the position is remembered here; the confirmed id is read from the
					// list's checked state.
					mStornoSelected = position;
				}
			});  

			// Restored values override those from newInstance, so a recreated dialog keeps its
			// mode and selection.
			if (savedInstanceState!=null)
			{
				// restore previous state
				if (savedInstanceState.containsKey("STORNO_ENABLED"))
				{
					mStornoEnabled = savedInstanceState.getBoolean("STORNO_ENABLED", true);
				}

				if (savedInstanceState.containsKey("STORNO_SELECTED"))
				{
					mStornoSelected = savedInstanceState.getInt("STORNO_SELECTED", 0);
				}
			}

			// new storno
			mActivity.get().getSupportLoaderManager().initLoader(LOADER_STORNO_ID, null, this);       
	
			// Create the AlertDialog object and return it
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity.get(), R.style.MyAlertDialogTheme);

			builder.setView(mView);

			// Add the buttons
			builder.setPositiveButton(R.string.txt_dlg_Storno_antwort_ok, new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					// callback with the selected storno reason
					if (mOnDlgConfirmListener != null)
					{
						// getCheckedItemIds gives the adapter row ids of the checked rows; any
						// count other than exactly one, including none, sends 0.
						long[] selectedOptIds = mStornoList.getCheckedItemIds();
						long selectedGrundId;
						if (selectedOptIds.length == 1)
						{
							selectedGrundId = selectedOptIds[0];
						}
						else
						{
							selectedGrundId = 0;
						}
						// set default.
						mStornoSelected = 0;
							
						// return id of the checked reason
						Bundle bundle = new Bundle();
						bundle.putLong(STORNO_ARG, selectedGrundId);
						mOnDlgConfirmListener.onDlgConfirm(TAG, bundle);
					}
				}
			});
			
			builder.setNegativeButton(R.string.txt_dlg_Storno_antwort_abbrechen, new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					if (mOnDlgCancelListener != null)
					{
						mOnDlgCancelListener.onDlgCancel(TAG);
					}
				}
			});

			return builder.create();
		}
	}

	public void setOnDlgConfirmListener(OnDlgConfirmListener onDlgConfirmListener) 
	{
		mOnDlgConfirmListener = onDlgConfirmListener;
	}

	public void setOnDlgCancelListener(OnDlgCancelListener onDlgCancelListener) 
	{
		mOnDlgCancelListener = onDlgCancelListener;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		FileLogger.d(TAG, "onSaveInstanceState()", new Object[0]);
		// Both values are read back in onCreateDialog when the dialog is recreated.
		outState.putBoolean("STORNO_ENABLED", mStornoEnabled);
		outState.putInt("STORNO_SELECTED", mStornoSelected);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Returns null for an unknown id or when building the loader throws; the only loader built
	 * reads the reasons through DB.getStornogrund.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args)
	{
		SimpleCursorLoader result = null;

		try
		{
			FileLogger.d(TAG, "onCreateLoader: " + String.valueOf(id), new Object[0]);

			switch (id)
			{
				case LOADER_STORNO_ID:
					result = new SimpleCursorLoader(mActivity.get(), Datenbankzugriff.CONTENT_URI_STORNOGRUND)
					{
						@Override
						public Cursor loadCursor()
						{
							return DB.getStornogrund();
						}
					};
					break;
			}
		}
		catch (Exception e)
		{
			FileLogger.e(TAG, e);
		}
		
		return result;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) 
	{
		try
		{
			int id = loader.getId();
			FileLogger.d(TAG, "onLoadFinished: " + String.valueOf(id), new Object[0]);

			// Swap the new cursor in.  (The framework will take care of closing the
			// old cursor once we return.)
			switch (id)
			{
			case LOADER_STORNO_ID:
				// Looks the list up again from mView if the field was cleared.
				if (mStornoList == null)
				{
					mStornoList = mView.findViewById(R.id.dlg_storno_stornogrund_list);
				}
				{
					mStornoAdapter.swapCursor(data);
					// Checking the row after the swap restores the selection; a saved position of
					// 2 checks the third row.
					mStornoList.setItemChecked(mStornoSelected, true);
				}
				break;
			}
		}
		catch (Exception e)
		{
			FileLogger.e(TAG, e);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) 
	{
		try
		{
			int id = loader.getId();
			FileLogger.d(TAG, "onLoaderReset: " + String.valueOf(id), new Object[0]);

			// Clear the data in the adapter.
			switch (id)
			{
				case LOADER_STORNO_ID:
					if (mStornoAdapter != null)
					{
						// Removes the cursor from the adapter before the loader releases it, so
						// the list no longer reads from it.
						mStornoAdapter.swapCursor(null);
					}
					break;
			}
		}
		catch (Exception e)
		{
			FileLogger.e(TAG, e);
		}
	}
}
