/*
 * Does the same sync as the key listener, but on touch. Every touch event (down, move or up)
 * reloads the producer for the list adapter's actID and selects its Mode (kind 0), Printer (kind
 * 1) or Geraet (any other kind) in the matching spinner. It sets the adapter again when no record
 * exists, then calls toggleKeyboard with false for the name field.
 */
package app.menu;

import android.view.MotionEvent;
import android.view.View;

import com.velralor.pos.common.CErzeugerInfo;

public final class ErzeugerTouchListener implements View.OnTouchListener { public final int kind; public final ProducerInputFragment owner; public ErzeugerTouchListener(ProducerInputFragment owner,int kind) { this.kind=kind; this.owner = owner; }
@Override
public boolean onTouch(View v, MotionEvent event) {
	CErzeugerInfo e = new CErzeugerInfo();
	switch (kind) {
	case 0: {
		e = owner.database.getErzeuger(owner.listAdapter.actID);
		if (e != null) {
			BaseMenuListFragment.setSpinnerSelectionById(owner.modeSpinner, owner.modeAdapter, e.Mode);
		} else
			owner.modeSpinner.setAdapter(owner.modeAdapter);
		
		owner.toggleKeyboard(owner.getActivity(), owner.nameEdit, false);
	} break;
	case 1: {
		e = owner.database.getErzeuger(owner.listAdapter.actID);
		if (e != null) {				
			BaseMenuListFragment.setSpinnerSelectionById(owner.printerSpinner, owner.printerAdapter, e.Printer);
		} else
			owner.printerSpinner.setAdapter(owner.printerAdapter);
		
		owner.toggleKeyboard(owner.getActivity(), owner.nameEdit, false);
	}
	
	break;
	
	default:
		e = owner.database.getErzeuger(owner.listAdapter.actID);
		if (e != null) {
			BaseMenuListFragment.setSpinnerSelectionById(owner.deviceSpinner, owner.deviceAdapter, e.Geraet);
		} else
			owner.deviceSpinner.setAdapter(owner.deviceAdapter);
		
		owner.toggleKeyboard(owner.getActivity(), owner.nameEdit, false);
		break;
	}
	
	// Returning false lets the view's own touch handling run after this sync.
	return false;
}
}
