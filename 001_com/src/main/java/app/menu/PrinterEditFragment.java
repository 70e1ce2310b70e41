/*
 * Edits printer rows: the list comes from a cursor loader, and the form shows the printer whose id
 * is listAdapter.actID. onCreateView finds the form controls, onActivityCreated fills the
 * spinners, builds the list adapter from the parallel column arrays and starts the loader, and
 * each finished load enables the form and reloads the selected row through loadItem. saveItem
 * writes the form back through UpdatePrinter, while onPrinterSelected fills the form from a search
 * result bundle and inserts a new row when none is selected. The loader is destroyed in onPause
 * after the base class has saved the current entry, and refreshData restarts it.
 */
package app.menu;

import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.dialogs.FragmentCursorLoader;
import app.dialogs.ItemSelectionListener;
import app.dispatch.AppContextHolder;
import app.ui.handlers.ClickDispatcher;
import app.log.AppLog;
import table.TableSpec;

import com.andreabaccega.widget.FormEditText;
import com.velralor.pos.R;
import com.velralor.pos.common.CPrinterInfo;
import com.velralor.pos.db.DatenbankzugriffLokalAdmin;
import com.velralor.pos.guimenu.MenuActivity;

import java.math.BigInteger;

public class PrinterEditFragment extends BaseMenuListFragment implements LoaderManager.LoaderCallbacks
{
	public FormEditText addressEdit;
	public Spinner typeSpinner;
	public CheckBox soundCheckBox;
	public Spinner drawerSpinner;
	public Spinner connectModeSpinner;
	public Spinner displayNameSpinner;
	public CheckBox controlCheckBox;
	public ArrayAdapter typeAdapter;
	public ArrayAdapter displayNameAdapter;
	public ArrayAdapter drawerAdapter;
	public ArrayAdapter connectModeAdapter;
	public DatenbankzugriffLokalAdmin database;
	/**
	 * Position of the loaded printer's type in typeAdapter, -1 when the type is null or not in the
	 * list, since ArrayAdapter.getPosition returns -1 for a missing item.
	 */
	public int loadedTypePos = -1;
	
	public final AppContextHolder producerSpinner = new AppContextHolder(this);
	
	/**
	 * Parallel arrays: index i of columnNames, columnRequired, columnTypes, columnViewIds and
	 * columnDefaults describes the same column, so all five must keep seven entries in the same
	 * order; only pr_name is required.
	 */
	public static final String[] columnNames = {"pr_name", "pr_addr",  "pr_type", "pr_sound", "pr_drawer", "pr_connect_mode", "pr_control"};
	public static final boolean[] columnRequired = {true, false, false, false, false, false, false};
	public static final int[] columnTypes = {1, 1, 0, 0, 3, 3, 0};
	public static final int[] columnViewIds = {2131363429, R.id.pr_konf_item_ipaddr, R.id.pr_konf_item_type, R.id.pr_konf_item_sound_eingabe, R.id.pr_konf_item_drawer_eingabe, R.id.pr_konf_item_connect_mode_eingabe, 2131363426};
	public static final boolean[] columnDefaults = {false, false, false, false, false, false, false};
	/**
	 * One id for init, restart and destroy, and the callbacks ignore any other loader id.
	 */
	private static final int ActivityLoaderID = -4;
	
	/**
	 * Cursor column positions, -1 until the first finished load reads them; getColumnIndex also
	 * yields -1 for a missing column.
	 */
	public int drawerColumnIndex = -1;
	public int connectModeColumnIndex = -1;
	public int addressColumnIndex = -1;


