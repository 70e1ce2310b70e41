package app.dialogs;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import app.log.AppLog;
import app.storage.CloudSupporter;
import app.toast.ToastHelper;

import com.velralor.pos.R;
import com.velralor.pos.common.CVoucherCheck;

/**
 * Handles Enter/Done on the voucher dialog's code field (scans arrive as action id 6 too): checks
 * the code against the vouchers already added and looks it up on the server. Type 1 takes free
 * text and is left to the default handling.
 */
public final class VoucherCodeActionListener implements TextView.OnEditorActionListener {
  public final VoucherDialog dialog;

  public VoucherCodeActionListener(VoucherDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    VoucherDialog d = dialog;
    if (d.voucherType == 1) {
      return false;
    }
    if ((event == null || event.getKeyCode() != KeyEvent.KEYCODE_ENTER) && actionId != EditorInfo.IME_ACTION_DONE) {
      return false;
    }
    String code = d.codeInput.getText().toString();
    if (code.length() == 0) {
      return false;
    }
    AppLog.info("GutscheinDialog", "Voucher code: " + code);
    // Types 3 and above accept only one voucher, and none once vouchers cover the price.
    if (d.voucherType >= 3 && d.tags.size() >= 1) {
      ToastHelper.makeText(d.getActivity(), R.string.txt_dlg_gutschein_multiple_error, Toast.LENGTH_SHORT).show();
      return false;
    }
    if (d.tags.size() >= 1 && d.difference >= 0) {
      ToastHelper.makeText(d.getActivity(), R.string.txt_dlg_gutschein_multiple, Toast.LENGTH_SHORT).show();
      return false;
    }
    // Type 3 keeps only the text after "check/", or else after "code=".
    if (d.voucherType == 3) {
      int idx = code.indexOf("check/");
      if (idx != -1) {
        code = code.substring(idx + "check/".length());
      } else if ((idx = code.indexOf("code=")) != -1) {
        code = code.substring(idx + "code=".length());
      }
    }
    boolean localEntryExists = false;
    for (Object voucher : d.tags) {
      if (((CVoucherCheck) voucher).mCode.equals(code)) {
        localEntryExists = true;
      }
    }
    String[] tags = d.tagGroup.getTags();
    if (!localEntryExists) {
      Context ctx = d.getActivity().getApplicationContext();
      // The lookup needs a data connection; offline the code stays in the field.
      if (CloudSupporter.isNetworkConnected(ctx)) {
        new VoucherCheckTask(d, ctx, code, tags, d.voucherType).execute();
      } else {
        ToastHelper.makeText(d.getActivity(), R.string.txt_dlg_gutschein_offline, Toast.LENGTH_SHORT).show();
        return false;
      }
    } else {
      ToastHelper.makeText(d.getActivity(), R.string.txt_dlg_gutschein_duplicate, Toast.LENGTH_SHORT).show();
    }
    d.codeInput.setText("");
    return true;
  }
}
