/*
 * Keeps the producer form's spinners in step with the stored record on key events. Each event
 * reloads the producer for the list adapter's actID and selects, by kind, its Mode (0), Printer
 * (1) or Geraet (any other) entry in the matching spinner. With no stored record, that spinner's
 * adapter is set again instead. Every branch then calls toggleKeyboard with false for the name
 * field.
 */
package app.menu;

import android.view.KeyEvent;
import android.view.View;

import com.velralor.pos.common.CErzeugerInfo;

public final class ErzeugerKeyListener implements View.OnKeyListener { public final int kind; public final ProducerInputFragment owner; public ErzeugerKeyListener(ProducerInputFragment owner, int kind) { this.kind=kind; this.owner = owner; }
@Override
public boolean onKey(View v, int keyCode, KeyEvent event) {
	CErzeugerInfo e = new CErzeugerInfo();
	switch (kind) {
	case 0:     e = owner.database.getErzeuger(owner.listAdapter.actID);
	if (e != null) {
		BaseMenuListFragment.setSpinnerSelectionById(owner.modeSpinner, owner.modeAdapter, e.Mode);
	} else
		owner.modeSpinner.setAdapter(owner.modeAdapter);
	
	owner.toggleKeyboard(owner.getActivity(), owner.nameEdit, false);
	
	break;
	case 1:     e = owner.database.getErzeuger(owner.listAdapter.actID);
	if (e != null) {				
		BaseMenuListFragment.setSpinnerSelectionById(owner.printerSpinner, owner.printerAdapter, e.Printer);
	} else
		owner.printerSpinner.setAdapter(owner.printerAdapter);
	
	owner.toggleKeyboard(owner.getActivity(), owner.nameEdit, false);
	
	break;
	default:    e = owner.database.getErzeuger(owner.listAdapter.actID);
	if (e != null) {
		BaseMenuListFragment.setSpinnerSelectionById(owner.deviceSpinner, owner.deviceAdapter, e.Geraet);
	} else
		owner.deviceSpinner.setAdapter(owner.deviceAdapter);
	
	owner.toggleKeyboard(owner.getActivity(), owner.nameEdit, false);
	
	break;
	}
	// False leaves the key unconsumed, so the view still handles it as usual.
	return false;
}
}
