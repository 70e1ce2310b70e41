package com.velralor.pos.gui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import com.example.fontlib.CustomFont;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textview.MaterialTextView;
import com.branovex.core.account.OdooLogin;
import com.velralor.ipc_intern.LocalMessenger;
import com.velralor.loggerlib.FileLogger;
import com.velralor.pos.R;
import com.velralor.pos.application.orderup;
import com.velralor.pos.authentication.Authentication;
import com.velralor.pos.common.CBestellung;
import com.velralor.pos.common.CKonfigInfo;
import com.velralor.pos.common.CRabatteInfo;
import com.velralor.pos.common.CZiel;
import com.velralor.pos.common.ConfigFile;
import com.velralor.pos.common.OrientationLockHelper;
import com.velralor.pos.common.PreisRunden;
import com.velralor.pos.common.ProduktGruppe;
import com.velralor.pos.common.StressTestDebug;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.db.SimpleCursorLoader;
import com.velralor.pos.dialogs.AbmeldenDialog;
import com.velralor.pos.dialogs.ExportDBDialog;
import com.velralor.pos.dialogs.KassaschlussDialog;
import com.velralor.pos.dialogs.OnDlgConfirmListener;
import com.velralor.pos.dialogs.PrintDialog;
import com.velralor.pos.dialogs.TischDialog;
import com.velralor.pos.dialogs.UpdateDBDialog;
import com.velralor.pos.dialogs.UserDialog;
import com.velralor.pos.dialogs.ZwischenstandDialog;
import com.velralor.pos.einstellungen.KellnerEinstellungen;
import com.velralor.pos.guihelper.CompassAssistant;
import com.velralor.pos.guihelper.CustomViewPager;
import com.velralor.pos.guihelper.MyFragmentActivity;
import com.velralor.pos.guihelper.MyFragmentActivityAuthentication;
import com.velralor.pos.guihelper.MyNachrichtenCursorListAdapter;
import com.velralor.pos.guihelper.MySlidingDrawer;
import com.velralor.pos.guihelper.TableSubButton;
import com.velralor.pos.guihelper.ViewCollapseAnimation;
import com.velralor.pos.guihelper.ViewExpandAnimation;
import com.velralor.pos.guimenu.MenuActivity;
import com.velralor.pos.taptargettutorials.TapTutorial;
import com.velralor.shareddb.support.ServiceSupporter;
import com.viewpagerindicator.TitlePageIndicator;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import me.drakeet.support.toast.ToastCompat;

/**
 * One object serves as click listener for the drawer controls, as LoaderManager callbacks for
 * every loader started here, and as LocalMessenger listener for the zoom/pan and dialog-dismiss
 * channels subscribed in onResume.
 */
public class TischeFragment extends ListFragment implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor>, LocalMessenger.OnReceiveBroadcastListener
{
    private static final String TAG = "TischeFragment";

    /**
     * Holds this fragment, set in onCreate, so the inner ZielgruppenUpdateReceiver can pass it as
     * loader callbacks when it restarts the target-group loader.
     */
    private TischeFragment ctx;

    /**
     * The fixed loader ids are negative so they can never clash with the per-page loaders, whose
     * ids are the page indexes 0 to count-1: refreshFilter restarts loader i for each page, and
     * onCreateLoader's default case uses the id directly as an index into mZielGruppen.
     */
    private static final int LOADER_BESTELLUNGEN_ALLE_ZIELGRUPPEN_ID = -1;
    public static final int LOADER_STATUS_BEARBEITET_ID = -2;
    public static final int LOADER_STATUS_PREIS_ID = -3;
    private static final int LOADER_NACHRICHTEN_INFO_ID = -4;
    private static final int LOADER_NACHRICHTEN_LIST_ID = -5;
    private static final int LOADER_ZIELGRUPPEN_ID = -6;

    /**
     * Cursor adapter behind this ListFragment's list, showing the notification rows; it gets its
     * cursor from the notification-list loader and loses it in onLoaderReset.
     */
    private MyNachrichtenCursorListAdapter nachrichten_ad;

    private View mBaseView;
    private MySlidingDrawer sd;
    /**
     * True while the notification drawer is closed: it is set true when the drawer is locked at
     * creation and on every close, and false on open. Table taps, long taps and the back-key mode
     * cancels act only while it is true.
     */
    private boolean SliderState = false;

    private TextView status_tv_bearbeitet_tische_offen,
            status_tv_summe_bezahlung_offen,
            tischwechselText1,
            tischwechselText2,
            tischsplitText,
            userChangeText;

    private FloatingActionButton mTablePlanBt, mUserchangeDoneBt;

    private TextView status_nachrichten_ungelesen;
    private ImageView status_iv_summe_bezahlung_offen, mImgCompass;

    private LinearLayout tischwechselLay, tischsplitLay, userchangeLay;

    private LinearLayout tischInfoLay;

    private Datenbankzugriff DB;

    /**
     * The first and second table buttons picked during a table change; the first stays selected
     * until the change starts or is cancelled, and tischWechselReset clears both.
     */
    private TableSubButton tischWechselFirstZiel = null;
    private TableSubButton tischWechselSecondZiel = null;
    /**
     * At most one of these three mode flags is meant to be true: each header-config method, when
     * asked to change while another mode is on, resets that other mode and returns without
     * switching its own mode on.
     */
    private boolean mTischWechselEnabled = false;
    private boolean mTischSplitEnabled = false;
    private boolean mTischUserChangeEnabled = false;
    /**
     * Buttons picked during a user change, keyed by "<table id>_<split index>" so each part of a
     * split table counts separately; insertion order fixes the order of the header text. It is
     * created on first pick and set back to null by userChangeReset.
     */
    private LinkedHashMap<String, TableSubButton> mUserChangeMap;
    /**
     * The "my orders only" filter. It is persisted under TischeMeineBestellungen and read by the
     * loaders at load time, so restarting them applies a change.
     */
    private boolean mMeineTische = false;

    private ImageButton mHandleImageBt;

    private RelativeLayout mFragmentContainer;

    private ZielGruppenPagerAdapter mZielGruppenAdapter;
    private CustomViewPager mZielGruppenViewPager;
    private TitlePageIndicator mZielGruppenTitelIndicator;

    /**
     * Page layout: 0 puts every table on one page with paging disabled, 1 gives one page per
     * target group. It comes from pref_TischeModus or is forced to 1 in graphical mode, and it
     * survives recreation through the instance state.
     */
    private int mAlleZielgruppen;
    /**
     * Set when onCreateView has already loaded the groups synchronously, so the first result of
     * the target-group loader is skipped instead of rebuilding the pages a second time; it is
     * cleared once that skip has happened.
     */
    private boolean mSuppressInitZielGruppe = false;
    /**
     * Set by the update receiver just before it restarts the group loader, so only that reload
     * calls notifyDataSetChanged on the pager adapter; the flag is cleared after the notify.
     */
    private boolean mZielgruppenRefresh = false;
    /**
     * Number of pager pages returned by the adapter's getCount: 1 in single-page mode, otherwise
     * the row count of the last group query.
     */
    private int mZielGruppenCount;
    /**
     * Target groups in cursor order, indexed by page position and by per-page loader id; it is
     * null in single-page mode.
     */
    private ProduktGruppe[] mZielGruppen;

    private boolean mHideOpenOrderCounter;

    private ZielgruppenUpdateReceiver mZielgruppenUpdateReceiver;
    public static final String ZIELGRUPPEN_UPDATE_ACTION = "zielgruppen_update_action";

    /**
     * Per loader id, whether the one-time restart after an "already-closed" cursor error has just
     * been used. onLoadFinished sets it to true when it restarts and back to false after any run
     * that does not return early.
     */
    private SparseArray<Boolean> mLoaderRestartCounter = new SparseArray<>();

    /**
     * Bundle key for mAlleZielgruppen in the saved instance state.
     */
    private static final String STATE_ALLE_ZIELGRUPPEN = "alle_zielgruppen";

    private CompassAssistant mCompass;
    private MaterialTextView mCallibrationTv;

    /**
     * View mode of the graphical plan: FREE after the user zooms or pans, FIX after the plan
     * button resets the zoom, SENSOR while the plan follows the compass. It starts as FREE.
     */
    private GraphTableState mState = GraphTableState.FREE;

    public void setState(GraphTableState state)
    {
        mState = state;
    }

    public GraphTableState getState()
    {
        return mState;
    }

    private MyFragmentActivity mActivity;
    /**
     * Holds the parsed pref_TischeGraph value when the TablePlanner configuration is "true",
     * otherwise 0. The code compares it with 1 to enable graphical pages and with 0 to hide the
     * plan button.
     */
    private int mGraphicalTablePlan;

    /**
     * The compass exists only after onCreateView has built it in graphical mode, so in grid mode
     * these start and stop calls are skipped.
     */
    @Override
    public void onStart()
    {
        FileLogger.d(TAG, "onStart()");
        super.onStart();
        if (mCompass != null)
        {
            mCompass.start();
        }
    }

    @Override
    public void onResume()
    {
        // Marks in the application object that this screen is visible; onPause clears the flag
        // again.
        FileLogger.d(TAG, "onResume()");
        ((orderup) mActivity.getApplicationContext()).tischFragmentVisible = true;

        // Receiver für Zielgruppen-Update
        mZielgruppenUpdateReceiver = new ZielgruppenUpdateReceiver();
        // A fresh receiver is registered on each resume and unregistered and dropped in onPause,
        // so registrations stay paired. From Android 13 a runtime receiver takes an export flag,
        // and RECEIVER_NOT_EXPORTED keeps out broadcasts sent by other apps.
        IntentFilter zielgruppeIntentFilter = new IntentFilter(ZIELGRUPPEN_UPDATE_ACTION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            getActivity().registerReceiver(mZielgruppenUpdateReceiver, zielgruppeIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        }
        else
        {
            getActivity().registerReceiver(mZielgruppenUpdateReceiver, zielgruppeIntentFilter);
        }

        super.onResume();
        if (mCompass != null)
        {
            mCompass.start();
        }
        // Subscribes to zoom/pan changes from the graphical plan and to dialog-dismiss messages,
        // both handled in onReceiveBroadcast; onPause removes the same two channels for the same
        // activity.
        LocalMessenger.getInstance().setListener(mActivity,"zoom_pan_changed", this);
        LocalMessenger.getInstance().setListener(mActivity,"com.velralor.pos.ipc.dlg_dismiss", this);
    }

    @Override
    public void onPause()
    {
        // Undoes onResume in reverse: visibility flag, receiver, compass, then the two
        // LocalMessenger channels.
        FileLogger.d(TAG, "onPause()");
        ((orderup) mActivity.getApplicationContext()).tischFragmentVisible = false;
        // Receiver für Zielgruppen-Update
        getActivity().unregisterReceiver(mZielgruppenUpdateReceiver);
        // Dropped so the next onResume always registers a new receiver instead of reusing one that
        // has already been unregistered.
        mZielgruppenUpdateReceiver = null;

        super.onPause();
        if (mCompass != null)
        {
            mCompass.stop();
        }
        LocalMessenger.getInstance().removeListener(mActivity, "zoom_pan_changed");
        LocalMessenger.getInstance().removeListener(mActivity, "com.velralor.pos.ipc.dlg_dismiss");
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        FileLogger.d(TAG, "onSaveInstanceState()");
        // Saves the page layout so onCreate can restore it. That restored value survives only when
        // TablePlanner is enabled but pref_TischeGraph is not 1, because every other branch of
        // onCreateView assigns mAlleZielgruppen again.
        outState.putInt(STATE_ALLE_ZIELGRUPPEN, mAlleZielgruppen);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        FileLogger.d(TAG, "onCreate");
        // The activity is cast to MyFragmentActivity here and is used for the rest of the
        // fragment's life. Other methods cast it further to Tische or
        // MyFragmentActivityAuthentication, so only such a host works.
        ctx = this;
        mActivity = (MyFragmentActivity) getActivity();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mActivity.getApplicationContext());
        // getBoolean throws if the key was stored with another type; the catch then leaves the
        // filter at its default, false.
        try
        {
            mMeineTische = settings.getBoolean("TischeMeineBestellungen", false);
        }
        catch (Exception e)
        {

        }

        if (savedInstanceState != null)
        {
            mAlleZielgruppen = savedInstanceState.getInt(STATE_ALLE_ZIELGRUPPEN);
        }
        // Without this call onCreateOptionsMenu and onOptionsItemSelected would never be called
        // for this fragment.
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        FileLogger.d(TAG, "onCreateView");
        try
        {
            // Everything below is wrapped in one try: any exception while building the view is
            // logged and the activity is finished.
            mBaseView = inflater.inflate(R.layout.tischauswahl_fragment, container, false);
            DB = Datenbankzugriff.getInstance(mActivity.getApplicationContext());
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mActivity.getApplicationContext());

            // Records whether the layout preference was ever written. Only then is a stored value
            // trusted; otherwise a default is chosen by screen size.
            boolean exists = settings.contains("pref_TischeModus");

            // determine if graphical tableplan can and should be used
            CKonfigInfo configInfo = DB.getKonfigValue("TablePlanner", null);
            // Before Lollipop the graphical plan is refused with a toast, by treating the
            // configuration entry as missing.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            {
                ToastCompat.makeText(mActivity, getResources().getString(R.string.txt_Toast_graphical_tableplan_android_to_old),
                        Toast.LENGTH_SHORT).show();
                configInfo = null;
            }

            // Graphical mode needs the TablePlanner value to be exactly "true" (case ignored); an
            // empty value, any other text or a missing entry takes the grid branch.
            if (configInfo != null && configInfo.Value.length() > 0 &&  configInfo.Value.toLowerCase().equals("true"))
            {
                // Integer.valueOf throws on non-numeric text, which lands in the outer catch and
                // finishes the activity.
                mGraphicalTablePlan = Integer.valueOf(settings.getString("pref_TischeGraph", "1"));
                // The graphical plan needs one page per group, so the layout is forced to 1. A
                // stored "0" is overwritten so the settings screen shows the mode actually in use.
                if(mGraphicalTablePlan == 1)
                {
                    mAlleZielgruppen = 1;
                    int modus = Integer.valueOf(settings.getString("pref_TischeModus", "0"));
                    if(modus == 0)
                    {
                        SharedPreferences.Editor r = settings.edit();
                        r.putString("pref_TischeModus", "1");
                        r.commit();
                    }
                }
            }
            else
            {
                FileLogger.d(TAG, "Graphical Table Plan not enabled");
                mGraphicalTablePlan = 0;
                // Masks out the size class from screenLayout, for example SCREENLAYOUT_SIZE_LARGE
                // or SCREENLAYOUT_SIZE_XLARGE.
                int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
                // On first use, large and extra-large screens get all tables on one page (0) and
                // smaller screens one page per group (1); the choice is written to
                // pref_TischeModus so later starts read it back.
                if (!exists)
                {
                    // Bei großen Bildschirmen alle Ziele auf einer Seite anzeigen
                    if (screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE)
                    {
                        mAlleZielgruppen = 0;
                    }
                    else
                    {
                        mAlleZielgruppen = 1;
                    }
                    SharedPreferences.Editor r = settings.edit();
                    r.putString("pref_TischeModus", String.valueOf(mAlleZielgruppen));
                    r.commit();
                }
                else
                {
                    // Not first use: the stored choice is taken as it is, and a non-numeric value
                    // fails into the outer catch.
                    mAlleZielgruppen = Integer.valueOf(settings.getString("pref_TischeModus", "0"));
                }
            }

