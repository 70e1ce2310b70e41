/*
 * Shows the order items of one target as an expandable list of groups and children, where the user
 * checks children and then pays, cancels, prints or views them depending on the mode passed in the
 * launching intent. Loader 600 feeds the item cursor into the adapter, and loader 601 delivers the
 * running sum of the current selection. The adapter's check maps, itemlist, subtotal and
 * rabattanzahl are kept in step by updateCheckedItem, and payOrCancel reads them to write each
 * checked item to the database and record one entry in hist. submitHistory later commits or prints
 * that history and may finish the activity. onCreate must read the extras before onCreateView
 * builds the columns from them, and onCreateOptionsMenu uses the buttons that onCreateView
 * creates.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.menu.BaseDialogFragment;
import app.dialogs.PaymentDialog;
import app.dialogs.PrintDialogFragment;
import app.ui.TextViewFactory;
import app.dispatch.TaskDispatcher;
import app.ui.handlers.LongClickDispatcher;
import app.log.AppLog;
import app.license.ActionReceiver;
import app.logout.UserSession;
import app.toast.ToastHelper;

import com.velralor.pos.R;
import com.velralor.pos.common.CGutscheinInfo;
import com.velralor.pos.common.CRabatteInfo;
import com.velralor.pos.common.ConfigFile;
import com.velralor.pos.common.History;
import com.velralor.pos.common.HistorySubElement;
import com.velralor.pos.common.PreisRunden;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.einstellungen.KellnerEinstellungen;
import com.velralor.pos.gui.Bestellung;
import com.velralor.pos.guihelper.MultiSelectListPreference;
import com.velralor.pos.guihelper.MyActionBarCheckBox;
import com.velralor.pos.guihelper.MyFragmentActivity;
import com.velralor.pos.guihelper.ProduktListeRotationHelper;
import com.velralor.shareddb.printer.PrintData;
import com.velralor.shareddb.support.ServiceSupporter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Uses raw LoaderCallbacks, so onLoadFinished casts the delivered object to a Cursor itself.
 */
public class PaymentCancelFragment extends Fragment implements LoaderManager.LoaderCallbacks {

	/**
	 * Group row columns bound to the first three view ids below; the fourth group view id is the
	 * group checkbox and has no column.
	 */
	public static final String[] GROUP_COLUMNS = { "anzahl", "p_name", "p_preis" };
	public static final int[] GROUP_VIEW_IDS = { R.id.Bezahl_SpalteAnzahl, R.id.Bezahl_SpalteProdukt, R.id.Bezahl_SpaltePreis, R.id.Bezahl_Checkbox };
	/**
	 * Type 1 marks the price column (p_preis at index 2 here), matching the child arrays built in
	 * onCreateView, where the price at index 1 has type 1.
	 */
	public static final int[] GROUP_ELEMENT_TYPES = { 0, 0, 1, 0 };
	public static final int[] GROUP_HEADER_IDS = { R.id.Bezahl_ChildSpalteProdukteOptionen, R.id.Bezahl_ChildSpaltePreisOptionen, R.id.Bezahl_ChildSpalteInkLay };

	public Button tempPayButton;
	public Button cancelButton;
	public Button payButton;
	public TextSwitcher sumSwitcher;
	public TextView sumView;
	/**
	 * Sum of the current selection delivered by loader 601, adjusted locally by updateCheckedItem
	 * as children are checked or unchecked.
	 */
	public float sumSelected = 0;
	/**
	 * Sum of the prices of the checked children; it is passed to the payment dialog as the price
	 * argument and reset to 0 after a payment or an undo.
	 */
	public float subtotal = 0;
	public ExpandableListView Liste;
	public ProductTreeAdapter adapter;
	public MyFragmentActivity activity;
	public Datenbankzugriff datenbank;
	public boolean gesamtchecked;
	public MyActionBarCheckBox gesamtbox;
	public ActionReceiver reorderReceiver;
	/**
	 * One flag per entry of pref_Filter_vals, filled by loadFilter and toggled by the filter
	 * dialog before saveFilter persists it.
	 */
	public boolean[] dauswahl;
	public MenuItem menuitemexpand;
	/**
	 * Ids of the checked children as Long values, built by updateCheckedItem; payOrCancel compares
	 * it with the ids it finds checked in the adapter.
	 */
	public HashSet itemlist;
	public boolean druckerauswahlverfuegbar;
	public boolean rabattverfuegbar;
	public boolean dreceiptverfuegbar;
	public boolean bezahlartverfuegbar = true;
	public boolean stornogrundverfuegbar;
	public boolean expandall = true;
	public CRabatteInfo rabattinfo;
	public Bundle ziel;
	/**
	 * Read from the "bezah_stornier_mode" extra; the values 1, 2 and 3 select the column layouts,
	 * visible buttons and dialog options throughout this class.
	 */
	public int ansichtart;
	/**
	 * While true, onSaveInstanceState serializes the history and selection; it is set false once
	 * the history is submitted or discarded, so nothing stale is restored.
	 */
	public boolean keephistory = true;
	/**
	 * Collects one entry per payOrCancel call until submitHistory commits it or resetChecked
	 * undoes it.
	 */
	public History hist;
	/**
	 * Built only by the print menu item; when it is set, submitHistory prints it and returns
	 * without touching hist.
	 */
	public History histPrint;
	public int mGroupLayoutID = 0;
	public int listView;
	public PaymentCancelFragment self;
	public boolean onlyMine;

	/**
	 * Read from the "bezahl_type" extra; 1 makes submitHistory close a new transaction, other
	 * values update an existing one, and 2 also enables the reorder menu item and a group bind
	 * listener.
	 */
	public int bezahlenzustand;
	public MenuItem stornieren;
	/**
	 * Passed to every database call that touches the temporary item tables.
	 */
	public String tmpSuffix;
	public String tablecolormsg;
	public boolean tempPayment = false;
	public Bundle tmpBundle = null;
	public CharSequence sumtitle;
	/**
	 * Count of checked children whose column 11 is above 0; in mode 1 the payment dialog allows a
	 * discount only while it is 0.
	 */
	public int rabattanzahl = 0;
	public long externAusgabe = 0;
	public View _tablecolors = null;
	public int sortieren = 0;
	public String[] columnNames = null;
	public int[] childListRowContainerIDs = null;
	public int[] childListRowElementTypes = null;
	public int childListRowLayoutID;
	public int[][] childListRowIcons = null;
	public boolean disableReorder;
	public ProduktListeRotationHelper mSensorHelper;

	/**
	 * Receives a message carrying "forceDlg": false after an ordinary payment, true when the list
	 * has become empty while history is pending.
	 */
	public final HistoryMessageHandler messageHandler = new HistoryMessageHandler(this);

	/**
	 * Registered as the listener of the payment and print dialogs, so their results come back to
	 * this fragment.
	 */
	public final TaskDispatcher mZahlen = new TaskDispatcher(this, 25);

	public final GroupCheckAllListener mZurueckHoler = new GroupCheckAllListener(this);

