/*
 * Handles confirmations from the print, payment-method and payment dialogs that a ReceiptsFragment
 * shows, and binds its receipt group rows. onDlgConfirm picks a branch by dialog tag.
 * "PrintDialog" either prints the checked receipts and bons, opens a payment-method dialog, or
 * opens a payment dialog prefilled from the checked rows. "BezahlartDialog" passes the chosen
 * method to updateDebitorPayment, and "BezahlenDialog" re-adds each checked row's products in a
 * new transaction. All shared state sits on the fragment: both adapters' cursors and checked
 * groups, its database and its listeners. onGroupBind colors checked rows, schedules a toolbar
 * tutorial on the first bind and binds the date header.
 */
package app.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.dialogs.ConfirmListener;
import app.dialogs.PaymentDialog;
import app.dialogs.PaymentMethodDialog;
import app.log.AppLog;
import app.logout.UserSession;
import app.toast.ToastHelper;
import app.tutorial.TapTutorials;
import app.tutorial.ToolbarTutorialTask;

import com.velralor.pos.R;
import com.velralor.pos.application.orderup;
import com.velralor.pos.common.CDebitorBezahlart;
import com.velralor.pos.common.CGutscheinInfo;
import com.velralor.pos.common.History;
import com.velralor.pos.common.HistorySubElement;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.guihelper.MyFragmentActivity;
import com.velralor.pos.guihelper.onGroupBindlistener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/** Handles bezahlen (pay), print, and payment method dialog callbacks. */
public final class PaymentDialogListener implements onGroupBindlistener, ConfirmListener {

	/**
	 * Every read and write in both callbacks goes through this fragment; it is set once in the
	 * constructor and never replaced.
	 */
	public final ReceiptsFragment fragment;

	/**
	 * No null check is made; a null fragment fails only when the first callback runs.
	 */
	public PaymentDialogListener(ReceiptsFragment f) {
		this.fragment = f;
	}

