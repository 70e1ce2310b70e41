/*
 * Loads the list behind a picker on the producer form: kind 0 queries getGeraete through the
 * owner's database, and any other kind queries getPrinters.
 */
package app.menu;

import android.database.Cursor;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.velralor.pos.db.SimpleCursorLoader;

public final class DeviceCursorLoader extends SimpleCursorLoader { public final int kind; public final ProducerInputFragment owner; public DeviceCursorLoader(ProducerInputFragment owner, FragmentActivity activity, Uri uri, int kind) { super(activity, uri); this.kind=kind;this.owner = owner; }
/**
 * owner.database is read only when the load runs, so it must be set before the loader starts.
 */
@Override public Cursor loadCursor() { switch (kind) {
case 0: {
	return owner.database.getGeraete(null); 
	}
default: {
	return owner.database.getPrinters(null); 
	}
}
}
}
