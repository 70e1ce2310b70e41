package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import app.ui.handlers.TaskRunnable;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.db.SimpleCursorLoader;

/**
 * Cursor Loader Klasse
 */
public final class IconButtonContent extends SimpleCursorLoader {

	/**
	 * Any mode other than MODE_ORDERS loads open tables, so the fragment must then be a
	 * TischeFragment or loadTableCursor fails on its cast.
	 */
	static final int MODE_ORDERS = 0;
	public final int mode;

	public final Fragment fragment; // we need the fragment object to get parent activity and database object
	public final int index;

	public IconButtonContent(final Fragment fragment, final Context context, Uri uri, final int index, int mode) {
		super(context, uri);
		this.mode = mode;
		this.fragment = fragment;
		this.index = index;
	}

	/**
	 * Funktion zur Suche von Produkten eines IconButtons
	 */
	@SuppressWarnings("ConstantConditions")
	private Cursor loadOrdersCursor() {
		// Returns null instead of throwing when anything fails, including a detached fragment
		// whose getActivity() is null.
		Cursor c = null; // Query Cursor
		OrderFragment orderFragment = ((OrderFragment) fragment);
		try {
			// Built once from the application context, so the stored database object does not hold
			// on to the activity.
			if (orderFragment.db == null) { // Variable nicht vorhanden?
				// Datenbankzugriff initialisieren
				orderFragment.db = Datenbankzugriff.getInstance(orderFragment.getActivity()
						.getApplicationContext());
			}
			
			// Filter Produkte nach Sortiment
			if (orderFragment.hasFilterFlag) {
				orderFragment.productFilterString = orderFragment.db.getFilterEbenenStr();
				if(orderFragment.productFilterString != null && orderFragment.productFilterString.length() > 0) {
					String filterDescription = orderFragment.getProductFilter();
					if(filterDescription!=null){
						// Shown through runOnUiThread so the toast is built on the UI thread;
						// nothing is shown when there is no filter description.
						Runnable showToastMethod = new TaskRunnable(this, filterDescription, 18);
						orderFragment.getActivity().runOnUiThread(showToastMethod);
					}
				}
			}
			
			// Button 0 means all products, so button n maps to produktGruppen[n - 1]; for example,
			// index 3 loads produktGruppen[2].
			if (index == 0) { // index 0: ersten Iconbutton ansteuern
				c = orderFragment.db.ladeAlleProdukte(orderFragment.groupsFavoriteFlag, orderFragment.zielId,
						orderFragment.productFilterString); // lade alle Produkte
			} else {
				c = orderFragment.db.ladeProdukte(orderFragment.produktGruppen[index - 1].mId, orderFragment.zielId,
						null, orderFragment.productFilterString);
			}
		} catch (final Exception e) {
			c = null;
		}
		return c;
	}

	/**
	 * Funktion zur Suche von offenen Tischen
	 */
	private Cursor loadTableCursor() {
		final TischeFragment tischeFrag = ((TischeFragment) fragment); // Tische Fragment
		Cursor c;
		// Here index -1 means all groups and is passed on as -1L; other values index groups
		// directly, without the offset used for products.
		if (index == -1) {
			c = tischeFrag.dataAccess.TischNichtBearbeitetBezahlt(tischeFrag.myOrdersOnly, -1L); // Alle Einträge aus und Nichtbearbeitet
        } else {
            c = tischeFrag.dataAccess.TischNichtBearbeitetBezahlt(tischeFrag.myOrdersOnly, tischeFrag.groups[index].mId); // Alle Einträge Tisch anhand der ID
        }
		return c; // Query Cursor übergeben
	}

	@Override
	public final Cursor loadCursor() {
		switch (mode) {
			case MODE_ORDERS:
				return loadOrdersCursor();
			default:
				return loadTableCursor();
		}
	}
}
