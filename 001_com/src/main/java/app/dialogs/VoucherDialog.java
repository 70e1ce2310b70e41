/*
 * Runs the voucher step of the payment flow. It shows the remaining sum, an amount field and two
 * payment-type lists filled by loaders 200 and 201; voucher types above 1 add a code field with
 * tags and an optional scanner. Lifecycle order matters: broadcasts for closing the payment and
 * for barcode scans are registered in onAttach and dropped in onDetach. Views and loaders are
 * built in onCreateDialog, and the OK and cancel handlers are attached in onStart once the buttons
 * exist. The loaders are destroyed in onDestroyView.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.ipc.BroadcastListener;
import app.ipc.IpcHub;

import com.andreabaccega.widget.FormEditText;
import com.velralor.pos.R;
import com.velralor.pos.billing.util.BroadcastBus;
import com.velralor.pos.common.ConfigFile;
import com.velralor.pos.common.DecimalDigitsInputFilter;
import com.velralor.pos.common.KeyboardHelper;
import com.velralor.pos.common.OrientationLockHelper;
import com.velralor.pos.common.PreisRunden;
import com.velralor.pos.common.SunmiScanner;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.guihelper.MyFragmentActivityAuthentication;
import com.velralor.pos.guihelper.MyTagGroup;
import com.velralor.pos.ipc.ClosePaymentData;

import eu.elnerex.mapi.hardware.PaxService;
import app.dispatch.AppContextHolder;
import app.dispatch.TaskDispatcher;
import app.menu.BaseDialogFragment;
import app.ui.handlers.ClickDispatcher;
import app.ui.handlers.TaskRunnable;
import app.log.AppLog;
import app.tutorial.DialogTutorialTask;
import app.tutorial.TapTutorials;
import app.wrapper.WrapperHolder;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public class VoucherDialog extends BaseDialogFragment implements LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener, BroadcastListener {
  private static final String LOG_TAG = "GutscheinDialog";
  public static WrapperHolder sharedHelper;
  /**
   * Its data is read in refresh() as the PaymentDialog to bring back.
   */
  public static AppContextHolder eventTracker;

  /**
   * Both list adapters map the ba_name column of each row to the bezahlart_name text view.
   */
  public static final String[] displayColumns = new String[]{"ba_name"};
  public static final int[] displayViewIds = new int[]{R.id.bezahlart_name};
  public ListView secondaryList;
  public ListView primaryList;
  public SimpleCursorAdapter primaryAdapter;
  public SimpleCursorAdapter secondaryAdapter;
  public Bundle savedState;
  public FormEditText amountInput;
  public FormEditText codeInput;
  public TextView titleLabel;
  public TextView statusLabel;
  public MyTagGroup tagGroup;
  public SunmiScanner scanner;
  public PaxService scannerController;
  public SurfaceView cameraPreview;
  public Datenbankzugriff database;
  public Bundle restoredState;
  public String voucherJson;

  /**
   * Remaining sum shown in the title; after recreation it is added to the saved difference to
   * rebuild the amount text.
   */
  public float amount;
  public float difference;
  /**
   * Row id from the last click on either list, -1 until one is clicked; which list was clicked is
   * not recorded.
   */
  public long selectedId = -1;
  /**
   * Stays 1 unless voucherJson holds a voucherType; values above 1 enable code entry, and 2 or
   * more disable the amount field.
   */
  public int voucherType = 1;
  public HashSet selectedItems;
  public long timestamp;
  public float pendingAmount;
  public int defaultVoucherOption;

  public final ArrayList tags = new ArrayList();

  /**
   * Also called directly when a barcode broadcast arrives.
   */
  public final VoucherCodeActionListener editorActionListener = new VoucherCodeActionListener(this);
  public final VoucherAmountWatcher textWatcher = new VoucherAmountWatcher(this);

  @Override
  public void refresh() {
    // The payment dialog that opened this one is shown again unless still visible.
    PaymentDialog payment = (PaymentDialog) eventTracker.data;
    if (!payment.isVisible()) payment.showDialog(payment, "BezahlenDialog", payment.getArguments());
    // The amount field's keyboard is hidden before the dialog goes away.
    KeyboardHelper.toggleKeyboard(getActivity(), amountInput, false);
    dismiss();
  }

  /**
   * A live loader with this id is restarted, so its query runs again with this fragment as
   * callbacks; otherwise initLoader creates it through onCreateLoader.
   */
  public void restartOrInitLoader(int loaderId) {
    FragmentActivity containerActivity = this.getActivity();
    Loader loader = containerActivity.getSupportLoaderManager().getLoader(loaderId);
    if (loader != null && !loader.isReset()) {
      AppLog.info(LOG_TAG, "restart Loader, loaderId: " + loaderId);
      containerActivity.getSupportLoaderManager().restartLoader(loaderId, null, this);
    } else {
      AppLog.info(LOG_TAG, "init Loader, loaderId: " + loaderId);
      containerActivity.getSupportLoaderManager().initLoader(loaderId, null, this);
    }

  }

  @Override
  public void onAttach(Context context) {
    AppLog.info(LOG_TAG, "onAttach()");
    Context applicationContext = context.getApplicationContext();
    BroadcastBus broadcastBusInstance = IpcHub.broadcastBus;
    broadcastBusInstance.register(applicationContext, "com.velralor.pos.ipc.close_payment", this);
    broadcastBusInstance.register(applicationContext, "com.velralor.pos.ipc.barcode_scan", this);
    super.onAttach(context);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AppLog.info(LOG_TAG, "onCreateDialog()");
    // DialogFragment applies this flag to the created dialog, so it overrides
    // builder.setCancelable(true) below, and back presses or outside touches do not close the
    // dialog.
    this.setCancelable(false);
    Context context = this.getActivity();
    this.database = Datenbankzugriff.getInstance(context.getApplicationContext());
    LayoutInflater inflater = this.getActivity().getLayoutInflater();
    View inflaterRoot = inflater.inflate(R.layout.dialog_gutschein, null);
    this.secondaryList = inflaterRoot.findViewById(R.id.list_guschein_options_secondary);
    this.primaryList = inflaterRoot.findViewById(R.id.list_guschein_options_primary);
    this.amountInput = inflaterRoot.findViewById(R.id.gutschein_amount);
    this.codeInput = inflaterRoot.findViewById(R.id.gutschein_code);
    this.amountInput.addTextChangedListener(this.textWatcher);
    FormEditText amountVal = this.amountInput;
    amountVal.setFilters(new InputFilter[]{new DecimalDigitsInputFilter()});
    this.titleLabel = inflaterRoot.findViewById(R.id.gutschein_title);
    this.statusLabel = inflaterRoot.findViewById(R.id.gutschein_info);
    this.tagGroup = inflaterRoot.findViewById(R.id.gutschein_tag_group);
    ImageButton scanButton = inflaterRoot.findViewById(R.id.gutschein_scan_button);
    this.defaultVoucherOption = ConfigFile.getInstance(context).getIntValue("defaultVoucherOptionPositive");
    this.tagGroup.setOnTagChangeListener(new TaskDispatcher(this, 21));
    this.codeInput.setOnEditorActionListener(this.editorActionListener);
    this.primaryAdapter = new SimpleCursorAdapter(context, R.layout.listitem_bezahlart, null, displayColumns, displayViewIds, 0);
    this.secondaryAdapter = new SimpleCursorAdapter(context, R.layout.listitem_bezahlart, null, displayColumns, displayViewIds, 0);
    // A missing, empty or unparsable voucherJson leaves voucherType at its default; a parse error
    // is only logged.
    if (this.voucherJson != null && this.voucherJson.length() > 0) {
      try {
        JSONObject json = new JSONObject(this.voucherJson);
        this.voucherType = json.getInt("voucherType");
      } catch (JSONException exception) {
        AppLog.error(LOG_TAG, exception);
      }

    }
    // For example, voucherType 1 keeps the amount editable, while 2 or 3 lock it.
    if (this.voucherType != 2 && this.voucherType < 3) {
      this.amountInput.setEnabled(true);
    } else {
      this.amountInput.setEnabled(false);
    }

    this.primaryList.setAdapter(this.primaryAdapter);
    this.primaryList.setOnItemClickListener(this);
    this.secondaryList.setAdapter(this.secondaryAdapter);
    this.secondaryList.setOnItemClickListener(this);
    // After recreation the amount text is the saved difference plus amount; amount 20 and
    // difference 5 give "25.0".
    if (savedInstanceState != null && savedInstanceState.containsKey("DIFF")) {
      this.difference = savedInstanceState.getFloat("DIFF", 0);
      this.amountInput.setText(String.valueOf(this.difference + this.amount));
    }
    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
    CharSequence titleText = this.getText(R.string.splitpayment_remaining_sum);
    builder.setTitle(titleText + ": " + PreisRunden.PRunden(this.amount));
    builder.setCancelable(true);
    builder.setView(inflaterRoot);
    // Null listeners here; onStart replaces the buttons' click listeners, which keeps AlertDialog
    // from dismissing on every tap so a failed check can leave the dialog open.
    builder.setPositiveButton(R.string.button_ok, null);
    builder.setNegativeButton(R.string.cancelbutton, null);
    // Voucher types above 1 show the tag group and focus the code field; lower types focus the
    // amount field and hide the scan button.
    if (this.voucherType > 1) {
      this.tagGroup.setVisibility(View.VISIBLE);
      this.amountInput.setHint(R.string.gutschein_amount2);
      this.codeInput.requestFocus();
      // A built-in hardware scanner is preferred. Otherwise camera scanning is set up only when
      // Build.MODEL contains one of two model names, and the scan button is hidden on all other
      // devices.
      if (SunmiScanner.hasScanner(this.getActivity())) {
        this.scanner = new SunmiScanner(this, new ScannerListener(this));
        scanButton.setVisibility(View.VISIBLE);
        scanButton.setOnClickListener(new ClickDispatcher(this, 12));
      } else {
        String model = Build.MODEL;
        // Camera based scanning on A920 / A960 devices
        if (model.contains("A920") || model.contains("A960")) {
          this.scannerController = new PaxService(false);
          this.cameraPreview = inflaterRoot.findViewById(R.id.cameraPreview);
          // The camera preview starts hidden.
          this.cameraPreview.setVisibility(View.GONE);
          WrapperHolder scheck = new WrapperHolder(this);
          scanButton.setVisibility(View.VISIBLE);
          scanButton.setOnClickListener(new app.dialog.ClickDispatcher(this, scheck, 2));
        } else {
          scanButton.setVisibility(View.GONE);
        }

      }

    } else {
      this.tagGroup.setVisibility(View.GONE);
      this.amountInput.requestFocus();
      scanButton.setVisibility(View.GONE);
    }
    // Loader 200 feeds the primary list and loader 201 the secondary list.
    this.restartOrInitLoader(200);
    this.restartOrInitLoader(201);
    KeyboardHelper.toggleKeyboard(context, this.amountInput, true);
    return builder.create();
  }

  @Override
  public Loader onCreateLoader(int loaderId, Bundle args) {
    Loader loader = null;
    try {
      AppLog.info(LOG_TAG, "onCreateLoader: " + String.valueOf(loaderId));
      switch (loaderId) {
        case 200:
          loader = new PaymentTypeLoader(this, this.getActivity(), Datenbankzugriff.CONTENT_URI_BEZAHLART, 0);
          break;
        case 201:
          loader = new PaymentTypeLoader(this, this.getActivity(), Datenbankzugriff.CONTENT_URI_BEZAHLART, 1);
          break;
        default:
      }
    } catch (Exception e) {
      AppLog.error(LOG_TAG, e);
    }

    return loader;
  }

  @Override
  public void onDestroyView() {
    // destroyLoader resets each loader through onLoaderReset, which swaps null cursors into the
    // adapters before the lists let go of them. Any exception in this cleanup is swallowed, so
    // super.onDestroyView() still runs.
    try {
      this.getActivity().getSupportLoaderManager().destroyLoader(200);
      this.getActivity().getSupportLoaderManager().destroyLoader(201);
      if (this.secondaryList != null) {
        this.secondaryList.setAdapter(null);
        this.secondaryList.setOnItemClickListener(null);
        this.secondaryList = null;
      }

      if (this.primaryList != null) {
        this.primaryList.setAdapter(null);
        this.primaryList.setOnItemClickListener(null);
        this.primaryList = null;
      }
      this.scannerController.release();
    } catch (Exception e) { }

    super.onDestroyView();
  }

  @Override
  public void onDetach() {
    AppLog.info(LOG_TAG, "onDetach()");
    Context applicationContext = this.getActivity().getApplicationContext();
    BroadcastBus busInstance = IpcHub.broadcastBus;
    busInstance.unregister(applicationContext, "com.velralor.pos.ipc.close_payment");
    busInstance.unregister(applicationContext, "com.velralor.pos.ipc.barcode_scan");
    super.onDetach();
  }

  @Override
  public void onItemClick(AdapterView parent, View view, int position, long id) {
    this.selectedId = id;
    Activity activity = this.getActivity();
    KeyboardHelper.toggleKeyboard(activity, this.amountInput, false);
  }

  @Override
  public void onLoadFinished(Loader loader, Object data) {
    // Each finished cursor goes into the adapter that matches the loader id.
    Cursor cursor = (Cursor) data;

    try {
      int loaderId = loader.getId();
      AppLog.info(LOG_TAG, "onLoadFinished: " + String.valueOf(loaderId));
      switch (loaderId) {
        case 200:
          this.primaryAdapter.swapCursor(cursor);
          break;
        case 201:
          this.secondaryAdapter.swapCursor(cursor);
        default:
      }

    } catch (Exception e) {
      AppLog.error(LOG_TAG, e);
    }
  }

  @Override
  public void onLoaderReset(Loader loader) {
    try {
      int loaderId = loader.getId();
      AppLog.info(LOG_TAG, "onLoaderReset: " + String.valueOf(loaderId));

      switch (loaderId) {
        case 200:
          // Swapping in null drops the adapter's reference to the cursor being reset; the null
          // checks cover a reset arriving when no adapter exists.
          if (this.primaryAdapter != null) {
            this.primaryAdapter.swapCursor(null);
          }
          break;
        case 201:
          if (this.secondaryAdapter != null) {
            this.secondaryAdapter.swapCursor(null);
          }
          break;
        default:
      }


    } catch (Exception e) {
      AppLog.error(LOG_TAG, e);
    }

  }

  @Override
  public void onReceiveBroadcast(String action, Bundle extras) {
    // Only a successful close that carries ClosePaymentData triggers work, posted to the UI thread
    // as a TaskRunnable with code 17.
    if ("com.velralor.pos.ipc.close_payment".equals(action)) {
      AppLog.info(LOG_TAG, "CLOSE_PAYMENT");
      boolean successful = extras.getBoolean("close_payment_arg_successfull");
      ClosePaymentData paymentData = (ClosePaymentData) extras.getParcelable("close_payment_arg_data");
      if (successful && paymentData != null) {
        this.getActivity().runOnUiThread(new TaskRunnable(this, paymentData, 17));
      }
    } else if ("com.velralor.pos.ipc.barcode_scan".equals(action)) {
      AppLog.info(LOG_TAG, "BARCODE_SCAN");
      String barcode = extras.getString("barcode_scan_arg_data");
      // Broadcasts without a barcode are ignored.
      if (barcode != null) {
        AppLog.info(LOG_TAG, "barcode: " + barcode);
        this.codeInput.setText(barcode);
        // A scan is handled like pressing Done on the code field.
        this.editorActionListener.onEditorAction(this.codeInput, EditorInfo.IME_ACTION_DONE, null);
      }
    }

  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    AppLog.info(LOG_TAG, "onSaveInstanceState()");

    try {
      // Only the difference is saved; onCreateDialog restores it under the same "DIFF" key.
      outState.putFloat("DIFF", this.difference);
    } catch (Exception e) {
      AppLog.error(LOG_TAG, e);
    }

    super.onSaveInstanceState(outState);
  }

  @Override
  public void onStart() {
    AppLog.info(LOG_TAG, "onStart()");

    try {
      // Any failure here, such as a host activity of another type, is ignored so the dialog still
      // starts.
      MyFragmentActivityAuthentication progressShow = (MyFragmentActivityAuthentication) this.getActivity();
      progressShow.setDlgRunning(true);
    } catch (Exception e) {
      ;
    }

    try {
      super.onStart();
      Dialog dialog = this.getDialog();
      AlertDialog alertDialog = (AlertDialog) this.getDialog();
      // The buttons exist only after super.onStart() has shown the dialog.
      Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
      alertDialog = (AlertDialog) this.getDialog();
      Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
      // Both handlers get the dialog, with 0 for OK and 1 for cancel.
      positiveButton.setOnClickListener(new ActionClickListener2(this, dialog, 0));
      negativeButton.setOnClickListener(new ActionClickListener2(this, dialog, 1));
      // Orientation stays locked while the dialog is started; onStop unlocks it.
      OrientationLockHelper.doOrientationLock(this.getActivity(), true);
      FormEditText amountInput = this.amountInput;
      FormEditText codeInput = this.codeInput;
      TextView statusLabel = this.statusLabel;
      Context restoredState = dialog.getContext();
      // Tutorial 8 runs 500 ms later, and only while it has not been shown yet.
      if (!TapTutorials.isTutorialShown(restoredState, 8)) {
        Handler handler = new Handler();
        DialogTutorialTask runnable = new DialogTutorialTask(dialog, amountInput, codeInput, statusLabel, 1);
        handler.postDelayed(runnable, (long) 500);
      }
    } catch (Exception exception) {
      AppLog.error(LOG_TAG, exception);
    }
  }

  @Override
  public void onStop() {
    AppLog.info(LOG_TAG, "onStop()");

    try {
      MyFragmentActivityAuthentication progressHide = (MyFragmentActivityAuthentication) this.getActivity();
      // Clears the running flag set in onStart, and failures are ignored in the same way.
      progressHide.setDlgRunning(false);
    } catch (Exception e) {
      ;
    }

    super.onStop();
    // The orientation lock is released after super.onStop().
    OrientationLockHelper.doOrientationLock(this.getActivity(), false);
  }
}
