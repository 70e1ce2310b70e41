/*
 * Builds one of several product-selection views for the ordering screen, chosen in onCreateView
 * from the fragment's argument Bundle: a search list, an expandable order history, a product grid,
 * product lists, group lists, or a container page that nests two more instances of this class as
 * child fragments. Each list gets a MyProdukteCursorListAdapter, or a ProductTreeAdapter for the
 * history, and startLoader starts or restarts a loader whose callbacks are the host Bestellung
 * activity's orderFragment; onProductsLoaded and onGroupsLoaded then put a loaded cursor into the
 * adapters. Static helpers turn clicks, long clicks and horizontal swipes into calls on
 * orderFragment or a swap to the group page, and applyFilter restarts the search loader. State
 * shared through the host activity includes its tabletMode flag, the listState scroll position
 * saved in onDestroy and restored when groups load, and the ViewPager paging switch.
 */
package app.ui;

import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputType;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.content.Loader;

import app.dispatch.TaskDispatcher;
import app.installation.SyncStatusTracker;
import app.log.AppLog;

import com.velralor.pos.R;
import com.velralor.pos.application.orderup;
import com.velralor.pos.common.ConfigFile;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.gui.Bestellung;
import com.velralor.pos.guihelper.CustomViewPager;
import com.velralor.pos.guihelper.MyProdukteCursorListAdapter;

public class ProductListFragment extends Fragment
{

	/**
	 * Does two jobs: onCreateView uses it to choose the page variant, and startLoader uses it as
	 * the loader id. It is 1 when the fragment has no arguments.
	 */
	public int num;
	/**
	 * Read from the key "mMode"; when set, it picks the plain product-list branch, and it stops
	 * onDestroy from saving the scroll state.
	 */
	public boolean modemMode;
	/**
	 * Matters only in the final branch of onCreateView: 1 builds a group list, and any other value
	 * builds a product list.
	 */
	public int status;
	public boolean columnMode;
	/**
	 * 0 gives a one-column list; any other value becomes the grid column count through
	 * setNumColumns, so 3 gives three columns.
	 */
	public int columnProductMode;
	/**
	 * Becomes the adapter's size argument: 0 for lists or 2 for the grid when true, and -1 when
	 * false.
	 */
	public boolean autoSize;
	/**
	 * 0 picks the small item layout for each variant; any other value picks the big one.
	 */
	public int size;
	public boolean favMode;
	public boolean sorting;
	public boolean spacing;
	public boolean modeNavigationHandheld;
	public boolean searchOnlyNumberFormat;
	/**
	 * A num equal to this value minus one selects the search page, so with 5 the page whose num is
	 * 4 becomes the search list.
	 */
	public int showHistoryPadding;

	public ExpandableListView expandableListView;
	public AbsListView listView;

	public MyProdukteCursorListAdapter listAdapter;
	public ProductTreeAdapter groupAdapter;

	/**
	 * These three arrays are parallel: productColumns[i] is bound to the view productViewIds[i],
	 * with productFlags[i] alongside it, and here only the price entry is flagged true.
	 */
	public static final String[] productColumns = new String[]{"p_name", "p_preis"};
	public static final int[] productViewIds = new int[]{2131362027, R.id.SpaltePreis};
	public static final boolean[] productFlags = new boolean[]{false, true};
	/**
	 * Adds the p_name_lang column as a third binding, used by the product grid where num is 0.
	 */
	public static final String[] productColumnsLang = new String[]{"p_name", "p_preis", "p_name_lang"};
	public static final int[] productViewIdsLang = new int[]{2131362027, R.id.SpaltePreis, R.id.SpalteProdukteLang};
	public static final boolean[] productFlagsLang = new boolean[]{false, true, false};
	/**
	 * Paired with productColumns in the multi-column grid branches, so p_name is shown in the
	 * SpalteProdukteLang view instead of the usual name view.
	 */
	public static final int[] productViewIdsAlt = new int[]{R.id.SpalteProdukteLang, R.id.SpaltePreis};

	/**
	 * Bindings for the group list: one column, pg_name, shown in SpalteProduktegruppe.
	 */
	public static final String[] groupColumns = new String[]{"pg_name"};
	public static final int[] groupViewIds = new int[]{R.id.SpalteProduktegruppe};
	public static final boolean[] groupFlags = new boolean[]{false};

	/**
	 * Group-level column, view and type arrays that are handed to ProductTreeAdapter for the order
	 * history; the view and type arrays hold one more entry, for the checkbox view.
	 */
	public static final String[] orderColumns = new String[]{"anzahl", "p_name", "p_preis"};
	public static final int[] orderViewIds = new int[]{R.id.Bezahl_SpalteAnzahl, R.id.Bezahl_SpalteProdukt, R.id.Bezahl_SpaltePreis, R.id.Bezahl_Checkbox};
	public static final int[] orderTypes = new int[]{0, 0, 1, 0};
	public static final int[] orderGroupViewIds = new int[]{R.id.Bezahl_ChildSpalteProdukteOptionen, R.id.Bezahl_ChildSpaltePreisOptionen, R.id.Bezahl_ChildSpalteInkLay};