	/**
	 * A null bundle skips all handling, but the dialog for the tag is still dismissed at the end.
	 * The tag itself must not be null, since equals is called on it.
	 */
	@Override public void onDlgConfirm(String tag, final Bundle bundle) {
		ReceiptsFragment f = fragment;
		if (bundle != null) {
			if (tag.equals("PrintDialog")) {
				long printerID = bundle.getLong("printer_arg");
				int mode = bundle.getInt("printer_mode_arg");
				boolean hospitalityInfo = bundle.getBoolean("hospitality_info_arg", false);
				// Mode 0 prints directly, mode 1 goes through the payment-method step and mode 2
				// opens the payment dialog; any other mode does nothing before the dismiss.
				switch (mode) {
					case 0:
						boolean pnHit = false;
						// Only a check status of exactly 1 counts as selected. The cursor is moved
						// to row i before it is passed on, so the print call receives it
						// positioned on that row.
						for (int i = 0; i < f.receiptAdapter.getGroupCount(); i++) {
							if (f.receiptAdapter.getGroupCheckStatus(i) == 1) {
								f.receiptAdapter.getCursor().moveToPosition(i);
								ReceiptsFragment.printRechnungReceipt(f.fragmentInstance.getActivity().getApplicationContext(),
										f.database, f.currentDatabase, f.currentDbPath, f.dbPathFilter, f.openDatabases,
										f.receiptAdapter.getCursor(), printerID, hospitalityInfo);
								pnHit = true;
							}
						}
						for (int i = 0; i < f.bonAdapter.getGroupCount(); i++) {
							if (f.bonAdapter.getGroupCheckStatus(i) == 1) {
								f.bonAdapter.getCursor().moveToPosition(i);
								ReceiptsFragment.printBonReceipt(f.fragmentInstance.getActivity().getApplicationContext(),
										f.database, f.currentDatabase, f.currentDbPath, f.dbPathFilter, f.openDatabases,
										f.bonAdapter.getCursor(), printerID, hospitalityInfo);
								pnHit = true;
							}
						}
						// Checks are cleared and the finished toast shown only if at least one row
						// was printed; with nothing checked, mode 0 has no visible effect.
						if (pnHit) {
							if (f.receiptAdapter.mCheckedGroups != null) {
								f.receiptAdapter.mCheckedGroups.clear();
								f.receiptAdapter.notifyDataSetChanged();
							}
							if (f.bonAdapter.mCheckedGroups != null) {
								f.bonAdapter.mCheckedGroups.clear();
								f.bonAdapter.notifyDataSetChanged();
							}
							ToastHelper.makeText(f.activity, f.getResources().getString(R.string.label_pn_finished), Toast.LENGTH_SHORT).show();
						}
						break;
					case 1:
					{
						boolean showPaymentMethodDialog = false;
						// Checked bons are only scanned when cloud support is reported. Otherwise
						// the printer map stays empty and no payment-method dialog is shown.
						boolean showBundledPaymentMethodDialog = orderup.isCloudSupported(f.getActivity());
						boolean bundlePrintoutEnabled = bundle.getBoolean("printer_zusammenfassen_arg");
						// Used as a set of the distinct printer ids (bon column 9) among the
						// checked bons; the Boolean values are never read.
						HashMap<Long, Boolean> bundlePrinterList = new HashMap<Long, Boolean>();
						if (showBundledPaymentMethodDialog) {
							for (int i = 0; i < f.bonAdapter.getGroupCount(); i++) {
								if (f.bonAdapter.getGroupCheckStatus(i) == 1) {
									Cursor tmptcur = f.bonAdapter.getCursor();
									tmptcur.moveToPosition(i);
									int cpayment = tmptcur.getInt(7);
									long cprinter = tmptcur.getLong(9);
									// A payment value above 0 in column 7 on any checked bon is
									// enough to require the payment-method dialog.
									if (cpayment > 0) showPaymentMethodDialog = true;
									bundlePrinterList.put(cprinter, true);
								}
							}
						}
						if (bundlePrintoutEnabled) {
							// Combining is turned off with a toast when the checked bons use more
							// than one printer. For example, bons on printers 3 and 5 give a map
							// size of 2.
							if (bundlePrinterList.size() > 1) {
								ToastHelper.makeText(f.activity,
										f.getResources().getString(R.string.error_cannot_combine_printer),
										Toast.LENGTH_SHORT).show();
								bundlePrintoutEnabled = false;
							}
						}
						bundlePrinterList.clear();
						if (showPaymentMethodDialog) {
							MyFragmentActivity activity = f.activity;
							AppLog.debug("BezahlartDialog", "newInstance()");
							// The activity and both callbacks are assigned as static fields before
							// the dialog is shown. The WeakReference does not keep the activity
							// from being garbage collected.
							PaymentMethodDialog.activityRef = new WeakReference<MyFragmentActivity>(activity);
							PaymentMethodDialog mDialog = new PaymentMethodDialog();

							PaymentMethodDialog.paymentCallback = f.printFinishedListener;
							PaymentMethodDialog.dismissListener = f.printErrorListener;

							final Bundle pbundle = new Bundle();
							pbundle.putLong("printer_arg", printerID);
							pbundle.putBoolean("printer_zusammenfassen_arg", bundlePrintoutEnabled);
							f.showDialog(mDialog, "BezahlartDialog", pbundle);
						} else {
							// Without a payment-method step the debitor payment is updated at
							// once, with a null payment method.
							ReceiptsFragment.updateDebitorPayment(f, printerID, bundlePrintoutEnabled, null);
						}
					}
					break;
					case 2:
						// Confirmation is requested only when more than one payment method is
						// counted.
						boolean confirmNeeded = Datenbankzugriff.bezahlartCount > 1;
						PaymentDialog paymentDialog = PaymentDialog.newInstance(f.activity, false, confirmNeeded, false, true,true);

						PaymentDialog.paymentListener = f.printFinishedListener;
						PaymentDialog.valueCallback = f.printErrorListener;

						Bundle outbundle = new Bundle();
						outbundle.putLong("printer_arg", printerID);

						// These totals and flags are filled by one of the four branches below and
						// decide whether the dialog opens and with which values.
						float sumInput = 0.0F;
						float sumGS = 0.0F;
						long bezahlartGS = 0;
						boolean haveGS = false;
						boolean haveBC = false;
						boolean haveTP = false;
						// The four branches are exclusive and checked in order: one receipt,
						// several receipts, one bon, several bons. Any checked receipt means
						// checked bons are ignored, and with nothing checked all totals stay zero.
						if (f.receiptAdapter.getGroupsCheckedCount() == 1) {
							boolean vgsCol1 = false;
							boolean vgsCol2 = false;
							int id = -1;
							for (int i = 0; i < f.receiptAdapter.getGroupCount(); i++) {
								if (f.receiptAdapter.getGroupCheckStatus(i) == 1) {
									Cursor tmpcur = f.receiptAdapter.getCursor();
									tmpcur.moveToPosition(i);
									id = i;

									sumInput += tmpcur.getFloat(3);
									vgsCol1 = tmpcur.getInt(11) > 0;
									vgsCol2 = tmpcur.getInt(12) > 0;
									int posbz = tmpcur.getInt(16);

									int type = f.database.getBezahlartType(posbz);
									if (vgsCol1 || vgsCol2) haveGS = true;
									if (type == 200) haveBC = true;

									long gutschBezahlartID = tmpcur.getLong(13);
									if (gutschBezahlartID > 0) {
										CGutscheinInfo vginfo = f.database.getGutscheinInfo(gutschBezahlartID);
										sumGS += vginfo.mDiff;
										// sumGS starts at 0 and the loop stops after the first
										// checked row, so the result is just the negated
										// difference. For example, an mDiff of 5.0 gives -5.0.
										sumGS *= -1.0F;
										bezahlartGS = vginfo.mBezahlartId;
									}
									// Exactly one receipt is checked here, so the first match is
									// the only one.
									break;
								}
							}

							// The same row is reread to preset its payment method (column 16, only
							// if above 0) and its provider data looked up by the id in column 1.
							if (id != -1) {
								Cursor tmpcur = f.receiptAdapter.getCursor();
								tmpcur.moveToPosition(id);

								long gst_posbez = tmpcur.getLong(16);
								if (gst_posbez > 0) {
									outbundle.putLong("bezahlart_input_arg", gst_posbez);
									int type = f.database.getBezahlartType(gst_posbez);
									if (type == 200) haveBC = true;
								}
								long rechnungId = tmpcur.getLong(1);
								outbundle.putString("payment_provider_data_input_arg", f.database.getPaymentProviderDataRechnungen(rechnungId));
							}
						} else if (f.receiptAdapter.getGroupsCheckedCount() > 1) {
							boolean vgsCol1 = false;
							boolean vgsCol2 = false;
							for (int i = 0; i < f.receiptAdapter.getGroupCount(); i++) {
								if (f.receiptAdapter.getGroupCheckStatus(i) == 1) {
									Cursor tmpcur = f.receiptAdapter.getCursor();
									tmpcur.moveToPosition(i);

									sumInput += tmpcur.getFloat(3);
									vgsCol1 = tmpcur.getInt(11) > 0;
									vgsCol2 = tmpcur.getInt(12) > 0;
									int posbz = tmpcur.getInt(16);
									int type = f.database.getBezahlartType(posbz);
									// haveGS accumulates across rows even though the two column
									// flags are reassigned on each row.
									if (vgsCol1 || vgsCol2) haveGS = true;
									if (type == 200) haveBC = true;

									if (tmpcur.getLong(13) > 0) {
										long rechnungId = tmpcur.getLong(1);
										String provider_data = f.database.getPaymentProviderDataRechnungen(rechnungId);
										if (provider_data != null && provider_data.length() > 0) {
											haveTP = true;
										}
									}
								}
							}
						}
						else if (f.bonAdapter.getGroupsCheckedCount() == 1) {
							boolean vgsCol1 = false;
							boolean vgsCol2 = false;
							int id = -1;
							for (int i = 0; i < f.bonAdapter.getGroupCount(); i++) {
								if (f.bonAdapter.getGroupCheckStatus(i) == 1) {
									Cursor tmptcur = f.bonAdapter.getCursor();
									tmptcur.moveToPosition(i);
									id = i;

									sumInput += tmptcur.getFloat(3);
									vgsCol1 = tmptcur.getInt(14) > 0;
									vgsCol2 = tmptcur.getInt(15) > 0;
									int posbz = tmptcur.getInt(19);
									int type = f.database.getBezahlartType(posbz);
									if (vgsCol1 || vgsCol2) haveGS = true;
									if (type == 200) haveBC = true;

									long gutschBezahlartID = tmptcur.getLong(16);
									if (gutschBezahlartID > 0) {
										CGutscheinInfo vginfo = f.database.getGutscheinInfo(gutschBezahlartID);
										sumGS += vginfo.mDiff;
										// Same sign handling as for a single receipt: an mDiff of
										// 2.5 leaves sumGS at -2.5.
										sumGS *= -1.0F;
										bezahlartGS = vginfo.mBezahlartId;
									}
									break;
								}
							}
							if (id != -1) {
								Cursor tmpcur = f.bonAdapter.getCursor();
								tmpcur.moveToPosition(id);

								long gst_posbez = tmpcur.getLong(19);
								if (gst_posbez > 0) {
									outbundle.putLong("bezahlart_input_arg", gst_posbez);
									int type = f.database.getBezahlartType(gst_posbez);
									if (type == 200) haveBC = true;
								}

								long bonId = tmpcur.getLong(1);
								outbundle.putString("payment_provider_data_input_arg", f.database.getPaymentProviderDataBons(bonId));
							}
						} else if (f.bonAdapter.getGroupsCheckedCount() > 1) {
							boolean vgsCol1 = false;
							boolean vgsCol2 = false;
							for (int i = 0; i < f.bonAdapter.getGroupCount(); i++) {
								if (f.bonAdapter.getGroupCheckStatus(i) == 1) {
									Cursor tmpcur = f.bonAdapter.getCursor();
									tmpcur.moveToPosition(i);

									sumInput += tmpcur.getFloat(3);
									vgsCol1 = tmpcur.getInt(14) > 0;
									vgsCol2 = tmpcur.getInt(15) > 0;
									int posbz = tmpcur.getInt(19);
									int type = f.database.getBezahlartType(posbz);
									if (vgsCol1 || vgsCol2) haveGS = true;
									if (type == 200) haveBC = true;

									if (tmpcur.getLong(16) > 0) {
										long bonId = tmpcur.getLong(1);
										String provider_data = f.database.getPaymentProviderDataBons(bonId);
										if (provider_data != null && provider_data.length() > 0) {
											haveTP = true;
										}
									}
								}
							}
						}
						// A type of 200 on any checked row only adds a toast; it does not stop the
						// dialog from opening.
						if (haveBC == true) {
							ToastHelper.makeText(f.activity, f.getResources().getString(R.string.message_payment_delete_bon_cookie), Toast.LENGTH_SHORT).show();
						}
						// haveTP is checked first and blocks the dialog; otherwise haveGS blocks
						// it with its own toast.
						if (haveTP == true) {
							ToastHelper.makeText(f.activity, f.getResources().getString(R.string.message_payment_not_possible_bon_payed_online), Toast.LENGTH_LONG).show();
						} else {
							if (haveGS == false) {
								outbundle.putFloat("input_price_arg", sumInput);
								outbundle.putFloat("input_price_gutschein_arg", sumGS);
								outbundle.putLong("input_bezahlart_gutschein_arg", bezahlartGS);
								// Both display options are set on the instance before showDialog,
								// together with the bundle values above.
								paymentDialog.infoVisible = false;
								paymentDialog.hideCustomerSelect = true;

								f.showDialog(paymentDialog, "BezahlenDialog", outbundle);
							} else {
								ToastHelper.makeText(f.activity,f.getResources().getString(R.string.message_payment_not_possible_gutschein_payed), Toast.LENGTH_SHORT).show();
							}
						}
						break;
					}
			} else if (tag.equals("BezahlartDialog")) {
				// Builds a CDebitorBezahlart from the chosen id and name and the current session
				// user id, with null as its second argument.
				long bID = bundle.getLong("bezahlart_arg");
				String bName = bundle.getString("bezahlart_name_arg");
				long printerID = bundle.getLong("printer_arg");
				boolean bundlePrintoutEnabled = bundle.getBoolean("printer_zusammenfassen_arg");

				UserSession userSession = UserSession.getInstance(f.getActivity().getApplicationContext());
				CDebitorBezahlart bezahlart = new CDebitorBezahlart(bID, null, bName, userSession.userId);

				ReceiptsFragment.updateDebitorPayment(f, printerID, bundlePrintoutEnabled, bezahlart);
			} else if (tag.equals("BezahlenDialog")) {
				long userId = UserSession.getInstance(f.getActivity()).userId;

				// A session user id of 0 shows a toast and returns before dismissDialog, so this
				// is the one path that leaves the dialog undismissed.
				if (userId == 0) {
					String message = f.getResources().getString(R.string.debit_without_user_not_possible);
					ToastHelper.makeText(f.getActivity(), message, Toast.LENGTH_SHORT).show();
					return;
				}

				// A missing flag counts as true; when it is false, nothing is booked and only the
				// dismiss runs.
				boolean gutschrift = bundle.getBoolean("gutschrift_arg", true);

				if(gutschrift) {
					long printerID = bundle.getLong("printer_arg", 0);
					ArrayList add_line = bundle.getParcelableArrayList("printer_add_line_arg");
					String payment_provider_data = bundle.getString("payment_provider_data_arg", null);
					long bezahlartID = bundle.getLong("bezahlart_arg");
					Long bezahlartdbsyncid = bundle.getLong("bezahlart2_arg", 0);
					float bezahlartpfactor = bundle.getFloat("bezahlart2_price_factor_arg");
					Long rabattid = bundle.getLong("rabatt_arg");
					String sinfo = bundle.getString("info_arg", null);

					// Read once and used for every row in both loops.
					long rabatt_negativ = f.database.getNegativeRabatt();

					for (int i = 0; i < f.receiptAdapter.getGroupCount(); i++) {
						if (f.receiptAdapter.getGroupCheckStatus(i) == 1) {
							// Polls every 50 ms on the calling thread until the database lock is
							// free. An interrupt is swallowed and the wait goes on.
							while (Datenbankzugriff.insideDBLock() == true) {
								try {
									Thread.sleep(50L);
									AppLog.debug("RechnungenFragment", "Waiting for NeueBestellTransaktionAbschliessen...");
								} catch (InterruptedException ex) {
								}
							}
							// Called for each checked row before any of that row's products are
							// added.
							Datenbankzugriff.TransaktionVerwerfen(false);

							// Each row gets a fresh History. A copy is handed to the transaction
							// and the local one is cleared afterwards.
							History history = new History();

							Cursor tmpcur = f.receiptAdapter.getCursor();
							tmpcur.moveToPosition(i);
							long rechnungsid = tmpcur.getLong(0);
							long rabattID = tmpcur.getLong(5);
							long pos_tmp = tmpcur.getLong(8);
							float rechnungsgesamtpreis = tmpcur.getFloat(3);
							long tischid = tmpcur.getLong(9);
							int printergroup = tmpcur.getInt(10);
							long gutsID = tmpcur.getLong(13);
							float sumGS = tmpcur.getFloat(17);

							// For example, a column 17 value of 4.0 becomes -4.0 here.
							sumGS *= -1.0F;

							CGutscheinInfo vginfo = null;
							// The voucher info is attached only when the row has an id in column
							// 13 and the chosen payment method has type 40; its difference and
							// value then have their signs flipped.
							if (gutsID > 0) {
								int bType = f.database.getBezahlartType(bezahlartID);
								if (bType == 40) {
									vginfo = f.database.getGutscheinInfo(gutsID);
									vginfo.mDiff *= -1.0F;
									vginfo.mValue *= -1.0F;
								}
							}

							// Only ordered products with p_type 0, 203, 204 or 205 are read again.
							Cursor posten = f.database.getBestellteProdukteFromRechnung(rechnungsid, null, "(produkte.p_type=0 OR produkte.p_type=203 OR produkte.p_type=204 OR produkte.p_type=205)");
							// A row with no such products records no history and skips
							// update_modified_tmp, yet the transaction below still runs with an
							// empty history.
							if (posten.moveToFirst() == true) {
								ArrayList<HistorySubElement> ProduktIDs = new ArrayList<HistorySubElement>();
								long prodid;
								do {
									long produkt_temp = posten.getLong(0);
									prodid = posten.getLong(1);
									String produktname = posten.getString(2);
									long option_temp = posten.getLong(3); //options_id
									long printer_tmp = posten.getLong(4); // printer
									long rabattproduktid = posten.getLong(5); // rabatt id vorher
									float prod_preis_tmp = posten.getFloat(6);
									int libposten = posten.getInt(10);
									// userId is overwritten with each product's column 11. The
									// last product's value is passed to the transaction and
									// carries over to later rows that have no products.
									userId = posten.getLong(11);

									// The voucher info column is optional in the cursor; it stays
									// null when the column is absent.
									int gutInfoId = posten.getColumnIndex("bp_gutschein_info");
									String productGutscheinInfo = null;
									if (gutInfoId != -1) {
										productGutscheinInfo = posten.getString(gutInfoId);
									}

									ArrayList<Long> arrayoptions = new ArrayList<Long>();
									// Option product ids are collected only for an option id above
									// 0, and that cursor is closed right after.
									if (option_temp > 0) {
										Cursor optionscursor = f.database.getBestellteProdukteOptionen(option_temp, null);
										if (optionscursor.moveToFirst()) {
											do {
												Long tmpoptprodukt = optionscursor.getLong(0);
												arrayoptions.add(tmpoptprodukt);
											} while (optionscursor.moveToNext());
										}
										optionscursor.close();
									}
									// The product is added again together with its options,
									// printer and voucher info; the returned id identifies the new
									// entry.
									long neuprodukttemp = f.database.HinzufuegenProdukte(prodid, produktname, arrayoptions, printer_tmp, null, false, null, 0, 0, 0, null, libposten, 0, productGutscheinInfo);
									// Only products with a positive price get a new voucher
									// discount, created from their old discount id (column 5) and
									// applied to the new product.
									if (prod_preis_tmp > 0) {
										long rabattidtmp = f.database.addGutscheinRabatt(rabattproduktid);
										f.database.changeProduktRabatt(neuprodukttemp, rabattidtmp, true);
									}
									HistorySubElement netmp = new HistorySubElement(neuprodukttemp, 0, rabattproduktid);
									ProduktIDs.add(netmp);
								} while (posten.moveToNext());

								// Applied once per row, after all its products, using the payment
								// and discount values from the dialog bundle.
								f.database.update_modified_tmp(1, rabatt_negativ, bezahlartID, rabattid, bezahlartdbsyncid, bezahlartpfactor);

								// History state 1, or 3 when the row carries a discount id in
								// column 5.
								int state = 1;
								if (rabattID > 0) {
									state = 3;
								}

								// For example, a total of 20.0 with sumGS -4.0 gives 16.0, which
								// is stored as -16.0.
								rechnungsgesamtpreis += sumGS;
								rechnungsgesamtpreis *= -1.0F;

								history.NewHistory(ProduktIDs, state, rechnungsgesamtpreis, rabattID, vginfo, add_line, payment_provider_data, sumGS,0, false);
							}
							posten.close();

							AppLog.debug("RechnungenFragment", "NeueBestellTransaktionAbschliessen");
							// Closes the row's transaction using its table, printer group, the
							// dialog's printer, the row id from column 0 and the last product's
							// user id.
							f.database.NeueBestellTransaktionAbschliessen(tischid, printergroup, printerID, History.copy(history), true, true, rechnungsid, userId, null, null, false, false, sinfo,0);
							history.clearHistory();
						}
					}
					for (int i = 0; i < f.bonAdapter.getGroupCount(); i++) {
						if (f.bonAdapter.getGroupCheckStatus(i) == 1) {
							while (Datenbankzugriff.insideDBLock() == true) {
								try {
									Thread.sleep(50L);
									AppLog.debug("RechnungenFragment", "Waiting for NeueBestellTransaktionAbschliessen...");
								} catch (InterruptedException ex) {
								}
							}
							Datenbankzugriff.TransaktionVerwerfen(false);

							History history = new History();

							Cursor tmpcur = f.bonAdapter.getCursor();
							tmpcur.moveToPosition(i);
							long bonid = tmpcur.getLong(0);
							// Bons with printable products are skipped, but only after the lock
							// wait and TransaktionVerwerfen have already run for them.
							if (f.hasPrintableProducts(bonid) == true) {
								continue;
							}

							long rabattID = tmpcur.getLong(9);
							long pos_tmp = tmpcur.getLong(11);
							float bongesamtpreis = tmpcur.getFloat(3);
							long tischid = tmpcur.getLong(12);
							int printergroup = tmpcur.getInt(13);
							long gutsID = tmpcur.getLong(16);
							float sumGS = tmpcur.getFloat(20);

							sumGS *= -1.0F;

							CGutscheinInfo vginfo = null;
							if (gutsID > 0) {
								int bType = f.database.getBezahlartType(bezahlartID);
								if (bType == 40) {
									vginfo = f.database.getGutscheinInfo(gutsID);
									vginfo.mDiff *= -1.0F;
									vginfo.mValue *= -1.0F;
								}
							}

							Cursor posten = f.database.getBestellteProdukteFromBon(bonid, null, "(produkte.p_type=0 OR produkte.p_type=203 OR produkte.p_type=204 OR produkte.p_type=205)");
							if (posten.moveToFirst() == true) {
								// Read from the first product row only and applied to the whole
								// bon.
								int pRefusion = posten.getInt(2);
								boolean pReFusion = (pRefusion > 0);
								ArrayList<HistorySubElement> ProduktIDs = new ArrayList<HistorySubElement>();
								long prodid;
								do {
									long produkt_temp = posten.getLong(0);
									prodid = posten.getLong(3);
									String produktname = posten.getString(4);
									long option_temp = posten.getLong(5); //options_id
									long printer_tmp = posten.getLong(6); // printer
									long rabattproduktid = posten.getLong(7); // rabatt id vorher
									float prod_preis_tmp = posten.getFloat(8);
									int libposten = posten.getInt(12);
									userId = posten.getLong(13);

									int gutInfoId = posten.getColumnIndex("bp_gutschein_info");
									String productGutscheinInfo = null;
									if (gutInfoId != -1) {
										productGutscheinInfo = posten.getString(gutInfoId);
									}

									ArrayList<Long> arrayoptions = new ArrayList<Long>();
									if (option_temp > 0) {
										Cursor optionscursor = f.database.getBestellteProdukteOptionen(option_temp, null);
										if (optionscursor.moveToFirst()) {
											do {
												Long tmpoptprodukt = optionscursor.getLong(0);
												arrayoptions.add(tmpoptprodukt);
											} while (optionscursor.moveToNext());
										}
										optionscursor.close();
									}
									long neuprodukttemp = f.database.HinzufuegenProdukte(prodid, produktname, arrayoptions, printer_tmp, null, false, null, 0, 0, 0, null, libposten, 0, productGutscheinInfo);
									if (prod_preis_tmp > 0) {
										long rabattidtmp = f.database.addGutscheinRabatt(rabattproduktid);
										f.database.changeProduktRabatt(neuprodukttemp, rabattidtmp, true);
									}
									HistorySubElement netmp = new HistorySubElement(neuprodukttemp, 0, rabattproduktid);
									ProduktIDs.add(netmp);
								} while (posten.moveToNext());

								f.database.update_modified_tmp(1, rabatt_negativ, bezahlartID, rabattid, bezahlartdbsyncid, bezahlartpfactor);
								// History type 2 when that first product's column 2 is above 0,
								// otherwise 0.
								int historytype = pReFusion ? 2 : 0;

								// Same sign rule as for receipts: a total of 12.0 with sumGS -2.0
								// is stored as -10.0.
								bongesamtpreis += sumGS;
								bongesamtpreis *= -1.0F;
								history.NewHistory(ProduktIDs, historytype, bongesamtpreis, rabattID, vginfo, add_line, payment_provider_data, sumGS,0, false);
							}
							posten.close();

							f.database.NeueBestellTransaktionAbschliessen(tischid, printergroup, printerID, History.copy(history), true, true, bonid, userId, null, null, false, false, sinfo,0);
							history.clearHistory();
						}
					}
					// Checks are cleared once, after both loops; this is reached only when the
					// gutschrift flag is true.
					if (f.receiptAdapter.mCheckedGroups != null) {
						f.receiptAdapter.mCheckedGroups.clear();
						f.receiptAdapter.notifyDataSetChanged();
					}
					if (f.bonAdapter.mCheckedGroups != null) {
						f.bonAdapter.mCheckedGroups.clear();
						f.bonAdapter.notifyDataSetChanged();
					}
				}

			}
		}
		// Runs for every tag and for a null bundle, so each handled dialog is closed here.
		ReceiptsFragment.dismissDialog(f, tag);
	}

