/*
 * Builds one of several order-entry list screens, chosen by the fragment arguments: a product
 * search list, an order history tree, a product grid, a product list or grid, or a container. The
 * container holds a group pane and, when the layout has a second slot, a product pane.
 * onCreateView copies the arguments into fields, inflates the matching layout, wires click,
 * long-click and swipe handlers, creates an adapter with no cursor and starts loader number mNum
 * through the hosting Bestellung activity, which later hands finished cursors back through
 * changeCursor or changeExLstCursor. Row taps and option buttons are forwarded to the activity
 * through the two listener interfaces. Group taps either reload the product pane or replace the
 * sub-fragment with a new instance carrying STATUS_SHOW_PRODUKTE. onDestroy saves the group list's
 * scroll state into the activity and drops listeners and adapters.
 */
package com.velralor.pos.gui;

import app.ui.OrderFragment;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.velralor.loggerlib.FileLogger;
import com.velralor.pos.R;
import com.velralor.pos.application.orderup;
import com.velralor.pos.common.BestellungZeitInfo;
import com.velralor.pos.common.ConfigFile;
import com.velralor.pos.common.EllipsizeLineSpan;
import com.velralor.pos.common.KeyboardHelper;
import com.velralor.pos.common.PreisRunden;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.guihelper.MyProdukteCursorListAdapter;
import com.velralor.pos.guihelper.MyProdukteCursorListAdapter.ItemInfo;
import com.velralor.pos.guihelper.MySimpleCursorTreeAdapterCheckBox;
import com.velralor.pos.guihelper.onChildClicklistener;
import com.velralor.pos.guihelper.onGroupBindlistener;

/**
 * Class: Zeigt die Auswahl/List der Produktgruppen, Produkte und Optionen in der Bestellung an
 */
public class BestellungListFragment extends Fragment {
  /**
   * List or grid that shows groups or products; it stays null in the history and container modes,
   * which use expLv or child fragments instead, and it is cleared again in onDestroy.
   */
  private AbsListView list;
  /**
   * Stays null in the history and container branches, so changeCursor may only be called on
   * fragments built by one of the list branches.
   */
  private MyProdukteCursorListAdapter Produktauswahl_ad; // Ansicht fuer die Produktauswahl
  /**
   * Also serves as the loader id passed to restartLoader, and selects the branch in onCreateView:
   * mShowHistoryPaddingVal - 1 is the search view, -1 the history tree and 0 the product grid.
   */
  private int mNum; // eindeutige Nummer des Fragments
  /**
   * Touch start point captured on ACTION_DOWN and reset to 0 on ACTION_UP or ACTION_CANCEL;
   * detectSwipe measures every move against it.
   */
  private int mInitX, mInitY; // Hilfsvariablen fuer Swipe-Event
  private boolean mMode; // Anzeigemodus ohne Produktgruppen-Navigation
  /**
   * Only read in the branch for the two sub-fragment tags: STATUS_SHOW_PRODUKTGRUPPEN builds the
   * group pane, and any other value builds the product pane.
   */
  private int mStatus; // Anzeige-Status (STATUS_*)
  /**
   * True inflates the single-column ListView layout for groups, false the grid layout.
   */
  private boolean mColumnMode; // Einspalten/Mehrspalten Modus
  /**
   * mAutoSize selects the size argument handed to the product adapter (0, or 2 in the mNum 0 grid,
   * versus -1); mFavMode chooses between the grid item layouts with and without the fav variant;
   * mSorting is passed to the adapter as its divider flag.
   */
  private boolean mAutoSize, mFavMode, mSorting;
  private boolean mSpacing; // Abstand zw. den Produkten+Gruppen
  private boolean mModeNavigationHandheld; // Nur fuer Handy Modus die Navigation anpassen
  /**
   * When true, the search field is switched to numeric input only.
   */
  private boolean mSearchOnlyNumberFormat;
  /**
   * Used as the GridView column count in the multi-column product branches; 0 selects the
   * single-column list instead.
   */
  private int mColumnProductMode; // >0 fuer Mehrspalten Produktmodus
  /**
   * 0 selects the normal item layouts, and any other value selects the _big variants.
   */
  private int mSize; // Groesse wie gross der Text sein soll >0 = gross, =0 klein
  /**
   * Defines which page is the search view: the fragment whose mNum equals this value minus one.
   * For example, a value of 5 makes the page with mNum 4 the search list.
   */
  private int mShowHistoryPaddingVal;
  /**
   * Converted to pixels in setListViewDesign; at a display density of 2.0 it becomes 20 px of
   * spacing and padding.
   */
  private static final int ITEM_SPACE_DP = 10;

  /**
   * Log tag for every FileLogger call in this class.
   */
  private static final String TAG = "BestellungListFragment";

  /**
   * Database columns bound pairwise, by index, to the view ids in Produkte_ListSpalten_views or
   * Produkte_ListSpalten_views_2.
   */
  private static final String[] Produkte_ListSpalten = new String[] { "p_name", "p_preis" }; // Anzuzeigende Spaltennamen (in Datenbank)
  /**
   * Used by the single-column product lists; the multi-column product grids use the _2 array,
   * which shows the name in SpalteProdukteLang.
   */
  private static final int[] Produkte_ListSpalten_views =
          new int[]{ // Feld-ID's zum Anzeigen der TextViews
                  R.id.SpalteProdukte, R.id.SpaltePreis};
  // Name und Nummer in gleiche ZeilentextBox
  private static final int[] Produkte_ListSpalten_views_2 =
          new int[]{ // Feld-ID's zum Anzeigen der TextViews
                  R.id.SpalteProdukteLang, R.id.SpaltePreis};
  /**
   * Index-aligned with Produkte_ListSpalten, so only p_preis is formatted as currency.
   */
  private static final boolean[] Produkte_isCurrency = new boolean[] { false, true };
  /**
   * Grid variant used only by the mNum 0 grid; it adds p_name_lang, bound to SpalteProdukteLang,
   * and Produkte_isCurrency_Grid again marks only the price.
   */
  private static final String[] Produkte_ListSpalten_Grid = new String[] { "p_name", "p_preis", "p_name_lang" };
  private static final int[] Produkte_ListSpalten_views_Grid =
          new int[]{ // Feld-ID's zum Anzeigen der TextViews
                  R.id.SpalteProdukte, R.id.SpaltePreis, R.id.SpalteProdukteLang};
  private static final boolean[] Produkte_isCurrency_Grid = new boolean[] { false, true, false };

  /**
   * The group adapter binds only the group name; its icon comes from the pg_symbol column given
   * separately in the group branch.
   */
  private static final String[] Produktegruppen_ListSpalten = new String[] { "pg_name" };
  private static final int[] Produktegruppen_ListSpalten_views =
      new int[] {
          R.id.SpalteProduktegruppe
      };
  private static final boolean[] Produktegruppen_isCurrency =
      new boolean[] { false };

  /**
   * Values carried in the "mStatus" argument; STATUS_INIT is the default when the argument is
   * absent.
   */
  public static final int STATUS_INIT = 0;
  public static final int STATUS_SHOW_PRODUKTGRUPPEN = 1; // Produktgruppen anzeigen
  public static final int STATUS_SHOW_PRODUKTE = 2; // Produkte anzeigen

