/*
 * Loads payment types for the voucher dialog from owner.database when the load runs. Type 0 uses
 * getBezahlartNoDebitorNoGutschein, and any other type uses getBezahlartBar.
 */
package app.dialogs;

import android.database.Cursor;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.velralor.pos.db.SimpleCursorLoader;

public final class PaymentTypeLoader extends SimpleCursorLoader {

	public final VoucherDialog owner;
	public final int loaderType;

	public PaymentTypeLoader(final VoucherDialog owner, final FragmentActivity context, final Uri uri, final int loaderType) {
		super(context, uri);

		this.loaderType = loaderType;
		this.owner = owner;
	}

	@Override
	public final Cursor loadCursor() {
		switch (loaderType) {
		default:
			return owner.database.getBezahlartBar();
		case 0:
			return owner.database.getBezahlartNoDebitorNoGutschein();
		}
	}
}
