/*
 * Runs the checkout dialog of the point-of-sale screens. It takes the amount, order item ids and
 * preselections from its arguments, fills lists of print modes, payment types, a second payment
 * type and discounts or cancellation reasons through cursor loaders, and recomputes the discounted
 * total whenever a discount is applied. Configuration decides between a quick path that confirms
 * at once with the first payment type and discount, and the full dialog with tip, total-with-tip
 * and given-amount steppers. Static fields written by newInstance carry the host activity, option
 * flags and listeners into the instance, so newInstance must run before the fragment is shown.
 * Payment connectors reach it through three broadcast actions registered in onAttach, and an NFC
 * tag read while resumed selects a debitor by its UID; the result leaves as the Bundle from
 * buildArguments.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.andreabaccega.widget.FormEditText;
import com.blackcat.currencyedittext.CurrencyEditText;
import com.github.clans.fab.FloatingActionButton;
import com.branovex.core.account.OdooLogin;
import com.velralor.pos.R;
import com.velralor.pos.broadcastreceiver.PaymentConnectorReceiver;
import com.velralor.pos.common.CIdType;
import com.velralor.pos.common.CKonfigInfo;
import com.velralor.pos.common.CRabatteInfo;
import com.velralor.pos.common.ConfigFile;
import com.velralor.pos.common.OrientationLockHelper;
import com.velralor.pos.common.PaymentConnectorState;
import com.velralor.pos.common.PreisRunden;
import com.velralor.pos.common.ScreenDimensions;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.gui.Bestellung;
import com.velralor.pos.gui.BezahlenStornieren;
import com.velralor.pos.gui.Tische;
import com.velralor.pos.guihelper.BezahlartViewPager;
import com.velralor.pos.guihelper.MyFragmentActivity;
import com.velralor.pos.guihelper.MyFragmentActivityAuthentication;
import com.velralor.pos.guihelper.ProduktListeRotationHelper;
import com.velralor.pos.guihelper.SafeSimpleCursorAdapter;
import com.velralor.pos.ipc.ClosePaymentData;
import com.velralor.pos.ipc.ClosePaymentDlgData;
import com.velralor.pos.ipc.POSService;
import com.velralor.pos.ipc.ShopCartDataItems;
import com.velralor.pos.present.CustomerDislpayService;
import com.velralor.pos.validator.MinMaxPriceValidator;
import com.velralor.shareddb.printer.PrintData;
import com.velralor.shareddb.support.ServiceSupporter;

import app.dispatch.AppContextHolder;
import app.display.BasePresentation;
import app.display.CustomerDisplayManager;
import app.ipc.BroadcastListener;
import app.ipc.IpcHub;
import app.log.AppLog;
import app.log.DeviceHelper;
import app.logout.UserSession;
import app.menu.BaseDialogFragment;
import com.velralor.pos.print.LayoutBuilder;
import app.tutorial.DialogTapTutorialTask;
import app.tutorial.TapTutorials;
import app.ui.handlers.TaskRunnable;
import app.toast.ToastHelper;
import app.wrapper.WrapperHolder;
import com.velralor.pos.billing.util.BroadcastBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

/**
 * The NFC reader callback feeds onTagDiscovered, the loader callbacks fill the cursor-backed
 * lists, and the broadcast listener receives the payment connector actions registered in onAttach.
 */
public class PaymentDialog extends BaseDialogFragment implements NfcAdapter.ReaderCallback, LoaderManager.LoaderCallbacks, BroadcastListener {
   /**
    * Most methods call activityRef.get() without keeping their own reference, so the activity
    * passed to newInstance has to stay alive for as long as the dialog does.
    */
   public static WeakReference<MyFragmentActivity> activityRef;
   /**
    * These option flags are static, so they are shared by every instance and overwritten by each
    * newInstance call; onCreateDialog can still change bezahlartEnabled and rabattEnabled for the
    * basic retail version.
    */
   public static boolean printEnabled = true;
   public static boolean bezahlartEnabled = true;
   public static boolean rabattEnabled = true;
   /**
    * When true, the discount list shows cancellation reasons, the tip area is hidden, the customer
    * display is skipped and a total of zero closes the dialog with a toast.
    */
   public static boolean isGutschrift;
   public static boolean skipConfirm;
   /**
    * Listeners shared through static fields: valueCallback is told when the dialog closes without
    * a payment Bundle, paymentListener receives that Bundle on the quick path.
    */
   public static ValueCallback valueCallback;
   public static ConfirmListener paymentListener;
   public static AppContextHolder pendingCallback;
   /**
    * Each list shows a single cursor column in the spinner_row view: the payment type name, the
    * discount name or the cancellation reason name.
    */
   public static final String[] bezahlartFromColumns = new String[] { "ba_name" };
   public static final int[] bezahlartToViews = new int[] { R.id.spinner_row };
   public static final String[] rabattFromColumns = new String[] { "ra_name" };
   public static final int[] rabattToViews = new int[] { R.id.spinner_row };
   public static final String[] stornoFromColumns = new String[] { "sg_name" };
   public static final int[] stornoToViews = new int[] { R.id.spinner_row };
   public ArrayAdapter printModeAdapter;
   /**
    * Start with a null cursor; onLoadFinished swaps in the loaded cursors and onLoaderReset and
    * onDestroy swap them out again.
    */
   public SafeSimpleCursorAdapter bezahlartAdapter;
   public SafeSimpleCursorAdapter bezahlart2Adapter;
   public SafeSimpleCursorAdapter rabattAdapter;
   public ListView printModeList;
   public TextView totalLabel;
   public FormEditText amountInput;
   public View dialogView;
   public ListView bezahlartList;
   public ListView rabattList;
   public ListView bezahlart2List;
   public Datenbankzugriff database;

   public LinearLayout tipLayout;
   public FloatingActionButton tipUpButton;
   public FloatingActionButton tipDownButton;
   public FloatingActionButton tipTotalUpButton;
   public FloatingActionButton tipTotalDownButton;
   public FloatingActionButton givenUpButton;
   public FloatingActionButton givenDownButton;

   /**
    * -1 means no mode chosen yet; onCreateDialog then takes defaultPrintMode from the
    * configuration, and resetSelections later also restores it from there.
    */
   public int printMode = -1;
   /**
    * Read from forceInfoOnPay; when true the quick payment path is never taken and the full dialog
    * is always built.
    */
   public boolean receiptMode;
   /**
    * Positions in the lists, not database ids; bezahlart2Index of -1 means no second payment type,
    * which keeps amountInput disabled.
    */
   public int bezahlartIndex = 0;
   public int bezahlart2Index = -1;
   public int rabattIndex = 0;
   public RelativeLayout printModeLayout;
   public BezahlartViewPager bezahlartPager;
   public RelativeLayout rabattLayout;
   /**
    * inputPrice is the undiscounted amount from the arguments, totalAmount the current total after
    * applyRabatt.
    */
   public float inputPrice = 0;
   public float totalAmount = 0;

   /**
    * Passed to the database together with orderItemIds to choose which temporary order items are
    * summed and loaded.
    */
   public String tmpSuffix = null;
   public HashSet orderItemIds;
   public boolean infoVisible = true;
   /**
    * -1 means no debitor; set by onTagDiscovered and reset by resetSelections.
    */
   public long debitorId = -1;
   public String debitorName = "";
   public EditText debitorTextEdit;
   public TextView debitorNameText;
   /**
    * Built anew on each applyRabatt call; finishAndPrint uses it to clear the line display.
    */
   public LayoutBuilder linePrinter = null;
   /**
    * A value above zero means a single order product is paid; the line display and customer
    * display are updated only when it is 0.
    */
   public long bestellungProdukteId = 0;
   /**
    * rabatteId preselects a discount row by id once the list loads; debitorRabatteId records the
    * discount taken from a scanned debitor.
    */
   public long rabatteId = 0;
   public long debitorRabatteId = 0;
   public boolean cardPaymentRequested = false;
   public boolean blockPrintMode;
   public boolean customerHideDiscount = false;
   public long printerId = 0;
   public CurrencyEditText tipEdit;
   public CurrencyEditText tipTotalEdit;
   public CurrencyEditText givenEdit;
   public CustomerSelectDialog childDialog;
   public VoucherDialog secondaryDialog;
   public int groupPos;
   public int customerMode = 0;
   public long customerId = 0;
   /**
    * Both come from the ba_external_control column in updateExternalControl; rabattExternal holds
    * the flag of the second payment type row, not of the discount list. Either one being true
    * keeps the pay button disabled.
    */
   public boolean bezahlartExternal = false;
   public boolean rabattExternal = false;
   public MinMaxPriceValidator priceValidator;
   public boolean paymentClosed = false;
   /**
    * Filled from the close payment broadcast and forwarded unchanged by buildArguments.
    */
   public ArrayList printerInvoiceItems = null;
   public String paymentProviderData = null;
   /**
    * Payment type id to preselect; onLoadFinished looks for it in column 0 of the loaded rows, and
    * a scanned debitor can replace it.
    */
   public long bezahlartInputId = 0;
   public PaymentConnectorReceiver paymentReceiver;
   /**
    * Tip in currency units; applyRabatt resets it to zero whenever the discount factor is not 1.
    */
   public float tipAmount = 0f;
   public boolean skipCustomerDisplay = false;
   public boolean altFlag = false;
   public boolean useDebitorLoader = false;
   public boolean unusedFlag = false;
   public String paymentProviderInput = null;
   /**
    * Chooses the print mode string array in onCreateDialog and the mapping in indexToPrintMode and
    * printModeToIndex; the shown code only sets 0, 1, 2 or 4.
    */
   public int receiptChoice = 0;
   public int defaultDisplayMode = 1;
   public int displayModeSetting = 1;
   public int pendingDisplayMode = 1;
   /**
    * When true, onDetach keeps the broadcast registrations once and then clears the flag.
    */
   public boolean skipDetachRemoval = false;
   public float gutscheinPrice = 0f;
   public long gutscheinBezahlartId = 0;
   public boolean quickPaymentPending = false;
   public boolean autoConfirm = false;
   public boolean hideCustomerSelect = false;
   public boolean skipPrintCheck = false;
   /** Stepper positions of the tip total, given and tip fields; 1 is the smallest step. */
   public int mTipTotalStep = 1;
   public int mGivenStep = 1;
   public int mTipStep = 1;
   /**
    * Loaded lazily through loadBezahlartType on the quick path or before the pre-payment callback.
    */
   public CIdType bezahlartId;
   public ArrayList orderTmpItems;
   /**
    * Keeps the pre-payment callback from being called a second time when onStart runs again for
    * the same instance.
    */
   public boolean prePaymentCallbackDone = false;
   /**
    * Used by applyRabatt in place of a cursor row when it is called with a null position.
    */
   private static final int CRABATTE_FALLBACK_ID = 200;
   /**
    * Also passed as the identity string to valueCallback and paymentListener.
    */
   private static final String LOG_TAG = "BezahlenDialog";
   /**
    * NfcAdapter.getDefaultAdapter returns null on devices without NFC, so reader mode is only
    * switched on or off when this is not null.
    */
   public NfcAdapter nfcAdapter;
   public SwitchCompat hospitalitySwitch;
   /**
    * Wrap this dialog and are written into the static listener fields of CustomerSelectDialog and
    * VoucherDialog in onCreateDialog, showDialog and onResume.
    */
   public final WrapperHolder paymentCallback = new WrapperHolder(this);
   public final AppContextHolder rksvCallback = new AppContextHolder(this);

