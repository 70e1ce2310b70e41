/*
 * Editing screen for ziel_tmp rows, made of a drag-sortable list and a form with a name field and
 * spinners for size, Zielgruppe and split. Two loaders feed it, one for the list and one for the
 * Zielgruppe choices. onActivityCreated wires the adapters and starts both loaders, onLoadFinished
 * swaps in cursors and reloads the current row into the form, and onPause destroys the loaders.
 * listAdapter.actID points at the row being edited: loadItem, saveItem and onAddItem set it, and
 * the delete path and ZielSpinnerKeyListener read it.
 */
package app.menu;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import table.TableSpec;
import app.dialogs.FragmentCursorLoader;
import app.dialogs.FragmentCursorLoader2;
import app.list.BoundedDragSortListView;
import app.list.ZielBoundarysListener;
import app.log.AppLog;
import app.toast.ToastHelper;

import com.andreabaccega.widget.FormEditText;
import com.velralor.pos.R;
import com.velralor.pos.common.CZielInfo;
import com.velralor.pos.db.DatenbankzugriffLokalAdmin;
import com.velralor.pos.db.SimpleCursorLoader;
import com.velralor.pos.guihelper.MyFragmentActivity;
import com.velralor.pos.guimenu.MenuActivity;

import java.math.BigInteger;

