/*
 * Shows a cash book of bookings, either from the live order data or from a read-only archived
 * database chosen in a navigation spinner, and lets the user add manual bookings. onCreateView
 * builds the list, three amount switchers and the spinner, then starts or resumes a static
 * background task, or opens the current data directly when there is no spinner. openSelectedDb
 * opens or clears openDb and restarts three loaders. onCreateLoader points those loaders at a URI
 * chosen by whether openDb is set, and onLoadFinished fills the list and derives total, cash and
 * difference. Bookings from the dialog go through processBookingArgs, and payment broadcasts read
 * pendingArgs and pass the result to a runnable on the UI thread.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.transport.PaymentRowBinder;
import app.menu.BaseDialogFragment;
import com.velralor.pos.R;
import com.velralor.pos.dialogs.CashbookDialog;
import app.dialogs.ItemSelectionListener;
import app.dialogs.PrintDialogFragment;
import app.dispatch.TaskDispatcher;
import app.ipc.BroadcastListener;
import app.ipc.IpcHub;
import app.wrapper.WrapperHolder;
import app.log.AppLog;
import app.logout.UserSession;
import app.storage.BackgroundTask;
import app.toast.ToastHelper;
import app.tutorial.MainTutorialRunnable;
import app.tutorial.TapTutorials;

import com.branovex.core.account.OdooLogin;
import com.velralor.exportlib.Encryption;
import com.velralor.pos.application.orderup;
import com.velralor.pos.common.CDBNameInfo;
import com.velralor.pos.common.History;
import com.velralor.pos.common.HistorySubElement;
import com.velralor.pos.common.PreisRunden;
import com.velralor.pos.common.VariantHelper;
import com.velralor.pos.db.CreateTable;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.einstellungen.KellnerEinstellungen;
import com.velralor.pos.guihelper.MyFragmentActivity;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Set;

/**
 * Serves as loader callback for all three loader IDs and as broadcast listener for the payment
 * actions. Most fields are public, and the fragment hands itself to its click listeners, view
 * factories, row binder and background task.
 */
public class CashbookFragment extends Fragment implements LoaderManager.LoaderCallbacks, BroadcastListener {

    private static final String LOG_TAG = "KassenbuchFragment";
    /**
     * Each of the three IDs maps to a CashbookLoader mode in onCreateLoader: 901 to mode 0 (rows),
     * 902 to mode 1 and 903 to mode 2 (sums).
     */
    private static final int CURSOR_LOADER_ALL_ID = 901;
    private static final int CURSOR_LOADER_SUM_TEILBEZ_ID = 902;
    private static final int CURSOR_LOADER_SUM_CASH_ID = 903;

    /**
     * Set in onCreate from getActivity() with a cast, so the host must be a MyFragmentActivity.
     */
    public MyFragmentActivity activity;
    /**
     * Always this fragment, set in onCreate. It is passed to initLoader as the callback.
     */
    public CashbookFragment fragment;
    public Datenbankzugriff db;

    /**
     * Holds CDBNameInfo entries for the archived databases. Spinner position i greater than 0 maps
     * to dbInfos.get(i - 1), because position 0 is the current data.
     */
    public ArrayList dbInfos;
    public Spinner dbSpinner;
    public ArrayAdapter spinnerAdapter;
    /**
     * Non-null only while an archived database is selected. While it is set, onCreateLoader uses
     * the local URI, and openSelectedDb disables both booking buttons.
     */
    public SQLiteDatabase openDb = null;
    public String openDbName = null;
    public Date dbDate;
    /**
     * 0 selects the current data. Any higher value selects an archive entry from dbInfos.
     */
    public int selectedDbIndex = 0;

    public Button buttonFirst, buttonLast;

    public ExpandableListView listView;
    public CashbookExpandableAdapter adapter;
    /**
     * Both flags are read from the cash-book settings each time the view is created.
     */
    public boolean incognito;
    public boolean otherPaymentAllowed;

    public RelativeLayout emptyLayout;
    public TextView emptyText;
    public ProgressBar progressBar;
    public int colorPositive;
    public int colorNegative;

