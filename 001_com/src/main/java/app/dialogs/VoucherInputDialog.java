/*
 * Dialog fragment for entering a voucher: an amount, fixed when fixedPrice is set or else typed
 * within the product's min/max price, plus a choice between entering a code and the other option.
 * Codes come from typing, a built-in scanner, a camera scanner on certain device models, or a
 * barcode broadcast received while attached. Scanned codes are written to codeInput and passed to
 * the same editor listener as a typed Done action. onStart installs the button handlers, the
 * orientation lock and the running-dialog flag; onStop clears the flag and lock.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.SurfaceView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import app.ui.BestellungChildClickListener;
import app.ui.PaymentDialogListener2;
import app.menu.BaseDialogFragment;
import app.log.AppLog;
import app.ipc.BroadcastListener;
import app.ipc.IpcHub;
import app.ui.handlers.ClickDispatcher;
import app.dispatch.AppContextHolder;
import app.dispatch.TaskDispatcher;
import eu.elnerex.mapi.hardware.PaxService;
import app.toast.ToastHelper;

import com.andreabaccega.widget.FormEditText;
import com.velralor.pos.R;
import com.velralor.pos.common.CProduktNameTyp;
import com.velralor.pos.common.ConfigFile;
import com.velralor.pos.common.DecimalDigitsInputFilter;
import com.velralor.pos.common.KeyboardHelper;
import com.velralor.pos.common.OrientationLockHelper;
import com.velralor.pos.common.PreisRunden;
import com.velralor.pos.common.SunmiScanner;
import com.velralor.pos.guihelper.MyFragmentActivityAuthentication;
import com.velralor.pos.guihelper.MyTagGroup;
import com.velralor.pos.validator.MinMaxPriceValidator;

import java.util.ArrayList;

public class VoucherInputDialog extends BaseDialogFragment 
  implements AdapterView.OnItemClickListener, BroadcastListener
{
  /**
   * Static and shared by all instances; refresh calls it without a null check, so it must be set
   * before refresh runs.
   */
  public static BestellungChildClickListener log;
  public static PaymentDialogListener2 sPrinterHelper;

  public ListView optionsList;
  public FormEditText amountInput;
  public FormEditText codeInput;
  public Float fixedPrice;
  public MyTagGroup tagGroup;
  public ImageButton scanButton;

  /**
   * -1 until an option is picked; onItemClick handles the list ids 0 and 1.
   */
  public long selectedOption = -1L;
  /**
   * Emptied together with the tag group when option 1 is picked.
   */
  public final ArrayList selectedItems = new ArrayList();
  public int selectedPosition;
  public CProduktNameTyp productType;
  public boolean pendingFlag;
  public long lastTime;
  public boolean voucherGenerationDisabled;
  public SunmiScanner sunmiScanner;
  public PaxService cameraScanner;
  public SurfaceView cameraPreview;
  /**
   * Used for both the keyboard Done action and scan results, so typed and scanned codes are
   * processed the same way.
   */
  public final VoucherCodeEditorListener editorActionListener = new VoucherCodeEditorListener(this);

  @Override
  public final void onAttach(Context context) {
    AppLog.debug("GutscheinInputDialog", "onAttach()");
    Context applicationContext = context.getApplicationContext();
    // Paired with the unregister in onDetach, so barcode broadcasts arrive only while attached.
    IpcHub.hub.register(applicationContext, "com.velralor.pos.ipc.barcode_scan", this);
    super.onAttach(context);
  }

  @Override
  public final Dialog onCreateDialog(Bundle savedInstanceState) {
    AppLog.debug("GutscheinInputDialog", "onCreateDialog()");
    this.setCancelable(false);
    FragmentActivity activity = this.getActivity();
    View view = activity.getLayoutInflater().inflate(R.layout.dialog_input_gutschein, null);
    this.optionsList = (ListView) view.findViewById(R.id.dlg_input_gutschein_list);
    this.amountInput = (FormEditText) view.findViewById(R.id.dlg_input_gutschein_wert);
    this.codeInput = (FormEditText) view.findViewById(R.id.dlg_input_gutschein_extra);
    this.amountInput.setFilters(new InputFilter[]{new DecimalDigitsInputFilter()});
    this.tagGroup = (MyTagGroup) view.findViewById(R.id.dlg_input_gutschein_liste);
    this.scanButton = (ImageButton) view.findViewById(R.id.dlg_input_bt_scan);
    View priceRangeLayout = (LinearLayout) view.findViewById(R.id.dlg_input_PreisMinMay_Lay);
    // Without a fixed price the amount is typed, so the range is shown and validated; productType
    // must then be set, since its limits are read without a null check. A null limit shows as
    // "---".
    if (this.fixedPrice == null) {
      priceRangeLayout.setVisibility(View.VISIBLE);
      this.amountInput.addValidator(new MinMaxPriceValidator(this.getActivity().getResources().getString(R.string.txt_PreisMinMaxValidationText), this.productType.mMaxPreis, this.productType.mMinPreis));
      TextView minPriceText = (TextView) view.findViewById(R.id.dlg_input_PreisMin);
      TextView maxPriceText = (TextView) view.findViewById(R.id.dlg_input_PreisMax);
      Float minPrice = this.productType.mMinPreis;
      if (minPrice == null) {
        minPriceText.setText("---");
      } else {
        minPriceText.setText(PreisRunden.PRunden(minPrice.floatValue()));
      }
      Float maxPrice = this.productType.mMaxPreis;
      if (maxPrice == null) {
        maxPriceText.setText("---");
      } else {
        maxPriceText.setText(PreisRunden.PRunden(maxPrice.floatValue()));
      }
    } else {
      priceRangeLayout.setVisibility(View.GONE);
    }

    this.tagGroup.setOnTagChangeListener(new VoucherTagListener(this));
    this.codeInput.setOnEditorActionListener(this.editorActionListener);
    String[] options = activity.getResources().getStringArray(R.array.voucher_selection_entries);
    ArrayAdapter adapter = new ArrayAdapter(activity, 2131558518, options);
    this.optionsList.setAdapter(adapter);
    this.optionsList.setOnItemClickListener(this);
    // With generation disabled, option 0 is preselected and code entry enabled from the start.
    this.voucherGenerationDisabled = ConfigFile.getInstance(activity).getBooleanValue("disableOptionVoucherGeneration");
    if (this.voucherGenerationDisabled) {
      this.selectedOption = 0L;
      this.optionsList.setItemChecked(0, true);
      this.codeInput.setEnabled(true);
    }

    AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyAlertDialogTheme);
    // The title ends with the fixed price, or "???" when the amount is still open.
    StringBuilder title = new StringBuilder().append(this.getText(2131954321)).append(": ");
    title.append(this.fixedPrice == null ? "???" : PreisRunden.PRunden(this.fixedPrice.floatValue()));
    // The buttons get null listeners here; onStart sets their own click listeners, which replaces
    // the default handling that would dismiss the dialog.
    builder.setTitle(title.toString()).setCancelable(true).setView(view).setPositiveButton(R.string.txt_srv_gutschein_dlg_ok, null).setNegativeButton(R.string.txt_srv_gutschein_dlg_cancel, null);
    if (this.fixedPrice == null) {
      this.amountInput.setEnabled(true);
      this.amountInput.requestFocus();
    } else {
      this.amountInput.setText(PreisRunden.PRundenSimple(this.fixedPrice.floatValue()));
      this.amountInput.setEnabled(false);
    }

    // A built-in scanner is used when present; otherwise the camera scanner only for the two model
    // names below; otherwise the scan button is hidden.
    if (SunmiScanner.hasScanner(this.getActivity())) {
      this.sunmiScanner = new SunmiScanner(this, new ScanInputListener(this));
      this.scanButton.setVisibility(View.VISIBLE);
      this.scanButton.setOnClickListener(new ClickDispatcher(this, 13));
    } else {
      String model = Build.MODEL;
      if (!model.contains("A920") && !model.contains("A960")) {
        this.scanButton.setVisibility(View.GONE);
      } else {
        // These models scan through the camera preview instead
        this.cameraScanner = new PaxService(false);
        this.cameraPreview = (SurfaceView) view.findViewById(R.id.dlg_input_barcode_view);
        // The preview starts hidden.
        this.cameraPreview.setVisibility(View.GONE);
        TaskDispatcher scanTask = new TaskDispatcher(this, 22);
        this.scanButton.setVisibility(View.VISIBLE);
        this.scanButton.setOnClickListener(new app.dialog.ClickDispatcher(this, scanTask, 3));
      }
    }

    KeyboardHelper.toggleKeyboard(activity, this.codeInput, false);
    return builder.create();
  }

  @Override
  public final void onDestroyView() {
    // Any exception during teardown is swallowed so super.onDestroyView still runs; cameraScanner
    // is only created on the camera-scanner models.
    try {
      ListView list = this.optionsList;
      // Detaching adapter and listener and nulling the field drops the list's references.
      if (list != null) {
        list.setAdapter(null);
        this.optionsList.setOnItemClickListener(null);
        this.optionsList = null;
      }

      this.cameraScanner.release();
    } catch (Exception ex) {
    }
    super.onDestroyView();
  }

  @Override
  public final void onDetach()
  {
    AppLog.debug("GutscheinInputDialog", "onDetach()");
    Context applicationContext = this.getActivity().getApplicationContext();
    // Ends the broadcast registration made in onAttach.
    IpcHub.hub.unregister(applicationContext, "com.velralor.pos.ipc.barcode_scan");
    super.onDetach();
  }

  @Override
  public final void onItemClick(AdapterView parent, View view, int position, long id)
  {
    // Option 1 generates a voucher, which may be switched off in the config
    if (voucherGenerationDisabled && id == 1L) {
      optionsList.setItemChecked(0, true);
      ToastHelper.fromResource(getActivity(), R.string.txt_dlg_gutschein_option_not_allowed, Toast.LENGTH_SHORT).show();
      return;
    }
    this.selectedOption = id;
    // Option 0 enables code entry and scanning; option 1 disables both and discards codes already
    // collected in selectedItems and the tag group.
    if (id == 0L) {
      codeInput.setEnabled(true);
      scanButton.setEnabled(true);
      codeInput.requestFocus();
    } else if (id == 1L) {
      codeInput.setEnabled(false);
      scanButton.setEnabled(false);

      selectedItems.clear();

      tagGroup.removeAllViews();
    }

    KeyboardHelper.toggleKeyboard(getActivity(), amountInput, false);
  }

  @Override
  public final void onReceiveBroadcast(String name, Bundle bundle)
  {
    AppLog.debug("GutscheinInputDialog", "###########");
    if ("com.velralor.pos.ipc.barcode_scan".equals(name)) {
      AppLog.debug("GutscheinInputDialog", "BARCODE_SCAN");
      // Only a non-null barcode is used; it replaces the code text and is handled as if Done had
      // been pressed.
      String data = bundle.getString("barcode_scan_arg_data");
      if (data != null) {
        AppLog.debug("GutscheinInputDialog", "barcode: " + data);
        codeInput.setText(data);
        editorActionListener.onEditorAction(codeInput, EditorInfo.IME_ACTION_DONE, null);
      }
    }
  }

  @Override
  public final void onStart()
  {
    AppLog.debug("GutscheinInputDialog", "onStart()");
    // If the host activity is not that type, the cast fails and the flag is simply not set.
    try
    {
        ((MyFragmentActivityAuthentication)getActivity()).setDlgRunning(true);
    }
    catch (Exception ex)
    {
    }
    try
    {
        // super.onStart shows the dialog, so the buttons exist only afterwards; each then gets a
        // listener with index 0 for OK or 1 for Cancel.
        super.onStart();
        Dialog dialog = getDialog();
        View okButton = ((AlertDialog)getDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
        View cancelButton = ((AlertDialog)getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE);
        okButton.setOnClickListener(new InputDialogButtonListener(this, dialog, 0));
        cancelButton.setOnClickListener(new InputDialogButtonListener(this, dialog, 1));
        OrientationLockHelper.doOrientationLock(getActivity(), true);
    }
    catch (Exception ex)
    {
        AppLog.error("GutscheinInputDialog", ex);
    }
  }

  @Override
  public final void onStop()
  {
    AppLog.debug("GutscheinInputDialog", "onStop()");
    try
    {
        ((MyFragmentActivityAuthentication)getActivity()).setDlgRunning(false);
    }
    catch (Exception ex)
    {
    }
    super.onStop();
    // Releases the orientation lock taken in onStart.
    OrientationLockHelper.doOrientationLock(getActivity(), false);
  }

  @Override
  public final void refresh()
  {
        // Reports this dialog's tag to the static listener, then dismisses.
        log.onValueSelected("GutscheinInputDialog");
        KeyboardHelper.toggleKeyboard(getActivity(), amountInput, false);
        dismiss();
  }
}
