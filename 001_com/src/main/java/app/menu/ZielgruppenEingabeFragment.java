/*
 * Editing screen for ziel_gruppen_tmp rows, made of a list and a form with a name field and an
 * Erzeuger spinner. One loader fills the list and another fills the Erzeuger choices, whose cursor
 * gets a leading ID-0 row carrying the hint text before it reaches the spinner. listAdapter.actID
 * names the row being edited. loadItem sets it and fills the form, saveItem writes the form back
 * under the previous actID, and onPause destroys both loaders.
 */
package app.menu;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import table.TableSpec;
import app.dialogs.FragmentCursorLoader;
import app.dialogs.FragmentCursorLoader2;
import app.log.AppLog;
import app.ui.MultiTouchListener;

import com.andreabaccega.widget.FormEditText;
import com.velralor.pos.R;
import com.velralor.pos.common.CZielgruppenInfo;
import com.velralor.pos.db.DatenbankzugriffLokalAdmin;
import com.velralor.pos.db.SimpleCursorLoader;
import com.velralor.pos.guihelper.MyFragmentActivity;
import com.velralor.pos.guimenu.MenuActivity;

import java.math.BigInteger;

public class ZielgruppenEingabeFragment
	extends BaseMenuListFragment
	implements
	LoaderManager.LoaderCallbacks
{
	// KONSTANTEN:
	private static final String LOG_TAG = "MenuZielgruppenEingabeFragment";

	public static final String[] zielgruppeColumnNames =
		{
			"zg_name",
			"_zg_erzeugerstandort_id"
		};

	/**
	 * The zielgruppe column arrays are parallel, each of length 2. Index 0 is zg_name in
	 * listZielgruppenName, and index 1 is the Erzeuger ID in listZielgruppenErzeuger.
	 */
	public static final boolean[] zielgruppeColumnFlags =
		{
			true,
			false
		};

	public static final int[] zielgruppeColumnTypes =
		{
			1,
			3
		};

	public static final int[] zielgruppeColumnViewIds =
		{
			R.id.listZielgruppenName,
			R.id.listZielgruppenErzeuger
		};

	//spalten sichtbarkeiten
	public static final boolean[] zielgruppeColumnHidden =
		{
			false,
			false
		};

	//LOADER IDs
	private final static int LOADER_ZIELGRUPPEN = -9;
	/**
	 * -9 is also ZielEingabeFragment's Zielgruppe-spinner loader ID in the same activity
	 * LoaderManager. Destroying it in onPause makes the next initLoader build it through the
	 * active fragment's onCreateLoader.
	 */
	private final static int LOADER_ERZEUGERSTANDORTE = -3;

	//Spaltennamen für Erzeuger-Adapter
	public static final String[] erzeugerColumnNames =
		{
			"e_name"
		};

	//diese Spaltennamen müssen mit den Spaltennamen in erzeugerColumnNames übereinstimmen!
	public static final int[] erzeugerDropdownViewIds =
		{
			android.R.id.text1
		};

	// Membervariablen:
	public DatenbankzugriffLokalAdmin dbAdmin;
	/**
	 * Cached once from the first list cursor; the value is -1 until then.
	 */
	public int erzeugerColumnIndex = -1;
	public SimpleCursorAdapter erzeugerAdapter;
	public String hint;
	public Spinner erzeugerSpinner;

	@Override
	public void saveItem(
		final long actID,
		final boolean insert)
	{
		// Änderungen speichern 
		// und gespeichertes Item als aktuelles Item definieren:
		final long save_actID = listAdapter.actID;

		// The name is read before actID is switched; the update targets save_actID, the row the
		// form was showing.
		final String name = nameEdit.getText().toString();

		listAdapter.actID = actID;

		// No selection gives INVALID_ROW_ID, which is stored as 0. That is also the ID of the hint
		// row placed first in the Erzeuger list, so both cases store the same value.
		long selectedErzeuger = erzeugerSpinner.getSelectedItemId();

		// Kein Erzeuger gewählt -> 0
		if (selectedErzeuger == Spinner.INVALID_ROW_ID)
		{
			selectedErzeuger = 0;
		}

		// Datensatz updaten
		dbAdmin.UpdateZielgruppen(save_actID, name, selectedErzeuger, listAdapter, insert);

		// Keyboard ausblenden
		toggleKeyboard(getActivity(), nameEdit, false);
	}

	@Override
	public void deleteItem()
	{
		// Konfigurationsitem loeschen  
		this.dbAdmin.DeleteZielgruppen(this.listAdapter.actID);

		// The usage check follows DeleteZielgruppen on the same ID. A result of 1 sends
		// MenuActivity a status value built by BigIntegerHelper.setBits on zero.
		final long nActID = listAdapter.actID;

		// Status melden, wenn die Zielgruppe in Zielen verwendet wird
		{
			if (this.dbAdmin.checkZielgruppeInZiel(nActID) == 1)
			{
				if (parentActivity != null)
				{
					BigInteger bi = BigInteger.valueOf(0); //start from 0
					bi = BigIntegerHelper.setBits(bi, 8, 3);

					((MenuActivity) parentActivity).updateStatus(bi);
				}
			}
		}

		// Keyboard ausblenden
		toggleKeyboard(getActivity(), nameEdit, false);
	}

	@Override
	public TableSpec getTableConfig()
	{
		return new TableSpec("ziel_gruppen_tmp", "zg_name", "zg_order");
	}

	@Override
	public boolean isInputEmpty()
	{
		final String name = nameEdit.getText().toString();
		final long erzeugersel = erzeugerSpinner.getSelectedItemId();

		// True only with a blank name and no Erzeuger selection.
		return ((name.length() == 0) && (erzeugersel == Spinner.INVALID_ROW_ID));
	}

	@Override
	public void onAddItem()
	{
		// Standardwerte für neuen Datensatz setzen 
		final long nNewID = dbAdmin.InsertZielgruppen("");
		// The blank row exists in ziel_gruppen_tmp at once and becomes the row that saveItem will
		// update.
		listAdapter.actID = nNewID;

		// Enablen der default  Konfigurationen 
		nameEdit.setEnabled(true);
		erzeugerSpinner.setEnabled(true);

		// Den Fokus auf den Namen legen und Keyboard direkt 
		// anzeigen lassen
		nameEdit.requestFocus();

		clearFields();
		toggleKeyboard(getActivity(), nameEdit, true);
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState)
	{
		AppLog.log(LOG_TAG, "onActivityCreated()");
		super.onActivityCreated(savedInstanceState);

		dbAdmin = DatenbankzugriffLokalAdmin.getInstance(getActivity().getApplicationContext());

		// ListAdapter erzeugen
		listAdapter = new KonfigurationsListAdapter(this, getActivity(),
			zielgruppeColumnNames, zielgruppeColumnFlags, zielgruppeColumnViewIds, zielgruppeColumnHidden,
			zielgruppeColumnTypes, selectedColor, defaultColor);

		// Anpassen der Erzeuger- Spinner und deren Adapter 
		erzeugerAdapter = new SimpleCursorAdapter(getActivity(),
			android.R.layout.simple_spinner_item, null, erzeugerColumnNames, erzeugerDropdownViewIds);

		erzeugerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// erzeugerSpinner comes from onCreateView, which runs before this method; the adapter
		// stays empty until the Erzeuger loader delivers.
		erzeugerSpinner.setAdapter(erzeugerAdapter);
		erzeugerSpinner.setPromptId(R.string.m_prompt_zg_ziel);

		// Set the list adapter
		setListAdapter(listAdapter);

		// Initialize loaders
		getActivity().getSupportLoaderManager().initLoader(LOADER_ERZEUGERSTANDORTE, null, this);
		// Both loaders start after the adapters exist, because their callbacks swap cursors into
		// them.
		getActivity().getSupportLoaderManager().initLoader(LOADER_ZIELGRUPPEN, null, this);
	}

	@Override
	public Loader onCreateLoader(final int id, final Bundle args)
	{
		SimpleCursorLoader loader = null;

		try
		{
			AppLog.log(LOG_TAG, "onCreateLoader: " + String.valueOf(id));

			switch (id)
			{
				case LOADER_ERZEUGERSTANDORTE:
					loader = new FragmentCursorLoader2(this, getActivity(), DatenbankzugriffLokalAdmin.CONTENT_URI, 18);
					break;

				case LOADER_ZIELGRUPPEN:
					// Only the list loader takes args; both loaders query CONTENT_URI with the
					// value 18.
					loader = new FragmentCursorLoader(this, getActivity(), DatenbankzugriffLokalAdmin.CONTENT_URI, args, 18);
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

		final View v = inflater.inflate(R.layout.konfigurationen_zielgruppeneingabe, container, false);

		nameEdit = (FormEditText) v.findViewById(R.id.txtZielgruppenName);
		erzeugerSpinner = (Spinner) v.findViewById(R.id.spnErzeuger);
		// The hint becomes the label of the ID-0 row that is prepended to the Erzeuger list.
		hint = (String) getActivity().getText(R.string.m_hint_zg_input);

		erzeugerSpinner.setOnTouchListener(new MultiTouchListener(this, 4));
		erzeugerSpinner.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(final View v, final int keyCode, final KeyEvent event)
			{
				// Every key event re-reads the current row and re-applies its stored Erzeuger, or
				// re-attaches the adapter if there is no row. Returning false leaves the key for
				// the spinner.
				CZielgruppenInfo pZielgruppenInfo = new CZielgruppenInfo();
				pZielgruppenInfo = dbAdmin.getZielgruppen(listAdapter.actID);
				if (pZielgruppenInfo != null)
				{
					setSpinnerSelectionById(erzeugerSpinner, erzeugerAdapter, pZielgruppenInfo.Erzeuger);
				}
				else
				{
					erzeugerSpinner.setAdapter(erzeugerAdapter);
				}

				toggleKeyboard(getActivity(), nameEdit, false);
				return false;
			}
		});

		return v;
	}

	@Override
	public void onLoadFinished(final Loader loader, final Object object)
	{
		Cursor v = (Cursor) object;

		// This block shares the monitor of the synchronized onLoaderReset, so a reset and a
		// delivery do not interleave.
		synchronized (this)
		{
			try
			{
				final int loaderId = loader.getId();
				AppLog.log(LOG_TAG, "onLoadFinished: " + String.valueOf(loaderId));

				switch (loaderId)
				{
					case LOADER_ZIELGRUPPEN:

						// ermittle den Index der Erzeuger Spalte
						if (erzeugerColumnIndex == -1)
						{
							erzeugerColumnIndex = v.getColumnIndex("_zg_erzeugerstandort_id");
						}

						// Neuen Cursor für den List Adapter setzen
						listAdapter.swapCursor(v);

						if (v.getCount() == 0)
						{
							// Wenn keine Konfigurationen definiert sind
							// sollen auch keine Werte angezeigt werden
							// Also defaults nach Vorgabe 
							clearFields();

							nameEdit.setEnabled(false);
							erzeugerSpinner.setEnabled(false);

							listView.getEmptyView().setVisibility(View.VISIBLE);
						}
						else
						{
							// Aktivieren der Konfigurationen
							nameEdit.setEnabled(true);
							erzeugerSpinner.setEnabled(true);

							listView.getEmptyView().setVisibility(View.INVISIBLE);
						}

						this.notifyMenuUpdate();
						// Only the list load reloads the form; an Erzeuger load on its own leaves
						// the spinner selection to the next list load or key event.
						loadItem(listAdapter.actID);

						break;

					case LOADER_ERZEUGERSTANDORTE:
						// Eintrag mit ID 0 und Hinweistext vor die Erzeuger setzen
						MatrixCursor mc = new MatrixCursor(v.getColumnNames());
						// The values fill the columns by position, so the Erzeuger cursor must
						// have exactly six columns. Any other count makes addRow throw; the catch
						// below logs it, and the spinner keeps its previous cursor.
						Object[] columnValues = new Object[]{0L, this.hint, 0, 0, 0, 0};
						mc.addRow(columnValues);

						Cursor[] cursors = {mc, v};
						// MergeCursor appends v after the one-row MatrixCursor, so the hint is
						// position 0 and the Erzeuger rows follow; for example, 3 Erzeuger give 4
						// spinner items.
						MergeCursor mCursor = new MergeCursor(cursors);
						erzeugerAdapter.swapCursor(mCursor);

						break;
				}
			}
			catch (Exception e)
			{
				AppLog.logException(LOG_TAG, e);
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
					listAdapter.swapCursor(null);
					// The empty view is hidden so the empty state does not show while no cursor is
					// attached.
					listView.getEmptyView().setVisibility(View.INVISIBLE);

					break;

				case LOADER_ERZEUGERSTANDORTE:
					erzeugerAdapter.swapCursor(null);
					break;
			}
		}
		catch (Exception e)
		{
			AppLog.logException(LOG_TAG, e);
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();

		// Stop the  loaders	
		this.getActivity().getSupportLoaderManager().destroyLoader(LOADER_ERZEUGERSTANDORTE);
		// Destroyed loaders pass through onLoaderReset, and restartLoader in refreshData builds
		// them again.
		this.getActivity().getSupportLoaderManager().destroyLoader(LOADER_ZIELGRUPPEN);
	}

	@Override
	public void onResume()
	{
		// The holder gets this fragment and the value 16. It is set before super.onResume(), so
		// the base onResume sees it.
		this.pendingTask = new FragmentHolder(this, 16);
		super.onResume();
	}

	@Override
	public void refreshData()
	{
		AppLog.log(LOG_TAG, "refreshData()");

		getActivity().getSupportLoaderManager().restartLoader(LOADER_ERZEUGERSTANDORTE, null, this);
		getActivity().getSupportLoaderManager().restartLoader(LOADER_ZIELGRUPPEN, null, this);

		// Set menu items enabled/disabled
		setMenuItemsEnabled();
		// Loads run asynchronously, so loadItem here still sees the previous list contents, and
		// clearFields then blanks the form. The list loader's onLoadFinished later reloads the
		// current row.
		loadItem(-1L);
		clearFields();
	}

	@Override
	public void loadItem(long actID)
	{
		if (listAdapter != null)
		{
			CZielgruppenInfo pZielgruppeninfo = new CZielgruppenInfo();
			// -1 picks the first row when the list has any; for example, 2 rows set actID to
			// getItemId(0). An empty list keeps -1 for getZielgruppen.
			if ((actID == -1L) && (listAdapter.getCount() != 0))
			{
				listAdapter.actID = listAdapter.getItemId(0);
			}
			else
			{
				listAdapter.actID = actID;
			}

			pZielgruppeninfo = dbAdmin.getZielgruppen(listAdapter.actID);
			if (pZielgruppeninfo != null)
			{
				nameEdit.setText(pZielgruppeninfo.Name);
				// Erzeuger is matched against the row IDs of the merged cursor, where 0 is the
				// hint row.
				selectSpinnerById(erzeugerSpinner, erzeugerAdapter, pZielgruppeninfo.Erzeuger);
			}
			else
			{
				nameEdit.setText("");
				resetSpinner(erzeugerSpinner);
			}
		}
	}

	@Override
	public void setMenuItemsEnabled()
	{
		super.setMenuItemsEnabled();

		// The cast needs a MyFragmentActivity host; its mRuntimeCall flag disables delete after
		// the base logic has run.
		if (((MyFragmentActivity) (this.getActivity())).mRuntimeCall)
		{
			if (this.deleteMenuItem != null) this.deleteMenuItem.setEnabled(false);
		}
	}

	public void clearFields()
	{
		// Does nothing until onCreateView has found both views.
		if (((this.nameEdit != null)) && ((this.erzeugerSpinner != null)))
		{
			this.nameEdit.setText("");
			resetSpinner(this.erzeugerSpinner);
		}
	}
}