   @Override
   public final void refresh() {
      finishAndPrint();
      dismiss();
   }

   /**
    * Looks up the payment type index of the row at adapterPosition and rejects only types 30 and
    * 31 combined with print mode 1 or 3; a negative position, a null cursor or a missing column
    * count as allowed. For example, type 31 with print mode 3 gives false, the same type with
    * print mode 2 gives true.
    */
   public static boolean isPaymentTypeAllowed(PaymentDialog dialog, final SafeSimpleCursorAdapter cursorAdapter, int adapterPosition, int printModeVal) {
      int fpType;
      int fpColumnIndex;

      if (adapterPosition >= 0) {
         Cursor cursor = (Cursor) cursorAdapter.getItem(adapterPosition);
         if (cursor != null) {
            fpColumnIndex = cursor.getColumnIndex("ba_fp_paymentTypeIndex");
            if (fpColumnIndex != -1) {
               fpType = cursor.getInt(fpColumnIndex);
               // payment types 30 and 31 are not allowed with print modes 1 and 3
               if ((fpType == 30 || fpType == 31) && (printModeVal == 1 || printModeVal == 3)) {
                  return false;
               }
            }
         }
      }
      return true;
   }

   public static void scrollToPosition(ListView list, int pos) {
      // Scroll selected item to be on top of the visible area
      list.smoothScrollToPositionFromTop(pos, 0, 250);
   }

   /**
    * Maps a stepper position to an amount step: 1 to 5 give 1, 5, 10, 20 and 50, any value from 6
    * up gives 100, and zero or negative falls back to 1. For example, tag 4 gives 20.
    */
   public static float getAmountStep(PaymentDialog dialog, int tag) {
      switch (tag) {
         case 1: {
            return 1f;
         }
         case 2: {
            return 5f;
         }
         case 3: {
            return 10f;
         }
         case 4: {
            return 20f;
         }
         case 5: {
            return 50f;
         }
         default: {
            return tag >= 6 ? 100f : 1f;
         }
      }
   }

   /**
    * Same positions in reverse order for percentages: 1 to 5 give 100, 50, 20, 10 and 5, values
    * from 6 up give 1, and zero or negative gives 100.
    */
   public static float getPercentStep(PaymentDialog dialog, int tag) {
      switch (tag) {
         case 1: {
            return 100f;
         }
         case 2: {
            return 50f;
         }
         case 3: {
            return 20f;
         }
         case 4: {
            return 10f;
         }
         case 5: {
            return 5f;
         }
         default: {
            return tag >= 6 ? 1f : 100f;
         }
      }
   }

   /**
    * Writes all its inputs into the static fields and returns an instance without arguments;
    * onCreateDialog reads the amount and ids from getArguments() if the caller set them. Because
    * the state is static, a second call replaces the flags of any dialog already open.
    */
   public static PaymentDialog newInstance(final MyFragmentActivity activity, boolean showPrintOpt, boolean showBezahlartOpt,
      boolean showRabattOpt, boolean isGutschrift, boolean skipConfirm) {
      AppLog.info(LOG_TAG, "newInstance()");
      activityRef = new WeakReference<MyFragmentActivity>(activity);
      printEnabled = showPrintOpt;
      bezahlartEnabled = showBezahlartOpt;
      rabattEnabled = showRabattOpt;
      PaymentDialog.isGutschrift = isGutschrift;
      // Users without the u_per_rabatte permission never see the discount list, whatever
      // showRabattOpt says.
      if (!UserSession.hasPermission(UserSession.getInstance(activity.getApplicationContext()).userId, "u_per_rabatte")) {
         rabattEnabled = false;
      }
      PaymentDialog.skipConfirm = skipConfirm;
      // Clears any holder left over from an earlier dialog.
      pendingCallback = null;
      return new PaymentDialog();
   }

   /**
    * commitAllowingStateLoss lets the removal go through even after the activity has saved its
    * state; any exception, including a cleared activity reference, is logged and ignored.
    */
   public static void removeFragmentByTag(PaymentDialog dialog, String TAG) {
      Fragment fragment;
      try {
         FragmentManager fragmentManager = activityRef.get().getSupportFragmentManager();
         // check for existing that prevent adding another
         fragment = fragmentManager.findFragmentByTag(TAG);
         if (fragment != null) {
            // create a new transaction
            FragmentTransaction xaction = fragmentManager.beginTransaction();
            // remove the first dialog
            xaction.remove(fragment);
            xaction.commitAllowingStateLoss();
         }
      }
      catch (Exception e) {
         AppLog.error(LOG_TAG, e);
      }
   }

   /**
    * Removes a fragment with the same tag first so only one dialog of that tag is shown, then
    * wires this dialog's holders into the child's static listener fields before show. commit()
    * throws once state is saved; that, like any other failure, is only logged.
    */
   public final void showDialog(DialogFragment dialog, String TAG, Bundle args) {
      FragmentManager fragmentManager;
      Fragment fragment;
      try {
         fragmentManager = activityRef.get().getSupportFragmentManager();
         // check for existing that prevent adding another
         fragment = fragmentManager.findFragmentByTag(TAG);
         if (fragment != null) {
            // create a new transaction
            FragmentTransaction xaction = fragmentManager.beginTransaction();
            // remove the first dialog
            xaction.remove(fragment);
            xaction.commit();
         }

         if (args != null) {
            dialog.setArguments(args);
         }
         if (dialog instanceof CustomerSelectDialog) {
            CustomerSelectDialog.dialogListener = paymentCallback;
            CustomerSelectDialog.parentListener = rksvCallback;
         }
         else if (dialog instanceof VoucherDialog) {
            VoucherDialog.sharedHelper = paymentCallback;
            VoucherDialog.eventTracker = rksvCallback;
         }
         dialog.show(fragmentManager, TAG);
      }
      catch (Exception ex) {
         AppLog.error(LOG_TAG, ex);
      }
   }

   /**
    * position null builds a manual entry from CRABATTE_FALLBACK_ID, otherwise the discount row at
    * that position supplies its name (column 1) and value (column 2). The value becomes a factor,
    * the database sums the selected temporary items with it, and the result drives the total
    * label, the validator maximum, the three amount fields, the host fragment's discount info, the
    * line display and the customer display.
    */
   public final void applyRabatt(Integer position) {
      float rabattValue;
      float percentage;
      float finalPrice;
      Cursor cursor2;
      CRabatteInfo ret = null;

      try {
         if (position == null) {
            ret = new CRabatteInfo((String)activityRef.get().getText(R.string.manually), CRABATTE_FALLBACK_ID);
         }
         else {
            cursor2 = this.rabattAdapter.getCursor();
            // If the cursor cannot move to the position, ret stays null and only a warning is
            // logged; the total, fields and host fragments keep their old state.
            if (cursor2.moveToPosition(position)) {
               ret = new CRabatteInfo(cursor2.getString(1), cursor2.getFloat(2));
            }
         }
      }
      catch (Exception ex) {
         AppLog.warn(LOG_TAG, "setRabattValueTask, doInBackground", ex);
         ret = null;
      }

      // Set up before the host and display updates so the line display block below can use it.
      linePrinter = com.velralor.pos.print.DisplaySetup.initDisplay(activityRef.get().getApplicationContext(), this.database);

      try {
         final MyFragmentActivity activity = (MyFragmentActivity)getActivity();
         if (ret != null) {
            AppLog.info(LOG_TAG, "setRabattValueTask, ret.Wert: " + ret.Wert + ", ret.SummeKorrigiert: " + ret.SummeKorrigiert);
            rabattValue = ret.Wert;
            // A value of 10 gives (100 - 10) / 100 = 0.9; a value of 0 gives 1, which leaves the
            // tip untouched further down.
            percentage = (100f - rabattValue) / 100f;
            // A single order product with no item set is summed as a one-element set holding its
            // id.
            if (bestellungProdukteId > 0) {
               if (orderItemIds == null || orderItemIds.isEmpty()) {
                  HashSet<Long> multtmp = new HashSet<>();
                  multtmp.add(Long.valueOf(bestellungProdukteId));
                  finalPrice = database.getDiscountedSumForTmpItems(multtmp, percentage, tmpSuffix);
               }
               else {
                  finalPrice = database.getDiscountedSumForTmpItems(orderItemIds, percentage, tmpSuffix);
               }
            }
            else {
               finalPrice = database.getDiscountedSumForTmpItems(orderItemIds, percentage, tmpSuffix);
            }

            // For a credit whose items sum to about zero but which came with an input price, the
            // price itself is discounted: inputPrice 20 with factor 0.9 gives 18.
            if (isGutschrift && Math.abs(finalPrice) < 0.001f && Math.abs(inputPrice) > 0.001f) {
               finalPrice = inputPrice * percentage;
            }

            totalLabel.setText(PreisRunden.PRunden(finalPrice));
            // Negative totals are shown in the no_stock color.
            if (finalPrice >= 0) {
               totalLabel.setTextColor(getResources().getColor(R.color.text_default));
            }
            else {
               totalLabel.setTextColor(getResources().getColor(R.color.no_stock));
            }

            totalAmount = finalPrice;

            // The amount entered for a second payment type may not exceed the new total.
            if (priceValidator != null) {
               priceValidator.setMaxPrice(finalPrice);
            }

            if (percentage != 1f) { // reset gratuity on rabatt
               tipAmount = 0f;
            }

            // The fields hold cents: a total of 18.50 with no tip gives 1850 for both the
            // total-with-tip and the given field, and 0 for the tip.
            long amountRaw = Math.round((totalAmount + tipAmount) * 100f);
            long tipRaw = Math.round(tipAmount * 100f);

            tipTotalEdit.setValue(amountRaw);
            givenEdit.setValue(amountRaw);
            tipEdit.setValue(tipRaw);

            // The discount info is pushed to whichever of the three host screens is open so its
            // product list can show the discount; a discount value of 0 clears the display there.
            if (activity != null) {
               if (activity instanceof BezahlenStornieren) {
                  ((BezahlenStornieren)activity).cancelFragment.rabattinfo = ret;
                  ProduktListeRotationHelper rotationHelper = ((BezahlenStornieren)activity).cancelFragment.mSensorHelper;
                  if (rotationHelper != null) {
                     if (ret.Wert != 0f) {
                        rotationHelper.setRabatt(ret.Name, ret.Wert);
                     }
                     else {
                        rotationHelper.setRabatt(null, 0f);
                     }
                  }
               }
               else if (activity instanceof Tische) {
                  // In the table screen the info goes to the fragment tagged TischDialog, and only
                  // if that fragment currently exists.
                  Fragment fragment = ((Tische)activity).tischeFragment.activity.getSupportFragmentManager().findFragmentByTag("TischDialog");
                  if (fragment != null) {
                     ((TableDialogFragment)fragment).rabatteInfo = ret;
                     ProduktListeRotationHelper rotationHelper = ((TableDialogFragment)fragment).rotationHelper;
                     if (rotationHelper != null) {
                        if (ret.Wert != 0f) {
                           rotationHelper.setRabatt(ret.Name, ret.Wert);
                        }
                        else {
                           rotationHelper.setRabatt(null, 0f);
                        }
                     }
                  }
               }
               else if (activity instanceof Bestellung) {
                  ((Bestellung)activity).orderFragment.rabatteInfo = ret;
                  ProduktListeRotationHelper rotationHelper = ((Bestellung)activity).orderFragment.rotationHelper;
                  if (rotationHelper != null) {
                     if (ret.Wert != 0f) {
                        rotationHelper.setRabatt(ret.Name, ret.Wert);
                     }
                     else {
                        rotationHelper.setRabatt(null, 0f);
                     }
                  }
               }
            }
         }
         else {
            AppLog.warn(LOG_TAG, "setRabattValueTask, Info == NULL");
         }

         // The line display and customer display are only updated when the whole order is paid.
         if (bestellungProdukteId == 0) {
            if (linePrinter != null) {
               String paymentText = null;
               Float rabattWert = null;

               ConfigFile config = ConfigFile.getInstance(activity.getApplicationContext());
               // lineDisplayMode2 1 or 3 adds the selected payment type name, 2 or 3 adds the
               // discount value, but only for values up to 100.
               int lineDisplay2Mode = config.getIntValue("lineDisplayMode2");
               if (lineDisplay2Mode == 3 || lineDisplay2Mode == 1) {
                  Cursor cursor = (Cursor)bezahlartList.getItemAtPosition(bezahlartIndex);
                  paymentText = cursor.getString(1);
               }
               if ((lineDisplay2Mode == 3 || lineDisplay2Mode == 2) && (ret != null && ret.Wert <= 100f)) {
                  rabattWert = ret.Wert;
               }

               PrintData invoice = linePrinter.DisplayText(totalAmount, paymentText, rabattWert == null ? null : PreisRunden.PRunden(rabattWert));
               if (invoice != null) {
                  // The text built for the line display is sent through the bound printing
                  // service.
                  ServiceSupporter.getinstance(activity.getApplicationContext()).mBoundService.print(invoice);
               }
            }

            CustomerDisplayManager customerDispMgr = CustomerDisplayManager.initialise(getActivity());
            if (!skipCustomerDisplay && !isGutschrift && customerDispMgr != null) {
               customerDispMgr.updateTextDisplay(0, PreisRunden.PRunden(totalAmount), null);
            }
         }
      }
      catch (Exception ex) {
         AppLog.error(LOG_TAG, ex);
      }
   }

