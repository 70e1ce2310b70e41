/*
 * Shows a tabbed dialog for editing the option groups of one product, whose id, name and price
 * arrive in the fragment arguments. onCreateView fetches the master options record, builds a pager
 * of group tabs and starts loaders. onLoadFinished routes each cursor by loader id to the tabs,
 * the selection list or a held field. Toolbar buttons open alert dialogs whose listeners write
 * back through the database. Cancelling, which includes the done button, runs cleanup on the
 * master record.
 */
package app.menu;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import app.log.AppLog;
import app.dialogs.DialogButtonHandler;
import app.dialogs.DialogClickListener2;
import app.dialogs.FragmentCursorLoader2;
import app.toast.ToastHelper;

import com.astuetz.PagerSlidingTabStrip;
import com.velralor.pos.R;
import com.velralor.pos.common.CMasterProduktOptionen;
import com.velralor.pos.common.PreisRunden;
import com.velralor.pos.db.DatenbankzugriffLokalAdmin;
import com.velralor.pos.guihelper.MyFragmentActivity;

/**
 * Loader ids -100, -101 and -102 are fixed, and any other id reaching the callbacks is treated as
 * a group tab.
 */
public class MenuProduktOptionenDialog extends DialogFragment implements LoaderManager.LoaderCallbacks, View.OnClickListener { final String LOG_TAG = "MenuProduktOptionenDlg";
public DatenbankzugriffLokalAdmin dbAdmin;
public ViewPager viewPager;
public PagerSlidingTabStrip tabStrip;
/**
 * Stays null when the product id is invalid or no record comes back; onCancel then skips cleanup.
 */
public CMasterProduktOptionen masterOptions;
/**
 * Starts with no cursor; its filter provider supplies rows as the user types in the add dialog.
 */
public SimpleCursorAdapter searchAdapter;
public SimpleCursorAdapter singleChoiceAdapter;
public float produktPrice;
public long produktId;
public Button choiceButton;
public Button button;
/**
 * Row id tapped in the selection list; 0 means nothing picked, and it is reset each time that list
 * opens.
 */
public long selectedChoiceId = 0;
public GroupCursorAdapter pagerAdapter;
/**
 * Latest cursor from loader -101, passed to every group tab that finishes loading after it; this
 * class closes it on reset.
 */
public Cursor produktOptionenCursor;
public final TextWatcher searchTextWatcher = new TextWatcher() {
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Every keystroke filters the suggestions again.
		searchAdapter.getFilter().filter(s.toString());
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
};

/**
 * Runs on a back press and on the done button, which calls cancel(); cleanProduktOptionen runs
 * before calcMpoOptional on the master record.
 */
@Override
public void onCancel(DialogInterface dialog) {
	if (masterOptions != null) {
		dbAdmin.cleanProduktOptionen(masterOptions.mpoId);
		dbAdmin.calcMpoOptional(masterOptions.mpoId);
	}
	super.onCancel(dialog);
}

@Override
public void onClick(View v) {
	switch (v.getId()) {
	
	// OK hands the text field to DialogButtonHandler with code 3; suggestions come from
	// searchAdapter.
	case R.id.dlg_tab_menu_options_add: {
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(), R.style.AlertDialogCustomDone);
		alert.setTitle(R.string.dlg_headline_select_products);
		
		View form = LayoutInflater.from(getActivity()).inflate(R.layout.dlg_form_select_produkt_option_groups, null);
		AutoCompleteTextView oGborder = form.findViewById(R.id.dlg_select_produkt_option_groups_name);
		
		oGborder.setAdapter(searchAdapter);
		oGborder.addTextChangedListener(searchTextWatcher);

		alert.setView(form);
		
		alert.setPositiveButton(R.string.ok, new DialogButtonHandler(this, oGborder, 3));
		alert.setNegativeButton(R.string.cancel, null);
		
		AlertDialog goDlg = alert.create();
		goDlg.show();
	} break;
	
	case R.id.dlg_tab_menu_options_swipe_delete:
		// The page index doubles as the row position in the groups cursor, so tab order must match
		// cursor order. Column 0 is the group id and column 1 its name; with no groups,
		// moveToPosition fails and no dialog appears.
		tabStrip.performClick(); int currentPage = viewPager.getCurrentItem();

		Cursor cursor = pagerAdapter.getCursor();
		if (cursor.moveToPosition(currentPage)) {
			final long currentGroupId = cursor.getLong(0);
			String currentGroupName = cursor.getString(1);

			AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(), R.style.AlertDialogCustomDone);
			alert.setTitle(R.string.dlg_headline_delete_option_group);
			alert.setMessage(currentGroupName + ": " + getResources().getText(R.string.dlg_message_delete_option_group));

			alert.setPositiveButton(R.string.ok, new DeleteGroupClickListener(this, currentGroupId));
			alert.setNegativeButton(R.string.cancel, null);

			AlertDialog goDlg = alert.create();
			goDlg.show();
		}
	break;
	
