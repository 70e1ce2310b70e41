/*
 * Shows a station's orders in an expandable list so staff can mark products as processed and undo
 * that work. Each group row is one order, read by a cursor loader. Its child rows are products,
 * queried per group. Checkboxes and a done button change status codes held in the tree adapter and
 * then update the database. Three loaders with negative ids feed the order list, an auto-scrolling
 * mini list of open items, and a count shown on an info button. Each finished load of the order
 * list restarts the other two. Done actions are stored in a History that the undo menu item and
 * the back key replay through Undo. The history, the expanded groups and the adapter's
 * active_group index survive recreation as serialized bytes in the saved state.
 */
package com.velralor.pos.gui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.velralor.loggerlib.FileLogger;
import com.velralor.pos.R;
import com.velralor.pos.application.orderup;
import com.velralor.pos.authentication.Authentication;
import com.velralor.pos.common.CAdditionalPrinterData;
import com.velralor.pos.common.CErzeugerInfo;
import com.velralor.pos.common.ConfigFile;
import com.velralor.pos.common.EllipsizeLineSpan;
import com.velralor.pos.common.History;
import com.velralor.pos.common.HistorySubElement;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.db.SimpleCursorLoader;
import com.velralor.pos.dialogs.AbmeldenDialog;
import com.velralor.pos.dialogs.ExportDBDialog;
import com.velralor.pos.dialogs.KassaschlussDialog;
import com.velralor.pos.dialogs.ZwischenstandDialog;
import com.velralor.pos.einstellungen.AusgabestelleEinstellungen;
import com.velralor.pos.guihelper.MyFragmentActivity;
import com.velralor.pos.guihelper.MySimpleCursorEndlessAdapter;
import com.velralor.pos.guihelper.MySimpleCursorTreeAdapterCheckBoxSpecial;
import com.velralor.pos.guihelper.MySpecialScroller;
import com.velralor.pos.guihelper.onChildCheckBoxClicklistener;
import com.velralor.pos.guihelper.onChildTextViewclickListener;
import com.velralor.pos.guihelper.onFirstChildBindlistener;
import com.velralor.pos.guihelper.onGroupBindlistener;
import com.velralor.pos.guihelper.onGroupButtonClicklistener;
import com.velralor.pos.guihelper.onGroupCheckBoxClicklistener;
import com.velralor.shareddb.printer.PrintData;
import com.velralor.shareddb.support.ServiceSupporter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicBoolean;

import me.drakeet.support.toast.ToastCompat;

import org.apache.commons.collections.map.LinkedMap;
import org.apache.commons.collections.map.MultiKeyMap;

/**
 * Acts as the LoaderCallbacks for all three loaders. Many methods move
 * Bestellungen_adapter.active_group, expand groups from it and scroll to it, so that index is the
 * main state shared across the class.
 */