   @Override
   public final void onAttach(Activity activity) {
      AppLog.info(LOG_TAG, "onAttach()");

      super.onAttach(activity);

      Context context = activity.getApplicationContext();
      BroadcastBus broadcastBus = IpcHub.broadcastBus;
      broadcastBus.register(context, "com.velralor.pos.ipc.open_payment", this);
      broadcastBus.register(context, "com.velralor.pos.ipc.close_payment", this);
      broadcastBus.register(context, "com.velralor.pos.ipc.close_cancel_payment_dlg", this);
   }

   @Override
   public final Dialog onCreateDialog(Bundle savedInstanceState) {
      AppLog.info(LOG_TAG, "onCreateDialog()");
      // The dialog can only be closed through its own buttons or the connector actions.
      setCancelable(false);
      // A recreated dialog, for example after rotation, is dismissed immediately instead of being
      // rebuilt.
      if (savedInstanceState != null) {
         AppLog.info(LOG_TAG, "onCreateDialog(), orientation change -> dismiss, because not allowed");
         dismiss();
         return super.onCreateDialog(savedInstanceState);
      }

      Context context = activityRef.get().getApplicationContext();

      ConfigFile configFile = ConfigFile.getInstance(context);
      this.receiptMode = configFile.getBooleanValue("forceInfoOnPay");
      // Keeps a print mode set before creation; only the -1 marker is replaced by the configured
      // default.
      if (printMode == -1) {
         printMode = configFile.getIntValue("defaultPrintMode");
      }

      blockPrintMode = configFile.getBooleanValue("blockPrintMode");
      customerHideDiscount = configFile.getBooleanValue("customerHideDiscount");
      boolean tipChangeMoneyDisabled = configFile.getBooleanValue("tipChangeMoneyDisabled");

      this.database = Datenbankzugriff.getInstance(context);
      String input_info = null;

      Bundle args = getArguments();
      if (args != null) {
         // totalAmount starts as the undiscounted input price and the tip at zero until
         // applyRabatt runs.
         inputPrice = args.getFloat("input_price_arg");
         input_info = args.getString("input_info_arg");
         totalAmount = inputPrice;
         tipAmount = 0f;
         bestellungProdukteId = args.getLong("bestellung_produkte_id_arg");
         groupPos = args.getInt("group_pos_arg");
         rabatteId = args.getLong("input_rabatte_id_arg");
         printerId = args.getLong("printer_arg");
         bezahlartInputId = args.getLong("bezahlart_input_arg");
         paymentProviderInput = args.getString("payment_provider_data_input_arg");
         gutscheinPrice = args.getFloat("input_price_gutschein_arg");
         gutscheinBezahlartId = args.getLong("input_bezahlart_gutschein_arg");
         // Can be null when the caller passes no item set; applyRabatt then hands null to the
         // database unless a single product id is given.
         orderItemIds = (HashSet)args.getSerializable("input_orderitems_arg");
         tmpSuffix = args.getString("input_tmp_suffix_arg");
      }

      // Results of an earlier connector session are cleared so they are not forwarded by
      // buildArguments.
      printerInvoiceItems = null;
      paymentProviderData = null;

      WrapperHolder paymentDlgCallback = paymentCallback;
      AppContextHolder rksvCallbackRef = rksvCallback;

      // Child dialogs are created up front and their static listener fields point at this
      // instance's holders.
      CustomerSelectDialog customerSelectDialog = new CustomerSelectDialog();
      CustomerSelectDialog.dialogListener = paymentDlgCallback;
      CustomerSelectDialog.parentListener = rksvCallbackRef;
      childDialog = customerSelectDialog;

      VoucherDialog voucherDialog = new VoucherDialog();
      VoucherDialog.sharedHelper = paymentDlgCallback;
      VoucherDialog.eventTracker = rksvCallbackRef;
      secondaryDialog = voucherDialog;

      // check if total will be 0
      if (isGutschrift && Math.abs(totalAmount) < 0.001f) {
         ToastHelper.makeText(activityRef.get(), R.string.gutschrift_empty, Toast.LENGTH_LONG).show();
         valueCallback.onValueSelected(LOG_TAG);
         dismiss();
         return super.onCreateDialog(savedInstanceState);
      }

      // Shows the customer text display if it is not visible yet and puts the current total on it;
      // a failure while checking or showing re-initialises the manager and continues.
      CustomerDisplayManager customerDispMgr = CustomerDisplayManager.initialise(getActivity());
      if (!skipCustomerDisplay && !isGutschrift && customerDispMgr != null) {
         AppLog.info("CustomerDisplay", "textDisplayIsShow()");
         boolean textDisplayShown;
         try {
            if (customerDispMgr.bound && !DeviceHelper.isCustomerDisplayBlocked()) {
               CustomerDislpayService service = customerDispMgr.service;
               // The presentation is created on demand when the service has none yet.
               if (service.secondaryPresentation == null) {
                  service.initDisplay(service.getApplicationContext());
               }
               BasePresentation presentation = customerDispMgr.service.secondaryPresentation;
               if (presentation != null) {
                  textDisplayShown = presentation.shown;
               }
               else {
                  textDisplayShown = false;
               }
            }
            else {
               textDisplayShown = false;
            }
         }
         catch (Exception e) {
            AppLog.error("CustomerDisplay", e);
            customerDispMgr.reinitialise();
            textDisplayShown = false;
         }

         if (!textDisplayShown) {
            AppLog.info("CustomerDisplay", "showTextDisplay()");
            try {
               if (customerDispMgr.bound && !DeviceHelper.isCustomerDisplayBlocked()) {
                  CustomerDislpayService service = customerDispMgr.service;
                  if (service.secondaryPresentation == null) {
                     service.initDisplay(service.getApplicationContext());
                  }
                  BasePresentation presentation = customerDispMgr.service.secondaryPresentation;
                  if (presentation != null) {
                     presentation.show();
                  }
               }
            }
            catch (Exception e) {
               AppLog.error("CustomerDisplay", e);
               customerDispMgr.reinitialise();
            }

            customerDispMgr.updateTextDisplay(0, PreisRunden.PRunden(totalAmount), null);
         }
      }

      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
      // Either the preference or quickPaymentPending turns quick payment on, and
      // disableQuickPayment turns it off in both cases; the non-short-circuit | gives the same
      // result as ||.
      boolean premiumQuickCashSetting = prefs.getBoolean("pref_QuickCash", false);
      boolean quickPaymentDisabled = configFile.getBooleanValue("disableQuickPayment");
      boolean isQuickCashActive = (premiumQuickCashSetting | quickPaymentPending) && !quickPaymentDisabled;

      // basic retail limitation
      if (OdooLogin.getBasicRetailVersion(context)) {
         bezahlartEnabled = true;
         rabattEnabled = false;
      }

      // quick payment: pay directly with the first payment type and discount
      if (!receiptMode && isQuickCashActive && !isGutschrift && (printEnabled || bezahlartEnabled || !rabattEnabled)) {
         bezahlartId = loadBezahlartType();
         if (bezahlartId.mId == 0) {
            // reset and exit
            ToastHelper.makeText(activityRef.get(), R.string.missing_payment_type_toast, Toast.LENGTH_LONG).show();
            valueCallback.onValueSelected(LOG_TAG);
            dismiss();
            return super.onCreateDialog(savedInstanceState);
         }
         long loadedDiscountId = loadRabattId();
         if (loadedDiscountId == 0) {
            // reset and exit
            ToastHelper.makeText(activityRef.get(), R.string.missing_rabatte_toast, Toast.LENGTH_LONG).show();
            valueCallback.onValueSelected(LOG_TAG);
            dismiss();
            return super.onCreateDialog(savedInstanceState);
         }
         long bezahlartIdLoc = bezahlartId.mId;
         int paymentTypeLoc = bezahlartId.mType;

         // Types above 100 hand the payment to the close-payment-dialog listeners with the loaded
         // order items, and types 60 and 40 also go on to build the full dialog; every other type
         // confirms at once with no second payment type, tip or change.
         if (paymentTypeLoc > 100) {
            this.orderTmpItems = database.getBestellungenTmpItems(this.orderItemIds, loadRabattId(), tmpSuffix);
            if (POSService.callClosePaymentDlgListener(
               activityRef.get().getApplicationContext(),
               new ClosePaymentDlgData(bezahlartId.mId, totalAmount, bezahlartId.mType, 0, 0, 0, 0, false, null, orderTmpItems))
            ) {
               ToastHelper.makeText(activityRef.get(), R.string.payment_external, Toast.LENGTH_LONG).show();
            }
         }
         else if (paymentTypeLoc != 60 && paymentTypeLoc != 40) {
            // loadRabattId queries the database again here instead of reusing loadedDiscountId.
            Bundle outputParams = buildArguments(printMode, bezahlartIdLoc, 0, 0, loadRabattId(), totalAmount, debitorId, 0f, 0f, input_info, false);
            // The selections are reset before the listener runs so the next payment starts from
            // defaults.
            resetSelections();
            paymentListener.onDlgConfirm(LOG_TAG, outputParams);
            dismiss();
            return super.onCreateDialog(savedInstanceState);
         }
      }

      dialogView = activityRef.get().getLayoutInflater().inflate(R.layout.dialog_bezahlen_main, null);
      debitorNameText = (TextView)dialogView.findViewById(R.id.tip_info);

      totalLabel = (TextView)dialogView.findViewById(R.id.bezahlen_dialog_label);
      if (!infoVisible) {
         totalLabel.setVisibility(View.INVISIBLE);
      }

      // Two adapters on the same columns: one for the main payment type list, one for the second
      // payment type list.
      bezahlartAdapter = new SafeSimpleCursorAdapter(activityRef.get(), R.layout.spinner_simple, null, bezahlartFromColumns, bezahlartToViews, 0);
      bezahlart2Adapter = new SafeSimpleCursorAdapter(activityRef.get(), R.layout.spinner_simple, null, bezahlartFromColumns, bezahlartToViews, 0);
      // Credits show cancellation reasons in the discount list and relabel its heading.
      if (isGutschrift) {
         rabattAdapter = new SafeSimpleCursorAdapter(activityRef.get(), R.layout.spinner_simple, null, stornoFromColumns, stornoToViews, 0);

         TextView rabatteLabel = (TextView)dialogView.findViewById(R.id.rabatte_text);
         rabatteLabel.setText(R.string.storno_grund);
      }
      else {
         rabattAdapter = new SafeSimpleCursorAdapter(activityRef.get(), R.layout.spinner_simple, null, rabattFromColumns, rabattToViews, 0);
      }

      ServiceSupporter.getinstance(activityRef.get()).isClient();

      ((BezahlartViewPager)dialogView.findViewById(R.id.bezahlart_pager)).setPagingEnabled(false);

      String[] printModes;

      // With rkspEnabled or tseEnabled, configEnableBon or a debitor/hotel setup picks
      // print_modes_2 (choice 1) or, with forceNoPrint, print_modes_all (choice 0); otherwise
      // print_modes_1 (choice 2) or, with forceNoPrint, print_modes_3 (choice 4). Without either
      // flag the full list is used. receiptChoice has to match the array because the
      // position-to-mode mapping depends on it.
      boolean rkspEnabled = Datenbankzugriff.isRKSVEnabledDB();
      boolean tseEnabled = Datenbankzugriff.isTSEEnabledDB();
      boolean forceNoPrint = configFile.getBooleanValue("forceNoPrint");
      if (rkspEnabled || tseEnabled) {
         boolean configEnableBon = configFile.getBooleanValue("configEnableBon");
         if (configEnableBon || database.isDebitorOrHotel()) {
            if (forceNoPrint) {
               printModes = activityRef.get().getResources().getStringArray(R.array.print_modes_all);
               this.receiptChoice = 0;
            }
            else {
               printModes = activityRef.get().getResources().getStringArray(R.array.print_modes_2);
               this.receiptChoice = 1;
            }
         }
         else {
            if (forceNoPrint) {
               printModes = activityRef.get().getResources().getStringArray(R.array.print_modes_3);
               this.receiptChoice = 4;
            }
            else {
               printModes = activityRef.get().getResources().getStringArray(R.array.print_modes_1);
               this.receiptChoice = 2;
            }
         }
      }
      else {
         printModes = activityRef.get().getResources().getStringArray(R.array.print_modes_all);
         this.receiptChoice = 0;
      }

      CKonfigInfo confHospitalityInfo = database.getKonfigValue("Hospitality_receipt", null);
      hospitalitySwitch = (SwitchCompat)dialogView.findViewById(R.id.hospitality_switch);
      // The hospitality switch is only shown when the config value exists, is non-empty and is not
      // exactly "False".
      if (confHospitalityInfo != null && (confHospitalityInfo.Value != null && confHospitalityInfo.Value.length() > 0 && !confHospitalityInfo.Value.equals("False"))) {
         hospitalitySwitch.setVisibility(View.VISIBLE);
      }
      else {
         hospitalitySwitch.setVisibility(View.GONE);
      }

      printModeAdapter = new ArrayAdapter(activityRef.get(), R.layout.spinner_simple, printModes);
      printModeList = (ListView)dialogView.findViewById(R.id.print_select_list);
      printModeList.setAdapter(printModeAdapter);
      // The second argument tells the shared handler which list was clicked: 0 print mode, 1
      // second payment type, 2 payment type, 3 discount.
      printModeList.setOnItemClickListener(new ItemClickHandler(this, 0));

      debitorTextEdit = (EditText)dialogView.findViewById(R.id.debitor_input);
      if (input_info != null) {
         debitorTextEdit.setText(input_info);
      }

      tipLayout = (LinearLayout)dialogView.findViewById(R.id.tip_layout);

      // Focus goes to the print mode list so no amount field opens the keyboard; with
      // skipCustomerDisplay the debitor input is hidden as well.
      if (isGutschrift || !infoVisible || skipCustomerDisplay || tipChangeMoneyDisabled) {
         printModeList.requestFocus();
         if(skipCustomerDisplay){
            debitorTextEdit.setVisibility(View.GONE);
         }
      }

      if(tipChangeMoneyDisabled || isGutschrift || skipCustomerDisplay){
         tipLayout.setVisibility(View.GONE);
      }
      else{
         tipLayout.setVisibility(View.VISIBLE);
      }

      amountInput = (FormEditText)dialogView.findViewById(R.id.bezahlen_dialog_input);
      // Entered amounts must lie between 0 and the total; applyRabatt lowers or raises the maximum
      // when the discount changes.
      priceValidator = new MinMaxPriceValidator(activityRef.get().getResources().getString(R.string.error_invalid_amount_provided), totalAmount, 0f);
      amountInput.addValidator(priceValidator);

      bezahlart2List = (ListView)dialogView.findViewById(R.id.bezahlart2_select_list);
      bezahlart2List.setAdapter(bezahlart2Adapter);
      bezahlart2List.setOnItemClickListener(new ItemClickHandler(this, 1));

      bezahlartList = (ListView)dialogView.findViewById(R.id.bezahlart_select_list);
      bezahlartList.setAdapter(bezahlartAdapter);
      bezahlartList.setOnItemClickListener(new ItemClickHandler(this, 2));

      rabattList = (ListView)dialogView.findViewById(R.id.rabatt_select_list);
      rabattList.setAdapter(rabattAdapter);
      rabattList.setOnItemClickListener(new ItemClickHandler(this, 3));

      // Runs before the dialog exists, so only the lists and fields found so far are enabled; the
      // buttons are handled later in onStart.
      setUiBlocked(false);

      // Layout Settings: Print Mode List
      printModeLayout = (RelativeLayout)dialogView.findViewById(R.id.print_select_layout);
      // A hidden print mode list still keeps the mode chosen from the configuration.
      if (!printEnabled) {
         printModeLayout.setVisibility(View.GONE);
      }
      else {
         if ((savedInstanceState != null) && (savedInstanceState.containsKey("PRINTMODE_SELECTED"))) {
            printMode = savedInstanceState.getInt("PRINTMODE_SELECTED", 0);
         }
      }

      // Layout Settings: Bezahlart List
      bezahlartPager = (BezahlartViewPager)dialogView.findViewById(R.id.bezahlart_pager);
      if (!bezahlartEnabled) {
         bezahlartPager.setVisibility(View.GONE);
      }
      else {
         if ((savedInstanceState != null) && (savedInstanceState.containsKey("BEZAHLART_SELECTED"))) {
            bezahlartIndex = savedInstanceState.getInt("BEZAHLART_SELECTED", 0);
         }
         if ((savedInstanceState != null) && (savedInstanceState.containsKey("BEZAHLART_SELECTED_2"))) {
            bezahlart2Index = savedInstanceState.getInt("BEZAHLART_SELECTED_2", -1);
         }
         if ((savedInstanceState != null) && (savedInstanceState.containsKey("BEZAHLART_DEBITOR_ID"))) {
            debitorId = savedInstanceState.getLong("BEZAHLART_DEBITOR_ID", -1);
         }
         if ((savedInstanceState != null) && (savedInstanceState.containsKey("BEZAHLART_DEBITOR_NAME"))) {
            debitorName = savedInstanceState.getString("BEZAHLART_DEBITOR_NAME", "");
         }
      }

      // Layout Settings: Rabatt List
      rabattLayout = (RelativeLayout)dialogView.findViewById(R.id.rabatt_select_layout);
      // The discount area stays visible for credits even without discount rights, because it then
      // holds the cancellation reasons.
      if (rabattEnabled || isGutschrift) {
         if ((savedInstanceState != null) && (savedInstanceState.containsKey("RABATT_SELECTED"))) {
            rabattIndex = savedInstanceState.getInt("RABATT_SELECTED", 0);
         }
      }
      else {
         rabattLayout.setVisibility(View.GONE);
      }

      debitorNameText.setText(debitorName);

      if (savedInstanceState != null) {
         if (savedInstanceState.containsKey("PRINT_ENABLED")) {
            printEnabled = savedInstanceState.getBoolean("PRINT_ENABLED", true);
         }
         if (savedInstanceState.containsKey("BEZAHLART_ENABLED")) {
            bezahlartEnabled = savedInstanceState.getBoolean("BEZAHLART_ENABLED", true);
         }
         if (savedInstanceState.containsKey("RABATT_ENABLED")) {
            rabattEnabled = savedInstanceState.getBoolean("RABATT_ENABLED", true);
         }
      }

      // Loader ids 100 and 105 fill the payment list, 104 the second one, 101 the discounts and 102 the storno
      // reasons. onLoadFinished, onLoaderReset and onDestroy key on the same ids.
      if (bezahlartEnabled) {
         // Loader 105 replaces 100 when useDebitorLoader is set; loader 104 fills the second list
         // whenever payment types are shown.
         if (this.useDebitorLoader) {
            activityRef.get().getSupportLoaderManager().initLoader(105, null, this);
         }
         else if (isGutschrift) {
            activityRef.get().getSupportLoaderManager().initLoader(100, null, this);
         }
         else {
            activityRef.get().getSupportLoaderManager().initLoader(100, null, this);
         }
         activityRef.get().getSupportLoaderManager().initLoader(104, null, this);
      }

      // Without a visible discount list no loader runs, so the total is computed straight away
      // from rabattIndex.
      if (rabattEnabled || isGutschrift) {
         if (isGutschrift) {
            activityRef.get().getSupportLoaderManager().initLoader(102, null, this);
         }
         else {
            activityRef.get().getSupportLoaderManager().initLoader(101, null, this);
         }
      }
      else {
         applyRabatt((isGutschrift) ? null : Integer.valueOf(rabattIndex));
      }

      // Layout Settings: Tip
      Locale locale = Datenbankzugriff.getLocale();

      tipEdit = (CurrencyEditText)dialogView.findViewById(R.id.tip_textbox);
      tipTotalEdit = (CurrencyEditText)dialogView.findViewById(R.id.amount_with_tip_textbox);
      givenEdit = (CurrencyEditText)dialogView.findViewById(R.id.customer_given_amount_textbox);

      // Without a tip product neither the tip nor the total-with-tip can be edited, but the given
      // amount can.
      if (!database.existTipProduct()) {
         tipEdit.setEnabled(false);
         tipTotalEdit.setEnabled(false);
      }

      // Tip, total and given fields use the database locale with two decimals and reject negative
      // input.
      tipEdit.setAllowNegativeValues(false);
      tipEdit.setLocale(locale);
      tipEdit.setDefaultLocale(locale);
      tipEdit.setDecimalDigits(2);

      tipUpButton = (FloatingActionButton)dialogView.findViewById(R.id.tip_plus_button);
      tipDownButton = (FloatingActionButton)dialogView.findViewById(R.id.tip_min_button);
      // Stepper ids: 0 and 1 raise and lower the total, 2 and 3 the given amount, 4 and 5 the tip.
      tipUpButton.setOnClickListener(new StepperClickListener(this, 4));
      tipDownButton.setOnClickListener(new StepperClickListener(this, 5));

      // Focus ids are 0 total, 1 given, 2 tip; only the tip and total fields get an
      // AmountTextWatcher, the given field gets an empty watcher.
      tipEdit.setOnFocusChangeListener(new FieldFocusListener(this, 2));
      tipEdit.addTextChangedListener(new  AmountTextWatcher(this, 1));

      tipTotalEdit.setAllowNegativeValues(false);
      tipTotalEdit.setLocale(locale);
      tipTotalEdit.setDefaultLocale(locale);
      tipTotalEdit.setDecimalDigits(2);

      tipTotalUpButton = (FloatingActionButton)dialogView.findViewById(R.id.total_plus_button);
      tipTotalDownButton = (FloatingActionButton)dialogView.findViewById(R.id.total_min_button);
      tipTotalUpButton.setOnClickListener(new StepperClickListener(this, 0));
      tipTotalDownButton.setOnClickListener(new StepperClickListener(this, 1));

      tipTotalEdit.setOnFocusChangeListener(new FieldFocusListener(this, 0));
      tipTotalEdit.addTextChangedListener(new  AmountTextWatcher(this, 0));

      givenEdit.setAllowNegativeValues(false);
      givenEdit.setLocale(locale);
      givenEdit.setDefaultLocale(locale);
      givenEdit.setDecimalDigits(2);

      givenUpButton = (FloatingActionButton)dialogView.findViewById(R.id.given_plus_button);
      givenDownButton = (FloatingActionButton)dialogView.findViewById(R.id.given_min_button);
      givenUpButton.setOnClickListener(new StepperClickListener(this, 2));
      givenDownButton.setOnClickListener(new StepperClickListener(this, 3));

      givenEdit.setOnFocusChangeListener(new FieldFocusListener(this, 1));
      givenEdit.addTextChangedListener(new EmptyTextWatcher());

      if((savedInstanceState != null) && (savedInstanceState.containsKey("TIP"))){
         tipEdit.setValue(savedInstanceState.getLong("TIP", 0));
      }
      else{
         tipEdit.setValue(0);
      }

      // The fields hold cents: a total of 12.34 becomes 1234.
      long rawValue = Math.round(totalAmount * 100.0f);
      if((savedInstanceState != null) && (savedInstanceState.containsKey("TIP_TOTAL"))){
         tipTotalEdit.setValue(savedInstanceState.getLong("TIP_TOTAL", rawValue));
      }
      else{
         tipTotalEdit.setValue(rawValue);
      }

      if((savedInstanceState != null) && (savedInstanceState.containsKey("GIVEN"))){
         givenEdit.setValue(savedInstanceState.getLong("GIVEN", rawValue));
      }
      else{
         givenEdit.setValue(rawValue);
      }

      // The stored print mode is turned into its row in the current array before it is checked and
      // scrolled to.
      int choiceMode = printModeToIndex(printMode);
      printModeList.setItemChecked(choiceMode, true);
      scrollToPosition(printModeList, choiceMode);
      // With blockPrintMode the user sees the mode but cannot change it.
      if (blockPrintMode) {
         printModeList.setEnabled(false);
      }

      nfcAdapter = NfcAdapter.getDefaultAdapter(activityRef.get());

      // we build the custom dialog
      AlertDialog.Builder builder = new AlertDialog.Builder(activityRef.get(), R.style.OnlyRoundedCornersAlertDialogTheme);
      builder.setView(dialogView);
      builder.setCancelable(false);
      builder.setPositiveButton(R.string.pay_now, null);
      builder.setNegativeButton(R.string.cancel, null);
      return builder.create();
   }