	case R.id.dlg_tab_menu_options_show_options: {
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(), R.style.AlertDialogCustomDone);
		alert.setTitle(R.string.dlg_headline_main_options);
		alert.setMessage(R.string.dlg_message_main_options_descripton);
		
		alert.setPositiveButton(R.string.yes, new DialogClickListener2(this, 10));
		alert.setNegativeButton(R.string.no, new DismissClickListener(0));
		
		AlertDialog settingsDlg = alert.create();
		settingsDlg.show();
	} break;
	
	// cancel() rather than dismiss(), so onCancel's cleanup runs.
	case R.id.dlg_tab_menu_options_dialog_done: getDialog().cancel(); break;
	case R.id.dlg_tab_menu_options_link_button_select:
	case R.id.dlg_tab_menu_options_set_mpo_option_button: {
		// Both buttons open the same list; OptionsConfirmClickListener gets the button id to tell
		// them apart, and -1 starts with nothing checked.
		selectedChoiceId = 0;
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(), R.style.AlertDialogCustomDone);
		
		alert.setTitle(R.string.dlg_headline_menu_select);
		alert.setSingleChoiceItems(singleChoiceAdapter, -1, new DismissClickListener(1));
				
		alert.setPositiveButton(R.string.yes, new OptionsConfirmClickListener(this, v.getId()));
		alert.setNegativeButton(R.string.no, new DismissClickListener(2));
		
		AlertDialog spinnerDlg = alert.create();
		ListView dlgListView = spinnerDlg.getListView();		
		// SimpleCursorAdapter takes the row id from the cursor's _id column.
		dlgListView.setOnItemClickListener((parent, view, position, id) -> selectedChoiceId = id);
		
		spinnerDlg.show();
		
		// The list is filled only after show(), so it can look empty until loader -102 delivers.
		Bundle optionBundle = new Bundle();
		optionBundle.putLong("master_produkt_optionen_id", masterOptions.mpoId);
		
		initOrRestartLoader(-102, optionBundle);
	} break;
	}
}

/**
 * initLoader keeps an existing loader's old arguments, so a live loader is restarted to pick up
 * the new bundle. A missing or reset loader is created instead. The manager belongs to the
 * activity, so these ids share its namespace.
 */
public void initOrRestartLoader(int loaderId, Bundle bundle) {
	Loader<Cursor> loaderRtn = getActivity().getSupportLoaderManager().getLoader(loaderId);
	if (loaderRtn != null && !loaderRtn.isReset()) {
		AppLog.log(LOG_TAG, "restart Loader, loaderId: " + loaderId);
		getActivity().getSupportLoaderManager().restartLoader(loaderId, bundle, this);
	} else {
		AppLog.log(LOG_TAG, "init Loader, loaderId: " + loaderId);
		getActivity().getSupportLoaderManager().initLoader(loaderId, bundle, this);
	}

}

