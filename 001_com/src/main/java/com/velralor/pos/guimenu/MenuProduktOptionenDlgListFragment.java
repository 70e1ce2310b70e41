/*
 * Provides one tab of the product-options dialog, editing a single option group whose id comes
 * from the fragment arguments. Three checkboxes write the group's flags straight to the local
 * database. The footer row adds an option in a background task, and drag and drop reorders options
 * through another background save. The list is fed by a loader whose id is the tab position and
 * whose callbacks belong to the parent MenuProduktOptionenDlg; cursors reach the adapter through
 * swapCursor and swapProduktOptionenCursor. The host must be a MyFragmentActivity and the parent
 * fragment a MenuProduktOptionenDlg, or the casts fail.
 */
package com.velralor.pos.guimenu;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.Loader;

import com.mobeta.android.dslv.DragSortListView;
import com.velralor.advancedasyncTtask.async.AdvancedAsyncTask;
import com.velralor.loggerlib.FileLogger;
import com.velralor.pos.R;
import com.velralor.pos.db.DatenbankzugriffLokalAdmin;
import com.velralor.pos.guihelper.MyFragmentActivity;
import com.velralor.pos.guihelper.OptionsGruppeAdapter;

public class MenuProduktOptionenDlgListFragment extends Fragment {

	public static final String TAG = "MenuProduktOptionenDlgListFragment";
	private OptionsGruppeAdapter mAdapter;
	/**
	 * Tab position, used both as the index registered with the activity and as the loader id.
	 */
	private int mPos;
	/**
	 * Database id of the option group this tab edits; every checkbox and add action writes against
	 * it.
	 */
	private long mId;
	private boolean mAuswahltyp;
	private DragSortListView mLv;
	private boolean mOptional;
	private boolean mAll;
	private DatenbankzugriffLokalAdmin mLokalDB;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mLokalDB = DatenbankzugriffLokalAdmin.getInstance(getActivity().getApplicationContext());
		mPos = getArguments().getInt("produkt_optionen_gruppe_pos");
		mId = getArguments().getLong("produkt_optionen_gruppe_id");
		mAuswahltyp =  getArguments().getBoolean("produkt_optionen_gruppe_auswahltyp");
		mOptional =  getArguments().getBoolean("produkt_optionen_gruppe_optional");
		mAll =  getArguments().getBoolean("produkt_optionen_gruppe_all");
		String tag = getTag();
		((MyFragmentActivity)getActivity()).setTabFragment(mPos, tag);
		FileLogger.d(TAG, "onCreateView(), TAG: " + tag + " mPos: " + mPos + " mId: " + mId);
		View rootView = inflater.inflate(R.layout.menu_produkt_optionen_dlg_list, null);
		
		CheckBox mp = (CheckBox) rootView.findViewById(R.id.pol_mehrfach);
		CheckBox opt = (CheckBox) rootView.findViewById(R.id.pol_optional);
		CheckBox add = (CheckBox) rootView.findViewById(R.id.pol_all);
		
		mLv = (DragSortListView) rootView.findViewById(R.id.pol_list);
		
		View footerView = inflater.inflate(R.layout.menu_produkt_optionen_dlg_list_footer, null);
		
		// Initial states are set before the listeners are attached, so restoring them does not
		// write back to the database.
		mp.setChecked(mAuswahltyp);
		opt.setChecked(mOptional);
		add.setChecked(mAll);
		
