/*
 * Lists past Rechnungen and Bons in two expandable lists and runs actions on the checked entries:
 * reprinting copies, moving open Bon products onto new Rechnungen, booking a Gutschrift through
 * the payment dialog, and refunding then reopening a table. Rows come from loaders whose queries
 * read shared fields when they run: mOldDB for an archive picked in the spinner, or mFilter with
 * mSearchDBs for a text search over the archive files, and both adapters resolve child products
 * from the same sources. A menu item opens a dialog, onDlgConfirm dispatches on the dialog tag and
 * mode, and the action methods re-add products through Datenbankzugriff, build a History, finish a
 * transaction and then clear the checked groups. The checked groups of the two lists are kept
 * exclusive and survive recreation as serialized Hashtables. When a reopen first needs an external
 * payment closed, reOpenTable only starts that step and the close_payment broadcast later calls
 * _reOpenTable.
 */
package com.velralor.pos.gui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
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

import com.velralor.advancedasyncTtask.async.AdvancedAsyncTask;
import com.velralor.ipc_intern.LocalMessenger;
import com.velralor.loggerlib.FileLogger;
import com.velralor.pos.R;
import com.velralor.pos.application.orderup;
import com.velralor.pos.authentication.Authentication;
import com.velralor.pos.common.CDBNameInfo;
import com.velralor.pos.common.CDebitorBezahlart;
import com.velralor.pos.common.CGutscheinInfo;
import com.velralor.pos.common.CRefund;
import com.velralor.pos.common.CSearchDBFiles;
import com.velralor.pos.common.ConfigFile;
import com.velralor.pos.common.History;
import com.velralor.pos.common.HistorySubElement;
import com.velralor.pos.common.KeyboardHelper;
import com.velralor.pos.common.SQLiteDatabaseInfo;
import com.velralor.pos.common.VariantHelper;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.db.SimpleCursorLoader;
import com.velralor.pos.dialogs.BezahlartDialog;
import com.velralor.pos.dialogs.BezahlenDialog;
import com.velralor.pos.dialogs.OnDlgCancelListener;
import com.velralor.pos.dialogs.OnDlgConfirmListener;
import com.velralor.pos.dialogs.PrintDialog;
import com.velralor.pos.einstellungen.KellnerEinstellungen;
import com.velralor.pos.guihelper.MyFragmentActivity;
import com.velralor.pos.guihelper.MySimpleCursorTreeAdapterCheckBox;
import com.velralor.pos.guihelper.onChildBindlistener;
import com.velralor.pos.guihelper.onGroupBindlistener;
import com.velralor.pos.guihelper.onGroupCheckBoxClicklistener;
import com.velralor.pos.ipc.ClosePaymentData;
import com.velralor.pos.ipc.ClosePaymentDlgData;
import com.velralor.pos.ipc.POSService;
import com.velralor.pos.taptargettutorials.TapTutorial;
import com.velralor.shareddb.printer.PrintData;
import com.velralor.shareddb.support.ServiceSupporter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import me.drakeet.support.toast.ToastCompat;

/**
 * Acts as its own loader callbacks for both lists (ctx is what the loader manager receives), as
 * query listener of the action-bar search view, and as listener for the close_payment broadcast
 * that onAttach registers and onDetach removes.
 */