@Override
public void onStart() {
	AppLog.log(LOG_TAG, "onStart()");
	super.onStart();
	Dialog dialog = getDialog();
	// Only portrait screens of size large or value 4 get a fixed height. For example, a large
	// screen 1920 px tall gives (int)(1920 * 0.85) = 1632 px. Landscape and other sizes leave
	// dialogHeight at 0 and the window unchanged.
	double DIALOG_HEIGHT = 0.85;
	Configuration config = getResources().getConfiguration();
	DisplayMetrics metrics = new DisplayMetrics(); getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
	int screenSize = config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
	boolean isPortrait = config.orientation == Configuration.ORIENTATION_PORTRAIT;
	int dialogHeight = 0;
	if (isPortrait) {
		switch(screenSize) {
		case Configuration.SCREENLAYOUT_SIZE_LARGE: 
			dialogHeight = (int) (metrics.heightPixels * DIALOG_HEIGHT);
		break;
		case 4: dialogHeight = (int) (metrics.heightPixels * 0.65); break;
		}
	}
	if (dialogHeight != 0) {	    
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();			
		// copyFrom keeps the current attributes so only the height changes.
		layoutParams.copyFrom(dialog.getWindow().getAttributes());
		layoutParams.height = dialogHeight; 
		dialog.getWindow().setAttributes(layoutParams);
    }
}

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	AppLog.log(LOG_TAG, "onCreateView()");
	dbAdmin = DatenbankzugriffLokalAdmin.getInstance(getActivity().getApplicationContext());

	View view = null;
	// A missing produkt_id reads as 0 and takes the error path below; the key names must match the
	// caller's.
	produktId = getArguments().getLong("produkt_id");
	String produktName = getArguments().getString("produkt_name");
	produktPrice = getArguments().getFloat("product_price");

	// Needs the fragment to be shown as a dialog, or getDialog() returns null.
	Dialog dlg = getDialog();
	dlg.setCancelable(true);
	dlg.setTitle(produktName + " (" + PreisRunden.PRunden(produktPrice) + ")");
	if (produktId < 1) {
		ToastHelper.makeText(getActivity(), getResources().getString(R.string.toast_message_error_product_id), Toast.LENGTH_SHORT).show();
		dlg.dismiss();
		view = super.onCreateView(inflater, container, savedInstanceState);
	} else {
		// A null result closes the dialog without building any tabs.
		masterOptions = dbAdmin.getCreateMasterProduktOptionen(produktId);
		if (masterOptions == null) {
			dlg.dismiss();
			view = super.onCreateView(inflater, container, savedInstanceState);
		} else {
			view = inflater.inflate(R.layout.dlg_tab_dialog_menu_options, null);

			tabStrip = view.findViewById(R.id.dlg_tab_menu_options_tab_strip);
			viewPager = view.findViewById(R.id.dlg_tab_menu_options_tabpager);

			pagerAdapter = new GroupCursorAdapter(this, getActivity()
					.getApplicationContext(), getChildFragmentManager());
			viewPager.setAdapter(pagerAdapter);
			tabStrip.setViewPager(viewPager);

			// GroupNameConverter decides the text put into the field when a suggestion is picked.
			String[] from = new String[] { "pog_name" }; int[] to = new int[] { android.R.id.text1 };
			searchAdapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_dropdown_item_1line, null, from, to, 0);
			searchAdapter.setFilterQueryProvider(new GroupFilterProvider(this));
			searchAdapter.setCursorToStringConverter(new GroupNameConverter());
			
			singleChoiceAdapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_single_choice, null, 
					new String[]{"p_name"}, new int[]{ android.R.id.text1}, 0);
			

			ImageButton imageButtonAdd = view.findViewById(R.id.dlg_tab_menu_options_add);
			ImageButton deleteButton = view.findViewById(R.id.dlg_tab_menu_options_swipe_delete);
			
			Button settingsButton = view.findViewById(R.id.dlg_tab_menu_options_show_options);
			Button doneButton = view.findViewById(R.id.dlg_tab_menu_options_dialog_done);
			
			choiceButton = view.findViewById(R.id.dlg_tab_menu_options_link_button_select);
			
			Button setMpoOptButton = view.findViewById(R.id.dlg_tab_menu_options_set_mpo_option_button);
			
			Bundle bundle = new Bundle(); bundle.putLong("master_produkt_optionen_id", masterOptions.mpoId);

			imageButtonAdd.setOnClickListener(this);
			deleteButton.setOnClickListener(this);
			doneButton.setOnClickListener(this);
			setMpoOptButton.setOnClickListener(this);
			settingsButton.setOnClickListener(this);
			choiceButton.setOnClickListener(this);
			
			tabStrip.setOnPageLongClickListener(new ItemClickBridge(this));

			// -100 fills the tabs; -101 takes no bundle and holds the product options for the tab
			// adapters.
			initOrRestartLoader(-100, bundle);
			initOrRestartLoader(-101, null);
		}		
	}
	return view;
}

@Override
public void onDestroyView() {
	AppLog.log(LOG_TAG, "onDestroyView()");
	// These loaders live in the activity's manager, so the three fixed ids are dropped with this
	// view; the next open creates them again.
	LoaderManager loaderManager = getActivity().getSupportLoaderManager();
	loaderManager.destroyLoader(-100);
	loaderManager.destroyLoader(-101);
	loaderManager.destroyLoader(-102);
	super.onDestroyView();
}