		mp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean b) {
				mLokalDB.setAuswahlTyp(mId, b);
			}
		});

		opt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean b) {
				mLokalDB.setOptional(mId, b);
			}
		});
		
		add.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean b) {
				mLokalDB.setOrderAll(mId, b);
			}
		});
		
		mLv.setDragEnabled(true);
		
		footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mLv.requestFocus();
				new AddTask().execute(mId);
			}
		});
		// The footer is added before setAdapter, which older ListView versions require for footer
		// views.
		mLv.addFooterView(footerView);
		mAdapter = new OptionsGruppeAdapter(getActivity(), true);
		mAdapter.setOnItemDelete(new OptionsGruppeAdapter.OnItemDelete() {
			@Override
			public void onItemDelete(long id) {
				mLokalDB.removeProduktOption(id, true);
			}
		});
		mAdapter.setOnItemUpdate(new OptionsGruppeAdapter.OnItemUpdate() {
			@Override
			public void onItemUpdate(long id, Long icon) {
				mLokalDB.updateProduktOption(id, icon, false);
			}
		});
		
		mLv.setAdapter(mAdapter);
		mLv.setDropListener(new DragSortListView.DropListener() {
			@Override
			public void drop(int from, int to) {
				// Dropping a row onto its own position is ignored; a drag from row 2 to row 0
				// starts an OrderTask with TaskIds(2, 0).
				if (from != to) {
					new OrderTask().execute(new TaskIds(from, to));
				}
			}
		});
		
		// mId is boxed to a non-null Long here, so the loader always receives a Bundle with the
		// group id.
		restartLoader(mPos, mId);
		
		return rootView;
	}
	
	private void restartLoader(int pos, Long id) {
		FragmentActivity a = getActivity();
		Loader<Cursor> loader = a.getSupportLoaderManager().getLoader(pos);
		Bundle b = null;
		if (id!=null) {
			b = new Bundle();
			b.putLong("produkt_optionen_gruppe_id", id);
		}
		// The parent dialog handles the loader callbacks for every tab
		if (loader != null && !loader.isReset()) {
			FileLogger.d(TAG, "restart Loader, Pos: " + pos);
			a.getSupportLoaderManager().restartLoader(
					pos,
					b,
					(MenuProduktOptionenDlg) getParentFragment());
		} else {
			FileLogger.d(TAG, "init Loader, Pos: " + pos);
			a.getSupportLoaderManager().initLoader(
					pos,
					b,
					(MenuProduktOptionenDlg) getParentFragment());
		}
	}

	/**
	 * Passes the adapter together with the from and to positions to the database layer.
	 */
	class OrderTask extends AdvancedAsyncTask<TaskIds, Void, Void> {
		@Override
		protected void onPreExecute() {
			// mBinding is cleared on the UI thread before the save starts and set again in
			// onPostExecute after it finishes.
			mAdapter.mBinding = false;
		}	
		
		@Override
		protected Void doInBackground(TaskIds params) {
			int from = params.id1;
			int to = params.id2;
			FileLogger.d(TAG, "OrderTask, From: " + from + " To: " + to);
			mLokalDB.saveProduktOptionOrder(mAdapter, from, to);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mAdapter.mBinding = true;
		}
		
		@Override
		protected void onBackgroundError(Exception e) {
			FileLogger.d(TAG, "onBackgroundError", e);
		}
	}
	
	/**
	 * Carries the drag source and target positions into OrderTask, whose doInBackground takes a
	 * single parameter.
	 */
	static class TaskIds {
		Integer id1, id2;
		public TaskIds(Integer id1, Integer id2) {
			this.id1 = id1;
			this.id2 = id2;
		}
	}
	
	/**
	 * Adds a new option to the group whose id is passed to execute, off the UI thread.
	 */
	class AddTask extends AdvancedAsyncTask<Long, Void, Void> {

		@Override
		protected Void doInBackground(Long id) {
			FileLogger.d(TAG, "AddTask, ID: " + id);
			mLokalDB.addProduktOption(id, true);
			return null;
		}

		@Override
		protected void onBackgroundError(Exception e) {
			FileLogger.d(TAG, "onBackgroundError", e);
		}
		
	}

	/**
	 * mAdapter is created in onCreateView, so this and swapProduktOptionenCursor work only once
	 * the view exists.
	 */
	public void swapCursor(Cursor cursor) {
		FileLogger.d(TAG, "swapCursor()");
		mAdapter.swapCursor(cursor);
	}

	public void swapProduktOptionenCursor(Cursor cursor) {
		FileLogger.d(TAG, "swapProduktOptionenCursor()");
		mAdapter.swapProduktOptionenCursor(cursor);
	}
}