   @Override
   public final Loader onCreateLoader(int id, Bundle args) {
      PaymentTypeCursorLoader loader = null;
      try {
         AppLog.info(LOG_TAG, "onCreateLoader: " + String.valueOf(id));
         switch (id) {
            case 100: {
               loader = new PaymentTypeCursorLoader(this, activityRef.get(), Datenbankzugriff.CONTENT_URI_BEZAHLART, 0);
               break;
            }
            case 101: {
               loader = new PaymentTypeCursorLoader(this, activityRef.get(), Datenbankzugriff.CONTENT_URI_RABATTE, 4);
               break;
            }
            case 102: {
               loader = new PaymentTypeCursorLoader(this, activityRef.get(), Datenbankzugriff.CONTENT_URI_STORNOGRUND, 5);
               break;
            }
            case 103: {
               loader = new PaymentTypeCursorLoader(this, activityRef.get(), Datenbankzugriff.CONTENT_URI_BEZAHLART, 3);
               break;
            }
            case 104: {
               loader = new PaymentTypeCursorLoader(this, activityRef.get(), Datenbankzugriff.CONTENT_URI_BEZAHLART, 2);
               break;
            }
            case 105: {
               loader = new PaymentTypeCursorLoader(this, activityRef.get(), Datenbankzugriff.CONTENT_URI_BEZAHLART, 1);
               break;
            }
            default: {
               break;
            }
         }
      }
      catch (Exception ex) {
         AppLog.error(LOG_TAG, ex);
      }
      return loader;
   }

