/*
 * Handles confirmation at cash close. For a "PrintDialog" confirmation with arguments and a valid
 * printer, it prints a Z report through the owner's database access, using flags and an amount
 * fixed in the constructor. It then saves the owner's checkbox states as preferences and opens the
 * logout dialog. An invalid printer id shows a toast, removes the print dialog fragment and
 * returns early, so nothing is printed, saved or logged out. CashCloseDialog supplies the
 * activity, database access and checkboxes.
 */
package app.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.branovex.core.account.OdooLogin;
import com.velralor.pos.common.CZwischenStandInfo;
import com.velralor.pos.db.Datenbankzugriff;

import app.log.AppLog;
import app.toast.ToastHelper;

public final class ClosingDialogConfirmListener implements ConfirmListener
{
  public final CashCloseDialog owner;

  public final boolean printStand;

  public final boolean printDetails;

  public final boolean singleUserFlag;

  public final boolean productDetailsFlag;

  public final boolean userDetailsFlag;

  public final boolean cashbookFlag;

  public final Float amount;

  public ClosingDialogConfirmListener(CashCloseDialog owner, boolean printStand, boolean printDetails, boolean singleUserFlag, boolean productDetailsFlag, boolean userDetailsFlag, boolean cashbookFlag, Float amount)
  {
    this.owner = owner;
    this.printStand = printStand;
    this.printDetails = printDetails;
    this.singleUserFlag = singleUserFlag;
    this.productDetailsFlag = productDetailsFlag;
    this.userDetailsFlag = userDetailsFlag;
    this.cashbookFlag = cashbookFlag;
    this.amount = amount;
  }

  /**
   * Any other tag, or null args, skips printing but still saves the preferences and shows the
   * logout dialog.
   */
  @Override
  public final void onDlgConfirm(String tag, Bundle args)
  {
    CashCloseDialog owner = this.owner;
    // tag is only dereferenced when args is non-null.
    if (args != null && tag.equals("PrintDialog")) {
      long printerPid = args.getLong("printer_arg");
      // An id of zero or less counts as no printer; for example 0 shows the toast and returns at
      // once.
      if (printerPid <= 0L) {
        ToastHelper.fromResource(owner.activity, 2131953253, Toast.LENGTH_SHORT).show();

        try {
          FragmentActivity fragment = owner.activity;
          FragmentManager manager = fragment.getSupportFragmentManager();
          Fragment printerDlg = manager.findFragmentByTag("PrintDialog");
          if (printerDlg != null) {
            FragmentTransaction action = manager.beginTransaction();
            action.remove(printerDlg);
            // commitAllowingStateLoss lets the removal go through even after the activity has
            // saved its state, where commit would throw.
            action.commitAllowingStateLoss();
          }

        } catch (Exception e) {
          // Failure is only logged; the early return happens either way.
          AppLog.error("KassaschlussDialog", e);
        }

        return;
      }

      Datenbankzugriff dba = owner.dbAccess;
      boolean singleUserPerPrintPage = false;
      // Per-user print pages are requested only with a per-user stand; otherwise userDetailsFlag
      // is ignored.
      if (owner.perUserStand) {
        singleUserPerPrintPage = userDetailsFlag;
      }

      // Always a Z report, with no saved update id (0), no order id list and fullPage off.
      CZwischenStandInfo.XZType xzType = CZwischenStandInfo.XZType.Z_BON;

      long lupdatesave = 0L;

      String updatesave = null;
      String perOrderIdListWithComma = null;

      boolean cashbookFlag = this.cashbookFlag;

      boolean printStand = this.printStand;
      boolean printDetails = this.printDetails;
      boolean singleUserFlag = this.singleUserFlag;
      boolean fullPage = false;


      dba.printZwischenStand(
          printerPid,
          lupdatesave,
          null,
          null,
          printStand,
          printDetails,
          singleUserFlag,
          fullPage,
          productDetailsFlag,
          singleUserPerPrintPage,
          xzType,
          cashbookFlag,
          null,
          null,
          amount
      );
    }

    // Each checkbox state goes under its own preference key; these four are always written.
    String prefsName = "printKassenstand";
    boolean printCheckCheck = owner.printCheck.isChecked();
    CashCloseDialog.setPrefBoolean(
        owner.activity,
        prefsName,
        printCheckCheck
    );

    prefsName = "productDetails";
    boolean productCheck = owner.productCheck.isChecked();
    CashCloseDialog.setPrefBoolean(
        owner.activity,
        prefsName,
        productCheck
    );

    prefsName = "productDetailsDetails";
    boolean productDetailsCheck = owner.productDetailsCheck.isChecked();
    CashCloseDialog.setPrefBoolean(
        owner.activity,
        prefsName,
        productDetailsCheck
    );

    prefsName = "productgroupDetails";
    boolean productGroupItemChecked = owner.productGroupCheck.isChecked();
    CashCloseDialog.setPrefBoolean(
        owner.activity,
        prefsName,
        productGroupItemChecked
    );

    // The single-user state is written only with a per-user stand, and the cash-book state only
    // when the cash book is enabled.
    if (owner.perUserStand) {
      prefsName = "singleUserDetails";
      boolean singleUserCheck = owner.singleUserCheck.isChecked();
      CashCloseDialog.setPrefBoolean(
          owner.activity,
          prefsName,
          singleUserCheck
      );
    }

    Context context = owner.activity.getApplicationContext();
    boolean cashBookEnabled = OdooLogin.getCashBookEnabled(context);
    if (cashBookEnabled) {
      prefsName = "cashbookDetails";
      boolean cashbookCheck = owner.cashbookCheck.isChecked();
      CashCloseDialog.setPrefBoolean(
          owner.activity,
          prefsName,
          cashbookCheck
      );
    }

    // Last step after a print request or a non-print confirmation; the logout dialog is shown
    // under the "AbmeldenDialog" tag.
    LogoutDialog dialog = LogoutDialog.newInstance(true);
    owner.showDialogFragment(dialog, "AbmeldenDialog");
  }
}
