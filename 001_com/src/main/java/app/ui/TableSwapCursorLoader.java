/*
 * Loads the order cursor for one side of a table swap. Mode 0 reads the first table id from the
 * arguments and uses the fragment's first split values; any other mode uses the second id and
 * split values.
 */
package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.velralor.pos.db.SimpleCursorLoader;

/**
 * Cursor Loader Klasse
 */
public final class TableSwapCursorLoader extends SimpleCursorLoader {

	public final int mode;
	public final Bundle arguments;
	public final TableTransferFragment fragment;

	public TableSwapCursorLoader(final TableTransferFragment fragment, final Context context, final Uri uri, final Bundle arguments, final int mode) {
		super(context, uri);
		this.mode = mode;
		this.fragment = fragment;
		this.arguments = arguments;
	}

	@Override
	public final Cursor loadCursor() {
		switch (mode) {
			case 0:
			{
				// Bundle.getLong returns 0 when the key is missing, so an absent id queries with
				// 0.
				final long firstId = arguments.getLong("tischwechsel_first_id");
				// The split values are read from the fragment at each load, so a reload reflects
				// the fragment's current split state.
				return fragment.database.getBestellungenTmp(firstId, fragment.firstSplit, fragment.firstSplitMax);
			}
			default:
			{
				final long secondId = arguments.getLong("tischwechsel_second_id");
				return fragment.database.getBestellungenTmp(secondId, fragment.secondSplit, fragment.secondSplitMax);
			}
		}
	}
}
