/*
 * Shows a non-cancelable list of payment methods and reports the chosen one to a listener.
 * onCreateDialog builds the list and starts a cursor loader on the activity's loader manager.
 * onCreateLoader queries Datenbankzugriff, and onLoadFinished gives the cursor to the adapter,
 * sets the selected id to the first row if none is chosen, and checks and scrolls to the
 * remembered position. Row clicks update the selected position and id, which onSaveInstanceState
 * stores and onCreateDialog reads back. The OK button sends them, with the printer arguments, to
 * the static confirm listener. While started, the dialog locks orientation and keeps a
 * PaymentConnectorReceiver registered.
 */
package com.velralor.pos.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.velralor.loggerlib.FileLogger;
import com.velralor.pos.R;
import com.velralor.pos.broadcastreceiver.PaymentConnectorReceiver;
import com.velralor.pos.common.OrientationLockHelper;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.db.SimpleCursorLoader;
import com.velralor.pos.guihelper.MyFragmentActivity;
import com.velralor.pos.guimenu.MyDialogFragment;

import java.lang.ref.WeakReference;

public class BezahlartDialog extends MyDialogFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	public final static	String	TAG	= "BezahlartDialog";
	public static final String BEZAHLART_ARG = "bezahlart_arg";
	public static final String BEZAHLARTNAME_ARG = "bezahlart_name_arg";
	public static final String PRINTER_ARG = "printer_arg";
	public static final String PRINTER_ZUSAMMENFASSEN_ARG = "printer_zusammenfassen_arg";
	/**
	 * Maps the cursor column ba_name onto the text1 view of each list row; SimpleCursorAdapter
	 * also needs an _id column, whose value onItemClick receives as the row id.
	 */
	private static final	String[]	mBezahlartFrom = { "ba_name" };
	private static final	int[]	mBezahlartTo = {
		R.id.text1,
	};

	private static final int LOADER_BEZAHLART_ID = 100;

	/**
	 * These listeners are static, so all instances share them and a setter call on one dialog
	 * replaces them for every other one; they also outlive a recreation of the fragment.
	 */
	private static OnDlgConfirmListener mOnDlgConfirmListener;
	private static OnDlgCancelListener mOnDlgCancelListener;
	private PaymentConnectorReceiver mPCReceiver;
	/**
	 * Held weakly so the activity can be collected; onCreateDialog replaces it with getActivity()
	 * when it is null or cleared.
	 */
	private static WeakReference<MyFragmentActivity> mActivity;
    private Datenbankzugriff mDB;
    private SimpleCursorAdapter mBezahlartAdapter;
    private ListView mBezahlartList;
    /**
     * An id of 0 means nothing is chosen yet, and onLoadFinished then fills in the first row's id;
     * position 0 is that same first row.
     */
    private long mBezahlartSelectedId = 0;
    private int mBezahlartSelected = 0;
	private long mPrinterId;
	private boolean mZusammenfassen;

	/**
	 * Stores only the activity; listeners come from the static setters and the printer values from
	 * getArguments().
	 */
	public static BezahlartDialog newInstance( MyFragmentActivity activity) {
		FileLogger.d(TAG,"newInstance()", new Object[0]);
		mActivity = new WeakReference<MyFragmentActivity>(activity);
		return new BezahlartDialog();
	}
	
	@Override
	public void onDestroy() {
		FileLogger.d(TAG,"onDestroy()", new Object[0]);
		// Detaching the adapter and swapping in a null cursor drops the list's hold on the loaded
		// cursor; swapCursor does not close it, which stays with the loader.
		if (mBezahlartList  != null ) {
	 		mBezahlartList.setAdapter(null);
	 		mBezahlartList = null;
		}
		if (mBezahlartAdapter  != null ) {
			mBezahlartAdapter.swapCursor(null);
			mBezahlartAdapter = null;
		}
		super.onDestroy();
	}
	
	@Override
	public void forceClose() {
		if (mOnDlgCancelListener != null) {
			mOnDlgCancelListener.onDlgCancel(TAG);
		}
	}

	public void setOnDlgConfirmListener(OnDlgConfirmListener mOnDlgConfirmListener) {
		BezahlartDialog.mOnDlgConfirmListener = mOnDlgConfirmListener;
	}

	public void setOnDlgCancelListener(OnDlgCancelListener mOnDlgCancelListener) {
		BezahlartDialog.mOnDlgCancelListener = mOnDlgCancelListener;
	}
	@Override
	public void onStop() {
		FileLogger.d(TAG,"onStop()", new Object[0]);
		super.onStop();
		// Releases the lock and the receiver taken in onStart; unregisterReceiver throws for a
		// receiver that was never registered, so this relies on onStart having run first.
		OrientationLockHelper.doOrientationLock(getActivity(), false);
		getActivity().unregisterReceiver(mPCReceiver);
	}
	
	@Override
	public void onStart() {
		IntentFilter filter = new IntentFilter("com.velralor.pos.broadcastreceiver.pc");
		mPCReceiver = new PaymentConnectorReceiver();
		// From Android 13 a receiver registered at runtime must state whether it is exported;
		// older versions use the two-argument call.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(mPCReceiver, filter, Context.RECEIVER_EXPORTED);
		} else {
			getActivity().registerReceiver(mPCReceiver, filter);
		}
		FileLogger.d(TAG,"onStart()", new Object[0]);
		super.onStart();
		OrientationLockHelper.doOrientationLock(getActivity(), true);
	}

	@Override
	public Dialog onCreateDialog(Bundle args) {
		FileLogger.d(TAG,"onCreateDialog()", new Object[0]);
		// Back presses and outside touches do not close the dialog; only the two buttons do.
		this.setCancelable(false);
		// Printer id and merge flag are only passed through to the confirm listener; without
		// arguments they stay 0 and false.
		Bundle ar = getArguments();
		if (ar != null) {
			mPrinterId = ar.getLong(PRINTER_ARG);
			mZusammenfassen = ar.getBoolean(PRINTER_ZUSAMMENFASSEN_ARG);
		}

        if (mActivity == null || mActivity.get() == null) {
            mActivity = new WeakReference<MyFragmentActivity>((MyFragmentActivity) getActivity());
        }
        mDB = Datenbankzugriff.getInstance(mActivity.get().getApplicationContext());
        LayoutInflater inflater = mActivity.get().getLayoutInflater();
        View theView = inflater.inflate(R.layout.dialog_bezahlen, null);
        RelativeLayout rnmerLay = (RelativeLayout)theView.findViewById(R.id.dlg_bezahlen_rechnung_lay);
        // The dialog_bezahlen layout also holds invoice number and discount sections, hidden here
        // so only the payment list shows.
        rnmerLay.setVisibility(View.GONE);
        RelativeLayout rabatt = (RelativeLayout)theView.findViewById(R.id.dlg_bezahlen_rabatt_lay);
        rabatt.setVisibility(View.GONE);
        
		mBezahlartAdapter = new SimpleCursorAdapter(mActivity.get(),
				R.layout.dialog_bezahlen_storno_printer_items,
				null,
				mBezahlartFrom,
				mBezahlartTo,
				0);

        // args is the saved state written by onSaveInstanceState, so a recreated dialog keeps the
        // earlier position and id.
        if (args  != null && args.containsKey("BEZAHLART_SELECTED")) {
        	mBezahlartSelected = args.getInt("BEZAHLART_SELECTED", 0);
        }
        if (args  != null && args.containsKey("BEZAHLART_SELECTED_ID")) {
        	mBezahlartSelectedId = args.getLong("BEZAHLART_SELECTED_ID", 0);
        }
        mBezahlartList = (ListView)theView.findViewById(R.id.dlg_bezahlen_bezahlart_list);
        mBezahlartList.setAdapter(mBezahlartAdapter);
        mBezahlartList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
            	// Only records the choice; nothing is reported until OK is pressed.
            	mBezahlartSelectedId = id;
            	mBezahlartSelected = position;
            }
        });

		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity.get(), R.style.MyAlertDialogTheme);
		builder.setTitle(R.string.txt_srv_debitor_dlg_titel);
		builder.setView(theView);

		builder.setPositiveButton(R.string.txt_dlg_Bezahlung_antwort_ok, new DialogInterface.OnClickListener() {
		       public void onClick(DialogInterface dialog, int id) {
			        // getItem returns the adapter's cursor moved to the selected position, and
			        // column 1 is sent as the payment name; before the load finishes there is no
			        // cursor, so nothing is sent.
			        Cursor cur = (Cursor)mBezahlartAdapter.getItem(mBezahlartSelected);
					if (mOnDlgConfirmListener != null && cur  != null ) {
						Bundle args = new Bundle();
						args.putLong(BEZAHLART_ARG, mBezahlartSelectedId);
						args.putString(BEZAHLARTNAME_ARG, cur.getString(1));
						args.putLong(PRINTER_ARG, mPrinterId);
						args.putBoolean(PRINTER_ZUSAMMENFASSEN_ARG, mZusammenfassen);

						mOnDlgConfirmListener.onDlgConfirm("BezahlartDialog", args);
					}
		       }
		   });
		builder.setNegativeButton(R.string.txt_dlg_Bezahlung_antwort_abbrechen, new DialogInterface.OnClickListener() {
		       public void onClick(DialogInterface dialog, int id) {
					if (mOnDlgCancelListener != null) {
						mOnDlgCancelListener.onDlgCancel("BezahlartDialog");
					}
		       }
		   });
		// Uses the activity's loader manager with a fixed id, so an existing loader under that id
		// is reused and its last cursor delivered again instead of a new query.
		mActivity.get().getSupportLoaderManager().initLoader(LOADER_BEZAHLART_ID, null, this);

		return builder.create();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		FileLogger.d(TAG,"onSaveInstanceState()", new Object[0]);
		try {
			outState.putInt("BEZAHLART_SELECTED", mBezahlartSelected);
			outState.putLong("BEZAHLART_SELECTED_ID", mBezahlartSelectedId);
		}
		catch (Exception e) {
			FileLogger.e(TAG,e);
		}
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Scrolls so the row sits at the top of the list, animated over 250 ms.
	 */
	private void listScroll(ListView list, int pos) {
		list.smoothScrollToPositionFromTop(pos, 0, 250);
	}

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle data) {

    	SimpleCursorLoader cursorLoader=null;

    	try {
    		FileLogger.d(TAG,"onCreateLoader: "+String.valueOf(id), new Object[0]);

    		// Any other id, or an exception while building the loader, makes this return null.
    		if (id == LOADER_BEZAHLART_ID) {
				cursorLoader = new SimpleCursorLoader(mActivity.get(), Datenbankzugriff.CONTENT_URI_BEZAHLART) {
					@Override
					public Cursor loadCursor() {
						return mDB.getBezahlartNoDebitorNoGutschein();
					}
				};
    		}
    	}
		catch (Exception e) {
			FileLogger.e(TAG,e);
		}
		return cursorLoader;
    }

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		try {
			int id = loader.getId();
			FileLogger.d(TAG,"onLoadFinished: "+String.valueOf(id), new Object[0]);
			if (id == LOADER_BEZAHLART_ID) {
				mBezahlartAdapter.swapCursor(data);
	            // Only when no id is chosen, the first row's id becomes the default to match
	            // position 0; for rows with ids 4 and 7 that is 4. Checking and scrolling use the
	            // position, not the id.
	            if (mBezahlartSelectedId == 0 &&  data.moveToFirst() ) {
	            	mBezahlartSelectedId = data.getLong(0);
	            }
				mBezahlartList.setItemChecked(mBezahlartSelected, true);
				listScroll(mBezahlartList, mBezahlartSelected);
			}
		}
		catch (Exception e) {
			FileLogger.e(TAG,e);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		try {
			int id = loader.getId();
			FileLogger.d(TAG,"onLoaderReset: "+String.valueOf(id), new Object[0]);
			if (id == LOADER_BEZAHLART_ID) {
				// Removes the cursor the loader is about to release, so the list no longer reads
				// from it.
				if (mBezahlartAdapter  != null ) {
					mBezahlartAdapter.swapCursor(null);
				}
			}
		}
		catch (Exception e) {
			FileLogger.e(TAG,e);
		}
	}
}
