/*
 * Lets the user move whole orders or single products between two tables shown side by side, each
 * as an expandable checkbox list of orders (groups) and their products (children). Two loaders
 * fill the lists from the temporary order tables, using the table ids and splits passed in the
 * activity's intent extras. The handle* methods keep the group, product and select-all checkboxes
 * consistent, and each arrow button moves the checked entries onto the other table through
 * transferOrder. Each transfer is written to the temporary tables at once, recorded in a History
 * so Undo can reverse it, and announced on CONTENT_URI_LOKAL, the URI both loaders are built with.
 * Only sendChanges commits the moves for the logged-in user; orders with column 3 or 7 set, or
 * already paid, are kept in per-list inactive maps and cannot be selected.
 */
package com.velralor.pos.gui;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.velralor.loggerlib.FileLogger;
import com.velralor.pos.R;
import com.velralor.pos.authentication.Authentication;
import com.velralor.pos.common.EllipsizeLineSpan;
import com.velralor.pos.common.History;
import com.velralor.pos.common.HistorySubElement;
import com.velralor.pos.common.PreisRunden;
import com.velralor.pos.common.SingleClickListener;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.db.SimpleCursorLoader;
import com.velralor.pos.einstellungen.KellnerEinstellungen;
import com.velralor.pos.guihelper.MyFragmentActivity;
import com.velralor.pos.guihelper.MySimpleCursorTreeAdapterCheckBox;
import com.velralor.pos.guihelper.onChildBindlistener;
import com.velralor.pos.guihelper.onChildCheckBoxClicklistener;
import com.velralor.pos.guihelper.onGroupBindlistener;
import com.velralor.pos.guihelper.onGroupCheckBoxClicklistener;
import com.velralor.pos.taptargettutorials.TapTutorial;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;

import me.drakeet.support.toast.ToastCompat;

/**
 * Bereitstellen der Bedienelemente zum Auswählen von Bestellungen/Produkten die versetzt werden sollen.
 * -> Zuweisen der Bestellungen/Produkte an einen anderen Tisch
 */