	/**
	 * Coordinates of the last ACTION_DOWN seen by onListTouch; they are reset to 0 on ACTION_UP or
	 * ACTION_CANCEL, and each move is measured from them.
	 */
	public int touchDownX;
	public int touchDownY;

	/**
	 * Passed to every product adapter. onDestroy clears it, but only when listView is non-null.
	 */
	public ProductAddListener loaderCallbacks = new ProductAddListener(this);

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// With arguments present, any missing key falls back to the Bundle default of 0 or false,
		// so a missing "num" gives 0 and opens the grid branch. Without arguments, num is 1 and
		// autoSize is true.
		Bundle args = getArguments();
		if (args != null)
		{
			num = args.getInt("num");
			showHistoryPadding = args.getInt("mShowHistoryPaddingVal");
			modemMode = args.getBoolean("mMode");
			status = args.getInt("mStatus", 0);
			columnMode = args.getBoolean("mColumnMode");
			columnProductMode = args.getInt("mColumnProductMode");
			autoSize = args.getBoolean("mAutoSize");
			size = args.getInt("mSize", 0);
			favMode = args.getBoolean("mFavMode");
			sorting = args.getBoolean("mSort", false);
			spacing = args.getBoolean("mSpacing", false);
			modeNavigationHandheld = args.getBoolean("mModeNavigationHandheld");
			searchOnlyNumberFormat = args.getBoolean("mSearchOnlyNumberFormat");
		}
		else
		{
			num = 1;
			showHistoryPadding = 0;
			modemMode = false;
			status = 0;
			columnMode = false;
			columnProductMode = 0;
			autoSize = true;
			size = 0;
			favMode = false;
			sorting = false;
			spacing = false;
			modeNavigationHandheld = false;
			searchOnlyNumberFormat = false;
		}
		AppLog.debug("BestellungListFragment", "onCreateView() mNum: " + num + " mMode: " + modemMode + " mStatus: " + status + " mSize: " + size + " mFavMode: " + favMode + " mSorting: " + sorting + " mSpacing: " + spacing + ", mModeNavigationHandheld: " + modeNavigationHandheld);
		View v = null;
		// The gang column binding is passed only when Datenbankzugriff.gangCount is above zero;
		// otherwise the adapter gets -1 and null for that binding.
		int gangFlagID = -1;
		String gangFlagKey = null;
		if(Datenbankzugriff.gangCount > 0){
			gangFlagID = 2131362028;
			gangFlagKey = "Gang";
		}

		// The EAN-code binding follows the same pattern and is enabled only when the barcode
		// scanner setting is on.
		int hasEanCodeFlagID = -1;
		String hasEanCodeKey = null;
		if(orderup.isBarcodeScannerEnabled(ConfigFile.getInstance(getActivity().getApplicationContext()))){
			hasEanCodeFlagID = 2131362020;
			hasEanCodeKey = "eanCode";
		}