public class AusgabestelleFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Log tag passed to every FileLogger call in this class.
     */
    private static final String TAG = "AusgabestelleFragment";

    /**
     * Group cursor column names. The tree adapter binds them by position into
     * Bestellung_ListSpalten_views.
     */
    private static final String[] Bestellung_ListSpalten = new String[]{"Zeit", "Tisch"};
    /**
     * Column names for the mini scroller rows, matched by position with Bestellung_mini_views.
     */
    private static final String[] Bestellung_mini_ListSpalten = new String[]{"Zeit", "Tisch", "Produkt", "Anzahl"};

    //isDate für MySimpleCursorTreeAdapter => Wenn isDate == true wren diese Spalte formatiert
    private static final int[] Bestellung_ListSpalten_isCurrency = new int[]{2, 0, 0};
    /**
     * Only the first mini column, Zeit, is flagged true, so it is the only one the endless adapter
     * formats as a date.
     */
    private static final boolean[] Bestellung_mini_isDate = new boolean[]{true, false, false, false};

    //Für CursorTreeAdapter
    private static final int[] Bestellung_ListSpalten_views_Childs_1Column = new int[]{R.id.Bestellung_Child_Bearbeitet1,
            R.id.Bestellung_Child_Produkt1};
    /**
     * Each column on screen takes one pair of ids: a processed marker and a product text. The 2-,
     * 3- and 4-column arrays therefore hold 4, 6 and 8 ids. BestellungenKonfigurieren picks the
     * set whose pair count equals NumberColumns.
     */
    private static final int[] Bestellung_ListSpalten_views_Childs_2Column = new int[]{R.id.Bestellung_Child_Bearbeitet1,
            R.id.Bestellung_Child_Produkt1, R.id.Bestellung_Child_Bearbeitet2, R.id.Bestellung_Child_Produkt2};
    private static final int[] Bestellung_ListSpalten_views_Childs_3Column = new int[]{R.id.Bestellung_Child_Bearbeitet1,
            R.id.Bestellung_Child_Produkt1, R.id.Bestellung_Child_Bearbeitet2, R.id.Bestellung_Child_Produkt2,
            R.id.Bestellung_Child_Bearbeitet3, R.id.Bestellung_Child_Produkt3};
    private static final int[] Bestellung_ListSpalten_views_Childs_4Column = new int[]{R.id.Bestellung_Child_Bearbeitet1,
            R.id.Bestellung_Child_Produkt1, R.id.Bestellung_Child_Bearbeitet2, R.id.Bestellung_Child_Produkt2,
            R.id.Bestellung_Child_Bearbeitet3, R.id.Bestellung_Child_Produkt3, R.id.Bestellung_Child_Bearbeitet4,
            R.id.Bestellung_Child_Produkt4};

    /**
     * One sub-child text view per column. The adapter fills them through the bindSubChild override
     * in BestellungenKonfigurieren.
     */
    private static final int[] Bestellung_ListSpalten_views_SubChilds_1Column = new int[]{R.id.Bestellung_SubChild_Produkt1};
    private static final int[] Bestellung_ListSpalten_views_SubChilds_2Column = new int[]{R.id.Bestellung_SubChild_Produkt1,
            R.id.Bestellung_SubChild_Produkt2};
    private static final int[] Bestellung_ListSpalten_views_SubChilds_3Column = new int[]{R.id.Bestellung_SubChild_Produkt1,
            R.id.Bestellung_SubChild_Produkt2, R.id.Bestellung_SubChild_Produkt3};
    private static final int[] Bestellung_ListSpalten_views_SubChilds_4Column = new int[]{R.id.Bestellung_SubChild_Produkt1,
            R.id.Bestellung_SubChild_Produkt2, R.id.Bestellung_SubChild_Produkt3, R.id.Bestellung_SubChild_Produkt4};


    //isDate für CursorTreeAdapter (=> Kinder)
    private static final String[] Bestellung_ListSpalten_Childs = new String[]{"Bearbeitet", "Produkt"};
    private static final int[] Bestellung_ListSpalten_isCurrency_Childs = new int[]{0, 0};

    //Für normalen SimpleCursorAdapter
    private static final int[] Bestellung_ListSpalten_views = new int[]{R.id.Bestellung_Zeit,
            R.id.Bestellung_TischNr, R.id.Bestellung_Bearbeitet, R.id.Bestellung_ErledigtButton};

    /**
     * View ids for a mini row, in the same order as Bestellung_mini_ListSpalten.
     */
    private static final int[] Bestellung_mini_views = new int[]{R.id.Bestellung_mini_Zeit,
            R.id.Bestellung_mini_TischNr, R.id.Bestellung_mini_Produkt, R.id.Bestellung_mini_ProduktAnzahl};

    /**
     * Auto-scrolling list of open items. It stays hidden until the scroller is switched on, and is
     * set to null in onDestroyView.
     */
    private ListView offene_bestellungen_lv;
    /**
     * Starts with a null cursor and gets its data from LOADER_SCROLLER_ID. Its public count field
     * is raised by the scroll listener in SchrollerKonfigurieren.
     */
    private MySimpleCursorEndlessAdapter Produktauswahl_ad;

    /**
     * Found in the activity's layout, not in the fragment's view. It shows the open-order count
     * from LOADER_INFO_ID and toggles the scroller on click.
     */
    private Button bt_Info;

    /**
     * Holds active_group and the check status codes used below. A child is 0 when unticked, 1 when
     * ticked and 2 when processed. A group is 0, 1 when all active children are ticked, 3 when
     * only some are done, and 2 when every child is done.
     */
    private MySimpleCursorTreeAdapterCheckBoxSpecial Bestellungen_adapter;

    /**
     * Row count of the previous order-list load. onLoadFinished reruns its expand and scroll logic
     * only when the new count differs.
     */
    private int countBefore = 0;

    /**
     * Database singleton, fetched in onCreateView before anything queries it.
     */
    private Datenbankzugriff DB;

    /**
     * Self reference handed to restartLoader from inside anonymous classes, where this would mean
     * the inner object.
     */
    private AusgabestelleFragment ctx;

    /**
     * Undo menu entry, found in onCreateOptionsMenu. It stays null until the menu exists, and
     * UndoStatus skips it while null.
     */
    MenuItem UndoItem;

    private ProgressDialog KassaschlussDlg;

    /**
     * Undo stack of done batches. onCreate restores it, the done button's background thread
     * appends to it, and Undo consumes from it. It is set to null in onDestroyView.
     */
    private History history;

    /**
     * Host activity, cast in onCreate. The host must be a MyFragmentActivity or that cast throws.
     */
    private MyFragmentActivity mActivity;

    private ExpandableListView expLv;

    //Komplettansicht (2 column bei Tablet) vs. Reduced Ansicht (1 Colum bei Tablet)
    private boolean mSmallScreenSize;

    /**
     * Mode read from the database for this station. It is passed to both the group query and the
     * child query.
     */
    private int mGangMode;

    /**
     * Producer data for this station. A Mode of 4 or 5 makes the done button and Undo build
     * printer data.
     */
    private CErzeugerInfo mErzeugerInfo;

    private MenuItem mBeendenMenuItem;

    private MenuItem mExportMenuItem;

    private MenuItem mBestellenItem;

    //Zeigt die Childs (Die Produktnamen und die Timer für die Produkte) an
    private int child_layout;

    //Für expLv
    private int group_layout;

    /**
     * Set by BestellungenKonfigurieren to one of the Childs_nColumn arrays. subCild_views gets the
     * matching SubChilds array.
     */
    private int[] cild_views;
    private int[] subCild_views;

    //Anzahl der Columns
    private int NumberColumns;

    //Speichert welche Groups angezeigt werden.
    //Wenn eine Gruppe nicht angezeigt wird kann dort kein Element enthalten sein
    //die ANzahl der Gruppen im Adpater und das Layout muss dann heruntergesetzt werden (Abbruchkriterium)
    private Hashtable<Integer, Boolean> expandStatus;
    /**
     * Largest number of not-done groups expanded at once, counted from the active group onward.
     */
    private static final int maxExpandedGroups = 15;

    /**
     * Scrolls the expandable list to a group position. It is built on expLv in onCreateView.
     */
    private MySpecialScroller scroller;

    /**
     * Taken from the hideDoneOrders config value and passed to the order query.
     */
    private boolean mHideDoneOrder;

    /**
     * Ticks every 100 ms, and each tick posts one scroll step. Its onFinish restarts it, so it
     * runs until it is cancelled.
     */
    private CountDownTimer waitTimerPeriodic;
    /**
     * Waits one second after the main list comes to rest, then decides whether the mini list needs
     * scrolling.
     */
    private CountDownTimer waitTimerStart;
    /**
     * Pixel offset passed to setSelectionFromTop. It falls by one per tick and is reset to 0 when
     * new scroller data arrive.
     */
    private int row = 0;

    /**
     * The first group view and first child view seen by the bind listeners. Once both are known,
     * both listeners are removed.
     */
    private View scGroupView = null;
    private View scChildView = null;

    /**
     * Read only in onSaveInstanceState. While it is true, the history is serialized into the saved
     * state.
     */
    private boolean HistorySave = true;
    
    /**
     * Active group at the last count-changing load. A value of -1 after a restore tells
     * onLoadFinished to reapply the saved expand state.
     */
    private int activeGroupBefore = -1;

    private boolean aktuelleActionState = false;

    /**
     * Whether the scroller is switched on. onPause and onResume persist it as the scrollerOn
     * preference. onLoadFinished clears it briefly while swapping the cursor, so ScrollerStartStop
     * does nothing during the swap.
     */
    private AtomicBoolean scroll_list_on = new AtomicBoolean(false);

    //boolean der überwacht ob der PeriodicTimer läuft.
    //Er darf nur laufen, solange die gesamte Liste angezeigt wird.
    //Ist das bottom erreicht muss er sofort abgebrochen werden.
    protected AtomicBoolean PeriodicTimerRunning = new AtomicBoolean(false);

    //Loader Ids
    private static final int LOADER_BESTELLUNGEN_ID = -2;
    /**
     * Loader ids are negative, so they stay apart from other ids the activity's loader manager may
     * hold.
     */
    private static final int LOADER_SCROLLER_ID = -3;
    private static final int LOADER_INFO_ID = -4;

    /**
     * The item is disabled only when a history exists and is empty. A null history leaves it
     * enabled, and before the menu exists nothing happens.
     */
    private void UndoStatus() {
        if (UndoItem != null) {
            if (history != null && history.HistorySize() == 0) {
                UndoItem.setEnabled(false);
            } else {
                UndoItem.setEnabled(true);
            }
        }
    }

    /**
     * Reverts the most recent done batch. It builds printer data first if needed, then marks the
     * products unprocessed in the database. After that it re-finds the active group, reloads the
     * scroller and the count, and recomputes the affected group's checkbox state.
     */
    private void Undo() {
        int caller = 0;

        if (history != null) {
            ArrayList<HistorySubElement> subElementList = new ArrayList<>();
            ArrayList<HistorySubElement> caller_List;

            // Takes the latest batch off the history. A null or empty result leaves everything
            // unchanged.
            caller_List = history.consumeHistorySubElement();

            if (caller_List != null && caller_List.size() != 0) {

                ArrayList<PrintData> PrinterDataList = null;
                //Für Bearbeitung Undo Mode 4 und 5 => Produkte wieder drucken
                //Erzeuger Daten für Drucken holen
                if (mErzeugerInfo != null && (mErzeugerInfo.Mode == 4 || mErzeugerInfo.Mode == 5)) {
                    // LinkedMap keeps insertion order, so printer entries stay in the order of the
                    // undone elements.
                    MultiKeyMap ErzeugerPrinterIds = MultiKeyMap.decorate(new LinkedMap());
                    HistorySubElement element;

                    //Drucker Daten sammen
                    for (int i = 0; i < caller_List.size(); i++) {
                        element = caller_List.get(i);
                        // In Mode 4 or 5 the done button stores a CAdditionalPrinterData in each
                        // element. Its cnt is the option count of that child.
                        CAdditionalPrinterData val = (CAdditionalPrinterData) element.obj;
                        // Adds one printer entry per unit. An element with cnt 3 calls
                        // buildPrinterMap three times, and Mode 5 is passed on as 4.
                        for (int j = 0; j < val.cnt; j++) {
                            Datenbankzugriff.buildPrinterMap(ErzeugerPrinterIds, mErzeugerInfo.Printer,
                                    Datenbankzugriff.ausgabestelleId, val.childId,
                                    val.produktOptionId, 0, false, val.gangId, val.zielId, false, mErzeugerInfo.Mode == 5 ? 4 : mErzeugerInfo.Mode, true);
                        }
                    }

                    //und dann Daten über Drucken
                    PrinterDataList = Datenbankzugriff.printErzeuger(ErzeugerPrinterIds, true, null);
                }

                // The false flag reverses what the done button wrote with true. It uses the same
                // element list and the printer data built above.
                DB.ProduktBearbeitet(caller_List, false, PrinterDataList);

                //active_group suchen und die DB starten um den Status (Bearbeitet ja/nein) zu ermitteln
                Bestellungen_adapter.active_group = SearchActiveGroup();

                //Anzeige updaten
                ExpandCollapseGroups();

                //Reload Scroller
                mActivity.getSupportLoaderManager().restartLoader(LOADER_SCROLLER_ID, null, ctx);
                mActivity.getSupportLoaderManager().restartLoader(LOADER_INFO_ID, null, ctx);

                // metaInfo of the first element is used as the group position whose checkbox state
                // is rebuilt below.
                caller = caller_List.get(0).metaInfo;

                // Set to 1 if any non-cancelled child of that group still has a non-zero status.
                // Children statuses 0 and 2, for example, give 1, so the group becomes 3.
                int haeckchen = 0;
                for (int i = 0; i < Bestellungen_adapter.getChildrenMemberCount(caller); i++) {
                    if (Bestellungen_adapter.getChildStornoStatus(caller, i) == 0 && Bestellungen_adapter.getChildCheckStatus(caller, i) != 0) {
                        haeckchen = 1;
                    }
                }

                if (haeckchen == 1) {
                    Bestellungen_adapter.putGroupCheckStatus(caller, 3);
                } else {
                    Bestellungen_adapter.putGroupCheckStatus(caller, 0);
                }

                // Scrolls only when the reverted group is also the newly found active group.
                if (caller == Bestellungen_adapter.active_group)
                    scroller.smoothScrollToPositionSpecial(Bestellungen_adapter.active_group);

                UndoStatus();
            }
        }
    }

    /**
     * Picks layouts and column count from screen size and orientation, then builds the tree
     * adapter on expLv. Three columns are used only for XLARGE landscape. XLARGE portrait, LARGE
     * landscape and NORMAL landscape get two, and the rest get one. The big layouts are used only
     * for LARGE and XLARGE.
     */
    private void BestellungenKonfigurieren() {
        final int screenSize = getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;

        final int orientation = getResources().getConfiguration().orientation;

        switch (screenSize) {
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    //Landscape
                    group_layout = R.layout.bestellung_items_big;
                    cild_views = Bestellung_ListSpalten_views_Childs_3Column;
                    child_layout = R.layout.bestellung_items_childs_3column_big;
                    subCild_views = Bestellung_ListSpalten_views_SubChilds_3Column;
                    NumberColumns = 3;
                } else {
                    //Portrait => 2 Column
                    group_layout = R.layout.bestellung_items_big;
                    cild_views = Bestellung_ListSpalten_views_Childs_2Column;
                    child_layout = R.layout.bestellung_items_childs_2column_big;
                    subCild_views = Bestellung_ListSpalten_views_SubChilds_2Column;
                    NumberColumns = 2;
                }
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    //Landscape => 2 Column
                    group_layout = R.layout.bestellung_items_big;
                    cild_views = Bestellung_ListSpalten_views_Childs_2Column;
                    child_layout = R.layout.bestellung_items_childs_2column_big;
                    subCild_views = Bestellung_ListSpalten_views_SubChilds_2Column;
                    NumberColumns = 2;
                } else {
                    //Portrait => 1 Column
                    group_layout = R.layout.bestellung_items_big;
                    cild_views = Bestellung_ListSpalten_views_Childs_1Column;
                    child_layout = R.layout.bestellung_items_childs_1column_big;
                    subCild_views = Bestellung_ListSpalten_views_SubChilds_1Column;
                    NumberColumns = 1;
                }
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    //Landscape => 2 Column
                    group_layout = R.layout.bestellung_items;
                    cild_views = Bestellung_ListSpalten_views_Childs_2Column;
                    child_layout = R.layout.bestellung_items_childs_2column;
                    subCild_views = Bestellung_ListSpalten_views_SubChilds_2Column;
                    NumberColumns = 2;
                } else {
                    //Portrait => 1 Column
                    group_layout = R.layout.bestellung_items;
                    cild_views = Bestellung_ListSpalten_views_Childs_1Column;
                    child_layout = R.layout.bestellung_items_childs_1column;
                    subCild_views = Bestellung_ListSpalten_views_SubChilds_1Column;
                    NumberColumns = 1;
                }
                break;
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
            default:
                //Small screens => 1 Column
                group_layout = R.layout.bestellung_items;
                cild_views = Bestellung_ListSpalten_views_Childs_1Column;
                child_layout = R.layout.bestellung_items_childs_1column;
                subCild_views = Bestellung_ListSpalten_views_SubChilds_1Column;
                NumberColumns = 1;
                break;
        }

        // Receives the layouts, group and child column arrays, NumberColumns, and drawables for
        // active and inactive groups, children and the done button. It also receives the column
        // name produkt_option_id and the sub-child view ids.
        Bestellungen_adapter = new MySimpleCursorTreeAdapterCheckBoxSpecial(mActivity, null,
                group_layout, Bestellung_ListSpalten,
                Bestellung_ListSpalten_views, Bestellung_ListSpalten_isCurrency,
                child_layout, Bestellung_ListSpalten_Childs, cild_views, Bestellung_ListSpalten_isCurrency_Childs,
                NumberColumns,
                //Gruppen Drawables (aktiv/inaktiv)
                R.drawable.bestellung_round_collapse_group_view_active,
                R.drawable.bestellung_round_expand_group_view_active,
                R.drawable.bestellung_round_collapse_group_view_inactive,
                R.drawable.bestellung_round_expand_group_view_inactive,
                //Child Drawables (aktiv/inaktiv)
                R.drawable.bestellung_child_view_active,
                R.drawable.bestellung_last_child_view_active,
                R.drawable.bestellung_child_view_inactive,
                R.drawable.bestellung_last_child_view_inactive,
                //Erledigt Button
                R.drawable.roundbutton_erledigt_active,
                R.drawable.roundbutton_erledigt_inactive,
                2, 3, R.drawable.comment, 4, 3, 4, "produkt_option_id",
                subCild_views) {
            // Child rows come from group column 0 and group column 5, which the done button reads
            // as the gang id, together with mGangMode.
            @Override
            protected Cursor getChildrenCursorEx(int groupPosition, Cursor c) {
                // Given the group, we return a cursor for all the children within that group
                return DB.ladeBestellungen_Childs(c.getLong(0), c.getLong(5), mGangMode);
            }

			// Writes one line per row of column 0 from Produkte_SubChilds2. Each line, newline
			// included, gets its own EllipsizeLineSpan. The rows A and B give the text A\nB\n with
			// spans over 0 to 2 and 2 to 4. An empty result hides the view, and the cursor is
			// closed in both cases.
			@Override
			public void bindSubChild(long produkt_option_id, TextView tv, final int subchild_position){
				Cursor c;
				
				c = DB.Produkte_SubChilds2(produkt_option_id);
				
				if(c.moveToFirst()){
					SpannableStringBuilder ssb = new SpannableStringBuilder();
					String current_line;
					int current_length;
					int current_start = 0;

					// Only the sub-child in position 0 gets uncolored spans.
					boolean colored = subchild_position != 0;

					do{
						current_line = c.getString(0);
						current_line += "\n";
						current_length = current_line.length();
						ssb.append(current_line);
						EllipsizeLineSpan span2 = new EllipsizeLineSpan(colored);
						ssb.setSpan(span2, current_start, current_start + current_length, 0);
						current_start += current_length;
					}
					while(c.moveToNext());
					tv.setText(ssb);
					tv.setVisibility(View.VISIBLE);
				}
				else {
					tv.setVisibility(View.GONE);
				}
				c.close();
			}
        };

        expLv.setAdapter(Bestellungen_adapter);
    }

    //MySimpleCursorEndlessAdapter
    private void SchrollerKonfigurieren() {
        // The adapter starts without a cursor. LOADER_SCROLLER_ID supplies one via changeCursor in
        // onLoadFinished.
        Produktauswahl_ad = new MySimpleCursorEndlessAdapter(mActivity, R.layout.bestellung_nicht_bearbeitet_items,
                null, Bestellung_mini_ListSpalten, Bestellung_mini_views, Bestellung_mini_isDate);

        offene_bestellungen_lv.setAdapter(Produktauswahl_ad);

        //OnScropListener definieren
        offene_bestellungen_lv.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                //Kreiere mehr Daten, wenn das Ende erreicht wurde

                if (((firstVisibleItem + visibleItemCount) >= (totalItemCount)) && PeriodicTimerRunning.get()) { // Reached end
                    // While the periodic timer runs and the last row is in view, this raises the
                    // adapter's count by one on each scroll callback, so the list has more rows to
                    // move into.
                    Produktauswahl_ad.count++;

                }
            }
        });

        // Scroll state 0 is the idle state. At rest the start timer is restarted, both here and in
        // ScrollerStartStop. Any movement cancels both timers, so the mini list pauses while the
        // main list is being scrolled.
        expLv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == 0) {
                    ScrollerStartStop(true);
                    waitTimerStart.start();
                } else {
                    ScrollerStartStop(false);
                    waitTimerStart.cancel();
                    waitTimerPeriodic.cancel();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });

        //Scroll Timer definieren
        Handler UpdateHandler = new Handler();
        // Each run shows row 0 at offset row, then lowers row by one. A negative offset pushes the
        // list up by one more pixel per tick, which is ten pixels per second at the 100 ms tick.
        final Runnable doUpdateView = new Runnable() {
            public void run() {
                if (offene_bestellungen_lv != null) {
                    offene_bestellungen_lv.setSelectionFromTop(0, row);
                    row--;
                }
            }
        };

        //Periodischer Timer
        waitTimerPeriodic = new CountDownTimer(100000000, 100) {
            public void onTick(long millisUntilFinished) {
                UpdateHandler.post(doUpdateView);
            }

            public void onFinish() {
                waitTimerPeriodic.start();
            }
        };


        //Start-------------------------------------------
        waitTimerStart = new CountDownTimer(1000, 1000) {
            public void onTick(long millisUntilFinished) {
                //nix
            }

            public void onFinish() {
                try {
                    // Scrolls only when not every row fits. With 8 of 12 rows visible, 8 < 12, so
                    // the periodic timer starts and clicks are disabled. With all 12 visible,
                    // scrolling stays off and the list accepts clicks.
                    if (offene_bestellungen_lv.getLastVisiblePosition() - offene_bestellungen_lv.getFirstVisiblePosition() + 1
                            < offene_bestellungen_lv.getCount()) {

                        //Scroller voll => scroll!
                        waitTimerPeriodic.start();
                        //Timer für Scroller-Ansteuerung starten
                        PeriodicTimerRunning.set(true);
                        //Scroller aktiv, keine Klicks
                        offene_bestellungen_lv.setEnabled(false);

                    } else {
                        //Timer für Scroller-Ansteuerung anhalten
                        PeriodicTimerRunning.set(false);
                        offene_bestellungen_lv.setEnabled(true);
                    }
                } catch (Exception e) {
                }

            }
        };

        // Turning the scroller on restarts its loader, so it gets fresh rows for the current
        // active group. Turning it off stops both timers and hides the list.
        bt_Info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (scroll_list_on.get()) {
                    ScrollerInvisible();
                    scroll_list_on.set(false);
                } else {
                    ScrollerVisible();
                    scroll_list_on.set(true);
                    mActivity.getSupportLoaderManager().restartLoader(LOADER_SCROLLER_ID, null, ctx);
                }
            }
        });

        // initLoader reuses an existing loader. onLoadFinished ignores its result while the
        // scroller is off.
        mActivity.getSupportLoaderManager().initLoader(LOADER_SCROLLER_ID, null, this);
    }

    /**
     * Has no effect unless the scroller is on and both timers exist. Starting arms only the
     * one-second timer, which starts the periodic one itself. Stopping cancels both.
     */
    private void ScrollerStartStop(boolean start) {
        if (scroll_list_on != null && scroll_list_on.get() && waitTimerStart != null && waitTimerPeriodic != null) {
            if (start) {
                waitTimerStart.start();
            } else {
                waitTimerStart.cancel();
                waitTimerPeriodic.cancel();
            }
        }
    }

    /**
     * The down-arrow icon on the info button marks the list as shown.
     */
    private void ScrollerVisible() {
        offene_bestellungen_lv.setVisibility(View.VISIBLE);
        waitTimerStart.start();
        bt_Info.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.cheff_unchecked_arrow_down, 0, 0, 0);
    }

    /**
     * Timers are cancelled before the list is hidden, so no tick posts a scroll to a hidden list.
     */
    private void ScrollerInvisible() {
        waitTimerStart.cancel();
        waitTimerPeriodic.cancel();
        offene_bestellungen_lv.setVisibility(View.GONE);
        bt_Info.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.cheff_unchecked_arrow_up, 0, 0, 0);
    }

    /**
     * Sets the application-wide visibility flag and expands and selects the active group. It then
     * restores the scroller switch from preferences, and if the switch is on, shows the list and
     * reloads the scroller and the count.
     */
    @Override
    public void onResume() {
        FileLogger.d(TAG, "onResume()");
        //Globale Klassen Variable setzen
        ((orderup) mActivity.getApplicationContext()).ausgabestelleFragmentVisible = true;

        ExpandCollapseGroups();

        if (expLv != null) {
            expLv.setSelection(Bestellungen_adapter.active_group);
        }

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        scroll_list_on.set(sp.getBoolean("scrollerOn", false));
        if (scroll_list_on.get()) {
            ScrollerVisible();
            mActivity.getSupportLoaderManager().restartLoader(LOADER_SCROLLER_ID, null, ctx);
            mActivity.getSupportLoaderManager().restartLoader(LOADER_INFO_ID, null, ctx);
        }

        ScrollerStartStop(true);

        super.onResume();
    }

    /**
     * Clears the visibility flag, pauses the scroller and stores its switch. commit writes the
     * preference synchronously before super.onPause runs.
     */
    @Override
    public void onPause() {
        FileLogger.d(TAG, "onPause()");
        //Globale Klassen Variable setzen
        ((orderup) mActivity.getApplicationContext()).ausgabestelleFragmentVisible = false;

        ScrollerStartStop(false);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        SharedPreferences.Editor ed = sp.edit();
        ed.putBoolean("scrollerOn", scroll_list_on.get());
        ed.commit();

        super.onPause();
    }

    /**
     * Stores the history, the expanded groups and the active group as byte arrays or ints.
     * onCreate and onCreateView read them back under the same keys.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        FileLogger.d(TAG, "onSaveInstanceState()");

        int i;
        if (HistorySave) {
            try {
                // The history goes through Java serialization, so History and everything it holds
                // must be Serializable.
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                ObjectOutput out = new ObjectOutputStream(bos);
                out.writeObject(history);
                out.flush();
                out.close();
                outState.putByteArray("HISTORY", bos.toByteArray());
            } catch (Exception e) {
                outState = null;
            }
        }
        try {
            // Cleared first so groups collapsed since the last save are not restored as expanded.
            // Keys are group positions, and only expanded groups are stored.
            expandStatus.clear();
            for (i = 0; i < Bestellungen_adapter.getGroupCount(); i++) {
                if (expLv.isGroupExpanded(i)) {
                    expandStatus.put(i, true);
                }
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutput out = new ObjectOutputStream(bos);
            out.writeObject(expandStatus);
            out.flush();
            out.close();
            outState.putByteArray("GROUP_EXPAND_STATUS", bos.toByteArray());
            outState.putInt("ACTIVE_GROUP", Bestellungen_adapter.active_group);
        } catch (Exception e) {
            outState = null;
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Returns null when there is no adapter or no active group. Otherwise it returns column 1 of
     * the active group's row. If that lookup throws, the initial literal is returned. The loaders
     * pass the result to their queries.
     */
    private String ActiveGroupTime() {
        String active_group_time = "2100-01-01 00:00:00";
        try {
            if (Bestellungen_adapter == null || Bestellungen_adapter.active_group == -1) {
                active_group_time = null;
            } else {
                active_group_time = Bestellungen_adapter.getGroup(Bestellungen_adapter.active_group).getString(1);
            }
        } catch (Exception e) {
        }

        return active_group_time;
    }

    /**
     * Asks the database for the active order id, then scans the group cursor's column 0 for it.
     * With ids 11, 14 and 20, an answer of 14 gives position 1. No match or no cursor gives -1.
     * The scan moves the adapter's own group cursor.
     */
    private int SearchActiveGroup() {
        int ret = -1;

        long active_group_id = DB.SearchActiveGroup();

        Cursor c = Bestellungen_adapter.getCursor();
        if (c != null) {
            c.moveToFirst();
            for (int i = 0; i < Bestellungen_adapter.getGroupCount(); i++) {

                if (c.getLong(0) == active_group_id) {
                    //Element gefunden
                    ret = i;
                    break;
                }
                c.moveToNext();
            }
        }

        return ret;
    }

    /**
     * Expands the active group and smooth-scrolls to it. Callers set active_group first.
     */
    private void GoActiveGroup() {
        ExpandCollapseGroups();
        scroller.smoothScrollToPositionSpecial(Bestellungen_adapter.active_group);
    }

    /**
     * Only the history is restored here. View state is restored in onCreateView once the adapter
     * exists. Any failure to read the saved bytes falls back to an empty History.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FileLogger.d(TAG, "onCreate");

        mActivity = (MyFragmentActivity) getActivity();
        ctx = this;

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("HISTORY")) {
                ObjectInputStream oi = null;
                try {
                    //Gespeicherte History wiederherstellen
                    oi = new ObjectInputStream(new ByteArrayInputStream(savedInstanceState.getByteArray("HISTORY")));
                    history = (History) oi.readObject();
                    if (history == null) {
                        history = new History();
                    }
                } catch (Exception e) {
                    history = new History();
                }
            } else {
                history = new History();
            }
        } else {
            history = new History();
        }

        setHasOptionsMenu(true);
    }

    /**
     * Order matters here. DB must exist before mGangMode and mErzeugerInfo are read. expLv and the
     * scroller must exist before BestellungenKonfigurieren attaches the adapter. bt_Info must be
     * found before SchrollerKonfigurieren sets its click listener. The screen flag and the hide
     * flag must be set before the order loader is created. Any exception is logged, the activity
     * is finished, and a null view may be returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FileLogger.d(TAG, "onCreateView");

        View view = null;

        try {
            view = inflater.inflate(R.layout.bestellungen_fragment, container, false);

            DB = Datenbankzugriff.getInstance(mActivity.getApplicationContext());

            bt_Info = (Button) mActivity.findViewById(R.id.Bestellung_nicht_bearbeitet_Icon);

            offene_bestellungen_lv = (ListView) view.findViewById(R.id.Bestellung_nicht_bearbeitet_list);

            expLv = (ExpandableListView) view.findViewById(R.id.Bestellungen_list);
            mGangMode = DB.getGangMode(Datenbankzugriff.ausgabestelleId);
            mErzeugerInfo = DB.getErzeugerData(Datenbankzugriff.ausgabestelleId);

            scroller = new MySpecialScroller(expLv, mActivity);

            BestellungenKonfigurieren();

            SchrollerKonfigurieren();

            mActivity.getSupportLoaderManager().initLoader(LOADER_INFO_ID, null, this);

            //Parameter bestimmen
            final int screenSize = mActivity.getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK;
            // True for SMALL and NORMAL screens. It is passed to the order query as
            // mSmallScreenSize.
            mSmallScreenSize = (screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL || screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL);

            ConfigFile cf = ConfigFile.getInstance(getActivity().getApplicationContext());
            mHideDoneOrder = cf.getBooleanValue("hideDoneOrders");

            expandStatus = new Hashtable<Integer, Boolean>();

            if (savedInstanceState != null) {
                if (savedInstanceState.containsKey("GROUP_EXPAND_STATUS") && savedInstanceState.containsKey("ACTIVE_GROUP")) {
                    ObjectInputStream oi = null;
                    //Expand Status und Active_group wiederherstellen
                    try {
                        // Restoring active_group while setting activeGroupBefore to -1 makes the
                        // next count-changing load reapply the saved expand state.
                        Bestellungen_adapter.active_group = savedInstanceState.getInt("ACTIVE_GROUP", -1);
                        activeGroupBefore = -1;

                        oi = new ObjectInputStream(new ByteArrayInputStream(savedInstanceState.getByteArray("GROUP_EXPAND_STATUS")));
                        // Replaces the empty table with the saved one. On failure the empty table
                        // stays.
                        expandStatus = (Hashtable<Integer, Boolean>) oi.readObject();
                    } catch (Exception e1) {
                    }
                }
            }

            //load data as needed
            mActivity.getSupportLoaderManager().initLoader(LOADER_BESTELLUNGEN_ID, null, this);

            //On Group Check Box klick event Listener hinzufügen
            Bestellungen_adapter.setonGroupCheckBoxClickListener(new onGroupCheckBoxClicklistener() {
                // Ticking the group ticks every non-cancelled child with status 0 and leaves
                // processed children at 2. Unticking clears ticked children and counts them. If
                // any were cleared the group becomes 3, and if all non-cancelled ones were cleared
                // it becomes 0. With 4 children, 1 cancelled and 3 cleared, 3 equals 4 - 1, so the
                // group ends at 0.
                @Override
                public void onGroupCheckBoxClick(CheckBox v, int GroupPosition, boolean isChecked) {
                    int GroupMember = 0;
                    int IsChecked = 0;
                    int stornoCnt = 0;

                    GroupMember = Bestellungen_adapter.getChildrenMemberCount(GroupPosition);

                    for (int i = 0; i < GroupMember; i++) {
                        if (Bestellungen_adapter.getChildStornoStatus(GroupPosition, i) == 0) {
                            if (isChecked) {
                                if (Bestellungen_adapter.getChildCheckStatus(GroupPosition, i) == 0) {
                                    Bestellungen_adapter.putChildCheckStatus(GroupPosition, i, 1);
                                }
                            } else {
                                if (Bestellungen_adapter.getChildCheckStatus(GroupPosition, i) == 1) {
                                    Bestellungen_adapter.putChildCheckStatus(GroupPosition, i, 0);
                                    IsChecked++;
                                }
                            }
                        } else {
                            stornoCnt++;
                        }
                    }
                    if (!isChecked) {
                        if (IsChecked != 0) {
                            Bestellungen_adapter.putGroupCheckStatus(GroupPosition, 3);
                        }
                        if (IsChecked == GroupMember - stornoCnt) {
                            Bestellungen_adapter.putGroupCheckStatus(GroupPosition, 0);
                        }
                    } else {
                        // A group whose children are all cancelled cannot be ticked. Its status
                        // goes back to 0 and a toast explains why.
                        if (stornoCnt == GroupMember) {
                            Bestellungen_adapter.putGroupCheckStatus(GroupPosition, 0);
                            CharSequence msg = getResources().getText(R.string.txt_Bestellung_alle_stroniert);
                            ToastCompat.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
                        }
                    }

                    //Update List => Childs änderen wechsel ihren Status
                    Bestellungen_adapter.notifyDataSetChanged(false);
                }
            });

            //On Child Check Box klick event Listener hinzufügen
            Bestellungen_adapter.setonChildCheckBoxClickListener(new onChildCheckBoxClicklistener() {
                // Recomputes the group's colour after one child box changes. Unticking can drop a
                // fully ticked group to 0 or 3. Ticking sets the group to 1 only once no active
                // child is left at 0.
                @Override
                public void onChildCheckBoxClick(CheckBox v, int GroupPosition, int ChildPosition, boolean isChecked) {
                    //keine AKtive Childs
                    int ChildsWithoutHaeckchen = 0;
                    int ChildsBearbeitet = 0;
                    int IsChecked = 1;
                    int EinigeBearbeitet = 0;
                    int gruppeGrau;
                    int gruppeGruenzuGrau;

                    //Aktive Childs (Keine Stornierten)
                    int GroupMember = 0;


                    //Stornierte Childs können nicht ausgewählt werden
                    if (Bestellungen_adapter.getChildStornoStatus(GroupPosition, ChildPosition) != 0) {
                        Bestellungen_adapter.putChildCheckStatus(GroupPosition, ChildPosition, 0);
                        Bestellungen_adapter.notifyDataSetChanged(false);
                        CharSequence msg = getResources().getText(R.string.txt_Bestellung_stroniert);
                        ToastCompat.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
                        //Keine weiteren Aktionen!
                        return;
                    }

                    // Read before any change so the unticking branch can see whether the group was
                    // fully ticked (status 1).
                    int groupCheckBoxStatus = Bestellungen_adapter.getGroupCheckStatus(GroupPosition);

                    GroupMember = Bestellungen_adapter.getChildrenMemberCount(GroupPosition);

                    // Counts only non-cancelled children, but GroupMember includes cancelled ones.
                    // gruppeGrau and GroupBearbeitet can therefore be 1 only in groups without
                    // cancelled children.
                    for (int i = 0; i < GroupMember; i++) {
                        if (Bestellungen_adapter.getChildStornoStatus(GroupPosition, i) == 0) {
                            if (Bestellungen_adapter.getChildCheckStatus(GroupPosition, i) == 0) {
                                ChildsWithoutHaeckchen++;
                                IsChecked = 0;
                            }
                            if (Bestellungen_adapter.getChildCheckStatus(GroupPosition, i) == 2) {
                                ChildsBearbeitet++;
                                EinigeBearbeitet = 1;
                            }
                        }
                    }

                    //IsChecked enspricht aktuell =1, es wurde keine Child ohne Hkaen gefunden!
                    if (ChildsWithoutHaeckchen == GroupMember) {
                        gruppeGrau = 1;
                    } else {
                        gruppeGrau = 0;
                    }

                    //gruppeGruenzuGrau = 1 => Diskrepanz zwischen Haekchen und Gruppen Hintergrundfarbe
                    if (gruppeGrau == 0 && IsChecked == 0) {
                        gruppeGruenzuGrau = 1;
                    } else {
                        gruppeGruenzuGrau = 0;
                    }

                    int GroupBearbeitet;
                    // When every child is processed, the partly processed marker is cleared, so
                    // the branch that sets 3 is skipped.
                    if (ChildsBearbeitet == GroupMember) {
                        GroupBearbeitet = 1;
                        EinigeBearbeitet = 0;
                    } else {
                        GroupBearbeitet = 0;
                    }

                    //Checkbox (De)-selektieren => Gruppe neu Zeichnen, sonst nicht
                    //Farbe der Gruppe ändern.
                    if (!isChecked) {
                        // Example: three active children at 0, 1 and 2 after an untick, with the
                        // group at 1. gruppeGrau is 0 and gruppeGruenzuGrau is 1, while
                        // EinigeBearbeitet is 1, so the group becomes 3.
                        if (gruppeGrau == 1 && groupCheckBoxStatus == 1) {
                            Bestellungen_adapter.putGroupCheckStatus(GroupPosition, 0);
                            Bestellungen_adapter.notifyDataSetChanged(false);
                        }
                        if (EinigeBearbeitet == 1 && groupCheckBoxStatus == 1) {
                            Bestellungen_adapter.putGroupCheckStatus(GroupPosition, 3);
                            Bestellungen_adapter.notifyDataSetChanged(false);
                        } else if (gruppeGruenzuGrau == 1 && GroupBearbeitet == 0 && groupCheckBoxStatus == 1) {
                            Bestellungen_adapter.putGroupCheckStatus(GroupPosition, 0);
                            Bestellungen_adapter.notifyDataSetChanged(false);
                        }
                    } else {
                        if (IsChecked == 1) {
                            Bestellungen_adapter.putGroupCheckStatus(GroupPosition, 1);
                            Bestellungen_adapter.notifyDataSetChanged(false);
                        } else {
                            //Nix
                        }
                    }
                }
            });

            //Erledigt Button Listener
            Bestellungen_adapter.setonGroupButtonClickListener(new onGroupButtonClicklistener() {
                // Turns every ticked, non-cancelled child into processed and records the batch for
                // undo. It then sets the group to 2, 3 or 0 and, if the active group just
                // finished, moves on to the next open group. The database update and any printing
                // run on a background thread.
                @Override
                public void onGroupButtonClick(long produkt_id, int groupPosition) {
                    //Productdata erzeugen

                    final ArrayList<HistorySubElement> IDs = new ArrayList<>();
                    MultiKeyMap ErzeugerPrinterIds;
                    final MultiKeyMap finalErzeugerPrinterIds;
                    CAdditionalPrinterData AddData = null;

                    int couter = 0;
                    boolean state_changed = false;

                    long gang_id = 0;

                    //Hole die Tisch Id
                    long Tisch_Group_Id;

                    long val_Tisch;

                    long lpbs_Order_ID;

                    long produkt_option_id;

                    //Group liste fragen => childs ändern sich!
                    val_Tisch = 0;

                    Cursor c = Bestellungen_adapter.getCursor();
                    if (c.moveToPosition(groupPosition)) {
                        gang_id = c.getLong(5);
                        // The group id carries the gang id in its upper 32 bits. With gang 2 and
                        // produkt_id 8589934649, subtracting 2 << 32 leaves 57.
                        Tisch_Group_Id = produkt_id - (gang_id << 32);

                        // The zielId column is optional. It is read only when the group cursor has
                        // it, otherwise 0 is kept.
                        int idx3 = c.getColumnIndex("zielId");
                        if (idx3 != -1) {
                            val_Tisch = c.getLong(idx3);
                        }
                    } else {
                        Tisch_Group_Id = produkt_id;
                    }

                    // Printer data are gathered only in producer Mode 4 or 5. In other modes the
                    // map stays null and no printing happens.
                    if (mErzeugerInfo == null || !(mErzeugerInfo.Mode == 4 || mErzeugerInfo.Mode == 5)) {
                        ErzeugerPrinterIds = null;
                    } else {
                        ErzeugerPrinterIds = MultiKeyMap.decorate(new LinkedMap());
                    }
                    finalErzeugerPrinterIds = ErzeugerPrinterIds;

                    //Alle childs abarbeiten?
                    int GroupMember = Bestellungen_adapter.getChildrenMemberCount(groupPosition);
                    // Each child counts toward couter when it is cancelled, newly processed or
                    // already processed. Only unticked children do not count. For children
                    // cancelled, 1, 2 and 0, couter is 3 of 4, so the group becomes 3.
                    for (int i = 0; i < GroupMember; i++) {
                        //dieser Part ist wichtig, dadurch kann die Gruppe auf AKTIV (kein grüner Balken)
                        //geschalten werden
                        boolean increase_couter = true;
                        //Erledigt Button wird NUR gedrückt, wenn der Hacken auf aktiv ist
                        if (Bestellungen_adapter.getChildStornoStatus(groupPosition, i) == 0) {
                            if (Bestellungen_adapter.getChildCheckStatus(groupPosition, i) == 1) {
                                state_changed = true;
                                //Cursor mit Datenbankinhalt
                                c = Bestellungen_adapter.getChild(groupPosition, i);

                                // Column 0 is the order line id, 5 the product option id, 6 the
                                // processed id and 7 the option count. The history element and the
                                // database call need them.
                                int Bearbeitet_id = c.getInt(6);

                                produkt_option_id = c.getLong(5);
                                lpbs_Order_ID = c.getLong(0);

                                AddData = null;
                                if (finalErzeugerPrinterIds != null) {
                                    int options_idx = 7;
                                    int options = c.getInt(options_idx);
                                    // Adds one printer entry per option. AddData is rebuilt with
                                    // the same values each pass, so with zero options it stays
                                    // null.
                                    for (int j = 0; j < options; j++) {

                                        Datenbankzugriff.buildPrinterMap(finalErzeugerPrinterIds, mErzeugerInfo.Printer,
                                                Datenbankzugriff.ausgabestelleId, lpbs_Order_ID,
                                                produkt_option_id, 0, false, gang_id, val_Tisch, false, mErzeugerInfo.Mode == 5 ? 4 : mErzeugerInfo.Mode, true);
                                        AddData = new CAdditionalPrinterData(options, lpbs_Order_ID, produkt_option_id, gang_id, val_Tisch);
                                    }
                                }

                                HistorySubElement subHistoryElement = new HistorySubElement(lpbs_Order_ID, groupPosition, Bearbeitet_id, Tisch_Group_Id, produkt_option_id, AddData);
                                IDs.add(subHistoryElement);

                                //Child als bearbeitet markieren
                                Bestellungen_adapter.putChildCheckStatus(groupPosition, i, 2);
                                increase_couter = true;
                            } else if (Bestellungen_adapter.getChildCheckStatus(groupPosition, i) == 2) {
                                //Auch wenn nicht wirklich was getan wird, muss der Couter hochgezählt werden
                                //sonst bleibt auch bei Änderungen(Produkte Bearbeiten/ Produkte wieder schicken)
                                //die Gruppe rot und bleibt so auch nach erledigen aller GANG Komponeten
                            } else {
                                //Nicht bearbeiten!
                                increase_couter = false;
                            }
                        }
                        //Stornierte Childs zählen als erledigt
                        if (increase_couter) {
                            couter++;
                        }
                    }

                    //wichtig, couter == Anzahl aller Gruppenmember => eins höher setzen
                    if (GroupMember == couter) {
                        Bestellungen_adapter.putGroupCheckStatus(groupPosition, 2);

                        if (state_changed) {
                            //gruppenID der nächsten Gruppe ermitteln
                            if (groupPosition == Bestellungen_adapter.active_group) {
                                // The true flag lets naechsteBestellung move one past the last
                                // group. Up to maxExpandedGroups not-done groups from the new
                                // active group are then expanded.
                                if (naechsteBestellung(true)) {
                                    for (int i = Bestellungen_adapter.active_group;
                                         (i < Bestellungen_adapter.getGroupCount()) && (i < Bestellungen_adapter.active_group + maxExpandedGroups);
                                         i++) {
                                        if (Bestellungen_adapter.getGroupCheckStatus(i) != 2) {
                                            expLv.expandGroup(i);
                                        }
                                    }
                                    scroller.smoothScrollToPositionSpecial(Bestellungen_adapter.active_group);
                                }
                            }
                            //Aktuelle Gruppe zuklappen
                            expLv.collapseGroup(groupPosition);
                        }
                    } else if (couter != 0) {
                        Bestellungen_adapter.putGroupCheckStatus(groupPosition, 3);
                    } else {
                        Bestellungen_adapter.putGroupCheckStatus(groupPosition, 0);
                    }

                    if (state_changed) {
                        // Captures the current history, so the background thread appends to the
                        // same object even if the field is replaced or set to null meanwhile.
                        final History historyAtClick = history;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ArrayList<PrintData> PrinterDataList = null;

                                if (finalErzeugerPrinterIds != null) {
                                    PrinterDataList = Datenbankzugriff.printErzeuger(finalErzeugerPrinterIds, false, null);
                                }

                                // The true flag marks the products processed. Undo passes false
                                // with the same elements. The history is updated only after the
                                // database call returns.
                                DB.ProduktBearbeitet(IDs, true, PrinterDataList);
                                historyAtClick.NewHistory(IDs, 0);

                                // The menu item may only be changed on the UI thread, so
                                // UndoStatus is posted back to it.
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        UndoStatus();
                                    }
                                });
                            }
                        }).start();
                    }
                }
            });

            // Shows the comments stored for one child in a list dialog titled with the product
            // name.
            Bestellungen_adapter.setonChildTextViewclickListener(new onChildTextViewclickListener() {
                //Datenbankzugriff Row => immer zwei
                final String[] dlg_spalten = new String[]{"_id", "Kommentar"};
                //Layout_Views
                final int[] dlg_spalten_views = new int[]{R.id.Bestellungen_dialog_Count, R.id.Bestellungen_dialog_comment};

                @Override
                public void onChildTextViewClick(String produkt_name, long id) {
                    AlertDialog.Builder b = new AlertDialog.Builder(mActivity, R.style.MyAlertDialogTheme);
                    b.setIcon(R.drawable.comment);
                    b.setTitle(produkt_name);
                    b.setPositiveButton(R.string.txt_KommentarButtonOk, null);

                    // The cursor provides _id and Kommentar. _id is bound to the count view and
                    // Kommentar to the comment text.
                    MatrixCursor c = DB.KommentareSuchen(id);

                    //Layout definieren
                    SimpleCursorAdapter adapter = new SimpleCursorAdapter(mActivity, R.layout.bestellungen_comment_dialog_items,
                            c, dlg_spalten, dlg_spalten_views, 0);

                    //Adapter setzen
                    b.setAdapter(adapter, null);

                    b.create().show();
                }
            });

            // Each of the two bind listeners stores the first non-null view it receives and then
            // removes itself. The one that completes the pair also removes the other and calls
            // ServiceSupporter.getinstance, so that call happens once, after both a group and a
            // child have been bound.
            Bestellungen_adapter.setonGroupBindListener(new onGroupBindlistener() {
                @Override
                public void onGroupBind(Cursor groupCursor, View v, int GroupPosition) {
                    if (v != null) {
                        scGroupView = v;
                        if (scChildView != null) {
                            ServiceSupporter.getinstance(getActivity().getApplicationContext());
                            Bestellungen_adapter.setonFirstChildBindListener(null);
                        }
                        Bestellungen_adapter.setonGroupBindListener(null);
                    }
                }
            });

            Bestellungen_adapter.setonFirstChildBindListener(new onFirstChildBindlistener() {
                @Override
                public void onFirstChildBind(View v) {
                    if (v != null) {
                        scChildView = v;
                        if (scGroupView != null) {
                            ServiceSupporter.getinstance(getActivity().getApplicationContext());
                            Bestellungen_adapter.setonGroupBindListener(null);
                        }
                        Bestellungen_adapter.setonFirstChildBindListener(null);
                    }
                }
            });

        } catch (Exception e) {
            // Any failure while building the view ends the host activity instead of showing a
            // half-built screen.
            FileLogger.e(TAG, e);
            this.getActivity().finish();
        }

        return view;
    }

    /**
     * Detaches listeners and adapters, sets views to null and destroys all three loaders, so later
     * callbacks or timers do not reach released views. The history is set to null here, which
     * UndoStatus and MyOnKeyDown allow for.
     */
    @Override
    public void onDestroyView() {
        FileLogger.d(TAG, "onDestroyView()");

        try {
            if (Bestellungen_adapter != null) {
                Bestellungen_adapter.notifyDataSetInvalidated();
                Bestellungen_adapter.setonGroupCheckBoxClickListener(null);
                Bestellungen_adapter.setonChildCheckBoxClickListener(null);
                Bestellungen_adapter.setonGroupButtonClickListener(null);
                Bestellungen_adapter.setonChildTextViewclickListener(null);
                Bestellungen_adapter.setonGroupBindListener(null);
                Bestellungen_adapter.setonFirstChildBindListener(null);
            }

            if (Produktauswahl_ad != null) {
                Produktauswahl_ad.notifyDataSetInvalidated();
            }

            if (offene_bestellungen_lv != null) {
                offene_bestellungen_lv.setOnScrollListener(null);
                offene_bestellungen_lv.setAdapter(null);
                offene_bestellungen_lv = null;
            }

            if (expLv != null) {
                expLv.setAdapter((ExpandableListAdapter) null);
                expLv.setOnScrollListener(null);
                expLv = null;
            }

            UndoItem = null;

            scroller = null;

            history = null;

            if (KassaschlussDlg != null) {
                KassaschlussDlg.dismiss();
                KassaschlussDlg = null;
            }


            if (bt_Info != null) {
                bt_Info.setOnClickListener(null);
                bt_Info.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }

            // onPause runs before onDestroyView, so the scroller switch is already saved when
            // destroying its loader clears the flag in onLoaderReset.
            mActivity.getSupportLoaderManager().destroyLoader(LOADER_BESTELLUNGEN_ID);
            mActivity.getSupportLoaderManager().destroyLoader(LOADER_SCROLLER_ID);
            mActivity.getSupportLoaderManager().destroyLoader(LOADER_INFO_ID);

        } catch (Exception e) {
            FileLogger.e(TAG, e);
        }
        super.onDestroyView();
    }

    /**
     * Called by the host for key events. Back never leaves the screen. It shows a hint when there
     * is nothing to undo, or asks before calling Undo. Returning true consumes back, and false
     * leaves other keys to the caller.
     */
    public boolean MyOnKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (history == null || history.HistorySize() == 0) {
                ToastCompat.makeText(mActivity, getResources().getString(
                        R.string.txt_Toast_Tischauswahl_zurueck_taste), Toast.LENGTH_SHORT).show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.MyAlertDialogTheme);
                builder.setTitle(R.string.txt_Bearbeitung_rueckgaengig);
                builder.setPositiveButton(R.string.txt_Bearbeitung_rueckgaengig_antwort_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Undo();
                    }
                });
                builder.setNegativeButton(R.string.txt_Bearbeitung_rueckgaengig_antwort_nichtok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
            }

            return true;

        } else {
            return false;
        }
    }

    /**
     * setOptionalIconsVisible makes icons appear in the overflow menu too. The finish entry's
     * title and icon and the visibility of export and interim-state depend on whether this device
     * is the server. A config flag can hide export on any device.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.bestellmenue, menu);

        MenuItem item = menu.findItem(R.id.opt_BestellungAktuelle);
        if (menu instanceof MenuBuilder) {
            MenuBuilder m = (MenuBuilder) menu;
            m.setOptionalIconsVisible(true);
        }

        mBeendenMenuItem = menu.findItem(R.id.opt_BestellungFertig);
        mExportMenuItem = menu.findItem(R.id.opt_BestellungExport);
        MenuItem clientMenuItem = menu.findItem(R.id.opt_BestellungStand);
        mBestellenItem = menu.findItem(R.id.opt_BestellungAufnehmen);

        if (item.getOrder() == 0) {
            aktuelleActionState = true;
        }

        ServiceSupporter s = ServiceSupporter.getinstance(getActivity().getApplicationContext());

        //Abhängig vom Client
        if (s.isServer()) {
            mBeendenMenuItem.setTitle(R.string.men_BestellungFertigServer);
            mBeendenMenuItem.setIcon(R.drawable.ic_action_home);
            mExportMenuItem.setVisible(true);
            clientMenuItem.setVisible(true);
        } else {
            mBeendenMenuItem.setTitle(R.string.men_BestellungFertig);
            mBeendenMenuItem.setIcon(R.drawable.ic_action_home_2);
            mExportMenuItem.setVisible(false);
            clientMenuItem.setVisible(false);
        }

        //Export Datenbank Button ausblenden, wenn deaktiviert
        ConfigFile cf = ConfigFile.getInstance(getActivity().getApplicationContext());
        Boolean disableDataExport = cf.getBooleanValue("disableDataExport");
        if (disableDataExport) {
            mExportMenuItem.setVisible(false);
        }

        // The undo item is looked up after inflation and set from the history before permissions
        // are applied.
        UndoItem = menu.findItem(R.id.opt_BestellungUndo);
        UndoStatus();

        setMenuItems();
    }

    /**
     * Enables export, ordering and finishing from user permissions. Finishing is always enabled on
     * clients. If this is called before the menu exists, the items are null and the exception is
     * ignored, leaving the menu unchanged.
     */
    public void setMenuItems() {
        //Berechtigungen setzten
        try {
            Authentication a;

            a = Authentication.getInstance(this.getActivity().getApplicationContext());
            if (a.getAccessBoolean("u_per_export")) {
                mExportMenuItem.setEnabled(true);
            } else {
                mExportMenuItem.setEnabled(false);
            }

            if (a.getAccessBoolean("u_per_bestellen")) {
                mBestellenItem.setEnabled(true);
            } else {
                mBestellenItem.setEnabled(false);
            }

            //Client => Fertig überall aktiv!
            ServiceSupporter s = ServiceSupporter.getinstance(mActivity.getApplicationContext());
            if (s.isServer()) {
                //Server => Abmelden/Kassenschluss nach Berechtigungen aktiviert oder nicht!
                if (a.getAccessBoolean("u_per_kassaschluss")) {
                    mBeendenMenuItem.setEnabled(true);
                } else {
                    mBeendenMenuItem.setEnabled(false);
                }
            } else {
                mBeendenMenuItem.setEnabled(true);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();

        // Logs each menu selection with the current user name before acting.
        String msg = "onOptionsItemSelected(), Item Title: " + item.getTitle();
        Authentication authentication = Authentication.getInstance(this.getActivity().getApplicationContext());
        msg += ", User: " + authentication.getUserName();
        FileLogger.d(TAG, msg);

        ServiceSupporter s = ServiceSupporter.getinstance(mActivity.getApplicationContext());
        boolean isServer = s.isServer();

        // Re-finds the active order in the database, jumps to it, and reloads the scroller and the
        // count for it.
        if (id == R.id.opt_BestellungAktuelle) {
            Bestellungen_adapter.active_group = SearchActiveGroup();
            GoActiveGroup();
            //Reload Scroller
            mActivity.getSupportLoaderManager().restartLoader(LOADER_SCROLLER_ID, null, ctx);
            mActivity.getSupportLoaderManager().restartLoader(LOADER_INFO_ID, null, ctx);
            return true;

        } else if (id == R.id.opt_BestellungZurueck) {
            // vorherigeBestellung already reloads the scroller when it moves, so only the count is
            // reloaded here. The list scrolls with smoothScrollToPosition rather than the special
            // scroller.
            vorherigeBestellung();
            expLv.smoothScrollToPosition(Bestellungen_adapter.active_group);
            //Info Button updaten
            mActivity.getSupportLoaderManager().restartLoader(LOADER_INFO_ID, null, ctx);
            return true;

        } else if (id == R.id.opt_BestellungWeiter) {
            naechsteBestellung(false);
            expLv.smoothScrollToPosition(Bestellungen_adapter.active_group);
            //Info Button updaten
            mActivity.getSupportLoaderManager().restartLoader(LOADER_INFO_ID, null, ctx);
            return true;

        } else if (id == R.id.opt_BestellungAufnehmen) {
            // Device type 2 opens the order screen directly, brought to front, after discarding an
            // open transaction. Other types open the table screen. Both pass on the database lock.
            if (authentication.getGeraeteType() == 2) {
                Intent TischViewIntent = new Intent(mActivity, Bestellung.class);
                TischViewIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                Datenbankzugriff.TransaktionVerwerfen(false);
                TischViewIntent.putExtra("db_lock", ((MyFragmentActivity) getActivity()).mLockDB);
                this.startActivityForResult(TischViewIntent, 1);
            } else {
                Intent TischViewIntent = new Intent(mActivity, Tische.class);
                //LockDB übergeben
                TischViewIntent.putExtra("db_lock", ((MyFragmentActivity) getActivity()).mLockDB);
                this.startActivityForResult(TischViewIntent, 1);
            }
            return true;

        } else if (id == R.id.opt_BestellungUndo) {
            // An empty history shows nothing, but the selection still counts as handled.
            if (history.HistorySize() == 0) {

            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.MyAlertDialogTheme);
                builder.setTitle(R.string.txt_Bearbeitung_rueckgaengig);
                builder.setPositiveButton(R.string.txt_Bearbeitung_rueckgaengig_antwort_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Undo();
                    }
                });
                builder.setNegativeButton(R.string.txt_Bearbeitung_rueckgaengig_antwort_nichtok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
            }
            return true;

        } else if (id == R.id.opt_BestellungStand) {
            // Shows the interim-state dialog under a fixed tag, after looking up any dialog with
            // that tag.
            ZwischenstandDialog zwischenstandDialog = ZwischenstandDialog.newInstance(mActivity);

            String zwischenstandDialogTag = "ZwischenstandDialog";

            try {
                FragmentManager fm = mActivity.getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                Fragment prev = fm.findFragmentByTag(zwischenstandDialogTag);
                if (prev != null) {
                    ft.remove(prev);
                }
                zwischenstandDialog.show(fm, zwischenstandDialogTag);
            } catch (Exception e) {
                FileLogger.e(TAG, e);
            }
            return true;

        } else if (id == R.id.opt_BestellungExport) {
            ExportDBDialog exportDBDialog = ExportDBDialog.newInstance();

            String zwischenstandDialogTag = "ExportDBDialog";

            try {
                FragmentManager fm = mActivity.getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                Fragment prev = fm.findFragmentByTag(zwischenstandDialogTag);
                if (prev != null) {
                    ft.remove(prev);
                }
                //AusWAhl des Backups über eine Liste
                exportDBDialog.show(fm, zwischenstandDialogTag);
            } catch (Exception e) {
                FileLogger.e(TAG, e);
            }
            return true;

        } else if (id == R.id.opt_Produktverwaltung) {
            // The temporary product table is cleared and refilled before the product screen opens.
            // The screen gets alle true only on clients.
            DB.clear_tmp_produktverwaltung();
            DB.copy_tmp_produktverwaltung(isServer);

            Intent ProduktverwaltungIntent = new Intent(mActivity, Produktverwaltung.class);
            ProduktverwaltungIntent.putExtra("alle", !isServer);
            this.startActivityForResult(ProduktverwaltungIntent, 1);

            return true;

        } else if (id == R.id.opt_BestellungFertig) {
            ConfigFile cf = ConfigFile.getInstance(getActivity());
            // While the sync queue still holds messages, finishing is refused unless the config
            // skips that check. The server then opens the register-close dialog and a client the
            // logout dialog.
            boolean skipLocalSyncCheckDB = cf.getBooleanValue("disableLocalSyncCheckOnFinish");
            //Abmelden => nur wenn alles synchronisiert ist
            if (isServer) {
                //Server
                if (!skipLocalSyncCheckDB && s.getMsgQueueSize() > 0) {
                    ToastCompat.makeText(this.getActivity(), getResources().getString(
                            R.string.txt_Kassaschluss_no_sync_2), Toast.LENGTH_LONG).show();
                    FileLogger.d(TAG, "Nicht alles gesynct => abbrechen");
                } else {
                    KassaschlussDialog kassaschlussDialog = new KassaschlussDialog();
                    kassaschlussDialog.show(mActivity.getSupportFragmentManager(), "KassaschlussDialog");
                }
            } else {
                //Client
                if (!skipLocalSyncCheckDB && s.getMsgQueueSize() > 0) {
                    ToastCompat.makeText(mActivity, getResources().getString(
                            R.string.txt_Kassaschluss_no_sync_1),
                            Toast.LENGTH_LONG).show();
                    FileLogger.d(TAG, "Nicht alles gesynct => abbrechen");
                } else {
                    AbmeldenDialog abmeldenDialog = AbmeldenDialog.newInstance(false, false);
                    abmeldenDialog.show(mActivity.getSupportFragmentManager(), "ZwischenstandDialog");
                }
            }
            return true;

        } else if (id == R.id.opt_BestellungEinstellungen) {
            Intent SettingsIntent = new Intent(mActivity, AusgabestelleEinstellungen.class);
            this.startActivityForResult(SettingsIntent, 1);
            return true;

        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Moves active_group forward past done groups (status 2) and returns true only if it moved.
     * Example: active 2 of 6 with groups 3 and 4 done and 5 open gives 5. If 5 is done too, it
     * returns false. With last true, an active group 5 of 6 moves to 6, one past the end.
     */
    private boolean naechsteBestellung(boolean last) {
        int next_group = Bestellungen_adapter.active_group + 1;
        int groupCount = Bestellungen_adapter.getGroupCount();

        if (next_group < groupCount) {
            //Prüfe ob eine der folgenden bereits 'done' ist
            while (next_group < groupCount - 1 && Bestellungen_adapter.getGroupCheckStatus(next_group) == 2) {
                next_group++;
            }
            if ((next_group == groupCount - 1) && (Bestellungen_adapter.getGroupCheckStatus(next_group) == 2)) {
                //Bei Hide Offene Order letzte Order
                return false;
            } else if (next_group != Bestellungen_adapter.active_group) {
                Bestellungen_adapter.active_group = next_group;
                ExpandCollapseGroups();
                //Reload Scroller
                mActivity.getSupportLoaderManager().restartLoader(LOADER_SCROLLER_ID, null, ctx);
                return true;
            }
        } else if (next_group <= groupCount && last) {
            Bestellungen_adapter.active_group = next_group;
            ExpandCollapseGroups();
            //Reload Scroller
            mActivity.getSupportLoaderManager().restartLoader(LOADER_SCROLLER_ID, null, ctx);
            return true;
        }
        return false;
    }

    /**
     * Mirrors naechsteBestellung backward without a return value. If every earlier group down to 0
     * is done, or the active group is already 0, nothing changes.
     */
    private void vorherigeBestellung() {
        int next_group = Bestellungen_adapter.active_group - 1;
        if (next_group >= 0) {
            //Prüfe ob eine der vorherigen bereits 'done' ist
            while (next_group > 0 && Bestellungen_adapter.getGroupCheckStatus(next_group) == 2) {
                next_group--;
            }
            if ((next_group == 0) && (Bestellungen_adapter.getGroupCheckStatus(next_group) == 2)) {
                //Bei Hide Done Order keine sichtbare Order mehr
            } else if (next_group != Bestellungen_adapter.active_group) {
                Bestellungen_adapter.active_group = next_group;
                ExpandCollapseGroups();
                //Reload Scroller
                mActivity.getSupportLoaderManager().restartLoader(LOADER_SCROLLER_ID, null, ctx);
            }
        }
    }

    /**
     * Expands only the active group. No group is collapsed here. The adapter is then told to
     * redraw.
     */
    private void ExpandCollapseGroups() {
        if (expLv != null) {
            for (int i = 0; i < Bestellungen_adapter.getGroupCount(); i++) {
                if (Bestellungen_adapter.active_group == i) {
                    expLv.expandGroup(i);
                }
            }
            if (Bestellungen_adapter != null) {
                Bestellungen_adapter.notifyDataSetChanged(false);
            }
        }
    }

    /**
     * Builds one loader per id with the same content URI. Each restartLoader builds a new loader,
     * so values captured at creation are current for that run.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        SimpleCursorLoader loader = null;
        try {
            String msg = "onCreateLoader: " + String.valueOf(id);
            FileLogger.d(TAG, msg);
            switch (id) {
                case LOADER_BESTELLUNGEN_ID:
                    loader = new SimpleCursorLoader(mActivity, Datenbankzugriff.CONTENT_URI_ALLE_BESTELLUNGEN) {

                        @Override
                        public Cursor loadCursor() {
                            return DB.ladeBestellungen(mGangMode, mSmallScreenSize, mHideDoneOrder);
                        }
                    };
                    break;

                case LOADER_INFO_ID:
                    // The active group's time is captured when the loader is built, so each
                    // restart queries against the group active at that moment. The query also
                    // reads scrollerMode, which holds whatever the scroller loader last set, 0 at
                    // start.
                    final String zeit = ActiveGroupTime();
                    loader = new SimpleCursorLoader(mActivity, Datenbankzugriff.CONTENT_URI_ALLE_BESTELLUNGEN) {
                        @Override
                        public Cursor loadCursor() {
                            return DB.offeneBestellungen(zeit, scrollerMode);
                        }
                    };
                    break;

                case LOADER_SCROLLER_ID:
                    loader = new SimpleCursorLoader(mActivity, Datenbankzugriff.CONTENT_URI_ALLE_BESTELLUNGEN) {
                        @Override
                        public Cursor loadCursor() {
                            Cursor c = null;
                            // Returns null while the scroller is off. When on, it re-reads
                            // pref_ScrollerMode as an int on every load and stores it in
                            // scrollerMode.
                            if (scroll_list_on.get()) {
                                String zeit = ActiveGroupTime();
                                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mActivity.getApplicationContext());
                                scrollerMode = Integer.valueOf(sp.getString("pref_ScrollerMode", "0"));
                                c = DB.ladeBestellungen(zeit, scrollerMode);
                            }
                            return c;
                        }
                    };
                    break;
            }
        } catch (Exception e) {
            FileLogger.e(TAG, e);
        }
        return loader;
    }

    /**
     * Written by the scroller loader and read by the count loader, so the count follows the last
     * scroller mode read.
     */
    private int scrollerMode;

    /**
     * Handles the three results. Orders update the group cursor and the expand state, the count
     * updates the info button, and scroller rows go into the mini list.
     */
    @Override
    public synchronized void onLoadFinished(Loader<Cursor> loader, Cursor c) {

        try {
            int id = loader.getId();

            String msg = "onLoadFinished: " + String.valueOf(id);
            FileLogger.d(TAG, msg);

            switch (id) {
                //Aktive Gruppe sichern => Jedes Mal wenn die Onloader Funktion aufgerufen wird wird geprüft
                //ob das active_group in Bestellungen_adapter richtig gesetzt ist
                //Ist dies nicht der Fall wird es hier entsprechend neu gesetzt.
                case LOADER_BESTELLUNGEN_ID:
                    Bestellungen_adapter.setGroupCursor(c);
                    // The expand and scroll logic runs only when the number of orders changed.
                    // Otherwise only the active position is re-found.
                    if (c.getCount() != countBefore) {
                        // An unset active group is looked up and jumped to. A restored one
                        // (activeGroupBefore -1) gets its saved expand state reapplied first.
                        if (Bestellungen_adapter.active_group == -1) {
                            FileLogger.d(TAG, "Active Group neu setzten");
                            Bestellungen_adapter.active_group = SearchActiveGroup();
                            GoActiveGroup();
                        } else if (activeGroupBefore == -1) {
                            FileLogger.d(TAG, "Collapse/Expand Status wiederherstellen");
                            for (int i = 0; i < Bestellungen_adapter.getGroupCount(); i++) {
                                try {
                                    if (expandStatus.containsKey(i)) {
                                        expLv.expandGroup(i);
                                    } else {
                                        expLv.collapseGroup(i);
                                    }
                                } catch (Exception e) {
                                    FileLogger.e(TAG, e);
                                }
                            }

                            scroller.smoothScrollToPositionSpecial(Bestellungen_adapter.active_group);
                        }
                        // Expands up to 15 not-done groups from the active one. With active 3 of
                        // 40 groups, positions 3 to 17 are expanded unless their status is 2.
                        for (int i = Bestellungen_adapter.active_group;
                             (i < Bestellungen_adapter.getGroupCount()) && (i < Bestellungen_adapter.active_group + maxExpandedGroups);
                             i++) {
                            try {
                                if (Bestellungen_adapter.getGroupCheckStatus(i) != 2) {
                                    expLv.expandGroup(i);
                                }
                            } catch (Exception e) {
                                FileLogger.e(TAG, e);
                            }
                        }
                        activeGroupBefore = Bestellungen_adapter.active_group;
                    } else {
                        Bestellungen_adapter.active_group = SearchActiveGroup();
                    }

                    countBefore = c.getCount();

                    //Reload Scroller
                    mActivity.getSupportLoaderManager().restartLoader(LOADER_SCROLLER_ID, null, ctx);
                    mActivity.getSupportLoaderManager().restartLoader(LOADER_INFO_ID, null, ctx);
                    break;
                case LOADER_INFO_ID:
                    if (bt_Info != null) {
                        int undoneOrderCnt = 0;
                        // The count is column 0 of the first row. An empty result shows 0.
                        if (c.moveToFirst()) {
                            undoneOrderCnt = c.getInt(0);
                        }
                        bt_Info.setText(String.valueOf(undoneOrderCnt));
                    }
                    break;

                case LOADER_SCROLLER_ID:
                    // Only acts while the scroller is on. Both timers stop, the cursor is swapped,
                    // the offset goes back to 0, and the one-second start timer decides afresh
                    // whether scrolling is needed.
                    if (scroll_list_on.get()) {
                        scroll_list_on.set(false);
                        waitTimerStart.cancel();
                        waitTimerPeriodic.cancel();
                        PeriodicTimerRunning.set(false);
                        Produktauswahl_ad.changeCursor(c);
                        row = 0;
                        offene_bestellungen_lv.setSelectionFromTop(0, 0);
                        waitTimerStart.start();
                        scroll_list_on.set(true);
                    }
                    break;
            }
        } catch (Exception e) {
            FileLogger.e(TAG, e);
        }
    }

    /**
     * Releases each loader's data. Resetting the scroller loader also switches the scroller off
     * and stops its timers.
     */
    @Override
    public synchronized void onLoaderReset(Loader<Cursor> loader) {
        try {
            int id = loader.getId();
            String msg = "onLoaderReset: " + String.valueOf(id);
            FileLogger.d(TAG, msg);
            switch (id) {
                case LOADER_BESTELLUNGEN_ID:
                    Bestellungen_adapter.changeCursor(null);
                    break;
                case LOADER_INFO_ID:
                    if (bt_Info != null) {
                        bt_Info.setText("0");
                    }
                    break;
                case LOADER_SCROLLER_ID:
                    scroll_list_on.set(false);
                    waitTimerStart.cancel();
                    waitTimerPeriodic.cancel();
                    PeriodicTimerRunning.set(false);
                    Produktauswahl_ad.swapCursor(null);
                    break;
            }
        } catch (Exception e) {
            FileLogger.e(TAG, e);
        }

    }

}