    public TextSwitcher cashSwitcher, differenceSwitcher, totalSwitcher;
    // Double.MIN_NORMAL marks a sum that has not been loaded yet
    public double totalPvk = Double.MIN_NORMAL;
    public double cashPvk = Double.MIN_NORMAL;
    public double differencePvk = Double.MIN_NORMAL;
    /**
     * Decrypted amount from the second column of the sum cursor. It is added to the total and
     * subtracted again when the difference is computed. If that column is empty, the value from an
     * earlier load stays in effect.
     */
    public double tipRounding = 0.0;
    /**
     * Booking arguments kept while an external payment runs. open_payment reads the amount from
     * them, and close_payment takes them and clears the field.
     */
    public Bundle pendingArgs;
    /**
     * Static, so a running or finished task survives the view being recreated. onCreateView only
     * points its target at the new fragment and rebuilds the spinner.
     */
    public static BackgroundTask balanceTask;

    /**
     * These keys are shared by the booking dialog arguments and the external bundle that
     * processBookingArgs passes to the print dialog.
     */
    private static final String EXTRA_TYPE = "type_arg";
    private static final String EXTRA_SUB_TYPE = "sub_type_arg";
    private static final String EXTRA_VALUE = "value_arg";
    private static final String EXTRA_TAX = "tax_arg";
    private static final String EXTRA_INFO = "info_arg";
    private static final String EXTRA_BEZAHLART_ID = "bezahlart_id_arg";
    private static final String EXTRA_PAYMENT_TYPE_INDEX = "payment_type_index_arg";

    /**
     * Both callback objects are created once per fragment and handed to the booking and print
     * dialogs through static fields.
     */
    public final CashbookDialogListener cashbookCallback = new CashbookDialogListener(this);
    public final TaskDispatcher dismissCallback = new TaskDispatcher(this, 26);

    /**
     * The three arrays are parallel: column i is bound to view id i using bind type i. All three
     * hold eight entries and must stay the same length.
     */
    public static final String[] cursorColumns = { "_id", "b_zeit", "preis", "b_info",
            "user", "type", "b_type", "bezahlart_name" };

    public static final int[] cursorViewIds = { 2131361896, 2131361900, 2131361897, 2131361895, 2131361899,
            2131361894, 2131361890, 2131361889 };

    public static final int[] cursorBindTypes = { 0, 2, 1, 0, 0, 0, 0, 0 };

    public static final int[][] checkBoxIds = { { 2131231209, 2131231233 } };

    /**
     * The callback and dismiss listener are stored in static fields of CashbookDialog. The
     * fragment that opened the dialog most recently is the one that receives its results. The
     * dialog gets only the booking type as its argument.
     */
    public static void showBookingDialog(CashbookFragment cashbookFragment, int bookingType) {
        CashbookDialogListener callback = cashbookFragment.cashbookCallback;
        TaskDispatcher dismissListener = cashbookFragment.dismissCallback;
        CashbookDialog dialog = new CashbookDialog();
        CashbookDialog.callback = callback;
        CashbookDialog.dismissListener = dismissListener;
        Bundle args = new Bundle();
        args.putInt(EXTRA_TYPE, bookingType);
        cashbookFragment.showDialog(dialog, "CashbookDialog", args);
    }

    /**
     * Removes the fragment with this tag if one exists. commitAllowingStateLoss avoids an
     * exception when state has already been saved. Any failure, such as a detached activity, is
     * only logged.
     */
    public static void dismissDialog(CashbookFragment cashbookFragment, String tag) {
        try {
            AppLog.log(LOG_TAG, "dismissDlg(), Tag: " + tag);
            FragmentManager fragmentManager = cashbookFragment.getActivity().getSupportFragmentManager();
            Fragment dialog = fragmentManager.findFragmentByTag(tag);
            if (dialog != null) {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.remove(dialog);
                ft.commitAllowingStateLoss();
            }
        } catch (Exception e) {
            AppLog.logException(LOG_TAG, e);
        }
    }

    /**
     * Builds a large, bold, centred TextView. With forInput it also gets the password text input
     * type. On large and xlarge screens the text size is raised to 28sp, and other screen sizes
     * keep the Large appearance size.
     */
    public static TextView createValueView(CashbookFragment cashbookFragment, boolean forInput) {
        TextView view = new TextView(cashbookFragment.activity);
        view.setTextAppearance(cashbookFragment.activity, android.R.style.TextAppearance_Large);
        view.setTypeface(view.getTypeface(), Typeface.BOLD);
        view.setGravity(Gravity.CENTER);
        if (forInput) {
            view.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        int screenLayout = cashbookFragment.fragment.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        if (screenLayout == Configuration.SCREENLAYOUT_SIZE_LARGE || screenLayout == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28.0F);
        }
        return view;
    }

