/*
 * Edits the list of entries stored with the sg_name and sg_schwund columns, using a name field and
 * a checkbox beside a list. onActivityCreated builds the adapter and starts the loader.
 * onLoadFinished swaps in the cursor, enables or disables the inputs by row count, then calls
 * loadItem to fill them from the database. listAdapter.actID holds the current row and is changed
 * by loadItem, onAddItem and saveItem. onPause destroys the loader and refreshData restarts it.
 */
package app.menu;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.andreabaccega.widget.FormEditText;
import com.velralor.pos.R;
import com.velralor.pos.common.CStornogrundInfo;
import com.velralor.pos.db.DatenbankzugriffLokalAdmin;

import table.TableSpec;
import app.dialogs.FragmentCursorLoader;
import app.log.AppLog;

public class StornogrundEditFragment extends BaseMenuListFragment implements LoaderManager.LoaderCallbacks
{
	private static final int STORNOGRUND_LOADER = -7;
	public DatenbankzugriffLokalAdmin db;
	/**
	 * These five arrays run in parallel, one entry per column, so they must keep the same length
	 * and order: index 0 is sg_name, index 1 is sg_schwund.
	 */
	public static final String[] COLUMN_NAMES = {"sg_name", "sg_schwund"};
	public static final boolean[] COLUMN_FLAGS = {true, false};
	public static final int[] COLUMN_MODES = {1, 0};
	public static final int[] COLUMN_VIEW_IDS = {R.id.StornogrundListRow, 2131363540};
	public static final boolean[] COLUMN_EXTRA_FLAGS = {false, false};
	public CheckBox reductionCheckBox;

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		AppLog.debug("MenuStornogrundEingabeFragment", "onActivityCreated()");
		super.onActivityCreated(savedInstanceState);
		db = DatenbankzugriffLokalAdmin.getInstance(getActivity().getApplicationContext());
		listAdapter = new KonfigurationsListAdapter(this, getActivity(), COLUMN_NAMES, COLUMN_FLAGS, COLUMN_VIEW_IDS, COLUMN_EXTRA_FLAGS, COLUMN_MODES, selectedColor, defaultColor);
		setListAdapter(listAdapter);
		getActivity().getSupportLoaderManager().initLoader(STORNOGRUND_LOADER, null, this);
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args)
	{
		FragmentCursorLoader loader = null;
		try
		{
			AppLog.debug("MenuStornogrundEingabeFragment", "onCreateLoader: " + String.valueOf(id));
			if (id == STORNOGRUND_LOADER)
				loader = new FragmentCursorLoader(this, getActivity(), DatenbankzugriffLokalAdmin.CONTENT_URI, args, 16);
		} catch (Exception exc)
		{
			AppLog.error("MenuStornogrundEingabeFragment", exc);
		}
		return loader;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		AppLog.debug("MenuStornogrundEingabeFragment", "onCreateView()");
		View V = inflater.inflate(R.layout.menu_stornogrund_eingabe_fragment, container, false);
		nameEdit = (FormEditText) V.findViewById(R.id.StornogrundNameEdt);
		reductionCheckBox = (CheckBox) V.findViewById(R.id.InventarSchwundCB);
		return V;
	}

	/**
	 * Both loader callbacks are synchronized on the fragment, so a reset and a finished load never
	 * run at the same time.
	 */
	@Override
	public synchronized void onLoaderReset(Loader loader)
	{
		try
		{
			int id = loader.getId();
			AppLog.debug("MenuStornogrundEingabeFragment", "onLoaderReset: " + String.valueOf(id));
			if (id == STORNOGRUND_LOADER)
			{
				listAdapter.swapCursor(null);
				listView.getEmptyView().setVisibility(View.INVISIBLE);
			}
		} catch (Exception exc)
		{
			AppLog.error("MenuStornogrundEingabeFragment", exc);
		}
	}

	@Override
	public synchronized void onLoadFinished(Loader loader, Object data)
	{
		Cursor cursor = (Cursor) data;
		try
		{
			int id = loader.getId();
			AppLog.debug("MenuStornogrundEingabeFragment", "onLoadFinished: " + String.valueOf(id));
			if (id == STORNOGRUND_LOADER)
			{
				listAdapter.swapCursor(cursor);
				// An empty cursor clears and disables both inputs and shows the empty view; any
				// rows enable them again.
				if (cursor.getCount() == 0)
				{
					clearFields();
					nameEdit.setEnabled(false);
					reductionCheckBox.setEnabled(false);
					listView.getEmptyView().setVisibility(View.VISIBLE);
				} else
				{
					nameEdit.setEnabled(true);
					reductionCheckBox.setEnabled(true);
					listView.getEmptyView().setVisibility(View.INVISIBLE);
				}
				setMenuItemsEnabled();
				// Reloads the current row so the fields match the new data; an actID of -1 picks
				// the first row.
				loadItem(listAdapter.actID);
			}
		} catch (Exception exc)
		{
			AppLog.error("MenuStornogrundEingabeFragment", exc);
		}
	}

	@Override
	public void loadItem(long itemID)
	{
		if (listAdapter != null)
		{
			CStornogrundInfo storno = new CStornogrundInfo();
			// With actID -1 and rows with ids 4 and 8, actID becomes 4. With no rows, -1 is kept
			// and looked up as is.
			if (itemID == -1 && listAdapter.getCount() != 0) // get first ID from cursor
				listAdapter.actID = listAdapter.getItemId(0);
			else
				listAdapter.actID = itemID;
			storno = db.getStornogrund(listAdapter.actID);
			// If the lookup gives null, the fields reset to an empty name and a checked box, the
			// same state clearFields sets.
			if (storno != null)
			{
				nameEdit.setText(storno.name);
				reductionCheckBox.setChecked(storno.inventory_reduction);
			} else
			{
				nameEdit.setText("");
				reductionCheckBox.setChecked(true);
			}
		}
	}

	public void onPause()
	{
		super.onPause();
		// The loader is destroyed on every pause. restartLoader in refreshData creates it again.
		getActivity().getSupportLoaderManager().destroyLoader(STORNOGRUND_LOADER);
	}

	public void onResume()
	{
		pendingTask = new FragmentHolder(this, 14);
		super.onResume();
	}

	@Override
	public void refreshData()
	{
		AppLog.debug("MenuStornogrundEingabeFragment", "refreshData()");
		// clearFields runs after loadItem(-1), so the fields stay blank until the restarted
		// loader's onLoadFinished calls loadItem again.
		getActivity().getSupportLoaderManager().restartLoader(STORNOGRUND_LOADER, null, this);
		setMenuItemsEnabled();
		loadItem(-1);
		clearFields();
	}

	@Override
	public void onAddItem()
	{
		// add an empty entry to the DB and select it
		long stornogrundID = db.InsertStornogrund("");
		listAdapter.actID = stornogrundID;
		nameEdit.setEnabled(true);
		reductionCheckBox.setEnabled(true);
		nameEdit.requestFocus();
		clearFields();
		toggleKeyboard(getActivity(), nameEdit, true);
	}

	@Override
	public void deleteItem()
	{
		// actID still holds the deleted id afterwards; the next loadItem replaces it.
		db.DeleteStornogrund(listAdapter.actID);
		toggleKeyboard(getActivity(), nameEdit, false);
	}

	@Override
	public boolean isInputEmpty()
	{
	    String eingabe = nameEdit.getText().toString();
		// Only a zero-length name counts as empty; spaces count as input.
		return (eingabe.length() == 0);
	}

	@Override
	public void saveItem(long itemId, boolean isDependentUpdate)
	{
		// The old actID is captured before it is overwritten, because the update targets the row
		// being edited, not the new itemId.
		long previousId = listAdapter.actID;
		listAdapter.actID = itemId;
		db.UpdateStornogrund(previousId, nameEdit.getText().toString(), reductionCheckBox.isChecked(), listAdapter, isDependentUpdate);
		toggleKeyboard(getActivity(), nameEdit, false);
	}

	@Override
	public TableSpec getTableConfig()
	{
		return new TableSpec("stornogrund_tmp", "sg_name", "sg_order");
	}

	public void clearFields()
	{
		// Guards against calls made before onCreateView has set the two views.
		if (nameEdit != null && reductionCheckBox != null)
		{
		    nameEdit.setText("");
		    reductionCheckBox.setChecked(true);
		}
	}
}