	/**
	 * Applies one payment or cancellation to every checked child, then records it as a single
	 * history entry. In the plausibility case the printed sum is checked against the adapter
	 * first, and the call can end early without any database change.
	 */
	public static void payOrCancel(PaymentCancelFragment fragment, int type, int printMode, Long bezahlart,
			Long rabattId, Long grundId, float summePreis, Long rechnungsId, CGutscheinInfo gutschein,
			long bezahlart2, float preisFaktor, ArrayList zusatzListe, String bemerkung, float tip,
			float changeMoney, boolean kassiert) {
		ArrayList<HistorySubElement> historyitemlist = new ArrayList<HistorySubElement>();
		float expectedSum;
		// The check runs only for type 1 outside mode 3 with no second payment type and no
		// voucher; every other call records summePreis unchanged.
		if (type == 1 && fragment.ansichtart != 3 && bezahlart2 == 0L && gutschein == null) {
			// Plausibilitaetspruefung: Summe und Auswahl gegen den Adapter abgleichen
			HashSet checkedIds = new HashSet();
			float expectedSumRaw = 0;
			for (int g = 0; g < fragment.adapter.getGroupCount(); g++) {
				int childs = fragment.adapter.getChildrenCount(g);
				for (int c = 0; c < childs; c++) {
					if (fragment.adapter.getChildCheckStatus(g, c) != 0) {
						Cursor child = fragment.adapter.getChild(g, c);
						if (child != null) {
							checkedIds.add(child.getLong(0));
							// Column 2 of the child cursor holds the item price, the same column
							// the write loop below scales by faktor.
							expectedSumRaw = child.getFloat(2) + expectedSumRaw;
						}
					}
				}
			}
			// Example: checked prices 4.50 and 3.00 give 7.50; a discount value of 10 gives a
			// factor of 0.9 and an expected sum of 6.75, so a summePreis of 6.75 passes the 0.01
			// tolerance.
			float rabattFactor = (100.0F - fragment.datenbank.getRabattValue(rabattId)) / 100.0F;
			expectedSum = expectedSumRaw * rabattFactor;
			boolean sumMatches = Math.abs(summePreis - expectedSum) < 0.01F;
			// Both sets hold Long ids from Cursor.getLong, so equals compares ids by value; a null
			// itemlist never matches.
			boolean setsMatch = fragment.itemlist != null && fragment.itemlist.equals(checkedIds);
			boolean ok = sumMatches && setsMatch;
			AppLog.info("BezahlenStornierenFrag", "PAY_SUMMARY ok=" + ok + " summePreis=" + summePreis
					+ " expectedSum=" + expectedSum + " rabatt=" + rabattFactor + " mItemList="
					+ (fragment.itemlist != null ? fragment.itemlist.size() : -1) + " checked=" + checkedIds.size());
			if (!sumMatches) {
				AppLog.warn("BezahlenStornierenFrag", "PAY_ANOMALY summePreis=" + summePreis + " expectedSumRaw="
						+ expectedSumRaw + " expectedSumDiscounted=" + expectedSum + " rabattFactor=" + rabattFactor
						+ " mItemList=" + fragment.itemlist + " checkedIds=" + checkedIds + " setsMatch=" + setsMatch
						+ " sumMatches=" + sumMatches + " tip=" + tip + " printMode=" + printMode + " bezahlart="
						+ bezahlart + " bezahlart2=" + bezahlart2);
				// Differing selections stop the payment here, before the transaction begins, so no
				// item is marked and no history is written.
				if (!setsMatch) {
					AppLog.warn("BezahlenStornierenFrag", "PAY_ANOMALY: BLOCK payment (mItemList vs adapter mismatch)");
					try {
						ToastHelper.makeText(fragment.getActivity(), fragment.getResources().getString(2131953369),
								Toast.LENGTH_LONG).show();
						return;
					} catch (Exception e) {
						AppLog.error("BezahlenStornierenFrag", e);
						return;
					}
				}
				// When the sets match, expectedSum keeps the computed value, so the history below
				// records the adapter-based sum instead of summePreis.
				AppLog.warn("BezahlenStornierenFrag", "PAY_ANOMALY: CLAMP summePreis " + summePreis + " -> " + expectedSum);
			} else {
				expectedSum = summePreis;
			}
		} else {
			expectedSum = summePreis;
		}
		fragment.datenbank.beginTransaction();
		// With a second payment type the discount is folded into each item's stored price.
		// Example: discount 20 and preisFaktor 0.5 give 0.8 * 0.5 = 0.4, so a 10.00 item is stored
		// at 4.00; otherwise only preisFaktor scales it.
		float faktor = bezahlart2 > 0L
				? (100.0F - fragment.datenbank.getRabattValue(rabattId.longValue())) / 100.0F * preisFaktor
				: preisFaktor;
		boolean changed = false;
		// Walks the same checked children that the check above counted, inside one database
		// transaction.
		for (int g = 0; g < fragment.adapter.getGroupCount(); g++) {
			int childs = fragment.adapter.getChildrenCount(g);
			for (int c = 0; c < childs; c++) {
				if (fragment.adapter.getChildCheckStatus(g, c) != 0) {
					Cursor child = fragment.adapter.getChild(g, c);
					long cid = child.getLong(0);
					long rabatid = child.getLong(11);
					// In mode 1 an item that carries its own discount id in column 11 keeps it;
					// all other items get the discount chosen in the dialog.
					Long rabatt = rabatid > 0L && fragment.ansichtart == 1 ? Long.valueOf(child.getLong(11)) : rabattId;
					fragment.datenbank.ProduktBezahltStorniert(cid, type, bezahlart, rabatt, grundId, null, bezahlart2,
							child.getFloat(2) * faktor, fragment.tmpSuffix);
					// The history element stores the item's own discount id from column 11, which
					// resetChecked later passes back when it undoes the item.
					historyitemlist.add(new HistorySubElement(cid, 0, rabatid));
					// Clearing the child and group checks here keeps a later call from processing
					// the same item twice.
					fragment.adapter.putChildCheckStatus(g, c, 0);
					fragment.adapter.putGroupCheckStatus(g, 0);
					changed = true;
				}
			}
		}
		fragment.datenbank.endTransaction();
		// Only when at least one item was written does it notify the local content observers, add
		// the history entry and reset the selection state and buttons.
		if (changed) {
			fragment.datenbank.notifyChangeLokal();
			fragment.hist.NewHistory(historyitemlist, printMode, expectedSum,
					rechnungsId != null ? rechnungsId.longValue() : 0L, gutschein, zusatzListe, bemerkung, tip,
					changeMoney, kassiert);
			fragment.gesamtbox.setChecked(false);
			fragment.rabattanzahl = 0;
			fragment.subtotal = 0;
			fragment.updateButtonsEnabled();
		}
		// A temporary payment does not post to the handler; every other call sends "forceDlg"
		// false.
		if (!fragment.tempPayment) {
			Message message = new Message();
			Bundle args = new Bundle();
			args.putBoolean("forceDlg", false);
			message.setData(args);
			fragment.messageHandler.sendMessage(message);
		}
	}

	/**
	 * Removes a fragment shown under the given tag; commitAllowingStateLoss lets this run even
	 * after the activity has saved its state, and failures are only logged.
	 */
	public static void removeFragmentByTag(PaymentCancelFragment fragment, String tag) {
		try {
			FragmentManager fragmentManager = fragment.getFragmentManager();
			Fragment prev = fragmentManager.findFragmentByTag(tag);
			if (prev != null) {
				FragmentTransaction ft = fragmentManager.beginTransaction();
				ft.remove(prev);
				ft.commitAllowingStateLoss();
			}
		} catch (Exception e) {
			AppLog.error("BezahlenStornierenFrag", e);
		}
	}