    /**
     * Books a single special product for the amount on the internal table. Returns false if the
     * database lock is still held after about five seconds, if the amount is out of range, or if
     * any of the four required ids cannot be resolved. Returns true once the order has been handed
     * to NeueBestellTransaktionAbschliessen.
     */
    public static boolean createBooking(Datenbankzugriff db, Context ctx, float amount, long tableId, String title, int bookingType, float taxRate, long paymentTypeId) {
        long ts = System.currentTimeMillis();
        // Polls every 100 ms while another database operation holds the lock. An interrupt is
        // ignored, so the loop continues until the 5000 ms limit.
        while (Datenbankzugriff.insideDBLock() && System.currentTimeMillis() - ts < 5000) {
            try {
                Thread.sleep(100);
                AppLog.log(LOG_TAG, "Waiting createBookingInt...");
            } catch (InterruptedException e) {
            }
        }

        if (Datenbankzugriff.insideDBLock()) {
            AppLog.log(LOG_TAG, "insideDBLock createBookingInt!");
            return false;
        }

        // The cast truncates toward zero. For example, 12.345f becomes about 1234.50002 and then
        // 1234 cents. The limits allow ±99999.99 (9999999 cents), while 100000.00 gives 10000000
        // and shows the first toast.
        int amountCents = (int) (amount * 100.0);
        if (amountCents > 9999999) {
            ToastHelper.fromResource(ctx, 2131953245, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (amountCents < -9999999) {
            ToastHelper.fromResource(ctx, 2131953246, Toast.LENGTH_SHORT).show();
            return false;
        }

        // A paymentTypeId of 0 or less falls back to the first id the cash payment set's iterator
        // returns. If there are no cash payment types it stays 0, and the check below then returns
        // false without a toast.
        long discountId = Datenbankzugriff.getNormalRabatt();
        long resolvedPaymentId = paymentTypeId;
        if (resolvedPaymentId <= 0) {
            Set<Long> cashIds = Datenbankzugriff.getBezahlartTypeCash();
            if (cashIds.size() > 0) {
                resolvedPaymentId = cashIds.iterator().next();
            } else {
                resolvedPaymentId = 0;
            }
        }

        long productId = db.getSpecialProdukt(bookingType, taxRate);
        long tableTypeId = db.getInternalTable();

        // All four ids must be positive. If any is missing, nothing is written and false is
        // returned.
        if (productId > 0 && discountId > 0 && tableTypeId > 0 && resolvedPaymentId > 0) {
            SQLiteDatabase bgDb = db.getBackgroundDB();
            // The temporary order-products table is dropped and recreated before the transaction,
            // so this booking starts from an empty table.
            bgDb.execSQL(CreateTable.SQL_DROP_BESTELLUNGEN_PRODUKTE_TMP(null));
            bgDb.execSQL(CreateTable.SQL_CREATE_BESTELLUNGEN_PRODUKTE_TMP(null));
            bgDb.beginTransaction();

            History history = new History();
            ArrayList<HistorySubElement> items = new ArrayList<>();
            // Adds the special product once with the booking amount. The returned id, together
            // with the discount id, becomes the only history item.
            long subElementId = db.HinzufuegenProdukte(productId, "", null, 0, amount, true, null, resolvedPaymentId, discountId, 1, null, 0, 0);
            items.add(new HistorySubElement(subElementId, 0, discountId));

            // The transaction is committed only if it is still open after the product insert.
            if (bgDb.inTransaction()) {
                bgDb.setTransactionSuccessful();
                bgDb.endTransaction();
            }

            // When the print-receipt setting is on, 2 is passed to the history instead of 0.
            boolean printToKitchen = OdooLogin.getCashBookPrintReceipt(ctx);
            history.NewHistory(items, printToKitchen ? 2 : 0, amount, 0, null, null, null, 0, 0, false);
            db.NeueBestellTransaktionAbschliessen(tableTypeId, 0, tableId, history, false, false, 0,
                    UserSession.getInstance(ctx.getApplicationContext()).userId, null, null,
                    true, true, title, bookingType, 0);
            return true;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle loaderCallback) {
        super.onCreate(loaderCallback);
        AppLog.log(LOG_TAG, "onCreate");
        activity = (MyFragmentActivity) getActivity();
        fragment = this;
        setHasOptionsMenu(true);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Loader cursorLoader = null;
        try {
            AppLog.log(LOG_TAG, "onCreateLoader: " + String.valueOf(id));
            Uri bookingsUri = Datenbankzugriff.CONTENT_URI_ALLE_BESTELLUNGEN;
            if (openDb != null) {
                bookingsUri = Datenbankzugriff.CONTENT_URI_LOKAL;
            }
            switch (id) {
                case CURSOR_LOADER_ALL_ID:
                    cursorLoader = new CashbookLoader(this, activity, bookingsUri, 0);
                    break;
                case CURSOR_LOADER_SUM_TEILBEZ_ID:
                    cursorLoader = new CashbookLoader(this, activity, bookingsUri, 1);
                    break;
                case CURSOR_LOADER_SUM_CASH_ID:
                    cursorLoader = new CashbookLoader(this, activity, bookingsUri, 2);
                    break;
            }
        } catch (Exception e) {
            AppLog.logException(LOG_TAG, e);
        }
        return cursorLoader;
    }

    @Override
    public void onLoaderReset(Loader loader) {
        try {
            int loaderId = loader.getId();
            AppLog.log(LOG_TAG, "onLoadFinished: " + String.valueOf(loaderId));
            switch (loaderId) {
                case CURSOR_LOADER_ALL_ID:
                    if (adapter != null) {
                        adapter.changeCursor(null);
                    }
                    break;
            }
        } catch (Exception e) {
            AppLog.logException(LOG_TAG, e);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(2131689477, menu);
        AppLog.log(LOG_TAG, "onCreateOptionsMenu");
        if (menu instanceof MenuBuilder) {
            ((MenuBuilder) menu).setOptionalIconsVisible(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.log(LOG_TAG, "onCreateView");
        View rootView = inflater.inflate(2131558561, container, false);
        listView = (ExpandableListView) rootView.findViewById(2131361933);
        listView.setOnGroupClickListener(new GroupClickListener2(0));
        incognito = OdooLogin.getCashBookIncognito(activity.getApplicationContext());
        otherPaymentAllowed = OdooLogin.getCashBookOtherPaymentmethodsAllowed(activity.getApplicationContext());
        emptyLayout = (RelativeLayout) rootView.findViewById(2131361934);
        progressBar = (ProgressBar) rootView.findViewById(2131361935);
        emptyText = (TextView) rootView.findViewById(2131361936);
        db = Datenbankzugriff.getInstance(activity.getApplicationContext());
        Resources appResources = getResources();
        colorPositive = appResources.getColor(2131100523);
        colorNegative = appResources.getColor(R.color.textfarbe);
        buttonFirst = (Button) rootView.findViewById(R.id.bt_ProduktBezahlen);
        buttonFirst.setOnClickListener(new ButtonClickListener2(this, 0));
        buttonLast = (Button) rootView.findViewById(2131362264);
        buttonLast.setOnClickListener(new ButtonClickListener2(this, 1));

        totalSwitcher = (TextSwitcher) rootView.findViewById(2131363684);
        totalSwitcher.setFactory(new ViewFactoryImpl(this, 0));

        cashSwitcher = (TextSwitcher) rootView.findViewById(2131363682);
        cashSwitcher.setFactory(new ViewFactoryImpl(this, 1));

        differenceSwitcher = (TextSwitcher) rootView.findViewById(2131363683);
        differenceSwitcher.setFactory(new ViewFactoryImpl(this, 2));

        // Each SparseIntArray maps a value from its int array to that value's index. For example,
        // {5, 7, 9} gives 7 → 1. If a value appears twice, the later index wins.
        String[] payTypes = getActivity().getResources().getStringArray(2130903046);
        String[] payTypeNames = getActivity().getResources().getStringArray(2130903044);

        int[] payTypeIntsAM = getActivity().getResources().getIntArray(2130903047);
        final SparseIntArray payTypeMappingAM = new SparseIntArray();
        for (int i = 0, size = payTypeIntsAM.length; i < size; i++) {
            payTypeMappingAM.put(payTypeIntsAM[i], i);
        }

        int[] payTypesIntsNAM = getActivity().getResources().getIntArray(2130903045);
        final SparseIntArray payTypeMappingNAM = new SparseIntArray();
        for (int i = 0, size = payTypesIntsNAM.length; i < size; i++) {
            payTypeMappingNAM.put(payTypesIntsNAM[i], i);
        }

        // The adapter starts with no cursor. The row loader supplies one in onLoadFinished.
        adapter = new CashbookExpandableAdapter(activity, null, 2131558489, cursorColumns, cursorViewIds, cursorBindTypes,
                2131558483, null, null, null, checkBoxIds, null, null, null, null);
        final WrapperHolder adapterListener = new WrapperHolder(this);
        adapter.setonGroupCheckBoxClickListener(adapterListener);
        PaymentRowBinder rowBinder = new PaymentRowBinder();
        rowBinder.fragment = this;
        rowBinder.payTypeNames = payTypeNames;
        rowBinder.payTypeMappingNAM = payTypeMappingNAM;
        rowBinder.payTypes = payTypes;
        rowBinder.payTypeMappingAM = payTypeMappingAM;
        adapter.setonGroupBindListener(rowBinder);
        listView.setAdapter(adapter);

        spinnerAdapter = new ArrayAdapter<String>(new ContextThemeWrapper(getActivity(), 2132017851), android.R.layout.simple_spinner_item, android.R.id.text1);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // The spinner is looked up in the activity, not the inflated layout. When it is absent,
        // the current data is opened directly at index 0.
        dbSpinner = (Spinner) activity.findViewById(2131362374);
        if (dbSpinner != null) {
            dbSpinner.setAdapter(spinnerAdapter);
            dbSpinner.setBackgroundResource(R.drawable.shape_drawable_spinner_navigation_light);
            dbSpinner.setOnItemSelectedListener(new ItemSelectionListener(this, 1));
            // With no task yet, a new one is created and executed. Otherwise the old task is
            // retargeted, and the spinner is rebuilt from whatever dbInfos already holds.
            if (balanceTask == null) {
                AppLog.log(LOG_TAG, "onCreateView() create new Task");
                balanceTask = new BackgroundTask(6);
                balanceTask.target = this;
                balanceTask.execute();
            } else {
                AppLog.log(LOG_TAG, "onCreateView() resume old Task");
                balanceTask.target = this;
                refreshDbList();
            }
        } else {
            selectedDbIndex = 0;
            openSelectedDb();
        }

        // Final locals are captured for the delayed runnable. Tutorial 10 is posted 500 ms later,
        // and only while it is not marked as shown.
        final FragmentActivity fragActivity = getActivity();
        final ExpandableListView listView = this.listView;
        final Spinner spinner = dbSpinner;
        final TextSwitcher totalSwitch = this.totalSwitcher;
        final Button btnFirst = this.buttonFirst;
        final Button btnLast = this.buttonLast;
        if (!TapTutorials.isTutorialShown(fragActivity, 10)) {
            // Show the tutorial after a short delay
            new Handler().postDelayed(new MainTutorialRunnable(fragActivity, listView, spinner, totalSwitch, btnFirst, btnLast), 500);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        AppLog.log(LOG_TAG, "onDestroyView()");
        try {
            unregisterReceivers();
            pendingArgs = null;
            activity.getSupportLoaderManager().destroyLoader(CURSOR_LOADER_ALL_ID);
            activity.getSupportLoaderManager().destroyLoader(CURSOR_LOADER_SUM_TEILBEZ_ID);
            activity.getSupportLoaderManager().destroyLoader(CURSOR_LOADER_SUM_CASH_ID);
            if (openDb != null) {
                openDb.close();
                openDb = null;
            }

            if (adapter != null) {
                adapter.setonGroupCheckBoxClickListener(null);
                adapter.setonGroupBindListener(null);
                adapter.setonChildBindListener(null);
                adapter = null;
            }
            if (listView != null) {
                listView.setAdapter((ExpandableListAdapter) null);
                listView.setOnGroupClickListener(null);
                listView.setOnChildClickListener(null);
                listView = null;
            }
            spinnerAdapter = null;
        } catch (Exception e) {
            AppLog.logException(LOG_TAG, e);
        }
        super.onDestroyView();
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Cursor cursor = (Cursor) data;
        try {
            int id = loader.getId();
            AppLog.log(LOG_TAG, "onLoadFinished: " + String.valueOf(id));
            switch (id) {
                case CURSOR_LOADER_ALL_ID:
                    // A null or empty row cursor hides the progress bar and shows the empty text.
                    // Any rows hide the empty layout.
                    if ((cursor == null) || (cursor.getCount() <= 0)) {
                        emptyText.setText(2131953181);
                        progressBar.setVisibility(View.INVISIBLE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        emptyLayout.setVisibility(View.GONE);
                    }
                    adapter.changeCursor(cursor, false);
                    break;
                case CURSOR_LOADER_SUM_TEILBEZ_ID:
                    // Column 0 holds the summed amount and column 1 an encrypted amount. If that
                    // amount decrypts and parses as a number, it replaces tipRounding and is added
                    // to the total. Example: sum 120.00 plus 0.50 gives a total of 120.50.
                    double pvkTotal = 0;
                    if (cursor.moveToFirst()) {
                        pvkTotal = cursor.getDouble(0);
                        String encryptedAmount = cursor.getString(1);
                        if (encryptedAmount != null && encryptedAmount.length() > 0) {
                            String rawAmount = Encryption.getDefault("ENCRYPTION_KEY_PLACEHOLDER", "ENCRYPTION_SALT_PLACEHOLDER", new byte[16])
                                    .decryptOrNull(encryptedAmount);
                            if (rawAmount != null && rawAmount.length() > 0) {
                                try {
                                    tipRounding = Double.valueOf(rawAmount);
                                } catch (Exception e) { }
                            }
                        }
                        pvkTotal += tipRounding;

                        // setText is called only when the value changed, so the switcher does not
                        // switch views on an unchanged amount.
                        if (totalPvk != pvkTotal) {
                            totalSwitcher.setText(PreisRunden.PRunden(pvkTotal));
                        }
                        totalPvk = pvkTotal;
                        // The difference is computed only after the cash sum has loaded, since
                        // MIN_NORMAL still marks it as missing. Example: 120.50 - 0.50 - 100.00 =
                        // 20.00. Whichever sum loader finishes second fills in the difference.
                        if (cashPvk != Double.MIN_NORMAL) {
                            double newDiffer = totalPvk - tipRounding - cashPvk;
                            if (differencePvk != newDiffer) {
                                differenceSwitcher.setText(PreisRunden.PRunden(newDiffer));
                            }
                            differencePvk = newDiffer;
                        }
                    }
                    break;
                case CURSOR_LOADER_SUM_CASH_ID:
                    // Same pattern as the other sum, with the roles reversed. The cash sum is
                    // stored first, and the difference is computed only once totalPvk has left its
                    // MIN_NORMAL marker.
                    if (cursor.moveToFirst()) {
                        double cash = cursor.getDouble(0);
                        if (cashPvk != cash) {
                            cashSwitcher.setText(PreisRunden.PRunden(cash));
                        }
                        cashPvk = cash;
                        if (totalPvk != Double.MIN_NORMAL) {
                            double newDiffer = totalPvk - tipRounding - cash;
                            if (differencePvk != newDiffer) {
                                differenceSwitcher.setText(PreisRunden.PRunden(newDiffer));
                            }
                            differencePvk = newDiffer;
                        }
                    }
            }
        } catch (Exception e) {
            AppLog.logException(LOG_TAG, e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        UserSession userSession = UserSession.getInstance(getActivity().getApplicationContext());
        AppLog.log(LOG_TAG, "onOptionsItemSelected(), Item Title: " + item.getTitle() + ", User: " + userSession.getUserName());
        if (id == android.R.id.home) {
            activity.finish();
            return true;
        }
        if (id == 2131363172) {
            startActivityForResult(new Intent(activity, KellnerEinstellungen.class), 1);
            return true;
        }
        if (id == 2131363173) {
            boolean isTaktisch = Datenbankzugriff.printerCount > 1;
            MyFragmentActivity myFragmentActivity = (MyFragmentActivity) getActivity();
            PrintDialogFragment checkedResult = PrintDialogFragment.newInstance(isTaktisch, false);
            PrintDialogFragment.printMode = 3;
            PrintDialogFragment.callback = cashbookCallback;
            showDialog(checkedResult, "PrintDialog", null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onReceiveBroadcast(String action, Bundle extras) {
        AppLog.log(LOG_TAG, "onReceiveBroadcast, action: " + action);
        Context ctx = activity.getApplicationContext();
        Bundle serviceArgs = new Bundle();
        switch (action) {
            case "com.velralor.pos.ipc.open_payment":
                serviceArgs.putInt("open_payment_service_arg_status", -1);
                Bundle tmpArgs = pendingArgs;
                float value = 0;
                if (tmpArgs == null) {
                } else {
                    value = tmpArgs.getFloat("value_arg");
                }
                serviceArgs.putFloat("open_payment_service_arg_amount", value);
                IpcHub.broadcaster.sendBroadcast(ctx, "com.velralor.pos.ipc.open_payment_service", serviceArgs);
                break;
            case "com.velralor.pos.ipc.close_payment":
                // pendingArgs is copied and cleared before the runnable is posted, so a repeated
                // close broadcast finds nothing pending.
                boolean success = extras.getBoolean("close_payment_arg_successfull");
                Bundle savedArgs = pendingArgs;
                pendingArgs = null;
                unregisterReceivers();
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new ActivityRunnable(this, success, savedArgs));
                }
                break;
            case "com.velralor.pos.ipc.close_cancel_payment_dlg":
                pendingArgs = null;
                unregisterReceivers();
                AppLog.log(LOG_TAG, "CLOSE_CANCEL_PAYMENT_DLG => abort cashbook booking");
                break;
        }
    }

    /**
     * Any fragment already registered under the same tag is removed first, so only one dialog per
     * tag is shown. Arguments are set only when non-null. Failures such as a missing activity are
     * logged, and no dialog is shown.
     */
    public final void showDialog(BaseDialogFragment fragment, String tag, Bundle args) {
        try {
            AppLog.log(LOG_TAG, "showDlg(), Tag: " + tag);
            FragmentManager fm = getActivity().getSupportFragmentManager();
            Fragment existing = fm.findFragmentByTag(tag);
            if (existing != null) {
                AppLog.log(LOG_TAG, "showDlg(), remove old");
                FragmentTransaction fm_ft = fm.beginTransaction();
                fm_ft.remove(existing);
                fm_ft.commitAllowingStateLoss();
            }
            if (args != null) {
                fragment.setArguments(args);
            }
            fragment.show(fm, tag);
        } catch (Exception e) {
            AppLog.logException(LOG_TAG, e);
        }
    }

    /**
     * Rebuilds the spinner: position 0 is the current data, followed by one entry per dbInfos item
     * formatted with a long date and short time. Change notification is switched off after clear,
     * so the adds trigger a single notify at the end. The selected database is then reopened.
     */
    public final void refreshDbList() {
        try {
            spinnerAdapter.clear();
            spinnerAdapter.setNotifyOnChange(false);
            spinnerAdapter.add((String) activity.getResources().getText(R.string.txt_Rechnungen_aktuelle));
            if (dbInfos != null) {
                DateFormat df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT);
                for (CDBNameInfo cdbInfo : ((ArrayList<CDBNameInfo>) dbInfos)) {
                    String dateString = df.format(cdbInfo.DBDate);
                    spinnerAdapter.add(dateString);
                }
            }
            spinnerAdapter.notifyDataSetChanged();
            openSelectedDb();
        } catch (Exception e) {
            AppLog.logException(LOG_TAG, e);
        }
    }

    /**
     * Index 0 closes any archive, clears its fields and enables both buttons. Other indexes open
     * the archive file read-only and probe it with a query on the rechnungen table. If that fails,
     * the selection resets to 0 and a toast is shown. In this branch the buttons end disabled.
     */
    public final void openSelectedDb() {
        try {
            if (selectedDbIndex == 0) {
                if (openDb != null) {
                    openDb.close();
                }
                openDb = null;
                openDbName = null;
                dbDate = null;
                buttonLast.setEnabled(true);
                buttonFirst.setEnabled(true);
            } else {
                if (openDb != null) {
                    openDb.close();
                    openDb = null;
                }
                CDBNameInfo cdbInfo = (CDBNameInfo) dbInfos.get(selectedDbIndex - 1);
                // The path is built from the external path, the micropos folder, ORDERUP_DB_PATH
                // and the entry's latest file name.
                String dbPath = VariantHelper.getExternalPath(activity.getApplicationContext())
                        + "/micropos/" + orderup.ORDERUP_DB_PATH + "/" + cdbInfo.latestDBFileName;
                openDbName = dbPath;
                dbDate = cdbInfo.DBDate;
                try {
                    openDb = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY);
                    // The probe query is closed at once. It only checks that the file opens as a
                    // database and has a readable rechnungen table.
                    openDb.rawQuery("SELECT r_zeit FROM rechnungen", null).close();
                } catch (Exception e3) {
                    if (openDb != null) {
                        openDb.close();
                    }
                    openDb = null;
                    openDbName = null;
                    dbDate = null;
                    selectedDbIndex = 0;
                    activity.getSupportActionBar().setSelectedNavigationItem(selectedDbIndex);
                    ToastHelper.fromText(activity, getResources().getString(2131953231), Toast.LENGTH_SHORT).show();
                }
                buttonFirst.setEnabled(false);
                buttonLast.setEnabled(false);
            }
            // Each loader is destroyed before initLoader. Without that, initLoader would reuse the
            // existing loader, and its URI would not follow the new openDb.
            activity.getSupportLoaderManager().destroyLoader(CURSOR_LOADER_ALL_ID);
            activity.getSupportLoaderManager().initLoader(CURSOR_LOADER_ALL_ID, null, fragment);
            activity.getSupportLoaderManager().destroyLoader(CURSOR_LOADER_SUM_TEILBEZ_ID);
            activity.getSupportLoaderManager().initLoader(CURSOR_LOADER_SUM_TEILBEZ_ID, null, fragment);
            activity.getSupportLoaderManager().destroyLoader(CURSOR_LOADER_SUM_CASH_ID);
            activity.getSupportLoaderManager().initLoader(CURSOR_LOADER_SUM_CASH_ID, null, fragment);
        } catch (Exception e5) {
            AppLog.logException(LOG_TAG, e5);
        }
    }

    /**
     * Reads all booking values from the dialog bundle. When receipt printing is off, it books at
     * once, using subType as createBooking's booking type and table 0. When printing is on, it
     * books nothing here and passes the full set of values to the print dialog instead.
     */
    public final void processBookingArgs(Bundle args) {
        int bookingType = args.getInt(EXTRA_TYPE);
        int subType = args.getInt(EXTRA_SUB_TYPE);
        float amount = args.getFloat(EXTRA_VALUE);
        float taxRate = args.getFloat(EXTRA_TAX);
        String title = args.getString(EXTRA_INFO);
        long paymentTypeId = args.getLong(EXTRA_BEZAHLART_ID, 0);
        int paymentType = args.getInt(EXTRA_PAYMENT_TYPE_INDEX, 0);

        boolean enablePrint = OdooLogin.getCashBookPrintReceipt(activity);
        CashbookDialogListener callback = cashbookCallback;
        if (!enablePrint) {
            UserSession userSession = UserSession.getInstance(activity.getApplicationContext());
            // A failed booking shows a long toast. A successful one opens the print dialog in mode
            // 1, but only for users with the u_per_lade permission.
            boolean booked = createBooking(db, activity, amount, 0, title, subType, taxRate, paymentTypeId);
            if (!booked) {
                ToastHelper.fromText(activity, getResources().getString(2131953255), Toast.LENGTH_LONG).show();
            } else if (UserSession.hasPermission(userSession.userId, "u_per_lade")) {
                boolean isTaktisch = Datenbankzugriff.printerCount > 1;
                MyFragmentActivity myFragmentActivity = (MyFragmentActivity) getActivity();
                PrintDialogFragment printFragment = PrintDialogFragment.newInstance(isTaktisch, false);
                PrintDialogFragment.printMode = 1;
                PrintDialogFragment.callback = callback;
                showDialog(printFragment, "PrintDialog", null);
            }
        } else {
            boolean isTaktisch = Datenbankzugriff.printerCount > 1;
            PrintDialogFragment printFragment = PrintDialogFragment.newInstance(isTaktisch, false);
            PrintDialogFragment.printMode = 0;
            PrintDialogFragment.callback = callback;
            PrintDialogFragment.dismissListener = dismissCallback;
            // All seven values are copied under their original keys and nested under
            // printer_external_bundle_arg. This lets the print dialog return them through the
            // callback.
            Bundle externalBundle = new Bundle();
            externalBundle.putInt(EXTRA_TYPE, bookingType);
            externalBundle.putInt(EXTRA_SUB_TYPE, subType);
            externalBundle.putFloat(EXTRA_VALUE, amount);
            externalBundle.putFloat(EXTRA_TAX, taxRate);
            externalBundle.putString(EXTRA_INFO, title);
            externalBundle.putLong(EXTRA_BEZAHLART_ID, paymentTypeId);
            externalBundle.putInt(EXTRA_PAYMENT_TYPE_INDEX, paymentType);
            Bundle splashArgs = new Bundle();
            splashArgs.putBundle("printer_external_bundle_arg", externalBundle);
            showDialog(printFragment, "PrintDialog", splashArgs);
        }
    }

    /**
     * Stops all three payment actions. It is called on view destruction and after close or cancel,
     * so a finished or abandoned payment gets no further broadcasts. Errors are logged and not
     * thrown.
     */
    public final void unregisterReceivers() {
        try {
            Context ctx = activity.getApplicationContext();
            IpcHub.broadcaster.unregisterReceiver(ctx, "com.velralor.pos.ipc.open_payment");
            IpcHub.broadcaster.unregisterReceiver(ctx, "com.velralor.pos.ipc.close_payment");
            IpcHub.broadcaster.unregisterReceiver(ctx, "com.velralor.pos.ipc.close_cancel_payment_dlg");
        } catch (Exception e) {
            AppLog.logException(LOG_TAG, e);
        }
    }
}