public class RechnungenFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<Cursor>, SearchView.OnQueryTextListener,
        SearchView.OnCloseListener, LocalMessenger.OnReceiveBroadcastListener {

    public static final String TAG = "RechnungenFragment";

    /**
     * Loader ids on the activity's loader manager. changeDB destroys and re-inits them,
     * RefreshFilterTask restarts them, and onCreateLoader and onLoadFinished switch on them to
     * pick getRechnungen or getBons and the matching adapter. Every start of the Bons loader in
     * this class is guarded by mBonsEnabled.
     */
    private static final int LOADER_RECHNUNGEN_ID = 700;
    private static final int LOADER_BONS_ID = 701;

    /**
     * Boolean extra of the hosting activity's intent, read in onCreate into mMeineBestellungen and
     * passed to every getRechnungen and getBons query; when the intent carries no extras the field
     * keeps its default false.
     */
    public static final String MEINE_BESTELLUNGEN_EXTRA = "rechnungen_meine_bestellungen";

    /**
     * Values sent to PrintDialog.setMode through print(); onDlgConfirm reads the chosen mode back
     * from "printer_mode_arg" and switches on these three. The menu handler calls print with the
     * literals 0, 1 and 2, so those calls and these constants have to stay in step.
     */
    private static final int MODE_COPY       = 0;
    private static final int MODE_BON_TO_RECHNUNG      = 1;
    private static final int MODE_GUTSCHRIFT = 2;

    /**
     * Spinner index of the shown database: 0 is the current database, any n above 0 means archive
     * mData.get(n - 1), so index 2 opens the second archive delivered by SearchDBTask. It is saved
     * under "STATE_SELECTED_NAVIGATION_ITEM" and read by changeDB.
     */
    private int mSelection = 0;
    private boolean mExpand;
    private Spinner mRechnungenSpinner;
    private ArrayAdapter<String> mDBAdapter;
    /**
     * Archive descriptions delivered by SearchDBTask; their order fixes the spinner entries that
     * setData appends after index 0, which is why changeDB subtracts one from the spinner index.
     */
    private ArrayList<CDBNameInfo> mData;
    /**
     * Archives opened for a text search, keyed by each archive's DBDate in milliseconds, the same
     * key the group rows carry in column 8 (Rechnungen) or column 11 (Bons). RefreshFilterTask
     * builds it on the first non-null filter, reuses it while a filter stays set, and closes and
     * nulls it when the filter is cleared; onDestroyView closes it too. While it is non-null the
     * menu refuses Gutschrift and reopening.
     */
    private LongSparseArray<SQLiteDatabaseInfo> mSearchDBs;
    /**
     * Read-only archive opened by changeDB; null while the current database is shown. Loaders,
     * child cursors, copies and printBonToRechnung read it, so it must be set before the loaders
     * restart. mOldDBPath and mOldDBDate are set and cleared together with it.
     */
    private SQLiteDatabase mOldDB = null;
    private String mOldDBPath = null;
    private Date mOldDBDate;
    /**
     * 0 when the user holds "u_per_zwischenstand", otherwise the "restrictArchiveCnt" config
     * value, handed to both queries. Any value above 0 leaves the spinner unwired and hides the
     * search item, so only the current database can be shown, e.g. without that right and a config
     * value of 30 the queries receive 30.
     */
    private int mRestrictCnt;
    private boolean mMeineBestellungen;
    private Datenbankzugriff DB;
    private boolean mSmallScreenSize;
    /**
     * First group view bound since the view was created; the archive tutorial is anchored to it
     * once, and onDestroyView resets it so a new view shows the tutorial again.
     */
    private View scGroupView = null;

    /**
     * One print dialog per view, created in onCreateView and reconfigured by print() before every
     * show, so settings from an earlier action must be set again each time.
     */
    private PrintDialog mPrintDlgFragment;
    private boolean mRetail = false;
    private boolean mBonsEnabled = false;
    /**
     * Reference to this fragment for places where this would mean an anonymous class, mainly as
     * LoaderCallbacks for initLoader and restartLoader, and for resources in testCashbook.
     */
    private RechnungenFragment ctx;
    private boolean mServer;
    private int mRefundColor;
    private int mNormalColor;
    private MenuItem mSearchItem;
    private boolean mSearchEnabled;
    private SearchView mSearchView;
    private ExpandableListView mExpRechnungenLv;
    private RelativeLayout mEmptyRechnungenLay;
    private ProgressBar mEmptyRechnungenProgress;
    private TextView mEmptyRechnungenTv;
    private MenuItem mExpandCollapseItem;
    private String mFilter;
    private ExpandableListView mExpBonsLv;
    private RelativeLayout mEmptyBonsLay;
    private ProgressBar mEmptyBonsProgress;
    private TextView mEmptyBonsTv;
    private MyFragmentActivity mActivity;


    /**
     * Static, so the archive scan outlives a recreated fragment: onCreateOptionsMenu starts a new
     * task only while this is null, otherwise it rebinds the existing task with setFragment. A
     * spinner selection and the back key set it to null, which makes the next menu creation scan
     * again.
     */
    private static SearchDBTask mTask;
    private MySimpleCursorTreeAdapterCheckBox mRechungenAdapter;
    private MySimpleCursorTreeAdapterCheckBox mBonsAdapter;

    /**
     * Group columns of the Rechnungen adapter. The From array names 10 cursor columns, while To,
     * groupType and rechnungenSearch have 11 entries, the last one for the checkbox view; the
     * retail variants drop "ziel" and its view, leaving 9 and 10. Entries are matched by position,
     * so a column added or removed has to change at the same index in the From, To, type, prefix
     * and search arrays of that variant. The prefixes put "T: " before the tip and "W: " before
     * the change value.
     */
    private static final String[] rechnungenGroupFrom = {"_id","ziel","r_zeit","preis","debName","debStatus","bezahlart","tip","change","info"};
    private static final String[] rechnungenRetailGroupFrom = {"_id","r_zeit","preis","debName","debStatus","bezahlart","tip","change","info"};
    private static final int[] rechnungenGroupTo = {R.id.Rechnungen_Nummer,R.id.Rechnungen_Ziel,R.id.Rechnungen_Zeit,R.id.Rechnungen_Preis,R.id.Rechnungen_Debitor_Name,R.id.Rechnungen_Debitor_Status,R.id.Rechnungen_Bezahlart,R.id.Rechnungen_Tip,R.id.Rechnungen_Change,R.id.Rechnungen_Info,R.id.Rechnungen_Checkbox};
    private static final int[] rechnungenRetailGroupTo = {R.id.Rechnungen_Nummer,R.id.Rechnungen_Zeit,R.id.Rechnungen_Preis,R.id.Rechnungen_Debitor_Name,R.id.Rechnungen_Debitor_Status,R.id.Rechnungen_Bezahlart,R.id.Rechnungen_Tip,R.id.Rechnungen_Change,R.id.Rechnungen_Info,R.id.Rechnungen_Checkbox};
    private static final int[] groupType = {0,0,2,1,0,0,0,1,1,0,0};
    private static final int[] groupRetailType = {0,2,1,0,0,0,1,1,0,0};
    private static final String[] rechnungenGroupPrefix = {null, null, null, null, null, null, null, "T: ", "W: ", null};
    private static final String[] rechnungenRetailGroupPrefix = {null, null, null, null, null, null, "T: ", "W: ", null};
    private static final int[][] rechnungenIcons = {{-1,R.drawable.coin_icon_checked_klein,R.drawable.coin_icon_checked_klein}};
    /**
     * Child rows of a Rechnung show Anzahl, Produkt and Preis, taken from the cursor returned by
     * getChildrenCursor of the Rechnungen adapter.
     */
    private static final String[] rechnungenChildFrom = {"Anzahl","Produkt","Preis"};
    private static final int[] rechnungenChildTo = {R.id.Rechnungen_ChildSpalteProdukteAnz,R.id.Rechnungen_ChildSpalteProdukte,R.id.Rechnungen_ChildSpaltePreis};
    private static final int[] rechnungenChildType = {0,0,1};
    private static final boolean[] rechnungenSearch = {true,true,false,false,true,false,true,false,false,true,false};
    private static final boolean[] rechnungenRetailSearch = {true,false,false,true,false,true,false,false,true,false};

    /**
     * Same layout and positional rule as the Rechnungen arrays, bound to the Bons views and to the
     * "b_zeit" column instead of "r_zeit".
     */
    private static final String[] bonsGroupFrom = {"_id","ziel","b_zeit","preis","debName","debStatus","bezahlart","tip","change","info"};
    private static final String[] bonsRetailGroupFrom = {"_id","b_zeit","preis","debName","debStatus","bezahlart","tip","change","info"};
    private static final int[] bonsGroupTo = {R.id.Bons_Nummer,R.id.Bons_Ziel,R.id.Bons_Zeit,R.id.Bons_Preis,R.id.Bons_Debitor_Name,R.id.Bons_Debitor_Status,R.id.Bons_Bezahlart,R.id.Bons_Tip,R.id.Bons_Change,R.id.Bons_Info,R.id.Bons_Checkbox};
    private static final int[] bonsRetailGroupTo = {R.id.Bons_Nummer,R.id.Bons_Zeit,R.id.Bons_Preis,R.id.Bons_Debitor_Name,R.id.Bons_Debitor_Status,R.id.Bons_Bezahlart,R.id.Bons_Tip,R.id.Bons_Change,R.id.Bons_Info,R.id.Bons_Checkbox};
    private static final int[] bonsType = {0,0,2,1,0,0,0,1,1,0,0};
    private static final int[] bonsRetailType = {0,2,1,0,0,0,1,1,0,0};
    private static final String[] bonsGroupPrefix = {null, null, null, null, null, null, null, "T: ", "W: ", null};
    private static final String[] bonsRetailGroupPrefix = {null, null, null, null, null, null, "T: ", "W: ", null};
    private static final int[][] bonsIcons = {{-1,R.drawable.coin_unpaid_icon_klein,R.drawable.coin_icon_checked_klein,R.drawable.ic_action_einnahme,R.drawable.ic_action_ausgabe}};
    /**
     * Child rows of a Bon; besides these three columns, onChildBind reads column 3 of the same
     * cursor to mark products already settled on a Rechnung.
     */
    private static final String[] bonsChildFrom = {"Produkt","RechnungsNr","Preis"};
    private static final int[] bonsChildTo = {R.id.Bons_ChildSpalteProdukte,R.id.Bons_ChildSpalteRechnungsNr,R.id.Bons_ChildSpaltePreis};
    private static final int[] bonsChildType = {0,0,1};
    private static final boolean[] bonsSearch = {true,true,false,false,true,false,true,false,false,true,false};
    private static final boolean[] bonsRetailSearch = {true,false,false,true,false,true,false,false,true,false};

    /**
     * Collapses an expanded search field before the fragment pauses, so it does not come back
     * open.
     */
    @Override
    public void onPause() {
        if (mSearchView != null && !mSearchView.isIconified()) {
            mSearchView.setIconified(true);
        }
        super.onPause();
    }

    /**
     * Runs before onCreateView and caches the hosting activity, which has to be a
     * MyFragmentActivity or the cast throws. The extra is read here once for the lifetime of this
     * instance.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FileLogger.d(TAG,"onCreate", new Object[0]);

        // aktivity initialisieren
        mActivity = (MyFragmentActivity) getActivity();

        Bundle extras = mActivity.getIntent().getExtras();

        if(extras != null) {
            mMeineBestellungen = extras.getBoolean(MEINE_BESTELLUNGEN_EXTRA);
        }

        // Needed for onCreateOptionsMenu to be called at all; that callback sets up the search
        // view and starts or resumes SearchDBTask, which in turn fills the spinner.
        setHasOptionsMenu(true);

        ctx = this;
    }

    /**
     * Builds both adapters and lists, restores checked groups, prepares the print dialog and
     * either wires the archive spinner or loads the current database at once. When the spinner is
     * wired nothing is loaded here; setData, reached from SearchDBTask or onCreateOptionsMenu,
     * starts loading through changeDB.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        FileLogger.d(TAG,"onCreateView", new Object[0]);

        int sizeMask = mActivity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        // SMALL and NORMAL screen-layout sizes both count as small; LARGE or XLARGE give false.
        // The flag is passed unchanged to getRechnungen and getBons.
        mSmallScreenSize = sizeMask == Configuration.SCREENLAYOUT_SIZE_SMALL || sizeMask == Configuration.SCREENLAYOUT_SIZE_NORMAL;   //is a small device.

        // Get the layout inflater
        View v = (View)inflater.inflate(R.layout.rechnungen_fragment, container, false);

        mExpRechnungenLv = v.findViewById(R.id.RechnungenList);

        mExpBonsLv = v.findViewById(R.id.BonsList);

        mEmptyRechnungenLay = v.findViewById(R.id.RechnungenListEmpty);

        mEmptyRechnungenProgress = v.findViewById(R.id.RechnungenListEmptyProgress);
        mEmptyRechnungenTv = v.findViewById(R.id.RechnungenListEmptyTv);

        mEmptyBonsLay = v.findViewById(R.id.BonsListEmpty);
        mEmptyBonsProgress = v.findViewById(R.id.BonsListEmptyProgress);
        mEmptyBonsTv = v.findViewById(R.id.BonsListEmptyTv);


        DB = Datenbankzugriff.getInstance(mActivity.getApplicationContext());

        mServer = ServiceSupporter.getinstance(mActivity.getApplicationContext()).isServer();

        ConfigFile cf = ConfigFile.getInstance(mActivity.getApplicationContext());

        Authentication ac = Authentication.getInstance(mActivity.getApplicationContext());

        // Device type 2 selects the retail layouts and column arrays, which have no "ziel" column,
        // for both adapters.
        if (ac.getGeraeteType() == 2) {
            mRetail = true;
        }

        // Non-short-circuit |, so all three operands are evaluated. Bons are enabled when
        // isRKSVEnabledDB() is false, when "configEnableBon" is set, or when isDebitorOrHotel() is
        // true. Only then are the Bons header shown and the Bons loader started; the Bons adapter
        // and list are built in every case.
        mBonsEnabled = !Datenbankzugriff.isRKSVEnabledDB()
                | (cf.getBooleanValue("configEnableBon") | DB.isDebitorOrHotel());

        if (mBonsEnabled) {
            v.findViewById(R.id.BonsLayTop).setVisibility(View.VISIBLE);
        }

        // A user with "u_per_zwischenstand" gets 0, meaning no restriction; everyone else gets the
        // configured count.
        mRestrictCnt = ac.getAccessBoolean("u_per_zwischenstand") ?
                0 : cf.getIntValue("restrictArchiveCnt");

        // Both price colours are kept because list rows are recycled: a row once drawn in the
        // refund colour has to be reset to the normal colour when it is rebound to another record.
        mRefundColor = getResources().getColor(R.color.produkte_error);
        mNormalColor = getResources().getColor(R.color.textfarbe);


        // Starts with a null cursor; onLoadFinished supplies the group cursor later. The retail
        // flag picks the layout and every column array together, so arrays of the two variants are
        // never mixed.
        mRechungenAdapter = new MySimpleCursorTreeAdapterCheckBox (mActivity,null,mRetail?R.layout.rechnungen_retail_group_items:R.layout.rechnungen_group_items,
                mRetail?rechnungenRetailGroupFrom:rechnungenGroupFrom,mRetail?rechnungenRetailGroupTo:rechnungenGroupTo,mRetail?groupRetailType:groupType,
                R.layout.rechnungen_child_items,rechnungenChildFrom,rechnungenChildTo,rechnungenChildType,
                rechnungenIcons, null,null,mRetail?rechnungenRetailSearch:rechnungenSearch,
                mRetail?rechnungenRetailGroupPrefix:rechnungenGroupPrefix

        ) {
            // Child products come from the same source as their group row. With a search active
            // (mFilter and mSearchDBs set) column 8 holds the source key: 0 means the current
            // database (null handle), any other value is looked up among the open archives, and a
            // key missing there yields no children. Without a search the products come from
            // mOldDB, which is null for the current database. Column 1 is the id passed to
            // getRechnungenProdukte.
            @Override
            protected Cursor getChildrenCursor(int groupPosition, Cursor groupCursor) {
                Cursor c;

                if(RechnungenFragment.this.mFilter != null && RechnungenFragment.this.mSearchDBs != null) {
                    long dbKey = groupCursor.getLong(8);
                    if(dbKey == 0) {
                        c = RechnungenFragment.this.DB.getRechnungenProdukte(groupCursor.getLong(1), null);
                    }
                    else {
                        SQLiteDatabaseInfo searchDBInfo = RechnungenFragment.this.mSearchDBs.get(dbKey);

                        if(searchDBInfo != null) {
                            c = RechnungenFragment.this.DB.getRechnungenProdukte(groupCursor.getLong(1), searchDBInfo.mDb);
                        }
                        else {
                            c = null;
                        }
                    }
                }
                else {
                    c = RechnungenFragment.this.DB.getRechnungenProdukte(groupCursor.getLong(1), RechnungenFragment.this.mOldDB);
                }
                return c;
            }

            // Required by the adapter base; Rechnungen rows have no sub-child lines, so nothing is
            // bound.
            @Override
            public void bindSubChild(long id, long elemID, TextView[] tvs) {

            }
        };

        // Keeps the two selections exclusive: checking any Rechnung clears every checked Bon and
        // redraws the Bons list. Unchecking leaves the other list alone. The Gutschrift branch of
        // onDlgConfirm tests Rechnungen before Bons, so this rule decides which list an action
        // works on.
        mRechungenAdapter.setonGroupCheckBoxClickListener(new onGroupCheckBoxClicklistener() {

            @Override
            public void onGroupCheckBoxClick(CheckBox cb, int groupPosition,
                                             boolean isChecked) {
                // Speichere den Checkbox Status der Gruppe
                mRechungenAdapter.putGroupCheckStatus(cb,groupPosition, isChecked ? 1 : 0);

                //Es wurden nun mehr Rechnungen ausgewählt, dann Bons deselektieren.
                if(isChecked && mBonsAdapter.mCheckedGroups != null && mBonsAdapter.mCheckedGroups.size() > 0) {
                    mBonsAdapter.mCheckedGroups.clear();
                    mBonsAdapter.notifyDataSetChanged();
                }
            }
        });

        // Per group row: price colour from the returned flag in column 11, the archive tutorial
        // once, and the database heading from the source key in column 8.
        mRechungenAdapter.setonGroupBindListener(new onGroupBindlistener() {
            @Override
            public void onGroupBind(Cursor groupCursor, View view,
                                    int groupPosition) {

                //Rechnung storniert?
                boolean isReturn = groupCursor.getInt(11) > 0 ? true : false;

                // Any exception is swallowed, so a layout without a price TextView just keeps its
                // colour.
                try {
                    View x = view.findViewById(R.id.Rechnungen_Preis);

                    if(x != null) {
                        if(isReturn) {
                            ((TextView)x).setTextColor(mRefundColor);
                        }
                        else {
                            ((TextView)x).setTextColor(mNormalColor);
                        }
                    }
                }
                catch(Exception e) {
                }

                if(view != null && scGroupView == null) {
                    scGroupView = view;

                    TapTutorial.showTutorialArchive(getActivity(), scGroupView, mRechnungenSpinner);
                }

                // Column 8 is both the child-cursor source key and the heading key, so rows of one
                // source share a heading.
                showDBName(groupCursor, view, R.id.Rechnungen_DbName, 8);
            }
        });

        // Same setup as the Rechnungen adapter with the Bons layouts and arrays; Bons group rows
        // carry the source key in column 11 and the returned flag in column 14.
        mBonsAdapter = new MySimpleCursorTreeAdapterCheckBox (mActivity,null,mRetail?R.layout.bons_retail_group_items:R.layout.bons_group_items,
                mRetail?bonsRetailGroupFrom:bonsGroupFrom,mRetail?bonsRetailGroupTo:bonsGroupTo, mRetail?bonsRetailType:bonsType,
                R.layout.bons_child_items, bonsChildFrom, bonsChildTo,bonsChildType,
                bonsIcons,null,null,mRetail?bonsRetailSearch:bonsSearch,
                mRetail?bonsRetailGroupPrefix:bonsGroupPrefix
        ) {
            @Override
            protected Cursor getChildrenCursor(int groupPosition, Cursor groupCursor) {
                Cursor c;

                // Resolves the source like the Rechnungen adapter but reads the key from column
                // 11; column 1 is the id passed to getBonsProdukte.
                if(RechnungenFragment.this.mFilter != null && RechnungenFragment.this.mSearchDBs != null) {
                    long dbKey = groupCursor.getLong(11);
                    if(dbKey == 0) {
                        c = RechnungenFragment.this.DB.getBonsProdukte(groupCursor.getLong(1), null);
                    }
                    else {
                        SQLiteDatabaseInfo searchDBInfo = RechnungenFragment.this.mSearchDBs.get(dbKey);

                        if(searchDBInfo != null) {
                            c = RechnungenFragment.this.DB.getBonsProdukte(groupCursor.getLong(1), searchDBInfo.mDb);
                        }
                        else {
                            c = null;
                        }
                    }
                }
                else {
                    c = RechnungenFragment.this.DB.getBonsProdukte(groupCursor.getLong(1), RechnungenFragment.this.mOldDB);
                }
                return c;
            }

            @Override
            public void bindSubChild(long id, long elemID, TextView[] tvs) {

            }
        };

        // Mirror rule: checking a Bon clears all checked Rechnungen, so printBonToRechnung and the
        // Bons branches of the dialogs see Bons only.
        mBonsAdapter.setonGroupCheckBoxClickListener(new onGroupCheckBoxClicklistener() {

            @Override
            public void onGroupCheckBoxClick(CheckBox cb, int groupPosition,
                                             boolean isChecked) {
                // Speichere den Checkbox Status der Gruppe
                mBonsAdapter.putGroupCheckStatus(cb,groupPosition, isChecked ? 1 : 0);

                //Es wurden nun mehr Bons ausgewählt, dann Rechnungen deselektieren.
                if(isChecked && mRechungenAdapter.mCheckedGroups != null && mRechungenAdapter.mCheckedGroups.size() > 0) {
                    mRechungenAdapter.mCheckedGroups.clear();
                    mRechungenAdapter.notifyDataSetChanged();
                }
            }
        });

        // Returned flag from column 14 and heading from column 11, the Bon row positions of the
        // fields used for Rechnungen above.
        mBonsAdapter.setonGroupBindListener(new onGroupBindlistener() {
            @Override
            public void onGroupBind(Cursor groupCursor, View view,
                                    int groupPosition) {

                //Bon storniert?
                boolean isReturn = groupCursor.getInt(14) > 0 ? true : false;

                try {
                    View x = view.findViewById(R.id.Bons_Preis);

                    if(x != null) {
                        if(isReturn) {
                            ((TextView)x).setTextColor(mRefundColor);
                        }
                        else {
                            ((TextView)x).setTextColor(mNormalColor);
                        }
                    }
                }
                catch(Exception e) {
                }

                showDBName(groupCursor, view, R.id.Bons_DbName, 11);
            }
        });

        // Column 3 of the child cursor is the Rechnung number a Bon product was paid on; any value
        // above 0 shows the transparency overlay and the Rechnung text, 0 hides both. Both
        // branches set visibility because rows are recycled. printBonToRechnung uses the same
        // column 3 == 0 test to find products that can still go onto a new Rechnung.
        mBonsAdapter.setonChildBindListener(new onChildBindlistener() {
            @Override
            public void onChildBind(Cursor childCursor, View view,
                                    int groupPosition, int childPosition) {
                RelativeLayout rl = (RelativeLayout)view.findViewById(R.id.Bons_ChildTransparencyLayout);
                TextView rt = (TextView)view.findViewById(R.id.Bons_ChildSpalteRechnungTxt);

                long rechnungNr = childCursor.getLong(3);

                //Produkt vom Bon wurde auf Rechnung bezahlt?
                if(rechnungNr > 0) {
                    //Ja, dann Produkt transparent darstellen
                    rl.setVisibility(View.VISIBLE);
                    rt.setVisibility(View.VISIBLE);
                }
                else {
                    //Nein, dann Produkt wie gewohnt darstellen
                    rl.setVisibility(View.INVISIBLE);
                    rt.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Attaching the adapters before any loader delivers data lets onLoadFinished hand cursors
        // straight to them.
        mExpRechnungenLv.setAdapter(mRechungenAdapter);

        mExpBonsLv.setAdapter(mBonsAdapter);

        // Wieder her stellen des Checkbox Status
        if (savedInstanceState != null) {

            if(savedInstanceState.containsKey("GROUP_RECHNUNGEN_CHECKBOX_STATUS")) {
                try {
                    ObjectInputStream is = new ObjectInputStream(new ByteArrayInputStream(savedInstanceState.getByteArray("GROUP_RECHNUNGEN_CHECKBOX_STATUS")));

                    mRechungenAdapter.mCheckedGroups = (Hashtable) is.readObject();
                }
                catch(Exception e) {
                }
            }

            if(savedInstanceState.containsKey("GROUP_BONS_CHECKBOX_STATUS")) {
                try {
                    ObjectInputStream is = new ObjectInputStream(new ByteArrayInputStream(savedInstanceState.getByteArray("GROUP_BONS_CHECKBOX_STATUS")));

                    mBonsAdapter.mCheckedGroups = (Hashtable) is.readObject();
                }
                catch(Exception e) {
                }
            }

            // The restored spinner index is what changeDB opens when it next runs.
            if(savedInstanceState.containsKey("STATE_SELECTED_NAVIGATION_ITEM")) {
                mSelection = savedInstanceState.getInt("STATE_SELECTED_NAVIGATION_ITEM");
            }
        }

        // Tells PrintDialog whether more than one printer is configured.
        boolean seperatePrinter = Datenbankzugriff.printerCount > 1;

        mPrintDlgFragment = PrintDialog.newInstance(mActivity, seperatePrinter, true);

        mPrintDlgFragment.setOnDlgConfirmListener(mDlgConfirmListener);
        mPrintDlgFragment.setOnDlgCancelListener(mDlgCancelListener);
        // Summary option off by default; print() sets it again on every call.
        mPrintDlgFragment.showZusammenfassung(false);

        // Themed for the dark action bar; setData fills it with the current database at index 0
        // followed by one entry per archive.
        mDBAdapter = new ArrayAdapter<String>(new ContextThemeWrapper(getActivity(), R.style.Theme_MyTheme), android.R.layout.simple_spinner_item, android.R.id.text1);

        mDBAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // The spinner lives in the activity layout, so it is looked up on mActivity and may be
        // null.
        mRechnungenSpinner = mActivity.findViewById(R.id.db_spinner);

        // Archive choice is offered only when the spinner exists and no restriction applies;
        // search is then enabled and the first load waits for setData.
        if(
                mRechnungenSpinner != null
                        && mRestrictCnt == 0
                ) {

            mRechnungenSpinner.setAdapter(mDBAdapter);

            mRechnungenSpinner.setBackgroundResource(R.drawable.spinner_default_dark);

            mRechnungenSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View arg1, final int selected,
                                           long arg3) {
                    // The spinner's first child is the shown item view; its text is set white on
                    // every selection.
                    mRechnungenSpinner.setVisibility(View.VISIBLE);

                    ((TextView)parent.getChildAt(0)).setTextColor(Color.WHITE);

                    // Dropping the static task makes the next onCreateOptionsMenu start a fresh
                    // scan instead of resuming the old one.
                    mTask = null;

                    // Only a real change reloads: the listener firing again with the shown index
                    // does nothing, while a move from 0 to 2 opens archive mData.get(1).
                    if(selected != mSelection) {
                        mSelection = selected;

                        changeDB();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {

                }
            });

            mSearchEnabled = true;

        }
        else {
            // No SearchDBTask will call setData in this case, so the current database is loaded
            // here directly.
            mSelection = 0;

            changeDB();

            mSearchEnabled = false;
        }

        return v;
    }

    /**
     * Switches the data source to mSelection and reloads both lists. For n above 0 it closes any
     * previous archive, opens mData.get(n - 1) read-only and probes it; for 0 it closes and
     * forgets the archive. Any exception, for example mData still null, ends the method without
     * touching the loaders.
     */
    private void changeDB() {
        try {
            if(mSelection != 0) {

                if(mOldDB != null) {
                    mOldDB.close();
                }

                CDBNameInfo dbName = mData.get(mSelection-1);

                // Path is the external storage path, a fixed subfolder, ORDERUP_DB_PATH and the
                // archive's latest file name; mOldDBPath keeps it for copies and
                // printBonToRechnung, mOldDBDate for the queries.
                mOldDB = SQLiteDatabase.openDatabase(mOldDBPath = VariantHelper.getExternalPath(mActivity.getApplicationContext()) + "/micropos/" + orderup.ORDERUP_DB_PATH + "/" + dbName.latestDBFileName,
                        null, SQLiteDatabase.OPEN_READONLY);

                mOldDBDate = dbName.DBDate;

                // Probe: an archive whose rechnungen table lacks r_zeit fails here. The archive is
                // then closed, all three fields cleared, the action-bar selection returned to 0
                // and a toast shown; execution continues below and loads the current database.
                try {
                    mOldDB.rawQuery("SELECT r_zeit FROM rechnungen", null).close();
                }
                catch(Exception e) {
                    mOldDB.close();
                    mOldDB = null;
                    mOldDBPath = null;
                    mOldDBDate = null;

                    mSelection = 0;

                    mActivity.getSupportActionBar().setSelectedNavigationItem(mSelection);

                    ToastCompat.makeText(mActivity,getResources().getString(R.string.txt_Toast_Rechnungen_db_legacy),Toast.LENGTH_SHORT).show();
                }

            }
            else {
                if(mOldDB != null) {
                    mOldDB.close();
                }
                mOldDB = null;
                mOldDBPath = null;
                mOldDBDate = null;
            }

            // destroyLoader before initLoader is required because initLoader alone would keep the
            // existing loader and its cursor; the recreated loader's query then sees the mOldDB
            // just set.
            mActivity.getSupportLoaderManager().destroyLoader(LOADER_RECHNUNGEN_ID);
            mActivity.getSupportLoaderManager().initLoader(LOADER_RECHNUNGEN_ID, null, ctx);

            // The Bons loader is created only when Bons are enabled, so it is only rebuilt then.
            if(mBonsEnabled) {
                mActivity.getSupportLoaderManager().destroyLoader(LOADER_BONS_ID);
                mActivity.getSupportLoaderManager().initLoader(LOADER_BONS_ID, null, ctx);
            }

        } catch (Exception e) {


        }

    }

    /**
     * Stores both checked-group tables as separate serialized byte arrays plus the spinner index;
     * onCreateView reads the same three keys. Each table gets its own ObjectOutputStream so each
     * byte array can be deserialized on its own.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        try {


            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            ObjectOutput out = new ObjectOutputStream(baos);

            out.writeObject(mRechungenAdapter.mCheckedGroups);

            out.flush();

            out.close();

            savedInstanceState.putByteArray("GROUP_RECHNUNGEN_CHECKBOX_STATUS", baos.toByteArray());

            baos = new ByteArrayOutputStream();

            out = new ObjectOutputStream(baos);

            out.writeObject(mBonsAdapter.mCheckedGroups);

            out.flush();

            out.close();

            savedInstanceState.putByteArray("GROUP_BONS_CHECKBOX_STATUS", baos.toByteArray());

            // mSelection is saved with the tables so the restored instance reopens the same
            // archive index.
            savedInstanceState.putInt("STATE_SELECTED_NAVIGATION_ITEM", mSelection);


        }
        catch(Exception e) {
            savedInstanceState = null;
        }

        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Tears down in order: loaders first so no cursor arrives for a dismantled list, then dialog
     * and adapter listeners, then list adapters, then open search archives. An exception is logged
     * and skips the remaining steps, but super is still called.
     */
    @Override
    public void onDestroyView() {

        FileLogger.d(TAG, "onDestroyView()", new Object[0]);

        try {
            mActivity.getSupportLoaderManager().destroyLoader(LOADER_RECHNUNGEN_ID);

            if(mBonsEnabled) {
                mActivity.getSupportLoaderManager().destroyLoader(LOADER_BONS_ID);
            }

            if(mPrintDlgFragment != null) {
                mPrintDlgFragment.setOnDlgCancelListener(null);
                mPrintDlgFragment.setOnDlgConfirmListener(null);
                mPrintDlgFragment = null;
            }

            if(mRechungenAdapter != null) {
                mRechungenAdapter.setonGroupCheckBoxClickListener(null);
                mRechungenAdapter.setonGroupBindListener(null);
                mRechungenAdapter = null;
            }

            if(mBonsAdapter != null) {
                mBonsAdapter.setonGroupCheckBoxClickListener(null);
                mBonsAdapter.setonGroupBindListener(null);
                mBonsAdapter.setonChildBindListener(null);
                mBonsAdapter = null;
            }

            if(mExpRechnungenLv != null) {
                mExpRechnungenLv.setAdapter((ExpandableListAdapter) null);
                mExpRechnungenLv.setOnGroupClickListener(null);
                mExpRechnungenLv.setOnChildClickListener(null);
                mExpRechnungenLv = null;
            }

            if(mExpBonsLv != null) {
                mExpBonsLv.setAdapter((ExpandableListAdapter) null);
                mExpBonsLv.setOnGroupClickListener(null);
                mExpBonsLv.setOnChildClickListener(null);
                mExpBonsLv = null;
            }

            mDBAdapter = null;

            scGroupView = null;

            mSearchItem = null;

            // Each search archive is closed before the map is dropped; the next search on a new
            // view opens them again.
            if(mSearchDBs != null) {

                for (int i = 0; i < mSearchDBs.size(); i++) {
                    long key = mSearchDBs.keyAt(i);
                    SQLiteDatabaseInfo obj = mSearchDBs.get(key);

                    obj.mDb.close();
                }

                mSearchDBs = null;
            }
        }
        catch(Exception e) {
            FileLogger.e(TAG, e);
        }

        super.onDestroyView();
    }

    /**
     * Shows a heading above the first row of each source database. field is the source-key column:
     * 0 means the current database, any other non-negative value is formatted as a date in
     * milliseconds, a negative one hides the heading. Keys 0, 0, D give the current-database
     * heading on row 0, none on row 1 and date D on row 2. After a successful moveToPrevious the
     * cursor stays on the previous row.
     */
    private void showDBName(Cursor groupCursor, View view, int id, int field) {
        DateFormat df = DateFormat.getDateInstance();

        TextView tv = (TextView)view.findViewById(id);

        long groupDate = groupCursor.getLong(field);

        if(groupDate >= 0) {
            if(groupCursor.moveToPrevious()) {
                long beforeDate = groupCursor.getLong(field);

                if(groupDate != beforeDate) {
                    tv.setVisibility(View.VISIBLE);
                    if(groupDate == 0) {
                        tv.setText(R.string.txt_Rechnungen_aktuelle);
                    }
                    else {
                        tv.setText(df.format(groupDate));
                    }
                }
                else {
                    tv.setVisibility(View.GONE);
                }
            }
            else {
                // moveToPrevious fails on the first row, so the first row shows its heading
                // whenever its key is not negative.
                tv.setVisibility(View.VISIBLE);
                if(groupDate == 0) {
                    tv.setText(R.string.txt_Rechnungen_aktuelle);
                }
                else {
                    tv.setText(df.format(groupDate));
                }
            }

        }
        else {
            tv.setVisibility(View.GONE);
        }
    }

    /**
     * Prepares the shared PrintDialog: action is one of the MODE_ values, pSignale switches the
     * summary option, and hospitalityInfo is handed to the dialog, whose result onDlgConfirm reads
     * as "hospitality_info_arg". The "PrintDialog" tag is what onDlgConfirm matches.
     */
    private void print(int action, boolean pSignale, boolean hospitalityInfo) {
        mPrintDlgFragment.setMode(action);
        mPrintDlgFragment.showZusammenfassung(pSignale);
        mPrintDlgFragment.setHospitalityInfo(hospitalityInfo);

        showDlg(mPrintDlgFragment, "PrintDialog",null);
    }

    /******************************************************************/
    /* Methoden zur verwaltung von Dialogen													  */
    /******************************************************************/

    private OnDlgConfirmListener mDlgConfirmListener = new OnDlgConfirmListener() {

        // Dispatches on the tag of the confirming dialog: PrintDialog by mode, BezahlartDialog to
        // printBonToRechnung, BezahlenDialog to the Gutschrift booking. A null info skips all of
        // it. Every path ends in dismissDlg(tag) except the early return when no user is logged
        // in.
        @Override
        public void onDlgConfirm(String tag, Bundle info) {

            if(info != null) {

                if(tag.equals("PrintDialog")) {


                    // Printer id, mode and hospitality flag all come from the print dialog's
                    // result; the mode decides the branch below.
                    long printerID = info.getLong("printer_arg");
                    int action  = info.getInt("printer_mode_arg");
                    boolean hospitalityInfo  = info.getBoolean("hospitality_info_arg",false);

                    switch(action) {
                        // Bon to Rechnung. With cloud support each checked Bon adds its debitor
                        // (column 9) to a map and sets needBezahlart when column 7 is above 0.
                        // Without cloud support the map stays empty, so neither the combine check
                        // nor the payment-method question applies.
                        case MODE_BON_TO_RECHNUNG: {

                            Map<Long, Boolean> debitorTable = new HashMap<>();
                            boolean needBezahlart = false;

                            boolean isCloudSupported = orderup.isCloudSupported(getActivity());
                            if (isCloudSupported) {
                                for (int i = 0; i < mBonsAdapter
                                        .getGroupCount(); i++) {

                                    if (mBonsAdapter.getGroupCheckStatus(i) == 1) {

                                        Cursor c = mBonsAdapter.getCursor();

                                        c.moveToPosition(i);

                                        int debitorBezahlart = c.getInt(7);
                                        long debitorID = c.getLong(9);

                                        if (debitorBezahlart > 0) {
                                            needBezahlart = true;
                                        }

                                        debitorTable.put(debitorID, true);
                                    }
                                }
                            }

                            // Combining is refused when the checked Bons span more than one
                            // debitor: debitors 5, 5 and 7 give two map keys, a toast and zusammen
                            // = false.
                            boolean zusammen = info.getBoolean("printer_zusammenfassen_arg");

                            if(zusammen && debitorTable.size() > 1) {
                                ToastCompat.makeText(mActivity, getResources().getString(R.string.txt_Toast_new_Rechnungen_zusammenfassen), Toast.LENGTH_SHORT).show();
                                zusammen = false;
                            }

                            //Liste freigeben
                            debitorTable.clear();

                            // When a payment method is needed, BezahlartDialog is shown with
                            // printer and zusammen in its args; the BezahlartDialog branch below
                            // reads the same two keys from its result and then calls
                            // printBonToRechnung with the chosen method.
                            if(needBezahlart) {
                                // Bezahlart vor dem Erstellen der Rechnung abfragen
                                BezahlartDialog dlg = BezahlartDialog.newInstance(mActivity);

                                dlg.setOnDlgConfirmListener(mDlgConfirmListener);
                                dlg.setOnDlgCancelListener(mDlgCancelListener);

                                Bundle args = new Bundle();
                                args.putLong("printer_arg", printerID);
                                args.putBoolean("printer_zusammenfassen_arg", zusammen);

                                showDlg(dlg, "BezahlartDialog", args);
                            }
                            else {
                                printBonToRechnung(printerID, zusammen, null);
                            }

                            break;
                        }
                        // The hospitality flag is passed as the zusammen argument of printCopy and
                        // from there into each copy's history.
                        case MODE_COPY:
                            printCopy(printerID, hospitalityInfo);
                            break;
                        // Gutschrift: the payment dialog is prefilled from the selection.
                        // Rechnungen are tested before Bons, and one checked entry is handled
                        // differently from several; because selections are exclusive, only one of
                        // the four branches finds entries.
                        case MODE_GUTSCHRIFT: {

                            // More than one configured payment method is passed to the payment
                            // dialog as its separate-methods flag.
                            boolean seperateBezahlarten = Datenbankzugriff.bezahlartCount > 1 ? true : false;

                            BezahlenDialog dlg = BezahlenDialog.newInstance(mActivity, false, seperateBezahlarten, false, true, true);

                            dlg.setOnDlgConfirmListener(mDlgConfirmListener);
                            dlg.setOnDlgCancelListener(mDlgCancelListener);

                            Bundle args = new Bundle();
                            args.putLong("printer_arg", printerID);

                            boolean gutscheingutschrift = false;
                            boolean gutscheingutscheinen = false;
                            boolean negsumme = false;
                            float payed = 0;
                            float payedGutschein = 0;
                            long bezahlartGutschein = 0;

                            // One Rechnung: its price (column 3) becomes the amount, a returned
                            // (column 11) or reduced (column 12) record sets negsumme, and a
                            // type-200 payment method sets gutscheingutschrift. With a voucher id
                            // in column 13 the voucher amount is the negated difference, e.g.
                            // mDiff -5.0 gives 5.0, together with the voucher's payment method.
                            if(mRechungenAdapter.getGroupsCheckedCount() == 1) {
                                int checkedPos = -1;

                                for (int i = 0; i < mRechungenAdapter
                                        .getGroupCount(); i++) {
                                    if (mRechungenAdapter.getGroupCheckStatus(i) == 1) {

                                        Cursor c = mRechungenAdapter.getCursor();

                                        c.moveToPosition(i);

                                        payed = c.getFloat(3);

                                        boolean returned = c.getInt(11) > 0 ? true : false;
                                        boolean reduced = c.getInt(12) > 0 ? true : false;

                                        int type = DB.getBezahlartType(c.getInt(16));

                                        negsumme = returned || reduced;
                                        gutscheingutschrift = type == 200;

                                        long gutscheinID = c.getLong(13);
                                        if (gutscheinID > 0) {
                                            CGutscheinInfo gInfo = DB.getGutscheinInfo(gutscheinID);
                                            payedGutschein = gInfo.mDiff * -1;
                                            bezahlartGutschein = gInfo.mBezahlartId;
                                        }

                                        checkedPos = i;
                                        break;
                                    }
                                }

                                // Passes the record's payment method (column 16) and the
                                // payment-provider data of record id column 1 to the dialog; a
                                // type-200 method here also sets gutscheingutschrift.
                                if(checkedPos != -1) {
                                    Cursor c = mRechungenAdapter.getCursor();

                                    c.moveToPosition(checkedPos);

                                    long bezahlart = c.getLong(16);

                                    if(bezahlart > 0) {
                                        args.putLong("bezahlart_input_arg", bezahlart);

                                        if(DB.getBezahlartType(bezahlart) == 200) {
                                            gutscheingutschrift = true;
                                        }
                                    }

                                    long rechnungID = c.getLong(1);
                                    String providerData = DB.getPaymentProviderDataRechnungen(rechnungID);

                                    args.putString("payment_provider_data_input_arg",providerData);
                                }
                            }
                            else if(mRechungenAdapter.getGroupsCheckedCount() > 1) {
                                for(int i=0;i<mRechungenAdapter.getGroupCount();i++) {
                                    if(mRechungenAdapter.getGroupCheckStatus(i) == 1) {

                                        Cursor c = mRechungenAdapter.getCursor();

                                        c.moveToPosition(i);

                                        payed += c.getFloat(3);

                                        boolean returned = c.getInt(11) > 0 ? true : false;
                                        boolean reduced  = c.getInt(12) > 0 ? true : false;

                                        int type = DB.getBezahlartType(c.getInt(16));

                                        if(returned || reduced) {
                                            negsumme = true;
                                        }
                                        if(type == 200) {
                                            gutscheingutschrift = true;
                                        }

                                        if(c.getLong(13) > 0) {
                                            String providerData = DB.getPaymentProviderDataRechnungen(c.getLong(1));

                                            if(providerData != null && providerData.length() > 0) {
                                                gutscheingutscheinen = true;
                                            }
                                        }
                                    }
                                }
                            }
                            else if(mBonsAdapter.getGroupsCheckedCount() == 1) {
                                int checkedPos = -1;

                                for(int i=0;i<mBonsAdapter.getGroupCount();i++) {
                                    if(mBonsAdapter.getGroupCheckStatus(i) == 1) {

                                        Cursor c = mBonsAdapter.getCursor();

                                        c.moveToPosition(i);

                                        payed = c.getFloat(3);

                                        boolean returned = c.getInt(14) > 0 ? true : false;
                                        boolean reduced  = c.getInt(15) > 0 ? true : false;

                                        int type = DB.getBezahlartType(c.getInt(19));

                                        negsumme = returned || reduced;
                                        gutscheingutschrift = type == 200;

                                        long gutscheinID = c.getLong(16);
                                        if(gutscheinID > 0) {
                                            CGutscheinInfo gInfo = DB.getGutscheinInfo(gutscheinID);
                                            payedGutschein = gInfo.mDiff * -1;
                                            bezahlartGutschein = gInfo.mBezahlartId;
                                        }

                                        checkedPos = i;
                                        break;
                                    }
                                }

                                if(checkedPos != -1) {
                                    Cursor c = mBonsAdapter.getCursor();

                                    c.moveToPosition(checkedPos);

                                    long bezahlart = c.getLong(19);

                                    if(bezahlart > 0) {
                                        args.putLong("bezahlart_input_arg", bezahlart);

                                        if(DB.getBezahlartType(bezahlart) == 200) {
                                            gutscheingutschrift = true;
                                        }
                                    }

                                    long bonID = c.getLong(1);
                                    String providerData = DB.getPaymentProviderDataBons(bonID);

                                    args.putString("payment_provider_data_input_arg",providerData);
                                }
                            }
                            else if(mBonsAdapter.getGroupsCheckedCount() > 1) {
                                for(int i=0;i<mBonsAdapter.getGroupCount();i++) {
                                    if(mBonsAdapter.getGroupCheckStatus(i) == 1) {

                                        Cursor c = mBonsAdapter.getCursor();

                                        c.moveToPosition(i);

                                        payed += c.getFloat(3);

                                        boolean returned = c.getInt(14) > 0 ? true : false;
                                        boolean reduced  = c.getInt(15) > 0 ? true : false;

                                        int type = DB.getBezahlartType(c.getInt(19));

                                        if(returned || reduced) {
                                            negsumme = true;
                                        }
                                        if(type == 200) {
                                            gutscheingutschrift = true;
                                        }

                                        if(c.getLong(16) > 0) {
                                            String providerData = DB.getPaymentProviderDataBons(c.getLong(1));

                                            if(providerData != null && providerData.length() > 0) {
                                                gutscheingutscheinen = true;
                                            }
                                        }
                                    }
                                }
                            }

                            // The type-200 toast is a notice only; the next checks decide. A
                            // voucher with provider data among several entries blocks with a long
                            // toast, a returned or reduced record blocks with a short toast,
                            // otherwise the prefilled payment dialog opens with amount, voucher
                            // amount and voucher method.
                            if(gutscheingutschrift) {
                                ToastCompat.makeText(mActivity, getResources().getString(R.string.txt_Toast_gutschrift_getsby), Toast.LENGTH_SHORT).show();
                            }

                            if(gutscheingutscheinen) {
                                ToastCompat.makeText(mActivity, getResources().getString(R.string.txt_Toast_gutschrift_gutschein), Toast.LENGTH_LONG).show();
                            }
                            else if(!negsumme) {
                                args.putFloat("input_price_arg", payed);
                                args.putFloat("input_price_gutschein_arg", payedGutschein);
                                args.putLong("input_bezahlart_gutschein_arg", bezahlartGutschein);

                                // The payment dialog is opened with its discount field hidden and
                                // with setDisableOtherDlg(true).
                                dlg.setRabattPriceVisible(false);

                                dlg.setDisableOtherDlg(true);

                                showDlg(dlg, "BezahlenDialog",args);
                            }
                            else {
                                ToastCompat.makeText(mActivity, getResources().getString(R.string.txt_Toast_gutschrift_neg_summe), Toast.LENGTH_SHORT).show();
                            }

                            break;
                        }
                    }
                }
                else if (tag.equals("BezahlartDialog")) {

                    // BezahlartDialog result: the chosen method is wrapped with the logged-in
                    // user's id and handed to printBonToRechnung together with the printer and
                    // combine flag carried through the dialog args.
                    long zahlartID = info.getLong("bezahlart_arg");
                    String zahlartName = info.getString("bezahlart_name_arg");
                    long printerID = info.getLong("printer_arg");
                    boolean zusammen = info.getBoolean("printer_zusammenfassen_arg");

                    Authentication ac = Authentication.getInstance(getActivity().getApplicationContext());

                    CDebitorBezahlart bInfo = new CDebitorBezahlart(zahlartID, null, zahlartName,ac.getUserId());

                    printBonToRechnung(printerID, zusammen, bInfo);
                }
                else if(tag.equals("BezahlenDialog")) {

                    // No logged-in user (id 0) aborts with a toast; the return skips dismissDlg,
                    // so the payment dialog stays registered.
                    long userID = Authentication.getInstance(getActivity()).getUserId();

                    if(userID == 0) {
                        ToastCompat.makeText(getActivity(), getResources().getString(R.string.txt_Toast_No_User), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // A result without "gutschrift_arg" counts as a Gutschrift.
                    boolean g = info.getBoolean("gutschrift_arg", true);
                    if(g) {
                        long printerID = info.getLong("printer_arg");

                        ArrayList addLines = info.getParcelableArrayList("printer_add_line_arg");
                        String payment_provider_data = info.getString("payment_provider_data_arg");

                        // The same payment method, second method, price factor and discount from
                        // the dialog are applied to every checked record.
                        Long bezahlart = info.getLong("bezahlart_arg");
                        Long bezahlart2 = info.getLong("bezahlart2_arg");
                        Float bezahlart2PriceFactor = info.getFloat("bezahlart2_price_factor_arg");
                        Long rabatt = info.getLong("rabatt_arg");
                        String tse_info = info.getString("info_arg");

                        // Fetched once and passed to update_modified_tmp for every record.
                        long negativeRabatt = DB.getNegativeRabatt();

                        //Rechnungen neu bezahlen
                        for(int i=0;i<mRechungenAdapter.getGroupCount();i++) {
                            if(mRechungenAdapter.getGroupCheckStatus(i) == 1) {

                                // Polls every 50 ms while another transaction holds the database
                                // lock, blocking the calling thread; an interrupt only cuts one
                                // sleep short and the loop goes on.
                                while (Datenbankzugriff.insideDBLock()) {
                                    try {
                                        Thread.sleep(50);

                                        FileLogger.d(TAG,"Waiting for NeueBestellTransaktionAbschliessen...", new Object[0]);
                                    }
                                    catch(InterruptedException e) {
                                    }
                                }

                                // Runs before the products of this record are re-added, so each
                                // checked record is built and finished as its own transaction.
                                Datenbankzugriff.TransaktionVerwerfen(false);

                                History history = new History();

                                Cursor c = mRechungenAdapter.getCursor();

                                c.moveToPosition(i);

                                long rechnungNr = c.getLong(0);
                                long debitorID = c.getLong(5);
                                long hotelID = c.getLong(8);
                                float preis = c.getFloat(3);
                                long tableNumber = c.getLong(9);
                                int tableSubNumber = c.getInt(10);

                                long gutscheinId = c.getLong(13);

                                // The discount in column 17 is negated here and enters both the
                                // history amount and its discount field.
                                float rabatt_pr = c.getFloat(17) * -1;

                                CGutscheinInfo gInfo = null;
                                // Voucher info is attached only when the payment method chosen in
                                // the dialog has type 40; its difference and value are negated for
                                // the credit.
                                if(gutscheinId > 0) {
                                    int type = DB.getBezahlartType(bezahlart);

                                    if(type == 40) {
                                        gInfo = DB.getGutscheinInfo(gutscheinId);
                                        gInfo.mDiff *= -1;
                                        gInfo.mValue *= -1;
                                    }
                                }

                                // Only product types 0, 203, 204 and 205 are re-added; the same
                                // filter is used by every rebuild and copy of a Rechnung in this
                                // class.
                                Cursor rechnungenProdukte = DB.getBestellteProdukteFromRechnung(rechnungNr,null, "(produkte.p_type=0 OR produkte.p_type=203 OR produkte.p_type=204 OR produkte.p_type=205)");

                                if (rechnungenProdukte.moveToFirst()) {
                                    ArrayList<HistorySubElement> elements = new ArrayList<HistorySubElement>();

                                    do {
                                        long produktID = rechnungenProdukte.getLong(1);
                                        String name = rechnungenProdukte.getString(2);
                                        long optionenID = rechnungenProdukte.getLong(3);
                                        long zusatzID = rechnungenProdukte.getLong(4);
                                        long rabattRef = rechnungenProdukte.getLong(5);
                                        float gutscheinRabatt = rechnungenProdukte.getFloat(6);
                                        int ptype = rechnungenProdukte.getInt(10);
                                        // userID is overwritten with column 11 of each product
                                        // line, so the last line's user goes to
                                        // NeueBestellTransaktionAbschliessen below; the logged-in
                                        // user was only checked for being non-zero.
                                        userID = rechnungenProdukte.getLong(11);

                                        int gutscheinDataInx = rechnungenProdukte.getColumnIndex("bp_gutschein_info");
                                        String gutscheinData = gutscheinDataInx != -1 ? rechnungenProdukte.getString(gutscheinDataInx) : null;

                                        ArrayList<Long> StammIDOpt = new ArrayList<Long>();
                                        if(optionenID > 0) {
                                            Cursor optionenC = DB.getBestellteProdukteOptionen(optionenID, null);
                                            if(optionenC.moveToFirst()) {
                                                do {
                                                    StammIDOpt.add(Long.valueOf(optionenC.getLong(0)));
                                                }while(optionenC.moveToNext());
                                            }
                                            optionenC.close();
                                        }

                                        long newID = DB.HinzufuegenProdukte(produktID, name, StammIDOpt, zusatzID, null, false, null, 0L, 0L, 0, null, ptype, 0L, gutscheinData);

                                        // A line that carried a voucher discount gets a new
                                        // voucher discount from the same reference attached to its
                                        // re-added copy.
                                        if(gutscheinRabatt > 0) {
                                            long rabattID = DB.addGutscheinRabatt(rabattRef);
                                            DB.changeProduktRabatt(newID, rabattID, true);
                                        }

                                        elements.add(new HistorySubElement(newID, 0, rabattRef));
                                    } while(rechnungenProdukte.moveToNext());

                                    // Mode 1 together with the dialog's payment values.
                                    DB.update_modified_tmp(1, negativeRabatt, bezahlart, rabatt, bezahlart2, bezahlart2PriceFactor);

                                    // History type 3 with a debitor, else 1. The amount is the
                                    // negated discounted price: price 20.00 with column 17 at 2.00
                                    // gives rabatt_pr -2.00 and (20.00 - 2.00) * -1 = -18.00.
                                    history.NewHistory(elements, debitorID > 0 ? 3 : 1, (preis + rabatt_pr) * -1, debitorID, gInfo,
                                            addLines, payment_provider_data, rabatt_pr, 0.0F, false);
                                }

                                // With no matching products no history entry is added, yet the
                                // transaction below is still finished with the empty history copy.
                                if (rechnungenProdukte != null) {
                                    rechnungenProdukte.close();
                                }

                                FileLogger.d(TAG,"NeueBestellTransaktionAbschliessen", new Object[0]);

                                // A copy is handed over because the local history is cleared right
                                // after the call.
                                DB.NeueBestellTransaktionAbschliessen(tableNumber, tableSubNumber, printerID, History.copy(history), true, true,
                                        rechnungNr, userID, null, null, false, false, tse_info, 0L);

                                history.clearHistory();
                            }
                        }

                        // Bons zurückzahlen
                        for(int i=0;i<mBonsAdapter.getGroupCount();i++) {
                            if(mBonsAdapter.getGroupCheckStatus(i) == 1) {

                                while (Datenbankzugriff.insideDBLock()) {
                                    try {
                                        Thread.sleep(50);

                                        FileLogger.d(TAG,"Waiting for NeueBestellTransaktionAbschliessen...", new Object[0]);
                                    }
                                    catch(InterruptedException e) {
                                    }
                                }

                                Datenbankzugriff.TransaktionVerwerfen(false);

                                History history = new History();

                                Cursor c = mBonsAdapter.getCursor();

                                c.moveToPosition(i);

                                long bonNr = c.getLong(0);

                                // Bons holding cashbook entries are not credited; testCashbook
                                // already shows the toast.
                                if(testCashbook(bonNr)) {
                                    continue;
                                }

                                long debitorID = c.getLong(9);
                                long hotelID = c.getLong(11);
                                float preis = c.getFloat(3);
                                long tableNumber = c.getLong(12);
                                int tableSubNumber = c.getInt(13);

                                long gutscheinId = c.getLong(16);

                                float rabatt_pr = c.getFloat(20) * -1;

                                CGutscheinInfo gInfo = null;
                                if(gutscheinId > 0) {
                                    int type = DB.getBezahlartType(bezahlart);

                                    if(type == 40) {
                                        gInfo = DB.getGutscheinInfo(gutscheinId);
                                        gInfo.mDiff *= -1;
                                        gInfo.mValue *= -1;
                                    }
                                }

                                Cursor bonsProdukte = DB.getBestellteProdukteFromBon(bonNr,null, "(produkte.p_type=0 OR produkte.p_type=203 OR produkte.p_type=204 OR produkte.p_type=205)");

                                if (bonsProdukte.moveToFirst()) {
                                    // The refund flag comes from column 2 of the first product
                                    // line and sets history type 2 instead of 0 for the whole Bon.
                                    boolean negativ = bonsProdukte.getInt(2) > 0;

                                    ArrayList<HistorySubElement> elements = new ArrayList<HistorySubElement>();

                                    do {
                                        long produktID = bonsProdukte.getLong(3);
                                        String name = bonsProdukte.getString(4);
                                        long optionenID = bonsProdukte.getLong(5);
                                        long zusatzID = bonsProdukte.getLong(6);
                                        long rabattRef = bonsProdukte.getLong(7);
                                        float gutscheinRabatt = bonsProdukte.getFloat(8);
                                        int ptype = bonsProdukte.getInt(12);
                                        userID = bonsProdukte.getLong(13);

                                        int gutscheinDataInx = bonsProdukte.getColumnIndex("bp_gutschein_info");
                                        String gutscheinData = gutscheinDataInx != -1 ? bonsProdukte.getString(gutscheinDataInx) : null;

                                        ArrayList<Long> StammIDOpt = new ArrayList<Long>();
                                        if(optionenID > 0) {
                                            Cursor optionenC = DB.getBestellteProdukteOptionen(optionenID, null);
                                            if(optionenC.moveToFirst()) {
                                                do {
                                                    StammIDOpt.add(Long.valueOf(optionenC.getLong(0)));
                                                }while(optionenC.moveToNext());
                                            }
                                            optionenC.close();
                                        }

                                        long newID = DB.HinzufuegenProdukte(produktID, name, StammIDOpt, zusatzID, null, false, null, 0L, 0L, 0, null, ptype, 0L, gutscheinData);

                                        if(gutscheinRabatt > 0) {
                                            long rabattID = DB.addGutscheinRabatt(rabattRef);
                                            DB.changeProduktRabatt(newID, rabattID, true);
                                        }

                                        elements.add(new HistorySubElement(newID, 0, rabattRef));
                                    } while(bonsProdukte.moveToNext());

                                    DB.update_modified_tmp(1, negativeRabatt, bezahlart, rabatt, bezahlart2, bezahlart2PriceFactor);

                                    history.NewHistory(elements, negativ ? 2 : 0, (preis + rabatt_pr) * -1, debitorID, gInfo,
                                            addLines, payment_provider_data, rabatt_pr, 0.0F, false);
                                }

                                if (bonsProdukte != null) {
                                    bonsProdukte.close();
                                }

                                DB.NeueBestellTransaktionAbschliessen(tableNumber, tableSubNumber, printerID, History.copy(history), true, true,
                                        bonNr, userID, null, null, false, false, tse_info, 0L);

                                history.clearHistory();
                            }
                        }

                        // Both selections are cleared after booking so the next action cannot hit
                        // the same records again.
                        if(mRechungenAdapter.mCheckedGroups != null) {
                            mRechungenAdapter.mCheckedGroups.clear();
                            mRechungenAdapter.notifyDataSetChanged();
                        }

                        if(mBonsAdapter.mCheckedGroups != null) {
                            mBonsAdapter.mCheckedGroups.clear();
                            mBonsAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            // Closes the dialog that confirmed, whichever branch ran.
            dismissDlg(tag);
        }
    };

    private OnDlgCancelListener mDlgCancelListener = new OnDlgCancelListener() {

        // Cancel only removes the dialog; nothing is booked or cleared.
        @Override
        public void onDlgCancel(String tag) {
            dismissDlg(tag);
        }

        // Required by the listener interface; nothing to do here.
        @Override
        public void onDlgCancelFromAddimat(String tag) {

        }
    };

    /**
     * Show a Dialog
     */
    private boolean showDlg(DialogFragment dlg, String tag, Bundle args) {
        // Removes any fragment already registered under the same tag in its own transaction, then
        // shows the new dialog under that tag, so a repeated action replaces instead of stacking.
        // commitAllowingStateLoss lets the removal run after state was saved. Returns false when
        // an exception was logged, e.g. with no activity attached.
        boolean ret  = true;
        try {
            FileLogger.d(TAG,"showDlg(), Tag: " + tag, new Object[0]);

            // DialogFragment.show() will take care of adding the fragment
            // in a transaction.  We also want to remove any currently showing
            // dialog, so make our own transaction and take care of that here.
            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction ft;

            Fragment prev = fm.findFragmentByTag(tag);
            if (prev != null) {
                FileLogger.d(TAG,"showDlg(), remove old", new Object[0]);

                ft = fm.beginTransaction();
                ft.remove(prev);
                ft.commitAllowingStateLoss();
            }

            if(args != null) {
                dlg.setArguments(args);
            }

            dlg.show(fm, tag);
        }
        catch(Exception e) {
            FileLogger.e(TAG, e);
            ret = false;
        }

        return ret;
    }

    /**
     * Dismiss a Dialog
     */
    private void dismissDlg(String tag) {

        // Removes whatever fragment holds the tag; a missing dialog is no error. Uses
        // commitAllowingStateLoss like showDlg.
        try {
            FileLogger.d(TAG,"dismissDlg(), Tag: " + tag, new Object[0]);

            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction ft;

            Fragment prev = fm.findFragmentByTag(tag);
            if (prev != null) {
                ft = fm.beginTransaction();
                ft.remove(prev);
                ft.commitAllowingStateLoss();
            }
        }
        catch(Exception e) {
            FileLogger.e(TAG, e);
        }
    }

    @Override
    public void onAttach(Context context) {
        FileLogger.d(TAG,"onAttach()", new Object[0]);

        // Registered on the application context under the close_payment action; onDetach must
        // remove it with the same action string.
        Context applicationContext = context.getApplicationContext();
        LocalMessenger.getInstance().setListener(applicationContext, "com.velralor.pos.ipc.close_payment", this);

        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        FileLogger.d(TAG,"onDetach()", new Object[0]);

        // Needs the activity still attached to reach the application context used for
        // registration.
        Context applicationContext = getActivity().getApplicationContext();
        LocalMessenger.getInstance().removeListener(applicationContext, "com.velralor.pos.ipc.close_payment");

        super.onDetach();
    }

    /**
     * Second half of a reopen that needed an external payment: reOpenTable asks POSService to
     * close the payment and returns, and a successful close_payment carrying data runs
     * _reOpenTable on the UI thread with that payment's provider data. A failed close or missing
     * data does nothing, leaving the selection as it was.
     */
    @Override
    public void onReceiveBroadcast(String action, Bundle extra) {
        final Context context = getActivity().getApplicationContext();
        final Bundle element = new Bundle();

        if ("com.velralor.pos.ipc.close_payment".equals(action)) {
            FileLogger.d(TAG, "CLOSE_PAYMENT", new Object[0]);

            boolean successfull = extra.getBoolean("close_payment_arg_successfull");

            final ClosePaymentData data = extra.getParcelable("close_payment_arg_data");

            if(successfull && data != null) {

                // auf dem UI-Thread ausführen
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        _reOpenTable(data.getPaymentProviderData());
                    }
                });

            }
        }
    }


    /**
     * Checks the selection before reopening. Nothing happens, not even a toast, unless both the
     * reopen delete method and the negative discount are above 0. Both lists are scanned: payment
     * methods and voucher methods of type above 100 count in payCnt, type 200 sets gutschrift,
     * returned or reduced records set negsumme. Then gutschrift or negsumme abort with a toast,
     * two or more payments abort, one payment is closed externally first, and none reopens at
     * once.
     */
    private void reOpenTable() {

        long userID = Authentication.getInstance(getActivity()).getUserId();

        if(userID == 0) {
            ToastCompat.makeText(getActivity(), getResources().getString(R.string.txt_Toast_No_User), Toast.LENGTH_SHORT).show();
            return;
        }

        long negativeRabatt = DB.getNegativeRabatt();

        if (DB.getReOpenDeleteMethod() > 0 && negativeRabatt > 0) {

            boolean gutschrift = false;
            boolean negsumme = false;
            long gutscheinBezahlartId = 0;
            float payed = 0.0F;
            float reopenPrice = 0.0F;
            float reopenDiscount = 0.0F;
            String providerData = null;
            int payCnt = 0;
            int payBezahlartType = 0;
            long payBezahlartId = 0;

            // RECHNUNGEN
            for (int i = 0; i < mRechungenAdapter.getGroupCount(); i++) {
                if (mRechungenAdapter.getGroupCheckStatus(i) == 1) {

                    Cursor c = mRechungenAdapter.getCursor();

                    c.moveToPosition(i);

                    // The payment method in column 16 is read as an int and widened.
                    long bezahlart = c.getInt(16);
                    int bezahlartType = DB.getBezahlartType(bezahlart);

                    long rechnungsID = c.getLong(1);

                    // Price, discount, provider data and method are overwritten by each counted
                    // record, so with payCnt 1 they belong to that single record.
                    if(bezahlartType > 100) {
                        reopenPrice = c.getFloat(3);
                        reopenDiscount = c.getFloat(17);
                        providerData = DB.getPaymentProviderDataRechnungen(rechnungsID);
                        payCnt++;
                        payBezahlartType = bezahlartType;
                        payBezahlartId = bezahlart;

                        if (bezahlartType == 200) {
                            gutschrift = true;
                        }
                    }

                    //Eintrag selbst ist eine Gutschrift/Storniert oder rabattiert?
                    boolean isReturn = c.getInt(11) > 0 ? true : false;
                    boolean isReduced = c.getInt(12) > 0 ? true : false;

                    if (isReturn || isReduced) {
                        negsumme = true;
                    }

                    //Wurde die Rechnung mit einem Gutschein gutgeschrieben?
                    long gutscheinID = c.getLong(13);
                    // A voucher adds its negated difference to payed (mDiff -4.0 adds 4.0) and
                    // counts as another payment when its method type is above 100.
                    if (gutscheinID > 0) {

                        providerData = DB.getPaymentProviderDataRechnungen(rechnungsID);

                        CGutscheinInfo gInfo = DB.getGutscheinInfo(gutscheinID);

                        payed += gInfo.mDiff * -1;

                        gutscheinBezahlartId = gInfo.mBezahlartId;

                        if (DB.getBezahlartType(gutscheinBezahlartId) > 100) {
                            payCnt++;
                        }

                    }

                }
            }

            // BONS
            for (int i = 0; i < mBonsAdapter.getGroupCount(); i++) {
                if (mBonsAdapter.getGroupCheckStatus(i) == 1) {

                    Cursor c = mBonsAdapter.getCursor();

                    c.moveToPosition(i);

                    long bezahlart = c.getInt(19);
                    int bezahlartType = DB.getBezahlartType(bezahlart);

                    long bonID = c.getLong(1);

                    if(bezahlartType > 100) {
                        reopenPrice = c.getFloat(3);
                        reopenDiscount = c.getFloat(20);
                        providerData = DB.getPaymentProviderDataBons(bonID);
                        payCnt++;
                        payBezahlartType = bezahlartType;
                        payBezahlartId = bezahlart;

                        if (bezahlartType == 200) {
                            gutschrift = true;
                        }
                    }

                    //Eintrag selbst ist eine Gutschrift/Storniert oder rabattiert?
                    boolean isReturn = c.getInt(14) > 0 ? true : false;
                    boolean isReduced = c.getInt(15) > 0 ? true : false;

                    if (isReturn || isReduced) {
                        negsumme = true;
                    }

                    //Wurde der Bon mit einem Gutschein gutgeschrieben?
                    long gutscheinID = c.getLong(16);
                    if (gutscheinID > 0) {

                        providerData = DB.getPaymentProviderDataBons(bonID);

                        CGutscheinInfo gInfo = DB.getGutscheinInfo(gutscheinID);

                        payed += gInfo.mDiff * -1;

                        gutscheinBezahlartId = gInfo.mBezahlartId;

                        if (DB.getBezahlartType(gutscheinBezahlartId) > 100) {
                            payCnt++;
                        }

                    }
                }
            }

            // The checks run in this order, so a selection hitting several cases shows only the
            // first toast.
            if (gutschrift) {
                ToastCompat.makeText(mActivity, getResources().getString(R.string.txt_Toast_gutschrift_getsby), Toast.LENGTH_SHORT).show();
                return;
            }

            if (negsumme) {
                ToastCompat.makeText(mActivity, getResources().getString(R.string.txt_Toast_gutschrift_neg_summe), Toast.LENGTH_SHORT).show();
                return;
            }

            // One record paid by a method above type 100 plus a voucher whose method is also above
            // 100 give payCnt 2 and abort here.
            if(payCnt > 1) {
                ToastCompat.makeText(getActivity(), getResources().getString(R.string.txt_Toast_table_open_payment_connector_warning), Toast.LENGTH_SHORT).show();
                return;
            }
            else if(payCnt == 1) {

                boolean warn;

                // With a voucher amount and method, the voucher is closed for payed; otherwise the
                // counted method is closed for price minus discount, e.g. 30.00 - 3.00 = 27.00. A
                // true result shows the connector error toast. Either way reopening continues only
                // through onReceiveBroadcast.
                if (payed > 0 && gutscheinBezahlartId > 0) {
                    int bezahlartType = DB.getBezahlartType(gutscheinBezahlartId);
                    warn = POSService.callClosePaymentDlgListener(getActivity().getApplicationContext(), new ClosePaymentDlgData(gutscheinBezahlartId, payed, bezahlartType, 0L, 0.0F, 0, reopenDiscount, true, providerData));
                }
                else {
                    warn = POSService.callClosePaymentDlgListener(getActivity().getApplicationContext(), new ClosePaymentDlgData(payBezahlartId, reopenPrice - reopenDiscount, payBezahlartType, 0L, 0.0F, 0, reopenDiscount, true, providerData));
                }

                if(warn) {
                    ToastCompat.makeText(getActivity(), R.string.txt_dlg_Bezahlung_payment_connector_error_Toast, Toast.LENGTH_LONG).show();
                }

                return;
            }

            // payCnt 0: nothing to close externally, so reopening runs at once without provider
            // data.
            _reOpenTable(null);
        }
    }

    /**
     * For each checked record it books a refund (mode 1 rebuild with the original payment method,
     * voucher and provider data) and, once that succeeds, a second transaction for the same table
     * rebuilt from the same product lines in mode 0 under the current user. The selection is
     * cleared at the end of this method, so the callbacks use only captured finals and the product
     * cursor, never the adapter cursor.
     */
    private void _reOpenTable(String paymentProviderData) {

        final long userID = Authentication.getInstance(getActivity()).getUserId();

        final long negativeRabatt = DB.getNegativeRabatt();

        // Passed as the rabatt argument of buildTmpRechnungenTable and buildTmpBonsTable, and from
        // there to update_modified_tmp.
        long reOpenDeleteMethod = DB.getReOpenDeleteMethod();

        // Starts as the current user and is replaced by the first product line's user (column 11
        // for Rechnungen, 13 for Bons) for each record with lines; the value carries over to a
        // later record that has none.
        long refundUserID = userID;

        //Rechnungen stornieren und neu öffnen
        for(int i=0;i<mRechungenAdapter.getGroupCount();i++) {
            if(mRechungenAdapter.getGroupCheckStatus(i) == 1) {

                while (Datenbankzugriff.insideDBLock()) {
                    try {
                        Thread.sleep(50);

                        FileLogger.d(TAG,"Waiting for NeueBestellTransaktionAbschliessen...", new Object[0]);
                    }
                    catch(InterruptedException e) {
                    }
                }

                Datenbankzugriff.TransaktionVerwerfen(false);

                Cursor c = mRechungenAdapter.getCursor();

                c.moveToPosition(i);

                //Wurde die Rechnung mit einem Gutschein gutgeschrieben?
                long gutscheinID = c.getLong(13);

                CGutscheinInfo gInfo2 = null;
                // Voucher difference and value are negated for the refund.
                if(gutscheinID > 0) {
                    gInfo2 = DB.getGutscheinInfo(gutscheinID);

                    gInfo2.mDiff *= -1;
                    gInfo2.mValue *= -1;
                }

                long rechnungNr = c.getLong(0);
                long debitorID = c.getLong(5);
                long hotelID = c.getLong(8);
                final float preis  = c.getFloat(3);
                final long tableNumber = c.getLong(9);
                final int tableSubNumber = c.getInt(10);

                long bezahlartId = c.getInt(16);
                float rabatt_pr = c.getFloat(17);

                FileLogger.d(TAG,"groupCursor: " + DatabaseUtils.dumpCurrentRowToString(c), new Object[0]);

                // The product cursor stays open after the refund call; the callback reuses it for
                // the reopened order.
                Cursor rechnungenProdukte = DB.getBestellteProdukteFromRechnung(rechnungNr,null, "(produkte.p_type=0 OR produkte.p_type=203 OR produkte.p_type=204 OR produkte.p_type=205)");

                final History[] tmpPayHistory = { new History() };

                // Without product lines the refund transaction still runs with an empty History.
                if (rechnungenProdukte.moveToFirst()) {
                    refundUserID = rechnungenProdukte.getLong(11);
                    tmpPayHistory[0] = buildTmpRechnungenTable(null, rechnungenProdukte, 1, negativeRabatt, bezahlartId, reOpenDeleteMethod, gInfo2, preis, debitorID, rabatt_pr, 0, paymentProviderData);
                }

                FileLogger.d(TAG,"NeueBestellTransaktionAbschliessen Refund", new Object[0]);

                // Final copy so the callback can read and close this record's product cursor.
                final Cursor cCopy = rechnungenProdukte;

                // This call returns before the callback has run. The callback is the only place
                // where the line cursor is closed and the second transaction is started, and it
                // only closes the line cursor after a failed refund.
                DB.NeueBestellTransaktionAbschliessen(tableNumber, tableSubNumber, 0L, History.copy(tmpPayHistory[0]), true, true,
                        rechnungNr, refundUserID, null, null, true, false, null, 0L,
                        new Datenbankzugriff.TransactionFinishListener() {
                            // On failure the product cursor is closed and nothing is reopened. On
                            // success the lines are rebuilt from the first row in mode 0, which
                            // passes no payment method, voucher or provider data, and a second
                            // transaction is finished for the same table number and sub-number
                            // under the current user; then the cursor is closed and both histories
                            // cleared.
                            @Override
                            public void onTransactionFinishListener(boolean succes) {

                                if(!succes) {
                                    cCopy.close();
                                    return;
                                }

                                Datenbankzugriff.TransaktionVerwerfen(false);

                                History history = new History();

                                if(cCopy.moveToFirst()) {
                                    history = buildTmpRechnungenTable(null, cCopy, 0, negativeRabatt, null, null, null, preis, 0, 0, 0, null);
                                }
                                FileLogger.d(TAG,"NeueBestellTransaktionAbschliessen ReOpen", new Object[0]);

                                DB.NeueBestellTransaktionAbschliessen(tableNumber, tableSubNumber, 0L, null, true, false,
                                        0L, userID, null, null, true, false, null, 0L);

                                if (cCopy != null) {
                                    cCopy.close();
                                }

                                tmpPayHistory[0].clearHistory();
                                tmpPayHistory[0] = null;

                                history.clearHistory();
                            }
                        });
            }
        }

        //Bons stornieren und neu öffnen
        for(int i=0;i<mBonsAdapter.getGroupCount();i++) {
            // Mirrors the Rechnungen loop with Bon columns; a Bon holding cashbook lines is
            // skipped after its voucher info was fetched.
            if(mBonsAdapter.getGroupCheckStatus(i) == 1) {

                while (Datenbankzugriff.insideDBLock()) {
                    try {
                        Thread.sleep(50);

                        FileLogger.d(TAG,"Waiting for NeueBestellTransaktionAbschliessen...", new Object[0]);
                    }
                    catch(InterruptedException e) {
                    }
                }

                Datenbankzugriff.TransaktionVerwerfen(false);

                Cursor c = mBonsAdapter.getCursor();

                c.moveToPosition(i);

                //Wurde der Bon mit einem Gutschein gutgeschrieben?
                long gutscheinID = c.getLong(16);

                CGutscheinInfo gInfo2 = null;
                if(gutscheinID > 0) {
                    gInfo2 = DB.getGutscheinInfo(gutscheinID);

                    gInfo2.mDiff *= -1;
                    gInfo2.mValue *= -1;
                }

                long bonNr = c.getLong(0);

                // Cashbook Bons are neither refunded nor reopened; testCashbook shows the toast.
                if(testCashbook(bonNr)) {
                    continue;
                }

                long debitorID = c.getLong(9);
                long hotelID = c.getLong(11);
                final float preis  = c.getFloat(3);
                final long tableNumber = c.getLong(12);
                final int tableSubNumber = c.getInt(13);

                long bezahlartId = c.getInt(19);
                float rabatt_pr = c.getFloat(20);

                FileLogger.d(TAG,"groupCursor: " + DatabaseUtils.dumpCurrentRowToString(c), new Object[0]);

                Cursor bonsProdukte = DB.getBestellteProdukteFromBon(bonNr,null, "(produkte.p_type=0 OR produkte.p_type=203 OR produkte.p_type=204 OR produkte.p_type=205)");

                final History[] tmpPayHistory = { new History() };

                if (bonsProdukte.moveToFirst()) {
                    refundUserID = bonsProdukte.getLong(13);
                    tmpPayHistory[0] = buildTmpBonsTable(null, bonsProdukte, 1, negativeRabatt, bezahlartId, reOpenDeleteMethod, gInfo2, preis, debitorID, rabatt_pr, 0, paymentProviderData);
                }

                FileLogger.d(TAG,"NeueBestellTransaktionAbschliessen Refund", new Object[0]);

                final Cursor cCopy = bonsProdukte;

                DB.NeueBestellTransaktionAbschliessen(tableNumber, tableSubNumber, 0L, History.copy(tmpPayHistory[0]), true, true,
                        bonNr, refundUserID, null, null, true, false, null, 0L,
                        new Datenbankzugriff.TransactionFinishListener() {
                            @Override
                            public void onTransactionFinishListener(boolean succes) {

                                if(!succes) {
                                    cCopy.close();
                                    return;
                                }

                                Datenbankzugriff.TransaktionVerwerfen(false);

                                History history = new History();

                                if (cCopy.moveToFirst()) {
                                    history = buildTmpBonsTable(null, cCopy, 0, negativeRabatt, null, null, null, preis, 0, 0, 0, null);
                                }
                                FileLogger.d(TAG,"NeueBestellTransaktionAbschliessen ReOpen", new Object[0]);

                                DB.NeueBestellTransaktionAbschliessen(tableNumber, tableSubNumber, 0L, null, true, false,
                                        0L, userID, null, null, true, false, null, 0L);

                                if (cCopy != null) {
                                    cCopy.close();
                                }

                                tmpPayHistory[0].clearHistory();
                                tmpPayHistory[0] = null;

                                history.clearHistory();

                            }
                        });
            }
        }

        if(mRechungenAdapter.mCheckedGroups != null) {
            mRechungenAdapter.mCheckedGroups.clear();
            mRechungenAdapter.notifyDataSetChanged();
        }

        if(mBonsAdapter.mCheckedGroups != null) {
            mBonsAdapter.mCheckedGroups.clear();
            mBonsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns true and shows a toast when the Bon has a product of a cashbook type; callers skip
     * such Bons.
     */
    private boolean testCashbook(long bonNr) {
        boolean res = false;

        int[] einnahmenArr = ctx.getResources().getIntArray(R.array.cashbook_type_einnahme_vals);
        int[] ausgabenArr = ctx.getResources().getIntArray(R.array.cashbook_type_ausgabe_vals);

        // Each resource array is taken as a contiguous range starting at its first value: a first
        // value of 50 with 4 entries gives types 50 to 53.
        int einnahmMin = einnahmenArr[0];
        int einnahmMax = einnahmenArr.length+einnahmMin-1;

        int ausgabeMin = ausgabenArr[0];
        int ausgabeMax = ausgabenArr.length+ausgabeMin-1;

        Cursor c = DB.getBestellteProdukteFromBon(bonNr, null, "((produkte.p_type>="+einnahmMin+" AND produkte.p_type<="+einnahmMax+") OR (produkte.p_type>="+ausgabeMin+" AND produkte.p_type<="+ausgabeMax+"))");

        if(c.moveToFirst() && c.getCount() > 0) {
            ToastCompat.makeText(getActivity(), R.string.txt_dlg_Bezahlung_cashbook_error_Toast, Toast.LENGTH_LONG).show();
            res = true;
        }

        c.close();

        return res;
    }

    /**
     * Re-adds product lines from the cursor's current row onward to the temporary order and
     * returns a History for them; the caller must have moved to the first row, since the do/while
     * reads before moving. Mode 1 books a refund with the given payment method, voucher discount
     * and provider data; mode 0 rebuilds plain lines. bestellDB is only passed to the options
     * lookup.
     */
    private History buildTmpRechnungenTable(SQLiteDatabase bestellDB, Cursor c, int mode, long negRabatt,
                                            Long bezahlart, Long rabatt, CGutscheinInfo gInfo, float preis,
                                            long debitor, float rabattPr, float tse, String paymentProviderData) {
        ArrayList<HistorySubElement> elements = new ArrayList<HistorySubElement>();

        History history = new History();

        float modifiedFactor;
        long modifiedBezahlart;

        do {
            FileLogger.d(TAG,"line cursor: " + DatabaseUtils.dumpCurrentRowToString(c), new Object[0]);

            long produktID           = c.getLong(1);
            String Name              = c.getString(2);
            long OptionenID          = c.getLong(3);
            long zusatzID            = c.getLong(4);
            long rabattRef           = c.getLong(5);
            float gutscheinRabatt    = c.getFloat(6);
            // Factor and method are kept from the last line processed and go into
            // update_modified_tmp.
            modifiedFactor           = c.getFloat(7);
            modifiedBezahlart        = c.getInt(8);
            int rabattZeile          = c.getInt(9);
            int ptype                = c.getInt(10);

            int gutscheinDataInx;
            String gutscheinData     = (gutscheinDataInx = c.getColumnIndex("bp_gutschein_info")) != -1 ? c.getString(gutscheinDataInx) : null;

            ArrayList<Long> StammIDOpt = new ArrayList<Long>();
            if(OptionenID > 0) {
                Cursor optionenC = DB.getBestellteProdukteOptionen(OptionenID, bestellDB);
                if(optionenC.moveToFirst()) {
                    do {
                        StammIDOpt.add(Long.valueOf(optionenC.getLong(0)));
                    }while(optionenC.moveToNext());
                }
                optionenC.close();
            }

            // Rabattzeilen nur übernehmen, wenn ein Rabatt vorhanden ist
            if(rabattPr != 0 || rabattZeile != 1) {
                // Reached for every non-discount line; a discount line (rabattZeile 1) only when
                // the record discount is non-zero, so rabattPr 0 drops it and rabattPr 2.0 keeps
                // it.
                long ParentRechNr = DB.HinzufuegenProdukte(produktID, Name, StammIDOpt, zusatzID, null, false, null, 0L, 0L, 0, null, ptype, 0L, gutscheinData);

                if(mode == 1) {
                    if(gutscheinRabatt > 0) {
                        long rNr2lID = DB.addGutscheinRabatt(rabattRef);

                        DB.changeProduktRabatt(ParentRechNr, rNr2lID, true);
                    }
                }
                else {
                    // In mode 0 negRabatt becomes 0 once any line is added, so update_modified_tmp
                    // then receives 0.
                    negRabatt = 0;
                }

                HistorySubElement el = new HistorySubElement(ParentRechNr, 0, rabattRef);
                elements.add(el);
            }
        }while(c.moveToNext());

        // Mode 1 passes payment method, line method and factor; mode 0 passes null, null and 0.
        DB.update_modified_tmp(mode, negRabatt, mode == 1 ? bezahlart : null, rabatt,
                mode == 1 ? Long.valueOf(modifiedBezahlart) : null, mode != 1 ? 0.0F : modifiedFactor);

        // Amount is (preis - rabattPr) * -1: preis 20.00 and rabattPr 2.00 give -18.00 with
        // discount -2.00. Provider data goes in only when no method is given or its type is above
        // 100.
        history.NewHistory(elements, debitor > 0 ? 3 : 1, (preis-rabattPr)*-1, debitor, gInfo, null,
                bezahlart == null || DB.getBezahlartType(bezahlart) > 100 ? paymentProviderData : null, rabattPr*-1, 0.0F, false);

        return history;
    }

    /**
     * Same steps as buildTmpRechnungenTable for Bon product lines, which start two columns later
     * (product id in column 3 through type in column 12), without voucher line data, and with
     * history type 0 regardless of debitor.
     */
    private History buildTmpBonsTable(SQLiteDatabase bestellDB, Cursor c, int mode, long negRabatt,
                                      Long bezahlart, Long rabatt, CGutscheinInfo gInfo, float preis,
                                      long debitor, float rabattPr, float tse, String paymentProviderData) {
        ArrayList<HistorySubElement> elements = new ArrayList<HistorySubElement>();

        History history = new History();

        float modifiedFactor;
        long modifiedBezahlart;

        do {
            FileLogger.d(TAG,"line cursor: " + DatabaseUtils.dumpCurrentRowToString(c), new Object[0]);

            long produktID           = c.getLong(3);
            String Name              = c.getString(4);
            long OptionenID          = c.getLong(5);
            long zusatzID            = c.getLong(6);
            long rabattRef           = c.getLong(7);
            float gutscheinRabatt    = c.getFloat(8);
            modifiedFactor           = c.getFloat(9);
            modifiedBezahlart        = c.getInt(10);
            int rabattZeile          = c.getInt(11);
            int ptype                = c.getInt(12);

            ArrayList<Long> StammIDOpt = new ArrayList<Long>();
            if(OptionenID > 0) {
                Cursor optionenC = DB.getBestellteProdukteOptionen(OptionenID, bestellDB);
                if(optionenC.moveToFirst()) {
                    do {
                        StammIDOpt.add(Long.valueOf(optionenC.getLong(0)));
                    }while(optionenC.moveToNext());
                }
                optionenC.close();
            }

            // Rabattzeilen nur übernehmen, wenn ein Rabatt vorhanden ist
            if(rabattPr != 0 || rabattZeile != 1) {
                long ParentRechNr = DB.HinzufuegenProdukte(produktID, Name, StammIDOpt, zusatzID, null, false, null, 0L, 0L, 0, null, ptype, 0L);

                if(mode == 1) {
                    if(gutscheinRabatt > 0) {
                        long rNr2lID = DB.addGutscheinRabatt(rabattRef);

                        DB.changeProduktRabatt(ParentRechNr, rNr2lID, true);
                    }
                }
                else {
                    negRabatt = 0;
                }

                HistorySubElement el = new HistorySubElement(ParentRechNr, 0, rabattRef);
                elements.add(el);
            }
        }while(c.moveToNext());

        DB.update_modified_tmp(mode, negRabatt, mode == 1 ? bezahlart : null, rabatt,
                mode == 1 ? Long.valueOf(modifiedBezahlart) : null, mode == 1 ? modifiedFactor : 0.0F);

        history.NewHistory(elements, 0, (preis-rabattPr)*-1, debitor, gInfo, null,
                bezahlart == null || DB.getBezahlartType(bezahlart) > 100 ? paymentProviderData : null, rabattPr*-1, 0.0F, false);

        return history;
    }

    /**
     * Moves still-open products of the checked Bons onto new Rechnungen; only lines with column 3
     * == 0 are taken. With zusammen all go into one History entry listing every Bon number,
     * otherwise each Bon gets its own entry. Bons from search archives switch combining off and
     * are written against their archive paths; the rest use mOldDBPath, null for the current
     * database. Checked Bons are cleared at the end.
     */
    private void printBonToRechnung(long printerID, boolean zusammen, CDebitorBezahlart bInfo) {
        History nHistory = new History();

        Authentication ac = Authentication.getInstance(getActivity().getApplicationContext());

        boolean useRabatt = ac.getAccessBoolean("u_per_bezahlen");

        ArrayList<String> dbArr = new ArrayList<String>();

        ArrayList<HistorySubElement> elements = zusammen ? new ArrayList<HistorySubElement>() : null;              // Produkte der Rechnung

        ArrayList<Long> rechnungsNumberArr = new ArrayList<Long>();
        float SummGroup = 0;
        boolean addMehrf = false;
        boolean mixedRefund = false;
        boolean normalBon = false;
        boolean notSentBon = false;
        long debitorNummer = 0;
        String useTip = null;
        float newPrice = 0, addPriceForNewRechnung = 0;

        for(int i=0;i<mBonsAdapter.getGroupCount();i++){
            if(mBonsAdapter.getGroupCheckStatus(i) == 1){

                Cursor c = mBonsAdapter.getCursor();

                c.moveToPosition(i);

                // Column 0 is the Bon number recorded for the combined entry; column 1 is the id
                // used to fetch the Bon's products.
                long bonID = c.getLong(0);

                rechnungsNumberArr.add(Long.valueOf(bonID));

                long bNumber = c.getLong(1);
                debitorNummer = c.getLong(9);
                useTip = c.getString(8);
                long rabattID = c.getLong(10);
                long dbID =  c.getLong(11);
                // The refund flag in column 14 becomes this Bon's CRefund and feeds the
                // mixed-refund check.
                boolean negativ = c.getInt(14) > 0 ? true : false;

                // Columns 20 and 21 are summed across Bons for the combined entry; per-Bon mode
                // resets them below to this Bon's values, e.g. 1.50 and 2.00 give 3.50 when
                // combined.
                newPrice += c.getFloat(20);
                addPriceForNewRechnung += c.getFloat(21);

                // addMehrf turns true at the first refund Bon; mixedRefund is set once both a
                // refund Bon and a normal Bon have been seen.
                addMehrf |= negativ;
                normalBon |= !negativ;

                // Gutschriften und normale Bons gemischt?
                mixedRefund = addMehrf && normalBon;

                CRefund refund = new CRefund(negativ);

                Cursor cursor;

                // A Bon from a search archive is read from that archive, its path is collected,
                // and combining is off from this Bon on.
                if(mFilter != null && dbID > 0) {
                    SQLiteDatabaseInfo searchDBInfo = mSearchDBs.get(dbID);
                    cursor = DB.getBonsProdukte(bNumber, searchDBInfo.mDb);
                    dbArr.add(searchDBInfo.mDb.getPath());
                    zusammen = false;
                }
                else {
                    cursor = DB.getBonsProdukte(bNumber, mOldDB);
                }

                if(cursor.moveToFirst()) {

                    if(!zusammen) {
                        elements = new ArrayList<HistorySubElement>();
                        SummGroup = 0;
                        newPrice = c.getFloat(20);
                        addPriceForNewRechnung = c.getFloat(21);
                    }

                    do {
                        //Nur Produkte ohne Rechnung holen
                        if(cursor.getLong(3) == 0) {
                            // Line id and price (column 2) of each open product; any such line
                            // sets notSentBon.
                            long ID = cursor.getLong(0);
                            SummGroup += cursor.getFloat(2);

                            HistorySubElement el = new HistorySubElement(ID, 0, bonID);

                            elements.add(el);

                            notSentBon = true;
                        }

                    }while(cursor.moveToNext());

                    // When a Bon has a debitor payment method and bInfo is given, bInfo is used
                    // as soon as the user has "u_per_bezahlen". Without that right, such a Bon
                    // adds no history. Without bInfo, it is handled like a Bon without debitor.
                    int debitorBezahlart = c.getInt(7);

                    // Per-Bon entries are written here as each Bon is processed; combined mode
                    // only updates bInfo's discount and writes once after the loop.
                    if(!zusammen) {

                        if(debitorBezahlart > 0 && bInfo != null) {
                            if(useRabatt) {
                                bInfo.RabattId = rabattID;
                                nHistory.NewHistory(elements, 1, 0L, 0, SummGroup, debitorNummer, bInfo, refund, Long.valueOf(bonID), newPrice, addPriceForNewRechnung, false);
                            }
                        }
                        else {
                            nHistory.NewHistory(elements, 1, 0L, 0, SummGroup, 0L, null, refund, Long.valueOf(bonID), newPrice, addPriceForNewRechnung, false);
                        }
                    }
                    else {
                        if(debitorBezahlart > 0 && useRabatt && bInfo != null) {
                            bInfo.RabattId = rabattID;
                        }
                    }
                }

                cursor.close();
            }
        }

        // A combined run mixing refund and normal Bons writes nothing and shows a toast; otherwise
        // the refund flag of the single entry is addMehrf, e.g. two refund Bons give one refund
        // entry.
        if(zusammen) {

            if(mixedRefund) {
                ToastCompat.makeText(mActivity, getResources().getString(R.string.txt_Toast_Gutschrift_Rechnungen), Toast.LENGTH_SHORT).show();
            }
            else {
                CRefund refund = new CRefund(addMehrf);

                if(bInfo != null) {
                    if(useRabatt) {
                        nHistory.NewHistory(elements, 1, 0L, 0, SummGroup, debitorNummer, bInfo, refund,  rechnungsNumberArr, newPrice, addPriceForNewRechnung, false);
                    }
                }
                else {
                    nHistory.NewHistory(elements, 1, 0L, 0, SummGroup, 0L, null, refund, rechnungsNumberArr, newPrice, addPriceForNewRechnung, false);
                }
            }

        }

        // No open product gives the only-Rechnungen toast; open products but no entry (the
        // missing-right case) give the no-permission toast.
        if(notSentBon) {
            if(nHistory.getHistorySize() > 0) {


                // Archive paths from a search take precedence over mOldDBPath.
                if(dbArr.size() > 0 ) {
                    DB.NeueBestellTransaktionRechnungenUpdaten(printerID, History.copy(nHistory), null, dbArr, useTip); //Bon in neue Transaktion speichern
                }
                else {
                    DB.NeueBestellTransaktionRechnungenUpdaten(printerID, History.copy(nHistory), mOldDBPath, null, useTip); //Bon in neue Transaktion speichern
                }

                ToastCompat.makeText(mActivity, getResources().getString(R.string.txt_Toast_new_Rechnungen_drucken), Toast.LENGTH_SHORT).show();
            }
            else {
                ToastCompat.makeText(mActivity, getResources().getString(R.string.txt_Toast_keine_Berechtigung), Toast.LENGTH_SHORT).show();
            }
        }
        else {
            ToastCompat.makeText(mActivity, getResources().getString(R.string.txt_Toast_Nur_Rechnungen), Toast.LENGTH_SHORT).show();
        }


        // Only the Bons selection is cleared; exclusivity means no Rechnung was checked.
        if(mBonsAdapter.mCheckedGroups != null) {
            mBonsAdapter.mCheckedGroups.clear();
            mBonsAdapter.notifyDataSetChanged();
        }

        nHistory.clearHistory();

    }

    /**
     * Static, so it needs no fragment; the caller passes the fragment's state and positions c on
     * the Rechnung row. One History entry is built from the product line ids and every PrintData
     * returned by printBon is sent to the bound service.
     */
    public static void printCopyRechnung(Context ctx, Datenbankzugriff DB, SQLiteDatabase mOldDB, String mOldDBPath, String mFilter, LongSparseArray<SQLiteDatabaseInfo> mSearchDBs,
                                         Cursor c, long printerID, boolean zusammen) {
        History history = new History();

        long rechnungsNr = c.getLong(0);
        long Debitor = c.getLong(5);

        long dbID =  c.getLong(8);

        int tseInx = c.getColumnIndex("r_hash");
        int tseDataInx = c.getColumnIndex("tse_data");

        float rabattSumme = c.getFloat(17);
        float zusatzPreis = c.getFloat(18);

        // TSE data: the "tse_data" text as bytes in the platform default charset when present and
        // not null, else the "r_hash" blob, else null.
        byte[] tseCrypt = tseInx != -1 ? c.getBlob(tseInx) : null;

        byte[] tseData = tseDataInx != -1 && !c.isNull(tseDataInx) ? c.getString(tseDataInx).getBytes() : tseCrypt;

        Cursor cursor;
        SQLiteDatabase usedDB;
        // Search archive when a filter is set and the source key is above 0; otherwise mOldDB,
        // null for the current database. usedDB stays null outside a search.
        if(mFilter != null && dbID > 0) {
            usedDB = mSearchDBs.get(dbID).mDb;
            cursor = DB.getBestellteProdukteFromRechnung(rechnungsNr, usedDB, "(produkte.p_type=0 OR produkte.p_type=203 OR produkte.p_type=204 OR produkte.p_type=205)");
        }
        else {
            cursor = DB.getBestellteProdukteFromRechnung(rechnungsNr, mOldDB, "(produkte.p_type=0 OR produkte.p_type=203 OR produkte.p_type=204 OR produkte.p_type=205)");
            usedDB = null;
        }

        // Without product lines no history entry is added, but printBon is still called with the
        // empty history.
        if(cursor.moveToFirst()) {
            ArrayList<HistorySubElement> elements = new ArrayList<HistorySubElement>();

            do {
                long ID = cursor.getLong(0);

                elements.add(new HistorySubElement(ID, 0));
            }while(cursor.moveToNext());

            long GutscheinID = c.getLong(13);

            CGutscheinInfo gInfo = GutscheinID > 0 ? DB.getGutscheinInfo(GutscheinID) : null;

            history.NewHistory(elements, 1, c.getLong(1), (int)rechnungsNr, 0.0F, Debitor, gInfo, null, tseData, rabattSumme, zusatzPreis, zusammen);
        }

        cursor.close();

        ArrayList<PrintData> printData;

        // The path tells printBon which database the ids belong to: search archive, then open
        // archive, then the current database.
        if(usedDB != null)
            printData = Datenbankzugriff.printBon(printerID,History.copy(history).getHistory(), usedDB.getPath(),true,true);
        else if(mOldDB != null)
            printData = Datenbankzugriff.printBon(printerID,History.copy(history).getHistory(), mOldDBPath,true,true);
        else
            printData = Datenbankzugriff.printBon(printerID,History.copy(history).getHistory(), null,true,true);

        if(printData != null) {
            for(PrintData data : printData) {
                FileLogger.d(TAG, "Send Print Bon", new Object[0]);

                ServiceSupporter.getinstance(ctx).mBoundService.print(data);
            }
        }

        history.clearHistory();
    }

    /**
     * Like printCopyRechnung for a Bon row in c, with "b_hash" as TSE fallback and a product query
     * that also takes cashbook types by the same range rule as testCashbook. Marks the Bon printed
     * in the database it came from, and prints only when the Bon has product lines.
     */
    public static void printCopyBon(Context ctx, Datenbankzugriff DB, SQLiteDatabase mOldDB, String mOldDBPath, String mFilter, LongSparseArray<SQLiteDatabaseInfo> mSearchDBs,
                                    Cursor c, long printerID, boolean zusammen) {
        History history = new History();

        long rechnungsNr = c.getLong(0);
        long Debitor = c.getLong(9);

        long dbID = c.getLong(11);

        int tseInx;
        byte[] tseCrypt = (tseInx = c.getColumnIndex("b_hash")) != -1 ? c.getBlob(tseInx) : null;

        int tseDataInx;
        byte[] tseData = (tseDataInx = c.getColumnIndex("tse_data")) != -1 && !c.isNull(tseDataInx) ? c.getString(tseDataInx).getBytes() : tseCrypt;

        // Cashbook type ranges: first array value up to first value plus length minus one.
        int einnahmenArr[] = ctx.getResources().getIntArray(R.array.cashbook_type_einnahme_vals);
        int einnahmMin = einnahmenArr[0];
        int einnahmMax = einnahmenArr.length+einnahmMin-1;

        int ausgabeArr[] = ctx.getResources().getIntArray(R.array.cashbook_type_ausgabe_vals);
        int ausgabeMin = ausgabeArr[0];
        int ausgabeMax = ausgabeArr.length+ausgabeMin-1;

        Cursor cursor;
        SQLiteDatabase usedDB;
        if(mFilter != null && dbID > 0) {
            usedDB = mSearchDBs.get(dbID).mDb;
            cursor = DB.getBestellteProdukteFromBon(rechnungsNr, usedDB, "(" +
                    "((produkte.p_type=0" +      //Bestellbare Produkte
                    " OR produkte.p_type=203" +
                    " OR produkte.p_type=204" +
                    " OR produkte.p_type=205" +
                    "))" +

                    " OR " +
                    "(" +   //Einnahmen oder Ausgaben
                    "(produkte.p_type>="+einnahmMin+" AND produkte.p_type<="+einnahmMax+")" +
                    " OR " +
                    "(produkte.p_type>="+ausgabeMin+" AND produkte.p_type<="+ausgabeMax+")" +
                    "))"
            );
        }
        else {
            cursor = DB.getBestellteProdukteFromBon(rechnungsNr, mOldDB, "(" +
                    "((produkte.p_type=0" +      //Bestellbare Produkte
                    " OR produkte.p_type=203" +
                    " OR produkte.p_type=204" +
                    " OR produkte.p_type=205" +
                    "))" +

                    " OR " +
                    "(" +   //Einnahmen oder Ausgaben
                    "(produkte.p_type>="+einnahmMin+" AND produkte.p_type<="+einnahmMax+")" +
                    " OR " +
                    "(produkte.p_type>="+ausgabeMin+" AND produkte.p_type<="+ausgabeMax+")" +
                    "))"
            );
            usedDB = null;
        }


        if(cursor.moveToFirst()) {

            // The refund flag from the first product line is passed to printBon.
            boolean negativ = cursor.getInt(2) > 0 ? true : false;

            ArrayList<HistorySubElement> elements = new ArrayList<HistorySubElement>();

            do {
                long ID = cursor.getLong(0);

                elements.add(new HistorySubElement(ID, 0));
            }while(cursor.moveToNext());

            long GutscheinID = c.getLong(16);

            CGutscheinInfo gInfo = GutscheinID > 0 ? DB.getGutscheinInfo(GutscheinID) : null;

            history.NewHistory(elements, 2, c.getLong(1), (int)rechnungsNr, 0.0F, true, Debitor, gInfo, tseData, zusammen);

            ArrayList<PrintData> printData;

            if(usedDB != null) {
                DB.setBonPrintedOldDB(rechnungsNr, usedDB.getPath());
                printData = Datenbankzugriff.printBon(printerID, History.copy(history).getHistory(), usedDB.getPath(),negativ,true);
            }
            else if(mOldDB != null) {
                DB.setBonPrintedOldDB(rechnungsNr, mOldDBPath);
                printData = Datenbankzugriff.printBon(printerID, History.copy(history).getHistory(), mOldDBPath,negativ,true);
            }
            else {
                DB.setBonPrinted(rechnungsNr);
                printData = Datenbankzugriff.printBon(printerID, History.copy(history).getHistory(), null,negativ,true);
            }

            if(printData != null) {
                for(PrintData data : printData) {
                    FileLogger.d(TAG, "Send Print Bon", new Object[0]);

                    ServiceSupporter.getinstance(ctx).mBoundService.print(data);
                }
            }

            history.clearHistory();
        }

        cursor.close();
    }

    /**
     * Copies every checked Rechnung, then every checked Bon. Selections are cleared and the toast
     * shown only when at least one copy was sent.
     */
    private void printCopy(long printerID, boolean zusammen) {

        boolean cDone = false;

        // Rechnungen Kopieren
        for(int i=0;i<mRechungenAdapter.getGroupCount();i++){
            if(mRechungenAdapter.getGroupCheckStatus(i) == 1){
                // The static copy methods read the current row of the cursor they get, so the
                // adapter cursor is moved first.
                mRechungenAdapter.getCursor().moveToPosition(i);
                printCopyRechnung(ctx.getActivity().getApplicationContext(), DB, mOldDB, mOldDBPath, mFilter, mSearchDBs, mRechungenAdapter.getCursor(), printerID,
                        zusammen);

                cDone = true;
            }
        }

        //Bon Kopieren
        for(int i=0;i<mBonsAdapter.getGroupCount();i++){
            if(mBonsAdapter.getGroupCheckStatus(i) == 1){
                mBonsAdapter.getCursor().moveToPosition(i);
                printCopyBon(ctx.getActivity().getApplicationContext(), DB, mOldDB, mOldDBPath, mFilter, mSearchDBs, mBonsAdapter.getCursor(), printerID,
                        zusammen);

                cDone = true;
            }
        }

        if(cDone) {

            if(mRechungenAdapter.mCheckedGroups != null) {
                mRechungenAdapter.mCheckedGroups.clear();
                mRechungenAdapter.notifyDataSetChanged();
            }

            if(mBonsAdapter.mCheckedGroups != null) {
                mBonsAdapter.mCheckedGroups.clear();
                mBonsAdapter.notifyDataSetChanged();
            }

            ToastCompat.makeText(mActivity, getResources().getString(R.string.txt_Toast_Rechnungen_drucken), Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Builds the menu and, when search is enabled, starts or resumes the archive scan that fills
     * the spinner. Expansion state restarts collapsed on each creation. The reopen item is visible
     * only for device type 0.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.rechnungenmenue, menu);

        FileLogger.d(TAG, "onCreateOptionsMenu", new Object[0]);

        //Icons der Menü Items sichtbar machen
        if(menu instanceof MenuBuilder){
            MenuBuilder m = (MenuBuilder) menu;
            m.setOptionalIconsVisible(true);
        }

        mExpandCollapseItem = menu.findItem(R.id.opt_RechnungenExpandCollapse);

        MenuItem rechnungFilter = menu.findItem(R.id.opt_RechnungenGutschrift);

        MenuItem openTales = menu.findItem(R.id.opt_RechnungenOeffnen);
        mExpand = false;

        Authentication ac = Authentication.getInstance(getActivity().getApplicationContext());

        if(ac.getGeraeteType() == 0) {
            openTales.setVisible(true);
        }
        else {
            openTales.setVisible(false);
        }

        mSearchItem = menu.findItem(R.id.opt_RechnungenSearch);

        // Search is hidden and disabled on non-server devices or under an archive restriction.
        if(!ServiceSupporter.getinstance(getActivity().getApplicationContext()).isServer() || mRestrictCnt > 0) {
            mSearchItem.setVisible(false);
            mSearchItem.setEnabled(false);
        }

        // A new task scans the archives; an existing one is rebound to this instance and setData
        // fills the spinner from whatever mData holds.
        if(mSearchEnabled) {
            if (mTask == null) {
                FileLogger.d(TAG, "onCreateView() create new Task", new Object[0]);
                mTask = new SearchDBTask();

                mTask.setFragment(this);
                mTask.execute();
            } else {
                FileLogger.d(TAG, "onCreateView() resume old Task", new Object[0]);
                mTask.setFragment(this);
                setData();
            }
        }

        mSearchView = (SearchView)MenuItemCompat.getActionView(mSearchItem);
        mSearchItem.setShowAsActionFlags(MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW|MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT|MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        // Collapsing the search item clears the filter via refreshFilter(null), which closes the
        // search archives and reloads, then empties the query text.
        MenuItemCompat.setOnActionExpandListener(mSearchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                refreshFilter(null);

                mSearchView.setQuery("", false);

                mSearchView.clearFocus();

                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }
        });
        mSearchView.setOnQueryTextListener(this);

        try {
            // Platform id of the search text field; a missing view throws and is ignored, keeping
            // the default background.
            int searchImgId = mSearchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);

            EditText searchEditText = (EditText) mSearchView.findViewById(searchImgId);
            searchEditText.setBackgroundResource(R.drawable.my_textfield_searchview_holo_light);
        }
        catch(Exception e) {
        }

        try {
            LinearLayout searchLay = (LinearLayout) mSearchView.findViewById(R.id.search_plate);
            searchLay.setBackgroundResource(R.drawable.my_textfield_searchview_holo_light);
        }
        catch(Exception e) {
        }

        // setMenuItems currently has an empty body.
        setMenuItems();
    }

    public void setMenuItems() {

    }

    /**
     * Every record action first requires at least one checked group in either list, then opens its
     * dialog or runs directly.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection

        int itemID = item.getItemId();

        Authentication ac = Authentication.getInstance(getActivity().getApplicationContext());

        FileLogger.d(TAG, "onOptionsItemSelected(), Item Title: "+item.getTitle()+", User: " + ac.getUserName(), new Object[0]);

        if(itemID == R.id.opt_RechnungenPrint) {
            if(mRechungenAdapter.getGroupsCheckedSummary() == false && mBonsAdapter.getGroupsCheckedSummary() == false ) {
                ToastCompat.makeText(getActivity(), getResources().getString(R.string.txt_Toast_Rechnungen__no_selection), Toast.LENGTH_SHORT).show();
            }
            else {
                print(0, false, false);
            }

            return true;
        }
        else if(itemID == R.id.opt_RechnungenPrint_hospitality) {
            if(mRechungenAdapter.getGroupsCheckedSummary() == false && mBonsAdapter.getGroupsCheckedSummary() == false ) {
                ToastCompat.makeText(getActivity(), getResources().getString(R.string.txt_Toast_Rechnungen__no_selection), Toast.LENGTH_SHORT).show();
            }
            else {
                print(0, false, true);
            }

            return true;
        }
        else if(itemID == R.id.opt_BonsToRechnungen) {
            if(mRechungenAdapter.getGroupsCheckedSummary() == false && mBonsAdapter.getGroupsCheckedSummary() == false ) {
                ToastCompat.makeText(getActivity(), getResources().getString(R.string.txt_Toast_Rechnungen__no_selection), Toast.LENGTH_SHORT).show();
            }
            else {

                // Several Bons without a search take the summary option from
                // "allowSummarizeReceipt"; with a search active it is never offered.
                if(mBonsAdapter.getGroupsCheckedCount() > 1) {

                    if(mFilter != null) {
                        print(1, false, false);
                        return true;
                    }
                    boolean pSignale = ConfigFile.getInstance(getActivity().getApplicationContext()).getBooleanValue("allowSummarizeReceipt");

                    print(1, pSignale, false);
                }
                else {
                    print(1, false, false);
                }
            }

            return true;
        }

        else if(itemID == R.id.opt_RechnungenGutschrift) {
            // Gutschrift and reopening both need "u_per_gutschrift", the current database, no open
            // search archives and an unlocked activity database.
            if(mRechungenAdapter.getGroupsCheckedSummary() == false  && mBonsAdapter.getGroupsCheckedSummary() == false) {
                ToastCompat.makeText(getActivity(), getResources().getString(R.string.txt_Toast_Rechnungen__no_selection), Toast.LENGTH_SHORT).show();
            }
            else if(!ac.getAccessBoolean("u_per_gutschrift")) {
                ToastCompat.makeText(getActivity(), getResources().getString(R.string.txt_Toast_keine_Berechtigung), Toast.LENGTH_SHORT).show();
            }
            else if(mSelection == 0 && mSearchDBs == null) {
                if(!((MyFragmentActivity)getActivity()).mLockDB)
                    print(2, false, false);
                else {
                    ToastCompat.makeText(mActivity, getResources().getString(R.string.txt_Toast_DB_locked), Toast.LENGTH_SHORT).show();
                }
            }
            else {
                ToastCompat.makeText(getActivity(), getResources().getString(R.string.txt_Toast_Rechnungen__old_db), Toast.LENGTH_SHORT).show();
            }
        }
        else if(itemID == R.id.opt_RechnungenOeffnen) {

            if(mRechungenAdapter.getGroupsCheckedSummary() == false  && mBonsAdapter.getGroupsCheckedSummary() == false) {
                ToastCompat.makeText(getActivity(), getResources().getString(R.string.txt_Toast_Rechnungen__no_selection), Toast.LENGTH_SHORT).show();
            }
            else if(!ac.getAccessBoolean("u_per_gutschrift")) {
                ToastCompat.makeText(getActivity(), getResources().getString(R.string.txt_Toast_keine_Berechtigung), Toast.LENGTH_SHORT).show();
            }
            else if(mSelection == 0 && mSearchDBs == null) {
                if(!((MyFragmentActivity)getActivity()).mLockDB)
                    reOpenTable();
                else {
                    ToastCompat.makeText(mActivity, getResources().getString(R.string.txt_Toast_DB_locked), Toast.LENGTH_SHORT).show();
                }
            }
            else {
                ToastCompat.makeText(getActivity(), getResources().getString(R.string.txt_Toast_Rechnungen__old_db), Toast.LENGTH_SHORT).show();
            }
        }
        else if(itemID == android.R.id.home) {

            // Home closes the open archive before finishing the activity.
            if(mOldDB != null) {
                mOldDB.close();
            }

            mActivity.finish();

            return true;
        }
        else if(itemID == R.id.opt_RechnungenEinstellungen) {

            Intent Einstellungen = new Intent(mActivity, KellnerEinstellungen.class);
            // Opens the settings activity with request code 1.
            startActivityForResult(Einstellungen, 1);
            return true;
        }
        else if(itemID == R.id.opt_RechnungenExpandCollapse){

            // Toggles icon, title and the expansion of every group in both lists; exceptions leave
            // the lists as they are.
            try {
                if(mExpand) {
                    mExpand = false;

                    mExpandCollapseItem.setIcon(R.drawable.ic_av_full_screen);
                    mExpandCollapseItem.setTitle(R.string.men_RechnungenExpand);

                }
                else {
                    mExpand = true;

                    mExpandCollapseItem.setIcon(R.drawable.ic_av_return_from_full_screen);
                    mExpandCollapseItem.setTitle(R.string.men_RechnungenCollapse);
                }

                // Expand alle Gruppen
                for(int i=0;i<mRechungenAdapter.getGroupCount();i++){
                    if(mExpand) {
                        mExpRechnungenLv.expandGroup(i);
                    }
                    else {
                        mExpRechnungenLv.collapseGroup(i);
                    }
                }

                // Expand alle Gruppen
                for(int i=0;i<mBonsAdapter.getGroupCount();i++){
                    if(mExpand) {
                        mExpBonsLv.expandGroup(i);
                    }
                    else {
                        mExpBonsLv.collapseGroup(i);
                    }
                }

            } catch (Exception e) {

            }

            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds the spinner: index 0 is the current database, then each archive's date in LONG date
     * and SHORT time format, in mData order, so index i maps to mData.get(i - 1) in changeDB. Then
     * changeDB loads the current mSelection.
     */
    private void setData() {

        try {
            mDBAdapter.clear();
            // Notifications stay off while entries are added; one notifyDataSetChanged follows.
            mDBAdapter.setNotifyOnChange(false);

            mDBAdapter.add((String) mActivity.getResources().getText(R.string.txt_Rechnungen_aktuelle));

            if(mData != null) {

                java.text.DateFormat df = java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.LONG, java.text.DateFormat.SHORT);

                for(CDBNameInfo item : mData) {
                    String name = df.format(item.DBDate);

                    mDBAdapter.add(name);
                }
            }

            mDBAdapter.notifyDataSetChanged();

            changeDB();
        }
        catch(Exception e) {
            FileLogger.e(TAG, e);
        }

    }

    /**
     * Back key: drops the archive list and spinner adapter, detaches and forgets the static task
     * so a finishing scan no longer writes into this fragment, closes the archive and finishes the
     * activity. Returns false for every key.
     */
    public boolean MyOnKeyDown(int keyCode, KeyEvent event) {
        FileLogger.d(TAG, "MyOnKeyDown()", new Object[0]);

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if(mData != null) {
                mData.clear();
                mData = null;
            }

            if(mDBAdapter != null) {
                mDBAdapter.clear();
                mDBAdapter = null;
            }

            if(mTask != null) {
                mTask.setFragment(null);
                mTask = null;
            }

            if(mOldDB != null) {
                mOldDB.close();
            }
            mActivity.finish();
        }
        return false;
    }

    /**
     * Typing does not filter; only onQueryTextSubmit starts a search.
     */
    @Override
    public boolean onQueryTextChange(String arg0) {
        return true;
    }

    /**
     * Runs the search and hides the keyboard, moving focus to the Rechnungen list.
     */
    @Override
    public boolean onQueryTextSubmit(String filter) {
        refreshFilter(filter);

        if(mExpRechnungenLv != null) {
            KeyboardHelper.toggleKeyboard(getActivity(), mExpRechnungenLv, false);
            mExpRechnungenLv.requestFocus();
        }

        return true;
    }

    /**
     * The task's constructor sets mFilter synchronously, before execute runs onPreExecute.
     */
    private void refreshFilter(String filter) {
        (new RefreshFilterTask(filter)).execute();
    }

    /**
     * Clears the filter the same way the collapse listener does.
     */
    @Override
    public boolean onClose() {
        refreshFilter(null);
        return true;
    }

    /**
     * Both loaders use an anonymous SimpleCursorLoader whose loadCursor reads mOldDB, mOldDBDate,
     * mSearchDBs and mFilter when it runs, not when it is created. Returns null for an unknown id
     * or after a logged exception.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        Loader<Cursor> cl = null;

        try {
            FileLogger.d(TAG, "onCreateLoader: "+String.valueOf(id), new Object[0]);

            // The all-orders URI applies only to the current database without a search; an archive
            // or a search uses the local URI.
            Uri content_uri = (mOldDB == null) && (mFilter == null) ? Datenbankzugriff.CONTENT_URI_ALLE_BESTELLUNGEN : Datenbankzugriff.CONTENT_URI_LOKAL;
            Datenbankzugriff db = DB;

            switch(id) {
                case LOADER_RECHNUNGEN_ID:
                    cl = new SimpleCursorLoader(mActivity, content_uri) {
                        @Override
                        public Cursor loadCursor() {
                            Cursor c = db.getRechnungen(mOldDB, mOldDBDate, mSmallScreenSize, mSearchDBs, mFilter, mMeineBestellungen, mRetail, mRestrictCnt);
                            return c;
                        }
                    };
                    break;

                case LOADER_BONS_ID:
                    cl = new SimpleCursorLoader(mActivity, content_uri) {
                        @Override
                        public Cursor loadCursor() {
                            Cursor c = db.getBons(mOldDB, mOldDBDate, mSmallScreenSize, mSearchDBs, mFilter, mMeineBestellungen, mRetail, mRestrictCnt);
                            return c;
                        }
                    };
                    break;
            }
        }
        catch(Exception e) {
            FileLogger.e(TAG, e);
        }
        return cl;
    }

    /**
     * A non-empty cursor hides the empty overlay; otherwise the overlay shows the empty text with
     * its progress hidden. The cursor then goes to the matching adapter.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
        try {
            int id = loader.getId();

            FileLogger.d(TAG, "onLoadFinished: "+String.valueOf(id), new Object[0]);

            switch(id) {
                case LOADER_BONS_ID:

                    if(c != null && c.getCount() > 0) {
                        mEmptyBonsLay.setVisibility(View.GONE);
                    }
                    else {
                        mEmptyBonsTv.setText(R.string.txt_Tischauswahl_Bons_empty_list);
                        mEmptyBonsProgress.setVisibility(View.INVISIBLE);
                    }

                    mBonsAdapter.changeCursor(c, false);
                    break;
                case LOADER_RECHNUNGEN_ID:

                    if(c != null && c.getCount() > 0) {
                        mEmptyRechnungenLay.setVisibility(View.GONE);
                    }
                    else {
                        mEmptyRechnungenTv.setText(R.string.txt_Tischauswahl_Rechnungen_empty_list);
                        mEmptyRechnungenProgress.setVisibility(View.INVISIBLE);
                    }

                    mRechungenAdapter.changeCursor(c, false);
                    break;
            }
        }
        catch(Exception e) {
            FileLogger.e(TAG, e);
        }
    }

    /**
     * Adapters may already be null after onDestroyView, hence the checks.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        //NOTE: don't close cursor it's managed by loader.
        try {
            int id = loader.getId();
            FileLogger.d(TAG, "onLoadFinished: "+String.valueOf(id), new Object[0]);

            switch(id) {
                case LOADER_BONS_ID:
                    if(mBonsAdapter != null)
                        mBonsAdapter.changeCursor(null);
                    break;
                case LOADER_RECHNUNGEN_ID:
                    if(mRechungenAdapter != null)
                        mRechungenAdapter.changeCursor(null);
                    break;
            }
        }
        catch(Exception e) {
            FileLogger.e(TAG, e);
        }
    }

    /**
     * Applies a new search text: sets mFilter, shows the waiting overlays, opens or closes the
     * search archives off the UI thread, then reloads both lists.
     */
    public class RefreshFilterTask extends AdvancedAsyncTask<Void, Void, Boolean> {

        public RefreshFilterTask(String filter) {
            mFilter = filter;
        }

        @Override
        protected void onBackgroundError(Exception e) {
            FileLogger.d(TAG, "onBackgroundError", new Object[]{e});
        }

        @Override
        protected void onPreExecute() {

            mRechungenAdapter.setFilter(mFilter);
            mBonsAdapter.setFilter(mFilter);

            mEmptyBonsLay.setVisibility(View.VISIBLE);
            mEmptyRechnungenLay.setVisibility(View.VISIBLE);

            // The progress overlay appears only when archives still have to be opened; a second
            // search reuses them and shows no progress.
            if(mFilter != null) {
                if(mSearchDBs == null) {
                    mEmptyRechnungenTv.setText(R.string.txt_Tischauswahl_RechnungenBons_search_list);
                    mEmptyBonsTv.setText(R.string.txt_Tischauswahl_RechnungenBons_search_list);

                    mEmptyBonsProgress.setVisibility(View.VISIBLE);
                    mEmptyRechnungenProgress.setVisibility(View.VISIBLE);
                }
            }
            else {
                mEmptyRechnungenTv.setText(R.string.txt_Tischauswahl_Rechnungen_empty_list);
                mEmptyBonsTv.setText(R.string.txt_Tischauswahl_Bons_empty_list);

                mEmptyBonsProgress.setVisibility(View.INVISIBLE);
                mEmptyRechnungenProgress.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        protected Boolean doInBackground(Void v) {
            // Archives are opened once per search session and reused while the filter stays
            // non-null.
            if(mFilter != null) {
                if(mSearchDBs == null) {
                    ArrayList<CDBNameInfo> allDBs = CSearchDBFiles.search(getActivity(), true, false, false, null, 0, 0);
                    mSearchDBs = new LongSparseArray<SQLiteDatabaseInfo>(allDBs.size());

                    File currentDb = new File(DB.getDBName());

                    String currentDBStr = currentDb.getName();

                    for(CDBNameInfo dbInfo : allDBs) {

                        // The current database is skipped by file name; its rows come through the
                        // null handle instead.
                        if(currentDBStr.equals(dbInfo.latestDBFileName)) {
                            continue;
                        }

                        // Keyed by the archive date in milliseconds, the value that group rows
                        // carry as source key.
                        mSearchDBs.put(
                                dbInfo.DBDate.getTime(),
                                new SQLiteDatabaseInfo(
                                        CSearchDBFiles.openDB(getActivity(),dbInfo.latestDBFileName),
                                        dbInfo.DBDate));
                    }
                }
            }
            else {
                // A cleared filter closes every search archive.
                if(mSearchDBs != null) {
                    for (int i = 0; i < mSearchDBs.size(); i++) {
                        long key = mSearchDBs.keyAt(i);
                        SQLiteDatabaseInfo obj = mSearchDBs.get(key);

                        obj.mDb.close();
                    }

                    mSearchDBs = null;
                }
            }

            return true;
        }

        /**
         * Row positions change with the new result, so selections are cleared and cursors detached
         * before restartLoader reloads both lists.
         */
        @Override
        protected void onPostExecute(Boolean success) {

            try {
                if(mRechungenAdapter.mCheckedGroups != null) {
                    mRechungenAdapter.mCheckedGroups.clear();
                }

                if(mBonsAdapter.mCheckedGroups != null) {
                    mBonsAdapter.mCheckedGroups.clear();
                }

                mRechungenAdapter.changeCursor(null);
                mBonsAdapter.changeCursor(null);

                mActivity.getSupportLoaderManager().restartLoader(LOADER_RECHNUNGEN_ID, null, ctx);

                if(mBonsEnabled) {
                    mActivity.getSupportLoaderManager().restartLoader(LOADER_BONS_ID, null, ctx);
                }
            }
            catch(Exception e) {
                FileLogger.e(TAG, e);
            }

        }

    }

    /**
     * Scans the archive files in the background and hands the list to the bound fragment, which
     * builds the spinner from it.
     */
    public class SearchDBTask extends AdvancedAsyncTask<Void, Void, ArrayList<CDBNameInfo>> {

        private RechnungenFragment mFragment;

        @Override
        protected void onBackgroundError(Exception e) {
            FileLogger.d(TAG, "onBackgroundError", new Object[]{e});
        }

        /**
         * Rebinding lets a scan started by an earlier instance deliver to the current one; null
         * stops delivery.
         */
        void setFragment(RechnungenFragment f) {
            mFragment = f;
        }

        @Override
        protected void onPreExecute() {
            // The search item stays disabled until the scan has delivered.
            if(mSearchItem != null)
                mSearchItem.setEnabled(false);
        }

        @Override
        protected ArrayList<CDBNameInfo> doInBackground(Void nothing) {

            FileLogger.d(TAG, "SearchDBTask doInBackground()", new Object[0]);

            ArrayList<CDBNameInfo> all = null;

            try {
                all = CSearchDBFiles.search(mFragment.mActivity, true, false, false, null, 0, 100);
            }
            catch(Exception e) {
                FileLogger.e(TAG, e);
            }

            return all;
        }

        @Override
        protected void onPostExecute(ArrayList<CDBNameInfo> result) {

            FileLogger.d(TAG, "SearchDBTask onPostExecute()", new Object[0]);

            // A detached task (after the back key) or a failed scan delivers nothing.
            if(mFragment == null || result == null) {
                return;
            }

            // Only the first result is compared: it is dropped when the current database name
            // contains its file name.
            String currentName = Datenbankzugriff.getInstance(mFragment.mActivity.getApplicationContext()).getDBName();

            //Die aktive Datenbank sollte nicht zum durchsuchen vorhanden sein.
            if(!result.isEmpty() && currentName.contains(result.get(0).latestDBFileName)) {
                result.remove(0);
            }

            // setData fills the spinner and then calls changeDB for the current selection.
            mFragment.mData = result;
            mFragment.setData();

            if(mSearchItem != null)
                mSearchItem.setEnabled(true);
        }

    }

}
