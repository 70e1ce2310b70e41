/*
 * Finishes the checkout flow of OrderFragment from dialog results, dispatching on the dialog tag.
 * A BezahlenDialog result either applies a discount to one product or a group, or records the
 * payment and builds a History from the temporary order rows. With a printer already chosen it
 * then closes the order; without one it opens PrintDialog and keeps the History in a field. A
 * later PrintDialog result either opens the cash drawer or closes the order with that stored
 * History, changeMoney and voucherMode. GutscheinInputDialog results add a product by click or
 * long click, and the call unlocks order input except when it returns after opening PrintDialog.
 */
package app.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.Toast;

import app.dialogs.ConfirmListener;
import app.dialogs.PrintDialogFragment;
import app.log.AppLog;
import app.logout.UserSession;

import com.velralor.pos.R;
import com.velralor.pos.common.CGutscheinInfo;
import com.velralor.pos.common.History;
import com.velralor.pos.common.HistorySubElement;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.guihelper.MyFragmentActivity;
import com.velralor.shareddb.printer.MessageHelper;

import java.util.ArrayList;

/**
 * Handles the dialog confirmations (payment, print and voucher input dialogs) for the order fragment.
 * Implements ConfirmListener to process onDlgConfirm callbacks.
 */
public final class PaymentDialogListener2 implements ConfirmListener {

  public final OrderFragment fragment;
  /**
   * Change due from the last BezahlenDialog payment. It is kept so that a later PrintDialog
   * confirmation can show it and pass it to the scale display.
   */
  public float changeMoney;
  /**
   * True after a credit-note payment; passed to NeueBestellTransaktionAbschliessen when the order
   * is closed.
   */
  public boolean voucherMode;
  /**
   * Products of the order being paid. The BezahlenDialog branch builds it, the PrintDialog branch
   * reads it again if the printer was chosen later, and clearHistory empties it once the order is
   * closed.
   */
  public History history;