public class TischwechselFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final String TAG = "TischwechselFragment";
    /**
     * Loader ids told apart in onCreateLoader, onLoadFinished and onLoaderReset: 800 loads the
     * first table, 801 the second.
     */
    private static final int LOADER_FIRST_TISCH_ID = 800,
            LOADER_SECOND_TISCH_ID = 801;
    // MainList
    private ExpandableListView firstLv;
    private ExpandableListView secondLv;
    /**
     * Both adapters share the same layouts and column mappings; they differ only in which inactive
     * map, arrow button and select-all checkbox their listeners use.
     */
    private MySimpleCursorTreeAdapterCheckBox firstAdapter, secondAdapter;
    // Group-Listeneinträge
    private static final String[] groupFrom = new String[] {"Zeit","AnzProdukte","Bearbeitet","Bezahlt"};
    /**
     * Holds one view id more than groupFrom has column names: the last id is the group checkbox,
     * which has no cursor column.
     */
    private static final int[] groupTo = {R.id.Tischwechsel_Bestellung_Zeit,R.id.Tischwechsel_AnzahlProdukte,R.id.Tischwechsel_Icon_bearbeitet,R.id.Tischwechsel_Icon_bezahlt,R.id.Tischwechsel_Checkbox};
    private static final int[] groupType = {2,0,0,0,0};
    // Child-Listeneinträge
    private static final String[] childFrom = new String[] {"Produkt","Preis"};
    /**
     * As in groupTo, the extra last id is the product checkbox.
     */
    private static final int[] childTo = {R.id.Tischwechsel_ChildSpalteProdukte,R.id.Tischwechsel_ChildSpaltePreis,R.id.Tischwechsel_ChildCheckbox};
    private static final int[] childType = {0,1,0};

    //Optionen
    private static final int[] subChildTo = {R.id.Tischwechsel_ChildSpalteProdukteOptionen,R.id.Tischwechsel_ChildSpaltePreisOptionen};

    /**
     * Arrow buttons that move the checked entries of one list onto the other table; handleButton
     * enables them and clearAllCheckboxes disables them again.
     */
    private ImageButton firstToSecondBt;
    private ImageButton secondToFirstBt;
    /**
     * Select-all checkboxes, one per list; handleTotalCheckBox checks one only when every active
     * product of its list is checked.
     */
    private CheckBox firstToSecondCb;
    private CheckBox secondToFirstCb;
    /**
     * Commits all moves through sendChanges; UndoUpdateStatus disables it while the history is
     * empty.
     */
    private Button mAbschickenBt;

    private Datenbankzugriff DB;
    private MyFragmentActivity mActivity;
    /**
     * Id of the order created on the target table during the current transferOrder call, or -1
     * while none has been created.
     */
    private long mNeueBestellId;
    /**
     * This same fragment, passed as the loader callbacks from inside onCreateView.
     */
    private TischwechselFragment ctx;
    /**
     * Table ids of the first and second list, read from the intent extras; while one is 0 the
     * arrow button pointing at that table does nothing.
     */
    private long zielFirst = 0;
    private long zielSecond = 0;
    /**
     * Splits passed to the loaders and, as target split, to transferOrder; the Max values go only
     * to the loaders. They stay -1 until the extras are read.
     */
    private int zielSplitFirst = -1;
    private int zielSplitSecond = -1;
    private int zielSplitFirstMax = -1;
    private int zielSplitSecondMax = -1;
    /**
     * Undo menu item, null until onCreateOptionsMenu has run, which is why UndoUpdateStatus checks
     * it first.
     */
    private MenuItem UndoItem;
    /**
     * Menu item whose icon and title ExpandCollapseGroups switches; an exception from it being
     * null is swallowed there.
     */
    private MenuItem mExpandCollapseMenuItem;
    /**
     * Set to false by closeActivity so that onSaveInstanceState stops serializing the history once
     * the screen is being finished.
     */
    private boolean HistorySave = true;
    private History history;
    /**
     * First group view bound since this view was created; used once as the anchor of the tap
     * tutorial and reset in onDestroyView.
     */
    private View scGroupView = null;
    /**
     * Shared expand/collapse state of both lists, toggled by the menu item and set to true by a
     * successful select-all click.
     */
    private boolean expand = false;
    /**
     * Per-list maps keyed by group position; true marks an order that cannot be selected or moved,
     * an absent key means selectable.
     */
    private SparseBooleanArray mFirstChildInactive;
    private SparseBooleanArray mSecondChildInactive;
    /**
     * Icon rows for the two icon columns of a group; the first row is chosen from
     * Datenbankzugriff.ausgabestellenNurPrinter.
     */
    private int[][] groupIcons = null;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        FileLogger.d(TAG, "onCreate");
        //Activity
        mActivity = (MyFragmentActivity) getActivity();
        ctx = this;
        // Needed so onCreateOptionsMenu is called and the undo and expand/collapse items exist.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FileLogger.d(TAG, "onCreateView");
        final View rootView = inflater.inflate(R.layout.tischwechsel_fragment, container, false);
        Bundle exts;
        TextView firstText;
        TextView secondText;
        firstText = (TextView) rootView.findViewById(R.id.TischwechselTextFirst);
        secondText = (TextView) rootView.findViewById(R.id.TischwechselTextSecond);
        firstLv = (ExpandableListView) rootView.findViewById(R.id.TischwechselListFirst);
        secondLv = (ExpandableListView) rootView.findViewById(R.id.TischwechselListSecond);
        firstToSecondBt = (ImageButton) rootView.findViewById(R.id.TischwechselFirstToSecondButton);
        secondToFirstBt = (ImageButton) rootView.findViewById(R.id.TischwechselSecondToFirstButton);
        firstToSecondCb = (CheckBox) rootView.findViewById(R.id.TischwechselFirstToSecondCheckbox);
        secondToFirstCb = (CheckBox) rootView.findViewById(R.id.TischwechselSecondToFirstCheckbox);
        mAbschickenBt = (Button) rootView.findViewById(R.id.bt_TischwechselAbschicken);
        // SingleClickListener wraps the submit button's click; sendChanges commits all moves and
        // closes the activity when a user is logged in.
        mAbschickenBt.setOnClickListener(new SingleClickListener(){
            @Override
            public void onClicked(View v) {
                sendChanges();
            }
        });

        // Created here rather than in onCreate because onDestroyView clears and nulls them, so
        // each new view starts with empty maps.
        mFirstChildInactive = new SparseBooleanArray();
        mSecondChildInactive = new SparseBooleanArray();

        //Datenbankzugriff
        DB = Datenbankzugriff.getInstance(mActivity.getApplicationContext());

        // A select-all click reads the checkbox's own new state in totalCheckBoxClick and pushes
        // it down to every active group and product of its list.
        firstToSecondCb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                totalCheckBoxClick(firstAdapter,firstToSecondCb,mFirstChildInactive,firstToSecondBt,firstLv);
            }
        });

        secondToFirstCb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                totalCheckBoxClick(secondAdapter, secondToFirstCb, mSecondChildInactive, secondToFirstBt, secondLv);
            }
        });

        // With ausgabestellenNurPrinter 1 or -1 the first icon row uses the same void icon for
        // both states; otherwise distinct unchecked and checked icons are shown.
        if ((Datenbankzugriff.ausgabestellenNurPrinter == 1)||(Datenbankzugriff.ausgabestellenNurPrinter == -1)) {
            groupIcons = new int[][]{{R.drawable.cheff_void,R.drawable.cheff_void, -1},//cheff
                    {R.drawable.coin_unpaid_icon_klein,R.drawable.coin_icon_checked_klein, R.drawable.coin_delete_icon_klein},};//bezahlt
        }
        else {
            groupIcons = new int[][]{{R.drawable.cheff_unchecked_klein,R.drawable.cheff_checked_klein, -1},//cheff
                    {R.drawable.coin_unpaid_icon_klein,R.drawable.coin_icon_checked_klein, R.drawable.coin_delete_icon_klein},};//bezahlt
        }

        // The cursor starts as null; onLoadFinished supplies it later through changeCursor.
        firstAdapter = new MySimpleCursorTreeAdapterCheckBox(
                mActivity,
                null,
                R.layout.tischwechsel_group_items,
                groupFrom,
                groupTo,
                groupType,
                R.layout.tischwechsel_child_items,
                childFrom,
                childTo,
                childType,
                groupIcons,
                "produkt_option_id",
                subChildTo
        )
        {
            @Override
            protected Cursor getChildrenCursor(int groupPosition,Cursor groupCursor)
            {
                // Fetching a group's products also refreshes that group's entry in
                // mFirstChildInactive, so the map is current before the products are bound.
                return getChildrenCursorEx(groupCursor,mFirstChildInactive,groupPosition);
            }

            @Override
            public void bindSubChild(long ChildID, long SubChildID, TextView[] views)
            {
                SpannableStringBuilder sb;
                SpannableStringBuilder sbb;
                // Lists the options of one product: each row of this cursor gives a name in column
                // 0 and a price in column 1.
                Cursor cursor = DB.Produkte_SubChilds1(SubChildID);
                if(cursor.moveToFirst())
                {
                    int posName = 0;
                    int posPreis = 0;

                    sb = new SpannableStringBuilder();
                    sbb = new SpannableStringBuilder();

                    // Builds two parallel texts with one line per option, names in sb and rounded
                    // prices in sbb, so line n of both belongs to the same option; for options
                    // Salt and Ice the name spans cover 0 to 5 and 5 to 9.
                    while(true)
                    {

                        String temp = cursor.getString(0) + "\n";
                        int lenName = temp.length();
                        sb.append(temp);
                        EllipsizeLineSpan els = new EllipsizeLineSpan();
                        // Each line gets its own EllipsizeLineSpan over the text plus its newline,
                        // and posName moves to where the next line starts.
                        sb.setSpan(els, posName, posName + lenName, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        posName += lenName;

                        temp = PreisRunden.PRunden(cursor.getFloat(1)) + "\n";
                        int lenPreis = temp.length();
                        sbb.append(temp);
                        EllipsizeLineSpan elss = new EllipsizeLineSpan();
                        sbb.setSpan(elss, posPreis, posPreis + lenPreis, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        posPreis += lenPreis;

                        // The text is set only after the last row; with no rows the views keep
                        // whatever they showed before.
                        if(!cursor.moveToNext())
                        {
                            views[0].setText(sb);
                            views[1].setText(sbb);
                            break;
                        }
                    }
                }
                // Closed on every path, the empty cursor included.
                cursor.close();
            }

        };

        firstAdapter.setonGroupCheckBoxClickListener(new onGroupCheckBoxClicklistener() {
            @Override
            public void onGroupCheckBoxClick(CheckBox cb, int groupPosition, boolean isChecked) {

                // A group marked inactive by groupBindInactive is forced back to unchecked and a
                // toast explains why; its products are left alone.
                if(mFirstChildInactive.get(groupPosition))
                {
                    firstAdapter.putGroupCheckStatus(cb, groupPosition, 0);
                    ToastCompat.makeText(mActivity, getResources().getString(R.string.txt_Toast_Tischauswahl_Tischwechsel_inaktiv), Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // Order matters: the products follow the group first, then select-all is
                    // re-evaluated from the product states, then the arrow button from the
                    // resulting selection.
                    firstAdapter.putGroupCheckStatus(cb, groupPosition, isChecked ? 1 : 0);
                    handleChildCheckBox(firstAdapter, groupPosition, isChecked);
                    handleTotalCheckBox(firstAdapter,firstToSecondCb,isChecked);
                    handleButton(firstAdapter, firstToSecondBt, isChecked,firstToSecondCb);
                }
            }
        });


        firstAdapter.setonChildCheckBoxClickListener(new onChildCheckBoxClicklistener() {
            @Override
            public void onChildCheckBoxClick(CheckBox cb, int groupPosition, int childPosition, boolean isChecked) {

                // A product click may complete or break its group and the whole list; the group is
                // updated before select-all, which reads the product states.
                handleGroupCheckBox(firstAdapter,groupPosition,isChecked);
                handleTotalCheckBox(firstAdapter,firstToSecondCb,isChecked);

                // A disabled checkbox belongs to an inactive product, so the click is treated as
                // unchecking when the button state is decided.
                if(!cb.isEnabled())
                {
                    handleButton(firstAdapter, firstToSecondBt, false,firstToSecondCb);
                }
                else
                {
                    handleButton(firstAdapter, firstToSecondBt, isChecked,firstToSecondCb);
                }
            }
        });

        firstAdapter.setonGroupBindListener(new onGroupBindlistener() {
            @Override
            public void onGroupBind(Cursor bestellung_cursor, View view, int groupPosition) {

               // Besides setting the inactive state, the first bound group anchors the tutorial,
               // which also points at this list's arrow button and select-all checkbox.
               groupBindInactive(bestellung_cursor,mFirstChildInactive,view,groupPosition,R.id.TischwechselFirstToSecondButton,R.id.TischwechselFirstToSecondCheckbox);
            }
        });

        firstAdapter.setonChildBindListener(new onChildBindlistener() {
            @Override
            public void onChildBind(Cursor bestellung_produkt_cursor, View view, int groupPosition, int childPosition) {

                childBindInactive(firstAdapter,view,groupPosition,bestellung_produkt_cursor,childPosition);
            }
        });

        // Moves the checked entries of the first list onto the second table with the second
        // table's split; nothing happens while the second table id is 0.
        firstToSecondBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(zielSecond != 0)
                {
                    transferOrder(firstAdapter,zielSecond,zielSplitSecond);
                }
            }
        });

        firstLv.setAdapter(firstAdapter);
        // A click anywhere on a product row toggles its checkbox; returning true marks the click
        // as handled.
        firstLv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {

                childClickToggle(view);
                return true;
            }
        });

        //Second
        secondAdapter = new MySimpleCursorTreeAdapterCheckBox(
                mActivity,
                null,
                R.layout.tischwechsel_group_items,
                groupFrom,
                groupTo,
                groupType,
                R.layout.tischwechsel_child_items,
                childFrom,
                childTo,
                childType,
                groupIcons,
                "produkt_option_id",
                subChildTo
        )
        {
            // The second list repeats the first list's setup with mSecondChildInactive,
            // secondToFirstBt and secondToFirstCb, and moves entries in the opposite direction.
            @Override
            protected Cursor getChildrenCursor(int groupPosition,Cursor groupCursor)
            {
                return getChildrenCursorEx(groupCursor,mSecondChildInactive,groupPosition);
            }

            @Override
            public void bindSubChild(long ChildID, long SubChildID, TextView[] views)
            {
                SpannableStringBuilder sb;
                SpannableStringBuilder sbb;
                // Builds the same two-column option text as the first adapter's bindSubChild.
                Cursor cursor = DB.Produkte_SubChilds1(SubChildID);
                if(cursor.moveToFirst())
                {
                    int posName = 0;
                    int posPreis = 0;

                    sb = new SpannableStringBuilder();
                    sbb = new SpannableStringBuilder();

                    while(true)
                    {

                        String temp = cursor.getString(0) + "\n";
                        int lenName = temp.length();
                        sb.append(temp);
                        EllipsizeLineSpan els = new EllipsizeLineSpan();
                        sb.setSpan(els, posName, posName + lenName, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        posName += lenName;

                        temp = PreisRunden.PRunden(cursor.getFloat(1)) + "\n";
                        int lenPreis = temp.length();
                        sbb.append(temp);
                        EllipsizeLineSpan elss = new EllipsizeLineSpan();
                        sbb.setSpan(elss, posPreis, posPreis + lenPreis, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        posPreis += lenPreis;

                        if(!cursor.moveToNext())
                        {
                            views[0].setText(sb);
                            views[1].setText(sbb);
                            break;
                        }
                    }
                }
                cursor.close();
            }

        };

        secondAdapter.setonGroupCheckBoxClickListener(new onGroupCheckBoxClicklistener() {
            @Override
                public void onGroupCheckBoxClick(CheckBox cb, int groupPosition, boolean isChecked) {

                if(mSecondChildInactive.get(groupPosition))
                {
                    secondAdapter.putGroupCheckStatus(cb, groupPosition, 0);
                    ToastCompat.makeText(mActivity, getResources().getString(R.string.txt_Toast_Tischauswahl_Tischwechsel_inaktiv), Toast.LENGTH_SHORT).show();
                }
                else
                {
                    secondAdapter.putGroupCheckStatus(cb, groupPosition, isChecked ? 1 : 0);
                    handleChildCheckBox(secondAdapter,groupPosition,isChecked);
                    handleTotalCheckBox(secondAdapter, secondToFirstCb, isChecked);
                    handleButton(secondAdapter,secondToFirstBt,isChecked,secondToFirstCb);
                }
            }
        });

        secondAdapter.setonChildCheckBoxClickListener(new onChildCheckBoxClicklistener() {
            @Override
            public void onChildCheckBoxClick(CheckBox cb, int groupPosition, int childPosition, boolean isChecked) {

                handleGroupCheckBox(secondAdapter,groupPosition,isChecked);
                handleTotalCheckBox(secondAdapter,secondToFirstCb,isChecked);

                if(!cb.isEnabled())
                {
                    handleButton(secondAdapter, secondToFirstBt, false,secondToFirstCb);
                }
                else
                {
                    handleButton(secondAdapter,secondToFirstBt,isChecked,secondToFirstCb);
                }
            }
        });

        secondAdapter.setonGroupBindListener(new onGroupBindlistener() {
            @Override
            public void onGroupBind(Cursor bestellung_cursor, View view, int groupPosition) {

                groupBindInactive(bestellung_cursor,mSecondChildInactive,view,groupPosition,R.id.TischwechselSecondToFirstButton,R.id.TischwechselSecondToFirstCheckbox);
            }
        });

        secondAdapter.setonChildBindListener(new onChildBindlistener() {
            @Override
            public void onChildBind(Cursor bestellung_produkt_cursor, View view, int groupPosition, int childPosition) {

                childBindInactive(secondAdapter, view, groupPosition, bestellung_produkt_cursor, childPosition);
            }
        });

        // Moves the checked entries of the second list onto the first table, using the first
        // table's split.
        secondToFirstBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if(zielFirst != 0)
                {
                    transferOrder(secondAdapter, zielFirst, zielSplitFirst);
                }
            }
        });

        secondLv.setAdapter(secondAdapter);
        secondLv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {

                 childClickToggle(view);
                return true;
            }
        });

        // On recreation, the history, the group checks of both lists and the arrow button states
        // come back from the bundle; product checks are not among the saved values.
        if (savedInstanceState != null)
        {
            if (savedInstanceState.containsKey("HISTORY"))
            {
                try {
                    // onSaveInstanceState stored the history as a serialized History; any failure
                    // to read it starts a fresh History.
                    ObjectInput in = new ObjectInputStream(new ByteArrayInputStream(savedInstanceState.getByteArray("HISTORY")));
                    Object hit = in.readObject();
                    history = (History)hit;
                }
                catch(Exception e)
                {
                    history = new History();
                }
            }
            else
                {
                history = new History();
            }

            if (savedInstanceState.containsKey("FIRST_GROUP_CHECKBOX_STATUS"))
            {
                try {
                    ObjectInput in = new ObjectInputStream(new ByteArrayInputStream(savedInstanceState.getByteArray("FIRST_GROUP_CHECKBOX_STATUS")));
                    Object hit = in.readObject();
                    // A failed read leaves the adapter's group map as it was constructed.
                    firstAdapter.mCheckedGroups = (Hashtable) hit;
                }
                catch(Exception e)
                {

                }
            }

            if (savedInstanceState.containsKey("SECOND_GROUP_CHECKBOX_STATUS"))
            {
                try {
                    ObjectInput in = new ObjectInputStream(new ByteArrayInputStream(savedInstanceState.getByteArray("SECOND_GROUP_CHECKBOX_STATUS")));
                    Object hit = in.readObject();
                    secondAdapter.mCheckedGroups = (Hashtable) hit;
                }
                catch(Exception e)
                {

                }
            }

            // A missing key means the button starts disabled, as on a first start.
            if (savedInstanceState.containsKey("FIRST_TO_SECOND_BT_STATUS"))
            {
                firstToSecondBt.setEnabled(savedInstanceState.getBoolean("FIRST_TO_SECOND_BT_STATUS",false));
            }
            else
            {
                firstToSecondBt.setEnabled(false);
            }

            if (savedInstanceState.containsKey("SECOND_TO_FIRST_BT_STATUS"))
            {
                secondToFirstBt.setEnabled(savedInstanceState.getBoolean("SECOND_TO_FIRST_BT_STATUS",false));
            }
            else
            {
                secondToFirstBt.setEnabled(false);
            }
        }
        else
        {
            history = new History();

            firstToSecondBt.setEnabled(false);
            secondToFirstBt.setEnabled(false);
        }

        // Without intent extras no loader starts and both target ids stay 0, so the arrow buttons
        // never move anything.
        exts = mActivity.getIntent().getExtras();
        if (exts != null) {
            // Both loaders get the whole extras bundle; each reads its own table id key from it in
            // onCreateLoader.
            mActivity.getSupportLoaderManager().initLoader(LOADER_FIRST_TISCH_ID, exts,ctx);
            mActivity.getSupportLoaderManager().initLoader(LOADER_SECOND_TISCH_ID, exts,ctx);

            firstText.setText(exts.getString("tischwechsel_first_text"));
            secondText.setText(exts.getString("tischwechsel_second_text"));

            zielFirst = exts.getLong("tischwechsel_first_id");
            zielSecond = exts.getLong("tischwechsel_second_id");

            // Bundle.getInt returns 0 for a missing key, so absent split extras become 0 rather
            // than the field default -1.
            zielSplitFirst = exts.getInt("tischwechsel_first_split");
            zielSplitSecond = exts.getInt("tischwechsel_second_split");

            zielSplitFirstMax = exts.getInt("tischwechsel_first_split_max");
            zielSplitSecondMax = exts.getInt("tischwechsel_second_split_max");
        }


        return rootView;
    }


    /**
     * Serializes the history (while HistorySave is true) and both adapters' group check maps into
     * byte arrays with Java serialization, and stores the enabled state of both arrow buttons;
     * onCreateView reads the same keys back.
     */
    @Override
    public void onSaveInstanceState(Bundle tmpOutState) {

        try {
            Bundle outState = tmpOutState;

            if (HistorySave) {
                ByteArrayOutputStream bos;
                ObjectOutput out = null;
                bos = new ByteArrayOutputStream();
                out = new ObjectOutputStream(bos);
                out.writeObject(history);
                out.flush();
                out.close();
                outState.putByteArray("HISTORY", bos.toByteArray());
            }

            // The group check maps are saved every time, whatever HistorySave says.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutput out = new ObjectOutputStream(bos);
            out.writeObject(firstAdapter.mCheckedGroups);
            out.flush();
            out.close();
            outState.putByteArray("FIRST_GROUP_CHECKBOX_STATUS", bos.toByteArray());

            bos = new ByteArrayOutputStream();
            out = new ObjectOutputStream(bos);
            out.writeObject(secondAdapter.mCheckedGroups);
            out.flush();
            out.close();
            outState.putByteArray("SECOND_GROUP_CHECKBOX_STATUS", bos.toByteArray());

            outState.putBoolean("FIRST_TO_SECOND_BT_STATUS",firstToSecondBt.isEnabled());

            outState.putBoolean("SECOND_TO_FIRST_BT_STATUS",secondToFirstBt.isEnabled());

            tmpOutState = outState;

        }
        catch (Exception e) {

            tmpOutState = null;
        }

        super.onSaveInstanceState(tmpOutState);
    }

    /**
     * Detaches adapters and listeners and drops view references; the inactive maps are cleared and
     * nulled and recreated by the next onCreateView. Any exception is swallowed so
     * super.onDestroyView always runs.
     */
    @Override
    public void onDestroyView() {

        try {
            if(firstLv != null) {
                firstLv.setAdapter((ExpandableListAdapter) null);
                firstLv.setOnChildClickListener(null);

                firstLv = null;
            }

            if(secondLv != null){
                secondLv.setAdapter((ExpandableListAdapter)null);
                secondLv.setOnChildClickListener(null);

                secondLv = null;
            }

            if(firstAdapter != null) {
                firstAdapter.setonGroupCheckBoxClickListener(null);
                firstAdapter.setonChildCheckBoxClickListener(null);
                firstAdapter.setonGroupBindListener(null);
                firstAdapter.setonChildBindListener(null);
            }

            if(secondAdapter != null) {
                secondAdapter.setonGroupCheckBoxClickListener(null);
                secondAdapter.setonChildCheckBoxClickListener(null);
                secondAdapter.setonGroupBindListener(null);
                secondAdapter.setonChildBindListener(null);
            }

            if(firstToSecondBt != null){
                firstToSecondBt.setOnClickListener(null);
                firstToSecondBt = null;
            }

            if(secondToFirstBt != null){
                secondToFirstBt.setOnClickListener(null);
                secondToFirstBt = null;
            }

            if(mFirstChildInactive != null){
                mFirstChildInactive.clear();
                mFirstChildInactive = null;
            }

            if(mSecondChildInactive != null){
                mSecondChildInactive.clear();
                mSecondChildInactive = null;
            }

            // Resetting the anchor lets the tutorial run again when a new view is bound.
            scGroupView = null;

        }
        catch(Exception e) {

        }

        super.onDestroyView();
    }

    /* Reaktion auf einen der Buttons (keycodes) */
    public boolean MyOnKeyDown(int keyCode, KeyEvent event) {

        // Back asks whether to undo while the history holds moves; a positive answer runs one
        // Undo, and the key is reported as handled. With an empty history the activity is closed
        // and false is returned.
        if(keyCode ==  KeyEvent.KEYCODE_BACK) {

            // Without a history the key is not handled here.
            if(history == null)
                return false;

            if(history.HistorySize() != 0) {
                AlertDialog.Builder alert = new AlertDialog.Builder(mActivity, R.style.MyAlertDialogTheme);
                alert.setTitle(R.string.txt_Tischwechsel_rueckgaengig);
                alert.setPositiveButton(R.string.txt_Tischwechsel_rueckgaengig_antwort_ok,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Undo();
                    }
                });

                alert.setNegativeButton(R.string.txt_Tischwechsel_rueckgaengig_antwort_nichtok,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // ansonsten einfach nix machen
                    }
                });

                alert.create().show();
                return true;
            }
            else {
                closeActivity();
            }
        }

        return false;
    }

    /**
     * Setzen der GruppenCheckBox des selektierten Item.
     * Sind alle ChildElemente gecheckt, wird die Gruppe auf gecheckt gesetzt,
     * sonst bleibt ihr Status unveraendert. Beim Abwaehlen wird die Gruppe auf ungecheckt gesetzt.
     * @param adap .. jeweilige Verknuepfung der Liste (first/second)
     * @param groupPosition .. ID der GruppenPosition in der Liste
     * @param isChecked .. gecheckt oder nicht
     */
    private void handleGroupCheckBox(MySimpleCursorTreeAdapterCheckBox adap,int groupPosition,boolean isChecked)
    {
        int checkStatus = 0;

        // Example: three products with states 1, 0, 1 stop the loop at the second and leave the
        // group as it was; states 1, 1, 1 set it to 1. A group without products skips the loop and
        // is set checked.
        if(isChecked == true)
        {
            // Werden alle ChildElement gecheckt, muss die Gruppe einfach auf gecheckt gesetzt werden.
            for(int i = 0;i<adap.getChildrenCount(groupPosition);i++)
            {
                checkStatus = adap.getChildCheckStatus(groupPosition,i);
                if(checkStatus == 0)
                {
                    // Wenn nicht alle ChildElemente gecheckt sind, bleibt der Gruppenstatus unveraendert
                    isChecked = false;
                    break;
                }
                else {
                    isChecked = true;
                }
            }

            if(isChecked)
            {
                adap.putGroupCheckStatus(groupPosition, 1);
            }
        }
        else
        {
            adap.putGroupCheckStatus(groupPosition, 0);
        }

        // Redraws the list so the new check states show.
        adap.notifyDataSetChanged(false);
    }

    /**
     * Setzen der ChildCheckBox des selektierten Item entweder gecheckt oder nicht gecheckt.
     * @param adap .. jeweilige Verknuepfung der Liste (first/second)
     * @param groupPosition .. ID der GruppenPosition in der Liste
     * @param checkedStatus .. gecheckt oder nicht
     */
    private void handleChildCheckBox(MySimpleCursorTreeAdapterCheckBox adap,int groupPosition,boolean checkedStatus)
    {
        // Checking sets only products whose column 4 is 0, so inactive products keep their state;
        // unchecking clears every product, inactive ones included.
        for(int i = 0;i<adap.getChildrenCount(groupPosition);i++)
        {
            if(checkedStatus == true) {

                Cursor Child = adap.getChild(groupPosition, i);
                int ChildInAktiv = Child.getInt(4);

                if (ChildInAktiv == 0) {

                    adap.putChildCheckStatus(groupPosition, i, 1);
                }
            } else {

                adap.putChildCheckStatus(groupPosition, i, 0);
            }
        }

        adap.notifyDataSetChanged(false);
    }

    /**
     * Setzen der TotalCheckBox entweder gecheckt oder nicht gecheckt.
     * @param adap jeweilige Verknuepfung der Liste (first/second)
     * @param totalCb jeweilige SlectAll CheckBox () (first/second)
     * @param isChecked .. gecheckt oder nicht
     */
    private void handleTotalCheckBox(MySimpleCursorTreeAdapterCheckBox adap,CheckBox totalCb,boolean isChecked)
    {
        int ccheckStatus = 0;
        boolean check_total = true;

        // Wird eine GroupCheckBox gecheckt
        if(isChecked == true)
        {
            // -> muss geprueft werden ob alle aktiven EinzelProdukte
            // gecheckt sind bevor totalCb gecheckt wird.

            // Loop Groups
            for (int i = 0; i < adap.getGroupCount(); i++) {

                // Loop Childs
                for (int u = 0; u < adap.getChildrenCount(i); u++) {

                    ccheckStatus = adap.getChildCheckStatus(i,u);
                    Cursor child = adap.getChild(i,u);
                    int child_inaktiv = child.getInt(4);

                    if(ccheckStatus == 0 && child_inaktiv == 0)
                    {
                        check_total = false;
                        // Leaves only the product loop; the remaining groups are still scanned,
                        // but check_total stays false.
                        break;
                    }
                }
            }

            if(check_total)
            {
                totalCb.setChecked(true);
            }
            adap.notifyDataSetChanged(false);
        }
        else
        {
            // ansonsten SelectAll nie checken
            totalCb.setChecked(false);
        }
    }


    /**
     * Applies a select-all click to one list: active groups take the checkbox state and pass it to
     * their products, inactive ones are unchecked with their products. If no group is active,
     * which includes an empty list, the checkbox is reset and a toast is shown; a successful check
     * also expands every group of that list.
     */
    private void totalCheckBoxClick(MySimpleCursorTreeAdapterCheckBox adap,CheckBox totalChbCB,SparseBooleanArray mInactiveGroup,ImageButton totalChbButton,ExpandableListView secondOrFirstLv)
    {
        boolean isChecked = totalChbCB.isChecked();
        boolean AenderungMoeglich = false;

        // Wird totalChbCB gecheckt, also das ganze Datum umgesetzt werden sollte
        // koennen alle GroupCheckBoxen gecheckt werden, dies fuehrt dann dazu das die CHildCheckBoxen
        // gecheckt werden.

        for (int i = 0; i < adap.getGroupCount(); i++)
        {
         if(mInactiveGroup.get(i))
         {
             adap.putGroupCheckStatus(i, 0);
             handleChildCheckBox(adap,i,false);
         }else {

             adap.putGroupCheckStatus(i, isChecked ? 1 : 0);
             handleChildCheckBox(adap, i, isChecked);

             AenderungMoeglich = true;
         }
        }

        // handleButton with false also unchecks totalChbCB and disables the button when no product
        // is checked.
        handleButton(adap,totalChbButton,isChecked,totalChbCB);

        if(!AenderungMoeglich)
        {
            totalChbCB.setChecked(false);
            ToastCompat.makeText(mActivity, getResources().getString(R.string.txt_Toast_Tischauswahl_Tischwechsel_inaktiv), Toast.LENGTH_SHORT).show();
        }
        else if(isChecked)
        {
            expand = true;
            // Only this list is expanded, but the shared expand flag and the menu icon change for
            // both.
            ExpandCollapseGroups(adap,secondOrFirstLv);
        }
    }

    /**
     * Sets the menu icon and title from the shared expand flag, then expands or collapses every
     * group of the given list. Each part has its own catch, so a missing menu item does not stop
     * the expansion.
     */
    private void ExpandCollapseGroups(MySimpleCursorTreeAdapterCheckBox adap,ExpandableListView secondOrFirstLv)
    {
        try {
            if (expand) {
                mExpandCollapseMenuItem.setIcon(R.drawable.ic_av_return_from_full_screen);
                mExpandCollapseMenuItem.setTitle(R.string.men_TischwechselCollapse);
            } else {

                mExpandCollapseMenuItem.setIcon(R.drawable.ic_av_full_screen);
                mExpandCollapseMenuItem.setTitle(R.string.men_TischwechselExpand);
            }
        }
        catch(Exception e)
        {

        }

        try{
            for (int i = 0; i < adap.getGroupCount(); i++)
            {
                if (expand)
                {
                    secondOrFirstLv.expandGroup(i);

                } else {

                    secondOrFirstLv.collapseGroup(i);
                }
            }
        }
        catch(Exception e)
        {

        }
    }

    /**
     * Checking enables the arrow button at once. Unchecking always clears the select-all checkbox
     * but disables the button only when getChildsCheckedSummary reports no checked product, so one
     * remaining checked product keeps it enabled.
     */
    private void handleButton(MySimpleCursorTreeAdapterCheckBox adap,ImageButton BtMootion,boolean isChecked,CheckBox totalCb)
    {
        if(isChecked == true)
        {
            BtMootion.setEnabled(true);

        }
        else
        {
            totalCb.setChecked(false);

            if(adap.getChildsCheckedSummary() == false)
            {
                BtMootion.setEnabled(false);
            }
        }
    }

    /**
     * Beim Klicken auf ein Child Element, wird beim einrasten der Fokus veraendert...
     * Darum wird manuell eine Clickevent ausgeloesst und danach auf checked gesetzt.
     * @param view .. jeweilges Listenelement der Childs
     */
    private void childClickToggle(View view)
    {
        CheckBox cb = (CheckBox)view.findViewById(R.id.Tischwechsel_ChildCheckbox);

        // performClick toggles the checkbox and runs its click handling, so a row click is handled
        // the same way as a direct tap on the box.
        if(cb != null) {
            cb.performClick();
        }
    }


    /**
     * Decides for each bound order whether it can be moved. If columns 3 and 7 are both 0 it is
     * selectable, unless column 5 marks it paid, which hides the checkbox and gives the row the
     * end colour. Otherwise a grey overlay is shown. The result goes into the inactive map that
     * the group listener and totalCheckBoxClick consult.
     */
    private void groupBindInactive(Cursor bestellung_cursor,SparseBooleanArray mInactiveGroup,View view,int groupPosition,int UndoButtonId,int SelectAllId)
    {
        RelativeLayout layoutTransperencyGrau = (RelativeLayout) view.findViewById(R.id.Tischwechsel_TransparencyLayout);
        int imUmsorgungAktiv = bestellung_cursor.getInt(3);
        int users_kassieren = bestellung_cursor.getInt(7);
        int hatBezahlt = bestellung_cursor.getInt(5);

        if (imUmsorgungAktiv == 0 && users_kassieren == 0) {
            mInactiveGroup.delete(groupPosition);


            if (layoutTransperencyGrau != null)
                layoutTransperencyGrau.setVisibility(View.INVISIBLE);

            RelativeLayout layoutSlideItems;
            layoutSlideItems = (RelativeLayout) view.findViewById(R.id.Tischwechsel_Lay);
            CheckBox chbox = (CheckBox)view.findViewById(R.id.Tischwechsel_Checkbox);
            if (hatBezahlt == 0) {
                layoutSlideItems.setBackgroundResource(R.color.liste_child_grau);
                chbox.setVisibility(View.VISIBLE);
            } else {
                layoutSlideItems.setBackgroundResource(R.color.tischwechsel_animation_end);
                chbox.setVisibility(View.INVISIBLE);
                // A paid order counts as inactive even though no overlay is shown.
                mInactiveGroup.put(groupPosition, true);
            }
        } else {
            mInactiveGroup.put(groupPosition,true);

            if (layoutTransperencyGrau != null)
                layoutTransperencyGrau.setVisibility(View.VISIBLE);
        }

        // Runs once per view lifetime: the first bound group becomes the tutorial anchor together
        // with the views found by UndoButtonId and SelectAllId in the activity and the submit
        // button.
        if (view != null) {
            if(scGroupView == null) {
                View ArrowIcon = mActivity.findViewById(UndoButtonId);
                View SelectAllCB = mActivity.findViewById(SelectAllId);
                scGroupView = view;

                TapTutorial.showTutorialTableChange(getActivity(),scGroupView,ArrowIcon,SelectAllCB,mAbschickenBt);
            }
        }
    }

    /**
     * Greys out a product whose column 4 is nonzero, clears its check and disables its checkbox,
     * so it cannot be moved. For an active product the checkbox is hidden when the order's column
     * 5 is above 0 and shown otherwise. Rows without the overlay layout are left as they are.
     */
    private void childBindInactive(MySimpleCursorTreeAdapterCheckBox adap,View view,int groupPosition,Cursor bestellung_produkt_cursor,int childPosition)
    {
        RelativeLayout layoutTransperencyGrau = (RelativeLayout) view.findViewById(R.id.Tischwechsel_ChildTransparencyLayout);

        if (null != layoutTransperencyGrau) {
            CheckBox chb = (CheckBox) view.findViewById(R.id.Tischwechsel_ChildCheckbox);
            // Re-enabled first because list row views may be reused; an inactive product disables
            // it again below.
            chb.setEnabled(true);
            int childIsActive = bestellung_produkt_cursor.getInt(4);

            if (childIsActive == 0) {
                layoutTransperencyGrau.setVisibility(View.INVISIBLE);
                Cursor gruppe = adap.getGroup(groupPosition);
                int groupIsActive = gruppe.getInt(5);
                RelativeLayout childLayout;
                childLayout = (RelativeLayout) view.findViewById(R.id.Tischwechsel_ChildLay);

                if (groupIsActive > 0) {
                    childLayout.setBackgroundResource(R.color.tischwechsel_animation_end_child);
                    chb.setVisibility(View.INVISIBLE);
                }
                else {
                    childLayout.setBackgroundResource(android.R.color.background_light);
                    chb.setVisibility(View.VISIBLE);
                }
            } else {
                layoutTransperencyGrau.setVisibility(View.VISIBLE);
            }

            if(childIsActive > 0) {
                layoutTransperencyGrau.setVisibility(View.VISIBLE);
                // Clearing the check here keeps a product that was checked before it became
                // inactive from being moved.
                adap.putChildCheckStatus(chb, groupPosition, childPosition, 0);
                chb.setEnabled(false);
            }
        }
    }

    /**
     * Updates the group's inactive flag from columns 3 and 7 of the group cursor, without the paid
     * check of groupBindInactive, then queries the products of the order id in column 0. The null
     * check covers calls made after onDestroyView has nulled the maps.
     */
    private Cursor getChildrenCursorEx(Cursor groupCursor,SparseBooleanArray mInactiveChild,int groupPosition)
    {
        int imUmsorgungAktiv = groupCursor.getInt(3);
        int users_kassieren = groupCursor.getInt(7);

        if(mInactiveChild != null)
        {
            if (imUmsorgungAktiv == 0 && users_kassieren == 0) {
                mInactiveChild.delete(groupPosition);
            }
            else
            {
                mInactiveChild.put(groupPosition,true);
            }
        }

        return DB.getBestellungenTmpProdukte(groupCursor.getLong(0));
    }

    /**
     * Verschieben der Bestellungen und Produkte auf Datenbankbasis und auf Cursor-Basis.
     * @param adap .. jeweilige Verknuepfung der Liste (first/second)
     * @param mZielSecond .. Ziel-ID des Tisches (first/second)
     * @param mZielSplistSecond .. Ziel-Split (first/second)
     */
    private void transferOrder(MySimpleCursorTreeAdapterCheckBox adap,long mZielSecond,int mZielSplistSecond)
    {
        // Checks:
        // ganze Bestellung (Group) gecheckt: Bestellung auf den Zieltisch verschieben
        //                                    und in der History die Bestellung mit ihrem bisherigen Split merken
        // nur einzelne Childs gecheckt: beim ersten gecheckten Child:
        //										   -erstelle eine neue Bestellung auf dem Zieltisch
        //										   -dann verschiebe die gecheckten Childs in diese Bestellung
        //										   -merke in der History die Child IDs und die bisherige Bestellung

        mNeueBestellId = -1;
        // Tracks whether any database move succeeded; only then is a history entry written and a
        // change notified.
        boolean mCursorBearbeitet = false;
        // History Umsetzen
        ArrayList<HistorySubElement> history_items = new ArrayList<>();
        // Source order id of the product that triggered the new order; it stays -1 until then and
        // blocks the move condition below.
        long lokaleBestellID = -1;

        // Loop Groups
        int checkStatusChild = 0;
        // childGecheckt is never reset between groups, so one transfer creates at most one new
        // order. Checked products of later, partly checked groups also go into that order and are
        // recorded with their own source order id.
        boolean childGecheckt = false;
        // Example: group 0 fully checked, with products 2 and 3 of group 1 checked, gives one
        // order element for group 0, then one new order and two product elements.
        for (int i = 0; i < adap.getGroupCount(); i++) {

            int checkStatus = adap.getGroupCheckStatus(i);

            // A checked group moves as a whole order with its products; its product checks are not
            // looked at.
            if (checkStatus != 0) {
                long mDatenbankBestellID = adap.getGroupId(i);
                Cursor tmpBestellung = adap.getCursor();
                // The order's current split is kept in the history element so Undo can put the
                // order back on it.
                int mBestellSplit = tmpBestellung.getInt(8);

                boolean erfolg = DB.transferBestellungTmp(mDatenbankBestellID, mZielSecond, mZielSplistSecond);

                if (erfolg) {
                    // Element layout for a whole order is id, old split, -1, -1; Undo recognises
                    // it by the third value being -1.
                    history_items.add(new HistorySubElement(mDatenbankBestellID, mBestellSplit, -1, -1));
                    mCursorBearbeitet = true;
                }

            } else {

                // Loop Childs
                // Wenn eine Bestellung nur teilweise gecheckt ist wird eine neue Bestellung angelegt und die ausgesuchten
                // Produkte in diese verschoben
                for (int u = 0; u < adap.getChildrenCount(i); u++) {

                    checkStatusChild = adap.getChildCheckStatus(i, u);

                    // Child muss gecheckt sein UND Die Bestellung darf noch nicht erstellt sein
                    if (!childGecheckt && checkStatusChild != 0) {

                        // Created new empty order on new table, set marker so that no new empty order will created over and over again.
                        int mBestOutNow = adap.getGroup(i).getInt(6);
                        long mBestellung_id = adap.getGroupId(i);
                        // The new order is created on the target table and split, with the source
                        // order id and column 6 of its group passed along.
                        mNeueBestellId = DB.neueBestellungTmp(mZielSecond, mZielSplistSecond, mBestellung_id, mBestOutNow);
                        lokaleBestellID = adap.getChild(i,u).getLong(3);
                        ToastCompat.makeText(mActivity, getResources().getString(R.string.txt_Toast_Tischauswahl_Tischwechsel_neue_Bestellung), Toast.LENGTH_SHORT).show();
                    }

                    // sofern die neue Bestellung angelegt wurde und ein Child dieser enstpricht, verschieben
                    if (checkStatusChild != 0 && mNeueBestellId != -1 && lokaleBestellID != -1) {

                        long mDatenbankChildID = adap.getChildId(i,u);
                        lokaleBestellID = adap.getChild(i,u).getLong(3);

                        boolean erfolg = DB.transferProduktBestellungTmp(mDatenbankChildID, mNeueBestellId);

                        if (erfolg) {
                            // Element layout for a product is product id, 0, new order id, source
                            // order id; Undo moves the product back to the source order and
                            // deletes the new order.
                            history_items.add(new HistorySubElement(mDatenbankChildID, 0, mNeueBestellId, lokaleBestellID));
                            mCursorBearbeitet = true;
                        }
                    }

                    childGecheckt |= checkStatusChild != 0;
                }
            }
        }

        // History Update ist hier Drin, sollen sich jeweils die taetigkeiten geholt werden -> consumeHistorySubElement()

        if (mCursorBearbeitet) {
            // One history entry per transfer holds all its elements; the notification goes to
            // CONTENT_URI_LOKAL, the URI both loaders are built with.
            history.NewHistory(history_items, 0, mZielSecond, -1);
            mActivity.getApplicationContext().getContentResolver().notifyChange(Datenbankzugriff.CONTENT_URI_LOKAL, null);
            // Checks are cleared after every transfer, successful or not, so the next selection
            // starts empty.
            clearAllCheckboxes();
        } else {
            history_items.clear();
            clearAllCheckboxes();
            // Without a change notification the lists are redrawn here so the cleared checks
            // disappear.
            firstAdapter.notifyDataSetChanged(false);
            secondAdapter.notifyDataSetChanged(false);
        }
    }

    /**
     * Resets the selection of both lists: both adapters' group and product maps, both arrow
     * buttons and both select-all boxes. It does not redraw the lists itself.
     */
    private void clearAllCheckboxes()
    {
        firstAdapter.mCheckedGroups.clear();
        firstAdapter.mCheckedChilds.clear();
        secondAdapter.mCheckedGroups.clear();
        secondAdapter.mCheckedChilds.clear();
        secondToFirstBt.setEnabled(false);
        firstToSecondBt.setEnabled(false);
        firstToSecondCb.setChecked(false);
        secondToFirstCb.setChecked(false);
    }

    /**
     * Bestellung und Produkte an die Stelle verschieben wo sie hingehören.
     */
    private void sendChanges()
    {
        // Only a logged-in user with an id above 0 can commit; verschiebeBestellungen gets that
        // id, and closeActivity then clears the local history.
        final long current_usr_id = Authentication.getInstance(getActivity()).getUserId();

        if(current_usr_id <= 0)
        {
            ToastCompat.makeText(getActivity(),getResources().getString(R.string.txt_Toast_No_User),Toast.LENGTH_SHORT).show();
        }
        else
        {
            DB.verschiebeBestellungen(current_usr_id);
            closeActivity();
        }
    }

    /**
     * Wiederherstellen der Bestellung und Produkte auch OHNE LOADER, da History-Update
     * da ist und nicht Datum (Cursor) an sich.
     */
    private void Undo() {

        // Reverses one history entry: consumeHistorySubElement supplies its elements, whole orders
        // go back to the other table with their saved split, and moved products go back to their
        // source order. Any exception is swallowed, which leaves the lists as they are.
        try {
            long ui_id_first = -1;
            boolean mCursorBearbeitet = false;

            ArrayList<History.HistoryElement> tmpHistory = new ArrayList<>();

            tmpHistory = history.getHistory();

            // Orders go back to the table opposite the one in metaInfo2 of the first getHistory
            // element: zielSecond when that value equals zielFirst, else zielFirst.
            if (tmpHistory.get(0).metaInfo2 == zielFirst)
                ui_id_first = zielSecond;
            else
                ui_id_first = zielFirst;


            ArrayList<HistorySubElement> history_subitems = history.consumeHistorySubElement();
            long rueckgaengig_bestellungIDToDelete = -1;

            // Check History_SubItems
            if (history_subitems != null) {
                boolean erfolg = false;

                // Loop through History and move to position again
                for (int i = 0; i < history_subitems.size(); i++) {

                    HistorySubElement item = history_subitems.get(i);

                    // metaInfo1 is -1 only for whole-order elements, as transferOrder writes them.
                    if (item.metaInfo1 == -1) {

                        erfolg = false;
                        erfolg = DB.transferBestellungTmp(item.id, ui_id_first, item.metaInfo);
                        mCursorBearbeitet |= erfolg;
                    } else {
                        // kopiere Produkte zurueck und vermerke dass die Bestellung geloescht werden muss.
                        erfolg = false;

                        erfolg = DB.transferProduktBestellungTmp(item.id, item.metaInfo2);

                        mCursorBearbeitet |= erfolg;
                        // All product elements of one transfer share the single new order
                        // transferOrder creates, so keeping the last id is enough to delete it
                        // below.
                        rueckgaengig_bestellungIDToDelete = item.metaInfo1;
                    }
                }
            }

            if (rueckgaengig_bestellungIDToDelete != -1) {
                // delete empty Bestellung
                boolean erfolg = false;
                erfolg = DB.deleteBestellungTmp(rueckgaengig_bestellungIDToDelete);
                mCursorBearbeitet |= erfolg;
            }

            if (mCursorBearbeitet) {
                // The notification is sent only when at least one step succeeded.
                mActivity.getApplicationContext().getContentResolver().notifyChange(Datenbankzugriff.CONTENT_URI_LOKAL, null);
            }
        }
        catch(Exception e)
        {

        }
    }

    private void closeActivity()
    {
        // Clearing the history and HistorySave together keeps onSaveInstanceState from writing the
        // moves of a closed screen.
        if (history != null) {
            history.clearHistory();
            HistorySave = false;
        }

        mActivity.finish();
    }

    private void UndoUpdateStatus()
    {
        // Called after menu creation and after each load, since either may happen first; a null
        // history leaves both controls enabled.
        if(mAbschickenBt != null && UndoItem != null)
        {
            if (history != null && history.HistorySize() == 0) {
                mAbschickenBt.setEnabled(false);
                UndoItem.setEnabled(false);
            }
            else {
                mAbschickenBt.setEnabled(true);
                UndoItem.setEnabled(true);
            }
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuinflater) {

        menuinflater.inflate(R.menu.tischwechselmenue, menu);

        // Force the Icons visible in Menu!
        if (menu instanceof MenuBuilder) {
            MenuBuilder m = (MenuBuilder) menu;
            m.setOptionalIconsVisible(true);
        }

        FileLogger.d(TAG, "onCreateOptionsMenu");

        // Kept in fields for UndoUpdateStatus and ExpandCollapseGroups.
        UndoItem = menu.findItem(R.id.opt_TischwechselUndo);
        mExpandCollapseMenuItem = menu.findItem(R.id.opt_TischwechselExpandCollapse);

        UndoUpdateStatus();

    }

    /**
     * Leere Standardimplementierung.
     */
    public void setMenuItems()
    {

    }

    /**
     * Menuitem auswahl.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        // Handle presses on the action bar items
        switch (item.getItemId()) {

            case R.id.opt_TischwechselExpandCollapse:
                // Flips the shared flag and applies it to both lists; unlike the other cases it
                // goes on to setMenuItems and super.
                expand = expand == false ? true : false;

                ExpandCollapseGroups(firstAdapter,firstLv);
                ExpandCollapseGroups(secondAdapter, secondLv);

                break;

            case R.id.opt_TischwechselUndo:

                // Each menu click reverses one history entry without asking.
                if(history != null)
                {
                    if(history.HistorySize() != 0)
                    {
                        Undo();
                    }
                }
                return true;

            case android.R.id.home:

                // Up with recorded moves asks whether to commit (sendChanges) or discard
                // (closeActivity); without moves it simply closes.
                if (history != null && history.HistorySize() != 0) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(mActivity, R.style.MyAlertDialogTheme);
                    alert.setTitle(R.string.txt_Tischwechsel_verwerfen);
                    alert.setPositiveButton(R.string.txt_Tischwechsel_antwort_abschicken, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sendChanges();
                        }
                    });

                    alert.setNegativeButton(R.string.txt_Tischwechsel_antwort_verwerfen, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            closeActivity();
                        }
                    });

                    alert.create().show();
                    return true;
                }
                closeActivity();
                return true;

            case R.id.opt_TischwechselVerwerfen:

                closeActivity();
                return true;

            case R.id.opt_TischwechselEinstellungen:

                Intent einstellungen_view = new Intent(mActivity, KellnerEinstellungen.class);
                startActivityForResult(einstellungen_view, 1);
                return true;

            default:
                // no options
        }

        setMenuItems();

        return super.onOptionsItemSelected(item);
    }

    /**
     * Both loaders query the temporary orders of their table id from the bundle, using the split
     * and split max fields as they are when loadCursor runs. An unknown id, or an exception while
     * building the loader, returns null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, final Bundle args) {

        Loader<Cursor> cl = null;
        try {
            FileLogger.d(TAG, "onCreateLoader: " + String.valueOf(id));

            switch(id)
            {

                case LOADER_FIRST_TISCH_ID:

                    cl = new SimpleCursorLoader(mActivity, Datenbankzugriff.CONTENT_URI_LOKAL) {
                        @Override
                        public Cursor loadCursor() {
                            Cursor returnCursor = null;
                            long ui_id = args.getLong("tischwechsel_first_id");

                            returnCursor = DB.getBestellungenTmp(ui_id,zielSplitFirst,zielSplitFirstMax);

                            return returnCursor;
                        }
                    };
                    break;

                case LOADER_SECOND_TISCH_ID:

                    cl = new SimpleCursorLoader(mActivity, Datenbankzugriff.CONTENT_URI_LOKAL) {
                        @Override
                        public Cursor loadCursor() {
                            Cursor returnCursor = null;
                            long ui_id = args.getLong("tischwechsel_second_id");
                            returnCursor = DB.getBestellungenTmp(ui_id,zielSplitSecond,zielSplitSecondMax);

                            return returnCursor;
                        }
                    };
                    break;
            }

        }
        catch(Exception e)
        {
            FileLogger.e(TAG, e);
        }

        return cl;
    }

    /**
     * Swaps in the new group cursor of the matching list and refreshes the undo and submit states,
     * which depend on the history that transfers and Undo change.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        try {
            final int loaderID = loader.getId();

            FileLogger.d(TAG, "onLoadFinished: " + String.valueOf(loaderID));

            switch (loaderID) {
                case LOADER_FIRST_TISCH_ID:
                    firstAdapter.changeCursor(data);
                    UndoUpdateStatus();
                    break;

                case LOADER_SECOND_TISCH_ID:
                    secondAdapter.changeCursor(data);
                    UndoUpdateStatus();
                    break;
            }
        }
        catch(Exception e)
        {
            FileLogger.e(TAG,e);
        }
    }

    /**
     * Takes the cursor out of the matching adapter so it no longer uses data the loader is letting
     * go.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        try {
            final int loaderID = loader.getId();
            FileLogger.d(TAG, "onLoadFinished: " + String.valueOf(loaderID));

            switch (loaderID) {
                case LOADER_FIRST_TISCH_ID:
                    firstAdapter.changeCursor(null);
                    break;

                case LOADER_SECOND_TISCH_ID:
                    secondAdapter.changeCursor(null);
                    break;
            }
        }
        catch(Exception e)
        {
            FileLogger.e(TAG, e);
        }
    }

    /**
     * Closes without asking and without committing, clearing the history as the discard paths do.
     */
    public void exitImmediatly()
    {
        closeActivity();
    }
}
