/*
 * Serves as the shared base for list screens that edit one database row at a time: the list shows
 * the rows, a form shows the selected row, and the options menu adds, deletes, saves, sorts and
 * searches. Subclasses supply the row work (save, delete, load, refresh, emptiness test, add,
 * table spec) and share listAdapter, whose actID is the selected row and whose mWasDropped flag
 * marks a drag. The editMode field remembers whether the selected row was just added, so that a
 * new row left empty is deleted instead of saved when the user clicks another row or pauses.
 * Lifecycle order matters: onAttach finds the host activity, onActivityCreated builds the empty
 * adapter, list view and colors that subclasses use, onCreateOptionsMenu wires the menu, and
 * onPause saves the current row before the fragment leaves.
 */
package app.menu;

import android.app.Activity;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;

import app.ui.handlers.ActionRunnable;
import app.installation.SyncStatusTracker;
import app.log.AppLog;
import table.TableSpec;

import com.andreabaccega.widget.FormEditText;
import com.mobeta.android.dslv.DragSortListView;
import com.velralor.pos.R;
import com.velralor.pos.common.KeyboardHelper;
import com.velralor.pos.guihelper.MyKonfigurationsListAdapter;
import com.velralor.pos.guimenu.MenuActivity;

public abstract class BaseMenuListFragment extends ListFragment implements SearchView.OnQueryTextListener, SearchView.OnCloseListener
{
	/**
	 * Host activity cast in onAttach; stays null when the activity is not a MenuHost, and
	 * notifyMenuUpdate further casts it to MenuActivity.
	 */
	public MenuHost parentActivity;
	public SyncStatusTracker preferences;
	public ArrayAdapter emptyAdapter;
	/**
	 * MODE_ADD while the selected row was created by the add item and not yet left; a row click or
	 * the delete item returns it to MODE_NONE.
	 */
	public int editMode = BaseMenuListFragment.MODE_NONE;
	public FormEditText nameEdit;
	public MenuItem deleteMenuItem;
	public MenuItem addMenuItem;
	public MenuItem saveMenuItem;
	public MenuItem settingsMenuItem;
	public TableSpec tableConfig;
	public SearchView searchView;
	public DragSortListView listView;
	
	/**
	 * Task handed to MenuActivity.initialiseFragments by notifyMenuUpdate when the fragment is
	 * standalone; cleared in onPause, so subclasses set it again on resume.
	 */
	public FragmentHolder pendingTask;
	
	public int selectedColor;
	public int defaultColor;
	
	/**
	 * True when the host is not a SubMenuActivity; stays false if the host cast in onAttach fails.
	 */
	public boolean isStandalone;
	/**
	 * Set by the save menu item and consumed by the next notifyMenuUpdate, which posts one refresh
	 * and clears it.
	 */
	public boolean pendingRefresh;
	/**
	 * Shared with subclasses: actID is the id of the row shown in the form, and mWasDropped is
	 * passed to saveItem once and then reset.
	 */
	public MyKonfigurationsListAdapter listAdapter;	
	
	/**
	 * Values of editMode; only MODE_ADD is tested, anything else counts as not adding.
	 */
	final static int MODE_NONE = 2;
	final static int MODE_ADD = 1;
	
	
	// abstract functions
	public abstract void saveItem(long id, boolean dropped);
	public abstract void deleteItem();
	/**
	 * Called with -1 after a delete; the printer subclass then selects the first row of the list.
	 */
	public abstract void loadItem(long id);
	public abstract void refreshData();
	/**
	 * True when the form holds nothing worth keeping; used to drop an added row instead of saving
	 * it and to block adding a second blank row.
	 */
	public abstract boolean isInputEmpty();
	public abstract void onAddItem();
	/**
	 * A null result hides the sort settings item in onCreateOptionsMenu, so the settings handler
	 * uses tableConfig without a null check.
	 */
	public abstract TableSpec getTableConfig();


	// virtual functions
	public void onSecondaryAction(int id, boolean forward, Bundle args)
	{
	}
	
