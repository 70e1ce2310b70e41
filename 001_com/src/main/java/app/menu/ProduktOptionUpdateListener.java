/*
 * Adapter callback that writes an item's new minimal value, which may be null, to that product
 * option in the database, passing false last.
 */
package app.menu;

import com.velralor.pos.guihelper.OptionsGruppeAdapter;

public final class ProduktOptionUpdateListener implements OptionsGruppeAdapter.OnItemUpdate { public final OptionGroupFragment fragment; public ProduktOptionUpdateListener(OptionGroupFragment fragment) { this.fragment = fragment; }
@Override
public void onItemUpdate(final long itemId, final Long minimal) {
	fragment.database.updateProduktOption(itemId, minimal, false);
}
}