	// handle clicks on the delete button
	@Override
	public final void deleteItem()
	{
		// The row is removed first, then checkPrinterInErzeuger is asked about the same id; a
		// result of exactly 1 sends MenuActivity a status built by BigIntegerHelper from zero, and
		// nothing is sent without a host.
		database.DeletePrinter(listAdapter.actID);
		
		long productID = listAdapter.actID;
		long companyID = database.checkPrinterInErzeuger(productID);
		
		if(companyID == 1 && parentActivity != null)
		{
			BigInteger lastStatus = BigInteger.valueOf(0);
			BigInteger actStatus = BigIntegerHelper.setStatusBits(lastStatus, 3, 3);
			
			((MenuActivity) parentActivity).updateStatus(actStatus);
		}
		
		toggleKeyboard(getActivity(), nameEdit, false);
	}
	
	
	// save the printer being edited
	@Override
	public final void saveItem(long id, boolean dropped)
	{
		// printerID is the row being edited, while id is the row to make current: editing printer
		// 5 and clicking row 8 writes the form into printer 5 and moves actID to 8. When the
		// address fails validation nothing is written and actID stays 5.
		long printerID = listAdapter.actID;
		String name = nameEdit.getText().toString();
		String address = addressEdit.getText().toString();
		String type = (String) typeSpinner.getSelectedItem();
		String displayName = (String) displayNameSpinner.getSelectedItem();
		boolean sound = soundCheckBox.isChecked();
		int drawerPos = drawerSpinner.getSelectedItemPosition();
		// -1 means no selection, as after resetSpinner blanks the drawer spinner; it is stored as
		// drawer 0.
		if(drawerPos < 0)
			drawerPos = 0;
		
		int cmPos = connectModeSpinner.getSelectedItemPosition();
		boolean control = controlCheckBox.isChecked();
		boolean isValid = addressEdit.testValidity();

		// A missing connect mode is stored as position 0, which onPrinterSelected maps to TCP.
		if(cmPos == -1)
			cmPos = 0;
		
		if(isValid == true)
		{
			listAdapter.actID = id;
			
			// force upper case for connect mode 2
			String addrtmp = address.trim();
			// Position 2, Bluetooth in onPrinterSelected's mapping, stores the trimmed address in
			// upper case, so " ab12 " becomes "AB12"; other modes only trim.
			String addrFin = cmPos == 2 ? addrtmp.toUpperCase() : addrtmp;

			database.UpdatePrinter(printerID, name, addrFin, type, sound, drawerPos, cmPos, displayName, control, listAdapter, dropped);
		}
		
		toggleKeyboard(getActivity(), nameEdit, false);
	}
	
	
	// fill the form from a printer chosen in PrinterSearchDialog
	public final void onPrinterSelected(Bundle args)
	{
		if(args == null)
			return;
		
		int typePosition = 0;
		long id = 0;
		String model = args.getString("printer_type_name");
		String address = args.getString("printer_address");
		String protocol = args.getString("printer_connection_mode");
		// printer_model is preferred, else printer_type_name; either is matched by substring
		// against the type entries, and typePosition counts the entries before the match.
		String type = args.getString("printer_model", null);
		String[] types = getActivity().getResources().getStringArray(R.array.printer_type_entries);
		// With type entries A, B, C, a model of XB-1 contains B, so type becomes B and
		// typePosition is 1. With no entry contained, typePosition ends at types.length, which the
		// check below treats as no match, and here type keeps the raw model text.
		if(type != null)
		{
			for(String s : types)
			{
				if(type.contains(s))
				{
					type = s;
					break;
				}
				typePosition++;
			}
		}
		else
		{
			// No match leaves type "" and the type spinner alone.
			type = "";
			// printer_type_name must be present in this branch, since contains is called on it.
			for(String s : types)
			{
				if(model.contains(s))
				{
					type = s;
					break;
				}
				typePosition++;
			}
		}
		// With a selected row in a non-empty list the form is filled but not saved; otherwise a
		// new row is inserted and saved with the found data.
		if(listAdapter.actID != -1 && listAdapter.getCount() > 0)
			id = 0;
		else
			id = createPrinter();
		
		// When createPrinter ran it already cleared the form, so the values set from here on are
		// what saveItem stores. The adapter is set again because a failed text lookup may have
		// swapped in emptyAdapter.
		if(type.length() > 0 && typePosition < types.length)
		{
			typeSpinner.setAdapter(typeAdapter);
			typeSpinner.setEnabled(true);
			typeSpinner.setSelection(typePosition);
		}
		// Connect mode positions: TCP 0, USB 1, Bluetooth 2, serial 5, empty 6, HTML 7.
		if(protocol.equals("Bluetooth"))
			connectModeSpinner.setSelection(2);
		else if(protocol.equals("TCP"))
			connectModeSpinner.setSelection(0);
		else if(protocol.equals("USB"))
			connectModeSpinner.setSelection(1);
		else if(protocol.equals(getActivity().getResources().getString(R.string.txt_printer_connection_mode_serial)))
			connectModeSpinner.setSelection(5);
		else if(protocol.equals("HTML"))
			connectModeSpinner.setSelection(7);
		else if(protocol.equals(""))
			connectModeSpinner.setSelection(6);
		// printer_connection_mode must be non-null for the checks above, and an unknown value
		// leaves the connect mode unchanged; the address is set for every result.
		addressEdit.setText(address);
		// Only a row created here is saved; with id 0 the filled form waits for the user's own
		// save.
		if(id > 0)
			saveItem(id, false);
	}
	
	
	// create an empty printer
	public final long createPrinter()
	{
		// Inserts a blank row and makes it current before the form is cleared, so the following
		// save and load target the new id.
		long id = database.InsertPrinter("", "");
		listAdapter.actID = id;
		setFieldsEnabled(true);
		nameEdit.requestFocus();
		clearFields();
		
		toggleKeyboard(getActivity(), nameEdit, true);
		
		return id;
	}

	
	@Override
	public final void onActivityCreated(Bundle savedInstanceState)
	{
		AppLog.debug("MenuPrinterEingabeFragment", "onActivityCreated()");
		
		// super first: the base class creates emptyAdapter, listView and the two colors that the
		// list adapter below is built with.
		super.onActivityCreated(savedInstanceState);

		database = DatenbankzugriffLokalAdmin.getInstance(getActivity().getApplicationContext());
		
		// fill the spinners
		Resources res = getActivity().getResources();
		
		// build the printer types spinner
		String[] types = res.getStringArray(R.array.printer_type_entries);
		typeAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, types);
		typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// The spinners were found in onCreateView, which runs before this method.
		typeSpinner.setAdapter(typeAdapter);
		typeSpinner.setPromptId(R.string.txt_Type);
		typeSpinner.setOnItemSelectedListener(new ItemSelectionListener(this, 4));
		