  /**
   * Group-row columns of the history tree. The views array has a fourth entry, a checkbox view,
   * and Bestellung_isCurrency is four entries long to match the views.
   */
  private static final String[] Bestellung_ListSpalten = new String[] { "anzahl", "p_name", "p_preis" };
  private static final int[] Bestellung_ListSpalten_views =
      new int[] {
          R.id.Bezahl_SpalteAnzahl, R.id.Bezahl_SpalteProdukt, R.id.Bezahl_SpaltePreis,
          R.id.Bezahl_Checkbox // Das Feld
      };
  /**
   * 1 marks the third view, the price, as currency; the other entries are 0.
   */
  private static final int[] Bestellung_isCurrency = new int[] { 0, 0, 1, 0 };

  /**
   * bindSubChild writes sub-option names into the first and their prices into the second of these
   * text views.
   */
  private static final int[] Bestellung_ListSubSpalten_views =
      new int[] {
          R.id.Bezahl_ChildSpalteProdukteOptionen, R.id.Bezahl_ChildSpaltePreisOptionen, R.id.Bezahl_ChildSpalteInkLay
      };

  // Ansicht der Bezahlauswahl
  private ExpandableListView expLv;
  /**
   * Created only in the history branch, mNum == -1; changeExLstCursor relies on it.
   */
  private MySimpleCursorTreeAdapterCheckBox mHistoryAdapter;

  /**
   * Handed to every product adapter. Option-button taps are forwarded with optionClick set to
   * true: long taps go to the long-click interface and short taps to the normal one. The hosting
   * activity must implement both interfaces, or the casts throw ClassCastException.
   */
  onOptionBtClickListener mOptionBtClickListener = new onOptionBtClickListener() {
    @Override
    public void onOptionBtClick(ItemInfo ii, boolean longClick) {
      if (longClick) {
        onBestellungLongListClickListener bl =
            (onBestellungLongListClickListener) getActivity();
        // getActivity() is null once the fragment is detached; in that case the tap is dropped.
        if (bl != null) bl.onBestellungLongListClick(ii.id, ii.optionId, ii.varianId,
            ii.hasGangFolgen, ii.price,
            true, ii.productType);
      } else {
        onBestellungListClickListener bl =
            (onBestellungListClickListener) getActivity();
        if (bl != null) bl.onBestellungListClick(ii.id, ii.optionId, ii.varianId,
            ii.hasGangFolgen, ii.price,
            true, ii.productType);
      }
    }
  };

  /**
   * Callback the product adapter invokes for option buttons; ItemInfo carries the row's ids, price
   * and product type.
   */
  public interface onOptionBtClickListener {
    /**
     * Listener: Falls die Option angeklickt wurde
     */
    void onOptionBtClick(ItemInfo ii, boolean longClick);
  }

  /**
   * Row taps pass optionClick false and option-button taps pass true; price is a boxed Float taken
   * from ItemInfo.
   */
  public interface onBestellungListClickListener {
    /**
     * Listener: Verbindung Aufgabenbildschirm: Falls ein Produkt oder Untergruppe (child) geaendert wurde
     */
    void onBestellungListClick(long id, long optionId, long varianId, boolean hasGangFolgen, Float price,
        boolean optionClick, int productType);
  }

  /**
   * Receives the same arguments as onBestellungListClick, so the activity can tell a long tap on a
   * row from one on an option button.
   */
  public interface onBestellungLongListClickListener {
    /**
     * Listener: Verbindung Aufgabenbildschirm: Falls ein Produkt oder Untergruppe (child) lange
     * angeklickt wurde, um Menge aendern zu koennen
     */
    void onBestellungLongListClick(long id, long optionId, long varianId, boolean hasGangFolgen, Float price,
        boolean optionClick, int productType);
  }

  /**
   * Liste aendern
   */
  public void changeCursor(Cursor c, int loaderid) {
    // Called by the activity when a loader finishes. Only the group loader restores the scroll
    // position that onDestroy stored in Bestellung.mListState, so returning from products shows
    // the groups at the same position.
    this.Produktauswahl_ad.swapCursor(c); // Aktualisieren
    if (loaderid == OrderFragment.loaderIdGroupStatus) {
      // Gespeicherte Position der Produktgruppen wiederherstellen
      Parcelable listState = ((Bestellung) getActivity()).mListState;
      // Stays null until a group list has been destroyed once, so the first load starts at the
      // top.
      if (listState != null) {
        this.list.onRestoreInstanceState(listState);
      }
    }
  }

  /**
   * Expanded Liste aendern
   */
  public void changeExLstCursor(Cursor c, int loaderid) {
    // Aktualisieren
    this.mHistoryAdapter.changeCursor(c);
    // After each new cursor every group is expanded, so each order's items show without a tap.
    ExpandCollapseGroups();
  }

  /**
   * Alle Gruppen automatisch aufklappen
   */
  private void ExpandCollapseGroups() {
    // Any exception while expanding is ignored, so a late cursor update cannot crash the screen.
    try {
      // getGroupCount is read again on every iteration, so the loop follows the adapter's current
      // cursor.
      for (int i = 0; i < mHistoryAdapter.getGroupCount(); i++)
        expLv.expandGroup(i);
    } catch (Exception e) {
      /* tue nichts */
    }
  }

  /**
   * Replaces the product pane in Bestellung_Sub_Fragment_1 with a new group-list instance that
   * carries the current display settings. Paging, which the product pane turned off, is turned
   * back on first. getFragmentManager is the manager that holds this fragment, so the swap happens
   * inside the same parent container.
   */
  public void backProduktgruppen() {
    ((Bestellung) getActivity()).setPagingEnabled(true);
    FileLogger.d(TAG, "Produktgruppen Fragment einhängen");
    Bundle args = new Bundle();
    // Uses the group loader id, so the new instance's changeCursor restores the saved scroll
    // position.
    args.putInt("num", OrderFragment.loaderIdGroupStatus);
    args.putInt("mShowHistoryPaddingVal", mShowHistoryPaddingVal);
    args.putBoolean("mModemMode", mMode);
    args.putBoolean("mColumnMode", mColumnMode); // Einspaltigestellt (true)/ Mehrspaltig  (false) JA/Nein Layout
    args.putInt("mColumnProductMode", mColumnProductMode); // Einstellung fuer Produktliste 0 = Keine mehrspaltig
    args.putBoolean("mAutoSize", mAutoSize);
    args.putInt("mSize", mSize);
    args.putBoolean("mFavMode", mFavMode);
    args.putInt("mStatus", STATUS_SHOW_PRODUKTGRUPPEN);
    args.putBoolean("mSort", mSorting);
    args.putBoolean("mSpacing", mSpacing);
    args.putBoolean("mModeNavigationHandheld", mModeNavigationHandheld);
    args.putBoolean("mSearchOnlyNumberFormat", mSearchOnlyNumberFormat);
    Fragment newFragment = Fragment.instantiate(getActivity().getApplicationContext(),
        BestellungListFragment.class.getName(), args);

    FragmentTransaction transaction = getFragmentManager().beginTransaction();
    // Slide animations for leaving products toward groups; the opposite transition in the group
    // click handler uses the mirrored pair.
    transaction
        .setCustomAnimations(R.anim.slide_out_left, R.anim.slide_in_right);
    // With this tag, the new instance takes the sub-fragment branch in onCreateView and skips
    // registering as a pager tab.
    transaction.replace(R.id.Bestellung_Sub_Fragment_1, newFragment, "STATUS_SHOW_PRODUKTGRUPPEN_TAG");
    transaction.commit();
  }