   @Override
   public final void onDestroy() {
      AppLog.info(LOG_TAG, "onDestroy()");

      try {
         MyFragmentActivity activity = activityRef.get();
         // Loaders live in the activity's LoaderManager, not the fragment's, so they would outlive
         // the dialog if they were not destroyed here.
         activity.getSupportLoaderManager().destroyLoader(100);
         activity.getSupportLoaderManager().destroyLoader(101);
         activity.getSupportLoaderManager().destroyLoader(102);
         activity.getSupportLoaderManager().destroyLoader(104);
         activity.getSupportLoaderManager().destroyLoader(103);
         activity.getSupportLoaderManager().destroyLoader(105);
      }
      catch(Exception ex) {
         AppLog.warn(LOG_TAG, "Error: " + ex.getMessage());
      }

      if (printModeList != null) {
         printModeList.setAdapter(null);
         printModeList = null;
      }

      if (bezahlartList != null) {
         bezahlartList.setAdapter(null);
         bezahlartList = null;
      }

      if (bezahlart2List != null) {
         bezahlart2List.setAdapter(null);
         bezahlart2List = null;
      }

      if (rabattList != null) {
         rabattList.setAdapter(null);
         rabattList = null;
      }

      if (printModeAdapter != null) {
         printModeAdapter = null;
      }
      if (bezahlartAdapter != null) {
         bezahlartAdapter.swapCursor(null);
         bezahlartAdapter = null;
      }
      if (bezahlart2Adapter != null) {
         bezahlart2Adapter.swapCursor(null);
         bezahlart2Adapter = null;
      }
      if (rabattAdapter != null) {
         rabattAdapter.swapCursor(null);
         rabattAdapter = null;
      }

      totalLabel = null;
      amountInput = null;
      priceValidator = null;
      dialogView = null;

      super.onDestroy();
   }

   @Override
   public final void onDetach() {
      AppLog.info(LOG_TAG, "onDetach()");

      if (skipDetachRemoval == false) {
         Context context = getActivity().getApplicationContext();
         BroadcastBus broadcastBus = IpcHub.broadcastBus;
         broadcastBus.unregister(context, "com.velralor.pos.ipc.open_payment");
         broadcastBus.unregister(context, "com.velralor.pos.ipc.close_payment");
         broadcastBus.unregister(context, "com.velralor.pos.ipc.close_cancel_payment_dlg");
      }
      else {
         AppLog.info(LOG_TAG, "Payment Listener Workaroud => ommitting removing listener");
      }
      // skipDetachRemoval only skips a single detach.
      skipDetachRemoval = false;

      super.onDetach();
   }