            mZielGruppenViewPager = (CustomViewPager) mBaseView.findViewById(R.id.TischePager);

            // Setup der Titelzeile
            mZielGruppenTitelIndicator = (TitlePageIndicator) mBaseView.findViewById(R.id.TischIndicator);
            CustomFont.setFontTitlePageIndicator(getActivity(), mZielGruppenTitelIndicator);
            // Before the pager is attached, the start page index is read back from ZielGruppeInit
            // into the activity, where onDestroyView saved it.
            mZielGruppenTitelIndicator.setShowDropdownMenu(true, R.color.expliste_group_grau);
            //Beim init, die Seite für ZielGruppenInit anzeigen
            ((Tische) mActivity).mZielGruppeInit = settings.getInt("ZielGruppeInit", 0);
            mImgCompass = (ImageView) mBaseView.findViewById(R.id.TischeCompass);

            // Single-page mode: one page, no group array, and the title strip hidden and disabled,
            // so the adapter's getItem passes group -1 to the only page.
            if (mAlleZielgruppen == 0)
            {
                // Alle Ziele auf einer Seite: Swipe und Indicator deaktivieren, nur Pos. 0 anzeigen
                mZielGruppenCount = 1;
                mZielGruppen = null;
                mZielGruppenTitelIndicator.setVisibility(View.GONE);
                mZielGruppenTitelIndicator.setEnabled(false);
                mZielGruppenViewPager.setPagingEnabled(false);
            }
            else
            {
                // Groups are read synchronously so the adapter knows the page count and titles
                // before the pager is attached. The cursor is closed as soon as setZielgruppen has
                // copied its rows into the array.
                Cursor cursorzielgruppen = DB.ladeZielGruppen();
                setZielgruppen(cursorzielgruppen);
                cursorzielgruppen.close();
                // The target-group loader started at the end of this method would deliver the same
                // rows, so its first result is ignored.
                mSuppressInitZielGruppe = true; // erster Durchlauf des Zielgruppen-Loaders wird unterdrückt
                mZielGruppenTitelIndicator.setVisibility(View.VISIBLE);
                mZielGruppenTitelIndicator.setEnabled(true);

                if (mGraphicalTablePlan == 1)
                {
                    // A limit equal to the page count keeps every graphical page alive on both
                    // sides of the current one, so plans are not torn down and rebuilt when
                    // swiping.
                    mZielGruppenViewPager.setOffscreenPageLimit(mZielGruppenCount);
                    mImgCompass.setVisibility(View.VISIBLE);
                    mImgCompass.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            showCallibrationDlg();
                        }
                    });

                }
            }

            // The adapter gets the layout mode and the group array as they are now. Page count and
            // graphical choice are still read from this fragment's fields at call time.
            mZielGruppenAdapter = new ZielGruppenPagerAdapter(this, mAlleZielgruppen, mZielGruppen);
            mZielGruppenViewPager.setAdapter(mZielGruppenAdapter);
            mZielGruppenAdapter.notifyDataSetChanged();
            // Starts on the restored page in multi-page mode, which setZielgruppen has clamped to
            // the page count, and on page 0 in single-page mode.
            mZielGruppenTitelIndicator.setViewPager(mZielGruppenViewPager, (mAlleZielgruppen == 0 ? 0 : ((Tische) mActivity).mZielGruppeInit));
            mZielGruppenTitelIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
            {
                @Override
                public void onPageScrolled(int i, float v, int i2)
                {
                }

                // Tracks the visible page in the activity and looks up its fragment through the
                // tag the activity keeps for that index. The compass icon and plan button appear
                // only on graphical pages, and setTableBtState repaints the button icon for the
                // current state.
                @Override
                public void onPageSelected(int position)
                {
                    ((Tische) mActivity).mZielGruppeInit = position;
                    String mTag = mActivity.getTabFragment(((Tische) mActivity).mZielGruppeInit);
                    ((Tische) mActivity).mZielFragment = (TischeButtonsFragment) mActivity.getSupportFragmentManager().findFragmentByTag(mTag);
                    if (((Tische) mActivity).mZielFragment instanceof TischeButtonsFragmentGraph)
                    {
                        setTableBtState(getState().ordinal());
                        mImgCompass.setVisibility(View.VISIBLE);
                        mTablePlanBt.show();
                    }
                    else
                    {
                        mImgCompass.setVisibility(View.GONE);
                        mTablePlanBt.hide();
                    }

                }

                @Override
                public void onPageScrollStateChanged(int state)
                {
                    FileLogger.d(TAG, "onPageScrollStateChanged: " + state);
                }
            });

            // Setup der Benachrichtigungsleiste
            mFragmentContainer = (RelativeLayout) mBaseView.findViewById(R.id.Tische_Fragment_Container);
            // Drawer setup: the drawer, its handle, the unread counter and the three mode header
            // bars, all of which are expanded or collapsed by the header-config methods.
            sd = (MySlidingDrawer) mBaseView.findViewById(R.id.BenachrichtigungSlider);
            mHandleImageBt = (ImageButton) mBaseView.findViewById(R.id.Benachrichtigunghandle);
            status_nachrichten_ungelesen = (TextView) mBaseView.findViewById(R.id.NotifyCounter);
            tischwechselLay = (LinearLayout) mBaseView.findViewById(R.id.tischwechsel_lay);
            tischsplitLay = (LinearLayout) mBaseView.findViewById(R.id.tischsplit_lay);
            userchangeLay = (LinearLayout) mBaseView.findViewById(R.id.userchange_lay);

            tischInfoLay = (LinearLayout) mBaseView.findViewById(R.id.table_info);
            tischwechselText1 = (TextView) mBaseView.findViewById(R.id.tischwechsel_first);
            tischwechselText2 = (TextView) mBaseView.findViewById(R.id.tischwechsel_second);
            tischsplitText = (TextView) mBaseView.findViewById(R.id.tischsplit);
            userChangeText = (TextView) mBaseView.findViewById(R.id.userchange);
            mUserchangeDoneBt = (FloatingActionButton) mBaseView.findViewById(R.id.userchange_done);
            // Ends the user-change selection by opening UserDialog, seeded with the signed-in
            // user's id.
            mUserchangeDoneBt.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View view)
                {
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    Authentication mAuthentication = Authentication.getInstance(mActivity.getApplicationContext());
                    long id = mAuthentication.getUserId();
                    UserDialog dlg = UserDialog.newInstance(id);
                    dlg.show(fm, "UserDialog");
                }
            });

            // The plan button exists only in graphical mode; in grid mode it is disabled and
            // removed from layout, and no compass is created.
            mTablePlanBt = (FloatingActionButton) mBaseView.findViewById(R.id.table_plan);
            if (mGraphicalTablePlan == 0)
            {
                mTablePlanBt.setEnabled(false);
                mTablePlanBt.setVisibility(View.GONE);
            }
            else
            {
                mTablePlanBt.setEnabled(true);
                mTablePlanBt.setVisibility(View.VISIBLE);

                // Built only in graphical mode. When the device has no suitable sensor, the
                // compass icon is hidden and no long-click calibration is offered, so the SENSOR
                // state cannot be reached through the button.
                mCompass = new CompassAssistant(getActivity());
                if (mCompass.isSupporting())
                {
                    // Rotation of view
                    mCompass.addListener(new CompassAssistant.CompassAssistantListener()
                    {
                        @Override
                        public void onCompassStarted()
                        {
                        }

                        @Override
                        public void onCompassStopped()
                        {
                        }

                        @Override
                        public void onNewDegreesToNorth(float degreesToNorth)
                        {
                        }

                        @Override
                        public void onNewSmoothedDegreesToNorth(float degreesToNorth)
                        {
                            // The plan is rotated only in SENSOR state and only when the current
                            // page is graphical, while the compass icon turns in every state.
                            if ((((Tische) mActivity).mZielFragment != null) && (getState() == GraphTableState.SENSOR))
                            {
                                if (((Tische) mActivity).mZielFragment instanceof TischeButtonsFragmentGraph)
                                {
                                    ((TischeButtonsFragmentGraph) ((Tische) mActivity).mZielFragment).setRotation(degreesToNorth);
                                }
                            }
                            if (mImgCompass != null)
                            {
                                // The icon is offset by 45 degrees from the smoothed heading; a
                                // heading of 90 degrees draws the icon at 45.
                                mImgCompass.setRotation(degreesToNorth - 45f);
                            }
                        }

                        @Override
                        public void onAccuracyChanged(int accuracy)
                        {
                            // mCallibrationTv is set only once the calibration dialog has been
                            // shown, so accuracy changes before that update nothing.
                            if (mCallibrationTv != null)
                            {
                                setCompassAccuracyDlg(accuracy);
                            }
                        }

                    });
                }
                else
                {
                    if (mImgCompass != null)
                    {
                        mImgCompass.setVisibility(View.GONE);
                    }
                }

                // Cycles the plan mode on the current graphical page: FREE goes to FIX after
                // resetting the zoom, FIX goes to SENSOR when the compass is supported, and SENSOR
                // goes back to FIX after resetting the zoom. Without a compass, a tap in FIX
                // changes nothing.
                mTablePlanBt.setOnClickListener(new View.OnClickListener()
                {

                    private int angle;

                    @Override
                    public void onClick(View v)
                    {
                        if ((((Tische) mActivity).mZielFragment != null) && (((Tische) mActivity).mZielFragment instanceof TischeButtonsFragmentGraph))
                        {
                            if (getState() == GraphTableState.FREE)
                            {
                                ((TischeButtonsFragmentGraph) ((Tische) mActivity).mZielFragment).resetZoom();
                                mTablePlanBt.setImageResource(R.drawable.ic_tableplan_fixed);
                                setState(GraphTableState.FIX);
                            }
                            else if (mCompass.isSupporting() && getState() != GraphTableState.SENSOR)
                            {
                                mTablePlanBt.setImageResource(R.drawable.ic_tableplan_compass);
                                setState(GraphTableState.SENSOR);
                                // Switching to SENSOR only warns with a toast when the compass
                                // reports that calibration is needed; the mode is entered anyway.
                                if (mCompass.calibrationRequired())
                                {
                                    ToastCompat.makeText(mActivity, getResources().getString(R.string.txt_Toast_Compass_calibration), Toast.LENGTH_SHORT).show();
                                }
                            }
                            else if (getState() == GraphTableState.SENSOR)
                            {
                                ((TischeButtonsFragmentGraph) ((Tische) mActivity).mZielFragment).resetZoom();
                                mTablePlanBt.setImageResource(R.drawable.ic_tableplan_fixed);
                                setState(GraphTableState.FIX);
                            }
                        }
                    }
                });
                // The long press opens the calibration dialog, which shows the current sensor
                // accuracy; it is offered only when the compass is supported.
                if (mCompass.isSupporting())
                {
                    mTablePlanBt.setOnLongClickListener(new View.OnLongClickListener()
                    {
                        @Override
                        public boolean onLongClick(View v)
                        {
                            showCallibrationDlg();
                            return true;
                        }
                    });
                }
            }

            status_tv_summe_bezahlung_offen = (TextView) mBaseView.findViewById(R.id.offene_Bestellungen_Summe);
            status_iv_summe_bezahlung_offen = (ImageView) mBaseView.findViewById(R.id.offene_Bestellungen_Icon);
            status_tv_bearbeitet_tische_offen = (TextView) mBaseView.findViewById(R.id.offene_Bestellungen_bearbeitet_nr);
            Button allesgelesen = (Button) mBaseView.findViewById(R.id.allesGelesen);
            RelativeLayout allesgelesenLayout = (RelativeLayout) mBaseView.findViewById(R.id.BenachrichtigunghandleLayout);

            // Labels are resolved once here and captured by the anonymous adapter below, which
            // combines them with database lookups to build each notification's detail line.
            String StrHH = (String) getResources().getText(R.string.txt_Nachricht_happyhour);
            String StrProdukt = (String) getResources().getText(R.string.txt_Nachricht_produktstatus_Produkt);
            String StrTimeout = (String) getResources().getText(R.string.txt_Nachricht_produktstatus_timeout);
            String StrZiel = (String) getResources().getText(R.string.txt_Nachricht_produktstatus_Ziel);
            String StrAusgabestelle = (String) getResources().getText(R.string.txt_Nachricht_produktstatus_Ort);
            String StrDate = (String) getResources().getText(R.string.txt_Nachricht_produktstatus_Zeit);
            String StrGeraet = (String) getResources().getText(R.string.txt_Nachricht_bestellung_konflikt_device);
            String StrRKSV1 = (String) getResources().getText(R.string.txt_Nachricht_rksv);
            String StrRKSV2 = (String) getResources().getText(R.string.txt_Nachricht_rksv_durration);

            // Column names are bound in order to the icon, action, time and detail views; the
            // adapter starts without a cursor until the notification-list loader delivers one.
            nachrichten_ad = new MyNachrichtenCursorListAdapter(mActivity, R.layout.benachrichtigungs_items,
                    null,
                    "n_typ",
                    "n_zeit",
                    "n_gelesen",
                    "n_data",
                    "n_erzeugerstandort_id",
                    "n_info",

                    R.id.benachrichtigung_icon,
                    R.id.benachrichtigung_Aktion,
                    R.id.benachrichtigung_Zeit,
                    R.id.benachrichtigung_Detail,
                    R.array.Nachrichten_aktionen_icons,
                    R.array.Nachrichten_aktionen_txt)
            {

                @Override
                protected String getProduktMsg(long _id)
                {
                    String msg;
                    // Gives "<product label>: <value>", where the value is whatever DB returns for
                    // this notification id.
                    String val = DB.getNachrichtProdukt(_id);
                    msg = StrProdukt + ": " + val;
                    return msg;
                }

                @Override
                protected String getBestellungMsg(long _id, long _id_bestellung)
                {
                    // The order's stored time is parsed as "yyyy-MM-dd HH:mm:ss" and shown as
                    // HH:mm, so a stored 14:05:30 appears as 14:05; if parsing fails the time part
                    // stays empty.
                    CBestellung bestellung = DB.getNachrichtBestellung(_id, _id_bestellung);
                    String msg = "";

                    String uhrzeit = "";
                    SimpleDateFormat dateFormat = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss");
                    try
                    {
                        Date date = dateFormat.parse(bestellung.Date);
                        uhrzeit = new SimpleDateFormat("HH:mm").format(date);

                    }
                    catch (ParseException e)
                    {
                    }

                    msg = StrAusgabestelle + ": " + bestellung.ausgabestelle + ", " + StrZiel + ": " + bestellung.Ziel + ", " + StrDate + ": " + uhrzeit;
                    return msg;
                }

                @Override
                protected String getTimoutMsg(String info)
                {
                    String msg;
                    if (info != null)
                    {
                        msg = StrTimeout + ": " + info;
                    }
                    else
                    {
                        msg = StrTimeout;
                    }
                    return msg;
                }

                @Override
                protected String getKonfliktMsg(long _id_geraet, long _id_bestellung)
                {
                    String msg;
                    // A missing device name or target name is shown as "?", so the line still
                    // reads "<device>: ?, <target>: ?" when both lookups return null.
                    String val = DB.getGeraetName(_id_geraet);

                    if (val != null)
                    {
                        msg = StrGeraet + ": " + val;
                    }
                    else
                    {
                        msg = StrGeraet + ": " + "?";
                    }
                    val = DB.getZielfromBestellung(_id_bestellung);
                    msg += ", " + StrZiel + ": " + (val != null ? val : ("?"));

                    return msg;
                }

                @Override
                protected boolean setGelesen(long id)
                {
                    // Marks a single notification as read and passes on the database result.
                    return DB.setNachrichtGelesen(id);
                }

                @Override
                protected boolean setAlleGelesen()
                {
                    DB.setAlleNachrichtenGelesen();
                    return false;
                }

                @Override
                protected String getHappyHourMsg(long id)
                {
                    // Gives "<happy hour label>: <name>" for the happy hour linked to this
                    // notification.
                    String HHName = DB.getNachrichtHappyHour(id);
                    String msg = StrHH + ": " + HHName;
                    return msg;
                }

                /**
                 * Zeigt RKSV Nachricht mit Dauer der Ausfallzeit in Stunden an.
                 *
                 * @param startTime ...Start der RKSV Ausfallzeit
                 * @param endTime   ...Ende der RKSV Ausfallzeit
                 * @param info      ...Microservice Log
                 */
                @Override
                protected String getRKSVMsg(String info, long startTime, long endTime)
                {
                    String msg;
                    // Integer hours between the two times: |end - start| / 3,600,000 ms, so
                    // 5,400,000 ms gives 1 h. A startTime of 0 leaves the duration at 0.
                    long duration = 0;
                    if (startTime != 0)
                    {
                        duration = Math.abs(endTime - startTime) / (1000 * 60 * 60); // duration in hours
                    }

                    // The log text is inserted only when it is non-empty; either way the line ends
                    // with "<duration label>: <n>h".
                    if (info != null && info.length() != 0)
                    {
                        msg = StrRKSV1 + ": " + info;
                        msg += ", " + StrRKSV2 + ": " + String.valueOf(duration) + "h";
                    }
                    else
                    {
                        msg = StrRKSV1;
                        msg += ", " + StrRKSV2 + ": " + String.valueOf(duration) + "h";
                    }
                    return msg;
                }
            };
            // Binds the notification adapter to this ListFragment's list view.
            setListAdapter(nachrichten_ad);

            // The drawer starts locked and closed, and SliderState is set to match.
            sd.lock();
            SliderState = true;
            sd.setOnDrawerCloseListener(new MySlidingDrawer.OnMyDrawerCloseListener()
            {
                @Override
                public void onDrawerClosed()
                {
                    SliderState = true;
                }
            });

            sd.setOnDrawerOpenListener(new MySlidingDrawer.OnMyDrawerOpenListener()
            {
                @Override
                public void onDrawerOpened()
                {
                    SliderState = false;
                }
            });

            // Forwards every touch on the drawer to the fragment container and returns false, so
            // the drawer's own handling still runs.
            sd.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    try
                    {
                        mFragmentContainer.dispatchTouchEvent(event);
                    }
                    catch (Exception e)
                    {
                        FileLogger.e(TAG, e);
                    }
                    return false;
                }
            });
            // The "all read" button, the handle area, the handle image and the unread counter all
            // come back to onClick.
            allesgelesen.setOnClickListener(this);
            allesgelesenLayout.setOnClickListener(this);
            mHandleImageBt.setOnClickListener(this);

            status_nachrichten_ungelesen.setOnClickListener(this);

            // For ausgabestellenNurPrinter values 1 and -1, the unprocessed-orders counter and its
            // icon are removed.
            if ((Datenbankzugriff.ausgabestellenNurPrinter == 1) || (Datenbankzugriff.ausgabestellenNurPrinter == -1))
            {
                // Bearbeitet-Zähler ausblenden
                status_tv_bearbeitet_tische_offen.setVisibility(View.GONE);
                ImageView IVbearbeitet = (ImageView) mBaseView.findViewById(R.id.offene_Bestellungen_bearbeitet_Icon);
                IVbearbeitet.setVisibility(View.GONE);
            }

            ConfigFile config = ConfigFile.getInstance(getActivity().getApplicationContext());
            // When hideOpenOrderCounter is set, the status bar is hidden and its two loaders are
            // never started; refreshFilter checks the same flag before restarting them.
            mHideOpenOrderCounter = config.getBooleanValue("hideOpenOrderCounter");
            if (mHideOpenOrderCounter)
            {
                tischInfoLay.setVisibility(View.GONE);
            }
            else
            {
                mActivity.getSupportLoaderManager().initLoader(LOADER_STATUS_PREIS_ID, null, this);
                mActivity.getSupportLoaderManager().initLoader(LOADER_STATUS_BEARBEITET_ID, null, this);
            }
            // These loaders cover the drawer list, the unread badge and the target groups. Loaders
            // for the pager pages are started through restartLoader, for example by refreshFilter.
            mActivity.getSupportLoaderManager().initLoader(LOADER_NACHRICHTEN_LIST_ID, null, this);
            mActivity.getSupportLoaderManager().initLoader(LOADER_NACHRICHTEN_INFO_ID, null, this);
            mActivity.getSupportLoaderManager().initLoader(LOADER_ZIELGRUPPEN_ID, null, this);

        }
        catch (Exception e)
        {
            FileLogger.e(TAG, e);
            // A failed setup closes the whole screen; the view that was inflated, if any, is still
            // returned.
            getActivity().finish();
        }

        return mBaseView;
    }

    public void setTableBtState(int idx)
    {
        // Turns an index into the state and sets the matching icon, for example after a page
        // change or when a graphical page restores its mode.
        setState(GraphTableState.fromInt(idx));

        switch (getState())
        {
            case FREE:
                mTablePlanBt.setImageResource(R.drawable.ic_tableplan_free);
                break;
            case FIX:
                mTablePlanBt.setImageResource(R.drawable.ic_tableplan_fixed);
                break;
            case SENSOR:
                mTablePlanBt.setImageResource(R.drawable.ic_tableplan_compass);
                break;
        }
    }

    private void showCallibrationDlg()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.MyAlertDialogTheme);
        View contentView = LayoutInflater.from(builder.getContext())
                .inflate(R.layout.sensor_alert_dialog_view, null, false);
        // Kept in a field so onAccuracyChanged can refresh the text while the dialog is open; the
        // current accuracy is shown straight away.
        mCallibrationTv = (MaterialTextView)contentView.findViewById(R.id.sensor_accuracy_text);
        setCompassAccuracyDlg(mCompass.currentAccuracy);

        builder.setTitle(R.string.sensor_status);
        builder.setView(contentView);
        builder.setPositiveButton(R.string.sensor_status_dlg_ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int i)
            {
                // Both the OK button and the dismiss listener unlock the orientation, so the lock
                // taken before show() is released however the dialog closes.
                OrientationLockHelper.doOrientationLock(getActivity(), false);
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface d)
            {
                OrientationLockHelper.doOrientationLock(getActivity(), false);
            }
        });
        // Orientation stays locked while the dialog is open. The lock is released whenever the
        // dialog is dismissed.
        OrientationLockHelper.doOrientationLock(getActivity(), true);
        dialog.show();
    }

    private void setCompassAccuracyDlg(int accuarcy)
    {
        try
        {
            // Accuracy -1 to 1 gets a red tint and 2 to 3 the default text colour, with one icon
            // and text for each value; other values leave the view as it was. Tinting needs
            // Android 7, and any exception, for example after the activity is gone, is swallowed.
            switch (accuarcy)
            {
                case -1:

                    mCallibrationTv.setText(R.string.sensor_accuracy_no_contact);
                    mCallibrationTv.setCompoundDrawablesRelativeWithIntrinsicBounds(
                            R.drawable.ic_sensor_no_contact,
                            0,
                            0,
                            0);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    {
                        mCallibrationTv.setCompoundDrawableTintList(ColorStateList.valueOf(this.getActivity().getResources().getColor(R.color.android_red)));
                    }
                    break;
                case 0:

                    mCallibrationTv.setText(R.string.sensor_accuracy_unreliable);
                    mCallibrationTv.setCompoundDrawablesRelativeWithIntrinsicBounds(
                            R.drawable.ic_sensor_unreliable,
                            0,
                            0,
                            0);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    {
                        mCallibrationTv.setCompoundDrawableTintList(ColorStateList.valueOf(this.getActivity().getResources().getColor(R.color.android_red)));
                    }
                    break;

                case 1:

                    mCallibrationTv.setText(R.string.sensor_accuracy_low);
                    mCallibrationTv.setCompoundDrawablesRelativeWithIntrinsicBounds(
                            R.drawable.ic_sensor_low,
                            0,
                            0,
                            0);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    {
                        mCallibrationTv.setCompoundDrawableTintList(ColorStateList.valueOf(this.getActivity().getResources().getColor(R.color.android_red)));
                    }
                    break;

                case 2:

                    mCallibrationTv.setText(R.string.sensor_accuracy_medium);
                    mCallibrationTv.setCompoundDrawablesRelativeWithIntrinsicBounds(
                            R.drawable.ic_sensor_medium,
                            0,
                            0,
                            0);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    {
                        mCallibrationTv.setCompoundDrawableTintList(ColorStateList.valueOf(this.getActivity().getResources().getColor(R.color.primary_text_default_material_light)));
                    }
                    break;

                case 3:

                    mCallibrationTv.setText(R.string.sensor_accuracy_high);
                    mCallibrationTv.setCompoundDrawablesRelativeWithIntrinsicBounds(
                            R.drawable.ic_sensor_high,
                            0,
                            0,
                            0);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    {
                        mCallibrationTv.setCompoundDrawableTintList(ColorStateList.valueOf(this.getActivity().getResources().getColor(R.color.primary_text_default_material_light)));
                    }
                    break;
            }
        }
        catch (Exception ignon)
        {
        }

    }

    @Override
    public void onDestroyView()
    {
        try
        {
            // Modes are cancelled first because the resets still use the header views and buttons
            // that are released below.
            tischWechselReset();
            tischSplitReset();
            // current gewählte zielruppe in shared pref. speichern
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mActivity.getApplicationContext());
            SharedPreferences.Editor r = settings.edit();
            // Saves the current page index under ZielGruppeInit, where onCreateView reads it back
            // for the next start.
            r.putInt("ZielGruppeInit", ((Tische) mActivity).mZielGruppeInit);
            r.commit();
        }
        catch (Exception e)
        {
        }
        try
        {
            // Listeners and view references are released so loaders that finish after this point
            // find null views; setPreisStatus and setBearbeitetStatus check for that and return.
            if (sd != null)
            {
                sd.setOnDrawerCloseListener(null);
                sd.setOnDrawerOpenListener(null);
                sd.setOnTouchListener(null);
                sd = null;
            }
            mZielGruppenViewPager = null;
            mHandleImageBt = null;
            mFragmentContainer = null;
            setListAdapter(null);
            tischwechselText1 = tischwechselText2 = tischsplitText = userChangeText = null;
            tischwechselLay =
                    tischsplitLay = userchangeLay = tischInfoLay = null;
            status_tv_summe_bezahlung_offen =
                    status_tv_bearbeitet_tische_offen = null;
            status_iv_summe_bezahlung_offen = null;
        }
        catch (Exception e)
        {
        }
        super.onDestroyView();
    }

    public boolean MyOnKeyDown(int keyCode, KeyEvent msg)
    {

        // Back first cancels the active mode, in the order table change, split, user change,
        // provided the drawer is closed, and clears the dialog-running flag. If nothing is
        // cancelled and the output station id is 0, back is consumed: an open drawer is closed,
        // otherwise a hint toast is shown.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // aktiven Tischwechsel abbrechen, wenn möglich
            if (mTischWechselEnabled && SliderState == true)
            {
                tischWechselReset();
                ((MyFragmentActivityAuthentication) mActivity).setDlgRunning(false);
                return true;
            }
            if(mTischSplitEnabled && SliderState == true)
            {
                tischSplitReset();
                ((MyFragmentActivityAuthentication) mActivity).setDlgRunning(false);
                return true;
            }
            if(mTischUserChangeEnabled && SliderState == true)
            {
                userChangeReset();
                ((MyFragmentActivityAuthentication) mActivity).setDlgRunning(false);
                return true;
            }
            if (ServiceSupporter.getinstance(getActivity().getApplicationContext()).getAusgabestelleId() == 0)
            {
                // wenn nichts zu tun ist, Nachrichtenleiste togglen
                if (SliderState == false)
                {
                    // SliderState is false here, meaning the drawer is open, so the button
                    // animation and the toggle close it.
                    AnimateSliderButton();
                    sd.animateToggle();
                }
                else
                {
                    ToastCompat.makeText(mActivity, getResources().getString(R.string.txt_Toast_Tischauswahl_zurueck_taste),
                            Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        }
        // Returning false leaves the back key to the caller, which happens for any other key and
        // for output stations other than 0.
        return false;
    }

    public boolean exitImmediatly()
    {
        // Output station 0 keeps the screen open and returns false; any other station finishes the
        // activity at once and returns true.
        if (ServiceSupporter.getinstance(getActivity().getApplicationContext()).getAusgabestelleId() == 0)
        {
            return false;
        }

        getActivity().finish();
        return true;

    }

    private void AnimateSliderButton()
    {
        // Must run before the drawer toggles, because it reads SliderState before the change:
        // closed means opening, so the handle arrow points down and the action bar and plan button
        // are hidden. Open means closing, which reverses all three.
        if (SliderState == true)
        {
            mHandleImageBt.setImageResource(R.drawable.arrow_animation_down);
            mActivity.getSupportActionBar().hide();
            if ((((Tische) mActivity).mZielFragment != null) && ((Tische) mActivity).mZielFragment instanceof TischeButtonsFragmentGraph)
                mTablePlanBt.hide();
        }
        else
        {
            mHandleImageBt.setImageResource(R.drawable.arrow_animation_up);
            mActivity.getSupportActionBar().show();
            if ((((Tische) mActivity).mZielFragment != null) && ((Tische) mActivity).mZielFragment instanceof TischeButtonsFragmentGraph)
                mTablePlanBt.show();
        }
        // The image resource set above must be an AnimationDrawable, because the cast and start
        // depend on it.
        AnimationDrawable ad = (AnimationDrawable) mHandleImageBt.getDrawable();
        ad.start();
    }

    @Override
    public void onClick(View v)
    {
        // The "all read" button marks every notification read; the handle layout, handle image and
        // unread counter each toggle the drawer.
        int id = v.getId();

        if (id == R.id.allesGelesen)
        {
            nachrichten_ad.AlleGelesen();
        }
        else
        {
            if (id == R.id.BenachrichtigunghandleLayout || id == R.id.Benachrichtigunghandle || id == R.id.NotifyCounter)
            {
                AnimateSliderButton();
                sd.animateToggle();
            }
        }
        FileLogger.d(TAG, "onClick(), ID: " + id);
    }

    /**
     * Prüft ob Tisch von dem Nutzer ausgewäkt werden kann der Diese Funktion aufgerufenn hat
     * @return true, wenn der Tisch für den Nutzer gesperrt ist
     */
    private boolean checkTableBlocked(long ziel_id)
    {
        // A blocked-table check runs only for users with u_per_perm1; everyone else passes. A
        // block shows a toast and returns true so the caller aborts.
        Authentication auth = Authentication.getInstance(getActivity().getApplicationContext());
        if(auth.getAccessBoolean("u_per_perm1"))
        {
            if(DB.getTableBlockedForUser(auth.getUserId(), ziel_id) == true)
            {
                ToastCompat.makeText(mActivity, getResources().getString(R.string.txt_User_table_blocked_toast),
                        Toast.LENGTH_SHORT).show();
                return true;
            }
        }
        return false;
    }

    public void onTableClick(TableSubButton buttonView)
    {
        // Taps are ignored while the drawer is open. Otherwise the first active mode (table
        // change, split, user change) gets the button, and with no mode active the tap opens an
        // order for that table.
        if (SliderState == true)
        {
            if (mTischWechselEnabled)
            {
                tischWechselHandling(buttonView, mMeineTische);
            }
            else
            {
                if (mTischSplitEnabled)
                {
                    tischSplitHandling(buttonView);
                }
                else
                {
                    if (mTischUserChangeEnabled)
                    {
                        userChangeHandling(buttonView);
                    }
                    else
                    {
                        CZiel ziel = (CZiel) buttonView.getTag();
                        // Buttons without a CZiel tag are ignored.
                        if (ziel == null) return;

                        // Abbrechen, wenn der Tisch gesperrt ist
                        if(checkTableBlocked(ziel.id) == true)
                            return;

                        // Order target: table id, split part index or -1 for a table that is not
                        // split, and short name.
                        Bundle ZielInfo = new Bundle();
                        ZielInfo.putLong("ziel_id", ziel.id);
                        ZielInfo.putInt("sub_ziel_id", ziel.tischSplitSize == 0 ? -1 : ziel.tischSplitIdx);
                        ZielInfo.putString("ziel_name", ziel.kurzname);

                        startBestellung(ZielInfo);
                    }
                }
            }
        }
    }

    public void onTableLongClick(TableSubButton buttonView)
    {
        // Long taps are ignored during any mode and for blocked tables. On a table with an order
        // they open TischDialog with paid and processed counts; on a table without one they behave
        // like a tap.
        CZiel ziel = (CZiel) buttonView.getTag();
        if (ziel == null) return;

        if (mTischWechselEnabled || mTischSplitEnabled || mTischUserChangeEnabled) return;

        // Abbrechen, wenn der Tisch gesperrt ist
        if(checkTableBlocked(ziel.id) == true)
            return;

        if (SliderState == true)
        {
            if (ziel.bestellungVorhanden)
            {
                // The last argument is -1 for a split part whose index is below tischSplitSize,
                // and the table's size otherwise; with split size 1, part 0 passes -1 and part 1
                // passes size.
                TischDialog dlg = TischDialog.newInstance(ziel.name,
                        ziel.bezahlt, ziel.bearbeitet, ziel.id,
                        ziel.kurzname, ziel.tischSplitSize == 0 ? -1 : ziel.tischSplitIdx,
                        ziel.tischSplitSize > ziel.tischSplitIdx ? -1 : ziel.size, mMeineTische);
                callDlgFragment(dlg, "TischDialog");
            }
            else
            {
                Bundle ZielInfo = new Bundle();
                ZielInfo.putLong("ziel_id", ziel.id);
                ZielInfo.putInt("sub_ziel_id", ziel.tischSplitSize == 0 ? -1 : ziel.tischSplitIdx);
                ZielInfo.putString("ziel_name", ziel.kurzname);

                startBestellung(ZielInfo);
            }
        }
    }

    private void startBestellung(Bundle ZielInfo)
    {
        // An order opens only with u_per_bestellen and when the activity has not locked the
        // database; each failed check shows its own toast.
        Authentication auth = Authentication.getInstance(getActivity().getApplicationContext());
        if (auth.getAccessBoolean("u_per_bestellen"))
        {
            // ...nur wenn die TischeActiviy nicht gelocked wurde
            if (((MyFragmentActivity) getActivity()).mLockDB == false)
            {
                Intent intent = new Intent(mActivity, Bestellung.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                intent.putExtra("ziel", ZielInfo);
                intent.putExtra("bezah_stornier_meine", mMeineTische);

                // Pending transaction data is discarded before the order screen opens.
                Datenbankzugriff.TransaktionVerwerfen(false);

                // This branch is only reached when mLockDB is false, so this extra carries false.
                intent.putExtra("db_lock", ((MyFragmentActivity) getActivity()).mLockDB);

                startActivityForResult(intent, 1);
            }
            else
            {
                ToastCompat.makeText(mActivity, getResources().getString(R.string.txt_Toast_DB_locked),
                        Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            ToastCompat.makeText(mActivity, getResources().getString(R.string.txt_Toast_keine_Berechtigung),
                    Toast.LENGTH_SHORT).show();
        }
    }

    public void changeFilter(boolean meineTische, boolean js)
    {
        // Work is done only when the filter actually changes or a refresh is forced with js; the
        // new value is persisted and then every loader is restarted.
        if (mMeineTische != meineTische || js)
        {
            FileLogger.d(TAG, "changeFilter(), Meine Bestellungen: " + meineTische);
            mMeineTische = meineTische;
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mActivity.getApplicationContext());
            try
            {
                SharedPreferences.Editor r = settings.edit();
                r.putBoolean("TischeMeineBestellungen", mMeineTische);
                r.commit();
            }
            catch (Exception e)
            {

            }
            refreshFilter();
        }
    }

    /**
     * refresh alle Loaders, wenn erforderlich
     */
    public void refreshFilter()
    {
        // Restarts every loader whose query depends on the filter or on the current data:
        // notifications, status counters unless hidden, and either the single all-tables loader or
        // one loader per page, ids 0 to count-1.
        FileLogger.d(TAG, "refreshFilter(), Meine Bestellungen: " + mMeineTische);

        restartLoader(LOADER_NACHRICHTEN_LIST_ID);
        restartLoader(LOADER_NACHRICHTEN_INFO_ID);
        if (!mHideOpenOrderCounter)
        {
            restartLoader(LOADER_STATUS_PREIS_ID);
            restartLoader(LOADER_STATUS_BEARBEITET_ID);
        }
        if (mAlleZielgruppen == 0)
        {
            restartLoader(LOADER_BESTELLUNGEN_ALLE_ZIELGRUPPEN_ID);
        }
        else
        {
            for (int i = 0; i < mZielGruppenViewPager.getAdapter().getCount(); i++)
                restartLoader(i);
        }
    }

    /**
     * Loader ebtsprechten der id restarten oder wenn nicht existiert einen neuen Loader anlegen
     *
     * @param id Loader id
     */
    private void restartLoader(int id)
    {
        // Restarts a loader that exists and is not reset, and otherwise creates it. Callbacks come
        // from the activity's getFragmentContext, not from this method's caller.
        FragmentActivity ctx = getActivity();
        Loader<Cursor> loader;

        loader = ctx.getSupportLoaderManager().getLoader(id);

        if (loader != null && !(loader.isReset()))
        {
            ctx.getSupportLoaderManager().restartLoader(id, null, ((Tische) ctx).getFragmentContext());
        }
        else
        {
            ctx.getSupportLoaderManager().initLoader(id, null, ((Tische) ctx).getFragmentContext());
        }
    }

    /**
     * Zielbuttons / userchange handling.
     */
    private void userChangeHandling(TableSubButton buttonView)
    {
        // Each tap toggles a table part in or out of the selection, but only parts with bezahlt
        // equal to 0 can be added; others show a toast and leave everything unchanged.
        CZiel ziel = (CZiel) buttonView.getTag();
        if (ziel == null) return;

        if (mUserChangeMap == null)
        {
            mUserChangeMap = new LinkedHashMap<>();
        }

        String key = String.valueOf(ziel.id) +"_" +String.valueOf(ziel.tischSplitIdx);
        if (mUserChangeMap.containsKey(key))
        {
            // deselect
            buttonView.setSelected(false);
            mUserChangeMap.remove(key);
        }
        else
        {
            // select
            if (ziel.bezahlt == 0)
            {
                buttonView.setSelected(true);
                mUserChangeMap.put(key, buttonView);
            }
            else
            {
                ToastCompat.makeText(mActivity, getResources().getString(R.string.txt_Userchange_unpaid_toast),
                        Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // Builds the header from short names in pick order, with split parts suffixed by index +
        // 97 as a letter: "T5" and part 1 of "T7" give "T5, T7/b" once the trailing ", " is cut.
        String tbls = "";
        for (Map.Entry<String, TableSubButton> entry : mUserChangeMap.entrySet())
        {
            CZiel tisch = (CZiel) entry.getValue().getTag();
            tbls += tisch.kurzname
                    + (tisch.tischSplitSize > 0 ? "/" + String.valueOf(Character.toChars(tisch.tischSplitIdx + 97)) : "")
                    + ", ";
        }
        if (tbls.length() > 0)
        {
            tbls = tbls.substring(0, tbls.length() - 2);
        }

        // The done button, which opens the user picker, is enabled only while at least one table
        // part is selected.
        if (mUserChangeMap.size() > 0)
        {
            mUserchangeDoneBt.setEnabled(true);
        }
        else
        {
            mUserchangeDoneBt.setEnabled(false);
        }
        userChangeHeaderConfig(true, tbls);
    }

    /**
     * Zielbuttons / Tischwechsel handling
     */
    private void tischWechselHandling(TableSubButton buttonView, boolean meineTische)
    {
        CZiel ziel = (CZiel) buttonView.getTag();
        if (ziel == null) return;

        // First pick: the button is selected and its name, with a split letter if any, goes into
        // the first header slot.
        if (tischWechselFirstZiel == null)
        {
            tischWechselFirstZiel = buttonView;
            tischWechselSecondZiel = null;
            tischWechselFirstZiel.setSelected(true);
            tischWechselHeaderConfig(true, ziel.name + (ziel.tischSplitSize == 0 ? "" : "/" + String.valueOf(Character.toChars(ziel.tischSplitIdx + 97))), "");
        }
        else
        {
            // Tapping the first table again unselects it. With no second table the whole change is
            // cancelled and the dialog-running flag is cleared; otherwise the second table moves
            // up to first.
            if (((CZiel) tischWechselFirstZiel.getTag()).id == ziel.id && ((CZiel) tischWechselFirstZiel.getTag()).tischSplitIdx == ziel.tischSplitIdx)
            {
                // Button deselected, Tischwechsel abgebrochen werden
                buttonView.setSelected(false);
                if (tischWechselSecondZiel == null)
                {
                    tischWechselReset();
                    ((MyFragmentActivityAuthentication) mActivity).setDlgRunning(false);
                }
                else
                {
                    tischWechselHeaderConfig(true, ((CZiel) tischWechselSecondZiel.getTag()).name +
                            (((CZiel) tischWechselSecondZiel.getTag()).tischSplitSize == 0 ? "" : "/" + String.valueOf(Character.toChars(((CZiel) tischWechselSecondZiel.getTag()).tischSplitIdx + 97))), "");
                    tischWechselFirstZiel = tischWechselSecondZiel;
                    tischWechselSecondZiel = null;
                }
            }
            else
            {
                // Kein weiterer Tisch ausgewählt
                if (tischWechselSecondZiel == null)
                {
                    // Button für zweiten Tisch auswählen
                    tischWechselSecondZiel = buttonView;
                    tischWechselSecondZiel.setSelected(true);
                    tischWechselHeaderConfig(true, null, ziel.name + (ziel.tischSplitSize == 0 ? "" : "/" + String.valueOf(Character.toChars(ziel.tischSplitIdx + 97))));

                    CZiel ziel1 = (CZiel) tischWechselFirstZiel.getTag();
                    CZiel ziel2 = (CZiel) tischWechselSecondZiel.getTag();

                    boolean bOk = true;

                    // Bestellungen beider Tische in die Temp-Tabelle kopieren
                    Datenbankzugriff.TransaktionVerwerfen(false);

                    // The temporary order table is emptied first so only the two tables just
                    // picked are in it; bOk collects the results of both copies.
                    DB.deleteBestellungenTmp();

                    bOk &= DB.copy_tmp(ziel1.id, 2, 2, meineTische, 2, ziel1.tischSplitSize == 0 ? -1 : ziel1.tischSplitIdx, ziel1.tischSplitSize > ziel1.tischSplitIdx ? -1 : ziel1.size, null);
                    bOk &= DB.copy_tmp(ziel2.id, 2, 2, meineTische, 2, ziel2.tischSplitSize == 0 ? -1 : ziel2.tischSplitIdx, ziel2.tischSplitSize > ziel2.tischSplitIdx ? -1 : ziel2.size, null);

                    // The change is abandoned with an "empty" toast when the combined copy returns
                    // 0 or less or either earlier copy failed.
                    if ((DB.copy_bestellungen_tmp(ziel1.id, ziel2.id, meineTische, ziel1.tischSplitSize == 0 ? -1 : ziel1.tischSplitIdx,
                            ziel2.tischSplitSize == 0 ? -1 : ziel2.tischSplitIdx,
                            ziel1.tischSplitSize > ziel1.tischSplitIdx ? -1 : ziel1.size,
                            ziel2.tischSplitSize > ziel2.tischSplitIdx ? -1 : ziel2.size) <= 0) || !bOk)
                    {
                        ToastCompat.makeText(mActivity, getResources().getString(R.string.txt_Toast_Tischauswahl_Tischwechsel_leer),
                                Toast.LENGTH_SHORT).show();
                        ((MyFragmentActivityAuthentication) mActivity).setDlgRunning(false);
                    }
                    else
                    {
                        Authentication auth = Authentication.getInstance(getActivity().getApplicationContext());
                        // Users with u_per_ext_tischwechsel get only a toast, and no change
                        // screen, when both tables have bezahlt equal to 0.
                        if (auth.getAccessBoolean("u_per_ext_tischwechsel") &&
                                (ziel1.bezahlt == 0) && (ziel2.bezahlt == 0))
                        {
                            ToastCompat.makeText(mActivity, getResources().getString(R.string.txt_Toast_Tischauswahl_Tischwechsel_ext),
                                    Toast.LENGTH_SHORT).show();
                            ((MyFragmentActivityAuthentication) mActivity).setDlgRunning(false);
                        }
                        else
                        {
                            // Intent erzeugen
                            Intent intent = new Intent(mActivity, Tischwechsel.class);
                            // The change screen receives both ids, display names with split
                            // letters, split indexes (-1 when not split) and split maximums built
                            // by the same rule as in onTableLongClick.
                            intent.putExtra("tischwechsel_first_id", ziel1.id);
                            intent.putExtra("tischwechsel_second_id", ziel2.id);
                            intent.putExtra("tischwechsel_first_text", ziel1.name +
                                    (ziel1.tischSplitSize == 0 ? "" : "/" + String.valueOf(Character.toChars(ziel1.tischSplitIdx + 97))));
                            intent.putExtra("tischwechsel_second_text", ziel2.name +
                                    (ziel2.tischSplitSize == 0 ? "" : "/" + String.valueOf(Character.toChars(ziel2.tischSplitIdx + 97))));
                            intent.putExtra("tischwechsel_first_split", ziel1.tischSplitSize == 0 ? -1 : ziel1.tischSplitIdx);
                            intent.putExtra("tischwechsel_second_split", ziel2.tischSplitSize == 0 ? -1 : ziel2.tischSplitIdx);
                            intent.putExtra("tischwechsel_first_split_max", ziel1.tischSplitSize > ziel1.tischSplitIdx ? -1 : ziel1.size);
                            intent.putExtra("tischwechsel_second_split_max", ziel2.tischSplitSize > ziel2.tischSplitIdx ? -1 : ziel2.size);
                            startActivity(intent);
                        }
                    }
                    // The selection and header are cleared whatever the outcome, so the next tap
                    // starts a new first pick.
                    tischWechselReset();
                }
                // 3. Tisch wurde ausgewählt
                else
                {
                    if (((CZiel) tischWechselSecondZiel.getTag()).id == ziel.id)
                    {
                        // Button deselected, zweiten Tisch zurücksetzen
                        buttonView.setSelected(false);
                        tischWechselSecondZiel = null;
                        tischWechselHeaderConfig(true, null, "");
                    }
                }
            }
        }
    }

    /**
     * Tischwechselwerte zurücksetzen
     */
    private void tischWechselReset()
    {
        // Collapses the header first, then unselects and forgets both buttons.
        tischWechselHeaderConfig(false, "", "");
        if (tischWechselFirstZiel != null)
        {
            tischWechselFirstZiel.setSelected(false);
        }
        tischWechselFirstZiel = null;
        if (tischWechselSecondZiel != null)
        {
            tischWechselSecondZiel.setSelected(false);
        }
        tischWechselSecondZiel = null;
    }

    /**
     * When split or table change is on, this call only cancels that mode and returns, so callers
     * that want to start user change reset first. A null text keeps the current header; an empty
     * text falls back to the prompt string.
     */
    public void userChangeHeaderConfig(boolean aktivieren, String str1)
    {
        // deaktiviere sonstige funktionen - einzelner Akt. ist erlaubt
        if (mTischSplitEnabled)
        {
            tischSplitReset();
            return;
        }
        if (mTischWechselEnabled)
        {
            tischWechselReset();
            return;
        }

        int text = getActivity().getResources().getColor(R.color.textfarbe);
        int textAlt = getActivity().getResources().getColor(R.color.textcolor_grau);

        // Gewählte Tische eintragen
        if (str1 != null)
        {
            userChangeText.setText(str1);
            userChangeText.setTextColor(text);
        }

        // Standardwerte zuweisen, wenn leer
        if (userChangeText.getText().length() == 0)
        {
            userChangeText.setText(R.string.txt_Tischauswahl_Userchange_waehlen);
            userChangeText.setTextColor(textAlt);
        }

        userChangeText.setSelected(true);

        // Setze header, wenn akt. = deakt.
        if (aktivieren == true && mTischUserChangeEnabled == false)
        {
            // Expands the bar to the height of the status bar in 400 ms and shows the done button;
            // in graphical mode the plan button is hidden while the mode is on.
            ViewExpandAnimation expand = new ViewExpandAnimation(userchangeLay, tischInfoLay.getHeight());
            expand.setDuration(400);
            userchangeLay.startAnimation(expand);
            mUserchangeDoneBt.show();
            if(mGraphicalTablePlan == 1)
                mTablePlanBt.hide();
        }

        // Setze header, wenn deakt. = akt.
        if (aktivieren == false && mTischUserChangeEnabled == true)
        {
            // Collapses in 200 ms and reverses the button changes. Only a real change of state
            // animates, so repeated resets do nothing visible.
            ViewCollapseAnimation collapse = new ViewCollapseAnimation(userchangeLay);
            collapse.setDuration(200);
            userchangeLay.startAnimation(collapse);
            mUserchangeDoneBt.hide();
            if(mGraphicalTablePlan == 1)
                mTablePlanBt.show();
        }

        mTischUserChangeEnabled = aktivieren;
    }
    /**
     * Tischwechselheader konfigurieren.
     *
     * @param aktivieren Wenn true sichtbar, false unsichtbar
     * @param str1       Text der ersten Bestellung
     * @param str2       Text der zweiten Bestellung
     */
    public void tischWechselHeaderConfig(boolean aktivieren, String str1, String str2)
    {
        // deaktiviere sonstige funktionen - einzelner Akt. ist erlaubt
        if (mTischSplitEnabled)
        {
            // Same rule as the other header methods: an active split or user change is cancelled
            // instead. Passing null leaves a slot's text, so the second pick passes null for the
            // first slot and keeps it.
            tischSplitReset();
            return;
        }

        if(mTischUserChangeEnabled)
        {
            userChangeReset();
            return;
        }

        int WFarbe = getActivity().getResources().getColor(R.color.textfarbe);
        int AFarbe = getActivity().getResources().getColor(R.color.textcolor_grau);

        // Zwei benutzte Tische eintragen akt.
        if (str1 != null)
        {
            tischwechselText1.setText(str1);
            tischwechselText1.setTextColor(WFarbe);
        }
        if (str2 != null)
        {
            tischwechselText2.setText(str2);
            tischwechselText2.setTextColor(WFarbe);
        }

        // Standardwerte zuweisen, wenn leer
        if (tischwechselText1.getText().length() == 0)
        {
            tischwechselText1.setText(R.string.txt_Tischauswahl_Tischwechsel_waehlen);
            tischwechselText1.setTextColor(AFarbe);
        }
        if (tischwechselText2.getText().length() == 0)
        {
            tischwechselText2.setText(R.string.txt_Tischauswahl_Tischwechsel_waehlen);
            tischwechselText2.setTextColor(AFarbe);
        }

        // Setze header, wenn akt. = deakt.
        if (aktivieren == true && mTischWechselEnabled == false)
        {
            ViewExpandAnimation expand = new ViewExpandAnimation(tischwechselLay, tischInfoLay.getHeight());
            expand.setDuration(400);
            tischwechselLay.startAnimation(expand);
        }

        // Setze header, wenn deakt. = akt.
        if (aktivieren == false && mTischWechselEnabled == true)
        {
            ViewCollapseAnimation collapse = new ViewCollapseAnimation(tischwechselLay);
            collapse.setDuration(200);
            tischwechselLay.startAnimation(collapse);
        }

        mTischWechselEnabled = aktivieren;
    }

    /**
     * Tischsplitheader konfigurieren.
     *
     * @param aktivieren Wenn true sichtbar, false unsichtbar
     * @param str1       Text der ersten Bestellung
     */
    public void tischSplitHeaderConfig(boolean aktivieren, String str1)
    {
        // deaktiviere sonstige funktionen - einzelner Akt. ist erlaubt
        if (mTischWechselEnabled == true)
        {
            // Starting a split while table change or user change is on only cancels that mode; the
            // split itself starts on a later call.
            tischWechselReset();
            return;
        }

        if(mTischUserChangeEnabled)
        {
            userChangeReset();
            return;
        }

        int WFarbe = getActivity().getResources().getColor(R.color.textfarbe);
        int AFarbe = getActivity().getResources().getColor(R.color.textcolor_grau);

        if (str1 != null)
        {
            tischsplitText.setText(str1);
            tischsplitText.setTextColor(WFarbe);
        }

        // Standardwerte zuweisen, wenn leer
        if (tischsplitText.getText().length() == 0)
        {
            tischsplitText.setText(R.string.txt_Tischauswahl_Tischwechsel_waehlen);
            tischsplitText.setTextColor(AFarbe);
        }

        // Split
        if (aktivieren == true && mTischSplitEnabled == false)
        {
            ViewExpandAnimation expand = new ViewExpandAnimation(tischsplitLay, tischInfoLay.getHeight());
            expand.setDuration(400);
            tischsplitLay.startAnimation(expand);
        }

        if (aktivieren == false && mTischSplitEnabled == true)
        {
            ViewCollapseAnimation collapse = new ViewCollapseAnimation(tischsplitLay);
            collapse.setDuration(200);
            tischsplitLay.startAnimation(collapse);
        }

        mTischSplitEnabled = aktivieren;
    }

    private void tischSplitHandling(TableSubButton buttonView)
    {
        CZiel ziel = (CZiel) buttonView.getTag();
        if (ziel == null) return;

        // A table with size 0 cannot be split. With size 1 the split toggles at once between 1 and
        // 0, with no dialog.
        if (ziel.size == 0)
        {
            ToastCompat.makeText(mActivity, getResources().getString(R.string.txt_Toast_Tischauswahl_Tischsplit_klein),
                    Toast.LENGTH_SHORT).show();
        }
        else
        {
            if (ziel.size == 1)
            {
                if (ziel.tischSplitSize == 1)
                {
                    DB.splitTable(ziel.id, 0);
                }
                else
                {
                    DB.splitTable(ziel.id, 1);
                }
            }
            else
            {

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity, R.style.MyAlertDialogTheme);
                alertDialogBuilder.setTitle(ziel.name);

                String aufheben = getResources().getString(R.string.txt_Tischauswahl_Tischsplit_aufheben);
                String zweiteilen = getResources().getString(R.string.txt_Tischauswahl_Tischsplit_zweiteilen);
                String dreiteilen = getResources().getString(R.string.txt_Tischauswahl_Tischsplit_dreiteilen);

                // The two choices depend on the current split: 0 offers two or three parts, 1
                // offers undo or three parts, 2 offers undo or two parts.
                CharSequence split[] = null;
                switch (ziel.tischSplitSize)
                {
                    case 0:
                        split = new CharSequence[]{zweiteilen, dreiteilen};
                        break;

                    case 1:
                        split = new CharSequence[]{aufheben, dreiteilen};
                        break;

                    case 2:
                        split = new CharSequence[]{aufheben, zweiteilen};
                        break;
                }

                alertDialogBuilder.setItems(split, new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Maps the tapped row to the new split size: from 0, rows 0/1 give 1/2;
                        // from 1, they give 0/2; from 2, they give 0/1. Any other current size
                        // leaves -1 and nothing is written.
                        int splitSize = -1;
                        switch (ziel.tischSplitSize)
                        {
                            case 0:
                                if (which == 0)
                                {
                                    splitSize = 1;
                                }
                                else
                                {
                                    splitSize = 2;
                                }
                                break;

                            case 1:
                                if (which == 0)
                                {
                                    splitSize = 0;
                                }
                                else
                                {
                                    splitSize = 2;
                                }
                                break;

                            case 2:
                                if (which == 0)
                                {
                                    splitSize = 0;
                                }
                                else
                                {
                                    splitSize = 1;
                                }
                                break;
                        }
                        if (splitSize >= 0)
                        {
                            DB.splitTable(ziel.id, splitSize);
                        }

                        tischSplitReset();
                        dialog.cancel();
                    }
                });

                try
                {
                    ((MyFragmentActivityAuthentication) getActivity()).setDlgRunning(true);
                }
                catch (Exception e)
                {
                }
                AlertDialog alertDialog = alertDialogBuilder.create();
                // Dismissal clears the dialog-running flag and ends split mode again, covering a
                // back press or a tap outside the dialog.
                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                {
                    @Override
                    public void onDismiss(DialogInterface arg0)
                    {
                        try
                        {
                            ((MyFragmentActivityAuthentication) getActivity()).setDlgRunning(false);
                        }
                        catch (Exception e)
                        {
                        }
                        tischSplitReset();
                    }
                });
                alertDialog.show();
            }
        }
        // Split mode ends after one table, even while its dialog is still open; the dialog's own
        // resets then find the mode already off.
        tischSplitReset();
    }

    private void tischSplitReset()
    {
        tischSplitHeaderConfig(false, "");
    }

    @SuppressWarnings("ConstantConditions")
    private void userChangeReset()
    {
        // The header is switched off first because userChangeHeaderConfig compares against
        // mTischUserChangeEnabled; then every selected button is unselected and the map is
        // dropped.
        userChangeHeaderConfig(false, "");
        if(mUserChangeMap != null)
        {
            for (Map.Entry<String, TableSubButton> entry : mUserChangeMap.entrySet())
            {
                entry.getValue().setSelected(false);
            }
            mUserChangeMap.clear();
        }
        mUserChangeMap = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {

        // setOptionalIconsVisible makes the overflow menu draw its item icons.
        inflater.inflate(R.menu.tischauswahlmenue, menu);
        if (menu instanceof MenuBuilder)
        {
            ((MenuBuilder) menu).setOptionalIconsVisible(true);
        }
        MenuItem beenden = menu.findItem(R.id.opt_TischBeenden);
        MenuItem prodverwaltung = menu.findItem(R.id.opt_TischProduktverwaltung);
        MenuItem exDB = menu.findItem(R.id.opt_TischExport);
        MenuItem tischwechsel = menu.findItem(R.id.opt_TischWechsel);
        MenuItem zwischenstand = menu.findItem(R.id.opt_TischStand);
        MenuItem update = menu.findItem(R.id.opt_TischKonfiguration);
        MenuItem cloud = menu.findItem(R.id.opt_StartmenuCloud);
        MenuItem printer = menu.findItem(R.id.opt_TischLade);
        MenuItem kassenbuch = menu.findItem(R.id.opt_TischKassenbuch);
        menu.findItem(R.id.opt_TischGutscheine);

        ServiceSupporter ss = ServiceSupporter.getinstance(getActivity().getApplicationContext());
        // At output station 0 the end item reads as the server cash close on a server and as a
        // plain end otherwise, and product management is hidden; other stations get the
        // end-without-logout title and product management.
        if (ss.getAusgabestelleId() == 0)
        {
            if (ss.isServer() == true)
            {
                beenden.setTitle(R.string.men_TischKassaschlussServer);
            }
            else
            {
                beenden.setTitle(R.string.men_TischBeenden);
            }
            prodverwaltung.setEnabled(false);
            prodverwaltung.setVisible(false);
        }
        else
        {
            beenden.setTitle(R.string.men_TischBeendenOhneAbmelden);
            prodverwaltung.setEnabled(true);
            prodverwaltung.setVisible(true);
        }
        ConfigFile config = ConfigFile.getInstance(getActivity().getApplicationContext());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

        // Export, interim report and configuration appear only on a server, the cash book only
        // when it is enabled for the account, cloud only when supported. Product management is
        // hidden on a server, so it shows only on a non-server at a station other than 0.
        if (ss.isServer() == true)
        {
            exDB.setVisible(true);
            zwischenstand.setVisible(true);
            update.setVisible(true);
            if (OdooLogin.getCashBookEnabled(getActivity().getApplicationContext()))
            {
                kassenbuch.setVisible(true);
            }
            else
            {
                kassenbuch.setVisible(false);
            }
            prodverwaltung.setEnabled(false);
            prodverwaltung.setVisible(false);

            if (orderup.isCloudSupported(getActivity()))
            {
                cloud.setVisible(true);
            }
        }
        else
        {
            exDB.setVisible(false);
            zwischenstand.setVisible(false);
            update.setVisible(false);
            cloud.setVisible(false);
            kassenbuch.setVisible(false);
        }

        // The four stress-test items are shown only when the pref_StresstestEnabled setting is on.
        if (prefs.getBoolean("pref_StresstestEnabled", false))
        {
            MenuItem stresstest = menu.findItem(R.id.opt_TischDebugStressTestStart);
            stresstest.setEnabled(true);
            stresstest.setVisible(true);

            stresstest = menu.findItem(R.id.opt_TischDebugStressTestStop);
            stresstest.setEnabled(true);
            stresstest.setVisible(true);

            stresstest = menu.findItem(R.id.opt_TischDebugStressTestSettings);
            stresstest.setEnabled(true);
            stresstest.setVisible(true);

            stresstest = menu.findItem(R.id.opt_TischDebugStressTestTime);
            stresstest.setEnabled(true);
            stresstest.setVisible(true);
        }

        // Configuration can hide export even on a server, hide table change for device type 1 and
        // show the drawer-kick item.
        Boolean disableDataExport = config.getBooleanValue("disableDataExport");
        if (disableDataExport)
        {
            exDB.setVisible(false);
        }

        if(Authentication.getInstance(getActivity().getApplicationContext()).getGeraeteType() == 1)
        {
            tischwechsel.setVisible(false);
        }
        else
        {
            tischwechsel.setVisible(true);
        }

        Boolean allowDeviceDrawerKick = config.getBooleanValue("allowDeviceDrawerKick");
        if(allowDeviceDrawerKick)
        {
            printer.setVisible(true);
        }
        else
        {
            printer.setVisible(false);
        }

        // setMenuItems has no body, so this call changes nothing.
        setMenuItems();
    }

    private void beenden(ServiceSupporter ss)
    {
        try
        {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mActivity.getApplicationContext());
            SharedPreferences.Editor r = settings.edit();
            // lastProduktgruppe is reset to 2 before ending; a failed write is ignored.
            r.putInt("lastProduktgruppe", 2);
            r.commit();
        }
        catch (Exception e)
        {
        }

        // At output station 0, ending first requires the message queue to be empty, unless
        // disableLocalSyncCheckOnFinish is set. It then opens the cash-close dialog on a server or
        // the logout dialog elsewhere. Other stations simply finish the activity.
        if (ss.getAusgabestelleId() == 0)
        {
            ConfigFile config = ConfigFile.getInstance(getActivity());
            boolean disablePendingMsgCheck = config.getBooleanValue("disableLocalSyncCheckOnFinish");

            ((MyFragmentActivityAuthentication) mActivity).setDlgRunning(true);
            if (ss.isServer() == true)
            {
                if (!disablePendingMsgCheck)
                {
                    // With unsent messages the end is refused with a toast and the dialog-running
                    // flag, set just above, is cleared again.
                    if(ss.getMsgQueueSize() > 0)
                    {
                        ToastCompat.makeText(
                                getActivity(),
                                getResources().getString(R.string.txt_Kassaschluss_no_sync_2),
                                Toast.LENGTH_LONG).show();
                        FileLogger.d(TAG, "Nicht alles gesynct => abbrechen");
                        ((MyFragmentActivityAuthentication) mActivity).setDlgRunning(false);
                        return;
                    }
                }
                KassaschlussDialog dlg = new KassaschlussDialog();
                callDlgFragment(dlg, "KassaschlussDialog");
            }
            else
            {
                if (!disablePendingMsgCheck)
                {
                    if(ss.getMsgQueueSize() > 0)
                    {
                        ToastCompat.makeText(mActivity,
                                getResources().getString(R.string.txt_Kassaschluss_no_sync_1),
                                Toast.LENGTH_LONG).show();
                        FileLogger.d(TAG, "Nicht alles gesynct => abbrechen");
                        ((MyFragmentActivityAuthentication) mActivity).setDlgRunning(false);
                        return;
                    }
                }
                AbmeldenDialog dlg = AbmeldenDialog.newInstance(false, false);
                callDlgFragment(dlg, "AbmeldenDialog");

            }
        }
        else
        {
            mActivity.finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        ServiceSupporter ss = ServiceSupporter.getinstance(getActivity().getApplicationContext());
        int id = item.getItemId();
        Authentication auth = Authentication.getInstance(getActivity().getApplicationContext());
        FileLogger.d(TAG, "onOptionsItemSelected(), Item Title: " + item.getTitle() + ", User: " + auth.getUserName());

        if (id == R.id.opt_TischBeenden)
        {
            // Only a server at output station 0 needs u_per_kassaschluss to end; every other
            // device goes straight to beenden.
            if (ss.isServer() == true && ss.getAusgabestelleId() == 0)
            {
                if (auth.getAccessBoolean("u_per_kassaschluss"))
                {

                    beenden(ss);
                }
                else
                {
                    ToastCompat.makeText(mActivity, getResources().getString(R.string.txt_Toast_keine_Berechtigung),
                            Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                beenden(ss);
            }
            return true;
        }
        else
        {
            if (id == R.id.opt_TischSplit)
            {
                // Resetting first matters: with another mode on, tischSplitHeaderConfig would only
                // cancel it. The reset cancels that mode so the following call can switch split
                // on.
                if (mTischSplitEnabled == false)
                {
                    ((MyFragmentActivityAuthentication) mActivity).setDlgRunning(true);
                    tischSplitReset();
                    tischSplitHeaderConfig(true, null);
                }
                return true;
            }
            else
            {
                if (id == R.id.opt_TischWechsel)
                {
                    if (auth.getAccessBoolean("u_per_tischwechsel"))
                    {
                        // Same reset-then-enable order as for split; table change also needs
                        // u_per_tischwechsel and shows a start toast.
                        if (mTischWechselEnabled == false)
                        {
                            ((MyFragmentActivityAuthentication) mActivity).setDlgRunning(true);
                            tischWechselReset();
                            tischWechselHeaderConfig(true, null, null);
                            ToastCompat.makeText(mActivity, getResources().getString(R.string.txt_Tischwechsel_start_toast),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                    else
                    {
                        ToastCompat.makeText(mActivity, getResources().getString(R.string.txt_Toast_keine_Berechtigung),
                                Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                else
                {
                    if (id == R.id.opt_TischRechnungen)
                    {
                        Intent intent = new Intent(mActivity, Rechnungen.class);
                        intent.putExtra("rechnungen_meine_bestellungen", mMeineTische);
                        intent.putExtra("db_lock", ((MyFragmentActivity) getActivity()).mLockDB);
                        startActivity(intent);

                        return true;
                    }

                    else
                        if (id == R.id.opt_TischKassenbuch)
                        {
                            // The cash book opens only when it is enabled for the account, the
                            // user has u_per_kassenbuch and at least one payment method of cash
                            // type exists; each failed check has its own toast.
                            if (OdooLogin.getCashBookEnabled(mActivity.getApplicationContext()))
                            {
                                if (auth.getAccessBoolean("u_per_kassenbuch"))
                                {
                                    if (Datenbankzugriff.getBezahlartTypeCash().size() > 0)
                                    {
                                        Intent intent = new Intent(mActivity, Kassenbuch.class);
                                        intent.putExtra("db_lock", ((MyFragmentActivity) getActivity()).mLockDB);
                                        startActivity(intent);
                                    }
                                    else
                                    {
                                        ToastCompat.makeText(mActivity, getResources().getString(R.string.txt_Toast_Kassenbuch_no_cash_paymentmethod),
                                                Toast.LENGTH_LONG).show();
                                    }
                                }
                                else
                                {
                                    ToastCompat.makeText(mActivity, getResources().getString(R.string.txt_Toast_keine_Berechtigung),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                            else
                            {
                                ToastCompat.makeText(mActivity, getResources().getString(R.string.txt_Toast_Kassenbuch_not_enabled),
                                        Toast.LENGTH_LONG).show();
                            }
                            return true;
                        }
                        else
                            if (id == R.id.opt_TischUserChange)
                            {
                                // User change is offered to users without u_per_perm1; it uses the
                                // same reset-then-enable order as the other modes.
                                if (!auth.getAccessBoolean("u_per_perm1"))
                                {
                                    if (mTischUserChangeEnabled == false)
                                    {
                                        ((MyFragmentActivityAuthentication) mActivity).setDlgRunning(true);
                                        userChangeReset();
                                        userChangeHeaderConfig(true, null);
                                        ToastCompat.makeText(mActivity, getResources().getString(R.string.txt_Userchange_start_toast),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                                else
                                {
                                    ToastCompat.makeText(mActivity, getResources().getString(R.string.txt_Toast_keine_Berechtigung),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                            else
                            {
                                if (id == R.id.opt_TischEinstellungen)
                                {
                                    Intent intent = new Intent(mActivity, KellnerEinstellungen.class);
                                    startActivityForResult(intent, 1);
                                    return true;
                                }
                                else
                                {
                                    if (id == R.id.opt_TischProduktverwaltung)
                                    {
                                        // The temporary product-management table is cleared and
                                        // refilled for this device type before the screen opens.
                                        DB.clear_tmp_produktverwaltung();
                                        DB.copy_tmp_produktverwaltung(ss.isServer());


                                        Intent intent = new Intent(mActivity, Produktverwaltung.class);
                                        startActivityForResult(intent, 1);
                                        return true;
                                    }
                                    else
                                    {
                                        if (id == R.id.opt_TischStand)
                                        {
                                            if (auth.getAccessBoolean("u_per_kassaschluss_saldo"))
                                            {
                                                ToastCompat.makeText(mActivity, getResources().getString(R.string.txt_Toast_keine_Berechtigung),
                                                        Toast.LENGTH_SHORT).show();
                                            }
                                            else
                                            {
                                                // After the first check, restrictCashReport decides:
                                                // when it is off the interim report opens, and when
                                                // it is on u_per_zwischenstand is also needed.
                                                ConfigFile config = ConfigFile.getInstance(getActivity().getApplicationContext());
                                                boolean restrict = config.getBooleanValue("restrictCashReport");
                                                if (auth.getAccessBoolean("u_per_zwischenstand") || !restrict)
                                                {
                                                    ZwischenstandDialog dlg = ZwischenstandDialog.newInstance(mActivity);
                                                    callDlgFragment(dlg, "ZwischenstandDialog");
                                                }
                                                else
                                                {
                                                    ToastCompat.makeText(mActivity, getResources().getString(R.string.txt_Toast_keine_Berechtigung),
                                                            Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                            return true;
                                        }
                                        else
                                        {
                                            if (id == R.id.opt_TischExport)
                                            {
                                                if (auth.getAccessBoolean("u_per_export"))
                                                {
                                                    ExportDBDialog dlg = ExportDBDialog.newInstance();
                                                    callDlgFragment(dlg, "ExportDBDialog");
                                                }
                                                else
                                                {
                                                    ToastCompat.makeText(mActivity, getResources().getString(R.string.txt_Toast_keine_Berechtigung),
                                                            Toast.LENGTH_SHORT).show();
                                                }
                                                return true;
                                            }
                                            else
                                            {
                                                if (id == R.id.opt_TischDebugStressTestStart)
                                                {
                                                    // A running stress test is stopped and replaced, so
                                                    // each start begins with a new StressTestDebug.
                                                    if (orderup.stressTest == null)
                                                    {
                                                        orderup.stressTest = new StressTestDebug(mActivity.getApplicationContext());
                                                        orderup.stressTest.start();

                                                    }
                                                    else
                                                    {
                                                        orderup.stressTest.stopStress((MyFragmentActivity) getActivity());
                                                        orderup.stressTest = null;
                                                        orderup.stressTest = new StressTestDebug(mActivity.getApplicationContext());
                                                        orderup.stressTest.start();
                                                    }

                                                    orderup.stressTest.startStress((MyFragmentActivity) getActivity());
                                                    return true;
                                                }
                                                else
                                                {
                                                    if (id == R.id.opt_TischDebugStressTestStop)
                                                    {
                                                        if (orderup.stressTest != null)
                                                        {
                                                            orderup.stressTest.stopStress((MyFragmentActivity) getActivity());
                                                            orderup.stressTest = null;
                                                        }
                                                        return true;
                                                    }
                                                    else
                                                    {
                                                        if (id == R.id.opt_TischDebugStressTestSettings)
                                                        {
                                                            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.MyAlertDialogTheme);

                                                            builder.setTitle("Stress Test");
                                                            // The five flags are loaded from preferences and
                                                            // written back on every toggle, so the choices
                                                            // persist even when the dialog is closed without
                                                            // confirming.
                                                            final boolean[] mItems = new boolean[5];

                                                            try
                                                            {
                                                                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mActivity.getApplicationContext());
                                                                mItems[0] = settings.getBoolean("StressTestChoice_Bestellen", false);
                                                                mItems[1] = settings.getBoolean("StressTestChoice_BezahlenStornieren", false);
                                                                mItems[2] = settings.getBoolean("StressTestChoice_Tischwechsel", false);
                                                                mItems[3] = settings.getBoolean("StressTestChoice_Bearbeiten", false);
                                                                mItems[4] = settings.getBoolean("StressTestChoice_BestellenBezahlen", false);
                                                            }
                                                            catch (Exception e)
                                                            {
                                                            }

                                                            builder.setMultiChoiceItems(new CharSequence[]{"Bestellen", "Bezahlen&Stornieren", "Tischwechsel", "Bearbeiten", "Bestellen&Bezahlen"}, mItems, new DialogInterface.OnMultiChoiceClickListener()
                                                            {

                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which, boolean isChecked)
                                                                {
                                                                    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mActivity.getApplicationContext());
                                                                    SharedPreferences.Editor r = settings.edit();

                                                                    switch (which)
                                                                    {
                                                                        case 0:
                                                                            r.putBoolean("StressTestChoice_Bestellen", isChecked);
                                                                            break;

                                                                        case 1:
                                                                            r.putBoolean("StressTestChoice_BezahlenStornieren", isChecked);
                                                                            break;

                                                                        case 2:
                                                                            r.putBoolean("StressTestChoice_Tischwechsel", isChecked);
                                                                            break;

                                                                        case 3:
                                                                            r.putBoolean("StressTestChoice_Bearbeiten", isChecked);
                                                                            break;

                                                                        case 4:
                                                                            r.putBoolean("StressTestChoice_BestellenBezahlen", isChecked);
                                                                            break;
                                                                    }

                                                                    r.commit();
                                                                }
                                                            });

                                                            try
                                                            {
                                                                ((MyFragmentActivityAuthentication) getActivity()).setDlgRunning(true);
                                                            }
                                                            catch (Exception e)
                                                            {
                                                            }
                                                            final AlertDialog alertDialog = builder.create();
                                                            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                                                            {
                                                                @Override
                                                                public void onDismiss(DialogInterface arg0)
                                                                {
                                                                    try
                                                                    {
                                                                        ((MyFragmentActivityAuthentication) getActivity()).setDlgRunning(false);

                                                                    }
                                                                    catch (Exception e)
                                                                    {
                                                                    }
                                                                }
                                                            });
                                                            alertDialog.show();

                                                            return true;
                                                        }
                                                        else
                                                        {
                                                            if (id == R.id.opt_TischDebugStressTestTime)
                                                            {
                                                                if (orderup.stressTest == null)
                                                                {
                                                                    orderup.stressTest = new StressTestDebug(mActivity.getApplicationContext());
                                                                }

                                                                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mActivity.getApplicationContext());

                                                                LayoutInflater.from(getActivity());
                                                                LinearLayout ll = new LinearLayout(getActivity());
                                                                ll.setOrientation(LinearLayout.VERTICAL);

                                                                final EditText mMinTime = new EditText(getActivity());
                                                                mMinTime.setHint("Min Time");
                                                                mMinTime.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                                                                // Min and max wait times are parsed as decimals and
                                                                // truncated, so "2.7" stores 2. If a field does not
                                                                // parse, the static values and preferences keep
                                                                // their earlier contents from that field on.
                                                                mMinTime.setText(String.valueOf(settings.getInt("StressTestMinTime", StressTestDebug.WAIT_MIN)));
                                                                ll.addView(mMinTime);

                                                                final EditText mMaxTime = new EditText(getActivity());
                                                                mMaxTime.setHint("Max Time");
                                                                mMaxTime.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                                                                mMaxTime.setText(String.valueOf(settings.getInt("StressTestMaxTime", StressTestDebug.WAIT_MAX)));
                                                                ll.addView(mMaxTime);

                                                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogTheme);
                                                                builder.setView(
                                                                        ll).setTitle("Zeit:").setPositiveButton("OK",
                                                                        new DialogInterface.OnClickListener()
                                                                        {
                                                                            public void onClick(DialogInterface dialog,
                                                                                                int whichButton)
                                                                            {
                                                                                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mActivity.getApplicationContext());
                                                                                SharedPreferences.Editor r = settings.edit();
                                                                                try
                                                                                {
                                                                                    StressTestDebug.WAIT_MIN = Double.valueOf(mMinTime.getText().toString()).intValue();
                                                                                    r.putInt("StressTestMinTime", StressTestDebug.WAIT_MIN);

                                                                                    StressTestDebug.WAIT_MAX = Double.valueOf(mMaxTime.getText().toString()).intValue();
                                                                                    r.putInt("StressTestMaxTime", StressTestDebug.WAIT_MAX);
                                                                                }
                                                                                catch (Exception e)
                                                                                {
                                                                                }
                                                                                r.commit();
                                                                                dialog.dismiss();
                                                                            }
                                                                        }).setNegativeButton("Abbrechen",
                                                                        new DialogInterface.OnClickListener()
                                                                        {
                                                                            public void onClick(DialogInterface dialog,
                                                                                                int whichButton)
                                                                            {
                                                                                dialog.dismiss();
                                                                            }
                                                                        });
                                                                builder.show();
                                                            }
                                                            else
                                                            {
                                                                if (id == R.id.opt_TischKonfiguration)
                                                                {
                                                                    if (auth.getAccessBoolean("u_per_konfigaendern"))
                                                                    {
                                                                        UpdateDBDialog dlg = UpdateDBDialog.newInstance(1);
                                                                        callDlgFragment(dlg, "UpdateDBDialog");
                                                                    }
                                                                    else
                                                                    {
                                                                        ToastCompat.makeText(mActivity, getResources().getString(R.string.txt_Toast_keine_Berechtigung),
                                                                                Toast.LENGTH_SHORT).show();
                                                                    }

                                                                    return true;
                                                                }
                                                                else
                                                                {
                                                                    if (id == R.id.opt_StartmenuCloud)
                                                                    {
                                                                        Intent odooLoginIntent = new Intent(getActivity(), OdooLogin.class);
                                                                        odooLoginIntent.putExtra("allowDeleteAccount", false);
                                                                        startActivityForResult(odooLoginIntent, 2);
                                                                        return true;
                                                                    }
                                                                    else
                                                                    {
                                                                        // start print drawer
                                                                        if (id == R.id.opt_TischLade)
                                                                        {
                                                                            if (auth.getAccessBoolean("u_per_lade"))
                                                                            {
                                                                                // The printer picker is shown on user click only
                                                                                // when more than one printer is configured. The
                                                                                // dialog runs in drawer mode without a summary, and
                                                                                // its confirmation goes to mDlgConfirmListener.
                                                                                boolean showDlgOnUserClick = Datenbankzugriff.printerCount > 1 ? true : false;
                                                                                PrintDialog dlg = PrintDialog.newInstance((MyFragmentActivity) getActivity(), showDlgOnUserClick, false);
                                                                                dlg.setMode(PRINT_MODE_DRAWER);
                                                                                dlg.showZusammenfassung(false);
                                                                                dlg.setOnDlgConfirmListener(mDlgConfirmListener);
                                                                                showDlg(dlg, "PrintDialog", null);
                                                                            }
                                                                            else
                                                                            {
                                                                                ToastCompat.makeText(getActivity(), getResources().getString(R.string.txt_Toast_keine_Berechtigung),
                                                                                        Toast.LENGTH_SHORT).show();
                                                                            }

                                                                            return true;
                                                                        }
                                                                        else
                                                                            if (id == R.id.opt_TischGutscheine)
                                                                            {
                                                                                Intent intent = new Intent(getActivity(), Gutscheine.class);
                                                                                intent.putExtra("db_lock", ((MyFragmentActivity) getActivity()).mLockDB);
                                                                                startActivity(intent);
                                                                            }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                }
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Mode values read back from the print dialog's result; this screen only starts drawer mode.
     */
    private static final int PRINT_MODE_NORMAL = 0;
    private static final int PRINT_MODE_DRAWER = 1;

    private OnDlgConfirmListener mDlgConfirmListener = new OnDlgConfirmListener()
    {

        @Override
        public void onDlgConfirm(String sTag, Bundle args)
        {
            // A drawer-mode confirmation from the print dialog closes it and then opens the drawer
            // on the printer id it returned.
            if (sTag.equals("PrintDialog"))
            {
                long printer = args.getLong("printer_arg");
                int modus = args.getInt("printer_mode_arg");

                if (modus == PRINT_MODE_DRAWER)
                {
                    dismissDlg("PrintDialog");
                    Datenbankzugriff.printerDrawer(printer, null);
                }
            }
        }
    };

    private void dismissDlg(String filter)
    {
        try
        {
            // Removal uses commitAllowingStateLoss so it still goes through after the activity's
            // state has been saved.
            FileLogger.d(TAG, "dismissDlg(), Tag: " + filter);
            FragmentManager fm = getActivity().getSupportFragmentManager();

            Fragment old = fm.findFragmentByTag(filter);

            if (old != null)
            {
                FragmentTransaction v = fm.beginTransaction();
                v.remove(old);
                v.commitAllowingStateLoss();
            }
        }
        catch (Exception e)
        {
            FileLogger.e(TAG, e);
        }
    }

    private boolean showDlg(DialogFragment dlg, String filter, Bundle addArgs)
    {
        try
        {

            // Any fragment already under this tag is removed first, so only one dialog per tag
            // exists; returns false if showing fails.
            FileLogger.d(TAG, "showDlg(), Tag: " + filter);
            FragmentManager fm = getActivity().getSupportFragmentManager();

            Fragment old = fm.findFragmentByTag(filter);
            if (old != null)
            {
                FileLogger.d(TAG, "showDlg(), remove old");
                FragmentTransaction v = fm.beginTransaction();
                v.remove(old);
                v.commitAllowingStateLoss();
            }

            if (addArgs != null)
            {
                dlg.setArguments(addArgs);
            }

            dlg.show(fm, filter);

            return true;
        }
        catch (Exception e)
        {
            FileLogger.e(TAG, e);
        }
        return false;
    }

    private void callDlgFragment(DialogFragment dlg, String filter)
    {
        try
        {
            // Same tag replacement as showDlg without extra arguments, using the activity's
            // fragment manager and logging failures.
            FragmentManager fm = mActivity.getSupportFragmentManager();

            Fragment old = fm.findFragmentByTag(filter);

            if (old != null)
            {
                FragmentTransaction v = fm.beginTransaction();
                v.remove(old);
                v.commitAllowingStateLoss();
            }
            dlg.show(fm, filter);
        }
        catch (Exception e)
        {
            FileLogger.e(TAG, e);
        }
    }

    public void onDialogClick(int Tag, boolean ok, Bundle args)
    {
        // Tag 4935: on success the license timer is started and the menu screen opens with
        // at_runtime set and the user-management permission passed along; on failure a load-error
        // toast appears.
        if (Tag == 4935)
        {
            if (ok == true)
            {
                boolean userPerTeilnehmerverwaltung = Authentication.getInstance(getActivity().getApplicationContext()).getAccessBoolean("u_per_teilnehmerverwaltung");
                ((orderup) mActivity.getApplicationContext()).startLicenseTimer(1000000000);

                Intent intent = new Intent(mActivity, MenuActivity.class);
                intent.putExtra("at_runtime", true);
                intent.putExtra("per_benutzer", userPerTeilnehmerverwaltung);
                startActivity(intent);
            }
            else
            {
                ToastCompat.makeText(getActivity(), getResources().getString(R.string.txt_dlg_update_load_error),
                        Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            if(Tag == 4482)
            {
                if(ok == true)
                {
                    // Tag 4482: the ids of the selected tables are joined as "12, 15" before
                    // userChangeReset clears the map, and then assigned to the chosen user in the
                    // database.
                    long user_id = args.getLong("user_id");
                    String user_name = args.getString("user_name");
                    FileLogger.d(TAG, "Switch user to, id: " + user_id + ", name: " + user_name);
                    Iterator<Map.Entry<String, TableSubButton>> iter = mUserChangeMap.entrySet().iterator();
                    String tbls = "";
                    while(iter.hasNext())
                    {
                        Map.Entry<String, TableSubButton> entry = iter.next();
                        CZiel tisch = (CZiel) entry.getValue().getTag();
                        tbls += tisch.id +", ";
                    }

                    if (tbls.length() > 0)
                    {
                        tbls = tbls.substring(0, tbls.length() - 2);
                    }
                    userChangeReset();
                    DB.UserUpdaten(tbls, user_id);
                }
            }
        }
    }

    public void setPreisStatus(float bezahlen, int anzahlBezahlen)
    {
        // The null checks cover loaders that finish after onDestroyView has released the views.
        // Both values 0 show the checked coin; anything else shows the unpaid coin.
        if (status_tv_summe_bezahlung_offen == null)
            return;
        if (status_iv_summe_bezahlung_offen != null)
        {
            if (bezahlen == 0 && anzahlBezahlen == 0)
                status_iv_summe_bezahlung_offen
                        .setImageResource(R.drawable.coin_icon_checked_klein);
            else
                status_iv_summe_bezahlung_offen
                        .setImageResource(R.drawable.coin_unpaid_icon_klein);
        }

        status_tv_summe_bezahlung_offen.setText(PreisRunden.PRunden(bezahlen));
    }

    public void setBearbeitetStatus(int anzahlBearbeiten)
    {
        if (status_tv_bearbeitet_tische_offen == null)
            return;
        // Shows the count from the unprocessed-orders loader.
        status_tv_bearbeitet_tische_offen.setText(String.valueOf(anzahlBearbeiten));
    }

    public void setRabattRotationHelper(CRabatteInfo rabattRotationHelper)
    {
        // Passes the helper on only when a TischDialog is currently registered under its tag.
        Fragment fragment = mActivity.getSupportFragmentManager().findFragmentByTag("TischDialog");
        if (fragment == null)
            return;
        ((TischDialog) fragment).setRabattRotationHelper(rabattRotationHelper);
    }

    private class ZielgruppenUpdateReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Reloads the groups only when their loader exists and is not reset, and sets
            // mZielgruppenRefresh first so onLoadFinished also refreshes the pager.
            if (intent != null)
            {
                if (intent.getAction().equals(ZIELGRUPPEN_UPDATE_ACTION))
                {
                    FragmentActivity activity = getActivity();
                    Loader<Cursor> loader = activity.getSupportLoaderManager().getLoader(LOADER_ZIELGRUPPEN_ID);

                    if (loader != null && !(loader.isReset()))
                    {
                        mZielgruppenRefresh = true;
                        activity.getSupportLoaderManager().restartLoader(LOADER_ZIELGRUPPEN_ID, null, TischeFragment.this.ctx);
                        FileLogger.d(TAG, "restart Loader: " + LOADER_ZIELGRUPPEN_ID);
                    }
                }
            }
        }
    }

    /**
     * Builds one button fragment per page. It uses the parent fragment's FragmentManager, and
     * returning POSITION_NONE makes notifyDataSetChanged rebuild the pages after a group reload.
     */
    public class ZielGruppenPagerAdapter extends FragmentPagerAdapter
    {
        /**
         * Holds the array passed at construction. setZielgruppen assigns a new array to the outer
         * mZielGruppen, which getPageTitle and getItem read.
         */
        private final ProduktGruppe[] mJson;
        /**
         * Copy of the layout mode taken at construction; it shadows the outer field, so getItem
         * and getPageTitle read this copy.
         */
        public int mAlleZielgruppen;
        private final WeakReference<Context> mContext;

        public ZielGruppenPagerAdapter(ListFragment ctx, int alleZielgruppen, ProduktGruppe[] json)
        {
            super(ctx.getFragmentManager());
            // Holds the application context, not the activity, and uses it for
            // Fragment.instantiate.
            mContext = new WeakReference<>(ctx.getActivity().getApplicationContext());
            mAlleZielgruppen = alleZielgruppen;
            mJson = json;
        }

        @Override
        public int getItemPosition(Object object)
        {
            return POSITION_NONE;
        }

        @Override
        public int getCount()
        {
            // Reads the outer count, so a reload via setZielgruppen takes effect on the next
            // notifyDataSetChanged.
            return mZielGruppenCount;
        }

        @Override
        public Fragment getItem(int position)
        {
            Bundle tabargs = new Bundle();

            // Pages get group -1 in single-page mode and their own position otherwise; the page
            // fragment reads this as its group.
            if (mAlleZielgruppen == 0)
            {
                tabargs.putInt("gruppe", -1);
            }
            else
            {
                tabargs.putInt("gruppe", position);
            }

            Fragment fragment;
            // A page gets the graphical plan only when graphical mode is on and its group carries
            // JSON that is neither empty nor the literal "false" (case ignored). Every other page
            // falls back to the button grid. In single-page mode mZielGruppen is null, so the grid
            // is always used.
            if (mGraphicalTablePlan == 1 && mZielGruppen != null && mZielGruppen[position].mJson != null && mZielGruppen[position].mJson.length() > 0 && !mZielGruppen[position].mJson.equalsIgnoreCase("false"))
            {
                tabargs.putString("gruppe_json", mZielGruppen[position].mJson);
                fragment = Fragment.instantiate(mContext.get(), TischeButtonsFragmentGraph.class.getName(), tabargs);
                // For the page that is current, the compass icon and plan button are set to suit
                // the page type as it is built.
                if (((Tische) mActivity).mZielGruppeInit == position)
                {
                    mImgCompass.setVisibility(View.VISIBLE);
                    mTablePlanBt.show();
                }
            }
            else
            {
                fragment = Fragment.instantiate(mContext.get(), TischeButtonsFragmentNormal.class.getName(), tabargs);
                if (((Tische) mActivity).mZielGruppeInit == position)
                {
                    mImgCompass.setVisibility(View.GONE);
                    mTablePlanBt.hide();
                }
            }
            // The page built for the current index becomes the activity's current page fragment,
            // which the compass and plan button act on.
            if (((Tische) mActivity).mZielGruppeInit == position)
            {
                ((Tische) mActivity).mZielFragment = (TischeButtonsFragment) fragment;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            if (mAlleZielgruppen == 0)
            {
                return ("");
            }
            else
            {
                // In multi-page mode each title is the group name at that position.
                return (mZielGruppen[position].mName);
            }
        }
    }

    public void setMenuItems()
    {
    }

    private void setZielgruppen(Cursor cursorzielgruppen)
    {
        // Rows must hold the group's id, name and JSON in the first three columns. A saved page
        // index beyond the last row is clamped: index 4 with 3 groups becomes 2, and with no
        // groups it becomes -1.
        cursorzielgruppen.moveToFirst();
        mZielGruppenCount = cursorzielgruppen.getCount();

        if(mZielGruppenCount <= ((Tische) mActivity).mZielGruppeInit)
        {
            ((Tische) mActivity).mZielGruppeInit = mZielGruppenCount - 1;
        }
        mZielGruppen = new ProduktGruppe[mZielGruppenCount];
        for (int i = 0; i < mZielGruppenCount; i++)
        {
            ProduktGruppe p = new ProduktGruppe(cursorzielgruppen.getLong(0), cursorzielgruppen.getString(1), cursorzielgruppen.getString(2));
            mZielGruppen[i] = p;
            cursorzielgruppen.moveToNext();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        // Each loader wraps one database query; loadCursor runs at load time and reads
        // mMeineTische then, which is why restarting a loader applies a changed filter. Any
        // failure while creating one returns null.
        Loader<Cursor> prodloader = null;
        try
        {
            FileLogger.d(TAG, "onCreateLoader: " + id);
            Uri uri;
            switch (id)
            {
                case LOADER_BESTELLUNGEN_ALLE_ZIELGRUPPEN_ID:
                    uri = Datenbankzugriff.CONTENT_URI_ALLE_BESTELLUNGEN;
                    prodloader = new SimpleCursorLoader(mActivity, uri)
                    {
                        @Override
                        public Cursor loadCursor()
                        {
                            return DB.TischNichtBearbeitetBezahlt(mMeineTische, -1L);
                        }
                    };
                    break;

                case LOADER_STATUS_PREIS_ID:
                    uri = Datenbankzugriff.CONTENT_URI_ALLE_BESTELLUNGEN;
                    prodloader = new SimpleCursorLoader(mActivity, uri)
                    {
                        @Override
                        public Cursor loadCursor()
                        {
                            return DB.TischStatusOffenerPreis(mMeineTische);
                        }
                    };
                    break;

                case LOADER_STATUS_BEARBEITET_ID:
                    uri = Datenbankzugriff.CONTENT_URI_ALLE_BESTELLUNGEN;
                    prodloader = new SimpleCursorLoader(mActivity, uri)
                    {
                        @Override
                        public Cursor loadCursor()
                        {
                            return DB.TischStatusNichtBearbeitet(mMeineTische);
                        }
                    };
                    break;

                case LOADER_NACHRICHTEN_INFO_ID:
                    uri = Datenbankzugriff.CONTENT_URI_NACHRICHTEN;
                    prodloader = new SimpleCursorLoader(mActivity, uri)
                    {
                        @Override
                        public Cursor loadCursor()
                        {
                            return DB.getUngeleseneNachrichten();
                        }
                    };
                    break;

                case LOADER_NACHRICHTEN_LIST_ID:
                    uri = Datenbankzugriff.CONTENT_URI_NACHRICHTEN;
                    prodloader = new SimpleCursorLoader(mActivity, uri)
                    {
                        @Override
                        public Cursor loadCursor()
                        {
                            return DB.getNachrichten();
                        }
                    };
                    break;

                case LOADER_ZIELGRUPPEN_ID:
                    uri = Datenbankzugriff.CONTENT_URI_ZIEL;
                    prodloader = new SimpleCursorLoader(mActivity, uri)
                    {
                        @Override
                        public Cursor loadCursor()
                        {
                            // In single-page mode groups are not needed, so an empty cursor with
                            // no columns is returned.
                            if (mAlleZielgruppen == 0)
                            {
                                MatrixCursor mc = new MatrixCursor(new String[]{});
                                return mc;
                            }
                            return DB.ladeZielGruppen();
                        }
                    };
                    break;

                default:
                    // Any other id is a page index: the URI and query use that page's group id, so
                    // page 2 loads the open orders of mZielGruppen[2].
                    uri = Uri.withAppendedPath(Datenbankzugriff.CONT_AUTHORITY_URI, "bestellungen" + "/" + mZielGruppen[id].mId);
                    prodloader = new SimpleCursorLoader(mActivity, uri)
                    {
                        @Override
                        public Cursor loadCursor()
                        {
                            return DB.TischNichtBearbeitetBezahlt(mMeineTische, mZielGruppen[id].mId);
                        }
                    };
                    break;
            }
        }
        catch (Exception e)
        {
            FileLogger.e(TAG, e);
            return null;
        }
        return prodloader;
    }

    @Override
    synchronized public void onLoadFinished(Loader<Cursor> loader, Cursor c)
    {
        int loader_id = loader.getId();
        try
        {
            FileLogger.d(TAG, "onLoadFinished: " + loader_id);
            switch (loader_id)
            {
                // Price status reads the open amount from column 0 and an open count from column 1
                // of the first row; an empty cursor changes nothing.
                case LOADER_STATUS_PREIS_ID:
                    if (c.moveToFirst())
                    {
                        if (c.getCount() > 0)
                        {
                            setPreisStatus(c.getFloat(0), c.getInt(1));
                        }
                    }
                    break;

                case LOADER_STATUS_BEARBEITET_ID:
                    if (c.moveToFirst())
                    {
                        if (c.getCount() > 0)
                        {
                            setBearbeitetStatus(c.getInt(0));
                        }
                    }
                    break;

                case LOADER_NACHRICHTEN_LIST_ID:
                    nachrichten_ad.swapCursor(c);
                    break;

                case LOADER_NACHRICHTEN_INFO_ID:

                    if (status_nachrichten_ungelesen != null)
                    {
                        // Column 0 of the first row is the unread count; zero or an empty cursor
                        // hides the badge.
                        if ((c.moveToFirst()) && (c.getCount() > 0))
                        {
                            int NrBenachrichtigungen = c.getInt(0);
                            status_nachrichten_ungelesen.setText(String.valueOf(NrBenachrichtigungen));
                            if (NrBenachrichtigungen == 0)
                            {
                                status_nachrichten_ungelesen.setVisibility(View.GONE);
                            }
                            else
                            {
                                status_nachrichten_ungelesen.setVisibility(View.VISIBLE);
                            }
                        }
                        else
                        {
                            status_nachrichten_ungelesen.setVisibility(View.GONE);
                        }
                    }

                    break;

                // In single-page mode a change in the groups resets the one page's buttons and
                // reloads its orders, provided that page is registered.
                case LOADER_ZIELGRUPPEN_ID:
                    // Zielgruppen initialisieren oder updaten
                    if (mAlleZielgruppen == 0)
                    {
                        // alle Ziele auf einer Seite: Buttons zurücksetzen und neu laden
                        String mTag = mActivity.getTabFragment(LOADER_BESTELLUNGEN_ALLE_ZIELGRUPPEN_ID);
                        if (mTag != null)
                        {
                            TischeButtonsFragment bf = ((TischeButtonsFragment) mActivity.getSupportFragmentManager().findFragmentByTag(mTag));
                            bf.resetButtons();
                            restartLoader(LOADER_BESTELLUNGEN_ALLE_ZIELGRUPPEN_ID);
                        }
                    }
                    else if (!mSuppressInitZielGruppe)
                    {
                        // Outside the suppressed first run, the groups are rebuilt from the
                        // cursor, the pager is refreshed only for receiver-triggered reloads, and
                        // every registered page gets its group's JSON, cleared buttons and a
                        // reloaded order cursor.
                        FileLogger.d(TAG, "refresh Zielgruppen");
                        if (c != null)
                        {
                            setZielgruppen(c);
                            if (mZielgruppenRefresh)
                            {
                                mZielGruppenAdapter.notifyDataSetChanged();
                                mZielgruppenRefresh = false;
                            }
                        }
                        // alle ggf. aktiven Fragmente refreshen
                        Hashtable<Integer, String> frags = ((Tische) mActivity).getAllTabFragment();
                        if (frags != null)
                        {
                            TischeButtonsFragment f;
                            for (Map.Entry<Integer, String> entry : frags.entrySet())
                            {
                                f = (TischeButtonsFragment) mActivity.getSupportFragmentManager().findFragmentByTag(entry.getValue());
                                f.swapJsonRoom(mZielGruppen[f.getTabId()].mJson);
                                f.resetButtons();
                                restartLoader(entry.getKey().intValue());
                            }
                        }
                    }
                    else
                    {
                        FileLogger.d(TAG, "refresh Zielgruppen unterdrückt");
                        mSuppressInitZielGruppe = false;
                    }
                    break;

                default:
                    // Per-page loaders hand their cursor to the page fragment registered for that
                    // id. On the current page the table tutorial is offered, anchored to the first
                    // button only on a grid page.
                    String mTag = mActivity.getTabFragment(loader_id);
                    TischeButtonsFragment b = (TischeButtonsFragment) mActivity.getSupportFragmentManager().findFragmentByTag(mTag);
                    b.swapCursor(c);
                    if (((Tische) mActivity).mZielGruppeInit == loader_id)
                    {
                        View tutorialView = null;
                        if(mGraphicalTablePlan != 1)
                            tutorialView = b.getFirstView();

                        TapTutorial.showTutorialTable(getActivity(), tutorialView, mBaseView,
                                (mAlleZielgruppen == 1 ? true : false));
                    }
                    break;
            }
        }
        catch (Exception e)
        {
            FileLogger.e(TAG, e);
            // For an "already-closed object" error the cursor is closed and the loader restarted,
            // but only if the previous run for this id was not already such a restart. A second
            // failure in a row is just logged, and the flag is cleared so a later failure may
            // retry once more.
            if (e.getMessage() != null && e.getMessage().contains("attempt to re-open an already-closed object"))
            {
                try
                {
                    FileLogger.d(TAG, "onLoadFinished: " + loader_id + " Workaround => close Cursor");
                    c.close();
                }
                catch (Exception e1)
                {
                    FileLogger.e(TAG, e1);
                }
                try
                {
                    if (mLoaderRestartCounter != null)
                    {
                        if (!mLoaderRestartCounter.get(loader_id, false))
                        {
                            FileLogger.d(TAG, "onLoadFinished: " + loader_id + " Workaround => restart Loader");
                            restartLoader(loader_id);
                            mLoaderRestartCounter.put(loader_id, true);
                            return;
                        }
                    }
                }
                catch (Exception e1)
                {
                    FileLogger.e(TAG, e1);
                }
            }
        }
        // Reached after every run that did not return for a retry, so the retry flag for this
        // loader is cleared.
        if (mLoaderRestartCounter != null)
        {
            mLoaderRestartCounter.put(loader_id, false);
        }

    }

    @Override
    synchronized public void onLoaderReset(Loader<Cursor> cursorloader)
    {
        try
        {
            int loader_id = cursorloader.getId();
            FileLogger.d(TAG, "onLoaderReset: " + loader_id);
            switch (loader_id)
            {
                // The notification list drops its cursor and the unread badge is hidden; other
                // loaders need no cleanup here.
                case LOADER_NACHRICHTEN_LIST_ID:
                    nachrichten_ad.swapCursor(null);
                    break;

                case LOADER_NACHRICHTEN_INFO_ID:
                    if (status_nachrichten_ungelesen != null)
                        status_nachrichten_ungelesen.setVisibility(View.GONE);
                    break;

                default:
                    break;
            }
        }
        catch (Exception e)
        {
            FileLogger.e(TAG, e);
        }
    }

    @Override
    public void onReceiveBroadcast(String aChannel, Bundle aMsg)
    {
        // A zoom or pan on the graphical plan switches the mode to FREE and sets the free icon,
        // unless the plan follows the compass. Objects.equals tolerates a null channel name.
        if(Objects.equals(aChannel, "zoom_pan_changed"))
        {
            if (mTablePlanBt != null && getState() != GraphTableState.SENSOR)
            {
                mTablePlanBt.setImageResource(R.drawable.ic_tableplan_free);
                setState(GraphTableState.FREE);
            }
        }
        else
            if(aChannel.equals("com.velralor.pos.ipc.dlg_dismiss"))
            {
                // A dialog-dismiss message closes the title strip's dropdown menu if the strip
                // still exists.
                if(mZielGruppenTitelIndicator != null) mZielGruppenTitelIndicator.dismissMenu();
            }
    }

}