    /**
     * Puts adapter on the spinner and selects the first row whose getItemId equals id; with no
     * match the spinner keeps whatever position the new adapter gives it, unlike
     * selectSpinnerById, which falls back to emptyAdapter.
     */
    public static void setSpinnerSelectionById(final Spinner spinner, final BaseAdapter adapter, final long id)
    {
    	// fill the spinner
    	spinner.setAdapter(adapter);
    	
    	BaseAdapter tmp = (BaseAdapter) spinner.getAdapter();
    	
    	int selIndex = -1;
        
    	// search for the entry with the given id
    	for(int i = 0; i < tmp.getCount(); i++)
    	{
    		long curID = tmp.getItemId(i);
        	
    		if(curID == id)
    		{
    			selIndex = i;
    			break;
    		}
    	}
        
    	if(selIndex != -1)
    		spinner.setSelection(selIndex);
    }
	
	public final void resetSpinner(Spinner spinner)
	{
		spinner.setAdapter(emptyAdapter);
	}
	
	/**
	 * Runs after the list changed: forwards pendingTask to the menu activity when standalone,
	 * then, if a save asked for it, posts a refresh so it runs after the caller returns. A failing
	 * cast to MenuActivity is logged and the refresh still happens.
	 */
	public final void notifyMenuUpdate()
	{
		try
		{
			// if we are single page then we forward the pending task to the menu activity
			if(isStandalone == true && parentActivity != null && pendingTask != null)
			{
				((MenuActivity) parentActivity).initialiseFragments(pendingTask);
			}
		}
		catch(Exception e)
		{
			AppLog.error("SubMenuListFragment", e);
		}
		
		if(pendingRefresh == true)
		{
			pendingRefresh = false;
			// new Handler() binds to the looper of the calling thread, so this must run on a
			// thread with a looper, such as the UI thread.
			Handler handler = new Handler();
			handler.post(new ActionRunnable(this, 24));
		}
	}
	
	/**
	 * Selects by item value instead of id; id must not be null since equals is called on it. With
	 * no equal item emptyAdapter replaces the adapter and the spinner shows nothing, so a stored
	 * type missing from the list leaves the spinner blank.
	 */
	public final void selectSpinnerByText(final Spinner spinner, final ArrayAdapter adapter, final String id)
    {
    	// fill the spinner
    	spinner.setAdapter(adapter);
    	
    	BaseAdapter tmp = (BaseAdapter) spinner.getAdapter();
    	
    	int selIndex = -1;
        
    	// search for the entry with the given text
    	for(int i = 0; i < tmp.getCount(); i++)
    	{
    		Object curID = tmp.getItem(i);
        	
    		if(id.equals(curID))
    		{
    			selIndex = i;
    			break;
    		}
    	}
        
    	if(selIndex != -1)
    		spinner.setSelection(selIndex);
    	else
    		spinner.setAdapter(emptyAdapter);
    }
	
	/**
	 * Like setSpinnerSelectionById but blanks the spinner with emptyAdapter when no row has the
	 * id. For an ArrayAdapter getItemId returns the position, so id 2 selects the third entry and
	 * id 5 in a three-entry list blanks the spinner.
	 */
	public final void selectSpinnerById(final Spinner spinner, final BaseAdapter adapter, final long id)
    {
    	// fill the spinner
    	spinner.setAdapter(adapter);
    	
    	BaseAdapter tmp = (BaseAdapter) spinner.getAdapter();
    	
    	int selIndex = -1;
        
    	// search for the entry with the given id
    	for(int i = 0; i < tmp.getCount(); i++)
    	{
    		long curID = tmp.getItemId(i);
        	
    		if(curID == id)
    		{
    			selIndex = i;
    			break;
    		}
    	}
        
    	if(selIndex != -1)
    		spinner.setSelection(selIndex);
    	else
    		spinner.setAdapter(emptyAdapter);
    }
	
