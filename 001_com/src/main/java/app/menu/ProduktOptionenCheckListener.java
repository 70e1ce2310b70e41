/*
 * Writes a group checkbox's new state for the fragment's groupId: kind 0 calls setAuswahlTyp, kind
 * 1 calls setOptional, and any other kind calls setOrderAll. groupId is read on each change, not
 * at construction.
 */
package app.menu;

import android.widget.CompoundButton;

public final class ProduktOptionenCheckListener implements CompoundButton.OnCheckedChangeListener  { public final OptionGroupFragment listFragment; public final int kind; public ProduktOptionenCheckListener(OptionGroupFragment listFragment, int kind) { this.kind=kind; this.listFragment = listFragment; }
@Override
public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	switch (kind) {		
		case 0: listFragment.database.setAuswahlTyp(listFragment.groupId, isChecked); break;
		case 1: listFragment.database.setOptional(listFragment.groupId, isChecked); break;
		default: listFragment.database.setOrderAll(listFragment.groupId, isChecked); break;
	}
}
}