	// -- onGroupBindlistener --

	@Override public void onGroupBind(Cursor cursor, View view, int pos) {
		ReceiptsFragment f = fragment;
		// A value above 0 in column 11 of the bound row means the row is drawn in the highlight
		// color.
		int status = cursor.getInt(11);
		boolean checked = status > 0;
		// Any failure while finding or casting the label is swallowed, so binding goes on to the
		// root view and date header.
		try {
			View rtext = view.findViewById(R.id.rech_id_tischbezeichnung_textview);
			if (rtext != null) {
				if (checked) {
					((TextView) rtext).setTextColor(f.colorHighlight);
				} else {
					((TextView) rtext).setTextColor(f.colorNormal);
				}
			}
		} catch (Exception ex) {
		}

		if (view != null) {
			// The first non-null view bound becomes the fragment's rootView. Only then is tutorial
			// 3 checked and, if not yet shown, scheduled 500 ms later on the current thread's
			// looper.
			if (f.rootView == null) {
				f.rootView = view;
				{
					FragmentActivity activity = f.getActivity();
					View rootView = f.rootView;
					Spinner navigationSpinner = f.navigationSpinner;
					if (!TapTutorials.isTutorialShown(activity, 3)) {
						new Handler().postDelayed(new ToolbarTutorialTask(activity, rootView, navigationSpinner, 0), 500);
					}
				}
			}
		}
		// The date header is filled from cursor column 8 on every bind.
		ReceiptsFragment.bindDateHeader(f, cursor, view,
				R.id.rech_id_header_date_header_textview,
				8);
	}
}