   @Override
   public final void onLoadFinished(Loader cursorLoader, Object result) {
      Cursor data = (Cursor)result;
      try {
         int id = cursorLoader.getId();
         AppLog.info(LOG_TAG, "onLoadFinished: " + String.valueOf(id));
         switch (id) {
            case 100:
            case 103:
            case 105: {
               if (bezahlartList == null) {
                  bezahlartList = (ListView)dialogView.findViewById(R.id.bezahlart_select_list);
               }
               bezahlartAdapter.swapCursor(data);
               // Scans column 0 for bezahlartInputId. A match at position 0 leaves bezahlartIndex
               // as it was; id 7 found in the third row gives position 2.
               long conditionForSelection = this.bezahlartInputId;
               if (conditionForSelection > 0L) {
                  // position of the preselected payment type, 0 if not found
                  int selectedPosition = 0;
                  if (data != null && data.moveToFirst()) {
                     int position = 0;
                     do {
                        if (data.getLong(0) == conditionForSelection) {
                           selectedPosition = position;
                           break;
                        }
                        position++;
                     } while (data.moveToNext());
                  }
                  if (selectedPosition > 0) {
                     this.bezahlartIndex = selectedPosition;
                  }
               }

               // The customer display gets the same cursor and selection, then
               // applyDebitorSelection may move the selection to another row if the user lacks
               // debitor rights.
               this.bezahlartList.setItemChecked(this.bezahlartIndex, true);
               updateExternalControl(bezahlartAdapter, bezahlartIndex, bezahlart2Adapter, bezahlart2Index);

               CustomerDisplayManager customerDispMgr = CustomerDisplayManager.initialise(getActivity());
               if (!skipCustomerDisplay && !isGutschrift && customerDispMgr != null) {
                  customerDispMgr.changeTextCursor(data);
                  customerDispMgr.setTextSelection(bezahlartIndex);
               }

               // validate selection
               this.bezahlartIndex = applyDebitorSelection(bezahlartAdapter, bezahlartList, bezahlartIndex);
               break;
            }
            case 101:
            case 102: {
               if (this.rabattList == null) {
                  rabattList = (ListView)dialogView.findViewById(R.id.rabatt_select_list);
               }
               rabattAdapter.swapCursor(data);

               long conditionForSelection = this.rabatteId;
               // A rabatteId that is not in the list (-1) keeps the current rabattIndex.
               if (conditionForSelection > 0L) {
                  int pos = findPositionById(data, conditionForSelection);
                  if (pos != -1) {
                     rabattIndex = pos;
                  }
               }
               if (rabattList != null) {
                  rabattList.setItemChecked(rabattIndex, true);
                  scrollToPosition(rabattList, rabattIndex);
                  // Credits pass null, so the total uses the fallback entry instead of a
                  // cancellation reason row.
                  applyRabatt((isGutschrift) ? null : Integer.valueOf(rabattIndex));
               }
               break;
            }
            case 104: {
               if (bezahlart2List == null) {
                  bezahlart2List = (ListView)dialogView.findViewById(R.id.bezahlart2_select_list);
               }
               bezahlart2Adapter.swapCursor(data);

               // An amount can only be entered while a second payment type is selected.
               if (bezahlart2Index >= 0) {
                  amountInput.setEnabled(true);
               }
               else {
                  amountInput.setEnabled(false);
               }

               bezahlart2List.setItemChecked(bezahlart2Index, true);
               scrollToPosition(bezahlart2List, bezahlart2Index);

               updateExternalControl(bezahlartAdapter, bezahlartIndex, bezahlart2Adapter, bezahlart2Index);

               // validate selection
               this.bezahlart2Index = applyDebitorSelection(bezahlart2Adapter, bezahlart2List, bezahlart2Index);
               break;
            }
            default: {
               break;
            }
         }
      }
      catch (Exception ex) {
         AppLog.info(LOG_TAG, "Error: " + ex.getMessage());
      }
   }

   @Override
   public final void onLoaderReset(Loader cursorLoader) {
      try {
         int id = cursorLoader.getId();
         AppLog.info(LOG_TAG, "onLoaderReset: " + String.valueOf(id));
         switch (id) {
            case 100:
            case 103:
            case 105: {
               if (bezahlartAdapter != null) {
                  bezahlartAdapter.swapCursor(null);
               }

               CustomerDisplayManager customerDispMgr = CustomerDisplayManager.initialise(activityRef.get());
               if (!skipCustomerDisplay && !isGutschrift && customerDispMgr != null) {
                  customerDispMgr.changeTextCursor(null);
               }
               break;
            }
            case 101:
            case 102: {
               if (rabattAdapter != null) {
                  rabattAdapter.swapCursor(null);
               }
               break;
            }
            case 104: {
               if (bezahlart2Adapter != null) {
                  bezahlart2Adapter.swapCursor(null);
               }
               break;
            }
            default: {
               break;
            }
         }
      }
      catch (Exception ex) {
         AppLog.error(LOG_TAG, ex);
      }
   }

   @Override
   public final void onPause() {
      // Reader mode is enabled again in onResume.
      if (nfcAdapter != null) {
         nfcAdapter.disableReaderMode(activityRef.get());
      }
      super.onPause();
   }

   @Override
   public final void onResume() {
      WrapperHolder paymentDlgCallback = paymentCallback;
      AppContextHolder rksvCallbackRef = rksvCallback;

      if (childDialog != null) {
         CustomerSelectDialog.dialogListener = paymentDlgCallback;
         CustomerSelectDialog.parentListener = rksvCallbackRef;
      }

      if (secondaryDialog != null) {
         VoucherDialog.sharedHelper = paymentDlgCallback;
         VoucherDialog.eventTracker = rksvCallbackRef;
      }

      super.onResume();

      if (nfcAdapter != null) {
         Bundle options = new Bundle();
         // Work around for some broken Nfc firmware implementations that poll the card too fast
         options.putInt(NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY, 250);

         // All tag technologies are read and the NDEF check is skipped, so onTagDiscovered
         // receives each tag and only its UID is used; the 250 ms presence check delay slows the
         // polling.
         nfcAdapter.enableReaderMode(activityRef.get(),
                 this,
                 NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_NFC_B |
                         NfcAdapter.FLAG_READER_NFC_F | NfcAdapter.FLAG_READER_NFC_V |
                         NfcAdapter.FLAG_READER_NFC_BARCODE | NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK,
                 options);
      }
   }

   @Override
   public final void onSaveInstanceState(Bundle outState) {
      AppLog.info(LOG_TAG, "onSaveInstanceState()");
      try {
         outState.putBoolean("PRINT_ENABLED", printEnabled);
         outState.putBoolean("BEZAHLART_ENABLED", bezahlartEnabled);
         outState.putBoolean("RABATT_ENABLED", rabattEnabled);
         outState.putInt("PRINTMODE_SELECTED", printMode);
         outState.putInt("BEZAHLART_SELECTED", bezahlartIndex);
         outState.putInt("BEZAHLART_SELECTED_2", bezahlart2Index);
         outState.putInt("RABATT_SELECTED", rabattIndex);
         outState.putLong("BEZAHLART_DEBITOR_ID", debitorId);
         outState.putString("BEZAHLART_DEBITOR_NAME", debitorName);

         outState.putLong("TIP", tipEdit.getRawValue());
         outState.putLong("TIP_TOTAL", tipTotalEdit.getRawValue());
         outState.putLong("GIVEN", givenEdit.getRawValue());
      }
      catch(Exception ex) {
         AppLog.error(LOG_TAG, ex);
      }

      super.onSaveInstanceState(outState);
   }

   @Override
   public final void onStart() {
      // register to receive broadcasts
      IntentFilter i = new IntentFilter("com.velralor.pos.broadcastreceiver.pc");
      paymentReceiver = new PaymentConnectorReceiver();

      // From API 33 the export flag can be given; this receiver is declared exported so broadcasts
      // from other apps reach it.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
         getActivity().registerReceiver(paymentReceiver, i, android.content.Context.RECEIVER_EXPORTED);
      }
      else {
         getActivity().registerReceiver(paymentReceiver, i);
      }

      AppLog.info(LOG_TAG, "onStart()");
      try {
         ((MyFragmentActivityAuthentication)getActivity()).setDlgRunning(true);
      }
      catch (Exception e) {
         AppLog.error(LOG_TAG,e);
      }