  public PaymentDialogListener2(OrderFragment fragment) {
    this.fragment = fragment;
    this.voucherMode = false;
    this.changeMoney = 0;
  }
  @Override
  public final void onDlgConfirm(String dlgTag, Bundle args) {

    OrderFragment fragment = this.fragment;

    // Only a non-null bundle enters the payment path; a null bundle with this tag matches none of
    // the later tags and just unlocks input.
    if (args != null && dlgTag.equals("BezahlenDialog")) {
      // BezahlenDialog finished
      long singleId = args.getLong("bestellung_produkte_id_arg", 0);
      int groupPos = args.getInt("group_pos_arg");
      // A positive product id means the dialog only set a discount; otherwise the dialog completed
      // a payment.
      if (singleId > 0) {
        // Single product discount update
        long rabatt = args.getLong("rabatt_arg");


        // A groupPos of -1 means a single row, which gets the discount with the flag true.
        // Otherwise every child of the group gets it with the flag false inside one transaction,
        // followed by a single notifyChangeLokal call.
        if (groupPos == -1) {
          fragment.db.changeProduktRabatt(singleId, rabatt, true);
        } else {
          int chdCount = fragment.productAdapter.getChildrenCount(groupPos);
          // An empty group changes nothing and opens no transaction.
          if (chdCount > 0) {
            fragment.db.beginTransaction();
            long currentId;
            for (int n = 0; n < chdCount; n++) {
              currentId = fragment.productAdapter.getChildId(groupPos, n);
              fragment.db.changeProduktRabatt(currentId, rabatt, false);
            }
            fragment.db.endTransaction();
            fragment.db.notifyChangeLokal();
          }
        }

      } else {
        boolean isGutschrift = args.getBoolean("gutschrift_arg", false);
        int printMode = args.getInt("printmode_arg");

        // Order after payment
        long bezahlart = args.getLong("bezahlart_arg");
        Long bezahlart2 = args.getLong("bezahlart2_arg");
        float bezahlart2PriceFactor = args.getFloat("bezahlart2_price_factor_arg");
        Long rabatt = args.getLong("rabatt_arg");

        long debitorId = args.getLong("debitort_arg");
        long printerId = args.getLong("printer_arg");

        float outputPrice = args.getFloat("output_price_arg");
        float outputTip = args.getFloat("output_tip_arg");

        // Kept in a static field on OrderFragment until the order is closed, when it is set back
        // to null.
        OrderFragment.paymentInfo = args.getString("info_arg");
        boolean isHospRec = args.getBoolean("hospitality_receipt");
        changeMoney = args.getFloat("output_change_money_arg");

        ArrayList printerAddlines = args.getParcelableArrayList("printer_add_line_arg");
        String paymentProviderData = args.getString("payment_provider_data_arg");

        // Gutschein
        float gutscheinDiff;
        float gutscheinValue;
        long gutscheinBezahlartId;
        String gutscheinInfo;
        ArrayList gutscheinEntries;
        CGutscheinInfo gutscheinInfo2 = null;

        // Voucher data is used only when all three keys are present; otherwise gutscheinInfo2
        // stays null and the History carries no voucher.
        if (args.containsKey("gutschein_diff") && args.containsKey("gutschein_value")
                && args.containsKey("gutschein_bezahlart_id")) {
          gutscheinDiff = args.getFloat("gutschein_diff");
          gutscheinValue = args.getFloat("gutschein_value");
          gutscheinBezahlartId = args.getLong("gutschein_bezahlart_id");
          gutscheinInfo = args.getString("gutschein_extra");
          gutscheinEntries = args.getParcelableArrayList("gutschein_voucher_list");
          gutscheinInfo2 = new CGutscheinInfo(gutscheinDiff, gutscheinValue, gutscheinBezahlartId, rabatt, UserSession.getInstance(fragment.getActivity().getApplicationContext()).userId, gutscheinInfo, gutscheinEntries);
        }

        // For a credit note, the negative discount is read before changeProduktRabattAll runs and
        // is passed as the first discount, with the dialog's discount as the fourth argument. A
        // normal payment passes the dialog's discount first and 0 as the fourth argument, and
        // re-enables the pay menu item and the quick pay button.
        if (isGutschrift) {
          long negativerRabatt = fragment.db.getNegativeRabatt();
          fragment.db.changeProduktRabattAll();
          fragment.db.update_modified_tmp(1, negativerRabatt, bezahlart, rabatt, bezahlart2, bezahlart2PriceFactor);
          voucherMode = true;
        } else {
          // Allgemeine Zahlart setzen, kein Gutschein
          fragment.db.update_modified_tmp(1, rabatt, bezahlart, 0L, bezahlart2, bezahlart2PriceFactor);
          fragment.menuPayItem.setEnabled(true);
          fragment.quickPayButton.setEnabled(true);
          voucherMode = false;
        }

        Cursor existingProdukte = fragment.db.getBestellungProdukteTmpTmp();
        // With no temporary order rows nothing is recorded or printed; the cursor is closed and
        // input is unlocked.
        if (!existingProdukte.moveToFirst()) {
          existingProdukte.close();
        } else {
          history = new History();
          double summe = 0;
          ArrayList<HistorySubElement> productList = new ArrayList<>();
          // Columns read: 0 product id, 1 price, 2 sub-product id. Each row becomes one
          // HistorySubElement. The prices are summed only to be logged next to the dialog total,
          // e.g. rows of 2.50 and 1.00 log calc 3.5.
          do {
            long productId = existingProdukte.getLong(0);
            double price = existingProdukte.getDouble(1);
            summe += price;
            long subProductId = existingProdukte.getLong(2);
            HistorySubElement cHistorySubElement = new HistorySubElement(productId, 0, subProductId);
            productList.add(cHistorySubElement);
          } while (existingProdukte.moveToNext());

          AppLog.info("BestellungFragment", "SUMME, dlg: " + outputPrice + ", calc: " + summe);

          // The dialog's outputPrice, not the summed row prices, goes into the History.
          history.NewHistory(productList, printMode, outputPrice, debitorId, gutscheinInfo2, printerAddlines, paymentProviderData, outputTip, changeMoney, isHospRec);

          existingProdukte.close();

          // No printer chosen yet: show the print dialog
          if (printerId <= 0) {
            boolean multiplePrinters = Datenbankzugriff.printerCount > 1;

            final MyFragmentActivity activity = (MyFragmentActivity) fragment.getActivity();
            PrintDialogFragment printDlg = PrintDialogFragment.newInstance(multiplePrinters, false);
            // These are static fields on PrintDialogFragment, so they must be set before the
            // dialog is shown.
            PrintDialogFragment.printMode = 0;
            PrintDialogFragment.summaryMode = false;
            PrintDialogFragment.callback = fragment.warenkorbListener;
            PrintDialogFragment.dismissListener = fragment.dialogCloseListener;

            fragment.showDialogFragment(printDlg, "PrintDialog", null);
            return;
          }

          long userId = UserSession.getInstance(fragment.getActivity()).userId;

          // Closing needs a logged-in user id above zero; otherwise a toast is shown and
          // PrintDialog is dismissed without closing the order.
          if (userId > 0) {
            UserSession uaccess = UserSession.getInstance(fragment.getActivity().getApplicationContext());

            if (fragment.warenkorbStatistic) {
              uaccess.closeChangeProductCnt();
              uaccess.saveChangeProductCnt();
            }

            int tmpTableId;
            String pTable;

            // Rotates through temporary table names 100 to 199 by adding the counter modulo 100 to
            // 100. A counter of 5 or 105 gives 105, and 199 gives 199. The counter is incremented
            // after it is read.
            tmpTableId = (int) (100 + (fragment.tmpTableCounter++ % 100));
            pTable = String.valueOf(tmpTableId);

            /*
             * Daten werden in eine eigen temporäre Datenbank gespeichert,
             * damit diese bis zum Drucken nicht verloren gehen
             */
            fragment.db.moveToAlternativeTmpTable(pTable);

            // The History is handed over as a copy because the field is cleared with clearHistory
            // right afterwards.
            fragment.db.NeueBestellTransaktionAbschliessen(fragment.zielId, fragment.subZielId, printerId, History.copy(history), false, voucherMode, 0L, userId, pTable, null, false, false, OrderFragment.paymentInfo, fragment.syncTime);
            OrderFragment.paymentInfo = null;

            OrderFragment.showScaleDisplay(fragment, changeMoney);

            history.clearHistory();

            OrderFragment.dismissDialogTag(fragment, "PrintDialog");

            if (UserSession.getLoggedInCount() >= 2 && UserSession.getActiveUser() == null) {
              MyFragmentActivity myFragmentActivity = (MyFragmentActivity) fragment.getActivity();
              MyFragmentActivity.showChangeMoneyBox(fragment.getActivity(), changeMoney, 2131953215, false);


            } else {
              MyFragmentActivity myFragmentActivity = (MyFragmentActivity) fragment.getActivity();
              MyFragmentActivity.showChangeMoneyBox(fragment.getActivity(), changeMoney, 2131953215, true);
            }

            OrderFragment.launchURLIntent(fragment);

            fragment.updateSecTaxSwitch();

            // finishIfAllowed(-1) runs last, after the order is closed and the change box is
            // shown.
            fragment.finishIfAllowed(-1);
          } else {
            MessageHelper.showMessage(fragment, R.string.txt_Toast_No_User, fragment.getActivity(), Toast.LENGTH_SHORT);
            OrderFragment.dismissDialogTag(fragment, "PrintDialog");
          }
        }
      }
    } else if (dlgTag.equals("PrintDialog")) {
      // PrintDialog finished
      long printerId = args.getLong("printer_arg");
      int printMode = args.getInt("printer_mode_arg");

      // printMode 1 only opens the chosen printer's cash drawer and leaves the stored History
      // untouched, so a later print result can still close the order.
      if (printMode == 1) {
        // Cashdrawer open
        OrderFragment.dismissDialogTag(fragment, "PrintDialog");
        Datenbankzugriff.printerDrawer(printerId, null);
      } else if (history != null) {
        // With an empty stored History the print result does nothing beyond unlocking input.
        if (history.getHistorySize() > 0) {

          long userId = UserSession.getInstance(fragment.getActivity()).userId;

          if (userId > 0) {
            UserSession uaccess = UserSession.getInstance(fragment.getActivity().getApplicationContext());

            if (fragment.warenkorbStatistic) {
              uaccess.closeChangeProductCnt();
              uaccess.saveChangeProductCnt();
            }

            // Same closing steps as in the BezahlenDialog branch, now with the printer picked in
            // PrintDialog and the payment values kept from the earlier BezahlenDialog call.
            int tmpTableId = (int) (100 + (fragment.tmpTableCounter++ % 100));

            /*
             * Daten werden in eine eigen temporäre Datenbank gespeichert,
             * damit diese bis zum Drucken nicht verloren gehen
             */
            String pTable = String.valueOf(tmpTableId);
            fragment.db.moveToAlternativeTmpTable(pTable);

            fragment.db.NeueBestellTransaktionAbschliessen(fragment.zielId, fragment.subZielId, printerId, History.copy(history), false, voucherMode, 0L, userId, pTable, null, false, false, OrderFragment.paymentInfo, fragment.syncTime);
            OrderFragment.paymentInfo = null;

            OrderFragment.showScaleDisplay(fragment, changeMoney);

            history.clearHistory();

            OrderFragment.dismissDialogTag(fragment, "PrintDialog");

            if (UserSession.getLoggedInCount() >= 2 && UserSession.getActiveUser() == null) {
              MyFragmentActivity myFragmentActivity = (MyFragmentActivity) fragment.getActivity();
              MyFragmentActivity.showChangeMoneyBox(fragment.getActivity(), changeMoney, 2131953215, false);


            } else {
              MyFragmentActivity myFragmentActivity = (MyFragmentActivity) fragment.getActivity();
              MyFragmentActivity.showChangeMoneyBox(fragment.getActivity(), changeMoney, 2131953215, true);
            }

            OrderFragment.launchURLIntent(fragment);

            fragment.updateSecTaxSwitch();

            fragment.finishIfAllowed(-1);
          } else {
            MessageHelper.showMessage(fragment, R.string.txt_Toast_No_User, fragment.getActivity(), Toast.LENGTH_SHORT);
            OrderFragment.dismissDialogTag(fragment, "PrintDialog");
          }

        }
      }
    } else if (dlgTag.equals("GutscheinInputDialog")) {
      if (args != null) {
        // The flag read from the longclick key sends the product to onProductLongClick when true
        // and to onProductClick when false.
        boolean shortClick = args.getBoolean("args_voucher_input_longclick");
        long productId = args.getLong("args_voucher_input_product_id");
        boolean setNewPrice = args.getBoolean("args_voucher_input_freeprice");
        Float setNewPriceValue = args.getFloat("args_voucher_input_price");
        int rabatt2Type = args.getInt("args_voucher_input_product_type");
        String priceInfo = args.getString("args_voucher_input_info");

        if (shortClick) {
          // The new price is passed only when the free-price flag is set; otherwise null is
          // passed.
          setNewPriceValue = setNewPrice ? setNewPriceValue : null;
          fragment.onProductLongClick(productId, -1, 0, false, setNewPriceValue, false, true, rabatt2Type, priceInfo);
        } else {
          setNewPriceValue = setNewPrice ? setNewPriceValue : null;
          fragment.onProductClick(productId, -1, 0, false, setNewPriceValue, false, null, true, rabatt2Type, priceInfo);
        }
      }
    }

    // Reached by every path except the early return that opens PrintDialog.
    fragment.orderLocked = false;
    AppLog.info("BestellungFragment", "Free inputs");
  }
}