	/**
	 * Opens the payment dialog for the current selection, or shows a toast when the activity's
	 * database lock is set. Nothing opens when neither a group nor a child is checked.
	 */
	public static void showPaymentDialog(PaymentCancelFragment fragment, boolean quickPay) {
		boolean lockDB = ((MyFragmentActivity) fragment.getActivity()).mLockDB;
		if (!lockDB) {
			if (fragment.adapter.getGroupsCheckedSummary() || fragment.adapter.getChildsCheckedSummary()) {
				Bundle args = new Bundle();
				// The dialog receives the checked ids, the subtotal and the temp-table suffix
				// through its arguments.
				args.putSerializable("input_orderitems_arg", fragment.itemlist);
				args.putFloat("input_price_arg", fragment.subtotal);
				args.putString("input_tmp_suffix_arg", fragment.tmpSuffix);
				PaymentDialog dialog = PaymentDialog.newInstance(fragment.activity, fragment.dreceiptverfuegbar,
						fragment.bezahlartverfuegbar, fragment.rabattverfuegbar, false, false);
				// These listeners are static fields of PaymentDialog, so they are set before
				// showing and point to this fragment's dispatcher and callback.
				PaymentDialog.paymentListener = fragment.mZahlen;
				PaymentDialog.valueCallback = fragment.mZurueckHoler;
				int mode = fragment.ansichtart;
				if (mode == 3) {
					dialog.infoVisible = false;
				}
				// In mode 1 a discount is offered only to users with the discount permission and
				// only while no checked item carries its own discount.
				if (mode == 1) {
					UserSession acc = UserSession.getInstance(fragment.getActivity().getApplicationContext());
					if (UserSession.hasPermission(acc.userId, "u_per_rabatte")) {
						PaymentDialog.rabattEnabled = fragment.rabattanzahl == 0;
					} else {
						PaymentDialog.rabattEnabled = false;
					}
				} else if (mode == 3) {
					dialog.skipPrintCheck = true;
				}
				// Set from a long press on the pay button, routed here through
				// LongClickDispatcher.
				dialog.quickPaymentPending = quickPay;
				fragment.showDialog(dialog, "BezahlenDialog", args);
			}
		} else {
			ToastHelper.makeText(fragment.activity, fragment.getResources().getString(2131953219),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public final void onActivityResult(int request, int result, Intent data) {
		super.onActivityResult(request, result, data);

		AppLog.info("BezahlenStornierenFrag", "onActivityResult, requestCode: " + request
				+ ", requestCode: " + request);

		// The result is tested as a bit set before the request switch; RESULT_OK is -1 with all
		// bits set, so an OK result also reloads and saves the sort order and the filter.
		if ((result & 8) != 0) {
			// saveSortOrder restarts loader 600, so the list is reloaded with the stored order.
			int tmpSort = loadSortOrder();
			saveSortOrder(tmpSort);
		}
		if ((result & 0x800) != 0) {
			saveFilter(loadFilter());
		}

		// Request 2 is the Bestellung activity started from the add-order menu item.
		switch (request) {
			case 2:
				// A canceled result (0) still refreshes, passing true so the select-all state is
				// kept.
				if (result == 0) {
					refreshFromReorder(true);
				} else if (result == -1) {
					// On OK, a set flag is cleared and the refresh runs here; when the flag is not
					// set, the refresh is left to the broadcast receiver registered in onCreate.
					if ( Datenbankzugriff.mReOrderFlag.get() ) {
						Datenbankzugriff.mReOrderFlag.set(false);
						refreshFromReorder(false);
						AppLog.info("BezahlenStornierenFrag", "Reorder direct call");
					} else
						AppLog.info("BezahlenStornierenFrag", "Reorder over Broadcast");
				}
				break;
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLog.info("BezahlenStornierenFrag", "onCreate");
		// The host activity must be a MyFragmentActivity; onCreateView and the loader calls use it
		// through this field.
		activity = (MyFragmentActivity) getActivity();
		self = this;

		Intent i = activity.getIntent();
		Bundle extras = i.getExtras();
		// Without extras the activity is finished, but the receiver below is still registered, so
		// onDestroy still finds it to unregister.
		if (extras != null) {
			bezahlenzustand = extras.getInt("bezahl_type");
			ziel = extras.getBundle("ziel");
			ansichtart = extras.getInt("bezah_stornier_mode");
			onlyMine = extras.getBoolean("bezah_stornier_meine");
			tmpSuffix = extras.getString("tmp_suffix");
			disableReorder = extras.getBoolean("disable_reorder");
		} else {
			activity.finish();
		}

		/* OptionsMenu */
		setHasOptionsMenu(true);

		/* BroadcastReceiver */
		reorderReceiver = new ActionReceiver(this, 5);
		// Listens for "reorder_update_action"; from API 33 the receiver is registered as not
		// exported, so only broadcasts from this app reach it.
		IntentFilter mReOrderActionFilter = new IntentFilter("reorder_update_action");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) // Build code TIRAMISU
			getActivity().registerReceiver(reorderReceiver, mReOrderActionFilter, android.content.Context.RECEIVER_NOT_EXPORTED);
		else
			getActivity().registerReceiver(reorderReceiver, mReOrderActionFilter);
	}

	@Override
	public final Loader onCreateLoader(int id, Bundle args) {
		ProductCursorLoader loader = null;

		try {
			AppLog.info("BezahlenStornierenFrag", "onCreateLoader: " + id);

			switch (id) {
				case 600:
					loader = new ProductCursorLoader(this, activity, Datenbankzugriff.CONTENT_URI_LOKAL,
							0);
					break;
				case 601:
					// Summenauswertung momentaner Auswahl
					loader = new ProductCursorLoader(this, activity, Datenbankzugriff.CONTENT_URI_LOKAL,
							1);
					break;
			}
		}
		catch (Exception e)
		{
			AppLog.error("BezahlenStornierenFrag", e);
		}

		return loader;
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(R.menu.bezahlauswahlmenue, menu);
		// On a MenuBuilder, icons are also shown for items in the overflow menu.
		if (menu instanceof MenuBuilder) {
			MenuBuilder m = (MenuBuilder) menu;
			m.setOptionalIconsVisible(true);
		}
		AppLog.info("BezahlenStornierenFrag", "onCreateOptionsMenu");

		// These menu items are looked up by raw resource ids; the same ids are matched in
		// onOptionsItemSelected.
		MenuItem dreceipt = menu.findItem(2131363163);
		MenuItem reorder = menu.findItem(2131363164);
		MenuItem gesamtauswahl = menu.findItem(R.id.opt_BezahlenUndo);
		stornieren = menu.findItem(2131363165);
		menuitemexpand = menu.findItem(2131363161);
		MenuItem menuitemfilter = menu.findItem(2131363162);
		MenuItem menuitemedit = menu.findItem(R.id.opt_BezahlenAddOrder);

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity
				.getApplicationContext());
		// The stored expand state falls back to a boolean resource and, if that read fails, to
		// expanding everything.
		try {
			expandall = sp.getBoolean("expandBezahlen", getResources()
					.getBoolean(R.bool.pref_BezahlenStornierenExpandCollapse_default));
		} catch (Exception e) {
			expandall = true;
		}
		updateExpandState();

		// Gesamtcheck
		gesamtbox = (MyActionBarCheckBox) MenuItemCompat.getActionProvider(gesamtauswahl);
		gesamtbox.setChecked(gesamtchecked);
		gesamtbox.setOnMyCheckBoxClickListener(new MyCheckBoxListener(this));

		// The reorder entry is offered only in state 2.
		if (bezahlenzustand != 2) {
			reorder.setEnabled(false);
			reorder.setVisible(false);
		}

		updateButtonsEnabled();

		// Runs after onCreateView, so the three buttons exist; it decides visibility, and
		// updateTransactionButtons then applies permissions.
		switch(ansichtart) {
			case 1:
				payButton.setVisibility(View.VISIBLE);
				// In mode 1 with state 1 there is nothing to cancel yet, so the cancel button and
				// the receipt and add-order items are hidden.
				if (bezahlenzustand == 1) {
					cancelButton.setVisibility(View.GONE);
					int count = UserSession.getInstance(getActivity().getApplicationContext())
							.getDeviceType();
					// The temp-pay button stays hidden on devices of a type above 0, or when
					// temporary payment is switched off.
					if (count > 0) {
						tempPayButton.setVisibility(View.GONE);
					} else {
						if (!tempPayment) {
							tempPayButton.setVisibility(View.GONE);
						}
					}
					dreceipt.setEnabled(false);
					dreceipt.setVisible(false);
					menuitemedit.setEnabled(false);
					menuitemedit.setVisible(false);
				} else {
					cancelButton.setVisibility(View.VISIBLE);
					dreceipt.setEnabled(true);
					dreceipt.setVisible(true);
					// In other states, adding items is offered unless the state is 3 or the intent
					// disabled reordering.
					if (bezahlenzustand == 3) {
						menuitemedit.setEnabled(false);
						menuitemedit.setVisible(false);
					}
					else if (disableReorder) {
						menuitemedit.setEnabled(false);
						menuitemedit.setVisible(false);
					}
					else {
						menuitemedit.setEnabled(true);
						menuitemedit.setVisible(true);
					}
				}
				break;
			// Mode 2 only shows items: every pay, cancel and select action is hidden and only the
			// filter is offered.
			case 2:
				tempPayButton.setVisibility(View.GONE);
				tempPayButton.setEnabled(false);
				payButton.setVisibility(View.GONE);
				cancelButton.setVisibility(View.GONE);
				stornieren.setVisible(false);
				stornieren.setEnabled(false);
				gesamtauswahl.setEnabled(false);
				gesamtauswahl.setVisible(false);
				menuitemfilter.setVisible(true);
				menuitemfilter.setEnabled(true);
				dreceipt.setEnabled(false);
				dreceipt.setVisible(false);
				menuitemedit.setEnabled(false);
				menuitemedit.setVisible(false);
				break;
			// Mode 3 reuses the pay button for printing, with its own label, and always enables
			// it.
			case 3:
				cancelButton.setVisibility(View.GONE);
				payButton.setEnabled(true);
				payButton.setVisibility(View.VISIBLE);
				payButton.setText(R.string.men_BezahlenDrucken);
				dreceipt.setEnabled(true);
				dreceipt.setVisible(true);
				menuitemedit.setEnabled(false);
				menuitemedit.setVisible(false);
				break;
		}

		updateTransactionButtons();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		AppLog.info("BezahlenStornierenFrag", "onCreateView");
		View v = inflater.inflate(R.layout.bezahlauswahl_fragment, container, false);

		// A fresh empty set each time the view is created; it is replaced below when the saved
		// state holds one.
		itemlist = new HashSet();

		View sumTable = v.findViewById(R.id.pay_action_panel_lay);

		tempPayButton = (Button) v.findViewById(R.id.bt_BezahlungAbschicken);
		cancelButton = (Button) v.findViewById(R.id.bt_BezahlungStorno);
		payButton = (Button) v.findViewById(R.id.bt_BezahlungBezahlen);

		// Each button shares one listener class, told apart by index: 0 temporary pay, 1 cancel, 2
		// pay.
		tempPayButton.setOnClickListener(new ProduktAddierenFragment_ClickListener(this, 0));
		cancelButton.setOnClickListener(new ProduktAddierenFragment_ClickListener(this, 1));
		payButton.setOnClickListener(new ProduktAddierenFragment_ClickListener(this, 2));

		ConfigFile config = ConfigFile.getInstance(activity.getApplicationContext());
		// A long press on pay opens quick payment unless the config key turns it off.
		boolean quickPayment = !config.getBooleanValue("disableQuickPayment");
		if (quickPayment) {
			LongClickDispatcher listener = new LongClickDispatcher(this, 2);
			payButton.setOnLongClickListener(listener);
		}

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
		tempPayment = sp.getBoolean("pref_pay_temporary", false);
		if (!tempPayment) {
			tempPayButton.setVisibility(View.GONE);
		}

		datenbank = Datenbankzugriff.getInstance(activity.getApplicationContext());

		Liste = v.findViewById(R.id.BezahlList);
		sumtitle = getResources().getText(R.string.txt_Bezahl_Bestellung);
		sumView = (TextView) v.findViewById(R.id.Bezahl_ProduktAuswahlSumme);

		sumSwitcher = (TextSwitcher) v.findViewById(R.id.Bezahl_ProduktAuswahlZwischenSumme);
		TextViewFactory sumSwitch = new TextViewFactory(this, 1);
		sumSwitcher.setFactory(sumSwitch);

		sortieren = loadSortOrder();

		switch (ansichtart) {
			case 1:
			case 3:
				sumTable.setVisibility(View.VISIBLE);
				mGroupLayoutID = 2;
				listView = 2131558473;
				// With discounts configured, the child rows get a fourth column showing ba_rabatte
				// and use the one-column layout.
				int mode = (Datenbankzugriff.rabattCount > 0 ? 1 : 0);
				switch (mode) {
					case 0:
						columnNames = new String[] { "p_name", "p_preis", "bp_bezahlt" };
						childListRowLayoutID = R.layout.bezahlauswahl_items_childs;
						childListRowContainerIDs = new int[] { R.id.Bezahl_ChildSpalteProdukte, R.id.Bezahl_ChildSpaltePreis,
								R.id.Bezahl_ChildCheckbox };
						childListRowElementTypes = new int[] { 0, 1, 0 };
						break;

					case 1:
						columnNames = new String[] { "p_name", "p_preis", "bp_bezahlt",
								"ba_rabatte" };
						childListRowLayoutID = R.layout.bezahlauswahl_items_childs_1column;
						childListRowContainerIDs = new int[] { R.id.Bezahl_ChildSpalteProdukte, R.id.Bezahl_ChildSpaltePreis,
								R.id.Bezahl_ChildCheckbox, R.id.Bezahl_text1 };
						childListRowElementTypes = new int[] { 0, 1, 0, 0 };
						break;

				}
				;
				// Only mode 1 uses group layout 0 and the rotation helper; mode 3 keeps group
				// layout 2 set above.
				if (ansichtart == 1) {
					mGroupLayoutID = 0;
					mSensorHelper = new ProduktListeRotationHelper(activity, new RotationDataProvider(this));
				}
				break;
			case 2:
				sumTable.setVisibility(View.GONE);
				dauswahl = loadFilter();
				v.findViewById(R.id.Bezahl_ProduktAuswahlZwischenSumme).setVisibility(View.INVISIBLE);
				mGroupLayoutID = 2;
				listView = R.layout.bezahlauswahl_items_ansicht;
				// len is between 0 and 3 here and selects a row layout with one more container per
				// step.
				int len = (Datenbankzugriff.bezahlartCount > 0 ? 1 : 0)
						+ (Datenbankzugriff.rabattCount > 0 ? 1 : 0)
						+ (Datenbankzugriff.stronoGrundCount > 0 ? 1 : 0);
				// Example: bezahlartCount 2, rabattCount 0 and stronoGrundCount 1 give len 2, so
				// the two-column layout with six containers is used.
				switch (len) {
					case 0:
						childListRowLayoutID = R.layout.bezahlauswahl_items_childs_ansicht;
						childListRowContainerIDs = new int[] { R.id.Bezahl_ChildSpalteProdukte, R.id.Bezahl_ChildSpaltePreis,
								R.id.Bezahl_iconBezahlt, R.id.Bezahl_iconBearbeitet };
						childListRowElementTypes = new int[] { 0, 1, 0, 0 };
						break;
					case 1:
						childListRowLayoutID = R.layout.bezahlauswahl_items_childs_ansicht_1column;
						childListRowContainerIDs = new int[] { R.id.Bezahl_ChildSpalteProdukte, R.id.Bezahl_ChildSpaltePreis,
								R.id.Bezahl_iconBezahlt, R.id.Bezahl_iconBearbeitet, R.id.Bezahl_text1 };
						childListRowElementTypes = new int[] { 0, 1, 0, 0, 0 };
						break;
					case 2:
						childListRowLayoutID = R.layout.bezahlauswahl_items_childs_ansicht_2column;
						childListRowContainerIDs = new int[] { R.id.Bezahl_ChildSpalteProdukte, R.id.Bezahl_ChildSpaltePreis,
								R.id.Bezahl_iconBezahlt, R.id.Bezahl_iconBearbeitet, R.id.Bezahl_text1, R.id.Bezahl_text2 };
						childListRowElementTypes = new int[] { 0, 1, 0, 0, 0, 0 };
						break;
					case 3:
						childListRowLayoutID = R.layout.bezahlauswahl_items_childs_ansicht_3column;
						childListRowContainerIDs = new int[] { R.id.Bezahl_ChildSpalteProdukte, R.id.Bezahl_ChildSpaltePreis,
								R.id.Bezahl_iconBezahlt, R.id.Bezahl_iconBearbeitet, R.id.Bezahl_text1, R.id.Bezahl_text2,
								R.id.Bezahl_text3 };
						childListRowElementTypes = new int[] { 0, 1, 0, 0, 0, 0, 0 };
						break;
				}
				;
				// The extra columns are appended as discount, payment type, cancel reason, so they
				// fill text1 to text3 in that order; their count always equals len, keeping names
				// and containers the same length.
				ArrayList<String> columnNameArray = new ArrayList<String>(Arrays.asList("p_name",
						"p_preis", "bp_bezahlt",
						"bp_bearbeitet"));
				if (Datenbankzugriff.rabattCount > 0)
					columnNameArray.add("ba_rabatte");
				if (Datenbankzugriff.bezahlartCount > 0)
					columnNameArray.add("ba_bezahlart");
				if (Datenbankzugriff.stronoGrundCount > 0)
					columnNameArray.add("ba_stornogrund");
				columnNames = columnNameArray.toArray(new String[0]);
				// childListRowIcons holds two icon rows for the two icon containers, and the
				// second row depends on whether ausgabestellenNurPrinter is 1 or -1.
				if (Datenbankzugriff.ausgabestellenNurPrinter == 1 ||
						Datenbankzugriff.ausgabestellenNurPrinter == -1) {
					childListRowIcons = new int[][] { { R.drawable.coin_unpaid_icon_klein, R.drawable.coin_icon_checked_klein,
							R.drawable.coin_delete_icon_klein }, {
									2131230984, 2131230984, -1 } };
				} else {
					childListRowIcons = new int[][] {
							{ R.drawable.coin_unpaid_icon_klein, R.drawable.coin_icon_checked_klein, R.drawable.coin_delete_icon_klein }, {
									R.drawable.cheff_void, 2131231365, -1 } };
				}
				break;
		}
		;
		adapter = new ProductTreeAdapter(this, activity, listView, GROUP_COLUMNS, GROUP_VIEW_IDS, GROUP_ELEMENT_TYPES,
				childListRowLayoutID, columnNames, childListRowContainerIDs, childListRowElementTypes,
				childListRowIcons, GROUP_HEADER_IDS);
		// In state 2 a ChildCheckListener is also attached as the group bind listener.
		if (bezahlenzustand == 2) {
			adapter
					.setonGroupBindListener(new ChildCheckListener(this));
		}

		if (savedInstanceState != null) {

			// A missing or unreadable HISTORY entry yields an empty history instead of failing the
			// view.
			if (savedInstanceState.containsKey("HISTORY")) {
				byte[] mPhoto = savedInstanceState.getByteArray("HISTORY");
				try {
					ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(mPhoto));
					hist = (History) ois.readObject();
				} catch (Exception e) {
					hist = new History();
				}
			} else {
				hist = new History();
			}

			// Check states are restored only when all three keys exist, as saveStateToBundle
			// writes them together.
			if (savedInstanceState.containsKey("CHILD_CHECKBOX_STATUS")
					&& savedInstanceState.containsKey("GROUP_CHECKBOX_STATUS") &&
					savedInstanceState.containsKey("GESAMT_CHECKBOX_STATUS")) {
				restoreCheckboxState(savedInstanceState);
			}
			if (savedInstanceState.containsKey("ZWISCHENSUMME")) {
				subtotal = savedInstanceState.getFloat("ZWISCHENSUMME", 0);
			}
			if (savedInstanceState.containsKey("ORDER_ITEMS")) {
				try {
					byte[] mPhoto = savedInstanceState.getByteArray("ORDER_ITEMS");
					ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(mPhoto));
					// If this fails, the empty set created above stays in use.
					itemlist = (HashSet) ois.readObject();
				} catch (Exception e) {
				}
			}
			if (savedInstanceState.containsKey("CHILD_CHECKBOX_WITH_RABATT_STATUS")) {
				rabattanzahl = savedInstanceState.getInt("CHILD_CHECKBOX_WITH_RABATT_STATUS");
			}
			if (savedInstanceState.containsKey("EXT_PRINTER_ID")) {
				externAusgabe = savedInstanceState.getLong("EXT_PRINTER_ID");
			}
		} else {
			hist = new History();
		}

		Liste.setAdapter(adapter);
		adapter.setonGroupCheckBoxClickListener(new GroupCheckAllListener(this));
		adapter.setonChildCheckBoxClickListener(new ChildCheckListener(this));
		Liste.setOnGroupClickListener(new GroupClickListener(this));
		Liste.setOnChildClickListener(new ChildClickListener(this, 2));

		// ziel comes from the intent extras read in onCreate.
		String zielname = ziel.getString("ziel_name");

		if (zielname != null) {
			int subziel = ziel.getInt("sub_ziel_id", -1);
			TextView title = (TextView) activity.findViewById(R.id.ProduktTischNummer);
			// A sub target is shown as a letter: with zielname "12", sub id 0 gives "12/a" and 1
			// gives "12/b"; a negative id adds nothing.
			title.setText((new StringBuilder()).append(zielname).append(
					(subziel >= 0) ? "/" + String.valueOf(Character.toChars(subziel + 'a')) : "").toString());
		}

		LoaderManager lm = activity.getSupportLoaderManager();
		// initLoader reuses existing loaders when the view is recreated, so their data is
		// delivered again without a new query.
		lm.initLoader(600, null, self);
		lm.initLoader(601, null, self);

		updateButtonsEnabled();
		// Printer selection needs more than one printer and is never offered in mode 3; mode 2
		// leaves the other flags at their defaults.
		druckerauswahlverfuegbar = (ansichtart == 3 ? false : Datenbankzugriff.printerCount > 1);
		if (ansichtart != 2) {
			dreceiptverfuegbar = (Datenbankzugriff.printerCount > 0);
			bezahlartverfuegbar = (Datenbankzugriff.bezahlartCount > 1);
			rabattverfuegbar = (Datenbankzugriff.rabattCount > 0);
			stornogrundverfuegbar = (Datenbankzugriff.stronoGrundCount > 1);

			if (ansichtart == 3) {
				bezahlartverfuegbar = false;
				dreceiptverfuegbar = false;
			}
		}

		return v;
	}

