/*
 * Shows the closed receipts and bons of either the live data or an archived database file in two
 * checkable expandable lists, and acts on the checked groups: reprint, summary print, voucher
 * refund, reopen/refund and booking onto a debitor transaction. Loader 700 fills the receipt
 * adapter and loader 701 the bon adapter. reloadDatabase chooses the data source from the
 * navigation index and restarts both loaders. Menu actions walk each adapter's cursor by group
 * position and read fixed column indexes, so those indexes must follow the loader queries. A
 * reopen with one provider payment opens the payment dialog first, and the close_payment broadcast
 * it triggers later runs refundSelected; other reopens call refundSelected at once.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;
import androidx.collection.LongSparseArray;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.ipc.BroadcastListener;
import app.ipc.IpcHub;
import app.dialogs.DialogTask;
import app.dialogs.ItemSelectionListener;
import app.dialogs.PrintDialogFragment;
import app.dexloader.ChildBindListener;
import app.log.AppLog;
import app.logout.UserSession;
import app.toast.ToastHelper;

import com.velralor.pos.R;
import com.velralor.pos.application.orderup;
import com.velralor.pos.common.CDBNameInfo;
import com.velralor.pos.common.CDebitorBezahlart;
import com.velralor.pos.common.CGutscheinInfo;
import com.velralor.pos.common.CRefund;
import com.velralor.pos.common.ConfigFile;
import com.velralor.pos.common.History;
import com.velralor.pos.common.HistorySubElement;
import com.velralor.pos.common.KeyboardHelper;
import com.velralor.pos.common.SQLiteDatabaseInfo;
import com.velralor.pos.common.VariantHelper;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.einstellungen.KellnerEinstellungen;
import com.velralor.pos.guihelper.MyCursorTreeAdapter;
import com.velralor.pos.guihelper.MyFragmentActivity;
import com.velralor.pos.guihelper.MySimpleCursorTreeAdapterCheckBox;
import com.velralor.pos.ipc.ClosePaymentData;
import com.velralor.pos.ipc.ClosePaymentDlgData;
import com.velralor.pos.ipc.POSService;
import com.velralor.shareddb.printer.PrintData;
import com.velralor.shareddb.support.ServiceSupporter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Serves as loader callback for ids 700 and 701, as query listener for the search action view
 * (submit starts LoadDatabasesTask), and as broadcast listener for the close_payment action
 * registered in onAttach.
 */
