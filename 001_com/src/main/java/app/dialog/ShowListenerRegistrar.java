/*
 * Runs when a dialog is shown and replaces its button handlers, so presses reach the given
 * dispatchers instead of the default dismiss. Kinds 0 and 1 rewire only the positive button. Any
 * other kind treats the first argument as a SearchDbDialog. It then wires the positive button's
 * click and long click and the negative button's click, plus the neutral button when cloud support
 * is off.
 */
package app.dialog;

import app.ui.handlers.ClickDispatcher;
import app.ui.handlers.LongClickDispatcher;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.dialogs.ActionClickListener;
import app.dialogs.SearchDbDialog;

public final class ShowListenerRegistrar implements DialogInterface.OnShowListener {
	public final int kind;
	public final Object scale;
	public final AlertDialog dialog;
	public final Object field;

	public ShowListenerRegistrar(Object scale, AlertDialog dialog, Object field, int kind) {
		this.kind = kind;
		this.scale = scale;
		this.dialog = dialog;
		this.field = field;
	}

	@Override
	public final void onShow(DialogInterface dialog) {
		switch (this.kind) {
			case 0:
				this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new ClickDispatcher(this, 1));
				break;
			case 1:
				this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new ClickDispatcher(this, 2));
				break;
			default:
				final AlertDialog alertDialog = this.dialog;
				View mainButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
				mainButton.setOnClickListener(new ActionClickListener(this, 0));
				mainButton.setOnLongClickListener(new LongClickDispatcher(this, 1));
				alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new ActionClickListener(this, 1));
				// The neutral button may not exist on this dialog, so it is checked for null
				// before wiring.
				if (!((SearchDbDialog) this.scale).cloudSupported) {
					View neutralButton = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
					if (neutralButton != null) {
						neutralButton.setOnClickListener(new ActionClickListener(this, 2));
					}
				}
		}
	}
}