	@Override
	public final void onDestroy() {
		AppLog.info("BezahlenStornierenFrag", "onDestroy");

		if (reorderReceiver != null) {
			// Pairs with the registration in onCreate; clearing the field keeps it from being
			// unregistered twice.
			activity.unregisterReceiver(reorderReceiver);
			reorderReceiver = null;
			AppLog.info("BezahlenStornierenFrag", "Reorder unregisterReceiver");
		}

		super.onDestroy();
	}

	@Override
	public final void onDestroyView() {
		try {
			// The expand state is stored here and read back in onCreateOptionsMenu.
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity
					.getApplicationContext());
			SharedPreferences.Editor ed = sp.edit();
			ed.putBoolean("expandBezahlen", expandall);
			ed.commit();
		} catch (Exception e) {
			expandall = true;
		}

		try {
			// Listeners and the adapter are detached and view fields cleared, so the destroyed
			// view keeps no reference to this fragment; any exception is ignored.
			if (adapter != null) {
				adapter.setonGroupBindListener(null);
				adapter.setonGroupCheckBoxClickListener(null);
				adapter.setonChildCheckBoxClickListener(null);
				adapter.setonFirstChildBindListener(null);
			}
			if (Liste != null) {
				Liste.setAdapter((ExpandableListAdapter) null);
				Liste.setOnGroupClickListener(null);
				Liste.setOnChildClickListener(null);
				Liste = null;
			}

			// genutzte Objekte entfernen
			sumtitle = null;
			sumView = null;
			sumSwitcher = null;
			columnNames = null;
			childListRowContainerIDs = null;
			childListRowElementTypes = null;
			_tablecolors = null;
		} catch (Exception e) {
		}
		super.onDestroyView();
	}

	@Override
	public final void onLoadFinished(Loader loader, Object data) {
		Cursor cur = (Cursor) data;
		synchronized (this) {
			try {
				int id = loader.getId();

				AppLog.info("BezahlenStornierenFrag", "onLoadFinished: " + id);

				switch (id) {
					case 600:
						adapter.changeCursor(cur);
						// New groups arrive collapsed, so the stored expand state is applied again
						// after each cursor change.
						updateExpandState();

						// An empty list with pending history sends "forceDlg" true to the handler.
						if (adapter.getGroupCount() == 0 && hist != null ) {
							if ( hist.HistorySize() != 0 ) {
								Message message = new Message();
								Bundle args = new Bundle();
								args.putBoolean("forceDlg", true);
								message.setData(args);
								messageHandler.sendMessage(message);
							}
						}
						break;
					case 601:
						// The first row's column 0 is the sum of the current selection; it arrives
						// before or after the view is torn down, hence the null check.
						if (cur.moveToFirst()) {
							sumSelected = cur.getFloat(0);

							if (sumView != null)
								sumView.setText(PreisRunden.PRunden(sumSelected));
							if (sumView != null)
								sumSwitcher.setText(PreisRunden.PRunden(subtotal));
						}
						break;
				}
			} catch (Exception e) {
				AppLog.error("BezahlenStornierenFrag", e);
			}
		}
	}

	@Override
	public final synchronized void onLoaderReset(Loader loader) {
		try {
			int id = loader.getId();

			AppLog.info("BezahlenStornierenFrag", "onLoaderReset: " + id);

			switch (id) {
				case 600:
					adapter.changeCursor(null);
					break;
			}
		}
		catch (Exception e)
		{
			AppLog.error("BezahlenStornierenFrag", e);
		}
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		String s = "onOptionsItemSelected(), Item Title: ";
		// Each selection is logged with the item title and the current user name.
		s += item.getTitle();
		s += ", User: ";
		UserSession user = UserSession.getInstance(getActivity().getApplicationContext());

		s += user.getUserName();

		AppLog.info("BezahlenStornierenFrag", s);

		switch (item.getItemId()) {
			case 2131363161:
			{
				expandall = (!expandall);
				updateExpandState();
				break;
			}
			case 2131363163: {
				ArrayList<HistorySubElement> historyitemlist = new ArrayList<HistorySubElement>();
				// Prints every item in the list, checked or not, as a history with print mode 4
				// and a zero sum; submitHistory later prints histPrint instead of saving.
				if (adapter.getGroupCount() > 0) {
					histPrint = new History();
					for (int g = 0; g < adapter.getGroupCount(); g++) {
						int childs = adapter.getChildrenCount(g);
						for (int c = 0; c < childs; c++) {
							Cursor child = adapter.getChild(g, c);
							long cid = child.getLong(0);
							long rabatid = child.getLong(11);
							historyitemlist.add(new HistorySubElement(cid, 0, rabatid));
						}
					}
					histPrint.NewHistory(historyitemlist, 4, 0.0F, 0L, null, null,
							null, 0.0F, 0.0F, false);

					PrintDialogFragment df = PrintDialogFragment.newInstance(druckerauswahlverfuegbar, false);
					// Like the payment dialog, the print dialog takes its listeners through static
					// fields.
					PrintDialogFragment.callback = mZahlen;
					PrintDialogFragment.dismissListener = mZurueckHoler;
					PrintDialogFragment.summaryMode = false;
					showDialog(df, "PrintDialog", null);
				}
				return true;
			}
			case 2131363165:
				// Storno Item was selected
				if (hist != null && hist.HistorySize() != 0) {
					resetChecked();
				}
				return true;
			case 2131363166:
				// Discards the pending history, turns off state saving and leaves with
				// RESULT_CANCELED.
				if (hist != null && hist.HistorySize() != 0) {
					ToastHelper.makeText(activity, getResources()
							.getString(R.string.txt_Toast_BezahlungStornierung_verwerfen), Toast.LENGTH_SHORT)
							.show();
				}
				if (hist != null) {
					hist.clearHistory();
					keephistory = false;
				}
				Intent ri = new Intent();
				activity.setResult(Activity.RESULT_CANCELED, ri);
				activity.finish();
				return true;
			case 2131363164:
				AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyAlertDialogTheme);
				builder.setTitle(getResources().getText(R.string.txt_pref_Sortierung));
				builder.setCancelable(true);
				// The current sort order preselects the choice; DialogClickListener index 0
				// handles the pick.
				builder.setSingleChoiceItems(2130903104, loadSortOrder(),
						new DialogClickListener(this, 0));
				builder.show();
				break;
			case android.R.id.home: {
				// With pending history the user is asked whether to send or discard it; otherwise
				// the screen closes with RESULT_CANCELED.
				if (hist != null && hist.HistorySize() != 0) {
					AlertDialog.Builder builder2 = new AlertDialog.Builder(activity, R.style.MyAlertDialogTheme);
					builder2.setTitle(R.string.txt_Bezahlung_verwerfen);
					builder2.setPositiveButton(R.string.txt_Bezahlung_antwort_abschicken, new DialogClickListener(this, 1));
					builder2.setNegativeButton(R.string.txt_Bezahlung_antwort_verwerfen, new DialogClickListener(this, 2));

					AlertDialog alert2 = builder2.create();

					alert2.show();
					return true;
				} else {
					Intent ri2 = new Intent();
					activity.setResult(Activity.RESULT_CANCELED, ri2);
					activity.finish();
				}
				break;
			}
			case 2131363160:
				// Request 1 has no case in onActivityResult, but the result bits tested there
				// still apply.
				startActivityForResult(new Intent(activity, KellnerEinstellungen.class), 1);
				return true;
			case 2131363162: {
				AlertDialog.Builder builder3 = new AlertDialog.Builder(activity, R.style.MyAlertDialogTheme);
				builder3.setTitle(getResources().getText(R.string.txt_pref_Filter));
				builder3.setCancelable(true);
				CharSequence[] entities = MultiSelectListPreference
						.fromPersistedPreferenceValue("pref_Filter");
				builder3
						.setMultiChoiceItems(R.array.pref_Filter_entries, dauswahl, new StressTestChoiceListener(
								this, 0));
				builder3.setPositiveButton(R.string.txt_pref_Filter_antwort_ok, new DialogClickListener(this, 3));
				builder3.setOnCancelListener(new CancelListener(this, 3));
				builder3.show();
				return true;
			}
			case R.id.opt_BezahlenAddOrder: {
				// The current history and checks are stored in tmpBundle and the open transaction
				// is discarded before the order screen opens; refreshFromReorder restores them
				// when it returns. If serialization fails, tmpBundle is null and the restore is
				// skipped.
				keephistory = false;
				tmpBundle = new Bundle();
				tmpBundle = saveStateToBundle(tmpBundle);
				Datenbankzugriff.TransaktionVerwerfen(false);

				Intent in = new Intent(activity, Bestellung.class);
				in.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				in.putExtra("ziel", ziel);
				in.putExtra("db_lock", ((MyFragmentActivity) getActivity()).mLockDB);
				in.putExtra("re_order", true);
				startActivityForResult(in, 2);
				return true;
			}
		}

		return super.onOptionsItemSelected(item);
	}


	// Lifecycle

	@Override
	public final void onPause() {
		AppLog.info("BezahlenStornierenFrag", "onPause()");
		super.onPause();

		// The rotation helper exists only in mode 1.
		if (ansichtart == 1) {
			if (mSensorHelper != null)
				mSensorHelper.stopSensorSampling();
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		AppLog.info("BezahlenStornierenFrag", "onResume()");
		try {
			if (mSensorHelper != null) {
				// Sensor sampling runs only while something is checked or select-all is set.
				if (!adapter.getGroupsCheckedSummary() && !adapter.getChildsCheckedSummary()
						&& !gesamtchecked)
					mSensorHelper.stopSensorSampling();
				else
					mSensorHelper.startSensorSampling();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		// When keephistory is false nothing of this fragment is saved, so a recreated view starts
		// with empty history and no checks.
		if (keephistory) {
			Bundle B = saveStateToBundle(outState);
			super.onSaveInstanceState(B);
			return;
		}

		super.onSaveInstanceState(outState);
	}

	/**
	 * Stores the indices of the true entries as strings, so {true, false, true} is saved as "0"
	 * and "2". A failure falls back to all three flags set, and both loaders restart so the list
	 * and the sum follow the filter.
	 */
	public final void saveFilter(boolean[] selected) {
		try {
			ArrayList<String> sarray = new ArrayList<String>();
			for (int i = 0; i < selected.length; i++) {
				if (selected[i]) {
					sarray.add(String.valueOf(i));
				}
			}
			dauswahl = selected;
			String text = MultiSelectListPreference.toPersistedPreferenceValue(sarray
					.toArray(new CharSequence[sarray.size()]));
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity
					.getApplicationContext());
			SharedPreferences.Editor ed = sp.edit();
			ed.putString("pref_Filter", text);
			ed.commit();
		} catch (Exception e) {
			dauswahl = new boolean[] { true, true, true };
		}
		LoaderManager lm = activity.getSupportLoaderManager();
		lm.restartLoader(600, null, self);
		lm.restartLoader(601, null, self);
	}

	/**
	 * Stores the mode as a string in pref_Sortierung; only loader 600 restarts, because the order
	 * does not change the selection sum.
	 */
	public final void saveSortOrder(int mode) {
		try {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity
					.getApplicationContext());
			SharedPreferences.Editor ed = sp.edit();
			ed.putString("pref_Sortierung", String.valueOf(mode));
			ed.commit();
			sortieren = mode;
		} catch (Exception e) {
			sortieren = 0;
		}
		LoaderManager lm = activity.getSupportLoaderManager();
		lm.restartLoader(600, null, self);
	}

	/**
	 * Returns one flag per value in pref_Filter_vals, true when the stored preference contains
	 * that value; on any error all three are true.
	 */
	public final boolean[] loadFilter() {
		try {
			CharSequence[] keyValues = activity.getResources().getTextArray(
					R.array.pref_Filter_vals);
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity
					.getApplicationContext());
			String x = sp.getString("pref_Filter", (String) activity.getText(R.string.pref_Filter_vals_default));
			CharSequence[] entities = MultiSelectListPreference.fromPersistedPreferenceValue(x);
			HashSet checked = new HashSet<CharSequence>(Arrays.asList(entities));
			boolean[] selectAllValue = new boolean[keyValues.length];

			for (int i = 0; i < keyValues.length; i++) {
				selectAllValue[i] = checked.contains(keyValues[i]);
			}
			return selectAllValue;
		} catch (Exception e) {
			return new boolean[] { true, true, true };
		}
	}

	public final int loadSortOrder() {
		try {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity
					.getApplicationContext());
			// A stored value that does not parse as a number throws and gives 0.
			String x = sp.getString("pref_Sortierung", "0");
			sortieren = Integer.valueOf(x);
		} catch (Exception e) {
			sortieren = 0;
		}
		return sortieren;
	}

	/**
	 * Writes the history, both check maps, select-all state, subtotal, checked ids, discount count
	 * and external printer id into outState and returns it. Each object goes through its own
	 * ObjectOutputStream into its own byte-array key, read back under the same keys in
	 * onCreateView and restoreCheckboxState. On any exception it returns null, with the keys
	 * already written still in the bundle.
	 */
	public final Bundle saveStateToBundle(Bundle outState) {
		Bundle B = outState;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bos);
			out.writeObject(hist);
			out.flush();
			out.close();

			// Get the bytes of the serialized object
			byte[] buf = bos.toByteArray();
			B.putByteArray("HISTORY", buf);

			bos = new ByteArrayOutputStream();
			out = new ObjectOutputStream(bos);
			out.writeObject(adapter.mCheckedChilds);
			out.flush();
			out.close();
			buf = bos.toByteArray();
			B.putByteArray("CHILD_CHECKBOX_STATUS", buf);

			bos = new ByteArrayOutputStream();
			out = new ObjectOutputStream(bos);
			out.writeObject(adapter.mCheckedGroups);
			out.flush();
			out.close();
			buf = bos.toByteArray();
			B.putByteArray("GROUP_CHECKBOX_STATUS", buf);

			// Requires the select-all box from the options menu to exist.
			B.putBoolean("GESAMT_CHECKBOX_STATUS", gesamtbox.status);

			B.putFloat("ZWISCHENSUMME", subtotal);

			bos = new ByteArrayOutputStream();
			out = new ObjectOutputStream(bos);
			out.writeObject(itemlist);
			out.flush();
			out.close();

			buf = bos.toByteArray();
			B.putByteArray("ORDER_ITEMS", buf);

			B.putInt("CHILD_CHECKBOX_WITH_RABATT_STATUS", rabattanzahl);

			B.putLong("EXT_PRINTER_ID", externAusgabe);

			return B;
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Reloads the items after returning from the order screen, copying the target's items into the
	 * temp tables with this fragment's suffix and then restoring the checks saved in tmpBundle.
	 */
	public final void refreshFromReorder(boolean isReOrderService) {
		long reOrderZielId = ziel.getLong("ziel_id", -1);
		int SubZielID = ziel.getInt("sub_ziel_id", -1);
		int SubZielMax = ziel.getInt("sub_ziel_max", -1);
		AppLog.info("BezahlenStornierenFrag", "REFRESH ReOrder, meine: " + onlyMine + ", reOrderZielId: " + reOrderZielId +
				", reOrderSubZielId: " + SubZielID + ", reOrderSubZielMax: " + SubZielMax + ", type: " + bezahlenzustand );
		// The open transaction is discarded before copy_tmp rebuilds the temp tables.
		Datenbankzugriff.TransaktionVerwerfen(false);
		datenbank.copy_tmp(reOrderZielId, 0, bezahlenzustand, onlyMine,
				1, SubZielID, SubZielMax, tmpSuffix);
		adapter.notifyDataSetChanged(true);
		if ( tmpBundle != null ) {
			keephistory = true;
			restoreCheckboxState(tmpBundle);
			// On the direct result path (false) the select-all box is cleared after the restore.
			if ( ! isReOrderService ) {
				gesamtchecked = false;
				gesamtbox.setChecked(false);
			}
			tmpBundle = null;
		}
	}

	/**
	 * Replaces the adapter's child and group check maps with the deserialized ones. If the second
	 * read fails, the child map is already replaced and the select-all state is left unchanged.
	 */
	public final void restoreCheckboxState(Bundle savedInstanceState) {
		try {
			byte[] mPhoto = savedInstanceState.getByteArray("CHILD_CHECKBOX_STATUS");
			Object childs = null;
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(mPhoto));
			childs = ois.readObject();
			adapter.mCheckedChilds = (Hashtable) childs;

			mPhoto = savedInstanceState.getByteArray("GROUP_CHECKBOX_STATUS");
			childs = null;

			ois = new ObjectInputStream(new ByteArrayInputStream(mPhoto));
			childs = ois.readObject();
			adapter.mCheckedGroups = (Hashtable) childs;

			gesamtchecked = savedInstanceState.getBoolean("GESAMT_CHECKBOX_STATUS", false);
		} catch (Exception e) {
		}
	}

	public final void updateExpandState()
	{
		try {
			// The menu item is null until onCreateOptionsMenu has run, and Liste is null after
			// onDestroyView; both cases only throw into the empty catch blocks.
			if (expandall) {
				menuitemexpand.setIcon(2131231303);
				menuitemexpand.setTitle(2131952118);
			} else {
				menuitemexpand.setIcon(2131231302);
				menuitemexpand.setTitle(2131952121);
			}
		}
		catch (Exception ex) { }

		try {
			for (int i = 0; i < adapter.getGroupCount(); i++) {
				if (expandall)
					Liste.expandGroup(i);
				else
					Liste.collapseGroup(i);
			}
		}
		catch (Exception ex) { }
	}

	/**
	 * Takes the recorded sub-elements from hist and writes each back with type 0, its stored
	 * discount id and price 0 in one transaction. It then clears all check states, totals and ids;
	 * any exception skips the remaining steps.
	 */
	public final void resetChecked() {
		try {
			ArrayList <HistorySubElement> item = new ArrayList<HistorySubElement>();
			ArrayList<HistorySubElement> list = hist.consumeHistorySubElement();

			int size = list.size();
			if (size > 0) {
				datenbank.beginTransaction();
				for (int i = 0; i < size; i++) {
					datenbank.ProduktBezahltStorniert(list.get(i).id, 0,
							0L, list.get(i).metaInfo1, 0L, null, null, 0.0F, tmpSuffix);
				}
				datenbank.endTransaction();
				datenbank.notifyChangeLokal();
			}
			adapter.notifyDataSetChanged();
			for (int g = 0; g < adapter.getGroupCount(); g++) {
				adapter.putGroupCheckStatus(g, 0);
				for (int c = 0; c < adapter.getChildrenCount(g); c++) {
					adapter
							.putChildCheckStatus(g, c, 0);
				}
			}
			gesamtbox.setChecked(false);
			subtotal = 0;
			rabattanzahl = 0;
			itemlist.clear();
			updateExpandState();
			updateButtonsEnabled();
		} catch (Exception ee) {
		}
	}

	/**
	 * Runs only outside mode 2 and once both the button and the menu item exist; temporary pay and
	 * cancel are enabled only while hist holds entries.
	 */
	public final void updateButtonsEnabled() {
		if (ansichtart != 2 && tempPayButton != null
				&& stornieren != null) {
			if (hist != null && hist.HistorySize() == 0) {
				tempPayButton.setEnabled(false);
				stornieren.setEnabled(false);
			} else {
				tempPayButton.setEnabled(true);
				stornieren.setEnabled(true);
			}
		}
	}

	/**
	 * Keeps the running totals in step with one checkbox. Example: subtotal 0 and sumSelected 20,
	 * checking a 5.00 item gives 5 and 15, and unchecking reverses it. Items with a discount id in
	 * column 11 change rabattanzahl, and itemid is boxed to Long, so it matches the ids
	 * payOrCancel collects.
	 */
	public final void updateCheckedItem(Cursor child, boolean status, float preis, long itemid) {
		if (status) {
			subtotal += preis;
			sumSelected -= preis;
			if (child.getLong(11) > 0)
				rabattanzahl++;
			itemlist.add(itemid);
		} else {
			subtotal -= preis;
			sumSelected += preis;
			if (child.getLong(11) > 0)
				rabattanzahl--;
			itemlist.remove(itemid);
		}
	}

	/**
	 * Pay depends on u_per_bezahlen except in mode 3, where onCreateOptionsMenu already enabled
	 * it; cancel depends on u_per_stornieren, and any failure leaves cancel disabled.
	 */
	public final void updateTransactionButtons(){
		try {

			UserSession acc = UserSession.getInstance(getActivity()
					.getApplicationContext());

			if (ansichtart != 3) {
				if (UserSession.hasPermission(acc.userId, "u_per_bezahlen"))
					payButton.setEnabled(true);
				else
					payButton.setEnabled(false);
			}

			if (UserSession.hasPermission(acc.userId, "u_per_stornieren"))
				cancelButton.setEnabled(true);
			else
				cancelButton.setEnabled(false);
		} catch (Exception e) {
			try {
				cancelButton.setEnabled(false);
			} catch (Exception exx) {
				AppLog.error("BezahlenStornierenFrag", exx);
			}

			AppLog.error("BezahlenStornierenFrag", e);
		}
	}

	public final void submitHistory(long rechnungsnummer, boolean splitChecked) {
		// In split mode all entries with metaInfo 1 are merged into the first such entry and all
		// with metaInfo 2 into the first of those; entries with other values are left alone.
		if (splitChecked) {
			Iterator i = hist.getHistory().iterator();
			ArrayList<HistorySubElement> first = null;
			ArrayList<HistorySubElement> second = null;
			float sum1, sum2;
			float tipp1, tipp2;
			float change1, change2;
			sum1 = sum2 = tipp1 = tipp2 = change1 = change2 = 0;

			while (i.hasNext()) {
				History.HistoryElement e = (History.HistoryElement) i.next();
				if (e.metaInfo == 1) {
					tipp1 += e.tip;
					change1 += e.changeMoney;
					// Sums are rounded to two places at each step; example: 10.00 and 5.50 give
					// 15.50 for the merged entry.
					sum1 = (float) PreisRunden.PRundenDouble(sum1 + e.metaInfo4, 2);
					if (first == null)
						first = e.getHistoryElement();
					else {
						e.metaInfo4 = sum1;
						first.addAll(e.getHistoryElement());
						// Sub-elements of later entries are appended to the list taken from the
						// first entry, and the later entries are removed through the iterator
						// during the walk.
						i.remove();
					}
				}
				if (e.metaInfo == 2) {
					tipp2 += e.tip;
					change2 += e.changeMoney;
					sum2 = (float) PreisRunden.PRundenDouble(sum2 + e.metaInfo4, 2);
					if (second == null)
						second = e.getHistoryElement();
					else {
						e.metaInfo4 = sum2;
						second.addAll(e.getHistoryElement());
						i.remove();
					}
				}
			}
			// The second pass writes the totals into the surviving entries, which were visited
			// before the totals were complete.
			for (Iterator ii = hist.getHistory().iterator(); ii.hasNext();) {
				History.HistoryElement e = (History.HistoryElement) ii.next();
				if (e.metaInfo == 1) {
					e.metaInfo4 = sum1;
					e.tip = tipp1;
					e.changeMoney = change1;
				}
				if (e.metaInfo == 2) {
					e.metaInfo4 = sum2;
					e.tip = tipp2;
					e.changeMoney = change2;
				}
			}
		}
		if (bezahlenzustand == 1) {
			if (ansichtart == 1) {

				long pacc = UserSession.getInstance(getActivity()).userId;
				// Without a logged-in user nothing is saved and the method returns before the
				// history is cleared, so it can be sent again.
				if ( pacc <= 0 ) {
					ToastHelper.makeText(
							getActivity(),
							getResources().getString(R.string.txt_Toast_No_User),
							Toast.LENGTH_SHORT).show();
					return;
				}

				// A copy of the history is passed, because hist is cleared at the end of this
				// method.
				datenbank.NeueBestellTransaktionAbschliessen(ziel.getLong("ziel_id", -1),
						ziel.getInt("sub_ziel_id", -1), rechnungsnummer,
						History.copy(hist), false, false, 0L, pacc, tmpSuffix, null, false, !tempPayment, tablecolormsg, 0L);
				tablecolormsg = null;

				ToastHelper.makeText(activity, getResources().getString(2131953215),
						Toast.LENGTH_SHORT).show();
			}
		} else {
			// A pending print history is sent bon by bon to the bound print service; the method
			// then returns without clearing hist or finishing.
			if (histPrint != null) {
				ArrayList<PrintData> list = Datenbankzugriff
						.printBon(rechnungsnummer, History.copy(histPrint).getHistory(),
								null, false, false);
				if (list != null) {
					for (Iterator i = list.iterator(); i.hasNext();) {
						AppLog.info("BezahlenStornierenFrag", "Send Print Bon");
						ServiceSupporter.getinstance(self.getActivity()
										.getApplicationContext()).mBoundService
								.printDirect((PrintData) i.next());
					}
				}
				histPrint = null;
				return;
			} else {
				if (ansichtart == 1) {
					long pacc = UserSession.getInstance(activity.getApplicationContext()).userId;
					if ( pacc <= 0 ) {
						ToastHelper.makeText(
								getActivity(),
								getResources().getString(R.string.txt_Toast_No_User),
								Toast.LENGTH_SHORT).show();
						return;
					}

					datenbank.NeueBestellTransaktionUpdaten(rechnungsnummer,
							History.copy(hist), ziel.getLong("ziel_id", -1),
							pacc, tmpSuffix, !tempPayment, tablecolormsg);
					tablecolormsg = null;
				} else {
					datenbank.RabatteUpdaten(ziel.getLong("ziel_id", -1));
				}
				ToastHelper.makeText(activity, getResources().getString(
						2131953216), Toast.LENGTH_SHORT).show();
			}
		}

		// After a commit the history is cleared and state saving turned off; the screen closes
		// with RESULT_OK for a temporary payment or when no groups remain.
		if (hist != null) {
			hist.clearHistory();
			keephistory = false;
		}
		if (tempPayment || adapter.getGroupCount() == 0) {
			Intent ri2 = new Intent();
			activity.setResult(Activity.RESULT_OK, ri2);
			activity.finish();
		}
	}

	/**
	 * Replaces any dialog already shown under the same tag before showing the new one, attaching
	 * args only when given; failures are logged.
	 */
	public final void showDialog(BaseDialogFragment frag, String id, Bundle args) {

		try {
			FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();
			Fragment prev = supportFragmentManager.findFragmentByTag(id);
			if (prev != null) {
				FragmentTransaction ft = supportFragmentManager.beginTransaction();
				ft.remove(prev);
				ft.commitAllowingStateLoss();
			}
			if (args != null) {
				frag.setArguments(args);
			}

			frag.show(supportFragmentManager, id);
		}
		catch (Exception e) {
			AppLog.error("BezahlenStornierenFrag", e);
		}
	}
}