// -100: option groups, -102: menu selection, -101: product options, any other id: options of a group tab
@Override
public Loader onCreateLoader(int id, Bundle bundle) {
	Loader loader = null;
	AppLog.log(LOG_TAG, "onCreateLoader: " + id);

	// Groups use kind 0 and group tabs kind 2, both with the caller's bundle; -102 takes only the
	// bundle.
	if (id == -100) {
		loader = new OptionenCursorLoader(this, getActivity(), DatenbankzugriffLokalAdmin.CONTENT_URI_PRODUK_OPTIONEN_GRUPPE, bundle, 0);
	} else if (id == -102) {
		loader = new OptionenCursorLoader(this, getActivity(), bundle);
	} else if (id == -101) {
		loader = new FragmentCursorLoader2(this, getActivity());
	} else {
		loader = new OptionenCursorLoader(this, getActivity(), DatenbankzugriffLokalAdmin.CONTENT_URI_PRODUKT_OPTIONEN, bundle, 2);
	}
	return loader;
}

@SuppressWarnings("rawtypes")
@Override
public void onLoadFinished(Loader loader, Object data) {
	Cursor cursor = (Cursor) data;
	int id = loader.getId();
	
	AppLog.log(LOG_TAG, "onLoadFinished: " + id);
	// A reload that adds groups jumps to cntAfter, which ViewPager clamps to the last tab; for
	// example, 2 groups becoming 3 shows index 2. Fewer groups return to tab 0, and an equal count
	// keeps the current tab.
	if (id == -100) {
		Cursor curBefore = pagerAdapter.getCursor();
		int cntBefore = 0;
		if (curBefore != null) {
			cntBefore = curBefore.getCount();				
		}
		int cntAfter = cursor.getCount();

		pagerAdapter.swapCursor(cursor);
		tabStrip.notifyDataSetChanged();

		AppLog.log(LOG_TAG, "onLoadFinished: " + id + " countBefore: " + cntBefore + " countAfter " + cntAfter);	
		
		if (cntBefore < cntAfter)
			viewPager.setCurrentItem(cntAfter);
		else if (cntBefore > cntAfter)
			viewPager.setCurrentItem(0);

		pagerAdapter.notifyDataSetChanged();
	} else if (id == -102){
		singleChoiceAdapter.swapCursor(cursor);
	} else if (id == -101){
		produktOptionenCursor = cursor;
	} else {
		// The activity maps the id to a fragment tag. If that tab exists, it gets the new cursor
		// plus produktOptionenCursor as it is now, which is null if -101 has not delivered yet.
		String tabFragment = ((MyFragmentActivity)getActivity()).getTabFragment(id);
		OptionGroupFragment listFragment = (OptionGroupFragment) getChildFragmentManager().findFragmentByTag(tabFragment);
		if (listFragment != null) {
			AppLog.log("MenuProduktOptionenDlgListFragment", "swapCursor()");
			listFragment.adapter.swapCursor(cursor);
			AppLog.log("MenuProduktOptionenDlgListFragment", "swapProduktOptionenCursor()");
			listFragment.adapter.swapProduktOptionenCursor(produktOptionenCursor);
		}
	}
}

@Override
public void onLoaderReset(Loader loader) {
	try {
		int id = loader.getId();
		AppLog.log(LOG_TAG, "onLoaderReset: " + id);
		if (id == -100)
			pagerAdapter.swapCursor(null);
		else if (id == -102)
			singleChoiceAdapter.swapCursor(null);
		else if (id == -101) {
			// No adapter owns this cursor, so it is closed here; the others are only detached.
			if (produktOptionenCursor != null) {
				produktOptionenCursor.close();
				produktOptionenCursor = null;
			}
		}
		else {
			String tabFragment = ((MyFragmentActivity)getActivity()).getTabFragment(id);
			OptionGroupFragment listFragment = (OptionGroupFragment) getChildFragmentManager().findFragmentByTag(tabFragment);
			if (listFragment != null) {
				AppLog.log("MenuProduktOptionenDlgListFragment", "swapCursor()");
				listFragment.adapter.swapCursor(null);
				AppLog.log("MenuProduktOptionenDlgListFragment", "swapProduktOptionenCursor()");
				listFragment.adapter.swapProduktOptionenCursor(null);
			}
		}
	} catch (Exception e) {}
}
}