      try {
         // super.onStart() shows the dialog; getButton returns the buttons only after that.
         super.onStart();

         Dialog dialog = getDialog();

         adjustDialogSize(dialog);

         if (dialog instanceof AlertDialog) {
            // If pre-payment listeners exist, they get the first payment type, total and order
            // items; a true return means an answer is pending, so the UI stays blocked until the
            // answer arrives.
            if (POSService.sizeOfPrePaymentDlgListener() > 0 && !prePaymentCallbackDone) {
               if (this.bezahlartId == null) {
                  this.bezahlartId = loadBezahlartType();
               }
               if (orderTmpItems == null) {
                  this.orderTmpItems = database.getBestellungenTmpItems(this.orderItemIds, loadRabattId(), tmpSuffix);
               }

               if (POSService.callPrePaymentDlgCallback(
                  activityRef.get().getApplicationContext(),
                  new ClosePaymentDlgData(bezahlartId.mId, totalAmount, bezahlartId.mType, 0, 0, 0, 0, false,null,orderTmpItems))
               ) {
                  // wait for callback
                  prePaymentCallbackDone = true;
                  setUiBlocked(true);
               }
            }

            AlertDialog alertDialog = (AlertDialog) dialog;
            View payButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            View cancelButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);

            // An external payment type on either list keeps the pay button off; otherwise it is
            // enabled unless the UI is blocked.
            if (bezahlartExternal || rabattExternal) {
               alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
            }
            else if (!uiBlocked) {
               alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
            }

            // only overwrite onClick AFTER show
            payButton.setOnClickListener(new PayButtonClickListener(this, (AlertDialog)dialog, 0));
            cancelButton.setOnClickListener(new PayButtonClickListener(this, (AlertDialog)dialog, 1));

            OrientationLockHelper.doOrientationLock(getActivity(), true);

            View view = dialogView;
            ListView paymentModes = null;
            ListView paymentDetails1 = null;
            ListView paymentDetails2 = null;
            CurrencyEditText labelTip = null;
            CurrencyEditText labelTotal = null;
            CurrencyEditText labelGiven = null;

            // Hidden sections are passed as null so the tutorial skips them.
            if (printModeLayout.getVisibility() == View.VISIBLE) {
               paymentModes = printModeList;
            }

            if (bezahlartPager.getVisibility() == View.VISIBLE) {
               paymentDetails1 = bezahlartList;
            }

            if (rabattLayout.getVisibility() == View.VISIBLE) {
               paymentDetails2 = rabattList;
            }

            if (tipLayout.getVisibility() == View.VISIBLE) {
               labelTip = tipEdit;
               labelTotal = tipTotalEdit;
               labelGiven = givenEdit;
            }

            // show the tap tutorial once
            if (!TapTutorials.isTutorialShown(dialog.getContext(), 7)) {
               Handler handler = new Handler();
               handler.postDelayed(new DialogTapTutorialTask((AlertDialog)dialog, view, paymentModes, paymentDetails1, paymentDetails2, labelTip, labelTotal, labelGiven), 500);
            }
         }
         else {
            AppLog.info(LOG_TAG, "onStart(): dialog is not AlertDialog, skipping button setup");
         }
      }
      catch (Exception ex) {
         AppLog.error(LOG_TAG, ex);
      }
   }

   @Override
   public final void onStop() {
      AppLog.info(LOG_TAG, "onStop()");

      try {
         ((MyFragmentActivityAuthentication)getActivity()).setDlgRunning(false);
      }
      catch (Exception e) {
      }

      super.onStop();
      getActivity().unregisterReceiver(paymentReceiver);
   }

   @Override
   public final void onReceiveBroadcast(String action, Bundle parameters) {
      Bundle data;
      Context context = getActivity().getApplicationContext();

      switch (action) {
         case "com.velralor.pos.ipc.open_payment": {
            AppLog.info(LOG_TAG, "OPEN_PAYMENT");

            data = new Bundle();
            // Status 1 means one of the selected payment types is under external control, -1 means
            // none is.
            if(bezahlartExternal || rabattExternal) {
               data.putInt("open_payment_service_arg_status", 1);
            }
            else {
               data.putInt("open_payment_service_arg_status", -1);
            }

            // An unparsable or empty amount counts as 0 and sends the full total. Otherwise, with
            // a total of 50 and 20 entered, 30 is sent; if the second payment type is external,
            // the 20 itself is sent.
            float amount = 0;
            try {
               amount = Float.parseFloat(amountInput.getText().toString());
            }
            catch (NumberFormatException e) {
            }

            if (amount == 0) {
               amount = totalAmount;
            }
            else if (!rabattExternal) {
               amount = (totalAmount - amount);
            }

            data.putFloat("open_payment_service_arg_amount", amount);
            IpcHub.broadcastBus.send(context, "com.velralor.pos.ipc.open_payment_service", data);

            break;
         }
         case "com.velralor.pos.ipc.close_payment": {
            AppLog.info(LOG_TAG, "CLOSE_PAYMENT");
            boolean successful;
            // The connector is marked inactive before its results are read.
            PaymentConnectorState.setInactive("BezahlenDialog.CLOSE_PAYMENT");

            successful = parameters.getBoolean("close_payment_arg_successfull");

            ClosePaymentData closeData = parameters.getParcelable("close_payment_arg_data");
            ArrayList<ShopCartDataItems> additionalItems = null;

            if (closeData != null) {
               long printerIdUpd = closeData.getPrinterId();
               long customerIdUpd = closeData.getCustomerId();

               additionalItems = closeData.getAdditionalShopCartDataItems();
               // Only positive ids replace the printer and customer; a customer id also sets
               // customerMode 2, which buildArguments then sends as the print mode.
               if (printerIdUpd > 0) {
                  printerId = printerIdUpd;
               }
               if (customerIdUpd > 0) {
                  customerMode = 2;
                  customerId = customerIdUpd;
               }
               printerInvoiceItems = closeData.getPrinterInvoiceItems();
               paymentProviderData = closeData.getPaymentProviderData();

               tipAmount = closeData.getTip();
            }
            // Only a successful close stores the extra cart items and confirms the dialog without asking the listeners again.
            if (successful) {
               POSService.putAdditionalShopcartItems(activityRef.get().getApplicationContext(), additionalItems);
               autoConfirm = true;
               getActivity().runOnUiThread(new PaymentActionRunnable(this, 2));
            }
            else {
               getActivity().runOnUiThread(new PaymentActionRunnable(this, 3));
            }
            break;
         }
         case "com.velralor.pos.ipc.close_cancel_payment_dlg": {
            PaymentConnectorState.setInactive("BezahlenDialog.CLOSE_CANCEL_PAYMENT_DLG");
            // Action 1 of PaymentActionRunnable handles the cancel; actions 2 and 3 above handle a
            // successful and a failed close.
            getActivity().runOnUiThread(new PaymentActionRunnable(this, 1));
            break;
         }
         default: {
            break;
         }
      }
   }

   @Override
   public final void onTagDiscovered(Tag tag) {
      byte[] tagId = tag.getId();
      StringBuilder sb = new StringBuilder(tagId.length * 2);
      for (byte b : tagId) sb.append(String.format("%02X", b));

      String uid = sb.toString();
      AppLog.info(LOG_TAG, "onTagDiscovered, tag: " + tag + ", UID: " + uid);

      // check database
      Cursor cursor = database.getDebitorByBarcode(uid);
      if (cursor != null) {
         if (cursor.moveToFirst()) {
            long selectedId = cursor.getLong(0);
            String selectedName = cursor.getString(1);
            // Column 10 holds the debitor's discount id and column 11 its payment type id; 0 or
            // less leaves the current preselection.
            long rabatteId = cursor.getLong(10);
            long bezahlartId = cursor.getLong(11);

            AppLog.info(LOG_TAG,"mSelectedId: "+ selectedId + ", selectedName: " + selectedName );

            PaymentDialog.this.debitorId = selectedId;
            PaymentDialog.this.debitorName = selectedName;

            if (rabatteId > 0) {
               if (isGutschrift) {
                  // we can't update the ID for delete actions
               }
               else {
                  PaymentDialog.this.rabatteId = rabatteId;
                  PaymentDialog.this.debitorRabatteId = rabatteId;
               }
            }

            if (bezahlartId > 0) {
               PaymentDialog.this.bezahlartInputId = bezahlartId;
            }

            // switch to UI thread
            printModeList.post(new TaskRunnable(this, selectedName,15));

         }
         cursor.close();
      }
   }

   // maps a position of the print mode list to the print mode
   public final int indexToPrintMode(int indexInput) {
      switch (receiptChoice) {
         case 1: {
            return indexInput + 1;
         }
         case 2: {
            switch (indexInput) {
               case 0: {
                  return 1;
               }
               case 1: {
                  return 3;
               }
            }
            // no break
         }
         case 4: {
            switch (indexInput) {
               case 0: {
                  return 0;
               }
               case 1: {
                  return 1;
               }
               case 2: {
                  return 3;
               }
            }
            // no break
         }
         case 0:
         default: {
            return indexInput;
         }
      }
   }

   // maps a print mode to its position in the print mode list
   public final int printModeToIndex(int printModeInput) {
      switch (receiptChoice) {
         case 1: {
            return printModeInput - 1;
         }
         case 2: {
            switch (printModeInput) {
               case 1: {
                  return 0;
               }
               case 3: {
                  return 1;
               }
            }
            // no break
         }
         case 4: {
            switch (printModeInput) {
               case 0: {
                  return 0;
               }
               case 1: {
                  return 1;
               }
               case 3: {
                  return 2;
               }
            }
            // no break
         }
         case 0:
         default: {
            return printModeInput;
         }
      }
   }

   /**
    * Reads the first row of the payment types: id from column 0, type from ba_fp_paymentTypeIndex.
    * No rows give id 0 and type 0, which the quick path treats as missing; a missing column leaves
    * type 0.
    */
   public final CIdType loadBezahlartType() {
      long bezahlartId = 0;
      int bezahlartType = 0;

      Cursor cursor = database.getBezahlart();
      if (cursor != null) {
         if (cursor.moveToFirst()) {
            bezahlartId = cursor.getLong(0);
            int fintype = cursor.getColumnIndex("ba_fp_paymentTypeIndex");
            if (fintype != -1) {
               bezahlartType = cursor.getInt(fintype);
            }
         }
         cursor.close();
      }
      CIdType idobj = new CIdType();
      idobj.mId = bezahlartId;
      idobj.mType = bezahlartType;
      return idobj;
   }

   /**
    * Id of the first discount row, or 0 when there is none; the cursor is closed in either case.
    */
   public final long loadRabattId() {
      long rabattId = 0;
      Cursor cursor = database.getRabatt();
      if (cursor != null) {
         if (cursor.moveToFirst()) {
            rabattId = cursor.getLong(0);
         }
         cursor.close();
      }
      return rabattId;
   }

   /**
    * Returns the row position whose column 0 equals the id, or -1 for a null or empty cursor or no
    * match. The cursor is left on the matching row or past the end.
    */
   public static int findPositionById(Cursor data, long conditionForSelection) {
      if (data != null && data.moveToFirst()) {
         int selectedPosition = 0;
         do {
            long key = data.getLong(0);
            if (conditionForSelection == key) {
               return selectedPosition;
            }
            selectedPosition++;
         }
         while (data.moveToNext());
      }
      return  -1;
   }

   /**
    * With a valueCallback set, selections are reset and the callback is told; the close payment
    * listeners always get null. For a whole-order payment the line display is cleared unless
    * lineDisplayMode1 is 2.
    */
   public final void finishAndPrint() {
      if (valueCallback != null) {
         skipDetachRemoval = false;
         resetSelections();
         valueCallback.onValueSelected(LOG_TAG);
      }

      POSService.callClosePaymentListener(null);

      if (linePrinter != null  && bestellungProdukteId == 0) {
         Context context = activityRef.get().getApplicationContext();
         ConfigFile config = ConfigFile.getInstance(context);

         int lineDisplay1Mode = config.getIntValue("lineDisplayMode1");

         if (lineDisplay1Mode != 2) {
            PrintData invoice = linePrinter.DisplayText(null, null, null);
            if (invoice != null) {
               ServiceSupporter.getinstance(context).mBoundService.print(invoice);
            }
         }
      }
   }

   /**
    * Restores the selection state for the next payment; the print mode returns to the configured
    * default, not to -1.
    */
   public final void resetSelections() {
      ConfigFile config = ConfigFile.getInstance(activityRef.get().getApplicationContext());
      printMode = config.getIntValue("defaultPrintMode");
      bezahlartIndex = 0;
      bezahlart2Index = -1;
      rabattIndex = 0;
      debitorId = -1;
      debitorName = "";
      debitorRabatteId = 0;
   }

   /**
    * Payment types 30 and 31 count as debitor payments and need u_per_debitor_add. Without it a
    * toast appears and row 0 is selected, or row 1 if the refused row was 0 and the list has more
    * rows; that row is returned. With it, print mode 1 or 3 is switched to 2. Otherwise the
    * position comes back unchanged.
    */
   public final int applyDebitorSelection(SafeSimpleCursorAdapter cursorAdapter, ListView listView, int position) {
      int fpType;
      int fpColumnIndex;
      boolean isDebitorPayment = false;

      if (position >= 0) {
         Cursor cursor = (Cursor) cursorAdapter.getItem(position);
         if (cursor != null) {
            fpColumnIndex = cursor.getColumnIndex("ba_fp_paymentTypeIndex");
            if (fpColumnIndex != -1) {
               fpType = cursor.getInt(fpColumnIndex);
               if (fpType == 30 || fpType == 31) {
                  Context context = getActivity().getApplicationContext();
                  if (!UserSession.hasPermission(UserSession.getInstance(context).userId, "u_per_debitor_add")) {
                     // reset and exit
                     ToastHelper.makeText(activityRef.get(), R.string.missing_permission_debitor, Toast.LENGTH_SHORT).show();
                     int selIndex = 0;
                     if (position == 0 && listView.getCount() > 1) {
                        selIndex = 1;
                     }
                     listView.setItemChecked(selIndex, true);
                     scrollToPosition(listView, selIndex);
                     return selIndex;
                  }
                  isDebitorPayment = true;
               }
            }
         }
      }

      // Print modes 1 and 3 are not allowed for debitor payments (see isPaymentTypeAllowed), so
      // mode 2 is forced and the print list update is posted.
      if ((this.printMode == 1 || this.printMode == 3) && isDebitorPayment) {
         printMode = 2;
         printModeList.post(new PaymentActionRunnable(this, 0));
         ToastHelper.makeText(activityRef.get(), R.string.error_due_to_payment_method, Toast.LENGTH_SHORT).show();
      }
      return position;
   }

   public final void updateExternalControl(SafeSimpleCursorAdapter bezahlartAdapter, int bezahlartPosition, SafeSimpleCursorAdapter bezahlart2Adapter, int bezahlart2Position) {
      // Reads ba_external_control from the selected row of both lists and updates both flags and
      // the pay button only when both columns exist; any exception leaves the flags and the button
      // as they were.
      try {
         int extControlIndex;
         int extControlIndex2;
         Cursor bezahlart = (Cursor)bezahlartAdapter.getItem(bezahlartPosition);
         Cursor bezahlart2 = (Cursor) bezahlart2Adapter.getItem(bezahlart2Position);

         extControlIndex = bezahlart.getColumnIndex("ba_external_control");
         extControlIndex2 = bezahlart2.getColumnIndex("ba_external_control");

         if (extControlIndex != -1 && extControlIndex2 != -1) {
            if (bezahlartPosition >= 0) {
               bezahlartExternal = bezahlart.getInt(extControlIndex) > 0 ? true : false;
            }
            else {
               bezahlartExternal = false;
            }

            // A negative position means no second payment type, so that list counts as not
            // external.
            if (bezahlart2Position >= 0) {
               rabattExternal = bezahlart2.getInt(extControlIndex2) > 0 ? true : false;
            }
            else {
               rabattExternal = false;
            }

            if (getDialog() instanceof AlertDialog) {
               if (bezahlartExternal || rabattExternal) {
                  ((AlertDialog)getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
               }
               else if (!uiBlocked) {
                  ((AlertDialog)getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
               }
            }
         }
      }
      catch (Exception e) {
         // nothing
      }
   }

   public final Bundle buildArguments(int printMode, long bezahlartId, long bezahlart2Id, float bezahlartPrice, long rabattId, float totalAmount, long debitorId, float tip, float cashback, String text, boolean hospitalityReceipt) {
      // customerMode above 0 replaces the print mode and customerId above 0 replaces debitorId in
      // the output. The price factor is bezahlartPrice / totalAmount: 20 of 50 gives 0.4; a total
      // of 0 gives NaN or Infinity from float division rather than an exception.
      Bundle outputParams = new Bundle();
      if (this.customerMode > 0) {
         outputParams.putInt("printmode_arg", this.customerMode);
      }
      else {
         outputParams.putInt("printmode_arg", printMode);
      }

      outputParams.putLong("bezahlart_arg", bezahlartId);
      outputParams.putLong("bezahlart2_arg", bezahlart2Id);
      outputParams.putFloat("bezahlart2_price_factor_arg", bezahlartPrice/totalAmount);
      outputParams.putLong("rabatt_arg", rabattId);
      outputParams.putFloat("output_price_arg", totalAmount);
      if (this.customerId > 0) {
         outputParams.putLong("debitort_arg", this.customerId);
      }
      else {
         outputParams.putLong("debitort_arg", debitorId);
      }

      outputParams.putBoolean("gutschrift_arg", isGutschrift);
      outputParams.putLong("bestellung_produkte_id_arg", bestellungProdukteId);
      outputParams.putInt("group_pos_arg", groupPos);
      outputParams.putLong("printer_arg", printerId);
      outputParams.putParcelableArrayList("printer_add_line_arg", this.printerInvoiceItems);
      outputParams.putString("payment_provider_data_arg", paymentProviderData);
      outputParams.putFloat("output_tip_arg", tip);
      outputParams.putFloat("output_change_money_arg", cashback);
      outputParams.putString("info_arg", text);
      outputParams.putBoolean("hospitality_receipt", hospitalityReceipt);

      return outputParams;
   }

   public final void adjustDialogSize(Dialog dialog) {
      // In landscape the width depends on the number of visible option columns and the screen size
      // class. With three options on a LARGE screen 1920 px wide the width is 1824 px (0.95), with
      // two 1536 px (0.8); with one the window width is left alone. XLARGE keeps the 0.9 default
      // width, and unknown size classes leave the height alone.
      Configuration configuration = getResources().getConfiguration();
      DisplayMetrics displayMetrics = new DisplayMetrics();
      Display display = activityRef.get().getWindowManager().getDefaultDisplay();
      display.getMetrics(displayMetrics);

      int sl = configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
      int orientation = configuration.orientation;
      if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
         // width share with three visible option columns
         float widthPercentage = 0.9f;
         // width share with two visible option columns
         float widthPercentageTwo;
         Float heightPercentage;
         switch (sl) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
            case Configuration.SCREENLAYOUT_SIZE_NORMAL: {
               heightPercentage = 0.9f;
               widthPercentage = 0.97f;
               widthPercentageTwo = 0.85f;
               break;
            }
            case Configuration.SCREENLAYOUT_SIZE_LARGE: {
               heightPercentage = 0.7f;
               widthPercentage = 0.95f;
               widthPercentageTwo = 0.8f;
               break;
            }
            case Configuration.SCREENLAYOUT_SIZE_XLARGE: {
               heightPercentage = 0.6f;
               widthPercentageTwo = 0.75f;
               break;
            }
            default: {
               widthPercentage = 1f;
               widthPercentageTwo = 1f;
               heightPercentage = null;
               break;
            }
         }

         int visibleOptions = 0;
         if (printEnabled) {
            visibleOptions++;
         }
         if (bezahlartEnabled) {
            visibleOptions++;
         }
         if (rabattEnabled || isGutschrift) {
            visibleOptions++;
         }

         Integer width = null;
         switch (visibleOptions) {
            case 3:
               width = (int)(displayMetrics.widthPixels * widthPercentage);
               break;
            case 2:
               width = (int)(displayMetrics.widthPixels * widthPercentageTwo);
               break;
         }

         WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
         layoutParams.copyFrom(dialog.getWindow().getAttributes());
         if (width != null) {
            layoutParams.width = width.intValue();
         }
         if (heightPercentage != null) {
            switch (visibleOptions) {
               case 3: {
                  layoutParams.height = (int)(displayMetrics.heightPixels * heightPercentage.floatValue());
                  break;
               }
               case 2: {
                  // With two columns, screens of 12 inches or more wrap the content; smaller ones
                  // take the size class's share of the height.
                  double displayDiagonal = ScreenDimensions.getScreenSizeInches(displayMetrics, display);

                  AppLog.info(LOG_TAG, "Display Diagonale: " + displayDiagonal);
                  if (displayDiagonal >= 12.0d) {
                     layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                  }
                  else {
                     layoutParams.height = (int)(displayMetrics.heightPixels * heightPercentage.floatValue());
                  }
                  break;
               }
            }
         }
         dialog.getWindow().setAttributes(layoutParams);
      }
      else if (orientation == Configuration.ORIENTATION_PORTRAIT
              && (sl == Configuration.SCREENLAYOUT_SIZE_SMALL || sl == Configuration.SCREENLAYOUT_SIZE_NORMAL)) {
         ViewGroup.LayoutParams printModeLayoutParams = printModeLayout.getLayoutParams();

         float defaultHeight;
         switch (receiptChoice) {
            case 2: {
               defaultHeight = 100f;
               break;
            }
            case 1: {
               defaultHeight = 110f;
               break;
            }
            case 4: {
               defaultHeight = 110f;
               break;
            }
            default: {
               defaultHeight = 120f;
               break;
            }
         }

         // convert dp to px and enforce fixed height
         printModeLayoutParams.height = (int) (defaultHeight * (getContext().getResources().getDisplayMetrics().densityDpi / 160f));

         printModeLayout.setLayoutParams(printModeLayoutParams);
      }
   }

   /**
    * Read by onStart and updateExternalControl so that enabling the pay button never ends a block.
    */
   public boolean uiBlocked = false;

   public final void setUiBlocked(boolean state) {
      // Blocking disables the payment, discount and tip fields and both buttons; the print mode
      // list is only touched when unblocking, and the given field is never touched. Before the
      // dialog exists the button part is skipped.
      AppLog.info(LOG_TAG, "block UI: " + state);
      uiBlocked = state;
      try {
         if (printModeList != null && !state) {
            printModeList.setEnabled(!state);
         }
         if (bezahlart2List != null) {
            bezahlart2List.setEnabled(!state);
         }
         if (bezahlartList != null) {
            bezahlartList.setEnabled(!state);
         }
         if (rabattList != null) {
            rabattList.setEnabled(!state);
         }
         if (tipEdit != null) {
            tipEdit.setEnabled(!state);
         }
         if (tipTotalEdit != null) {
            tipTotalEdit.setEnabled(!state);
         }

         if (this.getDialog() instanceof AlertDialog) {
            AlertDialog dlg = (AlertDialog)getDialog();
            dlg.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(!state);
            dlg.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(!state);
         }
      }
      catch (Exception e) {
         AppLog.error(LOG_TAG, e);
      }
   }
}