  /**
   * Erkennt eine Wischgeste nach rechts, um zu den Produktgruppen zurueckzukehren
   *
   * @return Falls Aktion behandelt wurde
   */
  private boolean detectSwipe(View v, MotionEvent e) {
    // Worked example: DOWN at (50,200) and then MOVE to (170,230) gives deltaX 120 and deltaY 30,
    // which triggers backProduktgruppen. A leftward move gives a negative deltaX and never
    // triggers.
    int deltaX;
    int deltaY;

    switch (e.getAction()) {
    case MotionEvent.ACTION_DOWN:
      mInitX = (int) e.getX();
      mInitY = (int) e.getY();
      break;

    case MotionEvent.ACTION_MOVE:
      deltaX = (int) e.getX() - mInitX;
      deltaY = (int) e.getY() - mInitY;
      // Produkt Liste nicht horizontal in der Liste scrollen
      ViewParent p = v.getParent();
      if (p != null) {
        // A horizontal move of more than 20 px tells the parent not to intercept, so the gesture
        // stays with this view; smaller moves let the parent take it again.
        if (Math.abs(deltaX) > 20)
          p.requestDisallowInterceptTouchEvent(true); // Eltern verbietet die Intercept Touch Events
        else
          p.requestDisallowInterceptTouchEvent(false); // Gebe das Event an das Elternobjekt weiter
      }

      // The null check on getActivity() is needed because backProduktgruppen casts and uses the
      // activity.
      if (deltaX > 100 && (Math.abs(deltaY) < 100 && getActivity() != null)) {
        backProduktgruppen();
        // Returning true consumes the move that started the transition.
        return true;
      } else
        return false;

    // Resets the start point so the next gesture is measured fresh; DOWN and UP both fall through
    // to return false, so the list still handles normal taps.
    case MotionEvent.ACTION_CANCEL:
    case MotionEvent.ACTION_UP:
      mInitX = 0;
      mInitY = 0;
    }

    return false;
  }

  /**
   * Generische Weitergabe zum Erzeugen der Liste anhand unterschiedlicher Produktgruppen und Optionen
   */
  private void setAdapter(AbsListView l, MyProdukteCursorListAdapter ad) {
    // AbsListView.setAdapter lets this single call serve both the ListView and the GridView
    // layouts.
    l.setAdapter(ad);
  }

  /**
   * Falls eine Zeile ausgewaehlt wurde
   */
  private void itemClick(AdapterView<?> parent, View view) {
    // getItemInfo reads the row data from the tapped view, not from the position argument, which
    // is why only parent and view are passed in.
    MyProdukteCursorListAdapter ga = (MyProdukteCursorListAdapter) parent.getAdapter();
    ItemInfo ii = ga.getItemInfo(view);

    onBestellungListClickListener bl = (onBestellungListClickListener) getActivity();
    // optionClick is false here because the whole row was tapped, not an option button.
    if (bl != null)
      bl.onBestellungListClick(ii.id, ii.optionId, ii.varianId, ii.hasGangFolgen, ii.price, false,
          ii.productType);
  }

  private void itemLongClick(AdapterView<?> parent, View view) {
    MyProdukteCursorListAdapter ga = (MyProdukteCursorListAdapter) parent.getAdapter();
    // Same lookup as itemClick, but forwards to the long-click interface so the activity can
    // change the quantity.
    ItemInfo ii = ga.getItemInfo(view);

    onBestellungLongListClickListener bl = (onBestellungLongListClickListener) getActivity();
    if (bl != null)
      bl.onBestellungLongListClick(ii.id, ii.optionId, ii.varianId, ii.hasGangFolgen, ii.price,
          false, ii.productType);
  }

  /**
   * Returns the GridView when l is one, whether or not spacing is on, and null for a ListView.
   * Callers that call setNumColumns depend on the inflated list being a GridView. first_or_last
   * true removes the left and right padding of a ListView.
   */
  private GridView setListViewDesign(AbsListView l, boolean first_or_last) {
    Resources r = getResources();
    // applyDimension returns a float that is truncated here; for example, 10 dp at density 1.5
    // gives 15 px.
    int spaces = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ITEM_SPACE_DP,
            r.getDisplayMetrics());
    if (l instanceof GridView) {
      GridView gl = (GridView) l;
      if (mSpacing) {
        gl.setHorizontalSpacing(spaces);
        gl.setVerticalSpacing(spaces);
        gl.setPadding(spaces, spaces, spaces, spaces);
      }
      return gl;
    } else if (l instanceof ListView && mSpacing) {
      ListView ll = (ListView) l;
      // A transparent divider of height spaces shows up as an empty gap between rows instead of a
      // line.
      ll.setDivider(new ColorDrawable(r.getColor(android.R.color.transparent)));
      ll.setDividerHeight(spaces);
      // The top and bottom padding is always applied; the side padding is dropped for the group
      // list, which passes first_or_last as true.
      ll.setPadding((first_or_last ? 0 : spaces), spaces, (first_or_last ? 0 : spaces), spaces);
    }

