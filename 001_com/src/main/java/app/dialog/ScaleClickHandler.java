/*
 * Handles clicks on the scale screen's buttons, with the action chosen at construction. Action 0
 * zeroes the scale, 1 tares it, and 2 opens a numeric dialog for a custom per-kilo value. Any
 * other action tares only when the scale reads nothing. Zero and tare are sent only while
 * ScaleController.connected is set.
 */
package app.dialog;

import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.velralor.pos.R;

import app.toast.ToastHelper;

public final class ScaleClickHandler implements View.OnClickListener {
	public final int action;
	public final ScaleController scale;

	public ScaleClickHandler(ScaleController scale, int action) {
		this.action = action;
		this.scale = scale;
	}

	@Override
	public final void onClick(View view) {
		switch (this.action) {
			case 0: {
				ScaleController scale = this.scale;
				ScaleLogger scaleLogger = scale.logger;
				try {
					// Without a connection the click does nothing. A RemoteException from the
					// service is logged and swallowed.
					if (ScaleController.connected) {
						scale.manager.zero();
						scaleLogger.LogD("SunmiS2Scale", "Zero");
						ToastHelper.makeText(scale.activity, R.string.scale_zero, Toast.LENGTH_SHORT).show();
					}
					return;
				} catch (RemoteException e) {
					scaleLogger.LogE("SunmiS2Scale", e);
					return;
				}
			}
			case 1: {
				ScaleController.tare(this.scale);
				return;
			}
			case 2: {
				ScaleController scale = this.scale;
				View dialogView = LayoutInflater.from(scale.activity).inflate(R.layout.simple_dialog_numeric, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(scale.activity, scale.themeId);
				StringBuilder title = new StringBuilder();
				title.append(scale.activity.getString(R.string.cash_custom));
				title.append("/");
				title.append("kg");
				builder.setTitle(title.toString());
				builder.setView(dialogView);
				EditText editText = dialogView.findViewById(R.id.simple_dialog_numeric_edittext);
				// Pre-fills editValue with three decimals and a dot separator, e.g. 1.25 shows
				// "1.250", and selects it all. ShowListenerRegistrar kind 0 replaces the OK
				// handler on show, so DialogClickListener(0) itself does nothing.
				editText.setText(scale.weightFormat.format(scale.editValue).replace(",", "."));
				editText.setSelection(0, editText.getText().toString().length());
				builder.setPositiveButton(R.string.button_ok, new DialogClickListener(0));
				builder.setNegativeButton(R.string.button_cancel, new DialogClickListener(1));
				AlertDialog alertDialog = builder.create();
				alertDialog.setCancelable(false);
				alertDialog.setOnShowListener(new ShowListenerRegistrar(scale, alertDialog, editText, 0));
				alertDialog.show();
				return;
			}
			default: {
				ScaleController scale = this.scale;
				// Taring is allowed only when weight plus netWeight is zero: weight 0 and net 0
				// passes, while weight 120 and net 0 shows the cannot-tare toast. The same toast
				// appears when the scale is not connected.
				if (scale.weight + scale.netWeight == 0 && ScaleController.connected) {
					ScaleController.tare(scale);
				} else {
					ToastHelper.makeText(scale.activity, R.string.scale_cant_tare, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