public class ReceiptsFragment extends Fragment implements LoaderManager.LoaderCallbacks, SearchView.OnQueryTextListener,
		SearchView.OnCloseListener, BroadcastListener {

	/**
	 * Static, so a running task outlives a recreated fragment; onCreateOptionsMenu hands an
	 * existing task to the new instance by setting its host instead of starting a second one.
	 */
	public static DialogTask dialogTask;

	/**
	 * The column, view id, flag, text and checkable arrays are handed together to
	 * ReceiptTreeAdapter, one entry per displayed field; each compact variant is its full list
	 * with the second entry (table number, "ziel") removed and is chosen for device type 2.
	 */
	public static final String[] receiptColumns = { "_id", "ziel", "r_zeit", "preis", "debName", "debStatus", "bezahlart", "tip", "change", "info" };
	public static final String [] receiptColumnsCompact = {
		"_id", "r_zeit", "preis", "debName", "debStatus", "bezahlart", "tip", "change", "info" };
	public static final int [] receiptIds = {
		R.id.textViewCheckBoxBonNr, R.id.textViewCheckBoxTableNum, R.id.textViewCheckBoxBonTime, R.id.textViewCheckBoxTotal, R.id.textViewCheckBoxDebitor, R.id.textViewCheckBoxStatus, R.id.textViewCheckBoxPayType, R.id.textViewCheckBoxTip, R.id.textViewCheckBoxChange, R.id.textViewCheckBoxRefundFlag, R.id.textViewCheckBoxInfo };
	public static final int [] receiptIdsCompact = {
		R.id.textViewCheckBoxBonNr, R.id.textViewCheckBoxBonTime, R.id.textViewCheckBoxTotal, R.id.textViewCheckBoxDebitor, R.id.textViewCheckBoxStatus, R.id.textViewCheckBoxPayType, R.id.textViewCheckBoxTip, R.id.textViewCheckBoxChange, R.id.textViewCheckBoxRefundFlag, R.id.textViewCheckBoxInfo };
	/**
	 * Flag values are passed through to the adapter per field; removing index 1 from
	 * {0,0,2,1,0,0,0,1,1,0,0} gives exactly the compact list {0,2,1,0,0,0,1,1,0,0}.
	 */
	public static final int [] receiptFlags = { 0, 0, 2, 1, 0, 0, 0, 1, 1, 0, 0 };
	public static final int [] receiptFlagsCompact = { 0, 2, 1, 0, 0, 0, 1, 1, 0, 0 };
	/**
	 * The only non-null entries are prefixes at the positions of the tip and change columns (index
	 * 7 and 8 in the full layout, 6 and 7 in the compact one), so the adapter shows for example
	 * "T: " before the tip value.
	 */
	public static final String [] receiptTexts = {
		null, null, null, null, null, null, null, "T: ", "W: ", null };
	public static final String [] receiptTextsCompact = {
		null, null, null, null, null, null, "T: ", "W: ", null };
	/**
	 * Single row of background resources given to the receipt adapter; the first entry is a color
	 * value, the rest are drawable ids.
	 */
	public static final int [] [] groupBackgrounds = { { 
		android.graphics.Color.WHITE, R.drawable.shape_drawable_header_table, R.drawable.shape_drawable_header_table } };

	/**
	 * Labels, view ids and flags of the child header row; all three arrays go to the adapter
	 * together and must keep the same order.
	 */
	public static final String [] groupHeaders = { "Anzahl", "Produkt", "Preis" };
	public static final int [] groupHeaderIds = { R.id.header_bon_amount, R.id.header_bon_product, R.id.header_bon_price };
	public static final int [] groupHeaderFlags = { 0, 0, 1 };
	/**
	 * Marks per field whether the adapter treats it as checkable; the compact list again drops the
	 * entry at index 1.
	 */
	public static final boolean [] receiptCheckable = { true, true, false, false, true, false, true, false, false, true, false };
	public static final boolean [] receiptCheckableCompact = { true, false, false, true, false, true, false, false, true, false };

	/**
	 * Bon arrays mirror the receipt arrays but read the bon time column b_zeit and bind to the
	 * views with the suffix 2 in the bon layouts.
	 */
	public static final String [] bonColumns = { "_id", "ziel", "b_zeit", "preis", "debName", "debStatus", "bezahlart", "tip", "change", "info" };
	public static final String [] bonColumnsCompact = { "_id", "b_zeit", "preis", "debName", "debStatus", "bezahlart", "tip", "change", "info" };
	public static final int [] bonIds = {
		R.id.textViewCheckBoxBonNr2, R.id.textViewCheckBoxTableNum2, R.id.textViewCheckBoxBonTime2, R.id.textViewCheckBoxTotal2, R.id.textViewCheckBoxDebitor2, R.id.textViewCheckBoxStatus2, R.id.textViewCheckBoxPayType2, R.id.textViewCheckBoxTip2, R.id.textViewCheckBoxChange2, R.id.textViewCheckBoxRefundFlag2, R.id.textViewCheckBoxInfo2 };
	public static final int [] bonIdsCompact = {
		R.id.textViewCheckBoxBonNr2, R.id.textViewCheckBoxBonTime2, R.id.textViewCheckBoxTotal2, R.id.textViewCheckBoxDebitor2, R.id.textViewCheckBoxStatus2, R.id.textViewCheckBoxPayType2, R.id.textViewCheckBoxTip2, R.id.textViewCheckBoxChange2, R.id.textViewCheckBoxRefundFlag2, R.id.textViewCheckBoxInfo2 };
	public static final int [] bonFlags = { 0, 0, 2, 1, 0, 0, 0, 1, 1, 0, 0 };
	public static final int [] bonFlagsCompact = { 0, 2, 1, 0, 0, 0, 1, 1, 0, 0 };
	
	public static final String [] bonTexts = { null, null, null, null, null, null, null, "T: ", "W: ", null };
	public static final String [] bonTextsCompact = { null, null, null, null, null, null, "T: ", "W: ", null };
	/**
	 * The bon background row has more drawables than the receipt row, so the bon adapter can pick
	 * among more group styles.
	 */
	public static final int [] [] bonGroupBackgrounds = { { 
		android.graphics.Color.WHITE, R.drawable.coin_unpaid_icon_klein, R.drawable.shape_drawable_header_table, R.drawable.shape_drawable_header_refunds, R.drawable.shape_drawable_header_cancel_bon } };

	/**
	 * Header for bon children; the middle column shows the receipt number instead of an amount.
	 */
	public static final String [] bonGroupHeaders = { "Produkt", "RechnungsNr", "Preis" };
	public static final int [] bonGroupHeaderIds = { R.id.header_rechnung_product, R.id.header_rechnung_id, R.id.header_rechnung_price };
	public static final int [] bonGroupHeaderFlags = { 0, 0, 1 };
	
	public static final boolean [] bonCheckable = { true, true, false, false, true, false, true, false, false, true, false };
	public static final boolean [] bonCheckableCompact = { true, false, false, true, false, true, false, false, true, false };

	public TextView receiptEmptyText;
	public RelativeLayout bonsContainer;
	public ProgressBar bonsProgress;
	public TextView bonsEmptyText;
	/**
	 * Databases opened for a search, keyed by the database key stored in each result row (bon
	 * column 11, receipt column 8). While it is non-null, refunds and reopens are refused;
	 * onDestroyView closes each entry.
	 */
	public LongSparseArray<SQLiteDatabaseInfo> openDatabases; 
	/**
	 * Resolved in onCreateView from table_text_gray and table_text_red.
	 */
	public int colorNormal;
	public int colorHighlight;
	public boolean showOwnOrdersOnly;
	public MenuItem reprintMenuItem;
	public Spinner navigationSpinner;
	/**
	 * Stays 0 when the user holds u_per_zwischenstand; otherwise it takes restrictArchiveCnt, and
	 * any value above 0 hides the archive spinner and the search item.
	 */
	public int archiveLimit;
	/**
	 * True only when the archive spinner was wired in onCreateView; onCreateOptionsMenu then
	 * starts or resumes dialogTask to fill the database list.
	 */
	public boolean navigationReady;
	public MyFragmentActivity activity;
	/**
	 * Kept so callbacks and helpers can reach this fragment, for example as the LoaderCallbacks
	 * argument in reloadDatabase.
	 */
	public ReceiptsFragment fragmentInstance;
	public Datenbankzugriff database;
	// Cursors to store the information about grouping and its children
	public ReceiptTreeAdapter receiptAdapter;
	public ReceiptTreeAdapter bonAdapter;
	public MenuItem expandMenuItem;
	public PrintDialogFragment printDialog;
	/**
	 * Archive descriptors of type CDBNameInfo. Spinner entry n with n of 1 or more stands for
	 * element n-1; entry 0 always stands for the live data.
	 */
	public ArrayList dbNameInfos;
	public ArrayAdapter navigationAdapter;
	/**
	 * Date of the archive currently open; null while live data is shown.
	 */
	public Date dbDate;
	/**
	 * Current state of the expand-all toggle; reset to false whenever the options menu is created.
	 */
	public boolean expanded;
	public ExpandableListView receiptList;
	public ExpandableListView bonList;
	public boolean smallScreen;
	public SearchView searchView;
	/**
	 * Non-null while a search result is listed. Loaders then use the local URI, and rows whose
	 * database key is above 0 are resolved through openDatabases.
	 */
	public String dbPathFilter;
	public RelativeLayout receiptContainer;
	public ProgressBar receiptProgress;
	/**
	 * Index into the navigation spinner; 0 means live data. It is saved and restored across
	 * recreation.
	 */
	public int selectedNavigationItem = 0;
	/**
	 * Read-only archive database opened by reloadDatabase, together with its path in
	 * currentDbPath; both are null for live data.
	 */
	public SQLiteDatabase currentDatabase = null;
	public String currentDbPath = null;
	public View rootView = null;
	/**
	 * Set by refundSelected while refund transactions run. Menu actions answer msg_db_busy as long
	 * as it is true. refundSelected clears it only when it started no transaction.
	 */
	public volatile boolean loadingInProgress = false;
	public boolean compactLayout = false;
	public boolean showBonsSection = false;
	/**
	 * Installed as the static callback and dismissListener of PrintDialogFragment in onCreateView
	 * and reset to null in onDestroyView.
	 */
	public final PaymentDialogListener printFinishedListener = new PaymentDialogListener(this);
	public final GroupCheckBoxListener printErrorListener = new GroupCheckBoxListener(this);

	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		AppLog.debug("RechnungenFragment", "onCreate");
		// The host must be a MyFragmentActivity; the cast fails otherwise. The own-orders flag is
		// read from the launching intent's extras and stays false when there are none.
		activity = (MyFragmentActivity)getActivity();
		Bundle extras = activity.getIntent().getExtras();
		if(extras != null)
			showOwnOrdersOnly = extras.getBoolean("rechnungen_meine_bestellungen");

		fragmentInstance = this;
		// Needed so that onCreateOptionsMenu runs, which wires the search view and the archive
		// list task.
		setHasOptionsMenu(true);
	}

	@Override
	public void onAttach(Context activity) {
		AppLog.debug("RechnungenFragment", "onAttach()");
		Context applicationContext = activity.getApplicationContext();
		// Registered with the application context under the close_payment action; onDetach
		// unregisters the same action, so the two must stay paired.
		IpcHub.manager.register(applicationContext,
				"com.velralor.pos.ipc.close_payment",
				this);
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		AppLog.debug("RechnungenFragment", "onDetach()");
		// getActivity is still valid here because super.onDetach runs afterwards.
		Context applicationContext = getActivity().getApplicationContext();
		IpcHub.manager.unregister(applicationContext,
				"com.velralor.pos.ipc.close_payment");
		super.onDetach();
	}

	@Override
	public void onReceiveBroadcast(String intentAction,Bundle bundle){
		// Only close_payment is handled. A refund is triggered only when the payment dialog
		// reports success and carries ClosePaymentData. The refund is posted to the UI thread
		// because it works on the adapters and their cursors.
		Context context = getActivity().getApplicationContext();
		Bundle extras = new Bundle();
		if ("com.velralor.pos.ipc.close_payment".equals(intentAction)){
			AppLog.debug("RechnungenFragment","CLOSE_PAYMENT");
			boolean successfull = bundle.getBoolean("close_payment_arg_successfull");
			ClosePaymentData closePaymentData = (ClosePaymentData) bundle.getParcelable("close_payment_arg_data");
			if(successfull && closePaymentData != null){
				// Finish the refund once the payment dialog was closed successfully
				getActivity().runOnUiThread(() -> refundSelected(closePaymentData.providerData));
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup  container, Bundle savedInstanceState) {

		AppLog.debug("RechnungenFragment", "onCreateView");
		// Small and normal screen size classes count as small screens; large and xlarge do not.
		int screenLayout = activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		if(screenLayout == Configuration.SCREENLAYOUT_SIZE_SMALL || screenLayout == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			smallScreen = true;
		} else { 
			smallScreen = false;
		}

		View view = inflater.inflate(R.layout.fragment_rechnungen, container, false);

		receiptList = (ExpandableListView)view.findViewById(R.id.receipts_list);
		bonList = (ExpandableListView)view.findViewById(R.id.bons_list);
		receiptContainer = (RelativeLayout)view.findViewById(R.id.receipts_container);
		receiptProgress = (ProgressBar)view.findViewById(R.id.receipts_progress);
		receiptEmptyText = (TextView)view.findViewById(R.id.receipts_empty_details);
		bonsContainer = (RelativeLayout)view.findViewById(R.id.bons_container);
		bonsProgress = (ProgressBar)view.findViewById(R.id.bons_progress);
		bonsEmptyText = (TextView)view.findViewById(R.id.bons_empty_details);
		database = Datenbankzugriff.getInstance(activity.getApplicationContext());
		ServiceSupporter.getinstance(activity.getApplicationContext()).isServer();
		ConfigFile conf = ConfigFile.getInstance(activity.getApplicationContext());
		UserSession session = UserSession.getInstance(activity.getApplicationContext());

		// Device type 2 selects the compact layouts, which have no table-number field.
		if (session.getDeviceType() == 2){
			compactLayout = true;
		}

		// The bon section is shown when any of three conditions holds. Example: database flag
		// enabled, configEnableBon false, no debitor or hotel mode gives false, so the header
		// stays hidden and loader 701 is never started or destroyed.
		boolean enableBon = !Datenbankzugriff.isRKSVEnabledDB();
		enableBon |= conf.getBooleanValue("configEnableBon");
		enableBon |= database.isDebitorOrHotel();

		showBonsSection = enableBon;

		if(enableBon == true) {
			View viewHeader = view.findViewById(R.id.bons_header);
			viewHeader.setVisibility(View.VISIBLE);
		}

		// Without the right to see older receipts the archive count is limited
		archiveLimit = 0;
		if(!UserSession.hasPermission(session.userId, "u_per_zwischenstand"))
			archiveLimit = conf.getIntValue("restrictArchiveCnt");

		colorNormal = getResources().getColor(R.color.table_text_gray);
		colorHighlight = getResources().getColor(R.color.table_text_red);


		// Receipts and bons share one adapter class; the layout and field arrays follow
		// compactLayout, and the trailing 0 or 1 tells the two adapter instances apart.
		receiptAdapter = new ReceiptTreeAdapter(this, activity, compactLayout ? R.layout.list_item_rechnungen_checkbox_compact : R.layout.list_item_rechnungen_checkbox,
				compactLayout ? receiptColumnsCompact : receiptColumns,
				compactLayout ? receiptIdsCompact : receiptIds,
				compactLayout ? receiptFlagsCompact : receiptFlags,		
				groupHeaders, groupHeaderIds, groupHeaderFlags, groupBackgrounds, compactLayout ? receiptCheckableCompact : receiptCheckable, compactLayout ? receiptTextsCompact : receiptTexts, 0);	

		// The two adapters use different listener roles: receipts take ReceiptGroupListener for
		// the checkbox and PaymentDialogListener for group binding, bons take
		// GroupCheckBoxListener and ReceiptGroupListener, and only bons get a child bind listener.
		receiptAdapter.setonGroupCheckBoxClickListener(new ReceiptGroupListener(this));
		receiptAdapter.setonGroupBindListener(new PaymentDialogListener(this));
		bonAdapter = new ReceiptTreeAdapter(this, activity, compactLayout ? R.layout.list_item_bons_checkbox_compact : R.layout.list_item_bons_checkbox_full,
				compactLayout ? bonColumnsCompact : bonColumns,
				compactLayout ? bonIdsCompact : bonIds,
				compactLayout ? bonFlagsCompact : bonFlags,		
				bonGroupHeaders, bonGroupHeaderIds, bonGroupHeaderFlags, bonGroupBackgrounds, compactLayout ? bonCheckableCompact : bonCheckable, compactLayout ? bonTextsCompact : bonTexts, 1);
		bonAdapter.setonGroupCheckBoxClickListener(new GroupCheckBoxListener(this));
		bonAdapter.setonGroupBindListener(new ReceiptGroupListener(this));
		bonAdapter.setonChildBindListener(new ChildBindListener());
		receiptList.setAdapter(receiptAdapter);
		bonList.setAdapter(bonAdapter);

		// Checked groups are restored from Java-serialized Hashtable<Long,Integer> bytes written
		// by onSaveInstanceState under the same keys. Any failure is swallowed and the adapter
		// keeps its own map.
		if(savedInstanceState != null) {
			if(savedInstanceState.containsKey("GROUP_RECHNUNGEN_CHECKBOX_STATUS")) {	
				try {
					byte [] b = savedInstanceState.getByteArray("GROUP_RECHNUNGEN_CHECKBOX_STATUS");
					ByteArrayInputStream bais = new ByteArrayInputStream(b);
					ObjectInputStream ois = new ObjectInputStream(bais);
					Object o = ois.readObject();
					receiptAdapter.mCheckedGroups = (Hashtable<Long,Integer>)(o);
				} catch(Exception e) {}
			}
			if(savedInstanceState.containsKey("GROUP_BONS_CHECKBOX_STATUS")) {	
				try {
					byte [] b = savedInstanceState.getByteArray("GROUP_BONS_CHECKBOX_STATUS");
					ByteArrayInputStream bais = new ByteArrayInputStream(b);
					ObjectInputStream ois = new ObjectInputStream(bais);
					Object o = ois.readObject();
					bonAdapter.mCheckedGroups = (Hashtable<Long,Integer>)(o);
				} catch(Exception e) {}
			}

			if(savedInstanceState.containsKey("STATE_SELECTED_NAVIGATION_ITEM")) {
				selectedNavigationItem = savedInstanceState.getInt("STATE_SELECTED_NAVIGATION_ITEM");
			}
		}

		// The dialog offers a printer choice only when more than one printer is known. The static
		// callbacks point at the newest fragment, and summaryMode is reset so an earlier summary
		// setting does not carry over.
		printDialog = PrintDialogFragment.newInstance(Datenbankzugriff.printerCount > 1, true);
		PrintDialogFragment.callback = printFinishedListener;
		PrintDialogFragment.dismissListener = printErrorListener;
		PrintDialogFragment.summaryMode = false;

		// The dark spinner theme is applied through a ContextThemeWrapper so the list matches the
		// action bar.
		navigationAdapter = new ArrayAdapter<String>(new ContextThemeWrapper(getActivity(), R.style.AppTheme_Dark_Spinner), android.R.layout.simple_spinner_item, android.R.id.text1);
		navigationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// The spinner lives in the activity layout and may be missing. When it exists and archives
		// are not restricted, selecting an item drives reloading, and the list is filled later by
		// the dialog task.
		navigationSpinner = (Spinner)activity.findViewById(R.id.navigation_spinner);

		if(navigationSpinner != null && archiveLimit == 0) {
			navigationSpinner.setAdapter(navigationAdapter);
			navigationSpinner.setBackgroundResource(R.drawable.shape_drawable_spinner_navigation_light);
			navigationSpinner.setOnItemSelectedListener(new ItemSelectionListener(this, 2));

			navigationReady = true;
		} else {
			// Without a usable spinner the live data is loaded right away, because no archive can
			// be chosen.
			selectedNavigationItem = 0;

			reloadDatabase();
			// Don't open the database list while view is created
			navigationReady = false;
		}

		return view;
	}

	@Override
	public void onDestroyView() {
		AppLog.debug("RechnungenFragment", "onDestroyView()");
		try {
			// Loader 701 is destroyed only when showBonsSection started it.
			activity.getSupportLoaderManager().destroyLoader(700);
			if(showBonsSection) {
				activity.getSupportLoaderManager().destroyLoader(701);
			}

			// The static callbacks are cleared so PrintDialogFragment no longer refers to this
			// destroyed fragment.
			if(printDialog != null) {
				PrintDialogFragment.dismissListener = null;
				PrintDialogFragment.callback = null;
				printDialog = null;
			}

			// Listeners are detached before the adapters are dropped so no callback reaches a
			// fragment without views.
			MySimpleCursorTreeAdapterCheckBox receipts = receiptAdapter;
			if(receipts != null) {
				receipts.setonGroupCheckBoxClickListener(null);
				receiptAdapter.setonGroupBindListener(null);
				receiptAdapter = null;
			}
			MySimpleCursorTreeAdapterCheckBox bons = bonAdapter;
			if(bons != null) {
				bons.setonGroupCheckBoxClickListener(null);
				bonAdapter.setonGroupBindListener(null);
				bonAdapter.setonChildBindListener(null);
				bonAdapter = null;
			}

			if(receiptList != null) {
				receiptList.setAdapter((ExpandableListAdapter) null);
				receiptList.setOnGroupClickListener(null);
				receiptList.setOnChildClickListener(null);
				receiptList = null;
			}
			if(bonList != null) {
				bonList.setAdapter((ExpandableListAdapter) null);
				bonList.setOnGroupClickListener(null);
				bonList.setOnChildClickListener(null);
				bonList = null;
			}

			navigationAdapter = null;
			rootView = null;
			reprintMenuItem = null;

			// Close all databases opened by a search
			if(openDatabases != null) {
				// Every search database is closed before the map is dropped, then the archive
				// database. All teardown shares one try block, so an exception skips the remaining
				// steps, is logged, and super.onDestroyView still runs.
				for(int i = 0; i < openDatabases.size(); i++) {
					long key = openDatabases.keyAt(i);
					openDatabases.get(key).mDb.close();
				}
				openDatabases = null;
			}
			if(currentDatabase != null) {
				currentDatabase.close();
				currentDatabase = null;
			}
		} catch(Exception ex) {
			AppLog.error("RechnungenFragment", ex);
		}
		super.onDestroyView();
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		Loader cursorLoader = null;

		String cat = "RechnungenFragment";
		try {
			AppLog.debug(cat, "onCreateLoader: " + String.valueOf(id));
			Uri loadUri = Datenbankzugriff.CONTENT_URI_LOKAL;

			if(currentDatabase != null || dbPathFilter != null)
				loadUri = Datenbankzugriff.CONTENT_URI_LOKAL;
			else
				loadUri = Datenbankzugriff.CONTENT_URI_ALLE_BESTELLUNGEN;

			switch(id) {
				case 700:
					cursorLoader = new OrderCursorLoader(this, activity, loadUri, 0);
					break;

				case 701:
					cursorLoader = new OrderCursorLoader(this, activity, loadUri, 1);
					break;
			}
		} catch(Exception ex){
			AppLog.error(cat, ex);
		}

		return cursorLoader;
	}	

	@Override
	public void onLoadFinished(Loader loader, Object d) {
		Cursor data = (Cursor)d;
		String cat = "RechnungenFragment";

		try {
			int id = loader.getId();
			AppLog.debug(cat, "onLoadFinished: " + String.valueOf(id));
			switch(id) {
				case 700:
					if(data != null && data.getCount() > 0) {
						receiptContainer.setVisibility(View.GONE);
					} else {
						receiptEmptyText.setText(R.string.no_receipts);
						receiptProgress.setVisibility(View.INVISIBLE);
					}
					receiptAdapter.changeCursor(data, false);
					break;

				case 701:
					if(data != null && data.getCount() > 0) {
						bonsContainer.setVisibility(View.GONE);
					} else {
						bonsEmptyText.setText(R.string.no_bons);
						bonsProgress.setVisibility(View.INVISIBLE);

					}
					bonAdapter.changeCursor(data, false);
					break;
			}
		}catch(Exception ex){
			AppLog.error(cat, ex);
		}
	}

	@Override
	public void onLoaderReset(Loader loader) {
		String cat = "RechnungenFragment";

		try {
			int id = loader.getId();
			AppLog.debug(cat, "onLoadFinished: " + String.valueOf(id));
			switch(id) {
				case 700:
					MyCursorTreeAdapter receipts = receiptAdapter;
					if(receipts != null)
						receipts.changeCursor(null);
					break;

				case 701:
					MyCursorTreeAdapter bons = bonAdapter;
					if(bons != null)
						bons.changeCursor(null);
					break;
			}
		}catch(Exception ex){
			AppLog.error(cat, ex);
		}
	}



	@Override
	public void onSaveInstanceState(Bundle outState) {
		try {

			ByteArrayOutputStream receiptsBaos = new ByteArrayOutputStream();
			ObjectOutputStream ous = new ObjectOutputStream(receiptsBaos);
			ous.writeObject(receiptAdapter.mCheckedGroups);
			ous.flush();
			ous.close();
			outState.putByteArray("GROUP_RECHNUNGEN_CHECKBOX_STATUS",receiptsBaos.toByteArray());

			ByteArrayOutputStream bonsBaos = new ByteArrayOutputStream();
			ous = new ObjectOutputStream(bonsBaos);
			ous.writeObject(bonAdapter.mCheckedGroups);
			ous.flush();
			ous.close();

			outState.putByteArray("GROUP_BONS_CHECKBOX_STATUS",bonsBaos.toByteArray());

			outState.putInt("STATE_SELECTED_NAVIGATION_ITEM", selectedNavigationItem);
		} catch (Exception e) {
			outState = null;
		}

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_rechnungen, menu);

		AppLog.debug("RechnungenFragment", "onCreateOptionsMenu");
		// Lets overflow entries show their icons.
		if(menu instanceof MenuBuilder) {
			((MenuBuilder) menu).setOptionalIconsVisible(true);
		}

		expandMenuItem = menu.findItem(R.id.rechnungen_action_expand_all);
		menu.findItem(R.id.rechnungen_refund_pay);
		final MenuItem mMenuItemReOpenReceipt = menu.findItem(R.id.rechnungen_reopen_receipt);
		expanded = false;

		// Reopening is offered only on a device of type 0 (the server gets its row at the pairing).
		if(UserSession.getInstance(getActivity().getApplicationContext()).getDeviceType() == 0) {
			mMenuItemReOpenReceipt.setVisible(true);
		} else {
			mMenuItemReOpenReceipt.setVisible(false);
		}

		reprintMenuItem = menu.findItem(R.id.opt_RechnungenSearch);
		// The search item is hidden and disabled on a non-server device or when archives are
		// restricted; it is still used below as the host of the search view.
		if(ServiceSupporter.getinstance(getActivity().getApplicationContext()).isServer() == false || archiveLimit > 0) {
			reprintMenuItem.setVisible(false);
			reprintMenuItem.setEnabled(false);
		}

		// A new task is started only when none exists. An existing task from a previous fragment
		// is retargeted, and the spinner is rebuilt from this instance's dbNameInfos.
		if(navigationReady) {
			// Create our own background task or hand the running one over to this fragment
			if(dialogTask == null) {
				AppLog.debug("RechnungenFragment", "onCreateView() create new Task");
				DialogTask task = new DialogTask(this);
				dialogTask = task;
				task.host = this;
				task.execute();
			} else {
				AppLog.debug("RechnungenFragment", "onCreateView() resume old Task");
				dialogTask.host = this;

				reloadDatabaseList();
			}
		}

		// Implementation of the search view

		searchView = (SearchView)MenuItemCompat.getActionView(reprintMenuItem);
		// The flags let the search view collapse into the action bar; SearchCollapseListener2
		// reacts to expand and collapse.
		reprintMenuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS|MenuItem.SHOW_AS_ACTION_WITH_TEXT|MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

		MenuItemCompat.setOnActionExpandListener(reprintMenuItem, new SearchCollapseListener2(this));
		searchView.setOnQueryTextListener(this);

		try {
			// The search field is looked up by its id, and failures are ignored so the default
			// styling stays.
			int searchPlateId = R.id.search_src_text;
			EditText searchPlate = (EditText )searchView.findViewById(searchPlateId);
			searchPlate.setBackgroundResource(R.drawable.underline_edittext_blue);
		} catch(Exception ex) {}

		try {
			LinearLayout searchIconPlate = (LinearLayout)searchView.findViewById(R.id.search_edit_frame);
			searchIconPlate.setBackgroundResource(R.drawable.underline_edittext_blue);
		} catch(Exception ex) {}
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		final UserSession session = UserSession.getInstance(getActivity().getApplicationContext());

		AppLog.debug("RechnungenFragment", "onOptionsItemSelected(), Item Title: " + item.getTitle() + ", User: " + session.getUserName());

		if(id == R.id.reprint_receipt) {
			if(receiptAdapter.getGroupsCheckedSummary() || bonAdapter.getGroupsCheckedSummary()) {

				showPrintDialog(0, false, false);

			} else {
				ToastHelper.makeText(getActivity(), getResources().getString(R.string.msg_no_receipt_selected), Toast.LENGTH_SHORT).show();
			}

			return true;
		} else if(id == R.id.reprint_belegbuch_receipt) {
			if(receiptAdapter.getGroupsCheckedSummary() || bonAdapter.getGroupsCheckedSummary()) {

				showPrintDialog(0, false, true);

			} else {
				ToastHelper.makeText(getActivity(), getResources().getString(R.string.msg_no_receipt_selected), Toast.LENGTH_SHORT).show();
			}

			return true;
		} else if(id == R.id.summarize_receipt) {
			if(receiptAdapter.getGroupsCheckedSummary() || bonAdapter.getGroupsCheckedSummary()) {
				// Preselection in the summary dialog is allowed only when more than one bon is
				// checked, no search is active and allowSummarizeReceipt is set. Example: three
				// bons checked on live data with the setting on gives showPrintDialog(1, true,
				// false).
				if(bonAdapter.getGroupsCheckedCount() > 1) {
					if(dbPathFilter != null)
						showPrintDialog(1, false, false);
					else {
						ConfigFile conf = ConfigFile.getInstance(getActivity().getApplicationContext());
						boolean allowReceiptPresselect = conf.getBooleanValue("allowSummarizeReceipt");
						showPrintDialog(1, allowReceiptPresselect, false);
					}
				} else {
					showPrintDialog(1, false, false);
				}
			} else {
				ToastHelper.makeText(getActivity(), getResources().getString(R.string.msg_no_receipt_selected), Toast.LENGTH_SHORT).show();
			}
			return true;
		} else if(id == R.id.rechnungen_refund_pay){
			// A voucher refund is refused while loading, without u_per_gutschrift, while an
			// archive or search is shown, or while the activity holds mLockDB.
			if(receiptAdapter.getGroupsCheckedSummary() || bonAdapter.getGroupsCheckedSummary()) {
				if(loadingInProgress) {
					ToastHelper.makeText(activity, getResources().getString(R.string.msg_db_busy), Toast.LENGTH_SHORT).show();
				} else if(UserSession.hasPermission(session.userId, "u_per_gutschrift") == false) {
					ToastHelper.makeText(getActivity(), getResources().getString(R.string.msg_no_rights_apply_gutschein), Toast.LENGTH_SHORT).show();
				} else if(selectedNavigationItem == 0 && openDatabases == null) {
					// Open Gutschein Dialog for Payment
					if(!((MyFragmentActivity)getActivity()).mLockDB){
						showPrintDialog(2, false, false);
					}else{
						ToastHelper.makeText(activity, getResources().getString(R.string.msg_db_busy), Toast.LENGTH_SHORT).show();
					}
				} else {
					// Don't offer gutscheine if an old receipt was loaded
					ToastHelper.makeText(getActivity(), getResources().getString(R.string.msg_functionallity_not_available), Toast.LENGTH_SHORT).show();
				}
			} else {
				ToastHelper.makeText(getActivity(), getResources().getString(R.string.msg_no_receipt_selected), Toast.LENGTH_SHORT).show();
			}
		}else if(id == R.id.rechnungen_reopen_receipt) {
			if(receiptAdapter.getGroupsCheckedSummary() || bonAdapter.getGroupsCheckedSummary()) {
				if(UserSession.hasPermission(session.userId, "u_per_gutschrift") == false) {
					ToastHelper.makeText(getActivity(), getResources().getString(R.string.msg_no_rights_apply_gutschein), Toast.LENGTH_SHORT).show();
				} else if(selectedNavigationItem == 0 && openDatabases == null) {
					if(!((MyFragmentActivity)getActivity()).mLockDB){
						if(loadingInProgress){
							ToastHelper.makeText(getActivity(), getResources().getString(R.string.msg_db_busy), Toast.LENGTH_SHORT).show();
						}else{
							UserSession local = UserSession.getInstance(getActivity()); 
							if( local.userId == 0){
								ToastHelper.makeText(getActivity(), getResources().getString(R.string.msg_no_user_logged_in), Toast.LENGTH_SHORT).show();
							}else{
								// Nothing happens unless a reopen delete method is configured and
								// a negative discount id exists; both values above 0 are required.
								long rabattid = database.getNegativeRabatt();

								if(database.getReOpenDeleteMethod() > 0 && rabattid > 0)
								{
									int bezahlartInfoCount = 0;
									boolean connectedToExternalPaymentProvider = false;
									boolean creditCardPaid = false;
									int bezahlartInfoId = 0;
									long rabattidm = 0;
									long bezahlartId = 0;
									float gutscheinValue = 0.0f;
									float refundValue = 0.0f;
									float restrnaTip = 0.0f;
									String providerData = null;

									// Collects the payment facts of every checked receipt: column
									// 16 payment type id, 1 number, 3 amount, 17 tip, 11 and 12
									// hotel flags, 13 voucher id. Amount, tip, type and provider
									// data keep the values of the last provider-paid group.
									for(int i=0;i<receiptAdapter.getGroupCount();i++) {
										if(receiptAdapter.getGroupCheckStatus(i) == 1) {

											Cursor c = receiptAdapter.getCursor();
											c.moveToPosition(i);
											int ii = c.getInt(16);
											long bartypeid= (long)ii;
											int bartype = database.getBezahlartType(bartypeid);
											long  re_tmp_id = c.getLong(1);
											// Payment types above 100 are handled by a payment provider
											if(bartype > 100){
												refundValue = c.getFloat(3);
												restrnaTip = c.getFloat(17);
												providerData = database.getPaymentProviderDataRechnungen(re_tmp_id);
												// bezahlartInfoCount counts provider payments over
												// all checked groups in both lists; a voucher whose
												// own payment type is above 100 counts as well.
												bezahlartInfoCount++;
												bezahlartInfoId = bartype;
												bezahlartId = bartypeid;
												// Type 200 marks a card payment, which blocks
												// reopening later.
												if(bartype == 200)
													creditCardPaid = true;
											}

											boolean isHotelDirectInvoice1 = c.getInt(11) > 0;
											boolean isHotelGuestInvoiceStatus = c.getInt(12) > 0;
											if(isHotelDirectInvoice1 || isHotelGuestInvoiceStatus)
												connectedToExternalPaymentProvider = true;
											long gutscheinId = c.getLong(13);
											if(gutscheinId > 0) {
												providerData = database.getPaymentProviderDataRechnungen(re_tmp_id);
												CGutscheinInfo gutscheinInfo = database.getGutscheinInfo(gutscheinId);
												// Voucher values add up as the negated mDiff.
												// Example: two vouchers with mDiff -5.0 and -2.5
												// give gutscheinValue 7.5.
												gutscheinValue += gutscheinInfo.mDiff*-1;
												rabattidm = gutscheinInfo.mBezahlartId;
												if(database.getBezahlartType(rabattidm) > 100)
													bezahlartInfoCount++;
											}
										}
									}

									// Same scan for checked bons with the bon query's column
									// positions: 19 payment type id, 20 tip, 14 and 15 hotel
									// flags, 16 voucher id.
									for(int i=0;i<bonAdapter.getGroupCount();i++) {
										if(bonAdapter.getGroupCheckStatus(i) == 1) {
											Cursor c = bonAdapter.getCursor();
											c.moveToPosition(i);
											long bartypeid = (long)c.getInt(19);
											int bartype = database.getBezahlartType(bartypeid);
											long  re_tmp_id = c.getLong(1);

											if(bartype > 100)
											{
												refundValue = c.getFloat(3);
												restrnaTip = c.getFloat(20);
												providerData = database.getPaymentProviderDataBons(re_tmp_id);
												bezahlartInfoCount++;
												bezahlartInfoId = bartype;
												bezahlartId = bartypeid;
												if(bartype == 200)
													creditCardPaid = true;
											}

											boolean isHotelDirectInvoice = c.getInt(14) > 0;
											boolean isHotelGuestInvoice = c.getInt(15) > 0;
											if(isHotelDirectInvoice || isHotelGuestInvoice)
												connectedToExternalPaymentProvider = true;
											long gutscheinId = c.getLong(16);
											if(gutscheinId > 0) {
												providerData = database.getPaymentProviderDataBons(re_tmp_id);
												CGutscheinInfo gutscheinInfo = database.getGutscheinInfo(gutscheinId);
												gutscheinValue = gutscheinInfo.mDiff*-1 + gutscheinValue;
												rabattidm = gutscheinInfo.mBezahlartId;
												if(database.getBezahlartType(rabattidm) > 100)
													bezahlartInfoCount++;
											}
										}
									}
									// Checked in this order: card payment, hotel invoice, more
									// than one provider payment; each of these only shows a
									// message. Exactly one provider payment opens the payment
									// dialog, and none refunds at once.
									if (creditCardPaid == true)
									{
										ToastHelper.makeText(activity, getResources().getString(R.string.msg_reopen_pay_by_credit_card),
												Toast.LENGTH_SHORT).show();
									} else
										if (connectedToExternalPaymentProvider == true)
										{
											ToastHelper.makeText(activity, getResources().getString(R.string.msg_reopen_pay_by_gutschein),
													Toast.LENGTH_SHORT).show();
										} else
										{
											// Only a single provider payment can be reopened via the payment dialog
											if (bezahlartInfoCount > 1)
											{
												ToastHelper.makeText(getActivity(), getResources().getString(R.string.msg_reopen_pay_by_split),
														Toast.LENGTH_SHORT).show();
											} else
												if (bezahlartInfoCount == 1)
												{
													// Open Payment Dialog
													boolean callResult;
													// With a voucher value and voucher payment id the
													// dialog is opened for the voucher type and its
													// value; otherwise for the provider payment with the
													// amount minus tip. Example: refundValue 23.50 and
													// tip 3.50 open it with 20.00 and pass 3.50
													// separately. The refund then waits for the
													// close_payment broadcast.
													if(gutscheinValue > 0 && rabattidm > 0) {
														int bezahlartGutscheinType = database.getBezahlartType(rabattidm);
														callResult = POSService.callClosePaymentDlgListener(getActivity().getApplicationContext(), new ClosePaymentDlgData(rabattidm, gutscheinValue, bezahlartGutscheinType, 0L, 0.0f, 0, restrnaTip, true, providerData));
													} else {
														callResult = POSService.callClosePaymentDlgListener(getActivity().getApplicationContext(), new ClosePaymentDlgData(bezahlartId, refundValue - restrnaTip, bezahlartInfoId, 0L, 0.0f, 0, restrnaTip, true, providerData));
													}
													// The confirmation toast appears only when the
													// payment dialog listener accepted the call.
													if(callResult)
														ToastHelper.makeText(getActivity(), R.string.msg_payment_dialog_opened, Toast.LENGTH_LONG).show();
												} else
												{
													// Calculate and store refund receipt
													refundSelected(null);
												}
										}
								}
							}
						}
					}else{
						ToastHelper.makeText(activity, getResources().getString(R.string.msg_db_busy), Toast.LENGTH_SHORT).show();
					}

				} else {
					// Don't offer gutscheine if an old receipt was loaded
					ToastHelper.makeText(getActivity(), getResources().getString(R.string.msg_functionallity_not_available), Toast.LENGTH_SHORT).show();
				}
			} else {
				ToastHelper.makeText(getActivity(), getResources().getString(R.string.msg_no_receipt_selected), Toast.LENGTH_SHORT).show();
			}
		} else if(id == android.R.id.home) {
			activity.finish();

			return true;
		} else if(id == R.id.menu_einstellungen_restaurant) {
			// Opens the restaurant settings with request code 1.
			Intent configActivity = new Intent(activity, KellnerEinstellungen.class);
			startActivityForResult(configActivity, 1);

			return true;
		} else if(id == R.id.rechnungen_action_expand_all) {
			// Collapse or expand all groups

			try {
				// Flips the expand state, updates the menu item's icon and title, then applies it
				// to every group of both lists; exceptions such as a missing adapter are ignored.
				if(expanded) {
					expanded = false;
					expandMenuItem.setIcon(2131231302);
					expandMenuItem.setTitle(R.string.expand_all);
				} else {
					expanded = true;
					expandMenuItem.setIcon(2131231303);
					expandMenuItem.setTitle(R.string.collapse_all);
				}

				for(int i = 0; i < receiptAdapter.getGroupCount(); i++) {
					if(expanded) {
						receiptList.expandGroup(i);
					} else {
						receiptList.collapseGroup(i);
					}
				}
				for(int i = 0; i < bonAdapter.getGroupCount(); i++) {
					if(expanded) {
						bonList.expandGroup(i);
					} else {
						bonList.collapseGroup(i);
					}
				}
			} catch(Exception ex) {}

			return true;
		} 
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		// Collapses an open search view so it does not stay expanded when the fragment returns.
		if(searchView != null && !searchView.isIconified()) {
			searchView.setIconified(true);
		}
		super.onPause();
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Runs the database search for the query in the background, then hides the keyboard and
		// moves focus to the receipt list.
		LoadDatabasesTask task = new LoadDatabasesTask(this, query);
		task.execute();

		if(receiptList != null) {
			KeyboardHelper.toggleKeyboard(getActivity(), receiptList, false);
			receiptList.requestFocus();
		}

		return true;
	}

	@Override
	public boolean onClose() {
		// Will show the complete list again
		LoadDatabasesTask t = new LoadDatabasesTask(this, null);
		t.execute();

		return true;
	}


	/**
	 * The print mode and flags are static fields on PrintDialogFragment, so they must be set
	 * before the shared printDialog instance is shown. printDialog exists only after onCreateView.
	 */
	public void showPrintDialog(int mode, boolean backupMode,boolean gutschrift) {
		PrintDialogFragment.printMode = mode;
		PrintDialogFragment.summaryMode = backupMode;
		PrintDialogFragment.hospitalityInfo = gutschrift;
		showDialog(printDialog, "PrintDialog", null);
	}

	/**
	 * Entry 0 is the live data, followed by one long-date, short-time label per archive in
	 * dbNameInfos order; this order is what reloadDatabase relies on when it maps entry n to
	 * element n-1. Change notification is paused while adding and sent once afterwards.
	 */
	public void reloadDatabaseList() {
		try {
			navigationAdapter.clear();
			navigationAdapter.setNotifyOnChange(false);
			navigationAdapter.add((String)activity.getResources().getText(R.string.current_data));

			if(dbNameInfos != null) {
				DateFormat format = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT);
				for(CDBNameInfo c:(ArrayList<CDBNameInfo>)dbNameInfos) {
					String dateStr = format.format(c.DBDate);
					navigationAdapter.add(dateStr);
				}
			}
			navigationAdapter.notifyDataSetChanged();

			// Get into the correct data state

			reloadDatabase();
		} catch(Exception ex) {
			AppLog.error("RechnungenFragment", ex);
		}
	}

	/**
	 * Opens the archive for a non-zero navigation index or returns to live data for index 0, then
	 * restarts the loaders. Any exception is swallowed.
	 */
	public void reloadDatabase() {
		try {
			if(selectedNavigationItem != 0) {
				// Close old database

				if(currentDatabase != null)
					currentDatabase.close();

				// Index n selects element n-1 because entry 0 is the live data.
				CDBNameInfo c = (CDBNameInfo)dbNameInfos.get(selectedNavigationItem-1);
				// The archive is opened read-only from the micropos folder on external storage,
				// and currentDbPath is set in the same statement.
				currentDatabase = SQLiteDatabase.openDatabase(currentDbPath = VariantHelper.getExternalPath(activity.getApplicationContext())+"/micropos/" + orderup.ORDERUP_DB_PATH + "/" +
							c.latestDBFileName, null, SQLiteDatabase.OPEN_READONLY);
				dbDate = c.DBDate;
				
				try{
			 		// A probe query checks that the file has a rechnungen table; if it fails, the
			 		// view falls back to live data, resets the selection to 0 and shows
			 		// msg_no_receipts_table.
			 		currentDatabase.rawQuery("SELECT r_zeit FROM rechnungen",null).close();
			 	}catch(Exception ex){
			 		currentDatabase.close();
					currentDatabase = null;
					currentDbPath = null;
					dbDate = null;
					selectedNavigationItem = 0;
					activity.getSupportActionBar().setSelectedNavigationItem(selectedNavigationItem);
					ToastHelper.makeText(activity, getResources().getString(R.string.msg_no_receipts_table), Toast.LENGTH_SHORT).show();
			 	}
			} else {
				// Restore to view with current data
				if(currentDatabase != null)
					currentDatabase.close();
				currentDatabase = null;
				currentDbPath = null;
				dbDate = null;
			}
			
			// Destroying before init forces onCreateLoader to run again and pick the URI for the
			// new state; init alone would keep the existing loader.
			activity.getSupportLoaderManager().destroyLoader(700);
			activity.getSupportLoaderManager().initLoader(700, null, fragmentInstance);

			if(showBonsSection == true) {
				activity.getSupportLoaderManager().destroyLoader(701);
				activity.getSupportLoaderManager().initLoader(701, null, fragmentInstance);
			}
		} catch(Exception ex){}
	}

	/**
	 * An existing fragment with the same tag is removed first, with commitAllowingStateLoss so it
	 * does not throw after state was saved. Arguments are set only when given. Returns true when
	 * show was called and false after a logged exception.
	 */
	public boolean showDialog(DialogFragment dialog, String name, Bundle args) {
		try {
			AppLog.debug("RechnungenFragment", "showDlg(), Tag: " + name);
			FragmentManager frg = getActivity().getSupportFragmentManager();
			Fragment oldFragment = frg.findFragmentByTag(name);
			if(oldFragment != null) {
				// Never show the same dialog twice
				AppLog.debug("RechnungenFragment", "showDlg(), remove old");
				FragmentTransaction removeTransaction = frg.beginTransaction();
	            removeTransaction.remove(oldFragment);
	            removeTransaction.commitAllowingStateLoss();
			}

			// Add auxiliary arguments
			if(args != null)
				dialog.setArguments(args);

			// Show the new dialog Fragment
            dialog.show(frg, name);

            return true;
		} catch(Exception ex) {
			AppLog.error("RechnungenFragment", ex);
		}

		return false;
	}

	/**
	 * Static so callers without an instance method can remove a dialog by tag; a missing tag does
	 * nothing.
	 */
	public static void dismissDialog(ReceiptsFragment fragment, String name) {
		try {
			AppLog.debug("RechnungenFragment", "dismissDlg(), Tag: " + name);
			FragmentManager frg = fragment.getActivity().getSupportFragmentManager();
			Fragment oldFragment = frg.findFragmentByTag(name);
			if(oldFragment != null) {
				FragmentTransaction removeTransaction = frg.beginTransaction();
	            removeTransaction.remove(oldFragment);
	            removeTransaction.commitAllowingStateLoss();
			}
		} catch(Exception ex) {
			AppLog.error("RechnungenFragment", ex);
		}
	}

	/**
	 * Chooses a printer for a reopen slip in this order: issue-place printer of the cursor's order
	 * ids (column 1), the ReOpenSlipPrinterNameSave preference, the PrinterNameSave preference,
	 * the first printer known to PrintDialogFragment, and finally the internal table printer. The
	 * cursor position is restored after collecting ids; a null cursor gives an empty id list.
	 */
	public long findPrinterId(Cursor targetCursor) {
		// Collect the Re Ids from the cursor
		ArrayList<Long> rechnungenIds = new ArrayList<Long>();
		if(targetCursor != null) {
			int cursorPos = targetCursor.getPosition();
			if(targetCursor.moveToFirst()) {
				do {
					rechnungenIds.add(targetCursor.getLong(1));
				} while(targetCursor.moveToNext());
			}
			targetCursor.moveToPosition(cursorPos);
		}
		long printerId = database.getReOpenSlipIssuePlacePrinterId(rechnungenIds);
		if(printerId > 0) 
			return printerId;

		// Try our special setting to pick a printer for reopen receipts only
		try {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
			String sysName = preferences.getString("ReOpenSlipPrinterNameSave", null);
			// Only a name that is not blank after trimming is looked up.
			if(sysName != null && sysName.trim().length() > 0) {
				printerId = database.getPrinterByName(sysName);
				if(printerId > 0)
					return printerId;
			}
		} catch(Exception ex) {
			AppLog.error("RechnungenFragment", ex);
		}

		// Try the saved default printer name
		try {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
			String sysName = preferences.getString("PrinterNameSave", null);
			if(sysName != null) {
				printerId = database.getPrinterByName(sysName);
				if(printerId > 0)
					return printerId;
			}
		} catch(Exception ex) {
			AppLog.error("RechnungenFragment", ex);

		}

		// Pick any printer as last resort
		printerId = PrintDialogFragment.firstPrinterId(database);
		if(printerId > 0)
			return printerId;

		// If no printer was selected, return the printer id for the internal table configuration

		return database.getReOpenSlipInternalPrinterId();

	}

	/**
	 * Returns 0 when the column is missing or null, so optional source_* columns can be read from
	 * queries that do not provide them.
	 */
	public static int getIntColumn(Cursor cursor, String fieldName) {
		int columIndex = cursor.getColumnIndex(fieldName);
		if(columIndex == -1 || cursor.isNull(columIndex) == true)
			return 0;
		else
			return cursor.getInt(columIndex);
	}

	// Shows the date header only for the first entry of a day
	public static void bindDateHeader(ReceiptsFragment frag, Cursor cursor, View targetView, int textFieldId, int dateColId) {
		// The header is shown when the row's time differs from the previous row's, or for the
		// first row. A time of 0 shows the current_data label and a negative time hides it. When
		// moveToPrevious succeeds the cursor stays one row earlier, so callers must reposition it.
		DateFormat format = DateFormat.getDateInstance();
		TextView textDescription = (TextView )targetView.findViewById(textFieldId);
		long time = cursor.getLong(dateColId);

		if(time >= 0) {
			if(cursor.moveToPrevious() == true) {
				// Check if we should show the date
				if(time != cursor.getLong(dateColId)) {
					textDescription.setVisibility(View.VISIBLE);
					if(time == 0)
						textDescription.setText(R.string.current_data);
					else
						textDescription.setText(format.format(time));
				} else {
					textDescription.setVisibility(View.GONE);
				}
			} else {
				textDescription.setVisibility(View.VISIBLE);
				if(time == 0)
					textDescription.setText(R.string.current_data);
				else
					textDescription.setText(format.format(time));
			}
		} else {
			textDescription.setVisibility(View.GONE);
		}
	}

	// Books the checked bons onto the given transaction, either one history per bon or summarized
	public static void updateDebitorPayment(ReceiptsFragment fragment, long transactionId, boolean summarize, CDebitorBezahlart bezahlart) {
		// Walks the checked bons, reading 0 bon id, 1 bon number, 7 debitor status, 8 info, 9
		// debitor, 10 discount id, 11 database key, 14 refund flag, 20 tip, 21 change. With
		// summarize one history covers all bons; otherwise each bon gets its own history.
		History history = new History();
		boolean mayPay = UserSession.hasPermission(UserSession.getInstance(fragment.getActivity().getApplicationContext()).userId, "u_per_bezahlen");
		ArrayList<String> dbPaths = new ArrayList<String>();
		ArrayList<HistorySubElement> historyList;
		if(summarize) {
			historyList = new ArrayList<HistorySubElement>();
		} else {
			historyList = null;
		}
		ArrayList<Long> bonIds = new ArrayList<Long>();
		String info = null;
		boolean mixedRefund = false;
		boolean anyRefund = false;
		boolean productsFound = false;
		long debitorId = 0;
		float total = 0.0f;
		float tip = 0.0f;
		float change = 0.0f;
		for(int i = 0; i < fragment.bonAdapter.getGroupCount(); i++) {
			if(fragment.bonAdapter.getGroupCheckStatus(i) == 1) {
				Cursor c = fragment.bonAdapter.getCursor();
				c.moveToPosition(i);
				long bonId = c.getLong(0);
				bonIds.add(bonId);
				long bonNumber = c.getLong(1);
				debitorId = c.getLong(9);
				info = c.getString(8);
				long rabattId = c.getLong(10);
				long dbKey = c.getLong(11);
				boolean refund = c.getInt(14) > 0;
				tip = c.getFloat(20) + tip;
				change = c.getFloat(21) + change;
				// mixedRefund is set once refund and non-refund bons are both checked. A summarized
				// booking is then refused with a message.
				mixedRefund = bonIds.size() > 1 && anyRefund != refund ? true : mixedRefund;
				anyRefund |= refund;
				CRefund cRefund = new CRefund(refund);
				Cursor bonsProdukte;
				// A search result from another database is read there, its path is collected, and
				// summarizing is switched off from this bon on.
				if(fragment.dbPathFilter != null && dbKey > 0) {
					SQLiteDatabaseInfo dbInfo = fragment.openDatabases.get(dbKey);
					bonsProdukte = fragment.database.getBonsProdukte(bonNumber, dbInfo.mDb);
					dbPaths.add(dbInfo.mDb.getPath());
					summarize = false;
				} else {
					bonsProdukte = fragment.database.getBonsProdukte(bonNumber, fragment.currentDatabase);
				}
				if(bonsProdukte.moveToFirst()) {
					// Per-bon mode starts a fresh list and total and takes this bon's own tip and
					// change instead of the running sums.
					if(!summarize) {
						historyList = new ArrayList<HistorySubElement>();
						total = 0.0f;
						tip = c.getFloat(20);
						change = c.getFloat(21);
					}
					do {
						// Only product rows whose column 3 is 0 are booked; their column 2 prices
						// are added to the total.
						if(bonsProdukte.getLong(3) == 0) {
							long productId = bonsProdukte.getLong(0);
							total = bonsProdukte.getFloat(2) + total;
							historyList.add(new HistorySubElement(productId, 0, bonId));
							productsFound = true;
						}
					} while(bonsProdukte.moveToNext());
					int debStatus = c.getInt(7);
					if(!summarize) {
						// A bon with debitor status and a payment type is booked with the debitor
						// only when the user may pay; otherwise that bon gets no history. A bon
						// without debitor status is booked without debitor.
						if(debStatus > 0 && bezahlart != null) {
							if(mayPay) {
								bezahlart.RabattId = rabattId;
								history.NewHistory(historyList, 1, 0L, 0, total, debitorId, bezahlart, cRefund, Long.valueOf(bonId), tip, change, false);
							}
						} else {
							history.NewHistory(historyList, 1, 0L, 0, total, 0L, null, cRefund, Long.valueOf(bonId), tip, change, false);
						}
					} else if(debStatus > 0 && mayPay && bezahlart != null) {
						bezahlart.RabattId = rabattId;
					}
				}
				bonsProdukte.close();
			}
		}
		if(summarize) {
			// A summary over refund and non-refund bons together is refused with a message.
			if(mixedRefund) {
				ToastHelper.makeText(fragment.activity, fragment.getResources().getString(R.string.txt_Toast_Gutschrift_Rechnungen), Toast.LENGTH_SHORT).show();
			} else {
				CRefund cRefund = new CRefund(anyRefund);
				if(bezahlart != null) {
					if(mayPay) {
						history.NewHistory(historyList, 1, 0L, 0, total, debitorId, bezahlart, cRefund, bonIds, tip, change, false);
					}
				} else {
					history.NewHistory(historyList, 1, 0L, 0, total, 0L, null, cRefund, bonIds, tip, change, false);
				}
			}
		}
		// Products found but no history means the payment right was missing. Archive paths from a
		// search go in as a list; otherwise currentDbPath, which is null for live data, is used.
		if(productsFound) {
			if(history.getHistorySize() > 0) {
				if(dbPaths.size() > 0) {
					fragment.database.NeueBestellTransaktionRechnungenUpdaten(transactionId, History.copy(history), null, dbPaths, info);
				} else {
					fragment.database.NeueBestellTransaktionRechnungenUpdaten(transactionId, History.copy(history), fragment.currentDbPath, null, info);
				}
				ToastHelper.makeText(fragment.activity, fragment.getResources().getString(R.string.txt_Toast_new_Rechnungen_drucken), Toast.LENGTH_SHORT).show();
			} else {
				ToastHelper.makeText(fragment.activity, fragment.getResources().getString(R.string.msg_no_rights_apply_gutschein), Toast.LENGTH_SHORT).show();
			}
		} else {
			ToastHelper.makeText(fragment.activity, fragment.getResources().getString(R.string.txt_Toast_Nur_Rechnungen), Toast.LENGTH_SHORT).show();
		}
		// Checks are cleared and the history emptied in every outcome, including refusals.
		if(fragment.bonAdapter.mCheckedGroups != null) {
			fragment.bonAdapter.mCheckedGroups.clear();
			fragment.bonAdapter.notifyDataSetChanged();
		}
		history.clearHistory();
	}

	// Prints a bon including its void products

	public static void printBonReceipt(Context context, Datenbankzugriff localDBHandler, SQLiteDatabase localDatabase, String dbPath, String filterDBPath, LongSparseArray dbOpenArray, Cursor bonCursor, long printerId, boolean reprintIfPossible) {
		// Reads 0 bon id, 1 number, 9 time, 11 database key and 16 voucher id. The signature data
		// is the tse_data string's bytes when present, otherwise the b_hash blob.
		History kassenRecord = new History();
		long targetID = bonCursor.getLong(0);
		long time = bonCursor.getLong(9);
		long dbKey = bonCursor.getLong(11);
		byte [] kassensig = null;
		byte [] tseData2 = null;
		Cursor CBestellungenCursor;

		int kassensigCol = bonCursor.getColumnIndex("b_hash");
		int tseData = bonCursor.getColumnIndex("tse_data");

		if(kassensigCol != -1)
			kassensig = bonCursor.getBlob(kassensigCol);

		if(tseData != -1 && bonCursor.isNull(tseData) == false)
			tseData2 = bonCursor.getString(tseData).getBytes();
		else
			tseData2 = kassensig;

		int[] pt_type_fehler = context.getResources().getIntArray(R.array.pt_type_fehler);
		int pt_type_fehler_erster = pt_type_fehler[0];
		// Each resource array is taken as a contiguous range from its first value over its length.
		// Example: an array starting at 50 with 4 entries gives 50 to 53.
		int pt_type_fehler_letzter = (pt_type_fehler_erster + pt_type_fehler.length) - 1;
		int[] pt_type_alle = context.getResources().getIntArray(R.array.pt_type_alle);
		int pt_type_alle_erster = pt_type_alle[0];
		int pt_type_alle_letzter = (pt_type_alle_erster + pt_type_alle.length) - 1;

		// Selects regular product types plus the two void-type ranges, so the reprint also lists
		// void items.
		String filter = "(((produkte.p_type=0 OR produkte.p_type=203 OR produkte.p_type=204 OR produkte.p_type=205)) OR ((produkte.p_type>=" + pt_type_fehler_erster + " AND produkte.p_type<=" + pt_type_fehler_letzter + ") OR (produkte.p_type>=" + pt_type_alle_erster + " AND produkte.p_type<=" + pt_type_alle_letzter + ")))";

		SQLiteDatabase upd;
		// A search row with a database key reads from that opened database; otherwise from
		// localDatabase.
		if(filterDBPath != null && dbKey > 0){
			upd = ((SQLiteDatabaseInfo)dbOpenArray.get(dbKey)).mDb;
			CBestellungenCursor = localDBHandler.getBestellteProdukteFromBon(targetID, upd, filter);
		}else{
			CBestellungenCursor = localDBHandler.getBestellteProdukteFromBon(targetID, localDatabase, filter);
			upd = null;
		}

		if(CBestellungenCursor.moveToFirst())
		{
			// The printed state comes from column 2 of the first product row and is passed on to
			// printBon.
			boolean printed = CBestellungenCursor.getInt(2) > 0;

			ArrayList<HistorySubElement> historyList = new ArrayList<HistorySubElement>();

			do
			{
				long orderId = CBestellungenCursor.getLong(0);

				historyList.add(new HistorySubElement(orderId, 0));
			} while(CBestellungenCursor.moveToNext());

			CGutscheinInfo gutschein = null;
			long gutscheinId = bonCursor.getLong(16);
			if(gutscheinId > 0) {
				gutschein = localDBHandler.getGutscheinInfo(gutscheinId);
			}

			kassenRecord.NewHistory(historyList, 2, bonCursor.getLong(1), (int)targetID, 0.0f, true, time, gutschein, tseData2, reprintIfPossible);

			// Mark the bon as printed and send the printout request
			ArrayList<PrintData> dataToSend;
			// The bon is marked printed in the same database the products came from before the
			// print data is built: the search database, the archive path, or the live data.
			if(upd != null) {
				localDBHandler.setBonPrintedOldDB(targetID, upd.getPath());
				dataToSend = Datenbankzugriff.printBon(printerId, History.copy(kassenRecord).getHistory(), upd.getPath(), printed, true);
			} else if(localDatabase != null) {
				localDBHandler.setBonPrintedOldDB(targetID, dbPath);
				dataToSend = Datenbankzugriff.printBon(printerId, History.copy(kassenRecord).getHistory(), dbPath, printed, true);
			} else {
				localDBHandler.setBonPrinted(targetID);
				dataToSend = Datenbankzugriff.printBon(printerId, History.copy(kassenRecord).getHistory(), null, printed, true);
			}

			if(dataToSend != null) {
				// Each prepared print job goes to the bound print service separately.
				for(PrintData d:dataToSend) {
					AppLog.debug("RechnungenFragment", "Send Print Bon");
					ServiceSupporter.getinstance(context).mBoundService.print(d);
				}
			}

			kassenRecord.clearHistory();
		}
		CBestellungenCursor.close();
	}

	// Convert the Receipt Table for the specified RechnungenID to a printable table

	public static void printRechnungReceipt(Context context, Datenbankzugriff localDBHandler, SQLiteDatabase localDatabase, String dbPath, String filterDBPath, LongSparseArray dbOpenArray, Cursor rechnungenCursor,long printerId, boolean reprintIfPossible) {
		// Reads 0 receipt id, 1 number, 5 time, 8 database key, 13 voucher id, 17 total and 18
		// tip; column 8 is the key into dbOpenArray for search results.
		History kassenRecord = new History();
		long orderId = 0;
		long time;
		long targetID = rechnungenCursor.getLong(0);
		time = rechnungenCursor.getLong(5);
		long rabattID = rechnungenCursor.getLong(8);
		byte [] kassensig = null;
		byte [] tseData2 = null;
		Cursor CBestellungenCursor;

		int kassensigCol = rechnungenCursor.getColumnIndex("r_hash");
		int tseData = rechnungenCursor.getColumnIndex("tse_data");
		float totalValue = rechnungenCursor.getFloat(17);
		float trinkgeld = rechnungenCursor.getFloat(18);

		if(kassensigCol != -1)
			kassensig = rechnungenCursor.getBlob(kassensigCol);

		// As for bons, tse_data text is preferred over the r_hash blob.
		if(tseData != -1 && rechnungenCursor.isNull(tseData) == false)
			tseData2 = rechnungenCursor.getString(tseData).getBytes();
		else
			tseData2 = kassensig;


		SQLiteDatabase upd;
		if(filterDBPath != null && rabattID > 0){
			upd = ((SQLiteDatabaseInfo)dbOpenArray.get(rabattID)).mDb;

			// Only regular product types are listed for receipts, without the void ranges.
			CBestellungenCursor = localDBHandler.getBestellteProdukteFromRechnung(targetID,upd,"(produkte.p_type=0 OR produkte.p_type=203 OR produkte.p_type=204 OR produkte.p_type=205)");
		}else{
			CBestellungenCursor = localDBHandler.getBestellteProdukteFromRechnung(targetID,localDatabase,"(produkte.p_type=0 OR produkte.p_type=203 OR produkte.p_type=204 OR produkte.p_type=205)");
			upd = null;
		}

		//Fill Array

		if(CBestellungenCursor.moveToFirst())
		{
			// Add all the orders to a temporary list

			ArrayList<HistorySubElement> historyList = new ArrayList<HistorySubElement>();

			do
			{
				orderId = CBestellungenCursor.getLong(0);

				historyList.add(new HistorySubElement(orderId, 0));
			} while(CBestellungenCursor.moveToNext());


			// Check if we should print information about a customer discounts

			CGutscheinInfo gutschein = null;
			long gutscheinId = rechnungenCursor.getLong(13);
			if(gutscheinId > 0) {
				gutschein = localDBHandler.getGutscheinInfo(gutscheinId);
			}

			kassenRecord.NewHistory(historyList, 1, rechnungenCursor.getLong(1), (int)targetID, 0.0f, time, gutschein, null, tseData2, totalValue, trinkgeld, reprintIfPossible);
		}
		CBestellungenCursor.close();

		// Send the printout request

		ArrayList<PrintData> dataToSend;
		// Printing happens even when the product cursor was empty, and printBon always receives
		// true as the printed flag for receipts.
		if(upd != null)
			dataToSend = Datenbankzugriff.printBon(printerId, History.copy(kassenRecord).getHistory(), upd.getPath(), true, true);
		else if(localDatabase != null)
			dataToSend = Datenbankzugriff.printBon(printerId, History.copy(kassenRecord).getHistory(), dbPath, true, true);
		else
			dataToSend = Datenbankzugriff.printBon(printerId, History.copy(kassenRecord).getHistory(), null, true, true);

		if(dataToSend != null) {
			for(PrintData d:dataToSend) {
				// Send as normal receipt / bon
				AppLog.debug("RechnungenFragment", "Send Print Bon");
				ServiceSupporter.getinstance(context).mBoundService.print(d);
			}
		}

		kassenRecord.clearHistory();
	}

	public void refundSelected(String providerData) {
		// For each checked receipt, then each checked bon, builds a refund history from its
		// products and closes it as a new transaction. loadingInProgress stays set while those
		// transactions run.
		loadingInProgress = true;
		boolean closeTransaction = false;
		UserSession local = UserSession.getInstance(getActivity());
		long userId = local.userId;
	    long rabattIDm = database.getNegativeRabatt();
	    long gastI2000Refund = database.getReOpenDeleteMethod();
	    long kundenId = userId;
		
		for(int i=0;i<receiptAdapter.getGroupCount();i++) {
			if(receiptAdapter.getGroupCheckStatus(i) == 1) {
	    	    // Polls every 50 ms on the calling thread until the database lock is free, then
	    	    // discards any pending transaction so the refund starts from an empty temporary
	    	    // order.
	    	    while ( Datenbankzugriff.insideDBLock() ){
	    	    	try {
	    	    		Thread.sleep(50);
	    	    		AppLog.debug("RechnungenFragment", "Waiting for NeueBestellTransaktionAbschliessen...");
	    	    	} catch (InterruptedException e) {}
	    	    }
		    	Datenbankzugriff.TransaktionVerwerfen(false);
				Cursor c = receiptAdapter.getCursor();
				c.moveToPosition(i);
				// Voucher diff and value are negated so the refund reverses the voucher.
				long gutscheinId = c.getLong(13);
				CGutscheinInfo gutscheinInfo = null;
				if(gutscheinId > 0) {
					gutscheinInfo = database.getGutscheinInfo(gutscheinId);
					gutscheinInfo.mDiff*=-1;
					gutscheinInfo.mValue*=-1;
				}

				// Receipt columns: 0 id, 3 amount, 5 creation time, 9 transaction id, 10
				// transaction state, 16 payment type id, 17 tip.
				long reId = c.getLong(0);
				long creTimeStamp = c.getLong(5);
				c.getLong(8);
				float changeValue = c.getFloat(3);
				long transactionId = c.getLong(9);
				int transactionState = c.getInt(10);
		    	long bartypeid = c.getInt(16);
	        	float retrnaTip = c.getFloat(17);
				AppLog.debug("RechnungenFragment", "groupCursor: "+DatabaseUtils.dumpCurrentRowToString(c));
				//Fill Array
				Cursor CBestellungenCursor = database.getBestellteProdukteFromRechnung(reId,null,"(produkte.p_type=0 OR produkte.p_type=203 OR produkte.p_type=204 OR produkte.p_type=205)");
				long printerId = findPrinterId(CBestellungenCursor);

				// Order number of the first product of the receipt
				long rechnungNumber = 0;
				// The order number of the first product is looked up and the cursor position
				// restored so the later moveToFirst works the same.
				if(CBestellungenCursor != null) {
					int originalPos = CBestellungenCursor.getPosition();
					if(CBestellungenCursor.moveToFirst()) {
						long tmpKundenNumber = CBestellungenCursor.getLong(0);

						rechnungNumber = database.getOrderNumber(tmpKundenNumber);
					}
					CBestellungenCursor.moveToPosition(originalPos);
				} 

				//Use Array
				History[] loop = new History[]{ new History() };
				if(CBestellungenCursor.moveToFirst())
				{
					kundenId  = CBestellungenCursor.getLong(11);
					// The kundenId parameter receives creTimeStamp here, so a positive timestamp
					// selects history mode 3 in buildReceiptRefundHistory. The amount passed is
					// column 3 and the negative discount id is the source.
					loop[0] = buildReceiptRefundHistory(CBestellungenCursor, 1, rabattIDm, Long.valueOf(bartypeid), Long.valueOf(gastI2000Refund), gutscheinInfo, changeValue, creTimeStamp, retrnaTip, providerData, false);
				}
				AppLog.debug("RechnungenFragment", "NeueBestellTransaktionAbschliessen Refund");
				// The listener receives the product cursor, printer, order number and user, so it
				// can act after the transaction finishes; this call runs once per checked receipt.
				database.NeueBestellTransaktionAbschliessen(transactionId, transactionState, 0L ,History.copy(loop[0]),true,true, reId,  kundenId, null,null,true,false, null, 0L,new ReopenTransactionListener(this, CBestellungenCursor, rabattIDm, changeValue, transactionId, transactionState,userId,printerId,rechnungNumber,
						loop));
				closeTransaction = true;
			}
		}


		for(int i=0;i<bonAdapter.getGroupCount();i++) {
			if(bonAdapter.getGroupCheckStatus(i) == 1) {
	    	    while ( Datenbankzugriff.insideDBLock() ){
	    	    	try {
	    	    		Thread.sleep(50);
	    	    		AppLog.debug("RechnungenFragment", "Waiting for NeueBestellTransaktionAbschliessen...");
	    	    	} catch (InterruptedException e) {}
	    	    }
		    	Datenbankzugriff.TransaktionVerwerfen(false);
				Cursor c = bonAdapter.getCursor();
				c.moveToPosition(i);
				// Bon columns: 16 voucher id, 0 id, 3 amount, 9 creation time, 12 transaction id,
				// 13 transaction state, 19 payment type id, 20 tip.
				long gutscheinId = c.getLong(16);
				CGutscheinInfo gutscheinInfo = null;
				if(gutscheinId > 0) {
					gutscheinInfo = database.getGutscheinInfo(gutscheinId);
					gutscheinInfo.mDiff*=-1;
					gutscheinInfo.mValue*=-1;
				}


				long kundenID = c.getLong(0);
				// A bon whose products were already voided can't be refunded again
				if(!hasPrintableProducts(kundenID)) {
					long creTimeStamp = c.getLong(9);
					c.getLong(11);
					float changeValue = c.getFloat(3);
					long transactionId = c.getLong(12);
					int transactionState = c.getInt(13);
			    	long bartypeid = c.getInt(19);
		        	float retrnaTip = c.getFloat(20);
					AppLog.debug("RechnungenFragment", "groupCursor: "+DatabaseUtils.dumpCurrentRowToString(c));
					Cursor CBestellungenCursor = database.getBestellteProdukteFromBon(kundenID,null,"(produkte.p_type=0 OR produkte.p_type=203 OR produkte.p_type=204 OR produkte.p_type=205)");
					long printerId = findPrinterId(CBestellungenCursor);
					// Order number of the first product of the bon
					long rechnungNumber;
					if(CBestellungenCursor == null) {
						rechnungNumber = 0;
					} else {
						int originalPos = CBestellungenCursor.getPosition();
						if(CBestellungenCursor.moveToFirst()) {
							long tmpKundenNumber = CBestellungenCursor.getLong(0);
							rechnungNumber = database.getOrderNumber(tmpKundenNumber);
						} else {
							rechnungNumber = 0;
						}
						CBestellungenCursor.moveToPosition(originalPos);
					}
					//Use Array
					History[] loop = new History[]{ new History() };
					if(CBestellungenCursor.moveToFirst())
					{
						// For bons the customer id comes from product column 13 instead of 11.
						kundenId  = CBestellungenCursor.getLong(13);
						loop[0] = buildBonRefundHistory(CBestellungenCursor, 1, rabattIDm, Long.valueOf(bartypeid), Long.valueOf(gastI2000Refund), gutscheinInfo, changeValue, creTimeStamp, retrnaTip, providerData, false);
					}
					AppLog.debug("RechnungenFragment", "NeueBestellTransaktionAbschliessen Refund");
					database.NeueBestellTransaktionAbschliessen(transactionId, transactionState, 0L,History.copy(loop[0]),true,true, kundenID, kundenId, null,null,true,false, null, 0L,new ReopenTransactionListenerB(this, CBestellungenCursor, rabattIDm, changeValue, transactionId, transactionState,userId,printerId,rechnungNumber,
							loop));
					closeTransaction = true;
				}
			}
		}

		// When nothing was refunded no transaction will finish the loading state
		if(closeTransaction == false)
			loadingInProgress = false;

		// Checks are cleared in both lists even when groups were skipped.
		if(receiptAdapter.mCheckedGroups != null) {
			receiptAdapter.mCheckedGroups.clear();
			receiptAdapter.notifyDataSetChanged();
		}
		if(bonAdapter.mCheckedGroups != null) {
			bonAdapter.mCheckedGroups.clear();
			bonAdapter.notifyDataSetChanged();
		}
	}

	
	// Returns true (and informs the user) if the bon contains products of the void types
	public boolean hasPrintableProducts(long bonId){
		boolean result = false;
		
		int[] pt_type_fehler = fragmentInstance.getResources().getIntArray(R.array.pt_type_fehler);
		int[] pt_type_alle = fragmentInstance.getResources().getIntArray(R.array.pt_type_alle);
		int pt_type_fehler_erster = pt_type_fehler[0];
		int pt_type_fehler_letzter = (pt_type_fehler_erster + pt_type_fehler.length) - 1;
		int pt_type_alle_erster = pt_type_alle[0];
		int pt_type_alle_letzter = (pt_type_alle_erster + pt_type_alle.length) - 1;

		String filter = "((produkte.p_type>="+pt_type_fehler_erster+" AND produkte.p_type<="+pt_type_fehler_letzter+") OR (produkte.p_type>="+pt_type_alle_erster+" AND produkte.p_type<="+pt_type_alle_letzter+"))";

		Cursor cc = database.getBestellteProdukteFromBon(bonId,null,filter);
		
		if(cc.moveToFirst() && cc.getCount()>0){
			ToastHelper.makeText(getActivity(), R.string.msg_receipt_already_voided, Toast.LENGTH_LONG).show();
			result = true;
		}
		
		cc.close();
		
		return result;
	}

	/**
	 * Copies each product row of a bon into the temporary order and returns a refund history for
	 * it. The caller must position the cursor on the first row, because the do-while reads it
	 * before moving. Columns: 3 product, 4 label, 5 option id, 6 cost, 7 voucher info, 8 discount,
	 * 9 value, 10 table number, 11 product type, 12 tax index.
	 */
	public History buildBonRefundHistory(Cursor cursor, int currTransMode, long kdsSource, Long bezahlart, Long idrechnung,CGutscheinInfo gutschein, float betrag, long kundenId, float retrnaTip, String extraDataRechnung,boolean modifyDB)
	{
		ArrayList<HistorySubElement> tempList = new ArrayList<HistorySubElement>();
		HashMap<Long,Integer> togoMap = new HashMap<Long,Integer>();
		HashMap<Long,Integer> paymentMap = new HashMap<Long,Integer>();
		HashMap<Long,Long> cancelMap = new HashMap<Long,Long>();
		HashMap<Long,HashMap<Long,Integer>> optionMap = new HashMap<Long,HashMap<Long,Integer>>();
		long rabattId = kdsSource;
		History history = new History();
		float val;
		long source_tablenr;
		do {
		    AppLog.debug("RechnungenFragment", "line cursor: " + DatabaseUtils.dumpCurrentRowToString(cursor));
		    cursor.getLong(0);
		    long productId = cursor.getLong(3);
		    String productLabel = cursor.getString(4);
		    long answerID = cursor.getLong(5);
		    long cost = cursor.getLong(6);
		    long bonGutscheinInfo = cursor.getLong(7);
		    float discount = cursor.getFloat(8);
		    val = cursor.getFloat(9);
		    source_tablenr = cursor.getInt(10);
		    int source_ptype = cursor.getInt(11);
		    int taxIndex = cursor.getInt(12);
		    
		    ArrayList<Long> answerlist = new ArrayList<Long>();
		    HashMap<Long,Integer> paymentOfAnswer = new HashMap<Long,Integer>();
		    // If we have options:
			if(answerID > 0){			    
			    Cursor answerCursor = database.getBestellteProdukteOptionen(answerID, null);
			    if(answerCursor.moveToFirst()) {
				    do {				    	
				    	long tmpId = answerCursor.getLong(0);
				        answerlist.add(tmpId);
				        if(modifyDB){
					        // save the kds state to restore it later
				        	paymentOfAnswer.put(tmpId, getIntColumn(answerCursor,"source_bpo_bearbeitet"));
				        }
				    } while(answerCursor.moveToNext());
			    }
			    answerCursor.close();
			}			    
			// Add to ticket list of table
			if(retrnaTip != 0 || source_ptype != 1){
				long id = database.HinzufuegenProdukte(productId,productLabel,answerlist,cost,null,false,null,0L,0L,0,null,taxIndex,0L);
				
				// With modifyDB the processing, paid and cancel-reason states of the source row
				// are recorded under the new temporary id.
				if(modifyDB){
					togoMap.put(id, getIntColumn(cursor,"source_bp_bearbeitet"));
					paymentMap.put(id, getIntColumn(cursor,"source_bp_bezahlt"));
					long source_storno = 0;
					int storno_index = cursor.getColumnIndex("source_stornogrund");
					if(storno_index != -1 && cursor.isNull(storno_index) == false)
						source_storno = cursor.getLong(storno_index);
					cancelMap.put(id, source_storno);
					optionMap.put(id, paymentOfAnswer);
				}
				// In mode 1 a discounted row gets a new voucher discount linked to it; in any
				// other mode the discount source is reset to 0.
				if(currTransMode == 1){
					if(discount > 0) {
						long gutscheinId = database.addGutscheinRabatt(bonGutscheinInfo);
					    database.changeProduktRabatt(id, gutscheinId,true);
					}
				}else{
					rabattId = 0;
				}
				tempList.add(new HistorySubElement(id, 0,bonGutscheinInfo));
			}
		} while(cursor.moveToNext());
	    // Value and table number come from the last row read; payment type, table and value are
	    // passed only in mode 1.
	    database.update_modified_tmp(currTransMode, rabattId, currTransMode == 1 ? bezahlart : null, idrechnung, currTransMode == 1 ? Long.valueOf(source_tablenr) : null, currTransMode == 1 ? val : 0.0f);
		
		if(modifyDB){
			// The saved states are written back onto each new temporary product after
			// update_modified_tmp.
			Iterator<Long> it = togoMap.keySet().iterator();
			while(it.hasNext()){
				Long tmpId = it.next();
				database.restoreReOpenFollowupKdsStateInTmp(tmpId,togoMap.get(tmpId),paymentMap.get(tmpId),cancelMap.get(tmpId),optionMap.get(tmpId));
			}
		}
		
	    // The history amount is the negated amount minus tip. Example: betrag 25.00 and tip 5.00
	    // give -20.00 with tip -5.00. Provider data is kept only without a payment type or for a
	    // type above 100.
	    history.NewHistory(tempList, 0, (betrag - retrnaTip)*-1, kundenId, gutschein, null, bezahlart == null || database.getBezahlartType(bezahlart.longValue()) > 100 ? extraDataRechnung : null, retrnaTip*-1, 0.0f, false);
	    
	    return history;
	}

	/**
	 * Same flow as buildBonRefundHistory with the receipt query's columns, two lower: 1 product, 2
	 * label, 3 option id, 4 cost, 5 voucher info, 6 discount, 7 value, 8 number, 9 type, 10 tax
	 * index.
	 */
	public History buildReceiptRefundHistory(Cursor cursor, int currTransMode,long kdsSource, Long bezahlart, Long idrechnung,CGutscheinInfo gutschein, float betrag, long kundenId,float retrnaTip, String extraDataRechnung,boolean modifyDB)
	{
		ArrayList<HistorySubElement> tempList = new ArrayList<HistorySubElement>();
		HashMap<Long,Integer> togoMap = new HashMap<Long,Integer>();
		HashMap<Long,Integer> paymentMap = new HashMap<Long,Integer>();
		HashMap<Long,Long> cancelMap = new HashMap<Long,Long>();
		HashMap<Long,HashMap<Long,Integer>> optionMap = new HashMap<Long,HashMap<Long,Integer>>();
		long rabattId = kdsSource;
		String bon_gutscheininfo = null;
		History history = new History();
		float val;
		long source_number;
		do {
		    AppLog.debug("RechnungenFragment", "line cursor: " + DatabaseUtils.dumpCurrentRowToString(cursor));
		    cursor.getLong(0);
		    long productId = cursor.getLong(1);
		    String productLabel = cursor.getString(2);
		    long answerID = cursor.getLong(3);
		    long cost = cursor.getLong(4);
		    long bonGutscheinInfo = cursor.getLong(5);
		    float discount = cursor.getFloat(6);
		    val = cursor.getFloat(7);
		    source_number = cursor.getInt(8);
		    int source_ptype = cursor.getInt(9);
		    int taxIndex = cursor.getInt(10);
		    
		    // The bp_gutschein_info text is read per row when the column exists and passed to
		    // HinzufuegenProdukte; without the column it stays null.
		    int bonGutscheinInfoIndex = cursor.getColumnIndex("bp_gutschein_info");
		    if(bonGutscheinInfoIndex != -1)
		    	bon_gutscheininfo = cursor.getString(bonGutscheinInfoIndex);	
		    
		    ArrayList<Long> answerlist = new ArrayList<Long>();
		    HashMap<Long,Integer> paymentOfAnswer = new HashMap<Long,Integer>();
		    // If we have options:
			if(answerID > 0){			    
			    Cursor answerCursor = database.getBestellteProdukteOptionen(answerID, null);
			    if(answerCursor.moveToFirst()) {
				    do {				    	
				    	long tmpId = answerCursor.getLong(0);
				        answerlist.add(tmpId);
				        //kds state save/restore
				        if(modifyDB){
				        	paymentOfAnswer.put(tmpId, getIntColumn(answerCursor,"source_bpo_bearbeitet"));
				        }
				    } while(answerCursor.moveToNext());
			    }
			    answerCursor.close();
			}			    
			// Add to ticket list of table
			if(retrnaTip != 0 || source_ptype != 1){
				long id = database.HinzufuegenProdukte(productId,productLabel,answerlist,cost,null,false,null,0L,0L,0,null,taxIndex,0L,bon_gutscheininfo);
				
				if(modifyDB){
					togoMap.put(id, getIntColumn(cursor,"source_bp_bearbeitet"));
					paymentMap.put(id, getIntColumn(cursor,"source_bp_bezahlt"));
					long source_storno = 0;
					int storno_index = cursor.getColumnIndex("source_stornogrund");
					if(storno_index != -1 && cursor.isNull(storno_index) == false)
						source_storno = cursor.getLong(storno_index);
					cancelMap.put(id, source_storno);
					optionMap.put(id, paymentOfAnswer);
				}
				if(currTransMode == 1){
					if(discount > 0) {
						long gutscheinId = database.addGutscheinRabatt(bonGutscheinInfo);
					    database.changeProduktRabatt(id, gutscheinId,true);
					}
				}else{
					rabattId = 0;
				}
				tempList.add(new HistorySubElement(id, 0,bonGutscheinInfo));
			}
		} while(cursor.moveToNext());
	    // Value and number come from the last row; mode 1 also passes payment type and number.
	    database.update_modified_tmp(currTransMode, rabattId, currTransMode == 1 ? bezahlart : null, idrechnung, currTransMode == 1 ? Long.valueOf(source_number) : null, currTransMode == 1 ? val : 0.0f);

		if(modifyDB){
			Iterator<Long> it = togoMap.keySet().iterator();
			while(it.hasNext()){
				Long tmpId = it.next();
				database.restoreReOpenFollowupKdsStateInTmp(tmpId,togoMap.get(tmpId),paymentMap.get(tmpId),cancelMap.get(tmpId),optionMap.get(tmpId));
			}
		}

		// History mode is 3 when kundenId is positive and 1 otherwise; the amount is again the
		// negated amount minus tip.
		history.NewHistory(tempList, kundenId > 0 ? 3 : 1, (betrag - retrnaTip)*-1, kundenId, gutschein, null, bezahlart == null || database.getBezahlartType(bezahlart.longValue()) > 100 ? extraDataRechnung : null, retrnaTip*-1, 0.0f, false);

	    return history;
	}
}
