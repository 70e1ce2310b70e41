package com.velralor.pos.gui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.velralor.loggerlib.FileLogger;
import com.velralor.pos.R;
import com.velralor.pos.authentication.Authentication;
import com.velralor.pos.common.BestellungZeitInfo;
import com.velralor.pos.common.CGutscheinInfo;
import com.velralor.pos.common.CRabatteInfo;
import com.velralor.pos.common.ConfigFile;
import com.velralor.pos.common.EllipsizeLineSpan;
import com.velralor.pos.common.History;
import com.velralor.pos.common.HistorySubElement;
import com.velralor.pos.common.PreisRunden;
import com.velralor.pos.common.SingleClickListener;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.db.SimpleCursorLoader;
import com.velralor.pos.dialogs.BezahlenDialog;
import com.velralor.pos.dialogs.OnDlgCancelListener;
import com.velralor.pos.dialogs.OnDlgConfirmListener;
import com.velralor.pos.dialogs.PrintDialog;
import com.velralor.pos.dialogs.StornoDialog;
import com.velralor.pos.einstellungen.KellnerEinstellungen;
import com.velralor.pos.guihelper.MultiSelectListPreference;
import com.velralor.pos.guihelper.MyActionBarCheckBox;
import com.velralor.pos.guihelper.MyFragmentActivity;
import com.velralor.pos.guihelper.MySimpleCursorTreeAdapterCheckBox;
import com.velralor.pos.guihelper.ProduktListeRotationHelper;
import com.velralor.pos.guihelper.onChildCheckBoxClicklistener;
import com.velralor.pos.guihelper.onGroupBindlistener;
import com.velralor.pos.guihelper.onGroupCheckBoxClicklistener;
import com.velralor.pos.ipc.PrinterInvoiceItem;
import com.velralor.pos.taptargettutorials.TapTutorial;
import com.velralor.shareddb.printer.PrintData;
import com.velralor.shareddb.support.ServiceSupporter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import me.drakeet.support.toast.ToastCompat;

/**
 * Acts as its own LoaderCallbacks. The field ctx holds this instance so that code inside anonymous
 * listeners can pass it to restartLoader, and onCreateLoader, onLoadFinished and onLoaderReset all
 * dispatch on the two loader IDs below.
 */
