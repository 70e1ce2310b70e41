/*
 * Lets the operator choose one user from a list loaded from the database and returns that user's
 * id and name to the host activity. onCreateDialog builds the list and restarts a loader whose
 * cursor comes from DB.getUsers, called with the id from the arguments. onLoadFinished then swaps
 * that cursor into the adapter. Item clicks record the row id and name. onStart replaces the OK
 * handler, so OK only acts once an id above 0 is chosen, and close() then sends TAG_INT, true and
 * a bundle with USER_ID and USER_NAME. While started, the dialog marks the activity as running a
 * dialog and locks its orientation; onStop undoes both.
 */
package com.velralor.pos.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.velralor.pos.guihelper.MyFragmentActivityAuthentication;
import com.velralor.pos.guimenu.MyDialogFragment;

public class UserDialog extends MyDialogFragment implements LoaderManager.LoaderCallbacks<Cursor> { 

	// identification tag
	public final static int TAG_INT = 4482;
	public final static String TAG = "UserDialog";

	// from & to mapping for list adapter
	static private final String[] mFrom = new String[] { "u_name" };
	/**
	 * Each list row shows the u_name column in its text1 view.
	 */
	static private final int[] mTo = new int[] { R.id.text1 };

	public final static String USER_ID = "user_id";
	public final static String USER_NAME = "user_name";

	private Datenbankzugriff DB;
	private ListView mLv;
	private SimpleCursorAdapter mAdapter;
	private long mInputUserId;

	/**
	 * The loader lives in the activity's loader manager, so this id must not clash with other
	 * loaders of the same activity.
	 */
	private static final int LOADER_USER_ID = -1105;

	// interfaces
	private OnDialogClickListener mListener;
	/**
	 * A value of 0 means nothing is chosen, and OK is ignored in that state.
	 */
	private long mOutputUserId = 0;
	private String mUserName;

	public static UserDialog newInstance(long user_id) {
		UserDialog dlg = new UserDialog();
		Bundle b = new Bundle();
		b.putLong(USER_ID, user_id);
		dlg.setArguments(b);
		return dlg;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement OnDialogClickListener; otherwise attaching fails
			// with a ClassCastException.
			mListener = (OnDialogClickListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement NoticeDialogListener");
		}
	}

	@Override
	public void forceClose() {
    	dismiss();
	}

	@Override
	public void onDetach() {
	    super.onDetach();
	    mListener = null;
	}
	
	@Override
	public void onDestroyView() {
		try {
			// The loader was started on the activity's manager with this fragment as callbacks, so
			// it is destroyed here and stops delivering cursors to a fragment whose views are
			// gone.
			getActivity().getSupportLoaderManager().destroyLoader(LOADER_USER_ID);
			if(null!=mLv){
				mLv.setAdapter(null);
				mLv=null;
			}
		}catch(Exception e){}
		
	    super.onDestroyView();
	}
	
	@Override
	public void onStop() {
		FileLogger.d(TAG, "onStop()");
		try {
			((MyFragmentActivityAuthentication)getActivity()).setDlgRunning(false);
		}catch(Exception e){}
		super.onStop();
		OrientationLockHelper.doOrientationLock(getActivity(), false);
	}
	
	@Override
	public void onStart() {
		FileLogger.d(TAG, "onStart()");
		try {
			((MyFragmentActivityAuthentication)getActivity()).setDlgRunning(true);
		}catch(Exception e){}
		super.onStart();
		OrientationLockHelper.doOrientationLock(getActivity(), true);
		
		// The buttons were built with null listeners. Setting View listeners after the dialog
		// exists replaces the default close-on-click, so OK without a selection leaves the dialog
		// open.
		AlertDialog dialog = (AlertDialog) getDialog();
		if (dialog != null) {
			Button positiveButton = (Button) dialog.getButton(AlertDialog.BUTTON_POSITIVE);
			positiveButton.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                if (mOutputUserId > 0) {
	    				close();
	    				dismiss();
	                }
	            }
	        });
			Button negativeButton = (Button) dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
			negativeButton.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	// Cancel closes without calling the listener, so the host gets no callback for
	            	// a cancelled choice.
	            	dismiss();
	            }
	        });
		}
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		FileLogger.d("UserDialog", "onCreateDialog()");
		
		// this dialog does not react to 'back' button or outside touch events
		this.setCancelable(false);
		
		DB = Datenbankzugriff.getInstance(getActivity().getApplicationContext());
		mInputUserId = getArguments().getLong(USER_ID);

		LayoutInflater li = getActivity().getLayoutInflater();
		View userView = li.inflate(R.layout.user_dlg, null);

		mLv = (ListView) userView.findViewById(R.id.user_list);
		mAdapter = new SimpleCursorAdapter(getActivity(),
				R.layout.user_dlg_list_item, null, mFrom, mTo, 0);
		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int pos,
					long id) {
				// The id is the adapter's row id from the cursor's _id column. A row id of 0 or
				// less clears the name and keeps OK inactive.
				mOutputUserId = id;
				if (mOutputUserId > 0) {
					try {
						Cursor cursor = mAdapter.getCursor();
						if (cursor.moveToPosition(pos)) {
							// The name is read from column 1 by position, not by the u_name column
							// name, so it depends on the column order that getUsers returns.
							mUserName = mAdapter.getCursor().getString(1);
						}
					} catch (Exception e) {
					}

				} else {
					mUserName = "";
				}
			}
		});
		mLv.setAdapter(mAdapter);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogTheme);

		builder.setCancelable(false);
		builder.setTitle(R.string.txt_dlg_Userchange_title);
		builder.setView(userView);
		builder.setPositiveButton(R.string.txt_dlg_Userchange_antwort_ok,null);
		builder.setNegativeButton(R.string.txt_dlg_Userchange_antwort_abbrechen,null);

		// restartLoader, unlike initLoader, drops any earlier result for this id and queries again
		// with the current mInputUserId.
		getActivity().getSupportLoaderManager().restartLoader(LOADER_USER_ID, null, UserDialog.this);

		return builder.create();
	}

	private void close() {
		if (mListener != null) {
			Bundle bundle = new Bundle();
			bundle.putLong(USER_ID, mOutputUserId);
			bundle.putString(USER_NAME, mUserName);
			// The name may be null if reading it from the cursor failed, even though the id is
			// above 0.
			mListener.onDialogClick(UserDialog.TAG_INT, true, bundle);
		}
		dismiss();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Loader<Cursor> ret = null;
		try {
			FileLogger.d(TAG, "onCreateLoader: " + id);
			if (id == LOADER_USER_ID) {
				ret = new SimpleCursorLoader(getActivity(), Datenbankzugriff.CONTENT_URI_USER) {
					@Override
					public Cursor loadCursor() {
						return DB.getUsers(mInputUserId);
					}
				};
			}
		} catch (Exception e) {
		}
		return ret;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		try {
			int id = loader.getId();
			FileLogger.d(TAG, "onLoadFinished: " + id);
			if (id == LOADER_USER_ID) {
				mAdapter.swapCursor(cursor);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		try {
			int id = loader.getId();
			FileLogger.d(TAG, "onLoaderReset: " + id);
			if (id == LOADER_USER_ID) {
				// The adapter drops its cursor so it keeps no reference to one the loader is
				// releasing.
				mAdapter.swapCursor(null);
			}
		} catch (Exception e) {
		}
	}
}