	/**
	 * The window is set to show the soft keyboard even when enable is false; the actual show or
	 * hide is left to KeyboardHelper, and the window comes from getActivity(), not from context.
	 */
	public final void toggleKeyboard(FragmentActivity context, View view, boolean enable)
	{
		// always override the soft input mode 
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			
		KeyboardHelper.toggleKeyboard(context, view, enable);
	}

	
	/**
	 * Subclasses that call super first find emptyAdapter, listView, preferences and both colors
	 * ready here; getListView needs the view from onCreateView, which has run by now.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		// create an empty adapter for general use
		emptyAdapter = new ArrayAdapter(this.getActivity(), android.R.layout.simple_spinner_dropdown_item);
		
		// enable dragging on the list
		listView = (DragSortListView) getListView();
		listView.setDragEnabled(true);
		
		// configure the preferences
		preferences = new SyncStatusTracker(getActivity().getApplicationContext());
		
		// get the colors
		Resources res = this.getResources();
		defaultColor = res.getColor(2131100523);
		selectedColor = res.getColor(R.color.textfarbe);
		
		super.onActivityCreated(savedInstanceState);
	}

	
	@Override
	public final void onAttach(Activity activity)
	{
		super.onAttach(activity);

		// A host that is not a MenuHost throws here; the error is logged, parentActivity stays
		// null and isStandalone keeps false because the next line is skipped.
		try
		{
			this.parentActivity = (MenuHost) activity;
			isStandalone = (activity instanceof SubMenuActivity) ? false : true;
		}
		catch(ClassCastException e)
		{
			AppLog.error("SubMenuListFragment", e);
		}
	}
	

	@Override
	public final boolean onClose()
	{
		if(listAdapter != null)
			listAdapter.setFilter("");
		
		// Returning false lets SearchView run its own close handling after the filter is cleared.
		return(false);
	}

	
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		AppLog.debug("SubMenuListFragment", "onCreate()");
		// Needed for onCreateOptionsMenu to be called for this fragment.
		setHasOptionsMenu(true);

		super.onCreate(savedInstanceState);
	}
	

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// inflate menu
		inflater.inflate(R.menu.konfigurationsaddremovemenue, menu);
		
		// find the menu items
		deleteMenuItem = menu.findItem(R.id.opt_KonfigurationRemove);
		addMenuItem = menu.findItem(R.id.opt_KonfigurationAdd);
		saveMenuItem = menu.findItem(R.id.opt_KonfigurationCommit);
		settingsMenuItem = menu.findItem(R.id.opt_RechnungenEinstellungen);
		
		// check if we support sort otherwise don't show
		tableConfig = getTableConfig();
		
		// The settings item opens the sort dialog, which writes into tableConfig, so it is offered
		// only when the subclass has a table spec.
		if(tableConfig != null)
			settingsMenuItem.setVisible(true);
		else
			settingsMenuItem.setVisible(false);
		
		MenuItem searchMenuItem = menu.findItem(R.id.opt_KonfigurationSearch);
		searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);

		// force show as action for both portrait/landscape modes
		searchMenuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

		// The fragment itself receives the query text and filters listAdapter on each change.
		MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuSearchCollapseListener(this));
		searchView.setOnQueryTextListener(this);

		// set the background of the search input
		try
		{
			// Failures are ignored, since this only affects styling.
			int id = com.velralor.pos.R.id.search_src_text;
			EditText queryEditText = (EditText) searchView.findViewById(id);
			queryEditText.setBackgroundResource(R.drawable.my_textfield_searchview_holo_light);
		}
		catch(Exception e)
		{
		}
		
		// set the background of the search plate
		try
		{
			LinearLayout searchPlate = (LinearLayout) searchView.findViewById(R.id.search_plate);
			searchPlate.setBackgroundResource(R.drawable.my_textfield_searchview_holo_light);
		}
		catch(Exception e)
		{
		}
		
		// Called last because setMenuItemsEnabled does nothing until all four items have been
		// found.
		setMenuItemsEnabled();
	}

	
	/**
	 * A row click ends editing of the previous row: an added row with empty input is deleted, any
	 * other is saved. The clicked id goes to saveItem, which in the printer subclass writes the
	 * row in actID and then makes the clicked row current.
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		// we're the active edit text
		toggleKeyboard(this.getActivity(), nameEdit, false);

		// an added entry that was left empty is deleted
		if(editMode == MODE_ADD && this.isInputEmpty() == true)
		{
			deleteItem();
			editMode = MODE_NONE;
		}
		else
		{
			saveItem(id, listAdapter.mWasDropped);
			// Reset so a drag is reported to saveItem only once.
			listAdapter.mWasDropped = false;
			editMode = MODE_NONE;
		}
	
		super.onListItemClick(l, v, position, id);
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		// clicked on the delete icon
		if(id == R.id.opt_KonfigurationRemove)
		{
			deleteItem();
			editMode = MODE_NONE;
			// -1 asks the subclass to load a default row now that the deleted one is gone.
			loadItem(-1);
		}
		// the add button was selected
		else if (id == R.id.opt_KonfigurationAdd)
		{
			// Adding is skipped while the adapter has no cursor; otherwise it needs a non-empty
			// form or an empty list, so with three rows and a blank form the add item does
			// nothing.
			Cursor listCursor = listAdapter.getCursor();

			if(listCursor != null)
			{
				int rowCount = listCursor.getCount();

				// only add when the current entry is not empty or the list is empty
				if(isInputEmpty() == false || rowCount == 0)
				{
					// save the current selection
					if(editMode == MODE_ADD)
					{
						// The previously added row is saved before the next one is created;
						// editMode stays MODE_ADD for the new row.
						saveItem(listAdapter.actID, listAdapter.mWasDropped);
						listAdapter.mWasDropped = false;
					}
					
					onAddItem();
					editMode = MODE_ADD;
				}
			}
		}
		// clicked on the save icon
		else if (id == R.id.opt_KonfigurationCommit)
		{
			saveItem(listAdapter.actID, listAdapter.mWasDropped);
			listAdapter.mWasDropped = false;
			// The refresh is not started here; the next notifyMenuUpdate posts it.
			pendingRefresh = true;
		}
		// clicked on the settings icon
		else if(id == R.id.opt_RechnungenEinstellungen)
		{
			final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogTheme);
			
			builder.setTitle(R.string.txt_dlg_konf_sort_title);
			// The sort direction is reset to descending before the dialog opens with the first
			// choice preselected; the dialog listeners decide what is applied.
			tableConfig.sortAscending = false;
			builder.setSingleChoiceItems(R.array.dialog_konf_sort, 0, new SortDialogClickListener(this, 0));
			builder.setPositiveButton(R.string.txt_dlg_konf_sort_ok, new SortDialogClickListener(this, 1));
			builder.setNegativeButton(R.string.txt_dlg_konf_sort_cancel, new DismissClickListener(3));
			AlertDialog dialog = builder.create();
			dialog.show();
		}
		
		return super.onOptionsItemSelected(item);
	}


	@Override
	public void onPause()
	{
		// Saving comes first so form edits reach the database before the fragment pauses;
		// subclasses that call super.onPause first rely on this.
		saveCurrent();

		// Dropped so notifyMenuUpdate forwards nothing while paused; subclasses create a new task
		// in onResume.
		pendingTask = null;

		// if our search view is active then close it
		if(searchView != null && searchView.isIconified() == false)
		{
			searchView.setIconified(true);
		}

		super.onPause();
	}


	@Override
	public final boolean onQueryTextChange(String newText)
	{
		// Each keystroke re-filters the list; returning false leaves SearchView's default handling
		// in place.
		if(listAdapter != null)
			listAdapter.setFilter(newText);

		return(false);
	}


	@Override
	public final boolean onQueryTextSubmit(String query)
	{
		if(listAdapter != null)
			listAdapter.setFilter(query);

		return(false);
	}

	
	@Override
	public void onResume()
	{
		// The keyboard is forced hidden on resume; toggleKeyboard later switches the window mode
		// to visible when a field needs it.
		AppLog.debug("SubMenuListFragment", "onResume()");
		
		// always override the soft input mode 
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		super.onResume();
	}

	// save the current entry and leave the edit mode
	public void saveCurrent()
	{
		// Everything runs in one try: if the list has no empty view or a subclass call fails, the
		// error is logged and the remaining steps, including notifyMenuUpdate, are skipped.
		try
		{
			// hide the empty view
			View emptyView = listView.getEmptyView();
			emptyView.setVisibility(View.INVISIBLE);
			
			// An added row left empty is deleted first; saveItem below still runs with the same
			// actID.
			if(editMode == MODE_ADD && this.isInputEmpty() == true)
			{
				deleteItem();
				editMode = MODE_NONE;
			}
			
			saveItem(listAdapter.actID, listAdapter.mWasDropped);
			listAdapter.mWasDropped = false;
			
			// notify the containing activity that we have modified the list
			notifyMenuUpdate();
		}
		catch(Exception e)
		{
			AppLog.error("SubMenuListFragment", e);
		}
	}
	
	
	// set the enabled status
    public void setMenuItemsEnabled()
    {
		// Returns until onCreateOptionsMenu has found all four items.
		if(deleteMenuItem == null || addMenuItem == null || saveMenuItem == null || settingsMenuItem == null)
			return;
		
		deleteMenuItem.setEnabled(true);
		addMenuItem.setEnabled(true);
		saveMenuItem.setEnabled(true);		

		settingsMenuItem.setEnabled(true);
		
		// enable dragging on the list
		if(listView != null)
		{
			// Dragging is switched on again together with the items, as onActivityCreated did.
			listView.setDragEnabled(true);
		}
    }
}
