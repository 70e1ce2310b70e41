/*
 * Loads a cursor for the owning table dialog, choosing the query by queryType: 0 runs
 * minMaxBezahlung, 1 runs summeBezahlung and any other value runs ladeOffeneBestellungen. Each
 * query reads the owner's targetId, showOnlyMine, splitIndex and splitMax at load time, so field
 * changes apply to the next load.
 */
package app.dialogs;

import android.database.Cursor;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.velralor.pos.db.SimpleCursorLoader;

public final class SummaryLoader extends SimpleCursorLoader {

	public final TableDialogFragment owner;

	public final int queryType;

	public SummaryLoader(final TableDialogFragment owner, final FragmentActivity context, final Uri uri, final int queryType) {
		super(context, uri);
		this.queryType = queryType;
		this.owner = owner;
	}

	@Override
	public final Cursor loadCursor() {

		switch (this.queryType) {
		default:
			return this.owner.db.ladeOffeneBestellungen(this.owner.targetId, this.owner.showOnlyMine, this.owner.splitIndex, this.owner.splitMax);
		case 1:
			return this.owner.db.summeBezahlung(this.owner.targetId, this.owner.showOnlyMine, this.owner.splitIndex, this.owner.splitMax);
		case 0:
			return this.owner.db.minMaxBezahlung(this.owner.targetId, this.owner.showOnlyMine, this.owner.splitIndex, this.owner.splitMax);
		}
	}

}