public class ZielEingabeFragment
	extends BaseMenuListFragment
	implements
	LoaderManager.LoaderCallbacks
{
	// KONSTANTEN:	
	private static final String LOG_TAG = "MenuZielEingabeFragment";

	//spaltennamen
	public static final String[] zielColumnNames =
		{
			"z_name",
			"z_size",
			"_z_ziel_gruppe",
			"z_split"
		};

	/**
	 * The zielColumn arrays are parallel, each of length 4, and index i in every one describes the
	 * same column. For example, index 1 is z_size, shown in listZielSize, with type 3 and flag
	 * false, and it is not hidden.
	 */
	public static final boolean[] zielColumnFlags =
		{
			true,
			false,
			true,
			false
		};

	public static final int[] zielColumnTypes =
		{
			1,
			3,
			3,
			3
		};

	//viewids
	public static final int[] zielColumnViewIds =
		{
			R.id.listZielName,
			R.id.listZielSize,
			R.id.listZielZielgruppe,
			R.id.listZielVerteiler
		};

	//spalten sichtbarkeiten
	public static final boolean[] zielColumnHidden =
		{
			false,
			false,
			false,
			false
		};

	//LOADER IDs
	private final static int LOADER_ZIEL = -8;
	/**
	 * -9 is also the ID of ZielgruppenEingabeFragment's list loader in the same activity
	 * LoaderManager. Both fragments destroy their loaders in onPause, so a later initLoader under
	 * that ID builds a new loader through the active fragment's onCreateLoader.
	 */
	private final static int LOADER_ZIELGRUPPEN = -9;

	//Spaltennamen für Zielgruppen-Adapter
	public static final String[] zielgruppeColumnNames =
		{
			"zg_name"
		};

	//diese Spaltennamen müssen mit den Spaltennamen in zielgruppeColumnNames übereinstimmen!
	public static final int[] dropdownViewIds =
		{
			android.R.id.text1
		};

	// Membervariablen:
	public DatenbankzugriffLokalAdmin dbAdmin;
	/**
	 * Cursor column positions stay -1 until the first list cursor arrives in onLoadFinished.
	 */
	public int zielgruppeColumnIndex = -1;
	public int nameColumnIndex = -1;
	public int sizeColumnIndex = -1;
	public int splitColumnIndex = -1;
	public ArrayAdapter sizeAdapter;
	public ArrayAdapter splitAdapter;
	public SimpleCursorAdapter zielgruppeAdapter;
	public Spinner zielgruppeSpinner;
	public Spinner sizeSpinner;
	public Spinner splitSpinner;
	public String hint;

	@Override
	public void saveItem(
		final long actID,
		final boolean insert)
	{
		// Änderungen speichern 
		// und gespeichertes Item als aktuelles Item definieren:
		final long save_actID = listAdapter.actID;
		// save_actID is the row the form was showing, and it is the row that receives the update;
		// the actID argument only becomes the new current row.
		listAdapter.actID = actID;

		// sizeAdapter and splitAdapter are ArrayAdapters, whose item ID is the position, so size
		// and split are indexes into config_ziel_sizes and config_split. With no selection,
		// INVALID_ROW_ID (Long.MIN_VALUE) casts to 0. The Zielgruppe value is the cursor row ID.
		final int size = (int) sizeSpinner.getSelectedItemId();
		final long zielgruppeSpinnerID = zielgruppeSpinner.getSelectedItemId();
		final int split = (int) splitSpinner.getSelectedItemId();

		// The outcome only affects the field's error display; the save below runs either way.
		nameEdit.testValidity();
		final String name = nameEdit.getText().toString();

		// Datensatz updaten, bei Fehler Meldung anzeigen
		if (!dbAdmin.UpdateZiel(save_actID, name, size, zielgruppeSpinnerID, split, listAdapter, insert))
		{
			ToastHelper.makeText(getActivity(), getResources().getString(R.string.m_msg_duplicateEntry), Toast.LENGTH_SHORT).show();
		}

		toggleKeyboard(getActivity(), nameEdit, false);
	}

	@Override
	public void deleteItem()
	{
		// Konfigurationsitem loeschen  
		this.dbAdmin.DeleteZiel(this.listAdapter.actID);
		// The usage check runs after DeleteZiel on the same ID. A result of 1 sends MenuActivity a
		// status value built by BigIntegerHelper.setBits on zero, and this requires parentActivity
		// to be a MenuActivity.
		final long nActID = listAdapter.actID;

		// Status melden, wenn das Ziel in Geräten verwendet wird
		if (this.dbAdmin.checkZielInGeraete(nActID) == 1)
		{
			if (parentActivity != null)
			{
				BigInteger bi = BigInteger.valueOf(0); //start from 0
				bi = BigIntegerHelper.setBits(bi, 11, 3);

				((MenuActivity) parentActivity).updateStatus(bi);
			}
		}

		toggleKeyboard(getActivity(), nameEdit, false);
	}

	@Override
	public TableSpec getTableConfig()
	{
		return new TableSpec("ziel_tmp", "z_name", "z_order");
	}

	@Override
	public boolean isInputEmpty()
	{
		final String name = nameEdit.getText().toString();
		// The input counts as empty only with a blank name and no selection in any of the three
		// spinners; any one filled input makes the result false.
		final long size = sizeSpinner.getSelectedItemId();
		final long split = splitSpinner.getSelectedItemId();
		final long zielgruppe = zielgruppeSpinner.getSelectedItemId();

		return ((name.length() == 0) && (size == Spinner.INVALID_ROW_ID)
			&& (split == Spinner.INVALID_ROW_ID) && (zielgruppe == Spinner.INVALID_ROW_ID));
	}

	@Override
	public void onAddItem()
	{
		// Standardwerte für neuen Datensatz setzen 
		final long newID = dbAdmin.InsertZiel("", 0, -1, 0);
		listAdapter.actID = newID;

		// Enablen der default  Konfigurationen 
		setFieldsEnabled2(true);

		// Den Fokus auf den Namen legen und Keyboard direkt 
		// anzeigen lassen
		nameEdit.requestFocus();

		// The form is blanked rather than loaded from the new row, so the inserted defaults are
		// not shown.
		clearFields();

		toggleKeyboard(getActivity(), nameEdit, true);
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState)
	{
		AppLog.log(LOG_TAG, "onActivityCreated()");
		super.onActivityCreated(savedInstanceState);
		dbAdmin = DatenbankzugriffLokalAdmin.getInstance(getActivity().getApplicationContext());
		// The adapter starts with no cursor; the LOADER_ZIELGRUPPEN result is swapped in later and
		// shows zg_name in text1.
		zielgruppeAdapter = new SimpleCursorAdapter(getActivity(),
			android.R.layout.simple_spinner_item, null, zielgruppeColumnNames, dropdownViewIds);

		final String[] ziel_sizes = getActivity().getResources().getStringArray(R.array.config_ziel_sizes);
		sizeAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, ziel_sizes);
		sizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// The spinners were found in onCreateView, which the fragment lifecycle runs before this
		// method.
		sizeSpinner.setAdapter(sizeAdapter);
		sizeSpinner.setPromptId(R.string.m_prompt_ziel_size);

		zielgruppeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		zielgruppeSpinner.setAdapter(zielgruppeAdapter);
		zielgruppeSpinner.setPromptId(R.string.m_prompt_ziel_zielgruppe);

		final String[] ziel_split = getActivity().getResources().getStringArray(R.array.config_split);
		splitAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, ziel_split);
		splitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		splitSpinner.setAdapter(splitAdapter);
		splitSpinner.setPromptId(R.string.m_prompt_ziel_split);

		// ListAdapter erzeugen
		listAdapter = new KonfigurationsListAdapter(this, getActivity(),
			zielColumnNames, zielColumnFlags, zielColumnViewIds, zielColumnHidden,
			zielColumnTypes, selectedColor, defaultColor);
		setListAdapter(listAdapter);

		((BoundedDragSortListView) listView).setBoundarysListener(new ZielBoundarysListener(this));

		// Initialize loader
		getActivity().getSupportLoaderManager().initLoader(LOADER_ZIEL, null, this);
		// The loaders start only after every adapter exists, because their callbacks swap cursors
		// into these adapters.
		getActivity().getSupportLoaderManager().initLoader(LOADER_ZIELGRUPPEN, null, this);
	}

	@Override
	public Loader onCreateLoader(final int id, final Bundle args)
	{
		// The loader stays null for an ID not handled here or when construction throws; the
		// exception is only logged.
		SimpleCursorLoader loader = null;

		try
		{
			AppLog.log(LOG_TAG, "onCreateLoader: " + String.valueOf(id));

			switch (id)
			{
				case LOADER_ZIELGRUPPEN:
					loader = new FragmentCursorLoader2(this, getActivity(), DatenbankzugriffLokalAdmin.CONTENT_URI, 17);
					break;
				case LOADER_ZIEL:
					// Only the list loader receives args; both loaders query CONTENT_URI with the
					// same trailing value 17.
					loader = new FragmentCursorLoader(this, getActivity(), DatenbankzugriffLokalAdmin.CONTENT_URI, args, 17);
					break;
			}
		}
		catch (Exception e)
		{
			AppLog.logException(LOG_TAG, e);
		}
		return loader;
	}

	@Override
	public View onCreateView(
		final LayoutInflater inflater,
		final ViewGroup container,
		final Bundle savedInstanceState)
	{
		AppLog.log(LOG_TAG, "onCreateView()");

		final View v = inflater.inflate(R.layout.konfigurationen_zieleingabe, container, false);

		nameEdit = (FormEditText) v.findViewById(R.id.txtZielname);
		sizeSpinner = (Spinner) v.findViewById(R.id.spnZielSize);
		splitSpinner = (Spinner) v.findViewById(R.id.spnZielVerteiler);
		zielgruppeSpinner = (Spinner) v.findViewById(R.id.spnZielzielgruppe);
		hint = (String) v.getResources().getText(R.string.m_ziel_hint_input);

		// Selection listeners go on size and split. Touch and key listeners go on size with mode 0
		// and on Zielgruppe with mode 1, matching ZielSpinnerKeyListener's mode-0 and default
		// branches.
		sizeSpinner.setOnItemSelectedListener(new SelectionListener(this, 0));
		splitSpinner.setOnItemSelectedListener(new SelectionListener(this, 1));

		sizeSpinner.setOnTouchListener(new ZielTouchListener(this, 0));
		sizeSpinner.setOnKeyListener(new ZielSpinnerKeyListener(this, 0));

		zielgruppeSpinner.setOnTouchListener(new ZielTouchListener(this, 1));
		zielgruppeSpinner.setOnKeyListener(new ZielSpinnerKeyListener(this, 1));

		return v;
	}

	@Override
	public void onLoadFinished(final Loader loader, final Object object)
	{
		final Cursor c = (Cursor) object;

		// This block shares the fragment's monitor with the synchronized onLoaderReset, so a reset
		// and a delivery do not interleave.
		synchronized (this)
		{
			try
			{
				final int loaderId = loader.getId();
				AppLog.log(LOG_TAG, "onLoadFinished: " + String.valueOf(loaderId));

				switch (loaderId)
				{
					case LOADER_ZIELGRUPPEN:
						zielgruppeAdapter.swapCursor(c);
						break;
					case LOADER_ZIEL:
						// Spaltenindizes zwischenspeichern 
						if ((nameColumnIndex == -1)
							|| (sizeColumnIndex == -1)
							|| (zielgruppeColumnIndex == -1)
							|| (splitColumnIndex == -1))
						{
							// If any index is still -1, all four are re-read. getColumnIndex
							// returns -1 for a missing column, so a cursor lacking one repeats the
							// lookup on every load.
							nameColumnIndex = c.getColumnIndex("z_name");
							sizeColumnIndex = c.getColumnIndex("z_size");
							zielgruppeColumnIndex = c.getColumnIndex("_z_ziel_gruppe");
							splitColumnIndex = c.getColumnIndex("z_split");
						}

						listAdapter.swapCursor(c);

						// Wenn keine Daten gefunden wurden,
						// löschen wir alle Felder und deaktivieren alle 
						// entsprechenden Eingabefelder 
						if (c.getCount() == 0)
						{
							clearFields();

							setFieldsEnabled2(false);
							listView.getEmptyView().setVisibility(View.VISIBLE);
						}
						else
						{
							setFieldsEnabled2(true);
							listView.getEmptyView().setVisibility(View.INVISIBLE);
						}

						notifyMenuUpdate();
						break;
				}

				// This runs after either loader finishes. The form is refilled when the list
				// changes and again when Zielgruppe rows arrive, which lets the Zielgruppe spinner
				// find the stored ID.
				loadItem(listAdapter.actID);
			}
			catch (Exception pEx)
			{
				AppLog.logException(LOG_TAG, pEx);
			}
		}
	}

	@Override
	public synchronized void onLoaderReset(final Loader loader)
	{
		try
		{
			final int loaderId = loader.getId();
			AppLog.log(LOG_TAG, "onLoaderReset: " + String.valueOf(loaderId));

			switch (loaderId)
			{
				case LOADER_ZIELGRUPPEN:
					zielgruppeAdapter.swapCursor(null);
					break;
				case LOADER_ZIEL:
					listAdapter.swapCursor(null);
					// The empty view is hidden so the empty state does not show while no cursor is
					// attached.
					listView.getEmptyView().setVisibility(View.INVISIBLE);
					break;
			}
		}
		catch (Exception pEx)
		{
			AppLog.logException(LOG_TAG, pEx);
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();

		// Stop the  loaders	
		getActivity().getSupportLoaderManager().destroyLoader(LOADER_ZIEL);
		// Destroyed loaders release their cursors through onLoaderReset; restartLoader in
		// refreshData builds them again when it runs.
		getActivity().getSupportLoaderManager().destroyLoader(LOADER_ZIELGRUPPEN);
	}

	@Override
	public void onResume()
	{
		// The holder gets this fragment and the value 15. It is assigned before super.onResume(),
		// so any use of pendingTask inside the base onResume sees the new holder.
		this.pendingTask = new FragmentHolder(this, 15);
		super.onResume();
	}

	@Override
	public void refreshData()
	{
		AppLog.log(LOG_TAG, "refreshData()");

		// restartLoader drops any running load and queries again with null args; the results
		// arrive later in onLoadFinished.
		getActivity().getSupportLoaderManager().restartLoader(LOADER_ZIEL, null, this);
		getActivity().getSupportLoaderManager().restartLoader(LOADER_ZIELGRUPPEN, null, this);

		// Set menu items enabled/disabled
		setMenuItemsEnabled();
	}

	@Override
	public void loadItem(final long actID)
	{
		if (listAdapter != null)
		{
			CZielInfo pZiel = new CZielInfo();

			// -1 means no row has been chosen. With rows present the first row's ID is taken; for
			// example, actID -1 with 3 rows selects getItemId(0). With an empty list, -1 is kept
			// and passed to getZiel, and a null result blanks the form.
			if ((actID == -1L) && (listAdapter.getCount() != 0))
			{
				listAdapter.actID = listAdapter.getItemId(0);
			}
			else
			{
				listAdapter.actID = actID;
			}

			pZiel = dbAdmin.getZiel(listAdapter.actID);
			if (pZiel != null)
			{
				nameEdit.setText(pZiel.Name);
				// Zielgruppe is matched against cursor row IDs, while size and split are matched
				// against list positions, which is the same encoding saveItem writes.
				selectSpinnerById(zielgruppeSpinner, zielgruppeAdapter, pZiel.Zielgruppe);
				selectSpinnerById(sizeSpinner, sizeAdapter, pZiel.Size);
				selectSpinnerById(splitSpinner, splitAdapter, pZiel.Split);
			}
			else
			{
				nameEdit.setText("");

				resetSpinner(zielgruppeSpinner);
				resetSpinner(sizeSpinner);
				resetSpinner(splitSpinner);
			}
		}
	}

	@Override
	public void setMenuItemsEnabled()
	{
		super.setMenuItemsEnabled();

		// The cast needs a MyFragmentActivity host. When its mRuntimeCall flag is set, the delete
		// entry is disabled after the base class has set it.
		if (((MyFragmentActivity) (getActivity())).mRuntimeCall)
		{
			if (this.deleteMenuItem != null) this.deleteMenuItem.setEnabled(false);
		}
	}

	public void clearFields()
	{
		// Does nothing until onCreateView has assigned all four views.
		if (((this.nameEdit != null))
			&& ((this.zielgruppeSpinner != null))
			&& ((this.sizeSpinner != null))
			&& ((this.splitSpinner != null)))
		{
			this.nameEdit.setText("");

			resetSpinner(zielgruppeSpinner);
			resetSpinner(sizeSpinner);
			resetSpinner(splitSpinner);
		}
	}

	public void setFieldsEnabled2(final boolean enabled)
	{
		// There are no null checks here, so callers must run after onCreateView.
		this.nameEdit.setEnabled(enabled);
		this.sizeSpinner.setEnabled(enabled);
		this.splitSpinner.setEnabled(enabled);
		this.zielgruppeSpinner.setEnabled(enabled);
	}
}