		String[] displayNames = res.getStringArray(R.array.display_type_entries);
		displayNameAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, displayNames);
		displayNameAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		displayNameSpinner.setAdapter(displayNameAdapter);
		displayNameSpinner.setPromptId(2131953005);
		
		// build the drawer id spinner
		String[] drawers = res.getStringArray(R.array.printer_drawer_entries);
		drawerAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, drawers);
		drawerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		drawerSpinner.setAdapter(drawerAdapter);
		drawerSpinner.setPromptId(2131953006);
		
		// build the connect modes spinner
		String[] modes = res.getStringArray(R.array.printer_connection_mode_entries);
		connectModeAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, modes);
		connectModeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		connectModeSpinner.setAdapter(connectModeAdapter);
		connectModeSpinner.setPromptId(R.string.txt_Connection_mode);

		// selectedColor and defaultColor are passed as int values, so they must already be set by
		// the base class when this runs.
		listAdapter =
		new KonfigurationsListAdapter(
			this,
			getActivity(),
			columnNames,
			columnRequired,
			columnViewIds,
			columnDefaults,
			columnTypes,
				selectedColor,
				defaultColor
		);
		
		// set the list adapter
		setListAdapter(listAdapter);

		// initialise the loader
		getActivity().getSupportLoaderManager().initLoader(ActivityLoaderID, null, this);
	}

	
	@Override
	public final Loader onCreateLoader(int id, Bundle args)
	{
		Loader ret = null;
		
		try
		{
			AppLog.debug("MenuPrinterEingabeFragment", "onCreateLoader: " + String.valueOf(id));
			
			// Other ids get null, and any exception while building the loader is logged and also
			// yields null.
			if(id == ActivityLoaderID)
			{
				ret = new FragmentCursorLoader(this, getActivity(), DatenbankzugriffLokalAdmin.CONTENT_URI, args, 11);
			}
		}
		catch(Exception e)
		{
			AppLog.error("MenuPrinterEingabeFragment", e);
		}
		
		return ret;
	}


	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		AppLog.debug("MenuPrinterEingabeFragment", "onCreateView()");

		View ret = inflater.inflate(R.layout.menu_printer_eingabe, container, false);

		// get all the edit controls
		nameEdit = (FormEditText) ret.findViewById(R.id.pr_konf_name_eingabe);
		addressEdit = (FormEditText) ret.findViewById(R.id.pr_konf_ipaddr_eingabe);
		typeSpinner = (Spinner) ret.findViewById(R.id.pr_konf_type_eingabe);
		soundCheckBox = (CheckBox) ret.findViewById(R.id.pr_konf_sound_eingabe);
		drawerSpinner = (Spinner) ret.findViewById(R.id.pr_konf_drawer_eingabe);
		connectModeSpinner = (Spinner) ret.findViewById(R.id.pr_konf_connect_mode_eingabe);
		displayNameSpinner = (Spinner) ret.findViewById(R.id.pr_konf_display_eingabe);
		controlCheckBox = (CheckBox) ret.findViewById(R.id.pr_konf_control_eingabe);

		// add listeners
		connectModeSpinner.setOnItemSelectedListener(new SpinnerSelectionListener2(this));

		// add listeners
		Button helperButton = (Button) ret.findViewById(R.id.p_konf_search_bt);
		helperButton.setOnClickListener(new ClickDispatcher(this, 20));
		
		return ret;
	}

	
	@Override
	public final void onLoadFinished(Loader loader, Object data)
	{
		Cursor cursor = (Cursor) data;

		// Locks on the fragment, the same monitor that the synchronized onLoaderReset holds, so a
		// reset cannot interleave with this update.
		synchronized (this)
		{
			int id;

			try
			{
				id = loader.getId();
	
				AppLog.debug("MenuPrinterEingabeFragment", "onLoadFinished: " + String.valueOf(id));
	
				// activity list
				if(id == ActivityLoaderID)
				{
					// get the cursor information
					if(drawerColumnIndex == -1 || connectModeColumnIndex == -1)
					{
						// Read only while the drawer or connect-mode index is unknown; all three
						// come from the first cursor that provides them.
						drawerColumnIndex = cursor.getColumnIndex("pr_drawer");
						connectModeColumnIndex = cursor.getColumnIndex("pr_connect_mode");
						addressColumnIndex = cursor.getColumnIndex("pr_addr");
					}
	
					// After the swap an empty result clears and disables the form and shows the
					// empty view; otherwise the form is enabled and the empty view hidden.
					listAdapter.swapCursor(cursor);
					
					// update the display
					if(cursor.getCount() == 0)
					{
						clearFields();
						setFieldsEnabled(false);
						
						View emptyView = listView.getEmptyView();
						emptyView.setVisibility(View.VISIBLE);
					}
					else
					{
						setFieldsEnabled(true);
						
						View emptyView = listView.getEmptyView();
						emptyView.setVisibility(View.INVISIBLE);
					}
					
					// notify the menu activity of the data change
					notifyMenuUpdate();

					// Runs after notifyMenuUpdate; actID -1 makes loadItem select the first row,
					// any other id reloads that row from the database.
					long selectedID = listAdapter.actID;
					loadItem(selectedID);
				}
			}
			catch(Exception e)
			{
				AppLog.error("MenuPrinterEingabeFragment", e);
			}
		}
	}
	

	@Override
	public final synchronized void onLoaderReset(Loader loader)
	{
		try
		{
			int id = loader.getId();

			AppLog.debug("MenuPrinterEingabeFragment", "onLoaderReset: " + String.valueOf(id));

			// activity list
			if(id == ActivityLoaderID)
			{
				// Drops the cursor and hides the empty view, leaving the form as it was.
				listAdapter.swapCursor(null);
				
				View emptyView = listView.getEmptyView();
				emptyView.setVisibility(View.INVISIBLE);
			}
		}
		catch(Exception e)
		{
			AppLog.error("MenuPrinterEingabeFragment", e);
		}
	}
	

	@Override
	public final void onPause()
	{
		super.onPause();
		// Destroyed only after super.onPause, whose saveCurrent still uses listAdapter and actID.
		getActivity().getSupportLoaderManager().destroyLoader(ActivityLoaderID);
	}

	
	@Override
	public final void onResume()
	{
		// Set before super.onResume; notifyMenuUpdate hands it to the menu activity until onPause
		// clears it.
		pendingTask = new FragmentHolder(this, 9);
		super.onResume();
	}

	
	// open the database and refresh the data
	@Override
	public final void refreshData()
	{
		AppLog.debug("MenuPrinterEingabeFragment", "refreshData()");
		
		// The restart is asynchronous: loadItem(-1) below picks the first row of the current
		// cursor, the form is cleared, and the next onLoadFinished loads the row in actID again.
		getActivity().getSupportLoaderManager().restartLoader(ActivityLoaderID, null, this);
		
		setMenuItemsEnabled();
		
		long selectedID = -1;
		loadItem(selectedID);
		
		clearFields();
	}

	
	// open the data and set the information for the selected printer
	@Override
	public final void loadItem(long id)
	{
		if(listAdapter != null)
		{
			CPrinterInfo printer = new CPrinterInfo();
			
			// -1 with rows present selects the first row, so ids 7 and 9 give 7; with no rows
			// actID becomes -1 and the form follows what getPrinter(-1) returns.
			if(id == -1 && listAdapter.getCount() != 0)
			{
				id = listAdapter.getItemId(0);
				listAdapter.actID = id;
			}
			else
				listAdapter.actID = id;
			
			printer = database.getPrinter(id);
	
			if(printer != null)
			{
				nameEdit.setText(printer.Name);
				addressEdit.setText(printer.ipAddr);
				
				// Marked before the selection, whose listener may run at once.
				loadedTypePos = printer.type != null ? typeAdapter.getPosition(printer.type) : -1;
				// A null type leaves the type spinner as it was.
				if(printer.type != null)
					selectSpinnerByText(typeSpinner, typeAdapter, printer.type);
				// No display name selects position 0, since ArrayAdapter ids equal positions.
				if(printer.DisplayName == null)
					selectSpinnerById(displayNameSpinner, displayNameAdapter, 0);
				else
					selectSpinnerByText(displayNameSpinner, displayNameAdapter, printer.DisplayName);
					
				soundCheckBox.setChecked(printer.sound);
				
				// Drawer and connect mode are stored as positions; an out-of-range drawer blanks
				// the spinner, which saveItem later reads as 0, and a connect mode of -1 shows
				// position 0.
				selectSpinnerById(drawerSpinner, drawerAdapter, printer.drawer);
				selectSpinnerById(connectModeSpinner, connectModeAdapter, printer.connect_mode == -1 ? 0 : printer.connect_mode);
				controlCheckBox.setChecked(printer.control);
			}
			else
			{
				// Without a printer only name, address, sound, drawer and control are reset; type,
				// display and connect mode keep their last state.
				nameEdit.setText("");
				addressEdit.setText("");
				soundCheckBox.setChecked(false);
				resetSpinner(drawerSpinner);
				controlCheckBox.setChecked(false);
			}
		}
	}

	
	// clear the input fields
	public final void clearFields()
	{
		// check for null value
		if(	nameEdit == null || addressEdit == null || typeSpinner == null ||
			soundCheckBox == null || drawerSpinner == null || connectModeSpinner == null)
		{
			// Returns before onCreateView has found the controls.
			return;
		}
		
		// Type, display name, connect mode and control keep their values.
		nameEdit.setText("");
		addressEdit.setText("");
		soundCheckBox.setChecked(false);
		resetSpinner(drawerSpinner);
	}
	
	
	// set the enabled status
	public final void setFieldsEnabled(boolean enableState)
	{
		// No null checks, so this is only called after onCreateView.
		nameEdit.setEnabled(enableState);
		addressEdit.setEnabled(enableState);
		typeSpinner.setEnabled(enableState);
		soundCheckBox.setEnabled(enableState);
		drawerSpinner.setEnabled(enableState);
		connectModeSpinner.setEnabled(enableState);
		displayNameSpinner.setEnabled(enableState);
		controlCheckBox.setEnabled(enableState);
	}
	
	
	@Override
	public final TableSpec getTableConfig()
	{
		// A new spec on each call; being non-null, it makes the base class show the sort settings
		// item.
		return(new TableSpec("printer_tmp", "pr_name", "pr_order"));
	}
	
	/**
	 * Empty means no name and an address that passes validation; an invalid address keeps the row.
	 */
	@Override
	public final boolean isInputEmpty()
	{
		// name is empty and the address is valid
		if(nameEdit.getText().toString().length() == 0 && addressEdit.testValidity())
			return(true);
		
		// Clears any error marker left on the address, including one from the validity test above
		// when the name was empty and the address invalid.
		addressEdit.setError(null);
		
		return(false);
	}
	

	@Override
	public final void onAddItem()
	{
		// Reached from the base add menu item; createPrinter makes the new row current and opens
		// the keyboard.
		createPrinter();
	}
}
