/*
 * Abstract CursorGruppenAdapter subclass that adds nothing; its constructor passes context,
 * fragment manager and cursor straight through.
 */
package com.velralor.pos.guihelper;

import android.content.Context;
import android.database.Cursor;

import androidx.fragment.app.FragmentManager;

public abstract class CursorGruppenAdapterEingabe extends CursorGruppenAdapter {
	
	public CursorGruppenAdapterEingabe(Context context, FragmentManager fm, Cursor c) {
		super(context, fm, c);
	}

}
