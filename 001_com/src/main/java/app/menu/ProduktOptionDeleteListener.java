/*
 * Adapter callback that removes the given product option through the fragment's database, passing
 * true as the second argument.
 */
package app.menu;

import com.velralor.pos.guihelper.OptionsGruppeAdapter;

public final class ProduktOptionDeleteListener implements OptionsGruppeAdapter.OnItemDelete { public final OptionGroupFragment fragment; public ProduktOptionDeleteListener(OptionGroupFragment fragment) { this.fragment = fragment; }
@Override
public void onItemDelete(final long itemId) {
	fragment.database.removeProduktOption(itemId, true);
}
}