    return null;
  }

  /**
   * Uses initLoader when no loader exists under this id or it was reset, and restartLoader
   * otherwise, so new args such as a search filter take effect. The callbacks come from
   * Bestellung.getFragmentContext, so the activity must be a Bestellung.
   */
  private void restartLoader(int loaderId, Bundle args) {
    FragmentActivity a = getActivity();
    // getLoader is evaluated twice; the second call only runs when the first one returned a
    // loader.
    if (a.getSupportLoaderManager().getLoader(loaderId) == null
        || a.getSupportLoaderManager().getLoader(loaderId).isReset())
      {
        a.getSupportLoaderManager().initLoader(loaderId, args,
          ((Bestellung) a).getFragmentContext());
        FileLogger.d(TAG, "init Loader: " + loaderId);
    } else {
      a.getSupportLoaderManager().restartLoader(loaderId, args,
          ((Bestellung) a).getFragmentContext());

      FileLogger.d(TAG, "restart Loader: " + loaderId);
    }
  }

  @Override
  public void onDestroy() {
    // Cleanup order: the scroll state is saved first, while this.list still exists, and then
    // listeners and references are dropped.
    FileLogger.d(TAG, "onDestroy()");

    if (this.list != null) {
      int res = this.list.getId();
      // The state is only saved for lists inflated under these two ids, and only outside mMode;
      // changeCursor restores it when the group loader delivers.
      if (res == R.id.Produktauswahl_Produktgruppe_list ||
          res == R.id.Produktauswahl_Produktgruppe_grid) {
        // Produktgruppen speichern, um wieder an gleicher Position/Stelle anzuzeigen
        try {
          // Produktgruppen abspeichern
          if (!mMode) // nur bei Produktgruppen
            ((Bestellung) getActivity()).mListState = this.list.onSaveInstanceState();
        } catch (Exception ignored) {
        }

      }

      // Dropping the listeners stops the anonymous classes, which reference this fragment, from
      // being reached through the views.
      this.list.setOnItemClickListener(null);
      this.list.setOnItemLongClickListener(null);
      this.list.setOnTouchListener(null);

      this.list = null;
      // The option listener is cleared only in the branch where a list existed.
      mOptionBtClickListener = null;
    }

    if (this.expLv != null)
      this.expLv = null;

    // Both adapters are dropped; a changeCursor or changeExLstCursor call after this point would
    // hit a null adapter.
    this.Produktauswahl_ad = null;
    this.mHistoryAdapter = null;

    super.onDestroy();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // Without arguments the defaults below apply; note that mAutoSize defaults to true only there,
    // while a missing key in a present Bundle yields false.
    Bundle args = getArguments();
    if (args != null) {
      mNum = args.getInt("num");
      mShowHistoryPaddingVal = args.getInt("mShowHistoryPaddingVal");
      mMode = args.getBoolean("mMode");
      // An explicit default of STATUS_INIT, so a missing status never selects the group pane.
      mStatus = args.getInt("mStatus", BestellungListFragment.STATUS_INIT);
      mColumnMode = args.getBoolean("mColumnMode");
      mColumnProductMode = args.getInt("mColumnProductMode");
      mAutoSize = args.getBoolean("mAutoSize");
      mSize = args.getInt("mSize", 0);
      mFavMode = args.getBoolean("mFavMode");
      mSorting = args.getBoolean("mSort", false);
      mSpacing = args.getBoolean("mSpacing", false);
      mModeNavigationHandheld = args.getBoolean("mModeNavigationHandheld");
      mSearchOnlyNumberFormat = args.getBoolean("mSearchOnlyNumberFormat");
    } else {
      mNum = 1;
      mShowHistoryPaddingVal = 0;
      mMode = false;
      mStatus = BestellungListFragment.STATUS_INIT;
      mColumnMode = false;
      mColumnProductMode = 0;
      mAutoSize = true;
      mSize = 0;
      mFavMode = false;
      mSorting = false;
      mSpacing = false;
      mModeNavigationHandheld = false;
      mSearchOnlyNumberFormat = false;
    }

    FileLogger.d(TAG, "onCreateView() mNum: " + mNum + " mMode: " + mMode +
        " mStatus: " + mStatus + " mSize: " + mSize + " mFavMode: " +
            mFavMode + " mSorting: " +
        mSorting + " mSpacing: " + mSpacing + ", mModeNavigationHandheld: " +
            mModeNavigationHandheld);

    // The gang column is bound only when Datenbankzugriff.gangCount is above 0; otherwise -1 and
    // null are passed to the adapter.
    String mGangStr = null;
    int mGangId = -1;
    if (Datenbankzugriff.gangCount > 0) {
      mGangStr = "Gang";
      mGangId = R.id.SpalteProdukteGang;
    }
    String mEANStr = null;
    int mEANId = -1;
    // The EAN code column is bound likewise, only when the barcode scanner is enabled in the
    // config file.
    if (orderup.isBarcodeScannerEnabled(ConfigFile.getInstance(getActivity().getApplicationContext()))) {
      mEANStr = "eanCode";
      mEANId = R.id.SpalteEANCode;
    }

    View v = null;
    // Fuer alle Fragments (ausser den Beiden Produktgruppen und Produkte, da die wechseln)
    // ViewPager Fragment registrieren
    String tag = getTag();
    // The two sub-fragment tags are swapped in and out by replace, so only the top-level pages
    // register with the activity under mNum.
    if (!tag.equals("STATUS_SHOW_PRODUKTGRUPPEN_TAG") && !tag.equals("STATUS_SHOW_PRODUKTE_TAG")) {
      FileLogger.d(TAG, "registiere ViewPager Fragment mNum: " + mNum);
      ((Bestellung) getActivity()).setTabFragment(mNum, tag);
    }

    // The search check runs before the history check, so a mShowHistoryPaddingVal of 0 would make
    // mNum -1 the search view; the history branch is reached only for other values.
    if (mNum == mShowHistoryPaddingVal - 1) {
      // Produkt Such-Ansicht
      v = inflater.inflate(R.layout.produktauswahl_list_produkte_search, container, false);
      // Damit man ohne Rotation die Eintraene anzeigt
      this.list = v.findViewById(R.id.Produktauswahl_Produktgruppe_list);
      // false keeps the side padding on the search list.
      setListViewDesign(this.list, false);
      // ... um Bestellungen hinzuzufuegen
      // Normaler Mausklick (Bildschirmantipper)
      this.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
          itemClick(arg0, arg1);
        }
      });
      // Lange-Klicken
      this.list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
                                       long arg3) {
          itemLongClick(arg0, arg1);
          // Returning true keeps a long press from also firing the normal click.
          return true; // Nicht mehr auf Event reagieren
        }
      });
      // mSize 0 picks the normal row layout; any other value picks the big one.
      int resLayout = (mSize == 0 ? R.layout.produktauswahl_produkte_items
          : R.layout.produktauswahl_produkte_items_big);

      final SearchView searchView = v.findViewById(R.id.produkt_search);
      // Numeric input type, so the soft keyboard shows digits when only number searches are
      // configured.
      if (mSearchOnlyNumberFormat)
        searchView.setInputType(InputType.TYPE_CLASS_NUMBER);
      searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
          // Every keystroke restarts the search loader, so the list narrows as the user types.
          setFilter(newText, Produktauswahl_ad);
          return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
          setFilter(query, Produktauswahl_ad);
          // Submitting also hides the keyboard; text changes keep it open.
          KeyboardHelper.toggleKeyboard(BestellungListFragment.this.getActivity(), searchView, false);
          return true;
        }
      });

      // singleMode is the inverse of the activity's dual-pane flag and tells the adapter that only
      // one pane is shown.
      boolean singleMode = !((Bestellung) getActivity()).mDualPane;
      // The adapter starts without a cursor; the rows appear once the loader delivers and the
      // activity calls changeCursor.
      this.Produktauswahl_ad =
          new MyProdukteCursorListAdapter(getActivity(), resLayout, null,
              Produkte_ListSpalten, Produkte_ListSpalten_views, 3, "color", Produkte_isCurrency,
              R.id.ProduktOptionenImg, "option_id", "option_optional",
              mOptionBtClickListener, R.id.SpalteVariant, R.id.SpalteVariantCount, "_product_tmpl_id",
              "attribute_cnt",
              R.id.SpalteHappyHour, "happyhour", mGangId, mGangStr, mEANId, mEANStr, R.id.SpalteScale, "p_preis_scale_fac",
              R.id.SpalteSecTax, "p_steuer_sec", false,
              new boolean[]{true, true}, false,
              -1, null, (mAutoSize ? 0 : -1), singleMode, null,
              "p_type", R.id.SpalteVoucher);

      // setAdapter must run before the loader starts, so that changeCursor finds an attached
      // adapter.
      setAdapter(this.list, this.Produktauswahl_ad);

      // Fuelle Ansicht mit Produkt-Liste
      restartLoader(mNum, null);
    } else if (mNum == -1) {
      // History Tab
      v = inflater.inflate(R.layout.produktauswahl_history, container, false);

      // Damit man ohne Rotation die Eintraene anzeigt
      expLv = v.findViewById(R.id.Produktauswahl_history_list);

      // Icon resources handed to the tree adapter as a two-row table of three slots; -1 marks a
      // slot without an icon.
      int _iconsAbrechen[][] = { {
          R.drawable.coin_unpaid_icon_klein, R.drawable.coin_icon_checked_klein, R.drawable.coin_delete_icon_klein },
          { R.drawable.cheff_void,
              R.drawable.cheff_void, -1 // Kein Icon
          } };
      // Child-row view ids, with _iconSpaltenCurrency index-aligned to them so that only the price
      // view is formatted as currency.
      int _iconSpaltenId[] =
          new int[] { R.id.Bezahl_ChildSpalteProdukte, R.id.Bezahl_ChildSpaltePreis,
              R.id.Bezahl_iconBezahlt, R.id.Bezahl_iconBearbeitet, R.id.Bezahl_text1 };
      int _iconSpaltenCurrency[] = new int[] { 0, 1, 0, 0, 0 };
      // Child cursor columns passed to the tree adapter next to _iconSpaltenId.
      String _iconSpalten[] =
          new String[] { "p_name", "p_preis", "bp_bezahlt", "bp_bearbeitet", "ba_rabatte",
              "ba_bezahlart", "ba_stornogrund" };

      // Read once here, so the group binder below can prefix each order header with it.
      CharSequence bText = getResources().getText(R.string.txt_Bezahl_Bestellung);
      mHistoryAdapter =
          new MySimpleCursorTreeAdapterCheckBox(getActivity(),
              // Cursor
              null,
              // Das Layout der Gruppenzeilen
              R.layout.bezahlauswahl_items_ansicht,
              // Vector acc_map: map_columns
              Bestellung_ListSpalten,
              // Vector to_map: map_rows
              Bestellung_ListSpalten_views,
              Bestellung_isCurrency, // Welche Spalte enthaelt WaehrungsEintrag (mit Dezimalzahlstellen)
              // Das Layout fuer die Zeile in der Kindsicht
              R.layout.bezahlauswahl_items_childs_ansicht_1column,
              // Vector acc_map_1
              _iconSpalten,
              // Vector to_map_1
              _iconSpaltenId,
              // Welche Spalte enthaelt WaehrungsEintrag (mit Dezimalzahlstellen)
              _iconSpaltenCurrency, _iconsAbrechen, "produkt_option_id", Bestellung_ListSubSpalten_views) {
            // Loads the child rows for one group row via Produkte_Childs. Columns 3 and 5 of the
            // group cursor are passed as its first two arguments.
            @Override
            protected Cursor getChildrenCursor(int position, Cursor cc) {
              // Rabatt
              Float percentage = null;
              // Column 6 is passed as the percentage only when it is not null; a missing value
              // stays null instead of becoming 0.
              if (!cc.isNull(6))
                percentage = Float.valueOf(cc.getFloat(6));
              Datenbankzugriff lp = Datenbankzugriff.getInstance(BestellungListFragment.this.getActivity()
                  .getApplicationContext());
              // Alle/mind. eine Bestellung mit anzeigen
              boolean[] attrib = new boolean[] { true, true, true /* drawchild*/ };
              // The attrib array is created fresh for each group, so the callee cannot carry
              // changes over from one group to the next.
              return lp.Produkte_Childs(cc.getInt(3), cc.getInt(5), 2,
                  2, false, attrib,
                  percentage, null, true);
            }

            @Override
            public void bindSubChild(long groupId, long childId, TextView[] mText) {
              Datenbankzugriff lp = Datenbankzugriff.getInstance(BestellungListFragment.this.getActivity()
                  .getApplicationContext());

              Cursor mCursor = lp.Produkte_SubChilds1(childId);
              float percentage =
                  1.0f - lp.getSubChildRabatt(groupId, null);
              // An empty sub-child cursor leaves both text views untouched.
              if (mCursor.moveToFirst()) {
                int start1 = 0;
                int start2 = 0;
                SpannableStringBuilder builder1 = new SpannableStringBuilder();
                SpannableStringBuilder builder2 = new SpannableStringBuilder();
                do {
                  // Offsets worked through: "Salt\n" has length 5, so its span covers 0 to 5 and
                  // the next line starts at 5. Each line gets its own EllipsizeLineSpan.
                  String a = mCursor.getString(0) + "\n";
                  int end1 = a.length();
                  builder1.append(a);
                  EllipsizeLineSpan l = new EllipsizeLineSpan();
                  builder1.setSpan(l, start1, start1 + end1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                  start1 += end1;

                  // The prices get the same per-line span bookkeeping, so each price line stays
                  // aligned with its name line.
                  a = PreisRunden.PRunden(mCursor.getFloat(1) * percentage) + "\n";
                  int end2 = a.length();
                  builder2.append(a);
                  EllipsizeLineSpan l2 = new EllipsizeLineSpan();
                  builder2.setSpan(l2, start2, start2 + end2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                  start2 += end2;
                } while (mCursor.moveToNext());

                mText[0].setText(builder1);
                mText[1].setText(builder2);
              }
              // The cursor is closed whether or not it had rows.
              mCursor.close();
            }
          };

      // Shows the order header only on the first row of each order. Worked example: for rows with
      // order numbers 7, 7, 8, the header is visible on rows 0 and 2 and GONE on row 1.
      mHistoryAdapter.setonGroupBindListener(new onGroupBindlistener() {
        @Override
        public void onGroupBind(Cursor c, View v, int groupPosition) {
          TextView text = v.findViewById(R.id.Bezahl_Bestellung);
          // Read before moveToPrevious, because that call changes the row the cursor points at.
          long bestellungsnummer = c.getInt(5);

          // Bei einem Wechsel in fuer diese Bestellung entsprechende Liste anlegen
          Datenbankzugriff lp = Datenbankzugriff.getInstance(getActivity().getApplicationContext());

          // Vorherige Zeile vergleichen
          if (!c.moveToPrevious()) {
            // moveToPrevious returns false on the first row, which always gets a header.
            BestellungZeitInfo row = lp.BestellungsName(bestellungsnummer);
            text.setVisibility(View.VISIBLE);
            // The header has the form "label: time", followed by the info in parentheses, with
            // newlines replaced by spaces, when the info is non-empty.
            text.setText(bText + ": " + row.mZeit +
                    (((row.mInfo != null) && (row.mInfo.length() > 0)) ?
                            " (" + row.mInfo.replace("\n", " ") + ")" : ""));
          } else {
            // Jede Bestellungsnummer soll einmal in einer Spalte stehen
            if (bestellungsnummer != c.getInt(5)) {
              BestellungZeitInfo row = lp.BestellungsName(bestellungsnummer);
              text.setVisibility(View.VISIBLE);
              text.setText(bText + ": " + row.mZeit +
                      (((row.mInfo != null) && (row.mInfo.length() > 0)) ?
                              " (" + row.mInfo.replace("\n", " ") + ")" : ""));
            } else // Immer die TextbBox bei dieser Bestellung weg lassen
              text.setVisibility(View.GONE);
          }
        }
      });

      // Tapping a history child copies that product back via copyLastProduct, passing the child
      // id.
      mHistoryAdapter.setonChildClickListener(new onChildClicklistener() {
        @Override
        public void onChildClick(View view, long id) {
          // Produkt aus der History kopieren
          FileLogger.d(TAG, "childId: " + id);
          Datenbankzugriff lp = Datenbankzugriff.getInstance(getActivity().getApplicationContext());
          lp.copyLastProduct(getActivity(), Long.valueOf(id), 1, true);
        }
      });

      this.expLv.setAdapter(this.mHistoryAdapter);

      // Fuelle Ansicht mit Bestellungen
      restartLoader(mNum, null);
    } else if (mNum == 0) {
      // Product grid for mNum 0; four item layouts are chosen by mSize and mFavMode.
      v = inflater.inflate(R.layout.produktauswahl_gridlist, container, false);

      // Damit man ohne Rotation die Eintraene anzeigt
      this.list = v.findViewById(R.id.Produktauswahl_Produktgruppe_grid);
      // numColumns stays 0 unless the inflated view is a GridView.
      GridView gl = setListViewDesign(this.list, false);
      int numColumns = 0;
      if (gl != null) {
        numColumns = gl.getNumColumns();
      }

      // ... um Bestellungen hinzuzufuegen
      this.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
          itemClick(arg0, arg1);
        }
      });
      this.list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
          itemLongClick(arg0, arg1);
          return true; // Nicht mehr auf Event reagieren
        }
      });

      int resLayout =
          (mSize == 0 ? (mFavMode ? R.layout.produktauswahl_produkte_items_grid
              : R.layout.produktauswahl_produkte_items_grid_no_fav) :
              (mFavMode ? R.layout.produktauswahl_produkte_items_grid_big
                  : R.layout.produktauswahl_produkte_items_grid_big_no_fav));

      // Divider rows are requested only when sorting is on and the grid has exactly 2 columns.
      final boolean dividerCursor = (mSorting && (numColumns == 2));
      boolean singleMode = !((Bestellung) getActivity()).mDualPane;

      // This is the only adapter built with the grid column set, which includes p_name_lang.
      this.Produktauswahl_ad =
          new MyProdukteCursorListAdapter(getActivity(), resLayout, null,
              Produkte_ListSpalten_Grid, Produkte_ListSpalten_views_Grid, 3, "color",
              Produkte_isCurrency_Grid,
              R.id.ProduktOptionenImg, "option_id", "option_optional",
              mOptionBtClickListener, R.id.SpalteVariant, R.id.SpalteVariantCount, "_product_tmpl_id",
              "attribute_cnt",
              R.id.SpalteHappyHour,
              "happyhour", mGangId, mGangStr, mEANId, mEANStr, R.id.SpalteScale, "p_preis_scale_fac",
              R.id.SpalteSecTax,
              "p_steuer_sec",
              dividerCursor, null, true, -1, null, (mAutoSize ? 2 : -1),
              singleMode, null, "p_type", R.id.SpalteVoucher);

      setAdapter(this.list, this.Produktauswahl_ad);

      // Fuelle Ansicht mit Produkten
      restartLoader(mNum, null);
    } else if (mMode) {
      // 1 Spaltige Ausgabe
      if (mColumnProductMode == 0) {
        // mMode shows products without group navigation; mColumnProductMode 0 selects the
        // single-column list.
        v = inflater.inflate(R.layout.produktauswahl_list_produkte, container, false);

        // Damit man ohne Rotation die Eintraene anzeigt
        this.list = v.findViewById(R.id.Produktauswahl_Produktgruppe_list);
        setListViewDesign(this.list, false);

        // ... um Bestellungen hinzuzufuegen
        this.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            itemClick(arg0, arg1);
          }
        });
        this.list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
          @Override
          public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
                                         long arg3) {
            itemLongClick(arg0, arg1);
            return true; // Nicht mehr auf Event reagieren
          }
        });
        int resLayout = (mSize == 0 ? R.layout.produktauswahl_produkte_items
            : R.layout.produktauswahl_produkte_items_big);

        boolean singleMode = !((Bestellung) getActivity()).mDualPane;
        // Same column set as the search list, with the divider flag false.
        this.Produktauswahl_ad =
            new MyProdukteCursorListAdapter(getActivity(), resLayout, null,
                Produkte_ListSpalten, Produkte_ListSpalten_views, 3, "color", Produkte_isCurrency,
                R.id.ProduktOptionenImg, "option_id", "option_optional",
                mOptionBtClickListener, R.id.SpalteVariant, R.id.SpalteVariantCount, "_product_tmpl_id",
                "attribute_cnt",
                R.id.SpalteHappyHour, "happyhour", mGangId, mGangStr, mEANId, mEANStr, R.id.SpalteScale, "p_preis_scale_fac",
                R.id.SpalteSecTax, "p_steuer_sec",
                false, null, false, -1, null, (mAutoSize ?
                0 : -1), singleMode, null, "p_type",
                    R.id.SpalteVoucher);

        setAdapter(this.list, this.Produktauswahl_ad);

        // Fuelle Ansicht mit Produkten
        restartLoader(mNum, null);
      } else { // MEHRSPALTIG
        // Multi-column mode inflates the same layout as the single-column one. setNumColumns below
        // requires setListViewDesign to have returned a GridView.
        v = inflater.inflate(R.layout.produktauswahl_list_produkte, container, false);

        // Damit man ohne Rotation die Eintraene anzeigt
        this.list = v.findViewById(R.id.Produktauswahl_Produktgruppe_list);
        GridView gl = setListViewDesign(this.list, false);
        // For example, a value of 3 lays the products out in three columns.
        gl.setNumColumns(mColumnProductMode);

        // ... um Bestellungen hinzuzufuegen
        this.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            itemClick(arg0, arg1);
          }
        });
        this.list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
          @Override
          public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
                                         long arg3) {
            itemLongClick(arg0, arg1);
            return true; // Nicht mehr auf Event reagieren
          }
        });

        int resLayout =
            (mSize == 0 ? R.layout.produktauswahl_produkte_items_grid_no_fav
                : R.layout.produktauswahl_produkte_items_grid_big_no_fav);

        boolean singleMode = !((Bestellung) getActivity()).mDualPane;
        // Uses Produkte_ListSpalten_views_2, so the name is shown in SpalteProdukteLang.
        this.Produktauswahl_ad =
            new MyProdukteCursorListAdapter(getActivity(), resLayout, null,
                Produkte_ListSpalten, Produkte_ListSpalten_views_2, 3, "color", Produkte_isCurrency,
                R.id.ProduktOptionenImg, "option_id", "option_optional",
                mOptionBtClickListener, R.id.SpalteVariant, R.id.SpalteVariantCount, "_product_tmpl_id",
                "attribute_cnt",
                R.id.SpalteHappyHour, "happyhour", mGangId, mGangStr, mEANId, mEANStr, R.id.SpalteScale, "p_preis_scale_fac",
                R.id.SpalteSecTax, "p_steuer_sec",
                false, null, false, -1, null, (mAutoSize ?
                0 : -1), singleMode, null, "p_type",
                    R.id.SpalteVoucher);

        setAdapter(this.list, this.Produktauswahl_ad);

        // Fuelle Ansicht mit Produkten
        restartLoader(mNum, null);
      }
    } else /* Modus in dem der normale Gesten benutzt werden kann */ {
      // Instances with one of the two sub-fragment tags build a single pane; any other instance
      // becomes the container that creates them.
      String tagId = getTag();
      if (tagId.equals("STATUS_SHOW_PRODUKTGRUPPEN_TAG")
          || tagId.equals("STATUS_SHOW_PRODUKTE_TAG")) {
        // Diese Ansicht wird benutzt, um die Animation fuer die Produktgruppe/Produkte zu
        // implementieren
        if (mStatus == STATUS_SHOW_PRODUKTGRUPPEN) {
          FileLogger.d(TAG, "Produktgruppen Fragment anzeigen");
          int viewResource;
          int resLayout;
          // mColumnMode true gives a ListView with the older item layout, and false gives a grid.
          if (mColumnMode) {
            v = inflater.inflate(R.layout.produktauswahl_list_produktgruppen, container, false);
            // Damit man ohne Rotation die Eintraene anzeigt
            viewResource = R.id.Produktauswahl_Produktgruppe_list;
            this.list = v.findViewById(viewResource);
            // Zeigt altes Layout an
            resLayout =
                (mSize == 0 ? R.layout.produktauswahl_produktgruppen_items
                    : R.layout.produktauswahl_produktgruppen_items_big);
            // true drops the side padding of a group ListView.
            setListViewDesign(this.list, true);
          } else {
            v = inflater.inflate(R.layout.produktauswahl_gridlist_produktgruppen, container, false);
            // Damit man ohne Rotation die Eintraene anzeigt
            viewResource = R.id.Produktauswahl_Produktgruppe_grid;
            this.list = v.findViewById(viewResource);
            // Zeigt neues Layout an
            resLayout =
                (mSize == 0 ? R.layout.produktauswahl_produktgruppen_items_small
                    : R.layout.produktauswahl_produktgruppen_items_small_big);
            setListViewDesign(this.list, true);
          }
          // Im Einspaltigen Modus horizontale Animation benutzen
          // Normaler Mausklick (Bildschirmantipper)
          this.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // In dual-pane mode the product pane is reloaded in place. Otherwise this pane is
            // replaced by a product fragment. Worked example: tapping the third group (position 2)
            // uses loader id 3 in both cases.
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
              if (((Bestellung) getActivity()).mDualPane) {
                // Produkte der Gruppe im zweiten Fragment laden
                restartLoader((arg2 + 1), null);
              } else {
                FileLogger.d(TAG, "Produkt Fragment einhängen");
                Bundle args = new Bundle();
                // The product fragment's mNum, and with it its loader id, is the tapped position
                // plus one.
                args.putInt("num", arg2 + 1);
                args.putInt("mShowHistoryPaddingVal", mShowHistoryPaddingVal);
                args.putBoolean("mMode", mMode);
                args.putBoolean("mColumnMode",
                    mColumnMode); // Einspaltigestellt (true)/ Mehrspaltig JA/Nein Layout
                args.putInt("mColumnProductMode",
                    mColumnProductMode); // Einstellung fuer Produktliste 0 = Keine mehrspaltig
                args.putBoolean("mAutoSize", mAutoSize);
                args.putInt("mSize", mSize);
                args.putBoolean("mFavMode", mFavMode);
                args.putInt("mStatus", STATUS_SHOW_PRODUKTE);
                args.putBoolean("mSort", mSorting);
                args.putBoolean("mSpacing", mSpacing);
                args.putBoolean("mModeNavigationHandheld", mModeNavigationHandheld);
                args.putBoolean("mSearchOnlyNumberFormat", mSearchOnlyNumberFormat);
                Fragment newFragment =
                    Fragment.instantiate(getActivity().getApplicationContext(),
                        BestellungListFragment.class.getName(), args);

                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction
                    .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
                transaction.replace(R.id.Bestellung_Sub_Fragment_1, newFragment,
                    "STATUS_SHOW_PRODUKTE_TAG");
                transaction.commit();
              }
            }
          });
          // The group adapter passes -1 or null for every product feature and binds only the name
          // column and the pg_symbol icon; group rows get no long-click handler.
          this.Produktauswahl_ad =
              new MyProdukteCursorListAdapter(getActivity(), resLayout, null,
                  Produktegruppen_ListSpalten, Produktegruppen_ListSpalten_views, 0, "color",
                  Produktegruppen_isCurrency, -1, null, null, null, -1, -1, null, null, -1, null, -1, null, -1, null,
                  -1, null, -1, null, false, null, null, R.id.SpalteProduktegruppe_icon, "pg_symbol",
                  -1, false, null, "p_type", -1);
          setAdapter(this.list, this.Produktauswahl_ad);

          // Fuelle Ansicht mit Produktgruppen
          restartLoader(mNum, null);
        } else {
          // Product pane; mColumnProductMode 0 gives a list, and any other value a grid with that
          // many columns.
          FileLogger.d(TAG, "Produkt Fragment anzeigen");
          if (mColumnProductMode == 0) { // 1 Spaltige Ansicht
            v = inflater.inflate(R.layout.produktauswahl_list_produkte, container, false);
            // Damit man ohne Rotation die Eintraene anzeigt
            this.list = v.findViewById(R.id.Produktauswahl_Produktgruppe_list);
            setListViewDesign(this.list, false);
            // ... um Bestellungen hinzuzufuegen
            this.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
              public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                itemClick(arg0, arg1);
              }
            });
            this.list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
              @Override
              public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
                                             long arg3) {
                itemLongClick(arg0, arg1);
                return true; // Nicht mehr auf Event reagieren
              }
            });

            boolean singleMode = !((Bestellung) getActivity()).mDualPane;
            // Swipe-Touch fuer Listview
            // Helfer fuer Swipe-Events fuer Rechts (naechste Seite)/Links (vorherige Seite)
            if (!((Bestellung) getActivity()).mDualPane) // Falls kein zweites Fragment Einhaengemodus vorliegt
            {
              if (!mModeNavigationHandheld) {
                ((Bestellung) getActivity()).setPagingEnabled(false);

                this.list.setOnTouchListener(new View.OnTouchListener() {
                  @Override
                  public boolean onTouch(View v, MotionEvent event) { return detectSwipe(v, event); }
                });
                // The root view gets the same swipe handler, so swipes over areas outside the list
                // also count.
                v.setOnTouchListener(new View.OnTouchListener() {
                  @Override
                  public boolean onTouch(View v, MotionEvent event) { return detectSwipe(v, event); }
                });
              }
            }
            // Handheld mode turns paging off as well but wires no swipe handler.
            if (mModeNavigationHandheld) {
              ((Bestellung) getActivity()).setPagingEnabled(false);
            }

            int resLayout = (mSize == 0 ? R.layout.produktauswahl_produkte_items
                : R.layout.produktauswahl_produkte_items_big);

            // mSorting is passed as the divider flag here, unlike in the mMode lists.
            this.Produktauswahl_ad =
                new MyProdukteCursorListAdapter(getActivity(), resLayout, null,
                    Produkte_ListSpalten, Produkte_ListSpalten_views, 3, "color", Produkte_isCurrency,
                    R.id.ProduktOptionenImg, "option_id", "option_optional",
                    mOptionBtClickListener, R.id.SpalteVariant, R.id.SpalteVariantCount, "_product_tmpl_id",
                    "attribute_cnt",
                    R.id.SpalteHappyHour, "happyhour", mGangId, mGangStr, mEANId, mEANStr, R.id.SpalteScale,
                    "p_preis_scale_fac",
                    R.id.SpalteSecTax, "p_steuer_sec",
                    mSorting, null, false, -1, null, (mAutoSize ? 0 :
                    -1), singleMode, null, "p_type", R.id.SpalteVoucher);

            setAdapter(this.list, this.Produktauswahl_ad);

            // Fuelle Ansicht mit Produkten
            restartLoader(mNum, null);
          } else { // MEHRSPALTIG
            v = inflater.inflate(R.layout.produktauswahl_list_produkte, container, false);

            // Damit man ohne Rotation die Eintraene anzeigt
            this.list = v.findViewById(R.id.Produktauswahl_Produktgruppe_list);
            GridView gl = setListViewDesign(this.list, false);
            // The grid column count comes straight from the setting.
            gl.setNumColumns(mColumnProductMode);

            // ... um Bestellungen hinzuzufuegen
            this.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
              public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                itemClick(arg0, arg1);
              }
            });
            this.list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
              @Override
              public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
                                             long arg3) {
                itemLongClick(arg0, arg1);
                return true; // Nicht mehr auf Event reagieren
              }
            });

            boolean singleMode = !((Bestellung) getActivity()).mDualPane;
            // Swipe-Touch fuer Listview
            // Helfer fuer Swipe-Events fuer Rechts (naechste Seite)/Links (vorherige Seite)
            if (!((Bestellung) getActivity()).mDualPane) // Falls kein zweites Fragment Einhängemodus vorliegt
            {
              if (!mModeNavigationHandheld) {
                ((Bestellung) getActivity()).setPagingEnabled(false);

                this.list.setOnTouchListener(new View.OnTouchListener() {
                  @Override
                  public boolean onTouch(View v, MotionEvent event) { return detectSwipe(v, event); }
                });
                v.setOnTouchListener(new View.OnTouchListener() {
                  @Override
                  public boolean onTouch(View v, MotionEvent event) { return detectSwipe(v, event); }
                });
              }
            }
            if (mModeNavigationHandheld) {
              ((Bestellung) getActivity()).setPagingEnabled(false);
            }

            // The grid item layouts without the fav variant are used here regardless of mFavMode.
            int resLayout =
                (mSize == 0 ? R.layout.produktauswahl_produkte_items_grid_no_fav
                    : R.layout.produktauswahl_produkte_items_grid_big_no_fav);

            this.Produktauswahl_ad =
                new MyProdukteCursorListAdapter(getActivity(), resLayout, null,
                    Produkte_ListSpalten, Produkte_ListSpalten_views_2, 3, "color", Produkte_isCurrency,
                    R.id.ProduktOptionenImg, "option_id", "option_optional",
                    mOptionBtClickListener, R.id.SpalteVariant, R.id.SpalteVariantCount, "_product_tmpl_id",
                    "attribute_cnt",
                    R.id.SpalteHappyHour, "happyhour", mGangId, mGangStr, mEANId, mEANStr, R.id.SpalteScale, "p_preis_scale_fac",
                    R.id.SpalteSecTax, "p_steuer_sec",
                    mSorting, null, true, -1, null, (mAutoSize ? 0 : -1),
                    singleMode, null, "p_type", R.id.SpalteVoucher);

            setAdapter(this.list, this.Produktauswahl_ad);

            // Fuelle Ansicht mit Produkten
            restartLoader(mNum, null);
          }
        }
      } else {
        // Erzeuge View der Produktgruppen/Produktunterseite
        v = inflater.inflate(R.layout.produktauswahl_fragment, container, false);
        // Erzeuge 2 Fragments und haenge diese zu ersten bzw. zweiten View als Fragment ein
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // A second slot in the layout means dual pane. The activity flag is set before commit, so
        // both child fragments read it when they create their views.
        if (v.findViewById(R.id.Bestellung_Sub_Fragment_2) != null) {
          // View ist dual-pane --> haenge zwei Ansichten ein
          FileLogger.d(TAG, "Produkt Fragment erzeugen");
          ((Bestellung) getActivity()).mDualPane = true;

          Bundle args = new Bundle();
          args.putInt("mStatus", STATUS_SHOW_PRODUKTE);
          // The dual-pane product pane starts with loader 1 until a group tap restarts it with
          // another id.
          args.putInt("num", 1);
          args.putInt("mShowHistoryPaddingVal", mShowHistoryPaddingVal);
          args.putInt("mColumnProductMode", mColumnProductMode);
          args.putBoolean("mAutoSize", mAutoSize);
          args.putInt("mSize", mSize);
          args.putBoolean("mFavMode", mFavMode);
          args.putBoolean("mSort", mSorting);
          args.putBoolean("mSpacing", mSpacing);
          args.putBoolean("mModeNavigationHandheld", mModeNavigationHandheld);
          args.putBoolean("mSearchOnlyNumberFormat", mSearchOnlyNumberFormat);
          Fragment newFragment =
              Fragment.instantiate(getActivity().getApplicationContext(),
                  BestellungListFragment.class.getName(), args);
          FileLogger.d(TAG, "Produkt Fragment einhängen");
          transaction.replace(R.id.Bestellung_Sub_Fragment_2, newFragment,
              "STATUS_SHOW_PRODUKTE_TAG");
        }
        FileLogger.d(TAG, "Produktgruppen Fragment erzeugen");
        // The group pane always goes into the first slot, whether or not a second slot exists.
        Bundle args = new Bundle();
        args.putInt("mStatus", STATUS_SHOW_PRODUKTGRUPPEN);
        args.putInt("num", OrderFragment.loaderIdGroupStatus);
        args.putInt("mShowHistoryPaddingVal", mShowHistoryPaddingVal);
        args.putBoolean("mColumnMode", mColumnMode);
        args.putInt("mColumnProductMode", mColumnProductMode);
        args.putBoolean("mAutoSize", mAutoSize);
        args.putInt("mSize", mSize);
        args.putBoolean("mFavMode", mFavMode);
        args.putBoolean("mSort", mSorting);
        args.putBoolean("mSpacing", mSpacing);
        args.putBoolean("mModeNavigationHandheld", mModeNavigationHandheld);
        args.putBoolean("mSearchOnlyNumberFormat", mSearchOnlyNumberFormat);
        Fragment newFragment =
            Fragment.instantiate(getActivity().getApplicationContext(),
                BestellungListFragment.class.getName(), args);
        FileLogger.d(TAG, ("Produktgruppen Fragment einhängen"));
        transaction.replace(R.id.Bestellung_Sub_Fragment_1, newFragment,
            "STATUS_SHOW_PRODUKTGRUPPEN_TAG");

        // A single commit adds both child fragments together.
        transaction.commit();
      }
    }
    // Each branch assigns v, so the inflated root of the chosen layout is returned.
    return v;
  }

  /**
   * An empty or null filter leaves args null, so the search loader runs without a filter_products
   * key. Worked example: "12" gives a Bundle with filter_products set to "12". The loader used is
   * always the search loader, not mNum.
   */
  private void setFilter(String filter, MyProdukteCursorListAdapter ga) {
    Bundle args = null;

    if ((filter != null) && (filter.length() > 0)) {
      args = new Bundle();
      args.putString("filter_products", filter);
    }
    // The adapter also receives the raw filter, including null or empty values.
    ga.setFilter(filter);
    restartLoader(OrderFragment.loaderIdSearch, args);
  }
}