		// The two tags mark child instances created by the container branch. Only top-level pages
		// register with the activity through setTabFragment under their num.
		if(!getTag().equals("STATUS_SHOW_PRODUKTGRUPPEN_TAG") && !getTag().equals("STATUS_SHOW_PRODUKTE_TAG"))
		{
			AppLog.debug("BestellungListFragment", "registiere ViewPager Fragment mNum: " + num);
			((Bestellung)getActivity()).setTabFragment(num, getTag());
		}
		// The order of these checks matters. With showHistoryPadding at 0, the search test is num
		// == -1, so a num of -1 lands here and the history branch below cannot be reached. With
		// showHistoryPadding at 1, a num of 0 gives search instead of the grid.
		if (num == showHistoryPadding-1)
		{
			v = inflater.inflate(R.layout.produktauswahl_list_produkte_search, container, false);
			listView = (AbsListView) v.findViewById(R.id.Produktauswahl_Produktgruppe_list);
			configureListView(listView, false);
			listView.setOnItemClickListener(new ListItemClickListener(this, 5));
			listView.setOnItemLongClickListener(new ListItemLongClickListener(this, 4));
			int listItemView;
			if (size == 0)
				listItemView = 2131558712;
			else
				listItemView = 2131558713;
			SearchView searchField = (SearchView) v.findViewById(R.id.produkt_search);
			// Gives the search field a numeric keyboard when search is limited to numbers.
			if(searchOnlyNumberFormat)
			{
				searchField.setInputType(InputType.TYPE_CLASS_NUMBER);
			}
			searchField.setOnQueryTextListener(new SearchQueryListener(this, searchField));
			// Read at creation time, so it reflects whatever tabletMode the activity holds when
			// this view is built; the container branch can set tabletMode to true.
			boolean useSuggestedPrice = !((Bestellung)getActivity()).tabletMode;
			listAdapter = new MyProdukteCursorListAdapter(getActivity(), listItemView, null, productColumns, productViewIds, 3, "color", productFlags, R.id.ProduktOptionenImg, "option_id", "option_optional", loaderCallbacks, R.id.SpalteVariant, R.id.SpalteVariantCount, "_product_tmpl_id", "attribute_cnt", R.id.SpalteHappyHour, "happyhour", gangFlagID, gangFlagKey, hasEanCodeFlagID, hasEanCodeKey, R.id.SpalteScale, "p_preis_scale_fac", R.id.SpalteSecTax, "p_steuer_sec", false, new boolean[]{true, true}, false, -1, null, autoSize ? 0 : -1, useSuggestedPrice, null, "p_type", R.id.SpalteVoucher);
			listView.setAdapter(listAdapter);
			// The loader starts with no Bundle, so there is no filter_products key until
			// applyFilter runs.
			startLoader(num, null);
		}
		else if(num == -1)
		{
			v = inflater.inflate(R.layout.produktauswahl_history, container, false);
			// The order history uses a tree adapter: ProductTreeAdapter binds the orders as groups
			// with the arrays below as child rows, SyncStatusTracker is called as each group is
			// bound, and TaskDispatcher with code 24 handles child clicks.
			expandableListView = (ExpandableListView) v.findViewById(2131361971);
			final int[] viewType = new int[]{0, 1, 0, 0, 0};
			final int[] viewIds = new int[]{R.id.Bezahl_ChildSpalteProdukte, R.id.Bezahl_ChildSpaltePreis, R.id.Bezahl_iconBezahlt, R.id.Bezahl_iconBearbeitet, R.id.Bezahl_text1};
			final String[] columns = new String[]{"p_name", "p_preis", "bp_bezahlt", "bp_bearbeitet", "ba_rabatte", "ba_bezahlart", "ba_stornogrund"};
			// Each row holds drawable resources passed to the tree adapter; the first row has
			// three coin icons and the second repeats one resource, with -1 in its last slot.
			final int[][] subViewIds = new int[][]{new int[]{R.drawable.coin_unpaid_icon_klein, R.drawable.coin_icon_checked_klein, R.drawable.coin_delete_icon_klein}, new int[]{2131230984, 2131230984, -1}};
			CharSequence expandableText = getResources().getText(R.string.txt_Bezahl_Bestellung);
			groupAdapter = new ProductTreeAdapter(this, getActivity(), orderColumns, orderViewIds, orderTypes, columns, viewIds, viewType, subViewIds, orderGroupViewIds);
			groupAdapter.setonGroupBindListener(new SyncStatusTracker(this, expandableText));
			groupAdapter.setonChildClickListener(new TaskDispatcher(this, 24));
			expandableListView.setAdapter(groupAdapter);
			startLoader(num, null);
		}
		else if (num == 0)
		{
			v = inflater.inflate(R.layout.produktauswahl_gridlist, container, false);
			listView = (AbsListView) v.findViewById(R.id.Produktauswahl_Produktgruppe_grid);
			// configureListView returns null for a view that is not a GridView, so numColumns then
			// stays 0. The sorting flag reaches the adapter only when sorting is on and the grid
			// has exactly 2 columns; a 3-column grid passes false.
			GridView grid = configureListView(listView, false);
			int numColumns = grid != null ? grid.getNumColumns() : 0;
			listView.setOnItemClickListener(new ListItemClickListener(this, 6));
			listView.setOnItemLongClickListener(new ListItemLongClickListener(this, 5));
			int listItemView;
			// favMode picks between the favourite and the no-favourite grid item layouts, at
			// either item size.
			if (size == 0)
				listItemView = favMode ? 2131558714 : 2131558717;
			else
				listItemView = favMode ? 2131558715 : R.layout.produktauswahl_produkte_items_grid_big_no_fav;
			boolean useSuggestedPrice = !((Bestellung)getActivity()).tabletMode;
			listAdapter = new MyProdukteCursorListAdapter(getActivity(), listItemView, null, productColumnsLang, productViewIdsLang, 3, "color", productFlagsLang, R.id.ProduktOptionenImg, "option_id", "option_optional", loaderCallbacks, R.id.SpalteVariant, R.id.SpalteVariantCount, "_product_tmpl_id", "attribute_cnt", R.id.SpalteHappyHour, "happyhour", gangFlagID, gangFlagKey, hasEanCodeFlagID, hasEanCodeKey, R.id.SpalteScale, "p_preis_scale_fac", R.id.SpalteSecTax, "p_steuer_sec", sorting && numColumns == 2, null, true, -1, null, autoSize ? 2 : -1, useSuggestedPrice, null, "p_type", R.id.SpalteVoucher);
			listView.setAdapter(listAdapter);
			startLoader(num, null);
		}
		else if (modemMode)
		{
			// In modem mode a columnProductMode of 0 gives a single-column list with the small or
			// big row layout.
			if (columnProductMode == 0)
			{
				v = inflater.inflate(R.layout.produktauswahl_list_produkte, container, false);
				listView = (AbsListView) v.findViewById(R.id.Produktauswahl_Produktgruppe_list);
				configureListView(listView, false);
				listView.setOnItemClickListener(new ListItemClickListener(this, 0));
				listView.setOnItemLongClickListener(new ListItemLongClickListener(this, 0));
				int listItemView;
				if (size == 0)
					listItemView = 2131558712;
				else
					listItemView = 2131558713;
				boolean useSuggestedPrice = !((Bestellung)getActivity()).tabletMode;
				listAdapter = new MyProdukteCursorListAdapter(getActivity(), listItemView, null, productColumns, productViewIds, 3, "color", productFlags, R.id.ProduktOptionenImg, "option_id", "option_optional", loaderCallbacks, R.id.SpalteVariant, R.id.SpalteVariantCount, "_product_tmpl_id", "attribute_cnt", R.id.SpalteHappyHour, "happyhour", gangFlagID, gangFlagKey, hasEanCodeFlagID, hasEanCodeKey, R.id.SpalteScale, "p_preis_scale_fac", R.id.SpalteSecTax, "p_steuer_sec", false, null, false, -1, null, autoSize ? 0 : -1, useSuggestedPrice, null, "p_type", R.id.SpalteVoucher);
				listView.setAdapter(listAdapter);
				startLoader(num, null);
			}
			else
			{
				v = inflater.inflate(R.layout.produktauswahl_list_produkte, container, false);
				listView = (AbsListView) v.findViewById(R.id.Produktauswahl_Produktgruppe_list);
				// The call is chained onto the result, so this relies on the view with the list id
				// being a GridView in this layout; configureListView returns null for anything
				// else.
				configureListView(listView, false).setNumColumns(columnProductMode);
				listView.setOnItemClickListener(new ListItemClickListener(this, 1));
				listView.setOnItemLongClickListener(new ListItemLongClickListener(this, 1));
				int listItemView;
				if (size == 0)
					listItemView = 2131558717;
				else
					listItemView = R.layout.produktauswahl_produkte_items_grid_big_no_fav;
				boolean useSuggestedPrice = !((Bestellung)getActivity()).tabletMode;
				listAdapter = new MyProdukteCursorListAdapter(getActivity(), listItemView, null, productColumns, productViewIdsAlt, 3, "color", productFlags, R.id.ProduktOptionenImg, "option_id", "option_optional", loaderCallbacks, R.id.SpalteVariant, R.id.SpalteVariantCount, "_product_tmpl_id", "attribute_cnt", R.id.SpalteHappyHour, "happyhour", gangFlagID, gangFlagKey, hasEanCodeFlagID, hasEanCodeKey, R.id.SpalteScale, "p_preis_scale_fac", R.id.SpalteSecTax, "p_steuer_sec", false, null, false, -1, null, autoSize ? 0 : -1, useSuggestedPrice, null, "p_type", R.id.SpalteVoucher);
				listView.setAdapter(listAdapter);
				startLoader(num, null);
			}
		}
		else
		{
			// Fragment als ViewPager-Seite: Produkt- und Produktgruppenfragment als Kinder einhängen
			if (!getTag().equals("STATUS_SHOW_PRODUKTGRUPPEN_TAG") && !getTag().equals("STATUS_SHOW_PRODUKTE_TAG"))
			{
				// Container page: it inflates the layout with the sub-fragment slots and fills
				// them with new instances of this class in one child transaction.
				v = inflater.inflate(R.layout.produktauswahl_fragment, container, false);
				FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
				// The second slot exists only in the two-pane layout. Finding it switches the
				// activity to tabletMode and adds a product child with status 2 and num 1.
				if (v.findViewById(R.id.Bestellung_Sub_Fragment_2) != null)
				{
					AppLog.debug("BestellungListFragment", "Produkt Fragment erzeugen");
					((Bestellung)getActivity()).tabletMode = true;
					Bundle args_p_fragment = new Bundle();
					args_p_fragment.putInt("mStatus", 2);
					args_p_fragment.putInt("num", 1);
					args_p_fragment.putInt("mShowHistoryPaddingVal", showHistoryPadding);
					args_p_fragment.putInt("mColumnProductMode", columnProductMode);
					args_p_fragment.putBoolean("mAutoSize", autoSize);
					args_p_fragment.putInt("mSize", size);
					args_p_fragment.putBoolean("mFavMode", favMode);
					args_p_fragment.putBoolean("mSort", sorting);
					args_p_fragment.putBoolean("mSpacing", spacing);
					args_p_fragment.putBoolean("mModeNavigationHandheld", modeNavigationHandheld);
					args_p_fragment.putBoolean("mSearchOnlyNumberFormat", searchOnlyNumberFormat);
					// Fragment.instantiate creates the child by class name and attaches
					// args_p_fragment as its arguments, so the child reads them again in its own
					// onCreateView.
					Fragment p_Fragment= Fragment.instantiate(getActivity().getApplicationContext(),ProductListFragment.class.getName(), args_p_fragment);
					AppLog.debug("BestellungListFragment", "Produkt Fragment einhängen");
					transaction.replace(R.id.Bestellung_Sub_Fragment_2, p_Fragment, "STATUS_SHOW_PRODUKTE_TAG");
				}
				AppLog.debug("BestellungListFragment", "Produktgruppen Fragment erzeugen");
				Bundle args_pg_Fragment = new Bundle();
				args_pg_Fragment.putInt("mStatus", 1);
				// The group child uses the loader id OrderFragment.loaderIdGroupStatus as its num
				// and status 1, so it builds the group list. onProductsLoaded uses that same id to
				// restore the saved scroll position.
				args_pg_Fragment.putInt("num", OrderFragment.loaderIdGroupStatus);
				args_pg_Fragment.putInt("mShowHistoryPaddingVal", showHistoryPadding);
				args_pg_Fragment.putBoolean("mColumnMode", columnMode);
				args_pg_Fragment.putInt("mColumnProductMode", columnProductMode);
				args_pg_Fragment.putBoolean("mAutoSize", autoSize);
				args_pg_Fragment.putInt("mSize", size);
				args_pg_Fragment.putBoolean("mFavMode", favMode);
				args_pg_Fragment.putBoolean("mSort", sorting);
				args_pg_Fragment.putBoolean("mSpacing", spacing);
				args_pg_Fragment.putBoolean("mModeNavigationHandheld", modeNavigationHandheld);
				args_pg_Fragment.putBoolean("mSearchOnlyNumberFormat", searchOnlyNumberFormat);
				Fragment pg_Fragment= Fragment.instantiate(getActivity().getApplicationContext(),ProductListFragment.class.getName(), args_pg_Fragment);
				AppLog.debug("BestellungListFragment", "Produktgruppen Fragment einhängen");
				transaction.replace(R.id.Bestellung_Sub_Fragment_1, pg_Fragment, "STATUS_SHOW_PRODUKTGRUPPEN_TAG");
				/* Fragments einhängen und anzeigen */
				transaction.commit();
				// The page returns here, after the commit, without creating an adapter or starting
				// a loader; its children do that themselves.
				return v;
			}
			if (status == 1)
			{
				AppLog.debug("BestellungListFragment", "Produktgruppen Fragment anzeigen");
				int listItemView;
				// columnMode picks the list layout and its group item layouts; otherwise the grid
				// layout is used.
				if (columnMode)
				{
					v = inflater.inflate(2131558711, container, false);
					listView = (AbsListView) v.findViewById(R.id.Produktauswahl_Produktgruppe_list);
					if (size == 0)
						listItemView = 2131558718;
					else
						listItemView = 2131558719;
				}
				else
				{
					v = inflater.inflate(2131558706, container, false);
					listView = (AbsListView) v.findViewById(R.id.Produktauswahl_Produktgruppe_grid);
					if (size == 0)
						listItemView = 2131558720;
					else
						listItemView = 2131558721;
				}
				// horizontalFlow is true here, so with spacing on, a ListView gets no left or
				// right padding.
				configureListView(listView, true);
				listView.setOnItemClickListener(new ListItemClickListener(this, 2));
				// The group adapter turns off every product feature by passing -1 or null, and
				// binds the pg_symbol column as well as pg_name.
				listAdapter = new MyProdukteCursorListAdapter(getActivity(), listItemView, null, groupColumns, groupViewIds, 0, "color", groupFlags, -1, null, null, null, -1, -1, null, null, -1, null, -1, null, -1, null, -1, null, -1, null, false, null, null, 2131362031, "pg_symbol", -1, false, null, "p_type", -1);
				listView.setAdapter(listAdapter);
				startLoader(num, null);
			}
			else
			{
				AppLog.debug("BestellungListFragment", "Produkt Fragment anzeigen");
				if (columnProductMode == 0)
				{
					v = inflater.inflate(R.layout.produktauswahl_list_produkte, container, false);
					listView = (AbsListView) v.findViewById(R.id.Produktauswahl_Produktgruppe_list);
					configureListView(listView, false);
					listView.setOnItemClickListener(new ListItemClickListener(this, 3));
					listView.setOnItemLongClickListener(new ListItemLongClickListener(this, 2));
					// In single-pane use without handheld navigation, swipe detection is installed
					// on both the list and the root view; the ViewPager is also locked when
					// orderFragment asks for it.
					boolean tabletMode = ((Bestellung) getActivity()).tabletMode;
					boolean useSuggestedPrice = !tabletMode;
					if(!tabletMode && !modeNavigationHandheld)
					{
						if(((Bestellung)getActivity()).orderFragment.shouldDisablePaging())
						{
							OrderFragment orderFragment = ((Bestellung)getActivity()).orderFragment;
							if (orderFragment != null)
							{
								CustomViewPager viewPager = orderFragment.viewPager;
								if (viewPager != null)
									viewPager.setPagingEnabled(false);
							}
						}
						listView.setOnTouchListener(new ListTouchListener(this, 0));
						v.setOnTouchListener(new ListTouchListener(this, 1));
					}
					// Handheld navigation always locks the ViewPager, whatever shouldDisablePaging
					// returns.
					if(modeNavigationHandheld)
					{
						OrderFragment orderFragment = ((Bestellung)getActivity()).orderFragment;
						if (orderFragment != null)
						{
							CustomViewPager viewPager = orderFragment.viewPager;
							if (viewPager != null)
								viewPager.setPagingEnabled(false);
						}
					}
					int listItemView;
					if (size == 0)
						listItemView = 2131558712;
					else
						listItemView = 2131558713;
					// In this branch the sorting flag is passed through as it is, with no check on
					// the column count.
					listAdapter = new MyProdukteCursorListAdapter(getActivity(), listItemView, null, productColumns, productViewIds, 3, "color", productFlags, R.id.ProduktOptionenImg, "option_id", "option_optional", loaderCallbacks, R.id.SpalteVariant, R.id.SpalteVariantCount, "_product_tmpl_id", "attribute_cnt", R.id.SpalteHappyHour, "happyhour", gangFlagID, gangFlagKey, hasEanCodeFlagID, hasEanCodeKey, R.id.SpalteScale, "p_preis_scale_fac", R.id.SpalteSecTax, "p_steuer_sec", sorting, null, false, -1, null, autoSize ? 0 : -1, useSuggestedPrice, null, "p_type", R.id.SpalteVoucher);
					listView.setAdapter(listAdapter);
					startLoader(num, null);
				}
				else
				{
					v = inflater.inflate(R.layout.produktauswahl_list_produkte, container, false);
					listView = (AbsListView) v.findViewById(R.id.Produktauswahl_Produktgruppe_list);
					// Same GridView precondition as in the modem branch: the result of
					// configureListView must be non-null for setNumColumns.
					configureListView(listView, false).setNumColumns(columnProductMode);
					listView.setOnItemClickListener(new ListItemClickListener(this, 4));
					listView.setOnItemLongClickListener(new ListItemLongClickListener(this, 3));
					boolean tabletMode = ((Bestellung) getActivity()).tabletMode;
					boolean useSuggestedPrice = !tabletMode;
					if(!tabletMode && !modeNavigationHandheld)
					{
						if(((Bestellung)getActivity()).orderFragment.shouldDisablePaging())
						{
							OrderFragment orderFragment = ((Bestellung)getActivity()).orderFragment;
							if (orderFragment != null)
							{
								CustomViewPager viewPager = orderFragment.viewPager;
								if (viewPager != null)
									viewPager.setPagingEnabled(false);
							}
						}
						listView.setOnTouchListener(new ListTouchListener(this, 2));
						v.setOnTouchListener(new ListTouchListener(this, 3));
					}
					if(modeNavigationHandheld)
					{
						OrderFragment orderFragment = ((Bestellung)getActivity()).orderFragment;
						if (orderFragment != null)
						{
							CustomViewPager viewPager = orderFragment.viewPager;
							if (viewPager != null)
								viewPager.setPagingEnabled(false);
						}
					}
					int listItemView;
					if (size == 0)
						listItemView = 2131558717;
					else
						listItemView = R.layout.produktauswahl_produkte_items_grid_big_no_fav;
					listAdapter = new MyProdukteCursorListAdapter(getActivity(), listItemView, null, productColumns, productViewIdsAlt, 3, "color", productFlags, R.id.ProduktOptionenImg, "option_id", "option_optional", loaderCallbacks, R.id.SpalteVariant, R.id.SpalteVariantCount, "_product_tmpl_id", "attribute_cnt", R.id.SpalteHappyHour, "happyhour", gangFlagID, gangFlagKey, hasEanCodeFlagID, hasEanCodeKey, R.id.SpalteScale, "p_preis_scale_fac", R.id.SpalteSecTax, "p_steuer_sec", sorting, null, true, -1, null, autoSize ? 0 : -1, useSuggestedPrice, null, "p_type", R.id.SpalteVoucher);
					listView.setAdapter(listAdapter);
					startLoader(num, null);
				}
			}
		}
		return v;
	}

	/**
	 * Klick auf einen Eintrag der Produkte: Produkt zur Bestellung hinzufügen
	 **/
	public static void onProductClick(ProductListFragment activity, AdapterView<?> parent, View view){
		// The adapter maps the tapped row view to its ItemInfo (ids, variant, price, type). The
		// cast to ProductClickTarget throws if the host does not implement it; a null host just
		// ignores the click.
		MyProdukteCursorListAdapter.ItemInfo itemInfo = ((MyProdukteCursorListAdapter) parent.getAdapter()).getItemInfo(view);
		ProductClickTarget a = (ProductClickTarget) activity.getActivity();
		if (a != null)
		{
			((Bestellung) a).orderFragment.onProductClick(itemInfo.id, itemInfo.optionId, itemInfo.varianId,
					itemInfo.hasGangFolgen, itemInfo.price, false, null, false, itemInfo.productType, null);
		}
	}

	/**
	 * Listener fuer einen LongClick auf einen Eintrag der Produkte
	 **/
	public static void onProductLongClick(ProductListFragment activity, AdapterView<?> parent, View view){
		// Works like onProductClick, but forwards to orderFragment.onProductLongClick with its
		// shorter argument list.
		MyProdukteCursorListAdapter.ItemInfo itemInfo = ((MyProdukteCursorListAdapter) parent.getAdapter()).getItemInfo(view);
		ProductLongClickTarget a = (ProductLongClickTarget) activity.getActivity();
		if (a != null)
		{
			((Bestellung) a).orderFragment.onProductLongClick(itemInfo.id, itemInfo.optionId,
					itemInfo.varianId, itemInfo.hasGangFolgen, itemInfo.price, false, false, itemInfo.productType, null);
		}
	}

	/**
	 * Touch Bewegungen über die Produktliste: Wischen nach rechts zeigt die Produktgruppen
	 **/
	public static boolean onListTouch(ProductListFragment activity, View v, MotionEvent event){
		// The thresholds are in the event's pixel coordinates. Example: down at x=50, then a move
		// to x=180 with a vertical drift of 30 gives movingX=130. That is over 20, so the parent
		// may not intercept the gesture, and it is over 100 with the drift under 100, so the group
		// page is shown and the event counts as handled. A leftward swipe never passes the movingX
		// > EDGCH test.
		int EDGCH = 100;		//Edge Sensitivity Horizontal
		int EDGCV = 100;		//Edge Sensitivity Vertikal
		int TH = 20;			//Threshold, ab dem der Parent das Touch Event nicht mehr abfangen darf
		boolean handled = false;
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				activity.touchDownX = x;
				activity.touchDownY = y;
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// Clearing the origin ends the gesture, so later moves are measured from 0 until
				// the next ACTION_DOWN.
				activity.touchDownX = 0;
				activity.touchDownY = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				int movingX = x - activity.touchDownX;
				int movingY = y - activity.touchDownY;
				ViewParent p = v.getParent();
				if(p != null)
				{
					// Movement of more than 20 pixels in either direction keeps the parent, such
					// as the pager, from taking over the gesture; a smaller movement allows it to
					// intercept again.
					if(Math.abs(movingX) > TH)
						p.requestDisallowInterceptTouchEvent(true);
					else
						p.requestDisallowInterceptTouchEvent(false);
				}
				if( (movingX > EDGCH) && (Math.abs(movingY) < EDGCV) && activity.getActivity() != null)
				{
					activity.showGroupsFragment();
					handled = true;
				}
				break;
		}
		return handled;
	}

	/**
	 * Filtert die Produkte nach dem Suchtext und startet den Such-Loader
	 **/
	public static void applyFilter(ProductListFragment activity, String query, MyProdukteCursorListAdapter adapter){
		Bundle b;
		// A null or empty query sends a null Bundle, so the search loader restarts without a
		// filter_products key. The adapter still receives the raw query.
		if (query != null && query.length() > 0)
		{
			b = new Bundle();
			b.putString("filter_products", query);
		}
		else
		{
			b = null;
		}
		adapter.setFilter(query);
		// The search loader id is used here, not this fragment's num.
		activity.startLoader(OrderFragment.loaderIdSearch, b);
	}

	/**
	 * Turns ViewPager paging back on, then replaces the content of Bestellung_Sub_Fragment_1 in
	 * the manager that holds this fragment with a new group-list instance, using slide animations.
	 * Its arguments repeat this fragment's settings with status 1.
	 */
	public final void showGroupsFragment()
	{
		OrderFragment orderFragment = ((Bestellung)getActivity()).orderFragment;
		if (orderFragment != null)
		{
			CustomViewPager viewPager = orderFragment.viewPager;
			if (viewPager != null)
				viewPager.setPagingEnabled(true);
		}
		AppLog.debug("BestellungListFragment", "Produktgruppen Fragment einhängen");
		Bundle args_pg_Fragment = new Bundle();
		args_pg_Fragment.putInt("num", OrderFragment.loaderIdGroupStatus);
		args_pg_Fragment.putInt("mShowHistoryPaddingVal", showHistoryPadding);
		args_pg_Fragment.putBoolean("mModemMode", modemMode);
		args_pg_Fragment.putBoolean("mColumnMode", columnMode);
		args_pg_Fragment.putInt("mColumnProductMode", columnProductMode);
		args_pg_Fragment.putBoolean("mAutoSize", autoSize);
		args_pg_Fragment.putInt("mSize", size);
		args_pg_Fragment.putBoolean("mFavMode", favMode);
		args_pg_Fragment.putInt("mStatus", 1);
		args_pg_Fragment.putBoolean("mSort", sorting);
		args_pg_Fragment.putBoolean("mSpacing", spacing);
		args_pg_Fragment.putBoolean("mModeNavigationHandheld", modeNavigationHandheld);
		args_pg_Fragment.putBoolean("mSearchOnlyNumberFormat", searchOnlyNumberFormat);
		Fragment pg_Fragment= Fragment.instantiate(getActivity().getApplicationContext(),ProductListFragment.class.getName(), args_pg_Fragment);
		FragmentTransaction transaction = getFragmentManager().beginTransaction( );
		transaction.setCustomAnimations(R.anim.slide_out_left, R.anim.slide_in_right);
		transaction.replace(R.id.Bestellung_Sub_Fragment_1, pg_Fragment, "STATUS_SHOW_PRODUKTGRUPPEN_TAG");
		transaction.commit();
	}

	public final void onProductsLoaded(int type, Cursor c)
	{
		// swapCursor hands the new cursor to the adapter. The saved scroll state is restored only
		// for the group loader, after the data is in place, so the position can apply to the new
		// rows.
		listAdapter.swapCursor(c);
		// Gespeicherte scrollposition wieder setzen
		if (type == OrderFragment.loaderIdGroupStatus)
		{
			Parcelable state = ((Bestellung)getActivity()).listState;
			if(state != null)
			{
				listView.onRestoreInstanceState(state);
			}
		}
	}

	public final void onGroupsLoaded(Cursor c)
	{
		// Every group is expanded after each load. Any exception stops the loop and is ignored,
		// which leaves the remaining groups collapsed.
		groupAdapter.changeCursor(c);
		// Alle Gruppen ausklappen
		try
		{
			for (int i = 0; i < groupAdapter.getGroupCount(); i++)
			{
				expandableListView.expandGroup(i);
			}
		}
		catch (Exception e)
		{
		}
	}

	public final void startLoader(int num, Bundle b)
	{
		FragmentActivity a = getActivity();
		// A loader is created when none exists for the id or the existing one is reset; otherwise
		// it is restarted so that a new Bundle, such as a changed filter, takes effect. initLoader
		// would keep the existing loader's old arguments. The callbacks are orderFragment,
		// whichever fragment starts the loader.
		Loader<Object> loader = a.getSupportLoaderManager().getLoader(num);
		if (loader == null || loader.isReset())
		{
			a.getSupportLoaderManager().initLoader(num, b, ((Bestellung)a).orderFragment);
			AppLog.debug("BestellungListFragment", "init Loader: " + num);
		}
		else
		{
			a.getSupportLoaderManager().restartLoader(num, b, ((Bestellung)a).orderFragment);
			AppLog.debug("BestellungListFragment", "restart Loader: " + num);
		}
	}

	@Override
	public final void onDestroy()
	{
		AppLog.debug("BestellungListFragment", "onDestroy()");
		// The scroll state is saved to the activity only for the product or group list and grid
		// views and only outside modem mode, and any failure is ignored. After that the listeners
		// and references are dropped so the destroyed fragment holds no views.
		if (listView != null)
		{
			int viewID = listView.getId();
			if (viewID == R.id.Produktauswahl_Produktgruppe_list || viewID == R.id.Produktauswahl_Produktgruppe_grid)
			{
				try
				{
					if(!modemMode)
					{
						((Bestellung)getActivity()).listState = listView.onSaveInstanceState();
					}
				}
				catch (Exception e)
				{
				}
			}
			listView.setOnItemClickListener(null);
			listView.setOnItemLongClickListener(null);
			listView.setOnTouchListener(null);
			listView = null;
			loaderCallbacks = null;
		}
		if (expandableListView != null)
			expandableListView = null;
		listAdapter = null;
		groupAdapter = null;
		super.onDestroy();
	}
	/**
	 * Setzt bei aktiviertem Spacing Abstände und Padding von 10 dp
	 */
	public final GridView configureListView(AbsListView v, boolean horizontalFlow)
	{
		Resources resources = getResources();
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, resources.getDisplayMetrics());
		if (v instanceof GridView)
		{
			GridView grid = (GridView) v;

			if(spacing)
			{
				grid.setHorizontalSpacing(px);
				grid.setVerticalSpacing(px);
				grid.setPadding(px, px, px, px);
			}
			return grid;
		}
		else if (v instanceof ListView)
		{
			if(spacing)
			{
				ListView lv = (ListView) v;
				Drawable D = new ColorDrawable(resources.getColor(android.R.color.transparent));
				lv.setDivider(D);
				lv.setDividerHeight(px);
				// With horizontalFlow false and px=20 the padding is 20 on all four sides; with
				// true the left and right padding are 0 and the top and bottom stay at 20.
				v.setPadding(horizontalFlow ? 0 : px, px, !horizontalFlow ? px : 0, px);
			}
		}
		return null;
	}

	/**
	 * The host activity receives a click on a product or a child of a group.
	 */
	public interface ProductClickTarget {
		/**
		 * The price is a boxed Float, so an implementation must allow for null.
		 */
		void onBestellungListClick(long id, long optionId, long varianId, boolean hasGangFolgen, Float price,
				boolean optionClick, int productType);
	}

	/**
	 * The host activity receives a long click on a product, to change its quantity.
	 */
	public interface ProductLongClickTarget {
		/**
		 * Takes the same arguments as the click callback; the price can likewise be null.
		 */
		void onBestellungLongListClick(long id, long optionId, long varianId, boolean hasGangFolgen, Float price,
				boolean optionClick, int productType);
	}
}