public class BezahlenStornierenFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Loader 600 delivers the grouped item cursor for the list, and loader 601 a cursor whose
     * first row, column 0, becomes summe. changeSortMode restarts only 600, while changeFilterMode
     * restarts both because the filter array is also passed to the total query.
     */
    private static final int LOADER_PRODUKTE_LIST_ID = 600;
    private static final int LOADER_SUMME_LIST_ID = 601;
    /**
     * Broadcast action that the ReOrderUpdateReceiver registered in onCreate listens for. From
     * Android 13 on, the receiver is registered as not exported, so only broadcasts from this app
     * reach it.
     */
    public static final String REORDER_UPDATE_ACTION = "reorder_update_action";

    private static final String TAG = "BezahlenStornierenFrag";

    /**
     * Total shown in tv_summe. Loader 601 sets it on every load, and calcPrice then adjusts it:
     * checking an item subtracts its price and unchecking adds it back. Confirming StornoDialog
     * passes this value as the change amount.
     */
    protected float summe = 0;
    /**
     * Sum of the prices of the checked items. It is shown in tv_zwischen_summe and passed to
     * BezahlenDialog as input_price_arg. It is reset to 0 after a booking and after Undo, and
     * restored from ZWISCHENSUMME on recreation.
     */
    protected float zwischen_summe = 0;
    /**
     * Whether all groups are shown expanded. onCreateOptionsMenu reads it from the preference
     * expandBezahlen, the expand/collapse menu item toggles it, and onDestroyView writes it back.
     */
    private boolean expand = true;

    /**
     * Gates onSaveInstanceState. It is set to false once the history has been committed or
     * discarded, and before the reorder activity starts, so that a stale history is not restored.
     * refreshReOrderData sets it back to true when it restores the reorder snapshot.
     */
    private boolean HistorySave = true;
    // Type = 1 --> PayMode else TableShowMode
    private int type;
    // Mode = 1 --> PayMode,
    // Mode = 2 --> TableShowMode
    private int mode;
    /**
     * Read from the extra bezah_stornier_meine and only passed on to DB.copy_tmp when the reorder
     * data is reloaded.
     */
    private boolean meine;
    /**
     * Target bundle from the extra ziel. Its keys ziel_id, sub_ziel_id, sub_ziel_max and ziel_name
     * feed the commits, the title and the reorder reload, with -1 as the default for missing ids.
     */
    private Bundle ziel;
    /**
     * Selection value passed to every product query. onCreateView sets 2 for modes 2 and 3 and 0
     * for mode 1; any other mode keeps the initial 0.
     */
    private int where = 0;

    // only in Tabellenmode
    private int mSortPref = 0;

    /**
     * Suffix from the extra tmp_suffix, passed to every database call in this file that takes one.
     */
    private String tmpSuffix;

    /**
     * The hosting activity, cast once in onCreate. It serves for dialogs, preferences, the loader
     * manager and finishing with a result.
     */
    private MyFragmentActivity mActivity;
    private BezahlenStornierenFragment ctx;

    /**
     * Database singleton fetched in onCreateView, so it is not set before the view exists.
     */
    private Datenbankzugriff DB;

    /**
     * Switches handed to BezahlenDialog, derived in onCreateView from the static record counts;
     * mode 3 turns off the payment type choice.
     */
    private boolean mBezahlartEnabled = true;
    /**
     * Label put in front of the time in each order header row drawn by the group bind listener. It
     * is cleared in onDestroyView and loaded again in onCreateView.
     */
    private CharSequence BestellungsText;

    /**
     * Both menu items exist only after onCreateOptionsMenu. ExpandCollapseGroups swallows the
     * failure while the expand item is still null, and UndoAbschickenStatus checks mUndoMenuItem
     * for null, so both methods can run earlier.
     */
    private MenuItem mExpandCollapseMenuItem;
    private MenuItem mUndoMenuItem;

    // Views for check / uncheck all elements
    private MyActionBarCheckBox cbAlle;
    /**
     * Select-all state restored from GESAMT_CHECKBOX_STATUS. It is held here because cbAlle is
     * created later, in onCreateOptionsMenu; onResume also reads it to decide whether sensor
     * sampling should run.
     */
    private boolean cbAlleStatusTmp;

    /**
     * Group row binding: view i of Bestellung_ListSpalten_views shows column i of this array, and
     * Bestellung_isCurrency[i] marks whether that view is formatted as money, so only the price
     * view at index 2 is. The fourth view, the checkbox, has a currency flag but no column name.
     */
    private static final String[] Bestellung_ListSpalten = {"anzahl",
            "p_name", "p_preis"};
    private static final int[] Bestellung_ListSpalten_views = {
            R.id.Bezahl_SpalteAnzahl, R.id.Bezahl_SpalteProdukt,
            R.id.Bezahl_SpaltePreis, R.id.Bezahl_Checkbox};
    private static final int[] Bestellung_isCurrency = {0, 0, 1, 0};
    /**
     * Views for an item's options. bindSubChild fills the first with option names and the second
     * with option prices, one line per option.
     */
    private static final int[] Bestellung_ListSubSpalten_views = {R.id.Bezahl_ChildSpalteProdukteOptionen,
            R.id.Bezahl_ChildSpaltePreisOptionen, R.id.Bezahl_ChildSpalteInkLay};

    /**
     * Child row bindings, rebuilt in onCreateView from mode and record counts and cleared in
     * onDestroyView. The column names must stay in the same order as the view ids.
     * Bestellung_Icons is set only in mode 2.
     */
    private String[] Bestellung_ListSpalten_Childs = null;
    private int[] Bestellung_ListSpalten_views_Childs = null;
    private int[] Bestellung_isCurrency_Childs = null;
    private int[][] Bestellung_Icons = null;

    /**
     * Layout resources for group and child rows, chosen in onCreateView by mode and by how many
     * extra columns exist.
     */
    private int groupLayout;
    private int childLayout;

    // Die TextViews für die Gesamtsumme und "Bestellungen "
    private TextView tv_summe;
    /**
     * Subtotal display. Its factory in onCreateView supplies the bold green text views it switches
     * between.
     */
    private TextSwitcher tv_zwischen_summe;

    // History to save the operations on Java side
    private History mHistory;

    // History to print out the checked entries
    private History mPrintHistory;

    /**
     * Send, cancel and pay buttons. Their visibility depends on mode, type and mPayTemporary, and
     * setMenuItems enables pay and cancel according to the user's rights.
     */
    private Button mAbschickenBt;
    private Button mStornierBt;
    private Button mBezahlBt;

    private ExpandableListView expLv;

    // Produkt_Gruppen Adapter
    private MySimpleCursorTreeAdapterCheckBox Produkt_Gruppen_adapter;

    /**
     * Ids (child column 0) of the checked items, maintained by calcPrice. As a set, adding an id
     * twice or removing an absent one changes nothing. It goes to BezahlenDialog as
     * input_orderitems_arg and is cleared after each confirmed payment or cancellation.
     */
    private HashSet<Long> mItemList;

    // only in Tabellenmode
    private boolean[] mFilterValues;

    /**
     * Created only in mode 1, so every sensor call is guarded by a null check.
     */
    private ProduktListeRotationHelper mRotationHelper;

    /**
     * Discount set from outside through setRabattRotationHelper. The rotation helper's getData and
     * getSum scale prices by (100 - Wert) / 100.
     */
    private CRabatteInfo mRabattInfo;

    /**
     * Number of checked items whose child column 11 is greater than 0. While it is not 0,
     * BezahlenDialog in mode 1 opens with its discount choice disabled. calcPrice keeps it, and it
     * is reset after booking and after Undo.
     */
    private int mRabattJustDefined = 0;

    /**
     * Preference pref_pay_temporary. When true, a booking does not start sending by itself, the
     * send button is kept, and Abschicken finishes the activity afterwards; its negation is passed
     * to both commit calls.
     */
    private boolean mPayTemporary = false;

    /**
     * Snapshot from getState, taken just before the reorder activity starts. refreshReOrderData
     * restores the check state from it once and then drops it.
     */
    private Bundle mReOrderState = null;

    /**
     * Printer chosen in BezahlenDialog. Once it is positive, AbschickenDlg sends straight to it
     * without showing PrintDialog. It survives recreation as EXT_PRINTER_ID.
     */
    private long mPrinterId = 0;

    /**
     * First group view bound in type 2. While it is null, the next bind shows the tutorial, so the
     * tutorial appears once per view lifetime.
     */
    private View scGroupView = null;

    // Handler to show the first dialog
    private Handler AbschickenDlgHandler = new Handler() {
        // The Handler is built with the looper of the thread that constructs the fragment, so each
        // message runs after the click or load callback that sent it has returned. When
        // AbschickenDlg returns false, nothing has been sent yet and this code commits with
        // printer id 0 and no merging.
        @Override
        public void handleMessage(Message msg) {

            // No print dialog was opened: send directly or ask first
            if (!AbschickenDlg()) {
                // forceDlg is true only when onLoadFinished sees an empty list with pending
                // history. In that case the user must confirm before sending; otherwise the send
                // happens without a question.
                boolean forceDialog = msg.getData().getBoolean("forceDlg");

                if (forceDialog) {
                    final AlertDialog.Builder builder2 = new AlertDialog.Builder(
                            mActivity, R.style.MyAlertDialogTheme);
                    builder2.setTitle(R.string.txt_Bezahl_alles_bezahltstorniert);
                    builder2.setPositiveButton(
                            R.string.txt_Bezahl_alles_bezahlt_antwort_ok,
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    Abschicken(0, false);
                                }
                            });

                    // Declining leaves the history untouched, so it can still be sent or undone
                    // later.
                    builder2.setNegativeButton(
                            R.string.txt_Bezahl_alles_bezahlt_antwort_nichtok,
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                }
                            });

                    builder2.create().show();
                } else {
                    Abschicken(0, false);
                }
            }
        }
    };

    /**
     * One listener serves BezahlenDialog, StornoDialog and PrintDialog and dispatches on the tag
     * passed to showDlg. With null arguments the dialog is only dismissed.
     */
    private OnDlgConfirmListener mDlgConfirmListener = new OnDlgConfirmListener() {
        @Override
        public void onDlgConfirm(String tag, Bundle args) {
            if (args == null) {
                dismissDlg(tag);
                return;
            }
            if (tag.equals("BezahlenDialog")) {
                int printerMode = args.getInt("printmode_arg");
                // Bundle.getLong and getFloat return 0 for a missing key. The boxed Long values
                // here are therefore never null, and an absent choice arrives as 0.
                Long bezahlartId = args.getLong("bezahlart_arg");
                Long bezahlart2Id = args.getLong("bezahlart2_arg");
                Float bezahlart2PriceFactor = args.getFloat("bezahlart2_price_factor_arg");
                Long rabattId = args.getLong("rabatt_arg");
                float outputPrice = args.getFloat("output_price_arg");
                Long debitorId = args.getLong("debitort_arg");
                long printerId = args.getLong("printer_arg");
                float outputTip = args.getFloat("output_tip_arg");
                float outputChangeMoney = args.getFloat("output_change_money_arg");
                mInfo = args.getString("info_arg");
                boolean isHospitalityReceipt = args.getBoolean("hospitality_receipt");

                ArrayList<PrinterInvoiceItem> invoiceList = args.getParcelableArrayList("printer_add_line_arg");

                String providerData = args.getString("payment_provider_data_arg");

                // Only a positive printer id replaces the stored one, so a later payment without a
                // printer keeps the earlier choice.
                if (printerId > 0) {
                    mPrinterId = printerId;
                }
                CGutscheinInfo gutscheinInfo = null;
                // Voucher data is built only when all three voucher keys are present; the current
                // user id is added from Authentication.
                if (args.containsKey("gutschein_diff") && args.containsKey("gutschein_value")
                        && args.containsKey("gutschein_bezahlart_id")) {


                    float diff = args.getFloat("gutschein_diff");
                    float value = args.getFloat("gutschein_value");
                    long gutscheinBezahlartId = args.getLong("gutschein_bezahlart_id");
                    Authentication auth = Authentication.getInstance(getActivity().getApplicationContext());
                    String gutscheinExtraInfo = args.getString("gutschein_extra");
                    ArrayList gutscheinVoucherList = args.getParcelableArrayList("gutschein_voucher_list");
                    long userId = auth.getUserId();
                    gutscheinInfo = new CGutscheinInfo(diff, value, gutscheinBezahlartId, rabattId,
                            userId, gutscheinExtraInfo, gutscheinVoucherList);
                }
                FileLogger.d(TAG, "Bezahlen: printMode: " + printerMode + " bezahlArtId: "
                        + bezahlartId + " rabattId: " + rabattId + " debitorId: " + debitorId, new Object[0]);
                // Mode 3 books with pay mode 0 and without payment type, price, debitor, second
                // payment type or invoice lines. It keeps only discount, voucher, provider data,
                // tip, change money and the receipt flag, and shows no change-money box.
                if (mode == 3) {
                    BezahltStorniert(1, 0, null, rabattId, null, null, 0,
                            null, gutscheinInfo, 0, 0, null, providerData,
                            outputTip, outputChangeMoney, isHospitalityReceipt);
                } else {
                    // Every other mode passes the full dialog result and then shows the
                    // change-money box. The box's last argument is true only when the adapter has
                    // no groups while the history holds entries.
                    BezahltStorniert(1, printerMode, bezahlartId, rabattId,
                            null, null, outputPrice, debitorId, gutscheinInfo,
                            bezahlart2Id, bezahlart2PriceFactor, invoiceList,
                            providerData, outputTip, outputChangeMoney, isHospitalityReceipt);

                    if (Produkt_Gruppen_adapter.getGroupCount() == 0 && mHistory != null &&
                            mHistory.HistorySize() != 0) {
                        MyFragmentActivity.showChangeMoneyBox(getActivity(), outputChangeMoney,
                                Gravity.NO_GRAVITY, true);

                    } else {
                        MyFragmentActivity.showChangeMoneyBox(getActivity(), outputChangeMoney,
                                Gravity.NO_GRAVITY, false);
                    }
                }
                // BezahltStorniert has just booked and unchecked the items but does not touch
                // mItemList, so the set is cleared here.
                mItemList.clear();
            } else if (tag.equals("StornoDialog")) {
                Long stornoGrundId = args.getLong("storno_arg");
                FileLogger.d(TAG, "Stornieren: stornogrundId: " + stornoGrundId, new Object[0]);
                // Cancellation uses module 2 and pay mode -1, passes no payment data, and hands
                // the total summe over as the change amount.
                BezahltStorniert(2, -1, null, null, stornoGrundId, null, summe, null,
                        null, 0, 0, null, null, 0, 0, false);
                mItemList.clear();

            } else if (tag.equals("PrintDialog")) {
                // The printer and the merge choice go straight to Abschicken, which prints
                // mPrintHistory instead when printList has set it.
                long printerId = args.getLong("printer_arg");
                boolean zusammenfassen = args.getBoolean("printer_zusammenfassen_arg");
                Abschicken(printerId, zusammenfassen);
            }
            // Every confirmation ends here, including those with unknown tags, so the dialog
            // fragment is removed after each one.
            dismissDlg(tag);
        }
    };

    private OnDlgCancelListener mDlgCancelListener = new OnDlgCancelListener() {
        @Override
        public void onDlgCancelFromAddimat(String tag) {
            //nothing to do here
        }

        // Cancelling PrintDialog drops any list print prepared by printList, so the next
        // Abschicken call takes the normal commit path instead of printing that list.
        @Override
        public void onDlgCancel(String tag) {
            dismissDlg(tag);
            if (tag.equals("PrintDialog")) {
                mPrintHistory = null;
            }

        }
    };

    /**
     * Persists the new order and restarts only the item loader, because the total query does not
     * receive the sort order.
     */
    private void changeSortMode(int newVal) {
        setSortPref(newVal);
        mActivity.getSupportLoaderManager().restartLoader(LOADER_PRODUKTE_LIST_ID, null, ctx);

    }

    // Get the preferences for the sort settings
    private int getSortPref() {
        // The preference is stored as a string. A missing key gives "0", and a value that is not a
        // number throws and falls back to 0.
        try {
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(mActivity.getApplicationContext());
            mSortPref = Integer.valueOf(prefs.getString("pref_Sortierung", "0"));
        } catch (Exception e) {
            mSortPref = 0;
        }
        return mSortPref;
    }

    /**
     * commit() writes synchronously. If anything fails, mSortPref falls back to 0 even though pos
     * may not have been stored.
     */
    private void setSortPref(int pos) {
        try {
            SharedPreferences sharedPref = PreferenceManager
                    .getDefaultSharedPreferences(mActivity.getApplicationContext());
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("pref_Sortierung", String.valueOf(pos));
            editor.commit();
            mSortPref = pos;
        } catch (Exception ee) {
            mSortPref = 0;
        }
    }

    /**
     * Returns one flag per entry of R.array.pref_Filter_vals, true when that entry's value is in
     * the persisted multi-select set, so the order of that array fixes the meaning of each index.
     * The default set comes from pref_Filter_vals_default, and any failure yields three true
     * flags.
     */
    private boolean[] getFilterPref() {
        SharedPreferences prefs = null;

        try {
            CharSequence[] preference_Filter_vals = mActivity.getResources()
                    .getTextArray(R.array.pref_Filter_vals);

            prefs = PreferenceManager
                    .getDefaultSharedPreferences(mActivity.getApplicationContext());
            String values = prefs.getString("pref_Filter", (String) mActivity
                    .getText(R.string.pref_Filter_vals_default));
            HashSet<String> valuesSet = new HashSet<String>(Arrays.asList(
                    MultiSelectListPreference
                            .fromPersistedPreferenceValue(values)));
            boolean[] ret = new boolean[preference_Filter_vals.length];
            for (int i = 0; i < preference_Filter_vals.length; ++i)
                ret[i] = valuesSet.contains(preference_Filter_vals[i]);
            return ret;
        } catch (Exception e) {
            return new boolean[]{true, true, true};
        }
    }

    /**
     * Persists the true indexes as strings: {true, false, true} becomes the entries "0" and "2".
     * mFilterValues is updated before persisting, and on failure it is reset to three true flags.
     */
    private void setFilterPref(boolean[] val) {
        try {
            ArrayList<String> selectedValues;
            String vals;

            selectedValues = new ArrayList<String>();
            for (int i = 0; i < val.length; ++i)
                if (val[i])
                    selectedValues.add(String.valueOf(i));
            mFilterValues = val;

            vals = MultiSelectListPreference
                    .toPersistedPreferenceValue(selectedValues
                            .toArray(new CharSequence[selectedValues.size()]));
            SharedPreferences sharedPref = PreferenceManager
                    .getDefaultSharedPreferences(mActivity.getApplicationContext());
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("pref_Filter", vals);
            editor.commit();
        } catch (Exception ee) {
            mFilterValues = new boolean[]{true, true, true};
        }
    }

    /**
     * Both loaders are restarted because the filter array is passed to the item query and to the
     * total query.
     */
    private void changeFilterMode(boolean[] newVal) {
        setFilterPref(newVal);
        mActivity.getSupportLoaderManager().restartLoader(LOADER_PRODUKTE_LIST_ID, null, ctx);
        mActivity.getSupportLoaderManager().restartLoader(LOADER_SUMME_LIST_ID, null, ctx);
    }


    /**
     * Returns true when it has taken over the send, either by sending to the remembered printer or
     * by opening PrintDialog, whose confirmation calls Abschicken. False means nothing happened
     * and the caller sends itself.
     */
    private boolean AbschickenDlg() {
        // Counts the history entries per print target; opens the print dialog if needed
        int kueche = 0;
        int bar = 0;
        boolean printDialog = false;


        if (mHistory != null && mHistory.HistorySize() != 0) {
            // In mode 3 the count is skipped, so no print dialog opens; only a remembered printer
            // leads to a send here.
            if (mode != 3) {
                for (History.HistoryElement he : mHistory.getHistory()) {
                    // Any entry with a non-zero metaInfo opens the dialog, and the values 1 and 2
                    // are counted separately for the merge option.
                    if (he.metaInfo != 0) {
                        kueche += (he.metaInfo == 2) ? 1 : 0;
                        bar += (he.metaInfo == 1) ? 1 : 0;
                        printDialog = true;

                        // A single entry with metaInfo6 above 0 or a non-null obj3 zeroes both
                        // counts and stops, so the merge option is not offered. Example: metaInfo
                        // values 1, 1, 2 give two 1-entries and show the merge option; values 1, 2
                        // give one of each and hide it.
                        if (he.metaInfo6 > 0 || he.obj3 != null) {
                            printDialog = true;
                            bar = 0;
                            kueche = 0;
                            break;
                        }
                    }
                }
            }
            // Checked after counting but before the dialog, so a remembered printer wins in every
            // mode and the send runs without merging.
            if (mPrinterId > 0) {
                //use this printer every time
                Abschicken(mPrinterId, false);
                return true;
            }
            if (printDialog) {
                // Open the Printer-Dialog

                PrintDialog dlg = getPrintDialog();

                if (kueche > 1 || bar > 1) {
                    dlg.showZusammenfassung(true);
                } else {
                    dlg.showZusammenfassung(false);
                }
                showDlg(dlg, "PrintDialog", null);
                return true;
            }
        }
        return false;
    }

    /**
     * Commits the booked history. It optionally merges entries per metaInfo value, writes through
     * the database call that fits type and mode, clears the history, and finishes the activity
     * when mPayTemporary is set or the list is empty. p_id is the printer id; the handler passes
     * 0.
     */
    private void Abschicken(long p_id, boolean zusammenfassen) {

        // Merging keeps the first entry with metaInfo 1 and the first with metaInfo 2. It appends
        // the sub-elements of later entries with the same value to the list returned by the first
        // one's getHistoryElement, and removes those later entries through the iterator, the only
        // removal that does not break the running loop.
        if (zusammenfassen) {
            ArrayList<HistorySubElement> mergeList_Bar = null;
            ArrayList<HistorySubElement> mergeList_Kueche = null;
            float mergeTip_Bar = 0;
            float mergeTip_Kueche = 0;
            float mergeCash_Bar = 0;
            float mergeCash_Kueche = 0;

            float mPrice_Kueche = 0;
            float mPrice_Bar = 0;

            for (Iterator<History.HistoryElement> it = mHistory.getHistory().iterator(); it.hasNext(); ) {
                History.HistoryElement he = it.next();

                // The running price total is rounded to two decimals at each step. Example: three
                // metaInfo-1 entries with metaInfo4 3.10, 2.05 and 1.00 give 3.10, 5.15 and 6.15.
                // The last two entries are removed, and the loop below writes 6.15 and the summed
                // tip and change money into the remaining one.
                if (he.metaInfo == 1) {
                    mergeTip_Bar += he.tip;
                    mergeCash_Bar += he.changeMoney;
                    mPrice_Bar = (float) PreisRunden.PRundenDouble(mPrice_Bar + he.metaInfo4, 2);
                    if (mergeList_Bar == null) {
                        mergeList_Bar = he.getHistoryElement();
                    } else {
                        he.metaInfo4 = mPrice_Bar;
                        mergeList_Bar.addAll(he.getHistoryElement());
                        it.remove();
                    }
                }
                if (he.metaInfo == 2) {
                    mergeTip_Kueche += he.tip;
                    mergeCash_Kueche += he.changeMoney;
                    mPrice_Kueche = (float) PreisRunden.PRundenDouble(mPrice_Kueche + he.metaInfo4, 2);

                    if (mergeList_Kueche == null) {
                        mergeList_Kueche = he.getHistoryElement();
                    } else {
                        he.metaInfo4 = mPrice_Kueche;
                        mergeList_Kueche.addAll(he.getHistoryElement());
                        it.remove();
                    }
                }
            }

            // set price to the first historyrecord
            for (History.HistoryElement he : mHistory.getHistory()) {
                // After the removals each metaInfo value has one entry left, which takes the
                // merged totals. Without merging this loop does not run and each entry keeps its
                // own values.
                if (he.metaInfo == 1) {
                    he.metaInfo4 = mPrice_Bar;
                    he.tip = mergeTip_Bar;
                    he.changeMoney = mergeCash_Bar;
                }
                if (he.metaInfo == 2) {
                    he.metaInfo4 = mPrice_Kueche;
                    he.tip = mergeTip_Kueche;
                    he.changeMoney = mergeCash_Kueche;
                }
            }
        }

        // Type 1 in mode 1 closes a new order transaction. Other modes of type 1 commit nothing
        // here but still clear the history below.
        if (type == 1) {
            // Payment
            if (mode == 1) {
                long user_id = Authentication.getInstance(getActivity()).getUserId();
                // Without a logged-in user nothing is written; the history is kept and the method
                // returns before clearing or finishing.
                if (user_id <= 0) {
                    ToastCompat
                            .makeText(getActivity(),
                                    getResources().getString(R.string.txt_Toast_No_User),
                                    Toast.LENGTH_SHORT).show();
                    return;
                }
                // permanente abschicken
                DB.NeueBestellTransaktionAbschliessen(ziel.getLong("ziel_id", -1),
                        ziel.getInt("sub_ziel_id", -1), p_id, History.copy(mHistory),
                        false, false, 0, user_id, tmpSuffix, null, false,
                        (!mPayTemporary), mInfo, 0L);
                // The info text from BezahlenDialog is used for one commit and then cleared.
                mInfo = null;
                ToastCompat.makeText(
                        mActivity, getResources().getString(
                                R.string.txt_Toast_Bestellung_gesendet),
                        Toast.LENGTH_SHORT).show();
            }

        } else {
            // A list print prepared by printList is sent through the bound service as one job per
            // PrintData returned by printBon. The method then returns without touching mHistory or
            // finishing.
            if (mPrintHistory != null) {

                ArrayList<PrintData> printerBon = Datenbankzugriff.printBon(p_id,
                        History.copy(mPrintHistory).getHistory(), null, false, false);
                if (printerBon != null) {
                    for (PrintData eintrag : printerBon) {
                        FileLogger.d(TAG, "Send Print Bon", new Object[0]);
                        ServiceSupporter.getinstance(ctx.getActivity()
                                .getApplicationContext()).mBoundService.printDirect(eintrag);
                    }
                }
                mPrintHistory = null;
                return;
            } else if (mode == 1) {
                // permanente abschicken
                long user_id = Authentication.getInstance(
                        mActivity.getApplicationContext()).getUserId();
                if (user_id <= 0) {
                    ToastCompat
                            .makeText(getActivity(),
                                    getResources().getString(R.string.txt_Toast_No_User),
                                    Toast.LENGTH_SHORT).show();
                    return;
                }
                // Mode 1 outside type 1 updates the order transaction with the booked history,
                // after the same user check as above.
                DB.NeueBestellTransaktionUpdaten(p_id, History.copy(mHistory),
                        ziel.getLong("ziel_id", -1), user_id, tmpSuffix,
                        (!mPayTemporary), mInfo);
                mInfo = null;

            } else {
                // Modes other than 1 only update the discounts of the target.
                DB.RabatteUpdaten(ziel.getLong("ziel_id", -1));
            }
            ToastCompat.makeText(
                    mActivity, getResources().getString(
                            R.string.txt_Toast_BezahlungStornierung_gesendet),
                    Toast.LENGTH_SHORT).show();
        }

        // Clearing the history also turns saving off, so a recreation after this point starts with
        // an empty history.
        if (mHistory != null) {
            mHistory.clearHistory();
            HistorySave = false;
        }
        // With mPayTemporary set or an empty list the activity closes with RESULT_OK; otherwise
        // the user stays to book more items.
        if (mPayTemporary || Produkt_Gruppen_adapter.getGroupCount() == 0) {
            Intent returnIntent = new Intent();
            mActivity.setResult(Activity.RESULT_OK, returnIntent);
            mActivity.finish();
        }
    }

    /**
     * Reverses the sub-elements returned by mHistory.consumeHistorySubElement: each item is
     * written back with module 0 and its metaInfo1 in the discount position, then all checkboxes,
     * totals and the item set are reset. Any exception ends the method quietly. exitImmediatly and
     * the home button's discard answer call it in a loop until HistorySize reports 0.
     */
    private void Undo() {
        int count;
        try {

            // History temprorär für diese Bestellung (Bezahlen Stonieren)
            ArrayList<HistorySubElement> tmpHistory = null;
            tmpHistory = new ArrayList<HistorySubElement>();

            tmpHistory = mHistory.consumeHistorySubElement();
            count = tmpHistory.size();

            if (tmpHistory != null && count > 0) {
                // All reversals run in one database transaction, and the change notification
                // follows once after it, as in BezahltStorniert.
                DB.beginTransaction();
                for (int j = 0; j < count; j++) {
                    DB.ProduktBezahltStorniert(tmpHistory.get(j).id, 0, 0L,
                            tmpHistory.get(j).metaInfo1, 0L, null, null, 0,
                            tmpSuffix);

                }
                DB.endTransaction();
                DB.notifyChangeLokal();
            }

            Produkt_Gruppen_adapter.notifyDataSetChanged();
            // Undo hat keine andere Chance, als dass Alles unchecked wird
            for (int i = 0; i < Produkt_Gruppen_adapter.getGroupCount(); i++) {
                Produkt_Gruppen_adapter.putGroupCheckStatus(i, 0);
                for (int o = 0; o < Produkt_Gruppen_adapter.getChildrenCount(i); o++)
                    Produkt_Gruppen_adapter.putChildCheckStatus(i, o, 0);
            }
            cbAlle.setChecked(false);
            // Because every box has just been cleared, zwischen_summe, mRabattJustDefined and
            // mItemList are reset to match; summe is left to the next total load.
            zwischen_summe = 0;
            mRabattJustDefined = 0;
            mItemList.clear();
            ExpandCollapseGroups();
            UndoAbschickenStatus();

        } catch (Exception ee) {
            return;
        }
        return;
    }

    /**
     * Prepares a print of every item in the list, checked or not. Each child's id (column 0) and
     * column 11 go into a separate History with pay mode 4, and PrintDialog opens without the
     * merge option; its confirmation reaches Abschicken, which prints this history outside type 1.
     * With no groups nothing happens.
     */
    private void printList() {

        ArrayList<HistorySubElement> tmpHistory = null;
        tmpHistory = new ArrayList<HistorySubElement>();

        if (Produkt_Gruppen_adapter.getGroupCount() > 0) {
            // add all child elements

            for (int i = 0; i < Produkt_Gruppen_adapter.getGroupCount(); i++) {
                int temp_childs = (int) Produkt_Gruppen_adapter.getChildrenCount(i);
                for (int o = 0; o < temp_childs; o++) {
                    Cursor temp_Cursor = (Cursor) Produkt_Gruppen_adapter.getChild(i, o);
                    long id = temp_Cursor.getLong(0);
                    long metainfo = temp_Cursor.getLong(11);
                    tmpHistory.add(new HistorySubElement(id, 0, metainfo));
                }
            }
            // History is set
            mPrintHistory = new History();
            mPrintHistory.NewHistory(tmpHistory, 4, 0, 0, null, null, null, 0, 0, false);

            PrintDialog dlg = getPrintDialog();
            dlg.showZusammenfassung(false);
            showDlg(dlg, "PrintDialog", null);

        }
    }

    /**
     * Books every checked item; the callers pass module 1 for payment and 2 for cancellation. All
     * writes share one database transaction, each booked child is unchecked together with its
     * group, and the booked ids become one History entry. Unless mPayTemporary is set, the send
     * flow starts afterwards, even when nothing was checked.
     */
    private void BezahltStorniert(int mModus, int pay_modus, Long bezahlart,
                                  Long rabatt, Long stornogrund, Long storno_extra, float change, Long debitor,
                                  CGutscheinInfo gutschein, long bezahlart2, float bezahlart2_price_factor,
                                  ArrayList<PrinterInvoiceItem> addLines, String payProviderdata,
                                  float outputTip, float outputChangeMoney, boolean isHospitalityReceipt) {
        ArrayList<HistorySubElement> tmpHistory = new ArrayList<HistorySubElement>();

        DB.beginTransaction();
        int Bezahlt_flag = 0;
        long metaInfo = 0;
        Long tmpRabatt = null;

        float rabatt_wert = 0;
        // With a second payment type, the discount reduces the price factor. Example: a factor of
        // 0.5 and a discount value of 20 give (100 - 20) / 100 = 0.8 and a factor of 0.4, so a
        // child price of 10.00 is written as 4.00.
        if (bezahlart2 > 0) {
            rabatt_wert = DB.getRabattValue(rabatt);
            rabatt_wert = 100 - rabatt_wert;
            rabatt_wert = rabatt_wert / 100;
            bezahlart2_price_factor = bezahlart2_price_factor * rabatt_wert;
        }

        for (int i = 0; i < Produkt_Gruppen_adapter.getGroupCount(); i++) {
            int temp_childs = (int) Produkt_Gruppen_adapter.getChildrenCount(i);

            for (int o = 0; o < temp_childs; o++) {
                // hier nur wenn haken gesetzt
                if (Produkt_Gruppen_adapter.getChildCheckStatus(i, o) != 0) {
                    Bezahlt_flag = 1;

                    Cursor temp_Cursor = (Cursor) Produkt_Gruppen_adapter.getChild(i, o);
                    long id = temp_Cursor.getLong(0);
                    metaInfo = temp_Cursor.getLong(11);

                    // In mode 1 an item with its own discount in column 11 keeps it; otherwise the
                    // discount chosen in the dialog applies. Example: column 11 = 7 with dialog
                    // discount 3 writes 7; column 11 = 0 writes 3.
                    if (metaInfo > 0 && mode == 1) {
                        tmpRabatt = Long.valueOf(temp_Cursor.getLong(11));
                    } else {
                        tmpRabatt = rabatt;
                    }

                    // The price written is the child price from column 2 times
                    // bezahlart2_price_factor.
                    float tmp = temp_Cursor.getFloat(2);
                    tmp = tmp * bezahlart2_price_factor;

                    DB.ProduktBezahltStorniert(id, mModus, bezahlart, tmpRabatt, stornogrund,
                            storno_extra, bezahlart2, tmp, tmpSuffix);

                    tmpHistory.add(new HistorySubElement(id, 0, metaInfo));
                    // check sofort rückgängig, ohne noachricht an die gruppe
                    Produkt_Gruppen_adapter.putChildCheckStatus(i, o, 0);

                    // The group box is cleared along with each booked child, so no group stays
                    // checked after booking.
                    Produkt_Gruppen_adapter.putGroupCheckStatus(i, 0);
                }
            }
        } // for
        // The transaction is closed even when nothing was checked. The change notification and the
        // new history entry follow only when at least one item was booked.
        DB.endTransaction();
        if (Bezahlt_flag == 1) {
            DB.notifyChangeLokal();

            // History is set
            mHistory.NewHistory(tmpHistory, pay_modus, change,
                    (debitor != null) ? debitor : 0L, gutschein, addLines, payProviderdata,
                    outputTip, outputChangeMoney, isHospitalityReceipt);

            // Alles unchecked
            cbAlle.setChecked(false);
            mRabattJustDefined = 0;
            zwischen_summe = 0;
            UndoAbschickenStatus();
        }
        // Without mPayTemporary, each booking starts the send flow right away through the handler.
        if (!mPayTemporary) {
            AbschickenAction();
        }
    }

    /**
     * Enables send and undo only while there is history. It does nothing in mode 2, where both are
     * hidden, or before the menu exists; a null history enables both.
     */
    private void UndoAbschickenStatus() {
        // UndolButton und AbschickenButton Status Settings
        if (mode != 2 && mAbschickenBt != null && mUndoMenuItem != null) {
            if (mHistory != null && mHistory.HistorySize() == 0) {
                mAbschickenBt.setEnabled(false);
                mUndoMenuItem.setEnabled(false);
            } else {
                mAbschickenBt.setEnabled(true);
                mUndoMenuItem.setEnabled(true);
            }
        }
    }

    /**
     * Applies the select-all state to every group and child. Only children whose state actually
     * changes go through calcPrice, so totals are not counted twice. Example: with children priced
     * 2.00 (already checked), 1.50 and 3.00, selecting all adds 4.50 to zwischen_summe, not 6.50.
     */
    private void cbAllClick(View v) {
        boolean isChecked = ((CheckBox) v).isChecked();
        int ichecked = (isChecked) ? 1 : 0;
        for (int i = 0; i < Produkt_Gruppen_adapter.getGroupCount(); i++) {
            Produkt_Gruppen_adapter.putGroupCheckStatus(i, ichecked);
            for (int o = 0; o < Produkt_Gruppen_adapter.getChildrenCount(i); o++) {
                boolean test = Produkt_Gruppen_adapter.getChildCheckStatus(i, o) != 0;
                if (test != isChecked) {
                    Cursor temp_Cursor = (Cursor) Produkt_Gruppen_adapter.getChild(i, o);
                    float tmp = temp_Cursor.getFloat(2);
                    calcPrice(temp_Cursor, isChecked, tmp, temp_Cursor.getLong(0));
                }
                Produkt_Gruppen_adapter.putChildCheckStatus(i, o, ichecked);
            }
        }
        // After the loops the list is redrawn and the subtotal shown. Sensor sampling starts when
        // the box is now checked and stops when it is cleared.
        Produkt_Gruppen_adapter.notifyDataSetChanged(false);
        String formatiert2 = PreisRunden.PRunden(zwischen_summe);
        tv_zwischen_summe.setText(formatiert2);
        if (mRotationHelper != null) {
            if (isChecked) {
                mRotationHelper.startSensorSampling();
            } else {
                mRotationHelper.stopSensorSampling();
            }
        }
    }

    /**
     * Stores the discount for the rotation helper and pushes its name and value to the helper, or
     * clears the helper with null and 0 when the value is 0. rabattInfo must not be null while the
     * helper exists.
     */
    public void setRabattRotationHelper(CRabatteInfo rabattInfo) {
        mRabattInfo = rabattInfo;
        if (mRotationHelper != null) {
            if (mRabattInfo.Wert != 0) {
                mRotationHelper.setRabatt(mRabattInfo.Name, mRabattInfo.Wert);
            } else {
                mRotationHelper.setRabatt(null, 0);
            }
        }
    }

    /**
     * Moves a price between the two totals and keeps the discount count and item set in step.
     * Example: summe 20.00 and zwischen_summe 0 become 15.50 and 4.50 after checking an item of
     * 4.50, and return to their old values after unchecking it. Each call applies its amount
     * unconditionally, so it must run only for a real change of state.
     */
    private void calcPrice(Cursor temp_Cursor, boolean isChecked, float tmp,
                           long id) {
        if (isChecked) {
            zwischen_summe = zwischen_summe + tmp;
            summe = summe - tmp;
            if (temp_Cursor.getLong(11) > 0) {
                mRabattJustDefined++;
            }
            mItemList.add(id);
        } else {
            zwischen_summe = zwischen_summe - tmp;
            summe = summe + tmp;
            if (temp_Cursor.getLong(11) > 0) {
                mRabattJustDefined--;
            }
            mItemList.remove(id);
        }
    }

    /**
     * Updates the menu item's icon and title, swallowing the exception when the menu does not
     * exist yet, then expands or collapses every group. It runs again after each load because a
     * new cursor brings new group rows.
     */
    private void ExpandCollapseGroups() {
        try {
            if (expand) {
                mExpandCollapseMenuItem
                        .setIcon(R.drawable.ic_av_return_from_full_screen);
                mExpandCollapseMenuItem
                        .setTitle(R.string.men_BezahlenCollapse);
            } else {
                mExpandCollapseMenuItem.setIcon(R.drawable.ic_av_full_screen);
                mExpandCollapseMenuItem
                        .setTitle(R.string.men_BezahlenExpand);
            }
        } catch (Exception ee) {
        }

        try {
            for (int i = 0; i < Produkt_Gruppen_adapter.getGroupCount(); i++) {
                if (expand) {
                    expLv.expandGroup(i);
                } else {
                    expLv.collapseGroup(i);
                }
            }
        } catch (Exception ee) {
        }
    } //Ende ExpandCollapseGroups

    /**
     * resultCode is tested as bit flags from the settings screen: 8 reloads with the stored sort
     * order and 2048 with the stored filter. RESULT_OK is -1, which has every bit set, so an OK
     * result from the reorder activity triggers both reloads too; RESULT_CANCELED (0) triggers
     * neither.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FileLogger.d(TAG, "onActivityResult, requestCode: " + requestCode + ", resultCode: " + resultCode, new Object[0]);

        if ((resultCode & 8) != 0) {
            changeSortMode(getSortPref());
        }

        if ((resultCode & 2048) != 0) {
            changeFilterMode(getFilterPref());
        }

        // Request 2 is the reorder activity. A cancel reloads the target without clearing
        // select-all. An OK reloads now only if the shared flag is set, clearing it first;
        // otherwise the reload is left to ReOrderUpdateReceiver, which checks and clears the same
        // flag, so the reload runs once.
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_CANCELED) {
                refreshReOrderData(true);

            } else if (resultCode == Activity.RESULT_OK) {
                if (Datenbankzugriff.mReOrderFlag.get()) {
                    Datenbankzugriff.mReOrderFlag.set(false);
                    refreshReOrderData(false);
                    FileLogger.d(TAG, "Reorder direct call", new Object[0]);
                } else {
                    FileLogger.d(TAG, "Reorder over Broadcast", new Object[0]);
                }
            }
        }
    }

    /**
     * Writes the history, the adapter's child and group check tables and the item set with Java
     * serialization, each into its own byte array, and adds the select-all state, subtotal,
     * discount count and remembered printer. Any failure returns null instead of the bundle.
     */
    private Bundle getState(Bundle outState) {

        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutput out = new ObjectOutputStream(bos);
            out.writeObject(mHistory);
            out.flush();
            out.close();
            outState.putByteArray("HISTORY", bos.toByteArray());

            bos = new ByteArrayOutputStream();
            out = new ObjectOutputStream(bos);
            out.writeObject(Produkt_Gruppen_adapter.mCheckedChilds);
            out.flush();
            out.close();
            outState.putByteArray("CHILD_CHECKBOX_STATUS", bos.toByteArray());

            bos = new ByteArrayOutputStream();
            out = new ObjectOutputStream(bos);
            out.writeObject(Produkt_Gruppen_adapter.mCheckedGroups);
            out.flush();
            out.close();
            outState.putByteArray("GROUP_CHECKBOX_STATUS", bos.toByteArray());

            // FC-Checkbox Status
            outState.putBoolean("GESAMT_CHECKBOX_STATUS", cbAlle.status);

            // Zwischensumme
            outState.putFloat("ZWISCHENSUMME", zwischen_summe);

            // Erstellte Bestellliste
            bos = new ByteArrayOutputStream();
            out = new ObjectOutputStream(bos);
            out.writeObject(mItemList);
            out.flush();
            out.close();
            outState.putByteArray("ORDER_ITEMS", bos.toByteArray());

            outState.putInt("CHILD_CHECKBOX_WITH_RABATT_STATUS", mRabattJustDefined);

            outState.putLong("EXT_PRINTER_ID", mPrinterId);

        } catch (Exception ee) {
            return null;
        }

        return outState;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only while HistorySave is set; after a commit, a discard or the start of a reorder, none
        // of this fragment's state is added.
        if (HistorySave) {
            outState = getState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Saves the expand state, then detaches the adapter listeners and the adapter and drops the
     * view references. The binding arrays are cleared because onCreateView builds them again.
     */
    @Override
    public void onDestroyView() {
        try {
            SharedPreferences sharedPref = PreferenceManager
                    .getDefaultSharedPreferences(mActivity.getApplicationContext());
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean("expandBezahlen", expand);
            editor.commit();
        } catch (Exception ee) {
            expand = true;
        }

        try {
            if (Produkt_Gruppen_adapter != null) {
                Produkt_Gruppen_adapter.setonGroupBindListener(null);
                Produkt_Gruppen_adapter.setonGroupCheckBoxClickListener(null);
                Produkt_Gruppen_adapter.setonChildCheckBoxClickListener(null);
                Produkt_Gruppen_adapter.setonFirstChildBindListener(null);
            }
            if (expLv != null) {
                expLv.setAdapter((ExpandableListAdapter) null);
                expLv.setOnGroupClickListener(null);
                expLv.setOnChildClickListener(null);
                expLv = null;
            }
            BestellungsText = null;
            tv_summe = null;
            tv_zwischen_summe = null;
            Bestellung_ListSpalten_Childs = null;
            Bestellung_ListSpalten_views_Childs = null;
            Bestellung_isCurrency_Childs = null;
            scGroupView = null;
        } catch (Exception ee) {
        }
        super.onDestroyView();
    } // on Destroy View

    /**
     * Restarts sensor sampling when any group or child is checked, or when the restored select-all
     * state was on. A failure, for example before the adapter exists, is ignored.
     */
    @Override
    public void onResume() {
        super.onResume();
        FileLogger.d(TAG, "onResume()", new Object[0]);
        try {
            if (mRotationHelper != null) {
                if (Produkt_Gruppen_adapter.getGroupsCheckedSummary() || Produkt_Gruppen_adapter.getChildsCheckedSummary()
                        || cbAlleStatusTmp) {
                    mRotationHelper.startSensorSampling();
                } else {
                    mRotationHelper.stopSensorSampling();
                }
            }
        } catch (Exception ee) {
        }
    }

    /**
     * Sensor sampling stops in mode 1, the only mode that creates the rotation helper.
     */
    @Override
    public void onPause() {
        FileLogger.d(TAG, "onPause()", new Object[0]);
        super.onPause();
        if (mode == 1) {
        	if(mRotationHelper !=null){
        		mRotationHelper.stopSensorSampling();
        	}
        }
    }

    /**
     * Reads the launch extras; without extras the activity is asked to finish. The reorder
     * receiver registered here is unregistered in onDestroy, so it follows the fragment's lifetime
     * rather than its view's.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FileLogger.d(TAG, "onCreate", new Object[0]);
        Intent caller = null;
        mActivity = (MyFragmentActivity) getActivity();
        ctx = this;
        caller = mActivity.getIntent();
        Bundle b = caller.getExtras();
        if (b != null) {

            type = b.getInt("bezahl_type");
            ziel = b.getBundle("ziel");
            mode = b.getInt("bezah_stornier_mode");
            meine = b.getBoolean("bezah_stornier_meine");
            tmpSuffix = b.getString("tmp_suffix");
            mDisableReordering = b.getBoolean("disable_reorder");

        } else {
            mActivity.finish();
        }

        setHasOptionsMenu(true);

        mReOrderUpdateReceiver = new ReOrderUpdateReceiver();
        IntentFilter reorderIntentFilter = new IntentFilter(REORDER_UPDATE_ACTION);
        // From Android 13 (TIRAMISU) a runtime receiver can take an export flag;
        // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(mReOrderUpdateReceiver, reorderIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(mReOrderUpdateReceiver, reorderIntentFilter);
        }
    }

    private boolean mDisableReordering;

    private ReOrderUpdateReceiver mReOrderUpdateReceiver;

    @Override
    public void onDestroy() {
        FileLogger.d(TAG, "onDestroy", new Object[0]);
        if (mReOrderUpdateReceiver != null) {
            mActivity.unregisterReceiver(mReOrderUpdateReceiver);
            mReOrderUpdateReceiver = null;
            FileLogger.d(TAG, "Reorder unregisterReceiver", new Object[0]);
        }
        super.onDestroy();
    }

    /**
     * Builds the whole screen: the buttons, the column bindings by mode, the adapter with its
     * child and option queries, the check listeners, the restored state and the two loaders, and
     * finally the switches for the dialogs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        FileLogger.d(TAG, "onCreateView", new Object[0]);
        int withRabattIcon = 0;

        // Inflate the layout containing a title and body text.
        View rootView = inflater.inflate(R.layout.bezahlauswahl_fragment,
                container, false);

        // A fresh empty set, replaced below by the saved one when ORDER_ITEMS can be read.
        mItemList = new HashSet<Long>();

        View mPayTempModeButtons = rootView.findViewById(R.id.pay_action_panel_lay);
        mAbschickenBt = (Button) rootView.findViewById(R.id.bt_BezahlungAbschicken);
        mStornierBt = (Button) rootView.findViewById(R.id.bt_BezahlungStorno);
        mBezahlBt = (Button) rootView.findViewById(R.id.bt_BezahlungBezahlen);

        mAbschickenBt.setOnClickListener(new SingleClickListener() {
            @Override
            public void onClicked(View v) {
                AbschickenAction();
            }
        });

        mStornierBt.setOnClickListener(new SingleClickListener() {
            @Override
            public void onClicked(View v) {
                StornierenAction();
            }
        });

        mBezahlBt.setOnClickListener(new SingleClickListener() {
            @Override
            public void onClicked(View v) {
                BezahlenAction(false);
            }
        });

        //QuickCash / QuickPayment via long press on "Bezahlen"-Button
        if (!ConfigFile.getInstance(mActivity.getApplicationContext()).getBooleanValue("disableQuickPayment")) {
            // A long press opens the same dialog as a tap but asks for quick payment; the config
            // key disableQuickPayment turns this off.
            mBezahlBt.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    BezahlenAction(true);
                    return true;
                }
            });
        }

        // The send button stays only when mPayTemporary is set, and onCreateOptionsMenu may hide
        // it again by device type.
        mPayTemporary = PreferenceManager
                .getDefaultSharedPreferences(mActivity.getApplicationContext()).getBoolean(
                        "pref_pay_temporary", false);

        if (!mPayTemporary) {
            mAbschickenBt.setVisibility(View.GONE);
        }


        DB = Datenbankzugriff.getInstance(mActivity.getApplicationContext());
        expLv = (ExpandableListView) rootView.findViewById(R.id.BezahlList);

        // Layout of the Text(Bestellung)-View
        BestellungsText = getResources().getText(R.string.txt_Bezahl_Bestellung);

        // Summen View
        tv_summe = (TextView) rootView.findViewById(R.id.Bezahl_ProduktAuswahlSumme);
        tv_zwischen_summe = (TextSwitcher) rootView
                .findViewById(R.id.Bezahl_ProduktAuswahlZwischenSumme);

        // The factory supplies the text views the switcher alternates between: bold, 25sp, in the
        // green text colour.
        tv_zwischen_summe.setFactory(new ViewSwitcher.ViewFactory() {

            @Override
            public View makeView() {
                TextView myText = new TextView(getActivity());
                myText.setTypeface(myText.getTypeface(), Typeface.BOLD);
                myText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
                myText.setTextColor(getResources().getColor(R.color.textfarbe_gruen));
                return myText;
            }
        });

        // Read before the loaders start, so the first query already uses the stored order.
        mSortPref = getSortPref();

        // mode == 1 --> PayMode (Button visibility etc)
        // Mode = 2 --> TableShowMode
        if (mode == 1 || mode == 3) {
            // Modes 1 and 3 show the action buttons, and the child rows get a discount column only
            // when discounts exist. Example: with rabattCount 0 the children bind p_name, p_preis
            // and bp_bezahlt; with rabattCount 3 they also bind ba_rabatte and use the one-column
            // layout.
            mPayTempModeButtons.setVisibility(View.VISIBLE);
            where = 2;
            groupLayout = R.layout.bezahlauswahl_items;

            if (Datenbankzugriff.rabattCount > 0) {
                withRabattIcon = 1;
            }
            switch (withRabattIcon) {
                case 0:
                    Bestellung_ListSpalten_Childs = new String[]{"p_name",
                            "p_preis", "bp_bezahlt"};
                    childLayout = R.layout.bezahlauswahl_items_childs;
                    Bestellung_ListSpalten_views_Childs = new int[]{
                            R.id.Bezahl_ChildSpalteProdukte,
                            R.id.Bezahl_ChildSpaltePreis,
                            R.id.Bezahl_ChildCheckbox};
                    Bestellung_isCurrency_Childs = new int[]{0, 1, 0};
                    break;
                case 1:
                    Bestellung_ListSpalten_Childs = new String[]{"p_name",
                            "p_preis", "bp_bezahlt", "ba_rabatte"};
                    childLayout = R.layout.bezahlauswahl_items_childs_1column;
                    Bestellung_ListSpalten_views_Childs = new int[]{
                            R.id.Bezahl_ChildSpalteProdukte,
                            R.id.Bezahl_ChildSpaltePreis,
                            R.id.Bezahl_ChildCheckbox,
                            R.id.Bezahl_text1};
                    Bestellung_isCurrency_Childs = new int[]{0, 1, 0, 0};
                    break;
            }
            // Only mode 1 queries with where 0 and gets the rotation helper, whose two callbacks
            // read the current check state.
            if (mode == 1) {
                where = 0;

                mRotationHelper = new ProduktListeRotationHelper(mActivity,
                        new ProduktListeRotationHelper.onProduktListeRotationHelperRootActivityListener() {

                            // Lists the checked goods for the helper. A fully checked group gives
                            // one line with its count (group column 1), name (column 2) and price
                            // (column 4). A partly checked group gives one line with the number of
                            // its checked children, the name of the last one and their summed
                            // prices. Groups with no checked child add nothing, and an empty
                            // result returns null.
                            @Override
                            public List<HashMap<String, String>> getData() {
                                float rabatt = 1;
                                List<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
                                if (mRabattInfo != null) {
                                    // Discount factor: Wert 10 gives (100 - 10) / 100 = 0.9, so a
                                    // group price of 12.00 is shown as 10.80.
                                    rabatt = (100F - mRabattInfo.Wert) / 100F;
                                }
                                for (int i = 0; i < Produkt_Gruppen_adapter.getGroupCount(); i++) {
                                    if (Produkt_Gruppen_adapter.getGroupCheckStatus(i) == 1) {
                                        Cursor temp_Cursor = (Cursor) Produkt_Gruppen_adapter.getGroup(i);
                                        HashMap<String, String> map = new HashMap<String, String>();
                                        map.put("anzahl", temp_Cursor.getString(1));
                                        map.put("p_name", temp_Cursor.getString(2));
                                        float price = temp_Cursor.getFloat(4);
                                        price *= rabatt;
                                        map.put("p_preis", PreisRunden.PRunden(price));
                                        result.add(map);
                                    } else {
                                        if (Produkt_Gruppen_adapter.getGroupCheckStatus(i) == 0) {
                                            String add_name = "";
                                            float add_price = 0;
                                            int add_amount = 0;
                                            for (int o = 0; o < Produkt_Gruppen_adapter.getChildrenCount(i); o++) {
                                                if (Produkt_Gruppen_adapter.getChildCheckStatus(i, o) == 1) {
                                                    Cursor temp_Cursor = (Cursor) Produkt_Gruppen_adapter.getChild(i, o);
                                                    float tmp_price = temp_Cursor.getFloat(2);
                                                    add_amount++;
                                                    add_name = temp_Cursor.getString(1);
                                                    add_price += tmp_price;
                                                }
                                            }
                                            if (add_amount > 0) {
                                                HashMap<String, String> map = new HashMap<String, String>();
                                                map.put("anzahl", String.valueOf(add_amount));
                                                map.put("p_name", add_name);
                                                add_price *= rabatt;
                                                map.put("p_preis", PreisRunden.PRunden(add_price));
                                                result.add(map);
                                            }
                                        }
                                    }
                                }
                                if (result.size() > 0) {
                                    return result;
                                } else {
                                    return null;
                                }
                            }

                            // The checked subtotal with the same discount applied: zwischen_summe
                            // 25.00 and Wert 20 give 20.00.
                            @Override
                            public float getSum() {
                                if (mRabattInfo != null) {
                                    return (zwischen_summe * (100F - mRabattInfo.Wert)) / 100F;
                                }
                                return zwischen_summe;
                            }
                        });

            }
        } else if (mode == 2) {
            // Mode 2 is read-only: buttons and subtotal are hidden, and the stored filter applies
            // to both queries.
            mPayTempModeButtons.setVisibility(View.GONE);
            mFilterValues = getFilterPref();
            rootView.findViewById(R.id.Bezahl_ProduktAuswahlZwischenSumme).setVisibility(View.INVISIBLE);

            where = 2;
            groupLayout = R.layout.bezahlauswahl_items_ansicht;

            // Number of extra text columns in the child row: one each when payment types,
            // discounts and storno reasons exist. With all three present this gives 3, which
            // selects the three-column layout with Bezahl_text1 to Bezahl_text3.
            switch ((Datenbankzugriff.bezahlartCount > 0 ? 1 : 0)
                    + (Datenbankzugriff.rabattCount > 0 ? 1 : 0)
                    + (Datenbankzugriff.stronoGrundCount > 0 ? 1 : 0)) { // Anzahl der Zusatzspalten
            case 0:
                childLayout = R.layout.bezahlauswahl_items_childs_ansicht;
                Bestellung_ListSpalten_views_Childs = new int[]{
                        R.id.Bezahl_ChildSpalteProdukte,
                        R.id.Bezahl_ChildSpaltePreis,
                        R.id.Bezahl_iconBezahlt,
                        R.id.Bezahl_iconBearbeitet,};
                Bestellung_isCurrency_Childs = new int[]{0, 1, 0, 0};
                break;
            case 1:
                childLayout = R.layout.bezahlauswahl_items_childs_ansicht_1column;
                Bestellung_ListSpalten_views_Childs = new int[]{
                        R.id.Bezahl_ChildSpalteProdukte,
                        R.id.Bezahl_ChildSpaltePreis,
                        R.id.Bezahl_iconBezahlt,
                        R.id.Bezahl_iconBearbeitet,
                        R.id.Bezahl_text1};
                Bestellung_isCurrency_Childs = new int[]{0, 1, 0, 0, 0};
                break;
            case 2:
                childLayout = R.layout.bezahlauswahl_items_childs_ansicht_2column;
                Bestellung_ListSpalten_views_Childs = new int[]{
                        R.id.Bezahl_ChildSpalteProdukte,
                        R.id.Bezahl_ChildSpaltePreis,
                        R.id.Bezahl_iconBezahlt,
                        R.id.Bezahl_iconBearbeitet,
                        R.id.Bezahl_text1,
                        R.id.Bezahl_text2};
                Bestellung_isCurrency_Childs = new int[]{0, 1, 0, 0, 0, 0};
                break;
            case 3:
                childLayout = R.layout.bezahlauswahl_items_childs_ansicht_3column;
                Bestellung_ListSpalten_views_Childs = new int[]{
                        R.id.Bezahl_ChildSpalteProdukte,
                        R.id.Bezahl_ChildSpaltePreis,
                        R.id.Bezahl_iconBezahlt,
                        R.id.Bezahl_iconBearbeitet,
                        R.id.Bezahl_text1,
                        R.id.Bezahl_text2, R.id.Bezahl_text3};
                Bestellung_isCurrency_Childs = new int[]{0, 1, 0, 0, 0, 0, 0};
                break;
            }

            // Anordnung der Spaltennamen muss zu den View korrespondieren

            ArrayList<String> nameArray = new ArrayList<String>(Arrays.asList(
                    new String[]{"p_name", "p_preis", "bp_bezahlt",
                            "bp_bearbeitet"}));

            // Optional names are added in the order discount, payment type, storno reason and are
            // bound by position, so Bezahl_text1 shows the first one present. Example: with only
            // payment types and storno reasons, text1 shows ba_bezahlart and text2 shows
            // ba_stornogrund.
            if (Datenbankzugriff.rabattCount > 0) {
                nameArray.add("ba_rabatte");
            }

            if (Datenbankzugriff.bezahlartCount > 0) {
                nameArray.add("ba_bezahlart");
            }

            if (Datenbankzugriff.stronoGrundCount > 0) {
                nameArray.add("ba_stornogrund");
            }

            Bestellung_ListSpalten_Childs = (String[]) nameArray.toArray(new String[0]);

            // Two icon rows. The second row uses the cook icons unless ausgabestellenNurPrinter is
            // 1 or -1, in which case both of its states show cheff_void.
            if ((Datenbankzugriff.ausgabestellenNurPrinter != 1) && (Datenbankzugriff.ausgabestellenNurPrinter != -1)) {
                Bestellung_Icons = new int[][]{{R.drawable.coin_unpaid_icon_klein,
                        R.drawable.coin_icon_checked_klein,
                        R.drawable.coin_delete_icon_klein,},
                        {R.drawable.cheff_unchecked_klein,
                                R.drawable.cheff_checked_klein, -1}};
            } else {
                Bestellung_Icons = new int[][]{{R.drawable.coin_unpaid_icon_klein,
                        R.drawable.coin_icon_checked_klein,
                        R.drawable.coin_delete_icon_klein,},
                        {R.drawable.cheff_void,
                                R.drawable.cheff_void, -1}};
            }
        }

        // Create the Adapter

        Produkt_Gruppen_adapter = new MySimpleCursorTreeAdapterCheckBox(
                mActivity, null, groupLayout, Bestellung_ListSpalten,
                Bestellung_ListSpalten_views, Bestellung_isCurrency, childLayout,
                Bestellung_ListSpalten_Childs, Bestellung_ListSpalten_views_Childs,
                Bestellung_isCurrency_Childs, Bestellung_Icons, "produkt_option_id",
                Bestellung_ListSubSpalten_views) {


            // Loads the children of one group row. Column 6 is an optional discount and stays null
            // when the column is null. With sort order 0, column 5 is passed to limit the children
            // to that row's order; any other order passes -1 instead.
            @Override
            protected Cursor getChildrenCursor(int groupPosition, Cursor currentCur) {

                Float discount = null;
                if (!currentCur.isNull(6)) {
                    discount = currentCur.getFloat(6);
                }
                if (mSortPref == 0) {

                    return DB.Produkte_Childs(currentCur.getInt(3),
                            currentCur.getInt(5), where, mode,
                            type == 1, mFilterValues, discount, tmpSuffix);

                } else {

                    return DB.Produkte_Childs(currentCur.getInt(3), -1, where,
                            mode, type == 1, mFilterValues, discount, tmpSuffix);

                }

            }

            // Fills an item's option lines. Type 1 reads options through Produkte_SubChilds_tmp
            // with the suffix, other types through Produkte_SubChilds1. Each option adds one line
            // to the name text and one to the price text, and prices are scaled by 1 minus the
            // item's option discount: a discount of 0.1 turns an option price of 2.00 into 1.80.
            // With no options the views are left as they are.
            @Override
            public void bindSubChild(long id, long prodId, TextView[] textViews) {


                Cursor optionCursor;
                if (type == 1) {
                    optionCursor = DB.Produkte_SubChilds_tmp(prodId, tmpSuffix);
                } else {
                    optionCursor = DB.Produkte_SubChilds1(prodId);
                }
                String name = "";
                String preis = "";
                float factor = 1F - DB.getSubChildRabatt(id, tmpSuffix);
                if (optionCursor.moveToFirst()) {
                    int namepos = 0;
                    int preispos = 0;
                    SpannableStringBuilder sBname = new SpannableStringBuilder();
                    SpannableStringBuilder sBpreis = new SpannableStringBuilder();
                    do {
                        name = optionCursor.getString(0) + "\n";
                        namepos += name.length();
                        sBname.append(name);
                        EllipsizeLineSpan tmpellipsize = new EllipsizeLineSpan();
                        // namepos marks the end of the text so far, so each span covers exactly
                        // the line just appended, newline included; preispos does the same for
                        // prices.
                        sBname.setSpan(tmpellipsize, (namepos - name.length()), namepos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        preis = PreisRunden.PRunden(optionCursor.getFloat(1) * factor) + "\n";
                        preispos += preis.length();
                        sBpreis.append(preis);
                        EllipsizeLineSpan tmpellipsize2 = new EllipsizeLineSpan();
                        sBpreis.setSpan(tmpellipsize2, (preispos - preis.length()), preispos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    } while (optionCursor.moveToNext());
                    textViews[0].setText(sBname);
                    textViews[1].setText(sBpreis);
                }
                // The cursor is closed whether or not it had options.
                optionCursor.close();

            } // end bindSubChild
        };

        // In type 2 with sort order 0, a header appears at each change of order: on the first row,
        // and on later rows only when their order id (column 5) differs from the row before.
        // moveToPrevious fails only on the first row; when it succeeds, column 5 is read from the
        // previous row. The first bound view also triggers the tutorial.
        if (type == 2) {
            Produkt_Gruppen_adapter.setonGroupBindListener(new onGroupBindlistener() {

                @Override
                public void onGroupBind(Cursor cur, View v, int groupPosition) {

                    // Titel setzen bzw. ausblenden

                    TextView mBestellungBox = (TextView) v.findViewById(R.id.Bezahl_Bestellung);
                    if (mSortPref == 0) {

                        String tmpp_Name;

                        int bestellId = cur.getInt(5);

                        if (!cur.moveToPrevious()) {
                            BestellungZeitInfo bestellInfo = DB.BestellungsName(bestellId);
                            mBestellungBox.setVisibility(View.VISIBLE);
                            if (bestellInfo.mInfo != null && bestellInfo.mInfo.length() > 0) {
                                tmpp_Name = " (" + bestellInfo.mInfo.replace("\n", " ") + ")";
                            } else {
                                tmpp_Name = "";
                            }
                            mBestellungBox.setText(BestellungsText + ": "
                                    + bestellInfo.mZeit + tmpp_Name);
                        } else {
                            if (bestellId != cur.getInt(5)) {
                                BestellungZeitInfo bestellInfo = DB.BestellungsName(bestellId);
                                mBestellungBox.setVisibility(View.VISIBLE);
                                if (bestellInfo.mInfo != null && bestellInfo.mInfo.length() > 0) {
                                    tmpp_Name = " (" + bestellInfo.mInfo.replace("\n", " ") + ")";
                                } else {
                                    tmpp_Name = "";
                                }
                                mBestellungBox.setText(BestellungsText + ": "
                                        + bestellInfo.mZeit + tmpp_Name);
                            } else {
                                mBestellungBox.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        mBestellungBox.setVisibility(View.GONE);
                    }
                    if (v != null && scGroupView == null) {
                        scGroupView = v;
                        if (mode == 1) {
                            TapTutorial.showTutorialTablePayment(getActivity(), scGroupView, cbAlle, tv_zwischen_summe, tv_summe, mStornierBt, mBezahlBt);
                        } else if (type == 2) {
                            TapTutorial.showTutorialTableShow(getActivity(), scGroupView, tv_summe);
                        }
                    }
                }
            });
        }

        // Restore Layout State
        if (savedInstanceState != null) {

            // Erstelle History
            if (savedInstanceState.containsKey("HISTORY")) {
                // The history is deserialized from HISTORY; an unreadable value falls back to an
                // empty history, as does a missing key.
                try {
                    ByteArrayInputStream bis = new ByteArrayInputStream(
                            savedInstanceState.getByteArray("HISTORY"));
                    ObjectInput in = new ObjectInputStream(bis);
                    mHistory = (History) in.readObject();
                } catch (Exception ee) {
                    mHistory = new History();
                }
            } else {
                mHistory = new History();
            }

            // Erstellte Checked Konfigurationen
            if (savedInstanceState.containsKey("CHILD_CHECKBOX_STATUS") &&
                    savedInstanceState.containsKey("GROUP_CHECKBOX_STATUS") &&
                    savedInstanceState.containsKey("GESAMT_CHECKBOX_STATUS")) {
                // Check state is restored only when all three keys are present, since child, group
                // and select-all state belong together.
                restoreCheckboxState(savedInstanceState);

            }

            if (savedInstanceState.containsKey("ZWISCHENSUMME")) {
                zwischen_summe = savedInstanceState.getFloat("ZWISCHENSUMME", 0);
            }

            if (savedInstanceState.containsKey("ORDER_ITEMS")) {
                try {
                    ByteArrayInputStream bis = new ByteArrayInputStream(
                            savedInstanceState.getByteArray("ORDER_ITEMS"));
                    ObjectInput in = new ObjectInputStream(bis);
                    // An unreadable item set is ignored, and the empty set created above stays.
                    mItemList = (HashSet<Long>) in.readObject();
                } catch (Exception ee) {
                }
            }

            if (savedInstanceState.containsKey("CHILD_CHECKBOX_WITH_RABATT_STATUS")) {
                mRabattJustDefined = savedInstanceState.getInt("CHILD_CHECKBOX_WITH_RABATT_STATUS");
            }

            if (savedInstanceState.containsKey("EXT_PRINTER_ID")) {
                mPrinterId = savedInstanceState.getLong("EXT_PRINTER_ID");
            }

        } else {

            mHistory = new History();
        }

        expLv.setAdapter(Produkt_Gruppen_adapter);

        // Group box: each child whose state differs goes through calcPrice and then takes the
        // group's state. Unchecking clears select-all; checking sets it only when no group is left
        // at status 0. Afterwards the list and subtotal are redrawn, and sensor sampling follows
        // whether any group is checked.
        Produkt_Gruppen_adapter.setonGroupCheckBoxClickListener(new onGroupCheckBoxClicklistener() {

            @Override
            public void onGroupCheckBoxClick(CheckBox cb, int groupPosition,
                                             boolean isChecked) {
                for (int i = 0; i < Produkt_Gruppen_adapter
                        .getChildrenCount(groupPosition); i++) {
                    boolean test = Produkt_Gruppen_adapter.getChildCheckStatus(groupPosition,
                            i) != 0;
                    if (test != isChecked) { // Betrag nur, falls NICHT
                        Cursor temp_Cursor = (Cursor) Produkt_Gruppen_adapter.getChild(groupPosition, i);

                        float tmp = temp_Cursor.getFloat(2);
                        long id = temp_Cursor.getLong(0);
                        calcPrice(temp_Cursor, isChecked, tmp, id);
                    }

                    Produkt_Gruppen_adapter.putChildCheckStatus(groupPosition, i,
                            (isChecked) ? 1 : 0);
                }
                // Der Allesschalter muss aufgehen
                if (!isChecked) {
                    cbAlle.setChecked(false);
                } else {
                    boolean cyclic_check = true;
                    for (int i = 0; i < Produkt_Gruppen_adapter
                            .getGroupCount(); i++)
                        if (Produkt_Gruppen_adapter.getGroupCheckStatus(i) == 0)
                            cyclic_check = false;
                    if (cyclic_check)
                        cbAlle.setChecked(true);
                }

                Produkt_Gruppen_adapter.notifyDataSetChanged(false);
                String formatiert2 = PreisRunden.PRunden(zwischen_summe);
                tv_zwischen_summe.setText(formatiert2);

                if (mRotationHelper != null) {
                    if (Produkt_Gruppen_adapter.getGroupsCheckedSummary()) {
                        mRotationHelper.startSensorSampling();
                    } else {
                        mRotationHelper.stopSensorSampling();
                    }
                }
            }
        });

        // Child box: the click has already changed the state, so calcPrice runs without a
        // comparison. Unchecking clears both the group and select-all. Checking sets the group
        // once all its children are checked, and select-all once all groups are.
        Produkt_Gruppen_adapter.setonChildCheckBoxClickListener(new onChildCheckBoxClicklistener() {

            @Override
            public void onChildCheckBoxClick(CheckBox cb, int groupPosition, int childPosition,
                                             boolean isChecked) {
                Cursor temp_Cursor = (Cursor) Produkt_Gruppen_adapter.getChild(groupPosition, childPosition);

                float tmp = temp_Cursor.getFloat(2);
                long id = temp_Cursor.getLong(0);
                calcPrice(temp_Cursor, isChecked, tmp, id);

                // Die Gruppen Checkbox muss aufgehen
                if (!isChecked) {
                    cbAlle.setChecked(false);
                    Produkt_Gruppen_adapter.putGroupCheckStatus(groupPosition, 0);
                    Produkt_Gruppen_adapter.notifyDataSetChanged(false);
                } else {
                    boolean cyclic_check = true;
                    for (int i = 0; i < Produkt_Gruppen_adapter
                            .getChildrenCount(groupPosition); i++) {
                        if (Produkt_Gruppen_adapter.getChildCheckStatus(groupPosition, i) == 0) {
                            cyclic_check = false;
                        }
                    }
                    if (cyclic_check) {

                        Produkt_Gruppen_adapter.putGroupCheckStatus(groupPosition, 1);
                        // Der AllCheckbox muss aufgehen
                        cyclic_check = true;
                        for (int i = 0; i < Produkt_Gruppen_adapter
                                .getGroupCount(); i++) {
                            if (Produkt_Gruppen_adapter.getGroupCheckStatus(i) == 0)
                                cyclic_check = false;
                        }
                        if (cyclic_check)
                            cbAlle.setChecked(true);
                    }
                    Produkt_Gruppen_adapter.notifyDataSetChanged(false);
                }
                String formatiert2 = PreisRunden.PRunden(zwischen_summe);
                tv_zwischen_summe.setText(formatiert2);

                if (mRotationHelper != null) {
                    if (Produkt_Gruppen_adapter.getChildsCheckedSummary()) {
                        mRotationHelper.startSensorSampling();
                    } else {
                        mRotationHelper.stopSensorSampling();
                    }
                }
            }
        });

        // Listener for the Expandable list
        expLv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent,
                                        View v, int groupPosition, long id) {

                // CompoundButton.performClick toggles the box and calls its click listener, which
                // stores the new state. Returning true consumes the click, so tapping a group
                // never expands or collapses it; that happens only through the menu item. In mode
                // 2 taps do nothing.
                if (mode != 2) {
                    // Liste wird nicht expandiert
                    CheckBox cb = (CheckBox) v
                            .findViewById(R.id.Bezahl_Checkbox);
                    if (cb != null) {
                        cb.performClick();
                    }
                }
                return true;
            }
        });

        // Children element listener
        expLv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // Same click as for groups, applied to a single child row.
                if (mode != 2) {
                    CheckBox cb = (CheckBox) v
                            .findViewById(R.id.Bezahl_ChildCheckbox);
                    if (cb != null) {
                        cb.performClick();
                    }
                }
                return true;
            }
        });


        // The title shows the target name and, for a sub target, a letter from sub_ziel_id + 97: 0
        // gives "a", so name 12 with sub_ziel_id 1 reads "12/b", and -1 adds nothing.
        String ziel_name = ziel.getString("ziel_name");

        if (ziel_name != null) {
            int sub_ziel_id = ziel.getInt("sub_ziel_id", -1);
            ((TextView) mActivity.findViewById(R.id.ProduktTischNummer))
                    .setText(ziel_name
                            + ((sub_ziel_id >= 0) ? "/" + String.valueOf(Character.toChars(sub_ziel_id + 97)) : ""));
        }

        // initLoader keeps existing loaders across recreation; their results arrive in
        // onLoadFinished.
        mActivity.getSupportLoaderManager().initLoader(LOADER_PRODUKTE_LIST_ID, null, ctx);

        mActivity.getSupportLoaderManager().initLoader(LOADER_SUMME_LIST_ID, null, ctx);

        UndoAbschickenStatus();

        // PrintDialog offers a printer choice only with more than one printer, and never in mode
        // 3. BezahlenDialog's switches are set in every mode except 2, and mode 3 also disables
        // the payment type and printer choice.
        mPrinterEnabled = false;

        if (mode != 3) {
            mPrinterEnabled = (Datenbankzugriff.printerCount > 1) ? true : false;
        }

        if (mode != 2) {
            mPrinterArt = (Datenbankzugriff.printerCount > 0) ? true : false;
            mBezahlartEnabled = (Datenbankzugriff.bezahlartCount > 1 ? true : false);
            mRabattEnabled = (Datenbankzugriff.rabattCount > 0 ? true : false);
            mStornoEnabled = (Datenbankzugriff.stronoGrundCount > 1 ? true : false);
            if (mode == 3) {
                mBezahlartEnabled = false;
                mPrinterArt = false;
            }
        }

        return rootView;
    }

    /**
     * Replaces the adapter's child and group check tables with the saved ones and keeps the
     * select-all state in cbAlleStatusTmp, since cbAlle may not exist yet. On any failure the
     * current tables stay.
     */
    private void restoreCheckboxState(Bundle savedInstanceState) {
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(
                    savedInstanceState
                            .getByteArray("CHILD_CHECKBOX_STATUS"));
            ObjectInput in = new ObjectInputStream(bis);
            Produkt_Gruppen_adapter.mCheckedChilds = (Hashtable) in
                    .readObject();

            bis = new ByteArrayInputStream(
                    savedInstanceState
                            .getByteArray("GROUP_CHECKBOX_STATUS"));
            in = new ObjectInputStream(bis);
            Produkt_Gruppen_adapter.mCheckedGroups = (Hashtable) in
                    .readObject();

            // AllCB
            cbAlleStatusTmp = savedInstanceState.getBoolean(
                    "GESAMT_CHECKBOX_STATUS", false);
        } catch (Exception ee) {
        }
    }

    /**
     * Each call builds a new dialog wired to the shared listeners; mode 3 hides the discounted
     * price.
     */
    private BezahlenDialog getBezahlenDialogInstance() {
        BezahlenDialog dlg = BezahlenDialog.newInstance(mActivity, mPrinterArt,
                mBezahlartEnabled, mRabattEnabled, false,
                false);

        dlg.setOnDlgConfirmListener(mDlgConfirmListener);
        dlg.setOnDlgCancelListener(mDlgCancelListener);
        if (mode == 3) {
            dlg.setRabattPriceVisible(false);
        }
        return dlg;
    }

    /**
     * New StornoDialog; a reason can be chosen only when more than one storno reason exists.
     */
    private StornoDialog getStornoDialog() {
        StornoDialog dlg = StornoDialog.newInstance(mActivity, mStornoEnabled);
        dlg.setOnDlgConfirmListener(mDlgConfirmListener);
        dlg.setOnDlgCancelListener(mDlgCancelListener);
        return dlg;
    }

    /**
     * New PrintDialog; mPrinterEnabled decides whether a printer can be chosen.
     */
    private PrintDialog getPrintDialog() {
        PrintDialog dlg = PrintDialog.newInstance(mActivity, mPrinterEnabled, false);
        dlg.setOnDlgConfirmListener(mDlgConfirmListener);
        dlg.setOnDlgCancelListener(mDlgCancelListener);
        return dlg;
    }

    private boolean mPrinterEnabled;
    private boolean mStornoEnabled;
    private boolean mPrinterArt;
    private boolean mRabattEnabled;
    /**
     * Info text returned by BezahlenDialog, kept until the next commit in Abschicken uses and
     * clears it.
     */
    private String mInfo;

    /**
     * Removes any fragment already shown under the same tag, so each tag has at most one dialog.
     * commitAllowingStateLoss avoids the exception a normal commit throws after the state was
     * saved, and errors are only logged.
     */
    private void showDlg(DialogFragment dlg, String tag, Bundle Args) {
        try {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            Fragment prev = fm.findFragmentByTag(tag);
            if (prev != null) {
                FragmentTransaction ft = fm.beginTransaction();
                ft.remove(prev);
                ft.commitAllowingStateLoss();
            }
            if (Args != null) {
                dlg.setArguments(Args);
            }
            dlg.show(fm, tag);
        } catch (Exception e) {
            FileLogger.e(TAG, e);
        }

    }

    /**
     * Removes the dialog fragment for the tag, if present, with the same state-loss tolerance as
     * showDlg.
     */
    private void dismissDlg(String tag) {
        try {
            FragmentManager fm = getFragmentManager();
            Fragment prev = fm.findFragmentByTag(tag);
            if (prev != null) {
                FragmentTransaction ft = fm.beginTransaction();
                ft.remove(prev);
                ft.commitAllowingStateLoss();
            }
        } catch (Exception e) {
            FileLogger.e(TAG, e);
        }
    }

    /**
     * Builds the menu and finishes the setup that needs it: the expand state, the select-all box
     * with its restored state, and the buttons and items for each mode and type. Mode 1 with type
     * 1 hides cancel, print and reorder. Mode 1 with another type shows cancel and print, plus
     * reorder unless type is 3 or reordering is disabled. Mode 2 hides buttons, undo, select-all,
     * print and reorder and shows the filter. Mode 3 turns pay into a print button.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.bezahlauswahlmenue, menu);
        // MenuBuilder is the support library's menu class; setOptionalIconsVisible makes icons
        // show in the overflow menu too.
        if (menu instanceof MenuBuilder) {
            MenuBuilder m = (MenuBuilder) menu;
            m.setOptionalIconsVisible(true);
        }
        FileLogger.d(TAG, "onCreateOptionsMenu", new Object[0]);
        MenuItem secondsubitem = menu
                .findItem(R.id.opt_BezahlenSortierung);
        MenuItem subitem = menu.findItem(R.id.opt_BezahlenCheckBox);

        mUndoMenuItem = menu.findItem(R.id.opt_BezahlenUndo);

        mExpandCollapseMenuItem = menu
                .findItem(R.id.opt_BezahlenExpandCollapse);
        MenuItem subprint = menu.findItem(R.id.opt_BezahlenPrint);
        MenuItem filter = menu.findItem(R.id.opt_BezahlenFilter);
        MenuItem reorderItem = menu.findItem(R.id.opt_BezahlenAddOrder);

        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(mActivity.getApplicationContext());

        try {
            expand = prefs.getBoolean("expandBezahlen",
                    getResources().getBoolean(R.bool.pref_BezahlenStornierenExpandCollapse_default));

        } catch (Exception ee) {
            expand = true;
        }
        // Applied here because the expand item exists only from now on.
        ExpandCollapseGroups();
        cbAlle = (MyActionBarCheckBox) MenuItemCompat.getActionProvider(subitem);
        cbAlle.setChecked(cbAlleStatusTmp);
        cbAlle.setOnMyCheckBoxClickListener(new MyActionBarCheckBox.OnMyCheckBoxClickListener() {

            @Override
            public void onMyCheckBoxClick(View v) {
                cbAllClick(v);
            }
        });

        if (type != 2) {
            secondsubitem.setEnabled(false);
            secondsubitem.setVisible(false);
        }

        UndoAbschickenStatus();
        if (mode == 1) {
            mBezahlBt.setVisibility(View.VISIBLE);

            if (type == 1) {
                mStornierBt.setVisibility(View.GONE);
                // In this branch a device type above 0 hides the send button; otherwise it stays
                // visible only when mPayTemporary is set.
                if (Authentication.getInstance(getActivity().getApplicationContext()).getGeraeteType() > 0) {
                    mAbschickenBt.setVisibility(View.GONE);
                } else {
                    if (!mPayTemporary) {
                        mAbschickenBt.setVisibility(View.GONE);
                    }
                }

                subprint.setEnabled(false);
                subprint.setVisible(false);

                reorderItem.setEnabled(false);
                reorderItem.setVisible(false);


            } else {
                mStornierBt.setVisibility(View.VISIBLE);
                subprint.setEnabled(true);
                subprint.setVisible(true);


                if (type == 3) {
                    reorderItem.setEnabled(false);
                    reorderItem.setVisible(false);
                } else {
                    if (!mDisableReordering) {
                        reorderItem.setEnabled(true);
                        reorderItem.setVisible(true);
                    } else {
                        reorderItem.setEnabled(false);
                        reorderItem.setVisible(false);
                    }
                }

            }
        } else if (mode == 2) {
            mAbschickenBt.setVisibility(View.GONE);
            mAbschickenBt.setEnabled(false);
            mBezahlBt.setVisibility(View.GONE);
            mStornierBt.setVisibility(View.GONE);
            mUndoMenuItem.setVisible(false);
            mUndoMenuItem.setEnabled(false);

            subitem.setEnabled(false);
            subitem.setVisible(false);
            filter.setVisible(true);
            filter.setEnabled(true);
            subprint.setEnabled(false);
            subprint.setVisible(false);



            reorderItem.setEnabled(false);
            reorderItem.setVisible(false);



        } else if (mode == 3) {
            mStornierBt.setVisibility(View.GONE);
            mBezahlBt.setEnabled(true);

            mBezahlBt.setVisibility(View.VISIBLE);
            mBezahlBt.setText(R.string.men_BezahlenDrucken);

            subprint.setEnabled(true);
            subprint.setVisible(true);



            reorderItem.setEnabled(false);
            reorderItem.setVisible(false);



        }
        // Rights are applied last, so they override the enabled states set above.
        setMenuItems();
    }

    /**
     * Enables pay and cancel according to the user's rights u_per_bezahlen and u_per_stornieren.
     * In mode 3 the pay button keeps the state set in onCreateOptionsMenu. Any failure disables
     * cancel and is logged.
     */
    public void setMenuItems() {
        try {
            Authentication auth = Authentication.getInstance(getActivity().getApplicationContext());
            if (mode != 3) {
                if (auth.getAccessBoolean("u_per_bezahlen")) {
                    mBezahlBt.setEnabled(true);
                } else {
                    mBezahlBt.setEnabled(false);
                }
            }            
            if (auth.getAccessBoolean("u_per_stornieren")) {
                mStornierBt.setEnabled(true);
            } else {
                mStornierBt.setEnabled(false);
            }

        } catch (Exception ee) {
            try {
                mStornierBt.setEnabled(false);
            } catch (Exception eee) {
                FileLogger.e(TAG, eee);
            }
            FileLogger.e(TAG, ee);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        Authentication auth = Authentication.getInstance(getActivity().getApplicationContext());
        FileLogger.d(TAG, "onOptionsItemSelected(), Item Title: " + item.getTitle() + ", User: " + auth.getUserName(), new Object[0]);

        // Toggles the shared expand flag; it is persisted only in onDestroyView.
        if (id == R.id.opt_BezahlenExpandCollapse) {
            expand = !expand;
            ExpandCollapseGroups();

        } else if (id == R.id.opt_BezahlenPrint) {
            printList();
            return true;

        } else if (id == R.id.opt_BezahlenUndo) {
            // Each menu tap reverts one history step and does nothing with an empty history.
            if (mHistory != null && mHistory.HistorySize() != 0) {
                Undo();
            }
            return true;

        } else if (id == R.id.opt_BezahlenVerwerfen) {
            if (mHistory != null && mHistory.HistorySize() != 0) {
                ToastCompat
                        .makeText(
                                mActivity,
                                getResources()
                                        .getString(
                                                R.string.txt_Toast_BezahlungStornierung_verwerfen),
                                Toast.LENGTH_SHORT).show();
            }
            if (mHistory != null) {
                mHistory.clearHistory();
                HistorySave = false;
            }
            Intent returnIntent = new Intent();
            mActivity.setResult(Activity.RESULT_CANCELED,
                    returnIntent);
            mActivity.finish();
            return true;

        } else if (id == R.id.opt_BezahlenSortierung) {

            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.MyAlertDialogTheme);
            builder.setTitle(getResources().getText(
                    R.string.txt_pref_Sortierung));
            builder.setCancelable(true);
            // The stored order is preselected; picking the same entry only closes the dialog.
            builder.setSingleChoiceItems(R.array.pref_Sortierung_entries,
                    getSortPref(),
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int item) {
                            if (item != mSortPref) {
                                changeSortMode(item);

                            }
                            dialog.dismiss();
                        }

                    });
            AlertDialog theAlertDialog = builder.show();

        } else if (id == android.R.id.home) {

            // With pending history, the home button asks first. Send goes through the handler like
            // the send button, and discard runs Undo until the history is empty before leaving
            // with RESULT_CANCELED. Without history it leaves at once.
            if (mHistory != null && mHistory.HistorySize() != 0) {

                final AlertDialog.Builder builder2 = new AlertDialog.Builder(
                        mActivity, R.style.MyAlertDialogTheme);
                builder2.setTitle(R.string.txt_Bezahlung_verwerfen);
                builder2.setPositiveButton(
                        R.string.txt_Bezahlung_antwort_abschicken,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                Message mess = new Message();
                                Bundle b = new Bundle();
                                b.putBoolean("forceDlg", false);
                                mess.setData(b);
                                AbschickenDlgHandler.sendMessage(mess);
                            }
                        });

                builder2.setNegativeButton(
                        R.string.txt_Bezahlung_antwort_verwerfen,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                while (mHistory.HistorySize() != 0) {
                                    Undo();
                                }
                                Intent returnIntent = new Intent();
                                mActivity.setResult(Activity.RESULT_CANCELED,
                                        returnIntent);
                                mActivity.finish();
                            }
                        });

                builder2.create().show();
                return true;
            } else {
                Intent returnIntent = new Intent();
                mActivity.setResult(Activity.RESULT_CANCELED,
                        returnIntent);
                mActivity.finish();
            }

        } else if (id == R.id.opt_BezahlenEinstellungen) {
            // Request 1 returns to onActivityResult, where bits 8 and 2048 of the result reload
            // sort and filter.
            Intent intent = new Intent(mActivity,
                    KellnerEinstellungen.class);
            startActivityForResult(intent, 1);
            return true;

        } else if (id == R.id.opt_BezahlenFilter) {

            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.MyAlertDialogTheme);
            builder.setTitle(getResources().getText(R.string.txt_pref_Filter));
            builder.setCancelable(true);

            MultiSelectListPreference
                    .fromPersistedPreferenceValue("pref_Filter");

            // The dialog edits mFilterValues in place. OK persists the values and reloads with
            // them, while cancel reads the stored values back, undoing the edits.
            builder.setMultiChoiceItems(R.array.pref_Filter_entries,
                    mFilterValues,
                    new DialogInterface.OnMultiChoiceClickListener() {

                        public void onClick(DialogInterface dialog, int which,
                                            boolean isChecked) {
                            mFilterValues[which] = isChecked;
                        }
                    });

            builder.setPositiveButton(R.string.txt_pref_Filter_antwort_ok,
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            changeFilterMode(mFilterValues);
                            dialog.dismiss();
                        }
                    });

            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                    mFilterValues = getFilterPref();
                }
            });

            AlertDialog theAlertDialog = builder.show();

            return true;
        } else if (id == R.id.opt_BezahlenAddOrder) {
            HistorySave = false;
            mReOrderState = null;
            mReOrderState = new Bundle();
            mReOrderState = getState(mReOrderState);

            Datenbankzugriff.TransaktionVerwerfen(false);

            Intent intent = new Intent(mActivity,
                    Bestellung.class);

            // REORDER_TO_FRONT brings an existing instance of that activity forward instead of
            // starting a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            intent.putExtra("ziel", ziel);
            intent.putExtra("db_lock", ((MyFragmentActivity) getActivity()).mLockDB);
            intent.putExtra("re_order", true);

            startActivityForResult(intent, 2);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens StornoDialog only when at least one group or child is checked.
     */
    private void StornierenAction() {
        if (Produkt_Gruppen_adapter.getGroupsCheckedSummary() || Produkt_Gruppen_adapter.getChildsCheckedSummary()) {
            StornoDialog dlg = getStornoDialog();
            showDlg(dlg, "StornoDialog", null);
        }
    }

    /**
     * Opens BezahlenDialog for the checked items unless the activity's mLockDB is set, in which
     * case a toast appears instead. In mode 1 a discount can be chosen only with the u_per_rabatte
     * right and when no checked item already carries one, and mode 3 disables the payment
     * connector. quickPayment comes from the long press.
     */
    private void BezahlenAction(boolean quickPayment) {
        if (!((MyFragmentActivity) getActivity()).mLockDB) {


            if (Produkt_Gruppen_adapter.getGroupsCheckedSummary()
                    || Produkt_Gruppen_adapter.getChildsCheckedSummary()) {

                Bundle b = new Bundle();
                b.putSerializable("input_orderitems_arg", mItemList);
                b.putFloat("input_price_arg", zwischen_summe);

                BezahlenDialog dlg = getBezahlenDialogInstance();
                if (mode == 1) {
                    if (Authentication.getInstance(
                            getActivity().getApplicationContext())
                            .getAccessBoolean("u_per_rabatte")) {
                        boolean enable = (mRabattJustDefined == 0 ? true : false);
                        dlg.setRabattEnabled(enable);
                    } else {
                        dlg.setRabattEnabled(false);
                    }
                } else if (mode == 3) {
                    dlg.setDisablePaymentConnector(true);
                }
                dlg.setExtQuickCash(quickPayment);

                showDlg(dlg, "BezahlenDialog", b);
            }
        } else {
            ToastCompat.makeText(
                    mActivity,
                    getResources().getString(R.string.txt_Toast_DB_locked),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the send request instead of calling it, so it runs after the current callback;
     * forceDlg false means no confirmation.
     */
    private void AbschickenAction() {
        Message mess = new Message();
        Bundle b = new Bundle();
        b.putBoolean("forceDlg", false);
        mess.setData(b);
        AbschickenDlgHandler.sendMessage(mess);


    }

    /**
     * Back key handling, active only when mPayTemporary is set. With pending history it asks
     * whether to undo the last booking and returns true. Otherwise it clears the history, calls
     * TransaktionVerwerfen outside type 1 and returns false; other keys also return false.
     */
    public boolean MyOnKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mHistory != null && mPayTemporary) {
                if (mHistory.HistorySize() != 0) {

                    final AlertDialog.Builder builder2 = new AlertDialog.Builder(mActivity, R.style.MyAlertDialogTheme);
                    builder2.setTitle(R.string.txt_Bezahl_rueckgaengig);
                    builder2.setPositiveButton(R.string.txt_Bezahl_rueckgaengig_antwort_ok,
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int whichButton) {
                                    Undo();
                                }
                            });

                    builder2.setNegativeButton(R.string.txt_Bezahl_rueckgaengig_antwort_nichtok,
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            });

                    builder2.create().show();
                    return true;
                }
                mHistory.clearHistory();
                HistorySave = false;
                if (type != 1) {
                    Datenbankzugriff.TransaktionVerwerfen(false);
                }
            }
        }
        return false;
    }

    // LOADER Interface
    @Override
    public Loader<Cursor> onCreateLoader(final int id, Bundle args) {


        // Each loader runs its query inside loadCursor, so where, mSortPref, mode, type,
        // mFilterValues and tmpSuffix are read at load time and a restart picks up new values. An
        // unknown id or a failure returns null.
        try {

            FileLogger.d(TAG, "onCreateLoader: " + id, new Object[0]);
            switch (id) {
                case LOADER_PRODUKTE_LIST_ID:
                    return new SimpleCursorLoader(mActivity,
                            Datenbankzugriff.CONTENT_URI_LOKAL) {

                        @Override
                        public Cursor loadCursor() {

                            return DB.Produktegruppiert(where, mSortPref, mode,
                                    (type == 1 ? true : false), mFilterValues, tmpSuffix);
                        }
                    };
                case LOADER_SUMME_LIST_ID:
                    return new SimpleCursorLoader(mActivity,
                            Datenbankzugriff.CONTENT_URI_LOKAL) {

                        @Override
                        public Cursor loadCursor() {

                            return DB.ProdukteSumme(where, mode,
                                    (type == 1 ? true : false), mFilterValues, tmpSuffix);
                        }
                    };
            }
        } catch (Exception ex) {
            FileLogger.e(TAG, ex);
            return null;
        }
        return null;
    }

    /**
     * Both callbacks are synchronized on the fragment instance, and failures are only logged.
     */
    @Override
    public synchronized void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        try {
            int countLoader = loader.getId();
            FileLogger.d(TAG, "onLoadFinished: " + countLoader, new Object[0]);

            switch (countLoader) {
                case LOADER_PRODUKTE_LIST_ID:

                    // The new cursor replaces the old one and the groups are expanded or collapsed
                    // again. An empty list with pending history starts the send with a forced
                    // confirmation.
                    Produkt_Gruppen_adapter.changeCursor(cursor);
                    ExpandCollapseGroups();
                    if (Produkt_Gruppen_adapter.getGroupCount() == 0) {
                        if (mHistory != null && mHistory.HistorySize() != 0) {
                            Message mess = new Message();
                            Bundle b = new Bundle();
                            b.putBoolean("forceDlg", true);
                            mess.setData(b);
                            AbschickenDlgHandler.sendMessage(mess);
                        }
                    }
                    break;

                case LOADER_SUMME_LIST_ID:
                    // An empty total cursor leaves both texts unchanged, and the tv_summe checks
                    // skip the updates after onDestroyView has cleared the views.
                    if (cursor.moveToFirst()) {
                        summe = cursor.getFloat(0);
                        if (tv_summe != null) {
                            tv_summe.setText(PreisRunden.PRunden(summe));
                        }

                        if (tv_summe != null) {
                            String formatiert2 = PreisRunden.PRunden(zwischen_summe);
                            tv_zwischen_summe.setText(formatiert2);
                        }
                    }
                    break;
            }

        } catch (Exception ex) {
            FileLogger.e(TAG, ex);
        }
    }

    @Override
    public synchronized void onLoaderReset(Loader<Cursor> loader) {
        try {
            int countLoader = loader.getId();
            FileLogger.d(TAG, "onLoaderReset: " + countLoader, new Object[0]);
            switch (countLoader) {
                case LOADER_PRODUKTE_LIST_ID:
                    // Only the item cursor is held by the adapter, so only it is released.
                    Produkt_Gruppen_adapter.changeCursor(null);
                    break;
            }
        } catch (Exception ex) {
            FileLogger.e(TAG, ex);
        }
    }

    /**
     * Reverts every pending booking step by step, then leaves with RESULT_OK.
     */
    public void exitImmediatly() {
        while (mHistory.HistorySize() != 0) {
            Undo();
        }
        Intent returnIntent = new Intent();
        mActivity.setResult(Activity.RESULT_OK, returnIntent);
        mActivity.finish();
    }

    /**
     * Reloads the target after a reorder. It calls TransaktionVerwerfen and DB.copy_tmp for the
     * target again, then refreshes the adapter together with its child cursors. A snapshot from
     * before the reorder restores the check state once and turns saving back on; unchecked false
     * also clears select-all.
     */
    private void refreshReOrderData(boolean unchecked) {
        long reOrderZielId = ziel.getLong("ziel_id", -1);
        int reOrderSubZielId = ziel.getInt("sub_ziel_id", -1);
        int reOrderSubZielMax = ziel.getInt("sub_ziel_max", -1);

        FileLogger.d(TAG, "REFRESH ReOrder, meine: " + meine + ", reOrderZielId: " + reOrderZielId + ", " +
                "reOrderSubZielId: " + reOrderSubZielId + ", " +
                "reOrderSubZielMax: " + reOrderSubZielMax + ", type: " + type, new Object[0]);

        Datenbankzugriff.TransaktionVerwerfen(false);

        DB.copy_tmp(reOrderZielId, 0, type, meine, 1,
                reOrderSubZielId, reOrderSubZielMax, tmpSuffix);

        // cursor change needed to get subchilds
        Produkt_Gruppen_adapter.notifyDataSetChanged(true);
        if (mReOrderState != null) {
            HistorySave = true;
            restoreCheckboxState(mReOrderState);
            if (!unchecked) {
                cbAlleStatusTmp = false;
                cbAlle.setChecked(false);
            }
            mReOrderState = null;
        }
    }

    /**
     * Reloads only when the shared reorder flag is set, clearing it first, so this path and
     * onActivityResult together reload once per reorder.
     */
    private class ReOrderUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            FileLogger.d(TAG, "ReOrderUpdateReceiver onReceive", new Object[0]);

            if (intent != null && intent.getAction().equals(REORDER_UPDATE_ACTION)) {
                // Datenbankänderung
                if (Datenbankzugriff.mReOrderFlag.get()) {
                    Datenbankzugriff.mReOrderFlag.set(false);
                    FileLogger.d(TAG, "Reorder onReceive", new Object[0]);

                    refreshReOrderData(false);

                }
            }
        }
    }
}
