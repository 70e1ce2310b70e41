/*
 * Supplies the product-list rotation helper with the owner's order lines and total, both reduced
 * by the owner's discount percentage. getData reads the order products for the owner's target,
 * filter and split into maps with "anzahl", "p_name" and a rounded "p_preis". getSum applies the
 * same percentage to owner.totalPrice.
 */
package app.dialogs;

import android.database.Cursor;

import com.velralor.pos.common.CRabatteInfo;
import com.velralor.pos.common.PreisRunden;
import com.velralor.pos.guihelper.ProduktListeRotationHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class OrderProductsProvider implements ProduktListeRotationHelper.onProduktListeRotationHelperRootActivityListener {

	public final TableDialogFragment owner;

	public OrderProductsProvider(final TableDialogFragment owner) {
		this.owner = owner;
	}

	@Override
	public final List getData() {
		// Returns null when paymentGroup is disabled or when the cursor has no rows.
		if (owner.paymentGroup.isEnabled()) {

			List<Map<String, CharSequence>> data = new ArrayList<>();

			final Cursor cursorProdukt = owner.db.getBestellungProdukte(owner.targetId, owner.showOnlyMine, owner.splitIndex, owner.splitMax);
			try {
			if (cursorProdukt.moveToFirst()) {

				float faktorC = 1.0f;
				final CRabatteInfo rabatteInfo = owner.rabatteInfo;
				if (rabatteInfo != null) {
					final float factor = rabatteInfo.Wert;
					// Wert is treated as a percentage. For example, 20 gives a factor of 0.8, so a
					// price of 5.00 is shown as 4.00.
					faktorC = (100.0f - factor) / 100.0f;
				}

				do {
					final Map<String, CharSequence> dict = new HashMap<>();
					dict.put("anzahl", cursorProdukt.getString(1));
					dict.put("p_name", cursorProdukt.getString(2));
					dict.put("p_preis", PreisRunden.PRunden(cursorProdukt.getFloat(3) * faktorC));

					data.add(dict);

				} while (cursorProdukt.moveToNext());

				return data;
			}
			} finally {
				// The finally block closes the cursor on every path, including the early return of
				// data.
				cursorProdukt.close();
			}
		}
		return null;
	}

	@Override
	public final float getSum() {
		float dSumme = owner.totalPrice;

		final CRabatteInfo rabatteInfo = owner.rabatteInfo;
		if (rabatteInfo != null) {
			final float factor = rabatteInfo.Wert;
			// Uses the same percentage as getData. For example, a total of 50 with Wert 10 gives
			// 45.
			dSumme = (100.0f - factor) * dSumme / 100.0f;
		}
		return dSumme;
	}
}
