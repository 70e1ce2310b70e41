/*
 * Lets the user pick a database from a list and reports the choice to the hosting activity. The
 * first row stands for a new database, and the rows after it come from a background file search.
 * onCreateDialog builds an alert around an empty adapter and either starts SearchDBTask or
 * reattaches the task held in a static field; the task's onPostExecute stores its result in mData
 * and fills the adapter through setData. A row tap and a cancel both end in taskFinished, which
 * calls the listener once, clears the task and dismisses. The fragment is retained across
 * configuration changes.
 */
package com.velralor.pos.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.velralor.advancedasyncTtask.async.AdvancedAsyncTask;
import com.velralor.loggerlib.FileLogger;
import com.velralor.pos.R;
import com.velralor.pos.common.CDBNameInfo;
import com.velralor.pos.common.CSearchDBFiles;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.ArrayList;

public class SelectDBDialog extends DialogFragment {

	public static final String TAG = "SelectDBDialog";
	public final static int TAG_INT = 4040;

	public static final String BUNDLE_DBNAME = "dbname";
	public static final String BUNDLE_DBDATE = "dbdate";
	public static final String BUNDLE_LOCK_DB = "lockDB";

	/**
	 * Static so the running search outlives re-creation of the dialog. It is cleared in
	 * taskFinished.
	 */
	private static SearchDBTask mTask;
	private ArrayAdapter<String> mAdapter;
	private static WeakReference<Activity> mActivity;
	private ArrayList<CDBNameInfo> mData;
	private OnDialogClickListener mListener;

	public static SelectDBDialog newInstance() {
		FileLogger.d(TAG, "newInstance()");
		return new SelectDBDialog();
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (OnDialogClickListener) activity;
			mActivity = new WeakReference<Activity>(activity);
		} catch (final ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement NoticeDialogListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
		mActivity = null;
	}

	@Override
	public void onDestroyView() {
		FileLogger.d(TAG, "onDestroyView()");
		// For a retained fragment, the dismiss listener is cleared so that tearing down the view
		// does not dismiss the fragment.
		if (getDialog() != null && getRetainInstance())
			getDialog().setOnDismissListener(null);

		super.onDestroyView();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FileLogger.d(TAG, "onCreate()");
		setRetainInstance(true);
	}

	/**
	 * A position of -1 means cancelled and reports null. Adapter rows match mData indices one to
	 * one, because setData adds one row per entry in order. Position 3, for example, reports that
	 * entry's file name, its date in milliseconds and the lock flag.
	 */
	private void taskFinished(final int selectedItem) {
		FileLogger.d(TAG, "taskFinished()");
		if (selectedItem != -1) {
			final String s = mAdapter.getItem(selectedItem);
			if (s != null) {
				final Bundle data = new Bundle();
				data.putString(BUNDLE_DBNAME, mData.get(selectedItem).latestDBFileName);
				data.putLong(BUNDLE_DBDATE, mData.get(selectedItem).DBDate.getTime());
				// Positions 0 and 1 get no lock flag; every position from 2 on sets it.
				if (selectedItem > 1) {
					data.putBoolean(BUNDLE_LOCK_DB, true);
				}
				mListener.onDialogClick(TAG_INT, true, data);
			} else {
				mListener.onDialogClick(TAG_INT, true, null);
			}
		} else {
			mListener.onDialogClick(TAG_INT, true, null);
		}
		
		// Detaching the task keeps a later onPostExecute from reaching this fragment.
		mAdapter = null;
		mData = null;
		mListener = null;
		if (mTask != null) {
			mTask.setFragment(null);
		}
		mTask = null;
		dismiss();
	}

	@Override
	public void onCancel(final DialogInterface dialog) {
		taskFinished(-1);
		super.onCancel(dialog);
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {

		FileLogger.d(TAG, "onCreateDialog()");
		mAdapter = new ArrayAdapter<String>(mActivity.get(),
				android.R.layout.select_dialog_item, android.R.id.text1);

		final AlertDialog.Builder builder = new AlertDialog.Builder(
				mActivity.get(), R.style.MyAlertDialogTheme);
		// This listener does nothing. Row taps are routed to taskFinished by the item listener set
		// on the list view below.
		builder.setAdapter(mAdapter, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.setTitle(getResources().getText(R.string.txt_select_db_title));
		builder.setCancelable(true);
		final AlertDialog a = builder.create();

		a.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				taskFinished(position);
			}
		});

		// If the static task already exists, it is reattached and the retained mData is shown
		// again instead of running a new search.
		if (mTask == null) {
			FileLogger.d(TAG, "onCreateDialog() create new Task");
			mTask = new SearchDBTask();
			mTask.setFragment(this);
			mTask.execute();
		} else {
			FileLogger.d(TAG, "onCreateDialog() resume old Task");
			mTask.setFragment(this);
			setData();
		}
		return a;
	}

	/**
	 * Notifications are switched off while rows are added, and a single notify is sent at the end.
	 * A zero date is shown as the new-database text; any other date is formatted as a long date
	 * with a short time.
	 */
	private void setData() {
		mAdapter.clear();
		mAdapter.setNotifyOnChange(false);
		if (mData != null) {
			DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT);
			for(CDBNameInfo dbInfo : mData) {
				String txt = null;
				if (dbInfo.DBDate.getTime() == 0) {
					txt = (String) getResources().getText(R.string.txt_select_db_new_DB_Entry);
				} else {
					txt = dateFormat.format(dbInfo.DBDate);
				}
				mAdapter.add(txt);
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	public static class SearchDBTask extends
			AdvancedAsyncTask<Void, Void, ArrayList<CDBNameInfo>> {
		private SelectDBDialog mFragment;

		void setFragment(final SelectDBDialog mFragment) {
			this.mFragment = mFragment;
		}

		@Override
		protected void onBackgroundError(final Exception e) {
			FileLogger.d(TAG, "onBackgroundError", e);
		}

		@Override
		protected ArrayList<CDBNameInfo> doInBackground(final Void params) {

			FileLogger.d(TAG, "SearchDBTask doInBackground()");

			ArrayList<CDBNameInfo> ret = new ArrayList<>();
			// Row 0 is the new-database entry, labelled from the same string resource that setData
			// uses.
			ret.add(0,
					new CDBNameInfo(null, 0L,
							(String) mFragment
									.getResources()
									.getText(R.string.txt_select_db_new_DB_Entry),
							false));

			ArrayList<CDBNameInfo> resSearch = CSearchDBFiles.search(
					(Context) mActivity.get(), false, false, true, null, 50, 50);

			// The search results are appended after the new-database entry.
			ret.addAll(resSearch);

			return ret;
		}

		@Override
		protected void onPostExecute(final ArrayList<CDBNameInfo> result) {
			// When the task has been detached, the result is dropped.
			if (mFragment != null) {
				mFragment.mData = result;
				mFragment.setData();
			}
		}
	}
}
