/*
 * Routes a button click to one of three actions chosen by the kind given at construction. Kind 0
 * opens a numeric price dialog for a ScaleController. Kind 2 shows the camera preview of a
 * VoucherDialog and starts its scanner, and every other kind does the same for a
 * VoucherInputDialog. The target and extra objects are cast according to kind, so callers must
 * pair them correctly or the click throws a ClassCastException.
 */
package app.dialog;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.velralor.pos.R;

import app.dialogs.VoucherDialog;
import app.dialogs.VoucherInputDialog;
import app.dispatch.TaskDispatcher;
import app.wrapper.WrapperHolder;

public final class ClickDispatcher implements View.OnClickListener {
	public final int kind;
	public final Object target;
	public final Object extra;

	public ClickDispatcher(Object target, Object extra, int kind) {
		this.kind = kind;
		this.target = target;
		this.extra = extra;
	}

	@Override
	public final void onClick(View view) {
		Object target = this.target;
		Object extra = this.extra;
		switch (this.kind) {
			case 0: {
				ScaleController scale = (ScaleController) target;
				LayoutInflater inflater = LayoutInflater.from(scale.activity);
				View dialogView = inflater.inflate(R.layout.simple_dialog_numeric, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(scale.activity, scale.themeId);
				StringBuilder priceText = new StringBuilder();
				// Extra must be a String here; it is placed in the per-kilo caption that follows
				// the new-value title.
				priceText.append(scale.activity.getString(R.string.cash_per_kilo, (String) extra));
				StringBuilder title = new StringBuilder();
				title.append(scale.activity.getString(R.string.cash_new_value));
				title.append(" ");
				title.append(priceText.toString());
				builder.setTitle(title.toString());
				builder.setView(dialogView);
				EditText editText = dialogView.findViewById(R.id.simple_dialog_numeric_edittext);
				// The price is shown with two decimals and any comma turned into a dot, e.g. 3.5
				// gives "3.50" even under a comma locale. The whole text is then selected so
				// typing replaces it.
				editText.setText(scale.priceFormat.format(scale.price).replace(",", "."));
				editText.setSelection(0, editText.getText().toString().length());
				builder.setPositiveButton(R.string.button_ok, new DialogClickListener(2));
				builder.setNegativeButton(R.string.button_cancel, new DialogClickListener(3));
				AlertDialog alertDialog = builder.create();
				// Back and outside taps cannot close the dialog. ShowListenerRegistrar kind 1
				// replaces the positive button's handler once the dialog is shown, overriding the
				// default dismiss on click.
				alertDialog.setCancelable(false);
				alertDialog.setOnShowListener(new ShowListenerRegistrar(scale, alertDialog, editText, 1));
				alertDialog.show();
				return;
			}
			case 2: {
				VoucherDialog dialog = (VoucherDialog) target;
				dialog.cameraPreview.setVisibility(View.VISIBLE);
				WrapperHolder wrapper = (WrapperHolder) extra;
				dialog.scannerController.startPreview(dialog.cameraPreview, wrapper, dialog.getActivity());
				return;
			}
			// Any kind other than 0 and 2 lands here, including 1, so target must then be a
			// VoucherInputDialog and extra a TaskDispatcher.
			default: {
				VoucherInputDialog dialog = (VoucherInputDialog) target;
				dialog.cameraPreview.setVisibility(View.VISIBLE);
				TaskDispatcher dispatcher = (TaskDispatcher) extra;
				dialog.cameraScanner.startPreview(dialog.cameraPreview, dispatcher, dialog.getActivity());
			}
		}
	}
}
